/*
 * Decodes images from the packed resources into raw pixel buffers for the engine and keeps them in
 * a shared map so each path is decoded once. Entries stay until clear is called.
 */
package com.velbedor.PandaTravel.actors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.velbedor.sound.PackedResources;
import com.wiyun.engine.utils.BitmapRawData;

import java.nio.ByteBuffer;
import java.util.HashMap;

public final class BitmapCache {
	public final static BitmapCache instance = new BitmapCache();
	
	private final HashMap bitmaps = new HashMap();
	
	public final BitmapRawData loadBitmap(String path) {
		// Without a code, the entry is read from pack 0.
		return loadBitmap(path, 0);
	}
	
    public final BitmapRawData loadBitmap(String path, int code) {
    	if (path == null || path.length() == 0) {
    		return null;
    	} 
    	// Only codes 0 to 2 are accepted. For example, code 3 returns null without reading any
    	// pack.
    	if (code < 0) {
    		return null; 		
    	} else if (code >= 3) {
    		return null;
    	} else {
    		// The map is keyed by path alone, so a path loaded under one code is returned for any
    		// other code.
    		if (bitmaps.containsKey(path)) {
        		BitmapRawData raw = (BitmapRawData) bitmaps.get(path);
        		if (raw != null) {
        			return raw;
        		}
        	}
    	}
    	
    	BitmapRawData raw = null;
    	
    	try {
    		raw = new BitmapRawData();
    		byte[] d = PackedResources.readEntry(code, path);
    		if (d == null) {
    			return null;
    		} else {
    			Bitmap bitmap = BitmapFactory.decodeByteArray(d, 0, d.length);
            
    			raw.width = bitmap.getWidth();
    			raw.height = bitmap.getHeight();
            
    			// The buffer holds four bytes per pixel; a 100 by 50 image takes 20,000 bytes.
    			ByteBuffer buffer = ByteBuffer.allocate(raw.width * raw.height * 4);
    			bitmap.copyPixelsToBuffer(buffer);            
    			raw.data = buffer.array();            
    			// The pixels are now in the byte array, so the Bitmap's memory is released at
    			// once.
    			bitmap.recycle();
    		}
    		
    	} catch (Exception e) {
    		Log.d("TEST", path);
    		e.printStackTrace();
    		raw = null;
    	}      
        
        // Failed loads are not stored, so the next call for that path tries again.
        if (raw != null) {
        	bitmaps.put(path, raw); 
        }        
        
        return raw;
    }
    
    /**
     * Drops every cached buffer, so the next loads decode again.
     */
    public final void clear() {
    	bitmaps.clear();
    	System.gc();
    }
}
