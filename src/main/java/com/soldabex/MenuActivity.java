/*
 * Shows a scrollable grid of numbered puzzle buttons for the level group stored in Model, and
 * either launches a puzzle or starts a purchase. onCreate redirects to Splash2Activity while no
 * level data is loaded; otherwise it waits until the frame is measured, sizes the logo, group
 * badge and scroll area from the screen, and adds one button per available puzzle. Purchased
 * puzzles open MainActivity; the others show a cart that calls ShopClient, and
 * HandlePurchaseResult then raises the counts in LevelState, saves them and restarts this
 * activity. The hasStarted flag blocks taps between a launch and the next onResume or purchase
 * result.
 */
package com.soldabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.meltetra.client.ShopClient;
import com.meltetra.util.General;

public class MenuActivity extends Activity {
    /**
     * Created only when onCreate builds the menu; onActivityResult dereferences it.
     */
    ShopClient client;
    /**
     * Set when the cart is tapped and read by HandlePurchaseResult to decide how many puzzles to
     * grant.
     */
    private String currentProduct = null;
    /**
     * Product identifiers passed to ShopClient.buyItem and compared against currentProduct when
     * the result arrives.
     */
    public static String sku21 = "com.yemoga.soldabex.2.1";
    public static String sku31 = "com.yemoga.soldabex.3.1";
    public static String sku32 = "com.yemoga.soldabex.3.2";
    /**
     * True from the moment a puzzle or purchase is started; every touch and click handler returns
     * early while it is set.
     */
    private boolean hasStarted = false;
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with activityStop in onStop so the analytics library sees this screen's visible
        // span.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop()
    {
      super.onStop();
      EasyTracker.getInstance(this).activityStop(this);
    }
    
    @Override
    protected void onResume()
    {
        // Re-enables the buttons after returning from MainActivity.
        hasStarted = false;
        RelativeLayout scroll_container = (RelativeLayout)findViewById(R.id.menu_container);
        //reset colors
        int count = Model.I().LevelState().GetPurchasedLevels(Model.I().getCurrentLevel());
        // Recolors solved puzzles green on return. Child i of the container is the button for
        // puzzle i+1 because AddButton appends them in order, and child 1 of a button is its
        // number text, since the image is added first. The child count check covers a resume
        // before the posted layout has added the buttons.
        for(int i=0;i<count;i++)
        {
            if (Model.I().LevelState().GetState(Model.I().getCurrentLevel(), i+1))
            {
                if(scroll_container.getChildCount()>i)
                {
		  RelativeLayout parent = (RelativeLayout)scroll_container.getChildAt(i);
		  TextView text = (TextView)parent.getChildAt(1);                
		  text.setTextColor(Color.rgb(0, 255, 19));
                }                
            }
        }
        super.onResume();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);    
        // An empty available-levels table means no level data has been loaded yet, so the splash
        // screen takes over and this activity finishes without building a layout.
        if(Model.I().LevelState().GetLevelCount() == 0)
        {
            Intent intent = new Intent(this, Splash2Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);             
            startActivity(intent);
            finish();
        }
        else
        {        
            client = new ShopClient(this);
            
            setContentView(R.layout.activity_menu);
            final RelativeLayout menuFrame = (RelativeLayout)findViewById(R.id.menu_frame);
            // Posting defers sizing until after layout, when the frame's width and height are
            // measured and nonzero.
            menuFrame.post(new Runnable()
            {
                @Override
                public void run()
                {
                    /////////////RESIZE MENU LOGO
                    int scr_width =menuFrame.getWidth();
                    int scr_height = menuFrame.getHeight();
                    ImageView menuLogo = (ImageView)findViewById(R.id.menu_logo);
                    float logoRatio = 0.4938821f; //logo height/width ratio
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)menuLogo.getLayoutParams();
                    
                    // The logo is 54% of the screen height wide, capped at 95% of the width. On
                    // 1080 by 1920 that gives min(1037, 1026) = 1026 wide, a left margin of 27 and
                    // a height of 507.
                    int logoWidth = Math.round(0.54f*scr_height);
                    int logoPx = Math.round(0.95f*scr_width);
                    logoWidth = Math.min(logoWidth, logoPx);                        
                    int leftMargin = Math.round((scr_width-logoWidth)/2f);
                    lp.setMargins(leftMargin, Math.round(0.03f*scr_height), 0, 0);
                    lp.width = logoWidth;
                    lp.height = Math.round(lp.width*logoRatio);
                    ///////////////RESIZE LEVEL BUTTON
                    float level_ratio = 0.92f; //level icon width/height ratio
                    float level_margin_cor = 0;
                    ImageView level = (ImageView)findViewById(R.id.level);
                    // The badge image and its width-to-height ratio depend on the group; group 3
                    // is also moved left by 8% of the logo width. Any other group keeps the
                    // layout's image and ratio 0.92.
                    if(Model.I().getCurrentLevel() == 1)
                    {
                        level.setImageResource(R.drawable.level_1);
                    }
                    else if(Model.I().getCurrentLevel() == 2)
                    {
                        level.setImageResource(R.drawable.level_2);
                        level_ratio = 1.0097561f;
                    }
                    else if(Model.I().getCurrentLevel() == 3)
                    {
                        level.setImageResource(R.drawable.level_3);
                        level_ratio = 1.4511628f;
                        level_margin_cor = -logoWidth*0.08f;
                    }
                    
                    RelativeLayout.LayoutParams levelLP = (RelativeLayout.LayoutParams)level.getLayoutParams();
                    // The badge sits 75% of the way across the logo and 21% down the screen, with
                    // a height of 22% of the logo width.
                    levelLP.setMargins(Math.round(leftMargin+logoWidth*0.75f+level_margin_cor), Math.round(0.21f*scr_height),0,0);
                    levelLP.height = Math.round(logoWidth*0.22f);
                    levelLP.width =Math.round(levelLP.height*level_ratio);

                    float xlarge_button_ratio = 1;
                    
                    // Buttons are square and 21% of the screen width, e.g. 227 pixels on a
                    // 1080-wide screen.
                    int button_w = Math.round(scr_width*0.21f*xlarge_button_ratio);
                    int button_h = Math.round(button_w*xlarge_button_ratio);                    
                    ScrollView scroll = (ScrollView)findViewById(R.id.menu_scroll);
                    int edgeSize = Math.round(scr_height*0.02f);
                    scroll.setFadingEdgeLength(edgeSize);
                    RelativeLayout.LayoutParams scrollLP = (RelativeLayout.LayoutParams)scroll.getLayoutParams();
                    // 4.3 button widths fits four columns spaced 1.10 widths apart, since the last
                    // column starts at 3.3 widths and ends at 4.3.
                    scrollLP.width = Math.round(button_w*4.3f);
                    scrollLP.height = Math.round(scr_height*0.6f);
                    int scrollLeftMargin = Math.round((scr_width-scrollLP.width)*0.5f);
                    scrollLP.setMargins(scrollLeftMargin, Math.round(scr_height*0.4f), 0, 0);
                        
                    //do buttons menu
                    RelativeLayout scroll_container = (RelativeLayout)findViewById(R.id.menu_container);
                    // The group must have an available count stored, because GetAvailableLevels
                    // unboxes its lookup.
                    int count = Model.I().LevelState().GetAvailableLevels(Model.I().getCurrentLevel());
                    for(int i=1;i<=count;i++)
                        MenuActivity.this.AddButton(i, button_w, button_h, scroll_container);                        
                }
            });
	}
    }
    
    /**
     * Places button nr (1-based) in a four-column grid: the row is (nr-1)/4 and the column
     * (nr-1)%4, spaced 1.35 heights and 1.10 widths. With 227-pixel buttons, nr 6 lands at top 306
     * and left 250.
     */
    private void AddButton(final int nr, int button_w, final int button_h, RelativeLayout container)
    {                 
        int num_per_row = 4;
        int margin_top = Math.round(((nr-1)/num_per_row)*(button_h*1.35f));
        int margin_left = Math.round(((nr-1)%num_per_row)*(button_w*1.10f));
        
        RelativeLayout rLayout = new RelativeLayout(MenuActivity.this);
        RelativeLayout.LayoutParams containerLP = new RelativeLayout.LayoutParams(button_w, button_h);
        containerLP.setMargins(margin_left, margin_top, 0, 0);
        rLayout.setLayoutParams(containerLP);
        
        ImageView level_item = new ImageView(MenuActivity.this);
        level_item.setImageResource(R.drawable.level_item);
        RelativeLayout.LayoutParams levelItemLP = new RelativeLayout.LayoutParams(button_w, button_h);            
        level_item.setLayoutParams(levelItemLP);
        
        // The image must be the first child so the number text is child 1, which onResume relies
        // on.
        rLayout.addView(level_item);
        final int level =Model.I().getCurrentLevel();
        final int pos = Model.I().LevelState().GetPurchasedLevels(level);
        
        // Only numbers up to the purchased count are playable; higher ones get a cart instead.
        if(nr <= pos)
        {
            final TextView text = new TextView(MenuActivity.this);
            text.setWidth(button_w);
            text.setHeight(button_h);
            text.setGravity(Gravity.CENTER);
            text.setTypeface(null, Typeface.BOLD);
            text.setText(nr+"");
            if(Model.I().LevelState().GetState(level, nr))
    	  		text.setTextColor(Color.rgb(0, 255, 19));
    	  	else
    	  		text.setTextColor(Color.rgb(255, 255, 255));

            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_w/2f);
            
            rLayout.addView(text);
            // Returning true for every event, including ACTION_DOWN, keeps the later UP and CANCEL
            // events coming to this listener.
            level_item.setOnTouchListener(new OnTouchListener()
	        {
                @Override
                public boolean onTouch(View v,
                    MotionEvent event)
                {
                    if(hasStarted) return true;
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
	          		{
	          			// Orange marks the pressed state until the touch is cancelled or released.
	          			text.setTextColor(Color.rgb(255, 153, 0));
	          		}
	          		else if (event.getAction() == MotionEvent.ACTION_CANCEL)
	          		{
	            	  		if(Model.I().LevelState().GetState(level, nr))
	            	  			text.setTextColor(Color.rgb(0, 255, 19));
	            	  		else
	            	  			text.setTextColor(Color.rgb(255, 255, 255));
	          		}
	          		else if (event.getAction() == MotionEvent.ACTION_UP)
	          		{
	          		        // Set before launching so any further tap on any button is ignored
	          		        // until onResume clears it.
	          		        hasStarted = true;
	          		    	Tick();
                        Model.I().setCurrentPuzzle(nr);
                        Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                        MenuActivity.this.startActivity(intent);
                        // Restores the resting color, which is green when solved and white
                        // otherwise, because the pressed orange would otherwise remain.
                        if(Model.I().LevelState().GetState(level, nr))
                            text.setTextColor(Color.rgb(0, 255, 19));
	          			else
	          				text.setTextColor(Color.rgb(255, 255, 255));
	          		}
	          		return true;
                }                         
	        });
        }
        else
        {
            ImageView cart = new ImageView(MenuActivity.this);
	      	// The cart keeps a 68:64 aspect at half the button width, e.g. 227 gives 114 by 107
	      	// with margins 43 and 55.
	      	float ratio = 68f/64f;
	      	int width = Math.round(button_w*0.5f);
	      	int height =Math.round(width/ratio);
	        cart.setImageResource(R.drawable.cart);
	        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);            
	        lp.setMargins(Math.round(width*0.38f), Math.round(height*0.51f), 0, 0);
	        cart.setLayoutParams(lp);
        	
	        rLayout.addView(cart);
        	
       	 	cart.setOnClickListener(new OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	                if(hasStarted) return;
	                Tick();
                    hasStarted = true;
                    // Group 2 buys sku21; any other group buys sku31 while at most 4 puzzles are
                    // purchased and sku32 after that. HandlePurchaseResult maps these to 20
                    // puzzles in group 2, and 16 or 32 in group 3.
                    if(Model.I().getCurrentLevel() == 2)
                    {
                        currentProduct = sku21;
                    }
                    else
                    {
                        if(Model.I().LevelState().GetPurchasedLevels(Model.I().getCurrentLevel()) <= 4)
                            currentProduct = sku31;
                        else
                            currentProduct = sku32;
                    }
	        	// hasStarted stays set until HandlePurchaseResult clears it.
	        	client.buyItem(MenuActivity.this, currentProduct);
	        	General.AnalyticsEvent(MenuActivity.this, "Menu", "Purchase started", currentProduct);
	            }
	        });       
        }
        container.addView(rLayout);
    }        
    
    private void Tick()
    {
	    // The tick plays only when the app's own sound is on, the system sound-effects setting
	    // reads 0 (also the default when the setting is missing), and the ringer is normal; silent
	    // and vibrate modes play nothing.
	    boolean no_sound = General.IsSoundDisabled(MenuActivity.this);
	    if(!no_sound)
	    {
	          int value  =Settings.System.getInt(getContentResolver(), 
	                  Settings.System.SOUND_EFFECTS_ENABLED, 0);
	          if(value == 0)
	          {                     
	               AudioManager am;
	               am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	               switch( am.getRingerMode() )
	               {
	                  case AudioManager.RINGER_MODE_SILENT:
	                      break;
	                  case AudioManager.RINGER_MODE_VIBRATE:
	                      break;
	                  case AudioManager.RINGER_MODE_NORMAL:
	          	        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.tick);
		          	    mp.setVolume(0.05f, 0.05f);
		          	    // Releases the player once playback ends, since nothing else keeps a
		          	    // reference to it.
		          	    mp.setOnCompletionListener(MediaPlayer::release);
		          	    mp.start();
	                     break;
	              }
	          }
	     }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The superclass sees the result only when ShopClient.handleActivityResult returns true.
        if(client.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }
    
    public void HandlePurchaseResult(String payload, String error)
    {
        // Cleared for both outcomes so the user can tap again, including retrying after a failure.
        hasStarted = false;
        // A null error means the purchase succeeded.
        if(error == null)
        {
            General.AnalyticsEvent(this, "Menu", "Purchase succeeded", currentProduct);
            if(currentProduct.equals(sku31))
            {
                // The new count also needs a state entry for every newly granted number, because
                // GetStateCount calls GetState, which unboxes its lookup.
                Model.I().LevelState().SetPurchasedLevels(3, 16);
                //giving all available levels reset status at new load
                for(int i=5;i<=16;i++)
                    Model.I().LevelState().SetState(3, i, false);                    
                
                // Saving before restarting means the new MenuActivity builds its grid from the
                // updated counts. An unmatched currentProduct only logs the analytics event.
                Model.I().SaveLevelState(this);
                Intent intent = new Intent(this, MenuActivity.class);
                startActivity(intent);
                finish();
            }
            else if(currentProduct.equals(sku32))
            {
                Model.I().LevelState().SetPurchasedLevels(3, 32);
                //giving all available levels reset status at new load
                for(int i=17;i<=32;i++)
                    Model.I().LevelState().SetState(3, i, false);
                Model.I().SaveLevelState(this);
                Intent intent = new Intent(this, MenuActivity.class);
                startActivity(intent);
                finish();
            }
            else if(currentProduct.equals(sku21))
            {
                Model.I().LevelState().SetPurchasedLevels(2, 20);
                //giving all available levels reset status at new load
                for(int i=5;i<=20;i++)
                    Model.I().LevelState().SetState(2, i, false);                    
                
                Model.I().SaveLevelState(this);
                Intent intent = new Intent(this, MenuActivity.class);
                startActivity(intent);
                finish();
            }
        }
        else
        {
            General.AnalyticsEvent(this, "Menu", "Purchase failed", error);
            // Shows the error text to the user after logging it.
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }
    
    public void HandlePriceError(String errorMessage){
        // Price errors are shown as a toast.
        General.DisplayToast(errorMessage, MenuActivity.this);
    }
    
    public void HandleShopPriceReady(String payload)
    {
    }
}
