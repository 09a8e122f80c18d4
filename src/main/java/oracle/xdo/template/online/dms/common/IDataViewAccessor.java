package oracle.xdo.template.online.dms.common;

/**
 * A root view accessor points to the root node in the logical data tree.
 */
public interface IDataViewAccessor extends IViewAccessor
{
	
}
