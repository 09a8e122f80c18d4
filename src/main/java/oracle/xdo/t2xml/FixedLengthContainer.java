package oracle.xdo.t2xml;

/**
 * The container cuts fields out of one fixed-width record by position, with a cursor for
 * sequential reads.
 */
public class FixedLengthContainer implements IContainer
{
  public static final String RCS_ID =
    "$Header: /vob/tmp/xdo/src/oracle/xdo/t2xml/FixedLengthContainer.java,v 1.4 2007/08/08 21:46:03 bokim Exp $";
  
    String mRecord;
    int recIndex = 0;
    private boolean mbRollBackOneObj = false;
    private String mCurrentObject = null;
    
    
    public FixedLengthContainer(String aRecord)
    {
        mRecord = aRecord;
    }
    
    public void rollbackObject()
    {
      mbRollBackOneObj = true;
    }
    
    public String getCurrentObject()
    {
      return mCurrentObject;
    }
    
    /**
     * The field is trimmed. If the range runs past the end of the record, substring throws, null
     * is returned, and the cursor does not move.
     */
    public String nextField(int aLength)
    {
        String lStr = null;
     
        if (mbRollBackOneObj)
        {
          mbRollBackOneObj = false;
          return getCurrentObject();
        }
        
        try
        {
            // A negative aLength also throws here and gives null.
            lStr = mRecord.substring(recIndex,recIndex+aLength).trim();
            recIndex+=aLength;
        }
        catch (Throwable t)
        {}
        
        // A failed read still replaces the current object with null, so a rollback after it
        // replays null.
        mCurrentObject = lStr;
        return lStr;
    }
    
    /**
    * This is a special version of nextField, as it takes in the position in the original
    * record and then find the field and returns it.
    * Attempting to mix and match this call with nextField() will likely to result in a dirty read,
    */
    public String nextField(int aLength, int aPosition)
    {
        String lStr = null;
          if (mbRollBackOneObj)
        {
          mbRollBackOneObj = false;
          return getCurrentObject();
        }
        
        try
        {
            // The cursor moves to the end of this field, so a later nextField(int) carries on from
            // here.
            lStr = mRecord.substring(aPosition,aPosition+aLength).trim();
            recIndex = aPosition+aLength;
        }
        catch (Throwable t)
        {}
        
        mCurrentObject = lStr;
        return lStr;
    }
    
    //This is a dirty method and its' general usage is dangerous because of
    //how to read forward / backward, in addition to dirty field I've created above.
    public boolean hasMoreFields()
    {
      // This becomes false once the cursor reaches the record length, but failed reads never move
      // the cursor, so it can stay true.
      return recIndex < mRecord.length();
    }
    
    
    public int getRecordIndex()
    {
      return recIndex;
    }
}
