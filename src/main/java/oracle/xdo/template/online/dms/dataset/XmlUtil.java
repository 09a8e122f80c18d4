/*
 * Splits and rebuilds slash-separated element paths: parent and element cut at the last "/",
 * relativePath gives the steps from one path to another, and joinXPath and splitXPath convert
 * between strings and segment arrays.
 */
package oracle.xdo.template.online.dms.dataset;

/**
 * XML Tools, e.g. manipulate single XPath elements
 */
public class XmlUtil {

    // get parent path of a path in XPath notation
    // "/I_GEO/G_COUNTRY/COUNTRY" gets "/I_GEO/G_COUNTRY"
    public static String parent (String xpath) {
        // A path without "/" has the empty string as its parent, so parent("DATA_DS") returns "".
        String parent = "";
        if (xpath.contains("/"))
            parent = xpath.substring(0,xpath.lastIndexOf("/"));
        return parent;
    }

    // get last element name of a path in XPath notation
    public static String element (String xpath) {
        // A path without "/" is returned whole as its own element name.
        String element = xpath;
        if (xpath.contains("/"))
            element = xpath.substring(xpath.lastIndexOf("/")+1);
        return element;
    }

    // relative path from source to destination, e.g. DATA_DS/G_1->DATA_DS/G_1/G2/NAME leads to G2/NAME
    public static String[] relativePath(final String source, final String destination) {
        String[] s = source.split("/");
        String[] d = destination.split("/");

        int slen = s.length;
        int dlen = d.length;

        int minLen = Math.min(slen,dlen);
        int common;
        for (common=0; common<minLen; common++) {
            if (!s[common].equals(d[common])) break;
        }
 
        // One ".." per source segment after the common prefix, then the remaining destination
        // segments: "DATA_DS/G_1/COUNTRY_REGION" to "DATA_DS/G_1/G2/NAME" has common 2, giving
        // {"..", "G2", "NAME"}; equal paths give an empty array.
        int pathLen = (slen-common) + (dlen-common);

        String[] p = new String[pathLen];
        int i=0;
        String up = "..";
        for (i=0; i<slen-common; i++) { 
            p[i] = up;
        }
        for (int j=common; j<dlen; i++, j++) { 
            p[i] = d[j];
        }
        return p;
    }

    public static String joinXPath (final String[] elements) {

        // Every element is followed by "/", so {"..", "G2", "NAME"} becomes "../G2/NAME/" with a
        // trailing slash.
        String s = "";
        for( int i=0; i<elements.length; i++ )
            s = s.concat(elements[i].concat("/"));
        return s;
    }


    public static String[] splitXPath (String xpath) {
        return xpath.split("/");
    }

    /**
     * Prints sample results of parent, element and relativePath joined with joinXPath.
     */
    public static void main(String[] args) {

        String s=null;
        s = parent("DATA_DS");
        System.out.println(s);
        s = parent("DATA_DS/G_1");
        System.out.println(s);
        s = parent("DATA_DS/G_1/COUNTRY_REGION");
        System.out.println(s);
        s = element("DATA_DS/G_1/COUNTRY_REGION");
        System.out.println(s);

        String[] sa = null;
        sa = relativePath("DATA_DS/G_1","DATA_DS/G_1/G2/NAME");
        System.out.println(joinXPath(sa));

        sa = relativePath("DATA_DS/G_1/COUNTRY_REGION","DATA_DS/G_1/G2/NAME");
        System.out.println(joinXPath(sa));
    }
}
