package oracle.xdo.template.fo.datatype;

import java.io.Serializable;

  public final class Edge implements Serializable
  {
    /**
     * Edges are numbered 1..4 clockwise from the top; 0 is reserved for an invalid edge.
     */
    public static final byte TOP = 1;
    public static final byte LEFT = 2;
    public static final byte BOTTOM = 3;
    public static final byte RIGHT = 4;
    
    /**
     * the byte index that the edge-before in the current
     *  direction points to
     */
    public byte mEdgeBeforeIdx;  //reference to the value
    /**
     * the byte index that the edge-after in the current
     *  direction points to
     */
    public byte mEdgeAfterIdx;   //reference to the value
    /**
     * the byte index that the edge-start in the current
     *  direction points to
     */
    public byte mEdgeStartIdx;   //ref to the value
    /**
     * the byte index that the edge-end in the current
     *  direction points to
     */
    public byte mEdgeEndIdx;     //ref to the value

    public Edge()
    {
      resetEdges();
    }

    /**
     *
     * @param dir the Direction to use to rearrange
     *  the edges.
     */
    public Edge(Direction dir)
    {
      rearrangeEdges(dir);
    }

    public void resetEdges()
    {        
        //Once the border is initialized the edges values should be set
        mEdgeStartIdx = LEFT; //edgeStartIdx - initially left (for ltr)
        mEdgeBeforeIdx = TOP; //edgeBeforeIdx - initially top(ltr)
        mEdgeEndIdx = RIGHT; //edgeEndIdx
        mEdgeAfterIdx = BOTTOM; //edgeAfterIdx
    }

    public void rearrangeEdges(Direction dir)
    {
        //reset edge index values first:
        resetEdges();

        //Rearrange the edges values
        if(dir.getInlineDir()==Direction.RL)
        {
            mEdgeStartIdx = RIGHT;
            mEdgeEndIdx = LEFT;
        }

        //top to bottom inline direction
        if(dir.getInlineDir()==Direction.TB)
        {
            mEdgeStartIdx = TOP;
            mEdgeEndIdx = BOTTOM;
        }

        /*
         * bottom to top inline direction (counter-clockwise)
         */
        if(dir.getInlineDir()==Direction.BT)
        {
            mEdgeStartIdx = BOTTOM;
            mEdgeEndIdx = TOP;
        }

        /*
         * Begin block direction
         * (top to bottom is the reset default):
         */
        if(dir.getBlockDir()==Direction.RL)
        {
            mEdgeBeforeIdx = RIGHT;
            mEdgeAfterIdx = LEFT;
        }

        // Direction.LR is 0; this branch runs whenever the block value is 0.
        if(dir.getBlockDir()==Direction.LR)
        {
            mEdgeBeforeIdx = LEFT;
            mEdgeAfterIdx = RIGHT;
        }

        /*
         * for counter-clockwise normal:
         */
        if(dir.getBlockDir()==Direction.BT)
        {
            mEdgeBeforeIdx = BOTTOM;
            mEdgeAfterIdx = TOP;
        }

    }
    
    /**
     * hashCode returns the hashbased on the order of the edges
     * - should be unique to each possible value
     * @return
     */
    public int hashCode()
    {
        //each edge has its own value up to 4, so use one decimal digit per edge
        return (mEdgeBeforeIdx*1000)+(mEdgeAfterIdx * 100)+(mEdgeStartIdx*10)+(mEdgeEndIdx);
    }

    /**
     * Returns 0 for any input outside 1..4.
     */
    public static byte gePrevEdge(int edge)
    {
    switch (edge)
      {
      //previous of top is right.  previous of left is top.
      //previous of bottom is left.  previous of right is bottom.      
      case TOP : return RIGHT;
      case LEFT : return TOP;
      case BOTTOM : return LEFT;
      case RIGHT : return BOTTOM;
      }
    //not a valid edge
    return 0;
  }
  
  /**
   * The inverse of gePrevEdge; returns 0 for any input outside 1..4.
   */
  public static byte geNextEdge(int edge)
  {
    //next of top is left.  next of left is bottom.
    //next of bottom is right.  next of right is top.      
    switch (edge)
    {
      case TOP : return LEFT;
      case LEFT : return BOTTOM;
      case BOTTOM : return RIGHT;
      case RIGHT : return TOP;
    }
    //not a valid edge
    return 0;
  }
  
  
  }
