package oracle.xdo.template.fo.datatype;

/**
 * Marks an area that wraps other areas (tables, split tables, reusable static content).
 */
public interface WrapperElement
{
}
