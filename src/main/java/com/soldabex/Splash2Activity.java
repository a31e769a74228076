/*
 * Sizes the splash images from the measured screen, animates them in one after another, then loads
 * the device id and level state and opens StartActivity. On first run it fills in default level
 * counts, and on every run it raises level set 2 to 32 purchased levels. All state goes through
 * the shared Model.I() singleton. onResume closes this splash when Model's exit flag is set, which
 * StartActivity sets when the user backs out of it.
 */
package com.soldabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.meltetra.client.HDDClient;

public class Splash2Activity extends Activity 
{
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	protected void onResume() 
	{
	    super.onResume();
	    
	    if (Model.I().shouldExit())
	    {
	    	// The flag is cleared before finishing, so it is used up once and a later resume with
	    	// the flag still false does not close the splash.
	    	Model.I().setShouldExit(false);
	    	finish();
	    }
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash2);
        
        // Set size of screen elements
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.splash2);
        // Posting defers the sizing until after the layout pass, so getWidth and getHeight return
        // measured sizes instead of 0.
        layout.post(new Runnable()
        {
        	@Override
        	public void run() 
        	{
        		int screenWidth = layout.getWidth();
        		int screenHeight = layout.getHeight();
        		
        		ImageView imageView = (ImageView)findViewById(R.id.ice);
        		RelativeLayout.LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
        		layoutParams.width = Math.round(0.90f * screenWidth);
        		// Height keeps the image's 999:627 ratio; on a 1000 px wide layout the width is
        		// 900 and the height is round(900/999*627) = 565.
        		layoutParams.height = Math.round(layoutParams.width / 999f * 627f);
        		// The ice is centred horizontally and its top sits at 60% of the layout height.
        		layoutParams.setMargins(Math.round((screenWidth - layoutParams.width) /2f), Math.round(0.60f * screenHeight), 0, 0);
        		
        		animateIce(imageView, screenWidth, screenHeight);
        		
        		imageView = (ImageView)findViewById(R.id.pen);
        		layoutParams = (LayoutParams) imageView.getLayoutParams();
        		layoutParams.width = Math.round(0.40f * screenWidth);
        		layoutParams.height = Math.round(layoutParams.width / 351f * 554f);
        		// The penguin is centred and then shifted right by 10% of the width; at 1000 px
        		// wide it is 400 px wide with a left margin of 300 + 100 = 400.
        		layoutParams.setMargins(Math.round((screenWidth - layoutParams.width) /2f + (0.10f * screenWidth)), Math.round(0.47f * screenHeight), 0, 0);
        		
        		 animatePenguin(imageView, screenWidth, screenHeight);
        		
        		imageView = (ImageView)findViewById(R.id.logo);
        		layoutParams = (LayoutParams) imageView.getLayoutParams();
        		layoutParams.width = Math.round(0.99f * screenWidth);
        		layoutParams.height = Math.round(layoutParams.width / 1001f * 494f);
        		layoutParams.setMargins(Math.round((screenWidth - layoutParams.width) /2f), Math.round(0.05f * screenHeight), 0, 0);
        		
        		animateLogo(imageView);
        	}
        });
    }
	
	/**
	 * Runs once the penguin animation has played. When no levels exist it seeds three sets: set 1
	 * has 12 available and purchased levels, and sets 2 and 3 have 32 available and 4 purchased.
	 * Each purchased level's state is set to false, and the seeded values are saved.
	 */
	private void loadDataAndStart() {
		
        HDDClient client = new HDDClient(this);
        String deviceId = client.loadDeviceId();
        Model.I().setDeviceId(deviceId);
        
        Model.I().LoadLevelState(this);
        
		if (Model.I().LevelState().GetLevelCount() == 0)
		{
			Model.I().LevelState().SetAvailableLevels(1, 12);
			Model.I().LevelState().SetPurchasedLevels(1, 12);
			for (int i = 0; i < Model.I().LevelState().GetPurchasedLevels(1); i++)
				Model.I().LevelState().SetState(1, i + 1, false);
			
			Model.I().LevelState().SetAvailableLevels(2, 32);
			Model.I().LevelState().SetPurchasedLevels(2, 4);
			for (int i = 0; i < Model.I().LevelState().GetPurchasedLevels(2); i++)
				Model.I().LevelState().SetState(2, i + 1, false);
			
			Model.I().LevelState().SetAvailableLevels(3, 32);
			Model.I().LevelState().SetPurchasedLevels(3, 4);
			for (int i = 0; i < Model.I().LevelState().GetPurchasedLevels(3); i++)
				Model.I().LevelState().SetState(3, i + 1, false);
			
			Model.I().SaveLevelState(this);
		}
		
		// Unlock advanced levels
		Model.I().LevelState().SetAvailableLevels(2, 32);
		// Only the levels after the current purchased count are reset. On a fresh seed start is 4,
		// so levels 5 to 32 are marked false; if 32 are already purchased the loop does not run
		// and existing states are kept.
		int start = Model.I().LevelState().GetPurchasedLevels(2);
		Model.I().LevelState().SetPurchasedLevels(2, 32);
		for (int i = start + 1; i <= 32; i++ )
			Model.I().LevelState().SetState(2, i, false);

        Intent intent = new Intent(this, StartActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
	}
	
	/**
	 * Timeline from layout: the ice starts at 100 ms, the logo at 600 ms and the penguin at 1000
	 * ms. Loading and the move to StartActivity follow 2000 ms after the penguin starts, about 3 s
	 * in all, unless the screen was destroyed by then.
	 */
	private void animatePenguin(final ImageView imageView, final int screenWidth, final int screenHeight){
    	final int travel = screenWidth;
    	
    	imageView.postDelayed(new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		    	// Go
			    imageView.setVisibility(View.VISIBLE);
				// Starts one screen height above and 10% of the width to the left, then bounces
				// into its laid-out spot over 1.2 s.
				TranslateAnimation anim = new TranslateAnimation( -travel * 0.1f, 0 , -screenHeight , 0f);
				anim.setDuration(1200);
				anim.setFillAfter(true);
				anim.setInterpolator(new BounceInterpolator());
				imageView.startAnimation(anim);
				
				imageView.postDelayed(new Runnable() 
				{
				    @Override
				    public void run() 
				    {
				    	// The delayed callback is never removed and can still run after the
				    	// activity is gone; this check stops it from loading data and opening
				    	// StartActivity from a destroyed screen.
				    	if (!isDestroyed())
				    		loadDataAndStart(); 
				    }
				}, 2000);
		    }
		}, 1000);
	}
	
private void animateIce(final ImageView imageView, final int screenWidth, final int screenHeight){
	    	
		
		imageView.postDelayed(new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		    	// Go
		    	
			    imageView.setVisibility(View.VISIBLE);
				// Slides in from one full screen width to the left, and fill-after keeps it at
				// rest in place.
				TranslateAnimation anim = new TranslateAnimation( -screenWidth , 0 , 0 , 0f);
				anim.setDuration(700);
				anim.setInterpolator(new AccelerateDecelerateInterpolator());
				anim.setFillAfter(true);
				imageView.startAnimation(anim);
		    }
		}, 100);
	}

private void animateLogo(final ImageView imageView){
	    	
		
		imageView.postDelayed(new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		    	// Go
			    imageView.setVisibility(View.VISIBLE);
				// Grows from zero to full size around its own centre, overshooting slightly before
				// settling.
				ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, 
				        Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF , 0.5f);
				anim.setDuration(600);
				anim.setFillAfter(true);
				anim.setInterpolator(new OvershootInterpolator());
				imageView.startAnimation(anim);
		    }
		}, 600);
	} 
}
