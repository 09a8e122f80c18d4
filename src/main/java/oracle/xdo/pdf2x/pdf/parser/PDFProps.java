/*
 * Holds the open and permissions passwords taken from properties, with empty strings as defaults,
 * and writes them back under the same two keys.
 */
package oracle.xdo.pdf2x.pdf.parser;

import java.util.Properties;

import oracle.xdo.generator.pdf.PropsUtil;

/**
 * PDFの構成を分離するためのPropertyオブジェクト。  
 */
public class PDFProps {

    /** RCS ID. */
    public static final String RCS_ID = 
	"$Header: /vob/tmp/xdo/src/oracle/xdo/pdf2x/pdf/parser/PDFProps.java,v 1.4 2007/08/08 21:46:04 asmith Exp $";

    /** ユーザーパスワード. */ 
    public String mUserPass;

    /** パーミッションパスワード. */ 
    public String mOwnerPass;

    /** コンストラクタ. */
    public PDFProps() {
	this.init();
    }

    /**
    * 初期化関数。<br>
    */ 
    public void init() {
	// 暗号のプロパティ初期化.
	this.mUserPass = "";
	// Empty strings rather than null let PDFFile compare the password without a null check on this
	// default.
	this.mOwnerPass = "";
    }

    /**
    * Property項目を登録.
    * @param key プロパティのキー
    * @param val プロパティのバリュー
    */ 
    public void setProperty(final String key, final String val) {
	// 暗号のプロパティ設定.
	if (key.equals("pdf-open-password")) {
	    // Keys other than the two password keys are ignored, and a null value is stored as it is.
	    this.mUserPass = val;
	} else if (key.equals("pdf-permissions-password")) {
	    this.mOwnerPass = val;
	} 
    }

    /**
    * Property項目を書き込み. 
    * @param props プロパティを格納したProperties
    */ 
    public void getProperties(final Properties props) {
	// 暗号のプロパティ書き込み.
	PropsUtil.putString(props, "pdf-open-password", this.mUserPass);
	// Uses the same key names that setProperty reads, so the two passwords round-trip.
	PropsUtil.putString(props, "pdf-permissions-password", 
		this.mOwnerPass);
    }
}
