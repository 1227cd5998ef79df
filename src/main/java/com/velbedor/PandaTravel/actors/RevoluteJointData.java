/*
 * Holds one revolute joint's settings in public fields; the bodies are named, not referenced, and
 * the motor and limits start disabled and at zero.
 */
package com.velbedor.PandaTravel.actors;

/**
 * A revolute joint of a level; the anchor is in pixels.
 */
public final class RevoluteJointData extends ActorData {
	public String bodyA = "";
	public String bodyB = "";
	public float anchorX = 0;
	public float anchorY = 0;
	public float angle = 0;
	public int upperAngle = 0;
	public int lowerAngle = 0;
	public float motorSpeed = 0;
	public float motorTorque = 0;
	public boolean enabled = false;
	public boolean collideConnected = false;
}
