/*
 * Pairs an RTF control word with its integer parameter, so the two can be stored, compared and
 * written back as one token.
 */
package oracle.xdo.template.rtf.group;

import java.io.Serializable;

/** Parameterized RTF keyword (RTF \keywordParameter) */
public final class RTFParamKeyword implements Serializable {
	protected String mKeyword = null;

	protected int mParameter = 0;

	public RTFParamKeyword(String keyword, int parameter) {
		mKeyword = keyword;
		mParameter = parameter;
	}

	public void setKeyword(String keyword) {
		mKeyword = keyword;
	}

	public void setParameter(int parameter) {
		mParameter = parameter;
	}

	public String getKeyword() {
		return mKeyword;
	}

	public int getParameter() {
		return mParameter;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(20);
		// Writes the backslash, word and number with no delimiter, so "fs" with 24 gives \fs24.
		sb.append("\\").append(mKeyword).append(String.valueOf(mParameter));
		return sb.toString();
	}

	public boolean equals(RTFParamKeyword param) {
		// Both parts must match, and a null mKeyword throws NullPointerException. Because it takes
		// this type, the method overloads rather than overrides Object.equals, so collections
		// compare by identity.
		return (mKeyword.equals(param.getKeyword()) && (mParameter == param
				.getParameter()));
	}
}
