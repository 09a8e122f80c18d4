package oracle.xdo.delivery.ssh2.transport;

/**
 * Name only; the group is negotiated at run time.
 */
public interface DiffieHellmanGroupExchangeSha1 {

  /**
   * The name of the diffie-hellman-group-exchange-sha1 key exchange
   * algorithm.
   */
  String NAME = "diffie-hellman-group-exchange-sha1";
}
