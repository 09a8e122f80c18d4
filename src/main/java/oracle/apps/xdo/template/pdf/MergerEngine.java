/*
 * Fills the form fields of a parsed PDF by editing the text of its objects in the object storage
 * table obtained from the parser, where each object number maps to that object's source text. The
 * public modify methods walk name/value pairs. They can first compute AFSimple_Calculate results,
 * then rewrite each field's /V entry, its read-only flag and its appearance. Text fields get a
 * freshly composed appearance stream; check boxes and radio buttons get their /AS state switched;
 * list and combo boxes get their /Tx BMC block redrawn. FlateDecode appearance streams are
 * inflated, edited, deflated again and given a recomputed /Length. apKeyStorage, reset by each
 * modify pass, records the appearance streams already written so that a second widget never draws
 * into the same one.
 */
package oracle.apps.xdo.template.pdf;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.common.lang.Bidi;
import oracle.apps.xdo.common.lang.LocaleUtil;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.pdf.PDFString;
import oracle.apps.xdo.common.pdf.filter.DeflateFilter;
import oracle.apps.xdo.common.pdf.filter.InflateFilter;
import oracle.apps.xdo.template.pdf.exception.FatalException;
import oracle.apps.xdo.template.pdf.font.FontController;
import oracle.apps.xdo.template.pdf.util.FPUtil;
import oracle.apps.xdo.template.pdf.util.FormUtil;
import oracle.apps.xdo.template.pdf.util.PDFObjectTokenizer;
import oracle.apps.xdo.template.pdf.util.VersionUtil;

public class MergerEngine {
    public static final String RCS_ID = "$Header$";
    public static final boolean RCS_ID_RECORDED =
        VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.template.pdf");

    /**
     * Maps an Integer object number to the whole text of that PDF object. Stream data is held as
     * ISO-8859-1 characters, one character per byte, which is why the inflate and deflate code
     * converts through that charset. Every edit in this class is written back here with put.
     */
    private Hashtable objectStorage = null;
    /**
     * Read in parallel with reuseNumbers. addFontInfoToResources takes the index of a font's
     * object number in this vector and reads the same index of reuseNumbers to get the generation
     * number for the "n g R" reference.
     */
    private Vector objectNumbers = new Vector();
    private Vector reuseNumbers = new Vector();
    private Vector allocFlags = new Vector();
    private PDFParser pdfParser = null;
    private FontController fontFactory = null;
    private FormInfoCollector formCollector = null;
    /**
     * Appearance stream keys drawn during the current modify pass. Each public modify creates a
     * new vector. The text-field changeAP consults it so that a stream shared by two widgets is
     * not overwritten by the second one; the second widget gets a new stream from
     * FormUtil.createAP instead.
     */
    private Vector apKeyStorage = null;
    /**
     * Built once in the constructor from the document root, then handed to FormUtil.getFontInfo on
     * every font lookup.
     */
    private Hashtable fontCache = null;
    /**
     * Filled from fontFactory.getDefaultTTFTable at the start of the Hashtable modify, and passed
     * to FormUtil.checkTextAndObtainFontInfo when a font is chosen for a text value.
     */
    private Hashtable mNewFontTable = null;
    /**
     * Read-only state applied to every field at the start of the Hashtable modify, unless
     * mAllFieldsReadOnlyAsis is set. It defaults to true and is changed through
     * setReadOnly(boolean).
     */
    private boolean mAllFieldReadOnly = true;
    private boolean mAllFieldsReadOnlyAsis = false;
    /**
     * Both values are passed to FormUtil.applyFormat when text values are formatted. With the
     * one-argument constructor they stay null until setLocale is called; the time zone has no
     * setter.
     */
    private Locale mLocale = null;
    private TimeZone mTimeZone = null;

    /**
     * Takes the shared tables from the parser, so any edit made here is seen by any other holder
     * of those tables. It creates its own FontController, which the three-argument constructor
     * then replaces with the caller's.
     */
    public MergerEngine(PDFParser pdfParser) {
        this.pdfParser = pdfParser;
        fontFactory = new FontController();
        objectStorage = pdfParser.getObjectStorage();
        objectNumbers = pdfParser.getObjectNumbers();
        reuseNumbers = pdfParser.getReuseNumbers();
        allocFlags = pdfParser.getAllocFlags();
        formCollector = pdfParser.getFormCollector();
        fontCache =
                FormUtil.getFontCache(pdfParser.getRootKey(), objectStorage);
        Logger.log("MergerEngine.MergerEngine : MergerEngine is initialized.",
                   1);
    }

    /**
     * Same as the three-argument form, with the JVM default time zone.
     */
    public MergerEngine(PDFParser pdfParser, FontController fontFactory) {
        this(pdfParser, fontFactory, TimeZone.getDefault());
    }

    /**
     * Chains to the one-argument constructor first, so the storage tables and font cache are set
     * up before the font controller is swapped. The locale is derived from the controller's own
     * locale string through LocaleUtil.getLocale.
     */
    public MergerEngine(PDFParser pdfParser, FontController fontFactory,
                        TimeZone tz) {
        this(pdfParser);
        this.fontFactory = fontFactory;
        mLocale = LocaleUtil.getLocale(this.fontFactory.getLocale());
        mTimeZone = tz;
    }

    /**
     * Each element must be a Hashtable holding String entries "FieldName" and "FieldValue". Unlike
     * the Hashtable variant, this path runs no calculations and applies no per-field read-only
     * options. The first exception stops the loop and returns false, while edits already stored
     * stay in objectStorage.
     */
    public boolean modify(Vector fieldSet) {
        try {
            Logger.log("MergerEngine.modify : template forms value is being changed......",
                       1);

            apKeyStorage = new Vector();
            for (int it = 0; it < fieldSet.size(); it++) {
                Hashtable component = (Hashtable)fieldSet.elementAt(it);

                modify((String)component.get("FieldName"),
                       (String)component.get("FieldValue"));
            }
            // Here read-only is forced on every field after the values are written. The Hashtable
            // variant sets it before the values, so that per-field options can clear it
            // afterwards.
            setReadOnlyAllFields(true);

            Logger.log("MergerEngine.modify : template forms value is changed......",
                       1);
            return true;
        } catch (Exception exc) {
            Logger.log(exc);
            return false;
        }
    }

    private void setPageNumber(Hashtable fieldSet) {
        int pageNumber = 1;
        int offset = -1;

        try {
            Hashtable fieldInfo = formCollector.getFieldInfo();
            if (fieldInfo.get("@pagenum@") == null) {
                return;
            }
            try {
                // Parsing fails when fieldSet has no "@pagenum@" entry or its value is not a
                // number. pageNumber then stays 1, and a clone of the collector's entry carrying
                // "1" is put into fieldSet.
                pageNumber =
                        Integer.parseInt((String)((Hashtable)fieldSet.get("@pagenum@")).get("FieldValue"));
            } catch (Exception exc) {
                Hashtable myHTable =
                    (Hashtable)((Hashtable)fieldInfo.get("@pagenum@")).clone();

                myHTable.put("FieldValue", Integer.toString(pageNumber));
                fieldSet.put("@pagenum@", myHTable);
            }

            // duplicated page number fields get consecutive numbers
            Hashtable myHTable;
            // The loop ends only through the return on a missing key or through the outer catch.
            do {
                String myKey = "@pagenum@_xdo_dup_" + Integer.toString(++offset);
                myHTable = (Hashtable)fieldInfo.get(myKey);

                if (myHTable == null) {
                    return;
                }
                myHTable.put("FieldValue", Integer.toString(++pageNumber));
                fieldSet.put(myKey, (Hashtable)myHTable.clone());
            } while (true);

        } catch (Exception exc) {
            Logger.log(exc);
        }
    }

    /**
     * For every field the collector knows, takes its first widget key, or its field key when it
     * has no widgets. Unless already visited, it evaluates that widget's AFSimple_Calculate
     * action. A non-null result is stored in the collector entry, and a clone goes into fieldSet,
     * so the computed value is then written like a supplied one. calcOrder is the visited list
     * shared with the recursive evaluator, so each widget is evaluated at most once.
     */
    private void handleCalculationField(Hashtable fieldSet) {
        try {
            Hashtable fieldInfo = formCollector.getFieldInfo();
            Enumeration fieldNames = fieldInfo.keys();
            Vector calcOrder = new Vector();

            while (fieldNames.hasMoreElements()) {
                String fieldName = (String)fieldNames.nextElement();
                Hashtable currentInfo = (Hashtable)fieldInfo.get(fieldName);
                Integer fieldKey = (Integer)currentInfo.get("FieldKey");
                Vector widgetKeys = (Vector)currentInfo.get("WidgetKeys");
                Integer widgetKey =
                    (widgetKeys == null || widgetKeys.size() <= 0) ? fieldKey :
                    (Integer)widgetKeys.elementAt(0);

                if (widgetKey != null &&
                    calcOrder.indexOf(widgetKey) == -1) {
                    String myValue =
                        getValueOfAFSimple_Calculate(widgetKey, fieldSet,
                                                     calcOrder);

                    if (myValue != null) {
                        currentInfo.put("FieldValue", myValue);
                        fieldSet.put(fieldName,
                                      (Hashtable)currentInfo.clone());
                    }
                }
            }
        } catch (Exception exc) {
            Logger.log(exc);
        }
    }

    /**
     * One-way switch with no reset. Once set, the Hashtable modify skips both the global read-only
     * pass and the per-field read-only options, so existing /Ff flags are left as they are.
     */
    public void leaveFieldReadonlyAsis() {
        mAllFieldsReadOnlyAsis = true;
    }

    /**
     * fieldSet maps field names to Hashtables whose "FieldValue" is a String or a Vector. The
     * order is: global read-only, computed fields, then value and appearance per field. When
     * fieldDefaults is non-null, fieldOptions must also be non-null; otherwise its get throws, and
     * the method logs and returns false. Fields are visited in Hashtable order, which is
     * unspecified.
     */
    public boolean modify(Hashtable fieldSet, Hashtable fieldDefaults,
                          Hashtable fieldOptions) {
        try {
            mNewFontTable = fontFactory.getDefaultTTFTable();
            Logger.log("MergerEngine.modify : template forms value is being changed......",
                       1);
            if (!mAllFieldsReadOnlyAsis) {
                setReadOnlyAllFields(mAllFieldReadOnly);
            }

            // Runs before the name enumeration below is taken, so computed fields that were
            // missing from fieldSet are included in the loop.
            handleCalculationField(fieldSet);
            apKeyStorage = new Vector();

            Enumeration names = fieldSet.keys();

            while (names.hasMoreElements()) {
                String fieldName = (String)names.nextElement();
                Hashtable componentHTable =
                    (Hashtable)fieldSet.get(fieldName);
                Object fieldValue = componentHTable.get("FieldValue");
                Integer fieldKey =
                    (Integer)componentHTable.get("FieldKey");

                // A missing value is written as an empty string, which clears the field's text and
                // appearance rather than leaving the old value.
                if (fieldValue == null) {
                    fieldValue = "";
                }
                modify(fieldName, fieldValue);

                // Read-only lookup order: the field's own options, then the options of the first
                // dotted segment (for "addr.city" that is "addr"), then fieldDefaults. Only the
                // string "yes" counts as read-only, and only a not-read-only outcome is applied.
                // For example, "no" clears flag 1 that the global pass set. A "yes" changes
                // nothing, so it has no effect when mAllFieldReadOnly is false.
                if (fieldDefaults != null && !mAllFieldsReadOnlyAsis) {
                    Boolean readOnly = null;
                    Hashtable myFieldAttributes =
                        (Hashtable)fieldOptions.get(fieldName);
                    String readOnlyString = null;

                    if (myFieldAttributes != null) {
                        readOnlyString =
                                (String)myFieldAttributes.get("read-only");
                    } else {
                        // fall back to the attributes of the parent field
                        StringTokenizer tokens =
                            new StringTokenizer(fieldName, ".");

                        // More than one token only when the name holds a dot between non-empty
                        // parts, such as "a.b". A name like "a." gives one token and goes straight
                        // to the defaults.
                        if (tokens.countTokens() > 1) {
                            Hashtable myParentInfo =
                                (Hashtable)fieldOptions.get(tokens.nextToken());

                            if (myParentInfo != null) {
                                readOnlyString =
                                        (String)myParentInfo.get("read-only");
                            }
                        }

                    }
                    if (readOnlyString == null) {
                        readOnlyString = (String)fieldDefaults.get("read-only");
                    }

                    if (readOnlyString != null) {
                        readOnly = "yes".equals(readOnlyString);

                        if (!readOnly.booleanValue()) {
                            setReadOnly(fieldName, readOnly.booleanValue());
                        }
                    }
                }
            }

            Logger.log("MergerEngine.modify : template forms value is changed......",
                       1);
            return true;
        } catch (Exception exc) {
            Logger.log(exc);
            return false;
        }
    }

    /**
     * Without defaults, the per-field read-only block is skipped and only the global read-only
     * setting applies.
     */
    public boolean modify(Hashtable fieldSet) {
        return modify(fieldSet, null, null);
    }

    private String getOnValue4Button(Integer objKey) {
        return FormUtil.getOnValue4Button(objKey, objectStorage);
    }

    /**
     * Rewrites the /AS state name of a widget. With /AS present, everything from just after the
     * next "/" up to the following "/" (or the last ">>") is replaced, so the space before the
     * next key is consumed: "/AS /Off /F 4" with "Yes" becomes "/AS /Yes/F 4". Without /AS, "/AS
     * /name" is inserted right after the first "<<". Returns false, after logging, when the key
     * has no stored object.
     */
    private boolean setAS(Integer objKey, String onValue) {
        try {
            String srcStr = (String)objectStorage.get(objKey);
            StringBuffer returnBuf = new StringBuffer(srcStr);
            
            int idx = srcStr.indexOf("/AS");
            
            if (idx != -1) {
                int startIdx = srcStr.indexOf("/", idx + 1);
                int endIdx = srcStr.indexOf("/", startIdx + 1);
                int endOfObject = srcStr.lastIndexOf(">>");                

                returnBuf =
                        VersionUtil.replace(returnBuf, startIdx + 1, 
                                            (endIdx == -1) ? endOfObject : endIdx, 
                                            onValue);
            } else {
                int endOfDictIdx = srcStr.indexOf("<<");

                returnBuf =
                        VersionUtil.replace(returnBuf, endOfDictIdx, 
                                            endOfDictIdx + 2, 
                                            "<< /AS /" + onValue + " ");
            }

            objectStorage.put(objKey, returnBuf.toString());
            return true;
        } catch (Exception exc) {
            Logger.log(exc);
            return false;
        }
    }

    /**
     * Without /Kids, the object is a single widget. It is switched on only if the value matches
     * its own on-state, ignoring case; otherwise it is set to Off. With /Kids, each kid is
     * compared with its own on-state from FormUtil.getOnValue4Button. A match receives
     * valueSelected as its /AS, spelled as the caller gave it, and every other kid gets Off. The
     * value "Off" turns all kids off. The value is passed through FPUtil.replaceSpace before any
     * comparison.
     */
    private boolean changeAS4RdoBtn(Object objKey, String valueSelected) {
        boolean returnStatus = true;
        int idx;

        try {
            Vector relatedFieldObjNos;
            valueSelected = FPUtil.replaceSpace(valueSelected);
            String srcStr = (String)objectStorage.get(objKey);
            idx = srcStr.indexOf("/Kids");
            if (idx == -1) {
                // the "on" state is the first non-Off name in the /N appearance dictionary
                String refString = null;
                // Searches for "/AP", then the "/N" after it, then the first "<<" after that.
                // Names whose token does not start with "/" are skipped by the loop below.
                int startIdx =
                    srcStr.indexOf("<<", srcStr.indexOf("/N", srcStr.indexOf("/AP")));
                int endIdx = srcStr.indexOf(">>", startIdx);

                StringTokenizer tokens =
                    new StringTokenizer(srcStr.substring(startIdx + 2,
                                                         endIdx).trim());

                while (tokens.hasMoreTokens()) {
                    String token = tokens.nextToken();

                    if (token.charAt(0) != '/') {
                        continue;
                    }

                    String stateName = token.substring(1, token.length());
                    if (!"Off".equalsIgnoreCase(stateName)) {
                        refString = stateName;
                        break;
                    }
                }

                // When the /N dictionary holds only Off, refString stays null and
                // equalsIgnoreCase(null) is false, so the widget is set to Off.
                if (valueSelected.equalsIgnoreCase(refString)) {
                    setAS((Integer)objKey, refString);
                } else {
                    setAS((Integer)objKey, "Off");
                }
            } else {
                // idx + 5 starts the array scan just past the five characters of "/Kids".
                relatedFieldObjNos =
                        FormUtil.parseArrayWithRef(FormUtil.getArray(idx + 5, srcStr));
                int endIdx = relatedFieldObjNos.size();

                if ("Off".equalsIgnoreCase(valueSelected)) {
                    for (int it = 0; it < endIdx; it++) {
                        setAS((Integer)relatedFieldObjNos.elementAt(it),
                              "Off");
                    }
                } else {
                    for (int it = 0; it < endIdx; it++) {
                        if (valueSelected.equalsIgnoreCase(getOnValue4Button((Integer)relatedFieldObjNos.elementAt(it)))) {
                            setAS((Integer)relatedFieldObjNos.elementAt(it),
                                  valueSelected);
                        } else {
                            setAS((Integer)relatedFieldObjNos.elementAt(it),
                                  "Off");
                        }
                    }
                }
            }
        } catch (Exception exc) {
            Logger.log(exc);
            returnStatus = false;
        }
        return returnStatus;
    }

    /**
     * With /Kids and /Opt, kid i is on when the value equals option i, and it is then set to its
     * own on-state name. Without /Opt, kid i is on when the value equals its on-state name.
     * Without /Kids and with /Opt, the on-state name is a number used as an index into the
     * options: on-state "0" with /Opt [(Yes)] is compared with "Yes", and a match stores /AS /0.
     * Failures are logged at level 1 and give false.
     */
    private boolean changeAS4ChkBox(Object objKey, String value) {
        boolean returnStatus = true;

        try {
            int idx;
            value = FPUtil.replaceSpace(value);
            Vector relatedFieldObjNos = null;
            String onValueOfButton;
            
            String srcStr = (String)objectStorage.get(objKey);
            
            String[] optValues = FormUtil.getOptValue(srcStr);
            
            idx = srcStr.indexOf("/Kids");

            if (idx != -1) {
                relatedFieldObjNos = FormUtil.parseArrayWithRef(FormUtil.getArray(idx + 5, srcStr));
                int endIdx = relatedFieldObjNos.size();

                for (int it = 0; it < endIdx; it++) {
                    Object tmpObjNo = relatedFieldObjNos.elementAt(it);
                    onValueOfButton = getOnValue4Button((Integer)tmpObjNo);
                    
                    if (optValues != null) {
                        String optValue = null;
                        // More kids than options makes the array access throw. The extra kids then
                        // compare against option 0: with three kids and one option, kids 1 and 2
                        // also use optValues[0].
                        try {
                            optValue = optValues[it];
                        } catch (Throwable thr) {
                            optValue = optValues[0];
                        }
                        if (value.equalsIgnoreCase(optValue)) {
                            setAS((Integer)tmpObjNo, onValueOfButton);
                        } else {
                            setAS((Integer)tmpObjNo, "Off");
                        }
                    } else {
                        if (value.equalsIgnoreCase(onValueOfButton)) {
                            setAS((Integer)tmpObjNo, value);
                        } else {
                            setAS((Integer)tmpObjNo, "Off");
                        }
                    }
                }
            } else {
                onValueOfButton = getOnValue4Button((Integer)objKey);
                String internalValue = null;

                // with /Opt the on state is an index into the option values
                if (optValues != null) {
                    // An on-state name that is not a number makes parseInt throw. The catch below
                    // then logs it and the method returns false without changing /AS.
                    internalValue = onValueOfButton;
                    onValueOfButton =
                            optValues[Integer.parseInt(onValueOfButton)];
                }

                if (onValueOfButton.equalsIgnoreCase(value)) {
                    if (internalValue != null) {
                        setAS((Integer)objKey, internalValue);
                    } else {
                        setAS((Integer)objKey, value);
                    }
                } else {
                    setAS((Integer)objKey, "Off");
                }
            }
        } catch (Exception exc) {
            Logger.log(exc, 1);
            returnStatus = false;
        }

        return returnStatus;
    }

    protected boolean modify(String fieldName, Object fieldValue) {
        return modify(fieldName, fieldValue, null);
    }

    /**
     * Resolves the object by field name when no key is given; an unknown name leaves storage
     * untouched and returns false. The field type always comes from the name, even when objKey is
     * passed. /V is written first, then the appearance for the type: 100 goes to the text
     * changeAP, 101 to the check-box handler, 102 to the radio handler, and 104 and 106 to the
     * list and combo drawing. Any other type only gets /V.
     */
    protected boolean modify(String fieldName, Object fieldValue,
                             Integer objKey) {
        boolean returnStatus = false;

        try {
            if (objKey == null) {
                objKey = getObjectNumber4FieldName(fieldName);
            }

            if (objKey != null) {
                int fieldType = -1;

                Logger.log("MergerEngine.modify(String, String, String) block ::: FieldName -> " +
                                                fieldName + " , FieldValue -> " +
                                                fieldValue, 1);

                getObjectContent(objKey);
                fieldType = formCollector.getFieldType(fieldName);

                if (fieldValue instanceof String) {
                    modifyV(objKey, (String)fieldValue, fieldType);
                } else if (fieldValue instanceof Vector) {
                    modifyV(objKey, (Vector)fieldValue, fieldType);
                }

                // These branches cast the value to String. A Vector value for types 100 to 102
                // therefore ends in the catch below, returning false after /V has already been
                // rewritten.
                if (fieldType == 100) {
                    changeAP(fieldName, objKey, (String)fieldValue);
                } else if (fieldType == 101) {
                    changeAS4ChkBox(objKey, (String)fieldValue);
                } else if (fieldType == 102) {
                    changeAS4RdoBtn(objKey, (String)fieldValue);
                } else if (fieldType == 104 ||
                           fieldType == 106) {
                    // Options are read from the field's own /Opt entry. A single String value
                    // becomes a one-element selection, so list and combo drawing always receive a
                    // Vector.
                    String optionData = getOptData(objKey);
                    Vector internalValues = getInternalValues(optionData);
                    Vector labels = getLabels(optionData);
                    Vector myValues = null;
                    if (fieldValue instanceof Vector) {
                        myValues = (Vector)fieldValue;
                    } else if (fieldValue instanceof String) {
                        myValues = new Vector();
                        myValues.addElement(fieldValue);
                    }
                    changeAP(fieldName, fieldType, internalValues, labels,
                             myValues);
                }

                returnStatus = true;
            }
        } catch (Exception exc) {
            Logger.log(exc);
        }
        return returnStatus;
    }

    private Integer getObjectNumber4FieldName(String fieldName) throws Exception {
        return formCollector.getObjectID(fieldName);
    }

    /**
     * Returns the stored text, or null after logging at level 4 if the lookup throws.
     */
    private String getObjectContent(Object objKey) {
        try {
            return (String)objectStorage.get(objKey);
        } catch (Exception exc) {
            Logger.log("MergerEngine.getObjectContent block -> key : " +
                                            objKey.toString(), 4);
            Logger.log(exc);
            return null;
        }
    }

    /**
     * Takes effect only at the next call of the Hashtable modify, and only if
     * leaveFieldReadonlyAsis has not been called.
     */
    public void setReadOnly(boolean globalReadOnly) {
        mAllFieldReadOnly = globalReadOnly;
    }

    /**
     * Applies the flag to each field's "FieldKey" object. The first failure, for example an entry
     * without a stored object, stops the loop and returns false, while the fields already
     * processed keep their change.
     */
    private boolean setReadOnlyAllFields(boolean readOnly) {
        boolean returnStatus = true;

        try {
            Hashtable fieldInfo = formCollector.getFieldInfo();

            Enumeration fieldNames = fieldInfo.keys();

            while (fieldNames.hasMoreElements()) {
                Hashtable currentInfo =
                    (Hashtable)fieldInfo.get(fieldNames.nextElement());

                setReadOnly((Integer)currentInfo.get("FieldKey"), readOnly);
            }
        } catch (Exception exc) {
            Logger.log(exc);
            returnStatus = false;
        }

        return returnStatus;
    }

    /**
     * An unknown field name makes the chained get throw a NullPointerException, which is logged
     * and reported as false. Only an exception from getFieldInfo itself escapes to the caller.
     */
    public boolean setReadOnly(String fieldName,
                               boolean readOnly) throws Exception {
        boolean returnStatus = true;

        Hashtable fieldInfo = formCollector.getFieldInfo();

        try {
            setReadOnly(((Hashtable)fieldInfo.get(fieldName)).get("FieldKey"),
                        readOnly);
        } catch (Exception exc) {
            Logger.log(exc);
            returnStatus = false;
        }

        return returnStatus;
    }

    /**
     * 10 shows the widget and 11 hides it, both leaving print as it is. 12 shows it and clears
     * print. 13 hides it and sets print. Any other state changes nothing. For example, state 13 on
     * /F 0 gives 3 after setVisible, then 7 after setPrintable.
     */
    protected void setFieldVisibleAndPrintable(Object objKey,
                                               int state) {
        switch (state) {
        case 10:
            setVisible(objKey, true);
            break;
        case 11:
            setVisible(objKey, false);
            break;
        case 12:
            setVisible(objKey, true);
            setPrintable(objKey, false);
            break;
        case 13:
            setVisible(objKey, false);
            setPrintable(objKey, true);
            break;
        default:
            break;
        }
    }

    /**
     * Edits the annotation flags of the widget: the object itself, or the first kid. "/F" is found
     * by plain text search. When "/AA" comes before that first match, the match is skipped and the
     * next "/F" after it is used. Hiding with an existing /F 4 gives 4+1=5, then 5%4=1<2 so 5+2=7.
     * Showing /F 7 gives 6, then 6%4=2 so 6-2=4.
     */
    protected boolean setVisible(Object objKey, boolean visible) {
        String srcStr = (String)objectStorage.get(objKey);
        int aaIdx;
        int fIdx;
        int fValEndIdx;
        int endIdx;
        String fValStr;
        int fVal;
        Integer objNo0 = (Integer)objKey;

        try {
            if (!FormUtil.isAnnotationObject((Integer)objKey, objectStorage)) {
                // the field has no widget of its own: use its first kid
                Vector kids = FormUtil.parseArrayWithRef(FormUtil.getArray(srcStr.indexOf("/Kids") + 6, srcStr));

                objNo0 = (Integer)kids.elementAt(0);
                srcStr = (String)objectStorage.get(objNo0);
            }

            StringBuffer buf = new StringBuffer(srcStr);

            aaIdx = srcStr.indexOf("/AA");
            fIdx = srcStr.indexOf("/F");
            if (fIdx != -1) {
                if (aaIdx != -1 && fIdx - aaIdx > 0) {
                    fIdx = srcStr.indexOf("/F", fIdx + 2);
                }

                // getInteger starts three characters after "/F", which expects exactly one
                // separator character before the number, as in "/F 4".
                fValStr = FormUtil.getInteger(fIdx + 3, srcStr);
                // Finds where the number text starts, searching from "/F", so that only that
                // number is replaced below.
                fValEndIdx = srcStr.indexOf(fValStr, fIdx);
                fVal = Integer.parseInt(fValStr);

                // annotation flags: 1 = invisible, 2 = hidden
                if (visible) {
                    if (fVal % 2 == 1) {
                        fVal -= 1;
                    }
                    if (fVal % 4 >= 2) {
                        fVal -= 2;
                    }
                } else {
                    if (fVal % 2 != 1) {
                        fVal += 1;
                    }
                    if (fVal % 4 < 2) {
                        fVal += 2;
                    }
                }

                buf = VersionUtil.replace(buf, fValEndIdx, fValEndIdx + fValStr.length(),
                                          Integer.toString(fVal));
            } else {
                // Without /F, showing changes nothing. Hiding adds /F 3 before the last ">>",
                // which sets both hide bits and leaves print clear.
                if (!visible) {
                    endIdx = srcStr.lastIndexOf(">>");
                    buf = VersionUtil.replace(buf, endIdx, endIdx + 2, " /F 3 >>");
                }
            }
            objectStorage.put(objNo0, buf.toString());

            return true;
        } catch (Exception exc) {
            Logger.log(exc);
        }

        return false;
    }

    /**
     * Locates the flags the same way as setVisible, but changes only bit value 4. Example: /F 2
     * made printable gives 2%8=2<4, so 6. Made non-printable again, 6%8=6>=4 gives 2. Without /F,
     * only printable=true adds anything (" /F 4 >>"). Exceptions are logged and give false.
     */
    protected boolean setPrintable(Object objKey, boolean printable) {
        String srcStr = (String)objectStorage.get(objKey);
        int aaIdx;
        int fIdx;
        int fValEndIdx;
        int endIdx;
        String fValStr;
        int fVal;
        Integer objNo0 = (Integer)objKey;

        try {
            if (!FormUtil.isAnnotationObject((Integer)objKey, objectStorage)) {
                // the field has no widget of its own: use its first kid
                Vector kids =
                    FormUtil.parseArrayWithRef(FormUtil.getArray(srcStr.indexOf("/Kids") +
                                                                 6,
                                                                 srcStr));
                objNo0 = (Integer)kids.elementAt(0);
                srcStr = (String)objectStorage.get(objNo0);
            }

            StringBuffer buf = new StringBuffer(srcStr);

            aaIdx = srcStr.indexOf("/AA");
            fIdx = srcStr.indexOf("/F");
            if (fIdx != -1) {
                if (aaIdx != -1 && fIdx - aaIdx > 0) {
                    fIdx = srcStr.indexOf("/F", fIdx + 2);
                }

                fValStr = FormUtil.getInteger(fIdx + 3, srcStr);
                fValEndIdx = srcStr.indexOf(fValStr, fIdx);
                fVal = Integer.parseInt(fValStr);

                // annotation flag 4 = print
                if (printable) {
                    if (fVal % 8 < 4) {
                        fVal += 4;
                    }
                } else {
                    if (fVal % 8 >= 4) {
                        fVal -= 4;
                    }
                }

                buf = VersionUtil.replace(buf, fValEndIdx, fValEndIdx + fValStr.length(),
                                          Integer.toString(fVal));
            } else {
                if (printable) {
                    endIdx = srcStr.lastIndexOf(">>");
                    buf = VersionUtil.replace(buf, endIdx, endIdx + 2, " /F 4 >>");
                }
            }
            objectStorage.put(objNo0, buf.toString());

            return true;
        } catch (Exception exc) {
            Logger.log(exc);
        }

        return false;
    }

    /**
     * Edits the field flags in /Ff. The number is read between "/Ff" and the next "/" (or ">>"),
     * and rewritten padded with spaces: "/Ff 4096/..." made read-only becomes "/Ff 4097 /...".
     * Without /Ff, only readOnly=true changes the object, by putting " /Ff 1 " in place of
     * whatever lies between the first "<<" and the next "/". Exceptions reach the caller.
     */
    private void setReadOnly(Object objKey, boolean readOnly) throws Exception {

        String srcStr = (String)objectStorage.get(objKey);
        StringBuffer buf = new StringBuffer(srcStr);
        int flagNoIdx = srcStr.indexOf("/Ff");

        if (flagNoIdx != -1) {
            int endIdx = srcStr.indexOf("/", flagNoIdx + 1);
            int endIdx1 = srcStr.indexOf(">>", flagNoIdx + 1);

            endIdx = (endIdx == -1) ? endIdx1 : endIdx;
            String text = srcStr.substring(flagNoIdx + 3, endIdx);

            int tmpFlagNo = Integer.parseInt(text.trim());

            // field flag 1 = read-only
            if (readOnly) {
                if (tmpFlagNo % 2 != 1) {
                    tmpFlagNo += 1;
                }
            } else {
                if (tmpFlagNo % 2 == 1) {
                    tmpFlagNo -= 1;
                }
            }

            buf =
                    VersionUtil.replace(buf, flagNoIdx + 3, endIdx, " " + Integer.toString(tmpFlagNo) +
                                        " ");
        } else {
            int endIdx = srcStr.indexOf("<<") + 2;
            int endIdx1 = srcStr.indexOf("/", endIdx);

            if (readOnly) {
                buf = VersionUtil.replace(buf, endIdx, endIdx1, " /Ff 1 ");
            }
        }
        objectStorage.put(objKey, buf.toString());
    }

    /**
     * Escapes the value for a PDF literal string, then rewrites /V by field type. On an exception
     * nothing is stored and the partly edited text is returned; the modify callers ignore the
     * return value. For 104 and 106, /V is replaced up to the next "/", and the /I index array is
     * then updated to the single value.
     */
    private String modifyV(Integer objKey, String value, int fieldType) {
        value = PDFString.escape(FormUtil.deAdjustCR(value));
        String srcStr = (String)objectStorage.get(objKey);

        int idx;
        int idx1;
        int idx2;
        StringBuffer buf = new StringBuffer(srcStr);

        try {
            idx = srcStr.indexOf("/V");
            idx2 = srcStr.lastIndexOf(">>");

            // A text /V may be a literal or an indirect reference. The reference form is replaced
            // from just after "/V" through " R", so "/V 12 0 R" becomes "/V(value)". Without /V, "
            // /V (value)" is put before the last ">>".
            if (fieldType == 100) {
                if (idx != -1) {
                    StringBuffer myBuffer = new StringBuffer();

                    myBuffer.append('(');
                    myBuffer.append(value);
                    myBuffer.append(')');

                    int anotherIdx = srcStr.indexOf("(", idx);

                    // A "(" within five characters of "/V", as in "/V (abc)" where the gap is 3,
                    // is taken as a literal-string value. Any further "(" means /V holds something
                    // else.
                    if (anotherIdx != -1 && (anotherIdx - idx) < 5) {
                        // skip escaped closing parentheses
                        idx = srcStr.indexOf(")", idx);
                        while (srcStr.charAt(idx - 1) == '\\') {
                            idx = srcStr.indexOf(")", idx + 1);
                        }

                        buf =
                                VersionUtil.replace(buf, anotherIdx, idx + 1, myBuffer.toString());
                    } else {
                        anotherIdx = srcStr.indexOf(" R", idx);
                        if (anotherIdx != -1) {
                            buf = VersionUtil.replace(buf, idx + 2, anotherIdx + 2, myBuffer.toString());
                        }
                    }
                } else {
                    buf =
                            VersionUtil.replace(buf, idx2, idx2 + 2, " /V (" + value + ") >>");
                }
            } else if (fieldType == 101 ||
                       fieldType == 102) {
                value = FPUtil.replaceSpace(value);

                String[] optValue = null;

                if (fieldType == 101) {
                    optValue = FormUtil.getOptValue(srcStr);

                    // A check box with exactly one option stores "/0" (the option's index) when
                    // the value matches it, ignoring case, and "/Off" otherwise. This matches the
                    // index form that changeAS4ChkBox expects.
                    if (optValue != null && optValue.length == 1) {
                        if (value.equalsIgnoreCase(optValue[0])) {
                            value = "0";
                        } else {
                            value = "Off";
                        }
                    }
                }

                String myToken = "/" + value;

                if (idx != -1) {
                    int startIdx = -1;
                    int PDFLength = srcStr.length();

                    // Skips whitespace and control characters (code 32 and below) after "/V" to
                    // reach the first value character. The existing name ending at getNameEndIdx
                    // is then replaced by "/value".
                    for (int i = idx + 2; i < PDFLength; i++) {
                        char c = srcStr.charAt(i);
                        if (c <= 32)
                            continue;
                        if (PDFObjectTokenizer.isValueStarted(c)) {
                            startIdx = i;
                            break;
                        }
                    }
                    
                    buf =
                            VersionUtil.replace(buf, startIdx, 
                                                PDFObjectTokenizer.getNameEndIdx(startIdx, 
                                                                                  PDFLength, 
                                                                                  srcStr), 
                                                myToken);
                } else {
                    myToken = " /V " + myToken + " >>";

                    buf = VersionUtil.replace(buf, idx2, idx2 + 2, myToken);
                }
            } else if (fieldType == 104 ||
                       fieldType == 106) {
                StringBuffer myBuffer = new StringBuffer();
                Vector myVector = new Vector(1);

                myBuffer.append('(');
                myBuffer.append(value);
                myBuffer.append(')');

                if (idx != -1) {
                    idx1 = srcStr.indexOf("/", idx + 1);
                    buf =
                            VersionUtil.replace(buf, idx, idx1, " /V " + myBuffer.toString());
                } else {
                    buf =
                            VersionUtil.replace(buf, idx2, idx2 + 2, " /V " + myBuffer.toString() +
                                                " >>");
                }
                myVector.addElement(value);
                buf = modifySelectedIndexI(buf, objKey, myVector);
            }

            objectStorage.put(objKey, buf.toString());
        } catch (Exception exc) {
            Logger.log(exc);
        }

        return buf.toString();
    }

    /**
     * Writes a multiple selection as a literal-string array: ["x","y"] gives " /V [(x)(y)]",
     * replacing /V up to the next "/" or appended before the last ">>". The elements of the
     * caller's Vector are escaped in place, so the same escaped strings are used afterwards for
     * the /I indices and for list-box drawing. fieldType is not consulted.
     */
    private String modifyV(Integer objKey, Vector value, int fieldType) {
        for (int it = 0; it < value.size(); it++) {
            value.setElementAt(PDFString.escape(FormUtil.deAdjustCR((String)value.elementAt(it))),
                               it);
        }

        String srcStr = (String)objectStorage.get(objKey);

        int idx;
        int idx1;
        int idx2;
        StringBuffer buf = new StringBuffer(srcStr);

        try {
            idx = srcStr.indexOf("/V");
            idx2 = srcStr.lastIndexOf(">>");

            StringBuffer myBuffer = new StringBuffer();

            myBuffer.append("[");
            for (int it = 0; it < value.size(); it++) {
                myBuffer.append("(");
                myBuffer.append(value.elementAt(it));
                myBuffer.append(")");
            }
            myBuffer.append("]");

            if (idx != -1) {
                idx1 = srcStr.indexOf("/", idx + 1);
                buf =
                        VersionUtil.replace(buf, idx, idx1, " /V " + myBuffer.toString());
            } else {
                buf =
                        VersionUtil.replace(buf, idx2, idx2 + 2, " /V " + myBuffer.toString() +
                                            " >>");
            }

            buf = modifySelectedIndexI(buf, objKey, value);
            objectStorage.put(objKey, buf.toString());
        } catch (Exception exc) {
            Logger.log(exc);
        }

        return buf.toString();
    }

    /**
     * Replaces the literal after the first "/DV (" through the first ")" found after it, so any
     * ")" inside the old default ends the replaced span early.
     */
    private String modifyDV(String srcStr, String value) {
        int idx = -1;
        StringBuffer buf = new StringBuffer(srcStr);

        idx = srcStr.indexOf("/DV (");

        int startIdx = srcStr.indexOf("(", idx);
        int endIdx = srcStr.indexOf(")", idx);

        buf =
                VersionUtil.replace(buf, startIdx, endIdx + 1, "(" + value + ")");
        return buf.toString();
    }

    private String composeTextDisplay(String textString, int fontSize,
                                      String baseFont, int width, int height,
                                      int alignment, boolean multiLine,
                                      boolean comb, int maxLen) {
        return composeTextDisplay(textString, fontSize, baseFont, width, height,
                                  alignment, multiLine, comb, maxLen, false);
    }

    /**
     * Builds one BT/ET text object per output line, after the font has been set by the caller.
     * Multi-line text is wrapped by FormUtil.wrapAndSeparateLines, and line i (0-based) gets the
     * baseline height - 1 - fontSize*(i+1): height 40 and size 10 give 29, 19 and 9. Lines below
     * the box are still emitted. Multibyte fonts emit hex glyph IDs from the font controller;
     * others emit escaped literals. Errors are logged and the text built so far is returned.
     */
    private String composeTextDisplay(String textString, int fontSize,
                                      String baseFont, int width, int height,
                                      int alignment, boolean multiLine,
                                      boolean comb, int maxLen,
                                      boolean isMultibyte) {
        StringBuffer returnBuf = new StringBuffer();
        int idx = 0;

        try {
            if (multiLine) {
                Vector multiLines =
                    FormUtil.wrapAndSeparateLines(textString, fontSize, baseFont,
                                                  width, -1, fontFactory,
                                                  alignment);
                for (int it = 0; it < multiLines.size(); it++) {
                    int startPos = height - 1 - fontSize * (it + 1);
                    String currentText = (String)multiLines.elementAt(it);

                    returnBuf.append("BT\r");
                    returnBuf.append(getStartingPosition(currentText,
                                                         fontSize, baseFont,
                                                         width, startPos,
                                                         alignment, comb,
                                                         maxLen));

                    if (isMultibyte) {
                        returnBuf.append("<");

                        returnBuf.append(fontFactory.getGlyfID(baseFont, currentText));

                        returnBuf.append("> Tj\r");
                    } else {
                        returnBuf.append("(");

                        returnBuf.append(PDFString.escape(currentText));

                        returnBuf.append(") Tj\r");
                    }
                    returnBuf.append("ET\r");
                }
            } else {
                // Only the single-line path runs the Bidi reordering; wrapped lines are emitted in
                // logical order.
                if (Bidi.isBidiString(textString)) {
                    Bidi bidi = new Bidi();
                    if (alignment == 0) {
                        bidi.setMode(0);
                    }
                    String locale = fontFactory.getLocale();
                    if (locale != null) {
                        bidi.setLocale(locale);
                    }
                    textString = bidi.process(textString);
                }
                int startPos = height - 1 - fontSize;

                returnBuf.append("BT\r");
                returnBuf.append(getStartingPosition(textString, fontSize,
                                                     baseFont, width,
                                                     startPos, alignment, comb,
                                                     maxLen));

                if (comb && maxLen > 0) {
                    // each character is centred in its own cell
                    float fieldWidth = width / maxLen, myActualWidth = 0;

                    float myStartPos = 0;
                    int totalChars =
                        (textString.length() > maxLen) ? maxLen : textString.length();

                    for (int c = 0; c < totalChars; c++) {
                        myActualWidth =
                                fontFactory.getWidth(baseFont, textString.charAt(c),
                                                     fontSize);
                        // Td offsets are relative to the start of the previous Td line, so adding
                        // the previous glyph's centred offset keeps each glyph centred in its
                        // cell. Cell 20, first glyph 8 wide: Td 6. myStartPos then becomes 8+6=14.
                        // A second glyph 10 wide gets Td 14+5=19, placing it at 25 to 35, centred
                        // on 30.
                        returnBuf.append(Float.toString(myStartPos +
                                                        (fieldWidth - myActualWidth) / 2) + " 0 Td\r");

                        if (isMultibyte) {
                            returnBuf.append("<");
                            returnBuf.append(fontFactory.getGlyfID(baseFont,
                                                                   textString.substring(c,
                                                                                        c +
                                                                                        1)));
                            returnBuf.append("> Tj\r");
                        } else {
                            returnBuf.append("(");
                            returnBuf.append(PDFString.escape(textString.substring(c,
                                                                                   c +
                                                                                   1)));
                            returnBuf.append(") Tj\r");
                        }

                        myStartPos =
                                myActualWidth + (fieldWidth - myActualWidth) / 2;
                    }
                } else {

                    if (isMultibyte) {
                        returnBuf.append("<");

                        returnBuf.append(fontFactory.getGlyfID(baseFont, textString));

                        returnBuf.append("> Tj\r");
                    } else {
                        returnBuf.append("(");

                        returnBuf.append(PDFString.escape(textString));

                        returnBuf.append(") Tj\r");
                    }
                }
                returnBuf.append("ET\r");
            }
        } catch (Exception exc) {
            Logger.log(exc);
        }

        return returnBuf.toString();
    }

    /**
     * Returns "x y TD", where y is the given baseline and x the left offset. Left alignment (0)
     * uses 1. Comb centring uses integer halving of the empty cells: maxLen 5 with 2 characters
     * gives (3/2)=1 cell of offset, and right alignment gives 3 cells. Without comb, centring is
     * (width - textWidth)/2 and right is width - textWidth - 1. A non-positive offset falls back
     * to 1.
     */
    private String getStartingPosition(String textString, float fontSize,
                                       String baseFont, float width,
                                       float startPos,
                                       int alignment,
                                       boolean comb, int maxLen) {
        StringBuffer returnBuf = new StringBuffer();

        // alignment: 0 = left, 1 = center, 2 = right
        if (comb && maxLen > 0) {
            float fieldWidth = width / maxLen;
            int totalChars =
                (textString.length() > maxLen) ? maxLen : textString.length();
            float myWidth = 0;

            switch (alignment) {
            case 0:
                returnBuf.append("1");
                break;
            case 1:
                myWidth = (maxLen - totalChars) / 2 * fieldWidth;
                if (myWidth > 0) {
                    returnBuf.append(Float.toString(myWidth));
                } else {
                    returnBuf.append("1");
                }
                break;
            case 2:
                myWidth = (maxLen - totalChars) * fieldWidth;
                if (myWidth > 0) {
                    returnBuf.append(Float.toString(myWidth));
                } else {
                    returnBuf.append("1");
                }
                break;
            default:
                break;
            }
        } else {
            float myWidth = 0;
            float leftWidth = 0;
            myWidth = fontFactory.getTextWidth(baseFont, textString, fontSize);

            switch (alignment) {
            case 0:
                returnBuf.append("1");
                break;
            case 1:
                leftWidth = (width - myWidth) / 2;
                if (leftWidth > 0) {
                    returnBuf.append(Float.toString(leftWidth));
                } else {
                    returnBuf.append("1");
                }
                break;
            case 2:
                leftWidth = width - myWidth - 1;
                if (leftWidth > 0) {
                    returnBuf.append(Float.toString(leftWidth));
                } else {
                    returnBuf.append("1");
                }
                break;
            default:
                break;
            }
        }

        returnBuf.append(" " + Float.toString(startPos) + " TD\r");
        return returnBuf.toString();
    }

    private int getLengthOfStream(Integer objKey) {
        return FormUtil.getLengthOfStream((String)objectStorage.get(objKey),
                                           objectStorage);
    }

    /**
     * Returns the /Filter value. An array has its brackets removed: "[ /FlateDecode ]" gives
     * "/FlateDecode". An array of several filters yields its whole inner text, which then matches
     * no single filter name.
     */
    private String getFilterValue(int startIdx, String srcStr) {
        String value =
            FPUtil.getPDFAttributeValue(startIdx, srcStr);

        if (value == null) {
            return value;
        }
        int endIdx = value.indexOf('[');

        if (endIdx != -1) {
            return value.substring(endIdx + 1,
                                   value.indexOf(']')).trim();
        } else {
            return value.trim();
        }
    }

    /**
     * Draws value into appearance stream apKey. A field with "FieldLinkSource" is drawn in blue.
     * The value is formatted through FormUtil.applyFormat using widgetKey's format. A TrueType
     * base font swaps in the controller's font key and alias. FlateDecode streams are inflated
     * first; any other non-empty filter is logged at level 5 and the stream left as is. Then the
     * body is replaced, the font resource added, the stream recompressed if needed, and /Length
     * rewritten.
     */
    private void changeAP(Integer widgetKey, Integer apKey, String value,
                          Hashtable fontInfo, Integer objKey,
                          Hashtable currentInfo, int alignment,
                          boolean multiLine, boolean comb, int maxLen) {
        boolean fromCompressedStream = false;
        Integer fontKey = (Integer)fontInfo.get("FontKey");

        String baseFont = (String)fontInfo.get("BaseFontName");
        int fontSize = ((Integer)fontInfo.get("FontSize")).intValue();

        String fontName = (String)fontInfo.get("FontName");
        String fontColor = (String)fontInfo.get("FontColor");

        if (currentInfo != null &&
            currentInfo.get("FieldLinkSource") != null) {
            fontColor =
                    "0 0 1 RG 0 0 1 rg";
        }

        value = FormUtil.applyFormat(widgetKey, value, objectStorage, mLocale,
                                     mTimeZone);

        boolean ttfUsed = fontFactory.isTTFUsed(baseFont);

        if (ttfUsed) {
            fontKey = fontFactory.getTTFKey(baseFont);
            fontName = fontFactory.getTTFAliasName(baseFont);
        }

        // Recorded before any check, so even a stream that later fails to inflate, or a null key,
        // counts as used for this pass.
        apKeyStorage.addElement(apKey);

        if (apKey != null) {
            String apString = (String)objectStorage.get(apKey);
            
            int filterIdx = apString.indexOf("/Filter");
            int endIdx;
            int streamLen = getLengthOfStream(apKey);
            int streamStartIdx =
                FormUtil.getStartIdxOfStream((String)objectStorage.get(apKey));
            String filterValue;

            if (filterIdx != -1) {
                filterValue = getFilterValue(filterIdx + 7, apString);

                if ("/FlateDecode".equals(filterValue)) {
                    fromCompressedStream = true;

                    try {
                        // Stream bytes are carried as ISO-8859-1 characters, one per byte, so
                        // converting back with the same charset yields the original compressed
                        // bytes for InflateFilter.
                        String streamStr =
                            apString.substring(streamStartIdx, streamStartIdx + streamLen);

                        String unCompressedStr =
                                new String(InflateFilter.inflate(streamStr.getBytes("iso-8859-1")),
                                           "iso-8859-1");

                        apString =
                                VersionUtil.replace(new StringBuffer(apString), streamStartIdx,
                                                    streamStartIdx + streamLen,
                                                    unCompressedStr).toString();

                        objectStorage.put(apKey, apString);
                    } catch (Exception exc) {
                        Logger.log("when uncompressing data, error is happened",
                                   4);

                        // An inflate failure leaves the object exactly as stored and draws
                        // nothing, but the key remains in apKeyStorage.
                        return;
                    }
                } else if (filterValue != null && !"".equals(filterValue)) {
                    StringBuffer messageBuffer = new StringBuffer();

                    messageBuffer.append("[");
                    messageBuffer.append(filterValue);
                    messageBuffer.append("] ");
                    messageBuffer.append("compression is not supported by PDFFormProcessor.");

                    Logger.log(messageBuffer.toString(), 5);

                    return;
                }
            }

            StringBuffer newStream = new StringBuffer(apString);

            try {
                newStream =
                        VersionUtil.replace(newStream, streamStartIdx,
                                            FormUtil.getEndOfStream(apString),
                                            composeAPStreamBody(apKey,
                                                                fontName,
                                                                baseFont,
                                                                fontSize,
                                                                alignment,
                                                                value,
                                                                fontColor,
                                                                multiLine,
                                                                comb,
                                                                maxLen,
                                                                ttfUsed));
            } catch (Exception exc) {
                Logger.log(exc);
            }

            newStream = addFontInfoToResources(newStream, fontKey, fontName);
            String tmpStr = newStream.toString();

            objectStorage.put(apKey, tmpStr);

            // Offsets are taken again because the new body and the added font resource changed the
            // text length.
            streamStartIdx = FormUtil.getStartIdxOfStream(tmpStr);
            endIdx = FormUtil.getEndOfStream(tmpStr);
            streamLen = endIdx - streamStartIdx;

            if (fromCompressedStream) {
                try {
                    String streamStr = tmpStr.substring(streamStartIdx, endIdx);

                    String compressedStr =
                            new String(DeflateFilter.deflate(streamStr.getBytes("iso-8859-1")),
                                       "iso-8859-1");

                    // With one character per byte, the string length equals the compressed byte
                    // count that /Length needs.
                    streamLen = compressedStr.length();
                    newStream =
                            VersionUtil.replace(newStream, streamStartIdx, endIdx,
                                                compressedStr);
                    tmpStr = newStream.toString();
                } catch (Exception exc) {
                    Logger.log("When compressing stream data again, error is happened...........",
                               4);
                    Logger.log(exc);
                }
            }
            // The /Length value starts after the first space following "/Length" and ends where
            // getRefOrNumberEndIdx stops, so an indirect length is replaced by a direct number:
            // "/Length 12 0 R" becomes, say, "/Length 345".
            int startPos =
                tmpStr.indexOf(" ", tmpStr.indexOf("/Length")) + 1;
            int endPos =
                PDFObjectTokenizer.getRefOrNumberEndIdx(startPos, tmpStr.length(),
                                               tmpStr);
            newStream =
                    VersionUtil.replace(newStream, startPos, endPos, Integer.toString(streamLen));

            objectStorage.put(apKey, newStream.toString());
        }
    }

    private Hashtable checkTextAndObtainFontInfo(Hashtable myAcroFontTable,
                                                 String value) {
        return FormUtil.checkTextAndObtainFontInfo(myAcroFontTable,
                                                   mNewFontTable,
                                                    fontFactory, value);
    }

    /**
     * With a null field name, the field-info lookup in the next method throws inside its empty
     * catch, so no link colour is applied, and the dotted-name rule for a new appearance is
     * skipped.
     */
    private void changeAP(Integer objKey, String value) throws Exception {
        changeAP(null, objKey, value);
    }

    /**
     * Gathers the drawing settings from the field object: alignment, multi-line, comb flag and
     * /MaxLen. A field without its own /AP borrows the font and appearance of its first kid. The
     * font for the text is then chosen through checkTextAndObtainFontInfo and its size adjusted by
     * FormUtil.adjustFontSize. Each target widget is passed to the ten-argument changeAP. A new
     * appearance object is created whenever none exists or the existing one was already drawn in
     * this pass.
     */
    private void changeAP(String fieldName, Integer objKey,
                          String value) throws Exception {
        Integer nextObjKey = objKey;

        Integer apKey =
            FormUtil.getAPRef((String)objectStorage.get(objKey));

        Hashtable fontInfo = getFontInfo(objKey);

        int alignment =
            FormUtil.getAlignment(objKey, objectStorage);

        boolean multiLine = FormUtil.allowMultiLine(objKey, objectStorage);
        // field flag 25 = comb
        boolean comb = FormUtil.getFfValue(objKey, objectStorage, 25);
        int maxLen = FormUtil.getMaxLen(objKey, objectStorage);

        Hashtable currentInfo = null;
        Vector relatedFieldObjNos = null;

        // An unknown name gives a null currentInfo, so the field is drawn without the link colour.
        try {
            currentInfo =
                    (Hashtable)formCollector.getFieldInfo().get(fieldName);
        } catch (Exception exc) {
        }

        if (apKey == null) {
            relatedFieldObjNos = FormUtil.getKidsObjNo((String)objectStorage.get(objKey));

            if (relatedFieldObjNos != null &&
                relatedFieldObjNos.size() != 0) {
                Integer kidKey = (Integer)relatedFieldObjNos.elementAt(0);

                Hashtable tmpInfo = getFontInfo(kidKey);

                if (tmpInfo != null) {
                    fontInfo = tmpInfo;
                }

                apKey = FormUtil.getAPRef((String)objectStorage.get(kidKey));

                nextObjKey = kidKey;
            }
        }

        // Without font information on the field or its kid, a clone of the collector's default
        // font table is used, so the shared default is not changed. The field's own size is taken
        // if it is non-zero, rounded to a whole number.
        if (fontInfo == null) {
            fontInfo = (Hashtable)formCollector.getDefaultFontTable().clone();

            float fontSize =
                FormUtil.getFontSize(objKey, objectStorage);

            if (fontSize != 0) {
                fontInfo.put("FontSize", new Integer(Math.round(fontSize)));
            }
        }

        Hashtable newFontInfo = checkTextAndObtainFontInfo(fontInfo, value);
        Integer fontKey = (Integer)newFontInfo.get("FontKey");

        FormUtil.adjustFontSize(newFontInfo, objKey, value, objectStorage,
                                fontFactory);

        // relatedFieldObjNos is set only when the field itself had no /AP. Then each kid is drawn
        // with its own stream, and with its own alignment when the kid specifies one.
        if (relatedFieldObjNos != null &&
            relatedFieldObjNos.size() > 1) {
            int endIdx = relatedFieldObjNos.size();

            for (int it = 0; it < endIdx; it++) {
                Integer tmpObjNo = (Integer)relatedFieldObjNos.elementAt(it);
                int tmpInt = tmpObjNo.intValue();

                Integer apKey0 =
                    FormUtil.getAPRef((String)objectStorage.get(tmpObjNo));

                int alignment0 = alignment;

                if (FormUtil.isAlignmentSpecified(tmpObjNo, objectStorage)) {
                    alignment0 =
                            FormUtil.getAlignment(tmpObjNo, objectStorage);
                }
                if (apKey0 == null || apKeyStorage.contains(apKey0)) {
                    apKey0 =
                            FormUtil.createAP(new Integer(tmpInt), fontKey, new Integer(0),
                                              pdfParser);
                }
                changeAP(tmpObjNo, apKey0, value, newFontInfo, objKey,
                         currentInfo, alignment0, multiLine, comb, maxLen);
            }
        } else {
            // A dotted (child) field name also gets a fresh appearance object, even when one
            // exists and is unused.
            if (apKey == null || apKeyStorage.contains(apKey) ||
                (fieldName != null && fieldName.indexOf('.') != -1)) {
                int tmpInt = nextObjKey.intValue();

                apKey =
                        FormUtil.createAP(new Integer(tmpInt), fontKey, new Integer(0), pdfParser);
            }
            changeAP(objKey, apKey, value, newFontInfo, objKey, currentInfo,
                     alignment, multiLine, comb, maxLen);
        }
    }

    /**
     * Marks the widget visited first, so cycles and repeats stop. Arguments come only from fields
     * present in fieldSet; missing names are left out, not counted as zero. A dependent is
     * evaluated first and its result written into its fieldSet entry. Returns null only when the
     * widget has no calculation, otherwise Double.toString(result), which is "0.0" for an unknown
     * function. Example: SUM of "2", "3.5" and "abc" gives "5.5", since "abc" counts as 0.
     */
    private String getValueOfAFSimple_Calculate(Integer widgetKey,
                                                Hashtable fieldSet,
                                                Vector calcOrder) {
        String function = null;
        Vector dependingOn = null;
        double result = 0;

        try {
            Hashtable fieldInfo = formCollector.getFieldInfo();

            calcOrder.addElement(widgetKey);

            Integer calculationKey =
                FormUtil.getCalculationKey(widgetKey, objectStorage);

            if (calculationKey == null)
                return null;
            dependingOn =
                    parseArgsOfAFSimple_Calculate((String)objectStorage.get(calculationKey));

            // first argument is the function, the rest are field names
            if (dependingOn.size() != 0) {
                function = (String)dependingOn.elementAt(0);
            }

            if (function != null) {
                float myFloatNo = 0;
                Vector myArgValues = new Vector();

                for (int it = 1; it < dependingOn.size(); it++) {
                    String fieldName = (String)dependingOn.elementAt(it);
                    Hashtable currentInfo =
                        (Hashtable)fieldInfo.get(fieldName);

                    Hashtable currentComponent =
                        (Hashtable)fieldSet.get(fieldName);


                    if (currentComponent != null) {
                        Vector widgetKeys =
                            (Vector)currentInfo.get("WidgetKeys");
                        Integer atKey =
                            (widgetKeys == null || widgetKeys.size() == 0) ?
                            (Integer)currentInfo.get("FieldKey") :
                            (Integer)widgetKeys.elementAt(0);

                        // calculate dependent fields first
                        if (atKey != null &&
                            calcOrder.indexOf(atKey) == -1) {
                            String derivedValue =
                                getValueOfAFSimple_Calculate(atKey, fieldSet,
                                                             calcOrder);

                            if (derivedValue != null) {
                                currentComponent.put("FieldValue",
                                                     derivedValue);
                            }
                        }

                        myArgValues.addElement(currentComponent.get("FieldValue"));
                    }
                }

                // Only SUM catches unparseable numbers. For PRD, AVG, MIN and MAX a bad value
                // throws to the outer catch, which returns whatever result held at that moment:
                // for PRD that is 0.0, because the product is copied into result only after the
                // loop.
                if ("SUM".equalsIgnoreCase(function)) {
                    for (int it = 0; it < myArgValues.size(); it++) {
                        double myDouble;
                        try {
                            myDouble =
                                    VersionUtil.parseDouble((String)myArgValues.elementAt(it));
                        } catch (NumberFormatException exc) {
                            myDouble = 0;
                        }
                        result += myDouble;
                    }
                } else if ("PRD".equalsIgnoreCase(function))
                {
                    // The product is used only with two or more arguments; a single argument gives
                    // "0.0". Arguments "2", "3" and "4" give "24.0".
                    myFloatNo = 1;
                    for (int it = 0; it < myArgValues.size(); it++) {
                        myFloatNo *=
                                VersionUtil.parseFloat((String)myArgValues.elementAt(it));
                    }
                    if (myArgValues.size() > 1) {
                        result = myFloatNo;
                    }
                } else if ("AVG".equalsIgnoreCase(function))
                {
                    for (int it = 0; it < myArgValues.size(); it++) {
                        result +=
                                VersionUtil.parseFloat((String)myArgValues.elementAt(it));
                    }

                    // Division happens only with two or more arguments, so one argument returns
                    // its own value. "1" and "2" give "1.5". The float cast keeps only float
                    // precision.
                    if (myArgValues.size() > 1) {
                        result = (float)(result / myArgValues.size());
                    }
                } else if ("MIN".equalsIgnoreCase(function)) {
                    myFloatNo = 0;

                    for (int it = 0; it < myArgValues.size(); it++) {
                        if (it == 0) {
                            result =
                                    VersionUtil.parseFloat((String)myArgValues.elementAt(it));
                        } else {
                            myFloatNo =
                                    VersionUtil.parseFloat((String)myArgValues.elementAt(it));
                            result =
                                    ((result > myFloatNo) ? myFloatNo : result);
                        }
                    }
                } else if ("MAX".equalsIgnoreCase(function)) {
                    myFloatNo = 0;

                    for (int it = 0; it < myArgValues.size(); it++) {
                        if (it == 0) {
                            result =
                                    VersionUtil.parseFloat((String)myArgValues.elementAt(it));
                        } else {
                            myFloatNo =
                                    VersionUtil.parseFloat((String)myArgValues.elementAt(it));
                            result =
                                    ((result < myFloatNo) ? myFloatNo : result);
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
     * Reads the AFSimple_Calculate arguments from the escaped JavaScript text stored in the PDF.
     * It takes the text from the "(" after the name to the first "\)", then collects each
     * double-quoted string. For AFSimple_Calculate\("SUM", new Array \("a", "b"\)\) the first "\)"
     * closes the array, so the result is SUM, a, b. Returns an empty Vector when the name is
     * absent or on error.
     */
    private Vector parseArgsOfAFSimple_Calculate(String myStr) {
        int idx1 = -1;
        String args;
        Vector names = new Vector();

        try {
            idx1 = myStr.indexOf("AFSimple_Calculate");

            if (idx1 != -1) {
                args =
                        myStr.substring(myStr.indexOf("(", idx1) + 1, myStr.indexOf("\\)", idx1));

                int startIdx = 0;
                int endIdx = -1;

                // collect every double-quoted argument
                while (startIdx != -1) {
                    // The first pass has endIdx -1 and only finds the first quote pair. Each later
                    // pass stores the text between the previous pair and then searches for the
                    // next one.
                    if (endIdx != -1) {
                        names.addElement(FormUtil.removeLineSeparator(args.substring(startIdx + 1, endIdx)));
                    }
                    startIdx = args.indexOf("\"", endIdx + 1);
                    endIdx = args.indexOf("\"", startIdx + 1);
                }
            }
        } catch (Exception exc) {
            Logger.log(exc);
        }
        return names;
    }

    private String composeAFNumberFormat(String value) {
        return FormUtil.handleSepStyleAndCurrency(value,
                                                  0, "$",
                                                  true);
    }

    private String composeAPStreamBody(Integer objKey, String fontName,
                                       String baseFont, int fontSize,
                                       int alignment, String textString,
                                       String fontColor, boolean multiLine,
                                       boolean comb, int maxLen) {
        return composeAPStreamBody(objKey, fontName, baseFont, fontSize,
                                   alignment, textString, fontColor, multiLine,
                                   comb, maxLen, false);
    }

    /**
     * Takes the width and height from the third and fourth /BBox numbers, truncated to int, so a
     * box with a non-zero origin is measured from 0. Existing stream content longer than 15
     * characters is kept up to "/Tx" when that marker lies more than 10 characters into the
     * stream, or kept whole when there is no "/Tx". The new text is wrapped in "/Tx BMC ... EMC",
     * with the given colour or black ("0 g").
     */
    private String composeAPStreamBody(Integer objKey, String fontName,
                                       String baseFont, int fontSize,
                                       int alignment, String textString,
                                       String fontColor, boolean multiLine,
                                       boolean comb, int maxLen,
                                       boolean isMultibyte) {
        StringBuffer returnBuf = new StringBuffer();

        try {
            String originalStream = (String)objectStorage.get(objKey);
            int bBoxIdx = originalStream.indexOf("/BBox");
            int idx1 = originalStream.indexOf("[", bBoxIdx) + 1;
            int idx2 = originalStream.indexOf("]", bBoxIdx);
            StringTokenizer st =
                new StringTokenizer(originalStream.substring(idx1, idx2));
            st.nextToken();
            st.nextToken ();
            int width = new Float(st.nextToken()).intValue();
            int height = new Float(st.nextToken()).intValue();

            int idx3 = FormUtil.getStartIdxOfStream(originalStream);
            int idx4 = FormUtil.getEndOfStream(originalStream);

            // keep the existing drawing that precedes the text block
            if (idx3 != -1 && (idx4 - idx3) > 15) {
                idx1 = originalStream.indexOf("/Tx");
                if (idx1 != -1 && idx1 - idx3 > 10) {
                    returnBuf.append(originalStream.substring(idx3, idx1 ));
                } else if (idx1 == -1) {
                    returnBuf.append(originalStream.substring(idx3, idx4 ));
                }
            }

            returnBuf.append(" /Tx BMC ");

            if (fontColor != null) {
                returnBuf.append(fontColor);
            } else {
                returnBuf.append("0 g");
            }
            returnBuf.append("\rBT\r");
            // The font is set in an empty BT/ET pair. Tf is part of the graphics state and
            // persists after ET, so the text objects from composeTextDisplay use it.
            returnBuf.append(fontName + " " + Integer.toString(fontSize) +
                             " Tf\rET\r");

            returnBuf.append(composeTextDisplay(textString, fontSize, baseFont,
                                                width, height, alignment,
                                                multiLine, comb, maxLen,
                                                isMultibyte));

            returnBuf.append("EMC");
        } catch (Exception exc) {
            Logger.log(exc);
        }

        return returnBuf.toString();
    }

    /**
     * Makes sure the appearance's /Resources names fontName. If no "/Font" follows "/Resources", a
     * new "/Font << name key gen R >>" is opened right after the resources "<<". Otherwise " /Helv
     * 15 0 R" (for example) is added before the first ">>" after "/Font". That happens when the
     * name is absent from the object, or when its first occurrence lies after the "stream"
     * keyword.
     */
    private StringBuffer addFontInfoToResources(StringBuffer newStream,
                                                Integer fontKey,
                                                String fontName) {
        try {
            int idx1;
            int idx2;
            int idx3;
            String rscString = newStream.toString();

            idx1 = rscString.indexOf("/Resources") + 10;
            idx2 = rscString.indexOf("<<", idx1);
            idx3 = rscString.indexOf("/Font", idx1);
            if (idx3 == -1) {

                newStream =
                        VersionUtil.replace(newStream, idx2, idx2 + 2, "<< /Font << " + fontName + " " +
                                            fontKey.toString() + " " +
                                            reuseNumbers.elementAt(objectNumbers.indexOf(fontKey)) +
                                            " R >> ");

            } else {
                int idx0 = rscString.indexOf(fontName);
                int endIdx = rscString.indexOf(">>", idx3);

                if (idx0 == -1) {

                    newStream =
                            VersionUtil.replace(newStream, endIdx, endIdx + 2, " " + fontName + " " +
                                                fontKey.toString() + " " +
                                                reuseNumbers.elementAt(objectNumbers.indexOf(fontKey)) +
                                                " R >>");

                } else {
                    // the font name only occurs inside the stream, not in the resources
                    idx1 = rscString.indexOf("stream");

                    if (idx1 != -1 && idx1 < idx0) {
                        newStream =
                                VersionUtil.replace(newStream, endIdx, endIdx + 2, " " + fontName + " " +
                                                    fontKey.toString() +
                                                    " " +
                                                    reuseNumbers.elementAt(objectNumbers.indexOf(fontKey)) +
                                                    " R >>");
                    }
                }
            }
        } catch (Exception exc) {
            Logger.log(exc);
        }

        return newStream;
    }

    /**
     * Returns the last entry of /Kids. It returns null when there is no /Kids or the array cannot
     * be parsed.
     */
    private Integer getKidObjNo(Object objKey) {
        Integer kidNo = null;
        int startIdx;

        try {
            String srcStr = (String)objectStorage.get(objKey);

            startIdx = srcStr.indexOf("/Kids");

            if (startIdx == -1) {
                return null;
            }

            Vector allKids =
                FormUtil.parseArrayWithRef (FormUtil.getArray (startIdx,
                                                               srcStr));

            kidNo = (Integer)allKids.elementAt(allKids.size() - 1);
        } catch (Exception exc) {
            Logger.log(exc);
            return null;
        }
        return kidNo;
    }

    public Hashtable getFieldInfo(Integer objKey) {
        return getFieldInfo(getFontInfo(objKey), objKey);
    }

    /**
     * Without font information, the document's default font information from the root object is
     * used before FormUtil.getFieldInfo reads the field.
     */
    public Hashtable getFieldInfo(Hashtable currentFontInfo,
                                  Integer objKey) {
        if (currentFontInfo == null) {
            currentFontInfo =
                    FormUtil.getDefaultFontInfo(pdfParser.getRootKey(), objectNumbers,
                                                objectStorage);
        }
        return FormUtil.getFieldInfo(currentFontInfo, objKey, objectStorage);
    }

    protected Hashtable getFontInfo(Integer objKey) {
        return FormUtil.getFontInfo(objKey, objectNumbers, objectStorage,
                                    fontCache);
    }

    /**
     * Sorts keys in place by String.compareTo (case-sensitive, by character code) and moves items
     * in step. Picking the first smallest element keeps equal keys in their original order. Keys
     * [b, a, b] with items [1, 2, 3] become [a, b, b] and [2, 1, 3]. Items must have at least as
     * many elements as keys.
     */
    public void sortValues(Vector items, Vector keys) {
        int myIndex;
        String smallest;

        if (keys.size() == 0)
            return;

        Vector temp = (Vector)keys.clone();
        Vector itemTemps = (Vector)items.clone();

        keys.removeAllElements();
        items.removeAllElements();

        // selection sort on the keys, items follow their keys
        while (!temp.isEmpty()) {
            smallest = (String)temp.firstElement();
            myIndex = 0;

            for (int it = 1; it < temp.size(); it++) {
                String comparison = (String)temp.elementAt(it);

                if (smallest.compareTo(comparison) > 0) {
                    smallest = comparison;
                    myIndex = it;
                }
            }

            keys.addElement(smallest);

            items.addElement(itemTemps.elementAt(myIndex));

            temp.removeElementAt(myIndex);
            itemTemps.removeElementAt(myIndex);
        }
    }

    /**
     * Rewrites a choice field's /Opt as pairs [(titles[i])(values[i])], escaped. getInternalValues
     * later returns the titles entries, and getLabels the values entries. When field flag 20 is
     * set, the pairs are ordered by the values entries. An unknown field name throws
     * FatalException before anything is changed.
     */
    public void setLOV(String fieldName, Vector titles,
                       Vector values) throws Exception {
        Integer objNo = formCollector.getObjectID (fieldName);
        if (objNo == null) {
            throw new FatalException("Field Name: '" + fieldName +
                                       "' not found in template!");
        }

        String srcStr = (String)objectStorage.get(objNo);
        StringBuffer buf = new StringBuffer(srcStr);

        StringBuffer optBuf = new StringBuffer();

        int idx1;
        int idx2;

        idx1 = srcStr.indexOf("/Opt");
        idx2 = srcStr.lastIndexOf(">>");

        int vSize = titles.size();

        // field flag 20 = sort
        boolean sort = FormUtil.getFfValue(objNo, objectStorage, 20);

        if (sort) {
            sortValues(titles, values);
        }

        optBuf.append("[");

        for (int it = 0; it < vSize; it++) {
            String value = PDFString.escape((String)titles.elementAt(it));
            String label = PDFString.escape((String)values.elementAt(it));

            optBuf.append("[");

            optBuf.append("(");
            optBuf.append(value);
            optBuf.append(")");

            optBuf.append("(");
            optBuf.append(label);
            optBuf.append(")");

            optBuf.append("]");
        }

        optBuf.append("]");

        int tmpInt;

        // An existing /Opt is replaced from "/Opt" back to the last "]" or ")" before the next
        // "/". In "/Opt [(a)(b)] /V (a)" the scan steps back from the space before "/V" to the
        // "]".
        if (idx1 != -1) {
            tmpInt = srcStr.indexOf("/", idx1 + 1) - 1;

            while ((srcStr.charAt(tmpInt) != (']')) &&
                   (srcStr.charAt(tmpInt) != (')'))) {
                tmpInt--;
            }

            buf =
                    VersionUtil.replace(buf, idx1, tmpInt + 1, " /Opt " + optBuf.toString());
        } else {
            buf =
                    VersionUtil.replace(buf, idx2, idx2 + 2, " /Opt " + optBuf.toString() + " >>");
        }

        // Any /V is dropped because the old selection may not be among the new options; the search
        // runs on srcStr, so its offsets are shifted when the /Opt edit above came before /V.
        int optIdx = idx1;
        idx1 = srcStr.indexOf("/V");
        if (idx1 != -1) {
            tmpInt = srcStr.indexOf("/", idx1 + 1);
            int shift = (optIdx != -1 && optIdx < idx1) ? buf.length() - srcStr.length() : 0;
            buf = VersionUtil.replace(buf, idx1 + shift, tmpInt + shift, "");
        }

        objectStorage.put (objNo, buf.toString());
    }

    /**
     * Returns the object text with its stream inflated when /Filter is exactly /FlateDecode, and
     * null otherwise. The stream start is taken from the stored object for objKey, so srcStr must
     * be that object's current text.
     */
    public String replaceCompressedStream(String srcStr,
                                          Integer objKey) throws Exception {
        int filterIdx = srcStr.indexOf("/Filter");
        int streamLen = FormUtil.getLengthOfStream(srcStr, objectStorage);
        int startIdx =
            FormUtil.getStartIdxOfStream((String)objectStorage.get(objKey));

        if (filterIdx != -1 &&
            "/FlateDecode".equals(getFilterValue(filterIdx + 7, srcStr))) {
            String streamStr =
                srcStr.substring(startIdx, startIdx + streamLen);
            String unCompressedStr =
                new String(InflateFilter.inflate(streamStr.getBytes("iso-8859-1")),
                           "iso-8859-1");
            return VersionUtil.replace(new StringBuffer(srcStr), startIdx, startIdx + streamLen,
                                       unCompressedStr).toString();
        }
        return null;
    }

    /**
     * Rewrites the first "/I" whose text up to the next "/" contains "[". Other "/I" matches,
     * including longer names that start with those letters, are skipped. Each selected value
     * becomes its index among the options' internal values: options a, b, c with selection [c, a]
     * give "/I[2 0]". Values not among the options add nothing. Without such an array, buf is
     * returned unchanged.
     */
    public StringBuffer modifySelectedIndexI(StringBuffer buf, Integer objKey,
                                             Vector myValues) {
        String srcStr;
        srcStr = buf.toString();

        int idx1;
        int idx2;
        int tmpInt1;
        tmpInt1 = -1;

        String optData = this.getOptData(objKey);
        Vector indexStorage = this.getInternalValues(optData);

        // rewrite the first /I array with the indices of the selected values
        idx1 = srcStr.indexOf("/I");
        while (idx1 != -1) {
            idx2 = srcStr.indexOf("/", idx1 + 1);

            String s = srcStr.substring(idx1 + 2, idx2);
            if (s.indexOf("[") == -1) {
                idx1 = srcStr.indexOf("/I", idx2);
                continue;
            }

            StringBuffer myBuffer = new StringBuffer();

            myBuffer.append("/I");
            myBuffer.append("[");

            for (int it = 0; it < myValues.size(); it++) {
                tmpInt1 = indexStorage.indexOf((String)myValues.elementAt(it));
                if (tmpInt1 != -1) {
                    myBuffer.append(tmpInt1);
                    if (it != (myValues.size() - 1)) {
                        myBuffer.append(" ");
                    }
                }
            }

            myBuffer.append("]");
            buf = VersionUtil.replace(buf, idx1, idx2, myBuffer.toString());
            break;
        }

        return buf;
    }

    /**
     * Returns the /Opt entry up to the next "/" (or ">>"), with whitespace removed outside
     * parentheses. "/Opt [ [(a) (A)] ]" becomes "/Opt[[(a)(A)]]". Returns "" when the object has
     * no /Opt. The compact form is what getInternalValues and getLabels test with startsWith.
     */
    public String getOptData(Integer objKey) {
        String srcStr = (String)objectStorage.get(objKey);
        int optIndex = srcStr.indexOf("/Opt");

        int endIdx = srcStr.indexOf("/", optIndex + 1);

        if (endIdx == -1) {
            endIdx = srcStr.indexOf(">>", optIndex + 1);
        }

        String optString = "";

        if ((optIndex != -1) && (endIdx != -1)) {
            String s = srcStr.substring(optIndex, endIdx);
            StringBuffer buf = new StringBuffer(s);

            StringBuffer result = new StringBuffer(buf.length());
            boolean nestedValue = false;

            // drop whitespace outside of string literals
            for (int i = 0; i < buf.length(); i++) {
                char c = buf.charAt(i);

                if (c == '(') {
                    nestedValue = true;
                } else if (c == ')') {
                    nestedValue = false;
                }

                if (!nestedValue && Character.isWhitespace(c)) {
                    continue;
                }
                result.append(c);
            }
            optString = result.toString();
        }
        return optString;
    }

    /**
     * For the pair form "/Opt[[", returns the first string of each pair, located by "[(". For the
     * flat form "/Opt[(", returns every string. Any other form yields an empty Vector.
     * "/Opt[[(a)(A)][(b)(B)]]" gives [a, b]. Each string ends at the first ")", so the strings
     * stay in their PDF-literal form.
     */
    public Vector getInternalValues(String s) {
        int startIdx = 0;
        int endIdx = 0;
        Vector result = new Vector();

        if (s.startsWith("/Opt[[")) {
            startIdx = s.indexOf("[(");

            while (startIdx != -1) {
                endIdx = s.indexOf(")", startIdx + 1);

                result.addElement(s.substring(startIdx + 2, endIdx));
                startIdx = s.indexOf("[(", endIdx);
            }
        } else if (s.startsWith("/Opt[(")) {
            startIdx = s.indexOf("(");
            while (startIdx != -1) {
                endIdx = s.indexOf(")", startIdx + 1);
                result.addElement(s.substring(startIdx + 1, endIdx));
                startIdx = s.indexOf("(", endIdx);
            }
        }
        return result;
    }

    /**
     * In the pair form, returns the string after each ")(" in the compact text, the second element
     * of each pair: [A, B] for the example above. The flat form uses the same strings as the
     * internal values.
     */
    public Vector getLabels(String s) {
        int startIdx = 0;
        int endIdx = 0;
        Vector result = new Vector();

        if (s.startsWith("/Opt[[")) {
            startIdx = s.indexOf(")(");

            while (startIdx != -1) {
                endIdx = s.indexOf(")", startIdx + 1);

                result.addElement(s.substring(startIdx + 2, endIdx));
                startIdx = s.indexOf(")(", endIdx);
            }
        } else if (s.startsWith("/Opt[(")) {
            result = getInternalValues(s);
        }
        return result;
    }

    /**
     * Returns the four /BBox numbers in their written order. A missing or short /BBox makes the
     * tokenizer or the substring throw to the caller.
     */
    public float[] getBounds(StringBuffer buf) {
        float[] bounds;
        bounds = new float[4];
        Float myFloatNo;

        String srcStr = buf.toString();
        int bBoxIdx = srcStr.indexOf("/BBox");
        int idx1 = srcStr.indexOf("[", bBoxIdx) + 1;
        int idx2 = srcStr.indexOf("]", bBoxIdx);
        StringTokenizer st;

        String s = srcStr.substring(idx1, idx2);

        st = new StringTokenizer(s);

        myFloatNo = Float.valueOf(st.nextToken());
        bounds[0] = myFloatNo.floatValue();
        myFloatNo = Float.valueOf(st.nextToken());
        bounds[1] = myFloatNo.floatValue();

        myFloatNo = Float.valueOf(st.nextToken());
        bounds[2] = myFloatNo.floatValue();
        myFloatNo = Float.valueOf(st.nextToken());
        bounds[3] = myFloatNo.floatValue();

        return bounds;
    }

    /**
     * Shrinks the box by an inset equal to the largest coordinate used by the existing drawing
     * that lies below half the width or height. It scans the x and y of re, Td, TD, m and l, and
     * the width given to w. The scan covers the stream up to endIdx, or all of it when endIdx is
     * negative. Box [0 0 100 20] with "1 w 0.5 0.5 99 19 re" gives inset 1 and [1 1 98 18]. A
     * parse error stops the scan and keeps the inset found so far.
     */
    public float[] getClippedBounds(StringBuffer buf, int endIdx,
                                        float[] bounds) {
        float[] clipBounds;

        clipBounds = new float[4];
        float gap = 0;

        clipBounds[0] = bounds[0];
        clipBounds[1] = bounds[1];
        clipBounds[2] = bounds[2];
        clipBounds[3] = bounds[3];

        try {
            String s;

            int idx1 = FormUtil.getStartIdxOfStream(buf.toString());

            if (endIdx < 0) {
                endIdx = FormUtil.getEndOfStream(buf.toString());
            }

            s = buf.toString().substring(idx1, endIdx);

            // the inset is the largest offset used by the existing drawing operators
            StringTokenizer st = new StringTokenizer(s);
            String currentToken;
            Vector bufferedTokens = new Vector();
            int bufferedTokenIndex = -1;
            float leftOrBottom;
            float bottom;
            float width = bounds[2] / 2;
            float height = bounds[3] / 2;

            while (st.hasMoreTokens()) {
                currentToken = st.nextToken();
                bufferedTokens.addElement(currentToken);
                bufferedTokenIndex += 1;
                leftOrBottom = -1;
                bottom = -1;

                if (currentToken.equals("re")) {
                    leftOrBottom =
                            new Float((String)bufferedTokens.elementAt(bufferedTokenIndex -
                                                                       4)).floatValue();
                    bottom =
                            new Float((String)bufferedTokens.elementAt(bufferedTokenIndex -
                                                                       3)).floatValue();

                } else if (currentToken.equals("Td") ||
                           currentToken.equals("TD") || currentToken.equals("m") ||
                           currentToken.equals("l")) {
                    leftOrBottom =
                            new Float((String)bufferedTokens.elementAt(bufferedTokenIndex -
                                                                       2)).floatValue();
                    bottom =
                            new Float((String)bufferedTokens.elementAt(bufferedTokenIndex -
                                                                       1)).floatValue();
                } else if (currentToken.equals("w")) {
                    leftOrBottom =
                            new Float((String)bufferedTokens.elementAt(bufferedTokenIndex -
                                                                       1)).floatValue();
                }

                if (leftOrBottom < width && leftOrBottom > gap) {
                    gap = leftOrBottom;
                }

                if (bottom < height && bottom > gap) {
                    gap = bottom;
                }
            }
        } catch (Exception exc) {
        }
        clipBounds[0] += gap;
        clipBounds[1] += gap;
        clipBounds[2] = clipBounds[2] - 2 * gap;
        clipBounds[3] = clipBounds[3] - 2 * gap;

        return clipBounds;
    }

    /**
     * A null value removes the text from "/Tx BMC" through the first "EMC". Otherwise a new
     * clipped block is drawn: the inset box as clip, the colour, the font, and the value at x =
     * twice the inset. The value is written between parentheses as given, without escaping. The
     * block replaces the old one or is inserted at the end of the stream content.
     */
    public String modifyAPForComboBox(String srcStr, Integer objKey,
                                      String baseFont, int fontSize,
                                      String fontName, String fontColor,
                                      String myValue) {

        StringBuffer buf = new StringBuffer(srcStr);

        int startIdx = srcStr.indexOf("/Tx BMC");
        int endIdx = srcStr.indexOf("EMC");

        float textStartingX = -1;
        float textStartingY = -1;

        boolean startWithQ = false;
        StringBuffer myBuffer = new StringBuffer();
        float[] originalBounds = getBounds(buf);

        float[] bounds = getClippedBounds(buf, startIdx - 1, originalBounds);

        // no selection: remove the existing text block
        if (myValue == null) {
            if (startIdx == -1 || endIdx == -1) {
            } else {
                buf = VersionUtil.replace(buf, startIdx, endIdx + 3, myBuffer.toString());
            }
            return buf.toString();
        }

        if (startIdx == -1) {
            myBuffer.append('\r');
        }

        myBuffer.append("/Tx BMC\r");

        myBuffer.append("q\r");
        startWithQ = true;

        for (int c = 0; c < bounds.length; c++) {
            myBuffer.append(bounds[c]);
            myBuffer.append(" ");
        }
        myBuffer.append("re\r");
        myBuffer.append("W\r");
        myBuffer.append("n\r");

        myBuffer.append(fontColor);
        myBuffer.append('\r');

        myBuffer.append("BT\r");
        myBuffer.append(fontName);
        myBuffer.append(" ");
        myBuffer.append(String.valueOf(fontSize));
        myBuffer.append(" Tf\r");

        textStartingX = bounds[0] * 2;

        float ascent = fontFactory.getAscent(baseFont, fontSize);
        float descent = fontFactory.getDescent(baseFont, fontSize);
        float lineHeight = fontFactory.getLineHeight(baseFont, fontSize);
        float fontHeight = ascent + descent;

        // vertically centred in the field
        textStartingY = originalBounds[3] / 2 - lineHeight / 2 + descent;

        myBuffer.append(String.valueOf(textStartingX));
        myBuffer.append(" ");
        myBuffer.append(String.valueOf(textStartingY));
        myBuffer.append(" Td\r");

        myBuffer.append('(');
        myBuffer.append(myValue);
        myBuffer.append(')');

        myBuffer.append(" Tj\r");

        myBuffer.append("ET\r");

        if (startWithQ) {
            myBuffer.append("Q\r");
            startWithQ = false;
        }

        myBuffer.append("EMC\r");

        if (startIdx == -1 || endIdx == -1) {
            buf.insert(FormUtil.getEndOfStream(buf.toString()), myBuffer.toString());
        } else {
            buf = VersionUtil.replace(buf, startIdx, endIdx + 3, myBuffer.toString());
        }

        return buf.toString();
    }

    /**
     * Redraws a list box inside the inset box, whose y is raised by 2 with its height unchanged.
     * Selected rows get a filled rectangle in a fixed RGB colour and white text; the others use
     * fontColor. internalValues is read at every label index, so it must be at least as long as
     * labels, as it is for pair-form /Opt. Rows continue past the box and are hidden by the clip.
     */
    public String modifyAPForListBox(String srcStr, Integer objKey,
                                     String baseFont, int fontSize,
                                     String fontName, String fontColor,
                                     Vector internalValues, Vector labels,
                                     Vector myValues) {
        StringBuffer buf = new StringBuffer(srcStr);

        int startIdx = srcStr.indexOf("/Tx BMC");
        int endIdx = srcStr.indexOf("EMC");

        float textStartingY = -1;

        StringBuffer myBuffer = new StringBuffer();
        float[] bounds = getClippedBounds(buf, startIdx - 1,
                                              getBounds(buf));

        fontFactory.getAscent(baseFont, fontSize);
        float descent = fontFactory.getDescent(baseFont, fontSize);
        float lineHeight = fontFactory.getLineHeight(baseFont, fontSize);
        float startingX = 0;

        if (startIdx == -1) {
            myBuffer.append('\r');
        }

        myBuffer.append("/Tx BMC\r");

        myBuffer.append("q\r");

        bounds[1] += 2;

        for (int c = 0; c < bounds.length; c++) {
            myBuffer.append(bounds[c]);
            myBuffer.append(" ");
        }
        myBuffer.append("re\r");
        myBuffer.append("W\r");
        myBuffer.append("n\r");

        // Box height 58 with line height 12 gives floor(4.83) = 4 visible rows.
        int numberOfDisplayedOptions =
            (int)Math.floor(bounds[3] / lineHeight);

        int startingIndex = 0;
        boolean isSelected = false;

        if (myValues.size() == 0) {
            isSelected = true;
        }

        // scroll so that a selected option is within the visible rows
        while (!isSelected && startingIndex < labels.size()) {
            // The inner loop reads internalValues up to startingIndex plus the visible row count;
            // it stops at the last entry.
            for (int j = startingIndex; j <
                     (numberOfDisplayedOptions + startingIndex) && j < internalValues.size(); j++) {
                if (myValues.contains((String)internalValues.elementAt(j))) {
                    isSelected = true;
                    break;
                }
            }
            if (isSelected)
                break;
            startingIndex++;
        }
        if (!isSelected) {
            startingIndex = 0;
        }

        int index = 0;
        // The first row's baseline is one line height below the top of the box. The highlight
        // rectangle for a row starts at that baseline minus the descent and is one line height
        // tall.
        textStartingY = bounds[1] + bounds[3] - lineHeight;

        // highlight the selected rows
        for (index = startingIndex; index <
             labels.size() ; index++) {

            if (myValues.contains((String)internalValues.elementAt(index))) {
                myBuffer.append("0.039215 0.141174 0.41568 rg\r");

                myBuffer.append(bounds[0]);
                myBuffer.append(" ");

                myBuffer.append(textStartingY -
                                descent);
                myBuffer.append(" ");

                myBuffer.append(bounds[2]);
                myBuffer.append(" ");

                myBuffer.append(lineHeight);
                myBuffer.append(" re\r");
                myBuffer.append("f\r");
            }
            textStartingY -= lineHeight;
        }

        myBuffer.append("BT\r");
        myBuffer.append(fontName);
        myBuffer.append(" ");
        myBuffer.append(String.valueOf(fontSize));
        myBuffer.append(" Tf\r");

        startingX = bounds[0];
        float interval = -1 * lineHeight;

        // Tm puts the text origin at the box's top-left corner. The first Td moves right by
        // bounds[0] again and down one line. Each later Td has x offset 0 (accumulation is not
        // changed), so rows step down by exactly one line height.
        myBuffer.append("1 0 0 1 ");

        myBuffer.append(String.valueOf(bounds[0]));
        myBuffer.append(" ");

        myBuffer.append(String.valueOf(bounds[1] + bounds[3]));
        myBuffer.append(" Tm\r");

        myBuffer.append(String.valueOf(startingX));
        myBuffer.append(" ");

        myBuffer.append(String.valueOf(interval));
        myBuffer.append(" Td\r");

        float accumulation = 0;

        for (index = startingIndex;
             index < labels.size(); index++) {
            String currentString = (String)labels.elementAt(index);

            if (myValues.contains((String)internalValues.elementAt(index))) {
                myBuffer.append("1 g\r");
            } else {
                myBuffer.append(fontColor);
                myBuffer.append("\r");
            }

            myBuffer.append("(");
            myBuffer.append(currentString);

            myBuffer.append(") Tj\r");

            myBuffer.append(String.valueOf(accumulation));
            myBuffer.append(" ");

            myBuffer.append(String.valueOf(interval));
            myBuffer.append(" Td\r");
        }

        myBuffer.append("ET\r");

        myBuffer.append("Q\r");

        myBuffer.append("EMC\r");

        if (startIdx == -1 || endIdx == -1) {
            buf.insert(FormUtil.getEndOfStream(buf.toString()), myBuffer.toString());
        } else {
            buf = VersionUtil.replace(buf, startIdx, endIdx + 3, myBuffer.toString());
        }

        return buf.toString();
    }

    /**
     * Redraws a list or combo box. Font information is resolved as for text fields, with black as
     * the default colour and TrueType substitution. The appearance comes from the field object's
     * own /AP. It is inflated if FlateDecode, gets its font resource, and for a dotted name is
     * copied into a new object that the field's /AP then points to. After drawing, it is
     * recompressed when it was compressed and its /Length is rewritten.
     */
    public void changeAP(String fieldName, int fieldType,
                         Vector internalValues, Vector labels,
                         Vector myValues) throws Exception {

        Integer objNo = formCollector.getObjectID (fieldName);

        String srcStr = (String)objectStorage.get(objNo);

        Hashtable fontInfo = getFontInfo(objNo);

        if (fontInfo == null) {
            fontInfo = (Hashtable)formCollector.getDefaultFontTable().clone();

            float fontSize =
                FormUtil.getFontSize(objNo, objectStorage);

            if (fontSize != 0) {
                fontInfo.put("FontSize", new Integer(Math.round(fontSize)));
            }
        }

        Integer fontKey = (Integer)fontInfo.get("FontKey");
        String baseFont = (String)fontInfo.get("BaseFontName");
        int fontSize = ((Integer)fontInfo.get("FontSize")).intValue();
        String fontName = (String)fontInfo.get("FontName");

        String fontColor = (String)fontInfo.get("FontColor");

        if (fontColor == null) {
            fontColor = "0 g";
        }

        if (fontFactory.isTTFUsed(baseFont)) {
            fontKey = fontFactory.getTTFKey(baseFont);
            fontName = fontFactory.getTTFAliasName(baseFont);
        }

        Integer apKey =
            FormUtil.getAPRef(srcStr);

        String apString = (String)objectStorage.get(apKey);

        boolean fromCompressedStream = false;

        String replacedStream = replaceCompressedStream(apString, apKey);

        if (replacedStream != null) {
            apString = replacedStream;
            fromCompressedStream = true;
        }

        replacedStream = (String)objectStorage.get(new Integer(121));

        if (fontKey != null) {
            apString =
                    addFontInfoToResources(new StringBuffer(apString), fontKey, fontName).toString();
        }

        replacedStream = (String)objectStorage.get(new Integer(121));

        // a child field gets its own copy of the appearance stream
        if (fieldName.indexOf(".") != -1) {
            // The new object number is one more than the last entry of the parser's object number
            // list. The final put at the end of the method stores the drawn stream under that
            // number.
            Vector objNos =
                pdfParser.getPDFObjectDictionary().getObjectNumbers();
            int newObjNo = ((Integer)objNos.lastElement()).intValue() + 1;

            apKey = new Integer(newObjNo);

            apString =
                    FormUtil.addNewObject(apString, pdfParser.getPDFObjectDictionary());

            String newCompositionStr = FormUtil.changeAPRef(srcStr, apKey);

            objectStorage.put(objNo, newCompositionStr);
        }

        replacedStream = (String)objectStorage.get(new Integer(121));

        // The combo box shows the label of the first selected value when that value is an option's
        // internal value, and the raw value otherwise. Selecting "b" from internal values [a, b]
        // with labels [Apple, Banana] shows "Banana". An empty selection passes null, which
        // removes the text block.
        if (fieldType == 106) {
            String myValue = null;

            if (myValues.size() > 0) {
                String derivedFromSelectedValue =
                    (String)myValues.firstElement();

                int myIndex =
                    internalValues.indexOf(derivedFromSelectedValue);

                if (myIndex == -1) {
                    myValue = derivedFromSelectedValue;
                } else {
                    myValue = (String)labels.elementAt(myIndex);
                }
            }
            apString =
                    modifyAPForComboBox(apString, fontKey, baseFont, fontSize, fontName,
                                        fontColor, myValue);
        } else if (fieldType == 104) {
            apString =
                    modifyAPForListBox(apString, fontKey, baseFont, fontSize, fontName,
                                       fontColor, internalValues, labels,
                                       myValues);
        }

        StringBuffer newStream = new StringBuffer(apString);
        // Offsets are recomputed on the drawn text, whose length differs from the stored stream.
        // streamLen then becomes the deflated length when the stream is recompressed below.
        int startIdx = FormUtil.getStartIdxOfStream(apString);
        int endIdx = FormUtil.getEndOfStream(apString);
        int streamLen = endIdx - startIdx;

        if (fromCompressedStream) {
            try {
                String streamStr = apString.substring(startIdx, endIdx);

                String compressedStr =
                        new String(DeflateFilter.deflate(streamStr.getBytes("iso-8859-1")),
                                   "iso-8859-1");
                streamLen = compressedStr.length();
                newStream =
                        VersionUtil.replace(newStream, startIdx, endIdx, compressedStr);
                apString = newStream.toString();
            } catch (Exception exc2) {
                Logger.log("When compressing stream data again, error is happened...........",
                           4);
                Logger.log(exc2);
            }
        }
        startIdx = apString.indexOf(" ", apString.indexOf("/Length")) + 1;
        endIdx =
                PDFObjectTokenizer.getRefOrNumberEndIdx(startIdx, apString.length(), apString);
        newStream =
                VersionUtil.replace(newStream, startIdx, endIdx, Integer.toString(streamLen));

        objectStorage.put(apKey, newStream.toString());
    }

    /**
     * Affects only later value formatting through applyFormat. Bidi processing still reads the
     * font controller's locale string.
     */
    public void setLocale(Locale locale) {
        mLocale = locale;
    }

}
