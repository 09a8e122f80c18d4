package oracle.apps.xdo.dataengine;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A group of the data structure: one XML element for each distinct set of values of its
 * elements, holding its elements, its summary elements and its child groups.
 */
public class DataGroup
{
    String _name;
    String _startTag;
    String _endTag;
    /**
     * Upper case until setXMLTag is called.
     */
    String _tagCase = "upper";
    boolean _scalable;
    boolean _breakGroup;
    DataSource _ds;
    DataGroup _parent;
    String _groupFilter;
    /**
     * Child groups; XMLPGEN writes them after the elements and before the summaries of each
     * instance.
     */
    ArrayList _groups = new ArrayList();
    /**
     * Elements, written in this order; they also decide where a group breaks into instances.
     */
    ArrayList _columns = new ArrayList();
    ArrayList _summaries = new ArrayList();
    ArrayList _filterParameters = new ArrayList();

    /**
     * When false, an element with neither a value nor valueIfNull is left out; when true it is
     * written empty.
     */
    public boolean includeNullElement = true;
    /**
     * Only when true does XMLPGEN run the group filter; otherwise every instance is kept.
     */
    public boolean isGroupFilter = false;
    public int childGroupCount = 0;
    public int summaryElementCount = 0;
    public int summaryExpressionCount = 0;
    public int summaryCount = 0;

    public DataGroup(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    public void setXMLTag(String tagCase)
    {
        _tagCase = tagCase;
    }

    public void setScalableGroup(boolean scalable)
    {
        _scalable = scalable;
    }

    /** Builds the tags from the name in the tag case (upper, lower or as_are); run after setXMLTag. */
    public void initDataGroupProps()
    {
        // With as_are the name is kept as written; any case other than lower or as_are gives upper
        // case.
        String name = _name;
        if (_tagCase.equalsIgnoreCase("lower"))
            name = name.toLowerCase();
        else if (!_tagCase.equalsIgnoreCase("as_are"))
            name = name.toUpperCase();
        // The tags are fixed here; a later setXMLTag changes nothing until this runs again.
        _startTag = "<" + name + ">";
        _endTag = "</" + name + ">";
    }

    public String getStartTag()
    {
        return _startTag;
    }

    public String getEndTag()
    {
        return _endTag;
    }

    public void setDataSource(DataSource ds)
    {
        _ds = ds;
    }

    public DataSource getDataSource()
    {
        return _ds;
    }

    public void setParent(DataGroup parent)
    {
        _parent = parent;
    }

    public DataGroup getParent()
    {
        return _parent;
    }

    public void setGroupFilter(String code)
    {
        _groupFilter = code;
    }

    public String getGroupFilter()
    {
        return _groupFilter;
    }

    public void addGroupFilterParameter(BindAttribute bv)
    {
        _filterParameters.add(bv);
    }

    public void addGroup(DataGroup group)
    {
        _groups.add(group);
    }

    public Iterator getGroupList()
    {
        // Iterates the live list; adding a group during iteration fails.
        return _groups.iterator();
    }

    /** Marks a group whose child groups run queries of their own. */
    public void setBreakGroup()
    {
        _breakGroup = true;
    }

    public void addColumnElement(DataElement de)
    {
        _columns.add(de);
    }

    public Iterator getColumnElementList()
    {
        return _columns.iterator();
    }

    public void addSummaryElement(DataElement de)
    {
        _summaries.add(de);
    }

    public Iterator getSummaryElementList()
    {
        return _summaries.iterator();
    }
}
