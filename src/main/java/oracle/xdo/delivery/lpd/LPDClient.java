package oracle.xdo.delivery.lpd;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;

import oracle.xdo.delivery.DeliveryUtil;

/**
 * LPD Client.
 * Please use LPDRequest and LPDResponse.
 * Only the "Receive a printer job" and "Send queue state (short)" commands
 * send anything to the printer; the other commands only open and close the connection.
 */
public class LPDClient
{

  private static final String ISO8859_1 = "ISO-8859-1";

  private Hashtable mProps;

  public LPDClient()
  {
  }


  /**
   * Opens one connection per call and sends one LPD command. The result is never thrown: failures
   * return STATUS_REQUEST_FAILED with the stack trace as the message.
   */
  public LPDResponse submit(LPDRequest request)
  {
    Socket sock = null;
    OutputStream sockOut = null;
    InputStream fileIn = null;
    InputStream sockIn = null;
    File file = null;
    LPDResponse res = new LPDResponse();
    DeliveryUtil.log(this, "submit(): called." , 1, mProps);

    // Pads the job number to at least three digits, e.g. 7 becomes "007" and 42 becomes "042";
    // numbers of four or more digits are sent unchanged.
    String jobno = request.getJobNumber() + "";
    if (jobno.length() == 1)
    {
      jobno = "00" + jobno;
    }
    else if (jobno.length() == 2)
    {
      jobno = "0" + jobno;
    }
    DeliveryUtil.log(this, "submit(): job number : " + jobno , 1, mProps);

    try
    {
      DeliveryUtil.log(this, "submit(): opening socket connection : " + 
                       "[host]=[" + request.getPrinterHost() + "], " +
                       "[port]=[" + request.getPrinterPort() + "], " +
                       "[printer name]=[" + request.getPrinterName() + "]", 1, mProps);
      res.setStatus(LPDConstants.STATUS_SENDING_REQUEST);
      sock = new Socket(request.getPrinterHost(), request.getPrinterPort());
      sockOut = sock.getOutputStream();
      sockIn = sock.getInputStream();

      // i/o streams for command #2: submit a job
      if (request.getCommand() == LPDConstants.COMMAND_RECEIVE_A_PRINTER_JOB)
      {
        DeliveryUtil.log(this, "submit(): start processing \"Receive a printer job\" command.", 1, mProps);
        
        file = new File(request.getFileName());
        if (!file.exists() || !file.canRead())
        {
          throw new LPDException("Cannot read file : " + file.getAbsolutePath());
        }
        // The size is cast to int, so files of 2 GB or more would report a wrong size in the data
        // file command.
        String fileSize = (int)file.length() + "";
        fileIn = new BufferedInputStream(new FileInputStream(file)); // use BufferedInputStream for IO performance
        // The control and data file names share the job number and host, so the printer can pair
        // them; the 'o'/'f' and 'U' lines refer to dfileName.
        String cfileName = "cfA" + jobno + request.getSourceHost();
        String dfileName = "dfA" + jobno + request.getSourceHost();
        int i = 0;
        int len = 0;

        // Step1: Receive a print job
        DeliveryUtil.log(this, "submit(): sending \"Receive a print job\" command.", 1, mProps);
        // Each subcommand must be acknowledged with a single zero byte before the next one is
        // sent; any other byte, or -1 at end of stream, aborts the job.
        sockOut.write(2);
        sockOut.write(request.getPrinterName().getBytes(ISO8859_1));
        sockOut.write(0x0a);
        sockOut.flush();
        i = sockIn.read();
        DeliveryUtil.log(this, "submit(): ack of \"Receive a print job\" : 0x" + Integer.toHexString(i), 1, mProps);
        if (i != 0)
        {
          DeliveryUtil.log(this, "submit(): received negative ack of \"Receive a print job\"", 1, mProps);
          throw new LPDException("received negative ack of \"Receive a print job\" : 0x" + Integer.toHexString(i));
        }
        DeliveryUtil.log(this, "submit(): received positive ack of \"Receive a print job\"", 1, mProps);

        // Step2: Receive control file
        // prepare control file
        ByteArrayOutputStream cfile = new ByteArrayOutputStream();
        // * H - Host name of the computer where the job originated.
        cfile.write(0x48); // 'H'
        cfile.write(request.getSourceHost().getBytes(ISO8859_1));
        cfile.write(0x0a);
        // * L Banner (identification) page. This entry is used only if the user requests a banner page. It contains the username of the person who requested the print job. It is up to the machine to
        // decide how to display this information. The printer is not required to print a banner page, even though the control file contains this command.
        if (request.useBanner() && request.getUserNameForBanner() != null)
        {
          cfile.write(0x4c); // 'L'
          cfile.write(request.getUserNameForBanner().getBytes(ISO8859_1));
          cfile.write(0x0a);
        }
        // * J Job name for the Banner page. It contains the name of the print job.
        if (request.getJobNameForBanner() != null)
        {
          cfile.write(0x4a); // 'J'
          cfile.write(request.getJobNameForBanner().getBytes(ISO8859_1));
          cfile.write(0x0a);
        }
        // * C Class name for the Banner page. It contains the class information.
        if (request.getClassForBanner() != null)
        {
          cfile.write(0x43); // 'C'
          cfile.write(request.getClassForBanner().getBytes(ISO8859_1));
          cfile.write(0x0a);
        }
        // *N Filename(s) of the data file(s) queued to be printed.
        cfile.write(0x4e); // 'N'
        cfile.write(request.getFileName().getBytes(ISO8859_1));
        cfile.write(0x0a);
        // * P User Identification line, which is used for accounting purposes and should appear only once on the line where it is needed.
        cfile.write(0x50); // 'P'
        cfile.write(request.getUserName().getBytes(ISO8859_1));
        cfile.write(0x0a);
        // * o, f These lines indicate the printer-specific preprocessing filter to be used to print this file: PostScript or formatted text.
        if (request.getFileType() == LPDConstants.FILE_TYPE_POSTSCRIPT)
        {
          cfile.write(0x6f); // 'o' - postscript
        }
        else if (request.getFileType() == LPDConstants.FILE_TYPE_FORMATTED_FILE)
        {
          cfile.write(0x66); // 'f' - plain text 
        }
        else
        {
          cfile.write(0x6f); // other types are sent as postscript
        }
        cfile.write(dfileName.getBytes(ISO8859_1));
        cfile.write(0x0a);
        // * U Files to be unlinked afterwards
        cfile.write(0x55); // 'U'
        cfile.write(dfileName.getBytes(ISO8859_1));
        cfile.write(0x0a);
        DeliveryUtil.log(this, "submit(): control file name used in the request : " + cfileName, 1, mProps);
        DeliveryUtil.log(this, "submit(): control file size : " + cfile.size(), 1, mProps);
        DeliveryUtil.log(this, "submit(): control file : \n" + cfile.toString(ISO8859_1), 1, mProps);
        // send control file
        DeliveryUtil.log(this, "submit(): sending \"Receive control file\" command.", 1, mProps);
        sockOut.write(2);
        // The length is the control file byte count as decimal ASCII, followed by a space and the
        // name.
        sockOut.write((cfile.size() + "").getBytes(ISO8859_1));
        sockOut.write(0x20);
        sockOut.write(cfileName.getBytes(ISO8859_1));
        sockOut.write(0x0a);
        sockOut.write(cfile.toByteArray());
        // A zero byte after the control file contents marks the end of the transfer.
        sockOut.write(0);
        sockOut.flush();
        i = sockIn.read();
        DeliveryUtil.log(this, "submit(): ack of \"Receive control file\" : 0x" + Integer.toHexString(i), 1, mProps);
        if (i != 0)
        {
          DeliveryUtil.log(this, "submit(): received nagative ack for \"Receive control file\"", 1, mProps);
          throw new LPDException("received negative ack of \"Receive control file\" : 0x" + Integer.toHexString(i));
        }
        DeliveryUtil.log(this, "submit(): received positive ack of \"Receive control file\"", 1, mProps);

        // Step3: Receive data file
        DeliveryUtil.log(this, "submit(): sending \"Receive data file\" command.", 1, mProps);
        DeliveryUtil.log(this, "submit(): data file name used in the request : " + dfileName, 1, mProps);
        DeliveryUtil.log(this, "submit(): data file : " + file.getAbsolutePath(), 1, mProps);
        DeliveryUtil.log(this, "submit(): data file size : " + fileSize, 1, mProps);
        // send command for receiving a data file
        sockOut.write(3);
        // The data file byte count announced here must equal the number of bytes sent below, or
        // the server will wait for more or reject the job.
        sockOut.write((fileSize + "").getBytes(ISO8859_1));
        sockOut.write(0x20);
        sockOut.write(dfileName.getBytes(ISO8859_1));
        sockOut.write(0x0a);
        sockOut.flush();
        // send data file
        i = 0;
        // Copies one byte at a time; the buffered input stream keeps this from becoming a system
        // call per byte.
        while ((i = fileIn.read()) != -1)
        {
          sockOut.write(i);
          len++;
        }
        sockOut.write(0); // a zero byte ends the data file, as after the control file
        sockOut.flush();
        // good we have sent the file
        DeliveryUtil.log(this, "submit(): data file has been sent : " + len + " bytes", 1, mProps);
        i = sockIn.read();
        DeliveryUtil.log(this, "submit(): ack of \"Receive data file\" : 0x" + Integer.toHexString(i), 1, mProps);
        if (i != 0)
        {
          DeliveryUtil.log(this, "submit(): received nagative ack for \"Receive data file\"", 1, mProps);
          throw new LPDException("received negative ack of \"Receive data file\" : 0x" + Integer.toHexString(i));
        }
        DeliveryUtil.log(this, "submit(): received positive ack for \"Receive data file\"", 1, mProps);
        fileIn.close();
        fileIn = null;
        DeliveryUtil.log(this, "submit(): done \"Receive a printer job\" command.", 1, mProps);
      }
      else if (
        (request.getCommand() == LPDConstants.COMMAND_PRINT_ANY_WAITING_JOBS) || 
        (request.getCommand() == LPDConstants.COMMAND_REMOVE_JOBS) || 
        (request.getCommand() == LPDConstants.COMMAND_SEND_QUEUE_STATE_LONG)
      )
      {
        // not supported; nothing is sent.
      }
      // i/o streams for command #3: get the status of the print queue in short form
      else if (request.getCommand() == LPDConstants.COMMAND_SEND_QUEUE_STATE_SHORT)
      {
        DeliveryUtil.log(this, "submit(): starting \"Send queue state (short)\" command.", 1, mProps);
        // 03 queue [list]\n
        DeliveryUtil.log(this, "submit(): sending \"Send queue state (short)\" command.", 1, mProps);
        // Only the first line of the reply is kept; reading stops at the first newline or at end
        // of stream.
        sockOut.write(3);
        sockOut.write(request.getPrinterName().getBytes(ISO8859_1));
        sockOut.write(32); // space
        sockOut.write(jobno.getBytes(ISO8859_1));
        sockOut.write(0x0a);
        sockOut.flush();
        int i = 0;
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        while ((i = sockIn.read()) != -1)
        {
          if (i == 0x0a)break;
          response.write(i);
        } 
        DeliveryUtil.log(this, "submit(): received the response for \"Send queue state (short)\" command : \n" + response.toString(ISO8859_1), 1, mProps);
        res.setMessage(response.toString(ISO8859_1));
        DeliveryUtil.log(this, "submit(): done \"Send queue state (short)\" command.", 1, mProps);
      } 
      DeliveryUtil.log(this, "submit(): closing socket connection.", 1, mProps);
      sockOut.close();
      sockIn.close();
      sock.close();
      sockOut = null;
      sockIn = null;
      sock = null;
      // Marks the request as accepted, not as succeeded; the job outcome on the printer is not
      // checked.
      res.setStatus(LPDConstants.STATUS_REQUEST_ACCEPTED);
      DeliveryUtil.log(this, "submit(): exiting.", 1, mProps);
    }
    catch (UnknownHostException e)
    {
      res.setStatus(LPDConstants.STATUS_REQUEST_FAILED);
      res.setMessage(getStackTrace(e));
      return res;
    } 
    catch (IOException e)
    {
      res.setStatus(LPDConstants.STATUS_REQUEST_FAILED);
      res.setMessage(getStackTrace(e));
      return res;
    } 
    catch (LPDException e)
    {
      res.setStatus(LPDConstants.STATUS_REQUEST_FAILED);
      res.setMessage(getStackTrace(e));
      return res;
    } 
    finally
    {
      // Closes whatever was opened before an error; each close ignores its own failure so the rest
      // still run.
      if (fileIn != null)
      {
        try 
        {
          fileIn.close();
        } 
        catch (Exception e)
        {
        }
      }
      if (sockIn != null)
      {
        try 
        {
          sockIn.close();
        } 
        catch (Exception e)
        {
        }
      }
      if (sockOut != null)
      {
        try 
        {
          sockOut.close();
        } 
        catch (Exception e)
        {
        }
      }
      if (sock != null)
      {
        try 
        {
          sock.close();
        } 
        catch (Exception e)
        {
        }
      }
      fileIn = null;
      sockOut = null;
      sockIn = null;
      sock = null;
    }
    return res;
  }

  public Hashtable getProperties()
  {
    return mProps;
  }


  public void setProperties(Hashtable props)
  {
    mProps = props;
  }

  /**
   * Returns the full stack trace of e as text so it can be placed in a response message.
   */
  public static String getStackTrace(Throwable e)
  {
    StringWriter sw = null;
    PrintWriter pw = null;
    try 
    {
      sw = new StringWriter();
      pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      pw.flush();
      pw.close();
      String s = sw.toString();
      sw = null;
      pw = null;
      return s;
    }
    finally 
    {
      sw = null;
      pw = null;
    }
  }
}
