/*
 * Models a named cell range bound to XML data and emits it in two forms. generateXSLT writes a
 * Cell element whose content is an XSLT expression that pulls the value from data, followed by
 * optional Link, SkipRow and OverrideStyle children. generate_XDOXML instead reads the cell's
 * current value from the sheet and writes it as an XML element. The setters fill in optional
 * metadata before generation, and each skips missing input, so a field without metadata falls back
 * to a default select path. The cell position comes from the StaticField base, and the XML tag
 * name is derived once from the defined name.
 */
package oracle.xdo.template.excel.object;

import java.io.PrintWriter;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.excel.user.CellRange;
import oracle.xdo.excel.user.Name;
import oracle.xdo.excel.user.Sheet;
import oracle.xdo.template.excel.util.ExcelUtil;
import oracle.xdo.template.excel.util.StyleUtil;

public class SimpleField extends StaticField {
  
  private BookManager mBookManager;
  
  /**
   * Defined name as read from the Name object; it is written as the Field attribute, while
   * mTagName is its XML element form used in select paths and tags.
   */
  private String mDefineName;
  private String mTagName;
  private String[]  mXpathPair;
  /**
   * Index 0 holds the link expression or literal text, and index 1 the Link style, which is used
   * only when non-null.
   */
  private String[]  mLink;
  private String mSkipRow;
  /**
   * Each element is a String[2] pair of {value, style name}, consumed by the OverrideStyle loop in
   * generateXSLT.
   */
  private Vector  mStyles;
  
  private ExcelUtil mExcelUtil;
  
  /**
   * Takes its position from the name's own range.
   */
  public SimpleField(Name nameObject, BookManager bookMgr) {
    super(nameObject.getRange());
    
    mXpathPair = null;
    mLink  = null;
    mSkipRow = null;
    mStyles  = null;
    mBookManager = bookMgr;
    mDefineName  = nameObject.getName();
    mExcelUtil    = new ExcelUtil();
    mTagName    = mExcelUtil.getXMLElementName(mDefineName);
  }
  
  /**
   * Uses the given range for the position instead of the name's range, and stores no book manager.
   */
  public SimpleField(Name nameObject, CellRange r) {
    super(r);
    
    mXpathPair = null;
    mLink  = null;
    mSkipRow = null;
    mStyles  = null;
    
    mDefineName = nameObject.getName();
    mExcelUtil    = new ExcelUtil();
    mTagName    = mExcelUtil.getXMLElementName(mDefineName);
  }
  
  /**
   * Returns the derived XML tag name, not the defined name.
   */
  public String getName() {
    return mTagName;
  }
  
  /**
   * Ignores the call when the first entry is null; otherwise both entries are copied into a new
   * array, so later edits to the caller's array do not reach this field. The argument must have at
   * least two entries.
   */
  public void setXpathMetaData(String[] xpathPair) {
    if (xpathPair[0] != null) {
      mXpathPair = new String[2];
      mXpathPair[0] = xpathPair[0];
      mXpathPair[1] = xpathPair[1];
    }
  }
  
  /**
   * A null or empty expression leaves any earlier link unchanged.
   */
  public void setLink(String[] xpathPair) {
    if (xpathPair[0] == null || xpathPair[0].length() == 0)
      return;
    
    mLink = new String[2];
    mLink[0] = xpathPair[0];
    mLink[1] = xpathPair[1];
  }
  
  
  public void setSkipRow(String skipRow) {
    if (skipRow == null || skipRow.length() == 0)
      return;
    mSkipRow = skipRow;
  }
  
  /**
   * Keeps the caller's Vector itself, not a copy.
   */
  public void setStyles(Vector styles) {
    if (styles == null || styles.isEmpty())
      return;
    mStyles = styles;
  }
  
  
  /**
   * Each XML fragment is built in one buffer and printed as its own line, with the buffer cleared
   * between sections. Index is the zero-based column, while the Style reference is one-based: a
   * field at row 4, column 2 yields Index="2" Style="R5C3".
   */
  public void       generateXSLT(PrintWriter out, int rowMark) {
    String fieldTagName = mTagName;
    String namespaceName  = mBookManager.getNamespace();
    
    if (namespaceName != null)
      fieldTagName = namespaceName + ":" + mTagName;
    
    StringBuffer  buffer = new StringBuffer();
    
    buffer.append("<Cell Index=\"");
    int[] pos = super.getPosition();
    buffer.append(pos[1]);
    buffer.append("\" Style=\"");
    
    buffer.append('R');
    buffer.append(pos[0] + 1);
    buffer.append('C');
    buffer.append(pos[1] + 1);
    
    buffer.append("\" Field=\"");
    buffer.append(mDefineName);
    if (rowMark > 0) {
        buffer.append("\" rowMark=\"");
        buffer.append(rowMark);
    }
    buffer.append("\">");
    
    if (mXpathPair != null) {
      
      // Text wrapped as <?...?> is treated as an expression. The delimiters are stripped
      // ("<?AMOUNT?>" becomes "AMOUNT"), and the rest goes through parsingXDOElement before
      // becoming the select value. Any other text is copied into the cell as is.
      boolean       isXDONotation = mXpathPair[0].startsWith("<?")
                                    && mXpathPair[0].endsWith("?>");
                                    
      if (isXDONotation == true) {
        buffer.append("<xsl:value-of select=\"");
        String selValue = mXpathPair[0].substring(2, mXpathPair[0].length() - 2);
        String newValue = ExcelUtil.parsingXDOElement(selValue);
        
        buffer.append(newValue);
        buffer.append("\" />");
      } else
        buffer.append(mXpathPair[0]);
        
    } else {
      // Without metadata, the select finds the tag anywhere below the context node; for example,
      // namespace ns and tag AMOUNT give select=".//ns:AMOUNT".
      buffer.append("<xsl:value-of select=\"");
      buffer.append(".//");
      buffer.append(fieldTagName);
    }

    // Closes the select attribute opened in the no-metadata branch; the metadata branches close
    // their own markup.
    if (mXpathPair == null)
      buffer.append("\" />");
      
    if (buffer.length() != 0) {
      out.println(buffer);
      buffer.setLength(0);
    }
    
    // Output link tag if link exists.
    if (mLink != null) {
      buffer.append("<Link Style=\"");
      // A link without its own style falls back to a font style value from StyleUtil.
      if (mLink[1] == null)
        buffer.append(StyleUtil.mFontValues[1]);
      else
        buffer.append(mLink[1]);
        
      buffer.append("\">");
      
      if (mLink[0].startsWith("<?") && mLink[0].endsWith("?>")) {
        int     lBegin  = "<?".length();
        int     lEnd  = "?>".length();
        int     l   = mLink[0].length();
        
        mLink[0] = mLink[0].substring(lBegin, l - lEnd);
        
        buffer.append("<xsl:value-of select=\"");
        buffer.append(mLink[0]);
        buffer.append("\" />");
      } else
        buffer.append(mLink[0]);
        
      buffer.append("</Link>");
    }
    
    if (buffer.length() != 0) {
      out.println(buffer);
      buffer.setLength(0);
    }
    
    // Output SkipRow tag if skipRow is set.
    if (mSkipRow != null) {
      buffer.append("<SkipRow>");
      
      // Follows the same <?...?> rule as the link, but the stripped expression is used without
      // parsingXDOElement.
      if (mSkipRow.startsWith("<?") && mSkipRow.endsWith("?>")) {
        int     lBegin = "<?".length();
        int     lEnd = "?>".length();
        int     l  = mSkipRow.length();
        
        mSkipRow = mSkipRow.substring(lBegin, l - lEnd);
        
        buffer.append("<xsl:value-of select=\"");
        buffer.append(mSkipRow);
        buffer.append("\" />");
      } else
        buffer.append(mSkipRow);
        
      buffer.append("</SkipRow>");
    }
    
    if (buffer.length() != 0) {
      out.println(buffer);
      buffer.setLength(0);
    }
    
    // Output OverrideStyle tag.
    if (mStyles != null && !mStyles.isEmpty()) {
      for (int i = 0; i < mStyles.size(); i++) {
        // Each pair writes one OverrideStyle named by entry 1, with entry 0 as either an
        // expression or literal text.
        String[] xPair = (String[])mStyles.elementAt(i);
        
        buffer.append("<OverrideStyle name=\"");
        buffer.append(xPair[1]);
        buffer.append("\">");
        
        if (xPair[0].startsWith("<?") && xPair[0].endsWith("?>")) {
          int     lBegin = "<?".length();
          int     lEnd = "?>".length();
          int     l  = xPair[0].length();
          
          xPair[0] = xPair[0].substring(lBegin, l - lEnd);
          buffer.append("<xsl:value-of select=\"");
          buffer.append(xPair[0]);
          buffer.append("\" />");
        } else
          buffer.append(xPair[0]);
          
        buffer.append("</OverrideStyle>");
      }
    }
    
    if (buffer.length() != 0) {
      out.println(buffer);
      buffer.setLength(0);
    }
    
    buffer.append("</Cell>");
    out.println(buffer);
    
    buffer = null;
  }
  

  public void       generate_XDOXML(PrintWriter out, Properties props) {
    Group       parentGroup = super.getParentGroup();
    
    // Emits nothing when the field has no parent group, or when that group has no sheet object.
    if (parentGroup == null)
      return;
      
    SheetObject   sheetObj = parentGroup.getSheetObject();
    
    if (sheetObj == null)
      return;
      
    // Get current cell value.
    Sheet       sheet = sheetObj.getSheet();
    int[]     pos = super.getPosition();
    String      cellValue = mExcelUtil.getCellValue(sheet, pos[0], pos[1]);
    String bNeedEmptyTag;
    
    bNeedEmptyTag = props.getProperty("excel-data-emptytag");
    
    // A missing value is skipped unless the props entry excel-data-emptytag is "true" in any case;
    // then an empty element is written.
    if(cellValue == null){
      if (bNeedEmptyTag != null && bNeedEmptyTag.equalsIgnoreCase("true")){
        cellValue = "";
      }else
        return;
    }
      
      
      
    int l = cellValue.length();
    
    // Only non-empty text goes through substituteChars.
    if (l != 0) {
      char[] arrayOfChars = cellValue.toCharArray();
      
      cellValue = mExcelUtil.substituteChars(arrayOfChars, 0, l);
    }
    
    StringBuffer  buffer = new StringBuffer();
    // Start and end tags use the name that getOrignalTagName returns for mTagName.
    String    origTagName = mExcelUtil.getOrignalTagName(mTagName);
    
    // Indent by two spaces per level below the sheet's highest group level.
    int padSpaceLevel = (sheetObj.getHighestGroupLevel()
                         - parentGroup.getGroupLevel() + 1) * 2;
    // For example, highest group level 3 and parent level 2 give (3 - 2 + 1) * 2 = 4 spaces before
    // the start tag.
    mExcelUtil.padLeadingSpace(buffer, padSpaceLevel,
                               mExcelUtil.getStartXMLTag(origTagName));
    
    buffer.append(cellValue);
    buffer.append(mExcelUtil.getEndXMLTag(origTagName));
    
    out.println(buffer);
    buffer.setLength(0);
  }
}
