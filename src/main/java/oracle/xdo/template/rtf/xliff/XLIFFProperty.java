/*
 * Tests whether a string holds the table marker [&0], or "[&1" placed before the first ']', as in
 * "[&12]".
 */
package oracle.xdo.template.rtf.xliff;

import oracle.xdo.common.xliff.CommonXLIFFProperty;

public class XLIFFProperty extends CommonXLIFFProperty
{
  public final static boolean hasPlaceHolder(String s)
  {
    int idx = s.indexOf("[&1");
    return  s.indexOf("[&0]") >= 0  // Table continuous
           ||
           (
              idx >= 0 && idx < s.indexOf("]") // is table header / footer?
           );
  }
}
