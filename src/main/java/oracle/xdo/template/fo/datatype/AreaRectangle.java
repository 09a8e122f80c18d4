package oracle.xdo.template.fo.datatype;

import java.io.Serializable;
import java.util.Vector;

/**
 * each AreaRectangle represents a valid area in a region, area and page,
 * with methods for manipulation.
 */
public final class AreaRectangle implements Serializable
{
  /**A special and unique object represents empty rect*/
  public static final AreaRectangle EMPTY_RECT = new AreaRectangle(0,0,0,0);

  public int x;
  public int y;
  public int width;
  public int height;


  public AreaRectangle()
  {
    this( 0, 0, 0, 0 );
  }


  public AreaRectangle(AreaRectangle r)
  {
    this( r.x, r.y, r.width, r.height );
  }


  public AreaRectangle(int width, int height)
  {
    this( 0, 0, width, height );
  }


  public AreaRectangle(int x, int y, int width, int height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }


  // ----------------------- //
  // Area manipulation
  // ----------------------- //
  public void moveToOriginPoint()
  {
    setLocation(0, 0);
  }

  public void setLocation(int x, int y)
  {
    this.x = x;
    this.y = y;
  }


  public void setSize(int width, int height)
  {
    this.width = width;
    this.height = height;
  }


  public void moveLocation(int x, int y)
  {
    this.x += x;
    this.y += y;
  }



  /**
   * Decrease this area by padding.
   */
  public void subtractPadding(Padding padding)
  {
    if (padding == null)
      return;

    subtractTop(padding.mTop);
    subtractBottom(padding.mBottom);
    subtractLeft(padding.mLeft);
    subtractRight(padding.mRight);
  }

  /**
   * Copy all values from another area to this area.
   *
   * @param area area to copy
   */
  public void copy(AreaRectangle area)
  {
    this.x = area.x;
    this.y = area.y;
    this.width = area.width;
    this.height = area.height;
  }


  /**
   * Decrease this area by top, bottom, left and right border width.
   *
   */
  public void subtractBorder(BorderContainer bdrContainer)
  {
    if (bdrContainer == null)
      return;

    // Decrease this area by original border inside.
    if (bdrContainer.mTop != null)
      subtractTop(bdrContainer.mTop.getWidth());

    if (bdrContainer.mBottom != null)
      subtractBottom(bdrContainer.mBottom.getWidth());

    if (bdrContainer.mLeft != null)
      subtractLeft(bdrContainer.mLeft.getWidth());

    if (bdrContainer.mRight != null)
      subtractRight(bdrContainer.mRight.getWidth());
  }


  public void subtractBorder(BorderContainer bdrContainer,
                             float               compRatio)
  {
    if (bdrContainer == null)
      return;

    // Decrease this area by original border inside.
    if (bdrContainer.mTop != null)
    {
      // The scaled width is truncated toward zero by the int cast; for example, 15 * 0.5 = 7.5
      // becomes 7.
      subtractTop((int)(bdrContainer.mTop.getWidth()*compRatio));
    }

    if (bdrContainer.mBottom != null)
    {
      subtractBottom((int)(bdrContainer.mBottom.getWidth()*compRatio));
    }

    if (bdrContainer.mLeft != null)
    {
      subtractLeft((int)(bdrContainer.mLeft.getWidth()*compRatio));
    }

    if (bdrContainer.mRight != null)
    {
      subtractRight((int)(bdrContainer.mRight.getWidth()*compRatio));
    }
  }

  public void subtractMargin(Margin margin)
  {
    if (margin == null)
      return;

    subtractTop(margin.mMarginTop);
    subtractBottom(margin.mMarginBottom);
    subtractLeft(margin.mMarginLeft);
    subtractRight(margin.mMarginRight);
  }


  /**
   * add padding
   */
  public void addPadding(Padding padding)
  {
    if (padding == null)
      return;

    addTop(padding.mTop);
    addBottom(padding.mBottom);
    addLeft(padding.mLeft);
    addRight(padding.mRight);
  }


  /**
   * Increase this area by top, bottom, left and right border width.
   *
   */
  public void addBorder(BorderContainer bdrContainer)
  {
    if (bdrContainer == null)
      return;

    // Increase this area by original border outside.
    if (bdrContainer.mTop != null)
      addTop(bdrContainer.mTop.getWidth());

    if (bdrContainer.mBottom != null)
      addBottom(bdrContainer.mBottom.getWidth());

    if (bdrContainer.mLeft != null)
      addLeft(bdrContainer.mLeft.getWidth());

    if (bdrContainer.mRight != null)
      addRight(bdrContainer.mRight.getWidth());
  }


  /**
   * Increase this area by top, bottom, left and right border width.
   *
   */
  public void addBorder(BorderContainer bdrContainer,
                        float               compRatio)
  {
    if (bdrContainer == null)
      return;

    // Increase this area by original border outside.
    if (bdrContainer.mTop != null)
      addTop((int)(bdrContainer.mTop.getWidth()*compRatio));

    if (bdrContainer.mBottom != null)
      addBottom((int)(bdrContainer.mBottom.getWidth()*compRatio));

    if (bdrContainer.mLeft != null)
      addLeft((int)(bdrContainer.mLeft.getWidth()*compRatio));

    if (bdrContainer.mRight != null)
      addRight((int)(bdrContainer.mRight.getWidth()*compRatio));
  }


  /**
   * Increase this area by half of each border width.
   */
  public void addBorderHalf(BorderContainer bdrContainer)
  {
    if (bdrContainer == null)
      return;

    if (bdrContainer.mTop != null)
      addTopHalf(bdrContainer.mTop.getWidth());

    if (bdrContainer.mBottom != null)
      addBottomHalf(bdrContainer.mBottom.getWidth());

    if (bdrContainer.mLeft != null)
      addLeftHalf(bdrContainer.mLeft.getWidth());

    if (bdrContainer.mRight != null)
      addRightHalf(bdrContainer.mRight.getWidth());
  }



  public void addMargin(Margin margin)
  {
    if (margin == null)
      return;

    addTop(margin.mMarginTop);
    addBottom(margin.mMarginBottom);
    addLeft(margin.mMarginLeft);
    addRight(margin.mMarginRight);
  }

  public void subtractTop(int length)
  {
    // Zero and Integer.MIN_VALUE are both treated as "no length" and leave the rect unchanged. The
    // same guard is used by every add and subtract helper below.
    if (length != 0 && length !=  Integer.MIN_VALUE )
    {
      // Shrinking the top edge moves y down and reduces height by the same amount, so the bottom
      // edge stays where it was.
      y += length;
      height -= length;
    }
  }

  public void subtractBottom(int length)
  {
    if (length != 0 && length !=  Integer.MIN_VALUE )
    {
      height -= length;
    }
  }

  public void subtractLeft(int length)
  {
    if (length != 0 && length !=  Integer.MIN_VALUE )
    {
      x += length;
      width -= length;
    }
  }

  public void subtractRight(int length)
  {
    if (length != 0 && length !=  Integer.MIN_VALUE )
    {
      width -= length;
    }
  }

  public void addTop(int length)
  {
    if (length != 0 && length !=  Integer.MIN_VALUE )
    {
      // Growing the top edge moves y up while height grows, so the bottom edge stays fixed.
      y -= length;
      height += length;
    }
  }

  public void addBottom(int length)
  {
    if (length != 0 && length !=  Integer.MIN_VALUE )
    {
      height += length;
    }
  }

  public void addLeft(int length)
  {
    if (length != 0 && length !=  Integer.MIN_VALUE )
    {
      x -= length;
      width += length;
    }
  }

  public void addRight(int length)
  {
    if (length != 0 && length !=  Integer.MIN_VALUE )
    {
      width += length;
    }
  }

  /**
   * Expand the rect by half the supplied length.
   */
  private void addTopHalf(int length)
  {
    if (length != 0 && length !=  Integer.MIN_VALUE )
    {
      // The growth is half of length; for example, a length of 10 gives 5.
      // For odd values the shift rounds toward negative infinity, so 7 gives 3.
      y -= (length>>1);
      height += (length>>1);
    }
  }

  private void addBottomHalf(int length)
  {
    if (length != 0 && length !=  Integer.MIN_VALUE )
    {
      height += (length>>1);
    }
  }

  private void addLeftHalf(int length)
  {
    if (length != 0 && length !=  Integer.MIN_VALUE )
    {
      x -= (length>>1);
      width += (length>>1);
    }
  }

  private void addRightHalf(int length)
  {
    if (length != 0 && length !=  Integer.MIN_VALUE )
    {
      width += (length>>1);
    }
  }

  /**
   * Decrease this area by the space in the specific edge.
   *
   * @param edgeIdx Edge index: 1 top, 2 left, 3 bottom, 4 right
   * @param space space to be decreased
   */
  public void subtractSpace(int edgeIdx, Space space)
  {
    if (space == null)
      return;

    int size = space.mOptimum;
    // An edgeIdx outside 1 to 4 is ignored, and the area stays unchanged.
    switch (edgeIdx)
    {
    case 1:
      subtractTop(size);
      break;

    case 2:
      subtractLeft(size);
      break;

    case 3:
      subtractBottom(size);
      break;

    case 4:
      subtractRight(size);
      break;
    }
  }


  /**
   * Increase this area by the space in the specific edge.
   *
   * @param edgeIdx Edge index: 1 top, 2 left, 3 bottom, 4 right
   * @param space space to be increased
   */
  public void addSpace(int edgeIdx, Space space)
  {
    if (space == null)
      return;

    int size = space.mOptimum;
    switch (edgeIdx)
    {
    case 1:
      addTop(size);
      break;

    case 2:
      addLeft(size);
      break;

    case 3:
      addBottom(size);
      break;

    case 4:
      addRight(size);
      break;
    }
  }


  /**
   * Create a clone of this area object.
   *
   * @return a clone of this object
   */
  public Object clone()
  {
    return new AreaRectangle(this);
  }


  /**
   * Determines whether or not the specified
   * <code>AreaRectangle</code> intersects this
   * <code>AreaRectangle</code>.
   * @param r  the <code>AreaRectangle</code> to test
   *           for intersection.
   * @return true if the two rectangles intersect
   */
  public boolean intersects(AreaRectangle r)
  {
    int tw = this.width;
    int th = this.height;
    int rw = r.width;
    int rh = r.height;
    // A rectangle with zero or negative width or height never intersects anything.
    if (rw <= 0 || rh <= 0 || tw <= 0 || th <= 0)
    {
      return false;
    }
    int tx = x;
    int ty = y;
    int rx = r.x;
    int ry = r.y;
    // From here on, rw, rh, tw and th hold far-edge coordinates. A far edge that is smaller than
    // its origin means the int sum overflowed, and that case is accepted as reaching past the
    // other rectangle.
    rw += rx;
    rh += ry;
    tw += tx;
    th += ty;
    //      overflow || intersect
    return (((rw < rx || rw > tx) &&
             (rh < ry || rh > ty) &&
             (tw < tx || tw > rx) &&
             (th < ty || th > ry)));
  }




  /**
   * Computes the intersection of this <code>AreaRectangle</code> with the
   * specified <code>r</code>. Returns a new
   *  <code>AreaRectangle</code> that
   * represents the intersection of the two
   *  <code>AreaRectangle</code>s.
   * If the two rectangles do not intersect, the result has a width or
   * height that is not positive.
   *
   * @param   r the AreaRectangle object to be intersected with this
   *          <code>AreaRectangle</code> object.
   * @return  the resulting <code>AreaRectangle</code> object.
   */
  public AreaRectangle intersection(AreaRectangle r)
  {
    int tx1 = this.x;
    int ty1 = this.y;
    int rx1 = r.x;
    int ry1 = r.y;
    // The far edges are computed in long so that x + width cannot overflow while clamping.
    long tx2 = tx1; tx2 += this.width;
    long ty2 = ty1; ty2 += this.height;
    long rx2 = rx1; rx2 += r.width;
    long ry2 = ry1; ry2 += r.height;
    if (tx1 < rx1) tx1 = rx1;
    if (ty1 < ry1) ty1 = ry1;
    if (tx2 > rx2) tx2 = rx2;
    if (ty2 > ry2) ty2 = ry2;
    tx2 -= tx1;
    ty2 -= ty1;
    // tx2,ty2 will never overflow (they will never be
    // larger than the smallest of the two source w,h)
    // they might underflow, however...
    if (tx2 < Integer.MIN_VALUE) tx2 = Integer.MIN_VALUE;
    if (ty2 < Integer.MIN_VALUE) ty2 = Integer.MIN_VALUE;
    return new AreaRectangle(tx1, ty1, (int) tx2, (int) ty2);
  }
  public boolean isSimilar(AreaRectangle r)
  {
    int dx = this.x - r.x;
    int dy = this.y - r.y;
    int dw = this.width - r.width;
    int dh = this.height - r.height;

    if (dx < 0) dx = -dx;
    if (dy < 0) dy = -dy;
    if (dw < 0) dw = -dw;
    if (dh < 0) dh = -dh;

    // The tolerances are 500 on position and 1000 on size, and only one of width or height has to
    // be within tolerance.
    return (dx < 500 && dy < 500 && ( dw < 1000 || dh < 1000));
  }

  public boolean isCompleteOverlap(AreaRectangle r)
  {
    int tx2 = this.x + this.width;
    int rx2 = r.x + r.width;
    int ty2 = this.y + this.height;
    int ry2 = r.y + r.height;

    // this counts as covering r even when it falls short by up to 2000 on the top and left edges
    // and up to 4000 on the right and bottom edges.
    if (this.x -2000 <= r.x && this.y-2000 <= r.y && tx2 >= rx2-4000 && ty2 >= ry2-4000 )
    {
      return true;
    }
    return false;
  }

  /**
   * Apply the given AreaRectangle "r" to the AreaRectangle vector "arr".
   * The AreaRectangles intersect with "r" in that vector are replaced by
   * their parts outside "r".
   */
  public static void subtract2(Vector arr, AreaRectangle r)
  {
    // EMPTY_RECT is compared by identity. An ordinary rect with all-zero values is not skipped
    // here.
    if (r == EMPTY_RECT)
    {
      return;
    }

    int rx1 = r.x;
    int rx2 = r.x + r.width;
    int ry1 = r.y;
    int ry2 = r.y + r.height;

    //
    // compute values for current AreaRectangle
    //
    for (int i = arr.size() - 1; i >= 0; i--)
    {
      AreaRectangle me = (AreaRectangle) arr.elementAt(i);

      if (me == EMPTY_RECT)
        continue;

      if (me.intersects(r))
      {
        // The left/right and top/bottom pieces overlap at the corners, because each one spans the
        // full height or width of me.
        arr.removeElementAt(i);

        int tx1 = me.x;
        int tx2 = me.x + me.width;
        int ty1 = me.y;
        int ty2 = me.y + me.height;
        int xd1 = rx1 - tx1;
        int xd2 = tx2 - rx2;
        if (xd1 > 0)
        {
          arr.addElement(new AreaRectangle(tx1, ty1, xd1, me.height));
        }

        if (xd2 > 0)
        {
          arr.addElement(new AreaRectangle(rx2, ty1, xd2, me.height));
        }

        int yd1 = ry1 - ty1;
        int yd2 = ty2 - ry2;
        if (yd1 > 0)
        {
          arr.addElement(new AreaRectangle(tx1, ty1, me.width, yd1));
        }

        if (yd2 > 0)
        {
          arr.addElement(new AreaRectangle(tx1, ry2, me.width, yd2));
        }
      }
    }
  }



  /**
   * Returns the larger part of this rectangle left after removing r,
   * or a copy of this rectangle if the two do not intersect.
   *
   */
  public AreaRectangle subtract(AreaRectangle r)
  {
    // EMPTY_RECT serves as the "none" marker in the comparisons below, so it must never be
    // replaced with a new empty rect.
    AreaRectangle rect1 = EMPTY_RECT;
    AreaRectangle rect2 = EMPTY_RECT;
    if (this == EMPTY_RECT)
    {
      return this;
    }
    if (r == EMPTY_RECT)
    {
      return new AreaRectangle(this);
    }

    if (!this.intersects(r))
    {
      return new AreaRectangle(this);
    }

    int rx1 = r.x;
    int rx2 = r.x + r.width;
    int ry1 = r.y;
    int ry2 = r.y + r.height;

    int tx1 = this.x;
    int tx2 = this.x + this.width;
    int ty1 = this.y;
    int ty2 = this.y + this.height;

    int xd1 = rx1 - tx1;
    int xd2 = tx2 - rx2;

    // When both sides are equal, neither branch runs, and no horizontal piece is produced.
    if (xd1 > xd2 && xd1 > 0)
    {
      rect1 = new AreaRectangle(tx1, ty1, rx1-tx1, this.height);
    }
    else if (xd2 > xd1 && xd2 > 0)
    {
      rect1 = new AreaRectangle(rx2, ty1, tx2-rx2, this.height);
    }

    int yd1 = ry1 - ty1;
    int yd2 = ty2 - ry2;
    if (yd1 > yd2 && yd1 > 0)
    {
      rect2 = new AreaRectangle(tx1, ty1, this.width, ry1-ty1);
    }
    else if (yd2 > yd1 && yd2 > 0)
    {
      rect2 = new AreaRectangle(tx1, ry2, this.width, ty2-ry2);
    }

    // The areas are computed in double to avoid int overflow in width * height. On a tie, the
    // vertical piece wins.
    if (rect1 != EMPTY_RECT && rect2 != EMPTY_RECT)
    {
      double area1 = (double)rect1.width * (double)rect1.height;
      double area2 = (double)rect2.width * (double)rect2.height;
      if (area1 > area2)
      {
        return rect1;
      }
      else
      {
        return rect2;
      }
    }
    else if (rect1 != EMPTY_RECT)
    {
      return rect1;
    }
    else
    {
      return rect2;
    }
  }


  public AreaRectangle clipTopTo(int newHeight)
  {
    int diff = this.height - newHeight;
    // If the requested size is not smaller than the current one, a plain copy is returned. Sizes
    // are never enlarged.
    if (diff > 0)
    {
      // The bottom part is kept, so y moves down by the removed height.
      return new AreaRectangle(this.x, this.y+diff, this.width, newHeight);
    }
    return new AreaRectangle(this);
  }

  public AreaRectangle clipBottomTo(int newHeight)
  {
    int diff = this.height - newHeight;
    if (diff > 0)
    {
      return new AreaRectangle(this.x, this.y, this.width, newHeight);
    }
    return new AreaRectangle(this);
  }

  public AreaRectangle clipLeftTo(int newWidth)
  {
    int diff = this.width - newWidth;
    if (diff > 0)
    {
      return new AreaRectangle(this.x+diff, this.y, newWidth, this.height);
    }
    return new AreaRectangle(this);
  }

  public AreaRectangle clipRightTo(int newWidth)
  {
    int diff = this.width - newWidth;
    if (diff > 0)
    {
      return new AreaRectangle(this.x, this.y, newWidth, this.height);
    }
    return new AreaRectangle(this);
  }



  public AreaRectangle getOrientedRectangle(int angle)
  {
    // For angles other than 90, 180 and 270, this object itself is returned rather than a copy.
    AreaRectangle result = this;
    switch (angle)
    {
    case 90:
      result = new AreaRectangle(this.x, this.y, this.height, this.width);
      break;
    case 270:
      result = new AreaRectangle(this.x, this.y, this.height, this.width);
      break;
    case 180:
      result = new AreaRectangle(this.x, this.y, this.width, this.height);
      break;
    }
    return result;
  }


  public String toString()
  {
    return "x="+x+", y="+y+", width="+width+", height="+height;
  }
}
