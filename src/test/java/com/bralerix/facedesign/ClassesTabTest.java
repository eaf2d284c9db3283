/*
 * Robolectric tests of the category tab, its pages and the picture screen they open. They cover
 * the eleven tabs and the category picker, and loading, paging and refreshing a category grid.
 * They check the messages shown for empty, failed and offline pages. They also check saving,
 * setting as wallpaper and sharing a picture after the ad prompt. Pages fetch over real threads
 * from the servers that StartApp starts, so each wait is an await on a visible result.
 */
package com.bralerix.facedesign;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.facedesign.activity.MainActivity;
import com.bralerix.facedesign.activity.PicActivity;
import com.bralerix.facedesign.adapter.PaperAdapter;
import com.bralerix.facedesign.fragment.ClassesFragment;
import com.bralerix.facedesign.fragment.PicFragment;
import com.bralerix.facedesign.fragment.classes.GirlFragment;
import com.bralerix.facedesign.info.PicInfo;
import com.bralerix.facedesign.widget.BGARefreshLayout;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ClassesTabTest extends AppTest {

    /**
     * R.id.r is the bottom tab that shows the category fragment.
     */
    static ClassesFragment openClasses(MainActivity main) {
        click(main, R.id.r);
        return main.mClassesFragment;
    }

    static RecyclerView grid(PicFragment page) {
        return page.getView().findViewById(R.id.rv_pic);
    }

    /**
     * Reads the detail link of the picture at a grid position from the adapter's list.
     */
    static String href(PicFragment page, int position) {
        return ((PicInfo) ((PaperAdapter) grid(page).getAdapter()).list.get(position)).href;
    }

    /**
     * Reads the rendered size of a tab's custom text view, used to compare the selected tab with
     * an unselected one.
     */
    static float textSize(TabLayout tabs, int position) {
        return ((TextView) tabs.getTabAt(position).getCustomView().findViewById(android.R.id.text1)).getTextSize();
    }

    @Test
    public void elevenCategoryTabsTheSelectedOneLarger() throws Exception {
        MainActivity main = startMain();
        ClassesFragment classes = openClasses(main);
        // Detaching and reattaching rebuilds the fragment's view, checking that the tabs and the
        // first page come back.
        main.getSupportFragmentManager().beginTransaction().detach(classes).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(classes).commitNow();
        // One load fills a category page with 12 items.
        await(() -> ((RecyclerView) classes.viewPager.findViewById(R.id.rv_pic)).getAdapter().getItemCount() == 12);
        TabLayout tabs = classes.tabLayout;
        assertEquals(11, tabs.getTabCount());
        assertEquals("女生", tabs.getTabAt(0).getText().toString());
        assertEquals("歪脖", tabs.getTabAt(10).getText().toString());
        // Selecting a tab must move the pager to the same index and enlarge that tab's text.
        tabs.getTabAt(3).select();
        assertTrue(textSize(tabs, 3) > textSize(tabs, 0));
        assertEquals(3, classes.viewPager.getCurrentItem());
    }

    @Test
    public void thePickerMarksTheCategoryDimsAndMovesThePager() throws Exception {
        MainActivity main = startMain();
        ClassesFragment classes = openClasses(main);
        // Page 2 is the couple category, so the picker must open with that item selected.
        classes.viewPager.setCurrentItem(2);
        click(main, R.id.menu_button);
        assertTrue(classes.classPopup.isShowing());
        assertTrue(classes.classPopup.getContentView().findViewById(R.id.couple).isSelected());
        assertFalse(classes.classPopup.getContentView().findViewById(R.id.female).isSelected());
        // The window is dimmed while the picker is up and returns to full alpha after it closes.
        assertEquals(0.5f, main.getWindow().getAttributes().alpha, 0);
        // funny sits at index 7 in ClassPopupWindow.ITEM_IDS, so the pager must move to 7.
        classes.classPopup.getContentView().findViewById(R.id.funny).performClick();
        idle(0);
        assertEquals(7, classes.viewPager.getCurrentItem());
        assertFalse(classes.classPopup.isShowing());
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0);
    }

    @Test
    public void aCategoryPageLoadsRefreshesAndLoadsMoreAtTheEnd() throws Exception {
        PicFragment girl = openClasses(startMain()).girlFragment;
        await(() -> grid(girl).getAdapter().getItemCount() == 12);
        assertEquals("https://sj.enterdesk.com/girl/detail/7-1.html", href(girl, 0));
        await(() -> grid(girl).findViewHolderForAdapterPosition(0) != null
            && ((ImageView) grid(girl).findViewHolderForAdapterPosition(0).itemView).getDrawable() != null);

        // Scrolling far past the end triggers loading the next page, which adds 12 more items.
        grid(girl).scrollBy(0, 100000);
        await(() -> grid(girl).getAdapter().getItemCount() == 24);
        // Position 12 is the first item of the second page.
        assertEquals("https://sj.enterdesk.com/girl/detail/8-1.html", href(girl, 12));

        BGARefreshLayout layout = girl.getView().findViewById(R.id.refreshLayout);
        // Calls the pull-to-refresh delegate directly instead of simulating a drag; a refresh
        // replaces the list with the first page again.
        layout.delegate.onBGARefreshLayoutBeginRefreshing(layout);
        await(() -> grid(girl).getAdapter().getItemCount() == 12);
        assertEquals("https://sj.enterdesk.com/girl/detail/7-12.html", href(girl, 11));

        // A path that fails to load checks that a failed refresh stops the spinner and keeps the
        // old items clickable.
        girl.path = "https://sj.enterdesk.com/nothing/";
        // Marks the layout as refreshing so the wait below can tell when the refresh has ended.
        layout.setRefreshing(true);
        layout.delegate.onBGARefreshLayoutBeginRefreshing(layout);
        await(() -> !layout.isRefreshing());
        grid(girl).findViewHolderForAdapterPosition(11).itemView.performClick();
        assertEquals(href(girl, 11), nextStarted().getStringExtra("picPath"));
    }

    static void showPage(MainActivity main, String path) {
        // Shows a fresh category page for any path in container R.id.b, bypassing the tabs.
        GirlFragment page = new GirlFragment();
        page.path = path;
        main.switchFragment(page, R.id.b);
    }

    @Test
    public void emptyFailedAndOfflinePagesSayWhy() throws Exception {
        MainActivity main = startMain();
        showPage(main, "https://sj.enterdesk.com/girl/1");
        // Each case is told apart by its toast: no results, load error, then offline.
        await(() -> "无搜索结果".equals(toast()));
        showPage(main, "https://sj.enterdesk.com/nothing/");
        await(() -> "网络加载错误".equals(toast()));
        // The loading dialog must be closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With no active network, NetworkUtils reports offline before any request is made.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        showPage(main, "https://sj.enterdesk.com/girl/");
        idle(0);
        assertEquals("网络异常，请检查网络", toast());
    }

    /**
     * Opens the first picture of the first category in a real PicActivity and waits until its
     * image is drawn.
     */
    static PicActivity openPicture() throws Exception {
        PicFragment girl = openClasses(startMain()).girlFragment;
        await(() -> grid(girl).findViewHolderForAdapterPosition(0) != null);
        grid(girl).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = nextStarted();
        assertEquals("https://sj.enterdesk.com/girl/detail/7-1.html", intent.getStringExtra("picPath"));
        PicActivity picture = Robolectric.buildActivity(PicActivity.class, intent).setup().get();
        ImageView view = picture.findViewById(R.id.iv_pic);
        await(() -> view.getDrawable() != null);
        return picture;
    }

    @Test
    public void thePictureScreenShowsThePictureHidesTheHintAndClosesOnTap() throws Exception {
        PicActivity picture = openPicture();
        assertEquals(View.VISIBLE, picture.findViewById(R.id.rl_show).getVisibility());
        // After three seconds of looper time the hint must be hidden.
        idle(3000);
        assertEquals(View.GONE, picture.findViewById(R.id.rl_show).getVisibility());
        View pic = picture.findViewById(R.id.iv_pic);
        // A down and an up one second apart form a long press, which must not close the screen; a
        // plain click does.
        pic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(1000);
        pic.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(0);
        assertFalse(picture.isFinishing());
        pic.performClick();
        assertTrue(picture.isFinishing());
    }

    /** Long press, a choice of the bottom dialog, the ad prompt, the ad. */
    static void choose(PicActivity picture, int choice) {
        picture.findViewById(R.id.iv_pic).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // tv_look accepts watching the ad, after which the chosen action runs.
        prompt.findViewById(R.id.tv_look).performClick();
        idle(0);
    }

    @Test
    public void saveWallpaperAndShareEachFollowTheAd() throws Exception {
        PicActivity picture = openPicture();
        choose(picture, R.id.tv_save);
        await(() -> "已保存系统相册".equals(toast()));

        choose(picture, R.id.tv_set);
        await(() -> "更改壁纸成功".equals(toast()));
        // A recorded wallpaper bitmap shows that setting the wallpaper went through.
        assertNotNull(HostShadows.Wallpaper.bitmap);

        // Registers an app that accepts image/jpeg shares, so the chooser has a target.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/jpeg");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName target = new ComponentName("share.app", "share.app.Send");
        shadowOf(picture.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(picture.getPackageManager()).addIntentFilterForActivity(target, send);
        // Drains the intents already queued so the one checked next comes from the share.
        while (nextStarted() != null) {
            // the storage permission request of the picture screen
        }
        choose(picture, R.id.tv_share);
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        // The chooser wraps the share intent, which carries the FileProvider URI of the saved
        // JPEG.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.bralerix.facedesign.fileprovider/files/WallPaper/pager0.jpg", stream.toString());
    }

    @Test
    public void anEmptyAddressToastsAndLoadsNothing() throws Exception {
        // An empty picPath must show a toast, close the loading dialog and leave the image empty.
        PicActivity picture = Robolectric.buildActivity(PicActivity.class, new Intent().putExtra("picPath", "")).setup().get();
        await(() -> "壁纸无法加载，请检查网络".equals(toast()));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(((ImageView) picture.findViewById(R.id.iv_pic)).getDrawable());
    }
}
