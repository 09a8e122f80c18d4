/*
 * Turns one table of a parsed EFT template into XSL elements. getTransformedEFT walks the rows and
 * dispatches on them. A two-cell row is a keyword and its argument, sent by token type to
 * parseValue, parseDefinition, parseContext or parseSetting. A row of three or more cells is a
 * field row, and the first such row is read as its column header. Shared state lives in
 * ContextPool slots keyed on the output XMLDocument, and the definition being built sits in the
 * thread's ThreadContext. getContext must load both before any row is parsed, and setContext
 * writes the record name back at the end. Each emitted field builds xdoxslt set_variable and
 * append_to calls on $_XDOCTX that gather a record string, and each method returns the element
 * that later rows are appended under.
 */
package oracle.xdo.template.eft;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.ThreadContext;
import oracle.xdo.template.eft.def.EFTBlockDefinition;
import oracle.xdo.template.eft.def.EFTConcatDefinition;
import oracle.xdo.template.eft.def.EFTDefinition;
import oracle.xdo.template.eft.def.EFTDefinitionFactory;
import oracle.xdo.template.eft.def.EFTFieldDisplayCondition;
import oracle.xdo.template.eft.def.EFTLevelDefinition;
import oracle.xdo.template.eft.def.EFTReplaceCharsDefinition;
import oracle.xdo.template.eft.def.EFTSeqDefinition;
import oracle.xdo.template.eft.def.EFTStructuredConcatenationDefinition;
import oracle.xdo.template.eft.def.EFTVariableDefinition;
import oracle.xdo.template.eft.func.EFTSQLFunctionConverter;
import oracle.xdo.template.eft.func.XSLFunction;
import oracle.xdo.template.rtf.PDFPropertyProvider;
import oracle.xdo.template.rtf.RTFFixUp;
import oracle.xdo.template.rtf.group.RTFGroupProvider;
import oracle.xdo.template.rtf.table.RTFTable;
import oracle.xdo.template.rtf.table.RTFTableRow;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** * This class is a specific subclass of RTFTable for EFT templates.  It is responsible * for specific EFT Table parsing logic * @see EFTTemplate **/
public class EFTTable extends RTFTable implements
  EFTTransformable, EFTTextTokenTypes
{
    // From VersionInfo - recorded with CVS keywords
    public static final String RCS_ID =
    ("$Header: /export/home/cvsuser/cvsroot/ej/java/rtf/eft/EFTTable.java,v 1.45 2005/09/20 23:19:22 dev.user Exp $");
    public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, "oracle.xdo.template.eft");
    /**
     * Key under which the definition currently being built is kept in the thread's ThreadContext,
     * so static helpers such as generateName and parseSetting see the same definition as the
     * instance methods.
     */
    public static final String EFTDEFINITION = "EFTDefinition";

    // Default column definitions
    public static final Hashtable DEFAULT_COLUMN_DEFS_1 = new Hashtable(6);
    /**
     * Fallback header maps used by parseColumnDefs when a header row fails validation:
     * DEFAULT_COLUMN_DEFS_1 for fixed-position templates (type 2) and DEFAULT_COLUMN_DEFS_2 for
     * delimiter templates (type 1). Both are shared static maps and are returned as is, so callers
     * must not modify the result.
     */
    public static final Hashtable DEFAULT_COLUMN_DEFS_2 = new Hashtable(4);
    public static int variableCounter = 0;
    public static int mLengthMode;

    static
    {
        // Fixed-position layout: POSITION in column 0, LENGTH in 1, FORMAT in 2, PAD in 3 and DATA
        // in 4, which is why fixed rows need at least five cells.
        DEFAULT_COLUMN_DEFS_1.put("POSITION", new Integer(0));
        DEFAULT_COLUMN_DEFS_1.put("LENGTH", new Integer(1));
        DEFAULT_COLUMN_DEFS_1.put("FORMAT", new Integer(2));
        DEFAULT_COLUMN_DEFS_1.put("PAD", new Integer(3));
        DEFAULT_COLUMN_DEFS_1.put("DATA", new Integer(4));
        // Delimiter layout: POSITION and MAXIMUM LENGTH both map to column 0, so getTransformedEFT
        // finds the first cell under either name. FORMAT is column 1 and DATA column 2, and there
        // is no LENGTH or PAD.
        DEFAULT_COLUMN_DEFS_2.put("POSITION", new Integer(0));
        DEFAULT_COLUMN_DEFS_2.put("MAXIMUM LENGTH", new Integer(0));
        DEFAULT_COLUMN_DEFS_2.put("FORMAT", new Integer(1));
        DEFAULT_COLUMN_DEFS_2.put("DATA", new Integer(2));
    }

    /**
     * Converts a field's data expression into a named XSL template element, and supplies the
     * counter behind COND_ names. It is loaded from context slot 110 and is given the length mode
     * before each parse.
     */
    protected EFTSQLFunctionConverter mEsfc;
    protected Vector mConcatDefs;
    protected Vector mLevelDefs;
    /**
     * Maps the data string of every definition opened in parseDefinition to its definition object.
     * A second definition with the same data string replaces the first.
     */
    protected Hashtable mRuntimeKeywords = new Hashtable(10);
    /**
     * Sequence names that increaseSequenceNumbers checks on each record or level end. An entry is
     * removed as soon as its next-number call has been emitted.
     */
    protected Vector mSeqRefs;
    /**
     * Sequence definitions, keyed either by name plus increment level (from parseDefinition) or by
     * EFTSeqDefinition.makeRefKey of a record name (the record counters created in startRecord).
     */
    protected Hashtable mSeqDefs;
    /**
     * Names of the levels now open, innermost on top. END LEVEL truncates it at the closed level's
     * index.
     */
    protected Stack mLevelStack;
    /**
     * Name of the open record. An empty string means no record is open, which is what closeRecord
     * and startRecord test for.
     */
    protected String mRecordName;
    /**
     * Set to 1 for delimiter templates and 2 otherwise. getContext recomputes it on every load.
     */
    protected int mTemplateType = 2;
    /**
     * Entries of the form "fieldName,paramName" added by parseExpression for fields whose value is
     * filled in later. appendCallTemplates consumes them and clears the list when the record
     * closes.
     */
    protected Vector mCallTemplateNames;
    /**
     * Open block definitions. Only element 0 is ever consulted, by the block helpers and by END
     * FILLER BLOCK.
     */
    protected Vector mCurrentBlockDef;
    /**
     * Set in debug mode when a DISPLAY CONDITION opens an xsl:choose. closeRecord consumes it to
     * emit the placeholder output for the false branch, then clears it.
     */
    protected boolean mIsRecordDisplayCondition = false;
    protected Vector mDisplayConditions;
    protected Hashtable mVariableDefinitions;
    protected Hashtable mStructuredConcatenationDefs;
    /**
     * Maps a record name, or a level name followed by the level depth, to the value of
     * mLevelLength when that record or level started. The difference from the current length gives
     * the width of placeholder output in debug mode.
     */
    protected Hashtable mLevelLengthStack;
    /**
     * Running total of fixed-field lengths. It is reloaded from slot 116 and pushed back through
     * setGlobalLevelLength.
     */
    protected int mLevelLength;
    /**
     * When true, levels and record display conditions are wrapped in xsl:choose, and the xsl:when
     * branch later receives question-mark placeholder output.
     */
    protected Boolean mDebugMode;
    protected int mCharacterSetCodeLength;
    /**
     * Element whose templateNames attribute gathers the message template names built in
     * parseExpression.
     */
    protected XMLElement mRootTemplate;
    /**
     * Upper-cased global CASE CONVERSION setting, appended to ALPHA formats by
     * appendCaseConversionSetting.
     */
    protected String mCaseConversion;
    protected String mDefaultNamespaceURI;

    // The constructor
    public EFTTable(RTFGroupProvider group, PDFPropertyProvider ppp)
    {
        // Only passes the group and property providers to RTFTable. All EFT state stays unset
        // until getContext runs at the start of getTransformedEFT.
        super(group, ppp);
    }

    /* * Get the text of the cell. If the value flag is set, the text is tokenized * and the first EFTTextToken is returned with its type ID; otherwise the * text is returned as a token of type 1. **/
    protected static EFTTextToken getCellText(Object pContext,
                                              Element pResult,
                                              boolean pValueFlag)
    {
        // The raw cell text is decoded with RTFFixUp.decodeUnicodeString before any tokenizing.
        String nodeValue =
            RTFFixUp.decodeUnicodeString(((XMLElement)pResult).getText());

        // Without the value flag the whole decoded text is returned untrimmed as a type 1 token.
        // Field data cells are read this way, so their expressions reach the converter intact.
        if (!pValueFlag)
        {
            return (new EFTTextToken(nodeValue, 1));
        }
        else
        {
            // With the value flag the trimmed text is tokenized and only the first token is kept,
            // so trailing words in a keyword cell are ignored.
            Vector tokens = EFTTextToken.tokenizeText(pContext, nodeValue.trim());

            if (tokens.size() > 0)
            {
                return (EFTTextToken)tokens.elementAt(0);
            }
            else
            {
                // An empty cell gives an empty type 1 token. For two-cell rows, getTransformedEFT
                // skips the row when this value is empty.
                return (new EFTTextToken("", 1));
            }
        }
    }

    /**
     * The definition is stored per thread, not per table, so it carries across tables parsed on
     * the same thread until an END keyword clears the ThreadContext.
     */
    private static EFTDefinition getCurrentDef()
    {
        return ((EFTDefinition)(ThreadContext.currentContext()).get(EFTDEFINITION));
    }

    private static void setCurrentDef(EFTDefinition def)
    {
        ThreadContext.currentContext().put(EFTDEFINITION, def);
    }

    /**
     * Reloads every shared field from the ContextPool slots of pContext. It must run before any
     * row is parsed, because the fields are unset until then. parseDefinition also calls it again
     * after a definition ends. Slots holding Integers (116, 120) are unboxed, so they must already
     * be present.
     */
    protected final void getContext(XMLDocument pContext)
    {
        mConcatDefs = ((Vector)ContextPool.getContext(pContext, 103));
        mLevelDefs = ((Vector)ContextPool.getContext(pContext, 104));
        mSeqDefs = ((Hashtable)ContextPool.getContext(pContext, 105));
        mSeqRefs = ((Vector)ContextPool.getContext(pContext, 106));
        mStructuredConcatenationDefs =
            ((Hashtable)ContextPool.getContext(pContext, 0x7e));
        mLevelStack = ((Stack)ContextPool.getContext(pContext, 107));
        mRecordName = ((String)ContextPool.getContext(pContext, 108));
        mEsfc = ((EFTSQLFunctionConverter)ContextPool.getContext(pContext, 110));
        mCharacterSetCodeLength =
            ((Integer)ContextPool.getContext(pContext, 120)).intValue();

        // Inside a structured concatenation definition, the template type comes from that
        // definition's ELEMENT TEMPLATE TYPE parameter (not upper-cased). Otherwise it comes from
        // the upper-cased global TEMPLATE TYPE setting, which must then exist.
        String templateType =
            (getCurrentDef() != null &&
                                                   getCurrentDef() instanceof
                                                   EFTStructuredConcatenationDefinition) ?
            getCurrentDef().getParameter("ELEMENT TEMPLATE TYPE") :
            getGlobalSetting(pContext,
                                           "TEMPLATE TYPE").toUpperCase();

        mDebugMode = (Boolean)ContextPool.getContext(pContext, 23);

        // Only a value starting with DELIMITER selects delimiter handling. Any other value,
        // including a lower-case parameter value, gives type 2.
        if (templateType.startsWith("DELIMITER"))
        {
            mTemplateType = 1;
        }
        else
        {
            mTemplateType = 2;
        }

        mDisplayConditions =
            ((Vector)ContextPool.getContext(pContext, 114));
        mLevelLengthStack =
            ((Hashtable)ContextPool.getContext(pContext, 115));
        mLevelLength =
            ((Integer)ContextPool.getContext(pContext, 116)).intValue();
        mCallTemplateNames =
            ((Vector)ContextPool.getContext(pContext, 121));
        mRootTemplate =
        (XMLElement)ContextPool.getContext(pContext, 122);
        
        // The global CASE CONVERSION setting must exist, because toUpperCase is called on it
        // directly.
        this.mCaseConversion = getGlobalSetting(pContext, "CASE CONVERSION").toUpperCase();
        mCurrentBlockDef =
        ((Vector)ContextPool.getContext(pContext,
                                          117));
        mVariableDefinitions =
        ((Hashtable)ContextPool.getContext(pContext,
                                           0x7d));
        // The converter is set up only after every field has been loaded.
        mEsfc.setContext();
    }

    /**
     * Only the record name is written back, because it is the one field this class reassigns to a
     * new value. The level length is pushed separately through setGlobalLevelLength, and the other
     * fields are changed in place.
     */
    protected final void setContext(XMLDocument pContext)
    {
        ContextPool.addContext(pContext, 108, this.mRecordName);
    }

    /**
     * Main entry point: turns the table's rows into XSL under pParent and returns the element that
     * the next content should be appended to. That element may be deeper or shallower than
     * pParent, once levels, records or conditions have opened or closed.
     */
    public Node getTransformedEFT(XMLDocument pContext,
                                  Node pParent, Node pChild, boolean pClone)
    {
        // Cell tokens of the current row. The vector is reused and cleared at the end of each row.
        Vector columns = new Vector(6);
        // Index into mTransformedCells that advances across all rows, so it must move one step for
        // every cell of every row to stay aligned.
        int transIndex = 0;
        // Stays 0 until the first field row has been read as the column header.
        int originColumns = 0;
        int count;
        Hashtable columnDefinitions = null;
        Element parent = (Element)pParent;
        Vector cells;
        String comments;
        int position = 0;
        // Counts down from -1 to give each field whose POSITION is not a number its own negative
        // position. For example, two such rows get -2 and -3, which keeps their generated names
        // distinct.
        int startPosition = -1;

        // Stays empty unless the header has a COMMENTS column. Once set, it holds the latest row's
        // comment.
        comments = "";

        // Get all the context information
        getContext(pContext);
        for (int i = 0; i < mRows.size(); i++)
        {
            cells = ((RTFTableRow)mRows.elementAt(i)).getCells();
            Logger.log("-------cell per row: " + cells.size() + "---------",
                       1);
            count = cells.size();
            // A cell is tokenized only in the keyword position of a two-cell row, or in every cell
            // of a wider row until the header has been read. After that, data cells stay raw type
            // 1 tokens.
            for (int j = 0; j < count; j++)
            {
                // Check if the value is on the first column for some 2-column cases
                columns.addElement(getCellText(pContext,
                                               (Element)mTransformedCells.elementAt(transIndex++),
                                               (count == 2 && j == 0) ||
                                               (count > 2 &&
                                                originColumns == 0)));
                Logger.log("Adding: " + columns.lastElement(), 1);
            }
            // A two-cell row is a keyword (first cell) plus its argument (second cell). A row
            // whose keyword is empty is ignored.
            if (count == 2)
            {
                // Two colmuns within a table row
                EFTTextToken token1 =
                    (EFTTextToken)columns.elementAt(0);

                if (token1.getValue().length() > 0)
                {
                    EFTTextToken token0 =
                        (EFTTextToken)columns.elementAt(1);

                    // Dispatches on the keyword's token type: 5 goes to parseValue, 6 and 7 to
                    // parseDefinition, 3 to parseContext and 4 to parseSetting. Type 1 is accepted
                    // only inside a replace-characters definition.
                    switch (token1.getType())
                    {
                        case 5:
                            // parent is reassigned because these handlers may open or close XSL
                            // elements. Later rows must be appended under whatever they return.
                            parent =
                                    (Element)parseValue(token1.getValue(),
                                                        token0.getValue(),
                                                        pContext, parent);
                            break;
                        case 6:
                        case 7:
                            // The keyword is upper-cased and the argument is trimmed with
                            // backticks turned into apostrophes, so definition keywords match
                            // case-insensitively.
                            parent =
                                    (Element)parseDefinition(token1.getValue().toUpperCase(),
                                                             getValidString(token0),
                                                             pContext,
                                                             parent);
                            break;
                        case 3:
                            parent =
                                    (Element)parseContext(token1.getValue(),
                                                          token0.getValue(),
                                                          pContext, parent);
                            break;
                        case 4:
                            // Settings change only shared maps or the current definition, so
                            // parent is left unchanged.
                            parseSetting(pContext, parent,
                                         token1.getValue(),
                                         token0.getValue(), pContext);
                            break;
                        // Within a replace-characters definition, a plain row is a character
                        // mapping. Both cells are passed as written, with no upper-casing or
                        // trimming.
                        case 1:
                            if (getCurrentDef() != null &&
                                getCurrentDef() instanceof
                                EFTReplaceCharsDefinition)
                            {
                                parent =
                                        (Element)parseDefinition(token1.getValue(),
                                                                 token0.getValue(),
                                                                 pContext,
                                                                 parent);
                            }
                            else
                            {
                                Logger.log("ERROR: unknown type holder: " +
                                                       token1, 5);
                            }
                        break;
                        default:
                            Logger.log("ERROR: unknown type holder: " +
                                                   token1, 5);
                        break;
                    }
                }
            }
            else if (count >= 3)
            {
                // Column cases
                if (cells.size() >= 5 &&
                                     mTemplateType == 2)
                {
                    // The first qualifying row is taken as the header. parseColumnDefs maps its
                    // names to column indexes, or falls back to the defaults.
                    if (originColumns == 0)
                    {
                        // Get the column definition and make it back
                        originColumns = 1;
                        columnDefinitions =
                                parseColumnDefs(columns, 2);
                    }
                    else
                    {
                        // Process data
                        if (columnDefinitions.containsKey("COMMENTS"))
                        {
                            // The COMMENTS cell becomes the text of the Render comment that
                            // parseExpression emits before the field.
                            comments =
                                    getValidString((EFTTextToken)columns.elementAt(((Integer)columnDefinitions.get("COMMENTS")).intValue()));
                        }
                        // A POSITION cell that is not an integer yields -1 and is replaced with
                        // the next negative counter value.
                        position =
                                getValidInt((EFTTextToken)columns.elementAt(((Integer)columnDefinitions.get("POSITION")).intValue()));
                        if (position == -1)
                        {
                            startPosition--;
                            position = startPosition;
                        }

                        // Emits a fixed-width field: its length, its format (with case conversion
                        // appended for ALPHA), its padding parsed from the PAD cell, and the DATA
                        // expression.
                        parseExpression(position,
                                        getValidInt((EFTTextToken)columns.elementAt(((Integer)columnDefinitions.get("LENGTH")).intValue())),
                                                 EFTFormat.parseFormat(this.appendCaseConversionSetting(getValidString((EFTTextToken)columns.elementAt(((Integer)columnDefinitions.get("FORMAT")).intValue())))),
                                                 EFTPadding.parsePadding(getValidString((EFTTextToken)columns.elementAt(((Integer)columnDefinitions.get("PAD")).intValue()))),
                                                 getValidString((EFTTextToken)columns.elementAt(((Integer)columnDefinitions.get("DATA")).intValue())),
                                                 comments, pContext, parent);
                        // The LENGTH cell is read again so it can be added to the running lengths.
                        // A non-numeric length adds -1.
                        position =
                                getValidInt((EFTTextToken)columns.elementAt(((Integer)columnDefinitions.get("LENGTH")).intValue()));
                        // Inside a field display condition, the definition's display length grows
                        // by each field's length.
                        if (getCurrentDef() instanceof
                            EFTFieldDisplayCondition)
                        {
                            ((EFTFieldDisplayCondition)getCurrentDef()).incrementDisplayLengthParameter(position);
                        }
                        // Adds the field's length to the running total. For example, fields of
                        // lengths 10 and 5 add 15, which later gives the width of question-mark
                        // placeholders.
                        mLevelLength += position;
                    }
                }
                else if (mTemplateType == 1)
                {
                    if (originColumns == 0)
                    {
                        // Get the column definition and make it back
                        originColumns = 1;
                        // Delimiter headers are checked against DEFAULT_COLUMN_DEFS_2, where
                        // either POSITION or MAXIMUM LENGTH is enough.
                        columnDefinitions =
                                parseColumnDefs(columns, 1);
                    }
                    else
                    {
                        // Process data
                        if (columnDefinitions.containsKey("COMMENTS"))
                        {
                            comments =
                                    getValidString((EFTTextToken)columns.elementAt(((Integer)columnDefinitions.get("COMMENTS")).intValue()));
                        }
                        // POSITION is preferred when present; otherwise MAXIMUM LENGTH is used.
                        // The value becomes both the name position and the maximum length passed
                        // to the delimiter parseExpression.
                        if (columnDefinitions.containsKey("POSITION"))
                        {
                            position =
                                    getValidInt((EFTTextToken)columns.elementAt(((Integer)columnDefinitions.get("POSITION")).intValue()));
                        }
                        else
                        {
                            position =
                                    getValidInt((EFTTextToken)columns.elementAt(((Integer)columnDefinitions.get("MAXIMUM LENGTH")).intValue()));
                        }
                        // Emits a delimiter field. There is no padding, and the running length
                        // total is not updated.
                        parseExpression(position,
                                        EFTFormat.parseFormat(this.appendCaseConversionSetting(getValidString((EFTTextToken)columns.elementAt(((Integer)columnDefinitions.get("FORMAT")).intValue())))),
                                                 getValidString((EFTTextToken)columns.elementAt(((Integer)columnDefinitions.get("DATA")).intValue())),
                                                 comments, pContext, parent);
                    }
                }
            }
            // Clears the row's tokens so the next row's indexes start at 0.
            columns.removeAllElements();
        }
        // The running length is written back to the shared slot only while a level is open.
        if (getLevelCount(pContext) > 0)
        {
            setGlobalLevelLength(pContext, mLevelLength);
        }
        // Saves the record name so a later table continues the same open record.
        setContext(pContext);
        return parent;
    }

    /**
     * Maps each header cell's text to its column index. If a name repeats, the later column wins.
     * Validation then requires every default key, except that a delimiter header (type 1) may have
     * either POSITION or MAXIMUM LENGTH. For example, a delimiter header of MAXIMUM LENGTH,
     * FORMAT, DATA is accepted, while FORMAT, DATA, NOTE falls back to the defaults.
     */
    protected final static Hashtable parseColumnDefs(Vector columns,
                                                     int type)
    {
        Hashtable _columnDefs = new Hashtable(columns.size());

        for (int i = 0; i < columns.size(); i++)
        {
            _columnDefs.put(((EFTTextToken)columns.elementAt(i)).getValue(),
                            new Integer(i));
        }

        boolean isValid = true;
        Enumeration keys =
            type == 2 ? DEFAULT_COLUMN_DEFS_1.keys() :
            DEFAULT_COLUMN_DEFS_2.keys();

        while (keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();

            // A key is missing unless this is a delimiter header where the key is POSITION and
            // MAXIMUM LENGTH is present, or the other way round. Any other missing key makes the
            // header invalid.
            if (!_columnDefs.containsKey(key) &&
                (type != 1 ||
                ((!"POSITION".equals(key) ||
                !_columnDefs.containsKey("MAXIMUM LENGTH")) &&
                (!"MAXIMUM LENGTH".equals(key) ||
                !_columnDefs.containsKey("POSITION")))))
            {
                isValid = false;
                break;
            }
        }
        if (!isValid)
        {
            Logger.log("Invalid column definition found, fail back to use default definition",
                       5);
            // Extra columns such as COMMENTS are lost when the defaults are used, because the
            // default maps hold no COMMENTS key.
            return type == 2 ? DEFAULT_COLUMN_DEFS_1 :
                   DEFAULT_COLUMN_DEFS_2;
        }
        else
        {
            return _columnDefs;
        }
    }

    /**
     * Emits one fixed-width field. It builds a named value template at document level, calls it or
     * sets a placeholder for it, adds its length to the record length variable where the value is
     * produced directly, and always ends by appending the field's variable to the record's
     * variable.
     */
    protected final void parseExpression(int pPosition, int pLength,
                                         EFTFormat pFormat,
                                         EFTPadding pPadding,
                                         String pConcatString,
                                         String pComments,
                                         XMLDocument pContext,
                                         Element pParent)
    {
        Element value;
        // Length mode defaults to CHARACTER unless the global settings map (slot 7) has OUTPUT
        // LENGTH MODE.
        String lengthMode = "CHARACTER";
        if (((Hashtable)ContextPool.getContext(pContext,
                                               7)).get("OUTPUT LENGTH MODE") !=
            null)
        {
            lengthMode =
                    ((Hashtable)ContextPool.getContext(pContext,
                                                       7)).get("OUTPUT LENGTH MODE").toString();
        }
        // Character set defaults to utf-8 unless OUTPUT CHARACTER SET is set globally. Padding
        // uses it together with the length mode.
        String characterSet =
            "utf-8";
        if (((Hashtable)ContextPool.getContext(pContext,
                                               7)).get("OUTPUT CHARACTER SET") !=
            null)
        {
            characterSet =
                    ((Hashtable)ContextPool.getContext(pContext,
                                                       7)).get("OUTPUT CHARACTER SET").toString();
        }
        if (pPadding != null)
        {
            pPadding.setPaddingMode(lengthMode);
            pPadding.setEncode(characterSet);
        }
        pParent.appendChild(pContext.createComment("Render: " + pComments));
        // Builds a field name such as L1R3P5L10 (level 1, record 3, position 5, length 10). Inside
        // a structured concatenation it gets the definition name as a prefix, which keeps names
        // unique per record and field.
        String psFieldName = generateName(pContext, pPosition, pLength);

        mEsfc.setLengthMode(lengthMode);
        Element valueElement =
            mEsfc.parse(pConcatString, psFieldName, pLength, pPadding,
                        pFormat);

        // The value template is appended to the document element, so it becomes a top-level named
        // template that a call can reach.
        pContext.getDocumentElement().appendChild(valueElement);
        String recordName = generateRecordName(pContext);

        // A paramName attribute means the field's value is not produced directly. A placeholder
        // string $name$ goes into the record now and is swapped for the real value later.
        if (valueElement.getAttributeNode("paramName") != null)
        {
            String paramValue =
                valueElement.getAttributeNode("paramName").getNodeValue();

            // For message parameters, the field variable is set to its own placeholder, the
            // placeholder is added to the MESSAGETEMPLATES list, and a template name of
            // fieldName$suffix is added to the root template. The suffix is the text after the
            // first comma of paramName: for paramName MESSAGE,X and field L1R3P5L10 the name is
            // L1R3P5L10$X.
            if (paramValue.indexOf("MESSAGE") > -1)
            {
                /*
                         * 1. created set_variable($_XDOCTX,'L2R1P8S1', string('$L2R1P8S1$'))
                         * 2. append L2R1P8S1 variable to root template params
                         */
                StringBuffer setVarString = new StringBuffer();
                setVarString.append("xdoxslt:").append("set_variable($").append("_XDOCTX").append(",'").append(psFieldName).append("', string('$").append(psFieldName).append("$'))");
                XSLFunction.appendValueOf(pContext, pParent,
                                          setVarString.toString());
                
                setVarString = new StringBuffer();
                setVarString.append("xdoxslt:").append("append_to($").append("_XDOCTX").append(", 'MESSAGETEMPLATES',").append(" string('$").append(psFieldName).append("$,'))");
                XSLFunction.appendValueOf(pContext, pParent,
                                          setVarString.toString());

                String templateName =
                        psFieldName + "$" + paramValue.substring(paramValue.indexOf(",") +
                                                                 1);
                // A name is appended after a comma when templateNames already exists; otherwise it
                // starts the attribute.
                mRootTemplate.setAttribute("templateNames",
                                           mRootTemplate.getAttributeNode("templateNames")
                                           != null ?
                                           mRootTemplate.getAttribute("templateNames") +
                                           "," + templateName : templateName);
                // The helper attribute is removed so it does not remain in the emitted template.
                valueElement.removeAttribute("paramName");
            }
            else
            {
                // Other parameterised fields are queued as fieldName,paramName for
                // appendCallTemplates. The field variable holds the $paramName$ placeholder until
                // the record closes.
                mCallTemplateNames.addElement(psFieldName + "," +
                                              valueElement.getAttributeNode("paramName").getNodeValue());
                StringBuffer valueSelectString = new StringBuffer(100);
                valueSelectString.append("xdoxslt:").append("set_variable($").append("_XDOCTX").append(",'").append(psFieldName).append("', string('$").append(valueElement.getAttribute("paramName")).append("$'))");
                XSLFunction.appendValueOf(pContext, pParent,
                                          valueSelectString.toString());
                valueElement.removeAttribute("paramName");
            }
        }
        else
        {
            // A directly valued field calls its template, then adds the string length of its
            // variable to the record length variable (record name plus L).
            XSLFunction.appendCall(pContext, pParent, psFieldName);
            value = EFTTemplate.createXSLElement(pContext, "value-of");
            StringBuffer lengthSelectString = new StringBuffer();
            lengthSelectString.append("xdoxslt:").append("set_variable($").append("_XDOCTX").append(", '").append(recordName).append("L").append("', ").append("number(").append("xdoxslt:").append("get_variable($").append("_XDOCTX").append(", '").append(recordName).append("L").append("')) + string-length(").append("xdoxslt:").append("get_variable($").append("_XDOCTX").append(", '").append(psFieldName).append("')))");
            value.setAttribute("select", lengthSelectString.toString());
            pParent.appendChild(value);
        }
        // Every path appends the field's variable to the record variable. Only the placeholder
        // text differs between the parameterised paths.
        value = EFTTemplate.createXSLElement(pContext, "value-of");
        StringBuffer valueSelectString = new StringBuffer();
        valueSelectString.append("xdoxslt:").append("append_to($").append("_XDOCTX").append(", '").append(recordName).append("', ").append("xdoxslt:").append("get_variable($").append("_XDOCTX").append(", '").append(psFieldName).append("'))");
        value.setAttribute("select", valueSelectString.toString());
        pParent.appendChild(value);
    }

    /**
     * Emits one delimiter field. The name is built with no length, so it ends in S plus the
     * sequence count, which is then incremented: for example L1R3P2S0, then L1R3P2S1. The position
     * is also passed to the converter as the length, and no record length is tracked.
     */
    protected final void parseExpression(int pPosition,
                                         EFTFormat pFormat,
                                         String pConcatString,
                                         String pComments,
                                         XMLDocument pContext,
                                         Element pParent)
    {
        pParent.appendChild(pContext.createComment("Render: " + pComments));

        /* Create a new parameter with the name genrated. */
        String paramName = generateName(pContext, pPosition);
        // Same OUTPUT LENGTH MODE lookup as the fixed-width variant. No padding is set up here.
        String lengthMode = "CHARACTER";
        if (((Hashtable)ContextPool.getContext(pContext,
                                               7)).get("OUTPUT LENGTH MODE") !=
            null)
        {
            lengthMode =
                    ((Hashtable)ContextPool.getContext(pContext,
                                                       7)).get("OUTPUT LENGTH MODE").toString();
        }
        mEsfc.setLengthMode(lengthMode);
        Element valueElement =
            mEsfc.parse(pConcatString, paramName, pPosition, null, pFormat);

        pContext.getDocumentElement().appendChild(valueElement);
        XSLFunction.appendCall(pContext, pParent, paramName);
        String recordName = generateRecordName(pContext);

        Element value =
            EFTTemplate.createXSLElement(pContext, "value-of");
        StringBuffer valueSelectString = new StringBuffer();
        valueSelectString.append("xdoxslt:").append("append_to($").append("_XDOCTX").append(", '").append(recordName).append("', ").append("xdoxslt:").append("get_variable($").append("_XDOCTX").append(", '").append(paramName).append("'))");
        value.setAttribute("select", valueSelectString.toString());
        pParent.appendChild(value);
    }

    /**
     * Creates a condition template named COND_ plus the converter's next counter, which stores its
     * result in a variable of that name plus _V. The variable name is returned, and callers read
     * it with EFTDefinition.getGVString.
     */
    protected final String parseConditionExpression(XMLDocument pContext,
                                                    Element pParent,
                                                    String pExpr)
    {
        String psName = "COND_" + mEsfc.nextVariable();
        String condName = psName + "_V";

        // Call the condition template
        XSLFunction.appendCall(pContext, pParent, psName);
        pParent.appendChild(pContext.createComment("Check Condition: " +
                                                   psName));

        // Passing -1 as the length and no padding makes the converter treat the expression as a
        // condition.
        Element valueElement =
            mEsfc.parse(pExpr, psName, -1, null, condName);

        pContext.getDocumentElement().appendChild(valueElement);
        return condName;
    }

    /**
     * Handles definition keywords in three ways. A start keyword (DEFINE ..., REPLACE CHARACTERS,
     * BEGIN FILLER BLOCK, FIELD DISPLAY CONDITION) creates a new current definition. A keyword
     * beginning with END finishes the current definition, emits its XSL and files it by kind. Any
     * other keyword is set as a parameter of the current definition. It returns the element later
     * rows go under.
     */
    protected final Node parseDefinition(String pType, String pData,
                                         XMLDocument pContext,
                                         Element pParent)
    {
        Vector params = new Vector();
        String name;

        if (pType.startsWith("DEFINE ") || pType.equals("REPLACE CHARACTERS") ||
            pType.equals("BEGIN FILLER BLOCK") ||
            pType.equals("FIELD DISPLAY CONDITION"))
        {
            // These three kinds get a parameter vector that starts with the debug flag. A display
            // condition also carries its data. A filler block gets the value 100 and sets the
            // global MESSAGE flag. The other two get the parent element and the document.
            if (pType.equals("BEGIN FILLER BLOCK") || pType.equals("DEFINE STRUCTURED CONCATENATION") || pType.equals("FIELD DISPLAY CONDITION"))
            {
                params.addElement(this.mDebugMode);

                if (pType.equals("FIELD DISPLAY CONDITION"))
                {
                    params.addElement(pData);
                }

                if (pType.equals("BEGIN FILLER BLOCK"))
                {
                    params.addElement(new Integer(100));
                    ((Hashtable)ContextPool.getContext(pContext,
                                                       7)).put("MESSAGE",
                                                                           Boolean.TRUE);
                }
                else
                {
                    params.addElement(pParent);
                    params.addElement(pContext);
                }
            }
            // The factory overload that takes parameters is used only when something was
            // collected, so plain DEFINE keywords use the three-argument form.
            setCurrentDef(params.size() > 0 ?
                          EFTDefinitionFactory.newInstance(pType, pData,
                                                           params, mEsfc) :
                          EFTDefinitionFactory.newInstance(pType, pData,
                                                           mEsfc));
            // Block definitions are recorded for the block helpers. A field display condition
            // opens its own element, and that element becomes the parent for the fields inside it.
            if (getCurrentDef() instanceof EFTBlockDefinition)
            {
                mCurrentBlockDef.addElement((EFTBlockDefinition)getCurrentDef());
            }
            else if (getCurrentDef() instanceof EFTFieldDisplayCondition)
            {
                pParent =
                        ((EFTFieldDisplayCondition)getCurrentDef()).parseDisplayCondition();
            }
            getCurrentDef().setUserDefined(true);
            mEsfc.getCurrentDefinitionContext(getCurrentDef());
            // The definition is filed under its data string in the runtime keyword map.
            this.mRuntimeKeywords.put(pData, getCurrentDef());
        }
        else if (pType.startsWith("END ") ||
                 pType.startsWith("END FILLER BLOCK") ||
                 pType.equals("END STRUCTURED CONCATENATION") ||
                 pType.equals("END FIELD DISPLAY CONDITION"))
        {
            // An END with no open definition is logged and ignored, and the parent stays
            // unchanged.
            if (this.getCurrentDef() == null)
            {
                Logger.log("Invalid definition endding found, statement ignored: " +
                                                           pType + ", " +
                                                           pData,
                                                           5);
            }
            else
            {
                // The finished definition emits its XSL and may return a different parent.
                pParent =
                        getCurrentDef().getXSL(pContext, pParent);
                name = getCurrentDef().getName();
                if (getCurrentDef() instanceof EFTConcatDefinition)
                {
                    mConcatDefs.addElement(name);
                }
                else if (getCurrentDef() instanceof EFTLevelDefinition)
                {
                    // A level is kept only the first time its name appears, so findLevel always
                    // returns the earliest definition.
                    if (findLevel(mLevelDefs, name) == null)
                    {
                        mLevelDefs.addElement(getCurrentDef());
                    }
                }
                else if (getCurrentDef() instanceof EFTSeqDefinition)
                {
                    // Sequences are keyed by name plus increment level, which matches the
                    // name-plus-level lookup in increaseSequenceNumbers.
                    mSeqDefs.put(name +
                                 String.valueOf(((EFTSeqDefinition)getCurrentDef()).getIncre()),
                                 getCurrentDef());
                }
                else if (getCurrentDef() instanceof
                         EFTStructuredConcatenationDefinition)
                {
                    mStructuredConcatenationDefs.put(getCurrentDef().getName(),
                                                     getCurrentDef());
                }
                else if (getCurrentDef() instanceof
                         EFTVariableDefinition)
                {
                    mVariableDefinitions.put(getCurrentDef().getName(),
                                             ((EFTVariableDefinition)getCurrentDef()));
                }
                ThreadContext.currentContext();
                // Clears the thread context, dropping the current definition, so later rows are
                // handled outside any definition.
                ThreadContext.clear();

                // Reset the whole context one more time as the current definition may change
                setContext(pContext);
                // The record name is saved and everything is reloaded, so fields that depend on
                // the current definition, such as the template type, are recomputed without it.
                getContext(pContext);
            }
        }
        else
        {
            if (this.getCurrentDef() == null)
            {
                Logger.log("Invalid definition statement found, statement ignored: " +
                                                           pType + ", " +
                                                           pData,
                                                           5);
            }
            else
            {
                // A parameter keyword outside any definition is logged and ignored.
                this.getCurrentDef().setParameter(pType, pData);
            }
        }
        // While a structured concatenation is open, and the keyword is not an END, later rows go
        // into the definition's own context element. Otherwise the possibly changed parent is
        // returned.
        return getCurrentDef() instanceof
               EFTStructuredConcatenationDefinition &&
               !pType.startsWith("END ") ?
               ((EFTStructuredConcatenationDefinition)getCurrentDef()).getContext() :
               pParent;
    }

    /**
     * Handles type-5 keywords. NEW RECORD and VARIABLE take the trimmed argument; any other
     * keyword leaves the parent unchanged.
     */
    protected final Node parseValue(String pType, String pData,
                                    XMLDocument pContext, Element pParent)
    {
        if ("NEW RECORD".equals(pType))
        {
            return startRecord(pContext, pParent, pData.trim());
        }
        else if ("VARIABLE".equals(pType))
        {
            return startVariable(pContext, pParent, pData.trim());
        }
        else
        {
            return pParent;
        }
    }

    /* * Create node for new record. **/
    protected final Node startRecord(XMLDocument pContext,
                                     Element pParent, String pName)
    {
        // Starts a record: it implicitly closes any open record, registers a record counter
        // sequence the first time a record name is seen, moves to a new record number, and emits
        // XSL that clears the record's string and length variables.
        String psRecord;
        String refKey;

        Element result = pParent;

        // end record
        if (!"".equals(mRecordName))
        {
            // Opening a record closes the previous one, so records need no explicit end. The
            // returned element may be an ancestor of pParent, because closeRecord climbs out to
            // the enclosing loop.
            result = closeRecord(pContext, result);
        }

        this.mRecordName = pName;
        // The running length at record start is saved under the record name. closeRecord subtracts
        // it to size the debug placeholder.
        mLevelLengthStack.put(mRecordName, new Integer(mLevelLength));
        refKey = EFTSeqDefinition.makeRefKey(pName);
        // Each record name gets its own counter sequence, named after the record with an _RC
        // suffix. It resets per PERIODIC_SEQUENCE, counts records and starts at 0, and its XSL is
        // emitted under the element in slot 109. Later records with the same name reuse it.
        if (!mSeqDefs.containsKey(refKey))
        {
            EFTDefinition temp =
                EFTDefinitionFactory.newInstance("DEFINE SEQUENCE",
                                                 pName + "_RC", mEsfc);

            temp.setParameter("RESET AT LEVEL",
                              "PERIODIC_SEQUENCE");
            temp.setParameter("INCREMENT BASIS",
                              "RECORD_COUNTER");
            temp.setParameter("START AT", "0");
            temp.getXSL(pContext,
                        (Element)ContextPool.getContext(pContext, 109));
            mSeqDefs.put(refKey, temp);
        }
        // Raises the record count, so the generated record name moves on, for example from L1R3 to
        // L1R4.
        addRecordCount(pContext);
        psRecord = generateRecordName(pContext);

        StringBuffer valueSelectString = new StringBuffer();
        // The record variable starts as an empty string and its length variable (name plus L) at
        // 0. Field XSL appends to both.
        valueSelectString.append("xdoxslt:").append("set_variable($").append("_XDOCTX").append(", '").append(psRecord).append("', ").append(" string(''))");
        Element setValue =
        XSLFunction.createXSLElement(pContext, "value-of");
        setValue.setAttribute("select", valueSelectString.toString());
        result.appendChild(setValue);

        //Record Length        
        valueSelectString = new StringBuffer();
        valueSelectString.append("xdoxslt:").append("set_variable($").append("_XDOCTX").append(", '").append(psRecord).append("L").append("', ").append(" number(0))");
        setValue = XSLFunction.createXSLElement(pContext, "value-of");
        setValue.setAttribute("select", valueSelectString.toString());
        result.appendChild(setValue);
        
        // create comment
        result.appendChild(pContext.createComment("Control: ===== START RECORD: " +
                                                  mRecordName +
                                                  " ====="));
        // The active block is initialized under pParent, not under the element returned after
        // closing the previous record.
        initializeActiveBlock(pContext, pParent);
        return result;
    }

    /**
     * Accepts name=xpath. The tokenizer must yield exactly two pieces, so an argument with no '=',
     * a leading '=', or a second '=' in the expression is logged and skipped. For TOTAL=sum(X) it
     * emits set_variable($_XDOCTX, 'RV_TOTAL',sum(X)), and maps TOTAL to the matching get_variable
     * call in the variable definitions.
     */
    protected final Node startVariable(XMLDocument pContext,
                                       Element pParent, String pName)
    {
        //check syntax        
        StringTokenizer st = new StringTokenizer(pName, "=");
        if (st.countTokens() == 2)
        {
            StringBuffer valueSelectString = new StringBuffer(100);
            valueSelectString.append("xdoxslt:").append("set_variable($").append("_XDOCTX").append(", '").append("RV_").append(pName.substring(0,
                                                                                                                 pName.indexOf("="))).append("',").append(pName.substring(pName.indexOf("=") +
                                                                                                                                                                          1)).append(")");
            XSLFunction.appendValueOf(pContext, pParent,
                                      valueSelectString.toString());
            valueSelectString = new StringBuffer(100);
            valueSelectString.append("xdoxslt:").append("get_variable($").append("_XDOCTX").append(", '").append("RV_").append(pName.substring(0,
                                                                                                                 pName.indexOf("="))).append("')");
            mVariableDefinitions.put(pName.substring(0, pName.indexOf("=")),
                                     valueSelectString.toString());
        }
        else
        {
            Logger.log("Invalid Xpath found in VARIABLE Declaration: " +
                                                       pName, 5);
        }
        return pParent;
    }

    /**
     * Applies a type-4 setting. INVALID CHARACTERS registers removals, and NAMESPACE or DEFAULT
     * NAMESPACE stores prefix=uri in slot 124. Anything else goes to the current structured
     * concatenation if one is open, or otherwise to the global settings map (slot 7) that
     * getGlobalSetting and parseExpression read. Matching is case-insensitive, and pGC is the
     * object used for the map lookups.
     */
    protected final static void parseSetting(XMLDocument pContext,
                                             Element pParent,
                                             String pType,
                                             String pData, Object pGC)
    {
        int index;

        if ("INVALID CHARACTERS".equals(pType.toUpperCase()))
        {
            parseInvalidCharacters(pContext, pParent,
                                   EFTReplaceCharsDefinition.parseSpecialCharacters(pData).toCharArray());
        }
        else if ("NAMESPACE".equals(pType.toUpperCase()) ||
                 "DEFAULT NAMESPACE".equals(pType.toUpperCase()))
        {
            // The '=' must not be the first character. A missing '=' or an empty prefix leaves the
            // namespace map unchanged, and both sides are trimmed.
            index = pData.indexOf("=");
            if (index > 0 && index < pData.length())
            {
                ((Hashtable)ContextPool.getContext(pGC,
                                                   124)).put(pData.substring(0,
                        index).trim(),
                        pData.substring(index +
                                        1,
                                        pData.length()).trim());
            }
        }
        else
        {
            if (getCurrentDef() instanceof EFTStructuredConcatenationDefinition)
            {
                getCurrentDef().setParameter(pType, pData);
            }
            else
            {
                ((Hashtable)ContextPool.getContext(pGC,
                                                   7)).put(pType,
                                                                       pData);
            }
        }
    }

    /**
     * Emits one register call per character, each mapping that one-character string to the empty
     * string, so every listed character is removed. The one-element array is reused for each
     * character.
     */
    protected final static void parseInvalidCharacters(XMLDocument pContext,
                                                       Element pParent,
                                                       char[] pValue)
    {
        pParent.appendChild(pContext.createComment("Definition: Invalid Characters"));
        char[] provisional = new char[1];

        for (int i = 0; i < pValue.length; i++)
        {
            provisional[0] = pValue[i];
            XSLFunction.appendValueOf(pContext, pParent,
                                      EFTReplaceCharsDefinition.getRegisterCallString(new String(provisional),
                    ""));
        }
    }

    /**
     * Emits next-number calls for referenced sequences whose increment level is pLevel. Callers
     * pass 11 at a record end and 12 at a level end.
     */
    protected final void increaseSequenceNumbers(XMLDocument pContext,
                                                 Element pParent,
                                                 int pLevel)
    {
        EFTSeqDefinition temp;
        boolean flag;

        // Increase the sequence numbers related to a certain LEVEL change
        for (int i = mSeqRefs.size() - 1; i >= 0; i--)
        {
            // The loop runs backwards so that removing entry i does not skip the next one. Each
            // reference fires at most once.
            temp =
                    (EFTSeqDefinition)mSeqDefs.get((String)mSeqRefs.elementAt(i) +
                                                   String.valueOf(pLevel));
            if (temp != null)
            {
                flag = true;
                // A sequence tied to a named level fires only when that level is the innermost
                // open one. Otherwise it stays queued.
                if (temp.getIncreLevelName() != null)
                {
                    flag =
                            ((String)mLevelStack.peek()).equals(temp.getIncreLevelName());
                }
                if (flag)
                {
                    pParent.appendChild(pContext.createComment("Control: Increase sequence number '" +
                                                               temp.getName() +
                                                               "', level: " +
                                                               pLevel));
                    temp.makeNextNumberCall(pContext, pParent);
                    mSeqRefs.removeElementAt(i);
                }
            }
        }
    }

    /**
     * Emits reset calls for sequences whose reset mode is 2 and whose reset level equals
     * pLevelName, exactly and case-sensitively. parseContext calls it right after a level's loop
     * opens.
     */
    protected final void resetSequenceNumbers(XMLDocument pContext,
                                              Element pParent,
                                              String pLevelName)
    {
        Enumeration seqDefs = mSeqDefs.elements();
        EFTSeqDefinition temp;

        while (seqDefs.hasMoreElements())
        {
            temp = (EFTSeqDefinition)seqDefs.nextElement();
            if (temp.getReset() == 2 &&
                pLevelName.equals(temp.getResetLevel()))
            {
                temp.makeResetNumberCall(pContext, pParent);
                pParent.appendChild(pContext.createComment("Control: Reset sequence number '" +
                                                           temp.getName() +
                                                           "', level: " +
                                                           pLevelName));
            }
        }
    }

    // resolve level definitions
    protected final static String resolveLevel(XMLDocument pContext,
                                               Element pParent,
                                               Vector pLevelDefs,
                                               String pName)
    {
        // A defined level gives its own group select string. A select containing "|" is read by
        // parseContext as a for-each-group select and a grouping key. An undefined name becomes a
        // plain column path.
        EFTLevelDefinition temp = findLevel(pLevelDefs, pName);

        if (temp != null)
        {
            return (temp.makeGroupSelectString(pContext, pParent));
        }
        else
        {
            return XSLFunction.createColumnName(pName, true);
        }
    }

    // find level definitions
    protected final static EFTLevelDefinition findLevel(Vector pLevelDefs,
                                                        String pName)
    {
        // Linear search for the first definition with exactly this name, case-sensitive. Returns
        // null when none matches.
        EFTLevelDefinition temp;

        for (int i = 0; i < pLevelDefs.size(); i++)
        {
            temp = (EFTLevelDefinition)pLevelDefs.elementAt(i);
            if (pName.equals(temp.getName()))
            {
                return temp;
            }
        }
        return null;
    }

    /**
     * Emits a call to the _VARIABLE_DEFINITION_ template of each variable whose BASE LEVEL
     * parameter equals the level name, ignoring case. Calls follow the Hashtable's enumeration
     * order, not declaration order, and every value in the map is cast to EFTVariableDefinition.
     */
    protected final static void resolveVariableDefinitions(XMLDocument pContext,
                                                           Element pParent,
                                                           Vector pLevelDefs,
                                                           String pLevelName,
                                                           Hashtable pVariableDefs)
    {
        Enumeration variabeDefs;
        EFTVariableDefinition runtimeVarDef;
        EFTLevelDefinition temp = findLevel(pLevelDefs, pLevelName);

        variabeDefs = pVariableDefs.elements();
        while (variabeDefs != null && variabeDefs.hasMoreElements())
        {
            runtimeVarDef = (EFTVariableDefinition)variabeDefs.nextElement();
            if (temp != null &&
                temp.getName().equalsIgnoreCase(runtimeVarDef.getParameter("BASE LEVEL")))
            {
                XSLFunction.appendCall(pContext, pParent,
                                       "_VARIABLE_DEFINITION_" +
                                       runtimeVarDef.getName());
            }
            else if (pLevelName.equalsIgnoreCase(runtimeVarDef.getParameter("BASE LEVEL")))
            {
                XSLFunction.appendCall(pContext, pParent,
                                       "_VARIABLE_DEFINITION_" +
                                       runtimeVarDef.getName());
            }
        }
    }

    /**
     * Handles type-3 keywords: LEVEL opens a loop, END LEVEL closes one, DISPLAY CONDITION opens a
     * test, SORT ASCENDING or SORT DESCENDING adds a sort key to the current loop, and END FILLER
     * BLOCK finalizes the first open block. It returns the element later rows belong under.
     */
    protected final Node parseContext(String pType, String pData,
                                      XMLDocument pContext, Element pParent)
    {
        Element result = pParent;
        Element temp;

        // Check if the 'LEVEL' is a known level
        if ("LEVEL".equals(pType))
        {
            /* Parse level into conditional expression.  */
            /* Find the level definition */
            String levelName =
                    resolveLevel(pContext, pParent, mLevelDefs, pData);

            pParent.appendChild(pContext.createComment("Control: ================ Start new level: " +
                                                       pData +
                                                       "================="));
            // A level already on the stack is not reopened; only the comment is added.
            if (mLevelStack.indexOf(pData) < 0)
            {
                // A new level closes any open record first, so the loop opens beside the record's
                // output rather than inside it.
                result = closeRecord(pContext, result);
                
                // Without "|" the level is a single xsl:for-each. With "|" it becomes a
                // for-each-group (select before the bar, grouping key after it) wrapping an inner
                // for-each over the wrapped current group.
                int position = levelName.indexOf("|");
                if(position < 0)
                {
                    // In debug mode the loop sits in the otherwise branch of a choose whose when
                    // branch tests that the select is empty. closeLevel later fills that branch
                    // with placeholder output.
                    if (mDebugMode)
                    {
                        temp = XSLFunction.appendChoose(pContext, result);
                        XSLFunction.appendWhen(pContext, temp,
                                               new String("not(" + levelName + ")"));
                        result =
                                XSLFunction.appendOtherwise(pContext, temp);
                    }
                    
                    result =
                            XSLFunction.appendForEach(pContext, result, levelName);
                }
                else{
                    if (mDebugMode)
                    {
                        temp = XSLFunction.appendChoose(pContext, result);
                        XSLFunction.appendWhen(pContext, temp,
                                               new String("not(" + levelName.substring(0,position) + ")"));
                        result =
                                XSLFunction.appendOtherwise(pContext, temp);
                    }
    
                    result =
                            XSLFunction.appendForEachGroup(pContext, result, levelName.substring(0,position),levelName.substring(position+1,levelName.length()));
                    // Group sorting is looked up on the level definition. Ascending wins when both
                    // parameters are set.
                    EFTLevelDefinition level =
                            findLevel(mLevelDefs, pData);
                    if (level.getParameter("GROUP SORT ASCENDING") != null)
                    {
                        createSort(pContext, result,level.getParameter("GROUP SORT ASCENDING"), true);
                    } else if (level.getParameter("GROUP SORT DESCENDING") != null)
                    {
                        createSort(pContext, result, level.getParameter("GROUP SORT DESCENDING"), false);
                    }
                    
                    // Variable definitions based on this level are evaluated once per group,
                    // before the inner loop.
                    resolveVariableDefinitions(pContext, result, mLevelDefs,pData, mVariableDefinitions);
                    
                    // The inner loop walks the members of each group through xdoxslt:wrap_node.
                    result = XSLFunction.appendForEach(pContext, result, "xdoxslt:wrap_node(current-group())");
                }

                // These attributes let the two-argument closeLevel find this exact loop when END
                // LEVEL arrives.
                result.setAttribute("xdoeft:type", "LEVEL");
                result.setAttribute("xdoeft:level-name", pData); // Level Name

                // Reset sequences associated with the level
                resetSequenceNumbers(pContext, result, pData);
                // Depth rises before the length is saved, so the key is the level name plus the
                // new depth. For example, a level named A at depth 2 is saved as A2, and
                // closeLevel reads it back before the depth drops.
                addLevelCount(pContext);
                
                mLevelLengthStack.put(new String(pData + getLevelCount(pContext)), new Integer(mLevelLength));

                if (getLevelCount(pContext) > 0)
                {
                    mEsfc.setWithinLevel(true);
                }
                // Pushed last, after all the XSL for the loop's start has been emitted.
                mLevelStack.push(pData); // Keep level name in a stack

            }
        }
        else if ("END LEVEL".equals(pType))
        {
            // Ending a level closes its open record, then fires sequences that increment at level
            // end (12).
            result = closeRecord(pContext, result);
            // Increase the sequence numbers when hit the end of LEVEL
            increaseSequenceNumbers(pContext, result, 12);

            // The level's loop is closed first. In debug mode its placeholder branch is then
            // filled; pDef is true only for declared levels, which lets closeLevel skip the check
            // on the when test.
            if (isLevelDefinition(pData, mLevelDefs))
            {
                result = closeLevel(result, pData);
                if (mDebugMode)
                {
                    result =
                            closeLevel(pContext, result, pData, mLevelLengthStack,
                                       mLevelLength, true);
                }
            }
            else
            {
                result = closeLevel(result, pData);
                if (mDebugMode)
                {
                    result =
                            closeLevel(pContext, result, pData, mLevelLengthStack,
                                       mLevelLength, false);
                }
            }
            // Depth drops only after closeLevel has read the level name plus depth key.
            minusLevelCount(pContext);

            if (getLevelCount(pContext) <= 0)
            {
                mEsfc.setWithinLevel(true);
            }
            // The stack is cut at the level's index, removing it and any levels still open inside
            // it. For example, [A, B, C] with END LEVEL B leaves [A].
            int temps = mLevelStack.indexOf(pData);

            if (temps < 0)
            {
                Logger.log("Unmatched END LEVEL found: " + pData,
                           5);
            }
            else
            {
                mLevelStack.setSize(temps);
            }
        }
        else if ("DISPLAY CONDITION".equals(pType))
        {
            /* Parse display condition into conditional expression */
            this.mDisplayConditions.addElement(pData);
            // The condition is evaluated by its own template, and the rows that follow are nested
            // in an xsl:if on its boolean result.
            String condition =
                parseConditionExpression(pContext, result, pData);

            // In debug mode the if sits in the otherwise branch of a choose tested against the
            // condition variable with 1 appended. The flag tells closeRecord to add placeholder
            // output to the when branch, and the condition leaves the pending list.
            if (mDebugMode)
            {
                String conditionValue =
                    new String("not(" + EFTDefinition.getGVString(condition +
                                                                  "1") +
                               ")");

                temp = XSLFunction.appendChoose(pContext, result);
                XSLFunction.appendWhen(pContext, temp, conditionValue);

                result =
                        XSLFunction.appendIf(pContext, XSLFunction.appendOtherwise(pContext,
                                                                                   temp),
                                             new String("boolean(" +
                                                        EFTDefinition.getGVString(condition) +
                                                        ")"));
                result.setAttribute("xdoeft:type", "DISPLAY CONDITION");
                this.mIsRecordDisplayCondition = true;
                mDisplayConditions.removeElement(pData);
            }
            else
            {
                result =
                        XSLFunction.appendIf(pContext, result, new String("boolean(" +
                                                                          EFTDefinition.getGVString(condition) +
                                                                          ")"));
                result.setAttribute("xdoeft:type", "DISPLAY CONDITION");
            }
        }
        else if ("SORT ASCENDING".equals(pType))
        {
            // Sorting is applied to the loop in result. createSort logs an error when result is
            // not a loop.
            createSort(pContext, result, pData, true);
        }
        else if ("SORT DESCENDING".equals(pType))
        {
            createSort(pContext, result, pData, false);
        }
        else if ("END FILLER BLOCK".equals(pType))
        {
            // finalize the filler block.
            EFTBlockDefinition active =
                (EFTBlockDefinition)mCurrentBlockDef.elementAt(0);

            // The record is closed before the block is finalized, so the block's XSL follows the
            // record's output.
            result = closeRecord(pContext, result);
            active.finalizeBlock(pContext, result);
            mCurrentBlockDef.removeElement(active);
        }
        else
        {
            Logger.log("ERROR: Unknown context keyword: " + pType,
                       5);
            result = pParent;
        }
        return result;
    }

    /**
     * Adds an xsl:sort to a for-each or for-each-group (any tag starting with xsl:for-each). It is
     * inserted after any existing sorts, because sort elements must come first. Repeated sort
     * keywords therefore keep their declared order as primary, secondary and so on.
     */
    protected final static void createSort(XMLDocument pContext,
                                           Element result,
                                           String sortName, boolean ascending)
    {
        if (result.getTagName().startsWith("xsl:for-each"))
        {
            Element temp = (Element)result.getFirstChild();
            Element sort =
                EFTTemplate.createXSLElement(pContext, "sort");

            sort.setAttribute("select",
                              XSLFunction.createColumnName(sortName, true));
            sort.setAttribute("order",
                              ascending ? "ascending" : "descending");
            if (temp != null)
            {
                // Skips the leading sort elements. If only sorts are present, the new sort is
                // appended at the end.
                while ("xsl:sort".equals(temp.getTagName()))
                {
                    temp = (Element)temp.getNextSibling();
                    if (temp == null)
                    {
                        break;
                    }
                }

                if (temp != null)
                {
                    result.insertBefore(sort, temp);
                }
                else
                {
                    // Append to tail
                    result.appendChild(sort);
                }
            }
            else
            {
                result.appendChild(sort);
            }
        }
        else
        {
            Logger.log("ERROR: Sorting cannot apply without a level");
        }
    }

    /**
     * Closes the open record. It emits the XSL that resolves queued placeholders, appends the
     * record string to MESSAGE (or to the current concatenation), fires record-level sequences,
     * calls the record break, advances the record counter, updates block state, adds debug
     * placeholders, and climbs out to the enclosing loop. With no record open, it only initializes
     * the active block.
     */
    protected final Element closeRecord(XMLDocument pContext,
                                        Element pParent)
    {
        if (!"".equals(mRecordName))
        {
            // we hit end record, so create data collection
            String psRecordName = generateRecordName(pContext);
            // The length saved when the record started. The debug placeholder width is the current
            // running length minus this value.
            int startLength =
                ((Integer)mLevelLengthStack.get(mRecordName)).intValue();

            // Placeholders must be replaced before the record string is appended below.
            appendCallTemplates(pContext, pParent,
                                psRecordName); // Check whether there're any templates needed to call.
            StringBuffer appendToStringBuffer = new StringBuffer();
            String psRecord =
                "xdoxslt:get_variable($_XDOCTX, '" +
                psRecordName + "')";

            // Append value of concat def to record
            boolean isStructuredConcatenationDef =
                    getCurrentDef() != null &&
                                             getCurrentDef() instanceof
                                             EFTStructuredConcatenationDefinition;

            // Inside a structured concatenation the record goes to CONCAT_ plus the definition
            // name. Otherwise it goes to MESSAGE, and the value-of is marked with an xdoxslt:ml
            // attribute holding the record expression.
            if (isStructuredConcatenationDef)
            {
                appendToStringBuffer.append("xdoxslt:").append("append_to($").append("_XDOCTX").append(",'").append("CONCAT_").append(getCurrentDef().getName()).append("',").append(psRecord).append(")");
                XSLFunction.appendValueOf(pContext, pParent,
                                          appendToStringBuffer.toString());
            }
            else
            {
                appendToStringBuffer.append("xdoxslt:").append("append_to($").append("_XDOCTX").append(", 'MESSAGE', ").append(psRecord).append(")");
                XSLFunction.appendValueOf(pContext, pParent,
                                          appendToStringBuffer.toString()).setAttribute("xdoxslt:ml",
                                                                                        psRecord);
            }
            pParent.appendChild(pContext.createComment("Control: ===== END RECORD: " +
                                                       this.mRecordName +
                                                       " ====="));

            // Increase the sequence numbers when hit the end of RECORD
            increaseSequenceNumbers(pContext, pParent,
                                    11);

            pParent.appendChild(pContext.createComment("Control: ===== Record Break ====="));
            // Calls CONCAT_name_RECORDBREAK inside a structured concatenation, or _RECORDBREAK
            // otherwise.
            XSLFunction.appendCall(pContext, pParent,
                                   (isStructuredConcatenationDef ?
                                    "CONCAT_" + getCurrentDef().getName() :
                                    "") + "_RECORDBREAK");
            // Advances the counter sequence that startRecord registered for this record name.
            pParent.appendChild(pContext.createComment("Control: Increase record counter: " +
                                                       this.mRecordName));
            ((EFTSeqDefinition)mSeqDefs.get(EFTSeqDefinition.makeRefKey(mRecordName))).makeNextNumberCall(pContext,
                                                                                                          pParent);
            // If a block was just initialized (status 100), this record is not counted toward it.
            if (!initializeActiveBlock(pContext, pParent))
            {
                incrementBlockRecordCounter(pContext,
                                            pParent, psRecordName);
            }

            // Finally parse record to create more messages
            if (this.mDebugMode && mIsRecordDisplayCondition)
            {
                // Climbs to the condition's otherwise branch. It then moves to the when branch,
                // the first child of the choose, which receives question marks as wide as the
                // record. For example, a record started at running length 20 and closing at 50
                // gets questionMark(30), then a record break.
                while (!"xsl:otherwise".equals(pParent.getTagName()))
                {
                    pParent = (Element)pParent.getParentNode();
                }
                pParent = (Element)pParent.getParentNode().getFirstChild();

                StringBuffer appendToString2 = new StringBuffer();
                appendToString2.append("xdoxslt:").append("append_to($").append("_XDOCTX").append(", 'MESSAGE', ").append("xdoxslt:").append("questionMark").append("(").append(mLevelLength -
                                                                                                                                                                                                    startLength).append("))");
                XSLFunction.appendValueOf(pContext, pParent,
                                          appendToString2.toString());
                pParent.appendChild(pContext.createComment("Control: ===== Record Break ====="));
                XSLFunction.appendCall(pContext, pParent, "_RECORDBREAK");
                this.mIsRecordDisplayCondition = false;
            }
            // Climbs to the nearest enclosing for-each. Display conditions opened inside the
            // record end here, and later rows continue in the loop.
            while (!"xsl:for-each".equals(pParent.getTagName()))
            {
                pParent = (Element)pParent.getParentNode();
            }
            // The running length is pushed to the shared slot before any block bookkeeping.
            setGlobalLevelLength(pContext, mLevelLength);
            appendBlockLengthXSL(pContext, pParent, psRecordName);
            while ("xsl:if".equals(pParent.getTagName()))
            {
                pParent = (Element)pParent.getParentNode();
            }
            // Marks that no record is open, so a second close does nothing but block
            // initialization.
            mRecordName = "";
        }
        else
        {
            this.initializeActiveBlock(pContext, pParent);
        }
        return pParent;
    }

    /**
     * Debug-mode counterpart to closing a level. It finds the choose built for the level, fills
     * its when branch with question marks as wide as the level's output plus a record break, and
     * returns the choose's parent. If it reaches an xsl:template first, it returns that template.
     * pLevelLength and pLevelLen are not read.
     */
    protected final Element closeLevel(XMLDocument pContext,
                                       Element pParent, String pName,
                                       Hashtable pLevelLength,
                                       int pLevelLen, boolean pDef)
    {
        Element result = pParent;
        // Key is the level name plus the current depth, matching what parseContext saved before
        // the depth is lowered.
        int startLength =
            ((Integer)mLevelLengthStack.get(new String(pName +
                                                       getLevelCount(pContext)))).intValue();
        boolean found = false;

        // Climbs from otherwise branch to otherwise branch. For a declared level (pDef) the first
        // one is accepted. Otherwise it is accepted only if the first child of its choose is a
        // when whose test mentions the level name, which skips choose elements built for display
        // conditions.
        while (!found)
        {
            while (!"xsl:otherwise".equals(result.getTagName()))
            {
                result = (Element)result.getParentNode();
            }

            /* This is a special record display condition and this is not a LEVEL definition */
            if (!pDef &&
                "xsl:when".equals(((Element)result.getParentNode().getFirstChild()).getTagName()) &&
                (((Element)result.getParentNode().getFirstChild()).getAttribute("test").indexOf(pName) >
                 -1) || pDef)
            {
                found = true;
            }
            else
            {
                result = (Element)result.getParentNode();
            }
        }
        // First child of the choose, the xsl:when branch, despite the variable name.
        Element otherwisePart =
            (Element)result.getParentNode().getFirstChild();
        StringBuffer appendToString = new StringBuffer();

        // Width is the running length minus the level's starting length. For example, start 40 and
        // now 100 gives questionMark(60).
        appendToString.append("xdoxslt:").append("append_to($").append("_XDOCTX").append(", 'MESSAGE', ").append("xdoxslt:").append("questionMark").append("(").append(mLevelLength -
                                                                                                                                                                                                        startLength).append("))");
        XSLFunction.appendValueOf(pContext, otherwisePart,
                                  appendToString.toString());
        otherwisePart.appendChild(pContext.createComment("Control: ===== Record Break ====="));
        XSLFunction.appendCall(pContext, otherwisePart, "_RECORDBREAK");
        // The block is initialized under pParent, not under the when branch.
        initializeActiveBlock(pContext, pParent);
        setGlobalLevelLength(pContext, mLevelLength);

        found = false;
        // Climbs from the when branch to its choose and returns the choose's parent.
        while (!found)
        {
            if ("xsl:choose".equals(otherwisePart.getTagName()))
            {
                found = true;
            }
            else
            {
                if ("xsl:template".equals(otherwisePart.getTagName()))
                {
                    return otherwisePart;
                }
                else
                {
                    otherwisePart =
                            (Element)otherwisePart.getParentNode();
                }
            }
        }
        result = (Element)otherwisePart.getParentNode();
        return result;
    }

    // find the exact 'for each level' element
    protected final static Element closeLevel(Element pParent,
                                              String levelName)
    {
        // Climbs to the for-each tagged by parseContext with type LEVEL and this level name. If
        // the level was grouped, it steps up to the wrapping for-each-group. It returns the loop's
        // parent, so later content follows the loop. An xsl:template reached on the way is
        // returned as is.
        Element result = pParent;
        boolean found = false;

        while (!found)
        {
            while (!"xsl:for-each".equals(result.getTagName()) ||
                   !levelName.equals(result.getAttribute("xdoeft:level-name")) ||
                   !"LEVEL".equals(result.getAttribute("xdoeft:type")))
            {
                if ("xsl:template".equals(result.getTagName()))
                {
                    return result;
                }
                result = (Element)result.getParentNode();
            }
            if ("xsl:for-each-group".equals(((Element)result.getParentNode()).getTagName()))
            {
                result = (Element)result.getParentNode();
            }
            found = true;
        }
        result = (Element)result.getParentNode();
        return result;
    }

    /**
     * Any non-integer, including text with surrounding spaces since nothing is trimmed, yields -1.
     * getTransformedEFT treats -1 as a missing position.
     */
    protected final static int getValidInt(EFTTextToken pValue)
    {
        try
        {
            return Integer.parseInt(pValue.getValue());
        }
        catch (Exception ex)
        {
            return -1;
        }
    }

    /**
     * A null token gives an empty string. Otherwise the text is trimmed and backticks become
     * apostrophes, so `A` becomes 'A'.
     */
    protected final static String getValidString(EFTTextToken pValue)
    {
        if (pValue == null)
        {
            return "";
        }
        else
        {
            return pValue.getValue().trim().replace('`', '\'');
        }
    }

    /**
     * Level depth lives in slot 101 and is replaced with a new Integer on each change.
     */
    protected final static void addLevelCount(XMLDocument pContext)
    {
        ContextPool.addContext(pContext, 101,
                               new Integer(getLevelCount(pContext) + 1));
    }

    protected final static void minusLevelCount(XMLDocument pContext)
    {
        ContextPool.addContext(pContext, 101,
                               new Integer(getLevelCount(pContext) - 1));
    }

    /**
     * Record count in slot 102. Only startRecord raises it, which moves generateRecordName to a
     * new name.
     */
    protected final static void addRecordCount(XMLDocument pContext)
    {
        ContextPool.addContext(pContext, 102,
                               new Integer(getRecordCount(pContext) + 1));
    }

    /**
     * Sequence count in slot 111, raised each time a length-less field name is generated.
     */
    protected final static void addSequenceCount(XMLDocument pContext)
    {
        ContextPool.addContext(pContext, 111,
                               new Integer(getSequenceCount(pContext) + 1));
    }

    /**
     * Slots 101, 102 and 111 are unboxed directly, so they must hold Integers before any field is
     * named.
     */
    protected final static int getLevelCount(XMLDocument pContext)
    {
        return ((Integer)ContextPool.getContext(pContext, 101)).intValue();
    }

    protected final static int getRecordCount(XMLDocument pContext)
    {
        return ((Integer)ContextPool.getContext(pContext, 102)).intValue();
    }

    protected final static int getSequenceCount(XMLDocument pContext)
    {
        return ((Integer)ContextPool.getContext(pContext, 111)).intValue();
    }

    /**
     * Builds L depth R record P position, followed by L length when the length is positive, or
     * else S plus the sequence count, which is then incremented. For example, depth 2, record 4,
     * position 7, length 3 gives L2R4P7L3. Inside a structured concatenation the definition name
     * and an underscore come first.
     */
    protected final static String generateName(XMLDocument pContext,
                                               int pPosition, int pLength)
    {
        StringBuffer buf = new StringBuffer(10);

        if (getCurrentDef() != null &&
            getCurrentDef() instanceof
            EFTStructuredConcatenationDefinition)
        {
            buf.append(getCurrentDef().getName()).append("_");
        }
        buf.append("L").append(getLevelCount(pContext)).append("R").append(getRecordCount(pContext));
        buf.append("P").append(pPosition);
        if (pLength > 0)
        {
            buf.append("L").append(pLength);
        }
        else
        {
            buf.append("S").append(getSequenceCount(pContext));
            addSequenceCount(pContext);
        }
        return (buf.toString());
    }

    /**
     * Record variable name such as L2R4, prefixed like field names inside a structured
     * concatenation. Field and record XSL must use the same name for append_to to reach the right
     * variable.
     */
    protected final static String generateRecordName(XMLDocument pContext)
    {
        String result =
            "L" + getLevelCount(pContext) + "R" + getRecordCount(pContext);

        return new String((getCurrentDef() != null &&
                           getCurrentDef() instanceof
                           EFTStructuredConcatenationDefinition) ?
                          getCurrentDef().getName() + "_" + result : result);
    }

    protected final static String generateName(XMLDocument pContext,
                                               int pPosition)
    {
        // A length of -1 forces the S-plus-sequence suffix.
        return generateName(pContext, pPosition, -1);
    }

    protected final static String getGlobalSetting(Object pContext,
                                                   String pKey)
    {
        // Global settings live in the map in slot 7. An absent key gives null.
        return getSetting(pContext, 7, pKey);
    }

    protected final static String getSetting(Object pContext, int pID,
                                             String pKey)
    {
        // The value is cast to String, so every setting stored in these maps is expected to be a
        // String.
        return (String)((Hashtable)ContextPool.getContext(pContext,
                                                          pID)).get(pKey);
    }

    protected final static void setGlobalLevelLength(XMLDocument pContext,
                                                     int pLength)
    {
        // Slot 116 is where getContext reloads mLevelLength from, so the total carries across
        // tables.
        ContextPool.addContext(pContext, 116, new Integer(pLength));
    }

    protected final static boolean isLevelDefinition(String pName,
                                                     Vector pLevelDefs)
    {
        // Same exact, case-sensitive name match as findLevel.
        Enumeration levelDefs = pLevelDefs.elements();

        while (levelDefs.hasMoreElements())
        {
            if (((EFTLevelDefinition)levelDefs.nextElement()).getName().equals(pName))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Only a format equal to ALPHA, ignoring case, gets the case conversion setting appended. For
     * example, Alpha with setting C becomes Alpha,C, while any other format is returned unchanged.
     */
    protected String appendCaseConversionSetting(String format)
    {
        if(format.equalsIgnoreCase("ALPHA"))
            return format + "," + mCaseConversion;
        return format;
    }

    /**
     * For each queued fieldName,paramName pair, it calls the field's template with the parameter
     * set to the record's current length. It then rebuilds the record variable as the text before
     * $paramName$, plus the value of the variable named fieldName, plus the text after it. The
     * queue is emptied afterwards.
     */
    protected void appendCallTemplates(XMLDocument pContext,
                                       Element pParent, String pName)
    {
        String call;
        String cellValue;
        // Append call-templates to the end of value sets
        if (mCallTemplateNames.size() > 0)
        {
            StringBuffer tempBuffer;
            for (int i = 0; i < mCallTemplateNames.size(); i++)
            {
                // The template name is the text before the first comma; the parameter name is the
                // rest.
                call =
                        ((String)mCallTemplateNames.elementAt(i)).substring(0,
                                                                            ((String)mCallTemplateNames.elementAt(i)).indexOf(","));
                cellValue =
                        ((String)mCallTemplateNames.elementAt(i)).substring(((String)mCallTemplateNames.elementAt(i)).indexOf(",") +
                                                                            1);
                XSLFunction.appendWithParam(pContext,
                                            XSLFunction.appendCall(pContext,
                                                                   pParent,
                                                                   call),
                                            cellValue,
                                            new String("xdoxslt:" +
                                                       "get_variable($" +
                                                       "_XDOCTX" +
                                                       ",'" +
                                                       pName +
                                                       "L')"));

                tempBuffer = new StringBuffer();
                tempBuffer.append("substring-before(").append("xdoxslt:").append("get_variable($").append("_XDOCTX").append(", '").append(pName).append("') ,string('$" +
                                                                                                                            cellValue +
                                                                                                                            "$'))");
                StringBuffer afterSubString = new StringBuffer();
                afterSubString.append("substring-after(").append("xdoxslt:").append("get_variable($").append("_XDOCTX").append(", '").append(pName).append("') ,string('$" +
                                                                                                                            cellValue +
                                                                                                                            "$'))");
                // Under XPath rules, if the placeholder is absent both substring calls return
                // empty strings, so the record would become just the field value.
                String testString =
                    "concat(" + tempBuffer.toString() + ", " +
                    "string(" + "xdoxslt:" +
                    "get_variable($" + "_XDOCTX" +
                    ", '" + call + "'))," +
                    afterSubString.toString() + ")";

                tempBuffer = new StringBuffer();
                tempBuffer.append("xdoxslt:").append("set_variable($").append("_XDOCTX").append(", '").append(pName).append("',").append(testString).append(")");

                XSLFunction.appendValueOf(pContext, pParent,
                                          tempBuffer.toString());
            }
            mCallTemplateNames.removeAllElements();
        }
    }

    protected void appendBlockLengthXSL(XMLDocument pContext,
                                        Element pParent, String psRecordName)
    {
        // Only the first open block is considered. From status 100 upward it is told the name of
        // the record just closed.
        if (mCurrentBlockDef.size() > 0)
        {
            EFTBlockDefinition blockDef =
                (EFTBlockDefinition)mCurrentBlockDef.elementAt(0);

            if (blockDef.getBlockStatus() >= 100)
            {
                blockDef.setLastTemplateName(psRecordName);
            }
        }
    }

    /**
     * Only the first open block counts. Below status 300 it stores the length of this record as
     * BLOCK_RECORD_LENGTH and moves to 300, so only the first counted record sets the length. From
     * status 100 upward it increments the block's BLK_ name _BC counter.
     */
    protected void incrementBlockRecordCounter(XMLDocument pContext,
                                               Element pParent,
                                               String pRecordName)
    {
        if (mCurrentBlockDef.size() > 0)
        {
            EFTBlockDefinition blockDef =
                (EFTBlockDefinition)mCurrentBlockDef.elementAt(0);

            if (blockDef.getBlockStatus() < 300)
            {
                setBlockRecordLength(pContext, pParent, pRecordName);
                blockDef.setBlockStatus(300);
            }
            if (blockDef.getBlockStatus() >= 100)
            {
                StringBuffer appendValueString = new StringBuffer();
                appendValueString.append("xdoxslt:").append("increment_block_counter($").append("_XDOCTX").append(", 'BLK_").append(blockDef.getName()).append("_BC").append("')");
                XSLFunction.appendValueOf(pContext, pParent,
                                          appendValueString.toString());
            }
        }
    }

    private void setBlockRecordLength(XMLDocument pContext,
                                      Element pParent, String pRecordName)
    {
        StringBuffer appendValueString = new StringBuffer();
        // Stores the string length of the record variable as a number in BLOCK_RECORD_LENGTH.
        appendValueString.append("xdoxslt:").append("set_variable($").append("_XDOCTX").append(", 'BLOCK_RECORD_LENGTH',")           .append(" number(string-length(").append("xdoxslt:").append("get_variable($").append("_XDOCTX").append(", '").append(pRecordName).append("'))))");
        XSLFunction.appendValueOf(pContext, pParent,
                                  appendValueString.toString());
    }

    /**
     * Initializes the first open block's variables when its status is exactly 100 and returns
     * true. closeRecord uses that result to skip counting the current record toward the block.
     */
    protected boolean initializeActiveBlock(XMLDocument pContext,
                                            Element pParent)
    {
        if (mCurrentBlockDef.size() > 0)
        {
            EFTBlockDefinition blockDef =
                (EFTBlockDefinition)mCurrentBlockDef.elementAt(0);

            if (blockDef.getBlockStatus() == 100)
            {
                blockDef.initializeBlockVariable(pContext, pParent);
                return true;
            }
        }
        return false;
    }
}
