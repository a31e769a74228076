package com.soldabex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.meltetra.util.General;

/**
 * Settings: the app's sound on or off, restoring purchases, and back to the start menu. The layout
 * calls the on...Click methods.
 */
public class SettingsActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options);
        ShowSound((ImageView)getWindow().getDecorView().findViewWithTag("sound"));
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
    
    private void ShowSound(ImageView sound)
    {
        sound.setImageResource(General.IsSoundDisabled(this) ? R.drawable.soundoff : R.drawable.soundon);
    }
    
    public void onSoundClick(View view)
    {
        General.SetSoundDisabled(this, !General.IsSoundDisabled(this));
        ShowSound((ImageView)view);
    }
    
    /**
     * StartActivity asks the shop when it resumes.
     */
    public void onRestoreClick(View view)
    {
        Model.I().setShouldRestore(true);
        finish();
    }
    
    public void onBackClick(View view)
    {
        finish();
    }
}
