/*
 * Builds a sample XML document from an XML schema, reaching every schema object only through
 * reflection by class and method name. A constructor loads the schema with an XSDBuilder into
 * mXmlSchema, then generateInstance picks a root element and walks it down through parseSchema,
 * which dispatches to parseSchemaElement for elements and parseGroup for groups, and the two
 * recurse into each other. The parsing methods create their nodes in mSampleDocument, which
 * generateInstance sets first. fillupData is an empty hook called once for each generated element,
 * after its attributes and children are added.
 */
package oracle.xdo.t2xml.parser.schema;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.t2xml.DocumentHelper;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class used to generate the sample instance from a given schema. The instance gets generated
 * based on the min occours and max occours. The schema is loaded with
 * oracle.xdo.parser.schema.XSDBuilder.
 */
public class SchemaInstance
{

  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/t2xml/parser/schema/SchemaInstance.java,v 1.4 2007/08/08 21:46:04 devuser Exp $";
  
  /**
   * Used as the count when maxOccurs comes back negative, and as the upper cap on any unequal
   * min/max range in getNumOccours.
   */
  public static final int MAX_UNBOUND_OCCURANCE = 99;

  /**
   * The schema returned by the builder's build method; it stays null if that reflective call
   * fails, because failures are printed rather than thrown.
   */
  protected Object mXmlSchema = null;
  protected Object mCaptureLogicNode = null;

  /**
   * Null until generateInstance runs; generateInstance(OutputStream) reuses it as a cache.
   */
  protected XMLDocument mSampleDocument = null;

  /**
   * Null when the schema comes from a stream, and in that case it is passed to build as its second
   * argument.
   */
  protected URL mUrl = null;

  public SchemaInstance(String aURLorFileName) throws Exception
  {
    // build an XSDBuilder object
    Object xsdbuilder =
      Class.forName("oracle.xdo.parser.schema.XSDBuilder").newInstance();
    // Plain file names are turned into file URLs by getURL. The inferring overload of
    // executeReturnObjMethod then looks for build(URL) from the argument's runtime class.
    mUrl = getURL(aURLorFileName);
    mXmlSchema =
      executeReturnObjMethod(xsdbuilder, "build", new Object[]{ mUrl });
  }

  public SchemaInstance(InputStream aSchemaStream) throws Exception
  {
    // build an XSDBuilder object
    Object xsdbuilder =
      Class.forName("oracle.xdo.parser.schema.XSDBuilder").newInstance();
    mUrl = null;
    // Parameter types are given explicitly because mUrl is null here, and the inferring overload
    // calls getClass on every argument.
    mXmlSchema =
      executeReturnObjMethod(xsdbuilder, "build", new Class[]{ Class.forName("java.io.InputStream"), Class.forName("java.net.URL") }, new Object[]{ aSchemaStream, mUrl });
  }

  /**
   * Method is used to generate the XML schema instance
   */
  public XMLDocument generateInstance()
  {
    try
    {
      // Each call starts a fresh document and replaces any earlier one.
      mSampleDocument = new XMLDocument();

      // get the schema node table
      // ignore xmlns namespace
      // get the root element
      // parse the elements in the root node
      Hashtable tempht =
        (Hashtable)executeReturnObjMethod(mXmlSchema, "getXMLSchemaNodeTable",
                                          new Object[]{ });
      // Only the first key that is not one of the four XML Schema namespaces triggers generation,
      // and the key's value is not used. If the table is empty or holds only those namespaces, the
      // method returns null and leaves an empty document in mSampleDocument.
      Enumeration kenum = tempht.keys();
      while (kenum.hasMoreElements())
      {
        String key = (String)kenum.nextElement();
        if (key.equals("http://www.w3.org/2000/10/XMLSchema") ||
            key.equals("http://www.w3.org/2000/10/XMLSchema-instance") ||
            key.equals("http://www.w3.org/2001/XMLSchema") ||
            key.equals("http://www.w3.org/2001/XMLSchema-instance"))
          continue;

        // The root element is parsed with the document itself as the parent, so its generated
        // element becomes the document element.
        mCaptureLogicNode = getRootSchemaElement();
        parseSchema(mCaptureLogicNode, mSampleDocument, null);

        return mSampleDocument;
      }
    }
    catch (Exception exception)
    {
      // Any failure, including a null schema table, is printed and the method returns null.
      exception.printStackTrace();
    }
    return null;
  }

  public void generateInstance(OutputStream aOut)
  {
    try
    {
      // An already generated document is printed as it is and is not regenerated. After a failed
      // generation the field can still hold an empty document.
      if (mSampleDocument == null)
        generateInstance();
      mSampleDocument.setEncoding("UTF-8");
      mSampleDocument.print(aOut);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }


  /**
   * Creates the sample nodes for the given schema node and appends them to the parent node.
   * @param aCaptureNode - the schema node (element, simple type or group).
   * @param aParentNode - the parent node on which the generated nodes will be appended to.
   * @param aFillerObject - object passed on to fillupData.
   */
  public void parseSchema(Object aCaptureNode, Node aParentNode,
                          Object aFillerObject) throws Exception
  {
    // A simple type produces no element; it sets the parent's text to a Java type name from
    // getDataType, e.g. "integer" writes "Integer".
    if (isObjectOfType(aCaptureNode, "oracle.xdo.parser.schema.XSDElement"))
      parseSchemaElement(aCaptureNode, aParentNode, aFillerObject);
    else if (isObjectOfType(aCaptureNode,
                            "oracle.xdo.parser.schema.XSDSimpleType"))
    {
      String lDataType =
        getDataType(executeReturnStrMethod(aCaptureNode, "getName",
                                           new Object[]{ }));
      DocumentHelper.setNodeStringValue(aParentNode, lDataType);
    }
    else if (isObjectOfType(aCaptureNode, "oracle.xdo.parser.schema.XSDGroup"))
      parseGroup(aCaptureNode, aParentNode, aFillerObject);
    else if (aCaptureNode.getClass().equals("oracle.xdo.parser.schema.XSDAll"))
    {
    }
  }

  public void parseSchemaElement(Object aCaptureNode, Node aParentNode,
                                 Object aFillerObject) throws Exception
  {
    // Matched by exact class name, unlike isObjectOfType, so a subclass of XSDElement produces
    // nothing here.
    String tagName = aCaptureNode.getClass().getName();

    if (tagName.equals("oracle.xdo.parser.schema.XSDElement"))
    {
      // Each occurrence builds an independent copy, e.g. minOccurs 0 and maxOccurs 3 give three
      // sibling elements.
      int numOccours = getNumOccours(aCaptureNode, MAX_UNBOUND_OCCURANCE);
      for (int i = 0; i < numOccours; i++)
      {
        Element lContentElem =
          DocumentHelper.createElement(mSampleDocument, "",
                                       executeReturnStrMethod(aCaptureNode,
                                                              "getName",
                                                              new Object[]{
                                                              }));
        String lDefaultVal =
          executeReturnStrMethod(aCaptureNode, "getDefaultVal",
                                 new Object[]{
                                 });
        // The default value becomes the element's text only when the schema declares one.
        if (lDefaultVal != null)
          DocumentHelper.setNodeStringValue(lContentElem, lDefaultVal);

        aParentNode.appendChild(lContentElem);
        // parse the complex type
        Object lElemType =
          executeReturnObjMethod(aCaptureNode, "getType", new Object[]{
                                 });
        // Only complex types get attributes and nested content; any other type leaves the element
        // with just its default text.
        if (isObjectOfType(lElemType,
                           "oracle.xdo.parser.schema.XSDComplexType"))
        {
          Object attributeDeclarations =
            executeReturnObjMethod(lElemType, "getAttributeDeclarations",
                                   new Object[]{
                                   });
          // Every declared attribute is added with its default value, one attribute per
          // declaration.
          if (Array.getLength(attributeDeclarations) > 0)
            for (int j = 0; j < Array.getLength(attributeDeclarations); j++)
            {
              Object lCapAttrib = Array.get(attributeDeclarations, j);
              String attribName =
                executeReturnStrMethod(lCapAttrib, "getName", new Object[]{ });
              String defaultValue =
                executeReturnStrMethod(lCapAttrib, "getDefaultVal",
                                       new Object[]{ });
              Attr lGenAttrib =
                DocumentHelper.createAttribute(mSampleDocument, "", attribName);
              lGenAttrib.setValue(defaultValue);
              lContentElem.setAttributeNode(lGenAttrib);
            }

          // The complex type's group children are generated under the new element, recursing
          // through parseGroup and parseSchema.
          Object lGroup =
            executeReturnObjMethod(lElemType, "getGroup", new Object[]{ });
          if (isObjectOfType(lGroup, "oracle.xdo.parser.schema.XSDGroup"))
            parseGroup(lGroup, lContentElem, aFillerObject);
        }

        // Called once per copy, after attributes and children exist, so an override sees the
        // finished element.
        fillupData(aCaptureNode, lContentElem, aFillerObject);
      }
    }
    
  }


  /**
   * Matches by name against the object's own class, then the interfaces that this class itself
   * declares, then each superclass up the chain. Interfaces declared only on superclasses are not
   * checked, and a null object gives false.
   */
  public static boolean isObjectOfType(Object aObject, String aTypeName)
  {
    if (aObject != null)
    {
      String lClassName = aObject.getClass().getName();
      if (lClassName.equals(aTypeName))
        return true;
      else
      {
        // check for interfaces
        Class[] classes = aObject.getClass().getInterfaces();
        for (int i = 0; i < classes.length; i++)
        {
          lClassName = classes[i].getName();
          if (lClassName.equals(aTypeName))
            return true;
        }
        // check for superclass match
        Class aClass = aObject.getClass().getSuperclass();
        while (aClass != null)
        {
          lClassName = aClass.getName();
          if (lClassName.equals(aTypeName))
            return true;
          else
            aClass = aClass.getSuperclass();
        }
      }
    }
    return false;
  }

  public static String executeReturnStrMethod(Object aObject, String aMethodName,
                                              Object[] args)
  {
    // Returns the result's toString, or null when the method returned null or the reflective call
    // failed.
    Object aObj = executeReturnObjMethod(aObject, aMethodName, args);
    if (aObj != null)
      return aObj.toString();
    else
      return null;
  }

  public static Object executeReturnObjMethod(Object aObject,
                                              String aMethodName,
                                              Object[] args)
  {
    // Parameter types are the exact runtime classes of the arguments, so getMethod finds a method
    // only if its declared types match them exactly. An empty array selects the no-argument
    // method.
    Class[] classArgs = new Class[args.length];
    for (int i = 0; i < args.length; i++)
    {
      classArgs[i] = args[i].getClass();
    }
    return executeReturnObjMethod(aObject, aMethodName, classArgs, args);
  }


  public static Object executeReturnObjMethod(Object aObject,
                                              String aMethodName,
                                              Class[] classArgs,
                                              Object[] args)
  {
    try
    {
      // getMethod finds public methods only, inherited ones included. Any lookup or invocation
      // failure is printed and turned into a null return, so callers see null instead of an
      // exception.
      Method theMethod = aObject.getClass().getMethod(aMethodName, classArgs);
      Object aObj = theMethod.invoke(aObject, args);
      return aObj;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Empty by default; parseSchemaElement calls it for every generated element, with aFillerObject
   * passed through unchanged.
   */
  public void fillupData(Object aCaptureNode, Node lContentElem,
                         Object aFillerObject)
  {
  }

  /**
   * parses the group - Sequence/Choice/All and creates the nodes accordingly.
   */
  public void parseGroup(Object aGroup, Node aParentNode,
                         Object aFillerObject) throws Exception
  {
    // get the vector
    Vector lNodeVector =
      (Vector)executeReturnObjMethod(aGroup, "getNodeVector", new Object[]{ });
    // Entries are generated in vector order, so sibling order in the sample follows the group's
    // node order.
    for (int i = 0; i < lNodeVector.size(); i++)
    {
      Object lNode = lNodeVector.elementAt(i);
      parseSchema(lNode, aParentNode, aFillerObject);
    }
  }

  /**
   * Both values default to 1. If min fails to parse, max also stays 1; if only max fails, min is
   * kept. Equal values return min uncapped, e.g. 150/150 gives 150. A negative max becomes
   * aAllowedMax, so min 2 with max -1 gives 99. Otherwise the larger value is capped at
   * aAllowedMax, e.g. 0/5 gives 5 and 200/-1 gives 99.
   */
  public int getNumOccours(Object aNode, int aAllowedMax)
  {
    int lMinOccours = 1;
    int lMaxOccours = 1;
    try
    {
      Object lMinObject =
        executeReturnObjMethod(aNode, "getMinOccurs", new Object[]{ });
      Object lMaxObject =
        executeReturnObjMethod(aNode, "getMaxOccurs", new Object[]{ });
      lMinOccours = Integer.parseInt(lMinObject.toString());
      lMaxOccours = Integer.parseInt(lMaxObject.toString());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (lMinOccours == lMaxOccours) // both are same irrespective of the values the range is lMinOccours
    return lMinOccours;

    if (lMaxOccours < 0)
      lMaxOccours = aAllowedMax;
    int numOccours = 0;
    if (lMinOccours >= lMaxOccours)
      numOccours = lMinOccours;
    else
      numOccours = lMaxOccours;

    if(numOccours>aAllowedMax)
        numOccours = aAllowedMax;
    return numOccours;

  }

  public Object getRootSchemaElement() throws Exception
  {
    Object lNode = null;
    try
    {
      RootElementFinder lRootFinder = new RootElementFinder(mXmlSchema);
      Object lRootNodes = lRootFinder.getRootNodes();
      // With no root the exception is caught and printed here, so null is returned. With several
      // roots the first array entry is used.
      if (Array.getLength(lRootNodes) == 0)
        throw new Exception("No root node present");
      else if (Array.getLength(lRootNodes) > 1)
      {
        lNode = Array.get(lRootNodes, 0);
      }
      else if (Array.getLength(lRootNodes) == 1)
        lNode = Array.get(lRootNodes, 0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return lNode;
  }

  /**
   * Maps XML Schema built-in type names to Java wrapper class names, with many textual, date and
   * time names mapped to "String". Any unlisted name is returned unchanged, and a null name throws
   * a NullPointerException.
   */
  protected String getDataType(String type)
  {
    if (type.equals("string"))
      return "String";
    else if (type.equals("byte") || type.equals("unsignedByte"))
      return "Byte";
    else if (type.equals("boolean"))
      return "Boolean";
    else if (type.equals("double") || type.equals("decimal"))
      return "Double";
    else if (type.equals("float"))
      return "Float";
    else if (type.equals("int") || type.equals("integer") ||
             type.equals("nonPositiveInteger") ||
             type.equals("positiveInteger") ||
             type.equals("nonNegativeInteger") ||
             type.equals("negativeInteger") || type.equals("unsignedInt"))
      return "Integer";
    else if (type.equals("long") || type.equals("unsignedLong"))
      return "Long";
    else if (type.equals("short") || type.equals("unsignedShort"))
      return "Short";
    else if (type.equals("time") || type.equals("date") ||
             type.equals("QName") || type.equals("normalizedString") || 
             type.equals("token") || type.equals("language") || 
             type.equals("Name") || type.equals("NCName") || 
             type.equals("NMTOKEN") || type.equals("NMTOKENS") || 
             type.equals("ID") || type.equals("IDREF") || 
             type.equals("IDREFS") || type.equals("ENTITY") || 
             type.equals("ENTITIES") || type.equals("duration") || 
             type.equals("anyURI") || type.equals("dateTime") || 
             type.equals("timePeriod") || 
             type.equals("month") || type.equals("year") || 
             type.equals("century") || type.equals("recurringDate") || type.equals("recurringDay") ||
            type.equals("CDATA") || type.equals("NOTATION") ||
            type.equals("timeInstant") || type.equals("timeDuration") ||
            type.equals("recurringDuration") || type.equals("binary") ||
             type.equals("uriReference"))
      return "String";
    else
      return type;
  }

  public static URL getURL(String aURlorFilename)
  {
    URL aUrl = null;
    try
    {
      aUrl = new URL(aURlorFilename);
    }
    catch (MalformedURLException ex)
    {
      final File file = new File(aURlorFilename);
      // A relative name is resolved against the working directory. The separators then become '/',
      // and a leading '/' is added, so "C:\s\a.xsd" becomes "/C:/s/a.xsd".
      String path = file.getAbsolutePath();

      String separator = System.getProperty("file.separator");
      if (separator != null && separator.length() == 1)
        path = path.replace(separator.charAt(0), '/');

      if (path.length() > 0 && path.charAt(0) != '/')
        path = '/' + path;
      try
      {
        aUrl = new URL("file", null, path);
      }
      catch (java.net.MalformedURLException e)
      {
        // A file URL built from a path is not expected to fail, so a failure is raised as an Error
        // instead of returning null.
        throw new Error("unexpected MalformedURLException");
      }
    }
    return aUrl;
  }

  public static void main(String[] args)
  {
    try
    {
      // The first argument is the schema URL or file name, and the sample is written to sample.xml
      // in the working directory. A missing argument throws an exception, which is caught and
      // printed.
      SchemaInstance aNewSchema = new SchemaInstance(args[0]);
      aNewSchema.generateInstance(new FileOutputStream("sample.xml"));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
