package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A PDF object that is one dictionary; subclasses give its entries.
 */
abstract class PDFDict extends PDFObject
{
  PDFDict(int objNo, int genNo)
  {
    super(objNo, genNo);
  }

  PDFDict()
  {
  }

  /** The entries of the dictionary, without the enclosing brackets. */
  abstract String getEntries();

  public long output(OutputStream out) throws IOException
  {
    return outputDict(out, getEntries());
  }

  static String ref(PDFObject obj)
  {
    // Gives "objNo genNo R " with a trailing space, so references can be joined to the next entry
    // directly. obj must not be null.
    return obj.getIDString() + "R ";
  }
}
