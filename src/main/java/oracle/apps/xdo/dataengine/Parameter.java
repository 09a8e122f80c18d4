package oracle.apps.xdo.dataengine;

/**
 * A data template parameter: its name, data type (see DataTemplateParser.getMappingType),
 * default value and value.
 */
public class Parameter
{
    String _name;
    /**
     * MAX_VALUE matches no type code, so an unset type reads as VARCHAR.
     */
    int _dataType = Integer.MAX_VALUE;
    Object _value;
    Object _defaultValue;
    /** the include_in_output attribute; "false" keeps the parameter out of the XML */
    public String _include_in_output;

    public void setName(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    public void setDataType(int dataType)
    {
        _dataType = dataType;
    }

    /** The type name of the data type set: CHARACTER (3), NUMBER (2), DATE (4), else VARCHAR. */
    public String getDataType()
    {
        // Every code other than 2, 3 and 4 reads as VARCHAR, so an unset type looks like a string.
        return _dataType == 2 ? "NUMBER" : _dataType == 3 ? "CHARACTER" : _dataType == 4 ? "DATE" : "VARCHAR";
    }

    public void setValue(Object value)
    {
        // Any object; XMLPGEN writes its toString, and null as an empty element.
        _value = value;
    }

    public Object getValue()
    {
        return _value;
    }

    public void setDefaultValue(Object value)
    {
        _defaultValue = value;
    }
}
