package oracle.xdo.generator.pseudo;

import oracle.xdo.flowgenerator.docx.DOCXGenerator;

/**
 * Lays the formatted document out as a Word document (DOCX).
 */
public class FlowDOCXGenerator extends FlowLayoutGenerator
{
  /**
   * The flow writer set here decides the output format, DOCX.
   */
  public FlowDOCXGenerator()
  {
    mFlow = new DOCXGenerator();
  }
}
