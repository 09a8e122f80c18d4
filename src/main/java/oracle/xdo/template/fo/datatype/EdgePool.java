/*
 * Hands out Edge objects per Direction, keying a Hashtable with one reused sample Edge and caching
 * a new Edge(dir) on a miss.
 */
package oracle.xdo.template.fo.datatype;

import java.util.Hashtable;

public class EdgePool
{
  private Hashtable mEdges = new Hashtable();
  private Edge mSample = new Edge();
  private boolean mFlowFlag = false;

  public EdgePool()
  {


  }

  public void setFlowFlag(boolean flag)
  {
    mFlowFlag = flag;
  }

  public Edge getEdge(Direction dir)
  {
    mSample.resetEdges();

    // With the flow flag set, the reset shared sample itself is returned and nothing is cached.
    if(mFlowFlag == true) return mSample;

    mSample.rearrangeEdges(dir);

    Edge edge = (Edge)mEdges.get(mSample);
    if(edge == null)
    {
      edge = new Edge(dir);
      mEdges.put(mSample, edge);
    }

    return edge;
  }

}
