/*
 * Builds a Box2D body for a sprite and keeps a state flag that callers poll through getState.
 * createBody resets state to 0 and makes a seven-sided polygon from pixel coordinates, converted
 * through the play layer. It places a dynamic body at a fixed pixel position and attaches a
 * BehaviourData with gravity on and zero offsets. trigger sets state to 1.
 */
package com.velbedor.PandaTravel.actors;

import com.velbedor.PandaTravel.PlayLayer;
import com.wiyun.engine.box2d.collision.PolygonShape;
import com.wiyun.engine.box2d.dynamics.Body;
import com.wiyun.engine.box2d.dynamics.BodyDef;
import com.wiyun.engine.box2d.dynamics.FixtureDef;
import com.wiyun.engine.box2d.dynamics.World;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYPoint;

public final class PhysicsSprite extends Sprite{
	private int state;
	
	private PhysicsSprite(Texture2D texture)
	{
		super(texture);
		state=0;
	}
	
	public static PhysicsSprite create(Texture2D texture)
	{
		return new PhysicsSprite(texture);
	}
	
	public final Body createBody(World world)
	{
		state=0;
		PolygonShape collideShape=PolygonShape.make();
		// Vertices run counterclockwise from the body's local origin, as Box2D polygons require,
		// spanning 157 by 70 pixels before conversion.
		WYPoint[] vertices=new WYPoint[7];
		vertices[0]=WYPoint.make(PlayLayer.instance.pixelsToMetersInt(0),PlayLayer.instance.pixelsToMetersInt(0));
		vertices[1]=WYPoint.make(PlayLayer.instance.pixelsToMetersInt(157),PlayLayer.instance.pixelsToMetersInt(0));
		vertices[2]=WYPoint.make(PlayLayer.instance.pixelsToMetersInt(157),PlayLayer.instance.pixelsToMetersInt(25));
		vertices[3]=WYPoint.make(PlayLayer.instance.pixelsToMetersInt(150),PlayLayer.instance.pixelsToMetersInt(35));
		vertices[4]=WYPoint.make(PlayLayer.instance.pixelsToMetersInt(80),PlayLayer.instance.pixelsToMetersInt(70));
		vertices[5]=WYPoint.make(PlayLayer.instance.pixelsToMetersInt(44),PlayLayer.instance.pixelsToMetersInt(68));
		vertices[6]=WYPoint.make(PlayLayer.instance.pixelsToMetersInt(0),PlayLayer.instance.pixelsToMetersInt(54));
		collideShape.setVertices(vertices);
		
		FixtureDef bodyFixtureDef = FixtureDef.make();
		bodyFixtureDef.setShape(collideShape);
		bodyFixtureDef.setDensity(15.0f);	
		
		BodyDef bodyDef = BodyDef.make();
		// Type 2 is Box2D's dynamic body, so it moves under forces and collisions.
		bodyDef.setType(2);
		bodyDef.setPosition(PlayLayer.instance.pixelsToMetersInt(207),PlayLayer.instance.pixelsToMetersInt(32));
		
		Body body = world.createBody(bodyDef);
		body.createFixture(bodyFixtureDef);
		BehaviourData data=new BehaviourData();
		data.useGravity=true;
		data.offsetX=0;
		data.offsetY=0;
		body.setUserData(data);
		// The definitions are needed only while the body and fixture are created, so they are
		// released here.
		bodyFixtureDef.destroy();
		bodyDef.destroy();
		
		return body;
	}

	public final void trigger()
	{
		state=1;
	}
	
	public final int getState()
	{
		return state;
	}
}
