package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.datatype.Status;

/**
 * An FO that lays itself out into the area offered to it (blocks, inlines, tables, lists).
 */
public interface FOLayoutable
{
  /**
   * Lays out into the rectangle aInfo offers; the returned Status holds a code and any areas made.
   */
  Status doLayout(AreaTree aTree, AreaInfo aInfo);

  /** Makes the object and its children lay out again from the start. */
  void unsetRenderStatus();

  /** 0 inline, 1 block. */
  byte getStackDir();

  byte getKeepWithLine();
  byte getKeepWithColumn();
  byte getKeepWithPage();
  void setKeepWithLine(byte id);
  void setKeepWithColumn(byte id);
  void setKeepWithPage(byte id);

  byte getKeepWithNextLine();
  byte getKeepWithNextColumn();
  byte getKeepWithNextPage();
  void setKeepWithNextLine(byte id);
  void setKeepWithNextColumn(byte id);
  void setKeepWithNextPage(byte id);
}
