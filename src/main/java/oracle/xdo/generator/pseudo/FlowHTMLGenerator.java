package oracle.xdo.generator.pseudo;

import oracle.xdo.flowgenerator.html.HTMLGenerator;

/**
 * Lays the formatted document out as one HTML page.
 */
public class FlowHTMLGenerator extends FlowLayoutGenerator
{
  public FlowHTMLGenerator()
  {
    // FlowPagedHTMLGenerator replaces this writer in its own constructor, after this runs.
    mFlow = new HTMLGenerator();
  }
}
