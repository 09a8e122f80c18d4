package oracle.xdo.generator.pptmht;

import oracle.xdo.common.io.TmpWriter;

/**
 * Closes the HTML of a slide part opened by PPTMHTPageHeader.
 */
public class PPTMHTPageFooter
{
  /**
   * Closes the slide, div, body and html in the reverse order of opening. It must match what
   * PPTMHTPageHeader opens.
   */
  public void output(TmpWriter out)
  {
    out.println("</p:slide></div>");
    out.println("");
    out.println("</body>");
    out.println("");
    out.println("</html>");
    out.println("");
  }
}
