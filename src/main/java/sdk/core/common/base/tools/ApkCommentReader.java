/*
 * Reads the comment that a zip (and so an apk) can carry at its end, using a single read of the
 * file's tail.
 */
package sdk.core.common.base.tools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 读取apk(zip)文件末尾的注释
 */
public class ApkCommentReader {

    /**
     * 在文件末尾查找 end of central directory 记录(0x06054b50)，返回其后的注释，没有注释时返回空字符串。
     */
    public static String readZipComment(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            long length = raf.length();
            // 记录22字节，注释最长65535字节
            int size = (int) Math.min(length, 22 + 65535);
            byte[] buffer = new byte[size];
            // When the file is shorter than 22 + 65535 bytes, size equals its length and the read
            // starts at offset 0. A file under 22 bytes skips the loop and throws.
            raf.seek(length - size);
            raf.readFully(buffer);
            // The scan runs backwards from the last offset where a 22-byte record fits, so the
            // record nearest the end is found first. The comment length is a little-endian value
            // at bytes 20 and 21 of the record.
            for (int i = size - 22; i >= 0; i--) {
                if (buffer[i] == 0x50 && buffer[i + 1] == 0x4b && buffer[i + 2] == 0x05 && buffer[i + 3] == 0x06) {
                    int commentLength = (buffer[i + 20] & 0xff) | ((buffer[i + 21] & 0xff) << 8);
                    // The comment must end exactly at the end of the file, which rejects signature
                    // bytes that happen to appear inside a comment. For example, in a 100-byte
                    // buffer with a 10-byte comment, the record at offset 68 matches because 68 +
                    // 22 + 10 = 100.
                    if (i + 22 + commentLength == size) {
                        return new String(buffer, i + 22, commentLength, "UTF-8");
                    }
                }
            }
            throw new IOException("not a zip file");
        } finally {
            raf.close();
        }
    }
}
