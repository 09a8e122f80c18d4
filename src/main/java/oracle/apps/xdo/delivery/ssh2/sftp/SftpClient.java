/*
 * Implements the client side of an SFTP version 3 session that runs over one SSH channel. Each
 * request method builds an SFTP message, sends it on the channel through the MessageProcessor's
 * sender, and then reads one reply from the transport input stream and parses it with
 * processChannelData. The exceptions are readDir, readFile and writeFile, which only send and
 * leave the reply for their caller to read. startFileTransfer performs the INIT/VERSION exchange
 * that the protocol requires before any other request. put, get and ls chain the single requests:
 * open a handle, loop over requests with one reply awaited each, then close the handle in a
 * finally block, deriving each request id by adding an offset to the caller's id.
 */
package oracle.apps.xdo.delivery.ssh2.sftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.delivery.DeliveryUtil;
import oracle.apps.xdo.delivery.ssh2.SSHConstants;
import oracle.apps.xdo.delivery.ssh2.SSHMessage;
import oracle.apps.xdo.delivery.ssh2.SshException;
import oracle.apps.xdo.delivery.ssh2.connection.ConnectionClient;
import oracle.apps.xdo.delivery.ssh2.connection.messages.SshMsgChannelWindowAdjust;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpAttributes;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpClose;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpData;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpFSetStat;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpHandle;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpInit;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpLstat;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpMkdir;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpName;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpOpen;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpOpenDir;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpReadDir;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpReadFile;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpReadLink;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpRealPath;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpRemove;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpRename;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpRmdir;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpSetStat;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpStatus;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpVersion;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpWriteFile;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshSymLink;
import oracle.apps.xdo.delivery.ssh2.transport.MessageProcessor;
import oracle.apps.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.apps.xdo.delivery.ssh2.util.UnsignedInteger32;
import oracle.apps.xdo.delivery.ssh2.util.UnsignedInteger64;

/**
 * Each instance serves a single channel. A method sends its message and then treats the next
 * message on the shared input stream as its reply, so calls on one instance must not overlap, or
 * one call would consume another's reply.
 */
public class SftpClient implements SSHConstants {
    public static final String RCS_ID =
        "$Header$";
    public static final boolean RCS_ID_RECORDED =
        VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.delivery.ssh2.sftp");

    /**
     * Both transport streams are taken from the MessageProcessor once, in the constructor. Every
     * send passes both streams, and every reply is read from the input stream.
     */
    private InputStream mSftpClientInputStream;
    private OutputStream mSftpClientOutputStream;
    /**
     * This field is static, so every SftpClient instance writes the same value. put and get each
     * store a fraction computed in their own way as chunks move, and getProgess returns whatever
     * was written last.
     */
    private static double mProgress = 0.0;

    /**
     * This channel number goes on every subsystem message. get also uses it for its window adjust,
     * and close passes it to closeChannel.
     */
    private int mChannelID;
    private MessageProcessor mMessageProcessor;
    private ConnectionClient mConnectionClient;

    /**
     * Caches the processor's transport streams so that later calls reuse the same pair. The
     * ConnectionClient is used only by close, to shut the channel.
     */
    public SftpClient(MessageProcessor messageProcessor, ConnectionClient connectionClient,
                      int channelID) {
        this.mMessageProcessor = messageProcessor;
        this.mChannelID = channelID;
        this.mConnectionClient = connectionClient;
        mSftpClientInputStream = mMessageProcessor.getTransportProtocolInputStream();
        mSftpClientOutputStream = mMessageProcessor.getTransportProtocolOutputStream();
    }
    /**
     * Reads the next encrypted message from the transport input stream and returns its bytes
     * unparsed, for the caller to hand to processChannelData. One call consumes one message, so it
     * must be paired with exactly one request sent earlier.
     */
    public byte[] receiveMessage() throws Exception {
        return mMessageProcessor.readEncryptedMessage(mSftpClientInputStream);
    }

    /**
     * Sends an open-directory request and waits for the reply. A handle reply yields the raw
     * handle bytes for readDir and closeHandle. Any other reply is only logged and gives null, so
     * callers must check for null.
     */
    public byte[] openDir(UnsignedInteger32 id, String dir) throws Exception {
        SshFxpOpenDir openDir = new SshFxpOpenDir(id, dir);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  openDir.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);
        byte[] response = receiveMessage();

        ByteArrayReader receivedResponse = new ByteArrayReader(response);
        // processChannelData turns the raw bytes into a typed SSHMessage, and only its type number
        // decides the result here.
        SSHMessage sshMessage = mMessageProcessor.processChannelData(receivedResponse);
        // 102 = SSH_FXP_HANDLE
        if (sshMessage.getMessageType() == 102) {
            return ((SshFxpHandle)sshMessage).getHandle();
        } else {
            DeliveryUtil.log(this, "Unknown msg with ID " + sshMessage.getMessageType() +
                       " caught", 1, null);
        }
        return null;
    }
    /**
     * Only sends the read-directory request, leaving the reply on the stream for the caller to
     * read with receiveMessage, as ls does right after. The handle is taken as a String, so
     * callers convert the byte handle from openDir with new String(handle).
     */
    public void readDir(UnsignedInteger32 requestID, String handle) throws Exception {
        SshFxpReadDir readDir = new SshFxpReadDir(requestID, handle);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  readDir.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);
    }
    /**
     * Sends one read request for length bytes at offset on an open handle and does not wait. get
     * reads the data or status reply itself before it sends the next request.
     */
    public void readFile(UnsignedInteger32 id, byte[] handle, UnsignedInteger64 offset,
                         UnsignedInteger32 length) throws Exception {
        DeliveryUtil.log(this, "** Offset : " + offset.longValue() + "  Length : " + length.longValue(),
                   1, null);
        SshFxpReadFile openDir = new SshFxpReadFile(id, handle, offset, length);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  openDir.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);
    }
    /**
     * Sends the whole data array as one write at the given offset, without reading the reply; put
     * reads the status reply after each call. The array length becomes the written length, so
     * callers pass an array trimmed to the bytes actually read.
     */
    public void writeFile(UnsignedInteger32 requestID, byte[] handle, UnsignedInteger64 offset,
                          byte[] data) throws Exception {
        DeliveryUtil.log(this, "** Offset : " + offset.longValue() + "  Length : " + data.length,
                   1, null);

        SshFxpWriteFile writeData = new SshFxpWriteFile(requestID, handle, offset, data);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  writeData.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);
    }

    /**
     * These are flag bits for the pflags field of an SFTP version 3 open request. put combines
     * them, and get passes 0x00000001 (read) directly.
     */
    public static final int OPEN_WRITE = 0x00000002;
    public static final int OPEN_CREATE = 0x00000008;
    public static final int OPEN_TRUNCATE = 0x00000010;

    /**
     * Opens a remote file with the given flag bits and returns the handle bytes. It returns null
     * when the reply is not a handle message, which is what makes put try its fallback open.
     */
    public byte[] openFile(UnsignedInteger32 requestID, String mFilePath,
                           long mode) throws Exception {
        DeliveryUtil.log(this, "Mode is " + mode, 1, null);
        FileAttributes fileAttributes = new FileAttributes();
        // The permission value 493 in decimal is 0755 in octal, and it is sent as the attributes
        // of the open request.
        fileAttributes.setPermissions(new UnsignedInteger32(493));
        SshFxpOpen fileOpen =
            new SshFxpOpen(requestID, mFilePath, new UnsignedInteger32(mode), fileAttributes);

        byte[] fileOpenBytes = fileOpen.constructByteArray().toByteArray();

        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  fileOpen.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);
        byte[] response = receiveMessage();
        ByteArrayReader receivedResponse = new ByteArrayReader(response);
        SSHMessage sshMessage = mMessageProcessor.processChannelData(receivedResponse);
        // 102 = SSH_FXP_HANDLE
        if (sshMessage.getMessageType() == 102) {
            return ((SshFxpHandle)sshMessage).getHandle();
        } else {
            DeliveryUtil.log(this, "Unknown msg with ID " + sshMessage.getMessageType() +
                       " caught", 1, null);
        }

        return null;

    }
    /**
     * Creating the FileOutputStream creates or empties the local file at mLocalFilename before any
     * request is sent, and a failure to open it throws before the server is contacted. The open
     * request carries a newly constructed FileAttributes. Like openFile, it returns the handle, or
     * null for a non-handle reply.
     */
    public byte[] openFileForWriting(UnsignedInteger32 id, String mFilePath,
                                     String mLocalFilename,
                                     long mode) throws Exception {
        byte[] handle = null;
        BufferedOutputStream outputStream =
            new BufferedOutputStream(new FileOutputStream(mLocalFilename));

        FileAttributes fileAttributes = new FileAttributes();
        fileAttributes.setPermissions("rwxrwxrwx");

        SshFxpOpen fileOpen =
            new SshFxpOpen(id, mFilePath, new UnsignedInteger32(mode), new FileAttributes());

        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  fileOpen.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);

        byte[] response = receiveMessage();
        ByteArrayReader receivedResponse = new ByteArrayReader(response);
        SSHMessage sshMessage = mMessageProcessor.processChannelData(receivedResponse);
        // 102 = SSH_FXP_HANDLE
        if (sshMessage.getMessageType() == 102) {
            handle = ((SshFxpHandle)sshMessage).getHandle();
            return handle;
        } else {
            DeliveryUtil.log(this, "Unknown msg with ID " + sshMessage.getMessageType() +
                       " caught", 1, null);
        }

        return handle;
    }

    /**
     * stat = Send and receive a stat message.
     */
    public SSHMessage stat(UnsignedInteger32 id, String file,
                           UnsignedInteger32 flags) throws Exception {
        SSHMessage sshMsg = null;
        // The request is built as SshFxpLstat, and the parsed reply is returned whatever its type.
        // put looks for SSH_FXP_ATTRS (105) and otherwise carries on to open the file.
        SshFxpLstat stat = new SshFxpLstat(id, file, flags);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  stat.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);
        byte[] response = receiveMessage();
        DeliveryUtil.log(this, "Result is " + new String(response), 1, null);
        ByteArrayReader receivedResponse = new ByteArrayReader(response);
        sshMsg = mMessageProcessor.processChannelData(receivedResponse);
        return sshMsg;
    }

    /**
     * Sends a make-directory request with the caller's attributes, then reads and parses the reply
     * without inspecting it. A refused mkdir therefore does not throw here; callers that need the
     * outcome can check with stat afterwards.
     */
    public void mkdir(UnsignedInteger32 id, String dir,
                      FileAttributes fileAttributes) throws Exception {
        SshFxpMkdir mkDir = new SshFxpMkdir(id, dir, fileAttributes);
        DeliveryUtil.log(this, "Preparing mkdir msg", 1, null);

        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  mkDir.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);
        byte[] response = receiveMessage();
        DeliveryUtil.log(this, "Mkdir Msg received is " + new String(response), 1,
                   null);
        ByteArrayReader receivedResponse = new ByteArrayReader(response);

        SSHMessage sshMessage = mMessageProcessor.processChannelData(receivedResponse);
    }
    /**
     * Sends a remove-directory request and consumes its reply only to log it. The reply bytes are
     * not parsed, and no status is reported to the caller.
     */
    public void rmdir(UnsignedInteger32 id, String dir) throws Exception {
        SshFxpRmdir rmDir = new SshFxpRmdir(id, dir);
        DeliveryUtil.log(this, "Preparing rmdir msg", 1, null);

        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  rmDir.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);
        byte[] response = receiveMessage();
        DeliveryUtil.log(this, "Msg received is " + new String(response), 1, null);
    }
    /**
     * Uploads a local file in a fixed order. It sends a stat with id, opens with create and
     * truncate using id+1, falls back to write and truncate using id+2, and then writes chunk by
     * chunk with ids from id+3 upward. Finally it closes the handle with the next id. Each write's
     * status is checked before the next chunk is sent.
     */
    public void put(UnsignedInteger32 id, String remoteFile,
                    String localFile) throws Exception {
        byte[] handle = null;
        int iterations = 0;
        BufferedInputStream bufferedFileInputStream = null;
        try {
            // The stat reply's attributes are only logged, and the open below runs whether or not
            // the remote file exists.
            SSHMessage sshMsg = stat(id, remoteFile, new UnsignedInteger32(0));
            FileAttributes attributes = null;
            // 105 = SSH_FXP_ATTRS
            if (sshMsg.getMessageType() == 105) {
                attributes = ((SshFxpAttributes)sshMsg).getAttributes();
                DeliveryUtil.log(this, "File Exists and its attributes are " + attributes,
                           1, null);
            }
            // Open with flags 26 = write (0x02) | create (0x08) | truncate (0x10)
            handle =
openFile(new UnsignedInteger32(id.intValue() + 1), remoteFile, OPEN_WRITE | OPEN_CREATE | OPEN_TRUNCATE);
            // openFile returns null for any non-handle reply, so both a refused create and an
            // unexpected message lead into this fallback.
            if (handle == null) {
                DeliveryUtil.log(this, "File already exists. Trying to open in update mode",
                           1, null);
                // The fallback requests write access and truncates the existing file.
                handle = openFile(new UnsignedInteger32(id.intValue() + 2), remoteFile, OPEN_WRITE | OPEN_TRUNCATE);
                if (handle == null) {
                    DeliveryUtil.log(this, "File cannot be opened. Bailing out....",
                               4, null);
                    // The throw happens before the local file is opened and while handle is still
                    // null, so the finally sends no close request.
                    throw new SshException("File cannot be opened for writing.");
                }
            }
            File sourceFile = new File(localFile);
            long fileSize = sourceFile.length();
            // 0x3FF3 is 16371 bytes per write request.
            int defaultChunkSize = 0x3FF3;
            // For a 40000-byte file, 40000 / 16371 = 2, plus 1 gives 3 iterations, which read
            // 16371, 16371 and 7258 bytes. When the size is an exact multiple of the chunk, the
            // extra iteration finds end of file and the loop breaks.
            iterations = (int)(fileSize / defaultChunkSize) + 1;
            DeliveryUtil.log(this, "File will be transferred in " + iterations +
                       " iterations.", 1, null);
            bufferedFileInputStream =
                new BufferedInputStream(new FileInputStream(sourceFile));
            byte[] buffer = null;
            int numOfBytesRead = -1;
            long totalNumOfBytesRead = 0;
            UnsignedInteger64 offset = new UnsignedInteger64("0");
            for (int i = 0; i < iterations; i++) {
                // Progress is the share of iterations started, so in the three-chunk example it
                // runs 0, 1/3 and 2/3 and is never set to 1.0 by this method.
                mProgress = (double)i / iterations;
                DeliveryUtil.log(this, "Progress is now " + mProgress, 1,
                           null);
                buffer = new byte[defaultChunkSize];
                numOfBytesRead = bufferedFileInputStream.read(buffer);
                if (numOfBytesRead == -1) {
                    break;
                }
                totalNumOfBytesRead += numOfBytesRead;
                // A short read, normally the last chunk, is copied into an array of exactly that
                // size. Only the bytes read are then written, not the zero-filled rest of the
                // buffer.
                if (numOfBytesRead != defaultChunkSize) {
                    byte[] noOfBytesToWrite = new byte[numOfBytesRead];
                    System.arraycopy(buffer, 0, noOfBytesToWrite, 0, numOfBytesRead);
                    // Write ids run id+3, id+4 and onward, so they stay clear of the stat (id),
                    // open (id+1) and fallback open (id+2) requests.
                    writeFile(new UnsignedInteger32(id.intValue() + i + 3), handle, offset,
                              noOfBytesToWrite);
                    noOfBytesToWrite = null;
                } else {
                    writeFile(new UnsignedInteger32(id.intValue() + i + 3), handle, offset, buffer);
                }
                // Exactly one reply is read per write, which keeps requests and replies in
                // lockstep. A null parse result or a non-status reply passes the check below.
                byte[] response = receiveMessage();
                DeliveryUtil.log(this, new String(response), 1, null);
                SSHMessage writeStatus = mMessageProcessor.processChannelData(new ByteArrayReader(response));
                // 101 = SSH_FXP_STATUS; any code other than 0 (SSH_FX_OK) means the write failed
                if (writeStatus != null && writeStatus.getMessageType() == 101 &&
                    ((SshFxpStatus)writeStatus).getErrorCode().intValue() != 0) {
                    throw new SshException("Write to remote file failed.");
                }
                UnsignedInteger64 oldOffset = offset;
                // The offset advances by the bytes actually read. In the example the writes go to
                // offsets 0, 16371 and 32742, ending at 40000.
                offset = UnsignedInteger64.add(offset, numOfBytesRead);
                DeliveryUtil.log(this, "Written " + offset.longValue() +
                           " characters so far", 1, null);

            }
        } finally {
            // Runs on success and on any exception. The local stream is closed if it was opened,
            // and the remote handle is closed with id+iterations+3, one past the highest write id
            // (id+6 in the three-chunk example).
            if (bufferedFileInputStream != null) {
                bufferedFileInputStream.close();
            }
            if (handle != null) {
                closeHandle(new UnsignedInteger32(id.intValue() + iterations + 3),
                            new String(handle));
            }

        }
    }

    /**
     * Follows the same upload sequence and request ids as the file-path put, but reads from the
     * caller's stream until it reports end of stream. The caller's stream is not closed here.
     */
    public void put(UnsignedInteger32 id, String remoteFile,
                    InputStream fileInputStream) throws Exception {
        byte[] handle = null;
        int iterations = 0;
        try {
            SSHMessage sshMsg = stat(id, remoteFile, new UnsignedInteger32(0));
            FileAttributes attributes = null;
            // 105 = SSH_FXP_ATTRS
            if (sshMsg.getMessageType() == 105) {
                attributes = ((SshFxpAttributes)sshMsg).getAttributes();
                DeliveryUtil.log(this, "File Exists and its attributes are " + attributes,
                           1, null);
            }
            // Open with flags 26 = write (0x02) | create (0x08) | truncate (0x10)
            handle =
openFile(new UnsignedInteger32(id.intValue() + 1), remoteFile, OPEN_WRITE | OPEN_CREATE | OPEN_TRUNCATE);
            if (handle == null) {
                DeliveryUtil.log(this, "File already exists. Trying to open in update mode",
                           1, null);
                handle = openFile(new UnsignedInteger32(id.intValue() + 2), remoteFile, OPEN_WRITE | OPEN_TRUNCATE);
                if (handle == null) {
                    DeliveryUtil.log(this, "File cannot be opened. Bailing out....",
                               4, null);
                    throw new SshException("File cannot be opened for writing.");
                }
            }
            // available() is used as the stream size for logging and progress only. The loop
            // reads until the stream reports its end.
            long fileSize = fileInputStream.available();

            int defaultChunkSize = 0x3FF3;
            // This iteration count only feeds the log line below, because the loop rewrites
            // iterations on every pass.
            iterations = (int)(fileSize / defaultChunkSize) + 1;
            DeliveryUtil.log(this, "File will be transferred in " + iterations +
                       " iterations.", 1, null);
            BufferedInputStream bufferedFileInputStream =
                new BufferedInputStream(fileInputStream);
            byte[] buffer = null;
            int numOfBytesRead = -1;
            long totalNumOfBytesRead = 0;
            UnsignedInteger64 offset = new UnsignedInteger64("0");
            // The loop has no upper bound and ends only when read returns -1 or an exception is
            // thrown.
            for (int i = 0; ; i++) {
                // Keeps iterations one past the current index, so the close id in the finally
                // stays just above the last write id. For example, two full chunks and then end of
                // stream at i = 2 give writes with id+3 and id+4 and a close with id+6.
                iterations = i + 1;
                buffer = new byte[defaultChunkSize];
                numOfBytesRead = bufferedFileInputStream.read(buffer);
                totalNumOfBytesRead += numOfBytesRead;
                // Progress divides bytes read by the available() estimate taken above, so its
                // accuracy depends on that estimate.
                mProgress = (double)totalNumOfBytesRead / fileSize;
                if (numOfBytesRead == -1) {
                    break;
                }

                if (numOfBytesRead != defaultChunkSize) {
                    DeliveryUtil.log(this, "Num Chars in last iteration will be " + numOfBytesRead,
                               1, null);
                    byte[] noOfBytesToWrite = new byte[numOfBytesRead];
                    System.arraycopy(buffer, 0, noOfBytesToWrite, 0, numOfBytesRead);
                    writeFile(new UnsignedInteger32(id.intValue() + i + 3), handle, offset,
                              noOfBytesToWrite);
                    noOfBytesToWrite = null;
                } else {
                    writeFile(new UnsignedInteger32(id.intValue() + i + 3), handle, offset, buffer);
                }
                // As in the file-path put, one status reply is read and checked before the next
                // chunk is sent.
                byte[] response = receiveMessage();
                DeliveryUtil.log(this, new String(response), 1, null);
                SSHMessage writeStatus = mMessageProcessor.processChannelData(new ByteArrayReader(response));
                // 101 = SSH_FXP_STATUS; any code other than 0 (SSH_FX_OK) means the write failed
                if (writeStatus != null && writeStatus.getMessageType() == 101 &&
                    ((SshFxpStatus)writeStatus).getErrorCode().intValue() != 0) {
                    throw new SshException("Write to remote file failed.");
                }
                UnsignedInteger64 oldOffset = offset;
                offset = UnsignedInteger64.add(offset, numOfBytesRead);
                DeliveryUtil.log(this, "Written " + totalNumOfBytesRead +
                           " characters so far", 1, null);

            }
        } finally {
            // Only the remote handle is closed here; the caller's stream is left open.
            if (handle != null) {
                closeHandle(new UnsignedInteger32(id.intValue() + iterations + 3),
                            new String(handle));
            }

        }
    }


    /**
     * Lists a remote directory using three request ids: requestID to open, +1 to read and +2 to
     * close. Only one read-directory request is sent, so only the names carried in that first
     * SSH_FXP_NAME reply are returned. Any failure gives null.
     */
    public List ls(UnsignedInteger32 requestID,
                   String remoteDirName) throws Exception {
        byte[] handle = null;
        try {
            handle = openDir(requestID, remoteDirName);
            // A failed open surfaces as null rather than an exception, and the finally sends no
            // close because there is no handle.
            if (handle == null) {
                return null;
            }
            // readDir only sends, so the reply is read right here, before anything else uses the
            // stream.
            readDir(new UnsignedInteger32(requestID.intValue() + 1), new String(handle));
            byte[] response = receiveMessage();

            ByteArrayReader receivedResponse = new ByteArrayReader(response);
            SSHMessage sshMessage = mMessageProcessor.processChannelData(receivedResponse);
            if (sshMessage == null) {
                return null;
            }
            // 104 = SSH_FXP_NAME
            if (sshMessage.getMessageType() == 104) {
                // The names returned are the map's keys, copied into a Vector sized to the map, in
                // the map's iteration order.
                Map nameMap = ((SshFxpName)sshMessage).getLongFilenameMap();
                Set nameSet = nameMap.keySet();
                List nameList = new Vector(nameMap.size());
                nameList.addAll(nameSet);
                return nameList;
            } else {
                DeliveryUtil.log(this, "Unknown msg with ID " + sshMessage.getMessageType() +
                           " caught", 1, null);
                return null;
            }
        } finally {

            // Also runs after the early null returns and after any exception, so an opened
            // directory handle is always released.
            if (handle != null) {
                closeHandle(new UnsignedInteger32(requestID.intValue() + 2), new String(handle));
            }
        }
    }
    /**
     * Sends a close for the handle, then reads and parses the reply without checking it. This
     * consumes the reply so that the stream stays paired for the next request, and a close failure
     * does not throw.
     */
    public void closeHandle(UnsignedInteger32 id, String handleName) throws Exception {
        SshFxpClose mSshFxpClose = new SshFxpClose(id, handleName);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  mSshFxpClose.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);

        byte[] response = receiveMessage();
        ByteArrayReader receivedResponse = new ByteArrayReader(response);
        SSHMessage sshMessage = mMessageProcessor.processChannelData(receivedResponse);
    }

    /**
     * Downloads a remote file in a fixed order. It sends an lstat with requestId to learn the
     * size, opens for reading with +1, reads chunk by chunk with ids from +2 upward, and closes
     * with +numOfIterations+2. Each chunk is written to the local file as it arrives.
     */
    public void get(UnsignedInteger32 requestId, String remoteFile,
                    String localFile) throws Exception {
        byte[] handle = null;
        long numOfIterations = 0;
        try {
            SshFxpLstat lstat =
                new SshFxpLstat(requestId, remoteFile, new UnsignedInteger32(0));

            DeliveryUtil.log(this, "Sending Stat msg", 1, null);

            // The lstat is sent here directly rather than through stat. Its reply decides the
            // path: SSH_FXP_ATTRS starts the download, and anything else ends it.
            mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                      lstat.constructByteArray().toByteArray(),
                                                                      mSftpClientInputStream,
                                                                      mSftpClientOutputStream,
                                                                      true);
            byte[] response = receiveMessage();

            ByteArrayReader receivedResponse = new ByteArrayReader(response);
            SSHMessage sshMessage = mMessageProcessor.processChannelData(receivedResponse);
            UnsignedInteger64 unsignedFileSize = null;
            // 105 = SSH_FXP_ATTRS
            if (sshMessage.getMessageType() == 105) {
                FileAttributes attributes = ((SshFxpAttributes)sshMessage).getAttributes();
                UnsignedInteger64 fileSize = attributes.getSize();
                unsignedFileSize = fileSize;
                // A null or empty local name is replaced by a path built from the fixed prefix and
                // getFileName's result.
                if (localFile == null || localFile.equals("")) {
                    localFile = "D:/" + getFileName(remoteFile);
                }
                DeliveryUtil.log(this, "File Size is " + fileSize,
                           1, null);

                // 0x3E80 is 16000 bytes per read request.
                long bytesToGet = 0x3E80L;
                // For a 40000-byte file, 40000 / 16000 = 2, plus 1 gives 3 read requests.
                numOfIterations = fileSize.longValue() / bytesToGet + 1;
                UnsignedInteger64 offset = new UnsignedInteger64("0");
                DeliveryUtil.log(this, "File will be transferred in " + numOfIterations +
                           " iterations", 1, null);
                // The local file is created before the remote open, so it exists even if the
                // download fails afterwards.
                BufferedOutputStream outputStream =
                    new BufferedOutputStream(new FileOutputStream(localFile));
                // Flag 0x00000001 requests read access only.
                handle = openFile(new UnsignedInteger32(requestId.intValue() + 1), remoteFile, 0x00000001);
                DeliveryUtil.log(this, "Sending Window Adjust Message", 1,
                           null);

                // The channel window is grown by the file size plus 12000 bytes before any read,
                // which lets the server send the whole file on this channel. For a 40000-byte file
                // the adjustment is 52000.
                SshMsgChannelWindowAdjust sshMsgWindowAdjust =
                    new SshMsgChannelWindowAdjust(new UnsignedInteger32(mChannelID),
                                                  new UnsignedInteger32(fileSize.longValue() +
                                                                        12000));
                mMessageProcessor.getMessageSender().sendEncryptedMessage(sshMsgWindowAdjust.constructByteArray(),
                                                                          mSftpClientInputStream,
                                                                          mSftpClientOutputStream,
                                                                          true);
                UnsignedInteger32 requestedLength =
                    new UnsignedInteger32(0x00003E80);
                for (int i = 0; i < numOfIterations; i++) {
                    // Progress is bytes received divided by file size, and the shortened last
                    // request also sets it to 1.0 below.
                    mProgress = offset.doubleValue() / fileSize.doubleValue();
                    DeliveryUtil.log(this, "Progress is now " + mProgress, 1,
                               null);
                    DeliveryUtil.log(this, "***** Sending " + (i + 1) + " read request",
                               1, null);

                    // Shrink the last read request to the remaining bytes
                    if (offset.longValue() + requestedLength.longValue() >
                        fileSize.longValue()) {
                        DeliveryUtil.log(this, "*** Changing Length", 1,
                                   null);
                        // With 40000 bytes, the third pass has offset 32000. Since 32000 + 16000 >
                        // 40000, the length becomes 8000, and that value stays in requestedLength
                        // for any later pass.
                        long modifiedLength =
                            fileSize.longValue() - offset.longValue();
                        requestedLength =
                                new UnsignedInteger32(modifiedLength);
                        mProgress = 1.0;
                    }

                    // Read ids run from requestId+2 upward, after the lstat (requestId) and the
                    // open (requestId+1).
                    readFile(new UnsignedInteger32(requestId.intValue() + i + 2), handle, offset,
                             requestedLength);
                    // One reply is read per read request, and the next read is not sent until this
                    // reply is handled.
                    response = receiveMessage();
                    receivedResponse = new ByteArrayReader(response);
                    sshMessage = mMessageProcessor.processChannelData(receivedResponse);
                    // 103 = SSH_FXP_DATA
                    if (sshMessage != null &&
                        sshMessage.getMessageType() == 103) {
                        byte[] fileData = ((SshFxpData)sshMessage).getData();
                        DeliveryUtil.log(this, "**Filedata Length is " + fileData.length,
                                   1, null);
                        if (fileData == null) {
                            DeliveryUtil.log(null, "Nothing was read in this request. Issuing another request",
                                       1, null);
                        } else {
                            UnsignedInteger64 prevOffset = offset;
                            // The offset advances by the bytes the server actually returned, so
                            // after a short data reply the next request reads from where that
                            // reply stopped.
                            offset = UnsignedInteger64.add(offset, fileData.length);
                            DeliveryUtil.log(this, "Data Size is " + fileData.length,
                                       1, null);
                            DeliveryUtil.log(this, "Num of Bytes read are " + offset.longValue(),
                                       1, null);
                            // Each chunk is flushed, so the local file holds every byte received
                            // so far.
                            outputStream.write(fileData);
                            outputStream.flush();
                        }

                    // 101 = SSH_FXP_STATUS
                    } else if (sshMessage != null &&
                               sshMessage.getMessageType() == 101) {
                        // A status reply, for example end of file, ends the download early. The
                        // local stream is flushed and closed, and the finally still closes the
                        // remote handle.
                        String errorString =
                            ((SshFxpStatus)sshMessage).getErrorString();
                        DeliveryUtil.log(this, "Error string is " + errorString,
                                   1, null);
                        outputStream.flush();
                        outputStream.close();
                        return;
                    } else {
                        DeliveryUtil.log(this, "Unknown msg with ID encountered. ",
                                   1, null);
                        DeliveryUtil.log(this, "Data is " + new String(response),
                                   1, null);
                        // Decrementing i repeats this pass, so after an unrecognised reply the
                        // same offset is requested again with the same request id.
                        i--;
                    }
                }

                // The stream is closed after the loop completes; the status branch above closes it
                // on its own path.
                outputStream.close();
            } else {
                // 101 = SSH_FXP_STATUS
                if (sshMessage.getMessageType() == 101) {
                    SshFxpStatus status = (SshFxpStatus)sshMessage;
                    DeliveryUtil.log(this, "Status msg with data [" + status.getErrorString() +
                               "] caught.", 5, null);
                    // A failed lstat throws with the server's error text. No handle has been
                    // opened, so the finally sends no close.
                    throw new SshException("Remote file cannot be read: " + status.getErrorString());
                }
                // Any other reply type is logged, and the method returns normally without creating
                // a local file.
                DeliveryUtil.log(this, "Unexpected msg with ID " + sshMessage.getMessageType() +
                           " caught", 5, null);
                return;
            }
            DeliveryUtil.log(this, "File Size was " + unsignedFileSize,
                       1, null);

        } finally {
            if (handle != null) {
                // The close id is requestId + numOfIterations + 2, one past the last read id on
                // the normal path (requestId+5 for three reads).
                closeHandle(new UnsignedInteger32(requestId.intValue() + numOfIterations + 2),
                            new String(handle));
            }
        }

    }
    /**
     * Sets attributes on an open handle. The reply is parsed and only its type is logged, so a
     * failure is not reported to the caller.
     */
    public void fSetStat(UnsignedInteger32 id, byte[] handle,
                         FileAttributes fileAttributes) throws Exception {
        SshFxpFSetStat fSetStat =
            new SshFxpFSetStat(id, handle, fileAttributes);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  fSetStat.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);
        byte[] response = receiveMessage();

        ByteArrayReader receivedResponse = new ByteArrayReader(response);
        SSHMessage sshMessage = mMessageProcessor.processChannelData(receivedResponse);
        if (sshMessage != null) {
            DeliveryUtil.log(this, "Msg received is of type " +
                       sshMessage.getMessageType(), 1, null);
        }
    }

    /**
     * Works like fSetStat, with the same send, read and log steps, but addresses the file by path
     * instead of by handle.
     */
    public void setStat(UnsignedInteger32 id, String path,
                        FileAttributes fileAttributes) throws Exception {
        SshFxpSetStat fSetStat = new SshFxpSetStat(id, path, fileAttributes);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  fSetStat.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);
        byte[] response = receiveMessage();

        ByteArrayReader receivedResponse = new ByteArrayReader(response);
        SSHMessage sshMessage = mMessageProcessor.processChannelData(receivedResponse);
        if (sshMessage != null) {
            DeliveryUtil.log(this, "Msg received is of type " +
                       sshMessage.getMessageType(), 1, null);
        }
    }
    /**
     * Asks the server to resolve a path. The reply is cast to SshFxpName, so a status reply throws
     * ClassCastException rather than returning null.
     */
    public String realPath(UnsignedInteger32 id, String path) throws Exception {
        SSHMessage sshMsg = null;
        SshFxpRealPath realPath = new SshFxpRealPath(id, path);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  realPath.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);
        byte[] response = receiveMessage();
        DeliveryUtil.log(this, "Real Path Result is " + new String(response),
                   1, null);
        ByteArrayReader receivedResponse = new ByteArrayReader(response);
        sshMsg = mMessageProcessor.processChannelData(receivedResponse);
        // The result is the first key of the name map, the resolved path such as "/home/u".
        String realPathName =
            String.valueOf(((SshFxpName)sshMsg).getLongFilenameMap().keySet().iterator().next());
        DeliveryUtil.log(this, "Real Path Result is " + realPathName,
                   1, null);
        return realPathName;
    }

    /**
     * Renames oldPath to newPath, passing flags straight into the request. The outcome is only
     * logged.
     */
    public void rename(UnsignedInteger32 id, String oldPath, String newPath,
                       UnsignedInteger32 flags) throws Exception {
        SSHMessage sshMsg = null;
        SshFxpRename realPath =
            new SshFxpRename(id, oldPath, newPath, flags);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  realPath.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);
        byte[] response = receiveMessage();
        DeliveryUtil.log(this, "Rename Result is " + new String(response),
                   1, null);
        ByteArrayReader receivedResponse = new ByteArrayReader(response);
        sshMsg = mMessageProcessor.processChannelData(receivedResponse);
        if (sshMsg != null) {
            DeliveryUtil.log(this, "Message received is of type " +
                       sshMsg.getMessageType(), 1, null);
        }
    }

    /**
     * Creates a symbolic link with an SshSymLink request, passing linkPath and targetPath in that
     * order, and reports the result as a boolean.
     */
    public boolean ln(UnsignedInteger32 id, String linkPath,
                      String targetPath) throws Exception {
        SSHMessage sshMsg = null;
        SshSymLink symlink = new SshSymLink(id, linkPath, targetPath);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  symlink.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);
        byte[] response = receiveMessage();
        DeliveryUtil.log(this, "Create Link Result is " + new String(response),
                   1, null);
        ByteArrayReader receivedResponse = new ByteArrayReader(response);
        sshMsg = mMessageProcessor.processChannelData(receivedResponse);
        // The cast assumes the server answered with SSH_FXP_STATUS. Any status code other than
        // 0 (SSH_FX_OK) gives false, whatever its text.
        String errorString = ((SshFxpStatus)sshMsg).getErrorString();
        if (((SshFxpStatus)sshMsg).getErrorCode().intValue() != 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads a link's target. The result is the toString of the parsed SshFxpName reply, and a
     * non-name reply makes the cast throw.
     */
    public String readLn(UnsignedInteger32 id, String linkPath) throws Exception {
        SSHMessage sshMsg = null;
        SshFxpReadLink readLink = new SshFxpReadLink(id, linkPath);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  readLink.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);
        byte[] response = receiveMessage();
        DeliveryUtil.log(this, "Read Link Result is " + new String(response),
                   1, null);
        ByteArrayReader receivedResponse = new ByteArrayReader(response);
        sshMsg = mMessageProcessor.processChannelData(receivedResponse);
        String readLinkString = ((SshFxpName)sshMsg).toString();
        return readLinkString;
    }

    /**
     * Removes a remote file by path and reports the server's status as a boolean.
     */
    public boolean rm(UnsignedInteger32 id, String path) throws Exception {
        SSHMessage sshMsg = null;
        SshFxpRemove removeFile = new SshFxpRemove(id, path);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  removeFile.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);
        byte[] response = receiveMessage();
        DeliveryUtil.log(this, "rm Result is " + new String(response),
                   1, null);
        ByteArrayReader receivedResponse = new ByteArrayReader(response);
        sshMsg = mMessageProcessor.processChannelData(receivedResponse);
        // As in ln, any status code other than 0 (SSH_FX_OK) counts as failure. The reply must be
        // SSH_FXP_STATUS or the cast throws.
        String errorString = ((SshFxpStatus)sshMsg).getErrorString();
        if (((SshFxpStatus)sshMsg).getErrorCode().intValue() != 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Performs the SFTP handshake: an INIT carrying version 3, then one reply parsed as
     * SSH_FXP_VERSION. The protocol requires this exchange before any other request on the
     * channel. The INIT goes through the processor's own sendSubsystemMessage, not through the
     * sender that the other methods use.
     */
    public boolean startFileTransfer() throws Exception {
        // SFTP protocol version 3
        SshFxpInit fxpInitMsg = new SshFxpInit(3L);

        byte[] fxpMsg =
            fxpInitMsg.constructByteArray().toByteArray();
        mMessageProcessor.sendSubsystemMessage(fxpMsg);
        byte[] receivedMessage =
            mMessageProcessor.readEncryptedMessage(mSftpClientInputStream);
        ByteArrayReader receivedResponse = new ByteArrayReader(receivedMessage);
        // The cast throws if the first reply is not a version message.
        SshFxpVersion sshFxpVersion =
            (SshFxpVersion)mMessageProcessor.processChannelData(receivedResponse);
        // The version is compared as text, so only a server version that renders as "3" returns
        // true; any other number, such as 4, gives false.
        String versionNumber = sshFxpVersion.getSshVersion() + "";
        String requiredVersionNumber = "3";
        if (versionNumber.equalsIgnoreCase(requiredVersionNumber)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Closes this client's channel through the ConnectionClient. Any exception is logged and
     * turned into false rather than rethrown.
     */
    public boolean close() {
        int count = 0;
        try {
            mConnectionClient.closeChannel(mChannelID);
            return true;
        } catch (Exception e) {
            DeliveryUtil.log(this, "Exception in closing",
                       5, null);
            return false;
        }
    }

    /**
     * Keeps the part from the last slash onward, including the slash: "reports/out.pdf" gives
     * "/out.pdf". A name without a slash comes back unchanged.
     */
    private String getFileName(String filePath) {
        //  filePath can be path/filename
        //  or just filename
        if (filePath.indexOf("/") == -1) {
            return filePath;
        }
        return filePath.substring(filePath.lastIndexOf("/"), filePath.length());
    }

    /**
     * Reads header fields from a raw packet only to log them, and returns early on empty input.
     */
    private SSHMessage processMessage(byte[] messageBytes) throws Exception {
        SSHMessage message = null;
        if (messageBytes.length == 0) {
            DeliveryUtil.log(this, "Returning as no bytes read",
                       4, null);
            return null;
        }
        // Index 5 follows the SSH binary packet layout, where four length bytes and one
        // padding-length byte come before the message type.
        int messageType = new Integer(messageBytes[5]).intValue();
        DeliveryUtil.log(this, "Type is " + messageType, 1, null);
        switch (messageType) {
        default:
            ByteArrayReader reader = new ByteArrayReader(messageBytes);
            UnsignedInteger32 messageLength = reader.readUINT32();
            byte paddingLength = (byte)reader.read();
            DeliveryUtil.log(this, "Payload Length is " + messageLength +
                       ". Padding Length is " + paddingLength,
                       1, null);
            break;
        }
        return message;
    }

    /**
     * Returns the static progress value last written by put or get on any instance. It is 0.0
     * until a transfer has run.
     */
    public static double getProgess() {
        return mProgress;
    }
}
