/*
 * Builds SSH connection-layer requests (channel open, channel requests, shell, exec,
 * pseudo-terminal, EOF and close), sends them through one MessageProcessor, and turns reply
 * packets back into typed message objects. Each request method builds a message object, serializes
 * it into a ByteArrayWriter and hands that to the processor. Methods that expect a reply pass the
 * returned bytes to processMessage and decide success from the parsed message type. processMessage
 * reads the type byte at a fixed packet offset and picks a message class for each known type,
 * returning null for empty input or an unknown type. Most build and send failures are rethrown as
 * SSHConnectionException, while openShell and executeCommand let any Exception through.
 */
package oracle.xdo.delivery.ssh2.connection;

import java.io.IOException;

import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.connection.messages.SshChannelOpen;
import oracle.xdo.delivery.ssh2.connection.messages.SshChannelRequest;
import oracle.xdo.delivery.ssh2.connection.messages.SshExecRequest;
import oracle.xdo.delivery.ssh2.connection.messages.SshGlobalRequest;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelClose;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelData;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelEOF;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelExtendedData;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelFailure;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelOpenConfirmation;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelSuccess;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelWindowAdjust;
import oracle.xdo.delivery.ssh2.connection.messages.SshShellRequest;
import oracle.xdo.delivery.ssh2.transport.MessageProcessor;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgDebug;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgIgnore;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgUnimplemented;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

public class ConnectionClient
{
  /**
   * Transport that every send and read in this class goes through; set once by the constructor and
   * never replaced.
   */
  private MessageProcessor mMessageProcessor; 
  
  public ConnectionClient(MessageProcessor pMessageProcessor)
  {
    mMessageProcessor = pMessageProcessor;
  }
  
  /**
   * Sends a channel-open request with the given channel type, local channel number, initial window
   * and maximum packet size. It returns the bytes from sendEncryptedMessage without parsing them,
   * so the caller decides from those bytes whether the open was confirmed. Both the build failure
   * and the send failure are rethrown with a fixed message and without the original exception.
   */
  public byte[] openChannel(String pChannelType, int pSenderChannel, int pInitialWindowSize, int pMaxPacketSize) 
                                                                          throws SSHConnectionException
  {
    SshChannelOpen channelOpen = new SshChannelOpen(pChannelType, pSenderChannel, pInitialWindowSize, pMaxPacketSize);
    ByteArrayWriter baw;
    byte res[] = null;
    
    //Send message
    try
    {
      baw = channelOpen.constructByteArray();
    }
    catch (Exception e)
    {
      throw new SSHConnectionException("Exception in creating channel open message");
    }
    try
    {
      res = mMessageProcessor.sendEncryptedMessage(baw);
    }
    catch (SshException e)
    {
      throw new SSHConnectionException("Exception in sending channel open message");
    }
    return res;
  }

  /**
   * Sends a request addressed to channel pRecvChannel, with pData as the opaque payload for that
   * request type, and logs the serialized request first. It returns the bytes from
   * sendEncryptedMessage unparsed; requestPseudoTerminal shows the intended use, passing that
   * result to processMessage.
   */
  public byte[] sendChannelRequest(int pRecvChannel, String pReqType, boolean pWantReply, byte[] pData) 
    throws SSHConnectionException
  {
    SshChannelRequest channelReq = new SshChannelRequest(pRecvChannel, pReqType, pWantReply, pData);
    ByteArrayWriter baw = null;
    
    try
    {
      baw = channelReq.constructByteArray();
    }
    catch (Exception e)
    {
      throw new SSHConnectionException("Exception in preparing data " + e.getMessage());
    }
    byte req[] = baw.toByteArray();
    try
    {
      // ISO-8859-1 maps every byte to exactly one character, so the whole packet, binary length
      // fields included, can be logged without decoding errors. The IOException caught here is the
      // checked UnsupportedEncodingException that this String constructor declares.
      DeliveryUtil.log(this, "Request is " + new String(req, "ISO-8859-1"), 1, null);
    }
    catch (IOException ioe)
    {
      throw new SSHConnectionException(ioe);
    }
    
    try
    {
      return mMessageProcessor.sendEncryptedMessage(baw);
    }
    catch (SshException e)
    {
      throw new SSHConnectionException("Exception in sending message " + e.getMessage());
    }
  }

  /**
   * Builds, logs and sends a channel request the same way as sendChannelRequest, but reads no
   * reply.
   */
  public void sendChannelRequestNoRead(int pRecvChannel, String pReqType, boolean pWantReply, byte[] pData) 
    throws SSHConnectionException
  {
    SshChannelRequest channelReq = new SshChannelRequest(pRecvChannel, pReqType, pWantReply, pData);
    ByteArrayWriter baw = null;
    
    try
    {
      baw = channelReq.constructByteArray();
    }
    catch (Exception e)
    {
      throw new SSHConnectionException("Exception in preparing data " + e.getMessage());
    }
    byte req[] = baw.toByteArray();
    try
    {
      DeliveryUtil.log(this, "Request is " + new String(req, "ISO-8859-1"), 1, null);
    }
    catch (IOException ioe)
    {
      throw new SSHConnectionException(ioe);
    }
    
    try
    {
      // Nothing is read back here, because the result of sendEncryptedMessage2 is not used. When
      // pWantReply is true, the caller must read the peer's reply itself.
      mMessageProcessor.sendEncryptedMessage2(baw);
    }
    catch (Exception e)
    {
      throw new SSHConnectionException("Exception in sending message " + e.getMessage());
    }
  }

  /*
   * Sends a shell message and then inspects the result till one of the following cases is encountered :
   * 	1) Message of type Channel Failure
   * 	2) Message of Channel Success 
   */
  public boolean openShell(int pSenderChannel) throws Exception
  {
    // The shell request is built with want-reply true, which is why the bytes returned below can
    // be parsed and classified as an answer.
    SshShellRequest shellRequest = new SshShellRequest(new UnsignedInteger32(pSenderChannel), true);
    
    ByteArrayWriter baw = shellRequest.constructByteArray();
    
    // The returned bytes are treated as the first reply packet and parsed into a message object by
    // processMessage.
    byte[] result = mMessageProcessor.sendEncryptedMessage(baw);
    
    DeliveryUtil.log(this, "Shell Result is " + new String(result, "ISO-8859-1"), 1, null);
    
    SSHMessage resultMsg = processMessage(result);
    
    // Process the result
    if ( resultMsg == null )
    {
      DeliveryUtil.log(this, "Unexpected Message received", 4, null);
      
      return false;
    }
    else if ( resultMsg.getMessageType() == 100 )
    {
      DeliveryUtil.log(this, "Starting a shell failed", 5, null);
      
      return false;
    }
    else if ( resultMsg.getMessageType() == 99 )
    {
      DeliveryUtil.log(this, "Starting a shell succeeded", 1, null);
      
      return true;
    }
    else if ( resultMsg.getMessageType() == 91 )
    {
      DeliveryUtil.log(this, "Open Confirmation", 1, null);
      
      return true;
    }
    else if ( resultMsg.getMessageType() == 92 )
    {
      DeliveryUtil.log(this, "Open Failure", 1, null);
      
      return false;
    }
    else if ( resultMsg.getMessageType() == 93 )
    {
      DeliveryUtil.log(this, "Window Adjust", 1, null);
    }
    else
    {
      if ( resultMsg != null )
      {
        DeliveryUtil.log(this, "Unexpected Message with type " + resultMsg.getMessageType(), 4, null);
      }
      else
      {
        DeliveryUtil.log(this, "Unexpected Message received", 4, null);
      }
      return false;
    }
    
    // Reads the next packet straight from the transport's input stream without sending anything.
    // Only this one extra packet is read, so the classification below is final.
    result = mMessageProcessor.readEncryptedMessage(mMessageProcessor.getTransportProtocolInputStream());
    
    DeliveryUtil.log(this, "Shell Result #2 is " + new String(result, "ISO-8859-1"), 1, null);
    
    resultMsg = processMessage(result);
    
    // Process the result
    if ( resultMsg == null )
    {
      DeliveryUtil.log(this, "Unexpected Message received", 4, null);
      
      return false;
    }
    else if ( resultMsg.getMessageType() == 100 )
    {
      DeliveryUtil.log(this, "Starting a shell failed", 4, null);
      
      return false;
    }
    else if ( resultMsg.getMessageType() == 99 )
    {
      DeliveryUtil.log(this, "Starting a shell succeeded", 1, null);
      
      return true;
    }
    else if ( resultMsg.getMessageType() == 91 )
    {
      DeliveryUtil.log(this, "Open Confirmation", 1, null);
      
      return true;
    }
    else if ( resultMsg.getMessageType() == 92 )
    {
      DeliveryUtil.log(this, "Open Failure", 1, null);
      
      return false;
    }
    else if ( resultMsg.getMessageType() == 93 )
    {
      DeliveryUtil.log(this, "Window Adjust", 1, null);
      
      return true;
    }
    else
    {
      if ( resultMsg != null )
      {
        DeliveryUtil.log(this, "Unexpected Message with type " + resultMsg.getMessageType(), 4, null);
      }
      else
      {
        DeliveryUtil.log(this, "Unexpected Message received", 4, null);
      }
      
      return false;
    }
  }
  
  /*
   * Sends an execute command message and returns the processed reply message.
   */
  public SSHMessage executeCommand(int pChannelID, String pCommandName) throws Exception
  {
    // The exec request carries want-reply true and the command string. The returned message is
    // null when the reply is empty or of an unrecognized type, so callers must check for null
    // before reading its type.
    SshExecRequest req1 = new SshExecRequest(pChannelID, true, pCommandName);
    
    ByteArrayWriter baw2 = req1.constructByteArray();
    
    byte[] result = mMessageProcessor.sendEncryptedMessage(baw2);
    
    DeliveryUtil.log(this, "Execute Cmd Result is " + new String(result, "ISO-8859-1"), 1, null);
    
    SSHMessage resultMsg = processMessage(result);
    
    return resultMsg;
  }
  
  /*
   * Sends a request pseudo terminal message and then inspects the result for one of the following cases :
   * 	1) Message of type Channel Failure
   * 	2) Message of Channel Success 
   */
  public boolean requestPseudoTerminal(int pChannelID, String pTerm, int pCols, int pRows, 
                                                   int pWidth, int pHeight, String pTerminalModes)
                                                          throws SSHConnectionException
  {
    DeliveryUtil.log(this, "Requesting pseudo terminal", 1, null);
    
    // pty-req payload layout: the terminal name string, then four 32-bit integers for columns,
    // rows, width and height, then the terminal modes string. The peer reads these fields in this
    // order, so the write order must not change.
    ByteArrayWriter baw = new ByteArrayWriter();
    
    try
    {
      baw.writeString(pTerm);
      baw.writeInt(pCols);
      baw.writeInt(pRows);
      baw.writeInt(pWidth);
      baw.writeInt(pHeight);
      baw.writeString(pTerminalModes);
    }
    catch (IOException ioe)
    {
      throw new SSHConnectionException("Exception in preparing msg " + ioe.getMessage());
    }
    
    // Sent with want-reply true, so the returned bytes are expected to hold the peer's success or
    // failure packet for this channel.
    byte result[] = sendChannelRequest(pChannelID, "pty-req", true, baw.toByteArray());
    
    try
    {
      DeliveryUtil.log(this, "Req Preudo Term res is " + new String(result, "ISO-8859-1"), 4, null);
    }
    catch (IOException ioe)
    {
      throw new SSHConnectionException(ioe);
    }
    
    SSHMessage receivedMsg = processMessage(result);
    
    // Only type 99 (channel success) grants the terminal. Type 100, any other type, or an empty
    // reply all give false.
    if ( receivedMsg == null )
    {
      DeliveryUtil.log(this, "Unexpected Message received", 4, null);
      
      return false;
    }
    else if ( receivedMsg.getMessageType() == 99 )
    {
      DeliveryUtil.log(this, "Channel opened successfully", 1, null);
      
      return true;
    }
    else if ( receivedMsg.getMessageType() == 100 )
    {
      DeliveryUtil.log(this, "Channel opening failed", 4, null);
      
      return false;
    }
    else
    {
      if ( receivedMsg != null )
      {
        DeliveryUtil.log(this, "Unexpected Message with type " + receivedMsg.getMessageType(), 4, null);
      }
      else
      {
        DeliveryUtil.log(this, "Unexpected Message received", 4, null);
      }
      return false;
    }
  }
  
  /**
   * Sends EOF and then CLOSE for channel pChannelID, in that order, so the peer is told no more
   * data will follow before the channel is closed. Neither send waits for a reply. The method
   * returns true once both sends succeed and otherwise throws SSHConnectionException, so it never
   * returns false.
   */
  public boolean closeChannel(int pChannelID) throws SSHConnectionException
  {
    ByteArrayWriter baw = null;
    
    SshMsgChannelEOF eofMsg = new SshMsgChannelEOF(new UnsignedInteger32(pChannelID));
    
    try
    {
      baw = eofMsg.constructByteArray();
    }
    catch (Exception e)
    {
      throw new SSHConnectionException("Exception in creating message " + e.getMessage());
    }
    
    try 
    {
      mMessageProcessor.sendEncryptedMessage2(baw);
    }
    catch (Exception e)
    {
      throw new SSHConnectionException("Exception in sending message " + e.getMessage());
    }
    
    SshMsgChannelClose closeChannel = new SshMsgChannelClose(new UnsignedInteger32(pChannelID));
    
    try
    {
      baw = closeChannel.constructByteArray();
    }
    catch (Exception e)
    {
      throw new SSHConnectionException("Exception in creating message " + e.getMessage());
    }
     
    try
    {
        mMessageProcessor.sendEncryptedMessage2(baw);
        return true;
    }
    catch (Exception e)
    {
      throw new SSHConnectionException("Exception in sending message " + e.getMessage());
    }
  }
  
  /* Processes as message received over the network and converts the received Byte Array to 
   * destination message class
   */
  
  public SSHMessage processMessage(byte pData[]) throws SSHConnectionException
  {
    // Empty input, such as a read that returned no bytes, gives null rather than an exception; the
    // callers in this class treat null as an unexpected message.
    if ( pData.length == 0 )
    {
      DeliveryUtil.log(this, "Returning as no bytes read", 4, null);
      return null;
    }
    
    // A packet is a 4-byte packet length, a 1-byte padding length, and then the payload, whose
    // first byte is the message type, so index 5 holds the type. For example, for the bytes 00 00
    // 00 0C 06 62 the length is 12, the padding is 6 and the type is 0x62 = 98, a channel request.
    int messageType = new Integer(pData[5]);
    
    ByteArrayReader bar = new ByteArrayReader(pData);
    
	UnsignedInteger32 payloadLength;
	try
	{
		// Reading the packet length and the padding length moves the reader to the payload, so the
		// single read in each branch below lands on the type byte.
		payloadLength = bar.readUINT32();
	}
	catch(IOException e)
	{
		 throw new SSHConnectionException("Exception in reading payload length");
	}
    byte paddingLength = (byte)bar.read();
      
    DeliveryUtil.log(this, "Payload Length is " + payloadLength, 1, null);
    DeliveryUtil.log(this, "Padding Length is " + paddingLength, 1, null);
    
    try
    {
      if ( messageType == 97 )
      {
        // Consumes the type byte, so msgID always equals messageType, and the reader handed to the
        // constructor is positioned just after it.
        int msgID = bar.read();
  
        DeliveryUtil.log(this, "Channel Close msg encountered and its ID is " + msgID, 1, null);
        
        SshMsgChannelClose closeChannelMsg = new SshMsgChannelClose(bar);
        
        return closeChannelMsg;
      }  
      else if ( messageType == 99 )
      {
        int msgID = bar.read();
  
        DeliveryUtil.log(this, "Channel Success msg encountered and its ID is " + msgID, 1, null);
        
        SshMsgChannelSuccess successMsg = new SshMsgChannelSuccess(bar);
        
        return successMsg;
      }  
      else if ( messageType == 98 )
      {
        int msgID = bar.read();
  
        DeliveryUtil.log(this, "Channel Request msg encountered and its ID is " + msgID, 1, null);
        
        SshChannelRequest channelReqMsg = new SshChannelRequest(bar);
        
        return channelReqMsg;
      }
      else if ( messageType == 100 )
      {
        int msgID = bar.read();
  
        DeliveryUtil.log(this, "Channel Failure msg encountered and its ID is " + msgID, 1, null);
        
        SshMsgChannelFailure failureMsg = new SshMsgChannelFailure(bar);
        
        return failureMsg;
      }
      else if ( messageType == 91 )
      {
        int msgID = bar.read();
  
        DeliveryUtil.log(this, "Channel Open Confirm msg encountered and its ID is " + msgID, 1, null);
        
        SshMsgChannelOpenConfirmation confirmMsg = new SshMsgChannelOpenConfirmation(bar);
        
        return confirmMsg;
      }
      else if ( messageType == 93 )
      {
        int msgID = bar.read();
  
        DeliveryUtil.log(this, "Channel Adjust msg encountered and its ID is " + msgID, 1, null);
        
        SshMsgChannelWindowAdjust adjustMsg = new SshMsgChannelWindowAdjust(bar);
        
        return adjustMsg;
      }
      else if ( messageType == 94 )
      {
        int msgID = bar.read();
  
        DeliveryUtil.log(this, "Channel Data msg encountered and its ID is " + msgID, 1, null);
        
        SshMsgChannelData dataMsg = new SshMsgChannelData(bar);
        
        return dataMsg;
      }
      else if ( messageType == 96 )
      {
        int msgID = bar.read();
  
        DeliveryUtil.log(this, "Channel EOF msg encountered and its ID is " + msgID, 1, null);
        
        SshMsgChannelEOF eofMsg = new SshMsgChannelEOF(bar);
        
        return eofMsg;
      }
      else if ( messageType == 95 )
      {
        int msgID = bar.read();
  
        DeliveryUtil.log(this, "Channel Extended Data msg encountered and its ID is " + msgID, 1, null);
        
        SshMsgChannelExtendedData dataMsg = new SshMsgChannelExtendedData(bar);
        
        return dataMsg;
      }
      else if ( messageType == 2 )
      {
        int msgID = bar.read();
  
        DeliveryUtil.log(this, "SSH Ignore msg encountered and its ID is " + msgID, 1, null);
        
        SshMsgIgnore ignoreMsg = new SshMsgIgnore(bar);
        
        return ignoreMsg;
      }
      else if ( messageType == 3 )
      {
        int msgID = bar.read();
  
        DeliveryUtil.log(this, "SSH Unimplemented msg encountered and its ID is " + msgID, 1, null);
        
        SshMsgUnimplemented unimplementedMsg = new SshMsgUnimplemented(bar);
        
        return unimplementedMsg;
      }
      else if ( messageType == 4 )
      {
        int msgID = bar.read();
  
        DeliveryUtil.log(this, "SSH Debug msg encountered and its ID is " + msgID, 1, null);
        
        SshMsgDebug debugMsg = new SshMsgDebug(bar);
        
        return debugMsg;
      }
      else if ( messageType == 80 )
      {
    	  int msgID = bar.read();
    	  
    	  DeliveryUtil.log(this, "SSH Global Request msg encountered and its ID is " + msgID, 1, null);
    	  
    	  SshGlobalRequest globalRequest = new SshGlobalRequest(bar);
    	  
    	  return globalRequest;
      }
      else
      {
        // An unrecognized type is only logged, with the raw packet decoded in the platform default
        // charset, and then falls through to return null.
        DeliveryUtil.log(this, "Unknown msg encountered and its ID is " + messageType + ", msgdata=" + new String(pData), 1, null);
      }
    }
    catch (Exception ex)
    {
      // Any failure while a constructor parses its fields is rethrown with only the type number,
      // and the original exception is dropped.
      throw new SSHConnectionException("Exception in creating message with ID " + messageType);
    }
    
    return null;
  }

}
