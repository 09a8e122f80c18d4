package oracle.xdo.common.font;

import java.util.Map;

import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;
import org.apache.pdfbox.pdmodel.font.encoding.SymbolEncoding;

/**
 * Maps characters to the codes of a symbol TrueType font (such as the Symbol font), which has
 * its glyphs at 0xF000 plus their code in the Symbol encoding. Characters the Symbol encoding
 * doesn't have are left as they are.
 */
public class SymbolCharMap extends CharMap
{
  public int map(int c)
  {
    Map codes = SymbolEncoding.INSTANCE.getNameToCodeMap();
    // Goes from code point to glyph name to Symbol code. A name the Symbol encoding lacks gives
    // null, so c comes back unchanged.
    Integer code = (Integer)codes.get(GlyphList.getAdobeGlyphList().codePointToName(c));
    // For example, Symbol code 0x61 becomes 0xF061.
    return code == null ? c : 0xF000 + code.intValue();
  }
}
