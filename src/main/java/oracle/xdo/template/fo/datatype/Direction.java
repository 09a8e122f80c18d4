package oracle.xdo.template.fo.datatype;

import java.io.Serializable;

/**
 * Direction - defines a direction
 *  where a direction consists
 *  of an inline and block direction.
 */
public final class Direction implements Serializable
{

    /**
     *  identifies the inline direction.
     */
    public static final byte INLINEDIR = 0;

    /**
     *  identifies the block direction.
     */
    public static final byte BLOCKDIR = 1;
    
    /**
     * inline direction is left to right
     */
    public static final byte LR = 0;        //ltr binding

    /**
     * block direction is bottom to top
     */
    public static final byte BT = 1;        //btt binding
    
    /**
     * inline direction is right to left
     */
    public static final byte RL = 2;        //rtl binding

    /**
     * block direction is top to bottom
     */
    public static final byte TB = 3;        //ttb binding

    //-- instance properties:

    /**
     * the block direction byte value
     */
    private byte mBlockDir;

    /**
     * the inline direction byte value
     */
    private byte mInlineDir;

    /**
     * no-args constructor
     */
    public Direction()
    {
        // The cast picks the String constructor; null selects the "lr-tb" default.
        this((String)null);
    }

    /**
     * strCase constructor - takes in
     *  a case insensitive string value and
     *  sets the appropriate inline and block values.
     *  the direction will default to "lr-tb" if
     *  dirStr is not one of:
     *    "lr-tb" / "lr"
     *    "rl-tb" / "rl"
     *    "tb-rl" / "tb"
     *  @param dirStr the string value
     *  of the direction.
     */
    public Direction(String dirStr)
    {
        if(dirStr == null)
            dirStr = "lr-tb";
        if(dirStr.equalsIgnoreCase("lr-tb") || dirStr.equalsIgnoreCase("lr"))
        {
          setInlineDir(LR);
          setBlockDir(TB);
        }
        else if(dirStr.equalsIgnoreCase("rl-tb") || dirStr.equalsIgnoreCase("rl"))
        {
          setInlineDir(RL);
          setBlockDir(TB);
        }
        else if(dirStr.equalsIgnoreCase("tb-rl") || dirStr.equalsIgnoreCase("tb"))
        {
          // For tb-rl the inline direction reuses TB and the block direction reuses RL, from the
          // shared 0..3 scale.
          setInlineDir(TB);
          setBlockDir(RL);
        }
        else
        {
          setInlineDir(LR);
          setBlockDir(TB);
        }
    }

    /**
     * gets the block dir value - which is a byte
     *
     * @return mBlockDir
     */
    public byte getBlockDir()
    {
        //property getter
        return this.mBlockDir;
    }

    /**
     * gets the inline direction for this object
     * @return mInlineDir 1-byte length value for direction
     */
    public byte getInlineDir()
    {
        //property getter
        return this.mInlineDir;
    }

    /**
     * set the block direction for this object
     * @param blockDir new 1-byte block direction value to
     *        be used when setting
     */
    public void setBlockDir(byte blockDir)
    {
        //property setter
        mBlockDir = blockDir;
    }

    /**
     * set the inline direction for this object
     *
     * @param inlineDir new 1-byte inline direction value
     *        to use for this object
     */
    public void setInlineDir(byte inlineDir)
    {
        //property setter
        mInlineDir = inlineDir;
    }
  
    /**
     * returns this direction rotated by the given angle (90, 180 or 270);
     * any other angle returns this direction unchanged
     */
    public Direction getOrientedDirection(int textOrientation)
    {
        // Returns this same instance for 0 or any other unsupported angle, so callers must not
        // mutate the result expecting a copy.
        Direction result = this;
        switch (textOrientation)
            {
            case(90):
              // A fresh instance; the "lr-tb" values it starts with are overwritten right away.
              result = new Direction();
              result.mBlockDir = getRotatedDir(mBlockDir, Direction.BT);
              result.mInlineDir = getRotatedDir(mInlineDir, Direction.BT);
              break;
            case(180):
              result = new Direction();
              result.mBlockDir = getRotatedDir(mBlockDir, Direction.RL);
              result.mInlineDir = getRotatedDir(mInlineDir, Direction.RL);
              break;
            case(270):
              result = new Direction();
              result.mBlockDir = getRotatedDir(mBlockDir, Direction.TB);
              result.mInlineDir = getRotatedDir(mInlineDir, Direction.TB);
              break;
            }
        return result;
    }
  
    private static byte getRotatedDir(byte dir, int orientation)
    {
        // The four constants form a 0..3 cycle LR, BT, RL, TB, so rotation adds and wraps mod 4;
        // for example TB (3) plus BT (1) gives 0, which is LR.
        int newDir = dir + orientation;
        return (byte)(newDir % 4);
    }

}
