package oracle.xdo.flowgenerator.docx;

import java.text.Bidi;
import java.util.ArrayList;

/**
 * Splits text into runs of one direction with the Unicode bidirectional algorithm.
 */
public class BidiRunSplitter
{
  public static ArrayList splitIntoRuns(String text, boolean isRTLPara)
  {
    ArrayList runs = new ArrayList();
    if (text == null || text.length() == 0)
      return runs;
    Bidi bidi = new Bidi(text, isRTLPara ? Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT
                                         : Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
    for (int i = 0; i < bidi.getRunCount(); i++)
      runs.add(new RunString(text.substring(bidi.getRunStart(i), bidi.getRunLimit(i)),
                             (bidi.getRunLevel(i) & 1) != 0));
    return runs;
  }
}
