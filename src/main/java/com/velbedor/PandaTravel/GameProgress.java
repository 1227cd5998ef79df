/*
 * Keeps the player's current level, highest unlocked level and one score for each of ten levels in
 * a lazily built singleton. The first getInstance call reads "gd.rms" from the activity's private
 * storage, cuts two embedded key pieces out of the text, decrypts the rest with DesCrypto and
 * parses the JSON keys "l", "ul" and "s". The mutators set the public dirty flag, and save writes
 * the encrypted JSON back only while that flag is set. getInstance needs PandaTravel.instance, so
 * it must first run after the activity's onCreate.
 */
package com.velbedor.PandaTravel;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.velbedor.sound.DesCrypto;

public final class GameProgress
{	
	private static GameProgress instance = null;
	public boolean dirty = false;
	
	private int[] scores = new int[10];
	private int totalScore = 0;
    private int level = 0;
    private int unlockedLevel = 0;
    
    private GameProgress() { }
    
    public static GameProgress getInstance()
    {
        if (instance == null)
        {
        	// Instance is published before the load, so when reading or parsing throws, the caller
        	// still gets an object with defaults: zeros, or the fields read before the failure.
        	GameProgress tmpGameData = new GameProgress();
        	instance = tmpGameData;
            try {
                FileInputStream fin = PandaTravel.instance.openFileInput("gd.rms");
                byte[] buffer = new byte[fin.available()];
                fin.read(buffer);
                fin.close();
                String tmpjss = new String(buffer, "utf-8");
                // the key is stored inside the data at [3,7) and [20,28)
                String key = tmpjss.substring(3, 7) + tmpjss.subSequence(20, 28);
                // The later range [20,28) is deleted first so that the earlier range [3,7) keeps
                // its indices; deleting [3,7) first would shift the second piece four characters
                // left.
                tmpjss = new StringBuilder(tmpjss).replace(20, 28, "").replace(3, 7, "").toString();
                String jss = DesCrypto.decryptText(tmpjss,key);
                JSONObject jobj = new JSONObject(jss);
                tmpGameData.level = jobj.getInt("l");
                tmpGameData.unlockedLevel = jobj.getInt("ul");
                JSONArray jarr = jobj.getJSONArray("s");
                int len = jarr.length();
                // Entries past the tenth are ignored, and a shorter array leaves the remaining
                // slots at zero.
                if (len > 10)
                {
                	len = 10;
                }
                
                for (int i = 0; i < len; ++i)
                {
                	tmpGameData.scores[i] = jarr.getInt(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // Runs even after a failed load, so totalScore always matches whatever is in scores.
            instance.computeTotal();
        }
        
        return instance;
    }
    
    /**
     * Sums all ten slots from scratch, e.g. scores 120 and 80 with the rest zero give 200; called
     * after loading and after each recorded score.
     */
    private void computeTotal()
    {
    	totalScore = 0;
    	for (int i = 0; i < 10; ++i)
    	{
    		totalScore += scores[i];
    	}
    }
    
    private String toJson()
    {
        JSONObject json = new JSONObject();
        try {
            json.put("l", level);
            json.put("ul", unlockedLevel);
            JSONArray jarr = new JSONArray();
            for (int i = 0; i < 10; ++i)
            {
            	jarr.put(scores[i]);
            }
            json.put("s", jarr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
    
    /**
     * No range check here; dirty is set only when the value actually changes, so repeating the
     * same level causes no save.
     */
    public final void setLevel(final int levelValue)
    {
    	if (levelValue != level)
    	{
    		dirty = true;
    		level = levelValue;
    	}
    }
    
    public final int getLevel()
    {
    	return level;
    }
    
    public final void advanceLevel()
    {
    	// Stops at 9, the last of the ten score slots, so advancing from the final level leaves
    	// level unchanged.
    	if (level < 9)
    	{
    		dirty = true;
    		++level;
    	}
    }
    
    public final void recordScore(int score, int level)
    {
    	if (level < 0 || level >= 10)
    	{
    		return;
    	}
    	
    	// Zero and negative scores are dropped; a positive score replaces the stored one whether
    	// it is higher or lower.
    	if (score <= 0)
    	{
    		return;
    	}
    	
    	dirty = true;
    	scores[level] = score;
    	
    	computeTotal();
    }
    
    public final int getScore(final int level)
    {
    	if (level < 0) return 0;
    	if (level >= 10) return 0;
    	
    	return scores[level];
    }
    
    public final int getTotalScore()
    {
    	return totalScore;
    }
    
    public final void unlockNextLevel()
    {
    	// Only raises unlockedLevel, e.g. level 3 with unlocked 2 gives 4, while unlocked 6 stays
    	// 6.
    	if (unlockedLevel < level+1)
    	{
    		unlockedLevel = level + 1;
    	}
    }

    public final int getUnlockedLevel()
    {
    	return unlockedLevel;
    }
    
    public final void save()
    {
    	// Nothing is written unless a mutator changed something since the last successful save.
    	if (!dirty) return;
    	
        try {
            String jss = toJson();
            String bg = DesCrypto.encryptText(jss);            
            byte[] buffer = bg.getBytes("utf-8");
            try (FileOutputStream fout = PandaTravel.instance.openFileOutput("gd.rms",
                    Context.MODE_PRIVATE)) {
                fout.write(buffer);
            }
            // Cleared only after the write finished, so a failed write leaves dirty set and the
            // next save retries.
            dirty = false;
        } catch (Exception e) {
            e.printStackTrace();
        }    	
    }
}
