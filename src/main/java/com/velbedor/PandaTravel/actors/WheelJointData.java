/*
 * Holds one wheel joint's named bodies, anchor, axis, motor and spring settings in public fields,
 * filled in after construction; the motor starts disabled.
 */
package com.velbedor.PandaTravel.actors;

/**
 * A wheel joint of a level. The axis, spring and damping start at Box2D's wheel joint defaults.
 */
public final class WheelJointData extends ActorData {
	public String bodyA = "";
	public String bodyB = "";
	public float anchorX = 0;
	public float anchorY = 0;
	public float axisX = 1;
	public float axisY = 0;
	public float speed = 0;
	public float motorTorque = 0;
	public boolean enabled = false;
	public float frequency = 2;
	public float frequencyHz = 2;
	public float dampingRatio = 0.7f;
	public float springDampingRatio = 0.7f;
}
