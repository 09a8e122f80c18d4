/*
 * Is a table body area that wraps its children's flow output in table header start and end events.
 * It shares the same mOutputStatus bit scheme as table cells: bit 1 opens, bit 4 closes unless bit
 * 2 is set. clone copies sizes and shares the direction, edge and border objects.
 */
package oracle.xdo.template.fo.area;

import oracle.xdo.generator.Generator;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.template.fo.datatype.CombinedRectangle;
import oracle.xdo.template.fo.datatype.FOProperties;

/**
 * Table Header Area
 */
public class TableHeader extends TableBody
{
	public TableHeader()
	{}

	public TableHeader(AreaTree aTree, AreaInfo aInfo, FOProperties prop)
   {
      super(aTree, aInfo, prop);
   }

  /**
   * All children are removed after every call, so a later call outputs only children added since.
   */
  @Override
  public void doFlowOutput( FlowLayoutGenerator gen )
  {
    int len = mChildren.size();

    if ((mOutputStatus & 1) == 1) // first part of table header
    {
      // Subtracting 1 clears bit 1, so the header is started only once.
      --mOutputStatus;

      gen.startTableHeader();
    }

    for (int i = 0; i < len; i++)
    {
      AreaObject area = (AreaObject)(mChildren.elementAt(i));

      area.doFlowOutput(gen);
    }

    if ((mOutputStatus & 2) != 2)
    {
      if ((mOutputStatus & 4) == 4) // last part of table header
      {
        mOutputStatus = 0;
        gen.endTableHeader();
      }
    }

    mChildren.removeAllElements();
  }

  @Override
  public Object clone()
   {
			TableHeader th = new TableHeader();

			th.mPredefinedWidth   = mPredefinedWidth;
			th.mPredefinedHeight  = mPredefinedHeight;
			th.mAvailableInfo     = new AreaInfo();
			// Only the rectangle is copied; mDir, mEdge and mBorder stay shared with the source.
			th.mCombinedRect    = new CombinedRectangle(mCombinedRect);

			th.mDir               = mDir;
			th.mEdge              = mEdge;
			th.mBorder            = mBorder;

			return th;
   }

	@Override
	protected Generator.LayoutArea getAreaType()
	{
		return Generator.LayoutArea.TABLE_HEADER;
	}
}
