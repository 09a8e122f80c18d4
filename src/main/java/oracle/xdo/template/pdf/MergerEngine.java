/*
 * Fills the fields of a PDF form template by editing the raw text of PDF objects kept in an
 * object-number-to-string table taken from a PDFParser. Each field value is first written into the
 * field's /V entry. The field's appearance is then redrawn: text fields get a rebuilt appearance
 * stream, inflated and deflated again when it uses /FlateDecode. Check boxes and radio buttons get
 * /AS states, and list and combo boxes get a stream drawn from their /Opt entries. Read-only,
 * hidden and print states are changed by parity arithmetic on the /Ff and /F integers. The
 * Hashtable entry point runs in a fixed order: a blanket read-only pass, then calculated fields,
 * then each value, then per-field read-only clearing.
 */
package oracle.xdo.template.pdf;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import oracle.xdo.common.lang.Bidi;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.pdf.filter.DeflateFilter;
import oracle.xdo.common.pdf.filter.InflateFilter;
import oracle.xdo.template.FormProcessor;
import oracle.xdo.template.pdf.exception.FatalException;
import oracle.xdo.template.pdf.font.FontController;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.PDFObjectDictionary;
import oracle.xdo.template.pdf.util.PDFObjectTokenizer;
import oracle.xdo.template.pdf.util.VersionUtil;

/**
 * このクラスはPDF Form テンプレート処理のEngineクラスである
 *
 * 1. 各フィールドの値をCompactPDFデータの該当箇所に入れる。<br>
 * 2. xfdf data を参考して各フィールド情報を変更する。<br>
 * 3. Readonly/Hiddenに関しても、設定された情報を参加して<br>
 *    CompactPDFを変更する。<br>
 */
public class MergerEngine {
	/**
	 * Version-control header string kept as a public constant.
	 */
	public static final String RCS_ID =
        "$Header: xdo/src/oracle/xdo/template/pdf/MergerEngine.java /main/18 2017/07/21 00:19:24 devuser Exp $";
	
    /**
     * object number 別object全体値を入れる
     */
    private Hashtable objectStorage = null;
    /**
     * parsingしたオブジェクトの個数を入れる
     */
    private Vector objectNumbers = new Vector();
    /**
     * 実行中、指定したオブジェクトはdeleteされるため、<br>
     * その資源をreuseするため、その資料を入れる。
     */
    private Vector reuseNumbers = new Vector();
    /**
     * 実行中、削除されたobject情報を入れる。
     */
    private Vector allocFlags = new Vector();
    /**
     * PDFParserオブジェクト
     */
    private PDFParser pdfParser = null;
    /**
     * font processor
     */
    private FontController fontFactory = null;
    /**
     * form 収集器
     */
    private FormInfoCollector formCollector = null;
    /**
     * AP 新規追加される場合は、そのAPオブジェクト番号をここに入れる
     */
    private Vector apKeyStorage = null;
    /**
     * font Cash Table
     */
    private Hashtable fontCache = null;

    /**
     * Default TrueType font table from the FontController, loaded at the start of each
     * Hashtable-based modify and passed to FormUtil.checkTextAndObtainFontInfo as the alternate
     * font source for text the field's own font may not cover.
     */
    private Hashtable mNewFontTable = null;

    /**
     * Read-only mode applied to every field at the start of the Hashtable-based modify; defaults
     * to true and is changed only through setReadOnly(boolean).
     */
    private boolean mAllFieldReadOnly = true;
    /**
     * Set by leaveFieldReadonlyAsis; when true the Hashtable-based modify skips both the blanket
     * read-only pass and the per-field attribute handling, so each field keeps the /Ff bit the
     * template already had.
     */
    private boolean mAllFieldsReadOnlyAsis = false;
    /**
     * Locale handed to FormUtil.applyFormat when a text value is formatted; stays null with the
     * one-argument constructor until setLocale is called.
     */
    private Locale mLocale = null;
    /**
     * Time zone handed to FormUtil.applyFormat together with mLocale; null with the one-argument
     * constructor.
     */
    private TimeZone mTimeZone = null;

    /**
     * Pulls the object table, object-number and generation lists, allocation flags and form
     * collector from the parser; every later edit is written back into objectStorage with put, and
     * generation numbers for font references are read from reuseNumbers by position in
     * objectNumbers.
     */
    public MergerEngine(PDFParser pdfParser) {
        this.pdfParser = pdfParser;
        this.fontFactory = new FontController();
        this.objectStorage = pdfParser.getObjectStorage();
        this.objectNumbers = pdfParser.getObjectNumbers();
        this.reuseNumbers = pdfParser.getReuseNumbers();
        this.allocFlags = pdfParser.getAllocFlags();
        this.formCollector = pdfParser.getFormCollector();
        // Font lookup cache built once from the document root; getFontInfo passes it to
        // FormUtil.getFontInfo on every field lookup.
        this.fontCache = FormUtil.getFontCache(pdfParser.getRootKey(), objectStorage);
        Logger.log("MergerEngine.MergerEngine : MergerEngine is initialized.", 1);
    }

    /**
     * Uses the JVM default time zone for date and time formatting of field values.
     */
    public MergerEngine(PDFParser pdfParser, FontController fontCtr) {
        this(pdfParser, fontCtr, TimeZone.getDefault());
    }

    /**
     * Runs the one-argument constructor first, so the FontController created there is replaced by
     * the given one; the locale comes from that controller's locale string through LocaleUtil.
     */
    public MergerEngine(PDFParser pdfParser, FontController fontCtr, TimeZone timeZone) {
        this(pdfParser);
        this.fontFactory = fontCtr;
        mLocale = LocaleUtil.getLocale(fontFactory.getLocale());
        mTimeZone = timeZone;
    }

    /**
     * fieldName/Valueのパラーミターを使って、保存されたCompactPDFファイルを<br>
     * 変更する
     * @param paramPairs HashTable 配列、その配列構造はfieldName/fieldValueのペアとして入っている <br>
     *        HashTable情報、HashTableの構造は以下のとおり
     *        <li> ( key : "FieldName", value : String(fieldName) )
     *        <li> ( key : "FieldValue", value : String(fieldValue) )
     * @return boolean ;
     */
    public boolean modify(Vector paramPairs) {
        // Each vector element is a Hashtable holding FieldName and FieldValue strings; fields are
        // located by name and written in vector order. Any exception stops the loop and returns
        // false, leaving values already written in objectStorage.
        try {
            Logger.log("MergerEngine.modify : template forms value is being changed......", 1);
        
            // Emptied so appearance objects recorded by an earlier call do not force new
            // appearance objects in this one.
            apKeyStorage = new Vector();
            
            for (int i = 0; i < paramPairs.size(); i++) {
                Hashtable eachParam = (Hashtable) paramPairs.elementAt(i);
                String fieldName = (String) eachParam.get("FieldName");
                String value = (String) eachParam.get("FieldValue");
                // Goes through the name-based overload, so an unknown field name only makes that
                // call return false and the loop continues.
                modify(fieldName, value);
            }
            // read-onlyをデフォールトに付ける。
            setReadOnlyAllFields(true);
            Logger.log("MergerEngine.modify : template forms value is changed......", 1);
            return true;
        } catch (Exception exc) {
            Logger.log(exc);
            return false;
        }

    }

    private void setPageNumber(Hashtable paramPairTable) {
        int pageNumber = 1;
        int pageIdx = -1;
        try {
            Hashtable templateFieldInfo = this.formCollector.getFieldInfo();
            // Without the base page field there is nothing to number, so paramPairTable is left
            // untouched.
            if ( templateFieldInfo.get("@pagenum@") == null ) {
                return;
            }
            try {
                // A missing entry or a non-numeric value throws here; the catch then inserts a
                // copy of the template entry with the value "1", and pageNumber stays 1 for the
                // duplicates.
                pageNumber = Integer.parseInt((String)((Hashtable)paramPairTable.get("@pagenum@")).get("FieldValue"));
            } catch(Exception exc) {
                Hashtable newFieldInfo = (Hashtable)((Hashtable)templateFieldInfo.get("@pagenum@")).clone();
                newFieldInfo.put("FieldValue", Integer.toString(pageNumber));
                paramPairTable.put("@pagenum@", newFieldInfo);
            }
            int i = 0;
            // Stops at the first missing index, so a gap (no dup_0 but a dup_1) leaves the later
            // fields unnumbered.
            while ( true ) {
                String fieldName = "@pagenum@_xdo_dup_" + Integer.toString(i);
                Hashtable derivedFieldInfo = (Hashtable)templateFieldInfo.get(fieldName);
                if ( derivedFieldInfo == null )
                    break;
                pageNumber++;
                // The value is written into the collector's own field entry before a clone goes
                // into paramPairTable, so the template table also keeps the number.
                derivedFieldInfo.put("FieldValue", Integer.toString(pageNumber));
                paramPairTable.put(fieldName, (Hashtable)derivedFieldInfo.clone());
                i++;
            }
        } catch(Exception exc) {
            Logger.log(exc);
        }
    }

    /**
     * Evaluates AFSimple_Calculate scripts before values are written, so computed totals are
     * written along with the ordinary values. Each field is represented by its first widget key,
     * or by its field key when it has no widget list. A non-null result is stored in the template
     * entry and, as a clone, in paramPairTable.
     */
    private void handleCalculationField(Hashtable paramPairTable) {
        try {
            Hashtable templateFieldInfo = formCollector.getFieldInfo();
            Enumeration fieldNames = templateFieldInfo.keys();
            // Shared by every evaluation, including recursive ones for operands, so each widget is
            // evaluated at most once and circular references between calculated fields end instead
            // of recursing forever.
            Vector usedStorage = new Vector();
            while ( fieldNames.hasMoreElements() ) {
                String fieldName = (String)fieldNames.nextElement();
                Hashtable eachTable = (Hashtable)templateFieldInfo.get(fieldName);
                Integer fieldKey = (Integer) eachTable.get("FieldKey");
                Vector widgetKeys = (Vector) eachTable.get("WidgetKeys");
                Integer widgetKey = null;
                if (widgetKeys != null && widgetKeys.size() > 0) {
                    widgetKey = (Integer) widgetKeys.elementAt(0);
                } else
                    widgetKey = fieldKey;
                // Skips widgets already evaluated as an operand of an earlier field, keeping the
                // value computed then.
                if ( widgetKey != null && usedStorage.indexOf(widgetKey) == -1 ) {
                    String newValue = getValueOfAFSimple_Calculate(widgetKey, paramPairTable, usedStorage);
                    // The result is null only when the widget has no calculation action; a
                    // calculated field always gets a string, "0.0" when nothing could be summed.
                    if ( newValue != null ) {
                        eachTable.put("FieldValue", newValue);
                        paramPairTable.put(fieldName, (Hashtable)eachTable.clone());
                    }
                }
            }
            usedStorage = null;
        } catch (Exception exc) {
            Logger.log(exc);
        }
    }

    /**
     * template 原本のread-onlyを指定し、新たにreadonlyをつけたりすることはしない<br>
     */
    public void leaveFieldReadonlyAsis() {
        // Takes effect on the next Hashtable-based modify, which then neither sets nor clears any
        // read-only flag.
        mAllFieldsReadOnlyAsis = true;
    }
    
    /**
     * fieldName/Valueのパラーミターを使って、保存されたCompactPDFファイルを<br>
     * 変更する
     * @param paramPairTable fieldName別のHashTable情報、HashTableの構造は以下のとおり
     *        <li> ( key : "FieldKey", value : Integer(fieldKey) )
     *        <li> ( key : "FieldValue", value : Object(fieldValue) )
     * @param defaultAttributes {Hashtable}, ex. {read-only='no', print='no', visible='no', resize=true}
     * @param allAttributes {Hashtable}, ex. {'G.descr': {required='yes', design='hidden',
     *        print='no', width=54, visible='no'}, 'G.htmlicongroup2': {required='no', design='editable',
     *        print='yes', 			visible='yes'}, detailField.value: {design='editable',
     *        read-only='no', require='no, mask='true', visible='yes', print='yes', name='detailField.value',...}
     * @return boolean ;
     */
    public boolean modify(Hashtable paramPairTable, Hashtable defaultAttributes, Hashtable allAttributes) {
        // Order matters: the blanket read-only pass runs before values so the per-field attributes
        // can clear it afterwards, and calculations run before the loop so their results are in
        // paramPairTable when it is enumerated. Any exception returns false with earlier edits
        // kept.
        try {
            // Refreshed on each call, so a change of default TrueType fonts in the controller is
            // seen by the next modify.
            mNewFontTable = fontFactory.getDefaultTTFTable();
            Logger.log("MergerEngine.modify : template forms value is being changed......", 1);

            // read-onlyをデフォールトに付ける。
            if ( ! mAllFieldsReadOnlyAsis )
                setReadOnlyAllFields(mAllFieldReadOnly);

            // Reads operand values from paramPairTable and writes results back into it, so it must
            // run before the enumeration below.
            handleCalculationField(paramPairTable);
            
            // Emptied per call; changeAP adds every appearance object it writes, and a widget
            // whose appearance object is already listed gets a fresh one.
            apKeyStorage = new Vector();
            // Hashtable enumeration order is unspecified, so fields are written in no fixed order;
            // the code does not depend on that order.
            Enumeration fieldNames = paramPairTable.keys();
            while (fieldNames.hasMoreElements()) {
                String fieldName = (String) fieldNames.nextElement();
                Hashtable valueTable = (Hashtable)paramPairTable.get(fieldName);
                Object fieldValue = valueTable.get("FieldValue");
                Integer fieldKey = (Integer)valueTable.get("FieldKey");
                // A null value becomes an empty string so text and choice fields still get an
                // empty /V and a redrawn appearance.
                if ( fieldValue == null )
                    fieldValue = "";
                modify(fieldName, fieldValue);
                // Attribute handling runs only when defaultAttributes is given, and then
                // allAttributes must also be non-null, since it is read without a check and an
                // exception there ends the call with false.
                if ( defaultAttributes != null && !mAllFieldsReadOnlyAsis ) {
                    Hashtable eachTable = (Hashtable)allAttributes.get(fieldName);
                    String readonly = null;
                    if ( eachTable != null ) {
                        readonly = (String)eachTable.get("read-only");
                    } else {
                        // A dotted name falls back to the attributes of its first segment, for
                        // example "G.descr" looks up "G" when there is no entry for the full name.
                        StringTokenizer fieldToken = new StringTokenizer(fieldName, ".");
                        if ( fieldToken.countTokens() > 1 ) {
                            eachTable = (Hashtable)allAttributes.get(fieldToken.nextToken());
                            if ( eachTable != null ) {
                                readonly = (String)eachTable.get("read-only");
                            }
                        }
                    }
                    // The default read-only attribute applies only when neither the full name nor
                    // its first segment has one.
                    if ( readonly == null )
                    readonly = (String)defaultAttributes.get("read-only");
                    if ( readonly != null ) {
                        // Only a value other than "yes" leads to a call, and that call clears the
                        // read-only bit; "yes" leaves whatever the blanket pass set.
                        boolean readonlyFlag = "yes".equals(readonly);
                        if ( !readonlyFlag ) {
                            setReadOnly(fieldName, readonlyFlag);
                        }
                    }
                }
            }
            Logger.log("MergerEngine.modify : template forms value is changed......", 1);
            return true;
        } catch (Exception exc) {
            Logger.log(exc);
            return false;
        }
    }

    /**
     * fieldName/Valueのパラーミターを使って、保存されたCompactPDFファイルを<br>
     * 変更する
     * @param paramPairTable fieldName別のHashTable情報、HashTableの構造は以下のとおり
     *        <li> ( key : "FieldKey", value : Integer(fieldKey) )
     *        <li> ( key : "FieldValue", value : Object(fieldValue) )
     * @return boolean ;
     */
    public boolean modify(Hashtable paramPairTable) {
        // Without attribute tables the blanket read-only pass still runs, but no field has its
        // read-only flag cleared afterwards.
        return modify(paramPairTable, null, null);
    }


    /**
     * ボタンのON値を取得する
     *
     * @param key object番号
     * @return String ;
     */
    private String getOnValue4Button(Integer key) {
      // Delegates to FormUtil with the shared object table; used by the check box and radio button
      // code to learn each widget's own on-state name.
      return FormUtil.getOnValue4Button(key, objectStorage);
    }

    /**
     * AS属性をチェックして、そのValueを<br>
     * valueに変更する
     * @param key object番号
     * @param value キーに対応指定されたValue
     * @return boolean ;
     */
    private boolean setAS(Integer key, String value) {
        // With an existing /AS, replaces the name after it, from the character after the next "/"
        // up to the following "/" or the last ">>". For "<< /AS /Off /F 4 >>" and "Yes" the span
        // "Off " becomes "Yes", giving "/AS /Yes/F 4". Without /AS, inserts "/AS /value" right
        // after the first "<<". Returns false and logs on any exception.
        try {
            String oneObj = (String) objectStorage.get(key);
            StringBuffer buf = new StringBuffer(oneObj);
            int asIdx = oneObj.indexOf("/AS");
            if (asIdx != -1) {
                // The next "/" after "/AS" begins the state name, so the +1 skips that slash and
                // keeps it in place.
                int asValStIdx = oneObj.indexOf("/", asIdx + 1) + 1;
                int nextAttrIdx = oneObj.indexOf("/", asValStIdx);
                int endArrowIdx = oneObj.lastIndexOf(">>");
                // The value ends at the next name or, when /AS is the last entry, at the
                // dictionary's closing ">>".
                int asValEdIdx = nextAttrIdx != -1 ? nextAttrIdx : endArrowIdx;
                buf = VersionUtil.replace(buf, asValStIdx, asValEdIdx, value);
            } else {
                // The new entry goes first in the dictionary, after the opening "<<", so no other
                // entry is disturbed.
                int stArrowIdx = oneObj.indexOf("<<");
                buf = VersionUtil.replace(buf, stArrowIdx, stArrowIdx + 2, "<< /AS /" + value + " ");
            }
            this.objectStorage.put(key, buf.toString());
            return true;
        } catch (Exception exc) {
            Logger.log(exc);
            return false;
        }
    }

    /**
     * Radio Button類型の部分項目に対してAS属性の値を<br>
     * 調整する
     * @param key object番号
     * @param value 指定されたRadioButtonのValue
     * @return boolean ;
     */
    private boolean changeAS4RdoBtn(Object key, String value) {
        // Spaces in the value are replaced through FPUtil.replaceSpace before any comparison. A
        // radio field without /Kids takes its on name from its own /AP /N dictionary. With kids,
        // each kid is compared with its own on name, case-insensitively, and set to the value on a
        // match or to Off otherwise. Returns false and logs on any exception.
        String onValue;
        Vector kidsRef;
        int i, kidsLength;
        String parentObj;
        boolean result = true;

        try {
            value = FPUtil.replaceSpace(value);
            parentObj = (String) objectStorage.get(key);
            int kidsIdx = parentObj.indexOf("/Kids");
            if (kidsIdx == -1) {
                // Kidsがない単一Radio Buttonの場合、/AP /N からOff以外の名前をonValueとする
                onValue = null;
                // Finds the /N entry after /AP and the "<< ... >>" dictionary that follows it;
                // that dictionary lists the appearance states by name.
                int apIdx = parentObj.indexOf("/AP");
                int normalIdx = parentObj.indexOf("/N", apIdx);
                int stDblBracket = parentObj.indexOf("<<", normalIdx);
                int edDblBracket = parentObj.indexOf(">>", stDblBracket);
                // Tokens are names and reference parts; for "/N << /Off 10 0 R /Choice1 11 0 R >>"
                // the first name that is not Off gives onValue "Choice1".
                for (StringTokenizer nToken = new StringTokenizer(parentObj.substring(stDblBracket + 2, edDblBracket).trim());
                     nToken.hasMoreTokens(); ) {
                    String token = nToken.nextToken();
                    if (token.charAt(0) != '/')
                        continue;
                    String whatValue = token.substring(1, token.length());
                    if ( ! "Off".equalsIgnoreCase(whatValue) ) {
                        onValue = whatValue;
                        break;
                    }
                }

                // When no on name was found, onValue is null and equalsIgnoreCase returns false,
                // so the button is set to Off.
                if (value.equalsIgnoreCase(onValue))
                    setAS((Integer) key, onValue);
                else
                    setAS((Integer) key, "Off");
                return true;
            }
            // Skips the five characters of "/Kids" before reading the referenced array into object
            // numbers.
            kidsRef = FormUtil.parseArrayWithRef(FormUtil.getArray(kidsIdx + 5, parentObj));
            kidsLength = kidsRef.size();
            // An explicit Off switches every kid off without reading their on names.
            if ("Off".equalsIgnoreCase(value)) {
                for (i = 0; i < kidsLength; i++)
                    setAS((Integer) kidsRef.elementAt(i), "Off");
            } else {
                // A matching kid gets the value as the caller spelled it, since the comparison
                // ignores case.
                for (i = 0; i < kidsLength; i++)
                    if (value.equalsIgnoreCase(getOnValue4Button((Integer) kidsRef.elementAt(i))))
                        setAS((Integer) kidsRef.elementAt(i), value);
                    else
                        setAS((Integer) kidsRef.elementAt(i), "Off");
            }
            return true;
        } catch (Exception exc) {
            Logger.log(exc);
            return false;
        }
    }

    /**
     * CheckBox類型の部分項目に対してAS属性の値を<br>
     * 調整する
     * @param key object番号
     * @param value 指定されたCheckBoxのValue
     * @return boolean ;
     */
    private boolean changeAS4ChkBox(Object key, String value) {
        // Spaces in the value are replaced before comparing. With /Kids and an /Opt array, kid i
        // matches when the value equals optValues[i] and then gets its own on name as state.
        // Without /Opt a matching kid gets the value itself. A field without kids compares against
        // the /Opt entry indexed by its on name. Failures are logged at level 1 and return false.
        Vector kidsRef;
        int i, kidsLength;
        String parentObj, onValue = null;
        boolean result = true;

        try {
            value = FPUtil.replaceSpace(value);
            parentObj = (String) objectStorage.get(key);
            // Null when the field has no /Opt; with /Opt, export values are listed by position and
            // the widget state names are indexes into that list.
            String [] optValues = FormUtil.getOptValue(parentObj);
            int kidsIdx = parentObj.indexOf("/Kids");
            if (kidsIdx != -1) {
                kidsRef = FormUtil.parseArrayWithRef(FormUtil.getArray(kidsIdx + 5, parentObj));
                kidsLength = kidsRef.size();
                for (i = 0; i < kidsLength; i++) {
                    Integer kidRef = (Integer) kidsRef.elementAt(i);
                    onValue = getOnValue4Button(kidRef);
                    // /Optがある場合は、Opt値と比較する
                    if ( optValues != null ) {
                        // When there are more kids than /Opt entries the index lookup fails and
                        // the first /Opt value is used for the extra kids.
                        String optValue = null;
                        try {
                            optValue = optValues[i];
                        } catch (Throwable t) {
                            optValue = optValues[0];
                        }
                        if (value.equalsIgnoreCase(optValue))
                            setAS(kidRef, onValue);
                        else
                            setAS(kidRef, "Off");
                    } else {
                        if (value.equalsIgnoreCase(onValue))
                            setAS(kidRef, value);
                        else
                            setAS(kidRef, "Off");
                    }
                }
            } else {
                // Without kids the field is its own widget, so its on name is read from the field
                // object itself.
                onValue = getOnValue4Button((Integer) key);
                String optIndex = null;
                if (optValues != null) {
                    optIndex = onValue;
                    // The on name must then be a numeric index; with on name "0" and /Opt ["Yes"],
                    // the value "Yes" is compared, and on a match the state is set back to "0".
                    onValue = optValues[Integer.parseInt(onValue)];
                }
                if (onValue.equalsIgnoreCase(value)) {
                    if (optIndex != null)
                        setAS((Integer) key, optIndex);
                    else
                        setAS((Integer) key, value);
                } else
                    setAS((Integer) key, "Off");
            }
        } catch (Exception exc) {
            Logger.log(exc, 1);
            result = false;
        }
        return result;
    }

    /**
     * フィールド各タイプ別に適していた修正処理を実行する
     *
     * @param fieldName フィールド名
     * @param value フィールドに変更すべき値
     * @return boolean ;
     */
    protected boolean modify(String fieldName, Object value) {
        // Looks up the field's object number by name; see the three-argument overload.
        return modify(fieldName, value, null);
    }

    /**
     * フィールド各タイプ別に適していた修正処理を実行する
     *
     * @param fieldName フィールド名
     * @param value フィールドに変更すべき値
     * @param fieldKey フィールドオブジェクト番号（nullの場合はフィールド名から取得）
     * @return boolean ;
     */
    protected boolean modify(String fieldName, Object value, Integer fieldKey) {
        // Works in two steps: modifyV writes the /V entry, then the appearance for the field's
        // type is redrawn. A String or a Vector value is accepted. Text, check box and radio
        // button types cast the value to String, so a Vector there throws after /V was written and
        // the method returns false. Returns false when no object number is found for the name.
        boolean result = false;
        try {
            if ( fieldKey == null )
                fieldKey = getObjectNumber4FieldName(fieldName);
            if (fieldKey != null) {
                Logger.log("MergerEngine.modify(String, String, String) block ::: FieldName -> " + fieldName + " , FieldValue -> " + value, 1);
                getObjectContent(fieldKey);
                // The type comes from the collector by field name, so the name must be one the
                // collector knows even when fieldKey is given.
                int fieldType = this.formCollector.getFieldType(fieldName);
                
                if ( value instanceof String )
                    modifyV(fieldKey, (String) value, fieldType);
                else if ( value instanceof Vector )
                    modifyV(fieldKey, (Vector)value, fieldType);

                // Each type has its own appearance path; other field types only get their /V entry
                // written.
                if (fieldType == FormProcessor.FIELDTYPE_TEXT) { // text field
                    changeAP(fieldName, fieldKey, (String)value);
                } else if (fieldType == FormProcessor.FIELDTYPE_CHECKBOX) { // check box
                    changeAS4ChkBox(fieldKey, (String) value);
                } else if (fieldType == FormProcessor.FIELDTYPE_RADIOBUTTON) { // radio button
                    changeAS4RdoBtn(fieldKey, (String) value);
                } else if (fieldType == FormProcessor.FIELDTYPE_LISTBOX ||
                           fieldType == FormProcessor.FIELDTYPE_COMBOBOX) { // list box / combo box
                    // /Opt is read after modifyV, which does not touch it, so the internal values
                    // and labels are those of the template.
                    String optStr = getOptData(fieldKey);
                    Vector internalValues = getInternalValues(optStr);
                    Vector labels = getLabels(optStr);
                    Vector selectedValues = null;
                    // A single String selection is wrapped in a one-element vector so both shapes
                    // reach the choice appearance code the same way.
                    if ( value instanceof Vector )
                        selectedValues = (Vector)value;
                    else if ( value instanceof String ) {
                        selectedValues = new Vector();
                        selectedValues.addElement(value);
                    }
                    changeAP(fieldName, fieldType, internalValues, labels, selectedValues);
                }
                // Set once the branch finishes, even if a helper reported false, since their
                // results are not checked.
                result = true;
            }
        } catch (Exception exc) {
            Logger.log(exc);
        }
        return result;
    }

    /**
     * フィールド名から、フィールドのオブジェクト番号を返す
     *
     * @param fieldName フィールド名
     * @return Integer ;
     */
    private Integer getObjectNumber4FieldName(String fieldName) throws Exception {
        // Returns null for a name the collector does not know, which callers treat as a field that
        // is not there.
        return this.formCollector.getObjectID(fieldName);
    }

    /**
     * PDFファイル内部で、key(number対応）を利用して、オブジェクト全体内容を<br>
     * 返す
     *
     * @param key オブジェクト番号
     * @return String ;
     */
    private String getObjectContent(Object key) {
        // Returns null for an unknown key; a Hashtable rejects a null key with an exception, which
        // is logged here and also returns null.
        try {
            return (String) objectStorage.get(key);
        } catch (Exception exc) {
            Logger.log("MergerEngine.getObjectContent block -> key : " + key.toString(), 4);
            Logger.log(exc);
            return null;
        }
    }

    /**
     * テンプレートの全フィールドに対して、readonly設定を行う
     *
     */
    public void setReadOnly(boolean readOnlyAllFields) {
        // Only records the mode; it is applied at the start of the next Hashtable-based modify
        // unless leaveFieldReadonlyAsis was called.
        this.mAllFieldReadOnly = readOnlyAllFields;
    }
    /**
     * Applies the mode to the FieldKey object of every field the collector found; the first
     * exception stops the pass and returns false.
     */
    private boolean setReadOnlyAllFields(boolean mode) {
        try {
            Hashtable formsInfo = formCollector.getFieldInfo();
            Enumeration fieldNames = formsInfo.keys();
            while ( fieldNames.hasMoreElements() ) {
                Hashtable valueTable = (Hashtable)formsInfo.get(fieldNames.nextElement());
                setReadOnly((Integer)valueTable.get("FieldKey"), mode);
            }
            return true;
        } catch (Exception exc) {
            Logger.log(exc);
            return false;
        }
    }
    /**
     * 指定されたフィールドに対して、readonly設定を行う
     *
     */
    public boolean setReadOnly(String fieldName, boolean flag) throws Exception {
      // An unknown field name yields a null entry, whose dereference throws inside the try, so the
      // method logs it and returns false rather than throwing.
      boolean result = true;
      Hashtable allFieldTable = formCollector.getFieldInfo();
      try {
        Hashtable oneFieldValueTable = (Hashtable)allFieldTable.get(fieldName);
        setReadOnly(oneFieldValueTable.get("FieldKey"), flag);
      } catch (Exception exc) {
        Logger.log(exc);
        result = false;
      }
      return result;
    }
    /**
     * Mode 10 shows and 11 hides without touching the print bit; 12 shows but stops printing; 13
     * hides but keeps printing. Any other code changes nothing.
     */
    protected void setFieldVisibleAndPrintable(Object key, int mode) {
        switch (mode) {
            case 10 : // visible
                setVisible(key, true);
                break;
            case 11 : // hidden
                setVisible(key, false);
                break;
            case 12: // visible but doesn't print
                setVisible(key, true);
                setPrintable(key, false);
                break;
            case 13: // hidden but prints
                setVisible(key, false);
                setPrintable(key, true);
                break;
        }
    }
    /**
     * Edits the annotation /F flags, where value 1 is Invisible and value 2 is Hidden in the PDF
     * annotation flags. Showing clears both bits and hiding sets both: /F 4 becomes 7 when hidden.
     * A field object that is not itself an annotation is redirected to its first kid widget.
     * Without /F, hiding appends "/F 3"; showing leaves the object as it was. Returns false on any
     * exception.
     */
    protected boolean setVisible(Object key, boolean mode) {

        String oneObject = (String)objectStorage.get(key);
        Integer annotKey = (Integer)key;
        try {
            // Only annotation objects carry /F, so a parent field's flags are changed on its first
            // widget instead.
            if ( ! FormUtil.isAnnotationObject((Integer)key, objectStorage) ) {
                int kidsIdx = oneObject.indexOf("/Kids");
                Integer kidKey = (Integer)FormUtil.parseArrayWithRef(FormUtil.getArray(kidsIdx + 6, oneObject)).elementAt(0);
                oneObject = (String)objectStorage.get(kidKey);
                annotKey = kidKey;
            }
            
            StringBuffer objBuffer = new StringBuffer(oneObject);
            int aaAttrIdx = oneObject.indexOf("/AA");
            int fAttrIdx = oneObject.indexOf("/F");
            if ( fAttrIdx != -1 ) {
                // When the first "/F" comes after "/AA", the search moves on to the next "/F"
                // occurrence and reads the flags from there.
                if ( aaAttrIdx != -1 && ( fAttrIdx - aaAttrIdx ) > 0 ) {
                    fAttrIdx = oneObject.indexOf("/F", fAttrIdx+2);
                }
                String value = FormUtil.getInteger(fAttrIdx + 3, oneObject);
                // The digits are located again from the /F position so exactly the old number is
                // replaced, whatever spacing precedes it.
                int valueIdx = oneObject.indexOf(value, fAttrIdx);
                int fValue = Integer.parseInt(value);
                if ( mode ) {
                    // value % 2 tests the Invisible bit and value % 4 >= 2 the Hidden bit; for F =
                    // 7 showing gives 6, then 4.
                    if ( fValue % 2 == 1 )
                        fValue -= 1;
                    if ( ( fValue % 4 ) >= 2  )
                        fValue -= 2;
                } else {
                    if ( fValue % 2 != 1 )
                        fValue += 1;
                    if ( ( fValue % 4 ) < 2 )
                        fValue += 2;
                }
                objBuffer = VersionUtil.replace(objBuffer, valueIdx, valueIdx + value.length(), Integer.toString(fValue));
            } else if ( ! mode ) {
                int endDblArrowIdx = oneObject.lastIndexOf(">>");
                // Replaces the last ">>", so the new entry ends the dictionary; value 3 sets both
                // Invisible and Hidden.
                objBuffer = VersionUtil.replace(objBuffer, endDblArrowIdx, endDblArrowIdx+2, " /F 3 >>");
            }
            objectStorage.put(annotKey, objBuffer.toString());
            return true;
        } catch (Exception exc) {
            Logger.log(exc);
            return false;
        }
    }

    /**
     * Edits the Print bit, value 4 in the annotation /F flags, with the same widget redirection as
     * setVisible. Enabling on /F 2 gives 6; disabling on /F 6 gives 2. Without /F, enabling
     * appends "/F 4" and disabling changes nothing. Returns false on any exception.
     */
    protected boolean setPrintable(Object key, boolean mode) {
        String oneObject = (String)objectStorage.get(key);
        Integer annotKey = (Integer)key;
        try {
            if ( ! FormUtil.isAnnotationObject((Integer)key, objectStorage) ) {
                int kidsIdx = oneObject.indexOf("/Kids");
                Integer kidKey = (Integer)FormUtil.parseArrayWithRef(FormUtil.getArray(kidsIdx + 6, oneObject)).elementAt(0);
                oneObject = (String)objectStorage.get(kidKey);
                annotKey = kidKey;
            }
            StringBuffer objBuffer = new StringBuffer(oneObject);
            int aaAttrIdx = oneObject.indexOf("/AA");
            int fAttrIdx = oneObject.indexOf("/F");
            if ( fAttrIdx != -1 ) {
                if ( aaAttrIdx != -1 && ( fAttrIdx - aaAttrIdx ) > 0 ) {
                    fAttrIdx = oneObject.indexOf("/F", fAttrIdx+2);
                }
                String value = FormUtil.getInteger(fAttrIdx + 3, oneObject);
                int valueIdx = oneObject.indexOf(value, fAttrIdx);
                int fValue = Integer.parseInt(value);
                if ( mode ) {
                    // value % 8 >= 4 means the Print bit is already on, so it is added or removed
                    // only when needed and the other bits stay as they were.
                    if ( ( fValue % 8 ) < 4 )
                        fValue += 4;
                } else {
                    if ( ( fValue % 8 ) >= 4 )
                        fValue -= 4;
                }
                objBuffer = VersionUtil.replace(objBuffer, valueIdx, valueIdx + value.length(), Integer.toString(fValue));
            } else if ( mode ) {
                int endDblArrowIdx = oneObject.lastIndexOf(">>");
                objBuffer = VersionUtil.replace(objBuffer, endDblArrowIdx, endDblArrowIdx+2, " /F 4 >>");
            }
            objectStorage.put(annotKey, objBuffer.toString());
            return true;
        } catch (Exception exc) {
            Logger.log(exc);
            return false;
        }
    }

    /**
     * Toggles the ReadOnly bit, value 1, of the field flags /Ff by parity: /Ff 4096 becomes 4097
     * when set, and /Ff 4097 becomes 4096 when cleared. Without /Ff, setting inserts "/Ff 1" and
     * clearing leaves the object alone. Null or empty objects are skipped. A number that cannot be
     * parsed throws to the caller.
     */
    private void setReadOnly(Object key, boolean flag) throws Exception {
        int ffIdx, ffEndIdx, endObjIdx;
        int ffValue;

        String oneObject = (String) objectStorage.get(key);
        if (oneObject == null)
            return;
        if (oneObject.length() == 0)
            return;
        StringBuffer buf = new StringBuffer(oneObject);
        ffIdx = oneObject.indexOf("/Ff");
        if (ffIdx != -1) {
            // The number ends at the next name or at the dictionary end, whichever the scan finds
            // first.
            ffEndIdx = oneObject.indexOf("/", ffIdx + 1);
            endObjIdx = oneObject.indexOf(">>", ffIdx + 1);
            if (ffEndIdx == -1)
                ffEndIdx = endObjIdx;
            ffValue = Integer.parseInt(oneObject.substring(ffIdx + 3, ffEndIdx).trim());
            if (flag && ((ffValue % 2) != 1))
               ffValue++;
            else if (!flag && ((ffValue % 2) == 1))
                ffValue--;
            // The replaced span starts just after "/Ff", so the space padding keeps the number
            // apart from the key and from the next entry.
            buf = VersionUtil.replace(buf, ffIdx + 3, ffEndIdx, " " + Integer.toString(ffValue) + " ");
        } else {
            // The span between "<<" and the first entry holds only whitespace, so replacing it
            // puts /Ff first without removing any entry.
            int startIdx = oneObject.indexOf("<<") + 2;
            int endIdx = oneObject.indexOf("/", startIdx);
            if (flag)
                buf = VersionUtil.replace(buf, startIdx, endIdx, " /Ff 1 ");
        }
        objectStorage.put(key, buf.toString());
    }

    /**
     * FormField内容部分Value値を変更する
     *
     * @param
     * @return String
     */
    private String modifyV(Integer key, String value, int fieldType) {
        // Writes the /V entry according to the field type and stores the object; returns the new
        // object text. Text and choice values become literal strings and button values become
        // names. On a failure while editing it logs and returns the text built so far, which may
        // not have been stored.
        value = FormUtil.deAdjustCR(value);

        // if value has unicode char, change value to utf-16be encoding
        // and add 0xFEFF as prefix to utf-16be string.
        if (hasUnicodeChar(value)) {
          StringBuffer uBuffer = new StringBuffer();
          try {
            uBuffer.append(new String(new byte[] { (byte) 0xFE, (byte) 0xFF}, "iso8859-1"));
            String str = new String(value.getBytes("utf-16be"), "iso8859-1");
            uBuffer.append(str);
          } catch (Exception e) {
              e.printStackTrace();
          }
          value = uBuffer.toString();
        }
        
        // Escaping comes after the encoding step, so bytes of the UTF-16 text that look like
        // parentheses or backslashes are escaped as well.
        value = PDFString.escape(value);
        String oneObject = (String) objectStorage.get(key);
        int vAttrIndex;
        int dblarrowIndex;
        StringBuffer buffer = new StringBuffer(oneObject);
        
        try {
            // FPUtil.indexOfKeyword locates the /V key itself.
            vAttrIndex = FPUtil.indexOfKeyword(oneObject, "/V");
            dblarrowIndex = oneObject.lastIndexOf(">>");
            if (fieldType == FormProcessor.FIELDTYPE_TEXT) {
                if (vAttrIndex != -1) {
                    StringBuffer vBuffer = new StringBuffer();
                    vBuffer.append('(');
                    vBuffer.append(value);
                    vBuffer.append(')');
                    
                    int openBraceIndex = oneObject.indexOf("(", vAttrIndex);
                    // A "(" within five characters of /V means the value is a literal string
                    // written inline.
                    if(openBraceIndex != -1 && ((openBraceIndex - vAttrIndex) < 5)) {
                      int closeBraceIndex = oneObject.indexOf(")", vAttrIndex);
                      // Skips closing parentheses preceded by a backslash, since those are escaped
                      // characters inside the old string, not its end.
                      while (oneObject.charAt(closeBraceIndex - 1) == '\\') {
                        closeBraceIndex = oneObject.indexOf(")", closeBraceIndex + 1);
                      }

                        buffer = VersionUtil.replace(buffer, openBraceIndex, closeBraceIndex + 1, vBuffer.toString());
                    }
                    else {
                      // Otherwise /V is taken as an indirect reference such as "/V 45 0 R", and
                      // everything after "/V" through the "R" becomes the literal, giving
                      // "/V(value)". When neither form is found the object is left as it was.
                      int refIdx = oneObject.indexOf(" R", vAttrIndex);
                      if(refIdx != -1) {
                          buffer = VersionUtil.replace(buffer, vAttrIndex+2, refIdx + 2, vBuffer.toString());
                      }
                    }
                    vBuffer = null;
                } else
                    buffer = VersionUtil.replace(buffer, dblarrowIndex, dblarrowIndex + 2, " /V (" + value + ") >>");
            } else if (fieldType == FormProcessor.FIELDTYPE_CHECKBOX || fieldType == FormProcessor.FIELDTYPE_RADIOBUTTON) {
                // Button states are PDF names, so the value gets the same space replacement as the
                // /AS code.
                value = FPUtil.replaceSpace(value);
                if ( fieldType == FormProcessor.FIELDTYPE_CHECKBOX ) {
                    String [] optValues = FormUtil.getOptValue(oneObject);
                    // A check box with exactly one /Opt entry uses the state name "0" for that
                    // entry, so a matching value becomes "0" and any other value "Off".
                    if ( optValues != null && optValues.length == 1 ) {
                        if ( value.equalsIgnoreCase(optValues[0]) ) {
                            value = "0";
                        } else {
                            value = "Off";
                        }
                    }
                }
                if (vAttrIndex != -1) {
                    int length = oneObject.length();
                    int valueStIdx = -1;
                    // Finds the first non-blank character that PDFObjectTokenizer accepts as the
                    // start of a value, then replaces through the end of that name.
                    for (int i = vAttrIndex + 2; i < length; i++) {
                        char ch = oneObject.charAt(i);
                        if (ch > ' ' && PDFObjectTokenizer.isValueStarted(ch)) {
                            valueStIdx = i;
                            break;
                        }
                    }
                    int valueEndIdx = PDFObjectTokenizer.getNameEndIdx(valueStIdx, length, oneObject);
                    buffer = VersionUtil.replace(buffer, valueStIdx, valueEndIdx, "/" + value);
                } else {
                    buffer = VersionUtil.replace(buffer, dblarrowIndex, dblarrowIndex + 2, " /V /" + value + " >>");
                }
            } else if (fieldType == FormProcessor.FIELDTYPE_COMBOBOX ||
                       fieldType == FormProcessor.FIELDTYPE_LISTBOX) {
                StringBuffer vBuffer = new StringBuffer();
                vBuffer.append('(');
                vBuffer.append(value);
                vBuffer.append(')');

                if (vAttrIndex != -1) {
                    // The span runs from "/V" up to the next "/", so the key is rewritten together
                    // with its old value.
                    int nextAttrIndex = oneObject.indexOf("/", vAttrIndex+1);
                    buffer = VersionUtil.replace(buffer, vAttrIndex, nextAttrIndex, " /V " + vBuffer.toString());
                } else {
                    buffer = VersionUtil.replace(buffer, dblarrowIndex, dblarrowIndex + 2, " /V " + vBuffer.toString() + " >>");
                }

                // /I is rebuilt from the escaped value so it can be compared with the escaped /Opt
                // text.
                Vector selectedValues = new Vector(1);
                selectedValues.addElement(value);
                buffer = modifySelectedIndexI(buffer, key, selectedValues);
            }
            objectStorage.put(key, buffer.toString());
        } catch (Exception exc) {
            Logger.log(exc);
        }

        return buffer.toString();
    }

    /**
     * Multi-selection form: writes /V as an array of literal strings, for example "[(a)(b)]", then
     * rebuilds /I. The vector's elements are replaced in place with their escaped forms, so the
     * caller later sees escaped values.
     */
    private String modifyV(Integer key, Vector valueList, int fieldType) {
        for ( int i=0; i < valueList.size(); i++ ) {
            String value = (String) valueList.elementAt(i);
            value = FormUtil.deAdjustCR(value);
            value = PDFString.escape(value);
            valueList.setElementAt(value,i);
        }

        String oneObject = (String) objectStorage.get(key);
        int vAttrIndex, dblarrowIndex;
        StringBuffer buffer = new StringBuffer(oneObject);

        try {
            vAttrIndex = FPUtil.indexOfKeyword(oneObject, "/V");
            dblarrowIndex = oneObject.lastIndexOf(">>");
            StringBuffer valueBuffer = new StringBuffer();
            valueBuffer.append("[");
            for ( int i=0; i < valueList.size(); i++ ) {
                valueBuffer.append("(");
                valueBuffer.append(valueList.elementAt(i));
                valueBuffer.append(")");
            }
            valueBuffer.append("]");
            if (vAttrIndex != -1) {
                int nextAttrIndex = oneObject.indexOf("/", vAttrIndex+1);
                buffer = VersionUtil.replace(buffer, vAttrIndex, nextAttrIndex, " /V " + valueBuffer.toString());
            } else {
                buffer = VersionUtil.replace(buffer, dblarrowIndex, dblarrowIndex + 2, " /V " + valueBuffer.toString() + " >>");
            }
            buffer = this.modifySelectedIndexI(buffer, key, valueList);

            objectStorage.put(key, buffer.toString());
        } catch (Exception exc) {
            Logger.log(exc);
        }

        return buffer.toString();
    }

    /**
     * FormField内容部分DefaultValue値を変更する
     *
     * @param
     * @return String
     */
    private String modifyDV(String oneObject, String value) {
        // Replaces the first parenthesised string after "/DV (" with the given value as is,
        // without escaping, and returns the result without storing it.
        int vAttrIndex, openBraceIndex, closeBraceIndex, nextAttrIndex, dblarrowIndex;
        StringBuffer buffer = new StringBuffer(oneObject);

        vAttrIndex = oneObject.indexOf("/DV (");
        openBraceIndex = oneObject.indexOf("(", vAttrIndex);
        closeBraceIndex = oneObject.indexOf(")", vAttrIndex);
        nextAttrIndex = oneObject.indexOf("/", vAttrIndex + 1);
        dblarrowIndex = oneObject.indexOf(">>", vAttrIndex);

        buffer = VersionUtil.replace(buffer, openBraceIndex,
                                     closeBraceIndex + 1,
                                     "(" + value + ")");

        return buffer.toString();
    }

    /**
     * テキスト表示部分のストリームを作成する
     */
    private String composeTextDisplay(String value, int fontSize, String baseFontName, int fieldLength, int height, int alignment, boolean multiLine, boolean comb, int maxLen) {
        // Integer width and height are widened to float; TrueType glyph output is off in this
        // overload.
        return composeTextDisplay(value, fontSize, baseFontName, fieldLength, height, alignment, multiLine, comb, maxLen, false);
    }
    /**
     * テキスト表示部分のストリームを作成する
     */
    private String composeTextDisplay(String value,
                                      int fontSize,
                                      String baseFontName,
                                      float fieldLength,
                                      float height,
                                      int alignment,
                                      boolean multiLine,
                                      boolean comb,
                                      int maxLen,
                                      boolean useTTF) {
        // Builds the text part of an appearance stream in PDF content operators. Multi-line text
        // is wrapped by FormUtil and each line drawn in its own BT/ET block. A single line is
        // reordered when bidirectional and centred vertically. Comb fields draw each character
        // centred in its own cell. With useTTF, text goes out as glyph-id hex strings from the
        // FontController; otherwise as escaped literal strings. Errors are logged and the text
        // built so far is returned.
        StringBuffer buf = new StringBuffer();
        float currentHeight = 0;
        try {
            if ( multiLine ) {
                Vector lineList = FormUtil.wrapAndSeparateLines(
                                                                value,
                                                                fontSize,
                                                                baseFontName,
                                                                fieldLength,
                                                                -1.0F,
                                                                fontFactory,
                                                                alignment);

                for ( int i = 0; i < lineList.size(); ++i ) {
                    // Baselines step down one font size per line from 1 below the top: with height
                    // 40 and size 10 the first three lines sit at 29, 19 and 9.
                    currentHeight = height - 1 - ( fontSize * (i+1) );
                    String oneLineValue = (String) lineList.elementAt(i);
                    buf.append("BT\r");
                    buf.append(getStartingPosition(oneLineValue, (float) fontSize, baseFontName, fieldLength, currentHeight, alignment, comb, maxLen));
                    if(useTTF) {
                        Object val = fontFactory.getGlyfID(baseFontName, oneLineValue);
                        if(val instanceof String) {
                            buf.append("<");
                            buf.append(val);
                            buf.append("> Tj\r");
                        }
                        else if(val.getClass().isArray()) {
                            // The array form mixes hex glyph strings, Integer[] position
                            // adjustments and other items; each adjustment closes the current TJ
                            // array and moves by x/1000 and -y/1000 of the font size, so {500,
                            // 200} at size 10 gives "5.0 -2.0 Td".
                            Object[] vals = (Object[])val;
                            buf.append("[");
                            for(Object elem:vals) {
                                if(elem instanceof String) {
                                    buf.append("<");
                                    buf.append(elem);
                                    buf.append(">");
                                }
                                else if(elem instanceof Integer[]) {
                                    buf.append("] TJ\r");
                                    buf.append(((Integer[])elem)[0]/ 1000f * fontSize + " ");
                                    buf.append(-((Integer[])elem)[1]/ 1000f * fontSize + " ");
                                    buf.append("Td\r");
                                    buf.append("[");    
                                }
                                else
                                    buf.append(elem); //others
                            }
                            buf.append("] TJ\r"); 
                        }
                    }
                    else {
                        buf.append("(");
                        oneLineValue = PDFString.escape(oneLineValue);
                        buf.append(oneLineValue);
                        buf.append(") Tj\r");
                    }
                    buf.append("ET\r");
                }
            } else {
                // handle bidirection
                boolean isBidiData = Bidi.isBidiString(value);
                if (isBidiData) {
                  Bidi bidi = new Bidi();

                  // Alignment 0 is left in getStartingPosition, and left-aligned text also sets
                  // Bidi mode 0.
                  if (alignment == 0) {
                    bidi.setMode(0);
                  }

                  String locale = fontFactory.getLocale();
                  if (locale != null) {
                    bidi.setLocale(locale);
                  }
                  value = bidi.process(value);
                }
                
                float ascent = fontFactory.getAscent(baseFontName, fontSize);

                // 縦方向中央に配置する
                currentHeight = (height - ascent) / 2;

                // 非常に小さい値の場合0に
                if (Math.abs(currentHeight) < 0.001) {
                    currentHeight = 0;
                }
                
                buf.append("BT\r");
                String startPos = getStartingPosition(value, (float) fontSize, baseFontName, fieldLength, currentHeight, alignment, comb, maxLen);
                buf.append(startPos);
                
                if(comb && maxLen > 0) {
                  // Each character gets a cell of fieldLength / maxLen; input beyond maxLen
                  // characters is not drawn.
                  float combWidth = fieldLength / maxLen;
                  float xPos = 0;
                  int len = value.length() > maxLen ? maxLen : value.length();
                  for (int i = 0; i < len; i++) {
                    
                    float charWidth = fontFactory.getWidth(baseFontName, value.charAt(i), fontSize);

                    // Td moves relative to the previous Td origin, so each step adds the rest of
                    // the previous cell to half the spare room of this one. With cells of 20 and
                    // glyph widths 8 and 10, the moves are 6 and then 14 + 5 = 19, putting the
                    // second glyph at 25, centred in the 20–40 cell.
                    xPos += (combWidth - charWidth) / 2;
                    buf.append(xPos + " 0 Td\r");
                        
                    if(useTTF) {
                        Object val = fontFactory.getGlyfID(baseFontName, value.substring(i,i+1));
                        if(val instanceof String) {
                            buf.append("<");
                            buf.append(val);
                            buf.append("> Tj\r");
                        }
                        else if(val.getClass().isArray()) {
                            Object[] vals = (Object[])val;
                            buf.append("[");

                            for(Object elem:vals) {
                                if(elem instanceof String) { //hex string
                                    buf.append("<");
                                    buf.append(elem);
                                    buf.append(">");
                                }
                                else if(elem instanceof Integer[]) { //spacing Td
                                    buf.append("] TJ\r");
                                    buf.append(((Integer[])elem)[0]/ 1000f * fontSize + " ");
                                    buf.append(-((Integer[])elem)[1]/ 1000f * fontSize + " ");
                                    buf.append("Td\r");
                                    buf.append("[");    
                                }
                                else
                                    buf.append(elem); //others
                            }
                            buf.append("] TJ\r");
                        }
                    }
                    else {
                        buf.append("(");
                        String c = PDFString.escape(value.substring(i,i+1));
                        buf.append(c);
                        buf.append(") Tj\r");
                    }
                    xPos = charWidth + (combWidth - charWidth) / 2;
                  }
                } else {
                    // Non-comb glyph arrays from the font controller are written as one TJ array;
                    // every item that is not a hex string is appended as it is.
                    if(useTTF) {
                        Object val = fontFactory.getGlyfID(baseFontName, value);
                        if(val instanceof String) {
                            buf.append("<");
                            buf.append(val);
                            buf.append("> Tj\r");
                        }
                        else if(val.getClass().isArray()) {
                            Object[] vals = (Object[])val;
                            buf.append("[");
                            for(Object elem:vals) {
                                if(elem instanceof String)  {//hex string
                                    buf.append("<");
                                    buf.append(elem);
                                    buf.append(">");
                                }
                                else
                                    buf.append(elem); //Td or others
                            }
                            buf.append("] TJ\r");
                        }                    }
                    else {
                        buf.append("(");
                        value = PDFString.escape(value);
                        buf.append(value);
                        buf.append(") Tj\r");
                    }
                }
                buf.append("ET\r");
            }
        } catch (Exception exc) {
            Logger.log(exc);
        }
        return buf.toString();
    }

    /**
     * Returns "x y TD\r" for the first line. Left alignment always uses x = 1, and any computed x
     * of zero or less also falls back to 1. Comb fields place whole cells: for maxLen 10, 3
     * characters and cells of 15, centre gives (7 / 2) * 15 = 45 by integer division, and right
     * gives 105. Other fields use the measured text width.
     */
    private String getStartingPosition(String value, float fontSize, String baseFontName, float fieldLength, float height, int alignment, boolean comb, int maxLen) {
        StringBuffer buf = new StringBuffer();
        
        if(comb && maxLen > 0) {
          float combWidth = fieldLength / maxLen;
          int numChars = value.length() > maxLen? maxLen : value.length();
          float xPos = 0;
          
          switch(alignment) {
              case 0: // left
                  buf.append("1");
                  break;
              case 1: // center
                  xPos = (maxLen - numChars) / 2 * combWidth;
                  if (xPos > 0) {
                      buf.append(Float.toString(xPos));
                  } else {
                      buf.append("1");
                  }
                  break;
              case 2: // right
                  xPos =  (maxLen - numChars) * combWidth;
                  if (xPos > 0) {
                      buf.append(Float.toString(xPos));
                  } else {
                      buf.append("1");                            
                  }                    
                  break;
              default:
          }                
        } else {
          float textWidth = fontFactory.getTextWidth(baseFontName, value, fontSize);
          float xPos = 0;
          switch(alignment) {
              case 0: // left
                  buf.append("1");
                  break;
              case 1: // center
                  xPos =  ( fieldLength - textWidth ) / 2;
                  if (xPos > 0) {
                      buf.append(Float.toString(xPos));
                  } else {
                      buf.append("1");
                  }
                  break;
              case 2: // right
                  // The extra 1 keeps right-aligned text one unit off the right edge, matching the
                  // 1-unit left margin.
                  xPos = fieldLength - textWidth - 1;
                  if (xPos > 0) {
                      buf.append(Float.toString(xPos));
                  } else {
                      buf.append("1");
                  }
                  break;
              default:
          }
        }
        
        buf.append(" " + Float.toString(height) + " TD\r");
        
        return buf.toString();
    }

    /**
     * Stream length as FormUtil resolves it from the stored object and the object table.
     */
    private int getLengthOfStream(Integer key) {
        String pdfObject = (String) objectStorage.get(key);
        return FormUtil.getLengthOfStream(pdfObject, objectStorage);
    }

    /**
     * Returns the /Filter value trimmed, or the inside of a filter array: "[/FlateDecode]" gives
     * "/FlateDecode", while a two-filter array gives both names, which changeAP does not match to
     * /FlateDecode.
     */
    private String getFilterValue(int startIdx, String pdfObject) {
        String filterValue = FPUtil.getPDFAttributeValue(startIdx, pdfObject);
        if ( filterValue == null )
            return filterValue;
        int arrayStIdx = filterValue.indexOf('[');
        if ( arrayStIdx != -1 ) {
            int arrayEdIdx = filterValue.indexOf(']');
            return filterValue.substring(arrayStIdx+1,arrayEdIdx).trim();
        } else {
            return filterValue.trim();
        }
    }

    /**
     * Rewrites one widget's appearance object: the value is formatted, a /FlateDecode stream is
     * inflated, the stream body is replaced with new text, the font is added to /Resources, the
     * body is deflated again if needed and /Length is updated. Any other filter is logged at level
     * 5 and the object is left unchanged.
     */
    private void changeAP(Integer widgetKey,
                          Integer apKey,
                          String newValue,
                          Hashtable fontInfo,
                          Integer fieldKey,
                          Hashtable fieldInfo,
                          int alignment,
                          boolean multiLine,
                          boolean comb,
                          int maxLen) {
        Integer fontKey = (Integer)fontInfo.get("FontKey");
        String baseFontName = (String)fontInfo.get("BaseFontName");
        int fontSize = ((Integer)fontInfo.get("FontSize")).intValue();
        String fontName = (String)fontInfo.get("FontName");
        String colorInfo = (String)fontInfo.get("FontColor");

        // Fields the collector marked with FieldLinkSource are drawn in blue for both stroke and
        // fill.
        if ( fieldInfo != null && fieldInfo.get("FieldLinkSource") != null ) {
            colorInfo = "0 0 1 RG 0 0 1 rg";
        }
        
        // Formatting uses the widget's own format action, so widgets of one field can show the
        // same value differently.
        newValue = FormUtil.applyFormat(widgetKey, newValue, objectStorage, mLocale, mTimeZone);

        boolean useTTF = false;
        // When the base font is a TrueType font handled by the controller, its object key and
        // resource alias replace the field's font.
        useTTF = fontFactory.isTTFUsed(baseFontName);
        if(useTTF) {
            fontKey = fontFactory.getTTFKey(baseFontName);
            fontName = fontFactory.getTTFAliasName(baseFontName);
        }
        
        // Recorded before writing, including a null key, so a later widget sharing this appearance
        // object gets a new one.
        apKeyStorage.addElement(apKey);
        if ( apKey != null ) {
            String apObject = (String) objectStorage.get(apKey);
            
            // if in AP /Filter /FlateDecode is used
            boolean flateDecode = false;
            int filterStIdx = apObject.indexOf("/Filter");
            // Length and start are taken from the stored, still-compressed object so the
            // compressed bytes can be cut out exactly.
            int lengthOfStream = getLengthOfStream(apKey);
            int startIdxOfStream = FormUtil.getStartIdxOfStream((String) objectStorage.get(apKey));
            if ( filterStIdx != -1 ) {
                String filterValue = getFilterValue(filterStIdx + 7, apObject);
                if ( "/FlateDecode".equals(filterValue) ) {
                    flateDecode = true;
                    try {
                        String compressedData = apObject.substring(startIdxOfStream,startIdxOfStream+lengthOfStream);
                        // Bytes are carried as ISO-8859-1 characters so each char maps to one byte
                        // both ways.
                        String uncompressedData = new String(
                                                             InflateFilter.inflate(compressedData.getBytes("iso-8859-1")),
                                                             "iso-8859-1");
                        StringBuffer apBuffer = new StringBuffer(apObject);
                        // The inflated object is stored at once, so the later steps work on
                        // uncompressed text.
                        apBuffer = VersionUtil.replace(apBuffer, startIdxOfStream, startIdxOfStream+lengthOfStream, uncompressedData);
                        apObject = apBuffer.toString();
                        objectStorage.put(apKey, apObject);
                    } catch (Exception exc) {
                        Logger.log("when uncompressing data, error is happened", 4);
                        return;
                    }
                } else if ( filterValue != null && !"".equals(filterValue) ) {
                    StringBuffer errorBuf = new StringBuffer();
                    errorBuf.append("[");
                    errorBuf.append(filterValue);
                    errorBuf.append("] ");
                    errorBuf.append("compression is not supported by PDFFormProcessor.");
                    Logger.log(errorBuf.toString(), 5);
                    return;
                }
            }
            
            
            StringBuffer buf = new StringBuffer(apObject);
            if(lengthOfStream == 0)
                lengthOfStream = 1;
            try {
                // Replaces from the start of the stream data to its end with the newly composed
                // body.
                buf = VersionUtil.replace(
                                            buf, startIdxOfStream
                                            , FormUtil.getEndOfStream(apObject),
                                            composeAPStreamBody(apKey,
                                                                fontName,
                                                                baseFontName,
                                                                fontSize,
                                                                alignment,
                                                                newValue,
                                                                colorInfo,
                                                                multiLine,
                                                                comb,
                                                                maxLen,
                                                                useTTF));
            } catch(Exception exc) {
                Logger.log(exc);
            }
            buf = addFontInfoToResources(buf, fontKey, fontName);
            apObject = buf.toString();
            objectStorage.put(apKey, apObject);
            
            // if in AP /Filter /FlateDecode is used and value is changed
            int streamIdx = FormUtil.getStartIdxOfStream(apObject);
            int endStreamIdx = FormUtil.getEndOfStream(apObject);

            // Uncompressed body length, kept as the /Length value when no deflate follows.
            int length = endStreamIdx - streamIdx;

            if ( flateDecode ) {
                try {
                    String streamBody = apObject.substring(streamIdx, endStreamIdx);
                    String compressedBody = new String(
                                                       DeflateFilter.deflate(streamBody.getBytes("iso-8859-1")),
                                                       "iso-8859-1");

                    // As ISO-8859-1 chars, the string length equals the compressed byte count.
                    length = compressedBody.length();
                    buf = VersionUtil.replace(buf, streamIdx, endStreamIdx, compressedBody);
                    apObject = buf.toString();
                } catch (Exception exc) {
                    Logger.log("When compressing stream data again, error is happened...........", 4);
                    Logger.log(exc);
                }
            }

            // The value after the first "/Length" is replaced through the end of a number or
            // reference, so "/Length 12 0 R" becomes a direct number.
            int lengthAttrIdx = apObject.indexOf("/Length");
            int startLengthIdx = apObject.indexOf(" ", lengthAttrIdx)+1;
            int endLengthIdx = PDFObjectTokenizer.getRefOrNumberEndIdx(startLengthIdx,apObject.length(),apObject);
            buf = VersionUtil.replace(buf, startLengthIdx, endLengthIdx, Integer.toString(length));
            objectStorage.put(apKey, buf.toString());
        }
    }

    /**
     * Returns font info able to draw the text, using mNewFontTable as the alternate font source.
     */
    private Hashtable checkTextAndObtainFontInfo(Hashtable currentFontTable, String text) {
      return FormUtil.checkTextAndObtainFontInfo(currentFontTable, mNewFontTable, fontFactory, text);
    }

    /**
     * changeAPの呼出<br>
     *
     * @param key オブジェクト番号
     * @param newValue 新たに変更すべき値
     */
    private void changeAP(Integer key, String newValue) throws Exception {
        // Passes no field name, so no collector field info is read and the dotted-name rule for
        // new appearance objects does not apply.
        changeAP(null, key, newValue);
    }
    
    /**
     * Gathers font, alignment, multi-line, comb and maximum-length settings from the field, then
     * redraws each widget. A field without its own /AP uses its kids: the first kid gives font and
     * appearance. Each kid of a multi-kid field is drawn separately with its own alignment when it
     * has one. A new appearance object is created when a widget has none or shares one already
     * written in this pass.
     */
    private void changeAP(String fieldName, Integer key, String newValue) throws Exception {
        Integer fontKey;
        int
            parentNo = key.intValue();
        String oneObject = (String) objectStorage.get(key);
        Vector widgetKeys = null;
        Hashtable fieldInfo = null;
        
        Integer apKey = FormUtil.getAPRef(oneObject);
        Hashtable fontInfo = getFontInfo(key);
        int alignment = FormUtil.getAlignment(key, objectStorage);
        boolean isMultiLine = FormUtil.allowMultiLine(key, objectStorage);
        // Field flag bit 25 is the Comb flag of text fields.
        boolean isComb = FormUtil.getFfValue(key, objectStorage, 25);
        int maxLen  = FormUtil.getMaxLen(key, objectStorage);

        // A null name makes Hashtable.get throw; the catch leaves fieldInfo null, which changeAP
        // treats as having no link colour.
        try {
            fieldInfo = (Hashtable)formCollector.getFieldInfo().get(fieldName);
        } catch ( Exception exc ) {}
            
        if (apKey == null) {
             widgetKeys = FormUtil.getKidsObjNo((String)objectStorage.get(key));
            if ( widgetKeys != null && widgetKeys.size() != 0 ) {
                Integer firstKid = (Integer)widgetKeys.elementAt(0);
                Hashtable tempFontInfo = getFontInfo(firstKid);
                if ( tempFontInfo != null )
                    fontInfo = tempFontInfo;
                apKey = FormUtil.getAPRef((String)objectStorage.get(firstKid));
                parentNo = firstKid.intValue();
            }
        }
        // Falls back to a copy of the collector's default font, sized from the field when it gives
        // a non-zero size; the copy keeps the shared default unchanged.
        if ( fontInfo == null ) {
            fontInfo = (Hashtable)formCollector.getDefaultFontTable().clone();
            float fontSize = FormUtil.getFontSize(key, objectStorage);
            if ( fontSize != 0 )
                fontInfo.put("FontSize", new Integer(Math.round(fontSize)));
        }
        // May swap the font for one that covers the characters of the value; the font key is read
        // afterwards so the swapped font is used.
        fontInfo = checkTextAndObtainFontInfo(fontInfo, newValue);
        fontKey = (Integer)fontInfo.get("FontKey");
        // Adjusts the size in fontInfo, so every widget below is drawn at the adjusted size.
        FormUtil.adjustFontSize(fontInfo, key, newValue, objectStorage, fontFactory);
        if( widgetKeys != null && widgetKeys.size() > 1 ) {
            int widgetKeysSize = widgetKeys.size();
            for ( int x = 0 ; x < widgetKeysSize; x++ ) {
                Integer currentKid = (Integer)widgetKeys.elementAt(x);
                apKey = FormUtil.getAPRef((String)objectStorage.get(currentKid));
                parentNo = currentKid.intValue();
                int widgetAlignment = alignment;
                if ( FormUtil.isAlignmentSpecified(currentKid, objectStorage) ) {
                    widgetAlignment = FormUtil.getAlignment(currentKid, objectStorage);
                }

                // make sure every widget does have AP stream.
                if (apKey == null || apKeyStorage.contains(apKey)) {
                    // Builds a new appearance object for this widget, so widgets no longer share a
                    // stream that already holds this value.
                    apKey = FormUtil.createAP(new Integer(parentNo), fontKey, new Integer(0), pdfParser);
                }
                changeAP(currentKid,
                         apKey,
                         newValue,
                         fontInfo,
                         key,
                         fieldInfo,
                         widgetAlignment,
                         isMultiLine,
                         isComb,
                         maxLen);
            }
        } else {
            // Dotted field names also always get a new appearance object on the single-widget
            // path.
            if (apKey == null || apKeyStorage.contains(apKey) ||
                (fieldName != null && fieldName.indexOf('.') != -1)) {
                apKey = FormUtil.createAP(new Integer(parentNo), fontKey, new Integer(0), pdfParser);
            }
            changeAP(key, apKey, newValue, fontInfo, key, fieldInfo, alignment, isMultiLine, isComb, maxLen);
        }
    }

    /**
     * Evaluates the widget's AFSimple_Calculate action: the first quoted argument is the operator
     * and the rest are field names. Operands come from paramPairTable; fields not present there
     * are skipped, and calculated operands are evaluated first and their results stored. Returns
     * null only when there is no calculation action; otherwise Double.toString of the result, for
     * example "7.5".
     */
    private String getValueOfAFSimple_Calculate(Integer widgetKey, Hashtable paramPairTable, Vector usedStorage) {
        double result = 0d;
        try {
            Hashtable templateFieldInfo = this.formCollector.getFieldInfo();
            // Marked before recursing, so a field that refers back to itself, directly or through
            // others, is not evaluated again.
            usedStorage.addElement(widgetKey);
            Integer calcKey = FormUtil.getCalculationKey(widgetKey, objectStorage);
            if ( calcKey == null )
                return null;            
            String calcObj = (String)objectStorage.get(calcKey);
            Vector args = parseArgsOfAFSimple_Calculate(calcObj);
            String operator = args.size() != 0 ? (String)args.elementAt(0) : null;
            if ( operator != null ) {
                Vector operands = new Vector();
                for ( int i = 1; i < args.size(); i++ ) {
                    String subFieldName = (String)args.elementAt(i);
                    Hashtable eachFieldInfo = (Hashtable)templateFieldInfo.get(subFieldName);
                    Hashtable eachTable = (Hashtable)paramPairTable.get(subFieldName);
                    if ( eachTable != null ) {
                        Vector widgetKeys = (Vector)eachFieldInfo.get("WidgetKeys");
                        Integer subWidgetKey = null;
                        if ( widgetKeys != null && widgetKeys.size() != 0 ) {
                            subWidgetKey = (Integer)widgetKeys.elementAt(0);
                        } else {
                            subWidgetKey = (Integer)eachFieldInfo.get("FieldKey");
                        }
                        // An operand that is itself calculated is evaluated now, so its fresh
                        // value is used rather than its supplied one.
                        if ( subWidgetKey != null && usedStorage.indexOf(subWidgetKey) == -1 ) {
                            String newValue = getValueOfAFSimple_Calculate(subWidgetKey, paramPairTable, usedStorage);
                            if ( newValue != null ) {
                                eachTable.put("FieldValue", newValue);
                            }
                        }
                        subWidgetKey = null;
                        widgetKeys = null;
                        operands.addElement(eachTable.get("FieldValue"));
                    }
                }
                // SUM treats unparsable operands as 0: "3", "abc" and "4.5" give 7.5.
                if ( "SUM".equalsIgnoreCase(operator) ) {
                    for (int j = 0; j < operands.size(); ++j) {
                        double eachValue = 0d;
                        try {
                            eachValue = VersionUtil.parseDouble((String)operands.elementAt(j));
                        } catch (NumberFormatException nfe) {
                            eachValue = 0.0d;
                        }
                        result += eachValue;
                    }
                } else if ( "PRD".equalsIgnoreCase(operator) ) {
                    float tempVal = 1;
                    for ( int j=0; j < operands.size(); j++ ) {
                        tempVal *= VersionUtil.parseFloat((String)operands.elementAt(j));
                    }
                    if ( operands.size() > 1 )
                        result = tempVal;
                } else if ( "AVG".equalsIgnoreCase(operator) ) {
                    for ( int j = 0 ; j < operands.size(); j++ ) {
                        result += VersionUtil.parseFloat((String)operands.elementAt(j));
                    }
                    if ( operands.size() > 1 )
                        result = (float)(result / operands.size());
                } else if ( "MIN".equalsIgnoreCase(operator) ) {
                    for ( int j = 0; j < operands.size(); j++ ) {
                        if ( j == 0 )
                            result = VersionUtil.parseFloat((String)operands.elementAt(j));
                        else {
                            float tempVal = VersionUtil.parseFloat((String)operands.elementAt(j));
                            result = ( result > tempVal ) ? tempVal : result;
                        }
                    }
                } else if ( "MAX".equalsIgnoreCase(operator) ) {
                    for ( int j = 0; j < operands.size(); j++ ) {
                        if ( j == 0 )
                            result = VersionUtil.parseFloat((String)operands.elementAt(j));
                        else {
                            float tempVal = VersionUtil.parseFloat((String)operands.elementAt(j));
                            result = ( result < tempVal ) ? tempVal : result;
                        }
                    }
                }
            }
        } catch (Exception exc) {
            Logger.log("widgetKey -> " + widgetKey.toString(), 1);
            Logger.log(exc);
        }
        return Double.toString(result);
    }

    /**
     * Extracts every double-quoted string between the "(" after AFSimple_Calculate and the first
     * "\)". The script sits inside a PDF literal string, where its parentheses are escaped. For
     * "AFSimple_Calculate\("SUM", new Array \("A", "B"\)\)" the result is SUM, A, B. Returns an
     * empty vector when the function is absent.
     */
    private Vector parseArgsOfAFSimple_Calculate(String calcObj) {
        Vector result = new Vector();
        try {
            int functionIdx = calcObj.indexOf("AFSimple_Calculate");
            if ( functionIdx != -1 ) {
                int bracketStIdx = calcObj.indexOf("(", functionIdx);
                int bracketEdIdx = calcObj.indexOf("\\)", functionIdx);
                String argumentStr = calcObj.substring(bracketStIdx+1,bracketEdIdx);
                // The first pass only finds the first pair of quotes; each later pass stores the
                // pair found before it and looks for the next, so the loop ends when no opening
                // quote is left.
                int dblQtStIdx = 0;
                int dblQtEdIdx = -1;
                while ( dblQtStIdx != -1 ) {
                    if ( dblQtEdIdx != -1 ) {
                        String fieldName = argumentStr.substring(dblQtStIdx+1,dblQtEdIdx);
                        result.addElement(FormUtil.removeLineSeparator(fieldName));
                    }
                    dblQtStIdx = argumentStr.indexOf("\"",dblQtEdIdx+1);
                    dblQtEdIdx = argumentStr.indexOf("\"",dblQtStIdx+1);
                }
            }
        } catch (Exception exc) {
            Logger.log(exc);
        }
        return result;
    }

	/**
	 * Delegates to FormUtil.handleSepStyleAndCurrency with separator style 0 and "$" as the
	 * currency symbol.
	 */
	private String composeAFNumberFormat(String value) {
		return FormUtil.handleSepStyleAndCurrency(value, 0, "$", true);
	}

    /**
     * Same as the main overload with TrueType glyph output off.
     */
    private String composeAPStreamBody(Integer key,
                                       String fontName,
                                       String baseFontName,
                                       int fontSize,
                                       int alignment,
                                       String newValue,
                                       String colorInfo,
                                       boolean multiLine,
                                       boolean comb,
                                       int maxLen) {
        return composeAPStreamBody(key,
                                   fontName,
                                   baseFontName,
                                   fontSize,
                                   alignment,
                                   newValue,
                                   colorInfo,
                                   multiLine,
                                   comb,
                                   maxLen,
                                   false);
    }
    /**
     * Builds a new stream body from the /BBox size, keeping drawing that comes before the old
     * "/Tx" marked content. The body is " /Tx BMC", the colour or "0 g", a BT block that sets the
     * font, the text from composeTextDisplay, and "EMC". Errors are logged and the body built so
     * far is returned.
     */
    private String composeAPStreamBody(Integer key,
                                       String fontName,
                                       String baseFontName,
                                       int fontSize,
                                       int alignment,
                                       String newValue,
                                       String colorInfo,
                                       boolean multiLine,
                                       boolean comb,
                                       int maxLen,
                                       boolean useTTF) {

        StringBuffer result = new StringBuffer();
        try {
            String apObj = (String)objectStorage.get(key);
            int bboxOffset = apObj.indexOf("/BBox");
            int bboxStIdx = apObj.indexOf("[", bboxOffset) + 1;
            int bboxEdIdx = apObj.indexOf("]", bboxOffset);
            StringTokenizer bboxToken = new StringTokenizer(apObj.substring(bboxStIdx,bboxEdIdx));
            // The first two /BBox numbers are skipped; the third and fourth serve as width and
            // height.
            bboxToken.nextToken(); // only want to get width/height
            bboxToken.nextToken();
            float fieldWidth = (new Float(bboxToken.nextToken())).floatValue();
            float height = (new Float(bboxToken.nextToken())).floatValue();
            int streamIdx = FormUtil.getStartIdxOfStream(apObj);
            int endstreamIdx = FormUtil.getEndOfStream(apObj);
            // Old content is kept only when the stream is longer than 15 characters. Up to "/Tx"
            // when it lies more than 10 characters past the stream start; the whole old stream
            // when there is no "/Tx".
            if ( streamIdx != -1 && (endstreamIdx - streamIdx) > 15 ) {
                int txIdx = apObj.indexOf("/Tx");
                if ( txIdx != -1 && (txIdx - streamIdx) > 10 ) {
                    result.append(apObj.substring(streamIdx, txIdx));
                } else if ( txIdx == -1 ) {
                    result.append(apObj.substring(streamIdx, endstreamIdx));
                }
            }
            result.append(" /Tx BMC ");
            if (colorInfo != null) {
                result.append(colorInfo);
            } else {
                result.append("0 g");
            }
            result.append("\rBT\r");
            result.append(fontName + " " + Integer.toString(fontSize) + " Tf\r" + "ET\r");
            result.append(composeTextDisplay(newValue, fontSize, baseFontName, fieldWidth, height, alignment, multiLine, comb, maxLen, useTTF));
            result.append("EMC");
        } catch (Exception exc) {
            Logger.log(exc);
        }
        return result.toString();
    }

    /**
     * Adds "name key gen R" for the font to the /Resources /Font dictionary. Without /Font it
     * inserts a new /Font dictionary right after the resources' "<<". An existing /Font without
     * the name gets the entry before its first ">>", for example " /Helv 12 0 R >>". Errors are
     * logged and the buffer returned as it was.
     */
    private StringBuffer addFontInfoToResources(StringBuffer buf, Integer fontKey, String fontName) {
        try {
            String apObj = buf.toString();
            int resIdx = apObj.indexOf("/Resources") + 10;
            int resStIdx = apObj.indexOf("<<", resIdx);
            int fontIdx = apObj.indexOf("/Font", resIdx);
            if ( fontIdx == -1 ) {
                // The generation number is read from reuseNumbers at the same index as fontKey in
                // objectNumbers.
                buf = VersionUtil.replace(buf, resStIdx, resStIdx+2, "<< /Font << " + fontName + " " + fontKey.toString() + " " + this.reuseNumbers.elementAt(this.objectNumbers.indexOf(fontKey)) + " R >> ");
            } else {
                int fontNameIdx = apObj.indexOf(fontName);
                int fontEdIdx = apObj.indexOf(">>", fontIdx);
                if ( fontNameIdx == -1 ) {
                    buf = VersionUtil.replace(buf, fontEdIdx, fontEdIdx+2, " " + fontName + " " + fontKey.toString() + " " + this.reuseNumbers.elementAt(this.objectNumbers.indexOf(fontKey)) + " R >>");
                } else {
                    int streamIdx = apObj.indexOf("stream");
                    // A name found only after the "stream" keyword occurs in content, not in the
                    // dictionary, so the entry is still added.
                    if ( streamIdx != -1 && streamIdx < fontNameIdx ) {
                        buf = VersionUtil.replace(buf, fontEdIdx, fontEdIdx+2, " " + fontName + " " + fontKey.toString() + " " + this.reuseNumbers.elementAt(this.objectNumbers.indexOf(fontKey)) +" R >>");
                    }
                }
            }
        } catch (Exception exc) {
            Logger.log(exc);
        }
        return buf;
    }

    /**
     * parent objectの最後のkid object番号を返す
     * @param parentKey parent object number
     * @return kid object number
     */
    private Integer getKidObjNo(Object parentKey) {
        // Returns null when the object has no /Kids or cannot be read.
        try {
            String parentObj = (String) objectStorage.get(parentKey);
            int kidOffset = parentObj.indexOf("/Kids");
            if ( kidOffset == -1 )
                return null;
            Vector widgetKeys =
                FormUtil.parseArrayWithRef(FormUtil.getArray(kidOffset,
                                                             parentObj));
	    return (Integer)widgetKeys.elementAt(widgetKeys.size() - 1);
        } catch (Exception exc){
            Logger.log(exc);
            return null;
        }
    }
    
    /**
     * Reads font info from the field first, so FormUtil.getFieldInfo gets the field's own font
     * when it has one.
     */
    public Hashtable getFieldInfo(Integer fieldKey) {
        return getFieldInfo(getFontInfo(fieldKey), fieldKey);
    }
    
    public Hashtable getFieldInfo(Hashtable fontInfo, Integer fieldKey) {
        // Without field font info, the document's default font from the root object is used.
        if (fontInfo == null) {
            fontInfo = FormUtil.getDefaultFontInfo(
                                          this.pdfParser.getRootKey(),
                                          this.objectNumbers,
                                          this.objectStorage);
        }
        return FormUtil.getFieldInfo(fontInfo, fieldKey, objectStorage);
    }
    
    /**
     * All font lookups go through the shared fontCache built in the constructor.
     */
    protected Hashtable getFontInfo(Integer fieldKey) {
        return FormUtil.getFontInfo(fieldKey,
                                    this.objectNumbers,
                                    this.objectStorage,
                                    this.fontCache);
    }

    /**
     * Selection sort on labels with String.compareTo, moving each internal value with its label.
     * Labels [b, a, c] with values [2, 1, 3] become [a, b, c] and [1, 2, 3]. Equal labels keep
     * their order because only a strictly smaller label is picked. Empty labels leave both vectors
     * unchanged.
     */
    public void sortValues(Vector internalValues, Vector labels) {
        if (labels.size() == 0) {
            return;
        }
        
        Vector labelsCopy = (Vector)labels.clone();
        Vector valuesCopy = (Vector)internalValues.clone();
        labels.removeAllElements();
        internalValues.removeAllElements();

        while (!labelsCopy.isEmpty()) {
            String smallest = (String)labelsCopy.firstElement();
            int smallestIndex = 0;
            // loop over subsequent elements
            for (int i = 1; i < labelsCopy.size(); i++) {
                String nextElement = (String)labelsCopy.elementAt(i);
                if (smallest.compareTo(nextElement) > 0) {
                    smallest = nextElement;
                    smallestIndex = i;
                }
            }
            labels.addElement(smallest);
            internalValues.addElement(valuesCopy.elementAt(smallestIndex));
            labelsCopy.removeElementAt(smallestIndex);
            valuesCopy.removeElementAt(smallestIndex);
        }
    }
    
    // Method to set the List of Value. Field is accessed by Name.
    public void setLOV(String fieldName, Vector internalValues, Vector labels) throws Exception {
        // An unknown field name is a FatalException, unlike the value setters, which only log.
        Integer objID = this.formCollector.getObjectID(fieldName);

        if (objID == null) {
            throw new FatalException("Field Name: '" + fieldName+ "' not found in template!");
        }
        
        String oneObject = (String)objectStorage.get(objID);
        int optIndex, dblarrowIndex, nextAttrIndex;
        StringBuffer buffer = new StringBuffer(oneObject);
        
        StringBuffer newOpt = new StringBuffer();
        optIndex = oneObject.indexOf("/Opt");
        dblarrowIndex = oneObject.lastIndexOf(">>");

        // get the number of grid/rows
        int size = internalValues.size();

        // Field flag bit 20 is the Sort flag of choice fields, so sorted lists are written in
        // label order.
        boolean shouldSort = FormUtil.getFfValue(objID, objectStorage, 20);
        if (shouldSort) {
          // sort values in order
          sortValues(internalValues, labels);
        }
      
        
        // Each option becomes a two-string array of escaped internal value and label, as in
        // "[[(a)(Apple)][(b)(Banana)]]".
        newOpt.append("[");
        for (int i = 0; i < size; i++) {
            String internalValue, label;
            internalValue =  PDFString.escape((String) internalValues.elementAt(i));
            label = PDFString.escape((String) labels.elementAt(i));                          
            newOpt.append("[");
            // internal value
            newOpt.append("(");
            newOpt.append(internalValue);
            newOpt.append(")");
            // label
            newOpt.append("(");
            newOpt.append(label);
            newOpt.append(")");            
            newOpt.append("]");
        }
        newOpt.append("]");

        if (optIndex != -1 ) {
            // The old /Opt is assumed to end before the next "/", and the walk back finds its last
            // "]" or ")" so any space before the next key is kept.
            nextAttrIndex = oneObject.indexOf("/", optIndex+1);
            int endOptIndex = nextAttrIndex - 1;
            
            // walk back to the end of the /Opt array
            while (oneObject.charAt(endOptIndex) != ']' && 
                   oneObject.charAt(endOptIndex) != ')') {
              endOptIndex--;
            }            
            buffer = VersionUtil.replace(buffer, optIndex, endOptIndex+1, " /Opt " + newOpt.toString());

        } else {
            buffer = VersionUtil.replace(buffer, dblarrowIndex, dblarrowIndex + 2, " /Opt " + newOpt.toString() + " >>");
        }
        
        // delete /V attribute since we always select an item.
        // The offsets are in oneObject; they shift when the /Opt edit above came before /V.
        int vIndex = oneObject.indexOf("/V");        
        // Removes "/V" and its value up to the next "/", so no stale selection stays once the
        // option list has changed.
        if (vIndex != -1) {
            nextAttrIndex = oneObject.indexOf("/", vIndex+1);
            // Offsets come from the unedited object, so when /Opt came first the change in length
            // is added: a 100-character object that grew to 130 shifts /V by 30.
            int shift = (optIndex != -1 && optIndex < vIndex) ? buffer.length() - oneObject.length() : 0;
            buffer = VersionUtil.replace(buffer, vIndex + shift, nextAttrIndex + shift, "");
        }

        objectStorage.put(objID, buffer.toString());
        
    }

    /**
       apObjectの/FlateDecodeストリームを解凍して、新しいapObjectを戻る。
       解凍しなかった場合はnullを戻る
    */
    public String replaceCompressedStream(String apObject, Integer apKey) throws Exception {
        // if in AP /Filter /FlateDecode is used
        int filterStIdx = apObject.indexOf("/Filter");
        // Returns the object with its /FlateDecode stream inflated, or null when there is no such
        // filter; it does not store the result, and inflate errors reach the caller.
        int lengthOfStream = FormUtil.getLengthOfStream(apObject, objectStorage);
        // The start offset comes from the stored copy of apKey, so apObject must be the same text
        // as that stored object.
        int startIdxOfStream = FormUtil.getStartIdxOfStream((String) objectStorage.get(apKey));
        if ( filterStIdx != -1 ) {
            String filterValue = getFilterValue(filterStIdx + 7, apObject);
            if ( "/FlateDecode".equals(filterValue) ) {
                String compressedData =
                    apObject.substring(startIdxOfStream,startIdxOfStream+lengthOfStream);
                String uncompressedData = new String(InflateFilter.inflate(compressedData.getBytes("iso-8859-1")), "iso-8859-1");
                StringBuffer apBuffer = new StringBuffer(apObject);
                apBuffer = VersionUtil.replace(apBuffer, startIdxOfStream, startIdxOfStream+lengthOfStream, uncompressedData);
                apObject = apBuffer.toString();
                return apObject;
            }
        }

        return null;
    }
    
    /**
     * RadioButton/CheckBox/ListBox/ComboBox/...ふフィールド属性の<BR>
     * "I"属性があれば、その値を変更する<BR>
     * @param oneObject StringBufferタイプobject
     * @param fieldKey フィールドオブジェクトキー
     * @param selectedValues 選択されたvectorであるまたはRadio/Singleには0,Check/Listには0..nまで
     *                       List/Comboには0..nまでの選択されたフィールドインデックス
     * @return 変更されたStringBufferobject
     */
    public StringBuffer modifySelectedIndexI(StringBuffer oneObject, Integer fieldKey, Vector selectedValues) {
      // Rewrites the first /I entry whose value is an array with the /Opt positions of the
      // selected values: with internal values [a, b, c] and selection [c, a] it becomes "/I[2 0]".
      // Selections not in /Opt are left out. /I entries holding a single value are skipped. Both
      // sides are compared in escaped PDF-string form.
      String oneObjectStr = oneObject.toString();
      String optData = getOptData(fieldKey);
      Vector internalValues = getInternalValues(optData);
      
      int indexOfI = oneObjectStr.indexOf("/I");
      // handle PDFs with multiple /I entries
      while (indexOfI != -1) {
        int nextAttrIndex = oneObjectStr.indexOf("/", indexOfI+1);
        String iData = oneObjectStr.substring(indexOfI+2, nextAttrIndex);
        if (iData.indexOf("[") == -1) {
          // single index / value
          indexOfI = oneObjectStr.indexOf("/I", nextAttrIndex);
          continue;
        }
        StringBuffer newIData = new StringBuffer();
        newIData.append("/I[");
        for (int i=0; i<selectedValues.size(); i++) {
          String selectedValue = (String)selectedValues.elementAt(i);
          int selectedIndex = internalValues.indexOf(selectedValue);
          if (selectedIndex != -1) {
              newIData.append(selectedIndex);
              if (i != selectedValues.size()-1) {
                newIData.append(" ");
              }
          }
        }
        newIData.append("]");
        oneObject = VersionUtil.replace(oneObject, indexOfI, nextAttrIndex, newIData.toString());
        // Only the first array-valued /I is changed.
        break;
      }
      return oneObject;
    }

    /**
     * /Optフィールドの値部分を取出す
     * @param fieldKeyフィールドオブジェクトキー
     * @return Opt文字列
     */
    public String getOptData(Integer fieldKey) {        
      // Returns the text from "/Opt" up to the next "/" or ">>" with whitespace outside
      // parentheses removed. "/Opt [ [(a) (Apple)] [(b) (Banana)] ]" gives
      // "/Opt[[(a)(Apple)][(b)(Banana)]]". Returns "" when there is no /Opt.
      String oneObject = (String)objectStorage.get(fieldKey);      
      int indexOfOpt = oneObject.indexOf("/Opt");
      
      // When /Opt is absent this search starts at 0, but the check below then returns "".
      int nextAttrIndex = oneObject.indexOf("/", indexOfOpt+1);

      if (nextAttrIndex == -1) {
          nextAttrIndex = oneObject.indexOf(">>", indexOfOpt + 1);          
      }
      
      if (indexOfOpt != -1 && nextAttrIndex != -1) {
        StringBuffer optOrig = new StringBuffer(oneObject.substring(indexOfOpt, nextAttrIndex));
        StringBuffer optNew =  new StringBuffer(optOrig.length());
        boolean insideParen = false;
        for (int i = 0; i < optOrig.length(); i++) {
          char c = optOrig.charAt(i);

          if (c == '(') {
            insideParen = true;
          }
          else if (c == ')') {
            insideParen = false;
          }
          
          // remove any whitespace outside of parentheses
          // that way the parsing is much easier below
          if (insideParen || !Character.isWhitespace(c)) {
              optNew.append(c);
          }
        }
        
        return optNew.toString();
      }
      
      return "";
    }

    /**
     * /Optフィールドの値文字列から各internal valuesを取出す
     * @param optData /Optフィールドの値文字列
     * @return string taype vector containing internal values
     */
    public Vector getInternalValues(String optData) {
      // Reads the first string of each "[(...)" pair, or every string of a flat "[(...)(...)]"
      // list: the pair example gives [a, b], "/Opt[(x)(y)]" gives [x, y]. Any other form gives an
      // empty vector.
      Vector internalValues = new Vector();
      if (optData.startsWith("/Opt[[")) {
        int indexOfNextElement = optData.indexOf("[(");
        while(indexOfNextElement != -1) {            
            int nextParen = optData.indexOf(")", indexOfNextElement+1);
            String value = optData.substring(indexOfNextElement+2, nextParen);
            internalValues.addElement(value);
            indexOfNextElement = optData.indexOf("[(", nextParen);
        }
      }
      else if (optData.startsWith("/Opt[(")) {        
        int indexOfNextElement = optData.indexOf("(");
        while(indexOfNextElement != -1) {            
            int nextParen = optData.indexOf(")", indexOfNextElement+1);
            String value = optData.substring(indexOfNextElement+1, nextParen);
            internalValues.addElement(value);
            indexOfNextElement = optData.indexOf("(", nextParen);
        }
      }
      
      return internalValues;
    }

    /**
     * /Optフィールドの値文字列からlabelを取出す
     * @param optData /Optフィールドの値文字列
     * @return string taype vector containing labels
     */
    public Vector getLabels(String optData) {
      // For pairs, takes the string after each ")(", which is the second string of a pair; after
      // whitespace removal a pair boundary reads ")][(", so it is not matched. The pair example
      // gives [Apple, Banana]. A flat list uses its values as labels.
      Vector labels = new Vector();
      if (optData.startsWith("/Opt[[")) {
        int indexOfNextElement = optData.indexOf(")(");
        while(indexOfNextElement != -1) {            
            int nextParen = optData.indexOf(")", indexOfNextElement+1);
            String value = optData.substring(indexOfNextElement+2, nextParen);
            labels.addElement(value);
            indexOfNextElement = optData.indexOf(")(", nextParen);
        }
      }
      else if (optData.startsWith("/Opt[(")) {
        labels = this.getInternalValues(optData);
      }
            
      return labels;
    }

    /**
     * /BBox 範囲 x_min y_min x_max y_max (float)
     *
     * @param apObject APオブジェクト
     * @return x_min y_min x_max y_max (float)
     */
    public float[] getBounds(StringBuffer apObject) {
        // Returns the four /BBox numbers in order; fewer than four numbers throw.
        float[] bounds = new float[4];
        String apObjectStr = apObject.toString();
        int bboxOffset = apObjectStr.indexOf("/BBox");
        int bboxStIdx = apObjectStr.indexOf("[", bboxOffset) + 1;
        int bboxEdIdx = apObjectStr.indexOf("]", bboxOffset);
        StringTokenizer bboxToken = new StringTokenizer(apObjectStr.substring(bboxStIdx,bboxEdIdx));
        bounds[0] = Float.valueOf(bboxToken.nextToken()).floatValue();
        bounds[1] = Float.valueOf(bboxToken.nextToken()).floatValue();
        bounds[2] = Float.valueOf(bboxToken.nextToken()).floatValue();
        bounds[3] = Float.valueOf(bboxToken.nextToken()).floatValue();
        return bounds;
    }

    /**
     * /BMCフィールドからclipped領域を取得する
     * 
     * @param apObject APオブジェクト
     * @param beforeStartOfMC  「/Tx BMC」の前に終わり文字数
     * @param bounds  /BBox内容
     * @return /Txの所記入範囲
     */
    public float[] getClippedBounds(StringBuffer apObject, int beforeStartOfMC, float[] bounds) {
        // Insets the box by the border found in the drawing before "/Tx BMC". Coordinates of re,
        // Td, TD, m and l and the line width of w are scanned; the largest x below half the width
        // or y below half the height becomes the inset. With bounds [0 0 100 20] and "1 1 98 18
        // re" the inset is 1, giving [1 1 98 18].
        float[] clipBounds = new float[4];
        float offset = 0;

        // In case we cannot find start position in parsing before MC, just use all the bounds.
        clipBounds[0] = bounds[0];
        clipBounds[1] = bounds[1];
        clipBounds[2] = bounds[2];
        clipBounds[3] = bounds[3];
        
        try {
            int streamIdx = FormUtil.getStartIdxOfStream(apObject.toString());

            // if object does not contain Text Field Data (parameter beforeStartOfMC < 0)... then 
            if(beforeStartOfMC < 0)
                beforeStartOfMC = FormUtil.getEndOfStream(apObject.toString());

            // A negative beforeStartOfMC, meaning no marked content was found, makes the whole
            // stream the border drawing to scan.
            String beforeMC = apObject.toString().substring(streamIdx, beforeStartOfMC);
            StringTokenizer tokenizer = new StringTokenizer(beforeMC);
            Vector tokens = new Vector();

            int currentIndex = -1;
            float x, y;
            float halfOfWidth = bounds[2]/2f;
            float halfOfHeight = bounds[3]/2f;
            
            while(tokenizer.hasMoreTokens()) {
                String currentToken = tokenizer.nextToken();
                tokens.addElement(currentToken);
                currentIndex++;

                x = -1;
                y = -1;
                
                // find [x ] y re
                if(currentToken.equals("re")) {
                    x = Float.valueOf((String)tokens.elementAt(currentIndex-4)).floatValue();
                    y = Float.valueOf((String)tokens.elementAt(currentIndex-3)).floatValue();
                } else if(currentToken.equals("Td") || currentToken.equals("TD") ||
                          currentToken.equals("m") || currentToken.equals("l")) {
                    x = Float.valueOf((String)tokens.elementAt(currentIndex-2)).floatValue();
                    y = Float.valueOf((String)tokens.elementAt(currentIndex-1)).floatValue();
                }
                // find [w] w
                else if(currentToken.equals("w")) {
                    x = Float.valueOf((String)tokens.elementAt(currentIndex-1)).floatValue();
                }
                
                // One offset is shared by x and y, so the inset is the largest border coordinate
                // of either kind.
                if(x < halfOfWidth && x > offset)
                    offset = x;
                
                if(y < halfOfHeight && y > offset)
                    offset = y;
            }
        } catch(Exception e) {
            //do nothing
        }

        clipBounds[0] += offset;
        clipBounds[1] += offset;
        clipBounds[2] -= (offset * 2);
        clipBounds[3] -= (offset * 2);

        return clipBounds;
    }
    
    /**
     * コンボブォックス類型のAP文字列を設定する
     * 
     * @param apObject AP文字列
     * @param fontKey 設定される新しいフォントキー
     * @param baseFontName フォントベース名前
     * @param fontSize フォントサイズ点数
     * @param fontName 設定される新しいフォントの名前
     * @param colorInfo 色情報(例:0 g)
     * @param selectedLabel フィールド内容部分で表示されるラベル
     * @return フィールド処理されたAP文字列
     */
    public String modifyAPForComboBox(
            String apObject,
            Integer fontKey,
            String baseFontName,
            int fontSize,
            String fontName,
            String colorInfo,
            String selectedLabel) {
        // Replaces or adds the "/Tx BMC ... EMC" block of a combo box appearance with the selected
        // label drawn inside the clipped box. A null label removes an existing block and adds
        // nothing.
        StringBuffer apBuffer = new StringBuffer(apObject);
        int beginMarkerContent = apObject.indexOf("/Tx BMC");
        int endMarkerContent = apObject.indexOf("EMC");
        StringBuffer newMarkerContent = new StringBuffer();
        
        float[] totalBounds = getBounds(apBuffer);
        // The index just before "/Tx BMC" limits the border scan; without the marker it is -2, and
        // the whole stream is scanned.
        float[] clippedBounds = getClippedBounds(apBuffer, beginMarkerContent - 1, totalBounds);
        if (selectedLabel == null) {
            // just cut out the Marker Content
            if (beginMarkerContent != -1 && endMarkerContent != -1) {
                // endMarkerContent + 3 includes the three letters of "EMC".
                apBuffer = VersionUtil.replace(apBuffer, beginMarkerContent, endMarkerContent + 3, newMarkerContent.toString());
            }
            return apBuffer.toString();
        }
        
        if (beginMarkerContent == -1) {
            // Adds a line break first when the block is appended after existing content.
            newMarkerContent.append("\r");
        }
        newMarkerContent.append("/Tx BMC\r");

        // q/Q keeps the clip and colour changes local to this block.
        newMarkerContent.append("q\r");

        // clipping
        for (int i = 0; i < clippedBounds.length; i++) {
          newMarkerContent.append(clippedBounds[i]);
          newMarkerContent.append(" ");
        }
        newMarkerContent.append("re\r");
        newMarkerContent.append("W\r");
        newMarkerContent.append("n\r");

        // set color
        newMarkerContent.append(colorInfo);
        newMarkerContent.append("\r");
        newMarkerContent.append("BT\r");
        newMarkerContent.append(fontName);
        newMarkerContent.append(" ");
        newMarkerContent.append(String.valueOf(fontSize));
        newMarkerContent.append(" Tf\r");


        float fontAscent = fontFactory.getAscent(baseFontName, fontSize);
        float fontDescent = fontFactory.getDescent(baseFontName, fontSize);
        float lineHeight = fontFactory.getLineHeight(baseFontName, fontSize);
        float ascentPlusDescent = fontAscent + fontDescent;
        float cursorX = clippedBounds[0] * 2; // a healthy bit of space for combo boxes
        // Centres the line box vertically in the full box and offsets by the font descent: height
        // 20 and line height 12 give 4 plus the descent.
        float cursorY = (totalBounds[3] / 2) - (lineHeight / 2) + fontDescent;

        newMarkerContent.append(String.valueOf(cursorX));
        newMarkerContent.append(" ");
        newMarkerContent.append(String.valueOf(cursorY));
        newMarkerContent.append(" Td\r");
        newMarkerContent.append("(");
        newMarkerContent.append(selectedLabel);
        newMarkerContent.append(") Tj\r");
        newMarkerContent.append("ET\r");
        newMarkerContent.append("Q\r");
        newMarkerContent.append("EMC\r");
        

        if (beginMarkerContent != -1 && endMarkerContent != -1) {
            apBuffer = VersionUtil.replace(apBuffer, beginMarkerContent, endMarkerContent + 3, newMarkerContent.toString());
        } else {
            // Without an old block the new one is inserted at the end of the stream data.
            int endStreamIdx = FormUtil.getEndOfStream(apBuffer.toString());
            apBuffer.insert(endStreamIdx, newMarkerContent.toString());
        }
        
        return apBuffer.toString();        
    }
    
    /**
     * リストボックス類型のAP文字列を設定する
     * 
     * @param apObject AP文字列
     * @param fontKey 設定される新しいフォントキー
     * @param baseFontName フォントベース名前
     * @param fontSize フォントサイズ点数
     * @param fontName 設定される新しいフォントの名前
     * @param colorInfo 色情報(例:0 g)
     * @param internalValues  フィールドに記入されたinternalValues vector
	   @param labels フィールド内容部分で表示されるラベル
	   @param selectedValues フィールド内容部分で選択されるラベルidx vector
     * @return フィールド処理されたAP文字列
     */
    public String modifyAPForListBox(
            String apObject,
            Integer fontKey,
            String baseFontName,
            int fontSize,
            String fontName,
            String colorInfo,
            Vector internalValues,
            Vector labels,
            Vector selectedValues) {

        // Draws a list box: the visible rows start so that a selected value is in view, selected
        // rows get a filled highlight, and labels are drawn top-down, white on selected rows. The
        // result replaces the old "/Tx BMC ... EMC" block or is appended to the stream.
        StringBuffer apBuffer = new StringBuffer(apObject);
        int beginMarkerContent = apObject.indexOf("/Tx BMC");
        int endMarkerContent = apObject.indexOf("EMC");
        StringBuffer newMarkerContent = new StringBuffer();
        
        float[] totalBounds = getBounds(apBuffer);
        float[] clippedBounds = getClippedBounds(apBuffer, beginMarkerContent - 1, totalBounds);
        
        fontFactory.getAscent(baseFontName, fontSize);        
        float fontDescent = fontFactory.getDescent(baseFontName, fontSize);
        float lineHeight = fontFactory.getLineHeight(baseFontName, fontSize);   

        if (beginMarkerContent == -1) {
            newMarkerContent.append("\r");
        }
  
        newMarkerContent.append("/Tx BMC\r");

        newMarkerContent.append("q\r");

        // clipping, need to extra space becase of the way acrobat draws the
        // highlighted area. if I draw the highlighted area according to the
        // real clipped bounds, there is an extra space under the last line
        // that is not highlighted.
        clippedBounds[1] += 2;

        for (int i = 0; i < clippedBounds.length; i++) {
          newMarkerContent.append(clippedBounds[i]);
          newMarkerContent.append(" ");
        }
        newMarkerContent.append("re\r");
        newMarkerContent.append("W\r");
        newMarkerContent.append("n\r");

        
        // Whole rows that fit the clip height: 50 / 12 gives 4.
        int numElementsShowable = ((int)Math.floor(clippedBounds[3]/lineHeight));
        int startingFrom = 0;
        boolean done = false;

        // special case, if no items are selected, just show them at the very top
        if (selectedValues.size() == 0) {
            done = true;
        }
        // try to find if there are any in the selectedValues that are currently
        // visible.
        for (startingFrom = 0; !done && startingFrom < labels.size(); startingFrom++) {
            // The window stops at the last entry.
            for (int j=startingFrom; j<(numElementsShowable + startingFrom) && j < internalValues.size(); j++) {
                            String internalValue = (String)internalValues.elementAt(j);
                if (selectedValues.contains(internalValue)) {
                    done = true;
                    break;
                }
            }
            if (done) {
                break;
            }
        }
        if (!done) {
            startingFrom = 0;
        }


        // display the highlighing
        float currentY = clippedBounds[1] + clippedBounds[3] - lineHeight;
        for (int i=startingFrom ; i < labels.size(); i++) {            
            String internalValue = (String)internalValues.elementAt(i); 
   
            // Highlight rectangles span the full clip width, starting at the baseline minus the
            // descent and one line high.
            if (selectedValues.contains(internalValue)) {
                // fixed standard highlight color
                newMarkerContent.append("0.039215 0.141174 0.41568 rg\r");
                newMarkerContent.append(clippedBounds[0]);
                newMarkerContent.append(" ");
                newMarkerContent.append(currentY - fontDescent);
                newMarkerContent.append(" ");
                newMarkerContent.append(clippedBounds[2]);
                newMarkerContent.append(" ");
                newMarkerContent.append(lineHeight);
                newMarkerContent.append(" re\r");
                newMarkerContent.append("f\r");
            }

            currentY -= lineHeight;
        }

        // now all text
        newMarkerContent.append("BT\r");
        newMarkerContent.append(fontName);
        newMarkerContent.append(" ");
        newMarkerContent.append(String.valueOf(fontSize));
        newMarkerContent.append(" Tf\r");
        
        float cursorX = clippedBounds[0];
        float cursorY = -lineHeight;

        // The text matrix sets the origin at the top-left of the clip box; the Td below then moves
        // right by the clip x and down one line.
        newMarkerContent.append("1 0 0 1 "); // set matrix
        newMarkerContent.append(String.valueOf(clippedBounds[0]));
        newMarkerContent.append(" ");
        newMarkerContent.append(String.valueOf(clippedBounds[1] + clippedBounds[3])); // peek at the clip bounds y
        newMarkerContent.append(" Tm\r");
        newMarkerContent.append(String.valueOf(cursorX));
        newMarkerContent.append(" ");
        newMarkerContent.append(String.valueOf(cursorY));
        newMarkerContent.append(" Td\r");

        // Each later Td moves straight down one line from the last line start, so labels stack
        // under each other.
        cursorX = 0f;
        for (int i = startingFrom; i < labels.size(); i++) {

          String label = (String)labels.elementAt(i);
          String internalValue = (String)internalValues.elementAt(i);
          
          // Selected labels are drawn white ("1 g") to stand out on the highlight; others use the
          // field colour.
          if (selectedValues.contains(internalValue)) {
            newMarkerContent.append("1 g\r");
          }
          else {
            newMarkerContent.append(colorInfo);
            newMarkerContent.append("\r");
          }
          newMarkerContent.append("(");
          newMarkerContent.append(label);
          newMarkerContent.append(") Tj\r");
          newMarkerContent.append(String.valueOf(cursorX));
          newMarkerContent.append(" ");
          newMarkerContent.append(String.valueOf(cursorY));
          newMarkerContent.append(" Td\r");
        }
        
        newMarkerContent.append("ET\r");
        newMarkerContent.append("Q\r");
        newMarkerContent.append("EMC\r");
        

        if (beginMarkerContent != -1 && endMarkerContent != -1) {
            apBuffer = VersionUtil.replace(apBuffer, beginMarkerContent, endMarkerContent + 3, newMarkerContent.toString());
        } else {
            int endStreamIdx = FormUtil.getEndOfStream(apBuffer.toString());
            apBuffer.insert(endStreamIdx, newMarkerContent.toString());
        }
        
        return apBuffer.toString();
    }

    
      /**
       * ComboBox/ListBoxの類型に対応AP部処理を実行する
       *
       * @param fieldName 名前
       * @param fieldType フィールドタイプ
	     * @param internalValues  フィールドに記入されたinternalValues vector
	     * @param labels フィールド内容部分で表示されるラベル vector
	     * @param selectedValues フィールド内容部分で選択されるラベルidx vector (複数可能)
       */
    public void changeAP(String fieldName,
			 int fieldType,
			 Vector internalValues,
			 Vector labels,
			 Vector selectedValues) throws Exception {
        // Redraws a combo or list box appearance. Font, colour and TrueType choices come from the
        // field, and a /FlateDecode stream is inflated first. The field object must reference an
        // appearance object through /AP. The new stream is deflated again when it came compressed,
        // and /Length is updated.
        Integer objID = formCollector.getObjectID(fieldName);
        String oneObject = (String)objectStorage.get(objID);

        Hashtable fontInfo = this.getFontInfo(objID);

        // Falls back to a copy of the collector's default font, sized from the field when it gives
        // a non-zero size.
        if (fontInfo == null) {
          fontInfo = (Hashtable)formCollector.getDefaultFontTable().clone();
          float fontSize = FormUtil.getFontSize(objID, objectStorage);
          if ( fontSize != 0 ) {
            fontInfo.put("FontSize", new Integer(Math.round(fontSize)));
          }
        }        

        Integer fontKey = (Integer)fontInfo.get("FontKey");
        String baseFontName = (String)fontInfo.get("BaseFontName");
        int fontSize = ((Integer)fontInfo.get("FontSize")).intValue();
        String fontName = (String)fontInfo.get("FontName");
        String colorInfo = (String)fontInfo.get("FontColor");
        
        if (colorInfo == null) {
            colorInfo = "0 g";
        }

        boolean useTTF = false;
        useTTF = fontFactory.isTTFUsed(baseFontName);
        if(useTTF) {
            fontKey = fontFactory.getTTFKey(baseFontName);
            fontName = fontFactory.getTTFAliasName(baseFontName);
        }

        Integer apKey = FormUtil.getAPRef(oneObject);
        String apObject = (String) objectStorage.get(apKey);
            
        boolean flateDecode = false;        
        String uncompressedStr = replaceCompressedStream(apObject, apKey);
        if (uncompressedStr != null) {
            apObject = uncompressedStr;
            flateDecode = true;
        }

        String APObj121 = (String) objectStorage.get(new Integer(121));
        
        // we can't add the font/any changes until after the above has been cleaned up
        if ( fontKey != null ) {
            StringBuffer apBuffer = new StringBuffer(apObject);
            apBuffer = addFontInfoToResources(apBuffer, fontKey, fontName);
            apObject = apBuffer.toString();
        }

        APObj121 = (String) objectStorage.get(new Integer(121));

        
        // For a dotted name the edited appearance is added as a new object and the field's /AP is
        // repointed to it. The new number is one more than the last number in the dictionary's
        // list, read before FormUtil.addNewObject is called.
        if (fieldName.indexOf(".") != -1) {                
            PDFObjectDictionary objectDict = this.pdfParser.getPDFObjectDictionary();
            Vector objectNumbers = objectDict.getObjectNumbers();            
            apKey = new Integer(((Integer)objectNumbers.lastElement()).intValue() + 1); 

            apObject = FormUtil.addNewObject(apObject, 
                                             this.pdfParser.getPDFObjectDictionary());                                  
            oneObject = FormUtil.changeAPRef(oneObject,apKey);                                    
            objectStorage.put(objID, oneObject);

        }
   
        APObj121 = (String) objectStorage.get(new Integer(121));
        
        // compose new AP
        if ( fieldType == FormProcessor.FIELDTYPE_COMBOBOX ) { // combo box
          String selectedLabel = null;
          // An empty selection leaves the label null, which removes the combo box's text block. A
          // value not found in /Opt is shown as given.
          if (selectedValues.size() > 0) {
            String selectedValue  = (String)selectedValues.firstElement();
            int indexOfSelected = internalValues.indexOf(selectedValue);
            if (indexOfSelected == -1) {
              selectedLabel = selectedValue;
            }
            else {
              selectedLabel = (String)labels.elementAt(indexOfSelected);                 
            }
          }
 
          apObject = modifyAPForComboBox(apObject,
                                         fontKey,
                                         baseFontName,
                                         fontSize,
                                         fontName,
                                         colorInfo,
                                         selectedLabel);      
        }
        else  if ( fieldType == FormProcessor.FIELDTYPE_LISTBOX ) { // list box
          apObject = modifyAPForListBox(apObject, 
                                        fontKey, 
                                        baseFontName,
                                        fontSize, 
                                        fontName,
                                        colorInfo, 
                                        internalValues, 
                                        labels,
                                        selectedValues); 

        }
        
        StringBuffer apBuffer = new StringBuffer(apObject);
            
        // resize the stream, if it has been replaced
        int streamIdx = FormUtil.getStartIdxOfStream(apObject);
        int endStreamIdx = FormUtil.getEndOfStream(apObject);            
        // Uncompressed body length, kept as /Length when the stream is not deflated again.
        int length = endStreamIdx - streamIdx;
        if ( flateDecode ) {
            try {
                String streamBody = apObject.substring(streamIdx, endStreamIdx);
                String compressedBody = new String(
                    DeflateFilter.deflate(streamBody.getBytes("iso-8859-1")),
                    "iso-8859-1");
              // ISO-8859-1 chars map one to one to bytes, so this is the compressed byte count.
              length = compressedBody.length();
              apBuffer = VersionUtil.replace(apBuffer, streamIdx, endStreamIdx, compressedBody);
              apObject = apBuffer.toString();
            } catch (Exception exc) {
              Logger.log("When compressing stream data again, error is happened...........", 4);
              Logger.log(exc);
            }
        }

        // The first /Length value is replaced with the new direct number, even if it was an
        // indirect reference.
        int lengthAttrIdx = apObject.indexOf("/Length");
        int startLengthIdx = apObject.indexOf(" ", lengthAttrIdx)+1;
        int endLengthIdx = 
            PDFObjectTokenizer.getRefOrNumberEndIdx(startLengthIdx, apObject.length(), apObject);
        apBuffer = VersionUtil.replace(apBuffer, startLengthIdx, endLengthIdx, Integer.toString(length));
        objectStorage.put(apKey, apBuffer.toString());
            
    }

    /**
     * Locale設定
     *
     * @param locale Locale
     */
    public void setLocale(Locale locale) {
        // Overrides the locale used when text values are formatted; set it before modify for it to
        // take effect.
        this.mLocale = locale;
    }

    /**
     * True when any char is above 255, that is outside ISO-8859-1; such values are written as
     * UTF-16BE by modifyV. An empty string gives false.
     */
    private static boolean hasUnicodeChar(String str) {
      for (int i = 0; i < str.length(); i++) {
        if (str.charAt(i) > 255)
          return true;
      }
      return false;
    }
}
