/*
 * Writes an SVG object into the HTML output, either as an img tag whose src is a base64 data URI
 * or as an embed tag pointing to a temporary .svg file. render picks a path by fo:image handling
 * version, but both versions reach printImage, where mUseDataURI decides between data URI and
 * file. If the file cannot be written, nothing is printed and the tag is logged instead.
 */
package oracle.xdo.flowgenerator.html;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import oracle.xdo.common.encoding.Base64Util;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.flowgenerator.chunks.SVGObject;
import oracle.xdo.common.io.TmpWriter;

public class SVGRender extends Render 
{
  
  public SVGRender(TmpWriter out, 
                HTMLGenProps props, 
                String locale)
  {
    mOut = out;
    mProps = props;
    mLocale = locale;
  }


  private String createSVGFile(SVGObject c, String dir, String baseUri)
  {
    if (Logger.isDebugMode())
      Logger.log(this, "creating a SVG file in temp.. ", 1);
    String uri = null;
    String data = null;
    // A separator is appended so the directory and the temp file name join; an empty dir is left
    // unchanged.
    if (!"".equals(dir) && !dir.endsWith(File.separator)) {
      dir = dir + File.separator;
    }
    FileOutputStream out = null;
    try {
      String prefix = "xdoimg"; 
      String ext = ".svg";
      // With an ACL id, the prefix becomes "xdoimg_<id>_".
      if (mProps.mACLId != null) {
        prefix = prefix + "_" +  mProps.mACLId + "_" ;
      }
      // get svg data.
      data = c.getData();

      if (data == null) {
        // set empty string to data.
        data = "";
      }


      File imfile = TmpFile.createTmpFile(prefix, ext, dir);
      out = new FileOutputStream(imfile);
      out.write(data.getBytes("utf-8"));
      // The URI is baseUri with the bare file name appended, not the full path, so baseUri has to
      // supply any separator the link needs.
      uri = baseUri + imfile.getName();
      Logger.log(this, "An svg file created: " + imfile.getPath(), 1);
      
    } catch (IOException e) {
      Logger.log(this, e, 1);
      // A null return is what printImage checks to skip printing.
      return null;
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {}
      }
    } 

    return uri;
  }
  private String createBase64String(SVGObject c)
  {  
    StringBuffer uri = new StringBuffer();
    uri.append("data:image/svg+xml;base64,");
    String data = c.getData();

    if (data == null) {
      // set empty string to data.
      data = "";
    }
    try {
      uri.append(Base64Util.encode(data.getBytes("utf-8"), false, false));
    } catch (UnsupportedEncodingException e) {
      // If UTF-8 encoding fails, the URI is returned with only its data prefix.
      Logger.log(this, e, 5);
    }
    return uri.toString();
  }

  // fo:image handling for 5.0
  private void printImage50(SVGObject c)
  {
    printImage(c);
  }
  
  private void printImage(SVGObject c)
  {
    String uri = null;
    String s = "";
    if (mProps.mUseDataURI)
    {
      uri = createBase64String(c);
      s = "<img width=\"" + f2s(c.getWidth()) + "pt\"" +
          " height=\"" + f2s(c.getHeight()) + "pt";
    }
    else
    {
      uri = createSVGFile(c, mProps.mImageDir, mProps.mImageBaseUri);
      s = "<embed style=\"width:" + f2s(c.getWidth()) + "pt;" + 
          "height:" + f2s(c.getHeight()) + "pt;" ;
    }
    // Both prefixes end inside an open attribute value, which this quote closes before src.
    s = s + "\" src=\"" + uri;
    s = s + "\" PLUGINSPAGE=\"" + c.getPluginSpace();
    s = s + "\" type=\"" + c.getMimeType();
    s = s + "\"/>";

    // uri can only be null on the temp-file path, since createBase64String always returns a
    // string.
    if (uri != null)
    {
      print(s);
    }
    else
    {
      Logger.log(this, "null URI found when embedding SVG in html :" + s, 5);
    }
  }
  
  
  public void render(SVGObject c)
  {
    if (mProps.mFoImageHandlingVer.equals("5.0"))
      printImage50(c);
    else
      printImage(c);
  }
  
  
}
