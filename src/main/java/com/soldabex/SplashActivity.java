package com.soldabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meltetra.client.HDDClient;

/**
 * Plain splash. After 1 s it loads the device id, sets purchased levels in memory and opens
 * StartActivity, unless the splash was destroyed first. Nothing is saved here, and this activity is
 * not finished.
 */
public class SplashActivity extends Activity 
{
	private Runnable openStart;
	
	@Override
	protected void onDestroy() 
	{
		findViewById(R.id.splash).removeCallbacks(openStart);
		super.onDestroy();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

    	findViewById(R.id.splash).postDelayed(openStart = new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		        HDDClient client = new HDDClient(SplashActivity.this);
		        String deviceId = client.loadDeviceId();
		        Model.I().setDeviceId(deviceId);
		        
				// Beginner and advanced get 12 purchased levels each and master gets 4. Every one
				// of these is reset to false, including states already held.
				Model.I().LevelState().SetPurchasedLevels(1, 12);
				for (int i = 0; i < Model.I().LevelState().GetPurchasedLevels(1); i++)
					Model.I().LevelState().SetState(1, i + 1, false);
				
				Model.I().LevelState().SetPurchasedLevels(2, 12);
				for (int i = 0; i < Model.I().LevelState().GetPurchasedLevels(2); i++)
					Model.I().LevelState().SetState(2, i + 1, false);
				
				Model.I().LevelState().SetPurchasedLevels(3, 4);
				for (int i = 0; i < Model.I().LevelState().GetPurchasedLevels(3); i++)
					Model.I().LevelState().SetState(3, i + 1, false);
	
		        Intent intent = new Intent(SplashActivity.this, StartActivity.class);
		        startActivity(intent);
		    }
		}, 1000);
    }
}
