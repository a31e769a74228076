package com.meltetra.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.Store;
import com.soldabex.MenuActivity;
import com.soldabex.Model;
import com.soldabex.StartActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Talks to the store: prices for the menu, purchases and restoring what the user owns.
 */
public class ShopClient
{
    private static final int PURCHASE_REQUEST = 10001;
    private volatile boolean busy = true;
    private MenuActivity menu;
    
    /**
     * Connects to the store; isBusy() is true until it has answered. In the menu, the prices of the
     * three items follow.
     */
    public ShopClient(final Activity activity)
    {
        Store.connect(new Runnable()
        {
            public void run()
            {
                if (activity instanceof MenuActivity)
                    QueryPrices((MenuActivity)activity);
                busy = false;
            }
        });
    }
    
    public boolean isBusy()
    {
        return busy;
    }
    
    private void QueryPrices(MenuActivity menu)
    {
        List<String> skuList = Arrays.asList(MenuActivity.sku21, MenuActivity.sku31, MenuActivity.sku32);
        Map<String, String> prices = Store.getPrices(skuList);
        if (prices.isEmpty())
        {
            menu.HandlePriceError("Prices are not available from the store.");
            return;
        }
        String payload = "";
        for (String sku : skuList)
            if (prices.containsKey(sku))
                payload += sku + "=" + prices.get(sku) + "\n";
        menu.HandleShopPriceReady(payload);
    }
    
    /**
     * Asks the store to sell the item with this install's id as payload; the store's answer comes
     * back as the purchase's activity result, after this call has returned.
     */
    public void buyItem(MenuActivity menu, String sku)
    {
        this.menu = menu;
        final Intent answer = Store.buy(sku, Model.I().getDeviceId());
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                handleActivityResult(PURCHASE_REQUEST, Activity.RESULT_OK, answer);
            }
        });
    }
    
    /**
     * Hands a purchase's result to the menu; true for results that are not the shop's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != PURCHASE_REQUEST)
            return true;
        if (resultCode != Activity.RESULT_OK)
            menu.HandlePurchaseResult(null, "The purchase was cancelled.");
        else
            menu.HandlePurchaseResult(data.getStringExtra(Store.PAYLOAD), data.getStringExtra(Store.ERROR));
        return false;
    }
    
    /**
     * Hands each item of skuList that the user owns to HandlePurchase, then says what was restored.
     */
    public void QueryPurchasedItems(StartActivity start, ArrayList<String> skuList)
    {
        List<String> owned = Store.getPurchases();
        boolean restored = false;
        for (String sku : skuList)
        {
            if (owned.contains(sku))
            {
                start.HandlePurchase(sku);
                restored = true;
            }
        }
        start.HandleIabMessage(restored ? "Your purchases were restored." : "There are no purchases to restore.");
    }
}
