/*
 * Collects the constants shared by the XBRL mapping code: the tag and attribute names read from a
 * mapping file, the numeric token types those tags resolve to through XMLMAPToken.TYPE_MAP, parser
 * mode codes, and the context keys that XBRLMappingParser registers on its XMLDocument through
 * ContextPool. Classes take these names by implementing the interface, as XBRLMappingParser and
 * XMLMAPToken do. The number groups sit in separate ranges (100 to 120, 200 to 203, 1000 to 1014),
 * so no code in one group equals a code in another.
 */
package oracle.apps.xdo.xbrl;

import oracle.apps.fnd.common.VersionInfo;

/**
 * description: This class defines the tokens used in the xbrl mapping file
 */


public interface XMLMappingTokenTypes
{

  String RCS_ID=
    "$Header$";
  /** recorded as part of RCS_ID to prove this file is loaded in the VM and identify version**/
  boolean RCS_ID_RECORDED=
    VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.xbrl");


  /** Mapping file NS prefix */
  String XMLMAP_PREFIX = "";

  String XMLMAP_NAMESPACE_PREFIX = "xmlmap";
  String XMLMAP_NAMESPACE_URL = "http://xmlns.us.oracle.com/xmlmap";

  // Node tag names
  String XMLMAP_MAPPING = "xmlmapping";
  String XMLMAP_NAMESPACES = "namespaces";
  String XMLMAP_NAMESPACE = "namespace";
  String XMLMAP_ROOT_ELEMENT = "rootElement";
  String XMLMAP_ELEMENT = "element";
  String XMLMAP_ELEMENT_NAME = "elementName";
  String XMLMAP_ELEMENT_VALUE = "elementValue";
  String XMLMAP_ATTRIBUTE = "attribute";
  String XMLMAP_ATTRIBUTE_NAME = "attributeName";
  String XMLMAP_ATTRIBUTE_VALUE = "attributeValue";
  String XMLMAP_SOURCE_ELEMENT = "sourceElement";
  String XMLMAP_CONSTANT = "constant";
  String XMLMAP_FUNCTION = "func";
  String XMLMAP_FUNCTION_PARAM = "funcParam";
  String XMLMAP_ENUM = "enum";
  String XMLMAP_ENUM_VALUE = "enumerationValue";
  String XMLMAP_DOCID = "docId";
  String XMLMAP_DOCUMENT = "document";
  String XMLMAP_SOURCE = "source";
  // Special parameter names
  String XMLMAP_FUNCTION_PARAM_DATATYPE = "dataType";
  
  String XMLMAP_BASE_NODE = "baseNode";
  

  // Node attribute names
  String XMLMAP_ATTR_ID = "Id";
  String XMLMAP_ATTR_NAME = "name";
  String XMLMAP_ATTR_SCHEMA = "schema";
  String XMLMAP_ATTR_ROOT = "root";
  /**
   * Same string as the tag name XMLMAP_DOCID, so a TYPE_MAP lookup of this text yields DOCID (115)
   * even though it is listed here as an attribute name.
   */
  String XMLMAP_ATTR_DOCMENTID = "docId";

  String XMLMAP_ATTR_FUNC_NAME = "funcName";
  String XMLMAP_ATTR_FUNC_NAMESPACEID = "funcName";

  String XMLMAP_ATTR_PARAM_NAME = "paramName";
  String XMLMAP_ATTR_PARAM_TYPE = "paramType";
  
  String XMLMAP_ATTR_ENUM_SOURCE  = "sourceValue";
  String XMLMAP_ATTR_ENUM_DEFAULT = "sourceDefaultValue";
  String XMLMAP_ATTR_ENUM_EXCEPTION = "exceptionValue";

  // Special attribute of the ROOT_NODE specifying the NS prefix it maps to
  String XMLMAP_ATTR_NAMESPACEID = "namespaceId";

  // START TOKEN TYPES_________________
  // ______________________________________________________________________
  // Token types 100 -199

  /** Token offset for XBRL mapping parsing */
  int XMLMAP_TYPES = 100;

  /**
   * Each type is XMLMAP_TYPES plus an offset, so changing the base shifts all of them together; a
   * new type should take offset 21, the next unused one, to keep the values in TYPE_MAP distinct.
   */
  int MAPPING = XMLMAP_TYPES +0;
  int NAMESPACES = XMLMAP_TYPES +1;
  int NAMESPACE = XMLMAP_TYPES +2;
  int ROOT_ELEMENT = XMLMAP_TYPES +3;
  int ELEMENT_NAME = XMLMAP_TYPES +4;
  int ELEMENT_VALUE = XMLMAP_TYPES +5;
  int ATTRIBUTE = XMLMAP_TYPES +6;
  int ATTRIBUTE_NAME = XMLMAP_TYPES +7;
  int ATTRIBUTE_VALUE = XMLMAP_TYPES +8;
  int SOURCE_ELEMENT = XMLMAP_TYPES +9;
  int CONSTANT = XMLMAP_TYPES +10;
  int FUNCTION = XMLMAP_TYPES +11;
  int FUNCTION_PARAM = XMLMAP_TYPES +12;
  int ENUM = XMLMAP_TYPES +13;
  int ENUM_VALUE = XMLMAP_TYPES +14;
  int DOCID = XMLMAP_TYPES +15;
  int DOCUMENT = XMLMAP_TYPES +16;
  int SOURCE = XMLMAP_TYPES +17;

  int FUNCTION_PARAM_DATATYPE = XMLMAP_TYPES +18;
  
  /**
   * ELEMENT is 119, not next to ELEMENT_NAME (104), so code must not rely on related tag types
   * being numerically adjacent.
   */
  int ELEMENT = XMLMAP_TYPES +19;
  int BASE_NODE = XMLMAP_TYPES +20;
  
  // Parser status constants
  int MAPPING_MODE_DEFAULT = 1000;
  int MAPPING_MODE_ENUMERATION = 1001;
  int MAPPING_MODE_ATTRIBUTE = 1002;
  int MAPPING_MODE_ATTRIBUTE_NAME = 1003;
  int MAPPING_MODE_ELEMENT_NAME = 1004;
  int MAPPING_MODE_ELEMENT_VALUE = 1005;
  int MAPPING_MODE_FUNCTION = 1006;
  int MAPPING_MODE_FUNCTION_PARAM = 1007;  
  int MAPPING_MODE_ENUMERATION_vALUE = 1008;
  int MAPPING_MODE_DOCUMENT = 1009;
  int MAPPING_MODE_ELEMENT = 1010;  
  int MAPPING_MODE_SOURCE = 1011;
  int MAPPING_MODE_FUNCTION_PARAM_DATATYPE = 1012;
  int MAPPING_MODE_ENUMERATION_VALUE = 1013;
  int MAPPING_MODE_BASE_NODE = 1014;
  
  // Context ids
  int XML_DOCUMENTS = 200;
  /**
   * These ids key the contexts that generateXSL adds before parsing: three Hashtables of initial
   * capacity 10 for documents, XPath contexts and document namespaces, and a Boolean debug flag
   * set to false.
   */
  int XML_XPATH_CONTEXTS = 201;
  int XML_DOCUMENT_NAMESPACES = 202;
  int DEBUG_MODE = 203;

}
