package oracle.xdo.template.fo.datatype;

import java.io.Serializable;

/**
 * CombinedRectange is the complement of AreaRectangle
 *  though an AreaRectangle provides metrics for the
 *  content rectangle only, CombinedRectant provides
 *  metrics for both the content and border rectangle
 *  areas.  Therefore, when one is updated, the other
 *  is also updated automatically.
 */
public class CombinedRectangle implements Serializable
{

    //properties:
    private AreaRectangle mArea;
    /**
     * Holds the box after margin, border and padding have been subtracted; for 90 or 270 degrees
     * its width and height are swapped relative to mArea.
     */
    private AreaRectangle mContent;
    private int mDx, mDy, mDWidth, mDHeight;
    /**
     * Only 90 and 270 swap the axes; every other value is treated like 0.
     */
    private int mAngle = 0;

    /**
     * @param area the AreaRectangle containing the
     *   initial bounds of this box.  The content bounds are derived
     *   from it by subtracting margin, border and padding
     * @param padding the padding applied to this area rectangle
     * @param border the borders applied to this area rectangle
     * @param margin the margins applied to this area rectangle
     * @param angle 0->359 - the angle of the text direction
     *   angle is assumed to be divisible by 90
     */
    public CombinedRectangle(AreaRectangle area,
                             Padding padding,
                             BorderContainer border,
                             Margin margin,
                             int angle)
    {
        mArea = new AreaRectangle(area); //copy
        // A separate copy, so shrinking the content never alters mArea.
        mContent = new AreaRectangle(area);

        //create content rect from content
        mContent.subtractMargin(margin);
        mContent.subtractBorder(border);
        mContent.subtractPadding(padding);
        mAngle = angle;

        // The offsets are taken before the swap, so mDWidth and mDHeight describe the unrotated
        // axes; for example an area 100 wide with a 10 inset on each side gives mDWidth = 80 - 100
        // = -20.
        calcDiffs();

        //swap contentRect's h & w if at an angle
        if (angle == 90 || angle == 270)
        {
            // Rotation by 90 or 270 puts content width along the area's height and content height
            // along its width.
            int width = this.mContent.width;

            //w = h
            this.mContent.width = mContent.height;

            //h = w
            this.mContent.height = width;
        }
    }

    /**
     * @param old the CombinedRect to copy
     */
    public CombinedRectangle(CombinedRectangle old)
    {
        mArea = new AreaRectangle(old.mArea);
        mContent = new AreaRectangle(old.mContent);
        mDx = old.mDx;
        mDy = old.mDy;
        mDWidth = old.mDWidth;
        mDHeight = old.mDHeight;
        mAngle = old.mAngle;
    }

    /**
     * setContentRect Takes in a contentRect and sets the
     * internal contentRectangle - this should be done only if
     * the total area is changed (because of absolute block for
     * instance
     * @param content
     */
    public void setContentRect(AreaRectangle content)
    {
        this.mContent = new AreaRectangle(content);  //copy
        // The offsets are recomputed from the content before it is swapped, as in the constructor.
        calcDiffs();
        //swap contentRect's h & w if at an angle
        if (mAngle == 90 || mAngle == 270)
        {
            int width = mContent.width;

            //w = h
            this.mContent.width = mContent.height;

            //h = w
            this.mContent.height = width;
        }
    }

    /**
     * moveLocation translates this box model to a new origin
     * - adds x and y way of translation to area location instances
     * @param x movement along the x axis.  positive values move
     *  away from y-axis, negative values move toward y-axis
     * @param y movement along the y axis.  positive values move
     *  away from x-axis, negative values move toward x-axis
     */
    public void moveLocation(int x, int y)
    {
        mArea.moveLocation (x, y);
        mContent.moveLocation (x, y);
    }

    /**
     * setAreaLocation sets the location of the CombinedRect
     * - sets location of area rect:  receives absolute
     * coordinates and offsets them by the stored content
     * offsets before setting content x and y
     *
     * @param x new x-value for this area rect
     * @param y new y-value for this area rect
     */
    public void setAreaLocation(int x, int y)
    {
        mArea.setLocation (x, y);
        // The content keeps its fixed offset inside the area; for example area (0,0) with mDx = 5
        // puts the content at x = 5.
        mContent.setLocation (x + mDx, y + mDy);
    }

    /**
     * sets content rectangles location
     * and adjusts areaRectangle location
     *
     * @param x new absolute x location
     * @param y new absolute y location
     */
    public void setContentLocation(int x, int y)
    {
        mContent.setLocation (x, y);
        // The inverse of setAreaLocation, so the offset between the two rectangles is preserved.
        mArea.setLocation (x - mDx, y - mDy);
    }

    /**
     * setContentWidth Sets the content width as well
     * as the area width
     * @param width new width value for contentRect instance
     */
    public void setContentWidth(int width)
    {
        this.mContent.width = width;
        // When rotated, content width corresponds to area height, so area height is updated;
        // mDHeight is negative (content minus area), so subtracting it adds the insets back.
        if (mAngle == 90 || mAngle == 270)
            mArea.height = width - mDHeight;
        else
            mArea.width = width - mDWidth;
    }

    /**
     * setContentHeight - sets the contentRect  instance height
     *  and the areaRect height as well
     * @param  height int value
     */
    public void setContentHeight(int height)
    {
        mContent.height = height;
        if (mAngle == 90 || mAngle == 270)
            mArea.width = height - mDWidth;
        else
            mArea.height = height - mDHeight;
    }

    /**
     * setAreaWidth - sets the width of the
     *  area rectangle AND the content
     *  rectangle.
     * @param width int value
     */
    public void setAreaWidth(int width)
    {
        // The area-to-content conversion adds the negative difference; for example area width 100
        // with mDWidth -20 gives content 80.
        mArea.width = width;
        if (mAngle == 90 || mAngle == 270)
            mContent.height = width + mDWidth;
        else
            mContent.width = width + mDWidth;
    }

    /**
     * setAreaHeight - sets the height for the
     *  area rectangle and the content rectangle.
     * @param height
     */
    public void setAreaHeight(int height)
    {
        mArea.height = height;
        if (mAngle == 90 || mAngle == 270)
            mContent.width = height + mDHeight;
        else
            mContent.height = height + mDHeight;
    }

    /**
     * getAreaHeight - returns the area rect instance height
     * @return
     */
    public int getAreaHeight()
    {
        return mArea.height;
    }

    /**
     * getAreaWidth - get the width of the area rect instance
     * @return
     */
    public int getAreaWidth()
    {
        return mArea.width;
    }

    /**
     * getContentHeight - gets the hight of the content rect instance
     * @return
     */
    public int getContentHeight()
    {
        return mContent.height;
    }

    /**
     * getContentWidth - get the width of the content rect instance
     * @return
     */
    public int getContentWidth()
    {
        return mContent.width;
    }

    /**
     * getAreaX  gets the x param of the area rect instance
     * @return
     */
    public int getAreaX()
    {
        return mArea.x;
    }

    /**
     * getAreaY - gets the y-param of the are rect instance
     * @return
     */
    public int getAreaY()
    {
        return mArea.y;
    }

    /**
     * getContentX - get the x-param of the content rect instance
     * @return
     */
    public int getContentX()
    {
        return mContent.x;
    }

    /**
     * getContentY - gets the y-param of the
     *  content rect instance
     *
     * @return int value
     */
    public int getContentY()
    {
        return mContent.y;
    }

    /**
     * changeY adds the new value to the origin
     *  of the AreaRect AND the content Rect
     *
     * @param y the amount to change
     */
    public void changeY(int y)
    {
        mArea.y += y;
        mContent.y += y;
    }

    /**
     * changeX adds the new value to the origin
     *  of the AreaRect AND the contentRect
     *
     * @param x the amounte to change
     */
    public void changeX(int x)
    {
        mArea.x += x;
        mContent.x += x;
    }

    /**
     * changeAreaWidth adds to the width of the contentRect and areaRect
     *
     * @param w
     */
    public void changeAreaWidth(int w)
    {
        // The same delta applies to both rectangles, so the insets stay unchanged.
        mArea.width+=w;
        if (mAngle == 90 || mAngle == 270)
            mContent.height += w;
        else
            mContent.width += w;
    }

    /**
     * changeAreaHeight - changes the hight of the area rect and
     * the content rect at the same time
     * @param h int h to change
     */
    public void changeAreaHeight(int h)
    {
        mArea.height += h;
        if (mAngle == 90 || mAngle == 270)
            mContent.width += h;
        else
            mContent.height += h;
    }

    /**
     * changeContentWidth - int w updates area rect and
     * content rect width and height
     * @param w
     */
    public void changeContentWidth(int w)
    {
        mContent.width += w;
        if (mAngle == 90 || mAngle == 270)
            mArea.height += w;
        else
            mArea.width += w;
    }

    /**
     * changeContentHeight - change the content of
     * the contentRect instance AND the areaRect instance
     *
     * @param h dh to change
     */
    public void changeContentHeight(int h)
    {
        mContent.height += h;
        if (mAngle == 90 || mAngle == 270)
            mArea.width += h;
        else
            mArea.height += h;
    }

    /**
     * getContentRect returns a copy of the content
     * rectangle.  This copy can be altered w/o
     * affecting the areachanger (this) copy
     *
     * @return
     */
    public AreaRectangle getContentRect()
    {
        return new AreaRectangle(mContent);
    }

    /**
     * gets a copy of the
     * areaRect - AreaRectangle instance locaed in this class
     * @return
     */
    public AreaRectangle getAreaRect()
    {
        return new AreaRectangle(mArea);
    }

    /**
     * setAreaX sets the x value of the
     * area rectangle and the content rectangle
     * @param x
     */
    public void setAreaX(int x)
    {
        mArea.x = x;
        mContent.x = x + mDx;
    }

    /**
     * setAreaY sets the y value of the areaRect
     * as well as the contentRect instance
     * @param y
     */
    public void setAreaY(int y)
    {
        mArea.y = y;
        mContent.y = y + mDy;
    }

    /**
     * setContentX sets the x value
     * for the ContentRect instance as well
     * as the areaRect instance
     *
     * @param x
     */
    public void setContentX(int x)
    {
        mContent.x = x;
        mArea.x = x - mDx;
    }

    /**
     * set the y value of the contentRect
     *  instance.  The y value of the areaRect changes
     *  as well.
     * @param y the Y value to set for contentrect
     */
    public void setContentY(int y)
    {
        mContent.y = y;
        mArea.y = y - mDy;
    }

    /**
     * getContentPredefinedWidth returns the given width
     *  adjusted by the width difference of this area rect.
     *
     * @param w the predefined width
     */
    public int getContentPredefinedWidth(int w)
    {
        // The difference does not change with the angle here, so the width is not swapped for
        // rotated boxes.
        return w + mDWidth;
    }

    /**
     * getContentPredefinedHeight returns the given height
     *  adjusted by the height difference of this area rect.
     *
     * @param h the predefined height
     */
    public int getContentPredefinedHeight(int h)
    {
        return h + mDHeight;
    }

    // Calculate the difference between the sizes of the Content
    // and Area Rectangles; provide the size parameters of the Area Rectangle
    // in terms of the Content Rectangle.
    private void calcDiffs()
    {
        // The differences are content minus area, so the width and height differences are usually
        // negative, while x and y are positive offsets into the area.
        mDx = this.mContent.x - this.mArea.x;
        mDy = this.mContent.y - this.mArea.y;
        mDWidth = this.mContent.width - this.mArea.width;
        mDHeight = this.mContent.height - this.mArea.height;
    }

}
