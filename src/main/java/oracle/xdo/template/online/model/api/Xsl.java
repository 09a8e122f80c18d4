/*
 * Names a set of XSL elements, each as a Type carrying its local name and a fixed numeric id. It
 * also registers them in one shared table keyed by that name, so code reading an XSL element can
 * find its Type by local name. The namespace prefix constant sits beside them.
 */
package oracle.xdo.template.online.model.api;

import java.util.Hashtable;

public interface Xsl {

  public static final String NS_PREFIX = "xsl";
  /**
   * Built once when the interface is initialized; a lookup of a name not put in the XslMap
   * constructor returns null.
   */
  public static final XslMap mMap = new XslMap();

  public final class Type {

    static int mIntSeqCount = 101;
    static Hashtable mMap;

    String mType;
    int mIntSeqId;

    /**
     * The id is taken as given, so each constant below fixes its own id explicitly.
     */
    public Type(String typeName, int seqId) {
      mIntSeqId = seqId;
      mType = typeName;
    }

    public int getSeqId() {
      return mIntSeqId;
    }

    public String toString() {
      return mType;
    }

    // 1st xsl eles
    public static final Type STYLESHEET = new Type("stylesheet", 510);
    public static final Type PARAM = new Type("param", 512);
    public static final Type VARIABLE = new Type("variable", 514);
    public static final Type TEMPLATE = new Type("template", 516);
    public static final Type FOR_EACH = new Type("for-each", 518);
    public static final Type FOR_EACH_GROUP = new Type("for-each-group", 520);
    public static final Type VALUE_OF = new Type("value-of", 522);
    //2nd xsl eles
    public static final Type IF = new Type("if", 528);
    public static final Type SORT = new Type("sort", 524);
    public static final Type COPY = new Type("copy", 526);
    public static final Type OUTPUT = new Type("output", 530);

  }

  public class XslMap extends Hashtable {
    /**
     * Keys are the element local names without the prefix; values are the matching Type constants.
     */
    public XslMap() {
      super.put("stylesheet", Type.STYLESHEET);
      super.put("param", Type.PARAM);
      super.put("variable", Type.VARIABLE);
      super.put("template", Type.TEMPLATE);
      super.put("for-each", Type.FOR_EACH);
      super.put("for-each-group", Type.FOR_EACH_GROUP);
      super.put("value-of", Type.VALUE_OF);
      super.put("if", Type.IF);
      super.put("sort", Type.SORT);
      super.put("output", Type.OUTPUT);
    }
  }

}
