package oracle.xdo.template.pdf.object;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.util.FormUtil;

/**
 *   The Catalog Object implementation class
 *
 *
 *   @see PDFBaseObject
 *
 */
public class Catalog extends PDFBaseObject
{
  public final static String RCS_ID = "$Header: xdo/src/oracle/xdo/template/pdf/object/Catalog.java /main/5 2015/04/13 22:10:54 devuser2 Exp $";

  /// The referencing strings of the outline tree
  private String outlines = null;

  /// The referencing string of the Page Tree
  private String pages = null;

  /// The referencing string of the MetaData stream
  private String metadata = null;

  /// The referencing string of AcroForm Dictionary
  private String acroform = null;

  /// The referencing string of a name dictionary for destinations in the doc
  private String dests = null;

  /**
   *   Construct a Catalog Object with a Object Identifier
   *
   *   @param   catalogId The object identifier
   */
  public Catalog(String catalogId)
  {
    objId = catalogId;
    type = "/Catalog";
  }

  /**
   *   Another constructor
   *
   *
   *   When this constructor is called, catalog object identifier
   *   is set to a default value "1 0 obj"
   *
   *   @param  outlines The referencing string of the outline tree (optional)
   *   @param  pages The referencing string of the Page Tree(required)
   *
   */
  public Catalog(String outlines,
                 String pages)
  {
    this("1 0 obj", outlines, pages);
  }

  /**
   *   Another constructor
   *
   * @param    catalogId The object identifier
   * @param    outlines The referencing string of the outline tree (optional)
   * @param    pages The referencing string of the Page Tree(required)
   */
  public Catalog(String catalogId, String outlines, String pages)
  {
    type = "/Catalog";
    objId = catalogId;
    this.outlines = outlines;
    this.pages = pages;
  }

  /**
   * Create the catalog object instance
   * @param catalogObject An existing Object String
   * @return an Catalog Object instance
   */
  public static Object createInstance(String catalogObject)
  {
    try
    {
      // indexOf returns -1 when there is no "obj", which gives 2; the header then becomes the
      // first two characters and no error is raised.
      int objEndIdx = catalogObject.indexOf("obj") + 3;
      String catalogObjNo = catalogObject.substring(0, objEndIdx);
      Catalog catalog = new Catalog(catalogObjNo);

      int pagesIdx = catalogObject.indexOf("/Pages");
      String pagesObjRef = null;
      if (pagesIdx != -1)
      {
        // The offset 6 is the length of "/Pages", so the value is read from just after the key.
        pagesObjRef = FormUtil.getDictionary(pagesIdx+6, catalogObject);
        catalog.setPages(pagesObjRef);
      }

      int acroformIdx = catalogObject.indexOf("/AcroForm");
      String acroformRef = null;
      if (acroformIdx != -1)
      {
        // The offset 9 is the length of "/AcroForm".
        acroformRef = FormUtil.getDictionary(acroformIdx+9, catalogObject);
        catalog.setAcroform(acroformRef);
      }

      int metadataStIdx = catalogObject.indexOf("/Metadata");
      if (metadataStIdx != -1)
      {
        // The reference runs from just after "/Metadata" (9 characters) to the first "R" after the
        // key, inclusive. For example "/Metadata 12 0 R" yields " 12 0 R" with its leading space.
        String metadataRef = catalogObject.substring(metadataStIdx+9,catalogObject.indexOf("R",metadataStIdx)+1);
        catalog.setMetadata(metadataRef);
      }

      int destsStIdx = catalogObject.indexOf("/Dests");
      if (destsStIdx != -1)
      {
        // Same scan as for Metadata, with 6 being the length of "/Dests"; an "R" earlier in the
        // value would cut the reference short.
        String destsRef = catalogObject.substring(destsStIdx+6,catalogObject.indexOf("R",destsStIdx)+1);
        catalog.setDests(destsRef);
      }

      return catalog;
    }
    catch(Exception exc)
    {
      // for debugging
      Logger.log(exc);
      // Any parse failure, including a null input, logs the error and gives null rather than a
      // partial catalog.
      return null;
    }

  }

  /**
   *   Set the referencing string of the outline tree of this Catalog
   *
   *   @param   outlines The referencing string of the outline tree
   */
  public void setOutlines(String outlines)
  {
    this.outlines = outlines;
  }

  /**
   *   Set the referencing string of the Page Tree of this Catalog
   *
   *   @param   pages The referencing string of the Page Tree
   */
  public void setPages(String pages)
  {
    this.pages = pages;

  }

  /**
   *   Get the referencing string of the Page Tree of this Catalog
   *
   *   @return  The page tree referencing string
   */
  public String  getPages()
  {
    return pages;
  }

  /**
   *   Set the referencing string of the Metadata of this Catalog
   *
   *   @param   metadata string
   */
  public void setMetadata(String metadata)
  {
    this.metadata = metadata;
  }

  /**
   *   Set the referencing string of the AcroForm of this Catalog
   *
   *   @param  acroform The referencing string of the AcroForm
   */
  public void setAcroform(String acroform)
  {
    this.acroform = acroform;
  }

  /**
   *  Get the AcroForm dictionary from the catalog
   *
   * @return The AcroForm string value
   */
  public String getAcroForm()
  {
    return this.acroform;
  }

  /**
   *   Set the destinations Dictionary of this Catalog
   *
   *   @param   dests The destination Dictionary indirect reference string
   */
  public void setDests(String dests)
  {
    this.dests = dests;
  }

  /**
   *   Method to construct a Catalog Object
   */
  protected void composeObj()
  {
    result.append(objId+EOL);
    result.append("\t"+"<<"+EOL);
    result.append("\t\t/Type"+"\t"+type+EOL);
    if (outlines != null)
    {
      result.append("\t\t/Outlines"+"\t"+outlines+EOL);
    }
    // /Pages is always written, even when pages is null, in which case the text "null" is emitted.
    result.append("\t\t/Pages"+"\t"+pages+EOL);
    if (metadata != null)
    {
      result.append("\t\t/Metadata"+"\t"+metadata+EOL);
    }
    if (acroform != null)
    {
      result.append("\t\t/AcroForm"+"\t"+acroform+EOL);
    }
    if (dests != null)
    {
      result.append("\t\t/Dests"+"\t"+dests+EOL);
    }
    result.append("\t"+">>"+EOL);
    result.append("endobj"+EOL+EOL);
    // The recorded length is the character count of the composed text, which equals the byte count
    // only while every character is single-byte.
    setObjLength(result.length());
  }
}
