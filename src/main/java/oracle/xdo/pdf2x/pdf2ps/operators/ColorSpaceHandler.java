package oracle.xdo.pdf2x.pdf2ps.operators;

import java.io.IOException;
import java.util.HashSet;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.Hex;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFString;

/**
 * Writes PDF colour spaces as PostScript colour space arrays. Shared (indirect) colour spaces are
 * defined once, by name, in the reserved section of xdo_dict.
 */
public class ColorSpaceHandler
{
  /** Kinds returned by printColorSpaceDef; ImageHandler picks the image /Decode by them. */
  public static final int CS_GRAY = 0, CS_RGB = 1, CS_CMYK = 2, CS_CALRGB = 3, CS_CALGRAY = 4,
    CS_LAB = 5, CS_DEVICEN = 8, CS_SEPARATION = 7, CS_INDEXED = 9, CS_PATTERN = 10;

  private TmpOutputStream mOut;
  private int mSectionNo;
  private HashSet mDefined = new HashSet();

  public ColorSpaceHandler(TmpOutputStream out, int sectionNo)
  {
    mOut = out;
    mSectionNo = sectionNo;
  }

  /**
   * Defines csName (with its slash) as the colour space in the reserved section, once per name.
   */
  public void printCommonColorSpaceDef(PDFObject cs, String csName) throws IOException
  {
    // add returns false for a name already written, so each name is defined at most once a
    // handler, and nothing is inserted for a repeat.
    if (!mDefined.add(csName)) return;
    mOut.startInsert(mSectionNo);
    mOut.print(csName + " ");
    printColorSpaceDef(cs, mOut);
    mOut.println("def");
    mOut.endInsert();
  }

  /**
   * Writes the colour space as a PostScript array and a line end.
   * @return its kind, one of the CS_ constants
   */
  public static int printColorSpaceDef(PDFObject cs, TmpOutputStream out) throws IOException
  {
    PDFArray a = cs.isArray() ? (PDFArray)cs : null;
    // In an array the first element names the family, and a bare name is used as it stands. The
    // short forms /G, /RGB, /CMYK and /I are taken as their full names.
    String name = a != null ? a.elemetAt(0, true).toString() : cs.toString();
    if (name.equals("/DeviceGray") || name.equals("/G"))
    {
      out.println("[/DeviceGray]");
      return CS_GRAY;
    }
    if (name.equals("/DeviceRGB") || name.equals("/RGB"))
    {
      out.println("[/DeviceRGB]");
      return CS_RGB;
    }
    if (name.equals("/DeviceCMYK") || name.equals("/CMYK"))
    {
      out.println("[/DeviceCMYK]");
      return CS_CMYK;
    }
    // The calibrated families are written as their device spaces, and the other array entries are
    // not written. Their own kinds are still returned for ImageHandler.
    if (name.equals("/CalRGB"))
    {
      out.println("[/DeviceRGB]");
      return CS_CALRGB;
    }
    if (name.equals("/CalGray"))
    {
      out.println("[/DeviceGray]");
      return CS_CALGRAY;
    }
    if (name.equals("/Pattern"))
    {
      out.println("[/Pattern]");
      return CS_PATTERN;
    }
    if (name.equals("/ICCBased"))
    {
      // The profile's alternate space, or the device space with the same number of components.
      PDFStream s = (PDFStream)a.elemetAt(1, true);
      PDFObject alt = s.get("/Alternate", true);
      // The alternate space goes through this same method, so its kind is returned, not one for
      // ICCBased.
      if (alt != null) return printColorSpaceDef(alt, out);
      int n = ((PDFNumber)s.get("/N", true)).getIntValue();
      // /N 1 gives DeviceGray and /N 4 gives DeviceCMYK. Any other value, 3 included, gives
      // DeviceRGB.
      out.println(n == 1 ? "[/DeviceGray]" : n == 4 ? "[/DeviceCMYK]" : "[/DeviceRGB]");
      return n == 1 ? CS_GRAY : n == 4 ? CS_CMYK : CS_RGB;
    }
    if (name.equals("/Indexed") || name.equals("/I"))
    {
      out.print("[/Indexed ");
      printColorSpaceDef(a.elemetAt(1, true), out);
      // Element 2, the highest index, is written as it stands. The & 0xff turns each signed byte
      // into 0..255 before it goes into the hex string, so byte -1 is written as the hex of 255.
      out.print(a.elemetAt(2, true) + " <");
      PDFObject lookup = a.elemetAt(3, true);
      byte[] b = lookup.isStream() ? ((PDFStream)lookup).getDecodedData()
                                   : ((PDFString)lookup).getBinaryString();
      for (int i = 0; i < b.length; i++)
        out.print(Hex.hex(b[i] & 0xff, 2));
      out.println(">]");
      return CS_INDEXED;
    }
    if (name.equals("/Separation") || name.equals("/DeviceN"))
    {
      // Element 1, the colorant name or names, is written through its toString.
      out.print("[" + name + " " + a.elemetAt(1, true) + " ");
      // The alternate space comes next, then the tint transform as a bound procedure.
      printColorSpaceDef(a.elemetAt(2, true), out);
      out.println("{");
      new FunctionHandler(out).printFunction(a.elemetAt(3, true));
      out.println("} bind]");
      return name.equals("/DeviceN") ? CS_DEVICEN : CS_SEPARATION;
    }
    if (name.equals("/Lab"))
    {
      // Lab has no device equivalent here; the values are taken as RGB.
      Logger.log("Lab colorspace written as DeviceRGB", 5);
      out.println("[/DeviceRGB]");
      return CS_LAB;
    }
    Logger.log("Unknown colorspace: " + cs, 5);
    // Unknown families fall back to one-component gray and report CS_GRAY.
    out.println("[/DeviceGray]");
    return CS_GRAY;
  }
}
