package com.velbedor.PandaTravel.actors;

/**
 * Box edges for a PhysicsBody. The owner is fixed when the box is built.
 */
public final class Bounds {
	public float left, right, top, bottom;
	final PhysicsBody owner;
	
	public Bounds(PhysicsBody p) {
		super();
		owner = p;
	}
}
