package oracle.xdo.template.fo.datatype;

import oracle.xdo.common.lang.LocaleUtil;

/**
 * DirectionPool caches the Direction instances
 */
public final class DirectionPool
{

    private enum DirChoice { LRTB, RLTB, TBRL };

    private Direction mLRTB;  //lr-tb direction
    private Direction mRLTB;  //rl-tb direction
    private Direction mTBRL;  //tb-rl direction

    private String mLocale;  //stores the document-level locale
    private boolean mIsBidi; //caches LocaleUtil.isBidi's value
    
    /** constructor **/
    public DirectionPool()
    {
        mLocale = null;
        mIsBidi = false;

        //initially null all Directions
        mTBRL = null;
        mRLTB = null;
        mLRTB = null;
    }

    /**
     * returns the property value for direction
     *
     * @param dirStr - the string value for one of:
     *    <ul>
     *    <li>lr-tb
     *    <li>rl-tb
     *    <li>tb-rl
     *    </ul>
     * @return the Direction object associated w/ dir String
     * if dirStr is null, a Direction is returned depending on the
     * setLocale setting.  If the locale is null or not bidi, "lr-tb"
     * is used.  If the locale is bidi, "rl-tb" is used.
     */
    public Direction getDirection(String dirStr)
    {
        //null check:
        if(dirStr == null)
        {
            dirStr = this.getDefaultValue();
        }
        if (dirStr.equalsIgnoreCase("lr-tb") || dirStr.equalsIgnoreCase("lr"))
        {
            if(mLRTB == null)
            {
                // The cached instance is built from whichever alias came first; "lr" and "lr-tb"
                // produce equal values.
                mLRTB = new Direction(dirStr);
            }
            return mLRTB;
        }
        else if (dirStr.equalsIgnoreCase("rl-tb") || dirStr.equalsIgnoreCase("rl"))
        {
            if(mRLTB == null)
            {
                mRLTB = new Direction(dirStr);
            }
            return mRLTB;
        }
        else if (dirStr.equalsIgnoreCase("tb-rl") || dirStr.equalsIgnoreCase("tb"))
        {
            if(mTBRL == null)
            {
                mTBRL = new Direction(dirStr);
            }
            return mTBRL;
        }
        else  //this is the default and fall back case
        {
            if(mLRTB == null)
            {
                // An unknown string is built as "lr-tb" by the Direction constructor's own
                // fallback, so caching it in mLRTB stays consistent.
                mLRTB = new Direction(dirStr);
            }
            return mLRTB;
        }
    }
  
    /**
     * Resolves the Direction from the writing-mode and direction properties.
     * An explicitly given "lr-tb"/"lr" or "rl-tb"/"rl" writing-mode overrides
     * the direction value. Otherwise a null direction defaults to "rtl" for a
     * bidi locale and "ltr" else; "ltr" yields lr-tb, any other direction
     * yields rl-tb unless the writing-mode is tb-rl.
     * @param pWritingModeStr - writing-mode property value. One of: 
     *                      <ul><li>lr-tb</li>
     *                      <li>rl-tb</li>
     *                      <li>tb-rl</li></ul>
     * @param directionStr A CSS-style direction value. Valid values are "ltr" 
     * and "rtl".
     * @return the Direction object associated w/ writing-mode and dir String
     */
    public Direction getDirection(String pWritingModeStr, String directionStr)
    {
        // A reference comparison later checks whether the caller gave a writing mode or the
        // default was used.
        String writingModeStr = pWritingModeStr;  // identity shows whether the default was used
        
        DirChoice dirChoice = null;
        
        //direction choice logic:
        //writing modes:
        if(writingModeStr == null)
        {
            writingModeStr = getDefaultValue();
        }
        
        if (writingModeStr.equalsIgnoreCase("lr-tb") || writingModeStr.equalsIgnoreCase("lr"))
        {
            dirChoice = DirChoice.LRTB; //still ltr
            // Only an explicit writing mode forces the direction; a default from the locale still
            // lets directionStr decide.
            if(writingModeStr == pWritingModeStr)
            {
                directionStr = "ltr";
            }
        }
        else if (writingModeStr.equalsIgnoreCase("rl-tb") || writingModeStr.equalsIgnoreCase("rl"))
        {
            dirChoice = DirChoice.RLTB;
            if(writingModeStr == pWritingModeStr)
            {
                directionStr = "rtl";
            }
        }
        else if (writingModeStr.equalsIgnoreCase("tb-rl") || writingModeStr.equalsIgnoreCase("tb"))
        {
            dirChoice = DirChoice.TBRL;
        }
        else
        {
            dirChoice = DirChoice.LRTB;
        }

        //default the direction from the locale:
        if(directionStr == null)
        {
            //base the decision of bidi or not on the locale set in the pool
            if(mLocale != null && mIsBidi)
            {
                directionStr = "rtl";
            }
            if(directionStr == null)
            {
                directionStr = "ltr";
            }
        }

        //"ltr" always leads to LRTB; any other direction turns LRTB into RLTB
        if(directionStr.equalsIgnoreCase("ltr"))
        {
            // With "ltr", tb-rl is also turned into lr-tb; TBRL results only come from a non-"ltr"
            // direction.
            switch(dirChoice)
            {
            case RLTB:
                dirChoice = DirChoice.LRTB;
                break;
            case TBRL:
                dirChoice = DirChoice.LRTB;
                break;
            }
        }
        else
        {
            // Any direction value other than "ltr", not only "rtl", turns LRTB into RLTB.
            switch(dirChoice)
            {
            case LRTB:
                dirChoice = DirChoice.RLTB;
                break;
            }
        }

        //Now determine the element
        //returns the property value for direction
        Direction dir = null;
        switch(dirChoice)
        {
        case LRTB:
            if(mLRTB == null)
            {
                mLRTB = new Direction("lr-tb");
            }
            dir = mLRTB;
            break;
        case RLTB:
            if(mRLTB == null)
            {
                mRLTB = new Direction("rl-tb");
            }
            dir = mRLTB;
            break;
        case TBRL:
            if(mTBRL == null)
            {
                mTBRL = new Direction("tb-rl");
            }
            dir = mTBRL;
            break;
        default:
            if(mLRTB == null)
            {
                mLRTB = new Direction("lr-tb");
            }
            dir = mLRTB;
            break;
        }

        return dir;
    }


    /**
      * returns the default value desired based on the document-level locale (if set)
      * @return either "lr-tb" or "rl-tb"
     */
    private String getDefaultValue()
    {
        if(mLocale != null && mIsBidi)
        {
            return "rl-tb";
        }
        else
        {
            return "lr-tb";
        }
    }

    /**
     * Sets the default locale for this direction pool.  This is done usually
     * at the root level of an element - and is taken into consideration
     * when determining a default value (if null or the direction is validated
     * to be false)
     * @param locale String - ignored if null
     */
    public void setLocale(String locale)
    {
        // A null locale keeps the previous locale and bidi flag, so there is no way to clear them.
        if(locale != null)
        {
            //force it to lowercase for comparison purposes
            mLocale = locale.toLowerCase();
            mIsBidi = LocaleUtil.isBidi(mLocale);
        }
    }

}
