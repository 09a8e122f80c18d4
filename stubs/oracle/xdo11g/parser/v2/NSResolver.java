// Stand-in for the outside XML parser API over Xerces/JAXP: maps namespace prefixes for XPath.
package oracle.xdo11g.parser.v2;

public interface NSResolver {
  String resolveNamespacePrefix(String prefix);
}
