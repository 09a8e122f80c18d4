package oracle.xdo.common.lang;

import java.util.Vector;

/***************************************************************************
                           Arabic Shaping

    Class 'Arabic' provides an implementation of the functional/visual 
    shaping of an Arabic text for the 'Arabic' script.

 ***************************************************************************/

public class Arabic {

    public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/common/lang/Arabic.java,v 1.4 2007/08/08 21:46:03 jdoe Exp $";

    private static final char ZWNBS = (char) 0xFEFF;
    private static final char ASPACE = (char) 0x0020;
    private static final int ISOLATED_SHAPE = 0;
    private static final int INITIAL_SHAPE = 1;				
    private static final int FINAL_SHAPE =2;
    private static final int MEDIAL_SHAPE =3;

    private static final int ALEF_MADDA_ABOVE = 0;
    private static final int ALEF_HAMZA_ABOVE = 1;
    private static final int ALEF_HAMZA_BELOW = 2;
    private static final int ALEF = 3;

    private static final char LATIN_DECIMAL_SEPARATOR=(char)0x2E;
    private static final char LATIN_THOUSAND_SEPARATOR=(char)0x2C;
    private static final char ARABIC_DECIMAL_SEPARATOR=(char)0x66B;
    private static final char ARABIC_THOUSAND_SEPARATOR=(char)0x60C;

    private static final char ARABIC_LETTER_BASE=0x0621;

    /** static table to hold the Initial/Medial/final/isolated form of arabic alphabets from Unicode:0621 to Unicode:064a)
        Columns follow ISOLATED_SHAPE, INITIAL_SHAPE, FINAL_SHAPE, MEDIAL_SHAPE; 0 where the letter has no such form **/
    private static final char sArabicGlyphs[][] = 
    {
        {0xFE80, 0, 0, 0}, /* 0621 Hamza */
        {0xFE81, 0, 0xFE82, 0}, /* 0622 Alef With Madda Above */
        {0xFE83, 0, 0xFE84, 0}, /* 0623 Alef With Hamza Above */
        {0xFE85, 0, 0xFE86, 0}, /* 0624 Waw With Hamza Above */
        {0xFE87, 0, 0xFE88, 0}, /* 0625 Alef With Hamza Below */
        {0xFE89, 0xFE8B, 0xFE8A, 0xFE8C}, /* 0626 Yeh With Hamza Above */
        {0xFE8D, 0, 0xFE8E, 0}, /* 0627 Alef */
        {0xFE8F, 0xFE91, 0xFE90, 0xFE92}, /* 0628 Beh */
        {0xFE93, 0, 0xFE94, 0}, /* 0629 Teh Marbuta */
        {0xFE95, 0xFE97, 0xFE96, 0xFE98}, /* 062A Teh */
        {0xFE99, 0xFE9B, 0xFE9A, 0xFE9C}, /* 062B Theh */
        {0xFE9D, 0xFE9F, 0xFE9E, 0xFEA0}, /* 062C Jeem */
        {0xFEA1, 0xFEA3, 0xFEA2, 0xFEA4}, /* 062D Hah */
        {0xFEA5, 0xFEA7, 0xFEA6, 0xFEA8}, /* 062E Khah */
        {0xFEA9, 0, 0xFEAA, 0}, /* 062F Dal */
        {0xFEAB, 0, 0xFEAC, 0}, /* 0630 Thal */
        {0xFEAD, 0, 0xFEAE, 0}, /* 0631 Reh */
        {0xFEAF, 0, 0xFEB0, 0}, /* 0632 Zain */
        {0xFEB1, 0xFEB3, 0xFEB2, 0xFEB4}, /* 0633 Seen */
        {0xFEB5, 0xFEB7, 0xFEB6, 0xFEB8}, /* 0634 Sheen */
        {0xFEB9, 0xFEBB, 0xFEBA, 0xFEBC}, /* 0635 Sad */
        {0xFEBD, 0xFEBF, 0xFEBE, 0xFEC0}, /* 0636 Dad */
        {0xFEC1, 0xFEC3, 0xFEC2, 0xFEC4}, /* 0637 Tah */
        {0xFEC5, 0xFEC7, 0xFEC6, 0xFEC8}, /* 0638 Zah */
        {0xFEC9, 0xFECB, 0xFECA, 0xFECC}, /* 0639 Ain */
        {0xFECD, 0xFECF, 0xFECE, 0xFED0}, /* 063A Ghain */
        {0x063B, 0, 0, 0}, /* 063B Keheh With Two Dots Above */
        {0x063C, 0, 0, 0}, /* 063C Keheh With Three Dots Below */
        {0x063D, 0, 0, 0}, /* 063D Farsi Yeh With Inverted V */
        {0x063E, 0, 0, 0}, /* 063E Farsi Yeh With Two Dots Above */
        {0x063F, 0, 0, 0}, /* 063F Farsi Yeh With Three Dots Above */
        {0x0640, 0x0640, 0x0640, 0x0640}, /* 0640 Tatweel */
        {0xFED1, 0xFED3, 0xFED2, 0xFED4}, /* 0641 Feh */
        {0xFED5, 0xFED7, 0xFED6, 0xFED8}, /* 0642 Qaf */
        {0xFED9, 0xFEDB, 0xFEDA, 0xFEDC}, /* 0643 Kaf */
        {0xFEDD, 0xFEDF, 0xFEDE, 0xFEE0}, /* 0644 Lam */
        {0xFEE1, 0xFEE3, 0xFEE2, 0xFEE4}, /* 0645 Meem */
        {0xFEE5, 0xFEE7, 0xFEE6, 0xFEE8}, /* 0646 Noon */
        {0xFEE9, 0xFEEB, 0xFEEA, 0xFEEC}, /* 0647 Heh */
        {0xFEED, 0, 0xFEEE, 0}, /* 0648 Waw */
        {0xFEEF, 0, 0xFEF0, 0}, /* 0649 Alef Maksura */
        {0xFEF1, 0xFEF3, 0xFEF2, 0xFEF4}  /* 064A Yeh */
    };


    /** static table to hold the Initial/Medial/final/isolated form of ligature LAM_ALEF**/
    private static final char sLAM_ALEF_glyphs[][]={
        {0xFEF5, 0, 0xFEF6, 0},
        {0xFEF7, 0, 0xFEF8, 0},
        {0xFEF9, 0, 0xFEFA, 0},
        {0xFEFB, 0, 0xFEFC, 0}
    };
    
    private static boolean isArabicDiacritic( char ch)
    {
        if( ch >0x64A && ch <= 0x652)
            return true;

        return false;
    }

    // Remove all ZWNBS, and optionally compensate them with ASPACE
    private static XDOChar[] compactArrays(XDOChar[] patext, boolean doSpaceCompensation)
    {
        Vector result = new Vector();

        int len = patext.length;
        int nspace = 0;
        Object info = null;
        for (int i=0; i<len; i++)
        {
            char ch = patext[i].ch;
            info = patext[i].info;
            if( ch == ZWNBS)
            {
                // Count ZWNBS, which may be added back as compensation
                nspace++;
            }
            else if( ch <= ASPACE && nspace>0	)	
            {
                // If the character is a whitespace preceded by ZWNBS,
                // the removed ZWNBS are compensated with ASPACE before it
                if( doSpaceCompensation)
                    while( nspace-- >0)
                        result.addElement(new XDOChar(ASPACE, info));
                nspace = 0;
                result.addElement(patext[i]);
                
            }
            else
                result.addElement(patext[i]);
        }
 
        if( doSpaceCompensation)
            while( nspace-- >0)
                result.addElement(new XDOChar(ASPACE, info));

        return vectorToXDOChars(result);
    }

    private static XDOChar[] vectorToXDOChars(Vector vector)
    {
        XDOChar[] chars = new XDOChar[vector.size()];
        for (int i=0; i<vector.size(); i++)
          chars[i] = (XDOChar)vector.elementAt(i);
        return chars;
    }

    /*****************************************************************************************************
      Function: preShape()
      Purpose: Perform preliminary tasks to be done before actual shaping can be done.
      Inputs: patext - string to be shaped.
      doSpaceCompensation - whether removed characters are compensated with spaces
      doMirrorQuestionMark - whether '?' is replaced with the Arabic question mark
      Outputs: Preshaped string. Note the shaped string may be smaller than the input string
    *****************************************************************************************************/
    private static XDOChar[] preShape(XDOChar[] patext, boolean doSpaceCompensation, boolean doMirrorQuestionMark)
    {
        int len = patext.length;
        int spaceCount = 0;

        for(int i= 0 ;i < len;i++){

            if( patext[i].ch == 0x644)	/* ARABIC LETTER LAM */
            {	
                /*  if Lam is followed by Alef make it a ligature lam+Alef */
                if ( i+1 < len ){
                    boolean bLamAlef = false;
                    if ( patext[i+1].ch == 0x622 ) {	/* ARABIC LETTER ALEF WITH MADDA ABOVE */
                        patext[i].ch = 0xFEF5;		/* ARABIC LIGATURE LAM WITH ALEF_MADDA_ABOVE isolated form */
                        bLamAlef = true;
                    }else if ( patext[i+1].ch == 0x623 ){	/* ARABIC LETTER ALEF WITH HAMZA_ABOVE */
                        patext[i].ch = 0xFEF7;		/* ARABIC LIGATURE LAM WITH ALEF_HAMZA_ABOVE isolated form */
                        bLamAlef = true;
                    }else if ( patext[i+1].ch == 0x625 ) {	/* ARABIC LETTER ALEF WITH HAMZA_BELOW */
                        patext[i].ch = 0xFEF9;		/* ARABIC LIGATURE LAM WITH HAMZA_BELOW isolated form */
                        bLamAlef = true;
                    }else if ( patext[i+1].ch == 0x627 ) {	/* ARABIC LETTER ALEF */
                        patext[i].ch = 0xFEFB;		/* ARABIC LIGATURE LAM WITH ALEF isolated form */
                        bLamAlef = true;
                    }

                    if ( bLamAlef )			/* the following alef char is replaced by ZWNBS. */
                    {
                        patext[i+1].ch = ZWNBS;
                        i++;			/* ignore the next char*/
                    } 
                }	

            }
            else if( isArabicDiacritic(patext[i].ch))
            {
                patext[i].ch = ZWNBS;
            }
            else if( (patext[i].ch) == '?')
            {
                if (doMirrorQuestionMark)
                    patext[i].ch = 0x61F;
            }
        } //for

        XDOChar[] result = compactArrays(patext, doSpaceCompensation);

        return result;
    }

    /*****************************************************************************************************
      Function: getNextChar()
      Purpose: Return the next char that is not ZWNBS. Skip the following ZWNBS
      Inputs: patext -  string to be shaped.
      index - Current index
      Outputs: Next real character (not ZWNBS), or 0 if there is none
    *****************************************************************************************************/
    private static char getNextChar(XDOChar[] patext, int index)
    {
        int length = patext.length;

        for( index++; index < length; index++)
        {
            XDOChar c = patext[index];
            switch((c).ch)
            {
            case ZWNBS:
                continue;
            }
            return (c).ch;
        }
        return 0;
    }

    private static boolean canConnectToRight( char ch)
    {
        if(ch>=0x0621 && ch <=0x64A)
        {
            if(sArabicGlyphs[ch-0x621][FINAL_SHAPE]!=0)
                return true;
            if( sArabicGlyphs[ch-0x621][MEDIAL_SHAPE]!=0)
                return true;
        }
        else if( ch>= 0xFEF5 && ch <= 0xFEFC) /* lam-alef ligature form will connect to right */
            return true;

        return false;
    }

    private static boolean canConnectToLeft( char ch)
    {
        if(ch>=0x0621 && ch <=0x64A)
        {
            if(sArabicGlyphs[ch-0x621][INITIAL_SHAPE]!=0)
                return true;
            if( sArabicGlyphs[ch-0x621][MEDIAL_SHAPE]!=0)
                return true;
        }
    return false;
    }

    private static char getIsolatedShape(char ch)
    {
        return sArabicGlyphs[(ch-0x621)][ISOLATED_SHAPE];
    }

    private static char getFinalShape(char ch)
    {
        if( ch == 0x621) /* ARABIC LETTER HAMZA */
            return getIsolatedShape(ch);
        else
            return sArabicGlyphs[ch-0x621][FINAL_SHAPE];
    }
    private static char getInitialShape(char ch)
    {
        char initial = sArabicGlyphs[(ch-0x621)][INITIAL_SHAPE];
        if( initial == 0) /* no initial form */
            initial = getIsolatedShape(ch);
        return initial;
    }

    private static char getMedialShape( char ch)
    {
        char medial = sArabicGlyphs[(ch-0x621)][MEDIAL_SHAPE];
            if( medial == 0) /* no medial form */
                medial = getFinalShape(ch);
            return medial;
    }

    private static char shapeLAM_ALEF(int type, boolean connectToPrevious) {
        char shape;

        if (connectToPrevious)
            shape = sLAM_ALEF_glyphs[type][FINAL_SHAPE];
        else
            shape = sLAM_ALEF_glyphs[type][ISOLATED_SHAPE];

        return shape;
    }

    /* Internal use only */
    private static XDOChar[] flip(XDOChar[] chars) {
        // Flip array
        int len = chars.length;
        XDOChar[] tmp = new XDOChar[len];
        for (int i=0; i<len; i++)
           tmp[i] = chars[len-1-i];

        return tmp;
    }
    
    // Shape a string in visual order by shaping it reversed in logical order
    public static XDOChar[] shapeVisual(XDOChar[] str, boolean doSpaceCompensation, boolean doMirrorQuestionMark)
    {
        str = flip(str);
        str = shapeLogical(str, doSpaceCompensation, doMirrorQuestionMark);
        str = flip(str);
        
        return str;
    }
    
    /*****************************************************************************************************
      Function: shapeLogical()
      Purpose: Main function for shaping the Arabic string.
      Inputs: str - string to be shaped
      doSpaceCompensation - whether removed characters are compensated with spaces
      doMirrorQuestionMark - whether '?' is replaced with the Arabic question mark
      Outputs: Shaped string
    *****************************************************************************************************/
    private static XDOChar[] shapeLogical(XDOChar[] str, 
                                          boolean doSpaceCompensation, 
                                          boolean doMirrorQuestionMark)
    {
        boolean connectToPrevious = false;
        boolean connectToNext = false;

        // Init
        int i=0; 

        // Preshape to make lam-alef ligatures;
        XDOChar[] patext = preShape(str, doSpaceCompensation, doMirrorQuestionMark);
        int length = patext.length;

        for (i = 0; i < length; i++) {
            char ch = patext[i].ch;
            char next_ch = getNextChar(patext, i);

             if (ch >= 0x0621 && ch <= 0x64A) {
                connectToNext = canConnectToRight(next_ch);
                if (connectToNext && connectToPrevious)
                      // Means this character is connecting to left and to right
                      patext[i].ch = getMedialShape(ch);
                else if (connectToNext && !connectToPrevious)
                      // Means this character is flowing to right, but not to left
                      patext[i].ch = getInitialShape(ch);
                else if (!connectToNext && connectToPrevious)
                      // Means this character is flowing to left, but not to right.
                      patext[i].ch = getFinalShape(ch);
                else if (!connectToNext && !connectToPrevious)
                      // Means this character is NOT flowing to left as well as to right.
                      patext[i].ch = getIsolatedShape(ch);

                if(canConnectToLeft(ch))
                   connectToPrevious = true;
                else
                   connectToPrevious = false;
             }
             else {
                // DO NOT touch other language characters
                if (ch == 0xFEF5)			// LAM-ALEF_MADDA
                        patext[i].ch = shapeLAM_ALEF(ALEF_MADDA_ABOVE, connectToPrevious);
                else if (ch == 0xFEF7)		// LAM_ALEF_HAMZA above
                        patext[i].ch = shapeLAM_ALEF(ALEF_HAMZA_ABOVE, connectToPrevious);
                else if (ch == 0xFEF9)		// LAM_ALEF_HAMZA_BELOW
                        patext[i].ch = shapeLAM_ALEF(ALEF_HAMZA_BELOW, connectToPrevious);
                else if (ch == 0xFEFB)		// LAM-ALEF
                        patext[i].ch = shapeLAM_ALEF(ALEF, connectToPrevious);
                else 
                        patext[i].ch = ch;

                connectToPrevious = false;
            }
         } //for
            
        return patext;
    }

    private static boolean isDigit( char c)
    {
        if(( c>=0x660 && c <= 0x669) || (c >=0x30 && c<=0x39))
            return true;
        return false;
    }


    // Converts Latin digits and separators to Arabic-Indic forms depending on option.
    // DIGIT_ARABIC leaves the text unchanged.
    public static void shapeNumbers( XDOChar[] chars, byte[] resolvedTypes, int option)
    {
        int len = chars.length;

        if( option == DIGIT_ARABIC)
            return ;
        else if( option == DIGIT_HINDI)
        {
            for(int i=0;i<len;i++)
            {
                char ch = chars[i].ch;
                if( ch >= 0x30 && ch<= 0x39 )
                {
                    chars[i].ch = (char) (0x660 + (ch-0x30));
                }
                else if((ch == LATIN_DECIMAL_SEPARATOR || ch==LATIN_THOUSAND_SEPARATOR ))
                {
                    // Separators followed by a digit become Arabic separators.
                    if( i+1<len && isDigit(chars[i+1].ch))
                        chars[i].ch = (ch==LATIN_DECIMAL_SEPARATOR)? ARABIC_DECIMAL_SEPARATOR:ARABIC_THOUSAND_SEPARATOR;
                }
            }
        }
        else
        {
            for(int i=0;i<len;i++)
            {
                char ch = chars[i].ch;
                if( ch >= 0x30 && ch<= 0x39 && resolvedTypes[i]==11)
                    chars[i].ch = (char) (0x660 + (ch-0x30));
                else if((ch == LATIN_DECIMAL_SEPARATOR || ch==LATIN_THOUSAND_SEPARATOR) 
                           && resolvedTypes[i]==11)
                        chars[i].ch = (ch==LATIN_DECIMAL_SEPARATOR)? ARABIC_DECIMAL_SEPARATOR:ARABIC_THOUSAND_SEPARATOR;
            }
        }
    }

    
    public static final int DIGIT_CONTIX = 0;
    public static final int DIGIT_ARABIC=1;
    public static final int DIGIT_HINDI = 2;
}
