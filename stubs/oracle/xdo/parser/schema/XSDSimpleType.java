/*
 * Stand-in for the maker's XML Schema object model: a simple type, named by its built-in base
 * type's local name (such as "string") (see XSDNode).
 */
package oracle.xdo.parser.schema;

public class XSDSimpleType extends XSDNode
{
}
