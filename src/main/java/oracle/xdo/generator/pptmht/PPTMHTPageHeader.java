package oracle.xdo.generator.pptmht;

import oracle.xdo.common.io.TmpWriter;

/**
 * <p>Title: PPTMHTPageHeader</p>
 * <p>Description: Generates MHT per slide header.</p>
 *
 * <h1>MHT example file from MSPowerPoint:</h1>
 * <pre>
 * This is a multi-part message in MIME format.
 *
 * ------=_NextPart_01C6E7B4.78A1B170
 * Content-Location: file:///C:/B1341081/aaa_files/master03_filelist.xml
 * Content-Transfer-Encoding: quoted-printable
 * Content-Type: text/xml; charset="iso-8859-1"
 *
 * <xml xmlns:o="urn:schemas-microsoft-com:office:office">
 *  <o:MainFile HRef="../aaa.htm"/>
 *  <o:File HRef="preview.wmf"/>
 *  <o:File HRef="master03.xml"/>
 *  <o:File HRef="slide0001.htm"/>
 *  <o:File HRef="script.js"/>
 *  <o:File HRef="filelist.xml"/>
 * </xml>
 *
 * ------=_NextPart_01C6E7B4.78A1B170
 * Content-Location: file:///C:/B1341081/aaa_files/slide0001.htm
 * Content-Type: text/html; charset="iso-8859-1"
 *
 * <html xmlns:v="urn:schemas-microsoft-com:vml"
 * xmlns:o="urn:schemas-microsoft-com:office:office"
 * xmlns:p="urn:schemas-microsoft-com:office:powerpoint"
 * xmlns:oa="urn:schemas-microsoft-com:office:activation"
 * xmlns="http://www.w3.org/TR/REC-html40">
 *
 * <head>
 * <meta http-equiv=Content-Type content="text/html; charset=iso-8859-1">
 * <meta name=ProgId content=PowerPoint.Slide>
 * <meta name=Generator content="Microsoft PowerPoint 11">
 * <link id=Main-File rel=Main-File href="../aaa.htm">
 * <link rel=Preview href=preview.wmf>
 * <!--[if !mso]>
 * <style>
 * v\:* {behavior:url(#default#VML);}
 * o\:* {behavior:url(#default#VML);}
 * p\:* {behavior:url(#default#VML);}
 * .shape {behavior:url(#default#VML);}
 * v\:textbox {display:none;}
 * </style>
 * <![endif]-->
 * <title>aaa</title>
 * <meta name=Description content="10/4/2006">
 * <link rel=Stylesheet href="master03_stylesheet.css">
 * <!--[if gte mso 9]><xml>
 *  <o:DocumentProperties>
 *   <o:Revision>1</o:Revision>
 *   <o:TotalTime>1</o:TotalTime>
 *   <o:Pages>1</o:Pages>
 *   <o:Words>2</o:Words>
 *   <o:Characters>20</o:Characters>
 *   <o:Lines>1</o:Lines>
 *   <o:Paragraphs>1</o:Paragraphs>
 *   <o:CharactersWithSpaces>25</o:CharactersWithSpaces>
 *   <o:Version>11</o:Version>
 *  </o:DocumentProperties>
 *  <o:OfficeDocumentSettings>
 *   <o:RelyOnVML/>
 *  </o:OfficeDocumentSettings>
 * </xml><![endif]-->
 * <![if !ppt]>
 * <style media=print>
 * <!--
 *  .sld
 *    {left:0px !important;
 *    width:6.0in !important;
 *    height:4.63in !important;
 *    font-size:107% !important;}
 * -->
 * </style>
 * <script src=script.js></script><script><!--
 * if( !IsNts() ) Redirect( "PPTSld" ); //--></script><!--[if vml]><script>g_vml = 1;
 * </script><![endif]--><![endif]><o:shapelayout v:ext="edit">
 *  <o:idmap v:ext="edit" data="5"/>
 * </o:shapelayout>
 * </head>
 *
 * <body lang=EN-US style='margin:0px;background-color:black'
 * onclick="DocumentOnClick()" onresize="_RSW()" onload="LoadSld()"
 * onkeypress="_KPH()">
 *
 * <div id=SlideObj class=sld style='position:absolute;top:0px;left:0px;
 * width:534px;height:412px;font-size:16px;background-color:white;clip:rect(0%, 101%, 101%, 0%);
 * visibility:hidden'><p:slide coordsize="792,612"
 *  colors="#ffffff,#000000,#808080,#000000,#bbe0e3,#333399,#009999,#99cc00"
 *  masterhref="master03.xml">
 *
 *  <v:shapetype id="_x0000_t202" o:spt="202" path="m,0l0,21600,21600,21600,21600,0xe">
 *   <v:stroke joinstyle="miter"/>
 *   <v:path gradientshapeok="t" o:connecttype="rect"/>
 *  </v:shapetype>
 * ...
 * </pre>
 *
 */
public class PPTMHTPageHeader
{
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/generator/pptmht/PPTMHTPageHeader.java,v 1.4 2007/08/08 21:45:54 devuser Exp $";

  // eg: slide0001.htm
  private String mSlideName;

  /**
   * The slide name goes verbatim into the Content-Location of this part, so it has to match the
   * href PPTMHTPres.addSlide writes for the same slide, e.g. slide0001.htm for the first.
   */
  public PPTMHTPageHeader( String slideName )
  {
    mSlideName = slideName;
  }

  /**
   * Writes the MIME part header and the opening of one slide's HTML. It stops after the shape type
   * definition, leaving the html, body, div and p:slide elements open for the slide content that
   * follows.
   */
  public void output( TmpWriter out )
  {
    // This boundary must be identical in every part of the MHT, including the pres.xml part
    // written by PPTMHTPres; a mismatch splits the file wrongly.
    out.println("------=_NextPart_01C6E7B4.78A1B170");
    out.println("Content-Location: file:///C:/B1341081/aaa_files/" + mSlideName);
    // The charset here and in the meta tag below must stay in step. This part has no
    // quoted-printable header, so '=' is written literally, unlike the =3D form used in pres.xml.
    out.println("Content-Type: text/html; charset=\"utf-8\"");
    out.println("");
    out.println("<html xmlns:v=\"urn:schemas-microsoft-com:vml\"");
    out.println("xmlns:o=\"urn:schemas-microsoft-com:office:office\"");
    out.println("xmlns:p=\"urn:schemas-microsoft-com:office:powerpoint\"");
    out.println("xmlns:oa=\"urn:schemas-microsoft-com:office:activation\"");
    out.println("xmlns=\"http://www.w3.org/TR/REC-html40\">");
    out.println("");
    out.println("<head>");
    out.println("<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">");
    out.println("<meta name=ProgId content=PowerPoint.Slide>");
    out.println("<meta name=Generator content=\"Microsoft PowerPoint 11\">");
    out.println("<link id=Main-File rel=Main-File href=\"../aaa.htm\">");
    out.println("<link rel=Preview href=preview.wmf>");
    out.println("<!--[if !mso]>");
    out.println("<style>");
    // The doubled backslash in Java emits a single one, which escapes the colon in the CSS
    // selector v\:*.
    out.println("v\\:* {behavior:url(#default#VML);}");
    out.println("o\\:* {behavior:url(#default#VML);}");
    out.println("p\\:* {behavior:url(#default#VML);}");
    out.println(".shape {behavior:url(#default#VML);}");
    out.println("v\\:textbox {display:none;}");
    out.println("</style>");
    out.println("<![endif]-->");
    out.println("<title>PowerPoint Presentation</title>");
    out.println("<meta name=Description content=\"10/4/2006\">");
    out.println("<link rel=Stylesheet href=\"master03_stylesheet.css\">");
    out.println("<![if !ppt]>");
    out.println("<style media=print>");
    out.println("<!--.sld");
    out.println("   {left:0px !important;");
    out.println("   width:6.0in !important;");
    out.println("   height:4.63in !important;");
    out.println("   font-size:107% !important;}");
    out.println("-->");
    out.println("</style>");
    out.println("<script src=script.js></script><script><!--");
    out.println("if( !IsNts() ) Redirect( \"PPTSld\" );");
    out.println("//--></script><!--[if vml]><script>g_vml = 1;");
    out.println("</script><![endif]--><![endif]><o:shapelayout v:ext=\"edit\">");
    out.println(" <o:idmap v:ext=\"edit\" data=\"5\"/>");
    out.println("</o:shapelayout>");
    out.println("</head>");
    out.println("");
    out.println("<body lang=EN-US style='margin:0px;background-color:black'");
    out.println("onclick=\"DocumentOnClick()\" onresize=\"_RSW()\" onload=\"LoadSld()\"");
    out.println("onkeypress=\"_KPH()\">");
    out.println("");
    out.println("<div id=SlideObj class=sld style='position:absolute;top:0px;left:0px;");
    // The 534x412 px display box keeps roughly the 792:612 aspect ratio of the slide coordinate
    // space (about 1.296 against 1.294).
    out.println("width:534px;height:412px;font-size:16px;background-color:white;clip:rect(0%, 101%, 101%, 0%);");
    // Slide coordinates use a fixed 792x612 space, 11"x8.5" in points, whatever page size
    // PPTMHTPres was given.
    out.println("visibility:hidden'><p:slide coordsize=\"792,612\"");
    out.println(" colors=\"#ffffff,#000000,#808080,#000000,#bbe0e3,#333399,#009999,#99cc00\"");
    out.println(" masterhref=\"master03.xml\">");
    out.println("");

    // Shape type 202 is defined once at the top of each slide so the shapes written after this
    // header can refer to it by id.
    out.println(" <v:shapetype id=\"_x0000_t202\"");
    out.println("  coordsize=\"21600,21600\" o:spt=\"202\" path=\"m,l,21600r21600,l21600,xe\">");
    out.println("  <v:stroke joinstyle=\"miter\"/>");
    out.println("  <v:path gradientshapeok=\"t\" o:connecttype=\"rect\"/>");
    out.println(" </v:shapetype>");
    out.println("");

  }
}
