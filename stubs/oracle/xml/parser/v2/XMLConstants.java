// Stand-in for the outside XML parser API over Xerces/JAXP: names of processor attributes.
package oracle.xml.parser.v2;

public interface XMLConstants {
  String FEATURE_SECURE_PROCESSING = javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING;
}
