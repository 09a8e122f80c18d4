package oracle.xdo.excel.user.bimpl;

import java.io.IOException;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.log.Logger;
import oracle.xdo.excel.user.CellRange;
import oracle.xdo.excel.user.Name;
import oracle.xdo.excel.user.Sheet;
import oracle.xdo.excel.user.biff.BIFFString;
import oracle.xdo.excel.user.biff.BIFFStringEncoder;
import oracle.xdo.excel.user.biff.BIFFWriter;
import oracle.xdo.excel.user.biff.GlobalBlock;
import oracle.xdo.excel.user.common.StringUtil;

/**
 * Definition of Name. This includes global name and user-defined 
 * name.  This program only supports "Consolidate_Area", "Auto_Open",
 * "Auto_Close", "Extract", "Database", "Criteria", "Print_Area", 
 * "Print_Titles", "Recorder", "Data_Form", "Auto_Activate", 
 * "Auto_Deactivate", "Sheet_Title", and user defined names.
 * 
 */
public class BName implements Name
{
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/excel/user/bimpl/BName.java /main/5 2015/01/06 16:21:58 amorgan Exp $";
  
  private GlobalBlock mGlobal;

  private int mFlags;

  private int mShortcut;

  private int mNameNo = -1;

  private String mNameStr;

  private CellRange mRange;

  private byte[] mNAMERecord = null;

  private static String[] mBuiltInNames = { // Excelのバージョンによっては このリストにない Namesを作成する可能性あり
    "Consolidate_Area",
    "Auto_Open",
    "Auto_Close",
    "Exract",
    "Database",
    "Criteria",
    "Print_Area",
    "Print_Titles",
    "Recorder",
    "Data_Form",
    "Auto_Activate",
    "Auto_Deactivate",
    "Sheet_Title",
    "_FilterDatabase"
  };
  
  private static final int TYPE_CONSOLIDATE_AREA = 0x00;

  private static final int TYPE_AUTO_OPEN = 0x01;

  private static final int TYPE_AUTO_CLOSE = 0x02;

  private static final int TYPE_EXTRACT = 0x03;

  private static final int TYPE_DATABASE = 0x04;

  private static final int TYPE_CRITERIA = 0x05;

  private static final int TYPE_PRINT_AREA = 0x06;

  private static final int TYPE_PRINT_TITLES = 0x07;

  private static final int TYPE_RECORDER = 0x08;

  private static final int TYPE_DATA_FORM = 0x09;
  
  private static final int TYPE_AUTO_ACTIVATE = 0x0a;
  
  private static final int TYPE_AUTO_DEACTIVATE = 0x0b;
  
  private static final int TYPE_SHEET_TITLE = 0x0c;
  
  private static final int TYPE_FILTERDATABASE = 0x0d;  

  /**
   * Create Name object from NAME record
   */
  public BName(byte[] data, int start, int end, GlobalBlock global)
  {
    mGlobal = global;
    parse(data, start, end);
  }

  /**
   * Create Name object by user
   */  
  public BName(int flags, int shortcut, String nameStr, CellRange range,
               GlobalBlock global)
  {
    mGlobal = global;
    mFlags = flags;
    mShortcut = shortcut;
    mNameStr = nameStr;
    mRange = range;

    if (nameStr.equals("Print_Area"))
    {
      mFlags = 0x0020; // built-in name flag
    }
  }
  
  public void parse(byte[] data, int start, int end)
  {
    // The NAME record body starts after the 4-byte record header, so +4 skips type and size; flags
    // at +4, shortcut at +6, name length at +7, formula length at +8 and the name string at +18.
    mFlags = LE.readUInt16(data, start + 4);
    mShortcut = LE.readUInt8(data, start + 4 + 2);
    
    int nameLen = LE.readUInt8(data, start + 4 + 3);
    BIFFString str = new BIFFString(nameLen, data, start + 4 + 14);
    mNameStr = str.toString();

    // Flags 0x0000 and 0x0001 are read as user-defined names; any other value takes the
    // global-name path.
    if ((mFlags != 0x0000) && (mFlags != 0x0001))
    {
      //-----------------------
      // Global name
      //-----------------------

      if ((mFlags & 0x0020) == 0x0020)
      {
        // Built-in name
        int builtInType = LE.readUInt8(data, start + 4 + 15);

        // An index past the table maps to "Unknown", so a newer built-in type still yields a name
        // instead of an array index error.
        if (builtInType < mBuiltInNames.length)
        {
          mNameStr = mBuiltInNames[builtInType];
        }
        else
        {
          mNameStr= "Unknown";
        }

        if (builtInType == TYPE_PRINT_AREA)
        {
          // If Print_Area name
          
          int formulaLen = LE.readUInt16(data, start + 4 + 4);
          byte[] formula = new byte[formulaLen];
          // The formula bytes follow the name string, so their offset depends on str.size(), which
          // includes the string's option byte.
          System.arraycopy(data, start + 4 + 14 + str.size(), formula, 0,
                           formulaLen);
          
          mRange = parseFormula(formula);

          // A negative first column means parseFormula found an unresolved or erroneous reference;
          // the raw record is then kept so writeTo re-emits it unchanged.
          if (mRange.getFirstColNo() < 0)
          {
            // -1 を含む Print_Area = '#N/A'
            mNAMERecord = new byte[end - start + 1];
            System.arraycopy(data, start, mNAMERecord, 0, end - start + 1);
          }
        }
        else
        {
          // If not Print_Area, keep data as it is.

          mNAMERecord = new byte[end - start + 1];
          System.arraycopy(data, start, mNAMERecord, 0, end - start + 1);
          // Excel treats '#N/A' not as range but as formula. So, dummy range is specified. 
          mRange = new CellRange(mGlobal.getSheet(0), 0, 0, 0, 0);
        }
      }
      else
      {
        // other global name
      
        mNAMERecord = new byte[end - start + 1];
        System.arraycopy(data, start, mNAMERecord, 0, end - start + 1);
        // Excel treats '#N/A' not as range but as formula. So, dummy range is specified.
        mRange = new CellRange(mGlobal.getSheet(0), 0, 0, 0, 0);
      }
    }
    else
    {
      //-------------------------------------
      // user defined name
      //-------------------------------------

      int formulaLen = LE.readUInt16(data, start + 4 + 4);
      
      if (formulaLen != 0)
      {
        byte[] formula = new byte[formulaLen];
        System.arraycopy(data, start + 4 + 14 + str.size(), formula, 0,
                         formulaLen);
        
        // A non-empty user formula is decoded into a range; only 3D ref and area tokens give real
        // coordinates.
        mRange = parseFormula(formula);
        
        if (mRange.getFirstColNo() < 0)
        {
          // #N/A を含むnameは keep raw format
          mNAMERecord = new byte[end - start + 1];
          System.arraycopy(data, start, mNAMERecord, 0, end - start + 1);
        }
      }
      else
      {
        // A zero-length formula leaves no range; writeTo then writes the name with an empty
        // formula.
        mRange = null; // manual specification by user
      }
    }
  }

  /**
   * Decodes the first formula token only. Tokens 58 and 59 give a 3D ref or area; 60 and 61 and
   * anything else give an all -1 range, which createFormula turns back into an error reference.
   */
  private CellRange parseFormula(byte[] formula)
  {
    CellRange range;

    //-----------------------
    // Parse formula data
    //-----------------------

    int ptg = formula[0];
    
    switch (ptg)
    {
      case 58: // 3D cell reference
      {
        int xtiNo = LE.readUInt16(formula, 0 + 1);
        int sheetNo = mGlobal.xtiNoToSheetNo(xtiNo);
        int firstRow = LE.readUInt16(formula, 0 + 3);
        int lastRow = firstRow;
        int firstCol = LE.readUInt16(formula, 0 + 5);
        int lastCol = firstCol;

        BSheet sheet = mGlobal.getSheet(sheetNo);

        // When the XTI index resolves to no sheet, sheet 0 is used with -1 coordinates so callers
        // still get a non-null range.
        if (sheet == null)
        {
          sheet = mGlobal.getSheet(0);
          range = new CellRange(sheet, -1, -1, -1, -1);
        }
        else
        {
          range = new CellRange(sheet, firstCol, firstRow, lastCol, lastRow);
        }

        break;
      }

      case 59: // 3D area reference
      {
        int xtiNo = LE.readUInt16(formula, 0 + 1);
        int sheetNo = mGlobal.xtiNoToSheetNo(xtiNo);
        int firstRow = LE.readUInt16(formula, 0 + 3);
        int lastRow = LE.readUInt16(formula, 0 + 5);
        int firstCol = LE.readUInt16(formula, 0 + 7);
        int lastCol = LE.readUInt16(formula, 0 + 9);

        BSheet sheet = mGlobal.getSheet(sheetNo);

        if (sheet == null)
        {
          sheet = mGlobal.getSheet(0);
          range = new CellRange(sheet, -1, -1, -1, -1);
        }
        else
        {
          range = new CellRange(sheet, firstCol, firstRow, lastCol, lastRow);
        }

        break;
      }

      case 60: // erroneous 3D references
      case 61:
      {
        int xtiNo = LE.readUInt16(formula, 0 + 1);
        int sheetNo = mGlobal.xtiNoToSheetNo(xtiNo);
        range = new CellRange(mGlobal.getSheet(sheetNo), -1, -1, -1, -1);
        break;
      }

      default:
      {
        Logger.log("Unsupported Name object:" + mNameStr, 1);
        BSheet sheet = mGlobal.getSheet(0);
        range = new CellRange(sheet, -1, -1, -1, -1);
        break;
      }
    }

    if (range != null)
    {
      // Name ranges are marked absolute on rows and columns, matching the $ form used in defined
      // names.
      range.setAbsolute(true, true, true, true);
    }

    return range;
  }

  //---------------------------------------------------------------------
  // Internal method
  //---------------------------------------------------------------------

  public void setNameIndex(int id)
  {
    mNameNo = id;
  }

  public int getNameIndex()
  {
    return mNameNo;
  }

  //---------------------------------------------------------------------
  // API method
  //---------------------------------------------------------------------

  /**
   * return name of this name object.
   */
  public String getName()
  {
    return mNameStr;
  }

  /**
   * Set name of this name object.
   */
  public void setName(String str)
  {
    mNameStr = str;
  }

  /**
   * Get the range
   */
  public CellRange getRange()
  {
    if (mRange != null)
    {
      // A copy is returned, so callers cannot change this name's range through the result.
      return new CellRange(mRange);
    }
    else
    {
      return null;
    }
  }

  /**
   * Return range string. The form is "sheet_name!A1:B10"
   */
  public String getRangeString()
  {
    if (mRange != null)
    {
      return mRange.toString();
    }
    else
    {
      return null;
    }
  }

  /**
   * Set the range.
   */
  public void setRange(CellRange range)
  {
    mRange = range;
  }

  /**
   * Set the range by specifying sheet name, first column number,
   * first row number, last column number, last row number.
   */
  public void setRange(String sheetName, int firstCol, int firstRow, int lastCol,
                       int lastRow)
  {
    setRange(mGlobal.getSheet(sheetName), firstCol, firstRow, lastCol, lastRow);
  }

  /**
   * Set the range by specifying sheet number, first column number,
   * first row number, last column number, last row number.
   */
  public void setRange(int sheetNo, int firstCol, int firstRow, int lastCol,
                       int lastRow)
  {
    setRange(mGlobal.getSheet(sheetNo), firstCol, firstRow, lastCol, lastRow);
  }

  /**
   * Set the range by specifying sheet, first column number,
   * first row number, last column number, last row number.
   */
  public void setRange(Sheet s, int firstCol, int firstRow, int lastCol,
                       int lastRow)
  {
    CellRange range = new CellRange((BSheet) s, firstCol, firstRow, lastCol, lastRow);

    mRange = range;
  }

  /**
   * Set the range by specified string. The format of range string is
   * "sheet_name!A1:B10" etc. Valid range string is
   * "sheet_name!1:1"', "sheet_name!1:10", "sheet_name!A:A",
   * "sheet_name!A:B" etc.
   */
  public void setRangeString(String rangeStr)
  {
    String[] tokens = StringUtil.split(rangeStr, "!");

    // The string must contain exactly one "!"; otherwise the call is logged and the current range
    // is left as it was.
    if (tokens.length != 2)
    {
      Logger.log("setRangeString(): invalid range specified.",
                     5);
      return;
    }

    Sheet s = mGlobal.getSheet(tokens[0]);
    CellRange range = new CellRange(tokens[1], null);
    range.setSheet(s);

    mRange = range;
  }

  /**
   * Get sheet which includes the range of this object.
   */
  public Sheet getSheet()
  {
    if (mRange != null)
    {
      return mRange.getSheet();
    }
    else
    {
      return null;
    }
  }

  /**
   * Get sheet number which includes the range of this object.
   */
  public int getSheetNo()
  {
    if (mRange != null)
    {
      // Assumes the range has a sheet; a range from setRangeString with an unknown sheet name may
      // have none.
      return mRange.getSheet().getSheetNo();
    }
    else
    {
      return -1;
    }
  }

  /**
   * get first row number.
   */
  public int getFirstRowNo()
  {
    if (mRange != null)
    {
      return mRange.getFirstRowNo();
    }
    else
    {
      return -1;
    }
  }

  /**
   * get first column number
   */
  public int getFirstColNo()
  {
    if (mRange != null)
    {
      return mRange.getFirstColNo();
    }
    else
    {
      return -1;
    }
  }

  /**
   * Get last row number.
   */
  public int getLastRowNo()
  {
    if (mRange != null)
    {
      return mRange.getLastRowNo();
    }
    else
    {
      return -1;
    }
  }

  /**
   * Get last column number.
   */
  public int getLastColNo()
  {
    if (mRange != null)
    {
      return mRange.getLastColNo();
    }
    else
    {
      return -1;
    }
  }

  //---------------------------------------------------------------------
  // Write to BiffWriter
  //---------------------------------------------------------------------

  public void writeTo(BIFFWriter out)
      throws IOException
  {
    // Records kept raw from parse are written byte for byte, ignoring any later setName or
    // setRange.
    if (mNAMERecord != null)
    {
      out.write(mNAMERecord);
    }
    else
    {
      // If range.firstRow and range.lastRow are -1, formula is '#N/A'

      byte[] fdata;
      int formulaLen;
      byte[] name;
      int nameLen;
      int sheetNo;
      
      // Print_Area is always written as a built-in: flag 0x0020, name length 1 and a sheet index
      // one-based, e.g. sheet 0 is stored as 1.
      if (mNameStr.equals("Print_Area"))
      {
        mFlags = 0x0020; // built-in name flag
        fdata = createFormula(mRange, mGlobal);
        formulaLen = fdata.length;
        byte[] printArea = {
          0x00, 0x06
        };
        name = printArea;
        nameLen = 1;
        sheetNo = mRange.getSheet().getSheetNo() + 1;
      }
      else
      {
        if (mRange != null)
        {
          fdata = createFormula(mRange, mGlobal);
          formulaLen = fdata.length;
        }
        else
        {
          fdata = null;
          formulaLen = 0;
        }

        name = BIFFStringEncoder.encode(mNameStr);
        // The length field holds the character count, not the encoded byte count held in
        // name.length.
        nameLen = mNameStr.length();
        sheetNo = 0;
      }
      
      // Size excludes the 4-byte header; e.g. a 2-byte encoded name with a 7-byte ref gives 14 + 2
      // + 7 = 23.
      int size = 14 + name.length + formulaLen;
      byte[] data = new byte[4 + size];
      // 0x0018 is the NAME record type.
      LE.writeUInt16(0x0018, data, 0);
      LE.writeUInt16(size, data, 2);
      LE.writeUInt16(mFlags, data, 4);
      LE.writeUInt8(mShortcut, data, 6);
      LE.writeUInt8(nameLen, data, 7);
      LE.writeUInt16(formulaLen, data, 8);
      LE.writeUInt16(0, data, 10); // reserved
      LE.writeUInt16(sheetNo, data, 12);
      LE.writeUInt8(0x00, data, 14);
      LE.writeUInt8(0x00, data, 15);
      LE.writeUInt8(0x00, data, 16);
      LE.writeUInt8(0x00, data, 17);
      System.arraycopy(name, 0, data, 18, name.length);

      if (formulaLen > 0)
      {
        System.arraycopy(fdata, 0, data, 18 + name.length, formulaLen);
      }

      out.write(data);
    }
  }

  private byte[] createFormula(CellRange range, GlobalBlock global)
  {
    byte[] data = null;
    int firstRow = range.getFirstRowNo();
    int lastRow = range.getLastRowNo();
    int firstCol = range.getFirstColNo();
    int lastCol = range.getLastColNo();
    int sheetNo = range.getSheet().getSheetNo();
    int xtiNo;

    // A negative sheet number falls back to the first sheet's XTI entry.
    if (sheetNo < 0) // If relative ref, we must check this
    {
      xtiNo = global.sheetNoToXtiNo(0);
    }
    else
    {
      xtiNo = global.sheetNoToXtiNo(sheetNo);
    }

    // Any negative coordinate writes an 11-byte token 61 holding only the XTI index, which parse
    // reads back as an all -1 range.
    if (firstRow < 0 || firstCol < 0 || lastRow < 0 || lastCol < 0)
    {
      // if $Sheet!$#REF#!
      data = new byte[11];
      LE.writeUInt8(61, data, 0);
      LE.writeUInt16(xtiNo, data, 1);
    }
    else
    {
      // A single cell is written as a 7-byte token 58; any larger range as an 11-byte token 59
      // with rows before columns.
      if (firstRow == lastRow && firstCol == lastCol)
      {
        data = new byte[7]; // Ref
        LE.writeUInt8(58, data, 0);
        LE.writeUInt16(xtiNo, data, 1);
        LE.writeUInt16(firstRow, data, 3);
        LE.writeUInt16(firstCol, data, 5);
      }
      else
      {
        data = new byte[11]; // Area
        LE.writeUInt8(59, data, 0);
        LE.writeUInt16(xtiNo, data, 1);
        LE.writeUInt16(firstRow, data, 3);
        LE.writeUInt16(lastRow, data, 5);
        LE.writeUInt16(firstCol, data, 7);
        LE.writeUInt16(lastCol, data, 9);
      }
    }

    return data;
  }
}
