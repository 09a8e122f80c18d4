/*
 * Tracks the current position of an XPath evaluation as a list of SDLocation entries over the
 * document's tables and columns, with an optional parent cursor used for predicates. Lookups that
 * cannot be answered locally walk up the parent chain: getCurrent and getLocation fall back to the
 * parent's location, and getVariable falls back to the parent's variables. updateLocation moves
 * the cursor to a named element or a wildcard and returns the resulting location. The boolean
 * flags only record which axis is being searched for other code to read.
 */
package oracle.xdo.common.scalable.dom;

import java.util.ArrayList;
import java.util.HashMap;

import oracle.xdo.common.scalable.xpath.XPathEngine;

public class SDCursor
{
    private XPathEngine mEngine;
    private SDCursor mParent; //for predicate
    private ArrayList<SDLocation> mLocations = new ArrayList<SDLocation>(4);
    private HashMap<String,Object> mVariables;
    private boolean mSearchDecendant=false; // for "//"
    private boolean mSearchAncestor=false;  // for "b/../c"
    private boolean mSearchSelf=true;    // for "a/./b"

    public SDCursor(XPathEngine engine, SDCursor parent, SDLocation loc) {
        mEngine = engine;
        mParent = parent;
        mLocations.add(loc);
    }
    
    /**
     * Copies every location deeply, so moving the copy leaves the source's positions alone. The
     * variable map is shared, however, so setVariable on either cursor is visible to both once the
     * map exists.
     */
    public SDCursor(SDCursor src) {
        mEngine = src.mEngine;
        mParent = src.mParent;
        for(int i=0; i<src.mLocations.size(); i++) {
            mLocations.add(new SDLocation(src.mLocations.get(i)));
        }

        mVariables = src.mVariables; // by ref
    }

    public void reset() {
        for(int i=0; i<mLocations.size(); i++) {
            mLocations.get(i).resetToBegin();
        }
    }
    
    
    /**
     * Drops every current location and restarts from the document root.
     */
    public void setStartFromAbsolute(SDDocument doc) {
        mLocations.clear();
        mLocations.add(new SDLocation(doc.getRoot()));
    }
    
    //- if more than one location, then return parent location.
    public SDLocation getCurrent() {
        // With zero or several locations there is no single current position, so the parent's
        // current location is used, or null at the top of the chain.
        if(mLocations.size() != 1) {
            if(mParent != null) {
                return mParent.getCurrent();
            }
            else {
                return null;
            }
        }
        
        return mLocations.get(0);
    }

    public SDLocation getLocation() {
        if(mLocations.size()>0) {
            return mLocations.get(0);
        }
        
        if(mParent != null) {
            return mParent.getLocation();
        }
        
        return null;
    }
    
    /**
     * Update location to a new location, wildcards should be preserved.
     */ 
    public SDLocation updateLocation(XPathEngine engine, String elemName, boolean attribute) {
        SDLocation result=null;
        SDElement[] elems;
                    
        // For "*", every location is marked as a wildcard and its values are gathered into one
        // shared join-tables object, which becomes the returned location. The original locations
        // stay in the list.
        if(elemName.equals("*")){
            SDJoinTables jt = engine.getDocument().createJoinTables();
            for(int locIdx=0; locIdx<mLocations.size(); locIdx++) {
                SDLocation loc = mLocations.get(locIdx);
                loc.setWildcards(true);
                loc.getAllValues(jt, false, false);
            }
            result = new SDLocation(jt);
        }
        else {
            SDDocument doc = mEngine.getDocument();    
            elems = doc.findElements(elemName, null);
            //- for time being, use parent with deepest table first, since we currently add SDLocations in top-to-deep order
            for(int locIdx = mLocations.size()-1; locIdx>=0; locIdx--) {
                SDLocation loc = mLocations.get(locIdx);
                if(loc.getValueSet() != null) {
                    //- TODO
                    //- Need to association with other location and filter matched ones
                    SDJoinTables jt = loc.getValueSet();
                    jt.getUniqueElements();
                }
                else {
                    //- Do not allow an element from different table
                    elems = doc.findElements(elemName, loc.getTable());
                    if(elems != null && elems.length > 0) {
                        //- set to top most table first
                        for(int eIdx=elems.length-1; eIdx>=0; eIdx--) {     
                            SDLocation newLoc = new SDLocation(elems[eIdx]);        
                            // Aligns the new location's position with the location it was found
                            // from.
                            newLoc.syncPosition(engine, loc);
                            result = newLoc;
                        }
                        break;
                    }
                }
            }
        }

        return result;
    }

    public void gotoParentLocation(XPathEngine engine) {
        for(int locIdx=0; locIdx<mLocations.size(); locIdx++) {
            mLocations.get(locIdx).gotoParent();
        }
    }

    /**
     * Returns a copy of srcLoc pointed at the first column element that belongs to srcLoc's table.
     * If none matches, the parent cursor is asked, and SDLocation.DUMMY is returned at the top. A
     * null or empty element array returns this cursor's own location instead.
     */
    private SDLocation getLocation(SDLocation srcLoc, SDElement[] elems) {

        if((elems!=null) && (elems.length>0)) {
            // Check if we can find them in the elements
            for(int i=0; i<elems.length; i++) {
                SDTable table = null;
                SDColumn column = null;
                if(elems[i] instanceof SDColumn) {
                    column = (SDColumn)elems[i];
                    table = column.getTable();
                }
                if(srcLoc.getTable() == table) {
                    SDLocation location = new SDLocation(srcLoc);
                    location.setColumn(column);
                    return location;
                }
            }
            // fill up the location to document level with incompatible position
            if(mParent != null) {
                return mParent.getLocation(srcLoc, elems);  // Recurse to further above
            }
            return SDLocation.DUMMY;
        }
        // We could be in an ATTRIBUTE context; still use the current position 
        return getLocation();
    }        

    public void setVariable(String name, Object value) {
        if(mVariables == null)
            mVariables = new HashMap<String,Object>();
        mVariables.put(name, value);
    }

    /**
     * A null stored value is treated the same as a missing one, so the lookup continues to the
     * parent.
     */
    public Object getVariable(String name) {
        Object result = null;
        
        if(mVariables != null)
            result = mVariables.get(name);                    
            
        if(result == null && mParent != null) {
            result = mParent.getVariable(name);
        }
        
        return result;
    }

    public boolean isSearchDecendant() {
        return mSearchDecendant;
    }

    public void setSearchDecendant(boolean searchDecendant) {
        mSearchDecendant = searchDecendant;
    }

    public boolean isSearchAncestor() {
        return mSearchAncestor;
    }

    public void setSearchAncestor(boolean searchAncestor) {
        mSearchAncestor = searchAncestor;
    }

    public boolean isSearchSelf() {
        return mSearchSelf;
    }

    public void setSearchSelf(boolean searchSelf) {
        mSearchSelf = searchSelf;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Puts each location's value on its own line.
        for(int locIdx=0; locIdx<mLocations.size(); locIdx++) {
            if(sb.length()>0) {
                sb.append('\n');
            }
            sb.append(mLocations.get(locIdx).getValue());
        }
        return sb.toString();
    }
}
