package oracle.xdo.generator.pseudo;

import oracle.xdo.flowgenerator.rtf.RTFGenerator;

/**
 * Lays the formatted document out as RTF.
 */
public class FlowRTFGenerator extends FlowLayoutGenerator
{
  public FlowRTFGenerator()
  {
    // The flow writer set here decides the output format, RTF.
    mFlow = new RTFGenerator();
  }
}
