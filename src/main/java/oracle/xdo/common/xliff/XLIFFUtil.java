package oracle.xdo.common.xliff;

import java.util.ArrayList;

import oracle.xml.parser.v2.XMLDocument;

/**
 * Base of the XLIFF extractors of layout documents: a subclass finds the texts of its layout
 * and adds them as translation units, and puts translations back into the layout.
 */
public abstract class XLIFFUtil extends CommonXLIFFUtil
{
  /** The translation units of a layout document, in document order. */
  public abstract ArrayList<TransUnit> extractTransUnits(XMLDocument layout);

  /** Puts the targets of the xliff's translation units into the layout document. */
  public abstract XMLDocument applyXLIFF(XMLDocument layout, XMLDocument xliff);

  /** Adds a unit for the text under id; null or blank text has nothing to translate. */
  protected void addTransUnit(String id, String text, ArrayList<TransUnit> units)
  {
    if (text != null && text.trim().length() > 0)
      units.add(new TransUnit(id, text, "", -1, null));
  }
}
