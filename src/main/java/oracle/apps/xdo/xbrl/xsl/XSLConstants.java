/*
 * Holds the string names used to build XSLT 2.0 stylesheets: the xsl prefix, bare instruction
 * names, attribute names, and prefixed forms made by joining the prefix to a bare name. Classes
 * that implement the interface, such as XSLFunction, can use these names unqualified. Every field
 * except RCS_ID_RECORDED is a compile-time constant and is inlined where it is used, so using the
 * strings alone does not run the recordClassVersion call.
 */
package oracle.apps.xdo.xbrl.xsl;

import oracle.apps.fnd.common.VersionInfo;

public interface XSLConstants {
  /**
   * RCS ID string
   */
  public static final String RCS_ID =
    "$Header$";

  /**
   * RCS ID recorded flag
   */
  public static final boolean RCS_ID_RECORDED = 
    VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.xbrl.xsl");

  /**
   * Bare prefix of the XSLT namespace; XSL_PREFIX_C is the same prefix with its colon, ready to be
   * joined to a local name.
   */
  public static final String XSL_PREFIX = "xsl";
  public static final String XSLT_VERSION = "2.0";
  public static final String XSL_PREFIX_C = "xsl:";
  /**
   * Second prefix pair, following the same pattern as the xsl pair: one value without the colon
   * and one with it.
   */
  public static final String XDOXSLT_PREFIX = "xdoxslt";
  public static final String XDOXSLT_PREFIX_C = "xdoxslt:";
  
  public static final String VARIABLE_CTXREF_NAME = "_XDOCTX";
  

  /**
   * Bare local names of XSLT instructions, with no colon, because XSLFunction.createXSLElement
   * adds XSL_PREFIX_C in front of whatever tag it is given.
   */
  public static final String FOREACH        = "for-each";
  public static final String CALLTEMPLATE   = "call-template";
  public static final String APPLYTEMPLATES = "apply-templates";
  public static final String TEMPLATE       = "template";
  public static final String CHOOSE         = "choose";
  public static final String IF             = "if";
  public static final String ELEMENT        = "element";
  public static final String WHEN           = "when";
  public static final String OTHERWISE      = "otherwise";
  public static final String IMPORT         = "import";
  public static final String VALUEOF        = "value-of";
  public static final String COPYOF         = "copy-of";
  public static final String VARIABLE       = "variable";
  public static final String ATTRIBUTE      = "attribute";
  public static final String ATTRIBUTESET   = "attribute-set";
  public static final String INCLUDE        = "include";
  /**
   * Unlike its neighbours, this value is the attribute name used for namespace declarations, not
   * an XSLT instruction name.
   */
  public static final String NAMESPACE      = "xmlns";
  public static final String PARAM          = "param";
  public static final String WITHPARAM      = "with-param";

  public static final String TEXT           = "text";

  /**
   * Attribute names set on generated elements; XSLFunction uses ATTR_NAME, ATTR_SELECT and
   * ATTR_TEST, passing one of them together with its value to appendElement.
   */
  public static final String ATTR_ID           = "id";
  public static final String ATTR_SELECT       = "select";
  public static final String ATTR_MODE         = "mode";
  public static final String ATTR_TEST         = "test";
  public static final String ATTR_HREF         = "href";
  public static final String ATTR_NAME         = "name";
  public static final String ATTR_VALUE        = "value";
  public static final String ATTR_VERSION      = "version";
  public static final String ATTR_CONTENT_TYPE = "content-type";
  public static final String ATTR_MASK         = "mask";
  public static final String ATTR_ORDER        = "order";
  public static final String ATTR_MATCH        = "match";
  public static final String ATTR_VENDOR_ID    = "vendor-id";
  public static final String ATTR_TEXTNODE     = "_text";
  public static final String ATTR_NAMESPACE    = "namespace";

  /**
   * Fully prefixed instruction names, each made as XSL_PREFIX_C plus a bare name; for example
   * "xsl:" + "for-each" gives "xsl:for-each", and since both parts are constants the result is
   * folded at compile time.
   */
  public static final String XSL_FOREACH        = XSL_PREFIX_C + FOREACH;
  public static final String XSL_CALLTEMPLATE   = XSL_PREFIX_C + CALLTEMPLATE;
  public static final String XSL_APPLYTEMPLATES = XSL_PREFIX_C + APPLYTEMPLATES;
  public static final String XSL_TEMPLATE       = XSL_PREFIX_C + TEMPLATE;
  public static final String XSL_ELEMENT        = XSL_PREFIX_C + ELEMENT;
  public static final String XSL_TEXT           = XSL_PREFIX_C + TEXT;

  public static final String XSL_CHOOSE         = XSL_PREFIX_C + CHOOSE;
  public static final String XSL_IF             = XSL_PREFIX_C + IF;
  public static final String XSL_WHEN           = XSL_PREFIX_C + WHEN;
  public static final String XSL_OTHERWISE      = XSL_PREFIX_C + OTHERWISE;

  public static final String XSL_IMPORT         = XSL_PREFIX_C + IMPORT;
  public static final String XSL_VALUEOF        = XSL_PREFIX_C + VALUEOF;
  public static final String XSL_COPYOF         = XSL_PREFIX_C + COPYOF;
  public static final String XSL_VARIABLE       = XSL_PREFIX_C + VARIABLE;
  public static final String XSL_INCLUDE        = XSL_PREFIX_C + INCLUDE;
  public static final String XSL_ATTRIBUTE      = XSL_PREFIX_C + ATTRIBUTE;

  public static final String XSL_PARAM          = XSL_PREFIX_C + PARAM;
  public static final String XSL_WITHPARAM      = XSL_PREFIX_C + WITHPARAM;

}
