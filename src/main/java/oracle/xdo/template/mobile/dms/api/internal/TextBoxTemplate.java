/*
 * Builds a tree of typed items from a text-box element so its styled content can be walked later.
 * Content, Div, Span and Anchor first parse the element's inline "style" attribute into a sorted
 * property map. They then call createChildItems, which recursively turns non-blank text runs into
 * Text items and div/p, span, br, object and a elements into the matching subclasses. addChild
 * records each child's parent and its index among its siblings, and getPreviousSibling relies on
 * both. Object items also copy every raw attribute, map several class aliases to one canonical
 * kind and, for date or time kinds, format the current moment with the owner's locale, time zone
 * and format attributes.
 */
package oracle.xdo.template.mobile.dms.api.internal;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import oracle.xdo.template.mobile.dms.common.internal.DMSDateFormatter;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * TextBoxTemplate - Interface represents a template of a text box. 
 */

public interface TextBoxTemplate extends ComponentTemplate
{
	public List <Item> getTextBoxItems();
	public String getTextBoxFontSize();
	public String getTextContent();
	
	public abstract static class Item
	{
		String mDefaultFontSize="9pt";
		String mItemName="text";
		/**
		 * A TreeMap keeps property keys sorted, and a later put for the same key replaces the
		 * earlier value.
		 */
		Map<String, String> mProperties = new TreeMap<String, String> ();
		TextBoxTemplate mOwner = null;
		/**
		 * The owner must be non-null here, since the default font size is read from it at once and
		 * overrides the field initializer.
		 */
		public Item(String itemName, TextBoxTemplate owner){
			mDefaultFontSize=owner.getTextBoxFontSize();
			mItemName=itemName;
			mOwner = owner;
		}

		public String getDefaultFontSize()
		{
			return mDefaultFontSize;
		}
					
		/**
		 * The rank is the child's index in its parent's mChildren list, and only addChild assigns
		 * it.
		 */
		void setSiblingsRank (int rank)
		{
			mSiblingsRank = rank;
		}
		void setProperty(String key,String value){
			mProperties.put(key, value);
		}

		public int getSiblingsRank()
		{
			return mSiblingsRank;
		}
		/**
		 * Returns null for a root, for a first child (rank 0) and when the parent has a single
		 * child; for example, a child of rank 2 gets the item at index 1.
		 */
		public Item getPreviousSibling(){
			Item sibling = null;
			
			if (mParent != null)
			{
				List <Item> allSiblings = mParent.getChildItems();
				
				if (allSiblings != null && allSiblings.size() > 1 && mSiblingsRank > 0)
				{
					sibling = allSiblings.get(mSiblingsRank - 1);
				}
			}
			
			return sibling;	
		}
		
		/**
		 * The rank is taken from the list size before the append, so ranks run 0, 1, 2 in
		 * insertion order. The list is created lazily, so a childless item reports null from
		 * getChildItems, not an empty list.
		 */
		protected void addChild(Item child)
		{
			if (mChildren == null)
			{
				mChildren = new ArrayList<Item> ();
			}
			child.setSiblingsRank (mChildren.size());
			mChildren.add (child);
			child.setParent (this);
		}
		protected void setParent(Item parent){
			mParent = parent;
		}
		/**
		 * Splits the style on ";" and then on ":", so "font-size: 10pt; color:red" yields
		 * font-size=10pt and color=red. Pieces without a colon are skipped, and only the text
		 * between the first and second colon becomes the value.
		 */
		void initialize(XMLElement xptElement, TextBoxTemplate owner)
		{
            String styleValue = xptElement.getAttribute("style");
            if (styleValue != null)
            {
            	String[] pairs = styleValue.split(";");
            	if (pairs != null && pairs.length > 0)
            	{
            		for (String pair : pairs)
            		{
            			if (pair != null && pair.contains(":"))
            			{
            				String[] props = pair.split(":");
            				if (props.length > 1)
            				{
            					addItemProperty(props[0].trim(), props[1].trim());
            				}
            			}
            		}	
            	}
            }

		}
		
		public String getItemName() {
			return mItemName;
		}
		
		private void addItemProperty(String key,String value) {
			mProperties.put(key, value);
		}

		public Map<String,String> getItemProperties() {
			return mProperties;
		}
		
		@Override
		public String toString(){
			
			return mItemName;
		}
		
		public abstract boolean isDiv(); 
		
		public List <Item> getChildItems()
		{
			return mChildren;
		}
		
		/**
		 * Keeps the first-to-last non-blank run plus adjoining spaces. "  hello  " comes back
		 * unchanged, while "\n    hello\n  " becomes "    hello" because the newlines are dropped.
		 * Text that is blank apart from a lone space gives "", and only ' ' counts as a space in
		 * the loops, so tabs next to the token are dropped.
		 */
		private static String trimWhiteSpaces(String txt)
		{
			// don't consider a single space to be a white-space sequence
			if (txt.length() == 1 && txt.endsWith (" "))
			{
				return txt;
			}
			
			String retStr = "";
			String trimmed = txt.trim();
			int startIndex = 0;
			int endIndex = 0;
			
			int endTrimmedIndex = 0;
			
			if (!trimmed.isEmpty())
			{
				startIndex = txt.indexOf (trimmed);
				endTrimmedIndex = startIndex + trimmed.length();		

				// The prefix ends one past startIndex, so it includes the first non-blank
				// character, which stops the forward space search there.
				String prefix = txt.substring(0,  startIndex + 1);
				
				if (startIndex > 0)
				{
					// Only a newline before the first token matters; in that case the kept text
					// starts at the first space after that newline.
					int newlineIndex = txt.substring (0, startIndex).lastIndexOf ('\n');
					if (newlineIndex >= 0)
					{
						// shift startIndex to the first space character after the most recent new-line
						for (int index = newlineIndex; index < prefix.length(); ++index)
						{
							int ch = prefix.charAt (index);
							if (ch == ' ')
							{
								startIndex = index;
								break;
							}
						}
					}
					else
					{	
						// account for preceding white-space in front of the first token 
						for (int index = startIndex; index > 0; --index)
						{
							int ch = prefix.charAt(index - 1);
							if (ch != ' ')
							{
								break;
							}
							--startIndex;
						}
					}
				}
							
				// account for following white-space trailing the last token 
				endIndex = endTrimmedIndex;
				
				for (int index = endTrimmedIndex; index < txt.length(); ++index)
				{
					int ch = txt.charAt (index);
					if (ch != ' ')
					{
						break;
					}
					++endIndex;
				}			
			}
			
			if (endIndex > startIndex)
			{
				retStr = txt.substring(startIndex, endIndex);
			}
						
			return retStr;
		}
	
		/**
		 * Children are added in document order. Other element types, comments and CDATA nodes are
		 * skipped together with their subtrees. Blank text nodes produce no item.
		 */
		public void createChildItems(XMLElement currElem, TextBoxTemplate owner)
		{
		   NodeList childNodes = currElem.getChildNodes();
		   String parentName = currElem.getNodeName();
		   if (childNodes != null && childNodes.getLength() > 0) 
		   {
			     int len = childNodes.getLength();
			     for (int i = 0; i < len; i++)
			     {
			    	 Node node = childNodes.item(i);
			          if (node.getNodeType() == Node.TEXT_NODE)
			          {
			              String txt = node.getTextContent();
			              if (txt != null)
			              {
			            	  txt = Item.trimWhiteSpaces (txt);
			            	  if (!txt.isEmpty())
			            	  {
				            	  Item item = new Text("text",txt, owner);
				                  addChild(item);
			            	  }
			              }
			          }
					// if this is an element
				   else if (node.getNodeType() == Node.ELEMENT_NODE) 
				   {
					       String nodeName = node.getNodeName();		            
				            XMLElement elem = (XMLElement)node; 
				            // Tag names are matched case-insensitively, and p is built exactly
				            // like div.
				            if (nodeName.equalsIgnoreCase("div") || nodeName.equalsIgnoreCase("p")) 
			            	{			            		
				            	Item div = new Div("div", elem,owner);	
				            	addChild (div);				            				            			            
				            } 
				            else if (nodeName.equalsIgnoreCase("span"))
			            	{
				            	Item span = new Span("span", elem,owner);
				            	// This comparison is case-sensitive, so only a span directly
				            	// inside an element named exactly "a" gets the underline.
				            	if (parentName.equals("a")){
				            		span.setProperty("text-decoration", "underline");
				            	}
				            	addChild (span);				            	
				            }	
			            	else if (nodeName.equalsIgnoreCase("br"))
			            	{
				            	Item br = new Br("br", elem, owner);
				            	addChild (br);
				            }	
			            	else if (nodeName.equalsIgnoreCase("object"))
			            	{
			            		// Here Object is the nested item class, not java.lang.Object. Date
			            		// and time values are formatted only after construction, once the
			            		// kind is known.
			            		Object obj = new Object("object", elem, owner);			            		
			            		if (obj.isDateTimeObject())
			            		{
			            			Locale loc = owner.getLocale();
			            			TimeZone tz = owner.getTimeZone();
			            			obj.initializeDateTimeObject (loc, tz);
			            		}
			            		addChild (obj);
			            	}			            
			            	else if (nodeName.equalsIgnoreCase("a") )
			            	{
			            		Item anchor = new Anchor("a", elem, owner);
			            		//inherit text-decoration from the enclosing item
			            		String textDecoration = mProperties.get("text-decoration");
			            		if(textDecoration!=null && !textDecoration.equals("none")){
			            			((Anchor)anchor).setTextDecoration(textDecoration);
			            		}
			            		addChild (anchor);
			            	}
				   }
			     }
		   }
		}
		List<Item> mChildren = null;
		Item mParent = null;
		int mSiblingsRank = 0;
	}
	
	/**
	 * Root item for the whole text box. Its style is parsed before its children are built, which
	 * the anchor decoration inheritance depends on.
	 */
	public class Content extends Item
	{
		public Content(String itemName, XMLElement xptElement, TextBoxTemplate owner)
		{
			super (itemName, owner);
			initialize(xptElement, owner);
			createChildItems(xptElement, owner);

		}
		public boolean isDiv()
		{
			return false;
		}
	}
	
	/**
	 * Block item built for both div and p elements. It is the only subclass whose isDiv answers
	 * true.
	 */
	public class Div extends Item
	{
		public Div(String itemName, XMLElement xptElement, TextBoxTemplate owner)
		{
			super (itemName, owner);
			initialize(xptElement, owner);
			createChildItems(xptElement, owner);
			
		}
		public boolean isDiv()
		{
			return true;
		}
	}
	
	/**
	 * Inline item; it may be underlined by its parent in createChildItems when nested directly in
	 * an "a" element.
	 */
	public class Span extends Item
	{
		public Span(String itemName, XMLElement xptElement, TextBoxTemplate owner)
		{
			super (itemName, owner);
			initialize(xptElement, owner);
			createChildItems(xptElement, owner);
		}
		public boolean isDiv()
		{
			return false;
		}
	}
	
	public class Object extends Item
	{
		/**
		 * Maps every accepted class alias to one canonical kind. An unknown or absent class leaves
		 * mObjectProperty null, so the object is not a date/time object and getFoTagName returns
		 * null.
		 */
		static Map <String, String>  sObject2ImgMap = new TreeMap <String, String> ();
		
		static {
			
			sObject2ImgMap.put ("inline_obj_page_total", "inline_obj_page_total");
			sObject2ImgMap.put ("inline_obj_nums_pages", "inline_obj_page_total");
			sObject2ImgMap.put ("inline_obj_num_pages", "inline_obj_page_total");
			sObject2ImgMap.put ("inline_object_num_pages", "inline_obj_page_total");
			
			sObject2ImgMap.put ("inline_obj_page_number", "inline_obj_page_number");
			sObject2ImgMap.put ("inline_object_page_number", "inline_obj_page_number");
			
			sObject2ImgMap.put ("inline_obj_date", "inline_obj_date");
			sObject2ImgMap.put ("inline_object_date", "inline_obj_date");
			
			sObject2ImgMap.put ("inline_obj_time", "inline_obj_time");
			sObject2ImgMap.put ("inline_object_time", "inline_obj_time");
		}
			
		public Object(String itemName, XMLElement xptElement, TextBoxTemplate owner)
		{
			super (itemName, owner);
			initialize(xptElement, owner);
			
			String objectClass = xptElement.getAttribute("class");
			
			mObjectProperty = sObject2ImgMap.get(objectClass);
			
           // All raw attributes, including style and class, are copied after the style pairs, so
           // an attribute whose name matches a style key replaces that value.
           NamedNodeMap attrs = xptElement.getAttributes();
           int len = attrs.getLength();
           
           if(mProperties==null){
        	   mProperties = new TreeMap<String,String>();
           }
           
           if(len>0){
	           for(int j=0; j<len;j++){
	        	   Attr attr = (Attr) attrs.item(j);
	        	   mProperties.put(attr.getName(), attr.getValue());
	           }
           }
           
           if(mObjectProperty!=null && mObjectProperty.equals("inline_obj_page_total")){
        	   // Page-total objects always get this fixed ref-id property.
        	   mProperties.put("ref-id", "xdofo:lastpage-joinseq");
           }
		}
		
		/**
		 * Dates use dateFormatMask with no default, while times default to "h:mm am/pm"; both
		 * styles default to "ms". The value is computed once, so it shows the moment the tree was
		 * built.
		 */
		void initializeDateTimeObject(Locale loc, TimeZone tz)
		{
			Date currentDate  = new Date();
			if (mObjectProperty != null && mObjectProperty.equals("inline_obj_date"))
			{
				String fmt = (String) mOwner.getAttributes().get("dateFormatMask");
				String fmtStyle = (String) mOwner.getAttributes().get("dateFormatStyle");
				if (fmtStyle == null)
				{
					fmtStyle = "ms";
				}
				mDateFormatter = new DMSDateFormatter(fmt,fmtStyle,loc,tz);
			}
			else if (mObjectProperty != null && mObjectProperty.equals("inline_obj_time"))
			{
				String fmt = (String) mOwner.getAttributes().get("timeFormatMask");
				if (fmt == null)
				{
					fmt = "h:mm am/pm";
				}
				String fmtStyle = (String) mOwner.getAttributes().get("timeFormatStyle");
				if (fmtStyle == null)
				{
					fmtStyle = "ms";
				}
				mTimeFormatter = new DMSDateFormatter(fmt,fmtStyle,loc,tz);
			}
			
			if (isDateTimeObject())
			{
				// At most one formatter is set, because the object kind selects exactly one branch
				// above.
				if (mDateFormatter != null)
				{
					mDatetimeValue = mDateFormatter.apply(currentDate);	
				}
				else if (mTimeFormatter != null)
				{
					mDatetimeValue = mTimeFormatter.getTimeFormatter().apply(currentDate);
				}
			}
		}
		
		public boolean isDiv()
		{
			return false;
		}
		
		public boolean isDateTimeObject()
		{
			if (mObjectProperty == null || mObjectProperty.isEmpty())
			{
				return false;
			}
			boolean isDateOrTime = mObjectProperty.equals("inline_obj_date") || mObjectProperty.equals("inline_obj_time");
			return isDateOrTime;
		}
		
		public String getDatetimeValue()
		{
			return mDatetimeValue;
		}
		
		DMSDateFormatter  mDateFormatter = null;
		DMSDateFormatter  mTimeFormatter = null;
		/**
		 * Stays "" unless initializeDateTimeObject formats a value.
		 */
		String mDatetimeValue = "";
		String mObjectProperty = "";
		
		/**
		 * Maps the canonical kind to the tag name returned by getFoTagName; date and time both map
		 * to "inline".
		 */
		static Map <String, String> sTagMap;

		static {
			sTagMap = new TreeMap <String, String>();
			sTagMap.put ("inline_obj_page_number", "page-number");
			sTagMap.put ("inline_obj_page_total", "page-number-citation");
			sTagMap.put ("inline_obj_date", "inline");
			sTagMap.put ("inline_obj_time", "inline");
		}		
		
		public String getFoTagName()
		{
			return mObjectProperty != null ? sTagMap.get (mObjectProperty) : null; 
		}
		public Map<String,String> getFoProperties()
		{
			return mProperties;
		}
	}
	
	/**
	 * Line-break marker: its style is not parsed and it never has children.
	 */
	public class Br extends Item
	{
		public Br(String itemName, XMLElement xptElement, TextBoxTemplate owner)
		{
			super (itemName, owner);
		}
		public boolean isDiv()
		{
			return false;
		}
	}
	
	/**
	 * Leaf holding one trimmed text run from createChildItems.
	 */
	public class Text extends Item
	{
		public Text(String itemName, String textContent, TextBoxTemplate owner)
		{
			super (itemName, owner);
			mTextContent = textContent;
		}
		public boolean isDiv()
		{
			return false;
		}
		String mTextContent = "";
		
		
		public String getTextContent() {
			return mTextContent;
		}
		
	}
	
	public class Anchor extends Item
	{
		public Anchor(String itemName, XMLElement xptElement, TextBoxTemplate owner)
		{
			super (itemName, owner);
			initialize(xptElement, owner);
			// Children are built and the full text content is also kept, so the anchor's text is
			// reachable both ways.
			createChildItems(xptElement, owner);
			mHRef = xptElement.getAttribute("href");
			mTextContent = xptElement.getTextContent();
		}
		
		public void setTextDecoration(String decoration){
			mTextDecoration = decoration;
		}
		public String getTextDecoration(){
			return mTextDecoration;
		}
		
		String mTextContent = "";
		String mHRef = "";
		/**
		 * Stays null unless the enclosing item's text-decoration was set and not "none".
		 */
		String mTextDecoration = null;
		public String getHRef() {
			return mHRef;
		}
		public boolean isDiv()
		{
			return false;
		}
		
		public String getTextContent() {
			return mTextContent;
		}
		
	}
	
	
	
}
