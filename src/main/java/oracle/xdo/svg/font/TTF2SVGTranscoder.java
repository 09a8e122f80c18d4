/*
 * Converts TrueType glyph outlines into SVG font markup appended under a caller-supplied DOM node.
 * It can also add a block of demo text, and main writes the result to disk. getTransformedSVG
 * builds a font element holding font-face metrics, a missing-glyph and one glyph element per
 * selected character. Each glyph's d attribute comes from getGlyphAsPath, which parses the font's
 * raw glyph bytes into a Glyph. Composite glyphs fetch their parts through a per-font GlyphCache,
 * and each GlyphComponent maps a part's points through its matrix and offset. Characters come from
 * the glyph string when one is set, otherwise from the inclusive code range.
 */
package oracle.xdo.svg.font;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import oracle.xdo.common.font.TrueTypeFont;
import oracle.xdo.common.log.Logger;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class transcodes a TrueType font into SVG font elements.<br>
 * It is supposed to be used on the &lt;defs&gt; element of an SVG
 * document. The range of characters (or the explicit string of
 * characters) to be written into the document can be specified.
 */
public class TTF2SVGTranscoder
  {
      public static final String SVG_NAMESPACE = "http://www.w3.org/2000/svg";
      private TrueTypeFont mTTF;
      /**
       * Inclusive lower bound of the character codes written when no glyph string is set; together
       * with mEndIndex it defaults to codes 32 through 127.
       */
      private int mStartIndex = 32;
      private int mEndIndex = 127;
      /**
       * Keyed by glyph index and shared by every Glyph built for mTTF, so a component used by
       * several composite glyphs is parsed once.
       */
      private GlyphCache mGlyphCache;
      /**
       * When non-null, this replaces the start/end range in both getTransformedSVG and
       * createDemoText. Each char is emitted in order, so a repeated char yields a repeated glyph
       * element.
       */
      private String mGlyphString;

      /**
       * Leaves mTTF and the cache null, so setTrueTypeFont must be called before any glyph method;
       * only getFontName copes without a font, returning "Unknown".
       */
      public TTF2SVGTranscoder() {
      }

      public TTF2SVGTranscoder(String fontpath)
        throws IOException
      {
        this(fontpath, 0);
      }

      /**
       * ttcno selects the font inside a TrueType collection; the single-argument constructor
       * passes 0.
       */
      public TTF2SVGTranscoder(String fontpath, int ttcno)
        throws IOException
      {
        this(new TrueTypeFont(fontpath, ttcno));
      }

      public TTF2SVGTranscoder(TrueTypeFont ttf) {
        setTrueTypeFont(ttf);
        // The cache is tied to this font. setTrueTypeFont also replaces it, so the cache never
        // holds glyphs from another font.
        mGlyphCache = new GlyphCache(1024, ttf);
      }

      /**
       * Replacing the font also replaces the cache, because cached Glyph objects were parsed from
       * the previous font's data.
       */
      public void setTrueTypeFont(TrueTypeFont ttf) {
        mTTF = ttf;
        mGlyphCache = new GlyphCache(1024, ttf);
      }

      /**
       * Both bounds are inclusive character codes, each cast to char when used; if start is
       * greater than end no glyph is emitted. The range is ignored while a glyph string is set.
       */
      public void setOutputBoundary(int start, int end) {
        mStartIndex = start;
        mEndIndex = end;
      }

      public void setGlyphString(String s) {
        mGlyphString = s;
      }

      /**
       * The family name also becomes the font element's id (lowercased) and the font-face
       * font-family, so both fall back to "Unknown" without a font.
       */
      public String getFontName() {
        return ((mTTF != null)) ? mTTF.getFamilyName() : "Unknown";
      }

      private static final String i2s(int i) {
        return String.valueOf(i);
      }
      
      /**
       * Looks up createElementNS on the document's runtime class by reflection and invokes it with
       * the given namespace. Any exception from either the lookup or the call falls back to a
       * plain createElement with the same name, producing an element with no namespace.
       */
      private static final Element createElementNS(Document doc, String ns, String name)
      {
        Element e = null;
        try{
          Method m = doc.getClass().getMethod("createElementNS", new Class[]{String.class, String.class});
          if( m != null ){
            e = (Element)m.invoke(doc, new Object[]{ns, name});
          }
        }catch(Exception ex){
          e = doc.createElement(name);
        }
        return e;
      }
  
      /**
       * Builds one font element under ctx and returns ctx itself, not the font. The children go in
       * the order font-face, missing-glyph, then glyphs, and the missing-glyph is added in every
       * case. Characters the font maps to glyph index 0 add nothing, because getGlyphAsPathElement
       * returns null for them.
       */
      public Node getTransformedSVG(Document doc, Node ctx) throws IOException {
        Element font;
        font = createElementNS(doc, SVG_NAMESPACE, "font");
        font.setAttribute("id", getFontName().toLowerCase());
        font.setAttribute("horiz-adv-x", i2s(mTTF.getAdvanceWidthMax()));
        ctx.appendChild(font);
        
        Element fontface;
        fontface = createElementNS(doc, SVG_NAMESPACE, "font-face");
        fontface.setAttribute("font-family", getFontName());
        fontface.setAttribute("units-per-em", i2s(mTTF.getUnitsPerEm()));
        fontface.setAttribute("ascent", i2s(mTTF.getAscender()));
        fontface.setAttribute("descent", i2s(mTTF.getDescender()));
        fontface.setAttribute("underline-position", i2s(mTTF.getUnderlinePosition()));
        fontface.setAttribute("underline-thickness", i2s(mTTF.getUnderlineThickness()));
        // The alphabetic baseline is fixed at 0; the other face metrics are copied from the font
        // as integers.
        fontface.setAttribute("alphabetic", "0");
        font.appendChild(fontface);
        
        font.appendChild(getMissingGlyphAsPathElement(doc));

        // The glyph string wins over the range whenever it is set, even if setOutputBoundary was
        // also called.
        if( mGlyphString != null ){
          for (int i = 0; i < mGlyphString.length(); i++) {
            Node glyph = getGlyphAsPathElement(doc, mGlyphString.charAt(i));
            if (glyph != null) {
              font.appendChild(glyph);
            }
          }
        } else {
          // Append the glyphs to the font we created above.
          for (int i = mStartIndex; i <= mEndIndex; i++) {
            // Each code in the range is visited, both ends included; the default range 32..127
            // visits 96 codes.
            Node glyph = getGlyphAsPathElement(doc, (char) i);

            if (glyph != null) {
              font.appendChild(glyph);
            }
          }
        }

        // Returning ctx lets the caller keep appending siblings to the same defs element.
        return ctx;
      }

      /**
       * Glyph index 0 is treated as the missing-glyph outline. Its advance width and path come
       * from that index, and d is left off when the font has no data for it.
       */
      protected final Node getMissingGlyphAsPathElement(Document doc)
        throws IOException {
        Element mge = createElementNS(doc, SVG_NAMESPACE, "missing-glyph");
        mge.setAttribute("horiz-adv-x", i2s(mTTF.getAdvanceWidth(0)));

        String path = getGlyphAsPath(0);

        if (path != null) {
          mge.setAttribute("d", path);
        }

        return mge;
      }

      /**
       * The element is built before the lookup, but a character whose charToIndex is 0 returns
       * null, so the caller appends nothing. For a mapped character, unicode holds the single
       * char, glyph-name comes from the font, and d is omitted when getGlyphAsPath finds no data.
       */
      protected final Node getGlyphAsPathElement(Document doc, char unicode)
        throws IOException {
        Element ge = createElementNS(doc, SVG_NAMESPACE, "glyph");
        ge.setAttribute("unicode", String.valueOf(unicode));

        int idx = mTTF.charToIndex(unicode);

        if (idx == 0) {
          return null;
        }

        ge.setAttribute("glyph-name", mTTF.getGlyphName(idx));

        ge.setAttribute("horiz-adv-x", i2s(mTTF.getAdvanceWidth(idx)));

        String path = getGlyphAsPath(idx);

        if (path != null) {
          ge.setAttribute("d", path);
        }

        return ge;
      }

      //Synthesize the Glyph as SVG path.
      protected final String getGlyphAsPath(int idx)
        throws IOException {
        Glyph glyph;

        // A null return means the glyph has no outline data; the caller then leaves the d
        // attribute off instead of writing an empty path.
        byte[] glyphData = mTTF.getGlyphData(idx);

        if (glyphData != null) {
          // This top-level Glyph is not stored in the cache; only components that a composite
          // glyph refers to go through mGlyphCache.
          glyph = new Glyph(mGlyphCache, glyphData, mTTF.getLSB(idx),
                            mTTF.getAdvanceWidth(idx));

          String path = glyph.getGlyphAsSVGPath();
          return path;
        } else {
          return null;
        }
      }

      /**
       * A GlyphCache instance is passed to each
       * Glyph instance created while constructing glyph
       * structure.
       * The cache is especially useful for referencing
       * compound glyph when a Glyph instance is going
       * to obtain a more simple sub-Glyph.
       * It reduces amount of memory allocated to manifest
       * a simpler Glyph instance (again and again).
       * GlyphCache is dedicated to the TrueTypeFont instance
       * that is kept in the instance variable (mTTF).
       */
      protected static class GlyphCache extends Hashtable {
          private TrueTypeFont mTTF;
          /**
           * Indexes whose Glyph is still being built. The key doubles as the value, since only
           * membership matters.
           */
          private Hashtable mPending = new Hashtable();

          public GlyphCache(int size, TrueTypeFont ttf) {
            super(size);
            mTTF = ttf;
          }

          /**
           * Returns the cached Glyph for an index, or parses and caches it. Parsing a composite
           * glyph calls back here for each part, so the index is marked pending first. If a part
           * leads back to a glyph still in progress, the IOException thrown here is caught by the
           * requesting glyph's parseData, which flags that glyph with a contour count of -1.
           */
          public Glyph getGlyphByIndex(int index)
            throws IOException {
            Integer idx = new Integer(index);
            Glyph result;

            if (containsKey(idx)) {
              result = (Glyph) get(idx);
            } else {
              if (mPending.containsKey(idx)) {
                throw new IOException("Circular composite glyph reference: " + index);
              }
              mPending.put(idx, idx);
              // The finally clears the pending mark even when parsing throws, so a later request
              // for the same index is not mistaken for a cycle.
              try {
                result = new Glyph(this, mTTF.getGlyphData(index), mTTF.getLSB(
                                     index), mTTF.getAdvanceWidth(index));
              } finally {
                mPending.remove(idx);
              }
              // The result is cached even when parsing failed inside the Glyph, so a faulty index
              // is parsed only once.
              put(idx, result);
            }

            return result;
          }
      }

      /**
       * The class represents support for TrueType font glyph.<br>
       * It is named Glyph because Glyph data inside TTF font can
       * be called so.<br>
       * A Glyph instance may be a composite glyph because it refers to
       * GlyphComponent instances which are the child of the Glyph.
       */
      protected static class Glyph {
          /**
           * The FLAG_ values are bit masks of the TrueType simple-glyph flag byte. X_SAME and
           * Y_SAME change meaning with the matching SHORT bit; see parseData.
           */
          public static final int FLAG_ON_CURVE = 0x0001;
          public static final int FLAG_X_SHORT = 0x0002;
          public static final int FLAG_Y_SHORT = 0x0004;
          public static final int FLAG_REPEAT = 0x0008;
          public static final int FLAG_X_SAME = 0x0010;
          public static final int FLAG_Y_SAME = 0x0020;
          private boolean mIsComposite = false;
          private int[] mEndPointOfContours;
          private int[] mFlags;
          private int[] mXCoordinates;
          private int[] mYCoordinates;
          private int mXMax;
          private int mXMin;
          private int mYMax;
          private int mYMin;
          /**
           * For a simple glyph this is the last contour end plus one; for a composite glyph it is
           * the sum of its components' point counts.
           */
          private int mPointCount;
          private int mContourCount;
          private int mInstructionCount;
          private int mLeftSideBearing;
          private int mAdvanceWidth;
          private Vector mComponents;
          private int[] mInstructions;
          private GlyphCache mGlyphCache;

          /**
           * All parsing happens in the constructor, so every getter reflects the data passed here.
           * lsb and aw are only stored and returned by their getters.
           */
          public Glyph(GlyphCache cache, byte[] glyphData, int lsb, int aw) {
            mGlyphCache = cache;
            mLeftSideBearing = lsb;
            mAdvanceWidth = aw;
            parseData(glyphData);
          }

          public int getXMax() {
            return mXMax;
          }

          public int getXMin() {
            return mXMin;
          }

          public int getYMax() {
            return mYMax;
          }

          public int getYMin() {
            return mYMin;
          }

          public int getPointCount() {
            return mPointCount;
          }

          public int getContourCount() {
            return mContourCount;
          }

          public int[] getEndPointOfContours() {
            return mEndPointOfContours;
          }

          public int getInstructionCount() {
            return mInstructionCount;
          }

          public int getLeftSideBearing() {
            return mLeftSideBearing;
          }

          public int getAdvanceWidth() {
            return mAdvanceWidth;
          }

          public int[] getXCoordinates() {
            return mXCoordinates;
          }

          public int[] getYCoordinates() {
            return mYCoordinates;
          }

          public int[] getFlags() {
            return mFlags;
          }

          /**
           * Reads the glyph header, then either a simple outline or a list of components. A simple
           * outline is read in stream order: contour ends, instructions, flags, x deltas, y
           * deltas. Deltas are summed so that stored coordinates are absolute. An IOException
           * (such as a short stream) or an out-of-range index sets mContourCount to -1 and logs it
           * instead of throwing, so the caller still gets an object.
           */
          protected void parseData(byte[] glyphData) {
            try {
              DataInputStream dis = new DataInputStream(new ByteArrayInputStream(glyphData));

              // Read the contour count and the bounding box of this element.
              mContourCount = dis.readShort();
              mXMin = dis.readShort();
              mYMin = dis.readShort();
              mXMax = dis.readShort();
              mYMax = dis.readShort();

              // A non-negative count means a simple glyph; a negative count marks a composite
              // glyph.
              if (mContourCount >= 0) {
                mEndPointOfContours = new int[mContourCount];

                //Read information about the polygon that is outlined
                //the glyph.
                int i;

                for (i = 0; i < mContourCount; i++) {
                  // Contour end points are unsigned 16-bit point indexes, hence the mask.
                  mEndPointOfContours[i] = dis.readShort() & 0xFFFF;
                }

                // Example: end points {3, 7} give 8 points, indexes 0 to 7. An empty contour list
                // makes this read index -1, which lands in the ArrayIndexOutOfBoundsException
                // handler.
                mPointCount = mEndPointOfContours[mContourCount - 1] + 1;
                mFlags = new int[mPointCount];
                mXCoordinates = new int[mPointCount];
                mYCoordinates = new int[mPointCount];

                //Read information about the binary instruction stream
                //that helps to dynamically change the shape of the
                //glyph.
                readInstructions(dis);

                // The flags start right after the instruction block, which readInstructions has
                // just consumed.
                for (i = 0; i < mPointCount; i++) {
                  mFlags[i] = dis.readByte() & 0xFF;

                  // A REPEAT flag is followed by a count byte. The flag is copied into that many
                  // following slots, and the loop skips past them. Example: a REPEAT flag with
                  // count 3 fills mFlags[i] through mFlags[i+3].
                  if ((mFlags[i] & FLAG_REPEAT) != 0) {
                    int k = (dis.readByte() & 0xFF);

                    for (int j = 1; j <= k; j++) {
                      mFlags[i + j] = mFlags[i];
                    }

                    i += k;
                  }
                }

                // Coordinates are running sums: each point's value is the previous point's value
                // plus its delta, starting from 0.
                int x = 0;
                int y = 0;

                for (i = 0; i < mPointCount; i++) {
                  int flag = mFlags[i];

                  // With X_SHORT set, the delta is one unsigned byte whose sign comes from X_SAME
                  // (set means positive). Without X_SHORT, X_SAME set means a zero delta and
                  // X_SAME clear means a signed 16-bit delta. Example: x at 100 with X_SHORT alone
                  // and byte 20 gives 80.
                  if ((flag & FLAG_X_SHORT) != 0) {
                    int cx = (dis.readByte() & 0xFF);
                    x += (((flag & FLAG_X_SAME) != 0) ? cx : (-cx));
                  } else if ((flag & FLAG_X_SAME) == 0) {
                    x += dis.readShort();
                  }

                  //else no delta value
                  mXCoordinates[i] = x;
                }

                for (i = 0; i < mPointCount; i++) {
                  int flag = mFlags[i];

                  // Same rule as for x, using the Y bits. All x deltas precede all y deltas in the
                  // stream, which is why the two passes are separate.
                  if ((flag & FLAG_Y_SHORT) != 0) {
                    int cy = (dis.readByte() & 0xFF);
                    y += (((flag & FLAG_Y_SAME) != 0) ? cy : (-cy));
                  } else if ((flag & FLAG_Y_SAME) == 0) {
                    y += dis.readShort();
                  }

                  //else no delta-value for Y-coordinate
                  mYCoordinates[i] = y;
                }

                mIsComposite = false;
              } else {
                //Composite glyph
                int fi = 0;
                // fi and fc are the running point and contour offsets where the next component
                // starts in the composite's numbering.
                int fc = 0;
                GlyphComponent gcomp = null;
                mComponents = new Vector(20);

                // Components are read until one lacks MORE_COMPONENTS. Each sub-glyph is fetched
                // through the cache, which may recurse into further composites.
                do {
                  gcomp = new GlyphComponent(fi, fc, dis);
                  mComponents.addElement(gcomp);

                  //Refer the GlyphComponent to the right Glyph instance.
                  Glyph subGlyph = mGlyphCache.getGlyphByIndex(gcomp.getGlyphIndex());
                  gcomp.setGlyph(subGlyph);

                  fi += subGlyph.getPointCount();
                  fc += subGlyph.getContourCount();
                } while ((gcomp.getFlags() & GlyphComponent.MORE_COMPONENTS) != 0);

                // Only the last component's flags are checked for WE_HAVE_INSTRUCTIONS, because
                // the instructions follow the final component record.
                if ((gcomp.getFlags() & GlyphComponent.WE_HAVE_INSTRUCTIONS) != 0) {
                  readInstructions(dis);
                }

                // In a second pass, once the totals are known, the arrays are sized. Each
                // component's transformed points, flags and shifted contour ends are then copied
                // in at the offsets recorded while reading.
                mPointCount = fi;
                mContourCount = fc;
                mXCoordinates = new int[mPointCount];
                mYCoordinates = new int[mPointCount];
                mFlags = new int[mPointCount];
                mEndPointOfContours = new int[mContourCount];
                fc = 0;
                fi = 0;

                for (int i = 0; i < mComponents.size(); i++) {
                  gcomp = (GlyphComponent) mComponents.elementAt(i);

                  int j = gcomp.getPointCount();
                  System.arraycopy(gcomp.getXCoordinates(), 0, mXCoordinates, fi,
                                   j);
                  
                  System.arraycopy(gcomp.getYCoordinates(), 0, mYCoordinates, fi,
                                   j);
                  System.arraycopy(gcomp.getGlyphFlags(), 0, mFlags, fi, j);
                  fi += j;

                  j = gcomp.getContourCount();
                  // getEndPointOfContours already adds the component's first point index, so the
                  // copied ends refer to the composite's own point numbering.
                  System.arraycopy(gcomp.getEndPointOfContours(), 0,
                                   mEndPointOfContours, fc, j);
                  fc += j;
                }

                mIsComposite = true;
              }
            } catch (IOException e) {
              //Means the TTF file has done something wrong.
              mContourCount = -1; //Uncertainty flag.
              Logger.log(e, 4);
            } catch (ArrayIndexOutOfBoundsException e2) {
              //Means the TTF file has done something wrong.
              mContourCount = -1; //Uncertainty flag.
              Logger.log(e2, 4);
            }
          }

          /**
           * The count is an unsigned 16-bit value, followed by that many bytes, each stored as an
           * unsigned value.
           */
          private void readInstructions(DataInputStream dis)
            throws IOException {
            mInstructionCount = dis.readShort() & 0xFFFF;
            mInstructions = new int[mInstructionCount];

            for (int i = 0; i < mInstructionCount; i++) {
              mInstructions[i] = dis.readByte() & 0xFF;
            }
          }

          /**
           * Joins the paths of all contours with single spaces; each contour starts right after
           * the previous contour's end. Returns null when the contour-end array was never
           * allocated, as happens when a composite glyph fails before its arrays are built.
           */
          public String getGlyphAsSVGPath() {
            if (mEndPointOfContours == null) {
              return null;
            }

            StringBuffer sb = new StringBuffer(4096);
            int start = 0;

            for (int i = 0; i < mEndPointOfContours.length; i++) {
              int end = mEndPointOfContours[i];

              if (i > 0) {
                sb.append(' ');
              }

              sb.append(getContourAsSVGPath(start, end));
              // Example: ends {3, 7} give contours 0..3 and 4..7.
              start = end + 1; //Next start-point
            }

            return sb.toString();
          }

          private String cordAsString(int idx) {
            return new StringBuffer(20).append(mXCoordinates[idx]).append(
                     ',').append(mYCoordinates[idx]).toString();
          }

          /**
           * Returns the midpoint as floats, so odd sums keep a .5; points (10,0) and (15,4) give
           * "12.5,2.0".
           */
          private String midcordAsString(int idx1, int idx2) {
            return new StringBuffer(100).append((mXCoordinates[idx2] +
                                                 (float) mXCoordinates[idx1]) /
                                                2).append(',')
                                                .append((mYCoordinates[idx2] +
                                                 (float) mYCoordinates[idx1]) /
                                                2).toString();
          }

          /**
           * Indexes past the flag array count as off-curve rather than throwing.
           */
          private boolean onCurve(int idx) {
            if (idx < mFlags.length) {
              return (mFlags[idx] & FLAG_ON_CURVE) != 0;
            } else {
              return false;
            }
          }

          /**
           * Wraps an index that runs past end back to the contour's start, so the last steps of a
           * contour can use its first points. Example: with start 4 and end 7, idx 8 gives 4 and
           * idx 9 gives 5.
           */
          private static final int nextIdx(int idx, int start, int end) {
            if (idx <= end) {
              return idx;
            } else {
              return start + (idx - end - 1);
            }
          }

          /**
           * Emits absolute SVG commands for one closed contour; a single-point contour yields an
           * empty string. Each step reads the current point and the next two wrapped points, then
           * picks a command from their on/off-curve flags. The five branches cover every
           * combination of the current and next flags, so idx always advances by 1 or 2 and the
           * loop ends.
           */
          private String getContourAsSVGPath(int start, int end) {
            int idx = start;

            if (idx == end) {
              return "";
            }

            //A glyph contour is formed from a start-point,
            //a series of "conic" to be drawn, and
            //the end-point which connects to the start
            StringBuffer sb = new StringBuffer(1024);

            while (idx <= end) {
              if (idx == start) { //Begin with M
                sb.append('M').append(cordAsString(idx)).append(' ');
              }

              int idx1 = nextIdx(idx + 1, start, end);
              int idx2 = nextIdx(idx + 2, start, end);
              boolean oc, oc1, oc2;
              oc = onCurve(idx);
              oc1 = onCurve(idx1);
              oc2 = onCurve(idx2);

              // Two on-curve points make a straight segment, shortened to V or H when x or y
              // matches. Example: from (0,0) to (0,500) writes V500.
              if (oc && oc1) {
                //A conic contains On- (first-point) and On- (last-point)
                if( mXCoordinates[idx] == mXCoordinates[idx1] ){
                  sb.append('V').append(mYCoordinates[idx1]);
                }else if( mYCoordinates[idx] == mYCoordinates[idx1] ){
                  sb.append('H').append(mXCoordinates[idx1]);
                }else{
                  sb.append('L').append(cordAsString(idx1));
                }
                idx++;
              } else if (oc && !oc1 && oc2) { //Q
                //A conic contains an On- first-point, an Off- control
                //point and an On- last point.
                //Draw the Q-curve using the first point as start,
                sb.append('Q').append(cordAsString(idx1)).append(' ')
                  .append(cordAsString(idx2));
                // Both the control point and the on-curve end are consumed, so the next step
                // starts at that end point.
                idx += 2;
              } else if (oc && !oc1 && !oc2) {
                //Above, but the end point is calculated as the
                //mid-point of the two Off- points.
                sb.append('Q').append(cordAsString(idx1)).append(' ')
                  .append(midcordAsString(idx1, idx2));
                // Two off-curve points in a row imply an on-curve point halfway between them.
                // After advancing 2, idx sits on the second off-curve point, which the next step
                // handles through a T branch.
                idx += 2;
              } else if (!oc && !oc1) {
                //Both control-points on both ends
                sb.append('T').append(midcordAsString(idx, idx1));
                // T ends at the implied on-curve midpoint between the current and next off-curve
                // points.
                idx++;
              } else if (!oc && oc1) {
                //The latter point is used as an "end point"
                sb.append('T').append(cordAsString(idx1));
                // An off-curve point followed by an on-curve point: T ends on the on-curve point.
                idx++;
              }

              sb.append(' ');
            }

            // Z closes the contour back to the point given in its M command.
            sb.append('Z');

            return sb.toString();
          }

          /**
           * Output example: two contours ending at 5 and 11 give "[Glyph] contour/point:
           * 2/12(5,11)".
           */
          @Override
          public String toString() {
            StringBuffer sb = new StringBuffer(1024);
            sb.append("[Glyph] contour/point: ").append(mContourCount)
              .append("/").append(mPointCount).append("(");

            int l = mEndPointOfContours.length - 1;

            for (int i = 0; i < l; i++) {
              sb.append(mEndPointOfContours[i]).append(",");
            }

            sb.append(mEndPointOfContours[l]).append(")");

            return sb.toString();
          }
      }
      /**
       * GlyphComponent class is one that is used to compose a
       * compound glyph.
       */
      protected static class GlyphComponent {
          /**
           * Bit masks of the component flags word, as read in the constructor.
           */
          public static final int ARG_1_AND_2_ARE_WORDS = 0x0001;
          public static final int ARGS_ARE_XY_VALUES = 0x0002;
          public static final int ROUND_XY_TO_GRID = 0x0004;
          public static final int WE_HAVE_A_SCALE = 0x0008;
          public static final int MORE_COMPONENTS = 0x0020;
          public static final int WE_HAVE_AN_X_AND_Y_SCALE = 0x0040;
          public static final int WE_HAVE_A_TWO_BY_TWO = 0x0080;
          public static final int WE_HAVE_INSTRUCTIONS = 0x0100;
          public static final int USE_MY_METRICS = 0x0200;
          public static final int OVERLAP_COMPOUND = 0x0400;
          public static final int SCALED_COMPONENT_OFFSET = 0x0800;
          public static final int UNSCALED_COMPONENT_OFFSET = 0x1000;

          /**
           * Index of this component's first point within the composite glyph; it is added to each
           * of the component's contour ends.
           */
          private int mFirstIndex;
          private int mFirstContour;
          private int mFlags;
          private int mGlyphIndex;
          /**
           * These four values form a 2x2 matrix that defaults to identity. mScale01 feeds x into y
           * and mScale10 feeds y into x in the coordinate getters.
           */
          private double mXScale = 1.0;
          private double mYScale = 1.0;
          private double mScale01 = 0.0;
          private double mScale10 = 0.0;
          /**
           * Offsets applied after the matrix. They are set only when ARGS_ARE_XY_VALUES is on;
           * otherwise the two arguments are kept as point numbers in mPoint1 and mPoint2.
           */
          private int mXTranslate = 0;
          private int mYTranslate = 0;
          private int mPoint1 = 0;
          private int mPoint2 = 0;

          /**
           * Must be set through setGlyph before the count and coordinate getters are called;
           * parseData does so right after constructing each component.
           */
          private Glyph mGlyph;

          public int getFirstIndex() {
            return mFirstIndex;
          }

          public int getFirstContour() {
            return mFirstContour;
          }

          public int getFlags() {
            return mFlags;
          }

          public int getGlyphIndex() {
            return mGlyphIndex;
          }

          public double getXScale() {
            return mXScale;
          }

          public double getYScale() {
            return mYScale;
          }

          public double getScale01() {
            return mScale01;
          }

          public double getScale10() {
            return mScale10;
          }

          public int getXTranslate() {
            return mXTranslate;
          }

          public int getYTranslate() {
            return mYTranslate;
          }

          public int getPoint1() {
            return mPoint1;
          }

          public int getPoint2() {
            return mPoint2;
          }

          public void setGlyph(Glyph glyph) {
            mGlyph = glyph;
          }

          public int getContourCount() {
            return mGlyph.getContourCount();
          }

          public int getPointCount() {
            return mGlyph.getPointCount();
          }

          /**
           * Returns a new array, so the shared sub-glyph's own ends stay unchanged. Example: first
           * index 10 and sub-glyph ends {3, 7} give {13, 17}.
           */
          public int[] getEndPointOfContours() {
            int[] ends = mGlyph.getEndPointOfContours();
            int[] result = new int[ends.length];

            for (int i = 0; i < ends.length; i++) {
              result[i] = ends[i] + mFirstIndex;
            }

            return result;
          }

          /**
           * x' = round(x * xScale + y * scale10) + xTranslate, computed into a new array on each
           * call. Example: xScale 0.5, x 101, y 0 and translate 10 give round(50.5) + 10 = 61.
           */
          public int[] getXCoordinates() {
            int[] xs = mGlyph.getXCoordinates();
            int[] ys = mGlyph.getYCoordinates();
            int[] result = new int[xs.length];

            for (int i = 0; i < xs.length; i++) {
              result[i] = Math.round((float)((xs[i] * mXScale) + (ys[i] * mScale10))) +
                mXTranslate;
            }

            return result;
          }

          /**
           * y' = round(y * yScale + x * scale01) + yTranslate, mirroring the x getter.
           */
          public int[] getYCoordinates() {
            int[] xs = mGlyph.getXCoordinates();
            int[] ys = mGlyph.getYCoordinates();
            int[] result = new int[ys.length];

            for (int i = 0; i < ys.length; i++) {
              result[i] = Math.round((float)((ys[i] * mYScale) + (xs[i] * mScale01))) +
                mYTranslate;
            }

            return result;
          }

          /**
           * Returns the sub-glyph's own array, so flags are copied into the composite unchanged.
           */
          public int[] getGlyphFlags() {
            return mGlyph.getFlags();
          }

          /**
           * Reads one component record in stream order: flags, glyph index, two arguments, then
           * optional scale values. The stream is left at the start of the next record.
           */
          public GlyphComponent(int firstIdx, int firstContour, DataInputStream dis)
            throws IOException {
            mFirstIndex = firstIdx;
            mFirstContour = firstContour;
            mFlags = dis.readShort() & 0xFFFF;
            mGlyphIndex = dis.readShort() & 0xFFFF;

            int arg1, arg2;

            // Arguments are signed 16-bit words when the flag is set, otherwise bytes that are
            // signed for x/y offsets and unsigned for point numbers.
            if ((mFlags & ARG_1_AND_2_ARE_WORDS) != 0) {
              arg1 = dis.readShort();
              arg2 = dis.readShort();
            } else {
              // Example: byte 0xF6 reads as -10 for an offset but as 246 for a point number.
              boolean signedArgs = (mFlags & ARGS_ARE_XY_VALUES) != 0;
              arg1 = signedArgs ? dis.readByte() : (dis.readByte() & 0xFF);
              arg2 = signedArgs ? dis.readByte() : (dis.readByte() & 0xFF);
            }

            if ((mFlags & ARGS_ARE_XY_VALUES) != 0) {
              mXTranslate = arg1;
              mYTranslate = arg2;
            } else {
              //ARGS_ARE_POINTS
              //Keep these 2 points.
              mPoint1 = arg1;
              mPoint2 = arg2;
            }

            // Only the first scale flag present is honoured, checked in this order; values not
            // read keep their identity defaults.
            if ((mFlags & WE_HAVE_A_SCALE) != 0) {
              mYScale = mXScale = readF2_14(dis);
            } else if ((mFlags & WE_HAVE_AN_X_AND_Y_SCALE) != 0) {
              mXScale = readF2_14(dis);
              mYScale = readF2_14(dis);
            } else if ((mFlags & WE_HAVE_A_TWO_BY_TWO) != 0) {
              //read 2x2 transformation matrix
              mXScale = readF2_14(dis);
              mScale01 = readF2_14(dis);
              mScale10 = readF2_14(dis);
              mYScale = readF2_14(dis);
            }
          }

          /**
           * F2.14 fixed point: a signed 16-bit value divided by 16384, so 8192 reads as 0.5 and
           * -16384 as -1.0.
           */
          private static final double readF2_14(DataInputStream dis)
            throws IOException {
            return (dis.readShort() / 16384.0);
          }
      }

  // Create a visual representation of the characters to easily check
  // the generated font.
  public final void createDemoText(Document doc, Element ctx) {
    StringBuffer sb;
    // The group style names the transcoded family, so text inside the group without its own style
    // renders with the SVG font.
    Element g = createElementNS(doc, SVG_NAMESPACE, "g");
    ctx.appendChild(g);
    g.setAttribute("style",
                           "font-family:'" + getFontName() + "'; font-size:11; fill:black");

    sb = new StringBuffer(1024);

    // Labels use this fixed style, which overrides the group's font.
    String style = "font-family:courier; font-size:11; fill:black";
    // With a glyph string set, the whole string becomes one text element in the label style.
    if( mGlyphString != null ){
      Element text = createElementNS(doc, SVG_NAMESPACE, "text");
      text.setAttribute("x", "3");
      text.setAttribute("y", "10");
      text.setAttribute("style", style);      
      
      text.appendChild(doc.createTextNode(mGlyphString));
      g.appendChild(text);
    } else {
      // Otherwise, characters are laid out 60 per row, one row per block of 60 codes. Example:
      // range 32..127 gives a row at y 12 labelled "32-91: " and a row at y 24 labelled "92-127:
      // ".
      for (int i = mStartIndex; i <= mEndIndex; i += 60) {
        String y = String.valueOf(12 * (1 + (i - mStartIndex) / 60));
  
        Element text = createElementNS(doc, SVG_NAMESPACE, "text");
        text.setAttribute("x", "3");
        text.setAttribute("y", y);
        text.setAttribute("style", style);
        text.appendChild(doc.createTextNode(String.valueOf(
        i) + "-" + ((i + 59 <= mEndIndex) ? i + 59 : mEndIndex) + ": "));
  
        g.appendChild(text);
  
        // This second text element has no style of its own, so its characters inherit the group's
        // transcoded font.
        text = createElementNS(doc, SVG_NAMESPACE, "text");
        text.setAttribute("x", "110");
        text.setAttribute("y", y);
  
        g.appendChild(text);
  
        //Calculate the StringBuffer.
        sb.setLength(0);
  
        // Stops at the row's sixtieth code or at mEndIndex, whichever comes first.
        for (int j = i; (j < (i + 60)) && (j <= mEndIndex); j++) {
          sb.append((char) j);
        }
  
        text.appendChild(doc.createTextNode(sb.toString()));
      }
    }
  }

  /**
   * Takes a font path, then either a glyph string (exactly two arguments) or decimal start and end
   * codes. Writes the same document twice into the working directory, gzip-compressed to
   * output.svgz and plain to output.svg, both UTF-8. Missing or non-numeric arguments raise
   * unchecked exceptions, which the IOException handler does not catch.
   */
  public static final void main(String[] args) {
      PrintWriter writerSvgZ = null;
      PrintWriter writerSvg = null;
      FileOutputStream fos1 = null;
      FileOutputStream fos2 = null;
      
      try {
        XMLDocument doc = new XMLDocument();

        Element root = createElementNS(doc, SVG_NAMESPACE, "svg");
        doc.appendChild(root);
        root.setAttribute("width", "100%");
        root.setAttribute("height", "100%");
        
        Element defs = createElementNS(doc, SVG_NAMESPACE, "defs");
        root.appendChild(defs);

        TTF2SVGTranscoder transcoder;

        // 
        // Load and process the TTF font file
        // Arg0: Font file name
        // With 2 arguments, Arg1: the string of characters to output
        // Otherwise, Arg1: Start character index (decimal)
        //            Arg2: End character index (decimal)
        //
        if( args[0].toLowerCase().endsWith(".ttc") ){
          // A .ttc path is a collection; index 0 selects its first font.
          transcoder = new TTF2SVGTranscoder(args[0], 0);
        }else{
          transcoder = new TTF2SVGTranscoder(args[0]);
        }
        if( args.length == 2 ){
          transcoder.setGlyphString(args[1]);
        } else {
          transcoder.setOutputBoundary(Integer.parseInt(args[1]),
                                       Integer.parseInt(args[2]));
        }
        
        // The font goes into defs, ahead of the demo group that refers to it, which is appended to
        // root afterwards.
        transcoder.getTransformedSVG(doc, defs);
        transcoder.createDemoText(doc, root);
        fos1 = new FileOutputStream("output.svgz");
        // Closing the PrintWriter also closes the GZIP stream, which writes the gzip trailer; the
        // .svgz file is incomplete until then.
        writerSvgZ = new PrintWriter(new OutputStreamWriter(new GZIPOutputStream(fos1), "utf-8"));
        doc.print(writerSvgZ);
        writerSvgZ.close();
        // Nulling after a successful close keeps the finally block from closing the same stream
        // again.
        writerSvgZ = null;
        fos1 = null;
        
        fos2 = new FileOutputStream("output.svg");
        writerSvg = new PrintWriter(new OutputStreamWriter(fos2, "utf-8"));
        doc.print(writerSvg);
        writerSvg.close();
        writerSvg = null;
        fos2 = null;
      }
      catch(IOException e) {
        e.printStackTrace();
      } 
      finally {
        // These closes run only for streams left open by an exception, and any failure they raise
        // is ignored.
        if (writerSvgZ != null) {
          try {
            writerSvgZ.close();
          } catch (Exception e) {}
        }
        if (writerSvg != null) {
          try {
            writerSvg.close();
          } catch (Exception e) {}
        }
        if (fos1 != null) {
          try {
            fos1.close();
          } catch (Exception e) {}
        }
        if (fos2 != null) {
          try {
            fos2.close();
          } catch (Exception e) {}
        }
      }
  }
}
