package oracle.xdo.delivery.ssh2.sftp;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import oracle.xdo.delivery.ssh2.SshTestServer;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.server.ServerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class SFTPUtilTest {
  static SshTestServer server;
  @TempDir Path tmp;

  @BeforeAll static void start() throws Exception { server = new SshTestServer(); }
  @AfterAll static void stop() throws Exception { server.close(); }

  private void run(String method, String remote, Path local) throws Exception {
    SFTPUtil.main(new String[] {"127.0.0.1", "" + server.port(), "alice", "secret", method, remote, local.toString()});
  }

  // the server offers one key exchange, one cipher and one host key type at a time
  @ParameterizedTest
  @CsvSource({
    "diffie-hellman-group1-sha1, aes128-ctr, RSA", "diffie-hellman-group14-sha1, aes128-ctr, RSA",
    "diffie-hellman-group-exchange-sha1, aes128-ctr, RSA", "diffie-hellman-group-exchange-sha256, aes128-ctr, RSA",
    "diffie-hellman-group14-sha1, aes192-ctr, RSA", "diffie-hellman-group14-sha1, aes256-ctr, RSA",
    "diffie-hellman-group14-sha1, aes128-cbc, RSA", "diffie-hellman-group14-sha1, 3des-cbc, RSA",
    "diffie-hellman-group14-sha1, blowfish-cbc, RSA", "diffie-hellman-group14-sha1, aes128-ctr, DSA"})
  void uploadsWithEachAlgorithm(String kex, String cipher, String hostKey) throws Exception {
    server.sshd.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false,
        List.of(BuiltinDHFactories.fromFactoryName(kex)), ServerBuilder.DH2KEX));
    server.sshd.setCipherFactories(List.of(BuiltinCiphers.fromFactoryName(cipher)));
    server.hostKey(hostKey, "DSA".equals(hostKey) ? 1024 : 2048);
    String name = kex + "." + cipher + "." + hostKey;
    run("PUT", "/" + name, Files.writeString(tmp.resolve(name), name));
    assertEquals(name, Files.readString(server.root.resolve(name)));
  }

  @Test void downloadsFile() throws Exception {
    byte[] data = new byte[100000];
    new Random(3).nextBytes(data);
    Files.write(server.root.resolve("get.bin"), data);
    run("GET", "/get.bin", tmp.resolve("got.bin"));
    assertArrayEquals(data, Files.readAllBytes(tmp.resolve("got.bin")));
  }
}
