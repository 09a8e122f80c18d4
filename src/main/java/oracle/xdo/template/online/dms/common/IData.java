package oracle.xdo.template.online.dms.common;

import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

public interface IData {
	/**
	 * Return code for integer column contains null value.
	 */
	public static final int INT_NULL = Integer.MIN_VALUE;
	/**
	 * Return code for long column contains null value.
	 */
	public static final long	LONG_NULL	= Long.MIN_VALUE;
	/**
	 * Return code for double column contains null value.
	 */
	public static final double	DOUBLE_NULL	= Double.MIN_VALUE;
	/**
	 * Return code for date column contains null value.
	 */
	public static final Date DATE_NULL = new Date(0);

	/**
	 * Return code for boolean column contains null value.
	 */
	public static final Byte BOOLEAN_NULL = -1;
	
	public static final int KEY_NULL = -1;
	public static final int STRING_IND_NULL = 0;
	
	/**
	 * This is a list of supported data types.
	 * This reflects XDO's data type definitions.
	 */
	public static enum TYPE { STRING, DOUBLE, INTEGER, LONG, BOOLEAN, DATE, KEY, NULL, UNSUPPORTED };
	
	public static final String CURRENT_SERVER_URL_VAR = "$CURRENT_SERVER_URL";
	public static final String CURRENT_SERVER_URL_KEY = "xslt.CURRENT_SERVER_URL";
	public static final String OUTPUT_FORMAT_KEY = "FORMAT_KEY";
	
	/**
	 * Both the short names from XSL2TYPE and the xsd-prefixed names map here. "xsd:integer" maps
	 * to LONG, not INTEGER, so INTEGER never comes out of this map.
	 */
	public static final class Xsd2TypeMap extends HashMap<String, TYPE>
	{
		private static final long serialVersionUID = -3582026940117585625L;

		public Xsd2TypeMap()
		{
			super();
			super.put("text", TYPE.STRING);
			super.put("number", TYPE.DOUBLE);
			super.put("date", TYPE.DATE);
			
			super.put("xsd:string", TYPE.STRING);
			super.put("xsd:double", TYPE.DOUBLE);
			super.put("xsd:float", TYPE.DOUBLE);
			// Widened to LONG so that values outside the int range still fit.
			super.put("xsd:integer", TYPE.LONG);
			super.put("xsd:long", TYPE.LONG);
			super.put("xsd:boolean", TYPE.BOOLEAN);
			super.put("xsd:string", TYPE.STRING);
			super.put("xsd:date", TYPE.DATE);
			// Binary content is carried as STRING, so base64 text is not decoded here.
			super.put("xsd:base64Binary", TYPE.STRING);
		}
	}

	public static final Xsd2TypeMap XSD2TYPE = new Xsd2TypeMap();
	
	/**
	 * Each ExpressionHandler instance gets the sort info associated with the given context.
	 * An ExpressionHandler instance can be used to handle multiple sorts under a given context.
	 * Each such sort has a priority and an order. 
	 */
	public static class SortInfo
	{
		SORT_ORDER mSortOrder;
		int mPriority;
		
		/**
		 * Only the exact lowercase strings "ascending" and "descending" set an order; anything
		 * else, including null, leaves no sort and hasSort() returns false.
		 */
		public SortInfo(String sortOrder, int priority)
		{
			if("descending".equals(sortOrder))
			{
				mSortOrder = SORT_ORDER.DESCENDING;
			}
			else if("ascending".equals(sortOrder))
			{
				mSortOrder = SORT_ORDER.ASCENDING;
			}
			else
			{
				mSortOrder = null;
			}
			mPriority = priority;
		}
		
		public SortInfo(SORT_ORDER sortOrder, int priority)
		{
			mSortOrder = sortOrder;
			mPriority = priority;
		}
		
		public boolean hasSort()
		{
			return mSortOrder != null;
		}
		
		public void setSortOrder(SORT_ORDER sortOrder)
		{
			mSortOrder = sortOrder;
		}
		
		public void setSortPriority(int priority)
		{
			mPriority = priority;
		}
		
		public SORT_ORDER getSortOrder()
		{
			return mSortOrder;
		}
		
		public int getSortPriority()
		{
			return mPriority;
		}
		
		@Override
		public String toString()
		{
			return "Sort Priority: " + mPriority + ", Sort Order: " + mSortOrder;
		}
	}
	
	/**
	 * This is a list of supported sort orders
	 */
	public static enum SORT_ORDER {ASCENDING, DESCENDING, NONE};
	
	/**
	 * This is a list of supported node types.
	 */
	public static enum NODE_TYPE { LEAF, GROUP, SEPERATOR, NULL, UNSUPPORTED };
	
	/**
	 * This is a list of supported layout document types ("output format").
	 * They are listed as containers for input format and output format during xslt generation steps.
	 */
	public static enum FORMAT { PagedHTML, PDF, PDFZ, RTF, HTML, MHTML, EXCEL, EXCEL_MHTML, XLSX, PPTMHT, PPTX, FO, PDFA, PDFX, PDFUA, DOCX, UNSUPPORTED };

	/**
	 * This is a list of special components supported
	 * internally among HTML, FO and business view.
	 */
	public static enum COMPONENT { TABLE, CROSSTAB, CHART, LIST, DATA_FIELD, DYNAMIC_IMAGE, REPEAT_SECTION, LAYOUT_GRID, TEXT_BOX, UNDEFINED };

	/**
	 * Both LONG and INTEGER map to "xsd:integer", and "xsd:integer" maps back to LONG, so INTEGER
	 * becomes LONG on a round trip. KEY, NULL and UNSUPPORTED have no entry.
	 */
	public static final class Type2XsdMap extends HashMap<TYPE, String>
	{
		private static final long serialVersionUID = 1L;

		public Type2XsdMap()
		{
			super();
			super.put(TYPE.STRING,  "xsd:string");
			super.put(TYPE.DOUBLE, "xsd:double");
			super.put(TYPE.INTEGER, "xsd:integer");
			super.put(TYPE.LONG, "xsd:integer");
			super.put(TYPE.BOOLEAN, "xsd:boolean");
			super.put(TYPE.STRING, "xsd:string");
			super.put(TYPE.DATE, "xsd:date");
			
		}
	}
	public static final Type2XsdMap TYPE2XSD = new Type2XsdMap();
	public static final class Xsl2TypeMap extends HashMap<String, TYPE>
	{
		private static final long serialVersionUID = 437057321391365484L;

		public Xsl2TypeMap()
		{
			super();
			super.put("text", TYPE.STRING);
			super.put("number", TYPE.DOUBLE);
			super.put("date", TYPE.DATE);
		}
	}
	
	public static final Xsl2TypeMap XSL2TYPE = new Xsl2TypeMap();
	
	public static final class Class2TypeMap extends HashMap<Class<?> , TYPE>
	{
		private static final long serialVersionUID = -1868209529023708489L;

		public Class2TypeMap()
		{
			super();
			super.put(Double.class, TYPE.DOUBLE);
			super.put(Float.class, TYPE.DOUBLE);
			super.put(Integer.class, TYPE.INTEGER);
			super.put(Long.class, TYPE.LONG);
			super.put(Boolean.class, TYPE.BOOLEAN);
			super.put(String.class, TYPE.STRING);
			super.put(Date.class, TYPE.DATE);
		}
	}
	
	public static final Class2TypeMap CLASS2TYPE = new Class2TypeMap();
	
	
	/**
	 * A TreeSet, so the repeated "margin" and "padding" adds have no effect and the keys iterate
	 * in sorted order.
	 */
	public static final class CSSKeys extends TreeSet<String>
	{
		private static final long serialVersionUID = 8838131778883511714L;

		public CSSKeys()
		{
			super();
			
			super.add("font-family");
			super.add("font-size");
			super.add("font-weight");
			super.add("font-style");
			super.add("color");
			super.add("border-top");
			super.add("border-right");
			super.add("border-bottom");
			super.add("border-left");
			super.add("border");
			super.add("background-color");
			super.add("margin");
			super.add("padding");
			super.add("margin");
			super.add("padding");
			super.add("text-align");
			super.add("vertical-align");
			super.add("text-indent");
			super.add("text-decoration");
			super.add("width");
			super.add("height");
			
		}
	}
    /**
     * This is a set of supported CSS styles.
     */
	public static final Set<String> SUPPORTED_CSS_KEYS = new CSSKeys();
	/**
	 * This is a list of supported mathematical functions & operators.
	 * These are used to resolve formulas based on 2 or more fields.
	 * Arithmetic operations such as addition and subtraction are translated into plus and minus.
	 * Arithmetic operations such as multiplication and division are translated into MULT and DIV.
	 * Function argument such as field is also part of FUNC_TYPE.
	 */
	public static enum FUNC_TYPE { DIV, MULT, PLUS, MINUS, SUM, COUNT, COUNT_DISTINCT, MAX, MIN, AVG, FIELD, CONSTANT, NEGATE, IDENTITY }
	

}
