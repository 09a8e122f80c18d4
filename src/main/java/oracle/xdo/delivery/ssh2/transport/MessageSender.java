package oracle.xdo.delivery.ssh2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.Hex;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.cipher.SshCipher;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelWindowAdjust;
import oracle.xdo.delivery.ssh2.hmac.SshHmac;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * The <code>MessageSender</code> class is responsible to send messages
 * over output stream of socket.
 * <p>
 * 
 * It send SSHMesage over the network.
 */
public class MessageSender {
    /**
     * Shared lazily by all senders without synchronization. If SHA1PRNG is unavailable this stays
     * null, and padding generation then throws NullPointerException.
     */
    private static SecureRandom s_Rnd = null;
    private static SecureRandom getSecureRandom() {
        if (s_Rnd == null) {
            try {
                s_Rnd = SecureRandom.getInstance("SHA1PRNG");
            } catch (NoSuchAlgorithmException e) {
                Logger.log(e, 4);
            }
        }
        return s_Rnd;
    }

    /**
     * Incremented once per packet and fed into the MAC, so both peers must count identically.
     */
    private int mSequenceNo = 0;
    private SshCipher mSshCipherIn;
    private SshHmac mHmacIn;

    private final boolean mDebug = Logger.isEnabled(1);

    private long mWindowSpace;
    private int mRemotePacketSize;
    // reads the window adjust messages while the window is used up
    private MessageProcessor mMessageProcessor;

    public MessageSender(MessageProcessor pMessageProcessor) {
        mMessageProcessor = pMessageProcessor;
    }

    /**
     * Sends an unencrypted packet with no MAC and a fixed 8-byte block. The counter is bumped
     * before sending, unlike sendEncryptedMessage, which bumps it afterwards.
     */
    public int sendMessage(ByteArrayWriter pMsg, 
        InputStream pIn, OutputStream pOut, int pID) 
        throws SshException{

        mSequenceNo++;
        byte[] msgdata = pMsg.toByteArray();
        
        /* Padding is (4) minimum. */
        int padding = 4;
        
        int cipherlen = 8;
                    
        // The total of 4 length bytes, 1 pad-length byte, payload and padding must be a multiple
        // of the block size. For example, a 10-byte payload with block 8 gives 4+(8-(19%8))%8 = 9,
        // so 4+1+10+9 = 24.
        padding += (cipherlen - ((msgdata.length + 5 + padding) % cipherlen ))
        % cipherlen;            

        ByteArrayWriter message = new ByteArrayWriter();

        /* Pad length = 1 byte */
        int len = (msgdata.length + 1 + padding);
        
        try {
           message.writeInt(len); 
        } catch (IOException e) {
           throw new SshException("Error in writing data "+e.getMessage()); 
        }
        
        if (mDebug) {
            DeliveryUtil.log(this,"Sending Msg with ID = "+
                    msgdata[0]+" and Msg length is "+len+
                    " and padding len is "+padding,1,
                    null);
        }
        message.write(padding);

        /* The data */
        message.write(msgdata, 0, msgdata.length);

        /* Padding */
        byte[] pad = new byte[padding];
        getSecureRandom().nextBytes(pad);
        try {
           message.write(pad);
        } catch (IOException e2) {
           throw new SshException("Error in writing data "+e2.getMessage());
        }

        byte[] packet = message.toByteArray();

        byte[] mac = null;

        ByteArrayWriter message2 = new ByteArrayWriter();
        try {
           message2.write(packet);
        } catch (IOException ex) {
           throw new SshException("Error in writing data "+ex.getMessage());
        }
        if (mac != null) {
            try {
               message2.write(mac);
            } catch (IOException ex) {
               throw new SshException("Error in writing data "+ex.getMessage());
            }
        }

        if (mDebug) {
            // Byte 5 is the first payload byte, which comes after the 4-byte length and the 1-byte
            // pad length.
            DeliveryUtil.log(this,"Msg ID is "+
                    new Integer(
                            message2.toByteArray()[5]).intValue(), 
                    1,null);
        }
        try {
            pOut.write(message2.toByteArray());
            pOut.flush();
        } catch (IOException ex) {
           throw new SshException("Error in writing data "+ex.getMessage());
        }
        return mSequenceNo;
    }

    /**
     * Builds a padded binary packet from the message, adds a MAC and
     * encrypts it when a MAC and cipher are set, and writes it to the
     * output stream.
     */
    public int sendEncryptedMessage(ByteArrayWriter pMsg, 
            InputStream pIn, OutputStream pOut,boolean pRead) 
            throws SshException {
        if (mDebug) {
            DeliveryUtil.log(this, "In sendEncryptedMessage", 
                    1,null);
        }
        byte[] msgdata = pMsg.toByteArray();
        
        /* Padding is (4) minimum. */
        int padding = 4;
        
        int cipherlen = 8;
        // Once a cipher is set, padding must align to its block size rather than 8, or the cipher
        // cannot transform the packet.
        if (mSshCipherIn != null) {
            cipherlen = mSshCipherIn.getBlockSize();
        }
            
        padding += (cipherlen - ((msgdata.length + 5 + padding) % cipherlen ))
        % cipherlen;            

        ByteArrayWriter message = new ByteArrayWriter();

        /*
         * the length of the payload
         */
        /* Pad length = 1 byte */
        int len = (msgdata.length + 1 + padding);
        
        /*
         * write the length of the entire packet.
         */
        try {
        message.writeInt(len);
        } catch (IOException e) {
            throw new SshException("Exception in writing packet length "+
                    e.getMessage());
        }

        /* Pad length = 1 byte */
        message.write(padding);

        /* The data */
        message.write(msgdata, 0, msgdata.length);

        /* Padding */
        byte[] pad = new byte[padding];
        getSecureRandom().nextBytes(pad);
        
        /*
         * write the padding
         */
        try {
        message.write(pad);
        } catch (IOException e2) {
            throw new SshException("Exception in writing padding "+
                    e2.getMessage());
        }

        byte[] packet = message.toByteArray();

        /*
         * at this point the message is formed, except for the 
         * MAC which is computed over the unencrypted packet.
         * first print if in debug mode.
         */
        if (mDebug) {
            DeliveryUtil.log(this,"Packet is "+
                    Hex.dump(packet),1,null);
        }
        byte[] mac = null;
           if (mHmacIn != null) {
        // The MAC covers the plaintext packet and the current sequence number, so it must be
        // computed before encryption.
        mac = mHmacIn.generate(mSequenceNo, packet, 0, 
                packet.length);
           }

        /*
         * encrypt the message only if cipher is agreed upon 
         */
        if (mSshCipherIn != null) {
            try {
                packet = mSshCipherIn.transform(packet);
            } catch (Exception e) {
                throw new SshException("Exception in encrypting packet "+
                        "using "+mSshCipherIn.getClass()+" "+
                        e.getMessage());
            } 
        }

        ByteArrayWriter message2 = new ByteArrayWriter();
        /*
         * write the complete packet
         */
        try {
        message2.write(packet);
        } catch (IOException ex) {
            throw new SshException("Exception in writing packet data "+
                    ex.getMessage());
        }
        /*
         * write the MAC
         */
        if (mac != null) {
            try {
            message2.write(mac);
            } catch (IOException ex) {
                throw new SshException("Exception in writing MAC bytes "+
                        ex.getMessage());
            }
        }

        try {
            pOut.write(message2.toByteArray());
            pOut.flush();
        } catch (IOException ex) {
           throw new SshException("Exception in writing message to outputstream "+
                   ex.getMessage());
        }
        
        // The counter is incremented only after a successful write. A thrown exception leaves it
        // unchanged.
        mSequenceNo++;
        return mSequenceNo;
    }

    public SshHmac getHmacIn() {
        return mHmacIn;
    }

    public void setHmacIn(SshHmac pHmacIn) {
        mHmacIn = pHmacIn;
    }

    public SshCipher getSshCipherIn() {
        return mSshCipherIn;
    }

    public void setSshCipherIn(SshCipher pSshCipherIn) {
        mSshCipherIn = pSshCipherIn;
    }

    /**
     * The subsystem payload is prefixed with its own 4-byte length before being split into channel
     * data packets.
     */
    public int sendSubsystemMessage(int pChannelID, byte[] pMsgdata, InputStream pIn, OutputStream pOut, boolean pRead) 
	throws Exception {
	    // subsystem payload is prefixed with its length
	    ByteArrayWriter  baw = new ByteArrayWriter();
	    baw.writeInt(pMsgdata.length);
	    baw.write(pMsgdata);
    	    mSequenceNo = sendChannelData(pChannelID, baw.toByteArray(), pIn, pOut, pRead);
	return mSequenceNo;
    }

    // data used for flow control statistics
    private int mChannelDataCount = 0;
    private long mDataSent = 0;

    public void setWindowSpace(long val) {
	if(mDebug)
	    DeliveryUtil.log(this,"Window space adjusted: value=" + val, 1, null);
	mWindowSpace = val;
    }
    public long getWindowSpace() {
	return mWindowSpace;
    }

    public void setRemotePacketSize(int val) {
	mRemotePacketSize = val;
    }	
    public int getRemotePacketSize() {
	return mRemotePacketSize;
    }
    
    /**
     * sendChannelData
     * sends data in blocks bounded by the remaining window space and the
     * remote packet size (channel flow control).
     */
    protected int sendChannelData(int pChannelID, byte[] pData, InputStream pIn, OutputStream pOut, boolean pRead) throws Exception {
	int sent = 0;
	// Loops until all bytes are sent, splitting at the smaller of the remaining window and the
	// remote packet size.
	while(sent < pData.length) {
	    int remaining = pData.length - sent;
	    // Waits until the window has room for the 9 overhead bytes and at least one data byte.
	    while(mWindowSpace <= 9)  // we run out of window space
		    waitForWindowAdjustMessage(pIn);
	    // -----------------------------------
	    // calculate block size and process sending chunk
	    // -----------------------------------
	    // remove overhead of protocol from total packet size

	    int max = (mWindowSpace >= mRemotePacketSize) ? mRemotePacketSize : (int)mWindowSpace; // send remaining window space before block
	    // 9 bytes is the charge for the message byte, the channel id and the string length.
	    max -= 9; // minus overhead
	    // actual block sent during this iteration
	    int block = max < remaining ? max : remaining;
	    if(mDebug)
		DeliveryUtil.log(this,"Block size=" + block + ", remaining window space=" + mWindowSpace +
		    ", channel data call count=" + mChannelDataCount + ", total data sent=" + mDataSent +
		    "", 1, null);
	    // The window counts the data bytes of the block only, not the 9 overhead bytes.
	    mWindowSpace -= block; // update window space based on actual data payload
	    // create block
	    byte[] msgdata = new byte[block];
	    System.arraycopy(pData, sent, msgdata, 0, block);
	    // send this package
	    ByteArrayWriter  channelDataMsg = new ByteArrayWriter();
	    // The message number comes first, then the recipient channel, then the block as a
	    // length-prefixed string.
	    channelDataMsg.write(94); // SSH_MSG_CHANNEL_DATA
	    channelDataMsg.writeInt(pChannelID); // recipient ID
	    channelDataMsg.writeBinaryString(msgdata); // block data
	    
	    mSequenceNo = sendEncryptedMessage(channelDataMsg, pIn, pOut, pRead);
	    
	    sent += block;
	    mDataSent += block;
	    mChannelDataCount++;
	    
	}
	return mSequenceNo;	
    }

    /*
     * waitForWindowAdjustMessage
     * 
     * reads the next message and adds a window adjustment to the window space.
     */
    private void waitForWindowAdjustMessage(InputStream pIn) throws Exception {
    	if(mDebug)
    	    DeliveryUtil.log(this,"Waiting for window adjust message",1,null);
	SSHMessage msg = mMessageProcessor.processChannelData(new ByteArrayReader(mMessageProcessor.readEncryptedMessage(pIn)));
	if(msg instanceof SshMsgChannelWindowAdjust)
	    mWindowSpace += ((SshMsgChannelWindowAdjust)msg).getBytesToAdd().longValue();
    }

}
