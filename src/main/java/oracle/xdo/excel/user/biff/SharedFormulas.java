package oracle.xdo.excel.user.biff;

import java.util.Vector;

import oracle.xdo.common.io.LE;
import oracle.xdo.excel.user.bimpl.BFormula;
import oracle.xdo.excel.user.bimpl.FormulaToken;
import oracle.xdo.excel.user.bimpl.FormulaTokenizer;

public class SharedFormulas {
	public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/biff/SharedFormulas.java,v 1.4 2007/08/08 21:45:56 bokim Exp $";
	protected class SharedFormula {
		public int mFirstRow;
		public int mLastRow;
		public int mFirstCol;
		public int mLastCol;
		byte[] mFormulaData;
		byte[] mAdditionalData;
	}

	private Vector mSFormulas = new Vector();

	// add shared formula to shared formulas array.
	public void add(byte[] data, int pos, int size ) {
		SharedFormula sf = new SharedFormula();

		// Rows are 16-bit and columns 8-bit; the formula tokens start 8 bytes into the record.
		sf.mFirstRow = LE.readUInt16(data, pos);
		sf.mLastRow = LE.readUInt16(data, pos+2);
		sf.mFirstCol = LE.readUInt8(data, pos+4);
		sf.mLastCol = LE.readUInt8(data, pos+5);

		BFormula tmp = new BFormula();
		tmp.setParsedExpression(data, pos+8, size-8);
		sf.mFormulaData = tmp.getFormulaData();
		sf.mAdditionalData = tmp.getAdditionalData();

		mSFormulas.addElement(sf);
	}

	// convert formula (f) in cell(curRow, curCol) to absolute reference.
	public void convertFormula(BFormula f, int curRow, int curCol) {

		byte[] fData = f.getFormulaData();

		// if contained binary data is not "01 row(UInt16) col(UInt16)" format, return.
		// (o/w de-reference can not be detected.)
		if( fData[0] != 0x01 ) {
			return;
		}

		int firstRow = LE.readUInt16(fData, 1);
		// Row and column of the reference are read from offsets 1 and 3 of the formula data.
		int firstCol = LE.readUInt16(fData, 3);

		// for specified row and col, search same row, col in SharedFormula array.
		for( int i=0; i<mSFormulas.size(); i++ ){
			SharedFormula sf = (SharedFormula)mSFormulas.elementAt(i);
			// The first range containing the referenced cell wins; with no match the formula is
			// left unchanged.
			if( firstRow >= sf.mFirstRow &&
					firstRow <= sf.mLastRow && 
					firstCol >= sf.mFirstCol &&
					firstCol <= sf.mLastCol ) {
				// 0x02 is set for shared formulas.
				f.setOptionFlags( 0x0002 );

				// convert all RowRel, ColRel to Row, Col.
				f.setFormulaData(relativeToAbsolute(sf.mFormulaData, curRow, curCol));
				// The additional data array is shared with the stored formula, not copied.
				f.setAdditionalData(sf.mAdditionalData);
				return;
			}
		}
	}

	// Convert Shared Formula from relative form fdata to absolute form.
	// fdata is the shared formula. (i.e. it contains relative references for rows, cols. )
	// Convert FormulaData into absolute forms with given row and cols. 
	private byte[] relativeToAbsolute(byte[] fdata, int curRow, int curCol) {
		// tokens are converted in place on a copy of the same length.
		byte[] ret = new byte[ fdata.length ];
		System.arraycopy(fdata, 0, ret, 0, fdata.length);
		FormulaTokenizer ft = new FormulaTokenizer(ret);
		while( ft.hasMoreTokens() ) {
			FormulaToken token = ft.nextToken();
			switch(token.getType()) {
			// relative reference and area tokens
			case 0x2c:
			case 0x2d:
			case 0x4c:
			case 0x4d:
			case 0x6c:
			case 0x6d:
				token.relativeToAbsolute(curRow, curCol);
				break;
			default:
			}
		}

		return ret;
	}
}
