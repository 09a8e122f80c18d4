/*
 * Turns one run of character data inside an inline formatting object into glyph areas for line
 * layout. init copies the parent's properties, settles justification, wrapping, overflow and the
 * white-space and linefeed treatments, then setCData filters the text and builds a tokenizer over
 * it. doLayout is called repeatedly and consumes tokens until the text ends, a "\r" token ends the
 * line or a token does not fit. Its Status code is 0 when the text is finished, 1 when the
 * remaining height has no room, and 2 when a new line is needed. Text split between calls is
 * carried in mUnprocessedToken, which doHyphenation fills with the part that did not fit and the
 * next doLayout consumes first.
 */
package oracle.xdo.template.fo.elements;

import java.text.BreakIterator;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.GlyphArea;
import oracle.xdo.template.fo.area.SpaceArea;
import oracle.xdo.template.fo.datatype.AreaRectangle;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.Direction;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.datatype.Status;
import oracle.xdo.template.fo.util.FOStringTokenizer;

// default white-space-treatment is ignore-if-surrounding-linefeed

public class FOPCData extends FOInline {
    /**
     * Codes shared by mWhiteSpaceTreatment (0 to 4), mLinefeedTreatment (0, 1, 5, 6) and
     * mCompatibleMode (IGNORE or TREAT_AS_SPACE); IGNORE and PRESERVE mean different things
     * depending on which field holds them.
     */
    protected final static byte IGNORE                       = 0;
    protected final static byte PRESERVE                     = 1;
    protected final static byte IGNORE_IF_BEFORE_LINEFEED    = 2;
    protected final static byte IGNORE_IF_AFTER_LINEFEED     = 3;
    protected final static byte IGNORE_IF_SURROUNDING_LINEFEED = 4;

    protected final static byte TREAT_AS_SPACE		     = 5;
    protected final static byte TREAT_AS_ZERO_WIDTH_SPACE    = 6;

    /**
     * Codes for mOverflow; setOverflowOption maps "hidden" and "error-if-overflow" to clipping and
     * every other value to visible.
     */
    protected final static byte OVERFLOW_VISIBLE = 0;
   protected final static byte OVERFLOW_CLIP = 1;

    /**
     * Text left after white-space and linefeed filtering; removeRenderedText shrinks it to the
     * unrendered rest, and setRenderingStatus rebuilds the tokenizer from it.
     */
    public String mCDATA;
    protected boolean mSpaceCollapse;
    protected byte mWhiteSpaceTreatment;
    protected byte mLinefeedTreatment;
    /**
     * The tokenizer's position persists between doLayout calls, so each call continues where the
     * last one stopped until setRenderingStatus rewinds it.
     */
    protected FOStringTokenizer mFoTok;
    protected boolean mHasHeight;
    /**
     * Text to place first on the next doLayout call; being transient, it is not kept by Java
     * serialization.
     */
    protected transient String mUnprocessedToken;

    protected boolean mNoWrap;  //Refers to the wrap-option
    protected byte mOverflow;   //Refers to the overflow-option

    /**
     * When true every token gets its own glyph area and is added at once; when false all tokens
     * build up in mCurBuf behind one reused mCurGlyph that is added at the end of the line.
     */
    protected boolean mIsJustify;
    protected GlyphArea mCurGlyph;
    protected StringBuffer mCurBuf;
    /**
     * TREAT_AS_SPACE when the "fo-space-handling-ver" property is "5.0"; it makes
     * ignore-if-surrounding-linefeed drop white space next to a linefeed on either side instead of
     * both.
     */
    protected byte mCompatibleMode ;

    /**
     * mCDATA length recorded on the last status-1 result; a later, shorter mCDATA resets
     * mPageBadStatusCount.
     */
    private int mNextTokenLng = 0;
    /**
     * Width of the following text's leading run of start-not-allowed characters, set by
     * setNextPCData and given to the glyph of this text's last token.
     */
    private int mNextTextPCDataWidth = 0;

    private String mLocale;

    /**
     * Switches chunking to BreakIterator and keeps zero-width spaces during filtering; both fields
     * are read from the area tree in init.
     */
    protected boolean mExtendedLineBreaking = false;
    protected String mNotBreakOnChars = "";

    /**
     * Only the exact value "5.0" turns on compatible mode; a missing property reads as "" and
     * gives IGNORE.
     */
    public FOPCData(Properties prop) {
        String space_mode = prop.getProperty("fo-space-handling-ver", "");
        if (space_mode.equals("5.0")) {
                mCompatibleMode = TREAT_AS_SPACE;
        } else
                mCompatibleMode = IGNORE;
    }


    public FOPCData() {}

    /**
     * Properties must be set before setCData, because the treatments decide how the text is
     * filtered. The FlowLayoutGenerator override to PRESERVE comes after setCData, so it affects
     * only the carried-token check in doLayout and later setCData calls.
     */
    public void init(FOObject parentObj, String cdata) {
        mCurGlyph   = null;
        mStackDir = 0;
        setParent(parentObj);
        // Working on a clone keeps property changes made here out of the parent.
        mProperties = (FOProperties) parentObj.mProperties.clone();
        String param = parentObj.mProperties.getProperty(AttrKey.FO_TEXT_DECORATION);
        if (param != null) {
            mProperties.put(AttrKey.FO_TEXT_DECORATION, param);
        }

        param=mProperties.getProperty(AttrKey.FO_TEXT_ALIGN,"");
        // Under FlowLayoutGenerator text-align "justify" is turned off, but text-align-last
        // "justify" below still turns it on, since that check runs whenever mIsJustify is false.
        if (param.equalsIgnoreCase("justify")) {
            if (parentObj.mATree.mGenerator instanceof FlowLayoutGenerator) {
                mIsJustify = false;
            } else {
                mIsJustify = true;
            }
        } else {
            mIsJustify = false;
        }

        //Check the text-align-last attribute

        //If the item is already set to justify and is not within basic generator,
        //then don't bother checking text-align-last attribute
        if (!mIsJustify) {

            param=mProperties.getProperty(AttrKey.FO_TEXT_ALIGN_LAST,"");
            if (param.equalsIgnoreCase("justify")) {
                mIsJustify=true;

            }

        } //Justify

        mUnprocessedToken = null;

        mExtendedLineBreaking = parentObj.mATree.getExtendedLineBreaking();
        mNotBreakOnChars      = parentObj.mATree.getNotBreakOnChars();
        // Appending these characters to both tables means no chunk may end with them or be
        // followed by them.
        if( mNotBreakOnChars != null && mNotBreakOnChars.length() > 0 ){
            mStartNotAllowed += mNotBreakOnChars;
            mEndNotAllowed   += mNotBreakOnChars;
        }

        setWhiteSpaceTreatment (mProperties.getProperty(AttrKey.FO_WHITE_SPACE_TREATMENT));
        setLinefeedTreatment (mProperties.getProperty(AttrKey.FO_LINEFEED_TREATMENT));
        setSpaceCollapseOption(mProperties.getProperty(AttrKey.FO_WHITE_SPACE_COLLAPSE));

        setCData(cdata);
        mHasHeight = false;

        if (parentObj.mATree.mGenerator instanceof FlowLayoutGenerator) {
            mWhiteSpaceTreatment = PRESERVE;
        }

        // Only "no-wrap" disables wrapping; a missing property defaults to "wrap".
        param = mProperties.getProperty(AttrKey.FO_WRAP_OPTION,"wrap");

        if(param.equalsIgnoreCase("no-wrap")) {
            mNoWrap = true;
        } else {
            mNoWrap = false;
        }

        setOverflowOption(mProperties.getProperty(AttrKey.FO_OVERFLOW, "visible"));

        parentObj.addChild(this);
    }

    private void setOverflowOption( String val ){
        if (val.equalsIgnoreCase("hidden") || val.equalsIgnoreCase("error-if-overflow")) {
            mOverflow = OVERFLOW_CLIP;
        } else {
            mOverflow = OVERFLOW_VISIBLE;
        }
    }


    /**
     * White space is filtered before linefeeds because checkChar looks for '\n' neighbours. For
     * example, "a \n b" with ignore-if-before-linefeed drops the first space to give "a\n b", and
     * treat-as-space then gives "a  b".
     */
    public void setCData(String cdata) {
        cdata = whiteSpaceRefinement(cdata);
        cdata = lineFeedRefinement(cdata);

        mCDATA = cdata;
        // The tokenizer keeps spaces only when collapsing is off.
        mFoTok = new FOStringTokenizer(cdata);

        mFoTok.setPreserveSP(!mSpaceCollapse);
    }

    /**
     * Copies only the characters checkChar keeps. checkChar may rewrite buf in place, turning tab
     * and CR into a space under PRESERVE, and later checks see the rewritten characters.
     */
    private String whiteSpaceRefinement(String in) {
        char[] buf = in.toCharArray();
        int newBufIdx = 0;
        char[] newBuf = new char[buf.length];
        for (int bufIdx = 0; bufIdx < buf.length; bufIdx++) {
            if (checkChar(buf, bufIdx)) {
                newBuf[newBufIdx] = buf[bufIdx];
                newBufIdx++;
            }
        }
        return new String(newBuf, 0, newBufIdx);
    }

    /**
     * The switch has no case for IGNORE or the white-space codes, so under those settings '\n' is
     * dropped. For example, "x\ny" with treat-as-zero-width-space becomes x, U+200B, y.
     */
    private String lineFeedRefinement(String in) {
        int inLng = in.length();
        char[] newBuf = new char[inLng];
        int newBufIdx = 0;
        for (int bufIdx = 0; bufIdx < inLng; bufIdx++) {
            char ch = in.charAt(bufIdx);
            if (ch != '\n') {    //LF
                //like whiteSpaceRefinement
                newBuf[newBufIdx] = ch;
                newBufIdx++;
            }
            else {
                switch (mLinefeedTreatment) {
                case PRESERVE :
                    newBuf[newBufIdx] = ch;
                    newBufIdx++;
                  break;
                case TREAT_AS_SPACE :
                    newBuf[newBufIdx] = ' ';    //Space
                    newBufIdx++;
                  break;
                case TREAT_AS_ZERO_WIDTH_SPACE :
                    newBuf[newBufIdx] = '\u200B'; //Zero Width Space
                    newBufIdx++;
                  break;
                }
            }
        }
        return new String(newBuf, 0, newBufIdx);
    }

    /**
     * Returns whether buf[idx] is kept. A zero-width space is dropped before any treatment applies
     * unless extended line breaking is on.
     */
    private boolean checkChar(char[] buf, int idx) {
        //Zero-Width Character handling
        //if zero-width-character and NOT extended line breaking, drop it
        if( buf[idx] == '\u200B' ){
            if( !mExtendedLineBreaking )
                return false;
        }

        switch (mWhiteSpaceTreatment) {
        case IGNORE:
            if (isWhiteSpace(buf[idx])) {
                return false;
            }
            break;
        case PRESERVE:
            if (isWhiteSpace(buf[idx])) {
                buf[idx] = ' ';      //Space
            }
            break;
        case IGNORE_IF_BEFORE_LINEFEED:
            if (isWhiteSpace(buf[idx]) && getNextCharObject(buf, idx) == '\n') {    //LF
                return false;
            }
            break;
        case IGNORE_IF_AFTER_LINEFEED:
            if (isWhiteSpace(buf[idx]) && getPrevCharObject(buf, idx) == '\n') {    //LF
                return false;
            }
            break;
        // By default white space is dropped only with a linefeed on both sides; in compatible mode
        // one side is enough. For example, the space in "a \nb" has 'a' before it and '\n' after
        // it, so it is kept by default and dropped in compatible mode.
        case IGNORE_IF_SURROUNDING_LINEFEED:
            if (isWhiteSpace(buf[idx])) {
                if (mCompatibleMode == TREAT_AS_SPACE){
                    if(getPrevCharObject(buf, idx) == '\n' || getNextCharObject(buf, idx) == '\n'){
                        return false;
                    }
                }else{
                        if (getPrevCharObject(buf, idx) == '\n' && getNextCharObject(buf, idx) == '\n') {    //LF
                        return false;
                    }
                }
            }
            break;
        }
        return true;
    }

    /**
     * '\n' is not white space here, so the neighbour scans stop at a linefeed.
     */
    private boolean isWhiteSpace(char ch) {
        if (ch == ' ' || ch == '\t' || ch == '\r') {   //Space, tab, and CR
            return true;
        }
        return false;
    }

    /**
     * The scan begins at idx itself, which callers pass only for white space, so it in effect
     * returns the nearest non-white character before it, or 0 at the start of the buffer.
     */
    private char getPrevCharObject(char[] buf, int idx) {
        for (; 0 <= idx; idx--) {
            if (!isWhiteSpace(buf[idx])) {
                return buf[idx];
            }
        }
        return 0;
    }

    /**
     * Mirror of getPrevCharObject, returning 0 when only white space remains to the end of the
     * buffer.
     */
    private char getNextCharObject(char[] buf, int idx) {
        int len = buf.length;
        for (; idx < len; idx++) {
            if (!isWhiteSpace(buf[idx])) {
                return buf[idx];
            }
        }
        return 0;
    }


    /**
     * In justify mode aInfo is first advanced past the previous glyph so areas sit side by side,
     * and a token starting with a space gets a SpaceArea. Otherwise one glyph is reused and the
     * token is appended to mCurBuf, which must be non-null. The caller sets the glyph's text
     * afterwards.
     */
    protected GlyphArea createGlphArea(AreaTree aTree, AreaInfo aInfo,
                                       FOProperties mProperties,
                                       String token) {
        if (mIsJustify) {
            mCurBuf = new StringBuffer(token);
            updateAreaInfo(aInfo, mCurGlyph);
            if (token.startsWith(" ")) {
                    mCurGlyph = new SpaceArea(aTree, aInfo, mProperties);
            } else
                mCurGlyph = new GlyphArea(aTree, aInfo, mProperties);
        }
        else {
            if (mCurGlyph == null) {
                mCurGlyph = new GlyphArea(aTree, aInfo, mProperties);
            }
            mCurBuf.append(token);
        }
        return mCurGlyph;
    }

    /**
     * A single mStatus object is reused, so each call overwrites the Status returned before. On
     * status 1 the code compares mCDATA's length with the last one and counts the pass in
     * mLayoutCount.
     */
    private Status createResultStatus(byte status, Vector children) {

        if(mStatus==null)
            mStatus=new Status();

        mStatus.setStatus(status);
        mStatus.setAreaList(children);

        if (status == 1 ){
            if( mCDATA != null ){

                if( mNextTokenLng > mCDATA.length() ){
                    mPageBadStatusCount = 0;
                }

                mNextTokenLng = mCDATA.length();
            }
            mLayoutCount++;
        }
        mPageLastStatus = status;


        return mStatus;
    }

    /**
     * Every call restarts mCurBuf and mCurGlyph, so only the carried token and the tokenizer
     * position link one line to the next.
     */
    @Override
    public Status doLayout(AreaTree aTree, AreaInfo aInfo) {
        int nextPrefixWidth =-1 ;
        mCurBuf = new StringBuffer();
        mCurGlyph=null;

        // A finished run returns 0 with no areas.
        if (isFinishedRendering()) {
            return createResultStatus((byte) 0, (Vector)null);
        }

        GlyphArea glyph = null;
        Vector  areaList = new Vector(3);

        String token;

        // carry over the token left from the last pass
        if (mUnprocessedToken != null) {
            // process unprocessed token - i.e. token that was hyphenated on last pass..
            token = mUnprocessedToken;
            // if carry over token is a SPACE ignore it, hyphenation occurred
            boolean ignoreRenderingToken = (token.startsWith(" ") && mWhiteSpaceTreatment != PRESERVE && mWhiteSpaceTreatment != IGNORE_IF_BEFORE_LINEFEED);
            // A carried leading space is the break point of the previous line, so it is dropped
            // unless white space is preserved or ignore-if-before-linefeed is set.
            if (!ignoreRenderingToken) {
                // is unprocessed token taller than available space
                glyph = createGlphArea(aTree, aInfo, mProperties, token);
                // When the carried token is rejected with the false flag but accepted with true,
                // it is split again. Line breaks are tried first and character breaks second.
                if (!glyph.setData(token, false)) {
                    // see if we can re-hyphenate it here to fit in the remaining space
                    if (glyph.setData(token,true)) {
                        GlyphArea g = doHyphenation(aTree, aInfo, token, true);
                        if (g == null)
                            g =  doHyphenation(aTree, aInfo, token, false);
                        if (g != null) {
                            // doHyphenation has already put the unfitted remainder in
                            // mUnprocessedToken, so the next call continues from there.
                            glyph.setData(g.getData());
                            glyph.updateRectangle();
                            areaList.addElement(glyph);
                        }
                        else
                        {
                            // No break point fits, so the whole token is placed as overflow and
                            // the carry is cleared. With clipping it is dropped, and the result is
                            // 0 only when no non-space tokens remain.
                            glyph.setData(mUnprocessedToken);
                            glyph.updateRectangle();
                            Logger.log(this, "Warning: Overflow text '" + token + "'", 1);
                            // clear the carried-over token so that it does not get stuck
                            mUnprocessedToken = null;

                            // Let's add this to the area list, only if overflow is not clipped
                            if(mOverflow == OVERFLOW_VISIBLE) {
                                areaList.addElement(glyph);

                                //Check the size of the token array to see if it is empty. If so, notify the parent
                                if( !mFoTok.hasMoreNonSpaceTokens() ){
                                    return createResultStatus((byte) 0, areaList);
                                }

                            }
                        }

                        return createResultStatus((byte) 2, areaList);
                    }
                    else {

                        // The token is rejected both ways. With height left the text is marked
                        // finished and 0 is returned; otherwise 1 is returned and the token stays
                        // carried for a retry.
                        if (aInfo.getMaxHeight() > 0) {
                            if (!mIsJustify && glyph != null && glyph.getData() != null) {
                                glyph.updateRectangle();
                                areaList.addElement(glyph);
                                mUnprocessedToken = null;
                            }
                            setRenderingStatus((byte) 1);
                            return createResultStatus((byte) 0, areaList);
                        }
                        else {
                            return createResultStatus((byte) 1, (Vector)null);
                        }
                    }
                }
                else {
                    //end of process unprocessed token
                    if ( mIsJustify){
                        glyph.updateRectangle();
                        areaList.addElement(glyph);
                    }
                }
            }
            // The carried token has been placed, so it is cleared and the pass counter restarts.
            mUnprocessedToken = null;
            mLayoutCount = 0;
        }

        while (mFoTok.hasMoreTokens()) {
            token = mFoTok.nextToken();
            // Only the last token receives the next text's prefix width.
            if( mFoTok.hasNoMoreToken() ){
                nextPrefixWidth = mNextTextPCDataWidth;
            }

            // A "\r" token ends the line. If nothing has been placed yet, an empty glyph one space
            // high and zero wide is added. The height is the font metric scaled by 1000 to compare
            // with the content height; if it does not fit, 2 is returned when the page has more
            // area and 1 otherwise.
            if (token.equalsIgnoreCase("\r")) {    //LF
                //create an empty glyph area with the end of line flag turned on
                if(areaList.size() == 0 && mCurGlyph == null){
                    glyph = createGlphArea(aTree, aInfo, mProperties, token);
                    glyph.setHasEndOfLine();
                    int height = (int)(glyph.getFont().getMetrics(" ").mHeight*1000.0f);
                    // the empty line does not fit in the remaining height
                    if(height >= glyph.mCombinedRect.getContentHeight()){
                        if(aTree.getDoesThePageHaveMoreArea()){
                            return createResultStatus((byte) 2, areaList);
                        }
                        return createResultStatus((byte) 1, areaList);
                    }
                    glyph.mCombinedRect.setAreaHeight(height);
                    glyph.mCombinedRect.setAreaWidth(0);
                    areaList.addElement(glyph);

                }else if(glyph != null){
                    glyph.setHasEndOfLine();
                    //grab the Backward glyph area
                    //for adjusting the properties in the linearea
                    if(!mIsJustify){
                        glyph.updateRectangle();
                        areaList.addElement(glyph);
                    }
                }
                return createResultStatus((byte) 2, areaList);
            }
            glyph = createGlphArea(aTree, aInfo, mProperties, token);
            if( nextPrefixWidth > 0 )
                glyph.setNextTextWidth(nextPrefixWidth);

            // In justify mode mCurBuf holds only this token, but otherwise it holds all text so
            // far. In non-justify mode a glyph that fits is added only at the end of the line or
            // on overflow.
            if (glyph.setData(mCurBuf.toString(),false)) {
                if( mIsJustify ){
                    glyph.updateRectangle();
                    areaList.addElement(glyph);
                }
            }
            else {
                // the accumulated text does not fit in the remaining space
                glyph.updateRectangle();
                updateAreaInfo(aInfo, glyph);
                GlyphArea g = new GlyphArea(aTree, aInfo, mProperties);
                if (g.setData(token,true)) {
                    // With no-wrap and clipping, the part that fits is attached and the rest of
                    // the text up to the next "\r" is skipped. The result is 2 if a "\r" is found,
                    // otherwise the text is finished with 0. Without clipping the token is kept
                    // whole and the loop goes on.
                    if(mNoWrap){
                        //doHyphenation only if overflow dictates 'hidden'
                        //otherwise just add the token (unbreakable) to the area;
                        if(mOverflow == OVERFLOW_CLIP )
                        {
                                //attach the portion of the token that will fit to the current area
                                g = doHyphenation(aTree, aInfo, token, false);
                                if(g != null){
                                    //g has the portion of the token that will fit.
                                    glyph.appendData(g.getData());
                                }

                            //add the current area (glyph)
                                if(glyph.getData() != null && glyph.getData().length()>0)
                                {
                                glyph.updateRectangle();
                                areaList.addElement(glyph);
                                }

                            mUnprocessedToken = null;
                            //skip the rest of the clipped text up to the next '\r', if any
                            while( mFoTok.hasMoreTokens()){
                                token = mFoTok.nextToken();
                                if (token.equalsIgnoreCase("\r"))
                                //return any '\r' found here and stop processing with this.
                                    return createResultStatus((byte) 2, areaList);

                            } //EoWhile - get '\r' if present
                            setRenderingStatus((byte) 1);
                            return createResultStatus((byte) 0, areaList);
                        }   //If clipped
                        else {         //if wrap won't happen and overflow is not clipped (then add the token as it is)

                            if(!mIsJustify){
                                // The glyph keeps all the accumulated text, this token included,
                                // and layout moves on.
                                glyph.setData(mCurBuf.toString());
                            }
                            else {
                                //add the token text as unbreakable text (even if it is long...)
                                glyph.setData(token);
                                glyph.updateRectangle();
                                areaList.addElement(glyph);
                            }
                            continue;

                        }


                    }   //If  NoWrap.



                    // keep the whole token; doHyphenation replaces it with the part that did not fit
                    mUnprocessedToken = token;

                    // If no chunk fits, g is null and mUnprocessedToken still holds the whole
                    // token, so the next line starts with it.
                    g = doHyphenation(aTree, aInfo, token, true);
                    if(g !=  null ){
                        glyph.appendData(g.getData());
                    }
                     //add the area only if the text is not blank... (after hyphenation);
                    if(glyph.getData() != null && glyph.getData().length() > 0)
                    {
                        glyph.updateRectangle();
                        areaList.addElement(glyph);
                    }

                    // Need to remove all spaces that got added by hyphenation.
                    // That is if there is no contents (except spaces) then empty the contents
                    if(!areaList.isEmpty()) // areaList has something
                    {
                        // Now check if items in it have anything other than just spaces.
                        boolean are_they_spaces = true;
                        // An area list holding only spaces is emptied. SpaceArea is tested first
                        // because it is a GlyphArea (it is assigned to mCurGlyph), so the
                        // GlyphArea test alone would also match spaces.
                        int size = areaList.size();
                        for(int i=0; i<size; i++)
                        {
                            if(areaList.elementAt(i) instanceof SpaceArea)
                                continue;
                            else
                                if(areaList.elementAt(i) instanceof GlyphArea)
                                {
                                    are_they_spaces = false;
                                    break;
                                }
                        }

                        if(are_they_spaces)
                            areaList.removeAllElements();
                    }

                    return createResultStatus((byte) 2, areaList);
                }
                else {

                    // The token alone does not fit. With height left the text ends with 0;
                    // otherwise the whole mCurBuf is carried and 1 is returned.
                    if (aInfo.getMaxHeight() > 0) {
                        if (!mIsJustify && glyph != null && glyph.getData() != null) {
                            glyph.updateRectangle();
                            areaList.addElement(glyph);
                        }
                        setRenderingStatus((byte) 1);

                        mUnprocessedToken = null;
                        return createResultStatus((byte) 0, areaList);
                    }
                    else {

                        // All text accumulated on this line, not just the last token, is carried
                        // to the retry.
                        mUnprocessedToken = mCurBuf.toString();
                        return createResultStatus((byte) 1, areaList);
                    }
                }
            }
        }
        // In non-justify mode the one accumulated glyph is added here once all tokens are used.
        if ( !mIsJustify && glyph != null && glyph.getData() != null) {
            glyph.updateRectangle();
            areaList.addElement(glyph);
        }
        setRenderingStatus((byte) 1);

        return createResultStatus((byte) 0, areaList);
    }
    // returns a glyph area with the leading part of the token that fits; the rest is kept in mUnprocessedToken
    private GlyphArea doHyphenation(AreaTree aTree, AreaInfo aInfo, String token, boolean doubleByte){

        // First the chunk end is halved until a chunk fits or the end index is 4 or less, then it
        // steps back one break at a time from the last failing end. For example, with character
        // breaking on 20 characters, lengths 19 and 9 fail and 4 fits, so 9, 8, 7 and so on are
        // tried and the first fit is returned. It returns null if nothing fits.
        char[] tokenChars = token.toCharArray();
        int index =  tokenChars.length - 1;
        GlyphArea glyph;
        if (token.startsWith(" ")) {
                glyph = new SpaceArea(aTree, aInfo, mProperties);
            }
        else{
            glyph = new GlyphArea(aTree, aInfo, mProperties);
        }


        String chunk;
        int fastIndex =index;
        int prevFastIndex = index;
        // shrink the chunk quickly until it fits
        while (true) {
            chunk = getNextChunk(tokenChars, fastIndex, doubleByte);
            if (chunk == null || chunk.length() == 0 || glyph.setData(chunk, false))
            {
                break;
            }

            prevFastIndex = fastIndex;
            if(fastIndex > 4)
                fastIndex = chunk.length()/2;
            else
                break;
        }

        index = prevFastIndex;
         while (true) {
            chunk = getNextChunk(tokenChars, index, doubleByte);
            if (chunk == null || chunk.length() == 0)
            {
                return null;
            }
            if (glyph.setData(chunk,false)) {
                glyph.updateRectangle();
                mUnprocessedToken =
                    token.substring(chunk.length());
                return glyph;
            }
            index = chunk.length() - 1;
       }

    }

    /**
     * Characters a chunk may not be followed by (start table) or end with (end table). The start
     * table is also used by calcContinuousPrefixWidth, and init appends mNotBreakOnChars to both.
     */
    private String mStartNotAllowed =  "\u3001\u3002\u30fb\uff1a\uff1b\uff1f\uff01\u30fc\u2014\u2026\u2192\u2190\u2191\u2193\u309d\u309e\u30fd\u30fe\u3005\uff09\u300d\u3015\uff5d\u3011\u3041\u3043\u3045\u3047\u3049\u3063\u3083\u3085\u3087\u308e\u30f5\u3093\u30a1\u30a3\u30a5\u30a7\u30a9\u30c3\u30e3\u30e5\u30e7\u30ee\u30f6\u30f3)}],.:;?!-\u2019\u201d\u2011";
    private String mEndNotAllowed = "\uff08\u300c\u3014\uff5b\u3010\u2018\u2019\u201a\u201b\u201c\u201d\u201e\u201f\u2011";


        /**
       * <p>gets the next, shorter leading chunk of the characters at a break position</p>
     * @param      charArray  char-array to be searched
     * @param      startIdx   the chunk ends before this index
     * @param      doubleByte selects line breaking (true) or character breaking (false)
       * @return      next chunk of text, or null if there is none
       */
    private String getNextChunk(char[] charArray, int startIdx, boolean doubleByte) {

        if( mExtendedLineBreaking ){
            return getNextChunkExtended(charArray, startIdx, doubleByte);
        }

        return getNextChunkCompatible(charArray, startIdx, doubleByte);

    }

    /**
     * A chunk ending on a high surrogate is moved back so the pair stays whole. With doubleByte it
     * steps left past characters at or below 0x1ef9 other than '-', past characters from 0xFB01 to
     * 0xFD3D, and past table conflicts. For example, "ab-cd" with startIdx 5 gives "ab-", while
     * plain ASCII without '-' gives null.
     */
    private String getNextChunkCompatible(char[] charArray, int startIdx, boolean doubleByte){
        int idx = startIdx - 1;
        if (idx < 0)
            return null;
        char ch = charArray[idx];
        if (Character.isHighSurrogate(ch))
            idx --;

        while (doubleByte &&
               (('-' != charArray[idx] && charArray[idx] <= 0x1ef9) ||
               mStartNotAllowed.indexOf(charArray[idx+1]) > -1 ||
               mEndNotAllowed.indexOf(charArray[idx]) > -1 ||
               (0xFB01 <= charArray[idx] && charArray[idx] <= 0xFD3D))) {
            if (--idx < 0)
                return null;
            ch = charArray[idx];
        }
        return new String(charArray, 0, idx+1);
    }


    /**
     * Returns the text up to the largest boundary not past startIdx, using line or character
     * boundaries in mLocale. For example, "hello world" with line breaking and startIdx 10 has
     * boundaries 0, 6 and 11, so it returns "hello ". Reaching the first boundary gives "", which
     * doHyphenation treats as no chunk.
     */
    private String getNextChunkExtended(char[] charArray, int startIdx, boolean doubleByte){

        if( startIdx <= 0)
            return null;


        BreakIterator boundary = null;

        if( doubleByte )
            boundary = BreakIterator.getLineInstance(LocaleUtil.getLocale(mLocale));
        else
            boundary = BreakIterator.getCharacterInstance(LocaleUtil.getLocale(mLocale));

        boundary.setText(new String(charArray));

        int idx = boundary.last(), prevIdx = boundary.previous();


        while( idx > startIdx && prevIdx != BreakIterator.DONE )
        {
            idx = prevIdx;
            prevIdx = boundary.previous();

        }

        return new String(charArray, 0, idx);

    }

    /**
       * <p>updates the AreaInfo quantities</p>
       * @param      original   the AreaInfo to be updated
       * @param      area         the area object to compensate for
       */
    protected void updateAreaInfo(AreaInfo original, AreaObject area) {
        Direction    dir      = original.mDir;
        AreaRectangle aRect   = original.mRectangle;

        // A null area leaves aInfo unchanged, so the first token in justify mode starts at the
        // original position.
        if(area == null)
        return;

        // When getInlineDir() returns 3 the area's height is taken along y; otherwise its width is
        // taken along x.
        if (dir.getInlineDir() == 3) {
            aRect.y   += area.mCombinedRect.getAreaHeight();
            aRect.height -= area.mCombinedRect.getAreaHeight();
        } else {
            aRect.x   += area.mCombinedRect.getAreaWidth();
            aRect.width -= area.mCombinedRect.getAreaWidth();
        }
    }

    /**
     * A missing property or "true" collapses spaces, and every other value preserves them.
     */
    public void setSpaceCollapseOption(String option) {
        if (option == null || option.equalsIgnoreCase("true")) {
            mSpaceCollapse = true;
        }
        else {
            mSpaceCollapse = false;
        }

    }

   @Override
   public void setRenderingStatus(byte stat) {
         super.setRenderingStatus(stat);

         // Any status but 1 rewinds the tokenizer over mCDATA. After removeRenderedText the rewind
         // therefore starts from the unrendered rest.
         if( mCDATA != null && stat != 1 ){
         mFoTok = new FOStringTokenizer(mCDATA);
         mFoTok.setPreserveSP(!mSpaceCollapse);
         }

   }


    /**
     * Set the locale..
     *
     */
    public void setLocale(String locale){
        // Read only by extended line breaking through LocaleUtil.getLocale.
        mLocale = locale;
    }

    // keeps only the text that has not been rendered yet
    public void removeRenderedText() {
        // A blank carried token is dropped. mFoTok is not rebuilt here, so the new mCDATA is
        // tokenized only at the next rewind.
        if(mFoTok != null){
            if ( mUnprocessedToken != null && mUnprocessedToken.trim().length() > 0) {
                mCDATA = mUnprocessedToken + mFoTok.getRest();
            } else {
                mCDATA = mFoTok.getRest();
            }
        }
    }

    public void setWhiteSpaceTreatment( String val) {
        if (val == null) {
                mWhiteSpaceTreatment = IGNORE_IF_SURROUNDING_LINEFEED;
                return;
        }

        // Matching is case-insensitive; a missing value and any unknown value both give
        // ignore-if-surrounding-linefeed.
        val = val.toLowerCase();

        if (val.equals("preserve")) {
                mWhiteSpaceTreatment = PRESERVE;
        }
        else if (val.equals("ignore")) {
                mWhiteSpaceTreatment = IGNORE;
        }
        else if (val.equals("ignore-if-before-linefeed")) {
                mWhiteSpaceTreatment = IGNORE_IF_BEFORE_LINEFEED;
        }
        else if (val.equals("ignore-if-after-linefeed")) {
                mWhiteSpaceTreatment = IGNORE_IF_AFTER_LINEFEED;
        }
        else if (val.equals("ignore-if-surrounding-linefeed")) {
                mWhiteSpaceTreatment = IGNORE_IF_SURROUNDING_LINEFEED;
        } else
                mWhiteSpaceTreatment = IGNORE_IF_SURROUNDING_LINEFEED;

    }

        public void setLinefeedTreatment( String val) {
                // A missing value and any unknown value both give treat-as-space.
                if (val == null) {
                        mLinefeedTreatment = TREAT_AS_SPACE;
                        return;
                }

                if (val.equalsIgnoreCase("preserve")) {
                        mLinefeedTreatment = PRESERVE;
                }
                else if (val.equalsIgnoreCase("ignore")) {
                        mLinefeedTreatment = IGNORE;
                }
                else if (val.equalsIgnoreCase("treat-as-space")) {
                        mLinefeedTreatment = TREAT_AS_SPACE;
                }
                else if (val.equalsIgnoreCase("treat-as-zero-width-space")) {
                        mLinefeedTreatment = TREAT_AS_ZERO_WIDTH_SPACE;
                }
                else {
                        mLinefeedTreatment = TREAT_AS_SPACE;
                }
        }

    @Override
    public void unsetRenderStatus() {
        // Rewinds the tokenizer and drops the carried token, so layout starts again from mCDATA.
        setRenderingStatus((byte) 0);
        mUnprocessedToken = null;
    }

   public void setNextPCData(FOPCData next){
       FOObject nextParent = next.getParent();
       // The width is recorded only when both texts share a parent, or when both parents are
       // exactly FOInline (getClass, so subclasses fail) with the same grandparent.
       if( nextParent == mParent ||
           (mParent.getClass() == FOInline.class &&
           nextParent.getClass() == FOInline.class &&
           mParent.mParent == nextParent.mParent)
       ){
           AreaTree aTree = mATree;
           FOObject fobj = mParent;
           // Walks up the parents to the nearest one that has an area tree.
           while( aTree == null && fobj != null ){
               aTree = fobj.mATree;
               fobj = fobj.mParent;
           }


           mNextTextPCDataWidth = next.calcContinuousPrefixWidth(aTree);
       }
   }

   private int calcContinuousPrefixWidth(AreaTree aTree){
       // The loop stops at the first character not in the start table, and --i gives the last one
       // that was. For example, ".,ab" gives the prefix ".,". No such prefix returns 0.
       int len = mCDATA.length(), i;
       for( i=0; i<len; i++ ){
           int ch = mCDATA.charAt(i);
           if( mStartNotAllowed.indexOf(ch) < 0 ){
               break;
           }
       }

       if( --i >= 0 ) {
           String prefixText = mCDATA.substring(0, i+1);
           //create an areaInfo object
           AreaInfo aInfo = new AreaInfo();
           // The 1000000 by 1000000 area keeps the measurement from being limited by space.
           aInfo.setInfo(0, 0, 1000000, 1000000, null);
           GlyphArea g = new GlyphArea(aTree, aInfo, mProperties);
           g.setData( prefixText );
           g.updateRectangle();
           return g.mCombinedRect.getContentWidth();
       }

       return 0;
   }

}
