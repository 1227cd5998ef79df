/*
 * Carries one body's settings from the level loader onward in public, mutable fields; only
 * bodyType is fixed at construction.
 */
package com.velbedor.PandaTravel.actors;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * A static or dynamic body of a level, as LevelLoader reads it. bodyType is Box2D's body type (0
 * static, 2 dynamic); the fixture values start at Box2D's fixture defaults.
 */
public final class PhysicsBody extends ActorData {
	public final int bodyType;
	public int bgColor = 0;
	public String bgImage = "";
	public boolean multiFixture = false;
	public float x = 0;
	public float y = 0;
	public float width = 0;
	public float height = 0;
	public int shape = 0;			// 1 box, 2 circle, 3 polygon, 4 edge chain
	public float friction = 0.2f;
	public float density = 0;
	public float restitution = 0;
	public float angularDamping = 0;
	public float radius = 0;
	public BehaviourData behaviour = null;
	public int angle = 0;
	public int groupIndex = 0;
	public int categoryBits = 1;
	/**
	 * With categoryBits 1 and maskBits 0xFFFF, a body collides with every category until the level
	 * sets other values.
	 */
	public int maskBits = 0xFFFF;
	/**
	 * polygon and fixtures stay null unless the level provides them, so readers must check for
	 * null.
	 */
	public ArrayList<PointF> polygon = null;
	public ArrayList<Bounds> fixtures = null;

	public PhysicsBody(int bodyType) {
		super();
		this.bodyType = bodyType;
	}
}
