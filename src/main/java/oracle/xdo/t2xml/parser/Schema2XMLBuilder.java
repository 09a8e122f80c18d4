/*
 * Turns a flat text file of delimited or fixed-position records into an XML document, using an
 * XSD-style schema to name records and fields. A constructor takes the input text, schema and
 * output streams and starts a document under a ROOT element. process builds the schema tables with
 * SchemaTableBuilder, reads the global settings, then walks the schema from its start element:
 * levels go through handleLevel and records through handleRecord, which read records, join
 * continuation lines, split fields and append elements. mCurrentElement and mParentElement track
 * the last filled record element, and getActualParent and determineRecordName use them to place
 * the next one. setGlobalSettings must supply a template type before process runs.
 */
package oracle.xdo.t2xml.parser;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.t2xml.DelimitedContainer;
import oracle.xdo.t2xml.FileReader;
import oracle.xdo.t2xml.FixedLengthContainer;
import oracle.xdo.t2xml.IParseProperties;
import oracle.xdo.t2xml.parser.schema.SchemaTableBuilder;
import oracle.xdo.t2xml.parser.schema.SchemaTableBuilder.SchemaTableUtil;
import oracle.xdo.template.eft.func.UtilFunction;
import oracle.xdo.template.eftin.EFTINTextTokenTypes;
import oracle.xdo.template.rtf.XSLFOConstants;
import oracle.xdo.template.rtf.master.util.XSLFOElementUtility;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Schema2XMLBuilder 
implements IParseProperties,
           XSLFOConstants,
           EFTINTextTokenTypes
{
  /**
   * Created in process over mFlatFileStream; its isReadCompleted flag ends every reading loop.
   */
  private FileReader mReader;
  private InputStream mFlatFileStream, mSchemaStream;
  private OutputStream mFlatXMLStream;
  private XMLDocument mFlatXMLDoc;
  private XMLDocument mSchemaXML;
  private String mCurrentRecord;
  private Element mRootElement;
  private Element mCurrentElement;
  private Element mParentElement;
  /**
   * Per-element Hashtables from SchemaTableBuilder; the code reads their "element", "parent" and
   * "field" entries.
   */
  private Hashtable mSchemaTable;
  /**
   * The start element's table in process; isRecord overwrites it.
   */
  private Hashtable mElementTable;
  /**
   * Keyed by the angle-bracketed setting names that initSettings reads.
   */
  private Hashtable mGlobalSettings;  
  /**
   * Values are record IDs and keys are record names; getKeyFromValue looks up the names for an ID
   * read from a record.
   */
  private Hashtable mRecordNameIDMapping;
  /**
   * Terminator and field separator stay null when the settings omit them, and getNextRecord picks
   * its reading mode from that.
   */
  private String mRecordSeparator, mEscapeChar, mFieldSeparator;
  private String mContainerType,mRecordKey,mTemplateType; 
  /**
   * Name and key of the continuation record defined on the record now being read.
   */
  private String mContRecord, mContRecKey;
  /**
   * Joins several names in getKeyFromValue; isValidKey and determineRecordName split on it. It is
   * assumed to be one character, since isValidKey skips end + 1.
   */
  private String mKeySeperator;
  private boolean mRecordMatched, mSpecificRuleSet;
  /**
   * isContRecFound sets these flags. After a continuation run, mRollBackRecord asks for the record
   * that ended the run to be given back to the reader.
   */
  private boolean mHasContRec, mFoundContRec, mRollBackRecord, mIsRecord;
  /**
   * The DelimitedContainer or FixedLengthContainer for the current record, or null when the
   * template type matches neither.
   */
  private Object mFillerObject;
  /**
   * Record length and 1-based key position. Both default to 1, are set by initSettings and are
   * overwritten for each element by setRecordSettings.
   */
  private int mConLength, mConPosition;   
  private PrintStream mDebug = System.out;
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/t2xml/parser/Schema2XMLBuilder.java /main/8 2008/08/25 14:03:25 devuser Exp $";
  /**
   * Evaluated at class load so that the header string is registered with VersionInfo.
   */
  public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.t2xml.parser");
    
  /**
   * Static table shared by all instances; resolveToken maps these symbolic separator names to
   * their characters.
   */
  public static Hashtable mTokenMappings;
  static {
    mTokenMappings = new Hashtable();
    mTokenMappings.put("os:linesep",new String(new byte[]{'\r'}));
    mTokenMappings.put("os:newline",new String(new char[]{'\n'}));
    mTokenMappings.put("os:spacechar",new String(new char[]{' '}));
  }      

  /**
   * Null arguments leave the matching stream field unset. An exception is printed, not thrown, so
   * a failed setup only shows up later in process. mParentElement starts at ROOT, so the first top
   * element is appended there.
   */
  public Schema2XMLBuilder(InputStream txtIS, InputStream schemaIS, OutputStream flatXML) {
  	  mSchemaTable = new Hashtable();
  	  mElementTable = new Hashtable();
  	  mGlobalSettings = new Hashtable();
  	  mRecordNameIDMapping = new Hashtable();
  	  mReader = null;
  	  mContainerType = "";
      mRecordKey = "";
      mCurrentRecord="";
      mSpecificRuleSet = false;
      mKeySeperator = ";";
      mRecordMatched = false;
      mHasContRec = false;
      mFoundContRec = false;
      mRollBackRecord = false;
      mIsRecord = false;
      mConLength = 1; 
	  mConPosition = 1;
	 	  
      try {
      	if (schemaIS != null) {
      		this.mSchemaStream = schemaIS;
      	}
      	
      	if(txtIS != null) {
  		   this.mFlatFileStream = txtIS;
      	}		
      	
      	if (flatXML != null) {
      	   this.mFlatXMLStream = flatXML;
      	}
      	
        mFlatXMLDoc = new XMLDocument();
      
        mRootElement = mFlatXMLDoc.createElement("ROOT");
        mParentElement = mRootElement;
        mCurrentElement = null;
    		 		
        mFlatXMLDoc.appendChild(mRootElement);    
    			
          } catch(Exception e) {
          e.printStackTrace();
        }	      			    	    				  
  }

  /**
   * Opens the three paths as file streams. A missing file is printed and its stream stays null, so
   * the failure surfaces in process.
   */
  public Schema2XMLBuilder(String txtfile, String schemafile, String flatXML) {
  	  mSchemaTable = new Hashtable();
  	  mElementTable = new Hashtable();
  	  mGlobalSettings = new Hashtable();  	
  	  mRecordNameIDMapping = new Hashtable();
  	  mReader = null;
  	  mContainerType = "";
      mRecordKey = "";
      mCurrentRecord="";
      mSpecificRuleSet = false;
      mKeySeperator = ";";
      mRecordMatched = false;
      mHasContRec = false;
      mFoundContRec = false;
      mRollBackRecord = false;
      mIsRecord = false;
      mConLength = 1; 
	  mConPosition = 1;
      try {
        mFlatFileStream = new FileInputStream(txtfile);
        mSchemaStream = new FileInputStream(schemafile);
        mFlatXMLStream = new FileOutputStream(flatXML);
      
        mFlatXMLDoc = new XMLDocument();
      
        mRootElement = mFlatXMLDoc.createElement("ROOT");
        mParentElement = mRootElement;
        mCurrentElement = null;
    
        mFlatXMLDoc.appendChild(mRootElement);                
      } catch(Exception e) {
          e.printStackTrace();
      }
  }
  
  // need the global settings to set the default settings
  public void setGlobalSettings(Hashtable globalSettings) {
    // Replaces the empty table from the constructor; initSettings reads it once process starts.
    mGlobalSettings = globalSettings;
  }

  /**
   * Missing keys leave the fields unchanged, except the escape character, which falls back to "?".
   * Record length and key position go through Integer.parseInt, so a non-numeric value throws
   * NumberFormatException, which process wraps in an IOException. Only the text "true", in any
   * case, turns the specific rule set on.
   */
  public void initSettings() { 
    if (mGlobalSettings.get("<ESCAPE CHARACTER>") != null) {
        mEscapeChar = mGlobalSettings.get("<ESCAPE CHARACTER>").toString();
    } else {
        mEscapeChar = "?";
    }
  
    if(mGlobalSettings.get("<RECORD TERMINATOR>") != null) {
        mRecordSeparator = mGlobalSettings.get("<RECORD TERMINATOR>").toString();
    } 
    if(mGlobalSettings.get("<FIELD SEPARATORS>") != null) {
        mFieldSeparator = mGlobalSettings.get("<FIELD SEPARATORS>").toString();
    }
  
    if(mGlobalSettings.get("<TEMPLATE TYPE>") != null) {
        mTemplateType = mGlobalSettings.get("<TEMPLATE TYPE>").toString();
    }
  
  
    if(mGlobalSettings.get("<RECORD LENGTH>") != null) {
	  mConLength = Integer.parseInt(mGlobalSettings.get("<RECORD LENGTH>").toString());
	}  
	
	if(mGlobalSettings.get("<RECORD KEY POSITION>") != null) {
	  mConPosition = Integer.parseInt(mGlobalSettings.get("<RECORD KEY POSITION>").toString());
	}  	  
	
	
	if(mGlobalSettings.get("<FORMAT SPECIFIC RULE SET>") != null) {
	  String ruleset = mGlobalSettings.get("<FORMAT SPECIFIC RULE SET>").toString();
	  if(ruleset.equalsIgnoreCase("true")) {
        mSpecificRuleSet = true;
      } else {
        mSpecificRuleSet = false;
      }
   } 
  } 
  
  /**
   * Loads the schema and passes the rule-set flag to the reader. It then reads records until the
   * input ends, skipping empty ones, and prints the document without adding elements to ROOT.
   */
  public void process_test() {
    try {
      SchemaTableBuilder builder = new SchemaTableBuilder(mSchemaStream);
      builder.process();
      mSchemaTable = builder.getSchemaAsHashTable();
      mSchemaXML = builder.getSchema();
      this.mRecordNameIDMapping = builder.getRecordNameIDMapping();
    	      
      mReader = new FileReader(mFlatFileStream);
      mReader.setSpecificRuleSet(mSpecificRuleSet);
      		    		         
      initSettings();
      String startName = builder.getStartElementName();
        
  	  
  	  mElementTable = SchemaTableUtil.getMatchedTable(mSchemaTable, startName);
  	  SchemaTableUtil.getRecordType(mElementTable);
  	  SchemaTableUtil.getMatchedElement(mElementTable);
      	  	 
      while(!mReader.isReadCompleted()) {
        String record = getNextRecord(mRecordSeparator, mEscapeChar, mConLength, mConPosition);
        while(record.length() == 0 && !mReader.isReadCompleted()) {
            record = getNextRecord(mRecordSeparator, mEscapeChar, mConLength, mConPosition);
        }
        
      }//end of while      	 
      mFlatXMLDoc.print(mFlatXMLStream);
    } catch(Exception e) { 
      e.printStackTrace();
    } 
  }
  
  /**
   * Builds the schema tables first, then creates the reader. initSettings must run before any
   * read, because getNextRecord depends on the template type, terminator and lengths it sets. If
   * the start element is a level, one handleLevel call reads the whole input. If it is a record,
   * handleRecord repeats until the reader completes. Any other type writes only ROOT. Every
   * exception comes out as an IOException.
   */
  public void process() throws IOException {
    try {
      SchemaTableBuilder builder = new SchemaTableBuilder(mSchemaStream);
      builder.process();
      mSchemaTable = builder.getSchemaAsHashTable();
      mSchemaXML = builder.getSchema();
      this.mRecordNameIDMapping = builder.getRecordNameIDMapping();
    	      
      mReader = new FileReader(mFlatFileStream);
      		    		         
      String recordName;
      initSettings();
      String startName = builder.getStartElementName();
        
  	  mElementTable = SchemaTableUtil.getMatchedTable(mSchemaTable, startName);
  	  recordName = SchemaTableUtil.getRecordType(mElementTable);
  	  Element matchedElement = SchemaTableUtil.getMatchedElement(mElementTable);
      
  	  if(SchemaTableUtil.isLevel(recordName)) {
  		 this.handleLevel(matchedElement, this.mParentElement);
  	  } else if(SchemaTableUtil.isRecord(recordName)) {
  		 while(!mReader.isReadCompleted()) {
  		   this.handleRecord(matchedElement, this.mParentElement);
  		 }
  	  }      	 
      mFlatXMLDoc.print(mFlatXMLStream);
    } catch(Exception e) { 
      throw new IOException(e);
    } 
  }
  
  /**
   * Creates an element named after the level and appends it to parentElement. Then, while input
   * remains, handles each child xs:element in schema order through handleXSElement, with isRecord
   * false so record children reach handleRecord. Once the child list is used up, a fresh level
   * element is appended and the children start again. For a level L with children A and B, the
   * output repeats L(A, B), L(A, B), and so on until the reader completes.
   */
  public void handleLevel(Element elem, Element parentElement) {
  	Vector ChildXSElementList = SchemaTableUtil.getChildXSElement(elem);
  	String levelName = elem.getAttribute("name").toString();
    Element element = mFlatXMLDoc.createElement(levelName);
    // Set only the first time; after that, processFieldData moves mCurrentElement to each filled
    // record.
    if(mCurrentElement == null) {
      mCurrentElement = element;
    }
    
    if(parentElement != null && element != null) {
    	parentElement.appendChild(element);
    }
    Element recordElement = null;
    
    int index = 0;
        
    while(!mReader.isReadCompleted()) {
        if( index < ChildXSElementList.size()) {
        	String elementName = ((Element)ChildXSElementList.get(index)).getAttribute("name");
    	  	handleXSElement(elementName, element, false);
    	  	index++;
        } else {
         element = mFlatXMLDoc.createElement(levelName);
         parentElement.appendChild(element);
         index = 0;
        }
    }
  }
  
  public void handleRecord(Element XSElement, Element parentElement) {
    getChildXSElement(XSElement);
    mContainerType = SchemaTableUtil.getContainerType(XSElement);
    // Applied before reading, so getNextRecord uses this definition's record length and key
    // position.
    setRecordSettings(XSElement);
    	
    String recordName = XSElement.getAttribute("name").toString();
    String containerDefID = SchemaTableUtil.getDefID(XSElement);
    SchemaTableUtil.getNextContainer(XSElement);
    
    // A placeholder named after the schema record; the match checks below may replace it, and the
    // end of the method drops it if it stays empty.
    Element element = mFlatXMLDoc.createElement(recordName);
    if(mCurrentElement == null) {
      mCurrentElement = element;
    }
  	parentElement.appendChild(element);
  	
  	// Always non-empty unless the input is exhausted, because getNextRecord skips blank records.
  	mCurrentRecord = getNextRecord(mRecordSeparator, mEscapeChar, mConLength, mConPosition);
  	System.out.println("handleRecord::currentRecord ="+mCurrentRecord + " createElement="+element.getTagName());
  
		//process cont record
    	  		
  	if(SchemaTableUtil.getContinuationRecord(XSElement) != null) {
  		// Reads ahead. Each following record that starts with the continuation key has the key
  		// stripped and its text appended to mCurrentRecord. For example, with key "C" and
  		// separator ";", the records "H;1", "C;x", "C;y", "D;2" become "H;1;x;y". isContRecFound
  		// then flags "D;2" for rollback, and the reader is stepped back so the next call reads
  		// that record again.
  		mHasContRec = true;
  		mContRecord = SchemaTableUtil.getContinuationRecord(XSElement);
  		mContRecKey = SchemaTableUtil.getContinuationRecordKey(XSElement);
  	    setRecordSettings(XSElement);
  	    String record = getNextRecord(mRecordSeparator, mEscapeChar, mConLength, mConPosition);
  	    
  	    while(mHasContRec && isContRecFound(record)) {
    		record = formatContRec(record, mContRecord, mContRecKey);
    		mCurrentRecord = this.mCurrentRecord + record;
    		setRecordSettings(XSElement);
    		record = getNextRecord(mRecordSeparator, mEscapeChar, mConLength, mConPosition);
    	  }
    	  if(mRollBackRecord) {
    	  	mReader.rollBackOneRecord();
    	  	mHasContRec = false;
    	  	mRollBackRecord = false;
    	  }
    	  
  	} 
  	
  	// Built on the merged record, so fields from continuation lines are split together with the
  	// rest.
  	this.mFillerObject = setupFillerObject(XSElement, mCurrentRecord, mEscapeChar);
  	// Reads the key into mRecordKey and rolls the container back, so the key is still the first
  	// field for getFieldData.
  	getKeyFromRecord(XSElement);
  	
  	// Key equals the container def ID (case-insensitive): the record name comes from the ID
  	// mapping, and determineRecordName picks one when several names share the ID. The placeholder
  	// is replaced only when the name differs. Otherwise the else branch is tried. If neither
  	// branch applies, no fields are written and the placeholder is normally removed below.
  	if(isMatchedRecord(mCurrentRecord, XSElement, containerDefID)) {
  		containerDefID = getKeyFromValue(this.mRecordNameIDMapping, this.mRecordKey);
  		recordName = this.determineRecordName(containerDefID);
  		System.out.println(" recordKey="+mRecordKey + " ::containerDefID "+containerDefID + " :: recordName= " + recordName + " parent XML Element="+element.getTagName());
  		Element actualParent = this.getActualParent(element, recordName);
  		if(!element.getTagName().equalsIgnoreCase(recordName)) {
  			element = mFlatXMLDoc.createElement(recordName);
      	}
  		actualParent.appendChild(element);
  		processFieldData(mCurrentRecord, mFieldSeparator, recordName, containerDefID, element);
  	} else if(isDefIDExist(mCurrentRecord,XSElement)) {
  		containerDefID = getKeyFromValue(this.mRecordNameIDMapping, this.mRecordKey);
  		recordName = this.determineRecordName(containerDefID); //detemine the recordName
  		Element actualParent = this.getActualParent(element, recordName);
  		element = mFlatXMLDoc.createElement(recordName);
  		actualParent.appendChild(element);
  		System.out.println(" isDefIDExist :: parent XML Element = "+element.getTagName());
     	processFieldData(mCurrentRecord, mFieldSeparator, recordName, recordName, element);
  	} 
  	
  	// remove the record element and its parent when they stayed empty
  	Element parent = deleteEmptyElement(element);
  	// deleteEmptyElement reads the parent before any removal, so this second call still checks the
  	// parent after the record element is gone; higher ancestors are left alone.
  	deleteEmptyElement(parent);
  }

  /**
   * Resolves elementName against the schema table. If it has no entry, the name is treated as an
   * ID: it is reverse-mapped to record names and narrowed by determineRecordName. mParentElement
   * is refreshed first so that choice compares against the latest placement. With isRecord true, a
   * "record" type is processed inline from the already read mCurrentRecord, with only continuation
   * records read here. Otherwise levels recurse into handleLevel and records go to handleRecord.
   */
  private void handleXSElement(String elementName, Element parentElement, boolean isRecord) {
      String matchedRecordName = elementName;    	 
      if(mCurrentElement != null && mCurrentElement.getParentNode() != null) {
        mParentElement = (Element)mCurrentElement.getParentNode();
      }
      Element matchedElement = null;    	 
      Hashtable matchedTable = SchemaTableUtil.getMatchedTable(mSchemaTable, matchedRecordName);
      if(matchedTable == null) {
    	matchedRecordName = getKeyFromValue(this.mRecordNameIDMapping, elementName);
    	matchedRecordName = determineRecordName(matchedRecordName); //detemine the recordName
      	matchedTable = SchemaTableUtil.getMatchedTable(mSchemaTable, matchedRecordName);
      }
      	  	
      if(matchedTable != null) {
       	  String type = SchemaTableUtil.getRecordType(matchedTable);
          matchedElement = SchemaTableUtil.getMatchedElement(matchedTable);
          if(matchedElement != null) {
            setRecordSettings(matchedElement);
            if(isRecord && type.equalsIgnoreCase("record")) { //is an actual Record
    	  		if(SchemaTableUtil.getContinuationRecord(matchedElement) != null) {
        		   mHasContRec = true;
        		   mContRecord = SchemaTableUtil.getContinuationRecord(matchedElement);
        		   mContRecKey = SchemaTableUtil.getContinuationRecordKey(matchedElement);
        	       setRecordSettings(matchedElement);
        	       String record = getNextRecord(mRecordSeparator, mEscapeChar, mConLength, mConPosition);
        	    
        	       while(mHasContRec && isContRecFound(record)) {
                		record = formatContRec(record, mContRecord, mContRecKey);
                		mCurrentRecord = this.mCurrentRecord + record;
                		setRecordSettings(matchedElement);
                		record = getNextRecord(mRecordSeparator, mEscapeChar, mConLength, mConPosition);
                	  }
                	  if(mRollBackRecord) {
                	  	mReader.rollBackOneRecord();
                	  	mHasContRec = false;
                	  	mRollBackRecord = false;
                	  }
        	       } 
                      	  	  	
    	  		Element element = mFlatXMLDoc.createElement(matchedElement.getAttribute("name"));
    	  		Element actualParent = this.getActualParent(parentElement, matchedRecordName);
    	  		actualParent.appendChild(element);
    	  				    	        
    	  		mFillerObject = setupFillerObject(matchedElement, mCurrentRecord, mEscapeChar);
    	  	    System.out.println("handleXSElement :: currentRecord=="+mCurrentRecord);
    	  		processFieldData(mCurrentRecord, mFieldSeparator, matchedRecordName, matchedRecordName, element);
    	  	} else if(SchemaTableUtil.isLevel(type)) { // recursive handling
    	  	     this.handleLevel(matchedElement, parentElement);
    	   	} else if(SchemaTableUtil.isRecord(type)) {             
        	     this.handleRecord(matchedElement, parentElement);
        	}
        }
      } 
  }
  
  /**
   * Chooses the element that a new record_id element is appended to. If the current element and
   * record_id share a schema parent, the current element's XML parent is used, so they become
   * siblings. Otherwise the first existing record_id element's parent is used. If none exists, the
   * first element named after its schema parent is used, and that parent is created under the
   * first grandparent-named element when it is missing. mCurrentElement must be set, and both
   * names must be keys in mSchemaTable.
   */
  private Element getActualParent(Element parentElement, String record_id) {
  	  Element actualParent = parentElement;
  	  
  	  if(mFlatXMLDoc.getElementsByTagName(record_id) != null) {
  	  	if(mCurrentElement == null) System.out.println("invalid mCurrentElement");
  	  	if(!this.hasSameParent(mCurrentElement.getTagName(), record_id)) {
  	  	   Element currentElement = (Element)mFlatXMLDoc.getElementsByTagName(record_id).item(0);
  		   if(currentElement == null) {
  		   	  Hashtable temp =  (Hashtable)mSchemaTable.get(record_id);
  		   	  String parentName = (((Element)temp.get("parent")).getAttribute("name"));
  		   	  actualParent = (Element)mFlatXMLDoc.getElementsByTagName(parentName).item(0);
  		   	  if(actualParent == null) {
  		   	  	System.out.println("------ invalid actual parent when currentElement is null");
  		   	  	actualParent = mFlatXMLDoc.createElement(parentName);
  		   	  	temp =  (Hashtable)mSchemaTable.get(parentName);
  		   	  	String grandParentName = (((Element)temp.get("parent")).getAttribute("name"));
  		   	  	Element grandParent = (Element)mFlatXMLDoc.getElementsByTagName(grandParentName).item(0);
  		   	  	grandParent.appendChild(actualParent);
  		   	  }
  		  } else if(((Element)currentElement.getParentNode()) != parentElement) {
  		    actualParent = ((Element)currentElement.getParentNode());
  		    System.out.println(" ------invlaid actual parent when getting current element parent");
  		  }
  	    } else { //has same parent
  	    	actualParent = (Element)mCurrentElement.getParentNode();
  	    	if(actualParent == null) {
  	    	   System.out.println(" invlaid parent when getting mCurrentElement parent ");
  	  	    }
  	  	    else System.out.println("  -------- actualParent is mCurrentElement's parent, mcurrentElement= "+mCurrentElement.getTagName()); 
  	    }
  	  }  
  	  
  	  
  	  // The passed element is dropped when the record goes elsewhere and it holds nothing.
  	  if(actualParent != parentElement && parentElement.getChildNodes().getLength() == 0) {
  	  	Element grandParent = (Element)parentElement.getParentNode();
  	  	grandParent.removeChild(parentElement);
  	  }
  	  
  	  
  	  // Repeat handling: if the chosen parent (other than ROOT) already holds a record_id
  	  // descendant, a new element with the parent's tag is created and the record goes there. For
  	  // example, when GROUP already holds DETAIL, a second DETAIL opens a new GROUP, appended to
  	  // the last element named like GROUP's parent, or to that parent when only one exists.
  	  NodeList matchedElementList = actualParent.getElementsByTagName(record_id); //the record with same name existed
  	  if(actualParent != mRootElement && matchedElementList != null && actualParent.getElementsByTagName(record_id).getLength() > 0) { //the root is never repeated
  	  	Element grandParent = (Element)actualParent.getParentNode();
  	  	if(grandParent == null) {
  	  	  System.out.println("------ invalid grand parent ");
  	  	} else {
  	  	  String grandParentName = grandParent.getTagName();
  	  	  Element newActualParent = mFlatXMLDoc.createElement(actualParent.getTagName());
  	  	  
  	  	  NodeList possibleGrandParents = mFlatXMLDoc.getDocumentElement().getElementsByTagName(grandParentName);
  	  	  int numberOfMatchedGrandparent = possibleGrandParents.getLength();
  	  	  if(numberOfMatchedGrandparent > 1) {
  	  	  	Element ActualGrandParent = (Element)possibleGrandParents.item(numberOfMatchedGrandparent - 1);
  	  	  	ActualGrandParent.appendChild(newActualParent);
  	  	  } else {
  	  	  	grandParent.appendChild(newActualParent); //appendChild to its actual parent(ancestor)
  	  	  }
  	  	  actualParent = newActualParent; 
  	  	}
  	  }
  	  System.out.println(" ######  actualParent="+actualParent.getTagName());
  	  return actualParent;
  }
  
  /**
   * Loops until it gets a non-empty record or the input ends, so "" comes back only at end of
   * input. A template type containing "FIXED_POSITION" reads conLength characters. Otherwise the
   * choice depends on whether escapeChar and endToken are null; since initSettings always sets
   * mEscapeChar, the escape-aware reads are the ones used. Newlines are then removed, the record
   * is trimmed, and every character of endToken is removed wherever it appears: with terminator
   * "#;", "A,1#;" becomes "A,1".
   */
  private String getNextRecord(String endToken,
                               String escapeChar,
                               int    conLength, 
                               int    conPosition) {
   String record = "";
   while(record.length() == 0 && !mReader.isReadCompleted()) {
   		
   	 if(mTemplateType.indexOf("FIXED_POSITION") >= 0) {
       record = mReader.nextRecord(conLength);
     } else if(escapeChar != null){  
       if(endToken != null) {
      	 record = mReader.nextRecord(endToken, escapeChar);
       } else {
         record = mReader.nextRecord(conLength, escapeChar);
       }  
     } else if(endToken != null) {
       record = mReader.nextRecord(endToken);
     } else {
       record = mReader.nextRecord(conLength);
     }
     
     record = UtilFunction.replaceAll(record, "\n", "");
     record = record.trim();
     if(endToken != null) {
       for(int i = 0; i < endToken.length(); i++) {
        record = UtilFunction.replaceAll(record,endToken.substring(i,i+1), "");
       }
     }
    }
  return record;
  }
  
  /**
   * True when the record is non-empty, a key was read, and either the key itself is a schema table
   * key or one of the record names mapped to it (";"-joined) is.
   */
  protected boolean isDefIDExist(String record, Element element) {
  	boolean exist = false;
  	String matchedKey = getKeyFromValue(this.mRecordNameIDMapping, this.mRecordKey);
  	if(record != null && record != "" && mRecordKey != null){
  	  	if(mSchemaTable.get(mRecordKey) != null || isValidKey(matchedKey)) {
  			exist = true;
  		} else {
  			exist = false;
  		}
  	} else {
  		exist = false;
  	}
  	
  	return exist;
  }
  
  /**
   * Compares the key read from the record with the passed ID, ignoring case, and keeps the answer
   * in mRecordMatched. The mapped-name lookup only guards against null.
   */
  protected boolean isMatchedRecord(String record, Element element, String recordName) {
    String matchedRecordName = getKeyFromValue(this.mRecordNameIDMapping, this.mRecordKey);
  	if(record != null && record != "" && matchedRecordName != null && mRecordKey != null){
  	    if(mRecordKey.equalsIgnoreCase(recordName)){
  	      mRecordMatched = true;
  		} else {
  			mRecordMatched = false;
  		}	  
  	} else {
  		this.mRecordMatched = false;
  	}
  	return mRecordMatched;
  }
  
  /**
   * Finds the field list through getMatchedTable, splits the record, and appends one element per
   * schema field in schema order. Missing values become empty text, and values longer than one
   * character are trimmed. For fields N, A, C and data ["ab ", " 5"], the result is N="ab", A="5",
   * C="". An empty record returns early and leaves mCurrentElement where it was.
   */
  protected void processFieldData(String record, String delim, String recordName, String defid, Element parentElement) { 
    
    Hashtable matchedTable = getMatchedTable(recordName, defid);
    	    	  	
              
    if(record.length() == 0) {  
        return;
    }
  
    if(matchedTable != null) {
      Vector fieldList = (Vector)matchedTable.get("field");
    	    	  	
      Vector fieldData = getFieldData(record, delim, fieldList);
      
      if(fieldList != null) {
        for (int i = 0; i < fieldList.size(); i++) {
          Element current = (Element)fieldList.elementAt(i);
          String name = current.getAttribute("name");
          Element fieldElement = mFlatXMLDoc.createElement(name);
          String data = "";
          if (fieldData.size() >= (i+1)) {
            data = (String)fieldData.get(i);
          } 
                  
          if(data.length() > 1 && data != "") {
            data =  data.trim();
          }
                		  		
          fieldElement.setTextContent(data);
    	  parentElement.appendChild(fieldElement);
        }
      }
    }
  
  // Placement state for the next record: getActualParent and determineRecordName read these two
  // elements.
  mCurrentElement = parentElement;
  mParentElement = (Element)mCurrentElement.getParentNode();
  }
  
  /**
   * When name and ID are equal, the ID is looked up directly, then through its mapped record
   * names. Otherwise the name is tried first, then the ID, then the mapped names. Returns null
   * when nothing matches, and processFieldData then writes no fields.
   */
  private Hashtable getMatchedTable(String recordName, String defid) {
  	    Hashtable matchedTable = null;
  	    if(recordName.equalsIgnoreCase(defid)) {
          matchedTable = SchemaTableUtil.getMatchedTable(mSchemaTable, defid);
          if(matchedTable == null) {
          	String matchedRecordName = getKeyFromValue(this.mRecordNameIDMapping, defid);
          	matchedRecordName = determineRecordName(matchedRecordName); //detemine the recordName
            matchedTable = SchemaTableUtil.getMatchedTable(mSchemaTable, matchedRecordName);
          }
        } else {
          matchedTable = SchemaTableUtil.getMatchedTable(mSchemaTable, recordName);
          if(matchedTable == null) {
            matchedTable = SchemaTableUtil.getMatchedTable(mSchemaTable, defid);
            if(matchedTable == null) {
            	String matchedRecordName = getKeyFromValue(this.mRecordNameIDMapping, defid);
            	matchedRecordName = determineRecordName(matchedRecordName); //detemine the recordName
                matchedTable = SchemaTableUtil.getMatchedTable(mSchemaTable, matchedRecordName);
            }
          }         	 
    	}
  	 return matchedTable;
  }
  
  /**
   * For a delimited record, every field is returned whatever the schema count. For a
   * fixed-position record, each schema field's t2xml:object_position (1-based) and
   * t2xml:object_len select the text: position 5 with length 3 becomes nextField(3, 4). A null
   * fixed field is skipped, which moves later values down one index. A null filler returns an
   * empty vector.
   */
  public Vector getFieldData(String record, String delim, Vector elemList) {
    Vector fieldData = new Vector();
    int i = 0;
    
	 
    if(this.mFillerObject instanceof DelimitedContainer) { 
       DelimitedContainer container = (DelimitedContainer)mFillerObject;
       while(container.hasMoreFields()) { // containers fields
           String data = container.nextField();
           if(data == null) {
             data = "";
           }
           fieldData.add(data);
        }
    } else if (mFillerObject instanceof FixedLengthContainer) {
       FixedLengthContainer container = (FixedLengthContainer)mFillerObject;
 		int c = 0;
 		while (container.hasMoreFields() && (c < elemList.size())) {
 			Element fieldElement = (Element)elemList.get(c);
 			int pos = Integer.parseInt(fieldElement.getAttribute("t2xml:object_position"));
 		int len = Integer.parseInt(fieldElement.getAttribute("t2xml:object_len"));
 			String data = container.nextField(len, pos - 1);
 		if (data != null)
 				fieldData.addElement(data);  
 		c++;
      }
    }
    
    return fieldData;
  }
  
  /**
   * Returns the token unchanged when it has no mapping.
   */
  protected String resolveToken(String aToken) {
    String result = aToken;
    if(mTokenMappings.get(aToken) != null) {
    	result = mTokenMappings.get(aToken).toString();
    }
    return result;
  }

  /**
   * Returns the text after the first occurrence of the key: "C;x" with key "C" gives ";x". An
   * empty record gives "".
   */
  private String formatContRec(String record, String ContRecordName, String ContRecKey) {
    if(record.length() != 0 && record != null) {
       return record.substring(record.indexOf(ContRecKey) + ContRecKey.length(),record.length());
    }
  
  return "";
  }
   
  private boolean isContRecFound(String record) {
    // The prefix runs up to the first field separator, or is the key length when no separator is
    // set. A record without the separator gets an empty prefix.
    int index = (mFieldSeparator != null) ? record.indexOf(mFieldSeparator) : Math.min(mContRecKey.length(), record.length());
    if (index == -1) {
        index = 0;
    } 
     
    if(record != null && record.length() != 0) {
      // Any non-matching record asks for rollback, whether or not a continuation was found before
      // it. An empty record at end of input ends the run without asking for rollback.
      if(record.substring(0,index).equalsIgnoreCase(mContRecKey)) {
        mFoundContRec = true;
  	    mRollBackRecord = false;
      } else if(mFoundContRec) {
  	    mRollBackRecord = true;
  	    mFoundContRec = false;
      } else {
        this.mFoundContRec = false;
        this.mRollBackRecord = true;
      }
    } else {
      mFoundContRec = false;
    }
   
  return mFoundContRec;
  }

  /**
   * The key position is parsed only when a container length is present, and both must then be
   * numeric. The container type is refreshed on every call.
   */
  private void setRecordSettings(Element elem) {
	   
    if(elem != null) {
     mContainerType = SchemaTableUtil.getContainerType(elem);
     if(SchemaTableUtil.getConLength(elem) != null && SchemaTableUtil.getConLength(elem) != "") {
      mConLength = Integer.parseInt(SchemaTableUtil.getConLength(elem));
      mConPosition = Integer.parseInt(SchemaTableUtil.getContainerPosition(elem));
	 }
	}

  }
    
  /**
   * Follows xs:complexType, then xs:sequence, then the xs:element children, and returns null when
   * any step is missing.
   */
  public Vector getChildXSElement(Element elem) {
    Vector matchedList = null;
    if(elem != null) {
      Element typeElement = XSLFOElementUtility.getFirstChildNodeByTagName(elem, "xs:complexType");
      if(typeElement != null) {
       Element sequenceElement = XSLFOElementUtility.getFirstChildNodeByTagName(typeElement, "xs:sequence");
       if(sequenceElement != null) {
         Vector xsElementList = XSLFOElementUtility.getAllChildNodeByTagName(sequenceElement, "xs:element");
         matchedList = xsElementList;
       }
      }
    }
  return matchedList;
  }
  
  /**
   * Splits the value on the separator and returns true as soon as one piece is a schema table key:
   * "A;B" checks "A", then "B".
   */
  private boolean isValidKey(String value) {
  	boolean valid = false;
  	String keys = value;
  	int start = 0;
  	int end = 0;
  	if(keys.indexOf(mKeySeperator) >= 0) {
  	  while(keys.indexOf(mKeySeperator) >= 0) {
  	  	end = keys.indexOf(mKeySeperator);
  	  	String key = keys.substring(start,end);
  	  	keys =  keys.substring(end + 1);
  	  	if(this.mSchemaTable.get(key) != null) {
  	  	  valid = true;
  	  	  break;
  	  	} 
   	  }
  	  // the key after the last separator
  	  if(!valid && this.mSchemaTable.get(keys) != null) {
  	  	valid = true;
  	  }
  	} else {
  		if(this.mSchemaTable.get(keys) != null) {
  			valid = true;
  		}
  	}
  	return valid;
  }
  
  /**
   * Reverse lookup: collects every key whose value equals the given value, ignoring case, joined
   * by the separator with no trailing one. {INV:"10", CRN:"10"} with "10" gives "INV;CRN" or
   * "CRN;INV", because Hashtable enumeration order is not defined. Returns "" when nothing matches
   * or an argument is null.
   */
  private String getKeyFromValue(Hashtable hashtable, String value) {
  	String matchedKey = "";
  	if(hashtable != null && value != null) {
  	  Enumeration c = hashtable.keys();
  	  while(c.hasMoreElements()) {
  	  	String key = c.nextElement().toString();
  	  	if(hashtable.get(key).toString().equalsIgnoreCase(value)) {
  	  		matchedKey = matchedKey + key + mKeySeperator;
  	  	}
  	  }
  	}
  	
  	if(matchedKey.endsWith(mKeySeperator)) {
  		matchedKey = matchedKey.substring(0,matchedKey.length() - 1);
  	}
  	return matchedKey;
  }
 
  /**
   * A single name comes back unchanged. For several names, the choice follows schema order: in
   * mParentElement's schema sequence, the child after the one named like mParentElement's last XML
   * child is picked, or that child itself when it is last. For a sequence [H, D, T] whose last
   * written child is D, the result is T. mCurrentElement and mParentElement must both be set, and
   * the parent tag must be in mSchemaTable.
   */
  public String determineRecordName(String recordID) {
  	String recordName = recordID;
  	
   
  	System.out.println(" detemintRecordName :: recordName="+ recordName + " currentXSElement = "+mCurrentElement.getTagName() + " parentXSElement = "+mParentElement.getTagName() + "  recordName=  "+recordID);
  	Element matchedElement = null;
  	if(recordName.indexOf(mKeySeperator) >= 0) { //if there are two ways to reach the destination
  		Element lastChild = (Element)mParentElement.getLastChild();
	   	String lastChildName = lastChild.getTagName();
	   	String parentTagName = mParentElement.getTagName();
	   	Hashtable tempTable = (Hashtable)mSchemaTable.get(parentTagName);
	   	Element parentXSElement = (Element)tempTable.get("element");
	   	Vector children = SchemaTableUtil.getChildXSElement(parentXSElement);
	   	for (int i = 0; i < children.size(); i++) {
	   		Element elem = (Element)children.get(i);
	   		if(elem.getAttribute("name").equalsIgnoreCase(lastChildName)) {
	   			int next = i + 1;
	   			if(next < children.size()) { 
	   			   matchedElement = (Element)children.get(next);
	   			} else {
	   			   matchedElement = elem;
	   			}
	   			recordName = matchedElement.getAttribute("name");
	   			if(recordName.indexOf(recordName) >= 0) {
	   				break;
	   			}
	   		}
	   	}
  	} //end of if(recordName.indexOf(mKeySeperator) >= 0)
  
  	System.out.println(" ~~~~~~~~~~ finally, the matchedRecordName ="+recordName);
	return recordName;
  		  	  		
  }
  
  /**
   * Besides returning the answer, it overwrites mElementTable and mIsRecord.
   */
  public boolean isRecord(String elementName) {
  	mElementTable = SchemaTableUtil.getMatchedTable(mSchemaTable, elementName);
	String recordType = SchemaTableUtil.getRecordType(mElementTable);
	if(SchemaTableUtil.isRecord(recordType)) {
		mIsRecord = true;
	} else {
		mIsRecord = false;
	}
  	return mIsRecord;
  }
  
  /**
   * Compares the schema "parent" elements stored for both names; both names must be keys in
   * mSchemaTable.
   */
  public boolean hasSameParent(String currentElementName, String readyToCreateElementName) {
    Hashtable table01 =  (Hashtable)mSchemaTable.get(currentElementName);  
    Element parentXSElement01 = (Element)table01.get("parent");
    parentXSElement01.getAttribute("name");
  	  	
    Hashtable table02 =  (Hashtable)mSchemaTable.get(readyToCreateElementName);  
    Element parentXSElement02 = (Element)table02.get("parent");
    parentXSElement02.getAttribute("name");
    	     	
    if(parentXSElement01.equals(parentXSElement02)) {
	   return true;
	}
  	return false;
  }
  
  /**
   * A delimiter-based template needs a field separator, which resolveToken first maps through the
   * symbolic names. Any other template type except fixed-position gives null, and fields then get
   * empty text.
   */
  private Object setupFillerObject(Element aElement,
                                   String  aContainerContent,
                                   String  aEscapeChar) {
  	 Object lFillerObject = null;
  	 if( mTemplateType.equalsIgnoreCase("INBOUND_DELIMITER_BASED") ) {
      String lObjSep = mFieldSeparator;                             
      if(lObjSep != null) {
          lObjSep = resolveToken(lObjSep);                                                               
          lFillerObject = new DelimitedContainer( aContainerContent,
                                                  lObjSep,
                                                  aEscapeChar );
      }    
  	 } else if(mTemplateType.equalsIgnoreCase("INBOUND_FIXED_POSITION_BASED")) {
  	 	lFillerObject =   new FixedLengthContainer(aContainerContent);
  	 }
  	
  	
  	return lFillerObject;
  }
  
  /**
   * Reads the key without consuming it: an existing current object is reused, otherwise the next
   * field is read and rolled back. For a fixed-length record, the key width is the length of the
   * element's CONTAINER_DEF_ID value, read at mConPosition (1-based): def ID "100" at position 1
   * reads nextField(3, 0). A null filler keeps the previous key.
   */
  private void getKeyFromRecord(Element XSElement) {
  	if(this.mFillerObject instanceof DelimitedContainer) {
      DelimitedContainer container = (DelimitedContainer)mFillerObject;    
      if(container.getCurrentObject() != null && container.getCurrentObject() != "") {
        mRecordKey = container.getCurrentObject();
      }
      else {
        mRecordKey = container.nextField();
        container.rollbackObject();
      }
    } else if (this.mFillerObject instanceof FixedLengthContainer) {
       FixedLengthContainer container = (FixedLengthContainer)mFillerObject;
       int len = (XSElement.getAttribute(IParseProperties.CONTAINER_DEF_ID)).toString().length();
 	   int pos = mConPosition;
      if(container.getCurrentObject() != null && container.getCurrentObject() != "") {
        mRecordKey = container.getCurrentObject();
      }
      else {
        mRecordKey = container.nextField(len, pos - 1);
        container.rollbackObject();
      }
    }
  }
 
 /**
  * Removes the element only when it has no child nodes at all; text nodes count as children. The
  * parent is read first, so it is returned even after removal, or null for a detached element.
  */
 private Element deleteEmptyElement(Element element) {
 	Element parent = (Element)element.getParentNode();
  	if (element.getChildNodes() == null || element.getChildNodes().getLength() == 0) {
  	   if(parent != null && element != null) {
  		 parent.removeChild(element);
  		}  
  	}
  	return parent;
 }
  
  /**
   * Command-line entry that converts one local text file with its schema and writes the XML to a
   * local output file.
   */
  public static void main(String[] args) throws IOException {
   String xsd = "c:\\test\\bug_fix\\eText\\ER6681503\\generated.xsd";
   String txt = "c:\\test\\bug_fix\\eText\\ER6681503\\etext.txt";
   String xml = "c:\\test\\bug_fix\\eText\\ER6681503\\flatxml_test.xml";
     
   String rtf = "c:\\test\\bug_fix\\eText\\ER6681503\\template.rtf";
   String xsl = "c:\\test\\bug_fix\\eText\\ER6681503\\test.xsl";
   Schema2XMLBuilder test = new Schema2XMLBuilder(txt, xsd, xml);
   test.process();
 }
}
