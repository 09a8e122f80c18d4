package oracle.xdo.template.pdf.xml;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.exception.FatalException;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.XDOTable;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * FPXMLParser parses an XML or XFDF document. It can be given the names of
 * repeatable fields in the form, a table of field name aliases, which will be
 * a filter of the field names, and a table of moveable field information.
 * While parsing user's XML, FPXMLParser classifies the data into repeatable,
 * moveable, non-repeatable and simple merging data.
 */
public class FPXMLParser
  extends HandlerBase
{
  public static final String RCS_ID =
      "$Header: /vob/tmp/xdo/src/oracle/xdo/template/pdf/xml/FPXMLParser.java,v 1.4 2007/08/08 21:46:01 devuser Exp $";
  private SAXParser parser = null;
  private String xmlKind = null;
  private String fieldName = null;
  private String mDebugTimestamp = null;

  private XDOTable mXMLDataTable = null; //fieldName/Value pair (XML data)

  private XDOTable nonRepeatTable = null;

  private XDOTable aliasTable = null;
  private XDOTable moveableFieldTable = null;
  private XDOTable moveableInfo = null;
  private Vector aliasNames = null;
  private Vector repeatableFieldNames = null; //fieldName names (template data)
  private Vector mTempFieldNames = null;

  private Hashtable allFieldInfo = null; //field name, field information
  private Hashtable allFieldData = null; //fieldName, table holding the FieldValue

  private StringBuffer mValueBuffer = null;

  //for multi-select box
  private Vector mValueList = null;

  public FPXMLParser()
  {
    mXMLDataTable = new XDOTable();
    // A load factor of 1.0 lets the table fill to its capacity before rehashing.
    allFieldData = new Hashtable(100, (float) 1.0);
    parser = new SAXParser();
    parser.setDocumentHandler(this);
    parser.setEntityResolver(new EntityResolver()
    {
      public InputSource resolveEntity(String publicId, String systemId)
      {
        // Every external entity resolves to empty input, so DOCTYPE references are never fetched.
        return new InputSource(new StringReader(""));
      }
    });
    Logger.log("Oracle XML Parser version ::: " + SAXParser.getReleaseVersion(),
               1);
    // Failure to install the DTD is ignored, and the parser then runs without it.
    setDoctype();
    parser.setValidationMode(false);
    parser.setSchemaValidationMode(false);
  }

  public FPXMLParser(Hashtable allFieldInfo,
                     Vector repeatableFieldNames,
                     XDOTable aliasTable)
  {
    this(allFieldInfo, repeatableFieldNames, aliasTable, null);
  }

  public FPXMLParser(Hashtable allFieldInfo,
                     Vector repeatableFieldNames,
                     XDOTable aliasTable, XDOTable moveableInfo)
  {
    // The no-argument constructor creates the SAX parser and result table first; these fields are
    // set on top of it.
    this();
    this.repeatableFieldNames = repeatableFieldNames;
    this.allFieldInfo = allFieldInfo;
    this.aliasTable = aliasTable;
    if (aliasTable != null)
    {
      // Alias values are cached so lookups by index line up with aliasTable.getKey.
      aliasNames = aliasTable.getValues();
    }
    this.moveableInfo = moveableInfo;
    nonRepeatTable = new XDOTable();
    moveableFieldTable = new XDOTable();
  }

  private void setDoctype()
  {
    try
    {
      parser.setDoctype(FPUtil.getDummyDTD());
    }
    catch (Exception exc)
    {
      //simply ignore if the DTD cannot be set
    }
  }

  public void parseXML(String xmlPath) throws FatalException, Exception
  {
    FileInputStream xmlInputStream = null;
    try
    {
      xmlInputStream = new FileInputStream(xmlPath);
      parseXML(xmlInputStream);
    }
    catch (IOException ioe)
    {
      throw ioe;
    }
    catch (Exception exc)
    {
      throw exc;
    }
    finally
    {
      if (xmlInputStream != null)
      {
        try
        {
          xmlInputStream.close();
        }
        catch (Exception ioe)
        {}
      }
    }
  }

  public void parseXML(InputStream xmlStream) throws Exception
  {
    try
    {
      // With a debug prefix set, the input is also copied to a log file, and the stream is closed
      // here after parsing.
      if (mDebugTimestamp != null)
      {
        xmlStream =
            Logger.logFile(xmlStream, mDebugTimestamp + "_pdfform.data.xml");
        parser.parse(xmlStream);
        xmlStream.close();
      }
      else parser.parse(xmlStream);
    }
    catch (Exception exc)
    {
      throw exc;
    }
  }

  public void parseXML(Reader xmlReader) throws Exception
  {
    try
    {
      if (mDebugTimestamp != null)
      {
        xmlReader =
            Logger.logFile(xmlReader, mDebugTimestamp + "_pdfform.data.xml");
        parser.parse(xmlReader);
        xmlReader.close();
      }
      else parser.parse(xmlReader);
    }
    catch (Exception exc)
    {
      throw exc;
    }
  }

  public void parseXMLContents(byte[] contents) throws FatalException, Exception
  {
    ByteArrayInputStream bis = null;
    try
    {
      // Leading bytes before the first "<?" are skipped; input with no "<?" at all is reported as
      // a FatalException.
      int xmlStIdx = FPUtil.indexOf("<?", contents, 0);
      if (xmlStIdx == -1)
      {
        throw new IOException();
      }
      if (xmlStIdx != 0)
      {
        bis = new ByteArrayInputStream(contents, xmlStIdx,
                                       contents.length - xmlStIdx);
      }
      else
      {
        bis = new ByteArrayInputStream(contents);
      }
      parseXML(bis);
    }
    catch (IOException ioe)
    {
      throw new
          FatalException("Either XML path is incorrect or the XML is invalid. Please correct the problem and try again.");
    }
    catch (Exception exc)
    {
      throw exc;
    }
    finally
    {
      if (bis != null)
      {
        try
        {
          bis.close();
        }
        catch (IOException ioe)
        {}
      }
    }
  }

  public void parseXMLContents(String xmlContents) throws FatalException,
      Exception
  {
    StringReader sReader = null;
    try
    {
      // Unlike the byte version, this one requires an explicit "<?xml" declaration and drops
      // everything before it.
      int xmlStIdx = xmlContents.indexOf("<?xml");
      if (xmlStIdx == -1)
      {
        throw new
            FatalException("The XML is invalid. Please correct the XML and try again.");
      }
      sReader = new StringReader(xmlContents.substring(xmlStIdx,
          xmlContents.length()));
      parseXML(sReader);
    }
    catch (FatalException fe)
    {
      throw fe;
    }
    catch (Exception exc)
    {
      throw exc;
    }
    finally
    {
      if (sReader != null)
      {
        try
        {
          sReader.close();
        }
        catch (Exception ioe)
        {}
      }
    }
  }

  /**
   * use to set a DEBUG prefix properly
   * @param timestamp  String
   */
  public void setDebugTimestamp(String timestamp)
  {
    mDebugTimestamp = timestamp;
  }

  /**
   * This method are a part of SAX Parser.
   */
  public void startDocument()
  {
    ;
  }

  /**
   * This method are a part of SAX Parser. It does nothing.
   */
  public void endDocument() throws SAXException
  {
  }

  /**
   * This method are a part of SAX Parser. On the first element it records
   * whether the document is XFDF or XML, then it sets the current field name.
   */
  public void startElement(String name, AttributeList attributes) throws
      SAXException
  {
    // Text collected before a child element starts is discarded; only text after the last start
    // tag reaches the value.
    mValueBuffer = null;
    if (xmlKind == null)
    { //first start element
      xmlKind = name;
      if ("xfdf".equals(xmlKind))
      {
        // The dotted-name stack is kept only when no repeatable list was given, matching the
        // keying used in endElement.
        if (repeatableFieldNames == null)
        {
          mTempFieldNames = new Vector(5);
        }
      }
    }
    if (xmlKind.equals("xfdf"))
    { //XFDF format;
      if ("field".equalsIgnoreCase(name))
      {
        for (int i = 0; i < attributes.getLength(); i++)
        {
          if ("name".equals(attributes.getName(i)))
          {
            // Only the first "name" attribute is used; a field without one leaves the previous
            // field name in place.
            fieldName = attributes.getValue(i);
            if (repeatableFieldNames == null)
            {
              mTempFieldNames.addElement(fieldName);
            }
            return;
          }
        }
        return;
      }
    }
    else
    { // XML format;
      fieldName = name;
    }
  }

  /**
   * This method are a part of SAX Parser. This method takes the current
   * field name and collected value and stores them in the matching table.
   */
  public void endElement(String name) throws SAXException
  {
    // The root element name decides the format for the whole parse; endElement assumes
    // startElement has already run, so xmlKind is never null here.
    boolean isXFDF = xmlKind.equals("xfdf");
    // XFDF stores a value only when a field element closes, since its value arrives in nested
    // value elements; plain XML stores one on every close while a field name is pending.
    if (isXFDF && fieldName != null && name.equals("field") ||
        !isXFDF && fieldName != null)
    {
      if (aliasNames != null)
      {
        int sameNameIdx = aliasNames.indexOf(fieldName);
        if (sameNameIdx != -1)
        {
          // A data name found among the alias values is renamed to the template field it maps to,
          // so the stored entry uses the template name.
          fieldName = aliasTable.getKey(sameNameIdx);
        }
        else
        {
          // A name that is itself a template-side alias key is dropped, but the XFDF name stack
          // must still be popped to stay balanced with startElement.
          if (aliasTable.containsKey(fieldName))
          {
            //If this is an alias, don't touch it
            mValueList = null;
            removeLastChildFieldName(name);
            return;
          }
        }
      }

      Object fieldValue = null;
      if (mValueList == null || mValueList.size() == 0)
      {
        if (mValueBuffer == null)
        {
          fieldValue = "";
        }
        else
        {
          fieldValue = FormUtil.adjustCR(mValueBuffer.toString());
        }
      }
      else
      {
        // A single value element yields a String; two or more yield the Vector itself, so
        // consumers must handle both types.
        if (mValueList.size() == 1)
        {
          fieldValue = mValueList.firstElement();
          fieldValue = FormUtil.adjustCR(fieldValue.toString());
        }
        else
        {
          //several values: keep the whole list
          for (int i = 0; i < mValueList.size(); i++)
          {
            Object value = mValueList.elementAt(i);
            value = FormUtil.adjustCR(value.toString());
            mValueList.setElementAt(value, i);
            fieldValue = mValueList;
          }
        }
      }
      // Both buffers are reset so the next field does not inherit this field's text or values.
      mValueList = null;
      mValueBuffer = null;

      // The namespace prefix is stripped only after alias lookup, so aliases must match the name
      // as it appears in the data, prefix included.
      fieldName = FPUtil.removeNamespacePrefix(fieldName);

      // Classification order matters: repeatable wins over moveable, which wins over known fields,
      // and everything else falls through to simple merging data.
      if (repeatableFieldNames != null && repeatableFieldNames.indexOf(fieldName) != -1)
      {
        mXMLDataTable.addFieldInfo(fieldName, fieldValue); //as a repeatable field name/value pair
      }
      else if (moveableInfo != null && moveableInfo.getKeys().indexOf(fieldName) != -1)
      {
        moveableFieldTable.addFieldInfo(fieldName, fieldValue); //as a moveable field name/value pair
      }
      else if (allFieldInfo != null && allFieldInfo.get(fieldName) != null)
      {
        // A repeated non-repeatable field keeps one entry, and the last value seen replaces the
        // earlier one.
        int existFieldIdx = nonRepeatTable.getKeys().indexOf(fieldName);
        if (existFieldIdx == -1)
        {
          nonRepeatTable.addFieldInfo(fieldName, fieldValue); //as a non-repeatable field name/value pair
        }
        else
        {
          nonRepeatTable.set(existFieldIdx, fieldName, fieldValue);
        }
      }
      else
      { //generate simple merging or non-merging data
        Hashtable eachTable = new Hashtable(1, (float) 1.0);
        eachTable.put("FieldValue", fieldValue);
        // Without a repeatable list, nested XFDF fields are keyed by the dotted path of enclosing
        // field names, for example "a.b.c".
        if (isXFDF && repeatableFieldNames == null)
        {
          allFieldData.put(getFieldName(), eachTable);
        }
        else
        {
          allFieldData.put(fieldName, eachTable);
        }
        //release memory
        eachTable = null;
      }
      // Clearing the name means a closing parent element in plain XML stores nothing unless it
      // starts a new name.
      fieldName = null;
    }
    else if (isXFDF && name.equals("value"))
    {
      if (mValueList == null)
      {
        mValueList = new Vector(1);
      }
      if (mValueBuffer == null)
      {
        mValueList.addElement("");
      }
      else
      {
        mValueList.addElement(mValueBuffer.toString());
      }
      mValueBuffer = null;
    }
    // Pops the XFDF name stack once per closing field element, pairing with the push in
    // startElement.
    removeLastChildFieldName(name);
  }

  private void removeLastChildFieldName(String elementName)
  {
    if ("field".equals(elementName))
    {
      if (mTempFieldNames != null)
      {
        // Assumes a matching push happened; a field element closing without a name attribute would
        // pop a parent's name or fail on an empty stack.
        mTempFieldNames.removeElementAt(mTempFieldNames.size() - 1);
      }
    }
  }

  /**
   * This method are a part of SAX Parser. This method will set a character value.
   * It may be called several times for one element, so it just adds
   * the value to a valueBuffer.
   */
  public void characters(char[] ch, int start, int length) throws SAXException
  {
    // characters may arrive in several chunks for one element, so text is appended rather than
    // replaced.
    if (mValueBuffer == null)
    {
      mValueBuffer = new StringBuffer();
    }
    String value = new String(ch, start, length);
    if (value != null)
    {
      mValueBuffer.append(value);
    }
  }

  /**
   * Joins the names of the nested XFDF fields with '.'.
   */
  private String getFieldName()
  {
    // Joins the stack from outermost to innermost; an empty stack gives an empty name.
    StringBuffer fieldNameBuf = new StringBuffer();
    int fieldNumbers = mTempFieldNames.size();
    for (int i = 0; i < fieldNumbers; i++)
    {
      if (i != 0)
      {
        fieldNameBuf.append('.');
      }
      fieldNameBuf.append(mTempFieldNames.elementAt(i));
    }
    return fieldNameBuf.toString();
  }

  public XDOTable getRepeatableData()
  {
    return mXMLDataTable;
  }

  public XDOTable getNonRepeatableData()
  {
    return nonRepeatTable;
  }

  public XDOTable getMoveableFieldData()
  {
    return moveableFieldTable;
  }

  public Hashtable getSimpleMergingData()
  {
    return allFieldData;
  }

  public Hashtable getWholePairTable()
  {
    return allFieldData;
  }

  //for test
  public static void main(String[] args) throws Exception
  {
    Logger.setLevel(1);

    FPXMLParser xParser = new FPXMLParser();
    xParser.parseXML(
        "d:\\jdev903\\jdev\\mywork\\pasta\\pdfmerger\\pdf_examples\\repeat_xfdf\\ex1_repeat.xfdf"
        );
    XDOTable xfdfTable = xParser.getRepeatableData();
    Vector fieldNames = xfdfTable.getKeys();
    for (int i = 0; i < fieldNames.size(); i++)
    {
      String fieldName = (String) fieldNames.elementAt(i);
      String fieldValue = xfdfTable.getValue(i);
      Logger.log("FieldName ---> " + fieldName + " , FieldValue ---> " +
                 fieldValue,
                 1);
    }
  }
}
