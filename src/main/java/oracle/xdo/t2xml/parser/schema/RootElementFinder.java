/*
 * Finds the root candidates of an XML schema: the global elements that no other global element
 * uses inside its content. Every schema access goes through SchemaInstance calls by method name,
 * so the schema classes are never referenced directly. The constructor runs init, which first
 * collects all global element names and then walks each element's complex-type content, removing
 * each name it meets nested inside. getRootNodes then looks up the element objects for the names
 * that remain.
 */
package oracle.xdo.t2xml.parser.schema;

import java.lang.reflect.Array;
import java.util.Vector;

public class RootElementFinder {
  public final static String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/t2xml/parser/schema/RootElementFinder.java,v 1.4 2007/08/08 21:46:04 rroe Exp $";
	
  protected Object mXmlSchema=null;
  /**
   * Starts as all global element names and shrinks as names are found nested; whatever remains
   * after init are the roots.
   */
  protected Vector mElementNames = new Vector();
  /**
   * Name of the global element currently being walked, so that it is not removed on account of
   * itself.
   */
  protected String mCurrentNodeName=null;
  /**
   * Complex types being expanded on the current walk path. A type already listed is not entered
   * again, which keeps recursive types from looping forever.
   */
  private Vector mOpenTypes = new Vector();
  
  public RootElementFinder(Object aXmlSchema) throws Exception {
    this.mXmlSchema = aXmlSchema;
    this.init();
  }

  protected void init() throws Exception {
    String targetNS = SchemaInstance.executeReturnStrMethod(mXmlSchema, 
                                                                    "getSchemaTargetNS", 
                                                                    new Object[]{});
    Object xmlschemanode = SchemaInstance.executeReturnObjMethod(mXmlSchema, 
                                                                         "getSchemaByTargetNS", 
                                                                         new Object[]{targetNS});

    // The element set is read through java.lang.reflect.Array, so any array type works; an empty
    // set yields no roots.
    Object lXSElements = SchemaInstance.executeReturnObjMethod(xmlschemanode,
                                                               "getElementSet",new Object[]{});
    
    Object lNode = null;

    // get list of element names
    for(int i=0; i<Array.getLength(lXSElements); i++) {
      String lNodeName = SchemaInstance.executeReturnStrMethod(Array.get(lXSElements,i),
                                                               "getName", new Object[]{});
      mElementNames.addElement(lNodeName);                   
    }
    
    // now parse the global elements; any element referenced inside another
    // global element is removed from the root candidates
    for(int i=0; i<Array.getLength(lXSElements); i++) {
      // Example: with globals A and B, where A's complex type contains element B, walking A
      // removes B and walking B removes nothing, so only A remains.
      mCurrentNodeName = SchemaInstance.executeReturnStrMethod(Array.get(lXSElements,i),
                                                               "getName", new Object[]{});
      this.parseSchema(Array.get(lXSElements, i));
    }
    
  }

  protected void parseSchema(Object aCaptureNode) throws Exception {
    if(SchemaInstance.isObjectOfType(aCaptureNode, "oracle.xdo.parser.schema.XSDElement")) {
      this.parseSchemaElement(aCaptureNode);
    } else if(SchemaInstance.isObjectOfType(aCaptureNode, "oracle.xdo.parser.schema.XSDGroup")) {
      this.parseGroup(aCaptureNode);
    } else { // skip others
      aCaptureNode.getClass();
    }
  }

  protected void parseSchemaElement(Object aCaptureNode) throws Exception {
    String lName = SchemaInstance.executeReturnStrMethod(aCaptureNode, "getName", new Object[]{});
    // Nested elements with the current global's own name are kept, so an element whose type
    // contains itself can still be a root.
    if(!lName.equals(mCurrentNodeName)&&mElementNames.contains(lName)) {
      mElementNames.removeElement(lName);
    }
    // To check its type
    Object lElemType = SchemaInstance.executeReturnObjMethod(aCaptureNode, "getType", new Object[]{});
    if(SchemaInstance.isObjectOfType(lElemType, "oracle.xdo.parser.schema.XSDComplexType")
       && !mOpenTypes.contains(lElemType)) {
      mOpenTypes.addElement(lElemType);
      // The finally removes the type even if parsing throws. This keeps mOpenTypes limited to the
      // current path, so one type can still be expanded again on a different branch.
      try {
        Object lGroup = SchemaInstance.executeReturnObjMethod(lElemType, "getGroup",new Object[]{});
        this.parseGroup(lGroup);
      } finally {
        mOpenTypes.removeElement(lElemType);
      }
    }
  }
  
  /**
   * Mutually recursive with parseSchema, so nested groups and element content are walked depth
   * first.
   */
  protected void parseGroup(Object aGroup) throws Exception {
    Vector lNodeVector = (Vector)
        SchemaInstance.executeReturnObjMethod(aGroup, "getNodeVector", new Object[]{});
    Object lNode;
    for(int i=0; i<lNodeVector.size(); i++) {
      lNode = lNodeVector.elementAt(i);
      this.parseSchema(lNode);
    }
  }
  
  public Object[] getRootNodes() {
    // The array length is fixed by the number of names left after init.
    Object[] retElemes = new Object[mElementNames.size()];
    try {
      for(int i=0; i<mElementNames.size(); i++) {
        // Each slot first gets a fresh XSDElement made by reflection, which the next loop replaces
        // with the schema's element of that name. If creation fails, the exception is printed and
        // the array is returned with null slots.
        retElemes[i] = Class.forName("oracle.xdo.parser.schema.XSDElement").newInstance();
      }
      String targetNS = SchemaInstance.executeReturnStrMethod(mXmlSchema, "getSchemaTargetNS",
                                                                      new Object[]{});
      Object xmlschemanode = SchemaInstance.executeReturnObjMethod(mXmlSchema, "getSchemaByTargetNS", new Object[]{targetNS});
      for(int i=0; i<mElementNames.size(); i++) {
        // get root element objects
        retElemes[i] = SchemaInstance.executeReturnObjMethod(xmlschemanode,
                                       "getElement",new Object[]{mElementNames.elementAt(i).toString()});
      }
    } catch (InstantiationException e) {
      e.printStackTrace();  
    } catch (IllegalAccessException e) {
      e.printStackTrace();  
    } catch (ClassNotFoundException e) {
        e.printStackTrace(); 
    }  
    
    return retElemes;
  }
  
}
