/*
 * Reads the styles XML of a spreadsheet package with a StAX reader and turns each entry of the
 * cellXfs section into a CellStyle. parse walks the stream once. When it meets a fonts, numFmts,
 * fills, borders or cellXfs start tag, it hands the shared reader to a section parser, which
 * consumes events up to that section's own end tag. Fonts, fills and borders are kept in lists in
 * document order, and custom number formats in a map keyed by id text. Each xf then looks these up
 * by index and applies them to a new CellStyle, so those sections have to be read before cellXfs.
 * After cellXfs the three lists are dropped, and getCellStyle serves the finished styles by xf
 * position.
 */
package oracle.xdo.excel.user.ximpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.ooxml.Part;
import oracle.xdo.common.ooxml.StAXUtil;
import oracle.xdo.excel.xlsx.CellStyle;
import oracle.xdo.excel.xlsx.Color;

/**
 * All state is filled by one call to parse, and getCellStyle only has entries once that call has
 * read the cellXfs section.
 */
public class Styles {

    public Styles() {
    }
    
    /**
     * Any exception during the parse is logged and not rethrown. This covers XML errors,
     * NumberFormatException from attribute text and IndexOutOfBoundsException from xf lookups.
     * Styles built before the failure stay in mCellStyles, and later ones are absent. The part is
     * closed in every case, including when getXMLStreamReader itself throws.
     */
    public void parse(Part styles) {
        try {
            XMLStreamReader reader = styles.getXMLStreamReader(); 
            parseStyles(reader);
        } catch(Exception e) {
            Logger.log(e);
        } finally {
            styles.close();
        }
    }

    /**
     * Scans every event of the part. Only the five plural section names trigger work, and each
     * section parser returns just after its own end tag, so this loop carries on with the next
     * sibling. Elements with other names are passed over event by event, so xf children of
     * cellStyleXfs or font children of dxfs are never acted on here.
     */
    private void parseStyles(XMLStreamReader reader) throws XMLStreamException {
        String qname = null;
        while(reader.hasNext()) {
            int eventType = reader.next();
            switch(eventType) {
            case XMLStreamConstants.START_ELEMENT:
                qname = reader.getName().getLocalPart();
                if (qname.equals("fonts")) {
                    parseFonts(reader);
                } else
                if (qname.equals("numFmts")) {
                    parseNumFmts(reader);
                } else
                if (qname.equals("fills")) {
                    parseFills(reader);
                } else
                if (qname.equals("borders")) {
                    parseBorders(reader);
                } else
                if (qname.equals("cellXfs")) {
                    parseCellXfs(reader);
                } 
                break;
            // End tags at this level need no handling; the loop runs until the stream is
            // exhausted.
            case XMLStreamConstants.END_ELEMENT:
            default:
                break;
            }
        }        
    }

    /**
     * Stores each numFmt as id text mapped to its format code. For example, numFmtId="164"
     * formatCode="0.00%" stores "164" -> "0.00%". Entries missing either attribute are skipped,
     * and a repeated id replaces the earlier code.
     */
    private void parseNumFmts(XMLStreamReader reader) 
        throws XMLStreamException {
        String qname = null;
        while(reader.hasNext()) {
            int eventType = reader.next();
            switch(eventType) {
            case XMLStreamConstants.START_ELEMENT:
                qname = reader.getName().getLocalPart();
                if (qname.equals("numFmt")) {
                    Properties props = StAXUtil.getAttributes(reader);
                    String numFmtId = props.getProperty("numFmtId");
                    String formatCode = props.getProperty("formatCode");
                    if (numFmtId != null && formatCode != null) {
                        mNumFmts.put(numFmtId, formatCode);
                    }
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                qname = reader.getName().getLocalPart();
                // Returning on the section's own end tag hands control back to parseStyles at the
                // right depth.
                if (qname.equals("numFmts")) {                    
                    return;
                }
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * parseFont consumes each font up to its end tag and appends exactly one Font, so a font's
     * zero-based position in mFonts is the number an xf's fontId refers to.
     */
    private void parseFonts(XMLStreamReader reader) 
        throws XMLStreamException {
        String qname = null;
        while(reader.hasNext()) {
            int eventType = reader.next();
            switch(eventType) {
            case XMLStreamConstants.START_ELEMENT:
                qname = reader.getName().getLocalPart();
                if (qname.equals("font")) {
                    parseFont(reader);
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                qname = reader.getName().getLocalPart();
                if (qname.equals("fonts")) {
                    return;
                }
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Starts from the Font defaults (11.0, Calibri, style 0) and changes only what child elements
     * name. mStyle is a bit set: 1 bold, 2 italic, 4 single underline, 8 strike, 0x10 double, 0x20
     * single accounting, 0x40 double accounting. A font with b and u val="double" ends at 1|0x10 =
     * 0x11. The Font is added only at the font end tag.
     */
    private void parseFont(XMLStreamReader reader) throws XMLStreamException {
        Font font = new Font();
        String qname = null;
        while(reader.hasNext()) {
            int eventType = reader.next();
            switch(eventType) {
            case XMLStreamConstants.START_ELEMENT:
                qname = reader.getName().getLocalPart();
                if (qname.equals("b")) {
                    font.mStyle = font.mStyle|1;
                } else
                if (qname.equals("i")) {
                    font.mStyle = font.mStyle|2;
                } else 
                if (qname.equals("u")) {
                    // An underline val that matches none of the four known names, such as "none",
                    // sets no bit.
                    Properties props = StAXUtil.getAttributes(reader);
                    String val = props.getProperty("val");
                    if (val != null) {
                        // An explicit "single" gets the same bit 4 as an underline with no val.
                        if (!val.equals("single") ) {
                            if (val.equals("double") ) {
                                font.mStyle = 
                                    font.mStyle|0x10;
                            } else
                            if (val.equals("singleAccounting") ) {
                                font.mStyle = 
                                    font.mStyle|0x20;
                            } else
                            if (val.equals("doubleAccounting") ) {
                                font.mStyle = 
                                    font.mStyle|0x40;
                            }
                        } else {
                            font.mStyle = 
                                font.mStyle|4;
                        }
                    } else {
                        // no val attribute means a single underline
                        font.mStyle = 
                            font.mStyle|4;
                    }                
                } else 
                if (qname.equals("outline")) {   
                    // not supported
                } else 
                if (qname.equals("shadow") ) {
                    // not supported
                } else 
                if (qname.equals("strike") ) {
                    font.mStyle = font.mStyle|8;
                } else 
                if (qname.equals("sz")) {
                    Properties props = StAXUtil.getAttributes(reader);
                    String val = props.getProperty("val");
                    // A sz without val makes parseFloat throw NullPointerException, and
                    // non-numeric text throws NumberFormatException; either ends the whole parse
                    // through the catch in parse.
                    font.mSize = Float.parseFloat(val);
                } else 
                if (qname.equals("color")) {
                    Properties props = StAXUtil.getAttributes(reader);
                    // The color is written into the Color object the Font already owns, so no new
                    // object is assigned.
                    parseColor(props, font.mColor);
                } else 
                if (qname.equals("name")) {
                    Properties props = StAXUtil.getAttributes(reader);
                    // A name element without val sets mName to null, replacing the Calibri
                    // default.
                    font.mName = props.getProperty("val");
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                qname = reader.getName().getLocalPart();
                if (qname.equals("font")) {
                    mFonts.add(font);
                    return;
                }
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Parses as long so that eight-digit ARGB text fits; Integer.parseInt would throw for values
     * above 0x7FFFFFFF. Masking keeps the low 24 bits and drops the alpha byte. For example,
     * "FF00B050" -> 0xFF00B050 & 0xFFFFFF = 0x00B050 = 45136.
     */
    private int rgbStringToInt(String rgbStr) {
        long val = Long.parseLong(rgbStr, 16)&0xffffff;
        return (int)val;
    }
    
    /**
     * Sets at most one kind of color, with priority rgb, then theme, then indexed. An element
     * carrying both rgb and theme therefore keeps only the rgb. tint is read only together with
     * theme and defaults to 0.0. With none of the three attributes, c is left unchanged, and other
     * attributes are ignored.
     */
    private void parseColor(Properties props, Color c) {
        String indexed = props.getProperty("indexed");
        String rgb = props.getProperty("rgb");
        String theme = props.getProperty("theme");
        String tint = props.getProperty("tint");
        if (rgb != null) {
            c.setRGB(rgbStringToInt(rgb));
        } else
        if (theme != null) {
            int themeVal = Integer.parseInt(theme);
            float tintVal = 0.0f;
            if (tint != null) {
                tintVal = Float.parseFloat(tint);
            }
            c.setTheme(themeVal, tintVal);
        } else
        if (indexed != null) {
            c.setIndex(Integer.parseInt(indexed));
        }
    }

    /**
     * Mirrors parseFonts: each fill child yields one Fill, so its position in mFills matches
     * fillId.
     */
    private void parseFills(XMLStreamReader reader) throws XMLStreamException {
        String qname = null;
        while(reader.hasNext()) {
            int eventType = reader.next();
            switch(eventType) {
            case XMLStreamConstants.START_ELEMENT:
                qname = reader.getName().getLocalPart();
                if (qname.equals("fill")) {
                    parseFill(reader);
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                qname = reader.getName().getLocalPart();
                if (qname.equals("fills")) {
                    return;
                }
                break;
            default:
                break;
            }
        }
    }    
    
    /**
     * One Fill is added per fill element at its end tag, even when the fill holds only a
     * gradientFill. That keeps indexes aligned with fillId, and such a fill keeps its defaults:
     * empty pattern type and default colors.
     */
    private void parseFill(XMLStreamReader reader) throws XMLStreamException {
        Fill fill = new Fill();
        String qname = null;
        while(reader.hasNext()) {
            int eventType = reader.next();
            switch(eventType) {
            case XMLStreamConstants.START_ELEMENT:
                qname = reader.getName().getLocalPart();
                if (qname.equals("gradientFill")) {
                    // not supported
                } else 
                if (qname.equals("patternFill")) {
                    parsePatternFill(reader, fill);
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                qname = reader.getName().getLocalPart();
                if (qname.equals("fill")) {
                    mFills.add(fill);
                    return;
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Attributes are read first, while the reader still sits on the patternFill start tag, because
     * every next() moves it away. A missing patternType leaves the field null, which Fill.applyTo
     * treats like any non-solid pattern. A self-closing patternFill still produces an end event,
     * so the loop returns at once.
     */
    private void parsePatternFill(XMLStreamReader reader, Fill fill) 
        throws XMLStreamException {
        Properties props = StAXUtil.getAttributes(reader);
        fill.mPatternType = props.getProperty("patternType");
        String qname = null;
        while(reader.hasNext()) {
            int eventType = reader.next();
            switch(eventType) {
            case XMLStreamConstants.START_ELEMENT:
                qname = reader.getName().getLocalPart();
                if (qname.equals("fgColor")) {
                    props = StAXUtil.getAttributes(reader);
                    parseColor(props, fill.mFgColor);
                } else 
                if (qname.equals("bgColor")) {
                    props = StAXUtil.getAttributes(reader);
                    parseColor(props, fill.mBgColor);
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                qname = reader.getName().getLocalPart();
                if (qname.equals("patternFill")) {
                    return;
                }
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Mirrors parseFonts: each border child yields one Border, so its position in mBorders matches
     * borderId.
     */
    private void parseBorders(XMLStreamReader reader) 
        throws XMLStreamException {
        String qname = null;
        while(reader.hasNext()) {
            int eventType = reader.next();
            switch(eventType) {
            case XMLStreamConstants.START_ELEMENT:
                qname = reader.getName().getLocalPart();
                if (qname.equals("border")) {
                    parseBorder(reader);
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                qname = reader.getName().getLocalPart();
                if (qname.equals("borders")) {
                    return;
                }
                break;
            default:
                break;
            }
        }        
    }
    
    /**
     * The diagonal flags come from the border start tag and are read before advancing. Only the
     * text "1" counts as true, so "true" or "0" leaves a flag false. Sides that never appear keep
     * style 0 and a default Color.
     */
    private void parseBorder(XMLStreamReader reader) 
        throws XMLStreamException {
        Border border = new Border();
        Properties props = StAXUtil.getAttributes(reader);
        String diagonalDown = props.getProperty("diagonalDown");
        String diagonalUp = props.getProperty("diagonalUp");
        if (diagonalDown != null && diagonalDown.equals("1")) {
            border.mDiagonalDown = true;
        }
        if (diagonalUp != null && diagonalUp.equals("1")) {
            border.mDiagonalUp = true;
        }
        String qname = null;
        while(reader.hasNext()) {
            int eventType = reader.next();
            switch(eventType) {
            case XMLStreamConstants.START_ELEMENT:
                qname = reader.getName().getLocalPart();
                if (qname.equals("left")) {                    
                    // Order matters here. parseBorderStyle reads the side's start-tag attributes
                    // without moving the reader, then parseBorderColor advances through the side's
                    // children to its end tag. Reversing the calls would ask for attributes after
                    // the reader has left the start tag.
                    border.mLeftStyle = parseBorderStyle(reader);
                    border.mLeftColor = parseBorderColor(reader, "left");
                } else
                if (qname.equals("right")) {
                    border.mRightStyle = parseBorderStyle(reader);
                    border.mRightColor = parseBorderColor(reader, "right");
                } else 
                if (qname.equals("top")) {
                    border.mTopStyle = parseBorderStyle(reader);
                    border.mTopColor = parseBorderColor(reader, "top");
                } else 
                if (qname.equals("bottom") ) {
                    border.mBottomStyle = parseBorderStyle(reader);
                    border.mBottomColor = parseBorderColor(reader, "bottom");
                } else
                if (qname.equals("diagonal")) {
                    border.mDiagonalStyle = parseBorderStyle(reader);
                    border.mDiagonalColor = parseBorderColor(reader, "diagonal");
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                qname = reader.getName().getLocalPart();
                if (qname.equals("border")) {
                    mBorders.add(border);
                    return;
                }
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Maps the style name to an int code without moving the reader. For example, "thin" -> 1,
     * "medium" -> 2, "thick" -> 5. A missing attribute, "none" and any unlisted name all give 0.
     * The code is passed unchanged to CellStyle's border setters through Border.applyTo.
     */
    private int parseBorderStyle(XMLStreamReader reader) {
        Properties props = StAXUtil.getAttributes(reader);
        String style = props.getProperty("style");
        if (style == null) {
            return 0;
        } else
        if (style.equals("dashDot")) {
            return 9;
        } else
        if (style.equals("dashDotDot")) {
            return 11;
        } else
        if (style.equals("dashed")) {
            return 3;
        } else
        if (style.equals("dotted")) {
            return 4;
        } else
        if (style.equals("double")) {
            return 6;
        } else
        if (style.equals("hair")) {
            return 7;
        } else
        if (style.equals("medium")) {
            return 2;
        } else
        if (style.equals("mediumDashDot")) {
            return 10;
        } else
        if (style.equals("mediumDashDotDot")) {
            return 12;
        } else
        if (style.equals("mediumDashed")) {
            return 8;
        } else
        if (style.equals("none")) {
            return 0;
        } else
        if (style.equals("slantDashDot")) {
            return 13;
        } else
        if (style.equals("thick")) {
            return 5;
        } else
        if (style.equals("thin")) {
            return 1;
        }
        return 0;
    }
    
    /**
     * Consumes events until the end tag whose name equals position, so "left" stops at the left
     * end tag. A color child fills the new Color; without one the default Color is returned. A
     * self-closing side yields its end event first and returns immediately. The final return is
     * reached only if the stream runs out before that end tag.
     */
    private Color parseBorderColor(XMLStreamReader reader, String position) 
        throws XMLStreamException {
        Color color = new Color();
        String qname = null;
        while(reader.hasNext()) {
            int eventType = reader.next();
            switch(eventType) {
            case XMLStreamConstants.START_ELEMENT:
                qname = reader.getName().getLocalPart();
                if (qname.equals("color")) {
                    Properties props = StAXUtil.getAttributes(reader);
                    parseColor(props, color);
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                qname = reader.getName().getLocalPart();
                if (qname.equals(position)) {
                    return color;
                }
                break;
            default:
                break;
            }
        }
        return color;
    }

    /**
     * Called with the reader on an xf start tag. It consumes that xf's children up to the xf end
     * tag, ignoring any child other than alignment, such as protection. Horizontal codes are
     * general 0, left 1, center 2, right 3, fill 4, justify 5 and centerContinuous 6. Vertical
     * codes are top 0, center 1, bottom 2 and justify 3. "distributed" and unknown names call no
     * setter.
     */
    private void parseAlignment(XMLStreamReader reader, CellStyle s) 
        throws XMLStreamException {
        String qname = null;
        while(reader.hasNext()) {
            int eventType = reader.next();
            switch(eventType) {
            case XMLStreamConstants.START_ELEMENT:
                qname = reader.getName().getLocalPart();
                if (qname.equals("alignment")) { 
                    Properties props = StAXUtil.getAttributes(reader);
                    String horizontal = props.getProperty("horizontal");
                    String vertical = props.getProperty("vertical");
                    String indent = props.getProperty("indent");
                    String textRotation = props.getProperty("textRotation");
                    String wrapText = props.getProperty("wrapText");
                    String shrinkToFit = props.getProperty("shrinkToFit");
                    String readingOrder = props.getProperty("readingOrder");
                    if (horizontal != null) {
                        if (horizontal.equals("center") ) {
                            s.setHorizontalAlignment(2);
                        } else
                        if (horizontal.equals("centerContinuous") ) {
                            s.setHorizontalAlignment(6);
                        } else
                        if (horizontal.equals("distributed") ) {
                            // not supported
                        } else
                        if (horizontal.equals("fill") ) {
                            s.setHorizontalAlignment(4);
                        } else
                        if (horizontal.equals("general") ) {
                            s.setHorizontalAlignment(0);
                        } else
                        if (horizontal.equals("justify") ) {
                            s.setHorizontalAlignment(5);
                        } else
                        if (horizontal.equals("left") ) {
                            s.setHorizontalAlignment(1);
                        } else
                        if (horizontal.equals("right") ) {
                            s.setHorizontalAlignment(3);
                        }
                    } 
                    if (vertical != null) {
                        if (vertical.equals("bottom") ) {
                            s.setVerticalAlignment(2);
                        } else
                        if (vertical.equals("center") ) {
                            s.setVerticalAlignment(1);
                        } else
                        if (vertical.equals("distributed") ) {
                            // not supported
                        } else
                        if (vertical.equals("justify") ) {
                            s.setVerticalAlignment(3);
                        } else
                        if (vertical.equals("top") ) {
                            s.setVerticalAlignment(0);
                        } 
                    } 
                    // indent and textRotation go through Integer.parseInt, so non-numeric text
                    // throws and ends the whole parse in the catch of parse.
                    if (indent != null) {
                        s.setIndent(Integer.parseInt(indent));
                    }
                    if (textRotation != null) {
                        s.setTextRotation(Integer.parseInt(textRotation));
                    }
                    // Only the text "1" turns these flags on; any other value leaves the setter
                    // uncalled rather than setting false.
                    if (wrapText != null && wrapText.equals("1")) {
                        s.setWrapText(true);
                    } 
                    if (shrinkToFit != null && shrinkToFit.equals("1")) {
                        s.setShrinkToFit(true);
                    } 
                    // readingOrder 0, 1 and 2 map to context, left-to-right and right-to-left; any
                    // other number leaves the direction as it was.
                    if (readingOrder != null) {
                        int ro = Integer.parseInt(readingOrder);
                        switch(ro) {
                        case 0:
                            s.setTextDirection(CellStyle.DIR_CONTEXT);
                            break;
                        case 1:
                            s.setTextDirection(CellStyle.DIR_LEFT_TO_RIGHT);
                            break;
                        case 2:
                            s.setTextDirection(CellStyle.DIR_RIGHT_TO_LEFT);
                            break;
                        default:
                            break;
                        }
                    }
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                qname = reader.getName().getLocalPart();
                if (qname.equals("xf")) {
                    return;
                } 
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Builds one CellStyle per xf in document order and appends it, so the position passed to
     * getCellStyle equals the xf's position inside cellXfs.
     */
    private void parseCellXfs(XMLStreamReader reader) 
        throws XMLStreamException {
        String qname = null;
        while(reader.hasNext()) {
            int eventType = reader.next();
            switch(eventType) {
            case XMLStreamConstants.START_ELEMENT:
                qname = reader.getName().getLocalPart();
                if (qname.equals("xf")) {
                    CellStyle s = new CellStyle();
                    Properties props = StAXUtil.getAttributes(reader);
                    String numFmtId = props.getProperty("numFmtId");
                    String fontId = props.getProperty("fontId");
                    String fillId = props.getProperty("fillId");
                    String borderId = props.getProperty("borderId");                    
                    // A numFmtId found in mNumFmts sets the format code text; otherwise the id
                    // itself is set as a number. For example, "164" with a stored "0.00%" sets
                    // that code, while "14" with no entry sets 14.
                    if (numFmtId != null) {
                        String fmtCode = (String)mNumFmts.get(numFmtId);
                        if (fmtCode == null) {
                            s.setNumberFormatId(Integer.parseInt(numFmtId));
                        } else {
                            s.setNumberFormat(fmtCode);
                        }
                    }                    
                    if (fontId != null) {
                        // fontId is a zero-based index into mFonts. An id past the end throws
                        // IndexOutOfBoundsException, as does any id when the fonts section has not
                        // been read yet. fillId and borderId below behave the same way.
                        Font font = (Font)mFonts.get(Integer.parseInt(fontId));
                        font.applyTo(s);
                    }                    
                    if (fillId != null) {
                        Fill fill = (Fill)mFills.get(Integer.parseInt(fillId));
                        fill.applyTo(s);
                    }
                    if (borderId != null) {
                        Border border = (Border)mBorders.get(Integer.parseInt(borderId));
                        border.applyTo(s);
                    }
                    // All attributes above are read while the reader is still on the xf start tag.
                    // parseAlignment then advances to the xf end tag, so the loop's next event
                    // belongs to the following xf, and the style is complete before it is added.
                    parseAlignment(reader, s);
                    mCellStyles.add(s);
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                qname = reader.getName().getLocalPart();
                if (qname.equals("cellXfs")) {
                    // Every CellStyle has already been given its font, fill and border values, so
                    // the three lists are released here. mNumFmts is kept.
                    mFonts = null;
                    mFills = null;
                    mBorders = null;
                    return;
                }
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Custom format codes keyed by numFmtId text, filled by parseNumFmts and read by parseCellXfs.
     */
    private HashMap mNumFmts = new HashMap();
    
    /**
     * One font entry whose field defaults stand in for any child element the font omits. applyTo
     * passes all four values to the style, overwriting what it held. The mStyle bits are set in
     * parseFont.
     */
    public class Font {
        public float mSize = 11.0f;
        public Color mColor = new Color();
        public String mName = "Calibri";
        public int mStyle = 0;
        
        public void applyTo(CellStyle s) {
            s.setFontSize(mSize);
            s.setFontColorCT(mColor);
            s.setFontFamily(mName);
            s.setFontStyle(mStyle);
        }
    }
    /**
     * Fonts in document order, where the index equals fontId; set to null once cellXfs ends.
     */
    private ArrayList mFonts = new ArrayList();
    
    /**
     * Only the pattern type "solid" becomes fill pattern 1. Every other type, including an empty
     * or null one, becomes 0. Both colors are passed whatever the pattern.
     */
    public class Fill {
        public String mPatternType = "";
        public Color mFgColor = new Color();
        public Color mBgColor = new Color();
        
        public void applyTo(CellStyle s) {
            if ("solid".equals(mPatternType)) {
                s.setFillPattern(1);
            } else {
                s.setFillPattern(0);
            }
            s.setForegroundFillColorCT(mFgColor);
            s.setBackgroundFillColorCT(mBgColor);
        }
    }
    /**
     * Fills in document order, where the index equals fillId; set to null once cellXfs ends.
     */
    private ArrayList mFills = new ArrayList();
        
    /**
     * Holds style codes from parseBorderStyle, where 0 means none, plus a Color for each of the
     * five sides and the two diagonal flags. applyTo passes every one of them to the style.
     */
    public class Border {
        public int mTopStyle = 0;
        public int mBottomStyle = 0;
        public int mRightStyle = 0;
        public int mLeftStyle = 0;
        public int mDiagonalStyle = 0;
        
        public Color mTopColor = new Color();
        public Color mBottomColor = new Color();
        public Color mRightColor = new Color();
        public Color mLeftColor = new Color();
        public Color mDiagonalColor = new Color();
        
        public boolean mDiagonalDown = false;
        public boolean mDiagonalUp = false;
        
        public void applyTo(CellStyle s) {
            s.setTopBorderStyle(mTopStyle);
            s.setBottomBorderStyle(mBottomStyle);
            s.setRightBorderStyle(mRightStyle);
            s.setLeftBorderStyle(mLeftStyle);
            s.setDiagonalBorderStyle(mDiagonalStyle);

            s.setTopBorderColorCT(mTopColor);
            s.setBottomBorderColorCT(mBottomColor);
            s.setRightBorderColorCT(mRightColor);
            s.setLeftBorderColorCT(mLeftColor);
            s.setDiagonalBorderColorCT(mDiagonalColor);

            s.setDiagonalDown(mDiagonalDown);
            s.setDiagonalUp(mDiagonalUp);
        }
    }
    /**
     * Borders in document order, where the index equals borderId; set to null once cellXfs ends.
     */
    private ArrayList mBorders = new ArrayList();    
    
    /**
     * Finished styles in cellXfs order; kept after parsing and read by getCellStyle.
     */
    private ArrayList mCellStyles = new ArrayList();
    
    /**
     * Returns the style at zero-based position xfno. A negative or too-large number throws
     * IndexOutOfBoundsException, and so does every number if parse has not reached cellXfs.
     */
    public CellStyle getCellStyle(int xfno) {
        return (CellStyle)mCellStyles.get(xfno);
    }
}
