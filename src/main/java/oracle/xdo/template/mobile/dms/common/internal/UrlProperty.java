/*
 * Parses a report link template whose text may contain {path} binding fields, then rebuilds a
 * concrete URL for each data row. The constructor resolves the server URL through the
 * BusinessContext and splits off the query. It records each binding path with the literal text
 * around it, then checks every binding path against the context's field types. Callers then
 * register field views with setDataBindingFieldViewMap or setDataBindingFieldView. After that,
 * getUrlReferenceAt(sliceIndex) reads each bound value at that slice and places it between the
 * saved separators, so registration must come before any rendering call.
 */
package oracle.xdo.template.mobile.dms.common.internal;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.XDODmsException;

/**
 * This class handles the parsing of url based on XDO Template usages.
 *
 */
public class UrlProperty implements IData {

    protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.mobile.dms.common.internal");
    BusinessContext mBusinessContext = null;

    /**
     * Absolute path of the enclosing element; getAbsolutePath resolves relative binding paths such
     * as ./X or ../X against it.
     */
    String mContextPath = null;

    /**
     * Text before the first colon, set only when java.net.URL parsing succeeded; a non-empty value
     * makes getUrlReferenceAt rebuild the non-query part from mUrlPath or mPaths.
     */
    String mUrlPrefix = "";
    /**
     * Text after the colon: for mailto, tel and sms it stops at the question mark, while for
     * http(s) without braces it keeps the query too.
     */
    String mUrlPath = "";

    /**
     * Absolute binding paths found in mUrlPath, in order; mSeparators holds the literal text
     * before each one and, when present, the text after the last, so it has as many entries or one
     * more.
     */
    List<String> mPaths = new ArrayList<String>();
    List<String> mSeparators = new ArrayList<String>();

    /**
     * Keyed by the query key text up to and including the equals sign; each list holds that key's
     * binding paths in order, and the separator map holds the surrounding text in the same shape
     * as mSeparators.
     */
    Map<String, List<String>> mBindingValueMap = null;
    Map<String, List<String>> mBindingValueSeparatorMap = null;
    Map<String, IDataFieldView> mDataBindingFieldViewMap = new HashMap<String, IDataFieldView>();

    /**
     * Maps a query piece position to its key, recorded only for the first piece that introduced
     * the key; getUrlReferenceAt rebuilds a piece only when its position appears here.
     */
    Map<Integer, String> mQueryPiecesKeys = null;
    String mUrlNonQueryPart = null;
    String mUrlQueryPart = null;
    /**
     * Every binding path this URL reads, including the dynamic field; the constructor checks each
     * against the field types, and setDataBindingFieldViewMap copies views only for these.
     */
    Set<String> mBindingFields = new HashSet();

    /**
     * Every query piece by position, bound or not; the TreeMap keeps position order, so the
     * rebuilt query keeps the original order.
     */
    Map<Integer, String> mQueryPieces = null;
    String mTextDecorationStyle = null;

    /**
     * The URL exactly as passed in, before resolveServerURL was applied.
     */
    String mInputUrl = null;
    boolean bIsStatic = true;
    /**
     * Input up to and including the first equals sign when a query exists; it is empty if there is
     * no equals sign, since indexOf then gives -1.
     */
    String mBindFirst;
    /**
     * Cleared by the constructor when a binding path has no entry in the business context's field
     * types.
     */
    boolean bBindingsValid = true;

    /**
     * Null for dynamic URLs and for sms/tel values that java.net.URL rejected; the getters below
     * then return defaults.
     */
    URL mUrl = null;

    /**
     * Offset of the first opening brace in the resolved URL; rendering substitutes the dynamic
     * value only when this offset lies before the query.
     */
    private int mDynamicBindingIndex = -1;
    private String mDynamicBindingPostfix = "";
    private String mDynamicBindingField = "";
    private boolean bDynamicBinding = false;
  
    /**
     * True whenever the resolved URL has an opening brace followed later by a closing brace,
     * whether in the path or in the query.
     */
    public boolean isDynamicServiceUrl() {
      return bDynamicBinding;
    }

    /**
     * Throws XDODmsException when the first braced field is not an absolute path, or when it lies
     * before the query but is not of STRING type. It also throws when a non-dynamic URL is
     * malformed and starts with neither sms nor tel.
     */
    public UrlProperty(String urlValue, String contextPath,
                       BusinessContext businessContext) throws XDODmsException {
        mBusinessContext = businessContext;
        mUrlNonQueryPart = urlValue;
        mInputUrl = urlValue;
        if (urlValue != null) {
            // Replace URL with server URL defined in BO definition
            urlValue = businessContext.resolveServerURL(urlValue);
            mUrlNonQueryPart = urlValue;
            // Only a question mark after position 0 splits off the query; the non-query part is
            // trimmed.
            int idx = urlValue.indexOf("?");
            if (idx > 0) {
                mUrlNonQueryPart = urlValue.substring(0, idx).trim();

            }
            //support dynamic url yes/no
            int start = urlValue.indexOf("{");
            int end = urlValue.indexOf("}");
            if (start>=0 && end>start) {
              bDynamicBinding = true;   
              mDynamicBindingIndex = start;
              mDynamicBindingField = urlValue.substring(start+1, end).trim();
              // When the closing brace lies in the query, end is past the non-query part and the
              // postfix stays empty.
              if (end < mUrlNonQueryPart.length()) {
                mDynamicBindingPostfix = mUrlNonQueryPart.substring(end + 1);
              }
              // The dynamic field skips getAbsolutePath, so it must already be absolute; the
              // STRING check applies only when the brace lies before the query.
              if (!mDynamicBindingField.startsWith("/") || (start < mUrlNonQueryPart.length() && mBusinessContext.getFieldType(mDynamicBindingField) != IData.TYPE.STRING)) {
                throw new XDODmsException("\n    Invalid dynamic field in non-query part of the url: "+urlValue);
              } 
              mBindingFields.add(mDynamicBindingField);
            }
        }
        
        // A null type map makes the constructor return before the validity check at the end.
        Map<String, TYPE> typedFieldMap = businessContext.getFieldTypes();
        // Dynamic URLs are never handed to java.net.URL, so mUrl stays null for them and the
        // protocol branch below is skipped.
        if (!isDynamicServiceUrl()) {
          try {
            mUrl = new URL(urlValue);
          }
          catch (MalformedURLException e) {
            String urlErr =
                "Current Context Path: " + contextPath + "\n    Invalid URL: " +
                urlValue + "\n    URL Error Message: " + e.getMessage();
            sLog.warning(urlErr);
            // Besides regular url, the encoding sms and tel are allowed as part of protocol?path&query#ref
            if (!(urlValue.startsWith("sms") || urlValue.startsWith("tel"))) {
                throw new XDODmsException(urlErr, e);
            }
          }
        }
        // Must be set before the parsing below, because generatePathList calls getAbsolutePath,
        // which reads it.
        mContextPath = contextPath;

        // 1. Generate mQueryPieces List EVERYTIME
        // 2. Generate mPATH and mSeparator EVERYTIME for mailto: and tel: protocols.
        // 2. http online report url
        // 2 tel:{./TEL}
        // 2 mailto:{./EMAIL}
        if (mUrl != null || isDynamicServiceUrl()) {
            // Finding a query marks the URL non-static even when the query has no braces.
            int idx = urlValue.indexOf("?");
            if (idx > 0) {
                int idx1 = urlValue.indexOf("=");
                mBindFirst = urlValue.substring(0, idx1 + 1);
                mUrlQueryPart = urlValue.substring(idx + 1);
                // Initialization
                mBindingValueMap = new HashMap<String, List<String>>();
                mBindingValueSeparatorMap =
                        new HashMap<String, List<String>>();
                bIsStatic = false;
                prepareBindingValueMap();
            }

            // Case 2: 'mailto:', 'tel:' and 'sms:' with or without binding fields.
            if (mUrl != null) {
                int idxPrefixEnd = urlValue.indexOf(":");
                mUrlPrefix = urlValue.substring(0, idxPrefixEnd);
                if (urlValue.startsWith("mailto:") ||
                    urlValue.startsWith("tel:") ||
                    urlValue.startsWith("sms:")) {
                    int idxParam = urlValue.indexOf("?");
                    if (idxParam > 0) {
                        mUrlPath =
                                urlValue.substring(idxPrefixEnd + 1, idxParam);
                    } else {
                        mUrlPath = urlValue.substring(idxPrefixEnd + 1);
                    }
                    // Only a braced path is split into mPaths and mSeparators; otherwise rendering
                    // returns prefix:path unchanged.
                    if (mUrlPath.contains("{")) {
                        bIsStatic = false;
                        generatePathList(mSeparators, mPaths, mUrlPath);
                    }
                    // 2. 'http:' and 'https:'
                } else if (mUrlNonQueryPart.startsWith("http:") ||
                           mUrlNonQueryPart.startsWith("https:")) {
                    // With braces, the path comes from the non-query part and the query is rebuilt
                    // separately; without braces, the whole remainder, query included, is kept.
                    if (mUrlNonQueryPart.contains("{")) {
                        mUrlPath = mUrlNonQueryPart.substring(idxPrefixEnd + 1);
                        bIsStatic = false;
                        generatePathList(mSeparators, mPaths, mUrlPath);
                    } else {
                        mUrlPath = urlValue.substring(idxPrefixEnd + 1);
                    }
                }
            }
        }
        if (typedFieldMap == null) { // no need to check
            return;
        }
        if (mBindingFields == null) {
            sLog.warning("Static url: " + this.mUrlNonQueryPart);
        } else {
            // Stops at the first path with no declared type, so only that one is logged even if
            // several are unknown.
            for (String fld : mBindingFields) {
                if (typedFieldMap.get(fld) == null) {
                    this.bBindingsValid = false;
                    sLog.severe("This derived binding field is invalid: " + fld +
                                " !\n" +
                                "Please correct the url and re-run the report.");
                    break;
                }
            }
        }


    }

    public String getUrlProperyValue() {
        return mInputUrl;
    }
    
    /**
     * Ignores its argument and returns the same unresolved input as getUrlProperyValue.
     */
    public String getUrlBindingFirstValue(String value) {
      return mInputUrl;
    }

    public void setTextDecorationStyle(String style) {
        mTextDecorationStyle = style;
    }

    public String getTextDecorationStyle() {
        return mTextDecorationStyle;
    }

    /**
     * A null map is ignored, and fields missing from idfvs keep any view set earlier.
     */
    public void setDataBindingFieldViewMap(Map<String, IDataFieldView> idfvs) {
        if (idfvs == null) {
            return;
        }
        for (String fld : mBindingFields) {
            IDataFieldView dfv = idfvs.get(fld);
            if (dfv != null) {
                mDataBindingFieldViewMap.put(fld, dfv);
            }
        }
    }

    /**
     * Registers a view under any key, even one not in mBindingFields; rendering looks views up by
     * absolute binding path.
     */
    public void setDataBindingFieldView(String fieldID, IDataFieldView idfv) {
        mDataBindingFieldViewMap.put(fieldID, idfv);
    }

    /**
     * Absolute paths pass through unchanged, ./X and bare X are appended to the context, and ../
     * forms drop one context level per segment before the last.
     */
    private String getAbsolutePath(String path) {
        String retPath = path;
        if (!path.startsWith("/")) {
            // Under /DATA/LIST_VALIDBUGS/VALIDBUGS, ./BUGNO gives
            // /DATA/LIST_VALIDBUGS/VALIDBUGS/BUGNO.
            if (path.startsWith("./")) {
                retPath = mContextPath + path.substring(1);
            } else if (path.startsWith("../")) {
                // 1. Get the binding field name
                String[] pieces = path.split("/");
                // Only the last segment is kept, and every earlier segment, not just '..', removes
                // a context level; e.g. ../../BUGNO under /DATA/LIST_VALIDBUGS/VALIDBUGS becomes
                // /DATA/BUGNO.
                String fieldName = pieces[pieces.length - 1];
                String currContext = mContextPath;
    
                // 2. Get the absolute path for the binding field name
                for (int j = 0; j < pieces.length - 1; j++) {
                    // The context needs at least as many levels as are stripped; once no slash is
                    // left, lastIndexOf returns -1 and substring throws
                    // StringIndexOutOfBoundsException.
                    currContext =
                            currContext.substring(0, currContext.lastIndexOf("/"));
                }
                retPath = currContext + "/" + fieldName;
            } else {
                retPath = mContextPath + "/" + path;
            }
        }
        return retPath;
    }

    /**
     * This supports URL in the following formats for each HTML anchor element:
       * 1.1 The URL has to have the valid format:
       *     Protocol:[//Authority/]Path[?Query]#Ref, where
       *       "Protocol" is a generic syntactic component
       *       "Path", "Query", "Ref" are URI components
       *       "Authority" is a Registry based naming authority
         1.2 All binding fields should be specified by XPATH or relative path, e.g.:
             {/ROWSET/ROW/PRJ_NAME} or {../PRJ_NAME}, {./PRJ_NAME}
       *   1.3 The XDO template layout can have the containing or surrounding document elements as the Context component.
         1.3.1 URI does not support and cannot parse the function expression such as SUBSTR(...)
         1.3.2 For the protocol initial part, allow the function expression exists like:
             <a href="SUBSTR(./WORKLOC,1,4)/datastoreonline/{/DATA/DEFAULT/AUXILIARY/VALUE[../ID = 'DISPLAY_EXCEL_URI']}?_formname={/DATA/DEFAULT/BUSINESSOBJECT/DISPLAY_EXCEL_DS}">Goto HR Store</a>
   * 
   * * <a href="mailto:{/A/B/C{}"></a>
   * 1. Parsing to find out the pieces with binding fields
   * 2. Get the absolute path from binding fields, put them in mBindingFields
   * 3. Record them in mBindingValue and mBindingValueSeparator
   * 4. mBindingValue saved in the sequence of hrefs
   * 5. mBindingValueSeparator saved in the sequence of hrefs, the separator returned separator as first pice
   * 6. mPaths:   /DATA/LIST_VALIDBUGS/VALIDBUGS/BUGNO;
   * 7. mSeparators: the text before, between and after the binding fields
   * 
   */
    private void prepareBindingValueMap() {
        // 1. Parsing to find out lists containing binding fields
        // Format: path1&path2
        // path: relative/path/{field1}text2{field2}text3
        String[] pieces = mUrlQueryPart.split("&");
        // Reached only when the query holds nothing but ampersands, since split drops trailing
        // empty strings; mQueryPieces then stays null and no query is appended.
        if (pieces == null || pieces.length <= 0) {
            return;
        }

        mQueryPieces = new TreeMap<Integer, String>();
        mQueryPiecesKeys = new TreeMap<Integer, String>();


        // 2. Form mQueryPieces as Map<String query_key, Map<Integer, String>>
        for (int i = 0; i < pieces.length; i++) {
            // A brace at position 0 is skipped, because such a piece has no key before it; the
            // piece is then copied literally.
            int idx = pieces[i].indexOf("{");
            int idx1 = pieces[i].indexOf("=");

            if (idx > 0) {
                // Key is the text up to and including the first equals sign, e.g. amp;c_rptno=;
                // without an equals sign idx1 is -1 and the key is empty.
                String fldKey = pieces[i].substring(0, idx1 + 1).trim();
                // Preparation to save hrefs, new href list, containing more than 1 hrefs
                List<String> vs = mBindingValueMap.get(fldKey);
                List<String> sep =
                    mBindingValueSeparatorMap.get(fldKey);

                // One additional href in the query list
                if (vs == null) {
                    vs = new ArrayList();
                    sep = new ArrayList();
                    mBindingValueMap.put(fldKey, vs);
                    mBindingValueSeparatorMap.put(fldKey, sep);
                    // Only the first piece with a key records its position, so a repeated key
                    // appends to the same lists; at render time all its bindings appear at that
                    // first position, and later pieces keep their literal text.
                    mQueryPiecesKeys.put(i, fldKey);
                }
                // Get binding path for this key part
                String subPaths = pieces[i].substring(pieces[i].indexOf("=") + 1);
                // Loop to generate paths for interested href
                generatePathList(sep, vs, subPaths);
              }
              // Default for no href, but key fields : e.g. &amp;pos=1
              mQueryPieces.put(i, pieces[i]);
            }
        }


    // Loop to generate paths for interested href
    private void generatePathList(List<String> sep, List<String> vs,  String pathHolder) {
            // Each pass takes the text before the next opening brace as a separator and the text
            // up to the first closing brace as a field; e.g. {./A}-{./B}x gives separators '',
            // '-', 'x' and fields ctx/A, ctx/B.
            while (pathHolder.indexOf("{") >= 0) {
                int si = pathHolder.indexOf("{");
                sep.add(pathHolder.substring(0, si));
                // Searches the whole remaining text, so a missing closing brace, or one placed
                // before the opening brace, makes substring throw.
                int ei = pathHolder.indexOf("}");
                String fieldID = pathHolder.substring(si + 1, ei);
                fieldID = getAbsolutePath(fieldID);
                // Added to the shared set as well as the caller's list, so the constructor's type
                // check covers every parsed field.
                mBindingFields.add(fieldID);
                vs.add(fieldID);
                // loop initialization
                pathHolder = pathHolder.substring(ei + 1);
            }
            // Trailing literal text becomes one extra separator, which rendering appends after the
            // last value.
            if (pathHolder != null && pathHolder.length() > 0) {
                sep.add(pathHolder);
            }        
    }

    public Set<String> getBindingFields() {
        return mBindingFields;
    }

    public boolean isBindingsValid() {
        return this.bBindingsValid;
    }

    public boolean isStatic() {
        return bIsStatic;
    }

    public String getUrlNonQueryPart() {
        return mUrlNonQueryPart;
    }

    /**
     * These getters return "", null or -1 when mUrl is null, that is, for dynamic URLs and for
     * sms/tel values that java.net.URL rejected.
     */
    public String getProtocal() {
        return mUrl != null ? mUrl.getProtocol() : "";
    }

    public String getQuery() {
        return mUrl != null ? mUrl.getQuery() : null;
    }

    public String getAuthority() {
        return mUrl != null ? mUrl.getAuthority() : "";
    }

    public String getHost() {
        return mUrl != null ? mUrl.getHost() : "";
    }

    public int getPort() {
        // java.net.URL also returns -1 when the URL has no explicit port.
        return mUrl != null ? mUrl.getPort() : -1;
    }
    
    
    /**
     * Every binding path read here needs a registered view, since a missing one is fetched as null
     * and then dereferenced.
     */
    public String getUrlReferenceAt(int sliceIndex) {
      String query = null;
      String url = this.mUrlNonQueryPart;
      
      //process dynamic url
      if (mDynamicBindingIndex>=0 && mDynamicBindingIndex<mUrlNonQueryPart.length()) {
        IDataFieldView idfv0 = mDataBindingFieldViewMap.get(mDynamicBindingField);
        String dynamicUrlField = idfv0.getString(sliceIndex);
          
        url = mUrlNonQueryPart.substring(0, mDynamicBindingIndex)+dynamicUrlField+this.mDynamicBindingPostfix;
      }

        // Process Non-Query Part for mailto and tel
        if (mUrlPrefix != null && !mUrlPrefix.isEmpty()) {
            if (bIsStatic) {
                    url = mUrlPrefix + ":" + this.mUrlPath;
            } else {
                // Joins separator j and value j in turn, then adds the trailing separator if there
                // is one extra; with no braced fields both lists are empty and the non-query part
                // is used.
                int cnt = mPaths == null ? 0 : mPaths.size();
                String binding = "";
                for (int j = 0; j < cnt; j++) {
                    String sep = this.mSeparators.get(j);
                    String path = mPaths.get(j);
                    IDataFieldView idfv0 =
                        mDataBindingFieldViewMap.get(path);
                    Object v = idfv0.getValue(sliceIndex);
                    String vStr = convertBindingValue(v);
                    binding += sep + vStr;
                }
                if(this.mSeparators.size() > cnt) {
                  binding += this.mSeparators.get(cnt);
                }
                url =
                        binding.isEmpty() ? this.mUrlNonQueryPart : mUrlPrefix + ":" +
                        binding;
            }
        }
        // Query Part for url
        if (mQueryPieces != null && mQueryPieces.size() > 0) {
            for (Map.Entry<Integer, String> ent : mQueryPieces.entrySet()) {
                Integer index = ent.getKey();
                String val = ent.getValue();
                int idx = val.indexOf("{");
                // Rebuilds only bound pieces at a recorded key position; e.g. key c_rptno= with
                // separators [''] and value 42.0 gives c_rptno=42.
                if (idx > 0 && this.mQueryPiecesKeys.containsKey(index)) {
                    String key = this.mQueryPiecesKeys.get(index);
                    List<String> paths = this.mBindingValueMap.get(key);
                    List<String> seps = this.mBindingValueSeparatorMap.get(key);
                    int cnt = paths == null ? 0 : paths.size();
                    String binding = "";
                    for (int j = 0; j < cnt; j++) {
                        String sep = seps.get(j);
                        String path = paths.get(j);
                        IDataFieldView idfv0 =
                            mDataBindingFieldViewMap.get(path);
                        Object v = idfv0.getValue(sliceIndex);
                        String vStr = convertBindingValue(v);
                        binding += sep + vStr;
                    }
                    if(seps.size() > cnt) {
                      binding += seps.get(cnt);
                    }

                    val = key + binding;
                }
                // Joins pieces with & in position order, starting with the first so no leading &
                // appears.
                if (query == null) {
                    query = val;
                }
                else
                    query += "&" + val;
            }
        // mQueryPieces is non-empty here, so query has been assigned.
        url += "?" + query;
        }
        return url;        
    }

    /**
     * A Double is shown through BigDecimal, so plain decimal digits are produced instead of
     * exponent notation, e.g. 1.0E7 becomes "10000000"; null gives "".
     */
    private String convertBindingValue(Object val) {
        String result = "";
        if (val != null) {
            result =
                    (val instanceof Double) ? BigDecimal.valueOf((Double)val).stripTrailingZeros().toPlainString() : val.toString();
        }
        return result;
    }
    /**
     * Demonstration entry point that prints path splitting, absolute-path resolution and
     * java.net.URL component breakdowns for sample links.
     */
    public static void main(String[] args) {
        Map<String, String> dataTypes = new HashMap<String, String>();
        dataTypes.put("/x1/y1/z1", "xsd:double");
        dataTypes.put("/x1/x2/yy", "xsd:long");
        dataTypes.put("/y1/y2/y3", "xsd:integer");
        BusinessContext sBusinessContext = new BusinessContext(dataTypes);

        // Splitting ../../../BUGNO on slashes gives four pieces, so getAbsolutePath would strip
        // three context levels.
        String relPath = "../../../BUGNO";
        String[] pieces0 = relPath.split("/");
        for (int j = 0; j < pieces0.length; j++) {
            System.out.println(pieces0.length + ":  " + pieces0[j]);
        }

        String prefix = "https://tracker.example/pls/bug/webbug_print.show?";
        String suffix = "report_title=&amp;c_rptno={./BUGNO}&amp;pos=1";
        String urlTest1 = prefix + suffix;

        UrlProperty url = null;
        try {
            url =
                    new UrlProperty(urlTest1, "/DATA/LIST_VALIDBUGS/VALIDBUGS", sBusinessContext);
        } catch (XDODmsException e) {
            e.printStackTrace();
        }

        System.out.println(url.getAbsolutePath("BUGNO"));
        System.out.println(url.getAbsolutePath("./BUGNO"));
        System.out.println(url.getAbsolutePath("../BUGNO"));
        System.out.println(url.getAbsolutePath("../../BUGNO"));
        url.prepareBindingValueMap();


        try {
            URL urlObject1 = new URL ("http://java.sun.com/javase/6/docs/api/");
            System.out.println(urlObject1.getPath());
            System.out.println(urlObject1.getAuthority());
            System.out.println(urlObject1.getProtocol());
            
            URL urlObject2 = new URL (urlTest1);
            System.out.println("Path: "+ urlObject2.getPath());
            System.out.println("Authority: "+urlObject2.getAuthority());
            System.out.println("Protocol: "+urlObject2.getProtocol());
            // java.net.URL does not decode &amp;, so getQuery returns it literally.
            System.out.println("Query: "+ urlObject2.getQuery());
            System.out.println("Ref: "+ urlObject2.getRef());
            
          String urlTestString = "http://reports.example:7001/xmlpserver/Bugs/Jordan/Link Target.xdo?_xpf=&amp;_xpt=0&amp;_xdo=%2FBugs%2FJordan%2FLink%20Target.xdo&amp;_xmode=&amp;xdo%3Axdo%3A_paramsdept_div_input=All&amp;_paramsdept={/ROWSET/ROW/DEPARTMENT_NAME}&amp;xdo%3Axdo%3A_paramsemp_div_input=All&amp;_paramsemp={/ROWSET/ROW/NAME}&amp;_xt=Form&amp;_xf=analyze&amp;_xana=view";
            URL urlObject3 = new URL (urlTestString);
            System.out.println("Path: "+ urlObject3.getPath());
            System.out.println("Authority: "+urlObject3.getAuthority());
            System.out.println("Protocol: "+urlObject3.getProtocol());
            System.out.println("Query: "+ urlObject3.getQuery());
            System.out.println("Ref: "+ urlObject3.getRef());

            String urlTestString4 = "http://reports.example:7001/xmlpserver/Bugs/Jordan/Link Target.xdo?_xpf=&_xpt=0&_xdo=%2FBugs%2FJordan%2FLink%20Target.xdo&_xmode=&xdo%3Axdo%3A_paramsdept_div_input=All&_paramsdept=Sales&xdo%3Axdo%3A_paramsemp_div_input=All&_paramsemp=Jane Sample&_xt=Form&_xf=analyze&_xana=view";
            URL urlObject4 = new URL (urlTestString4);
            System.out.println("Path: "+ urlObject4.getPath());
            System.out.println("Authority: "+urlObject4.getAuthority());
            System.out.println("Protocol: "+urlObject4.getProtocol());
            System.out.println("Query: "+ urlObject4.getQuery());
            System.out.println("Ref: "+ urlObject4.getRef());
            System.out.println("Host: "+ urlObject4.getHost());
            System.out.println("Port: "+ urlObject4.getPort());
            System.out.println("UserInfo: "+ urlObject4.getUserInfo());
            try {
                // getContent opens a connection to the host, so this needs network access and
                // reports failures as IOException.
                System.out.println("Content: "+ urlObject4.getContent());
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            String urlTestString5 = "mailto:{/A/B/C}{/A/B/C}{/A/B/C}";
            URL urlObject5 = new URL (urlTestString5);
            System.out.println("\nFor mailto protocal: \n");
            System.out.println("Protocol: "+urlObject5.getProtocol());
            System.out.println("Path: "+ urlObject5.getPath());
            System.out.println("Authority: "+urlObject5.getAuthority());
            System.out.println("Query: "+ urlObject5.getQuery());
            System.out.println("Ref: "+ urlObject5.getRef());
            System.out.println("Host: "+ urlObject5.getHost());
            System.out.println("Port: "+ urlObject5.getPort());
            System.out.println("UserInfo: "+ urlObject5.getUserInfo());
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }


    }

}
