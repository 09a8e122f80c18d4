/*
 * Runs an SFTP version 3 session over one SSH channel. Each request is built from a message
 * object, serialized and sent through the message processor's sender, and the reply is awaited by
 * the two-type receiveMessage, which consumes ignore, debug, unimplemented, window-adjust and
 * channel-data messages on the way. Most operations send and then block for their reply; readDir,
 * readFile and writeFile only send, and leave the wait to the caller. put and get stream whole
 * files in chunks sized by packet size or a fixed length, derive request ids from the caller's id
 * by fixed offsets, and publish the fraction done through the static mProgress.
 */
package oracle.xdo.delivery.ssh2.sftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.Hex;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.ssh2.SSHConstants;
import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.connection.ConnectionClient;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelData;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelWindowAdjust;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpAttributes;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpClose;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpData;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpFSetStat;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpHandle;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpInit;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpLstat;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpMkdir;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpName;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpOpen;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpOpenDir;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpReadDir;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpReadFile;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpReadLink;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpRealPath;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpRemove;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpRename;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpRmdir;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpSetStat;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpStatus;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpVersion;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpWriteFile;
import oracle.xdo.delivery.ssh2.sftp.messages.SshSymLink;
import oracle.xdo.delivery.ssh2.transport.MessageProcessor;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgDebug;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgIgnore;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgUnimplemented;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger64;

/**
 * Replies are matched only by message type, never by request id, and every call reads from the
 * same transport input stream on the calling thread. So one instance handles one exchange at a
 * time, and a reply of a type nobody asked for is consumed and lost. The channel id, the stream
 * pair and the local window counter are the per-instance state; the progress value is static and
 * therefore shared by all instances.
 */
public class SftpClient implements SSHConstants 
{
    /**  input stream from where we receive messages    */
    private InputStream mSftpClientInputStream;

    /**  outputStream to which we send messages    */
    private OutputStream mSftpClientOutputStream;

    /** fraction of the current transfer completed so far */
    private static double mProgress;

    /**  channel ID used to send messages to server    */
    private int mChannelID;

    /**  
        * implements the reading from and writing to SFTP
        *  server. This class will give the application
        *  a read/write blackbox to make communication
        * with server
        */
    private MessageProcessor mMessageProcessor;

    /**  used to communicate with Connection Layer*/
    private ConnectionClient mConnectionClient;

    /**  current local window size */
    private int mLocalWindowSize;

    /**
     * Evaluated once when each instance is created; when true, received packets are hex-dumped and
     * per-chunk offsets and totals are logged at level 1, which can produce a large log for big
     * transfers.
     */
    private final boolean mDebug = Logger.isEnabled(1);

    /**
     * SFTP version 3 open flags (SSH_FXF_WRITE, SSH_FXF_CREAT, SSH_FXF_TRUNC) are single bits and
     * are combined with OR; for example 8 | 16 | 2 gives 26, the mode put sends on its first open
     * attempt.
     */
    public static final int OPEN_WRITE = 2;
    public static final int OPEN_CREATE = 8;
    public static final int OPEN_TRUNCATE = 16;
    
    /**  
        * constructor taking message processor
        *  and channel id as parameter
    *
    * @TODO: have to take care of correct windowing 
    * and increase length
        */
    public SftpClient(MessageProcessor pMessageProcessor, 
                      ConnectionClient pClient, 
                      int pChannelNum, 
                      int localWindowSize)
    {
        mMessageProcessor = pMessageProcessor;
        mChannelID = pChannelNum;
        mConnectionClient = pClient;
        mLocalWindowSize = localWindowSize;
        // Both streams are fetched once here and passed to every send and read afterwards, so the
        // streams the processor holds at construction time are the ones used for the whole life of
        // this client.
        mSftpClientInputStream = mMessageProcessor.getTransportProtocolInputStream();
        mSftpClientOutputStream = mMessageProcessor.getTransportProtocolOutputStream();
    }

    /*
     * Returns byte array of messages received from connection
     * layer. Also takes care of local window space
    */
    public byte[] receiveMessage() throws Exception 
    {
        // Each message read is charged against mLocalWindowSize by its full byte length. put
        // compares this counter with 68 to decide when to send the server a window adjust, so
        // messages read through any other path would not be counted and the counter would stay
        // higher than the real remaining window.
        byte[] result = mMessageProcessor.readEncryptedMessage(mSftpClientInputStream);
        // do the accounting
        mLocalWindowSize -= result.length;
        return result;
    }

    /**
    * waits for a message of the given type only,
    * no failure message type is accepted
    *
    */
    public SSHMessage receiveMessage(int messageType) throws Exception
    {
        // Passing 0 as the failure type disables that match, because the two-type overload only
        // compares a type when it is above zero. Callers such as mkdir pass 101 here, so a status
        // reply comes back to them whether it reports success or failure.
        return receiveMessage(messageType, 0);
    }
    
        /*
         * reads responses from remote server and checks
         * for accepted message types. returns msg
         * response if it matches any of the success or failure
         * message type
        */
    public SSHMessage receiveMessage(int successMsgType, int failureMsgType) throws Exception 
    {
        SSHMessage msg = null;
        SshMsgChannelData cData = null;
        byte[] result = receiveMessage();
        // Handles one message per pass until a wanted type arrives; a null or empty read ends the
        // wait with null. For example, waiting for (102, 101) while the server sends a 103 logs it
        // as unknown and reads on, so that 103 can no longer be picked up by a later call.
        while(result != null && result.length != 0) 
        {
            if(mDebug)
                DeliveryUtil.log(this, "Result is " + Hex.dump(result), 1, null);
            ByteArrayReader bar = new ByteArrayReader(result);
            // Turning the raw bytes into a typed message is left to the processor. A null result
            // means the bytes matched no known message, and the whole wait is abandoned with null
            // rather than that one message being skipped.
            msg = mMessageProcessor.processChannelData(bar);
            if(msg == null) 
            {
                DeliveryUtil.log(this, "Unknown message received: " + Hex.dump(result), 1, null);
                return null;
            }
            // These three classes are filtered before the type match. A message of one of these
            // kinds is therefore never returned, even when its type number equals a requested
            // type; transport ignore and the SFTP version reply both carry type 2, for example.
            if (msg instanceof SshMsgIgnore )
            {
                DeliveryUtil.log(this, "Message with ID " + msg.getMessageType() + " ignored", 1, null);
            }
            else if(msg instanceof SshMsgDebug)
            {
                DeliveryUtil.log(this, "Message with ID " + msg.getMessageType() + " ignored", 1, null);
            }
            else if(msg instanceof SshMsgUnimplemented)
            {
                DeliveryUtil.log(this, "Message with ID " + msg.getMessageType() + " ignored", 1, null);
            }
            else if( (successMsgType > 0 && msg.getMessageType() == successMsgType) || 
                     (failureMsgType > 0 && msg.getMessageType() == failureMsgType))
            {
                return msg;
            }
            // what to do with it next
            else if(msg.getMessageType() == 93) 
            {
                // increase window
                int bytesToAdd = ((SshMsgChannelWindowAdjust)msg).getBytesToAdd().intValue();
                // For SSH_MSG_CHANNEL_WINDOW_ADJUST (93), the added bytes enlarge the sender's
                // window space, which put re-reads each pass to size its next write; for example,
                // a space of 1000 plus 32768 becomes 33768.
                DeliveryUtil.log(this, "Window adjust message received. bytes to add=" + bytesToAdd, 1, null);
                long windowSize = mMessageProcessor.getMessageSender().getWindowSpace();
                mMessageProcessor.getMessageSender().setWindowSpace(windowSize + bytesToAdd);
            }
            else if(msg.getMessageType() == 94) 
            {
                // SSH_MSG_CHANNEL_DATA (94) that reaches this branch is only logged; its payload
                // is neither returned nor kept once the next pass starts.
                cData = (SshMsgChannelData)msg;
                if(mDebug)
                    DeliveryUtil.log(this,"Message with ID 94 received: data="+Hex.dump(cData.getChannelData() ), 1, null);
            }
            else if(msg.getMessageType() == 20) 
            {
                // silently skipped
            }
            else 
            {
                // Type 20 (SSH_MSG_KEXINIT in the transport numbering) has already been dropped
                // above without a log entry; every other message that is neither requested nor
                // handled above ends up here, is logged and dropped.
                DeliveryUtil.log(this,"Unknown msg with ID "+msg.getMessageType()+" received" , 1, null);
            }
            // need to read it again
            result = receiveMessage();
        }
        // Reached when the read returns null or an empty array. Callers treat the null as "no
        // reply", and most of them log it and return null or false.
        DeliveryUtil.log(this, "Result is null or zero length", 1, null);
        return null;
    }

    /**
        * used for distinguishing between failure statuses and 
    * success statuses
        */
    private boolean getStatus(SSHMessage msg) 
    {
        // Gives true only for a status message with code 0. A null reply, a non-status message or
        // any non-zero code gives false. Nothing is thrown, so callers that drop this result carry
        // on after a refused request, and a failed status is written to the log only while
        // debugging is on.
        if(msg != null) 
        {
            if(msg instanceof SshFxpStatus) 
            {
                SshFxpStatus statusMsg = (SshFxpStatus)msg;
                if (mDebug)
                    DeliveryUtil.log(this,"Status msg with data ["+ statusMsg.getErrorString() +"] caught.",1, null);
                String result = statusMsg.getErrorString();
                // Any status code other than 0 (SSH_FX_OK) counts as failed, whatever its text.
                if(statusMsg.getErrorCode().intValue() != 0)
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
            else 
            {
                DeliveryUtil.log(this, "Unknown message received and its ID is " + msg.getMessageType(), 1, null);
                return false;
            }
        }
        else 
        {
            DeliveryUtil.log(this, "Result is not received", 1, null);
            return false;
        }
    }

    /**
        * opens a directory and gets its handle before issuing
        * read dir requests on this handle
        * @returns byte array handle of the open directory
    */
    public byte[] openDir(UnsignedInteger32 pReqID, String pAbsolutePath)
        throws Exception
    {
        // The directory is opened with pReqID and the method waits for a handle or a status. The
        // returned handle bytes are opaque to this class and must be passed back unchanged to
        // readDir and closeHandle.
        SshFxpOpenDir openDir = new SshFxpOpenDir(pReqID, pAbsolutePath);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID, openDir.constructByteArray().toByteArray(),
                                                                mSftpClientInputStream, 
                                                                mSftpClientOutputStream,
                                                                true);
        // 102 is SSH_FXP_HANDLE; a status reply (101) is also accepted, so an open error ends
        // the wait and null is returned.
        SSHMessage msg = receiveMessage(102, 101);
        // A status reply falls into the else branch below and is logged by its type only; its
        // error code and text are not read here.
        if(msg != null) 
        {
            if(msg instanceof SshFxpHandle) 
            {
                return((SshFxpHandle)msg).getHandle();
            }
            else 
            {
                DeliveryUtil.log(this, "Unknown message received and its ID is " + msg.getMessageType(), 1, null);
                return null;
            }
        }
        else 
        {
            DeliveryUtil.log(this, "Result is not received", 1, null);
            return null;
        }
    }

    /**
        * gets directory listing on a directory
        * @throws Exception
    */
    public void readDir(UnsignedInteger32 pReqID, byte[] pFileHandle) 
        throws Exception
    {
        // Only sends. The NAME (104) or STATUS (101) reply must be read by the caller, as ls does
        // with receiveMessage(104, 101) right after each call.
        SshFxpReadDir readDirMsg = new SshFxpReadDir(pReqID, pFileHandle);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID, 
                                                                readDirMsg.constructByteArray().toByteArray(), 
                                                                mSftpClientInputStream, 
                                                                mSftpClientOutputStream,
                                                                true);
    }

    /**
        * reads data from remote file
        * @attribute pFileHandle is the handle of the file already opened
    *
    * @attribute pOffset determines from where to begin reading
        */
    public void readFile(UnsignedInteger32 pReqID, byte[] pFileHandle, UnsignedInteger64 pOffset,
                         UnsignedInteger32 pLength)
        throws Exception
    {
        if(mDebug)
           DeliveryUtil.log(this,"** Offset : " + pOffset.longValue() + "  Length : " + pLength.longValue(), 1, null);
        // Only sends; the caller waits for the DATA (103) or STATUS (101) reply. The server may
        // return fewer bytes than pLength, which is why get advances its offset by the size of the
        // returned data rather than by pLength.
        SshFxpReadFile readFileMsg = new SshFxpReadFile(pReqID, pFileHandle, pOffset, pLength);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID, 
                                                                readFileMsg.constructByteArray().toByteArray(), 
                                                                mSftpClientInputStream, 
                                                                mSftpClientOutputStream,
                                                                true);
    }

    public void writeFile(UnsignedInteger32 pReqID, byte[] pFileHandle, UnsignedInteger64 pOffset, byte[] pData)
        throws Exception
    {
        if(mDebug)
           DeliveryUtil.log(this,"** Offset : " + pOffset.longValue() + "  Length : " + pData.length, 1, null);
        // Only sends; put waits for the status reply after each call. pOffset is the absolute byte
        // position of pData in the remote file, and put passes the running total of bytes already
        // acknowledged.
        SshFxpWriteFile writeFileMsg = new SshFxpWriteFile(pReqID, pFileHandle, pOffset, pData);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID, 
                                                                writeFileMsg.constructByteArray().toByteArray(), 
                                                                mSftpClientInputStream, 
                                                                mSftpClientOutputStream,
                                                                true);    
    }

    /**
        * opens a file and returns its handle in bytearray for
        * an indefinite period of time
    *
    * mode can be OPEN_WRITE, OPEN_CREATE, or OPEN_TRUNCATE
        */
    public byte[] openFile(UnsignedInteger32 pRequestId, String pRemoteFileName, long pMode)
        throws Exception
    {
        // pMode is the SFTP open flag set (1 read, 2 write, 8 create, 16 truncate), wrapped
        // unchanged as a 32-bit value; get passes 1 and put passes 26 or 2.
        DeliveryUtil.log(this, "Mode is " + pMode, 1, null);
        FileAttributes attrs = new FileAttributes();
        // 493 is octal 0755 (rwxr-xr-x); these are the permissions sent with the open, which the
        // server can apply when the open creates the file.
        attrs.setPermissions(new UnsignedInteger32(493));
        SshFxpOpen openMsg = new SshFxpOpen(pRequestId, pRemoteFileName, new UnsignedInteger32(pMode), attrs);
        openMsg.constructByteArray().toByteArray();
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID, 
                                                                openMsg.constructByteArray().toByteArray(), 
                                                                mSftpClientInputStream, 
                                                                mSftpClientOutputStream,
                                                                true);
        // On success the handle is returned. For a status reply the code and text are logged and
        // null is returned, which put takes as the signal to retry in write-only mode.
        SSHMessage msg = receiveMessage(102, 101);
        if(msg != null) 
        {
            if(msg instanceof SshFxpHandle) 
            {
                return((SshFxpHandle)msg).getHandle();
            }
            else if(msg instanceof SshFxpStatus)
            {
                SshFxpStatus status = (SshFxpStatus)msg;
                DeliveryUtil.log(this, "Failed to open file: error code=" + status.getErrorCode() + ", message=" + status.getErrorString(),
                    1, null );
                return null;
            }
            else 
            {
                DeliveryUtil.log(this, "Unknown message received and its ID is " + msg.getMessageType(), 1, null);
                return null;
            }
        }
        else 
        {
            DeliveryUtil.log(this, "Result is not received", 1, null);
            return null;
        }
    }
    
    /**
        * opens a file and returns its handle in bytearray for
        * writing an indefinite period of time
    *
    * mode can be OPEN_WRITE, OPEN_CREATE, or OPEN_TRUNCATE
        */
    public byte[] openFileForWriting(UnsignedInteger32 pRequestId, String pRemoteFileName, long pMode)
            throws Exception
    {
        FileAttributes attribs = new FileAttributes();
        attribs.setPermissions("rwxrwxrwx"); // TODO : revise this later
        SshFxpOpen openMsg = new SshFxpOpen(pRequestId, pRemoteFileName, new UnsignedInteger32(pMode), new FileAttributes());
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID, 
                                                                openMsg.constructByteArray().toByteArray(), 
                                                                mSftpClientInputStream, 
                                                                mSftpClientOutputStream,
                                                                true);
        // SSH_FXP_HANDLE and SSH_FXP_STATUS are accepted, so a refused open returns null.
        SSHMessage msg = receiveMessage(102, 101);
        // Unlike openFile, a status reply is not singled out here: it goes to the else branch and
        // is logged by its type number only.
        if(msg != null) 
        {
            if(msg instanceof SshFxpHandle) 
            {
                return((SshFxpHandle)msg).getHandle();
            }
            else 
            {
                DeliveryUtil.log(this, "Unknown message received and its ID is " + msg.getMessageType(), 1, null);
                return null;
            }
        }
        else 
        {
            DeliveryUtil.log(this, "Result is not received", 1, null);
            return null;
        }
    }

    /**
        * gets information about the file
    * pass 0 as flags for more information
    * used to set default fs mask before 
    * creating a directory or a file
    * in cases when it is not passed in the open file
        */
    public SSHMessage stat(UnsignedInteger32 pReqID, String pPath, UnsignedInteger32 pStatFlags) 
        throws Exception
    {
        // Sends an LSTAT request, so for a symbolic link the link itself is described rather than
        // its target; pStatFlags are given to the message unchanged.
        SshFxpLstat fStatMsg = new SshFxpLstat(pReqID, pPath, pStatFlags);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
            fStatMsg.constructByteArray().toByteArray(),
            mSftpClientInputStream,
            mSftpClientOutputStream,
            true);

        // Returns an ATTRS (105) reply, a STATUS (101) reply for errors such as a missing path, or
        // null when no reply comes; put branches on the first two.
        return receiveMessage(105, 101);
    }

    /**
        * creates a directory
        * @throws Exception
    */
    public void mkdir(UnsignedInteger32 pReqID, String pPath, FileAttributes pAttrs) 
        throws Exception
    {
        // The attributes are sent with the path as given. The reply goes only through getStatus,
        // whose result is dropped, so a refused mkdir (for example, the directory already exists)
        // returns normally and only transport exceptions reach the caller.
        SshFxpMkdir mkdirMsg = new SshFxpMkdir(pReqID, pPath, pAttrs);
        DeliveryUtil.log(this, "Preparing mkdir msg", 1, null);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID, 
                                                                mkdirMsg.constructByteArray().toByteArray(), 
                                                                mSftpClientInputStream, 
                                                                mSftpClientOutputStream,
                                                                true);
        SSHMessage msg = receiveMessage(101);
        getStatus(msg);
    }
    
    /**
        * removes directory
        */
    public void rmdir(UnsignedInteger32 pReqID, String pPath) throws Exception
    {
        SshFxpRmdir rmdirMsg = new SshFxpRmdir(pReqID, pPath);
        DeliveryUtil.log(this, "Preparing rmdir msg" , 1, null);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID, 
                                                                rmdirMsg.constructByteArray().toByteArray(), 
                                                                mSftpClientInputStream, 
                                                                mSftpClientOutputStream,
                                                                true);
        // As with mkdir, the status is checked but not returned, so a failed removal looks the
        // same to the caller as a successful one.
        SSHMessage msg = receiveMessage(101);
        getStatus(msg);
    }
    
    
    /**
        * method used to put local file to remote system
        */
    public void put(UnsignedInteger32 pReqID, String pRemoteFile, String pLocalFile)
        throws Exception
    {
        FileInputStream fin = null;
        try 
        {
            // The file stream is opened here and closed in the finally block even when the upload
            // throws. The InputStream overload below never closes the stream it is given, so this
            // wrapper is what owns it.
            fin = new FileInputStream(pLocalFile);
            put(pReqID, pRemoteFile, fin);
        } 
        finally 
        {
            if(fin != null) 
            {
                fin.close();
            }
        }
    }

    /**
        * writes the contents of the local input stream into the remote file
        */
    public void put(UnsignedInteger32 pReqID, String pRemoteFile, InputStream pInputStream)
        throws Exception
    {
        // Request ids follow a fixed pattern: stat uses pReqID, the first open +1, the fallback
        // open +2, the n-th write (counting from 0) +3+n, and the close +3 plus the number of
        // writes. For example, pReqID 10 with three chunks gives stat 10, open 11, writes 13, 14,
        // 15 and close 16.
        FileAttributes attrs = null;
        byte[] handle = null;
        int numIterations = 0;
        try 
        {
            // check if the file exists and its attributes
            SSHMessage msg = stat(pReqID, pRemoteFile, new UnsignedInteger32(0));
            // An ATTRS reply means the path already exists. Its attributes are only logged, and
            // the upload goes on to open the path with create, truncate and write, replacing the
            // old contents.
            if(msg.getMessageType() == 105) 
            {
                attrs = ((SshFxpAttributes)msg).getAttributes();
                if(mDebug)
                    DeliveryUtil.log(this, "File Exists and its attributes are " + attrs, 1, null);
            }
            else if(msg.getMessageType() == 101)
            {
                // A status reply here usually means the target is absent; codes 0 to 2 let the
                // upload continue so that a missing file gets created, with 2 being
                // SSH_FX_NO_SUCH_FILE.
                SshFxpStatus status = (SshFxpStatus)msg;
                // if error code is > 2, it means that there is some problem
                // with specified target file or directory and we cannot continue
                if(status.getErrorCode().intValue() > 2) 
                {
                    // Codes of 3 and above, such as permission denied, stop the upload before any
                    // open is attempted, and the exception carries the code and text.
                    throw new SshException("Error in target directory or file: error code=" + status.getErrorCode() +
                                           ", message=" + status.getErrorString());
                }
            }
            
            // first try create / truncate, if that fails then use write/append
            handle = openFile(new UnsignedInteger32(pReqID.intValue() + 1), pRemoteFile, 
                              OPEN_CREATE | OPEN_TRUNCATE | OPEN_WRITE);
            // openFile returns null alike for a status reply, an unexpected reply or no reply, so
            // the write-only fallback runs in all three cases and the first attempt's error text
            // reaches only the log.
            if(handle == null) 
            {
                // creating/truncating failed, so try again using write/append
                DeliveryUtil.log(this, "File already exists. Trying to open in update mode", 1, null);
                // Write mode alone is the fallback when create/truncate is refused.
                handle = openFile(new UnsignedInteger32(pReqID.intValue() + 2), pRemoteFile, OPEN_WRITE);
                if(handle == null) 
                {
                    throw new SshException("File cannot be opened for writing.");
                }
            }
                
            // chunkSize is the remote maximum packet size less 13, 21 and the handle length. For
            // example, a packet size of 32768 and a 4-byte handle give 32768 - 13 - 21 - 4 = 32730
            // bytes per write. The same deductions are made from the window space below.
            int chunkSize = mMessageProcessor.getMessageSender().getRemotePacketSize() - 13 - 21 - handle.length;
            // create the data buffer
            BufferedInputStream bIn = null;
            // An already buffered stream is used as is; any other stream is wrapped. The wrapper
            // is not closed here, so closing pInputStream remains the caller's job.
            if(pInputStream instanceof BufferedInputStream)
            {
                bIn = (BufferedInputStream)pInputStream;
            }
            else 
            {
                bIn = new BufferedInputStream(pInputStream);
            }

            int numRead = -1;
            long count = 0;
            UnsignedInteger64 countBytes = new UnsignedInteger64("0");
            // available() is read once, before any data, and becomes the divisor for mProgress;
            // for example, 50000 bytes sent of 200000 reported gives 0.25.
            long initialInputSize = bIn.available();
            // mProgress is static, so resetting it here also changes what any other instance's
            // progress readers see.
            mProgress = 0.0;
            DeliveryUtil.log(this, "Initial input size is " + initialInputSize, 1, null);
            while(true) 
            {
                // Window space is re-read on every pass because window-adjust messages handled in
                // receiveMessage raise it between writes.
                long windowSize = mMessageProcessor.getMessageSender().getWindowSpace() - 13 - 21 - handle.length;
                // Uses the smaller of chunkSize and the usable window, except that a negative
                // window falls back to chunkSize. For example, window space 1000 with a 4-byte
                // handle gives 962, below 32730, so 962 bytes are read; window space 20 gives -18,
                // so the full 32730 is used.
                int bufSize = (int)(((windowSize < 0) || (chunkSize < windowSize)) ? chunkSize : windowSize);
                // todo: messy, try to change later
                byte[] inBuffer = new byte[bufSize];
                // read may fill less than the buffer even before the end of the stream; the offset
                // below advances by numRead, so a short read only makes a smaller write.
                numRead = bIn.read(inBuffer);
                if(numRead < 0) 
                {
                    // finished reading, so break (EOF reached)
                    DeliveryUtil.log(this, "EOF reached.", 1, null);
                    break;
                }
                // count is the plain long total used for progress; countBytes holds the same total
                // as the unsigned 64-bit offset sent with each write.
                count += numRead;

                // if local window space is less than 68, increase by 131070
                if(mLocalWindowSize < 68) 
                {
                    // The adjust is sent before the write, giving the server more window to send
                    // replies on this channel. The same 131070 is added to the local counter, so a
                    // counter of 40 becomes 131110.
                    SshMsgChannelWindowAdjust windowAdjustMsg = new SshMsgChannelWindowAdjust(new UnsignedInteger32(mChannelID), new UnsignedInteger32(131070));
                    mMessageProcessor.getMessageSender().sendEncryptedMessage(windowAdjustMsg.constructByteArray(),
                                                                            mSftpClientInputStream, 
                                                                            mSftpClientOutputStream,
                                                                            false);
                    mLocalWindowSize += 131070;
                }
                    
                // send the message
                if(numRead != bufSize) 
                {
                    // Copying into an array of exactly numRead bytes keeps the message from
                    // carrying the unfilled tail of inBuffer; for example, bufSize 32730 and
                    // numRead 1200 send a 1200-byte write.
                    DeliveryUtil.log(this, "Num Chars in last iteration will be " + numRead, 1, null);
                    // either last byte to be written or less than buffer size to be written
                    byte[] tempBuffer = new byte[numRead];
                    System.arraycopy(inBuffer, 0, tempBuffer, 0, numRead);
                    writeFile(new UnsignedInteger32(pReqID.intValue() + numIterations + 3), 
                              handle, countBytes, tempBuffer);
                    tempBuffer = null;
                } 
                else 
                {
                    // A read that filled the whole buffer sends that buffer directly, without a
                    // copy.
                    writeFile(new UnsignedInteger32(pReqID.intValue() + numIterations + 3), 
                              handle, countBytes, inBuffer);
                }
                
                // gets message and sees whether it has to be continued
                SSHMessage msg1 = receiveMessage(101);
                // Each write waits for its SSH_FXP_STATUS reply before the next chunk, so only one
                // write is ever outstanding; a failed status ends the upload with an exception,
                // and the handle is still closed in the finally block.
                if(!getStatus(msg1))
                    throw new SshException("Write to remote file failed.");
                
                // increase num iterations and countBytes
                numIterations++;
                // The ratio can pass 1.0 when the stream delivers more than available() first
                // reported.
                mProgress = ((double)count/(double)initialInputSize);
                UnsignedInteger64 previousCountBytes = countBytes;
                // The offset for the next write moves by numRead only after the current write has
                // been acknowledged, so each chunk lands directly after the previous one, e.g.
                // offsets 0, 32730 and 65460 for two full chunks and a third.
                countBytes = UnsignedInteger64.add(countBytes, numRead);
                if(mDebug)
                    DeliveryUtil.log(this, "Written " + count + " characters so far in " + numIterations + " iterations.", 1, null);

                // setting inBuffer to null so that next iteration can proceed
                inBuffer = null;
            }
        }
        finally 
        {
            // close the handle
            if(handle != null)
                closeHandle(new UnsignedInteger32(pReqID.intValue() + numIterations + 3), handle);
        }
    }
    
    
    /**
        * returns the remote ServerFiles in a Vector
        */
    public List ls(UnsignedInteger32 pReqID, String pAbsolutePath) 
        throws Exception
    {
        // handle stays null if openDir fails, so the finally block closes only a handle that was
        // actually obtained.
        byte[] handle = null;
        try
        {
            // openDir returns null both for a refused open and for a missing reply; ls then
            // returns null rather than an empty list.
            handle = openDir(pReqID, pAbsolutePath);
            if (handle != null)
            {
                SSHMessage msg = null;
                Vector fileList = new Vector();
                // Every READDIR reuses pReqID + 1. A NAME reply adds one batch and asks for more;
                // any other outcome (EOF status, error status, unexpected message or no reply)
                // ends the loop.
                do
                {
                    readDir(new UnsignedInteger32(pReqID.intValue() + 1), handle);
                    msg = receiveMessage(104, 101);
                    if(msg != null) 
                    {
                        if(msg instanceof SshFxpName)
                        {
                            // Only the keys of the long-filename map are added and its values are
                            // dropped; since the list is a Vector, the same key arriving in two
                            // batches appears twice.
                            Map map = ((SshFxpName)msg).getLongFilenameMap();
                            fileList.addAll(map.keySet());
                        }
                        else if(msg instanceof SshFxpStatus)
                        {
                            SshFxpStatus status = (SshFxpStatus)msg;
                            // Status code 1 is SSH_FX_EOF, the normal end of a listing. Any other
                            // code is logged, and in both cases the names gathered so far are
                            // still returned.
                            if(status.getErrorCode().intValue() == 1)
                            {
                                DeliveryUtil.log(this, "EOF reached", 1, null);
                            }
                            else
                            {
                                DeliveryUtil.log(this, "Error: code=" + status.getErrorCode() + ", message=" + status.getErrorString(), 1, null);
                            }
                        }
                        else
                        {
                            DeliveryUtil.log(this, "Unknown message received and its ID is " + msg.getMessageType(), 1, null);
                        }
                    }
                    else
                    {
                        DeliveryUtil.log(this, "Result is not received", 1, null);
                    }
                }
                while (msg != null && msg instanceof SshFxpName);
                return fileList;
            }
            else
            {
                return null;
            }
        }
        finally 
        {
            if(handle != null)
            {
                // The close uses pReqID + 2 and waits for its status. An exception thrown here
                // replaces the return value or any exception already leaving the try block.
                closeHandle(new UnsignedInteger32(pReqID.intValue() + 2), handle);
            }
        }
    }
    
    
    /**
        * close the handle
        */
    public void closeHandle(UnsignedInteger32 pReqID, byte[] pHandle) throws Exception
    {
        // Sends CLOSE and waits for the status; under the SFTP protocol the handle is no longer
        // valid afterwards. The getStatus result is dropped, so a failed close is not reported to
        // the caller.
        SshFxpClose closeMsg = new SshFxpClose(pReqID, pHandle);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID, 
                                                                closeMsg.constructByteArray().toByteArray(),
                                                                mSftpClientInputStream, 
                                                                mSftpClientOutputStream,
                                                                true);
        SSHMessage msg = receiveMessage(101);
        getStatus(msg);
    }     
    
    /**
        * method used to fetch the remote file to local system
        */
    public void get(UnsignedInteger32 pReqID, String pRemoteFile, String pLocalFile)
        throws Exception
    {
        byte[] handle = null;
        // numIterations is only an estimate, used for logging and for the close request id; the
        // read loop is driven by the bytes received, not by this count.
        long numIterations = 0;
        BufferedOutputStream bOut = null;
        try 
        {
            // get attributes of file
            SshFxpLstat fStatMsg = new SshFxpLstat(pReqID, pRemoteFile, new UnsignedInteger32(0));
            DeliveryUtil.log(this, "Sending Stat msg", 1, null);
            // The attributes are requested with pReqID. The size in the ATTRS reply bounds the
            // read loop, so a file that grows during the transfer is read only up to its size at
            // this moment.
            mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID, 
                                                                    fStatMsg.constructByteArray().toByteArray(),
                                                                    mSftpClientInputStream, 
                                                                    mSftpClientOutputStream,
                                                                    true);
            UnsignedInteger64 fileSize = null;
            // get message
            SSHMessage msg = receiveMessage(105, 101);
            // With no reply, the call ends quietly at log level 5 and no local file is created,
            // because the output stream is opened only after the attributes arrive.
            if(msg == null) 
            {
                DeliveryUtil.log(this, "Message not received", 5, null);
                return;
            }
            else if(msg instanceof SshFxpAttributes) 
            {
                SshFxpAttributes fileAttributes = (SshFxpAttributes)msg;
                // The remote size becomes the target byte count for the loop and the base for
                // mProgress.
                fileSize = fileAttributes.getAttributes().getSize();
                    
                // use a default local target file if none is given
                if(pLocalFile == null || pLocalFile.equals("")) 
                {
                    // A null or empty local name is replaced by the literal prefix followed by
                    // getFileName's result, which keeps the leading slash; for example, remote
                    // "/tmp/a.txt" appends "/a.txt" to the prefix.
                    pLocalFile =  "D:/" + getFileName(pRemoteFile);
                }
                // calculate the length, and begin loop
                int chunkSize = 16000; // TODO: configure  later
                DeliveryUtil.log(this, "File Size is " + fileSize, 1, null);
                // Integer division plus one: 40000 bytes in 16000-byte chunks gives 2 + 1 = 3, and
                // an exact multiple such as 32000 also gives 3, although the loop then makes only
                // two reads.
                numIterations = (fileSize.longValue() / chunkSize) + 1 ;
                byte[] fileData = null;
                UnsignedInteger64 countBytes = new UnsignedInteger64("0");
                DeliveryUtil.log(this, "File will be transferred in " + numIterations + " iterations", 1, null);
                // The local file is created or truncated before the remote open, so if the open
                // below fails, an empty local file is left behind; the finally block closes it.
                bOut = new BufferedOutputStream(new FileOutputStream(pLocalFile));
                // open the file for reading
                handle = openFile(new UnsignedInteger32(pReqID.intValue() + 1), pRemoteFile, 1);
                // Mode 1 is SSH_FXF_READ. A null handle aborts with an exception, after the local
                // stream has already been opened.
                if(handle == null) 
                {
                    throw new SshException("File handle could not be opened");
                }
                DeliveryUtil.log(this, "Sending Window Adjust Message", 1, null);
                // One window adjust of the file size plus 12000 is sent up front, rather than one
                // per chunk, giving the server room to send the whole file as DATA replies; a
                // 40000-byte file grants 52000. mLocalWindowSize is not raised by this grant.
                SshMsgChannelWindowAdjust windowAdjust = new SshMsgChannelWindowAdjust(new UnsignedInteger32(mChannelID), new UnsignedInteger32(fileSize.longValue() + 12000));
                mMessageProcessor.getMessageSender().sendEncryptedMessage(windowAdjust.constructByteArray(), mSftpClientInputStream, 
                                                                        mSftpClientOutputStream,
                                                                        true);
                // Requests are 16000 bytes each until the last one, whose length is cut to what
                // remains.
                UnsignedInteger32 length = new UnsignedInteger32(chunkSize);
                // i counts requests and feeds the request id. The loop test is on bytes received,
                // so the loop ends exactly when countBytes reaches fileSize, and a zero-byte file
                // skips it entirely.
                for(int i=0; countBytes.longValue() < fileSize.longValue(); i++) 
                {
                    mProgress = (countBytes.doubleValue() / fileSize.doubleValue());
                    DeliveryUtil.log(this, "Progress is now " + mProgress, 1, null);
                    // get file data and write it in outputStream
                    DeliveryUtil.log(this, "***** Sending " + (i + 1) + " read request", 1, null);
                    // For a 40000-byte file at offset 32000, 32000 + 16000 exceeds 40000, so the
                    // length becomes 8000 and mProgress is set to 1.0 before that last read.
                    if((countBytes.longValue() + length.longValue()) > fileSize.longValue()) 
                    {
                        DeliveryUtil.log(this, "*** Changing Length", 1, null);
                        length = new UnsignedInteger32(fileSize.longValue() - countBytes.longValue());
                        mProgress = 1.0;
                    }
                    // The request id is pReqID + i + 2, because pReqID went to the stat and pReqID
                    // + 1 to the open; the offset is countBytes, the total received so far.
                    readFile(new UnsignedInteger32(pReqID.intValue() + i + 2), 
                             handle, countBytes, length);
                    SSHMessage msg1 = receiveMessage(103, 101);
                    // Each DATA reply is appended to the local file in order and flushed. The
                    // offset then advances by the bytes actually returned, so after a short reply
                    // the next request starts where the data stopped.
                    if(msg1 != null && msg1 instanceof SshFxpData) 
                    {
                        fileData = ((SshFxpData)msg1).getData();
                        DeliveryUtil.log(this, "**Filedata Length is " + fileData.length, 1, null);
                        if(fileData == null) 
                        {
                            DeliveryUtil.log(null, "Nothing was read in this request. Issuing another request", 1, null);
                        }
                        else 
                        {
                            UnsignedInteger64 previousCountBytes = countBytes;
                            countBytes = UnsignedInteger64.add(countBytes, fileData.length);
                            DeliveryUtil.log(this, "Data Size is " + fileData.length, 1, null);
                            DeliveryUtil.log(this, "Num of Bytes read are " + countBytes.longValue(), 1, null);
                            bOut.write(fileData);
                            bOut.flush();
                        }
                    }
                    else if(msg1 != null && msg1 instanceof SshFxpStatus)
                    {
                        // write the data from the buffer
                        getStatus(msg1);
                        // A status reply, such as EOF before fileSize is reached or a read error,
                        // ends the download without an exception: the getStatus result is ignored,
                        // the data written so far is flushed, and the method returns.
                        bOut.flush();
                        return;
                    }
                    else if(msg1 == null) 
                    {
                        // Decrementing i makes the next pass reuse the same request id, and
                        // countBytes is unchanged, so the same range is requested again.
                        DeliveryUtil.log(this, "Message not received", 1, null);
                        // decrement i so that this iteration is retried
                        i--;
                    }
                    else 
                    {
                        // A reply of an unexpected type is retried the same way: same request id,
                        // same offset.
                        DeliveryUtil.log(this, "Unknown msg with ID " + msg1.getMessageType() + " encountered. ", 1, null);
                        // decrement i so that this iteration is retried
                        i--;
                    }
                }
                DeliveryUtil.log(this, "File Size was " + fileSize, 1, null);
            }
            else if(msg instanceof SshFxpStatus)
            {
                // A STATUS reply to the stat (for example code 2, no such file) is logged when
                // debugging and raised as an SshException carrying the code and text; no local
                // file has been opened yet.
                getStatus(msg);
                SshFxpStatus status = (SshFxpStatus)msg;
                throw new SshException("Remote file cannot be read: error code=" + status.getErrorCode() +
                                       ", message=" + status.getErrorString());
            }
            else 
            {
                DeliveryUtil.log(this, "Unexpected msg with ID " + msg.getMessageType() + " caught", 1, null);
                return;
            }
        } 
        finally 
        {
            // Errors from closing the local stream are swallowed so that the remote handle is
            // still closed. The close id uses the estimate, so three estimated iterations give
            // pReqID + 5.
            if(bOut != null)
                try {bOut.close();}catch(IOException ioe) {}
                // if handle is not closed, then close it
            if(handle != null)
                closeHandle(new UnsignedInteger32(pReqID.intValue() + numIterations + 2), handle);
        }
    }
    
    /*
        * used to set file attribute of a file by specifying its handle
    *
    */
    public void fSetStat(UnsignedInteger32 pReqID, byte[] pFileHandle, FileAttributes pAttributes)
        throws Exception
    {
        // The attributes are applied to an already open handle; the status is checked but not
        // returned, so a refused change is not visible to the caller.
        SshFxpFSetStat setStatMsg = new SshFxpFSetStat(pReqID, pFileHandle, pAttributes);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID, 
                                                                setStatMsg.constructByteArray().toByteArray(), 
                                                                mSftpClientInputStream, 
                                                                mSftpClientOutputStream,
                                                                true);
        SSHMessage msg = receiveMessage(101);
        getStatus(msg);    
    }

    /*
        * sets file attributes of a file by specifying that
    * file name. differs from above as a file is specified
    * instead of a filehandle
    */
    public void setStat(UnsignedInteger32 pReqID, String pFileName, FileAttributes pAttributes)
        throws Exception
    {
        // Same as fSetStat but addressed by path, so the file need not be open; here too the
        // status result is not returned.
        SshFxpSetStat setStatMsg = new SshFxpSetStat(pReqID, pFileName, pAttributes);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                setStatMsg.constructByteArray().toByteArray(),
                                                                mSftpClientInputStream,
                                                                mSftpClientOutputStream,
                                                                true);
        SSHMessage msg = receiveMessage(101);
        getStatus(msg);        
    }

    public String realPath(UnsignedInteger32 pReqID, String pPath)
        throws Exception
    {
        // Asks the server to turn pPath into an absolute canonical path; for example "." usually
        // resolves to the directory the session starts in.
        SshFxpRealPath realPathMsg = new SshFxpRealPath(pReqID, pPath);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                realPathMsg.constructByteArray().toByteArray(),
                                                                mSftpClientInputStream,
                                                                mSftpClientOutputStream,
                                                                true);
        // A STATUS reply, for example for a path that does not exist, goes to the else branch and
        // gives null. iterator().next() throws NoSuchElementException if a NAME reply holds no
        // entries.
        SSHMessage msg = receiveMessage(104, 101);
        if(msg != null)
        {
            if(msg instanceof SshFxpName)
            {
                // The first name in the reply is returned as the resolved path.
                String response = ((SshFxpName)msg).getLongFilenameMap().keySet().iterator().next().toString();
                DeliveryUtil.log(this, "Real Path Result is " + response , 1, null);
                return response ;
            }
            else
            {
                DeliveryUtil.log(this, "Unknown message received and its ID is " + msg.getMessageType(), 1, null);
                return null;
            }
        }
        else
        {
            DeliveryUtil.log(this, "Result is not received", 1, null);
            return null;
        }
    }

    /*
        * renames the old name of a file to a new name
    *
    * the flags are passed through to the server as given
    */
    public void rename(UnsignedInteger32 pReqID, String pOldPath, String pNewPath, UnsignedInteger32 pFlags)
        throws Exception
    {
        // pFlags are passed to the rename message unchanged; the outcome is only checked through
        // getStatus, whose result is dropped.
        SshFxpRename sshFxpRenameMsg = new SshFxpRename(pReqID, pOldPath, pNewPath, pFlags);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                sshFxpRenameMsg.constructByteArray().toByteArray(),
                                                                mSftpClientInputStream,
                                                                mSftpClientOutputStream,
                                                                true);
        SSHMessage msg = receiveMessage(101);
        getStatus(msg);        
    }

    /*
        * used to create a sym link on remote server
    */
    public boolean ln(UnsignedInteger32 pReqID, String pLnPath, String pRealPath)
        throws Exception
    {
        // The two paths go to the message in the order given, link path first and target second;
        // the result is true only for a status with code 0.
        SshSymLink sysLinkMsg = new SshSymLink(pReqID, pLnPath, pRealPath);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                sysLinkMsg.constructByteArray().toByteArray(),
                                                                mSftpClientInputStream,
                                                                mSftpClientOutputStream,
                                                                true);
        SSHMessage msg = receiveMessage(101);
        return getStatus(msg);        
    }

    /*
        * reads the target of a symlink
    */
    public String readLn(UnsignedInteger32 pReqID, String pPath)
        throws Exception
    {
        SshFxpReadLink readLnMsg = new SshFxpReadLink(pReqID, pPath);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                readLnMsg.constructByteArray().toByteArray(),
                                                                mSftpClientInputStream,
                                                                mSftpClientOutputStream,
                                                                true);        
        SSHMessage msg = receiveMessage(104, 101);
        if(msg != null)
        {
            if(msg instanceof SshFxpName)
            {
                // Returns the string form of the whole NAME message, unlike realPath, which
                // extracts the first key of its name map.
                String response = ((SshFxpName)msg).toString();
                return response;
            }
            else
            {
                DeliveryUtil.log(this, "Unknown message received and its ID is " + msg.getMessageType(), 1, null);
                return null;
            }
        }
        else
        {
            DeliveryUtil.log(this, "Result is not received", 1, null);
            return null;
        }
    }

    /*
        * method responsible for removal of a file
    *
    */
    public boolean rm(UnsignedInteger32 pReqID, String pName)
        throws Exception
    {
        SshFxpRemove removeMsg = new SshFxpRemove(pReqID, pName);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                removeMsg.constructByteArray().toByteArray(),
                                                                mSftpClientInputStream,
                                                                mSftpClientOutputStream,
                                                                true);        
        // Gives true only for status code 0; any non-zero code, such as 2 when the file does not
        // exist, gives false, as does a missing reply.
        SSHMessage msg = receiveMessage(101);
        if(msg != null)
        {
            return getStatus(msg);
        }
        else
        {
            DeliveryUtil.log(this, "Result is not received", 1, null);
            return false;
        }
    }

    /**
        * starts the file transfer session by sending the init
    * message and checking that the server answers with version 3
        */
    public boolean startFileTransfer() 
        throws Exception
    {
        // The SFTP protocol requires INIT before any other request, so this must succeed before
        // any other method of this class is used on the channel.
        SshFxpInit fxpInitMessage = new SshFxpInit(3);
        ByteArrayWriter baw = fxpInitMessage.constructByteArray();
        byte[] msgData = baw.toByteArray();
        // This request goes through the processor's own sendSubsystemMessage, not through the
        // message sender that every other request uses.
        mMessageProcessor.sendSubsystemMessage(mChannelID, msgData);

        // Type 2 is SSH_FXP_VERSION. No failure type is given, so any other reply is consumed
        // while waiting.
        SSHMessage msg = receiveMessage(2);
        if(msg != null) 
        {
            if(msg instanceof SshFxpVersion) 
            {
                // The version is compared as text, so only exactly 3 gives true; a server
                // answering with any other number makes this return false.
                String version = ((SshFxpVersion)msg).getSshVersion() + "";
                // filetransfer started if version received matches 3
                return version.equalsIgnoreCase("3");
            }
            else 
            {
                DeliveryUtil.log(this, "Unknown message received and its ID is " + msg.getMessageType(), 1, null);
                return false;
            }
        }
        else 
        {
            DeliveryUtil.log(this, "Result is not received", 1, null);
            return false;
        }
    }

    /** called when connection has to be closed */
    public boolean close() 
    {
        boolean res = false;
        try 
        {
            // The channel is closed through the connection client; any exception is logged and
            // turned into false. The static progress value is left as it was.
            mConnectionClient.closeChannel(mChannelID);
            return true;
        }
        catch(Exception ex) 
        {
            DeliveryUtil.log(this, "Exception in closing", 5, null);
            return false;
        }
    }
    
    private String getFileName(String pAbsolutePath) 
    {
        // A path without "/" is returned unchanged.
        if(pAbsolutePath.indexOf("/") == -1) 
        {
            return pAbsolutePath;
        }
        else 
        {
            // The substring starts at the last slash, so the slash is kept: "/tmp/a.txt" gives
            // "/a.txt", and a path ending in "/" gives just "/".
            return pAbsolutePath.substring(pAbsolutePath.lastIndexOf("/"), pAbsolutePath.length());
        }
    }

    /**
        * processes sequential messages wrt different 
    * messages received in a sftp stream
        */
    private SSHMessage processMessage(byte[] pData) 
        throws Exception
    {
        ByteArrayWriter baw = null;
        // An empty array returns before any header byte is read.
        if(pData.length == 0) 
        {
            DeliveryUtil.log(this, "Returning as no bytes read", 4, null);
            return null;
        }
        // fetching the type of message received
        int messageType = (new Integer(pData[5])).intValue();
        DeliveryUtil.log(this, "Type is " + messageType, 1, null);
        baw = null;
        
        // The reader parses from byte 0: a 4-byte packet length, then a 1-byte padding length, as
        // in the SSH binary packet layout. The byte after these, pData[5], is the first payload
        // byte, which is why it was taken as the type; for example, 00 00 00 0C 04 5E gives type
        // 94.
        ByteArrayReader bar = new ByteArrayReader(pData);
        UnsignedInteger32 payloadLength = bar.readUINT32();
        byte paddingLength = (byte)bar.read();
        DeliveryUtil.log(this, "Payload Length is " + payloadLength + ". Padding Length is " + paddingLength, 1, null);
        
        // Returns null on every path; nothing past the header is decoded.
        return null;        
    }
    
    /**
     * Static, so it reports whichever put or get, on any instance, wrote mProgress last; a caller
     * polling during a transfer sees the fraction updated once per chunk.
     */
    public static double getProgess() {
      return mProgress;
    } 
    
}
