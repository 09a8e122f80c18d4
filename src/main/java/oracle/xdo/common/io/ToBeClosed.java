package oracle.xdo.common.io;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Vector;

import oracle.xdo.common.log.Logger;

/**
 * Closes the system resources held by the registered objects in the same
 * order as they were added.
 */
public class ToBeClosed {

  /**
   * Holds the registered streams, readers, writers and files. Duplicates and nulls are allowed; a
   * null is skipped.
   */
  private Vector mArray;
  public ToBeClosed() {
    mArray = new Vector ();
  }

  public void add (OutputStream obj) 
  {
    mArray.addElement (obj);
  }

  public void add (InputStream obj) 
  {
    mArray.addElement (obj);
  }

  public void add (File obj) 
  {
    mArray.addElement (obj);
  }

  public void add (Reader obj) 
  {
    mArray.addElement (obj);
  }

  public void add (Writer obj) 
  {
    mArray.addElement (obj);
  }

  /**
   * Cleans and closes objects.
   * The order of cleansing and closing objects is the order of addition.
   * First, close objects such as OutputStream, InputStream, Reader, Writer.
   * Second, clean objects such as File, which is deleted.
   * It also clears internal buffer away.
   */
  public void cleanAndCloseAll() 
  {
    int size = mArray.size();
    int i;
    for (i=0; i<size; i++) {
      Object obj = mArray.elementAt (i);
      if (obj == null) continue;
      if (obj instanceof OutputStream) {
        OutputStream tobj = (OutputStream) obj;
        // Close failures are ignored so that one failure does not stop the rest from being closed.
        try {
          tobj.close ();
        } catch (Exception e) {
        }
        // Nulling the slot marks this object as done, so the second pass only sees the files that
        // remain.
        mArray.setElementAt (null, i);
      } else if (obj instanceof InputStream) {
        InputStream tobj = (InputStream) obj;
        try {
          tobj.close ();
        } catch (Exception e) {
        }
        mArray.setElementAt (null, i);
      } else if (obj instanceof Reader) {
        Reader tobj = (Reader) obj;
        try {
          tobj.close ();
        } catch (Exception e) {
        }
        mArray.setElementAt (null, i);
      } else if (obj instanceof Writer) {
        Writer tobj = (Writer) obj;
        try {
          tobj.close ();
        } catch (Exception e) {
        }
        mArray.setElementAt (null, i);
      } else if (obj instanceof File) {
        // this is handled in the subsequent phase
        // still keep the object here
      } else {
        // An unsupported type is only logged and then dropped by the clear() at the end.
        Logger.log(this, "Unable to close object of type " +
          obj.getClass().getName(), 5);
      }
    }
    for (i=0; i<size; i++) {
      Object obj = mArray.elementAt (i);
      if (obj == null) continue;
      if (obj instanceof File) {
        File tobj = (File) obj;
        try {
          tobj.delete ();
        } catch (Exception e) {
        }
        mArray.setElementAt (null, i);
      }
    }
    // Registrations are discarded, so a second call does nothing until new objects are added.
    mArray.clear ();
  }
}
