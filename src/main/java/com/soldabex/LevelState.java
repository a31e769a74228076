/*
 * Holds progress for each level group in hashtables keyed by group number: how many puzzles are
 * purchased, how many are available, and a solved flag for each group and puzzle pair, plus two
 * unlock flags. Model keeps one instance and saves or replaces it as a whole; MenuActivity reads
 * the counts to build its grid and raises them after purchases.
 */
package com.soldabex;

import java.io.Serializable;
import java.util.Hashtable;

public class LevelState implements Serializable
{
	/**
	 * Fixed id for Java serialization; changing it makes previously serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private boolean isAdvancedEnabled = false;
    private boolean isMasterEnabled = false;
    
    Hashtable<Integer, Integer> purchasedLevels;
    Hashtable<Integer, Integer> availableLevels;
    Hashtable<Integer, Boolean> states;
    
    public LevelState()
    {
        purchasedLevels = new Hashtable<Integer, Integer>();
        availableLevels = new Hashtable<Integer, Integer>();
        states = new Hashtable<Integer, Boolean>();
    }
    
    public int GetLevelCount()
    {
        return(availableLevels.size());
    }
    
    public int GetPurchasedLevels(int level)
    {
	// Returns 0 for a group with no entry, whereas GetAvailableLevels unboxes the lookup and
	// throws NullPointerException for such a group.
	int result = 0;
        if(purchasedLevels.containsKey(level) == true)
        {
            result = purchasedLevels.get(level);
        }
        return(result);
    }
    
    public void SetPurchasedLevels(int level, int nr)
    {
        purchasedLevels.put(level, nr);
    }
    
    public int GetAvailableLevels(int level)
    {
        return(availableLevels.get(level));
    }
    
    public void SetAvailableLevels(int level, int nr)
    {
        availableLevels.put(level, nr);
    }
    
    public boolean GetState(int level, int puzzle)
    {
        // Packs the pair into one key, e.g. group 3 puzzle 17 is 3017; distinct while puzzle stays
        // within 0 to 999. An unset pair unboxes null and throws.
        int key = level * 1000 + puzzle;
        return(states.get(key));
    }
    
    public void SetState(int level, int puzzle, boolean value)
    {
        int key = level * 1000 + puzzle;
        states.put(key, value);
    }
    
    public int GetStateCount(int level)
    {
        // Counts solved puzzles among 1 to the purchased count, so each of those numbers needs a
        // stored state.
        int size = GetPurchasedLevels(level);
        int result = 0;
        for(int i=1;i<=size;i++)
        {
            if(GetState(level, i) == true)
                result+=1;
        }
        return(result);
    }

    public boolean isAdvancedEnabled()
    {
        return isAdvancedEnabled;
    }

    public void setAdvancedEnabled(boolean isAdvancedEnabled)
    {
        this.isAdvancedEnabled = isAdvancedEnabled;
    }
    
    public boolean isMasterEnabled()
    {
        return isMasterEnabled;
    }

    public void setMasterEnabled(boolean isMasterEnabled)
    {
        this.isMasterEnabled = isMasterEnabled;
    }
}
