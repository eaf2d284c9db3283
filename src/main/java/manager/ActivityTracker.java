/*
 * Keeps a process-wide list of the activities that register with add and unregister with remove,
 * so clear can finish all of them at once.
 */
package manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面
 */
public class ActivityTracker {

    public static List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有打开的界面
     */
    public static void clear() {
        // Loops over a copy because a finishing activity that calls remove would otherwise change
        // the list during iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Emptied here as well, since finish only schedules destruction and remove may not have
        // run yet.
        activities.clear();
    }
}
