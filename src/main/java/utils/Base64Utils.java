/*
 * Converts between bytes and Base64 text: encode produces a single unbroken line, and decodeToFile
 * writes the decoded bytes to a path and reports whether that succeeded.
 */
package utils;

import android.util.Base64;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base64 编解码工具
 */
public class Base64Utils {

    public static String encode(byte[] data) {
        // NO_WRAP leaves out the line breaks that the DEFAULT flag inserts every 76 characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * 将Base64字符串解码后写入文件
     */
    public static boolean decodeToFile(String base64, String filePath) {
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
            return true;
        } catch (IOException | IllegalArgumentException e) {
            Log.e("Base64Utils", "decodeToFile: " + e.getMessage());
            return false;
        }
    }
}
