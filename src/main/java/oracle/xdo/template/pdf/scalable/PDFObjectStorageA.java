package oracle.xdo.template.pdf.scalable;

import java.io.IOException;

import oracle.xdo.common.security.PDFStandardSecurity;

/**
 * What PDFReader and PDFObjectUtil need of an object storage (PDFObjectStorage,
 * PDFIncrementalEngine): it is filled from the cross-reference sections and trailer of a
 * file, and can be given a security handler.
 */
public abstract class PDFObjectStorageA
{
  protected abstract void setPDFVersion(String pdfVersion);

  protected abstract String getPDFVersion();

  /** Writes the version (set by setPDFVersion) into the header of the output file. */
  protected abstract void writePDFVersionToRAF();

  /**
   * A long, since a file offset can pass the int range.
   */
  protected abstract void setLastXREFOffset(long xrefOffset);

  protected abstract void setCatalogObjectReference(String catalogObjectReference);

  protected abstract void setObjectSize(int objectSize);

  protected abstract void setInfoReference(String infoObjectReference);

  protected abstract String[] getFileID();

  protected abstract void setFileID(String[] fileIDs);

  /** Sets the file ID from the text of the trailer's /ID array. */
  protected abstract void setFileID(String fileID);

  protected abstract void setSecurityHandler(PDFStandardSecurity pdfStandardSecurity);

  /**
   * Public, unlike the setters, so objects can be added from outside the package and its
   * subclasses.
   */
  public abstract void addTemplateObject(PDFObjectInfo pdfObjectInfo);

  /** Finds the length (and with obtainData the data) of each object read from the file. */
  protected abstract void obtainEachObjectLength(boolean obtainData) throws IOException;

  public abstract void cleanup();
}
