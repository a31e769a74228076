/*
 * Part of the stand-in for the Google Analytics tracker (see EasyTracker): builds an event hit.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder
{
    private final Map<String, String> hit = new HashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value)
    {
        MapBuilder builder = new MapBuilder();
        // Plain keys here; the library keys hits by its Fields constants.
        builder.hit.put("type", "event");
        builder.hit.put("category", category);
        builder.hit.put("action", action);
        builder.hit.put("label", label);
        if (value != null)
            builder.hit.put("value", value.toString());
        return builder;
    }

    public Map<String, String> build()
    {
        return new HashMap<String, String>(hit);
    }
}
