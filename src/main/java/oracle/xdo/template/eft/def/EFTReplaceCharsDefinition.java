package oracle.xdo.template.eft.def;

import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.template.eft.func.XSLFunction;
import oracle.xdo.template.rtf.XSLFOConstants;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

public class EFTReplaceCharsDefinition extends EFTDefinition 
  implements XSLFOConstants
{
  
  public EFTReplaceCharsDefinition()
  {
  }
  
  /**
   * Generates the XSL for this EFTReplaceCharsDefinition object.
   *
   * @param doc The template document to add the XSL to.
   * @param current The current element to append XSL elements to.
   * @return The next XSL element to append to.
   */
  public Element getXSL(XMLDocument doc, Element current)
  {
    // Renames the definition on every call, whatever name the factory assigned.
    setName("_CHAR_REPLACEMENT");
    super.getXSL(doc, current);

    Vector names = getNames();
    Hashtable parameters = getParameters();
    String key;
    String value;

    for(int i=0; i<names.size(); i++)
    {
      key = (String)names.elementAt(i);
      value = (String)parameters.get(key);

      XSLFunction.appendValueOf(doc, current, getRegisterCallString(key, value));
    }

    return current;
  }

  /**
   * Creates the XSL to register replace characters.
   *
   * @param orig The original value to be replaced.
   * @param dest The destination value to replace the original.
   * @return The XSL call that registers the replacement.
   */
  public static final String getRegisterCallString(String orig, String dest)
  {
    StringBuffer sb = new StringBuffer(50);

    orig = parseSpecialCharacters(orig);
    dest = parseSpecialCharacters(dest);

    sb.append("xdoxslt:").append("register_replace_string($").append("_XDOCTX").
      append(", ");

    // A value containing a single quote is wrapped in double quotes instead. A value containing
    // both kinds of quote produces an invalid literal.
    if(orig.indexOf("'") >= 0)
      sb.append("\"").append(orig).append("\", ");
    else
      sb.append("'").append(orig).append("', ");

    if(dest.indexOf("'") >= 0)
      sb.append("\"").append(dest).append("\")");
    else
      sb.append("'").append(dest).append("')");

    return sb.toString();
  }

  /**
   * Decodes backslash escapes: \n, \r, \t, \s (space), and \\. Exactly three digits give an octal
   * code, for example \101 becomes 'A'. Any other escape is kept as written.
   */
  public static final String parseSpecialCharacters(String orig)
  {
    char[] cs = orig.toCharArray();
    int length = cs.length;

    int cnt = 0;
    int ct = 0;
    boolean escaped = false;

    StringBuffer sb = new StringBuffer(length);

    for (int i = 0; i < length; i++)
    {
        char ch = cs[i];

        switch (ch)
        {
        case '\\':
            if (escaped)
            {
                sb.append(ch);
                escaped = false;
            }
            else
            {
                escaped = true;
            }

            break;

        default:
            if (escaped)
            {
                escaped = false;

                switch (ch)
                {
                case 'n':
                    sb.append('\n');
                    break;

                case 'r':
                    sb.append('\r');
                    break;

                case 's':
                    sb.append(' ');
                    break;

                case 't':
                    sb.append('\t');
                    break;

                case '0': case '1': case '2': case '3':
                case '4': case '5': case '6': case '7':
                case '8': case '9':
                    // Digits accumulate while escaped stays true, so \101 is read across three
                    // iterations. A non-digit before the third digit discards the partial value.
                    ct = (ct * 8) + (ch - '0');

                    if (++cnt == 3)
                    {
                        cnt = 0;
                        sb.append((char) ct);
                        ct = 0;
                    }
                    else
                        escaped = true;
                    break;

                default:
                    sb.append('\\');
                    /// Pass-through - output incorrect escape character.
                    sb.append(ch);
                    break;
                }
            }
            else
                sb.append(ch);
            break;
        }
    }

    // '\' followed by EOF.
    if (escaped)
        sb.append('\\');

    return sb.toString();
  }
  
}
