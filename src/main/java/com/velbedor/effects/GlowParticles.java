/*
 * Builds a looping, additively blended star-texture emitter of up to 250 particles scattered in
 * all directions, which BombSprite2 attaches as its glow.
 */
package com.velbedor.effects;

import com.velbedor.PandaTravel.R;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.particle.ParticleSystem;
import com.wiyun.engine.particle.QuadParticleSystem;

public final class GlowParticles extends QuadParticleSystem {
	private GlowParticles() {
		super(250);
		setDuration(-1);
		setDirectionAngleVariance(90, 360);
		setSpeedVariance(20.0f, 5.0f);
		setRadialAccelerationVariance(-10.0f,0.0f );
		setTangentialAccelerationVariance(5.0f, 0.0f);
	
		setLifeVariance(2, 1);
		setStartSizeVariance(10, 3);
		// Rate is pool size over average life, 250 / 2 = 125 particles per second, so the pool
		// stays about full.
		setEmissionRate(getMaxParticleCount() / getLife());
		setStartColorVariance(0.3f, 0.3f, 0.2f, 1.0f, 0.0f, 0.0f, 0.0f, 0.3f);
		setEndColorVariance(0.3f, 0.2f, 0.3f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);
		setTexture(Texture2D.makePNG(R.drawable.stars));
		setBlendAdditive(true);
	}

	public static ParticleSystem create() {
	 	return new GlowParticles();
	}
}
