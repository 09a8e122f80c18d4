/*
 * Abstract base for report contexts that holds a parameter map keyed by ParamKey, an integer
 * indentation, a source type, an IR type and a report instance id. The name-and-params constructor
 * seeds the map from DEFAULT_PARAMS, then overlays the caller's parameters and derives the indent
 * from the INDENTATION entry.
 */
package oracle.xdo.template.online.model.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.xdo.template.online.model.api.XDOReportContext;

public abstract class XDOAbstractContext implements XDOReportContext,Serializable {
    // Map<XDOReportContext.ParamKey, String>
    protected Map<XDOReportContext.ParamKey, String> mParamMap;

    String mDataSourceName;
    String mReportInstanceId;

    String mDefaultIndent = "1";
    int mIndent = 1;
    String mIndentStr = String.valueOf(mIndent);
    
    protected int mSrcType;
    
    /**
     * RT value for IRType. default 'TABLE'
     */
    protected IRType mIRType = IRType.TABLE;

    /**
     * This constructor leaves the parameter map empty and the report instance id null.
     */
    protected XDOAbstractContext(IRType irType) {
        mParamMap = new HashMap<ParamKey, String>();
        mIRType = irType;
    }

    @Override
    public IRType getIRType() {
        return mIRType;
    }

    protected XDOAbstractContext(String name, Map<ParamKey, String> params,int srcType ) {
        mParamMap = new HashMap<ParamKey, String>();
        //  ParamKey,String
        for (Map.Entry<String,String> ent : DEFAULT_PARAMS.entrySet()) { // Hash Map <String,String>
            XDOReportContext.ParamKey k=new XDOReportContext.ParamKey(ent.getKey());
            mParamMap.put(k,ent.getValue() );
        }
        // mIndentStr still holds its initial "1" here, so the default indentation entry is "1".
        mParamMap.put(INDENTATION, mIndentStr);
        mSrcType = srcType;
        mIndentStr="1";
        if (params != null) {
            // Running after the defaults, caller parameters override any default with the same
            // key.
            mParamMap.putAll(params);
            String indStr= params.get(INDENTATION);
            // A null or empty indentation keeps "1"; for example "3" gives mIndent 3, and
            // non-numeric text throws NumberFormatException.
            if ( indStr!=null && indStr.length()>0){
                mIndentStr=indStr;
            }
        }
        // Set Indent
        mIndent =new Integer(mIndentStr);
        mReportInstanceId = name;
    }


    /**
     * Get all previously defined parameters.
     *
     * @return
     */
    public Map getParameterMap() {
        return mParamMap;
    }

    /**
     * Set indent
     * @param indent
     */
    @Override
    public void setIndent(int indent) {
        // Only mIndent changes; the INDENTATION entry in mParamMap keeps its earlier value.
        mIndent = indent;
    }
    /**
     * Get indent
     * @return
     */
    @Override
    public int getIndent() {
        return mIndent;
    }

    @Override
    public String getReportInstanceId() {
        return mReportInstanceId; 
    }
}
