/*
 * Keeps the music and sound switches in memory and mirrors them into a two-byte array that is read
 * from and written to the private file. getInstance loads the file once on first use. The setters
 * change only memory, and nothing reaches disk until save is called.
 */
package com.velbedor.PandaTravel;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Lazy singleton backed by the private file "s.rms": byte 0 is music and byte 1 is sound, where 1
 * means on.
 */
public final class SettingsStore  {
    private static SettingsStore instance = null;
    private boolean musicEnabled;
    private boolean soundEnabled;
    /**
     * Both flags start at 1, so a missing, unreadable or short file leaves music and sound on.
     */
    private byte[] flags = {1, 1};
    
    private SettingsStore() {
    	
    }
    
    public static SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();            
            
            Context c = PandaTravel.instance;
    		try {         
    			FileInputStream fis = c.openFileInput("s.rms");
    			// Reads at most two bytes. If the file holds one byte, only music is taken from it
    			// and sound keeps its default.
    			fis.read(instance.flags);
    			fis.close();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
            
    		// Any value other than 1 counts as off. A byte of 2, for example, turns the switch
    		// off.
    		instance.musicEnabled = instance.flags[0] == 1;
    		instance.soundEnabled = instance.flags[1] == 1;
        } 
        
        return instance;
    }
    
    /**
     * The change is lost on restart unless save is called afterwards.
     */
    public void setMusicEnabled(boolean enabled) {
    	musicEnabled = enabled;
    	if (musicEnabled) {
    		flags[0] = 1;
    	} else {
    		flags[0] = 0;
    	}
    }
    
    public void save() {
    	Context c = PandaTravel.instance;
		// MODE_PRIVATE replaces the whole file with the current two bytes. The stream closes even
		// when the write fails.
		try (FileOutputStream fos = c.openFileOutput("s.rms",Context.MODE_PRIVATE)) {
			fos.write(flags);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void setSoundEnabled(boolean enabled) {
    	soundEnabled = enabled;
    	
    	if (soundEnabled) {
    		flags[1] = 1;
    	} else {
    		flags[1] = 0;
    	}   	
    }
    
    public boolean isMusicEnabled() {
    	return musicEnabled;
    }
    
    public boolean isSoundEnabled() {
    	return soundEnabled;
    }    
}
