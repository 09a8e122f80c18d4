package oracle.xdo.pdf2x.pdf2image.fonts;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.IOException;

import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;

/**
 * Turns a PDF font object into an AWT font; a null result means the caller falls back to a default
 * font.
 */
public interface FontConverter
{
	/*
	 * @param subFont: Font object in the PDF file (the descendant
	 * font for "Type0" fonts) */	
	public Font convert(PDFObject subFont, String tempDir) throws IOException, FontFormatException;
}
