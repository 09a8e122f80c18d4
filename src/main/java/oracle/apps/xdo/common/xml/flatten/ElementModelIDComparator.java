/*
 * Orders element models by ascending unique ID, matching the sorted child arrays.
 */
package oracle.apps.xdo.common.xml.flatten;

import java.util.Comparator;

class ElementModelIDComparator implements Comparator<ElementModel>
{
  public int compare( ElementModel aEM1, ElementModel aEM2)
  {
    return aEM1.mUniqueID - aEM2.mUniqueID;
  }
}
