/*
 * Holds the drawing state of one shape read from RTF shape keywords (type code, anchor and
 * position, line, fill, shadow, picture and text-inset values) and derives a float bounding box
 * from it for subclasses that build output elements. Typed setters store parsed values directly,
 * while keywords with no setter go through setProperty or parseDefaultKeyword into
 * mUnresolvedProperties, and text data goes into mTextProperties. One of calculateMetrics or
 * setMetrics must run before the box accessors (x, w, l, gw, lmAbs and so on) return meaningful
 * numbers, because both end in adjustMetrics, which fills mR, mB, mX and mY and may swap width and
 * height for rotated shapes. The accessors then apply the relative flip flags and the stroke
 * padding set by setOffsetAdjust, and getAdjustWidth/getAdjustHeight scale the four adjust values
 * against a 21600 extent.
 */
package oracle.xdo.template.rtf.shape;

import java.util.Hashtable;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.template.rtf.RTFProperty;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * This class stores all shape properties and metrics for use in generating FO and SVG objects
 */
public class RTFShapeProperties extends RTFProperty
{
  public static final String RCS_ID = "$Header: /export/home/builduser/cvsroot/ej/java/rtf/shape/RTFShapeProperties.java,v 1.44 2005/11/04 01:13:32 dev.user Exp $";
  /**
   * Evaluated once when the class is initialised, so the version string is registered as a side
   * effect of first use of any constant or instance.
   */
  public static final boolean RCS_ID_RECORDED =VersionInfo.recordClassVersion(RCS_ID,"oracle.apps.xdo.template.rtf.shape");
  /**
   * Shape type codes stored in mShapeType; toString uses the raw value as an index into
   * RTFShapeUtil.RTF_SHAPE_TYPE, so the value is also an array position there.
   */
  public static final int SHP_FREEFORM_OR_NON_AUTOSHAPE = 0   ;

  public static final int SHP_RECTANGLE = 1                    ;
  public static final int SHP_ROUND_RECTANGLE = 2              ;
  public static final int SHP_ELLIPSE = 3                      ;
  public static final int SHP_DIAMOND = 4                      ;
  public static final int SHP_ISOSCELES_TRIANGLE = 5           ;
  public static final int SHP_RIGHT_TRIANGLE = 6               ;
  public static final int SHP_PARALLELOGRAM = 7                ;
  public static final int SHP_TRAPEZOID = 8                    ;
  public static final int SHP_HEXAGON = 9                      ;
  public static final int SHP_OCTAGON = 10                     ;
  public static final int SHP_PLUS_SIGN = 11                   ;
  public static final int SHP_STAR = 12                        ;
  public static final int SHP_ARROW = 13                       ;
  public static final int SHP_THICK_ARROW  = 14                ;
  public static final int SHP_HOME_PLATE = 15                  ;
  public static final int SHP_CUBE  = 16                       ;
  public static final int SHP_BALLOON = 17                     ;
  public static final int SHP_SEAL = 18                        ;
  public static final int SHP_ARC = 19                         ;
  public static final int SHP_LINE = 20                        ;
  public static final int SHP_PLAQUE = 21                      ;
  public static final int SHP_CAN = 22                         ;
  public static final int SHP_DONUT = 23                       ;
  public static final int SHP_TEXT_SIMPLE = 24                 ;
  public static final int SHP_TEXT_OCTAGON = 25                ;
  public static final int SHP_TEXT_HEXAGON = 26                ;
  public static final int SHP_TEXT_CURVE = 27                  ;
  public static final int SHP_TEXT_WAVE = 28                   ;
  public static final int SHP_TEXT_RING = 29                   ;
  public static final int SHP_TEXT_ON_CURVE = 30               ;
  public static final int SHP_TEXT_ON_RING = 31                ;
  public static final int SHP_CONNECTOR_STRAIGHT = 32         ;
  public static final int SHP_CONNECTOR_RIGHT_ANGLE2  = 33     ;
  public static final int SHP_CONNECTOR_RIGHT_ANGLE = 34       ;
  /**
   * Numbering has gaps (35, 37 and 39 have no constant here, nor do 189 to 200), so code must not
   * assume every integer in the range has a named type.
   */
  public static final int SHP_CONNECTOR_RIGHT_ANGLE3 = 36      ;
  public static final int SHP_CONNECTOR_CURVED = 38            ;
  public static final int SHP_CONNECTOR_CURVE_LINE = 40        ;
  public static final int SHP_CALLOUT_1 = 41                   ;
  public static final int SHP_CALLOUT_2 = 42                   ;
  public static final int SHP_CALLOUT_3  = 43                  ;
  public static final int SHP_ACCENT_CALLOUT_1 = 44            ;
  public static final int SHP_ACCENT_CALLOUT_2 = 45            ;
  public static final int SHP_ACCENT_CALLOUT_3  = 46           ;
  public static final int SHP_BORDER_CALLOUT_1 = 47            ;
  public static final int SHP_BORDER_CALLOUT_2 = 48            ;
  public static final int SHP_BORDER_CALLOUT_3  = 49           ;
  public static final int SHP_ACCENT_BORDER_CALLOUT_1 = 50     ;
  public static final int SHP_ACCENT_BORDER_CALLOUT_2 = 51     ;
  public static final int SHP_ACCENT_BORDER_CALLOUT_3 = 52     ;
  public static final int SHP_RIBBON = 53                      ;
  public static final int SHP_RIBBON2 = 54                     ;
  public static final int SHP_CHEVRON = 55                     ;
  public static final int SHP_PENTAGON = 56                    ;
  public static final int SHP_NO_SMOKING = 57                  ;
  public static final int SHP_SEAL8 = 58                       ;
  public static final int SHP_SEAL16 = 59                      ;
  public static final int SHP_SEAL32 = 60                      ;
  public static final int SHP_WEDGE_RECT_CALLOUT = 61          ;
  public static final int SHP_WEDGE_RRECT_CALLOUT = 62         ;
  public static final int SHP_WEDGE_ELLIPSE_CALLOUT = 63       ;
  public static final int SHP_WAVE = 64                        ;
  public static final int SHP_FOLDED_CORNER = 65               ;
  public static final int SHP_LEFT_ARROW = 66                  ;
  public static final int SHP_DOWN_ARROW = 67                  ;
  public static final int SHP_UP_ARROW = 68                    ;
  public static final int SHP_LEFT_RIGHT_ARROW = 69            ;
  public static final int SHP_UP_DOWN_ARROW  = 70              ;
  public static final int SHP_IRREGULARSEAL1 = 71              ;
  public static final int SHP_IRREGULARSEAL2 = 72              ;
  public static final int SHP_LIGHTNING_BOLT = 73              ;
  public static final int SHP_HEART = 74                       ;
  public static final int SHP_PICTURE_FRAME = 75               ;
  public static final int SHP_QUAD_ARROW = 76                  ;
  public static final int SHP_LEFT_ARROW_CALLOUT = 77          ;
  public static final int SHP_RIGHT_ARROW_CALLOUT = 78         ;
  public static final int SHP_UP_ARROW_CALLOUT = 79            ;
  public static final int SHP_DOWN_ARROW_CALLOUT = 80          ;
  public static final int SHP_LEFT_RIGHT_ARROW_CALLOUT = 81    ;
  public static final int SHP_UP_DOWN_ARROW_CALLOUT = 82       ;
  public static final int SHP_QUAD_ARROW_CALLOUT  = 83         ;
  public static final int SHP_BEVEL = 84                       ;
  public static final int SHP_LEFT_BRACKET = 85                ;
  public static final int SHP_RIGHT_BRACKET = 86               ;
  public static final int SHP_LEFT_BRACE = 87                  ;
  public static final int SHP_RIGHT_BRACE = 88                 ;
  public static final int SHP_LEFT_UP_ARROW = 89               ;
  public static final int SHP_BENT_UP_ARROW = 90               ;
  public static final int SHP_BENT_ARROW = 91                  ;
  public static final int SHP_SEAL24   = 92                    ;
  public static final int SHP_STRIPED_RIGHT_ARROW = 93         ;
  public static final int SHP_NOTCHED_RIGHT_ARROW = 94         ; 
  public static final int SHP_BLOCK_ARC  = 95                  ;
  public static final int SHP_SMILEY_FACE = 96                 ;
  public static final int SHP_VERTICAL_SCROLL = 97             ;
  public static final int SHP_HORIZONTAL_SCROLL = 98           ;
  public static final int SHP_CIRCULAR_ARROW = 99              ;
  public static final int SHP_NOTCHED_CIRCULAR_ARROW = 100     ;
  public static final int SHP_UTURN_ARROW  = 101               ;
  public static final int SHP_CURVED_RIGHT_ARROW = 102         ;
  public static final int SHP_CURVED_LEFT_ARROW  = 103         ;
  public static final int SHP_CURVED_UP_ARROW = 104            ;
  public static final int SHP_CURVED_DOWN_ARROW  = 105         ;
  public static final int SHP_CLOUD_CALLOUT = 106              ;
  public static final int SHP_ELLIPSE_RIBBON = 107             ;
  public static final int SHP_ELLIPSE_RIBBON_2 = 108           ;
  public static final int SHP_FLOW_CHART_PROCESS = 109         ;
  public static final int SHP_FLOW_CHART_DECISION = 110        ; 
  public static final int SHP_FLOW_CHART_INPUT_OUTPUT = 111    ;
  public static final int SHP_FLOW_CHART_PREDEFINED_PROCESS = 112;
  public static final int SHP_FLOW_CHART_INTERNAL_STORAGE = 113 ;
  public static final int SHP_FLOW_CHART_DOCUMENT = 114         ;
  public static final int SHP_FLOW_CHART_MULTIDOCUMENT = 115    ;
  public static final int SHP_FLOW_CHART_TERMINATOR = 116       ;
  public static final int SHP_FLOW_CHART_PREPARATION = 117      ;
  public static final int SHP_FLOW_CHART_MANUAL_INPUT = 118    ;
  public static final int SHP_FLOW_CHART_MANUAL_OPERATION = 119 ;
  public static final int SHP_FLOW_CHART_CONNECTOR = 120       ;
  public static final int SHP_FLOW_CHART_PUNCHED_CARD = 121     ;
  public static final int SHP_FLOW_CHART_PUNCHED_TAPE = 122     ;
  public static final int SHP_FLOW_CHART_SUMMING_JUNCTION = 123 ;
  public static final int SHP_FLOW_CHART_OR = 124                ;
  public static final int SHP_FLOW_CHART_COLLATE = 125          ;
  public static final int SHP_FLOW_CHART_SORT = 126             ;
  public static final int SHP_FLOW_CHART_EXTRACT = 127         ;
  public static final int SHP_FLOW_CHART_MERGE = 128             ;
  public static final int SHP_FLOW_CHART_OFFLINE_STORAGE = 129  ;
  public static final int SHP_FLOW_CHART_ONLINE_STORAGE = 130   ;
  public static final int SHP_FLOW_CHART_MAGNETIC_TAPE = 131    ;
  public static final int SHP_FLOW_CHART_MAGNETIC_DISK = 132    ;
  public static final int SHP_FLOW_CHART_MAGNETIC_DRUM = 133    ;
  public static final int SHP_FLOW_CHART_DISPLAY = 134          ;
  public static final int SHP_FLOW_CHART_DELAY = 135            ;
  public static final int SHP_TEXT_PLAIN_TEXT = 136             ;
  public static final int SHP_TEXT_STOP = 137                    ;
  public static final int SHP_TEXT_TRIANGLE = 138               ;
  public static final int SHP_TEXT_TRIANGLE_INVERTED = 139      ;
  public static final int SHP_TEXT_CHEVRON = 140                ;
  public static final int SHP_TEXT_CHEVRON_INVERTED = 141       ;
  public static final int SHP_TEXT_RING_INSIDE = 142            ;
  /**
   * The declaration spans two lines but is an ordinary constant like its neighbours.
   */
  public static final int SHP_TEXT_RING_OUTSIDE = 143
  ;
  public static final int SHP_TEXT_ARCH_UP_CURVE = 144          ;
  public static final int SHP_TEXT_ARCH_DOWN_CURVE = 145         ;
  public static final int SHP_TEXT_CIRCLE_CURVE = 146           ;
  public static final int SHP_TEXT_BUTTON_CURVE = 147           ;
  public static final int SHP_TEXT_ARCH_UP_POUR = 148           ;
  public static final int SHP_TEXT_ARCH_DOWN_POUR = 149          ;
  public static final int SHP_TEXT_CIRCLE_POUR = 150            ;
  public static final int SHP_TEXT_BUTTON_POUR = 151             ;
  public static final int SHP_TEXT_CURVE_UP = 152               ;
  public static final int SHP_TEXT_CURVE_DOWN = 153             ;
  public static final int SHP_TEXT_CASCADE_UP = 154             ;
  public static final int SHP_TEXT_CASCADE_DOWN = 155            ;
  public static final int SHP_TEXT_WAVE1 = 156                   ;
  public static final int SHP_TEXT_WAVE2 = 157                  ;
  public static final int SHP_TEXT_WAVE3 = 158                  ;
  public static final int SHP_TEXT_WAVE4 = 159                  ;
  public static final int SHP_TEXT_INFLATE = 160                ;
  public static final int SHP_TEXT_DEFLATE = 161                ;
  public static final int SHP_TEXT_INFLATE_BOTTOM = 162         ;
  public static final int SHP_TEXT_DEFLATE_BOTTOM = 163         ;
  public static final int SHP_TEXT_INFLATE_TOP = 164            ;
  public static final int SHP_TEXT_DEFLATE_TOP = 165             ;
  public static final int SHP_TEXT_DEFLATE_INFLATE = 166         ;
  public static final int SHP_TEXT_DEFLATE_INFLATE_DEFLATE = 167 ;
  public static final int SHP_TEXT_FADE_RIGHT = 168             ;
  public static final int SHP_TEXT_FADE_LEFT = 169              ;
  public static final int SHP_TEXT_FADE_UP = 170                ;
  public static final int SHP_TEXT_FADE_DOWN = 171               ;
  public static final int SHP_TEXT_SLANT_UP = 172               ;
  public static final int SHP_TEXT_SLANT_DOWN = 173              ;
  public static final int SHP_TEXT_CAN_UP = 174                 ;
  public static final int SHP_TEXT_CAN_DOWN = 175                ;
  public static final int SHP_FLOW_CHART_ALTERNATE_PROCESS = 176 ;
  public static final int SHP_FLOW_CHART_OFF_PAGE_CONNECTOR = 177 ;
  public static final int SHP_CALLOUT_90 = 178                    ;
  public static final int SHP_ACCENT_CALLOUT_90 = 179             ;
  public static final int SHP_BORDER_CALLOUT_90 = 180             ;
  public static final int SHP_ACCENT_BORDER_CALLOUT_90  = 181     ;
  public static final int SHP_LEFT_RIGHT_UP_ARROW = 182           ;
  public static final int SHP_SUN   = 183                         ;
  public static final int SHP_MOON   = 184                        ;
  public static final int SHP_BRACKET_PAIR  = 185                 ;
  public static final int SHP_BRACE_PAIR = 186                    ;
  public static final int SHP_SEAL4   = 187                       ;
  public static final int SHP_DOUBLE_WAVE   = 188                 ;
  public static final int SHP_HOST_CONTROL   = 201                 ;
  public static final int SHP_TEXT_BOX   = 202                    ;

  /**
   * Arrowhead codes start at 1, while mLineStartArrowhead and mLineEndArrowhead default to -1,
   * which matches none of them.
   */
  public static final int ARROWHEAD_ARROW     = 1;
  public static final int ARROWHEAD_ARCH_ARROW = 2;
  public static final int ARROWHEAD_DIAMOND   = 3;
  public static final int ARROWHEAD_CIRCLE    = 4;
  public static final int ARROWHEAD_LINE      = 5;

  public static final int DRAW_DIRECTION_UP     = 1;
  public static final int DRAW_DIRECTION_DOWN   = 2;
  public static final int DRAW_DIRECTION_LEFT   = 3;
  public static final int DRAW_DIRECTION_RIGHT  = 4;

  /**
   * Shadow kinds for mShadowType, whose default of 0 equals SHADOW_OFFSET.
   */
  public static final int SHADOW_OFFSET               = 0x00;
  public static final int SHADOW_DOUBLE_OFFSET        = 0x01;
  public static final int SHADOW_RICH_PERSPECTIVE    = 0x02;
  public static final int SHADOW_RICH_PERSPECTIVE2    = 0x03;
  public static final int SHADOW_RICH_PERSPECTIVE3    = 0x04;
  public static final int SHADOW_3D                   = 0x05;
  public static final int SHADOW_EMBOSS_OR_ENGRAVE    = 0x06;

  /**
   * Horizontal alignment codes for mPosh; setting one through setPosh also defaults the reference
   * frame to POSRELH_COLUMN if none was set yet.
   */
  public static final int POSH_LEFT   = 1;
  public static final int POSH_CENTER = 2;
  public static final int POSH_RIGHT  = 3;
  public static final int POSH_INSIDE = 4;
  public static final int POSH_OUTSIDE= 5;

  /**
   * Vertical alignment codes for mPosv; setPosv defaults the reference frame to POSRELV_PARAGRAPH
   * when mPosrelv is still negative.
   */
  public static final int POSV_CENTER = 1;
  public static final int POSV_COLUMN = 2;
  public static final int POSV_BOTTOM = 3;
  public static final int POSV_INSIDE = 4;
  public static final int POSV_OUTSIDE= 5;

  public static final int POSRELH_MARGIN  = 0;
  public static final int POSRELH_PAGE    = 1;
  public static final int POSRELH_COLUMN  = 2;
  public static final int POSRELH_CHARACTER   = 3;

  public static final int POSRELV_MARGIN = 0;
  public static final int POSRELV_PAGE    = 1;
  public static final int POSRELV_PARAGRAPH    = 2;
  public static final int POSRELV_LINE = 3;

  /**
   * Fill kinds for mFillType; the four shade kinds 4 to 7 form the contiguous range tested by
   * isShadingPattern.
   */
  public static final int FILLTYPE_SOLID    = 0x00;
  public static final int FILLTYPE_BITMAP   = 0x01;
  public static final int FILLTYPE_TEXTURE  = 0x02;
  public static final int FILLTYPE_PICTURE  = 0x03;
  public static final int FILLTYPE_SHADE_S_E    = 0x04;
  public static final int FILLTYPE_SHADE_BR_EP  = 0x05;
  public static final int FILLTYPE_SHADE_OL_ER  = 0x06;
  public static final int FILLTYPE_SHADE_ANGLE  = 0x07;

  /**
   * Divisor used by getStrokeWidth, pointToX and pointToY, so 12700 stored units become 1.0 and
   * 38100 become 3.0.
   */
  public static final float POINT2EMU  = 12700.00F;

  /**
   * End cap codes for mLineEndCapStyle, which defaults to ENDCAP_FLAT.
   */
  public static final int ENDCAP_ROUND        = 0x00;
  public static final int ENDCAP_SQUARE      = 0x01;
  public static final int ENDCAP_FLAT          = 0x02;

  /** Constant which indicates where Callout's line connects. */
  public static final int CALLOUT_POS_INSIDE      = 0x00;
  /**
   * As Java int literals the 0xFFFFFFxx values are negative (-1, -2, -11 and -12), so these codes
   * span both signs of zero.
   */
  public static final int CALLOUT_POS_TL          = 0x01;
  public static final int CALLOUT_POS_TR          = 0x02;
  public static final int CALLOUT_POS_BL          = 0xFFFFFFFF;
  public static final int CALLOUT_POS_BR          = 0xFFFFFFFE;
  public static final int CALLOUT_POS_LT          = 0x0B;
  public static final int CALLOUT_POS_LB          = 0xFFFFFFF5;
  public static final int CALLOUT_POS_RT          = 0x0C;
  public static final int CALLOUT_POS_RB          = 0xFFFFFFF4;

  /**
   * Keywords that have no typed setter; a String value already stored here is extended, not
   * replaced, by a later setProperty call for the same keyword.
   */
  protected Hashtable mUnresolvedProperties = new Hashtable(50);
  /**
   * Text data per keyword, filled only through setTextProperty, which appends repeated keywords to
   * the stored string.
   */
  protected Hashtable mTextProperties = new Hashtable(50);

  /**
   * Line style codes for mLineStyle; five values, 0 to 4.
   */
  public static final int LINESTYLE_SINGLE_LINE = 0x00;
  public static final int LINESTYLE_DOUBLE_EQUAL_LINES  = 0x01;
  public static final int LINESTYLE_THICK_THIN_LINES    = 0x02;
  public static final int LINESTYLE_THIN_THICK_LINES    = 0x03;
  public static final int LINESTYLE_THIN_THICK_THIN_LINES= 0x04;

  /**
   * Five rows, matching in count the five LINESTYLE_* codes 0 to 4; rows differ in length, so
   * callers must read each row's own length.
   */
  public static final float LINESTYLE_WIDTH[][] =
  {
      {0,1},
      {0,1,0,1.0f/3},
      {0,-1,.20f,.60f,-0.40f,.20f},
      {0,-1,.40f,.20f,-0.20f,.60f},
      {0,1,0,2.0f/3,0,1.0f/3}
  };

  /**
   * Constant which is used for converting degree to radius.
   */
  public static final double D2R = Math.PI/180;

  /**
   * Equal to 91440 / POINT2EMU, the same amount as the default left and right text insets
   * expressed in points.
   */
  public static final float TEXT_OFFSET = 7.2f;

  // The shape type
  protected int       mShapeType = -1;
  // An ID for this shape
  protected int       mLTxid = -1;
  // An ID for next shape in the chain
  protected int       mHspNext = -1;
  // Frame based verticle coordinates
  protected int       mPosrelv = -1;
  // Frame based horizontal coordinates
  protected int       mPosrelh = -1;
  // Verticle positioning
  protected int       mPosv = -1;
  // Horizontal positioning
  protected int       mPosh = -1;
  // pxPosRelTop
  protected int       mRelTop = 0;
  // pxPosRelBottom
  protected int       mRelBottom = 0;
  // pxPosRelLeft
  protected int       mRelLeft = 0;
  // pxPosRelRight
  protected int       mRelRight = 0;
  // geometry left; measured in units relative to fixed coordinate system
  protected int       mGeoLeft = 0;
  // geometry top
  protected int       mGeoTop = 0;
  // Geometry right
  protected int       mGeoRight = 21600;
  // geometry bottom
  protected int       mGeoBottom = 21600;
  /**
   * Group extents, set and read only through the plain accessors below; nothing in this class
   * combines them with the box.
   */
  protected int       mGroupTop = 0;
  protected int       mGroupBottom = 0;
  protected int       mGroupLeft = 0;
  protected int       mGroupRight = 0;
  // Z-order
  protected boolean   mFBehindDocument = false;
  // This shape a background shape
  protected boolean   mFBackground = false;
  // Do not follow host document except table rows
  protected boolean   mFLayoutInCell = false;
  // Table rows and paras are allowed to overlap
  protected boolean   mFAllowOverlap = false;
  // pseudo-inline
  protected boolean   mFPseudoInline = false;
  // Is 3D ok? Page data
  protected boolean   mF3DOK = false;
  // No real shape; hit testing won't hit
  protected boolean   mFNoFillHitTest = false;

  /**
   * Stored through setFPreferRelativeReside from an int keyword value, true only for a value above
   * zero, like the other boolean flags here.
   */
  protected boolean   mFPreferRelativeReside = false;
  // May display shadow
  protected boolean   mFShadowOK = false;
  // Undrawn, drawn, 0 means not allowed by options
  protected int       mFLine = -1;
  // Unfilled, filled
  protected int       mFFilled = -1;
  // Use an anchor for child?
  protected boolean   mFUseShapeAnchor = false;
  // Line appearance
  protected boolean   mFLineOK = false;
  // Fill appearance
  protected boolean   mFFillOK = false;

  /**
   * Lock flags are stored from keyword values but not read by any method in this class.
   */
  protected boolean   mFLockRotation = false;

  protected boolean   mFLockAspectRatio = false;

  protected boolean   mFLockPosition = false;

  protected boolean   mFLockText = false;

  protected boolean   mFLockVerticies = false;

  /** Table property */
  protected int       mTxflTextFlow = 0;

  // vertically flip
  protected boolean   mFFlipV = false;
  // Horizontally flip
  protected boolean   mFFlipH = false;
  // Draw the object in a way that honors the position flipping (works only with picture, ole and autoshape(?)).
  protected boolean   mFRelFlipV = false;
  // Horizontally flip relative to the page
  protected boolean   mFRelFlipH = false;
  // Rotation
  protected int       mRotation = 0;
  // Aspect ratio
  protected int       mAspectRatio = -1;
  // Line width
  protected int       mLineWidth = -1;
  // Line style
  protected int       mLineStyle = LINESTYLE_SINGLE_LINE;
  // Line dashing
  protected int       mLineDashing = -1;
  /**
   * Four adjust values indexed 0 to 3 in parallel with mAdjusted; a value only counts once its
   * flag is true, so the -1 defaults are never used as real adjustments.
   */
  protected int[]     mAdjustValue = { -1, -1, -1, -1 };
  /**
   * Set by setAdjustValue through setAdjust4Value; getAdjustWidth and getAdjustHeight use the
   * recorded value when true and the caller's fraction when false.
   */
  protected boolean[] mAdjusted    = { false, false, false, false };
  // Line color
  protected int       mLineColor = -1;
  // Fill color
  protected int       mFillColor = -1;

  /**
   * Fill values default to -1 or 0 and are kept as given; no method in this class validates their
   * ranges.
   */
  protected int       mFillBackColor = -1;
  // Opacity. 0=transparent, 0x10000 = opaque, > 0x10000 is illegal
  protected int       mFillOpacity = -1;
  // Shape to use in edit mode
  protected int       mFillShape = -1;

  /**
   * Read by isShadingPattern; the -1 default falls outside the shade range.
   */
  protected int       mFillType = -1;

  protected int       mFillAngle = 0;

  protected int       mFillFocus = 0;

  protected int       mFillToLeft = 0;

  protected int       mFillToRight = 0;

  protected int       mFillToTop = 0;

  protected int       mFillToBottom = 0;

  protected int       mFillShapeType = 0;
 
  protected boolean   mFRecolorFillAsPicture = false;

  /**
   * Stored as given by setCxk and setCxstyle.
   */
  protected int       mCxk = -1;

  protected int       mCxstyle = -1;

  /**
   * Added unscaled to left and top in calculateMetrics before the ratio division.
   */
  protected int       mXOffset = 0;

  protected int       mYOffset = 0;

  protected int       mLineStartArrowhead = -1;

  protected int       mLineEndArrowhead = -1;

  protected boolean   mFArrowheadsOK = false;

  protected int       mShapePath = -1;

  protected int       mShadowType = 0;

  /**
   * Shadow defaults apply until the matching setter is called.
   */
  protected int       mShadowColor = 0x808080;

  protected int       mShadowHighlight = 0xCBCBCB;

  protected int       mShadowOpacity = 0x10000;

  protected int       mShadowOffsetX = 38100; // 3pt

  protected int       mShadowOffsetY = 38100; // 3pt

  protected int       mShadowSecondOffsetX = 25400; // 2pt

  protected int       mShadowSecondOffsetY = 25400; // 2pt

  /**
   * Shadow scale and perspective values are stored raw here without conversion.
   */
  protected int       mShadowScaleXToX = 0x10000;

  protected int       mShadowScaleXToY = 0x0;

  protected int       mShadowScaleYToX = 0x0;

  protected int       mShadowScaleYToY = 0x10000;

  protected int       mShadowPerspectiveY = 0x0;

  protected int       mShadowPerspectiveX = 0x0;

  protected int       mShadowOriginX = 0x0;

  protected int       mShadowOriginY = 0x0;

  protected boolean   mFShadow = false;

  protected int       mShadowCrMod = -1;

  /**
   * Stored raw; mPictureDblCrMod and mShadowCrMod keep -1 until set.
   */
  protected int       mPictureDblCrMod = -1;

  protected boolean   mF3D = false;

  /** The following are calculated from context */
  protected float     mX, mY, mH, mW, mR, mL, mT, mB;
  /**
   * Set in adjustMetrics only for rotated shapes other than plain text; with zero rotation it
   * keeps whatever an earlier calculation left.
   */
  protected boolean   mSwitchedWandH = false;
  /**
   * Holds no value set by this class; starts as null.
   */
  protected String    mAdditionalTransform = null;
  protected boolean   mFCalloutMinusX = false;
  protected boolean   mFCalloutMinusY = false;
  /**
   * Line join and end cap defaults used unless changed through setLineEndCapStyle or a subclass.
   */
  protected String    mLineJoin = "round";
  protected int       mLineEndCapStyle = ENDCAP_FLAT;
  protected Element   mCreatedPattern = null;
  protected Element   mCreatedRoot = null;
  /**
   * Divisors applied in calculateMetrics when doSwitch is true; both are overwritten from the
   * context pool on every calculateMetrics call, even with doSwitch false.
   */
  protected float     mRatioX = 16.66667F;
  protected float     mRatioY = 17.14262F;

  /** The following are used for text only */  
  protected float mTextLeft, mTextRight, mTextBottom, mTextTop;

  /**
   * Assigned by setInShapeText; null until then.
   */
  protected RTFShapeParagraph mInShapeText;

  /**
   * Padding added on every side of the box by gl, gr, gt, gb, gw and gh; zero means no padding.
   * Set from the stroke width by setOffsetAdjust.
   */
  protected float     mOffsetAdjust = 0.0f;
  /**
   * Stored by setStrokeWidthAdjust; defaults to 1.
   */
  protected float     mWidthAdjust = 1.0f;
/**
 * Picture colour values kept as given; contrast defaults to 0x10000 and the rest to zero.
 */
protected int mPictureTransparent = 0;
protected int mPictureContrast = 0x10000;
protected int mPictureBrightness = 0x0;
protected int mPictureGamma = 0x0;
protected int mPictureGray = 0x0;
protected int mPictureBiLevel = 0x0;
/**
 * Text insets in the same units as POINT2EMU: 91440 / 12700 gives 7.2 and 45720 / 12700 gives 3.6.
 */
protected int       mDxTextLeft = 91440;
protected int       mDxTextRight = 91440;
protected int       mDxTextTop =  45720;
protected int       mDxTextBottom = 45720;

public final int getDxTextLeft() {return mDxTextLeft;}
/**
 * The vertical accessors read and write the mDxTextTop and mDxTextBottom fields despite their Dy
 * names.
 */
public final int getDyTextTop() {return mDxTextTop;}
public final int getDxTextRight() {return mDxTextRight;}
public final int getDyTextBottom() {return mDxTextBottom;}
public final void setDxTextLeft(int v) {mDxTextLeft = v;}
public final void setDyTextTop(int v) {mDxTextTop = v;}
public final void setDxTextRight(int v) {mDxTextRight = v;}
public final void setDyTextBottom(int v) {mDxTextBottom = v;}

public final void setShapeType(int v) { mShapeType = v; }
public final void setLTxid(int v) { mLTxid = v; }
public final void setHspNext(int v) { mHspNext = v; }
public final void setPosrelv(int v) { mPosrelv = v; }
public final void setPosrelh(int v) { mPosrelh = v; }
/**
 * Only fills in the reference frame when it is still unset, so a setPosrelv call before this one
 * wins, and one after it overrides the default.
 */
public final void setPosv(int v) { mPosv = v; if (mPosrelv < 0) mPosrelv = POSRELV_PARAGRAPH;}
public final void setPosh(int v) { mPosh = v; if (mPosrelh < 0) mPosrelh = POSRELH_COLUMN;}
public final void setRelTop(int v) { mRelTop = v; }
public final void setRelBottom(int v) { mRelBottom = v; }
public final void setRelLeft(int v) { mRelLeft = v; }
public final void setRelRight(int v) { mRelRight = v; }
public final void setGeoLeft(int v) { mGeoLeft = v; }
public final void setGeoRight(int v) { mGeoRight = v; }
public final void setGeoTop(int v) { mGeoTop = v; }
public final void setGeoBottom(int v) { mGeoBottom = v; }
public final void setGroupTop(int v) { mGroupTop = v; }
public final void setGroupBottom(int v) { mGroupBottom = v; }
public final void setGroupLeft(int v) { mGroupLeft = v; }
public final void setGroupRight(int v) { mGroupRight = v; }

public final int getGroupTop(){ return mGroupTop; }
public final int getGroupBottom(){ return mGroupBottom; }
public final int getGroupLeft(){ return mGroupLeft; }
public final int getGroupRight(){ return mGroupRight; }


public final int getPosh() {return mPosh;}
public final int getPosv() {return mPosv;}

public final int getPosrelh() {return mPosrelh;}
public final int getPosrelv() {return mPosrelv;}

public final int getRelTop() {return mRelTop;}
public final int getRelBottom() {return mRelBottom;}
public final int getRelLeft() {return mRelLeft;}
public final int getRelRight() {return mRelRight;}

/**
 * Boolean setters take the raw keyword integer; zero and any negative value give false, any
 * positive value gives true.
 */
public final void setFBehindDocument( int v ) { mFBehindDocument = ( v > 0 ); }
public final void setFBackground( int v ) { mFBackground = ( v > 0 ); }
public final void setFLayoutInCell( int v ) { mFLayoutInCell = ( v > 0 ); }
public final void setFAllowOverlap( int v ) { mFAllowOverlap = ( v > 0 ); }
public final void setFPseudoInline( int v ) { mFPseudoInline = ( v > 0 ); }
public final void setF3DOK( int v ) { mF3DOK = ( v > 0 ); }
public final void setFNoFillHitTest( int v ) { mFNoFillHitTest = ( v > 0 ); }
public final void setFPreferRelativeReside( int v ) { mFPreferRelativeReside = ( v > 0 ); }
public final void setFShadowOK( int v ) { mFShadowOK = ( v > 0 ); }
/**
 * Unlike the boolean flags, mFLine and mFFilled keep the raw integer, preserving the -1 not-given
 * state.
 */
public final void setFLine( int v ) { mFLine = v; }
public final void setFFilled( int v ) { mFFilled = v; }
public final void setFUseShapeAnchor( int v ) { mFUseShapeAnchor = ( v > 0 ); }
public final void setFLineOK( int v ) { mFLineOK = ( v > 0 ); }
public final void setFFillOK( int v ) { mFFillOK = ( v > 0 ); }
public final void setFLockRotation( int v ) { mFLockRotation = ( v > 0 ); }
public final void setFLockAspectRatio( int v ) { mFLockAspectRatio = ( v > 0 ); }
public final void setFLockPosition( int v ) { mFLockPosition = ( v > 0 ); }
public final void setFLockText( int v ) { mFLockText = ( v > 0 ); }
public final void setFLockVerticies( int v ) { mFLockVerticies = ( v > 0 ); }
public final void setFFlipV( int v ) { mFFlipV = ( v > 0 ); }
public final void setFFlipH( int v ) { mFFlipH = ( v > 0 ); }
public final void setFRelFlipV( int v ) { mFRelFlipV = ( v > 0 ); }
public final void setFRelFlipH( int v ) { mFRelFlipH = ( v > 0 ); }
public final void setRotation( int v ) { mRotation = v; }
public final void setAspectRatio( int v ) { mAspectRatio = v; }
/**
 * Giving a width marks the line as drawn only when mFLine is still -1; an explicit 0 from setFLine
 * stays 0.
 */
public final void setLineWidth( int v ) { mLineWidth = v; if ( mFLine < 0 ) mFLine = 1; }
public final void setLineStyle( int v ) { mLineStyle = v; }
public final void setLineDashing( int v ) { mLineDashing = v; }
public final void setLineEndCapStyle( int v ) {mLineEndCapStyle = v;}
/**
 * Each adjust setter records the value and flags its slot so getAdjustWidth/getAdjustHeight use it
 * instead of their fraction; the four setters fill slots 0 to 3.
 */
public final void setAdjustValue(int v) { mAdjustValue[0] = v; mAdjusted[0] = true; }
public final void setAdjust2Value(int v) { mAdjustValue[1] = v; mAdjusted[1] = true; }
public final void setAdjust3Value(int v) { mAdjustValue[2] = v; mAdjusted[2] = true; }
public final void setAdjust4Value(int v) { mAdjustValue[3] = v; mAdjusted[3] = true; }

public final boolean getFRelFlipV() { return mFRelFlipV; }
public final boolean getFRelFlipH() { return mFRelFlipH; }
public final int     getRotation() { return mRotation; }

public final void setLineColor( int v ) { mLineColor = v; }
public final void setFillColor( int v ) { mFillColor = v; }
public final void setFillBackColor( int v ) { mFillBackColor = v; }
public final void setFillOpacity( int v ) { mFillOpacity = v; }
public final void setFillShape( int v ) { mFillShape = v; }
public final void setFillType( int v ) { mFillType = v; }
public final void setFillAngle( int v ) { mFillAngle = v; }
public final void setFillFocus( int v ) { mFillFocus = v; }
public final void setFillToTop( int v ) { mFillToTop = v; }
public final void setFillToBottom( int v ) { mFillToBottom = v; }
public final void setFillToLeft( int v ) { mFillToLeft = v; }
public final void setFillToRight( int v ) { mFillToRight = v; }
public final void setFillShapeType( int v ) { mFillShapeType = v; }
public final void setFRecolorFillAsPicture( int v ) { mFRecolorFillAsPicture = ( v > 0  ); }
public final void setTxflTextFlow( int v ) { mTxflTextFlow = v; }
public final void setLineStartArrowhead( int v ) { mLineStartArrowhead = v; }
public final void setLineEndArrowhead( int v ) { mLineEndArrowhead = v; }
public final void setShapePath( int v ) { mShapePath = v; }
public final void setFArrowheadsOK( int v ) { mFArrowheadsOK = ( v > 0  ); }
public final void setShadowType( int v ) { mShadowType = v; }
public final void setShadowColor( int v ) { mShadowColor = v; }
public final void setShadowHighlight( int v ) { mShadowHighlight = v; }
public final void setShadowOpacity( int v ) { mShadowOpacity = v; }
public final void setShadowOffsetX( int v ) { mShadowOffsetX = v; }
public final void setShadowOffsetY( int v ) { mShadowOffsetY = v; }
public final void setShadowSecondOffsetX( int v ) { mShadowSecondOffsetX = v; }
public final void setShadowSecondOffsetY( int v ) { mShadowSecondOffsetY = v; }
public final void setShadowScaleXToX( int v ) { mShadowScaleXToX = v; }
public final void setShadowScaleXToY( int v ) { mShadowScaleXToY = v; }
public final void setShadowScaleYToX( int v ) { mShadowScaleYToX = v; }
public final void setShadowScaleYToY( int v ) { mShadowScaleYToY = v; }
public final void setShadowOriginX( int v ) { mShadowOriginX = v; }
public final void setShadowOriginY( int v ) { mShadowOriginY = v; }
public final void setShadowPerspectiveX( int v ) { mShadowPerspectiveX = v; }
public final void setShadowPerspectiveY( int v ) { mShadowPerspectiveY = v; }
public final void setFShadow( int v ) { mFShadow = ( v  > 0 ); }
public final void setShadowCrMod( int v ) { mShadowCrMod = v; }
public final void setPictureDblCrMod( int v ) { mPictureDblCrMod = v; }
public final void setF3D( int v ) { mF3D = ( v  > 0 ); }
public final void setCxk( int v ) { mCxk = v; }
public final void setCxstyle( int v ) { mCxstyle = v; }
public final void setPictureTransparent(int v) { mPictureTransparent = v; }
public final void setPictureContrast(int v) { mPictureContrast = v; }
public final void setPictureBrightness(int v) { mPictureBrightness = v; }
public final void setPictureGamma(int v) { mPictureGamma = v; }
public final void setPictureGray(int v) { mPictureGray = v; }
public final void setPictureBiLevel(int v) { mPictureBiLevel = v; }

public final int getShapeType() {return mShapeType;}

public final boolean getFBehindDocument() {return mFBehindDocument;}

public final boolean getFBackground() {return mFBackground;}

public final int getFillColor() {return mFillColor;}

/**
 * Replaces any earlier paragraph reference; no copy is made.
 */
public final void setInShapeText(RTFShapeParagraph con)
{
	mInShapeText = con;
}

/**
 * Positive keyword values set the callout sign flags, others clear them.
 */
public final void setFCalloutMinusX(int v) { mFCalloutMinusX = v > 0; }

public final void setFCalloutMinusY(int v) { mFCalloutMinusY = v > 0; }


 public final Element getCreatedPattern() {return mCreatedPattern;}
 public final Element getCreatedRoot() {return mCreatedRoot;}

  /**
   * Overloads convert numbers to strings with String.valueOf, so 3 gives "3" and 2.5 gives "2.5".
   */
  protected static final String mS(int i) { return String.valueOf(i); }

  protected static final String mS(double d) { return String.valueOf(d); }

public final boolean isSwitchedWandH() {return mSwitchedWandH;}

  public float getGlobalRatioX()
  {
    return mRatioX;
  }
  public float getGlobalRatioY()
  {
    return mRatioY;
  }

  /**
   * Converts a width to points, using 9525 when the width is negative (unset). For example 25400
   * gives 2.0 and -1 gives 9525 / 12700 = 0.75.
   */
  protected final float getStrokeWidth(int w)
  {
    return (w >= 0 ? w : 9525.0f) / POINT2EMU;
  }

  /**
   * Divides by POINT2EMU only; no origin shift or ratio is applied, so 25400 becomes 2.0 for x and
   * y alike.
   */
  protected final float pointToX(double x)
  {
    return (float)x / POINT2EMU;
  }

  protected final float pointToY(double y)
  {
    return (float)y / POINT2EMU;
  }

 /**
   * This method sets all properties for a shape
   */
  public void setProperty(String sKeyword, Object oValue)
  {
    // When the keyword already holds a String, the new value's string form is appended and stored,
    // so "ab" followed by "cd" yields "abcd"; any non-String stored value is replaced instead.
    if(mUnresolvedProperties.containsKey(sKeyword))
    {
      Object oProp = mUnresolvedProperties.get(sKeyword);
      if(oProp instanceof String)
      {
        mUnresolvedProperties.put(sKeyword, ((String)oProp) + oValue);
        return;
      }
    }
    mUnresolvedProperties.put(sKeyword, oValue);
  }

	public void setTextProperty(String keyword, String data)
	{
		// Repeated keywords accumulate: "He" then "llo" leaves "Hello" under that keyword.
		if (mTextProperties.containsKey(keyword))
		{
			String exist = (String) mTextProperties.get(keyword);
			
			mTextProperties.put(keyword, exist + data);
		}
		else
			mTextProperties.put(keyword, data);
	} 
 
  public Object getProperty(String sKeyword)
  {
    return mUnresolvedProperties.get(sKeyword);
  }
  
  /**
   * Package-private; removing a missing keyword is a no-op.
   */
  void removeProperty(String keyword)
  {
  	if (mUnresolvedProperties.containsKey(keyword))
  	{
  		mUnresolvedProperties.remove(keyword);
  	}
  }
  
  public String getTextProperty(String keyword)
  {
  	return (String) mTextProperties.get(keyword);
  }

  /**
   * Takes already converted coordinates, so no ratio or offset is applied; adjustMetrics then
   * fills right, bottom and centre and handles rotation.
   */
  public void setMetrics(float left, float width, float top, float height)
  {
    mL = left;
    mT = top;
    mW = width;
    mH = height;

    adjustMetrics();
  }

  public void calculateMetrics(XMLDocument xml, float fLeft, float fTop, float offsetX, float offsetY)
  {
    calculateMetrics(xml, fLeft, fTop, offsetX, offsetY, true);
  }

  /**
   * The context pool must hold Float values under keys 61 and 62 for this document before this
   * runs, or the cast or unboxing fails. Width is the relative extent times the scale, and left
   * subtracts the caller's offset before scaling and adds mXOffset; for example mRelLeft 100,
   * mRelRight 300, fLeft 2, offsetX 50 and mXOffset 0 give mW 400 and mL 100, which doSwitch then
   * divides by the ratio.
   */
  public void calculateMetrics(XMLDocument xml, float fLeft, float fTop, float offsetX, float offsetY, boolean doSwitch)
  {
  	mRatioX = ((Float) ContextPool.getContext(xml, 61)).floatValue();
  	mRatioY = ((Float) ContextPool.getContext(xml, 62)).floatValue();
  	
    mW = (float) (mRelRight - mRelLeft) * fLeft;
    mH = (float) (mRelBottom - mRelTop) * fTop;
    mL = (mRelLeft - offsetX) * fLeft + (float) (mXOffset);
    mT = (mRelTop - offsetY) * fTop + (float) (mYOffset);
    
    if (doSwitch)
    {
    	mW /= mRatioX;
    	mH /= mRatioY;
    	mL /= mRatioX;
    	mT /= mRatioY;
    }

		// Must run last so right, bottom and centre reflect the scaled values.
		adjustMetrics();
  }

  private void adjustMetrics()
  {
  	// The centre is computed from the unswapped box; the swap below keeps the centre fixed, so mX
  	// and mY stay valid.
  	mR = mL + mW;
    mB = mT + mH;
  	  	
  	mX = (mL + mR) / 2;
    mY = (mT + mB) / 2;
  	
  	// Plain-text shapes and unrotated shapes keep their box as given.
  	if (mShapeType != SHP_TEXT_PLAIN_TEXT)
  	{
	    if (mRotation != 0)
	    {
	    	// mRotation holds degrees times 65536, so 90 degrees arrives as 5898240 and becomes
	    	// pi/2 radians here.
	    	double rx = ((double)mRotation / 65536) * D2R;
	    	
  	  	// Starts from whether the box is taller than wide, then flips that choice when the rotated
  	  	// height projection exceeds the rotated width projection. For W 200, H 100 at 90 degrees:
  	  	// start false, |0 + 200| = 200 > |100 + 0| = 100, so it becomes true and the box is
  	  	// swapped. At 10 degrees the projections are about 133 and 214, so nothing changes.
  	  	mSwitchedWandH = mW < mH;
  	  	
  	  	if (Math.abs(mH * Math.cos(rx) + mW * Math.sin(rx)) >
  	  			Math.abs(mH * Math.sin(rx) + mW * Math.cos(rx)))
  	  		mSwitchedWandH = !mSwitchedWandH;
  	  	
  	  	if (mSwitchedWandH)
  	  	{
  	  		float t = mW;
  	  		
  	  		mW = mH;
  	  		mH = t;

    	  	// Moves each edge by half the size difference so the centre holds: with L 0, R 200, T
    	  	// 0, B 100 swapped to W 100, H 200, d is -50 and the box becomes L 50, R 150, T -50, B
    	  	// 150 around the same centre (100, 50).
    	  	float d = (mW - mH) / 2;

        	mL -= d;
        	mR += d;
        	mT += d;
        	mB -= d;
  	  	}
	    }
  	}
 
  }
  
  /**
   * Padding is the stroke width in points times the factor: a 25400 line width (2.0) with f 0.5
   * gives 1.0, widening gw by 2.
   */
  protected void setOffsetAdjust(float f)
  {
  	mOffsetAdjust = getStrokeWidth(mLineWidth) * f;
  }
  
  protected void setStrokeWidthAdjust(float f)
  {
  	mWidthAdjust = f;
  }
  
  /**
   * Flip-aware accessors: with mFRelFlipH the width turns negative and left and right swap, so l()
   * is the larger x; mFRelFlipV does the same for height, top and bottom.
   */
  public float x() { return mX; }
  public float y() { return mY; }
  public float w() { return mFRelFlipH ? -gw() : gw(); }
  public float h() { return mFRelFlipV ? -gh() : gh(); }
  public float l() { return mFRelFlipH ? gr() : gl(); }
  public float r() { return mFRelFlipH ? gl() : gr(); }
  public float t() { return mFRelFlipV ? gb() : gt(); }
  public float b() { return mFRelFlipV ? gt() : gb(); }
    
  /**
   * Padded geometry: the box grows by mOffsetAdjust on each side, so gw is mW plus twice the
   * padding.
   */
  public float gw() { return mW + 2 * mOffsetAdjust; }
  public float gh() { return mH + 2 * mOffsetAdjust; }
  public float gl() { return mL - mOffsetAdjust; }
  public float gr() { return mR + mOffsetAdjust; }
  public float gt() { return mT - mOffsetAdjust; }
  public float gb() { return mB + mOffsetAdjust; }
  
  /**
   * Compares the raw unpadded, unflipped size, after any rotation swap done by adjustMetrics.
   */
  public boolean landscape() { return mH < mW; }

  /**
   * Returns the smaller or larger edge whatever the flip flags, giving a normal box for flipped
   * shapes.
   */
  public float lmAbs() { return l() < r() ? l() : r(); }
  public float rmAbs() { return r() > l() ? r() : l(); }
  public float tmAbs() { return t() < b() ? t() : b(); }
  public float bmAbs() { return b() > t() ? b() : t(); }
  
  /**
   * Magnitudes of the flip-signed size, equal to gw and gh.
   */
  public float wmAbs() { return w() >= 0 ? w() : -w(); }
  public float hmAbs() { return h() >= 0 ? h() : -h(); }
  
  protected void setTextBox(double tl, double tt, double tr, double tb)
  {
  	// A zero right or bottom leaves any earlier text box untouched; otherwise each pair is stored
  	// as min and max, so reversed inputs (left 50, right 10) give left 10, right 50.
  	if (tr != 0 && tb != 0)
  	{
  	  mTextLeft   = (float)(tl < tr ? tl : tr);
  	  mTextRight  = (float)(tl > tr ? tl : tr);
  	  mTextTop    = (float)(tt < tb ? tt : tb);
  	  mTextBottom = (float)(tt > tb ? tt : tb);
  	}
  }
  
  /**
   * Single-argument forms use adjust slot 1.
   */
  protected final float getAdjustWidth(float frac)
  {
  	return getAdjustWidth(frac, 1);
  }
  
  protected final float getAdjustHeight(float frac)
  {
  	return getAdjustHeight(frac, 1);
  }
  
  /**
   * n is 1-based (1 to 4) and picks the adjust slot. With padding present, the field is zeroed so
   * w() returns the flip-signed unpadded width, then restored, and the result is pushed away from
   * zero by twice the padding. For mW 100, padding 1 and frac 0.25 the result is 25 + 2 = 27; an
   * adjust value of 10800 gives 10800 * 100 / 21600 = 50, then 52. A zero result gets no padding.
   */
  protected final float getAdjustWidth(float frac, int n)
  {
  	if (mOffsetAdjust == 0)
  	{
  		return mAdjusted[n - 1] ?
  			(float)mAdjustValue[n - 1] * w() / 21600 : w() * frac;
  	}

  	float adjust = mOffsetAdjust;

  	mOffsetAdjust = 0;
  	
  	float adw = mAdjusted[n - 1] ?
  			(float)mAdjustValue[n - 1] * w() / 21600 : w() * frac;
  	
  	mOffsetAdjust = adjust;
  	
  	adjust = adjust * 2;
  	
  	if (adw > 0)
    	adw += adjust;
    else if (adw < 0)
    	adw -= adjust;
  	
  	return adw;
  }
  
  /**
   * Same steps as getAdjustWidth using h(): for mH 200, padding 0.5 and frac 0.1 the result is 20
   * + 1 = 21.
   */
  protected final float getAdjustHeight(float frac, int n)
  {
  	if (mOffsetAdjust == 0)
  	{
  		return mAdjusted[n - 1] ?
  			(float)mAdjustValue[n - 1] * h() / 21600 : h() * frac;
  	}

  	float adjust = mOffsetAdjust;

  	mOffsetAdjust = 0;
  	
  	float adh = mAdjusted[n - 1] ?
  			(float)mAdjustValue[n - 1] * h() / 21600 : h() * frac;
  	
  	mOffsetAdjust = adjust;
  	
  	adjust = adjust * 2;
  	
  	if (adh > 0)
    	adh += adjust;
    else if (adh < 0)
    	adh -= adjust;
  	
  	return adh;
  }
  
  protected static final float calculateAngle(float deltaWidth, float deltaHeight)
  {
  	float retAngle;

		// deltaWidth is widened to double for the division, so zero width gives an infinite or NaN
		// quotient instead of an exception.
		retAngle = (float) (-(Math.atan((double) deltaHeight / deltaWidth) * (180D / Math.PI)));

  	// Maps the negated arctangent into a full turn: (1, 1) gives -45 + 360 = 315, (1, -1) gives
  	// 45, (-1, 1) gives 45 + 180 = 225, and (0, 1) gives -90 + 360 = 270. A zero height with
  	// positive width gives 360, and (0, 0) gives NaN.
  	if (deltaWidth < 0)
  	{
  		retAngle += 180;
  	}
  	else if (deltaHeight >= 0)
  	{
  		retAngle += 360;
		}

  	return retAngle;
  }
  
  public String toString()
  {
  	StringBuffer sb = new StringBuffer(50);

  	sb.append("ShapeProperty [").append(mShapeType);
  	
  	// The default type -1 prints only the number; a non-negative type also prints that array's
  	// entry after a colon, so the type must be within the array's bounds.
  	if (mShapeType >= 0)
  		sb.append(":").append(RTFShapeUtil.RTF_SHAPE_TYPE[mShapeType]);
  	
  	sb.append("]");
  	
  	return sb.toString();
  }

  /**
   * Truncates toward zero to three decimals: 1.23456 gives 1.234 and -1.2349 gives -1.234. Values
   * beyond the int range saturate in the cast, so the output is capped near 2147483.647.
   */
  protected static final String f2s(double dd) {
    int i = (int) (dd*1000);  
    return Double.toString(i/1000.0);
  }
   
  public boolean parseDefaultKeyword(String keyword, int arg)
  {
    // Always stores a new Integer, replacing even a String left by setProperty, and always reports
    // the keyword as handled.
    mUnresolvedProperties.put(keyword, new Integer(arg));
    return true;
  }

  public final boolean isShadingPattern()
  {
  	// True only for fill types 4 to 7; the -1 default and the solid, bitmap, texture and picture
  	// types give false.
  	return mFillType >= FILLTYPE_SHADE_S_E && mFillType <= FILLTYPE_SHADE_ANGLE;
  }
}
