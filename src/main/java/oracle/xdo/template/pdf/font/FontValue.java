/*
 * Mapping target for a font name: its type ("truetype" in any case loads a TrueType file), its
 * file path, and its collection index, which defaults to 0.
 */
package oracle.xdo.template.pdf.font;

public class FontValue
{
  public static final String RCS_ID="$Header: /vob/tmp/xdo/src/oracle/xdo/template/pdf/font/FontValue.java,v 1.4 2007/08/08 21:46:05 devuser Exp $";

    public String fontType = null;

    public String fontPath = null;

    public int ttcNo = 0;

}
