package oracle.xdo.template.rtf;

import oracle.xml.parser.v2.XMLDocument;

/**
 * <p>RTF2FOTextFilter</p>
 *
 */
public interface RTF2FOTextFilter 
{
  
  /**
   * Handles a string of text.
   * @param context  context.
   * @param text
   * @param space true: If a whitespace exists after the text;
   */  
  void handleText( final FOContext  context,
                   final String     text,
                   final boolean    space,
                   final boolean    isLabel,
                   final boolean    isFolio);
  
  /**
   * The document that the filtered text is written into.
   */
  XMLDocument getDocument();

}
