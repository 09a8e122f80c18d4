/*
 * Holds the numbering settings of one paragraph or section level read from a \pnseclvl group.
 * Keyword setters store a numbering type, underline style, alignment, character flags and sizes.
 * setPntxta, setPntxtb and setPnprev only switch mStatus, so the next parseText call stores the
 * text that follows in the matching field. toString writes only the level number.
 */
package oracle.xdo.template.rtf.group;

import oracle.xdo.template.rtf.RTFProperty;

/** '\*\pnseclvl' keyword property (RTFProperty) */
public class RTFParaSectLevel extends RTFProperty {
	/**
	 * Values of mPnAlign, which stays -1 until \pnql, \pnqc or \pnqr is seen.
	 */
	public final static int H_ALIGN_LEFT = 0;

	public final static int H_ALIGN_CENTER = 1;

	public final static int H_ALIGN_RIGHT = 2;

	// some keywords may have text follwings, and need to change the state to
	// parse text.
	public final static int STATUS_PNTXTA = 1;

	/**
	 * Together with STATUS_PNTXTA, these are the values of mStatus. mStatus starts at -1, so
	 * parseText rejects text until one of the three text setters has run.
	 */
	public final static int STATUS_PNTXTB = 2;

	public final static int STATUS_PNPREV = 3;

	/**
	 * Values of mPnUnderline, where -1 means no underline.
	 */
	public final static int UNDERLINE_CONT = 0;

	public final static int UNDERLINE_DOTTED = 1;

	public final static int UNDERLINE_DDOTTED = 2;

	/**
	 * Values of mPnType, each distinct, from 1 to 38. The default of -1 means no numbering style
	 * was given.
	 */
	public final static int PN_TYPE_CARDINAL = 1;

	public final static int PN_TYPE_DECIMAL = 2;

	public final static int PN_TYPE_UPPER_ALPHA = 3;

	public final static int PN_TYPE_UPPER_ROMAN = 4;

	public final static int PN_TYPE_LOWER_ALPHA = 5;

	public final static int PN_TYPE_LOWER_ROMAN = 6;

	public final static int PN_TYPE_ORDINAL_NUM = 7;

	public final static int PN_TYPE_ORDINAL_TXT = 8;

	public final static int PN_TYPE_BIDI_ABJAD = 9;

	public final static int PN_TYPE_BIDI_ALIF = 10;

	public final static int PN_TYPE_AIUEO_1 = 11;

	public final static int PN_TYPE_AIUEO_2 = 12;

	public final static int PN_TYPE_AIUEO_3 = 13;

	public final static int PN_TYPE_AIUEO_4 = 14;

	public final static int PN_TYPE_CHOSUNG = 15;

	public final static int PN_TYPE_CIRCLE = 16;

	public final static int PN_TYPE_KANJI_1 = 17;

	public final static int PN_TYPE_KANJI_2 = 18;

	public final static int PN_TYPE_KANJI_3 = 19;

	public final static int PN_TYPE_KANJI_4 = 20;

	public final static int PN_TYPE_KANJI_5 = 21;

	public final static int PN_TYPE_DB_DECIMAL = 22;

	public final static int PN_TYPE_KOREAN_NUM = 23;

	public final static int PN_TYPE_CHINESE_1 = 24;

	public final static int PN_TYPE_CHINESE_2 = 25;

	public final static int PN_TYPE_CHINESE_3 = 26;

	public final static int PN_TYPE_CHINESE_4 = 27;

	public final static int PN_TYPE_KATAKANA = 28;

	public final static int PN_TYPE_DB_KATAKANA = 29;

	public final static int PN_TYPE_DASH_ULINE = 30;

	public final static int PN_TYPE_DDOT_ULINE = 31;

	public final static int PN_TYPE_DDDT_ULINE = 32;

	public final static int PN_TYPE_HAIR_ULINE = 33;

	public final static int PN_TYPE_THICK_ULINE = 34;

	public final static int PN_TYPE_WAVE_ULINE = 35;

	public final static int PN_TYPE_CN_ZODIAC_1 = 36;

	public final static int PN_TYPE_CN_ZODIAC_2 = 37;

	public final static int PN_TYPE_CN_ZODIAC_3 = 38;

	/**
	 * The boolean flags below can only be turned on by their setters; nothing in this class turns
	 * them off again.
	 */
	protected boolean mPnlvlcont = false;

	protected boolean mPnnumonce = false;

	protected boolean mPnacross = false;

	protected boolean mPnhang = false;

	protected boolean mPnrestart = false;

	/**
	 * Every numbering-style setter writes this one field, so when a group names several styles,
	 * the last one wins.
	 */
	protected int mPnType = -1;

	protected boolean mPnb = false;

	protected boolean mPni = false;

	protected boolean mPncaps = false;

	protected boolean mPnscaps = false;

	/**
	 * Shared by setPnul, setPnuld, setPnuldb and setPnulnone. The word-underline flag mPnulw is
	 * kept apart, so it survives a later \pnulnone.
	 */
	protected int mPnUnderline = -1;

	protected boolean mPnstrike = false;

	protected int mPncf = -1;

	protected int mPnf = -1;

	protected int mPnfs = -1;

	protected int mPnindent = -1;

	protected int mPnsp = -1;

	protected String mPnprev;

	protected boolean mPnulw = false;

	protected int mPnAlign = -1;

	/**
	 * Unlike the other numeric fields, this one defaults to 0, not -1.
	 */
	protected int mPnstart;

	protected String mPntxta;

	protected String mPntxtb;

	protected int mStatus = -1;

	/**
	 * The level number from \pnseclvlEX. In this class only toString reads it.
	 */
	protected int mPnseclvlEX = -1;

	public final void setPnseclvlEX(int val) {
		mPnseclvlEX = val;
	}

	public final void setPnlvlcont() {
		mPnlvlcont = true;
	}

	public final void setPnnumonce() {
		mPnnumonce = true;
	}

	public final void setPnacross() {
		mPnacross = true;
	}

	public final void setPnhang() {
		mPnhang = true;
	}

	public final void setPnrestart() {
		mPnrestart = true;
	}

	public final void setPncard() {
		mPnType = PN_TYPE_CARDINAL;
	}

	public final void setPndec() {
		mPnType = PN_TYPE_DECIMAL;
	}

	public final void setPnucltr() {
		mPnType = PN_TYPE_UPPER_ALPHA;
	}

	public final void setPnucrm() {
		mPnType = PN_TYPE_UPPER_ROMAN;
	}

	public final void setPnlcltr() {
		mPnType = PN_TYPE_LOWER_ALPHA;
	}

	public final void setPnlcrm() {
		mPnType = PN_TYPE_LOWER_ROMAN;
	}

	public final void setPnord() {
		mPnType = PN_TYPE_ORDINAL_NUM;
	}

	public final void setPnordt() {
		mPnType = PN_TYPE_ORDINAL_TXT;
	}

	public final void setPnbidia() {
		mPnType = PN_TYPE_BIDI_ABJAD;
	}

	public final void setPnbidib() {
		mPnType = PN_TYPE_BIDI_ALIF;
	}

	public final void setPnaiu() {
		mPnType = PN_TYPE_AIUEO_1;
	}

	public final void setPnaiud() {
		mPnType = PN_TYPE_AIUEO_2;
	}

	public final void setPnaiueo() {
		mPnType = PN_TYPE_AIUEO_3;
	}

	public final void setPnaiueod() {
		mPnType = PN_TYPE_AIUEO_4;
	}

	public final void setPnchosung() {
		mPnType = PN_TYPE_CHOSUNG;
	}

	public final void setPncnum() {
		mPnType = PN_TYPE_CIRCLE;
	}

	public final void setPndbnum() {
		mPnType = PN_TYPE_KANJI_1;
	}

	public final void setPndbnumd() {
		mPnType = PN_TYPE_KANJI_2;
	}

	public final void setPndbnumk() {
		mPnType = PN_TYPE_KANJI_3;
	}

	public final void setPndbnuml() {
		mPnType = PN_TYPE_KANJI_4;
	}

	public final void setPndbnumt() {
		mPnType = PN_TYPE_KANJI_5;
	}

	public final void setPndecd() {
		mPnType = PN_TYPE_DB_DECIMAL;
	}

	public final void setPnganada() {
		mPnType = PN_TYPE_KOREAN_NUM;
	}

	public final void setPngbnum() {
		mPnType = PN_TYPE_CHINESE_1;
	}

	public final void setPngbnumd() {
		mPnType = PN_TYPE_CHINESE_2;
	}

	public final void setPngbnumk() {
		mPnType = PN_TYPE_CHINESE_3;
	}

	public final void setPngbnuml() {
		mPnType = PN_TYPE_CHINESE_4;
	}

	public final void setPniroha() {
		mPnType = PN_TYPE_KATAKANA;
	}

	public final void setPnirohad() {
		mPnType = PN_TYPE_DB_KATAKANA;
	}

	public final void setPnuldash() {
		mPnType = PN_TYPE_DASH_ULINE;
	}

	public final void setPnuldashd() {
		mPnType = PN_TYPE_DDOT_ULINE;
	}

	public final void setPnuldashdd() {
		mPnType = PN_TYPE_DDDT_ULINE;
	}

	public final void setPnulhair() {
		mPnType = PN_TYPE_HAIR_ULINE;
	}

	public final void setPnulth() {
		mPnType = PN_TYPE_THICK_ULINE;
	}

	public final void setPnulwave() {
		mPnType = PN_TYPE_WAVE_ULINE;
	}

	public final void setPnzodiac() {
		mPnType = PN_TYPE_CN_ZODIAC_1;
	}

	public final void setPnzodiacd() {
		mPnType = PN_TYPE_CN_ZODIAC_2;
	}

	public final void setPnzodiacl() {
		mPnType = PN_TYPE_CN_ZODIAC_3;
	}

	public final void setPnb() {
		mPnb = true;
	}

	public final void setPni() {
		mPni = true;
	}

	public final void setPncaps() {
		mPncaps = true;
	}

	public final void setPnscaps() {
		mPnscaps = true;
	}

	public final void setPnul() {
		mPnUnderline = UNDERLINE_CONT;
	}

	public final void setPnuld() {
		mPnUnderline = UNDERLINE_DOTTED;
	}

	public final void setPnuldb() {
		mPnUnderline = UNDERLINE_DDOTTED;
	}

	public final void setPnulw() {
		mPnulw = true;
	}

	/**
	 * Resets to the same -1 as an underline never given, so an explicit none and an unset
	 * underline look alike.
	 */
	public final void setPnulnone() {
		mPnUnderline = -1;
	}

	public final void setPnstrike() {
		mPnstrike = true;
	}

	public final void setPncf(int val) {
		mPncf = val;
	}

	public final void setPnf(int val) {
		mPnf = val;
	}

	public final void setPnfs(int val) {
		mPnfs = val;
	}

	public final void setPnindent(int val) {
		mPnindent = val;
	}

	public final void setPnsp(int val) {
		mPnsp = val;
	}

	/**
	 * Unlike the other setters, this stores no value; the text that follows becomes mPnprev.
	 */
	public final void setPnprev() {
		mStatus = STATUS_PNPREV;
	}

	public final void setPnqc() {
		mPnAlign = H_ALIGN_CENTER;
	}

	public final void setPnql() {
		mPnAlign = H_ALIGN_LEFT;
	}

	public final void setPnqr() {
		mPnAlign = H_ALIGN_RIGHT;
	}

	public final void setPnstart(int val) {
		mPnstart = val;
	}

	public final void setPntxta() {
		mStatus = STATUS_PNTXTA;
	}

	public final void setPntxtb() {
		mStatus = STATUS_PNTXTB;
	}

	@Override
	public boolean parseText(String s) {
		// Each text field is replaced, not appended, and mStatus is not reset. If two pieces of
		// text arrive after \pntxta, only the second is kept.
		switch (mStatus) {
		case STATUS_PNTXTA:
			mPntxta = s;
			break;
		case STATUS_PNTXTB:
			mPntxtb = s;
			break;
		case STATUS_PNPREV:
			mPnprev = s;
			break;
		// Returning false tells the caller the text was not taken, which happens while mStatus is
		// still -1.
		default:
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(100);
		// Only the level number is written, for example {\*\pnseclvl3 ...} for level 3; -1 appears
		// when no level was set.
		sb.append("{\\*\\pnseclvl").append(mPnseclvlEX).append(" ...}");
		return sb.toString();
	}
}
