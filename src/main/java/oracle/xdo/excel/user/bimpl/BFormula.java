/*
 * Keeps one cell formula as raw parsed-token bytes, with optional extra bytes that follow them,
 * option flags and a cached result held as bytes or a string. Loading goes through
 * setParsedExpression or setFormulaData, and each setter copies its input into a fresh array. The
 * rewrite methods run a FormulaTokenizer over the token bytes and ask matching tokens to shift
 * their cell addresses or swap name indexes. clone gives a copy with its own arrays.
 */
package oracle.xdo.excel.user.bimpl;

import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.log.Logger;
import oracle.xdo.excel.user.Formula;
import oracle.xdo.excel.user.Name;

public class BFormula implements java.lang.Cloneable, Formula
{
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/bimpl/BFormula.java,v 1.4 2007/08/08 21:46:00 devone Exp $";

  private byte[] mData;
  private byte[] mAdditionalData = null;
  private int mFlags = 0x0002;  // chkbit to display. always on.
  private byte[] mResult;
  String mResultString = null;

        /**
         * The data at pos starts with a two-byte length of the token bytes, and anything beyond
         * that within size is extra data. For size 10 and a length of 6, the tokens come from
         * pos+2 to pos+7 and the remaining 2 bytes from pos+8 become the additional data. If size
         * is not larger than 2 plus the length, the additional data is left as it was.
         */
        public void setParsedExpression(byte[] data, int pos, int size) {
                int formulaLen = LE.readUInt16(data, pos);
                setFormulaData(data, pos + 2, formulaLen);
                if (size > (2 + formulaLen)) {
                        setAdditionalData(data, pos + 2 + formulaLen, size - (2 + formulaLen));
                }
        }

  public boolean isPartOfSharedFormula() {
    // True when flag bit 0x0008 is set or the first token byte is 0x01. Index 0 is read whenever
    // mData is set, so the token bytes must not be empty.
    if ( (mFlags & 0x0008) == 0x0008 || (mData != null && mData[0] == 0x01) ) {
      return true;
    }
    return false;
  }

  /**
   * Allocates a fresh array and copies len bytes from start, so later changes to the caller's
   * array do not reach this formula.
   */
  public void setFormulaData(byte[] data, int start, int len) {
    mData = new byte[len];
    System.arraycopy(data, start, mData, 0, len);
  }

  public void setFormulaData(byte[] data) {
    setFormulaData(data, 0, data.length);
  }

  public byte[] getFormulaData() {
    return mData;
  }

  public void setAdditionalData(byte[] data, int start, int len) {
    mAdditionalData = new byte[len];
    System.arraycopy(data, start, mAdditionalData, 0, len);
  }

  public void setAdditionalData(byte[] data) {
    if (data != null) setAdditionalData(data, 0, data.length);
  }

  public byte[] getAdditionalData() {
    return mAdditionalData;
  }

  public void setOptionFlags(int val) {
    mFlags = val;
  }

  public int getOptionFlags() {
    return mFlags;
  }

  public void setResultBytes(byte[] data, int start, int len) {
    mResult = new byte[len];
    System.arraycopy(data, start, mResult, 0, len);
  }

  public byte[] getResultBytes() {
    return mResult;
  }

  public void setResultString(String str) {
    mResultString = str;
  }

  public String getResultString() {
    return mResultString;
  }

  // clone the formula
  public Object clone() {
    // super.clone shares the arrays, so each non-null array is copied again through its setter,
    // which allocates a new one. mFlags is copied as an int by super.clone.
    try {
      BFormula f = (BFormula)super.clone();
      if (mData != null)
        f.setFormulaData(mData, 0, mData.length);
      if (mAdditionalData != null)
        f.setAdditionalData(mAdditionalData, 0, mAdditionalData.length);
      if (mResult != null)
        f.setResultBytes(mResult, 0, mResult.length);
      if (mResultString != null)
        f.setResultString(new String(mResultString));
      return f;
    }
    catch (CloneNotSupportedException ex) {
      // this won't happen, since we are Cloneable
      throw new InternalError(ex.getMessage());
    }
  }

  public void changeAddress(int changeColumnBy, int changeRowBy) {
    changeAddress(changeColumnBy, changeRowBy, false);
  }

  public void changeAddress(int changeColumnBy, int changeRowBy,
                            boolean changeAbsolute) {
    // Each listed reference or area token type is shifted by the column and row deltas, with
    // changeAbsolute passed through to the token; other tokens are skipped.
    FormulaTokenizer ft = new FormulaTokenizer(mData);
    while ( ft.hasMoreTokens() ) {
      FormulaToken token = ft.nextToken();
      // reference and area tokens of every class
      switch ( token.getType() ) {
      case 36 :
      case 37 :
      case 58 :
      case 59 :
      case 68 :
      case 69 :
      case 90 :
      case 91 :
      case 100 :
      case 101 :
      case 122 :
      case 123 :
        token.changeAddress(changeColumnBy, changeRowBy, changeAbsolute);
        break;
      }
    }
  }

  public void changeName(Name newNameObj) {
    // Every name token is pointed at the same new index; an index of -1 from the new name leaves
    // all tokens as they are.
    FormulaTokenizer ft = new FormulaTokenizer(mData);
    while ( ft.hasMoreTokens() ) {
      FormulaToken token = ft.nextToken();
      // name tokens
      switch ( token.getType() ) {
      case 35 :
      case 67 :
      case 99 :
        int newNameIndex = ((BName)newNameObj).getNameIndex();
        if(newNameIndex!=-1) token.changeName(newNameIndex);
        break;
      }
    }
  }

  /**
   * Builds a map from old to new name index by list position, then rewrites every name token whose
   * index is a key. With old indexes 3 and 5 and new ones 7 and 9, a token naming 5 becomes 9, and
   * a token naming 4 is left alone. If the lists differ in size, a message is logged and the extra
   * entries of the longer list are ignored. A pair with a null on either side is skipped.
   */
  public void changeNames(Vector oldNames, Vector newNames) {
    // generates the lookup table
    Hashtable nameTable = new Hashtable();
    int numNames = 0;
    int numOldNames = oldNames.size();
    int numNewNames = newNames.size();
    if (numOldNames != numNewNames) {
      // something's wrong.
      Logger.log(this, "Number of names are different", 5);
      numNames = Math.min(numOldNames, numNewNames);
    }
    else {
      numNames = numOldNames;
    }
    for (int i = 0; i < numNames; i ++) {
      BName oldName = (BName)(oldNames.elementAt(i));
      BName newName = (BName)(newNames.elementAt(i));
      if (oldName != null && newName != null) {
        Integer oldNameNo = new Integer(oldName.getNameIndex());
        Integer newNameNo = new Integer(newName.getNameIndex());
        nameTable.put(oldNameNo, newNameNo);
      }
    }

    // changes the names
    FormulaTokenizer ft = new FormulaTokenizer(mData);
    while ( ft.hasMoreTokens() ) {
      FormulaToken token = ft.nextToken();
      switch ( token.getType() ) {
      case 35 :
      case 67 :
      case 99 :
        int oldNameIndex = token.getNameNo();
        Integer newNameNo = (Integer)nameTable.get(new Integer(oldNameIndex));
        if (newNameNo != null) {
          token.changeName(newNameNo);
        }
        break;
      }
    }
  }
}
