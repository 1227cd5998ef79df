/*
 * Holds a weld joint's two body names and its anchor, all filled in after construction.
 */
package com.velbedor.PandaTravel.actors;

/**
 * A weld joint of a level; the anchor is in pixels. Both body names start empty rather than null.
 */
public final class WeldJointData extends ActorData{
	public float anchorX=0;
	public float anchorY=0;
	public String bodyA="";
	public String bodyB="";
	
	public WeldJointData()
	{
		super();
	}

}
