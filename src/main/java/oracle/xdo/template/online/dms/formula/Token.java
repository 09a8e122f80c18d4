/*
 * Holds the formula token tables: an enum of every token type and a set of lookup maps built once
 * as interface constants. These maps link symbols and function names to types and back, and also
 * give precedence, operand counts, the binary operators, and which symbols serve numeric, text or
 * logical use. Symbol2Type and Type2Symbol both take their function entries from FunctionTokens,
 * so adding a type to that set makes it both looked up and printed by its enum name. The interface
 * methods expose each token's type, symbol, arity and precedence.
 */
package oracle.xdo.template.online.dms.formula;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public interface Token {

	public enum OPERATOR {
		TEXT, NUMBER, LOGICAL
	}

	/**
	 * Prefix for the four typed terminal symbols. Joined with T, N, D or B in both Symbol2Type and
	 * Type2Symbol, it pairs " _N" with TYPE._N and so on, and the leading space is part of each
	 * key.
	 */
	public static final String TERMINAL_OPERATOR = " _";
	/**
	 * Interface fields are implicitly public, static and final, and they are created in the order
	 * written when Token is first initialized.
	 */
	public final OperatorsMap OPERATERS_MAP = new OperatorsMap();
	public final OperatorsDescription OPERATERS_DESCR = new OperatorsDescription();
	public final BinaryOprators BINARYOPERATORMAP = new BinaryOprators();
	public final Type2Symbol TYPE2SYMBOL = new Type2Symbol();
	public final Symbol2Type SYMBOL2TYPE = new Symbol2Type();
	public final Set<TYPE> FUNCTIONTOKENS = new FunctionTokens();
	/**
	 * OperatorPrecedence reads Token.FUNCTIONTOKENS in its constructor, so FUNCTIONTOKENS must
	 * stay declared above this line. Moved below it, FUNCTIONTOKENS would still be null while this
	 * map is built.
	 */
	public final OperatorPrecedence OP2PRECEDENCE = new OperatorPrecedence();
	public final TypeArity TYPE2ARITY = new TypeArity();
	public final LogicRelations SYMBOL2RELATION = new LogicRelations();

	/**
	 * Groups operator symbols by the kind of operand they apply to. "+" appears under both NUMBER
	 * and TEXT, and only LOGICAL holds the comparisons, && and ||, and the IN forms.
	 */
	static class OperatorsMap extends HashMap<OPERATOR, List<String>> {
		private static final long serialVersionUID = 3089237656561018478L;

		public OperatorsMap() {
			List<String> numOps = new ArrayList<String>();
			numOps.add("^");
			numOps.add("*");
			numOps.add("/");
			numOps.add("+");
			numOps.add("-");

			this.put(OPERATOR.NUMBER, numOps);

			List<String> txtOps = new ArrayList<String>();
			txtOps.add("&");
			txtOps.add("+");

			this.put(OPERATOR.TEXT, txtOps);

			List<String> logicalOps = new ArrayList<String>();
			logicalOps.add("=");
			logicalOps.add(">");
			logicalOps.add("<");
			logicalOps.add(">=");
			logicalOps.add("<=");
			logicalOps.add("<>");
			logicalOps.add("!=");
			logicalOps.add("&&");
			logicalOps.add("||");
			logicalOps.add("IN");
			logicalOps.add("NOT_IN");

			this.put(OPERATOR.LOGICAL, logicalOps);

		}
	}

	/**
	 * Readable names keyed by symbol; for example "<>" and "!=" both read NOT EQUAL TO.
	 */
	static class OperatorsDescription extends HashMap<String, String> {

		private static final long serialVersionUID = 1991980676594008529L;

		public OperatorsDescription() {
			this.put("^", "EXPONENTIATION");
			this.put("*", "MULTIPLICATION");
			this.put("/", "DIVISION");
			this.put("+", "ADDITION or CONCATENATION for text");
			this.put("-", "SUBTRACTION");
			this.put("&", "CONCATENATION");

			this.put("=", "EQUAL TO");
			this.put(">", "GREATER THAN");
			this.put("<", "LESS THAN");
			this.put(">=", "GREATER THAN or EQUAL TO");
			this.put("<=", "LESS THAN or EQUAL TO");
			this.put("<>", "NOT EQUAL TO");
			this.put("!=", "NOT EQUAL TO");
			this.put("&&", "Logical AND");

			this.put("IN", "In the set of");
			this.put("NOT_IN", "Not in te set of");
		}
	}

	/**
	 * Declaration order matters. FunctionTokens is a TreeSet, and every EnumSet over TYPE also
	 * iterates in this order, so reordering the constants changes the order in which function
	 * entries are visited and added.
	 */
	public static enum TYPE {
		OPEN_GROUP, CLOSE_GROUP, COMMA, QUESTION, COLON,

		PLUS, MINUS, MULT, DIV, EXPONENT,

		_CONCAT_,

		LT, LE, GT, GE, EQ, NE, _AND_, _OR_, _NOT_, IN, NOT_IN,

		// Functions

		// Decision

		AND, OR, NOT, CASE, IF,

		// Special Functions

		TRUE, FALSE, EXEC, EXECB, EXECN, EXECT, EXECD,

		ISBLANK, IFBLANK,
		ISNUMBER, ISTEXT, ISLOGICAL, ISDATE,

		T, N, ROWID,

		// NUMBER

		ABS, POWER, FLOOR, CEILING, ROUND, ROUNDUP, ROUNDDOWN, TRUNCATE, TRUNC, LOG, LOG10, MOD,

		SQRT, EXP,

		// Aggregation

		SUM, COUNT, MAX, MIN, AVG, COUNTD, FIRST, LAST, STDEVP, STDEVS, SUMIF, COUNTIF, QUANTILE, BOXPLOT,

		// Analytic functions

		RSUM, RCOUNT, RMAX, RMIN, MAVG, MSUM, RANK, PERCENT_RANK, TOPN, BOTTOMN, WIDTH_BUCKET, BUCKET, NTILE,

		// TEXT

		LENGTH, CONCAT, LEFT, RIGHT, MID, UPPER, LOWER, CONTAINS, BEGINS, ENDS, REPLACE, TRIM, RTRIM, LTRIM, SUBSTITUTE,

		SUBSTR,

		SUBSTRING,

		INSERT, POSITION, LOCATE, CHAR_LENGTH,

		REPEAT, REPT, LOCATEN, NOT_CONTAIN, NOT_BLANK,

		// Date

		DATE, DATEVALUE, CURRENT_DATETIME, CURRENT_DATE, HOUR, MINUTE, DAYOFWEEK, DAYOFMONTH, DAYOFYEAR, WEEK_OF_YEAR,

		MONTH, YEAR, DATEADD, DAYS, DAYNAME, MONTHNAME, DAYNAME_SHORT, MONTHNAME_SHORT, YEARADD, MONTHADD, WEEKADD,

		HOURADD, MINUTEADD,

		/**
		 * These are the typed terminal types whose symbols are TERMINAL_OPERATOR followed by their
		 * letter.
		 */
		_D, _N, _T, _B
	}

	/**
	 * The set is sorted by enum order, not by the order of the add calls below, and adding a type
	 * that is already present leaves a single entry. This set decides which types get a by-name
	 * symbol in both symbol maps and the shared function precedence of 20.
	 */
	static class FunctionTokens extends TreeSet<TYPE> {
		private static final long serialVersionUID = -3582026940117585621L;

		public FunctionTokens() {
			// AGGREGATION

			super.add(TYPE.SUM);
			super.add(TYPE.AVG);
			super.add(TYPE.COUNT);
			super.add(TYPE.MAX);
			super.add(TYPE.MIN);
			super.add(TYPE.COUNTD);
			super.add(TYPE.FIRST);
			super.add(TYPE.LAST);
			super.add(TYPE.QUANTILE);
			super.add(TYPE.BOXPLOT);

			// ANALYTICS

			super.add(TYPE.RSUM);
			super.add(TYPE.RCOUNT);
			super.add(TYPE.RMIN);
			super.add(TYPE.RMAX);
			super.add(TYPE.MSUM);
			super.add(TYPE.MAVG);
			super.add(TYPE.TOPN);
			super.add(TYPE.BOTTOMN);
			super.add(TYPE.RANK);
			super.add(TYPE.PERCENT_RANK);
			super.add(TYPE.WIDTH_BUCKET);
			super.add(TYPE.BUCKET);
			super.add(TYPE.NTILE);

			// NUMBERES

			super.add(TYPE.ABS);
			super.add(TYPE.POWER);
			super.add(TYPE.CEILING);
			super.add(TYPE.FLOOR);
			super.add(TYPE.ROUND);
			super.add(TYPE.ROUNDDOWN);
			super.add(TYPE.ROUNDUP);
			super.add(TYPE.TRUNCATE);
			super.add(TYPE.TRUNC);
			super.add(TYPE.EXP);
			super.add(TYPE.LOG);
			super.add(TYPE.LOG10);
			super.add(TYPE.MOD);
			super.add(TYPE.SQRT);

			// TEXT

			super.add(TYPE.LENGTH);
			super.add(TYPE.CHAR_LENGTH);
			super.add(TYPE.CONCAT);
			super.add(TYPE.LEFT);
			super.add(TYPE.RIGHT);
			super.add(TYPE.MID);

			super.add(TYPE.SUBSTR);
			super.add(TYPE.SUBSTRING);
			super.add(TYPE.UPPER);
			super.add(TYPE.LOWER);

			super.add(TYPE.CONTAINS);
			super.add(TYPE.BEGINS);
			super.add(TYPE.ENDS);
			super.add(TYPE.REPLACE);
			super.add(TYPE.INSERT);

			super.add(TYPE.POSITION);
			super.add(TYPE.LOCATE);
			super.add(TYPE.SUBSTITUTE);
			super.add(TYPE.TRIM);
			super.add(TYPE.LTRIM);
			super.add(TYPE.RTRIM);
			super.add(TYPE.REPEAT);
			super.add(TYPE.REPT);
			super.add(TYPE.NOT_CONTAIN);
			super.add(TYPE.NOT_BLANK);

			// DATE FUNCIONTS

			super.add(TYPE.DATE);

			super.add(TYPE.DATEADD);

			super.add(TYPE.YEARADD);
			super.add(TYPE.MONTHADD);
			super.add(TYPE.WEEKADD);
			super.add(TYPE.HOURADD);
			super.add(TYPE.MINUTEADD);

			super.add(TYPE.DATEVALUE);
			super.add(TYPE.CURRENT_DATETIME);

			super.add(TYPE.CURRENT_DATE);

			super.add(TYPE.HOUR);
			super.add(TYPE.MINUTE);
			super.add(TYPE.DAYOFWEEK);
			super.add(TYPE.DAYOFMONTH);

			super.add(TYPE.DAYOFYEAR);
			super.add(TYPE.WEEK_OF_YEAR);
			super.add(TYPE.MONTH);
			super.add(TYPE.YEAR);
			super.add(TYPE.DAYS);
			super.add(TYPE.DAYNAME);
			super.add(TYPE.MONTHNAME);
			super.add(TYPE.DAYNAME_SHORT);
			super.add(TYPE.MONTHNAME_SHORT);

			// SPECIALS

			super.add(TYPE.AND);
			super.add(TYPE.OR);
			super.add(TYPE.NOT);

			super.add(TYPE.IF);
			super.add(TYPE.CASE);

			// SPECIAL FUNCTIONS

			super.add(TYPE.TRUE);
			super.add(TYPE.FALSE);

			super.add(TYPE.EXEC);

			super.add(TYPE.EXECB);
			super.add(TYPE.EXECN);
			super.add(TYPE.EXECT);
			super.add(TYPE.EXECD);

			super.add(TYPE.ISBLANK);
			super.add(TYPE.IFBLANK);

			super.add(TYPE.ISNUMBER);
			super.add(TYPE.ISTEXT);
			super.add(TYPE.ISLOGICAL);
			super.add(TYPE.ISDATE);

			super.add(TYPE.T);
			super.add(TYPE.N);
			super.add(TYPE.ROWID);

			super.add(TYPE.BUCKET);

		}
	}

	/**
	 * Holds relation symbols only. "==" is accepted as EQ besides "=", and both "!=" and "<>" give
	 * NE.
	 */
	static class LogicRelations extends HashMap<String, TYPE> {
		private static final long serialVersionUID = -3582026940117585622L;

		public LogicRelations() {
			super.put("!=", TYPE.NE);
			super.put("<>", TYPE.NE);
			super.put("=", TYPE.EQ);
			super.put("==", TYPE.EQ);
			super.put("<", TYPE.LT);
			super.put("<=", TYPE.LE);
			super.put(">", TYPE.GT);
			super.put(">=", TYPE.GE);
			super.put("&&", TYPE._AND_);
			super.put("||", TYPE._OR_);

		}
	}

	/**
	 * Maps symbol to type. Punctuation and operators are keyed by their symbol, then every
	 * function type is keyed by its exact enum name, so "SUM" resolves but "sum" does not.
	 */
	static class Symbol2Type extends HashMap<String, TYPE> {
		private static final long serialVersionUID = -3582026940117585627L;

		public Symbol2Type() {
			super.put("(", TYPE.OPEN_GROUP);
			super.put(")", TYPE.CLOSE_GROUP);
			super.put(",", TYPE.COMMA);

			super.put("+", TYPE.PLUS);
			super.put("-", TYPE.MINUS);
			super.put("*", TYPE.MULT);
			super.put("/", TYPE.DIV);
			super.put("&", TYPE._CONCAT_);
			super.put("^", TYPE.EXPONENT);

			super.put("?", TYPE.QUESTION);

			super.put("!=", TYPE.NE);
			super.put("<>", TYPE.NE);

			super.put("=", TYPE.EQ);
			super.put("<", TYPE.LT);
			super.put("<=", TYPE.LE);
			super.put(">", TYPE.GT);
			super.put(">=", TYPE.GE);
			super.put("||", TYPE._OR_);
			super.put("&&", TYPE._AND_);
			super.put("!", TYPE._NOT_);

			super.put(Token.TERMINAL_OPERATOR + "T", TYPE._T);
			super.put(Token.TERMINAL_OPERATOR + "N", TYPE._N);

			super.put(Token.TERMINAL_OPERATOR + "D", TYPE._D);
			super.put(Token.TERMINAL_OPERATOR + "B", TYPE._B);

			super.put("IN", TYPE.IN);
			super.put("NOT_IN", TYPE.NOT_IN);

			// FUNCTIONS

			Set<TYPE> sFUNCTIONTOKENS = new FunctionTokens();
			for (TYPE ty : sFUNCTIONTOKENS)
				super.put(ty.toString(), ty);
		}
	}

	/**
	 * The reverse direction, type to symbol. Function types map to their enum name, so DATEADD
	 * gives "DATEADD".
	 */
	static class Type2Symbol extends HashMap<TYPE, String> {
		private static final long serialVersionUID = -3582026940117585625L;

		public Type2Symbol() {
			super.put(TYPE.OPEN_GROUP, "(");
			super.put(TYPE.CLOSE_GROUP, ")");
			super.put(TYPE.COMMA, ",");
			super.put(TYPE.DIV, "/");
			super.put(TYPE.PLUS, "+");
			super.put(TYPE.MINUS, "-");
			super.put(TYPE.MULT, "*");
			super.put(TYPE.EXPONENT, "^");
			super.put(TYPE.COLON, ":");
			super.put(TYPE.QUESTION, "?");
			super.put(TYPE._CONCAT_, "&");
			super.put(TYPE._OR_, "||");
			super.put(TYPE._AND_, "&&");
			super.put(TYPE._NOT_, "!");

			super.put(TYPE.NE, "!=");
			// This second put for NE replaces "!=", so NE maps to "<>".
			super.put(TYPE.NE, "<>");

			super.put(TYPE.EQ, "=");

			super.put(TYPE.LT, "<");
			super.put(TYPE.LE, "<=");
			super.put(TYPE.GT, ">");
			super.put(TYPE.GE, ">=");

			super.put(TYPE._T, Token.TERMINAL_OPERATOR + "T");
			super.put(TYPE._N, Token.TERMINAL_OPERATOR + "N");

			super.put(TYPE._D, Token.TERMINAL_OPERATOR + "D");
			super.put(TYPE._B, Token.TERMINAL_OPERATOR + "B");

			super.put(TYPE.IN, "IN");
			super.put(TYPE.NOT_IN, "NOT_IN");

			Set<TYPE> sFUNCTIONTOKENS = new FunctionTokens();
			for (TYPE ty : sFUNCTIONTOKENS)
				super.put(ty, ty.toString());
		}
	}

	/**
	 * The precedence ladder: 10 for parentheses, 20 for IF, IN, NOT_IN and all functions, 22 for
	 * !, 25 for ^, 30 for * and /, 40 for +, - and &, 60 for < <= > >=, 70 for = and !=, 80 for
	 * &&, 90 for ||, 130 for ? and :, and 140 for comma. In a + b * c, * gets 30 against 40 for +,
	 * matching the usual rule that * binds first. The closing loop sets every function to 20,
	 * including IF, which already had 20.
	 */
	static class OperatorPrecedence extends HashMap<TYPE, Integer> {
		private static final long serialVersionUID = -3582026940117585626L;

		public OperatorPrecedence() {
			super.put(TYPE.OPEN_GROUP, 10);
			super.put(TYPE.CLOSE_GROUP, 10);

			super.put(TYPE.IF, 20);

			super.put(TYPE.IN, 20);
			super.put(TYPE.NOT_IN, 20);

			super.put(TYPE.EXPONENT, 25);

			super.put(TYPE.DIV, 30);
			super.put(TYPE.MULT, 30);

			super.put(TYPE._CONCAT_, 40);

			super.put(TYPE.PLUS, 40);
			super.put(TYPE.MINUS, 40);

			super.put(TYPE.LT, 60);
			super.put(TYPE.LE, 60);
			super.put(TYPE.GT, 60);
			super.put(TYPE.GE, 60);

			super.put(TYPE.NE, 70);
			super.put(TYPE.EQ, 70);

			super.put(TYPE._NOT_, 22);

			super.put(TYPE._AND_, 80);
			super.put(TYPE._OR_, 90);

			super.put(TYPE.COLON, 130);
			super.put(TYPE.QUESTION, 130);
			super.put(TYPE.COMMA, 140);

			// all functions share the same precedence

			for (TYPE ty : Token.FUNCTIONTOKENS)
				super.put(ty, 20);
		}
	}

	/**
	 * Operand counts: 1 for the listed aggregations and one-argument math, 2 for MOD, POWER and
	 * every binary operator, 3 for IF, and 0 for parentheses and punctuation. Types with no entry,
	 * such as FIRST, RSUM or LEFT, get null from get.
	 */
	static class TypeArity extends HashMap<TYPE, Integer> {
		private static final long serialVersionUID = -3582026940117585628L;

		public TypeArity() {
			// SPECIAL

			super.put(TYPE.OPEN_GROUP, 0);
			super.put(TYPE.CLOSE_GROUP, 0);

			// AGGREGATION

			super.put(TYPE.SUM, 1);
			super.put(TYPE.AVG, 1);
			super.put(TYPE.COUNT, 1);
			super.put(TYPE.MAX, 1);
			super.put(TYPE.MIN, 1);
			super.put(TYPE.COUNTD, 1);

			super.put(TYPE.QUANTILE, 1);
			super.put(TYPE.BOXPLOT, 1);

			// NUMBER

			super.put(TYPE.ABS, 1);
			super.put(TYPE.CEILING, 1);
			super.put(TYPE.FLOOR, 1);
			super.put(TYPE.ROUND, 1);

			super.put(TYPE.LOG, 1);
			super.put(TYPE.LOG10, 1);
			super.put(TYPE.MOD, 2);
			super.put(TYPE.SQRT, 1);
			super.put(TYPE.EXP, 1);
			super.put(TYPE.POWER, 2);

			// BOOLEAN

			super.put(TYPE.IF, 3);
			super.put(TYPE._NOT_, 1);
			super.put(TYPE._AND_, 2);
			super.put(TYPE._OR_, 2);

			// OPERATOR

			super.put(TYPE.EXPONENT, 2);
			super.put(TYPE.DIV, 2);
			super.put(TYPE.MULT, 2);

			super.put(TYPE._CONCAT_, 2);

			super.put(TYPE.PLUS, 2);
			super.put(TYPE.MINUS, 2);

			super.put(TYPE.LT, 2);
			super.put(TYPE.LE, 2);
			super.put(TYPE.GT, 2);
			super.put(TYPE.GE, 2);

			super.put(TYPE.NE, 2);
			super.put(TYPE.EQ, 2);

			super.put(TYPE.COLON, 0);
			super.put(TYPE.QUESTION, 0);
			super.put(TYPE.COMMA, 0);
		}
	}

	/**
	 * The fourteen infix two-operand types, each also given arity 2 in TypeArity. IN, NOT_IN and
	 * the unary ! are not in this set.
	 */
	static class BinaryOprators extends HashSet<TYPE> {
		private static final long serialVersionUID = 7842533804213005876L;

		public BinaryOprators() {
			super.add(TYPE.DIV);
			super.add(TYPE.PLUS);
			super.add(TYPE.MINUS);
			super.add(TYPE.MULT);
			super.add(TYPE.EXPONENT);
			super.add(TYPE._CONCAT_);
			super.add(TYPE._OR_);
			super.add(TYPE._AND_);
			super.add(TYPE.NE);
			super.add(TYPE.EQ);
			super.add(TYPE.LT);
			super.add(TYPE.LE);
			super.add(TYPE.GT);
			super.add(TYPE.GE);
		}
	}

	public int arity();

	public Token.TYPE getTokenType();

	public String getTokenSymbol();

	public int operatorPrecedence();

	public void printToken();

	public boolean isOperator();
	
	public boolean isTerminal();
	
	public boolean isFunctionExpression();

}
