package com.meltetra.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Helpers that the screens share: the app's sound setting, toasts and analytics events.
 */
public class General
{
    private static final String PREFS = "settings";
    private static final String SOUND_DISABLED = "soundDisabled";
    
    /**
     * True while the user has turned the app's sound off in Settings; sound is on until then.
     */
    public static boolean IsSoundDisabled(Context context)
    {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(SOUND_DISABLED, false);
    }
    
    public static void SetSoundDisabled(Context context, boolean disabled)
    {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(SOUND_DISABLED, disabled).commit();
    }
    
    /**
     * Shows the text on the activity's UI thread, so any thread may call it.
     */
    public static void DisplayToast(final String text, final Activity activity)
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }
    
    public static void AnalyticsEvent(Activity activity, String category, String action, String label)
    {
        EasyTracker.getInstance(activity).send(MapBuilder.createEvent(category, action, label, null).build());
    }
}
