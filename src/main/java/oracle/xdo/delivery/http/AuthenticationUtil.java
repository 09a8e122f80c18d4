/*
 * Builds HTTP Authorization header values. Basic is the base64 of "username:password". Digest
 * parses the server's challenge into a name/value table, then hashes MD5 over the credentials,
 * method, request URI and nonces. The result uses either the qop=auth form or the form without
 * qop.
 */
package oracle.xdo.delivery.http;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Hashtable;

import oracle.xdo.common.encoding.Base64Util;
import oracle.xdo.common.util.Hex;

/**
 * Values of the HTTP Authorization headers (RFC 7617 Basic, RFC 2617 Digest with MD5).
 */
public class AuthenticationUtil
{
  /**
   * Only static helpers, so no instances.
   */
  private AuthenticationUtil()
  {
  }

  /** base64 of "username:password". */
  public static String getBasicAuthorization(String username, String password)
  {
    try
    {
      // Credentials are encoded as UTF-8 before base64.
      return Base64Util.encode((username + ":" + password).getBytes("UTF-8"));
    }
    catch (java.io.UnsupportedEncodingException e)
    {
      // UTF-8 is always supported, so this is not expected to happen.
      throw new IllegalStateException(e);
    }
  }

  /**
   * The Digest authorization for a request, answering the server's challenge
   * ("Digest realm=..., nonce=..., qop=..., opaque=...").
   */
  public static String getDigestAuthorization(String url, String challenge, String username,
                                              String password, String method)
  {
    // Drops the scheme word before the first space: "Digest realm=\"r\", nonce=\"n\"" becomes
    // "realm=\"r\", nonce=\"n\"".
    Hashtable c = parseChallenge(challenge.substring(challenge.indexOf(' ') + 1));
    String realm = (String) c.get("realm");
    String nonce = (String) c.get("nonce");
    String qop = (String) c.get("qop");
    // The same uri value goes into the header and into HA2; the server recomputes the response
    // from it.
    String uri = HTTPUtil.getPath(url);
    // HA1 = MD5(username:realm:password).
    String ha1 = md5(username + ":" + realm + ":" + password);
    // HA2 = MD5(method:uri).
    String ha2 = md5(method + ":" + uri);
    StringBuffer buf = new StringBuffer("Digest username=\"").append(username);
    buf.append("\", realm=\"").append(realm).append("\", nonce=\"").append(nonce);
    buf.append("\", uri=\"").append(uri).append('"');
    if (qop != null)
    {
      // Client nonce: a random 64-bit value in hex.
      String cnonce = Long.toHexString(new SecureRandom().nextLong());
      // qop is always sent as auth, with the nonce count fixed at 00000001.
      buf.append(", qop=auth, nc=00000001, cnonce=\"").append(cnonce).append('"');
      // response = MD5(HA1:nonce:00000001:cnonce:auth:HA2).
      buf.append(", response=\"").append(md5(ha1 + ":" + nonce + ":00000001:" + cnonce + ":auth:" + ha2));
    }
    else
      buf.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + ha2));
    buf.append('"');
    // opaque is sent back unchanged when the challenge had one.
    if (c.get("opaque") != null)
      buf.append(", opaque=\"").append(c.get("opaque")).append('"');
    return buf.append(", algorithm=MD5").toString();
  }

  /**
   * Splits comma-separated name=value pairs and lower-cases each name. A quoted value is read up
   * to its closing quote, so commas inside it are kept. For example, realm="a, b", nonce=xyz gives
   * realm "a, b" from the quoted branch. The scan then moves past the next comma, and nonce "xyz"
   * comes from the unquoted branch, where no further comma ends the loop.
   */
  private static Hashtable parseChallenge(String s)
  {
    Hashtable h = new Hashtable();
    int i = 0;
    while (i < s.length())
    {
      int eq = s.indexOf('=', i);
      if (eq < 0)
        break;
      String name = s.substring(i, eq).trim().toLowerCase();
      String value;
      if (eq + 1 < s.length() && s.charAt(eq + 1) == '"')
      {
        int end = s.indexOf('"', eq + 2);
        value = s.substring(eq + 2, end);
        // The next pair starts after the first comma following the closing quote; -1 means none is
        // left.
        i = s.indexOf(',', end);
      }
      else
      {
        i = s.indexOf(',', eq);
        value = s.substring(eq + 1, i < 0 ? s.length() : i).trim();
      }
      h.put(name, value);
      if (i < 0)
        break;
      i++;
    }
    return h;
  }

  private static String md5(String s)
  {
    try
    {
      // Digest wants lower-case hex
      return Hex.dump(MessageDigest.getInstance("MD5").digest(s.getBytes("ISO-8859-1"))).toLowerCase();
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
  }
}
