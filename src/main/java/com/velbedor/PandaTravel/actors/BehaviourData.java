/*
 * Holds per-body play settings in public fields with no logic; every field starts at empty, false
 * or zero, so a body with no behaviour settings does nothing special.
 */
package com.velbedor.PandaTravel.actors;

/**
 * What a body does in play, kept as the body's user data. The names are bodies (or joints) it
 * reacts to; empty means none.
 */
public final class BehaviourData {
	public String bombSrc = "";
	public String bombDst = "";
	public String deadSrc = "";
	public String cutDst = "";
	public String shootDst = "";
	public boolean clickable = false;	// removed by touch
	public boolean centered = false;	// the sprite is placed on the body origin, not by its corner
	public boolean useGravity = false;
	public float offsetX = 0;
	public float offsetY = 0;
}
