/*
 * The application object keeps itself in a static field for app-wide access. It answers login and
 * location queries from the local user table and the "Address" preferences, and tracks registered
 * activities so they can be finished together.
 */
package com.vellatra.mj.majia3;

import android.app.Activity;
import android.app.Application;

import com.vellatra.mj.majia3.db.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class MyApp extends Application {

    private static MyApp instance;
    private final List<Activity> activities = new ArrayList<>();

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, so getInstance returns null before the application is created.
        instance = this;
    }

    /**
     * True while the user2_info table holds a row.
     */
    public boolean isLogin() {
        return new UserInfo(this).hasData();
    }

    public String mobile() {
        // Each call opens a new UserInfo on this context and reads the stored user row.
        return new UserInfo(this).getUser().getMobile();
    }

    /**
     * The located city.
     */
    public String city() {
        // Returns an empty string when no locality has been saved.
        return getSharedPreferences("Address", MODE_PRIVATE).getString("Address_Locality", "");
    }

    /**
     * The located province.
     */
    public String province() {
        return getSharedPreferences("Address", MODE_PRIVATE).getString("Address_AdminArea", "");
    }

    public void addActivity(Activity activity) {
        // Activities are held until exit(); the same activity can be added twice.
        activities.add(activity);
    }

    /**
     * Finishes the registered login/register screens; the app keeps running.
     */
    public void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
        // Emptied so the finished activities are no longer referenced.
        activities.clear();
    }

    public int getScreenWidth() {
        // Read from the current display metrics, so width and height swap when the orientation
        // changes.
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }
}
