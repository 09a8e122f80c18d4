/*
 * Marks a cell's conditional format; it declares no methods, only a version string.
 */
package oracle.xdo.excel.user;

/**
 * 条件付き書式を表す。
 */ 
public interface ConditionalFormat
{
 public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/ConditionalFormat.java,v 1.4 2007/08/08 21:45:57 jdoe Exp $";
}
