/*
 * Builds a looping star-texture fountain of up to 300 particles. They leave within 20 degrees of
 * straight up, fall back under downward gravity and fade to transparent black.
 */
package com.velbedor.effects;

import com.velbedor.PandaTravel.R;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.particle.ParticleSystem;
import com.wiyun.engine.particle.QuadParticleSystem;

public final class StarBurst extends QuadParticleSystem {
	private StarBurst(){
		super(300);
		setDuration(-1);
		setParticleGravity(0,-90);
		setDirectionAngleVariance(90, 20);
		setSpeedVariance(180, 50);
		setLifeVariance(3.5f, 1);
		// 300 / 3.5 gives about 85.7 particles per second, keeping the pool near full over an
		// average life.
		setEmissionRate(getMaxParticleCount() / getLife());
		setStartColorVariance(0.9f, 0.5f, 0.5f, 1.0f, 0.5f, 0.5f, 0.5f, 0.5f);
		setEndColorVariance(0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);
		setStartSizeVariance(8.0f, 2.0f);
		setEndSizeVariance(-1, 0);
		setTexture(Texture2D.makePNG(R.drawable.stars));
		setBlendAdditive(false);
	}

	public static ParticleSystem create(){
		return new StarBurst();
	}
}
