package oracle.apps.xdo.dataengine;

/**
 * Attribute names read from a data template.
 */
public interface XDOProperties
{
    /** parameter attribute: "false" keeps the parameter out of the generated XML */
    String INCLUDE_IN_OUTPUT = "include_in_output";
}
