/*
 * Presents a DataSet through the InputStream interface; the constructor keeps the set and an empty
 * text buffer, and read returns 0 on every call.
 */
package oracle.xdo.template.mobile.dms.dataset;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DataSetInputStream extends InputStream
{

  private class State
  {

    int row;
    int column;
  }

  private DataSet mDS=null;
  private int level;
  ArrayList<State> state;

  private StringBuffer buffer=null;

  public DataSetInputStream(DataSet ds)
  {
    mDS=ds;
    buffer=new StringBuffer();
  }

  public int read() throws IOException
  {


    return 0;
  }

}
