/*
 * Serializes a PDFParser's objects, cross-reference table and trailer into a PDF byte stream.
 * generate writes the objects in objectNumbers order and builds the xref table from running byte
 * offsets as it goes. generatePDF gets the xref text from Xref.generateXref before writing, then
 * writes the objects by ascending number. When the parser has a debug timestamp, output goes
 * through a LogOutputStream so that a copy is logged. Both return false after logging any failure.
 */
package oracle.xdo.template.pdf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.log.LogOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.util.FPUtil;

public class PDFWriter {
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/template/pdf/PDFWriter.java /main/6 2010/09/18 23:58:11 builduser Exp $";

  private PDFParser pdfParser = null;

  public PDFWriter(PDFParser parser) {
    pdfParser = parser;
  }

  public boolean generate(OutputStream outStream) {
    return generate(outStream, false);
  }

  /**
   * Returns the byte count so the caller can add it to the running offset that xref entries
   * record.
   */
  private int write(OutputStream outStream, byte[] data) throws IOException {
    try {
      int length = data.length;
      outStream.write(data, 0, length);

      return length;
    } catch (IOException ioe) {
      throw ioe;
    }
  }

  /**
   * When removeProcessedObject is true, each object is removed from the parser's storage after it
   * is written, so that storage no longer holds them afterwards.
   */
  public boolean generate(OutputStream outStream, boolean removeProcessedObject) {
    OutputStream logStream = null;
    try {
      String debugTime = pdfParser.getDebugTimestamp();
      if (debugTime != null) {
        StringBuffer logOutBuffer = new StringBuffer();
        logOutBuffer.append(debugTime);
        logOutBuffer.append("_pdfform.out.pdf");
        logStream = new LogOutputStream(outStream, logOutBuffer.toString());
        logOutBuffer = null;
      } else {
        logStream = outStream;
      }

      StringBuffer xrefBuffer = new StringBuffer();
      int offset = 0;
      Logger.log("PDFWriter.generate : pdf is about to be generated......", 1);

      //PDF version
      String pdfVersion = pdfParser.getPDFVersion();
      // Versions below 1.4 are raised to 1.4: "1.3" becomes "1.4" and "1.7" stays as it is.
      if (Float.parseFloat(pdfVersion) < 1.4) {
        pdfVersion = "1.4";
      }
      byte[] pdfHeader = ("%PDF-" + pdfVersion + "\r\n").getBytes("iso-8859-1");
      // The header and binary comment lengths count toward offset, because xref entries hold
      // absolute byte positions.
      offset += write(logStream, pdfHeader);

      //Writing binary comment - it is for ok with writing binary
      byte[] binaryComments = {(byte)'%', (byte)0xe2, (byte)0xe3, (byte)0xcf, (byte)0xd3, (byte)0x0d, (byte)0x0a };
      offset += write(logStream, binaryComments);

      Hashtable objectTable = pdfParser.getObjectStorage();
      Vector objectNumbers = pdfParser.getObjectNumbers();
      Vector reuseNumbers = pdfParser.getReuseNumbers();
      Vector allocFlags = pdfParser.getAllocFlags();

      // The last object number is taken as the highest, so the subsection covers 0 to that number:
      // a last number of 12 gives "0 13". objectNumbers must be in ascending order for this to
      // hold.
      int objectLength = (Integer)objectNumbers.get(objectNumbers.size() - 1);

      //Writing cross reference table
      xrefBuffer.append("xref");
      xrefBuffer.append("\r\n");
      xrefBuffer.append("0 ");
      xrefBuffer.append(objectLength + 1);
      xrefBuffer.append("\r\n");
      // The fixed entry for object 0, written before any real object.
      xrefBuffer.append("0000000000 65535 f");
      xrefBuffer.append("\r\n");

      //should be mapped through objectNumbers
      int lastObjNo = 0;
      for(int i=0; i<objectNumbers.size(); i++) {
        int objNo = ((Integer)objectNumbers.get(i)).intValue();
        Object contents = objectTable.get(new Integer(objNo));
        // Numbers skipped between entries get free lines: after object 3, object 6 produces free
        // entries for objects 4 and 5.
        int diff = objNo - lastObjNo;
        for(int j=1; j<diff; j++) {
            xrefBuffer.append(FPUtil.composeLine(0, 0, "f"));
        }

        lastObjNo = objNo;

        byte[] data = null;
        // ISO-8859-1 maps each character to one byte, so the byte length equals the character
        // length.
        if(contents instanceof String) {
            data = ((String)contents).getBytes("iso-8859-1");
        } else if (contents instanceof byte[]) {
            data = (byte[])contents;
        }

        int objLength = write(logStream, data);
        // A non-empty object gets an entry with its start offset, reuse number and flag; an empty
        // one, such as a stored free entry, gets a free line.
        if (objLength != 0) {
          Integer reuseNo = (Integer)reuseNumbers.elementAt(i);
          String allocFlag = (String)allocFlags.elementAt(i);
          xrefBuffer.append(FPUtil.composeLine(offset, reuseNo.intValue(), allocFlag));

          offset += objLength;
        } else {
            xrefBuffer.append(FPUtil.composeLine(0, 0, "f"));
        }
        if(removeProcessedObject) {
            objectTable.remove(new Integer(objNo));
        }
      }

      // At this point offset is where the xref table starts, and it is passed to Trailer as the
      // xref position.
      write(logStream, xrefBuffer.toString().getBytes("iso-8859-1"));
      xrefBuffer = null;

      Trailer trailer = new Trailer(pdfParser, Integer.toString(offset));
      String trailerPart = trailer.generateTrailer();
      write(logStream, trailerPart.getBytes("iso-8859-1"));
      logStream.flush();

      Logger.log("PDFWriter.generate : PDF output is generated......", 1);

      return true;
    } catch (Exception exc) {
      Logger.log(exc);
      Logger.log("PDFWriter.generate : I'm sorry. PDF output isn't generated..................", 1);
      return false;
    } finally {
      // Only the logging wrapper is closed here; when no wrapper was made, the caller's stream is
      // left open.
      if ((logStream != null) && (logStream instanceof LogOutputStream)) {
        try {
          logStream.close();
        } catch (IOException ioe) {
        }
      }
    }
  }

  /**
   * The xref and trailer are computed before any byte is written, and the header is always version
   * 1.4. Output always goes through a LogOutputStream, with a null name outside debug mode, and
   * that stream is closed at the end.
   */
  public boolean generatePDF(OutputStream outStream) {
    Xref xref = new Xref();
    String xrefPart = xref.generateXref(pdfParser.getObjectStorage(), pdfParser.getObjectNumbers(), pdfParser.getReuseNumbers(), pdfParser.getAllocFlags());
    Trailer trailer = new Trailer(pdfParser, Integer.toString(xref.getXrefOffset()));
    String trailerPart = trailer.generateTrailer();
    trailer = null;

    LogOutputStream logStream = null;

    try {
      String debugTime = pdfParser.getDebugTimestamp();
      if (debugTime != null) {
        StringBuffer logOutBuffer = new StringBuffer();
        logOutBuffer.append(debugTime);
        logOutBuffer.append("_pdfform.out.pdf");
        logStream = new LogOutputStream(outStream, logOutBuffer.toString());
        logOutBuffer = null;
      } else {
        logStream = new LogOutputStream(outStream, null);
      }

      Logger.log("PDFWriter.generatePDF : pdf is about to be generated......", 1);
      logStream.write("%PDF-1.4\r\n".getBytes("iso-8859-1"));

      //Writing binary comment - it is for ok with writing binary
      byte[] binaryComments = {(byte)'%', (byte)0xe2, (byte)0xe3, (byte)0xcf, (byte)0xd3, (byte)0x0d, (byte)0x0a };
      logStream.write(binaryComments);

      Hashtable objectTable = pdfParser.getObjectStorage();
      int objectLength = objectTable.size();
      // Keys are probed as consecutive Integers from 0 until as many non-null entries as the table
      // holds have been seen. Empty strings count toward that total but write nothing.
      for (int i = 0, j = 0; j < objectLength; i++) {
        Object contents = objectTable.get(new Integer(i));
        if (contents != null) {
          byte[] data = null;
          if((contents instanceof String) && (!"".equals((String)contents))) {
                data = ((String)contents).getBytes("iso-8859-1");
          } else if (contents instanceof byte[]) {
                data = (byte[])contents;
          }

          if (data != null) {
            logStream.write(data, 0, data.length);
          }
          j++;
          data = null;
        }
      }

      logStream.write(xrefPart.getBytes("iso-8859-1"));
      logStream.write(trailerPart.getBytes("iso-8859-1"));
      logStream.flush();

      Logger.log("PDFWriter.generatePDF : PDF output is generated......", 1);

      return true;
    } catch (Exception exc) {
      Logger.log(exc);
      Logger.log("PDFWriter.generatePDF : I'm sorry. PDF output isn't generated..................", 1);
      return false;
    } finally {
      if (logStream != null) {
        try {
          logStream.close();
        } catch (IOException ioe) {
        }
      }
    }
  }

  public boolean generatePDF(String outputPath) {
    boolean result = false;
    try {
      File file = new File(outputPath);
      // Any existing file is deleted first. An IOException from opening or closing is logged and
      // gives false.
      file.delete();
      FileOutputStream fos = new FileOutputStream(file);
      result = generatePDF(fos);
      fos.close();
      fos = null;
    } catch (IOException exc) {
      Logger.log(exc);
    }
    return result;
  }

// end of PDFWriter class definition
}
