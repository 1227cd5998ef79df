package com.velbedor.PandaTravel.actors;

/**
 * Plain data holder; both strings start empty rather than null.
 */
public final class DataRecord extends ActorData{
	public float posX=0;
	public float posY=0;
	public String name2="";
	public String label="";
	
	public DataRecord()
	{
		super();
	}

}
