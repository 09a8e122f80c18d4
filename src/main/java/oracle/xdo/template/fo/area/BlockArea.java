/*
 * Builds a block-level layout area from formatting-object properties and writes it to page
 * generators and to flowing-document generators. The constructor resolves direction, borders,
 * padding, margins, indents, explicit and maximum sizes, tab stops and line spacing into
 * mCombinedRect and related fields. After children are added through addChild, updateRectangle
 * grows the content box to fit them. Then doOutput draws the block at absolute positions, while
 * doFlowOutput turns it into paragraphs. The indent helpers share mMargin with the constructor:
 * they either add the margin into the indent or derive the margin back from an explicit indent.
 */
package oracle.xdo.template.fo.area;

import java.util.Properties;
import java.util.Vector;

import oracle.xdo.generator.Generator;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.generator.pseudo.FlowPagedHTMLGenerator;
import oracle.xdo.generator.pseudo.FlowXLSXGenerator;
import oracle.xdo.template.fo.IDManager;
import oracle.xdo.template.fo.datatype.Align;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.Background;
import oracle.xdo.template.fo.datatype.BorderContainer;
import oracle.xdo.template.fo.datatype.CombinedRectangle;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.datatype.Margin;
import oracle.xdo.template.fo.datatype.Padding;
import oracle.xdo.template.fo.datatype.WrapperElement;
import oracle.xdo.template.fo.util.Convert;
import oracle.xdo.template.fo.util.TabStopInfo;

/**
 * Block Area
 */
public class BlockArea extends AreaObject
{
  private static final long serialVersionUID = 1872044582312108296L;

  // for text align
  protected Align mTextAlign;

  protected String mHeaderLevel;

  /**
   * Set by updateRectangle when a vertically oriented block's children exceed its content box;
   * doOutput then wraps the children in a clip to that box.
   */
  private boolean mMustClipContentRect = false;

  /**
   * Read from the property set in the constructor and turned into the tab-stop arrays passed to
   * startParagraph in createParagraph.
   */
  protected TabStopInfo mTabStopInfo;

  /**
   * Line-spacing kinds parsed from the "type:length" property in setLineSpacing and handed to the
   * flow generator unchanged.
   */
  public static final byte LINE_SPACING_NOT_SET = (byte)0x00;
  public static final byte LINE_SPACING_MULTIPLE = (byte)0x01;
  public static final byte LINE_SPACING_AT_LEAST = (byte)0x02;
  public static final byte LINE_SPACING_EXACTLY = (byte)0x04;

  protected byte mLineSpacingType;
  /**
   * Result of Convert.convertLength on the length part, or -1 when the property is absent;
   * updateRectangle uses it as the height of an empty block.
   */
  protected int mLineSpacingHeight;

  public BlockArea()
  {
    super();
  }

  public BlockArea( AreaTree aTree, AreaInfo aInfo, FOProperties prop )
  {
    int tmp = 0;
    int tmpHeight = 0;
    int tmpMaxHeight = -1;
    int tmpMaxWidth = -1;

    // Only a positive inherited maximum is copied; an explicit max size later in the constructor
    // overwrites it.
    if(aInfo.getMaxHeight() > 0) {
      mMaxHeight = aInfo.getMaxHeight();
    }

    mCorrectIndentation = aTree.getDocPropCorrectIndent();

    CombinedRectangle refArea = aTree.getLastReferenceArea();
    mPredefinedHeight = -1;
    mPredefinedWidth = -1;

    mReferenceOrientation = convertOrientation( prop.getProperty( AttrKey.FO_REFERENCE_ORIENTATION ) );
    mHeaderLevel = prop.getProperty(AttrKey.FO_XDOFO_HEADER_LEVEL);

    setId( aTree.mIdMgr, prop.getProperty( AttrKey.FO_ID ), aTree.getCurPageNumber(), aTree.mFormat );

    mAvailableInfo = new AreaInfo();

    setKeepWithNext( prop );
    setKeepTogether( prop );

    mBg = Background.getBackground( aTree, prop );

    mTextAlign = new Align( prop.getProperty( AttrKey.FO_TEXT_ALIGN, "start" ) );
    mDir = aTree.mDirPool.getDirection( prop.getProperty( AttrKey.FO_WRITING_MODE ), prop.getProperty( AttrKey.FO_DIRECTION ) );
    mEdge = aTree.mEdgePool.getEdge( mDir );

    // Must run before adjustStartIndent and adjustEndIndent, which pass the current mStartIndent
    // and mEndIndent as the explicit indent values.
    setIndent( prop,aInfo );

    mBorder = BorderContainer.getBorderContainer( prop, mEdge, aTree.mColorPool );
    mPadding = Padding.getPadding( prop, mEdge );
    // The margin must exist before the two lines below, because every adjustIndent helper reads
    // mMargin fields before any null check.
    mMargin = new Margin( prop, mEdge );

    mStartIndent = adjustStartIndent( mEdge.mEdgeStartIdx, aInfo.mStartIndent, prop.getProperty( AttrKey.FO_START_INDENT ),refArea );
    mEndIndent = adjustEndIndent( mEdge.mEdgeEndIdx, aInfo.mEndIndent, prop.getProperty( AttrKey.FO_END_INDENT ),refArea );

    mCombinedRect = new CombinedRectangle( aInfo.mRectangle, mPadding, mBorder, mMargin, mReferenceOrientation );

    //relative size support
    String maxVal = null;
    String val;
    // In a vertical reference orientation the axes swap: the height property feeds tmp, which
    // becomes mPredefinedWidth, and the width property becomes the predefined height.
    if(isReferenceOrientationVertical()){
      val = prop.getProperty(AttrKey.FO_HEIGHT);
      maxVal = prop.getProperty(AttrKey.FO_MAX_HEIGHT);
    }else{
      val = prop.getProperty(AttrKey.FO_WIDTH);
      maxVal = prop.getProperty(AttrKey.FO_MAX_WIDTH);
    }
    
    if (maxVal != null)
    {
      if( FOProperties.isRelativeNumber( maxVal ) )
      {
        // A relative maximum is resolved against the incoming rectangle's width; an absolute one
        // is converted on its own.
        tmpMaxWidth = Convert.convertLength( maxVal, aInfo.mRectangle.width );
      }
      else
      {
        tmpMaxWidth = Convert.convertLength( maxVal );
      }      
    }
    if( val != null )
    {
      if( FOProperties.isRelativeNumber( val ) )
      {
        tmp = Convert.convertLength( val, aInfo.mRectangle.width );
      }
      else
      {
        tmp = Convert.convertLength( val );
      }
    }
    else
    {
      // With no explicit size, a vertically oriented block inherits the reference area's content
      // width derived from the predefined width it was given.
      if(isReferenceOrientationVertical() && aInfo.mPredefinedWidth > 0) 
        tmp = refArea.getContentPredefinedWidth(aInfo.mPredefinedWidth);
    }
    
    //relative size support
    if(isReferenceOrientationVertical()){
      val = prop.getProperty(AttrKey.FO_WIDTH); 
      maxVal = prop.getProperty(AttrKey.FO_MAX_WIDTH);
    }else{
      val = prop.getProperty(AttrKey.FO_HEIGHT);
      maxVal = prop.getProperty(AttrKey.FO_MAX_HEIGHT);
    }

    if( maxVal != null )
    {
      if( FOProperties.isRelativeNumber( maxVal ) )
      {
        tmpMaxHeight = Convert.convertLength( maxVal, aInfo.mRectangle.height );
      }
      else
      {
        tmpMaxHeight = Convert.convertLength( maxVal );
      }
    }
    
    if( val != null )
    { //tmpHeight
      if( FOProperties.isRelativeNumber( val ) )
      {
        tmpHeight = Convert.convertLength( val, aInfo.mRectangle.height );
      }
      else
      {
        tmpHeight = Convert.convertLength( val );
      }
    }
    else
    {
      if(isReferenceOrientationVertical() && aInfo.mPredefinedHeight > 0)
        tmpHeight = refArea.getContentPredefinedHeight(aInfo.mPredefinedHeight);
    }
    
    // An explicit size that converts to 0 is treated the same as no size, so mPredefinedWidth
    // stays -1.
    if( tmp != 0 )
    {      
      mPredefinedWidth = tmp;
      // The area is only ever narrowed here, never widened, and only in vertical orientation.
      if( isReferenceOrientationVertical() && mPredefinedWidth < mCombinedRect.getAreaWidth() )
      {
        mCombinedRect.setAreaWidth(mPredefinedWidth);
      }
    }

    if( tmpMaxWidth != -1)
    {
      // In vertical orientation the inline maximum limits the area height, otherwise the area
      // width.
      if(isReferenceOrientationVertical()) {
        if( mCombinedRect.getAreaHeight() > tmpMaxWidth )
        {
          mCombinedRect.setAreaHeight( tmpMaxWidth );
        }
      }
      else {
        if( mCombinedRect.getAreaWidth() > tmpMaxWidth )
        {
          mCombinedRect.setAreaWidth( tmpMaxWidth );
        }
      }
    }
    
    if( tmpHeight != 0 )
    {
      mPredefinedHeight = tmpHeight;
      if( isReferenceOrientationVertical() && mPredefinedHeight < mCombinedRect.getAreaHeight() )
      {
        mCombinedRect.setAreaHeight(mPredefinedHeight);
      }
    }
    
    if( tmpMaxHeight != -1)
    {
      // An explicit maximum replaces any maximum inherited from aInfo.
      mMaxHeight = tmpMaxHeight;
      if(isReferenceOrientationVertical()) {
        if( mCombinedRect.getContentWidth() > tmpMaxHeight )
        {
          mCombinedRect.setContentWidth( tmpMaxHeight );
        }
      }
      else {
        if( mCombinedRect.getContentHeight() > tmpMaxHeight )
        {
          mCombinedRect.setContentHeight( tmpMaxHeight );
        }
      }
    }
    
    // Stored in the property set as an object, so it is cast rather than parsed; it may be null.
    mTabStopInfo = (TabStopInfo)prop.get( AttrKey.FO_XDOFO_TAB_STOP_INFO );
    setLineSpacing( prop );
    
    mBorderCollapse = TableCell.getBorderCollapseProperty( prop, 1 );

    setUsePDFNamedDest( prop );
  }


  /**
   * Parses the line-spacing property as "type:length". For "exactly:14pt" the type becomes
   * LINE_SPACING_EXACTLY and "14pt" is converted. Text with no colon gives NOT_SET and converts
   * "-1". An unknown type word leaves mLineSpacingType as it was, but the length is still
   * converted.
   */
  public void
  setLineSpacing( FOProperties prop )
  {
    String lineSpacingInfo = (String)prop.get( AttrKey.FO_XDOFO_LINE_SPACING );
    if ( lineSpacingInfo == null ) {
      mLineSpacingType = LINE_SPACING_NOT_SET;
      mLineSpacingHeight = -1;
    }
    else {
      int indexOfColon = lineSpacingInfo.indexOf(":");
      String lengthStr = null;
      if ( indexOfColon == -1 ) {
        mLineSpacingType = LINE_SPACING_NOT_SET;
        lengthStr = "-1";
      }
      else {
        String typeStr = lineSpacingInfo.substring(0, indexOfColon);
        lengthStr = lineSpacingInfo.substring( indexOfColon + 1 );
        if( typeStr.equals("multiple") )
          mLineSpacingType = LINE_SPACING_MULTIPLE;
        else if(  typeStr.equals("exactly")  )
          mLineSpacingType = LINE_SPACING_EXACTLY;
        else if(  typeStr.equals("at-least")  )
          mLineSpacingType = LINE_SPACING_AT_LEAST;
      }
      mLineSpacingHeight = Convert.convertLength(lengthStr);
    }
  }

  /**
   * Passes this block's explicit sizes down to children only when they were set, so the -1 "unset"
   * value never overwrites what the superclass reported.
   */
  public
  AreaInfo getAvailableAreaInfo(int dir)
  {
    AreaInfo aInfo = super.getAvailableAreaInfo(dir);
    if(mPredefinedHeight != -1) {
      aInfo.mPredefinedHeight = mPredefinedHeight;
    }
    if(mPredefinedWidth != -1) {
      aInfo.mPredefinedWidth = mPredefinedWidth;
    }
    return aInfo;
  }

  /**
   * Grows the content box to fit the children. When stackDir is 1 the block direction is measured,
   * otherwise the inline direction. For target directions 1 and 3 the height is the furthest child
   * bottom (children at Y 0 height 10 and Y 10 height 20 give 30), and the width is the widest
   * child. Other directions swap the roles of X and Y.
   */
  public void updateRectangle( byte stackDir )
  {
    int newWidth = 0;
    int newHeight = 0;

    byte targetDir ;

    if ( stackDir == 1 )
    {
      targetDir = getOrientationDir().getBlockDir();
    }
    else
    {
      targetDir = getOrientationDir().getInlineDir();
    }

    int len = mChildren.size();
    for(int i = 0 ;i < len; i++) {
      AreaObject ar = (AreaObject)mChildren.elementAt(i);
      
      // Vertical alignment is applied first, so that the child positions measured below already
      // include it.
      ar.adjustYFromVerticalAlign((Generator)null);

      if ( targetDir != 3 && targetDir != 1 )
      {
        if( newWidth < ar.mCombinedRect.getAreaX() + ar.mCombinedRect.getAreaWidth() )
        {
          newWidth = ar.mCombinedRect.getAreaX() + ar.mCombinedRect.getAreaWidth();
        }

        if( newHeight < ar.mCombinedRect.getAreaHeight() )
        {
          newHeight = ar.mCombinedRect.getAreaHeight();
        }
      }
      else
      {
        if( newHeight < ar.mCombinedRect.getAreaY() + ar.mCombinedRect.getAreaHeight() )
        {
          newHeight = ar.mCombinedRect.getAreaY() + ar.mCombinedRect.getAreaHeight();
        }

        if( newWidth < ar.mCombinedRect.getAreaWidth() )
        {
          newWidth = ar.mCombinedRect.getAreaWidth();
        }
      }
    }

    // Explicit sizes act as a floor; an unset size of -1 never wins the comparison. In vertical
    // orientation the predefined height bounds the width and the other way round.
    if( isReferenceOrientationVertical() )
    {
      if( newWidth < mPredefinedHeight )
      {
        newWidth = mPredefinedHeight;
      }

      if( newHeight < mPredefinedWidth )
      {
        newHeight = mPredefinedWidth;
      }
    }
    else
    {
      if( newHeight < mPredefinedHeight )
      {
        newHeight = mPredefinedHeight;
      }

      if( newWidth < mPredefinedWidth )
      {
        newWidth = mPredefinedWidth;
      }
    }

    // Only vertically oriented blocks clip; for the others the box is simply resized below.
    if(isReferenceOrientationVertical()
      && (newHeight > mCombinedRect.getContentHeight() 
        || newWidth > mCombinedRect.getContentWidth()))
    {
      mMustClipContentRect = true;
    }
    
    // Only the stacking-direction size is written back, so the other dimension set by the
    // constructor is kept.
    if ( targetDir != 3 && targetDir != 1 )
    {
      mCombinedRect.setContentWidth( newWidth );
    }
    else
    {
      // an empty block with explicit line spacing keeps the line spacing height
      if(len == 0 && mLineSpacingType != LINE_SPACING_NOT_SET)
      {
        newHeight = mLineSpacingHeight;
      }
      mCombinedRect.setContentHeight( newHeight );
    }
  }

  /**
   * Emits the block in nested begin/end pairs (area, rotation, clip), closed in reverse order
   * after the children. calculateAbsolutePosition runs before anything is drawn so that the ID,
   * background and border use final coordinates.
   */
  public void doOutput( Generator gen )
  {
    Properties attrs = new Properties();

    // The list level is added only for ListItem instances, and the header level only when the
    // property was present.
    if(this instanceof ListItem) {
      attrs.put(Generator.LayoutAttributes.LIST_LEVEL, ((ListItem)this).mListLevel);
    }

    if(mHeaderLevel != null) {
      attrs.put(Generator.LayoutAttributes.HEADER_LEVEL, mHeaderLevel);
    }

    beginArea( gen, attrs);
    calculateAbsolutePosition();

    outID( gen );                           // Output bookmark/ID

    startRotation( gen );
    outBackground( gen );

    if(mMustClipContentRect) {
      // Coordinates are divided by 1000 for the generator, as are all lengths passed to it in this
      // class.
      gen.startClip( mCombinedRect.getContentX()/1000f, mCombinedRect.getContentY()/1000f,
        mCombinedRect.getContentWidth()/1000f, mCombinedRect.getContentHeight()/1000f);
    }

    // The border is drawn after the background and before the children, so the children paint over
    // it.
    BorderArea.outBorder(
      gen, mCombinedRect.getContentRect(), mPadding, mBorder, mBorderCollapse );

    int len = mChildren.size();
    for(int i = 0; i < len; i++ )
    {
      AreaObject area = (AreaObject)mChildren.elementAt(i);
      area.doOutput( gen );
    }

    if(mMustClipContentRect) {
      gen.endClip();
    }

    endRotation( gen );
    endArea( gen );

  }


  /**
   * Determines whether this block contains tables.
   * @return True if this block contains tables, false otherwise.
   */
  public boolean
  containsChildTable()
  {
    // Returns false as soon as any child that is not a WrapperElement has positive height. It
    // returns true only if at least one WrapperElement was seen and every other child has zero
    // height. No children gives false.
    boolean tableFound = false;
    int len = 0;
    if(mChildren != null && mChildren.size() > 0) 
      len = mChildren.size();
    
    for(int i = 0 ;i < len; i++) 
    {
      AreaObject childArea = (AreaObject)mChildren.elementAt(i);
      if( !(childArea instanceof WrapperElement) && childArea.mCombinedRect.getAreaHeight() > 0 )
        return false; // Non-table non-empty area found

      if( childArea instanceof WrapperElement )
        tableFound = true;
    }

    return tableFound; // At least 1 table is found
  }

  
  /**
   * Determines whether all children are BlockArea.
   * @return True if there are children and all of them are exactly BlockArea, false otherwise.
   */
  private boolean
  isAllChildBlockArea()
  {
    int len = 0;
    if(mChildren != null) len = mChildren.size();
      
    if( len == 0 ) return false;
    
    for(int i = 0 ;i < len; i++) 
    {
      AreaObject childArea = (AreaObject)mChildren.elementAt(i);
      // Compares exact classes, so instances of any BlockArea subclass make this return false.
      if( ( childArea.getClass() != BlockArea.class ) )
        return false;
    }

    return true; // All children are BlockArea
  }


  /**
   * Writes the block as flow paragraphs, and may be called repeatedly as output proceeds. Bit 1 of
   * mOutputStatus marks the opening work (position, paragraph start, link destinations) as
   * pending. Bits 2 and 4 decide when the paragraph and links are closed. Children are removed as
   * soon as they report status 0.
   */
  public void doFlowOutput( FlowLayoutGenerator gen )
  {
    boolean shouldCreateNewParagraph = true;

    // A block that holds only tables (and empty areas) needs no paragraph of its own,
    // unless it has a bottom margin.
        if( ( mMargin == null || mMargin.mMarginBottom <= 0 ) && containsChildTable() )
        {
          shouldCreateNewParagraph = false;
        }

    // A zero-height block normally creates no paragraph. The exceptions are the last child of a
    // top-level parent, and a childless block that did not absorb a removed ID in addChild.
    if( mCombinedRect.getAreaHeight() == 0 )
    {
      Vector parentsChildren = mParent.mChildren;
      if( parentsChildren.elementAt( parentsChildren.size() - 1) == this &&
          mParent.mParent == null )
      {
        // If this is the last leaf for the whole page, we sure need to call endParagraph().
        shouldCreateNewParagraph = true;
      }
      else
      {
        // An empty block without children and without removed ids still gets a paragraph;
        // otherwise none is created.
        if( (mChildren==null||mChildren.size()==0)&&(!mContainsRemovedId) )
        {
          shouldCreateNewParagraph = true;
        }
        else
        {
          shouldCreateNewParagraph = false;
        }
      }
    }

    // A plain BlockArea or BlockContainerArea with no ID, border or padding does not need a
    // wrapper paragraph when all its children are plain BlockAreas. For XLSX that holds always;
    // for other generators only without indents or margins.
    if( ( shouldCreateNewParagraph ) &&
      ( getClass() == BlockContainerArea.class || getClass() == BlockArea.class ) &&
      mId == null && ( mBorder == null || mBorder.isEmpty() ) && ( mPadding == null || mPadding.isEmpty() ) )
    {
      if( ( gen instanceof FlowXLSXGenerator ) || // Always for XLSX, even if there is Start Indent or End Indent or Margin.
        (mStartIndent == 0 && mEndIndent == 0 && !Margin.hasMargin(mMargin))
      )
      {
        // A plain block whose children are all plain blocks does not need its own paragraph.
        shouldCreateNewParagraph =
          !isAllChildBlockArea(); 
      }
    }

    if( (mOutputStatus & 1) == 1 )
    {
      // Clearing bit 1 keeps a later call on the same block from opening the paragraph or link
      // destinations again.
      mOutputStatus -= 1;

      calculateFlowAbsolutePosition();         // Calculate X,Y

      if ( shouldCreateNewParagraph )
      {
        createParagraph( gen );
      }

      if( mStolenLinks != null )
      {
        int size = mStolenLinks.size();
        // Walks the vector backwards; the list is cleared afterwards so these destinations are
        // emitted only once.
        for( int i = size - 1; i >= 0; i-- )
        {
          String linkID = (String)mStolenLinks.elementAt( i );
          gen.startLinkDest( linkID );
        }
        mStolenLinks = null;
      }

      if( mId != null )
      {
        // If its parent did not have a paragraph, skip this part
        // For BlockContainer as a child of Regionbody
        if( mParent != null && mParent.mCombinedRect.getAreaHeight() > 0 )
        {
          gen.startLinkDest( mId );
        }
      }
    }

    int len = mChildren.size();
    for(int i = 0; i < len; i++)
    {
      // Children whose output is finished are removed below
      AreaObject area = (AreaObject)mChildren.elementAt( i );

      // A line with glyphs may arrive while no paragraph is open (for example when the wrapper
      // paragraph was skipped above). One is opened here, and setting the flag makes the closing
      // branch end it.
      if( area instanceof LineArea && ( !gen.hasParagraph() ) && ( ( (LineArea)area ).hasGlyphArea() ) )
      {
        shouldCreateNewParagraph = true;
        createParagraph( gen );
      }

      area.doFlowOutput( gen );

      // A forced break is added only between a line and a following LineArea or exact BlockArea,
      // never after the last child. It is added either when linefeeds are preserved for paged
      // HTML, or when the line ends with an end-of-line.
      if( ( area instanceof LineArea ) && (i != (len-1) ) //not last
        && ( ( ( ((LineArea)area).mIsPreserveLinefeed ) && ( gen instanceof FlowPagedHTMLGenerator ) ) || ( LineArea.hasEndOfLine( area ) ) ) )
      {
        Class<?> nextAreaClass = mChildren.elementAt( i + 1 ).getClass();
        if( nextAreaClass ==  LineArea.class || nextAreaClass == BlockArea.class ) // After Block Area has been split, mChildren.elementAt( i + 1 ) can be Block Area.
        {
          gen.addForceLineBreak();
        }
      }

      if( area.mOutputStatus == 0 )
      {
        // Remove this area which has already been output
        mChildren.removeElementAt( i );

        if( i == len-1) //the last child
        {
          break;
        }
        // After removal the next child shifts into slot i, so both counters step back. With len 3
        // and removal at i 0, the loop continues at i 0 with len 2.
        len--;
        i--;
      }
    }

    // The block is finished only when bit 4 is set and bit 2 is clear. Status then becomes 0, so
    // the parent's loop removes this block.
    if( ( mOutputStatus & 2 ) != 2 &&
        ( mOutputStatus & 4 ) == 4 )
    {
      mOutputStatus = 0;

      if( mId != null )
      {
        gen.endLinkDest( mId );
      }

      // Uses the flag computed at the start of this call, or forced true in the child loop, to
      // match the startParagraph done earlier.
      if( shouldCreateNewParagraph )
      {
        gen.endParagraph();
      }

      mChildren.removeAllElements();
    }
  }

  
  /**
   * Outputs content to gen FlowLayoutGenerator.
   * @param gen FlowLayoutGenerator
   */
  private void
  createParagraph( FlowLayoutGenerator gen )
  {
      // Top and bottom spacing are padding plus margin. For example, padding top 2000 and margin
      // top 6000 give a top of 8000, sent as 8.0. Left and right come from the content box, not
      // from the indents.
      float top = 0, bottom = 0;
      float left = mCombinedRect.getContentX();
      float right = (float)mCombinedRect.getContentX() + mCombinedRect.getContentWidth();
      if (mPadding != null)
      {
        top += mPadding.mTop;
        bottom += mPadding.mBottom;
      }
      
      if (mMargin != null)
      {
        // Integer.MIN_VALUE marks a margin that is not set; adding it would overflow the sum.
        if (mMargin.mMarginTop != Integer.MIN_VALUE)
        {
          top += mMargin.mMarginTop;
        }
        if (mMargin.mMarginBottom != Integer.MIN_VALUE)
        {
          bottom += mMargin.mMarginBottom;
        }
      }

      float[] tabStops = null;
      int[] tabStopTypes = null;
      String[] tabStopStyles = null;
      // Without tab-stop information, empty arrays are passed so that the generator never receives
      // null.
      if( mTabStopInfo == null ){
          tabStops = new float[0];
          tabStopTypes = new int[0];
          tabStopStyles = new String[0];
      }else{
          tabStops = mTabStopInfo.convertTabStops(1000f);
          tabStopTypes = mTabStopInfo.getTabStopTypes();
          tabStopStyles = mTabStopInfo.getTabStopStyles();
      }
      // Border and background are sent before startParagraph, then the paragraph settings follow
      // it.
      outFlowBorder( gen );
      outFlowBackground( gen );
      gen.startParagraph( mDir.getInlineDir(),
                                      top/1000f,    bottom/1000f,
                                      left/1000f,    right/1000f, tabStops,
                                      tabStopTypes, tabStopStyles );
      
      gen.setParagraphLineSpacingType(mLineSpacingType);
      gen.setParagraphLineHeight(mLineSpacingHeight/1000f);
      gen.setParagraphKeepTogether(getKeepWithinPage() != 0);
      gen.setParagraphKeepWithNext(getKeepWithNextPage() != 0);
      gen.setHeaderLevel(mHeaderLevel);
      gen.setAlignment(mTextAlign.mAlign);
      gen.setParagraphHeight(mPredefinedHeight/1000f);
  }

  // xdo extensions
  protected float getFontSize(String val) {
    //relative size support
    float res = 12.0f;
    float base = 12.0f;
    if (val.equalsIgnoreCase("medium")) {
      res = base;
    }
    else if (val.equalsIgnoreCase("large")) {
      res = (float)(base * 1.2);
    }
    else if (val.equalsIgnoreCase("x-large")) {
      res = (float)(base * 1.2 * 1.2);
    }
    else if (val.equalsIgnoreCase("xx-large")) {
      res = (float)(base * 1.2 * 1.2 * 1.2);
    }
    else if (val.equalsIgnoreCase("small")) {
      res = (float)(base / 1.2);
    }
    else if (val.equalsIgnoreCase("x-small")) {
      res = (float)(base / 1.2 / 1.2);
    }
    else if (val.equalsIgnoreCase("xx-small")) {
      res = (float)(base / 1.2 / 1.2 / 1.2);
    }
    else {
      int millis = Convert.convertLength(val);
      res = ((float)millis) / 1000.0f;
    }
    return res;
  }

  // xdo extensions
  /**
   * getFontStyle(String style, String weight)
   * @param style String
   * @param weight String
   * @return int
   */
  protected int getFontStyle(String style, String weight) {
    int ret = 0;
    if (style.equalsIgnoreCase("italic")) {
      ret = 2;
    }
    else if (style.equalsIgnoreCase("oblique")) {
      ret = 2;
    }
    else if(style.equalsIgnoreCase("backslant")) {
      ret = 0;
    }
    
    // also consider the weight
    int bold = getFontWeight(weight);
    if (bold > 400) {
        ret++; // style code becomes bold
    }
    return ret;
  }

  // xdo extensions
  protected int getFontWeight(String val) {
    if (val.equalsIgnoreCase("bold")) {
      return 700;
    }
    else if (val.equalsIgnoreCase("bolder")) {
      return 900;
    }
    else if (val.equalsIgnoreCase("lighter")) {
      return 100;
    }
    else if (val.equalsIgnoreCase("normal")) {
      return 400;
    }

    return Convert.convertInt(val);
  }

  /**
   * A LineArea with no children is dropped, but its removed-ID mark is kept on this block;
   * doFlowOutput uses that mark to decide whether an empty block gets a paragraph.
   */
  public void addChild( IDManager idMgr, AreaObject area)
  {
    // don't add the unnecessary container
    if( area instanceof LineArea && area.mChildren.isEmpty() )
    {
      if(area.mContainsRemovedId)
        mContainsRemovedId = true;

      return;
    }

    super.addChild( idMgr, area );
  }
  

  public void addChild( IDManager idMgr, Vector areaList)
  {
    // A null list adds nothing. The empty-line check duplicates the one in the single-area
    // overload, which each remaining area still passes through.
    if( areaList == null )
      return;

    int len = areaList.size();
    for( int i = 0; i < len; i++ ) {
      AreaObject ar = (AreaObject)areaList.elementAt(i);

      // don't add the unnecessary container
      if( ar  instanceof LineArea && ar.mChildren.isEmpty() )
      {
        if(ar.mContainsRemovedId)
          mContainsRemovedId = true;
        
        continue;
      }
      addChild(idMgr, ar);
    }
  }


  /**
   * Chooses the edge helper from the edge index: 1 top, 2 left, 3 bottom, 4 right; any other value
   * gives 0. Only the left case needs the reference area's content X. A non-null property string
   * counts as an explicit indent.
   */
  public int adjustStartIndent( int dir, int inheritedIndent, String startIndentValue, CombinedRectangle refArea )
  {
    boolean hasValue = ( startIndentValue != null );
    
    switch(dir)
    {
    case 1:
      return adjustIndentTop( inheritedIndent, mStartIndent, hasValue ); 
    case 2:
      return adjustIndentLeft( inheritedIndent,mStartIndent, hasValue, refArea.getContentX() );
    case 3:
      return adjustIndentBottom( inheritedIndent, mStartIndent, hasValue );
    case 4:
      return adjustIndentRight( inheritedIndent, mStartIndent, hasValue );
    default:
      return 0;
    }
  }

  public int adjustEndIndent( int dir, int inheritedIndent, String endIndentValue, CombinedRectangle refArea ) 
  {
    boolean hasValue = ( endIndentValue != null );
    
    switch(dir)
    {
    case 1:
      return adjustIndentTop( inheritedIndent, mEndIndent, hasValue ); 
    case 2:
      return adjustIndentLeft( inheritedIndent, mEndIndent, hasValue, refArea.getContentX() );
    case 3:
      return adjustIndentBottom( inheritedIndent, mEndIndent, hasValue );
    case 4:
      return adjustIndentRight( inheritedIndent, mEndIndent, hasValue );
    default:
      return 0;
    }
  }

  //Because this indent info is necessary only to BlockArea, these are not defined in its parent class.
  public  int adjustIndentTop( int inheritedIndent, int curIndentForValue, boolean hasValue ) 
  {
    int newIndent = 0;
    if (( mMargin.mMarginTop != Integer.MIN_VALUE ) && !hasValue){
      newIndent += inheritedIndent; //inherits @start-indent value.
      if (mMargin != null) newIndent += mMargin.mMarginTop;
      if (mPadding != null) newIndent += mPadding.mTop;
      if (mBorder != null) newIndent += mBorder.getTopBorderWidth();
    }else {
      // derive the margin from the given indent
      mMargin.mMarginTop = curIndentForValue - inheritedIndent;
      if (mPadding !=null) mMargin.mMarginTop -= mPadding.mTop;
      if (mBorder !=null) mMargin.mMarginTop -= mBorder.getTopBorderWidth();
      newIndent = mMargin.mMarginTop;
    }
    return newIndent;
  }

  /**
   * Same scheme as adjustIndentTop, applied to the bottom margin, padding and border.
   */
  public int  adjustIndentBottom( int inheritedIndent, int curIndentForValue, boolean hasValue )
  {
    int newIndent = 0;

    if( ( mMargin.mMarginBottom != Integer.MIN_VALUE ) && !hasValue ) {
      newIndent += inheritedIndent; //inherits @start-indent value.
      if (mMargin != null) newIndent += mMargin.mMarginBottom;
      if (mPadding != null) newIndent += mPadding.mBottom;
      if (mBorder != null) newIndent += mBorder.getBottomBorderWidth();
    }else {
      // derive the margin from the given indent
      mMargin.mMarginBottom = curIndentForValue - inheritedIndent;
      if (mPadding !=null) mMargin.mMarginBottom -= mPadding.mBottom;
      if (mBorder !=null) mMargin.mMarginBottom -= mBorder.getBottomBorderWidth();        
      newIndent = mMargin.mMarginBottom;
    }

    return newIndent;
  }

  /**
   * Both results are offset by the reference content X. With mCorrectIndentation set, the
   * inherited indent is not added in the first branch. In the second branch the return value is
   * taken before padding and border are subtracted. For example, contentX 50000, indent 20000 and
   * inherited 5000 return 65000; with padding 2000 and border 1000 the margin becomes 62000.
   */
  public int  adjustIndentLeft( int inheritedIndent, int curIndentForValue, boolean hasValue,
    int contentX )
  {
    int newIndent = contentX;
    curIndentForValue += contentX;
    if(( mMargin.mMarginLeft != Integer.MIN_VALUE ) && !hasValue) {
      if( !mCorrectIndentation ) { //  Determines non-right indentations are really inherited.
        newIndent += inheritedIndent;
      }
      if (mMargin != null) newIndent += mMargin.mMarginLeft;
      if (mPadding != null) newIndent += mPadding.mLeft;
      if (mBorder != null) newIndent += mBorder.getLeftBorderWidth();
    }else{
      mMargin.mMarginLeft = curIndentForValue - inheritedIndent;
      newIndent = mMargin.mMarginLeft;
      if (mPadding!=null) mMargin.mMarginLeft -= mPadding.mLeft;
      if (mBorder!=null) mMargin.mMarginLeft -= mBorder.getLeftBorderWidth();  
    }

    return newIndent;
  }

  /**
   * Like adjustIndentTop on the right edge, except that mCorrectIndentation drops the inherited
   * indent from the first branch, as in adjustIndentLeft.
   */
  public int  adjustIndentRight( int inheritedIndent, int curIndentForValue, boolean hasValue )
  {
    int newIndent = 0;

    if(( mMargin.mMarginRight != Integer.MIN_VALUE ) && !hasValue) {
      if( !mCorrectIndentation ) { // Determines non-left indentations are really inherited.
        newIndent += inheritedIndent;
      }
      if (mMargin != null) newIndent += mMargin.mMarginRight;
      if (mPadding != null) newIndent += mPadding.mRight;
      if (mBorder != null) newIndent += mBorder.getRightBorderWidth();
    }else{
      mMargin.mMarginRight = curIndentForValue - inheritedIndent;
      if (mPadding!=null) mMargin.mMarginRight -= mPadding.mRight;
      if (mBorder!=null) mMargin.mMarginRight -= mBorder.getRightBorderWidth();  
      newIndent = mMargin.mMarginRight;
    }
    return newIndent;
  }
  
  /**
   * Tells the generator to treat this area as a block when beginArea and endArea are called in
   * doOutput.
   */
  protected Generator.LayoutArea getAreaType() {
    return Generator.LayoutArea.BLOCK;
  }  
}
