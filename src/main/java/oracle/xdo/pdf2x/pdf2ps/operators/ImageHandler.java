/*
 * Writes a PDF image XObject as PostScript: a colour-space setup, then an image dictionary, then
 * the `image` or `imagemask` operator with its data. `printImage` picks one of three writers by
 * the `/Filter` entry. Bytes under a DCT or CCITT filter are emitted with the matching PostScript
 * decode filter. Any other image is decoded and re-compressed with LZW. The source type given at
 * construction decides where the data goes: inside the dictionary as ASCII85 strings, or after the
 * operator, read through `currentfile`.
 */
package oracle.xdo.pdf2x.pdf2ps.operators;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.filter.LZWEncoder;
import oracle.xdo.common.util.Hex;
import oracle.xdo.pdf2x.common.filters.ASCII85Filter;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFBoolean;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFDictionary;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;

public class ImageHandler
{
  /**
   * Data is written as ASCII85 text right after the `image`/`imagemask` operator, and the
   * interpreter reads it through `currentfile`.
   */
  public static int IMGSRC_CURRENTFILE = 0;
  /**
   * Data sits inside the dictionary as an ASCII85 string literal. When it exceeds 0xFFFF bytes, it
   * is split into an array of strings pushed before the dictionary.
   */
  public static int IMGSRC_STRING      = 1;

  private TmpOutputStream mOut;
  /**
   * Compared only against the two `IMGSRC_` constants when choosing where the data is placed.
   */
  private int mDataSrcType = IMGSRC_CURRENTFILE;

  public ImageHandler(TmpOutputStream out, int dataSrcType)
  {
    mOut = out;
    mDataSrcType = dataSrcType;
  }

  /**
   * The routing tests whether the filter's string form contains the name. So a filter chain that
   * includes `/DCTDecode` anywhere goes to `printJpegImage`. A missing `/Filter`, or any other
   * filter, goes to `printRawImage`.
   */
  public void printImage(PDFStream imageObj) throws IOException
  {
    PDFObject filter = imageObj.get("/Filter", true);
    if (filter != null)
    {
      String filterName = filter.toString();
      if (filterName.indexOf("/DCTDecode") > -1)
      {
        printJpegImage(imageObj);
      }
      else if (filterName.indexOf("/CCITTFaxDecode") > -1)
      {
        printFaxImage(imageObj);
      }
      else
      {
        printRawImage(imageObj);
      }
    }
    else
    {
      printRawImage(imageObj);
    }
  }

  /**
   * Nothing at all is written when `getDecodedData` returns null, not even the colour space.
   */
  private void printRawImage(PDFStream imageObj) throws IOException
  {
    byte data[] = imageObj.getDecodedData();
    if (data!=null)
    {
        PDFNumber width     = (PDFNumber)imageObj.get("/Width", true);
        PDFNumber height    = (PDFNumber)imageObj.get("/Height", true);
        PDFNumber bitsPerComp
                            = (PDFNumber)imageObj.get("/BitsPerComponent", true);
        PDFObject colorSpace= imageObj.get("/ColorSpace", true);
        int csType = -1;
        if (colorSpace != null)
        {
          // The returned type code selects the `/Decode` array below. Without a `/ColorSpace` it
          // stays -1, which hits the switch default and only logs.
          csType = ColorSpaceHandler.printColorSpaceDef(colorSpace, mOut);
          mOut.println("setcolorspace");
        }
        PDFBoolean imageMask = (PDFBoolean)imageObj.get("/ImageMask", true);
        boolean isImageMask = false;
        if (imageMask != null && imageMask.getValue())
          isImageMask = true;

        // The decoded samples are re-compressed so that the PostScript side can undo them with
        // `/LZWDecode`. The length checks that follow apply to this compressed size, not the raw
        // size.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        LZWEncoder enc = new LZWEncoder(out);
        enc.encode(data);
        data = out.toByteArray();

        // Pushes `[ <~chunk ... ] 0` onto the operand stack: the array of strings plus a starting
        // index for the `/DataSource` procedure written later. Each chunk is at most 65535 bytes.
        // For example, 150000 bytes give chunks starting at 0, 65535 and 131070, and the last one
        // holds 18930 bytes.
        if (mDataSrcType == IMGSRC_STRING && data.length>0xFFFF)
        {
            mOut.println("[");
            for (int i=0; i<data.length; i+=0xFFFF)
            {
                System.out.println("start="+i);
                int copyLen = 0xFFFF;
                if (i+0xFFFF > data.length)
                {
                    copyLen = data.length - i;
                }
                byte buff[] = new byte[copyLen];
                System.arraycopy(data, i, buff, 0, copyLen);
                mOut.print("<~");
                ASCII85Filter.encode(buff, mOut);
            }
            mOut.println("] 0");
        }

        mOut.println("<<");
        mOut.println("/ImageType 1");
        mOut.println("/Width " + width);
        mOut.println("/Height " + height);
        // Maps the image onto the unit square with a vertical flip, so that the first sample row
        // lands at the top. For example, width 100 and height 50 give `[100 0 0 -50 0 50]`.
        mOut.println("/ImageMatrix [" + width + " 0 0 -" + height + " 0 " + height + "]");
        // Defaults to 1 bit per component when the entry is absent.
        mOut.println("/BitsPerComponent " + (bitsPerComp != null ? bitsPerComp.toString() : "1"));
        if (isImageMask)
        {
            // A mask keeps the PDF's own `/Decode` array if present, otherwise `[0 1]`.
            PDFObject decode = imageObj.get("/Decode", true);
            mOut.println("/Decode " + (decode != null ? decode.toString() : "[0 1]") + " ");
        }
        else
        {
            // The number of `0 1` pairs follows the colour-space code: one pair for codes 0, 4 and
            // 7, three for codes 1 and 3, and four for code 2.
            switch (csType)
            {
              case 0 :
                  mOut.println("/Decode [0 1]");
                  break;
              case 1 :
                  mOut.println("/Decode [0 1 0 1 0 1] ");
                  break;
              case 2 :
                  mOut.println("/Decode [0 1 0 1 0 1 0 1]");
                  break;
              case 3 :
                  mOut.println("/Decode [0 1 0 1 0 1]");
                  break;
              case 4 :
                  mOut.println("/Decode [0 1]");
                  break;
              case 7 :
                  mOut.println("/Decode [0 1]");
                  break;
              case 9 :
                  // Range `[0 2^bpc-1]`; for example, 8 bits per component gives `[0 255]`. This
                  // case reads `bitsPerComp` without a null check.
                  mOut.println("/Decode [0 "+Integer.toString(new Double(Math.pow(2, bitsPerComp.getValue())).intValue()-1)+"] ");
                  break;
              default :
                Logger.log("Not supported image type - Unknown /ColorSpace.", 5);
            }
        }

        if (mDataSrcType == IMGSRC_STRING)
        {
            mOut.print("/DataSource ");
            if (data.length > 0xFFFF)
            {
              // Used with the array and index left on the stack. `2 copy get` fetches the current
              // string, and `exch 1 add exch` leaves the index one higher under it. So each call
              // by the image operator returns the next chunk, starting from index 0.
              mOut.print("{ 2 copy get exch 1 add exch } /LZWDecode filter");
            }
            else
            {
              // Small data is given inline as a single ASCII85 string literal, which becomes the
              // source of the LZW filter.
              mOut.print("<~");
              ASCII85Filter.encode(data, mOut);
              mOut.println("/LZWDecode filter");
            }
            mOut.println(">>");

            if (isImageMask)
            {
              mOut.println("imagemask");
            }
            else
            {
              mOut.println("image");
            }
        }
        else if (mDataSrcType == IMGSRC_CURRENTFILE)
        {
            // The filters are applied in reverse of the encoding: ASCII85 text first, then LZW.
            // The data has to follow the operator immediately, because `image` starts reading
            // `currentfile` as soon as it runs.
            mOut.println("/DataSource currentfile /ASCII85Decode filter /LZWDecode filter");
            mOut.println(">>");
            if (isImageMask)
                mOut.println("imagemask");
            else
                mOut.println("image");
            ASCII85Filter.encode(data, mOut);
        }
      }
  }

  /**
   * Follows the same sequence as `printRawImage`, but writes the bytes exactly as `getDecodedData`
   * returns them, behind `/DCTDecode` with no LZW step. `/BitsPerComponent` is printed as found,
   * and a mask always gets `/Decode [0 1]`.
   */
  private void printJpegImage(PDFStream imageObj) throws IOException
  {
    byte data[] = imageObj.getDecodedData();
    PDFNumber width     = (PDFNumber)imageObj.get("/Width", true);
    PDFNumber height    = (PDFNumber)imageObj.get("/Height", true);
    PDFNumber bitsPerComp
                        = (PDFNumber)imageObj.get("/BitsPerComponent", true);
    PDFObject colorSpace= imageObj.get("/ColorSpace", true);
    int csType = -1;
    if (colorSpace != null)
    {
      csType = ColorSpaceHandler.printColorSpaceDef(colorSpace, mOut);
      mOut.println("setcolorspace");
    }
    PDFBoolean imageMask = (PDFBoolean)imageObj.get("/ImageMask", true);
    boolean isImageMask = false;
    if (imageMask != null && imageMask.getValue())
      isImageMask = true;
    
    if (mDataSrcType == IMGSRC_STRING && data.length>0xFFFF)
    {
        mOut.println("[");
        for (int i=0; i<data.length; i+=0xFFFF)
        {
            int copyLen = 0xFFFF;
            if (i+0xFFFF > data.length)
            {
                copyLen = data.length - i;
            }
            byte buff[] = new byte[copyLen];
            System.arraycopy(data, i, buff, 0, copyLen);
            mOut.print("<~");
            ASCII85Filter.encode(buff, mOut);
        }
        mOut.println("] 0");
    }

    mOut.println("<<");
    mOut.println("/ImageType 1");
    mOut.println("/Width " + width);
    mOut.println("/Height " + height);
    mOut.println("/ImageMatrix [" + width + " 0 0 -" + height + " 0 " + height + "]");
    mOut.println("/BitsPerComponent " + bitsPerComp);
    if (isImageMask)
    {
        mOut.println("/Decode [0 1] ");
    }
    else
    {
        switch (csType)
        {
          case 0 :
              mOut.println("/Decode [0 1]");
              break;
          case 1 :
              mOut.println("/Decode [0 1 0 1 0 1] ");
              break;
          case 2 :
              mOut.println("/Decode [0 1 0 1 0 1 0 1]");
              break;
          case 3 :
              mOut.println("/Decode [0 1 0 1 0 1]");
              break;
          case 4 :
              mOut.println("/Decode [0 1]");
              break;
          case 7 :
              mOut.println("/Decode [0 1]");
              break;
          case 9 :
              mOut.println("/Decode [0 "+Integer.toString(new Double(Math.pow(2, bitsPerComp.getValue())).intValue()-1)+"] ");
              break;
          default :
            Logger.log("Not supported image type - Unknown /ColorSpace.", 5);
        }
    }

    if (mDataSrcType == IMGSRC_STRING)
    {
        mOut.print("/DataSource ");
        if (data.length > 0xFFFF)
        {
          mOut.print("{ 2 copy get exch 1 add exch } /DCTDecode filter");          
        }
        else
        {
          mOut.print("<~");
          ASCII85Filter.encode(data, mOut);
          mOut.println("/DCTDecode filter");
        }
        
        mOut.println(">>");

        if (isImageMask)
        {
          mOut.println("imagemask");
        }
        else
        {
          mOut.println("image");
        }
    }
    else if (mDataSrcType == IMGSRC_CURRENTFILE)
    {
        mOut.println("/DataSource currentfile /ASCII85Decode filter /DCTDecode filter");
        mOut.println(">>");
        if (isImageMask)
            mOut.println("imagemask");
        else
            mOut.println("image");

        ASCII85Filter.encode(data, mOut);
    }
  }

  /**
   * Renders a dictionary as PostScript `<<key value ...>>` text, for use as the CCITT filter's
   * parameter dictionary. A null dictionary gives `<<>>`. If an exception occurs it is logged, and
   * the partial text built so far is returned without a closing `>>`.
   */
  private String printDict(PDFDictionary dict)
  {
      StringBuffer buf = new StringBuffer();
      try
      {
          buf.append("<<");
          Enumeration e = (dict != null) ? dict.keys() : null;
          while(e != null && e.hasMoreElements())
          {
              String key = (String)e.nextElement();
              PDFObject val = dict.get(key, true);
              buf.append( key );
              buf.append(" ");
              buf.append( val.toString() );
              buf.append(" ");
          }
          buf.append(">>");
      }
      catch (Exception e)
      {
          Logger.log(e);
      }
      return buf.toString();
  }
  /**
   * Follows the same layout as `printRawImage`, without re-encoding. The `/DecodeParms` dictionary
   * is placed in front of `/CCITTFaxDecode` so the filter receives the PDF's fax parameters, such
   * as columns and encoding mode.
   */
  private void printFaxImage(PDFStream imageObj) throws IOException
  {
    byte data[] = imageObj.getDecodedData();
    PDFNumber width     = (PDFNumber)imageObj.get("/Width", true);
    PDFNumber height    = (PDFNumber)imageObj.get("/Height", true);
    PDFNumber bitsPerComp
                        = (PDFNumber)imageObj.get("/BitsPerComponent", true);
    PDFObject colorSpace= imageObj.get("/ColorSpace", true);
    int csType = -1;
    if (colorSpace != null)
    {
      csType = ColorSpaceHandler.printColorSpaceDef(colorSpace, mOut);
      mOut.println("setcolorspace");
    }
    // The cast assumes `/DecodeParms` is a single dictionary. A null value is accepted by
    // `printDict`.
    PDFDictionary decodeParms = (PDFDictionary)imageObj.get("/DecodeParms", true);
    PDFBoolean imageMask = (PDFBoolean)imageObj.get("/ImageMask", true);
    boolean isImageMask = false;
    if (imageMask != null && imageMask.getValue())
      isImageMask = true;

    if (mDataSrcType == IMGSRC_STRING && data.length>0xFFFF)
    {
        mOut.println("[");
        for (int i=0; i<data.length; i+=0xFFFF)
        {
            int copyLen = 0xFFFF;
            if (i+0xFFFF > data.length)
            {
                copyLen = data.length - i;
            }
            byte buff[] = new byte[copyLen];
            System.arraycopy(data, i, buff, 0, copyLen);
            mOut.print("<~");
            ASCII85Filter.encode(buff, mOut);
        }
        mOut.println("] 0");
    }

    mOut.println("<<");
    mOut.println("/ImageType 1");
    mOut.println("/Width " + width);
    mOut.println("/Height " + height);
    mOut.println("/ImageMatrix [" + width + " 0 0 -" + height + " 0 " + height + "]");
    mOut.println("/BitsPerComponent " + (bitsPerComp != null ? bitsPerComp.toString() : "1"));
    if (isImageMask)
    {
        PDFObject decode = imageObj.get("/Decode", true);
        mOut.println("/Decode " + (decode != null ? decode.toString() : "[0 1]") + " ");
    }
    else
    {
        switch (csType)
        {
          case 0 :
              mOut.println("/Decode [0 1]");
              break;
          case 1 :
              mOut.println("/Decode [0 1 0 1 0 1] ");
              break;
          case 2 :
              mOut.println("/Decode [0 1 0 1 0 1 0 1]");
              break;
          case 3 :
              mOut.println("/Decode [0 1 0 1 0 1]");
              break;
          case 4 :
              mOut.println("/Decode [0 1]");
              break;
          case 7 :
              mOut.println("/Decode [0 1]");
              break;
          case 9 :
              mOut.println("/Decode [0 "+Integer.toString(new Double(Math.pow(2, bitsPerComp.getValue())).intValue()-1)+"] ");
              break;
          default :
            Logger.log("Not supported image type - Unknown /ColorSpace.", 5);
        }
    }
    
    if (mDataSrcType == IMGSRC_STRING)
    {
        mOut.print("/DataSource ");
        if (data.length > 0xFFFF)
        {            
            mOut.print("{ 2 copy get exch 1 add exch } " + printDict(decodeParms) + " /CCITTFaxDecode filter");
        }
        else
        {
            mOut.print("<~");
            ASCII85Filter.encode(data, mOut);
            mOut.println(printDict(decodeParms)+" /CCITTFaxDecode filter");
        }

        mOut.println(">>");
        if (isImageMask)
        {
          mOut.println("imagemask");
        }
        else
        {
          mOut.println("image");
        }
    }
    else if (mDataSrcType == IMGSRC_CURRENTFILE)
    {
        mOut.println("/DataSource currentfile /ASCII85Decode filter");
        // This continues the filter chain started on the previous line, so the parameter
        // dictionary is read as an operand of `/CCITTFaxDecode`.
        mOut.println(printDict(decodeParms)+" /CCITTFaxDecode filter");
        mOut.println(">>");
        if (isImageMask)
            mOut.println("imagemask");
        else
            mOut.println("image");

        ASCII85Filter.encode(data, mOut);
    }
  }

  /**
   * Prints each byte as two hex digits, breaking the line after every 32 bytes (64 characters).
   * For example, 70 bytes give two full lines and a third with 6 bytes.
   */
  private void dumpHexData(byte[] data)
  {
    for (int i=0; i<data.length; i++)
    {
      if (i!=0 && i%32==0)
      {
        mOut.println("");
      }
      mOut.print(Hex.hex(data[i]&0xFF, 2));
    }
  }

}
