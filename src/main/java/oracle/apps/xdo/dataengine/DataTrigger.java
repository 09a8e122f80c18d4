package oracle.apps.xdo.dataengine;

import java.util.ArrayList;

/**
 * A data trigger: a block of procedural code run before (type 0) or after (type 1) the
 * queries, or the block that sets the package variables from the parameters (type 5).
 */
public class DataTrigger
{
    String _name;
    /**
     * 0, 1 or 5; XMLPGEN runs type 5 together with type 0, in list order, not ahead of it.
     */
    int _type;
    String _triggerCode;
    ArrayList _bindVariables = new ArrayList();

    public DataTrigger(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    public void setType(int type)
    {
        _type = type;
    }

    public int getType()
    {
        return _type;
    }

    public void setTriggerCode(String code)
    {
        _triggerCode = code;
    }

    public String getTriggerCode()
    {
        return _triggerCode;
    }

    public void addBindVariable(BindAttribute bv)
    {
        // Only appended; unlike DataSource, the same index can be held twice.
        _bindVariables.add(bv);
    }

    public ArrayList getBindVariableList()
    {
        return _bindVariables;
    }
}
