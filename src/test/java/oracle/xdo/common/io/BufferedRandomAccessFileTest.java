/*
 * Drives BufferedRandomAccessFile with a 16-byte buffer through writes and reads that cross buffer
 * boundaries. It then reopens the file with RandomAccessFile to check that the buffered bytes
 * reached disk once the file was closed.
 */
package oracle.xdo.common.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BufferedRandomAccessFileTest
{
  @Test
  void readsAndWritesAcrossBufferBoundaries(@TempDir File dir) throws Exception
  {
    File f = new File(dir, "b.bin");
    byte[] big = new byte[40];
    for (int i = 0; i < big.length; i++)
      big[i] = (byte)i;
    try (BufferedRandomAccessFile raf = new BufferedRandomAccessFile(f, "rw", 16))
    {
      for (int i = 0; i < 10; i++)
        raf.writeInt(i * 1000);   // 40 bytes through a 16-byte buffer
      raf.write(big);             // larger than the buffer: written directly
      raf.seek(14);
      raf.writeInt(0x01020304);   // overwrite across the first boundary
      assertEquals(80, raf.length());
      raf.seek(12);
      // The int at 12 was 3000 (00 00 0B B8), and bytes 14 and 15 now hold 01 02, giving 0x0102.
      // The int at 16 was 4000 (00 00 0F A0) and now starts with 03 04.
      assertEquals(0x0102, raf.readInt());
      assertEquals(0x03040FA0, raf.readInt());
      raf.seek(44);
      // Offset 44 holds big[4] to big[7], so the direct write landed at 40, right after the ten
      // ints.
      assertEquals(0x04050607, raf.readInt());
      byte[] b = new byte[20];
      raf.seek(60);
      raf.readFully(b);
      assertEquals(20, b[0]);
      assertEquals(39, b[19]);
      // Bytes 60 to 79 are big[20] to big[39], and the next read, at the 80-byte end, returns -1.
      assertEquals(-1, raf.read());
    }
    try (RandomAccessFile plain = new RandomAccessFile(f, "r"))
    {
      plain.seek(16);
      assertEquals(0x03040FA0, plain.readInt());
      assertEquals(80, plain.length());
    }
  }
}
