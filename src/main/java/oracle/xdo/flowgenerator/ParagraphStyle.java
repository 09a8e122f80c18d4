package oracle.xdo.flowgenerator;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

import oracle.xdo.common.io.tree.LeafDataFactory;

/**
 * This is a container class which describes the various paragraph related properties.
 * This contains the paragraph properties such as the alignment, margins and indentation
 * as well as the properties of the text within the paragraph such as the Font.<br>
 * The properties can be written to and read from a data stream.
 *
 * @see oracle.xdo.flowgenerator.Paragraph
 *
 */
public class ParagraphStyle
  implements ParagraphStyleInf
{
    /**
     * Constructor
     */
    public ParagraphStyle()
    {
      init();
    }

    /**
     * This method initializes the object to all default values 
     * (if you implement a method to reset the object to defaults then call this method)
     */
    private void init()
    {
      // Sets the defaults for every field except mDirection, mKeepTogether and mKeepWithNext,
      // which keep the values from their field initializers.
      mAlignment = ALIGN_START;
      // The NOT_SET constants are 0, so "not set" cannot be told apart from an explicit indent or
      // margin of 0.
      mFirstLineIndent = INDENT_NOT_SET;
      mSpaceBefore = MARGIN_NOT_SET;
      mSpaceAfter = MARGIN_NOT_SET;
      mStartMargin = MARGIN_NOT_SET;
      mEndMargin = MARGIN_NOT_SET;
      // A negative value marks line height and the border widths as unset, and -1 marks the colors
      // as unset. A real width of 0 therefore stays different from "not set".
      mLineHeight = -1f;
      mLineSpacingType = LINE_SPACING_NOT_SET;

      // Border defaults
      mTopBorderType = 7;
      mTopBorderWidth = -1f;
      mTopBorderColor = -1;
      mBottomBorderType = 7;
      mBottomBorderWidth = -1f;
      mBottomBorderColor = -1;
      mStartBorderType = 7;
      mStartBorderWidth = -1f;
      mStartBorderColor = -1;
      mEndBorderType = 7;
      mEndBorderWidth = -1f;
      mEndBorderColor = -1;
      mBackgroundColor = -1;
      mHeaderLevel = 0;  // body level
      mTabStops = null;
      mTabStopTypes = null;
      mTabStopStyles = null;

      mCurrentFont = null;
      mParagraphHeight = -1f;
    }

    /**
     * This method is used to obtain a reference to the Font object
     * which holds the font settings for the text in this
     * paragraph.
     *
     * @return A Font reference
     * @see Font
     */
    public Font getCurrentFont()
    {
      return mCurrentFont;
    }


    /**
     * This method is used when a new font is set within this paragraph.
     *
     * @param f A reference to the new font that the paragraph will use
     * @see Font
     */
    public void setCurrentFont(Font f)
    {
      mCurrentFont = f;
    }


    /**
     * Set the paragraph alignment
     *
     * @param align A member of the ALIGN_* constants
     * @see Paragraph#ALIGN_CENTER
     * @see Paragraph#ALIGN_END
     * @see Paragraph#ALIGN_JUSTIFY
     * @see Paragraph#ALIGN_START
     */
    public void  setAlignment (int align)
    {
      mAlignment = align;
    }

    /**
     * Returns the text alignment within the paragraph
     *
     * @return One of the ALIGN_* constants of this interface
     * @see ParagraphStyleInf#ALIGN_CENTER
     * @see ParagraphStyleInf#ALIGN_END
     * @see ParagraphStyleInf#ALIGN_JUSTIFY
     * @see ParagraphStyleInf#ALIGN_START
     */
    public int getAlignment()
    {
      return mAlignment;
    }


    /**
     * Set the value in type of <i>UNIT_TWIP</i>
     *
     * @param size The indent for the first row of text in this paragraph. Negative values indicies that
     * the first line is indented outside the rest of the paragraph.
     */
    public void setFirstLineIndent(float size)
    {
      mFirstLineIndent = size;
    }

    /**
     * Returns the first line indent value.
     *
     * @return The first line indent value in the type of <i>UNIT_TWIP</i>
     */
    public float getFirstLineIndent()
    {
      return mFirstLineIndent;
    }


    /**
     * Set the space before the start of the paragraph. This value is in the type of <i>UNIT_TWIP</i>
     *
     * @param space The space before the start of the paragraph.
     */
    public void setSpaceBefore(float space)
    {
      mSpaceBefore = space;
    }

    /**
     * Returns the value of the space before the start of the paragraph.
     *
     * @return The space before the start of the paragraph in the type of <i>UNIT_TWIP</i>.
     */
    public float getSpaceBefore()
    {
      return mSpaceBefore;
    }


    /**
     * Sets the space after the paragraph. This value is in the type of <i>UNIT_TWIP<i>
     *
     * @param space the space after the paragraph.
     */

    public void setSpaceAfter(float space)
    {
      mSpaceAfter = space;
    }

    /**
     * Returns the value of the space after the paragraph.
     *
     * @return the space after the paragraph (in the type of <i>UNIT_TWIP</i>.
     */
    public float getSpaceAfter()
    {
      return mSpaceAfter;
    }


    /**
     * Sets the end margin of the paragraph.
     *
     * @param margin The end margin for the paragraph.
     */
    public void setEndMargin(float margin)
    {
      mEndMargin = margin;
    }


    /**
     * returns the end margin for the paragraph.
     *
     * @return The current end margin.
     */
    public float getEndMargin()
    {
      return mEndMargin;
    }

    /**
     * Sets the start margin of the paragraph.
     *
     * @param margin The start margin for the paragraph.
     */
    public void setStartMargin(float margin)
    {
      mStartMargin = margin;
    }


    /**
     * returns the start margin for the paragraph.
     *
     * @return The current start margin.
     */
    public float getStartMargin()
    {
      return mStartMargin;
    }

    /**
     * Set the border type for the top, left, right and bottom borders for this
     * paragraph.
     *
     * @param type the type of the border as defined in BorderType interface
     * @see BorderType
     */
    public void setBorderType(int type)
    {
      // Sets all four sides through their own setters, so a later per-side call can still override
      // a single border.
      setTopBorderType(type);
      setBottomBorderType(type);
      setStartBorderType(type);
      setEndBorderType(type);
    }

    /**
     * Set the border width for the top, left, right and bottom borders for this
     * paragraph.
     *
     * @param width the width of the border value in in the type of <i>UNIT_EN</i>.
     */
    public void setBorderWidth(float width)
    {
      setTopBorderWidth(width);
      setBottomBorderWidth(width);
      setStartBorderWidth(width);
      setEndBorderWidth(width);
    }

    /**
     * Set the border color of all four border for this paragraph.
     *
     * @param color The RGB color of the border.
     */
    public void setBorderColor(int color)
    {
      setTopBorderColor(color);
      setBottomBorderColor(color);
      setStartBorderColor(color);
      setEndBorderColor(color);
    }

    /**
     * Sets the top border type for this paragraph
     *
     * @param type A member of the LINE_* constants of BorderType interface
     * @see oracle.xdo.flowgenerator.BorderType#LINE_DASHED
     * @see oracle.xdo.flowgenerator.BorderType#LINE_DOTTED
     * @see oracle.xdo.flowgenerator.BorderType#LINE_FINE_DASHES
     * @see oracle.xdo.flowgenerator.BorderType#LINE_LARGE_THICK_LARGE_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_LARGE_THICK_MEDIUM_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_LARGE_THICK_SMALL_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_MEDIUM_THICK_LARGE_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_MEDIUM_THICK_SMALL_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SINGLE
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SMALL_THICK_LARGE_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SMALL_THICK_MEDIUM_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SMALL_THICK_SMALL_GAP
     */
    public void setTopBorderType(int type)
    {
      mTopBorderType = type;
    }

    /**
     * Returns the top border type for this paragraph
     *
     * @return One of the LINE_* constants of BorderType interface
     * @see oracle.xdo.flowgenerator.BorderType#LINE_DASHED
     * @see oracle.xdo.flowgenerator.BorderType#LINE_DOTTED
     * @see oracle.xdo.flowgenerator.BorderType#LINE_FINE_DASHES
     * @see oracle.xdo.flowgenerator.BorderType#LINE_LARGE_THICK_LARGE_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_LARGE_THICK_MEDIUM_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_LARGE_THICK_SMALL_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_MEDIUM_THICK_LARGE_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_MEDIUM_THICK_SMALL_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SINGLE
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SMALL_THICK_LARGE_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SMALL_THICK_MEDIUM_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SMALL_THICK_SMALL_GAP
     */
    public int getTopBorderType()
    {
      return mTopBorderType;
    }

    /**
     * Set the top border width (in the type of<i>UNIT_EN</i>) for this paragraph
     *
     * @param width The border width value
     */
    public void setTopBorderWidth(float width)
    {
      mTopBorderWidth = width;
    }

    /**
     * Returns the top border width value for this paragraph
     *
     * @return The top border width value (in the type of <i>UNIT_EN</i>)
     */
    public float getTopBorderWidth()
    {
      return mTopBorderWidth;
    }

    /**
     * Set the top border color for this paragraph
     *
     * @param color In a 24 bit RGB format
     */
    public void setTopBorderColor(int color)
    {
      mTopBorderColor = color;
    }

    /**
     * Returns the border color of the top border of this paragraph
     * @return The color in the 24bit format 00RRGGBB
     */
    public int getTopBorderColor()
    {
      return mTopBorderColor;
    }

    /**
     * Set the bottom border type for this paragraph
     *
     * @param type One of the LINE_* constants of the BorderType interface
     * @see oracle.xdo.flowgenerator.BorderType#LINE_DASHED
     * @see oracle.xdo.flowgenerator.BorderType#LINE_DOTTED
     * @see oracle.xdo.flowgenerator.BorderType#LINE_FINE_DASHES
     * @see oracle.xdo.flowgenerator.BorderType#LINE_LARGE_THICK_LARGE_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_LARGE_THICK_MEDIUM_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_LARGE_THICK_SMALL_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_MEDIUM_THICK_LARGE_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_MEDIUM_THICK_SMALL_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SINGLE
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SMALL_THICK_LARGE_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SMALL_THICK_MEDIUM_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SMALL_THICK_SMALL_GAP
     */
    public void setBottomBorderType(int type)
    {
      mBottomBorderType = type;
    }

    /**
     * Returns the bottom border type for this paragraph
     *
     * @return The bottom border type
     * @see oracle.xdo.flowgenerator.BorderType#LINE_DASHED
     * @see oracle.xdo.flowgenerator.BorderType#LINE_DOTTED
     * @see oracle.xdo.flowgenerator.BorderType#LINE_FINE_DASHES
     * @see oracle.xdo.flowgenerator.BorderType#LINE_LARGE_THICK_LARGE_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_LARGE_THICK_MEDIUM_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_LARGE_THICK_SMALL_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_MEDIUM_THICK_LARGE_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_MEDIUM_THICK_SMALL_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SINGLE
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SMALL_THICK_LARGE_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SMALL_THICK_MEDIUM_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SMALL_THICK_SMALL_GAP
     */
    public int getBottomBorderType()
    {
      return mBottomBorderType;
    }

    /**
     * Set the bottom border width for this paragraph
     *
     * @param width The bottom border width  in the type of <i>UNIT_EN</i>.
     */
    public void setBottomBorderWidth(float width)
    {
      mBottomBorderWidth = width;
    }

    /**
     * Returns the bottom border width for this paragraph
     *
     * @return The bottom border width  in the type of <i>UNIT_EN</i>
     */
    public float getBottomBorderWidth()
    {
      return mBottomBorderWidth;
    }

    /**
     * Sets the bottom border color for this paragraph
     *
     * @param color The border color in RGB format
     */
    public void setBottomBorderColor(int color)
    {
      mBottomBorderColor = color;
    }

    /**
     * Returns the bottom border color of this paragraph
     *
     * @return The border color in RGB format
     */
    public int getBottomBorderColor()
    {
      return mBottomBorderColor;
    }

    /**
     * Set the start (left) border type for this paragraph
     *
     * @param type The line type
     * @see oracle.xdo.flowgenerator.BorderType#LINE_DASHED
     * @see oracle.xdo.flowgenerator.BorderType#LINE_DOTTED
     * @see oracle.xdo.flowgenerator.BorderType#LINE_FINE_DASHES
     * @see oracle.xdo.flowgenerator.BorderType#LINE_LARGE_THICK_LARGE_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_LARGE_THICK_MEDIUM_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_LARGE_THICK_SMALL_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_MEDIUM_THICK_LARGE_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_MEDIUM_THICK_SMALL_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SINGLE
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SMALL_THICK_LARGE_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SMALL_THICK_MEDIUM_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SMALL_THICK_SMALL_GAP
     */
    public void setStartBorderType(int type)
    {
      mStartBorderType = type;
    }

    /**
     * Get the start (left) border type for this paragraph
     * @return The border type
     * @see oracle.xdo.flowgenerator.BorderType#LINE_DASHED
     * @see oracle.xdo.flowgenerator.BorderType#LINE_DOTTED
     * @see oracle.xdo.flowgenerator.BorderType#LINE_FINE_DASHES
     * @see oracle.xdo.flowgenerator.BorderType#LINE_LARGE_THICK_LARGE_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_LARGE_THICK_MEDIUM_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_LARGE_THICK_SMALL_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_MEDIUM_THICK_LARGE_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_MEDIUM_THICK_SMALL_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SINGLE
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SMALL_THICK_LARGE_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SMALL_THICK_MEDIUM_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SMALL_THICK_SMALL_GAP
     */
    public int getStartBorderType()
    {
      return mStartBorderType;
    }

    /**
     * Sets the border width for the start (left) border for this paragraph.
     *
     * @param width The border width in the type of <i>UNIT_EN</i>.
     */
    public void setStartBorderWidth(float width)
    {
      mStartBorderWidth = width;
    }

    /**
     * Get the start (left) border width for this paragraph
     *
     * @return The left border width in the type of <i>UNIT_EN</i>.
     */
    public float getStartBorderWidth()
    {
      return mStartBorderWidth;
    }

    /**
     * Sets the start (left) border color for this paragraph
     *
     * @param color The border color in RGB format
     */
    public void setStartBorderColor(int color)
    {
      mStartBorderColor = color;
    }

    /**
     * Returns the start (left) border color for this paragraph
     *
     * @return The border color in RGB format
     */
    public int getStartBorderColor()
    {
      return mStartBorderColor;
    }

    /**
     * Set the end (right) border type for this paragraph
     *
     * @param type The line type
     * @see oracle.xdo.flowgenerator.BorderType#LINE_DASHED
     * @see oracle.xdo.flowgenerator.BorderType#LINE_DOTTED
     * @see oracle.xdo.flowgenerator.BorderType#LINE_FINE_DASHES
     * @see oracle.xdo.flowgenerator.BorderType#LINE_LARGE_THICK_LARGE_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_LARGE_THICK_MEDIUM_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_LARGE_THICK_SMALL_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_MEDIUM_THICK_LARGE_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_MEDIUM_THICK_SMALL_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SINGLE
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SMALL_THICK_LARGE_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SMALL_THICK_MEDIUM_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SMALL_THICK_SMALL_GAP
     */
    public void setEndBorderType(int type)
    {
      mEndBorderType = type;
    }

    /**
     * Returns the end (right) border type for this paragraph
     *
     * @return The border type
     * @see oracle.xdo.flowgenerator.BorderType#LINE_DASHED
     * @see oracle.xdo.flowgenerator.BorderType#LINE_DOTTED
     * @see oracle.xdo.flowgenerator.BorderType#LINE_FINE_DASHES
     * @see oracle.xdo.flowgenerator.BorderType#LINE_LARGE_THICK_LARGE_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_LARGE_THICK_MEDIUM_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_LARGE_THICK_SMALL_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_MEDIUM_THICK_LARGE_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_MEDIUM_THICK_SMALL_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SINGLE
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SMALL_THICK_LARGE_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SMALL_THICK_MEDIUM_GAP
     * @see oracle.xdo.flowgenerator.BorderType#LINE_SMALL_THICK_SMALL_GAP
     */
    public int getEndBorderType()
    {
      return mEndBorderType;
    }

    /**
     * Set the border width for the end (right) border of this paragraph
     *
     * @param width The border width in the type of <i>UNIT_EN</i>.
     */
    public void setEndBorderWidth(float width)
    {
      mEndBorderWidth = width;
    }

    /**
     * Returns the end (right) border width for this paragraph
     *
     * @return The border width in the type of <i>UNIT_EN</i>.
     */
    public float getEndBorderWidth()
    {
      return mEndBorderWidth;
    }

    /**
     * Sets the end (right) border color for this paragraph
     *
     * @param color The border color in RGB format
     */
    public void setEndBorderColor(int color)
    {
      mEndBorderColor = color;
    }

    /**
     * Returns the end (right) border color for this paragraph.
     *
     * @return The end border color in RGB format
     */
    public int getEndBorderColor()
    {
      return mEndBorderColor;
    }

    /**
     * Sets the background color of the paragraph
     *
     * @param color The color of the background in RGB format
     */
    public void setBackgroundColor(int color)
    {
      mBackgroundColor = color;
    }

    /**
     * Returns the background color of the paragraph
     *
     * @return The background color in RGB format
     */
    public int getBackgroundColor()
    {
      return mBackgroundColor;
    }

    /**
     * Set the line height type
     * @param type One of the LINE_SPACING* constants of this paragraph
     * @see ParagraphStyleInf#LINE_SPACING_AT_LEAST
     * @see ParagraphStyleInf#LINE_SPACING_EXACTLY
     * @see ParagraphStyleInf#LINE_SPACING_MULTIPLE
     * @see ParagraphStyleInf#LINE_SPACING_NOT_SET
     * @see #setLineHeight
     */
    public void setLineLineSpacingType(int type)
    {
      mLineSpacingType = type;
    }

    /**
     * Returns the line spacing type
     * @return One of the values LINE_SPACING_* constants, the default is LINE_SPACING_NOT_SET
     * @see #getLineHeight
     */
    public int getLineLineSpacingType()
    {
      return mLineSpacingType;
    }

    /**
     * Sets the line height of the paragraph. The interpretation of this value is dependent on the line height
     * type (return value of getLineLineSpacingType).
     *
     * @param height the height of the line in the type of <i>UNIT_EN</i>
     * @see #getLineLineSpacingType
     */
    public void setLineHeight(float height)
    {
      mLineHeight = height;
    }

    /**
     * Returns the line height of the paragraph
     *
     * @return The line height for this paragraph in the type of <i>UNIT_EN</i>.
     * The value needs to be interpreted based on the line spacing type (return value of
     * getLineLineSpacingType).
     *
     * @see #getLineLineSpacingType
     */
    public float getLineHeight()
    {
      return mLineHeight;
    }

    /**
     * Sets the direction of the paragraph
     * @param direction One of the direction constants
     * @see ParagraphStyleInf#DIRECTION_AUTO
     * @see ParagraphStyleInf#DIRECTION_LTR
     * @see ParagraphStyleInf#DIRECTION_RTL
     */
    public void setDirection (int direction)
    {
      mDirection = direction;
    }

    /**
     * Returns the direction of the paragraph
     * @return One of the direction constants
     * @see ParagraphStyleInf#DIRECTION_AUTO
     * @see ParagraphStyleInf#DIRECTION_LTR
     * @see ParagraphStyleInf#DIRECTION_RTL
     */
    public int getDirection()
    {
      return mDirection;
    }

    /**
     * This method sets the paragraph's level in the document.
     *
     * @param level The a value of <i>0</i> specifies that this is body level.
     */
    public void setHeaderLevel(int level)
    {
      mHeaderLevel = level;
    }

    /**
     * This method returns the paragraph's level in the document.
     *
     * @return The level of the list object or <i>0</i> if it is at the body level of the document
     */
    public int getHeaderLevel()
    {
      return mHeaderLevel;
    }

    /**
     * This method returns the paragraph's tab stops.
     *
     * @return The paragraph's tab stops
     */
    public float[] getTabStops()
    {
      return mTabStops;
    }

    /**
     * This method sets the paragraph's tab stops. Here is an example:<br>
     *
     * <pre>
     *  // First tab stop is at 1000th of a twip from the start margin
     *  // and second at 2000th of a twip from the start margin
     *  float tabStops[] = new float[]  {1000, 2000};
     *  int tabStopTypes[] = new int[]  {Paragraph.TAB_LEFT,
     *                                   Paragraph.TAB_CENTER};
     *  // The leaders of the first tab stop is filled with middledots and
     *  // the other one with dots.
     *  int tabStopStyles[] = new int[] {Paragraph.TAB_STYLE_MIDDLEDOTS,
     *                                   Paragraph.TAB_STYLE_DOTS};
     *  p.setTabStops(tabStops);
     *  p.setTabStopTypes(tabStopTypes);
     *  p.setTabStopStyles(tabStopStyles);
     * </pre>
     *
     * @param tabStops The paragraph's tab stops.
     */
    public void setTabStops(float[] tabStops)
    {
      // Stores the caller's array without copying it, so later changes to that array change this
      // style, including its equals and hashCode. The same holds for the types and styles setters
      // and for the getters, which return the stored array.
      mTabStops = tabStops;
    }

    /**
     * This method returns types corresponding with the tab stops.
     *
     * @return Array of tab stop types corresponding with paragraph's tab stops.
     */
    public int[] getTabStopTypes()
    {
      return mTabStopTypes;
    }

    /**
     * This method sets types corresponding with the tab stops.
     *
     * @param tabStopTypes Array of tab stop types corresponding with paragraph's tab stops.
     */
    public void setTabStopTypes(int[] tabStopTypes)
    {
      mTabStopTypes = tabStopTypes;
    }

    /**
     * This method returns styles corresponding with the tab stops.
     *
     * @return Array of tab stop styles corresponding with paragraph's tab stops.
     */
    public int[] getTabStopStyles()
    {
      return mTabStopStyles;
    }

    /**
     * This method sets styles corresponding with the tab stops.
     *
     * @param tabStopStyles Array of tab stop styles corresponding with paragraph's tab stops.
     */
    public void setTabStopStyles(int[] tabStopStyles)
    {
      mTabStopStyles = tabStopStyles;
    }

    /**
     * Returns the keep together property
     * @return true if the paragraph will be kept together
     */
    public boolean getKeepTogether()
    {
      return mKeepTogether;
    }

    /**
     * Sets the keep together property
     * @param keepTogether true if the paragraph will be kept together
     */
    public void setKeepTogether(boolean keepTogether)
    {
      mKeepTogether = keepTogether;
    }

    /**
     * Returns the keep with next property
     * @return true if this paragraph will be kept with the next
     */
    public boolean getKeepWithNext()
    {
      return mKeepWithNext;
    }

    /**
     * Sets the keep with next property
     * @param keepWithNext true if this paragraph will be kept with the next
     */
    public void setKeepWithNext(boolean keepWithNext)
    {
      mKeepWithNext = keepWithNext;
    }


    /** 
     * Returns the paragrah mark's height in the unit of <i>UNIT_EN</i>. This is not height of the first line of the paragraphf. 
     *
     * @return a value less than 0 if it is not set
     */
    public float getParagraphHeight()
    {
      return mParagraphHeight;
    }

    /**
     * Sets the paragrah mark's height. The unit of <i>UNIT_EN</i> must be used. 
     * This value is not the height of the first line. 
     *
     * @param pheight the paragraph mark's height
     *
     * @see #getParagraphHeight
     */
    public void setParagraphHeight(float pheight)
    {
      mParagraphHeight = pheight;
    }



    public void readData(DataInput in, LeafDataFactory ldFac)
    throws IOException
    {
      // The field order here must match writeData exactly, since the stream carries no tags or
      // names. A field added, removed or moved on one side must be changed on the other, or every
      // later value is read as the wrong field.
      mDirection = in.readInt();
      mAlignment = in.readInt();
      mFirstLineIndent = in.readFloat();
      mSpaceBefore = in.readFloat();
      mSpaceAfter = in.readFloat();
      mStartMargin = in.readFloat();
      mEndMargin = in.readFloat();
      mLineHeight = in.readFloat();
      mLineSpacingType = in.readInt();
      mTopBorderType = in.readInt();
      mBottomBorderType = in.readInt();
      mStartBorderType = in.readInt();
      mEndBorderType = in.readInt();
      mTopBorderWidth = in.readFloat();
      mBottomBorderWidth = in.readFloat();
      mStartBorderWidth = in.readFloat();
      mEndBorderWidth = in.readFloat();
      mTopBorderColor = in.readInt();
      mBottomBorderColor = in.readInt();
      mStartBorderColor = in.readInt();
      mEndBorderColor = in.readInt();
      mBackgroundColor = in.readInt();
      mHeaderLevel = in.readInt();

      // Read the tab stops
      int arrSz = in.readInt();
      if (arrSz < 0)
      {
        mTabStops = null;
      }
      else
      {
        mTabStops = new float[arrSz];
        for (int i = 0 ; i < mTabStops.length ; i++)
        {
          mTabStops[i] = in.readFloat ();
        }
      }

      // Read the tab stop types
      int arrSz1 = in.readInt();
      if (arrSz1 < 0)
      {
        mTabStopTypes = null;
      }
      else
      {
        mTabStopTypes = new int[arrSz1];
        for (int i = 0 ; i < mTabStopTypes.length ; i++)
        {
          mTabStopTypes[i] = in.readInt ();
        }
      }

      // Read the tab stop styles
      int arrSz2 = in.readInt();
      if (arrSz2 < 0)
      {
        mTabStopStyles = null;
      }
      else
      {
        mTabStopStyles = new int[arrSz2];
        for (int i = 0 ; i < mTabStopStyles.length ; i++)
        {
          mTabStopStyles[i] = in.readInt ();
        }
      }

      mKeepTogether = in.readBoolean();
      mKeepWithNext = in.readBoolean();

      // Read the font if it exists
      if (in.readShort() != 0)
      {
        // A new Font is always created rather than reused, so a stream read never changes a Font
        // shared with another style.
        mCurrentFont = new Font ();
        mCurrentFont.readData(in, ldFac);
      }
      else
        mCurrentFont = null;


      // The paragraph mark height is the last field of the record, after the font data. This
      // ordering ties the format to Font.writeData writing exactly what Font.readData consumes.
      mParagraphHeight = in.readFloat();    
    }


    /**
     * Writes the style in the fixed order that readData expects. Ints, floats, booleans and shorts
     * use the fixed big-endian sizes of DataOutput.
     */
    public void writeData(DataOutput out, LeafDataFactory ldFac)
    throws IOException
    {
      out.writeInt(mDirection);
      out.writeInt(mAlignment);
      out.writeFloat(mFirstLineIndent);
      out.writeFloat(mSpaceBefore);
      out.writeFloat(mSpaceAfter);
      out.writeFloat(mStartMargin);
      out.writeFloat(mEndMargin);
      out.writeFloat(mLineHeight);
      out.writeInt(mLineSpacingType);
      out.writeInt(mTopBorderType);
      out.writeInt(mBottomBorderType);
      out.writeInt(mStartBorderType);
      out.writeInt(mEndBorderType);
      out.writeFloat(mTopBorderWidth);
      out.writeFloat(mBottomBorderWidth);
      out.writeFloat(mStartBorderWidth);
      out.writeFloat(mEndBorderWidth);
      out.writeInt(mTopBorderColor);
      out.writeInt(mBottomBorderColor);
      out.writeInt(mStartBorderColor);
      out.writeInt(mEndBorderColor);
      out.writeInt (mBackgroundColor);
      out.writeInt (mHeaderLevel);

      // Write the tab stops
      if (mTabStops == null)
        out.writeInt(-1);
      else
      {
        out.writeInt (mTabStops.length);
        for (int i = 0 ; i < mTabStops.length ; i++)
        {
          out.writeFloat (mTabStops[i]);
        }
      }

      // Write the tab stop types
      if (mTabStopTypes == null)
        out.writeInt(-1);
      else
      {
        out.writeInt (mTabStopTypes.length);
        for (int i = 0 ; i < mTabStopTypes.length ; i++)
        {
          out.writeInt (mTabStopTypes[i]);
        }
      }

      // Write the tab stop styles
      if (mTabStopStyles == null)
        out.writeInt(-1);
      else
      {
        out.writeInt (mTabStopStyles.length);
        for (int i = 0 ; i < mTabStopStyles.length ; i++)
        {
          out.writeInt (mTabStopStyles[i]);
        }
      }

      out.writeBoolean (mKeepTogether);
      out.writeBoolean (mKeepWithNext);

      // Write the font if it exists
      if (mCurrentFont == null)
        out.writeShort(0);  // Font is not defined
      else
      {
        out.writeShort(1);
        mCurrentFont.writeData(out, ldFac);
      }

      out.writeFloat (mParagraphHeight);    
    }

    /**
     * This method copies all data properties of this object to the specified ParagraphStyle.
     *
     * @param r The object to which properties will be copied. It can't be <i>null</i>.
     * @return<i>r</i>
     */
    public ParagraphStyle copyTo (ParagraphStyle r)
    {
      r.mDirection = mDirection;
      r.mAlignment = mAlignment;
      r.mFirstLineIndent = mFirstLineIndent;
      r.mSpaceBefore = mSpaceBefore;
      r.mSpaceAfter = mSpaceAfter;
      r.mStartMargin = mStartMargin;
      r.mEndMargin = mEndMargin;
      r.mLineHeight = mLineHeight;
      r.mLineSpacingType = mLineSpacingType;
      r.mTopBorderType = mTopBorderType;
      r.mBottomBorderType = mBottomBorderType;
      r.mStartBorderType = mStartBorderType;
      r.mEndBorderType = mEndBorderType;
      r.mTopBorderWidth = mTopBorderWidth;
      r.mBottomBorderWidth = mBottomBorderWidth;
      r.mStartBorderWidth = mStartBorderWidth;
      r.mEndBorderWidth = mEndBorderWidth;
      r.mTopBorderColor = mTopBorderColor;
      r.mBottomBorderColor = mBottomBorderColor;
      r.mStartBorderColor = mStartBorderColor;
      r.mEndBorderColor = mEndBorderColor;
      r.mBackgroundColor = mBackgroundColor;
      r.mHeaderLevel = mHeaderLevel;

      // Copy the tab stops
      r.mTabStops = mTabStops;

      r.mTabStopTypes = mTabStopTypes;
      r.mTabStopStyles = mTabStopStyles;
      r.mKeepTogether = mKeepTogether;
      r.mKeepWithNext = mKeepWithNext;
      r.mCurrentFont = mCurrentFont;
      r.mParagraphHeight = mParagraphHeight;

      return r;
    }

    /* Paragraph properties */
    private int mDirection = DIRECTION_AUTO;

    private int mAlignment;
    private float mFirstLineIndent;
    private float mSpaceBefore;
    private float mSpaceAfter;
    private float mStartMargin;
    private float mEndMargin;

    private float mLineHeight;
    private int mLineSpacingType;

    private int mTopBorderType;
    private int mBottomBorderType;
    private int mStartBorderType;
    private int mEndBorderType;
    private float mTopBorderWidth;
    private float mBottomBorderWidth;
    private float mStartBorderWidth;
    private float mEndBorderWidth;
    private int mTopBorderColor;
    private int mBottomBorderColor;
    private int mStartBorderColor;
    private int mEndBorderColor;
    private int mBackgroundColor;
    private int mHeaderLevel;
    private float[] mTabStops;
    private int[] mTabStopTypes;
    private int [] mTabStopStyles;
    private boolean mKeepTogether = false;
    private boolean mKeepWithNext = false;
    private Font mCurrentFont = null;
    private float mParagraphHeight;

    /**
     * Floats are compared with ==, so 0.0f equals -0.0f but a NaN field never equals itself. That
     * makes a style holding NaN unequal even to itself, apart from the identity check above.
     */
    public boolean equals(Object o2)
    {
      if (this == o2)
        return true;

      // The instanceof test already rejects null; the explicit null check only makes that plain.
      if ((o2 == null) || !(o2 instanceof ParagraphStyle))
        return false;

      ParagraphStyle cmp2 = (ParagraphStyle) o2;

      return  (this.mDirection == cmp2.mDirection)
          &&  (this.mAlignment == cmp2.mAlignment)
          &&  (this.mFirstLineIndent == cmp2.mFirstLineIndent)
          &&  (this.mSpaceBefore == cmp2.mSpaceBefore)
          &&  (this.mSpaceAfter == cmp2.mSpaceAfter)
          &&  (this.mStartMargin == cmp2.mStartMargin)
          &&  (this.mEndMargin == cmp2.mEndMargin)
          &&  (this.mLineHeight == cmp2.mLineHeight)
          &&  (this.mLineSpacingType == cmp2.mLineSpacingType)
          &&  (this.mTopBorderType == cmp2.mTopBorderType)
          &&  (this.mBottomBorderType == cmp2.mBottomBorderType)
          &&  (this.mStartBorderType == cmp2.mStartBorderType)
          &&  (this.mEndBorderType == cmp2.mEndBorderType)
          &&  (this.mTopBorderWidth == cmp2.mTopBorderWidth)
          &&  (this.mBottomBorderWidth == cmp2.mBottomBorderWidth)
          &&  (this.mStartBorderWidth == cmp2.mStartBorderWidth)
          &&  (this.mEndBorderWidth == cmp2.mEndBorderWidth)
          &&  (this.mTopBorderColor == cmp2.mTopBorderColor)
          &&  (this.mBottomBorderColor == cmp2.mBottomBorderColor)
          &&  (this.mStartBorderColor == cmp2.mStartBorderColor)
          &&  (this.mEndBorderColor == cmp2.mEndBorderColor)
          &&  (this.mBackgroundColor == cmp2.mBackgroundColor)
          &&  (this.mHeaderLevel == cmp2.mHeaderLevel)
          &&  (this.mTabStops== null ? cmp2.mTabStops == null
                                     : Arrays.equals(mTabStops, cmp2.mTabStops))
          &&  (this.mTabStopTypes == null ? cmp2.mTabStopTypes == null
                                          : Arrays.equals(mTabStopTypes, cmp2.mTabStopTypes))
          &&  (this.mTabStopStyles == null ? cmp2.mTabStopStyles == null
                                           : Arrays.equals(mTabStopStyles, cmp2.mTabStopStyles))
          &&  (this.mKeepTogether == cmp2.mKeepTogether)
          &&  (this.mKeepWithNext == cmp2.mKeepWithNext)
          &&  (this.mCurrentFont == null ? cmp2.mCurrentFont == null
                                         : mCurrentFont.equals(cmp2.mCurrentFont))
          &&  (this.mParagraphHeight == cmp2.mParagraphHeight);
    }


    /**
     * The hash must agree with equals: equal styles must give equal hashes. floatToRawIntBits
     * gives different bits for 0.0f and -0.0f, which equals treats as the same, so a style holding
     * -0.0f can hash differently from one that equals it.
     */
    public int hashCode()
    {
      int hcode = 0;

      // Each step shifts the hash built so far before mixing in the next field, so the same values
      // placed in different fields usually hash differently.
      hcode ^= (hcode << 1) ^ mDirection;
      hcode ^= (hcode << 1) ^ mAlignment;
      hcode ^= (hcode << 1) ^ Float.floatToRawIntBits(mFirstLineIndent);
      hcode ^= (hcode << 1) ^ Float.floatToRawIntBits(mSpaceBefore);
      hcode ^= (hcode << 1) ^ Float.floatToRawIntBits(mSpaceAfter);
      hcode ^= (hcode << 1) ^ Float.floatToRawIntBits(mStartMargin);
      hcode ^= (hcode << 1) ^ Float.floatToRawIntBits(mEndMargin);
      hcode ^= (hcode << 1) ^ Float.floatToRawIntBits(mLineHeight);
      hcode ^= (hcode << 1) ^ mLineSpacingType;
      hcode ^= (hcode << 1) ^ mTopBorderType;
      hcode ^= (hcode << 1) ^ mBottomBorderType;
      hcode ^= (hcode << 1) ^ mStartBorderType;
      hcode ^= (hcode << 1) ^ mEndBorderType;
      hcode ^= (hcode << 1) ^ Float.floatToRawIntBits(mTopBorderWidth);
      hcode ^= (hcode << 1) ^ Float.floatToRawIntBits(mBottomBorderWidth);
      hcode ^= (hcode << 1) ^ Float.floatToRawIntBits(mStartBorderWidth);
      hcode ^= (hcode << 1) ^ Float.floatToRawIntBits(mEndBorderWidth);
      hcode ^= (hcode << 1) ^ mTopBorderColor;
      hcode ^= (hcode << 1) ^ mBottomBorderColor;
      hcode ^= (hcode << 1) ^ mStartBorderColor;
      hcode ^= (hcode << 1) ^ mEndBorderColor;
      hcode ^= (hcode << 1) ^ mBackgroundColor;
      hcode ^= (hcode << 1) ^ mHeaderLevel;

      // A null array adds nothing, so a null array and an array whose Arrays.hashCode is 0 hash
      // the same. This is allowed, since equal hashes need not mean equal styles.
      if (mTabStops != null)
        hcode ^= Arrays.hashCode(mTabStops);

      if (mTabStopTypes != null)
        hcode ^= Arrays.hashCode(mTabStopTypes);

      if (mTabStopStyles != null)
        hcode ^= Arrays.hashCode(mTabStopStyles);

      // Both flags add the same 1, so true/false and false/true give the same hash.
      hcode += mKeepTogether ? 1 : 0;
      hcode += mKeepWithNext ? 1 : 0;

      // The font's hash is mixed in only when a font is set.
      if (mCurrentFont != null)
        hcode ^= mCurrentFont.hashCode();

      // add the hashcode for the paragraph mark's height
      hcode ^= (hcode << 1) ^ Float.floatToRawIntBits(mParagraphHeight);

      return hcode;
    }
}
