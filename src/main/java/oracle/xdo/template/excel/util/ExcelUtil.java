package oracle.xdo.template.excel.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.XDOVersionInfo;
import oracle.xdo.common.log.Logger;
import oracle.xdo.excel.user.Cell;
import oracle.xdo.excel.user.Formula;
import oracle.xdo.excel.user.Name;
import oracle.xdo.excel.user.Row;
import oracle.xdo.excel.user.Sheet;
import oracle.xdo.excel.user.Workbook;

/**
 * This class implements various Excel Utilities
 *
 */
public class ExcelUtil
{
  public static final String RCS_ID="$Header:$";
  public static final boolean RCS_ID_RECORDED =
          XDOVersionInfo.recordClassVersion(RCS_ID, "oracle.xdo.template.excel.util");

  private static final String XML_ENTITY_AMP  = "&#38;";
  private static final String XML_ENTITY_APOS = "&#39;";
  private static final String XML_ENTITY_LT   = "&#60;";
  private static final String XML_ENTITY_GT   = "&#62;";
  private static final String XML_ENTITY_QUOT = "&#34;";

  /**
   * @param colNo Column Number
   * @return  The Alphabets corresponding to the Column number i.e 0=>A, 1=>B, 26=>AA
   */
  public String getAlphabetsFromNumber(int colNo)
  {
    StringBuffer sb = new StringBuffer();
    // Covers only one or two letters. For example 27 gives sum 1 and diff 1, so "AB". From 702 up
    // the first letter goes past 'Z' into other characters.
    int sum   =  colNo/26;
    int diff  =  colNo%26;

    // Columns 0 to 25 map to a single letter A to Z.
    if( sum == 0 ){
      sb.append((char)('A'+ diff));
    }
    else{
      // Subtract one because the first letter of two starts at 'A' for column 26, not at 26*2.
      char ch1 = (char)('A' + (sum-1));
      char ch2 = (char)('A' + (diff));

      sb.append(ch1);
      sb.append(ch2);
    }

    return sb.toString();
  }

  /**
   * @param cellPos Alphabetical Column address i.e A, B, AA etc
   * @return  The Column number of corresponding to the alphabetical column
   */
  public static int getNumberFromAlphabets(String cellPos)
  {
    // Reverses getAlphabetsFromNumber, giving a zero-based column. For example "AB" is 1*26 + 2 -
    // 1 = 27. A null or empty string throws.
    int alphLength = cellPos.length();
    int firstCharNum  = getAlphabetNumber( cellPos.charAt(0) );
    if( alphLength == 1 )
      return (firstCharNum - 1);
    else if( alphLength == 2 ){
      // Letters outside A to Z give -1 from getAlphabetNumber, which throws the sum off without
      // any error.
      return (firstCharNum*26 + getAlphabetNumber( cellPos.charAt(1)) - 1);
    }

    // Names of three or more letters are not supported and give -1.
    return -1;
  }

  /**
   * @param alphabet The alphbet for which the number has to returned
   * @return Numerical Position of the alphabet
   */
  public static int getAlphabetNumber( char alphabet )
  {
    // One-based and case-insensitive, so 'A' and 'a' both give 1. Any other character gives -1.
    int retValue = -1;
    if( ( 'A' <= alphabet ) && ( alphabet <= 'Z' ) )
      retValue = alphabet - 'A' + 1;
    else if( ( 'a' <= alphabet ) && ( alphabet <= 'z' ) )
      retValue = alphabet - 'a' + 1;
    return retValue;
  }

  /**
   * @param  range Range of Cells Represented as A1:A1 etc
   * @return The integer values corresponding to the range
   */
  public int[] getNumbersFromString(String range)
  {
    // Layout is {startRow, startCol, endRow, endCol}, all zero-based. For example "$B$3:$D$7"
    // gives {2,1,6,3}.
    int[] numbers = new int[4];
    try{
      // The caller must strip any "Sheet!" prefix first, or the column token keeps the sheet name.
      int endIndex = range.indexOf(":");

      if(endIndex != -1){
        StringTokenizer st1=new StringTokenizer(range.substring(0,endIndex),"$");
        String colStartAdv = st1.nextToken();
        numbers[1] = getNumberFromAlphabets(colStartAdv);
        String rowStartAdv= st1.nextToken() ;
        numbers[0]=Integer.parseInt(rowStartAdv)-1;
        st1=null;

        StringTokenizer st2=new StringTokenizer(range.substring(endIndex+1),"$");
        String colEndAdv = st2.nextToken();

        numbers[3] = getNumberFromAlphabets(colEndAdv);
        String rowEndAdv= st2.nextToken() ;
        numbers[2] = Integer.parseInt(rowEndAdv)-1;
        st2=null;

      }
      else{
        // A single cell gives an area whose start and end are the same cell.
        StringTokenizer st=new StringTokenizer(range,"$");
        String colStartAdv = st.nextToken();
        numbers[1] = getNumberFromAlphabets(colStartAdv);

        String rowStartAdv= st.nextToken() ;
        numbers[0] = Integer.parseInt(rowStartAdv)-1;
        numbers[3] = numbers[1];
        numbers[2] = numbers[0];
      }
   } catch(Exception e){
      Logger.log(this,e);
   }
   return numbers;
  }

  /**
   * @param name Name of the Range
   * @return Remove the ?'s in the name.
   */
  private String extractXMLName(String name)
  {
    String retValue = null;
    try{
      StringBuffer sb = new StringBuffer();
      int len = name.length();
      for(int i=0;i<len;i++){
        char c = name.charAt(i);
        // Drops every '?' except one in the last position. For example "a?b?" becomes "ab?".
        if( ( c != '?' ) || (( c == '?' ) && ( i < (len -1) )) )
          sb.append(c);
      }
      retValue = sb.toString();
    }
    catch( Exception ex){
      retValue = name;
    }
    return retValue;
  }

  /**
   * Returns null for a name without an XDO prefix. For prefixes with "_?", the text after the
   * first "_?" is the element name. "XDO_STYLE" needs no "_?" to match, and if it has none,
   * indexOf gives -1 and the result starts at the second character.
   */
  public String getXMLElementName(String definedName)
  {
    String retValue = null;
    String modifiedName = definedName.trim();
    // Get only if the name begins with one of the XDO element prefixes
    if( modifiedName.startsWith("XDO_GROUP_?") ||
        modifiedName.startsWith("XDO_?") ||
        modifiedName.startsWith("XDO_LINK_?") ||
        modifiedName.startsWith("XDO_SKIPROW_?") ||
        modifiedName.startsWith("XDO_STYLE")
      ){
      int startIndex = modifiedName.indexOf("_?");
      modifiedName   = modifiedName.substring(startIndex + 2);
      retValue = extractXMLName(modifiedName);
    }

    return retValue;
  }

  /**
   * @param startArea
   * @param endArea
   * @return 0 if the areas are equal, 1 if startArea contains endArea,
   *         2 if startArea lies inside endArea, -1 otherwise.
   */
  public int getRelation(int[] startArea, int[] endArea)
  {
    // Both areas are equal
    if(
        startArea[0] == endArea[0] &&
        startArea[1] == endArea[1] &&
        startArea[2] == endArea[2] &&
        startArea[3] == endArea[3]){
        return 0;
    }
    else if(
// Start cells are equal
      startArea[0] == endArea[0] &&
      startArea[1] == endArea[1]){
      // With equal start cells, containment is decided by the end cell alone.
      if( startArea[2] >= endArea[2] && startArea[3] >= endArea[3])
        return 1;
      else if( startArea[2] <= endArea[2] && startArea[3] <= endArea[3])
        return 2;
      else
        return -1;
    }
    else if(
// End cells are equal
      startArea[2] == endArea[2] &&
      startArea[3] == endArea[3]){
      // With equal end cells, containment is decided by the start cell alone.
      if( startArea[0] >= endArea[0] && startArea[1] >= endArea[1])
        return 2;
      else if( startArea[0] <= endArea[0] && startArea[1] <= endArea[1])
        return 1;
      else
        return -1;
    }
    else if(
      startArea[0] <= endArea[0] &&
      startArea[1] <= endArea[1] ){
      if( startArea[2] >= endArea[2] && startArea[3] >= endArea[3])
        return 1;
      else
        return -1;
    }
    else if(
      startArea[0] >= endArea[0] &&
      startArea[1] >= endArea[1]){
      if( startArea[2] <= endArea[2] && startArea[3] <= endArea[3])
        return 2;
      else
        return -1;
    }
    else
      return -1;
  }

  /**
   * @param initializedArea Min and Max
   * @param nextArea Min and Max
   * Add the current area to the certain field by changing the values .
   */
  public void acumulateArea(int[] initializedArea, int[] nextArea)
  {
    // Widens initializedArea in place to cover nextArea. The end slots are read only from a
    // 4-element array, and the start slots are always merged, so nextArea needs at least two
    // elements.
    if( nextArea.length == 4) {
      initializedArea[2] = ( initializedArea[2] <= nextArea[2])?nextArea[2]:initializedArea[2];
      initializedArea[3] = ( initializedArea[3] <= nextArea[3])?nextArea[3]:initializedArea[3];
   }
   initializedArea[0] = ( initializedArea[0] >= nextArea[0])?nextArea[0]:initializedArea[0];
   initializedArea[1] = ( initializedArea[1] >= nextArea[1])?nextArea[1]:initializedArea[1];
  }

  /**
   * @return SuperRoot Group Name.
   */
  public String getSuperRootGroupName()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("XDO_GROUP_?");
    sb.append("XDOROOT?");
    return sb.toString();
  }

  /**
   * Copies the requested formula from and to specified position
   */
  public Formula  copyFormula(Cell formulaCell, int oldPosition, int newPosition)
  {
    // Works on a clone so the source cell's formula is not changed. The shift goes only to the
    // second argument of changeAddress, by the difference of the two positions.
    Formula formula = (Formula) formulaCell.getFormula().clone();
    formula.changeAddress(0,newPosition - oldPosition);
    return formula;
  }

  /**
   * To copy Column Width from Old Sheet to New Sheet.
   */
  public void copyColumnWidth(Sheet oldSheet, Sheet newSheet)
  {
    int minRow = oldSheet.getFirstRowNo();
    int maxRow = oldSheet.getLastRowNo();

    // Column widths are only copied when the first row exists in the new sheet.
    if( newSheet.getRow(minRow) == null )
        return ;

    // newMinCol starts at 0, and oldMinCol must be over 0 and under it, so this check never fires.
    // Widths are always copied from column 0.
    int newMinCol = 0;
    int newMaxCol = 0;

    for(int i = minRow; i <= maxRow ; i++){
     Row oldRow = oldSheet.getRow(i);

     if( oldRow != null ){
       int oldMinCol = oldRow.getFirstColumnNo();
       if( oldMinCol > 0 && oldMinCol < newMinCol )
         newMinCol = oldMinCol;

       int oldMaxCol = oldRow.getLastColumnNo();
       if( oldMaxCol  > newMaxCol)
         newMaxCol = oldMaxCol;
       }
      }

      // Copies every column up to the largest last column seen in any row of the old sheet.
      for(int i = newMinCol ; i <= newMaxCol ; i++){
        int oldColWidth = oldSheet.getColumnWidth(i);
        newSheet.setColumnWidth(i,oldColWidth);
      }

  }
  /**
   * @param startRow Starting Row to recalculate the Range
   * @param startCol Starting Column Advise of current Name
   * @param endRow Ending Row to recalculate the range
   * @param endCol Ending Column Advise of current Name
   * @return Calculated Range String
   */
  public String getRangeString(String activeSheetName,int startRow, int startCol, int endRow, int endCol)
  {
    // Goes through getAlphabetsFromNumber, so it has the same two-letter column limit.
    String startColNum = getAlphabetsFromNumber(startCol);
    String endColNum   = getAlphabetsFromNumber(endCol);
    StringBuffer sb = new StringBuffer();
    sb.append(activeSheetName);
    sb.append("!$");
    sb.append(startColNum);
    sb.append("$");
    // Rows are stored zero-based and written one-based. For example sheet "S", rows 0 to 4, cols 0
    // to 2 gives "S!$A$1:$C$5".
    sb.append(startRow+1);
    sb.append(":$");
    sb.append(endColNum);
    sb.append("$");
    sb.append(endRow+1);
    String range = sb.toString();
    sb = null;
    return range;
  }

  /**
   * @param currentSheet Sheet Template for setting the current Row.
   * @param rowNo currentRow called.
   * @return The existing Row, or a newly created one if it was not present.
   */
  public Row getRowInSheet(Sheet  currentSheet, int rowNo)
  {
    Row  currentRow = currentSheet.getRow(rowNo);
    if(currentRow == null)
       currentRow = currentSheet.createRow(rowNo);
    return currentRow;
  }

  /**
   * @param currentRow Row from which current Cell has to be extracted.
   * @param colNo Column No of the Current Cell.
   * @return Cell that is got from the Current Row.
   */
  public Cell getColInRow(Row currentRow,int colNo)
  {
    Cell cell = currentRow.getCell(colNo);
    if(cell == null){
      cell = currentRow.createCell(colNo);
    }
    return cell;
  }

  /**
   * @param rangeName Name of the range, possibly followed by a '?' suffix
   * @return Original Tag Name, i.e. the part before the first '?'.
   */
  public String getOrignalTagName(String rangeName)
  {
    String retValue;
    int qMarkPos = rangeName.indexOf('?');
    if( qMarkPos == -1 )
      retValue = rangeName;
    else{
      retValue = rangeName.substring(0,qMarkPos);
    }
    return retValue;
  }

  public String getStartXMLTag(String elementName)
  {
    StringBuffer sb = new StringBuffer();
    sb.append('<');
    sb.append(elementName);
    sb.append('>');
    return sb.toString();
  }

  public String getEndXMLTag(String elementName)
  {
    StringBuffer sb = new StringBuffer();
    sb.append("</");
    sb.append(elementName);
    sb.append('>');
    return sb.toString();
  }

  /**
   * @param currentSheet The Current Sheet already fetched from the Excel Document.
   * @param rowNo The Current RowNo Where the Value has to be fectched
   * @param colNo The Current ColumnNo where the Value has to be fetched
   * @return Returns the Value present in the cell.
   */
  public String getCellValue(Sheet currentSheet,int rowNo, int colNo)
  {
    String value = null;
    Row row = currentSheet.getRow(rowNo);
    if( row == null)
      return value;

    Cell currentCell = row.getCell(colNo);
    if(currentCell == null)
      return value;

    // Type 0 is numeric and type 1 is a string, the same codes getDataConstraintStartRow uses. Any
    // other type returns null.
    switch(currentCell.getType()){
      // numeric cell
      case 0:
        // Double.toString always adds a fraction, so 5 becomes "5.0".
        value = Double.toString( currentCell.getNumericValue() );
      break;

      // string cell
      case 1:
        value = currentCell.getStringValue();
        break;
      }
      return value;
  }


  /**
   * Method to substitute the input characters with the XML entities
   * @param streamBuffer Input a character buffer
   * @param offSet Offset position in the streambuffer from which the substitution
   * should start
   * @param strLength Number of chars to be taken from the input streambuffer.
   * @return returns a string with all the special chars substituted with the
   * XML entities.
   */
  public String substituteChars(char[] streamBuffer, int offSet, int strLength)
  {
    try
    {
      if (streamBuffer == null)
        return null;

      StringBuffer dataSB = new StringBuffer();

      int idx = 0;
      char ch;

      /*
       * Read the streaming input character by character
       */
      for (idx=0; idx < strLength; idx++)
      {
        // The caller must keep offSet+strLength within the buffer. Otherwise the catch returns the
        // raw text, and that constructor throws on the same bounds.
        ch = streamBuffer[idx+offSet];
        /*
         * Replace all special characters with XML entity equivalents
         */
        if (ch == '<')
          dataSB.append(XML_ENTITY_LT);
        else if (ch == '>')
          dataSB.append(XML_ENTITY_GT);
        else if (ch == '&')
          dataSB.append(XML_ENTITY_AMP);
        else if (ch == '\'')
          dataSB.append(XML_ENTITY_APOS);
        else if (ch == '"')
          dataSB.append(XML_ENTITY_QUOT);
        else
          dataSB.append(ch);
      }

      return dataSB.toString();

    } catch(Exception ex){
      Logger.log(ex);
      // If escaping fails, the text comes back unescaped.
      return new String(streamBuffer, offSet, strLength);
    }
  }

  public String substituteChars(String inputStr)
  {
    if ( inputStr == null )
      return null;

    char[] inputChars = inputStr.toCharArray();
    return substituteChars (
              inputChars,
              0,
              inputChars.length);
  }

  /**
   * This method adds leading spaces to the current cell and prepares it for coming
   * data.
   * @param sb String Buffer giving current buffer
   * @param leadingSpaceCount Total leading Space count to be added.
   * @param currentValue Current Value added
   */
  public void padLeadingSpace(StringBuffer sb,int leadingSpaceCount, String currentValue)
  {
    for(int i=0;i < leadingSpaceCount;i++)
      sb.append(' ');
    sb.append(currentValue);
  }

  /**
   * @return Returns a Number Formatter which can be used for Generic Formatting for
   *         data which needs to be formatted.
   */
  public static NumberFormat getNumberFormatter()
  {
    NumberFormat nf = null;
    try{
      // A fixed en_US locale keeps the output the same whatever the server's default locale.
      Locale enLocale = new Locale("en","US");
      nf = NumberFormat.getInstance(enLocale);
      if(  nf instanceof DecimalFormat ){
        // Show no decimal separator for whole numbers
        ((DecimalFormat)nf).setDecimalSeparatorAlwaysShown(false);
        ((DecimalFormat)nf).setGroupingSize(100);
      }
    } catch(  Exception ex ){
        // If this fails, null is returned, and callers must allow for that.
        Logger.log(ex,1);
    }
    return nf;
  }

  public String escapeDoubleQuotes(String inputStr)
  {
    String retValue = null;

    try{
      StringBuffer sb = new StringBuffer();
      int len = inputStr.length();
      for(int i=0;i < len;i++){
        char ch = inputStr.charAt(i);
        if( ch == '"' ){
          // Each double quote gets a backslash in front. Backslashes already in the input are not
          // escaped.
          sb.append('\\');
        }
        sb.append(ch);
      }
      retValue = sb.toString();
    } catch( Exception ex ){
       Logger.log(ex,1);
       retValue = inputStr;
    }
    return retValue;
  }

  /**
	 * This method removes in a string all the characters in the 
	 * deliminator string and returns the result.
	 * For example if the string is "ab(c)d" and the delim is "()"
	 * the returned string will be "abcd".
	 */
	public static String stringRemoveDelimiter(String str, String delim)
	{
	  Vector v							= new Vector();
		// Every character of delim counts as a delimiter. The result is null, not "", when nothing
		// is left, for example when str is empty or all delimiters.
		StringTokenizer tok		= new StringTokenizer(str, delim);
		StringBuffer sb				= new StringBuffer();
	                              
		while(tok.hasMoreTokens())
    {
			v.addElement(tok.nextToken());
    }
	                              
		if(v.size() == 0)
			return null;
	                              
		for(int i = 0; i < v.size(); i++)
    {                                							
			sb.append((String)v.elementAt(i));
    }
	                              
		return sb.toString();
	}
	

  /**
   * The expression inside a "<?...?>" field, made fit for the select attribute of the
   * xsl:value-of it is written into: its markup characters become character references.
   */
  public static String parsingXDOElement(String expr)
  {
    if (expr == null)
      return null;
    return new ExcelUtil().substituteChars(expr.trim());
  }

  static public boolean isNumeric(String str){
    // An empty string is rejected here. A lone sign or "." passes the loop and returns true. A
    // null string throws.
    if (str.length()==0) return false;

    char[] values = str.toCharArray();
    boolean dot= false;
    char c;
    int i=0;
    if ((values[i]=='+')||(values[i]=='-')) i=1;
    for(; i< values.length;i++){
      c = values[i];
      // ASCII '0' to '9' only, and at most one '.'. Exponents and grouping are rejected.
      if (!((c >= 48) && (c <= 57))) {
        // if the char is not a digit, check if this is the first '.'
        if ((c == '.') && (!dot)){
          dot = true;
        }else return false;
      }
    }
    return true;
  }



    /* This function returns the Sheet's that are having the xml names.
      @param workbook The workbook owned by the application.
      *
      */
    public Hashtable getAllSheetsWithXDOName(Workbook workbook)
    {
        // Maps each sheet name to "1" if any XDO_, XDO_GROUP_ or XDO_CROSSTAB_ name refers to it,
        // and "0" otherwise. Sheets with duplicate names fold into one key.
        Hashtable XDOSheetNamesList = new Hashtable();
        int numOfSheets = workbook.getNumberOfSheets();

        //Initialize the hash with the sheets and "0"
        for(int i = 0; i < numOfSheets; i++){
          XDOSheetNamesList.put(workbook.getSheet(i).getSheetName(), "0");
        }

        //Iterate through the names and update the Hash with "1" where ever XDO exist
        Vector xdoNameList = workbook.getNames();
        int numOfElement = xdoNameList.size();
        //Find out the Sheets with "XDO" name
        for (int i = 0; i < numOfElement; i++) {
            Name name = (Name) xdoNameList.elementAt(i);
            String nameStr = name.getName();
            // Assumes every defined name has a sheet. A name without one throws.
            String sheetName = name.getSheet().getSheetName();
            if(nameStr.startsWith("XDO_?") ||
                nameStr.startsWith("XDO_GROUP_?") ||
                nameStr.startsWith("XDO_CROSSTAB_?")){

                XDOSheetNamesList.remove(sheetName);
                XDOSheetNamesList.put(sheetName, "1");
          }
        }
        return XDOSheetNamesList;
    }

    public int getDataConstraintStartRow(Sheet sheet)
    {
      int startRow = -1;
      int start = sheet.getFirstRowNo();
      int end = sheet.getLastRowNo();
      Row row = null;
      Cell cell = null;
      
      for (int it=start; it <= end; it++) {
          row = sheet.getRow(it);
          if (row != null) {
            cell = row.getCell(0);            
            // string cell holding the "Data Constraints:" marker
            if (cell != null && 
                cell.getType() == 1 && 
                cell.getStringValue().equalsIgnoreCase("Data Constraints:")) {
              // Keeps the last match, so if there are several markers, the row after the last one
              // wins. Returns -1 when there is no marker.
              startRow = it + 1;
            }
          }        
      }
      
      return startRow;
    }    


    /**
     * This method is for giving the memory status of each template to log
     */
      static public String logMemoryStatus(String msg, long timeSecs) {
        // The memory figures are whole megabytes, rounded down.
        int MB = 1024 * 1024;
        StringBuffer sb = new StringBuffer();
        //Getting the runtime reference from system
        Runtime runtime = Runtime.getRuntime();

        sb.append(msg).append(" time ").append(timeSecs).append("(secs); ");
        sb.append("Memory: ").append("max=").append(runtime.maxMemory()/MB).append("MB, ");
        sb.append("total=").append(runtime.totalMemory()/MB).append("MB, ");
        sb.append("free=").append(runtime.freeMemory()/MB).append("MB.");

        return sb.toString();
      }

  public RegroupElements 
         getRegroupElements(String namedValue)
  {
    RegroupElements re = null;
  
    String name = namedValue.trim();
    if( name.startsWith("XDO_REGROUP_?") ) {
      // The expected form is "XDO_REGROUP_?level?groupBy?sort1?...". split joins "XDO_REGROUP_"
      // and the level into groupID.
      String [] elements = name.split("\\?");
      re = new RegroupElements();
      int count = elements.length;
      // count is never 0 once the prefix matched. A name with nothing after the prefix throws on
      // elements[1] or elements[2].
      if( count > 0 ){
        re.groupID = elements[0] + "?" + elements[1] + "?";
        re.levelName = elements[2];
        if( count >= 4 )
          re.groupByName = elements[3];
        // Everything after the fourth part is a sort-by name. sortByNames stays null when there
        // are none.
        int sortByCount = count - 4;
        if( sortByCount > 0 ){
          re.sortByNames = new String[sortByCount];
          for( int i = 4; i < count; i++ )
            re.sortByNames[i-4] = elements[i];
        }
      }
    }  
    return re;
  } 
  
  /**
   * A plain holder for the parts of an XDO_REGROUP_ name. As an inner class, it can only be
   * created through an ExcelUtil instance.
   */
  public class RegroupElements
  {
    public String groupID = null;
    public String levelName = null;
    public String groupByName = null;
    public String[] sortByNames = null;
  }
}
