/*
 * Computes and draws the borders of layout areas through a Generator. outBorder places the four
 * side strips of one box around its content plus padding and draws them at once when
 * borderCollapse is 1. The table entry point gathers the BorderContainer of a TableArea and of
 * every descendant area. It then resolves overlapping sides by giving each losing Border a clip
 * rectangle, EMPTY_RECT or a subtract rectangle, and draws the containers in reverse collection
 * order. Geometry lives on the Border objects between computeBorder and rendering: a side whose
 * rectangle was never set draws nothing, and each render method clears that state afterwards.
 * Straight and dashed sides that nothing clips may be queued in a BorderLines and drawn together
 * at the end.
 */
package oracle.xdo.template.fo.area;

import java.util.Vector;

import oracle.xdo.generator.Generator;
import oracle.xdo.template.fo.datatype.AreaRectangle;
import oracle.xdo.template.fo.datatype.BLine;
import oracle.xdo.template.fo.datatype.Border;
import oracle.xdo.template.fo.datatype.BorderContainer;
import oracle.xdo.template.fo.datatype.BorderLines;
import oracle.xdo.template.fo.datatype.Color;
import oracle.xdo.template.fo.datatype.Edge;
import oracle.xdo.template.fo.datatype.Padding;

/**
 * Every method is static, and all working state is kept on the BorderContainer and Border objects
 * passed in, so the order of calls on those objects is what matters.
 */
public class BorderArea {

  /**
   *  Write the area in a specific formatter-type, defined in Generator.
   *
   *  @param gen the generator.
   */
  protected static void outBorder(Generator gen,
                                  AreaRectangle contentRect,
                                  Padding paddingRect,
                                  BorderContainer borderCont,
                                  int borderCollapse)
    {
      // A missing container means the area has no border, so nothing is computed or drawn.
      if(borderCont == null) return;

      // Geometry is computed for every collapse mode. When borderCollapse is not 1 nothing is
      // drawn here, and the rectangles stay set on the Border objects for a later render call,
      // which reads them and then clears them.
      computeBorder(contentRect, paddingRect, borderCont);

      if(borderCollapse == 1)
      {
        // Wraps the single container in a one-element Vector so the shared outBorders path can be
        // reused. The null BorderLines argument makes every side draw directly instead of being
        // queued.
        Vector borders = new Vector(1);
        borders.addElement(borderCont);

        // open-area information
        gen.beginArea(Generator.LayoutArea.BORDER);
        // With borderCollapse 1 the intersection passes in outBorders are skipped, so the four
        // sides are drawn exactly where computeBorder placed them.
        outBorders(gen, borders, borderCollapse, null);
        gen.endArea(Generator.LayoutArea.BORDER);
      }
    }

  /**
   * Places each side as a strip along the outer edge of the rectangle grown by padding and border
   * widths. Example: a grown rectangle at x=0, y=0, 100000 wide and 50000 high with a right width
   * of 2000 puts the right strip at x=98000, 2000 wide and 50000 high. Top and bottom strips span
   * the full width and left and right the full height, so every corner is covered by two sides,
   * which the intersection pass later resolves.
   */
  private static void computeBorder(AreaRectangle contentRect,
                                    Padding paddingRect,
                                    BorderContainer borderCont)
    {
      if(borderCont == null) return;

      // borderRect is the same object as contentRect, not a copy, so whatever addPadding and
      // addBorder do to it is also seen through the caller's contentRect.
      AreaRectangle borderRect = contentRect;

      borderRect.addPadding(paddingRect);
      borderRect.addBorder(borderCont);

      Border theBorder;

      theBorder = borderCont.mTop;
      if(theBorder != null)
      {
        int lineHeight = theBorder.getWidth();
        int lineWidth = borderRect.width;
        int sx = borderRect.x;
        int sy = borderRect.y;

        theBorder.setRectangle(new AreaRectangle(sx, sy,
                                                 lineWidth, lineHeight));
        // A single complex side is enough for outBorders to run the intersection passes for this
        // container. This method only ever sets the flag to false and never back to true.
        if(theBorder.isComplexBorder())
        {
          borderCont.setOnlySimpleBorder(false);
        }
      }
      theBorder = borderCont.mRight;
      if(theBorder != null)
      {
        int lineWidth = theBorder.getWidth();
        int lineHeight = borderRect.height;
        // The right strip is flush with the outer right edge: its x is the far edge minus its own
        // width, e.g. 0 + 100000 - 2000 = 98000.
        int sx = borderRect.x + borderRect.width -lineWidth;
        int sy = borderRect.y;

        theBorder.setRectangle(new AreaRectangle(sx, sy,
                                                 lineWidth, lineHeight));
        if(theBorder.isComplexBorder())
        {
          borderCont.setOnlySimpleBorder(false);
        }
      }
      theBorder = borderCont.mBottom;
      if(theBorder != null)
      {
        int lineHeight = theBorder.getWidth();
        int lineWidth = borderRect.width;
        int sx = borderRect.x;
        // The bottom strip is flush with the outer bottom edge in the same way, its y being the
        // far edge minus its own width.
        int sy = borderRect.y + borderRect.height - lineHeight;

        theBorder.setRectangle(new AreaRectangle(sx, sy,
                                                  lineWidth, lineHeight));
        if(theBorder.isComplexBorder())
        {
          borderCont.setOnlySimpleBorder(false);
        }
      }
      theBorder = borderCont.mLeft;
      if(theBorder != null)
      {
        int lineWidth = theBorder.getWidth();
        int lineHeight = borderRect.height;
        // The left strip starts at the outer corner and spans the full height, overlapping the top
        // and bottom strips at both ends.
        int sx = borderRect.x;
        int sy = borderRect.y;

        theBorder.setRectangle(new AreaRectangle(sx, sy,
                                                  lineWidth, lineHeight));
        if(theBorder.isComplexBorder())
        {
          borderCont.setOnlySimpleBorder(false);
        }
      }
    }

  /**
   *  Write the area in a specific formatter-type, defined in Generator.
   *
   *  @param gen the generator.
   */
  protected static void outBorders(Generator gen,
                            TableArea tableArea,
                            int borderCollapse)
    {
      // collectBorders fills this in pre-order: the table's own container first, then each
      // descendant's, depth-first.
      Vector borders = new Vector();
      // A fresh BorderLines gathers the deferred straight and dashed segments of this table so
      // they can be drawn in one batch after all containers.
      BorderLines borderLines = new BorderLines();
      collectBorders(borders, tableArea);

        // open-area information
      gen.beginArea(Generator.LayoutArea.BORDER);
      // Sides that have their own clip rectangle, or whose container has a parent clip, are drawn
      // immediately inside this call; only the rest are queued.
      outBorders(gen, borders, borderCollapse, borderLines);
      // Queued lines are drawn after every fill made during outBorders, so they land on top, and
      // they are still inside the BORDER area.
      borderLines.draw(gen);
      gen.endArea(Generator.LayoutArea.BORDER);
    }

  /**
   * Recursive walk. An area without a border adds nothing, but its children are still visited.
   * Children are cast to AreaObject, so any other element type would throw ClassCastException.
   */
  private static void collectBorders(Vector borders, AreaObject obj)
    {
      if(obj.mBorder != null)
      {
        borders.addElement(obj.mBorder);
      }
      if(obj.mChildren != null)
      {
        int n = obj.mChildren.size();
        for(int i = 0; i < n; i++)
        {
          collectBorders(borders, (AreaObject)obj.mChildren.elementAt(i));
        }
      }
    }

  /**
   * Precondition: every element of borders is a BorderContainer. Overlap resolution mutates the
   * Border objects first, and rendering then reads and clears them.
   */
  private static void outBorders(Generator gen,
                                 Vector borders,
                                 int borderCollapse,
                                 BorderLines borderLines)
    {
      boolean hasComplexBorder = false;
      int n = borders.size();

      // Overlap resolution runs only when borderCollapse is not 1.
      if(borderCollapse != 1)
      {
        // First pass: each container holding a complex side has its own four corners resolved.
        for(int i = 0; i < n; i++)
        {
          BorderContainer bc1 = (BorderContainer)borders.elementAt(i);
          if(!bc1.hasOnlySimpleBorder())
          {
            processBorderContainerInterect(bc1);
            hasComplexBorder = true;
          }
        }

        // Second pass: every unordered pair is compared once, since j starts at i+1, with 16 side
        // checks per pair. For example, 4 containers give 6 pairs and 96 calls. Once any complex
        // container exists, simple containers are paired as well.
        if(hasComplexBorder)
        {
          for(int i = 0; i < n; i++)
          {
            BorderContainer bc1 = (BorderContainer)borders.elementAt(i);
            for(int j = i+1; j < n; j++)
            {
              BorderContainer bc2 = (BorderContainer)borders.elementAt(j);
              processBorderContainerInterect(bc1, bc2);
            }
          }
        }
      }
      // Renders from the last collected container to the first. For a table, the table's own
      // container, collected first, is drawn last and lands over its descendants' borders.
      for(int i = n-1; i >= 0; i--)
      {
        renderBorder(gen, (BorderContainer)borders.elementAt(i),
                     borderCollapse, borderLines);
      }
    }

  /**
   * Tests sixteen side pairs: facing sides in both directions, each horizontal side of bc1 against
   * each vertical side of bc2, like sides, then bc1's vertical sides against bc2's horizontal
   * ones. Order counts because each call may shrink a clip rectangle that later calls read.
   * Argument order also counts, since a precedence tie favours the second border.
   */
  private static void processBorderContainerInterect(BorderContainer bc1,
                                                     BorderContainer bc2)
    {
      processBorderInterect(bc1, bc2, bc1.mTop, bc2.mBottom);
      processBorderInterect(bc2, bc1, bc2.mTop, bc1.mBottom);
      processBorderInterect(bc1, bc2, bc1.mLeft, bc2.mRight);
      processBorderInterect(bc2, bc1, bc2.mLeft, bc1.mRight);
      processBorderInterect(bc1, bc2, bc1.mTop, bc2.mLeft);
      processBorderInterect(bc1, bc2, bc1.mTop, bc2.mRight);
      processBorderInterect(bc1, bc2, bc1.mBottom, bc2.mLeft);
      processBorderInterect(bc1, bc2, bc1.mBottom, bc2.mRight);
      processBorderInterect(bc1, bc2, bc1.mTop, bc2.mTop);
      processBorderInterect(bc1, bc2, bc1.mBottom, bc2.mBottom);
      processBorderInterect(bc1, bc2, bc1.mLeft, bc2.mLeft);
      processBorderInterect(bc1, bc2, bc1.mRight, bc2.mRight);
      processBorderInterect(bc1, bc2, bc1.mLeft, bc2.mTop);
      processBorderInterect(bc1, bc2, bc1.mLeft, bc2.mBottom);
      processBorderInterect(bc1, bc2, bc1.mRight, bc2.mTop);
      processBorderInterect(bc1, bc2, bc1.mRight, bc2.mBottom);
    }

  /**
   * Within one container only the four corners are checked; opposite sides are never compared.
   */
  private static void processBorderContainerInterect(BorderContainer bc)
    {
      processBorderInterect(bc, bc, bc.mTop,  bc.mLeft);
      processBorderInterect(bc, bc, bc.mTop,  bc.mRight);
      processBorderInterect(bc, bc, bc.mBottom,  bc.mLeft);
      processBorderInterect(bc, bc, bc.mBottom,  bc.mRight);
    }


  /**
   * For two overlapping sides, decides which one keeps the shared area. The loss is recorded on
   * the losing Border as a smaller clip rectangle, as EMPTY_RECT (the side is not drawn), or as an
   * extra subtract rectangle. bc1 and bc2 are the containers owning b1 and b2, and they may be the
   * same object.
   */
  private static void processBorderInterect(BorderContainer bc1,
                                            BorderContainer bc2,
                                            Border b1, Border b2)
    {
      if((b1==null) || (b2==null)) return;

      // Pairs where both styles are 7 or below are left untouched. A pair is resolved only when at
      // least one style is above 7.
      if ((b1.getStyle() <= 7) && (b2.getStyle() <= 7))
        return;
      else
      {
        // sameDir is true when both sides come from {1,3} or both from {2,4}. For example, sides 1
        // and 3 give true, and sides 1 and 2 give false.
        boolean sameDir =
          (((b1.getSide() == 1) || (b1.getSide()==3))
           && ((b2.getSide() == 1) || (b2.getSide()==3)))
          ||
          (((b1.getSide()==2) || (b1.getSide()==4))
           && ((b2.getSide()==2) || (b2.getSide()==4)));

        // An existing clip rectangle is used in preference to the full strip, so cuts made by
        // earlier pairings are respected.
        AreaRectangle rect1 = b1.getClipRectangle();
        AreaRectangle rect2 = b2.getClipRectangle();
        if(rect1 == null) rect1 = b1.getRectangle();
        if(rect2 == null) rect2 = b2.getRectangle();

        // A null rectangle means the side was never placed or was already cleared by rendering,
        // and the pair is skipped.
        if((rect1 == null) ||(rect2 == null)) return;

        if(!rect1.intersects(rect2))
          return;

        // three possible overlap cases
        boolean b1CoversB2 = rect1.isCompleteOverlap(rect2);
        // Both coverage directions are kept because several branches below need to know which side
        // contains which.
        boolean b2CoversB1 = rect2.isCompleteOverlap(rect1);
        boolean completeOverlap = b1CoversB2 || b2CoversB1;

        // When one side fully contains the other and one of them has style 1, the style-1 side
        // keeps the overlap and the other is cut. Since one style is above 7 here, exactly one of
        // the two branches fires.
        if(completeOverlap &&
           ((b1.getStyle() == 1) ||
            (b2.getStyle() == 1)))
        {
          if(b1.getStyle() != 1)
          {
            b1.setClipRectangle(rect1.subtract(rect2));
          }
          if(b2.getStyle() != 1)
          {
            b2.setClipRectangle(rect2.subtract(rect1));
          }
          return;
        }

        // Equal styles are resolved only when the sides run the same way and one contains the
        // other. Partial or crossing overlaps of equal styles are left as they are.
        if(b1.getStyle() == b2.getStyle())
        {
          if (sameDir && completeOverlap)
          {
            // Counts how many neighbouring sides in each side's own container share its style,
            // from 0 to 2. A side with such neighbours keeps the overlap against one without.
            int styleCount1 = sameStyleCount(bc1, b1.getSide());
            int styleCount2 = sameStyleCount(bc2, b2.getSide());

            // Example: b1 has one same-style neighbour (count 1) and b2 has none (count 0), so b2
            // is reduced to rect2 minus rect1.
            if( (styleCount1 > 0) && (styleCount2 == 0) )
            {
              b2.setClipRectangle(rect2.subtract(rect1));
            }
            else if( (styleCount2 > 0)  && (styleCount1 == 0))
            {
              b1.setClipRectangle(rect1.subtract(rect2));
            }
            else // special cases for "complete overlaps" , and no sames
              switch( b1.getStyle())
              {
              case 8:
              case 13:

                // For styles 8 and 13 the overlap is split: a side covered by the other is clipped
                // at half its own full strip height (sides 1 and 3) or width (sides 2 and 4).
                // Otherwise half of the other's strip is added as a subtract rectangle. The half
                // comes from the full rectangle, not the clip; for example, a strip 3000 high
                // gives 1500.
                switch(b1.getSide())
                {
                case 1:
                  if(b2CoversB1)
                    b1.setClipRectangle(rect1.clipTopTo(b1.getRectangle().height / 2));
                  else
                    b1.addSubtractRectangle(rect2.clipBottomTo(b2.getRectangle().height / 2));
                  if(b1CoversB2)
                    b2.setClipRectangle(rect2.clipBottomTo(b2.getRectangle().height / 2));
                  else
                    b2.addSubtractRectangle(rect1.clipTopTo(b1.getRectangle().height / 2));
                  break;
                case 2:
                  if(b2CoversB1)
                    b1.setClipRectangle(rect1.clipLeftTo(b1.getRectangle().width / 2));
                  else
                    b1.addSubtractRectangle(rect2.clipRightTo(b2.getRectangle().width / 2));
                  if(b1CoversB2)
                    b2.setClipRectangle(rect2.clipRightTo(b2.getRectangle().width / 2));
                  else
                    b2.addSubtractRectangle(rect1.clipLeftTo(b1.getRectangle().width / 2));
                  break;
                case 3:
                  if(b2CoversB1)
                    b1.setClipRectangle(rect1.clipBottomTo(b1.getRectangle().height / 2));
                  else
                    b1.addSubtractRectangle(rect2.clipTopTo(b2.getRectangle().height / 2));
                  if(b1CoversB2)
                    b2.setClipRectangle(rect2.clipTopTo(b2.getRectangle().height / 2));
                  else
                    b2.addSubtractRectangle(rect1.clipBottomTo(b1.getRectangle().height / 2));
                  break;
                case 4:
                  if(b2CoversB1)
                    b1.setClipRectangle(rect1.clipRightTo(b1.getRectangle().width / 2));
                  else
                    b1.addSubtractRectangle(rect2.clipLeftTo(b2.getRectangle().width / 2));
                  if(b1CoversB2)
                    b2.setClipRectangle(rect2.clipLeftTo(b2.getRectangle().width / 2));
                  else
                    b2.addSubtractRectangle(rect1.clipRightTo(b1.getRectangle().width / 2));
                  break;
                }
                break;

              case 9:
              case 10:
              case 11:
              case 12:
                // For styles 9 to 12 one side is dropped entirely. On sides 1 and 2, b2 is blanked
                // when b1 covers it. On sides 3 and 4, b1 is blanked when b2 covers it.
                switch(b1.getSide())
                {
                case 1:
                  if(b1CoversB2)
                    b2.setClipRectangle(AreaRectangle.EMPTY_RECT);
                  break;
                case 2:
                  if(b1CoversB2)
                    b2.setClipRectangle(AreaRectangle.EMPTY_RECT);
                  break;
                case 3:
                  if(b2CoversB1)
                    b1.setClipRectangle(AreaRectangle.EMPTY_RECT);
                  break;
                case 4:
                  if(b2CoversB1)
                    b1.setClipRectangle(AreaRectangle.EMPTY_RECT);
                  break;
                }
                break;
              // Other equal styles with matching counts are left unchanged.
              default:
                break;
              }
          }
        }
        else // not the same style
        {
          // At a corner of one container with differing styles, the side numbered 1 or 3 keeps the
          // corner and the other side is cut by it.
          if (!sameDir && (bc1 == bc2))
          {
            if( (b1.getSide() == 1)
                || (b1.getSide() == 3) )
            {
              b2.setClipRectangle(rect2.subtract(rect1));
            }
            else
            {
              b1.setClipRectangle(rect1.subtract(rect2));
            }
          }
          else // different bc, or same side, but "different" intensities
          {
            // Otherwise precedence decides, and a result of 0 counts as a win for b2. The loser is
            // blanked entirely when the sides run the same way and the winner contains it;
            // otherwise it is cut by the winner's rectangle.
            if( b1.comparePrecedence(b2)>0)
            {
              if (sameDir && b1CoversB2)
              {
                b2.setClipRectangle(AreaRectangle.EMPTY_RECT);
              }
              else b2.setClipRectangle(rect2.subtract(rect1));
            }
            else
            {
              if (sameDir && b2CoversB1)
              {
                b1.setClipRectangle(AreaRectangle.EMPTY_RECT);
              }
              else b1.setClipRectangle(rect1.subtract(rect2));
            }
          }
        }
      }
    }

  /**
   * Looks up the two edges next to edge through Edge.gePrevEdge and Edge.geNextEdge and counts
   * those whose border has the same style as this edge. For example, only one neighbour matching
   * gives 1.
   */
  private static int sameStyleCount(BorderContainer bc, int edge)
    {
      int count = 0;
      int sibling1 = Edge.gePrevEdge(edge);
      int sibling2 = Edge.geNextEdge(edge);

      Border b1 = bc.getBorder(sibling1);
      Border b2 = bc.getBorder(sibling2);
      Border me = bc.getBorder(edge);
      // With no border on this edge there is no style to match, so the count stays 0.
      if(me == null) return count;

      int style = me.getStyle();

      if ((b1 != null) && (b1.getStyle() == style))
        count++;

      if ((b2 != null) && (b2.getStyle() == style))
        count++;

      return count;
    }

  /**
   * Draws one container's sides in the order top, right, bottom, left, inside its parent clipping
   * if it has one. With a parent clip, no side of this container is queued in borderLines.
   */
  private static void renderBorder(Generator gen, BorderContainer bc,
                                   int borderCollapse, BorderLines borderLines)
    {
      AreaRectangle parentClip = bc.getParentClipping();
      if( parentClip != null)
      {
        // Outside collapse mode 1 the clip is grown so each edge moves out by half that side's
        // border width. Example: clip (10000, 10000, 50000, 20000) with left 2000, right 4000, top
        // and bottom 1000 gives (9000, 9500, 53000, 21000). Integer division drops odd units.
        if(borderCollapse != 1)
        {
          // The edits below apply to this new object, not to the one getParentClipping returned.
          parentClip = new AreaRectangle(parentClip);
          parentClip.x -= bc.getLeftBorderWidth() / 2;
          parentClip.y -= bc.getTopBorderWidth() / 2;
          parentClip.width +=
            (bc.getLeftBorderWidth()+ bc.getRightBorderWidth()) / 2;
          parentClip.height +=
            (bc.getTopBorderWidth()+ bc.getBottomBorderWidth()) / 2;
        }

        // Coordinates are kept as integers and divided by 1000 for the generator. This startClip
        // is matched by the endClip after the four sides.
        gen.startClip(parentClip.x/1000f, parentClip.y/1000f,
                      parentClip.width/1000f, parentClip.height/1000f);
      }

      Border theBorder;

      theBorder = bc.mTop;
      if(theBorder != null)
      {
        renderTopBorder(bc, gen, borderLines, parentClip);
      }
      theBorder = bc.mRight;
      if(theBorder != null)
      {
        renderRightBorder(bc, gen, borderLines, parentClip);
      }
      theBorder = bc.mBottom;
      if(theBorder != null)
      {
        renderBottomBorder(bc, gen, borderLines, parentClip);
      }
      theBorder = bc.mLeft;
      if(theBorder != null)
      {
        renderLeftBorder(bc, gen, borderLines, parentClip);
      }

      if( parentClip != null)
      {
        gen.endClip();
      }
    }

  /**
   * Draws the top strip and then clears its geometry, whether or not anything was drawn.
   */
  private static void renderTopBorder(BorderContainer bc, Generator gen,
                                      BorderLines borderLines,
                                      AreaRectangle parentClip)
    {
      float sx, sy, rectWidth=1, rectHeight=1;

      byte style;
      AreaRectangle clipRect;
      AreaRectangle rect;

      Border theBorder;

      // Top
      theBorder = bc.mTop;
      if(theBorder != null)
      {
        style = theBorder.getStyle();
        clipRect = theBorder.getClipRectangle();
        rect = theBorder.getRectangle();
        // EMPTY_RECT is tested by identity and marks a side removed by the intersection pass. Such
        // sides, and sides never placed, draw nothing but still have their state cleared below.
        if((clipRect != AreaRectangle.EMPTY_RECT ) && (rect!=null))
        {
          Color col = theBorder.getColor();

          sx = rect.x/1000f;
          sy = rect.y/1000f;
          rectHeight = rect.height/1000f;
          rectWidth = rect.width/1000f;

          // A clip set by the intersection pass applies only around this side's drawing and is
          // ended after the switch.
          if(clipRect != null)
          {
            gen.startClip(clipRect.x/1000f, clipRect.y/1000f,
                          clipRect.width/1000f, clipRect.height/1000f);
          }

          int lines = 0;

          float ex, ey;

          switch(style)
          {
          // Styles 2 to 6 are stroked as one line along the strip's centre, using the strip height
          // as line width. For example, a strip at y=10 that is 2 high becomes a line at y=11 with
          // width 2.
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
            sy += rectHeight/2f;
            ex = sx + rectWidth;
            ey = sy;

            // Queued only when nothing clips this side, since BorderLines.draw runs after these
            // clips have ended. Top and bottom pass 1 and left and right pass 0, and each passes
            // thickness before length.
            if( (borderLines != null) && (clipRect == null) &&
                (parentClip == null))
            {
              BLine bline =
                new BLine(true, (byte)1,
                          sx, sy, rectHeight, rectWidth,
                          col, style);
              borderLines.add(bline);
            }
            else
            {
              gen.setLineWidth(rectHeight);
              gen.setColor(col.mR, col.mG, col.mB);
              BLine.setDashPattern(style, gen);
              gen.drawLine(sx, sy, ex, ey);
              // Resets the dash pattern so later lines are solid.
              gen.setDashPattern(null, 0);
            }
            break;

          // Styles 13 and 8 are drawn as stripes: 5 for 13 and 3 for 8. Even-numbered stripes are
          // filled and odd ones are left as gaps.
          case 13:
            lines = 5;
            /* FALL THROUGH */
          case 8:

            if(lines == 0) lines = 3;

            float deltaLeft=0;
            float deltaRight=0;

            // Stripe thickness comes from the container's top border width, not from the strip
            // rectangle. For example, a width of 3000 with 3 stripes gives 1.0 per stripe.
            float lineThick= (bc.getTopBorderWidth()/1000f)/lines;

            // When the left or right side shares this style, each stripe further in is shortened
            // by that side's width divided by the stripe count, so adjacent stripes step inward
            // together at the corner.
            if((bc.mLeft != null) && (bc.mLeft.getStyle()==style))
            {
              deltaLeft = (bc.getLeftBorderWidth()/1000f)/lines;
            }
            if((bc.mRight != null) && (bc.mRight.getStyle() ==style))
            {
              deltaRight = (bc.getRightBorderWidth()/1000f)/lines;
            }

            gen.setColor(col.mR, col.mG, col.mB);

            for(int i=0; i < lines; i++)
            {
              // Example with 3 stripes, thickness 1 and left and right deltas of 1: stripe 0 spans
              // the full width at sy, stripe 1 is skipped, and stripe 2 starts at sx+2 and is 4
              // narrower.
              if ( i%2 != 1 )
              {
                // Coordinates go back to integer units for getAllSplitRects, and each rectangle it
                // returns is filled.
                AreaRectangle[] rects = theBorder.getAllSplitRects( (int)(sx*1000),
                                                                    (int)(sy*1000),
                                                                    (int)(rectWidth*1000),
                                                                    (int)(lineThick*1000));
                for( int ir = 0; ir < rects.length; ir++ )
                {
                  gen.fillRect(rects[ir].x/1000f, rects[ir].y/1000f,
                               rects[ir].width/1000f, rects[ir].height/1000f);
                }
              }

              sy += lineThick;
              // middle delta += sibling's width if sibling is the same style
              sx += deltaLeft;
              rectWidth -=(deltaLeft +deltaRight);
            }
            break;
          // Any other style is filled as a solid rectangle over the whole strip, or queued with
          // false as the first BLine argument under the same no-clip condition.
          default:
            if( (borderLines != null) && (clipRect == null) &&
                (parentClip == null))
            {
              BLine bline =
                new BLine(false, (byte)1, sx, sy, rectHeight,
                          rectWidth, col, style);
              borderLines.add(bline);
            }
            else
            {
              gen.setColor(col.mR, col.mG, col.mB);
              gen.fillRect(sx, sy, rectWidth, rectHeight);
            }
          }
          if(clipRect != null)
          {
            clipRect = null;
            gen.endClip();
          }
        }
        // Clearing the rectangle, clip and subtract rectangles means later intersection checks
        // skip this side. A second render draws nothing until computeBorder places the side again.
        theBorder.setRectangle(null);
        theBorder.setClipRectangle(null);
        theBorder.clearSubtractRectangle();
      }
    }

  /**
   * Works like the top side, except the stripes are ordered from the inner edge outward.
   */
  private static void renderBottomBorder(BorderContainer bc, Generator gen,
                                         BorderLines borderLines,
                                         AreaRectangle parentClip)
    {
      float sx, sy, rectWidth=1, rectHeight=1;

      byte style;
      AreaRectangle clipRect;
      AreaRectangle rect;

      Border theBorder;

      // Bottom
      theBorder = bc.mBottom;
      if(theBorder != null)
      {
        style = theBorder.getStyle();
        clipRect = theBorder.getClipRectangle();
        rect = theBorder.getRectangle();
        if((clipRect != AreaRectangle.EMPTY_RECT ) && (rect!=null))
        {
          Color col = theBorder.getColor();

          sx = rect.x/1000f;
          sy = rect.y/1000f;
          rectHeight = rect.height/1000f;
          rectWidth = rect.width/1000f;

          if(clipRect != null)
          {
            gen.startClip(clipRect.x/1000f, clipRect.y/1000f,
                          clipRect.width/1000f, clipRect.height/1000f);
          }

          int lines = 0;
          float ex, ey;

          switch(style)
          {
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
            sy += rectHeight/2f;
            ex = sx + rectWidth;
            ey = sy;

            if( (borderLines != null) && (clipRect == null) &&
                (parentClip == null))
            {
              BLine bline =
                new BLine(true, (byte)1, sx, sy, rectHeight,
                          rectWidth, col, style);
              borderLines.add(bline);
            }
            else
            {
              gen.setLineWidth(rectHeight);
              gen.setColor(col.mR, col.mG, col.mB);
              BLine.setDashPattern(style, gen);
              gen.drawLine(sx, sy, ex, ey);
              gen.setDashPattern(null, 0);
            }
            break;

          case 13:
            lines = 5;
            /* FALL THROUGH */
          case 8:

            if(lines == 0) lines = 3;

            float deltaLeft=0;
            float deltaRight=0;

            // Stripe thickness comes from the container's bottom border width.
            float lineThick= (bc.getBottomBorderWidth()/1000f)/lines;

            if((bc.mLeft != null) && (bc.mLeft.getStyle()==style))
            {
              deltaLeft = (bc.getLeftBorderWidth()/1000f)/lines;
            }
            if((bc.mRight != null) && (bc.mRight.getStyle() ==style))
            {
              deltaRight = (bc.getRightBorderWidth()/1000f)/lines;
            }

            // Stripes start fully inset, and each iteration widens by one delta before drawing, so
            // the last, outermost stripe has full width. With 3 stripes and deltas of 1, stripes
            // start at sx+2, sx+1 (a gap) and sx.
            sx += deltaLeft*lines;
            rectWidth -=(deltaLeft +deltaRight)*lines;

            gen.setColor(col.mR, col.mG, col.mB);

            for(int i=0; i < lines; i++)
            {
              // middle delta += sibling's width if sibling is the same style
              sx -= deltaLeft;
              rectWidth +=(deltaLeft +deltaRight);
              if (i%2 != 1)
              {
                AreaRectangle[] rects = theBorder.getAllSplitRects( (int)(sx*1000),
                                                                    (int)(sy*1000),
                                                                    (int)(rectWidth*1000),
                                                                    (int)(lineThick*1000));
                for( int ir = 0; ir < rects.length; ir++ )
                {
                  gen.fillRect( rects[ir].x/1000f, rects[ir].y/1000f,
                                rects[ir].width/1000f, rects[ir].height/1000f);
                }
              }
              sy += lineThick;
            }
            break;
          default:
            if( (borderLines != null) && (clipRect == null) &&
                (parentClip == null))
            {
              BLine bline =
                new BLine(false, (byte)1, sx, sy, rectHeight,
                          rectWidth, col, style);
              borderLines.add(bline);
            }
            else
            {
              gen.setColor(col.mR, col.mG, col.mB);
              gen.fillRect(sx, sy, rectWidth, rectHeight);
            }
          }
          if(clipRect != null)
          {
            clipRect = null;
            gen.endClip();
          }
        }
        theBorder.setRectangle(null);
        theBorder.setClipRectangle(null);
        theBorder.clearSubtractRectangle();
      }
    }

  /**
   * Mirrors the top side with the axes swapped: stripes step along x and are shortened in y when
   * the top or bottom side shares the style.
   */
  private static void renderLeftBorder(BorderContainer bc, Generator gen,
                                       BorderLines borderLines,
                                       AreaRectangle parentClip)
    {
      float sx, sy, rectWidth=1, rectHeight=1;

      byte style;
      AreaRectangle clipRect;
      AreaRectangle rect;

      Border theBorder;

      // Left
      theBorder = bc.mLeft;
      if(theBorder != null)
      {
        style = theBorder.getStyle();
        clipRect = theBorder.getClipRectangle();
        rect = theBorder.getRectangle();
        if((clipRect != AreaRectangle.EMPTY_RECT ) && (rect!=null))
        {
          Color col = theBorder.getColor();

          sx = rect.x/1000f;
          sy = rect.y/1000f;
          rectHeight = rect.height/1000f;
          rectWidth = rect.width/1000f;

          if(clipRect != null)
          {
            gen.startClip(clipRect.x/1000f, clipRect.y/1000f,
                          clipRect.width/1000f, clipRect.height/1000f);
          }

          int lines = 0;
          float ex, ey;

          switch(style)
          {
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
            // The centre line runs vertically through the strip, using the strip width as line
            // width.
            sx += rectWidth/2f;
            ex = sx;
            ey = sy + rectHeight;

            if( (borderLines != null) && (clipRect == null) &&
                (parentClip == null))
            {
              BLine bline =
                new BLine(true, (byte)0, sx, sy, rectWidth,
                          rectHeight, col, style);
              borderLines.add(bline);
            }
            else
            {
              gen.setLineWidth(rectWidth);
              gen.setColor(col.mR, col.mG, col.mB);
              BLine.setDashPattern(style, gen);
              gen.drawLine(sx, sy, ex, ey);
              gen.setDashPattern(null, 0);
            }
            break;

          case 13:
            lines = 5;
            /* FALL THROUGH */
          case 8:

            if(lines == 0) lines = 3;

            float deltaTop=0;
            float deltaBottom=0;

            // Stripe thickness comes from the container's left border width, and the same-style
            // deltas come from the top and bottom widths.
            float lineThick= (bc.getLeftBorderWidth()/1000f)/lines;

            if((bc.mTop != null) && (bc.mTop.getStyle()==style))
            {
              deltaTop = (bc.getTopBorderWidth()/1000f)/lines;
            }
            if((bc.mBottom != null) && (bc.mBottom.getStyle() ==style))
            {
              deltaBottom = (bc.getBottomBorderWidth()/1000f)/lines;
            }

            gen.setColor(col.mR, col.mG, col.mB);

            for(int i=0; i < lines; i++)
            {
              // Even stripes are filled, each one deltaTop lower and deltaTop plus deltaBottom
              // shorter than the previous stripe.
              if (i%2 != 1)
              {
                AreaRectangle[] rects = theBorder.getAllSplitRects( (int)(sx*1000),
                                                                    (int)(sy*1000),
                                                                    (int)(lineThick*1000),
                                                                    (int)(rectHeight*1000));
                for( int ir = 0; ir < rects.length; ir++ )
                  gen.fillRect(rects[ir].x/1000f, rects[ir].y/1000f,
                               rects[ir].width/1000f, rects[ir].height/1000f);
              }
              sx += lineThick;
              // middle delta += sibling's width if sibling is the same style
              sy += deltaTop;
              rectHeight -=(deltaTop +deltaBottom);
            }
            break;
          default:
            if( (borderLines != null) && (clipRect == null) &&
                (parentClip == null))
            {
              BLine bline =
                new BLine(false, (byte)0, sx, sy, rectWidth,
                          rectHeight, col, style);
              borderLines.add(bline);
            }
            else
            {
              gen.setColor(col.mR, col.mG, col.mB);
              gen.fillRect(sx, sy, rectWidth, rectHeight);
            }
          }
          if(clipRect != null)
          {
            clipRect = null;
            gen.endClip();
          }
        }
        theBorder.setRectangle(null);
        theBorder.setClipRectangle(null);
        theBorder.clearSubtractRectangle();
      }
    }

  /**
   * Mirrors the bottom side with the axes swapped: stripes start inset at the inner edge and reach
   * full height at the outermost stripe.
   */
  private static void renderRightBorder(BorderContainer bc, Generator gen,
                                        BorderLines borderLines,
                                        AreaRectangle parentClip)
    {
      float sx, sy, rectWidth=1, rectHeight=1;

      byte style;
      AreaRectangle clipRect;
      AreaRectangle rect;

      Border theBorder;

      // Right
      theBorder = bc.mRight;
      if(theBorder != null)
      {
        style = theBorder.getStyle();
        clipRect = theBorder.getClipRectangle();
        rect = theBorder.getRectangle();
        if((clipRect != AreaRectangle.EMPTY_RECT ) && (rect!=null))
        {
          Color col = theBorder.getColor();

          sx = rect.x/1000f;
          sy = rect.y/1000f;
          rectHeight = rect.height/1000f;
          rectWidth = rect.width/1000f;

          if(clipRect != null)
          {
            gen.startClip(clipRect.x/1000f, clipRect.y/1000f,
                          clipRect.width/1000f, clipRect.height/1000f);
          }
          int lines = 0;

          float ex, ey;

          switch(style)
          {
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
            sx += rectWidth/2f;
            ex = sx;
            ey = sy + rectHeight;

            if( (borderLines != null) && (clipRect == null) &&
                (parentClip == null))
            {
              BLine bline =
                new BLine(true, (byte)0, sx, sy, rectWidth,
                          rectHeight, col, style);
              borderLines.add(bline);
            }
            else
            {
              gen.setLineWidth(rectWidth);
              gen.setColor(col.mR, col.mG, col.mB);
              BLine.setDashPattern(style, gen);
              gen.drawLine(sx, sy, ex, ey);
              gen.setDashPattern(null, 0);
            }
            break;

          case 13:
            lines = 5;
            /* FALL THROUGH */
          case 8:

            if(lines == 0) lines = 3;

            float deltaTop=0;
            float deltaBottom=0;

            float lineThick= (bc.getRightBorderWidth()/1000f)/lines;

            if((bc.mTop != null) && (bc.mTop.getStyle()==style))
            {
              deltaTop = (bc.getTopBorderWidth()/1000f)/lines;
            }
            if((bc.mBottom != null) && (bc.mBottom.getStyle() ==style))
            {
              deltaBottom = (bc.getBottomBorderWidth()/1000f)/lines;
            }

            // Starts fully inset. Each iteration first grows by one delta, so with 3 stripes and
            // deltas of 1 the stripes start at sy+2, sy+1 (a gap) and sy.
            sy += deltaTop*lines;
            rectHeight -=(deltaTop +deltaBottom)*lines;

            gen.setColor(col.mR, col.mG, col.mB);
            for(int i=0; i < lines; i++)
            {
              // middle delta += sibling's width if sibling is the same style
              sy -= deltaTop;
              rectHeight +=(deltaTop +deltaBottom);
              if (i%2 != 1)
              {
                AreaRectangle[] rects = theBorder.getAllSplitRects( (int)(sx*1000),
                                                                    (int)(sy*1000),
                                                                    (int)(lineThick*1000),
                                                                    (int)(rectHeight*1000));
                for( int ir = 0; ir < rects.length; ir++ )
                  gen.fillRect(rects[ir].x/1000f, rects[ir].y/1000f,
                               rects[ir].width/1000f, rects[ir].height/1000f);
              }
              // Each step moves one stripe thickness toward the outer right edge.
              sx += lineThick;
            }
            break;
          default:
            if( (borderLines != null) && (clipRect == null) &&
                (parentClip == null))
            {
              BLine bline =
                new BLine(false, (byte)0, sx, sy, rectWidth,
                          rectHeight, col, style);
              borderLines.add(bline);
            }
            else
            {
              gen.setColor(col.mR, col.mG, col.mB);
              gen.fillRect(sx, sy, rectWidth, rectHeight);
            }
          }
          if(clipRect != null)
          {
            clipRect = null;
            gen.endClip();
          }
        }
        // As for the other sides, the geometry is cleared after drawing so the next pass starts
        // empty.
        theBorder.setRectangle(null);
        theBorder.setClipRectangle(null);
        theBorder.clearSubtractRectangle();
      }
    }
}
