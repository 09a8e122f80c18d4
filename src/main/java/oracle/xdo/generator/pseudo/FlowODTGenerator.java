package oracle.xdo.generator.pseudo;

import oracle.xdo.flowgenerator.odt.ODTGenerator;

/**
 * Lays the formatted document out as an OpenDocument text (ODT).
 */
public class FlowODTGenerator extends FlowLayoutGenerator
{
  public FlowODTGenerator()
  {
    // The flow writer set here decides the output format, ODT.
    mFlow = new ODTGenerator();
  }
}
