package oracle.xdo.pdf2x.pdf.parser.objects;

import oracle.xdo.common.security.PDFStandardSecurity;

/**
 * Implemented by objects whose output can be encrypted with standard security.
 */
public interface PDFEncryptableObject
{
  /**
   * Set (or remove) standard security for encryption
   * @param security standard security (null to remove) 
   */
  public void setSecurity(PDFStandardSecurity security);
}
