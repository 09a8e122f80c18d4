/*
 * Abstract drawing target that wraps one Graphics2D and forwards Graphics and Graphics2D calls to
 * it unchanged. A subclass implements init to build a surface of the given size and passes that
 * surface's Graphics2D to setGraphics2D. From then on, each public method delegates straight to
 * the stored object, so transform, clip, paint, stroke and font state all live in that Graphics2D
 * and persist between calls. No method checks whether init has run, so init must come before any
 * drawing or state call.
 */
package oracle.xdo.svg.tog2d;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

import oracle.xdo.common.log.Logger;

public abstract class G2DWriter {
    /**
     * Null until a subclass calls setGraphics2D; every delegating method dereferences it and
     * throws NullPointerException before then.
     */
    protected Graphics2D mImpl = null;
    /**
     * Implementations must allocate a width-by-height surface and pass its Graphics2D to
     * setGraphics2D.
     */
    public abstract void init(int width, int height);

    /**
     * Replaces any earlier target; state set on a previous Graphics2D does not carry over. The new
     * target is logged at level 1 each time.
     */
    protected void setGraphics2D(Graphics2D g) {
        mImpl = g;
        
        Logger.log("XDOSVGGraphics2D.setG2DWriter:" + g, 1);
    }

    protected Graphics2D getGraphics2D() {
        return mImpl;
    }

    /**
     * Merges the given hints into the current ones, unlike setRenderingHints, which replaces them.
     */
    public void addRenderingHints(Map<?,?> hints)
    {
        mImpl.addRenderingHints(hints);
    }
    /**
     * Intersects the shape with the current clip, so repeated calls can only shrink the drawable
     * area.
     */
    public void clip(Shape s)
    {
        mImpl.clip(s);        
    }

    /**
     * Strokes the outline with the current stroke, paint, transform and clip.
     */
    public void draw(Shape s)
    {
        mImpl.draw(s);
    }
    public void drawGlyphVector(GlyphVector g, float x, float y)
    {
        mImpl.drawGlyphVector(g,x,y);
    }
    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs)
    {
        return mImpl.drawImage(img,xform,obs);
    }

    public void drawImage(BufferedImage img,
                          BufferedImageOp op,
                          int x,
                          int y)
    {
        mImpl.drawImage(img,op,x,y);
    }
    public void drawRenderableImage(RenderableImage img,AffineTransform xform)
    {
        mImpl.drawRenderableImage(img,xform); 
    }

    public void drawRenderedImage(RenderedImage img,
                                  AffineTransform xform)
    {
        mImpl.drawRenderedImage(img,xform);
    }

    /**
     * The x and y give the left end of the text baseline, not the top-left corner.
     */
    public void drawString(String str,
                           int x,
                           int y)
    {
        mImpl.drawString(str, x, y);
    }

    public void drawString(String s,
                           float x,
                           float y)
    {
        mImpl.drawString(s,x,y);
    }

    public void drawString(AttributedCharacterIterator iterator,
                           int x,
                           int y)
    {
        mImpl.drawString(iterator,x,y);
    }

    public void drawString(AttributedCharacterIterator iterator,
                           float x,
                           float y)
    {
        mImpl.drawString(iterator,x,y);
    }
    public void fill(Shape s)
    {
        mImpl.fill(s);
    }

    /**
     * The background colour is what clearRect fills with, not what draw or fill use.
     */
    public Color getBackground()
    {
        return mImpl.getBackground();
    }
    public Composite getComposite()
    {
        return mImpl.getComposite();
    }
    public GraphicsConfiguration getDeviceConfiguration()
    {
        return mImpl.getDeviceConfiguration();
    }
    public FontRenderContext getFontRenderContext()
    {
        return mImpl.getFontRenderContext();
    }

    public Paint getPaint()
    {
        return mImpl.getPaint();
    }
    public Object getRenderingHint(RenderingHints.Key hintKey)
    {
        return mImpl.getRenderingHint(hintKey);
    }

    public RenderingHints getRenderingHints()
    {
        return mImpl.getRenderingHints();
    }
    public Stroke getStroke()
    {
        return mImpl.getStroke();
    }

    /**
     * Graphics2D returns a copy, so changing the result does not affect drawing until it is passed
     * to setTransform.
     */
    public AffineTransform getTransform()
    {
        return mImpl.getTransform();
    }

    
    /**
     * The rectangle is in device space; when onStroke is true, the stroked outline is tested
     * instead of the interior.
     */
    public boolean hit(Rectangle rect, Shape s, boolean onStroke)
    {
        return mImpl.hit(rect, s, onStroke);
    }

    /**
     * Rotation is in radians and is composed with the current transform rather than replacing it.
     */
    public void rotate(double theta)
    {
        mImpl.rotate(theta);

    }
    /**
     * Same as translating to (x, y), rotating by theta, and translating back, so the shape turns
     * about that point.
     */
    public void rotate(double theta, double x, double y)
    { 
        mImpl.rotate(theta, x, y);
    }

    public void scale(double sx, double sy)
    {
        mImpl.scale(sx,sy);
    }

    public void setBackground(Color color)
    {
        mImpl.setBackground(color);
    }
    public void setComposite(Composite comp)
    {
        mImpl.setComposite(comp);
    }
    public void setPaint(Paint paint)
    {
        mImpl.setPaint(paint);
    }
    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue)
    {
        mImpl.setRenderingHint(hintKey, hintValue);
    }

    public void setRenderingHints(Map<?,?> hints)
    {
        mImpl.setRenderingHints(hints);
    }
    public void setStroke(Stroke s)
    {
        mImpl.setStroke(s);
    }
    /**
     * Replaces the whole transform, including any device transform the surface had, whereas
     * transform and translate compose with it.
     */
    public void setTransform(AffineTransform Tx)
    {
        mImpl.setTransform(Tx);
    }
    public void shear(double shx, double shy)
    {
        mImpl.shear(shx,shy);
    }

    /**
     * Concatenates Tx after the current transform, so Tx is applied to user coordinates first.
     */
    public void transform(AffineTransform Tx)
    {
        mImpl.transform(Tx);
    }

    public void translate(int x, int y)
    {
        mImpl.translate(x,y);
    }

    public void translate(double tx, double ty)
    {
        mImpl.translate(tx,ty);
    }


    /**
     * Fills the area with the background colour from setBackground, ignoring the current paint.
     */
    public void clearRect(int x, int y, int width, int height)
    {
        mImpl.clearRect(x, y, width, height);
    }

    /**
     * Like clip, this intersects with the current clip and never enlarges it.
     */
    public void clipRect(int x, int y, int width, int height)
    {
        mImpl.clipRect(x, y, width, height);
    }

    public void copyArea(int x, int y, int width, int height, int dx, int dy)
    {
        mImpl.copyArea(x, y, width, height, dx, dy);
    }

    /**
     * The copy draws on the same surface but keeps its own state; it must be disposed separately,
     * and changes to it do not reach this writer.
     */
    public Graphics create()
    {
        return mImpl.create();
    }

    /**
     * Releases the shared Graphics2D; later calls on this writer go to the disposed object.
     */
    public void dispose()
    {
       mImpl.dispose();
    }

    /**
     * Angles are in degrees, counter-clockwise from the three o'clock position.
     */
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
    {
        mImpl.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    public boolean drawImage(Image img, int x, int y, ImageObserver observer)
    {
        return mImpl.drawImage(img, x, y, observer);
    }

    public boolean drawImage(Image img, int x, int y, Color bgcolor,
                             ImageObserver observer)
    {
        return  mImpl.drawImage(img, x, y, bgcolor, observer);
    }

    public boolean drawImage(Image img, int x, int y, int width, int height,
                             ImageObserver observer)
    {
        return mImpl.drawImage(img, x, y, width, height, observer);
    }

    public boolean drawImage(Image img, int x, int y, int width, int height,
                             Color bgcolor, ImageObserver observer)
    {
        return mImpl.drawImage(img, x, y, width, height, bgcolor, observer);
    }

    /**
     * Copies the source rectangle (sx1, sy1)-(sx2, sy2) into the destination rectangle, scaling as
     * needed; swapping corners flips the image.
     */
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
                             int sx1, int sy1, int sx2, int sy2,
                             ImageObserver observer)
    {
        return mImpl.drawImage(img, dx1, dy1, dx2, dy2,
                               sx1, sy1, sx2, sy2, observer);
    }

    public boolean  drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
                              int sx1, int sy1, int sx2, int sy2, Color bgcolor,
                              ImageObserver observer)
    {
        return mImpl.drawImage(img, dx1, dy1, dx2, dy2,
                              sx1, sy1, sx2, sy2, bgcolor, observer);
    }
    
    public void drawLine(int x1, int y1, int x2, int y2)
    {
        mImpl.drawLine(x1, y1, x2, y2);    
    }

    public void drawOval(int x, int y, int width, int height)
    {
        mImpl.drawOval(x, y, width, height);
    }

    /**
     * Only the first nPoints entries of each array are used; the polygon is closed back to the
     * first point.
     */
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints)
    {
        mImpl.drawPolygon(xPoints, yPoints, nPoints);
    }

    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints)
    {
        mImpl.drawPolyline(xPoints, yPoints, nPoints);
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        mImpl.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
    {
        mImpl.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    public void fillOval(int x, int y, int width, int height)
    {
        mImpl.fillOval(x, y, width, height);
    }

    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints)
    {
        mImpl.fillPolygon(xPoints,yPoints,nPoints);
    }

    public void fillRect(int x, int y, int width, int height)
    {
        mImpl.fillRect(x, y, width, height);
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        mImpl.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    /**
     * The clip is in user space and is null when no clip is set.
     */
    public Shape getClip()
    {
        return mImpl.getClip();
    }

    public Rectangle getClipBounds()
    {
        return mImpl.getClipBounds();
    }

    public Color getColor()
    {
        return mImpl.getColor();
    }

    public Font getFont()
    {
        return mImpl.getFont();
    }

    public FontMetrics getFontMetrics(Font f)
    {
        return mImpl.getFontMetrics(f);
    }

    /**
     * Passing null removes the clip entirely, unlike clip and clipRect, which only intersect.
     */
    public void setClip(Shape clip)
    {
        mImpl.setClip(clip);
    }

    public void setClip(int x, int y, int width, int height)
    {
        mImpl.setClip(x,y,width,height);
    }

    public void setColor(Color c)
    {
        mImpl.setColor(c);
    }

    public void setFont(Font font)
    {
        mImpl.setFont(font);
    }

    public void setPaintMode()
    {
        mImpl.setPaintMode();
    }

    /**
     * Switches to XOR drawing, where pixels of the current colour and c1 swap with each other;
     * setPaintMode switches back to plain overwriting.
     */
    public void setXORMode(Color c1)
    {
        mImpl.setXORMode(c1);
    }


}
