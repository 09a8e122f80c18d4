package oracle.xdo.template.online.dms.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.logging.Logger;

import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionBuilder;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.ExpressionHandler;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.impl.ExpressionHandlerImpl;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;

/**
 * mFieldTypes maps each field path to its type.
 */
public class BusinessContext implements IData
{
    /**
     * Shared by every instance; the logger is fetched once through DMSLoggerManager so the same
     * named logger is registered with the LogManager.
     */
    protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.common");
    /**
     * Maps the names accepted by getFormatType to FORMAT values; DOCX has no entry, so looking up
     * "DOCX" returns null.
     */
    static Map<String, FORMAT> sNAME2FORMAT = new HashMap<String, FORMAT>();

    /**
     * Filled by init from the XSD type of each path through XSD2TYPE; a type string with no
     * mapping is stored as null, not TYPE.NULL.
     */
    Map<String, TYPE> mFieldTypes = null;
    /**
     * This is the key set view of the map given to init, so it reflects later changes to that map.
     */
    Set<String> mFieldPaths = null;
    List<String> mFieldNames = null;
    TimeZone mTimeZone = null;
    Locale mLocale = Locale.getDefault();
    /**
     * Keyed by the last path segment; two paths ending in the same name keep only the one seen
     * last.
     */
    Map<String, String> mName2Path = null;
    Map<String, String> mPath2Name = null;

    // The path of maximal context
    String mContextPath = null;
    /**
     * Stays null when init gets an empty map, so callers of getFieldIDs must handle null.
     */
    List<String> mFieldIDs = null;
    /**
     * A TreeMap keeps the registered URL keys sorted, so getRegisteredServerURLs lists them in key
     * order.
     */
    private Map<String, String> mServerURLMap = new TreeMap<String, String>();
    private FORMAT mOutputFormat = null;
    Map<String, String> mFieldXSDTypes = null;
    private ExpressionBuilder mExprBuilder = null;
    List<ExpressionHandler> mRowExpressionHandlers = null;
    List<ExpressionHandler> mColumnExpressionHandlers = null;
    private boolean bUseNewFormula = true;

    static
    {
        sNAME2FORMAT.put("PagedHTML", FORMAT.PagedHTML);
        sNAME2FORMAT.put("PDF", FORMAT.PDF);
        sNAME2FORMAT.put("PDFZ", FORMAT.PDFZ);
        sNAME2FORMAT.put("RTF", FORMAT.RTF);
        sNAME2FORMAT.put("HTML", FORMAT.HTML);
        sNAME2FORMAT.put("MHTML", FORMAT.MHTML);
        sNAME2FORMAT.put("EXCEL", FORMAT.EXCEL);
        sNAME2FORMAT.put("EXCEL_MHTML", FORMAT.EXCEL_MHTML);
        sNAME2FORMAT.put("XLSX", FORMAT.XLSX);
        sNAME2FORMAT.put("PPTMHT", FORMAT.PPTMHT);
        sNAME2FORMAT.put("PPTX", FORMAT.PPTX);
        sNAME2FORMAT.put("FO", FORMAT.FO);
        sNAME2FORMAT.put("PDFA", FORMAT.PDFA);
        sNAME2FORMAT.put("PDFX", FORMAT.PDFX);
        sNAME2FORMAT.put("PDFUA", FORMAT.PDFUA);
        sNAME2FORMAT.put("UNSUPPORTED", FORMAT.UNSUPPORTED);
    }

    /**
     * Sets a list of row expression handlers.
     * 
     * @param rowExpressionHandlers
     */
    public void setRowExpressionHandlers(List<ExpressionHandler> rowExpressionHandlers)
    {
        mRowExpressionHandlers = rowExpressionHandlers;
    }
    /**
     * Sets a list of column expression handlers.
     * 
     * @param columnExpressionHandlers
     */
    public void setColumnExpressionHandlers(List<ExpressionHandler> columnExpressionHandlers)
    {
        mColumnExpressionHandlers = columnExpressionHandlers;
    }
    /**
     * 
     * This method is called to get a list of row expression handlers for the 
     * current business context.  
     * 
     * @return
     * List of row expression handlers
     */
    public List<ExpressionHandler> getRowExpressionHandlers()
    {
        return mRowExpressionHandlers;
    }
    
    /**
     * 
     * This method is called to get a list of column expression handlers for the 
     * current business context.  
     * 
     * @return
     * List of column expression handlers
     */
    public List<ExpressionHandler> getColumnExpressionHandlers()
    {
        return mColumnExpressionHandlers;
    }
    /**
     * 
     * Indicates if the HTML layout supports the new formula syntax.
     * By default, the formulas will use the new syntax. Layout templates
     * that still use formulas with the old syntax can set this property false.
     *  
     * @param useNewFormula
     * Indicates if formulas given by the HTML layout template are of the new syntax.
     * 
     */
    public void setUseNewFormula(boolean useNewFormula)
    {
        bUseNewFormula = useNewFormula;
    }

    /**
     * Indicates if a BusinessContext instance will use the new formula expression
     * semantic and syntax to handle formulas.
     * 
     * @return
     * True if a BusinessContext will use the new formula expression
     * semantic and syntax to handle formulas.
     */
    public boolean useNewFormula()
    {
        return bUseNewFormula;
    }
    
    /**
     * This method is called to create an {@link ExpressionHandler} instance from an xpt formula.
     * 
     * @param xptFormula
     * The xpt Formula
     * @return
     * Created {@link ExpressionHandler} instance.
     * @throws FormulaException
     */
    public ExpressionHandler createExpressionHandler(XMLElement xptFormula) throws FormulaException
    {
        // The handler shares this context's builder, so formulas resolve fields with the same
        // types, locale and time zone.
        return new ExpressionHandlerImpl(xptFormula, mExprBuilder);
    }

    public ExpressionHandler createExpressionHandler(String formulaExpression) throws FormulaException
    {
        // Throws NullPointerException if mExprBuilder is null, but every constructor leaves a
        // builder set through init.
        Expression expr = mExprBuilder.build(formulaExpression);
        return new ExpressionHandlerImpl(expr, mExprBuilder);
    }

    /**
     * Must run last in every constructor, because the builder it creates uses mLocale and
     * mTimeZone as they stand then. The map must not be null.
     */
    private void init(Map<String, String> fieldTypes)
    {
        mFieldXSDTypes = fieldTypes;
        this.mFieldTypes = new HashMap<String, TYPE>();
        mName2Path = new TreeMap<String, String>();
        mPath2Name = new TreeMap<String, String>();

        // The list is only created for a non-empty map; the loop below adds to it, and it never
        // runs when the map is empty.
        if(fieldTypes.size() > 0)
        {
            mFieldIDs = new ArrayList<String>();
        }
        for(Map.Entry<String, String> ent : fieldTypes.entrySet())
        {
            String fldPath = ent.getKey();
            TYPE ty = XSD2TYPE.get(ent.getValue());
            this.mFieldTypes.put(fldPath, ty);
            // The field name is the segment after the last slash, for example "/A/B/C1" gives
            // "C1"; a path with no slash is its own name.
            String fldName = fldPath;
            int ind = fldPath.lastIndexOf("/");
            if(ind >= 0)
            {
                fldName = fldPath.substring(ind + 1);
            }
            mName2Path.put(fldName, fldPath);
            mPath2Name.put(fldPath, fldName);
            mFieldIDs.add(fldPath);
        }
        this.mFieldPaths = fieldTypes.keySet();
        // getFieldNames only builds its list while mFieldNames is null, so this call fills it from
        // mFieldPaths, which is set just above.
        this.mFieldNames = getFieldNames();
        mContextPath = getMaximalCommonContextPath();
        // A time zone given to a constructor is kept; the default zone is used only when none was
        // given.
        if(mTimeZone == null)
        {
            mTimeZone = TimeZone.getDefault();
        }
        // The Document constructors have already built a builder from the XML, so it is not
        // replaced here.
        if(mExprBuilder == null)
        {
            mExprBuilder = new ExpressionBuilder(mFieldXSDTypes, null, null, mLocale, mTimeZone);
        }
    }
    /**
     * @param businessViewXml XML business view
     * @param locale Locale object
     * @param timeZoneID timeZone
     */
    public BusinessContext(Document businessViewXml, Locale locale,
            String timeZoneID)
    {
        if(locale != null)
        {
            mLocale = locale;
        }
        if(timeZoneID != null)
        {
            mTimeZone = TimeZone.getTimeZone(timeZoneID);
        }
        // The builder is built before init so that init can take its field types from the parsed
        // business view.
        mExprBuilder = new ExpressionBuilder(businessViewXml, null, null, mLocale, mTimeZone);
        init(mExprBuilder.getFieldXsdTypes());
    }
    public BusinessContext(Document businessViewXml, Locale locale,
            TimeZone tz)
    {
        if(locale != null)
        {
            mLocale = locale;
        }
        if(tz != null)
        {
            mTimeZone = tz;
        }
        mExprBuilder = new ExpressionBuilder(businessViewXml, null, null, mLocale, mTimeZone);
        init(mExprBuilder.getFieldXsdTypes());
    }
    /**
     * @param fieldTypes Field types
     */
    public BusinessContext(Map<String, String> fieldTypes)
    {
        init(fieldTypes);
    }

    public BusinessContext(Map<String, String> fieldTypes, Locale locale, String timeZoneID)
    {
        if(locale != null)
        {
            mLocale = locale;
        }
        if(timeZoneID != null)
        {
            mTimeZone = TimeZone.getTimeZone(timeZoneID);
        }
        init(fieldTypes);
    }
    /**
     * Takes the time zone by ID rather than sharing the object. Handlers, server URLs and the
     * context path are not carried over.
     */
    public BusinessContext(BusinessContext bc)
    {
        Locale locale = bc.getLocale();
        if(locale != null)
        {
            mLocale = locale;
        }
        String timeZoneID = bc.getTimeZoneID();
        if(timeZoneID != null)
        {
            mTimeZone = TimeZone.getTimeZone(timeZoneID);
        }
        this.bUseNewFormula = bc.useNewFormula();
        this.mOutputFormat = bc.getOutputFormat();
        init(bc.getFieldXSDTypes());
    }
    public Map<String, String> getFieldXSDTypes()
    {
        return mFieldXSDTypes;
    }
    public ExpressionContext.DATA_TYPE getDataFieldType(String fieldID)
    {
        // Takes a field path. It returns null when the path is unknown or its XSD type has no
        // DATA_TYPE entry.
        return ExpressionContext.DATAFIELD_TYPES.get(mFieldXSDTypes.get(fieldID));
    }
    public void setOutputFormat(FORMAT outputFormat)
    {
        mOutputFormat = outputFormat;
    }
    public FORMAT getOutputFormat()
    {
        return mOutputFormat;
    }
    public List<String> getFieldIDs()
    {
        return mFieldIDs;
    }
    public FORMAT getFormatType(String formatName)
    {
        return sNAME2FORMAT.get(formatName);
    }

    /**
     * Starts from the parent of the first path and moves to a later parent only when it occurs
     * inside the current one. This keeps the shortest enclosing parent seen, for example "/A" wins
     * over "/A/B". Paths that are null or do not start with "/" are skipped, except the first one.
     */
    private String getMaximalCommonContextPath()
    {
        if(mFieldPaths == null || mFieldPaths.size() == 0)
        {
            return null;
        }
        Iterator<String> it = mFieldPaths.iterator();
        String ctx = DMSXmlUtil.parent(it.next());
        while(it.hasNext())
        {
            String fld = it.next();
            if(fld == null || !fld.startsWith("/"))
            {
                continue;
            }
            String p = DMSXmlUtil.parent(fld);
            if(ctx.indexOf(p) >= 0)
            {
                ctx = p;
            }
        }
        return ctx;
    }
    /**
     * True when every field path longer than contextPath lies directly under it, with no further
     * "/". For example, with context "/A", "/A/C1" keeps the result true but "/A/B/C1" makes it
     * false. Paths no longer than the context are ignored.
     */
    public boolean isFlatDataSet(String contextPath)
    {
        boolean bFlatData = true;
        for(String fld : mFieldPaths)
        {
            if(fld.length() <= contextPath.length())
            {
                continue;
            }
            if(!fld.contains(contextPath))
            {
                bFlatData = false;
                break;
            }
            // The +1 skips the slash after the context, so "/A/C1" under "/A" leaves "C1".
            String substr = fld.substring(contextPath.length() + 1);
            if(substr.contains("/"))
            {
                bFlatData = false;
                break;
            }
        }
        return bFlatData;
    }
    public boolean isFlatDataSet()
    {
        return isFlatDataSet(mContextPath);
    }
    public String getFieldID(String fieldName)
    {
        return mName2Path.get(fieldName);
    }
    public String getFieldName(String fieldPath)
    {
        return mPath2Name.get(fieldPath);
    }
    /**
     * The TimeZone is replaced by the one for the new ID, so its offset and daylight rules follow
     * that ID. The builder keeps the TimeZone object it was built with.
     */
    public void setTimeZoneID(String timeZoneID)
    {
        if(mTimeZone == null)
        {
            mTimeZone = TimeZone.getTimeZone(timeZoneID);
        }
        else
        {
            mTimeZone = TimeZone.getTimeZone(timeZoneID);
        }
    }
    public String getTimeZoneID()
    {
        return mTimeZone == null ? null : mTimeZone.getID();
    }
    public TimeZone getTimeZone()
    {
        return mTimeZone;
    }
    public void setLocale(Locale locale)
    {
        mLocale = locale;
    }
    public Locale getLocale()
    {
        return mLocale;
    }
    public Map<String, TYPE> getFieldTypes()
    {
        return mFieldTypes;
    }
    public TYPE getFieldType(String fieldPath)
    {
        return mFieldTypes.get(fieldPath);
    }
    /**
     * Unlike the XSD2TYPE lookup in init, an unknown name gives TYPE.NULL here instead of null.
     */
    public static TYPE convertType(String name)
    {
        TYPE type = XSD2TYPE.get(name);
        return (type == null ? TYPE.NULL : type);
    }
    public Set<String> getFieldPaths()
    {
        return this.mFieldPaths;
    }
    public List<String> getFieldNames()
    {
        if(mFieldNames == null)
        {
            mFieldNames = new ArrayList<String>();
            if(mFieldPaths != null)
            {
                for(String fldPath : mFieldPaths)
                {
                    String fldName = fldPath;
                    int ind = fldPath.lastIndexOf("/");
                    if(ind >= 0)
                    {
                        fldName = fldPath.substring(ind + 1);
                    }
                    mFieldNames.add(fldName);
                }
            }
        }
        return mFieldNames;
    }
    public void print()
    {
        System.out.println("Print Field Types: ");
        System.out.println(mFieldTypes);
        System.out.println("Print Field Names: ");
        System.out.println(getFieldNames());
    }
    public String getContextPath()
    {
        return mContextPath;
    }
    public void setContextPath(String contextPath)
    {
        mContextPath = contextPath;
    }
    /**
     * Throws NoSuchElementException on an empty set. Unlike getMaximalCommonContextPath, it moves
     * to the deeper parent: it adopts a parent only when that parent contains the current one
     * followed by "/". For example, "/A" then "/A/B" gives "/A/B".
     */
    static String deriveMaximalContextPath(Set<String> pathset)
    {
        Iterator<String> iter = pathset.iterator();
        String initialContext = DMSXmlUtil.parent(iter.next());
        if(pathset.size() == 1)
        {
            return initialContext;
        }

        String ctxPath = initialContext;
        while(iter.hasNext())
        {
            String ctx = DMSXmlUtil.parent(iter.next());
            if(ctx.contains(ctxPath + "/"))
            {
                ctxPath = ctx;
            }
        }
        return ctxPath;
    }

    public void registerServerURL(String urlKey, String urlValue)
    {
        mServerURLMap.put(urlKey, urlValue);
    }

    public String getServerURL(String urlKey)
    {
        return mServerURLMap != null ? mServerURLMap.get(urlKey) : null;
    }

    public Map<String, String> getRegisteredServerURLs()
    {
        return mServerURLMap;
    }

    /**
     * Resolve server URL:
     * A URL of the form "{$VARIABLE}/rest/of/path" is resolved by replacing the
     * variable part with the server URL registered for that variable.
     * 
     * If no server URL is registered for the variable, the variable part is stripped
     * and the relative path is used instead.
     * 
     * @param urlValue
     * @return
     * Resolved server URL or the original URL with variable being stripped out if the variable URL cannot be 
     * found in contextual value map; or
     * Original URL value.
     */
    public String resolveServerURL(String urlValue)
    {
        String resolvedValue = urlValue;
        if(urlValue != null && urlValue.startsWith("{"))
        {
            // The "$" must come after the "{", so idx1 > 0. The key runs from "$" to just before
            // "}", and spaces are trimmed off. For example, "{ $X }/p" gives the key "$X" and the
            // rest "/p".
            int idx1 = urlValue.indexOf("$");
            if(idx1 > 0)
            {
                int idx2 = urlValue.indexOf("}");
                if(idx2 > idx1)
                {
                    String urlKey = urlValue.substring(idx1, idx2);
                    urlKey = urlKey.trim();
                    String srvBaseURL = getServerURL(urlKey);
                    String restOfURL = urlValue.substring(idx2 + 1);
                    // A leading slash is added if missing, so "{$X}p" yields "/p".
                    restOfURL = restOfURL.startsWith("/") ? restOfURL : "/" + restOfURL;
                    if(srvBaseURL != null)
                    {
                        // One trailing slash is dropped from the base so that joining with
                        // restOfURL does not give "//".
                        srvBaseURL = srvBaseURL.endsWith("/") ? srvBaseURL.substring(0, srvBaseURL.length() - 1): srvBaseURL;
                        resolvedValue = srvBaseURL + restOfURL;
                    }
                    else
                    {
                        // An unknown variable is not an error to the caller; only the path after
                        // "}" is returned.
                        sLog.severe("Unregistered server URL variable: " + urlKey + "!");
                        sLog.severe("Use relative path instead: " + restOfURL);
                        resolvedValue = restOfURL;
                    }
                }
            }
        }
        return resolvedValue;
    }
    /**
     * A self check for resolveServerURL. Bases registered with and without a trailing slash must
     * both resolve to a single-slash URL, and any mismatch is printed.
     */
    public static void main(String[] args)
    {
        String[] paths0 = { "/A/C7", "/A/C8", "/A/B/C1", "/A/B/C2", "/A/B/C3", "/A/C4" };
        Set<String> paths = new HashSet<String>();
        for(int i=0; i<paths0.length; i++)
        {
            paths.add(paths0[i]);
        }
        Map<String, String> fldTypes = new TreeMap<String, String>();
        BusinessContext bc = new BusinessContext(fldTypes);
        String[] paths1 = {
                "{ $CURRENT_SERVER_URL }/A/C7",
                "{$ANOTHER_SERVER_URL }/A/C8",
                "{$THIRD_SERVER_URL}/D/C8"
        };

        String[] paths1Values = {
                "http://server-a.example/xmlpserver/A/C7",
                "http://server-b.example/xmlpserver/A/C8",
                "http://server-b.example/xmlpserver/D/C8"
        };
        bc.registerServerURL("$CURRENT_SERVER_URL", "http://server-a.example/xmlpserver/");
        bc.registerServerURL("$ANOTHER_SERVER_URL", "http://server-b.example/xmlpserver");
        bc.registerServerURL("$THIRD_SERVER_URL", "http://server-b.example/xmlpserver");
        for(int i=0; i<paths1.length; i++)
        {
            String resolved = bc.resolveServerURL(paths1[i]);
            if(!resolved.equals(paths1Values[i]))
            {
                System.out.println("Error: " + resolved);
            }
        }
    }
}
