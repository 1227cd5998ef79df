// Stands in for WiEngine's particle system: it keeps its settings and emits nothing.
package com.wiyun.engine.particle;

import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.opengl.Texture2D;

public class ParticleSystem extends Node {
    private final int maxParticles;
    private float duration, emissionRate, life, lifeVariance;
    private float[] direction, speed, radialAcceleration, tangentialAcceleration, startSize, endSize;
    private float[] startColor, endColor, gravity;
    private Texture2D texture;
    private boolean blendAdditive;

    protected ParticleSystem(int maxParticles) {
        this.maxParticles = maxParticles;
    }

    public int getMaxParticleCount() {
        return maxParticles;
    }

    /** -1 emits without stopping. */
    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setEmissionRate(float perSecond) {
        emissionRate = perSecond;
    }

    public void setLifeVariance(float life, float variance) {
        this.life = life;
        lifeVariance = variance;
    }

    public float getLife() {
        return life;
    }

    public void setDirectionAngleVariance(float angle, float variance) {
        direction = new float[] { angle, variance };
    }

    public void setSpeedVariance(float speed, float variance) {
        this.speed = new float[] { speed, variance };
    }

    public void setRadialAccelerationVariance(float acceleration, float variance) {
        radialAcceleration = new float[] { acceleration, variance };
    }

    public void setTangentialAccelerationVariance(float acceleration, float variance) {
        tangentialAcceleration = new float[] { acceleration, variance };
    }

    public void setStartSizeVariance(float size, float variance) {
        startSize = new float[] { size, variance };
    }

    public void setEndSizeVariance(float size, float variance) {
        endSize = new float[] { size, variance };
    }

    public void setStartColorVariance(float r, float g, float b, float a, float rVar, float gVar, float bVar, float aVar) {
        startColor = new float[] { r, g, b, a, rVar, gVar, bVar, aVar };
    }

    public void setEndColorVariance(float r, float g, float b, float a, float rVar, float gVar, float bVar, float aVar) {
        endColor = new float[] { r, g, b, a, rVar, gVar, bVar, aVar };
    }

    public void setParticleGravity(float x, float y) {
        gravity = new float[] { x, y };
    }

    public void setTexture(Texture2D texture) {
        this.texture = texture;
    }

    public void setBlendAdditive(boolean additive) {
        blendAdditive = additive;
    }
}
