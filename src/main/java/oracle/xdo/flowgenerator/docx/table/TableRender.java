/*
 * Writes WordprocessingML table markup into the output of the current document part, through the
 * inherited print. Callers nest the calls in order: renderTableStart, then renderRowStart and
 * renderRowEnd for each row, with renderCellStart and renderCellEnd for each cell inside them,
 * then renderTableEnd. Each start method builds the matching property block (w:tblPr, w:trPr or
 * w:tcPr) from the attribute object it is given. The constructor keeps a paragraph render so that
 * renderTableEnd can add spacing after the closed table.
 */
package oracle.xdo.flowgenerator.docx.table;

import java.util.Vector;

import oracle.xdo.flowgenerator.CellAttribute;
import oracle.xdo.flowgenerator.RowAttribute;
import oracle.xdo.flowgenerator.TableAttribute;
import oracle.xdo.flowgenerator.docx.ParagraphRender;
import oracle.xdo.flowgenerator.docx.Render;
import oracle.xdo.flowgenerator.docx.parts.Part;
import oracle.xdo.generator.util.Color;

/**
 * DOCX Table Renderer
 *
 */
public class TableRender extends Render
{
	/**
	 * Used only by renderTableEnd, to write the spacing paragraph that follows the table.
	 */
	private ParagraphRender mParaRender;

	/**
	 * 
	 * @param paraRender
	 *            a paragraph render to output text after a table
	 * @param curPart
	 *            a document part where content is written
	 * @param locale
	 *            locale of the document
	 */
	public TableRender(ParagraphRender paraRender, Part curPart, String locale)
	{
		// The part's output is fetched once here, and every later print goes to that output.
		mOutPart = curPart;
		mOut = curPart.getOutput();
		mParaRender = paraRender;
		mLocale = locale;
	}

	/**
	 * Renders a <table>.
	 * 
	 * @param ta
	 *            TableAttribute
	 */
	public void renderTableStart(TableAttribute ta)
	{
		print("<w:tbl>");

		// The table's start margin becomes the w:tblInd indent, written as a dxa value.
		int tblInd = twips(ta.getStartMargin());
		ta.getTableLayout();
		int alignment = ta.getAlignment();

		print("<w:tblPr>");
		// for bidi
		boolean isBidi = false;
		// A direction of 1 always makes the table bidi, 2 makes it bidi only when isBidiLocale
		// holds, and 0 or any other value leaves it off.
		switch (ta.getDirection())
		{
		case 0:
			isBidi = false;
			break;
		case 1:
			isBidi = true;
			break;
		case 2:
			if (isBidiLocale())
			{
				isBidi = true;
			}
			break;
		default:
			break;
		}
		if (isBidi)
		{
			print("<w:bidiVisual/>");
		}
		// A zero width of type auto lets the w:tblGrid columns below set the table width.
		print("<w:tblW w:w=\"0\" w:type=\"auto\"/>");
		// Alignment 1 writes end and 2 writes center. Alignment 3 writes end only for a non-bidi
		// table, so a bidi table with alignment 3 gets no w:jc at all, as do 0 and other values.
		switch (alignment)
		{
		case 1:
			print("<w:jc w:val=\"end\"/>");
			break;
		case 2:
			print("<w:jc w:val=\"center\"/>");
			break;
		case 3:
			if (!isBidi)
			{
				print("<w:jc w:val=\"end\"/>");
			}
			break;
		default:
			break;
		}
		print("<w:tblInd w:w=\"" + tblInd + "\" w:type=\"dxa\" />");
		// always fixed
		print("<w:tblLayout w:type=\"fixed\" />");

		// Default left and right cell margins are zeroed, so a cell gets horizontal padding only
		// through the w:tcMar that renderCellStart writes for positive paddings.
		print("<w:tblCellMar>");
		print("<w:left w:w=\"0\" w:type=\"dxa\" />");
		print("<w:right w:w=\"0\" w:type=\"dxa\" />");
		print("</w:tblCellMar>");

		print("</w:tblPr>");

		// Each element must be a Float, or the cast throws ClassCastException. A null vector
		// leaves out w:tblGrid entirely.
		Vector colWidths = ta.getColumnWidths();
		if (colWidths != null)
		{
			print("<w:tblGrid>");
			for (int i = 0; i < colWidths.size(); i++)
			{
				Float w = (Float) colWidths.elementAt(i);
				print("<w:gridCol w:w=\"" + twips(w.floatValue()) + "\" /> ");
			}
			print("</w:tblGrid>");
		}
	}

	/**
	 * Renders a table end.
	 * 
	 * @param ta
	 *            TableAttribute
	 */
	public void renderTableEnd(TableAttribute ta)
	{
		// output an empty margin paragraph
		// (output </w:tbl> first to make sure the structure is correct)
		print("</w:tbl>");

		// A zero or negative space-after adds no paragraph, so the next content comes straight
		// after w:tbl.
		float spaceAfter = ta.getSpaceAfter();
		if (spaceAfter > 0)
		{
			mParaRender.renderMarginParagraph(spaceAfter);
		}
	}

	/**
	 * Opens w:tr, and with a null ra writes no w:trPr at all. An exact height is used when a max
	 * height is defined and the row height reaches it: max 20 with row 25 gives exact twips(20).
	 * Otherwise an atLeast height is written only for rows with vertical text and a defined
	 * height.
	 */
	public void renderRowStart(RowAttribute ra, boolean hasVerticalText)
	{
		print("<w:tr>");
		if (ra == null)
		{
			return;
		}

		// Properties are gathered first so that w:trPr is written only when it has at least one
		// child.
		StringBuffer trPr = new StringBuffer();
		if (ra.getKeepTogether())
		{
			trPr.append("<w:cantSplit/>");
		}
		float maxRowHeight = ra.getMaxRowHeight();
		float rowHeight = ra.getRowHeight();
		if (maxRowHeight > RowAttribute.ROW_HEIGHT_NOT_DEFINED
				&& rowHeight >= maxRowHeight)
		{
			// exactly
			trPr.append("<w:trHeight w:val=\"" + twips(maxRowHeight)
					+ "\" w:hRule=\"exact\"/>");
		} else if (hasVerticalText
				&& rowHeight != RowAttribute.ROW_HEIGHT_NOT_DEFINED)
		{
			trPr.append("<w:trHeight w:val=\"" + twips(rowHeight)
					+ "\" w:hRule=\"atLeast\"/>");
		}
		if (ra.getIsHeader())
		{
			trPr.append("<w:tblHeader/>");
		}
		if (trPr.length() > 0)
		{
			print("<w:trPr>" + trPr.toString() + "</w:trPr>");
		}

	}

	/**
	 * Closes the w:tr opened by renderRowStart.
	 */
	public void renderRowEnd()
	{
		print("</w:tr>");
	}

	/**
	 * Maps a border style code to a w:val and returns the attribute text, or null for no border.
	 * Styles 0 and 1, and any width of zero or less after division, give null. Unknown codes fall
	 * back to single.
	 */
	protected String getBorderString(int style, float width, int color)
	{
		String val = null;
		switch (style)
		{
		case 0:
		case 1:
			val = null;
			break;
		case 2:
			val = "dotted";
			break;
		case 3:
			val = "dashed";
			break;
		case 4:
			val = "dashSmallGap";
			break;
		case 5:
			val = "dotDash";
			break;
		case 6:
			val = "dotDotDash";
			break;
		case 7:
			val = "single";
			break;
		case 8:
			val = "double";
			// The double style's width is split by 3 before scaling, so a width of 1.5 becomes
			// 0.5.
			width /= 3;
			break;
		case 13:
			val = "triple";
			width /= 5;
			break;
		default:
			val = "single";
			break;
		}
		if (val == null || width <= 0)
		{
			return null;
		}
		// w:sz counts eighths of a point, so the 0.5 from a 1.5 double border gives 4.
		int sz = Math.round(width * 8);
		// A negative color gives auto, and any other value is written as hex through
		// Color.toHexString.
		if (color >= 0)
		{
			String colStr = Color.toHexString(color);
			return "w:val=\"" + val + "\" w:sz=\"" + sz
					+ "\" w:space=\"0\" w:color=\"" + colStr + "\"";
		} else
		{
			return "w:val=\"" + val + "\" w:sz=\"" + sz
					+ "\" w:space=\"0\" w:color=\"auto\"";
		}
	}

	/**
	 * Appends w:tcBorders to tcPr only when at least one of the four sides has a border, and
	 * writes only those sides.
	 */
	private void printBorders(CellAttribute ca, StringBuffer tcPr)
	{
		String topBorderString = getBorderString(ca.getTopBorderType(), ca
				.getTopBorderWidth(), ca.getTopBorderColor());
		String bottomBorderString = getBorderString(ca.getBottomBorderType(),
				ca.getBottomBorderWidth(), ca.getBottomBorderColor());
		String startBorderString = getBorderString(ca.getStartBorderType(), ca
				.getStartBorderWidth(), ca.getStartBorderColor());
		String endBorderString = getBorderString(ca.getEndBorderType(), ca
				.getEndBorderWidth(), ca.getEndBorderColor());
		if (topBorderString == null && bottomBorderString == null
				&& startBorderString == null && endBorderString == null)
		{
			return;
		}

		tcPr.append("<w:tcBorders>");
		if (topBorderString != null)
		{
			tcPr.append("<w:top " + topBorderString + " />");
		}
		if (bottomBorderString != null)
		{
			tcPr.append("<w:bottom " + bottomBorderString + " />");
		}
		if (startBorderString != null)
		{
			tcPr.append("<w:left " + startBorderString + " />"); // start->left
		}
		if (endBorderString != null)
		{
			tcPr.append("<w:right " + endBorderString + " />"); // end->right
		}
		tcPr.append("</w:tcBorders>");
	}

	/**
	 * tcW is written as given in dxa without conversion. Because w:tcW is always present, every
	 * cell gets a w:tcPr.
	 */
	public void renderCellStart(CellAttribute ca, int tcW, int rowSpanStatus)
	{
		print("<w:tc>");

		StringBuffer tcPr = new StringBuffer();
		tcPr.append("<w:tcW w:w=\"" + tcW + "\" w:type=\"dxa\"/>");
		printBorders(ca, tcPr);

		int colSpan = ca.getColSpan();
		if (colSpan > 1)
		{
			tcPr.append("<w:gridSpan w:val=\"" + colSpan + "\" />");
		}
		// 1: first cell of a row span, 2: continued cell
		switch (rowSpanStatus)
		{
		case 1:
			tcPr.append("<w:vMerge w:val=\"restart\" />");
			break;
		case 2:
			tcPr.append("<w:vMerge />");
			break;
		default:
			break;
		}

		// tcMar
		StringBuffer tcMar = new StringBuffer();
		float padt = ca.getTopPadding();
		float pads = ca.getStartPadding();
		float padb = ca.getBottomPadding();
		float pade = ca.getEndPadding();
		if (padt > 0.0f)
		{
			tcMar.append("<w:top w:w=\"" + twips(padt) + "\" w:type=\"dxa\"/>");
		}
		if (pads > 0.0f)
		{
			tcMar.append("<w:start w:w=\"" + twips(pads)
					+ "\" w:type=\"dxa\"/>");
		}
		if (padb > 0.0f)
		{
			tcMar.append("<w:bottom w:w=\"" + twips(padb)
					+ "\" w:type=\"dxa\"/>");
		}
		if (pade > 0.0f)
		{
			tcMar.append("<w:end w:w=\"" + twips(pade) + "\" w:type=\"dxa\"/>");
		}
		if (tcMar.length() > 0)
		{
			tcPr.append("<w:tcMar>");
			tcPr.append(tcMar.toString());
			tcPr.append("</w:tcMar>");
		}

		// Orientation 1 becomes tbRl and 2 becomes btLr. Other values keep the default text
		// direction.
		int textOrientation = ca.getTextOrientation();
		switch (textOrientation)
		{
		case 1:
			tcPr.append("<w:textDirection w:val=\"tbRl\"/>");
			break;
		case 2:
			tcPr.append("<w:textDirection w:val=\"btLr\"/>");
			break;
		default:
			break;
		}

		// Vertical alignment 1 is center and 2 is bottom. Other values write no w:vAlign.
		int valign = ca.getVerticalAlignment();
		switch (valign)
		{
		case 1:
			tcPr.append("<w:vAlign w:val=\"center\" />");
			break;
		case 2:
			tcPr.append("<w:vAlign w:val=\"bottom\" />");
			break;
		default:
			break;
		}

		// A negative background color means no w:shd shading element.
		int bgColor = ca.getBackGroundColor();
		if (bgColor >= 0)
		{
			String colStr = Color.toHexString(bgColor);
			tcPr.append("<w:shd w:val=\"clear\" w:color=\"auto\" w:fill=\""
					+ colStr + "\" />");
		}

		print("<w:tcPr>" + tcPr.toString() + "</w:tcPr>");
	}

	/**
	 * Closes the w:tc opened by renderCellStart.
	 */
	public void renderCellEnd()
	{
		print("</w:tc>");
	}

}
