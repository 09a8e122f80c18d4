/*
 * Maps element names to the classes whose objects represent them. A static initializer fills one
 * shared map once, when the class is initialized, through two helpers that add the fo: or xdofo:
 * prefix. getElementSet then looks a name up, putting fo: in front of any name without a colon.
 * Only fo: and xdofo: keys are ever added, so an element under any other prefix resolves to null.
 */
package oracle.xdo.template.fo;

import java.util.HashMap;
import java.util.Map;

import oracle.xdo.template.fo.elements.*;
import oracle.xdo.template.fo.elements.list.FOListBlock;
import oracle.xdo.template.fo.elements.list.FOListItem;
import oracle.xdo.template.fo.elements.list.FOListItemBody;
import oracle.xdo.template.fo.elements.list.FOListItemLabel;
import oracle.xdo.template.fo.elements.table.FOTable;
import oracle.xdo.template.fo.elements.table.FOTableBody;
import oracle.xdo.template.fo.elements.table.FOTableCell;
import oracle.xdo.template.fo.elements.table.FOTableColumn;
import oracle.xdo.template.fo.elements.table.FOTableFooter;
import oracle.xdo.template.fo.elements.table.FOTableHeader;
import oracle.xdo.template.fo.elements.table.FOTableRow;
import oracle.xdo.template.fo.elements.xdofo.XDOFOAttribute;
import oracle.xdo.template.fo.elements.xdofo.XDOFOAttributeSet;
import oracle.xdo.template.fo.elements.xdofo.XDOFOCatalogIndexInfo;
import oracle.xdo.template.fo.elements.xdofo.XDOFODHtml2FO;
import oracle.xdo.template.fo.elements.xdofo.XDOFODocumentSplit;
import oracle.xdo.template.fo.elements.xdofo.XDOFOEndPageTotal;
import oracle.xdo.template.fo.elements.xdofo.XDOFOHorizontalBreakTable;
import oracle.xdo.template.fo.elements.xdofo.XDOFOListStyles;
import oracle.xdo.template.fo.elements.xdofo.XDOFOProperty;
import oracle.xdo.template.fo.elements.xdofo.XDOFOTab;

/**
 * The supported XSL-FO and xdofo elements: element name to the class of its object. Names
 * without a prefix are taken as XSL-FO names.
 */
public class Namespace
{
  /**
   * Written only by the static initializer; after that it is only read.
   */
  private static final Map<String, Class> ELEMENTS = new HashMap<String, Class>();

  /**
   * Keys the class under the fo: prefix; a second call with the same name would replace the
   * earlier class, because HashMap.put overwrites.
   */
  private static void fo(String name, Class clazz)
  {
    ELEMENTS.put("fo:" + name, clazz);
  }

  /**
   * Uses the xdofo: prefix, so an xdofo element and an fo element with the same local name stay
   * separate keys.
   */
  private static void xdofo(String name, Class clazz)
  {
    ELEMENTS.put("xdofo:" + name, clazz);
  }

  /**
   * Runs once when the class is initialized, so the map is complete before any getElementSet call
   * can read it.
   */
  static
  {
    fo("root", FORoot.class);
    fo("layout-master-set", FOLayoutMasterSet.class);
    fo("simple-page-master", FOSimplePageMaster.class);
    fo("region-body", FORegionBody.class);
    fo("region-before", FORegionBefore.class);
    fo("region-after", FORegionAfter.class);
    fo("region-start", FORegionStart.class);
    fo("region-end", FORegionEnd.class);
    fo("page-sequence-master", FOPageSequenceMaster.class);
    fo("single-page-master-reference", FOSinglePageMasterReference.class);
    fo("repeatable-page-master-reference", FORepeatablePageMasterReference.class);
    fo("repeatable-page-master-alternatives", FORepeatablePageMasterAlternatives.class);
    fo("conditional-page-master-reference", FOConditionalPageMasterReference.class);
    fo("page-sequence", FOPageSequence.class);
    fo("title", FOTitle.class);
    fo("flow", FOFlow.class);
    fo("static-content", FOStaticContent.class);
    fo("block", FOBlock.class);
    fo("block-container", FOBlockContainer.class);
    fo("inline", FOInline.class);
    fo("wrapper", FOWrapper.class);
    fo("basic-link", FOBasicLink.class);
    fo("leader", FOLeader.class);
    fo("external-graphic", FOExternalGraphic.class);
    fo("instream-foreign-object", FOInstreamForeignObject.class);
    fo("page-number", FOPageNumber.class);
    fo("page-number-citation", FOPageNumberCitation.class);
    fo("table", FOTable.class);
    fo("table-column", FOTableColumn.class);
    fo("table-header", FOTableHeader.class);
    fo("table-footer", FOTableFooter.class);
    fo("table-body", FOTableBody.class);
    fo("table-row", FOTableRow.class);
    fo("table-cell", FOTableCell.class);
    fo("list-block", FOListBlock.class);
    fo("list-item", FOListItem.class);
    fo("list-item-label", FOListItemLabel.class);
    fo("list-item-body", FOListItemBody.class);
    fo("marker", FOMarker.class);
    fo("retrieve-marker", FORetrieveMarker.class);
    fo("bookmark-tree", FOBookmarkTree.class);
    fo("bookmark", FOBookmark.class);
    fo("bookmark-title", FOBookmarkTitle.class);
    xdofo("tab", XDOFOTab.class);
    xdofo("property", XDOFOProperty.class);
    xdofo("attribute-set", XDOFOAttributeSet.class);
    xdofo("attribute", XDOFOAttribute.class);
    xdofo("list-styles", XDOFOListStyles.class);
    xdofo("end-page-total", XDOFOEndPageTotal.class);
    xdofo("dhtml2fo", XDOFODHtml2FO.class);
    xdofo("horizontal-break-table", XDOFOHorizontalBreakTable.class);
    xdofo("document-split", XDOFODocumentSplit.class);
    xdofo("catalog-index-info", XDOFOCatalogIndexInfo.class);
    // holders the template parser normally removes: an empty inline and a plain block
    xdofo("collapse-bookmark", FOWrapper.class);
    // The same class may be registered under several names; adjctx is built as an ordinary
    // fo:block object.
    xdofo("adjctx", FOBlock.class);
  }

  /**
   * The class of the object for an element name ("fo:block"), or null if the element is not
   * supported.
   */
  public Class getElementSet(String name)
  {
    // A null name returns null here instead of failing in indexOf below.
    if(name == null) return null;
    // Any colon counts as a prefix: "block" is looked up as "fo:block", while "fo:block" and
    // "xdofo:tab" are used as given. The name's case must match exactly.
    return ELEMENTS.get(name.indexOf(':') < 0 ? "fo:" + name : name);
  }
}
