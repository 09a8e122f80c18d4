/*
 * Maps extension keywords to property classes that are loaded and instantiated by reflection, and
 * picks the table and paragraph implementations from the calling parser's class name. Callers of
 * getInstance always get a non-null RTFProperty. The table and paragraph methods build the XSL
 * variants for callers whose class name ends with RTF2XSLParser and the EFT variants for other
 * RTFGroupProvider callers.
 */
package oracle.xdo.template.rtf;

import java.util.Hashtable;

import oracle.xdo.template.eft.EFTParagraph;
import oracle.xdo.template.eft.EFTTable;
import oracle.xdo.template.rtf.group.RTFGroupProvider;
import oracle.xdo.template.rtf.table.RTFTable;

/**
 * Create extension keyword and properties
 *
 **/

public class RTFObjectFactory
{
  public static final String RTF2XSL_CLASSNAME = "RTF2XSLParser";
  public static final String RTF2EFT_CLASSNAME = "RTF2EFTParser";

  /**
   * Keys are parser keywords, with the EX suffix the parser adds after a \* marker. Values are
   * class names relative to the package passed to getInstance.
   */
  static Hashtable EXTENSION = new Hashtable(10);

  static
  {
   try {
      EXTENSION.put("shppictEX",("img.RTFImage"));
      EXTENSION.put("bkmkstartEX",("field.RTFBookmark"));
      EXTENSION.put("bkmkendEX",("field.RTFBookmark"));
      EXTENSION.put("annotationEX",("RTFAnnotation"));
      EXTENSION.put("atrfstartEX",("RTFAnnotation"));
      EXTENSION.put("atrfendEX",("RTFAnnotation"));
      EXTENSION.put("oraclearcsheaderEX",("extra.RTFArcsHeader"));

   } catch (Exception e) {}
  }

  /**
   * Builds pac + "." + value; for example, package oracle.xdo.template.rtf and key shppictEX give
   * oracle.xdo.template.rtf.img.RTFImage. An unknown keyword, or any failure to load or construct
   * the class, falls through to a DummyProperty.
   */
  public static RTFProperty getInstance(String pac, String keyword)
  {
    String ext = (String)EXTENSION.get(keyword);
    if (ext != null)
    {
      try
      {
        String className = null;
	if(pac == null) {
	  className  = ext;
	} else {
	  className = pac + "." + ext;
	}	  

        return (RTFProperty) Class.forName(className).newInstance();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return new DummyProperty();
  }

  /**
   * A provider caller is also cast to PDFPropertyProvider, so it must implement both interfaces or
   * a ClassCastException results. A non-provider caller gets a table with no provider.
   */
  public final static RTFTable newTableInstance(Object caller)
  {
    if (caller instanceof RTFGroupProvider)
    {
	if (isXSLParser(caller)) {
	  return new RTFTable((RTFGroupProvider)caller, (PDFPropertyProvider)caller); //RTF2XSLParser
	} else {
	  return new EFTTable((RTFGroupProvider)caller, (PDFPropertyProvider)caller); //RTF2EFTParser
	}
    }

    return new RTFTable();
  }


  public final static RTFParagraph newParagraphInstance(Object caller)
  {
    if (caller instanceof RTFGroupProvider)
    {
	if (isXSLParser(caller)) {
		return new RTFParagraph((RTFGroupProvider) caller);
	} else {
		return new EFTParagraph((RTFGroupProvider) caller);
	}
    }

    return new RTFParagraph();
  }

  /**
   * Matches on the suffix of the runtime class's fully qualified name, so a subclass with any
   * other name is not treated as the XSL parser.
   */
  public final static boolean isXSLParser(Object caller) {
    return caller.getClass().getName().endsWith(RTF2XSL_CLASSNAME);
  }

  public final static boolean isEFTParser(Object caller) {
    return caller.getClass().getName().endsWith(RTF2EFT_CLASSNAME);
  }

  /**
   * Renders as an empty string.
   */
  public static final class DummyProperty extends RTFProperty
  {
    public String toString()
    {
      return "";
    }
  }
}
