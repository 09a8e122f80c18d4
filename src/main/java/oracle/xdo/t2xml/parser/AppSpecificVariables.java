package oracle.xdo.t2xml.parser;

import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.t2xml.DocumentHelper;

import org.w3c.dom.Element;

/**
 * <p/>
 * This class wraps the application specific properties read from the input schema, and then
 * provides an interface to retrieve any of the application specific variables defined in the schema.
 * <p/>
 * <p/>
 * Dependencies: Any instance of this class must be constructed with a native schema annotation
 * object and is not functional without it.
 */

public class AppSpecificVariables
{
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/t2xml/parser/AppSpecificVariables.java,v 1.4 2007/08/08 21:45:54 jdoe Exp $";

  private Hashtable mVariables = new Hashtable();

  protected Object mAnnotation = null;

  /**
   * The constructor takes the captured schema opaque annotation object
   * as input and parses the variables.
   *
   * @param aAnnotation The opaque schema annotation object.
   */
  public AppSpecificVariables(Object aAnnotation)
  {
    mAnnotation = aAnnotation;

    if (mAnnotation != null)
    {
      init();
    }
  }

  protected void init()
  {
    Vector lAttribs =
      (Vector)CaptureSchema.executeReturnObjMethod(mAnnotation,
                                                   "getAttributes",
                                                   new Object[0]);

    if (lAttribs != null)
    {
      for (int i = 0; i < lAttribs.size(); i++)
      {
        Object lAttr = lAttribs.elementAt(i);

        mVariables.put(stripQuotes(CaptureSchema.executeReturnStrMethod(lAttr,
                                                                        "getName",
                                                                        new Object[0])),
                       stripQuotes(CaptureSchema.executeReturnStrMethod(lAttr,
                                                                        "getValue",
                                                                        new Object[0])));
      }
    }

    Vector lUserInfo =
      (java.util.Vector)CaptureSchema.executeReturnObjMethod(mAnnotation,
                                                             "getUserInformation",
                                                             new Object[0]);

    if (lUserInfo != null)
    {
      for (int i = 0; i < lUserInfo.size(); i++)
      {
        Object obj = lUserInfo.elementAt(i);
        if (CaptureSchema.isObjectOfType(obj,
                                         "oracle.xdo.parser.v2.XMLElement"))
        {
          Element lElem = (Element)lUserInfo.elementAt(i);
          String lStr = DocumentHelper.getNodeStringValue(lElem);

          if (lStr != null)
          {
            int index = lStr.indexOf("=");

            if (index != -1)
            {
              String lVarName = lStr.substring(0, index).trim();
              String lVarVal = lStr.substring(index + 1).trim();

              mVariables.put((Object)lVarName, (Object)lVarVal);
            }

          }
        }
      }
    }
  }

  /**
   * Returns the variable's value for a specified name.
   *
   * @param aVarName The name
   * @return The value
   */
  public String getVariable(String aVarName)
  {
    Object lVal = mVariables.get(aVarName);

    if (lVal != null)
    {
      return lVal.toString();
    }
    else
    {
      return null;
    }
  }

  private String stripQuotes(String aVal)
  {
    aVal = aVal.trim();
    
    if (aVal.startsWith("\""))
    {
      aVal = aVal.substring(1);
    }

    if (aVal.endsWith("\""))
    {
      aVal = aVal.substring(0, aVal.lastIndexOf("\""));
    }

    return aVal;
  }

}
