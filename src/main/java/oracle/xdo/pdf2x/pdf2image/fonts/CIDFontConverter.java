/*
 * Converts a CID descendant font to a java.awt.Font only when its descriptor embeds a TrueType
 * program under /FontFile2. That subset is rebuilt into a full font by TTFSubsetToTTF, and the
 * bytes are loaded with Font.createFont. Every other case returns null, which FontHandler replaces
 * with a default font.
 */
package oracle.xdo.pdf2x.pdf2image.fonts;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import oracle.xdo.common.font.TrueTypeFont;
import oracle.xdo.common.log.Logger;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;

public class CIDFontConverter implements FontConverter
{
	/**
	 * Protected, so instances come from this package, as in FontHandler, or from subclasses.
	 */
	protected CIDFontConverter()
	{
		
	}
	
	public Font convert(PDFObject subFont, String tempDir) throws IOException, FontFormatException
	{
		PDFObject fontDesc = subFont.get("/FontDescriptor", true);
		PDFObject baseFontName = subFont.get("/BaseFont", true);	
	    String baseFont = baseFontName.toString().substring(1).trim();
	    
	    PDFStream fontData = (PDFStream)fontDesc.get("/FontFile2", true);
	    if (fontData != null) //TrueType
	    {
	      TrueTypeFont tt = new TrueTypeFont(fontData.getDecodedData(), 0);
	      TTFSubsetToTTF conv = new TTFSubsetToTTF(tt);
	      byte[] data = conv.convert();
	      
	      return createAwtFont(data);
	    }
	    
	    fontData = (PDFStream)fontDesc.get("/FontFile3", true);
	    // A /FontFile3 program is not converted either; its presence only suppresses the log
	    // message before null is returned.
	    if (fontData == null) //Not embedded
	    {
	      Logger.log("CID font is not embedded and/or not using Identity encoding. Use printer font instead.",
	        5);
	    }

		return null;
	}

	private Font createAwtFont(byte[] fontData) throws IOException, FontFormatException
	{
		return Font.createFont(Font.TRUETYPE_FONT, new ByteArrayInputStream(fontData));
	}
}
