/*
 * Holds the ten comma-separated name-lists of a key-exchange init, and converts them to and from
 * wire bytes. The no-argument constructor fills a random cookie and this client's own lists. The
 * reader constructor parses a received payload. constructByteArray writes the number 20, the
 * cookie and the ten lists in index order. Each getter returns one list, either as its raw string
 * or split on commas.
 */
package oracle.xdo.delivery.ssh2.transport.messages;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_KEXINIT (RFC 4253 section 7.1). Built with no argument it holds what this client
 * offers; read from a reader it holds the peer's lists, with their strings kept unchanged so
 * that the payload can be rebuilt for the exchange hash.
 */
public class SshMsgKexInit extends SSHMessage
{
  protected final static int SSH_MSG_KEXINIT = 20;

  /** Key exchanges, host key types, ciphers and MACs that MessageProcessor implements. */
  private static final String KEX = "diffie-hellman-group-exchange-sha256,diffie-hellman-group14-sha1,"
    + "diffie-hellman-group-exchange-sha1,diffie-hellman-group1-sha1";
  private static final String HOST_KEYS = "ssh-rsa,ssh-dss";
  private static final String CIPHERS = "aes128-ctr,aes192-ctr,aes256-ctr,aes128-cbc,3des-cbc,blowfish-cbc";
  private static final String MACS = "hmac-sha1";
  private static final String COMPRESSION = "none";

  /**
   * Always 16 bytes. The reading constructor fills it from the peer's payload, and getCookie
   * returns this same array.
   */
  private byte[] mCookie = new byte[16];
  // kex, host key, cipher c->s, cipher s->c, mac c->s, mac s->c, compression c->s and s->c,
  // language c->s and s->c
  private String[] mLists = new String[10];
  /**
   * Set only by the reading constructor; it stays false for an instance built to send.
   */
  private boolean mFirstKexFollows;

  public SshMsgKexInit()
  {
    super(SSH_MSG_KEXINIT);
    // Each new instance gets a fresh random cookie.
    new SecureRandom().nextBytes(mCookie);
    // The order must match the index comment above, because every getter reads a fixed slot. Both
    // directions offer the same cipher and MAC lists. The two language slots hold "", which is
    // sent as zero-length strings.
    mLists = new String[] {KEX, HOST_KEYS, CIPHERS, CIPHERS, MACS, MACS, COMPRESSION, COMPRESSION, "", ""};
  }

  public SshMsgKexInit(ByteArrayReader pBar) throws SSHMessageException
  {
    super(SSH_MSG_KEXINIT);
    try
    {
      // The reader must already be past the message-number byte. read returns -1, or fewer than
      // 16, when the data runs out.
      if (pBar.read(mCookie) != mCookie.length)
        throw new IOException("short cookie");
      for (int i = 0; i < mLists.length; i++)
        mLists[i] = pBar.readString();
      // read() gives 0 to 255 for a byte, or -1 at the end of the data. So any non-zero byte means
      // true, and missing data reads as false.
      mFirstKexFollows = pBar.read() > 0;
      // Consumes the reserved uint32 and discards it; a short tail still fails here.
      pBar.readInt();
    }
    catch (IOException e)
    {
      // The cause's message is dropped; every read failure ends in this same exception.
      throw new SSHMessageException("Error in decrypting message");
    }
  }

  public ByteArrayWriter constructByteArray() throws SshException
  {
    ByteArrayWriter baw = new ByteArrayWriter();
    try
    {
      baw.write(SSH_MSG_KEXINIT);
      baw.write(mCookie);
      for (int i = 0; i < mLists.length; i++)
        baw.writeString(mLists[i]);
      // These two writes send first_kex_packet_follows as false and reserved as 0, whatever was
      // read into mFirstKexFollows.
      baw.writeBoolean(false);
      baw.writeInt(0);
    }
    catch (IOException e)
    {
      throw new SshException("Error writing message data: " + e.getMessage());
    }
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar)
  {
    return null;
  }

  /**
   * StringTokenizer skips empty tokens. For example, "" gives an empty list, and "a,,b" gives [a,
   * b].
   */
  private static List toList(String pList)
  {
    List ret = new ArrayList();
    for (StringTokenizer tok = new StringTokenizer(pList, ","); tok.hasMoreTokens(); )
      ret.add(tok.nextToken());
    return ret;
  }

  public byte[] getCookie()
  {
    return mCookie;
  }

  public boolean getFirstKexFollows()
  {
    return mFirstKexFollows;
  }

  /**
   * The String getters return the stored text exactly as it was read or set. The List getters
   * build a new list on every call.
   */
  public String getSupportedKexString() { return mLists[0]; }
  public List getSupportedKex() { return toList(mLists[0]); }
  public String getSupportedPKString() { return mLists[1]; }
  public List getSupportedPK() { return toList(mLists[1]); }
  public String getSupportedEncryptCSString() { return mLists[2]; }
  public List getSupportedEncryptCS() { return toList(mLists[2]); }
  public String getSupportedEncryptSCString() { return mLists[3]; }
  public List getSupportedEncryptSC() { return toList(mLists[3]); }
  public String getSupportedMacCSString() { return mLists[4]; }
  public List getSupportedMacCS() { return toList(mLists[4]); }
  public String getSupportedMacSCString() { return mLists[5]; }
  public List getSupportedMacSC() { return toList(mLists[5]); }
  public String getSupportedCompCSString() { return mLists[6]; }
  public List getSupportedCompCS() { return toList(mLists[6]); }
  public String getSupportedCompSCString() { return mLists[7]; }
  public List getSupportedCompSC() { return toList(mLists[7]); }
  public String getSupportedLangCSString() { return mLists[8]; }
  public List getSupportedLangCS() { return toList(mLists[8]); }
  public String getSupportedLangSCString() { return mLists[9]; }
  public List getSupportedLangSC() { return toList(mLists[9]); }
}
