package oracle.xdo.template.rtf.basic;

import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.RTFProperty;
import oracle.xdo.template.rtf.group.RTFColor;

import org.w3c.dom.Element;

/**
 * Summary:
 * <pre>
 * Any borders with width zero should be treated as borders with no width.
 * </pre>
 */

public abstract class RTFBorder extends RTFProperty implements Cloneable
{
  /**preset border location */
  public static final int BORDER_TOP = 1;
  public static final int BORDER_LEFT = 2;
  public static final int BORDER_RIGHT= 3;
  public static final int BORDER_BOTTOM = 4;
  public static final int BORDER_INSIDE_VERTICAL = 5;
  public static final int BORDER_INSIDE_HORIZONTAL = 6;

  public static final int DEFAULT_BORDER_COLOR = 0;

  /**
   * Indexed by the TYPE_* constants. Slots 3 to 10 are filler "solid" entries so that TYPE_DOT
   * (11) through TYPE_ENGRAVE (33) land on their matching names.
   */
  public static final String BORDER_STYLE[]  = {"none",
                                                "solid",
                                                "double",
                                                "solid",
                                                "solid",
                                                "solid",
                                                "solid",
                                                "solid",
                                                "solid",
                                                "solid",
                                                "solid",
                                                "dotted",
                                                "dashed",
                                                "hair",
                                                "inset",
                                                "smalldash",
                                                "dashdot",
                                                "dashdotdot",
                                                "outset",
                                                "triple",
                                                "thinthicksmall",
                                                "thickthinsmall",
                                                "thinthickthinsmall",
                                                "thinthickmedium",
                                                "thickthinmedium",
                                                "thinthickthinmedium",
                                                "thinthicklarge",
                                                "thickthinlarge",
                                                "thinthickthinlarge",
                                                "wavy",
                                                "doublewavy",
                                                "dashdotstring",
                                                "emboss",
                                                "engrave"
                                                };
  /**preset border type */
  public static final int TYPE_NONE = 0;
  public static final int TYPE_SINGLE = 1;  // SINGLE & THICK are same to FO
  public static final int TYPE_DOUBLE = 2;
  public static final int TYPE_DOT = 11;
  public static final int TYPE_DASH = 12;
  public static final int TYPE_HAIR = 13;
  public static final int TYPE_INSET = 14;
  public static final int TYPE_DASHSM = 15;
  public static final int TYPE_DASHD = 16;
  public static final int TYPE_DASHDD = 17;
  public static final int TYPE_OUTSET = 18;
  public static final int TYPE_TRIPLE = 19;
  public static final int TYPE_TNTHSG = 20;
  public static final int TYPE_THTNSG = 21;
  public static final int TYPE_TNTHTNSG = 22;
  public static final int TYPE_TNTHMG = 23;
  public static final int TYPE_THTNMG = 24;
  public static final int TYPE_TNTHTNMG = 25;
  public static final int TYPE_TNTHLG = 26;
  public static final int TYPE_THTNLG = 27;
  public static final int TYPE_TNTHTNLG = 28;
  public static final int TYPE_WAVY = 29;
  public static final int TYPE_WAVYDB = 30;
  public static final int TYPE_DASHDOTSTR = 31;
  public static final int TYPE_EMBOSS = 32;
  public static final int TYPE_ENGRAVE = 33;

  /** location */
  protected int mLocation = 0;
  /** Border type specified through the \brdr* control words */
  protected int  mType    = 0;
  /**  Width of the line in twips. */
  protected int  mWidth   = 0;
  /** Color of border <br/>
   * Represent an index into the color table <br/>
   * 0 for auto color <br/>
   */
  protected int mColor = 0; // DEFAULT_BORDER_COLOR(=0) -> Auto color

  /**
   * Stores the raw width in twips; getWidth applies the per-type factor later.
   */
  public final void setBrdrw(int width){ mWidth = width;}

  /** set border color*/
  public final void setBrdrcf(int color){mColor = color;}

  /** set border location*/
  public final void setLocation(int location) { mLocation = location; }

  /**set the bordr type*/
  public final void setBrdrnil(){
    // when nil border, the width should be 0, so
    // it can be treated as if the border does not exist
    mWidth = 0;
  }

  public final void setBrdrs(){ mType = TYPE_SINGLE; }

  public final void setBrdrdot(){ mType = TYPE_DOT; }

  public final void setBrdrdb(){ mType = TYPE_DOUBLE; }

  public final void setBrdrtriple(){ mType = TYPE_TRIPLE; }

  public final void setBrdrnone() { mType = TYPE_NONE; }

  public final void setBrdrdash() { mType = TYPE_DASH; }

  public final void setBrdrhair() { mType = TYPE_HAIR; }

  public final void setBrdrinset() { mType = TYPE_INSET; }

  public final void setBrdroutset() { mType = TYPE_OUTSET; }

  public final void setBrdrdashsm() { mType = TYPE_DASHSM; }

  public final void setBrdrdashd() { mType = TYPE_DASHD; }

  public final void setBrdrdashdd() { mType = TYPE_DASHDD; }

  public final void setBrdrtnthsg() { mType = TYPE_TNTHSG; }

  public final void setBrdrthtnsg() { mType = TYPE_THTNSG; }

  public final void setBrdrtnthtnsg() { mType = TYPE_TNTHTNSG; }

  public final void setBrdrtnthmg() { mType = TYPE_TNTHMG; }

  public final void setBrdrthtnmg() { mType = TYPE_THTNMG; }

  public final void setBrdrtnthtnmg() { mType = TYPE_TNTHTNMG; }

  public final void setBrdrtnthlg() { mType = TYPE_TNTHLG; }

  public final void setBrdrthtnlg() { mType = TYPE_THTNLG; }

  public final void setBrdrtnthtnlg() { mType = TYPE_TNTHTNLG; }

  public final void setBrdrwavy() { mType = TYPE_WAVY; }

  public final void setBrdrwavydb() { mType = TYPE_WAVYDB; }

  public final void setBrdrdashdotstr() { mType = TYPE_DASHDOTSTR; }

  public final void setBrdremboss() { mType = TYPE_EMBOSS; }

  public final void setBrdrengrave() { mType = TYPE_ENGRAVE;}

  /** return border location */
  public int getLocation() { return mLocation; }

  /** return border type */
  public int getType(){ return mType; }
  /** return border color */
  public int getColor(){ return mColor;}
  /** get border width */
  public int getOriginalWidth() { return mWidth; }

  /**
   * Get border width.
   * For some types other than TYPE_SINGLE, the width is multiplied by a weight
   * factor. If you want to get the original width,
   * please call getOriginalWidth method.
   * @return border width
   *
   * @see #getOriginalWidth()
   */
  public float getWidth() {

        // Factor by type. With a raw width of 15 twips: double gives 45, triple gives 75,
        // thin-thick small gives 25, and none gives 0. All other types keep 15.
        float factor = 1.0f;
        switch (mType) {
        case TYPE_NONE:
          factor = 0.00f; break;
        case TYPE_DOUBLE:
          factor = 3f; break;
        case TYPE_TRIPLE:
          factor = 5f; break;
        case TYPE_TNTHSG:
          factor = 5.0f/3; break;
        case TYPE_THTNSG:
          factor = 5.0f/3; break;

        }
        return mWidth * factor;
  }
  /** clone */
  @Override
  public synchronized Object clone()
  {
    try {
      // The fields are all ints, so the shallow copy is independent of the source. On failure,
      // null is returned after logging at level 5.
      return (RTFBorder)super.clone();
      } catch (CloneNotSupportedException ex) {
        Logger.log(ex, 5);
      return null;
      }
    }

  /**
   * Get the width of the border at the specified location from the given vector of RTFBorder.
   * @param borders list of RTFBorder
   * @param loc BORDER_TOP, BORDER_LEFT, BORDER_RIGHT, BORDER_BOTTOM
   * @return the width of the first border at the location, or 0 if there is none
   */
  public static final float getBorderWidth(Vector borders, int loc){
    // The first border at the location wins, and later duplicates are ignored. An empty vector, or
    // no border at that location, gives 0.
    RTFBorder border = null;
    for(int i = 0; i<borders.size(); i++){
      border = (RTFBorder)borders.elementAt(i);
      if(border.getLocation() == loc)
        return border.getWidth();
    }

    return 0;
  }

  /**
   * Remove the top and bottom borders from the given vector.
   * @param borders the input borders. All of the top and bottom borders will be removed.
   */
    public static final void removeUndupBorders(Vector borders){
      RTFBorder border = null;
      int j = -1;
      // Walks backwards so that removing an element does not shift the indices still to be
      // visited.
      for(int i=borders.size()-1; i>=0; i--){
        border = (RTFBorder)borders.elementAt(i);
        j= border.getLocation();
        if(j==RTFBorder.BORDER_TOP || j == RTFBorder.BORDER_BOTTOM){
            borders.removeElementAt(i);
        }
      }
    }


  /**
   * Set the border attribute to element referring to the border parameters held in bordrs.
   * Borders with zero width are skipped.
   * @param e the element to be set its border attribute
   * @param bordrs Vector of RTFBorder, holding all the border parameters
   * @param colors the color table
   */
  public static final void setBorderAttributes(Element e, Vector bordrs, Vector colors){
    //get all the border parameter information
    RTFBorder bordr = null;
    StringBuffer buff = null;

    for(int i=0; i<bordrs.size(); i++) {
      bordr = (RTFBorder) bordrs.elementAt(i);
      // Zero-width borders are skipped here. That covers TYPE_NONE, nil borders and unset widths,
      // so none of them produce attributes.
      if(bordr.getWidth()>0){
          String name = null;

          //get the border location.
          switch(bordr.getLocation()) {
          // Left and right map to the writing-mode-relative start/end names. Inside-vertical and
          // inside-horizontal get no name and are skipped below.
          case BORDER_TOP: name = "border-top"; break;
          case BORDER_BOTTOM: name = "border-bottom"; break;
          case BORDER_LEFT: name = "border-start"; break;
          case BORDER_RIGHT: name = "border-end"; break;
          }
        //get the border value separate as width, style, color
        if(name != null) {

            // Converts twips to points; at 20 twips per point, 45 twips becomes 2.25pt.
            String width = twipToPointString(bordr.getWidth());
            String style = BORDER_STYLE[RTFBorder.TYPE_SINGLE];
            String color = RTFColor.convertColor(colors, bordr.getColor(), RTFBorder.DEFAULT_BORDER_COLOR);

            int st = bordr.getType();
            // Single keeps "solid". A type outside the table's range also falls back to "solid"
            // instead of indexing past the array.
            if(bordr.getType() != TYPE_SINGLE && st >= 0 && st < BORDER_STYLE.length )
              style = BORDER_STYLE[st];

          // The reference comparison works because name was only ever assigned these literals
          // above. Top and bottom get one shorthand value "width style color", for example "2.25pt
          // double <color>".
          if (name == "border-top" || name == "border-bottom") {

          buff = new StringBuffer(20);
          buff.append(width).append(' ').append(style).append(' ').append(color);
          e.setAttribute(name, buff.toString());
          }
          else{
              // Start and end are written as three separate width/style/color attributes instead
              // of one shorthand.
              e.setAttribute(name + "-" + "width", width);
              e.setAttribute(name + "-" + "style", style);
              e.setAttribute(name + "-" + "color", color);
          }
        }
      }
    }
  }
}
