/*
 * Carries one string of PDF drawing operators along with the names of the pattern and shading
 * resources that string uses, kept in two Vectors that start empty.
 */
package oracle.xdo.svg;

import java.util.Vector;

public class PDFDrawingString extends PDFCommandString
{
  private String _commands;
  private Vector _patterns = new Vector(5);
  private Vector _shadings = new Vector(5);

  public PDFDrawingString(String commands)
  {
    super(TYPE_DRAWING_COMMAND);
    _commands = commands;
  }

  public void setCommands(String commands)
  {
    _commands = commands;
  }

  public String getCommands()
  {
    return _commands;
  }

  public void addPatternResource(String res)
  {
    _patterns.addElement(res);
  }

  /**
   * Replaces the Vector outright, so names added earlier through addPatternResource are dropped
   * and the caller's Vector is shared from then on.
   */
  public void setPatternResource(Vector res)
  {
    _patterns = res;
  }

  public Vector getPatternResource()
  {
    return _patterns;
  }
  
  public void addShadingResource(String res)
  {
    _shadings.addElement(res);
  }
  
  public void setShadingResource(Vector res)
  {
    _shadings = res;
  }
  
  public Vector getShadingResource()
  {
    return _shadings;
  }
}
