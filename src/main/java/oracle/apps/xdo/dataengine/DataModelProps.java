package oracle.apps.xdo.dataengine;

/**
 * The properties of a data template (its properties section), with their defaults.
 */
public class DataModelProps
{
    /** case of the element and group tags: upper, lower or as_are */
    public String mXMLTagCase = "upper";
    public boolean mScalable = false;
    /** false leaves elements with a null value out of the XML */
    public boolean mIncludeNullElem = true;
    public boolean mBreakGroups = false;
    /** allows package function calls as element values below the root group */
    public boolean mEnablePLSQL = false;

    /** Names: xml_tag_case, scalable_mode, include_null_element, break_groups, enable_plsql. */
    public void setProperty(String name, String value)
    {
        // Only "true" or "on", in any case, set a flag; any other value, null included, clears it.
        boolean on = "true".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value);
        // Names not listed are ignored.
        if (name.equalsIgnoreCase("xml_tag_case"))
            mXMLTagCase = value;
        else if (name.equalsIgnoreCase("scalable_mode"))
            mScalable = on;
        else if (name.equalsIgnoreCase("include_null_element"))
            mIncludeNullElem = on;
        else if (name.equalsIgnoreCase("break_groups"))
            mBreakGroups = on;
        else if (name.equalsIgnoreCase("enable_plsql"))
            mEnablePLSQL = on;
    }
}
