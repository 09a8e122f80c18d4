/*
 * Holds a zip archive, stored in a Cache, as an editable set of entries. The constructor unpacks
 * each entry into its own Cache and keys it by path in two sorted maps; every edit updates both
 * maps and then rewrites the whole archive into zipCache. The two maps therefore always share the
 * same keys, and entries are written back in path order. Trashing moves an entry under the trash/
 * prefix, and emptyTrash drops those entries during the rewrite. close only clears zipCache; after
 * that, every public method except close throws IllegalStateException.
 */
package oracle.xdo.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipFile
{
  /**
   * Path prefix for trashed entries; compress(true) drops every entry whose path starts with it.
   */
  private static final String TRASH_FOLDER = "trash/";

  /**
   * Backing store for the archive bytes; null marks the archive as closed, while each entry's data
   * stays in resourceCaches.
   */
  protected Cache zipCache = null;

  /**
   * Keyed by entry path; the TreeMap ordering fixes the order in which compress writes entries.
   */
  private SortedMap<String, ZipEntry> zipEntries = null;
  /**
   * Holds each entry's uncompressed bytes under the same key as zipEntries; directory entries map
   * to null.
   */
  private SortedMap<String, Cache> resourceCaches = null;

  public ZipFile(Cache zipCache) throws IOException {
    this.zipCache = zipCache;

    zipEntries = new TreeMap<String, ZipEntry>();
    resourceCaches = new TreeMap<String, Cache>();

    // Must run after both maps exist, because it fills them.
    decompress();
  }

  public String getName() {
    if (zipCache==null) {
      throw new IllegalStateException("Zip file is already closed.");
    }
    return zipCache.getName();
  }

  public int size() {
    if (zipCache==null) {
      throw new IllegalStateException("Zip file is already closed.");
    }
    return zipEntries.size();
  }

  /**
   * Closes the zip file.
   * <br>Note: Once the file is closed, it is no longer possible to obtain
   * streams for its component entries.
   */
  public void close() throws IOException {
    // Releases nothing else; entry data stays in resourceCaches until this object is discarded.
    zipCache = null;
  }

  protected void finalize() throws IOException {
    if (zipCache!=null) {
      close();
    }
  }

  public Iterator<ZipEntry> entries() {
    if (zipCache==null) {
      throw new IllegalStateException("Zip file is already closed.");
    }
    // Values come in ascending path order because zipEntries is a TreeMap.
    return zipEntries.values().iterator();
  }

  public ZipEntry getEntry(String zipPath) {
    if (zipCache==null) {
      throw new IllegalStateException("Zip file is already closed.");
    }
    return zipEntries.get(zipPath);
  }

  public InputStream getInputStream(ZipEntry entry) throws IOException {
    if (zipCache==null) {
      throw new IllegalStateException("Zip file is already closed.");
    }

    String zipPath = entry.getName();
    if (!zipEntries.containsKey(zipPath)) {
      throw new RuntimeException("Resource not found.");
    }

    Cache resourceCache = resourceCaches.get(zipPath);
    return new CacheInputStream(resourceCache);
  }

  public void createFolder(String zipPath) throws IOException {
    if (zipCache==null) {
      throw new IllegalStateException("Zip file is already closed.");
    }

    // Adding the trailing slash makes "img" and "img/" the same folder, so the existence check
    // catches both forms.
    if (!zipPath.endsWith("/")) {
      zipPath = zipPath + "/";
    }

    if (zipEntries.containsKey(zipPath)) {
      throw new RuntimeException("Resource already exists.");
    }

    ZipEntry zipEntry = new ZipEntry(zipPath);
    zipEntries.put(zipPath, zipEntry);
    // The zip path ends in '/' so that ZipEntry.isDirectory() is true and compress() reads no
    // Cache for it.
    resourceCaches.put(zipPath, null);

    compress(false);
  }

  public void writeEntry
  (String zipPath,
   final InputStream is,
   boolean overwrite)
    throws IOException
  {
    if (zipCache==null) {
      throw new IllegalStateException("Zip file is already closed.");
    }

    // With overwrite set, the old entry and its Cache are simply replaced under the same key in
    // both maps.
    if (!overwrite && zipEntries.containsKey(zipPath)) {
      throw new RuntimeException("Resource already exists.");
    }

    // A new ZipEntry carries only the name, so no metadata from an overwritten entry survives.
    ZipEntry zipEntry = new ZipEntry(zipPath);
    Cache resourceCache = new Cache();

    OutputStream os = null;
    try {
      os = new CacheOutputStream(resourceCache);

      int bytes = 0;
      byte[] buffer = new byte[2048];
      // Copies until the stream ends; the caller keeps ownership of is, which is not closed here.
      while ((bytes=is.read(buffer, 0, buffer.length))!=-1) {
        os.write(buffer, 0, bytes);
      }
    } finally {
      if (os!=null) {
        os.close();
      }
    }

    // The maps change only after the copy finishes, so an exception while reading leaves the entry
    // set as it was.
    zipEntries.put(zipPath, zipEntry);
    resourceCaches.put(zipPath, resourceCache);

    compress(false);
  }

  public void moveEntry
  (String zipPath,
   String destPath,
   boolean overwrite)
    throws IOException
  {
    if (zipCache==null) {
      throw new IllegalStateException("Zip file is already closed.");
    }

    if (!zipEntries.containsKey(zipPath)) {
      throw new RuntimeException("Resource not found.");
    }
    if (!overwrite && zipEntries.containsKey(destPath)) {
      throw new RuntimeException("Resource already exists.");
    }

    // The same Cache moves without copying; a new ZipEntry is needed because an entry's name is
    // fixed, and its time and comment are carried over.
    ZipEntry oldZipEntry = zipEntries.remove(zipPath);
    Cache resourceCache = resourceCaches.remove(zipPath);

    ZipEntry newZipEntry = new ZipEntry(destPath);
    newZipEntry.setTime(oldZipEntry.getTime());
    newZipEntry.setComment(oldZipEntry.getComment());

    zipEntries.put(destPath, newZipEntry);
    resourceCaches.put(destPath, resourceCache);

    compress(false);
  }

  public void copyEntry
  (String zipPath,
   String destPath,
   boolean overwrite)
    throws IOException
  {
    if (zipCache==null) {
      throw new IllegalStateException("Zip file is already closed.");
    }

    if (!zipEntries.containsKey(zipPath)) {
      throw new RuntimeException("Resource not found.");
    }
    if (!overwrite && zipEntries.containsKey(destPath)) {
      throw new RuntimeException("Resource already exists.");
    }

    ZipEntry oldZipEntry = zipEntries.get(zipPath);
    Cache oldResourceCache = resourceCaches.get(zipPath);

    ZipEntry newZipEntry = new ZipEntry(destPath);
    newZipEntry.setTime(oldZipEntry.getTime());
    newZipEntry.setComment(oldZipEntry.getComment());

    // Unlike moveEntry, the bytes are duplicated into a new Cache, so the two paths never share
    // one.
    Cache newResourceCache = new Cache();

    InputStream is = null;
    OutputStream os = null;
    try {
      is = new CacheInputStream(oldResourceCache);
      os = new CacheOutputStream(newResourceCache);

      int bytes = 0;
      byte[] buffer = new byte[2048];
      while ((bytes=is.read(buffer, 0, buffer.length))!=-1) {
        os.write(buffer, 0, bytes);
      }
    } finally {
      if (is!=null) {
        is.close();
      }
      if (os!=null) {
        os.close();
      }
    }

    zipEntries.put(destPath, newZipEntry);
    resourceCaches.put(destPath, newResourceCache);

    compress(false);
  }

  public void deleteEntry(String zipPath) throws IOException {
    if (zipCache==null) {
      throw new IllegalStateException("Zip file is already closed.");
    }

    if (!zipEntries.containsKey(zipPath)) {
      throw new RuntimeException("Resource not found.");
    }

    zipEntries.remove(zipPath);
    resourceCaches.remove(zipPath);

    compress(false);
  }

  public void trashEntry(String zipPath) throws IOException {
    // For "a/b.xml" the entry becomes "trash/a/b.xml", keeping its data, time and comment.
    String destPath = "trash/" + zipPath;

    if (zipCache==null) {
      throw new IllegalStateException("Zip file is already closed.");
    }

    if (!zipEntries.containsKey(zipPath)) {
      throw new RuntimeException("Resource not found.");
    }

    ZipEntry oldZipEntry = zipEntries.remove(zipPath);
    Cache resourceCache = resourceCaches.remove(zipPath);

    ZipEntry newZipEntry = new ZipEntry(destPath);
    newZipEntry.setTime(oldZipEntry.getTime());
    newZipEntry.setComment(oldZipEntry.getComment());

    zipEntries.put(destPath, newZipEntry);
    resourceCaches.put(destPath, resourceCache);

    compress(false);
  }

  public void untrashEntry(String zipPath) throws IOException {
    // Takes the path as it was before trashing, so "a/b.xml" restores "trash/a/b.xml".
    String oldZipPath = "trash/" + zipPath;

    if (zipCache==null) {
      throw new IllegalStateException("Zip file is already closed.");
    }

    if (!zipEntries.containsKey(oldZipPath)) {
      throw new RuntimeException("Resource not found.");
    }

    ZipEntry oldZipEntry = zipEntries.remove(oldZipPath);
    Cache resourceCache = resourceCaches.remove(oldZipPath);

    ZipEntry newZipEntry = new ZipEntry(zipPath);
    newZipEntry.setTime(oldZipEntry.getTime());
    newZipEntry.setComment(oldZipEntry.getComment());

    zipEntries.put(zipPath, newZipEntry);
    resourceCaches.put(zipPath, resourceCache);

    compress(false);
  }

  /**
   * Trashed entries are left out of the rewritten archive and removed from the maps.
   */
  public void emptyTrash() throws IOException {
    if (zipCache==null) {
      throw new IllegalStateException("Zip file is already closed.");
    }

    compress(true);
  }

  /**
   * Recompresses every entry from the maps on each call, overwriting zipCache with a complete new
   * archive.
   */
  private void compress(boolean deleteTrashFolder) throws IOException {
    ZipOutputStream zos = null;
    try {
      zos = new ZipOutputStream(new CacheOutputStream(zipCache));

      Iterator<String> keyItr = zipEntries.keySet().iterator();
      while (keyItr.hasNext()) {
        String zipPath = keyItr.next();

        if (deleteTrashFolder && zipPath.startsWith(TRASH_FOLDER)) {
          // Removal goes through the iterator, because removing from zipEntries directly while
          // iterating its key set would throw ConcurrentModificationException.
          keyItr.remove();
          resourceCaches.remove(zipPath);
          continue;
        }

        ZipEntry zipEntry = zipEntries.get(zipPath);
        Cache resourceCache = resourceCaches.get(zipPath);
        // Entries read from an archive keep the compressed size recorded there; setting it to -1
        // lets ZipOutputStream compute the new size instead of rejecting a mismatch, while STORED
        // entries keep the sizes that method requires.
        if (zipEntry.getMethod() != ZipEntry.STORED) {
          zipEntry.setCompressedSize(-1);
        }

        zos.putNextEntry(zipEntry);

        // Directory entries have a null Cache and get no data, only the header.
        if (!zipEntry.isDirectory()) {
          InputStream is = null;
          try {
            is = new CacheInputStream(resourceCache);
          
            int bytes = 0;
            byte[] buffer = new byte[2048];
            while ((bytes=is.read(buffer, 0, buffer.length))!=-1) {
              zos.write(buffer, 0, bytes);
            }
          } finally {
            if (is!=null) {
              is.close();
            }
          }
        }

        zos.closeEntry();
      }
    } finally {
      if (zos!=null) {
        zos.close();
      }
    }
  }

  private void decompress() throws IOException {
    ZipInputStream zcis = null;
    try {
      zcis = new ZipInputStream(new CacheInputStream(zipCache));

      while (true) {
        // ZipInputStream.read returns -1 at the end of the current entry, so the inner loop copies
        // exactly one entry per pass.
        ZipEntry zipEntry = zcis.getNextEntry();
        if (zipEntry==null) {
          break;
        }

        // Directories keep a null Cache, matching what createFolder stores.
        Cache resourceCache = null;

        if (!zipEntry.isDirectory()) {
          resourceCache = new Cache();

          OutputStream os = null;
          try {
            os = new CacheOutputStream(resourceCache);
            
            int bytes = 0;
            byte[] buffer = new byte[2048];
            while ((bytes=zcis.read(buffer))!=-1) {
              os.write(buffer, 0, bytes);
            }
          } finally {
            if (os!=null) {
              os.close();
            }
          }
        }

        String zipPath = zipEntry.getName();
        // A later entry with the same name replaces an earlier one in both maps.
        zipEntries.put(zipPath, zipEntry);
        resourceCaches.put(zipPath, resourceCache);

        zcis.closeEntry();
      }
      
    } finally {
      if (zcis!=null) {
        zcis.close();
      }
    }
  }
}
