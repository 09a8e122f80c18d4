/*
 * Evaluates spreadsheet cell values, including formulas stored as token byte arrays, by running
 * the tokens on an operand stack in postfix order. A FormulaCell either wraps a workbook cell
 * found by sheet, row and column indexes, or wraps a constant when built without a workbook.
 * getCellValue dispatches on the cell type, and formula cells go through getCalculatedCellValue.
 * That method reads each token, pushes constants, references, arrays and names, applies operators
 * through calculate, and hands function tokens to FunctionUtil. Referenced cells become new
 * FormulaCell objects that share this cell's value cache and recursion stack, so a result is
 * computed once per Cell or name and a circular chain stops after a bounded depth.
 * getJavaExpression turns the simpler tokens into a Java source string instead of a value.
 */
package oracle.xdo.excel.calcmodel;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.excel.user.Cell;
import oracle.xdo.excel.user.Formula;
import oracle.xdo.excel.user.Name;
import oracle.xdo.excel.user.Row;
import oracle.xdo.excel.user.Sheet;
import oracle.xdo.excel.user.Workbook;
import oracle.xdo.excel.user.bimpl.BFormula;
import oracle.xdo.excel.user.bimpl.BSheet;

/**
 * This calss implemented logic operataion for Excel Formula 
 */
public class FormulaCell implements FormulaTokenTypes
{
  /**
   * Depth limit used by isRecursive. A cell already on the recursion stack is only cut off once
   * the stack holds more than this many entries, so a circular chain is followed through up to 100
   * nested value lookups before it yields an empty string.
   */
  private static final int MAX_CIRCULAR_ITERATION = 100;

  protected Workbook mWorkbook = null;
  protected Sheet mSheet = null;
  protected Row mRow = null;
  protected Cell mCell = null;
  protected Formula mFormula = null;
  protected NumberFormat mFormat = null;

  protected int mSheetIndex = -1;
  protected int mRowIndex = -1;
  protected int mCellIndex = -1;

  /**
   * Offsets added by getRefFormulaCell to references whose relative flags are set. Case 1 of the
   * evaluator sets them to this cell's position minus the position of the cell whose formula it
   * borrows, e.g. row 7 borrowing from row 4 gives 3. They stay set on this instance afterwards.
   */
  protected int mRefRowIndex = 0;
  protected int mRefCellIndex = 0;
 
  /**
   * The same Stack instance is passed to every FormulaCell built by getRefFormulaCell.
   * getRefCellValue pushes mCell before reading a referenced cell and pops it afterwards, so the
   * stack depth equals the current nesting of value lookups.
   */
  protected Stack mRecursiveStack = new Stack(); // checking for circular calc chains
  /**
   * Operand and attribute stacks for the top-level evaluation. getCalculatedCellValue(byte[],
   * byte[]) empties both before each run, so one instance must not run two top-level evaluations
   * at once; nested sub-expressions get their own new operand stacks.
   */
  protected Stack mCalcStack      = new Stack();
  protected Stack mAttrStack      = new Stack();

  /**
   * Name that getRefRange attaches to the first cell of a named range.
   */
  protected String mRefName;

  /**
   * Value returned by getCellValue when no workbook cell is attached; only the constant-taking
   * constructors set it.
   */
  protected Object mConstant;

  /**
   * When true, the evaluator runs token bytes even though mFormula is null, which is how
   * getExpressionValue evaluates raw data.
   */
  protected boolean mExpressionMode = false;
  protected Vector mXPathParams = null;

  // cache of calculated cell values and named ranges
  protected Hashtable mValueCache;

  public FormulaCell()
  {
    // The int 0 is widened to the double constructor, so the default constant is Double 0.0;
    // getRefFormulaCell returns such a cell when there is no workbook.
    this(0);
  }

  public FormulaCell(double constant)
  {
    this(new Double(constant));
  }

  public FormulaCell(String constant)
  {
    this((Object)constant);
  }


  public FormulaCell(boolean constant)
  {
    this(new Boolean(constant));
  }

  public FormulaCell(ErrorToken constant)
  {
    this((Object)constant);
  }

  /**
   * Stores any object as the constant; pushExtraArrayData wraps each cached array entry through
   * this constructor, including entries that are themselves FormulaCell objects.
   */
  protected FormulaCell(Object o)
  {
    mConstant = o;
  }

  public FormulaCell(Workbook workbook, int si, int ri, int ci, Hashtable valueCache)
  {
    this(workbook, si, ri, ci, valueCache, new Stack());
  }

  /**
   * Resolves sheet, row and cell in that order and stops at the first null, so a reference to an
   * empty row or cell yields a FormulaCell with mCell null, whose value is then mConstant, which
   * is null here. The formula is only loaded when the cell type is 2.
   */
  public FormulaCell(Workbook workbook, int si, int ri, int ci, Hashtable valueCache, Stack recStack)
  {
    // The workbook must be set first, because setSheetIndex looks up the sheet through mWorkbook.
    setWorkbook(workbook);
    setSheetIndex(si);
    if (mSheet != null)
    {
      mRow = mSheet.getRow(ri);
      if (mRow != null)
      {
        mCell = mRow.getCell(ci);
        if (mCell != null &&
            mCell.getType() == 2)
        {
          setFormula(mCell.getFormula());
        }
      }
    }
    setIndex(ri, ci);
    // Sharing the caller's recursion stack and value cache ties this cell into the evaluation that
    // created it.
    setRecursiveStack(recStack);
    setValueCache(valueCache);
  }


   /**
   * Get ref string of FormulaCell
   * It contains workbook, sheet, column and row info
   * Ex. [test.xls]Sheet1!$A$1
   */
  public String getRefString()
  {
    return ValueUtil.getStringByRef(this, true, true, true);
  }
  
  public Cell getCell()
  {
    return mCell;
  }

  public Row getRow()
  {
    return mRow;
  }

  public Sheet getSheet()
  {
    return mSheet;
  }

  public Workbook getWorkbook()
  {
    return mWorkbook;
  }

  public Formula getFormula()
  {
    return mFormula;
  }

  public int getRowIndex()
  {
    return mRowIndex;
  }

  public int getCellIndex()
  {
    return mCellIndex;
  }

  public int getSheetIndex()
  {
    return mSheetIndex;
  }

  public int getColumnIndex()
  {
    return mCellIndex;
  }

  public String getRefName()
  {
    return mRefName;
  }

  public void setRefName(String name)
  {
    mRefName = name;
  }

  public void setFormula(Formula formula)
  {
    mFormula = formula;
  }

  public void setWorkbook(Workbook workbook)
  {
    mWorkbook = workbook;
  }
  
  public void setSheet(Sheet sheet)
  {
    mSheet = sheet;
  }

  private void setIndex(int ri, int ci)
  {
    mRowIndex = ri;
    mCellIndex = ci;
  }

  public void setSheetIndex(int index)
  {
    // The index is stored even without a workbook; mSheet only changes when a workbook is present.
    mSheetIndex = index;    
    if (mWorkbook != null)
    {
      mSheet = mWorkbook.getSheet(index);
    }
  }

  public void setValueCache(Hashtable valueCache)
  {
    mValueCache = valueCache;
  }

  public void setCell(Cell cell)
  {
    mCell = cell;
  }

  public void setRecursiveStack(Stack stack)
  {
    mRecursiveStack = stack;
  }

  /** 
   * Get FormulaCell  by specifying row and column references in the same worksheet
   */
  public FormulaCell getRefFormulaCell(int rowIdx, int cellIdx)
  {
    return getRefFormulaCell(mSheetIndex, rowIdx, cellIdx);
  }

  /** 
   * Get FormulaCell by specifying row and column references in a particular worksheet
   * and row and column indexes
   * @param sheetIdx  Worksheet index which contains the row and column 
   * @param rowIdx  Row index
   * @param cellIdx column index
   */
  public FormulaCell getRefFormulaCell(int sheetIdx, int rowIdx, int cellIdx)
  {
    // With no workbook, every reference evaluates to a constant 0 cell.
    if (mWorkbook == null)
    {
      return new FormulaCell();
    }
    FormulaCell fcell;
    // Both relative flags are read from the column word. Bit 15 clear means the row is used as
    // given, and bit 14 clear means the column is used as given; when a bit is set, mRefRowIndex
    // or mRefCellIndex is added. The low 14 bits hold the column, e.g. 0xC002 with offsets 3 and 1
    // gives row rowIdx+3 and column 3.
    boolean absRow  = (cellIdx & 0x8000) == 0;
    boolean absCell = (cellIdx & 0x4000) == 0;

    // The new cell shares this cell's value cache and recursion stack, so its results land in the
    // same cache and its lookups count toward the same depth.
    fcell = new FormulaCell(mWorkbook, 
                            sheetIdx, 
                            rowIdx + (absRow?0:mRefRowIndex),
                            (cellIdx&0x3fff)+(absCell?0:mRefCellIndex),
                            mValueCache, 
                            mRecursiveStack);
    return fcell;
  }

  /** 
   * Get cell formula object by specifying row references in the same worksheet
   * @param rowIdx  Row index
   * @param cellIdx column index
   */
  public Formula getRefCellFormula(int rowIdx, int cellIdx)
  {
    return getRefCellFormula(mSheetIndex, rowIdx, cellIdx);
  }

  /** 
   * Get cell formula object by specifying row references in a particular worksheet
   * @param sheetIdx  Worksheet index which contains the row and column 
   * @param rowIdx  Row index
   * @param cellIdx column index
   */
  public Formula getRefCellFormula(int sheetIdx, int rowIdx, int cellIdx)
  {
    // The result is null for a target that is not a formula cell, because the constructor only
    // loads a formula for cell type 2.
    FormulaCell cell = getRefFormulaCell(sheetIdx, rowIdx, cellIdx);

    if (cell != null)
    {
      return cell.getFormula();
    }

    return null;
  }

  /**
   * Get formatted string value of referenced cell, 
   * If it is not numberic type, just return regardless of format
   */
  public String getFormattedCellValue()
  {
    // getCellValue turns whole numbers into Long, so only non-integral Double values are formatted
    // with mFormat, and only when a format has been set.
    Object value = getCellValue();

    String result = null;

    if (value instanceof Double && mFormat != null)
    {
      result = mFormat.format(((Double)value).doubleValue());
    }
    else
    {
      result = ValueUtil.getStringValue(value);
    }
    return result;
  }

  /**
  * Get referenced cell value of the worksheet
  */
  private Object getRefCellValue(int rowIdx, int cellIdx)
  {
    return getRefCellValue(mSheetIndex, rowIdx, cellIdx);
  }

  /**
  * Get referenced cell value of a particular worksheet
  */
  private Object getRefCellValue(int sheetIdx, int rowIdx, int cellIdx)
  {
    // Marks this cell as inside a value lookup so that isRecursive in deeper evaluations can see
    // it; the matching pop keeps the stack depth equal to the nesting.
    mRecursiveStack.push(mCell);

    FormulaCell cell = getRefFormulaCell(sheetIdx, rowIdx, cellIdx);
    Object result;
    if (cell != null)
    {
      result = cell.getCellValue();
    }
    else
    {
      result = "";
    }

    mRecursiveStack.pop();
    return result;
  }

  /**
  * Get cell value of the FormulaCell
  * Num --> Double
  * String --> String
  * Fomula --> Getting by calculating
  * Boolean --> Boolean
  */
  public Object getCellValue()
  {
    Object result = null;
    if (mCell != null)
    {
      // Results are keyed by the Cell object, so any FormulaCell wrapping the same Cell returns
      // the value computed first, without evaluating again.
      if (mValueCache.containsKey(mCell))
      {
        return mValueCache.get(mCell);
      }

      // Types 0 and 6 take the numeric path, 1 is text, 2 is evaluated as a formula and 4 is
      // boolean. Any other type gives null, which is neither converted nor cached.
      switch (mCell.getType())
      {
        case 0:
        {
          result = new Double(getNumericCellValue());
          break;
        }
        case 1:
        {
          result = mCell.getStringValue();
          break;
        }
        case 2:
        {
          result = getCalculatedCellValue();
          break;
        }
        case 4:
        {
          result = new Boolean(mCell.getBooleanValue());
          break;
        }
        case 6:
        {
          result = new Double(getNumericCellValue());
          break;
        }
        default:
        {
          result = null;
          break;
        }
      }
      // prevent circular reference
      if (result != null)
      {
        // An infinite number becomes ERROR_NUM and a whole number becomes Long, e.g. 4.0 is cached
        // as Long 4 while 2.5 stays a Double. NaN stays a Double because Math.round(NaN) is 0.
        if (result instanceof Double)
        {
          if (((Double)result).isInfinite())
          {
            result = ErrorToken.ERROR_NUM;
          }
          else
          {
            double dv = ((Double)result).doubleValue();
            if (Math.round(dv) == dv)
            {
              result = new Long((long)dv);
            }
          }
        }
        // Stored only after evaluation finishes, so a cell still being computed has no entry yet;
        // a circular lookup evaluates it again until isRecursive stops it.
        mValueCache.put(mCell, result);
      }
    } 
    else 
    {
      // Without a cell the constant is returned as is, with no caching and no Long conversion.
      result = mConstant;
    }
    return result;
  }

  public boolean getBooleanCellValue()
  {
    // Numbers are true when non-zero and strings when non-empty; formulas go through ValueUtil on
    // the computed value. Other cell types, and a cell-less instance with a null constant, give
    // false.
    if (mCell != null)
    {
      switch (mCell.getType())
      {
        case 0: return mCell.getNumericValue()!=0;
        case 1: return mCell.getStringValue().length()>0;
        case 2: return ValueUtil.getBooleanValue(getCalculatedCellValue());
        case 4: return mCell.getBooleanValue();
      }
    } 
    else 
    {
      if (mConstant != null)
      {
        return ValueUtil.getBooleanValue(mConstant);
      }
    }
    return false;      
  }

  public Date getDateCellValue()
  {
    return ValueUtil.doubleToDate(getNumericCellValue());
  }

  public double getNumericCellValue()
  {

    // Only numeric (0) and formula (2) cells yield a value from the cell; other types give 0, as
    // does a cell-less instance with a null constant.
    if (mCell != null)
    {
      switch (mCell.getType())
      {
        case 0: return mCell.getNumericValue();
        case 2: return ValueUtil.getDoubleValue(getCalculatedCellValue());
      }
    } 
    else 
    {
      if (mConstant != null)
      {
        return ValueUtil.getDoubleValue(mConstant);
      }
    }
    return 0;
  }

  public String getStringCellValue()
  {
    // Gives null for cell types other than text and formula, and for a cell-less instance with a
    // null constant.
    if (mCell != null)
    {
      switch (mCell.getType())
      {
        case 1: return mCell.getStringValue();
        case 2: return ValueUtil.getStringValue(getCalculatedCellValue());
      }
    } 
    else 
    {
      if (mConstant != null)
      {
        return ValueUtil.getStringValue(mConstant);
      }
    }
    return null;
  }

  /** Check if FormulaCell has circular reference 
   * @return true if it is circular reference
  */
  protected boolean isRecursive()
  {
    // ignore circular reference
    return mRecursiveStack.contains(mCell) && 
      mRecursiveStack.size()>MAX_CIRCULAR_ITERATION;
  }

  protected String getFormulaAsString()
  {
    // Builds a debug string of the formula bytes in unpadded hex, with any additional data after a
    // semicolon. For example, bytes 0x1E, 0x05 with no additional data give [0x1e, 0x5], and an
    // absent formula gives [].
    StringBuffer sb = new StringBuffer(1024);
    sb.append('[');
    if (mFormula != null)
    {
      byte[] data = ((BFormula)mFormula).getFormulaData();
      if (data.length > 0)
      {
        sb.append("0x").append(Integer.toHexString(data[0] & 0xff));
        for (int i=1; i<data.length; i++)
        {
          sb.append(", ").append("0x").append(Integer.toHexString(data[i] & 0xff));
        }        
      }
      data = ((BFormula)mFormula).getAdditionalData();
      if (data != null)
      {
        sb.append("; ");
        if (data.length > 0)
        {
          sb.append("0x").append(Integer.toHexString(data[0] & 0xff));
          for (int i=1; i<data.length; i++)
          {
            sb.append(", ").append("0x").append(Integer.toHexString(data[i] & 0xff));
          }        
        }
      }
    }
    sb.append(']');

    return sb.toString();
  }

  /**
  * Set Formula Cell expression mode (default false);
  * In expression mode, binary data can be calculated without a formula being set
  */
  public void setExpressionMode(boolean mode)
  {
    mExpressionMode = mode;
  }


  /** Set xpath param vector. 
  * Each operand which token ID is 0x0F1 is replaced by the element at its parameter index,
  * first element in the Vector maps to parameter index 0, second one maps to parameter index 1.
  */
  public void setXPathParams(Vector params)
  {
    mXPathParams = params;
  }

  /**
  * Calculate expression from binary data
  * @param data  Formula data needs to calculate
  * @return result object
  */
  public Object getExpressionValue(byte[] data)
  {
    // Needs expression mode or a set formula, otherwise the evaluator returns an empty string;
    // extra data is treated as empty.
    return getCalculatedCellValue(data, null);
  }

  protected Object getCalculatedCellValue(byte[] data, byte[] extraData)
  {
    // Clears the shared stacks, substitutes an empty array for missing extra data and runs the
    // whole byte range as one top-level evaluation.
    mCalcStack.removeAllElements();
    mAttrStack.removeAllElements();
    if (extraData == null) extraData = new byte[0];
    Object result = getCalculatedCellValue(data, extraData, mCalcStack, mAttrStack, 0, data.length, 0, extraData.length);

    // resolve FormulaCell results to their values
    Object next = result;
    // A reference left as the result is replaced by its value. The loop stops at the first
    // non-FormulaCell, or when a cell's value is the original result object; e.g. a reference to a
    // cell holding 5 returns Long 5.
    while (next instanceof FormulaCell)
    {
      next = ((FormulaCell)next).getCellValue();
      if (result == next) break;
    }

    return next;
  }
 
  protected Object getCalculatedCellValue()
  {
    // Requires mFormula to be set and to be a BFormula; its token bytes and additional data feed
    // the evaluator.
    return getCalculatedCellValue(((BFormula)mFormula).getFormulaData(), ((BFormula)mFormula).getAdditionalData());
  }

  protected String getJavaExpression()
  {
    if (mFormula != null)
    {
      return getJavaExpression(((BFormula)mFormula).getFormulaData());
    }
    else
    {
      return "return null;";
    }
  }


  protected int xtiToSheet(int xti)
  {
    // Maps an external sheet index from 3D tokens to a sheet number through the sheet's global
    // block; with no sheet it falls back to sheet 0.
    if (mSheet != null)
    {
      return ((BSheet)mSheet).getGlobalBlock().xtiNoToSheetNo(xti);
    }
    return 0;
  }

  /**
  * Calculate expression from binary data, with operation stack(like jvm operand stack)
  * @param data  Formula data needs to calculate
  * @param calcStack operation stack
  * @return result object
  */
  private Object getCalculatedCellValue(byte[] data, byte[] extraData, Stack calcStack, Stack attrStack, int offset, int length, int extraOffset, int extraLength)
  {
    // Refuses to run without a formula unless expression mode is on, and returns an empty string
    // once isRecursive reports that a circular chain is too deep.
    if (mFormula == null && !mExpressionMode)
    {
      Logger.log("[WARNING] Formula is null", 5);
      return "";
    }
    if (isRecursive())
    {
      return "";
    }

    int end = offset+length;
    int k;

    Vector list = new Vector(10);

    Object result = null;
    int extraIndex=extraOffset;
    int size;
    // Each pass reads one token code and advances i past it. The case then sets size to its
    // operand byte count, and the loop update, which also runs on continue, skips those bytes.
    // Every early return in the loop yields an empty string as the whole result.
    for (int i=offset; i < end; i += size)
    {
      k = data[i++] & 0xff;
      size = 0;
       
      // Codes 0x01 to 0x1F are operators and inline constants; the cases that continue go straight
      // to the next token.
      if (k >= 0x01 && k < 0x20)
      {
        switch (k)
        {
          // Reads a row and a column. If they point at this cell the token is unsupported.
          // Otherwise that cell's formula is evaluated at this cell's position: mRefRowIndex and
          // mRefCellIndex are set to the position difference, so relative references inside it
          // shift, and the result is pushed.
          case 1: {
              size = 4;
              int row = ValueUtil.decodeShort(data, i);
              int cell = ValueUtil.decodeShort(data, i+2);
              // array (matrix) formulas are not supported
              if (row == mRowIndex && cell == mCellIndex)
              {
                Logger.log("Unsupported matrix formula", 5);
                return "";
              }
              else
              {
                Formula formula = getRefCellFormula(row, cell);
                if (formula != null)
                {
                  byte[] newdata = ((BFormula)formula).getFormulaData();
                  byte[] newextradata = ((BFormula)formula).getAdditionalData();
                  if (newextradata == null) newextradata = new byte[0];

                  mRefRowIndex = mRowIndex-row;
                  mRefCellIndex = mCellIndex-cell;
                  
                  // A fresh operand stack keeps the borrowed formula's operands apart from this
                  // one's, while the attribute stack is shared.
                  Stack newCalcStack = new Stack();

                  calcStack.push(getCalculatedCellValue(newdata, newextradata, newCalcStack, attrStack, 0, newdata.length, 0, newextradata.length));

                }
                else
                {
                  Logger.log("Invalid ref expression", 5);
                  return "";
                }
              }
              continue;
            }

          case 2: {
              Logger.log("Unsupported TBL calcuation found: " + k, 5);
              return "";
            }

          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
          case 9:
          case 10:
          case 11:
          case 12:
          case 13:
          case 14:
          {
            // The right operand is popped first, then the left, matching the parameter order of
            // calculate; e.g. stack [10, 4] with code 4 gives 10-4 = 6.
            if (calcStack.size() >= 2)
            {
              calcStack.push(calculate(calcStack.pop(), calcStack.pop(), k));
            }
            else
            {
              Logger.log("Invalid Expression, missing parameter: " + calcStack + "["+k+"]", 5);
              return "";
            }
            continue;
          }

          // Concatenation: the right operand is popped first and the left one is inserted before
          // it, so ["ab", "cd"] gives "abcd".
          case 8: {
              StringBuffer sb = new StringBuffer(1024);
              sb.append(ValueUtil.getStringValue(calcStack.pop()));
              sb.insert(0, ValueUtil.getStringValue(calcStack.pop()));
              calcStack.push(sb.toString());
              continue;
            }
            
          case 15:
          {
            // Combines the two top operands through ValueUtil.getIntersection; with fewer than two
            // operands evaluation stops.
            if (calcStack.size() > 1)
            {
              calcStack.push(ValueUtil.getIntersection(calcStack.pop(), calcStack.pop()));
            }
            else
            {
              Logger.log("Unsupported ISECT calcuation found: " + k, 5);
              return "";
            }
            break;
          }

          case 16:
          {
              // This case and case 15 are the only ones that break out of the switch instead of
              // continuing or returning, so only they reach the flattening step below; this one
              // pushes nothing first.
              break;
          }

          case 17: {
              Logger.log("Unsupported RANGE calculation found: " + k, 5);
              return "";
            }

          // Codes 18 and 21 leave the stack unchanged.
          case 18: {
              continue;
            }

          case 19: {
              // Negation computed as 0 minus the operand, e.g. 5 gives -5.
              calcStack.push(calculate(calcStack.pop(), new Integer(0), 4));
              continue;
            }

          case 20: {
              // Divides the operand by 100, e.g. 50 gives Double 0.5.
              calcStack.push(calculate(new Double(100), calcStack.pop(), 6));
              continue;
            }

          case 21: {
              // Do nothing, as calculation already keeps orders
              continue;
            }

          case 22: {
              // Placeholder for an omitted function argument.
              calcStack.push(new MissArgToken());
              continue;
            }

          case 23: {
            // The two-byte header holds the character count in its low byte. When bit 8 (0x0100)
            // is set, each character takes two bytes and ValueUtil.getUnicodeString decodes the
            // text; otherwise the header value is the byte count and the platform default charset
            // is used. E.g. 0x0103 reads 6 bytes, and size then makes the loop skip the text.
            size = ValueUtil.decodeShort(data, i);
            i += 2;
            if ((size&0x0100) > 0)
            {
              size = (size & 0xff)*2;
              try
              {
                calcStack.push((ValueUtil.getUnicodeString(data, i, size)));
              }
              catch (Exception e)
              {
                Logger.log(e, 5);
                calcStack.push(ErrorToken.ERROR_VALUE);
              }
            }
            else
            {
              calcStack.push(new String(data, i, size));
            }
            continue;
          }

          case 24: {
              Logger.log("Unsupported EXTENDED (nature language) calcuation found: " + k, 5);
              return "";
            }

          case 25: {
              // An attribute has a flag byte and a two-byte value (size 3), plus whatever extra
              // bytes handleAttribute reports, such as a jump table; a negative report stops
              // evaluation.
              size = 3;
              int j = handleAttribute(data, calcStack, i);
              if (j >= 0)
              {
                size += j;
              }
              else
              {
                Logger.log("Unsupported attribute found: " + k, 5);
                return "";
              }
              continue;
            }

          case 26: {
              Logger.log("Unsupported biff2/3/r start sheet ref calcuation found: " + k, 5);
              return "";
            }

          case 27: {
              Logger.log("Unsupported biff2/3/4 end sheet ref calcuation found: " + k, 5);
              return "";
            }

          case 28: {
              size = 1;
              // Pushes an error value built from one code byte.
              calcStack.push(new ErrorToken(ValueUtil.decodeByte(data, i)));
              continue;
            }

          case 29: {
              size = 1;
              if (size == 1)
              {
                // Any non-zero byte is true.
                calcStack.push(new Boolean((data[i] & 0xff) != 0));
              }
              else
              {
                Logger.log("Unsupported type found {BOOLEAN}: " + k, 5);
              }
              continue;

            }
          case 30: {
              size = 2;
              // When bit 15 is set the value is masked to its low 16 bits, so the pushed Long
              // stays in 0..65535, e.g. 0x8001 gives 32769.
              long l1 = ValueUtil.decodeNumber(data, i, size);
              if ((l1&0x8000) > 0)
              {
                l1 = l1 & 0xffff;
              }
              calcStack.push(new Long(l1));
              continue;
            }

          case 31: {
              size = 8;
              // Eight-byte floating-point constant decoded by ValueUtil.
              calcStack.push(new Double(ValueUtil.decodeDouble(data, i, size)));
              continue;
            }
          default: {
              Logger.log("Unsupported calculation found: " + k, 5);
              return "";
            }
        }

        // flatten the stack into a single array of cell rows
        list = new Vector(calcStack.size());


        // Every operand must be a reference. Single cells become one-element rows, arrays are kept
        // as rows and 2D arrays add each of their rows; anything else stops evaluation. The stack
        // is then replaced by one FormulaCell[][].
        for (int j=0; j<calcStack.size(); j++)
        {
          Object o = calcStack.elementAt(j);
          if (o instanceof FormulaCell[])
          {
            list.addElement(o);
          }
          else if (o instanceof FormulaCell)
          {
            list.addElement(new FormulaCell[]{(FormulaCell)o});
          }
          else if (o instanceof FormulaCell[][])
          {
            FormulaCell[][] fcellss = (FormulaCell[][]) o;
            for (int jj=0; jj<fcellss.length; jj++)
            {
              list.addElement(fcellss[jj]);
            }
          }
          else
          {
            Logger.log("Unsupported List element type: " + o.getClass().getName(), 5);
            return "";
          }
        }

        // Copies the rows into a jagged array; each row keeps its own length.
        FormulaCell[][] fcellss = new FormulaCell[list.size()][];
          
        for (int j=0; j<list.size(); j++)
        {
          fcellss[j] = (FormulaCell[])list.elementAt(j);
        }
        calcStack.removeAllElements();
        calcStack.push(fcellss);
      }
      else if (k >= 0x20 && k < 0x3e)
      {
        // Codes 0x20 to 0x3D push references as FormulaCell objects or arrays rather than values;
        // a code with no case consumes only its own byte.
        switch (k)
        {
          case 32: {
              size = 7;
              // Array constant: the seven token bytes are skipped and the values come from the
              // extra data at extraIndex. That index advances, so the next array token reads the
              // following block.
              extraIndex = pushExtraArrayData(calcStack, extraData, extraIndex);
              break;
            }
          case 33: {
              size = 2;
              // Fixed-argument function: the two-byte function number goes to FunctionUtil with an
              // argument count of 0. The returned value is only tested for null here and is not
              // pushed by this method.
              result = FunctionUtil.calcFunction(this, calcStack, 0, ValueUtil.decodeShort(data, i));
              if (result == null)
              {
                Logger.log("Unsupported FuncV call found: " + ValueUtil.decodeShort(data, i), 5);
                return "";
              }
              break;
            }
          case 34: {
              size = 3;
              // Variable-argument function: an argument-count byte comes before the two-byte
              // function number.
              result =  FunctionUtil.calcFunction(this, calcStack, data[i] & 0xff, ValueUtil.decodeShort(data, i+1));
              if (result == null)
              {
                Logger.log("Unsupported FuncVarR call found: " + ValueUtil.decodeShort(data, i+1), 5);
                return "";
              }
              break;
            }
          case 35: {
              size = 4;
              // The name index is one-based, so 1 selects the first workbook name. An out-of-range
              // index, or a name without a full area, pushes ERROR_NAME; one cell pushes that
              // FormulaCell, and several push the array.
              int j = ValueUtil.decodeShort(data, i) - 1;
              FormulaCell[] fcells = null;

              if (mWorkbook != null && j >= 0 && j < mWorkbook.getNames().size())
              {
                Name name = (Name)mWorkbook.getNames().elementAt(j);

                fcells = getRefRange(name);
              }
              if (fcells == null)
              {
                calcStack.push(ErrorToken.ERROR_NAME);
              }
              else
              {
                if (fcells.length < 1)
                {
                  calcStack.push(ErrorToken.ERROR_NAME);
                }
                else if (fcells.length == 1)
                {
                  calcStack.push(fcells[0]);
                }
                else
                {
                  calcStack.push(fcells);
                }
              }
              break;
            }
          case 36: {
              size = 4;
              // Single-cell reference in the current sheet, pushed as a FormulaCell rather than
              // its value.
              calcStack.push(getRefFormulaCell(ValueUtil.decodeShort(data, i), ValueUtil.decodeShort(data, i+2)));
              break;
            }
          case 37: {
              size = 8;
              // Area of eight bytes, two rows and two columns, turned into a cell array.
              calcStack.push(getCellArrayByArea(data, i));
              break;
            }

          case 38: {
              size = 6;
              // Nested sub-expression: a four-byte field and a two-byte length come before valLen
              // bytes of tokens. These are evaluated with a new stack and the current extra-data
              // position, and size becomes 6 plus valLen so the loop skips them, e.g. valLen 5
              // skips 11 bytes.
              int nameCount = ValueUtil.decodeInt(data, i); // get it out, nested shared formula would ignore stack structure
              int valLen = ValueUtil.decodeShort(data, i+4);
              Object o = getCalculatedCellValue(data, extraData, new Stack(), attrStack, i+size, valLen, extraIndex, extraLength);
              size += valLen;
              calcStack.push(o);
              break;
            }

          case 39: {
              size = 7;
              // Error reference tokens consume their operand bytes and push ERROR_REF.
              calcStack.push(ErrorToken.ERROR_REF);
              break;
            }
          case 40: {
              Logger.log("Unsupported MemNoMemR reference found: " + k, 5);
              return "";
            }
          case 41: {
              Logger.log("Unsupported MemFuncR reference found: " + k, 5);
              return "";

            }
          case 42: {
              size = 5;
              calcStack.push(ErrorToken.ERROR_REF);
              break;
            }
          case 43: {
              size = 9;
              calcStack.push(ErrorToken.ERROR_REF);
              break;
            }
          case 44: {
              size = 4;
              calcStack.push(getRefFormulaCell(ValueUtil.decodeShort(data, i), ValueUtil.decodeShort(data, i+2)));
              break;
            }
          case 45: {
              size = 8;
              calcStack.push(getCellArrayByArea(data, i));
              break;
            }
          case 46: {
              Logger.log("Unsupported MemAreaNR reference found: " + k, 5);
              return "";
            }
          case 47: {
              Logger.log("Unsupported MemNoMemNR reference found: " + k, 5);
              return "";
            }           
          case 56: {
              Logger.log("Unsupported FuncCER reference found: " + k, 5);
              return "";

            }
          case 57: {
              Logger.log("Unsupported NameXR reference found: " + k, 5);
              return "";
            }
          case 58: {
              // 3D reference: external sheet index, row and column, two bytes each; the sheet
              // index goes through xtiToSheet.
              size = 6; // 2+2+2
              int sheet = xtiToSheet(ValueUtil.decodeShort(data, i));
              int row = ValueUtil.decodeShort(data, i+2);
              int cell = ValueUtil.decodeShort(data, i+4);
              calcStack.push(getRefFormulaCell(sheet, row, cell));
              break;
            }
          case 59: {
              // 3D area: a two-byte external sheet index followed by the eight area bytes.
              size = 10; // 2+4+4
              calcStack.push(getCellArrayByArea(data, i, true));
              break;
            }
          case 60: {
              Logger.log("Unsupported RefErr3dR reference found: " + k, 5);
              return "";
            }
          case 61: {
              Logger.log("Unsupported AreaErr3dR reference found: " + k, 5);
              return "";
            }
          default: break;
        }
      }
      else if (k >= 0x40 && k < 0x5e)
      {
        // Codes 0x40 to 0x5D mirror the previous group, but single-cell references push the cell's
        // value through getRefCellValue, which also records the lookup on the recursion stack.
        switch (k)
        {
          case 64: {
              size = 7;
              extraIndex = pushExtraArrayData(calcStack, extraData, extraIndex);
              break;
            }
          case 65: {
              size = 2;
              result = FunctionUtil.calcFunction(this, calcStack, 0, ValueUtil.decodeShort(data, i));
              if (result == null)
              {
                Logger.log("Unsupported FuncV call found: " + ValueUtil.decodeShort(data, i), 5);
                return "";
              }
              break;
            }
          case 66: {
              size = 3;
              result = FunctionUtil.calcFunction(this, calcStack, data[i] & 0xff, ValueUtil.decodeShort(data, i+1));
              if (result == null)
              {
                Logger.log("Unsupported FuncVarV call found: " + ValueUtil.decodeShort(data, i+1), 5);
                return "";
              }
              break;
            }
          case 67: {
              size = 4;
              // Same name lookup as in the reference group, except that a single-cell name pushes
              // the cell's value.
              int j = ValueUtil.decodeShort(data, i) - 1;
              FormulaCell[] fcells = null;

              if (mWorkbook != null && j >= 0 && j < mWorkbook.getNames().size())
              {
                Name name = (Name)mWorkbook.getNames().elementAt(j);

                fcells = getRefRange(name);
              }

              if (fcells == null)
              {
                calcStack.push(ErrorToken.ERROR_NAME);
              }
              else
              {
                if (fcells.length < 1)
                {
                  calcStack.push(ErrorToken.ERROR_NAME);
                }
                else if (fcells.length == 1)
                {
                  calcStack.push(fcells[0].getCellValue());
                }
                else
                {
                  calcStack.push(fcells);
                }
              }
              break;
            }
          case 68: {
              size = 4;
              int row = ValueUtil.decodeShort(data, i);
              int cell = ValueUtil.decodeShort(data, i+2);
              // Reads the referenced cell's value immediately, in this cell's sheet.
              calcStack.push(getRefCellValue(mSheetIndex, row, cell));
              break;
            }
          case 69: {
              size = 8;
              calcStack.push(getCellArrayByArea(data, i));

              break;
            }
          case 70: {
              size = 6;
              int nameCount = ValueUtil.decodeInt(data, i); // get it out, nested shared formula would ignore stack structure
              int valLen = ValueUtil.decodeShort(data, i+4);
              Object o = getCalculatedCellValue(data, extraData, new Stack(), attrStack, i+size, valLen, extraIndex, extraLength);
              size += valLen;
              calcStack.push(o);
              break;
            }
          case 71: {
              size = 7;
              calcStack.push(ErrorToken.ERROR_REF);
              break;
            }
          case 72: {
              Logger.log("Unsupported MemNoMemV reference found: " + k, 5);
              return "";
            }
          case 73: {
              Logger.log("Unsupported MemFuncV reference found: " + k, 5);
              return "";
            }
          case 74: {
              size = 5;
              calcStack.push(ErrorToken.ERROR_REF);
              break;
            }
          case 75: {
              size = 9;
              calcStack.push(ErrorToken.ERROR_REF);
              break;
            }
          case 76: {
              size = 4;
              int row = ValueUtil.decodeShort(data, i);
              int cell = ValueUtil.decodeShort(data, i+2);
              calcStack.push(getRefCellValue(mSheetIndex, row, cell));
              break;
            }
          case 77: {
              size = 8;
              calcStack.push(getCellArrayByArea(data, i));
              break;
            }

          case 78: {
              Logger.log("Unsupported MemAreaNV reference found: " + k, 5);
              return "";
            }
          case 79: {
              Logger.log("Unsupported MemNoMemNV reference found: " + k, 5);
              return "";
            }                          
          case 88: {
              Logger.log("Unsupported FuncCEV reference found: " + k, 5);
              return "";
            }
          case 89: {
              Logger.log("Unsupported NameXV reference found: " + k, 5);
              return "";
            }
          case 90: {
              size = 6;
              // 3D value reference: the mapped sheet, row and column are read through
              // getRefCellValue.
              int sheet = xtiToSheet(ValueUtil.decodeShort(data, i));
              int row = ValueUtil.decodeShort(data, i+2);
              int cell = ValueUtil.decodeShort(data, i+4);
              calcStack.push(getRefCellValue(sheet, row, cell));
              break;
            }
          case 91: {
              size = 10;
              calcStack.push(getCellArrayByArea(data, i, true));
              break;
            }
          case 92: {
              Logger.log("Unsupported RefErr3dV reference found: " + k, 5);
              return "";
            }
          case 93: {
              Logger.log("Unsupported AreaErr3dV reference found: " + k, 5);
              return "";
            }
          default: break;
        }
      }
      else if (k >= 0x3c && k < 0x7e)
      {
        // Reached for codes 0x3E, 0x3F and 0x5E to 0x7D, since the earlier groups take the rest
        // below 0x7E; unlisted codes, including 0x3E and 0x3F, stop evaluation.
        switch (k)
        {
          case 96: {
              size = 7;
              extraIndex = pushExtraArrayData(calcStack, extraData, extraIndex);
              break;
            }
          case 97: {
              size = 2;
              result = FunctionUtil.calcFunction(this, calcStack, 0, ValueUtil.decodeShort(data, i));
              if (result == null)
              {
                Logger.log("Unsupported FuncA call found: " + ValueUtil.decodeShort(data, i), 5);
                return "";
              }
              break;
            }
          case 98: {
              size = 3;
              result = FunctionUtil.calcFunction(this, calcStack, data[i] & 0xff, ValueUtil.decodeShort(data, i+1));
              if (result == null)
              {
                Logger.log("Unsupported FuncVarA call found: " + ValueUtil.decodeShort(data, i+1), 5);
                return "";
              }
              break;
            }
          case 99: {
              size = 4;
              // As in the reference group, a single-cell name pushes the FormulaCell itself.
              int j = ValueUtil.decodeShort(data, i) - 1;
              FormulaCell[] fcells = null;

              if (mWorkbook != null && j >= 0 && j < mWorkbook.getNames().size())
              {
                Name name = (Name)mWorkbook.getNames().elementAt(j);

                fcells = getRefRange(name);
              }

              if (fcells == null)
              {
                calcStack.push(ErrorToken.ERROR_NAME);
              }
              else
              {
                if (fcells.length < 1)
                {
                  calcStack.push(ErrorToken.ERROR_NAME);
                }
                else if (fcells.length == 1)
                {
                  calcStack.push(fcells[0]);
                }
                else
                {
                  calcStack.push(fcells);
                }
              }
              break;
            }
          case 100: {
              size = 4;
              int row = ValueUtil.decodeShort(data, i);
              int cell = ValueUtil.decodeShort(data, i+2);
              calcStack.push(getRefCellValue(mSheetIndex, row, cell));
              break;
            }
          case 101: {
              size = 8;
              calcStack.push(getCellArrayByArea(data, i));
              break;
            }
          case 102: {
              size = 6;
              int nameCount = ValueUtil.decodeInt(data, i); // get it out, nested shared formula would ignore stack structure
              int valLen = ValueUtil.decodeShort(data, i+4);
              Object o = getCalculatedCellValue(data, extraData, new Stack(), attrStack, i+size, valLen, extraIndex, extraLength);
              size += valLen;
              calcStack.push(o);
              break;
            }
          case 103: {
              size = 7;
              calcStack.push(ErrorToken.ERROR_REF);
              break;
            }
          case 106: {
              size = 5;
              calcStack.push(ErrorToken.ERROR_REF);
              break;
            }

          case 107: {
              size = 9;
              calcStack.push(ErrorToken.ERROR_REF);
              break;
            }
          case 108: {
              size = 4;
              int row = ValueUtil.decodeShort(data, i);
              int cell = ValueUtil.decodeShort(data, i+2);
              calcStack.push(getRefCellValue(mSheetIndex, row, cell));
              break;
            }
          case 109: {
              size = 8; // 2+2+2+2
              calcStack.push(getCellArrayByArea(data, i));
              break;
            }
          case 123: {
              size = 10;
              calcStack.push(getCellArrayByArea(data, i, true));
              break;
            }
          default: {
              Logger.log("Unsupported 0x60-0x7f reference found: " + k, 5);
              return "";
            }
        }
      }
      else
      {
        // XPath parameter operand
        if (k == 0xf1)
        {
          // The two-byte index selects an element of mXPathParams. Date values become numbers
          // through ValueUtil.dateToDouble, and an index past the end pushes an empty string.
          // Other codes of 0x00 or 0x7E and above are passed over as single bytes.
          size = 2; 
          int xpathIdx = ValueUtil.decodeShort(data, i);
          if (xpathIdx < mXPathParams.size())
          {
            Object o = mXPathParams.elementAt(xpathIdx);
            if (o instanceof Date)
            {
              o = new Double(ValueUtil.dateToDouble((Date)o));
            }
            calcStack.push(o); 
          }
          else
          {
            calcStack.push("");
          }
        }
      }
    }
    // The top of the operand stack is the result; in sub-expression and borrowed-formula calls it
    // becomes one operand of the caller.
    return calcStack.pop();
  }

  /**
  * Transform formula binary to Java expression 
  * Nearly as same as above
  */
  private String getJavaExpression(byte[] data) 
  {
    // Operands and partial expressions are built on etkns. Only codes below 0x20 are translated;
    // any other byte, or any unsupported code, is logged and skipped without its operand bytes.
    Stack etkns = new Stack();

    if (mFormula == null)
    {
      Logger.log("[WARNING] Formula is null", 5);
      return "return null;";
    }
    int i=0;
    int end = data.length;
    int k;

    Vector list = new Vector(10);

    Object result = null;
    while (i    < end)
    {
      k = data[i++] & 0xff;
      int size = 0;
      if (k >= 0x01 && k < 0x20)
      {

        switch (k)
        {
          case 1: {
              Logger.log("[Extreme] Invalid ref expression", 5);
              break;
            }
          case 2: {
              Logger.log("[Extreme] Unsupported TBL calcuation found: " + k, 5);
              break;
            }
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
          case 9:
          case 10:
          case 11:
          case 12:
          case 13:
          case 14:
          case 18:
          case 19: {
              // Binary operators and codes 18 and 19 are rendered through their image in
              // TOKEN_IMAGES, whose '?' marks are filled from the stack.
              packExpression(etkns, TOKEN_IMAGES[k]);
              break;
            }
          case 8: {
              // Concatenation reuses the image at index 3.
              packExpression(etkns, TOKEN_IMAGES[3]);
              break;
            }
          case 15: {
              Logger.log("[Extreme] Unsupported ISECT calcuation found: " + k, 5);
              break;
            }
          case 16: {
              Logger.log("[Extreme] Unsupported ISECT calcuation found: " + k, 5);
              break;
            }
          case 17: {
              Logger.log("[Extreme] Unsupported RANGE calculation found: " + k, 5);
              break;
            }
          case 20: {
              // 100 is pushed on top, so it fills the last '?' of the image at index 6.
              etkns.push(new Double(100));
              packExpression(etkns, TOKEN_IMAGES[6]);
              break;
            }
          case 21: {
              break;
            }
          case 22: {
              etkns.push(new MissArgToken());
              break;
            }
          case 23: {
              size = ValueUtil.decodeShort(data, i);
              i += 2;
              if ((size&0x0100) > 0)
              {
                size = (size & 0xff)*2;
                try
                {
                  etkns.push((ValueUtil.getUnicodeString(data, i, size)));
                }
                catch (Exception e)
                {
                  Logger.log(e, 5);
                  etkns.push(ErrorToken.ERROR_VALUE);
                }
              }
              else
              {
                etkns.push(new String(data, i, size));
              }
              break;
            }

          case 24: {
              Logger.log("[Extreme] Unsupported EXTENDED (nature language) calcuation found: " + k, 5);
              break;
            }
          case 25: {
              Logger.log("[Extreme] Attribute not supported", 5);
              break;
            }
          case 26: {
              Logger.log("[Extreme] Unsupported biff2/3/r start sheet ref calcuation found: " + k, 5);
              break;
            }
          case 27: {
              Logger.log("[Extreme] Unsupported biff2/3/4 end sheet ref calcuation found: " + k, 5);
              break;
            }

          case 28: {
              size = 1;
              etkns.push(new ErrorToken(ValueUtil.decodeByte(data, i)));
              break;
            }

          case 29: {
              size = 1;
              etkns.push(new Boolean((data[i] & 0xff) != 0));
              break;

            }
          case 30: {
              size = 2;
              etkns.push(new Long(ValueUtil.decodeNumber(data, i, size)));
              break;
            }

          case 31: {
              size = 8;
              etkns.push(new Double(ValueUtil.decodeDouble(data, i, size)));
              break;
            }
          default: {
              Logger.log("[Extreme] Unsupported calculation found: " + k, 5);
              break;
            }
        }

        // Skips the operand bytes of the token just handled; codes without operands leave size 0.
        i += size;
      }
      else
      {
        Logger.log("[Extreme] Unsupported calculation found: " + k, 5);
      }
    }
 
    // Wraps the remaining top token, so a bare constant also becomes an ExpressionToken; with a
    // single remaining token, element 0 is that wrapped expression.
    packExpression(etkns, "?");
 
    return "return " + String.valueOf(etkns.elementAt(0)) + ";";
  }

  /**
  * Combine operands on the stack into an expression token, replacing each '?' of exp by a popped operand
  */
  protected final static void packExpression(Stack tokens, String exp)
  {
    // Walks exp from the end, so the last '?' receives the top of the stack; e.g. "?-?" with stack
    // [7, 2] gives "7-2". An image without '?' is pushed unchanged, and with an empty stack an
    // empty expression is pushed.
    StringBuffer sb = new StringBuffer(1024);
    char[] cs = exp.toCharArray();

    if (exp.indexOf("?") < 0)
    {
      sb.append(exp);
    }
    else if (tokens.size() > 0)
    {
      for (int i=cs.length-1; i>=0; i--)
      {
        char c = cs[i];

        switch (c)
        {
          case '?' : {
              sb.insert(0, getObjectAsExpString(tokens.pop()));
              break;
            }
          default: {
              sb.insert(0, c);
            }
        }
      }
    }

    tokens.push(new ExpressionToken(sb.toString()));
  }

  /**
  * Get Java source representation of an operand
  */
  protected static final String getObjectAsExpString(Object o)
  {
    // Strings are wrapped in double quotes as they are, and numbers and booleans use
    // String.valueOf. Error and missing-argument tokens become constructor calls, and nested
    // expressions are parenthesized so their grouping is kept.
    if (o instanceof String)
    {
      return "\"" + o + "\"";
    }
    else if (o instanceof Number
            || o instanceof Boolean)
    {
      return String.valueOf(o);
    }
    else if (o instanceof ErrorToken)
    {
      return "new ErrorToken(" + ((ErrorToken)o).getErrorCode() +")";
    }
    else if (o instanceof MissArgToken)
    {
      return "new MissArgToken()";
    }
    else if (o instanceof ExpressionToken)
    {
      return "(" + ((ExpressionToken)o).getImage() + ")";
    }
    else
    {
      return String.valueOf(o);
    }
  }

  /**
  * Pushing array constants cached in extra data section of shared formula
  * @return index following the consumed data
  */
  protected final static int pushExtraArrayData(Stack calcStack, byte[] data, int offset)
  {
    // The block starts with a column-count byte and a row-count short, each stored as count minus
    // one, so stored values 1 and 2 mean 2 columns and 3 rows.
    int i=offset;
    if (data != null)
    {
      // A start outside the data pushes ERROR_VALUE and returns the offset unchanged.
      if (i < 0 || i + 3 > data.length)
      {
        Logger.log("Invalid constant array offset: " + i, 5);
        calcStack.push(ErrorToken.ERROR_VALUE);
        return i;
      }
      int col = ValueUtil.decodeByte(data, i) + 1;
      int row = ValueUtil.decodeShort(data, i+1) + 1;
      // each cached value takes at least 3 bytes (type byte and string length)
      if ((long)col * row * 3 > data.length - (i + 3))
      {
        Logger.log("Invalid constant array size: " + col + "x" + row, 5);
        calcStack.push(ErrorToken.ERROR_VALUE);
        return i;
      }
      // Filled column by column and indexed [column][row]. Each entry is a type byte, then 8 bytes
      // for empty, number, boolean, error and unknown types, or a string with a two-byte header
      // sized as in the string token.
      FormulaCell[][] fcells = new FormulaCell[col][row];
      Object o=null;
      i += 3;
      int size = 0;
      for (int j=0; j<col; j++) 
      {
        for (int k=0; k<row; k++) 
        {

          int type = ValueUtil.decodeByte(data, i++);

          switch (type)
          {
            case 0:
              {
                // An empty entry is itself a FormulaCell holding an empty string, which
                // getCalculatedCellValue unwraps when it is the final result.
                o = new FormulaCell("");
                size = 8;
                break;
              }
            case 1:
              {
                o = new Double(ValueUtil.decodeDouble(data, i, 8));
                size = 8;
                break;
              }
            case 2:
              {
                size = ValueUtil.decodeShort(data, i);
                i += 2;
                if ((size&0x0100) > 0)
                {
                  size = (size & 0xff)*2;
                  try
                  {
                    o = ValueUtil.getUnicodeString(data, i, size);
                  }
                  catch (Exception e)
                  {
                    Logger.log(e, 5);
                    o = ErrorToken.ERROR_VALUE;
                  }
                }
                else
                {
                  o = new String(data, i, size);
                }
                break;
              }
            case 4:
              {
                o = new Boolean((ValueUtil.decodeByte(data, i) != 0 ));
                size = 8;
                break;
              }
            case 10:
              {
                o = new ErrorToken(ValueUtil.decodeByte(data, i));
                size = 8;
                break;
              }
            default:
              {
                Logger.log("Unsupported constant cache value found: " + type, 5);
                o = ErrorToken.ERROR_VALUE;
                size = 8;
                break;
              }
          }
          i += size;
          fcells[j][k] = new FormulaCell(o);
        }
      }
      calcStack.push(fcells);
    }
    // Returns the index after the last entry read, or the offset unchanged when data is null.
    return i;
  }

  protected FormulaCell[] getRefRange(Name name)
  {

    // Named ranges are cached in mValueCache under the name string, alongside Cell keys, so a name
    // resolves once per shared cache. A name with any negative bound returns null and is not
    // cached.
    String nameStr = name.getName();
    FormulaCell[] fcells;
    if (mValueCache.containsKey(nameStr))
    {
      fcells = (FormulaCell[])mValueCache.get(nameStr);
    }
    else
    {
      int sn = name.getSheetNo();
      int fr = name.getFirstRowNo();
      int fc = name.getFirstColNo();
      int lr = name.getLastRowNo();
      int lc = name.getLastColNo();

      if (sn<0||fr<0||fc<0||lr<0||lc<0)
      {
        return null;
      }
      else
      { 
        // The first cell is labeled with the name; an empty result is cached as well.
        fcells = ValueUtil.getRefRange(this, sn, fr, fc, lr, lc);
        if (fcells.length > 0)
        {
          fcells[0].setRefName(nameStr);
        }
      }
      mValueCache.put(nameStr, fcells);            
    }
    return fcells;
  }

  protected final static int handleAttribute(byte[] data, Stack calcStack, int offset)
  {
    // Returns the number of extra bytes after the three-byte header, or -1 for an unknown flag.
    // Flag 0x04 skips a jump table of additionalInfo+1 two-byte entries, e.g. 2 gives 6 bytes;
    // flag 0x10 replaces the top operand with its sum as a Double; the other known flags do
    // nothing.
    int i  = offset;
    int flag           = data[i] & 0xff;
    int additionalInfo = ValueUtil.decodeShort(data, i+1);
    int result = -1;

    switch (flag)
    {
      case 0x01 : result = 0; break; // do nothing
      case 0x02 : result = 0; break; // do nothing
      case 0x04 : result = (additionalInfo + 1)*2; break; // skip the jump table
      case 0x08 : result = 0; break;
      case 0x10 : {
        // With an empty stack nothing is summed.
        if (calcStack.size() > 0)
        {
          calcStack.push(new Double(FunctionUtil.getSumOfObject(calcStack.pop())));
        }
        result = 0; 
        break;
      }
      case 0x40 :  
        result = 0; 
        break;
    }

    if (result < 0)
    {
      Logger.log("Unsupported attribute flag: 0x" + Integer.toHexString(flag), 5);
    }
    return result;
  }

  protected FormulaCell[] getCellArrayByArea(byte[] data, int offset)
  {
    return getCellArrayByArea(data, offset, false);
  }

  protected FormulaCell[] getCellArrayByArea(byte[] data, int offset, boolean is3d)
  {
    // Reads first row, last row, first column and last column as two-byte values, with an external
    // sheet index before them when is3d. Reversed bounds are swapped, so rows 5 to 2 become 2 to
    // 5, and the column bits above the low 14 are masked off after ordering.
    int i = offset;
    int sheet;
    if (is3d)
    {
      sheet = xtiToSheet(ValueUtil.decodeShort(data, i));
      i += 2;
    }
    else
    {
      sheet = mSheetIndex;
    }

    int rowa = ValueUtil.decodeShort(data, i);
    int rowb = ValueUtil.decodeShort(data, i+2);
    int cola = ValueUtil.decodeShort(data, i+4);
    int colb = ValueUtil.decodeShort(data, i+6);

    int rowStart = rowa;
    int rowEnd = rowb;
    int colStart = cola;
    int colEnd = colb;

    // normalize the area so that start <= end
    if (rowEnd < rowStart)
    {
      // i is reused as the swap temporary because the offsets are no longer needed.
      i = rowStart;
      rowStart = rowEnd;
      rowEnd = i;
    }

    if (colEnd < colStart)
    {
      i = colStart;
      colStart = colEnd;
      colEnd = i;
    }

    return ValueUtil.getRefRange(this, sheet, rowStart, colStart & 0x3fff, rowEnd, colEnd & 0x3fff);

  }




  // x2 is the right operand, x1 the left one
  protected final static Object calculate(Object x2, Object x1, int operator)
  {
    
    // An error operand wins, with the right one checked first. Both operands go through
    // ValueUtil.getDoubleValue, so arithmetic and comparisons are numeric. Whole arithmetic
    // results come back as Long, e.g. 6/2 gives Long 3 while 7/2 gives Double 3.5.
    if (x2 instanceof ErrorToken)
    {
      return x2;
    }
    if (x1 instanceof ErrorToken)
    {
      return x1;
    }
    
    boolean intreslut = false;
    double b = ValueUtil.getDoubleValue(x2);
    double a = ValueUtil.getDoubleValue(x1);


    double x = 0;
    Boolean y = null;
      
    switch (operator)
    {
      case 3: x = a+b; break;
      case 4: x = a-b; break;
      case 5: x = a*b; break;
      case 6:  
        // Division by zero yields ERROR_DIV0, and an infinite power yields ERROR_NUM.
        if (b == 0) 
        {
          return ErrorToken.ERROR_DIV0;
        }
        x = a/b;
        break;
      case 7: 
        x = Math.pow(a, b); 
        if (x == Double.POSITIVE_INFINITY || x == Double.NEGATIVE_INFINITY)
        {
          return ErrorToken.ERROR_NUM;
        }
        break;

      case 9: y = new Boolean(a<b); break;
      case 10: y = new Boolean(a<=b); break;
      case 11: y = new Boolean(a==b); break;
      case 12: y = new Boolean(a>=b); break;
      case 13: y = new Boolean(a>b); break;
      case 14: y = new Boolean(a!=b); break;

      // An unknown operator produces negative infinity, which is returned as a Double because
      // Math.round cannot equal it.
      default: x = Double.NEGATIVE_INFINITY;
    }

    if (y != null)
    {
      return y;
    }

    if (Math.round(x) == x)
    {
      return new Long((long)x);
    }

    return new Double(x);
  }

  @Override
  public boolean equals(Object o)
  {
    // A null argument matches only a FormulaCell with no backing cell. A FormulaCell argument is
    // first replaced by its value, and the comparison then uses the accessor for that value's
    // type: text, numeric or boolean. Other types never match.
    if (o == null)
    {
      return mCell == null;
    }
    else if (o instanceof FormulaCell)
    {
      o = ((FormulaCell)o).getCellValue();
    }
    if (o instanceof String)
    {
      return getStringCellValue().equals((String)o);
    }
    else if (o instanceof Long)
    {
      return getNumericCellValue() == ((Long)o).doubleValue();
    }
    else if (o instanceof Integer)
    {
      return getNumericCellValue() == ((Integer)o).doubleValue();
    }
    else if (o instanceof Double)
    {
      return getNumericCellValue() == ((Double)o).doubleValue();
    }
    else if (o instanceof Boolean)
    {
      return getBooleanCellValue() == ((Boolean)o).booleanValue();
    }
    return false;
  }

  public boolean isGreaterThan(Object o)
  {
    // A null or non-numeric argument counts as smaller, so the result is true; numbers are
    // compared through getNumericCellValue.
    if (o == null)
    {
      return true;
    }
    if (o instanceof FormulaCell)
    {
      o = ((FormulaCell)o).getCellValue();
    }
    if (o instanceof Double)
    {
      return getNumericCellValue() > ((Double)o).doubleValue();
    }
    else if (o instanceof Long)
    {
      return getNumericCellValue() > ((Long)o).doubleValue();
    }
    else if (o instanceof Integer)
    {
      return getNumericCellValue() > ((Integer)o).doubleValue();
    }
    else
    {
      return true;
    }
  }

  public boolean isLittlerThan(Object o)
  {
    // A null or non-numeric argument gives false; numbers are compared through
    // getNumericCellValue.
    if (o == null)
    {
      return false;
    }
    if (o instanceof FormulaCell)
    {
      o = ((FormulaCell)o).getCellValue();
    }
    if (o instanceof Double)
    {
      return getNumericCellValue() < ((Double)o).doubleValue();
    }
    else if (o instanceof Long)
    {
      return getNumericCellValue() < ((Long)o).doubleValue();
    }
    else if (o instanceof Integer)
    {
      return getNumericCellValue() < ((Integer)o).doubleValue();
    }
    return false;
  }
  
  @Override
  public String toString()
  {
    // Goes through getCellValue, so it may evaluate the formula and fill the cache.
    return String.valueOf(getCellValue());
  }

}
