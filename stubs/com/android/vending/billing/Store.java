/*
 * Stand-in for Google Play's in-app billing service, which can't be had here. It answers unpaid:
 * the store has no item on sale and the user owns none, so price queries and purchases get an error
 * text. Only a test's own call (putOnSale, own) changes that.
 */
package com.android.vending.billing;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store
{
    /** Extras of a purchase's answer: the error text (none after a sale) and the purchase payload. */
    public static final String ERROR = "ERROR";
    public static final String PAYLOAD = "PAYLOAD";

    private static final Map<String, String> prices = new HashMap<String, String>();
    private static final Set<String> owned = new HashSet<String>();

    /** For tests: puts the item on sale at this price. */
    public static synchronized void putOnSale(String sku, String price)
    {
        prices.put(sku, price);
    }

    /** For tests: the user owns the item. */
    public static synchronized void own(String sku)
    {
        owned.add(sku);
    }

    /** For tests: back to a store that sells nothing and a user who owns nothing. */
    public static synchronized void reset()
    {
        prices.clear();
        owned.clear();
    }

    /** Binds to the store; onConnected runs on the main thread once it answers. */
    public static void connect(Runnable onConnected)
    {
        new Handler(Looper.getMainLooper()).post(onConnected);
    }

    /** The prices of the items among skus that are on sale; none when none is. */
    public static synchronized Map<String, String> getPrices(List<String> skus)
    {
        Map<String, String> result = new HashMap<String, String>();
        for (String sku : skus)
            if (prices.containsKey(sku))
                result.put(sku, prices.get(sku));
        return result;
    }

    /** The items that the user owns. */
    public static synchronized List<String> getPurchases()
    {
        return new ArrayList<String>(owned);
    }

    /** Sells the item, which the user then owns; the answer carries the payload back, or the error. */
    public static synchronized Intent buy(String sku, String payload)
    {
        Intent answer = new Intent();
        if (!prices.containsKey(sku))
            answer.putExtra(ERROR, "This item is not available for purchase.");
        else if (owned.contains(sku))
            answer.putExtra(ERROR, "You already own this item.");
        else
        {
            owned.add(sku);
            answer.putExtra(PAYLOAD, payload);
        }
        return answer;
    }
}
