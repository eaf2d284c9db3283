/*
 * Provides two Robolectric shadows for the test run. One decodes a file-descriptor image source by
 * reading the descriptor as a stream. The other records the bitmap handed to WallpaperManager in a
 * static field that tests can inspect.
 */
package com.bralerix.facedesign;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/** Host fixes: where Robolectric 4.18.1 falls short on SDK 35 (robolectric.properties loads them). */
public class HostShadows {

    /**
     * ImageDecoder's file-descriptor source is shadowed only in its pre-35 form, so decoding a
     * file (as MediaStore.Images.Media.insertImage does) finds no decoder: read it as a stream.
     */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            // The descriptor is wrapped in a FileInputStream, and the 8192-byte array is the read
            // buffer handed to the stream decoder.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], src);
        }
    }

    /**
     * Robolectric's own WallpaperManager shadow names a class SDK 35 lacks and cannot load: this
     * one keeps the wallpaper that was set.
     */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Static, so it keeps the last bitmap set by any instance until another call replaces it.
         */
        public static Bitmap bitmap;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which, int userId) {
            Wallpaper.bitmap = bitmap;
            // Returns 1 whatever is passed; the crop hint, backup flag, which and userId are
            // ignored.
            return 1;
        }
    }
}
