/*
 * Drives the client side of an SSH-2 transport over a pair of raw streams. It sends the client
 * key-exchange offer, parses the server's offer and picks algorithms by client preference; on the
 * Diffie-Hellman reply it computes the exchange hash, checks the host-key signature and derives
 * keys, keeping one cipher and MAC here and handing the other pair to the shared MessageSender.
 * Unencrypted packets are read whole by readAndProcessMessage and dispatched on the type byte at
 * offset 5. Once keys are installed, readEncryptedMessage decrypts packets block by block through
 * a read-ahead buffer and checks their MAC against a receive counter, and processChannelData and
 * its helpers decode channel and SFTP replies from those bytes. Callers must supply the
 * identification strings, the Diffie-Hellman object and the client public value before the reply
 * arrives, because the hash and the secret are built from them.
 */
package oracle.apps.xdo.delivery.ssh2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.delivery.DeliveryUtil;
import oracle.apps.xdo.delivery.ssh2.SSHConstants;
import oracle.apps.xdo.delivery.ssh2.SSHMessage;
import oracle.apps.xdo.delivery.ssh2.SSHMessageException;
import oracle.apps.xdo.delivery.ssh2.SimpleASNWriter;
import oracle.apps.xdo.delivery.ssh2.SshException;
import oracle.apps.xdo.delivery.ssh2.cipher.AbstractCipherFactory;
import oracle.apps.xdo.delivery.ssh2.cipher.CipherFactory;
import oracle.apps.xdo.delivery.ssh2.cipher.SshCipher;
import oracle.apps.xdo.delivery.ssh2.cipher.jce.JCECipherFactory;
import oracle.apps.xdo.delivery.ssh2.connection.messages.SshMsgChannelClose;
import oracle.apps.xdo.delivery.ssh2.connection.messages.SshMsgChannelEOF;
import oracle.apps.xdo.delivery.ssh2.connection.messages.SshMsgChannelFailure;
import oracle.apps.xdo.delivery.ssh2.connection.messages.SshMsgChannelOpenConfirmation;
import oracle.apps.xdo.delivery.ssh2.connection.messages.SshMsgChannelSuccess;
import oracle.apps.xdo.delivery.ssh2.connection.messages.SshMsgChannelWindowAdjust;
import oracle.apps.xdo.delivery.ssh2.hmac.AbstractHMACFactory;
import oracle.apps.xdo.delivery.ssh2.hmac.HMACFactory;
import oracle.apps.xdo.delivery.ssh2.hmac.SshHmac;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpAttributes;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpData;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpHandle;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpName;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpStatus;
import oracle.apps.xdo.delivery.ssh2.sftp.messages.SshFxpVersion;
import oracle.apps.xdo.delivery.ssh2.transport.messages.SshMsgKexDhReply;
import oracle.apps.xdo.delivery.ssh2.transport.messages.SshMsgKexInit;
import oracle.apps.xdo.delivery.ssh2.userauth.messages.SshUserAuthFailure;
import oracle.apps.xdo.delivery.ssh2.userauth.messages.SshUserAuthSuccess;
import oracle.apps.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.apps.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.apps.xdo.delivery.ssh2.util.UnsignedInteger32;
import oracle.security.crypto.core.AlgID;
import oracle.security.crypto.core.Blowfish;
import oracle.security.crypto.core.DSAParams;
import oracle.security.crypto.core.DiffieHellman;

/**
 * This class interacts with server for the negotiation of algorithms.
 */


public class MessageProcessor implements SSHConstants{

    public static final String RCS_ID =
        "$Header$";
    /**
     * Evaluated once when the class is initialised, so recording RCS_ID with VersionInfo is a side
     * effect of loading MessageProcessor; the boolean only holds the call's result.
     */
    public static final boolean RCS_ID_RECORDED =
        VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.delivery.ssh2.transport");




    //Packet buffers and state
    private byte[] mData = new byte[0xffff];
    /**
     * Read-ahead buffer shared by both readBufferedData methods. Bytes between mStartpos and
     * mEndpos have been read from the stream but not yet handed out, and the array is replaced by
     * a larger one when a request cannot fit. It starts at 65535 bytes, like mData above, the
     * scratch array that receives the body of encrypted packets in block-sized slices.
     */
    private byte[] mBuffered = new byte[0xffff];
    /**
     * One SecureRandom for every instance, used only to fill the padding bytes that the
     * four-argument sendMessage appends.
     */
    private static final Random mRnd = new SecureRandom();
    /**
     * Applied to received packets in readEncryptedMessage. setupNewKeys initialises it with the
     * server IV and key, and until then it is null, so readEncryptedMessage takes the first block
     * as it arrives.
     */
    private SshCipher mSshCipherOut;
    /**
     * MAC checked on each received packet in readEncryptedMessage, keyed with the server MAC
     * value; while it is null, no MAC bytes are read after a packet.
     */
    private SshHmac mHmacOut;
    /**
     * Sequence number as last returned by MessageSender after a send; the four-argument
     * sendMessage also increments it locally before framing.
     */
    private int mSequenceNo;
    /**
     * Counter passed to the MAC check for each encrypted packet read; it is incremented after
     * every such packet whether or not a MAC is present.
     */
    private int mSequenceNoRecv = 3;
    /**
     * Start of unconsumed data in mBuffered; both positions go back to 0 whenever a read drains
     * the buffer.
     */
    private int mStartpos = 0;
    /**
     * End of valid data in mBuffered, never below mStartpos once a read returns.
     */
    private int mEndpos = 0;
    /**
     * Length of the first read of each packet. It is 8 until readEncryptedMessage finds an
     * installed cipher and then becomes that cipher's block size, but each packet's first read
     * uses the value left by the previous packet.
     */
    private int mCipherlen = 8;
    /**
     * Count from the most recent read. It is overwritten by the stream reads in the first
     * readBufferedData and by the steps of readEncryptedMessage, so it carries no meaning between
     * calls.
     */
    private int mRead;

    /**
     * Key agreement object supplied through setDiffieHellman; processKexDhReply derives the shared
     * secret from it, so it must be set before a reply arrives.
     */
    private DiffieHellman mDiffieHellman = null;
    /**
     * Client public value, supplied through setE and hashed as e.
     */
    private BigInteger mE = null;
    /**
     * Server public value taken from the Diffie-Hellman reply and hashed as f.
     */
    private BigInteger mF = null;
    /**
     * Shared secret from mDiffieHellman and f; it feeds the exchange hash and every key from
     * makeSshKey.
     */
    private BigInteger mSecret = null;


    //Useful values to use like client and server KexInit packets etc
    private String mClientId;
    /**
     * Hashed right after the client's identification string. Both must be set through their
     * setters before processKexDhReply runs, or calculateExchangeHash cannot form the hash.
     */
    private String mServerId;
    /**
     * Client offer payload exactly as sent, hashed with a length prefix; completeKeyExchange
     * clears it once keys are derived.
     */
    private byte[] mClientKexInit;
    /**
     * Server offer rebuilt into payload form by processKexInit for the hash; also cleared after
     * key derivation.
     */
    private byte[] mServerKexInit;
    /**
     * Host key blob from the reply; it is hashed and then given to the signature check.
     */
    private byte[] mHostKey;
    /**
     * Signature blob from the reply, checked against mExchangeHash.
     */
    private byte[] mSignature;
    /**
     * Digest computed by calculateExchangeHash; input to the host-key check and to every
     * makeSshKey call.
     */
    private byte[] mExchangeHash;
    /**
     * Copy of the exchange hash that makeSshKey mixes into every derived key after the type
     * letter.
     */
    private byte[] mSessionIdentifier;
    /**
     * Receives the byte length of the exchange hash, not its content.
     */
    private int mSessionID;

    /**
     * Sender that frames outgoing packets and returns the updated sequence number; setupNewKeys
     * installs one cipher and one MAC on it.
     */
    private MessageSender mMessageSender;

    /**
     * Default streams for the methods that take no stream argument, and the ones passed on to
     * MessageSender.
     */
    private InputStream mTransportProtocolInputStream;
    private OutputStream mTransportProtocolOutputStream;

    /**
     * Created empty in the constructor; this class touches it only through its getter and setter.
     */
    private Map mMessageMap;


    /**
     * Code for the chosen cipher: setupNewKeys sets 1 for blowfish-cbc or 2 for 3des-cbc and reads
     * it back to decide which cipher mSshCipherOut becomes.
     */
    private byte mEncryptionAlgo = 1;


    //Negotiated algorithms
    private String mNegotiatedKex;
    /**
     * Each negotiated name, including mNegotiatedKex above, is the first client entry that the
     * server also offers, or null when they share none. setupNewKeys branches on the
     * client-to-server cipher name.
     */
    private String mNegotiatedPKAlgo;
    private String mNegotiatedEncryptCSAlgo;
    private String mNegotiatedEncryptSCAlgo;
    private String mNegotiatedMACCSAlgo;
    private String mNegotiatedMACSCAlgo;
    private String mNegotiatedCompCSAlgo;
    private String mNegotiatedCompSCAlgo;
    private String mNegotiatedLangCSAlgo;
    private String mNegotiatedLangSCAlgo;

    /**
     * Chosen once by the static block and shared by all instances. The cipher factory builds both
     * ciphers in setupNewKeys; the HMAC factory builds both MACs and also checks the host-key
     * signature in processKexDhReply.
     */
    private static CipherFactory mCipherFactory;
    private static HMACFactory mHmacFactory;

    static
    {
        // Takes up to the first three characters of java.version, parses them as a double and
        // compares the result with 1.3: a lower value selects the factories named oracle and
        // anything else selects jce. If those characters do not parse as a number, the Double
        // constructor throws NumberFormatException, and class initialisation fails.
        String strVersion = System.getProperty("java.version");
        DeliveryUtil.log(null, "Java Version is " + strVersion.substring(0, Math.min(3, strVersion.length())), 1 , null);
        if(new Double(strVersion.substring(0, Math.min(3, strVersion.length()))).doubleValue() < 1.3 )
        {
          DeliveryUtil.log(null, "Oracle Lib will be used", 1, null);
          mCipherFactory = AbstractCipherFactory.getSSHCipherFactory("oracle");
          mHmacFactory = AbstractHMACFactory.getSshHMACFactory("oracle");
        }
        else
        {

          DeliveryUtil.log(null, "JCE will be used", 1, null);
          mCipherFactory = AbstractCipherFactory.getSSHCipherFactory("jce");
          mHmacFactory = AbstractHMACFactory.getSshHMACFactory("jce");
        }
    }

    /**
     * Keeps the two streams as defaults, starts with an empty message map and creates a fresh
     * MessageSender; no I/O happens until startKeyExchange or a send.
     */
    public MessageProcessor(InputStream in, OutputStream out)
    {
      mTransportProtocolInputStream = in;
      mTransportProtocolOutputStream = out;
      mMessageMap = new HashMap();
      mMessageSender = new MessageSender();
    }
    public Map getMessageMap() {
      return mMessageMap;
    }

    public void setMessageMap(Map messageMap) {
      mMessageMap = messageMap;
    }

    public InputStream getTransportProtocolInputStream() {
      return mTransportProtocolInputStream;
    }

    /**
     * Bytes already pulled into mBuffered from the earlier stream are kept, so the next encrypted
     * read returns them before anything from the new stream.
     */
    public void setTransportProtocolInputStream(
        InputStream transportProtocolInputStream) {
      mTransportProtocolInputStream = transportProtocolInputStream;
    }


//Process Server's KexInit
    private void processKexInit(ByteArrayReader data) throws SshException{
      // Rebuilds the server's offer in payload form into mServerKexInit: type 20, cookie, ten name
      // lists, the first-follows flag and a zero reserved word. The exchange hash must cover the
      // server's payload. Each list is rewritten from the string that SshMsgKexInit kept, so the
      // hash matches only if those strings are byte-for-byte what the server sent.
      ByteArrayWriter clientWriteData = new ByteArrayWriter();
      try{
        // The reader starts at the packet header, so the packet length is skipped first.
        data.readUINT32();
      }catch(IOException ex){
         throw new SshException("Error in reading data "+ex.getMessage());
      }

      // The padding length and then the type byte are consumed only to move the reader to the
      // cookie, where SshMsgKexInit starts parsing.
      byte paddingLength = (byte)data.read();
      // The hashed payload begins with the type byte, so it is written before the cookie.
      clientWriteData.write(20);

      //Message ID
      int readByte = data.read();
      DeliveryUtil.log(this,"ID is " + readByte, 1, null);
      SshMsgKexInit sshKexMsg = new SshMsgKexInit(data);

      byte[] mCookie = sshKexMsg.getCookie();

      try{
        // The cookie follows the type byte unchanged, as in the server's payload.
        clientWriteData.write(mCookie);
      }catch(IOException ex){
        throw new SshException("Error in writing data "+ex.getMessage());
      }

      //process kex array
      List supportedKex = sshKexMsg.getSupportedKex();

      DeliveryUtil.log(this,"Server " + supportedKex, 1, null);
      try{
        // Lists are written in the order the server sent them: key exchange and host key first,
        // then ciphers, MACs and compression for each direction, then languages.
        clientWriteData.writeString(sshKexMsg.getSupportedKexString());
      }catch(IOException ex){
        throw new SshException("Error in writing data "+ex.getMessage());
      }
      DeliveryUtil.log(this,"Writing "+sshKexMsg.getSupportedKexString(),1,null);

      //process supported PK allowed
      List supportedPK = sshKexMsg.getSupportedPK();
      String strSupportedPKString = sshKexMsg.getSupportedPKString();

      DeliveryUtil.log(this, supportedPK+"",1,null);

      try{
        clientWriteData.writeString(strSupportedPKString);
      }catch(IOException ex){
        throw new SshException("Error in writing data "+ex.getMessage());
      }
      DeliveryUtil.log(this,"Writing "+strSupportedPKString,1,null);

      //process supported encryption algorithms for client to server connection
      String strSupportedEncryptCSString = sshKexMsg.getSupportedEncryptCSString();
      List ListSupportedEncryptCS = sshKexMsg.getSupportedEncryptCS();
      DeliveryUtil.log(this,ListSupportedEncryptCS+"", 1,null );
      try{
        clientWriteData.writeString(strSupportedEncryptCSString);
      }catch(IOException ex){
        throw new SshException("Error in writing data "+ex.getMessage());
      }
      DeliveryUtil.log(this,"Writing "+strSupportedEncryptCSString,1,null);

      //process supported encryption algorithms for server to client connection
      String strSupportedEncryptSCString = sshKexMsg.getSupportedEncryptSCString();;
      List ListSupportedEncryptSC = sshKexMsg.getSupportedEncryptSC();
      DeliveryUtil.log(this,ListSupportedEncryptSC+"", 1,null );

      try{
        clientWriteData.writeString(strSupportedEncryptSCString);
      }catch(IOException ex){
        throw new SshException("Error in writing data "+ex.getMessage());
      }
      DeliveryUtil.log(this,"Writing "+strSupportedEncryptSCString,1,null);

      //process supported MAC algorithms for client to server connection
      String strSupportedMacCSString = sshKexMsg.getSupportedMacCSString();;
      List ListSupportedMacCS = sshKexMsg.getSupportedMacCS();;
      DeliveryUtil.log(this,ListSupportedMacCS+"", 1,null );
      try{
        clientWriteData.writeString(strSupportedMacCSString);
      }catch(IOException ex){
        throw new SshException("Error in writing data "+ex.getMessage());
      }
      DeliveryUtil.log(this,"Writing "+strSupportedMacCSString, 1,null);

      //process supported MAC algorithms for server to client connection
      String strSupportedMacSCString = sshKexMsg.getSupportedMacSCString();;
      List ListSupportedMacSC = sshKexMsg.getSupportedMacSC();;
      DeliveryUtil.log(this,ListSupportedMacSC+"", 1,null );
      try{
        clientWriteData.writeString(strSupportedMacSCString);
      }catch(IOException ex){
        throw new SshException("Error in writing data "+ex.getMessage());
      }
      DeliveryUtil.log(this,"Writing "+strSupportedMacSCString,1,null);

      //process supported compression algorithms for client to server connection
      String strSupportedCompCSString = sshKexMsg.getSupportedCompCSString();;
      List ListSupportedCompCS = sshKexMsg.getSupportedCompCS();;
      DeliveryUtil.log(this,ListSupportedCompCS+"", 1,null );
      try{
        clientWriteData.writeString(strSupportedCompCSString);
      }catch(IOException ex){
        throw new SshException("Error in writing data "+ex.getMessage());
      }
      DeliveryUtil.log(this,"Writing "+strSupportedCompCSString,1,null);

      //process supported compression algorithms for server to client connection
      String strSupportedCompSCString = sshKexMsg.getSupportedCompSCString();;
      List ListSupportedCompSC = sshKexMsg.getSupportedCompSC();;
      DeliveryUtil.log(this,ListSupportedCompSC+"", 1,null );
      try{
        clientWriteData.writeString(strSupportedCompSCString);
      }catch(IOException ex){
        throw new SshException("Error in writing data "+ex.getMessage());
      }
      DeliveryUtil.log(this,"Writing "+strSupportedCompSCString,1,null);

      //process supported language tags for client to server connection
      String strSupportedLangCSString = sshKexMsg.getSupportedLangCSString();;
      List ListSupportedLangCS = sshKexMsg.getSupportedLangCS();;
      DeliveryUtil.log(this,ListSupportedLangCS+"", 1,null );
      try{
        clientWriteData.writeString(strSupportedLangCSString);
      }catch(IOException ex){
        throw new SshException("Error in writing data "+ex.getMessage());
      }
      DeliveryUtil.log(this,"Writing "+strSupportedLangCSString, 1, null);

      //process supported language tags for server to client connection
      String strSupportedLangSCString = sshKexMsg.getSupportedLangSCString();;
      List ListSupportedLangSC = sshKexMsg.getSupportedLangSC();;
      DeliveryUtil.log(this,ListSupportedLangSC+"", 1,null );
      try{
        clientWriteData.writeString(strSupportedLangSCString);
      }catch(IOException ex){
        throw new SshException("Error in writing data "+ex.getMessage());
      }
      DeliveryUtil.log(this,"Writing "+strSupportedLangSCString,1,null);

      //write data for kex_follows
      boolean kexFollows = sshKexMsg.getFirstKexFollows();
      DeliveryUtil.log(this,kexFollows+"",1,null);
      try{
        // The first-follows flag is copied from the server's message.
        clientWriteData.writeBoolean(kexFollows);
      }catch(IOException ex){
        throw new SshException("Error in writing data "+ex.getMessage());
      }
      DeliveryUtil.log(this,"Writing "+kexFollows,1,null);

      //write 0 for reserved
      try{
        // The reserved field is written as zero rather than copied from the server's packet.
        clientWriteData.writeInt(0);
      }catch(IOException ex){
        throw new SshException("Error in writing data "+ex.getMessage());
      }

      // Stored before negotiation, so calculateExchangeHash has the payload even when no algorithm
      // matches.
      mServerKexInit = clientWriteData.toByteArray();
      DeliveryUtil.log(this,"Available bytes are : " +  data.available(),1,null);


      //Negotiate
      negotiateAlgos(sshKexMsg);

    }

    /**
     * Compares the default client offer from a new SshMsgKexInit with the server's, one category
     * at a time, with client order deciding. Each result is stored in its mNegotiated field as
     * returned, null included.
     */
    private void negotiateAlgos(SshMsgKexInit serverInit)
    {
      SshMsgKexInit clientInit = new SshMsgKexInit();

      DeliveryUtil.log(this,"Client Kex Algos " + clientInit.getSupportedKexString(),1,null);
      DeliveryUtil.log(this,"Server Kex Algos " + serverInit.getSupportedKexString(),1,null);

      mNegotiatedKex = compareLists(clientInit.getSupportedKex(), serverInit.getSupportedKex());
      DeliveryUtil.log(this,"Negotiated Kex is " + mNegotiatedKex,1,null);

      DeliveryUtil.log(this,"Client PK Algos " + clientInit.getSupportedPKString(),1,null);
      DeliveryUtil.log(this,"Server PK Algos " + serverInit.getSupportedPKString(),1,null);
      mNegotiatedPKAlgo = compareLists(clientInit.getSupportedPK(), serverInit.getSupportedPK());
      DeliveryUtil.log(this,"Negotiated PK Algo is " + mNegotiatedPKAlgo,1,null);

      DeliveryUtil.log(this,"Client Ciphers C->S Algos " + clientInit.getSupportedEncryptCSString(),1,null);
      DeliveryUtil.log(this,"Server Ciphers C->S Algos " + serverInit.getSupportedEncryptCSString(),1,null);
      mNegotiatedEncryptCSAlgo = compareLists(clientInit.getSupportedEncryptCS(), serverInit.getSupportedEncryptCS());
      DeliveryUtil.log(this,"Negotiated Encrypt C->S Algo is " + mNegotiatedEncryptCSAlgo,1,null);

      DeliveryUtil.log(this,"Client Ciphers S->C Algos " + clientInit.getSupportedEncryptSCString(),1,null);
      DeliveryUtil.log(this,"Server Ciphers S->C Algos " + serverInit.getSupportedEncryptSCString(),1,null);
      mNegotiatedEncryptSCAlgo = compareLists(clientInit.getSupportedEncryptSC(), serverInit.getSupportedEncryptSC());
      DeliveryUtil.log(this,"Negotiated Encrypt S->C Algo is " + mNegotiatedEncryptSCAlgo,1,null);

      DeliveryUtil.log(this,"Client MAC C->S Algos " + clientInit.getSupportedMacCSString(),1,null);
      DeliveryUtil.log(this,"Server MAC C->S Algos " + serverInit.getSupportedMacCSString(),1,null);
      mNegotiatedMACCSAlgo = compareLists(clientInit.getSupportedMacCS(), serverInit.getSupportedMacCS());
      DeliveryUtil.log(this,"Negotiated MAC C->S Algo is " + mNegotiatedMACCSAlgo,1,null);

      DeliveryUtil.log(this,"Client MAC S->C Algos " + clientInit.getSupportedMacSCString(),1,null);
      DeliveryUtil.log(this,"Server MAC S->C Algos " + serverInit.getSupportedMacSCString(),1,null);
      mNegotiatedMACSCAlgo = compareLists(clientInit.getSupportedMacSC(), serverInit.getSupportedMacSC());
      DeliveryUtil.log(this,"Negotiated MAC S->C Algo is " + mNegotiatedMACSCAlgo,1,null);

      DeliveryUtil.log(this,"Client Comp C->S Algos " + clientInit.getSupportedCompCSString(),1,null);
      DeliveryUtil.log(this,"Server Comp C->S Algos " + serverInit.getSupportedCompCSString(),1,null);
      mNegotiatedCompCSAlgo = compareLists(clientInit.getSupportedCompCS(), serverInit.getSupportedCompCS());
      DeliveryUtil.log(this,"Negotiated MAC C->S Algo is " + mNegotiatedCompCSAlgo,1,null);

      DeliveryUtil.log(this,"Client Comp S->C Algos " + clientInit.getSupportedCompSCString(),1,null);
      DeliveryUtil.log(this,"Server Comp S->C Algos " + serverInit.getSupportedCompSCString(),1,null);
      mNegotiatedCompSCAlgo = compareLists(clientInit.getSupportedCompSC(), serverInit.getSupportedCompSC());
      DeliveryUtil.log(this,"Negotiated MAC S->C Algo is " + mNegotiatedCompSCAlgo,1,null);

      DeliveryUtil.log(this,"Client Lang C->S Algos " + clientInit.getSupportedLangCSString(),1,null);
      DeliveryUtil.log(this,"Server Lang C->S Algos " + serverInit.getSupportedLangCSString(),1,null);
      mNegotiatedLangCSAlgo = compareLists(clientInit.getSupportedLangCS(), serverInit.getSupportedLangCS());
      DeliveryUtil.log(this,"Negotiated Lang C->S Algo is " +  mNegotiatedLangCSAlgo,1,null);

      DeliveryUtil.log(this,"Client Comp S->C Algos " + clientInit.getSupportedLangSCString(),1,null);
      DeliveryUtil.log(this,"Server Comp S->C Algos " + serverInit.getSupportedLangSCString(),1,null);
      mNegotiatedLangSCAlgo = compareLists(clientInit.getSupportedLangSC(), serverInit.getSupportedLangSC());
      DeliveryUtil.log(this,"Negotiated Lang S->C Algo is " + mNegotiatedLangSCAlgo,1,null);
    }


    /**
     * Walks the first list in order and scans the whole second list for each entry, returning the
     * first case-insensitive match as spelled in the first list, so the first list's order wins.
     * Example: first [b, a] and second [a, b] give b; first [x] and second [y] give null, as does
     * an empty list. Entries of the first list must be Strings, while the second list's entries
     * are compared through toString().
     */
    private String compareLists(List list1, List list2)
    {
      ListIterator iterator1 = list1.listIterator();
      while(iterator1.hasNext())
      {
        String curAlgo = (String)iterator1.next();

        //Loop through list 2
        ListIterator iterator2 = list2.listIterator();
        while(iterator2.hasNext())
        {
          String iter2Algo = iterator2.next().toString();
          if(iter2Algo.equalsIgnoreCase(curAlgo))
            return(curAlgo);
        }
      }

      return(null);
    }

    /**
     * Splits on commas with StringTokenizer, which drops empty tokens: "a,,b" gives [a, b] and an
     * empty string gives an empty list. A null argument throws NullPointerException from the
     * tokenizer.
     */
    private List loadListFromString(String serverKex)
    {
      StringTokenizer serverTokenizer = new StringTokenizer(serverKex, ",");
      List serverKexList = new ArrayList();
      while(serverTokenizer.hasMoreElements())
        serverKexList.add(serverTokenizer.nextElement());

      return(serverKexList);
    }


    /**
     * Checks a DSA host-key signature through the JCA. sigBlob holds a format name and a 40-byte
     * value with r in the first 20 bytes and s in the next 20; these are rewrapped as an ASN.1
     * SEQUENCE of two INTEGERs, the encoding that SHA1withDSA verification expects. keyBlob must
     * start with ssh-dss followed by p, q, g and y. A signature value shorter than 40 bytes ends
     * in an exception from the byte copies, not a false result.
     */
    private boolean verifyHostKey(byte[] keyBlob, byte[] sigBlob, byte[] digest) throws Exception
    {
      ByteArrayReader r = new ByteArrayReader(sigBlob);
      byte[] header = null;
      byte[] signature = null;
      try
      {
        header = r.readBinaryString();
        DeliveryUtil.log(this,"Header is " + new String(header),1,null);

        signature = r.readBinaryString();
        DeliveryUtil.log(this,"Sig is " + new String(signature),1,null);
      }catch(IOException ex)
      {
        ex.printStackTrace();
        throw ex;
      }


      ByteArrayOutputStream rbaos = new ByteArrayOutputStream();
      ByteArrayOutputStream sbaos = new ByteArrayOutputStream();

      // The signature is actually an ASN1 structure, so the DSA signature should
      // really be a unsigned int for r and a unsigned int for s

      SimpleASNWriter asn = new SimpleASNWriter();
      // R (ASN.1 INTEGER)
      asn.writeByte(2);

      // An ASN.1 INTEGER is signed, so a zero byte is prefixed when r's top bit is set. Example: r
      // beginning 0x9A is written as 00 9A and the other 19 bytes, 21 bytes in all.
      if ((signature[0] & 0x80) != 0x00 && signature[0] != 0)
      {
        rbaos.write(0x00);
        rbaos.write(signature, 0, 20);
      } else
      {
        rbaos.write(signature, 0, 20);
      }



      asn.writeData(rbaos.toByteArray());

      // S (ASN.1 INTEGER)
      asn.writeByte(2);

      // Same sign rule for s, which starts at offset 20.
      if ((signature[20] & 0x80) != 0x00 && signature[20] != 0)
      {
        sbaos.write(0x00);
        sbaos.write(signature, 20, 20);
      } else
      {
        sbaos.write(signature, 20, 20);
      }
      asn.writeData(sbaos.toByteArray());

      // ASN.1 SEQUENCE
      SimpleASNWriter asn2 = new SimpleASNWriter();
      // 48 is the SEQUENCE tag that wraps the two INTEGERs.
      asn2.writeByte(48);
      asn2.writeData(asn.toByteArray());
      byte[] encoded = asn2.toByteArray();



      DeliveryUtil.log(this, "Verifying host key signature", 1, null);
      DeliveryUtil.log(this, "Signature length is " + String.valueOf(signature.length), 1, null);
      String strPrint = "";
      // The hex dumps below only feed the log and do not affect the result.
      for (int i = 0; i < signature.length; i++)
      {
        strPrint = strPrint + Integer.toHexString(0xFF & signature[i]) + " ";
      }
      DeliveryUtil.log(this, "SSH: " + strPrint, 1, null);

      strPrint = "";
      for (int i = 0; i < encoded.length; i++)
      {
        strPrint = strPrint + Integer.toHexString(0xFF & encoded[i]) + " ";
      }
      DeliveryUtil.log(this, "Encoded: " + strPrint, 1, null);


      Signature sig = Signature.getInstance("SHA1withDSA");
      DSAPublicKey key;
      // header is the algorithm, p, q, g and the public key
      try {
        ByteArrayReader bar = new ByteArrayReader(keyBlob);

        // Any other key type is rejected. Every error while decoding the key is rethrown as a
        // plain Exception that keeps only the message.
        String headerString = bar.readString();
        if(!headerString.equals("ssh-dss"))
          throw new Exception("Header is " + headerString);
        BigInteger p = bar.readBigInteger();
        BigInteger q = bar.readBigInteger();
        BigInteger g = bar.readBigInteger();
        BigInteger y = bar.readBigInteger();

        // DSAPublicKeySpec takes y first, then p, q and g.
        DSAPublicKeySpec key_spec = new DSAPublicKeySpec(y, p, q, g);
        KeyFactory key_factory = KeyFactory.getInstance("DSA");
        key = (DSAPublicKey)key_factory.generatePublic(key_spec);
      }catch(Exception ex){
        throw new Exception(ex.getMessage());
      }

      DeliveryUtil.log(this,"Verifying.........",1,null);
      sig.initVerify(key);
      DeliveryUtil.log(this,"After initVerify",1,null);
      // The exchange hash is passed as the data, so SHA1withDSA hashes it once more before
      // checking the signature.
      sig.update(digest);
      DeliveryUtil.log(this,"After update",1,null);

      return sig.verify(encoded);

    }


    /**
     * Same signature rewrapping and key decoding as verifyHostKey, but the check runs through the
     * oracle.security.crypto.core Signature for AlgID.dsaWithSHA1, which is given the key, the
     * digest as the document and the encoded signature.
     */
    private boolean verifyHostKeyPhaos(byte[] keyBlob, byte[] sigBlob, byte[] digest) throws Exception
    {
      ByteArrayReader r = new ByteArrayReader(sigBlob);
      byte[] header = null;
      byte[] signature = null;
      try
      {
        header = r.readBinaryString();
        DeliveryUtil.log(this,"Header is " + new String(header),1,null);

        signature = r.readBinaryString();
        DeliveryUtil.log(this,"Sig is " + new String(signature),1,null);
      }catch(IOException ex)
      {
        ex.printStackTrace();
        throw ex;
      }


      ByteArrayOutputStream rbaos = new ByteArrayOutputStream();
      ByteArrayOutputStream sbaos = new ByteArrayOutputStream();

      // The signature is actually an ASN1 structure, so the DSA signature should
      // really be a unsigned int for r and a unsigned int for s

      SimpleASNWriter asn = new SimpleASNWriter();
      // R (ASN.1 INTEGER)
      asn.writeByte(2);

      if ((signature[0] & 0x80) != 0x00 && signature[0] != 0)
      {
        rbaos.write(0x00);
        rbaos.write(signature, 0, 20);
      } else
      {
        rbaos.write(signature, 0, 20);
      }



      asn.writeData(rbaos.toByteArray());

      // S (ASN.1 INTEGER)
      asn.writeByte(2);

      if ((signature[20] & 0x80) != 0x00 && signature[20] != 0)
      {
        sbaos.write(0x00);
        sbaos.write(signature, 20, 20);
      } else
      {
        sbaos.write(signature, 20, 20);
      }
      asn.writeData(sbaos.toByteArray());

      // ASN.1 SEQUENCE
      SimpleASNWriter asn2 = new SimpleASNWriter();
      asn2.writeByte(48);
      asn2.writeData(asn.toByteArray());
      byte[] encoded = asn2.toByteArray();



      DeliveryUtil.log(this, "Verifying host key signature", 1, null);
      DeliveryUtil.log(this, "Signature length is " + String.valueOf(signature.length), 1, null);
      String strPrint = "";
      for (int i = 0; i < signature.length; i++)
      {
        strPrint = strPrint + Integer.toHexString(0xFF & signature[i]) + " ";
      }
      DeliveryUtil.log(this, "SSH: " + strPrint, 1, null);

      strPrint = "";
      for (int i = 0; i < encoded.length; i++)
      {
        strPrint = strPrint + Integer.toHexString(0xFF & encoded[i]) + " ";
      }
      DeliveryUtil.log(this, "Encoded: " + strPrint, 1, null);


      // Verification through the Oracle crypto library

      oracle.security.crypto.core.Signature sigNew = oracle.security.crypto.core.Signature.getInstance(AlgID.dsaWithSHA1);
      oracle.security.crypto.core.DSAPublicKey dsaKey;
      // header is the algorithm, p, q, g and the public key
      try {
        ByteArrayReader bar = new ByteArrayReader(keyBlob);

        String headerString = bar.readString();
        if(!headerString.equals("ssh-dss"))
          throw new Exception("Header is " + headerString);

        BigInteger p = bar.readBigInteger();
        BigInteger q = bar.readBigInteger();
        BigInteger g = bar.readBigInteger();
        BigInteger y = bar.readBigInteger();

        DSAPublicKeySpec key_spec = new DSAPublicKeySpec(y, p, q, g);

         dsaKey = new oracle.security.crypto.core.DSAPublicKey(y, new DSAParams(p, q, g));
      }catch(Exception ex){
        throw new Exception(ex.getMessage());
      }

      DeliveryUtil.log(this,"Verifying.........",1,null);
      sigNew.setPublicKey(dsaKey);
      sigNew.setDocument(digest);
      sigNew.setSigBytes(encoded);
      // verify() is called twice, once for this log line and once for the returned result.
      DeliveryUtil.log(this,sigNew.verify() ? "VALID":"INVALID",1,null);

      return sigNew.verify();

    }

    /**
     * Hashes, in this fixed order: the client and server identification strings; the client and
     * server offer payloads, each preceded by its length; the host key blob, preceded by its
     * length; then e, f and the shared secret. The server signs the same sequence, so any change
     * of order or encoding makes host-key verification fail. Every one of these fields must
     * already be set.
     */
    private void calculateExchangeHash() throws SshException
    {
      Hash exHash;
      try{
        // A runtime without SHA turns into SshException here.
        exHash = new Hash("SHA");
      }catch(NoSuchAlgorithmException ex)
      {
        throw new SshException("SHA algorithm not supported");
      }
      exHash.putString(mClientId);
      exHash.putString(mServerId);
      exHash.putInt(mClientKexInit.length);
      exHash.putBytes(mClientKexInit);
      DeliveryUtil.log(this,"calculateHash: clientKexInit length is " + mClientKexInit.length,1,null);
      DeliveryUtil.log(this,"\nClient Kex Init is " + new String(mClientKexInit),1,null);

      exHash.putInt(mServerKexInit.length);
      exHash.putBytes(mServerKexInit);
      DeliveryUtil.log(this,"calculateHash: serverKexInit length is " + mServerKexInit.length,1,null);
      DeliveryUtil.log(this,"\nServer Kex Init is " + new String(mServerKexInit),1,null);


      exHash.putInt(mHostKey.length);
      exHash.putBytes(mHostKey);
      exHash.putBigInteger(mE);

      // The short sleeps between steps only delay. An interrupt during the first one is printed
      // and ignored, while an interrupt during a later one aborts with SshException.
      try{
        Thread.sleep(10);
      }catch(InterruptedException ex)
      {
        ex.printStackTrace();
      }
      byte[] sendIntegerBytes = mE.toByteArray();
      DeliveryUtil.log(this,"Send Integer len is " + sendIntegerBytes.length,1,null);
      DeliveryUtil.log(this,"Send Integer is " + mE,1,null);
      try{
        Thread.sleep(10);
      }catch(InterruptedException ex)
      {
        throw new SshException("Error in sleeping.."+ex.getMessage());
      }


      exHash.putBigInteger(mF);
      byte[] recvIntegerBytes = mF.toByteArray();
      DeliveryUtil.log(this,"Send Integer len is " + recvIntegerBytes.length,1,null);
      DeliveryUtil.log(this,"recvInteger is " + mF,1,null);

      try{
        Thread.sleep(10);
      }catch(InterruptedException ex)
      {
        throw new SshException("Error in sleeping.."+ex.getMessage());
      }


      exHash.putBigInteger(mSecret);
      byte[] secretIntegerBytes = mSecret.toByteArray();
      DeliveryUtil.log(this,"secretIntegerBytes len is " + secretIntegerBytes.length,1,null);

      // The result feeds the host-key check and, through mSessionIdentifier, every derived key.
      mExchangeHash = exHash.doFinal();
      // Holds the digest length only.
      mSessionID = mExchangeHash.length;

      // The session identifier is a separate array, so later changes to mExchangeHash's contents
      // do not alter it.
      mSessionIdentifier = new byte[mExchangeHash.length];
      System.arraycopy(mExchangeHash, 0,mSessionIdentifier, 0, mSessionIdentifier.length);


      DeliveryUtil.log(this, "calculateHash: exchangeHash length is " + mExchangeHash.length, 1, null);
      DeliveryUtil.log(this, "\nexchangeHash is " + new String(mExchangeHash), 1, null);
    }


      /**
       * Derives six values from the secret and the hash, tagged with the letters A to F, and
       * installs them through setupNewKeys. The offer payloads are dropped afterwards, so another
       * exchange must store fresh ones before hashing.
       */
      protected void completeKeyExchange() throws SshException
      {
          DeliveryUtil.log(this,"Completing key exchange",1,null);

          // A and B give the client and server IVs, C and D the keys, E and F the MAC keys; each
          // letter is a distinct hash input, so the six outputs differ.
          byte[] clientIV = makeSshKey('A');
          byte[] serverIV = makeSshKey('B');

          byte[] clientKey = makeSshKey('C');
          byte[] serverKey = makeSshKey('D');

          byte[] clientMac = makeSshKey('E');
          byte[] serverMac = makeSshKey('F');

          DeliveryUtil.log(this,"Creating algorithm objects",1,null);
          setupNewKeys(clientKey, clientIV, serverKey, serverIV,
                       clientMac, serverMac);

          mClientKexInit = null;
          mServerKexInit = null;
      }

    /**
     * Hashes the secret, the exchange hash, the letter and the session id to get a first digest,
     * then hashes the secret, the exchange hash and that first digest to get a second. The two
     * digests are concatenated, so the result is twice the digest length, 40 bytes for a 20-byte
     * SHA digest.
     */
    private byte[] makeSshKey(char type)throws SshException
    {
      ByteArrayWriter data = new ByteArrayWriter();

      byte[] key = new byte[20];

      Hash hash;
      byte[] firstHash;

      try{
        hash = new Hash("SHA");
      }catch(NoSuchAlgorithmException ex)
      {
        throw new SshException("SHA algo isn't present "+ex.getMessage());
      }

      hash.putBigInteger(mSecret);
      hash.putBytes(mExchangeHash);
      hash.putByte((byte) type);
      hash.putBytes(mSessionIdentifier);

      firstHash = hash.doFinal();
      try{
        data.write(firstHash);
      }catch(IOException  ex)
      {
        throw new SshException("Exception in writing keydata "+ex.getMessage());
      }
      // reset clears the first run's input; without it the second digest would also cover those
      // inputs, and the two sides would derive different keys.
      hash.reset(); // <-- Don't miss this line out!!
      hash.putBigInteger(mSecret);
      hash.putBytes(mExchangeHash);
      hash.putBytes(firstHash);
      byte[] secondHash = hash.doFinal();
      try{
        data.write(secondHash);
      }catch(IOException  ex)
      {
        throw new SshException("Exception in writing keydata "+ex.getMessage());
      }

      return data.toByteArray();
    }


    /**
     * Builds both ciphers from the client-to-server name. The one initialised with the client IV
     * and key goes to MessageSender, and mSshCipherOut, initialised with the server IV and key,
     * uses the same algorithm. Both MACs are hmac-sha1, keyed with the client and server MAC
     * values. Every failure becomes SshException except an unsupported cipher name.
     */
    protected void setupNewKeys(byte[] clientKey, byte[] clientIV,
                          byte[] serverKey, byte[] serverIV,
                          byte[] clientMac, byte[] serverMac) throws SshException
    {
      SshCipher sshCipherIn = null;

      SshHmac hmacIn = null;

      DeliveryUtil.log(this,"C->S Algo is :" + mNegotiatedEncryptCSAlgo + ":",1,null);
      DeliveryUtil.log(this,"S->C Algo is " + mNegotiatedEncryptSCAlgo + ":",1,null);

      JCECipherFactory factory = new JCECipherFactory();

      // Only blowfish-cbc and 3des-cbc are accepted, matched case-insensitively; any other name
      // throws InvalidParameterException, which is unchecked.
      if(mNegotiatedEncryptCSAlgo.equalsIgnoreCase("blowfish-cbc"))
      {
        try{
          sshCipherIn = mCipherFactory.newInstance(mNegotiatedEncryptCSAlgo);
        }catch(Exception ex)
        {
          throw new SshException("Exception in getting "+mNegotiatedEncryptCSAlgo+" Cipher "+ex.getMessage());
        }
        DeliveryUtil.log(this,"*****SSH Cipher is " + sshCipherIn,1,null);

        mEncryptionAlgo = 1;
      }
      else if(mNegotiatedEncryptCSAlgo.equalsIgnoreCase("3des-cbc"))
      {
        try{
          sshCipherIn = mCipherFactory.newInstance(mNegotiatedEncryptCSAlgo);

        }catch(Exception ex)
        {
          throw new SshException("Exception in getting "+mNegotiatedEncryptCSAlgo+" Cipher "+ex.getMessage());
        }
        DeliveryUtil.log(this,"*****SSH Cipher is " + sshCipherIn,1,null);

        mEncryptionAlgo = 2;
      }
      else
      {
        throw new InvalidParameterException("Invalid Algorithm");
      }



      try{
        sshCipherIn.init(0, clientIV, clientKey);
      }catch(Exception ex)
      {
        throw new SshException("Exception in getting initializing Cipher "+ex.getMessage());
      }
      // This cipher now belongs to MessageSender; this class keeps no reference to it.
      mMessageSender.setSshCipherIn(sshCipherIn);

      SshCipher crypt = null;
      try{
            crypt = factory.newInstance("blowfish-cbc");
            crypt.init(1, clientIV, clientKey);
      }catch(Exception ex)
      {
            throw new SshException("Exception in getting/initializing cipher");
      }
      // mEncryptionAlgo, set above, makes mSshCipherOut use the same algorithm as the cipher given
      // to MessageSender.
      if(mEncryptionAlgo == 1)
      {
        try{
          mSshCipherOut = mCipherFactory.newInstance("blowfish-cbc");
        }catch(Exception ex)
        {
          throw new SshException("Exception in getting blowfish cipher");
        }
      }
      else
      {
        try{
          mSshCipherOut = mCipherFactory.newInstance("3des-cbc");
        }catch(Exception ex)
        {
          throw new SshException("Exception in getting 3des cipher");
        }
      }


      try{
        mSshCipherOut.init(1, serverIV, serverKey);
      }catch(Exception ex)
      {
         throw new SshException("Exception in initializing blowfish cipher");
      }


      try{
        // The name hmac-sha1 is fixed here; the negotiated MAC names are not consulted.
        hmacIn = mHmacFactory.newInstance("hmac-sha1");
        hmacIn.init(clientMac);
      }catch(Exception ex)
      {
        throw new SshException("Exception in getting/initializing input MAC");
      }
      DeliveryUtil.log(this,"HMAC Factory is "+mHmacFactory.getFactoryName(),1,null);
      try{
        mHmacOut = mHmacFactory.newInstance("hmac-sha1");
        mHmacOut.init(serverMac);
      }catch(Exception ex)
      {
         throw new SshException("Exception in getting/initializing output MAC");
      }
      // Only the client-keyed MAC goes to the sender; mHmacOut stays here for
      // readEncryptedMessage.
      mMessageSender.setHmacIn(hmacIn);
    }

    /**
     * Copies exactly writelen bytes into buf at pos, topping up mBuffered from the stream first
     * when fewer are buffered. It moves unread bytes to the front when the tail lacks room, grows
     * the array by writelen if room is still short, then reads until enough bytes are present.
     * Example: capacity 65535, start 65000, end 65500 and writelen 600 leave 500 buffered and 35
     * free at the tail, so the 500 bytes move to 0..499 and reads fill from 500 onward. End of
     * stream raises IOException.
     */
    private int readBufferedData(InputStream in, byte buf[], int pos, int writelen) throws IOException
    {

      if((mEndpos - mStartpos) < writelen)
      {
        if((mBuffered.length - mEndpos) < writelen)
        {
          // Push the buffered data to start of byte array
          System.arraycopy(mBuffered, mStartpos, mBuffered, 0, mEndpos - mStartpos);
          mEndpos -= mStartpos;
          mStartpos = 0;

          if((mBuffered.length-mEndpos) < writelen)
          {
            byte[] tmp = new byte[mBuffered.length + writelen];
            System.arraycopy(mBuffered, 0, tmp, 0, mEndpos);
            mBuffered = tmp;
          }
        }

        while((mEndpos-mStartpos)<writelen)
        {
          try{
            mRead =  in.read(mBuffered, mEndpos, mBuffered.length-mEndpos);
          }catch(InterruptedIOException ex)
          {
            // An interrupted read still counts the bytes it delivered before the interruption.
            mRead = ex.bytesTransferred;
          }
          if(mRead < 0)
            throw new IOException("The socket is EOF");

          mEndpos += mRead;
        }
      }

      // A destination too small for writelen bytes at pos becomes an IOException.
      try{
          System.arraycopy(mBuffered, mStartpos, buf, pos, writelen);
      }catch(Exception ex)
      {
          throw new IOException(ex.getMessage());
      }
      mStartpos += writelen;
      // Once every buffered byte is consumed, both positions return to 0 so the next fill starts
      // at the front.
      if(mStartpos >= mEndpos)
        mStartpos = mEndpos = 0;

      return(writelen);
    }


   /**
    * Builds the default client offer, keeps its payload bytes for the exchange hash and sends it
    * with type 20 through MessageSender. It then reads and dispatches one unencrypted packet; a
    * server offer arriving there reaches processKexInit, which stores it and negotiates.
    */
   public void startKeyExchange() throws Exception
    {
      ByteArrayWriter construct = new SshMsgKexInit().constructByteArray();
      // Taken from the same writer that is sent, because the hash needs the exact payload bytes.
      mClientKexInit = construct.toByteArray();

      mSequenceNo = mMessageSender.sendMessage(construct, mTransportProtocolInputStream, mTransportProtocolOutputStream,20);
      readAndProcessMessage(mTransportProtocolInputStream);

    }

    /**
     * Joins the entries with commas and no trailing comma: [a, b] gives "a,b" and an empty list
     * gives an empty string. Entries must be Strings.
     */
    private String createDelimString(List listStrings)
    {
      String strDelimeter = "";
      String finalString = "";
      Iterator it = listStrings.iterator();
      while(it.hasNext())
      {
        String curValue = (String)it.next();
        finalString = finalString + strDelimeter + curValue;
        strDelimeter = ",";
      }

      return(finalString);
    }



    /**
     * Dispatches an already read unencrypted packet on its type byte at offset 5, which follows
     * the 4-byte length and the padding-length byte. Key-exchange types pass a fresh reader from
     * offset 0 to their handlers, and channel types build a message object from the reader still
     * at offset 0. Every known type returns at once; only unknown types reach the padding and
     * leftover logging. Returns null for an empty array and for each type that builds no message.
     */
    public SSHMessage processMessage(byte[] theBytes) throws Exception
    {
      if(theBytes.length == 0)
      {
        DeliveryUtil.log(this,"Returning as no bytes read", 4, null);
        return(null);
      }

      // An array of one to five bytes throws ArrayIndexOutOfBoundsException here.
      Integer msgInt = new Integer(theBytes[5]);
      DeliveryUtil.log(this,"TPC: Type is " + msgInt, 1, null);

      SSHMessage returnMessage = null;
      ByteArrayReader reader = new ByteArrayReader(theBytes);

      byte paddingLength = 0;
      UnsignedInteger32 payloadLength = null;

      // These header reads only feed the log; the handlers repeat them on their own readers.
      if(msgInt.intValue() == 31)
      {
        payloadLength = reader.readUINT32();
        paddingLength = (byte)reader.read();

        DeliveryUtil.log(this,"TPC: Payload Length is " + payloadLength, 1, null);
        DeliveryUtil.log(this,"TPC: Padding Length is " + paddingLength, 1, null);

        processKexDhReply(new ByteArrayReader(theBytes));
        return(returnMessage);
      }
      else if(msgInt.intValue() == 20)
      {
        payloadLength = reader.readUINT32();
        paddingLength = (byte)reader.read();

        DeliveryUtil.log(this,"TPC: Payload Length is " + payloadLength, 1, null);
        DeliveryUtil.log(this,"TPC: Padding Length is " + paddingLength, 1, null);

        processKexInit(new ByteArrayReader(theBytes));
        return(returnMessage);
      }
      else if(msgInt.intValue() == 21)
      {
        payloadLength = reader.readUINT32();
        paddingLength = (byte)reader.read();

        DeliveryUtil.log(this,"TPC: Payload Length is " + payloadLength, 1, null);
        DeliveryUtil.log(this,"TPC: Padding Length is " + paddingLength, 1, null);

        // No body is handled for type 21; only its type byte is read and logged.
        int readByte = reader.read();
        DeliveryUtil.log(this,"ID is " + readByte, 1, null);
        return(returnMessage);
      }
      else if(msgInt.intValue() == 52)
      {
        payloadLength = reader.readUINT32();
        paddingLength = (byte)reader.read();

        DeliveryUtil.log(this,"TPC: Payload Length is " + payloadLength, 1, null);
        DeliveryUtil.log(this,"TPC: Padding Length is " + paddingLength, 1, null);

        DeliveryUtil.log(this,"+++++++++Password Accepted. Login Successful!!", 1, null);
        return(returnMessage);
      }
      else if(msgInt.intValue() == 99)
      {
        returnMessage = new SshMsgChannelSuccess(reader);
        DeliveryUtil.log(this,"+++++++++Channel Success!!", 1, null);
        return(returnMessage);
      }
      else if(msgInt.intValue() == 100)
      {
        returnMessage = new SshMsgChannelFailure(reader);
        DeliveryUtil.log(this,"+++++++++Channel Failure!!", 4, null);
        return(returnMessage);
      }
      else if(msgInt.intValue() == 91)
      {
        returnMessage = new SshMsgChannelOpenConfirmation(reader);
        DeliveryUtil.log(this,"+++++++++Channel Open Confirmed!!", 1, null);
        return(returnMessage);
      }
      else if(msgInt.intValue() == 93)
      {
        returnMessage = new SshMsgChannelWindowAdjust(reader);
        DeliveryUtil.log(this,"+++++++++Channel Adjust!!", 1, null);
        return(returnMessage);
      }
      else{

              payloadLength = reader.readUINT32();
              paddingLength = (byte)reader.read();

              DeliveryUtil.log(this,"TPC: Payload Length is " + payloadLength, 1, null);
              DeliveryUtil.log(this,"TPC: Padding Length is " + paddingLength, 1, null);

              DeliveryUtil.log(this,"++++++Unknown msg with ID " + msgInt.intValue() + " catched.", 1, null);

              DeliveryUtil.log(this,"Available bytes are : " + reader.available(),1,null);
      }

      DeliveryUtil.log(this,"\n\nPadding Adj for message type " + msgInt.intValue(), 1, null);


      int tmp;
      // paddingLength is a signed byte, so a value above 127 reads as negative and the loop does
      // not run.
      for(int i = 0;i < paddingLength; i++)
      {
        tmp = reader.read();
        DeliveryUtil.log(this,tmp+":", 1, null);
      }

      byte leftOver[] = new byte[reader.available()];
      DeliveryUtil.log(this,"Leftover Bytes are :", 1, null);
      for(int i = 0; i < reader.available(); i++)
      {
        leftOver[i] = (byte)reader.read();
      }
      DeliveryUtil.log(this,"\n LeftOver are " + new String(leftOver), 1, null);

      return(returnMessage);
    }

    /**
     * Performs one read of at most 2000 bytes and returns exactly what arrived, which may be part
     * of a packet or more than one. Returns null when that read gives 0 or end of stream;
     * available() is only logged.
     */
    public byte[] readMessage(InputStream is) throws Exception
    {
      int available = is.available();
      DeliveryUtil.log(this, "***TPC:readMessage: Num of available bytes are :"+available, 1, null);
      byte b[] = new byte[2000];
      int noHeaderBytes = is.read(b);
      if(noHeaderBytes <= 0)
      {
        DeliveryUtil.log(this,"Returning as no bytes read", 4, null);
        return(null);
      }

      byte msg[] = new byte[noHeaderBytes];
      System.arraycopy(b, 0, msg, 0, noHeaderBytes);
      return(msg);
    }

    /**
     * Reads one whole unencrypted packet: the 4-byte length first, then that many more bytes, so
     * need becomes 4 plus the length. Example: a length field of 300 sets need to 304, which fits
     * the 2000-byte buffer, while 3000 sets need to 3004 and the buffer is replaced by a 3004-byte
     * array. If the stream ends early, the method returns without processing anything. The packet
     * is then dispatched on its type byte as in processMessage, but nothing is returned.
     */
    public void readAndProcessMessage(InputStream is) throws SshException
    {
      int available = 0;
      try{
        available = is.available();
      }catch(IOException ex)
      {
        throw new SshException("Error in reading data "+ex.getMessage());
      }
      DeliveryUtil.log(this, "***TPC:readMessage: Num of available bytes are :"+available, 1, null);
      byte b[] = new byte[2000];
      int total = 0;
      int need = 4;
      try{
        while(total < need)
        {
          int n = is.read(b, total, need - total);
          if(n < 0)
            break;
          total += n;
          // The length is decoded once, at the moment exactly the four length bytes are in.
          if(total == 4 && need == 4)
          {
            need = 4 + (int)ByteArrayReader.readInt(b, 0);
            // Growing keeps the bytes already read, so the next read continues at offset total.
            if(need > b.length)
            {
              byte[] tmp = new byte[need];
              System.arraycopy(b, 0, tmp, 0, total);
              b = tmp;
            }
          }
        }
      }catch(IOException ex)
      {
        throw new SshException("Error in reading data "+ex.getMessage());
      }
      if(total < need)
      {
        DeliveryUtil.log(this,"Returning as no bytes read", 4, null);
        return;
      }

      Integer msgInt = new Integer(b[5]);
      DeliveryUtil.log(this,"TPC: Type is " + msgInt, 1, null);

      ByteArrayReader reader = new ByteArrayReader(b);

      byte paddingLength = 0;
      UnsignedInteger32 payloadLength = null;

      if(msgInt.intValue() == 31)
      {
        try{
          payloadLength = reader.readUINT32();
        }catch(IOException ex)
        {
          throw new SshException("Error in reading data "+ex.getMessage());
        }
        paddingLength = (byte)reader.read();

        DeliveryUtil.log(this,"TPC: Payload Length is " + payloadLength, 1, null);
        DeliveryUtil.log(this,"TPC: Padding Length is " + paddingLength, 1, null);

        // The handler gets its own reader from offset 0 and rereads the header itself.
        processKexDhReply(new ByteArrayReader(b));
      }
      else if(msgInt.intValue() == 20)
      {
        try{
          payloadLength = reader.readUINT32();
        }catch(IOException ex)
        {
          throw new SshException("Error in reading data "+ex.getMessage());
        }
        paddingLength = (byte)reader.read();

        DeliveryUtil.log(this,"TPC: Payload Length is " + payloadLength, 1, null);
        DeliveryUtil.log(this,"TPC: Padding Length is " + paddingLength, 1, null);

        processKexInit(new ByteArrayReader(b));
      }
      else if(msgInt.intValue() == 21)
      {
        try{
          payloadLength = reader.readUINT32();
        }catch(IOException ex)
        {
          throw new SshException("Error in reading data "+ex.getMessage());
        }
        paddingLength = (byte)reader.read();

        DeliveryUtil.log(this,"TPC: Payload Length is " + payloadLength, 1, null);
        DeliveryUtil.log(this,"TPC: Padding Length is " + paddingLength, 1, null);

        DeliveryUtil.log(this, "++++++++TPC-21: I read :" + reader.read()+":", 1, null);
      }
      else if(msgInt.intValue() == 52)
      {
        try{
          payloadLength = reader.readUINT32();
        }catch(IOException ex)
        {
          throw new SshException("Error in reading data "+ex.getMessage());
        }
        paddingLength = (byte)reader.read();

        DeliveryUtil.log(this,"TPC: Payload Length is " + payloadLength, 1, null);
        DeliveryUtil.log(this,"TPC: Padding Length is " + paddingLength, 1, null);

        DeliveryUtil.log(this,"+++++++++Password Accepted. Login Successful!!", 1, null);
        // Type 52 returns before the padding drain below.
        return;
      }
      else
      {
        try{
        payloadLength = reader.readUINT32();
        }catch(IOException ex)
        {
          throw new SshException("Error in reading data "+ex.getMessage());
        }
        paddingLength = (byte)reader.read();

        DeliveryUtil.log(this,"Payload Length is " + payloadLength, 1, null);
        DeliveryUtil.log(this,"Padding Length is " + paddingLength, 1, null);

        DeliveryUtil.log(this,"++++++Unknown msg with ID " + msgInt.intValue() + " catched.", 4, null);

        DeliveryUtil.log(this,"Available bytes are : " + reader.available(),1,null);
      }

      DeliveryUtil.log(this,"\n\nPadding Adj for message type " + msgInt.intValue(), 1, null);


      int tmp;
      // Unlike processMessage, types 31, 20 and 21 also reach this drain, which logs bytes from
      // the reader's current position after the header.
      for(int i = 0;i < paddingLength; i++)
      {
        tmp = reader.read();
        DeliveryUtil.log(this,tmp+":", 1, null);
      }

      byte leftOver[] = new byte[reader.available()];
      DeliveryUtil.log(this,"Leftover Bytes are :", 1, null);
      for(int i = 0; i < reader.available(); i++)
      {
        leftOver[i] = (byte)reader.read();
      }
      DeliveryUtil.log(this,"\n LeftOver are " + new String(leftOver), 1, null);
    }



    /**
     * Handles the server's Diffie-Hellman reply. After skipping the header it takes the host key,
     * f and the signature, computes the shared secret with mDiffieHellman and builds the exchange
     * hash. The HMAC factory then verifies the host-key signature over that hash, and only if it
     * holds are new keys derived and installed. mDiffieHellman, mE, the identification strings and
     * both offer payloads must already be set.
     */
    private void processKexDhReply(ByteArrayReader data) throws SshException
    {
      DeliveryUtil.log(this,"SSH_MSG_KEXDH_REPLY received", 1, null);

      try{
        data.readUINT32();
      }catch(IOException ex)
      {
        throw new SshException("Error in reading data "+ex.getMessage());
      }
      byte pad = (byte)data.read();

      int msgID = data.read();
      DeliveryUtil.log(this,"Msg ID:" + msgID, 1, null);

      SshMsgKexDhReply kexIni = new SshMsgKexDhReply(data);

      mHostKey = kexIni.getServerHostKey();
      mF = kexIni.getServerSecret();
      mSignature = kexIni.getSignature();


      DeliveryUtil.log(this,"Hostkey Length is " + mHostKey.length + " and its value is " + new String(mHostKey), 1, null);
      DeliveryUtil.log(this,"Sig Length is " + mSignature.length + " and its value is " + new String(mSignature), 1, null);
      DeliveryUtil.log(this,"Secret Length is " + mF.bitCount() + " and its value is " + new String(mF.toByteArray()), 1, null);

      mSecret = mDiffieHellman.getKey(mF);

      calculateExchangeHash();

      boolean isCorrectHostKey = false;
      try{
        // Any exception from verification is replaced by a generic SshException without its cause
        // or message; a false result gets its own message below.
        isCorrectHostKey = mHmacFactory.verifyHostKey(mHostKey, mSignature, mExchangeHash);
      }catch(Exception ex)
      {
        throw new SshException("Exception while validating host key");
      }

      if(!isCorrectHostKey){
        throw new SshException("The host key is invalid or was not accepted!");
      }

      DeliveryUtil.log(this,"Host Key Verified!!", 1,null);

      // Set to the current hash right before key derivation, since makeSshKey mixes it into every
      // key.
      mSessionIdentifier = new byte[mExchangeHash.length];
      System.arraycopy(mExchangeHash, 0,
                       mSessionIdentifier, 0, mSessionIdentifier.length);

      completeKeyExchange();
    }

    /**
     * Reads one packet. The first block is read and, once a cipher exists, decrypted to learn the
     * packet length; the rest follows in block multiples, decrypted in arrival order; then the MAC
     * bytes are read, appended and checked with mSequenceNoRecv. The result holds the length,
     * padding length, payload, padding and, when a MAC is in use, the MAC bytes at the end.
     * Example with 8-byte blocks: a length field of 28 leaves 28 - 4 = 24 bytes after the first
     * block, read as one slice.
     */
    public byte[] readEncryptedMessage(InputStream is) throws SshException
    {
      DeliveryUtil.log(this, "In readEncryptedMessage",1,null);

      byte b[] = new byte[8];

      ByteArrayWriter data = new ByteArrayWriter();
      data.reset();
      try{
        // This first read uses mCipherlen from the previous packet, which is 8 before any cipher
        // exists.
        mRead = readBufferedData(b, 0, mCipherlen, is);
      }catch(IOException ex)
      {
        throw new SshException("Exception in reading buffered data "+ex.getMessage());
      }

      DeliveryUtil.log(this,"Read is "+mRead + " :" + new String(b),1,null);

      // The block size is refreshed after that read. If it grew beyond the 8 bytes in b, b is
      // widened and the next read fills the gap.
      if(mSshCipherOut != null)
        mCipherlen = mSshCipherOut.getBlockSize();
      else
         mCipherlen = 8;

      if(b.length != mCipherlen)
      {
        byte[] tmp = new byte[mCipherlen];
        System.arraycopy(b, 0, tmp, 0, b.length);
        b = tmp;
      }

      if(mRead < b.length)
      {
        try
        {
          mRead += readBufferedData(b, mRead, b.length - mRead, is);
        }catch(IOException ex)
        {
          throw new SshException("Exception in writing buffered data "+ex.getMessage());
        }
      }

          int macLen = (mHmacOut != null) ? mHmacOut.getMacLength() : 0;

          byte[] padding = new byte[200];


          if(mSshCipherOut != null)
          {
            try{
              b = mSshCipherOut.transform(b);
            }catch(Exception ex)
            {
              throw new SshException("Exception in decrypting packet "+ex.getMessage());
            }
          }


          try{
            data.write(b);
          }catch(IOException ex)
          {
            throw new SshException("Exception in writing packet "+ex.getMessage());
          }

          //Packet length and padding length from the decrypted first block
          int len = (int)ByteArrayReader.readInt(b, 0);

          // Byte 4 is the padding length; the padding itself stays in the returned bytes.
          int padlen = b[4];

          // The first block already held the 4 length bytes and mCipherlen - 4 bytes of the rest,
          // so only the remainder is still to read.
          int length = len - (mCipherlen - 4);


          // The length of the packet is now known so lets read the rest of it

          while(length > 0)
          {
            try{
              // Each slice is a whole number of blocks: the remainder rounded down when it is
              // smaller than mData, otherwise as many whole blocks as mData holds, 65528 bytes for
              // 8-byte blocks.
              mRead = readBufferedData(mData, 0,
                                        length < mData.length ? ((length / mCipherlen) * mCipherlen) : ((mData.length / mCipherlen) * mCipherlen), is);
            }catch(IOException ex)
            {
              throw new SshException("Exception in reading buffered data "+ex.getMessage());
            }

            length -= mRead;

            byte[] dst=null;
            try{
              dst = mSshCipherOut.transform(mData,0,mRead);
            }catch(Exception ex)
            {
              throw new SshException("Exception in decrypting data "+ex.getMessage());
            }
            data.write((mSshCipherOut==null)?mData:dst, 0, mRead);

          }

        if(mHmacOut != null)
        {

          //Verify the MAC for this packet
          try{
            mRead = readBufferedData(mData, 0, macLen, is);
          }catch(IOException ex)
          {
            throw new SshException("Exception in reading buffered data "+ex.getMessage());
          }

          data.write(mData, 0, mRead);



          // A failed check throws before the counter advances, so a rejected packet does not move
          // mSequenceNoRecv.
          if(!mHmacOut.verify(mSequenceNoRecv, data.toByteArray()))
            throw new SshException("Corrupt Mac on input");
          else
            DeliveryUtil.log(this,"HMAC Verified",1,null);
        }
        mSequenceNoRecv++;

      int noHeaderBytes = 0;
      int size = 0 + noHeaderBytes;
      size+=data.size();
      byte[] decrBytes = data.toByteArray();
      DeliveryUtil.log(this,"******* Returning Factory Decrypted data with size " + decrBytes.length,1,null);
      return(decrBytes);

    }

/**
 * Same buffering as the other readBufferedData, but with the stream as the last argument and a
 * local read count, so mRead is untouched during the fill; readEncryptedMessage calls this form.
 */
private  int readBufferedData(byte buf[], int pos, int writelen, InputStream in) throws IOException
    {

      if((mEndpos - mStartpos) < writelen)
      {
        if((mBuffered.length - mEndpos) < writelen)
        {
          // Push the buffered data to start of byte array
          System.arraycopy(mBuffered, mStartpos, mBuffered, 0, mEndpos - mStartpos);
          mEndpos -= mStartpos;
          mStartpos = 0;

          if((mBuffered.length-mEndpos) < writelen)
          {
            byte[] tmp = new byte[mBuffered.length + writelen];
            System.arraycopy(mBuffered, 0, tmp, 0, mEndpos);
            mBuffered = tmp;
          }
        }

        while((mEndpos-mStartpos)<writelen)
        {
          int read;
          try{
            read =  in.read(mBuffered, mEndpos, mBuffered.length-mEndpos);
          }catch(InterruptedIOException ex)
          {
            // On interruption the partial count is kept, the stack trace is printed, and the loop
            // reads again.
            read = ex.bytesTransferred;
            ex.printStackTrace();
          }
          if(read < 0)
            throw new IOException("The socket is EOF");

          mEndpos += read;
        }
      }

      try{
              System.arraycopy(mBuffered, mStartpos, buf, pos, writelen);
      }catch(Exception ex)
      {
          throw new IOException(ex.getMessage());
      }
      mStartpos += writelen;
      if(mStartpos >= mEndpos)
        mStartpos = mEndpos = 0;

      return(writelen);
    }


    public MessageSender getMessageSender() {
      return mMessageSender;
    }

    /**
     * A replacement sender does not receive the cipher or MAC that setupNewKeys installed on the
     * previous one.
     */
    public void setMessageSender(MessageSender messageSender) {
      mMessageSender = messageSender;
    }


    /**
     * Frames and writes one packet here rather than through MessageSender: the length, the padding
     * length, the payload and random padding. Unless the payload's first byte is 21, it then waits
     * 100 ms and reads and dispatches one reply from in.
     */
    public void sendMessage(ByteArrayWriter writer, InputStream in, OutputStream out, int msgId) throws Exception
    {
      mSequenceNo++;

      // Work out how much padding should be added to the payload so that the
      // data to be encrypted is a multiple of the cipher block length
      byte[] payload = writer.toByteArray();

      int paddinglen = 4;

      Blowfish blowFish = null;

      // With no cipher object here, the block size is 8.
      int cipherblocksize = (blowFish != null) ? blowFish.getBlockSize(): 8;

      // Padding is at least 4 bytes and brings 4 + 1 + payload + padding to a multiple of the
      // block size. Example: a 10-byte payload gives 10 + 5 + 4 = 19, and 19 % 8 = 3, so 5 bytes
      // are added for a padding of 9, and 4 + 1 + 10 + 9 = 24.
      paddinglen = paddinglen
              + (cipherblocksize - ((payload.length + 5 + paddinglen)
                                    % cipherblocksize)) % cipherblocksize;


      // The full length of the packet, excluding the MAC (message authentication code)
      // when a block cipher is selected, is the smallest multiple of the
      // cipher feedback block size (or 8, whichever is larger) that is not smaller
      // than packet_length + 1 + payload_length + padding_length.
      //
      // For stream ciphers, the minimum padding length is 4 bytes, and the packet
      // length must be a multiple of 8 or the chosen cipher's block size - whichever
      // is larger.
      //
      // When a MAC is used, the packet MUST be padded so that (packet_length +
      // padding_length) is a multiple of 8 bytes (or the chosen cipher's block size - whichever
      // is larger).

      ByteArrayWriter baw = new ByteArrayWriter();

      // The length field counts the padding-length byte, the payload and the padding, but not
      // itself: 1 + 10 + 9 = 20 in that example.
      int payloadlen = payload.length + 1 + paddinglen;

      baw.writeInt(payloadlen);

      DeliveryUtil.log(this,"Sending Msg with ID = " + payload[0] + " and Msg length is " + payloadlen + " and padding len is " + paddinglen,1,null);

      baw.write(paddinglen);

      baw.write(payload, 0, payload.length);

      byte[] pad1 = new byte[paddinglen];

      mRnd.nextBytes(pad1);

      baw.write(pad1);

      byte[] message = baw.toByteArray();

      byte[] tmp = null;

      if(blowFish != null)
        message = blowFish.encrypt(message, 0, message.length, true);


      ByteArrayWriter mess = new ByteArrayWriter();
      mess.write(message);

      if(tmp != null)
        mess.write(tmp);

      // Offset 5 of the framed packet is the payload's first byte, the message type.
      DeliveryUtil.log(this,"Msg ID is " + new Integer(mess.toByteArray()[5]).intValue(),1,null);
      out.write(mess.toByteArray());
      out.flush();

      // No reply is read after type 21.
      if(new Integer(mess.toByteArray()[5]).intValue() == 21)
        return;
      try{
        Thread.sleep(100);
      }catch(InterruptedException ex)
      {
        ex.printStackTrace();
      }
      readAndProcessMessage(in);
    }


    private SSHMessage processAttributes(ByteArrayReader reader) throws Exception
    {
      DeliveryUtil.log(this, "In processAttributes", 1, null);
      return(new SshFxpAttributes().decryptMessage(reader));
    }

    /**
     * A parse failure is logged and becomes a null return instead of an exception.
     */
    private SshFxpName processFxpName(ByteArrayReader reader) throws Exception
    {

      SshFxpName sfn = null;
      try{
        sfn = new SshFxpName(reader);
      }catch(SSHMessageException ex){
        DeliveryUtil.log(this, "Exception is " + ex.getMessage(), 4, null);
        ex.printStackTrace();
      }
      return(sfn);
    }


    /**
     * Scans the reader byte by byte for the first 94, then reads a channel id and a
     * length-prefixed string and returns the string's bytes. Bytes before the 94 are skipped, and
     * the result is null when the reader runs out first.
     */
    public byte[] getChannelData(ByteArrayReader reader) throws Exception
    {
      DeliveryUtil.log(this, "In getChannelData()", 1, null);
      int byteVal = -1;
      while((byteVal = reader.read()) != -1)
      {
        if(byteVal == 94)
        {
          UnsignedInteger32 channelId = reader.readUINT32();
          DeliveryUtil.log(this, "Channel ID is " + channelId.intValue(), 1, null);
          byte[] data = reader.readBinaryString();
          DeliveryUtil.log(this, "Data is " + new String(data), 1, null);
          return(data);
        }
      }
      return(null);
    }

    /**
     * Reads the packet header, then scans for 94 or 93. For 94 it reads the channel id and the
     * data string, unwraps one more length-prefixed block inside it and dispatches on that block's
     * first byte to the matching SFTP, auth or channel message class. 93 yields a window-adjust
     * message. Returns null when the scan ends without a message.
     */
    public SSHMessage processChannelData(ByteArrayReader reader) throws Exception
    {
      int byteVal = -1;

      // The header is read only to move past it and for the log; its values do not limit the scan.
      UnsignedInteger32 packetLength = reader.readUINT32();
      int paddingLength = reader.read();

      DeliveryUtil.log(this, "Packet Length is " + packetLength, 1, null);
      DeliveryUtil.log(this, "Padding Length is " + paddingLength, 1, null);

      while((byteVal = reader.read()) != -1)
      {
        if(byteVal == 94)
        {
          UnsignedInteger32 channelId = reader.readUINT32();
          DeliveryUtil.log(this, "** Channel ID is " + channelId.intValue(), 1, null);
          byte[] data = reader.readBinaryString();

          ByteArrayReader bar= new ByteArrayReader(data);

          byte[] headerdata = null;
          try{
            headerdata = bar.readBinaryString();
            // From here on, reader points into the inner block, so after an unknown type the outer
            // scan continues over the inner bytes.
            reader = new ByteArrayReader(headerdata);
          }catch(Exception e){
            throw new Exception("Exception [" + e.getMessage() + "] while processing " + data);
          }


          // The first byte of the inner block selects the message class; each constructor receives
          // the reader positioned just past it.
          byteVal = reader.read();
          DeliveryUtil.log(this, "** Msg ID is " + byteVal, 1, null);
          switch(byteVal)
          {
            case 2:
              DeliveryUtil.log(this, "SSH Version message received", 1, null);
              SshFxpVersion sfv = new SshFxpVersion(reader);
              DeliveryUtil.log(this, "Version is " + sfv.getSshVersion() , 1, null);
              return(sfv);
            case 51:
              SshUserAuthFailure saf = new SshUserAuthFailure(reader);
              DeliveryUtil.log(this, "Failed Auth Msg" , 1, null);
              return(saf);
            case 52:
              SshUserAuthSuccess sas = new SshUserAuthSuccess(reader);
              DeliveryUtil.log(this, "Successful Auth Msg" , 1, null);
              return(sas);
            case 96:
              SshMsgChannelEOF smch = new SshMsgChannelEOF(reader);
              DeliveryUtil.log(this, "File Transfer complete" , 1, null);
              return(smch);
            case 97:
              SshMsgChannelClose smcc = new SshMsgChannelClose(reader);
              DeliveryUtil.log(this, "Channel Closed" , 1, null);
              return(smcc);
            case 101:
              DeliveryUtil.log(this, "Please chk error string for status of previous operation" , 1, null);
              return(processStatus(reader));
            case 102:
              return(processHandle(reader));
            case 103:
              return(processData(reader));
            case 104:
              return(processFxpName(reader));
            case 105:
              return(processAttributes(reader));
            case 0 :
            default:
              DeliveryUtil.log(this, "Unknown Message" , 4, null);
              break;
          }

        }
        else if(byteVal == 93)
        {
          SshMsgChannelWindowAdjust smca = new SshMsgChannelWindowAdjust(reader);
          DeliveryUtil.log(this, "Window Adjust Msg" , 1, null);
          return(smca);
        }
      }
      DeliveryUtil.log(this, "Returning Null" , 1, null);
      return(null);
    }


    /**
     * Skips to the first 94 and parses whatever follows it as SshFxpData; returns null if no 94
     * appears.
     */
    public SSHMessage processChannelData2(ByteArrayReader reader) throws Exception
    {
      int byteVal = -1;
      SSHMessage sshMessage = null;
      while((byteVal = reader.read()) != -1)
      {
        if(byteVal == 94)
        {
          return(processData(reader));
        }
      }
      DeliveryUtil.log(this, "Returning Null" , 1, null);
      return(sshMessage);
    }


    private SshFxpHandle processHandle(ByteArrayReader reader) throws Exception
    {
      DeliveryUtil.log(this, "In processHandle" , 1, null);
      SshFxpHandle sfh = new SshFxpHandle(reader);

      return sfh;
    }


    private SshFxpStatus processStatus(ByteArrayReader reader) throws Exception
    {
      DeliveryUtil.log(this, "In processStatus" , 1, null);
      SshFxpStatus status = new SshFxpStatus(reader);
      return(status);
    }


    private SshFxpData processData(ByteArrayReader reader) throws Exception
    {
      DeliveryUtil.log(this, "In processData" , 1, null);
      SshFxpData sfd = (SshFxpData) new SshFxpData().decryptMessage(reader);
      return(sfd);
    }


    public OutputStream getTransportProtocolOutputStream() {

      return(mTransportProtocolOutputStream);
    }

    public void setTransportProtocolOutputStream(
        OutputStream transportProtocolOutputStream) {

      mTransportProtocolOutputStream = transportProtocolOutputStream;
    }


    /**
     * Null after completeKeyExchange until a new offer is stored.
     */
    public byte[] getClientKexInit()
    {
      return(mClientKexInit);
    }

    /**
     * Replaces the payload hashed as the client offer; it must equal the bytes actually sent, or
     * host-key verification fails.
     */
    public void setClientKexInit(byte[] clientKexInit)
    {
      mClientKexInit = clientKexInit;
    }



    /**
     * Sends through MessageSender and records the sequence number it returns. For type 21 it then
     * drains as many bytes as the stream reports available, logs them as ISO-8859-1 and reads no
     * reply; for other types it reads and dispatches one unencrypted packet.
     */
    public int sendMessage(ByteArrayWriter construct, int msgId) throws SshException
    {
      mSequenceNo = mMessageSender.sendMessage(construct, mTransportProtocolInputStream,mTransportProtocolOutputStream, msgId);

      DeliveryUtil.log(this, "Msg ID is " + msgId,1,null);

      if(msgId == 21 ){
        try{
          int leftover = mTransportProtocolInputStream.available();
          DeliveryUtil.log(this, "Returning as msg ID is 21. Leftover length : "+leftover,1, null);
          if(leftover > 0){
            byte[] leftOver = new byte[leftover];
            // read may return fewer bytes than available() reported; the rest stay in the stream.
            mTransportProtocolInputStream.read(leftOver);
            DeliveryUtil.log(this, "\n LeftOver are " + new String(leftOver, "ISO-8859-1"),1, null);
          }
        }catch(Exception ex)
        {
          throw new SshException(ex);
        }
        return(mSequenceNo);
      }
      else
      {
        readAndProcessMessage(mTransportProtocolInputStream);
      }
      return(mSequenceNo);
    }

    public BigInteger getE() {
      return mE;
    }

    /**
     * Must be the same value sent to the server, since it is hashed as e.
     */
    public void setE(BigInteger e) {
      mE = e;
    }


    /**
     * Must be called before the Diffie-Hellman reply is processed.
     */
    public void setDiffieHellman(DiffieHellman diffieHellman) {
      mDiffieHellman = diffieHellman;
    }


    /**
     * Sends one encrypted packet, then blocks for exactly one reply packet, returned decrypted
     * with its header, padding and MAC bytes still in place.
     */
    public byte[] sendEncryptedMessage(ByteArrayWriter construct) throws SshException
    {
      mSequenceNo = mMessageSender.sendEncryptedMessage(construct, mTransportProtocolInputStream,mTransportProtocolOutputStream, true);
      return(readEncryptedMessage(mTransportProtocolInputStream));
    }

    /**
     * Sends only; the caller reads any reply itself, for example with readEncryptedMessage.
     */
    public void sendEncryptedMessage2(ByteArrayWriter construct) throws Exception
    {
      mSequenceNo = mMessageSender.sendEncryptedMessage(construct, mTransportProtocolInputStream,mTransportProtocolOutputStream, true);
    }


    /**
     * Delegates to MessageSender with its first argument fixed at 1 and records the sequence
     * number it returns.
     */
    public int sendSubsystemMessage(byte[] theBytes) throws Exception
    {
      mSequenceNo = mMessageSender.sendSubsystemMessage(1, theBytes, mTransportProtocolInputStream, mTransportProtocolOutputStream, true);
      return(mSequenceNo);
    }


    public String getClientId() {
      return mClientId;
    }

    public void setClientId(String clientId) {
      mClientId = clientId;
    }

    public String getServerId() {
      return mServerId;
    }

    public void setServerId(String serverId) {
      mServerId = serverId;
    }


    /**
     * Null until calculateExchangeHash has run.
     */
    public byte[] getSessionIdentifier() {
      return mSessionIdentifier;
    }

}
