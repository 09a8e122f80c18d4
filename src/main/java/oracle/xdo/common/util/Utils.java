package oracle.xdo.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import oracle.xdo.common.log.Logger;

public class Utils
{
  /** Closes c if not null; a failure is only logged. */
  public static void safeClose(Closeable c)
  {
    if (c == null)
      return;
    try
    {
      c.close();
    }
    catch (IOException e)
    {
      Logger.log(e, 1);
    }
  }

  /** A copy of the object and all it refers to, made by serialization. */
  public static Object deepCopyObject(Serializable obj)
  {
    try
    {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(buf);
      out.writeObject(obj);
      out.close();
      return new ObjectInputStream(new ByteArrayInputStream(buf.toByteArray())).readObject();
    }
    catch (Exception e)
    {
      Logger.log(e);
      return null;
    }
  }
}
