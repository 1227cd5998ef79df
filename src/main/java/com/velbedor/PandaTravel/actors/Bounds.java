package com.velbedor.PandaTravel.actors;

/**
 * A part box of a compound PhysicsBody, in pixels. The owner is fixed when the box is built.
 */
public final class Bounds {
	public float x, width, y, height;
	final PhysicsBody owner;
	
	public Bounds(PhysicsBody p) {
		super();
		owner = p;
	}
}
