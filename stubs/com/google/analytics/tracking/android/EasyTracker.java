/*
 * Stand-in for the Google Analytics tracker, a service that can't be had here. It sends nothing:
 * the screens that activityStart reports and the events that send gets are kept in memory.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker
{
    private static EasyTracker instance;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public static synchronized EasyTracker getInstance(Context context)
    {
        if (instance == null)
            instance = new EasyTracker();
        return instance;
    }

    public void activityStart(Activity activity)
    {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("type", "screen");
        hit.put("screen", activity.getClass().getName());
        send(hit);
    }

    public void activityStop(Activity activity)
    {
    }

    public synchronized void send(Map<String, String> hit)
    {
        hits.add(hit);
    }

    /** The hits received so far, oldest first. */
    public synchronized List<Map<String, String>> getHits()
    {
        return new ArrayList<Map<String, String>>(hits);
    }
}
