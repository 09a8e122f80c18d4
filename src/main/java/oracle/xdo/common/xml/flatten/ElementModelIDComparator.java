/*
 * Orders element models by ascending unique ID for sorting and binary search.
 */
package oracle.xdo.common.xml.flatten;

import java.util.Comparator;

class ElementModelIDComparator implements Comparator<ElementModel> {
	public int compare(ElementModel em1, ElementModel em2){		
		return em1.mUniqueID-em2.mUniqueID;		
	}
}
