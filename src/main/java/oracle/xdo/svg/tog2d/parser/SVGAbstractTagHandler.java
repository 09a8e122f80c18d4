/*
 * Resolves each SVG element name to a handler object, and gives handlers shared helpers for
 * logging attributes and parsing attribute values. createSVGTagHandler normalises the name and
 * reuses a cached instance. Failing that, it loads a class from the tag subpackage by reflection,
 * or falls back to one shared Default handler when loading fails. Callers then drive startElement,
 * setText and endElement on the instance they get back.
 */
package oracle.xdo.svg.tog2d.parser;

import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Hashtable;

import oracle.xdo.svg.tog2d.G2DWriter;
import oracle.xdo.svg.tog2d.parser.attributes.Fill;
import oracle.xdo.svg.tog2d.parser.attributes.Stroke;
import oracle.xdo.svg.tog2d.parser.attributes.Style;
import oracle.xdo.svg.tog2d.parser.tag.Default;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;

public abstract class SVGAbstractTagHandler
{
  public SVGAbstractTagHandler()
  {
    super();
  }

  public static String getPackageName()
  {
    return SVGAbstractTagHandler.class.getPackage().getName();
  }

  public    abstract void startElement(G2DWriter mG2dCanvas, 
                                       AttributeList atts);
  public    abstract void endElement(String name);
  public    abstract void setText(char[] ch, int start, int length);
  public    void setTagName(String name){}
  
  
  /**
   * Cache keyed by normalised tag name; one instance is created per name and then reused for every
   * later element with that name, so state kept in a handler carries across elements.
   */
  private static Hashtable<String,SVGAbstractTagHandler> 
                                  mTagHandlerTable = new Hashtable<String,SVGAbstractTagHandler>();
  private static final SVGAbstractTagHandler DEFAULT_TAG = new Default();
  
  /**
   * Synchronized put-if-absent, so when two threads load the same tag the first stored instance
   * wins; the lookup in createSVGTagHandler happens outside this lock.
   */
  private static synchronized void addTag(String tagname, SVGAbstractTagHandler h) {
      if(mTagHandlerTable.get(tagname) == null) {
          mTagHandlerTable.put(tagname, h);
      }
  }
  
  public static SVGAbstractTagHandler createSVGTagHandler(String name) throws SAXException {
      // Example: "font-face" becomes "FONT_FACE", which serves both as the cache key and as the
      // simple class name to load.
      String tagname = name.replaceAll("-", "_").toUpperCase();
      SVGAbstractTagHandler handler = mTagHandlerTable.get(tagname);
      if(handler == null) {
          try {
              // Handler classes are named after the upper-cased tag in the "tag" subpackage
              String clzName = getPackageName() + ".tag." + tagname;
              handler  = (SVGAbstractTagHandler)Class.forName(clzName).newInstance();
              addTag(tagname,handler);
            }catch (Exception  e) { 
              DEFAULT_TAG.setTagName(name);
              return(DEFAULT_TAG);
            } 
      }
      return (handler);
  }
  
  /**
   * Writes the label, then each attribute as name=value, on one line ending in CRLF; writeBytes
   * keeps only the low byte of each char.
   */
  public void printAttrsList(String string,AttributeList atts, RandomAccessFile f) throws IOException
  {
    f.writeBytes(""+string+"") ;
  
    for (int i = 0; i < atts.getLength(); i++)
    {
      f.writeBytes(" " +atts.getName(i)+ "=" + atts.getValue(i));
    } 
    f.writeBytes("\r\n");
  }

  protected void printAttrsList(String string,AttributeList atts)
  {
    printAttrsList(string,atts,System.out);
  }
  protected void printAttrsList(String string,AttributeList atts,PrintStream out)
  {
    out.print(""+string+"") ;
  
    for (int i = 0; i < atts.getLength(); i++)
    {
      out.print(" " +atts.getName(i)+ "=" + atts.getValue(i));
    } 
    out.println();
  }
  
  public void parseD(String s){}
  public Style parseStyle(String s) {return new Style(s);}
  public Stroke parseStroke(String s) {return new Stroke(s);}
  public Fill parseFill(String s) {return new Fill(s);}
  /**
   * Strips a trailing unit and scales percentages: "50%" gives 50 × 0.01 = 0.5, and " 12px " is
   * trimmed to "12px", then "12", giving 12.0. Text that is still not a number throws
   * NumberFormatException.
   */
  public float parseFloat(String s){
    float ratio = 1.0f;
    s = s.trim();
    if(s.endsWith("%")) {
      ratio = 0.01f;
      s = s.substring(0,s.length()-1);
    } else if(s.endsWith("cm") || 
              s.endsWith("mm") || 
              s.endsWith("m") || 
              s.endsWith("px")) {
        s = s.replaceAll("(cm|mm|m|px)$", "");
    }

    return Float.parseFloat(s)*ratio;
  }
}
