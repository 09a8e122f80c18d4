/*
 * Alias name and integer key registered for a TrueType font; the key is what that font's subset is
 * built with.
 */
package oracle.xdo.template.pdf.font;

public class FontAlias
{
  public static final String RCS_ID="$Header: /vob/tmp/xdo/src/oracle/xdo/template/pdf/font/FontAlias.java,v 1.4 2007/08/08 21:46:05 devuser Exp $";

    public String fontAliasName = null;
    public Integer fontKey= null;

}
