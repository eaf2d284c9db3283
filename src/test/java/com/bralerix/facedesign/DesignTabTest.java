/*
 * Drives the design tab of MainActivity through choosing a picture, generating an avatar, and
 * saving and sharing it. Media is registered under the MediaStore authority and answers every
 * query with one row holding the path of the photo that photo() downloads, so the picture list has
 * exactly one entry. Each test starts the main screen and opens the tab with openDesign. It then
 * presses buttons and checks toasts, preferences, started intents and the fragment's fields.
 * Preferences such as pay_result and design_time must be seeded before the click whose branch they
 * steer.
 */
package com.bralerix.facedesign;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.facedesign.activity.MainActivity;
import com.bralerix.facedesign.activity.OrderActivity;
import com.bralerix.facedesign.activity.PicListActivity;
import com.bralerix.facedesign.fragment.DesignFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DesignTabTest extends AppTest {

    /** The device's media store, holding one picture. */
    public static class Media extends ContentProvider {
        /**
         * Every row returns this path, and query reads it on each call, so it must be set before
         * the list screen queries the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor.addRow requires the array length to equal the column count, so this
            // works only when the caller projects exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports a JPEG type, whatever it points at.
            return "image/jpeg";
        }

        /**
         * Writes change nothing: insert returns no uri, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A photo on the device: a picture fetched from the stand-in picture server. */
    static String photo() throws Exception {
        // Lands in the app's external files dir, replacing a copy left by an earlier call, so each
        // caller gets a fresh download at the same path.
        File file = new File(app().getExternalFilesDir(null), "photo.jpg");
        // Opening the stream throws if nothing answers at the picture server, and that fails the
        // calling test.
        try (InputStream in = new URL("http://127.0.0.1:18040/wp-content/uploads/hzx3.jpeg").openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file.getPath();
    }

    static DesignFragment openDesign(MainActivity main) {
        // R.id.t is the tab button for the design page; the fragment field is read only after the
        // click has shown it.
        click(main, R.id.t);
        return main.mDesignFragment;
    }

    @Test
    public void choosingAPictureAsksForPhotoAccessThenListsTheDevicePictures() throws Exception {
        MainActivity main = startMain();
        DesignFragment design = openDesign(main);
        click(main, R.id.tv_select_pic);
        // The permission is not granted yet, so the first press shows a dialog, and only its
        // confirm button leads to the READ_MEDIA_IMAGES request.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES},
            shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // Granting the permission and registering the provider before the second press lets the
        // click go straight to PicListActivity instead of the dialog.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Media.path = photo();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        click(main, R.id.tv_select_pic);
        Intent request = nextStarted();
        assertEquals(PicListActivity.class.getName(), request.getComponent().getClassName());
        PicListActivity list = Robolectric.buildActivity(PicListActivity.class, request).setup().get();
        RecyclerView grid = list.findViewById(R.id.rv_pic);
        // The grid fills asynchronously, so the test waits until position 0 has a bound holder
        // before clicking it.
        await(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(list.isFinishing());
        // Result code 2 is passed back to the main screen through receiveResult, which hands the
        // chosen path to the fragment and loads it into headerImage.
        assertEquals(2, shadowOf(list).getResultCode());
        shadowOf(main).receiveResult(request, 2, shadowOf(list).getResultIntent());
        assertEquals(Media.path, design.imagePath);
        assertNotNull(design.headerImage.getDrawable());
    }

    @Test
    public void makingAnAvatarNeedsConsentPayAPictureAndANetwork() throws Exception {
        MainActivity main = startMain();
        DesignFragment design = openDesign(main);
        // With design_time false, the consent dialog appears and confirming it stores true, so
        // later presses skip consent.
        pref("header_data", "design_time", false);
        click(main, R.id.tv_generate_header);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(true, pref("header_data", "design_time"));
        assertEquals("请先选择图片", toast());

        click(main, R.id.tv_generate_header);
        // With no nickname in user_data, the pay button sets loginType to 1 and shows the login
        // popup; once a nickname exists, the same button opens OrderActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay).performClick();
        assertEquals(1, pref("user_data", "loginType"));
        assertTrue(design.loginPopup.isShowing());
        pref("user_data", "nickname", "小明");
        click(main, R.id.tv_generate_header);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay).performClick();
        assertEquals(OrderActivity.class.getName(), nextStarted().getComponent().getClassName());

        // With pay_result true there is no pay dialog, so the press checks first for a picture and
        // then for a network.
        pref("header_data", "pay_result", true);
        click(main, R.id.tv_generate_header);
        assertEquals("请先选择图片", toast());
        design.showSelectedImage(photo());
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(main, R.id.tv_generate_header);
        assertEquals("网络异常，请检查网络", toast());
    }

    @Test
    public void aPaidUserMakesSavesAndSharesTheAnimeAvatar() throws Exception {
        // Seeded before startMain so that the paid state holds from the moment the screen starts.
        pref("header_data", "pay_result", true);
        MainActivity main = startMain();
        DesignFragment design = openDesign(main);
        design.showSelectedImage(photo());
        click(main, R.id.tv_save);
        // Saving before any avatar exists is refused with a toast.
        assertEquals("请先制作头像", toast());

        click(main, R.id.tv_generate_header);
        // Generation finishes in the background and ends with a saved-locally toast, so the test
        // waits for that toast.
        await(() -> "已保存至本地".equals(toast()));
        // The result name follows header_data index: with no index stored the file is a0.jpg, and
        // the stored index then becomes 1.
        File result = new File(app().getExternalFilesDir(null), "header/a0.jpg");
        assertEquals(result.getPath(), design.resultPath);
        // The first two bytes, 0xFF 0xD8, are the JPEG start-of-image marker, so a JPEG was
        // written.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, java.util.Arrays.copyOf(Files.readAllBytes(result.toPath()), 2));
        assertEquals(1, pref("header_data", "index"));
        await(() -> design.headerImage.getDrawable() != null);

        click(main, R.id.tv_save);
        assertEquals("头像已保存至本地", toast());
        // Saving inserts a media row whose display name is the result file's name.
        assertTrue(shadowOf(main.getContentResolver()).getInsertStatements().stream()
            .anyMatch(s -> "a0.jpg".equals(s.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME))));
        click(main, R.id.tv_share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, and the stream on that intent is a FileProvider uri
        // for design.jpg.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.bralerix.facedesign.fileprovider/files/design.jpg", stream.toString());
    }

    @Test
    public void anAnswerWithoutAPictureShowsTheSizeLimitToast() throws Exception {
        pref("header_data", "pay_result", true);
        MainActivity main = startMain();
        DesignFragment design = openDesign(main);
        File notAPicture = new File(app().getExternalFilesDir(null), "notes.txt");
        Files.writeString(notAPicture.toPath(), "not a picture");
        // A text file given as the selected image sends generation down its failure path, and the
        // app answers with the size-limit toast.
        design.showSelectedImage(notAPicture.getPath());
        click(main, R.id.tv_generate_header);
        await(() -> "图片大小超出限制，最大为10M".equals(toast()));
    }
}
