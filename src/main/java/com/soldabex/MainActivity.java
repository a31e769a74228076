/*
 * Runs one sliding-block puzzle on a SurfaceView. Once the view is measured, it derives grid,
 * block and margin sizes from the screen, builds the blocks and the top and bottom shore outlines,
 * and starts a worker thread that draws a frame whenever NotifyBlocks flags a change. Touch drags
 * move a block's screen-space Path in half-margin steps, and a move is accepted only where
 * CheckOverlap finds no collision; CheckSolved ends the round once every block lies inside
 * midRect. Worker threads, the touch handler and the render loop share the figure state,
 * ignoreInput and isDestroyed, and hand off through blockMonitor.
 */
package com.soldabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.EasyTracker;
import com.meltetra.util.General;

import java.util.ArrayList;
import java.util.Hashtable;

public class MainActivity extends Activity {
	/**
	 * Pixel size of the surface view, filled in by the post runnable in onCreate; both stay 0
	 * until then, so regions and bitmaps sized from them depend on that runnable having run.
	 */
	int layoutWidth = 0;
	int layoutHeight = 0;
	private Bitmap bgBitmap;
	/**
	 * Handle of the sample loaded into the pool built in onResume; WalkAndSlidePenguin plays it on
	 * a win.
	 */
	int soundId;
	@Override
	protected void onDestroy() {
		// Setting isDestroyed before NotifyBlocks lets the render loop wake from its wait, see the
		// flag and return instead of drawing again; the walk loop in SlideAndWalkPenguin also
		// stops on it.
		this.isDestroyed = true;
		NotifyBlocks();
		super.onDestroy();
	}
	SoundPool soundpool;
	@Override
	protected void onPause() {
		// The pool is released on every pause and rebuilt in onResume, so soundId is only valid
		// between those two calls.
		soundpool.release();
		super.onPause();
	}
	@Override
	protected void onResume() {
	    // Up to five simultaneous streams on the music stream, the same stream the volume keys
	    // control from onCreate.
	    soundpool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	    soundId = soundpool.load(this, R.raw.finish2, 1);
		
	    // Level 0 means no level is chosen, so the splash screen is started instead of resuming
	    // the board.
	    if (Model.I().getCurrentLevel() == 0)
	    {
			Intent intent = new Intent(this.getApplicationContext(), Splash2Activity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
	    }
	    else
	    {
			final SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
			// One second after resuming, a frame is requested so the render loop draws the board
			// again once the activity is back.
			surfaceView.postDelayed(new Runnable() {
			    @Override
			    public void run() {
					if (blockMonitor != null)
						NotifyBlocks();
					
			    }
			}, 1000);
	    	
	    }
		super.onResume();
	}
	
	/**
	 * Starts at construction time, so a back press within 1.5 s of the activity being created
	 * already takes the default back action.
	 */
	long backPressDate = System.currentTimeMillis();
	@Override
	public void onBackPressed() {
		long currentDate = System.currentTimeMillis();
		
		// A press more than 1500 ms after the last menu toggle only toggles the menu and restarts
		// the timer; a second press inside that window falls through to the default back action.
		// Presses at 0 and 900 ms toggle and then leave, while presses 2 s apart toggle twice.
		if ((currentDate - backPressDate) > 1500)
		{
			this.ToggleMenu();
			
			backPressDate = currentDate;
		}
		else
			super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Without any level data the player is sent to the splash screen and this activity
		// finishes.
		if (Model.I().LevelState().GetLevelCount() == 0)
		{
			Intent intent = new Intent(this, Splash2Activity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		else
		{
	        // Hardware volume keys then act on the music stream that the SoundPool plays on.
	        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			setContentView(R.layout.activity_main);
			
			final SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

			// level must exist before the post runnable runs, because every size below depends on
			// level.GetWidth().
			level = new Level(Model.I().getCurrentLevel(), Model.I().getCurrentPuzzle());
	
			
			// post defers the setup until after layout, when the surface view reports its real
			// width and height.
			surfaceView.post(new Runnable() {
				@Override
				public void run() {
					layoutWidth = surfaceView.getWidth();
					layoutHeight = surfaceView.getHeight();
					
					// isMenuOut starts true, so this first toggle slides the menu away with
					// SlideMenu(true) before play begins.
					ToggleMenu();
					
					// Board scale comes from screen height alone; width-4 levels use a smaller
					// factor because their board reaches row 18 instead of 15. With layoutHeight
					// 1000 this gives 0.5 for width 4 and 0.6 otherwise.
					if (level.GetWidth() == 4)
						scaleXY = layoutHeight * 0.0005f;
					else
						scaleXY = layoutHeight * 0.0006f;
					
					// skipMargin is rounded, then forced even, so its half (the drag step) divides
					// it exactly; a block is four margins. For scale 0.5: round(12.5) = 13 becomes
					// 12, blockSize 48, blockDepth 7.68. For 0.6: 15 becomes 14, blockSize 56,
					// blockDepth 8.96.
					skipMargin = Math.round(25 * scaleXY);
					skipMargin = (skipMargin / 2) * 2;
					blockSize = skipMargin * 4;
					blockDepth = blockSize * 0.16f;
					if (level.GetWidth() == 4)
					{
						// Centres an eight-block area, snaps the offset down to a multiple of
						// skipMargin so blocks stay on the drag grid, then nudges it right by one
						// margin. With layoutWidth 600, blockSize 48 and skipMargin 12: 108 stays
						// 108, plus 12 gives 120, and midRect becomes (216, 96, 408, 864).
						offSetX = Math.round((layoutWidth - (float)blockSize * 8) / 2);
						offSetX = (offSetX / skipMargin) * skipMargin;
						offSetX += skipMargin;
				        midRect = new Rect(offSetX + (blockSize * 2), (blockSize * 2), offSetX + (blockSize * 6), (blockSize * 18));
					}
					else
					{
						// This branch nudges by half a block instead. With layoutWidth 600,
						// blockSize 56 and skipMargin 14: 76 snaps to 70, plus 28 gives 98, and
						// midRect becomes (210, 112, 378, 840).
						offSetX = Math.round((layoutWidth - (float)blockSize * 8) / 2);
						offSetX = (offSetX / skipMargin) * skipMargin;
						offSetX += blockSize / 2;
				        midRect = new Rect(offSetX + (blockSize * 2), (blockSize * 2), offSetX + (blockSize * 5), (blockSize * 15));
					}

					// Blocks must exist before the thread below starts, because DrawBlocks,
					// through CreateBitmaps, reads them and gives each its screen-space path.
					CreateBlocks();

					Runnable r = new Runnable() {
					   public void run() {
					      InitPenguin();

					      DrawBlocks();
					   }
					};
			
					// Bitmap building and the render loop run off the UI thread. InitPenguin runs
					// first so the figure bitmaps exist before DrawBlocks draws its first frame.
					new Thread(r).start();
					
					
					surfaceView.setOnTouchListener(new View.OnTouchListener() {
						
						// Clip for turning block paths into hit-test regions; it is built once
						// here, now that the layout size is known.
						Region clip = new Region(0, 0, layoutWidth, layoutHeight);
						int dragStartX = 0;
						int dragStartY = 0;
						// Stays set from ACTION_DOWN until ACTION_UP, so moves that start with no
						// block under the finger do nothing.
						PuzzleBlock selectedBlock = null;
						
						public boolean onTouch(View v, MotionEvent event) {
  
							boolean success = true;
							
							// After a win, CheckSolved sets ignoreInput, which freezes every
							// block.
							if (ignoreInput == false)
							{
								
								if (clip != null)
								{
								  
									if (event.getAction() == MotionEvent.ACTION_DOWN)
									{
										
										dragStartX = (int)event.getX();
										dragStartY = (int)event.getY();
										
										// Exact hit test against each block outline. The loop does
										// not stop at a hit, so if two outlines contain the point,
										// the later block in the list wins.
										for(PuzzleBlock block : blocks)
										{
											Path path = block.getPath();
											// Paths are attached by CreateBitmaps on the render
											// thread, so a touch arriving before that is consumed
											// without selecting anything.
											if (path == null)
												return true;
											
											Region r = new Region();
											r.setPath(path, clip);
				
											if (r.contains(dragStartX, dragStartY))
											{
												selectedBlock = block;
												dragStartX = (int)event.getX();
												dragStartY = (int)event.getY();
				
											}
				
										}
										// Second chance for touches on the drawn side faces: the
										// box is widened by blockDepth to the left and downward,
										// where those faces are painted.
										if (selectedBlock == null)
										{
											// Fall back to the block's bounding box including its depth
											for(PuzzleBlock block : blocks)
											{
												// getWidth and getHeight are in cells, so they are
												// scaled by blockSize to pixels.
												float blockWidth = block.getWidth() * blockSize;
												float blockHeight = block.getHeight() * blockSize;
												
				
												if ((block.getX() - blockDepth) < dragStartX && (block.getX() + blockWidth) > dragStartX && block.getY() < dragStartY && (block.getY() + blockHeight + blockDepth) > dragStartY)
												{
													selectedBlock = block;
													dragStartX = (int)event.getX();
													dragStartY = (int)event.getY();
				
												}
				
											}
										}
										
									}
									else if (event.getAction() == MotionEvent.ACTION_UP)
									{
										selectedBlock = null;
									}
									else if (event.getAction() == MotionEvent.ACTION_MOVE)
									{
										
										if (selectedBlock != null)
										{
											// Movement is measured from the last accepted drag
											// origin, not from the touch-down point.
											int moveX = (int)event.getX() - dragStartX;
											int moveY = (int)event.getY() - dragStartY;
											
											// Nothing happens until the finger has moved more than
											// skipMargin / 2 pixels, one drag step, on either
											// axis.
											if (moveX > skipMargin / 2 || moveY > skipMargin / 2 || moveX < -(skipMargin / 2) || moveY < -(skipMargin / 2))
											{
												// Integer division snaps each axis toward zero to
												// whole steps. With skipMargin 12 the step is 6, so
												// moveX 14 becomes 12 and moveY -5 becomes 0.
												moveX = (moveX / (skipMargin / 2)) * (skipMargin / 2);
												moveY = (moveY / (skipMargin / 2)) * (skipMargin / 2);
												// Targets are computed once from the full snapped
												// move; whichever of the three attempts succeeds
												// applies only its own axes of them.
												float newX = (selectedBlock.getX() + moveX);
												float newY = (selectedBlock.getY() + moveY);
												// Try the full move, then only horizontal, then only vertical
												selectedBlock.getPath().offset(moveX, moveY);
												if (CheckOverlap(selectedBlock))
												{
													selectedBlock.setX(newX);
													selectedBlock.setY(newY);
													NotifyBlocks();
												}
												else
												{
													// Removes the vertical part, leaving the path
													// shifted by moveX only.
													selectedBlock.getPath().offset(0, -moveY);
													if (CheckOverlap(selectedBlock))
													{
														selectedBlock.setX(newX);
														NotifyBlocks();
													}		
													else
													{
														// Switches to the vertical-only position: back by
														// moveX, forward by moveY.
														selectedBlock.getPath().offset(-moveX, moveY);
														if (CheckOverlap(selectedBlock))
														{
															selectedBlock.setY(newY);
															NotifyBlocks();
														}
														   	
														else
														{
															// All three attempts failed, so the last vertical
															// shift is undone and the path is back where it was
															// before this event.
															selectedBlock.getPath().offset(0, -moveY);
														}
															
													}
												}
												// The origin is reset on every axis that held at
												// least one step, even when the move was rejected,
												// and the remainder is dropped. In the example
												// above, the 2 pixels left over from 14 are not
												// carried into the next event.
												if (moveX != 0)
													dragStartX = (int)event.getX();
												if (moveY != 0)
													dragStartY = (int)event.getY();
												// Runs after every stepped move, whether or not the
												// block actually moved.
												CheckSolved();
											}
										}
										
									}
								}
							}

							// Returning true keeps this gesture's MOVE and UP events coming to
							// this listener.
							return success;
						}
					});
				}
			});
			
			
		}

	}
	
	/**
	 * True while the menu sits untranslated. SlideMenu flips it as each animation starts, and the
	 * menu buttons refuse touches while it is false.
	 */
	boolean isMenuOut = true; 

	/**
	 * Passing the flag through means a true value slides the menu away and a false value brings it
	 * back.
	 */
	private void ToggleMenu()
	{
		if (isMenuOut)
		{
			SlideMenu(true);
		}
		else
			SlideMenu(false);

	}
	private void SlideMenu(boolean slideOut) {
		// 150 dp converted to pixels; for example 300 px at a display density of 2.
		int menuWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics()));
		RelativeLayout menu = (RelativeLayout) MainActivity.this.findViewById(R.id.slideMenu);
		TranslateAnimation animation;
		// Away: translate from 0 to menuWidth along x. Back: the view is made visible first, then
		// translated from menuWidth to 0.
		if (slideOut == true)
			animation = new TranslateAnimation(0, menuWidth, 0, 0);
		else
		{
			menu.setVisibility(View.VISIBLE);
			animation = new TranslateAnimation(menuWidth, 0, 0, 0);
		}
		animation.setDuration(600);
		// Fill-after keeps the view drawn at the end offset, since a TranslateAnimation does not
		// change the view's layout position.
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
		});
		menu.startAnimation(animation);

		// The flag flips as soon as the animation starts, so a toggle during the 600 ms run
		// animates from the new state.
		isMenuOut = !isMenuOut;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
	
	/**
	 * Set by NotifyBlocks and consumed by WaitBlocks under blockMonitor. It remembers a change
	 * signalled while the render thread was busy drawing, so that change still produces a frame.
	 */
	boolean isBlockChanged = true;
	private void WaitBlocks()
	{
		// If a change is pending, the flag is cleared and the call returns at once; otherwise the
		// render thread waits once for the next notify. A wake without a new change just draws one
		// extra frame.
		synchronized (blockMonitor) 
		{ 
			if (!isBlockChanged)
			{
					try { 
						blockMonitor.wait(); 
					} catch (InterruptedException e) { 
					e.printStackTrace(); 
					} 

			}
			else
				isBlockChanged = false;
		}
	}
	/**
	 * Called from the touch handler, the walk threads, onResume and onDestroy to request a frame.
	 */
	private void NotifyBlocks()
	{
		synchronized (blockMonitor) { 
			blockMonitor.notify();
			isBlockChanged = true;
			} 
		
	}

	/**
	 * Set once the puzzle is solved; the board's touch listener then ignores all input.
	 */
	boolean ignoreInput = false;
	private void CheckSolved()
	{
		// Each block is judged by the pixel bounds of its clipped outline, so it must lie entirely
		// inside midRect. The first block outside ends the check with no effect.
		Region clip = new Region(0, 0, layoutWidth, layoutHeight);

		for (PuzzleBlock b : blocks)
		{
			Region region1 = new Region();
			region1.setPath(b.getPath(), clip);

			Rect rect1 = region1.getBounds();
			
			if (!midRect.contains(rect1))
			{
				// Not all blocks are in!
				return;
			}
		}
		
		// All blocks in the mid! Win!
		ignoreInput = true;
		
		blockLineColor = Color.argb(255, 200, 200, 200);
		p1Angle = Position.Right;
		// Starts the win sequence: the finish sound plays now, and a second later another thread
		// swaps in the captured frame and runs AnimateTopBottom.
		WalkAndSlidePenguin(p1Position.x, blockSize * 2, blockSize * 30, scaleXY);
		// Records this puzzle as solved before the level's solved puzzles are counted.
		Model.I().LevelState().SetState(Model.I().getCurrentLevel(), Model.I().getCurrentPuzzle(), true);

		// When the count after this solve is exactly five, level 1 unlocks the advanced levels and
		// level 2 unlocks the master levels.
		if (Model.I().LevelState().GetStateCount(Model.I().getCurrentLevel()) == 5)
		{
			if (Model.I().getCurrentLevel() == 1)
			{
				Toast.makeText(this, "Advanced levels now available!", Toast.LENGTH_LONG).show();
				Model.I().setAdvancedEnabled(true);
			}
			else if (Model.I().getCurrentLevel() == 2)
			{
				Toast.makeText(this, "Master levels now available!", Toast.LENGTH_LONG).show();
				Model.I().setMasterEnabled(true);
			}
		}
		// Saved after any unlock, so the solved state and the unlock flags are stored together.
		Model.I().SaveLevelState(this);
	}
	
	/**
	 * Runs on the UI thread through runOnUiThread and needs penguinBitmap, penguinSBitmap and
	 * penguinMBitmap from InitPenguin.
	 */
	private void AnimateTopBottom()
	{
		ViewFlipper flipper = (ViewFlipper) this.findViewById(R.id.flipper);
		
		// The flipper takes the sliding bitmap's size, which penguinMBitmap shares.
		int newWidth = penguinSBitmap.getWidth();
		int newHeight = penguinSBitmap.getHeight();

		// penguinMBitmap centres the standing figure, so shifting the flipper left by half the
		// width difference puts that figure exactly at p1Position. At scale 0.5, (70 - 55) / 2
		// gives a margin of 7.
		int margin = (newWidth - penguinBitmap.getWidth()) / 2;

		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)flipper.getLayoutParams();
		layout.width = newWidth;
		layout.height = newHeight;
		layout.setMargins(Math.round(p1Position.x - margin), Math.round(p1Position.y), 0, 0);
		
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(penguinMBitmap);
        FrameLayout.LayoutParams frame1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(frame1);
        // The standing frame is added first, so it shows during the wobble; the flipper then
        // switches to the sliding frame.
        flipper.addView(imageView);
		
        ImageView imageView2 = new ImageView(this);
        imageView2.setImageBitmap(penguinSBitmap);
        FrameLayout.LayoutParams frame2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        imageView2.setLayoutParams(frame2);

        flipper.addView(imageView2);

        // The drop per wobble comes from screen height; with layoutHeight 1000 it is 10 px.
        float moveY = (float)layoutHeight / 100;
        int duration = 100;
        float offSetX = (float)newWidth / 2;
        float offSetY = (float)newHeight / 2;
        // true makes every child share the set's interpolator, and the 500 ms start offset delays
        // the whole sequence.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setStartOffset(500);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setFillAfter(true);
        
        

    	int start = 0;
    	int degrees = 4; // Positive = clockwise
    	// Opening half step: 4 degrees and half the drop, starting at 0. The pivot then moves down
    	// by that drop, so the next rotation turns about the figure's new centre.
    	DoStep(animationSet, degrees, moveY / 2, duration, start, offSetX, offSetY);
    	offSetY += moveY / 2;
    	
        degrees = -8;
    	start = duration;
    	duration = duration * 2;
        // Eighteen full steps alternate -8 and +8 degrees. Drop and duration change by 3% per
        // step, both rounded, and each step starts 1.2 durations after the last. From 200 ms, step
        // 0 lasts 194 and starts at 100, and step 1 lasts 188 and starts at 333. With a drop of
        // 10, 10.3 rounds back to 10.
        for (int i = 0; i < 18; i++)
        {
        	moveY = Math.round(moveY * 1.03f);
        	duration = Math.round(duration * 0.97f);
        	DoStep(animationSet, degrees, moveY, duration, start, offSetX, offSetY);
        	
        	start = start + Math.round(duration * 1.2f);
        	
        	degrees = -degrees;
        	offSetY += moveY;
        }
    	// Closing half step: 4, plus nine pairs of -8 and +8, plus -4 sums to zero degrees.
    	degrees = -4;
    	duration = duration / 2;
    	DoStep(animationSet, degrees, moveY / 2, duration, start, offSetX, offSetY);
    	start = start + duration;
    	
        // The flipper changes frames every start + 500 ms, the same 500 ms the animation set is
        // offset by.
        flipper.setFlipInterval(start + 500);

        // After the wobble, the figure moves down by 15 of its own heights over 4 seconds and
        // stays there because of fill-after.
        Animation translateAnimation = new TranslateAnimation(0, 0, 0, newHeight * 15);
        translateAnimation.setStartOffset(start);
        translateAnimation.setDuration(4000);
        translateAnimation.setFillAfter(true);
        
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(translateAnimation);

        flipper.setAnimation(animationSet);
        animationSet.start();

        flipper.startFlipping();
	}
	/**
	 * Adds one wobble to the set: a drop and a rotation about an absolute pivot, both starting at
	 * start and lasting a fixed 50 ms. The caller's duration only spaces the starts apart.
	 */
	private void DoStep(AnimationSet animationSet, int degrees, float moveY,
			int duration, int start, float offSetX, float offSetY) {
		
		Animation translateAnimation = new TranslateAnimation(0, 0, 0, moveY);
    	translateAnimation.setDuration(50);
    	translateAnimation.setStartOffset(start);
    	animationSet.addAnimation(translateAnimation);
    	
    	Animation rotate = new RotateAnimation(0, degrees, Animation.ABSOLUTE, offSetX, Animation.ABSOLUTE, offSetY);
    	rotate.setDuration(50);
    	rotate.setStartOffset(start);
    	animationSet.addAnimation(rotate);
	}

	/**
	 * Returns true when the block's current path may stay: it touches neither shore path nor any
	 * other block, and it has not left the screen. The first collision returns false.
	 */
	private boolean CheckOverlap(PuzzleBlock selectedBlock)
	{
		boolean result = false;
		
		Region clip = new Region(0, 0, layoutWidth, layoutHeight);
		if (CheckOverlap(selectedBlock.getPath(), topPath, clip) && CheckOverlap(selectedBlock.getPath(), bottomPath, clip))
		{
			for (PuzzleBlock b: blocks)
			{
				if (b != selectedBlock)
				{
					if (!CheckOverlap(selectedBlock.getPath(), b.getPath(), clip))
					{
						return result;
					}
				}
			}
			
			RectF bounds = new RectF(0,0,0,0);
			selectedBlock.getPath().computeBounds(bounds, false);
	
			// Rejects only positions where the block is nearly off screen: right edge under 15 px,
			// left edge past width - 15, bottom under 15 or top past height - 25.
			if (bounds.right < 15 || bounds.left > (layoutWidth - 15) || bounds.bottom < 15 || bounds.top > (layoutHeight - 25))
			{
				return result;
			}
			
			result = true;
		}

		return result;
	}
	// Returns true when the two paths do not intersect
	private boolean CheckOverlap(Path a, Path b, Region clip) {
		
		// Both paths become pixel regions clipped to the screen, so parts off screen never count
		// as overlap.
		Region region1 = new Region();
		region1.setPath(a, clip);
		Region region2 = new Region();
		region2.setPath(b, clip);
		
        // quickReject is a cheap bounds test that is true when the regions cannot intersect.
        if (region1.quickReject(region2))
        {
                            return true;
        }
        // op replaces region1 with the intersection and returns false when that is empty. region1
        // is local, so nothing outside this method changes.
        if (!region1.op(region2, Region.Op.INTERSECT))
        {
           return true;        
        }

        return false;
	}
	
	/**
	 * New tables for the per-block bitmaps, which CreateBitmaps fills later. The blocks come from
	 * the level using the final skipMargin, so this call must follow the size calculation.
	 */
	private void CreateBlocks() {
		blockBitmaps = new Hashtable<PuzzleBlock, Bitmap>();
		shadowBitmaps = new Hashtable<PuzzleBlock, Bitmap>();
	
		blocks = level.GetBlocks(skipMargin);

	}
	/**
	 * Moves the figure on its own thread and requests a frame after every tick. Increases in x and
	 * y happen gradually, 2 and 10 px times scale per tick; a target below the current value is
	 * reached at once. The loop ends on the first tick with no increase.
	 */
	private void SlideAndWalkPenguin(final float newX, final float slideToY, final float newY, final float scale)
	{
		Runnable r = new Runnable() {
		   public void run() {
			   // The options button and the three menu buttons get their listeners here, as the
			   // entry walk begins.
			   EnableOptions();

			   SetTopButtonAction();
			   SetMiddleButtonAction();
			   SetBottomButtonAction();
			   
			   boolean moved = true;
				while(moved && !isDestroyed)
				{
					moved = false;
					if (newX > p1Position.x)
					{
						p1Position.x += (2.0f * scale);
						moved = true;
					}
					if (newX < p1Position.x)
					{
						p1Position.x = newX;
					}
					// An overshoot past newY is corrected by the next check, so y ends exactly on
					// newY.
					if (newY > p1Position.y)
					{
						p1Position.y += (10f * scale);
						moved = true;
					}
					if (newY < p1Position.y)
					{
						p1Position.y = newY;
					}
					
					// Slide lasts only until y passes slideToY. InitPenguin passes the starting y,
					// so the first tick already switches to Right and DrawPenguin starts drawing
					// the figure.
					if (p1Angle == Position.Slide)
					{
						if (p1Position.y > slideToY)
						{
							p1Angle = Position.Right;
						}
					}
					else if (newX == p1Position.x && newY == p1Position.y)
					{
						// Both targets reached: the figure faces Center. Before that, each tick
						// alternates Left and Right.
						p1Angle = Position.Center;
					}
					else if (p1Angle != Position.Left)
					{
						p1Angle = Position.Left;
					}
					else
						p1Angle = Position.Right;
					
					NotifyBlocks();

					try {
						
						// 200 ms per walking tick. With scale 0.5 and blockSize 48, the walk from
						// y -72 to 38.4 takes 23 moving ticks of 5 px, roughly 4.6 seconds.
						if (p1Angle == Position.Slide)
							Thread.sleep(60);
						else
							Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				if (!isDestroyed)
				{
					p1Angle = Position.Center;
					// On level 1, puzzle 1, if no text is showing and the puzzle is unsolved, a
					// mark appears beside the figure for 1.5 seconds.
					if (showText.isEmpty() && ignoreInput == false && Model.I().getCurrentLevel() == 1 && Model.I().getCurrentPuzzle() == 1)
					{
						showText = "?";
					}
					NotifyBlocks();
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					showText = "";
					NotifyBlocks();
				}
		   }
		};

		Thread thread = new Thread(r);
		thread.start();
	}
	private void EnableOptions() {
		final ImageView imageView;
		imageView = (ImageView)this.findViewById(R.id.optionsButton);
		

		// postDelayed runs the body on the UI thread 200 ms later, which lets the walk thread call
		// this method.
		imageView.postDelayed(new Runnable() {
		    @Override
		    public void run() {

				imageView.setVisibility(View.VISIBLE);
				
				imageView.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) {
	

						// Each press toggles the menu and shows the active image until the finger
						// lifts.
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							Tick();
							ToggleMenu();
							imageView.setImageResource(R.drawable.level_options_active);
						}
						else if (event.getAction() == MotionEvent.ACTION_UP)
						{
							imageView.setImageResource(R.drawable.level_options);
						}
							
						return true;
					}
				});

		    	
		    }
		}, 200);
	}

	/**
	 * Set by each menu button on release, so a second tap cannot start another activity or finish
	 * again.
	 */
	private boolean isFinishing = false;
	private void SetTopButtonAction() {
		final ImageView imageView;
		imageView = (ImageView)this.findViewById(R.id.topButton);
		// Next puzzle number in this level. The button is hidden when that number exceeds the
		// purchased count, for example on puzzle 5 of 5 purchased.
		final int nextLevel = Model.I().getCurrentPuzzle() + 1;
		
		int nrLevels = Model.I().LevelState().GetPurchasedLevels(Model.I().getCurrentLevel());
		if (nextLevel > nrLevels)
		{
			runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	// 4 is the value of View.INVISIBLE, so the button keeps its space in the
			    	// layout; runOnUiThread is needed because this method runs on the walk thread.
			    	imageView.setVisibility(4);
			    }
			});
			
		}
		imageView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean success = true;

				// Taps are refused while the menu is away or the activity is finishing; returning
				// false passes the event on.
				if (!isMenuOut || isFinishing)
				{
					success = false;
				}
				else
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						Tick();
						imageView.setImageResource(R.drawable.next_level_act);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						isFinishing = true;
						imageView.setImageResource(R.drawable.next_level);

						// The puzzle number goes into the shared model before the restart, since
						// onCreate reads it from there.
						Model.I().setCurrentPuzzle(nextLevel);
						
						// Starts a fresh instance of this activity with fade transitions and
						// finishes this one.
						Intent intent = new Intent(MainActivity.this, MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						finish();
					}
				}
				return success;
			}
		});
	}
	
	private void SetMiddleButtonAction() {
		final ImageView imageView;
		imageView = (ImageView)this.findViewById(R.id.midButton);
		
		
		imageView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean success = true;

				if (!isMenuOut || isFinishing)
				{
					success = false;
				}
				else
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						Tick();
						imageView.setImageResource(R.drawable.level_reset_act);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						isFinishing = true;
						imageView.setImageResource(R.drawable.level_reset);

						// Same relaunch without changing the puzzle, which puts every block back
						// in its starting place.
						Intent intent = new Intent(MainActivity.this, MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						finish();
					}
				}
				return success;
			}
		});
	}
	private void SetBottomButtonAction() {
		final ImageView imageView;
		imageView = (ImageView)this.findViewById(R.id.bottomButton);
		
		
		imageView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean success = true;

				if (!isMenuOut || isFinishing)
				{
					success = false;
				}
				else
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						Tick();
						imageView.setImageResource(R.drawable.level_exit_act);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						isFinishing = true;

						// Leaves the board by finishing this activity.
						finish();
					}
				}
				return success;
			}
		});
	}

	
	private void Tick() {
		// Plays the click only when the app's sound switch is on, the system touch-sound setting
		// reads 0 (off, and the default when unset) and the ringer is normal. Each click gets its
		// own MediaPlayer, released by its completion listener.
		if (!General.IsSoundDisabled(this) && Settings.System.getInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0) == 0)
		{
			AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	        switch( audioManager.getRingerMode() ) 
	        {
	            case AudioManager.RINGER_MODE_NORMAL:
			        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.tick);
			        mp.setVolume(0.05f, 0.05f);
			        mp.setOnCompletionListener(MediaPlayer::release);
			    	mp.start();
	              break;
	            case AudioManager.RINGER_MODE_SILENT:
	              break;
	            case AudioManager.RINGER_MODE_VIBRATE:
	              break;
	        }			
		}

	}

	private void Release() {
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        switch( audioManager.getRingerMode() ) 
        {
            case AudioManager.RINGER_MODE_NORMAL:
		        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.move2);
		        mp.setVolume(0.05f, 0.05f);
		    	mp.start();
              break;
            case AudioManager.RINGER_MODE_SILENT:
              break;
            case AudioManager.RINGER_MODE_VIBRATE:
              break;
        }
	}

	private void WalkAndSlidePenguin(final float newX, final float slideToY, final float newY, final float scale)
	{
		{
			// The finish sample plays from the SoundPool only in normal ringer mode and when the
			// app's sound is not disabled.
			AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	        switch( audioManager.getRingerMode() ) 
	        {
	            case AudioManager.RINGER_MODE_NORMAL:
			        boolean disabled = General.IsSoundDisabled(this);
			        if (!disabled)
			        {
			        	soundpool.play(soundId, 0.08f, 0.08f, 0, 0, 1.0f);
			        }
	              break;
	            case AudioManager.RINGER_MODE_SILENT:
	              break;
	            case AudioManager.RINGER_MODE_VIBRATE:
	              break;
	        }			
		}
		// After a one-second pause, during which the render loop draws the solved board into
		// buffer, the captured frame replaces the surface view and AnimateTopBottom starts.
		Runnable r = new Runnable() {
		   public void run() {
			   p1Angle = Position.Center;
			   NotifyBlocks();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				showText = "";
				
				// Schedules the menu to slide back 1.5 seconds later.
				toggleThread();

				MainActivity.this.runOnUiThread(new Runnable() {
				     public void run() {
						final ImageView imageView = (ImageView) findViewById(R.id.bgSurface);
						
						// The image view takes the surface's size, so the still frame covers the
						// board exactly.
						FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams)imageView.getLayoutParams();
						layout.width = layoutWidth;
						layout.height = layoutHeight;
						
						imageView.setImageBitmap(buffer);
						
		                // Hiding the surface is posted to run after the image view has received
		                // its bitmap.
		                imageView.post(new Runnable() {

		                    @Override
		                    public void run() {
		                    	final SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		                    	
		                    	surfaceView.setVisibility(View.INVISIBLE);
		                    }
		                  });

						AnimateTopBottom();

				    }
				});

		   }
		};

		Thread thread = new Thread(r);
		thread.start();
	}

	
	private void toggleThread() {
		// Waits 1.5 s on its own thread, then brings the menu back on the UI thread if it is away.
		Runnable toggleRunnable = new Runnable() {
		   public void run() {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			    MainActivity.this.runOnUiThread(new Runnable() {  
			        @Override  
			        public void run() {  
			        	if (!isMenuOut)
			        		ToggleMenu();
			        }  
			    });
		   }
		};

		Thread thread = new Thread(toggleRunnable);
		thread.start();
	}
	/**
	 * Draws the standing figure on a 110 by 105 unit bitmap scaled by scale; at 0.5 that is 55 by
	 * 52 px after int truncation. Left and Right tilt the canvas 5 degrees about its centre. The
	 * result goes to one of three fields by angle, so each of Center, Left and Right needs its own
	 * call.
	 */
	private void CreatePenguin(float scale, Position angle) {
    	

        Bitmap penguin = createBitmap((int)(110 * scale), (int)(105 * scale));

        float bodyX = 0;
        float bodyY = 0;
        Canvas canvas = new Canvas(penguin);
        if (angle == Position.Left)
        	canvas.rotate(-5, canvas.getWidth() / 2, canvas.getHeight() / 2);
        else if (angle == Position.Right)
        	canvas.rotate(+5, canvas.getWidth() / 2, canvas.getHeight() / 2);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(Color.parseColor("#FFA347"));
        // Feet are drawn first, so the body ovals cover their tops.
        canvas.drawOval(new RectF(bodyX + 25 * scale, bodyY + 85 * scale, bodyX + 50 * scale, bodyY + 105 * scale), paint);
        canvas.drawOval(new RectF(bodyX + 60 * scale, bodyY + 85 * scale, bodyX + 85 * scale, bodyY + 105 * scale), paint);
        
        paint.setColor(Color.WHITE);
        canvas.drawOval(new RectF(bodyX + 0 * scale, bodyY + 10 * scale, bodyX + 110 * scale, bodyY + 100 * scale), paint);

        paint.setColor(Color.BLACK);
        canvas.drawOval(new RectF(bodyX + 10 * scale, bodyY + 0 * scale, bodyX + 100 * scale, bodyY + 75 * scale), paint);

        paint.setColor(Color.WHITE);
        RectF rect = new RectF(bodyX + 30 * scale, bodyY + 35 * scale, bodyX + 55 * scale, bodyY + 70 * scale);
        // Rotating about an oval's centre, drawing, then rotating back tilts that oval alone and
        // leaves later shapes unaffected.
        canvas.rotate(-45, rect.centerX(), rect.centerY());
        canvas.drawOval(rect, paint);
        canvas.rotate(45, rect.centerX(), rect.centerY());

        rect = new RectF(bodyX + 55 * scale, bodyY + 35 * scale, bodyX + 80 * scale, bodyY + 70 * scale);
        canvas.rotate(45, rect.centerX(), rect.centerY());
        canvas.drawOval(rect, paint);
        canvas.rotate(-45, rect.centerX(), rect.centerY());

        paint.setColor(Color.BLACK);
        canvas.drawOval(new RectF(bodyX + 35 * scale, bodyY + 55  * scale, bodyX + 45 * scale, bodyY + 65 * scale), paint);
        canvas.drawOval(new RectF(bodyX + 65 * scale, bodyY + 55  * scale, bodyX + 75 * scale, bodyY + 65 * scale), paint);

        rect = new RectF(bodyX + 0 * scale, bodyY + 25 * scale, bodyX + 20 * scale, bodyY + 90 * scale);
        canvas.drawOval(rect, paint);

        rect = new RectF(bodyX + 90 * scale, bodyY + 25 * scale, bodyX + 110 * scale, bodyY + 90 * scale);
        canvas.drawOval(rect, paint);

        paint.setColor(Color.parseColor("#FFA347"));
        Path path = new Path();
        path.moveTo(bodyX + 43 * scale, bodyY + 63 * scale); // used for first point
        path.lineTo(bodyX + 67 * scale, bodyY + 63 * scale);
        path.lineTo(bodyX + 55 * scale, bodyY + 79 * scale);
        path.close();

        canvas.drawPath(path, paint);
        paint.setColor(Color.BLACK);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * scale);
        // Final outline around the white body, 2 units wide.
        canvas.drawOval(new RectF(bodyX + 0 * scale, bodyY + 10 * scale, bodyX + 110 * scale, bodyY + 100 * scale), paint);
        if (angle == Position.Center)
        {
            penguinBitmap = penguin;
        }
        else if (angle == Position.Left)
        	penguinLBitmap = penguin;
        else if (angle == Position.Right)
        	penguinRBitmap = penguin;

	}

    /**
     * Builds the sliding frame on a 140 by 130 unit canvas, then a standing frame of the same size
     * for the flipper. Needs penguinBitmap from the Center call to CreatePenguin.
     */
    private void CreateSlidingPenguin(float scale, Position angle) {
    	

        Bitmap penguin = createBitmap(Math.round(140 * scale), Math.round(130 * scale));
        
        // Shifts the 110-unit drawing right by 17 units inside the 140-unit canvas.
        float bodyX = 17 * scale;
        float bodyY = 0;
        Canvas canvas = new Canvas(penguin);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        
        paint.setColor(Color.parseColor("#FFA347"));
        canvas.drawOval(new RectF(bodyX + 20 * scale, bodyY + 10 * scale, bodyX + 50 * scale, bodyY + 30 * scale), paint);
        canvas.drawOval(new RectF(bodyX + 60 * scale, bodyY + 10 * scale, bodyX + 90 * scale, bodyY + 30 * scale), paint);


        paint.setColor(Color.BLACK);
        Path path = new Path();
        path.moveTo(bodyX + 45 * scale, bodyY + 10 * scale); // used for first point
        path.lineTo(bodyX + 65 * scale, bodyY + 10 * scale);
        path.lineTo(bodyX + 55 * scale, bodyY + -2 * scale);
        path.close();

        canvas.drawPath(path, paint);
        
        paint.setColor(Color.BLACK);
        canvas.drawOval(new RectF(bodyX + 5 * scale, bodyY + 10 * scale, bodyX + 105 * scale, bodyY + 90 * scale), paint);

        paint.setColor(Color.BLACK);
        canvas.drawOval(new RectF(bodyX + 15 * scale, bodyY + 60 * scale, bodyX + 95 * scale, bodyY + 120 * scale), paint);
        
        paint.setColor(Color.WHITE);
        RectF rect1 = new RectF(bodyX + 28 * scale, bodyY + 104 * scale, bodyX + 60 * scale, bodyY + 115 * scale);
        canvas.rotate(10, rect1.centerX(), rect1.centerY());
        canvas.drawOval(rect1, paint);
        canvas.rotate(-10, rect1.centerX(), rect1.centerY());
        
        RectF rect2 = new RectF(bodyX + 50 * scale, bodyY + 104 * scale, bodyX + 82 * scale, bodyY + 115 * scale);
        canvas.rotate(-10, rect2.centerX(), rect2.centerY());
        canvas.drawOval(rect2, paint);
        canvas.rotate(10, rect2.centerX(), rect2.centerY());
        
        paint.setColor(Color.BLACK);
        float eyeX = 36f * scale;
        float eyeY = 109f * scale;
        canvas.drawOval(new RectF(bodyX + eyeX, bodyY + eyeY, bodyX + eyeX + 7 * scale, bodyY + eyeY + 7* scale), paint);
        canvas.drawOval(new RectF(bodyX + 67 * scale, bodyY + eyeY, bodyX + 67 * scale + 7 * scale, bodyY + eyeY + 7* scale), paint);
        
        RectF rectW1 = new RectF(bodyX + 5 * scale, bodyY + 25 * scale, bodyX + 27 * scale, bodyY + 80 * scale);
        canvas.rotate(-20, rectW1.centerX(), rectW1.centerY());
        canvas.drawOval(rectW1, paint);
        canvas.rotate(20, rectW1.centerX(), rectW1.centerY());

        RectF rectW2 = new RectF(bodyX + 83 * scale, bodyY + 25 * scale, bodyX + 105 * scale, bodyY + 80 * scale);
        canvas.rotate(20, rectW2.centerX(), rectW2.centerY());
        canvas.drawOval(rectW2, paint);
        canvas.rotate(-20, rectW2.centerX(), rectW2.centerY());
        
        paint.setColor(Color.parseColor("#FFA347"));
        Path pathS = new Path();
        pathS.moveTo(bodyX + 43 * scale, bodyY + 115 * scale); // used for first point
        pathS.lineTo(bodyX + 67 * scale, bodyY + 115 * scale);
        pathS.lineTo(bodyX + 55 * scale, bodyY + 125 * scale);
        pathS.close();
        canvas.drawPath(pathS, paint);
        
        penguinSBitmap = penguin;

        penguin = createBitmap(Math.round(140 * scale), Math.round(130 * scale));
        Canvas canvas2 = new Canvas(penguin);
        
        paint = new Paint();
        // Centres the standing bitmap horizontally: at scale 0.5, (70 - 55) / 2 = 7 px.
        int marginX = (penguin.getWidth() - penguinBitmap.getWidth()) / 2;
        canvas2.drawBitmap(penguinBitmap, marginX, 0, paint);

        penguinMBitmap = penguin;

	}
    
	/**
	 * Shore outlines in screen pixels, built by CreateBG. CheckOverlap treats them as walls.
	 */
	Path topPath;
	Path bottomPath;
	int blockSize;
	/**
	 * Thickness of the drawn side faces, which extend down and to the left of each outline by this
	 * much.
	 */
	float blockDepth;
	/**
	 * Goal area: the puzzle is solved when every block's bounds lie inside it.
	 */
	Rect midRect;
	/**
	 * Grid unit in pixels: a block is four units, and drags move in half units.
	 */
	int skipMargin;
	/**
	 * Stroke colour for block outlines, read when CreateBitmaps draws them.
	 */
	private int blockLineColor = Color.argb(255 , 80, 80, 120);
	private ArrayList<PuzzleBlock> blocks;
	/**
	 * Lock shared by WaitBlocks and NotifyBlocks. It is created with the activity, so it exists
	 * before any thread uses it.
	 */
	private Object blockMonitor = new Object();
	/**
	 * Draws no figure while p1Angle is Slide, its initial value. A non-empty showText is drawn to
	 * the right of the figure.
	 */
	private void DrawPenguin(Canvas canvas, float x, float y)
	{

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        if (p1Angle != Position.Slide)
        {
	        if (p1Angle == Position.Center)
	        	canvas.drawBitmap(penguinBitmap, x, y, paint);
	        else if (p1Angle == Position.Left)
	        	canvas.drawBitmap(penguinLBitmap, x, y, paint);
	        else if (p1Angle == Position.Right)
	        	canvas.drawBitmap(penguinRBitmap, x, y, paint);
        }
        if (!showText.isEmpty())
        {
        	paint.setTextSize(scaleXY * 60);
        	paint.setTypeface(Typeface.DEFAULT_BOLD);
        	
        	canvas.drawText(showText, x + (scaleXY * 85), y + (scaleXY * 5), paint);
        }
		
	}
	private void DrawPenguinS(Canvas canvas, float x, float y)
	{

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawBitmap(penguinSBitmap, x, y, paint);		
	}
	
	/**
	 * Render loop on the worker thread started in onCreate. It first builds every bitmap, then
	 * draws a frame each time WaitBlocks returns, until isDestroyed is set.
	 */
	private void DrawBlocks() {
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		
		CreateBitmaps(scaleXY);

	    Paint paint = new Paint();


	    // The first two passes draw without waiting: isBlockChanged is forced true before the loop
	    // and again after the first frame.
	    int wait = 0;
		isBlockChanged = true;
		while(!isDestroyed) {
			wait++;
			try {

				WaitBlocks();
				
				if (isDestroyed)
				{
					return; // Cannot draw on empty surfaceview.
				}
				
				SurfaceHolder holder;
				holder = surfaceView.getHolder();
				holder.setFormat(PixelFormat.TRANSPARENT);

				// lockCanvas can return null when the surface is not ready; the resulting
				// exception is caught below, and the loop waits for the next change.
				Canvas c = holder.lockCanvas();
				
				// Layer order: sea and shore side faces, block side faces, block tops, then the
				// shore tops, so the shore covers any block part beneath it. The figure is drawn
				// last.
				c.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
				c.drawBitmap(bgShadowBitmap, 0, 0, paint);
				drawShadows(c);
				drawBlocks(c);
				c.drawBitmap(bgBitmap, 0, 0, paint);
				// Captured once, on the first frame after a win, without the figure, which
				// AnimateTopBottom animates separately.
				if (ignoreInput && buffer == null)
				{
					// Keep a still image of the solved board for the end animation
					buffer = createBitmap(c.getWidth(), c.getHeight());
					Canvas c2 = new Canvas(buffer);
					c2.drawBitmap(bgShadowBitmap, 0, 0, paint);
					drawShadows(c2);
					drawBlocks(c2);
					c2.drawBitmap(bgBitmap, 0, 0, paint);
				}
				
				DrawPenguin(c, p1Position.x, p1Position.y);

				holder.unlockCanvasAndPost(c);
				if (wait < 2)
					isBlockChanged = true;

				
			} catch (Exception e) {
				// Drawing errors are ignored
			}
		}

	}
	
	/**
	 * Retries an ARGB_8888 allocation after any Error, collecting garbage and sleeping 300 ms
	 * between tries. The eleventh failure finishes the activity and returns null, after about 3.3
	 * seconds of waiting.
	 */
	private Bitmap createBitmap(int width, int height) {
		Bitmap b = null;
		int i = 0;
		
		while (b == null)
		{
			i++;
			try {
		        b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			catch (Error e) {
				System.gc();
				try {
					Thread.sleep(300);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if (i <= 10)
					continue;
				finish();
				break;
			}
		}
		return b;
	}

	/**
	 * The Center bitmap must exist before CreateSlidingPenguin copies it. The figure starts 1.5
	 * blocks above the screen over the board; for width 4, blockSize 48 and offSetX 120 that is x
	 * = 283.2 and y = -72. It then walks down to 0.8 blocks.
	 */
	private void InitPenguin() {
		CreatePenguin(scaleXY * 1f, Position.Center);
		CreatePenguin(scaleXY * 1f, Position.Left);
		CreatePenguin(scaleXY * 1f, Position.Right);
		CreateSlidingPenguin(scaleXY * 1f, Position.Center);

		if (level.GetWidth() == 4)
			p1Position.set(blockSize * 3.4f + offSetX, -blockSize * 1.5f);
		else
			p1Position.set(blockSize * 2.9f + offSetX, -blockSize * 1.5f);

		SlideAndWalkPenguin(p1Position.x, -blockSize * 1.5f, blockSize * 0.8f, scaleXY);

	}
	
	/**
	 * Side face for one edge: a quadrilateral from the edge to its copy shifted blockDepth left
	 * and down, then moved right by the offSetX field. Callers therefore pass board coordinates
	 * without the centring offset.
	 */
	private void AddShadowPath(ArrayList<Path> shadowPaths, float x1, float y1, float x2, float y2)
	{
		Path path = new Path();
		path.moveTo(x1, y1); // used for first point
		path.lineTo(x1 - blockDepth, y1 + blockDepth);
		path.lineTo(x2 - blockDepth, y2 + blockDepth);
		path.lineTo(x2, y2);
	
		path.close();

		path.offset(offSetX, 0);

		shadowPaths.add(path);
	}
	/**
	 * Extends topPath across the level's columns, starting at block (2, 2). A column whose
	 * IsTopItem is true pushes the shore one block down into row 3. Vertical edges get side faces
	 * in leftShadowPaths and horizontal ones in bottomShadowPaths. The local offSetX and offSetY
	 * are block indices that hide the pixel field, which AddShadowPath still applies.
	 */
	private void AddTopPath(ArrayList<Path> leftShadowPaths,
			ArrayList<Path> bottomShadowPaths) {
		
		float offSetX = 2;
		float offSetY = 2;
		
		boolean topStarted = false;
		// For three columns true, false, true, the outline visits (2,3), (3,3), (3,2), (4,2),
		// (4,3), (5,3) and finally (5,2), in blocks.
		for (int i = 0; i < level.GetWidth(); i++)
		{
			if (level.IsTopItem(i))
			{
				if (topStarted == false)
				{
					topPath.lineTo((offSetX + 0) * blockSize, (offSetY + 1) * blockSize);
					AddShadowPath(leftShadowPaths, (offSetX + 0) * blockSize, (offSetY + 0) * blockSize, (offSetX + 0) * blockSize, (offSetY + 1) * blockSize);
					topPath.lineTo((offSetX + 1) * blockSize, (offSetY + 1) * blockSize);
					AddShadowPath(bottomShadowPaths, (offSetX + 0) * blockSize, (offSetY + 1) * blockSize, (offSetX + 1) * blockSize, (offSetY + 1) * blockSize);
				}
				else
				{
					topPath.lineTo((offSetX + 1) * blockSize, (offSetY + 1) * blockSize);
					AddShadowPath(bottomShadowPaths, (offSetX + 0) * blockSize, (offSetY + 1) * blockSize, (offSetX + 1) * blockSize, (offSetY + 1) * blockSize);
				}
				
				topStarted = true;
			}
			else
			{
				if (topStarted == false)
				{
					topPath.lineTo((offSetX + 1) * blockSize, (offSetY + 0) * blockSize);
					AddShadowPath(bottomShadowPaths, (offSetX + 0) * blockSize, (offSetY + 0) * blockSize, (offSetX + 1) * blockSize, (offSetY + 0) * blockSize);
				}
				else
				{
					topPath.lineTo((offSetX + 0) * blockSize, (offSetY + 0) * blockSize);
					AddShadowPath(leftShadowPaths, (offSetX + 0) * blockSize, (offSetY + 1) * blockSize, (offSetX + 0) * blockSize, (offSetY + 0) * blockSize);
					topPath.lineTo((offSetX + 1) * blockSize, (offSetY + 0) * blockSize);
					AddShadowPath(bottomShadowPaths, (offSetX + 0) * blockSize, (offSetY + 0) * blockSize, (offSetX + 1) * blockSize, (offSetY + 0) * blockSize);
				}
				
				topStarted = false;
			}
			
			offSetX += 1;
		}
		
		// A notch in the last column is closed back up to row 2.
		if (topStarted == true)
		{
			topPath.lineTo((offSetX + 0) * blockSize, (offSetY + 0) * blockSize);
			AddShadowPath(leftShadowPaths, (offSetX + 0) * blockSize, (offSetY + 1) * blockSize, (offSetX + 0) * blockSize, (offSetY + 0) * blockSize);
		}
	}
	
	/**
	 * Mirror of AddTopPath along row 15, or row 18 for width-4 levels, where IsBottomItem raises
	 * the shore one block. Only vertical edges get side faces here; bottomShadowPaths receives
	 * nothing.
	 */
	private void AddBottomPath(ArrayList<Path> leftShadowPaths,
			ArrayList<Path> bottomShadowPaths) {
		
		float offSetX = 2;
		float offSetY = 15;
		
		if (level.GetWidth() == 4)
		{
			offSetY = 18;	
		}
		
		boolean bottomStarted = false;
		for (int i = 0; i < level.GetWidth(); i++)
		{
			if (level.IsBottomItem(i))
			{
				if (bottomStarted == false)
				{
					bottomPath.lineTo((offSetX + 0) * blockSize, (offSetY - 1) * blockSize);
					AddShadowPath(leftShadowPaths, (offSetX + 0) * blockSize, (offSetY + 0) * blockSize, (offSetX + 0) * blockSize, (offSetY - 1) * blockSize);
					bottomPath.lineTo((offSetX + 1) * blockSize, (offSetY - 1) * blockSize);
				}
				else
				{
					bottomPath.lineTo((offSetX + 1) * blockSize, (offSetY - 1) * blockSize);
				}
				
				bottomStarted = true;
			}
			else
			{
				if (bottomStarted == false)
				{
					bottomPath.lineTo((offSetX + 1) * blockSize, (offSetY + 0) * blockSize);
				}
				else
				{
					bottomPath.lineTo((offSetX + 0) * blockSize, (offSetY + 0) * blockSize);
					AddShadowPath(leftShadowPaths, (offSetX + 0) * blockSize, (offSetY - 1) * blockSize, (offSetX + 0) * blockSize, (offSetY + 0) * blockSize);
					bottomPath.lineTo((offSetX + 1) * blockSize, (offSetY + 0) * blockSize);
				}
				
				bottomStarted = false;
			}
			
			offSetX += 1;
		}
		
		if (bottomStarted == true)
		{
			bottomPath.lineTo((offSetX + 0) * blockSize, (offSetY + 0) * blockSize);
		}
	}
	/**
	 * Same retry scheme as createBitmap, around resource decoding.
	 */
	private Bitmap decodeResource(int id)
	{
		Bitmap bmp = null;
		int i = 0;
		while(bmp == null)
		{
			i++;

			try {
				bmp = BitmapFactory.decodeResource(getBaseContext().getResources(), id);
			}
			catch (Error e) {
				System.gc();
				try {
					Thread.sleep(300);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if (i <= 10)
					continue;
				finish();
				break;
			}
		}
		return bmp;
	}
	
	/**
	 * Builds the two static layers. bgShadowBitmap holds the tiled sea and the shore side faces;
	 * bgBitmap holds only the shore tops, filled with fillShader and stroked, over transparency.
	 * topPath and bottomPath keep these outlines in screen pixels for collisions.
	 */
	private void CreateBG(float scale, BitmapShader fillShader, int fillColor, int lineColor, int strokeColor)
	{
		
        bgBitmap = createBitmap(layoutWidth, layoutHeight); 
        
        Bitmap backPattern = decodeResource(R.drawable.bg_sea);
    	BitmapShader backFill = new BitmapShader(backPattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        Paint pDraw = new Paint();

    	pDraw.setShader(backFill);
    	
		bgShadowBitmap = createBitmap(layoutWidth, layoutHeight); 
        Canvas canvas2 = new Canvas(bgShadowBitmap);

        canvas2.drawRect(0, 0, canvas2.getWidth(), canvas2.getHeight(), pDraw);
        // The sea tile is needed only for this one fill, so it is recycled right after.
        backPattern.recycle();
        
        pDraw.setShader(null);
        
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        
        ArrayList<Path> leftShadowPaths = new ArrayList<Path>();
        ArrayList<Path> bottomShadowPaths = new ArrayList<Path>();


        paint.setShader(null);

        topPath = new Path();
        // The top shore runs from the top edge down to block (2, 2) in a few diagonal steps, along
        // the columns, then back up to the top edge near x = 7.1 blocks, where it is closed.
        topPath.moveTo(blockSize * 0.4f, blockSize * 0); // used for first point
        topPath.lineTo(blockSize * 0.5f, blockSize * 0.25f);
        AddShadowPath(leftShadowPaths, blockSize * -0.5f, blockSize * -2, blockSize * 0.4f, blockSize * 0);
        AddShadowPath(leftShadowPaths, blockSize * 0.4f, blockSize * 0, blockSize * 0.5f, blockSize * 0.25f);
        topPath.lineTo(blockSize * 1.0f, blockSize * 1.0f);
        AddShadowPath(leftShadowPaths, blockSize * 0.5f, blockSize * 0.25f, blockSize * 1.0f, blockSize * 1.0f);
        topPath.lineTo(blockSize * 1.5f, blockSize * 1.25f);
        AddShadowPath(bottomShadowPaths, blockSize * 1.0f, blockSize * 1.0f, blockSize * 1.5f, blockSize * 1.25f);
        topPath.lineTo(blockSize * 2.0f, blockSize * 2.0f);
        AddShadowPath(leftShadowPaths, blockSize * 1.5f, blockSize * 1.25f, blockSize * 2.0f, blockSize * 2.0f);
        
        
        AddTopPath(leftShadowPaths, bottomShadowPaths);

        // For widths other than 4, an extra corner at (5.5, 1) joins the last column to the fixed
        // right part; width 4 continues straight to (6.5, 0.75).
        if (level.GetWidth() != 4)
        {
            topPath.lineTo(blockSize * 5.5f, blockSize * 1.0f);
            AddShadowPath(bottomShadowPaths, blockSize * 5.0f, blockSize * 2.0f, blockSize * 5.5f, blockSize * 1);
        }
        topPath.lineTo(blockSize * 6.5f, blockSize * .75f); 
        AddShadowPath(bottomShadowPaths, blockSize * 5.5f, blockSize * 1, blockSize * 6.5f, blockSize * .75f);

        topPath.lineTo(blockSize * 7.0f, blockSize * .4f); 
        AddShadowPath(bottomShadowPaths, blockSize * 6.5f, blockSize * .75f, blockSize * 7f, blockSize * .4f);

        topPath.lineTo(blockSize * 7.1f, blockSize * .0f); 
        topPath.close();
        topPath.offset(offSetX, 0);
        
        // Bottom start
        int yOffset15 = 0;
        // yOffset15 moves the fixed bottom points down 3 blocks for width 4, matching the row 18
        // used in AddBottomPath and midRect.
        if (level.GetWidth() == 4)
        {
        	yOffset15 = 3;
        }
        bottomPath = new Path();
        // The bottom shore starts and ends at layoutHeight, starting left of the board, so its
        // region reaches the bottom edge of the screen.
        bottomPath.moveTo(blockSize * -3.5f, layoutHeight); // used for first point
        bottomPath.lineTo(blockSize * -1.3f, blockSize * (17.5f + yOffset15));
        bottomPath.lineTo(blockSize * -0.9f, blockSize * (17.4f + yOffset15));
        AddShadowPath(leftShadowPaths, blockSize * -0.5f, layoutHeight, blockSize * -0.1f, blockSize * (17.4f + yOffset15));
        bottomPath.lineTo(blockSize * 0.4f, blockSize * (16.6f + yOffset15));
        AddShadowPath(leftShadowPaths, blockSize * -0.1f, blockSize * (17.4f + yOffset15), blockSize * 0.4f, blockSize * (16.6f + yOffset15));
        bottomPath.lineTo(blockSize * 0.8f, blockSize * (16.3f + yOffset15));
        AddShadowPath(leftShadowPaths, blockSize * 0.4f, blockSize * (16.6f + yOffset15), blockSize * 0.8f, blockSize * (16.3f + yOffset15));
        bottomPath.lineTo(blockSize * 1f, blockSize * (16.2f + yOffset15));
        AddShadowPath(leftShadowPaths, blockSize * 0.8f, blockSize * (16.3f + yOffset15), blockSize * 1f, blockSize * (16.2f + yOffset15));
        bottomPath.lineTo(blockSize * 1.7f, blockSize * (15.9f + yOffset15));
        AddShadowPath(leftShadowPaths, blockSize * 1f, blockSize * (16.2f + yOffset15), blockSize * 1.7f, blockSize * (15.9f + yOffset15));
        bottomPath.lineTo(blockSize * 2f, blockSize * (15 + yOffset15));
        AddShadowPath(leftShadowPaths, blockSize * 1.7f, blockSize * (15.9f + yOffset15), blockSize * 2f, blockSize * (15 + yOffset15));
        
        AddBottomPath(leftShadowPaths, bottomShadowPaths);

        if (level.GetWidth() != 4)
        {
            bottomPath.lineTo(blockSize * 5.7f, blockSize * (15.7f + yOffset15));
        }
        bottomPath.lineTo(blockSize * 6.5f, blockSize * (15.9f + yOffset15));
        bottomPath.lineTo(blockSize * 6.8f, blockSize * (16.1f + yOffset15));
        bottomPath.lineTo(blockSize * 7.3f, blockSize * (16.2f + yOffset15));
        bottomPath.lineTo(blockSize * 8f, blockSize * (17.0f + yOffset15));
        bottomPath.lineTo(blockSize * 8.9f, blockSize * (17.2f + yOffset15));
        bottomPath.lineTo(blockSize * 11.5f, layoutHeight);
        
        bottomPath.close();
        bottomPath.offset(offSetX, 0);
        
        // Vertical side faces use fillColor and the others lineColor. CreateBitmaps passes green
        // and then purple, the same pair its blocks use for left and bottom faces.
        paint.setColor(fillColor);
    	for (Path pth : leftShadowPaths)
        {
        	canvas2.drawPath(pth, paint);
        }
        paint.setColor(lineColor);
    	for (Path pth : bottomShadowPaths)
        {
        	canvas2.drawPath(pth, paint);
        }
        paint.setColor(Color.WHITE);

        // The shore tops are filled with the tile shader, then outlined in strokeColor at 4 units.
        paint.setShader(fillShader);

		Canvas canvas = new Canvas(bgBitmap);
		canvas.drawPath(topPath, paint);
		canvas.drawPath(bottomPath, paint);
        paint.setShader(null);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4 * scale);
		paint.setColor(strokeColor);

		canvas.drawPath(topPath, paint);
		canvas.drawPath(bottomPath, paint);

	}

	/**
	 * Builds the static background, then for each block a side-face bitmap, a top bitmap and its
	 * outline Path. It must run exactly once, because it moves each block's x by offSetX.
	 */
	private void CreateBitmaps(float scale) {
		int fillColor = Color.argb(255, 250, 250, 250);
		int lineColor = Color.argb(255, 80, 80, 120);
	    int purple = Color.parseColor("#8CAAB5");
	    int green = Color.parseColor("#6B9AA5");

	    Bitmap pattern = decodeResource(R.drawable.snow8);
    	BitmapShader fillShader = new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);


		CreateBG(scale, fillShader, green, purple, lineColor);

		Paint paint = null;
		for (PuzzleBlock block : blocks) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(fillColor);
			paint.setStrokeWidth(0);
			
	        // Undirected graph of exposed cell edges for GetPath to chain: paths maps each edge's
	        // upper or left end to its other ends, and reversePaths maps the reverse.
	        Hashtable<Point, ArrayList<Point>> paths = new Hashtable<Point, ArrayList<Point>>();
	        Hashtable<Point, ArrayList<Point>> reversePaths = new Hashtable<Point, ArrayList<Point>>();

	        ArrayList<Path> bottomShadowPaths = new ArrayList<Path>();
	        ArrayList<Path> leftShadowPaths = new ArrayList<Path>();
			for (Point p : block.GetBlockPoints())
			{
				Point topPoint = new Point(p.x, p.y - 1);
				Point rightPoint = new Point(p.x + 1, p.y);
				Point bottomPoint = new Point(p.x, p.y + 1);
				Point leftPoint = new Point(p.x - 1, p.y);
				
				int blockX = p.x * blockSize;
				int blockY = p.y * blockSize;
				
				// A neighbouring cell of the same block hides the shared edge, so only the block's
				// outer boundary is collected.
				boolean top = block.IsBlockPoint(topPoint);
				boolean left = block.IsBlockPoint(leftPoint);
				boolean right = block.IsBlockPoint(rightPoint);
				boolean bottom = block.IsBlockPoint(bottomPoint);
				
				// Only edges without a neighbouring cell are part of the outline
				if (!top)
				{
					AddPath(new Point(blockX, blockY), new Point(blockX + blockSize, blockY), paths, reversePaths);
				}
				if (!right)
				{
					AddPath(new Point(blockX + blockSize, blockY), new Point(blockX + blockSize, blockY + blockSize), paths, reversePaths);
				}
				if (!bottom)
				{
					AddPath(new Point(blockX, blockY + blockSize), new Point(blockX + blockSize, blockY + blockSize), paths, reversePaths);
					// Exposed bottom and left edges also get a side-face quad reaching blockDepth
					// down and left. It is shifted right by blockDepth so it starts at x = 0 in
					// the shadow bitmap.
					Path path = new Path();
					path.moveTo(blockX, blockY + blockSize); // used for first point
					path.lineTo(blockX + blockSize, blockY + blockSize);
					path.lineTo(blockX + blockSize - blockDepth, blockY + blockSize + blockDepth);
					path.lineTo(blockX - blockDepth, blockY + blockSize + blockDepth);
					path.offset(blockDepth, 0);
	
					path.close();
					bottomShadowPaths.add(path);
				}
				if (!left)
				{
					AddPath(new Point(blockX, blockY), new Point(blockX, blockY + blockSize), paths, reversePaths);
					Path path = new Path();
					path.moveTo(blockX, blockY); // used for first point
					path.lineTo(blockX, blockY + blockSize);
					path.lineTo(blockX - blockDepth, blockY + blockSize + blockDepth);
					path.lineTo(blockX - blockDepth, blockY + blockDepth);
					path.offset(blockDepth, 0);
	
					path.close();
					leftShadowPaths.add(path);
				}
			}
	        // The shadow bitmap is the block size plus one depth on each axis; drawShadows places
	        // it blockDepth left of the block.
	        Bitmap shadow = createBitmap(Math.round((block.getWidth() * blockSize) + blockDepth), Math.round((block.getHeight() * blockSize) + blockDepth));
	        Canvas canvas2 = new Canvas(shadow);
			paint.setShader(null);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(purple);
	    	for (int i = 0; i < bottomShadowPaths.size(); i++)
	        {
	    		Path pth = bottomShadowPaths.get(i);
	        	canvas2.drawPath(pth, paint);
	        }
			paint.setColor(green);
	    	for (int i = 0; i < leftShadowPaths.size(); i++)
	        {
	    		Path pth = leftShadowPaths.get(i);
	        	canvas2.drawPath(pth, paint);
	        }
	    	
            
	        // The top bitmap has a depth margin on every side. The outline is drawn offset by
	        // (blockDepth, blockDepth), and drawBlocks places the bitmap blockDepth up and left to
	        // compensate.
	        Bitmap bmp = createBitmap(Math.round((block.getWidth() * blockSize) + (blockDepth * 2)), Math.round((block.getHeight() * blockSize) + (blockDepth * 2)));
	        Canvas canvas = new Canvas(bmp);
    		Path path = GetPath(paths, reversePaths);

	        
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fillColor);
			paint.setShader(fillShader);
			
			// The block keeps this same Path object, so the offsets below turn it into the block's
			// screen-space outline for hit tests and collisions.
			block.setPath(path);

			
			path.offset(blockDepth, blockDepth);
			canvas.drawPath(path, paint);
			
			paint.setMaskFilter(null);
			paint.setShader(null);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(blockLineColor);
			paint.setStrokeWidth(4 * scale);
			
			canvas.drawPath(path, paint);
	        
			// Undoes the drawing offset, moves the path to the block's position, then adds the
			// board's centring offset; the block's x is shifted too, so it matches the path.
			path.offset(-blockDepth, -blockDepth);
			path.offset(block.getX(), block.getY());
			path.offset(offSetX, 0);
			block.setX(block.getX() + offSetX);
			

			blockBitmaps.put(block, bmp);
			shadowBitmaps.put(block, shadow);

		}
		// The snow tile is recycled only after every block has been filled with its shader.
		pattern.recycle();
	}
	/**
	 * Calls LockXY on each block and draws from the locked values. drawBlocks reads the same
	 * values without locking, so it relies on drawShadows running first in each frame.
	 */
	private void drawShadows(Canvas canvas)
	{
        Paint paint = new Paint();
		for (PuzzleBlock block : blocks) {
			block.LockXY();
			Bitmap shadow = shadowBitmaps.get(block);

			canvas.drawBitmap(shadow, block.GetLockedX() - blockDepth, block.GetLockedY(), paint);
		}
	}
	private void drawBlocks(Canvas canvas)
	{

        Paint paint = new Paint();
		for (PuzzleBlock block : blocks) {
			Bitmap bmp = blockBitmaps.get(block);

			canvas.drawBitmap(bmp,block.GetLockedX() - blockDepth, block.GetLockedY() - blockDepth, paint);
		}
	}
	
	// Walks the collected edges and joins them into one outline path
	private Path GetPath(Hashtable<Point, ArrayList<Point>> paths, Hashtable<Point, ArrayList<Point>> reversePaths)
	{
		Path path = new Path();
		
		Point point = null;
		// Each step uses one edge and removes it from both maps, following a forward edge from the
		// current point when there is one, otherwise a reverse edge. For a single closed outline,
		// the walk returns to its start just as paths empties.
		while (paths.size() > 0)
		{
			if (point == null)
			{
				// Starts at the first key the Hashtable yields; the start point does not change
				// the drawn shape.
				point = (Point)paths.keySet().toArray()[0];
				path.moveTo(point.x, point.y);
			}
			ArrayList<Point> targets = paths.get(point);
			Point target;
			if (targets != null)
			{
				target = targets.remove(0);
				if (targets.size() == 0)
					paths.remove(point);

				ArrayList<Point> targets2 = reversePaths.get(target);
				targets2.remove(point);
				if (targets2.size() == 0)
					reversePaths.remove(target);
			}
			else
			{
				targets = reversePaths.get(point);
				target = targets.remove(0);
				if (targets.size() == 0)
					reversePaths.remove(point);

				ArrayList<Point> targets2 = paths.get(target);
				targets2.remove(point);
				if (targets2.size() == 0)
					paths.remove(target);
			}
			point = target;
			path.lineTo(point.x, point.y);
		}
		
		return path;
	}
	/**
	 * Orders the ends so the first is higher or, on the same row, further left; for example (48,
	 * 0)-(0, 0) is stored as (0, 0)-(48, 0). The edge then goes into paths forward and into
	 * reversePaths backward.
	 */
	private void AddPath(Point p1, Point p2, Hashtable<Point, ArrayList<Point>> paths, Hashtable<Point, ArrayList<Point>> reversePaths)
	{
		if (p1.y > p2.y || (p1.y == p2.y && p1.x > p2.x))
		{
			Point upper = p2;
			p2 = p1;
			p1 = upper;
		}
		AddToPath(p1, p2, paths);
		AddToPath(p2, p1, reversePaths);
	}
	/**
	 * Appends p2 to p1's list, creating the list on first use and skipping an end already present.
	 * Lookups rely on Point's value-based equals and hashCode.
	 */
	private void AddToPath(Point p1, Point p2, Hashtable<Point, ArrayList<Point>> paths) {
		if (paths.containsKey(p1))
		{
			ArrayList<Point> points = paths.get(p1);
			if (!points.contains(p2))
				points.add(p2);
		}
		else
		{
			ArrayList<Point> points = new ArrayList<Point>();
			points.add(p2);
			paths.put(p1, points);
		}
	}

	/**
	 * Pixel scale per design unit, set from screen height in the onCreate post runnable.
	 */
	float scaleXY;
	private Bitmap bgShadowBitmap;
	/**
	 * Per-block top and side bitmaps keyed by the block object, filled by CreateBitmaps.
	 */
	private Hashtable<PuzzleBlock, Bitmap> blockBitmaps;
	private Hashtable<PuzzleBlock, Bitmap> shadowBitmaps;

	/**
	 * Horizontal pixel shift that centres the board; it is added to the shore outlines, the block
	 * paths and the block x values.
	 */
	private int offSetX;

	Level level = null;
	/**
	 * Still frame of the solved board, made by the render loop and shown by WalkAndSlidePenguin.
	 */
	private Bitmap buffer = null;
	/**
	 * Figure's top-left position in pixels, written by the walk threads and read by the render
	 * loop.
	 */
	private PointF p1Position = new PointF(0, 0);
	/**
	 * Starts as Slide, which DrawPenguin skips, so the figure stays invisible until the first walk
	 * tick.
	 */
	private Position p1Angle = Position.Slide;
	private Bitmap penguinBitmap;
	/**
	 * Text drawn beside the figure; the empty string means none.
	 */
	private String showText = "";
	private Bitmap penguinLBitmap;
	private Bitmap penguinRBitmap;
	/**
	 * Sliding frame; penguinMBitmap below is the standing frame padded to the same size for the
	 * flipper.
	 */
	private Bitmap penguinSBitmap;
	private Bitmap penguinMBitmap;
	/**
	 * Set in onDestroy; the render loop and the walk loop stop on it.
	 */
	private boolean isDestroyed = false;
}
