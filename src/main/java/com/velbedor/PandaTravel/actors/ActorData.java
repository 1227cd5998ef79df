/*
 * Holds an actor's name, level and the BehaviourData template it uses.
 */
package com.velbedor.PandaTravel.actors;

public class ActorData {
	public BehaviourData template; 
	public String name = "";
	public int level = 0;
}
