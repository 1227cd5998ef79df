// Stands in for WiEngine's quad particle system (see ParticleSystem: settings only, no particles).
package com.wiyun.engine.particle;

public class QuadParticleSystem extends ParticleSystem {
    public QuadParticleSystem(int maxParticles) {
        super(maxParticles);
    }
}
