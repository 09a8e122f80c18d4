/*
 * Builds a chart title from binary chart records. parse decodes the text record into alignment,
 * color, position, size and rotation, and addChild then applies child records for the title
 * string, the font and the position. The font record copies the current foreground color onto the
 * font, so the color from the text record carries over only when that record was parsed first. A
 * later position record replaces the coordinate set by the text record, and linked-data records
 * are skipped.
 */
package oracle.xdo.excel.chart;

import oracle.xdo.common.cci.Border;
import oracle.xdo.common.cci.Color;
import oracle.xdo.common.cci.Title;
import oracle.xdo.common.io.LE;
import oracle.xdo.common.util.Hex;
import oracle.xdo.excel.user.Font;
import oracle.xdo.excel.user.biff.BIFFString;

public class XLTitle extends XLLabelFormat implements Title {
	private Border mBorder;
	/**
	 * Set from a series text record as a String; any other object arrives only through setContent.
	 */
	private Object mContent;

	public XLTitle() {
	}

	public void setContent(Object cont) {
		mContent = cont;
	}

	public Object getContent() {
		return mContent;
	}

	public void setBorder(Border border) {
		mBorder = border;
	}

	public Border getBorder() {
		return mBorder;
	}

	public void parse(XLElement prevElement, short type, byte[] data, int start,
			int end) {
		switch (type) {
		// Offsets: alignments at 0 and 1, background mode at 2, color at 4, four 32-bit position
		// and size values from 8, flags at 24, color index at 26, placement bits at 28 and angle
		// at 30.
		case 4133: { // text record
			final int ha = LE.readUInt8(data, start);
			final int va = LE.readUInt8(data, start + 1);
			final int backMode = LE.readUInt16(data, start + 2);
			final int color = XLColor.getRGBColor(data, start + 4);
			// Positions and sizes are divided by 4000, e.g. a raw 2000 gives 0.5.
			final float x = LE.readInt32(data, start + 8) / 4000F;
			final float y = LE.readInt32(data, start + 12) / 4000F;
			final float dx = LE.readInt32(data, start + 16) / 4000F;
			final float dy = LE.readInt32(data, start + 20) / 4000F;
			final int tflag = LE.readUInt16(data, start + 24);
			final int icvtext = LE.readUInt16(data, start + 26);
			final int grbit = LE.readUInt16(data, start + 28);
			final int trot = LE.readInt16(data, start + 30);
			// Bits 8 to 10 of the flags give the rotation option, e.g. 0x0300 gives 3.
			final int rotOption = (tflag & 0x700) >> 8;
			// Raw alignment codes start at 1, so they are shifted to zero before the table lookup.
			// The vertical table swaps the middle two entries, so raw 2 maps to 2 and raw 3 maps
			// to 1.
			setHAlignment(XLElementFactory.convertInt2Int(ha - 1, new int[] {
					0, 1, 2, 3 }));
			setVAlignment(XLElementFactory.convertInt2Int(va - 1, new int[] {
					0, 2, 1, 3 }));
			setForegroundColor(new XLColor(color));
			setCoordinate(new XLCoordinate(2, x, y));
			setWidth(dx);
			setHeight(dy);
			// Options 1 and 2 both give 90 degrees and option 3 gives 270; options 4 to 7 leave
			// the rotation unchanged.
			switch (rotOption) {
			case 0:
				setRotation((float) 0);
				break;
			case 1:
				setRotation((float) 90);
				break;
			case 2:
				setRotation((float) 90);
				break;
			case 3:
				setRotation((float) 270);
				break;
			}

			// From here on the code only writes the trace; background mode, color index, placement
			// and angle are not stored.
			debugPrint("XLTitle.CHART_TEXT: H: "
					+ tokenName(XLChartTokenTypes.TEXT_H_ALIGN, ha));
			debugPrint(", V: " + tokenName(XLChartTokenTypes.TEXT_H_ALIGN, va));
			debugPrint(", backmode: " + tokenName(XLChartTokenTypes.TEXT_BK_MODE, backMode));
			debugPrint(", backclr: #" + Hex.hex(color, 6));
			debugPrint(", xydxdy: (" + x + ", " + y + ", " + dx + ", " + dy
					+ ")");
			debugPrint(", "
					+ XLElementFactory
							.parseFlags(
									tflag,
									new int[] { 1, 2, 4, 8, 16, 32, 64, 128,
											2048, 4096, 8192, 16384 },
									new String[] { "fAutoColor",
											"fShowKey", "fShowValue",
											"fVert", "fAutoText",
											"fGenerated", "fDeleted",
											"fAutoMode", "fShLabPct",
											"fShowPct", "fShowBubbleSizes",
											"fShowLabel" }));
			if ((grbit & 0xf) < XLChartTokenTypes.TEXT_PLACEMENT.length) {
				debugPrint(", place: "
						+ XLChartTokenTypes.TEXT_PLACEMENT[grbit & 0xf]);
			} else {
				debugPrint(", place unknown: " + (grbit & 0xf));
			}
			debugPrint(", rot: "
					+ tokenName(XLChartTokenTypes.TEXT_ROTATION, (tflag & 0x700) >> 8));
			debugPrint(", clrIdx: " + icvtext);
			debugPrint(", angle: " + trot);
			debugPrintln(null);
			break;
		}
		default:
			super.parse(prevElement, type, data, start, end);
			break;
		}
	}

	/**
	 * Out-of-range codes print as unknown(n) instead of failing the lookup.
	 */
	private static String tokenName(final Object[] names, final int idx) {
		if (idx >= 0 && idx < names.length) {
			return String.valueOf(names[idx]);
		}
		return "unknown(" + idx + ")";
	}

	/**
	 * Handles the series text, font, position and linked-data records; other raw records and all
	 * non-raw elements go to the superclass, whose result is returned.
	 */
	public boolean addChild(XLElement elem) {
		boolean rc = true;
		if (elem instanceof XLUnknowElement) {
			final XLUnknowElement child = (XLUnknowElement) elem;
			final short type = child.getType();
			final int start = child.getStart();
			final int end = child.getEnd();
			final byte[] data = child.getData();
			switch (type) {
			case 4109: { // series text
				final String s = new BIFFString(data, start + 2, 8)
						.toString();
				setContent(s);
				debugPrintln("XLTitle:CHART_SERIES_TEXT [" + s + "]");
				break;
			}
			case 4134: {
				// Title font.
				final int idx = LE.readUInt16(data, start);
				final XLContext context = child.getContext();
				final Font font = context.getFont(idx);
				if (font != null) {
					// Transfer properties.
					final Color fc = getForegroundColor();
					setFont(font);
					if (fc != null) {
						font.setColor(fc.getColor());
					}
				}
				if (font != null) {
					debugPrint("XLTitle:CHART_FONTX");
					debugPrint(" Font idx=" + idx + ", Name="
							+ font.getFontName() + ", size=" + font.getSize()
							+ ", [");
					if (font.isBold())
						debugPrint("B");
					if (font.isItalic())
						debugPrint("I");
					if (font.isOutline())
						debugPrint(")");
					if (font.isShadow())
						debugPrint("S");
					if (font.isStrikeThrough())
						debugPrint("T");
					debugPrintln("]");
				}
				break;
			}
			case 4175: {
				// Position.
				final int top = LE.readUInt16(data, start);
				final int left = LE.readUInt16(data, start + 2);
				final float x = LE.readInt32(data, start + 4) / 4000F;
				final float y = LE.readInt32(data, start + 8) / 4000F;
				final float dx = LE.readInt32(data, start + 12) / 4000F;
				final float dy = LE.readInt32(data, start + 16) / 4000F;
				debugPrint("XLTitle.CHART_POS: ("
						+ top + ", " + left + ")");
				debugPrint(", (+" + x + ", +" + y + ")");
				debugPrintln(", (" + dx + ", " + dy + ")");
				// for left/top position.
				final XLCoordinate coor = new XLCoordinate(2, x, y);
				setCoordinate(coor);
				break;
			}
			case 4177: {
				debugPrintln("XLTitle:CHART_AI ignore");
				break;
			}
			default:
				rc = super.addChild(elem);
				break;
			}
		} else {
			rc = super.addChild(elem);
		}
		return rc;
	}
}
