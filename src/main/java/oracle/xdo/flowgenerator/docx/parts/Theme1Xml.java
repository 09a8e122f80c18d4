/*
 * Writes a fixed DrawingML theme part into a ZIP-based document package. The constructor sets the
 * inherited entry path, part name and content type, and outputTo opens a ZIP entry named by
 * mEntryName, writes the whole theme as literal strings, then closes that entry. No input or other
 * instance state feeds the markup, so every call writes the same text. The theme holds a color
 * scheme, a font scheme with major and minor fonts for each script, and a format scheme of fill,
 * line, effect and background styles.
 */
package oracle.xdo.flowgenerator.docx.parts;

import java.io.IOException;
import java.util.zip.ZipEntry;

import oracle.xdo.generator.util.ZIPWriter;

/**
 * テーマ。
 * 全部ハードコード。
 */
public class Theme1Xml extends Part {
  /**
   * コンストラクタ。
   */
  public Theme1Xml() {
    // Zip entry path that outputTo passes to the ZipEntry; it is written with backslash
    // separators, unlike the part name on the next line.
    this.mEntryName = "word\\theme\\theme1.xml";
    // Part name in package form, starting with a slash and using forward slashes.
    this.mPartName = "/word/theme/theme1.xml";
    // Content type string for a DrawingML theme part; this class only stores it in the inherited
    // field.
    this.mContentType =
        "application/vnd.openxmlformats-officedocument.theme+xml";
  }

  /**
   * ZIPに出力する。
   * @param out 出力ストリーム。
   * @throws IOException I/Oエラー。
   */
  @Override
  public void outputTo(ZIPWriter out) throws IOException {
    // The entry is opened before any text is written so all of the markup lands inside it. There
    // is no try/finally, so an IOException from any write skips closeEntry and propagates to the
    // caller.
    out.putNextEntry(new ZipEntry(mEntryName));
    // Only the XML declaration goes through println. Every later piece uses print, so the calls
    // themselves add no line breaks inside the theme body.
    out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
    // The root element binds the DrawingML main namespace to the prefix a, so every element below
    // must keep that prefix to stay in the namespace.
    out.print("<a:theme xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" name=\"Office Theme\">");
    out.print("<a:themeElements>");
    // The color scheme children must appear in this fixed schema order: dk1, lt1, dk2, lt2,
    // accent1 to accent6, hlink, folHlink. Reordering or dropping one makes the part invalid
    // against the schema.
    out.print("<a:clrScheme name=\"Office\">");
    // The first two slots use system colors, with lastClr giving the RGB value to use when the
    // system color cannot be resolved.
    out.print("<a:dk1>");
    out.print("<a:sysClr val=\"windowText\" lastClr=\"000000\"/>");
    out.print("</a:dk1>");
    out.print("<a:lt1>");
    out.print("<a:sysClr val=\"window\" lastClr=\"FFFFFF\"/>");
    out.print("</a:lt1>");
    out.print("<a:dk2>");
    // From here on the slots carry fixed six-digit hexadecimal RGB values.
    out.print("<a:srgbClr val=\"1F497D\"/>");
    out.print("</a:dk2>");
    out.print("<a:lt2>");
    out.print("<a:srgbClr val=\"EEECE1\"/>");
    out.print("</a:lt2>");
    out.print("<a:accent1>");
    out.print("<a:srgbClr val=\"4F81BD\"/>");
    out.print("</a:accent1>");
    out.print("<a:accent2>");
    out.print("<a:srgbClr val=\"C0504D\"/>");
    out.print("</a:accent2>");
    out.print("<a:accent3>");
    out.print("<a:srgbClr val=\"9BBB59\"/>");
    out.print("</a:accent3>");
    out.print("<a:accent4>");
    out.print("<a:srgbClr val=\"8064A2\"/>");
    out.print("</a:accent4>");
    out.print("<a:accent5>");
    out.print("<a:srgbClr val=\"4BACC6\"/>");
    out.print("</a:accent5>");
    out.print("<a:accent6>");
    out.print("<a:srgbClr val=\"F79646\"/>");
    out.print("</a:accent6>");
    out.print("<a:hlink>");
    out.print("<a:srgbClr val=\"0000FF\"/>");
    out.print("</a:hlink>");
    out.print("<a:folHlink>");
    out.print("<a:srgbClr val=\"800080\"/>");
    out.print("</a:folHlink>");
    out.print("</a:clrScheme>");
    // The font scheme has a major set and a minor set, each with latin, ea and cs slots followed
    // by per-script overrides.
    out.print("<a:fontScheme name=\"Office\">");
    out.print("<a:majorFont>");
    out.print("<a:latin typeface=\"Cambria\"/>");
    out.print("<a:ea typeface=\"\"/>");
    out.print("<a:cs typeface=\"\"/>");
    // The script attribute holds a four-letter script code, and each entry maps that script to a
    // typeface. The major and minor lists cover the same scripts in the same order and differ only
    // in some typefaces.
    out.print("<a:font script=\"Jpan\" typeface=\"ＭＳ ゴシック\"/>");
    out.print("<a:font script=\"Hang\" typeface=\"맑은 고딕\"/>");
    out.print("<a:font script=\"Hans\" typeface=\"宋体\"/>");
    out.print("<a:font script=\"Hant\" typeface=\"新細明體\"/>");
    out.print("<a:font script=\"Arab\" typeface=\"Times New Roman\"/>");
    out.print("<a:font script=\"Hebr\" typeface=\"Times New Roman\"/>");
    out.print("<a:font script=\"Thai\" typeface=\"Angsana New\"/>");
    out.print("<a:font script=\"Ethi\" typeface=\"Nyala\"/>");
    out.print("<a:font script=\"Beng\" typeface=\"Vrinda\"/>");
    out.print("<a:font script=\"Gujr\" typeface=\"Shruti\"/>");
    out.print("<a:font script=\"Khmr\" typeface=\"MoolBoran\"/>");
    out.print("<a:font script=\"Knda\" typeface=\"Tunga\"/>");
    out.print("<a:font script=\"Guru\" typeface=\"Raavi\"/>");
    out.print("<a:font script=\"Cans\" typeface=\"Euphemia\"/>");
    out.print("<a:font script=\"Cher\" typeface=\"Plantagenet Cherokee\"/>");
    out.print("<a:font script=\"Yiii\" typeface=\"Microsoft Yi Baiti\"/>");
    out.print("<a:font script=\"Tibt\" typeface=\"Microsoft Himalaya\"/>");
    out.print("<a:font script=\"Thaa\" typeface=\"MV Boli\"/>");
    out.print("<a:font script=\"Deva\" typeface=\"Mangal\"/>");
    out.print("<a:font script=\"Telu\" typeface=\"Gautami\"/>");
    out.print("<a:font script=\"Taml\" typeface=\"Latha\"/>");
    out.print("<a:font script=\"Syrc\" typeface=\"Estrangelo Edessa\"/>");
    out.print("<a:font script=\"Orya\" typeface=\"Kalinga\"/>");
    out.print("<a:font script=\"Mlym\" typeface=\"Kartika\"/>");
    out.print("<a:font script=\"Laoo\" typeface=\"DokChampa\"/>");
    out.print("<a:font script=\"Sinh\" typeface=\"Iskoola Pota\"/>");
    out.print("<a:font script=\"Mong\" typeface=\"Mongolian Baiti\"/>");
    out.print("<a:font script=\"Viet\" typeface=\"Times New Roman\"/>");
    out.print("<a:font script=\"Uigh\" typeface=\"Microsoft Uighur\"/>");
    out.print("<a:font script=\"Geor\" typeface=\"Sylfaen\"/>");
    out.print("</a:majorFont>");
    // The minor set mirrors the major set entry for entry, so adding a script to one list should
    // be matched in the other to keep the two in step.
    out.print("<a:minorFont>");
    out.print("<a:latin typeface=\"Calibri\"/>");
    out.print("<a:ea typeface=\"\"/>");
    out.print("<a:cs typeface=\"\"/>");
    out.print("<a:font script=\"Jpan\" typeface=\"ＭＳ 明朝\"/>");
    out.print("<a:font script=\"Hang\" typeface=\"맑은 고딕\"/>");
    out.print("<a:font script=\"Hans\" typeface=\"宋体\"/>");
    out.print("<a:font script=\"Hant\" typeface=\"新細明體\"/>");
    out.print("<a:font script=\"Arab\" typeface=\"Arial\"/>");
    out.print("<a:font script=\"Hebr\" typeface=\"Arial\"/>");
    out.print("<a:font script=\"Thai\" typeface=\"Cordia New\"/>");
    out.print("<a:font script=\"Ethi\" typeface=\"Nyala\"/>");
    out.print("<a:font script=\"Beng\" typeface=\"Vrinda\"/>");
    out.print("<a:font script=\"Gujr\" typeface=\"Shruti\"/>");
    out.print("<a:font script=\"Khmr\" typeface=\"DaunPenh\"/>");
    out.print("<a:font script=\"Knda\" typeface=\"Tunga\"/>");
    out.print("<a:font script=\"Guru\" typeface=\"Raavi\"/>");
    out.print("<a:font script=\"Cans\" typeface=\"Euphemia\"/>");
    out.print("<a:font script=\"Cher\" typeface=\"Plantagenet Cherokee\"/>");
    out.print("<a:font script=\"Yiii\" typeface=\"Microsoft Yi Baiti\"/>");
    out.print("<a:font script=\"Tibt\" typeface=\"Microsoft Himalaya\"/>");
    out.print("<a:font script=\"Thaa\" typeface=\"MV Boli\"/>");
    out.print("<a:font script=\"Deva\" typeface=\"Mangal\"/>");
    out.print("<a:font script=\"Telu\" typeface=\"Gautami\"/>");
    out.print("<a:font script=\"Taml\" typeface=\"Latha\"/>");
    out.print("<a:font script=\"Syrc\" typeface=\"Estrangelo Edessa\"/>");
    out.print("<a:font script=\"Orya\" typeface=\"Kalinga\"/>");
    out.print("<a:font script=\"Mlym\" typeface=\"Kartika\"/>");
    out.print("<a:font script=\"Laoo\" typeface=\"DokChampa\"/>");
    out.print("<a:font script=\"Sinh\" typeface=\"Iskoola Pota\"/>");
    out.print("<a:font script=\"Mong\" typeface=\"Mongolian Baiti\"/>");
    out.print("<a:font script=\"Viet\" typeface=\"Arial\"/>");
    out.print("<a:font script=\"Uigh\" typeface=\"Microsoft Uighur\"/>");
    out.print("<a:font script=\"Geor\" typeface=\"Sylfaen\"/>");
    out.print("</a:minorFont>");
    out.print("</a:fontScheme>");
    // The format scheme holds four lists: fills, lines, effects and background fills, in that
    // schema order. Within each list the entries run from subtle to intense, and styles elsewhere
    // refer to them by position, so reordering entries changes which style a reference picks.
    out.print("<a:fmtScheme name=\"Office\">");
    out.print("<a:fillStyleLst>");
    out.print("<a:solidFill>");
    // phClr is a placeholder color that DrawingML replaces with the color supplied by whichever
    // style references this entry.
    out.print("<a:schemeClr val=\"phClr\"/>");
    out.print("</a:solidFill>");
    out.print("<a:gradFill rotWithShape=\"1\">");
    out.print("<a:gsLst>");
    // Gradient stop positions are in thousandths of a percent, so pos 0, 35000 and 100000 are 0%,
    // 35% and 100% along the gradient.
    out.print("<a:gs pos=\"0\">");
    out.print("<a:schemeClr val=\"phClr\">");
    // tint and satMod are also in thousandths of a percent: tint 50000 lightens phClr to 50% tint,
    // and satMod 300000 multiplies saturation by 300%.
    out.print("<a:tint val=\"50000\"/>");
    out.print("<a:satMod val=\"300000\"/>");
    out.print("</a:schemeClr>");
    out.print("</a:gs>");
    out.print("<a:gs pos=\"35000\">");
    out.print("<a:schemeClr val=\"phClr\">");
    out.print("<a:tint val=\"37000\"/>");
    out.print("<a:satMod val=\"300000\"/>");
    out.print("</a:schemeClr>");
    out.print("</a:gs>");
    out.print("<a:gs pos=\"100000\">");
    out.print("<a:schemeClr val=\"phClr\">");
    out.print("<a:tint val=\"15000\"/>");
    out.print("<a:satMod val=\"350000\"/>");
    out.print("</a:schemeClr>");
    out.print("</a:gs>");
    out.print("</a:gsLst>");
    // Angles are in 60000ths of a degree, so 16200000 / 60000 = 270 degrees; scaled 1 lets the
    // angle scale with the shape's aspect ratio.
    out.print("<a:lin ang=\"16200000\" scaled=\"1\"/>");
    out.print("</a:gradFill>");
    out.print("<a:gradFill rotWithShape=\"1\">");
    out.print("<a:gsLst>");
    out.print("<a:gs pos=\"0\">");
    out.print("<a:schemeClr val=\"phClr\">");
    // shade darkens instead of lightening; shade 51000 keeps 51% of the color's brightness at the
    // start of this gradient.
    out.print("<a:shade val=\"51000\"/>");
    out.print("<a:satMod val=\"130000\"/>");
    out.print("</a:schemeClr>");
    out.print("</a:gs>");
    out.print("<a:gs pos=\"80000\">");
    out.print("<a:schemeClr val=\"phClr\">");
    out.print("<a:shade val=\"93000\"/>");
    out.print("<a:satMod val=\"130000\"/>");
    out.print("</a:schemeClr>");
    out.print("</a:gs>");
    out.print("<a:gs pos=\"100000\">");
    out.print("<a:schemeClr val=\"phClr\">");
    out.print("<a:shade val=\"94000\"/>");
    out.print("<a:satMod val=\"135000\"/>");
    out.print("</a:schemeClr>");
    out.print("</a:gs>");
    out.print("</a:gsLst>");
    // Same 270 degree direction as the first gradient, but scaled 0 keeps the angle fixed
    // regardless of shape proportions.
    out.print("<a:lin ang=\"16200000\" scaled=\"0\"/>");
    out.print("</a:gradFill>");
    out.print("</a:fillStyleLst>");
    out.print("<a:lnStyleLst>");
    // Line widths are in EMUs, 12700 per point, so 9525 is 0.75 pt, 25400 below is 2 pt and 38100
    // is 3 pt.
    out.print("<a:ln w=\"9525\" cap=\"flat\" cmpd=\"sng\" algn=\"ctr\">");
    out.print("<a:solidFill>");
    out.print("<a:schemeClr val=\"phClr\">");
    out.print("<a:shade val=\"95000\"/>");
    out.print("<a:satMod val=\"105000\"/>");
    out.print("</a:schemeClr>");
    out.print("</a:solidFill>");
    out.print("<a:prstDash val=\"solid\"/>");
    out.print("</a:ln>");
    out.print("<a:ln w=\"25400\" cap=\"flat\" cmpd=\"sng\" algn=\"ctr\">");
    out.print("<a:solidFill>");
    out.print("<a:schemeClr val=\"phClr\"/>");
    out.print("</a:solidFill>");
    out.print("<a:prstDash val=\"solid\"/>");
    out.print("</a:ln>");
    out.print("<a:ln w=\"38100\" cap=\"flat\" cmpd=\"sng\" algn=\"ctr\">");
    out.print("<a:solidFill>");
    out.print("<a:schemeClr val=\"phClr\"/>");
    out.print("</a:solidFill>");
    out.print("<a:prstDash val=\"solid\"/>");
    out.print("</a:ln>");
    out.print("</a:lnStyleLst>");
    // Three effect styles follow; the first two are outer shadows only, and the third adds a 3D
    // scene and bevel.
    out.print("<a:effectStyleLst>");
    out.print("<a:effectStyle>");
    out.print("<a:effectLst>");
    // blurRad and dist are in EMUs (40000 is about 3.15 pt, 20000 about 1.57 pt), dir 5400000 is
    // 90 degrees so the shadow falls straight down, and alpha 38000 below makes it 38% opaque.
    out.print("<a:outerShdw blurRad=\"40000\" dist=\"20000\" dir=\"5400000\" rotWithShape=\"0\">");
    out.print("<a:srgbClr val=\"000000\">");
    out.print("<a:alpha val=\"38000\"/>");
    out.print("</a:srgbClr>");
    out.print("</a:outerShdw>");
    out.print("</a:effectLst>");
    out.print("</a:effectStyle>");
    out.print("<a:effectStyle>");
    out.print("<a:effectLst>");
    out.print("<a:outerShdw blurRad=\"40000\" dist=\"23000\" dir=\"5400000\" rotWithShape=\"0\">");
    out.print("<a:srgbClr val=\"000000\">");
    out.print("<a:alpha val=\"35000\"/>");
    out.print("</a:srgbClr>");
    out.print("</a:outerShdw>");
    out.print("</a:effectLst>");
    out.print("</a:effectStyle>");
    out.print("<a:effectStyle>");
    out.print("<a:effectLst>");
    out.print("<a:outerShdw blurRad=\"40000\" dist=\"23000\" dir=\"5400000\" rotWithShape=\"0\">");
    out.print("<a:srgbClr val=\"000000\">");
    out.print("<a:alpha val=\"35000\"/>");
    out.print("</a:srgbClr>");
    out.print("</a:outerShdw>");
    out.print("</a:effectLst>");
    // The 3D scene uses a front orthographic camera with no rotation; the light rig is rotated by
    // rev 1200000, which is 20 degrees.
    out.print("<a:scene3d>");
    out.print("<a:camera prst=\"orthographicFront\">");
    out.print("<a:rot lat=\"0\" lon=\"0\" rev=\"0\"/>");
    out.print("</a:camera>");
    out.print("<a:lightRig rig=\"threePt\" dir=\"t\">");
    out.print("<a:rot lat=\"0\" lon=\"0\" rev=\"1200000\"/>");
    out.print("</a:lightRig>");
    out.print("</a:scene3d>");
    out.print("<a:sp3d>");
    // Bevel width 63500 EMU is 5 pt and height 25400 EMU is 2 pt.
    out.print("<a:bevelT w=\"63500\" h=\"25400\"/>");
    out.print("</a:sp3d>");
    out.print("</a:effectStyle>");
    out.print("</a:effectStyleLst>");
    // Background fills follow the same solid, then two gradient pattern as fillStyleLst, but with
    // radial rather than linear gradients.
    out.print("<a:bgFillStyleLst>");
    out.print("<a:solidFill>");
    out.print("<a:schemeClr val=\"phClr\"/>");
    out.print("</a:solidFill>");
    out.print("<a:gradFill rotWithShape=\"1\">");
    out.print("<a:gsLst>");
    out.print("<a:gs pos=\"0\">");
    out.print("<a:schemeClr val=\"phClr\">");
    out.print("<a:tint val=\"40000\"/>");
    out.print("<a:satMod val=\"350000\"/>");
    out.print("</a:schemeClr>");
    out.print("</a:gs>");
    out.print("<a:gs pos=\"40000\">");
    out.print("<a:schemeClr val=\"phClr\">");
    out.print("<a:tint val=\"45000\"/>");
    out.print("<a:shade val=\"99000\"/>");
    out.print("<a:satMod val=\"350000\"/>");
    out.print("</a:schemeClr>");
    out.print("</a:gs>");
    out.print("<a:gs pos=\"100000\">");
    out.print("<a:schemeClr val=\"phClr\">");
    out.print("<a:shade val=\"20000\"/>");
    out.print("<a:satMod val=\"255000\"/>");
    out.print("</a:schemeClr>");
    out.print("</a:gs>");
    out.print("</a:gsLst>");
    // path circle makes the gradient radiate from a focus rectangle instead of running along a
    // line.
    out.print("<a:path path=\"circle\">");
    // fillToRect insets are thousandths of a percent of the shape: l and r 50000 center the focus
    // horizontally, while t -80000 and b 180000 push it above the top edge.
    out.print("<a:fillToRect l=\"50000\" t=\"-80000\" r=\"50000\" b=\"180000\"/>");
    out.print("</a:path>");
    out.print("</a:gradFill>");
    out.print("<a:gradFill rotWithShape=\"1\">");
    out.print("<a:gsLst>");
    out.print("<a:gs pos=\"0\">");
    out.print("<a:schemeClr val=\"phClr\">");
    out.print("<a:tint val=\"80000\"/>");
    out.print("<a:satMod val=\"300000\"/>");
    out.print("</a:schemeClr>");
    out.print("</a:gs>");
    out.print("<a:gs pos=\"100000\">");
    out.print("<a:schemeClr val=\"phClr\">");
    out.print("<a:shade val=\"30000\"/>");
    out.print("<a:satMod val=\"200000\"/>");
    out.print("</a:schemeClr>");
    out.print("</a:gs>");
    out.print("</a:gsLst>");
    out.print("<a:path path=\"circle\">");
    // All four insets at 50000 collapse the focus rectangle to the shape's center point.
    out.print("<a:fillToRect l=\"50000\" t=\"50000\" r=\"50000\" b=\"50000\"/>");
    out.print("</a:path>");
    out.print("</a:gradFill>");
    out.print("</a:bgFillStyleLst>");
    out.print("</a:fmtScheme>");
    out.print("</a:themeElements>");
    // Empty object defaults and an empty extra color scheme list close out the theme so the root
    // still carries every child element in schema order.
    out.print("<a:objectDefaults/>");
    out.print("<a:extraClrSchemeLst/>");
    out.print("</a:theme>");
    // Closing the entry ends this part before the writer moves on to the next entry in the
    // package.
    out.closeEntry();
  }
}
