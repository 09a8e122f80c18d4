/*
 * Stand-in for the maker's chart renderer (gauge): a plain picture, as DVTGraph gives.
 */
package oracle.xdo.template.rtf.img.dvt;

public class DVTGauge
    extends DVTGraph
{
}
