package oracle.xdo.flowgenerator;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

/**
 * Generate document in Flow-format.  Normally, to use this class, the client
 * must call newPage before adding block-level items (e.g. Paragraph, Table).
 * 
 * NOTE: Please refrain from introducing any order-dependency.  Also,
 * please make the behavior fail-safe (instead of crashing even if the
 * call is not in ordering such as table before open, etc)
 */
public interface FlowGenerator 
{
  public static final String RCS_ID="$Header: xdo/src/oracle/xdo/flowgenerator/FlowGenerator.java /main/7 2009/10/15 15:41:24 auser Exp $";

  /**
   * Text direction used for BiDi (Hebrew/Arabic) 
   */
  public static final int DIRECTION_LTR = 0;
  /**
   * Values match List.DIRECTION_LTR and List.DIRECTION_RTL; List also adds DIRECTION_AUTO as 2.
   */
  public static final int DIRECTION_RTL = 1;

  /**
   * used for the function startHeader
   */
  public static final int HEADER_TYPE_NORMAL=0;
  /**
   * Header and footer type codes share the same numbers 0 to 4, so a value valid for one is valid
   * for the other.
   */
  public static final int HEADER_TYPE_FIRST=1;
  public static final int HEADER_TYPE_ODD=2;
  public static final int HEADER_TYPE_EVEN=3;
  public static final int HEADER_TYPE_LAST=4;


  /**
   * used for the function startFooter
   */
  public static final int FOOTER_TYPE_NORMAL=0;
  public static final int FOOTER_TYPE_FIRST=1;
  public static final int FOOTER_TYPE_ODD=2;
  public static final int FOOTER_TYPE_EVEN=3;
  public static final int FOOTER_TYPE_LAST=4;
  
  /**
   * open generator.
   * 
   * In some case, generator may produce multiple files.  Under circumstance,
   * The implementor may handle appropriate naming.  For example,
   * FlowDoc.xml or FlowDoc-1.xml, etc.
   * 
   * @param filename Filename to be written out the generated file.
   */
  public void open(String filename) throws IOException;

  /**
   * open generator.
   * @param os OutputStream to be written to
   */
  public void open(OutputStream os);

  /**
   * close document
   */
  public void close();

  /**
   * add paragraph.  Note that caller should call newPage at least once before
   * calling addParagraph.
   */
  public void addParagraph(Paragraph p);

  /**
   * add list.  Note that caller should call newPage at least once before
   * calling addList.
   */
  public void addList(List l);
  
  /**
   * get Font object that matches the given attribute.
   */
  public Font getFont(String name, int style, float size, int fgcolor);

  /**
   * get Font object that matches the given attribute.
   */
  public Font getFont(String name, int style, float size, int fgcolor, int bgcolor);

  /**
   * Starts new page with the given page information.
   * 
   * @param pi page information, which is considered readonly
   */
  public void newPage(PageInfo pi);

  /** 
   * Starts new page.
   */
  public void newPage();

  /**
   * setLocale
   * 
   * @param locale locale string such as "en-US", "ja", "zh-TW", etc.
   */
  public void setLocale(String locale);

  /**
   * call to send property
   */
  public void setProperties(Properties props);

  /**
   * call to set document title
   */
  public void setDocumentTitle(String docTitle);

  /**
   * using this method to set initial page number if the initial page number is not
   * 1 and later using newPage(PageInfo info) to create the new page.
   */
  public void setInitialPageNumber(int initialPgNum);

  /**
   * set the default tab width
   */
  public void setDefaultTabWidth(float width);

  /**
   * receive ListStyles 
   */
  public void setListStyles(ListStyleManager listStyles);

  /**
   * get the ListStyles so far received
   */
  public ListStyleManager getListStyles();

  /**
   * start table generation : Note that any use of 'internal table' (inner
   * table) should be invoked between startTable() and endTable() pair
   */
  public void startTable(TableAttribute tattr);
  
  /**
   *  end table generation
   */
  public void endTable();
  
  /**
   *  start row
   */
  public void startRow();


  /**
   * start row.
   * 
   * @param rowAttribute row attribute such as row height, header repeat, etc
   */
  public void startRow(RowAttribute rowAttribute);
  
  /**
   *  end row
   */
  public void endRow();
  
  /**
   * start cell
   * 
   * @param cattr cell attribute such as width, rowspan, colspan
   */
  public void startCell(CellAttribute cattr);

  /**
   * end cell
   */
  public void endCell();

 /**
   * start header
   */
  public void startHeader(); 

  /**
   * start header
   */
  public void startHeader(int headerType); 

  /**
   * group for header ending
   */
  public void endHeader();

  /**
   * clear header from the current and onwards
   */
  public void clearHeader();

  /**
   * start footer
   */
  public void startFooter(); 

  /**
   * start footer
   */
  public void startFooter(int footerType); 

  /**
   * group for footer ending
   */
  public void endFooter();

  /**
   * clear footer from the current and onwards
   */
  public void clearFooter();

  
  /**
   * @param cssProperties Properties-object representing the CSS Properties
   */
  public void startHtmlDiv(String dir, Properties cssProperties);

  /**
   * signal the ending of the previously started html div
   */
  public void endHtmlDiv();

  /**
   * get errors and exceptions
   */
  public Vector getErrors();

}
