/*
 * Builds XLIFF documents from translation units and reads them back. generateXLIFF takes a header
 * document, finds its body, and appends one trans-unit per TransUnit in list order. makeTransUnit
 * builds each one from the unit's source, target, tokens and note, under the settings of a
 * CommonXLIFFProperty. The instance forms use the xliffProp field, which setProperties fills.
 * XLIFF2TransUnits and getLocale read an existing document back into units keyed by id and into
 * its target locale. Static helpers give a 31-based string hash, digests from the SHA1 helper and
 * space-normalized text.
 */
package oracle.xdo.common.xliff;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.font.DefaultCharMap;
import oracle.xdo.common.security.SHA1;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CommonXLIFFUtil extends XLIFFHeader
{

  public static final String XLIFF_TRANS_UNIT  = "trans-unit";
  public static final String XLIFF_SOURCE_NAME = "source";
  public static final String XLIFF_TARGET_NAME = "target";
  public static final String XLIFF_NOTE_NAME = "note";
  public static final String XLIFF_PROP_NAME = "prop";
  public static final String XLIFF_GROUP_NAME = "prop-group";
  public static final String XLIFF_ATTR_ID     = "id";
  public static final String XLIFF_ATTR_MAXBYTES = "maxbytes";
  public static final String XLIFF_ATTR_MAXWIDTH = "maxwidth";
  public static final String XLIFF_ATTR_SIZE_UNIT = "size-unit";
  public static final String XLIFF_ATTR_TRANSLATE = "translate";
  public static final String XML_ATTR_SPACE    = "xml:space";

  protected CommonXLIFFProperty xliffProp = new CommonXLIFFProperty();

  /**
   * Uses the same 31-multiplier formula as String.hashCode and wraps on int overflow; "ab" gives
   * 97 * 31 + 98 = 3105.
   */
  protected final static int hashValue(String s)
  {
    int t = 0;
    for(int i = 0; i < s.length(); i++)
      t = t * 31 + (int)s.charAt(i);
    return t;
  }

  public final static String hashValueHex(String s)
  {
    // toHexString prints a negative hash in its unsigned 32-bit form, so 3105 gives "c21" and any
    // negative value gives eight digits.
    return Integer.toHexString(hashValue(s));
  }

  protected final static String normalizeTransString(String s)
  {
    StringBuffer sb = new StringBuffer(s.length());
    // Trims both ends, then keeps only the first space of each run, so "  a   b " becomes "a b";
    // tabs inside the text are kept.
    String ws = s.trim();
    int sc = 0;
    for(int i = 0; i < ws.length(); i++)
    {
      char c = ws.charAt(i);
      if(c == ' ')
      {
        if(++sc > 1)
          continue;
      }
      else
        sc = 0;
      sb.append(c);
    }

    return sb.toString();
  }

  /*=======================================================================
   * Hashing
   *=======================================================================*/
  public static final String getHashValue(String v)
  {
    // A fresh SHA1 object per call, run through init, updateString and finish before its hex text
    // is read.
    SHA1 s = new SHA1();
    s.init();
    s.updateString(v);
    s.finish();
    return s.toHexString();
  }

  public static final String getHashValue(String v, boolean uppercase)
  {
    SHA1 s = new SHA1();
    s.init();
    s.updateString(v);
    s.finish();
    // Same digest, with the letter case of the hex text chosen by uppercase.
    return s.toHexString(uppercase);
  }

/*=======================================================================
 * XML dom manipulation
 *   used for xmlDocument
 *=======================================================================*/
    /**
     * @return Locale object
     */
    public static final Locale getLocale(XMLDocument xliffdoc){

        String targetLocale;
        String lang;
        String terr;

        NodeList fileNodes = xliffdoc.getElementsByTagName("file");

        // Only the first file element is read; the document must have one, or the call on item(0)
        // throws.
        targetLocale = ((XMLElement) fileNodes.item(0)).getAttribute("target-language");
        if (!"".equals(targetLocale)){
            // Assumes a "ll-TT" form: the first two characters are the language and everything
            // from index 3 on is the territory; a value without a territory gives a language-only locale.
            lang = targetLocale.substring(0, 2).toLowerCase();
            // "en-US" gives en_US; a one-character value makes substring(0, 2) throw.
            if (targetLocale.length() < 3)
                return new Locale(lang);
            terr = targetLocale.substring(3).toUpperCase();
            return new Locale(lang, terr);
        } else
            return null;
    }


  /*
   * Builds a trans-unit element using this instance's XLIFF properties.
   */
    protected final Element makeTransUnit(XMLDocument doc, TransUnit unit)
    {
        return makeTransUnit(doc, unit, xliffProp);
    }

  /**
   * Children are added in the order source, target, optional prop-group of tokens, note; source
   * and target text pass through DefaultCharMap first.
   */
  protected final static Element makeTransUnit(XMLDocument doc, TransUnit unit, CommonXLIFFProperty props)  {
    XMLElement transunit = null, source = null, target = null, note = null, prop = null, untrans = null;

    int len = unit.getMaxLen();
    DefaultCharMap cmap = new DefaultCharMap();
    String s = cmap.map(unit.getSourceValue());
    String t = unit.getTargetValue();
    if(t!= null){
        t = cmap.map(t);
    }
    transunit =  doc.createElement(XLIFF_TRANS_UNIT);
    transunit.setAttribute(XLIFF_ATTR_ID, unit.getKeyword());
    // The xdo.xliff.source system property selects the XLIFF flavour; FA when not set.
    String xliff_version = "FA";
    if (System.getProperty("xdo.xliff.source")!=null){
         xliff_version = System.getProperty("xdo.xliff.source").toString();
    }

    if (xliff_version!=null&&xliff_version.equalsIgnoreCase("EBS")){
    // width and translate attributes are only written for EBS
    transunit.setAttribute(XLIFF_ATTR_MAXBYTES, "4000");
    transunit.setAttribute(XLIFF_ATTR_MAXWIDTH, String.valueOf(
                             len>0?len:props.getExpandedWidth(s)));
    transunit.setAttribute(XLIFF_ATTR_SIZE_UNIT, "char");
    // "yes" only when the source passes canTranslate and the unit is not marked ignorable.
    transunit.setAttribute(XLIFF_ATTR_TRANSLATE, props.canTranslate(s)&&!unit.isIgnorable()?"yes":"no");
    }

    source = doc.createElement(XLIFF_SOURCE_NAME);
    target = doc.createElement(XLIFF_TARGET_NAME);
    // The whitespace tests use the mapped strings, and a leading or trailing space on either side
    // sets preserve.
    if((s.startsWith(" ") || s.endsWith(" "))) {
        transunit.setAttribute(XML_ATTR_SPACE, "preserve");
    }
    if(t!=null && (t.startsWith(" ") || t.endsWith(" "))){
        transunit.setAttribute(XML_ATTR_SPACE, "preserve");
    }

    source.appendChild(doc.createTextNode(s));
    if(t!= null)
         {
      target.appendChild(doc.createTextNode(t));
    }else{
      // A null target still yields a target element, with empty text.
      target.appendChild(doc.createTextNode(""));
    }
    transunit.appendChild(source);
    transunit.appendChild(target);
    // Tokens are numbered from 1 in list order, so two tokens become prop-type e1 and e2 inside
    // one prop-group.
    if(props.extractTokens()){
      Vector untransList = unit.getUntransList();
      if( untransList != null && untransList.size() > 0){
	        prop = doc.createElement(CommonXLIFFUtil.XLIFF_GROUP_NAME);
  	      prop.setAttribute("name","ora_reconstruction");
    	    for(int i=0; i<untransList.size(); i++){
  	   	      untrans = doc.createElement(CommonXLIFFUtil.XLIFF_PROP_NAME);
      	    untrans.setAttribute("prop-type","e" + (i+1));
      	    untrans.appendChild(doc.createTextNode((String)untransList.elementAt(i)));
          	prop.appendChild(untrans);
          }
          transunit.appendChild(prop);
      }
    }
    note = doc.createElement(XLIFF_NOTE_NAME);
    note.appendChild(doc.createTextNode(unit.getNote() != null?
                                          unit.getNote():""));
    transunit.appendChild(note);
    return transunit;
  }

  public final static Hashtable XLIFF2TransUnits(XMLDocument xliffdoc)
  {
    NodeList transunits = xliffdoc.getElementsByTagName(XLIFF_TRANS_UNIT);
    int l = transunits.getLength();
    Hashtable units = new Hashtable(l);
    for(int i = 0; i < l; i++)
    {
      XMLElement e = (XMLElement)transunits.item(i);
      String id = e.getAttribute(XLIFF_ATTR_ID);
      // Units with an empty or absent id are dropped; when an id repeats, the last element read
      // wins.
      if(!"".equals(id))
        units.put(id, TransUnit.getTransUnitByElement(e));
    }
    return units;
  }

  public final static XMLElement getXLIFFBody(XMLDocument xliff)
  {
    NodeList bodyNode = xliff.getElementsByTagName("body");
    // getElementsByTagName returns a list even when it is empty, so a document without a body
    // gives null from item(0).
    if(bodyNode != null)
      return (XMLElement)bodyNode.item(0);
    else return null;
  }

  protected XMLDocument generateXLIFF(ArrayList<TransUnit> units)
  {
    return generateXLIFF(units, xliffProp);
  }

  protected XMLDocument generateXLIFF(ArrayList<TransUnit> units, CommonXLIFFProperty props)
  {
    // The header must contain a body element, since each unit is appended to it.
    XMLDocument xliff = generateXLIFFHeader();
    XMLElement body = getXLIFFBody(xliff);
    for (int i = 0; i < units.size(); i++)
    {
      TransUnit unit = units.get(i);
      body.appendChild(makeTransUnit(xliff, unit, props));
    }
    return xliff;
  }

  public void setProperties(Properties props)
  {
    // Later calls that pass no property set use these values.
    xliffProp.loadProperties(props);
  }


}
