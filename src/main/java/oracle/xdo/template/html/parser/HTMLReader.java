/*
 * Turns an HTML character stream into a sequence of callbacks on an HTMLContentHandler, using one
 * small parse method per kind of construct. parse decodes the input, using the byte-order mark or
 * the given charset, then calls parseINITIAL repeatedly until it returns false at end of input.
 * parseINITIAL collects text and hands off to parseTAG, parseATTR, parseMD, parseCOM or parseDS,
 * which may chain into parseATTRVAL or parseCDATA and return true to resume text scanning. Every
 * read goes through readChar, read and unread, which keep mPos as a character offset and allow the
 * last read to be pushed back. doTag updates the shared flags mPreformat and mTextBlock, which
 * steer whitespace handling in later text, and checks meta charset declarations against the
 * decoding charset.
 */
package oracle.xdo.template.html.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * This is a SAX-like HTML parser implementation that can be used in 
 * application as a convenient parser with the handler pattern. 
 *
 * The HTMLReader supports the following HTML features:
 * <ul>
 * <li>The SGML comment syntax is supported. Comments and markup declarations
 * are reported to {@link HTMLContentHandler#handleComment(char[], int)}.
 * <li>Numeric character references are translated into the corresponding
 * Unicode characters. Named character references are resolved through
 * {@link HTMLUtil}; unknown names are kept as plain text.
 * <li>Single-word attributes get the value "true". Quoted and unquoted
 * attribute values are supported.
 * <li>HTML-specific empty elements are supported. See {@link HTMLUtil} for
 * the elements in question. They are reported as simple tags.
 * <li>The HTML CDATA content model for style and script elements is resolved
 * by the HTML parser.
 * <li>White space is collapsed outside of preformatted elements; the 
 * application can change this setting with 
 * {@link HTMLContentHandler#preserveWhitespace()}.
 * <li>Marked sections and declaration subsets are not supported. The parser
 * reports an error and skips them.
 * <li>A meta charset that differs from the current character set raises a
 * {@link CharsetChangedException} unless this is turned off.
 * </ul>
 *
 */
public class HTMLReader
{
  /**
   * Receives every event; it must be set before parse, because doStartDocument and isPreformatMode
   * call it without a null check.
   */
  private HTMLContentHandler mHandler;
  /**
   * Count of characters consumed so far, used as the position of each event; readChar and read
   * advance it and unread rewinds it.
   */
  private int mPos = 0;
  /**
   * Number of characters the last readChar or read consumed; unread rewinds by this much and then
   * zeroes it, so a second unread in a row does nothing.
   */
  private int mAdvance = 0;
  /**
   * Wrapped in a BufferedReader because readChar and unread rely on mark and reset, which a plain
   * InputStreamReader does not support.
   */
  private Reader mReader = null;
  /**
   * The charset actually used for decoding; checkCharsetChange compares meta declarations against
   * it.
   */
  private Charset mCharset = null;

  /**
   * A single flag rather than a depth counter, so the first end tag of any preformatted element
   * turns it off, even inside nested ones.
   */
  private boolean mPreformat = false;
  /**
   * Set once text is emitted and cleared by any tag that HTMLUtil does not treat as inline;
   * skipWhitespace reads it to decide whether to drop whitespace after a tag.
   */
  private boolean mTextBlock = false;
  private boolean mIgnoreCharsetChange = false;
  
  public HTMLReader()
  {
    super();
  }

  public void setContentHandler(HTMLContentHandler handler)
  {
    mHandler = handler;
  }

  public HTMLContentHandler getContentHandler()
  {
    return mHandler;
  }

  /**
   * With no byte-order mark present, the stream is decoded as UTF-8.
   */
  public void parse(InputStream is)
    throws IOException, CharsetChangedException
  {
    parse(is, "utf-8");
  }

  /**
   * Leaves charset-change detection on, so a differing meta charset aborts the parse with
   * CharsetChangedException.
   */
  public void parse(InputStream is, String charset)
    throws IOException, CharsetChangedException
  {
    parse(is, charset, false);
  }

  // ignoreCharsetChange suppresses the CharsetChangedException for a meta 
  // charset tag with a mismatched character set
  public void parse(InputStream is, String charset, boolean ignoreCharsetChange)
    throws IOException, CharsetChangedException
  {
    // A byte-order mark takes precedence over the caller's charset; the caller's name is used only
    // when the stream reports none (null). Charset.forName throws for an unknown or illegal name
    // before any event is sent.
    BOMInputStream bis = new BOMInputStream(is);
    mCharset = bis.getCharset();
    if (mCharset==null)
      mCharset = Charset.forName(charset);
    mReader = new BufferedReader(new InputStreamReader(bis, mCharset));
    // The position is reset so the reader can be reused for another stream.
    mPos = 0;
    mIgnoreCharsetChange = ignoreCharsetChange;

    doStartDocument();

    // Each call consumes one run of text plus the construct that ends it; false means end of input
    // was reached.
    while (parseINITIAL()) { } 
    
    // mPos now equals the total number of characters read.
    doEndDocument(mPos);
  }

  /**
   * Collects text into buf from offset pos, decoding references and collapsing whitespace as it
   * goes. Before handing control to a tag, declaration or comment parser, it flushes the text so
   * the handler sees events in document order, then returns that parser's result. skip is true
   * while a run of whitespace is being collapsed.
   */
  private boolean parseINITIAL()
    throws IOException, CharsetChangedException
  {
    StringBuffer buf = new StringBuffer();
    int i = 0;
    int pos = mPos;
    boolean skip = false;

    while ((i=readChar())!=-1)
      {
        char ch = (char) i;
        switch (ch) 
          {
          case '&': // ERO
            // processReference appends the decoded character, or the raw text; skip is cleared so
            // a following space is kept.
            processReference(buf);
            skip = false;
            break;
          case '<': // PI | STags | ETags | MDO
            {
              // mPos already counts the '<', so subtracting one gives the tag's own offset.
              int tagpos = mPos - 1;              
              char nch = (char) readChar();
              if (nch=='/') // ETag
                {
                  String name = getName();
                  String ws = getWS();
                  char nch2 = (char) readChar(); // >
                  // Only "</>" is reported and dropped. For "</ p>", getName returns an empty
                  // string, ws is " ", and the 'p' is pushed back, so "</ " is kept as text and
                  // "p>" follows as ordinary text.
                  if (name==null || name.length()==0)
                    {
                      if (nch2=='>')
                        {
                          doError("empty end tag not supported", mPos-1);
                          break;
                        }
                    }
                  // Pushes back the character after the name so parseTAG sees the closing '>'
                  // itself.
                  unread();
                  if (name!=null && name.length()>0)
                    {
                      doText(buf.toString(), pos);
                      return parseTAG(name.toLowerCase(), true, tagpos);
                    }
                  buf.append(ch); 
                  buf.append(nch);
                  buf.append(name);
                  buf.append(ws);
                }
              else if (nch=='!') // MD | COM | DS(MS)
                {
                  // For "<!DOCTYPE HTML>", the name is passed as written with its trailing space,
                  // and parseMD lowercases the later token, so the handler receives "DOCTYPE
                  // html".
                  String name = getName();
                  if (name!=null && name.length()>0)
                    {
                      String ws = getWS();
                      doText(buf.toString(), pos);
                      return parseMD(name+ws, tagpos);
                    }
                  char nch2 = (char) readChar();
                  // "<!>" is dropped without any event.
                  if (nch2=='>')
                    break;
                  if (nch2=='[') // DS(MS)
                    {
                      getWS();
                      doError("marked sections not supported", mPos-1);
                      doText(buf.toString(), pos);
                      return parseDS(tagpos);
                    }
                  // Anything other than "<!--" here, such as "<!-x", is kept as its four
                  // characters of text.
                  char nch3 = (char) readChar();
                  if (nch2=='-' && nch3=='-') // COM
                    {
                      doText(buf.toString(), pos);
                      return parseCOM(tagpos);
                    }
                  buf.append('<'); 
                  buf.append('!');
                  buf.append(nch2);
                  buf.append(nch3);
                }
              else if (nch=='?') // PI
                {
                  // The processing instruction is discarded through its first '>'; no event is
                  // sent and nothing is added to the text.
                  processProcessingInstructions(buf);
                }
              else if (nch=='>')
                {
                  // "<>" is reported and kept as literal text.
                  doError("empty start tag not supported", pos);
                  buf.append(ch); 
                  buf.append(nch);
                }
              else if (is_name_start_character((char) nch)) // STag
                {
                  // nch was already read and is a letter; the rest of the name is read,
                  // lowercased, and given a fresh attribute table.
                  String name = nch+getNameToken();
                  getWS();
                  doText(buf.toString(), pos);
                  return parseATTR(name.toLowerCase(), 
                    false, new Hashtable<String,String>(), tagpos);
                }
              else
                {
                  // For "a < b", the '<' is kept and the space is pushed back, so the default
                  // branch collapses it as usual.
                  buf.append(ch);
                  unread();
                }
              break;
            }
          case ']':
            {
              buf.append(ch);
              char nch = (char) readChar();
              if (nch==']')
                {
                  buf.append(nch);
                  char nch2 = (char) readChar();
                  if (nch2=='>')
                    {
                      buf.append(nch2);
                      // A stray "]]>" is reported but still kept as text.
                      doError("unmatched marked sections end", pos);
                      break;
                    }
                  unread();
                }
              else unread();
              break;
            }
          default:
            // In preformat mode, every character, including line breaks, is kept verbatim.
            if (isPreformatMode())
              {
                buf.append(ch); 
                break;
              }
            // Trace "a \n b": 'a' is appended, ' ' appends one space and sets skip, '\n' and ' '
            // are swallowed, and 'b' clears skip and is appended, giving "a b".
            if (skip)
              {
                if (!is_s(ch))
                  skip = false;
              }
            else 
            if (is_s(ch))
              {
                // A line break at the very start of a text run is dropped entirely, while a
                // leading space or tab still becomes one space; skip is set either way, so
                // whitespace after it is swallowed too.
                if ((ch=='\r' || ch=='\n') && buf.length()==0)
                  ; // ignore a leading newline
                else 
                  buf.append(' ');
                skip = true;
              }
            if (!skip)
              buf.append(ch);
          }
      }
    // Trailing text at end of input is flushed here, since no tag follows to trigger the flush.
    if (buf.length()>0)
      doText(buf.toString(), pos);
    return false;
  }

  /**
   * Reads the raw content of a style or script element up to the matching end tag, compared
   * case-insensitively. References are not decoded and whitespace is kept. Quoted strings are
   * copied whole, so "</script>" inside a string literal does not end the element.
   */
  private boolean parseCDATA(String tagName)
    throws IOException, CharsetChangedException
  {
    StringBuffer buf = new StringBuffer();
    int pos = mPos;
    int i = 0;

    while ((i=readChar())!=-1)
      {
        char ch = (char) i;
        switch (ch)
          {
          case '"':
          case '\'':
            {
              String lit = getLiteral(ch);
              buf.append(lit);
              break;
            }
          case '<':
            {
              int tagpos = mPos - 1;
              char nch = (char) readChar();
              if (nch=='/') // ETag?
                {
                  String name = getName();
                  String ws = getWS();
                  
                  // getName returns an empty string when no letter follows, so "</ " or a
                  // different name such as "</div>" is kept as content.
                  if (tagName.equalsIgnoreCase(name))
                    {
                      doText(buf.toString(), pos);
                      return parseTAG(name.toLowerCase(), true, tagpos);
                    }
                  buf.append(ch);
                  buf.append(nch);
                  buf.append(name);
                  buf.append(ws);
                  break;
                }
              // Any other '<' is kept together with the character after it, which was already
              // consumed.
              buf.append(ch);
              buf.append(nch);
              break;
            }
          default:
            buf.append(ch);
          }
      }
    return false;
  }
  
  /**
   * Handles the rest of an end tag after its name, which carries no attributes. Line breaks are
   * skipped silently, any other character is reported and ignored, and the tag is emitted at the
   * first '>' or '<'.
   */
  private boolean parseTAG(String tagName, boolean end, int pos)
    throws CharsetChangedException, IOException
  {
    while (true)
      {
        int i = readChar(); 
        if (i==-1)
          return false; 

        char ch = (char) i;
        if (ch=='>')
          {
            // The line break right after '>' is tested with the preformat mode in force before the
            // tag, while skipWhitespace runs after doTag, so it sees the mode and mTextBlock as
            // the tag left them.
            boolean lb = skipLineBreak();
            doTag(tagName, end, new Hashtable<String,String>(), pos);
            skipWhitespace(lb);

            // Only a start tag can enter CDATA content; here end is always true when called from
            // parseINITIAL.
            if (!end && HTMLUtil.isStyleOrScript(tagName))
              return parseCDATA(tagName);
            else return true;
          }
        else if (ch=='<')
          {
            // The '<' that interrupts the tag is consumed here and not pushed back.
            doError("Unclosed tags not supported", mPos-1);
            doTag(tagName, end, new Hashtable<String,String>(), pos);
            return true;
          }
        else if (ch=='\n' || ch=='\r')
          {
          }
        else 
          {
            doError("bad character in tag: "+ch, mPos-1);
          }
      }
  }
  
  /**
   * Reads attributes one at a time, passing control back and forth with parseATTRVAL until the tag
   * closes. Names are lowercased; a repeated name overwrites the earlier value in the table.
   */
  private boolean parseATTR(String tagName, boolean end, 
                            Hashtable<String,String> attrs, int pos)
    throws IOException, CharsetChangedException
  {
    while (true)
      {
        int i = readChar(); 
        if (i==-1)
          return false; 

        char ch = (char) i;
        if (ch=='>')
          {
            boolean linebreak = skipLineBreak();
            doTag(tagName, end, attrs, pos);
            skipWhitespace(linebreak);
            
            if (!end && HTMLUtil.isStyleOrScript(tagName))
              return parseCDATA(tagName);
            else return true;
          }
        else if (ch=='<')
          {
            doError("Unclosed tags not supported", mPos-1);
            doTag(tagName, end, attrs, pos);
            return true;
          }
        else if (ch=='/')
          {
            char nch = (char) readChar();
            if (nch=='>')
              {
                boolean linebreak = skipLineBreak();
                doTag(tagName, end, attrs, pos);
                doTag(tagName, true, null, pos);
                skipWhitespace(linebreak);
              }
            else
              {
                unread();
                // A '/' not followed by '>' is reported; the character after it is pushed back,
                // and the rest of the tag is then ignored because true returns control to text
                // scanning.
                doError("NET tags not supported", mPos-1);
              }
            return true;
          }
        else if (is_name_start_character(ch))
          {
            String name = ch+getNameToken();
            getWS();
            // Peeks for '='; without it, as in "<input disabled>", the character is pushed back
            // and the attribute gets the value "true".
            char nch = (char) readChar(); // =
            if (nch=='=')
              {
                getWS();
                return parseATTRVAL(tagName, end, attrs, name.toLowerCase(), pos);
              }
            unread();
            attrs.put(name.toLowerCase(), "true"); // single-word attribute
          }
        else if (ch=='\n' || ch=='\r')
          {
          }
        else 
          {
            doError("bad character in tag", mPos-1);
          }
      }
  }

  /**
   * Reads one attribute value after '=' and then returns to parseATTR. A value starting with a
   * letter is read as a name token; quoted values lose their quotes; other unquoted values run to
   * a space, quote, tab, newline or '>'. Character references inside values are not decoded.
   */
  private boolean parseATTRVAL(String tagName, boolean end,
                               Hashtable<String,String> attrs, 
                               String attrName, int pos)
    throws IOException, CharsetChangedException
  {
    int i = readChar(); 
    if (i==-1)
      return false; 

    char ch = (char) i;
    if (is_name_start_character(ch))
      {
        String value = ch+getNameToken();
        char nch = (char) readChar();
        unread();
        // Trace "href=dir/a.html": "dir" is stored, the recursive call sees '/' followed by 'a',
        // reads "a.html" with getString, and appends it, giving "dir/a.html".
        if (nch=='/') // unquoted value continues after '/', e.g. file=dir/name
          {
            attrs.put(attrName, value);
            return parseATTRVAL(tagName, end, attrs, attrName, pos);
          }
        getWS();
        attrs.put(attrName, value);
        return parseATTR(tagName, end, attrs, pos);
      }
    else if (ch=='"' || ch=='\'')
      {
        String literal = getLiteral(ch);
        getWS();
        // getLiteral keeps both quote characters, so the substring strips the first and last
        // character.
        attrs.put(attrName, literal.substring(1, literal.length()-1));
        return parseATTR(tagName, end, attrs, pos);
      }
    else if (ch=='>')
      {
        boolean linebreak = skipLineBreak();
        // For "<a href=>", the tag is still emitted with the attributes gathered so far, but href
        // itself is not stored.
        doError("Tag close found where attribute value expected", mPos-1);
        doTag(tagName, end, attrs, pos);
        skipWhitespace(linebreak);
        if (!end && HTMLUtil.isStyleOrScript(tagName))
          return parseCDATA(tagName);
        else return true;
      }
    else if (ch=='/')
      {
        char nch = (char) readChar();
        if (nch=='>')
          {
            boolean linebreak = skipLineBreak();
            doTag(tagName, end, attrs, pos);
            doTag(tagName, true, null, pos);
            skipWhitespace(linebreak);
          }
        else
          {
            // Trace "href=/x/y": no earlier value exists, so val starts as "" and becomes "/x/y".
            // "href=/>" instead closes the tag as a self-closing one.
            unread();
            String uqlt = getString(" \"\t\n>");
            if (uqlt!=null && uqlt.length()>0)
              {
                getWS();
                String val = attrs.get(attrName);
                if (val==null)
                  val = "";
                val += "/"+uqlt;
                attrs.put(attrName, val);
                return parseATTR(tagName, end, attrs, pos);
              }
            doError("NET tags not supported", mPos-1);
          }
        return true;
      }
    else if (ch=='<')
      {
        doError("Unclosed tags not supported", mPos-1);
        doTag(tagName, end, attrs, pos);
        return true;
      }
    else 
      {
        // unquoted attribute value literal
        String uqlt = ch+getString(" \"\t\n>");
        if (uqlt!=null && uqlt.length()>0)
          {
            getWS();
            // For example, "width=100%" stores "100%": the first character was read above and
            // getString stops before the next space or '>'.
            attrs.put(attrName, uqlt);
            return parseATTR(tagName, end, attrs, pos);
          }
        else if (ch=='\n' || ch=='\r')
          {
          }
        else 
          {
            doError("bad character in tag: "+ch, mPos-1);
          }
        return parseATTR(tagName, end, attrs, pos);
      }
  }
  
  /**
   * Starts the declaration text with the name and whitespace already read by parseINITIAL.
   */
  private boolean parseMD(String text, int pos)
    throws IOException
  {
    return parseMD(new StringBuffer(text), pos);
  }
  
/*
  
  
MD    ::=         '<!' NAME[1] SEPTOK[2] ARGTOKN[3] S?
          ('>' | 
           '['[4] (MD | DSS | MDS | S)* SSI[5]? (SSI? DSC | '>')[5])
ARGTOKN[3]    ::=         '-'[6] '-'[7] ARGCOM[8] '-'[8] '-'[9] 
                |         ('-'[6] SIGNIF[10])+ 
                |         NMTOKEN[11] 
                |         LIT[12] 
                |         LIT[13] 
                |         SSI[14] 
                |         PEREF[15] 
*/
  
  private boolean parseMD(StringBuffer buf, int pos)
    throws IOException
  {
    // Gathers the tokens of a markup declaration into a normalized string and reports it through
    // doMD when the '>' arrives. Names are lowercased; numbers, quoted literals and other
    // characters are kept; line breaks are dropped; and "--...--" comment text is kept without its
    // dashes.
    while (true)
      {
        int i = readChar();
        if (i==-1)
          return false;
        
        char ch = (char) i;
        if (ch=='-') // '--' ... '--'
          {
            // nch is taken to be the second dash of "--" without being checked; getString then
            // keeps the text up to the next '-', and the loop below consumes up to two closing
            // dashes.
            char nch = (char) readChar();
            String comment = getString("-");
            int cnt = 0;
            while (cnt++<2)
              {
                char nch2 = (char) readChar();
                if (nch2!='-')
                  unread();
              }
            getWS();
            buf.append(comment);
          }
        else if (Character.isDigit((char) ch)) // numtoken
          {
            String numStr = ch+getNumber();
            String ws = getWS();
            buf.append(numStr);
            buf.append(ws);
          }
        else if (is_name_start_character((char) ch)) // nmtoken
          {
            String nameStr = ch+getNameToken();
            String ws = getWS();
            buf.append(nameStr.toLowerCase());
            buf.append(ws);
          }
        else if (ch=='"' || ch=='\'') // quoted literal
          {
            String lit = getLiteral(ch);
            String  ws = getWS();
            buf.append(lit);
            buf.append(ws);
          }
        else if (ch=='>') 
          {
            doMD(buf.toString(), pos);
            // Whitespace after the declaration is swallowed so it does not start the next text
            // run.
            getWS(); // ignore following whitespace
            return true;
          }
        else if (ch=='[') // only DS for error recovery
          {
            doError("declaration subset not supported", mPos-1);
            // The declaration so far is still reported before parseDS skips the subset.
            doMD(buf.toString(), pos);
            return parseDS(pos);
          }
        else if (ch=='%') // PEREF
          {
            // Only the name and an optional ';' are appended; the '%' itself is not.
            String name = getName();
            buf.append(name);
            char nch = (char) readChar();
            if (nch!=';')
              unread();
            else buf.append(nch);
            String ws = getWS();
            buf.append(ws);
            doError("parameter entity reference not supported", mPos-1);
          }
        else if (ch=='\n' || ch=='\r') // signif for error recovery
          {
          }
        else 
          {
            buf.append(ch);
          }
      }
  }
  
/*
COM   ::=         '<!--' ((SIGNIF[22] | INTcom[24] | 
                          PEREF[25] | MD | '-'[22])* INTcom[24])
                         '-->'[23] 
*/
  
  private boolean parseCOM(int pos)
    throws IOException
  {
    // pos is the offset of the "<!--" that opened the comment.
    return parseCOM(new StringBuffer(), pos);
  }

  /**
   * Builds the comment body by dropping every '-' and keeping the text between dashes; the comment
   * ends at the first '>' read at the start of a step. getString stops only at '-', so a '>'
   * inside text is kept. Trace "<!-- a - b -->": " a " is read, the single dash and the space
   * after it are dropped, "b " is read, and the handler receives " a b ".
   */
  private boolean parseCOM(StringBuffer buf, int pos)
    throws IOException
  {
    while (true)
      {
        int i = readChar();
        if (i==-1)
          return false;
        
        char ch = (char) i;
        if (ch=='>') 
          {
            doComment(buf.toString(), pos);
            getWS(); // ignore following whitespace
            return true;
          }
        else if (ch=='-') // '-->' resp. '--...--' separator comment start
          {
          }
        else 
          {
            String comment = ch+getString("-");
            buf.append(comment);
            int cnt = 0;
            while (cnt++<2)
              {
                char nch = (char) readChar();
                if (nch!='-')
                  unread();
              }
            // Whitespace right after a dash run is dropped, which is why the space after a lone
            // '-' disappears.
            getWS();
          }
      }
  }
  
  /**
   * Skips a marked section or declaration subset, reporting one error for each skipped character
   * until a ']'.
   */
  private boolean parseDS(int pos)
    throws IOException
  {
    while (true)
      {
        int i = readChar();
        if (i==-1)
          return false;
        
        char ch = (char) i;
        if (ch==']') // end of declaration subset
          {
            // read(2) sets mAdvance to 2, so the unread below rewinds both characters.
            String ms = read(2); // ]]>
            if ("]>".equals(ms)) 
              {
                getWS();
                return true;
              }
            unread();
            // Any other ']' continues in parseCOM, which ends at the next '>'; for a subset closed
            // by "]>", that '>' comes first, so an empty comment is reported.
            return parseCOM(pos);
          }
        else 
          {
            doError("declaration subset: skipping", mPos-1);
          }
      }
  }
  
  
  /**
   * Called just after '&'. It handles "&#" with decimal digits, "&#" followed by a name, a name
   * resolved through HTMLUtil, and a lone '&'. Each case appends either the decoded character or
   * the literal text to buf.
   */
  private void processReference(StringBuffer buf)
    throws IOException
  {
    char ch = '&';
    char nch = (char) readChar();
    if (nch=='#') 
      {
        String numStr = getNumber();
        if (numStr!=null && numStr.length()>0)
          {
            try {
              // Only decimal references are handled; "&#x41;" has no digits after '#', so it falls
              // through to the name branch. A value above 0x10FFFF makes toChars throw, and the
              // raw text is kept.
              int cp = Integer.parseInt(numStr);
              char[] str = Character.toChars(cp);
              buf.append(str);
              // This read consumes the terminator, normally ';'; skipReferenceEndChar then also
              // consumes a following ';' or newline, if there is one. Trace "&#65;" appends 'A'
              // and consumes the ';'.
              char refend = (char) readChar();
              skipReferenceEndChar();
            } catch(IllegalArgumentException iae)
            {
              // For an invalid code point, "&#" and the digits are kept as text, and the
              // terminator is left for parseINITIAL.
              buf.append(ch);
              buf.append(nch);
              buf.append(numStr);
            }
          }
        else 
          {
            String nameStr = getName();
            if (nameStr!=null && nameStr.length()>0)
              {
                // The text is kept as written, for example "&#x41;" stays "&#x41;" with its ';'
                // when present.
                doError("named character references are not supported: "+
                        nameStr, mPos-1);
                buf.append(ch);
                buf.append(nch);
                buf.append(nameStr);
                char nch2 = (char) readChar();
                if (!is_reference_end(nch2))
                  {
                    // document error
                    unread();
                  }
                else buf.append(nch2);
              }
          }
      }
    else if (is_name_character((char) nch))
      {
        // is_name_character also allows a leading digit here. "&amp;" resolves and its ';' is
        // skipped, while "&foo;" is kept as "&foo", and the ';' is then read as ordinary text.
        String nameStr = nch+getNameToken();
        Character ent = HTMLUtil.getCharacter(nameStr);
        if (ent!=null)
          {
            buf.append(ent.charValue());
            skipReferenceEndChar();
          }
        else 
          {
            buf.append(ch);
            buf.append(nameStr);
          }
      }
    else
      {
        // document error
        buf.append(ch);
        // For "& ", the '&' is kept and the following character is pushed back.
        unread();
      }
  }

  /**
   * Discards input through the first '>'; buf is not modified.
   */
  private void processProcessingInstructions(StringBuffer buf)
    throws IOException
  {
    int i = 0;
    while ((i=readChar())!=-1)
      {
        char ch = (char) i;
        if (ch=='>')
          break;
      }
  }

  private boolean isPreformatMode()
  {
    // The handler is asked on every call, so its answer may change during the parse.
    return mPreformat || mHandler.preserveWhitespace();
  }

  /*
   * Skips a single line break unless in preformat mode; returns whether
   * one was skipped.
   */
  private boolean skipLineBreak()
    throws IOException
  {
    // "\r\n", a lone "\r" or a lone "\n" each count as one line break.
    if (!isPreformatMode())
      {
        char ch = (char) readChar();
        switch (ch)
          {
          case '\n':
            return true;
          case '\r':
            {
              char nch = (char) readChar();
              if (nch!='\n')
                unread();
              return true;
            }
          default:
            unread();
          }
      }
    return false;
  }
  
  private void skipWhitespace(boolean linebreak)
    throws IOException
  {
    // Whitespace after a tag is dropped when a line break was just skipped or no text has appeared
    // since the last non-inline tag, so "<p>\n  Hello" loses its indentation; otherwise it is left
    // for parseINITIAL to collapse.
    if (linebreak || !mTextBlock)
      {
        if (!isPreformatMode())
          getWS();
      }
  }

  
  private boolean is_name_start_character(char ch)
  {
    // Only letters can start a name, so "<1" and "<_x" stay text.
    if (Character.isLetter((char) ch))
      return true;
    return false;
  }
  
  private boolean is_name_character(char ch)
  {
    if (Character.isLetterOrDigit((char) ch) ||
        ch=='.' || ch=='-' || ch==':' || ch=='_')
      return true;
    return false;
  }
  
  private boolean is_s(char ch)
  {
    // Only space, line feed, carriage return and tab count as whitespace; a form feed does not.
    if (ch==0x20 || ch==0x0a || ch==0x0d || ch==0x09)
      return true;
    return false;
  }
  
  private boolean is_reference_end(char ch)
  {
    // A reference may end with ';' or a line feed.
    if (Character.toString(ch).equals(";") || (int) ch==0x0a)
      return true;
    return false;
  }
  
  private String getName()
    throws IOException
  {
    int i = 0;
    StringBuffer buf = new StringBuffer();
    // is_name_start_character 
    i = readChar();
    // Returns an empty string, never null, when no letter comes next, and pushes that character
    // back.
    if (i==-1 || !is_name_start_character((char) i))
      {
        unread();
        return new String();
      }
    buf.append( (char) i);
    buf.append(getNameToken());
    return buf.toString();
  }
  
  /**
   * May return an empty string; the first non-name character is pushed back.
   */
  private String getNameToken()
    throws IOException
  {
    int i = 0;
    StringBuffer buf = new StringBuffer();
    while ((i=readChar())!=-1)
      {
        char ch = (char) i;
        if (!is_name_character(ch))
          {
            unread();
            break;
          }
        buf.append(ch);
      }
    return buf.toString();
  }

  private String getNumber()
    throws IOException
  {
    int i = 0;
    StringBuffer buf = new StringBuffer();
    while ((i=readChar())!=-1)
      {
        char ch = (char) i;
        // Character.isDigit also accepts non-ASCII decimal digits, which Integer.parseInt also
        // accepts.
        if (!Character.isDigit(ch))
          {
            unread();
            break;
          }
        buf.append(ch);
      }
    return buf.toString();
  }

  /**
   * Reads a token that starts with a digit and continues with name characters; an empty string
   * means no digit came first.
   */
  private String getNumberToken()
    throws IOException
  {
    int i = 0;
    StringBuffer buf = new StringBuffer();
    // first character must be a digit
    i = readChar();
    if (i==-1 || !Character.isDigit( (char) i))
      {
        unread();
        return new String();
      }
    buf.append( (char) i);
    // NameToken 
    while ((i=readChar())!=-1)
      {
        char ch = (char) i;
        if (!is_name_character(ch))
          {
            unread();
            break;
          }
        buf.append(ch);
      }
    return buf.toString();
  }


  private String getWS()
    throws IOException
  {
    int i = 0;
    StringBuffer buf = new StringBuffer();
    while ((i=readChar())!=-1)
      {
        char ch = (char) i;
        if (!is_s(ch))
          {
            unread();
            break;
          }
        // The consumed whitespace is returned so callers can copy it into text they rebuild.
        buf.append(ch);
      }
    return buf.toString();
  }

  private void skipReferenceEndChar()
    throws IOException
  {
    int i = readChar();
    // Consumes a ';' or newline if present, otherwise pushes back whatever was read.
    if (i!=-1 && !is_reference_end( (char) i))
      {
        unread();
      }
  }

  private String getLiteral()
    throws IOException
  {
    // Reads the opening quote itself; returns an empty string if the next character is not a
    // quote.
    int i = readChar();
    if (i!=-1)
      {
        char ch = (char) i;
        if (ch=='"' || ch=='\'')
          return getLiteral(ch);
      }
    return new String();
  }
  
  /**
   * The result includes both quotes. A quote preceded by a backslash does not end the literal, and
   * both characters are kept. Without a closing quote, it runs to end of input.
   */
  private String getLiteral(char litChar)
    throws IOException
  {
    int i = 0;
    StringBuffer buf = new StringBuffer();
    char lastCh = litChar;
    // first char is quote
    buf.append(litChar);
    while ((i=readChar())!=-1)
      {
        char ch = (char) i;
        buf.append(ch);
        if (lastCh!='\\' && ch==litChar)
          break;
        lastCh = ch;
      }
    return buf.toString();
  }

  // reads up to, but not including, the first delimiter character
  private String getString(String delimiters)
    throws IOException
  {
    int i = 0;
    StringBuffer buf = new StringBuffer();
    char[] delimiterChars = delimiters.toCharArray();
    // Sorted so binarySearch works; the delimiter found is pushed back and not included in the
    // result.
    Arrays.sort(delimiterChars);

    while ((i=readChar())!=-1)
      {
        char ch = (char) i;
        if (Arrays.binarySearch(delimiterChars, ch)>=0)
          {
            unread();
            break;
          }
        buf.append(ch);
      }
    return buf.toString();
  }

  private int readChar()
    throws IOException
  {
    mAdvance = 0;
    if (mReader!=null)
      {
        // Marking before each single read lets unread rewind exactly that one character; any later
        // read replaces the mark, so only the most recent read can be undone.
        mReader.mark(1);
        int i = mReader.read();
        if (i!=-1)
          {
            mAdvance=1; mPos++;
          }
        return i;
      }
    return -1;
  }

  private void unread()
    throws IOException
  {
    if (mReader!=null && mAdvance>0)
      {
        mReader.reset();
        mPos -= mAdvance; mAdvance=0;
      }
  }

  private String read(int numChars)
    throws IOException
  {
    // mark(numChars) and mAdvance = numChars let one unread rewind all the characters read here
    // together.
    mAdvance = 0;
    if (mReader!=null && numChars>0)
      {
        char[] buf = new char[numChars];
        mReader.mark(numChars);
        if (mReader.read(buf)!=-1)
          {
            mPos+=numChars; mAdvance=numChars;
          }
        return new String(buf);
      }
    return new String();
  }

  private void doComment(String text, int pos)
  {
    mHandler.handleComment(text.toCharArray(), pos);
  }

  private void doError(String msg, int pos)
  {
    mHandler.handleError(msg, pos);
  }

  private void doTag(String tagName, boolean end, 
                     Hashtable<String,String> attrs, int pos)
          throws CharsetChangedException
{
  // Any non-inline tag, start or end, resets mTextBlock before the handler is called.
  if (!HTMLUtil.isInlineElement(tagName))
    {
      mTextBlock = false;
    }
  if (end)
    {
      if (HTMLUtil.isPreformattedElement(tagName))
        {
          mPreformat = false;
        }
      // End tags of empty elements are never reported, which is what keeps "<br/>" to a single
      // event.
      if (!HTMLUtil.isEmptyElement(tagName))
        mHandler.handleEndTag(tagName, pos);
    }
  else
    {
      
      if (HTMLUtil.isPreformattedElement(tagName))
        {
          mPreformat = true;
        }
      
      if (HTMLUtil.isEmptyElement(tagName))
        mHandler.handleSimpleTag(tagName, attrs, pos);
      else mHandler.handleStartTag(tagName, attrs, pos);
      
      // The meta check runs after the handler has already seen the tag, so CharsetChangedException
      // leaves parse after that event. The comparison with "Content-Type" is case-sensitive,
      // because only attribute names are lowercased, not values.
      if (tagName.equals("meta") && 
          "Content-Type".equals(attrs.get("http-equiv")))
        {
          String content = attrs.get("content");
          String charset = getCharsetFromContentString(content);
          checkCharsetChange(charset);
        }
      else
      if (tagName.equals("meta") && attrs.containsKey("charset"))
        {
          String charset = attrs.get("charset");
          checkCharsetChange(charset);
        }

    }
    
}

  private void doText(String text, int pos)
  {
    // Empty text is never sent, so it never sets mTextBlock.
    if (text!=null && text.length()>0)
      {
        mHandler.handleText(text.toCharArray(), pos);
        mTextBlock = true; // after first text until block element end
      }
  }

  private void doMD(String text, int pos)
  {
    // Declarations are reported through handleComment, the same callback as comments.
    mHandler.handleComment(text.toCharArray(), pos);
  }
  
  private void doStartDocument()
  {
    mHandler.handleStartDocument();
  }

  private void doEndDocument(int pos)
  {
    mHandler.handleEndDocument(pos);
  }

  private void checkCharsetChange(String charset)
    throws CharsetChangedException
  {
    Charset cs;
    try {
      // An unknown or illegal name, or null, throws IllegalArgumentException or one of its
      // subclasses, and the declaration is then ignored.
      cs = Charset.forName(charset);
    } catch(IllegalArgumentException iae)
    {
      return;
    }
    // Charset.equals compares canonical names, so aliases of the current charset do not trigger
    // the exception.
    if (!mCharset.equals(cs) && !mIgnoreCharsetChange)
      throw new CharsetChangedException(mCharset, cs);
  }

  private String getCharsetFromContentString(String content)
  {
    StringBuffer buf = new StringBuffer();
    if (content!=null && content.length()>0)
      {
        int idx = content.indexOf("charset");
        // Skips past the word "charset" to the text that contains '='.
        content = content.substring(idx+7);
        idx = content.indexOf("=");
        boolean start = false;
        // Trace "text/html; charset=UTF-8": the text after "charset" is "=UTF-8", collection
        // starts at the first letter or digit after '=', and it stops at the first non-name
        // character, giving "UTF-8". Leading quotes or spaces are skipped.
        for (int i=idx+1; i<content.length(); i++)
          {
            char ch = content.charAt(i);
            if (start && !(is_name_character(ch) || ch=='_'))
              break;
            if (Character.isLetterOrDigit((char) ch))
              start = true;
            if (start)
              buf.append(ch);
          }
      }
    return buf.toString();
  }
  
}
