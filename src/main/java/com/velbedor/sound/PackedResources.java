/*
 * Reads named entries out of packed raw resources held in three slots. init must run first to
 * allocate the slot tables. register opens a slot's resource and checks a four-byte magic, then
 * reads a little-endian entry count and, per entry, a name and a size, recording where the data
 * area starts. readEntry reopens the resource and adds up the sizes of earlier entries to reach
 * the named one.
 */
package com.velbedor.sound;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class PackedResources {
	private static Vector entryNames=null; //存放已打包的文件名
	private static Vector entrySizes=null;//存放已打包的文件大小
	private static int[] entryOffsets=null;//数据区的偏移量
	private static Resources[] resourcesList=null;
	private static int[] resourceIds=null;
	
	/**
	 * Little-endian: b[0] is the low byte, so {0x10, 0x02} gives 0x0210 = 528. A null or short
	 * array gives -1.
	 */
	private static int bytesToShort(byte[] b) 
	{
        if (b == null || b.length < 2)
            return -1;
        int s = 0;
        for (int i = 1; i >= 0; i--) {
            s = (s << 8) | (b[i] & 0xff);
        }
        return s;
    }
	
	private static int bytesToInt(byte[] b) 
	{
        if (b == null || b.length < 4)
            return -1;
        int s = 0;
        for (int i = 3; i >= 0; i--) {
            s = (s << 8) | (b[i] & 0xff);
        }
        return s;
    }
	
	public static void init()
	{
		entryNames=new Vector(3);
		entrySizes=new Vector(3);
		entryOffsets=new int[3];
		resourcesList=new Resources[3];
		resourceIds=new int[3];
	}
	
	public static boolean register(int index, Context c, int resId)
	{
		if(c==null)
			return false;
		
		resourcesList[index]=c.getResources();
		resourceIds[index]=resId;
		Resources res=resourcesList[index];
		InputStream is = null;
		try 
		{
			is=res.openRawResource(resourceIds[index]);
			
			byte[] magic=new byte["xxxx".length()];
			is.read(magic);
			String version=new String(magic,"UTF-8");
			if("xxxx".equals(version))
			{
				byte[] verInfo=new byte["1000".length()];
				is.read(verInfo);
				entryOffsets[index]=0;
				// Data offset starts past the four magic bytes and four version bytes, so 8.
				entryOffsets[index]+="xxxx".length()+"1000".length();
				byte[] fcount=new byte[4];
				is.read(fcount);
				entryOffsets[index]+=4;
				int count=bytesToInt(fcount);
				String[] entryName=new String[count];
				// The arrays are appended, but lookups use elementAt(index), so slots must be
				// registered in order 0, 1, 2, once each.
				entryNames.add(entryName);
				int[] entrySize=new int[count];
				entrySizes.add(entrySize);
				// Names up to 65534 bytes fit this buffer.
				byte[] entryNameB=new byte[65534];
				int s;
				for(int i=0;i<count;i++)
				{
					is.read(fcount,0,2);
					s=bytesToShort(fcount);
					is.read(entryNameB,0,s);
					((String[])entryNames.elementAt(index))[i]=new String(entryNameB,0,s,"UTF-8");
					is.read(fcount,0,4);
					((int[])entrySizes.elementAt(index))[i]=bytesToInt(fcount);
					// Each entry header adds 2 + 4 + name length. One entry named "a.png" gives 8
					// + 4 + 11 = 23 bytes before the data.
					entryOffsets[index]+=2+4+s;
				}	
				is.close();
			}
			else
			{
				is.close();
				return false;
			}
		} 
		catch (Exception e) 
		{
			// Any read failure closes the stream and reports false.
			if(is!=null)
			{
				try
				{
					is.close();
				}catch(IOException e2)
				{
					e2.printStackTrace();
				}
			}
			e.printStackTrace();
			return false;
		}
		return true;
	}
		
	public static byte[] readEntry(int index, String eName)
	{
		int offset=0;
		InputStream is=null;
		try
		{
			is=resourcesList[index].openRawResource(resourceIds[index]);
			byte[] buffer=null;
			for(int i=0;i<((String[])entryNames.elementAt(index)).length;i++)
			{
				if(((String[])entryNames.elementAt(index))[i].equals(eName))
				{
					buffer=new byte[((int[])entrySizes.elementAt(index))[i]];
					// Skips the header plus the sizes of earlier entries: with sizes 100 and 50,
					// the second entry starts 100 bytes past the header.
					is.skip(entryOffsets[index]+offset);
					is.read(buffer);
					break;
				}
				offset+=((int[])entrySizes.elementAt(index))[i];
			}
			is.close();
			// Stays null when no entry has the given name.
			return buffer;
		}catch(Exception e)
		{
			if(is!=null)
			{
				try
				{
					is.close();
				}catch(IOException e2)
				{
					e2.printStackTrace();
				}
			}
			e.printStackTrace();
			return null;
		}
	}
	
}
