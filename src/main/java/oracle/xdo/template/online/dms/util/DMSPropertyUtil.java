/*
 * Converts length strings with an in, cm, mm, pc, px or pt suffix, or no suffix, to integer counts
 * of a fixed small unit, and uses that to fold a text indent into the last value of a padding
 * list. With the default scale one point gives 1000 and one inch gives 72000. Input that cannot be
 * parsed yields 0 rather than an error.
 */
package oracle.xdo.template.online.dms.util;

public class DMSPropertyUtil {

  private static float scalar = 72000f;

    /**
     * Example: padding "2pt 4pt 2pt 6pt" with indent "12pt" gives 6000 + 12000 = 18000, divided to
     * 18, so the result is "2pt 4pt 2pt 18px"; integer division drops fractions, and a null
     * padding returns null.
     */
    public static final String adjustPaddingStart(String textIndent, String srcPadding) {
        String compoundValue = null;
        if (srcPadding != null) {
            String[] mlist = srcPadding.split(" ");

            /* get the last val */
            String lastVal = mlist[mlist.length-1].trim();
            int startPadding = DMSPropertyUtil.convertLength(lastVal); 

            int indent = 0;
            if (textIndent != null) {
              indent = DMSPropertyUtil.convertLength(textIndent);
            }
            
            String totalIndent = String.valueOf((indent + startPadding) / 1000);
           
            /* update the padding */
            mlist[mlist.length - 1 ] = totalIndent + "px";
            compoundValue = "";
            for (int k = 0; k < mlist.length; k++) {
               compoundValue = compoundValue + mlist[k].trim();
               if (k < mlist.length - 1) {
                 compoundValue = compoundValue + " ";
               }
            }

           }  
          return compoundValue;
      }
    public static final int convertLength(String valStr) {
        return convertLength(valStr, scalar, 1000);
    }

    public static final int convertLength(String valStr, float sclrParam, float multiplier) {
        float val = 0f;
        float multiply = multiplier;
        
        if (valStr == null) return 0;
        valStr = valStr.trim();
        char firstChar = 'z'; // doesn't match any
        int strLength = valStr.length();
        // The unit is read from the second-to-last character, so strings shorter than two
        // characters, or with a digit there, fall to the unitless case and use the multiplier,
        // e.g. "5" gives 5000.
        if (strLength >= 2)
        {
          firstChar = valStr.charAt(strLength - 2);
        }
        switch (firstChar)
        {
        case 'I' :
        case 'i' :
          multiply = sclrParam;
          valStr = valStr.substring(0, strLength - 2);
          break;
        case 'C':
        case 'c':
          multiply = sclrParam/2.54f;
          valStr = valStr.substring(0, strLength - 2);
          break;
        case 'M':
        case 'm':
          multiply = sclrParam/25.4f;
          valStr = valStr.substring(0, strLength - 2);
          break;
        case 'P':
        // pc, px and pt use fixed factors that ignore sclrParam, so px counts the same as pt; any
        // other letter after p returns 0.
        case 'p': {
              char secondChar = valStr.charAt(strLength - 1);
              switch (secondChar) {
              case 'C' :
              case 'c' :
                multiply = 12000f;
                valStr = valStr.substring(0, strLength - 2);
                break;
              case 'X' :
              case 'x' :
                multiply = 1000f;
                valStr = valStr.substring(0, strLength - 2);
                break;
              case 'T' :
              case 't' :
                multiply = 1000f;
                valStr = valStr.substring(0, strLength - 2);
                break;
              default :
                return 0; // error
            }
            break;
          } 
            default:
              try {
                  val = Float.valueOf(valStr).floatValue();
              } catch (NumberFormatException e) {
                  return 0;
              }
              return (int)(val * multiply);
          }
        // Reached only after a unit suffix was stripped; e.g. "10mm" gives 10 * 72000 / 25.4,
        // truncated to 28346.
        try {
            val = Float.valueOf(valStr).floatValue();
        } catch (NumberFormatException e) {
            return 0;
        }
        return (int)(val * multiply);
    } 
}
