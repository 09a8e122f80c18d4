/*
 * Declares what a document-repeat engine takes: configuration, aliases, storage and temporary
 * directory, then process to run it, cancel and the output path.
 */
package oracle.xdo.template.pdf.scalable;

import java.util.Hashtable;

public interface DocumentRepeatIF
{
  public void setConfig(String propName, String propValue);
  public void setAliases(Hashtable aliasTable);
  public void setPDFObjectStorage(PDFObjectStorage pdfObjectStorage);
  public void process() throws Throwable;
  public void cancelProcess();
  public void setTmpDir(String dir);
  public String getOutputFilePath();
}
