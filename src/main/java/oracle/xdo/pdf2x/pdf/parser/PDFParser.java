/*
 * Reads PDF syntax from a random-access input and builds object trees from it. Each call to
 * nextObject pulls tokens through a fresh PDFTokenizer and turns scalars into number, boolean,
 * name, string, reference or keyword objects. A stack of open arrays and dictionaries lets nested
 * containers be filled as their children are read. A dictionary followed by "stream" becomes a
 * stream object whose bytes are read straight from the input using its /Length entry. The numbers
 * from an "N G obj" header stay in fields across later calls, stamping results and keying
 * decryption when the owning file has a security handler.
 */
package oracle.xdo.pdf2x.pdf.parser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Stack;

import oracle.xdo.common.io.ByteArray;
import oracle.xdo.common.io.RandomAccessFileOrMemory;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.common.util.Hex;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFBoolean;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFDictionary;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFKeyword;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFName;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFRef;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFString;

/**
 * PDFオブジェクトを解析するクラス.
 */
public class PDFParser {
    
    public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/pdf2x/pdf/parser/PDFParser.java /main/11 2017/06/14 21:46:12 jdoe Exp $";
    
    /** 入力ファイル. */
    private RandomAccessFileOrMemory mIn;
    
    /** ディクショナリ,配列用のスタック. */
    private Stack mStack = new Stack();
    
    /** 親PDFFile. */
    private PDFFile mPDFFile = null;
    
    /** セキュリティオブジェクト. */
    private PDFStandardSecurity mSecurity = null;
    
    /** オブジェクト番号. */
    private int mObjNo = -1;
    
    /** 世代番号. */
    private int mGenNo = -1;
    
    /**
     * 指定ファイルストリームからパーザオブジェクトを生成.
     *
     * @param in ファイルストリーム
     */
    public PDFParser(final RandomAccessFileOrMemory in, final PDFFile file)
        throws IOException {
        // The input is held by reference, so each nextObject call continues from wherever its file
        // pointer currently stands.
        this.mIn = in;
        // Without a file, references get a null owner and mSecurity stays null, so nothing is
        // decrypted.
        if (file != null) {
            this.mPDFFile = file;
            this.mSecurity = file.getSecurity();
        }
    }

    /**
     * 指定されたバイト配列からパーザオブジェクトを生成.
     *
     * @param data バイト配列
     */
    public PDFParser(final byte[] data, final PDFFile file) throws IOException {
        // Wrapping the bytes in a ByteArray lets in-memory data go through the same parsing code
        // as file input.
        this.mIn = new ByteArray(data);
        if (file != null) {
            this.mPDFFile = file;
            this.mSecurity = file.getSecurity();
        }
    }

    /**
     * 次のトークンを読み込んで返す。PDFオブジェクトは、xref情報を
     * 元に、コンポジットに構築されている。
     *
     * @return 次トークンのオブジェクト
     * @throws IOException 入出力にエラーが発生した場合
     */
    public PDFObject nextObject() throws IOException {
        PDFObject obj = null;
        
        // A scalar read at top level ends the loop after one pass, while "[" or "<<" pushes a
        // container and continues, so a whole nested structure is consumed before returning.
        do {
                // The tokenizer is rebuilt on each pass over the shared input.
                PDFTokenizer tok = new PDFTokenizer(this.mIn);
                String firstToken = tok.nextToken();
                // End of input returns null at once, even if containers are still open on the
                // stack.
                if (firstToken == null) {
                    return null;
                }
                if (PDFTokenizer.isInteger(firstToken)) {
                    // トークンが整数の場合: NUMBER または NUMBER NUMBER R かを判定。
                    String secondToken = tok.peekToken(0);
                    // Example: "12 0 R" gives a reference to object 12, generation 0; "12 0 obj"
                    // records 12 and 0 and recurses for the body; "12 0 5" gives only the number
                    // 12, leaving the rest for later reads.
                    if (secondToken != null && PDFTokenizer.isInteger(secondToken)) {
                        String thirdToken = tok.peekToken(1);
                        if (thirdToken != null && thirdToken.equals("obj")) {
                            this.mObjNo = Integer.parseInt(firstToken);
                            this.mGenNo = Integer.parseInt(secondToken);
                            tok.skip(2);
                            // The recursive call parses the object body, and its result becomes
                            // this call's result.
                            obj = this.nextObject();
                        } else if (thirdToken != null && thirdToken.equals("R")){
                            tok.skip(2);
                            obj = new PDFRef(this.mPDFFile,
                                    Integer.parseInt(firstToken),
                                    Integer.parseInt(secondToken));
                        } else {
                            obj = new PDFNumber(firstToken);
                        }
                    } else {
                        obj = new PDFNumber(firstToken);
                    }
                } else if (PDFTokenizer.isDouble(firstToken)) {
                    obj = new PDFNumber(firstToken);
                } else if (firstToken.equals("true") || firstToken.equals("false")) {
                    obj = new PDFBoolean(firstToken);
                } else if (firstToken.startsWith("/")) {
                    // 名前
                    obj = new PDFName(firstToken);
                } else if (firstToken.equals("[")) {
                    // 配列
                    PDFArray array = new PDFArray(this.mPDFFile);
                    // The array is not added to its parent yet; it is added when its closing
                    // bracket pops it, at the bottom of the loop.
                    this.mStack.push(array);
                    continue;
                } else if (firstToken.equals("]")) {
                    // 配列の終了
                    obj = (PDFObject)this.mStack.pop();
                    // push(obj) at the end of this collection
                } else if (firstToken.equals("<<")) {
                    // ディクショナリ
                    PDFDictionary dict = new PDFDictionary(this.mPDFFile);
                    this.mStack.push(dict);
                    continue;
                } else if (firstToken.equals(">>")) {
                    // ディクショナリの終了
                    obj = (PDFObject)this.mStack.pop();
                    // Only a dictionary directly followed by the "stream" keyword is a stream;
                    // otherwise the popped dictionary itself is the value.
                    String token = tok.peekToken(0);
                    if (token != null && token.equals("stream")) {
                        // ストリーム
                        int streamLen = 0;
                        tok.skip(1);
                        // After "stream", one LF or a CR LF pair is consumed; any other byte is
                        // pushed back, so after a lone CR the next byte counts as data.
                        int ch = this.mIn.read();
                        if (ch != 0x0A) {    // '\n'
                            if (ch == 0x0D) { // '\r'
                                ch = this.mIn.read();
                                if (ch != 0x0A) {
                                    // 異常だけど、とりあえずdecode してみる.
                                    Logger.log("Bad END OF LINE: 0x0D"
                                            + Hex.hex(ch, 2), 5);
                                    // put back the wrong chars.
                                    this.mIn.seek(this.mIn.getFilePointer() - 1);
                                }
                            } else {
                                this.mIn.seek(this.mIn.getFilePointer() - 1);
                            }
                        }
                        long posBak = this.mIn.getFilePointer();
                        PDFObject size;
                        // A missing or non-numeric /Length is logged and leaves the length at
                        // zero, so an empty stream results.
                        size = obj.get("/Length", true);
                        if (size != null && size.isNumber()) {
                            streamLen = (int)((PDFNumber)size).getValue();
                        } else {
                            Logger.log("Stream is broken", 5);
                        }
                        long remaining = this.mIn.length() - posBak;
                        // Example: with 100 bytes left after the data start and /Length 150, only
                        // 100 bytes are read; a negative length reads none.
                        if (streamLen < 0 || streamLen > remaining) {
                            Logger.log("Stream is broken", 5);
                            streamLen = (streamLen < 0 || remaining < 0)
                                    ? 0 : (int)remaining;
                        }
                        // Seeking back to posBak makes the read start at the first data byte
                        // wherever the /Length lookup left the file pointer.
                        this.mIn.seek(posBak);

                        byte[] data = new byte[streamLen];
                        this.mIn.read(data);
                        // Decryption is keyed by the numbers from the most recent "obj" header;
                        // before any header the data stays raw.
                        if (this.mSecurity != null && this.mObjNo != -1) {
                            // セキュリティの処理
                            data = this.mSecurity.decrypt(data, this.mObjNo, this.mGenNo);
                        }
                        // データ部分を読み込む
                        obj = new PDFStream((PDFDictionary)obj, data);
                        // skip "endstream"
                        tok.skip(1);
                    }
                    // push(obj) at the end of this collection
                } else if (firstToken.startsWith("(") || firstToken.startsWith("<")) {
                    // 文字列
                    String str;
                    // Strings are decrypted only once an object header has supplied the key
                    // numbers.
                    if (this.mSecurity != null && this.mObjNo != -1) {
                        str = this.decryptAndEscape(firstToken, this.mObjNo, this.mGenNo);
                    } else {
                        str = firstToken;
                    }
                    obj = new PDFString(str);
                } else if (firstToken.equals("endobj")) {
                    // skip
                    obj = null;
                } else {
                    // Any other bare word, such as "null", becomes a keyword object.
                    obj = new PDFKeyword(firstToken);
                }

                // Every value read while a container is open is appended to the innermost one,
                // including a container just closed, which thus joins its parent.
                if (!this.mStack.empty()) {
                    PDFObject parent = (PDFObject)this.mStack.peek();
                    parent.addObject(obj);
                }
        } while (!this.mStack.empty());

        // The result carries the numbers of the last header this parser saw, which also applies to
        // objects read later without a header of their own.
        if (this.mObjNo != -1) {
            obj.setObjectNo(this.mObjNo);
            obj.setGenerationNo(this.mGenNo);
        }
        
        return obj;
    }
    
    /**
     * PDFString を復号して、文字をエスケープする。
     * つまり、可読なPDFString を取得する。
     * @param str 暗号化された、生の入力文字列
     * @param objNo オブジェクトの番号
     * @param genNo 世代の番号
     * @return 暗号が解除され、（場合によると、) 処理不可能な文字列はエスケープされた文字列
     */
    private String decryptAndEscape(String str, int objNo, int genNo) {
        // Security 処理
        String decStr;
        // Literal strings are unescaped to raw bytes, decrypted, then escaped again so the result
        // is still valid literal syntax.
        if (str.startsWith("(")) {
            // Subtracting 2 drops the enclosing parentheses; example: "(ab)" yields two bytes,
            // each char cast straight to a byte.
            int len = str.length() - 2;
            byte[] data = new byte[len];
            // 前後の括弧を除外
            for (int i = 0; i < len; i++) {
                data[i] = (byte)str.charAt(i + 1);
            }
            data = oracle.xdo.common.pdf.PDFString.unescape(data);
            data = this.mSecurity.decrypt(data, objNo, genNo);
            data = oracle.xdo.common.pdf.PDFString.escape(data);
            try {
                // ISO-8859-1 maps each byte to one char in the range 0 to 255, so the escaped
                // bytes pass into the string unchanged.
                decStr = "(" + new String(data, "ISO-8859-1") + ")";
            } catch (UnsupportedEncodingException e) {
                // If the charset is unavailable, an empty literal string is returned and the
                // exception is logged.
                decStr = "()";
                Logger.log(e);
            }
        } else if (str.startsWith("<")) {
            // Hex strings are turned into binary, decrypted, and dumped back into hex between
            // angle brackets.
            byte[] data = new PDFString(str).getBinaryString();
            decStr = "<" + Hex.dump(this.mSecurity.decrypt(data, objNo, genNo)) + ">";
        } else {
            // Input with neither opening delimiter is returned unchanged.
            decStr = str;
        }
        return decStr;
    }
}
