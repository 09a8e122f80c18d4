/*
 * Contract used during serialization. createLeafData turns a stored type number back into a fresh
 * LeafData, and registerLeafData records the class for a type. The paired methods map strings and
 * formatting objects to int indexes and back, so streams need to hold only the index.
 */
package oracle.xdo.common.io.tree;

import oracle.xdo.flowgenerator.CellAttribute;
import oracle.xdo.flowgenerator.Font;
import oracle.xdo.flowgenerator.ParagraphStyle;
import oracle.xdo.flowgenerator.RowAttribute;

public interface LeafDataFactory
{
  public LeafData   createLeafData(short dataType);
  public void       registerLeafData(LeafData leafData);

  public int        string2Index(String str);
  public String     index2String(int index);
  
  public int        font2Index(Font obj);
  public Font       index2Font(int index);

  public int        cellAttr2Index(CellAttribute obj);
  public CellAttribute index2CellAttr(int index);
  
  public int        rowAttr2Index(RowAttribute obj);
  public RowAttribute index2RowAttr(int index);
  
  public int        paragraphStyle2Index(ParagraphStyle obj);
  public ParagraphStyle index2ParagraphStyle(int index);
}
