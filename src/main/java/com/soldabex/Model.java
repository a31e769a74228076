/*
 * Lazily created shared instance, reached through I(), holding the LevelState plus the current
 * level group, current puzzle, a device id and restore and exit flags. The advanced and master
 * flags live inside the LevelState rather than here, so they are saved and loaded with it.
 * SaveLevelState and LoadLevelState each build an HDDClient from the given Activity to write or
 * replace the LevelState.
 */
package com.soldabex;

import android.app.Activity;

import com.meltetra.client.HDDClient;

public class Model
{
    private static Model model = null;   
    /**
     * Starts empty, so GetLevelCount is 0 until state is loaded; MenuActivity checks that to
     * redirect to the splash screen.
     */
    private LevelState levelState = new LevelState();
    private String deviceId;    
    /**
     * Defaults to 0 until set; MenuActivity only picks a group badge for 1 to 3.
     */
    private int currentLevel;
    private int currentPuzzle; 
    private boolean shouldRestore;
    private boolean shouldExit;
    
    public static Model I()
    {
        // Creates the instance on the first call and returns the same one after that.
        if(model == null){
            model = new Model();
            }
        return model;
    }
    
    public LevelState LevelState()
    {
    	return levelState;
    }
     
    public String getDeviceId() {
      return this.deviceId;
    } 

    public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
    }
    
    public int getCurrentLevel(){
        return currentLevel;
    }
    
    public void setCurrentLevel(int currentLevel_){
        this.currentLevel = currentLevel_;
    }
    
    public int getCurrentPuzzle(){
        return currentPuzzle;
    }
    
    public void setCurrentPuzzle(int currentPuzzle_){
        this.currentPuzzle = currentPuzzle_;
    }
    
    public boolean isAdvancedEnabled()
    {
        return(LevelState().isAdvancedEnabled());
    }

    public void setAdvancedEnabled(boolean isAdvancedEnabled)
    {
        LevelState().setAdvancedEnabled(isAdvancedEnabled);
    }

    public boolean isMasterEnabled()
    {
        return(LevelState().isMasterEnabled());
    }

    public void setMasterEnabled(boolean isMasterEnabled)
    {
        LevelState().setMasterEnabled(isMasterEnabled);
    }

    public void SaveLevelState(Activity activity)
    {
        HDDClient hddClient = new HDDClient(activity);
        hddClient.saveState(LevelState());
    }    
    
    public void LoadLevelState(Activity activity)
    {
        HDDClient hddClient = new HDDClient(activity);
        // Replaces the held object rather than filling it in, so a LevelState reference taken
        // before this call no longer reflects the model.
        levelState= hddClient.loadState();
    } 

    public boolean shouldRestore() {
        return shouldRestore;
    }

    public void setShouldRestore(boolean shouldRestore) {
        this.shouldRestore = shouldRestore;
    }

    public boolean shouldExit() {
        return shouldExit;
    }

    public void setShouldExit(boolean shouldExit) {
        this.shouldExit = shouldExit;
    }
   
}
