/*
 * Reads and writes whole files and streams as UTF-8 text. writeToFile creates missing parent
 * folders and overwrites existing files, readFromFile returns null instead of throwing, and
 * readFromStream always closes the stream it is given.
 */
package com.obrilio.nagrand.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文本文件与输入流的读写（UTF-8）
 */
public final class IOUtil {

    private static final String CHARSET = "UTF-8";

    /**
     * 写入文本文件，目录不存在时创建，已有文件被覆盖
     * @param path 文件路径
     * @param text 文本
     * @return path
     */
    public static String writeToFile(String path, String text) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // A parent that already exists is left alone; if mkdirs fails, IOException is thrown
        // before the file is opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("can not create folder " + parent);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            // A null text writes an empty file instead of throwing.
            out.write(text == null ? new byte[0] : text.getBytes(CHARSET));
        } finally {
            out.close();
        }
        return path;
    }

    /**
     * 读取文本文件
     * @param path 文件路径
     * @return 文本，文件不存在或读取失败时为 null
     */
    public static String readFromFile(String path) {
        // A null path, a missing path or a directory returns null before any stream is opened.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            return readFromStream(new FileInputStream(path));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取输入流中的全部文本，读完后关闭该流
     * @param in 输入流
     * @return 文本
     */
    public static String readFromStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies up to 8192 bytes per read and stops once read returns -1; a return of 0 would
            // also end the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), CHARSET);
        } finally {
            in.close();
        }
    }
}
