/*
 * Builds one shared lookup table, filled once when the class is initialized, that turns a
 * mapping-file tag name into its numeric token type from XMLMappingTokenTypes. Keys are the
 * case-sensitive tag strings and values are Integer objects, so a caller unwraps a hit with
 * intValue, and a tag not in the table comes back as null.
 */
package oracle.apps.xdo.xbrl;

import java.util.Hashtable;

import oracle.apps.fnd.common.VersionInfo;

public class XMLMAPToken
  implements XMLMappingTokenTypes
{
  public static final String RCS_ID =
    "$Header$";
  /** recorded as part of RCS_ID to prove this file is loaded in the VM and identify version**/
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.xbrl");


  // Token types 100 - 199

  /** Mapping of the actual token text to the token TYPE */
  public static final Hashtable TYPE_MAP = new Hashtable( 50 );

  static 
  {
    // For example the tag "rootElement" maps to Integer 103, which is XMLMAP_TYPES (100) plus 3.
    TYPE_MAP.put(XMLMAP_MAPPING, new Integer(MAPPING));
    TYPE_MAP.put(XMLMAP_NAMESPACES,new Integer(NAMESPACES));
    TYPE_MAP.put(XMLMAP_NAMESPACE,new Integer(NAMESPACE));
    TYPE_MAP.put(XMLMAP_ROOT_ELEMENT,new Integer(ROOT_ELEMENT));
    TYPE_MAP.put(XMLMAP_ELEMENT,new Integer(ELEMENT));    
    TYPE_MAP.put(XMLMAP_ELEMENT_NAME,new Integer(ELEMENT_NAME));
    TYPE_MAP.put(XMLMAP_ELEMENT_VALUE,new Integer(ELEMENT_VALUE));    
    TYPE_MAP.put(XMLMAP_ATTRIBUTE,new Integer(ATTRIBUTE));
    TYPE_MAP.put(XMLMAP_ATTRIBUTE_NAME,new Integer(ATTRIBUTE_NAME));
    TYPE_MAP.put(XMLMAP_ATTRIBUTE_VALUE,new Integer(ATTRIBUTE_VALUE));
    TYPE_MAP.put(XMLMAP_SOURCE_ELEMENT,new Integer(SOURCE_ELEMENT));
    TYPE_MAP.put(XMLMAP_CONSTANT,new Integer(CONSTANT));
    TYPE_MAP.put(XMLMAP_FUNCTION,new Integer(FUNCTION));
    TYPE_MAP.put(XMLMAP_FUNCTION_PARAM,new Integer(FUNCTION_PARAM));    
    TYPE_MAP.put(XMLMAP_FUNCTION_PARAM_DATATYPE,new Integer(FUNCTION_PARAM_DATATYPE));
    TYPE_MAP.put(XMLMAP_ENUM,new Integer(ENUM));
    TYPE_MAP.put(XMLMAP_ENUM_VALUE,new Integer(ENUM_VALUE));
    TYPE_MAP.put(XMLMAP_DOCID,new Integer(DOCID));
    TYPE_MAP.put(XMLMAP_DOCUMENT,new Integer(DOCUMENT));
    TYPE_MAP.put(XMLMAP_SOURCE,new Integer(SOURCE));
    // These three keys were already put above with the same values, so these puts replace each
    // entry with an equal one and the table still holds 21 keys.
    TYPE_MAP.put(XMLMAP_ROOT_ELEMENT,new Integer(ROOT_ELEMENT));
    TYPE_MAP.put(XMLMAP_ENUM,new Integer(ENUM));
    TYPE_MAP.put(XMLMAP_ENUM_VALUE,new Integer(ENUM_VALUE));
    TYPE_MAP.put(XMLMAP_BASE_NODE,new Integer(BASE_NODE));
  }


  public XMLMAPToken()
  {
  }


}
