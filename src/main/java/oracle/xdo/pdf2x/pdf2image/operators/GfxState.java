/*
 * Holds the colour and text parameters that content-stream operators set and read, next to the
 * Graphics2D that holds the transform, clip and stroke. save pushes a snapshot of both onto a
 * stack and restore pops it, so each q needs a save and each Q a restore on the same Graphics2D.
 * The text matrices are copied on every get and set. This lets saved snapshots share
 * AffineTransform objects with the live state without being changed by it.
 */
package oracle.xdo.pdf2x.pdf2image.operators;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.util.Stack;

import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;

/**
 * The part of the PDF graphics state that Graphics2D does not hold: colours and their spaces and
 * the text state. save and restore (q and Q) also keep the Graphics2D transform, clip and stroke.
 * Matrices are copied in and out, so callers may change what they get.
 */
public class GfxState implements Cloneable
{
  /**
   * Initial values: black in gray for both stroking and filling, no extra spacing, 100 percent
   * horizontal scaling, rendering mode 0, and no font or size until one is set.
   */
  private Color mStrokeColor = Color.BLACK;
  private Color mNonStrokeColor = Color.BLACK;
  private ColorSpace mStrokeColorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
  private ColorSpace mNonStrokeColorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
  private double mCharSpace = 0;
  private double mWordSpace = 0;
  private double mHorizontalScaling = 100;
  private double mTextLeading = 0;
  private double mTextRise = 0;
  private int mTextRenderingMode = 0;
  private PDFObject mTextFont;
  private float mTextFontSize = 0;
  private AffineTransform mTextTransform = new AffineTransform();
  private AffineTransform mTextLineTransform = new AffineTransform();

  /**
   * Stack of snapshots; only the live state has one, since each snapshot sets its own to null.
   */
  private Stack mStack = new Stack();
  /**
   * These three are filled only in snapshots lying on the stack.
   */
  private AffineTransform mSavedTransform;
  private Shape mSavedClip;
  private Stroke mSavedStroke;

  /** Pushes a copy of this state and the Graphics2D transform, clip and stroke. */
  public void save(Graphics2D g2d)
  {
    try
    {
      // Object.clone copies the fields shallowly, so colours, colour spaces and the font object
      // are shared. This works for the text matrices because the setters replace them and never
      // change them in place.
      GfxState copy = (GfxState)clone();
      // Set to null so a snapshot does not hold on to the stack it lies in.
      copy.mStack = null;
      // Graphics2D.getTransform returns a copy, so later drawing calls do not change the saved
      // transform.
      copy.mSavedTransform = g2d.getTransform();
      copy.mSavedClip = g2d.getClip();
      copy.mSavedStroke = g2d.getStroke();
      mStack.push(copy);
    }
    catch (CloneNotSupportedException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /** Pops the state saved last; does nothing when none is saved. */
  public void restore(Graphics2D g2d)
  {
    // A restore with no matching save leaves both this state and the Graphics2D as they are.
    if (mStack.isEmpty()) return;
    GfxState s = (GfxState)mStack.pop();
    mStrokeColor = s.mStrokeColor;
    mNonStrokeColor = s.mNonStrokeColor;
    mStrokeColorSpace = s.mStrokeColorSpace;
    mNonStrokeColorSpace = s.mNonStrokeColorSpace;
    mCharSpace = s.mCharSpace;
    mWordSpace = s.mWordSpace;
    mHorizontalScaling = s.mHorizontalScaling;
    mTextLeading = s.mTextLeading;
    mTextRise = s.mTextRise;
    mTextRenderingMode = s.mTextRenderingMode;
    mTextFont = s.mTextFont;
    mTextFontSize = s.mTextFontSize;
    mTextTransform = s.mTextTransform;
    mTextLineTransform = s.mTextLineTransform;
    // A null saved clip brings back "no clip", since setClip(null) clears the clip.
    g2d.setTransform(s.mSavedTransform);
    g2d.setClip(s.mSavedClip);
    g2d.setStroke(s.mSavedStroke);
  }

  public Color getStrokeColor() { return mStrokeColor; }
  public void setStrokeColor(Color c) { mStrokeColor = c; }
  public Color getNonStrokeColor() { return mNonStrokeColor; }
  public void setNonStrokeColor(Color c) { mNonStrokeColor = c; }
  public ColorSpace getStrokeColorSpace() { return mStrokeColorSpace; }
  public void setStrokeColorSpace(ColorSpace cs) { mStrokeColorSpace = cs; }
  public ColorSpace getNonStrokeColorSpace() { return mNonStrokeColorSpace; }
  public void setNonStrokeColorSpace(ColorSpace cs) { mNonStrokeColorSpace = cs; }
  public double getCharSpace() { return mCharSpace; }
  public void setCharSpace(double v) { mCharSpace = v; }
  public double getWordSpace() { return mWordSpace; }
  public void setWordSpace(double v) { mWordSpace = v; }
  public double getHorizontalScaling() { return mHorizontalScaling; }
  public void setHorizontalScaling(double v) { mHorizontalScaling = v; }
  public double getTextLeading() { return mTextLeading; }
  public void setTextLeading(double v) { mTextLeading = v; }
  public double getTextRise() { return mTextRise; }
  public void setTextRise(double v) { mTextRise = v; }
  public int getTextRenderingMode() { return mTextRenderingMode; }
  public void setTextRenderingMode(int v) { mTextRenderingMode = v; }
  public PDFObject getTextFont() { return mTextFont; }
  public void setTextFont(PDFObject font) { mTextFont = font; }
  public float getTextFontSize() { return mTextFontSize; }
  public void setTextFontSize(float v) { mTextFontSize = v; }
  /**
   * Copied in and out, so a caller changing the returned or passed matrix does not change the
   * state.
   */
  public AffineTransform getTextTransform() { return new AffineTransform(mTextTransform); }
  public void setTextTransform(AffineTransform t) { mTextTransform = new AffineTransform(t); }
  public AffineTransform getTextLineTransform() { return new AffineTransform(mTextLineTransform); }
  public void setTextLineTransform(AffineTransform t) { mTextLineTransform = new AffineTransform(t); }
}
