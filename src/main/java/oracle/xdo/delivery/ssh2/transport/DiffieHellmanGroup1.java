package oracle.xdo.delivery.ssh2.transport;

import java.math.BigInteger;

/**
 * Fixed 1024-bit group constants for the named key exchange.
 */
public interface DiffieHellmanGroup1 {

  /**
   * The name of the diffie-hellman-group1-sha1 key exchange algorithm.
   */
  String NAME = "diffie-hellman-group1-sha1";

  /**
   * Diffie-Hellman prime p = 2^1024 - 2^960 - 1 + 2^64 *
   * { [2^894 pi] + 129093 }.
   */
  BigInteger P =
    new BigInteger("FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381FFFFFFFFFFFFFFFF",
                   16);

  /**
   * Diffie-Hellman generator g = 2.
   */
  BigInteger G = new BigInteger("2");
}
