/*
 * Image file helpers. One reads a whole file into memory. The other shares a Bitmap: it writes the
 * image as a JPEG into the app's external files folder and offers it to other apps in a chooser
 * through a FileProvider content URI.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 图片工具
 */
public class ImageUtils {

    /**
     * 读取文件的全部字节
     */
    public static byte[] readFileBytes(String path) throws IOException {
        // Throws IOException if the file is missing or unreadable; the entire file is held in
        // memory.
        return Files.readAllBytes(new File(path).toPath());
    }

    /**
     * 将图片保存为文件，通过 FileProvider 分享
     */
    public static void shareImage(Context context, Bitmap bitmap, String name) {
        // The name gets a .jpg suffix, and an existing file with that name is overwritten.
        File file = new File(context.getExternalFilesDir(null), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the most detail; JPEG drops any transparency.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e("ImageUtils", "shareImage: " + e.getMessage());
            // Nothing is shared if writing the file failed.
            return;
        }
        // The authority must match the provider declared in the manifest, package name plus
        // .fileprovider, and the folder must be among its paths, or this call throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the URI without holding a storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "分享"));
    }
}
