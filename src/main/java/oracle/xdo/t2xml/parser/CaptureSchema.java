package oracle.xdo.t2xml.parser;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.StringTokenizer;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.t2xml.DelimitedContainer;
import oracle.xdo.t2xml.DocumentHelper;
import oracle.xdo.t2xml.FileReader;
import oracle.xdo.t2xml.FixedLengthContainer;
import oracle.xdo.t2xml.IContainer;
import oracle.xdo.t2xml.IParseProperties;
import oracle.xdo.t2xml.parser.schema.SchemaInstance;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class parses a flat file based on the structure defined in an XML schema plus a set of properties
 * introduced as annotations on the schema elements, and then generates xml out of the flat file data.
 * Two key terms are used here:
 * 1. Container: A container is a grouping of flat file text that has a meaningful semantics. A container is
 * either a DelimitedContainer or a FixedLengthContainer. Containers can be nested, e.g. a Dept container
 * can span multiple Employee records.
 * 2. Object: Objects are the character sequences that define independent fields within a container.
 *
 * The following annotation variables describe the flat file:
 *
 *1. t2xml:container -- Marks the Element as a container.
 *
 * Possible values are true or false.
 *
 *2. t2xml:container_endtoken -- The token that ends a container record read from the flat file.
 * Tokens prefixed with 'os:' are resolved through mTokenMappings.
 *
 * Possible values are: token string.
 *
 *3. t2xml:escape_char -- The escape character used when reading the container and its objects.
 *
 * Possible values are character.
 *
 *4. t2xml:container_position -- The 1-based position of the keyword that identifies the container
 * within its content.
 *
 * Possible values are positive numeric integers.
 *
 *5. t2xml:container_type -- Signifies the type of the container.
 *
 * Possible values are: fixed, delimited.
 *
 *6. t2xml:container_len -- Signifies the record length of a fixed length container.
 *
 *Possible values are positive integers.
 *
 *7. t2xml:next_container -- The keyword of the next container; a record matching it ends the current container.
 *
 * Possible values are: string token.
 *
 *8. t2xml:object -- Signifies that the Element is an object entity whose value is read from the enclosing container.
 *
 * Possible values are: true, false.
 *
 *9. t2xml:object_len -- Signifies the length of an object in a fixed length container.
 *
 * Possible values are: positive Numeric.
 *
 *10. t2xml:object_position -- Signifies the 1-based start position of an object in a fixed length container.
 *
 * Possible values are: positive Numeric.
 *
 *11. t2xml:rootelem -- Signifies if the annotated element is the root Element of the generated xml.
 *
 * Possible values are: true, false.
 *
 * <br><br>
 * Dependencies: The primary schema file and the flat file to be used
 * must both exist when constructing the instance.
 */

public class CaptureSchema extends SchemaInstance implements IParseProperties
{
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/t2xml/parser/CaptureSchema.java,v 1.5 2007/12/21 19:46:08 asmith Exp $";
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.t2xml.parser");

  // Maps 'os:' prefixed tokens used as container end tokens or object separators
  // to their literal strings.
  public static Hashtable mTokenMappings = new Hashtable();
  static
  {
    mTokenMappings.put("os:linesep", new String(new byte [] {'\n'}));
    mTokenMappings.put("os:newline", new String(new char[] {'\n'}));
    mTokenMappings.put("os:spacechar", new String(new char[] {' '}));
  }

  //////////////////////////////////////////////////////////

  /**
   * The generation property that defines the previous record seperator.
   */
  protected String mRecordSeperator = null;

  /**
   * The FileReader instance used to support the generation of the entire document.
   */
  protected FileReader mFlatFileReader = null;
  /**
   * The URL that points to the input flat file.
   */
  protected String mFlatFileURL = null;

  boolean inRepeatScope = false;

  /**
  * The default constructor.
  * @param aSchemaURLorFileName The schema file used to define the XML document generation.
  * This is the URI of the first level root file that can be a catalogue.
  * @param aInputFlatFileURLorFileName The flat file stream where the data is coming from
  * @exception Exception Can be thrown for schema model retrival error or file not existing
  * for the input flat file.
  */
  public CaptureSchema(String aSchemaURLorFileName, String aInputFlatFileURLorFileName)
    throws Exception
  {
    super(aSchemaURLorFileName);

    mFlatFileURL = aInputFlatFileURLorFileName;
    mFlatFileReader = new FileReader(mFlatFileURL);
  }

  public CaptureSchema(InputStream aSchema, InputStream aInputFlatFile) throws Exception
  {
    super(aSchema);
    mFlatFileReader = new FileReader(aInputFlatFile);
  }

  /**
   * Lookup tokens that have names prefixed with 'os:' into their string literals used to identify
   * container records in java.
   */
  protected String resolveToken(String aToken)
  {
    if (mTokenMappings.get(aToken) != null)
    {
      return mTokenMappings.get(aToken).toString();
    }

    return aToken;
  }


  /**
   * Parses a element node according to the flat file model to figure out various aspects
   * of a generation process.
   * @param aElement RDS element.
   */
  public void parseSchemaElement(Object aElement,
                                 Node aParentNode,
                                 Object aFillerObject) throws Exception
  {
    int numOccours = this.getNumOccours(aElement, 99);

    for (int i = 0; i < numOccours; i++)
    {
      String lEscapeChar = getVariableValue(aElement, "t2xml:escape_char");
      if (isVariableOfValue(aElement, "t2xml:container", "true"))
      {
        //A container either reads its content from the flat file (end token or record length given)
        //or takes it from the next field of the enclosing filler object.

        String aConEndTok = getVariableValue(aElement, "t2xml:container_endtoken");
        String aConLength = getVariableValue(aElement, "t2xml:container_len");

        boolean lbContinue = false;
        if (aConEndTok != null || aConLength != null)
        {
          String lContainerContent = null;
          if (aConEndTok != null)
          {
            aConEndTok = resolveToken(aConEndTok);
          }

          int lRecLength = -1;
          if (aConLength != null)
          {
            lRecLength = Integer.parseInt(aConLength);
          }

          //read records until one matches this container's definition
          while (!lbContinue && (mFlatFileReader == null || !mFlatFileReader.isReadCompleted()))
          {
            if (lEscapeChar != null) //okay, we need escape support
            {
              if (aConEndTok != null)
              {
                lContainerContent = mFlatFileReader.nextRecord(aConEndTok, lEscapeChar);
              }
              else //start a length centric container reading
              {
                lContainerContent = mFlatFileReader.nextRecord(lRecLength, lEscapeChar);
              }
            }
            else
            { //do normal reading
              if (aConEndTok != null)
              {
                lContainerContent = mFlatFileReader.nextRecord(aConEndTok);
              }
              else
              {
                lContainerContent = mFlatFileReader.nextRecord(lRecLength);
              }
            }

            lbContinue = matchDataWithSchemaRepresetation(aElement, lContainerContent, false);

            String lNextRecDef = getVariableValue(aElement, "t2xml:next_container");

            if (lNextRecDef != null && !lbContinue)
            {//compare content data with next container representation
              //if it matches, terminate this container and push the record back.
              if (matchDataWithSchemaRepresetation(aElement, lContainerContent, true))
              {
                mFlatFileReader.rollBackOneRecord();
                return;
              }
            }
          }

          if (!lbContinue)
          {
            //terminate the container and push back the record read here, if any
            if (lContainerContent != null)
            {
              mFlatFileReader.rollBackOneRecord();
            }
            return;
          }

          aFillerObject = setupFillerObject(aElement, lContainerContent, lEscapeChar);
        }
        else
        {
          //the container content is the next field of the enclosing filler object
          String lContainerContent = null;

          if (aFillerObject instanceof DelimitedContainer)
          {
            DelimitedContainer lDelCon = (DelimitedContainer)aFillerObject;
            lContainerContent = lDelCon.nextField();
          }
          else if (aFillerObject instanceof FixedLengthContainer)
          {
            FixedLengthContainer lFixCon = (FixedLengthContainer)aFillerObject;

            String lFldLen = getVariableValue(aElement, "t2xml:object_len");
            String lFldPos = getVariableValue(aElement, "t2xml:object_position");

            if (DocumentHelper.isEmpty(lFldPos))
            {
              lContainerContent = lFixCon.nextField(Integer.parseInt(lFldLen));
            }
            else
            {
              lContainerContent = lFixCon.nextField(Integer.parseInt(lFldLen), Integer.parseInt(lFldPos) - 1);
            }
          }

          aFillerObject = setupFillerObject(aElement, lContainerContent, lEscapeChar);
        }

      }

      ///////////////// Fill Up Data...../////////////////////////////////////////

      if (isObjectOfType(aElement, "oracle.xdo.parser.schema.XSDElement"))
      {
        Element lContentElem =
          DocumentHelper.createElement(mSampleDocument, "", executeReturnStrMethod(aElement,
                                                                                   "getName",
                                                                                   new Object[0]));
        //check if default value is defined.
        String lDefaultVal = executeReturnStrMethod(aElement,
                                                    "getDefaultVal",
                                                    new Object[0]);

        if (lDefaultVal != null)
        {
          DocumentHelper.setNodeStringValue(lContentElem, lDefaultVal);
        }

        Object lElemType = executeReturnObjMethod(aElement, "getType", new Object[0]);

        if (isObjectOfType(lElemType, "oracle.xdo.parser.schema.XSDComplexType"))
        {
          //get the attributes and then attach them to the element
          Object attributes = executeReturnObjMethod(lElemType,
                                                     "getAttributeDeclarations",
                                                     new Object[0]);

          if (Array.getLength(attributes) >= 0)
          {
            for (int j = 0; j < Array.getLength(attributes); j++)
            {
              Object lCapAttrib = Array.get(attributes, j);
              String attribname = executeReturnStrMethod(lCapAttrib, "getName", new Object[0]);
              String defaultval = executeReturnStrMethod(lCapAttrib,
                                                         "getDefaultVal",
                                                         new Object[0]);

              Attr lGenAttrib = DocumentHelper.createAttribute(mSampleDocument, "", attribname);
              lGenAttrib.setValue(defaultval);
              lContentElem.setAttributeNode(lGenAttrib);
            }
          }

          Object lGroup = executeReturnObjMethod(lElemType, "getGroup", new Object[0]);
          if (isObjectOfType(lGroup, "oracle.xdo.parser.schema.XSDGroup"))
          {
            parseGroup(lGroup, lContentElem, aFillerObject);
          }
        }

        //go fillup data
        fillupData(aElement, lContentElem, aFillerObject);

        if (!isVariableOfValue(aElement, "t2xml:ignore", "true"))
        {
          //if we are in the scenario of repeating the record, then we need to
          //determine if the containing recordset is populated, if yes,
          //we attach this recordset to the parent. otherwise, we ignore it all
          //together.
          if (isVariableOfValue(aElement, "t2xml:repeating_recset", "true"))
          {
            if (!isRecordSetAllPopulated(aElement, lContentElem))
            {
              return;
            }
          }

          aParentNode.appendChild(lContentElem);
        }
      }
    }
  }

  protected boolean isRecordSetAllPopulated(Object aElement, Element lContentElem)
  {
    String lContainingRecs = getVariableValue(aElement, "t2xml:containing_records");

    if (lContainingRecs != null)
    {
      StringTokenizer lRecs = new StringTokenizer(lContainingRecs, ",");

      while (lRecs.hasMoreTokens())
      {
        String lRec = lRecs.nextToken();

        //if we find one of the containing records in the recordset, then as long as
        //any of them exists, we get the true. otherwise we get false;

        if (DocumentHelper.findDescendentNode(lContentElem, lRec) != null)
        {
          return true;
        }
      }
    }

    return false;
  }

  /**
    * Checks whether the container content carries the keyword defined for the element,
    * or for the next container when isNext is set.
    */
  protected boolean matchDataWithSchemaRepresetation(Object aElement, String aContent,
                                                   boolean isNext)
  {
    boolean lbRes = false;
    String lKeyword = null;

    if (!isVariableOfValue(aElement, IParseProperties.CONTAINER_DEF_ID, "generic") &&
        getVariableValue(aElement, IParseProperties.CONTAINER_DEF_ID) != null)
    {
      String lVarVal = getVariableValue(aElement, IParseProperties.CONTAINER_DEF_ID);

      if (isNext)
      {
        lVarVal = getVariableValue(aElement, "t2xml:next_container");
      }

      String lPosStr = getVariableValue(aElement, "t2xml:container_position");
      String lEscapeChar = getVariableValue(aElement, "t2xml:escape_char");

      try
      {
        int lPos = Integer.parseInt(lPosStr);
        if (isVariableOfValue(aElement,
                              "t2xml:container_type", "delimited"))
        {
          String lObjeSep = getVariableValue(aElement, IParseProperties.CONTAINER_OBJECT_SEP);

          if (lObjeSep != null)
          {
            lObjeSep = resolveToken(lObjeSep);
            DelimitedContainer lObject = new DelimitedContainer(aContent, lObjeSep, lEscapeChar);

            for (int index = 0; index < lPos; index++)
            {
              lKeyword = lObject.nextField();
            }
          }
        }
        else if (isVariableOfValue(aElement, "t2xml:container_type", "fixed"))
        {
          int length = lVarVal.length();
          if (lVarVal.indexOf(",") != -1)
          {
              StringTokenizer ltokens = new StringTokenizer(lVarVal, ",");

              if (ltokens.hasMoreTokens())
              {
                  length = ltokens.nextToken().length();
              }
          }

          lKeyword = aContent.substring(lPos - 1, lPos - 1 + length);
        }

        if (lVarVal.indexOf(",") != -1)
        {
          StringTokenizer ltokens = new StringTokenizer(lVarVal, ",");

          while (ltokens.hasMoreTokens())
          {
            if (ltokens.nextToken().equals(lKeyword))
            {
              lbRes = true;
              break;
            }
          }
        }
        else if (lVarVal.equals(lKeyword))
        {
          lbRes = true;
        }
      }
      catch (NumberFormatException | StringIndexOutOfBoundsException e)
      { //if the position is not an integer string, or the record is too short to hold the keyword, then we just return false;
        lbRes = false;
      }
    }
    else
    {
      lbRes = true;
    }

    return lbRes;
  }

  /**
    * Reads the object value of the element from the filler container and sets it on the node.
    */
  public void fillupData(Object aElement, Node lContentElem, Object aFillerObject)
  {
    if (isVariableOfValue(aElement, "t2xml:object", "true"))
    {
      String lContent = null;

      if (getVariableValue(aElement, "t2xml:object_len") != null)
      {
        //then fill up field using the fixed length way
        //like fnd header and trailers.
        if (aFillerObject instanceof FixedLengthContainer)
        {
          FixedLengthContainer lFixCon = (FixedLengthContainer)aFillerObject;

          String lFldLen = getVariableValue(aElement, "t2xml:object_len");
          String lFldPos = getVariableValue(aElement, "t2xml:object_position");

          if ( DocumentHelper.isEmpty(lFldPos) )
          {
            lContent = lFixCon.nextField(Integer.parseInt(lFldLen));
          }
          else
          {
            lContent = lFixCon.nextField(Integer.parseInt(lFldLen), Integer.parseInt(lFldPos) -1);
          }
        }
      }
      else if (aFillerObject instanceof DelimitedContainer)
      {
        DelimitedContainer lDelCon = (DelimitedContainer)aFillerObject;
        //the object is the next field of the delimited container
        lContent = lDelCon.nextField();
      }
        if (isVariableOfValue(aElement, "t2xml:keep-current", "true"))
        {
          ( (IContainer)aFillerObject ).rollbackObject();
        }


        DocumentHelper.setNodeStringValue(lContentElem, lContent);
    }
  }

  private Object setupFillerObject(Object aElement, String aContainerContent, String aEscapeChar)
  {
    Object lFillerObject = null;

    if (isVariableOfValue(aElement, "t2xml:container_type", "delimited"))
    {
      String lObjeSep = getVariableValue(aElement, IParseProperties.CONTAINER_OBJECT_SEP);

      if (lObjeSep != null)
      {
        lObjeSep = resolveToken(lObjeSep);
        lFillerObject = new DelimitedContainer(aContainerContent, lObjeSep, aEscapeChar);
      }
    }
    else if (isVariableOfValue(aElement, "t2xml:container_type", "fixed"))
    {
      lFillerObject = new FixedLengthContainer(aContainerContent);
    }

    if (aContainerContent != null)
    {
        this.inRepeatScope = true;
    }

    return lFillerObject;
  }

  /**
   * Retrieves the root node of the schema that will be used to represent
   * the entrance to the whole model recursion.
   */
  public Object getRootSchemaElement()
  {
    Object xmlschemanode = executeReturnObjMethod(mXmlSchema ,
                                                  "getSchemaByTargetNS",
                                                  new Object[] {""});

    Object lXSElements = executeReturnObjMethod(xmlschemanode,
                                                 "getElementSet",
                                                  new Object[0]);

    if (Array.getLength(lXSElements) == 1)
    {
      return Array.get(lXSElements, 0);
    }

    //if we have rootelem="true" on one of the Element, then we return that Element;
    //otherwise, we just return null.
    Object lNode = null;

    for (int i = 0; i < Array.getLength(lXSElements); i++)
    {
      executeReturnStrMethod(Array.get(lXSElements, i), "getName", new Object[0]);
      Object lNative = executeReturnObjMethod(Array.get(lXSElements , i),
                                               "getAnnotation",
                                                new Object[0]);

      if (lNative != null)
      {
        if (isVariableOfValue(Array.get(lXSElements , i), "t2xml:rootelem", "true"))
        {
          lNode = Array.get(lXSElements, i);

          break;
        }
      }
    }

    return lNode;
  }

  //Variable arrays can not be retrieved in general, so we call the annotation attrib criteria directly.
  private String getVariableValue(Object aNode, String aName)
  {
    Object lAnnot = null;

    if (isObjectOfType(aNode, "oracle.xdo.parser.schema.XSDNode"))
    {
      lAnnot = executeReturnObjMethod(aNode, "getAnnotation", new Object[0]);

      if (isObjectOfType(lAnnot, "oracle.xdo.parser.schema.XSDAnnotation"))
      {
        AppSpecificVariables lvars = new AppSpecificVariables(lAnnot);

        if (lvars.getVariable(aName) != null)
        {
          return lvars.getVariable(aName);
        }
        else
        {
          return null;
        }
      }
    }

    return null;
  }

  private boolean isVariableOfValue(Object aNode, String aVarName, String aVarValue)
  {
    Object lAnnot = null;

    if (isObjectOfType(aNode, "oracle.xdo.parser.schema.XSDNode"))
    {
      lAnnot = executeReturnObjMethod(aNode, "getAnnotation", new Object[0]);

      if ( (lAnnot != null) &&
          (isObjectOfType(lAnnot, "oracle.xdo.parser.schema.XSDAnnotation")))
      {
        AppSpecificVariables lvars = new AppSpecificVariables(lAnnot);
        if (lvars.getVariable(aVarName) != null &&
            (lvars.getVariable(aVarName).equalsIgnoreCase(aVarValue)))
        {
          return true;
        }
      }
    }

    return false;
  }

  public static void main(String [] argc){

    try
    {
      CaptureSchema aNewSchema = new CaptureSchema(argc[0], argc[1]);
      aNewSchema.generateInstance(new FileOutputStream(argc[2]));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
