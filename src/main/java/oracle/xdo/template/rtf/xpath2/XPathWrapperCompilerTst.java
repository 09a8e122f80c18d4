/*
 * Runs XPathWrapperCompiler.parse over a fixed table of XPath source strings. For each one it
 * prints the source, the produced output and a pass or fail marker, judged by exact string
 * equality with the expected rewrite. main builds the table, creates one compiler and hands each
 * pair to testParse. testParse does all printing for a case and catches that case's exceptions, so
 * later cases still run. forTestCompareSrcRes, built on forTestStripSpaces, offers a looser
 * comparison that ignores whitespace but keeps and/or operators apart from their operands.
 */
package oracle.xdo.template.rtf.xpath2;

import oracle.xdo.common.lang.StringUtil;

/**
 * Holds only static helpers and a main entry point with no fields, so there is no shared state and
 * no call order beyond running main.
 */
public class XPathWrapperCompilerTst {
    /**
     * Normalizes an expression so that only spacing differences disappear: spaced and/or operators
     * are first turned into underscore-joined tokens, then every non-whitespace character is
     * copied in order. For example "$a > 1 and $b" becomes "$a>1_and_$b" rather than "$a>1and$b".
     */
    private static String forTestStripSpaces(final String s) {
        // Keep the and/or operators recognizable, then drop all whitespace.
        String result = StringUtil.replaceString(s, " and ", "_and_");
        // Same rule for or: "a or b" becomes "a_or_b", while letters inside a name such as "forx"
        // are untouched because the surrounding spaces are part of the pattern.
        result = StringUtil.replaceString(result, " or ", "_or_");
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < result.length(); i++) {
            final char ch = result.charAt(i);
            // Character.isWhitespace covers spaces, tabs and line breaks, so "a = 1", "a=1" and "a
            // =\t1" all normalize to "a=1".
            if (!Character.isWhitespace(ch)) {
                sb.append(ch);
            }
        }
        // Relative order of the kept characters is unchanged, so two inputs normalize alike only
        // when they differ in whitespace alone.
        return sb.toString();
    }

    /**
     * Compares a source expression with a compiler result while ignoring spacing: both sides go
     * through forTestStripSpaces and the normalized strings are compared with String.compareTo. A
     * return of 0 means equal up to whitespace; any other value follows lexicographic order. For
     * example "a = 1 and b" and "a=1 and b" both become "a=1_and_b" and the result is 0. It is
     * package-private, so other classes in this package can call it.
     */
    static int forTestCompareSrcRes(final String src, final String result) {
        final String src1 = forTestStripSpaces(src);
        final String res1 = forTestStripSpaces(result);
        // compareTo is case-sensitive and works char by char, so "ABC" against "abc" gives a
        // nonzero result; only whitespace is normalized.
        return src1.compareTo(res1);
    }

    /**
     * Runs one case against the shared compiler and reports it on standard output. Unlike
     * forTestCompareSrcRes, the verdict here requires the output to match the expected text
     * exactly.
     */
    private static void testParse(final XPathWrapperCompiler wrapper, final String src,
                                  final String expected) {
        // The quotes around src make leading and trailing spaces visible, which several cases
        // depend on, such as " sum( $appCHARGE_OVER /abc ) ".
        System.out.println("src=\"" + src + "\"");
        try {
            // Every case passes true as the second argument. If parse throws, the out line and the
            // verdict are skipped for this case.
            final String result = wrapper.parse(src, true);
            System.out.println("out=\"" + result + "\"");
            // Exact equality means spacing must match too, so an output of ".!=''" fails against
            // the expected ". != ''". A null result also lands in the FAILED branch rather than
            // throwing, because equals is called on expected.
            if (expected.equals(result)) {
                System.out.println("..... PASSED ........");
            } else {
                // Printed only on failure, directly under the out line, so the two strings can be
                // compared by eye.
                System.out.println("exp=\"" + expected + "\"");
                System.out.println("XXXXX FAILED XXXXXXXX");
            }
        } catch (Exception e) {
            // Catching per case keeps one bad expression from ending the run. The stack trace
            // follows the src line and no PASSED or FAILED marker is printed for that case.
            e.printStackTrace();
        }
    }

    /**
     * Entry point: builds the case table, then runs every case in table order through a single
     * compiler.
     */
    public static void main(String[] args) {
        // Each row is {source, expected}, and only elements 0 and 1 are read. A trailing comma
        // inside a row, as in the fsg:ColContext case, does not add a third element. Some sources
        // repeat, differing only in spacing or not at all, and expect the same output. The
        // expected strings show the rewrites under test: a variable used as an operand becomes
        // xdoxslt:one($v), a function call used in arithmetic is wrapped in xdoxslt:nOne(...), and
        // a path used as a single value becomes (path)[1]. Paths inside sum or count, and
        // comparisons such as "$abc > 20", stay as they are apart from spacing.
        String[][] tests =
            new String[][] {
              {"sum(current-group()/ANSWERED) != '0'","sum(current-group()/ANSWERED) != xdoxslt:nOne('0')"},
              { "xdoxslt:to_number(./ABC) * $v",
                "xdoxslt:nOne(xdoxslt:to_number((./ABC)[1])) * xdoxslt:one($v)" },
              { "$abc * xdoxslt:to_number(./DEF)",
                "xdoxslt:one($abc) * xdoxslt:nOne(xdoxslt:to_number((./DEF)[1]))" },
              { "xdoxslt:to_number(./ABC) * xdoxslt:to_number(./DEF)",
                "xdoxslt:nOne(xdoxslt:to_number((./ABC)[1])) * xdoxslt:nOne(xdoxslt:to_number((./DEF)[1]))" },
              { "xdoxslt:to_number(./ABC) * 4",
                "xdoxslt:nOne(xdoxslt:to_number((./ABC)[1])) * 4" },
              { "2 * xdoxslt:to_number(./DEF)",
                "2 * xdoxslt:nOne(xdoxslt:to_number((./DEF)[1]))" },
              { "xdoxslt:to_number(./ABC) + xdoxslt:to_number(./DEF)",
                "xdoxslt:nOne(xdoxslt:to_number((./ABC)[1])) + xdoxslt:nOne(xdoxslt:to_number((./DEF)[1]))" },
              { "xdoxslt:to_number(./ABC) + 4",
                "xdoxslt:nOne(xdoxslt:to_number((./ABC)[1])) + 4" },
              { "2 + xdoxslt:to_number(./DEF)",
                "2 + xdoxslt:nOne(xdoxslt:to_number((./DEF)[1]))" },
              { "xdoxslt:to_number(./ABC) - xdoxslt:to_number(./DEF)",
                "xdoxslt:nOne(xdoxslt:to_number((./ABC)[1])) - xdoxslt:nOne(xdoxslt:to_number((./DEF)[1]))" },
              { "xdoxslt:to_number(./ABC) - 4",
                "xdoxslt:nOne(xdoxslt:to_number((./ABC)[1])) - 4" },
              { "2 - xdoxslt:to_number(./DEF)",
                "2 - xdoxslt:nOne(xdoxslt:to_number((./DEF)[1]))" },
              { "xdoxslt:to_number(./ABC) div xdoxslt:to_number(./DEF)",
                "xdoxslt:nOne(xdoxslt:to_number((./ABC)[1])) div xdoxslt:nOne(xdoxslt:to_number((./DEF)[1]))" },
              { "xdoxslt:to_number(./ABC) div 4",
                "xdoxslt:nOne(xdoxslt:to_number((./ABC)[1])) div 4" },
              { "2 div xdoxslt:to_number(./DEF)",
                "2 div xdoxslt:nOne(xdoxslt:to_number((./DEF)[1]))" },
              { "2 * xdoxslt:min(count(//VARSA_ROW), 5)",
                "2 * xdoxslt:nOne(xdoxslt:min(count(//VARSA_ROW), 5))" },
              { "2 * xdoxslt:min(ABC, 5)",
                "2 * xdoxslt:nOne(xdoxslt:min((ABC)[1], 5))" },
              { "78 * -$b", "78 * -xdoxslt:one($b)" },
              { "78 * -xdoxslt:test(bd)", "78 * -xdoxslt:nOne(xdoxslt:test((bd)[1]))" },
              { "78 * -abd", "78 * -(abd)[1]" },
              { "($dbe)", "xdoxslt:one(($dbe))" },
              { "($dbe + 2) * 2", "(xdoxslt:one($dbe) + 2) * 2" },
              { "xdoxslt:nOne($nReportTotal) = 0",
                "xdoxslt:nOne(xdoxslt:nOne($nReportTotal)) = 0" },
              { "path[a='s'][b='d']", "(path[a = 's'][b = 'd'])[1]" },
              { "not(//DS//ROW[COUNTRY=xdoxslt:get_variable($_XDOCTX,'c1')][MONTH=xdoxslt:get_variable($_XDOCTX,'m1')]/AMOUNT)",
                "not((//DS//ROW[COUNTRY = xdoxslt:get_variable($_XDOCTX, 'c1')][MONTH = xdoxslt:get_variable($_XDOCTX, 'm1')]/AMOUNT)[1])" },
              { "number($vStudyId) != $nNextStudyId and $nPatVisit_S>0",
                "number(xdoxslt:one($vStudyId)) != $nNextStudyId and $nPatVisit_S > 0" },
              { "((not($LineTable) and ($LinesVO)) or (not($ModifierTable) and ($ModLinesVO)) or (not($PriceTable) and ($PrlLinesVO)))",
                "((not(xdoxslt:one($LineTable)) and xdoxslt:one(($LinesVO))) or (not(xdoxslt:one($ModifierTable)) and xdoxslt:one(($ModLinesVO))) or (not(xdoxslt:one($PriceTable)) and xdoxslt:one(($PrlLinesVO))))" },
              { "(.//Q3/header/*/..)[1]/*[@sh='S']",
                "((.//Q3/header/*/..)[1]/*[@sh = 'S'])[1]" },
              { "./*[../../header/*[@sh='S']/@n=position()]",
                "(./*[../../header/*[@sh = 'S']/@n = position()])[1]" },
              { "concat($_XDOFOPOS, '_', position())",
                "concat($_XDOFOPOS, '_', position())" },
              { "(number(concat('0', $_XDOFOPOS2)) - 1) * number(concat('0', $_XDOFOTOTAL))",
                "(number(concat('0', $_XDOFOPOS2)) - 1) * number(concat('0', $_XDOFOTOTAL))" },
              { ".//@ah", ".//@ah" },
              { "((($c - 0) mod 2)=1) and ((($r - 0) mod 2)=1)",
                "(((xdoxslt:one($c) - 0) mod 2) = 1) and (((xdoxslt:one($r) - 0) mod 2) = 1)" },
              { "($c >= $tc - 1) and ((($r - 0) mod 2)=0)",
                "($c >= xdoxslt:one($tc) - 1) and (((xdoxslt:one($r) - 0) mod 2) = 0)" },
              { "($r = 0) and ($c = 0)", "($r = 0) and ($c = 0)" },
              {
                "xdoxslt:set_xslt_locale($_XDOCTX, $_XDOLOCALE, $_XDOTIMEZONE, $_XDOCALENDAR, $_XDODFOVERRIDE, $_XDOCURMASKS, $_XDONFSEPARATORS)",
                "xdoxslt:set_xslt_locale($_XDOCTX, $_XDOLOCALE, $_XDOTIMEZONE, $_XDOCALENDAR, $_XDODFOVERRIDE, $_XDOCURMASKS, $_XDONFSEPARATORS)" },
              { "./text()", "./text()" }, {"node()", "node()" }, {"$abc > 20", "$abc > 20" }, {
                      "'hello' > $s", "'hello' > $s" },
              { "xdoxslt:sum(testing)", "xdoxslt:sum(testing)" }, {
                      "xdoxslt:create_groups($_context, a, b, c) * 34",
                      "xdoxslt:nOne(xdoxslt:create_groups($_context, a, (b)[1], (c)[1])) * 34" },
              { ".!=''", ". != ''" },
              { "xdoxslt:xdo_format_currency($_XDOXSLTCTX, .//JRNL_LINE_DR[BB=4], .//ancestor-or-self::*/P_CURRENCY_CODE, '')", "xdoxslt:xdo_format_currency($_XDOXSLTCTX, (.//JRNL_LINE_DR[BB = 4])[1], (.//ancestor-or-self::*/P_CURRENCY_CODE)[1], '')" },
              {"xdoxslt:minimum(./abc)", "xdoxslt:minimum(./abc)"}, { "6 * $a/b", "6 * ($a/b)[1]" },
              { ".//ghyt", "(.//ghyt)[1]" }, {"number(345)", "number(345)"},
              { "345+-23.54*34.2e32-40", "345 + -23.54 * 34.2e32 - 40" }, {
                      "(1+ancestor-or-self::element)> 23 and (ancestor-or-self::test > 32)",
                      "(1 + (ancestor-or-self::element)[1]) > 23 and (ancestor-or-self::test > 32)" },
              { ".//emp = 'hello' and 'hello' = .//emp",
                ".//emp = 'hello' and 'hello' = .//emp" }, {
                      "786 >= .//salary and .//salary < 783.32",
                      "786 >= .//salary and .//salary < 783.32" },
              { "/RXP/G_IE[ ./A = $S_ID  and  B = 0] /VOICE + /RXP/IE/G_IE[ ./ID = $S_ID  and  TOT = 0]/AMOUNT",
                "(/RXP/G_IE[./A = $S_ID and B = 0]/VOICE)[1] + (/RXP/IE/G_IE[./ID = $S_ID and TOT = 0]/AMOUNT)[1]" }, {
                      "xdoxslt:xdo_format_currency($_XDOXSLTCTX, sum(.//JRNL_LINE_ENT_DR[ .!= '']),  //P_CURRENCY_CODE, '')",
                      "xdoxslt:xdo_format_currency($_XDOXSLTCTX, sum(.//JRNL_LINE_ENT_DR[. != '']), (//P_CURRENCY_CODE)[1], '')" },
              { "$appCHARGE_OVER != 0  and not($appDIFF >= 0) ",
                "$appCHARGE_OVER != 0 and not($appDIFF >= 0)" }, { " sum( $appCHARGE_OVER /abc ) ",
                "sum($appCHARGE_OVER/abc)" }, { " substring( $appCHARGE_OVER ) ",
                "substring(xdoxslt:one($appCHARGE_OVER))" }, { "current-group()/abc[ c= 'd' ]/cde",
                "(current-group()/abc[c = 'd']/cde)[1]" }, {
                      "sum ($G1[(./PROD_CAT=current()/PROD_CAT)]/ORDER_TOTAL)",
                      "sum($G1[(./PROD_CAT = current()/PROD_CAT)]/ORDER_TOTAL)" }, {
                      "count(/RXP/ST/G_ST[ ./ST_STUDY_ID = $vS_ID ]) > 0",
                      "count(/RXP/ST/G_ST[./ST_STUDY_ID = $vS_ID]) > 0" },
              { "$abc/cde", "($abc/cde)[1]" }, { "substring($v17,1,17)",
                "substring(xdoxslt:one($v17), 1, 17)" }, {
                      "/abc[./ID=$_ID]/cdf > 0 and ./abc > 1 ",
                      "/abc[./ID = $_ID]/cdf > 0 and ./abc > 1" },
              { "sum($G1[(./abc=current())]/abc)", "sum($G1[(./abc = current())]/abc)" }, {
                      "xdoxslt:normalize-string($G1/abc[ ./emp='kathy'] )",
                      "xdoxslt:normalize-string(($G1/abc[./emp = 'kathy'])[1])" },
              { ".//text()", "(.//text())[1]" }, { "current-group()", "(current-group())[1]" }, {
                      "current-group()/abc", "(current-group()/abc)[1]" }, {
                      "current-group()/abc[ c= 'd' ]/cde",
                      "(current-group()/abc[c = 'd']/cde)[1]" }, {
                      "sum(current-group()/SALECOMM)", "sum(current-group()/SALECOMM)" }, {
                      "sum($G1[(./snv =current())]/abc)", "sum($G1[(./snv = current())]/abc)" }, {
                      "sum($G1[(./PROD_CAT=current()/PROD_CAT)]/ORDER_TOTAL)",
                      "sum($G1[(./PROD_CAT = current()/PROD_CAT)]/ORDER_TOTAL)" }, {
                      "count(./G_PR_SITES/*/G_PR_PROFS/child::*)>0",
                      "count(./G_PR_SITES/*/G_PR_PROFS/child::*) > 0" }, {
                      " count(/RXP/ST/G_ST[ ./ST_STUDY_ID = $vS_ID ]) > 0 ",
                      "count(/RXP/ST/G_ST[./ST_STUDY_ID = $vS_ID]) > 0" }, {
                      ".//morethan100M= \" ??\"  ", ".//morethan100M = \" ??\"" }, {
                      " xdoxslt:set_variable($_XDOCTX,'temp_var',../G_LINES[ TYPE ='TAX' and ID=xdoxslt:get_variable($_XDOCTX,'INV_ITEM')]/LINE_TAX_RATE)",
                      "xdoxslt:set_variable($_XDOCTX, 'temp_var', ../G_LINES[TYPE = 'TAX' and ID = xdoxslt:get_variable($_XDOCTX, 'INV_ITEM')]/LINE_TAX_RATE)" }, {
                      " xdoxslt:create_groups($_XDOCTX,.//ROW/node()[local-name()='a' or local-name()='b'],'c','v')",
                      "xdoxslt:create_groups($_XDOCTX, .//ROW/node()[local-name() = 'a' or local-name() = 'b'], 'c', 'v')" }, {
                      " xdoxslt:set_variable($_XDOCTX,'temp_var',../G_LINES[ TYPE ='TAX']/LINE_TAX_RATE)",
                      "xdoxslt:set_variable($_XDOCTX, 'temp_var', ../G_LINES[TYPE = 'TAX']/LINE_TAX_RATE)" },
              { "xdoxslt:trim('?? ' )", "xdoxslt:trim('?? ')" }, { " //a/b = position()",
                "//a/b = position()" }, { " .//a > 1 and not(//b)",
                ".//a > 1 and not((//b)[1])" }, {
                      "(( a + b ) - ( c + d ))",
                      "(((a)[1] + (b)[1]) - ((c)[1] + (d)[1]))" },
              { "(( ./a + ./b ) - ( ./c + ./d))",
                "(((./a)[1] + (./b)[1]) - ((./c)[1] + (./d)[1]))" }, {
                      "((.//VD_VISIT_CH + .//VD_CH_OVERHEAD) - (.//VD_VISIT_CHARGE + .//VD_CHARGE_OVERHEAD))",
                      "(((.//VD_VISIT_CH)[1] + (.//VD_CH_OVERHEAD)[1]) - ((.//VD_VISIT_CHARGE)[1] + (.//VD_CHARGE_OVERHEAD)[1]))" }, {
                      "employee[ position() - 1 = 0] ",
                      "(employee[position() - 1 = 0])[1]" }, {
                      "/abc[./A=$S and IE=0]/CD + /R[./I = $S and IE=0]/AM",
                      "(/abc[./A = $S and IE = 0]/CD)[1] + (/R[./I = $S and IE = 0]/AM)[1]" }, {
                      "/abc[./ID=$_ID]/cdf > 0 and ./abc > 1 ",
                      "/abc[./ID = $_ID]/cdf > 0 and ./abc > 1" }, {
                      "/abc[./ID=$_ID]/cdf > 0 or ./abc > 1 ",
                      "/abc[./ID = $_ID]/cdf > 0 or ./abc > 1" }, {
                      "/abc[./ID=$_ID]/cdf > 0 + ./abc > 1 ",
                      "/abc[./ID = $_ID]/cdf > 0 + (./abc)[1] > 1" }, {
                      "xdoxslt:ms_format_string($_XDOXSLTCTX, string($fv1), '???')",
                      "xdoxslt:ms_format_string($_XDOXSLTCTX, string(xdoxslt:one($fv1)), '???')" }, {
                      "(number(concat('0', $_XDOFOPOS2)) - 1)  * number(concat('0', $_XDOFOTOTAL))",
                      "(number(concat('0', $_XDOFOPOS2)) - 1) * number(concat('0', $_XDOFOTOTAL))" }, {
                      "xdoxslt:xdo_format_currency($_XDOXSLTCTX, sum(.//JRNL_LINE_ENT_CR[.!='']), //P_CURRENCY_CODE, '')",
                      "xdoxslt:xdo_format_currency($_XDOXSLTCTX, sum(.//JRNL_LINE_ENT_CR[. != '']), (//P_CURRENCY_CODE)[1], '')" },
              { "(number(concat('0', $_XDOFOPOS2)) - 1) * number(concat('0', $_XDOFOTOTAL))",
                "(number(concat('0', $_XDOFOPOS2)) - 1) * number(concat('0', $_XDOFOTOTAL))" }, {
                      "xdoxslt:xdo_format_currency($_XDOXSLTCTX, .//JRNL_LINE_DR, .//ancestor-or-self::*/P_CURRENCY_CODE, '')",
                      "xdoxslt:xdo_format_currency($_XDOXSLTCTX, (.//JRNL_LINE_DR)[1], (.//ancestor-or-self::*/P_CURRENCY_CODE)[1], '')" },
              { "(.//abc + .//cde) > 3 and (.//abc - .//cde) < 4 ",
                "((.//abc)[1] + (.//cde)[1]) > 3 and ((.//abc)[1] - (.//cde)[1]) < 4" },
              { ".//ABC/DEF", "(.//ABC/DEF)[1]" }, {
                      "../fsg:ColContext[1]/fsg:ColHeadLine1",
                      "(../fsg:ColContext[1]/fsg:ColHeadLine1)[1]", }, {
                      "//abc/book[/emp/name='kathy']/cde ",
                      "(//abc/book[/emp/name = 'kathy']/cde)[1]" }, {
                      "/bib/book[author=current-grouping-key()]",
                      "(/bib/book[author = current-grouping-key()])[1]" },
              { ".//abc - .//cde", "(.//abc)[1] - (.//cde)[1]" }, {
                      ".//abc >= .//cde", ".//abc >= .//cde" }, { " .//abc = 0 ", ".//abc = 0" }, {
                      "format-number(sum(abc/def/sales))",
                      "format-number(sum(abc/def/sales))" },
              { "number(sum(.//abc, //cde, mfn))", "number(sum(.//abc, //cde, mfn))" }, {
                      "substring(concat(.//abc, .//def, .//emp), 1, 3) ",
                      "substring(concat((.//abc)[1], (.//def)[1], (.//emp)[1]), 1, 3)" },
              { "number(.//abc)>3 ", "number((.//abc)[1]) > 3" },
              { ".//emp//name//firstname", "(.//emp//name//firstname)[1]" }, {
                      "xdoxslt:foreach_number($_XDOCTX,1,110,0.1)",
                      "xdoxslt:foreach_number($_XDOCTX, 1, 110, 0.1)" }, {
                      "substring(.//abc/def[emp='katy'])",
                      "substring((.//abc/def[emp = 'katy'])[1])" }, {
                      "xdoxslt:sum(.//emp/salary)", "xdoxslt:sum(.//emp/salary)" }, {
                      "count(./*[AmendmentNotes!=''])", "count(./*[AmendmentNotes != ''])" }, {
                      "count(./*)", "count(./*)" }, {
                      "count(*/DeliverableId) - count(*/AmendmentCode[ ./text()='DELETED'])",
                      "count(*/DeliverableId) - count(*/AmendmentCode[./text() = 'DELETED'])" }, {
                      "concat(.//bankacount//acct_number, .//bankaccount//acct_name, .//bankaccount/acct_address)",
                      "concat((.//bankacount//acct_number)[1], (.//bankaccount//acct_name)[1], (.//bankaccount/acct_address)[1])" }, {
                      "substring(concat(.//emp/name, .//emp/address), 0,3)",
                      "substring(concat((.//emp/name)[1], (.//emp/address)[1]), 0, 3)" }, {
                      "concat(substring(.//emp/name,1,3), substring(.//emp/address, 0, 4))",
                      "concat(substring((.//emp/name)[1], 1, 3), substring((.//emp/address)[1], 0, 4))" }, {
                      ".//abc + .//def +.//cfg * .//cdf",
                      "(.//abc)[1] + (.//def)[1] + (.//cfg)[1] * (.//cdf)[1]" }, {
                      "//abc[IE=0]/AMOUNT", "(//abc[IE = 0]/AMOUNT)[1]" },
              { "xdoxslt:lpad(.//abc, ' ')", "xdoxslt:lpad((.//abc)[1], ' ')" }, };

        // This catch only sees failures outside parse, such as one thrown by the compiler's
        // constructor, since testParse already handles per-case exceptions; such a failure ends
        // the whole run.
        try {
            // One instance serves every case, so each parse call runs on the same object, in table
            // order.
            XPathWrapperCompiler wrapper = new XPathWrapperCompiler();
            // i runs from 0 to tests.length - 1. Every row as written has two elements, so
            // tests[i][1] is present for each case.
            for (int i = 0; i < tests.length; i++)
                testParse(wrapper, tests[i][0], tests[i][1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
