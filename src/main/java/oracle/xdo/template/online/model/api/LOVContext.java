/*
 * Carries the settings for building a list of values from one XML data source. These settings are
 * the path of the field to list, its value type, an optional sort order, an optional date format
 * style and mask, and a set of path-to-value filters. Callers build it with the source and field,
 * then set the optional parts. Parts that are never set stay null, and hasSort and hasFilters tell
 * a reader which ones were supplied. The main method exercises the filter calls and prints what
 * they return.
 */
package oracle.xdo.template.online.model.api;

import java.util.HashMap;
import java.util.Map;

import oracle.xdo11g.parser.v2.XMLDocument;

public class LOVContext {
  XMLDocument mDataSource = null;
  //filter <path, value> mapping
  Map<String, String> mFilters = null;
  String mDataField = null;
  String mType  = null; //text | number | date
  String mSortOrder = null;
  //these two are specific to date formatting
  String mFormatStyle = null;
  String mFormatMask = null;

  public LOVContext(XMLDocument dataSource, String dataField) {
    mDataSource = dataSource;
    mDataField = dataField;
  }

  public String getDataField() {
    return mDataField;
  }

  public XMLDocument getDataSource() {
    return mDataSource;
  }

  public void setType(String type) {
    mType = type;
  }

  public String getType() {
    return mType;
  }

  public void setSortOrder(String order) {
    mSortOrder = order;
  }

  /**
   * True once setSortOrder has been given a non-null value; passing null to setSortOrder makes it
   * false again.
   */
  public boolean hasSort() {
    return mSortOrder != null;
  }

  public String getSortOrder() {
    return mSortOrder;
  }

  public void setValueFormatter(String style, String mask) {
    mFormatStyle = style;
    mFormatMask = mask;
  }

  public String getFormatStyle() {
    return mFormatStyle;
  }

  public String getFormatMask() {
    return mFormatMask;
  }
  
  public boolean hasFilters() {
    // False both before the first putFilter, while the map is still null, and after removeFilter
    // has emptied it.
    return (mFilters != null && mFilters.size() > 0);
  }

  public void putFilter(String filterPath, String filterValue) {
    // The map is created on first use, so a context with no filters keeps a null map; putting a
    // path that is already present replaces its value.
    if (mFilters == null) {
      mFilters = new HashMap<String, String>();
    }
    mFilters.put(filterPath, filterValue);
  }

  public String getFilterValue(String filterPath) {
    String filterValue = null;
    if (hasFilters()) {
      filterValue = mFilters.get(filterPath);
    }
    return filterValue;
  }

  public void removeFilter(String filterPath) {
    if (mFilters != null) {
      mFilters.remove(filterPath);
    }
  }

  /**
   * Returns the live map, not a copy, or null if no filter was ever put, so changes made through
   * it change this context.
   */
  public Map<String, String> getFilterMap() {
    return mFilters;
  }

  public String[] getFilterKeys() {
    // Returns null rather than an empty array when there are no filters; the order follows the
    // HashMap, not the order of the putFilter calls.
    String[] result = null;
    if (hasFilters()) {
      result = mFilters.keySet().toArray(new String[0]);
    }
    return result;
  }

  public String[] getFilterValues() {
    String[] result = null;
    if (hasFilters()) {
      result = mFilters.values().toArray(new String[0]);
    }
    return result;
  }

  public static void main(String[] args) {
    XMLDocument ds = new XMLDocument();
    String dataPath = "/A/B";
    LOVContext ctx = new LOVContext(ds, dataPath);
    ctx.setType("date");
    ctx.setValueFormatter("oracle", "MEDIUM");
    ctx.putFilter("/A/B/F1", "fiVal1");
    ctx.putFilter("/A/B/F2", "fiVal2");

    String[] fpaths = ctx.getFilterKeys();
    String[] fvals = ctx.getFilterValues();

    // Keys and values come from the same HashMap with no change between the two calls, so the loop
    // pairs them by index.
    for (int j=0; j<fpaths.length; j++) {
      System.out.println("Filter key: "+fpaths[j]+", Filter val: "+fvals[j]);
    }

    String removal = "/A/B/F1";
    ctx.removeFilter(removal);
    System.out.println("After removing "+removal);

    fpaths = ctx.getFilterKeys();
    fvals = ctx.getFilterValues();

    for (int j=0; j<fpaths.length; j++) {
      System.out.println("Filter key: "+fpaths[j]+", Filter val: "+fvals[j]);
    }

    System.out.println("Format Style: "+ctx.getFormatStyle());
    System.out.println("Format Mask: "+ctx.getFormatMask());
  }
}
