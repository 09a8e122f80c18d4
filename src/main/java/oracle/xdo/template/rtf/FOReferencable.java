/*
 * A transformable object that can also be given an integer start point.
 */
package oracle.xdo.template.rtf;

public interface FOReferencable extends FOTransformable 
{
	void setStartPoint(int startPoint);
}
