package oracle.xdo.excel.calcmodel;

import java.util.Hashtable;
import java.util.Vector;

public class DatabaseUtil
{
	/**
	 *	@param db database range; the first row holds the column names
	 *	@param col column name to take the result cells from
	 *	@param criteria criteria range; the first row holds the column names
	 *	@return cells of column col in the rows matching any criteria row, or an error token
	 */
	public static final Object search(
		FormulaCell []db, 
		String col,
		FormulaCell []criteria)
	{
		// Index 2 is taken as the row count and index 3 as the column count of the range, which is
		// read row by row as a flat array.
		int[] dbinfo = FunctionUtil.getRowCellIndexAndCount(db);
		int[] criteriainfo = FunctionUtil.getRowCellIndexAndCount(criteria);

		int dbrs = dbinfo[2];
		int dbcs = dbinfo[3];

		int criteriars = criteriainfo[2];
		int criteriacs = criteriainfo[3];

		int colIdx = -1;
		String s;

		// The header row is the first dbcs cells; the first matching name wins, so duplicate names
		// resolve to the leftmost column.
		for (int i = 0; i < dbcs; i++)
		{
			s = db[i].getStringCellValue();
			// A header cell with no string value makes the whole search #N/A, even if the wanted
			// column comes earlier.
			if (s == null)
			{
				return ErrorToken.ERROR_NA;
			}
			
			s = s.trim().toLowerCase();

			if (col.equalsIgnoreCase(s))
			{
				colIdx = i;
				break;
			}
		}

		if (colIdx < 0)
		{
			return ErrorToken.ERROR_VALUE;
		}

		CriteriaRow dbc[];

		// Row 0 of the criteria range holds names, so only rows 1 and up become criteria; a
		// header-only range gives none.
		if (criteriacs > 0 && criteriars > 1)
		{
			dbc = new CriteriaRow[criteriars - 1];

			int k = 0;
			for (int j = 1; j < criteriars; j++)
			{
				// Row j starts at flat index j * criteriacs, e.g. row 2 of a 3-column range starts
				// at 6.
				dbc[k++] = new CriteriaRow(criteria, j * criteriacs, criteriacs);
			}
		}
		else
		{
			dbc = new CriteriaRow[0];
		}

		String colNames[] = new String[dbcs];

		for (int i = 0; i < dbcs; i++)
		{
			s = db[i].getStringCellValue();
			if (s == null)
			{
				return ErrorToken.ERROR_NA;
			}
			colNames[i] = s.trim().toLowerCase();
		}

		Vector matchedCells = new Vector(dbrs);

		// Data rows start at 1; a row is kept when any criteria row matches (OR across rows), or
		// always when there are no criteria.
		for (int j = 1; j < dbrs; j++)
		{
			int k = j * dbcs;	
			if (dbc.length > 0)
			{
				for(int i = 0; i < dbc.length; i++)
				{
					if (dbc[i].match(colNames, db, k))
					{
						matchedCells.addElement(db[k + colIdx]);
						break;
					}
				}
			}
			else
			{
				matchedCells.addElement(db[k + colIdx]);
			}
		}

		FormulaCell[] resultCells = new FormulaCell[matchedCells.size()];
		for (int i = 0; i < matchedCells.size(); i++)
		{
			resultCells[i] = (FormulaCell) matchedCells.elementAt(i);
		}

		return resultCells;
	}

		/**
		 * One criteria row: all its conditions must hold (AND), grouped by lower-cased column name
		 * so one name may carry several conditions.
		 */
		static class CriteriaRow
	{
		protected Hashtable mCriteriaCells;



		/**
		 *	@param cells criteria cells; the first row holds the column names
		 *	@param start index of the first cell of this row
		 *	@param len number of cells in a row
		 */
		public CriteriaRow(FormulaCell[] cells, int start, int len)
		{
			mCriteriaCells = new Hashtable(len);

			for (int i = 0; i < len; i++)
			{
				// Keys come from the criteria header row (indices 0..len-1), values from this row
				// at start + i.
				String key = cells[i].getStringCellValue();
				if (key != null)
				{
					CriteriaCell ccell = parseCriteria(key.trim(), cells[start + i]);
					if (ccell != null)
					{
						key = key.toLowerCase();
						Vector ccells = (Vector) mCriteriaCells.get(key);
						if (ccells == null)
						{
							ccells = new Vector(len);
							mCriteriaCells.put(key, ccells);
						}
						ccells.addElement(ccell);
					}
				}
			}
		}



		/**
		 * Returns null for a blank value, blank column name or unparsable condition, so such cells
		 * add no condition.
		 */
		protected final static CriteriaCell parseCriteria(String colName, FormulaCell cell)
		{
			String s = cell.getStringCellValue();

			if (s == null)
			{
				return null;
			}

			s = s.trim();

			if (s.length() == 0)
			{
				return null;
			}

			if (colName.length() == 0)
			{
				return null;
			}

			CriteriaCell ccell = new CriteriaCell(colName.toLowerCase(), s);
			if (ccell.getType() == CriteriaCell.TYPE_UNKNOWN)
			{
				return null;
			}

			return ccell;
		}



		/**
		 * Header names lack no condition: columns without one pass, and a row with no conditions
		 * matches everything.
		 */
		public boolean match(String[] colNames, FormulaCell[] cells, int start)
		{
			for (int i = 0; i < colNames.length; i++)
			{
				if (colNames[i] != null)
				{
					String colName = colNames[i];

					if (mCriteriaCells.containsKey(colName))
					{
						Vector ccells = (Vector) mCriteriaCells.get(colName);
						for (int j = 0; j < ccells.size(); j++)
						{
							CriteriaCell ccell = (CriteriaCell) ccells.elementAt(j);
							if(!ccell.match(cells[start + i]))
							{
								return false;
							}
						}
					}
				}
			}
			return true;
		}
	}

	/**
	 * Parses an Excel-style condition such as ">=10" or "<>a*".
	 */
	static class CriteriaCell
	{
		public final static int OPERATOR_EQ = 1;
		public final static int OPERATOR_GT = 2;
		public final static int OPERATOR_GE = 3;
		public final static int OPERATOR_LT = 4;
		public final static int OPERATOR_LE = 5;
		public final static int OPERATOR_NE = 6;

		public final static int TYPE_UNKNOWN = 0;
		public final static int TYPE_STRING = 1;
		public final static int TYPE_NUMERIC = 2;

		protected int mOperator = OPERATOR_EQ;
		protected int mType = TYPE_UNKNOWN;
		protected Object mValue;
		protected String mExpression;

		protected boolean mHasWildCard;

		protected String mColName;

		/**
		 *	@param colName column name
		 *	@param s criteria expression
		 */
		public CriteriaCell(String colName, String s)
		{
			mExpression = s;
			mColName = colName;
			// Two-character operators are tested before "=", ">" and "<" so "<=" is not read as
			// "<" followed by "=".
			if (s.startsWith("<>"))
			{
				mOperator = OPERATOR_NE;
				s = s.substring(2, s.length());
			}
			else
			if (s.startsWith("<="))
			{
				mOperator = OPERATOR_LE;
				s = s.substring(2, s.length());
			}
			else 
			if (s.startsWith(">="))
			{
				mOperator = OPERATOR_GE;
				s = s.substring(2, s.length());
			}
			else
			if (s.startsWith("="))
			{
				mOperator = OPERATOR_EQ;
				s = s.substring(1, s.length());
			}
			else 
			if (s.startsWith(">"))
			{
				mOperator = OPERATOR_GT;
				s = s.substring(1, s.length());
			}
			else 
			if (s.startsWith("<"))
			{
				mOperator = OPERATOR_LT;
				s = s.substring(1, s.length());
			}

			// A quoted value is always text, so "\"10\"" compares as a string, not a number.
			if (s.startsWith("\"") && s.endsWith("\""))
			{
				mType = TYPE_STRING;
				mValue = s.substring(1, s.length() - 1);
			}
			else
			if (ValueUtil.isDecimal(s))
			{
				mType = TYPE_NUMERIC;
				mValue = new Double(s);
			}
			else
			{
				mType = TYPE_STRING;
				mValue = s;
			}

			if (mType == TYPE_STRING)
			{
				// Only text values can hold the wildcards * and ?.
				mHasWildCard = ((String) mValue).indexOf("*") >= 0 
					|| ((String) mValue).indexOf("?") >= 0;
			}
			else
			{
				mHasWildCard = false;
			}
		}



		/**
		 *	@return operator
		 */
		public int getOperator()
		{
			return mOperator;
		}



		/**
		 *	@return type
		 */
		public int getType()
		{
			return mType;
		}



		/**
		 *	@return value
		 */
		public Object getValue()
		{
			return mValue;
		}



		/**
		 *	@return value as string
		 */
		public String getStringValue()
		{
			return String.valueOf(getValue());
		}



		/**
		 *	@param cell
		 *	@return true if the cell matches the criteria.
		 */
		public boolean match(FormulaCell cell)
		{
			// Numeric conditions read the cell as a number and string conditions as a string,
			// ignoring case.
			if (mType == TYPE_NUMERIC)
			{
				return matchNumber(cell.getNumericCellValue());
			}
			else
			if (mType == TYPE_STRING)
			{
				if (mHasWildCard)
				{
					return matchWildCardString(cell.getStringCellValue());
				}
				else
				{
					return matchString(cell.getStringCellValue());
				}
			}
			else
			{
				return false;
			}
		}



		/**
		 *	@param v number to match with
		 *	@return matching result
		 */
		private boolean matchNumber(double v)
		{
			double mv = ((Double) mValue).doubleValue();
			switch(mOperator)
			{
				case OPERATOR_EQ:
					return v == mv;
				case OPERATOR_GT:
					return v > mv;
				case OPERATOR_GE:
					return v >= mv;
				case OPERATOR_LT:
					return v < mv;
				case OPERATOR_LE:
					return v <= mv;
				case OPERATOR_NE:
					return v != mv;
				default:
					return false;
			}		
		}



		public String toString()
		{
			return mColName + mExpression;
		}



		/**
		 *	@param v string to match with
		 *	@return matching result
		 */
		private boolean matchString(String v)
		{
			// A cell with no string value compares as empty text.
			return matchString(mOperator, ((String) mValue).toLowerCase(), v == null ? "" : v.toLowerCase());
		}



		private final static boolean matchString(int op, String mv, String v)
		{
			switch(op)
			{
				case OPERATOR_EQ:
					return v.equals(mv);
				case OPERATOR_GT:
					return v.compareTo(mv) > 0;
				case OPERATOR_GE:
					return v.compareTo(mv) >= 0;
				case OPERATOR_LT:
					return v.compareTo(mv) < 0;
				case OPERATOR_LE:
					return v.compareTo(mv) <= 0;
				case OPERATOR_NE:
					return !v.equals(mv);
				default:
					return false;
			}		
		}


		/**
		 *	@param v string to match with
		 *	@return matching result
		 */
		private boolean matchWildCardString(String v)
		{
			String mv = ((String) mValue);
			v = (v == null) ? "" : v;
			// Only "=" honours wildcards; other operators drop * and ? and compare the rest, so
			// ">a*" acts like ">a".
			if (mOperator != OPERATOR_EQ)
			{
				int l = mv.length();
				StringBuffer sb = new StringBuffer(l);
				for (int i = 0; i < l; i++)
				{
					char c = mv.charAt(i);
					if (c != '*' && c != '?')
					{
						sb.append(c);
					}
				}
				return matchString(mOperator, sb.toString().toLowerCase(), v.toLowerCase());
			}
			else
			{
				return matchWildCardString(mv.toLowerCase(), v.toLowerCase());
			}
		}


		/**
		 *	@param mv match value
		 *	@param v value
		 *	@return true if v matches with mv
		 */
		private static boolean matchWildCardString(String mv, String v)
		{
			// i walks the pattern and j the value; after '*' the value jumps to each occurrence of
			// the following literal in turn until the rest of the pattern matches from there.
			int i = 0;
			int j = 0;

			int l = mv.length();
			int lv = v.length();

			while (i < l && j < lv)
			{
				char c = mv.charAt(i);
				switch(c)
				{
					case '*':
						if (i == l - 1)
						{
							return true;
						}
						while (i < l - 1)
						{
							i++;
							c = mv.charAt(i);
							if (!(c == '*' || c == '?'))
							{
								j = v.indexOf(c, j);
								if (j < 0)
								{
									// i is at most l - 1 here, so this branch always returns
									// false.
									return i > l - 1 ? true: false;
								}
								else
								{
									while (j >= 0 && !matchWildCardString(mv.substring(i), v.substring(j)))
									{
										j = v.indexOf(c, j + 1);
									}
									return j >= 0;
								}
							}
						}
						break;
					case '?':
						if (j > lv - 1)
						{
							return false;
						}
						i++;
						j++;
						break;
					default:
						if (c != v.charAt(j))
						{
							return false;
						}
						i++;
						j++;
				}
			}

			// A match needs the whole value consumed and any leftover pattern to be only '*'; e.g.
			// "ab*" matches "ab".
			if (j > lv - 1)
			{
				if (i > l - 1)
				{
					return true;
				}
				else
				{
					for ( ; i < l; i++)
					{
						if (mv.charAt(i) != '*')
						{
							return false;
						}
					}
					return true;
				}
			}
			return false;
		}
	}
}
