package oracle.xdo.template.rtf;

import oracle.xdo.common.font.Font;
import oracle.xdo.template.rtf.basic.RTFText;

/**
 * RTF2FO 
 *
 * <p>This interface is used to query PDF information to
 * to the property provider. Property provider is an
 * object that holds different properties that will be
 * used for document generation together with the document
 * model.
 */
public interface PDFPropertyProvider
{

  /**
   * Methods that report text measurements and layout position while the document is being laid
   * out.
   */
  float getLayoutStrlen( RTFText rtfText );

  Font getPDFFont( RTFText rtfText );
  
  void addLayoutLength( float skipPoint );

  void setLayoutLength( float value );
  
  float getLineHeight( RTFText text );
  
  float getLayoutLength();

  float getLabelLayoutLength();

  public RTFProperty getMarginProperty();

}
