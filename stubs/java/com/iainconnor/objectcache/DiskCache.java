// Stand-in for com.iainconnor.objectcache.DiskCache (ObjectCache library, not served by any registry here):
// a size-bounded store of strings, one file per key in a directory, written from what ObjectCacheWrapper calls.
package com.iainconnor.objectcache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;

public class DiskCache {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String VERSION_FILE = "cache.version";
    private static final String ENTRY_SUFFIX = ".entry";

    private final File directory;
    private final long maxSize;

    /**
     * @param directory where the entries are kept (created if needed)
     * @param appVersion entries written by another app version are dropped
     * @param maxSize the most bytes the entries may take together; the least recently written go first
     */
    public DiskCache(File directory, int appVersion, int maxSize) throws IOException {
        this.directory = directory;
        this.maxSize = maxSize;

        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create cache directory " + directory);
        }
        File versionFile = new File(directory, VERSION_FILE);
        String version = String.valueOf(appVersion);
        if (!versionFile.exists() || !version.equals(read(versionFile))) {
            clear();
            write(versionFile, version);
        }
    }

    public synchronized boolean contains(String key) {
        return fileFor(key).exists();
    }

    /**
     * @return the stored value, or null if there is none
     */
    public synchronized String getValue(String key) throws IOException {
        File file = fileFor(key);
        return file.exists() ? read(file) : null;
    }

    public synchronized void setKeyValue(String key, String value) throws IOException {
        File file = fileFor(key);
        File tmp = new File(directory, file.getName() + ".tmp");
        write(tmp, value);
        if (file.exists() && !file.delete() || !tmp.renameTo(file)) {
            throw new IOException("Cannot write cache entry " + file);
        }
        trimToSize();
    }

    public synchronized void remove(String key) {
        fileFor(key).delete();
    }

    public synchronized void clear() {
        for (File file : entries()) {
            file.delete();
        }
    }

    private void trimToSize() {
        File[] files = entries();
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && size > maxSize; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }

    private File[] entries() {
        File[] files = directory.listFiles();
        if (files == null) {
            return new File[0];
        }
        int n = 0;
        for (File file : files) {
            if (file.getName().endsWith(ENTRY_SUFFIX)) {
                files[n++] = file;
            }
        }
        return Arrays.copyOf(files, n);
    }

    private File fileFor(String key) {
        try {
            return new File(directory, URLEncoder.encode(key, "UTF-8") + ENTRY_SUFFIX);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, UTF_8);
        } finally {
            in.close();
        }
    }

    private static void write(File file, String value) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(value.getBytes(UTF_8));
        } finally {
            out.close();
        }
    }
}
