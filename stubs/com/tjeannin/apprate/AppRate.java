/*
 * A small replacement for the AppRate library, which no reachable registry serves. It counts the
 * launches and the days since the first, and once both minimums are met asks in a dialog to rate
 * the app. Rating opens the store page of this package; either answer stops the asking. With
 * setShowIfAppHasCrashed(false) it doesn't ask once the app has crashed.
 */
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRate implements DialogInterface.OnClickListener
{
    private static final String PREFS = "apprate_prefs";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String FIRST_LAUNCH = "date_firstlaunch";
    private static final String DONT_SHOW = "dont_show_again";
    private static final String CRASHED = "app_has_crashed";

    private static SharedPreferences crashPreferences;
    private final Activity activity;
    private final SharedPreferences preferences;
    private boolean showIfAppHasCrashed = true;
    private long minDaysUntilPrompt = 0;
    private long minLaunchesUntilPrompt = 0;

    public AppRate(Activity activity)
    {
        this.activity = activity;
        preferences = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public AppRate setShowIfAppHasCrashed(boolean showIfAppHasCrashed)
    {
        this.showIfAppHasCrashed = showIfAppHasCrashed;
        return this;
    }

    public AppRate setMinDaysUntilPrompt(long minDaysUntilPrompt)
    {
        this.minDaysUntilPrompt = minDaysUntilPrompt;
        return this;
    }

    public AppRate setMinLaunchesUntilPrompt(long minLaunchesUntilPrompt)
    {
        this.minLaunchesUntilPrompt = minLaunchesUntilPrompt;
        return this;
    }

    /**
     * Counts this launch and asks when the minimums are met.
     */
    public void init()
    {
        watchCrashes();
        if (preferences.getBoolean(DONT_SHOW, false) || (!showIfAppHasCrashed && preferences.getBoolean(CRASHED, false)))
            return;

        long launches = preferences.getLong(LAUNCH_COUNT, 0) + 1;
        long firstLaunch = preferences.getLong(FIRST_LAUNCH, System.currentTimeMillis());
        preferences.edit().putLong(LAUNCH_COUNT, launches).putLong(FIRST_LAUNCH, firstLaunch).commit();

        if (launches >= minLaunchesUntilPrompt && System.currentTimeMillis() >= firstLaunch + minDaysUntilPrompt * 24 * 60 * 60 * 1000)
        {
            CharSequence name = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
            new AlertDialog.Builder(activity)
                .setTitle("Rate " + name)
                .setMessage("If you enjoy " + name + ", please take a moment to rate it.")
                .setPositiveButton("Rate it", this)
                .setNegativeButton("No, thanks", this)
                .show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        preferences.edit().putBoolean(DONT_SHOW, true).commit();
        if (which == DialogInterface.BUTTON_POSITIVE)
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        dialog.dismiss();
    }

    /**
     * Notes an uncaught exception before the handler that was in place takes it.
     */
    private void watchCrashes()
    {
        crashPreferences = preferences;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (!(previous instanceof CrashWatcher))
            Thread.setDefaultUncaughtExceptionHandler(new CrashWatcher(previous));
    }

    private static class CrashWatcher implements Thread.UncaughtExceptionHandler
    {
        private final Thread.UncaughtExceptionHandler previous;

        CrashWatcher(Thread.UncaughtExceptionHandler previous)
        {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable)
        {
            crashPreferences.edit().putBoolean(CRASHED, true).commit();
            if (previous != null)
                previous.uncaughtException(thread, throwable);
        }
    }
}
