package oracle.xdo.common.xml;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import oracle.xdo.common.io.IOUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.xml.flatten.Utils;

/**
 * XSLTProfiler inserts xdoxslt:stopwatch function into XSLT to provide profiling result in log file. 
 * Usage:
 *   java oracle.xdo.common.xml.XSLTProfiler [layout|etext] <xsl-file>
 *
 * Example:
 *   java oracle.xdo.common.xml.XSLTProfiler layout sample.xsl
 *   java oracle.xdo.common.xml.XSLTProfiler etext jaxml-demo\Output_File_Name.xsl
 */
public class XSLTProfiler {

  private static final String FOREACH_START = "<xsl:for-each";

  private static final String FOREACH_END = "</xsl:for-each";

  private static final String ETXT_TMPL_START = "<xsl:template name=";

  private static final String ETXT_TMPL_END = "</xsl:template>";

  // xsl:param has ' ' at end to skip other elements whose name starts with 'xsl:param'
  private static final String XSL_PARAM = "<xsl:param ";

  // Start of xsl:call-template including its name attribute
  private static final String CALL_TMPL_START = "<xsl:call-template name=";

  private static final String CALL_TMPL_END = "</xsl:call-template>";

  private static final String XML_END = "/>";

  private static final String GROUP_BY = "group-by=";

  private int mUniqueIndex = 0;

  public XSLTProfiler() {

  }

  /**
   * Return 3 digits unique number.
   */
  private String getUniqueIndex() {
    // The counter is per instance, so prefixes are unique only within one profiler. Example: 7
    // becomes "007"; 1234 stays "1234".
    String s;

    mUniqueIndex++;

    s = String.valueOf(mUniqueIndex);
    if (s.length() < 3) {
      // "000"+"7" = "0007"; cutting off the first s.length() characters leaves "007".
      s = ("000" + s).substring(s.length());
    }

    return s;
  }

  private static String changeFileName(String src, String suffix) {
    int idx = src.lastIndexOf('.');
    if (idx >= 0) {
      return src.substring(0, idx) + suffix + src.substring(idx);
    } else {
      return src + suffix;
    }
  }

  /**
   * Return 'GroupBy' attribute inside the current line. Start position is given by a parameter, and stop its
   * position is end of the line.
   * If no 'group-by' attribute (existence & inside current line) is found, return empty string.
   * Example: If src has following text and idx value points '<' of "<xsl:for-each...", this method will
   * return ", GroupBy: employee/dept/emp" without linefeed.
   * <xsl:for-each select="xxxx" group-by="employee/dept/emp" group-method="scalar"/>
   */
  private static String getGroupBy(String src, int idx) {
    int idxEnd;
    int idxGBy;

    idxEnd = findEndOfLine(src, idx);
    idxGBy = src.indexOf(GROUP_BY, idx);
    // The group-by match must lie before the end of the current line; a group-by further on
    // belongs to another element and is ignored.
    if (idxGBy > 0 && idxGBy < idxEnd) {
      return ", GroupBy: " + Utils.escapeXML(getTextInQuote(src.substring(idxGBy)));
    } else {
      return "";
    }
  }

  /**
   * Return inside of quotes. If src="1234", return "1234" (without quotes).
   * If no quotes found, return a randomly generated name.
   */
  private static String getTextInQuote(String src) {
    int idx1;
    int idx2;

    idx1 = src.indexOf('"');
    if (idx1 >= 0) {
      idx2 = src.indexOf('"', idx1 + 1);
      if (idx2 > 0) {
        return Utils.escapeXML(src.substring(idx1 + 1, idx2));
      }
    }

    // A missing or unclosed quote gives a label like "T_1a2b3c", which differs on every call, so
    // start and stop labels still match only because each is computed once and reused.
    return ("T_" + Integer.toHexString((int)(Math.random() * Integer.MAX_VALUE)));
  }

  private static int countLine(String src, int lng) {
    String out[];

    // With split the count is the number of lines before lng, counting from 1. Trailing empty
    // pieces are dropped.
    out = src.substring(0, lng).split("\n");
    if (out != null) {
      return out.length;
    } else {
      return -1;
    }
  }

  /**
   * Return a sequence of white space characters.(don't include linefeed chars)
   */
  private static String getIndentSpace(String src) {
    String result = "";
    int pos;
    int lastPos;
    int ch;

    // Scans back from the end for trailing spaces and tabs; position 0 is never checked.
    pos = src.length() - 1;
    lastPos = pos;
    for (; pos > 0; pos--) {
      ch = src.codePointAt(pos);
      if (!Character.isWhitespace(ch) || ch == '\n' || ch == '\r') {
        // Step forward past the non-space or linefeed/return character
        pos++;
        break;
      }
    }

    // The result is empty when no whitespace trails the text.
    if (pos < lastPos) {
      result = src.substring(pos);
    }
    return result;
  }

  /**
   * This method surrounds each for-each element, including nested ones, by stop watch calls.
   * 
   * <xsl:value-of select="xdoxslt:stopwatch_start($_XDOCTX, '001: loop: ...')"/>
   * <xsl:for-each ...
   *   <xsl:value-of select="xdoxslt:stopwatch_start($_XDOCTX, '001:1: loop: ...')"/>
   *   <xsl:for-each ...
   *   </xsl:for-each>
   *   <xsl:value-of select="xdoxslt:stopwatch_stop($_XDOCTX, '001:1: loop: ...')"/>
   * </xsl:for-each>
   * <xsl:value-of select="xdoxslt:stopwatch_stop($_XDOCTX, '001: loop: ...')"/>
   */
  private int processLoops(String src, StringBuilder sb, int startPos, String prefixName, int[] count) {
    int forStart;
    int forEndStart;
    int idxEnd;
    int scanPos;
    int bodyStart;
    int endOfLine;
    String newPrefix;

    forStart = forEndStart = idxEnd = -1;
    scanPos = startPos;
    // A match at position 0 is treated as no match; the source is expected to start with an XML
    // declaration or root element rather than a for-each.
    while ((forStart = src.indexOf(FOREACH_START, scanPos)) > 0) {
      // A closing for-each before the next opening one ends this nesting level; the caller resumes
      // copying from scanPos.
      if ((idxEnd = src.indexOf(FOREACH_END, scanPos)) < forStart) {
        return scanPos;
      }

      if (prefixName == null) {
        newPrefix = getUniqueIndex() + ":";
      } else {
        // Nested labels extend the parent prefix with a per-level counter, e.g. "001:" then
        // "001:1:", "001:2:". The counter lives in the caller's array so siblings keep counting.
        newPrefix = prefixName + String.valueOf(++count[0]) + ":";
      }

      // Each loop starts a fresh counter for its own children.
      int[] childCount = new int[] { 0 };

      // headerEnd points just past "<xsl:for-each", so the label is taken from the first quoted
      // value after the tag name, normally the select attribute.
      int headerEnd = forStart + FOREACH_START.length();
      String name =
        newPrefix + " loop: " + getTextInQuote(src.substring(headerEnd)) + getGroupBy(src, forStart);

      sb.append(src, scanPos, forStart);
      sb.append("<xsl:value-of select=\"xdoxslt:stopwatch_start($_XDOCTX, '" + name + "')\"/>\n");

      // Get white spaces at before the 'For-each' element, and will apply for $value-of tag
      String space = getIndentSpace(src.substring(0, forStart));

      sb.append(space);
      sb.append(src, forStart, headerEnd);

      bodyStart = headerEnd;
      boolean doNested = false;
      // Recursion happens only when another for-each opens before this loop's first closing tag,
      // meaning it is nested inside.
      int idxStart = src.indexOf(FOREACH_START, headerEnd);
      if (idxStart > 0) {
        idxEnd = src.indexOf(FOREACH_END, headerEnd);
        doNested = (idxEnd > idxStart);
      }
      if (doNested) {
        bodyStart = processLoops(src, sb, headerEnd, newPrefix, childCount);
      }

      if (bodyStart < 0) {
        Logger.log(this, "Error1 at position " + headerEnd + " line: " +
          countLine(src, headerEnd), 5);
        return -1;
      }

      // After the nested pass, the next closing tag from bodyStart belongs to this loop.
      forEndStart = src.indexOf(FOREACH_END, bodyStart);
      if (forEndStart < 0) {
        Logger.log(this, "Error2 at position " + bodyStart + " line: " +
          countLine(src, headerEnd) +
          " line end:" + countLine(src, bodyStart), 5);
        return -1;
      }

      sb.append(src, bodyStart, forEndStart);

      // The whole line of the closing tag is copied before the stop call is added, so the stop
      // call lands on its own line after it.
      scanPos = endOfLine = findEndOfLine(src, forEndStart);
      sb.append(src, forEndStart, endOfLine);

      sb.append(space);
      sb.append("<xsl:value-of select=\"xdoxslt:stopwatch_stop($_XDOCTX, '" + name + "')\"/>\n");
    }

    return scanPos;
  }

  public String addProfile4Layout(String src) {
    String result = src;

    ChangeInfo[] chngInfos;

    // Each entry is applied once to the first match. Order matters: HEADER is stopped before the
    // first for-each, and by then processLoops has already put a stopwatch_start line in front of
    // that for-each.
    chngInfos = new ChangeInfo[] {
      new ChangeInfo(INSERT_MODE.INS_BEFORE, ETXT_TMPL_END, 
                     "<xsl:value-of select=\"xdoxslt:stopwatch_print($_XDOCTX)\"/>", 1),
      new ChangeInfo(INSERT_MODE.INS_AFTER, "<fo:root ", 
                     "<xsl:value-of select=\"xdoxslt:stopwatch_start($_XDOCTX, 'HEADER')\"/>", 1),
      new ChangeInfo(INSERT_MODE.INS_BEFORE, FOREACH_START, 
                     "<xsl:value-of select=\"xdoxslt:stopwatch_stop($_XDOCTX, 'HEADER')\"/>", 1)
    };

    // Insert nested loops profile
    StringBuilder sb = new StringBuilder((int)(src.length() * 1.3));
    // Top-level loops get a unique three-digit prefix; prefixName is null, so count is never read
    // at this level.
    int pos = processLoops(src, sb, 0, null, null);
    // A result of 0 or -1 means no loop was found or the scan failed; the source is then kept
    // unchanged.
    if (pos > 0) {
      sb.append(src.substring(pos));
      result = sb.toString();
    }

    // Insert call-template profile
    result = processCallTemplates(result);

    // Insert other profile (mainly header/footer)
    result = processChangeInfo(result, chngInfos);

    return result;
  }

  public String addProfile4EText(String src) {
    String result = src;

    ChangeInfo[] chngInfos;
    chngInfos = new ChangeInfo[] {
      new ChangeInfo(INSERT_MODE.INS_BEFORE, ETXT_TMPL_END, 
                     "<xsl:value-of select=\"xdoxslt:stopwatch_print($_XDOCTX)\"/>", 1)
    };

    // Insert nested loops profile
    StringBuilder sb = new StringBuilder((int)(src.length() * 1.3));
    int pos = processLoops(src, sb, 0, null, null);
    if (pos > 0) {
      sb.append(src.substring(pos));
      result = sb.toString();
    }

    // Insert other profile
    result = processChangeInfo(result, chngInfos);

    // Insert profile around each call-template
    result = processCallTemplates(result);

    return result;
  }

  /**
   * Return the position just after the end of the line containing startPos.
   */
  private static int findEndOfLine(String src, int startPos) {
    int idx2;
    char ch;

    // Goto end of the line
    idx2 = src.indexOf('\n', startPos);
    // A '\n' at index 0 is treated like no linefeed, so the whole rest of the string counts as one
    // line.
    if (idx2 <= 0) {
      idx2 = src.length(); //There is no linefeed. use length as stop position
    } else {
      idx2++; //+1 means skip '\n' char
    }

    // A '\r' following the '\n' is skipped as well
    if (idx2 < src.length()) {
      ch = src.charAt(idx2);
      if (ch == '\r') {
        idx2++;
      }
    }

    return idx2;
  }

  private String processChangeInfo(String src, ChangeInfo[] chngInfos) {
    String result = src;
    String s1;
    String space;
    StringBuilder sb;
    int idx;
    int idx2;
    int startPos;
    int count;

    sb = new StringBuilder((int)(src.length()*1.3));
    for (int i = 0; i < chngInfos.length; i++) {
      startPos = 0;

      // Negative count means no limit
      count = chngInfos[i].mCount;
      // A count of 0 inserts nothing.
      if (count < 0) {
        count = Integer.MAX_VALUE;
      }

      for (int j = 0; j < count; j++) {
        // Each insert continues from the end of the line it changed, so later matches in the same
        // pass are searched only after it.
        idx = result.indexOf(chngInfos[i].mSearch, startPos);
        if (idx >= 0) {

          idx2 = findEndOfLine(result, idx);

          switch (chngInfos[i].mMode) {
          case INS_BEFORE:
            s1 = result.substring(startPos, idx);
            space = getIndentSpace(s1);
            sb.append(s1);
            sb.append(chngInfos[i].mInsertText);
            sb.append('\n');
            sb.append(space);
            sb.append(result.substring(idx, idx2));
            startPos = idx2;
            break;
          case INS_AFTER: {
            space = getIndentSpace(result.substring(startPos, idx));
            s1 = result.substring(startPos, idx2);
            sb.append(s1);
            sb.append(space);
            sb.append(chngInfos[i].mInsertText);
            sb.append('\n');
            startPos = idx2;
            break;
          }
          default:
            break;
          }
        }
      }

      // startPos stays 0 when nothing matched, and result is left as it was.
      if (startPos > 0) {
        sb.append(result.substring(startPos));
        result = sb.toString();
      }
      sb.setLength(0);
    }

    return result;
  }

  /**
   * Change ETEXT template section. Insert stop-watch start tag after the last 'xsl:param' line
   * (or after the template start line) and stop-watch stop tag before end of template.
   */
  private String processETextTemplates(String src) {
    String result = src;
    int idx;
    int idxEnd;
    int idxParam;
    int nextParam;
    int startPos;
    int nextStart;
    String s1;
    String space;
    String labelName;
    StringBuilder sb;

    sb = new StringBuilder((int)(src.length()*1.3));
    startPos = 0;
    idx = 0;
    // Every named template is wrapped: the start call goes after its last xsl:param, because
    // params must come first in a template.
    while ((idx = result.indexOf(ETXT_TMPL_START, startPos)) > 0) {
      idxEnd = result.indexOf(ETXT_TMPL_END, idx + 1);
      idxParam = idx;
      // Only params before this template's end count; the +2 step avoids matching the same param
      // again.
      while ((nextParam = result.indexOf(XSL_PARAM, idxParam + 2)) > 0 && nextParam < idxEnd) {
        // loop until the last xsl:param inside the template
        idxParam = nextParam;
      }

      nextStart = findEndOfLine(result, idxParam);
      s1 = result.substring(startPos, nextStart);
      space = getIndentSpace(result.substring(startPos, idx));
      labelName = getTextInQuote(result.substring(idx));
      sb.append(s1);
      sb.append(space);
      sb.append("<xsl:value-of select=\"xdoxslt:stopwatch_start($_XDOCTX, '" + labelName + "')\"/>\n");
      startPos = nextStart;

      nextStart = findEndOfLine(result, idxEnd);
      s1 = result.substring(startPos, idxEnd);
      sb.append(s1);
      sb.append("<xsl:value-of select=\"xdoxslt:stopwatch_stop($_XDOCTX, '" + labelName + "')\"/>\n");
      sb.append(space);
      sb.append(result.substring(idxEnd, nextStart));

      startPos = nextStart;
    }

    if (startPos > 0) {
      sb.append(result.substring(startPos));
      result = sb.toString();
    }
    return result;
  }

  /**
   * Surround each xsl:call-template inside the first template by stop watch calls.
   */
  private String processCallTemplates(String src) {
    String result = src;
    String space;
    String labelName;
    String s1;
    StringBuilder sb;
    int idx;
    int startPos;
    int idx2;
    int idxEnd;
    int xmlEnd;
    int idx1End;

    sb = new StringBuilder((int)(src.length()*1.3));
    // Only call-templates before the first "</xsl:template>" are wrapped; with none found the
    // bound is -1 and nothing is wrapped.
    int endTemplateIdx = result.indexOf(ETXT_TMPL_END);

    startPos = 0;
    idx = 0;
    idx2 = -1;
    while ((idx = result.indexOf(CALL_TMPL_START, startPos)) > 0 && idx < endTemplateIdx) {

      idx2 = -1;
      xmlEnd = result.indexOf(XML_END, idx + 1);
      idx1End = findEndOfLine(result, idx);
      // A "/>" on the same line marks a self-closing call, so the stop call goes after that line;
      // otherwise it goes after the closing tag's line.
      if (xmlEnd < idx1End) {
        idx2 = idx1End;
      }

      s1 = result.substring(startPos, idx);
      space = getIndentSpace(result.substring(startPos, idx));
      labelName = getTextInQuote(result.substring(idx));
      sb.append(s1);
      sb.append("<xsl:value-of select=\"xdoxslt:stopwatch_start($_XDOCTX, '" + labelName + "')\"/>\n");
      sb.append(space);

      startPos = idx;

      // call-template tag started, then find it end place
      if (idx2 < 0) {
        if ((idxEnd = result.indexOf(CALL_TMPL_END, idx + 1)) < 0) {
          Logger.log(this, "Failed searching '" + CALL_TMPL_END + "' near line=" + countLine(src, idx),
                     5);
          // On a missing closing tag the partly built output is dropped and the input comes back
          // unchanged.
          return result;
        }
        idx2 = findEndOfLine(result, idxEnd);
      }

      s1 = result.substring(startPos, idx2);
      sb.append(s1);
      startPos = idx2;
      sb.append(space);
      sb.append("<xsl:value-of select=\"xdoxslt:stopwatch_stop($_XDOCTX, '" + labelName + "')\"/>\n");

    }

    if (startPos > 0) {
      sb.append(result.substring(startPos));
      result = sb.toString();
    }
    return result;
  }

  public static void main(String[] args) {

    if (args.length != 2) {
      System.out.println("Usage: <layout|etext> <xsl-file>");
      return;
    }

    String xslFileName = args[1];
    char xslType = 'L';
    if ("layout".equalsIgnoreCase(args[0])) {
      xslType = 'L';
    } else if ("etext".equalsIgnoreCase(args[0])) {
      xslType = 'E';
    } else {
      System.out.format("Invalid XSL type '%s', must be either 'layout' or 'etext'\n", args[0]);
      return;
    }

    XSLTProfiler profiler = new XSLTProfiler();


    // "a/b.xsl" becomes "a/b-prf.xsl"; a name without a dot gets "-prf" added at the end.
    String outFileName = changeFileName(xslFileName, "-prf");
    String msg = String.format("XSLTProfiler in: '%s', out: '%s'", xslFileName, outFileName);
    System.out.println(msg);
    Logger.log(profiler, msg, 3);

    InputStream is = null;
    Writer writer = null;

    try {
      // Output is written as UTF-8 whatever the platform default; the input decoding is left to
      // IOUtil.read.
      writer = new OutputStreamWriter(new FileOutputStream(outFileName), "UTF-8");

      is = new FileInputStream(xslFileName);
      String src = IOUtil.read(is);

      String result = null;

      if (xslType == 'L') {
        result = profiler.addProfile4Layout(src);
      } else {
        result = profiler.addProfile4EText(src);
      }
      writer.write(result);

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (Exception e) {
        }
        is = null;
      }

      if (writer != null) {
        try {
          writer.close();
        } catch (Exception e) {
        }
        writer = null;
      }
    }

  }

  /**
   * One text insertion: mSearch is looked for, mInsertText is put on its own line before or after
   * that line, up to mCount times; a negative count means no limit.
   */
  static class ChangeInfo {

    INSERT_MODE mMode;
    
    String mSearch;

    String mInsertText;

    int mCount;

    public ChangeInfo(INSERT_MODE mode, String search, String insertText, int count) {
      mMode = mode;
      mSearch = search;
      mInsertText = insertText;
      mCount = count;
    }
  }

  private enum INSERT_MODE {
    INS_BEFORE,
    INS_AFTER
  };

}
