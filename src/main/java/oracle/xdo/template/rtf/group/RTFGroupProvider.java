package oracle.xdo.template.rtf.group;

/**
 * Gives access to the document tables read from the RTF header.
 */
public interface RTFGroupProvider
{
  /**
   * One getter for each table read from the header.
   */
  RTFFontGroup getFontGroup();
  RTFColorGroup getColorGroup();
  RTFStyleSheetGroup getStyleSheetGroup();
  RTFInfoGroup getInfoGroup();
  RTFListGroup getListGroup();
  RTFListOverrideGroup getListOverrideGroup();
}
