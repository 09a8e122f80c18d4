/*
 * Builds the raw text of two PDF objects, a Type 1 font dictionary and the custom encoding it
 * points to, with each line ended by a carriage return. getEncodingDef must be called first: it
 * records the encoding object number that getFontDef then writes as an indirect reference, and
 * until then getFontDef returns null.
 */
package oracle.xdo.common.pdf.util;

public class Type1FontDef
{
    public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/common/pdf/util/Type1FontDef.java,v 1.4 2007/08/08 21:46:03 jdoe Exp $";

    /**
     * Set only by getEncodingDef; each call overwrites it, so later font objects reference the
     * most recent encoding object.
     */
    private String encObjID = null;

    /**
     * For fontObjID "5" after getEncodingDef("4"), the output starts "5 0 obj" and contains
     * "/Encoding 4 0 R".
     */
    public String getFontDef(String fontBaseName, String fontName, String fontObjID)
    {
        if (encObjID == null)
            return null;

        StringBuffer buf = new StringBuffer();

        buf.append(fontObjID + " 0 obj\r<<\r");
        buf.append("/Type /Font\r");
        buf.append("/Name\r");
        // Appended verbatim with no slash added, unlike BaseFont, so the caller must pass a
        // complete PDF name token.
        buf.append(fontName);
        buf.append("\r");
        buf.append("/BaseFont /" + fontBaseName + "\r");
        buf.append("/Subtype /Type1\r");

        // Fonts whose base name starts with "Zapf" get no /Encoding entry and keep the font's own
        // encoding.
        if (!fontBaseName.startsWith("Zapf"))
            buf.append("/Encoding " + encObjID + " 0 R\r");

        buf.append(">>\rendobj\r");

        return buf.toString();
    }

    public String getEncodingDef(String objID)
    {
        encObjID = objID;

        StringBuffer buf = new StringBuffer();

        buf.append(encObjID + " 0 obj\r<<\r");
        buf.append("/Type /Encoding\r");
        // In a Differences array a number sets the code for the next name and each following name
        // takes the next code, so 24 /breve and then 25 /caron.
        buf.append("/Differences [ 24 /breve /caron /circumflex /dotaccent /hungarumlaut /ogonek /ring\r");
        buf.append("/tilde 39 /quotesingle 96 /grave 128 /bullet /dagger /daggerdbl\r");
        buf.append("/ellipsis /emdash /endash /florin /fraction /guilsinglleft /guilsinglright\r");
        buf.append("/minus /perthousand /quotedblbase /quotedblleft /quotedblright /quoteleft\r");
        buf.append("/quoteright /quotesinglbase /trademark /fi /fl /Lslash /OE /Scaron\r");
        buf.append("/Ydieresis /Zcaron /dotlessi /lslash /oe /scaron /zcaron 160 /Euro\r");
        buf.append("164 /currency 166 /brokenbar 168 /dieresis /copyright /ordfeminine\r");
        buf.append("172 /logicalnot /.notdef /registered /macron /degree /plusminus\r");
        buf.append("/twosuperior /threesuperior /acute /mu 183 /periodcentered /cedilla\r");
        buf.append("/onesuperior /ordmasculine 188 /onequarter /onehalf /threequarters\r");
        buf.append("192 /Agrave /Aacute /Acircumflex /Atilde /Adieresis /Aring /AE /Ccedilla\r");
        buf.append("/Egrave /Eacute /Ecircumflex /Edieresis /Igrave /Iacute /Icircumflex\r");
        buf.append("/Idieresis /Eth /Ntilde /Ograve /Oacute /Ocircumflex /Otilde /Odieresis\r");
        buf.append("/multiply /Oslash /Ugrave /Uacute /Ucircumflex /Udieresis /Yacute\r");
        buf.append("/Thorn /germandbls /agrave /aacute /acircumflex /atilde /adieresis\r");
        buf.append("/aring /ae /ccedilla /egrave /eacute /ecircumflex /edieresis /igrave\r");
        buf.append("/iacute /icircumflex /idieresis /eth /ntilde /ograve /oacute /ocircumflex\r");
        buf.append("/otilde /odieresis /divide /oslash /ugrave /uacute /ucircumflex\r");
        buf.append("/udieresis /yacute /thorn /ydieresis ]\r");
        buf.append(">>\rendobj\r");

        return buf.toString();
    }
}
