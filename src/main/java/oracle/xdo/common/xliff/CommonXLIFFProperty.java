/*
 * Holds the settings that steer XLIFF extraction, and decides for each string whether it should be
 * offered for translation and how wide its translation may be. The settings start from the
 * constant defaults. Either loadProperties overload replaces all of them at once, reading each key
 * from a Properties set and falling back to a default when a key is missing or does not parse.
 * checkTranslatability runs an ordered chain of text checks and returns the code of the first one
 * that fails. canTranslate turns that code into a yes or no, and getErrorMessage maps a code to
 * its message through the static errorTable. getStringLength and hasWord treat a "[&" followed
 * later by a "]" as a placeholder, which getExpandedWidth leaves out of the text length but adds
 * back to the width.
 */
package oracle.xdo.common.xliff;

import java.util.Hashtable;
import java.util.Properties;

import oracle.xdo.template.rtf.util.ContextPool;

public class CommonXLIFFProperty
{

  /*=======================================================================
   * CONSTANTS
   *=======================================================================*/
  public static final String XLIFF_PRODUCT_NAME       = "xliff-product-name";
  /**
   * Property keys read by loadProperties; each one feeds one of the m-fields below.
   */
  public static final String XLIFF_TRANS_INDIVIDUAL   = "xliff-trans-individual";
  public static final String XLIFF_TRANS_EXPANSION    = "xliff-trans-expansion";
  public static final String XLIFF_TRANS_MIN_LEN      = "xliff-trans-min-length";
  public static final String XLIFF_TRANS_MAX_LEN      = "xliff-trans-max-length";
  public static final String XLIFF_TRANS_CONTEXT      = "xliff-trans-context";
  public static final String XLIFF_TRANS_NULL         = "xliff-trans-null";
  public static final String XLIFF_TRANS_SYMBOL       = "xliff-trans-symbol";
  public static final String XLIFF_TRANS_KEYWORD      = "xliff-trans-keyword";
  public static final String XLIFF_TRANS_RECON_NAME   = "xliff-trans-recon-name";
  public static final String XLIFF_EXTRACT_TOKENS     = "xliff-extract-tokens";
  public static final String XLIFF_PROD_NAME_DEFAULT  = "Oracle BI " + "P" + "ublisher";
  /**
   * Percentage applied to the text length in getExpandedWidth, so 150 lets a translation run half
   * again as long as its source.
   */
  public static final int    XLIFF_EXPANSION_DEFAULT  = 150;
  /**
   * Floor for the length that gets expanded: any shorter text is widened as if it had 15
   * characters.
   */
  public static final int    XLIFF_MIN_LEN_DEFAULT    = 15;
  /**
   * Cap on the width returned by getExpandedWidth, applied after expansion and placeholders.
   */
  public static final int    XLIFF_MAX_LEN_DEFAULT    = 4000;
  public static final String XLIFF_CONTEXT_DEFAULT    = "";



  /*=======================================================================
   * Error Code + Message table
   *
   *=======================================================================*/
  public static final int ERRORCODE_SUCCESS                   = 0 ;
  public static final int ERRORCODE_FAILED                    = -1;
  public static final int ERRORCODE_NULLSTRING                = 1 ;

  public static final int ERRORCODE_ONLYNUMBERS                = 101 ;
  public static final int ERRORCODE_NOATOZCHAR                 = 102 ;
  public static final int ERRORCODE_UNDERSCORE_NOSPACE         = 103 ;
  
  /**
   * errorTable gives this code the same concatenated-form message as 202.
   */
  public static final int ERRORCODE_FORMATCHANGE              = 201 ;
  public static final int ERRORCODE_CONCATFORM                = 202 ;
  public static final int ERRORCODE_PRECEDSPACE               = 203 ;
  public static final int ERRORCODE_TRAILINGSPACE             = 204 ;
  public static final int ERRORCODE_EXTRASPACE                = 205 ;
  public static final int ERRORCODE_SINGLECHAR                = 206 ;
  public static final int ERRORCODE_TEXTTOOLONG               = 207 ;
  public static final int ERRORCODE_PRECEDUNDERSCORE          = 208 ;
  public static final int ERRORCODE_TRAILINGUNDERSCORE        = 209 ;
  
  public static final int ERRORCODE_UPPERCASEONLY             = 301 ;
  public static final int ERRORCODE_NONELETTERSTART           = 302 ;


  public static final String ERRORMSG_NOERROR         = "Translated text meets GSCC standard";
  public static final String ERRORMSG_CONCATFORM      = "Translated text contains contantenated form";
  public static final String ERRORMSG_PRECEDSPACE     = "Translated text contains preceding space";
  public static final String ERRORMSG_TRAILINGSPACE   = "Translated text contains tailing space";
  public static final String ERRORMSG_EXTRASPACE      = "Translated text contains more than 3 consective spaces";
  public static final String ERRORMSG_SINGLECHAR      = "Translatable strings should contain more than one letter";
  public static final String ERRORMSG_TEXTTOOLONG     = "Translatable strings should not exceed 800 characters" ;
  public static final String ERRORMSG_NOARCSHEADER    = "Translatable template files should include an ARCS header section" ;
  public static final String ERRORMSG_UPPERCASEONLY   = "Translatable strings should not contain ONLY uppercase characters" ;
  public static final String ERRORMSG_NONELETTERSTART = "Translatable strings should begin with a letter "                    ;
  public static final String ERRORMSG_INVALIDSTRING   = "Translatable strings are empty or null";
  public static final String ERRORMSG_ONLYNUMBERS     = "Translatable strings contains only  numbers";
  public static final String ERRORMSG_NOATOZCHAR      = "Translatable strings contains no a-z character";
  public static final String ERRORMSG_UNDERSCORE_NOSPACE = "Translatable Strings contain underscores with zero spaces";  
  public static final String ERRORMSG_PRECEDUNDERSCORE   = "Translateble Strings contains preceding underscore";  
  public static final String ERRORMSG_TRAILINGUNDERSCORE   = "Translateble Strings contains tailing underscore";  
  
  
  public static final String DEFAULT_ERROR_MESSAGE    = "SUCCESS";

  /**
   * Code-to-message lookup, filled once by the static block below; codes -1 and 1 get no entry.
   */
  public static final Hashtable errorTable            = new Hashtable();

  static
  {
    errorTable.put(new Integer(ERRORCODE_SUCCESS), ERRORMSG_NOERROR );
    errorTable.put(new Integer(ERRORCODE_FORMATCHANGE), ERRORMSG_CONCATFORM );
    errorTable.put(new Integer(ERRORCODE_CONCATFORM), ERRORMSG_CONCATFORM );
    errorTable.put(new Integer(ERRORCODE_PRECEDSPACE), ERRORMSG_PRECEDSPACE);
    errorTable.put(new Integer(ERRORCODE_TRAILINGSPACE), ERRORMSG_TRAILINGSPACE);
    errorTable.put(new Integer(ERRORCODE_EXTRASPACE), ERRORMSG_EXTRASPACE);
    errorTable.put(new Integer(ERRORCODE_SINGLECHAR), ERRORMSG_SINGLECHAR);
    errorTable.put(new Integer(ERRORCODE_TEXTTOOLONG), ERRORMSG_TEXTTOOLONG);
    errorTable.put(new Integer(ERRORCODE_UPPERCASEONLY), ERRORMSG_UPPERCASEONLY);
    errorTable.put(new Integer(ERRORCODE_NONELETTERSTART), ERRORMSG_NONELETTERSTART);
    errorTable.put(new Integer(ERRORCODE_ONLYNUMBERS), ERRORMSG_ONLYNUMBERS);
    errorTable.put(new Integer(ERRORCODE_NOATOZCHAR), ERRORMSG_NOATOZCHAR);
    errorTable.put(new Integer(ERRORCODE_UNDERSCORE_NOSPACE), ERRORMSG_UNDERSCORE_NOSPACE);
    errorTable.put(new Integer(ERRORCODE_PRECEDUNDERSCORE), ERRORMSG_PRECEDUNDERSCORE);
    errorTable.put(new Integer(ERRORCODE_TRAILINGUNDERSCORE), ERRORMSG_TRAILINGUNDERSCORE);
  }

  /*=======================================================================
   * VARIABLES
   *=======================================================================*/
  protected String mProdName      = XLIFF_PROD_NAME_DEFAULT;
  /**
   * Each field starts at its default and is overwritten by either loadProperties overload.
   */
  protected boolean mIndividual   = true;
  protected int mExpansion        = XLIFF_EXPANSION_DEFAULT;
  protected int mMinLength        = XLIFF_MIN_LEN_DEFAULT;
  protected int mMaxLength        = XLIFF_MAX_LEN_DEFAULT;
  protected String mContext       = XLIFF_CONTEXT_DEFAULT;
  protected boolean mNull         = false;
  protected boolean mSymbol       = false;
  /**
   * While true, checkTranslatability skips the underscore-without-spaces rule, so a string like
   * FIELD_NAME is not given code 103.
   */
  protected boolean mKeyword      = true;
  protected String mReconName     = "";
  /**
   * Read by CommonXLIFFUtil.makeTransUnit to decide whether a unit's untranslatable tokens are
   * written out as a prop-group.
   */
  protected boolean mExtractTokens = true;

  /*=======================================================================
   * Methods
   *=======================================================================*/

  /*-----------------------------------------------------------------------
   * Getters
   *-----------------------------------------------------------------------*/

  public String getProductName()
  {
    return mProdName;
  }

  public boolean transIndividual()
  {
    return mIndividual;
  }

  public int getExpansion()
  {
    return mExpansion;
  }

  public int getMinLength()
  {
    return mMinLength;
  }

  public int getMaxLength()
  {
    return mMaxLength;
  }

  public String getContext()
  {
    return mContext;
  }

  public boolean transNull()
  {
    return mNull;
  }

  public boolean transSymbol()
  {
    return mSymbol;
  }

  public boolean transKeyword()
  {
    return mKeyword;
  }

  public boolean extractTokens() {
      return mExtractTokens;
  }

  public String getReconName()
  {
    return mReconName;
  }

  /**
   * Calculates the maximum width for the translation of a string,
   * leaving room for any [&xx] placeholders it contains.
   * @param s   the source string
   * @return    the expanded width, limited by the minimum and maximum length
   */
  public int getExpandedWidth(String s)
  {
    // Length without placeholders, e.g. 12 for "Hello [&12] world"; a null s throws
    // NullPointerException here.
    int translationDataLen = getStringLength(s);
    int specialCharOccurance = getSpecialCharOccurance(s);
    // Placeholder characters are reserved as they are rather than expanded, plus three extra per
    // "[&" start: for the example, 17 - 12 = 5, plus 3 gives 8.
    int placeHolderLen = s.length() - translationDataLen;
    placeHolderLen += specialCharOccurance * 3;
    int result = translationDataLen;
    // Short texts are raised to mMinLength before expansion, so the example's 12 becomes 15.
    if(result < mMinLength)
      result = mMinLength;
    // Rounds half up: 15 * 150 / 100.0 = 22.5 gives 23, and adding the 8 reserved placeholder
    // characters gives 31.
    result = (int)(result * mExpansion / 100.0f + 0.5f) + placeHolderLen;
    // The cap is applied after the placeholder room is added, so the result never exceeds
    // mMaxLength.
    if(result > mMaxLength)
      result = mMaxLength;
    return result;
  }

    /**
     * Calculates a string length, leaving out any [&xx] placeholder.
     * @param lorig   the string
     * @return        the real length of s
     */
    public final static int getStringLength(String lorig) {
        String s = lorig;
        // Only the first "[&" and the first "]" anywhere in the string are examined.
        int len = s.length(), sp = s.indexOf("[&"), ep = s.indexOf("]");
        // With no "[&", or with a first "]" that lies before the "[&" or leaves nothing between
        // "&" and "]" (as in "[&]"), the whole length counts.
        if( sp < 0 || ep <= sp + 2 ) {
		return len;
	}
        // Keeps the text before the placeholder and recurses on the text after the "]", so "Hello
        // [&12] world" gives 6 + 6 = 12.
        sp = sp + getStringLength(s.substring(ep+1, len));
        return sp;
    }

    /**
     *
     * @param errorCode- the code to lookup
     * @return errorMessage from errorTable based on errorCode
     */
    public final static String getErrorMessage(int errorCode) {
		// Returns null for codes with no entry, such as 1 or -1.
		return (String)errorTable.get(Integer.valueOf(errorCode));
    }

    /**
     *
     * @param text - the string to look for occurrence
     * @return the number of "[&" placeholder starts in the string
     */
    public final static int getSpecialCharOccurance(String text) {
        String s = text;
        int occurance = 0;
        int len = s.length(), sp = s.indexOf("[&"), ep = s.indexOf("]");
        // Counts every "[&", whether or not a "]" follows, so "[&1] and [&2" gives 2; each pass
        // drops the text up to just past the found "[" so the same match is not counted again.
        while (sp >= 0) {
            occurance++;
            
            s = s.substring(sp + 1, s.length());
            sp = s.indexOf("[&");
            ep = s.indexOf("]");
        }
        return occurance;
    }



	/**
   * Determines if the String is translatable or not
   * @param oright - the string to check
   * @return <code>true</code> if the string is translatable,
   *         <code>false</code> otherwise.
   */
  public boolean canTranslate(String oright)
  {
    // Null is never translatable; no-break spaces become ordinary spaces so the space rules see
    // them.
    if( oright == null ) return false;
    int errorCode = checkTranslatability(oright.replace('\u00a0', ' '));
    if(errorCode == ERRORCODE_SUCCESS)
      return true;

    if(errorCode == ERRORCODE_FAILED )
      return false;

    // Codes under 200 (1 and 101 to 103) give false, and every code from 201 up falls through to
    // true, so "Total " with its trailing space (204) still counts as translatable.
    if(errorCode < 200 )
      return false;

    return true;
  }


  /**
   *
   * @return ERRORCODE_SUCCESS if the text passes all checks, otherwise the
   *         code of the first failed check
   */
   final public int checkTranslatability(String orig) {
        // Only the first failing rule is reported, so reordering the checks changes the code, and
        // with it canTranslate's answer; e.g. "_abc" yields 103 while mKeyword is false but 208
        // while it is true.
        int errcode = ERRORCODE_SUCCESS;
        String text = orig;

        if (text == null)
            return ERRORCODE_NULLSTRING;
        
        //text contains numbers only( covers empty)
        if(containsOnlyNumber(text))
        {
              errcode = ERRORCODE_ONLYNUMBERS;
        }
        //text has no word
        else if(!hasWord(text))
        {
          // Letters inside placeholders do not count, so "[&ab] 12" gets 102.
          errcode = ERRORCODE_NOATOZCHAR;
        }
        else if ( underscoreNoSpace(text) && this.mKeyword == false)
        {  	  errcode = ERRORCODE_UNDERSCORE_NOSPACE;
        }                   
        else if(text.length() > 800  )
        {
          // Tested before the space rules, so an over-long text with a leading space reports 207.
          errcode = ERRORCODE_TEXTTOOLONG;
        }
        else if(text.startsWith(" "))
        {
          errcode = ERRORCODE_PRECEDSPACE;
        }
        else if(text.endsWith(" "))
        {
          errcode = ERRORCODE_TRAILINGSPACE;
        }
        else if(text.indexOf("   ") > 0)
        {
          // A run starting at index 0 was already caught by the leading-space rule, so testing for
          // > 0 misses no run of three spaces.
          errcode = ERRORCODE_EXTRASPACE;
        }
        else if (text.length() == 1)
        {
          // The text has a letter by this point, so this catches a lone letter such as "a".
          errcode = ERRORCODE_SINGLECHAR;
        }
        else if (isConcatWithFormfield(text))
        {
          errcode = ERRORCODE_CONCATFORM;
        }
        else if(text.startsWith("_"))
        {
        	//underscore not allowed in the beginning
        	errcode = ERRORCODE_PRECEDUNDERSCORE;        
        }
        else if (text.endsWith("_"))
        {
        	//underscore not allowed at the end
        	errcode = ERRORCODE_TRAILINGUNDERSCORE;
        }        
        else if (isUpperCaseOnly(text))
        {
          // Hits only text made entirely of A to Z, such as "OK"; any space, digit or punctuation,
          // as in "OK!", lets it pass.
          errcode = ERRORCODE_UPPERCASEONLY;
        }
        else if (!(isStartWithLetter(text)))
        {
          // Reached only by text that passed every earlier rule: "1 item" gets 302, while "Total:"
          // passes all rules and returns 0.
          errcode = ERRORCODE_NONELETTERSTART;
        }        
        return errcode;
  }

  /**
   *
   * @param s - string
   * @return <code>true</code> if the string contains word, false otherwise
   */
  protected final static boolean hasWord(String s)
  {
    String s1 = s;
    // Checks the text before the first "[&" for a letter, then recurses on the text after the
    // first "]", so letters inside placeholders are skipped.
    int i = s1.indexOf("[&");
    if(i >= 0)
    {
      int j = s1.indexOf("]");
      if(i < j)
      {
        if(hasWordOnly(s1.substring(0, i)))
          return true;
        else
          return hasWord(s1.substring(j + 1, s1.length()));
      }
    }
    // Without a placeholder whose "]" follows its "[&", the whole string is scanned, "[&" text
    // included.
    return hasWordOnly(s);
  }

  /**
   *
   * @param s is translatable
   * @return <code>true</code> if the string has word only, false otherwise
   */
  protected final static boolean hasWordOnly(String s)
  {
    char ac[] = s.toCharArray();
    for(int i = 0; i < ac.length; i++)
    {
      // Character.isLetter accepts letters of any script, not only A to Z.
      if(Character.isLetter(ac[i]))
      {
        return true;
      }
    }
    return false;
  }


   /**
    * True when the first "<?" is directly preceded by an ASCII letter, as in "Name<?x?>"; "Name
    * <?x?>" or text starting with "<?" gives false.
    */
   private final boolean isConcatWithFormfield(String text){
    boolean status = false;
    int startpos = text.indexOf("<?");
    String prefix = "";
    int codePoint = 0;
    //check if form field exist at the beginning of the string, if not prefix will be empty
    if(startpos > 0){
      prefix = text.substring(0, startpos);
      codePoint = prefix.codePointAt(prefix.length() - 1);
      //check if the preceding character of the formfield start position is an alphabetical char
      if((codePoint <= 90 && codePoint >= 65)||
         (codePoint <= 122 && codePoint >= 97))
        status = true;
      else
        status = false;
    }
    return status;
  }

   /**
    * check if all the characters in a string contain only uppercase alphabetical chars
    * @param str - string to check
    * @return boolean
    */
   private final boolean isUpperCaseOnly(String str){
      boolean uppercaseonly = false;
      int codePoint = 0;
      //count the number of chars character by character
      int count = 0;
      if(str != null){
        for(int i = 0; i < str.length(); i++){
          codePoint = str.codePointAt(i);
          //codePoint: 65-90 represents alphabetical uppercase chars
          if(codePoint <= 90 && codePoint >= 65)
            count++;
        }
      }
      // An empty string would count as uppercase-only, but checkTranslatability rejects empty text
      // earlier with code 101.
      if(count == str.length())
        uppercaseonly = true;
      return uppercaseonly;
    }

    /**
     * check that a string start with alphabectical character
     * @param str - string to check
     * @return boolean
     */
    private final boolean isStartWithLetter(String str){
      boolean startWithLetter = true;        
        // Reads index 0, so str must not be empty; checkTranslatability only gets here with
        // non-empty text.
        int codePoint = str.codePointAt(0);
        //codePoint: 65-90 represents alphabetical uppercase chars
        //codePoint: 97-122 represents alphabetical lowercae chars
        if ((codePoint <= 90 && codePoint >= 65) || (codePoint <= 122 && codePoint >= 97)){
          startWithLetter = true;
           } else if (str.startsWith("[&") && str.indexOf(']') != -1 )
            {
              // A leading placeholder such as "[&1] items" counts as starting with a letter.
              startWithLetter = true;
              } else {
                startWithLetter = false;
      }
      return startWithLetter;
    }
    
    
    /**
     * check that a string contains only numbers
     * @param str - string to check
     * @return boolean
     */
    private final boolean containsOnlyNumber(String str){
        boolean onlyNumber = true;
        for (int i=0; i<str.length(); i++) {    
            // Character.isDigit accepts digits of any script, not only 0 to 9.
            if (!Character.isDigit(str.charAt(i))) {
            	onlyNumber = false;                
                break;
            	}
        	}
        return onlyNumber;
      }
    
    /**
     * check that a string contains underscore and zero spaces
     * @param str - string to check
     * @return boolean
     */
    private final boolean underscoreNoSpace(String str){
    boolean flag = false;
    // E.g. "FIELD_NAME" gives true, while "first_name value" gives false.
    if(!str.contains(" ") && str.contains("_") ) 
    flag = true;
    return flag;
    }
  /*-----------------------------------------------------------------------
   * Setters
   *-----------------------------------------------------------------------*/
  /**
   * Loads property set from context pool
   * @param context
   */
  public final void loadProperties(Object context)
  {
    // 15: properties entry of the context pool
    Properties prop = (Properties)ContextPool.getContext(context, 15);
    // Without a Properties entry in the pool, every field falls back to its default.
    if(prop == null)
      prop = new Properties();

    // A missing product name becomes "" rather than the XLIFF_PROD_NAME_DEFAULT the field started
    // with.
    this.mProdName    = getValidString(prop.getProperty(XLIFF_PRODUCT_NAME));
    this.mIndividual  = getValidBoolean(prop.getProperty(XLIFF_TRANS_INDIVIDUAL), true);
    this.mExpansion   = getValidInt(prop.getProperty(XLIFF_TRANS_EXPANSION), XLIFF_EXPANSION_DEFAULT);
    this.mContext     = getValidString(prop.getProperty(XLIFF_TRANS_CONTEXT));
    this.mNull        = getValidBoolean(prop.getProperty(XLIFF_TRANS_NULL), false);
    this.mSymbol      = getValidBoolean(prop.getProperty(XLIFF_TRANS_SYMBOL), false);
    this.mKeyword     = getValidBoolean(prop.getProperty(XLIFF_TRANS_KEYWORD), true);
    this.mMinLength   = getValidInt(prop.getProperty(XLIFF_TRANS_MIN_LEN), XLIFF_MIN_LEN_DEFAULT);
    this.mMaxLength   = getValidInt(prop.getProperty(XLIFF_TRANS_MAX_LEN), XLIFF_MAX_LEN_DEFAULT);
    this.mReconName   = getValidString(prop.getProperty(XLIFF_TRANS_RECON_NAME));
    this.mExtractTokens = getValidBoolean(prop.getProperty(XLIFF_EXTRACT_TOKENS), true);
  }

  /**
   * Loads property set
   * @param prop
   */
  public final void loadProperties(Properties prop)
  {
    // Same field-by-field load as the context-pool overload; a null set gives every default, with
    // an empty product name.
    if(prop == null)
      prop = new Properties();

    this.mProdName    = getValidString(prop.getProperty(XLIFF_PRODUCT_NAME));
    this.mIndividual  = getValidBoolean(prop.getProperty(XLIFF_TRANS_INDIVIDUAL), true);
    this.mExpansion   = getValidInt(prop.getProperty(XLIFF_TRANS_EXPANSION), XLIFF_EXPANSION_DEFAULT);
    this.mContext     = getValidString(prop.getProperty(XLIFF_TRANS_CONTEXT));
    this.mNull        = getValidBoolean(prop.getProperty(XLIFF_TRANS_NULL), false);
    this.mSymbol      = getValidBoolean(prop.getProperty(XLIFF_TRANS_SYMBOL), false);
    this.mKeyword     = getValidBoolean(prop.getProperty(XLIFF_TRANS_KEYWORD), true);
    this.mMinLength   = getValidInt(prop.getProperty(XLIFF_TRANS_MIN_LEN), XLIFF_MIN_LEN_DEFAULT);
    this.mMaxLength   = getValidInt(prop.getProperty(XLIFF_TRANS_MAX_LEN), XLIFF_MAX_LEN_DEFAULT);
    this.mReconName   = getValidString(prop.getProperty(XLIFF_TRANS_RECON_NAME));
    this.mExtractTokens = getValidBoolean(prop.getProperty(XLIFF_EXTRACT_TOKENS), true);
  }

  protected final static boolean getValidBoolean(String s, boolean dft)
  {
    boolean r = dft;
    // Any value present other than "true" in any letter case gives false rather than dft, so "yes"
    // turns a default-true flag off.
    if(s != null)
      r = "TRUE".equals(s.toUpperCase());
    return r;
  }

  protected final static String getValidString(String s)
  {
    return (s != null?s:"");
  }

  protected final static int getValidInt(String s, int dft)
  {
    int r = dft;
    if(s != null)
      try
      {
        // A value that does not parse, such as "150%", keeps dft; zero or negative numbers are
        // taken as they are.
        r = Integer.parseInt(s);
      }catch(Exception ignore){}
    return r;
  }


  /*=======================================================================
   * END CLASS CommonXLIFFProperty
   *=======================================================================*/
}
