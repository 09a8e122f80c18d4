package oracle.xdo.delivery.ssh2.transport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;

import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.http.HTTPClient;
import oracle.xdo.delivery.ssh2.SSHConstants;
import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.connection.ConnectionClient;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelOpenConfirmation;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelWindowAdjust;
import oracle.xdo.delivery.ssh2.sftp.SftpClient;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgDebug;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgDisconnect;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgIgnore;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgKexDhGexInit;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgKexDhInit;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgKexInit;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgNewKeys;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgServiceAccept;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgUnimplemented;
import oracle.xdo.delivery.ssh2.transport.messages.SshServiceRequest;
import oracle.xdo.delivery.ssh2.userauth.AuthenticationClient;
import oracle.xdo.delivery.ssh2.userauth.SSHAuthenticationException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * TransportProtocolClient
 * It not only performs transport protocol functionality but 
 * also orchestrates the other protocols to complete the 
 * SSH handshake. Transport protocol is layered over TCP/IP.
 */
public class TransportProtocolClient implements Runnable, SSHConstants
{
	/**
	 * SSH Channel in which process gets carried over
	 */
	private int mChannelID = 0 ;
	
	/**
	 * The socket corresponding to the TCP/IP connection
	 */
	private Socket mTransportSocket ;
	
	/**
	 * Socket's input stream
	 * Initialized in the constructor
	 */
	private InputStream mInputStream ;
	
	/**
	 * Socket's output stream
	 * Initialized in the constructor
	 */
	private OutputStream mOutputStream ;
	
	/**
	 * Instance of the MessageProcessor
	 */
	private MessageProcessor mMessageProcessor ;
	
	/**
	 * SSH Protocol version of the SFTP server
	 */
	private String mServerSSHVersion ;
	
	/**
	 * Line terminator (CR / LF / CR+LF)
	 */
	private String mServerNewlineChar ;
	
	/**
	 * Opens a direct TCP connection to the server. Both streams are buffered, so every write has
	 * to be flushed before the server sees it.
	 */
	public TransportProtocolClient(String pHost, int pPort) throws Exception
	{
		mTransportSocket = new Socket(pHost, pPort) ;
		mInputStream = new BufferedInputStream(mTransportSocket.getInputStream()) ;
		mOutputStream = new BufferedOutputStream(mTransportSocket.getOutputStream()) ;
		mMessageProcessor = new MessageProcessor(mInputStream, mOutputStream) ;
	}
	/**
	 * Constructor for connection with proxy
	 * 
	 * @param pHost Host of the remote machine
	 * @param pPort Port of the remote machine
	 * @param pProxyHost Proxy host
	 * @param pProxyPort Proxy port
	 * @param pProxyUserName Username for proxy authentication
	 * @param pProxyPassword Password for proxy authentication
	 * @param pProxyAuthType Proxy authentication type
	 * 
	 */
	public TransportProtocolClient(String pHost, int pPort, String pProxyHost, int pProxyPort, 
			                       String pProxyUserName, String pProxyPassword, String pProxyAuthType) throws Exception
	{
		// Reaches the server by tunnelling through the HTTP proxy. Everything after the socket is
		// set up works as in the direct constructor.
		mTransportSocket = HTTPClient.makeProxyConnection(pHost, pPort, pProxyHost, pProxyPort, pProxyAuthType, pProxyUserName, pProxyPassword);
		mInputStream = new BufferedInputStream(mTransportSocket.getInputStream()) ;
		mOutputStream = new BufferedOutputStream(mTransportSocket.getOutputStream()) ;
		mMessageProcessor = new MessageProcessor(mInputStream, mOutputStream) ;
	}
	
	/**
	 * Stop the transport protocol and close all the underlying sockets
	 */
	public void stopTransportProtocol()
	{
		// Closes the input stream, then the output stream, then the socket. The fields are cleared
		// only if one of these closes throws, and then any later step in the sequence is skipped.
		DeliveryUtil.log(this, "Stopping Transport Protocol", 1, null);
		try
		{
			mInputStream.close() ;
			mOutputStream.close() ;
			mTransportSocket.close() ;
		}
		catch(IOException e)
		{
			e.printStackTrace() ;
			mInputStream = null ;
			mOutputStream = null ;
			mTransportSocket = null ;
		}
	}
	
	/**
	 * Negotiate version running at server means 
	 * to exchange IDs with the server
	 * 
	 * @return Server SSH string
	 */
	public String negotiateVersion() throws SshException
	{
		DeliveryUtil.log(this, "negotiateVersion() called", 1, null);
		// The server identification line is read one byte at a time, up to LF or 255 bytes,
		// whichever comes first. The unbuffered byte count keeps later packet bytes from being
		// swallowed.
		byte[] data = new byte[255] ;
		int len = 0, c ;

		try
                {
                        while((c = mInputStream.read()) != -1)
                        {
                                data[len++] = (byte)c ;
                                if(c == '\n' || len >=255)
                                        break ;
                        }
                }
		catch(IOException e)
                {
			throw new SshException("SFTP Server not running at " + 
                                               mTransportSocket.getInetAddress().getHostName() + ":" + mTransportSocket.getPort() + e.getMessage()) ;
		}

                // End of stream before the first byte means nothing answered on the port.
                if(len == 0)
                {
                        throw new SshException("SFTP Server not running at " +
                                               mTransportSocket.getInetAddress().getHostName() + ":" + mTransportSocket.getPort());
                }

		try
		{
			// Separates the terminator from the version text. With "SSH-2.0-x\r\n" (len 11),
			// data[9] is '\r', so the version is the first 9 bytes. A single-byte read (len 1)
			// makes index len - 2 negative and throws before the version is set.
			if (data[len - 2] != '\r')
			{
				// Concatenating a byte yields its decimal value, not the character, so an LF
				// terminator is stored as "10".
				mServerNewlineChar = "" + data[len - 1] ;
				mServerSSHVersion = new String(data, 0, len - 1, "ISO-8859-1") ;
			}
			else
			{
				mServerNewlineChar = "" + data[len - 2] + data[len - 1] ;
				mServerSSHVersion = new String(data, 0, len - 2, "ISO-8859-1") ;
			}
		}
		catch(IOException ioe)
		{
			throw new SshException(ioe) ;
		}
		
		DeliveryUtil.log(this, "Version is  :" + mServerSSHVersion + ":", 1, null);
		// sets the Server's version string
		mMessageProcessor.setServerId(mServerSSHVersion);
		// The client ID must match, byte for byte, the line written below without CR LF, because
		// both IDs are fed into the exchange hash.
		mMessageProcessor.setClientId("SSH-2.0-OracleCorp XML Publisher [CLIENT]");
		DeliveryUtil.log(this, "CR/LF char is :" + mServerNewlineChar + ":", 1, null);
		try
		{
			// The ID goes out only after the server's line has been read, and flush pushes it past
			// the buffered stream.
			mOutputStream.write("SSH-2.0-OracleCorp XML Publisher [CLIENT]\r\n".getBytes("ISO-8859-1"));
			mOutputStream.flush();
		}
		catch(IOException e)
		{
			throw new SshException("Exception in sending response to SFTP Server at " + 
					mTransportSocket.getInetAddress().getHostName() + ":" + mTransportSocket.getPort()) ;
		}
		return mServerSSHVersion;
	}
	
	/**
	 * Start the key exchange by constructing a SshMsgKexInit message and send it over the socket
	 * assuming negotiation of the version is complete
	 * 
	 */
	public void startKeyExchange() throws SshException
	{
		SshMsgKexInit kexInitMsg = new SshMsgKexInit() ;
		ByteArrayWriter baw = kexInitMsg.constructByteArray() ;
		/*
		 * Client's KexInit message has to be 
		 * stored for construction of exchange hash
		 */
		byte[] clientKexInit = baw.toByteArray();
		// The raw KEXINIT bytes are kept before sending because the exchange hash is computed over
		// this exact payload.
		mMessageProcessor.setClientKexInit(clientKexInit);
		mMessageProcessor.sendMessage(baw, 20);
	}
	/**
	 * Send a SshMsgKexDhInit with value of e or
	 * a SshMsgKexDhGexInit with value of e based on
	 * the negotiated KEX
	 * 
	 */
	public void sendSecret() throws SshException
	{
		BigInteger e ;
		// e is stored before it is sent so the later hash computation uses the same value.
		e = mMessageProcessor.generateSecret();
		mMessageProcessor.setE(e);
		SSHMessage dhInitMsg = null;
		ByteArrayWriter baw = null;
		String kex = mMessageProcessor.getNegotiatedKex();
		// Only these four names are handled. Any other negotiated KEX leaves dhInitMsg null, and
		// the call below then fails with an SshException.
		if ("diffie-hellman-group1-sha1".equals(kex) || "diffie-hellman-group14-sha1".equals(kex))
		{
		     dhInitMsg = new SshMsgKexDhInit(e);
		}
		else if ("diffie-hellman-group-exchange-sha1".equals(kex) ||
		         "diffie-hellman-group-exchange-sha256".equals(kex))
		{
		   dhInitMsg = new SshMsgKexDhGexInit(e);
		}
		
		try { baw = dhInitMsg.constructByteArray(); }
		catch(Exception e1)
		{
			throw new SshException("Exception while creating Key Exchange Secret " + e1.getMessage()) ;
		}
		mMessageProcessor.sendMessage(baw, 20) ;	
	}
	
	
	/**
	 * 
	 * @param pData Raw message data
	 * @return Returns a SshMessage corresponding to  
	 * 		   the payload of the data passed
	 * @throws SshException
	 */
	public SSHMessage processMessage(byte[] pData) throws SshException
	{
		 // An empty read returns null, and callers treat that as failure.
		 if(pData.length == 0)
		 {
			 DeliveryUtil.log(this, "Returning as no bytes read", 4, null);
			 return null;
		 }

		 // Packet layout is uint32 packet length, one byte of padding length, then the message
		 // type byte.
		 ByteArrayReader bar = new ByteArrayReader(pData) ;
		 
		 //Obtain the payload length, only logged here
		 UnsignedInteger32 payloadLength;
		 try
		 {
			 payloadLength = bar.readUINT32() ;
		 }
		 catch(IOException e)
		 {
			 throw new SshException("Exception in reading payload length") ;
		 }
		 //receive padding length - only logged here
		 byte paddingLength = (byte)bar.read() ;
		 DeliveryUtil.log(this, "TP: Payload Length is " + payloadLength, 1, null);
		 DeliveryUtil.log(this, "TP: Padding Length is " + paddingLength, 1, null);
		 
		 // get the message type
		 int messageType = new Integer(bar.read()).intValue();
		 DeliveryUtil.log(this, "TP: Type is " + messageType, 1, null);
		 // The transport message numbers checked here are 6 service accept, 2 ignore, 1
		 // disconnect, 3 unimplemented and 4 debug. Any other type returns null.
		 if(messageType == 6)
		 {
			 DeliveryUtil.log(this, "SSH Service Accept msg encountered", 1, null);
			 SshMsgServiceAccept acceptRequestMsg = new SshMsgServiceAccept(bar);
			 return acceptRequestMsg;
		 }
		 else if(messageType == SSH_MSG_IGNORE)
		 {
			 SshMsgIgnore msg = new SshMsgIgnore(bar);
			 DeliveryUtil.log(this, "SSH Ignore msg encountered: data=" + msg.getData(), 1, null);
			 return msg;
		 }
		 else if(messageType == 1)
		 {
			 SshMsgDisconnect msg = new SshMsgDisconnect(bar);
			 DeliveryUtil.log(this, "SSH Disconnect msg encountered: reason code=" + msg.getReasonCode() +
					                ", description=" + msg.getDescription() + ", language=" + msg.getLanguage(), 
					                1, null);
			 return msg;
		 }
		 else if(messageType == SSH_MSG_UNIMPLEMENTED)
		 {
			 SshMsgUnimplemented msg = new SshMsgUnimplemented(bar);
			 DeliveryUtil.log(this, "SSH Unimplemented msg encountered: rejectedMsgNumber=" + msg.getRejectedMsgNumber() , 1, null);
			 return msg;
		 }
		 else if(messageType == SSH_MSG_DEBUG)
		 {
			 SshMsgDebug msg = new SshMsgDebug(bar);
			 DeliveryUtil.log(this, "SSH Debug msg encountered: message=" + msg.getMessage() +
					                ", language=" + msg.getLanguage() + ", alwaysDisplay=" + msg.isAlwaysDisplay(), 
					                1, null);
			 return msg;
		 }
		 DeliveryUtil.log(this, "Unknown message type=" + messageType, 5, null);
		 return null;
	}

	/**
	 * Send Newkeys message to the server
	 * Construct a new ssh msg object by null-parameterized constructor
	 * and then send it to the server
	 * @throws SshException
	 */
	public void sendNewKeys() throws SshException
	{
		SshMsgNewKeys newKeys = new SshMsgNewKeys() ;
		ByteArrayWriter baw ;
		try { baw = newKeys.constructByteArray() ; }
		catch(Exception e) 
		{
			throw new SshException("Exception in creating a SSH_NEW_KEYS message");
		}
		mMessageProcessor.sendMessage(baw, 21) ;
	}
	
	/**
	 * Send a request for a service
	 * 
	 * @param pServiceName Name of the service
	 * @return True if successful
	 * @throws SshException
	 */
	public boolean requestService(String pServiceName) throws SshException
	{
		SshServiceRequest req = new SshServiceRequest(pServiceName) ;
		ByteArrayWriter baw = null ;
		try{ baw = req.constructByteArray() ; }
		catch(Exception e)
		{
			throw new SshException("Exception in creating a SSH Service Request message " + e.getMessage()) ;
		}
		// The service request goes out encrypted and the first reply is returned directly. The log
		// line below assumes that reply is not null.
		byte[] result = mMessageProcessor.sendEncryptedMessage(baw) ;
		try
		{
			DeliveryUtil.log(this, "Request Service result is " + new String(result, "ISO-8859-1"), 1, null);
		}
		catch(IOException ioe)
		{
			throw new SshException(ioe) ;
		}
		// Ignore, unimplemented and debug messages are skipped by reading the next packet. Any
		// other message, or a service accept naming another service, counts as failure.
		while (result != null)
		{
			SSHMessage resultMsg = processMessage(result);
			if (resultMsg == null)
			{
				return false;
			}
			int messageType = resultMsg.getMessageType();
			if (messageType  == 6)
			{
				if (((SshMsgServiceAccept)resultMsg).getServiceName().equals(pServiceName))
				{
					return true;
				}
				return false;
			}
			else if (messageType == SSH_MSG_IGNORE ||
				 	 messageType == SSH_MSG_UNIMPLEMENTED ||
				 	 messageType == SSH_MSG_DEBUG)
			{
				result = mMessageProcessor.readEncryptedMessage(mInputStream);
				continue;
			}
			return false;
		}
		return false;
	}

	/**
	 * Send disconnect message to the server
	 * 
	 * @param pReasonCode
	 * @param pDesc
	 * @param pLang
	 * @throws Exception
	 */
	public void disconnect(int pReasonCode, String pDesc, String pLang) throws Exception 
	{
		SshMsgDisconnect disconnect = new SshMsgDisconnect(pReasonCode, pDesc, pLang) ;
		ByteArrayWriter baw = disconnect.constructByteArray();
		// The disconnect goes out through sendEncryptedMessage2, and no reply is read.
		mMessageProcessor.sendEncryptedMessage2(baw);
	}
	/**
	 * Authenticate client at the server
	 * @param pAuthClient Authentication client instance
	 * @return isAuthenticated
	 */
	public boolean authenticate(AuthenticationClient pAuthClient) throws SSHAuthenticationException
	{
		return pAuthClient.authenticateClient() ;
	}
	
	/**
	 * run method
	 */
	public void run()
	{
		try
		{
		   // Any SshException is only printed. A caller running this on a thread gets no failure
		   // signal.
		   startTransportProtocol() ;
		} 
		catch (SshException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Negotiates the version, performs the key exchange
	 * and requests the user-auth service
	 * @throws SshException
	 */
	public void startTransportProtocol() throws SshException
	{
		// The steps must run in this order: version exchange, KEXINIT, DH secret, NEWKEYS, then
		// the service request. Each step depends on state that the one before it sets in
		// MessageProcessor.
		DeliveryUtil.log(this, "Server version after negotiation is " + negotiateVersion(), 1, null);
		DeliveryUtil.log(this, "Starting Key Exchange", 1, null);
        startKeyExchange();		
		DeliveryUtil.log(this, "Sending Secret", 1, null);
		sendSecret();
		DeliveryUtil.log(this, "Sending new keys", 1, null);
		sendNewKeys();
		DeliveryUtil.log(this, "Requesting user-auth service" , 1, null);
		// A refused service returns silently, the same as success, so the caller cannot tell them
		// apart from here.
		boolean serviceRequestSuccess = requestService("ssh-userauth");
		if (!serviceRequestSuccess)
		{
			return;
		}
		DeliveryUtil.log(this, "UserAuth service successfully requested", 1, null);
		return ;
	}
	
	/**
	 * Close the connection
	 * 
	 * @param pConnectionClient
	 */
	public void close(ConnectionClient pConnectionClient) throws Exception 
	{
		// The channel is closed first, then the ID is reset to 0, and the transport disconnect
		// (reason 11) goes out last.
		pConnectionClient.closeChannel(mChannelID);
		DeliveryUtil.log(this, "Closing ssh connection: channel id =" + mChannelID, 1, null);
		mChannelID = 0;
		disconnect(11, "Normal Termination", "en");
	}
	
	public InputStream getInputStream()
	{
		return mInputStream;
	}

	/**
	 * Sets the input stream used by this client
	 */
	public void setInputStream(BufferedInputStream pInputStream)
	{
		this.mInputStream = pInputStream;
	}

	public OutputStream getOutputStream()
	{
		return mOutputStream;
	}

	/**
	 * Sets the output stream used by this client
	 */
	public void setOutputStream(BufferedOutputStream pOutputStream)
	{
		this.mOutputStream = pOutputStream;
	}
	
	public SftpClient startSFTPClient(ConnectionClient pConnectionClient) throws Exception
	{
		SSHMessage msg = null ;
		byte[] res = null ;
		long windowSize = 0;
		// Initial local receive window is 131070 bytes. Every packet read below is subtracted from
		// it, so the SftpClient starts with the space that remains.
		int localWindowSize = 131070;
		res = pConnectionClient.openChannel("session", 0, localWindowSize,  
				65535);
		DeliveryUtil.log(this, "Open Channel Result is " + new String(res), 1, null);
		localWindowSize -= res.length ;
		while (true)
		{
			msg = pConnectionClient.processMessage(res);
			if (msg == null)
			{
				return null;
			}
			int messageType = msg.getMessageType();
			// 91 is channel open confirmation. Types 2, 3, 4 and 80 are skipped and the next
			// packet is read. Anything else means the open failed.
			if (messageType == 91)
			{
				break; 
			}
			else if (messageType == SSH_MSG_IGNORE ||
							messageType == SSH_MSG_UNIMPLEMENTED ||
							messageType == SSH_MSG_DEBUG ||
							messageType == 80)
			{
				res = mMessageProcessor.readEncryptedMessage(mInputStream);
				localWindowSize -= res.length ;
				continue;
			}
			DeliveryUtil.log(this, "Channel Open failed", 4, null);
			return null;
		}
		SshMsgChannelOpenConfirmation cocfm = (SshMsgChannelOpenConfirmation)msg;
		DeliveryUtil.log(this, "Channel opened: sender channel=" + cocfm.getSenderChannel() + 
				                      ", recipient channel=" + cocfm.getRecipientChannel() +
				                      ", initial window size=" + cocfm.getInitialWindowSize() +
				                      ", max packet size =" + cocfm.getMaxPacketSize(), 1, null);
		// The sender channel from the confirmation is stored as mChannelID and used for the
		// subsystem request and for SftpClient.
		mChannelID = cocfm.getSenderChannel().intValue();
		if (mChannelID < 0)
		{
			DeliveryUtil.log(this, "startSFTPClient: failed to open sftp channel", 4, null);
			return null;
		}
		windowSize = cocfm.getInitialWindowSize().longValue();
		// Outgoing packets are limited to the maximum packet size the server announced.
		mMessageProcessor.getMessageSender().setRemotePacketSize(cocfm.getMaxPacketSize().intValue());
		ByteArrayWriter bar = new ByteArrayWriter() ;
		bar.writeBinaryString("sftp".getBytes()) ;
		res = pConnectionClient.sendChannelRequest(mChannelID, "subsystem",
				                                       true, bar.toByteArray());
		// Waits for 99 (channel success) or 100 (channel failure) and counts each packet against
		// the local window. 93 window adjusts add to the remote window. Other messages are read
		// past.
		while (res != null && res.length > 0)
		{
			localWindowSize -= res.length ;
			msg = pConnectionClient.processMessage(res);
			if (msg != null && 
				msg.getMessageType() == 99)
			{
				DeliveryUtil.log(this, "Sftp subsystem request completed successfully.", 1, null);
				break; 
			}
			else if (msg != null)
			{
				if (msg.getMessageType() == 100)
				{
					DeliveryUtil.log(this, "Sftp subsystem request failed.", 1, null);
					return null;
				}
				else if (msg.getMessageType() == 93)
				{
					// Read as an int, so an adjustment above 2^31 - 1 would go negative.
					int bytesToAdd = ((SshMsgChannelWindowAdjust)msg).getBytesToAdd().intValue();
					DeliveryUtil.log(this, "Window adjust message received. bytes to add=" + bytesToAdd, 
							1, null);
					windowSize += bytesToAdd;
				}
			}
			res = mMessageProcessor.readEncryptedMessage(mInputStream);
		}
		// With an initial window of 32768, the sender starts with 32741 bytes of space.
		mMessageProcessor.getMessageSender().setWindowSpace(windowSize - 27);// reserve 27 bytes of unusable space
		SftpClient sftpClient = new SftpClient(mMessageProcessor, pConnectionClient,
				                                 mChannelID, localWindowSize);
		DeliveryUtil.log(this, "*** Sending FXP_INIT Message", 1, null);
		// The client is returned only once the SFTP init exchange succeeds. Otherwise the result
		// is null.
		if (sftpClient.startFileTransfer())
		{
			return sftpClient;
		}
		return null;
	}
	
	public MessageProcessor getMessageProcessor()
	{
		return mMessageProcessor;
	}
	
	public void setHostKeyFingerprint(String fingerprint)
	{
		mMessageProcessor.setHostKeyFingerprint(fingerprint);
	}
	
	public String getHostKeyFingerprint()
	{
		return mMessageProcessor.getHostKeyFingerprint();
	}
}
