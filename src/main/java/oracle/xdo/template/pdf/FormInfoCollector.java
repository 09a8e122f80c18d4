/*
 * Builds a table of AcroForm field information from raw PDF object text, keyed by each field's
 * dotted full name. The constructors or setPDFInfo bind the object tables and catalog key and load
 * the font cache. Most getters run init lazily while needInitialize is true. init walks every
 * page's widget annotations up their parent chains and records keys, fonts, coordinates, type and
 * value for each field. It also gathers repeat markers, aliases and page-break flags from each
 * field's short description, then collectAllRepeatableInfo assigns repeatable fields to
 * RepeatObjects through the inner RepeatVars.
 */
package oracle.xdo.template.pdf;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.exception.FatalException;
import oracle.xdo.template.pdf.exception.RepeatException;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.PDFObjectDictionary;
import oracle.xdo.template.pdf.util.VersionUtil;
import oracle.xdo.template.pdf.util.XDOTable;

/**
 * This class parses each acroform field and collects all the information about the 
 * associated widget and the object to be placed inside the widget. 
 * More specifically, each widget contains the title of the associated widget. And
 * so this class goes through all the widget annotations searching for the title of 
 * the widget.
 */
public class FormInfoCollector 
{
	public static final String RCS_ID = "$Header$";
	/**
	 * Registration with VersionInfo happens once, when the class is initialized, as a side effect
	 * of computing this constant.
	 */
	public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, 
		"oracle.xdo.template.pdf");
	private Vector objectNumbers = null;
	private Vector allocFlags = null;
	/**
	 * Maps an Integer object key to that object's raw text; init casts each entry to String and
	 * searches it for keywords such as /AcroForm, /Subtype and /Widget.
	 */
	private Hashtable objectStorage = null;
	/**
	 * Full dotted field name to a Hashtable of that field's attributes, such as FieldKey,
	 * WidgetKeys, ApKeys, PageKey, FieldType and, when present, FieldValue and FieldShortDesc.
	 */
	private Hashtable formsCollector = null;
	/**
	 * Cached copy of formsCollector without reserved and BODY_START/BODY_END names; init sets it
	 * to null so it is rebuilt after each parse.
	 */
	private Hashtable mFieldInfoExceptKeyword = null;
	/**
	 * Cached copy of formsCollector whose per-field tables lack FieldValue.
	 */
	private Hashtable fieldInfoExceptValue = null;
	private Hashtable fontCache = null;
	/**
	 * Stays true when init returns early (catalog without /AcroForm, or no page keys), so every
	 * later getter calls init again.
	 */
	private boolean needInitialize = true;
	private Hashtable mDefaultFontTable = null; // Hashtable for re-using default font info
	private Integer catalogKey = null;
	/**
	 * Maps a rep_field type to a full field name; created on the first field that carries
	 * rep_field, otherwise null.
	 */
	private XDOTable repeatableInfoTable = null;
	private XDOTable aliasTable = null;
	private XDOTable moveableFieldTable = null;
	/**
	 * Smallest top coordinate (FieldCoordinate index 1) among group fields whose rep_field starts
	 * with T1_G; 0 means no value yet.
	 */
	private float lowestGroupPos = 0;
	private RepeatVars mRepeatVars = null;
	/**
	 * Full names of fields whose short description has page_break set to yes.
	 */
	private Vector mPageBreakFields = null;
	
	private PDFObjectDictionary mPDFObjectDictionary = null;
	
	public FormInfoCollector () 
	{
	}
	
	/**
	 * The font cache is read here once, so init and later parses of the same document reuse it.
	 */
	public FormInfoCollector(Vector _objectNumbers, Vector _allocFlags, 
		Hashtable _objectStorage, Integer _catalogKey) 
	{
		formsCollector = new Hashtable();
		objectNumbers = _objectNumbers;
		objectStorage = _objectStorage;
		allocFlags = _allocFlags;
		catalogKey = _catalogKey;
		
		/*
		 * In order to save the time to go through the font cache stuff, the
		 * font cache is initialized on this class creation time.
		 */
		fontCache = FormUtil.getFontCache(catalogKey, objectStorage);
	} // constructor

	/**
	 * Keeps the dictionary as well, because init needs it to add a default font when the PDF has
	 * none.
	 */
	public FormInfoCollector(PDFObjectDictionary pdfObjectDictionary, 
		Integer _catalogKey) 
	{
		this(pdfObjectDictionary.getObjectNumbers(),
			 pdfObjectDictionary.getAllocFlags(),
			 pdfObjectDictionary.getObjectStorage(),
			 _catalogKey);

		mPDFObjectDictionary = pdfObjectDictionary;
	}

	/**
	 * Rebinds this collector to another document for reuse and sets needInitialize, so the next
	 * getter parses the new document.
	 */
	public void setPDFInfo(PDFObjectDictionary pdfObjectDictionary, Integer _catalogKey) 
	{
		formsCollector = new Hashtable();
		fieldInfoExceptValue = new Hashtable();

		objectNumbers = pdfObjectDictionary.getObjectNumbers();
		objectStorage = pdfObjectDictionary.getObjectStorage();
		allocFlags = pdfObjectDictionary.getAllocFlags();
		catalogKey = _catalogKey;
		
		fontCache = FormUtil.getFontCache(catalogKey, objectStorage);
		repeatableInfoTable = null;
		mRepeatVars = null;
		needInitialize = true;
		mPDFObjectDictionary = pdfObjectDictionary;
	}

	private void init() throws Exception
	{
		try 
		{
			Logger.log("FormInfoCollector is being initialized......", 
                1);
			mFieldInfoExceptKeyword = null;
			Vector kidsObjNo = null; 
			Vector apKeys = null;
			String pageElements = null;
			// Every object key already handled (widgets, named parents, kids and appearance
			// references) goes here, so an annotation reached again from another page or as a kid
			// is not processed twice.
			Vector completionTable = new Vector(); // used for refraining repeat operation.
			Hashtable fieldInfo = null;
			// A catalog without /AcroForm has no fields; returning here leaves formsCollector
			// unchanged.
			if( ((String)objectStorage.get(catalogKey)).indexOf("/AcroForm") == -1 ) return;
			
			mDefaultFontTable = FormUtil.getDefaultFontInfo(
				catalogKey, 
				objectNumbers, 
				objectStorage, 
				fontCache);
			// Default font info is what any field without its own font falls back to below.
			if( mDefaultFontTable == null )
			{
				// Could happen with broken PDF yet usable by Acrobat
				// eg. file has no Font tag!
				// And add a font tag to the file and use it 
				mDefaultFontTable = FormUtil.addDefaultFont(
					mPDFObjectDictionary);
			}
            
			// page objects
			Vector pageObjects = FormUtil.getPageKeys(catalogKey, objectStorage);
			if( pageObjects == null ) return;
			
			int pageSize = pageObjects.size();
			for( int i=0; i<pageSize; i++)
			{
				Integer key = (Integer)pageObjects.elementAt(i);
				// get widget keys in every page object
				Vector widgetKeys = FormUtil.getWidgetKeys(key, objectStorage);
				if( widgetKeys == null ) continue;
				int widgetSize = widgetKeys.size();
				for(int j=0; j<widgetSize; j++) 
				{
					Integer widgetKey = (Integer)widgetKeys.elementAt(j);
					
					if( completionTable.indexOf(widgetKey) != -1 ) {
						continue;
					}
					completionTable.addElement(widgetKey);

					pageElements = null;
					pageElements = (String)objectStorage.get(widgetKey);
					int subIdx = pageElements.indexOf("/Subtype");
					int widIdx = pageElements.indexOf("/Widget");

					// The object is skipped unless both keywords occur and /Widget begins less
					// than 15 characters after /Subtype; for "/Subtype/Widget" the distance is 8,
					// so it is kept.
					if( subIdx == -1 || widIdx == -1 || widIdx-subIdx >= 15 ) 
					{
						// The widget keyword should be near to Subtype keyword
						continue;
					}

					StringBuffer fullFieldName = new StringBuffer();
					String formName = null;
					String parentData = null;

					formName = FormUtil.getFormName(widgetKey, objectStorage);
					// An annotation without its own name is a kid of a named field, so processing
					// switches to the parent; a parent key of 0 means there is none and the
					// annotation is dropped.
					if( formName == null ) 
					{
						widgetKey = FormUtil.getParentKey(widgetKey, objectStorage);
						if( widgetKey.intValue() == 0 ) continue;
						
						completionTable.addElement(widgetKey);
						formName = FormUtil.getFormName(widgetKey, objectStorage);
						parentData = (String)objectStorage.get(widgetKey);
					} // if
					
					// From here on fieldObjNo is the named field object, while widgetKey moves up
					// the parent chain.
					Integer fieldObjNo = widgetKey; // the possible first one
					fullFieldName.append(formName);
					
					// Get the field value
					Object fieldValue = FormUtil.getFieldValue(fieldObjNo, objectStorage);
					Integer parentKey = null;
						
					// Each named ancestor is prefixed with a dot, so a field "city" under a parent
					// "addr" becomes "addr.city"; the climb stops at key 0 or at an unnamed
					// parent.
					while( (parentKey = FormUtil.getParentKey(widgetKey, objectStorage)).intValue() > 0)
					{
						completionTable.addElement(parentKey);
						formName = FormUtil.getFormName(parentKey, objectStorage);
						if( formName == null ) break;
						fullFieldName.insert(0, (formName+"."));
						widgetKey = parentKey;
					}

					// The field's kids are its widget annotations; a field without kids is itself
					// the widget.
					kidsObjNo = FormUtil.getKidsObjNo((String)objectStorage.get(fieldObjNo));
					if( kidsObjNo == null ) 
					{
						kidsObjNo = new Vector(1);
						kidsObjNo.addElement(fieldObjNo);
					} 

					apKeys = new Vector(1);
					// apKeys stays index-aligned with kidsObjNo, holding null for a kid without an
					// appearance reference.
					for(int k=0; k<kidsObjNo.size(); k++) 
					{
						Integer kidsobjectKey = (Integer)kidsObjNo.elementAt(k);
						String kidsObject = (String)objectStorage.get(kidsobjectKey);
						Integer apRef = FormUtil.getAPRef(kidsObject);
						completionTable.addElement(kidsobjectKey);
						if( apRef != null )completionTable.addElement(apRef);
						apKeys.addElement(apRef);
					}
					
					Hashtable fontInfo = FormUtil.getFontInfo(fieldObjNo, objectNumbers,
						objectStorage, fontCache);
					
					// The fallback is a shallow copy of the default font table, so per-field puts
					// do not alter the shared table.
					if( fontInfo == null  ) 
					{
						// Consider Default Font Info.
						if (( fontInfo = 
								(Hashtable)mDefaultFontTable.clone())==null ) continue;
					}
					
					fieldInfo = FormUtil.getFieldInfo(fontInfo, fieldObjNo, objectStorage);
					Hashtable htShort = FormUtil.getAttrsFromShortDesc(
						fieldObjNo, objectStorage);
					if( htShort != null )
					{
						String reptype = (String)htShort.get("rep_field");
						if( reptype != null )
						{
							if( repeatableInfoTable == null )
							{
								repeatableInfoTable = new XDOTable();
								mRepeatVars = new RepeatVars();
							}
							// A full name already in the repeatable table is skipped completely,
							// including the put into formsCollector below.
							if( repeatableInfoTable.getValues().indexOf(
								fullFieldName.toString()) != -1 ) continue;

							repeatableInfoTable.addFieldInfo(reptype, 
								fullFieldName.toString());

							if( reptype.startsWith("T1_G") )
							{
								/*
								 * This logic is only for keeping the higher position
								 * Group Field, this logic doesn't allow Co-Co (Control
								 * Control)'s Template physical relationships.
								 */
								// FieldCoordinate
								float fieldTop = VersionUtil.parseFloat(
									((String[])fieldInfo.get("FieldCoordinate"))[1]);
								// Zero doubles as "unset", so the first group field's top is taken
								// as is and later ones keep the minimum.
								if( lowestGroupPos == 0 ) lowestGroupPos = fieldTop;
								else lowestGroupPos = fieldTop < lowestGroupPos ? 
									fieldTop : lowestGroupPos;
							}
							else if( "BODY_START".equalsIgnoreCase(reptype) )
							{
								// Page keys are recorded only the first time a BODY_START name is
								// seen, because addBodyStart returns false for duplicates.
								if( mRepeatVars.addBodyStart(fullFieldName.toString()) )
								{
									Vector pagekeys = FormUtil.getSubPageKeys(
										fieldObjNo, objectStorage);
									mRepeatVars.addBodyStartPageKeys(
										fullFieldName.toString(), pagekeys);
								}
							}
							else if( "BODY_END".equalsIgnoreCase(reptype) )
							{
								mRepeatVars.addBodyEnd(fullFieldName.toString());
							}
						}

						// alias info
						String valueAlias = (String)htShort.get("alias");
						if( valueAlias != null )
						{
							if( aliasTable == null )
								aliasTable = new XDOTable();
							aliasTable.addFieldInfo(
								fullFieldName.toString(), valueAlias);
						}

						String pagebreak = (String)htShort.get("page_break");
						if( pagebreak != null && "yes".equalsIgnoreCase(pagebreak) )
						{
							if( mPageBreakFields == null )
								mPageBreakFields = new Vector();
							mPageBreakFields.addElement(fullFieldName.toString());
						}
					}
					
					// FieldValue is stored only when the field has one, which is why getFieldValue
					// can return null for a known field.
					if( fieldValue != null ) fieldInfo.put("FieldValue", fieldValue);
					fieldInfo.put("FieldKey", fieldObjNo);
					fieldInfo.put("WidgetKeys", kidsObjNo);
					fieldInfo.put("ApKeys", apKeys);
					fieldInfo.put("PageKey", key);
					
					// A failure here is only logged; the entry then lacks FieldType and
					// getFieldType reports -1 for it.
					try { // Get the field Type
						int typeNumber = FormUtil.getFieldType(fieldObjNo, objectStorage);
						fieldInfo.put("FieldType", new Integer(typeNumber));
					} 
					catch( Exception e ) 
					{
						if( Logger.isEnabled(1) )
						{
						  Logger.log(e, 1);
						  Logger.log("Field Type couldn't be obtained for this field. " +
								"Key ---> " + fieldObjNo.toString(), 1);
						}
					}
					if( htShort != null )
						fieldInfo.put("FieldShortDesc", htShort);

					{ // Get the show-page Tag, and Link to 
						String un_ty = FormUtil.getShortDesc(fieldObjNo, objectStorage);
						if( un_ty != null )
						{
							un_ty = un_ty.trim();
							// Only short descriptions written as a processing instruction,
							// "<?...?>", are checked for show-page and link keywords; indexOf
							// greater than 0 cannot match at position 0 after the "<?" prefix.
							if( un_ty.startsWith("<?") && un_ty.endsWith("?>") )
							{
								if( un_ty.indexOf("show-page") > 0 )
								{
									fieldInfo.put("FieldShowPage", un_ty);
								}

								if( un_ty.indexOf("link-source") > 0 )
								{
									String target = getLinkSource(un_ty);
									if( target != null )
									{
										fieldInfo.put("FieldLinkSource", target);
									}
								}

								if( un_ty.indexOf("link-destination") > 0 )
								{
									String target = getLinkDestination(un_ty);
									if( target != null )
									{
										fieldInfo.put("FieldLinkDest", target);
									}
								}
							}
						}
					}

					// A later field with the same full name replaces the earlier entry.
					formsCollector.put(fullFieldName.toString(), fieldInfo);
				} // inner for
			} // for
			
			// mRepeatVars exists only when some field carried rep_field.
			if( mRepeatVars != null )
				collectAllRepeatableInfo();
			
			needInitialize = false;
			fieldInfo = null;
			Logger.log("FormInfoCollector initialization is done......", 
                1);
		} catch(Exception e) 
		{
			// Any failure, including a RepeatException from the repeat checks, surfaces as this
			// FatalException with a generic message.
			throw new FatalException("The template seems to be in either corrupted one or "+
				"newer version than PDF1.4");
		}
	}

	/**
	 * For the text <?link-source: target-id="abc"?> the part after "link-source:" is cut at "?>"
	 * and trimmed to target-id="abc"; skipping 9+2 characters past target-id leaves abc", and
	 * cutting at the last quote gives abc. Returns null when either marker is absent.
	 */
	private String getLinkSource(String shortdesc)
	{
		if( shortdesc == null ) return null;
		int pos = shortdesc.indexOf("link-source:");
		if( pos == -1 ) return null;
		String linkstr = shortdesc.substring(pos+
		  "link-source".length() + 1);
		linkstr = linkstr.substring(0, linkstr.indexOf("?>")).trim(); 
		pos = linkstr.indexOf("target-id=\"");
		if( pos == -1 ) return null;
		linkstr = linkstr.substring(pos+"target-id".length()+2).trim();
		return linkstr.substring(0, linkstr.lastIndexOf("\"")).trim();
	}

	/**
	 * Parses the link-destination keyword the same way as getLinkSource, returning the target-id
	 * value or null.
	 */
	private String getLinkDestination(String shortdesc)
	{
		if( shortdesc == null ) return null;
		int pos = shortdesc.indexOf("link-destination:");
		if( pos == -1 ) return null;
		String linkstr = shortdesc.substring(pos+
		  "link-destination".length() + 1);
		linkstr = linkstr.substring(0, linkstr.indexOf("?>")).trim(); 
		pos = linkstr.indexOf("target-id=\"");
		if( pos == -1 ) return null;
		linkstr = linkstr.substring(pos+"target-id".length()+2);
		return linkstr.substring(0, linkstr.lastIndexOf("\"")).trim();
	}
	
	/**
	 * Requires equal numbers of BODY_START and BODY_END names, creates one RepeatObject per
	 * BODY_START and files each repeatable field into the RepeatObject whose BODY_START page keys
	 * include that field's page.
	 */
	private void collectAllRepeatableInfo() throws RepeatException, Exception
	{
		try
		{
			int bodyStartSize = mRepeatVars.getBodyStartSize();
			int bodyEndSize = mRepeatVars.getBodyEndSize();

			if( bodyStartSize != bodyEndSize ) throw new RepeatException(
				"===> The number of BodyStart field is different from "+
				"the one of BodyEnd field <===");
        
			// With zero BODY_START names the counts are both zero, so the following condition
			// holds whenever this line does not return.
			if( bodyStartSize == 0 ) return; // No repeat operation
			else if( bodyStartSize > 0 && bodyEndSize > 0 ) 
			{
				mRepeatVars.initRepeatObjects();
				Vector keys = repeatableInfoTable.getKeys();
				int keySize = keys.size();
				for(int i=0; i<keySize; i++) 
				{
					String value = repeatableInfoTable.getValue(i);
					Hashtable tempHash = (Hashtable)formsCollector.get(value);
					Integer fieldKey = (Integer)tempHash.get("FieldKey");
					Integer pageKey = FormUtil.getPageKey(fieldKey, objectStorage);
					// The index found in the page-key table is used directly as the index into
					// repeatObjects.
					int idx = mRepeatVars.indexOfTemplate(pageKey);
					if( idx != -1 )
					{
						mRepeatVars.repeatObjects[idx].addRepeatableFieldInfo(
							keys.elementAt(i), value);
						if( mPageBreakFields != null && 
							mPageBreakFields.indexOf(value) != -1 )
							mRepeatVars.repeatObjects[idx].addPageBreakFieldName(value);
					} else
					{
						// A field whose page is under no BODY_START is logged and left out of
						// every RepeatObject.
						Logger.log(value + " field page key is incorrect, "+
							"thus, this field is not included anywhere.", 1);
					}
					tempHash = null;
				} // for
			} // else if
		} 
		catch( Exception e ) 
		{
			throw e;
		}
	} // collectAllRepeatableInfo

	private void findMoveableFields() 
	{
		float groupTop = 0;
		try 
		{
			if( repeatableInfoTable != null )
			{
				Vector keys = repeatableInfoTable.getKeys();
				String value = repeatableInfoTable.getValue(keys.indexOf("BODY_START"));
				Hashtable tempHash = (Hashtable)formsCollector.get(value);
				Integer fieldKey = (Integer)tempHash.get("FieldKey");
				Integer tempKey = FormUtil.getPageKey(fieldKey, objectStorage);
				float groupBot = VersionUtil.parseFloat(((String[])tempHash.get("FieldCoordinate"))[1]); 
				value = repeatableInfoTable.getValue(keys.indexOf("BODY_END"));
				tempHash = (Hashtable)formsCollector.get(value);
				groupTop = VersionUtil.parseFloat(((String[])tempHash.get("FieldCoordinate"))[3]); 
	      
				// Check the field top
				Enumeration fieldNames = formsCollector.keys();
				Vector valueContainer = repeatableInfoTable.getValues();
				while( fieldNames.hasMoreElements() ) 
				{
					Object obj = fieldNames.nextElement();
					if( valueContainer.indexOf(obj) != -1 ) continue; // do not insert repeatable ones.
					tempHash = (Hashtable)formsCollector.get(obj);
					fieldKey = (Integer)tempHash.get("FieldKey");
					Integer templateKey = FormUtil.getPageKey(fieldKey, objectStorage);
					if (templateKey.intValue() == tempKey.intValue()) 
					{
						String[] tempCoordi = (String[])tempHash.get("FieldCoordinate");
						float currBot = VersionUtil.parseFloat(tempCoordi[3]);
						float currTop = VersionUtil.parseFloat(tempCoordi[1]);
						if(groupBot > currBot &&
							groupTop < currTop) 
						{
							if (moveableFieldTable == null)
								moveableFieldTable = new XDOTable();
							moveableFieldTable.addFieldInfo((String)obj, 
								new Float(lowestGroupPos-currBot));
						}
					}
				} // while
			} // if
		} 
		catch (Exception e) 
		{
	      Logger.log(e);
		}
	}

	/**
	 * Returns the live table, so changes made by a caller are seen by every other getter.
	 */
	public Hashtable getFieldInfo() throws Exception 
	{
		if( needInitialize ) init();
		return formsCollector;
	}

	/**
	 * With includeValue false the copy without FieldValue is built once and reused until the next
	 * init clears it.
	 */
	public Hashtable getFieldInfo(boolean includeValue) throws Exception
	{
		if( needInitialize ) 
		{
			init();
			// clear cache during initialize
			fieldInfoExceptValue = null;
		}
		
		if( includeValue ) return formsCollector;
		else if( fieldInfoExceptValue != null ) return fieldInfoExceptValue;
		else
		{
			initFieldInfoExceptValue();
			return fieldInfoExceptValue;
		}
	} // getFieldInfo(boolean includeValue)

	/**
	 * The outer clone is shallow, so each entry is replaced by its own clone with FieldValue
	 * removed; formsCollector's inner tables keep their values, and other nested objects stay
	 * shared.
	 */
	private void initFieldInfoExceptValue()
	{
		// Clone field info hash table 
		fieldInfoExceptValue = (Hashtable)formsCollector.clone();

		// Remove field value from each hash table for field
		Enumeration fieldNames = formsCollector.keys();
		while( fieldNames.hasMoreElements() )
		{
			Object name = fieldNames.nextElement();
			Hashtable step2 = (Hashtable)((Hashtable)formsCollector.get(name)).clone();
			step2.remove("FieldValue");
			fieldInfoExceptValue.put(name, step2);
		}
	} // initFieldInfoExceptValue
    
	/**
	 * Switches the catalog key and always reruns init, whatever includeValue is; init adds to the
	 * existing formsCollector, so earlier entries remain unless a new one has the same name.
	 */
	public Hashtable getFieldInfo(boolean includeValue, Integer mCatalogKey) throws Exception {
		catalogKey = mCatalogKey;
		init();
		return formsCollector;
	}

	public Enumeration getFieldNames() throws Exception {
		if( needInitialize ) init();
		return formsCollector.keys();
	}

	/**
	 * With includeValue false the names exclude the page-number placeholders and the BODY_START
	 * and BODY_END fields.
	 */
	public Enumeration getFieldNames(boolean includeValue) throws Exception {
		if( includeValue ) return getFieldNames();
		if( needInitialize ) init();

		// The name list is built on the first call and reused until the next init.
		if( mFieldInfoExceptKeyword == null )
			mFieldInfoExceptKeyword = removeReservedNames(formsCollector);

		return mFieldInfoExceptKeyword.keys();
	}

	/**
	 * Works on a shallow copy, so src is untouched; keys and values of repeatableInfoTable are
	 * read by the same index, pairing each rep_field type with its field name.
	 */
	private Hashtable removeReservedNames(Hashtable src)
	{
		if( src == null ) return null;
		Hashtable dest = (Hashtable)src.clone();
		dest.remove("@pagenum@");
		dest.remove("@pagetotal@");
		if( repeatableInfoTable == null ) return dest;
		else
		{
			Vector keys = repeatableInfoTable.getKeys();
			if( keys != null )
			{
				int size = keys.size();
				for( int i=0; i<size;i++ )
				{
					// Exculuding only BODY_START and BODY_END from Field Info
					// which could cause the serious trouble on treating repeat
					// operation.
					String key = (String)keys.elementAt(i);
					if( "BODY_START".equalsIgnoreCase( key ) || 
						"BODY_END".equalsIgnoreCase( key ) 
					)
					{
						key = repeatableInfoTable.getValue(i);
						dest.remove( key );
					}
				}
			}
		}
		return dest;
	}
    
	/**
	 * Returns null both for an unknown name and for a field that has no stored value.
	 */
	public Object getFieldValue(String fieldName) throws Exception {
		if( needInitialize ) init();
		Hashtable tempHash = (Hashtable)formsCollector.get(fieldName);
		if( tempHash != null ) 
		{
			Object obj = tempHash.get("FieldValue");
			tempHash = null;
			return obj;
		} else return null;
	}
    
	/**
	 * Returns -1 for an unknown name or when the type could not be read during init.
	 */
	public int getFieldType(String fieldName) throws Exception {
		if( needInitialize ) init();
		Hashtable tempHash = (Hashtable)formsCollector.get(fieldName);
		
		if( tempHash != null ) 
		{
			Integer obj = (Integer)tempHash.get("FieldType");
			if( obj != null ) return obj.intValue();
			else return -1;
		} else 
		{
			return -1;
		}
	}

	public Integer getObjectID(String fieldName) throws Exception {
		if( needInitialize ) init();
		Hashtable tempHash = (Hashtable)formsCollector.get(fieldName);
		if( tempHash != null ) 
		{
			return (Integer)tempHash.get("FieldKey");
		} else return null;
	}

	public XDOTable getRepeatableInfo() throws Exception {
		if( needInitialize ) init();
		return repeatableInfoTable;
	}

	public XDOTable getAliasInfo() throws Exception {
		if( needInitialize ) init();
		return aliasTable;
	}

	public XDOTable getMoveableFieldInfo() throws Exception {
		if( needInitialize ) init();
		return moveableFieldTable;
	}
    
	public Hashtable getFontCache() 
	{
		return fontCache;
	}

	/**
	 * Null when no field carried rep_field, and also when none of them was a BODY_START, since
	 * initRepeatObjects then never runs.
	 */
	public RepeatObject[] getRepeatObjects() throws Exception {
		if( needInitialize ) init();
		if( mRepeatVars == null ) return null;
		else return mRepeatVars.repeatObjects;
	}

	/**
	 * Returns Default Font Table which is useful for
	 * the extraction of Default Font Info only once.
	 * @return Hashtable Default Font Table
	 */
	protected Hashtable getDefaultFontTable()
	{
		return mDefaultFontTable;
	} // getDefaultFontTable

	/**
	 * Tracks BODY_START and BODY_END names found during init, plus the page keys under each
	 * BODY_START, and holds the RepeatObjects built from them.
	 */
	class RepeatVars 
	{
		private Vector bodyStartVector = null;
		private Vector bodyEndVector = null;
		public XDOTable bodyStartPageKeyTable = null;
		public RepeatObject[] repeatObjects = null;
		/**
		 * Only the initial capacity of the two name vectors; they grow past it.
		 */
		private final int capacity = 5;

		public RepeatVars() 
		{
			bodyStartVector = new Vector(capacity);
			bodyEndVector = new Vector(capacity);
			bodyStartPageKeyTable = new XDOTable();
		}
        
		/**
		 * Creates one empty RepeatObject per BODY_START name, replacing any earlier array.
		 */
		public void initRepeatObjects() 
		{
			int numberOfBodyStart = bodyStartVector.size();
			repeatObjects = new RepeatObject[numberOfBodyStart];
			for( int i=0; i<numberOfBodyStart; i++)
				repeatObjects[i] = new RepeatObject();
		}
        
		public boolean addMoveableField(String fieldName, Integer pageKey, 
			Hashtable value, float tempHeight) throws Exception {
			int idx = indexOfTemplate(pageKey);
			if (idx == -1) return false;
			return repeatObjects[idx].checkAndAddMoveableField(fieldName, value, tempHeight);
		}
        
		/**
		 * Duplicate names are ignored, which keeps the BODY_START and BODY_END counts comparable.
		 */
		public boolean addBodyStart(String name) {
			// When any BODY_START is added, it give the boolean TRUE.
			if (bodyStartVector.indexOf(name) == -1) {
				bodyStartVector.addElement(name);
				return true;
			} else return false;
		}
        
		public boolean addBodyEnd(String name) {
			// When any BODY_END is added, it give the boolean TRUE.
			if (bodyEndVector.indexOf(name) == -1) {
				bodyEndVector.addElement(name);
				return true;
			} else return false;
		}
        
		public void addBodyStartPageKeys(String name, Vector pagekeys) {
			bodyStartPageKeyTable.put(name, pagekeys);
		}
        
		public int getBodyStartSize() {
			return bodyStartVector.size();
		}
        
		public int getBodyEndSize() {
			return bodyEndVector.size();
		}
        
		/**
		 * Returns the position of the first BODY_START page-key vector containing key, or -1 when
		 * no vector does.
		 */
		public int indexOfTemplate(Integer key) {
			Vector v = bodyStartPageKeyTable.getValues();
			int size = v.size();
			for(int i=0; i<size; i++) {
				if (((Vector)v.elementAt(i)).indexOf(key) != -1) return i;
			}
			return -1;
		}
	} 
}
