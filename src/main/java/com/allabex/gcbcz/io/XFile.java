/*
 * Static helpers for files in the app cache directory, content URIs and streams: reading bytes and
 * sizes, copying, writing, existence checks and recursive deletion. Most methods catch exceptions
 * and print them, then return null, 0 or false instead of throwing; the exceptions are
 * WriteInputStream, WriteSource and getRealPathFromURI. Copy and write methods close the streams
 * passed to them, so callers hand over ownership. Loaded with the class, SYSTEM_CACHE_PATH reads
 * App.Instance, so App.Instance must be set before XFile is first used. NewFile builds paths under
 * that directory; GetRealPathFromURI uses NewFile to hold content copied from a URI.
 */
package com.allabex.gcbcz.io;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.util.Closer;
import com.allabex.gcbcz.util.XString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okio.Buffer;
import okio.Okio;
import okio.Sink;
import okio.Source;

// 文件辅助类
public class XFile {

    public static final String IMAGE_TEMP = "gongchengbing_temp.jpg";

    // 系统的缓存存在路径
    public static final String SYSTEM_CACHE_PATH = App.Instance.getCacheDir().getPath();

    // 根据文件名构造缓存目录下的File对象
    public static File NewFile(String uniqueName) {
        // Only builds the File object; nothing is created on disk until a caller writes to it.
        return new File(SYSTEM_CACHE_PATH + File.separator + uniqueName);
    }

    // 根据文件名获得MIME-TYPE
    public static String GetMimeType(String fileName) {
        // Null comes back when the name has no extension or an empty one, or when MimeTypeMap does
        // not know the extension; for example "a.png" gives "png", then "image/png".
        String mime = null;

        // 获得文件的后缀
        String extension = GetExtension(fileName);

        if (!XString.IsEmpty(extension)) {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            mime = mimeTypeMap.getMimeTypeFromExtension(extension);
        }

        return mime;
    }

    // 获得文件的后缀
    public static String GetExtension(String fileName) {
        String extension = null;

        // The last dot wins, so "a.tar.gz" gives "gz", "name." gives "" and a name with no dot
        // gives null; a dot in a directory part also counts, so "d.v1/f" gives "v1/f".
        int dotPos = fileName.lastIndexOf('.');

        // 文件名后面带有点的时候才取
        if (0 <= dotPos) {
            extension = fileName.substring(dotPos + 1);
        }

        return extension;
    }

    // 根据URI获取文件的二进制内容
    public static byte[] GetBytesFromUri(Context context, Uri uri) {
        InputStream inputStream = null;
        byte[] bufferBytes = null;

        try {
            // Returns null straight away if the provider cannot open the URI, so no stream needs
            // closing on that path.
            inputStream = context.getContentResolver().openInputStream(uri);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Reads in 8096-byte chunks into memory until read returns -1, so the whole content is
            // held at once; a read failure returns null instead of partial bytes.
            byte[] buff = new byte[8096];
            int length = 0;
            while ((length = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, length);
            }
            bufferBytes = outputStream.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
            bufferBytes = null;
        } finally {
            Closer.Close(inputStream);
        }

        return bufferBytes;
    }

    // 根据文件的路径获取文件的二进制内容
    public static byte[] GetBytesFromPath(String path) {
        InputStream inputStream = null;
        byte[] bufferBytes = null;

        try {
            inputStream = new FileInputStream(new File(path));
            // The array is sized from available() and filled by one read call, and the stream is
            // closed in finally either way.
            bufferBytes = new byte[inputStream.available()];
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        try {
            inputStream.read(bufferBytes);
        } catch (IOException ex) {
            ex.printStackTrace();
            bufferBytes = null;
        } finally {
            Closer.Close(inputStream);
        }

        return bufferBytes;
    }

    // 根据URI获取文件的大小
    public static int GetSizeFromUri(Context context, Uri uri) {
        int size = 0;

        try {
            // Size is the stream's available() count, and 0 comes back both for an empty resource
            // and for a failure to open it.
            size = context.getContentResolver().openInputStream(uri).available();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return size;
    }

    // 得到 content uri 对应的文件
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        try {
            // Asks the provider for the single DATA column; getColumnIndexOrThrow throws if the
            // provider does not return that column, and finally still closes the cursor.
            String[] proj = {MediaStore.Images.Media.DATA};

            ContentResolver cp = App.Instance.getContentResolver();
            cursor = cp
                    .query(contentUri, proj, null, null, null);

            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            cursor.moveToFirst();

            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // 根据文件的路径获取文件的大小
    public static int GetSizeFromPath(String path) {
        int size = 0;

        try {
            // A missing or unreadable path gives 0 rather than an exception.
            size = new FileInputStream(new File(path)).available();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return size;
    }

    // 根据File对象获取文件的大小
    public static int GetSizeFromFile(File file) {
        int size = 0;

        // Checking exists() first means a null or missing file returns 0 without going through the
        // catch.
        if (null != file && file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                size = fis.available();
                fis.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return size;
    }

    // 清除文件目录
    public static void PurgeDirectory(File directory) {
        // Depth first: subdirectories are purged by recursion before plain files beside them are
        // deleted.
        if ((null != directory) && directory.exists()) {
            File[] files = directory.listFiles();

            // An empty or unlistable directory is left in place, because the method returns before
            // the final delete.
            if ((null == files) || files.length == 0) {
                return;
            }

            for (File file : files) {
                if (file.isDirectory()) {
                    PurgeDirectory(file);
                } else {
                    file.delete();
                }
            }

            // The directory is deleted last because File.delete fails on a directory that still
            // has entries.
            directory.delete();
        }
    }

    // 把一个输入流写到目标文件
    public static void WriteInputStream(File dstFile, InputStream inputStream) throws IOException {
        // FileOutputStream truncates an existing dstFile, and both streams are closed in finally
        // even when the copy throws, which is then passed to the caller.
        OutputStream outputStream = null;

        try {
            byte[] buff = new byte[8096];
            int readLength = 0;
            outputStream = new FileOutputStream(dstFile);

            while ((readLength = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, readLength);
            }
        } finally {
            Closer.Close(outputStream);
            Closer.Close(inputStream);
        }
    }

    public static void WriteSource(File dstFile, Source source) throws IOException {
        // The Okio sink truncates dstFile; both the sink and the given source are closed in
        // finally, so the caller must not reuse the source.
        Sink writer = Okio.sink(dstFile);

        try {
            Buffer buff = null;
            long readCount = 0;

            while (true) {
                // A fresh Buffer per pass takes at most 8 KiB from the source, and writer.write
                // drains exactly readCount bytes of it.
                buff = new Buffer();
                readCount = source.read(buff, 1024 * 8);

                // 读到末尾时返回 -1
                if (readCount <= 0) {
                    break;
                }

                writer.write(buff, readCount);
            }

            // Flush happens only after the loop ends normally; on an exception the sink is still
            // closed in finally.
            writer.flush();
        } finally {
            Closer.Close(writer);
            Closer.Close(source);
        }
    }

    // 本地文件是否存在
    public static boolean Exists(String localPath) {
        // A zero-length file counts as missing, so this returns true only for an existing file
        // with at least one byte.
        boolean exists = false;

        if (!XString.IsEmpty(localPath)) {
            File file = new File(localPath);

            if (file.exists() && (0 < file.length())) {
                exists = true;
            }
        }

        return exists;
    }

    // URI对应的文件是否存在
    public static boolean Exists(Context context, Uri uri) {
        // True only if the URI opens and reports at least one available byte; any exception, and a
        // null context or uri, give false.
        boolean exists = false;

        if ((null != context) && (null != uri)) {
            try {
                InputStream inputStream = context.getContentResolver().openInputStream(uri);

                if ((null != inputStream) && (0 != inputStream.available())) {
                    exists = true;
                }
            } catch (Exception ex) {
            }
        }

        return exists;
    }

    /**
     * Exceptions from reading or writing are caught and printed rather than passed on, and both
     * streams are closed in finally.
     */
    public static void CopyFile(InputStream inputStream, File dstFile) throws IOException {
        OutputStream fo = null;

        try {

            fo = new FileOutputStream(dstFile);
            byte[] buff = new byte[8096];
            int length = 0;
            while ((length = inputStream.read(buff)) != -1) {
                fo.write(buff, 0, length);
            }

            fo.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            Closer.Close(inputStream);
            Closer.Close(fo);
        }
    }

    /**
     * Same copy loop as the stream overload, but it opens the URI itself through the
     * ContentResolver and closes both streams.
     */
    public static void CopyFile(Context context, Uri uri, File dstFile) throws IOException {
        InputStream inputStream = null;
        OutputStream fo = null;

        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            fo = new FileOutputStream(dstFile);
            byte[] buff = new byte[8096];
            int length = 0;
            while ((length = inputStream.read(buff)) != -1) {
                fo.write(buff, 0, length);
            }

            fo.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            Closer.Close(inputStream);
            Closer.Close(fo);
        }
    }

    /**
     * On API 22 and above the content is copied into a new cache file named from the current time
     * and that file's path is returned, so each call leaves a file the caller must delete; older
     * levels query the DATA column instead, falling back to the URI's own path when the query
     * returns no cursor.
     */
    public static String GetRealPathFromURI(Uri contentURI) {
        String result = null;

        if (null != contentURI) {

            if (Build.VERSION.SDK_INT >= 22) {
                try {
                    File file = XFile.NewFile("gcb" + System.currentTimeMillis() + ".jpg");
                    if (file == null) {
                        Log.e("xht", "file temp is null");
                    } else {
                        XFile.CopyFile(App.Instance, contentURI, file);
                        result = file.getPath();
                        Log.e("xht", "file path is :" + result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Cursor cursor = App.Instance.getContentResolver().query(contentURI, new String[]{MediaStore.Images.Media.DATA}, null, null, null);

                if (null == cursor) {
                    result = contentURI.getPath();
                } else {
                    cursor.moveToFirst();
                    int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    result = cursor.getString(idx);
                    cursor.close();
                }
            }

        }

        return result;
    }

    /**
     * Stops and returns false at the first child that cannot be deleted, leaving the rest; a plain
     * file is deleted directly, and an unlistable directory is deleted without recursion.
     */
    public static boolean DeleteDirectory(File directory) {
        boolean result = false;

        if (null != directory) {
            if (directory.isDirectory()) {
                String[] files = directory.list();

                if (null == files) return directory.delete();

                boolean success;

                for (String s : files) {
                    success = DeleteDirectory(new File(directory, s));
                    if (!success) {
                        return result;
                    }
                }
            }

            result = directory.delete();
        }

        return result;
    }

    /**
     * mkdir creates only the last path component, so the parent must already exist; an existing
     * path is left as it is.
     */
    public static void NewFilePath(String path) {
        if (!XString.IsEmpty(path)) {
            File file = new File(path);

            if (!file.exists()) {
                file.mkdir();
            }
        }
    }

    // 把字符串写入已存在的文件
    public static void WriteFile(String fileName, String content) {
        // Writes only when both strings are non-empty and the file already exists; the file is
        // overwritten with content encoded by getBytes() in the platform default charset.
        if (!XString.IsEmpty(fileName) && !XString.IsEmpty(content)) {
            File file = new File(fileName);

            if (file.exists()) {
                OutputStream fo = null;

                try {
                    fo = new FileOutputStream(file);
                    fo.write(content.getBytes());
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    Closer.Close(fo);
                }
            }
        }
    }
}
