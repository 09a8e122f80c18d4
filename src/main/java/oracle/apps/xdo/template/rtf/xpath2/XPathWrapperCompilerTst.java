/*
 * A console harness checks the XPath wrapper compiler against a fixed table of expressions. main
 * builds the table of (source, expected) pairs and creates one XPathWrapperCompiler. It hands each
 * pair to testParse, which calls parse(src, true) and prints PASSED or FAILED by exact string
 * equality. Failures and exceptions are only printed, so a run always finishes normally and its
 * result must be read from the console. forTestCompareSrcRes offers a looser comparison that
 * ignores whitespace, which is useful when only spacing differs.
 */
package oracle.apps.xdo.template.rtf.xpath2;

import oracle.apps.xdo.common.lang.StringUtil;

public class XPathWrapperCompilerTst {
  
  /**
   * Normalizes an expression so that two strings differing only in spacing compare equal. The
   * keywords are joined to their neighbours before whitespace is dropped, so "a and b" becomes
   * "a_and_b" rather than "aandb", which could collide with a name.
   */
  private static String forTestStripSpaces(String str)
  {
    // The replacements need the surrounding single spaces, so the keyword is caught only where it
    // is written as a separate word; "band" or "order" inside a name stays unchanged.
    str = StringUtil.replaceString(str," and ", "_and_");
    str = StringUtil.replaceString(str," or ", "_or_");
    StringBuilder sb = new StringBuilder();
    char c;
    // Character.isWhitespace drops spaces, tabs and line breaks alike. For example "$a > 1 and $b"
    // becomes "$a > 1_and_$b" after the replacements and then "$a>1_and_$b".
    for (int i = 0; i < str.length(); i++) {
      c = str.charAt(i);
      if (!Character.isWhitespace(c))
        sb.append(c);
    }
    return sb.toString();
  }
  
  /**
   * Returns the String.compareTo result of the two normalized strings: 0 when they match apart
   * from whitespace, otherwise a negative or positive lexicographic difference. For example "a =
   * 1" and "a=1" both normalize to "a=1" and give 0.
   */
  static int forTestCompareSrcRes(String src, String res)
  {
    src = forTestStripSpaces(src);
    res = forTestStripSpaces(res);
    return src.compareTo(res);
  }
  
  /**
   * Runs one case and prints the source, the compiled output and the verdict. Exceptions are
   * caught here, so one failing case does not stop the cases after it.
   */
  private static void testParse(XPathWrapperCompiler xPathWrapperCompiler, String src, String exp)
  {
    System.out.println("src=\"" + src +"\"");
    try{
      // The second argument is passed as true for every case in this harness.
      String out = xPathWrapperCompiler.parse (src, true);
      System.out.println("out=\"" + out + "\"");
      // The check is exact, so spacing counts: the expected strings must carry the spacing the
      // compiler emits, such as "a = 1" rather than "a=1". If parse returns null, equals yields
      // false and the case is reported as FAILED, and the expected text is printed for comparison.
      if(exp.equals(out)) {
            System.out.println("..... PASSED ........");
        } else {
            System.out.println("exp=\"" + exp + "\"");
            System.out.println("XXXXX FAILED XXXXXXXX");
        }
    } catch (Exception e) {
        e.printStackTrace(); 
    }
  }
  /**
   * args is ignored. The expected strings show what the compiler is required to produce. Bare
   * location paths used as values are wrapped as "(path)[1]", as in ".//ghyt" becoming
   * "(.//ghyt)[1]". Variables used as scalars become "xdoxslt:one($var)", as in "$abc > 20"
   * becoming "xdoxslt:one($abc) > 20". Operators and commas come out with single spaces around
   * them. Arguments of aggregate functions such as sum and count, and many xdoxslt: calls, are
   * expected unchanged.
   */
  public static void main(String[] args)
  {   
        // each entry: { source xpath, expected compiled xpath }
        String[][] testCaseContents = {
            {"xdoxslt:nOne($nReportTotal) = 0", "xdoxslt:nOne(xdoxslt:nOne($nReportTotal)) = 0"},
            {"path[a='s'][b='d']", "(path[(a)[1] = 's'][(b)[1] = 'd'])[1]"}, //  Test ( predicate[]...[])
            {"not(//DS//ROW[COUNTRY=xdoxslt:get_variable($_XDOCTX,'c1')][MONTH=xdoxslt:get_variable($_XDOCTX,'m1')]/AMOUNT)", 
             "not((//DS//ROW[(COUNTRY)[1] = xdoxslt:get_variable($_XDOCTX, 'c1')][(MONTH)[1] = xdoxslt:get_variable($_XDOCTX, 'm1')]/AMOUNT)[1])"},
            {"number($vStudyId) != $nNextStudyId and $nPatVisit_S>0", 
             "number(xdoxslt:one($vStudyId)) != xdoxslt:one($nNextStudyId) and xdoxslt:one($nPatVisit_S) > 0"},
          { "((not($LineTable) and ($LinesVO)) or (not($ModifierTable) and ($ModLinesVO)) or (not($PriceTable) and ($PrlLinesVO)))", 
            "((not(xdoxslt:one($LineTable)) and (xdoxslt:one($LinesVO))) or (not(xdoxslt:one($ModifierTable)) and (xdoxslt:one($ModLinesVO)))"
            + " or (not(xdoxslt:one($PriceTable)) and (xdoxslt:one($PrlLinesVO))))" },

          { "(.//Q3/header/*/..)[1]/*[@sh='S']", "(((.//Q3/header/*/..)[1])[1]/*[@sh = 'S'])[1]" },

         {"(.//Q3/header/*/..)[1]/*[@sh='S']", "(((.//Q3/header/*/..)[1])[1]/*[@sh = 'S'])[1]"},
         {"./*[../../header/*[@sh='S']/@n=position()]", "(./*[../../header/*[@sh = 'S']/@n = position()])[1]"},

          { "concat($_XDOFOPOS, '_', position())", "concat($_XDOFOPOS, '_', position())" },
          { "(number(concat('0', $_XDOFOPOS2)) - 1) * number(concat('0', $_XDOFOTOTAL))", "(number(concat('0', $_XDOFOPOS2)) - 1) * " 
            + "number(concat('0', $_XDOFOTOTAL))"} ,

          {".//@ah", ".//@ah"},

          // Test (( bool expression )[continuation ])
          { "((($c - 0) mod 2)=1) and ((($r - 0) mod 2)=1)",  "(((xdoxslt:one($c) - 0) mod 2) = 1) and (((xdoxslt:one($r) - 0) mod 2) = 1)"} ,  
          { "($c >= $tc - 1) and ((($r - 0) mod 2)=0)",  "(xdoxslt:one($c) >= xdoxslt:one($tc) - 1) and (((xdoxslt:one($r) - 0) mod 2) = 0)"} ,  

          // Test ($var OP expr)
          { "($r = 0) and ($c = 0)",  "(xdoxslt:one($r) = 0) and (xdoxslt:one($c) = 0)"} ,  

          // XPATH : Don't parse functions not in xdoxslt
          {"xdoxslt:set_xslt_locale($_XDOCTX, $_XDOLOCALE, $_XDOTIMEZONE, $_XDOCALENDAR, $_XDODFOVERRIDE, $_XDOCURMASKS, $_XDONFSEPARATORS)",
           "xdoxslt:set_xslt_locale($_XDOCTX, $_XDOLOCALE, $_XDOTIMEZONE, $_XDOCALENDAR, $_XDODFOVERRIDE, $_XDOCURMASKS, $_XDONFSEPARATORS)"},  
          {"./text()",  "./text()"} ,
          {"node()",  "node()"} ,

          {"$abc > 20", "xdoxslt:one($abc) > 20"} , // Expr should not have $ followed by space
          {"'hello' > $s", "\'hello\' > xdoxslt:one($s)"} ,
          {"xdoxslt:sum(testing)", "xdoxslt:sum(testing)"},  // function name starting with xdoxslt: should not be changed
          {"xdoxslt:create_groups($_context, a, b, c) * 34",  "xdoxslt:nOne(xdoxslt:create_groups($_context, a, (b)[1], (c)[1])) * 34"},
          {".!=''", ". != ''"},  // !  for  != should be end of expr and not the start of next expr

          {"xdoxslt:xdo_format_currency($_XDOXSLTCTX, .//JRNL_LINE_DR[BB=4], .//ancestor-or-self::*/P_CURRENCY_CODE, '')",  
           "xdoxslt:xdo_format_currency($_XDOXSLTCTX, (.//JRNL_LINE_DR[(BB)[1] = 4])[1], (.//ancestor-or-self::*/P_CURRENCY_CODE)[1], '')"},
          { "xdoxslt:minimum(./abc)", "xdoxslt:minimum(./abc)"},
          { "6 * $a/b", "6 * ($a/b)[1]"} ,

          {".//ghyt",  "(.//ghyt)[1]"},
          {"number(345)", "number(345)"},
          {"345+-23.54*34.2e32-40",  "345 + -23.54 * 34.2e32 - 40"},
          {"(1+ancestor-or-self::element)> 23 and (ancestor-or-self::test > 32)",  
           "(1 + (ancestor-or-self::element)[1]) > 23 and ((ancestor-or-self::test)[1] > 32)"},
          {".//emp = 'hello' and 'hello' = .//emp",  "(.//emp)[1] = 'hello' and 'hello' = (.//emp)[1]"}, 
          {"786 >= .//salary and .//salary < 783.32",  "786 >= (.//salary)[1] and (.//salary)[1] < 783.32"}, 
          {"/RXP/G_IE[ ./A = $S_ID  and  B = 0] /VOICE + /RXP/IE/G_IE[ ./ID = $S_ID  and  TOT = 0]/AMOUNT", 
           "(/RXP/G_IE[(./A)[1] = xdoxslt:one($S_ID) and (B)[1] = 0]/VOICE)[1] + " + "(/RXP/IE/G_IE[(./ID)[1] = xdoxslt:one($S_ID) " + "and (TOT)[1] = 0]/AMOUNT)[1]"},    

          {"xdoxslt:xdo_format_currency($_XDOXSLTCTX, sum(.//JRNL_LINE_ENT_DR[ .!= '']),  //P_CURRENCY_CODE, '')", 
           "xdoxslt:xdo_format_currency($_XDOXSLTCTX, sum(.//JRNL_LINE_ENT_DR[. != '']), (//P_CURRENCY_CODE)[1], '')"},
          { "$appCHARGE_OVER != 0  and not($appDIFF >= 0) ", "xdoxslt:one($appCHARGE_OVER) != 0 and not(xdoxslt:one($appDIFF) >= 0)"} ,
          { " sum( $appCHARGE_OVER /abc ) ", "sum($appCHARGE_OVER/abc)"} ,
          { " substring( $appCHARGE_OVER ) ", "substring(xdoxslt:one($appCHARGE_OVER))" } ,

          { "current-group()/abc[ c= 'd' ]/cde", "(current-group()/abc[(c)[1] = 'd']/cde)[1]"} ,
          { "sum ($G1[(./PROD_CAT=current()/PROD_CAT)]/ORDER_TOTAL)", 
            "sum($G1[((./PROD_CAT)[1] = (current()/PROD_CAT)[1])]/ORDER_TOTAL)"} , 
          {"count(/RXP/ST/G_ST[ ./ST_STUDY_ID = $vS_ID ]) > 0", "count(/RXP/ST/G_ST[(./ST_STUDY_ID)[1] = xdoxslt:one($vS_ID)]) > 0"},

          {"$abc/cde",  "($abc/cde)[1]"},  
          {"substring($v17,1,17)", "substring(xdoxslt:one($v17), 1, 17)"},

          { "/abc[./ID=$_ID]/cdf > 0 and ./abc > 1 ", "(/abc[(./ID)[1] = $_ID]/cdf)[1] > 0 and (./abc)[1] > 1"},
          { "sum($G1[(./abc=current())]/abc)" , "sum($G1[((./abc)[1] = current())]/abc)" },
          { "xdoxslt:normalize-string($G1/abc[ ./emp='kathy'] )", "xdoxslt:normalize-string(($G1/abc[(./emp)[1] = 'kathy'])[1])"},  
          { ".//text()", "(.//text())[1]" } ,

          // group position
          { "current-group()", "current-group()" } ,
          { "current-group()/abc", "(current-group()/abc)[1]" } ,
          { "current-group()/abc[ c= 'd' ]/cde", "(current-group()/abc[(c)[1] = 'd']/cde)[1]" }  ,
          { "sum(current-group()/SALECOMM)", "sum(current-group()/SALECOMM)" }   ,
          { "sum($G1[(./snv =current())]/abc)", "sum($G1[((./snv)[1] = current())]/abc)" } ,
          { "sum($G1[(./PROD_CAT=current()/PROD_CAT)]/ORDER_TOTAL)", 
            "sum($G1[((./PROD_CAT)[1] = (current()/PROD_CAT)[1])]/ORDER_TOTAL)" }  ,

          // count
          { "count(./G_PR_SITES/*/G_PR_PROFS/child::*)>0", "count(./G_PR_SITES/*/G_PR_PROFS/child::*) > 0" }  ,
          { " count(/RXP/ST/G_ST[ ./ST_STUDY_ID = $vS_ID ]) > 0 ", 
            "count(/RXP/ST/G_ST[(./ST_STUDY_ID)[1] = xdoxslt:one($vS_ID)]) > 0" }  ,

          // portion of xpath
          { ".//morethan100M= \" ??\"  ", "(.//morethan100M)[1] = \" ??\""} ,
          { " xdoxslt:set_variable($_XDOCTX,'temp_var',../G_LINES[ TYPE ='TAX' and ID=xdoxslt:get_variable($_XDOCTX,'INV_ITEM')]/LINE_TAX_RATE)", 
            "xdoxslt:set_variable($_XDOCTX, 'temp_var', ../G_LINES[(TYPE)[1] = 'TAX' and " + "(ID)[1] = xdoxslt:get_variable($_XDOCTX, 'INV_ITEM')]/LINE_TAX_RATE)" }  ,

          { " xdoxslt:create_groups($_XDOCTX,.//ROW/node()[local-name()='a' or local-name()='b'],'c','v')"
            ,  "xdoxslt:create_groups($_XDOCTX, .//ROW/node()[local-name() = 'a' or local-name() = 'b'],"  
               + " 'c', 'v')" }  ,
          { " xdoxslt:set_variable($_XDOCTX,'temp_var',../G_LINES[ TYPE ='TAX']/LINE_TAX_RATE)", 
            "xdoxslt:set_variable($_XDOCTX, 'temp_var', ../G_LINES[(TYPE)[1] = 'TAX']/LINE_TAX_RATE)" } ,
          { "xdoxslt:trim('?? ' )", "xdoxslt:trim('?? ')" } ,

          { " //a/b = position()", "(//a/b)[1] = position()"}  ,
          { " .//a > 1 and not(//b)", "(.//a)[1] > 1 and not((//b)[1])"} ,  
          { "(( a + b ) - ( c + d ))", "(((a)[1] + (b)[1]) - ((c)[1] + (d)[1]))"} ,
          { "(( ./a + ./b ) - ( ./c + ./d))", "(((./a)[1] + (./b)[1]) - ((./c)[1] + (./d)[1]))"} , 
          { "((.//VD_VISIT_CH + .//VD_CH_OVERHEAD) - (.//VD_VISIT_CHARGE + .//VD_CHARGE_OVERHEAD))", 
            "(((.//VD_VISIT_CH)[1] + (.//VD_CH_OVERHEAD)[1]) - ((.//VD_VISIT_CHARGE)[1] + (.//VD_CHARGE_OVERHEAD)[1]))"} ,
          { "employee[ position() - 1 = 0] ", "(employee[position() - 1 = 0])[1]"} , 
          { "/abc[./A=$S and IE=0]/CD + /R[./I = $S and IE=0]/AM", 
            "(/abc[(./A)[1] = xdoxslt:one($S) and (IE)[1] = 0]/CD)[1] + (/R[(./I)[1] = xdoxslt:one($S) and (IE)[1] = 0]/AM)[1]"} ,

          { "/abc[./ID=$_ID]/cdf > 0 and ./abc > 1 " , "(/abc[(./ID)[1] = $_ID]/cdf)[1] > 0 and (./abc)[1] > 1"},
          { "/abc[./ID=$_ID]/cdf > 0 or ./abc > 1 ", "(/abc[(./ID)[1] = $_ID]/cdf)[1] > 0 or (./abc)[1] > 1" }   ,
          { "/abc[./ID=$_ID]/cdf > 0 + ./abc > 1 ", "(/abc[(./ID)[1] = $_ID]/cdf)[1] > 0 + (./abc)[1] > 1" } ,

          // duplicate prop string down here
          { "xdoxslt:ms_format_string($_XDOXSLTCTX, string($fv1), '???')"  ,
            "xdoxslt:ms_format_string($_XDOXSLTCTX, string(xdoxslt:one($fv1)), '???')" },  
          { "(number(concat('0', $_XDOFOPOS2)) - 1)  * number(concat('0', $_XDOFOTOTAL))", 
            "(number(concat('0', $_XDOFOPOS2)) - 1) * number(concat('0', $_XDOFOTOTAL))"},  

          { "xdoxslt:xdo_format_currency($_XDOXSLTCTX, sum(.//JRNL_LINE_ENT_CR[.!='']), //P_CURRENCY_CODE, '')", 
            "xdoxslt:xdo_format_currency($_XDOXSLTCTX, sum(.//JRNL_LINE_ENT_CR[. != '']), (//P_CURRENCY_CODE)[1], '')" }  , 
          { "(number(concat('0', $_XDOFOPOS2)) - 1) * number(concat('0', $_XDOFOTOTAL))", 
            "(number(concat('0', $_XDOFOPOS2)) - 1) * number(concat('0', $_XDOFOTOTAL))"}  ,
          { "xdoxslt:xdo_format_currency($_XDOXSLTCTX, .//JRNL_LINE_DR, .//ancestor-or-self::*/P_CURRENCY_CODE, '')", 
            "xdoxslt:xdo_format_currency($_XDOXSLTCTX, (.//JRNL_LINE_DR)[1], (.//ancestor-or-self::*/P_CURRENCY_CODE)[1], '')"} ,
          { "(.//abc + .//cde) > 3 and (.//abc - .//cde) < 4 ", 
            "((.//abc)[1] + (.//cde)[1]) > 3 and ((.//abc)[1] - (.//cde)[1]) < 4"} ,

          {".//ABC/DEF" , "(.//ABC/DEF)[1]"} ,

          { "../fsg:ColContext[1]/fsg:ColHeadLine1", "(../fsg:ColContext[1]/fsg:ColHeadLine1)[1]" },  
          { "//abc/book[/emp/name='kathy']/cde ", "(//abc/book[(/emp/name)[1] = 'kathy']/cde)[1]" } ,

          { "/bib/book[author=current-grouping-key()]", "(/bib/book[(author)[1] = current-grouping-key()])[1]" }  ,

          { ".//abc - .//cde", "(.//abc)[1] - (.//cde)[1]" } ,
          { ".//abc >= .//cde", "(.//abc)[1] >= (.//cde)[1]" } ,
          { " .//abc = 0 ", "(.//abc)[1] = 0" }     ,

          { "format-number(sum(abc/def/sales))", "format-number(sum(abc/def/sales))" }     ,

          { "number(sum(.//abc, //cde, mfn))", "number(sum(.//abc, //cde, mfn))" } ,
          { "substring(concat(.//abc, .//def, .//emp), 1, 3) ", "substring(concat(.//abc, .//def, .//emp), 1, 3)" }  ,

          // emp properties
          { "number(.//abc)>3 ", "number((.//abc)[1]) > 3" }   ,
          { ".//emp//name//firstname", "(.//emp//name//firstname)[1]" } ,

          // for each number
          { "xdoxslt:foreach_number($_XDOCTX,1,110,0.1)", "xdoxslt:foreach_number($_XDOCTX, 1, 110, 0.1)" } ,
          { "substring(.//abc/def[emp='katy'])", "substring((.//abc/def[(emp)[1] = 'katy'])[1])" } ,

          // aggregation
          { "xdoxslt:sum(.//emp/salary)", "xdoxslt:sum(.//emp/salary)" }   ,
          { "count(./*[AmendmentNotes!=''])", "count(./*[(AmendmentNotes)[1] != ''])" } ,

          { "count(./*)", "count(./*)" }    ,
          { "count(*/DeliverableId) - count(*/AmendmentCode[ ./text()='DELETED'])",
            "count(*/DeliverableId) - count(*/AmendmentCode[./text() = 'DELETED'])" } ,

          // concat
          { "concat(.//bankacount//acct_number, .//bankaccount//acct_name, .//bankaccount/acct_address)", 
            "concat(.//bankacount//acct_number, .//bankaccount//acct_name, .//bankaccount/acct_address)"  } ,
          { "substring(concat(.//emp/name, .//emp/address), 0,3)", "substring(concat(.//emp/name, .//emp/address), 0, 3)" } ,

          // substring
          {"concat(substring(.//emp/name,1,3), substring(.//emp/address, 0, 4))", 
           "concat(substring((.//emp/name)[1], 1, 3), substring((.//emp/address)[1], 0, 4))" } , 
          {".//abc + .//def +.//cfg * .//cdf" , "(.//abc)[1] + (.//def)[1] + (.//cfg)[1] * (.//cdf)[1]"} ,

          {"//abc[IE=0]/AMOUNT", "(//abc[(IE)[1] = 0]/AMOUNT)[1]" } ,
          //lpad
          {"xdoxslt:lpad(.//abc, ' ')" ,  "xdoxslt:lpad((.//abc)[1], ' ')" }

        };
    
    // This outer catch only sees failures outside testParse, such as the compiler constructor
    // throwing. Such a failure stops all remaining cases, while a failure inside a case is handled
    // per case.
    try {
        // A single compiler instance serves every case in table order, so any state it keeps
        // between parse calls carries from one case to the next.
        XPathWrapperCompiler xPathWrapperCompiler = new XPathWrapperCompiler();
        // Cases run in table order, and rows that appear more than once in the table are simply
        // run and reported again.
        for(int i=0;i<testCaseContents.length;i++)
        {
        // Each row holds exactly two strings: index 0 is the source expression and index 1 is the
        // expected compiled form. Rows split with "+" are still a single expected string.
        String[] s = testCaseContents[i];
        testParse(xPathWrapperCompiler,s[0],s[1]);        
        }
    } catch (Exception e) {
        e.printStackTrace(); 
    }
   
    }
    
}
