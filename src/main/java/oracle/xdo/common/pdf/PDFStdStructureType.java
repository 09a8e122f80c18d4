/*
 * Maps each constant to the structure type name used in PDF tagged content, which getName returns;
 * most names equal the constant, but Article, Section, Division, BlockQuotation and TOCItem map to
 * "Art", "Sect", "Div", "BlockQuote" and "TOCI".
 */
package oracle.xdo.common.pdf;

public enum PDFStdStructureType {
  Document("Document"),
  Part("Part"),
  Article("Art"),
  Section("Sect"),
  Division("Div"),
  BlockQuotation("BlockQuote"),
  Caption("Caption"),
  TOC("TOC"),
  TOCItem("TOCI"),
  Index("Index"),
  NonStruct("NonStruct"),
  Private("Private"),
  P("P"),
  H("H"),
  H1("H1"),
  H2("H2"),
  H3("H3"),
  H4("H4"),
  H5("H5"),
  H6("H6"),
  L("L"),
  Lbl("Lbl"),
  LI("LI"),
  LBody("LBody"),
  TD("TD"),
  TR("TR"),
  TH("TH"),
  THead("THead"),
  TBody("TBody"),
  TFoot("TFoot"),
  Table("Table"),
  Span("Span"),
  Quote("Quote"),
  Note("Note"),
  Reference("Reference"),
  BibEntry("BibEntry"),
  Code("Code"),
  Link("Link"),
  Annot("Annot"),
  Ruby("Ruby"),
  Warichu("Warichu"),
  Figure("Figure"),
  Formula("Formula"),
  Form("Form"),
  Artifact("Artifact");
  
  private final String mName;
  
  private PDFStdStructureType(String name) {
    mName = name;
  }
  
  /**
   * Write this value rather than name(), since the two differ for the shortened types.
   */
  public String getName() {
    return mName;
  }
}
