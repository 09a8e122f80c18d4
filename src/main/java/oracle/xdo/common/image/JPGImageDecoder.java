/*
 * Decodes a JPEG stream into packed RGB pixels for baseline sequential and Huffman progressive
 * frames. decode reads marker segments into Frame objects: readData pulls each segment's bytes
 * from the shared stream, and parseData registers tables, the frame layout or the restart interval
 * in one DecoderContext. The header pass stops right after the first SOS header. The data pass
 * then entropy-decodes that scan and each later one until EOI through the context's bit reader.
 * Sequential frames are transformed and colour-converted MCU by MCU as they are read, while
 * progressive frames build up coefficients in a persistent MCU array that finalizeScan converts at
 * EOI.
 */
package oracle.xdo.common.image;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.log.Logger;

/**
 * Header results go into the inherited _width, _height, _xResolution and _yResolution fields, and
 * the _headerDecoded and _dataDecoded flags stop a second decode call from repeating either pass.
 * The pixel object comes from the inherited getPixelObject.
 */
public class JPGImageDecoder extends ImageDecoder {

    /**
     * Side of a coefficient block in samples; the IDCT, the downscale map and the pixel loops all
     * step through blocks 8 at a time.
     */
    public static final int DCTSIZE = 8;

    /**
     * Coefficients per 8x8 block; setRGBPixels advances its downscale-map offset by this amount
     * for every luma block.
     */
    public static final int DCTSIZE2 = 64;

    /**
     * SOFFrame.readData rejects a frame whose sampling factors add up to more blocks per MCU than
     * this, which also keeps the 10-slot membership array of SOFFrame from overflowing. For 4:2:0
     * colour the sum is 4 + 1 + 1 = 6.
     */
    public static final int MAX_BLOCK_PER_MCU = 10;

    /**
     * Sizes the DC predictor array of DecoderContext; SOF headers allow at most four components,
     * so only slots 0 to 3 are written.
     */
    public static final int MAX_COMPS_IN_SCAN = 5;

    public static final int CONST_BITS = 13;

    public static final int PASS1_BITS = 2;

    /**
     * Upper clamp of rangeLimit, so every decoded sample and colour channel ends up in 0..255.
     */
    public static final int MAXJSAMPLE = 255;

    /**
     * Added back by rangeLimitX because the IDCT yields samples centred on zero; an IDCT output of
     * -128 becomes 0 and 127 becomes 255.
     */
    public static final int CENTERJSAMPLE = 128;

    /**
     * Maps the position k at which a coefficient arrives in the entropy-coded stream to its
     * row-major index row*8+col inside the block. For example k = 2 goes to 8 (row 1, column 0)
     * and k = 3 to 16 (row 2, column 0), so the decoders write buffer[ZIGZAG_MAP[k]].
     */
    public static final int[] ZIGZAG_MAP =
        new int[] { 0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5, 12,
                    19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
                    35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37,
                    44, 51, 58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54,
                    47, 55, 62, 63 };

    /**
     * Holds the same 64 entries as ZIGZAG_MAP. QuantizationTable.prepareTable uses it to scatter a
     * quantizer table, which DQT stores in zigzag order, into row-major order so that entry i
     * lines up with coefficient i of a block.
     */
    public static final int[] ZIGZAG_REVERSE_MAP =
        new int[] { 0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5, 12,
                    19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
                    35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37,
                    44, 51, 58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54,
                    47, 55, 62, 63 };

    /**
     * Lookup tables indexed by an unsigned chroma sample 0..255. They give the signed chroma share
     * of each RGB channel, so setRGBPixels computes r = Y + Cr2R[cr], g = Y + Cr2G[cr] + Cb2G[cb]
     * and b = Y + Cb2B[cb] with no multiplications per pixel.
     */
    public static final int[] Cr2R;

    public static final int[] Cb2B;

    public static final int[] Cr2G;

    public static final int[] Cb2G;

    static {
        Cr2R = new int[256];
        Cb2B = new int[256];
        Cr2G = new int[256];
        Cb2G = new int[256];
        // x runs from -128 to 127 alongside i, recentring the chroma sample on zero. For i = 255
        // (x = 127), Cr2R = (int)(178.05 + 0.5) = 178 and Cb2B = (int)(225.04 + 0.5) = 225. For i
        // = 0 (x = -128), Cr2R = (int)(-179.46 + 0.5) = -178, because the cast truncates toward
        // zero.
        for (int i = 0, x = 0 - 128; i <= 255; i++, x++) {
            Cr2R[i] = (int)(1.40200f * x + 0.5f);
            Cb2B[i] = (int)(1.77200f * x + 0.5f);
            Cr2G[i] = (int)(-0.71414f * x);
            Cb2G[i] = (int)(-0.34414f * x + 0.5f);
        }
    }

    // Markers
    // Baseline
    public static final int MK_SOF0 = 0xffc0;

    // Extended Sequential, Huffman
    public static final int MK_SOF1 = 0xffc1;

    // Progressive, Huffman
    public static final int MK_SOF2 = 0xffc2;

    // Lossless, Huffman
    public static final int MK_SOF3 = 0xffc3;

    // Differential Sequential, Huffman
    public static final int MK_SOF5 = 0xffc5;

    // Differential Progressive, Huffman
    public static final int MK_SOF6 = 0xffc6;

    // Differential Lossless, Huffman
    public static final int MK_SOF7 = 0xffc7;

    // Reserved
    public static final int MK_JPG = 0xffc8;

    // Extended Sequential, Arithmetic
    public static final int MK_SOF9 = 0xffc9;

    // Progressive, Arithmetic
    public static final int MK_SOF10 = 0xffca;

    // Lossless, Arithmetic
    public static final int MK_SOF11 = 0xffcb;

    // Differential Sequential, Arithmetic
    public static final int MK_SOF13 = 0xffcd;

    // Differential Progressive, Arithmetic
    public static final int MK_SOF14 = 0xffce;

    // Differential Lossless, Arithmetic
    public static final int MK_SOF15 = 0xffcf;

    // Huffman Table
    public static final int MK_DHT = 0xffc4;

    // Arithmetic Coding Conditioning
    public static final int MK_DAC = 0xffcc;

    // Restart Marker [0-7]
    public static final int MK_RST0 = 0xffd0;

    public static final int MK_RST1 = 0xffd1;

    public static final int MK_RST2 = 0xffd2;

    public static final int MK_RST3 = 0xffd3;

    public static final int MK_RST4 = 0xffd4;

    public static final int MK_RST5 = 0xffd5;

    public static final int MK_RST6 = 0xffd6;

    public static final int MK_RST7 = 0xffd7;

    // Start Of Image
    public static final int MK_SOI = 0xffd8;

    // End Of Image
    public static final int MK_EOI = 0xffd9;

    // Start Of Scan
    public static final int MK_SOS = 0xffda;

    // Quantization Table
    public static final int MK_DQT = 0xffdb;

    /**
     * No case in parseFrame or decode names this marker, so its segment is read as an
     * UnknownFrame: the length is read and the payload kept as raw bytes.
     */
    public static final int MK_DNL = 0xffdc;

    // Define Restart Interval
    public static final int MK_DRI = 0xffdd;

    public static final int MK_DHP = 0xffde;

    // Exp
    public static final int MK_EXP = 0xffdf;

    // APP0
    public static final int MK_APP0 = 0xffe0;

    // APP1
    public static final int MK_APP1 = 0xffe1;

    // APP2
    public static final int MK_APP2 = 0xffe2;

    // APP3
    public static final int MK_APP3 = 0xffe3;

    // APP4
    public static final int MK_APP4 = 0xffe4;

    // APP5
    public static final int MK_APP5 = 0xffe5;

    // APP6
    public static final int MK_APP6 = 0xffe6;

    // APP7
    public static final int MK_APP7 = 0xffe7;

    // APP8
    public static final int MK_APP8 = 0xffe8;

    // APP9
    public static final int MK_APP9 = 0xffe9;

    // APP10
    public static final int MK_APP10 = 0xffea;

    // APP11
    public static final int MK_APP11 = 0xffeb;

    // APP12
    public static final int MK_APP12 = 0xffec;

    // APP13
    public static final int MK_APP13 = 0xffed;

    // APP14
    public static final int MK_APP14 = 0xffee;

    // APP15
    public static final int MK_APP15 = 0xffef;

    // JPG0
    public static final int MK_JPG0 = 0xfff0;

    // JPG1
    public static final int MK_JPG1 = 0xfff1;

    // JPG2
    public static final int MK_JPG2 = 0xfff2;

    // JPG3
    public static final int MK_JPG3 = 0xfff3;

    // JPG4
    public static final int MK_JPG4 = 0xfff4;

    // JPG5
    public static final int MK_JPG5 = 0xfff5;

    // JPG6
    public static final int MK_JPG6 = 0xfff6;

    // JPG7
    public static final int MK_JPG7 = 0xfff7;

    // JPG8
    public static final int MK_JPG8 = 0xfff8;

    // JPG9
    public static final int MK_JPG9 = 0xfff9;

    // JPG10
    public static final int MK_JPG10 = 0xfffa;

    // JPG11
    public static final int MK_JPG11 = 0xfffb;

    // JPG12
    public static final int MK_JPG12 = 0xfffc;

    // JPG13
    public static final int MK_JPG13 = 0xfffd;

    // Comment (COMMENT)
    public static final int MK_COM = 0xfffe;

    /**
     * No case in parseFrame or decode matches this value. readMarker accepts it because its high
     * byte is 0xFF, and parseFrame hands it to UnknownFrame, which reads a length field next.
     */
    public static final int MK_TEM = 0xff01;

    public static final int MK_RES02 = 0xff02;

    public static final int MK_RESBF = 0xffbf;

    /**
     * Reads segment headers and markers as big-endian values. It wraps mPis, and DataInputStream
     * adds no buffering of its own, so the frame readers and the entropy bit reader stay at the
     * same stream position.
     */
    protected DataInputStream mDis;

    /**
     * Shared with DecoderContext. When the bit reader runs into a marker it pushes the 0xFF and
     * the marker byte back here, so the next readMarker or readRestartMarker reads the marker
     * whole.
     */
    protected PushbackInputStream mPis;

    /**
     * Segments read in the header pass, in stream order, kept for the log; the data pass does not
     * add to it.
     */
    protected Vector mFrames;

    /**
     * One context per decoder carries the tables, the current SOF, the scans and the bit-reader
     * state from the header pass into the data pass.
     */
    protected DecoderContext mContext;

    /**
     * Created by getPixelObject at the start of the data pass and filled through setPixel by
     * MCU.setRGBPixels. It stays null until data is decoded, and decode returns it either way.
     */
    protected Object mPixels;

    public JPGImageDecoder(InputStream is) {
        super();
        // A pushback capacity of 8 bytes covers fillBuffer, which pushes back at most two bytes
        // (0xFF and a marker code) at a time.
        mPis = new PushbackInputStream(is, 8);
        mDis = new DataInputStream(mPis);
        mContext = new DecoderContext(mPis);
    }

    /**
     * Handles every segment that decode does not handle itself. Each recognised segment is read
     * through readData so the stream moves past it. parseData runs only for segments that change
     * decoding state (SOF, DHT, DQT, DRI), so a DHT or DQT met between scans replaces
     * same-numbered tables for the scans that follow.
     */
    protected Frame parseFrame(int marker) throws IOException {
        Frame frame = null;
        switch (marker) {
            case MK_SOF0:
            case MK_SOF1:
            case MK_SOF2:
            case MK_SOF3:
            case MK_SOF5:
            case MK_SOF6:
            case MK_SOF7:
            case MK_SOF9:
            case MK_SOF10:
            case MK_SOF11:
            case MK_SOF13:
            case MK_SOF14:
            case MK_SOF15:
                // SOF, Start Of Frame
                switch (marker) {
                    case MK_SOF0:
                        frame = new SOF0Frame(mDis);
                        break;
                    case MK_SOF1:
                        frame = new SOF1Frame(mDis);
                        break;
                    case MK_SOF2:
                        frame = new SOF2Frame(mDis);
                        break;
                    // Every SOF kind other than 0, 1 and 2 stops decoding here with an
                    // IOException, before any of its bytes are read.
                    default:
                        throw new IOException("Unsupported SOF Frame found: " +
                                              marker);
                }
                // readData must come before parseData, because parseData derives the block layout
                // from the dimensions and sampling factors just read and then makes this frame the
                // context's current SOF.
                frame.readData();
                frame.parseData(mContext);
                break;
            case MK_DHT:
                // Huffman Table
                frame = new DHTFrame(mDis);
                frame.readData();
                frame.parseData(mContext);
                break;
            case MK_DQT:
                // Quantization Table
                frame = new DQTFrame(mDis);
                frame.readData();
                frame.parseData(mContext);
                break;
            case MK_DRI:
                // Restart Interval
                frame = new DRIFrame(mDis);
                frame.readData();
                frame.parseData(mContext);
                break;
            // Comment text is read so the stream moves past it, but it does not affect decoding,
            // so no parseData is called.
            case MK_COM:
                // Comment
                frame = new COMFrame(mDis);
                frame.readData();
                break;
            // Unknown
            default:
                // Any other marker, for example APP3 to APP15 or DAC, is skipped by reading its
                // length and payload.
                frame = new UnknownFrame(mDis, marker);
                frame.readData();
                break;
        }
        return frame;
    }

    /**
     * Runs the header pass, the data pass or both, each at most once per decoder. dectype is
     * passed straight to getPixelObject to choose the pixel container. Returns the pixel object,
     * which is null until the data pass has run.
     */
    public Object decode(int dectype, boolean decodeHeader,
                         boolean decodeData) throws IOException {

        // Set when the first SOS header is read. The header loop stops there because the
        // entropy-coded data of that scan follows at once and belongs to the data pass.
        boolean meetScan = false;
        // Decode Header 1st
        if (decodeHeader && !_headerDecoded) {
            Logger.log("[JPG DECODER] Decoding Header", 1);
            mFrames = new Vector(100);
            // The stream must open with SOI; anything else raises an IOException before any frame
            // is stored.
            int marker = readMarker();
            if (marker != MK_SOI) {
                throw new IOException("Invalid JPEG file, missing SOI");
            }
            while (true) {
                Frame frame;
                // Markers are read two bytes at a time, so each segment reader must leave the
                // stream on the byte right after its segment.
                marker = readMarker();
                if (marker == MK_EOI) {
                    break;
                }
                switch (marker) {
                    // The SOS header's parseData resolves its Huffman tables and registers it as
                    // the newest scan, which decodeScan later takes through getCurrentScan.
                    case MK_SOS:
                        frame = new SOSFrame(mDis);
                        frame.readData();
                        frame.parseData(mContext);
                        meetScan = true;
                        break;
                    // APP0, APP1 and APP2 are handled here rather than in parseFrame, so in the
                    // data pass they fall to UnknownFrame.
                    case MK_APP0:
                        frame = new APP0Frame(mDis);
                        frame.readData();
                        frame.parseData(mContext);
                        break;
                    case MK_APP1:
                        frame = new APP1Frame(mDis);
                        frame.readData();
                        frame.parseData(mContext);
                        break;
                    case MK_APP2:
                        frame = new APP2Frame(mDis);
                        frame.readData();
                        frame.parseData(mContext);
                        break;
                    default:
                        frame = parseFrame(marker);
                }
                Logger.log(String.valueOf(frame), 1);
                mFrames.addElement(frame);
                if (meetScan) {
                    break;
                }
            }
            // These read the current SOF, so a stream whose first SOS comes before any SOF fails
            // here with a NullPointerException. The resolutions stay -1 unless an APP0 segment was
            // seen.
            _width = mContext.getWidth();
            _height = mContext.getHeight();
            _xResolution = mContext.getXResolution();
            _yResolution = mContext.getYResolution();
            _headerDecoded = true;
        }

        // Decode Data
        if (decodeData && !_dataDecoded) {
            Logger.log("[JPG DECODER] Decoding Data", 1);
            // The pixel container is sized from the SOF dimensions, so the header pass must
            // already have set the current SOF.
            mPixels =
                    getPixelObject(dectype, mContext.getWidth(),
                                   mContext.getHeight());
            // Decodes the entropy data of the scan whose header ended the header pass; the stream
            // sits on its first data byte.
            mContext.decodeScan(mPixels);
            int marker;
            Frame frame;

            // After each scan the bit reader has pushed the terminating marker back, so this loop
            // sees, in order, the segments between scans, each further SOS and finally EOI.
            while ((marker = readMarker()) != MK_EOI) {
                switch (marker) {
                    case MK_SOS:
                        frame = new SOSFrame(mDis);
                        frame.readData();
                        // Only registered here. decodeScan calls parseData on it, so its Huffman
                        // tables are looked up at decode time, after any DHT segments that came
                        // before it.
                        mContext.addScan((SOSFrame)frame);
                        break;
                    default:
                        frame = parseFrame(marker);
                }
                Logger.log(String.valueOf(frame), 1);
                // A new scan's entropy data follows its header directly, so it is decoded before
                // the next marker is read.
                if (frame instanceof SOSFrame) {
                    mContext.decodeScan(mPixels);
                }
            }
            if (marker == MK_EOI) {
                // finalizeScan does nothing for sequential frames, whose pixels were written scan
                // by scan. For progressive frames it runs the deferred IDCT and colour conversion
                // over all accumulated coefficients.
                mContext.finalizeScan(mPixels);
                Logger.log("[JPG DECODER] Met EOI, decoder ended normally",
                           1);
            }
            _dataDecoded = true;
        }
        return mPixels;

    }

    /**
     * Reads two bytes as an unsigned big-endian value whose high byte must be 0xFF. Bytes FF D8
     * give 0xffd8 (MK_SOI), while 12 34 raises an IOException naming 0x1234.
     */
    protected int readMarker() throws IOException {
        int marker = mDis.readShort() & 0xffff;
        if ((marker & 0xff00) != 0xff00) {
            throw new IOException("Invalid Marker found: 0x" +
                                  Integer.toHexString(marker));
        }
        return marker;
    }

    // Utility

    protected static final int rangeLimitX(int v) {
        // Shifts a zero-centred IDCT result back to the unsigned sample range and clamps it: -200
        // gives -72 and so 0, while 50 gives 178.
        return rangeLimit(v + CENTERJSAMPLE);
    }

    /**
     * Clamps to 0..MAXJSAMPLE, so 300 gives 255 and -5 gives 0. Used for samples and for each RGB
     * channel after colour conversion.
     */
    protected static final int rangeLimit(int v) {
        if (v < 0) {
            return 0;
        } else if (v > MAXJSAMPLE) {
            return MAXJSAMPLE;
        } else {
            return v;
        }
    }

    // JPEG Object Definition

    static class DecoderContext extends DecoderObject {

        /**
         * DecoderContext is the state shared by all segments of one image: the table registries,
         * the current SOF, the scan list, the DC predictors, the restart bookkeeping, the
         * progressive coefficient store and the entropy bit reader over the raw stream.
         * MIN_GET_BITS is how many valid bits fillBuffer tries to hold after each refill.
         */
        public static final int MIN_GET_BITS = 15;

        /**
         * Width of the fast Huffman lookup: decodeSymbol peeks this many bits, and HuffmanTable
         * builds 256-entry tables for it.
         */
        public static final int HUFF_LOOKAHEAD = 8;

        /**
         * The four progressive scan kinds, chosen in decodeProgressiveScan: Ss == 0 means a DC
         * scan, and Ah == 0 means a first pass rather than a refinement.
         */
        public static final int DC_FIRST = 0;

        public static final int AC_FIRST = 1;

        public static final int DC_REFINE = 2;

        public static final int AC_REFINE = 3;

        /**
         * Keyed by getDHTHash(number, class); a later table with the same number and class
         * replaces the earlier one.
         */
        protected Hashtable mHuffmanTables = new Hashtable(4);

        /**
         * Keyed by table number 0..15; a later DQT with the same number replaces the earlier
         * table.
         */
        protected Hashtable mQuantizationTables = new Hashtable(2);

        /**
         * SOS frames in the order registered; the last element is the scan being decoded.
         */
        protected Vector mScans = new Vector(10);

        /**
         * Set by SOFFrame.parseData. Width, height, component layout and frame type are all read
         * through it, so it must be set before any scan is decoded.
         */
        protected SOFFrame mCurrentSOF;

        protected int mBytesInBuffer = 0;

        protected PushbackInputStream mPis;

        /**
         * Running DC value per SOF component position, because DC coefficients are stored as
         * differences from the previous block of the same component. Cleared at the start of every
         * scan and after every restart marker.
         */
        protected int[] mLastDCValues = new int[MAX_COMPS_IN_SCAN];

        /**
         * For each component id, an array of 64 entries holding the Al last used for each zigzag
         * coefficient, or -1 if no scan has touched it yet. Built on the first progressive scan
         * and used only to log scans that arrive out of order.
         */
        protected Hashtable mCoefStatus;

        /**
         * MCUs between restart markers as set by DRI; 0 means the stream has no restart markers,
         * and the restart checks are skipped.
         */
        protected int mRestartInterval = 0;

        /**
         * Number of further blocks in the current progressive AC band that carry no new
         * coefficients. It carries across calls within one scan and is reset to 0 at each scan
         * start.
         */
        protected int mEOBRUN = 0;

        /**
         * Counts down once per MCU, or once per block in AC scans. When it reaches 0 with a
         * restart interval set, the next decode call first consumes a restart marker.
         */
        protected int mRestartsToGo = 0;

        /**
         * Coefficient store for a progressive frame, one MCU per grid position in raster order.
         * The first progressive scan allocates it, every later scan refines it, and
         * finalizeProgressiveScan turns it into pixels.
         */
        protected MCU[] mMCUs;

        /**
         * -1 until an APP0 segment supplies densities.
         */
        protected int mXResolution = -1;

        protected int mYResolution = -1;

        // Scan Info
        protected transient int mSe;

        /**
         * Parameters of the current progressive scan. mSs..mSe is the band of zigzag positions it
         * covers, mAh is the bit position of the previous pass over that band (0 on a first pass),
         * and mAl is the bit position this pass codes, by which first-pass values are shifted
         * left.
         */
        protected transient int mSs;

        protected transient int mAl;

        protected transient int mAh;

        /**
         * The table decodeSymbol reads; callers point it at the DC or AC table of the right
         * component before decoding each symbol.
         */
        private HuffmanTable mCurDHT;

        /**
         * Shares the decoder's pushback stream, so entropy decoding continues exactly where the
         * SOS header ended.
         */
        public DecoderContext(PushbackInputStream dis) {
            super();
            mPis = dis;
        }

        public void setXResolution(int x) {
            mXResolution = x;
        }

        public void setYResolution(int y) {
            mYResolution = y;
        }

        public int getXResolution() {
            return mXResolution;
        }

        public int getYResolution() {
            return mYResolution;
        }

        /**
         * Both dimensions come from the current SOF, and these getters throw NullPointerException
         * if none has been parsed.
         */
        public int getWidth() {
            return mCurrentSOF.getWidth();
        }

        public int getHeight() {
            return mCurrentSOF.getHeight();
        }

        /**
         * Packs a table number (0..15) and a class (0 = DC, 1 = AC) into one key. AC table 1
         * becomes 1001 and DC table 1 becomes 1000, so the two classes never collide.
         */
        private static final Integer getDHTHash(int number, int type) {
            return new Integer(number * 1000 + type);
        }

        private static final Integer getDQTHash(int number) {
            return new Integer(number);
        }

        /**
         * Each table was already prepared by DHTFrame.parseData; registering replaces any earlier
         * table with the same key.
         */
        public void addHuffmanTables(DHTFrame frame) {
            Vector hts = frame.getHuffmanTables();
            for (int i = 0; i < hts.size(); i++) {
                HuffmanTable ht = (HuffmanTable)hts.elementAt(i);
                mHuffmanTables.put(getDHTHash(ht.getHTNumber(), ht.getHTClass()),
                                   ht);
            }
        }

        /**
         * The tables were already prepared by DQTFrame.parseData. SOF frames look the tables up
         * again whenever getQuantizationTables is called, so a DQT read after the SOF still
         * reaches the decoder.
         */
        public void addQuantizationTables(DQTFrame frame) {
            Vector qts = frame.getQuantizationTables();
            for (int i = 0; i < qts.size(); i++) {
                QuantizationTable qt = (QuantizationTable)qts.elementAt(i);
                mQuantizationTables.put(getDQTHash(qt.getNumber()), qt);
            }
        }

        public void addScan(SOSFrame frame) {
            mScans.addElement(frame);
        }

        public void setCurrentSOF(SOFFrame frame) {
            mCurrentSOF = frame;
        }

        public void setRestartInterval(int interval) {
            mRestartInterval = interval;
        }

        /**
         * Returns null when no such table has been defined; SOSFrame.parseData only logs that
         * case.
         */
        public HuffmanTable getHuffmanTable(int number, int type) {
            return (HuffmanTable)mHuffmanTables.get(getDHTHash(number, type));
        }

        public QuantizationTable getQuantizationTable(int number) {
            return (QuantizationTable)mQuantizationTables.get(getDQTHash(number));
        }

        /**
         * The newest scan; throws ArrayIndexOutOfBoundsException if no scan has been added.
         */
        public SOSFrame getCurrentScan() {
            return (SOSFrame)mScans.elementAt(mScans.size() - 1);
        }

        /**
         * Returns {index, value} of the first strictly largest element, so {4, 2, 2} gives {0, 4}.
         * If no element exceeds 0, the index is -1.
         */
        private static final int[] max(int[] array) {
            int max = 0;
            int maxidx = -1;
            for (int i = 0; i < array.length; i++) {
                if (max < array[i]) {
                    max = array[i];
                    maxidx = i;
                }
            }
            return new int[] { maxidx, max };
        }

        // Decode Scans
        public void decodeScan(Object pixels) throws IOException {
            // Sequential frames (type 0) write pixels as each scan is decoded, while progressive
            // frames (type 2) only add coefficients; any other type raises an IOException.
            int type = mCurrentSOF.getType();
            switch (type) {
                case SOFFrame.SOF_SEQUENTIAL_DCT_HC:
                    decodeSequentialScan(pixels);
                    break;
                case SOFFrame.SOF_PROGRESSIVE_DCT_HC:
                    // Progressive mode, delay output
                    decodeProgressiveScan(pixels);
                    break;
                default:
                    throw new IOException("Unsupported SCAN type found: " +
                                          type);
            }
        }

        public void finalizeScan(Object pixels) throws IOException {
            // Called once at EOI; only progressive frames still have output left to produce.
            int type = mCurrentSOF.getType();
            switch (type) {
                case SOFFrame.SOF_SEQUENTIAL_DCT_HC:
                    break;
                case SOFFrame.SOF_PROGRESSIVE_DCT_HC:
                    // Progressive mode, delay output
                    finalizeProgressiveScan(pixels);
                    break;
                default:
                    throw new IOException("Unsupported SCAN type found: " +
                                          type);
            }
        }

        /**
         * Gives every SOF component id a 64-entry status array filled with -1, meaning that no bit
         * of that coefficient has been coded yet.
         */
        protected void initProgressiveScan() {
            int[] nbrOfComponents = mCurrentSOF.getComponentIds();
            mCoefStatus = new Hashtable(nbrOfComponents.length);
            for (int i = 0; i < nbrOfComponents.length; i++) {
                int[] status = new int[64];
                for (int j = 0; j < status.length; j++) {
                    status[j] = -1;
                }
                mCoefStatus.put(new Integer(nbrOfComponents[i]), status);
            }
        }

        // Decode data in progressive mode
        // Decode Data
        protected void decodeProgressiveScan(Object pixels) throws IOException {

            // Reads the parameters of the newest SOS, checks them and updates the per-coefficient
            // status log. It then decodes the scan's entropy data into the shared MCU array. No
            // pixels are written here; they come from finalizeProgressiveScan.
            SOSFrame currentScan = getCurrentScan();

            // Read scan parameters
            currentScan.parseData(this);
            mSs = currentScan.getSS();
            mSe = currentScan.getSE();
            mAl = currentScan.getSuccessiveAl();
            mAh = currentScan.getSuccessiveAh();

            int compsInScan = currentScan.getNbrOfComponents();

            // Record process status.
            if (mCoefStatus == null) {
                // The status arrays are created once, by the first progressive scan, and kept for
                // the rest of the image.
                initProgressiveScan();
            }

            // Validate scan parameters
            // Se: 0   <= Ss <= Se <= 63 
            // al: 0   <= Al        <= 13 
            // Ah: Ah == 0 || Al == Ah -1 
            boolean isDC = (mSs == 0);
            // Any broken rule sets this flag, so the exception below reports all four parameters
            // at once.
            boolean hasError = false;
            if (isDC) {
                // DC Scan N <= 3
                if (mSe != 0) {
                    hasError = true;
                }
            } else if (mSs <= mSe && mSe < 64) {
                // AC Scan N == 1
                if (compsInScan != 1) {

                    hasError = true;
                }
            } else {
                hasError = true;
            }

            // A refinement pass must code the bit just below the one the previous pass stopped at:
            // Ah = 2 with Al = 1 passes, while Ah = 2 with Al = 0 does not.
            if (mAh != 0) {
                if (mAl != (mAh - 1)) {
                    hasError = true;
                }
            }

            // Al is a 4-bit field, so the values 14 and 15 can arrive from the SOS header, and
            // they are refused here.
            if (mAl > 13) {
                hasError = true;
            }

            if (hasError) {

                throw new IOException("WARNING: Invalid sequential scan: Ss:" +
                                      mSs + "/Se:" + mSe + "/al:" + mAl +
                                      "/Ah:" + mAh);
            }

            int ci;
            int compId;
            int[] componentIds = mCurrentSOF.getComponentIds();
            // The scan's own component ids drive the loops below; components are looked up by id,
            // not by position.
            componentIds = currentScan.getComponentIds();

            // Checks each coefficient in the band against the status log. A first AC scan with
            // Ss=1, Se=5, Ah=0, Al=2 finds status 0 and records 2; a following refinement with
            // Ah=2, Al=1 then matches and records 1. Mismatches are only logged, and decoding goes
            // on.
            for (ci = 0; ci < compsInScan; ci++) {
                compId = componentIds[ci];
                int[] coefStatus = (int[])mCoefStatus.get(new Integer(compId));
                if (!isDC && coefStatus[0] < 0) {
                    Logger.log("WARNING: Invalid progressive status, AC round without DC round: " +
                               intArrayToString(coefStatus), 5);
                }
                for (int i = mSs; i <= mSe; i++) {
                    // A coefficient not yet coded (-1) counts as 0, so a first pass with Ah = 0
                    // matches it.
                    int j = coefStatus[i] < 0 ? 0 : coefStatus[i];
                    if (j != mAh) {
                        Logger.log("WARNING: Invalid progressive status, Ah doesn't match status: " +
                                   mAh + "/" + intArrayToString(coefStatus) +
                                   " ss/se: " + mSs + "/" + mSe, 5);
                    }
                    // Fix bit position
                    coefStatus[i] = mAl;
                }
            }
            int[] mcuMembership = mCurrentSOF.getMCUMembership();
            int numberOfMCU = mCurrentSOF.getNumberOfMCU();
            int[] widthsInBlock = mCurrentSOF.getWidthsInBlock();
            int[] heightsInBlock = mCurrentSOF.getHeightsInBlock();
            int[] lastRowHeights = mCurrentSOF.getLastRowHeights();
            int[] lastColumnWidths = mCurrentSOF.getLastColumnWidths();
            int maxSFV = mCurrentSOF.getMaxSamplingFactorV();
            int maxSFH = mCurrentSOF.getMaxSamplingFactorH();

            // Fixed last row height/column width
            int[] maxidx = null;
            // The component with the most blocks across and down sets the MCU grid. Width 100 with
            // a 2x2 luma component gives maxWidth = ceil(100*2/16) = 13 blocks and mcuX = (13 + 2
            // - 1) / 2 = 7 MCUs.
            maxidx = max(widthsInBlock);
            int lastRowHeight = lastRowHeights[maxidx[0]];
            int maxWidth = maxidx[1];
            maxidx = max(heightsInBlock);
            int lastColumnWidth = lastColumnWidths[maxidx[0]];
            int maxHeight = maxidx[1];
            int mcuX = (maxWidth + maxSFH - 1) / maxSFH;
            int mcuY = (maxHeight + maxSFV - 1) / maxSFV;
            int totalMCUs = mcuY * mcuX;

            // The MCU array is allocated only by the first progressive scan. Later scans must keep
            // adding into the same blocks, so it is never replaced.
            if (mMCUs == null) {
                // No MCUs, create MCUs
                mMCUs = new MCU[totalMCUs];
                for (int i = 0; i < mMCUs.length; i++) {
                    mMCUs[i] = new MCU(numberOfMCU, mcuMembership);
                }
            }

            // DC predictors restart at 0 for each component in this scan. The slot is the
            // component's position in the SOF, the same index the DC decoders use.
            for (ci = 0; ci < compsInScan; ci++) {
                compId = componentIds[ci];
                mLastDCValues[getArrayIndex(mCurrentSOF.getComponentIds(), compId)] = 0; // Reset DC histories
            }

            // Reset buffer
            mBitsLeft = 0;
            // Each scan's entropy data starts on a byte boundary after its header. Bits left over
            // from the previous scan are therefore dropped and the marker flags cleared, so
            // fillBuffer reads fresh bytes.
            mBuffer = 0;
            mReachedMarker = false;
            mInsufficientData = false;

            // EOB Run
            mEOBRUN = 0;

            // Restart Interval
            mRestartsToGo = mRestartInterval;
            // Restart markers count from RST0 to RST7 afresh within each scan.
            mNextRestartNumber = 0;

            // For example, Ss=0 with Ah=0 is DC_FIRST, and Ss=1, Se=63, Ah=1, Al=0 is AC_REFINE.
            int step = -1;
            if (mAh == 0) {
                // First scan
                if (isDC) {
                    step = DC_FIRST;
                } else {
                    step = AC_FIRST;
                }
            } else {
                if (isDC) {
                    step = DC_REFINE;
                } else {
                    step = AC_REFINE;
                }
            }

            // An AC scan has a single component, the first entry of the scan. Its sampling factors
            // set the step between the grid positions visited.
            final int N = 0;
            int ci0 = componentIds[N];
            int k = 0;
            int count = 0;
            int sfx = mCurrentSOF.getSamplingFactorH(ci0);
            int sfy = mCurrentSOF.getSamplingFactorV(ci0);
            // vi and hi are how many grid positions of the largest-sampled component one block of
            // this component spans. They are 1 for a 2x2 luma component and 2 for a 1x1 chroma
            // component when the maximum factor is 2.
            int vi = maxSFV / sfy;
            int hi = maxSFH / sfx;
            // Rows follow the order of components in the SOS header, and each row holds {DC table,
            // AC table}.
            HuffmanTable[][] DHTs = currentScan.getHuffmanTables();
            int[] membership = mCurrentSOF.getMCUMembership();

            switch (step) {
                case DC_FIRST:
                    Logger.log("[PROGRESSIVE SCAN] DC First", 1);
                    // DC scans walk every MCU in raster order and every block inside it.
                    for (int i = 0; i < mMCUs.length; i++) {
                        decodeProgressiveDCFirst(mMCUs[i], DHTs);
                    }
                    break;
                case AC_FIRST:
                    Logger.log("[PROGRESSIVE SCAN] AC First", 1);
                    if (componentIds.length != 1) {
                        throw new IOException("AC First progressive scan with multiple component is not supported");
                    }
                    // k is the position in the MCU of the component's first block. With membership
                    // {0,0,0,0,1,2}, the Cb component (SOF position 1) starts at k = 4.
                    k = getArrayIndex(membership, getArrayIndex(mCurrentSOF.getComponentIds(), ci0));
                    for (int v = 0; v < maxHeight; v += vi) {
                        for (int h = 0; h < maxWidth; h += hi) {
                            // Maps grid position (v, h) to its MCU and to the block inside it. For
                            // a 2x2 component at v = 3, h = 4, that is MCU row 1, column 2, and
                            // block k + (3 % 2) * 2 + (4 % 2) = k + 2.
                            int cy = v / maxSFV;
                            int cx = h / maxSFH;
                            int i = k + (v % sfy) * sfx + (h % sfx);
                            decodeProgressiveACFirst(mMCUs[cy * mcuX + cx], i,
                                                     DHTs);
                        }
                    }
                    break;
                case DC_REFINE:
                    Logger.log("[PROGRESSIVE SCAN] DC Refine", 1);
                    for (int i = 0; i < mMCUs.length; i++) {
                        decodeProgressiveDCRefine(mMCUs[i], DHTs);
                    }
                    break;
                case AC_REFINE:
                    Logger.log("[PROGRESSIVE SCAN] AC Refine", 1);
                    if (componentIds.length != 1) {
                        throw new IOException("AC REFINE progressive scan with multiple component is not supported");
                    }
                    // Same block addressing as the AC first pass, so refinement bits land in the
                    // blocks the first pass filled.
                    k = getArrayIndex(membership, getArrayIndex(mCurrentSOF.getComponentIds(), ci0));
                    for (int v = 0; v < maxHeight; v += vi) {
                        for (int h = 0; h < maxWidth; h += hi) {
                            int cy = v / maxSFV;
                            int cx = h / maxSFH;
                            int i = k + (v % sfy) * sfx + (h % sfx);
                            decodeProgressiveACRefine(mMCUs[cy * mcuX + cx], i,
                                                      DHTs);

                        }
                    }
                    break;
            }

        }

        // Decode all data in progressive mode. All scans should be decoded before
        // calling this function
        public void finalizeProgressiveScan(Object pixels) throws IOException {
            // Must run after every scan has been decoded. It walks the MCU grid row by row, the
            // same order in which decodeProgressiveScan indexed mMCUs as cy * mcuX + cx, so the
            // counter k visits each stored MCU once. Each MCU is dequantized, inverse transformed
            // and written out as pixels.
            int numberOfMCU = mCurrentSOF.getNumberOfMCU();
            int[] widthsInBlock = mCurrentSOF.getWidthsInBlock();
            int[] heightsInBlock = mCurrentSOF.getHeightsInBlock();
            int maxSFV = mCurrentSOF.getMaxSamplingFactorV();
            int maxSFH = mCurrentSOF.getMaxSamplingFactorH();

            // Fixed last row height/column width
            int[] maxidx = null;
            maxidx = max(widthsInBlock);
            int maxWidth = maxidx[1];
            maxidx = max(heightsInBlock);
            int maxHeight = maxidx[1];
            int width = getWidth();
            int height = getHeight();
            int k = 0;
            // Fetched once here, after all scans, so the tables used are those registered by the
            // end of the image.
            QuantizationTable[] DQTs = mCurrentSOF.getQuantizationTables();

            // Maps every luma sample of an MCU to the chroma sample it shares; see
            // createDownscaleMap.
            int[] downscaleMap = createDownscaleMap(maxSFV, maxSFH);
            for (int v = 0, y = 0; v < maxHeight; v += maxSFV, y += DCTSIZE *
                                                                    maxSFV) {
                // bw and bh bound the area setRGBPixels covers, which turns them into counts of
                // 8-sample block rows and columns as (n - 1) / 8 + 1. With height 100 and maxSFV
                // 2, the MCU row at y = 96 gets bh = 4 and one block row, and the row at y = 80
                // gets bh = 16 and two.
                int bh =
                    y + DCTSIZE > height ? height - y : DCTSIZE * maxSFV;
                for (int h = 0, x = 0; h < maxWidth; h += maxSFH, x += DCTSIZE *
                                                                       maxSFH) {

                    int bw =
                        x + DCTSIZE > width ? width - x : DCTSIZE * maxSFH;
                    //result scan
                    MCU mcu = mMCUs[k++];
                    // The entropy work is already done, so only dequantization and the IDCT run
                    // here, filling each block's result array.
                    decodeMCUOnlyIDCT(mcu, DQTs);
                    
                    // The last argument selects CMYK handling for four-component frames.
                    mcu.setRGBPixels(pixels, width, height, x, y, bw, bh,
                                     downscaleMap, mCurrentSOF.getNbrOfComponents() == 4);
                }
            }

        }

        // Progressive scan decoding

        protected void decodeProgressiveDCFirst(MCU mcu,
                                                HuffmanTable[][] DHTs) throws IOException {
            // restart
            if (mRestartInterval > 0) {
                // A restart marker is consumed only when a restart interval is set and the
                // previous MCU used up the count.
                if (mRestartsToGo == 0) {
                    restart();
                }
            }
            // If insufficient data, skip current MCU
            if (!mInsufficientData) {
                // Once the bit reader has run past a marker without enough bits, whole MCUs are
                // skipped, leaving their blocks as they were, until the next restart clears the
                // flag.
                for (int i = 0; i < mcu.getSize(); i++) {
                    int idx = mcu.getDHTIdxByIndex(i);
                    int[] block = mcu.getBlockByIndex(i);
                    // idx is the block's SOF component position, used both to choose the DC table
                    // and as the DC predictor slot.
                    mCurDHT = DHTs[idx][0]; // DC
                    int r, s;

                    // s is the size category, the number of extra bits that follow. Category 0
                    // means a difference of 0 and reads nothing more.
                    s = decodeSymbol();
                    if (s != 0) {
                        checkBitBuffer(s);
                        r = getBits(s);
                        s = huffExtend(r, s);
                    }

                    // The decoded value is a difference from the previous block of the same
                    // component. With a predictor of 10 and a difference of -5 the DC is 5, and
                    // with Al = 1 the block stores 10.
                    s += mLastDCValues[idx];
                    mLastDCValues[idx] = s;
                    block[0] = s << mAl;

                }
            }
            // Count restarts
            mRestartsToGo--;
        }

        /**
         * Decodes the first pass of an AC band (mSs..mSe) for one block. A block inside an
         * end-of-band run is skipped by decrementing the run. Otherwise symbols are read until the
         * band ends or an end-of-band code starts a new run.
         */
        protected void decodeProgressiveACFirst(MCU mcu, int idx,
                                                HuffmanTable[][] DHTs) throws IOException {
            // Restart
            if (mRestartInterval > 0) {
                if (mRestartsToGo == 0) {
                    restart();
                }
            }
            // If insufficient data, skip current MCU
            if (!mInsufficientData) {
                if (mEOBRUN > 0) {
                    mEOBRUN--;
                } else {
                    int k, s, r;
                    int[] buffer = mcu.getBlockByIndex(idx);
                    // AC scans have exactly one component, so its tables are in row 0.
                    mCurDHT = DHTs[0][1]; // AC
                    for (k = mSs; k <= mSe; k++) {
                        s = decodeSymbol();
                        // Each AC symbol packs a run of zero coefficients in its high nibble and
                        // the size of the next nonzero value in its low nibble.
                        r = s >> 4;
                        s &= 15;
                        // The value lands after the run of zeros, at natural position
                        // ZIGZAG_MAP[k], scaled up by Al.
                        if (s != 0) {
                            k += r;
                            checkBitBuffer(s);
                            r = getBits(s);
                            s = huffExtend(r, s);
                            buffer[ZIGZAG_MAP[k]] = s << mAl;
                        } else {
                            if (r != 15) {
                                // An end-of-band symbol with run nibble r starts a run of 2^r
                                // blocks plus r extra bits. With r = 2 and extra bits 3 the run is
                                // 4 + 3 = 7 blocks; this block is one of them, so 6 remain for
                                // later calls.
                                mEOBRUN = (1 << r);
                                if (r != 0) {
                                    checkBitBuffer(r);
                                    r = getBits(r);
                                    mEOBRUN += r;
                                }
                                mEOBRUN--;
                                break;
                            }
                            // Run nibble 15 with size 0 skips 16 zero coefficients: 15 here plus
                            // the loop's own increment.
                            k += 15;
                        }
                    }
                }
            }
            // Counted per block, because an AC scan's units are single blocks.
            mRestartsToGo--;
        }

        /**
         * Adds one more low bit to the DC coefficient of every block in the MCU. Each bit is sent
         * raw, without Huffman coding, so the chosen table has no effect on the bits read.
         */
        protected void decodeProgressiveDCRefine(MCU mcu,
                                                 HuffmanTable[][] DHTs) throws IOException {
            int p1 = 1 << mAl;
            // restart
            if (mRestartInterval > 0) {
                if (mRestartsToGo == 0) {
                    restart();
                }
            }
            for (int i = 0; i < mcu.getSize(); i++) {
                int idx = mcu.getDHTIdxByIndex(i);
                int[] block = mcu.getBlockByIndex(i);
                mCurDHT = DHTs[idx][0]; //DC
                checkBitBuffer(1);
                // With Al = 0, a DC of 10 becomes 11 when the bit is 1 and stays 10 when it is 0.
                if (getBits(1) != 0) {
                    //DC correction
                    block[0] |= p1;
                    //DCT Coefficients have been already populated
                }
            }
            //Count restarts
            mRestartsToGo--;
        }

        /**
         * Refines one block of an AC band by one bit position. Coefficients that are already
         * nonzero get one correction bit each, and zero ones may become plus or minus 2^Al, placed
         * after a counted run of still-zero coefficients. newnzPos records the newly placed
         * coefficients so that an IOException part way through sets them back to 0.
         */
        protected void decodeProgressiveACRefine(MCU mcu, int idx,
                                                 HuffmanTable[][] DHTs) throws IOException {
            int p1 = 1 << mAl; /* 1 in the bit position being coded */
            int m1 = (-1) << mAl; /* -1 in the bit position being coded */
            int k, s, r;
            final int NB_MAX = 64;
            // At most 64 coefficients can become nonzero in one block, so this array cannot
            // overflow.
            int[] newnzPos = new int[NB_MAX];
            int numNewnz = 0;
            int[] buffer = mcu.getBlockByIndex(idx);
            // restart
            if (mRestartInterval > 0) {
                if (mRestartsToGo == 0) {
                    restart();
                }
            }
            try {
                if (!mInsufficientData) {
                    mCurDHT = DHTs[0][1]; //AC
                    k = mSs;
                    // With no pending end-of-band run, symbols are decoded until the band ends or
                    // a new run starts.
                    if (mEOBRUN == 0) {

                        for (; k <= mSe; k++) {
                            s = decodeSymbol();
                            r = s >> 4;
                            s &= 15;
                            if (s != 0) {
                                // In a refinement pass a newly nonzero coefficient always has
                                // magnitude 2^Al, so any size other than 1 is only logged and
                                // still treated as 1.
                                if (s != 1) {
                                    Logger.log("WARNING: Invalid coef size: " +
                                               s, 5);
                                }
                                checkBitBuffer(1);
                                if (getBits(1) != 0) // reserve the coefficient's sign bit
                                { //Positive coef
                                    s = p1;
                                } else {
                                    s = m1;
                                }
                            } else {
                                // Size 0 with run 15 falls through with s = 0, so the loop below
                                // just skips 16 zero coefficients. Any other run starts an
                                // end-of-band run, which the code after this loop completes for
                                // the rest of this block.
                                if (r != 15) {
                                    mEOBRUN = 1 << r;
                                    if (r != 0) {
                                        checkBitBuffer(r);
                                        r = getBits(r);
                                        mEOBRUN += r;
                                    }
                                    break;
                                }
                            }
                            //Advance over already nonzero coef
                            do {
                                // Nonzero coefficients passed on the way consume one correction
                                // bit each but do not count toward the zero run r.
                                int pos = ZIGZAG_MAP[k];
                                int thiscoef = buffer[pos];
                                if (thiscoef != 0) {
                                    checkBitBuffer(1);
                                    if (getBits(1) != 0) {
                                        // A correction applies only if this bit is not yet set,
                                        // and it moves the value away from zero: with Al = 1, 4
                                        // becomes 6 and -4 becomes -6.
                                        if ((thiscoef & p1) == 0) {
                                            if (thiscoef >= 0) {
                                                buffer[pos] += p1;
                                            } else {
                                                buffer[pos] += m1;
                                            }
                                        }
                                    }
                                } else {
                                    // Zero coefficients count down the run; the zero reached after
                                    // r others is where the new coefficient goes.
                                    r--;
                                    if (r < 0) {
                                        break;
                                    }
                                }
                                k++;
                            } while (k <= mSe);
                            // k now points at the zero coefficient chosen by the run.
                            if (s != 0) {
                                int pos = ZIGZAG_MAP[k];
                                
                                buffer[pos] = s;
                                newnzPos[numNewnz++] = pos;
                            }

                        }
                    }
                    // Inside an end-of-band run, whether continuing or just started, the rest of
                    // the band has no new coefficients but still carries correction bits for the
                    // nonzero ones.
                    if (mEOBRUN > 0) {
                        for (; k <= mSe; k++) {
                            int pos = ZIGZAG_MAP[k];
                            int thiscoef = buffer[pos];
                            if (thiscoef != 0) {
                                checkBitBuffer(1);
                                if (getBits(1) != 0) {
                                    if ((thiscoef & p1) == 0) {
                                        if (thiscoef >= 0) {
                                            buffer[pos] += p1;
                                        } else {
                                            buffer[pos] += m1;
                                        }
                                    }
                                }
                            }
                        }
                        mEOBRUN--;
                    }
                }
                // Skipped when an IOException is caught below, so the restart count does not
                // advance for a failed block.
                mRestartsToGo--;

            } catch (IOException e) {
                // Clean previous status and return
                while (numNewnz > 0) {
                    // Undoes only the placements made in this call; correction bits already added
                    // to older coefficients stay. The exception is swallowed, and decoding goes on
                    // with the next block.
                    --numNewnz;
                    buffer[newnzPos[numNewnz]] = 0;
                }
            }
        }

        // Decode Data
        protected void decodeSequentialScan(Object pixels) throws IOException {

            // Decodes one baseline scan and writes its pixels at once. Each MCU gets fresh zeroed
            // blocks, which matters because decodeBlockEntropy writes only the nonzero
            // coefficients.
            SOSFrame currentScan = getCurrentScan();

            // Read scan parameters
            currentScan.parseData(this);

            int ss = currentScan.getSS();
            int se = currentScan.getSE();
            int al = currentScan.getSuccessiveAl();
            int ah = currentScan.getSuccessiveAh();

            // Validate scan parameters
            if (ss != 0 || se != 63 || al != 0 || ah != 0) {
                // A sequential scan must cover all 64 coefficients (Ss = 0, Se = 63) with no
                // successive approximation (Ah = Al = 0).
                throw new IOException("WARNING: Invalid sequential scan: Ss:" +
                                      ss + "/Se:" + se + "/Al:" + al + "/Ah:" +
                                      ah);
            }
            int i;
            // The rows of DHTs follow the order of components in the SOS header, while decodeMCU
            // indexes them by SOF position; the two coincide when the scan lists its components in
            // frame order.
            HuffmanTable[][] DHTs = currentScan.getHuffmanTables();
            QuantizationTable[] DQTs = mCurrentSOF.getQuantizationTables();

            int[] mcuMembership = mCurrentSOF.getMCUMembership();

            int numberOfMCU = mCurrentSOF.getNumberOfMCU();
            int[] widthsInBlock = mCurrentSOF.getWidthsInBlock();
            int[] heightsInBlock = mCurrentSOF.getHeightsInBlock();

            int[] lastRowHeights = mCurrentSOF.getLastRowHeights();
            int[] lastColumnWidths = mCurrentSOF.getLastColumnWidths();
            int maxSFV = mCurrentSOF.getMaxSamplingFactorV();
            int maxSFH = mCurrentSOF.getMaxSamplingFactorH();

            // Initial lastDCvals[] for DC histories
            for (i = 0; i < MAX_COMPS_IN_SCAN; i++) {
                mLastDCValues[i] = 0;
            }

            // Fixed last row height/column width
            int[] maxidx = null;
            maxidx = max(widthsInBlock);
            int lastRowHeight = lastRowHeights[maxidx[0]];
            int maxWidth = maxidx[1];
            maxidx = max(heightsInBlock);
            int lastColumnWidth = lastColumnWidths[maxidx[0]];
            int maxHeight = maxidx[1];
            Logger.log("[BASELINE SCAN] Max SFH/SFV: " + maxSFH + "/" + maxSFV,
                       1);
            Logger.log("[BASELINE SCAN] Max Width/Height/MCUs: " + maxWidth +
                       "/" + maxHeight + "/" +
                       (((maxHeight + maxSFV - 1) / maxSFV) *
                        ((maxWidth + maxSFH - 1) / maxSFH)), 1);
            int count = 0;

            int width = getWidth();
            int height = getHeight();

            // The restart countdown starts full for this scan.
            mRestartsToGo = mRestartInterval;

            int[] downscaleMap = createDownscaleMap(maxSFV, maxSFH);
            // Walks MCUs in raster order, the order their data appears in the scan; x and y are
            // each MCU's pixel origin and step by 8 * maxSF samples.
            for (int v = 0, y = 0; v < maxHeight; v += maxSFV, y += DCTSIZE *
                                                                    maxSFV) {
                int bh =
                    y + DCTSIZE > height ? height - y : DCTSIZE * maxSFV;
                for (int h = 0, x = 0; h < maxWidth; h += maxSFH, x += DCTSIZE *
                                                                       maxSFH) {

                    // calc block width
                    int bw =
                        x + DCTSIZE > width ? width - x : DCTSIZE * maxSFH;
                    //result scan
                    MCU mcu = new MCU(numberOfMCU, mcuMembership);
                    // Runs entropy decoding, dequantization and the IDCT for every block of the
                    // MCU, whose results are then converted and written to the pixel object.
                    decodeMCU(mcu, DHTs, DQTs);
                    //YCbCr convertion
                    mcu.setRGBPixels(pixels, width, height, x, y, bw, bh,
                                     downscaleMap, mCurrentSOF.getNbrOfComponents() == 4);
                }
            }

        }

        /**
         * Create mapping between scaled (downsample) MCU and original sized
         * MCU (8x8). Used for downsampling from original image 
         */
        protected static final int[] createDownscaleMap(int v, int h) {
            // For each luma sample of a v x h MCU, listed block by block and row by row within a
            // block, gives the index of the matching sample in a single 8x8 chroma block. With v =
            // h = 2, sample (3, 5) of block (1, 0) is entry 128 + 29 = 157 and maps to row (8 + 3)
            // / 2 = 5, column 5 / 2 = 2, index 42. With v = h = 1 the map is the identity.
            int[] map = new int[DCTSIZE2 * v * h];
            int k = 0;
            for (int i = 0; i < v; i++) {
                for (int j = 0; j < h; j++) {
                    for (int y = 0; y < DCTSIZE; y++) {
                        for (int x = 0; x < DCTSIZE; x++) {
                            map[k++] = (i * DCTSIZE + y) / v * DCTSIZE +
                                       (j * DCTSIZE + x) / h;
                        }
                    }
                }
            }
            return map;

        }

        /**
         * Decodes one sequential MCU. For each block it Huffman-decodes the coefficients into the
         * block array, then dequantizes and inverse transforms them into the result array.
         */
        protected void decodeMCU(MCU mcu, HuffmanTable[][] DHTs,
                                 QuantizationTable[] DQTs) throws IOException {
            // Check restart interval
            if (mRestartInterval != 0) {
                if (mRestartsToGo == 0) {
                    restart();
                }
            }

            // If insufficient data, skip current MCU
            if (!mInsufficientData) {

                // idx, the block's SOF component position, selects the Huffman tables, the DC
                // predictor and the quantization table.
                for (int i = 0; i < mcu.getSize(); i++) {
                    int idx = mcu.getDHTIdxByIndex(i);
                    int[] block = mcu.getBlockByIndex(i);
                    int[] result = mcu.getResultByIndex(i);
                    // Entropy
                    decodeBlockEntropy(DHTs[idx], block, idx);
                    // De-quantization
                    decodeBlockIDCT(DQTs[mcu.getDHTIdxByIndex(i)], block,
                                    result);
                    // IDCT Caculation
                    // Merged with De-quantization, See decodeBlockIDCT() below
                }
            }
            
            // Count restarts
            mRestartsToGo--;
        }

        /**
         * Used by the progressive path once all coefficients are final; it runs the same per-block
         * transform as decodeMCU without the entropy step.
         */
        protected void decodeMCUOnlyIDCT(MCU mcu, QuantizationTable[] DQTs) throws IOException {
            for (int i = 0; i < mcu.getSize(); i++) {
                int idx = mcu.getDHTIdxByIndex(i);
                int[] block = mcu.getBlockByIndex(i);
                int[] result = mcu.getResultByIndex(i);
                // De-quantization
                decodeBlockIDCT(DQTs[mcu.getDHTIdxByIndex(i)], block, result);
                // IDCT Caculation
                // Merged with De-quantization, See decodeBlockIDCT() below
            }
        }

        /**
         * Perform matrix dequantization and IDCT with AAN algorithm
         */
        protected void decodeBlockIDCT(QuantizationTable DQT, int[] buffer,
                                       int[] output) {

            // The quantizer values already include the AAN scale factors (see
            // QuantizationTable.prepareTable), so multiplying by them both dequantizes and
            // prepares the coefficients for this scaled transform.
            double[] QT = DQT.getQTR();
            float tmp0, tmp1, tmp2, tmp3, tmp4, tmp5, tmp6, tmp7;
            float tmp10, tmp11, tmp12, tmp13;
            float z5, z10, z11, z12, z13;
            // Holds the column-pass results in row-major order. It is a new array on each call, so
            // the method keeps no state between blocks.
            float[] work = new float[DCTSIZE2];
            float dcval;

            // The first pass transforms each column, reading buffer[col + 8 * row] for rows 0..7.
            for (int col = 0; col < 8; col++) {

                // When all seven AC terms of a column are zero, the whole column equals its
                // dequantized DC term, so the butterfly is skipped.
                if (buffer[col + 8] == 0 && buffer[col + 16] == 0 &&
                    buffer[col + 24] == 0 && buffer[col + 32] == 0 &&
                    buffer[col + 40] == 0 && buffer[col + 48] == 0 &&
                    buffer[col + 56] == 0) {
                    // AC terms all zero
                    dcval = dequantize(buffer[col], QT[col]);
                    work[col + 0] = dcval;
                    work[col + 8] = dcval;
                    work[col + 16] = dcval;
                    work[col + 24] = dcval;
                    work[col + 32] = dcval;
                    work[col + 40] = dcval;
                    work[col + 48] = dcval;
                    work[col + 56] = dcval;

                    continue;
                }

                // Even part: rows 0, 2, 4 and 6 of the column.
                tmp0 = dequantize(buffer[col + 0], QT[col + 0]);
                tmp1 = dequantize(buffer[col + 16], QT[col + 16]);
                tmp2 = dequantize(buffer[col + 32], QT[col + 32]);
                tmp3 = dequantize(buffer[col + 48], QT[col + 48]);

                tmp10 = tmp0 + tmp2;       /* phase 3 */
                tmp11 = tmp0 - tmp2;

                tmp13 = tmp1 + tmp3;       /* phases 5-3 */
                tmp12 =
                        (tmp1 - tmp3) * 1.414213562f - /* 2*c4 */
                        tmp13;

                tmp0 = tmp10 + tmp13;      /* phase 2 */
                tmp3 = tmp10 - tmp13;
                tmp1 = tmp11 + tmp12;
                tmp2 = tmp11 - tmp12;

                /* Odd part */

                tmp4 = dequantize(buffer[col + 8], QT[col + 8]);
                tmp5 = dequantize(buffer[col + 24], QT[col + 24]);
                tmp6 = dequantize(buffer[col + 40], QT[col + 40]);
                tmp7 = dequantize(buffer[col + 56], QT[col + 56]);

                z13 = tmp6 + tmp5;         /* phase 6 */
                z10 = tmp6 - tmp5;
                z11 = tmp4 + tmp7;
                z12 = tmp4 - tmp7;

                tmp7 = z11 + z13;          /* phase 5 */
                tmp11 = (z11 - z13) * 1.414213562f;    /* 2*c4 */

                z5 = (z10 + z12) * 1.847759065f; /* 2*c2 */
                tmp10 = 1.082392200f * z12 - z5;  /* 2*(c2-c6) */
                tmp12 = -2.613125930f * z10 + z5; /* -2*(c2+c6) */

                tmp6 = tmp12 - tmp7;       /* phase 2 */
                tmp5 = tmp11 - tmp6;
                tmp4 = tmp10 + tmp5;

                work[col + 0] = tmp0 + tmp7;
                work[col + 56] = tmp0 - tmp7;
                work[col + 8] = tmp1 + tmp6;
                work[col + 48] = tmp1 - tmp6;
                work[col + 16] = tmp2 + tmp5;
                work[col + 40] = tmp2 - tmp5;
                work[col + 32] = tmp3 + tmp4;
                work[col + 24] = tmp3 - tmp4;
            }
            // The second pass transforms each row of the intermediate result and writes the final
            // samples.
            for (int row = 0; row < 8; row++) {

                int idx = row * 8;
                tmp10 = work[idx + 0] + work[idx + 4];
                tmp11 = work[idx + 0] - work[idx + 4];

                tmp13 = work[idx + 2] + work[idx + 6];
                tmp12 =
                        (work[idx + 2] - work[idx + 6]) * 1.414213562f -
                        tmp13;

                tmp0 = tmp10 + tmp13;
                tmp3 = tmp10 - tmp13;
                tmp1 = tmp11 + tmp12;
                tmp2 = tmp11 - tmp12;

                /* Odd part */

                z13 = work[idx + 5] + work[idx + 3]; /* phase 6 */
                z10 = work[idx + 5] - work[idx + 3];
                z11 = work[idx + 1] + work[idx + 7];
                z12 = work[idx + 1] - work[idx + 7];

                tmp7 = z11 + z13;          /* phase 5 */
                tmp11 = (z11 - z13) * 1.414213562f; /* 2*c4 */

                z5 = (z10 + z12) * 1.847759065f; /* 2*c2 */
                tmp10 = 1.082392200f * z12 - z5;  /* 2*(c2-c6) */
                tmp12 = -2.613125930f * z10 + z5; /* -2*(c2+c6) */

                tmp6 = tmp12 - tmp7;       /* phase 2 */
                tmp5 = tmp11 - tmp6;
                tmp4 = tmp10 + tmp5;

                /* Final output stage: scale down by a factor of 8 and range-limit */

                output[idx + 0] =
                        rangeLimitX(descale((tmp0 + tmp7), 3));
                output[idx + 7] =
                        rangeLimitX(descale((tmp0 - tmp7), 3));
                output[idx + 1] =
                        rangeLimitX(descale((tmp1 + tmp6), 3));
                output[idx + 6] =
                        rangeLimitX(descale((tmp1 - tmp6), 3));
                output[idx + 2] =
                        rangeLimitX(descale((tmp2 + tmp5), 3));
                output[idx + 5] =
                        rangeLimitX(descale((tmp2 - tmp5), 3));
                output[idx + 4] =
                        rangeLimitX(descale((tmp3 + tmp4), 3));
                output[idx + 3] =
                        rangeLimitX(descale((tmp3 - tmp4), 3));

            }

            return;
        }

        /**
         * Multiplies a coefficient by its pre-scaled quantizer value and narrows the result to
         * float for the transform.
         */
        protected static final float dequantize(int x, double y) {
            return (float)(x * y);
        }

        /**
         * Rounds x to an int, then divides by 2^n, rounding half up through the added 2^(n-1); the
         * right shift floors negative values. With n = 3, 80.0 gives (80 + 4) >> 3 = 10, which
         * rangeLimitX turns into 138, and -20.0 gives (-19 + 4) >> 3 = -2.
         */
        protected static final int descale(double x, int n) {
            return ((int)(x + 0.5) + (1 << (n - 1))) >> n;
        }

        /**
         * Decodes one baseline block. A DC difference is read with the DC table and added to the
         * component's predictor, then AC symbols are read with the AC table until position 63 or
         * an end-of-block code. Only nonzero AC coefficients are written, so the buffer must start
         * zeroed.
         */
        protected void decodeBlockEntropy(HuffmanTable[] DHT, int[] buffer,
                                          int comp) throws IOException {
            int r, s, k;
            int v;
            mCurDHT = DHT[0]; // DC
            s = decodeSymbol();
            if (s != 0) {
                checkBitBuffer(s);
                r = getBits(s);
                s = huffExtend(r, s);
            }

            // comp is the SOF component position, so each component keeps its own running DC.
            s += mLastDCValues[comp];
            mLastDCValues[comp] = s;
            buffer[0] = s; // Record DC to real buffer[0]

            mCurDHT = DHT[1]; // AC
            for (k = 1; k < 64; k++) {
                s = decodeSymbol();
                // Symbol 0x32 means three zero coefficients followed by a value of size 2 read as
                // two extra bits; 0x00 ends the block, and 0xF0 skips 16 zeros.
                r = s >> 4;
                s = s & 15;
                if (s != 0) { // NON-Zero
                    k += r; // Skip ZRL
                    checkBitBuffer(s);
                    r = getBits(s);
                    s = huffExtend(r, s);
                    v = s;

                    buffer[ZIGZAG_MAP[k]] = v;
                } else {
                    if (r != 15) {
                        return; // EOB
                    }
                    k += 15;
                }
            }

        }

        /**
         * Number of valid bits at the low end of mBuffer; bits above them are stale and are masked
         * off by getBits and peekBits.
         */
        private int mBitsLeft = 0;

        /**
         * Set once fillBuffer meets a marker. From then on no stream bytes are read, and missing
         * bits are supplied as zeros until a restart or a new scan clears it.
         */
        private boolean mReachedMarker = false;

        /**
         * Set when a read needed more real bits than remained before a marker; the MCU decoders
         * skip blocks while it is set.
         */
        private boolean mInsufficientData = false;

        /**
         * Bit accumulator. Each new byte is shifted in at the bottom and older bits drift off the
         * top of the int, which does no harm because at most 22 bits are valid at once.
         */
        private int mBuffer = 0;

        /**
         * Number 0..7 of the restart marker expected next.
         */
        private int mNextRestartNumber = 0;

        /**
         * Running count of whole bytes left unused in the bit buffer when a restart dropped it; it
         * is only ever accumulated.
         */
        private int mDiscardedBytes = 0;

        /**
         * Turns s raw bits into a signed value, where codes below 2^(s-1) are negative. With s =
         * 3, r = 2 gives 2 - 7 = -5, and r = 5 stays 5.
         */
        protected static final int huffExtend(int r, int s) {
            return r < (1 << (s - 1)) ? r + (((-1) << s) + 1) : r;
        }

        /**
         * Like InputStream.read, but throws IOException at the end of the stream instead of
         * returning -1.
         */
        protected int read() throws IOException {
            int i = mPis.read();
            if (i < 0) {
                throw new IOException("Insufficient data");
            }
            return i;
        }

        protected void unread(int i) throws IOException {
            mPis.unread(i);
        }

        /**
         * Consumes l bits from the top of the valid region. With mBitsLeft = 5 and low bits 10110,
         * getBits(3) leaves mBitsLeft = 2 and returns 101 = 5. Callers must first make sure l bits
         * are present, usually through checkBitBuffer.
         */
        protected int getBits(int l) {
            return (mBuffer >> (mBitsLeft -= l)) & ((1 << l) - 1);
        }

        /**
         * Gives the same value as getBits without consuming; dropBits consumes afterwards, once
         * the code length is known.
         */
        protected int peekBits(int l) {
            return (mBuffer >> (mBitsLeft - l)) & ((1 << l) - 1);
        }

        protected void dropBits(int l) {
            mBitsLeft -= l;
        }

        /**
         * Refills only when fewer than l bits remain; after a fill at least 15 bits are valid.
         */
        protected void checkBitBuffer(int l) throws IOException {
            if (mBitsLeft < l) {
                fillBuffer(l);
            }
        }

        /**
         * Decodes one Huffman symbol with mCurDHT. The 8-bit lookahead table resolves codes of up
         * to 8 bits in one step. Longer codes are decoded from 9 bits upward, adding one bit while
         * the code exceeds the largest code of its length.
         */
        protected int decodeSymbol() throws IOException {
            int c;
            int l = 0;

            /* Fewer than 8 bits available: decode bit by bit */
            if (mBitsLeft < 8) {
                // fillBuffer(0) tops the buffer up without flagging missing data, since a short
                // code may not need all 8 bits.
                fillBuffer(0);
                if (mBitsLeft < 8) {
                    l = 1;
                }
            }
            if (l == 0) {
                // mLookNBits[look] is the length of the code that starts these 8 bits, or 0 if
                // that code is longer than 8.
                int look = peekBits(8); // HUFF_LOOKAHEAD
                /* Check first 8 bits, if full, lookup */
                if ((l = mCurDHT.getLookNBits()[look]) != 0) {
                    // Only the code's own bits are consumed; the rest of the peeked byte stays for
                    // the next symbol.
                    dropBits(l);
                    return mCurDHT.getLookSymbols()[look];
                }
                /* Decode 9-16 bits */
                l = 9;
            }
            // Longer codes start at 9 bits, or at 1 bit when fewer than 8 bits were available for
            // a lookahead.
            checkBitBuffer(l);
            c = getBits(l);

            // If c is larger than the largest 9-bit code, the next bit is appended (c = 2c + bit)
            // and c is compared against the 10-bit maximum, and so on. Lengths with no codes have
            // maximum -1, so they are always passed over.
            while (c > mCurDHT.getMaxCode()[l - 1]) {
                c <<= 1;
                checkBitBuffer(1);
                c |= getBits(1);
                l++;
            }

            // The sentinel at mMaxCode[16] stops the loop by 17 bits; a code that long is invalid
            // and decodes as symbol 0 after a warning.
            if (l > 16) {
                Logger.log("WARNING: Invalid code: " + c, 5);
                return 0;
            }
            // valOffset turns a code into the index of its symbol: for a length whose first code
            // is 4 and whose first symbol sits at index 2, code 4 maps to index 4 + (2 - 4) = 2.
            return mCurDHT.getSymbols()[c +
                                        mCurDHT.getValOffset()[l - 1]] & 0xff;

        }

        /**
         * Refills mBuffer byte by byte until at least MIN_GET_BITS bits are valid, undoing byte
         * stuffing: 0xFF followed by 0x00 stands for the data byte 0xFF, and extra 0xFF fill bytes
         * are skipped. Any other byte after 0xFF is a marker, which ends the scan data. bitsToRead
         * is the count the caller needs, used only to flag a shortfall after a marker.
         */
        protected void fillBuffer(int bitsToRead) throws IOException {
            int c;
            int c1;

            if (!mReachedMarker) {
                while (mBitsLeft < (MIN_GET_BITS)) {
                    c = mPis.read();
                    if (c == 0xff) {
                        do {
                            c1 = mPis.read();
                        } while (c1 == 0xff);
                        // 0xFF followed by a non-zero byte is a marker. The marker code and then
                        // the 0xFF are pushed back in that order, so 0xFF is read first, and no
                        // more data is read until a restart.
                        if (c1 != 0) {
                            // Not to always return zeros when reaching marker
                            mPis.unread(c1);
                            mPis.unread(c);
                            mReachedMarker = true;
                            break;
                        }
                        // Stuffed byte: the pair FF 00 adds a single 0xFF, so 12 FF 00 34 yields
                        // the data bytes 12, FF, 34.
                        c = 0xff;
                    }
                    mBuffer = (mBuffer << 8) | c;
                    mBitsLeft += 8;
                }
            }

            if (mReachedMarker) {
                // Reached end marker, just return zeros
                if (bitsToRead > mBitsLeft) {
                    // set flag
                    mInsufficientData = true;
                    Logger.log("WARNING: Insufficient data", 5);
                }
                // Pads the valid bits on the right with zeros up to 15, so reads past a marker
                // return zero bits instead of stream bytes.
                mBuffer <<= (15 - mBitsLeft);
                mBitsLeft = 15;
            }
        }

        /**
         * Called when the restart countdown reaches 0 at an MCU boundary. It discards every bit
         * still in the buffer, consumes the RSTn marker and resets the DC predictors, the
         * countdown and the marker flags. The marker must be next in the stream, which holds
         * because fillBuffer stops at a marker and pushes it back.
         */
        protected void restart() throws IOException {
            mDiscardedBytes += (mBitsLeft / 8);
            mBitsLeft = 0;
            readRestartMarker();
            for (int ci = 0; ci < mLastDCValues.length; ci++) {
                mLastDCValues[ci] = 0;
            }
            mRestartsToGo = mRestartInterval;
            mInsufficientData = false;
            mReachedMarker = false;
        }

        protected void readRestartMarker() throws IOException {
            // Read restart markers
            int m1 = mPis.read();
            int m2 = mPis.read();
            // The marker must equal RST0 plus the expected number: bytes FF D3 give 0xffd3, which
            // is accepted only when RST3 is expected.
            if ((m1 << 8 | m2) != mNextRestartNumber + JPGImageDecoder.MK_RST0) {
                throw new IOException("Invalid Restart Marker: 0x" +
                                      Integer.toHexString((m1 << 8 | m2)) +
                                      "/" + mNextRestartNumber);
            }
            // Numbers wrap after RST7, since (7 + 1) & 7 = 0.
            mNextRestartNumber = (mNextRestartNumber + 1) & 7;
        }

    }

    /**
     * Static helpers shared by frames, tables and MCUs.
     */
    abstract static class DecoderObject {

        /**
         * Linear search that returns the first index holding key, or -1.
         */
        protected static final int getArrayIndex(int[] array, int key) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == key) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Formats {1, 2, 3} as (1,2,3); an empty array gives just ).
         */
        protected static final String intArrayToString(int[] values) {
            StringBuffer sb = new StringBuffer(200);
            if (values.length > 0) {
                sb.append('(').append(values[0]);
            }
            for (int i = 1; i < values.length; i++) {
                sb.append(',').append(values[i]);
            }
            sb.append(')');
            return sb.toString();
        }

        /**
         * Shows only the length, as (0..N), or n/a for null, so large payloads do not flood the
         * log.
         */
        protected static final String byteArrayToString(byte[] values) {
            if (values == null) {
                return "n/a";
            } else {
                return "(" + "0.." + values.length + ")";
            }
        }

    }

    /**
     * One minimum coded unit: for each block, a 64-entry coefficient array in natural order and a
     * 64-entry array of output samples after the IDCT. The membership array, shared with the SOF,
     * gives each block's SOF component position, and the blocks of one component are contiguous.
     */
    static final class MCU extends DecoderObject {

        /**
         * Values matched against membership, that is, SOF component positions, which setRGBPixels
         * reads as luma and the two chroma components.
         */
        public static final int Y_MEMBER = 0;

        public static final int CB_MEMBER = 1;

        public static final int CR_MEMBER = 2;

        /**
         * SOF positions that the CMYK branch of setRGBPixels reads as each ink; they overlap the
         * YCbCr values.
         */
        public static final int CYAN_MEMBER = 2;

        public static final int MAGENTA_MEMBER = 0;

        public static final int YELLOW_MEMBER = 1;

        public static final int BLACK_MEMBER = 3;

        protected int mSize;

        protected int[][] mBlocks;

        protected int[][] mResults;

        protected int[] mMembership;

        /**
         * size is the number of blocks in the MCU, from SOFFrame.getNumberOfMCU. New arrays start
         * zeroed, as entropy decoding requires.
         */
        public MCU(int size, int[] membership) {
            mSize = size;
            mBlocks = new int[size][64];
            mResults = new int[size][64];
            mMembership = membership;
        }

        public int[] getMembership() {
            return mMembership;
        }

        public int[] getBlockByIndex(int i) {
            return mBlocks[i];
        }

        public int[] getResultByIndex(int i) {
            return mResults[i];
        }

        public int getSize() {
            return mSize;
        }

        public int getDHTIdxByIndex(int i) {
            return mMembership[i];
        }

        private int getCrIndex() {
            return getComponentIndex(CR_MEMBER);
        }

        private int getCbIndex() {
            return getComponentIndex(CB_MEMBER);
        }

        private int getYIndex() {
            return getComponentIndex(Y_MEMBER);
        }

        private int getCyanIndex() {
            return getComponentIndex(CYAN_MEMBER);
        }

        private int getMagentaIndex() {
            return getComponentIndex(MAGENTA_MEMBER);
        }

        private int getYellowIndex() {
            return getComponentIndex(YELLOW_MEMBER);
        }

        private int getBlackIndex() {
            return getComponentIndex(BLACK_MEMBER);
        }

        /**
         * Index of the first block of the given component: with membership {0,0,0,0,1,2}, Y is at
         * 0, Cb at 4 and Cr at 5. Returns -1 if the component has no block.
         */
        private int getComponentIndex(int component) {
            for (int i = 0; i < mSize; i++) {
                if (mMembership[i] == component) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Converts the MCU's IDCT results to packed 0xRRGGBB pixels for the area starting at (px,
         * py). pw and ph set how many 8-sample block columns and rows are written, and pixels
         * beyond imageWidth or imageHeight are skipped. Luma block (row y, column x) of the MCU is
         * read at yIndex + y * 2 + x, so luma blocks are laid out two per row.
         */
        public void setRGBPixels(Object pixels, int imageWidth, int imageHeight,
                                 int px, int py, int pw, int ph,
                                 int[] downscaleMap, boolean isCMYK) throws IOException {               
            // Accepted block counts are 1 (one grayscale block), 3 (one block each of three
            // components), 4 (four components, or 2x1 luma with two chroma blocks) and 6 (2x2 luma
            // with two chroma blocks); anything else raises IOException.
            if (mResults.length != 1 && mResults.length != 3 && mResults.length != 4 && mResults.length != 6) {
                Logger.log("[MCU YCC2RGB] ERROR: Unknown MCU size:" +
                           mResults.length, 1);
                throw new IOException("Invalid MCU size");
            }
            // Offset of the current luma block's 64 entries in downscaleMap, advanced by 64 after
            // each block.
            int soffset = 0;
            // Support 2x2 YCbCr sub-sampling
            // Support all others recognized YCC color spaces only for scaling by downscaleMap
            int yIndex = getYIndex();
            if (!isCMYK) {
                int r, g, b, y1, v, u, rangeLimit;
                if (mResults.length == 1) {
                    // (ph - 1) / 8 + 1 gives one block row for ph up to 8 and two rows for ph =
                    // 16.
                    for (int y = 0, yoffset = py, poffset = py * imageWidth;
                         y < ((ph - 1) / DCTSIZE + 1); y++, yoffset +=
                         DCTSIZE) {
                        for (int x = 0, xoffset = px;
                             x < ((pw - 1) / DCTSIZE + 1);
                             x++, xoffset += DCTSIZE) {
                            int[] Y = mResults[yIndex + y * 2 + x];
                            poffset = yoffset * imageWidth + xoffset;
                            // i and j stop at the image edge, so the padding samples of edge
                            // blocks are never written.
                            for (int i = 0;
                                 i < imageHeight - yoffset && i < DCTSIZE;
                                 i++) {

                                for (int j = 0, k = i * DCTSIZE;
                                     j < imageWidth - xoffset && j < DCTSIZE;
                                     j++, k++) {

                                    // Grayscale: each sample becomes equal red, green and blue.
                                    rangeLimit = JPGImageDecoder.rangeLimit(Y[k]);
                                    b = g = r = rangeLimit;
                                    setPixel(pixels, poffset + j, r << 16 | g << 8 |
                                             b);

                                }
                                poffset += imageWidth;
                            }
                            soffset += DCTSIZE2;
                        }
                    }
                } else { // 3, 6 or 4 MCUs
                    // Each MCU carries one Cb block and one Cr block, and every luma sample finds
                    // its chroma sample through the downscale map.
                    int[] cr = mResults[getCrIndex()];
                    int[] cb = mResults[getCbIndex()];

                    for (int y = 0, yoffset = py, poffset = py * imageWidth;
                         y < ((ph - 1) / DCTSIZE + 1); y++, yoffset +=
                         DCTSIZE) {
                        for (int x = 0, xoffset = px;
                             x < ((pw - 1) / DCTSIZE + 1);
                             x++, xoffset += DCTSIZE) {
                            int[] Y = mResults[yIndex + y * 2 + x];
                            poffset = yoffset * imageWidth + xoffset;
                            for (int i = 0;
                                 i < imageHeight - yoffset && i < DCTSIZE;
                                 i++) {

                                for (int j = 0, k = i * DCTSIZE;
                                     j < imageWidth - xoffset && j < DCTSIZE;
                                     j++, k++) {

                                    // Y = 100, Cr = 200 and Cb = 128 give R = 100 + 101 = 201, G =
                                    // 100 - 51 + 0 = 49 and B = 100 + 0 = 100.
                                    y1 = Y[k];
                                    v = cr[downscaleMap[soffset + k]];
                                    u = cb[downscaleMap[soffset + k]];

                                    r = JPGImageDecoder.rangeLimit(y1 + Cr2R[v]);
                                    g = JPGImageDecoder.rangeLimit(y1 + Cr2G[v] + Cb2G[u]);
                                    b = JPGImageDecoder.rangeLimit(y1 + Cb2B[u]);
                                    setPixel(pixels, poffset + j, r << 16 | g << 8 | b);

                                }
                                poffset += imageWidth;
                            }
                            soffset += DCTSIZE2;
                        }
                    }
                }
            } else { // CMYK
                // The CMYK branch writes pixels only when the MCU has exactly four blocks, one per
                // ink, read without subsampling.
                if (mResults.length == 4) {
                    // Assume no subsampling
                    int r, g, b;

                    int[] cyan = mResults[getCyanIndex()];
                    int[] magenta = mResults[getMagentaIndex()];
                    int[] yellow = mResults[getYellowIndex()];
                    int[] black = mResults[getBlackIndex()];

                    float c, m, y, k;

                    for (int y0 = 0, yoffset = py, poffset = py * imageWidth;
                         y0 < ((ph - 1) / DCTSIZE + 1); y0++, yoffset +=
                         DCTSIZE) {
                        for (int x = 0, xoffset = px;
                             x < ((pw - 1) / DCTSIZE + 1);
                             x++, xoffset += DCTSIZE) {
                            int[] Y = mResults[yIndex + y0 * 2 + x];
                            poffset = yoffset * imageWidth + xoffset;
                            for (int i = 0;
                                 i < imageHeight - yoffset && i < DCTSIZE;
                                 i++) {

                                for (int j = 0, k0 = i * DCTSIZE;
                                     j < imageWidth - xoffset && j < DCTSIZE;
                                     j++, k0++) {
                                    // Each ink sample is scaled to 0..1, and each channel is
                                    // computed as 255 * k * (1 - ink). Black 255 with cyan 0 gives
                                    // red 255, and black 0 gives 0 in every channel.
                                    c = cyan[k0] / 255f;
                                    m = magenta[k0] / 255f;
                                    y = yellow[k0] / 255f;
                                    k = black[k0] / 255f;
                                    r = JPGImageDecoder.rangeLimit((int)(255f * k *
                                                                   (1f - c)));
                                    g = JPGImageDecoder.rangeLimit((int)(255f * k *
                                                                   (1f - m)));
                                    b = JPGImageDecoder.rangeLimit((int)(255f * k *
                                                                   (1f - y)));

                                    setPixel(pixels, poffset + j,
                                             r << 16 | g << 8 | b);
                                }
                                poffset += imageWidth;
                            }
                            soffset += DCTSIZE2;
                        }
                    }

                }
            }

        }

    }

    /**
     * A DQT table as read (mQT, in zigzag order) plus mQTR, the row-major values pre-multiplied by
     * AAN scale factors, which decodeBlockIDCT uses.
     */
    static class QuantizationTable extends DecoderObject {

        /**
         * Table number from the low nibble of the DQT info byte; SOF components refer to tables by
         * it.
         */
        protected int mNumber;

        /**
         * High nibble of the DQT info byte; DQTFrame reads (precision + 1) * 64 one-byte entries.
         */
        protected int mPrecision;

        protected int[] mQT;

        protected double[] mQTR;

        public double[] getQTR() {
            return mQTR;
        }

        public int[] getQT() {
            return mQT;
        }

        public int getNumber() {
            return mNumber;
        }

        public int getPrecision() {
            return mPrecision;
        }

        /**
         * AAN scale factors for frequencies 0..7: 1 for 0 and cos(k*pi/16)*sqrt(2) otherwise,
         * giving 1.3870 for k = 1 and 1.0 for k = 4.
         */
        private static final double[] AAN_SCALE_FACTOR = new double[] { 1d, 1.387039845d, 1.306562965d, 1.175875602d, 1.0d, 0.785694958d, 0.5411961d, 0.275899379d };

        /**
         * The table cannot be used by the IDCT until prepareTable has built mQTR.
         */
        public QuantizationTable(int number, int precision, int[] QT) {
            super();
            mNumber = number;
            mPrecision = precision;
            mQT = QT;
        }

        /**
         * Called by DQTFrame.parseData before the table is registered. It reorders the first 64
         * entries into row-major order, then multiplies entry (r, c) by factor[r] * factor[c]; a
         * quantizer of 11 at row 0, column 1 becomes 11 * 1.3870 = 15.26.
         */
        public void prepareTable() {

            int[] tmpQT = new int[64];

            for (int i = 0; i < 64; i++) {
                tmpQT[ZIGZAG_REVERSE_MAP[i]] = mQT[i];
            }

            mQTR = new double[mQT.length];
            for (int i = 0, r = 0; r < 8; r++) {
                for (int c = 0; c < 8; c++) {
                    mQTR[i] = tmpQT[i] * AAN_SCALE_FACTOR[r] *
                                   AAN_SCALE_FACTOR[c];
                    i++;
                }
            }
        }

        public String toString() {
            StringBuffer sb = new StringBuffer(100);
            sb.append("[QT] #ofQT:").append(mNumber).append(',').append("Precision:").append(mPrecision).append(':').append(intArrayToString(mQT));
            return sb.toString();
        }

    }

    /**
     * One Huffman table from a DHT segment, with the derived arrays decodeSymbol needs.
     * prepareTable must run before first use, which DHTFrame.parseData ensures.
     */
    static class HuffmanTable extends DecoderObject {

        /**
         * Lookahead width, so mLookNBits and mLookSymbols have 2^8 entries.
         */
        public static final int LOOKAHEAD_BIT = 8;

        protected int mHTNumber;

        protected int mHTClass;

        /**
         * mLens[l] is the number of codes of length l + 1 bits, for lengths 1..16.
         */
        protected int[] mLens;

        /**
         * Symbols in order of increasing code. They are bytes, so readers mask them with 0xff.
         */
        protected byte[] mSymbols;

        /**
         * Code length of each symbol in order, terminated by 0.
         */
        protected int[] mSizeTable;

        protected int mNbrOfSymbols;

        /**
         * Canonical code of each symbol, parallel to mSymbols.
         */
        protected int[] mCodeTable;

        /**
         * Largest code of each length, or -1 for an unused length, with a sentinel at index 16.
         */
        protected int[] mMaxCode;

        /**
         * For each length, the index of its first symbol minus its first code.
         */
        protected int[] mValOffset;

        /**
         * For each 8-bit prefix, the length of the code it starts (0 if that code is longer than
         * 8) and the decoded symbol.
         */
        protected int[] mLookNBits;

        protected int[] mLookSymbols;

        public HuffmanTable(int htNumber, int htClass, int[] lens,
                            byte[] symbols) {
            super();
            mHTNumber = htNumber;
            mHTClass = htClass;
            mLens = lens;
            mSymbols = symbols;
        }

        public int[] getMaxCode() {
            return mMaxCode;
        }

        public int[] getValOffset() {
            return mValOffset;
        }

        public int[] getLookNBits() {
            return mLookNBits;
        }

        public int[] getLookSymbols() {
            return mLookSymbols;
        }

        public int getHTNumber() {
            return mHTNumber;
        }

        public int getHTClass() {
            return mHTClass;
        }

        public int[] getLens() {
            return mLens;
        }

        public byte[] getSymbols() {
            return mSymbols;
        }

        /**
         * Refine and verify Huffman table:
         *    1. Generate size/code table
         *    2. Generate encoding/decoding table
         */
        public void prepareTable() {
            // The order matters, because each step reads arrays built by the ones before it.
            createTable();
            generateSizeTable();
            generateCodeTable();
            generateDecodingTable();
            generateLookaheadTable();
            validateTable();
        }

        protected void createTable() {

            // Refined mSizeTable, actual symbol number = k + 1
            mSizeTable = new int[256];

            // Max 16 steps
            mMaxCode = new int[17];

            // mValTable offset
            mValOffset = new int[16];

            // 8-bit lookahead table
            mLookNBits = new int[256];
            mLookSymbols = new int[256];

        }

        /**
         * Expands the per-length counts into one length per symbol: counts {0, 2, 1} give sizes
         * {2, 2, 3} followed by the 0 terminator, and mNbrOfSymbols = 3.
         */
        protected void generateSizeTable() {
            int k = 0;
            int l;
            for (l = 0; l < mLens.length; l++) {
                for (int i = mLens[l]; i > 0; i--) {
                    mSizeTable[k++] = l + 1;
                }
            }
            mSizeTable[k] = 0;
            mNbrOfSymbols = k; // Last k = 0
        }

        /**
         * Assigns canonical codes, consecutive within a length and doubled when the length grows.
         * Sizes {2, 2, 3} give codes 00, 01 and 100; a length with no codes just doubles the
         * counter again.
         */
        protected void generateCodeTable() {
            // refined mCodeTable
            int code = 0;
            int si = mSizeTable[0];
            int k = 0;
            mCodeTable = new int[mNbrOfSymbols];
            while (mSizeTable[k] > 0) {
                while (mSizeTable[k] == si) {
                    mCodeTable[k++] = code;
                    code++;
                }
                code <<= 1;
                si++;
            }
        }

        /**
         * Continuing the example, length 2 gets offset 0 - 0 = 0 and maximum 1, and length 3 gets
         * offset 2 - 4 = -2 and maximum 4, so code 100 maps to symbol index 4 - 2 = 2.
         */
        protected void generateDecodingTable() {
            // Decode table
            int l, p;

            /* Find the input Huffman code corresponding to each code length as
                      * well as the offset into mValTable for this code length.
                      * If no codes exist, mMaxCode is -1.
                     */

            p = 0;
            for (l = 0; l < mLens.length; l++) {
                if (mLens[l] > 0) {
                    mValOffset[l] = p - mCodeTable[p];
                    p += mLens[l];
                    mMaxCode[l] = mCodeTable[p - 1]; /* maximum code of length l+1 */
                } else {
                    mMaxCode[l] = -1;
                }
            }
            // Index 16 is above any 16-bit code and stops the decoder's bit-by-bit loop.
            mMaxCode[l] = 0xfffff; /* Set sentinel for mMaxCode[16] */
        }

        /**
         * For every code of 8 bits or less, fills all the 8-bit patterns that begin with it. Code
         * 100 (length 3) fills entries 128..159, which is 2^(8-3) = 32 of them, with length 3 and
         * its symbol; patterns that start longer codes stay 0.
         */
        protected void generateLookaheadTable() {
            // Lookahead Table
            int p = 0;
            int lookbits = 0;
            for (int l = 0; l < LOOKAHEAD_BIT; l++) {
                for (int i = 1; i <= mLens[l]; i++, p++) {
                    /* l = current code's length, p = its index in mCodeTable.  Generate
                      * left-justified code followed by all possible bit sequences
                    */
                    lookbits = mCodeTable[p] << (LOOKAHEAD_BIT - (l + 1));
                    for (int ctr = 1 << (LOOKAHEAD_BIT - (l + 1));
                         ctr > 0; ctr--) {
                        mLookNBits[lookbits] = l + 1;
                        mLookSymbols[lookbits] = mSymbols[p] & 0xff;
                        lookbits++;
                    }
                }
            }

        }

        /**
         * DC symbols are size categories. A byte of 128 or more reads as negative here, so such
         * bytes and values above 15 are both logged; the table is still used.
         */
        protected void validateTable() {
            if (mHTClass == 0) { // DC
                int v;
                for (int i = 0; i < mSymbols.length; i++) {
                    v = mSymbols[i];
                    // bit / value should <= 15
                    if (v < 0 || v > 15) {
                        Logger.log("WARNING: Invalid DC Huffman value: " + v,
                                   5);
                    }
                }
            }

        }

        public String toString() {
            StringBuffer sb = new StringBuffer(200);
            sb.append("[HT] #").append(mHTNumber).append(':').append(mHTClass
                                                                     == 0 ?
                                                                     "DC" : "AC").append(',').append("Symbols:").append(intArrayToString(mLens)).append(':').append(byteArrayToString(mSymbols));
            return sb.toString();
        }

    }

    /**
     * Base of the marker segments. readData consumes a segment from the shared stream, usually
     * starting with its 2-byte length, which counts itself but not the marker, hence the recurring
     * mLength - 2. parseData, a no-op by default, pushes results into the context.
     */
    static abstract class Frame extends DecoderObject {

        protected DataInputStream mDis;

        protected int mLength;

        public Frame(DataInputStream dis) {
            super();
            mDis = dis;
        }

        abstract public void readData() throws IOException;

        public void parseData(DecoderContext ctx) {}

        protected void readLength() throws IOException {
            mLength = rs();
        }

        public int getLength() {
            return mLength;
        }

        /**
         * Unsigned big-endian 16-bit read: bytes 01 F4 give 500.
         */
        protected int rs() throws IOException {
            return mDis.readShort() & 0xffff;
        }

        /**
         * Unsigned byte, 0..255.
         */
        protected int rb() throws IOException {
            return mDis.readByte() & 0xff;
        }

        protected int ri() throws IOException {
            return mDis.readInt();
        }

        /**
         * Reads exactly i bytes; DataInputStream.readFully throws EOFException if the stream ends
         * first.
         */
        protected byte[] rba(int i) throws IOException {
            byte[] buffer = new byte[i];
            mDis.readFully(buffer);
            return buffer;
        }

        protected void rba(byte[] buffer) throws IOException {
            mDis.readFully(buffer);
        }

    }

    /**
     * Any segment the decoder does not interpret; its payload is read only to move past it.
     */
    static class UnknownFrame extends Frame {

        byte[] mData;

        int mMarker;

        public UnknownFrame(DataInputStream dis, int marker) {
            super(dis);
            mMarker = marker;
        }

        /**
         * mLength - 2 payload bytes follow the length field.
         */
        public void readData() throws IOException {
            readLength();
            mData = rba(mLength - 2);
        }

        public String toString() {
            StringBuffer sb = new StringBuffer(100);
            sb.append("[Unknown] 0x").append(Integer.toHexString(mMarker)).append(',').append("Data:").append(byteArrayToString(mData));
            return sb.toString();
        }

    }

    static class COMFrame extends Frame {

        String mComments;

        public COMFrame(DataInputStream dis) {
            super(dis);
        }

        public String getComments() {
            return mComments;
        }

        /**
         * ISO-8859-1 maps each byte to one character, so any byte sequence decodes without error.
         */
        public void readData() throws IOException {
            readLength();
            mComments = new String(rba(mLength - 2), "ISO-8859-1");
        }

        public String toString() {
            StringBuffer sb = new StringBuffer(100);
            sb.append("[COM] ").append(mComments);
            return sb.toString();
        }
    }

    /**
     * APP0 segment; only the pixel densities of a JFIF header reach the decoder, as the X and Y
     * resolution.
     */
    static class APP0Frame extends Frame {

        protected int mType;

        protected int mVersion;

        protected int mUnits;

        protected int mXDensity;

        protected int mYDensity;

        protected int mXthumbnail;

        protected int mYthumbnail;

        protected byte[] mThumbnail;

        protected int mExtensionCode;

        protected byte[] mExtensionData;

        public static final int APP0_UNKNOWN = 0;

        public static final int APP0_JFIF = 1;

        public static final int APP0_JFXX = 2;

        public APP0Frame(DataInputStream dis) {
            super(dis);
        }

        /**
         * Reads the 5-byte signature, then the fields of that kind. A JFIF header uses 2 (length)
         * + 5 + 2 + 1 + 4 + 2 = 16 bytes before any thumbnail, JFXX uses 2 + 5 + 1 = 8 bytes
         * before its data, and unknown kinds use 2 + 5 = 7.
         */
        public void readData() throws IOException {
            readLength();
            mType = readSignature();
            switch (mType) {
                case APP0_JFIF:
                    mVersion = rs();
                    mUnits = rb();
                    mXDensity = rs();
                    mYDensity = rs();
                    mXthumbnail = rb();
                    mYthumbnail = rb();
                    if (mXthumbnail > 0 && mYthumbnail > 0 && mLength > 16) {
                        // thumbnail length = (mLength - 2) - 14
                        mThumbnail = rba(mLength - 16);
                    }
                    break;
                case APP0_JFXX:
                    mExtensionCode = rb();
                    mExtensionData = rba(mLength - 8);
                    break;
                case APP0_UNKNOWN:
                default:
                    mExtensionData = rba(mLength - 7);
                    break;
            }

        }

        /**
         * Densities are passed on without regard to mUnits. For a non-JFIF APP0 they are 0, which
         * replaces the -1 default.
         */
        public void parseData(DecoderContext ctx) {
            ctx.setXResolution(mXDensity);
            ctx.setYResolution(mYDensity);
        }

        /**
         * Compares the 5 bytes against the two known signatures; anything else is APP0_UNKNOWN.
         */
        private int readSignature() throws IOException {
            byte[] sig = rba(5);

            if (sig[0] == 74 && sig[1] == 70 && sig[2] == 73 && sig[3] == 70 &&
                sig[4] == 0) { // "JFIF\0"
                return APP0_JFIF;
            } else if (sig[0] == 74 && sig[1] == 70 && sig[2] == 88 &&
                       sig[3] == 88 && sig[4] == 0) { // "JFXX\0"
                return APP0_JFXX;
            } else {
                return APP0_UNKNOWN;
            }
        }

        public String toString() {
            StringBuffer sb = new StringBuffer(100);
            sb.append("[APP0] Type:").append(mType).append(',');
            if (mType == APP0_JFIF) {
                // Prints the version as the major byte, then .0 and the minor byte, so 0x0102
                // prints as 1.02.
                sb.append("Ver:").append(mVersion >> 8).append(".0").append(mVersion &
                                                                            0xff).append(',').append("Units:").append(mUnits).append(',').append("X/Y Density:").append(mXDensity).append('/').append(mYDensity).append(',').append("X/Y Thumbnail:").append(mXthumbnail).append('/').append(mYthumbnail).append(':').append(byteArrayToString(mThumbnail));
            } else if (mType == APP0_JFXX) {
                sb.append("Extension Code:").append(Integer.toHexString(mExtensionCode)).append("Extension Data(").append(mExtensionData.length).append(')');
            } else {
                sb.append("Extension Data(").append(mExtensionData.length).append(')');
            }
            return sb.toString();
        }

    }

    /**
     * APP1 segment. The payload is always read in full, and if it begins with Exif the rest is
     * parsed as an Exif block for the log.
     */
    static class APP1Frame extends Frame {

        byte[] mData;

        String mIdentifier;

        String mDescription;

        Frame mAPP1SubFrame = null;

        public APP1Frame(DataInputStream dis) {
            super(dis);
        }

        public void readData() throws IOException {
            readLength();
            mData = rba(mLength - 2);
            // The identifier is the first 4 payload bytes, read as ISO-8859-1.
            mIdentifier = new String(mData, 0, 4, "ISO-8859-1");

            if ("Exif".equals(mIdentifier)) {
                mDescription = "Exchangeable image file format";
                // mLength - 4 (Exif + 2 bytes padding)
                ByteArrayInputStream bais =
                    new ByteArrayInputStream(mData, 4, mData.length - 4);
                DataInputStream dis = new DataInputStream(bais);
                // The sub-frame reads from a ByteArrayInputStream over the payload after the
                // 4-byte identifier, so the main stream is not touched.
                mAPP1SubFrame = new ExifFrame(dis, mData.length - 4);
                mAPP1SubFrame.readData();
                dis.close();
                bais.close();

            }

        }

        public String toString() {
            StringBuffer sb = new StringBuffer(2000);
            if (mAPP1SubFrame != null) {
                sb.append("[APP1] [").append(mIdentifier.toUpperCase()).append("] ").append(mDescription).append("\n");
                sb.append(mAPP1SubFrame);
            } else {
                sb.append("[APP1] Unsupported [").append(mIdentifier).append("] frame found: ").append(byteArrayToString(mData));
            }
            return sb.toString();
        }

    }

    // APP1 : EXIF
    static class ExifFrame extends Frame {

        /**
         * Payload length after the identifier, as passed in by APP1Frame.
         */
        int mLength;

        TIFFImageDecoder.IFD[] mIFDs;

        TIFFImageDecoder.IFD[] mExifIFDs;

        public ExifFrame(DataInputStream dis, int length) {
            super(dis);
            mLength = length;
        }

        public void readData() throws IOException {
            TIFFImageDecoder decoder;
            // 2 Bytes Padding
            mDis.readShort();
            // TIFFImageDecoder reads the TIFF header and IFDs from the byte-array stream; the IFD
            // arrays are kept for toString.
            decoder = new TIFFImageDecoder(mDis);
            decoder.decodeHeader();
            mIFDs = decoder.getIFDs();
            mExifIFDs = decoder.getExifIFDs();
        }

        public String toString() {
            StringBuffer sb = new StringBuffer(1024);
            if (mIFDs != null) {
                for (int i = 0; i < mIFDs.length; i++) {
                    sb.append("[IFD] ").append(mIFDs[i].toString()).append("\n");
                }
            }
            if (mExifIFDs != null) {
                for (int i = 0; i < mExifIFDs.length; i++) {
                    sb.append("[IFD EXIF] ").append(mExifIFDs[i].toString()).append("\n");
                }
            }
            return sb.toString();
        }

    }

    // APP2 : FlashPix
    static class APP2Frame extends Frame {

        byte[] mData;

        String mIdentifier;

        String mDescription;

        Frame mAPP2SubFrame = null;

        public APP2Frame(DataInputStream dis) {
            super(dis);
        }

        /**
         * The payload is consumed in full; only its 4-byte identifier is examined, to choose the
         * description.
         */
        public void readData() throws IOException {
            readLength();
            mData = rba(mLength - 2);
            mIdentifier = new String(mData, 0, 4, "ISO-8859-1");
            if ("FPXR".equals(mIdentifier)) { // Flashpix Ready
                mDescription = "Flashpix Ready";

            } else {
                mDescription = "Unknown [APP2] Frame";
            }
        }

        public String toString() {
            StringBuffer sb = new StringBuffer(40);
            sb.append("[APP2] ").append(mDescription);
            return sb.toString();
        }

    }

    /**
     * DHT segment, which may define several tables in a row.
     */
    static class DHTFrame extends Frame {

        protected Vector mHuffmanTables = new Vector(3);

        public DHTFrame(DataInputStream dis) {
            super(dis);
        }

        public Vector getHuffmanTables() {
            return mHuffmanTables;
        }

        public void readData() throws IOException {

            // Read Huffman tables start offset.
            readLength();
            // refined to Huffman tables length
            int length = mLength - 2;

            // Each table takes 1 info byte, 16 counts and one byte per symbol, so a segment with
            // one 12-symbol table has length 2 + 17 + 12 = 31.
            while (length > 0) {
                int info = rb();
                // The low nibble is the table number and bit 4 the class (0 DC, 1 AC), so info
                // 0x11 is AC table 1.
                int htNumber = info & 15;
                int htClass = (info & 16) >> 4;
                int total = 0;
                int[] lens = new int[16];
                for (int i = 0; i < 16; i++) {
                    lens[i] = rb();
                    total += lens[i];
                }
                // More than 256 codes cannot fit the 8-bit symbol space, so the segment is
                // refused.
                if (total > 256) { // number of Huffman symbols should be <= 256
                    throw new IOException("ERROR: number of DHT symbols is beyond 256: " +
                                          total);
                }
                byte[] symbols = rba(total);
                // 1 + 16 + number of symbols
                length -= (17 + total);

                HuffmanTable dht =
                    new HuffmanTable(htNumber, htClass, lens, symbols);
                mHuffmanTables.addElement(dht);
            }

        }

        /**
         * Tables are prepared before registration, so decodeSymbol never sees one without its
         * derived arrays.
         */
        public void parseData(DecoderContext ctx) {
            for (int i = 0; i < mHuffmanTables.size(); i++) {
                ((HuffmanTable)mHuffmanTables.elementAt(i)).prepareTable();
            }
            ctx.addHuffmanTables(this);
        }

        public String toString() {
            StringBuffer sb = new StringBuffer(300);
            sb.append("[DHT] ").append(mHuffmanTables);
            return sb.toString();
        }
    }

    /**
     * DQT segment, which may define several quantization tables.
     */
    static class DQTFrame extends Frame {

        protected Vector mQuantizationTables = new Vector(2);

        public DQTFrame(DataInputStream dis) {
            super(dis);
        }

        public Vector getQuantizationTables() {
            return mQuantizationTables;
        }

        public void readData() throws IOException {
            // Read Quantization table start offset
            readLength();
            int length = mLength - 2;
            while (true) {
                if (length <= 0) {
                    break;
                }

                int info = rb();

                // Info 0x01 means table 1 with precision 0: 64 entries, 65 bytes counting the info
                // byte.
                int number = info & 15;
                int precision = (info & 240) >> 4;
                int dqtLength = (precision + 1) << 6;
                // The remaining length must hold the info byte and all entries, otherwise
                // IOException.
                if (length < (dqtLength + 1)) {
                    throw new IOException("Invalid length of DQT table: " +
                                          length + "/" + (dqtLength + 1));
                }

                int[] QT = new int[dqtLength];

                for (int i = 0; i < dqtLength; i++) {
                    QT[i] = rb();
                }

                // Add Quantization table to vector, 1 byte Info + table entries
                QuantizationTable qt =
                    new QuantizationTable(number, precision, QT);
                mQuantizationTables.addElement(qt);
                length -= (dqtLength + 1);
            }
        }

        public void parseData(DecoderContext ctx) {
            for (int i = 0; i < mQuantizationTables.size(); i++) {
                ((QuantizationTable)mQuantizationTables.elementAt(i)).prepareTable();
            }
            ctx.addQuantizationTables(this);
        }

        public String toString() {
            StringBuffer sb = new StringBuffer(300);
            sb.append("[DQT] ").append(mQuantizationTables);
            return sb.toString();
        }
    }

    static class DRIFrame extends Frame {

        protected int mRestartInterval;

        public DRIFrame(DataInputStream dis) {
            super(dis);
        }

        public void readData() throws IOException {
            readLength();
            // The length field counts itself plus the 2-byte interval, so any value other than 4
            // is refused.
            if (mLength != 4) {
                throw new IOException("Invalid DRI Frame length: " + mLength);
            }
            mRestartInterval = rs();
        }

        public void parseData(DecoderContext ctx) {
            ctx.setRestartInterval(mRestartInterval);
        }

        public String toString() {
            StringBuffer sb = new StringBuffer(100);
            sb.append("[DRI] Restart Interval: ").append(mRestartInterval);
            return sb.toString();
        }

    }

    /**
     * SOS segment: the components of a scan, their Huffman table numbers, the spectral band and
     * the successive-approximation bits. decode reads it, parseData resolves its tables and
     * registers the scan, and decodeScan reads its parameters.
     */
    static class SOSFrame extends Frame {

        protected int mNbrOfComponents;

        protected int[] mComponentIds;

        protected int[] mHuffmanTblACs;

        protected int[] mHuffmanTblDCs;

        /**
         * Ss, the first zigzag position of the band.
         */
        protected int mSSOrPS;

        protected int mSE;

        protected int mSuccessiveAh;

        protected int mSuccessiveAl;

        protected HuffmanTable[][] mHTs;

        public SOSFrame(DataInputStream dis) {
            super(dis);
        }

        public HuffmanTable[][] getHuffmanTables() {
            return mHTs;
        }

        public int getSS() {
            return mSSOrPS;
        }

        public int getSE() {
            return mSE;
        }

        public int getSuccessiveAh() {
            return mSuccessiveAh;
        }

        public int getSuccessiveAl() {
            return mSuccessiveAl;
        }

        public int getNbrOfComponents() {
            return mNbrOfComponents;
        }

        public int[] getComponentIds() {
            return mComponentIds;
        }

        public int[] getHuffmanTblACs() {
            return mHuffmanTblACs;
        }

        public int[] getHuffmanTblDCs() {
            return mHuffmanTblDCs;
        }

        public void readData() throws IOException {
            readLength();
            mNbrOfComponents = rb();
            // Scans with 0 or more than 4 components are refused before any arrays are sized.
            if (mNbrOfComponents < 1 || mNbrOfComponents > 4) {
                throw new IOException("Invalid Number of Components in SOS: " +
                                      mNbrOfComponents);
            }
            mComponentIds = new int[mNbrOfComponents];
            mHuffmanTblACs = new int[mNbrOfComponents];
            mHuffmanTblDCs = new int[mNbrOfComponents];
            for (int i = 0; i < mNbrOfComponents; i++) {
                mComponentIds[i] = rb();
                // Table byte: the high nibble picks the DC table and the low nibble the AC table,
                // so 0x10 means DC table 1, AC table 0.
                int table = rb();
                mHuffmanTblACs[i] = table & 15;
                mHuffmanTblDCs[i] = (table & 240) >> 4;
            }
            mSSOrPS = rb();
            mSE = rb();
            // Ah sits in the high nibble and Al in the low one, so 0x21 means Ah = 2, Al = 1.
            int sa = rb();
            mSuccessiveAl = sa & 15;
            mSuccessiveAh = (sa & 240) >> 4;
        }

        /**
         * Looks tables up at call time, so tables registered after the header was read but before
         * this call are used. Ends by adding this frame to the context as the newest scan.
         */
        public void parseData(DecoderContext ctx) {
            mHTs = new HuffmanTable[mNbrOfComponents][2];
            for (int i = 0; i < mNbrOfComponents; i++) {
                mHTs[i][0] =
                        ctx.getHuffmanTable(mHuffmanTblDCs[i], 0);
                mHTs[i][1] =
                        ctx.getHuffmanTable(mHuffmanTblACs[i], 1);
                // Only logged, and only when both tables are missing; the scan is still
                // registered.
                if (mHTs[i][0] == null && mHTs[i][1] == null) {
                    Logger.log("[SOS] ERROR: Can't find Huffman table for this scan: " +
                               i, 5);
                }
            }
            ctx.addScan(this);
        }

        public String toString() {
            StringBuffer sb = new StringBuffer(100);
            sb.append("[SOS] Component:").append(mNbrOfComponents).append(':').append(intArrayToString(mComponentIds)).append(',').append("HuffmanACs/DCs:").append(intArrayToString(mHuffmanTblACs)).append(',').append(intArrayToString(mHuffmanTblDCs)).append(',').append("SS/ES:").append(mSSOrPS).append('/').append(mSE).append(',').append("Ah/Al:").append(mSuccessiveAh).append('/').append(mSuccessiveAl);
            return sb.toString();
        }

    }

    /**
     * Base of the SOF segments: frame size, components, sampling factors, quantizer numbers and
     * the MCU layout derived in parseData. mType tells decodeScan which decoding path to take.
     */
    static abstract class SOFFrame extends Frame {

        public static final int SOF_SEQUENTIAL_DCT_HC = 0x00;

        public static final int SOF_EXT_SEQUENTIAL_DCT_HC = 0x01;

        public static final int SOF_PROGRESSIVE_DCT_HC = 0x02;

        public static final int SOF_LOSSLESS_HC = 0x03;

        public static final int SOF_DIFF_SEQUENTIAL_DCT_HC = 0x05;

        public static final int SOF_DIFF_PROGRESSIVE_DCT_HC = 0x06;

        public static final int SOF_DIFF_LOSSLESS_HC = 0x07;

        public static final int SOF_SEQUENTIAL_DCT_AC = 0x09;

        public static final int SOF_PROGRESSIVE_DCT_AC = 0x0a;

        public static final int SOF_LOSSLESS_AC = 0x0b;

        public static final int SOF_DIFF_SEQUENTIAL_DCT_AC = 0x00d;

        public static final int SOF_DIFF_PROGRESSIVE_DCT_AC = 0x0e;

        public static final int SOF_DIFF_LOSSLESS_AC = 0x0f;

        protected int mType;

        protected int mPrecision;

        protected int mHeight;

        protected int mWidth;

        protected int mNbrOfComponents;

        protected int[] mComponentIds;

        protected int[] mSamplingFactorVs;

        protected int[] mSamplingFactorHs;

        protected int[] mQuantizationTblNbrs;

        /**
         * For each component, its width in 8x8 blocks: ceil(width * sh / (8 * maxH)).
         */
        protected int[] mWidthsInBlock;

        protected int[] mHeightsInBlock;

        protected QuantizationTable[] mQuantizationTables;

        protected DecoderContext mCtx;

        protected int mMaxSamplingFactorV = -1;

        protected int mMaxSamplingFactorH = -1;

        /**
         * For each component, the number of blocks in the last MCU row or column, from 1 up to its
         * factor.
         */
        protected int[] mLastRowHeights;

        protected int[] mLastColumnWidths;

        /**
         * Holds the number of blocks in one MCU, the sum of sh * sv over the components; 6 for
         * 4:2:0.
         */
        protected int mNumberOfMCU;

        /**
         * For each block of an MCU, the SOF position of its component. It is sized by
         * MAX_BLOCK_PER_MCU, and unused slots stay 0.
         */
        protected int[] mMCUMembership = new int[10];

        public SOFFrame(DataInputStream dis, int type) {
            super(dis);
            mType = type;
        }

        public int getType() {
            return mType;
        }

        public int getMaxSamplingFactorV() {
            return mMaxSamplingFactorV;
        }

        public int getMaxSamplingFactorH() {
            return mMaxSamplingFactorH;
        }

        public int[] getMCUMembership() {
            return mMCUMembership;
        }

        public int getNumberOfMCU() {
            return mNumberOfMCU;
        }

        public int[] getWidthsInBlock() {
            return mWidthsInBlock;
        }

        public int[] getHeightsInBlock() {
            return mHeightsInBlock;
        }

        public int[] getLastRowHeights() {
            return mLastRowHeights;
        }

        public int[] getLastColumnWidths() {
            return mLastColumnWidths;
        }

        /**
         * Once parseData has run, re-reads each table from the context on every call, so the
         * latest DQT with each number is used.
         */
        public QuantizationTable[] getQuantizationTables() {
            if (mCtx != null) {
                populateQuantizationTables();
            }
            return mQuantizationTables;
        }

        public int getPrecision() {
            return mPrecision;
        }

        public int getHeight() {
            return mHeight;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getNbrOfComponents() {
            return mNbrOfComponents;
        }

        public int[] getComponentIds() {
            return mComponentIds;
        }

        public int[] getSamplingFactorVs() {
            return mSamplingFactorVs;
        }

        public int[] getSamplingFactorHs() {
            return mSamplingFactorHs;
        }

        public int[] getQuantizationTblNbrs() {
            return mQuantizationTblNbrs;
        }

        /**
         * Looks a component up by id; an unknown id is logged and treated as factor 1.
         */
        public int getSamplingFactorV(int compId) {
            int i = getArrayIndex(mComponentIds, compId);
            if (i >= 0) {
                return mSamplingFactorVs[i];
            } else {
                Logger.log("[SOF] WARNING: Invalid component ID #" + compId,
                           5);
                return 1;
            }
        }

        public int getSamplingFactorH(int compId) {
            int i = getArrayIndex(mComponentIds, compId);
            if (i >= 0) {
                return mSamplingFactorHs[i];
            } else {
                Logger.log("[SOF] WARNING: Invalid component ID #" + compId,
                           5);
                return 1;
            }
        }

        /**
         * Reads the precision, height and width, then for each component its id, sampling byte and
         * quantizer number. The sampling byte has H in the high nibble and V in the low one: 0x22
         * is 2x2 and 0x11 is 1x1, so 4:2:0 colour totals 4 + 1 + 1 = 6 blocks per MCU.
         */
        public void readData() throws IOException {
            readLength();
            mPrecision = rb();
            mHeight = rs();
            mWidth = rs();
            mNbrOfComponents = rb();
            if (mNbrOfComponents < 1 || mNbrOfComponents > 4) {
                throw new IOException("Invalid Number of Components in SOF: " +
                                      mNbrOfComponents);
            }
            mComponentIds = new int[mNbrOfComponents];
            mSamplingFactorVs = new int[mNbrOfComponents];
            mSamplingFactorHs = new int[mNbrOfComponents];
            mQuantizationTblNbrs = new int[mNbrOfComponents];
            int blocksInMCU = 0;
            for (int i = 0; i < mNbrOfComponents; i++) {
                mComponentIds[i] = rb();
                int factor = rb();
                int sv = factor & 15;
                int sh = (factor & 240) >> 4;
                if (sv < 1 || sv > 4 || sh < 1 || sh > 4) {
                    throw new IOException("Invalid sampling factor in SOF: " +
                                          sh + "/" + sv);
                }
                // Checked per component as the sum grows, so the first component that pushes it
                // past 10 raises IOException.
                blocksInMCU += sv * sh;
                if (blocksInMCU > MAX_BLOCK_PER_MCU) {
                    throw new IOException("Invalid number of blocks per MCU in SOF: " +
                                          blocksInMCU);
                }
                mSamplingFactorVs[i] = factor & 15;
                // Find H / V factor
                if (mSamplingFactorVs[i] > mMaxSamplingFactorV) {
                    mMaxSamplingFactorV = mSamplingFactorVs[i];
                }

                mSamplingFactorHs[i] = (factor & 240) >> 4;
                if (mSamplingFactorHs[i] > mMaxSamplingFactorH) {
                    mMaxSamplingFactorH = mSamplingFactorHs[i];
                }

                mQuantizationTblNbrs[i] = rb();
            }
        }

        /**
         * Replace QuantizationTable position with real QT object
         */
        private void populateQuantizationTables() {
            for (int i = 0; i < mNbrOfComponents; i++) {
                mQuantizationTables[i] =
                        mCtx.getQuantizationTable(mQuantizationTblNbrs[i]);
            }
        }

        /**
         * Derives the per-component block layout and the MCU membership, resolves the quantizer
         * tables, then becomes the context's current SOF. It uses the maximum sampling factors
         * found by readData, so it must run after readData.
         */
        public void parseData(DecoderContext ctx) {
            mCtx = ctx;

            mWidthsInBlock = new int[mNbrOfComponents];
            mHeightsInBlock = new int[mNbrOfComponents];
            mQuantizationTables = new QuantizationTable[mNbrOfComponents];

            mLastColumnWidths = new int[mNbrOfComponents];
            mLastRowHeights = new int[mNbrOfComponents];

            mNumberOfMCU = 0;
            int hsize = DCTSIZE * mMaxSamplingFactorH;
            int vsize = DCTSIZE * mMaxSamplingFactorV;

            // Calculate widthsInBlock
            for (int i = 0; i < mNbrOfComponents; i++) {
                int sh = mSamplingFactorHs[i];
                int sv = mSamplingFactorVs[i];
                // With width 100 and maxH 2 (hsize 16), a 2x component is (200 + 15) / 16 = 13
                // blocks wide and a 1x component is (100 + 15) / 16 = 7.
                mWidthsInBlock[i] = (mWidth * sh + hsize - 1) / hsize;
                mHeightsInBlock[i] = (mHeight * sv + vsize - 1) / vsize;
                mQuantizationTables[i] =
                        ctx.getQuantizationTable(mQuantizationTblNbrs[i]);

                // Blocks in the last MCU column: 13 % 2 = 1 for the 2x component. An even split is
                // reported as the full factor rather than 0.
                mLastColumnWidths[i] = (mWidthsInBlock[i] % sh);
                if (mLastColumnWidths[i] == 0) {
                    mLastColumnWidths[i] = sh;
                }
                mLastRowHeights[i] = (mHeightsInBlock[i] % sv);
                if (mLastRowHeights[i] == 0) {
                    mLastRowHeights[i] = sv;
                }

                // Appends sh * sv entries holding component position i, so 4:2:0 gives
                // {0,0,0,0,1,2}.
                int blocks = sh * sv;
                for (int j = 0; j < blocks; j++) {
                    mMCUMembership[mNumberOfMCU++] = i;
                }
            }

            Logger.log("[BASELINE DCT] MCU Membership(" + mNumberOfMCU + ")" +
                       intArrayToString(mMCUMembership), 1);
            // Add SOF to Context
            ctx.setCurrentSOF(this);

        }

        public String toString() {
            StringBuffer sb = new StringBuffer(100);
            sb.append("[SOF").append(mType).append("] precision:").append(mPrecision).append(',').append("Height/Width:").append(mHeight).append('/').append(mWidth).append(',').append("#OfComponents:").append(mNbrOfComponents).append(',').append("ComponentIds:").append(intArrayToString(mComponentIds)).append(',').append("Sampling Factor Vs/Hs:").append(intArrayToString(mSamplingFactorVs)).append('/').append(intArrayToString(mSamplingFactorHs)).append(',').append("QuantizationTblNbrs:").append(intArrayToString(mQuantizationTblNbrs));
            return sb.toString();
        }

    }

    /**
     * Baseline frames, whose type 0 selects the sequential path.
     */
    static class SOF0Frame extends SOFFrame {
        public SOF0Frame(DataInputStream dis) {
            super(dis, SOF_SEQUENTIAL_DCT_HC);
        }
    }

    static class SOF1Frame extends SOFFrame {
        public SOF1Frame(DataInputStream dis) {
            super(dis, SOF_EXT_SEQUENTIAL_DCT_HC);
        }
    }

    /**
     * Type 2 selects the progressive path with deferred output.
     */
    static class SOF2Frame extends SOFFrame {
        public SOF2Frame(DataInputStream dis) {
            super(dis, SOF_PROGRESSIVE_DCT_HC);
        }
    }

    static class SOF3Frame extends SOFFrame {
        public SOF3Frame(DataInputStream dis) {
            super(dis, SOF_LOSSLESS_HC);
        }
    }

    static class SOF5Frame extends SOFFrame {
        public SOF5Frame(DataInputStream dis) {
            super(dis, SOF_DIFF_SEQUENTIAL_DCT_HC);
        }
    }

    static class SOF6Frame extends SOFFrame {
        public SOF6Frame(DataInputStream dis) {
            super(dis, SOF_DIFF_PROGRESSIVE_DCT_HC);
        }
    }

    static class SOF7Frame extends SOFFrame {
        public SOF7Frame(DataInputStream dis) {
            super(dis, SOF_DIFF_LOSSLESS_HC);
        }
    }

    static class SOF9Frame extends SOFFrame {
        public SOF9Frame(DataInputStream dis) {
            super(dis, SOF_SEQUENTIAL_DCT_AC);
        }
    }

    static class SOF10Frame extends SOFFrame {
        public SOF10Frame(DataInputStream dis) {
            super(dis, SOF_PROGRESSIVE_DCT_AC);
        }
    }

    static class SOF11Frame extends SOFFrame {
        public SOF11Frame(DataInputStream dis) {
            super(dis, SOF_LOSSLESS_AC);
        }
    }

    static class SOF13Frame extends SOFFrame {
        public SOF13Frame(DataInputStream dis) {
            super(dis, SOF_DIFF_SEQUENTIAL_DCT_AC);
        }
    }

    static class SOF14Frame extends SOFFrame {
        public SOF14Frame(DataInputStream dis) {
            super(dis, SOF_DIFF_PROGRESSIVE_DCT_AC);
        }
    }

    static class SOF15Frame extends SOFFrame {
        public SOF15Frame(DataInputStream dis) {
            super(dis, SOF_DIFF_LOSSLESS_AC);
        }
    }

    /**
     * Command-line check: decodes args[0], applies BCImageFilter with parameters 1 and 2 taken
     * from args[2] and args[3], and writes a PNG to args[1], logging the time of each step.
     */
    public static final void main(String[] args) throws IOException {
        Logger.setLevel(1);
        FileInputStream fis = new FileInputStream(args[0]);
        JPGImageDecoder decoder = new JPGImageDecoder(fis);

        long ts0 = System.currentTimeMillis();
        decoder.decodeHeader(); // Test if it can decode only some/none of scans        
        long ts1 = System.currentTimeMillis();
        Logger.log("Decode header time: " + (ts1 - ts0) + "ms", 5);
        Logger.log("Width/Height: " + decoder.getWidth() + "/" + decoder.getHeight(), 5);
        Logger.log("XResolution/YResolution: " + decoder.getXResolution() + "/" + decoder.getYResolution(), 5);
        // decodeData is inherited; here the same int[] is passed to the filter as both input and
        // output and then handed to the encoder.
        int[] px = decoder.decodeData(); 
        long ts2 = System.currentTimeMillis();
        Logger.log("Decode data time: " + (ts2 - ts1) + "ms", 5);
        
        double b = 1;
        double c = 1;
        // When the optional arguments are missing, both filter parameters stay at 1.
        if ( args.length > 2) {
            b = Double.valueOf(args[2]).doubleValue();
        }
        if ( args.length > 3) {            
            c = Double.valueOf(args[3]).doubleValue();
        }
        ImageFilter filter = new BCImageFilter();
        filter.setFilterParameter(1, b);
        filter.setFilterParameter(2, c);
        filter.applyFilter(px, px);
        long ts21 = System.currentTimeMillis();
        Logger.log("Apply filter time: " + (ts21 - ts1) + "ms", 5);

        FileOutputStream os = new FileOutputStream(args[1]);
        PNGImageEncoder enc = new PNGImageEncoder(os);
        enc.encode(px, decoder.getWidth(), decoder.getHeight());
        long ts3 = System.currentTimeMillis();
        Logger.log("Export PNG time: " + (ts3 - ts21) + "ms", 5);

        fis.close();
        os.close();

        // System.exit ends the JVM even if other threads are still running.
        System.exit(0);
    }
}
