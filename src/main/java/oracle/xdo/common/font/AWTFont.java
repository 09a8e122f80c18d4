/*
 * Adapts an AWT font to the BaseFont interface, reading metrics from the FontMetrics that the
 * Graphics supplies. Each getter that takes a size truncates it to an int. When that differs from
 * the current font's size, the getter replaces both the stored font and its metrics before
 * answering. The object therefore keeps the last size requested, and calls that alternate between
 * sizes rebuild the font every time.
 */
package oracle.xdo.common.font;

import java.awt.Graphics;
import java.io.IOException;

/**
 * Wrapper class for AWT Font.
 * The font and its metrics are re-created whenever a different font size is requested.
 */
public class AWTFont implements BaseFont {
    java.awt.Font f;
    java.awt.FontMetrics fm;
    Graphics g;

    public AWTFont(Graphics g, java.awt.Font f)
    {
        this.g = g;
        this.f = f;
        // fm must always describe f; every getter that replaces f also replaces fm.
        fm = g.getFontMetrics(f);
    }

    @Override
    public float getAscent(float fontSize)
    {
        // With a 12-point font, 12.6 truncates to 12 and reuses fm, while 10.5 derives a 10-point
        // font; AWT metrics are integers, so results have no fraction.
        if( f.getSize() != (int)fontSize )
        {
            f = f.deriveFont((float)(int)fontSize);
            fm = g.getFontMetrics(f);
        }
        return fm.getAscent();
    }

    @Override
    public float getDescent(float fontSize)
    {
        if( f.getSize() != (int)fontSize )
        {
            f = f.deriveFont((float)(int)fontSize);
            fm = g.getFontMetrics(f);
        }
        return fm.getDescent();
    }

    /**
     * Returns the same value as getLineGap, which reads the AWT leading.
     */
    public float getLeading(float fontSize) {
        return getLineGap(fontSize);
    }

    @Override
    public float getLineGap(float fontSize)
    {
        if( f.getSize() != (int)fontSize )
        {
            f = f.deriveFont((float)(int)fontSize);
            fm = g.getFontMetrics(f);
        }
        return fm.getLeading();
    }

    @Override
    public float getLineHeight(float fontSize)
    {
        if( f.getSize() != (int)fontSize )
        {
            f = f.deriveFont((float)(int)fontSize);
            fm = g.getFontMetrics(f);
        }
        return fm.getHeight();
    }

    @Override
    public float getMaxAdvance(float fontSize)
    {
        if( f.getSize() != (int)fontSize )
        {
            f = f.deriveFont((float)(int)fontSize);
            fm = g.getFontMetrics(f);
        }
        return fm.getMaxAdvance();
    }

    @Override
    public float getWidth(String s, float fontSize)
    {
        if( f.getSize() != (int)fontSize )
        {
            f = f.deriveFont((float)(int)fontSize);
            fm = g.getFontMetrics(f);
        }
        return fm.stringWidth(s);
    }

    @Override
    public float getWidth(int charcode, float fontSize)
    {
        if( f.getSize() != (int)fontSize )
        {
            f = f.deriveFont((float)(int)fontSize);
            fm = g.getFontMetrics(f);
        }
        return fm.charWidth(charcode);
    }

    @Override
    public String getFullName()
    {
        return f.getName(); // using getName() may not be correct
    }

    @Override
    public String getFamilyName()
    {
        return f.getFamily();
    }

    @Override
    public int getFontType()
    {
        return TYPE_AWT;
    }

    /**
     * No underline data comes from AWT; both underline getters return 0 at every size.
     */
    @Override
    public float getUnderlineOffset(float fontSize)
    {
        return 0;
    }

    @Override
    public float getUnderlineThickness(float fontSize)
    {
        return 0;
    }

    /**
     * Reports every character as present without asking the font.
     */
    @Override
    public boolean glyphExists(int charcode)
    {
        return true;
    }

    @Override
    public void close() throws IOException
    {
    }

}
