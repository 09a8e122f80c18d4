/*
 * Builds and applies XLIFF translation units for an XSL-FO template document. extractTransUnits
 * scans translatable xsl:variable selects, fo:table summaries and fo:block inline text. It keys
 * each text by a hex hash and tags the element with xdofo:xliff-id (blocks also get
 * xdofo:xliff-idx). It keeps the units in the document's ContextPool, a Hashtable in slot 10 and
 * an ordered Vector in slot 43. applyXLIFF re-extracts, merges target values from a parsed XLIFF
 * document, writes them back into the same elements, then rewrites xdo import hrefs for a language
 * and territory. Other helpers build an XLIFF document from units, report table-cell text split
 * over several blocks, and append one XLIFF file's trans-units into another.
 */
package oracle.xdo.template.rtf.xliff;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.XDOException;
import oracle.xdo.common.encoding.Base64Util;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.Utils;
import oracle.xdo.common.xliff.CommonXLIFFUtil;
import oracle.xdo.common.xliff.TransUnit;
import oracle.xdo.template.rtf.FOTemplate;
import oracle.xdo.template.rtf.RTFProperty;
import oracle.xdo.template.rtf.XSLFOConstants;
import oracle.xdo.template.rtf.XSLTFunctions;
import oracle.xdo.template.rtf.field.RTFField;
import oracle.xdo.template.rtf.master.util.XSLFOElementUtility;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Static helpers only; every public entry point works on a caller-supplied XMLDocument plus the
 * ContextPool slots attached to it.
 */
public class XLIFFUtil extends CommonXLIFFUtil implements XSLFOConstants
{
	protected static final boolean _OLD_TRANSLATE=false,
								   _NEW_TRANSLATE=true;
	public final static String getXliffFile()
	{
		return "file:/tmp/xliff.xml";
	}
	
	/**
	 * Wraps an XPath expression so it is read through the xdoxslt string_to_nodelist function
	 * against $_XDOFOTRANSUNITS; for orig "$x" the result is
	 * "xdoxslt:string_to_nodelist($_XDOFOTRANSUNITS, string($x))". The 40 extra capacity covers
	 * the fixed text around orig.
	 */
	protected static final String wrapConvertFunc( String orig )
	{
		StringBuffer sb = new StringBuffer(orig.length()+40);
		sb.append( "xdoxslt:" ).append(
			"string_to_nodelist" )
		  .append( '(' ).append( '$' ).append( "_XDOFOTRANSUNITS" ).append( ',' )
		  .append( " string(" ).append( orig ).append( "))" );
		return sb.toString();
	}
	/**
	 * Adds s to the comma-separated xdofo:xliff-note attribute, turning braces into parentheses;
	 * with an existing note "a" and s "{b}" the attribute becomes "a, (b)".
	 */
	public final static void 
	appendXLIFFNote( Element e, String s )
	{
	    String cs = e.getAttribute( "xdofo:xliff-note" );
	    StringBuffer sb = new StringBuffer( cs.length()+s.length()+2 );
	    // An absent attribute reads as the empty string under DOM, so the first note is written
	    // without a leading separator.
	    if( cs.length() > 0 )
	        sb.append( cs ).append( ", " );
	    sb.append( s.replace( '{', '(' ).replace( '}', ')' ) );
	    e.setAttribute( "xdofo:xliff-note", sb.toString() );
	}
	
	/**
	 * Fills the unit table and ordered list, reusing any already stored for doc, so a repeated
	 * call adds to earlier results. isFirstTimeExtract controls only whether fo:block elements
	 * receive new xdofo:xliff-id and xdofo:xliff-idx attributes.
	 */
	public final static void
	extractTransUnits( XMLDocument doc, boolean isFirstTimeExtract )
	{
	    final int LIMIT_LENGTH = 4000;
		// Slot 10 maps key to unit for uniqueness checks; slot 43 keeps the same units in
		// discovery order for output.
		Hashtable units = (Hashtable)ContextPool.getContext( doc, 10 );
		Vector orderedUnits = (Vector)ContextPool.getContext( doc, 43 );
	    if( orderedUnits == null )
    	    orderedUnits = new Vector(5);
		if( units == null )
    		units = new Hashtable(5);

	    // The xdo.xliff.source system property selects the mode; "EBS" skips variables, and only
	    // "FA" (the default) extracts table summaries.
	    String xliff_version="FA";
	    if(System.getProperty("xdo.xliff.source")!=null)
	    	xliff_version=System.getProperty("xdo.xliff.source").toString();
	    
	    Vector xslvars = 
	        XSLFOElementUtility.getElementByTagName( doc, 
				                         "xsl:variable" );
		for( int i=0; i< xslvars.size();i++)
		{

			Element e = (Element)xslvars.elementAt(i);
			String name = e.getAttribute( "name" );
			if( e.hasAttribute( "xdofo:tobetranslated" ) 
				&& (!xliff_version.equalsIgnoreCase("EBS")))
			{
				// Apostrophes are stripped before hashing, so the key and source value both come
				// from the unquoted select text.
				String text = e.getAttribute("select");
				text=XSLTFunctions.replace(text,"'","");
				String xliff_key = RTFField.hashValueHex(text);
				e.setAttribute( 
					"xdofo:xliff-id",
					xliff_key );
				Vector xliff = new Vector(1);
				String encoded = "";
				try
				{
					int j = 0;
					// j counts a trailing line ending, 2 for CRLF and 1 for LF, so it is cut off
					// together with four characters at each end; for a 20-character text ending in
					// CRLF the encoded part is substring(4, 14).
					if(text.endsWith("\n"))
						j = text.endsWith("\r\n") ? 2 : 1;
						
					encoded = Base64Util.encode(
								text.substring(4,text.length()-4-j).getBytes("utf-8") );
				}
				catch( Exception e1 ){ encoded = Base64Util.encode( 
															text.getBytes() ); }
				xliff.addElement( encoded );
				XLIFFTransUnit unit = new XLIFFTransUnit( 
					xliff_key, text, 
					"Text located: body", -1,
					xliff
				);
				// Variable keys are stored without a collision check, so a second variable with
				// the same text replaces the first in units while both stay in orderedUnits.
				units.put( xliff_key, unit );
				orderedUnits.addElement( unit );

			}
		}
		if("FA".equalsIgnoreCase(xliff_version))
		{
	        Vector fotables = XSLFOElementUtility.getElementByTagName( doc,
																   "fo:table");
			for ( int i=0; i< fotables.size(); i++ )
			{
				// cnt restarts at 1 for each table, so numeric suffixes are counted per table.
				int cnt=1;
				Element fotable = (Element)fotables.elementAt(i);
				if(fotable.getAttribute("xdofo:table-summary") != "")
				{
					String text = fotable.getAttribute("xdofo:table-summary");
					text=XSLTFunctions.replace(text,"'","");
					String xliff_key = RTFField.hashValueHex(text);
					Vector xliff = new Vector(1);
					String encoded = "";
					try
					{
						int j = 0;
						if(text.endsWith("\n"))
							j = text.endsWith("\r\n") ? 2 : 1;
					
						encoded = Base64Util.encode(
								text.substring(4,text.length()-4-j).getBytes("utf-8") );
					}
					catch( Exception e1 )
					{	encoded = Base64Util.encode( text.getBytes() ); }
					xliff.addElement( encoded );
					// Resolves key clashes: identical source text gets "_n" appended to the
					// current key, different text gets a second hash plus "$" in front. Because
					// the suffix is added to the already suffixed key, "A1" goes to "A1_1" and
					// then to "A1_1_2".
					while( units.containsKey( xliff_key ) )
					{
						XLIFFTransUnit unit = (XLIFFTransUnit)
											  units.get( xliff_key );
						if( text.equals( unit.getSourceValue() ) )
							xliff_key =	xliff_key+"_"+cnt++;
						else 
							xliff_key = getHashValue(text)+"$"+xliff_key;
					}
					XLIFFTransUnit unit = new XLIFFTransUnit(
						xliff_key, text, 
						"Text located: table", -1,
						xliff
					);
					fotable.setAttribute(
					"xdofo:xliff-id",
					xliff_key );
					units.put( xliff_key, unit );
					orderedUnits.add( unit );
				}				
			}
		}
	    // Blocks are handled in every mode; their text comes from the fo:inline descendants picked
	    // out by index.
	    Vector blocks = XSLFOElementUtility.getElementByTagName( doc,
															   "fo:block");
		StringBuffer sb = new StringBuffer(3072);
		StringBuffer note= new StringBuffer(100);
		String indice = null;
		// load properties
		XLIFFProperty props = new XLIFFProperty();
		// props supplies the canTranslate rule applied to each block text below and again when the
		// XLIFF is written.
		props.loadProperties( doc );
		int l = blocks.size();
		for( int i=0; i<l; i++ )
		{
			XMLElement block = (XMLElement)blocks.elementAt(i);
			// ignore outer most block for table or places table included.
			if( block.getChildrenByTagName( "fo:table" ).getLength() > 0 ||
				block.getChildrenByTagName( "xdofo:horizontal-break-table" )
						.getLength() > 0 )
				continue;
			// does it need translation at all
			Vector inlines = new Vector(5);
		    XSLFOElementUtility.getElementByTagName( block, "fo:inline", inlines );
			if( inlines.size() > 0 )
			{
				// indice lists, space separated, the positions of inlines that carry text; an
				// empty string means nothing here needs translation.
				indice = getTranslatableInlineIndice( inlines );
				if( indice == null )
				{
					Logger.log( "Untranslatable string found in RTF Template - "+
								"Multiple Properties", 5 );
					block.setAttribute( "xdofo:xliff-err",
										"Multiple Properties" );
					continue;
				}
				// some of lines might need to be translated
				if( indice.length() == 0 )
					continue;
				// construct string with positionNs and extract into transunit
				// vector contains original and xliff correct string + parameters 
				String dt = block.getAttribute( "xdofo:xliff-note" );
				// The returned vector holds the text used as source value at 0, the text hashed
				// for the key at 1, and one entry per placeholder from index 2 on.
				Vector xliff = 
					XLIFFXMLTranscoder.nodeToString( inlines, indice, dt );
				String text = (String)xliff.elementAt(0);
				String text0 = (String)xliff.elementAt(1);
				int len;
				// The length limit is checked in UTF-8 bytes, falling back to the char count if
				// the encoding is unavailable.
				try { len = text.getBytes("utf-8").length; }
				catch( Exception e1 ){ len = text.length(); }
				// The log message can safely take the first ten characters because len is over
				// 4000 here.
				if( len > LIMIT_LENGTH )
				{
					Logger.log( "Untranslatable string - due to HyperHub's "+
									 "limitation, text length is too long, "+
									 "limit is "+LIMIT_LENGTH+
									 " chars: ["+text.substring( 0, 10 )+"...]", 
									5 );
					block.setAttribute( "xdofo:xliff-err",
										"Text Too Long ("+text.length()
										  +" chars)" );
					continue;
				}
				// build the note describing where the text is located
				note.setLength(0);
				note.append("Text located: ").append( getRegionInfo( block ) );
				// Each placeholder is listed by number; with two placeholders and no note on the
				// block the text reads ", token &1 ,&2:anonymous placeholder(s)".
				if( xliff.size() > 2 )
				{
                    note.append( ", token " );
					for( int j=2; j<xliff.size(); j++ )
						note.append( j > 2 ? " ," : "" ).append( '&' ).append( j-1 );		            
		            note.append( ":" ).append( 
		                (dt.length()>0) ? dt : "anonymous placeholder(s)" );		            
				}
				//now let's have key check on text for translatios map
				boolean canTranslate = props.canTranslate( text );
				// A text that fails the rule but has a placeholder still enters the else branch,
				// so the block is tagged on a first extraction although no unit is created for it.
				if( !canTranslate && (!XLIFFProperty.hasPlaceHolder(text)) )
					Logger.log( "Untranslatable string - Against Rule: "+text,
						1 );
				else
				{
				    int cnt = 1;
				    String key, realKey;
				    // The key comes from the second vector entry, not from the text stored as
				    // source value.
				    realKey = key = RTFField.hashValueHex( text0 );
					// Index 1 is removed before index 0 so the first removal does not shift the
					// second; what is left are the placeholder parameters for the unit.
					xliff.removeElementAt(1);
					xliff.removeElementAt(0);
					if( canTranslate )
					{
						// check if the unit's key is or not on uniquness
						while( units.containsKey( realKey ) )
						{
							XLIFFTransUnit unit = (XLIFFTransUnit)
												   units.get( realKey );
							if( text.equals( unit.getSourceValue() ) )
								realKey =	key+"_"+cnt++;
							else 
							{
								if("EBS".equalsIgnoreCase(xliff_version))
								{
									// The collision changes both key and realKey, so any later
									// "_n" suffix is built on the prefixed key; EBS mode uses the
									// two-argument hash variant.
									realKey=key = getHashValue(text0,false)+"$"+key;
								}
								else
								{	
									realKey=key = getHashValue(text0)+"$"+key;
								}
							}
						}
						XLIFFTransUnit unit = new XLIFFTransUnit( realKey, text,
											    note.toString(), -1,
											xliff );
						units.put( realKey, unit );
						orderedUnits.add( unit );					
						// Blocks flagged xdofo:xliff-ignore still produce a unit, only marked
						// ignorable.
						if( "true".equals( block.getAttribute(
											  "xdofo:xliff-ignore" ) ) )
							unit.setIgnorable( true );
					}
					// On later extractions the ids written by the first run are left alone, so
					// applyXLIFF can find units under the keys the template already carries.
					if( isFirstTimeExtract )
					{
						block.setAttribute( "xdofo:xliff-id", realKey );
						block.setAttribute( "xdofo:xliff-idx", indice );
					}
				}
			}
		}
		// Both collections are written back, so a freshly created table or vector becomes visible
		// to later calls on the same document.
		ContextPool.addContext( doc, 43, orderedUnits );
		ContextPool.addContext( doc, 10, units );
	}
	/**
	 * Takes the text from position 0 of xliff and leaves the rest as the unit's parameters; the
	 * key is hashed from the normalized text. A unit is stored only for texts under 4000
	 * characters, yet the key is returned either way.
	 */
	protected static final String createTransUnit( Hashtable units,
						 Vector xliff, String indice )
	{
		String text = (String)xliff.elementAt(0);
		xliff.removeElementAt(0);
		String key = RTFField.hashValueHex( normalizeTransString(text) );
		if( text.length() < 4000 )
		{
			units.put( key, new XLIFFTransUnit( key, text, "", -1, xliff ) );
		}
		// break into multiple chunks?
		else
		{
			getStringChunks( text, 2000 );
		}
		return key;
	}
	
	/**
	 * Cuts s into pieces of about length chars, extending each piece up to and including the next
	 * space so words are not split; "abcdef ghi" with length 4 gives "abcdef " and "ghi".
	 */
	protected final static Vector getStringChunks( String s, int length )
	{
		int i = 0, l = s.length();
		StringBuffer sb = new StringBuffer(length+30);
		Vector chunks = new Vector(s.length()%length+1);
		while( i < l )
		{
			sb.setLength(0);
			String cs = s.substring( i, Math.min( i+length, l ) );
			sb.append( cs ); i += length;
			// The extension is skipped when the piece already ends with a space or reaches the end
			// of s.
			if( i < l && !cs.endsWith( " " ) )
			{
				char c;
				do
				{
					c = s.charAt(i++);
					sb.append(c);
				}
				while ( c != ' ' && i < l );
			}
			chunks.addElement( sb.toString() );
		}
		return chunks;
	}
	
	/**
	 * Returns the space-separated positions of inlines with non-empty text, for example "1 2" when
	 * inline 0 is empty and inlines 1 and 2 carry text, and "" when none do.
	 */
	protected final static String getTranslatableInlineIndice( NodeList inlines )
	{
		// collect the indices of the inlines that carry text
		int l = inlines.getLength();
		int start = -1, end = -1;
		StringBuffer indice = new StringBuffer(10);
		String curset=null;
		for( int i=0; i< l; i++ )
		{
			XMLElement inline = (XMLElement)inlines.item(i);
			// only inlines with text content are taken
			if( inline.getText().length() > 0 )
			{
				if( curset == null )
				{
					curset = inline.getAttribute( "xdofo:use-attribute-sets" );
					indice.append( String.valueOf(i) );
				}
				else
				{
					indice.append( ' ' ).append( String.valueOf(i) );
				}

			}
		}
		if ( indice == null )
			return null;

		return indice.toString();
	}
	
	/**
	 * Same rule as the NodeList overload, for the Vector returned by XSLFOElementUtility.
	 */
	protected final static String getTranslatableInlineIndice( Vector inlines )
	{
		// collect the indices of the inlines that carry text
		int l = inlines.size();
		int start = -1, end = -1;
		StringBuffer indice = new StringBuffer(10);
		String curset=null;
		for( int i=0; i< l; i++ )
		{
			XMLElement inline = (XMLElement)inlines.elementAt(i);
			// only inlines with text content are taken
			if( inline.getText().length() > 0 )
			{
				if( curset == null )
				{
					curset = inline.getAttribute( "xdofo:use-attribute-sets" );
					indice.append( String.valueOf(i) );
				}
				else
				{
					indice.append( ' ' ).append( String.valueOf(i) );
				}

			}
		}
		if ( indice == null )
			return null;

		return indice.toString();
	}
	
	private final static void 
	updateLanguageAndTerritory( NodeList imports, String language,
								String territory )
	{
		int l = imports.getLength();
		for( int i=0; i<l; i++ )
		{
			Element ie = (Element)imports.item(i);
			String s = ie.getAttribute( "href" );
			if(s.startsWith("xdo://") 
				|| s.startsWith("rtf2xsl://xdo_//"))
				ie.setAttribute( "href", parseXDOHRef( s, language, territory ) );
		}
	}
	
	private final static String 
	parseXDOHRef( String href, String lan, String ter )
	{
		try
		{
			StringBuffer sb = new StringBuffer ( href.length()+20 );
			int firstIndex = href.indexOf(".", 0);
			int secondIndex = href.indexOf(".", firstIndex+1);	
			
			String prefixStr = href.substring(0,secondIndex+1);
			sb.append(prefixStr);
			sb.append ( lan ).append (".").append (ter);
			
			// When fewer than five characters follow the second dot, nothing after the new
			// language and territory is kept.
			if(href.length() > (secondIndex+6))
			{
				String suffixStr = 
					href.substring ( secondIndex+6 );
				sb.append ( suffixStr );
			}
			
			return sb.toString();	
		}
		
		catch ( Exception e )
		{
			Logger.log ( e, 5 );
		}
		return href;
		
	}
	
	/**
	 * For each key in the translated XLIFF, copies its target into the runtime unit of the same
	 * key, or adds the whole unit if the runtime set lacks it; keys found only at runtime keep
	 * their own target.
	 */
	private final static void
	updateXliff( Hashtable origTransunits, Hashtable runtimeTransunits)
	{
		if( origTransunits != null && runtimeTransunits != null )
		{
			Enumeration keys = origTransunits.keys();
			while ( keys.hasMoreElements() )
			{
				String key = keys.nextElement().toString();
				TransUnit origUnit = 
					(TransUnit)origTransunits.get(key);
				TransUnit runtimeUnit = 
					(TransUnit)runtimeTransunits.get(key);
				if( origUnit != null )
				{
					if ( runtimeUnit != null )
					{
						runtimeUnit.setTargetValue(
							origUnit.getTargetValue() );
					}
					else
						runtimeTransunits.put(
							key, origUnit );
				}
			}
		}
	}
	
	/**
	 * Entry point for applying a parsed XLIFF document to an XSL-FO template.
	 */
	public final static void
	applyXLIFF( XMLDocument xsldoc, XMLDocument xliffdoc,
				String language, String territory)
	{
		// Re-extraction uses false so the ids already stored on blocks are kept and the rebuilt
		// keys line up with them.
		XLIFFUtil.extractTransUnits( xsldoc, false );
		Vector transunits= new Vector();
		Hashtable runtimeTransUnits= new Hashtable();
        if( transunits.size() == 0 && 
                     ContextPool.getContext( xsldoc, 43 ) != null )
        {
            transunits = (Vector)ContextPool.getContext( xsldoc, 43 );
        }
		// All pool contexts of xsldoc are dropped once the ordered units are taken, so a later
		// extraction on this document starts from empty tables.
		ContextPool.removeAllContexts( xsldoc );
		for( int i=0; i<transunits.size(); i++)
		{
			// Units are re-indexed by keyword, which the merge below matches against the keys read
			// from the XLIFF.
			TransUnit unit = (TransUnit)transunits.elementAt(i);
			String id = unit.getKeyword();
			runtimeTransUnits.put(id, unit);
		}
		Hashtable origTransUnits= 
			XLIFF2TransUnits(xliffdoc);
		updateXliff( origTransUnits, runtimeTransUnits );
		XLIFFUtil.applyXLIFF( xsldoc, runtimeTransUnits, 
							  language, territory);
	}
	/**
	 * Writes each unit's target back into the template. Targets have apostrophes removed before
	 * being wrapped in single quotes, so the quoted XPath literal cannot end early; a missing
	 * target becomes ''.
	 */
	public final static void 
	applyXLIFF( XMLDocument xsldoc, 
				Hashtable units,
				String language, String territory )
	{
		if( units.size() > 0 )
		{
			// replace tags
			NodeList vars = xsldoc.getElementsByTagName( "variable",
				"http://www.w3.org/1999/XSL/Transform" );
			for( int c=0; c< vars.getLength(); c++ )
			{		
					XMLElement e = (XMLElement)vars.item(c);
					String id = e.getAttribute( "xdofo:xliff-id" );
					String translated = e.getAttribute( 
						"xdofo:tobetranslated" );
					// Only variables marked tobetranslated="true" whose id has a unit are
					// replaced.
					if( translated.equals("true") && units.containsKey(id) )
					{
						TransUnit unit = (TransUnit)units.get( id );
						String targetstr = unit.getTargetValue();
						if ( targetstr == null )
							targetstr = "";
						else
							targetstr=
								XSLTFunctions.replace(targetstr,"'","");
						e.setAttribute( "select",
										"'"+targetstr+"'" );
					}			
			}
			NodeList fotables = xsldoc.getElementsByTagName( "table",
				"http://www.w3.org/1999/XSL/Format" );					
			if( fotables != null )
				for( int c=0; c< fotables.getLength(); c++ )
				{
					XMLElement e = (XMLElement)fotables.item(c);
					String id = e.getAttribute( "xdofo:xliff-id" );
					TransUnit unit = null;
					String targetstr = null;

						if( id != null )
						{
							unit = (TransUnit)units.get( id );
							if( unit != null )
							{
								targetstr = unit.getTargetValue();
								if ( targetstr == null )
									targetstr = "";
								else
									targetstr=
										XSLTFunctions.replace(targetstr,"'","");
								e.setAttribute( "xdofo:table-summary",
												"'"+targetstr+"'" );
							}
						}
				}
			// get all fo:blocks and replace translatable texts by target values
			NodeList blocks = xsldoc.getElementsByTagName( "block",
				"http://www.w3.org/1999/XSL/Format" );
			int l = blocks.getLength();
			String id;
			String indice;
			
			for( int i=0; i< l; i++ )
			{
				XMLElement e = (XMLElement)blocks.item(i);
				id = e.getAttribute( "xdofo:xliff-id" );
				indice = e.getAttribute( "xdofo:xliff-idx" );
				if( "".equals( id ) || "".equals( indice ) )
					continue;
				// Key fallback for ids made unique during extraction: cut at the first "_", then
				// keep what follows the last "$". "H2$H1_3" tries "H2$H1_3", then "H2$H1", then
				// "H1".
				if ( !units.containsKey( id ) )
				{
					int j = id.indexOf( "_" );
					if( j > 0 )
						id = id.substring( 0, j );
					if ( !units.containsKey( id ) )
					{
						j = id.lastIndexOf("$");
						if(j > 0)
							id = id.substring( j+1, id.length() );
					}
				}
				if( !units.containsKey( id ) )
				{
					Logger.log( "Missing translation unit for block: ["+
							id+"]", 1 );
					continue;
				}
				// indice, read from xdofo:xliff-idx, tells the transcoder which inlines receive
				// the translated pieces.
				NodeList inlines = e.getElementsByTagName( "inline",
					"http://www.w3.org/1999/XSL/Format" );
				XLIFFXMLTranscoder.stringToNode( inlines, indice,
												 (TransUnit)units.get( id ) );
			}		
		}
		// Import hrefs are updated even when units is empty.
		NodeList nl =
				xsldoc.getElementsByTagName("import",
					"http://www.w3.org/1999/XSL/Transform" );
		if( nl.getLength() > 0 )
		{
			XLIFFUtil.updateLanguageAndTerritory( nl, language,
												  territory );
		}
   }

    /**
     * Loads each entry of context into the document's ContextPool before extracting; the keys must
     * be Integer slot numbers.
     */
    public final static XMLDocument 
    extractXLIFF( XMLDocument doc, Vector units, 
                  boolean outbound, Hashtable context )
    {
        if( context != null )
        {
            Enumeration e = context.keys();
            while( e.hasMoreElements() )
            {
                Integer idx = (Integer)e.nextElement();
                ContextPool.addContext( doc, idx.intValue(), context.get(idx) );
            }
        }
        return extractXLIFF( doc, units, outbound );
    }
	/**
	 * The XLIFF header is built from the Properties in pool slot 15; units must be XLIFFTransUnit
	 * objects.
	 */
	public final static XMLDocument 
	extractXLIFF( XMLDocument doc, Vector units, boolean outbound )
	{
		XMLDocument bp = generateXLIFFHeader( 
										(Properties)ContextPool.getContext(
												doc, 15 ) );
		XMLElement body = getXLIFFBody( bp );
		String k = null;
		// check if translated or not
		XLIFFProperty props = new XLIFFProperty();
		props.loadProperties( doc );
		// <group>
		XMLElement group = null;
		XLIFFTransUnit unit = null;
		if( units.size() > 0 )
		{
			for( int i=0; i< units.size(); i++ )
			{
				unit = (XLIFFTransUnit)units.elementAt(i);
				// Units whose source fails the translation rule are left out of the output
				// document.
				if( props.canTranslate( unit.getSourceValue() ) )
					body.appendChild(makeTransUnit( bp, unit, props ));
			}
		}
		return bp;
	}

	/**
	 * Walks up from child to the nearest ancestor with parent's tag name and reports whether that
	 * is parent itself, so a row inside a nested table is not counted as belonging to the outer
	 * one.
	 */
	private final static boolean isDirect( XMLElement parent, XMLElement child )
	{
		String name = parent.getTagName();
		Element ctx = (Element)child.getParentNode();
		while( !name.equals( ctx.getTagName() ) )
			ctx = (Element)ctx.getParentNode();
		return ctx == parent;
	}
		
	/**
	 * Writes a report of table cells whose text spans several blocks to file, creating or
	 * overwriting it.
	 */
	public final static void 
	outputInvalidTableHeaders( XMLDocument doc, String file )
		throws IOException
	{
		PrintWriter fos = null;
		try
		{
			Vector invalids = XLIFFUtil.getInvalidTableHeaders( doc );
			fos = new PrintWriter( new FileWriter( file ) );
			int l = invalids.size();
			if( l > 0 )
			{
				StringBuffer sb = new StringBuffer(1024);
				fos.println( String.valueOf(l)+" error(s) found\n" );
				for( int i=0; i< l; i++ )
				{
					String[] chunks = (String[])invalids.elementAt(i);
					fos.println( "error #"+(i+1) );
					fos.println( "------------------------" );
					sb.append( chunks[0] );
					// The lines of one header are joined by " \NL "; lines "Total" and "Amount"
					// print as "Total \NL Amount".
					for( int j=1; j<chunks.length; j++ )
					{
						sb.append( " \\NL " );
						sb.append( chunks[j] );
					}
					fos.println( sb.toString() );
					fos.println( "========================\n" );
					sb.setLength(0);
				}
			}
			else
				fos.println( "no error found" );
		}
		catch( IOException e )
		{
			throw e;
		}
		finally
		{
			if( fos != null )
				try{ fos.close(); } catch( Exception e ){}
		}
	}
	/**
	 * True as soon as one character is a Unicode letter; an empty string gives false.
	 */
	private final static boolean hasAlphabetic( String s )
	{
		for( int i=0; i<s.length(); i++ )
			if( Character.isLetter( s.charAt(i) ) )
				return true;
		return false;
	}
	/**
	 *	Finds table cells whose translatable text is split over several
	 *	blocks.
	 *	@param doc: a xslfo template
	 *	@return: vector of String arrays, one per invalid header.
	 **/
	private final static Vector getInvalidTableHeaders( XMLDocument doc )
	{
		// loads translatable settings
		XLIFFProperty props = new XLIFFProperty();
		props.loadProperties( doc );
				    						
		Vector result = new Vector(100);
		NodeList nlt = doc.getDocumentElement().getElementsByTagName( "fo:table" );
		int lt = nlt.getLength();
		Vector blockGroup = new Vector(10);
		// getElementsByTagName returns all descendants, so rows and cells are filtered with
		// isDirect to stay inside this table.
		for( int i=0; i<lt; i++ )
		{
			XMLElement table = (XMLElement)nlt.item(i);
			NodeList nlr = table.getElementsByTagName( "fo:table-row" );
			int lr = nlr.getLength();
			// uses table-row tag to break horizontal table into chunks
			for( int rowIdx=0; rowIdx<lr; rowIdx++ )
			{
				XMLElement row = (XMLElement)nlr.item(rowIdx);
				if( !isDirect( table, row ) )
				    continue;
				NodeList nlc = row.getElementsByTagName( "fo:table-cell" );
				// break down into table-cell and analyze in details
				int lc = nlc.getLength();
				for( int j=0; j<lc; j++ )
				{
					XMLElement cell = (XMLElement)nlc.item(j);
					// escape nested table
					if( !isDirect( row, cell ) ||
						cell.getElementsByTagName( "fo:table" ).getLength()
						>0 )
					    continue;
					NodeList nlb = 
							cell.getElementsByTagName( "fo:block" );
					int lb = nlb.getLength();
					// Cells with a single block cannot split text and are skipped.
					if( lb > 1 )
					{
						XMLElement lastBlock = (XMLElement)nlb.item(0);
						blockGroup.addElement( lastBlock );
						for( int k=1; k<lb; k++ )
						{
							XMLElement block = (XMLElement)nlb.item(k);
							// a block with another parent closes the current group
							if( block.getParentNode() 
								!= lastBlock.getParentNode() )
							{
								parseBlockGroup( result, blockGroup, props );
							}
							blockGroup.addElement( block );
							lastBlock = block;
						}
						parseBlockGroup( result, blockGroup, props );
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Examines one group of sibling blocks and adds to result every run of two or more
	 * translatable lines that contains letters. Groups with one block are only cleared.
	 */
	private final static void parseBlockGroup( Vector result, 
										Vector blockGroup,
										XLIFFProperty props )
	{
		int l = blockGroup.size();
		StringBuffer oneline = new StringBuffer(1024);
		int linecnt = 0;
		boolean alpha=false;
		if( l > 1 )
		{
			Vector lines = new Vector(l);
			// combine fo:inline into one line first
			for( int i=0; i<l ; i++ )
			{
				// May contain multiple fo:inlines in one block
				NodeList nli = 
						((XMLElement)blockGroup.elementAt(i))
				                       .getElementsByTagName( "fo:inline" );
				for( int inlineIdx=0; inlineIdx<nli.getLength(); inlineIdx++ )
				{
					// Only direct Text children of each inline are joined, so text nested in
					// deeper elements is not part of the line.
					NodeList nltext = nli.item(inlineIdx).getChildNodes();
					oneline.setLength(0);
					for( int textIdx=0; textIdx<nltext.getLength();
					     textIdx++ )
					{
						Node text = nltext.item(textIdx);
						if( text instanceof Text )
						{
							String ts = text.getNodeValue();
							if( ts != null )
								oneline.append( ts );
						}
					}
					String ts = oneline.toString();
					// alpha remembers whether any line since the last untranslatable text had a
					// letter, so runs made only of digits or symbols are not reported.
					alpha |= hasAlphabetic(ts);
					if( ts.trim().length() > 0 )
					{
						// Non-blank text that fails the rule ends the current run, as a boundary
						// between headers.
						if( !props.canTranslate( ts ) )
						{
							if(alpha)
								parseSingleGroup( result, lines );
							alpha = false;
						}
						else
							lines.addElement( ts );
					}					
				}
			}
			if(alpha)
				parseSingleGroup( result, lines );
		}
		// The group vector is shared with the caller, so it must be emptied for the next group.
		blockGroup.removeAllElements();
	}
	
	/**
	 * Records lines as one String array when there are at least two of them, then empties lines in
	 * every case.
	 */
	private final static void parseSingleGroup( Vector result, Vector lines)
	{
		if( lines.size() > 1 )
		{
			String[] ss = new String[ lines.size() ];
			for( int i=0; i<lines.size(); i++ )
				ss[i] = (String)lines.elementAt(i);
			result.addElement( ss );
		}
		lines.removeAllElements();
	}
	
	/**
	 * Parses the template from in, applies the given units and writes the result to out as UTF-8;
	 * closing the writer also closes out.
	 */
	public final static void mergeTransUnits( InputStream in,
		 									  Hashtable transunits,
											  OutputStream out,
											  String language,
											  String territory) throws Exception
	{
		DOMParser parser = new DOMParser();
		parser.parse( in );
		XMLDocument xsldoc = parser.getDocument();
		NodeList vars = xsldoc.getElementsByTagName("xsl:variable");
		applyXLIFF( xsldoc, transunits, language, territory );
		
		PrintWriter writer = new PrintWriter( 
			new OutputStreamWriter( out, "utf-8" ));
		xsldoc.print(writer);
		
		writer.close();
		xsldoc =null;
		parser = null;
	}
	
	/**
	 * Describes where a block sits, walking up to the enclosing flow, static-content or template
	 * element. Table headers and footers are appended, tables and lists are put in front, and the
	 * flow-name part after its first "-" leads. A block in a table header inside a table in a flow
	 * named "a-b" gives "b/table/table header".
	 */
	private final static String getRegionInfo( Element e )
	{
		Element cn = (Element)e.getParentNode();
		StringBuffer info = new StringBuffer(100);
		String tn = cn.getTagName();
		while( !( tn.endsWith( "flow" ) ||
				tn.endsWith("static-content") ||
				tn.endsWith( "template" ) ) )
		{
			if( tn.endsWith( ":table-header" ) )
				info.append( "/table header" );
			else if( tn.endsWith( ":table-footer" ) )
				info.append( "/table footer" );
			else if( tn.endsWith( ":table" ) )
				info.insert( 0, "/table" );
			else if( tn.endsWith( ":list-block" ) )
				info.insert( 0, "/list" );
			cn = (Element)cn.getParentNode();
			// stop when the top of the tree is reached
			if (cn == null)
				break;
			tn = cn.getTagName();
		}
		// A flow-name without "-" gives the prefix "template"; if the walk ran off the tree, no
		// prefix is added.
		if ( cn != null )
		{
			String flowName = cn.getAttribute( "flow-name" );
			int i = flowName.indexOf( "-" );
			if( i >= 0 )
				info.insert( 0, flowName.substring( i+1, flowName.length() ) );
			else
				info.insert( 0, "template" );
		}
		return info.toString();
	}
	/**
	 * Command-line use: args[0] is the XSL-FO template and args[1] the XLIFF file; the translation
	 * is applied with language "JP" and territory "Japan", then the document is printed through
	 * RTFProperty.forceOutput.
	 */
	public final static void main( String args[] ) throws Exception
	{
		FileInputStream xslFis = null, xliffFis = null;
		try
		{
			xslFis = new FileInputStream( args[0] );
			xliffFis = new FileInputStream( args[1] );
			DOMParser xslParser = new DOMParser();
			DOMParser xliffParser = new DOMParser();
			xslParser.parse( xslFis );
			xliffParser.parse( xliffFis );
			XMLDocument xsldoc = xslParser.getDocument();
			XMLDocument xliffdoc = xliffParser.getDocument();
			XLIFFUtil.applyXLIFF( xsldoc, xliffdoc, "JP", "Japan" );
			RTFProperty.forceOutput( xsldoc );
		}
		catch( Exception e ){ throw new Exception( e ); }
		finally
		{
			Utils.safeClose( xslFis );
			Utils.safeClose( xliffFis );
		}
	}
	public final static void createTransHeader( XMLDocument doc, Element tmpl )
	{
		Node parent = tmpl.getParentNode();
		Node nextElement = tmpl.getNextSibling();
		StringBuffer tagList = new StringBuffer(50);
	}
	/**
	 * Appends to e a named template _XDOFOTRANSLATE with parameters uid, os and um whose single
	 * xsl:when, with test true(), outputs $os.
	 */
	public static void createTransTemplate( XMLDocument doc,
												  XMLElement e )
	{
		Element t = FOTemplate.createXSLElement( doc,
												 "template" );
		t.setAttribute( "name", "_XDOFOTRANSLATE" );
		t.appendChild( FOTemplate.createXSLParamElement( doc, "uid" ) );
		t.appendChild( FOTemplate.createXSLParamElement( doc, "os" ) );
		t.appendChild( FOTemplate.createXSLParamElement( doc, "um" ) );
		Element choose = FOTemplate.createXSLElement( doc, "choose" );
		StringBuffer tagList = new StringBuffer(50);
		Element wp = FOTemplate.createXSLElement( doc, "with-param" );
		wp.setAttribute( "name", "ctx" );
		wp.setAttribute( "select", "." );
		Element ow = null;
		ow = FOTemplate.createXSLWhenElement( doc, "true()" );	
		Element valueElement = FOTemplate.createXSLValueOfElement( doc, "$os" );
		choose.appendChild( ow );
		ow.appendChild( valueElement );
		t.appendChild( choose );
		e.appendChild( t );
	}
	
	
	/**
	 * Appends a deep copy of every trans-unit in the style XLIFF to the first body of the local
	 * XLIFF and returns the local document itself, now changed; returns null when either argument
	 * is null.
	 */
	public static final XMLDocument mergeXliff
		( XMLDocument styleXliffDoc, XMLDocument localXliffDoc )
	{
		XMLDocument mergedXliffDoc = null;
		
		if(styleXliffDoc != null && localXliffDoc != null )
		{
			mergedXliffDoc = localXliffDoc;
			NodeList transunits = styleXliffDoc.getElementsByTagName("trans-unit");
			Element body = (Element)mergedXliffDoc.getElementsByTagName("body").item(0);
			for(int i=0; i<transunits.getLength(); i++ )
			{
				Element transunit 
				 = (Element)transunits.item(i).cloneNode(true);
				// Clones still belong to the style document, so they are adopted before being
				// appended to the other document.
				transunit = (Element)mergedXliffDoc.adoptNode(transunit);
				body.appendChild(transunit);
			}
		}
		return mergedXliffDoc;
	}
	
	/**
	 * Same merge with both documents loaded from files; any failure is wrapped in an XDOException.
	 */
	public static final XMLDocument mergeXliff
		( String styleXliff, String localXliff ) throws XDOException
	{
		XMLDocument mergedXliffDoc = new XMLDocument();
		XMLDocument styleXliffDoc  = new XMLDocument();
		
		try
		{
			mergedXliffDoc 
			 = XSLFOElementUtility.getXMLDocumentFromFile(localXliff);
			styleXliffDoc 
			 = XSLFOElementUtility.getXMLDocumentFromFile(styleXliff);
			
			NodeList transunits = styleXliffDoc.getElementsByTagName("trans-unit");
			Element body = (Element)mergedXliffDoc.getElementsByTagName("body").item(0);
			for(int i=0; i<transunits.getLength(); i++ )
			{
				Element transunit 
				 = (Element)transunits.item(i).cloneNode(true);
				transunit = (Element)mergedXliffDoc.adoptNode(transunit);
				body.appendChild(transunit);
			}
			
			return mergedXliffDoc;
		}
		catch(Exception e )
		{
			throw new XDOException(e);
		}
	}
	
	/**
	 * Same merge with both documents parsed from streams; any failure is wrapped in an
	 * XDOException.
	 */
	public static final XMLDocument mergeXliff
	( InputStream styleXliff, InputStream localXliff ) throws XDOException
	{
		XMLDocument mergedXliffDoc = new XMLDocument();
		XMLDocument styleXliffDoc  = new XMLDocument();
		
		try
		{
			mergedXliffDoc 
			 = XSLFOElementUtility.getXMLDocumentFromStream(localXliff);
			styleXliffDoc 
			 = XSLFOElementUtility.getXMLDocumentFromStream(styleXliff);
			
			NodeList transunits = styleXliffDoc.getElementsByTagName("trans-unit");
			Element body = (Element)mergedXliffDoc.getElementsByTagName("body").item(0);
			for(int i=0; i<transunits.getLength(); i++ )
			{
				Element transunit 
				 = (Element)transunits.item(i).cloneNode(true);
				transunit = (Element)mergedXliffDoc.adoptNode(transunit);
				body.appendChild(transunit);
			}
			
			return mergedXliffDoc;
		}
		catch(Exception e )
		{
			throw new XDOException(e);
		}
	}
}
