/*
 * Reads one TrueType font, or one face of a collection, and writes its metrics as an XML file
 * describing a Type 0 font with a CIDFontType2 descendant. main checks the three arguments and
 * calls dump. dump opens the output file, writes the font-wide metrics scaled to a 1000-unit em,
 * then calls printRanges and printWidths. printRanges chooses how to treat the main cmap and hands
 * each pass to printRangesSub, which writes every range through printARange. All text goes out
 * through print and println as UTF-8, and a failed write is logged while output carries on.
 */
package oracle.xdo.common.font;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.common.log.Logger;

/**
 * True type font metrics dump tool.
 */
public class TTFDumpMetrics 
{
    public final static String RCS_ID = "$Header: xdo/src/oracle/xdo/common/font/TTFDumpMetrics.java /main/5 2010/02/18 12:05:08 devuser Exp $";

    /**
     * Every println line ends with CRLF, whatever the platform.
     */
    private static String EOL            = "\r\n";
    private static String OUTPUT_CHARSET = "UTF-8";

    //=========================================================================
    //  DUMP
    //=========================================================================

    private void print(String s, OutputStream out)
    {
        // Write failures are logged and swallowed, so callers never see them and the next line is
        // still attempted.
        try { out.write(s.getBytes(OUTPUT_CHARSET)); } 
        catch (IOException e) { Logger.log(e); }
    }

    private void println(String s, OutputStream out)
    {
        try {
            out.write(s.getBytes(OUTPUT_CHARSET));
            out.write(EOL.getBytes(OUTPUT_CHARSET));
        } catch (IOException e) {
            Logger.log(e);
        }
    }

    /**
     * Writes one bf element mapping codes us..ue to glyphs starting at gi, all as decimal numbers.
     * In symbol mode only ranges starting at or above 0xF000 are written, shifted down: us=0xF020,
     * ue=0xF07E becomes us="32" ue="126". Other ranges write nothing in that mode.
     */
    private void printARange(int gi, int ue, int us, boolean doSymbolTrick,
                             OutputStream out)
    {
        if (doSymbolTrick)
        {
            // in some TTFs symbol cmap needs F000 trick
            if (us >= 0xF000)
            {
                println("<bf gi=\"" + gi + "\" ue=\"" + (ue - 0xF000) + 
                        "\" us=\"" + (us - 0xF000) + "\"/>", out);
            }
        } 
        else
        {
            println("<bf gi=\"" + gi + "\" ue=\"" + ue + 
                    "\" us=\"" + us + "\"/>", out);
        }
    }

    /**
     * Walks the format 4 segments in order. A segment with a zero idRangeOffset is written whole,
     * using the glyph of its first code. Any other segment is split into runs where the glyph
     * index rises by one per code.
     */
    private void printRangesSub(TrueTypeFont ttf, TTFCmapSub cmap,
                                OutputStream out, boolean doSymbolTrick) 
        throws IOException
    {
        for (int i = 0; i < cmap.mSegCount; i++)
        {
            int ue = cmap.mEndCode[i];
            int us = cmap.mStartCode[i];

            Logger.log("ue="+ue+" us="+us+" idRangeOffset="+cmap.mIdRangeOffset[i], 
                       1);

            Logger.log("doSymbolTrick=" + doSymbolTrick, 1);

            // The segment ending at 0xFFFF ends the walk, so no later segment is visited.
            if (ue == 0xFFFF) break;
            
            if (cmap.mIdRangeOffset[i] == 0)
            {
                int gi = ttf.charToIndex(us);
                printARange(gi, ue, us, doSymbolTrick, out);
            }
            else
            {
                int gi, gi_sub, ue_sub, us_sub;

                gi_sub = ttf.charToIndex(us);
                ue_sub = us_sub = us;

                for (int j = us + 1; j <= ue; j++)
                {
                    gi = ttf.charToIndex(j);

                    // Example: codes 65..68 mapping to glyphs 10, 11, 20, 21. At 67 the expected
                    // glyph is 12, so run (gi 10, 65..66) is printed and run (gi 20, 67..68)
                    // starts.
                    if (gi == gi_sub + (j - us_sub))
                    {
                        ue_sub = j;
                    }
                    else
                    {
                        printARange(gi_sub, ue_sub, us_sub, 
                                    doSymbolTrick, out);
                        gi_sub = gi;
                        ue_sub = j;
                        us_sub = j;
                    }
                }
                // Flushes the last open run, which the loop itself never prints.
                printARange(gi_sub, ue_sub, us_sub, doSymbolTrick, out);
            }
        }
    }

    private void printRanges(TrueTypeFont ttf, OutputStream out) 
        throws IOException
    {
        // get main cmap
        TTFCmapSub cmap = ttf.getCmap().mMain;
        
        Logger.log("format="+cmap.mFormat+" platID="+cmap.mPlatID+
                   " encID="+cmap.mEncID, 1);

        // Only format 4 is handled, and any other format leaves the bfranges element empty.
        if (cmap.mFormat != 4)
        {
            Logger.log("Not supported format (format=" + 
                       cmap.mFormat +").", 5);
            return;
        }

        // deal with Windows symbol font, that has unicode range U+F0nn.
        // This range should be represented as U+nn.
        if (cmap.mPlatID == 3 && cmap.mEncID == 0) 
        {
            // Symbol fonts get two passes. The first writes only the F0xx ranges shifted to
            // single-byte codes, and the second writes every range unshifted, so those glyphs
            // appear under both codes.
            printRangesSub(ttf, cmap, out, true);
            printRangesSub(ttf, cmap, out, false);
        }
        else
        {
            printRangesSub(ttf, cmap, out, false);
        }
    }

    private void printWidths(TrueTypeFont ttf, OutputStream out)
        throws IOException
    {
        int unitsPerEm = ttf.getUnitsPerEm();
        int numGlyphs  = ttf.getNumGlyphs();

        for (int i = 0; i < numGlyphs; i++)
        {
            // Scales to 1000 units per em with integer division, which truncates: an advance of
            // 1229 in a 2048-unit font gives 600. One wx line is written per glyph in index order,
            // matching cid-widths start-index 0.
            int aw = ttf.getAdvanceWidth(i) * 1000 / unitsPerEm;
            println("<wx w=\"" + aw + "\"/>", out);
        }
    }

    public void dump(String ttfPath, int ttcno, String outPath) 
        throws IOException
    {
        BufferedOutputStream out = null;

        try
        {
            out = new BufferedOutputStream(new FileOutputStream(new File(outPath)));

            TrueTypeFont ttf = new TrueTypeFont(ttfPath, ttcno);
            String fontName  = ttf.getFullName();

            int unitsPerEm = ttf.getUnitsPerEm();
            // Same scaling as the widths, with truncation toward zero: a descender of -434 at 2048
            // units gives -211.
            int ascent     = ttf.getAscender()    * 1000 / unitsPerEm;
            int descent    = ttf.getDescender()   * 1000 / unitsPerEm;
            int capHeight  = ttf.getCapHeight()   * 1000 / unitsPerEm;
            int xHeight    = ttf.getXHeight()     * 1000 / unitsPerEm;
            int llx, lly, urx, ury;

            TrueTypeFont.BoundingBox bbox = ttf.getBoundingBox();

            llx = bbox.mXMin * 1000 / unitsPerEm;
            lly = bbox.mYMin * 1000 / unitsPerEm;
            urx = bbox.mXMax * 1000 / unitsPerEm;
            ury = bbox.mYMax * 1000 / unitsPerEm;

            boolean isFixedPitch = ttf.isFixedPitch();
            float   italicAngle  = ttf.getItalicAngle();

            int flags = 4;                   // Symbolic
            if (isFixedPitch) flags |= 1;    // Fixed Pitch
            if (italicAngle != 0) flags |= 64; // ItalicAngle != 0

            println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", out);
            println("<!-- Generated by Oracle BI Publisher 11.1.1.9.0 -->", out);

            println("<font-metrics type=\"TYPE0\">", out);

            // TTF Entries
            println("<font-name>" + fontName + "</font-name>", out);
            println("<embed/>", out);  
            println("<cap-height>" + capHeight + "</cap-height>", out);
            println("<x-height>" + xHeight + "</x-height>", out);
            println("<ascender>" + ascent + "</ascender>", out);
            println("<descender>" + descent + "</descender>", out);
            println("<bbox>", out);
            println("<left>" + llx + "</left>", out);
            println("<bottom>" + lly + "</bottom>", out);
            println("<right>" + urx + "</right>", out);
            println("<top>" + ury + "</top>", out);
            println("</bbox>", out);
            println("<flags>" + flags + "</flags>", out);
            println("<stemv>0</stemv>", out);
            println("<italicangle>" + italicAngle + "</italicangle>", out);

            // TTC Entry
            if (ttf.isTTC())
            {
                // For a collection the full name is written a second time as ttc-name.
                println("<ttc-name>" + fontName + "</ttc-name>", out);
            }

            // Multibyte Entries
            println("<subtype>TYPE0</subtype>", out);
            println("<multibyte-extras>", out);

            println("<cid-type>CIDFontType2</cid-type>", out);
            println("<default-width>0</default-width>", out);

            println("<bfranges>", out);
            printRanges(ttf, out);
            println("</bfranges>", out);

            println("<cid-widths start-index=\"0\">", out);
            printWidths(ttf, out);
            println("</cid-widths>", out);

            println("</multibyte-extras>", out);
            println("</font-metrics>", out);

            ttf.close();
        }
        finally
        {
            // The output is closed even when reading the font throws, and the exception still
            // reaches the caller.
            if (out != null) out.close();
        }
    }

    public static void main(String[] args)
    {
        // With fewer than three arguments only usage is logged, and no file is written.
        if (args.length < 3)
        {
            Logger.log("TrueType font metrics dump utility.", 5);
            Logger.log("Usage: TTFDumpMetrics <ttfpath> <ttcno> <outpath>", 
                       5);
            return;
        }

        String ttfPath = args[0];
        // A non-numeric index throws NumberFormatException, which escapes main because only
        // IOException is caught below.
        int    ttcno   = Integer.parseInt(args[1]);
        String outPath = args[2];

        TTFDumpMetrics ttdump = new TTFDumpMetrics();

        try 
        {
            ttdump.dump(ttfPath, ttcno, outPath);
        }
        catch (IOException e)
        {
            Logger.log(e);
        }
    }

}
