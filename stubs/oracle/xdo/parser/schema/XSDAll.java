/*
 * Stand-in for the maker's XML Schema object model: an "all" group (see XSDNode).
 */
package oracle.xdo.parser.schema;

public class XSDAll extends XSDGroup
{
}
