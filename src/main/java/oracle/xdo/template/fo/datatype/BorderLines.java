package oracle.xdo.template.fo.datatype;

import java.util.Vector;

import oracle.xdo.generator.Generator;

/**
 * Collects the plain border lines of a table so they are drawn in one pass.
 */
public class BorderLines
{
  private Vector mLines = new Vector();

  public void add(BLine line)
  {
    mLines.addElement(line);
  }

  public void draw(Generator gen)
  {
    for(int i = 0; i < mLines.size(); i++)
      ((BLine)mLines.elementAt(i)).draw(gen);
    // The list is emptied after drawing, so the next call draws only the lines added since.
    mLines.removeAllElements();
  }
}
