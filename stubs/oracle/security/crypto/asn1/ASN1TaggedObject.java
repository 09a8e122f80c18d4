/* Stand-in for the maker's crypto toolkit: an ASN.1 value (of an attribute or a constructed value). */
package oracle.security.crypto.asn1;

public interface ASN1TaggedObject
{
}
