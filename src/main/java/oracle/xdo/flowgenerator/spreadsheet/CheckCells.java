package oracle.xdo.flowgenerator.spreadsheet;

import java.util.HashMap;

import oracle.xdo.common.log.Logger;

/**
 * CheckCells check used cells, to avoid addition of overlapping cells which causes error.
 */
public class CheckCells {

  /**
   * The map is static, so every instance shares the same occupied-cell record until clear() is
   * called.
   */
  private static HashMap<String, MyCell> mCells = new HashMap<String, MyCell>();

  /** add a new cell */
  public void addCell(int col, int row, int spanc, int spanr) {
    String id = this.genID(col, row);

    MyCell mycell = mCells.get(id);
    // If a cell is added again at the same origin with the same span, it is accepted and the
    // covered cells are checked again.
    if (mycell == null) {
      mycell = new MyCell(spanc, spanr);
      mCells.put(id, mycell);
    } else {
      // the cell is already known with a different span.
      if (mycell.mSpanCol != spanc || mycell.mSpanRow != spanr) {
        Logger.log(this, "cells c=" + col + ", r=" + row + 
                   ", span-col (old) " + mycell.mSpanCol + " != (new) " + spanc +
                   " or span-row (old) " + mycell.mSpanRow + " != (new) " + spanr, 5);
        return;
      }
    }

    // check the cells covered by the span.
    for (int c = 0; c < spanc; c++) {
      for (int r = 0; r < spanr; r++) {
        if (c != 0 || r != 0) {
          id = genID(col + c, row + r);
          mycell = mCells.get(id);
          if (mycell != null) {
            Logger.log(this, "cells col " + (col + c) + " row " + (row + r) + " already occupied.", 5);
            return;
          }
        }
      }
    }
    
    
  }

  /** clear used cell information and start new */
  public void clear() {
    mCells.clear();
  }
  
  private String genID(int col, int row) {
    // An underscore separates the two numbers so that pairs such as (1,23) and (12,3) get
    // different keys.
    return String.valueOf(col) + "_" + String.valueOf(row);
  }

  static class MyCell {
    int mSpanCol = 1;
    int mSpanRow = 1;
    
    public MyCell(int spanCol, int spanRow) {
      mSpanCol = spanCol;
      mSpanRow = spanRow;
    }
  }

}
