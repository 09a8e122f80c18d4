/*
 * Drives the SFTP utility's command-line entry point against the shared in-process SSH server,
 * both for uploads (PUT) and for downloads (GET). Some tests narrow or replace server behaviour:
 * one key exchange, cipher and host key per case, a version reply without extensions, or reads cut
 * short. The subsystem and file accessor changes are undone in finally blocks because the server
 * outlives each test. Results are checked by reading the file on the other side: the server root
 * after an upload, the temporary folder after a download.
 */
package oracle.xdo.delivery.ssh2.sftp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.List;
import java.util.Random;
import java.util.Set;

import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.SshTestServer;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.sftp.server.FileHandle;
import org.apache.sshd.sftp.server.SftpFileSystemAccessor;
import org.apache.sshd.sftp.server.SftpSubsystem;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.sshd.sftp.server.SftpSubsystemProxy;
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

  /**
   * Host, port, user, password, method, remote path and local path go to main in this order; alice
   * and secret are the credentials the server accepts, as the successful uploads show.
   */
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
    // Only the one named key exchange is left on the server, transformed through DH2KEX, so the
    // client must negotiate exactly that algorithm or the upload fails.
    server.sshd.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false,
        List.of(BuiltinDHFactories.fromFactoryName(kex)), ServerBuilder.DH2KEX));
    server.sshd.setCipherFactories(List.of(BuiltinCiphers.fromFactoryName(cipher)));
    // DSA keys are generated at 1024 bits and RSA keys at 2048 bits.
    server.hostKey(hostKey, "DSA".equals(hostKey) ? 1024 : 2048);
    // The combination serves as both file name and content, so each case writes its own file and a
    // leftover from an earlier case cannot pass the check.
    String name = kex + "." + cipher + "." + hostKey;
    run("PUT", "/" + name, Files.writeString(tmp.resolve(name), name));
    assertEquals(name, Files.readString(server.root.resolve(name)));
  }

  // the server's version reply carries no extension pair, as SFTP allows
  @Test void uploadsWhenVersionReplyHasNoExtensions() throws Exception {
    server.sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory() {
      @Override public Command createSubsystem(ChannelSession channel) throws IOException {
        return new SftpSubsystem(channel, this) {
          // With an empty body nothing is appended to the reply buffer where the extension pairs
          // would go.
          @Override protected void appendExtensions(Buffer buffer, String supportedVersions) {
          }
        };
      }
    }));
    try {
      run("PUT", "/plain.txt", Files.writeString(tmp.resolve("plain.txt"), "plain"));
    } finally {
      server.sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
    }
    assertEquals("plain", Files.readString(server.root.resolve("plain.txt")));
  }

  @Test void downloadsFile() throws Exception {
    // Seeded random bytes make any dropped, repeated or reordered chunk show up as a mismatch in
    // the byte comparison.
    byte[] data = new byte[100000];
    new Random(3).nextBytes(data);
    Files.write(server.root.resolve("get.bin"), data);
    run("GET", "/get.bin", tmp.resolve("got.bin"));
    assertArrayEquals(data, Files.readAllBytes(tmp.resolve("got.bin")));
  }

  // the server answers each read with at most 4096 bytes, fewer than asked for, as SFTP allows
  @Test void downloadsFileInShortReads() throws Exception {
    byte[] data = new byte[50000];
    new Random(5).nextBytes(data);
    Files.write(server.root.resolve("short.bin"), data);
    // The cast relies on the first registered subsystem factory being the SFTP one, so its file
    // accessor can be swapped without rebuilding the server.
    SftpSubsystemFactory sftp = (SftpSubsystemFactory) server.sshd.getSubsystemFactories().get(0);
    sftp.setFileSystemAccessor(new SftpFileSystemAccessor() {
      @Override public SeekableByteChannel openFile(SftpSubsystemProxy subsystem, FileHandle fileHandle, Path file,
          String handle, Set<? extends OpenOption> options, FileAttribute<?>... attrs) throws IOException {
        // Every file the server opens is wrapped, so each read it serves returns at most 4096
        // bytes; 50000 bytes then take at least 13 reads, 12 of 4096 and one of 848.
        return new ShortReads(SftpFileSystemAccessor.super.openFile(subsystem, fileHandle, file, handle, options, attrs));
      }
    });
    try {
      run("GET", "/short.bin", tmp.resolve("short.bin"));
    } finally {
      // DEFAULT restores full reads for the tests that follow.
      sftp.setFileSystemAccessor(SftpFileSystemAccessor.DEFAULT);
    }
    assertArrayEquals(data, Files.readAllBytes(tmp.resolve("short.bin")));
  }

  /** A file channel that reads at most 4096 bytes at a time. */
  static class ShortReads implements SeekableByteChannel {
    /**
     * The wrapped channel; every operation except read passes straight through to it.
     */
    final SeekableByteChannel ch;
    ShortReads(SeekableByteChannel ch) { this.ch = ch; }
    public int read(ByteBuffer dst) throws IOException {
      // The slice shares content with dst but has its own position and limit, starting at dst's
      // position, so capping its limit at 4096 caps the read without touching dst's limit.
      ByteBuffer part = dst.slice();
      part.limit(Math.min(part.limit(), 4096));
      int n = ch.read(part);
      // Only the slice's position moved, so dst's position is advanced by hand; on 0 or on -1 at
      // end of file it stays put and n is returned as is.
      if (n > 0)
        dst.position(dst.position() + n);
      return n;
    }
    public int write(ByteBuffer src) throws IOException { return ch.write(src); }
    public long position() throws IOException { return ch.position(); }
    public SeekableByteChannel position(long p) throws IOException { ch.position(p); return this; }
    public long size() throws IOException { return ch.size(); }
    public SeekableByteChannel truncate(long size) throws IOException { ch.truncate(size); return this; }
    public boolean isOpen() { return ch.isOpen(); }
    public void close() throws IOException { ch.close(); }
  }

  @Test void downloadOfMissingFileFails() throws Exception {
    // A GET of a path absent from the server root has to end in an SshException from main.
    assertThrows(SshException.class, () -> run("GET", "/missing.bin", tmp.resolve("missing.bin")));
  }
}
