/*
 * Keeps cell styles in index order and finds duplicates by the hex text of their XF bytes, so
 * getXFNoFor returns an existing index or appends a new style at the end; writeTo writes each
 * style as its own record.
 */
package oracle.xdo.excel.user.biff;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.Hex;
import oracle.xdo.excel.user.bimpl.BStyle;

public class XFBlock extends BIFFBlock {
	public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/biff/XFBlock.java,v 1.5 2007/12/28 23:24:55 tashitan Exp $";
	private Vector mStyles = new Vector();
	private Hashtable mStylesHash = new Hashtable();
	private GlobalBlock mGlobalBlock;

	public XFBlock(GlobalBlock global)
	{
		mGlobalBlock = global;
	}
	
	public Object clone()
	{
		Logger.log("XFBlock.clone() not implemented.", 1);
		return null;
	}

	public void addStyle(BStyle style)
	{
		// A later style with the same bytes replaces the map entry but is still appended to the
		// list.
		mStylesHash.put(Hex.dump(style.getXFData()), new Integer(mStyles.size()));
		mStyles.addElement(style);
	}

	public int getStyleCount()
	{
		return mStyles.size();
	}

	public BStyle getStyle(int xfNo)
	{
		BStyle style = (BStyle)mStyles.elementAt(xfNo);
		return style;
	}

	public int getXFNoFor(BStyle s)
	{
		Integer xfNo = (Integer)mStylesHash.get(Hex.dump(s.getXFData()));
		if( xfNo == null )
		{
			// create new xf style
			int newXFNo = mStyles.size();
			addStyle(new BStyle(newXFNo, s));
			return newXFNo;
		}
		else
		{
			return xfNo.intValue();
		}
	}

	public Vector getStyles()
	{
		return mStyles;
	}

	public void writeTo(BIFFWriter out) throws IOException
	{
		// write opcode(0x00e0 - XF), size(0x0014)
		byte[] header = {(byte)0xe0, 0, 20, 0};
		int count = mStyles.size();
		for( int i=0; i<count; i++ ) {
			BStyle style = (BStyle)mStyles.elementAt(i);
			out.write(header);
			byte[] XFData = style.getXFData();
			out.write(XFData);
		}
	}
}
