/*
 * Keeps a list of every live FaceBaseActivity by listening to activity creation and destruction,
 * so other code can ask whether a verify screen is running or finish all of them. One shared
 * instance holds the list, and each method that touches the list is synchronized on that instance.
 * It only sees activities after it has been registered as the Application's lifecycle callbacks.
 */
package com.veldavan.face.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the SDK's verify screens that are alive, so a second verify can find a running one.
 */
public class ZimActivityLifeCircle implements Application.ActivityLifecycleCallbacks {

    private static final ZimActivityLifeCircle sInstance = new ZimActivityLifeCircle();
    private final List<Activity> verifyActivities = new ArrayList<>();

    public static ZimActivityLifeCircle getInstance() {
        return sInstance;
    }

    /**
     * A screen that is finishing no longer counts as a running verify.
     */
    public synchronized boolean hasVerifyActivity() {
        for (Activity activity : verifyActivities) {
            if (!activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only asks each screen to finish; entries leave the list later, in onActivityDestroyed, so
     * the loop never changes the list it walks.
     */
    public synchronized void finishActivity() {
        for (Activity activity : verifyActivities) {
            activity.finish();
        }
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Subclasses such as ToygerPortActivity count too, since the check is instanceof.
        if (activity instanceof FaceBaseActivity) {
            verifyActivities.add(activity);
        }
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // Removing an activity that was never added leaves the list unchanged.
        verifyActivities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
