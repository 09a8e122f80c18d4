/*
 * Picks the first configured filter whose input type equals inContType and whose output type
 * equals any of outContTypes, comparing with all spaces removed. The order of the configured
 * filters decides which one wins, and null means there is no match.
 */
package oracle.xdo.delivery.filter;

import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.delivery.DeliveryConfigReader;

public class AutoFilter
{
  public static final String INPUT = "input";
  public static final String OUTPUT = "output";
  public static final String FILTER = "filter";
  
  private AutoFilter()
  {
  }
  
  public static Hashtable lookupFilter(String inContType, String[] outContTypes)
  {
    Vector filters = DeliveryConfigReader.getFilters();
    for (int i = 0; i < filters.size(); ++i)
    {
      Hashtable h = (Hashtable) filters.elementAt(i);
      
      String input = (String) h.get(INPUT);
      // Stripping spaces on both sides makes "text/html; charset=UTF-8" match
      // "text/html;charset=UTF-8".
      input = input.replaceAll(" ", "");
      inContType = inContType.replaceAll(" ", "");
      if (input.equals(inContType))
      {
        String output = (String) h.get(OUTPUT);
        output = output.replaceAll(" ", "");
        for (int j = 0; j < outContTypes.length; ++j)
        {
          String supported = outContTypes[j].replaceAll(" ", "");
          if (output.equals(supported))
          {
            return h;
          }
        }
      }
    }
    return null; 
  }
}
