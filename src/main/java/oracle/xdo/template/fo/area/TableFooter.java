/*
 * Is a table body area that also carries an mOmitFooter flag, false when built from properties.
 * clone makes a new footer with its own copy of the combined rectangle and a fresh AreaInfo. It
 * shares the direction, edge and border objects and copies only the fields it lists.
 */
package oracle.xdo.template.fo.area;

import oracle.xdo.generator.Generator;
import oracle.xdo.template.fo.datatype.CombinedRectangle;
import oracle.xdo.template.fo.datatype.FOProperties;

/**
 * Table Footer Area
 */
public class TableFooter extends TableBody
{
  public boolean mOmitFooter;

	public TableFooter()
	{}

	public TableFooter(AreaTree aTree, AreaInfo aInfo, FOProperties prop)
   {
      super(aTree, aInfo, prop);
      mOmitFooter = false;
   }

  @Override
  public Object clone() 
  {
    TableFooter tf = new TableFooter();

		tf.mPredefinedWidth   = mPredefinedWidth;
		tf.mPredefinedHeight  = mPredefinedHeight;
		// The clone starts with empty available info rather than the source's.
		tf.mAvailableInfo     = new AreaInfo();
		tf.mCombinedRect    = new CombinedRectangle(mCombinedRect);

		tf.mDir               = mDir;
		tf.mEdge              = mEdge;
		tf.mBorder            = mBorder;
    tf.mOmitFooter        = mOmitFooter;

		return tf;
  }

	@Override
	protected Generator.LayoutArea getAreaType()
	{
		return Generator.LayoutArea.TABLE_FOOTER;
	}
}
