/*
 * Opens a PDF file for random access, builds an object-number table from its cross-reference
 * sections, and resolves objects on demand by number. The constructor runs in a fixed order.
 * Properties come first, so the open password is known. The cross-reference read follows, which
 * also captures the newest trailer dictionary and the file ID. Then the /Encrypt dictionary is
 * handled, which uses that ID to build the security object. Finally /Root, /Size and /Info are
 * read from the trailer. Objects stored inside object streams are parsed a whole stream at a time
 * and cached by stream number, while plain objects are parsed fresh from their byte offset on each
 * request.
 */
package oracle.xdo.pdf2x.pdf.parser;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import oracle.xdo.common.io.BufferedRandomAccessFile;
import oracle.xdo.common.io.ByteArray;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.common.util.AutoExpandVector;
import oracle.xdo.common.util.Bit;
import oracle.xdo.common.util.Hex;
import oracle.xdo.pdf2x.common.BMSearch;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFBoolean;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFCatalog;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFDictionary;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFName;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNull;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFRef;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFString;

/**
 * PDFファイルを読み取るためのクラス. 具体的には、PDFオブジェクトを抽出する. xref テーブルを利用して相互参照するので、 ASCIIの交信ファイルには使用できない.
 * 暗号化されたPDFファイルは復号化されてPDFオブジェクトとして返される.
 * このクラスで、このクラス以外のオブジェクトを返す場合、暗号化はすべて解かれている。このパッケージでは、PDFStringを除いて暗号化されたオブジェクトは存在しない。
 */
public class PDFFile {
    
    public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/pdf2x/pdf/parser/PDFFile.java /main/17 2017/07/20 18:08:25 jdoe Exp $";
    
    /** 入力ファイル. */
    private BufferedRandomAccessFile mIn = null;
    
    /** Trailerの辞書. */
    private PDFDictionary mTrailerDict = null;
    
    /** 暗号処理オブジェクト. */
    private PDFStandardSecurity mSecurity = null;
    
    /** ファイルID. */
    private byte[] mFileID = null;
    
    /**
     * Catalog built from the trailer's /Root; page count and page lookups are delegated to it.
     */
    private PDFCatalog mCatalog;
    
    /**
     * Value of the trailer's /Size entry, not a count of objects actually parsed.
     */
    private int mNumObj;
    
    /**
     * Trailer /Info dictionary; it is cast without a null check, so it stays null when the trailer
     * has no /Info.
     */
    private PDFDictionary mInfo;
    
    /**
     *  オブジェクトへの参照を保持.
     */
    protected class ObjRef {
        
        /** オブジェクトが存在する場所. 使用法は、オブジェクトの状態に依存する */
        long mOffset;
        
        /** 世代番号. */
        int mGenNo;
        
        /** ステータス. 'f'=forget, 'n'=有効(位置は通常のオブジェクト), 'o'=有効(位置はObject Stream Objectへの参照).*/
        char mStatus;
        
    }
    
    /** オブジェクトへの参照テーブル. */
    AutoExpandVector mXRef = new AutoExpandVector();
    
    /** PDFプロパティ. */
    private PDFProps mProps = new PDFProps();
    
    /** PDF文書が印刷できるか否か. */
    private boolean mCanPrint = true;
    
    /** ObjectStream: <object number, PDFObject[]> */
    private HashMap<Integer, PDFObject[]> mObjStreams = null;
    
    /**
     * 指定パスのPDFファイルからpuppet PDFを生成.
     * @param path PDFのファイルパス.
     * @param props Propertyオブジェクト.
     */
    public PDFFile(final String path, final Properties props)
            throws IOException, GeneralSecurityException {
        
        this.mIn = new BufferedRandomAccessFile(path, "r", 2048);
        // Copied before readXRefs and createSecurityObject because the user password used for
        // authentication is read from mProps.
        this.setProperties(props);
        
        // Must run before any trailer lookup: it sets mTrailerDict and mFileID, and fills mXRef so
        // that later object lookups can find their targets.
        this.readXRefs();
        
        // Without /Encrypt, mSecurity stays null and mCanPrint keeps its default of true.
        PDFObject encObj = this.mTrailerDict.get("/Encrypt", true);
        if (encObj != null) {
            this.createSecurityObject(encObj);
        }
 
        PDFObject rootObj = this.mTrailerDict.get("/Root", true);
        this.mCatalog = new PDFCatalog((PDFDictionary)rootObj);
 
        PDFObject sizeObj = this.mTrailerDict.get("/Size", true);
        // A missing or non-numeric /Size fails here with a NullPointerException or
        // ClassCastException.
        this.mNumObj = ((PDFNumber)sizeObj).getIntValue();
        
        this.mInfo = (PDFDictionary)this.mTrailerDict.get("/Info", true);
    }

    /**
     * PDFのオブジェクトの暗号化辞書をパースして、暗号化処理に必要なセキュリティオブジェクトを生成.
     *
     * @param encObj 暗号化辞書
     * @throws IOException 入出力にエラーが発生した場合
     * @throws GeneralSecurityException セキュリティに関連したエラーが発生した場合
     */
    private void createSecurityObject(final PDFObject encObj)
            throws IOException, GeneralSecurityException {
        
        // Defaults are RC4 and encrypted metadata; only a version 4 dictionary can change either
        // of them.
        int algorithm = PDFStandardSecurity.ALGORITHM_RC4;
        boolean metadataEncrypted = true;
        String filter = null;
        
        // This is an empty string unless a pdf-open-password property was supplied, because
        // PDFProps.init sets that default.
        String userPass = this.mProps.mUserPass;
        
        PDFNumber nObj = (PDFNumber)encObj.get("/R", true);
        int R = (int)nObj.getValue();
        
        PDFString strObj = (PDFString)encObj.get("/O", true);
        byte[] O = strObj.getBinaryString();
        
        strObj = (PDFString)encObj.get("/U", true);
        byte[] U = strObj.getBinaryString();
        
        nObj = (PDFNumber)encObj.get("/P", true);
        int P = (int)nObj.getValue();
        
        nObj = (PDFNumber)encObj.get("/Length", true);
        // A key length of 40 is used when /Length is absent.
        int Length = 40;
        if (nObj != null) {
            Length = (int)nObj.getValue();
        }
        
        nObj = (PDFNumber)encObj.get("/V", true);
        // A missing /V counts as 0, which takes the non-version-4 path below.
        int V = 0;
        if (nObj != null) {
            V = (int)nObj.getValue();
        }
        
        // Version 4 reads crypt filters. /StmF is preferred, and /StrF is used only when /StmF is
        // missing.
        if (V == 4) {
            PDFName filterName = (PDFName)encObj.get("/StmF", true);
            if (filterName == null) {
                filterName = (PDFName)encObj.get("/StrF", true);
            }
            if (filterName != null) {
                filter = filterName.toString();
            }
            
            PDFDictionary cf = (PDFDictionary)encObj.get("/CF", true);
            // An /Identity filter means no encryption, so the /CF lookup is skipped and the
            // algorithm stays RC4.
            if (cf != null && filter != null && !filter.equals("/Identity")) {
                PDFDictionary filterDict =
                    (PDFDictionary)cf.get(filterName.toString(), true);
                if (filterDict != null) {
                    PDFName method = (PDFName)filterDict.get("/CFM", true);
                    if (method != null) {
                        String methodStr = method.toString();
                        // Only /AESV2 selects AES; any other /CFM value keeps RC4.
                        if (methodStr.equals("/AESV2")) {
                            algorithm = PDFStandardSecurity.ALGORITHM_AES;
                        }
                    }
                }
            }
            
            PDFBoolean encrypt =
                (PDFBoolean)encObj.get("/EncryptMetadata", true);
            if (encrypt != null) {
                metadataEncrypted = encrypt.getValue();
            }
        }
        
        // A security object is built unless V is 4 with no filter name or with /Identity. For
        // example, V 2 always builds one, while V 4 with /StmF /Identity leaves mSecurity null.
        if (V != 4 || (filter != null && !filter.equals("/Identity"))) {
            this.mSecurity = new PDFStandardSecurity(userPass, O, this.mFileID, R, 
                    P, Length, metadataEncrypted, algorithm);
        }        
        /* log */
        Logger.log("/R=" + R, 1);
        Logger.log("/length=" + Length, 1);
        Logger.log("fileID=" + Hex.dump(this.mFileID), 1);
        if (this.mSecurity != null) {
            Logger.log("/O=" + Hex.dump(this.mSecurity.getO()), 1);
            Logger.log("/U=" + Hex.dump(this.mSecurity.getU()), 1);
            // Logs the /U value stored in the file next to the one the security object holds.
            Logger.log("/U2=" + Hex.dump(U), 1);
        }
        Logger.log("EncryptionMethod=" + algorithm, 1);
        Logger.log("EncryptMetadata=" + metadataEncrypted, 1);
        
        /* 認証 */
        if (this.mSecurity != null) {
            // The file's /U value is checked against the configured user password. A mismatch
            // aborts the constructor with GeneralSecurityException.
            if (!this.mSecurity.authenticateUserPassword(U)) {
                /* エラー */
                throw new GeneralSecurityException("User password is not correct.");
            } else {
                if (userPass != null && !userPass.equals("")) {
                    Logger.log("User password is correct.", 1);
                } else {
                    Logger.log("User password is not set.", 1);
                }
            }
        }
        
        /* 権限 */
        if (Bit.getBit(P, 2) == 1) {
            this.mCanPrint = true;
        } else {
            this.mCanPrint = false;
        }
    }

    /**
     * セキュリティオブジェクトを返す.
     *
     * @return セキュリティオブジェクト
     */
    public PDFStandardSecurity getSecurity() {
        return this.mSecurity;
    }

    /**
     * PDFファイルのオブジェクト数を返す.
     *
     * @return PDFファイルのオブジェクト数
     */
    public int getNumberOfObjects() {
        return this.mNumObj;
    }

    /**
     * PDFのInfo辞書を返す.
     *
     * @return PDFのInfo辞書
     */
    public PDFDictionary getInfo() {
        return this.mInfo;
    }
 
    /** プロパティの設定. 
     * @param props プロパティ */
    private void setProperties(final Properties props) {
        // A null argument leaves the PDFProps defaults of empty passwords.
        if (props == null) {
            return;
        }
        
        Enumeration e = props.keys();
        while (e.hasMoreElements()) {
            // Keys and values are cast to String, so a non-String entry raises ClassCastException.
            // PDFProps ignores keys it does not know.
            String key = (String)e.nextElement();
            String val = (String)props.get(key);
            this.mProps.setProperty(key, val);
        }
    }

    /**
     * 文書内容の印刷が許可されているか否かを返す.
     *
     * @return 印刷が許可されている場合は true
     */
    public boolean canPrint() {
        return this.mCanPrint;
    }

    /**
     * ファイルを閉じる.
     */
    public void close() throws IOException {
        this.mIn.close();
    }

    /**
     * ファイルを読み込み、 mXRefに参照テーブルを登録.
     *
     */
    private void readXRefs() throws IOException {
        // ファイルの最後からstartxrefを探す
        long len = this.mIn.length();
        // The pointer is placed at the last byte before searching for startxref. The tokenizer
        // then reads on from where the search leaves the pointer, expecting the keyword followed
        // by the section's byte offset.
        this.mIn.seek(len - 1);
        BMSearch.searchR(this.mIn, "startxref");
        PDFTokenizer tok = new PDFTokenizer(this.mIn);
        String token = tok.nextToken();    // skip 'startxref'
        token = tok.nextToken();
        // A non-numeric token after startxref throws NumberFormatException.
        long xrefOff = Long.parseLong(token);
        
        this.mIn.seek(xrefOff);

        PDFObject prev = null;
        // Each pass reads one section, either a classic table or an xref stream, and then jumps to
        // the older section named by /Prev. The loop ends at the first dictionary with no /Prev.
        do {
            PDFObject dict = null;
            long off = this.mIn.getFilePointer();

            // 'xref' タグをチェック
            token = tok.nextToken();
            // Anything other than the xref keyword is taken as an indirect object holding a
            // cross-reference stream. The pointer is rewound so the whole object can be parsed.
            if (!token.equals("xref")) {
                // support xref streamed PDF.
                this.mIn.seek(off);
                PDFStream stream =
                    (PDFStream)(new PDFParser(this.mIn, this).nextObject());
                if (!"/XRef".equals(stream.get("/Type", false).toString())) {
                    Logger.log("Cross reference table is broken", 5);
                    return;
                }
                this.readAXRefStream(stream);
                // The xref stream's own dictionary serves as the trailer for this section.
                dict = stream;
            } else {
                // xref テーブルからオブジェクトへの参照を読み込む.
                this.readAXRef(tok);
    
                // The token after the table is expected to be trailer; it is skipped without being
                // checked.
                token = tok.nextToken();        // skip "trailer"
                PDFParser pp = new PDFParser(this.mIn, this);
                dict = pp.nextObject();
                // 5 = ディクショナリ
                if (dict.getType() != PDFObject.TYPE_DICTIONARY) {
                    Logger.log("Cross reference (trailer) is broken", 5);
                    return;
                }
            }

            // mXRefの初期化が終わった段階で、final Trailerディクショナリを探し出し、mTrailerDictに登録する。
            if (this.mTrailerDict == null) {
                // Only the first section read, the one startxref points to, becomes mTrailerDict;
                // sections reached through /Prev never replace it. The first string of /ID becomes
                // the file ID used for key derivation.
                this.mTrailerDict = (PDFDictionary)dict;
                // 暗号を利用している時、復号のキーデータになる /ID を探す.
                PDFArray array =
                    (PDFArray)this.mTrailerDict.get("/ID", true);
                if (array != null) {
                    PDFString idStr = (PDFString)array.elemetAt(0, true);
                    this.mFileID = idStr.getBinaryString();
                }
            }
            
            // prev を設定。このオブジェクトがPrevに指定されていたら、次のXRefsの読み込み処理を定義する。
            prev = dict.get("/Prev", true);
            // /Prev holds a byte offset, so sections are visited from newest to oldest.
            if (prev != null) {
                off = (long)((PDFNumber)prev).getValue();
                this.mIn.seek(off);
            }
            
        } while (prev != null);
    }

    /**
     * 指定ストリームからXRefs を読み込む.
     *
     * @param stream XRefs を読み込むファイルストリーム
     * @throws IOException 入出力にエラーが発生した場合
     */
    private void readAXRefStream(final PDFStream stream)
            throws IOException {
        // validation check.
        // /Type
        if (!"/XRef".equals(stream.get("/Type", false).toString())) {
            Logger.log("Cross reference table is broken", 5);
            return;
        }
        // /Size
        PDFNumber size = (PDFNumber)stream.get("/Size", false);
        // /Index
        PDFArray index = (PDFArray)stream.get("/Index", false);
        int[] startObjNo = null;
        int[] numObj = null;
        if (index != null) {
            // /Index holds pairs of starting number and count. For example, [0 5 10 3] gives
            // objects 0 to 4 and 10 to 12, and an odd trailing element is dropped by the integer
            // division.
            startObjNo = new int[ index.size() / 2 ];
            numObj = new int[ index.size() / 2 ];
            for (int i = 0; i < index.size() / 2; i++) {
                startObjNo[i] = 
                    ((PDFNumber)index.elemetAt(i * 2, false)).getIntValue();
                numObj[i] = 
                    ((PDFNumber)index.elemetAt(i * 2 + 1, false)).getIntValue();                
            }
        } else {
            // set default parameters.
           startObjNo = new int[] {0};
           numObj = new int[] {size.getIntValue()};
        }
        // /W
        PDFArray W = (PDFArray)stream.get("/W", false);
        int len0 = new Double(
                ((PDFNumber)W.elemetAt(0, false)).getValue()).intValue();
        int len1 = new Double(
                ((PDFNumber)W.elemetAt(1, false)).getValue()).intValue();
        int len2 = new Double(
                ((PDFNumber)W.elemetAt(2, false)).getValue()).intValue();
        // flen is the number of bytes per entry; for example, /W [1 2 1] gives 4.
        int flen = len0 + len1 + len2;
        if (len0 < 0 || len1 < 0 || len2 < 0 || flen <= 0) {
            Logger.log("Cross reference table is broken", 5);
            return;
        }
        
        byte[] data = stream.getDecodedData();
        
        // エントリを読み込む.
        int p = 0;
        for (int i = 0; i < startObjNo.length; i++) {
            if (startObjNo[i] < 0 || numObj[i] < 0) {
                Logger.log("Cross reference table is broken", 5);
                return;
            }
            for (int j = startObjNo[i]; j < startObjNo[i] + numObj[i]; j++)  {
                // Each entry is bounds-checked before it is read. A short buffer stops the read,
                // but entries already stored are kept.
                if (data == null || p + flen > data.length) {
                    Logger.log("Cross reference table is broken", 5);
                    return;
                }
                // read field 1 (type).
                int fld1 = (len0 == 0) ? 1 : 0;
                int fld2 = 0;
                int fld3 = 0;
                ObjRef ref = new ObjRef();
                for (int k = 0; k < len0; k++) {
                    fld1 = (fld1 << 8) + (data[p++] & 0xff);
                }
                // An unknown type stores nothing for that object number.
                switch (fld1) {
                case 0:
                    ref.mStatus = 'f';
                    break;
                case 1:
                    ref.mStatus = 'n';
                    break;
                case 2: 
                    ref.mStatus = 'o';
                    break;
                default:
                    /* unknown type must be ignored. */
                    continue;
                }
                for (int k = 0; k < len1; k++) {
                    fld2 = (fld2 << 8) + (data[p++] & 0xff);
                }
                // For type 2, field 2 is the number of the containing object stream and field 3 is
                // the index within it; getObject reads them back from mOffset and mGenNo.
                ref.mOffset = fld2;
                for (int k = 0; k < len2; k++) {
                    fld3 = (fld3 << 8) + (data[p++] & 0xff);                    
                }
                ref.mGenNo = fld3;
                // mXRef に登録
                if (this.mXRef.size() <= j || this.mXRef.elementAt(j) == null) {
                    this.mXRef.setAt(j, ref);
                }
            }
        }
        
    }
    
    /**
     * 指定ストリームから参照テーブルを読み込む.
     *
     * @param tok 参照テーブルを読み込むトークナイザ
     * @throws IOException 入出力にエラーが発生した場合
     */
    private void readAXRef(final PDFTokenizer tok)
            throws IOException {
        String token;
        do {
            // Subsection headers of the form start count are read until the next token is not an
            // integer, for example trailer. Peeking leaves that token in place for readXRefs.
            token = tok.peekToken(0);
            // もし次のトークンが整数かどうか検査
            if (!PDFTokenizer.isInteger(token)) {
                return;
            }
            token = tok.nextToken();
            int startObjNo = Integer.parseInt(token);

            token = tok.peekToken(0);
            // もし次のトークンが整数かどうか検査
            if (!PDFTokenizer.isInteger(token)) {
                return;
            }
            token = tok.nextToken();
            int numObj = Integer.parseInt(token);

            // 次の文字を読む
            tok.skipWhiteSpaces();

            long remaining = this.mIn.length() - this.mIn.getFilePointer();
            // Each entry takes 20 bytes, so a count that cannot fit in the rest of the file is
            // rejected. The long cast keeps numObj * 20 from overflowing an int.
            if (startObjNo < 0 || numObj < 0 || (long)numObj * 20 > remaining) {
                Logger.log("Cross reference table is broken", 5);
                return;
            }

            for (int i = startObjNo; i < startObjNo + numObj; i++) {
                    ObjRef ref = new ObjRef();
                    // xrefエントリは、20文字固定長
                    byte[] buf = new byte[20];
                    this.mIn.read(buf);
    
                    // offset 部分を読み込む(xxxxxxxxxx)
                    ref.mOffset = 0;
                    int zero = 1000000000;    // 10の9乗
                    for (int j = 0; j < 10; j++) {
                        // The digits are weighted from 10^9 down to 1. For example, 0000000522
                        // gives 5*100 + 2*10 + 2 = 522.
                        ref.mOffset += ((long)(buf[j] & 0xff) - '0') * zero;
                        zero /= 10;
                    }
    
                    // genNo 部分を読み込む(ppppp)
                    ref.mGenNo = 0;
                    zero = 10000;
                    for (int j = 0; j < 5; j++) {
                        // The generation number is held in bytes 11 to 15, with weights from 10^4
                        // down to 1.
                        ref.mGenNo += ((long)(buf[11 + j] & 0xff) - '0') * zero;
                        zero /= 10;
                    }
                    
                    // The status byte is at index 17; getObject treats any value other than 'n' or
                    // 'o' as free.
                    ref.mStatus = (char)buf[17];
                    // mXRef に登録
                    if (this.mXRef.size() <= i || this.mXRef.elementAt(i) == null) {
                        this.mXRef.setAt(i, ref);
                    }
                }
            
        } while (token != null);
    }

    /**
     * 参照オブジェクトが指すオブジェクトを返す.
     *
     * @param ref 参照オブジェクト
     * @return 参照オブジェクトが指すオブジェクト
     * @throws IOException 入出力にエラーが発生した場合
     */
    public PDFObject getObject(final PDFRef ref)
            throws IOException {
        PDFObject obj = this.getObject(
                ref.getRefObjectNo(), ref.getRefGenerationNo());
        return obj;
    }

    /**
     * 指定オブジェクト番号, 世代番号のオブジェクトを返す.
     * ObjStmも自動的に展開して返す。 どのみちPDFStringは暗号化解除するので、 ObjStmかoffsetなのかの
     * 情報は残す意味はない。
     *
     * @param objNo オブジェクト番号
     * @param gen 世代番号
     * @return 指定されたオブジェクト
     * @throws IOException 入出力にエラーが発生した場合
     */
    private PDFObject getObject(final int objNo, final int gen)
            throws IOException {
        PDFObject obj = null;
        // An empty slot yields a PDFNull object rather than null.
        ObjRef xref = (ObjRef)this.mXRef.elementAt(objNo);
        if (xref == null) {
            return new PDFNull();
        }
        // For a compressed entry, mOffset holds the containing stream's object number and mGenNo
        // holds the position within that stream.
        if (xref.mStatus == 'o') { /* Object Stream object */
            // 指定したObject自体が自由ではないので、まずObject Streamを読み込み、
            // その特定のObjectを返す。
            int osObjNo = (int)xref.mOffset;
            int osIndex = xref.mGenNo;
            
            PDFObject[] objs = null;
            if (mObjStreams != null) {
                objs = mObjStreams.get(osObjNo);
            }
            if (objs == null) {
                // The object stream itself is fetched through this same method with generation 0,
                // so it must be a plain 'n' entry.
                PDFStream os = (PDFStream)this.getObject(osObjNo, 0);
                // 最初に、stream の /Typeが/ObjStmかどうかを確認する。 /First項目を読み込む
                if (!"/ObjStm".equals(os.get("/Type", true).toString())) {
                    /* error */
                    return null;
                }
                // /N is the number of objects in the stream, and /First is the byte offset of the
                // first object within the decoded data.
                int N = 
                    new Double(((PDFNumber)os.get("/N", true)).getValue()).intValue();
                int first = 
                    new Double(((PDFNumber)os.get("/First", true)).getValue()).intValue();
                
                // Object Streamを展開
                byte[] data = os.getDecodedData();
                // These failures return null rather than PDFNull. The check on first also keeps
                // the arraycopy below within bounds.
                if (data == null || N < 0 || first < 0 || first > data.length) {
                    /* error */
                    return null;
                }
                ByteArray in = new ByteArray(data);
                
                // embedded streamsが、自由ではないので、この時点でParseする
                byte[] idxData = new byte[first];
                System.arraycopy(data, 0, idxData, 0, first);
                PDFParser idxParser = new PDFParser(idxData, this);
                objs = new PDFObject[N];
    
                int offset = -1;
                int ono = -1;
                // 以下の処理で、objs[i] が順次設定される、
                // つまり、ono, offsetが設定されてから、次に offsetが設定されるまでが一組。
                int i = 0;
                // ono == -1 means the next number is an object number; otherwise the number is
                // that object's offset. For example, a header of 12 0 13 45 puts object 12 from
                // first+0 into objs[0] and object 13 from first+45 into objs[1].
                while ((obj = idxParser.nextObject()) != null) {
                    if (ono == -1) {
                        ono = ((PDFNumber)obj).getIntValue();
                        offset = -1;
                    } else if (ono != -1 && offset == -1) {
                        offset = ((PDFNumber)obj).getIntValue();
                        if (i >= objs.length || offset < 0) {
                            break;
                        }
                        // ObjStreams をseekして、objsに登録
                        in.seek(first + offset);
                        PDFParser pp = new PDFParser(in, this);
                        obj = pp.nextObject();
                        obj.setObjectNo(ono);
                        // Every object in the stream is given the generation passed for the
                        // request that triggered the parse, not a value read from the stream.
                        obj.setGenerationNo(gen);
                        objs[i++] = obj;
                        ono = -1; // 無条件に ono を-1 に戻してしまう。
                        // もし指定されたObjが存在しないときは、通常の xrefエントリから
                        // 参照されたオブジェクトを探し出すべき？そんな文書は作れないと思うので
                        // 無視。
                    }
                }
                
                // 展開したOS を格納するためのテーブル
                if (this.mObjStreams == null) {
                    this.mObjStreams = new HashMap<>();
                }
                // Cached by stream number, so later requests for any object in the same stream
                // skip parsing.
                this.mObjStreams.put(osObjNo, objs);
            }
            // osIndex is a position in objs. A slot left unfilled because the header was short
            // returns null.
            if (osIndex < 0 || osIndex >= objs.length) {
                return new PDFNull();
            }
            obj = objs[osIndex];
        } else if (xref.mStatus != 'n') { // 'f'
            return new PDFNull();
        } else { /* not free */
            // Moves the shared file pointer, and the object is reparsed on every call with no
            // caching.
            this.mIn.seek(xref.mOffset);
            PDFParser pp = new PDFParser(this.mIn, this);
            obj = pp.nextObject();
        }
        return obj;
    }
    
    public int getNumberOfPages() throws IOException {
        return this.mCatalog.getNumberOfPages();
    }
    
    public PDFObject getPage(int pageNumber) throws IOException {
        return this.mCatalog.getPage(pageNumber);
    }
    
    public PDFCatalog getRoot() {
        return this.mCatalog;
    }
    
    /**
     * @return the mFileID
     */
    public byte[] getFileID() {
        // Holds the first /ID string of the newest trailer, or null when /ID is absent. The array
        // itself is returned.
        return mFileID;
    }
    
    /* XRefsをダンプする */
    @SuppressWarnings("unused")
    private void dumpXRef() {
        // Logs each slot's offset, generation and status at level 5, and writes null for empty
        // slots.
        int size = this.mXRef.size();
        for (int i = 0; i < size; i++) {
            ObjRef ref = (ObjRef)this.mXRef.elementAt(i);
            if (ref != null) {
                Logger.log(i + ":" + ref.mOffset + " " + ref.mGenNo + " " + ref.mStatus, 5);
            } else {
                Logger.log(i + ":null", 5);
            }
        }
    }    

}
