/*
 * Parses a link URL whose path or query holds field bindings in braces, such as {./ID}, and
 * rebuilds it for each data slice. The constructor splits the text at the first "?" and rejects
 * malformed input. It fills lists of literal separators and absolute field paths, and every such
 * path also goes into the binding-field set, which is checked against the context's field types.
 * Callers then register an IDataFieldView for each bound field through the two setters.
 * getUrlReferenceAt reads values from those views at a slice index, substitutes them, and joins
 * the query pieces back in their original order.
 */
package oracle.xdo.template.online.dms.common.internal;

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

import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.XDODmsException;

public class UrlProperty implements IData {
    protected static Logger sLog =
            DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.common.internal");


    BusinessContext mBusinessContext = null;
    String mContextPath = null;
    String mUrlPrefix = "";
    String mUrlPath = "";
    /**
     * Literal text pieces (mSeparators) and resolved field paths (mPaths) for the scheme-specific
     * part; mSeparators[j] comes before mPaths[j], and there is one extra trailing separator when
     * text follows the last binding.
     */
    List<String> mPaths = new ArrayList<String>();
    List<String> mSeparators = new ArrayList<String>();

    /**
     * For each query key (the text up to and including "="), the field paths and separators found
     * in that key's value; created only when the URL has a query.
     */
    Map<String, List<String>> mBindingValueMap = null;
    Map<String, List<String>> mBindingValueSeparatorMap = null;

    Map<String, IDataFieldView> mDataBindingFieldViewMap =
        new HashMap<String, IDataFieldView>();
    /**
     * Maps a piece index to its key for query pieces that hold a binding; mQueryPieces keeps every
     * piece, bound or not, so sorted iteration gives back the original order.
     */
    Map<Integer, String> mQueryPiecesKeys = null;
    String urlNonQueryPart = null;
    String mUrlQueryPart = null;
    Set<String> mBindingFields = new HashSet<String>();
    Map<Integer, String> mQueryPieces = null;

    String mTextDecorationStyle = null;

    String mInputUrl = null;
    /**
     * Cleared once a binding is found in the path or query, so getUrlReferenceAt substitutes
     * values instead of returning the stored path.
     */
    boolean bIsStatic = true;

    /**
     * Text of the resolved URL up to and including its first "="; empty when there is no "=".
     */
    String mBindFirst;

    boolean bBindingsValid = true;
    URL mUrl = null;

    /**
     * Set from the first brace pair of the query part, or of the whole URL when it has no "?"; the
     * field inside must be an absolute STRING field.
     */
    private int mDynamicBindingIndex = -1;
    private String mDynamicBindingPostfix = "";
    private String mDynamicBindingField = "";
    private boolean bDynamicBinding = false;

    private int mServerUrlBindingIndex = -1;

    /**
     * Filled by addNonQueryBindings: the prefixes alternate literal text and field ids from the
     * non-query part, and the postfixes hold the text after the last binding.
     */
    private ArrayList<String> mServerUrlPostfixes = new ArrayList<String>();
    private ArrayList<String> mServerUrlPrefixes = new ArrayList<String>();

    private boolean mDynamicServer = false;

	private boolean isQueryStirng = false;

    public boolean isDynamicServiceUrl() {
        return bDynamicBinding;
    }

    private boolean isDynamicServerUrl(String mUrlNonQueryPart) {
        int start = mUrlNonQueryPart.indexOf("{");
        int end = mUrlNonQueryPart.indexOf("}");
        if (start >= 0 && end > start) {
            return true;
        } else {
            return false;
        }
    }

    public UrlProperty(String urlValue, String contextPath,
                       BusinessContext businessContext) throws
                                                                  XDODmsException {


        mBusinessContext = businessContext;

        urlNonQueryPart = urlValue;
        mUrlQueryPart = urlValue;

        mInputUrl = urlValue;

        // Only a "?" after position 0 splits the text; without one, both parts keep the whole URL,
        // so the brace check below scans the path as well.
        if (urlValue != null) {
            int idx = urlValue.indexOf("?");
            if (idx > 0) {
                urlNonQueryPart = urlValue.substring(0, idx).trim();
                mUrlQueryPart = urlValue.substring(idx + 1);
                isQueryStirng = true;
            }

            mDynamicServer = isDynamicServerUrl(urlNonQueryPart);

            // Everything after this uses the resolved text, while urlNonQueryPart and the
            // dynamic-binding fields still come from the input.
            urlValue = businessContext.resolveServerURL(urlValue);

            int start = mUrlQueryPart.indexOf("{");
            int end = mUrlQueryPart.indexOf("}");

            // for dynamic binding
            if (start >= 0 && end > start) {
                bDynamicBinding = true;
                mDynamicBindingIndex = start;
                mDynamicBindingPostfix = mUrlQueryPart.substring(end + 1);
                mDynamicBindingField = mUrlQueryPart.substring(start + 1, end).trim();
                // e.g. "?id={/A/B}" binds /A/B, which must be typed STRING in the business
                // context; a relative field such as {./B} is rejected here.
                if (!mDynamicBindingField.startsWith("/") ||
                    mBusinessContext.getFieldType(mDynamicBindingField) != IData.TYPE.STRING) {
                    throw new XDODmsException("\n    Invalid dynamic field in non-query part of the url: " +
                                              urlValue);
                } else {
                    mBindingFields.add(mDynamicBindingField);
                }
            }
        }

        Map<String, IData.TYPE> typedFieldMap = businessContext.getFieldTypes();

        // A URL that fails to parse is only logged when it starts with "sms" or "tel"; mUrl then
        // stays null and the scheme and path are taken from the text as they are.
        if (!isDynamicServiceUrl()) {
            // Dynamic URLs skip this parse and leave mUrl null, so getHost, getPort and the like
            // return empty values for them.
            try {
                mUrl = new URL(urlValue);
            } catch (MalformedURLException e) {
                String urlErr = "Current Context Path: " + contextPath + "\n" +
                                "    Invalid URL: " + urlValue + "\n" +
                                "    URL Error Message: " + e.getMessage();
                sLog.warning(urlErr);
                if (!urlValue.startsWith("sms") && !urlValue.startsWith("tel")) {
                    throw new XDODmsException(urlErr, e);
                }
                // With no ":" after position 0, the prefix and path stay empty and
                // getUrlReferenceAt skips the scheme-based rebuild.
                int idxScheme = urlValue.indexOf(":");
                if (idxScheme > 0) {
                    mUrlPrefix = urlValue.substring(0, idxScheme);
                    mUrlPath = urlValue.substring(idxScheme + 1);
                }
            }
        }

        mContextPath = contextPath;


        if (mUrl != null || isDynamicServiceUrl()) {
            int idx = urlValue.indexOf("?");

            // A query makes the URL non-static and fills the key maps; without one, a braced
            // non-query part still records its server bindings.
            if (idx > 0) {
                int idx1 = urlValue.indexOf("=");
                // With no "=", idx1 is -1 and this yields an empty string.
                mBindFirst = urlValue.substring(0, idx1 + 1);
                mUrlQueryPart = urlValue.substring(idx + 1);
                mBindingValueMap = new HashMap<String, List<String>>();
                mBindingValueSeparatorMap = new HashMap<String, List<String>>();
                bIsStatic = false;
                prepareBindingValueMap();
            } else if (mDynamicServer) {
                prepareBindingValueMap();
            }

            if (mUrl != null) {
                // The prefix is the scheme, e.g. "mailto" for "mailto:{/A}?subject=x", whose path
                // becomes "{/A}".
                int idxPrefixEnd = urlValue.indexOf(":");
                mUrlPrefix = urlValue.substring(0, idxPrefixEnd);
                if (urlValue.startsWith("mailto:") ||
                    urlValue.startsWith("tel:") || urlValue.startsWith("sms:")) {
                    int idxParam = urlValue.indexOf("?");
                    if (idxParam > 0) {
                        mUrlPath = urlValue.substring(idxPrefixEnd + 1, idxParam);
                    } else {
                        mUrlPath = urlValue.substring(idxPrefixEnd + 1);
                    }
                    if (mUrlPath.contains("{")) {
                        bIsStatic = false;
                        generatePathList(mSeparators, mPaths, mUrlPath);
                    }
                } else if (urlNonQueryPart.startsWith("http:") ||
                           urlNonQueryPart.startsWith("https:")) {
                    if (urlNonQueryPart.contains("{")) {
                        // The url has {} binding but not dynamic binding.
                        int idxParam = urlValue.indexOf("?");
                        mUrlPath = idxParam > 0 ? urlValue.substring(idxPrefixEnd + 1, idxParam) :
                                   urlValue.substring(idxPrefixEnd + 1);
                        bIsStatic = false;
                        generatePathList(mSeparators, mPaths, mUrlPath);
                    } else {
                        mUrlPath = urlValue.substring(idxPrefixEnd + 1);
                    }
                }
            }
        }

        // Every binding field gathered above, from the path, query or server part, must have a
        // known type; the first missing one marks the bindings invalid and stops the scan.
        if (typedFieldMap != null) {
            if (mBindingFields != null) {
                for (String fld: mBindingFields) {
                    if (typedFieldMap.get(fld) == null) {
                        bBindingsValid = false;
                        sLog.severe("This derived binding field is invalid: " +
                                    fld + " !\n" +
                                    "Please correct the url and re-run the report.");
                        break;
                    }
                }
            } else {
                sLog.warning("Static url: " + urlNonQueryPart);
            }
        }
    }

    /**
     * Gets the original property value for this url
     * @return the original property value for this url
     */
    public String getUrlProperyValue() {
        return mInputUrl;
    }


    /**
     * Returns the unmodified input URL; the argument is not read.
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
     * Copies only the views for fields this URL binds; a null map leaves the current views as they
     * are. Views must be registered before getUrlReferenceAt reads them.
     */
    public void setDataBindingFieldViewMap(Map<String,
                                           IDataFieldView> idfvs) {
        if (idfvs != null) {
            for (String fld: mBindingFields) {
                IDataFieldView dfv = idfvs.get(fld);
                if (dfv != null) {
                    mDataBindingFieldViewMap.put(fld, dfv);
                }
            }
        }
    }


    /**
     * Stores the view under the given id without checking it against the binding fields; a
     * repeated id replaces the earlier view.
     */
    public void setDataBindingFieldView(String fieldID,
                                        IDataFieldView idfv) {
        mDataBindingFieldViewMap.put(fieldID, idfv);
    }

    /**
     * Resolves a field reference against mContextPath; an absolute path starting with "/" is
     * returned unchanged, and "./X" with context /DATA/L/V gives /DATA/L/V/X.
     */
    private String getAbsolutePath(String path) {
        String retPath = path;
        if (!path.startsWith("/")) {
            if (path.startsWith("./")) {
                retPath = mContextPath + path.substring(1);
            }
            else if (path.startsWith("../")) {
                // Each segment before the last removes one level from the context; with context
                // /DATA/L/V, "../../X" splits into three pieces, drops two levels and yields
                // /DATA/X.
                String[] pieces = path.split("/");
                String fieldName = pieces[pieces.length - 1];
                String currContext = mContextPath;

                for (int j = 0; j < pieces.length - 1; j++) {
                    currContext = currContext.substring(0,
                                                        currContext.lastIndexOf("/"));
                }
                retPath = currContext + "/" + fieldName;
            } else {
                // A bare name is taken as a child of the context, e.g. X gives /DATA/L/V/X.
                retPath = mContextPath + "/" + path;
            }
        }
        return retPath;
    }

    /**
     * Records the server bindings from the non-query part, then splits the query at "&" and, only
     * when the input had a "?", indexes each piece and parses the bindings in its value.
     */
    private void prepareBindingValueMap() {
	    mServerUrlBindingIndex = urlNonQueryPart.indexOf("{");
	    addNonQueryBindings(urlNonQueryPart);
		
        String[] pieces = mUrlQueryPart.split("&");

        if (pieces != null && pieces.length > 0 && isQueryStirng) {
            mQueryPieces = new TreeMap<Integer, String>();
            mQueryPiecesKeys = new TreeMap<Integer, String>();

            for (int i = 0; i < pieces.length; i++) {
                int idx = pieces[i].indexOf("{");
                int idx1 = pieces[i].indexOf("=");

                // Only a "{" after position 0 counts, so a piece that starts with a brace is kept
                // verbatim. The key includes the "=", e.g. "id={./X}" gives key "id=" and the
                // context path plus "/X". Repeated keys share one pair of lists.
                if (idx > 0) {
                    String fldKey = pieces[i].substring(0, idx1 + 1).trim();
                    List<String> vs = mBindingValueMap.get(fldKey);
                    List<String> sep = mBindingValueSeparatorMap.get(fldKey);
                    if (vs == null) {
                        vs = new ArrayList<String>();
                        sep = new ArrayList<String>();
                        mBindingValueMap.put(fldKey, vs);
                        mBindingValueSeparatorMap.put(fldKey, sep);
                    }
                    mQueryPiecesKeys.put(i, fldKey);
                    String subPaths = pieces[i].substring(pieces[i].indexOf("=") +
                                                          1);
                    generatePathList(sep, vs,
                                     subPaths);
                }
                // Every piece is stored, bound or not, so getUrlReferenceAt can rejoin the full
                // query.
                mQueryPieces.put(i, pieces[i]);
            }
        }

    }

    private void addNonQueryBindings(String urlNonQueryPart) {
        int startIndex = -1;
        int endIndex = -1;

        if (urlNonQueryPart != null && urlNonQueryPart.length() > 0) {
            startIndex = urlNonQueryPart.indexOf("{");
        }
        if (startIndex > -1) {
            endIndex = urlNonQueryPart.indexOf("}");
            mServerUrlPrefixes.add(urlNonQueryPart.substring(0, startIndex));
            String remServerURL = urlNonQueryPart.substring(endIndex + 1);
            String fldVal = urlNonQueryPart.substring(startIndex + 1, endIndex).trim();
            mServerUrlPrefixes.add(fldVal);
            mBindingFields.add(fldVal);
            addNonQueryBindings(remServerURL);
        }

        // Only the innermost call, whose text has no brace, adds the trailing literal; with no
        // binding at all, the whole trimmed part becomes the single postfix.
        if (!(urlNonQueryPart.contains("{") || urlNonQueryPart.contains("}"))) {
            mServerUrlPostfixes.add(urlNonQueryPart.substring(endIndex +
                                                              1).trim());
        }
    }

    /**
     * Splits the text at brace pairs, e.g. "a{/X}b{./Y}c" gives separators "a", "b", "c" and paths
     * /X and the context path plus "/Y"; sep gets one entry per field plus the trailing text.
     */
    private void generatePathList(List<String> sep,
                                  List<String> vs, String pathHolder) {
        while (pathHolder.indexOf("{") >= 0) {
            int si = pathHolder.indexOf("{");
            sep.add(pathHolder.substring(0, si));
            int ei = pathHolder.indexOf("}");
            String fieldID = pathHolder.substring(si + 1, ei);
                // Relative ids are resolved against the context path before being recorded, so
                // views must be registered under the absolute path.
                fieldID = getAbsolutePath(fieldID);
                mBindingFields.add(fieldID);


            vs.add(fieldID);
            pathHolder = pathHolder.substring(ei + 1);
        }
        // Text after the last "}" becomes one extra separator, which makes sep one entry longer
        // than vs.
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
        return urlNonQueryPart;
    }

    public String getProtocal() {
        return mUrl != null ? mUrl.getProtocol() : "";
    }

    public String getQuery() {

        return mUrl.getQuery();
    }

    public String getAuthority() {
        return mUrl != null ? mUrl.getAuthority() : "";
    }

    public String getHost() {
        return mUrl != null ? mUrl.getHost() : "";
    }

    public int getPort() {
        return mUrl != null ? mUrl.getPort() : -1;
    }

    /**
     * Builds the URL text for one slice: first the server part from dynamic bindings, then the
     * scheme-based path, then the query. Each bound field needs a registered view, because values
     * are read with getValue or getString at sliceIndex.
     */
    public String getUrlReferenceAt(int sliceIndex) {
        String query = null;
             StringBuilder urlBuilder = new StringBuilder();
            String url = "";
        if(mDynamicBindingIndex >= 0) {
            IDataFieldView idfv0 = null;
		 if (isQueryStirng) {
                idfv0 = mDataBindingFieldViewMap.get(mDynamicBindingField);
                               idfv0.getString(sliceIndex);
		 }
            if (mServerUrlBindingIndex > -1) {
                 for (int i = 0; i < mServerUrlPrefixes.size(); i++) {
                    String key = mServerUrlPrefixes.get(i);
     	          IDataFieldView idsfv0 = mDataBindingFieldViewMap.get(key);
                           if ( idsfv0 != null){
                            urlBuilder.append(idsfv0.getString(sliceIndex));
                    }else{
                        urlBuilder.append(key);
                    }

                 }
                if(!mServerUrlPostfixes.isEmpty() && mServerUrlPostfixes.size() > 0){
                    urlBuilder.append(mServerUrlPostfixes.get(mServerUrlPostfixes.size() - 1));
             }
              url = urlBuilder.toString().trim();
            }else {
                url = this.urlNonQueryPart;
            }
        }

        // When a scheme was captured, this replaces any URL built above.
        if (mUrlPrefix != null && !mUrlPrefix.isEmpty()) {
            if (bIsStatic) {
                url = mUrlPrefix + ":" + mUrlPath;
            } else {
                // Separators and values are interleaved, e.g. "//h/", then /A = 7, then trailing
                // "/p" gives "http:" + "//h/7/p"; an empty result falls back to the non-query
                // text.
                int cnt = mPaths == null ? 0 : mPaths.size();
                String binding = "";
                for (int j = 0; j < cnt; j++) {
                    String sep = mSeparators.get(j);
                    String path = mPaths.get(j);
                    IDataFieldView idfv0 = mDataBindingFieldViewMap.get(path);
                    Object v = idfv0.getValue(sliceIndex);
                    String vStr = convertBindingValue(v);
                    binding += (sep + vStr);
                }
                if (mSeparators.size() > cnt) {
                    binding += mSeparators.get(cnt);
                }
                url = binding.isEmpty() ? urlNonQueryPart :
                      (mUrlPrefix + ":" + binding);
            }
        }

        // Pieces come back in their original order from the TreeMap; each bound piece is parsed
        // again from its text rather than read from mBindingValueMap.
        if (mQueryPieces != null && mQueryPieces.size() > 0) {
              for (Map.Entry<Integer,String> ent : mQueryPieces.entrySet()) {
                Integer index = ent.getKey();
                String val = ent.getValue();
                int idx = val.indexOf("{");

                if (idx > 0) {
                   String key = mQueryPiecesKeys.get(index);
                   List<String> paths = new ArrayList<String>();
                   List<String> seps = new ArrayList<String>();
                   generatePathList(seps, paths, val.substring(val.indexOf("=") + 1));

                    int cnt = paths == null ? 0 : paths.size();
                    String binding = "";

                    for (int j = 0; j < cnt; j++) {
                        String sep = seps.get(j);
                        String path = paths.get(j);
                        IDataFieldView idfv0 =
                            mDataBindingFieldViewMap.get(path);
                        Object v = idfv0.getValue(sliceIndex);
                        String vStr = convertBindingValue(v);
                        // For key "id=" and value 5 the piece becomes "id=5".
                        String paramStr = getParamStrSpecificToApp(key, vStr);
                        binding += (sep + paramStr);
                    }

                    if (seps.size() > cnt) {
                       binding += seps.get(cnt);
                    }
                 val = key + binding;
                }

                if (query == null) {
                    query = val;
                } else {
                    query += ("&" + val);
                }
            }
            // Appended even when url is empty, giving just "?" plus the query.
            url += ("?" + query);
        }

        return url;
    }

    /**
     * List values lose their outer brackets and "&" becomes "%26"; keys containing "bipParams"
     * also get their quotes escaped with a backslash and are wrapped as a one-element array, e.g.
     * [a&b] gives ["a%26b"].
     */
    private String getParamStrSpecificToApp(String key, String vstr) {
        String paramStr = "";
        String actualStr = null;

        // strip the enclosing brackets of a list value
        if (vstr.length() > 0 && vstr.charAt(0) == '[') {
            vstr = vstr.substring(1, vstr.length() - 1);
        }

        actualStr = vstr;
        actualStr = actualStr.replaceAll("&", "%26");

        if (key.contains("bipParams")) {
            if (actualStr.contains("\"")) {
                actualStr = actualStr.replaceAll("\"", "\\\\\"");
            }
            paramStr = paramStr + "[\"" + actualStr + "\"" + "]";
        } else {
            paramStr = actualStr;
        }

        return paramStr;
    }

    /**
     * Doubles go through BigDecimal so no exponent form appears, e.g. 1.0E7 gives "10000000".
     * Fractions keep their shortest form, e.g. 0.1 gives "0.1". Null
     * gives "".
     */
    private String convertBindingValue(Object val) {
        String result = "";
        if (val != null) {
            // Values that are not Double use toString, so a Long 7 gives "7".
            result =
                val instanceof Double ? (BigDecimal.valueOf((Double)val).stripTrailingZeros().toPlainString()) :
                val.toString();
        }
        return result;
    }

    /**
     * Prints sample relative-path resolutions and java.net.URL parse results to standard output;
     * getContent opens a connection to the sample address.
     */
    public static void main(final String[] args) {
        Map<String, String> dataTypes = new HashMap<String, String>();
        dataTypes.put("/x1/y1/z1", "xsd:double");
        dataTypes.put("/x1/x2/yy", "xsd:long");
        dataTypes.put("/y1/y2/y3", "xsd:integer");

        BusinessContext sBusinessContext = new BusinessContext(dataTypes);
        // Splitting "../../../BUGNO" on "/" gives four pieces, the count getAbsolutePath uses to
        // climb levels.
        String relPath = "../../../BUGNO";
        String[] pieces0 = relPath.split("/");
        for (int j = 0; j < pieces0.length; j++) {
                System.out.println(pieces0.length + ":  " + pieces0[j]);
        }
        String prefix = "https://tracker.example/pls/bug/webbug_print.show?";
        String suffix =
            "report_title=&amp;c_rptno={./BUGNO}&amp;pos=1";
        String urlTest1 = prefix + suffix;
        UrlProperty url = null;
        try {
            url =
                    new UrlProperty(urlTest1, "/DATA/LIST_VALIDBUGS/VALIDBUGS", sBusinessContext);
        } catch (XDODmsException e1) {
            e1.printStackTrace();
        }
        System.out.println(url.getAbsolutePath("BUGNO"));
        System.out.println(url.getAbsolutePath("./BUGNO"));
        System.out.println(url.getAbsolutePath("../BUGNO"));
        System.out.println(url.getAbsolutePath("../../BUGNO"));
        url.prepareBindingValueMap();


        URL url4java = null;
        try {
            url4java =
                    new URL("http://java.sun.com/javase/6/docs/api/");
            System.out.println(url4java.getPath());
            System.out.println(url4java.getAuthority());
            System.out.println(url4java.getProtocol());
            url4java = new URL(urlTest1);

            System.out.println("Path: " + url4java.getPath());
            System.out.println("Authority: " + url4java.getAuthority());
            System.out.println("Protocol: " + url4java.getProtocol());
            System.out.println("Query: " + url4java.getQuery());
            System.out.println("Ref: " + url4java.getRef());

            String urlTestString =
                "http://reports.example:7001/xmlpserver/Bugs/Robin/Link Target.xdo?_xpf=&amp;_xpt=0&amp;_xdo=%2FBugs%2FRobin%2" +
                "F" +
                "Link%20Target.xdo&amp;_xmode=&amp;xdo%3Axdo%3A_paramsdept_div_input=All&amp;_paramsdept={/ROWSET/ROW/DEPARTMENT_NAME}&amp;xdo%3Axd" +
                "o%3A_paramsemp_div_input=All&amp;_paramsemp={/ROWSET/ROW/NAME}&amp;_xt=Form&amp;_xf=analyze&amp;_xana=view";
            url4java = new URL(urlTestString);
            System.out.println("Path: " + url4java.getPath());
            System.out.println("Authority: " + url4java.getAuthority());
            System.out.println("Protocol: " + url4java.getProtocol());
            System.out.println("Query: " + url4java.getQuery());
            System.out.println("Ref: " + url4java.getRef());


            String urlTestString4 =
                "http://reports.example:7001/xmlpserver/Bugs/Robin/Link Target.xdo?_xpf=&_xpt=0&_xdo=%2FBugs%2FRobin%2FLink%20Target.xdo&_xmode=&xdo%3Axd" +
                "o%3A_paramsdept_div_input=All&_paramsdept=Sales&xdo%3Axdo%3A_paramsemp_div_input=All&_paramsemp=Jane Roe&_xt=Form&_xf=analyze&_xana=view";

            url4java = new URL(urlTestString4);
            System.out.println("Path: " + url4java.getPath());
            System.out.println("Authority: " + url4java.getAuthority());
            System.out.println("Protocol: " + url4java.getProtocol());
            System.out.println("Query: " + url4java.getQuery());
            System.out.println("Ref: " + url4java.getRef());
            System.out.println("Host: " + url4java.getHost());
            System.out.println("Port: " + url4java.getPort());
            System.out.println("UserInfo: " + url4java.getUserInfo());
            try {
                System.out.println("Content: " + url4java.getContent());
            } catch (IOException e) {
                e.printStackTrace();
            }

            String urlTestString5 = "mailto:{/A/B/C}{/A/B/C}{/A/B/C}";
            url4java = new URL(urlTestString5);
            System.out.println("\nFor mailto protocal: \n");
            System.out.println("Protocol: " + url4java.getProtocol());
            System.out.println("Path: " + url4java.getPath());
            System.out.println("Authority: " + url4java.getAuthority());
            System.out.println("Query: " + url4java.getQuery());
            System.out.println("Ref: " + url4java.getRef());
            System.out.println("Host: " + url4java.getHost());
            System.out.println("Port: " + url4java.getPort());
            System.out.println("UserInfo: " + url4java.getUserInfo());
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
    }
}
