/*
 * Trans-unit constructors over TransUnit; the two shorter forms pass an empty note, -1 and null,
 * and only the five-argument form forwards its own values.
 */
package oracle.xdo.template.rtf.xliff;

import java.util.Vector;

import oracle.xdo.common.xliff.TransUnit;

public class XLIFFTransUnit extends TransUnit
{
  public XLIFFTransUnit(String k, String v)
  {
    this(k, v, "", -1);
  }
  
  public XLIFFTransUnit(String k, String v, String note, int maxlen)
  {
    super(k, v, "", -1, null);
  }

  public XLIFFTransUnit(String k, String v, String note, 
                        int maxlen, Vector untransList)
  {
    super(k, v, note, maxlen, untransList);
  }
}
