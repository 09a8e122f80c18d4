package oracle.xdo.generator.pptmht;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.common.io.TmpWriter;
import oracle.xdo.common.tmp.TmpFile;

/**
 * PPTMHTPres
 * Desc: generate pres.xml part of the MHT
 * * This is a multi-part message in MIME format.
 *
 * ------=_NextPart_01C6E7B4.78A1B170
 * Content-Location: file:///C:/B1341081/aaa_files/pres.xml
 * Content-Transfer-Encoding: quoted-printable
 * Content-Type: text/xml; charset="utf-8"
 *
 * <xml xmlns:v=3D"urn:schemas-microsoft-com:vml"
 * xmlns:o=3D"urn:schemas-microsoft-com:office:office"
 * xmlns:p=3D"urn:schemas-microsoft-com:office:powerpoint"
 * xmlns:oa=3D"urn:schemas-microsoft-com:office:activation">
 *  <p:presentation sizeof=3D"custom" slidesizex=3D"6336" slidesizey=3D"49=
 * 20"
 *   gridspacingx=3D"49152" gridspacingy=3D"49152">
 *   <p:master id=3D"3" slidesn=3D"1C2F3F7,4F2D3670" type=3D"main" href=3D=
 * "mas=3D
 * ter03.htm"
 *    xmlhref=3D"master03.xml" template=3D"Default Design" layout=3D"title=
 * _bod=3D
 * y"
 *    slots=3D"title,body,dateTime,footer,slideNumber">
 *    <p:schemes>
 *     <p:colorscheme
 *      colors=3D"#ffffff,#000000,#808080,#000000,#bbe0e3,#333399,#009999,=
 * #99c=3D
 * c00"/>
 *     <p:colorscheme
 *      colors=3D"#ffffff,#000000,#969696,#000000,#fbdf53,#ff9966,#cc3300,=
 * #996=3D
 * 600"/>
 *     <p:colorscheme
 *      colors=3D"#ffffff,#000000,#808080,#000000,#99ccff,#ccccff,#3333cc,=
 * #af6=3D
 * 7ff"/>
 *     <p:colorscheme
 *      colors=3D"#def6f1,#000000,#969696,#000000,#ffffff,#8dc6ff,#0066cc,=
 * #00a=3D
 * 800"/>
 *     <p:colorscheme
 *      colors=3D"#ffffd9,#000000,#777777,#000000,#fffff7,#33cccc,#ff5050,=
 * #ff9=3D
 * 900"/>
 *     <p:colorscheme
 *      colors=3D"#008080,#ffffff,#005a58,#ffff99,#006462,#6d6fc7,#00ffff,=
 * #00f=3D
 * f00"/>
 *     <p:colorscheme
 *      colors=3D"#800000,#ffffff,#5c1f00,#dfd293,#cc3300,#be7960,#ffff99,=
 * #d3a=3D
 * 219"/>
 *     <p:colorscheme
 *      colors=3D"#000099,#ffffff,#003366,#ccffff,#3366cc,#00b000,#66ccff,=
 * #ffe=3D
 * 701"/>
 *     <p:colorscheme
 *      colors=3D"#000000,#ffffff,#336699,#e3ebf1,#003399,#468a4b,#66ccff,=
 * #f0e=3D
 * 500"/>
 *     <p:colorscheme
 *      colors=3D"#686b5d,#ffffff,#777777,#d1d1cb,#909082,#809ea8,#ffcc66,=
 * #e9d=3D
 * cb9"/>
 *     <p:colorscheme
 *      colors=3D"#666699,#ffffff,#3e3e5c,#ffffff,#60597b,#6666ff,#99ccff,=
 * #fff=3D
 * f99"/>
 *     <p:colorscheme
 *      colors=3D"#523e26,#ffffff,#2d2015,#dfc08d,#8c7b70,#8f5f2f,#ccb400,=
 * #8c9=3D
 * ea0"/>
 *    </p:schemes>
 *   </p:master>
 *   <p:slide id=3D"1" href=3D"slide0001.htm"
 *    layout=3D"title_subtitle" slots=3D"centerTitle,subTitle"/>
 *   <p:slide id=3D"1" href=3D"slide0001.htm"
 *    layout=3D"title_subtitle" slots=3D"centerTitle,subTitle"/>
 *   <p:viewstate type=3D"slideView" restoredleft=3D"156" restoredtop=3D"9=
 * 46"
 *    hideoutlineicons=3D"t"/>
 *   <p:font name=3D"Arial" charset=3D"0" type=3D"4"/>
 *   <p:pptdocumentsettings framecolors=3D"WhiteTextOnBlack" hideslideanim=
 * atio=3D
 * n=3D"t"
 *    browsersupport=3D"v4"/>
 *  </p:presentation>
 *  <o:shapedefaults v:ext=3D"edit" spidmax=3D"6147"/>
 * </xml>
 * ...
 */

public class PPTMHTPres
{
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/generator/pptmht/PPTMHTPres.java,v 1.4 2007/08/08 21:45:54 devuser Exp $";
  // the number of slides (pages)
  private int mNumPages = 0;
  private TmpWriter mTmpOut;
  // page width and height in points
  // defaults to 11"x8.5"
  private float mPageWidth = 792f;
  private float mPageHeight = 612f;
  /**
   * Position in the temp file where the presentation header is inserted later. The header needs
   * the page size, and setPageSize may be called after slides have been added.
   */
  private int mHeaderMark;

  /**
   * Creates the temp file that buffers this part; an IOException means it could not be created or
   * opened.
   */
  public PPTMHTPres( String tmpDir ) throws IOException
  {
    File tmpFile = TmpFile.createTmpFile( "xdo", ".tmp", tmpDir );
    mTmpOut = new TmpWriter( tmpFile, "UTF-8" );
    // The mark is taken before any slide entry, so the header inserted there lands ahead of all of
    // them.
    mHeaderMark = mTmpOut.mark();
  }

  /**
   * Values are in points and take effect only when outputTo writes the header.
   */
  public void setPageSize(float width, float height)
  {
    mPageWidth = width;
    mPageHeight = height;
  }

  private void printPresHeader(TmpWriter out)
  {
    // paper size in points (72 points per inch)
    // MSPowerPoint uses 8 units per point
    int width = (int)(mPageWidth*8f);
    // Points are scaled by 8, e.g. 792 x 8 = 6336 and 612 x 8 = 4896. The int cast truncates any
    // fraction.
    int height = (int)(mPageHeight*8f);

    out.println("------=_NextPart_01C6E7B4.78A1B170");
    out.println("Content-Location: file:///C:/B1341081/aaa_files/pres.xml");
    out.println("Content-Transfer-Encoding: quoted-printable");
    out.println("Content-Type: text/xml; charset=\"utf-8\"");
    out.println("");
    // This part is quoted-printable, so every '=' must be written as =3D. A line ending in a lone
    // '=' is a soft break that joins with the next, as in "mas=" followed by "ter03.htm". Such a
    // split cannot be removed or reflowed without changing the decoded text.
    out.println("<xml xmlns:v=3D\"urn:schemas-microsoft-com:vml\"");
    out.println(" xmlns:o=3D\"urn:schemas-microsoft-com:office:office\"");
    out.println(" xmlns:p=3D\"urn:schemas-microsoft-com:office:powerpoint\"");
    out.println(" xmlns:oa=3D\"urn:schemas-microsoft-com:office:activation\">");
    out.println(" <p:presentation sizeof=3D\"custom\" slidesizex=3D\"" + width +"\" slidesizey=3D\"" + height + "\"");
    out.println("  gridspacingx=3D\"49152\" gridspacingy=3D\"49152\">");
    out.println("  <p:master id=3D\"3\" slidesn=3D\"1C2F3F7,4F2D3670\" type=3D\"main\" href=3D\"mas=");
    out.println("ter03.htm\"");
    out.println("   xmlhref=3D\"master03.xml\" template=3D\"Default Design\" layout=3D\"title_bod=");
    out.println("y\"");
    out.println("   slots=3D\"title,body,dateTime,footer,slideNumber\">");
    out.println("   <p:schemes>");
    out.println("    <p:colorscheme");
    out.println("     colors=3D\"#ffffff,#000000,#808080,#000000,#bbe0e3,#333399,#009999,#99c=");
    out.println("c00\"/>");
    out.println("    <p:colorscheme");
    out.println("     colors=3D\"#ffffff,#000000,#969696,#000000,#fbdf53,#ff9966,#cc3300,#996=");
    out.println("600\"/>");
    out.println("    <p:colorscheme");
    out.println("     colors=3D\"#ffffff,#000000,#808080,#000000,#99ccff,#ccccff,#3333cc,#af6=");
    out.println("7ff\"/>");
    out.println("    <p:colorscheme");
    out.println("     colors=3D\"#def6f1,#000000,#969696,#000000,#ffffff,#8dc6ff,#0066cc,#00a=");
    out.println("800\"/>");
    out.println("    <p:colorscheme");
    out.println("     colors=3D\"#ffffd9,#000000,#777777,#000000,#fffff7,#33cccc,#ff5050,#ff9=");
    out.println("900\"/>");
    out.println("    <p:colorscheme");
    out.println("     colors=3D\"#008080,#ffffff,#005a58,#ffff99,#006462,#6d6fc7,#00ffff,#00f=");
    out.println("f00\"/>");
    out.println("    <p:colorscheme");
    out.println("     colors=3D\"#800000,#ffffff,#5c1f00,#dfd293,#cc3300,#be7960,#ffff99,#d3a=");
    out.println("219\"/>");
    out.println("    <p:colorscheme");
    out.println("     colors=3D\"#000099,#ffffff,#003366,#ccffff,#3366cc,#00b000,#66ccff,#ffe=");
    out.println("701\"/>");
    out.println("    <p:colorscheme");
    out.println("     colors=3D\"#000000,#ffffff,#336699,#e3ebf1,#003399,#468a4b,#66ccff,#f0e=");
    out.println("500\"/>");
    out.println("    <p:colorscheme");
    out.println("     colors=3D\"#686b5d,#ffffff,#777777,#d1d1cb,#909082,#809ea8,#ffcc66,#e9d=");
    out.println("cb9\"/>");
    out.println("    <p:colorscheme");
    out.println("     colors=3D\"#666699,#ffffff,#3e3e5c,#ffffff,#60597b,#6666ff,#99ccff,#fff=");
    out.println("f99\"/>");
    out.println("    <p:colorscheme");
    out.println("     colors=3D\"#523e26,#ffffff,#2d2015,#dfc08d,#8c7b70,#8f5f2f,#ccb400,#8c9=");
    out.println("ea0\"/>");
    out.println("   </p:schemes>");
    out.println("  </p:master>");

  }

  /**
   * Left-pads with zeros to len digits. If the number is longer, only its last len digits are
   * kept: pad0(7,4) gives "0007", pad0(12345,4) gives "2345".
   */
  private String pad0(int val, int len)
  {
    String valStr = Integer.toString(val);
    int valLen = valStr.length();
    if( valLen >= len ) return valStr.substring( valLen-len );
    StringBuffer buf = new StringBuffer();
    for( int i=0; i < len-valLen; i++ )
    {
      buf.append('0');
    }
    buf.append(valStr);
    return buf.toString();
  }

  /**
   * Adds a slide
   */
  public void addSlide()
  {
    // Ids start at 1 and count up with each call. The file name built here must match the name
    // given to PPTMHTPageHeader for the same slide.
    mNumPages += 1;
    String slideName = "slide"+pad0(mNumPages, 4)+".htm";
    mTmpOut.println("  <p:slide id=3D\""+mNumPages+"\" href=3D\""+slideName+"\"");
    mTmpOut.println("   layout=3D\"title_subtitle\" slots=3D\"centerTitle,subTitle\"/>");
  }

  private void printPresFooter(TmpWriter out)
  {
    out.println("  <p:viewstate type=3D\"slideView\" restoredleft=3D\"156\" restoredtop=3D\"946\"");
    out.println("   hideoutlineicons=3D\"t\"/>");
    out.println("  <p:font name=3D\"Arial\" charset=3D\"0\" type=3D\"4\"/>");
    out.println("  <p:pptdocumentsettings framecolors=3D\"WhiteTextOnBlack\" hideslideanimatio=");
    out.println("n=3D\"t\"");
    out.println("   browsersupport=3D\"v4\"/>");
    out.println(" </p:presentation>");
    out.println(" <o:shapedefaults v:ext=3D\"edit\" spidmax=3D\"6147\"/>");
    out.println("</xml>");
    out.println("");

  }

  /**
   * output to a Stream
   * out is not closed
   *
   * @param out OutputStream
   */
  public void outputTo( OutputStream out ) throws IOException
  {
    // The header goes in at the mark taken in the constructor, ahead of the slide entries already
    // written.
    mTmpOut.startInsert( mHeaderMark );
    printPresHeader(mTmpOut);
    mTmpOut.endInsert();

    // The footer follows the last slide entry. After this the temp writer is closed, so addSlide
    // must not be called again.
    printPresFooter(mTmpOut);

    // output content of mTmpOut and close it
    mTmpOut.outputTo( out );
    // Only the temp writer is closed; the caller's stream stays open.
    mTmpOut.close();
  }
}
