/*
 * Holds the parsing and evaluation state for one formula. The string constructor resolves {label}
 * variables and builds a Tokenizer; getTokens then normalizes the tokenizer's preprocessed text
 * once, wrapping literals, field paths and parameters in _T/_N/_D/_B markers and rewriting word
 * operators, and turns it into tokens. After that, data fields are bound to the collected field
 * variables, aggregates are computed and cached for a list of group indices, and
 * bindFieldVariablesAt loads one row's values into the variables. Calendar and day and month names
 * come from the function library's locale and time zone.
 */
package oracle.xdo.template.online.dms.formula.impl;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.bind.DatatypeConverter;

import oracle.xdo.template.online.dms.formula.DataField;
import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.Token;
import oracle.xdo.template.online.dms.formula.function.FunctionLibrary;
import oracle.xdo.template.online.dms.formula.util.InvalidVariableException;
import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;
import oracle.xdo.template.online.dms.formula.util.UnmatchedPairException;
import oracle.xml.parser.v2.XMLElement;

public class EvaluationContextImpl implements EvaluationContext, ResourcesKeys
{
    /**
     * Replaces every {label} outside of double quotes with the name path
     * resolved by the expression context.
     * @param formulaExpression the formula expression which may contain {label} variables
     * @return the expression with all variables resolved
     * @throws FormulaException if a variable is empty or a curly bracket is not closed
     */
    private String resolveVariables(String formulaExpression)
        throws FormulaException
    {
        // The result grows in pieces: the text between the previous closing brace and the next
        // opening brace, then the resolved path padded with spaces. For "{a} + 1": at index 0
        // nothing is copied, at index 2 the name "a" is resolved to P, and the tail " + 1" is
        // appended at the end, giving " P  + 1".
        String expandedExpr = "";
        boolean quoteOpen = false;
        boolean curlyBracketOpen = false;
        int lastCurlyStart = 0; // trails last { after which start copying chars
        // Starting at -1 makes the first copy begin at index 0.
        int lastCurlyEnd = -1; // trails previous }, -1 for first one

        char[] chars = formulaExpression.toCharArray();

        for (int i = 0; i < chars.length; i++)
        {
            char ch = chars[i];
            // The quote state is toggled before the brace check, so braces inside a string literal
            // are copied as plain text.
            if (ch == '\"')
            {
                if (quoteOpen)
                    quoteOpen = false;
                else
                    quoteOpen = true;
            }
            if (!quoteOpen)
            {

                if (ch == '{')
                {
                    // start of a variable: copy the text since the previous variable
                    curlyBracketOpen = true;
                    expandedExpr += 
                        formulaExpression.substring(lastCurlyEnd + 1, i);
                    lastCurlyStart = i + 1;
                }
                else if (ch == '}')
                {
                    curlyBracketOpen = false;
                    String varName = formulaExpression.substring(lastCurlyStart, i);
                    // A blank name such as "{ }" fails, and the message carries the unresolved
                    // expression text.
                    if (varName == null || varName.trim().isEmpty())
                        throw new InvalidVariableException(
                                MessageUtil.format("INVALID_VAR", "{}", mExpressionText, ""));
                    String resolvedPath = mExpressionContext.getResolvedNamePath(varName);
                    // The spaces keep the path apart from any operator written right next to the
                    // braces.
                    expandedExpr += " " + resolvedPath + " ";
                    lastCurlyEnd = i;
                }
            }
        }
        // A brace still open at the end of the text fails. Braces after an unclosed quote are
        // never seen, because the quote state stays open.
        if (curlyBracketOpen)
            throw new UnmatchedPairException(MessageUtil.format("UNMATCHED_PAIR",
                                                    "(", mExpressionText, ")"));

        // Copies the text after the last closing brace. With no variables, lastCurlyEnd is still
        // -1, so the whole expression is copied.
        expandedExpr +=
                formulaExpression.substring(lastCurlyEnd + 1, formulaExpression.length());
        return expandedExpr;
    }

    /**
     * Using a formula expression and a expressionContext, sets up the evaluation context
     * which supports the generation of the expression tree and evaluation of the tree in context.
     * Data sets are not bound.
     * @param formulaExpression - the formula expression; its {label} variables are resolved here
     * if the expression context has a variable resolver.
     * @param expressionContext  -  where the formula expression's variables have been collected and associated
     * with data types.
     * @throws FormulaException
     */
    public EvaluationContextImpl(String formulaExpression, ExpressionContext expressionContext)
      throws FormulaException
    {
        mExpressionContext = expressionContext;
        // Set before resolveVariables, which puts this unresolved text into its error messages.
        // getExpressionText also returns it.
        mExpressionText = formulaExpression;
        // resolve any variable which wasn't pre-processed already
        if (mExpressionContext.hasVariableResolver())
        {
            formulaExpression = resolveVariables(formulaExpression);
        }

        mDataTypeMap = expressionContext.getVariableDataTypeMap();
        mFunctionLibrary = expressionContext.getFunctionLibrary();
        // Must run after mFunctionLibrary is assigned, because it reads the locale and time zone
        // from it.
        initCalendarWithLocale();

        // The check applies to the text after variable resolution.
        if (formulaExpression == null || formulaExpression.isEmpty())
        {
            throw new FormulaException("Empty formula expression");
        }
        mFormulaExpression = formulaExpression;
        // A Tokenizer is created only by this constructor. normalize reads its preprocessed text,
        // and its used-field set is taken here, so getUsedFields returns it instead of scanning
        // field variables.
        mTokenizer = new Tokenizer(this);
        mUsedFields = mTokenizer.getUsedFields();
    }

    /**
     * @param xptFormulaRoot - the root element of the formula.
     * @param expressionContext  -  where the formula expression's variables have been collected and associated
     * with data types.
     * @throws FormulaException
     */
    public EvaluationContextImpl(XMLElement xptFormulaRoot, ExpressionContext expressionContext)
      throws FormulaException
    {
        mExpressionContext = expressionContext;
        mDataTypeMap = expressionContext.getVariableDataTypeMap();

        mFunctionLibrary = expressionContext.getFunctionLibrary();
        initCalendarWithLocale();

        if (xptFormulaRoot == null)
        {
            throw new FormulaException("Empty formula expression");
        }
        // No Tokenizer is created here, so getTokens throws and getPreprocessedFormulaExpression
        // returns "" for a context built from an element. mFormulaExpression keeps its default.
        mXptFormulaRoot = xptFormulaRoot;
    }

    public boolean hasCachedAggregateValue(String cacheID)
    {
        // True only after initializeOver or calculateSimpleAggregations has stored a value under
        // this ID.
        return mCachedAggrValues.containsKey(cacheID);
    }

    public String getMonth(int monthNumber)
    {
        // Indexed as Calendar.MONTH, so 0 gives January's name. An index outside the array throws
        // ArrayIndexOutOfBoundsException.
        return mMonthNames[monthNumber];
    }

    public String getShortMonth(int monthNumber)
    {
        return mShortMonthNames[monthNumber];
    }

    public String getDayName(int dayNumber)
    {
        // Indexed as Calendar.DAY_OF_WEEK, so 1 gives Sunday's name.
        return mDayNames[dayNumber];
    }

    public String getShortDayName(int dayNumber)
    {
        return mShortDayNames[dayNumber];
    }

    private void initCalendarWithLocale()
    {
        // The calendar uses the library's time zone, so dateToXsdDateString prints dates with that
        // zone's offset.
        mCalendar = 
                Calendar.getInstance(this.mFunctionLibrary.getTimeZone(),
                            this.mFunctionLibrary.getLocale());
        // mSymbols is static, so each new context replaces it with its own locale's symbols. The
        // name arrays are read into instance fields right away.
        mSymbols = DateFormatSymbols.getInstance(mFunctionLibrary.getLocale());
        mShortDayNames = mSymbols.getShortWeekdays();
        // the weekday arrays are one-based
        mDayNames = mSymbols.getWeekdays();
        mShortMonthNames = mSymbols.getShortMonths();
        mMonthNames = mSymbols.getMonths();
    }


    /**
     * Decides whether the current character position can be ignored in normalization of expression.
     * @param input - the input formula string
     * @param charIndex - current character position in string
     * @return - boolean
     */
    private boolean skipOneChar(String input, int charIndex)
    {
        // A space is dropped when it is the last character or is followed by another space, so a
        // run of spaces keeps only its last one. For "a   b", only the space before b is copied.
        char ch = input.charAt(charIndex);
        boolean bSkip = false;
        if (ch == ' ')
        {
            if (charIndex == input.length() - 1)
            {
                bSkip = true;
            }
            else
            {
                // if the next char is space, get rid of it.
                if (input.charAt(charIndex + 1) == ' ')
                {
                    bSkip = true;
                }
            }
        }
        return bSkip;
    }

    /**
     * @param chars - my formula expression character array
     * @param i - current position
     * @return - true if the current position is a legal place for a digit
     */
    private boolean legalPositionForDigitStart(char[] chars, int i)
    {
        // A digit starts a number only if it does not continue a name, another number, or a
        // closing ')' or ']'. In "x1" the 1 stays part of the name, while in "(1" it starts a
        // number. Digits after a decimal point are never tested here, because the number reader
        // consumes them first.
        if (Character.isDigit(chars[i]))
        {
            if (i == 0)
                return true;
            else if (Character.isLetter(chars[i - 1]) || Character.isDigit(
                    chars[i - 1]) || chars[i - 1] == '_' || chars[i - 1] ==
                    ')' || chars[i - 1] == ']') // not legal
                return false;
            else
                return true;
        }
        else
            return false;
    }

    /** normalize formula:
     * 1. get rid of repeated spaces
     * 2. wrap string literals, numbers, fields and parameters in _T(), _N(), _D() or _B()
     * 3. replace the operators <>, div, and, or with !=, /, &&, ||
     */
    private String normalize() throws FormulaException
    {
        String output = "";
        // Reads the tokenizer's preprocessed text, so only a context built from a string has
        // anything to normalize. An empty input skips the loop.
        String input = getPreprocessedFormulaExpression().trim();
        int len = input.length();
        // Index in the input of the most recent '-'. A following number uses it to look at what
        // stood before that minus.
        int idxPrevMinus = -1;
        char[] chars = input.toCharArray();
        for (int i = 0; i < len; i++)
        {
            // This depends only on the last character, so it fails on the first pass. Without it,
            // the field-path branch would read past the end after a trailing '/'.
            if (input.charAt(len - 1) == '/')
                throw new FormulaException("Formula can't end with a slash: ");

            char ch = chars[i];
            if (this.skipOneChar(input, i))
                continue;

            else if (ch == '"')
            {
                // k is the position of the closing quote counted from i + 1, so the literal spans
                // i to i + k + 1. For "\"ab\" x" at i = 0: k = 2, the output gets _T("ab"), and i
                // becomes 3, the closing quote.
                int j = i + 1;
                int k = input.substring(j).indexOf("\"");
                output += " _T(" + input.substring(i, i + k + 2) + ")";
                i = i + k + 1;
            }
            else if (legalPositionForDigitStart(chars, i))
            {
                // Reads digits, at most one '.', at most one E or e, and after the exponent marker
                // at most one sign. "1.5e-3+2" stops at the '+', while "2-3" stops at the '-'
                // because no exponent marker came first. A second dot or a second exponent marker
                // throws.
                int j = i + 1;
                //legit decimal point and notation characters
                boolean lastDotEncountered = false;
                boolean lastNotationEncountered = false;
                boolean lastSignEncountered = false;
                while (j < len)
                {
                    //read a number
                    ch = input.charAt(j);
                    if (ch == '.')
                    {
                        if (lastDotEncountered)
                            throw new FormulaException("Can't have second dot in a number at position " + j);
                        lastDotEncountered = true;
                    }
                    else if (ch == 'E' || ch == 'e') //Number with decimal point notation
                    {
                        if (lastNotationEncountered)
                            throw new FormulaException("Can't have second 'e' or 'E' in a number at " + j);
                        else
                            lastNotationEncountered = true;
                    }
                    else if (lastNotationEncountered && (ch == '-' || ch == '+'))
                    {
                        if (lastSignEncountered)
                            break; // finish reading a number (can't have more signs)
                        else
                            lastSignEncountered = true;
                    }
                    else if (!Character.isDigit(ch))
                        break; // finish reading a number
                    j++;
                }
                int outputEnd; // position of a trailing minus sign in the output
                boolean endsWithMinus = false;
                // Walks back over trailing spaces in the output to see whether it ends with '-'.
                // outputEnd records that minus so it can be cut off.
                outputEnd = output.length() - 1;
                if (!output.isEmpty())
                {
                    int h = output.length() - 1;
                    char c0;
                    do
                    {
                        c0 = output.charAt(h);
                        if (c0 == ' ') // ignore spaces
                        {
                            h--;
                            continue;
                        }
                        if (c0 == '-') // output ends with a minus
                        {
                            endsWithMinus = true;
                            outputEnd = h;
                        }
                        break; // can't go any further back
                    }
                    while (h > 0);
                }
                // Determine if the preceding minus is the sign of this number or a subtraction.
                if (i > 0 && (!output.isEmpty()) && endsWithMinus)
                {
                    int h = idxPrevMinus - 1;

                    while (h >= 0 && chars[h] == ' ')
                        h--;
                    if (h < 0 || chars[h] == '(' || chars[h] == ',')
                        output = output.substring(0, outputEnd) + " _N(-" +
                        input.substring(i, j) + ")";
                    else
                        output += " _N(" + input.substring(i, j) + ")";
                }
                else
                    output += " _N(" + input.substring(i, j) + ")";
                // j is the first character after the number, and the loop's increment moves there.
                i = j - 1;
            }
            // field path starting with '/': wrap it according to its data type
            else if (ch == '/' &&
                     (Character.isLetter(input.charAt(i + 1)) || input.charAt(i +
                                                                              1) ==
                      '_'))
            {
                int j;
                for (j = i + 2; j < len; j++)
                {
                    if (input.charAt(j) != ' ' && input.charAt(j) != ')' &&
                        input.charAt(j) != ',')
                        continue;
                    else
                        break;
                }
                String varID = input.substring(i, j);
                ExpressionContext.DATA_TYPE ty = mDataTypeMap.get(varID);
                // A path missing from the data type map, or whose type converts to none of the
                // four markers, adds nothing to the output.
                if (ty != null)
                {

                    Token.TYPE tt = mExpressionContext.convertType(ty);
                    switch (tt) 
                    {
                        case _N:
                            output +=
                                    " _N(" + input.substring(i, j) + ")";
                            break;
                        case _T:
                            output +=
                                    " _T(" + input.substring(i, j) + ")";
                            break;
                        case _D:
                            output +=
                                    " _D(" + input.substring(i, j) + ")";
                            break;
                        case _B:
                            output +=
                                    " _B(" + input.substring(i, j) + ")";
                            break;
                        default:
                    }
                }
                i = j - 1;
            }
            else if (ch == '[')
            {
                // k is the position of ']' counted from i + 1, so v keeps both brackets. For "[P1]
                // + 1", v is "[P1]" and name is "P1".
                int j = i + 1;
                int k = input.substring(j).indexOf("]");
                String v = input.substring(i, i + k + 2); //incl [ and ]

                String name = v.substring(1, v.length() - 1); // excl [ and ]
                ExpressionContext.DATA_TYPE type = mExpressionContext.getParameterType(name);
                if (type != null)
                {
                    Token.TYPE tt = mExpressionContext.convertType(type);
                    switch (tt) 
                    {
                        case _N:
                            output += " _N(" + v + ")";
                            break;
                        case _T:
                            output += " _T(" + v + ")";
                            break;
                        case _D:
                            output += " _D(" + v + ")";
                            break;
                        case _B:
                            output += " _B(" + v + ")";
                            break;
                        default:
                    }
                }
                else
                {
                    // unknown parameter type: treat it as text
                    output += " _T(" + v + ")";
                }
                // Moves i to the closing bracket, and the loop's increment steps past it.
                i = i + k + 1;
            }
            else if (ch == '<' &&
                     i < len - 2 &&
                     input.charAt(i + 1) == '>')
            {
                output += "!=";
                i++;
            }

            else if (ch == 'd' && i < len - 4 &&
                     input.substring(i, i + 3).equals("div"))
            {
                if (this.checkBeforeAndAfter(input, 3, i))
                {
                    output += "/ ";
                    i += 2;
                }
                else
                {
                    output += ch;
                }
            }
            else if (i < len - 3 && input.substring(i, i + 3).equals("and"))
            {
                if (this.checkBeforeAndAfter(input, 3, i))
                {
                    output += "&&";
                    i += 2;
                }
                else
                {
                    output += ch;
                }
            }
            else if (i < len - 2 && input.substring(i, i + 2).equals("or") && i > 0 &&
                     !input.substring(i - 1, i + 2).toUpperCase().equals("FOR"))
            {
                if (this.checkBeforeAndAfter(input, 2, i))
                {
                    output += "||";
                    i++;
                }
                else
                {
                    output += ch;
                }
            }
            // remember the position of a minus to decide later if it is a sign
            else if (ch == '-')
            {
                idxPrevMinus = i;
                output += ch;
            }
            else
                output += ch;
        }
        return output;
    }

    boolean checkBeforeAndAfter(String input, int symbolLength, int start)
    {
        boolean bOK = true;
        // The keyword must be followed by a space or '(' and, unless it starts the input, preceded
        // by a space or ')'. "x and(y)" passes, but "band x" fails. The caller must make sure
        // start + symbolLength is inside the input.
        if (input.charAt(start + symbolLength) != ' ' && input.charAt(start +
                                                                     symbolLength) !=
            '(')
            bOK = false;
        if (start > 0)
        {
            if (input.charAt(start - 1) != ' ' && input.charAt(start - 1) !=
                ')')
                bOK = false;
        }
        return bOK;
    }


    FunctionLibrary getFunctionLibrary()
    {
        return mFunctionLibrary;
    }

    /*********************** Methods implementing the EvaluationContext interface
     **********************/

    public String getNormalizedFormulaExpression() throws FormulaException
    {
        // Normalized once and cached, so later calls return the same string.
        if (mNormalizedFormulaExpression == null)
            mNormalizedFormulaExpression = normalize();
        return mNormalizedFormulaExpression;
    }

    public String getPreprocessedFormulaExpression()
    {
        return (mTokenizer != null) ?
               mTokenizer.getPreprocessedFormulaExpression() : "";
    }

    public List<Token> getTokens() throws FormulaException
    {
        // Tokens are generated once from the normalized text and cached. A context without a
        // tokenizer throws instead.
        if (mTokens == null)
        {
            if (mTokenizer == null)
            {
                throw new FormulaException("No tokenizer for empty formula text!");
            }
            String normalizedFormula = getNormalizedFormulaExpression();
            mTokens = mTokenizer.generateTokens(normalizedFormula);
        }
        return mTokens;
    }

    public void registerVariable(String terminalValue)
    {
        // Stores the current type again, so a name not yet in the map is added with a null type
        // while a known name keeps its type. Its binding value starts as null.
        ExpressionContext.DATA_TYPE dataType = mDataTypeMap.get(terminalValue);
        mDataTypeMap.put(terminalValue, dataType);
        mBindingValues.put(terminalValue, null);
    }

    public boolean isFunctionName(String text)
    {
        // Uppercased before the lookup, so "sum" and "SUM" are treated alike here.
        String funcName = text.toUpperCase();
        return mFunctionLibrary.isFunctionName(funcName);
    }

    public void printVariables()
    {
        System.out.println(mDataTypeMap);
    }


    public Token.TYPE getFunctionToken(String functionName)
    {
        // Looked up by the exact symbol, without the uppercasing that isFunctionName applies.
        return Token.SYMBOL2TYPE.get(functionName);
    }

    public ExpressionContext.DATA_TYPE getVariableDataType(String bindingName)
    {
        return mDataTypeMap.get(bindingName);
    }

    /**
     * Gets data type map which describes the name-value map which will be bound to BE expression variables
     * and used to evaluate the BE.
     * @return the variable data type map
     */
    public SortedMap<String, ExpressionContext.DATA_TYPE> getVariableDataTypeMap()
    {
        return mDataTypeMap;
    }

    public Set<String> getUsedFields()
    {
        // Built only when the tokenizer supplied no set, from the trimmed terminal values of the
        // field variables added so far. It is cached, so variables added later are not reflected.
        if (mUsedFields == null)
        {
            mUsedFields = new TreeSet<String>();
            for (Expression expr : mFieldVariables)
            {
                String fid = expr.getTerminalValue().trim();
                mUsedFields.add(fid);
            }
        }
        return mUsedFields;
    }


    public static void main(String[] args)
    {
        // Prints each character of a sample string and its index. Newline, carriage return, tab
        // and other characters are all printed the same way.
        String testStr = "row1 blah blah blah\nrow2 \t1\t2\t3\t4\r\n\r\nrow3 \tA\tB\tC\rrow4";

        for (int i = 0; i < testStr.length(); i++)
        {
            char c = testStr.charAt(i);
            switch (c) 
            {
                case '\n':
                    System.out.println(i);
                    System.out.println(c);
                    break;
                case '\r':
                    System.out.println(i);
                    System.out.println(c);
                    break;
                case '\t':
                    System.out.println(i);
                    System.out.println(c);
                    break;
                default:
                    System.out.println(i);
                    System.out.println(c);
            }
        }
        double v = -1;
        System.out.println(v);
    }

    public Set<String> getAggregateIDs()
    {
        // Sorted by cache ID, because the aggregates are kept in a TreeMap.
        return mCachedAggregations.keySet();
    }

    public Number getAggregateValue(String cacheID)
    {
        // Reads the value from the aggregate's function, not from the computed cache. An
        // unregistered ID makes afe null, and the next call throws NullPointerException.
        AggregateFunctionExpression afe = mCachedAggregations.get(cacheID);
        return afe.getFunction().getValue();
    }


    public void registerAggregate(AggregateFunctionExpression aggr)
    {
        // A second aggregate with the same cache ID replaces the first.
        mCachedAggregations.put(aggr.getCacheID(), aggr);
    }

    public Map<String, AggregateFunctionExpression> getAggregates()
    {
        return null;
    }


    public void setGroupIndices(List<Integer> indices)
    {
        mGroupIndices = indices;
    }

    public List<Integer> getGroupIndices()
    {
        return mGroupIndices;
    }

    public DataField getDataField(String fieldID)
    {
        // Only fields kept by setData are found here.
        return mUsedFieldDataMap.get(fieldID);
    }

    public Map<String, DataField> getDataFieldMap()
    {
        return mUsedFieldDataMap;
    }

    public void setData(List<DataField> fds) throws FormulaException
    {
        // Every used field must have a DataField with the same ID, or the call throws. Only used
        // fields are then kept, and a later duplicate ID replaces an earlier one. A null list, or
        // no used-field set, leaves the map unchanged.
        Set<String> usedFields = mTokenizer.getUsedFields();
        Set<String> fields = new TreeSet<String>();
        if (fds != null && usedFields != null)
        {
            // set up map key set:
            for (DataField fd : fds)
                fields.add(fd.getFieldID());
            // check fields: 
            for (String fid : usedFields)
            {
                if (!fields.contains(fid))
                    throw new FormulaException("Used field " + fid + " has no data.");
            }
            for (DataField fd : fds)
            {
                String fieldID = fd.getFieldID();
                if (usedFields.contains(fieldID))
                    mUsedFieldDataMap.put(fieldID, fd);
            }
        }
    }

    public void initializeOver(List<Integer> indices) throws FormulaException
    {
        // Stored before the aggregations run, since each aggregation receives this context.
        mGroupIndices = indices;
        try
        {
            for (AggregateFunctionExpression aggr : mCachedAggregations.values())
            {
                // FIRST and LAST aggregates are skipped by token type. Any failure is rethrown
                // with the indices in the message.
                if (aggr.getTokenType() != Token.TYPE.FIRST && aggr.getTokenType() != Token.TYPE.LAST)
                {
                    List<Expression> arguments = aggr.getChildExpressions();
                    mCachedAggrValues.put(aggr.getCacheID(), aggr.getFunction().runSimpleAggregation(arguments, this));
                }
            }
        }
        catch (Exception ex)
        {
            throw new FormulaException("initializeOver(indices) failed: " + indices +
                                       ".", ex);
        }
    }

    public Map<String, Number> calculateSimpleAggregations(List<Integer> indices, Map<String, Number> cached) throws FormulaException
    {
        mGroupIndices = indices;
        try
        {
            for (Map.Entry<String, AggregateFunctionExpression> ent : mCachedAggregations.entrySet())
            {
                String key = ent.getKey();
                // Here FIRST and LAST are skipped by the key prefix, not by token type as in
                // initializeOver.
                if (key.startsWith("FIRST") || key.startsWith("LAST"))
                    continue;
                AggregateFunctionExpression aggr = ent.getValue();
                // A value already present in cached is reused instead of recomputed. With cached
                // {A=10} and aggregates A and B, A takes 10 and only B is run.
                if (cached != null && cached.containsKey(key))
                {
                    mCachedAggrValues.put(key, cached.get(key));
                    continue;
                }
                List<Expression> arguments = aggr.getChildExpressions();
                mCachedAggrValues.put(key, aggr.getFunction().runSimpleAggregation(arguments, this));
            }
        }
        catch (Exception ex)
        {
            throw new FormulaException("initializeOver(indices) failed: " + indices +
                                       ".", ex);
        }
        // Writes every stored value back into cached, so a later call with the same map reuses
        // them. A null map computes everything and returns null.
        if (cached != null)
            cached.putAll(mCachedAggrValues);
        return cached;
    }


    public Token.TYPE functorToTokenType(String functorName)
    {
        return mFunctionLibrary.functorToTokenType(functorName);
    }

    public String tokenTypeToFunctorName(Token.TYPE tokenType)
    {
        return mFunctionLibrary.tokenTypeToFunctorName(tokenType);
    }

    public Locale getLocale()
    {
        return mFunctionLibrary.getLocale();
    }

    public TimeZone getTimeZone()
    {
        return mFunctionLibrary.getTimeZone();
    }

    public int getDataSetSize()
    {
        return mDataSetSize;
    }

    public void addFieldVariable(Expression expr)
    {
        mFieldVariables.add(expr);
    }


    public void bindDataField(DataField fd)
    {
        String fld = fd.getFieldID();
        // Attaches the field to every variable whose untrimmed terminal value equals the ID.
        for (Expression expr : mFieldVariables)
        {
            String fld0 = expr.getTerminalValue();
            if (fld.equals(fld0))
            {
                expr.setDataField(fd);
                int sz = fd.size();
                // The data set size only grows here, to the largest bound field. setDataSetSize
                // can set it directly.
                if (sz > mDataSetSize)
                    mDataSetSize = sz;
            }
        }
    }

    public void setDataSetSize(int size)
    {
        mDataSetSize = size;
    }

    public void bindFieldVariablesAt(int index)
    {
        mCurrentBindingIndex = index;
        for (Expression var : mFieldVariables)
        {
            DataField fd = var.getDataField();
            // A variable with no bound field keeps its previous value.
            if (fd != null)
            {
                if (var.getDataType() == ExpressionContext.DATA_TYPE.DATE && var.isTerminal())
                {
                    String val = fd.getString(index);
                    // In order to be able to compare against empty date field, must set value to "" when val is null
                    var.setValue(val != null ? val : "");
                    continue;
                }
                // Non-date variables, and date variables that are not terminal, get the field's
                // raw value for the row.
                Object val = fd.getValue(index);
                var.setValue(val);
            }
        }
    }

    public Map<String, String> getTemplateMap()
    {
        return mFunctionLibrary.getTemplateMap();
    }

    public Number getCachedAggregateValue(String cacheID)
    {
        return mCachedAggrValues.get(cacheID);
    }


    public String dateToXsdDateString(Date dt)
    {
        // The shared mCalendar is changed on each call, then printed as an xsd:dateTime string.
        mCalendar.setTime(dt);
        return DatatypeConverter.printDateTime(mCalendar);
    }

    public Date xsdDateStringToDate(String xsdDateString)
    {
        // A string that is not a valid xsd:dateTime makes parseDateTime throw
        // IllegalArgumentException.
        Calendar cal = DatatypeConverter.parseDateTime(xsdDateString);
        return cal.getTime();
    }

    public ExpressionContext.DATA_TYPE getParameterDataType(String paramName)
    {
        return mExpressionContext.getParameterType(paramName);
    }

    public Object getParameterValue(String paramName)
    {
        return mExpressionContext.getParameterValue(paramName);
    }

    public String getExpressionText()
    {
        return mExpressionText;
    }

    public String getFormulaExpression()
    {
        // The text after {label} resolution, while getExpressionText returns it before resolution.
        return mFormulaExpression;
    }

    public boolean isNullsOrderFirst()
    {
        return bNullsOrderFirst;
    }

    public void setNullsOrderFirst(boolean nullsOrderFirst)
    {
        this.bNullsOrderFirst = nullsOrderFirst;
    }

    public void addAnalyticFunctionExpression(AnalyticFunctionExpression expr)
    {
        this.mAnalyticExpressions.add(expr);
    }

    public List<AnalyticFunctionExpression> getAnalyticFunctionExpressions()
    {
        return mAnalyticExpressions;
    }

    public int getCurrentBindingIndex()
    {
        // The row last passed to bindFieldVariablesAt, or 0 before any binding.
        return mCurrentBindingIndex;
    }

    /*********************** End of methods implementing the EvaluationContext interface
     **********************/

    private ExpressionContext mExpressionContext = null;
    private String mExpressionText = "";
    Map<String, String> mFieldTypes;
    private String mFormulaExpression = "";
    /**
     * Set only by the constructor that takes a formula element.
     */
    XMLElement mXptFormulaRoot = null;
    /**
     * Cache filled by the first getNormalizedFormulaExpression call.
     */
    String mNormalizedFormulaExpression = null;
    private Tokenizer mTokenizer = null;
    private List<Token> mTokens = null;
    private FunctionLibrary mFunctionLibrary = null;

    /** Calendar in the function library's locale and time zone.
     * Used to convert between Date and dateTime xsd string */
    Calendar mCalendar;
    /*binding values*/
    private Map<String, Object> mBindingValues = new HashMap<String, Object>();
    // data types of the variables, extended by registerVariable
    SortedMap<String, ExpressionContext.DATA_TYPE> mDataTypeMap = null;

    /**
     * Used fields and their data, filled by setData and read by getDataField.
     */
    private Map<String, DataField> mUsedFieldDataMap =
        new HashMap<String, DataField>();
    /** Field variables of the expression, bound to data fields and to the values of the current row. */
    private List<Expression> mFieldVariables = new ArrayList<Expression>();
    /**
     * Indices of the current group, replaced by setGroupIndices, initializeOver and
     * calculateSimpleAggregations.
     */
    private List<Integer> mGroupIndices = null;
    private int mDataSetSize = 0;
    private int mCurrentBindingIndex = 0; // current data row number
    private Set<String> mUsedFields = null;
    private List<AnalyticFunctionExpression> mAnalyticExpressions =
        new ArrayList<AnalyticFunctionExpression>();
    /**
     * Registered aggregates keyed by cache ID. As a TreeMap, it iterates them in sorted key order.
     */
    private Map<String, AggregateFunctionExpression> mCachedAggregations =
        new TreeMap<String, AggregateFunctionExpression>();
    /**
     * Aggregate results from the last initializeOver or calculateSimpleAggregations call, with
     * entries from earlier calls still present.
     */
    private Map<String, Number> mCachedAggrValues =
        new TreeMap<String, Number>();
    private boolean bNullsOrderFirst = false;

    /**
     * Static, so all contexts share it, and the latest constructed context's locale wins.
     */
    static DateFormatSymbols mSymbols = new DateFormatSymbols();
    private String[] mShortDayNames = null;
    private String[] mDayNames = null;
    private String[] mShortMonthNames = null;
    private String[] mMonthNames = null;

}
