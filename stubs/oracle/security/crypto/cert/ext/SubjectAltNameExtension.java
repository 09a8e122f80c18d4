/* Stand-in for the maker's crypto toolkit: the subject alternative name extension of a certificate. */
package oracle.security.crypto.cert.ext;

import java.util.Enumeration;
import java.util.Vector;

import oracle.security.crypto.cert.GeneralName;

import org.bouncycastle.asn1.x509.GeneralNames;

public class SubjectAltNameExtension
{
  private final Vector mNames = new Vector();

  public SubjectAltNameExtension(GeneralNames names)
  {
    org.bouncycastle.asn1.x509.GeneralName[] n = names.getNames();
    for (int i = 0; i < n.length; i++)
      mNames.addElement(new GeneralName(n[i]));
  }

  public Enumeration subjectAltName() { return mNames.elements(); }

  public String toString() { return "SubjectAltName " + mNames; }
}
