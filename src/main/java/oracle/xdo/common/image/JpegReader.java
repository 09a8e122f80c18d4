/*
 * Extracts pixel size, component count and JFIF density from JPEG bytes without decoding the
 * image. The constructor stores the array and runs process() once, which walks marker segments
 * from offset 2 up to the first frame or scan header. The getters only return the fields that pass
 * filled, and isJpeg() is a separate static check of the two leading start-of-image bytes.
 */
package oracle.xdo.common.image;

import oracle.xdo.common.log.Logger;

public class JpegReader {
  public final static String RCS_ID = 
    "$Header: /vob/tmp/xdo/src/oracle/xdo/common/image/JpegReader.java,v 1.4 2007/08/08 21:45:58 devuser Exp $";
    
    /**
     * Sentinel both resolution getters return when no APP0 segment was read or its units byte is
     * 0.
     */
    public static int RESOLUTION_NOT_DEFINED = -1;
    private byte[] mBytes;
    private int mWidth;
    private int mHeight;
    private int mXResolution = RESOLUTION_NOT_DEFINED;
    private int mYResolution = RESOLUTION_NOT_DEFINED;
    private int mNumComponents;

    private static int unsigned(byte b) {
        return (((int)b) & 0xff);
    }

    /**
     * Left-pads the uppercase hex to size digits, so hex(0xD8, 2) gives "D8" and hex(5, 2) gives
     * "05"; a value with more digits than size makes substring throw.
     */
    private String hex(long val, int size) {
        char[] pads = new char[size];
        for(int i = 0; i < size; i++) {
            pads[i] = '0';
        }
        String pad = new String(pads);
        String valStr = Long.toHexString(val).toUpperCase();
        return pad.substring(valStr.length()) + valStr;
    }

    /**
     * Units 1 are dots per inch and kept as read; units 2 are per centimetre, so 118 becomes
     * (int)(118 * 2.54) = 299. Any other units code leaves the earlier values in place.
     */
    private void setDensities(int unitsForDensities, int xden, int yden) {
        switch (unitsForDensities) {
        case 0:
                mXResolution = RESOLUTION_NOT_DEFINED;
                mYResolution = RESOLUTION_NOT_DEFINED;
                break;
            case 1:
                mXResolution = xden;
                mYResolution = yden;
                break;
            case 2: //pixels per cm! 1 inch is 2.54 cm, so convert to pixels per inch
                mXResolution = (int)(xden * 2.54f);
                mYResolution = (int)(yden * 2.54f);
                break;
        }
    }

    private void process() {
        boolean loop = true;
        // Offset 2 skips the start-of-image marker. Each segment is 0xFF, a code byte, then a
        // big-endian length that counts its own two bytes, so adding it to pos just after the
        // marker lands on the next marker.
        int pos = 2;
        mWidth = 0;
        mHeight = 0;
        while (pos < mBytes.length && loop) {
            int m1 =  unsigned(mBytes[pos]);
            int m2 =  unsigned(mBytes[pos + 1]);
            pos += 2;
            if(m1 != 0xFF) {
                Logger.log("Wrong JPEG format!! marker=" + hex(m1, 2) + " " + hex(m2, 2), 5);
                return;
            }

            int l1 =  unsigned(mBytes[pos]);
            int l2 =  unsigned(mBytes[pos + 1]);
            int len = l1 * 256 + l2;

            switch(m2) {            
            case 0xDA: // Start of scan
                loop = false;
                break;            
            case 0xC0: // Start of Frame 0
            case 0xC2: // Start of Frame 2
                {
                    // Frame header after the length: one precision byte, then height before width,
                    // each two bytes big-endian, then the component count; 0x01,0xE0 gives a
                    // height of 480.
                    int he1 =  unsigned(mBytes[pos + 3]);
                    int he2 =  unsigned(mBytes[pos + 4]);
                    mHeight = he1 * 256 + he2;

                    int wi1 =  unsigned(mBytes[pos + 5]);
                    int wi2 =  unsigned(mBytes[pos + 6]);
                    mWidth = wi1 * 256 + wi2;                

                    mNumComponents =  unsigned(mBytes[pos + 7]);                
                    
                    loop = false;
                    break;
                }
            case 0xe0: // application marker
            {
                // Offsets assume the JFIF APP0 layout, where five identifier bytes and two version
                // bytes follow the length, then units and the two densities.
                int unitsForDensities = unsigned(mBytes[pos + 9]);
                int xden1 =  unsigned(mBytes[pos + 10]);
                int xden2 =  unsigned(mBytes[pos + 11]);
                int yden1 =  unsigned(mBytes[pos + 12]);
                int yden2 =  unsigned(mBytes[pos + 13]);
                int xden = xden1 * 256 + xden2;
                int yden = yden1 * 256 + yden2;
                setDensities(unitsForDensities, xden, yden);
                break;
            }
            default: 
                // ignore the rest of frames
            }                

            pos += len;
        }
    }

    public JpegReader(byte[] data) {
        mBytes = data;
        process();
    }

    public static boolean isJpeg(byte[] data) {
        if(unsigned(data[0]) == 0xff &&
           unsigned(data[1]) == 0xd8) {
            return true;
        }
        else {
            return false;
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getXResolution() {
        return mXResolution;
    }    

    public int getYResolution() {
        return mYResolution;
    }    

    // If you don't like the name, you can wrap this method with "getBitDepth"
        public int getNumberOfComponents() {
            return mNumComponents;
        }
}
