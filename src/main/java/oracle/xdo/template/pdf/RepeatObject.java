package oracle.xdo.template.pdf;

import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.template.pdf.util.VersionUtil;
import oracle.xdo.template.pdf.util.XDOTable;

/**
 * Encapsulates info regarding 'Repeatable' and 'MovableField'.
 */
public class RepeatObject
{
    public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/template/pdf/RepeatObject.java,v 1.3 2007/07/31 21:50:18 bokim Exp $";
    
    /** Repeatable group / field name pairs */
    private XDOTable mRepeatGroupField = null;
  
    /** Moveable field name -> height gap */
    private XDOTable mMoveableFieldInfo = null;
    
    /** Repeatable field data */
    private XDOTable mRepeatFieldData = null;
    
    /** Page break field names */
    private Vector mPageBreakFields = null;

    private float bodyStartHeight = -1;
    private float bodyEndHeight   = -1;

    public RepeatObject() {
        mRepeatGroupField  = new XDOTable();
        mRepeatFieldData   = new XDOTable(); 
    }

    public void addPageBreakFieldName (String pbFieldName) {
        if(mPageBreakFields == null) {
            mPageBreakFields = new Vector(2); 
        }
        mPageBreakFields.addElement(pbFieldName);
    }
    
    public void addRepeatableFieldInfo( Object groupName, Object fieldName) {
        mRepeatGroupField.put( groupName , fieldName );
    }
    
    /**
     * Returns stored RepeatableField info.
     **/
    public XDOTable getRepeatableFieldInfo()  { return mRepeatGroupField; }
    public void setRepeatableFieldInfo (XDOTable repeatableFieldInfo ) {
        mRepeatGroupField = repeatableFieldInfo;
    }
    
    
    public void addMoveableFieldInfo(String fieldName, Float heightGap) {
        if(mMoveableFieldInfo == null)
            mMoveableFieldInfo = new XDOTable();
        
        mMoveableFieldInfo.put(fieldName, heightGap);
    }

    public XDOTable getMoveableFieldInfo() { return mMoveableFieldInfo;  }
    public Vector getPageBreakFields() { return mPageBreakFields; }

    public void setMoveableFieldInfo (XDOTable moveableFieldInfo) {
        mMoveableFieldInfo = moveableFieldInfo;
    }

    public XDOTable getRepeatableFieldData() { return mRepeatFieldData; }

    public void setRepeatableFieldData (XDOTable repeatableFieldData ) {
   		mRepeatFieldData = repeatableFieldData;
   	}
   	
   	/**
   	 * Moves the entries whose names belong to a repeatable group into mRepeatFieldData
   	 * and returns the remaining data.
   	 */
   	public XDOTable setProperRepeatableFieldData( XDOTable repeatableFieldData ) {
   		
   		// A null or empty table returns null instead of the input, so callers cannot tell the two
   		// cases apart from a fully moved table.
   		if( repeatableFieldData == null 
   		|| repeatableFieldData.size() == 0 ) return null;

		// Only the values of the group/field pairs are matched here; group names used as keys are
		// never compared against data names.
		Vector fieldNames = mRepeatGroupField.getValues();
   		Vector dataFieldNames = repeatableFieldData.getKeys();
		Vector dataFieldData = repeatableFieldData.getValues();
		int dataLength = dataFieldNames.size();
		
		int i = 0;
		// The index advances only when nothing is removed, because removing shifts the next entry
		// into slot i; dataLength is decremented to match the shrinking vectors.
		while ( i < dataLength ) {
			String dataFieldName = (String)dataFieldNames.elementAt(i);
			if ( fieldNames.indexOf( dataFieldName ) != -1 ) {
				mRepeatFieldData.put( dataFieldNames.elementAt(i), dataFieldData.elementAt(i) );
				// Removal from these vectors changes the caller's table only if getKeys and
				// getValues return live views; the returned table is the same object that was
				// passed in.
				dataFieldNames.removeElementAt(i);
				dataFieldData.removeElementAt(i);
				dataLength--;
			} else {
				i++;
			}
		}
		
		return repeatableFieldData;
   	}


    /**
     * Check whether given fieldName is moveable after specified lowest group point.
     * @param fieldName fieldName which will be checked whether it is movable
     * @param fieldInfo repeatable group's field information
     * @param lowestGroupPos group position that should be moved. It will determine amount of movement.
     * @return true if movable.
     */
    public boolean checkAndAddMoveableField( String fieldName, Hashtable fieldInfo, float lowestGroupPos ) throws Exception {
        // The body bounds are read once, on the first call, and reused afterwards; a later call
        // with different fieldInfo does not refresh them.
        if(bodyStartHeight < 0) {
            initCoords(fieldInfo);
        }

        // FieldCoordinate holds four numeric strings; index 1 is read as a top edge and index 3 as
        // a bottom edge, judging by the comparisons below.
        String[] fieldCoord = (String[]) ((Hashtable)fieldInfo.get(fieldName)).get("FieldCoordinate");
        boolean result = false;
        
        // Field lies between the body start and body end fields
        if(bodyStartHeight > VersionUtil.parseFloat(fieldCoord[3]) 
        && bodyEndHeight < VersionUtil.parseFloat(fieldCoord[1])) {
            // The gap stored is how far the field's bottom lies from lowestGroupPos, for example
            // 500 - 320 = 180.
            addMoveableFieldInfo(fieldName, new Float(lowestGroupPos - VersionUtil.parseFloat(fieldCoord[3])));
            result = true;
        }

        return result;
    }

    private void initCoords(final Hashtable fieldInfo) throws Exception {
        // Both BODY_START and BODY_END must be registered as group names and present in fieldInfo,
        // or the lookups below throw.
        String bodyStartFieldName = mRepeatGroupField.getValue("BODY_START");
        String[]  bodyStartCoord    = (String[]) ((Hashtable)fieldInfo.get(bodyStartFieldName)).get("FieldCoordinate");

        bodyStartHeight = VersionUtil.parseFloat(bodyStartCoord[1]) ;
    
        String bodyEndFieldName = mRepeatGroupField.getValue("BODY_END");
        String[]  bodyEndCoord    = (String[]) ((Hashtable)fieldInfo.get(bodyEndFieldName)).get("FieldCoordinate");
        bodyEndHeight = VersionUtil.parseFloat(bodyEndCoord[3]);
    
    }
}
