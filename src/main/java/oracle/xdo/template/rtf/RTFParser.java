/*
 * Receives the token events the RTFFilter base emits (keywords with or without a numeric
 * parameter, text, group ends) and routes them by document region and parse status. Until the body
 * starts, keywords and text go to whichever prolog group is current (fonts, colors, stylesheet,
 * info, lists, background, user properties, document variables). After that they go to the
 * section, list, table or text handlers that subclasses implement. The first keyword must be \rtf
 * with a parameter of at least 1; otherwise parsing stops with InvalidFormatException, or
 * StubFormatException for a "stub" keyword. In the body, handleBoundary runs before dispatch and
 * moves mStatus between states. It also opens nested tables from the \itap depth, keeping outer
 * tables on mTableStack. generate() starts the whole pass over a stream or the file given to the
 * constructor.
 */
package oracle.xdo.template.rtf;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.basic.RTFMargin;
import oracle.xdo.template.rtf.basic.RTFSection;
import oracle.xdo.template.rtf.basic.RTFText;
import oracle.xdo.template.rtf.group.RTFBackgroundGroup;
import oracle.xdo.template.rtf.group.RTFColorGroup;
import oracle.xdo.template.rtf.group.RTFDocVarGroup;
import oracle.xdo.template.rtf.group.RTFDummyGroup;
import oracle.xdo.template.rtf.group.RTFFontGroup;
import oracle.xdo.template.rtf.group.RTFGroup;
import oracle.xdo.template.rtf.group.RTFGroupProvider;
import oracle.xdo.template.rtf.group.RTFInfoGroup;
import oracle.xdo.template.rtf.group.RTFListGroup;
import oracle.xdo.template.rtf.group.RTFListOverrideGroup;
import oracle.xdo.template.rtf.group.RTFStyleSheetGroup;
import oracle.xdo.template.rtf.group.RTFUserPropGroup;
import oracle.xdo.template.rtf.io.RTFFilter;
import oracle.xdo.template.rtf.table.RTFTable;

public abstract class RTFParser extends RTFFilter implements RTFGroupProvider {
	public static final int TYPE_XSLFO = 1;
	public static final int TYPE_EFT = 2;

	protected static final String DEFAULT_FOTEMPLATE_FILENAME= "template.xsl";
	/**
	 * Values of mStatus. Each selects one family of abstract handlers. IN_UNKNOWN matches no case,
	 * so body keywords without a parameter are then accepted silently, while keywords with a
	 * parameter return false.
	 */
	protected static final int IN_UNKNOWN = 0;
	protected static final int IN_TABLE = 1;
	protected static final int IN_TEXT = 2;
	protected static final int IN_LIST_HEADER = 3;
	protected static final int IN_LIST_BODY = 4;
	protected static final int IN_SECTION = 5;

	/**
	 * Any region above zero routes events through the body path of handleKeyword and handleText.
	 * Zero and the negative regions route them to the prolog and group path instead.
	 */
	protected static final int REGION_NONE = 0;	// 0: outside of body
	protected static final int REGION_SECTION   = 1;	// 1: section region (before first \pard in section, i.e first paragraph in section)
	protected static final int REGION_BODY      = 2;	// 2: document body (after x\pard and before sect)
	protected static final int REGION_HEADER    = 3;
	protected static final int REGION_FOOTER    = 4;
	protected static final int REGION_HEADER_FP = 5;
	protected static final int REGION_FOOTER_FP = 6;
	protected static final int REGION_HEADER_L  = 7;
	protected static final int REGION_FOOTER_L  = 8;
	protected static final int REGION_HEADER_R  = 9;
	protected static final int REGION_FOOTER_R  = 10;
	protected static final int REGION_DUPLICATEDAREA  = -9;
	//footnote related.
	protected static final int REGION_UNSUPPORTED = -10;

	/**
	 * Footnote regions all share the unsupported value, so they follow the same negative-region
	 * routing.
	 */
	protected static final int REGION_FOOTNOTE= REGION_UNSUPPORTED;
	protected static final int REGION_FOOTNOTEC= REGION_UNSUPPORTED;
	protected static final int REGION_AFTER_FOOTNOTE = REGION_UNSUPPORTED; 
	protected static final int REGION_AFTER_FOOTNOTEC = REGION_UNSUPPORTED; 

	/**
	 * Set by a lone "*" keyword. The next keyword gets "EX" appended, so \*\listtable arrives as
	 * listtableEX, and the flag is then cleared.
	 */
	protected boolean mEx	= false;
	protected int mStatus	= IN_UNKNOWN;

	/**
	 * Previous status, recorded by setStatus before each change.
	 */
	protected int mLastStatus = IN_UNKNOWN;

	/**
	 * The filter's nesting level (mLevel) recorded when a group, the body or a list-text group
	 * starts. handleBoundary compares it with the current level to notice when a list-text group
	 * has closed.
	 */
	protected int mGroupLevel;
	/**
	 * While set, and while the region is not positive, every keyword and text token goes to this
	 * group.
	 */
	protected RTFGroup mCurrentGroup = null;


	//Group Objects
	protected RTFGroup mFontGroup			= new RTFFontGroup();
	protected RTFGroup mColorGroup			= new RTFColorGroup();
	protected RTFGroup mStyleSheetGroup		= new RTFStyleSheetGroup();
	protected RTFGroup mInfoGroup			= new RTFInfoGroup();
	protected RTFGroup mListGroup			= new RTFListGroup();
	protected RTFGroup mListOverrideGroup	= new RTFListOverrideGroup();
	protected RTFGroup mBackgroundGroup		= new RTFBackgroundGroup();
	protected RTFGroup mUserPropGroup		= new RTFUserPropGroup();
	protected RTFGroup mDocVarGroup			= new RTFDocVarGroup();
                        
	//----- Body Elements -----
	protected RTFParagraph mCurrentParagraph = null;
			
	/**
	 * Place holder for RTFTable objects
	 */
	protected Stack mTableStack = new Stack();
	
	/** 
	 * Hold current RTFTable object
	 */
	protected RTFTable mCurrentTable = null;

	/**
	 * Current Section settings
	 */
	protected RTFSection mCurrentSection = null;
	/**
	 * One of the REGION_ values. Its sign decides body versus prolog routing.
	 */
	protected int mDocRegion = REGION_NONE;
	/**
	 * Holds the region that was active when a repeated header or footer group began to be
	 * discarded.
	 */
	protected int mSavedRegion = REGION_NONE;
	/**
	 * Counts \pnseclvl keywords. Only the first one switches the current group to the section's
	 * paragraph-level group.
	 */
	protected int mSectionLevelPnCnt = 0;

	/**
	 * Created on the info group or at body start. While non-null, prolog keywords starting with
	 * "marg" or "paper" are sent to it.
	 */
	protected RTFMargin mMargin = null;

	protected boolean mStartList = false;

	/**
	 * Becomes true on \rtfN with N >= 1. Before that, any other keyword or any group end throws
	 * InvalidFormatException.
	 */
	protected boolean mMeetRTFSig = false;
        /**
         * Starts true so the first \sectd opens a section, and \sect sets it again. While it is
         * false, header, footer and separator keywords met in the body are discarded as repeats.
         */
        protected boolean mMeetSect   = true;

	/**
	 * Encoding used to convert non-unicode text handed to prolog groups.
	 */
	protected String mDefaultEncoding = "iso-8859-1";

	/**
	 * A first keyword equal to this raises StubFormatException instead of the generic
	 * invalid-format error.
	 */
	protected static final String STUB_KEYWORD = "stub";
        protected File mFile = null;

	/**
	 * The file is read only when generate receives a null stream.
	 */
	public RTFParser(File file) {
		super();

		mFile = file;

        mGroupLevel = 0;

	}

	/**
	 * A non-null stream takes precedence and is closed here after a successful read. Otherwise the
	 * file is read through a FileReader with the platform default charset. An IOException is
	 * logged and generate returns normally. Stub and XDO exceptions pass through unchanged, and
	 * any other exception is logged and rethrown as an XDOException carrying its message. The
	 * finally block closes the reader again in case reading threw.
	 */
	protected final void generate(InputStream is) throws XDOException, StubFormatException	{
          FileReader in = null;
          try {
            if (is != null) {
              readFromStream(is);
              is.close();
            } else {
              if (mFile != null) {
                in = new FileReader(mFile);
                readFromReader(in);
                in.close();
              } else {
                throw new XDOException("No source available for parsing");
              }
            }

          }catch(StubFormatException e){
            throw e;
          }catch(IOException ioe){
            Logger.log(ioe, 5);
          }catch(XDOException xdoe){
            throw xdoe;
          }catch(Exception ex){
           Logger.log(ex, 5);
           throw new XDOException(ex.getMessage());
          }finally{
            try{
              if(in != null){
                in.close();
              }
            }catch(Exception ex){
              //nothing to do
            }
            in = null;
          }
	}

	/**
	 * Records the current nesting level as the group's begin level, and in mGroupLevel, so the
	 * group's end can be detected. Replacing a group that is still set only logs a warning.
	 */
	protected final void setCurrentGroup(RTFGroup group)	{
		if (mCurrentGroup != null)
		{
			warning("Group override");
		}

		mCurrentGroup = group;
		group.setBeginLevel(mLevel);
                mGroupLevel = mLevel;
	}

	/**
	 * Returns true only when the keyword must be dispatched again from the top: after a \pard ends
	 * section settings, and after a repeated header or footer switches to a dummy group. It
	 * returns false when normal status-based dispatch should continue.
	 */
	protected boolean handleBoundary(String keyword) throws IOException
	{
		if ( "listtext".equals(keyword) || "pntext".equals(keyword))
		{
			setStatus(IN_LIST_HEADER);
                        mGroupLevel = mLevel;
		}
		else if (mStatus == IN_LIST_HEADER)
		{
                        // A current level below the one where \listtext or \pntext appeared means
                        // that group has closed. For example, a level 3 start followed by a token
                        // at level 2 switches to IN_LIST_BODY. handleText triggers this check with
                        // an empty keyword.
                        if ( mGroupLevel > mLevel) {
			  setStatus(IN_LIST_BODY);
                        }
		}
		else if (mStatus == IN_LIST_BODY && "par".equals(keyword))
		{
			setStatus(IN_TEXT);
		}
		else if ("pard".equals(keyword))
		{
			// The first \pard inside section settings first applies \sectdefaultcl and then asks
			// the caller to dispatch \pard again.
			if (mStatus == IN_SECTION)
			{
				handleKeyword("sectdefaultcl");
				return true;
			}
			setStatus(IN_TEXT);
		}
		else if ("sect".equals(keyword))
		{
                        // Re-arms section handling so the next \sectd opens a new section and its
                        // headers and footers are accepted.
                        mMeetSect = true;
		}
		else if ("intbl".equals(keyword))
		{
			setStatus(IN_TEXT);
                        mCurrentParagraph.unsetTrowd();
		}
		else if ("trowd".equals(keyword))
		{
		        // The paragraph's table depth. A depth of 0 is treated below as older RTF without
		        // nesting.
		        int  itap = mCurrentParagraph.getItap();
                        // check the trowd keyword position.
                        int rowType = -1;

			/*
			  \trowdN, \row, \nestrow

			  There is nested table, then \INTBL and \ITAP must be present before \TROWD and \ROW keywords.
 			  For example:

                          \ITAP2{\*\nesttableprops \trowdN...\nestcellN...(1)... \nestcellN\nestrowN{\nonesttables...(2)...\nesttableprops  \INTBL \ITAP1 ...\TROWDN...(3) ...\row}...(4)...\nestcell...(5)...\cellNany of the above keywords...(6)... \nestcell \NESTROW...(7) \par}

                          1. \INTBL and \ITAP must appear between tables groups at the same level
                          2. \INTBL and \ITAP must appear between tables groups at the inner level
                          3  \INTBL and \ITAP must appear between rows at the inner level.
                        */

			if (mLevel > 1 &&  mDocRegion == REGION_BODY || mLevel > 2 && ( mDocRegion == REGION_HEADER || mDocRegion == REGION_FOOTER
			 || mDocRegion == REGION_HEADER_R || mDocRegion == REGION_FOOTER_R
			 || mDocRegion == REGION_HEADER_L || mDocRegion == REGION_FOOTER_L
			 || mDocRegion == REGION_HEADER_FP|| mDocRegion == REGION_FOOTER_FP)
			  	
			)
			{
			   // With && binding tighter than ||, type 2 means \trowd sits deeper than the
			   // region's top level: above level 1 in the body, or above level 2 in any header or
			   // footer region.
			   rowType =  2;
			}
			else if(   (mLevel == 1 && itap == 0)                             //new table  at raw level, 
			        || (mLevel == 2 && itap == 0 && ( mDocRegion == REGION_HEADER || mDocRegion == REGION_FOOTER
			                                          || mDocRegion == REGION_HEADER_R || mDocRegion == REGION_FOOTER_R
			                                          || mDocRegion == REGION_HEADER_L || mDocRegion == REGION_FOOTER_L
							                          || mDocRegion == REGION_HEADER_FP|| mDocRegion == REGION_FOOTER_FP)) // new table at  inner level
					)
			{
				// Type 1 is a new row at the region's top level with no depth given: level 1, or
				// level 2 inside a header or footer group.
				rowType =  1;
			}
			else if (itap == 1)
			{
				// Any \trowd with an explicit depth of 1 is also a top-level row. Any other
				// combination leaves rowType at -1 and the status becomes IN_UNKNOWN.
				rowType =  1;
			}

			if ( rowType > 0 ) {
				if ( itap == 0 ) {
					// Older files without \itap are handled as single-level tables.
					Logger.log("WARNING: Old RTF version detected, nested table disabled", 1);
					itap = 1;
				}

				// A deeper depth than the open table pushes that table and opens a nested one at
				// the new depth. An equal or shallower depth keeps the current table for the new
				// row.
				if (mCurrentTable != null)
				{
                         	        //first level table is opened
		                       if ( mCurrentTable.getLevel() < itap )
		                       {
						mTableStack.push(mCurrentTable);
						mCurrentTable = RTFObjectFactory.newTableInstance(this);
						mCurrentTable.setLevel(itap);
					}
				}
				else
				{
					// With no table open, placeholder tables for the outer levels go onto the
					// stack first. For example, itap 3 pushes levels 1 and 2 and makes level 3
					// current.
					for(int i= 1; i<itap; i++)
					{
						mCurrentTable = RTFObjectFactory.newTableInstance(this);
						mCurrentTable.setLevel(i);
						mTableStack.push(mCurrentTable);
					}
					mCurrentTable = RTFObjectFactory.newTableInstance(this);
					mCurrentTable.setLevel(itap);
				}

				mCurrentTable.setRowType(rowType);
				//Add intbl keyword in the paragraph to mark this branch.
				if( rowType == 1) {
					mCurrentParagraph.setIntbl();
				}

				mCurrentParagraph.parseKeyword(keyword);
				setStatus(IN_TABLE);
			}
			else
			{
				setStatus(IN_UNKNOWN);
                        }
		}
		else if ( "row".equals(keyword) || "nestrow".equals(keyword) )
		{
			/*
				RULES:

				All lower level table in the same level will be saved into a stack, such as 
				one level can have multiple lower level table, while only one lower level pointed 
				by parent pointer.
				Pop up current RTFTable, set its parent to be mCurrentTable which is its parent table.
			*/
			mCurrentTable.parseKeyword(keyword);
			// The table sees \row or \nestrow before closeRow, which is implemented by the
			// subclass, finishes the row.
			closeRow();
		}
		else if ((!mMeetSect)  && ( "header".equals(keyword) || "footer".equals(keyword)|| "headerf".equals(keyword)|| "footerf".equals(keyword)
			  || "headerl".equals(keyword) || "footerl".equals(keyword) || "headerr".equals(keyword) || "footerr".equals(keyword) 
                          || "ftnsepEX".equals(keyword) || "ftnsepcEX".equals(keyword) || "aftnsepEX".equals(keyword) || "aftnsepcEX".equals(keyword)  || "aftncnEX".equals(keyword) 
	           )
			)
		{
                        //Discard this header/footer, parsered in first section.

			mSavedRegion = mDocRegion;
			// Headers and footers were already taken from the first section. Later copies are
			// absorbed by a dummy group, and the region is set to the duplicated area before the
			// keyword is dispatched again.
			setCurrentGroup(new RTFDummyGroup());
			setCurrentRegion(REGION_DUPLICATEDAREA);
			return true;
		}
		// The caller continues with dispatch by the current status.
		return false;
	}

	protected final void setStatus(int status)	{
	        mLastStatus = mStatus;
	        mStatus = status;

	}

	public final int getStatus()	{
	    return mStatus;
	}

	/**
	 * Keywords here come without a parameter. A lone "*" only arms the EX suffix. A second "*"
	 * while the suffix is armed becomes "*EX".
	 */
	public boolean handleKeyword(String key) throws IOException	{
                String keyword = null;

		if ("*".equals(key) && !mEx)
		{
			mEx = true;
			return true;
		}

                if (mEx) {
		   keyword = key+"EX";
                   mEx = false;
                } else {
                   keyword = key;
                }

		// On re-dispatch the keyword already carries its suffix and mEx is false, so the suffix is
		// never added twice.
		if ( mDocRegion > 0)
		{
			if (handleBoundary(keyword)) {
			  return handleKeyword(keyword);
			}

			switch (mStatus)
			{
			case IN_SECTION:
				return handleSectionKeyword(keyword);
			case IN_LIST_HEADER:
				return handleListHeaderKeyword(keyword);
			case IN_LIST_BODY:
				return handleListBodyKeyword(keyword);
			case IN_TABLE:
				return handleTableKeyword(keyword);
			case IN_TEXT:
				return handleTextKeyword(keyword);
			}
		}
		else 
		{
			// A parameterless first keyword can never be the \rtfN signature, so the file is
			// rejected here.
			if (!mMeetRTFSig) {
				if ( STUB_KEYWORD.equals(keyword)) {
					throw new StubFormatException("Oracle Applications STUB file");
				} else {
				throw new InvalidFormatException("Invalid RTF file");
				}
			}

			// A current group consumes everything until it is cleared.
			if (mCurrentGroup != null)	{
				return mCurrentGroup.handleKeyword(keyword);
			}
			else if (mDocRegion == REGION_NONE) {
				if ("fonttbl".equals(keyword))
					setCurrentGroup(mFontGroup);
				else if ("colortbl".equals(keyword))
					setCurrentGroup(mColorGroup);
				else if ("stylesheet".equals(keyword))
					setCurrentGroup(mStyleSheetGroup);
				else if ("info".equals(keyword))
				{
					setCurrentGroup(mInfoGroup);
					mMargin = new RTFMargin();
				}
				else if ("listtableEX".equals(keyword))
					setCurrentGroup(mListGroup);
				else if ("listoverridetableEX".equals(keyword))
					setCurrentGroup(mListOverrideGroup);
				else if ("backgroundEX".equals(keyword))
					setCurrentGroup(mBackgroundGroup);
				else if ("userpropsEX".equals(keyword))
					setCurrentGroup(mUserPropGroup);
				else if ("docvarEX".equals(keyword))
					setCurrentGroup(mDocVarGroup);
				else if("sectd".equals(keyword) && mMeetSect) {
                                        mMeetSect = false;
                                        
					setCurrentRegion(REGION_SECTION);
				        if (mCurrentSection != null) {
					     RTFSection clonedSection = (RTFSection)mCurrentSection.clone();
					     mCurrentSection = clonedSection;
				             if (mMargin != null) {
				               clonedSection.copyMarginSettings(mMargin);
                                             } else {
				               clonedSection.reset();
			                     }
				        } else {
                                             mCurrentSection = new RTFSection();
			                }
					setStatus(IN_SECTION);
				} else if ("pard".equals(keyword) || "trowd".equals(keyword)) {
					//start body
					if (mMargin == null) mMargin = new RTFMargin();
                                        setCurrentRegion(REGION_BODY);
                                        mGroupLevel = mLevel;
                                        return handleKeyword(keyword);
				}  else if ("listtext".equals(keyword) || "pntext".equals(keyword)) {
					//start body also
					setCurrentRegion(REGION_BODY);
					begingroup();
                                        return handleKeyword(keyword);
				} else if ("header".equals(keyword))	{
					setStatus(IN_TEXT);
					setCurrentRegion(REGION_HEADER);
				} else if ("footer".equals(keyword))	{
					setStatus(IN_TEXT);
					setCurrentRegion(REGION_FOOTER);
				} else if ("headerf".equals(keyword))	{
					setStatus(IN_TEXT);
					setCurrentRegion(REGION_HEADER_FP);
				} else if ("footerf".equals(keyword))	{
					setStatus(IN_TEXT);
					setCurrentRegion(REGION_FOOTER_FP);
				} else if ("headerl".equals(keyword))	{
					setStatus(IN_TEXT);
					setCurrentRegion(REGION_HEADER_L);
				} else if ("footerl".equals(keyword))	{
					setStatus(IN_TEXT);
					setCurrentRegion(REGION_FOOTER_L);
				} else if ("headerr".equals(keyword))	{
					setStatus(IN_TEXT);
					setCurrentRegion(REGION_HEADER_R);
				} else if ("footerr".equals(keyword))	{
					setStatus(IN_TEXT);
					setCurrentRegion(REGION_FOOTER_R);
				} else if ("ftnsepEX".equals(keyword) || "ftnsepcEX".equals(keyword) || "aftnsepEX".equals(keyword) || "aftnsepcEX".equals(keyword) || "aftncnEX".equals(keyword) 	){
				      setCurrentRegion(REGION_UNSUPPORTED);
				} else {
					// Any other prolog keyword is left to the subclass.
					handleDefaultKeyword(keyword);
				}
			}
		}
		return true;
	}
	
	public void handleBinaryBlob(byte[] data) {
		// No process for binary data
        }	

	/**
	 * A text token can be the first event after a list-text group closes, so the list header
	 * boundary is checked before the text is handled.
	 */
	public void handleText(String text) throws IOException	{
		boolean unicode = false;

		if (mStatus == IN_LIST_HEADER) {
                  handleBoundary("");
                }

		//Unicode process
		unicode = 0x1b == text.charAt(0);
		String s = null;
		if (unicode)
		{
			s = text.substring(1, text.length());
		}
		else
		{
			s = text;
		}
		// Body text goes to the current paragraph. Prolog text goes to the current group,
		// converted unless it is unicode, and it is dropped when no group is set.
		if (mDocRegion > 0)
		{
			if (unicode) mCurrentParagraph.parseKeyword("u");
			mCurrentParagraph.parseText(s);
		}
		else if (mCurrentGroup != null)
		{
			if (unicode)
			{
				mCurrentGroup.handleText(s);
			}
			else if (mCurrentGroup instanceof RTFFontGroup)
			{
				// Font table text is converted with the charset of the font currently being
				// defined.
				int charset = ((RTFFontGroup)mCurrentGroup).getCurrentFont().getFcharset();
				mCurrentGroup.handleText(RTFText.convertString(s, 1033,mDefaultEncoding, charset));
			}
			else
			{
				mCurrentGroup.handleText(RTFText.convertString(s, mDefaultEncoding));
			}
		}
	}

	/**
	 * Unlike the parameterless overload, this one runs the boundary check only in list header
	 * status. It also returns false when the status matches no handler.
	 */
	public final boolean handleKeyword(String key, int parameter) throws IOException	{
		String keyword = null;

                if (mEx) {
		   keyword = key+"EX";
                   mEx = false;
                } else {
                   keyword = key;
                }

                if (mStatus == IN_LIST_HEADER)
                          handleBoundary(keyword);

		if (mDocRegion > 0)
		{
			switch (mStatus)
			{   
                               case IN_SECTION:
				     return handleSectionKeyword(keyword, parameter);
			       case IN_TABLE:
				     return handleTableKeyword(keyword, parameter);
			       case IN_TEXT:
				     return handleTextKeyword(keyword, parameter);
			       case IN_LIST_HEADER:
				     return handleListHeaderKeyword(keyword, parameter);
			       case IN_LIST_BODY:
				     return handleListBodyKeyword(keyword, parameter);
			}

			return false;
		}
		else 
		{
			// The first keyword decides validity: \rtf1 sets the flag, and \rtf0 or any other
			// keyword throws.
			if (!mMeetRTFSig) {
			   if ("rtf".equals(keyword) && parameter >= 1) {
			   	mMeetRTFSig = true;
			   } else {
                             throw new InvalidFormatException("Invalid RTF file");
			   }
			} else {
				if (mCurrentGroup != null) {
					return mCurrentGroup.handleKeyword(keyword, parameter);
				} else if ("pnseclvlEX".equals(keyword) && mCurrentSection != null) {
			    	    mSectionLevelPnCnt++;
			    	    if (mSectionLevelPnCnt == 1) {
						setCurrentGroup(mCurrentSection.getParaSectLevelGroup());
	             		        return mCurrentGroup.handleKeyword(keyword, parameter);
			    	    }
				} else if (mMargin != null && (keyword.startsWith("marg") || keyword.startsWith("paper")) ) {
					mMargin.parseKeyword(keyword, parameter);
					return true;
				} else {
			       return handleDefaultKeyword(keyword, parameter);
				}
			}
		} 
		return false;
	}

	/**
	 * Group ends only validate order here. A group closing before the \rtf signature, as in "{}",
	 * rejects the input.
	 */
	public void endgroup() throws IOException { 
                     if (!mMeetRTFSig) {
                        throw new InvalidFormatException("Invalid RTF file");
                     }
	}

	public boolean isBodyRegion() { return mDocRegion == REGION_BODY; }

	/**
	 * Per-status body handlers. Each receives the keyword with any EX suffix already added.
	 */
	protected abstract boolean handleTextKeyword(String keyword);
	protected abstract boolean handleTextKeyword(String keyword, int parameter);
	protected abstract boolean handleListHeaderKeyword(String keyword);
	protected abstract boolean handleListHeaderKeyword(String keyword, int parameter);

	protected abstract boolean handleListBodyKeyword(String keyword);
	protected abstract boolean handleListBodyKeyword(String keyword, int parameter);
	
	protected abstract boolean handleTableKeyword(String keyword);
	protected abstract boolean handleTableKeyword(String keyword, int parameter);

	protected abstract boolean handleSectionKeyword(String keyword);
	protected abstract boolean handleSectionKeyword(String keyword, int parameter);

	protected abstract boolean handleDefaultKeyword(String keyword);
	protected abstract boolean handleDefaultKeyword(String keyword,int parameter );
	
	/**
	 * Called right after the current table has parsed a \row or \nestrow.
	 */
	protected abstract void closeRow();
	/**
	 * Called on every region change made by this class. The new region decides how the following
	 * events are routed.
	 */
	protected abstract void setCurrentRegion(int region);
	
	//Acquire Document Group Interface
	public final RTFFontGroup getFontGroup()				{ return (RTFFontGroup) mFontGroup; }
	public final RTFColorGroup getColorGroup()				{ return (RTFColorGroup) mColorGroup; }
	public final RTFStyleSheetGroup getStyleSheetGroup()	{ return (RTFStyleSheetGroup) mStyleSheetGroup ;}
	public final RTFInfoGroup getInfoGroup()				{ return (RTFInfoGroup) mInfoGroup; }
	public final RTFUserPropGroup getUserPropGroup()		{ return (RTFUserPropGroup) mUserPropGroup; }
	public final RTFListGroup getListGroup()				{ return (RTFListGroup) mListGroup; }
	public final RTFListOverrideGroup getListOverrideGroup(){ return (RTFListOverrideGroup) mListOverrideGroup; }
	public final RTFBackgroundGroup getBackgroundGroup()	{ return (RTFBackgroundGroup) mBackgroundGroup; }
	/**
	 * May be null until the info group or the body has started.
	 */
	public final RTFMargin getMargin()				{ return mMargin; }
	public final RTFDocVarGroup getDocVarGroup()			{ return (RTFDocVarGroup) mDocVarGroup; }

}
