/*
 * Shape-group instruction that keeps its child shapes and nested groups in parse order; setShp and
 * setShpgrp each create a child, make it the active extension at the current level, and append it.
 */
package oracle.xdo.template.rtf.shape;

import java.util.Vector;

public class RTFShapeGroupInstruction extends RTFShapeInstruction
{
  protected Vector mShapes= new Vector(10);

  public RTFShapeGroupInstruction(Object provider)
  {
    super(provider);
  }

  public Vector getShapes(){ return mShapes; }

  public void setShp()
  {
    mExt = new RTFShape();
    ( (RTFShape) mExt).setProvider(mProvider);
    mExtLevel = mLevel;
    mShapes.addElement(mExt);
  }

  public void setShpgrp()
  {
    mExt = new RTFShapeGroup();
    ( (RTFShapeGroup) mExt).setProvider(mProvider);
    mExtLevel = mLevel;
    mShapes.addElement(mExt);
  }
}
