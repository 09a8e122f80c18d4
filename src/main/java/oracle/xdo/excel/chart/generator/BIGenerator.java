/*
 * Converts a chart model into an XML graph description returned as one string. renderToBI stores
 * the chart size and hands off to renderGraph, which first works out the graph type string and
 * then writes grid data, title, legend, plot area, axes, gridlines, series and pie slice settings
 * in a fixed order inside one Graph element. Three instance fields carry the chart size and graph
 * type between these steps, and they are overwritten on every call. Small lookup methods turn the
 * model's numeric codes into the names the output uses, and positions are rescaled onto a fixed
 * virtual space measured from the chart centre.
 */
package oracle.xdo.excel.chart.generator;

import java.util.Hashtable;

import oracle.xdo.common.cci.Axis;
import oracle.xdo.common.cci.Border;
import oracle.xdo.common.cci.Chart;
import oracle.xdo.common.cci.Color;
import oracle.xdo.common.cci.Component;
import oracle.xdo.common.cci.Coordinate;
import oracle.xdo.common.cci.DataFormat;
import oracle.xdo.common.cci.GraphInfo;
import oracle.xdo.common.cci.Gridline;
import oracle.xdo.common.cci.Legend;
import oracle.xdo.common.cci.Line;
import oracle.xdo.common.cci.Marker;
import oracle.xdo.common.cci.PlotArea;
import oracle.xdo.common.cci.Series;
import oracle.xdo.common.cci.Title;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.Hex;
import oracle.xdo.excel.user.Font;

public class BIGenerator 
{
	private static String NL = System.getProperty("line.separator");
	
	/**
	 * Built once when the class loads; renderSeriesItems hands it to the writer only while a
	 * series line is written.
	 */
	private static final Hashtable sSeriesLineAttributes = 
		createAttrMapping(new String[]{"lineColor"}, new String[]{"color"});
	
	/**
	 * Pairs names by index, so originalNames[i] maps to newNames[i]; arrays of unequal length
	 * throw a RuntimeException, and a name that repeats keeps the last pairing because put
	 * overwrites.
	 */
	private static Hashtable createAttrMapping(String[] originalNames, String[] newNames)
	{
		Hashtable ht = new Hashtable();
		
		int n = originalNames.length;
		
		if (n != newNames.length)
		{
			throw new RuntimeException("Error: originalNames (" + n +
									") has different length to newNames (" + newNames.length + ").");
		}

		
		for (int i = 0; i < n; i++)
		{
			ht.put(originalNames[i], newNames[i]);
		}

		return ht;
	}
	
	/**
	 * Logs and returns null on a null chart; otherwise the writer appends into a local buffer,
	 * which is returned whole once renderGraph has closed the Graph element.
	 */
	public String renderToBI(Chart chart, boolean prettyPrint)
	{
		if (chart == null)
		{
			Logger.log(this, "Error: chart object not supplied.", 5);
			return null;
		}
		
		StringBuffer sb = new StringBuffer();
		
		XmlWriter xmlw = new XmlWriter(sb, prettyPrint);
		
		// These must be stored before rendering because renderRect divides positions by them when
		// it rescales chart-unit coordinates.
		mChartWidth = chart.getWidth();
		mChartHeight = chart.getHeight();
		
		renderGraph(xmlw, chart);
		
		return sb.toString();
	}
	
	private void renderGraph(XmlWriter xmlw, Chart chart)
	{
		PlotArea plotArea = chart.getPlotArea();
		GraphInfo gInfo = plotArea.getGraphInfo();
		
		xmlw.elementStart("Graph");
		
		// mGraphType has to be set before the helpers below run, since the grid data, axis, series
		// and slice output all branch on it.
		mGraphType = getGraphType(
				gInfo.getGraphType(),
				gInfo.getGraphSubType(),
				gInfo.getDimension() == 1,
				gInfo.getIsTransposed());
		
		xmlw.addAttribute("graphType", mGraphType);
		xmlw.addAttribute("graphicAntialiasing", "true");
		xmlw.addAttribute("textAntialiasing", "true");
		xmlw.addAttribute("autoLayout", "AL_NEVER" );
		xmlw.addAttribute("markerDisplayed", "true");
		
		renderLocalGridData(xmlw, chart);	
		renderTitle(xmlw, chart.getTitle(), "Title");	
		renderLegend(xmlw, chart.getLegend());		
		renderPlotArea(xmlw, plotArea);
		renderAxisLabels(xmlw, plotArea);
		renderGridlines(xmlw, plotArea);
		renderSeriesItems(xmlw, chart);
		renderSlice(xmlw, chart);

		xmlw.elementEnd("Graph");
	}
	
	private void renderTitle(XmlWriter xmlw, Title t, String titleTag)
	{
		if (t != null)
		{
			// A title with no content writes nothing at all, not even an empty element; the same
			// check covers axis titles.
			Object text = t.getContent();
			if(text == null)
			{
				return;
			}
			
			xmlw.elementStart(titleTag);
			xmlw.addAttribute("text", t.getContent().toString());
			xmlw.addAttribute("visible", "true");		
			xmlw.addAttribute("horizontalAlignment", getTextHAlignment(t.getHAlignment()));
			xmlw.addAttribute("verticalAlignment", getTextVAlignment(t.getVAlignment()));
			xmlw.addAttribute("fontSizeAbsolute", "true");
			// Tags are passed in, so the same method writes the chart "Title" and axis tags such
			// as "Y1Title".
			xmlw.addAttribute("textRotation", getTextRotation(t.getRotation()));
			
			if (t.getFont() != null)
			{
				Font f = t.getFont();
				renderGraphFont(xmlw, f);
			}
			
			xmlw.elementEnd(titleTag);
		}
	}
	
	/**
	 * Pie charts put data points on rows and series on columns, while every other type transposes
	 * this, with one row per series. When the first series has no categories, its values become
	 * the labels and colStart skips it as data. For example, with three series where the first has
	 * no categories and the other two hold four values: rowCount is 4, and a non-pie chart writes
	 * rowCount 2 and colCount 4.
	 */
	private void renderLocalGridData(XmlWriter xmlw, Chart chart)
	{
		Series[] seriesSet = chart.getSeriesSets();
		

		int rowCount = 0;
		int colCount = seriesSet.length;	
		int colStart = 0;
		Object[] categories = null;


		if(colCount > 0)
		{
			categories = seriesSet[0].getSeriesCategories();
			if(categories == null)
			{
				colStart = 1;   //get rid of categories that is included in series values
				categories = seriesSet[0].getSeriesValues();
			}
		}
		else
		{
			// No series means no LocalGridData element at all.
			return;
		}
		
		if (mGraphType.startsWith("PIE"))
		{
			// rowCount is the longest value list over all series, including a first series that is
			// only used for labels; shorter series are padded with empty Cell elements.
			int col;
			for (col = 0; col < colCount; col++) 
			{
				Object[] svalues = seriesSet[col].getSeriesValues();
				if( rowCount < svalues.length)
				{
					rowCount = svalues.length;
				}
			}
			
			xmlw.elementStart("LocalGridData");
			xmlw.addAttribute("colCount", String.valueOf(colCount - colStart));
			xmlw.addAttribute("rowCount", String.valueOf(rowCount));

			
			xmlw.elementStart("RowLabels");
			
			int row;
			for (row = 0; row < rowCount; row++)
			{
				xmlw.elementStart("Label");
				// Missing or null categories still produce an empty Label so label positions stay
				// aligned with data rows.
				if(row < categories.length && categories[row] != null)
				{
					xmlw.elementValue(String.valueOf(categories[row]));
				}
				xmlw.elementEnd("Label");				
			}
			
			xmlw.elementEnd("RowLabels");	
			
			xmlw.elementStart("ColLabels");
			
			for (col = colStart; col < colCount; col++)
			{			
				String s = seriesSet[col].getText();

				xmlw.elementStart("Label");
				if(s != null) 
				{
					xmlw.elementValue(s);
				}
				xmlw.elementEnd("Label");				
			}
			
			xmlw.elementEnd("ColLabels");
			
			xmlw.elementStart("DataValues");
				

			for (row = 0; row < rowCount; row++)
			{
				xmlw.elementStart("RowData");
				
				for (col = colStart; col < colCount; col++) 
				{
					Object[] svalues = seriesSet[col].getSeriesValues();
					xmlw.elementStart("Cell");
					if(row < svalues.length && svalues[row] != null)
					{
						xmlw.elementValue(String.valueOf(svalues[row]));
					}
					xmlw.elementEnd("Cell");
				}
				xmlw.elementEnd("RowData");
			}
			
			xmlw.elementEnd("DataValues");
			xmlw.elementEnd("LocalGridData");
		}
		else
		{
			int col;
			for (col = 0; col < colCount; col++) 
			{
				Object[] svalues = seriesSet[col].getSeriesValues();
				if( rowCount < svalues.length)
				{
					rowCount = svalues.length;
				}
			}
			
			xmlw.elementStart("LocalGridData");
			xmlw.addAttribute("rowCount", String.valueOf(colCount - colStart));
			xmlw.addAttribute("colCount", String.valueOf(rowCount));

			
			xmlw.elementStart("RowLabels");
			for (col = colStart; col < colCount; col++)
			{			
				String s = seriesSet[col].getText();
				// Unnamed series get a 1-based positional name counted from the first series, so
				// with colStart 1 the first data series becomes "Series2".
				if(s == null)
				{
					s = "Series" + String.valueOf(col + 1); 
				}
				xmlw.elementStart("Label");
				xmlw.elementValue(s);
				xmlw.elementEnd("Label");				
			}
			xmlw.elementEnd("RowLabels");	
			
			xmlw.elementStart("ColLabels");
	
			int row;
			for (row = 0; row < rowCount; row++)
			{
				xmlw.elementStart("Label");
				if(row < categories.length && categories[row] != null)
				{
					xmlw.elementValue(categories[row].toString());
				}
				xmlw.elementEnd("Label");				
			}
			
			xmlw.elementEnd("ColLabels");
			xmlw.elementStart("DataValues");
				
	
			// Each series becomes one RowData here, unlike the pie branch where each data point
			// does.
			for (col = colStart; col < colCount; col++) 
			{
				Object[] svalues = seriesSet[col].getSeriesValues();
				xmlw.elementStart("RowData");
				for (row = 0; row < rowCount; row++)
				{
					xmlw.elementStart("Cell");
					if(row < svalues.length && svalues[row] != null)
					{
						xmlw.elementValue(String.valueOf(svalues[row]));
					}
					xmlw.elementEnd("Cell");
				}
				xmlw.elementEnd("RowData");
			}
			
			xmlw.elementEnd("DataValues");
			xmlw.elementEnd("LocalGridData");
		}

	}
	
	/**
	 * Unknown main types keep the vertical clustered bar default, and a sub type outside the
	 * listed cases keeps the clustered or absolute variant set before the inner switch. Main type
	 * 1 is always horizontal, while main type 2 is horizontal only when transposed. Main types 5,
	 * 6 and 7 all map to SCATTER.
	 */
	private String getGraphType(int mainType, int subType, boolean is3d, boolean isTranspose)
	{
		String s = "BAR_VERT_CLUST";
		
		switch(mainType)
		{
			case 1: 
			
				s = "BAR_HORIZ_CLUST";
			
				switch(subType)
				{
					
					case 1: 	s = "BAR_HORIZ_STACK"; 	   break;
					case 2: 	s = "BAR_HORIZ_PERCENT";   break;
					case 3: 	s = "BAR_HORIZ_CLUST";     break;
					
					default: break;
				}
	
				break;	

			case 2:
			// Each branch ends with its own break, so the transposed and upright cases never fall
			// through into the line case.
			if (isTranspose)
			{
				s = "BAR_HORIZ_CLUST";
			
				switch(subType)
				{
					
					case 1: 	s = "BAR_HORIZ_STACK"; 	   break;
					case 2: 	s = "BAR_HORIZ_PERCENT";   break;
					case 3: 	s = "BAR_HORIZ_CLUST";     break;
					
					default: break;
				}
				break;
			}
			else
			{		    
				s = "BAR_VERT_CLUST";
				
				switch(subType)
				{
					case 1:  s = "BAR_VERT_STACK"; 	   break;
					case 2:  s = "BAR_VERT_PERCENT";   break;
					case 3:  s = "BAR_VERT_CLUST";     break;
					
					default: break;
				}
				break;
			}
			
			case 3:
			
				s = "LINE_VERT_ABS";
			
				// Line sub types run in a different order from bars: 1 is percent and 2 is
				// stacked.
				switch(subType)
				{
					case 0:  s = "LINE_VERT_ABS"; 	   break;
					case 1:  s = "LINE_VERT_PERCENT";  break;
					case 2:  s = "LINE_VERT_STACK";    break;
					
					default: break;
				}
				
				break;					
				
			case 4:
				s = "PIE";
				switch(subType)
				{
					default: break;
				}
				break;
					
			
			case 5:			
			case 6:			
			case 7:
				s = "SCATTER";
				break;
			

			default:
				break;
		}
		
		return s;
	}
	

	/**
	 * Style 0 returns null, which addLineAttributes turns into visible="false"; unlisted codes
	 * such as 4 fall back to solid.
	 */
	private String getLineStyle(int lstyle)
	{
		String rc = "LS_SOLID";
		
		switch (lstyle)
		{
			case 0:		rc = null;		 	break;
			case 1:		rc = "LS_SOLID"; 	break;
			case 2:		rc = "LS_DASH" ; 	break;
			case 3:		rc = "LS_DOTTED";	break;
			case 5:		rc = "LS_DASH_DOT"; 	break;
			case 6:		rc = "LS_DASH_DOT"; 	break;
			default: break;
		}
		return rc;
	}
	

	/**
	 * Codes 1, 3 and 4 all centre; any unlisted code falls back to LEFT.
	 */
	private String getTextHAlignment(int halign)
	{
		String rc = "LEFT";
		
		switch(halign)
		{
			case 0: 			rc = "LEFT"; 	break; 
			case 1: 			rc = "CENTER"; 	break; 
			case 2: 			rc = "RIGHT"; 	break; 
			case 3: 			rc = "CENTER"; 	break; 
			case 4: 			rc = "CENTER"; 	break; 
			
			default: break;
		}
		
		return rc;
	}
	
	/**
	 * Only open ranges rotate: 90 for angles strictly between 45 and 135, 270 strictly between 225
	 * and 315. Exact boundaries such as 45 or 135, and angles such as 180, stay horizontal.
	 */
	private String getTextRotation(float angle)
	{
		String rc = "TR_HORIZ";
	
		if (angle < 45 && angle > 315)
		{
			rc = "TR_HORIZ"; 
		}
		else if (angle > 45 && angle < 135)
		{
			rc = "TR_HORIZ_ROTATE_90";
		}
		else if (angle > 225 && angle < 315)
		{
			rc = "TR_HORIZ_ROTATE_270";
		}
		
		return rc;
	}

	/**
	 * Code 1 is bottom and 2 to 4 centre; any unlisted code falls back to TOP.
	 */
	private String getTextVAlignment(int valign)
	{
		String rc = "TOP";
		
		switch(valign)
		{
			
			case 0: 			rc = "TOP"; 	break; 
			case 1: 			rc = "BOTTOM"; 	break;
			case 2: 			rc = "CENTER"; 	break; 
			case 3: 			rc = "CENTER"; 	break; 
			case 4: 			rc = "CENTER"; 	break; 
			
			default: break;
		}
		
		return rc;
	}
	
	/**
	 * Code 0 keeps MS_NONE, but codes outside 0 to 11, such as 12 or a negative value, become
	 * MS_AUTOMATIC instead.
	 */
	private String getTextMarkerShape(int markerShape)
	{
		String rc = "MS_NONE";
		
		switch (markerShape)
		{
			case 0:
				break;
			case 1:
			case 11:
				rc = "MS_SQUARE";
				break;
			case 2:
				rc = "MS_DIAMOND"; 
				break;
			case 3:
				rc = "MS_TRIANGLE_UP"; 
				break;
			case 4:
			case 5:
			case 9:
				rc = "MS_PLUS"; 
				break;
			case 6:
			case 7:
			case 10:
				rc = "MS_TRIANGLE_DOWN";
				break;
			case 8:
				rc = "MS_CIRCLE"; 
				break;
			default: 
				rc = "MS_AUTOMATIC";
				break;
		}
		return rc;
	}
	
	private void renderGraphFont(XmlWriter xmlw, Font f)
	{
		if (f != null)
		{
			xmlw.elementStart("GraphFont");
			// The size is truncated, not rounded, so 10.5 becomes 10; the colour is written as "#"
			// plus six hex digits.
			xmlw.addAttribute("size", String.valueOf((int)f.getSize()));
			xmlw.addAttribute("fontColor", "#" + Hex.hex(f.getColor(), 6));
			xmlw.addAttribute("name", f.getFontName());
			xmlw.addAttribute("bold", f.isBold() ? "true" : "false");
			xmlw.addAttribute("italic", f.isItalic() ? "true" : "false");
			xmlw.addAttribute("underline", f.isOutline() ? "true" : "false");
			xmlw.elementEnd("GraphFont");
		}
	}

	private void renderLegend(XmlWriter xmlw, Legend legend)
	{
		if (legend == null)
		{
			return;
		}
		
		xmlw.elementStart("LegendArea");
		
		Coordinate coor = legend.getCoordinate();
		
		if (coor != null)
		{
			// pick the side of the chart the legend is closest to
			String position = "LAP_RIGHT";
			// For example, x 0.9 and y 0.5 give dx 0.4 and dy 0, so the legend goes right; x 0.5
			// and y 0.1 give top. A tie between dx and dy goes to top or bottom.
			float dx = Math.abs(0.5f - coor.getX());
			float dy = Math.abs(0.5f - coor.getY());
			
			if(dx > dy)
			{	
				if(coor.getX() < 0.5)
				{
					position = "LAP_LEFT";
				}
				else
				{
					position = "LAP_RIGHT";
				}		
			}
			else
			{
				if(coor.getY() < 0.5)
				{
					position = "LAP_TOP";
				}
				else
				{
					position = "LAP_BOTTOM";
				}		
			}
			
			xmlw.addAttribute("position", position);
		}

		xmlw.addAttribute("legendOrientation", "LO_VERTICAL");
        	
		// The Rect is nested inside LegendArea, but the legend font goes into a separate sibling
		// LegendText element.
		renderRect(xmlw, legend);                      
		xmlw.elementEnd("LegendArea");                 
		                                               
		xmlw.elementStart("LegendText");               
                                                                            
		renderGraphFont(xmlw, legend.getFont()); 
                                                       
		xmlw.elementEnd("LegendText");                 
	}
	

	//Bi graph x, y, width, height are distance from chart center 
	private void renderRect(XmlWriter xmlw, Component comp)
	{
		
	
		// Components without a coordinate get no Rect element.
		Coordinate coor = comp.getCoordinate();
		
		if (coor == null)
		{
			return;
		}
		
		float width = comp.getWidth();
		float height = comp.getHeight();		
		float x = coor.getX();
		float y = coor.getY();
		
		 switch(coor.getType())
		 {
			 // coordinates in chart units, scaled by the chart size
			 case 1: 
			 case 3: 
			 	// For example, on a chart 400 wide, x 100 is a quarter of the width, so x becomes
			 	// 0.25 * 31600 - 15800 = -7900; y is mirrored so it grows upward from the centre.
			 	x = (x / mChartWidth) * VIRTUAL_WIDTH * 2 - VIRTUAL_WIDTH;
			 	y = VIRTUAL_HEIGHT - (y / mChartHeight) * VIRTUAL_HEIGHT * 2;
				width = width / mChartWidth * VIRTUAL_WIDTH * 2;
				height = height / mChartHeight * VIRTUAL_HEIGHT * 2;
			 	break;
			
			 // coordinates as fractions of the chart size
			 default:	
			
				// For example, x 0.25 gives -7900, y 0.25 gives +7900, and width 0.5 gives 15800,
				// half of the 31600 total span.
				x = x * VIRTUAL_WIDTH * 2 - VIRTUAL_WIDTH;
			 	y = VIRTUAL_HEIGHT - y * VIRTUAL_HEIGHT * 2;
				width = width  * VIRTUAL_WIDTH * 2;
				height = height * VIRTUAL_HEIGHT * 2;
		 }
		 
		 xmlw.elementStart("Rect");
		 xmlw.addAttribute("height", String.valueOf(Math.round(height))); 
		 xmlw.addAttribute("width", String.valueOf(Math.round(width)));   
		 xmlw.addAttribute("x", String.valueOf(Math.round(x)));	  
		 xmlw.addAttribute("y", String.valueOf(Math.round(y)));	  
		 xmlw.elementEnd("Rect");	
	}

	private void renderGridlines(XmlWriter xmlw, PlotArea plotArea)
	{
		String[] gridTags = null;

		Gridline[] gridlines = plotArea.getGridlines();

		// Each gridline can produce two tag elements that carry the same line attributes; a
		// direction other than 1 or 2 writes nothing.
		for (int i = 0; i < gridlines.length; i++)
		{
			switch(gridlines[i].getDirection())
			{
				case 1:
					gridTags = new String[]{"O1MajorTick", "X1MajorTick"};
					break;
					
				case 2:
					gridTags = new String[]{"Y1MajorTick", "Y2MajorTick"};					
					break;
					
				default:
					gridTags = new String[0];				
			}	
		
			for(int j = 0; j < gridTags.length; j++)
			{
				xmlw.elementStart(gridTags[j]);
				addLineAttributes(xmlw, gridlines[i]);
				xmlw.elementEnd(gridTags[j]);
			}
		
		}
	}

	private void renderAxisLabels(XmlWriter xmlw, PlotArea plotArea)
	{
		Axis[] axises = plotArea.getAxisSets();
		Axis axis;
		
		if(axises == null)
		{
			return;
		}
		
		String axisTag = "O1";

		for (int i = 0; i < axises.length; i++)
		{
			
			axis = axises[i];
			
			// Type is tested as a bit, so types 2, 3, 6 and 7 are all treated as the category
			// axis, named X1 on scatter charts and O1 elsewhere. Type 5 is the only one mapped to
			// Y2, and types such as 1 and 4 end up on Y1.
			if ((axis.getAxisType() & 2) > 0)
			{
				if (mGraphType.indexOf("SCATTER") >= 0)
				{
					axisTag = "X1"; 
				}
				else
				{
					axisTag = "O1";
				}
			}
			
			else if (axis.getAxisType() == 5)
			{
				axisTag = "Y2";
			}
			else
			{
				//Y
				axisTag = "Y1";
			}
			
			xmlw.elementStart(axisTag + "Axis");
			addAxisAttributes(xmlw, axis); 
			xmlw.elementEnd(axisTag + "Axis");
			
			Title axisTitle = axis.getTitle();
			if(axisTitle != null)
			{
				// The title tag follows the axis tag, for example "X1Title", and is written after
				// the axis element, not inside it.
				renderTitle(xmlw, axisTitle, axisTag + "Title");
			}
			
			
		}
	}
	
	private void addAxisAttributes(XmlWriter xmlw, Axis axis)
	{
		Line line = axis.getLine();
		
		// Line attributes go onto the axis element itself, so a style-0 axis line marks the whole
		// axis element as invisible.
		addLineAttributes(xmlw, line);

		Object minVal = axis.getMinimumValue();
		Object maxVal = axis.getMaximumValue();

		// A null bound means auto scaling; otherwise the bound's toString text is written together
		// with the flag set to false.
		if (minVal == null)
		{
			xmlw.addAttribute("axisMinAutoScaled", "true");
		}
		else
		{
			xmlw.addAttribute("axisMinAutoScaled", "false");
			xmlw.addAttribute("axisMinValue", minVal.toString());		
		}
		
		if (maxVal == null)
		{
			xmlw.addAttribute("axisMaxAutoScaled", "true");
		}
		else
		{
			xmlw.addAttribute("axisMaxAutoScaled", "false");
			xmlw.addAttribute("axisMaxValue", maxVal.toString());		
		}

 		// A reversed axis is written as descending.
 		xmlw.addAttribute("ascending", axis.getReverseOrder() ? "false" : "true");
		xmlw.addAttribute("scaledLogarithmic", axis.getLogarithmicScale() ? "true" : "false");
		
		if(axis.getMajorUnitValue()==null)
		{
			xmlw.addAttribute("majorTickStepAutomatic", "true");
		}
		else
		{
			xmlw.addAttribute("majorTickStepAutomatic", "false");
			xmlw.addAttribute("majorTickStep", String.valueOf(axis.getMajorUnitValue()));
		}
		
		String axisLocation = "AL_LEFT";
		
		// Codes 3 and 5 go to the right, 2 and 4 to the left, and any other code keeps the left
		// default.
		switch (axis.getAxisType())
		{
			case 2:
				axisLocation = "AL_LEFT";
				break;
								
			case 3:
				axisLocation = "AL_RIGHT";
				break;
				
			case 4:
				axisLocation = "AL_LEFT";
				break;
								
			case 5:
				axisLocation = "AL_RIGHT";
				break;
				
			default:
				break;
		}
		
		xmlw.addAttribute("axisLocation", axisLocation);
	}	
	
	private void addLineAttributes(XmlWriter xmlw, Line line)
	{
		if (line == null)
		{
			return;	
		}
		
		// The weight is rounded to a whole number, so 0.75 becomes 1 and 0.4 becomes 0.
		xmlw.addAttribute("lineWidth", String.valueOf(Math.round(line.getLineWeight())));

		Color lineColor = line.getColor();

		if (lineColor != null)
		{
			xmlw.addAttribute("lineColor", "#" + Hex.hex(lineColor.getColor(), 6));
		}

		String lineStyle = getLineStyle(line.getLineStyle());
		if (lineStyle != null)
		{
			xmlw.addAttribute("lineStyle", lineStyle);
		}
		else
		{
			// No lineStyle attribute is written in this case; hiding the line takes its place.
			xmlw.addAttribute("visible", "false");
		}
	}	

	private void renderPlotArea(XmlWriter xmlw, PlotArea plotArea)
	{
		xmlw.elementStart("PlotArea");
	
		Color fillColor = plotArea.getForegroundColor();
		int fillPattern = plotArea.getPattern();			
		Border border = plotArea.getBorder();			

		Color borderColor = null;
		boolean borderTransparent = false;
		// Fill pattern 0 and border line style 0 both count as transparent, matching style 0
		// meaning no line in getLineStyle.
		boolean fillTransparent = fillPattern == 0;
		
		if(border != null) 
		{
			Line bline = border.getLine(4);

			if (bline != null)
			{
				borderColor = bline.getColor();
				borderTransparent = bline.getLineStyle() == 0;
			}
		}			
		
		if (fillColor != null)
		{
			xmlw.addAttribute("fillColor", "#" + Hex.hex(fillColor.getColor(), 6));
		}
		
		xmlw.addAttribute("fillTransparent", String.valueOf(fillTransparent));
		

		if (borderColor != null)
		{
			xmlw.addAttribute("borderColor", "#" + Hex.hex(borderColor.getColor(), 6));			
		}
		
		xmlw.addAttribute("borderTransparent", String.valueOf(borderTransparent));
		
		renderRect(xmlw, plotArea);
		
		xmlw.elementEnd("PlotArea");
	}

	private void renderSlice(XmlWriter xmlw, Chart chart)
	{
		// Only pie charts get a Slice element, and its label position is always set to no labels.
		String value = "LP_NO_LABELS";
		
		if(mGraphType.startsWith("PIE"))
		{	
			xmlw.elementStart("Slice");	
			xmlw.addAttribute("labelPosition", value);
			xmlw.elementEnd("Slice");			
		}
	}
	
	private void renderSeriesItems(XmlWriter xmlw, Chart chart)
	{
		chart.getPlotArea();
		Series[] ss = chart.getSeriesSets();

		Color color;
		Line line;
		Marker marker;
		DataFormat defaultDFormat = chart.getDefaultDataFormat();

		xmlw.elementStart("SeriesItems");
		
		if (defaultDFormat != null) 
		{
			marker = defaultDFormat.getSeriesMarker();
		
			if (marker != null) 
			{
				xmlw.addAttribute("defaultMarkerShape", getTextMarkerShape(marker.getMarker()));		
			}
		}
		
		// Pie charts always write exactly 20 Series entries with ids 0 to 19, one per colour slot.
		// Each takes the first series' data format for point i when it has a foreground colour,
		// otherwise the chart default colour for i.
		if(mGraphType.startsWith("PIE"))
		{	
			Series series = null;
		
			if(ss.length > 0)
			{
				series = ss[0];
			}
			
			for (int i = 0; i < 20; i++)
			{
				DataFormat dformat = null;
				color = chart.getDefaultColor(i);
				xmlw.elementStart("Series");
				
				xmlw.addAttribute("id", String.valueOf(i));
				  
				if(series != null)
				{
					dformat = series.getDataFormat(i);
				}
					
				if(dformat != null && dformat.getForegroundColor() != null)
				{
					color = dformat.getForegroundColor();
				}

				// The color is dereferenced without a null check, so getDefaultColor must be
				// non-null for points without their own foreground color.
				xmlw.addAttribute("color", "#" + Hex.hex(color.getColor(), 6));
				
				xmlw.elementEnd("Series");
			}
		}
		else
		{
			for (int i = 0; i < ss.length; i++)
			{
				Series series = ss[i];
				
				line = series.getLine();
	
				xmlw.elementStart("Series");
	
				// A series without its own colour takes the chart default for its position i, but
				// its id comes from series.getIndex(), which can differ from i.
				color = series.getForegroundColor();
	
				if (color == null)
				{
					color = chart.getDefaultColor(i);
					
				}
				xmlw.addAttribute("id", String.valueOf(series.getIndex()));
	
				if(color != null)
				{
					xmlw.addAttribute("color", "#" + Hex.hex(color.getColor(), 6));
				}
				
				// series line color is written as the "color" attribute
				xmlw.setAttrMapping(sSeriesLineAttributes);
					
				addLineAttributes(xmlw, line);
	
				// The mapping is cleared straight away so that attributes written after this,
				// including those of later elements, keep their own names.
				xmlw.setAttrMapping(null);

				marker = series.getSeriesMarker();
	
				if (marker != null) 
				{
					xmlw.addAttribute("markerShape", getTextMarkerShape(marker.getMarker()));			
				}
						
				xmlw.elementEnd("Series");
			}
		}
		xmlw.elementEnd("SeriesItems");
	}

	
	/**
	 * Width and height are set by renderToBI and read only by renderRect, for coordinate types 1
	 * and 3.
	 */
	private float mChartWidth;
	private float mChartHeight;
	/**
	 * Set by renderGraph and read by every helper that branches on pie or scatter output.
	 */
	private String mGraphType;

	
	//BI grapth Height, Width, X, Y: relative distance from center. 
	private static final int VIRTUAL_WIDTH = 15800;
	/**
	 * The virtual space spans from -15800 to +15800 on each axis, so full chart width or height
	 * maps to 31600.
	 */
	private static final int VIRTUAL_HEIGHT = 15800;
	
}
