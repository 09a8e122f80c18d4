/*
 * Writes one fixed MIME part of a multipart MHT document: a boundary line, headers for a
 * base64-encoded text/css body, a blank line, the encoded body lines and a closing blank line. The
 * public outputTo stores the target stream in a field and then sends every line through println,
 * which encodes it as UTF-8 and appends CRLF. Nothing written depends on any input but the stream,
 * so each call emits the same bytes.
 */
package oracle.xdo.generator.pptmht;

import java.io.IOException;
import java.io.OutputStream;

/**
 * a MHT stylesheet
 *
 **/
public class PPTMHTStylesheet {

  /**
   * Version-control header string kept as a public constant; the output methods do not read it.
   */
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/generator/pptmht/PPTMHTStylesheet.java,v 1.4 2007/08/08 21:45:54 devuser Exp $";
  /**
   * Target stream for println, assigned at the start of each outputTo call before any write. A
   * null argument to outputTo therefore fails with a NullPointerException on the first write, and
   * nothing has been written.
   */
  private OutputStream mOut;

  /**
   * Emits the text and then CRLF as two separate writes, because MIME headers and base64 bodies
   * are delimited by CRLF line endings. All strings passed in here are ASCII, so UTF-8 gives one
   * byte per character. An IOException from either write propagates and leaves a partial line on
   * the stream.
   */
  private void println(String aText) throws IOException {
    mOut.write(aText.getBytes("UTF-8"));
    mOut.write("\r\n".getBytes("UTF-8"));
  }

  /**
   * The stream is neither flushed nor closed here, so the caller keeps ownership and can keep
   * writing further parts after this one. Each call replaces the stored stream, so one instance
   * can serve several outputs in turn.
   */
  public void outputTo(OutputStream aOut) throws IOException {
    mOut = aOut;
    // A boundary delimiter is two dashes plus the boundary token. The token after the dashes has
    // to equal the boundary parameter of the enclosing multipart header for a reader to start a
    // new part here.
    println("------=_NextPart_01C6E7B4.78A1B170");
    // Gives the part a fixed location, so any HTML part that links to the stylesheet has to use
    // this exact value; changing it without changing such links leaves the styles unresolved.
    println("Content-Location: file:///C:/B1341081/aaa_files/master03_stylesheet.css");
    // Declares the body as base64, so every body line below has to stay valid base64. The CSS
    // cannot be edited in place; it has to be re-encoded as a whole and split again.
    println("Content-Transfer-Encoding: base64");
    println("Content-Type: text/css");
    // The empty line ends the header block. Without it the first encoded line would be parsed as
    // another header and the body would start one line late.
    println("");
    // Each body line is 76 characters, the MIME limit for base64 lines and a multiple of four, so
    // every line holds whole four-character groups (76 / 4 = 19 groups). A decoder therefore never
    // has to join a group across a line break, but re-split text should keep the same width.
    println("Ym9keQ0KCXt3aWR0aDo1MzRweDsNCgloZWlnaHQ6NDEycHg7fQ0KLlRCDQoJe21zby1zcGVjaWFs");
    println("LWZvcm1hdDpub2J1bGxldFwyMDIyO30NCi5UDQoJe3RleHQtYWxpZ246Y2VudGVyOw0KCWZvbnQt");
    println("ZmFtaWx5OkFyaWFsOw0KCWNvbG9yOmJsYWNrOw0KCW1zby1jb2xvci1pbmRleDozOw0KCWZvbnQt");
    println("c2l6ZToyMTMlOw0KCW1zby1jaGFyLXdyYXA6MTsNCgltc28ta2luc29rdS1vdmVyZmxvdzoxO30N");
    println("Ci5CQg0KCXttc28tc3BlY2lhbC1mb3JtYXQ6YnVsbGV0XDIwMjI7fQ0KLkINCgl7dGV4dC1hbGln");
    println("bjpsZWZ0Ow0KCWZvbnQtZmFtaWx5OkFyaWFsOw0KCWNvbG9yOmJsYWNrOw0KCW1zby1jb2xvci1p");
    println("bmRleDoxOw0KCWZvbnQtc2l6ZToxNTYlOw0KCW1zby1tYXJnaW4tbGVmdC1hbHQ6MjQxOw0KCW1z");
    println("by1jaGFyLXdyYXA6MTsNCgltc28ta2luc29rdS1vdmVyZmxvdzoxO30NCi5CMUINCgl7bXNvLXNw");
    println("ZWNpYWwtZm9ybWF0OmJ1bGxldFwyMDEzO30NCi5CMQ0KCXt0ZXh0LWFsaWduOmxlZnQ7DQoJZm9u");
    println("dC1mYW1pbHk6QXJpYWw7DQoJY29sb3I6YmxhY2s7DQoJbXNvLWNvbG9yLWluZGV4OjE7DQoJZm9u");
    println("dC1zaXplOjEzNCU7DQoJbXNvLW1hcmdpbi1sZWZ0LWFsdDo1MjE7DQoJbXNvLXRleHQtaW5kZW50");
    println("LWFsdDozMjE7DQoJbXNvLWNoYXItd3JhcDoxOw0KCW1zby1raW5zb2t1LW92ZXJmbG93OjE7fQ0K");
    println("LkIyQg0KCXttc28tc3BlY2lhbC1mb3JtYXQ6YnVsbGV0XDIwMjI7fQ0KLkIyDQoJe3RleHQtYWxp");
    println("Z246bGVmdDsNCglmb250LWZhbWlseTpBcmlhbDsNCgljb2xvcjpibGFjazsNCgltc28tY29sb3It");
    println("aW5kZXg6MTsNCglmb250LXNpemU6MTE3JTsNCgltc28tbWFyZ2luLWxlZnQtYWx0OjgwMjsNCglt");
    println("c28tdGV4dC1pbmRlbnQtYWx0OjY0MjsNCgltc28tY2hhci13cmFwOjE7DQoJbXNvLWtpbnNva3Ut");
    println("b3ZlcmZsb3c6MTt9DQouQjNCDQoJe21zby1zcGVjaWFsLWZvcm1hdDpidWxsZXRcMjAxMzt9DQou");
    println("QjMNCgl7dGV4dC1hbGlnbjpsZWZ0Ow0KCWZvbnQtZmFtaWx5OkFyaWFsOw0KCWNvbG9yOmJsYWNr");
    println("Ow0KCW1zby1jb2xvci1pbmRleDoxOw0KCWZvbnQtc2l6ZTo5NSU7DQoJbXNvLW1hcmdpbi1sZWZ0");
    println("LWFsdDoxMTIzOw0KCW1zby10ZXh0LWluZGVudC1hbHQ6OTYzOw0KCW1zby1jaGFyLXdyYXA6MTsN");
    println("Cgltc28ta2luc29rdS1vdmVyZmxvdzoxO30NCi5CNEINCgl7bXNvLXNwZWNpYWwtZm9ybWF0OmJ1");
    println("bGxldFwwMEJCO30NCi5CNA0KCXt0ZXh0LWFsaWduOmxlZnQ7DQoJZm9udC1mYW1pbHk6QXJpYWw7");
    println("DQoJY29sb3I6YmxhY2s7DQoJbXNvLWNvbG9yLWluZGV4OjE7DQoJZm9udC1zaXplOjk1JTsNCglt");
    println("c28tbWFyZ2luLWxlZnQtYWx0OjE0NDQ7DQoJbXNvLXRleHQtaW5kZW50LWFsdDoxMjg0Ow0KCW1z");
    println("by1jaGFyLXdyYXA6MTsNCgltc28ta2luc29rdS1vdmVyZmxvdzoxO30NCi5ODQoJe21zby1jaGFy");
    println("LXdyYXA6MTsNCgltc28ta2luc29rdS1vdmVyZmxvdzoxO30NCi5OMQ0KCXttc28tY2hhci13cmFw");
    println("OjE7DQoJbXNvLWtpbnNva3Utb3ZlcmZsb3c6MTt9DQouTjINCgl7bXNvLWNoYXItd3JhcDoxOw0K");
    println("CW1zby1raW5zb2t1LW92ZXJmbG93OjE7fQ0KLk4zDQoJe21zby1jaGFyLXdyYXA6MTsNCgltc28t");
    println("a2luc29rdS1vdmVyZmxvdzoxO30NCi5ONA0KCXttc28tY2hhci13cmFwOjE7DQoJbXNvLWtpbnNv");
    println("a3Utb3ZlcmZsb3c6MTt9DQouT0INCgl7bXNvLXNwZWNpYWwtZm9ybWF0Om5vYnVsbGV0XDIwMjI7");
    println("fQ0KLk8NCgl7dGV4dC1hbGlnbjpsZWZ0Ow0KCWZvbnQtZmFtaWx5OkFyaWFsOw0KCWNvbG9yOmJs");
    println("YWNrOw0KCW1zby1jb2xvci1pbmRleDoxOw0KCWZvbnQtc2l6ZTo3OCU7DQoJbXNvLWNoYXItd3Jh");
    println("cDoxOw0KCW1zby1raW5zb2t1LW92ZXJmbG93OjE7fQ0KLk8xDQoJe21zby1jaGFyLXdyYXA6MTsN");
    println("Cgltc28ta2luc29rdS1vdmVyZmxvdzoxO30NCi5PMg0KCXttc28tY2hhci13cmFwOjE7DQoJbXNv");
    println("LWtpbnNva3Utb3ZlcmZsb3c6MTt9DQouTzMNCgl7bXNvLWNoYXItd3JhcDoxOw0KCW1zby1raW5z");
    println("b2t1LW92ZXJmbG93OjE7fQ0KLk80DQoJe21zby1jaGFyLXdyYXA6MTsNCgltc28ta2luc29rdS1v");
    println("dmVyZmxvdzoxO30NCi5DQg0KCXtmb250LXNpemU6MTU2JTsNCgltc28tY2hhci13cmFwOjE7DQoJ");
    println("bXNvLWtpbnNva3Utb3ZlcmZsb3c6MTt9DQouQ0IxDQoJe2ZvbnQtc2l6ZToxMzQlOw0KCW1zby1t");
    println("YXJnaW4tbGVmdC1hbHQ6MzIxOw0KCW1zby10ZXh0LWluZGVudC1hbHQ6MzIxOw0KCW1zby1jaGFy");
    println("LXdyYXA6MTsNCgltc28ta2luc29rdS1vdmVyZmxvdzoxO30NCi5DQjINCgl7Zm9udC1zaXplOjEx");
    println("NyU7DQoJbXNvLW1hcmdpbi1sZWZ0LWFsdDo2NDI7DQoJbXNvLXRleHQtaW5kZW50LWFsdDo2NDI7");
    println("DQoJbXNvLWNoYXItd3JhcDoxOw0KCW1zby1raW5zb2t1LW92ZXJmbG93OjE7fQ0KLkNCMw0KCXtm");
    println("b250LXNpemU6OTUlOw0KCW1zby1tYXJnaW4tbGVmdC1hbHQ6OTYzOw0KCW1zby10ZXh0LWluZGVu");
    println("dC1hbHQ6OTYzOw0KCW1zby1jaGFyLXdyYXA6MTsNCgltc28ta2luc29rdS1vdmVyZmxvdzoxO30N");
    println("Ci5DQjQNCgl7Zm9udC1zaXplOjk1JTsNCgltc28tbWFyZ2luLWxlZnQtYWx0OjEyODQ7DQoJbXNv");
    println("LXRleHQtaW5kZW50LWFsdDoxMjg0Ow0KCW1zby1jaGFyLXdyYXA6MTsNCgltc28ta2luc29rdS1v");
    println("dmVyZmxvdzoxO30NCi5DVA0KCXtmb250LXNpemU6MjEzJTsNCgltc28tY2hhci13cmFwOjE7DQoJ");
    println("bXNvLWtpbnNva3Utb3ZlcmZsb3c6MTt9DQouSEINCgl7Zm9udC1zaXplOjEzNCU7DQoJbXNvLW1h");
    println("cmdpbi1sZWZ0LWFsdDoyNDE7DQoJbXNvLWNoYXItd3JhcDoxOw0KCW1zby1raW5zb2t1LW92ZXJm");
    println("bG93OjE7fQ0KLkhCMQ0KCXtmb250LXNpemU6MTE3JTsNCgltc28tbWFyZ2luLWxlZnQtYWx0OjUy");
    println("MTsNCgltc28tdGV4dC1pbmRlbnQtYWx0OjMyMTsNCgltc28tY2hhci13cmFwOjE7DQoJbXNvLWtp");
    println("bnNva3Utb3ZlcmZsb3c6MTt9DQouSEIyDQoJe2ZvbnQtc2l6ZTo5NSU7DQoJbXNvLW1hcmdpbi1s");
    println("ZWZ0LWFsdDo4MDI7DQoJbXNvLXRleHQtaW5kZW50LWFsdDo2NDI7DQoJbXNvLWNoYXItd3JhcDox");
    println("Ow0KCW1zby1raW5zb2t1LW92ZXJmbG93OjE7fQ0KLkhCMw0KCXtmb250LXNpemU6ODYlOw0KCW1z");
    println("by1tYXJnaW4tbGVmdC1hbHQ6MTEyMzsNCgltc28tdGV4dC1pbmRlbnQtYWx0Ojk2MzsNCgltc28t");
    println("Y2hhci13cmFwOjE7DQoJbXNvLWtpbnNva3Utb3ZlcmZsb3c6MTt9DQouSEI0DQoJe2ZvbnQtc2l6");
    println("ZTo4NiU7DQoJbXNvLW1hcmdpbi1sZWZ0LWFsdDoxNDQ0Ow0KCW1zby10ZXh0LWluZGVudC1hbHQ6");
    println("MTI4NDsNCgltc28tY2hhci13cmFwOjE7DQoJbXNvLWtpbnNva3Utb3ZlcmZsb3c6MTt9DQouUUIN");
    println("Cgl7Zm9udC1zaXplOjExNyU7DQoJbXNvLW1hcmdpbi1sZWZ0LWFsdDoyNDE7DQoJbXNvLWNoYXIt");
    println("d3JhcDoxOw0KCW1zby1raW5zb2t1LW92ZXJmbG93OjE7fQ0KLlFCMQ0KCXtmb250LXNpemU6OTUl");
    println("Ow0KCW1zby1tYXJnaW4tbGVmdC1hbHQ6NTIxOw0KCW1zby10ZXh0LWluZGVudC1hbHQ6MzIxOw0K");
    println("CW1zby1jaGFyLXdyYXA6MTsNCgltc28ta2luc29rdS1vdmVyZmxvdzoxO30NCi5RQjINCgl7Zm9u");
    println("dC1zaXplOjg2JTsNCgltc28tbWFyZ2luLWxlZnQtYWx0OjgwMjsNCgltc28tdGV4dC1pbmRlbnQt");
    println("YWx0OjY0MjsNCgltc28tY2hhci13cmFwOjE7DQoJbXNvLWtpbnNva3Utb3ZlcmZsb3c6MTt9DQou");
    println("UUIzDQoJe2ZvbnQtc2l6ZTo3OCU7DQoJbXNvLW1hcmdpbi1sZWZ0LWFsdDoxMTIzOw0KCW1zby10");
    println("ZXh0LWluZGVudC1hbHQ6OTYzOw0KCW1zby1jaGFyLXdyYXA6MTsNCgltc28ta2luc29rdS1vdmVy");
    println("ZmxvdzoxO30NCi5RQjQNCgl7Zm9udC1zaXplOjc4JTsNCgltc28tbWFyZ2luLWxlZnQtYWx0OjE0");
    println("NDQ7DQoJbXNvLXRleHQtaW5kZW50LWFsdDoxMjg0Ow0KCW1zby1jaGFyLXdyYXA6MTsNCgltc28t");
    println("a2luc29rdS1vdmVyZmxvdzoxO30NCi5UYmwNCgl7Zm9udC1zaXplOjEzNCU7DQoJbXNvLW1hcmdp");
    println("bi1sZWZ0LWFsdDoyNDE7DQoJbXNvLWNoYXItd3JhcDoxOw0KCW1zby1raW5zb2t1LW92ZXJmbG93");
    println("OjE7fQ0KLlRibDENCgl7Zm9udC1zaXplOjExNyU7DQoJbXNvLW1hcmdpbi1sZWZ0LWFsdDo1MjE7");
    println("DQoJbXNvLXRleHQtaW5kZW50LWFsdDozMjE7DQoJbXNvLWNoYXItd3JhcDoxOw0KCW1zby1raW5z");
    println("b2t1LW92ZXJmbG93OjE7fQ0KLlRibDINCgl7Zm9udC1zaXplOjk1JTsNCgltc28tbWFyZ2luLWxl");
    println("ZnQtYWx0OjgwMjsNCgltc28tdGV4dC1pbmRlbnQtYWx0OjY0MjsNCgltc28tY2hhci13cmFwOjE7");
    println("DQoJbXNvLWtpbnNva3Utb3ZlcmZsb3c6MTt9DQouVGJsMw0KCXtmb250LXNpemU6ODYlOw0KCW1z");
    println("by1tYXJnaW4tbGVmdC1hbHQ6MTEyMzsNCgltc28tdGV4dC1pbmRlbnQtYWx0Ojk2MzsNCgltc28t");
    println("Y2hhci13cmFwOjE7DQoJbXNvLWtpbnNva3Utb3ZlcmZsb3c6MTt9DQouVGJsNA0KCXtmb250LXNp");
    println("emU6ODYlOw0KCW1zby1tYXJnaW4tbGVmdC1hbHQ6MTQ0NDsNCgltc28tdGV4dC1pbmRlbnQtYWx0");
    println("OjEyODQ7DQoJbXNvLWNoYXItd3JhcDoxOw0KCW1zby1raW5zb2t1LW92ZXJmbG93OjE7fQ0KLmRl");
    println("ZmF1bHRCDQoJe21zby1zcGVjaWFsLWZvcm1hdDpub2J1bGxldFwyMDIyO30NCi5kZWZhdWx0DQoJ");
    println("e3RleHQtYWxpZ246bGVmdDsNCglmb250LWZhbWlseTpBcmlhbDsNCglmb250LXdlaWdodDpub3Jt");
    println("YWw7DQoJZm9udC1zdHlsZTpub3JtYWw7DQoJdGV4dC1kZWNvcmF0aW9uOm5vbmU7DQoJdGV4dC1z");
    println("aGFkb3c6bm9uZTsNCgl0ZXh0LWVmZmVjdDpub25lOw0KCW1zby1mYXJlYXN0LWhpbnQ6bm87DQoJ");
    println("bGF5b3V0LWZsb3c6aG9yaXpvbnRhbDsNCgljb2xvcjpibGFjazsNCgltc28tY29sb3ItaW5kZXg6");
    println("MTsNCglmb250LXNpemU6ODYlOw0KCW1zby10ZXh0LXJhaXNlOjAlOw0KCW1zby1saW5lLXNwYWNp");
    println("bmc6IjEwMCAwIDAiOw0KCW1zby1tYXJnaW4tbGVmdC1hbHQ6MDsNCgltc28tdGV4dC1pbmRlbnQt");
    println("YWx0OjA7DQoJbXNvLWNoYXItd3JhcDowOw0KCW1zby1raW5zb2t1LW92ZXJmbG93OjA7DQoJZGly");
    println("ZWN0aW9uOmx0cjsNCgltc28td29yZC13cmFwOjE7DQoJbXNvLXZlcnRpY2FsLWFsaWduLXNwZWNp");
    println("YWw6YmFzZWxpbmU7DQoJbXNvLWFuc2ktbGFuZ3VhZ2U6RU4tVVM7fQ0KYTpsaW5rDQoJe2NvbG9y");
    println("OiMwMDk5OTkgIWltcG9ydGFudDt9DQphOmFjdGl2ZQ0KCXtjb2xvcjojMzMzMzk5ICFpbXBvcnRh");
    // Only the last encoded line carries the trailing "=" padding, which tells the decoder the
    // final group is short. Padding on an earlier line would end decoding there.
    println("bnQ7fQ0KYTp2aXNpdGVkDQoJe2NvbG9yOiM5OUNDMDAgIWltcG9ydGFudDt9DQp=");
    // Writes one more CRLF after the body, so the next boundary line written to the same stream
    // starts on a line of its own.
    println("");
  }
}
