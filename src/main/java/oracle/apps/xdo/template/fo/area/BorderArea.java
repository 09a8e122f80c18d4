/*
 * Sizes, trims and paints the four side borders of layout areas through a Generator, so that where
 * borders overlap only one of them paints the shared area. outBorder sizes each side's band from
 * the area's rectangle. In mode 1 it also paints that container at once. In other modes it leaves
 * the bands on the borders, and the TableArea overload of outBorders later gathers every
 * BorderContainer in the subtree, trims overlapping borders by setting clip and subtract
 * rectangles, paints the list and flushes the queued lines. State lives on the Border objects:
 * computeBorder sets each rectangle, the trimming pass sets clips, and each side renderer clears
 * all of it after painting, so computeBorder must run again before a border is drawn a second
 * time.
 */
package oracle.apps.xdo.template.fo.area;

import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.generator.Generator;
import oracle.apps.xdo.template.fo.datatype.AreaRectangle;
import oracle.apps.xdo.template.fo.datatype.BLine;
import oracle.apps.xdo.template.fo.datatype.Border;
import oracle.apps.xdo.template.fo.datatype.BorderContainer;
import oracle.apps.xdo.template.fo.datatype.BorderLines;
import oracle.apps.xdo.template.fo.datatype.Color;
import oracle.apps.xdo.template.fo.datatype.Edge;
import oracle.apps.xdo.template.fo.datatype.Padding;

/**
 * Computes, intersects and draws the borders of areas.
 */
public class BorderArea
{
  /**
   * The header string is passed to VersionInfo.recordClassVersion with this package's name when
   * the class is initialized, and RCS_ID_RECORDED keeps the call's result.
   */
  public static final String RCS_ID = "$Header$";
  public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.template.fo.area");

  /**
   * outBorder
   * Computes the border rectangles and, in background mode,
   * renders the border immediately.
   * @param pgen <CODE>Generator</CODE> 
   * @param pRect AreaRectangle which object
   * @param pPadding <CODE>Padding</CODE> border padding insets
   * @param pBorder BorderContainer defined for the object
   * @param pMode  printing mode (intersection, background, no-intersection)
   */
  protected static void outBorder(Generator pgen,AreaRectangle pRect, Padding pPadding,
                                   BorderContainer pBorder, int pMode)
  {
    // A null container means the area has no borders, so neither the caller's rectangle nor any
    // border state is touched.
    if(pBorder==null)
      return;
 
    // Compute areas for all exitst borders TOP, RIGHT, BOTTOM and LEFT
    computeBorder(pRect, pPadding, pBorder);

    // Mode 1 paints this one container immediately, with no trimming pass and a null line batch,
    // so every side is drawn straight through the generator. Other modes only leave the computed
    // rectangles on the borders.
    if(pMode == 1) 
    {
      Vector vct = new Vector(1);
      vct.addElement(pBorder);
      outBorders(pgen, vct, pMode, null);      
    }

  }

  /**
   * computeBorder
   * Adds padding and border to the rectangle and calculates areas for exitst
   * borders TOP, RIGHT, BOTTOM and LEFT
   * @param pRect rectangle of which object
   * @param pPadding padding insets
   * @param pBorder borders defined for the object
   */
  private static void computeBorder(AreaRectangle pRect, Padding pPadding,
                                   BorderContainer pBorder)
  {
    if(pBorder==null)
      return;

    /**
     * Calculate starting point for nested object rectangle
     */
    AreaRectangle            rect = pRect; 
    // rect is the caller's own object, not a copy, so padding and border are applied to pRect
    // itself and the caller sees the grown rectangle. The side bands below are cut from this
    // enlarged outline.
    rect.addPadding(pPadding);     
                                   
    //Set-UP border rectangles
    rect.addBorder(pBorder);
    // TOP
    if(pBorder.mTop != null)
    {
      int tmpH;
      int tmpW;
      int tmpX;
      int tmpY;
      // The top band spans the full outer width at the origin, with height equal to the border
      // thickness, so it overlaps the left and right bands at the corners. For example, rect
      // (0,0,10000,5000) with a 1000 top border gives (0,0,10000,1000).
      tmpH = pBorder.mTop.getWidth();
      tmpW= rect.width;
      tmpX = rect.x;
      tmpY = rect.y;
      pBorder.mTop.setRectangle(new AreaRectangle(tmpX, tmpY, tmpW, tmpH)); 
      // One complex side is enough to clear the container's simple-only flag, and that flag is
      // what lets outBorders run its trimming pass.
      if(pBorder.mTop.isComplexBorder())
        pBorder.setOnlySimpleBorder(false);
    }
    // RIGHT
    if(pBorder.mRight != null)
    {
      int tmpW;
      int tmpH;
      int tmpX;
      int tmpY;
      tmpW = pBorder.mRight.getWidth();
      tmpH= rect.height;
      // The right band sits against the outer right edge. With rect (0,0,10000,5000) and width
      // 1000, x = 0 + 10000 - 1000 = 9000, giving (9000,0,1000,5000) over the full height.
      tmpX = rect.x + rect.width - tmpW;
      tmpY = rect.y;
      pBorder.mRight.setRectangle(new AreaRectangle(tmpX, tmpY, tmpW, tmpH));
      if(pBorder.mRight.isComplexBorder())
        pBorder.setOnlySimpleBorder(false);
    }
    // BOTTOM
    if(pBorder.mBottom != null)
    {
      int tmpW;
      int tmpH;
      int tmpX;
      int tmpY;

      tmpH = pBorder.mBottom.getWidth();
      tmpW = rect.width;
      tmpX= rect.x;
      // The bottom band sits against the outer bottom edge, so a height of 5000 and a thickness of
      // 1000 put it at y = 4000.
      tmpY = rect.y + rect.height - tmpH;
      pBorder.mBottom.setRectangle(new AreaRectangle(tmpX, tmpY, tmpW, tmpH));
      if(pBorder.mBottom.isComplexBorder())
        pBorder.setOnlySimpleBorder(false);
    }
    // LEFT
    if(pBorder.mLeft != null)
    {
      int tmpW;
      int tmpH;
      int tmpX;
      int tmpY;

      // The left band starts at the origin and spans the full height, so it shares its corner
      // squares with the top and bottom bands.
      tmpW = pBorder.mLeft.getWidth();
      tmpH= rect.height;
      tmpX = rect.x;
      tmpY = rect.y;
      pBorder.mLeft.setRectangle(new AreaRectangle(tmpX, tmpY, tmpW, tmpH));
      if(pBorder.mLeft.isComplexBorder())
        pBorder.setOnlySimpleBorder(false);
    }
  }

  /**
   * outBorders
   * Collect all entries from all objects and call generator 
   * to prepare table borders for background and intersection
   * @param pgen <CODE>Generator</CODE> 
   * @param pTa TableArea
   * @param pMode printing mode (intersection, background, no-intersection)
   */
  protected static void outBorders(Generator pgen, TableArea pTa, int pMode)
  {
    // lines is shared by every render call below. Borders drawn with no clip at all are queued
    // into it instead of being painted at once.
    Vector brdrs = new Vector();
    BorderLines lines = new BorderLines();
    
    // Collection must finish before any trimming, because the trimming pass compares every pair of
    // containers in the subtree.
    collectBorders(brdrs, pTa);
    // The queued lines are flushed only after outBorders returns, by which time every startClip
    // has been closed by its endClip. This is why renderers queue a border only when neither it
    // nor its parent has a clip.
    outBorders(pgen, brdrs, pMode, lines);  
    // Schedule all cumulated P API commands      
    lines.draw(pgen);
  }

  /**
   * collectBorders
   * Recursively collect all entries from all container 
   * objects top->down order
   * @param pVct Vector to collect entries into 
   * @param pao to collect borders from
   */
  private static void collectBorders(Vector pVct, AreaObject pao)
  {
    // This is a pre-order walk: a container's own border is appended before its children's
    // borders, so ancestors always precede descendants in pVct.
    BorderContainer brdr = pao.mBorder;
    Vector children = pao.mChildren;
        
    if(brdr!=null)
      pVct.addElement(brdr);

    // Areas without a border are skipped, but their children are still visited, so borders nested
    // below a border-less area are collected too.
    if(children!=null) 
    {
      int count = children.size();
      for(int idx=0;idx<count;idx++)
      {
        // Reassigning the parameter is harmless here, because the fields of the current area were
        // already read into locals.
        pao = (AreaObject)children.elementAt(idx);
        collectBorders(pVct, pao);
      }
    }
  }

  /**
   * outBorders
   * Adjusts intersecting borders and renders them
   * @param pGen Generator to draw lines 
   * @param pBrdrs Vector collected borders 
   * @param pMode border mode
   * @param pLines BorderLines cumulated lines to draw
   */
  private static void outBorders(Generator pGen, Vector pBrdrs, int pMode, BorderLines pLines)
  {
    int count = pBrdrs.size();
    boolean has_cross = false;
    BorderContainer brdr;
    // Mode 1 skips all trimming and paints the borders exactly as computeBorder sized them.
    if(pMode != 1)
    {
      // See if there is a cross in this border collection
      // if there is, adjust borders to the final form:
      for(int idx=0;idx<count; idx++)
      {
        brdr = (BorderContainer)pBrdrs.elementAt(idx);
        // Each container with a complex side first has its own four corners trimmed, and has_cross
        // records that at least one such container exists.
        if(!brdr.hasOnlySimpleBorder())
        {
          has_cross = true;
          // If we have intersections then let's
          // adjust all its borders first
          processBorderContainerInterect(brdr);
        }
      }
      // If we have cross-borders process all its intersections
      if(has_cross==true)
      {
        // Adjust the borders
        for(int idx=0;idx<count; idx++)
        {
          // Every unordered pair is compared once, because jdx starts after idx. This includes
          // pairs where both containers hold only simple borders, so 10 containers give 45 pairs
          // of sixteen side tests each.
          BorderContainer brdr1 = (BorderContainer)pBrdrs.elementAt(idx);
          for(int jdx=idx+1;jdx<count; jdx++)
          {
            BorderContainer brdr2 = (BorderContainer)pBrdrs.elementAt(jdx);
            // Clip rectangles set by earlier pairs are read back by later pairs, so the outcome
            // depends on the collection order.
            processBorderContainerInterect(brdr1, brdr2);
          }
        }
      }
    }
    // Draw the adjusted border list in reverse order
    for(int idx=count-1;idx>=0;idx--)
    {
      // Walking backwards paints descendants first and the outermost container last, so where
      // trimmed borders still overlap, the ancestor's paint ends up on top.
      brdr = (BorderContainer)pBrdrs.elementAt(idx);
      renderBorder(pGen, brdr, pMode, pLines);
    }
  }

  /**
   * processBorderContainerInterect
   * Adjusts the corner intersections of the borders of one container.
   * @param container container to adjust the borders of
   */
  private static void processBorderContainerInterect(BorderContainer container)
  {
                                   // The same container is passed as both owners, so
                                   // processBorderInterect can take its same-area corner rule. The
                                   // four calls cover each corner where a horizontal band meets a
                                   // vertical one.
                                   processBorderInterect(container, container, container.mTop, container.mLeft);
                                   processBorderInterect(container, container, container.mTop, container.mRight);
                                   processBorderInterect(container, container, container.mBottom, container.mLeft);
                                   processBorderInterect(container, container, container.mBottom, container.mRight);
  }

  /**
   * processBorderContainerInterect
   * Adjusts the intersections between the borders of two containers.
   * @param container1 the first container
   * @param container2 the second container
   */
  private static void processBorderContainerInterect(BorderContainer container1, BorderContainer container2)
  {
                                   // Across the sixteen calls, every side of container1 meets
                                   // every side of container2 once. For the opposite-side pairs,
                                   // the top or left border is always passed as p1, which matters
                                   // because the same-style split picks halves from p1's side. The
                                   // other pairs pass container1's border first.
                                   processBorderInterect(container1, container2, container1.mTop, container2.mBottom);
                                   processBorderInterect(container2, container1, container2.mTop, container1.mBottom);                               
                                   processBorderInterect(container1, container2, container1.mLeft, container2.mRight); 
                                   processBorderInterect(container2, container1, container2.mLeft, container1.mRight);
                                   processBorderInterect(container1, container2, container1.mTop, container2.mLeft);  
                                   processBorderInterect(container1, container2, container1.mTop, container2.mRight);
                                   processBorderInterect(container1, container2, container1.mBottom, container2.mLeft);
                                   processBorderInterect(container1, container2, container1.mBottom, container2.mRight);
                                   processBorderInterect(container1, container2, container1.mTop, container2.mTop);
                                   processBorderInterect(container1, container2, container1.mBottom, container2.mBottom);
                                   processBorderInterect(container1, container2, container1.mLeft, container2.mLeft);
                                   processBorderInterect(container1, container2, container1.mRight, container2.mRight);
                                   processBorderInterect(container1, container2, container1.mLeft, container2.mTop);
                                   processBorderInterect(container1, container2, container1.mLeft, container2.mBottom);
                                   processBorderInterect(container1, container2, container1.mRight, container2.mTop);
                                   processBorderInterect(container1, container2, container1.mRight, container2.mBottom);                                
  }

 /**
  * Sets the clip rectangles of two intersecting borders so that
  * the overlapping part is drawn only once.
  * @param container1 the first container
  * @param container2 the second container
  * @param p1 the border of an object
  * @param p2 the border of an object
  */
  private static void processBorderInterect(BorderContainer container1, BorderContainer container2, Border p1, Border p2)
  {
    // hasLongCross marks two borders on the same axis, where one can lie along the other instead
    // of only meeting it at a corner.
    boolean hasLongCross = false;
    // One or both are null -- return
    if(p1==null || p2==null)
      return;

    // Both are simple borders: nothing to adjust
    if(p1.getStyle()<=7  &&
       p2.getStyle()<=7 )
      return;
    else
    {
      // Do we have a cross from side ilstead of the body:
      // borders are TOP & BOTTOM OR LEFT & RIGHT
      if(((p1.getSide()==1 || p1.getSide()==3) &&
          (p2.getSide()==1 || p2.getSide()==3))  ||
           ((p1.getSide()==2 || p1.getSide()==4) &&
          (p2.getSide()==2 || p2.getSide()==4)))
        hasLongCross = true;
    }

    // A clip set by an earlier call is used in place of the full band, so trimming accumulates and
    // each call works only with what earlier calls left.
    AreaRectangle rect1 = (p1.getClipRectangle()!=null)? p1.getClipRectangle(): p1.getRectangle(); 
    AreaRectangle rect2 = (p2.getClipRectangle()!=null)? p2.getClipRectangle(): p2.getRectangle(); 
    
    // Borders that were never positioned (null rectangle), or that do not touch, need no
    // adjustment.
    if(rect1!=null && rect2!=null)
    {
      if(rect1.intersects(rect2)==false)
        return;
    }
    else
      return;
    // Complete overlap is tested in both directions, and isOverlap is true if either direction
    // reports it.
    boolean inter1 = rect1.isCompleteOverlap(rect2);
    boolean inter2 = rect2.isCompleteOverlap(rect1);

    // Define if we handle overlap olong another !
    // OR overlap within
    boolean isOverlap = (inter1 || inter2)?true:false;

    // One of them is hidden
    if(isOverlap && 
       (p1.getStyle()==1 || 
        p2.getStyle()==1  ))
    {
      //  The full intersection is implied        
      if(p1.getStyle()!=1)
        p1.setClipRectangle(rect1.subtract(rect2));
      // Each border whose style is not 1 loses the other's area. If both are style 1, neither clip
      // changes.
      if(p2.getStyle()!=1)
        p2.setClipRectangle(rect2.subtract(rect1));
    }
    else
    if(p1.getStyle() == p2.getStyle())
    {
      // Two borders of the same style change only when they lie on one axis and overlap
      // completely. Same-style borders that merely meet at a corner, including the corners of one
      // container, are left alone; the striped renderers instead inset their stripes where
      // neighbours share a style.
      if(hasLongCross && isOverlap)
      {
        // The border which has less neighbors with the
        // same style should be adjusted
        int  ncount1 = sameStyleCount(container1, p1.getSide());
        // sameStyleCount returns 0, 1 or 2. A border with a matching neighbour keeps the shared
        // area, so ncount1 = 2 and ncount2 = 0 trims p2 by rect1. When both counts are zero or
        // both are non-zero, the style switch decides.
        int  ncount2 = sameStyleCount(container2, p2.getSide());
        if(ncount1>0 && ncount2==0)
          p2.setClipRectangle(rect2.subtract(rect1));
        else
        if(ncount2>0 && ncount1==0)
          p1.setClipRectangle(rect1.subtract(rect2));
        else
        switch(p1.getStyle())
        {
        // Styles 8 and 13 are painted as stripes, so each border keeps the half on its own side,
        // measured from the full band: a 3000-high band gives 1500. When the other rectangle
        // reports complete overlap (inter2 for p1, inter1 for p2), the border is clipped to its
        // half; otherwise the other's half is added as a subtract rectangle.
        case 8: case 13:
            switch(p1.getSide())
            {
            // With p1 on side 1, p1 keeps its top half and p2 its bottom half. Cases 2, 3 and 4
            // repeat this pattern with left/right, bottom/top and right/left halves.
            case 1:
              if(inter2)
                p1.setClipRectangle(rect1.clipTopTo(p1.getRectangle().height/2)); 
              else
                p1.addSubtractRectangle(rect2.clipBottomTo(p2.getRectangle().height/2));
              if(inter1)
                p2.setClipRectangle(rect2.clipBottomTo(p2.getRectangle().height/2)); 
              else
                p2.addSubtractRectangle(rect1.clipTopTo(p1.getRectangle().height/2));   
              break;
            case 2:
              if(inter2)
                p1.setClipRectangle(rect1.clipLeftTo(p1.getRectangle().width/2)); 
              else
                p1.addSubtractRectangle(rect2.clipRightTo(p2.getRectangle().width/2));
              if(inter1)
                p2.setClipRectangle(rect2.clipRightTo(p2.getRectangle().width/2)); 
              else
                p2.addSubtractRectangle(rect1.clipLeftTo(p1.getRectangle().width/2));   
              break;
            case 3:
              if(inter2)
                p1.setClipRectangle(rect1.clipBottomTo(p1.getRectangle().height/2)); 
              else
                p1.addSubtractRectangle(rect2.clipTopTo(p2.getRectangle().height/2));
              if(inter1)
                p2.setClipRectangle(rect2.clipTopTo(p2.getRectangle().height/2)); 
              else
                p2.addSubtractRectangle(rect1.clipBottomTo(p1.getRectangle().height/2));   
              break;
            case 4:
              if(inter2)
                p1.setClipRectangle(rect1.clipRightTo(p1.getRectangle().width/2)); 
              else
                p1.addSubtractRectangle(rect2.clipLeftTo(p2.getRectangle().width/2));
              if(inter1)
                p2.setClipRectangle(rect2.clipLeftTo(p2.getRectangle().width/2)); 
              else
                p2.addSubtractRectangle(rect1.clipRightTo(p1.getRectangle().width/2));   
              break;
            }
          break;
        // For styles 9 to 12, one border is dropped entirely. If p1 is on side 1 or 2 and inter1
        // holds, p2 gets EMPTY_RECT; if p1 is on side 3 or 4 and inter2 holds, p1 does. Other
        // equal styles get no adjustment.
        case 9: case 10: case 11: case 12:
          switch(p1.getSide())
          {
          case 1: case 2:
            if(inter1)
              p2.setClipRectangle(AreaRectangle.EMPTY_RECT);
            break;
          case 3: case 4:
            if(inter2)
              p1.setClipRectangle(AreaRectangle.EMPTY_RECT);
            break;
          }
          break;
        }
      }
    }
    else
    if((hasLongCross == false) && 
      container1==container2)
    // Corner of the same area: the horizontal border is kept
    {
      // This branch is reached only for different styles at a corner of one container. For
      // example, a top band (0,0,10000,1000) against a left band (0,0,1000,5000) leaves the left
      // band clipped to rect2.subtract(rect1).
      if(p1.getSide() == 1 ||
         p1.getSide() == 3)
        p2.setClipRectangle(rect2.subtract(rect1));
      else
        p1.setClipRectangle(rect1.subtract(rect2));
    }
    else
    {
      // They are different --> handle by the Precedence & Specificity
      if(p1.comparePrecedence(p2)>0)
      {
        // P1 is in the top of two
        if(hasLongCross && inter1)
          p2.setClipRectangle(AreaRectangle.EMPTY_RECT);
        else
          p2.setClipRectangle(rect2.subtract(rect1));
      }
      else
      {// P2 is in the top of two
        // A comparePrecedence result of 0 also lands here, so ties go to p2. As in the branch
        // above, the losing border is emptied outright only on a same-axis overlap; otherwise only
        // the shared area is cut away.
        if(hasLongCross && inter2)
          p1.setClipRectangle(AreaRectangle.EMPTY_RECT); 
        else
          p1.setClipRectangle(rect1.subtract(rect2));
      } 
    }
  }

  /**
   * Count the number of conner borders with the same style as the 
   * one defined by side if any
   * @param brdrs container to fond border from
   * @param side to check the style of
   * @return int count of neighbour borders with the same style
   */
  private static int sameStyleCount(BorderContainer brdrs, int side)
  {
    int count = 0;
    // Only the two edges that Edge reports as previous and next to side are compared, never the
    // opposite side.
    byte prevSide = Edge.gePrevEdge(side);
    byte nextSide = Edge.geNextEdge(side);
    Border prevBrdr = brdrs.getBorder(prevSide);
    Border nextBrdr = brdrs.getBorder(nextSide);
    Border sideBrdr = brdrs.getBorder(side);
    byte style = 0;
    // A missing border on side has no style to match, so the count stays 0.
    if(sideBrdr==null)
      return count;
    style = sideBrdr.getStyle();
    // Each neighbour that exists with exactly the same style adds one.
    if(prevBrdr!=null && prevBrdr.getStyle() == style)
      ++count;
    if(nextBrdr!=null && nextBrdr.getStyle() == style)
      ++count;
    return count;
  }

  /**
   * renderBorder
   * Draws all borders of the container within the parent clipping
   * 
   * @param pGen Generator to draw lines
   * @param pBrdr to collect from 
   * @param pMode border rendering mode
   * @param pLines BorderLines with cumulated lines to draw
   */
  private static void renderBorder(Generator pGen, BorderContainer pBrdr, int pMode, BorderLines pLines)
  {

    // With a null parent clipping no clip is pushed, and the side borders may then be queued into
    // pLines.
    AreaRectangle clip = pBrdr.getParentClipping();

    if(clip != null)
    {
      // Outside mode 1 the parent clipping is copied before widening, so the stored clipping is
      // left unchanged. Each edge grows by half its border thickness using integer division: clip
      // (1000,1000,8000,6000) with 2000 on every side becomes (0,0,10000,8000).
      if(pMode != 1)
      {
        // Widen a copy of the parent clipping by half of the border widths
        clip = new AreaRectangle(clip);
        clip.x -= pBrdr.getLeftBorderWidth()/2;
        clip.y -= pBrdr.getTopBorderWidth()/2;
        clip.width += (pBrdr.getLeftBorderWidth()+
                       pBrdr.getRightBorderWidth())/2;
        clip.height += (pBrdr.getTopBorderWidth()+
                        pBrdr.getBottomBorderWidth())/2;
      }

      // Coordinates are held as integers in thousandths and divided by 1000 before reaching the
      // generator. This startClip is closed by the endClip after the four sides.
      pGen.startClip(clip.x/1000.0f, 
                        clip.y/1000.0f,
                        clip.width/1000.0f,
                        clip.height/1000.0f);                       
    }

    // clip is passed on only so that each side can decide whether it may be queued. Any non-null
    // value forces immediate drawing inside this clip.
    if(pBrdr.mTop!=null)      
      renderTopBorder(pBrdr, pGen, pLines, clip);
    if(pBrdr.mRight!=null)    
      renderRightBorder(pBrdr, pGen, pLines, clip);
    if(pBrdr.mBottom!=null)   
      renderBottomBorder(pBrdr, pGen, pLines, clip);
    if(pBrdr.mLeft!=null)     
      renderLeftBorder(pBrdr, pGen, pLines, clip);

    if(clip != null)
      pGen.endClip();

  }

  /**
   * renderTopBorder
   * Draws the TOP border: dashed styles as a line, double styles as
   * separate stripes, all other styles as a filled rectangle.
   * Resets the border rectangles afterwards.
   */
  private static void renderTopBorder(BorderContainer pBrdr, Generator pGen, 
                                      BorderLines pLines, AreaRectangle clip)
  {
    int tmpW;
    int tmpH;
    int tmpX;
    int tmpY;

    float scaleX = 1.0f;
    float scaleY = 1.0f;

    Border brdr = pBrdr.mTop;
    if(brdr!=null)
    {
      byte style = brdr.getStyle();
      AreaRectangle rClip = 
        brdr.getClipRectangle();
      AreaRectangle rRect = brdr.getRectangle();

      // EMPTY_RECT is compared by identity, so a border emptied by trimming is skipped, as is one
      // with no rectangle. Its state is still reset below.
      if(rClip!=AreaRectangle.EMPTY_RECT &&
         rRect!=null)
      {
        Color clr = brdr.getColor();
        tmpW = rRect.width;
        tmpH = rRect.height;
        tmpX = rRect.x;
        tmpY = rRect.y;
        // A clip set during trimming limits this side only and is ended after the switch.
        if(rClip!=null)
          pGen.startClip(rClip.x/1000.0f, 
                            rClip.y/1000.0f,
                            rClip.width/1000.0f,
                            rClip.height/1000.0f);                       

        float rXPoint = tmpX/1000.0f;
        float rYPoint = tmpY/1000.0f;
        float rWidth = tmpW/1000.0f;
        float rHeight = tmpH/1000.0f;

        AreaRectangle[] pieces = null;
        float spaceWidth = 0.0f;
        float spaceLeft = 0.0f;
        float spaceRight = 0.0f;
        int maxLevel = 0;

        switch(style)
        {
        // Styles 2 to 6 are stroked as one line through the middle of the band. The band height is
        // the line width, and BLine sets the dash pattern for the style.
        case 2: case 3: case 4: case 5: case 6:
          {
            float rYMiddle = rYPoint + (rHeight)/2;
            // Queuing is allowed only with no clip at all, because queued lines are drawn after
            // every clip has ended and would otherwise escape it.
            if(pLines!=null && rClip==null && clip==null)
              // Add to line & call
              pLines.add(new BLine(true, (byte)1, 
                                   rXPoint, rYMiddle, rHeight, rWidth, clr, style));
            else
            {
              pGen.setLineWidth(rHeight);
              pGen.setColor(clr.mR , clr.mG, clr.mB);
              BLine.setDashPattern(style, pGen);

              pGen.drawLine(rXPoint, rYMiddle, rXPoint + rWidth, rYMiddle);
              // The dash pattern is reset so that later lines drawn through the generator are not
              // dashed.
              pGen.setDashPattern(null, 0);
            }
          }
          break;
        // Style 13 falls through into case 8 with five levels, while style 8 alone gets three.
        // Levels alternate stripe and gap, each 1/maxLevel of the border width.
        case 13:
          maxLevel = 5;
        case 8:
          if(maxLevel==0)
            maxLevel = 3;
          spaceWidth = (pBrdr.getTopBorderWidth()/1000.0f)/maxLevel;
          // Where a neighbouring side shares this style, each deeper level starts spaceLeft
          // further right and loses spaceLeft + spaceRight in width. For example, 3000 top and
          // left widths with style 8 give 1.0 per level, which puts the inner stripe 2.0 in from
          // the left.
          if(pBrdr.mLeft!=null && 
             pBrdr.mLeft.getStyle() == style)
            spaceLeft = 
              (pBrdr.getLeftBorderWidth()/1000.0f)/maxLevel; 
          if(pBrdr.mRight!=null && 
             pBrdr.mRight.getStyle() == style)
            spaceRight = 
              (pBrdr.getRightBorderWidth()/1000.0f)/maxLevel; 
          pGen.setColor(clr.mR , clr.mG, clr.mB);
          for(int i=0;i<maxLevel;i++)
          {
            if(i% 2==1)
            {
              // Odd levels are the gaps between stripes
              rYPoint += spaceWidth;
              rXPoint += spaceLeft;
              rWidth -= (spaceLeft+spaceRight);  
              continue;
            }
            // Each stripe is passed to getAllSplitRects, and every rectangle it returns is filled
            // in the colour set before the loop.
            pieces = brdr.getAllSplitRects((int)(rXPoint*1000.0f), (int)(rYPoint*1000.0f),
                                   (int)(rWidth*1000.0f), (int)(spaceWidth*1000.0f));

            for(int k=0;k<pieces.length;k++)
            {
              pGen.fillRect(pieces[k].x/1000.0f, pieces[k].y/1000.0f, pieces[k].width/1000.0f, pieces[k].height/1000.0f);
            }
            rYPoint += spaceWidth;
            rXPoint += spaceLeft;
            rWidth -= (spaceLeft+spaceRight);  
          }
          break;
                default:
                // All other styles are filled as a solid band. They are queued under the same
                // no-clip condition as dashed lines, but with false instead of true as the first
                // BLine argument.
                if(pLines!=null && rClip==null && clip==null)
                    // Add to line & call
                    pLines.add(new BLine(false, (byte)1,
                                         rXPoint, rYPoint, rHeight, rWidth, clr, style));
                else
                {
                            pGen.setColor(clr.mR , clr.mG, clr.mB);
                            pGen.fillRect(rXPoint, rYPoint, rWidth, rHeight);
                }
        } // switch(style)
        if(rClip!=null)
        {
          pGen.endClip();
        }
      }
      // The rectangle, clip and subtract rectangles are cleared even when nothing was drawn, so no
      // trimming carries into a later pass; computeBorder must set the rectangle again first.
      brdr.setRectangle(null);
      brdr.setClipRectangle(null);
      brdr.clearSubtractRectangle();
    } // if(brdr!=null)
  }

  /**
   * renderBottomBorder
   * Draws the BOTTOM border and resets its rectangles afterwards.
   */
  private static void renderBottomBorder(BorderContainer pBrdr, Generator pGen, BorderLines pLines, AreaRectangle clip)
  {
    float rXPoint;
    float rYPoint;
    float rWidth;
    float rHeight;
    int maxLevel = 0;
    float spaceLeft = 0.0f;
    float spaceRight = 0.0f;
    float spaceWidth = 0.0f;

    int tmpW;
    int tmpH;
    int tmpX;
    int tmpY;

    float scaleX = 1.0f;
    float scaleY = 1.0f;

    Border brdr = pBrdr.mBottom;
    if(brdr!=null)
    {
      byte style = brdr.getStyle();
      AreaRectangle rClip = 
        brdr.getClipRectangle();
      AreaRectangle rRect = brdr.getRectangle();
      if(rClip!=AreaRectangle.EMPTY_RECT &&
         rRect!=null)
      {
        Color clr = brdr.getColor();
        tmpW = rRect.width;
        tmpH = rRect.height;
        tmpX = rRect.x;
        tmpY = rRect.y;

        if(rClip!=null)
          pGen.startClip(rClip.x/1000.0f, 
                            rClip.y/1000.0f,
                            rClip.width/1000.0f,
                            rClip.height/1000.0f);

        rXPoint = tmpX/1000.0f;
        rYPoint = tmpY/1000.0f;
        rWidth = tmpW/1000.0f;
        rHeight = tmpH/1000.0f;

        AreaRectangle[] pieces = null;

        switch(style)
        {
        case 2: case 3: case 4: case 5: case 6:
          {
            float rYMiddle = rYPoint + (rHeight)/2;
            if(pLines!=null && rClip==null && clip==null)
              // Add to line & call
              pLines.add(new BLine(true, (byte)1,
                                   rXPoint, rYMiddle, rHeight, rWidth, clr, style));
            else
            {
              pGen.setLineWidth(rHeight);
              pGen.setColor(clr.mR , clr.mG, clr.mB);
              BLine.setDashPattern(style, pGen);

              pGen.drawLine(rXPoint, rYMiddle, rXPoint + rWidth, rYMiddle);
              pGen.setDashPattern(null, 0);
            }
          }
          break;
        case 13:
            maxLevel = 5;
        case 8:
          if(maxLevel==0)
            maxLevel = 3;
          spaceWidth = (pBrdr.getBottomBorderWidth()/1000.0f)/maxLevel;
          if(pBrdr.mLeft!=null && 
             pBrdr.mLeft.getStyle() == style)
            spaceLeft = 
              (pBrdr.getLeftBorderWidth()/1000.0f)/maxLevel; 
          if(pBrdr.mRight!=null && 
             pBrdr.mRight.getStyle() == style)
            spaceRight = 
              (pBrdr.getRightBorderWidth()/1000.0f)/maxLevel; 
          // The bottom band's outermost stripe is its last level, so the insets for every level
          // are applied up front and undone one step per level. With spaceLeft 1.0 and three
          // levels, x starts 3.0 in, level 0 is drawn 2.0 in, and level 2 at the band's own left
          // edge.
          rXPoint += (spaceLeft*maxLevel); 
          rWidth -= ((spaceLeft + spaceRight)*maxLevel);
          pGen.setColor(clr.mR , clr.mG, clr.mB);
          for(int i=0;i<maxLevel;i++)
          {
            rXPoint -= spaceLeft;
            rWidth += (spaceLeft + spaceRight);
            // Gaps only move downwards, because this level's widening was already applied above.
            if(i% 2==1)
            {
              rYPoint += spaceWidth;
              continue;
            }
            pieces = brdr.getAllSplitRects((int)(rXPoint*1000.0f), (int)(rYPoint*1000.0f),
                                   (int)(rWidth*1000.0f), (int)(spaceWidth*1000.0f));

            for(int k=0;k<pieces.length;k++)
            {
              pGen.fillRect(pieces[k].x/1000.0f, pieces[k].y/1000.0f, pieces[k].width/1000.0f, pieces[k].height/1000.0f);
            }
            rYPoint += spaceWidth;
          }
          break;
                default:
                if(pLines!=null && rClip==null && clip==null)
                    // Add to line & call
                    pLines.add(new BLine(false, (byte)1,
                                         rXPoint, rYPoint, rHeight, rWidth, clr, style));
                else
                {
                            pGen.setColor(clr.mR , clr.mG, clr.mB);
                            pGen.fillRect(rXPoint, rYPoint, rWidth, rHeight);
                }
        }
        if(rClip!=null)
        {
          pGen.endClip();
        }

      }
      // Same reset as the top band, so the next pass starts from the rectangle computeBorder sets.
      brdr.setRectangle(null);
      brdr.setClipRectangle(null);
      brdr.clearSubtractRectangle();        
    }
  }

  /**
   * renderLeftBorder
   * Draws the LEFT border and resets its rectangles afterwards.
   */
  private static void renderLeftBorder(BorderContainer pBrdr, Generator pGen, BorderLines pLines, AreaRectangle clip)
  {
    float rXPoint;
    float rYPoint;
    float rWidth;
    float rHeight;
    int maxLevel = 0;
    float spaceTop = 0.0f;
    float spaceBottom = 0.0f;
    float spaceWidth = 0.0f;

    int tmpW;
    int tmpH;
    int tmpX;
    int tmpY;

    float scaleX = 1.0f;
    float scaleY = 1.0f;

    Border brdr = pBrdr.mLeft;
    if(brdr!=null)
    {
      byte style = brdr.getStyle();
      AreaRectangle rClip = 
        brdr.getClipRectangle();
      AreaRectangle rRect = brdr.getRectangle();
      if(rClip!=AreaRectangle.EMPTY_RECT &&
         rRect!=null)
      {
        Color clr = brdr.getColor();
        tmpW = rRect.width;
        tmpH = rRect.height;
        tmpX = rRect.x;
        tmpY = rRect.y;  

        if(rClip!=null)
          pGen.startClip(rClip.x/1000.0f, 
                            rClip.y/1000.0f,
                            rClip.width/1000.0f,
                            rClip.height/1000.0f);


        rXPoint = tmpX/1000.0f;
        rYPoint = tmpY/1000.0f;
        rWidth = tmpW/1000.0f;
        rHeight = tmpH/1000.0f;

        AreaRectangle[] pieces = null;

        switch(style)
        {
        case 2: case 3: case 4: case 5: case 6:
          {
            // This is the vertical counterpart of the dashed top band: the line runs down the
            // band's centre, the width is the stroke thickness, and the orientation byte is 0.
            float rXMiddle = rXPoint + (rWidth)/2;
            if(pLines!=null && rClip==null && clip==null)
              // Add to line & call
              pLines.add(new BLine(true, (byte)0, 
                                   rXMiddle, rYPoint, rWidth, rHeight, clr, style));
            else
            {
              pGen.setLineWidth(rWidth);
              pGen.setColor(clr.mR , clr.mG, clr.mB);
              BLine.setDashPattern(style, pGen);

              pGen.drawLine(rXMiddle, rYPoint, rXMiddle, rYPoint + rHeight);
              pGen.setDashPattern(null, 0);
            }
          }
          break;
        case 13:
            maxLevel = 5;
        case 8:
          if(maxLevel==0)
            maxLevel = 3;
          spaceWidth = (pBrdr.getLeftBorderWidth()/1000.0f)/maxLevel;
          // Stripes here are vertical, each spaceWidth wide, starting at the outer left edge.
          // Matching top and bottom neighbours shift deeper stripes down by spaceTop and shorten
          // them by spaceTop + spaceBottom.
          if(pBrdr.mTop!=null && 
             pBrdr.mTop.getStyle() == style)
            spaceTop = 
              (pBrdr.getTopBorderWidth()/1000.0f)/maxLevel; 
          if(pBrdr.mBottom!=null && 
             pBrdr.mBottom.getStyle() == style)
            spaceBottom = 
              (pBrdr.getBottomBorderWidth()/1000.0f)/maxLevel; 
          pGen.setColor(clr.mR , clr.mG, clr.mB);
          for(int i=0;i<maxLevel;i++)
          {
            if(i% 2==1)
            {
              rXPoint += spaceWidth;
              rYPoint += spaceTop;
              rHeight -= (spaceTop + spaceBottom);
              continue;
            }
            // The stripe passed for splitting is spaceWidth wide and uses the current, already
            // shortened height.
            pieces = brdr.getAllSplitRects((int)(rXPoint*1000.0f), (int)(rYPoint*1000.0f),
                                   (int)(spaceWidth*1000.0f),(int)(rHeight*1000.0f) );

            for(int k=0;k<pieces.length;k++)
            {
              pGen.fillRect(pieces[k].x/1000.0f, pieces[k].y/1000.0f, pieces[k].width/1000.0f, pieces[k].height/1000.0f);
            }
            rXPoint += spaceWidth;
            rYPoint += spaceTop;
            rHeight -= (spaceTop + spaceBottom);
          }
          break;
                default:
                if(pLines!=null && rClip==null && clip==null)
                    // Add to line & call
                    pLines.add(new BLine(false, (byte)0,
                                         rXPoint, rYPoint, rWidth, rHeight, clr, style));
                else
                {
                            pGen.setColor(clr.mR , clr.mG, clr.mB);
                            pGen.fillRect(rXPoint, rYPoint, rWidth, rHeight);
                }
        }
        if(rClip!=null)
        {
          pGen.endClip();
        }
      }
      brdr.setRectangle(null);
      brdr.setClipRectangle(null);
      brdr.clearSubtractRectangle();        
    }
  }

  /**
   * renderRightBorder
   * Draws the RIGHT border and resets its rectangles afterwards.
   */
  private static void renderRightBorder(BorderContainer pBrdr, Generator pGen, BorderLines pLines, AreaRectangle clip)
  {
    float rXPoint;
    float rYPoint;
    float rWidth;
    float rHeight;
    int maxLevel = 0;
    float spaceTop = 0.0f;
    float spaceBottom = 0.0f;
    float spaceWidth = 0.0f;

    int tmpW;
    int tmpH;
    int tmpX;
    int tmpY;

    float scaleX = 1.0f;
    float scaleY = 1.0f;

    Border brdr = pBrdr.mRight;
    if(brdr!=null)
    {
      byte style = brdr.getStyle();

      AreaRectangle rClip = 
        brdr.getClipRectangle();
      AreaRectangle rRect = brdr.getRectangle();

      if(rClip!=AreaRectangle.EMPTY_RECT &&
         rRect!=null)
      {
        Color clr = brdr.getColor();
        tmpW = rRect.width;
        tmpH = rRect.height;
        tmpX = rRect.x;
        tmpY = rRect.y;  

        if(rClip!=null)
          pGen.startClip(rClip.x/1000.0f, 
                            rClip.y/1000.0f,
                            rClip.width/1000.0f,
                            rClip.height/1000.0f);


        rXPoint = tmpX/1000.0f;
        rYPoint = tmpY/1000.0f;
        rWidth = tmpW/1000.0f;
        rHeight = tmpH/1000.0f;

        AreaRectangle[] pieces = null;

        switch(style)
        {
        case 2: case 3: case 4: case 5: case 6:
          {
            float rXMiddle = rXPoint + (rWidth)/2;
            if(pLines!=null && rClip==null && clip==null)
              // Add to line & call
              pLines.add(new BLine(true, (byte)0, 
                                   rXMiddle, rYPoint, rWidth, rHeight, clr, style));
            else
            {
              pGen.setLineWidth(rWidth);
              pGen.setColor(clr.mR , clr.mG, clr.mB);
              BLine.setDashPattern(style, pGen);

              pGen.drawLine(rXMiddle, rYPoint, rXMiddle, rYPoint + rHeight);
              pGen.setDashPattern(null, 0);
            }
          }
          break;
        case 13:
            maxLevel = 5;
        case 8:
          if(maxLevel==0)
            maxLevel = 3;
          spaceWidth = (pBrdr.getRightBorderWidth()/1000.0f)/maxLevel;
          if(pBrdr.mTop!=null && 
             pBrdr.mTop.getStyle() == style)
            spaceTop = 
              (pBrdr.getTopBorderWidth()/1000.0f)/maxLevel; 
          if(pBrdr.mBottom!=null && 
             pBrdr.mBottom.getStyle() == style)
            spaceBottom = 
              (pBrdr.getBottomBorderWidth()/1000.0f)/maxLevel; 
          // As with the bottom band, the outer stripe is drawn last, so the top inset for all
          // levels is applied first and unwound once per iteration. With spaceTop 1.0 and five
          // levels (style 13), y starts 5.0 down and the stripes fall at 4.0, 2.0 and 0.0.
          rYPoint += (spaceTop*maxLevel);
          rHeight -= ((spaceTop + spaceBottom)*maxLevel);
          pGen.setColor(clr.mR , clr.mG, clr.mB);
          for(int i=0;i<maxLevel;i++)
          {
            rYPoint -= spaceTop;
            rHeight += (spaceTop + spaceBottom);

            if(i% 2==1)
            {
              // Gaps only move right, because this level's lengthening was already applied before
              // the check.
              rXPoint += spaceWidth;
              continue;
            }
            pieces = brdr.getAllSplitRects((int)(rXPoint*1000.0f), (int)(rYPoint*1000.0f),
                                   (int)(spaceWidth*1000.0f), (int)(rHeight*1000.0f));
            for(int k=0;k<pieces.length;k++)
            {

              pGen.fillRect(pieces[k].x/1000.0f, pieces[k].y/1000.0f, pieces[k].width/1000.0f, pieces[k].height/1000.0f);
            }
            rXPoint += spaceWidth;
          }
          break;
                default:
                if(pLines!=null && rClip==null && clip==null)
                    // Add to line & call
                    pLines.add(new BLine(false, (byte)0,
                                         rXPoint, rYPoint, rWidth, rHeight, clr, style));
                else
                {
                            pGen.setColor(clr.mR , clr.mG, clr.mB);
                            pGen.fillRect(rXPoint, rYPoint, rWidth, rHeight);
                }
        }
        if(rClip!=null)
        {
          pGen.endClip();
        }
      }
      // The rectangle, clip and subtract rectangles are cleared whether or not the band was
      // painted, as for the other three sides.
      brdr.setRectangle(null);
      brdr.setClipRectangle(null);
      brdr.clearSubtractRectangle();        
    }
  }

}
