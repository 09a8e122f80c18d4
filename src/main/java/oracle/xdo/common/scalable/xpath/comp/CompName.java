/*
 * Qualified name from the parser: a local name with an optional namespace prefix, plus the
 * combined form.
 */
package oracle.xdo.common.scalable.xpath.comp;

public class CompName extends CompObj {
    private String mNamespace;
    private String mName;
    private String mFullName;

    /**
     * A null or empty prefix leaves the namespace null and the full name equal to the name:
     * ("xsl", "value") gives "xsl:value", while ("", "A") gives "A".
     */
    public CompName(String ns, String name) {
        if ((ns == null) || (ns.length() <= 0)) {
            mName = name;
            mFullName = name;
        } else {
            mNamespace = ns;
            mName = name;
            mFullName = ns + ":" + name;
        }
    }

    public String getFullName() {
        return mFullName;
    }

    public String getName() {
        return mName;
    }

    public String getNamespace() {
        return mNamespace;
    }

}
