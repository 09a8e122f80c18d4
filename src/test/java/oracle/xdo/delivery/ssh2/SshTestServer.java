/*
 * Embedded MINA SSHD server on loopback that listens on an OS-chosen port, accepts a password for
 * one fixed user and serves SFTP from a fresh temp directory. The constructor configures
 * everything before calling start(); port() reports the bound port, root lets tests inspect
 * uploaded files, and close() stops the server.
 */
package oracle.xdo.delivery.ssh2;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/** MINA SSHD on loopback with SFTP in a temp directory; user "alice", password "secret". */
public class SshTestServer implements AutoCloseable {
  public final SshServer sshd = SshServer.setUpDefaultServer();
  /**
   * Created during field initialization, before the constructor body runs, so the virtual file
   * system can use it; a remote path such as /gui.txt lands directly under it.
   */
  public final Path root = Files.createTempDirectory("sftp");

  public SshTestServer() throws Exception {
    sshd.setHost("127.0.0.1");
    // Port 0 lets the OS choose; port() reads the actual port after start.
    sshd.setPort(0);
    // Sets a generated 2048-bit RSA host key provider; it runs before sshd.start() at the end of
    // the constructor.
    hostKey("RSA", 2048);
    // the client verifies ssh-rsa and ssh-dss signatures (SHA-1)
    sshd.setSignatureFactories(List.of(BuiltinSignatures.rsa, BuiltinSignatures.dsa));
    sshd.setPasswordAuthenticator((user, pw, session) -> "alice".equals(user) && "secret".equals(pw));
    sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
    sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
    sshd.start();
  }

  public void hostKey(String algorithm, int bits) {
    SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider();
    keys.setAlgorithm(algorithm);
    keys.setKeySize(bits);
    sshd.setKeyPairProvider(keys);
  }

  public int port() {
    return sshd.getPort();
  }

  public void close() throws Exception {
    // stop(true) stops immediately instead of waiting for open sessions to close.
    sshd.stop(true);
  }
}
