// Stand-in for an LPD print server (RFC 1179), for the lpd delivery tests and trials. It takes
// "receive a printer job" and stores the job's control and data files in <dir>/<queue>/, and
// answers "send queue state" with the names of the files of the queue. It prints nothing.
// Start: java hosts.LPDReceiver <port> <dir>
package hosts;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class LPDReceiver implements Runnable
{
  private final ServerSocket mServer;
  private final File mDir;

  public LPDReceiver(int port, File dir) throws IOException
  {
    mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    mDir = dir;
  }

  public static void main(String[] args) throws IOException
  {
    new LPDReceiver(Integer.parseInt(args[0]), new File(args[1])).run();
  }

  public int getPort()
  {
    return mServer.getLocalPort();
  }

  public void start()
  {
    Thread t = new Thread(this, "LPDReceiver");
    t.setDaemon(true);
    t.start();
  }

  public void stop() throws IOException
  {
    mServer.close();
  }

  public void run()
  {
    while (!mServer.isClosed())
    {
      try (Socket s = mServer.accept())
      {
        serve(new DataInputStream(s.getInputStream()), s.getOutputStream());
      }
      catch (IOException e)
      {
      }
    }
  }

  private void serve(DataInputStream in, OutputStream out) throws IOException
  {
    int command = in.read();
    String[] args = readLine(in).split(" ");
    File queue = new File(mDir, new File(args[0]).getName());
    if (command == 3)
    {
      String[] files = queue.list();
      out.write((args[0] + ": " + (files == null ? "no entries" : Arrays.toString(files)) + "\n").getBytes("ISO-8859-1"));
      return;
    }
    out.write(command == 2 ? 0 : 1);
    queue.mkdirs();
    // subcommands 02 (control file) and 03 (data file): "count name\n", count bytes, a zero byte
    for (int sub = in.read(); command == 2 && (sub == 2 || sub == 3); sub = in.read())
    {
      String[] a = readLine(in).split(" ", 2);
      byte[] b = new byte[Integer.parseInt(a[0])];
      // RFC 1179 has the server acknowledge the subcommand line before the file's bytes follow;
      // this stub sends nothing there, only one byte after the trailing zero.
      in.readFully(b);
      if (in.read() != 0)
      {
        out.write(1);
        return;
      }
      try (FileOutputStream f = new FileOutputStream(new File(queue, new File(a[1]).getName())))
      {
        f.write(b);
      }
      out.write(0);
    }
  }

  private static String readLine(InputStream in) throws IOException
  {
    StringBuilder sb = new StringBuilder();
    for (int c = in.read(); c != '\n' && c != -1; c = in.read())
      sb.append((char) c);
    return sb.toString();
  }
}
