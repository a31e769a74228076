/*
 * Main menu screen. onCreate sends the user to Splash2Activity and finishes when no level data is
 * loaded. Otherwise it sizes the logo, icons, help popup and the three level-set buttons against
 * the measured frame, and wires the taps that open MainActivity, MenuActivity, SettingsActivity or
 * a Facebook page. Level sets 2 and 3 are gated by Model flags, and onResume hides their lock
 * icons once they are enabled. onResume can also restore purchases through ShopClient.
 * HandlePurchase then turns a bought SKU into purchased level counts and saves them.
 */
package com.soldabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.meltetra.client.ShopClient;
import com.meltetra.util.General;
import com.tjeannin.apprate.AppRate;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends Activity 
{
	/**
	 * Blocks a second launch from repeated taps on the first menu button; onResume resets it.
	 */
	private boolean hasStarted = false;

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	
	/**
	 * Tracks the help popup so that Back closes it first and the help icon ignores taps while it
	 * is open.
	 */
	boolean isHelpShown = false;
	@Override
	public void onBackPressed()
	{
		if (isHelpShown)
		{
			RelativeLayout popup = (RelativeLayout)findViewById(R.id.help_popup);
			popup.setVisibility(View.GONE);
			isHelpShown = false;
		}
		else
		{
			// Splash2Activity stays below this screen in the back stack; the flag makes it finish
			// when it resumes, so one Back leaves both screens.
			Model.I().setShouldExit(true);
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onResume() 
	{
	    // Cleared on every return to the menu so the first button responds again.
	    hasStarted = false;
	    
		ImageView imageView = (ImageView)findViewById(R.id.menu_lock2);
		// Lock icons are only hidden here and never shown again in this method; onCreate sizes
		// them only while their set is still locked.
		if (Model.I().isAdvancedEnabled())
			imageView.setVisibility(View.INVISIBLE);

		imageView = (ImageView)findViewById(R.id.menu_lock3);
		if (Model.I().isMasterEnabled())
			imageView.setVisibility(View.INVISIBLE);
		
		if (Model.I().shouldRestore())
		{
			// The wait runs off the UI thread: it polls isBusy every 100 ms with no time limit,
			// then queries the three level-set SKUs on the UI thread and clears the restore flag.
			new Thread(new Runnable() 
			{
			    public void run() 
			    {
				    final ShopClient client = new ShopClient(StartActivity.this);
				    // Wait until no longer busy.
				    while (client.isBusy())
				    {
					    try
					    {
						    Thread.sleep(100);
					    } catch (InterruptedException e) 
					    {
						    // An interrupt is only logged, and polling carries on.
						    e.printStackTrace();
					    }				            
				    }
			    	
			        StartActivity.this.runOnUiThread(new Runnable() 
			        {						        
						public void run() 
						{
							final ArrayList<String> skuList = new ArrayList<String> ();
							skuList.add(MenuActivity.sku21);
							skuList.add(MenuActivity.sku31);
							skuList.add(MenuActivity.sku32);
							client.QueryPurchasedItems(StartActivity.this, skuList);
							Model.I().setShouldRestore(false);
						}
					});
			    }
			}).start();			
		}
	    super.onResume();
	}
	
	/**
	 * Shows a message from the billing code as a long toast.
	 */
	public void HandleIabMessage(String message)
	{
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * Maps a purchased SKU to level counts: sku31 gives set 3 16 levels, sku32 gives set 3 32
	 * levels, and sku21 gives set 2 20 levels. Each path also turns on that set's enabled flag,
	 * resets the newly bought levels from 5 upward to false and saves the state.
	 */
	public void HandlePurchase(String iSKU)
	{		
		if (iSKU == MenuActivity.sku31)
		{
			Model.I().setMasterEnabled(true);
			// Applies only while set 3 has at most 4 purchased levels; for example, 4 becomes 16
			// and levels 5 to 16 reset, so a second delivery does not wipe progress.
			if ( Model.I().LevelState().GetPurchasedLevels(3) <= 4)
			{
				Model.I().LevelState().SetPurchasedLevels(3, 16);
				for (int i = 5; i <= 16; i++ )
					Model.I().LevelState().SetState(3, i, false);
				Model.I().SaveLevelState(this);
			}
		}
		else if (iSKU == MenuActivity.sku32)
		{
			Model.I().setMasterEnabled(true);
			if ( Model.I().LevelState().GetPurchasedLevels(3) <= 32)
			{
				Model.I().LevelState().SetPurchasedLevels(3, 32);
				for (int i = 5; i <= 32; i++ )
					Model.I().LevelState().SetState(3, i, false);
				Model.I().SaveLevelState(this);
			}
		}
		else if (iSKU == MenuActivity.sku21)
		{
			Model.I().setAdvancedEnabled(true);
			// Raises set 2 to 20 only while it has 20 or fewer purchased levels.
			if ( Model.I().LevelState().GetPurchasedLevels(2) <= 20)
			{
				Model.I().LevelState().SetPurchasedLevels(2, 20);
				for (int i = 5; i <= 20; i++ )
					Model.I().LevelState().SetState(2, i, false);
				Model.I().SaveLevelState(this);
			}
		}
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		// Show the Rate Dialog if conditions are met.
		new AppRate(this)
		.setShowIfAppHasCrashed(false)
		.setMinDaysUntilPrompt(0)
		.setMinLaunchesUntilPrompt(15)
		.init();
		
		// Analytics tracking starts here and is paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
		// No levels means the level state was never loaded; the method redirects to the splash and
		// returns before setContentView, so no views are touched.
		if (Model.I().LevelState().GetLevelCount() == 0)
		{
			Intent intent = new Intent(this, Splash2Activity.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
	        finish();
			return;
		}
        
        
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_start);
        
    	// Set size of screen elements
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.menu_frame);        
        // Sizes are computed after layout, once the frame's width and height are known.
        layout.post(new Runnable()
        {
        	@Override
            public void run() 
        	{
        		final int screenWidth = layout.getWidth();
        		final int screenHeight = layout.getHeight();

        		ImageView imageView = (ImageView)findViewById(R.id.menu_logo);
        		float logoAspectRatio = 0.4938821f;
        		
        		int targetWidth;

        		LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
        		// The logo width is the smaller of 54% of the height and 95% of the width; on
        		// 1080x1920 that is min(1037, 1026) = 1026, with a left margin of 27 and a height
        		// of round(0.4938821*1026) = 507.
        		targetWidth = Math.min(Math.round(0.54f * screenHeight), Math.round(0.95f * screenWidth ));
        		int leftMargin = Math.round((screenWidth - targetWidth)/2f);
        		layoutParams.setMargins(leftMargin, Math.round(0.03f * screenHeight), 0, 0);
        		layoutParams.width = targetWidth;
        		layoutParams.height = Math.round(logoAspectRatio * layoutParams.width);
        		
        		imageView = (ImageView)findViewById(R.id.facebook);
        		layoutParams = (LayoutParams) imageView.getLayoutParams();
        		// The Facebook icon is placed relative to the logo, 94% of the logo width from its
        		// left edge, and is square at 9% of the logo width.
        		layoutParams.setMargins(Math.round(leftMargin + 0.94f * targetWidth), Math.round(0.008f * screenHeight), 0, 0);      		
        		layoutParams.width = Math.round(0.09f * targetWidth);
        		layoutParams.height = layoutParams.width;

    			imageView.setOnClickListener(new View.OnClickListener() {    				
    				@Override
    				public void onClick(View v) 
    				{
    					Tick();
    					Facebook();
    				}
    			});
                
        		imageView = (ImageView)findViewById(R.id.option_help);
        		layoutParams = (LayoutParams) imageView.getLayoutParams();      		
        		// The help icon sits 70% across the logo and 23% down the screen; the settings
        		// icon uses the same row at 86%.
        		layoutParams.setMargins(Math.round(leftMargin + 0.7f * targetWidth), Math.round(0.23f * screenHeight), 0, 0);      		
        		layoutParams.width = Math.round(0.13f * targetWidth);
        		layoutParams.height = layoutParams.width;
        		
        		final RelativeLayout popup =  (RelativeLayout)findViewById(R.id.help_popup);
        		layoutParams = (LayoutParams) popup.getLayoutParams();
        		layoutParams.width = Math.round(screenWidth * 0.9f);
        		layoutParams.height = Math.round(screenHeight * 0.94f);
        		final WebView webView = (WebView)findViewById(R.id.webview);
        		// The help page is loaded once from the app's assets; showing and hiding the popup
        		// does not reload it.
        		webView.loadUrl("file:///android_asset/help.html");
        		
        		imageView.setOnClickListener(new View.OnClickListener() 
                {	
					@Override
					public void onClick(View v) 
					{
						if (isHelpShown)
							return;
						Tick();
						isHelpShown = true;
					    Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
					    fadeInAnimation.setDuration(500);
					    // Clearing any running fade first makes each fade restart from fully
					    // transparent.
					    popup.clearAnimation();
					    popup.startAnimation(fadeInAnimation);
						popup.setVisibility(View.VISIBLE);
					}
				});  
        		
        		// Setup close button
        		imageView = (ImageView)findViewById(R.id.closeImage);
        		layoutParams = (LayoutParams) imageView.getLayoutParams();
        		// Close button margins and size scale with the logo width, not the screen.
        		layoutParams.setMargins(Math.round(0.01f * targetWidth), Math.round(0.01f * targetWidth), Math.round(0.01f * targetWidth), 0);      		
        		layoutParams.width = Math.round(0.11f * targetWidth);
        		layoutParams.height = layoutParams.width;
    			imageView.setOnClickListener(new View.OnClickListener() {    				
    				@Override
    				public void onClick(View v) 
    				{
    					Tick();
    					isHelpShown = false;
    					popup.setVisibility(View.GONE);
    				}
    			});  
        		
    			imageView = (ImageView)findViewById(R.id.option_settings);
        		layoutParams = (LayoutParams) imageView.getLayoutParams();
        		layoutParams.setMargins(Math.round(leftMargin + 0.86f * targetWidth), Math.round(0.23f * screenHeight), 0, 0);      		
        		layoutParams.width = Math.round(0.13f * targetWidth);
        		layoutParams.height = layoutParams.width;
        		
        		imageView.setOnClickListener(new View.OnClickListener() {    				
    				@Override
    				public void onClick(View v) 
    				{
    					Tick();
    					Intent intent = new Intent(StartActivity.this, SettingsActivity.class);
    					StartActivity.this.startActivity(intent);
    				}
    			});
        		
        		// Compute menu size and margins
        		float sizeRatio = 0.34f;
        		// The menu column is 45% of the screen height wide, and each button is 34% of that
        		// tall; at 1920 px high the column is 864 and each button is round(293.76) = 294.
        		int size = Math.round(0.45f * screenHeight );
        		int buttonHeight = Math.round(size * sizeRatio);
        		
        		ScrollView scrollView = (ScrollView)findViewById(R.id.menu_container);
        		layoutParams = (LayoutParams) scrollView.getLayoutParams();
        		// (screenWidth - size)/2 uses integer division before the 4% left shift; at 1080
        		// wide and a size of 864 that gives 108 - 43.2, which rounds to 65.
        		layoutParams.setMargins(Math.round((screenWidth - size)/ 2 - 0.04f * screenWidth), Math.round(0.35f * screenHeight), 0, 0);
        		layoutParams.width = size;
        		layoutParams.height = Math.round(0.6f * screenHeight);
        		
        		ImageView item1 = (ImageView)findViewById(R.id.menu_item1);
        		layoutParams = (LayoutParams) item1.getLayoutParams();
        		layoutParams.width = size;
        		layoutParams.height = buttonHeight;
        		
        		ImageView item2 = (ImageView)findViewById(R.id.menu_item2);
        		layoutParams = (LayoutParams) item2.getLayoutParams();
        		// Buttons 2 and 3 are spaced by 35% of the button height.
        		layoutParams.setMargins(0, Math.round(0.35f * buttonHeight), 0, 0);
        		layoutParams.width = size;
        		layoutParams.height = buttonHeight;
        		
        		ImageView lock2 = (ImageView)findViewById(R.id.menu_lock2);
        		// The lock is sized only while the set is locked, at 6% of the column width and a
        		// 50:65 width-to-height ratio.
        		if (Model.I().isAdvancedEnabled() == false)
        		{
        			layoutParams = (LayoutParams) lock2.getLayoutParams();
        			layoutParams.setMargins(Math.round(0.915f * size), Math.round(0.74f *  buttonHeight), 0, 0);
        			layoutParams.width = Math.round(0.06f * size);
        			layoutParams.height = Math.round(layoutParams.width / 50f * 65f);
        		}
        		
    			final ImageView item3 = (ImageView)findViewById(R.id.menu_item3);
        		layoutParams = (LayoutParams) item3.getLayoutParams();
        		layoutParams.setMargins(0, Math.round(0.35f * buttonHeight), 0, 0);
        		layoutParams.width = size;
        		layoutParams.height = buttonHeight;
        		
        		ImageView lock3 = (ImageView)findViewById(R.id.menu_lock3);
        		if (Model.I().isMasterEnabled() == false)
        		{
        			layoutParams = (LayoutParams) lock3.getLayoutParams();
        			layoutParams.setMargins(Math.round(0.85f * size), Math.round(0.75f * buttonHeight), 0, 0);
        			layoutParams.width = Math.round(0.06f * size);
        			layoutParams.height = Math.round(layoutParams.width / 50f * 65f);
        		}
        		
        		item1.setOnClickListener(new View.OnClickListener() 
        		{
        			@Override
        			public void onClick(View v) 
        			{
        				if (hasStarted == false)
        				{
        					Tick();
        					// When GetStateCount(1) is 0, the tap goes straight to puzzle 1 in
        					// MainActivity; otherwise it opens the level menu for set 1.
        					if (Model.I().LevelState().GetStateCount(1) == 0)
            				{
        						hasStarted = true;
        						Model.I().setCurrentLevel(1);
        						Model.I().setCurrentPuzzle(1);
        						Intent intent = new Intent(StartActivity.this, MainActivity.class);
        						StartActivity.this.startActivity(intent);
            				}
        					else
        					{	
        						hasStarted = true;
	        					Model.I().setCurrentLevel(1);
	        					Intent intent = new Intent(StartActivity.this, MenuActivity.class);
	        					StartActivity.this.startActivity(intent);
        					}
        				}
        			}
        		});
        		
        		item2.setOnClickListener(new View.OnClickListener() 
        		{
        			@Override
        			public void onClick(View v) 
        			{
        				// A locked set plays no tick and only shows the toast.
        				if (Model.I().isAdvancedEnabled() == true)
        				{
        					Tick();
        					Model.I().setCurrentLevel(2);
        					Intent intent = new Intent(StartActivity.this, MenuActivity.class);
        					StartActivity.this.startActivity(intent);
        				}
        				else
        					Toast.makeText(StartActivity.this, "You need to finish at least 5 beginner levels before you can play Advanced levels", Toast.LENGTH_LONG).show();
        			}
        		});
        		
        		item3.setOnClickListener(new View.OnClickListener() 
            	{
            			@Override
            			public void onClick(View v) 
            			{
            				if (Model.I().isMasterEnabled() == true)
            				{
            					Tick();
            					Model.I().setCurrentLevel(3);
            					Intent intent = new Intent(StartActivity.this, MenuActivity.class);
            					StartActivity.this.startActivity(intent);
            				}
            				else
            					Toast.makeText(StartActivity.this, "You need to finish at least 5 advanced levels before you can play Master levels", Toast.LENGTH_LONG).show();
            			}
            	});
            }
        });        
    }
   
	  
	/**
	 * Plays the tick only when the app's sound is not disabled, the system touch-sound setting
	 * reads 0 (0 is also used when the setting is missing), and the ringer is in normal mode. The
	 * player plays at 5% volume and is released on completion.
	 */
	private void Tick()
	{
		if (!General.IsSoundDisabled(this))
		{
			// Don't play sound if sound effects are allowed.
			int soundEffectsEnabled = Settings.System.getInt(
			        getContentResolver(), 
			        Settings.System.SOUND_EFFECTS_ENABLED, 0);
					
			if (soundEffectsEnabled == 0)
			{
				AudioManager am;
				am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// Is the sound is on?
				switch( am.getRingerMode() ) 
				{
					case AudioManager.RINGER_MODE_NORMAL:
						// Play sound: 
						MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.tick);
						mp.setVolume(0.05f, 0.05f);
						mp.setOnCompletionListener(MediaPlayer::release);
                        mp.start();
						break;
					}	
			}
		
		}
	}
	
	/**
	 * Tries the Facebook app's page URI first; if no activity resolves it, the intent's data is
	 * swapped for the web page before starting.
	 */
	public final void Facebook()
	{
		Intent facebookIntent;
		Uri uri;
		uri = Uri.parse("fb://page/000000000000000");

		facebookIntent = new Intent(Intent.ACTION_VIEW, uri);
		PackageManager packageManager = getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(facebookIntent, PackageManager.MATCH_DEFAULT_ONLY);

		// Fall back to the web page when no app can open the page link
		if(activities.size() == 0)
			facebookIntent.setData(Uri.parse("http://www.facebook.com/example-page"));

		startActivity(facebookIntent);
	}

	/**
	 * Before Honeycomb a zero-duration AlphaAnimation fakes the alpha; later versions call
	 * View.setAlpha directly.
	 */
	@SuppressWarnings("deprecation")
	public static void setAlpha(View view, float alpha) 
	{
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
	    {
	        final AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
	        animation.setDuration(0);
	        view.startAnimation(animation);
	    } 
	    else 
	    {
	        view.setAlpha(alpha);
	    }
	}
}
