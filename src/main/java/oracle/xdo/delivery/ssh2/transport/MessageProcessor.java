/*
 * Runs the client side of an SSH-2 transport: it reads and parses server packets, negotiates
 * algorithms, performs a Diffie-Hellman key exchange with either a fixed group or a server-chosen
 * group, verifies the server host key and derives session keys. Unencrypted packets are read by
 * readAndProcessMessage, which dispatches on the message byte to processKexInit, the group check
 * and the DH reply handlers. completeKeyExchange then gives the client-to-server cipher and MAC to
 * MessageSender and keeps the server-to-client pair in mSshCipherOut and mHmacOut. From then on
 * readEncryptedMessage decrypts and MAC-checks packets, and processChannelData turns them into
 * channel, auth and SFTP message objects, including a key re-exchange started by the server. The
 * methods share the exchange values (x, e, f, K, p, g), both KEXINIT payloads, the session
 * identifier, the receive sequence number and a reusable input buffer, so the exchange steps must
 * run in protocol order.
 */
package oracle.xdo.delivery.ssh2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.Hex;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.ssh2.SSHConstants;
import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.SimpleASNWriter;
import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.cipher.AbstractCipherFactory;
import oracle.xdo.delivery.ssh2.cipher.CipherFactory;
import oracle.xdo.delivery.ssh2.cipher.SshCipher;
import oracle.xdo.delivery.ssh2.cipher.jce.JCECipherFactory;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelClose;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelData;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelEOF;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelFailure;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelOpenConfirmation;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelSuccess;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelWindowAdjust;
import oracle.xdo.delivery.ssh2.hmac.AbstractHMACFactory;
import oracle.xdo.delivery.ssh2.hmac.HMACFactory;
import oracle.xdo.delivery.ssh2.hmac.SshHmac;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpAttributes;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpData;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpHandle;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpName;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpStatus;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpVersion;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgDebug;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgIgnore;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgKexDhGexGroup;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgKexDhGexInit;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgKexDhGexReply;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgKexDhGexRequest;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgKexDhInit;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgKexDhReply;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgKexInit;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgNewKeys;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgUnimplemented;
import oracle.xdo.delivery.ssh2.userauth.messages.SshUserAuthFailure;
import oracle.xdo.delivery.ssh2.userauth.messages.SshUserAuthSuccess;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

public class MessageProcessor implements SSHConstants
{
  /**
   * Total time in milliseconds that the polling loops in readAndProcessMessage and
   * readBufferedData wait for input before throwing. With the 10 ms RETRY_INTERVAL that is up to
   * 6000 checks of available().
   */
  private static final int TIMEOUT = 60000;
  /**
   * Sleep in milliseconds between available() polls; calculateExchangeHash also sleeps this long
   * between its steps.
   */
  private static final int RETRY_INTERVAL = 10;
  /**
   * Upper bound on a whole packet: the packet length plus its 4-byte length field, and for
   * encrypted packets also the MAC length, must not exceed this. The payload (packet length minus
   * padding minus the padding-length byte) is capped separately at 32768. Both checks run before
   * the packet body is read.
   */
  private static final int SSH_MAX_PACKET_LENGTH = 35000;
  //32K
  private static final int SSH_MAX_PAYLOAD_LENGTH = 32768;

  /**
   * The min, preferred and max prime sizes in bits sent in the group-exchange request. The same
   * three values are hashed into the exchange hash, and checkGroup rejects primes outside
   * min..max, so all three uses must stay in step.
   */
  private static final int DH_GEX_MIN = 1024;
  private static final int DH_GEX_N = 4096;
  private static final int DH_GEX_MAX = 8192;
  
  /**
   * Scratch buffer that readEncryptedMessage reads ciphertext blocks and MAC bytes into before
   * decrypting; its length caps the size of each chunk read.
   */
  private byte[] mData = new byte[65535];
  /**
   * Holds bytes read from the socket but not yet handed out. The range mStartpos..mEndpos is the
   * unread window, and readBufferedData compacts or enlarges the array as needed.
   */
  private byte[] mBuffered = new byte[65535];

  /**
   * Shared generator, created on first use, that fills the random padding of unencrypted packets;
   * it stays null if the provider lacks SHA1PRNG.
   */
  private static SecureRandom s_Rnd = null;
 
  // keeps track of the encryption being used
  private SshCipher mSshCipherOut ;
  /**
   * Checks the MAC of packets from the server and is keyed in setupNewKeys. While null,
   * readEncryptedMessage uses a MAC length of zero and skips verification.
   */
  private SshHmac mHmacOut;
  /**
   * Outgoing sequence number as last reported by MessageSender; the four-argument sendMessage also
   * increments it itself.
   */
  private int mSequenceNo;
  
  
  /**
   * Builds the generator once and reuses it afterwards; if SHA1PRNG is unavailable the error is
   * logged and null is returned.
   */
  private static SecureRandom getSecureRandom()
  {
    if (s_Rnd == null)
    {
      try
      {
        s_Rnd = SecureRandom.getInstance("SHA1PRNG");
      }
      catch (NoSuchAlgorithmException e)
      {
        Logger.log(e,4);
      }
    }
    return s_Rnd;
  }
  
  /**
   * Count of packets received, passed as the sequence number to MAC verification.
   * readAndProcessMessage and readEncryptedMessage each increment it once per packet, so it keeps
   * following the server's numbering from the unencrypted phase into the encrypted one.
   */
  private int mSequenceNoRecv = 0;

  private int mStartpos = 0; //Amount of buffered data read out, re-compacted periodically
  private int mEndpos = 0; //Amount of data currently buffered
  private int mCipherlen = 8; // Size of algorithms encryption block
  /**
   * Byte count returned by the most recent readBufferedData call in readEncryptedMessage.
   */
  private int mRead;
  /**
   * DH private exponent x, chosen by generateSecret and later raised with the server's f to get
   * the shared secret.
   */
  private BigInteger mX = null;
  /**
   * Group generator and prime. They start as the fixed group 1 values, are switched to group 14 in
   * negotiateAlgos, or are replaced by the server's validated group during group exchange.
   */
  private BigInteger mG = DiffieHellmanGroup1.G;
  private BigInteger mP = DiffieHellmanGroup1.P;
  
  /**
   * Client public value e (set through setE), server public value f, and shared secret K = f^x mod
   * p. All three go into the exchange hash, and K also goes into every derived key.
   */
  private BigInteger mE = null;
  private BigInteger mF = null;
  private BigInteger mSecret = null;
  /**
   * Identification strings of client and server; they are the first two inputs of the exchange
   * hash and must be set by the caller before a DH reply is processed.
   */
  private String mClientId;
  private String mServerId;
  /**
   * Exact KEXINIT payloads of client and server, starting with message byte 20, which are hashed
   * as strings. completeKeyExchange clears both, so every new exchange must store them again.
   */
  private byte[] mClientKexInit;
  private byte[] mServerKexInit;
  /**
   * Server host key blob and its signature over the exchange hash, both taken from the DH reply.
   */
  private byte[] mHostKey;
  private byte[] mSignature;
  /**
   * Exchange hash H of the latest key exchange; it is an input to every key derivation.
   */
  private byte[] mExchangeHash;
  /**
   * Copy of the first exchange hash. It is set only while null, so re-exchanges keep deriving keys
   * with the original session identifier.
   */
  private byte[] mSessionIdentifier;
  /**
   * Length in bytes of the exchange hash: 20 for SHA-1, 32 for SHA-256.
   */
  private int mSessionID;
  /**
   * Writes client packets. setupNewKeys gives it the cipher and MAC keyed for the client-to-server
   * direction, and the constructor creates it with a reference back to this processor.
   */
  private MessageSender mMessageSender;

  private InputStream mTransportProtocolInputStream;
  private OutputStream mTransportProtocolOutputStream;
  private Map mMessageMap;
  /**
   * Numeric code that setupNewKeys sets from the negotiated client-to-server cipher name and then
   * reads back to pick the same algorithm for mSshCipherOut. The code for 3des-cbc, and any code
   * not listed there, leads to 3des-cbc.
   */
  private byte mEncryptionAlgo = 2;
  /**
   * Names chosen by negotiateAlgos, each the first client-preferred entry that the server also
   * offers, or null when nothing matches. The kex name drives the group, the hash algorithm and
   * the message flow. The client-to-server cipher name sets the algorithm for both directions.
   */
  private String mNegotiatedKex;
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
   * Hex MD5 of the server host key. If a non-empty value is set before the DH reply, the server's
   * key must match it. After each successful check it holds the server's own fingerprint, so a
   * later re-exchange must present the same key.
   */
  private String mHostKeyFingerprint;

  /**
   * Static factories shared by all instances; the HMAC factory also verifies the host key
   * signature for both DH reply handlers.
   */
  private static CipherFactory mCipherFactory = AbstractCipherFactory.getSSHCipherFactory("jce");
  private static HMACFactory mHmacFactory = AbstractHMACFactory.getSshHMACFactory("jce");
  
  /**
   * Read once per instance; it gates the hex dumps and the padding walks in the packet readers.
   */
  private final boolean mDebug = Logger.isEnabled(1);

  /**
   * The two streams are the raw transport. The MessageSender built here refers back to this
   * instance, and the send methods pass it these same streams.
   */
  public MessageProcessor(InputStream pTpInputStream,OutputStream pTpOutputStream) 
  {
    mTransportProtocolInputStream = pTpInputStream;
    mTransportProtocolOutputStream = pTpOutputStream;
    mMessageMap = new HashMap();
    mMessageSender = new MessageSender(this);
  }

  /**
   * @return Returns the messageMap.
   */
  public Map getMessageMap()
  {
    return mMessageMap;
  }

  /**
   * @param pMessageMap The messageMap to set.
   */
  public void setMessageMap(Map pMessageMap)
  {
    mMessageMap = pMessageMap;
  }

  /**
   * @return Returns the transportProtocolInputStream.
   */
  public InputStream getTransportProtocolInputStream()
  {
    return mTransportProtocolInputStream;
  }

  /**
   * @param pTransportProtocolInputStream The transportProtocolInputStream to set.
   */
  public void setTransportProtocolInputStream(
      InputStream pTransportProtocolInputStream)
  {
     mTransportProtocolInputStream = pTransportProtocolInputStream;
  }

  /**
   * Skips the 4-byte packet length, the padding-length byte and the message byte of a raw KEXINIT
   * packet, then parses and stores the server's offer. If group exchange is negotiated it sends
   * the group request at once. That send reads and processes the server's group reply, so mP and
   * mG are already replaced when this method returns.
   */
  private void processKexInit(ByteArrayReader pBar) throws SshException
  {
      try
      {
        pBar.readUINT32();
      }
      catch (IOException e)
      {
        throw new SshException("Error in reading data "+e.getMessage());
      }
      byte paddingLength = (byte)pBar.read();
      int msgID = pBar.read();
      DeliveryUtil.log(this,"ID is "+msgID,1,null);
      SshMsgKexInit kexInit = new SshMsgKexInit(pBar);
      processKexInit(kexInit);
      DeliveryUtil.log(this,"Available bytes are : "+pBar.available(),1,null);
      if ("diffie-hellman-group-exchange-sha1".equals(mNegotiatedKex) || "diffie-hellman-group-exchange-sha256".equals(mNegotiatedKex))
      {
        sendGroupExchangeRequest();
      }
  }
  
  /**
   * Re-encodes the server's KEXINIT payload into mServerKexInit: message byte 20, the cookie, ten
   * comma-joined name lists, the first-kex-follows flag and a reserved uint32 of zero. The result
   * must match the server's payload byte for byte, because it is hashed as I_S and any difference
   * makes the signature check fail. The algorithms are then negotiated from the same parsed
   * message.
   */
  private void processKexInit(SshMsgKexInit kexInit) throws SshException
  {
      ByteArrayWriter  writer = new ByteArrayWriter();
      writer.write(20);
      byte[] cookie = kexInit.getCookie();
      try
      {
        writer.write(cookie);
      }
      catch (IOException e1)
      {
        throw new SshException("Error in writing data "+e1.getMessage());
      }
      List supportedKex = kexInit.getSupportedKex();
      DeliveryUtil.log(this,"Server "+supportedKex,1,null);
      try
      {
        writer.writeString(kexInit.getSupportedKexString());
      }
      catch (IOException e2)
      {
        throw new SshException("Error in writing data "+e2.getMessage());
      }
      DeliveryUtil.log(this,"Writing "+kexInit.getSupportedKexString(),1,null);
      List supportedPK = kexInit.getSupportedPK();
      String pkString = kexInit.getSupportedPKString();
      DeliveryUtil.log(this,supportedPK+"",1,null);
      try
      {
        writer.writeString(pkString);
      }
      catch (IOException e3)
      {
        throw new SshException("Error in writing data "+e3.getMessage());
      }
      DeliveryUtil.log(this,"Writing "+pkString,1,null);
      String supportedEncryptCSString = kexInit.getSupportedEncryptCSString();
      List supportedEncryptCS = kexInit.getSupportedEncryptCS();
      DeliveryUtil.log(this,supportedEncryptCS+"",1,null);
      try
      {
        writer.writeString(supportedEncryptCSString);
      }
      catch (IOException e4)
      {
        throw new SshException("Error in writing data "+e4.getMessage());
      }
      DeliveryUtil.log(this,"Writing "+supportedEncryptCSString,1,null);
      String supportedEncryptSCString = kexInit.getSupportedEncryptSCString();
      List supportedEncryptSC = kexInit.getSupportedEncryptSC();
      DeliveryUtil.log(this,supportedEncryptSC+"",1,null);
      try
      {
        writer.writeString(supportedEncryptSCString);
      }
      catch (IOException e5)
      {
        throw new SshException("Error in writing data "+e5.getMessage());
      }
      DeliveryUtil.log(this,"Writing "+supportedEncryptSCString,1,null);
      String supportedMacCSString = kexInit.getSupportedMacCSString();
      List supportedMacCS = kexInit.getSupportedMacCS();
      DeliveryUtil.log(this,supportedMacCS+"",1,null);
      try
      {
        writer.writeString(supportedMacCSString);
      }
      catch (IOException e6)
      {
        throw new SshException("Error in writing data "+e6.getMessage());
      }
      DeliveryUtil.log(this,"Writing "+supportedMacCSString,1,null); 
      String supportedMacSCString = kexInit.getSupportedMacSCString();
      List supportedMacSC = kexInit.getSupportedMacSC();
      DeliveryUtil.log(this,supportedMacSC+"",1,null);
      try
      {
        writer.writeString(supportedMacSCString);
      }
      catch (IOException e7)
      {
        throw new SshException("Error in writing data "+e7.getMessage());
      }
      DeliveryUtil.log(this,"Writing "+supportedMacSCString,1,null);
      String supportedCompCSString = kexInit.getSupportedCompCSString();
      List supportedCompCS = kexInit.getSupportedCompCS();
      DeliveryUtil.log(this,supportedCompCS+"",1,null);
      try
      {
        writer.writeString(supportedCompCSString);
      }
      catch (IOException e8)
      {
        throw new SshException("Error in writing data "+e8.getMessage());
      }
      DeliveryUtil.log(this,"Writing "+supportedCompCSString,1,null);
      String supportedCompSCString = kexInit.getSupportedCompSCString();
      List supportedCompSC = kexInit.getSupportedCompSC();
      DeliveryUtil.log(this,supportedCompSC+"",1,null);
      try
      {
        writer.writeString(supportedCompSCString);
      }
      catch (IOException e9)
      {
        throw new SshException("Error in writing data "+e9.getMessage());
      }
      DeliveryUtil.log(this,"Writing "+supportedCompSCString,1,null);
      String supportedLangCSString = kexInit.getSupportedLangCSString();
      List supportedLangCS = kexInit.getSupportedLangCS();
      DeliveryUtil.log(this,supportedLangCS+"",1,null);
      try
      {
        writer.writeString(supportedLangCSString);
      }
      catch (IOException e10)
      {
        throw new SshException("Error in writing data "+e10.getMessage());
      }
      DeliveryUtil.log(this,"Writing "+supportedLangCSString,1,null);
      String supportedLangSCString = kexInit.getSupportedLangSCString();
      List supportedLangSC = kexInit.getSupportedLangSC();
      DeliveryUtil.log(this,supportedLangSC+"",1,null);
      try
      {
        writer.writeString(supportedLangSCString);
      }
      catch (IOException e11)
      {
        throw new SshException("Error in writing data "+e11.getMessage());
      }
      DeliveryUtil.log(this,"Writing "+supportedLangSCString,1,null);
      boolean firstKexFollows = kexInit.getFirstKexFollows();
      DeliveryUtil.log(this,firstKexFollows+"",1,null);
      try
      {
        writer.writeBoolean(firstKexFollows);
      }
      catch (IOException e12)
      {
        throw new SshException("Error in writing data "+e12.getMessage());
      }
      DeliveryUtil.log(this,"Writing "+firstKexFollows,1,null);
      try
      {
        // Reserved field of KEXINIT, written as zero.
        writer.writeInt(0);
      }
      catch (IOException e13)
      {
        throw new SshException("Error in writing data "+e13.getMessage());

      }
      mServerKexInit = writer.toByteArray();
      negotiateAlgos(kexInit);
  }

  /**
   * A freshly built client KEXINIT supplies the client's lists, so compareLists decides each
   * choice by the client's preference order.
   */
  private void negotiateAlgos(SshMsgKexInit pServerKexInit) throws SshException
  {
    SshMsgKexInit clientKexInitMsg = new SshMsgKexInit();
    DeliveryUtil.log(this,"Client Kex Algos "+clientKexInitMsg.getSupportedKexString(),1,null);
    DeliveryUtil.log(this,"Server Kex Algos "+pServerKexInit.getSupportedKexString(),1,null);
    mNegotiatedKex = compareLists(clientKexInitMsg.getSupportedKex(),pServerKexInit.getSupportedKex());
    DeliveryUtil.log(this,"Negotiated Kex is "+mNegotiatedKex,1,null);
    // Group 1 values are the field defaults, so only group 14 needs a switch here. With group
    // exchange, p and g are later replaced by the server's group.
    if ("diffie-hellman-group14-sha1".equals(mNegotiatedKex))
    {
        mP = DiffieHellmanGroup14.P;
        mG = DiffieHellmanGroup14.G;
    }
    DeliveryUtil.log(this,"Client PK Algos "+clientKexInitMsg.getSupportedPKString(),1,null);
    DeliveryUtil.log(this,"Server PK Algos "+pServerKexInit.getSupportedPKString(),1,null);
    mNegotiatedPKAlgo = compareLists(clientKexInitMsg.getSupportedPK(),pServerKexInit.getSupportedPK());
    DeliveryUtil.log(this,"Negotiated PK Algo is "+mNegotiatedPKAlgo,1,null);
    DeliveryUtil.log(this,"Client Ciphers C->S Algos "+clientKexInitMsg.getSupportedEncryptCSString(),1,null);
    DeliveryUtil.log(this,"Server Ciphers C->S Algos "+pServerKexInit.getSupportedEncryptCSString(),1,null);
    mNegotiatedEncryptCSAlgo = compareLists(clientKexInitMsg.getSupportedEncryptCS(),pServerKexInit.getSupportedEncryptCS());
    DeliveryUtil.log(this,"Negotiated Encrypt C->S Algo is "+mNegotiatedEncryptCSAlgo,1,null);
    DeliveryUtil.log(this,"Client Ciphers S->C Algos "+clientKexInitMsg.getSupportedEncryptSCString(),1,null);
    DeliveryUtil.log(this,"Server Ciphers S->C Algos "+pServerKexInit.getSupportedEncryptSCString(),1,null);
    mNegotiatedEncryptSCAlgo = compareLists(clientKexInitMsg.getSupportedEncryptSC(),pServerKexInit.getSupportedEncryptSC());
    DeliveryUtil.log(this,"Negotiated Encrypt S->C Algo is "+mNegotiatedEncryptSCAlgo,1,null);
    DeliveryUtil.log(this,"Client MAC C->S Algos "+clientKexInitMsg.getSupportedMacCSString(),1,null);
    DeliveryUtil.log(this,"Server MAC C->S Algos "+pServerKexInit.getSupportedMacCSString(),1,null);
    mNegotiatedMACCSAlgo = compareLists(clientKexInitMsg.getSupportedMacCS(),pServerKexInit.getSupportedMacCS());
    DeliveryUtil.log(this,"Negotiated MAC C->S Algo is "+mNegotiatedMACCSAlgo,1,null);
    DeliveryUtil.log(this,"Client MAC S->C Algos "+clientKexInitMsg.getSupportedMacSCString(),1,null);
    DeliveryUtil.log(this,"Server MAC S->C Algos "+pServerKexInit.getSupportedMacSCString(),1,null);
    mNegotiatedMACSCAlgo = compareLists(clientKexInitMsg.getSupportedMacSC(),pServerKexInit.getSupportedMacSC());
    DeliveryUtil.log(this,"Negotiated MAC S->C Algo is "+mNegotiatedMACSCAlgo,1,null);
    DeliveryUtil.log(this,"Client Comp C->S Algos "+clientKexInitMsg.getSupportedCompCSString(),1,null);
    DeliveryUtil.log(this,"Server Comp C->S Algos "+pServerKexInit.getSupportedCompCSString(),1,null);
    mNegotiatedCompCSAlgo = compareLists(clientKexInitMsg.getSupportedCompCS(),pServerKexInit.getSupportedCompCS());
    DeliveryUtil.log(this,"Negotiated Comp C->S Algo is "+mNegotiatedCompCSAlgo,1,null);
    DeliveryUtil.log(this,"Client Comp S->C Algos "+clientKexInitMsg.getSupportedCompSCString(),1,null);
    DeliveryUtil.log(this,"Server Comp S->C Algos "+pServerKexInit.getSupportedCompSCString(),1,null);
    mNegotiatedCompSCAlgo = compareLists(clientKexInitMsg.getSupportedCompSC(),pServerKexInit.getSupportedCompSC());
    DeliveryUtil.log(this,"Negotiated Comp S->C Algo is "+mNegotiatedCompSCAlgo,1,null);
    DeliveryUtil.log(this,"Client Lang C->S Algos "+clientKexInitMsg.getSupportedLangCSString(),1,null);
    DeliveryUtil.log(this,"Server Lang C->S Algos "+pServerKexInit.getSupportedLangCSString(),1,null);
    mNegotiatedLangCSAlgo = compareLists(clientKexInitMsg.getSupportedLangCS(),pServerKexInit.getSupportedLangCS());
    DeliveryUtil.log(this,"Negotiated Lang C->S Algo is "+mNegotiatedLangCSAlgo,1,null);
    DeliveryUtil.log(this,"Client Lang S->C Algos "+clientKexInitMsg.getSupportedLangSCString(),1,null);
    DeliveryUtil.log(this,"Server Lang S->C Algos "+pServerKexInit.getSupportedLangSCString(),1,null);
    mNegotiatedLangSCAlgo = compareLists(clientKexInitMsg.getSupportedLangSC(),pServerKexInit.getSupportedLangSC());
    DeliveryUtil.log(this,"Negotiated Lang S->C Algo is "+mNegotiatedLangSCAlgo,1,null);
  }
  
  /**
   * Asks for a prime of at least 1024, preferably 4096 and at most 8192 bits. sendMessage then
   * reads the server's answer, expected to be the group message (type 31), and
   * readAndProcessMessage validates and stores the group.
   */
  private void sendGroupExchangeRequest() throws SshException
  {
      SshMsgKexDhGexRequest gexReqMsg = new SshMsgKexDhGexRequest(
                    new UnsignedInteger32(DH_GEX_MIN),
                    new UnsignedInteger32(DH_GEX_N),
                    new UnsignedInteger32(DH_GEX_MAX));
      ByteArrayWriter baw = gexReqMsg.constructByteArray();
      // 34 is the SSH message number of the group-exchange request.
      sendMessage(baw, 34);
  }

  /**
   * Rejects a server group before it is used. p must be odd, between 1024 and 8192 bits, and pass
   * isProbablePrime with certainty 100, which leaves an error chance of at most 2^-100. g must
   * satisfy 1 < g < p-1: for example g = 2 passes, while g = 1 or g = p-1 is refused.
   */
  private void checkGroup(BigInteger pP, BigInteger pG) throws SshException
  {
    if (pP == null || pG == null)
    {
      throw new SshException("Invalid Diffie-Hellman group received from server");
    }
    int bits = pP.bitLength();
    if (bits < DH_GEX_MIN || bits > DH_GEX_MAX || !pP.testBit(0) || !pP.isProbablePrime(100))
    {
      throw new SshException("Invalid Diffie-Hellman group received from server");
    }
    if (pG.compareTo(BigInteger.ONE) <= 0 || pG.compareTo(pP.subtract(BigInteger.ONE)) >= 0)
    {
      throw new SshException("Invalid Diffie-Hellman group received from server");
    }
  }

  /**
   * Returns the first client entry, taken in client order, that appears anywhere in the server
   * list, ignoring case, or null if none does. For example, client [aes128-ctr, aes128-cbc] and
   * server [aes128-cbc, AES128-CTR] give aes128-ctr, the client's spelling.
   */
  private String compareLists(List pClientList,List pServerList) 
  {
    ListIterator clientIter = pClientList.listIterator();
    while(clientIter.hasNext())
    {
      String clientAlgo = (String)clientIter.next();
      ListIterator serverIter = pServerList.listIterator();
      while(serverIter.hasNext())
      {
        if (serverIter.next().toString().equalsIgnoreCase(clientAlgo))
          return clientAlgo;
      }
    }
    return null;
  }

  /**
   * Splits a comma-separated name list. StringTokenizer drops empty tokens, so "a,,b" and ",a,b,"
   * both give [a, b], and an empty string gives an empty list.
   */
  private List loadListFromString(String pStr)
  {
    StringTokenizer tok= new StringTokenizer(pStr,",");
    List ret = new ArrayList();
    while(tok.hasMoreElements())
    {
      ret.add(tok.nextElement());
    }
    return ret;
  }

  /**
   * Checks a DSA host key signature. The SSH blob holds a header string and a 40-byte r||s, but
   * SHA1withDSA expects a DER SEQUENCE of two INTEGERs, so each 20-byte half is written as an
   * INTEGER. A zero byte is put in front when the high bit is set so DER reads the value as
   * positive: an r starting with 0x9A becomes 21 bytes, 00 9A ...
   */
  private boolean verifyHostKey(byte[] pKey,byte[] pSig,byte[] pSigData) throws Exception
  {
    ByteArrayReader bar = new ByteArrayReader(pSig);
    byte[] header = null;
    byte[] signature = null;
    header = bar.readBinaryString();
    DeliveryUtil.log(this,"Header is "+Hex.dump(header),1,null);
    signature = bar.readBinaryString();
    DeliveryUtil.log(this,"Sig is "+Hex.dump(signature),1,null);
    ByteArrayOutputStream r = new ByteArrayOutputStream();
    ByteArrayOutputStream s = new ByteArrayOutputStream();
    SimpleASNWriter asn = new SimpleASNWriter();
    // DER INTEGER tag
    asn.writeByte(2);
    if ((signature[0] & 0x80)==0x80 && signature[0]!=0)
    {
      r.write(0);
      r.write(signature,0,20);
    }
    else
    {
      r.write(signature,0,20);
    }
    asn.writeData(r.toByteArray());
    asn.writeByte(2);
    if ((signature[20] & 0x80)==0x80 && signature[20] != (byte)0 )
    {
      s.write(0);
      s.write(signature,20,20);
    }
    else
    {
      s.write(signature,20,20);
    }
    asn.writeData(s.toByteArray());
    SimpleASNWriter asnEncoded = new SimpleASNWriter();
    // DER SEQUENCE tag
    asnEncoded.writeByte(48);
    asnEncoded.writeData(asn.toByteArray());
    byte[] encoded = asnEncoded.toByteArray();
    DeliveryUtil.log(this,"Verifying host key signature",1,null);
    DeliveryUtil.log(this,"Signature length is "+String.valueOf(signature.length),1,null);
    String hex = "";
    for (int i=0;i<signature.length;i++)
    {
      hex+= Integer.toHexString(signature[i] & 0xff) + " " ;
    }
    DeliveryUtil.log(this,"SSH: "+hex,1,null);
    hex = "";
    for (int i=0;i<encoded.length;i++)
    {
      hex+= Integer.toHexString(encoded[i] & 0xff) + " " ;
    }
    DeliveryUtil.log(this,"Encoded: "+hex,1,null);
    Signature sig2 = Signature.getInstance("SHA1withDSA");
    DSAPublicKey pubkey;
    try
    {
      bar = new ByteArrayReader(pKey);
      String headerString = bar.readString();
      // The key blob must be "ssh-dss" followed by p, q, g and y as mpints.
      if (!headerString.equals("ssh-dss"))
      {
        throw new Exception("Header is "+headerString);
      }
      BigInteger p = bar.readBigInteger();
      BigInteger q = bar.readBigInteger();
      BigInteger g = bar.readBigInteger();
      BigInteger y = bar.readBigInteger();
      // DSAPublicKeySpec takes y first and then p, q, g, so the blob order is rearranged here.
      DSAPublicKeySpec dsaKey = new DSAPublicKeySpec(y,p,q,g);
      KeyFactory kf = KeyFactory.getInstance("DSA");
      pubkey = (DSAPublicKey)kf.generatePublic(dsaKey);
    }
    catch(Exception e)
    {
      throw new Exception (e.getMessage());
    }
    DeliveryUtil.log(this,"Verifying.........",1,null);
    sig2.initVerify(pubkey);
    DeliveryUtil.log(this,"After initVerify",1,null);
    sig2.update(pSigData);
    DeliveryUtil.log(this,"After update",1,null);
    return sig2.verify(encoded);
  }

  /**
   * Hashes, in this order, V_C, V_S, I_C, I_S, K_S, then for group exchange min, n, max, p, g, and
   * finally e, f and K. The server hashes the same sequence, so reordering any input breaks
   * signature verification. SHA-256 is used only for group-exchange-sha256, SHA-1 otherwise. The
   * ids, both KEXINIT payloads, mHostKey, mE, mF and mSecret must all be set before the call.
   */
  private void calculateExchangeHash() throws SshException
  {
    Hash hash;
    try
    {
      if ("diffie-hellman-group-exchange-sha256".equals(mNegotiatedKex))
      {
        hash = new Hash("SHA-256");
      }
      else
      {
        hash = new Hash("SHA");
      }
    }
    catch (NoSuchAlgorithmException nsae)
    {
      throw new SshException("SHA algorithm not supported");
    }
	  try
	  {
	    hash.putString(mClientId);
	    hash.putString(mServerId);
	  }
	  catch(java.io.IOException ioe)
	  {
	    throw new SshException(ioe);
	  }
    // Byte arrays go in as SSH strings: putInt writes the 4-byte length, then the bytes follow.
    hash.putInt(mClientKexInit.length);
    hash.putBytes(mClientKexInit);
    DeliveryUtil.log(this,"calculateHash: clientKexInit length is " + mClientKexInit.length,1,null);
    DeliveryUtil.log(this,"\nClient Kex Init is " + Hex.dump(mClientKexInit),1,null);
    hash.putInt(mServerKexInit.length);
    hash.putBytes(mServerKexInit);
    DeliveryUtil.log(this,"calculateHash: serverKexInit length is " + mServerKexInit.length,1,null);
    DeliveryUtil.log(this,"\nServer Kex Init is " + Hex.dump(mServerKexInit),1,null);
    hash.putInt(mHostKey.length);
    hash.putBytes(mHostKey);
    
    if ("diffie-hellman-group-exchange-sha1".equals(mNegotiatedKex) || "diffie-hellman-group-exchange-sha256".equals(mNegotiatedKex))
    {
      // These must be the very values sent in the group request, because the server hashes the
      // values it received.
      hash.putUINT32(new UnsignedInteger32(DH_GEX_MIN));
      hash.putUINT32(new UnsignedInteger32(DH_GEX_N));
      hash.putUINT32(new UnsignedInteger32(DH_GEX_MAX));
      hash.putBigInteger(mP);
      hash.putBigInteger(mG);
    }
    
    hash.putBigInteger(mE);
    
    try
    {
		  Thread.sleep(RETRY_INTERVAL);
		}
    catch (InterruptedException e1)
    {
		  e1.printStackTrace();
		}
    
    byte[] sendIntegerBytes = mE.toByteArray();
    DeliveryUtil.log(this,"Send Integer len is "+sendIntegerBytes.length,1,null);
    DeliveryUtil.log(this,"Send Integer is "+mE,1,null);
           
    try
    {
       Thread.sleep(RETRY_INTERVAL);
    }
    catch (InterruptedException e2)
    {
	    throw new SshException("Error in sleeping.." + e2.getMessage());
    }
    
    hash.putBigInteger(mF);
    
    byte[] recvIntegerBytes = mF.toByteArray();
    
    DeliveryUtil.log(this,"Send Integer len is "+recvIntegerBytes.length,1,null);
    DeliveryUtil.log(this,"recvInteger is "+mF,1,null);
           
    try
    {
       Thread.sleep(RETRY_INTERVAL);
    }
    catch (InterruptedException e3)
    {
	    throw new SshException("Error in sleeping.." + e3.getMessage());
    }
        
    hash.putBigInteger(mSecret);
    
    byte[] secretIntegerBytes = mSecret.toByteArray();

    DeliveryUtil.log(this,"secretIntegerBytes len is "+secretIntegerBytes.length,1,null);
    mExchangeHash = hash.doFinal();
    mSessionID = mExchangeHash.length;
    // Set on the first exchange only; later exchanges keep the original value.
    if (mSessionIdentifier == null)
    {
      mSessionIdentifier = new byte[mExchangeHash.length];
      System.arraycopy(mExchangeHash,0,mSessionIdentifier,0,mSessionIdentifier.length);
    }
    DeliveryUtil.log(this,"calculateHash: exchangeHash length is " + mExchangeHash.length,1,null);
    DeliveryUtil.log(this,"\nexchangeHash is " + Hex.dump(mExchangeHash),1,null);
  }

  /**
   * Derives the six keys from K, H and the session identifier. Letters A and B give the two IVs, C
   * and D the two cipher keys, and E and F the two MAC keys, each pair client-to-server first. The
   * KEXINIT payloads are dropped afterwards, so the next exchange must store fresh ones before
   * hashing.
   */
  protected void completeKeyExchange() throws SshException
  {
    DeliveryUtil.log(this,"Completing key exchange",1,null);
    byte[] encryptionIV = makeSshKey('A');
    byte[] decryptionIV = makeSshKey('B');
    byte[] encryptionKey = makeSshKey('C');
    byte[] decryptionKey = makeSshKey('D');
    byte[] sendMac = makeSshKey('E');
    byte[] receiveMac = makeSshKey('F');
    DeliveryUtil.log(this,"Creating algorithm objects",1,null);
    setupNewKeys(encryptionKey, encryptionIV, decryptionKey, decryptionIV,sendMac,receiveMac);
  mClientKexInit = null;
  mServerKexInit = null;
  }

  /**
   * Returns two digests concatenated: first HASH(K || H || letter || session id), then HASH(K || H
   * || first digest). With SHA-1 that is 20 + 20 = 40 bytes, and with SHA-256 it is 64 bytes. K
   * enters as an mpint through putBigInteger.
   */
  private byte[] makeSshKey(char pChr) throws SshException
  {
    ByteArrayWriter keydata = new ByteArrayWriter();
    byte[] data = new byte[20];
    Hash hash;
    try
    {
      if ("diffie-hellman-group-exchange-sha256".equals(mNegotiatedKex))
      {
        hash = new Hash("SHA-256");
      }
      else
      {
        hash = new Hash("SHA");
      }
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new SshException("SHA algo isn't present "+e.getMessage());
    }
    hash.putBigInteger(mSecret);
    hash.putBytes(mExchangeHash);
    hash.putByte((byte)pChr);
    hash.putBytes(mSessionIdentifier);
    data = hash.doFinal();
    try
    {
      keydata.write(data);
    }
    catch (IOException ex)
    {
      throw new SshException("Exception in writing keydata "+ex.getMessage());
    }
    // Reset before the second round so it hashes only K, H and the first digest.
    hash.reset();
    hash.putBigInteger(mSecret);
    hash.putBytes(mExchangeHash);
    hash.putBytes(data);
    data = hash.doFinal();
    try
    {
      keydata.write(data);
    }
    catch (IOException ex)
    {
      throw new SshException("Exception in writing keydata "+ex.getMessage());
    }
    return keydata.toByteArray();
  }

  /**
   * Builds ciphers and MACs from the derived keys. The client-to-server key and IV set up the
   * cipher given to MessageSender, and the server-to-client key and IV set up mSshCipherOut, which
   * readEncryptedMessage decrypts with. Both ciphers take the algorithm of the negotiated
   * client-to-server name, and both MACs are hmac-sha1 whatever MAC names were negotiated. A
   * cipher name not listed here throws the unchecked InvalidParameterException, not SshException.
   */
  protected void setupNewKeys(byte[] pEncryptCSKey,byte[] pEncryptCSIV,byte[] pEncryptSCKey,byte[] pEncryptSCIV,byte[] pMacCSKey,byte[] pMacSCKey) throws SshException
  {
    SshCipher sshCipherIn = null;
    SshCipher tempSshCipherOut = null;
    SshHmac hmacIn = null;
    DeliveryUtil.log(this,"C->S Algo is :"+mNegotiatedEncryptCSAlgo+":",1,null);
    DeliveryUtil.log(this,"S->C Algo is "+mNegotiatedEncryptSCAlgo+":",1,null);
    JCECipherFactory cFactory = new JCECipherFactory() ;
    if (mNegotiatedEncryptCSAlgo.equalsIgnoreCase("blowfish-cbc"))
    {
      try
      {
        sshCipherIn = mCipherFactory.newInstance(mNegotiatedEncryptCSAlgo);
      }
      catch (Exception e)
      {
        throw new SshException("Exception in getting "+mNegotiatedEncryptCSAlgo+" Cipher "+e.getMessage());
      }
      DeliveryUtil.log(this,"*****SSH Cipher is " + sshCipherIn,1,null);
      mEncryptionAlgo = 2;
    }
    else if (mNegotiatedEncryptCSAlgo.equalsIgnoreCase("3des-cbc"))
    {
      try
      {
        sshCipherIn = mCipherFactory.newInstance(mNegotiatedEncryptCSAlgo);
      }
      catch (Exception e)
      {
        throw new SshException("Exception in getting "+mNegotiatedEncryptCSAlgo+" Cipher "+e.getMessage());
      }
      DeliveryUtil.log(this,"*****SSH Cipher is " + sshCipherIn,1,null);
      mEncryptionAlgo = 1;
    }
    else if (mNegotiatedEncryptCSAlgo.equalsIgnoreCase("aes128-cbc"))
    {
      try
      {
        sshCipherIn = mCipherFactory.newInstance(mNegotiatedEncryptCSAlgo);
      }
      catch (Exception e)
      {
        throw new SshException("Exception in getting "+mNegotiatedEncryptCSAlgo+" Cipher "+e.getMessage());
      }
      DeliveryUtil.log(this,"*****SSH Cipher is " + sshCipherIn,1,null);
      mEncryptionAlgo = 9;
    }
    else if (mNegotiatedEncryptCSAlgo.equalsIgnoreCase("aes128-ctr"))
    {
      try
      {
        sshCipherIn = mCipherFactory.newInstance(mNegotiatedEncryptCSAlgo);
      }
      catch (Exception e)
      {
        throw new SshException("Exception in getting "+mNegotiatedEncryptCSAlgo+" Cipher "+e.getMessage());
      }
      DeliveryUtil.log(this,"*****SSH Cipher is " + sshCipherIn,1,null);
      mEncryptionAlgo = 101;
    }
    else if (mNegotiatedEncryptCSAlgo.equalsIgnoreCase("aes192-ctr"))
    {
      try
      {
        sshCipherIn = mCipherFactory.newInstance(mNegotiatedEncryptCSAlgo);
      }
      catch (Exception e)
      {
        throw new SshException("Exception in getting "+mNegotiatedEncryptCSAlgo+" Cipher "+e.getMessage());
      }
      DeliveryUtil.log(this,"*****SSH Cipher is " + sshCipherIn,1,null);
      mEncryptionAlgo = 102;
    }
    else if (mNegotiatedEncryptCSAlgo.equalsIgnoreCase("aes256-ctr"))
    {
      try
      {
        sshCipherIn = mCipherFactory.newInstance(mNegotiatedEncryptCSAlgo);
      }
      catch (Exception e)
      {
        throw new SshException("Exception in getting "+mNegotiatedEncryptCSAlgo+" Cipher "+e.getMessage());
      }
      DeliveryUtil.log(this,"*****SSH Cipher is " + sshCipherIn,1,null);
      mEncryptionAlgo = 103;
    }
    else
    {
      throw new InvalidParameterException("Invalid Algorithm");
    }
    try
    {
      sshCipherIn.init(0,pEncryptCSIV,pEncryptCSKey);
    }
    catch (Exception e)
    {
      throw new SshException("Exception in getting initializing Cipher "+e.getMessage());
    }
    mMessageSender.setSshCipherIn(sshCipherIn);
  
    // Picks the incoming cipher from the code set above; the 3des-cbc code takes the final else
    // branch.
    if (mEncryptionAlgo == 2)
    {
      try
      {
        mSshCipherOut = mCipherFactory.newInstance("blowfish-cbc");
      }
      catch (Exception e1)
      {
        throw new SshException("Exception in getting blowfish cipher");
      }
    }
    else if (mEncryptionAlgo == 9)
    {
      try
      {
        mSshCipherOut = mCipherFactory.newInstance("aes128-cbc");
      }
      catch (Exception e1)
      {
        throw new SshException("Exception in getting aes128-cbc cipher");
      }
    }
    else if (mEncryptionAlgo == 101)
    {
      try
      {
        mSshCipherOut = mCipherFactory.newInstance("aes128-ctr");
      }
      catch (Exception e1)
      {
        throw new SshException("Exception in getting aes128-ctr cipher");
      }
    }
    else if (mEncryptionAlgo == 102)
    {
      try
      {
        mSshCipherOut = mCipherFactory.newInstance("aes192-ctr");
      }
      catch (Exception e1)
      {
        throw new SshException("Exception in getting aes192-ctr cipher");
      }
    }
    else if (mEncryptionAlgo == 103)
    {
      try
      {
        mSshCipherOut = mCipherFactory.newInstance("aes256-ctr");
      }
      catch (Exception e1)
      {
        throw new SshException("Exception in getting aes256-ctr cipher");
      }
    }
    else
    {
      try
      {
         mSshCipherOut = mCipherFactory.newInstance("3des-cbc");
      }
      catch (Exception e1)
      {
        throw new SshException("Exception in getting 3des cipher");
      }
    }
    try
    {
      mSshCipherOut.init(1,pEncryptSCIV,pEncryptSCKey);
    }
    catch (Exception e1)
    {
      throw new SshException("Exception in initializing blowfish cipher");
    }
    try
    {
      // Keyed with the client-to-server MAC key ('E') and given to MessageSender at the end.
      hmacIn = mHmacFactory.newInstance("hmac-sha1");
      hmacIn.init(pMacCSKey);
    }
    catch (Exception e2)
    {
      throw new SshException("Exception in getting/initializing input MAC");
    }
    
    DeliveryUtil.log(this,"HMAC Factory is "+mHmacFactory.getFactoryName(),1,null);
    try
    {
      // Keyed with the server-to-client MAC key ('F'); readEncryptedMessage verifies it against
      // mSequenceNoRecv.
      mHmacOut = mHmacFactory.newInstance("hmac-sha1");
      mHmacOut.init(pMacSCKey);
    }
    catch (Exception e2)
    {
      throw new SshException("Exception in getting/initializing output MAC");
    }
    mMessageSender.setHmacIn(hmacIn);
  }

  /**
   * Starts the first exchange. The exact client KEXINIT bytes are stored for the hash before
   * sending, then the server's first packet, its KEXINIT, is read. Processing it negotiates the
   * algorithms and, for group exchange, also requests and reads the DH group.
   */
  public void startKeyExchange() throws Exception
  {
    SshMsgKexInit kexInitMsg = new SshMsgKexInit();
    ByteArrayWriter baw = kexInitMsg.constructByteArray();
    mClientKexInit = baw.toByteArray();
    mSequenceNo = mMessageSender.sendMessage(baw,
        							mTransportProtocolInputStream,
        						    mTransportProtocolOutputStream,20);
    readAndProcessMessage(mTransportProtocolInputStream);
  }

  /**
   * Joins the entries with commas and no trailing separator; an empty list gives "".
   */
  private String createDelimString(List pList)
  {
    String sep = "";
    String ret= "";
    for(Iterator it = pList.iterator();it.hasNext();)
    {
      ret+= sep+(String)it.next();
      sep = ",";
    }
    return ret;
  }

  /**
   * Parses an unencrypted packet already in memory; pData[5] is the message byte after the 4-byte
   * length and the padding-length byte. Key exchange messages update state and return null.
   * Channel success, failure, open confirmation and window adjust return objects built from a
   * reader at the start of the packet. Anything else is logged, and null is returned.
   */
  public SSHMessage processMessage(byte[] pData) throws Exception
  {
    if (pData.length == 0)
    {
      DeliveryUtil.log(this,"Returning as no bytes read",4,null);
      return null;
    }
    int messageType = new Integer(pData[5]);
    DeliveryUtil.log(this,"TPC: Type is "+messageType,1,null);
    ByteArrayWriter writer = null;
    ByteArrayReader bar = new ByteArrayReader(pData);
    byte paddingLength = 0;
    if (messageType == 31)
    {
        // Message number 31 means KEXDH_REPLY for fixed groups but KEX_DH_GEX_GROUP in group
        // exchange, so the negotiated kex decides how it is parsed.
        if ("diffie-hellman-group1-sha1".equals(mNegotiatedKex) || "diffie-hellman-group14-sha1".equals(mNegotiatedKex))
        {
            UnsignedInteger32 payloadLength = bar.readUINT32();
            paddingLength = (byte)bar.read();
            DeliveryUtil.log(this,"TPC: Payload Length is "+payloadLength,1,null);
            DeliveryUtil.log(this,"TPC: Padding Length is "+paddingLength,1,null);
            processKexDhReply(new ByteArrayReader(pData));
        }
        else if ("diffie-hellman-group-exchange-sha1".equals(mNegotiatedKex) || "diffie-hellman-group-exchange-sha256".equals(mNegotiatedKex))
        {
            UnsignedInteger32 payloadLength = bar.readUINT32();
            paddingLength = (byte)bar.read();
            DeliveryUtil.log(this,"TPC: Payload Length is "+payloadLength,1,null);
            DeliveryUtil.log(this,"TPC: Padding Length is "+paddingLength,1,null);
            SshMsgKexDhGexGroup group = new SshMsgKexDhGexGroup(new ByteArrayReader(pData));
            // The group is validated before it replaces mP and mG, so a rejected group leaves the
            // previous values in place.
            checkGroup(group.getP(), group.getG());
            mP = group.getP();
            mG = group.getG();
            DeliveryUtil.log(this,"P=" + Hex.dump(mP.toByteArray()),1,null);
            DeliveryUtil.log(this,"G=" + Hex.dump(mG.toByteArray()),1,null);
        }
        return null;
    }
    else if (messageType == 33)
    {
        UnsignedInteger32 payloadLength = bar.readUINT32();
        paddingLength = (byte)bar.read();
        DeliveryUtil.log(this,"TPC: Payload Length is "+payloadLength,1,null);
        DeliveryUtil.log(this,"TPC: Padding Length is "+paddingLength,1,null);
        processKeyDhGexReply(new ByteArrayReader(pData));
    }
    else if (messageType == 20)
    {
      UnsignedInteger32 payloadLength = bar.readUINT32();
      paddingLength = (byte)bar.read();
      DeliveryUtil.log(this,"TPC: Payload Length is "+payloadLength,1,null);
      DeliveryUtil.log(this,"TPC: Padding Length is "+paddingLength,1,null);
      processKexInit(new ByteArrayReader(pData));
      return null;
    }
    else if (messageType == 21)
    {
      UnsignedInteger32 payloadLength = bar.readUINT32();
      paddingLength = (byte)bar.read();
      DeliveryUtil.log(this,"TPC: Payload Length is "+payloadLength,1,null);
      DeliveryUtil.log(this,"TPC: Padding Length is "+paddingLength,1,null);
      int msgID = bar.read();
      DeliveryUtil.log(this,"ID is "+msgID,1,null);
      return null;
    }
    else if (messageType == SSH_MSG_USERAUTH_SUCCESS)
    {
      UnsignedInteger32 payloadLength = bar.readUINT32();
      paddingLength = (byte)bar.read();
      DeliveryUtil.log(this,"TPC: Payload Length is "+payloadLength,1,null);
      DeliveryUtil.log(this,"TPC: Padding Length is "+paddingLength,1,null);
      DeliveryUtil.log(this,"+++++++++Password Accepted. Login Successful!!",1,null);
      return null;
    }
    else if (messageType == 99)
    {
      SshMsgChannelSuccess successMsg = new SshMsgChannelSuccess(bar);
      DeliveryUtil.log(this,"+++++++++Channel Success!!",1,null);
      return successMsg;
    }
    else if (messageType == 100)
    {
      SshMsgChannelFailure failureMsg = new SshMsgChannelFailure(bar);
      DeliveryUtil.log(this,"+++++++++Channel Failure!!",4,null);
      return failureMsg;
    }
    else if ( messageType == 91 )
    {
      SshMsgChannelOpenConfirmation confirmMsg = new SshMsgChannelOpenConfirmation(bar);
      DeliveryUtil.log(this,"+++++++++Channel Open Confirmed!!",1,null);
      return confirmMsg;
    }
    else if (messageType == 93 )
    {
      SshMsgChannelWindowAdjust adjustMsg = new SshMsgChannelWindowAdjust(bar);
      DeliveryUtil.log(this,"+++++++++Channel Adjust!!",1,null);
      return adjustMsg;
    }
    else 
    {
      UnsignedInteger32 payloadLength = bar.readUINT32();
      paddingLength = (byte)bar.read();
      DeliveryUtil.log(this,"TPC: Payload Length is "+payloadLength,1,null);
      DeliveryUtil.log(this,"TPC: Padding Length is "+paddingLength,1,null);
      DeliveryUtil.log(this,"++++++Unknown msg with ID "+messageType+" catched.",1,null);
      DeliveryUtil.log(this,"Available bytes are : "+bar.available(),1,null);
    }
    DeliveryUtil.log(this,"\n\nPadding Adj for message type "+messageType,1,null);
    // The padding and the bytes after it are read only for logging; no state changes here.
    for(int i=0;i<paddingLength;i++)
    {
      int m = bar.read();
      DeliveryUtil.log(this,m+":",1,null);
    }
    byte[] leftOvers = new byte[bar.available()];
    DeliveryUtil.log(this,"Leftover Bytes are :"+leftOvers.length,1,null);
    for(int i=0;i<leftOvers.length;i++)
    {
      leftOvers[i] = (byte)bar.read();
    }
    DeliveryUtil.log(this,"\n LeftOver are "+Hex.dump(leftOvers),1,null);
    return null;
  }

  /**
   * Reads one unencrypted packet. It polls available() every 10 ms until the 5-byte header (uint32
   * packet length and padding-length byte) is present, and fails after 60 s. It then checks the
   * size limits and reads the rest of the packet fully. Dispatch follows processMessage, except
   * that type 21 is only logged and IGNORE, UNIMPLEMENTED and DEBUG lead on to the next packet
   * when bytes are already waiting.
   */
  public void readAndProcessMessage(InputStream pIn) throws SshException
  {
      int wait = 0;
      int available;
      
      try {
	    available = pIn.available();
	} catch (IOException e1) {
	    throw new SshException(e1);
	}

	while (available < 5) {
	    try {
		Thread.sleep(RETRY_INTERVAL);
		wait += RETRY_INTERVAL;
	    }
	    catch(InterruptedException e) {
		throw new SshException(e);
	    }
	    if (wait >= TIMEOUT) {
		throw new SshException("Timeout waiting for response from server.");
	    }
	    try {
		available = pIn.available();
	    }
	    catch(IOException e1) {
		throw new SshException(e1);
	    }
	}
     DeliveryUtil.log(this,"***TPC:readMessage: Num of available bytes are :"+available,1,null);
     byte[] initial = new byte[5];
     int packetLength = 0;
     int paddingLength = 0;
     try
     {
       pIn.read(initial);
     }
     catch (IOException e)
     {
       throw new SshException("Error in reading initial data "+e.getMessage());
     }
     ByteArrayReader reader = new ByteArrayReader(initial);
     try
     {
       packetLength = reader.readUINT32().intValue();
       paddingLength = reader.read();
     }
     catch (IOException e)
     {
       throw new SshException("Error in parsing initial data "+e.getMessage());
     }
     DeliveryUtil.log(this,"***TPC:readMessage: Packet length="+packetLength+", padding length="+paddingLength+
           ", sequenceNo="+mSequenceNoRecv,1,null);
     // For example, packet length 34997 gives 34997 + 4 = 35001 > 35000 and is rejected, while
     // length 28 with padding 6 carries a 21-byte payload and passes.
     if ( packetLength - paddingLength - 1 > SSH_MAX_PAYLOAD_LENGTH || packetLength + 4 > SSH_MAX_PACKET_LENGTH)
     {
       throw new SshException("Packet length is exceeding the maximum allowed length");
     }
     // Every packet counts toward the receive sequence, so MAC checks after the switch to
     // encryption use the server's numbering.
     mSequenceNoRecv++;
     // the packet length field covers the padding length byte already read
     byte[] data = new byte[5 + packetLength -1];
     // For packet length 28 the array holds 32 bytes: the 5 header bytes copied here plus 27 read
     // below.
     System.arraycopy(initial,0,data,0,initial.length);
     try
     {
       int off = 5;
       // read may return fewer bytes than asked for, so the loop continues until the array is
       // full; -1 means the peer closed the stream.
       while (off < data.length)
       {
         int n = pIn.read(data,off,data.length-off);
         if (n < 0)
         {
           throw new SshException("The socket is EOF");
         }
         off += n;
       }
     }
     catch (IOException e2)
     {
       throw new SshException("Error in reading data "+e2.getMessage());
     }
     if (data.length == 0)
     {
       DeliveryUtil.log(this,"Returning as no bytes read",4,null);
       return;
     }
     int messageType = new Integer(data[5]);
     DeliveryUtil.log(this,"TPC: Type is "+messageType,1,null);
     ByteArrayWriter writer = null;
     ByteArrayReader bar = new ByteArrayReader(data);
     if (messageType == 31)
     {
         UnsignedInteger32 payloadLength;
         try
         {
           payloadLength = bar.readUINT32();
         }
         catch (IOException e)
         {
           throw new SshException("Error in reading data "+e.getMessage());
         }
         paddingLength = (byte)bar.read();
         DeliveryUtil.log(this,"TPC: Payload Length is "+payloadLength,1,null);
         DeliveryUtil.log(this,"TPC: Padding Length is "+paddingLength,1,null);
         // Same two meanings of type 31 as in processMessage; the kex name picks the parser.
         if ("diffie-hellman-group1-sha1".equals(mNegotiatedKex) || "diffie-hellman-group14-sha1".equals(mNegotiatedKex) )
         {
             processKexDhReply(new ByteArrayReader(data));
         }
         else if ("diffie-hellman-group-exchange-sha1".equals(mNegotiatedKex) || "diffie-hellman-group-exchange-sha256".equals(mNegotiatedKex))
         {
             ByteArrayReader pBar = new ByteArrayReader(data);
             try
             {
                  payloadLength = pBar.readUINT32();
             }
             catch (IOException e)
             {
               throw new SshException("Error in reading data "+e.getMessage());
             }
             paddingLength = (byte)pBar.read();
             // Skips the message byte so the group parser starts at p.
             DeliveryUtil.log(this,"Msg ID:"+pBar.read(),1,null);
             SshMsgKexDhGexGroup group = new SshMsgKexDhGexGroup(pBar);
             checkGroup(group.getP(), group.getG());
             mP = group.getP();
             mG = group.getG();
             
             DeliveryUtil.log(this,"P=" + Hex.dump(mP.toByteArray())+", length="+mP.bitLength(),1,null);
             DeliveryUtil.log(this,"G=" + Hex.dump(mG.toByteArray()),1,null);
         }
     }
     else if (messageType == 33)
     {
         UnsignedInteger32 payloadLength;
         try
         {
           payloadLength = bar.readUINT32();
         }
         catch (IOException e)
         {
           throw new SshException("Error in reading data "+e.getMessage());
         }
         paddingLength = (byte)bar.read();
         DeliveryUtil.log(this,"TPC: Payload Length is "+payloadLength,1,null);
         DeliveryUtil.log(this,"TPC: Padding Length is "+paddingLength,1,null);
         // Reply to the group-exchange init; processing it verifies the host key and installs new
         // keys.
         processKeyDhGexReply(new ByteArrayReader(data));
     }
     else if (messageType == 20)
     {
       UnsignedInteger32 payloadLength;
       try
       {
         payloadLength = bar.readUINT32();
       }
       catch (IOException e)
       {
         throw new SshException("Error in reading data "+e.getMessage());
       }
       paddingLength = (byte)bar.read();
       DeliveryUtil.log(this,"TPC: Payload Length is "+payloadLength,1,null);
       DeliveryUtil.log(this,"TPC: Padding Length is "+paddingLength,1,null);
       // Server KEXINIT during the unencrypted phase; for group exchange this also sends the group
       // request.
       processKexInit(new ByteArrayReader(data));
     }
     else if (messageType == 21)
     {
       UnsignedInteger32 payloadLength;
       try
       {
         payloadLength = bar.readUINT32();
       }
       catch (IOException e)
       {
         throw new SshException("Error in reading data "+e.getMessage());
       }
       paddingLength = (byte)bar.read();
       DeliveryUtil.log(this,"TPC: Payload Length is "+payloadLength,1,null);
       DeliveryUtil.log(this,"TPC: Padding Length is "+paddingLength,1,null);
       DeliveryUtil.log(this,"++++++++TPC-21: I read :"+bar.read()+":",1,null);
     }
     // Authentication
     else if (messageType == SSH_MSG_USERAUTH_SUCCESS)
     {
       UnsignedInteger32 payloadLength;
       try
       {
         payloadLength = bar.readUINT32();
       }
       catch (IOException e)
       {
         throw new SshException("Error in reading data "+e.getMessage());
       }
       paddingLength = (byte)bar.read();
       DeliveryUtil.log(this,"TPC: Payload Length is "+payloadLength,1,null);
       DeliveryUtil.log(this,"TPC: Padding Length is "+paddingLength,1,null);
       DeliveryUtil.log(this,"+++++++++Password Accepted. Login Successful!!",1,null);
       return;
     }
     else 
     {
       UnsignedInteger32 payloadLength;
       try
       {
         payloadLength = bar.readUINT32();
       }
       catch (IOException e)
       {
         throw new SshException("Error in reading data "+e.getMessage());
       }
       paddingLength = (byte)bar.read();
       DeliveryUtil.log(this,"Payload Length is "+payloadLength,1,null);
       DeliveryUtil.log(this,"Padding Length is "+paddingLength,1,null);
       DeliveryUtil.log(this,"++++++Unknown msg with ID "+messageType+" catched.",4,null);
       DeliveryUtil.log(this,"Available bytes are : "+bar.available(),1,null);
     }
     // Walks the padding and the remaining bytes for the debug log only.
     if (mDebug)
     {
       DeliveryUtil.log(this,"\n\nPadding Adj for message type "+messageType,1,null);
       for(int i=0;i<paddingLength;i++)
       {
         int m = bar.read();
         DeliveryUtil.log(this,m+":",1,null);
       }
       byte[] leftOvers = new byte[bar.available()];
       DeliveryUtil.log(this,"Leftover Bytes are :"+leftOvers.length,1,null);
       for(int i=0;i<leftOvers.length;i++)
       {
         leftOvers[i] = (byte)bar.read();
       }
       DeliveryUtil.log(this,"\n LeftOver are "+Hex.dump(leftOvers),1,null);
     }
     if (messageType == SSH_MSG_IGNORE || messageType == SSH_MSG_UNIMPLEMENTED || messageType == SSH_MSG_DEBUG)
     {
      try
      {
        available = pIn.available();
      }
      catch (IOException e)
      {
        throw new SshException(e);
      }
      DeliveryUtil.log(this,"TPC: Type="+messageType+", available="+available,1,null);
      if (available > 0)
      {
        // The next packet is read only if data is already buffered; otherwise control returns to
        // the caller.
        readAndProcessMessage(pIn);
      }
    }
  }

  /**
   * Skips the length, padding and message bytes, then passes the parsed reply on.
   */
  private void processKexDhReply(ByteArrayReader pBar) throws SshException
  {
      DeliveryUtil.log(this,"SSH_MSG_KEXDH_REPLY received",1,null);
      UnsignedInteger32 payloadLength;
      try
      {
        payloadLength = pBar.readUINT32();
      }
      catch (IOException e)
      {
        throw new SshException("Error in reading data "+e.getMessage());
      }
      byte paddingLength = (byte)pBar.read();
      DeliveryUtil.log(this,"Msg ID:"+pBar.read(),1,null);
      SshMsgKexDhReply kexDHReply = new SshMsgKexDhReply(pBar);
      processKexDhReply(kexDHReply);
      
  }
  
  /**
   * Same framing skip as processKexDhReply, for the group-exchange reply.
   */
  private void processKeyDhGexReply(ByteArrayReader pBar) throws SshException
  {
      DeliveryUtil.log(this,"SSH_MSG_KEX_DH_GEX_REPLY received",1,null);
      UnsignedInteger32 payloadLength;
      try
      {
        payloadLength = pBar.readUINT32();
      }
      catch (IOException e)
      {
        throw new SshException("Error in reading data "+e.getMessage());
      }
      byte paddingLength = (byte)pBar.read();
      DeliveryUtil.log(this,"Msg ID:"+pBar.read(),1,null);
      SshMsgKexDhGexReply kexDHReply = new SshMsgKexDhGexReply(pBar);
      processKexDhGexReply(kexDHReply);
  }
  
  /**
   * Completes a fixed-group exchange. The host key fingerprint is checked first, then K = f^x mod
   * p is computed using mX from generateSecret, then H is computed from K, and the signature over
   * H is verified with the host key. Only after all of this are the new keys installed, so any
   * failure throws before the keys change. MD5 gives 16 bytes, so a supplied fingerprint must
   * hex-parse to those same 16 bytes.
   */
  private void processKexDhReply(SshMsgKexDhReply kexDHReply) throws SshException
  {
      mHostKey = kexDHReply.getServerHostKey();
      mF = kexDHReply.getServerSecret();
      mSignature = kexDHReply.getSignature();
      DeliveryUtil.log(this,"Hostkey Length is "+mHostKey.length+" and its value is "+Hex.dump(mHostKey),1,null);
      DeliveryUtil.log(this,"Sig Length is "+mSignature.length+" and its value is "+Hex.dump(mSignature),1,null);
      DeliveryUtil.log(this,"Secret Length is "+mF.bitCount()+" and its value is "+Hex.dump(mF.toByteArray()),1,null);
      byte[] serverKeyFingerprint = null;
      String serverKeyFingerprintStr = null;
      try
      {
          MessageDigest md = MessageDigest.getInstance("MD5");
          serverKeyFingerprint = md.digest(mHostKey);
      }
      catch(Exception e)
      {
          throw new SshException(e);
      }

      serverKeyFingerprintStr = Hex.dump(serverKeyFingerprint);
      DeliveryUtil.log(this,"Server key fingerprint is "+serverKeyFingerprintStr,1,null);
      if (mHostKeyFingerprint != null && mHostKeyFingerprint.length()>0)
      {
          DeliveryUtil.log(this,"Supplied key fingerprint is "+mHostKeyFingerprint,1,null);
          byte[] userKeyFingerprint = Hex.parse(mHostKeyFingerprint);
          if (!Arrays.equals(serverKeyFingerprint, userKeyFingerprint))
          {
            throw new SshException("Server's host key fingerprint did not match the supplied value");
          }
      }
      // Stores the observed fingerprint so callers can read it and later exchanges are held to the
      // same key.
      mHostKeyFingerprint = serverKeyFingerprintStr;
      try 
      {
        mSecret = mF.modPow(mX,mP);
      }
      catch(Exception e)
      {
        e.printStackTrace();
        throw new SshException(e);
      }
      calculateExchangeHash();
      boolean result = false;
      try
      {
      	// Delegates verification of the signature over H with host key K_S to the HMAC factory; an
      	// exception and a false result both stop the exchange.
      	result = mHmacFactory.verifyHostKey(mHostKey,mSignature,mExchangeHash);
      }
      catch(Exception e)
      {
      	throw new SshException("Exception while validating host key");
      }
      if (!result)
      {
      	throw new SshException("The host key is invalid or was not accepted!");
      }
      DeliveryUtil.log(this,"Host Key Verified!!",1,null);      
      completeKeyExchange();
  }
  
  /**
   * Same sequence as processKexDhReply, for the group-exchange reply. Here mP and mG are the
   * server's validated group, and calculateExchangeHash also adds min, n, max, p and g.
   */
  private void processKexDhGexReply(SshMsgKexDhGexReply kexDHReply) throws SshException
  {
      mHostKey = kexDHReply.getServerHostKey();
      mF = kexDHReply.getServerSecret();
      mSignature = kexDHReply.getSignature();
      DeliveryUtil.log(this,"Hostkey Length is "+mHostKey.length+" and its value is "+Hex.dump(mHostKey),1,null);
      DeliveryUtil.log(this,"Sig Length is "+mSignature.length+" and its value is "+Hex.dump(mSignature),1,null);
      DeliveryUtil.log(this,"Secret Length is "+mF.bitCount()+" and its value is "+Hex.dump(mF.toByteArray()),1,null);
      byte[] serverKeyFingerprint = null;
      String serverKeyFingerprintStr = null;
      try
      {
          MessageDigest md = MessageDigest.getInstance("MD5");
          serverKeyFingerprint = md.digest(mHostKey);
      }
      catch(Exception e)
      {
          throw new SshException(e);
      }

      serverKeyFingerprintStr = Hex.dump(serverKeyFingerprint);
      DeliveryUtil.log(this,"Server key fingerprint is "+serverKeyFingerprintStr,1,null);
      if (mHostKeyFingerprint != null && mHostKeyFingerprint.length()>0)
      {
          DeliveryUtil.log(this,"Supplied key fingerprint is "+mHostKeyFingerprint,1,null);
          byte[] userKeyFingerprint = Hex.parse(mHostKeyFingerprint);
          if (!Arrays.equals(serverKeyFingerprint, userKeyFingerprint))
          {
            throw new SshException("Server's host key fingerprint did not match the supplied value");
          }
      }
      mHostKeyFingerprint = serverKeyFingerprintStr;
      try 
      {
        mSecret = mF.modPow(mX,mP);
      }
      catch(Exception e)
      {
        e.printStackTrace();
        throw new SshException(e);
      }
      calculateExchangeHash();
      boolean result = false;
      try
      {
      	result = mHmacFactory.verifyHostKey(mHostKey,mSignature,mExchangeHash);
      }
      catch(Exception e)
      {
      	throw new SshException("Exception while validating host key");
      }
      if (!result)
      {
      	throw new SshException("The host key is invalid or was not accepted!");
      }
      DeliveryUtil.log(this,"Host Key Verified!!",1,null);      
      completeKeyExchange();
  }
  
  /**
   * Reads and decrypts one packet after the keys are in place. The first cipher block (8 bytes,
   * widened to the cipher's block size) is decrypted to learn the packet length. The rest is read
   * in whole blocks and decrypted, then the MAC is read and checked against the sequence number
   * and the decrypted packet. The decrypted packet is returned with the MAC bytes appended, so
   * callers find the message byte at index 5.
   */
  public byte[] readEncryptedMessage(InputStream pIn) throws SshException
  {
    if (mDebug) DeliveryUtil.log(this,"In readEncryptedMessage",1,null);
    byte[] initial = new byte[8];
    ByteArrayWriter message = new ByteArrayWriter();
    message.reset();
    try
    {
    mRead = readBufferedData(initial, 0, 8,pIn);
    }
    catch (Exception e)
    {
      throw new SshException("Exception in reading buffered data " + e.getMessage());
    }
    
    if (mDebug) DeliveryUtil.log(this,"Read is "+mRead+" :"+Hex.dump(initial),1,null);
    if (mSshCipherOut != null)
    {
      mCipherlen = mSshCipherOut.getBlockSize();
    }
    else
    {
      mCipherlen = 8;
    }
    // With a 16-byte block, the 8 bytes already read are copied into a 16-byte array and the other
    // 8 are read next.
    if (initial.length != mCipherlen)
    {
      byte[] tmp = new byte[mCipherlen];
      System.arraycopy(initial,0,tmp,0,initial.length);
      initial = tmp;
    }
    int count = mRead;
	  if (count < initial.length)
	  {
		  try
      {
        count += readBufferedData(initial, count, initial.length - count,pIn);
      }
      catch (Exception e1)
      {
        throw new SshException("Exception in writing buffered data " + e1.getMessage());
      }
	  }
	  
	  int maclen;
      if (mHmacOut != null)
          maclen = mHmacOut.getMacLength();
      else
          maclen = 0;
      byte[] actualBytes = new byte[200];
      byte[] tmp =null;
      
	 if (mSshCipherOut != null)
	 {
	   try
      {
        initial = mSshCipherOut.transform(initial);
        if (mDebug) DeliveryUtil.log(this,"Initial is "+mRead+" :"+Hex.dump(initial),1,null);
      }
      catch (Exception e1)
      {
        throw new SshException("Exception in decrypting packet " +e1.getMessage());
      }
	 }
	 try
   {
	   message.write(initial);
   }
   catch (IOException e1)
   {
     throw new SshException("Exception in writing packet "+e1.getMessage());
   }

	  // The first 4 decrypted bytes are the packet length and the fifth is the padding length; the
	  // limits are checked before the body is read.
	  int msglen = (int)ByteArrayReader.readInt(initial,0);
	  int padlen = (int)initial[4];
	  if ( msglen - padlen - 1 > SSH_MAX_PAYLOAD_LENGTH ||
	     (msglen + 4 + maclen) > SSH_MAX_PACKET_LENGTH)
    {
      throw new SshException("Packet length is exceeding the maximum allowed length");
    }
	  // The first block already held the 4-byte length and mCipherlen - 4 bytes of the packet. For
	  // example, a 16-byte block and packet length 60 give 60 - 12 = 48 bytes, three blocks, still
	  // to read.
	  int remaining = msglen - (mCipherlen - 4);
	  if (mDebug) DeliveryUtil.log(this,"Msglen="+msglen+", padlen="+padlen+", reamaining="+remaining,1,null);
	  byte[] decData= null;
	  byte[] tempData = null;
	  while (remaining > 0)
	  {
	    try
      {
        // Reads whole blocks: remaining itself, rounded down to a block multiple, if it fits in
        // mData, else the largest multiple that fits, which is 65520 for 16-byte blocks.
        mRead = readBufferedData(mData, 0,
                remaining < mData.length ? (remaining / mCipherlen)
                        * mCipherlen : (mData.length / mCipherlen)
                        * mCipherlen,pIn);
      }
      catch (Exception e2)
      {
        throw new SshException("Exception in reading buffered data " + e2.getMessage());
      }
     remaining -= mRead;
     byte[] jceData;
     try
    {
      jceData = mSshCipherOut.transform(mData,0,mRead);
      if (mDebug) DeliveryUtil.log(this,"Data="+Hex.dump(mData,0,mRead)+", length="+mRead+", decrypted="+Hex.dump(jceData),1,null);
    }
    catch (Exception e3)
    {
      throw new SshException("Exception in decrypting data " + e3.getMessage());
    }
     message.write(mSshCipherOut == null ? mData : jceData,0,mRead);
	  }
	  
	  if (mHmacOut != null)
    {
      try
      {
        mRead = readBufferedData(mData, 0, maclen,pIn);
        if (mDebug) DeliveryUtil.log(this,"Maclen="+maclen+", read="+mRead+", macdata="+Hex.dump(mData,0,mRead),1,null);
      }
      catch (Exception e2)
      {
        throw new SshException("Exception in reading buffered data " + e2.getMessage());
      }
      // The MAC bytes are appended undecrypted after the decrypted packet; verify receives both
      // together with the receive sequence number.
      message.write(mData,0,mRead);
      try
      {
        if (mDebug) DeliveryUtil.log(this,"Message="+Hex.dump(message.toByteArray())+
        		", sequenceNo="+mSequenceNoRecv,1,null);
        if (!mHmacOut.verify(mSequenceNoRecv,message.toByteArray()))
        {
            throw new SshException("Corrupt Mac on input");
        }
      }
      catch (Exception ex)
      {
        throw new SshException(ex);
      }
      if (mDebug) DeliveryUtil.log(this,"HMAC Verified",1,null);
    }
    // Counted once per packet after the MAC check, so the next packet is verified with the next
    // number.
    mSequenceNoRecv++;
    int bytesTransfered = 0;
    bytesTransfered += message.size();
    byte[] msg = message.toByteArray();
    if (mDebug) DeliveryUtil.log(this,"******* Returning Factory Decrypted data with size "+msg.length,1,null);
    return msg;
  }
  
  /**
   * Copies exactly pLen bytes from the input buffer into pBuf at pOff, reading from the stream as
   * needed, and returns pLen. When the unread data is short and the tail lacks room, the unread
   * bytes move to the front, and the array grows if there is still too little room. For example,
   * with start 60000, end 65000 and pLen 8000 there are 5000 unread bytes and 535 free, so the
   * 5000 bytes move to the front (end 5000, start 0) and 60535 bytes are free without growing.
   */
  private int readBufferedData(byte[] pBuf,int pOff,int pLen,InputStream pIn) throws SshException
  {
      if ( mEndpos - mStartpos < pLen) 
      {
        /* Shift data already read down to the beginning */
        if (mBuffered.length - mEndpos < pLen) 
        {
            System.arraycopy(mBuffered,mStartpos,mBuffered,0,mEndpos - mStartpos);
            mEndpos = mEndpos - mStartpos;
            mStartpos = 0;
            if (mBuffered.length - mEndpos < pLen )
            {
                byte[] tmp = new byte[mBuffered.length + pLen];
                System.arraycopy(mBuffered,0,tmp,0,mEndpos);
                mBuffered = tmp;
            }
        }
        while ( mEndpos - mStartpos < pLen ) 
        {
            int read;
            int available = 0;
            int wait = 0;
            try
            {
              available = pIn.available();
            }
            catch(IOException ex)
            {
              throw new SshException(ex);
            }
            // Waits in 10 ms steps for up to 60 s for any input, then reads whatever fits in the
            // free tail. That can be more than pLen; the extra stays buffered for later calls.
            while (available <= 0)
            {
              try
              {
                Thread.sleep(RETRY_INTERVAL);
                wait += RETRY_INTERVAL;
               }
              catch(InterruptedException e)
              {
                  throw new SshException(e);
              }
              if (wait >= TIMEOUT)
              {
                  throw new SshException("Timeout waiting for response from server.");
              }
              try
              {
                available = pIn.available();
              }
              catch(IOException ex)
              {
                throw new SshException(ex);
            	
              }
            }
            try
            {
                read = pIn.read(mBuffered,mEndpos,mBuffered.length - mEndpos);
            }
            catch(InterruptedIOException ex)
            {
                // A partial transfer count is recorded, but the interruption is still raised as an
                // SshException.
                read = ex.bytesTransferred;
                throw new SshException(ex);
            }
            catch(IOException ioe)
            {
                throw new SshException(ioe);
            }
            if ( read < 0) {
                throw new SshException("The socket is EOF");
            }
            mEndpos += read;
        }
      }
      try
      {
        System.arraycopy(mBuffered,mStartpos,pBuf,pOff,pLen);
      }
      catch (Exception ex)
      {
        throw new SshException(ex.getMessage());
      }
      mStartpos += pLen;
      // Once every buffered byte is consumed, both positions reset so the next read starts at the
      // front of the array.
      if ( mStartpos >= mEndpos) 
      {
        mEndpos = 0;
        mStartpos = 0;
      }    

      return pLen;
  }

  /**
   * Frames and writes one unencrypted packet: 4-byte length, padding-length byte, payload and
   * random padding, with no MAC. Unless the message is NEWKEYS (21), it then reads and processes
   * one server packet before returning.
   */
  public void sendMessage(ByteArrayWriter pMsg,InputStream pIn,OutputStream pOut,int pID) throws Exception
  {
	    mSequenceNo++;
	    byte[] msgdata = pMsg.toByteArray();
	    int padding = 4;
	    int cipherlen = 8;
	    // Padding is at least 4 bytes, plus enough to make length field + padding byte + payload +
	    // padding a multiple of 8. For a 30-byte payload, 30 + 5 + 4 = 39 and 39 % 8 = 7, so
	    // padding becomes 4 + 1 = 5. The packet length is then 30 + 1 + 5 = 36, and 40 bytes go
	    // out.
	    padding +=  (cipherlen - (msgdata.length + 5 + padding)%cipherlen)%cipherlen; 
	    ByteArrayWriter message = new ByteArrayWriter();
	    int len = msgdata.length + 1 + padding;
	    message.writeInt(len);
	    DeliveryUtil.log(this,"Sending Msg with ID = "+msgdata[0]+" and Msg length is "+len+" and padding len is "+padding,1,null);
	    message.write(padding); 
	    message.write(msgdata,0,msgdata.length);
	    byte[] pad = new byte[padding];
	    getSecureRandom().nextBytes(pad);
	    message.write(pad);
	    byte[] packet = message.toByteArray();
	    byte[] mac = null;
	    ByteArrayWriter message2 = new ByteArrayWriter();
	    message2.write(packet);
	    if (mac != null)
        {
          message2.write(mac);
        }
	    DeliveryUtil.log(this,"Msg ID is "+new Integer(message2.toByteArray()[5]),1,null);
	    pOut.write(message2.toByteArray());
	    pOut.flush();
	    // Index 5 is the message byte after the length and padding-length fields.
	    if (new Integer(message2.toByteArray()[5]) == 21)
	    {
	    return;
	    }
	    readAndProcessMessage(pIn);
	    return;
  }
  
  /**
   * Parsing of an SFTP attributes reply is left to SshFxpAttributes.decryptMessage.
   */
  private SSHMessage processAttributes(ByteArrayReader pBar) throws Exception
  {
  	DeliveryUtil.log(this,"In processAttributes",1,null);
  	SshFxpAttributes attributes= new SshFxpAttributes();
  	SSHMessage sshMessage = attributes.decryptMessage(pBar);
    return sshMessage;
  }

  /**
   * A parse failure is logged and null is returned instead of throwing.
   */
  private SshFxpName processFxpName(ByteArrayReader pBar) throws Exception 
  {
  	SshFxpName fxpNameMsg = null;
  	try
  	{
      fxpNameMsg = new	SshFxpName(pBar);
  	}
  	catch (SSHMessageException ex)
  	{
  	  DeliveryUtil.log(this,"Exception is "+ex.getMessage(),4,null);
  	  ex.printStackTrace();
  	}

  	return fxpNameMsg;
  }
  
  /**
   * Scans forward, one byte at a time from the reader's current position, to the first 94
   * (CHANNEL_DATA), then reads the channel id and returns the data string. Returns null if the
   * reader runs out first.
   */
  public byte[] getChannelData(ByteArrayReader pBar) throws Exception
  {
	  DeliveryUtil.log(this,"In getChannelData()",1,null);
	  int byteRead = -1;
	  while ( (byteRead = pBar.read()) !=-1)
	  {
        if (byteRead == 94)
          {		    
          	UnsignedInteger32 channelID = pBar.readUINT32();
          	DeliveryUtil.log(this,"Channel ID is "+channelID.intValue(),1,null);
            byte[] dataString = pBar.readBinaryString();
          	DeliveryUtil.log(this,"Data is "+Hex.dump(dataString),1,null);
          	return dataString;
          }
	}
	return null;
  }  
  
  /**
   * A partial SFTP packet carried over between CHANNEL_DATA messages; null while no fragment is
   * pending.
   */
  private ByteArrayWriter mChannelData = null; 
  
  /**
   * Turns one decrypted packet into a message object. After the length and padding bytes it scans
   * for a handled message byte. 94 unwraps channel data and decodes the SFTP or auth message
   * inside it, 93 gives a window adjust, 20 runs a full re-exchange started by the server, and
   * IGNORE, UNIMPLEMENTED and DEBUG are wrapped. Returns null if no handled byte is found.
   */
  public SSHMessage processChannelData(ByteArrayReader pBar) throws Exception
  {
    int byteRead = -1;
    String handle = null;
    UnsignedInteger32 packetLength = pBar.readUINT32();
    int paddingLength = pBar.read();
    if (mDebug)
    {
      DeliveryUtil.log(this,"Packet Length is "+packetLength,1,null);
      DeliveryUtil.log(this,"Padding Length is "+paddingLength,1,null);
    }
    while ( (byteRead = pBar.read()) !=-1)
    {
      if (byteRead == 94)
      {		    
        UnsignedInteger32 channelID = pBar.readUINT32();
        if (mDebug)
          DeliveryUtil.log(this,"** Channel ID is "+channelID.intValue(),1,null);
        byte[] dataString = pBar.readBinaryString();
        int msgID = -1;
        pBar = new ByteArrayReader(dataString);
        // A pending fragment is joined with the new data, and parsing restarts from the start of
        // the joined bytes.
        if (mChannelData != null) 
        {
          mChannelData.write(dataString);
          dataString = mChannelData.toByteArray();
          pBar = new ByteArrayReader(dataString);
        }
        long len = pBar.readInt();
        if (mDebug)
        {
          DeliveryUtil.log(this,"Message length="+len+", available="+pBar.available()+", data="+Hex.dump(dataString),1,null);
        }
        // For example, an SFTP packet of length 1000 arrives as 600 bytes and then 404 bytes. On
        // the first call 596 bytes remain after the length, fewer than 1000, so all 600 are kept.
        // On the second call the joined 1004 bytes leave 1000 after the length, so the packet is
        // decoded and the fragment cleared.
        if (pBar.available() < len)
        {
          mChannelData = new ByteArrayWriter();
          mChannelData.write(dataString);
          // Callers see the fragment as channel data whose bytes are carried as ISO-8859-1 text,
          // which maps each byte to one char.
          return new SshMsgChannelData(channelID,new String(dataString, "ISO8859-1"));
	    }
        mChannelData = null;
        msgID = pBar.read();
        if (mDebug) DeliveryUtil.log(this,"** Msg ID is "+msgID,1,null);
        // SFTP types: 2 VERSION, 101 STATUS, 102 HANDLE, 103 DATA, 104 NAME and 105 ATTRS. 51 and
        // 52 are userauth failure and success, and 96 and 97 are channel EOF and close. An
        // unlisted type leaves the switch, and the scan continues over the rest of the inner data,
        // since pBar now refers to it.
        switch(msgID) 
        {
          case 2:
            DeliveryUtil.log(this,"SSH Version message received",1,null);
            SshFxpVersion sshVersion= new SshFxpVersion(pBar);
            DeliveryUtil.log(this,"Version is "+sshVersion.getSshVersion(),1,null);
            return sshVersion;
          case 101:
            return processStatus(pBar);
          case 102:
            SshFxpHandle fileHandle = processHandle(pBar);
            return fileHandle;
          case 103:
            return processData(pBar);
          case 104:
            return processFxpName(pBar);
          case 105:
            return processAttributes(pBar);
          case 51:
            SshUserAuthFailure failedAuthMsg = new SshUserAuthFailure(pBar);
            DeliveryUtil.log(this,"Failed Auth Msg",1,null);
            return failedAuthMsg;
          case 52:
            SshUserAuthSuccess successfulAuthMsg = new SshUserAuthSuccess(pBar);
            DeliveryUtil.log(this,"Successful Auth Msg",1,null);
            return successfulAuthMsg;
          case 97:
            SshMsgChannelClose closeMsg = new SshMsgChannelClose(pBar);
            DeliveryUtil.log(this,"Channel Closed",1,null);
            return closeMsg;
          case 96:
            SshMsgChannelEOF eofMsg = new SshMsgChannelEOF(pBar);
            DeliveryUtil.log(this,"File Transfer complete",1,null);
            return eofMsg;
          default:
            DeliveryUtil.log(this,"Unknown Message",4,null);
        }
      }
      else if (byteRead == 93)
      {
        SshMsgChannelWindowAdjust windowAdjustMsg = new SshMsgChannelWindowAdjust(pBar);
        DeliveryUtil.log(this,"Window Adjust Msg",1,null);
        return windowAdjustMsg;
      }
      else if(byteRead == 20)
      {
        // Start Key Re-Exchange.
        byte[] result = null; 
        // The server's KEXINIT is parsed and stored, then our own KEXINIT is sent encrypted under
        // the current keys and stored as I_C. This path sends the group request itself, because
        // the overload of processKexInit used here does not.
        SshMsgKexInit kexInit = new SshMsgKexInit(pBar);
        DeliveryUtil.log(this,"Starting key re-exchange",1,null);
        processKexInit(kexInit);
        SshMsgKexInit kexInitMsg = new SshMsgKexInit();
        ByteArrayWriter baw = kexInitMsg.constructByteArray();
        mClientKexInit = baw.toByteArray();
        sendEncryptedMessage2(baw);
        if ("diffie-hellman-group1-sha1".equals(mNegotiatedKex) || "diffie-hellman-group14-sha1".equals(mNegotiatedKex))
        {
          DeliveryUtil.log(this,"Sending Secret",1,null);
          BigInteger e = generateSecret();
          setE(e);
          SshMsgKexDhInit dhInitMsg = new SshMsgKexDhInit(e);
          result = sendEncryptedMessage(dhInitMsg.constructByteArray());
          e = null;
	        // Packets are read and discarded until the expected message byte is at index 5.
	        while (new Integer(result[5]) != 31)
	        {
	          result = readEncryptedMessage(mTransportProtocolInputStream);
	        }
          pBar = new ByteArrayReader(result);
          // Skips the packet length, padding byte and message byte.
          pBar.read(new byte[6]);
          SshMsgKexDhReply kexDhReply = new SshMsgKexDhReply(pBar);
          DeliveryUtil.log(this,"Sending SSH_MSG_NEWKEYS",1,null);
          // NEWKEYS is exchanged before the reply is processed, because processing installs the
          // new ciphers. Read afterwards, the server's NEWKEYS would be decrypted with keys it was
          // not sent under.
          SshMsgNewKeys newKeys = new SshMsgNewKeys();
          result = sendEncryptedMessage(newKeys.constructByteArray());
          while (new Integer(result[5]) != 21)
          {
              result = readEncryptedMessage(mTransportProtocolInputStream);
          }
          DeliveryUtil.log(this,"Received SSH_MSG_NEWKEYS",1,null);
          DeliveryUtil.log(this,"Processing SshMsgKeyDhReply",1,null);
          processKexDhReply(kexDhReply);
        }
        else if ("diffie-hellman-group-exchange-sha1".equals(mNegotiatedKex) || "diffie-hellman-group-exchange-sha256".equals(mNegotiatedKex))
        {
          DeliveryUtil.log(this,"Sending SSH_MSG_KEX_DH_GEX_REQUEST: min="+ DH_GEX_MIN +", n="+DH_GEX_N+", max="+DH_GEX_MAX,1,null);
          SshMsgKexDhGexRequest dhGexReqeustMsg = new SshMsgKexDhGexRequest(new UnsignedInteger32(DH_GEX_MIN), new UnsignedInteger32(DH_GEX_N), new UnsignedInteger32(DH_GEX_MAX));
          result = sendEncryptedMessage(dhGexReqeustMsg.constructByteArray());
          while (new Integer(result[5]) != 31)
          {
            result = readEncryptedMessage(mTransportProtocolInputStream);
          }
          pBar = new ByteArrayReader(result);
          pBar.read(new byte[6]);
          SshMsgKexDhGexGroup kexDhGexGroup = new SshMsgKexDhGexGroup(pBar);
          // Note: client need to replace mP and mG with the values from SshMsgKexDhGexGroup.
          checkGroup(kexDhGexGroup.getP(), kexDhGexGroup.getG());
          mP = kexDhGexGroup.getP();
          mG = kexDhGexGroup.getG();
          DeliveryUtil.log(this,"Received SSH_KEX_DH_GEX_GROUP: p="+mP+", g="+mG,1,null);
          // Initiate Secret Exchange
          DeliveryUtil.log(this,"Sending Secret",1,null);
          // The new x and e are generated only after p and g have been replaced by the server's
          // group.
          BigInteger e = generateSecret();
          setE(e);
          SshMsgKexDhGexInit dhGexInitMsg = new SshMsgKexDhGexInit(e);
          result = sendEncryptedMessage(dhGexInitMsg.constructByteArray());
          e = null;
          while (new Integer(result[5]) != 33)
          {
              result = readEncryptedMessage(mTransportProtocolInputStream);
          }
          pBar = new ByteArrayReader(result);
          pBar.read(new byte[6]);
          SshMsgKexDhGexReply kexDhGexReply = new SshMsgKexDhGexReply(pBar);
          
          DeliveryUtil.log(this,"Sending SSH_MSG_NEWKEYS",1,null);
          SshMsgNewKeys newKeys = new SshMsgNewKeys();
          result = sendEncryptedMessage(newKeys.constructByteArray());
          while (new Integer(result[5]) != 21)
          {
            result = readEncryptedMessage(mTransportProtocolInputStream);
          }
          DeliveryUtil.log(this,"Received SSH_MSG_NEWKEYS",1,null);
          DeliveryUtil.log(this,"Processing SshMsgKeyDhReply",1,null);
          processKexDhGexReply(kexDhGexReply);
        }
        DeliveryUtil.log(this,"Completed key re-exchange",1,null);
        // Returns the server's KEXINIT so the caller can tell that a re-exchange took place.
        return kexInit;
      } 
      else if(byteRead == SSH_MSG_IGNORE)
      {
        DeliveryUtil.log(this,"SSH Ignore message received",1,null);
        return new SshMsgIgnore(pBar);
      }
      else if(byteRead == SSH_MSG_UNIMPLEMENTED)
      {
        DeliveryUtil.log(this,"SSH Unimplemented message received",1,null);
        return new SshMsgUnimplemented(pBar);
      }
      else if(byteRead == SSH_MSG_DEBUG)
      {
        DeliveryUtil.log(this,"SSH Debug message received",1,null);
        return new SshMsgDebug(pBar);
      }
    }
    DeliveryUtil.log(this,"Returning Null",1,null);
    return null;
  }
  
  private SshFxpHandle  processHandle(ByteArrayReader pBar) throws Exception
  {
	  if (mDebug) DeliveryUtil.log(this,"In processHandle",1,null);
	  SshFxpHandle handleMsg = new SshFxpHandle(pBar);
	  return handleMsg;
  }
  
  private SshFxpStatus processStatus(ByteArrayReader pBar) throws Exception
  {
	  if (mDebug) DeliveryUtil.log(this,"In processStatus",1,null);
	  SshFxpStatus status = new SshFxpStatus(pBar);
	  if (mDebug) DeliveryUtil.log(this,status.toString(),1,null);
	  return status;
  }
  
  private SshFxpData processData(ByteArrayReader pBar) throws Exception
  {
 	if (mDebug) DeliveryUtil.log(this,"In processData",1,null);
 	SshFxpData fxpDataMsg = new SshFxpData();
 	SshFxpData dataMsg = (SshFxpData)fxpDataMsg.decryptMessage(pBar);
 	return dataMsg;
  }
  
  public MessageSender getMessageSender()
  {
    return mMessageSender;
  }
  
  public void setMessageSender(MessageSender pMessageSender)
  {
    mMessageSender = pMessageSender;
  }
  
  public OutputStream getTransportProtocolOutputStream()
  {
    return mTransportProtocolOutputStream;
  }
  
  public void setTransportProtocolOutputStream(
      OutputStream pTransportProtocolOutputStream)
  {
    mTransportProtocolOutputStream = pTransportProtocolOutputStream;
  }
  
  public byte[] getClientKexInit()
  {
    return mClientKexInit;
  }
  
  public void setClientKexInit(byte[] pClientKexInit)
  {
    mClientKexInit = pClientKexInit;
  }
  
  /**
   * Sends one unencrypted packet through MessageSender and keeps the sequence number it returns.
   * It then reads and processes one server packet and returns that sequence number.
   */
  public int sendMessage(ByteArrayWriter pBaw,int pMessageID) throws SshException
  {
    mSequenceNo = mMessageSender.sendMessage(pBaw, mTransportProtocolInputStream, mTransportProtocolOutputStream,pMessageID);
    if (mDebug) DeliveryUtil.log(this,"Msg ID is "+pMessageID,1,null);
    readAndProcessMessage(mTransportProtocolInputStream);
    return mSequenceNo;
  }
  
  public BigInteger getE()
  {
    return mE;
  }
  
  public void setE(BigInteger pE)
  {
    mE = pE;
  }
  
  /**
   * Sends encrypted and returns the next decrypted packet, which may be any server message;
   * callers check index 5 when they need a particular type.
   */
  public byte[] sendEncryptedMessage(ByteArrayWriter pBaw) throws SshException
  {
    mSequenceNo = mMessageSender.sendEncryptedMessage(pBaw,mTransportProtocolInputStream,mTransportProtocolOutputStream,true);
    return readEncryptedMessage(mTransportProtocolInputStream);
  }
      
  /**
   * Encrypted send with no read, for messages the server does not answer directly, such as the
   * KEXINIT sent during re-exchange.
   */
  public void sendEncryptedMessage2(ByteArrayWriter pBaw) throws Exception
  {
    mSequenceNo = mMessageSender.sendEncryptedMessage(pBaw,mTransportProtocolInputStream,mTransportProtocolOutputStream,true);
  }
  
  /**
   * Passes channel data to MessageSender and keeps the sequence number it returns.
   */
  public int sendSubsystemMessage(int pChannelID,byte[] pMsgData) throws Exception
  {
    mSequenceNo = mMessageSender.sendSubsystemMessage(pChannelID,pMsgData,mTransportProtocolInputStream,mTransportProtocolOutputStream,true);
    return mSequenceNo;
  }
  
  public String getClientId()
  {
    return mClientId;
  }
  
  public void setClientId(String clientId)
  {
    mClientId = clientId;
  }
  
  public String getServerId()
  {
    return mServerId;
  }
  
  public void setServerId(String pServerId)
  {
    mServerId = pServerId;
  }
  
  public byte[] getSessionIdentifier()
  {
    return mSessionIdentifier;
  }
  
  /**
   * Chooses a private exponent x of exactly max(384, bits(p)/2) bits with 1 ≤ x ≤ p-2, redrawing
   * until all conditions hold. It stores x in mX and returns e = g^x mod p. A 2048-bit p gives a
   * 1024-bit x, and a 1024-bit p gives 512 bits. Any exception is printed and 0 is returned
   * instead.
   */
  public BigInteger generateSecret()
  {
      BigInteger val = new BigInteger("0");
      try
      {
          int pSize = mP.bitLength();
          
          
          int lSize = pSize>>1;
          
          if (lSize < 384)
              lSize = 384;
          
          BigInteger pMinus2 = mP.subtract(BigInteger.valueOf(2));
          
          SecureRandom random = new SecureRandom();
          
          do
          {
              mX = new BigInteger(lSize,random);
          } while (mX.compareTo(BigInteger.ONE) < 0 ||
                  mX.compareTo(pMinus2) > 0 ||
                  mX.bitLength() != lSize);
          
          val = mG.modPow(mX,mP);
          DeliveryUtil.log(this,"DH pub key value : " + val.toString(),1,null);
      }
      catch (Exception e)
      {
          e.printStackTrace();
      }
      
      return val;
  }
  
  /**
   * Setting a non-empty value before the exchange makes the DH reply handlers require a host key
   * whose MD5 matches this value after Hex.parse.
   */
  public void setHostKeyFingerprint(String fingerprint)
  {
      mHostKeyFingerprint = fingerprint;
  }
  
  public String getHostKeyFingerprint()
  {
      return mHostKeyFingerprint;
  }
  
  public String getNegotiatedKex()
  {
      return mNegotiatedKex;
  }
}
