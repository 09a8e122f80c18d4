/*
 * Writes HTML object and embed markup that plays a Flash movie. If the FlashObject has no URI, its
 * data is saved as a temporary .swf file in the configured image directory, and the image base URI
 * plus the file name becomes the URI. A width and height style is added only when both sizes are
 * positive. When no file can be made, the failure is logged and nothing is written.
 */
package oracle.xdo.flowgenerator.html;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.flowgenerator.chunks.FlashObject;
import oracle.xdo.common.io.TmpWriter;

/**
 * Flash Render
 *
 */
public class FlashRender extends Render {

  /**
   * Constructor.
   * @param out   output writer
   * @param props HTML properties
   * @param locale
   */
  public FlashRender(TmpWriter out, HTMLGenProps props, String locale) {
    mOut = out;
    mProps = props;
    mLocale = locale;
  }

  /**
   * Create a swf file in a file system.
   * @param flash     FlashObject
   * @param dir       swf file is created in this directory
   * @param baseUri   baseUri to get image file uri
   * @return  uri of this file
   */
  private String createSWFFile(FlashObject flash, String dir, String baseUri) {
    String uri = null;
    // A separator is added to dir only. baseUri is joined to the file name as given, so it must
    // already end with its own separator.
    if(!dir.equals("") && !dir.endsWith(File.separator)) {
      dir += File.separator;
    }
    FileOutputStream out = null;
    try {
      File swfFile = TmpFile.createTmpFile("xdo", ".swf", dir);
      out = new FileOutputStream(swfFile);
      out.write(flash.getData());
      uri = baseUri + swfFile.getName();
      Logger.log("A SWF file is created: " + swfFile.getPath(), 1);
    } catch (IOException e) {
      // Returns null so that render logs the directory and writes no markup.
      Logger.log("Failed to create a SWF file", 1);
      return null;
    } finally {
      if(out != null) {
        try {
          out.close();
        } catch (IOException e) {
        }
      }
    }
    return uri;
  }

  public void render(FlashObject flash) {
    StringBuffer style = new StringBuffer();
    float width = flash.getDestinationWidth();
    float height = flash.getDestinationHeight();

    String styleStr;
    // A zero or negative width or height leaves out the style attribute entirely, so the player's
    // own size applies.
    if(width > 0 && height > 0) {
      style.append("width:" + f2s(width) + "pt;");
      style.append("height:" + f2s(height) + "pt;");
      styleStr = "style=\"" + style.toString() + "\"";
    } else {
      styleStr = "";
    }

    // try to externalize the flash data
    String uri = flash.getURI();
    // Data is written to a file only when the object has no URI of its own.
    if(uri == null) {
      if(mProps.mImageDir == null) {
        Logger.log("Could not create a SWF file. Set html-image-dir and html-image-base-uri correctly.", 5);
        return;
      }
      uri = createSWFFile(flash, mProps.mImageDir, mProps.mImageBaseUri);

      if(uri == null) {
        Logger.log("Could not create a SWF file under " + mProps.mImageDir, 5);
        return;
      }
    }

    // The same URI is used as the object id, the movie parameter, and the embed src and name.
    println("<object classid=\"clsid:D27CDB6E-AE6D-11cf-96B8-444553540000\" id=\"" + uri +"\" " + styleStr);
    println("  codebase=\"http://fpdownload.macromedia.com/get/flashplayer/current/swflash.cab\">");
    println("  <param name=\"movie\" value=\"" + uri + "\" />");
    println("  <param name=\"quality\" value=\"high\" />");
    println("  <param name=\"bgcolor\" value=\"#ffffff\" />");
    println("  <param name=\"allowScriptAccess\" value=\"never\" />");
    println("  <embed src=\"" + uri +"\" quality=\"high\" bgcolor=\"#ffffff\" " + styleStr);
    println("    name=\"" + uri +"\" play=\"true\" loop=\"false\" quality=\"high\" allowScriptAccess=\"never\"");
    println("    type=\"application/x-shockwave-flash\" pluginspage=\"http://www.adobe.com/go/getflashplayer\">");
    println("  </embed>");
    println("</object>");
  }
}
