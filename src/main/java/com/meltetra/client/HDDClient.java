package com.meltetra.client;

import android.app.Activity;
import android.content.Context;

import com.soldabex.LevelState;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;

/**
 * Keeps the saved progress and this install's id in the app's private storage.
 */
public class HDDClient
{
    private static final String STATE_FILE = "levelstate";
    private static final String DEVICE_ID_FILE = "deviceid";
    private Activity activity;
    
    public HDDClient(Activity activity)
    {
        this.activity = activity;
    }
    
    public void saveState(LevelState state)
    {
        try (ObjectOutputStream out = new ObjectOutputStream(activity.openFileOutput(STATE_FILE, Context.MODE_PRIVATE)))
        {
            out.writeObject(state);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Gives a new, empty LevelState when nothing was saved or the save can't be read.
     */
    public LevelState loadState()
    {
        try (ObjectInputStream in = new ObjectInputStream(activity.openFileInput(STATE_FILE)))
        {
            return (LevelState)in.readObject();
        } catch (Exception e)
        {
            return new LevelState();
        }
    }
    
    /**
     * Made once per install and kept, so every later call and launch gives the same id.
     */
    public String loadDeviceId()
    {
        try (FileInputStream in = activity.openFileInput(DEVICE_ID_FILE))
        {
            return new BufferedReader(new InputStreamReader(in, "UTF-8")).readLine();
        } catch (Exception e)
        {
            String deviceId = UUID.randomUUID().toString();
            try (FileOutputStream out = activity.openFileOutput(DEVICE_ID_FILE, Context.MODE_PRIVATE))
            {
                out.write(deviceId.getBytes("UTF-8"));
            } catch (Exception e2)
            {
                e2.printStackTrace();
            }
            return deviceId;
        }
    }
}
