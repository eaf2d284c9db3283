/*
 * Checks the header tab that MainActivity shows first: a three-column grid of avatar pictures
 * loaded over HTTP, five list buttons that swap the title and the grid, a full-size viewer opened
 * by tapping a cell, and the login area. Image loading is asynchronous, so tests wait for a
 * drawable before relying on a cell or the viewer.
 */
package com.bralerix.facedesign;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.facedesign.activity.HeaderActivity;
import com.bralerix.facedesign.activity.MainActivity;
import com.bralerix.facedesign.activity.OrderActivity;
import com.bralerix.facedesign.fragment.HeaderFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HeaderTabTest extends AppTest {

    /**
     * findViewHolderForAdapterPosition gives null for a position with no bound holder, so calling
     * this too early throws NullPointerException.
     */
    static ImageView cell(RecyclerView grid, int position) {
        return (ImageView) grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theGridShowsAvatarsFromThePictureServer() throws Exception {
        MainActivity main = startMain();
        RecyclerView grid = (RecyclerView) view(main, R.id.rcv_pic);
        assertEquals(3, ((androidx.recyclerview.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        await(() -> cell(grid, 0).getDrawable() != null);
        assertEquals("http://127.0.0.1:18040/wp-content/uploads/hzx1.jpeg", main.mHeaderFragment.picUrls.get(0));
    }

    @Test
    public void theFiveListsSwitchTitleAndGrid() throws Exception {
        MainActivity main = startMain();
        HeaderFragment header = main.mHeaderFragment;
        int[] buttons = {R.id.tv_hot, R.id.tv_personality, R.id.tv_girl, R.id.tv_cute, R.id.tv_latest};
        String[] titles = {"最热头像", "个性头像", "女生头像", "可爱头像", "最新头像"};
        // The three arrays run in parallel: entry i of buttons, titles and last belong to one
        // list, and last holds the file name expected as that list's final url.
        String[] last = {"hzr138.jpeg", "hgx106.jpeg", "hql231.jpg", "hka62.jpeg", "hzx128.jpeg"};
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            assertEquals(titles[i], ((TextView) view(main, R.id.tv_title)).getText().toString());
            // The adapter count locates the final loaded url, so each list is checked at its own
            // end rather than at a fixed index.
            int count = header.adapter.getItemCount();
            assertTrue(header.picUrls.get(count - 1).endsWith("/" + last[i]));
        }
    }

    @Test
    public void aTappedAvatarOpensLargeClosesOnTapAndSavesToTheAlbum() throws Exception {
        MainActivity main = startMain();
        RecyclerView grid = (RecyclerView) view(main, R.id.rcv_pic);
        cell(grid, 1).performClick();
        Intent intent = nextStarted();
        // The tapped cell's url from picUrls is passed to HeaderActivity as the headerPath extra.
        assertEquals(main.mHeaderFragment.picUrls.get(1), intent.getStringExtra("headerPath"));
        HeaderActivity header = Robolectric.buildActivity(HeaderActivity.class, intent).setup().get();
        ImageView picture = header.findViewById(R.id.iv_pic);
        await(() -> picture.getDrawable() != null);

        header.findViewById(R.id.tv_save).performClick();
        await(() -> "已保存系统相册".equals(toast()));
        // Saving inserts into the external images collection under the picture's own file name.
        assertTrue(shadowOf(header.getContentResolver()).getInsertStatements().stream().anyMatch(
            s -> s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                && "hzx2.jpeg".equals(s.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME))));

        // Tapping the picture itself closes the viewer.
        picture.performClick();
        assertTrue(header.isFinishing());
    }

    @Test
    public void theLoginAreaAsksForWeChatLoginThenOpensTheOrderScreen() throws Exception {
        MainActivity main = startMain();
        // With no nickname stored, the login area sets loginType to 1 and shows a popup holding
        // the B0 button; with a nickname, it opens the order screen.
        click(main, R.id.rl_login_area);
        assertEquals(1, pref("user_data", "loginType"));
        assertTrue(main.mHeaderFragment.loginPopup.isShowing());
        assertNotNull(main.mHeaderFragment.loginPopup.getContentView().findViewById(R.id.B0));

        pref("user_data", "nickname", "小明");
        click(main, R.id.rl_login_area);
        assertEquals(OrderActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
