/*
 * Represents a leaf summary that reports itself as not composite; it passes false as the base
 * constructor's last argument, and its depth and indent offset start at 0 and are not set here.
 */
package oracle.xdo.template.online.dms.dataquery;

import java.util.List;
import java.util.logging.Logger;

import oracle.xdo.template.online.dms.common.DMSLoggerManager;

public class SimpleSummary extends Summary
{
    /** Simple retrieval to the logger. */
  protected static Logger sLog =
    DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.dataquery");

    int mDepth = 0;
    int mIndentOffset = 0;
    public SimpleSummary(ComponentPresenter compView, 
                         Object idObject, String fieldID,
                            List<Integer> indices, int level)
    {
        super(compView, idObject, fieldID, indices, level, false);
    }

    public boolean isComposite() {
      return false;
    }
}
