package oracle.xdo.template.fo.datatype;

import java.math.BigDecimal;

/**
 * Running page-total amounts of one variable: the amount carried forward on the current page
 * and the amount brought forward from the pages before it.
 */
public class CarryForwardContainer
{
  public BigDecimal mCarryForward = BigDecimal.ZERO;
  public BigDecimal mBroughtForward = BigDecimal.ZERO;
  private boolean   mLastPage;

  /**
   * Amounts are summed on the current page's carried amount and are not added to the
   * brought-forward amount.
   */
  public void addCarryForard(BigDecimal value)
  {
    mCarryForward = mCarryForward.add(value);
  }

  /** The carried amount becomes the brought-forward amount of the next page. */
  public void updateBroughtForward()
  {
    mBroughtForward = mCarryForward;
  }

  public void reset()
  {
    // Drops what was added on the page since the last updateBroughtForward, for a page that is
    // laid out again.
    mCarryForward = mBroughtForward;
  }

  public boolean isLastPage()
  {
    return mLastPage;
  }

  public void setLastPage()
  {
    mLastPage = true;
  }

  public void unsetLastPage()
  {
    mLastPage = false;
  }
}
