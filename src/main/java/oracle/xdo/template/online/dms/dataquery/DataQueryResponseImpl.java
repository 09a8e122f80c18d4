/*
 * Holds a name-to-object property map and a single selection that answers row, column and data
 * queries by delegating to a component presenter. The selection takes the presenter's updated row
 * and column index lists at construction. It uses them to turn display positions into presenter
 * indices and to report counts. Missing data is replaced with a list of NaN values sized to the
 * datum count, and longer value lists are cut to that count.
 */
package oracle.xdo.template.online.dms.dataquery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.xdo.template.online.dms.api.DataQueryResponse;
import oracle.xdo.template.online.dms.common.DataQueryException;
import oracle.xdo.template.online.dms.common.TreeNode;

/**
 * This class implements DataQueryResponse.
 * 
 */
public class DataQueryResponseImpl implements DataQueryResponse {

  private Map<String, Object> properties = new HashMap<String, Object>();
  private Selection mSelection = null;

  public DataQueryResponseImpl(ComponentPresenter presenter) {
      mSelection = new SelectionImpl(presenter);
  }

    /**
     * Reads the presenter through the inner selection; the cast holds because the constructor
     * always creates a SelectionImpl.
     */
    public ComponentPresenter getComponentPresenter() {
        ComponentPresenter compPresenter = 
                                      ((SelectionImpl)mSelection).mComponentPresenter;
        return compPresenter;
    }

  public String[] getPropertyNames() {
    // Returns the current keys as a new array.
    return properties.keySet().toArray(new String[0]);
  }

  public boolean containsProperty(String name) {
    return properties.containsKey(name);
  }

  public Object getProperty(String name) {
    return properties.get(name);
  }

  public void setProperty(String name, Object value) {
    properties.put(name, value);
  }

  public void removeProperty(String name) {
    properties.remove(name);
  }

  public Selection getSelection() {
    return mSelection;
  }

  /**
   * Switches the presenter into debug mode before printing, and that mode stays set afterwards.
   */
  public void printJson() {
    System.out.println(((SelectionImpl)mSelection).getJsonOutput());
  }

    public String serializeJson() {
        return ((SelectionImpl)mSelection).serializeJson();
    }

  public class SelectionImpl implements Selection {

      private ComponentPresenter mComponentPresenter = null;
      private List<Object> mNulls = null;
    List<Integer> mUpdatedRowIndices = null;
    List<Integer> mUpdatedColumnIndices = null;
    SelectionImpl(ComponentPresenter presenter) {
      mComponentPresenter = presenter;
      mUpdatedRowIndices = presenter.getUpdatedRowIndices();
      mUpdatedColumnIndices = presenter.getUpdatedColumnIndices();
      // The NaN placeholder list is built only for a positive datum count; otherwise mNulls stays
      // null.
      int datumCnt = mComponentPresenter.getDatumCount();
      if(datumCnt > 0) {
        mNulls = new ArrayList<Object>(datumCnt);
        for(int k = 0; k < datumCnt; k++) {
          mNulls.add(Double.NaN);
        }
      }
    }

    public ComponentPresenter getComponentPresenter() {
        return mComponentPresenter;
    }

    public String getJsonOutput() {
        mComponentPresenter.setDebugMode(true);
        return mComponentPresenter.toJson();
    }

    public String serializeJson() {
        return mComponentPresenter.getComponentView().serializeJson();
    }
    public TreeNode<Selection.Field> getRows() {
      return  mComponentPresenter.getRowTreeRoot();
    }

    public TreeNode<Selection.Field> getColumns() {
      return mComponentPresenter.getColumnTreeRoot();
    }

    public List<Object> getData(Selection.Field rowField,
                                Selection.Field columnField)
      throws DataQueryException
    {

      List<Object> vals = 
        mComponentPresenter.getData((Summary)rowField, (Summary)columnField);
      // The same mNulls list is handed out for every missing cell; with a datum count of 0, the
      // null from the presenter is returned as it is.
      if(vals == null) {
        int datumCount = mComponentPresenter.mDatumCount;
        if(datumCount > 0) {
            vals = mNulls;
        }
      } else if(vals.size() > mComponentPresenter.mDatumCount) {
          // keep only the first mDatumCount values
        return vals.subList(0, mComponentPresenter.mDatumCount);
      }
      return vals;
    }

      public List<Object> getData(int rowIndex,
                                  int columnIndex) throws DataQueryException
      {
          // A position is mapped through the updated index list only when the list has an entry
          // for it, so with [1, 3] position 1 maps to 3, while position 5 passes through
          // unchanged.
          rowIndex = mUpdatedRowIndices != null &&
              mUpdatedRowIndices.size() > rowIndex ?
              mUpdatedRowIndices.get(rowIndex) : rowIndex;
          columnIndex = mUpdatedColumnIndices != null &&
              mUpdatedColumnIndices.size() > columnIndex ?
              mUpdatedColumnIndices.get(columnIndex) : columnIndex;          
          List<Object> vals = 
              mComponentPresenter.getData(rowIndex, columnIndex);
          if(vals == null) {
              int datumCount = mComponentPresenter.mDatumCount;
              if(datumCount > 0) {
                  vals = mNulls;
              }
          } else if(vals.size() > mComponentPresenter.mDatumCount) {
          // keep only the first mDatumCount values
              return vals.subList(0, mComponentPresenter.mDatumCount);
          }
          return vals;
      }

      public int getRowCount() {
          int rowCnt = mComponentPresenter.getRowCount();
          // When the updated index list exists, its size replaces the presenter's count, so [1, 3]
          // reports 2 rows.
          if(mUpdatedRowIndices != null) {
              rowCnt  = mUpdatedRowIndices.size();
          }
          return rowCnt;
      }

      public int getColumnCount() {
          int colCnt = mComponentPresenter.getColumnCount();
          if(mUpdatedColumnIndices != null) {
              colCnt = mUpdatedColumnIndices.size();
          }
          return colCnt;
      }
  }
}
