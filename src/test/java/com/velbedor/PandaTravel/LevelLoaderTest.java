/*
 * Feeds LevelLoader an XML string and checks the static lists it fills. bodies holds the level
 * element's own data at index 0, then bodies and joints in document order. movieclips holds the
 * movieclip elements, and a decoration element adds to neither list. Several attributes map to
 * differently named fields, such as bgcolor to bgColor, anchorperx to anchorX and dir to
 * direction. The second test lists inputs for which load returns false.
 */
package com.velbedor.PandaTravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.velbedor.PandaTravel.actors.ActorConfig;
import com.velbedor.PandaTravel.actors.BehaviourData;
import com.velbedor.PandaTravel.actors.WeldJointData;
import com.velbedor.PandaTravel.actors.LevelLoader;
import com.velbedor.PandaTravel.actors.PhysicsBody;
import com.velbedor.PandaTravel.actors.RevoluteJointData;
import com.velbedor.PandaTravel.actors.WheelJointData;

@RunWith(RobolectricTestRunner.class)
public class LevelLoaderTest {
	/**
	 * One element of each kind, with mostly distinct numbers so a value read into the wrong field
	 * shows up.
	 */
	private static final String LEVEL = "<level bgcolor=\"255\" bgimg=\"bg_0.png\">\n"
			+ "<staticbody id=\"ground\" x=\"0\" y=\"10\" w=\"480\" h=\"20\" shape=\"1\" friction=\"0.8\""
			+ " density=\"1.5\" restitution=\"0.25\" angularDamping=\"0.5\" angle=\"15\" groupindex=\"-1\""
			+ " categoryBits=\"2\" maskBits=\"65533\" multifixture=\"true\" bgimg=\"ground.png\">"
			+ "<fixture><item x=\"10\" y=\"20\" w=\"30\" h=\"40\"/><item x=\"5\"/></fixture></staticbody>\n"
			+ "<dynamicbody id=\"rock\" shape=\"3\" bombsrc=\"panda\" bombdst=\"wall\" deadsrc=\"hunter\""
			+ " cutdst=\"rope\" shootdst=\"truck\" clickable=\"true\" offsetx=\"1.5\" offsety=\"-2.5\">"
			+ "<polygon><item x=\"0\" y=\"0\"/><item x=\"10\" y=\"0\"/><item y=\"10\"/></polygon></dynamicbody>\n"
			+ "<dynamicbody id=\"wheel\" shape=\"2\" radius=\"12.5\"/>\n"
			+ "<wheeljoint id=\"wj\" bodya=\"truck\" bodyb=\"wheel\" anchorx=\"1\" anchory=\"2\" axisx=\"0\""
			+ " axisy=\"1\" speed=\"-3\" motortorque=\"40\" enable=\"true\" frequency=\"4\" frequencyhz=\"5\""
			+ " dampingRatio=\"0.6\" springDampingRatio=\"0.8\"/>\n"
			+ "<weldjoint id=\"weld\" bodya=\"a\" bodyb=\"b\" anchorx=\"11\" anchory=\"12\"/>\n"
			+ "<revolutejoint id=\"wj1\" bodya=\"truck\" bodyb=\"panda\" anchorx=\"21\" anchory=\"22\""
			+ " angle=\"12.5\" upperangle=\"45\" lowerangle=\"-45\" motorspeed=\"-6\" motortorque=\"100\""
			+ " enable=\"TRUE\" collideConnected=\"true\"/>\n"
			+ "<movieclip id=\"flower\" bgimg=\"flower.png\" x=\"30\" y=\"40\" z=\"3\" type=\"12\" exttype=\"2\""
			+ " visible=\"false\" anchorperx=\"0\" anchorpery=\"1\" onlyshow=\"true\" movespeed=\"4.5\" dir=\"2\""
			+ " interval=\"80\" initposoffset=\"7\" endx=\"300\" endy=\"60\" duration=\"0.25\" relatedbody=\"rock\""
			+ " anix=\"1\" aniy=\"2\" aniw=\"3\" anih=\"4\" needtranslayer=\"false\">"
			+ "<aniimg><item src=\"f0.png\"/><item/></aniimg></movieclip>\n"
			+ "<movieclip id=\"smoke\" type=\"3\"/>\n<decoration id=\"x\"/>\n</level>";

	private static boolean load(String xml) throws Exception {
		// Encodes as UTF-8 and returns load's success flag; the results stay in the static lists.
		return LevelLoader.load(new ByteArrayInputStream(xml.getBytes("utf-8")));
	}

	@Test
	public void loadTurnsALevelIntoBodiesAndMovieclips() throws Exception {
		assertTrue(load(LEVEL));
		// Seven entries: the level itself, ground, rock, wheel and the three joints; the
		// decoration is not counted.
		assertEquals(7, LevelLoader.bodies.size());
		assertEquals(2, LevelLoader.movieclips.size());

		PhysicsBody level = (PhysicsBody) LevelLoader.bodies.get(0);
		assertEquals(255, level.bgColor);
		assertEquals("bg_0.png", level.bgImage);

		PhysicsBody ground = (PhysicsBody) LevelLoader.bodies.get(1);
		assertEquals("ground", ground.name);
		// staticbody gives body type 0, and dynamicbody gives 2 (see the rock below).
		assertEquals(0, ground.bodyType);
		assertEquals(Arrays.asList(0f, 10f, 480f, 20f, 0.8f, 1.5f, 0.25f, 0.5f), Arrays.asList(ground.x,
				ground.y, ground.width, ground.height, ground.friction, ground.density, ground.restitution,
				ground.angularDamping));
		// angle is a whole number here; a fractional body angle makes load fail, as the last test
		// shows.
		assertEquals(Arrays.asList(1, 15, -1, 2, 65533), Arrays.asList(ground.shape, ground.angle,
				ground.groupIndex, ground.categoryBits, ground.maskBits));
		assertTrue(ground.multiFixture);
		assertEquals("ground.png", ground.bgImage);
		// With no bombsrc, deadsrc or similar attributes, ground gets no behaviour object; rock's
		// attributes create one.
		assertNull(ground.behaviour);
		// Each item under fixture becomes a fixture. The second item gives only x, so the rest are
		// left at their defaults.
		assertEquals(2, ground.fixtures.size());
		assertEquals(Arrays.asList(10f, 20f, 30f, 40f), Arrays.asList(ground.fixtures.get(0).x,
				ground.fixtures.get(0).y, ground.fixtures.get(0).width, ground.fixtures.get(0).height));
		assertEquals(5f, ground.fixtures.get(1).x, 0f);

		PhysicsBody rock = (PhysicsBody) LevelLoader.bodies.get(2);
		assertEquals(2, rock.bodyType);
		// Every polygon item is kept even when it leaves out x or y, as the third one does.
		assertEquals(3, rock.polygon.size());
		assertEquals(10f, rock.polygon.get(1).x, 0f);
		assertEquals(10f, rock.polygon.get(2).y, 0f);
		BehaviourData behaviour = rock.behaviour;
		assertEquals(Arrays.asList("panda", "wall", "hunter", "rope", "truck"), Arrays.asList(behaviour.bombSrc,
				behaviour.bombDst, behaviour.deadSrc, behaviour.cutDst, behaviour.shootDst));
		assertTrue(behaviour.clickable);
		assertEquals(1.5f, behaviour.offsetX, 0f);
		assertEquals(-2.5f, behaviour.offsetY, 0f);
		// A shape 2 body reads its radius as a float.
		assertEquals(12.5f, ((PhysicsBody) LevelLoader.bodies.get(3)).radius, 0f);

		WheelJointData wheel = (WheelJointData) LevelLoader.bodies.get(4);
		assertEquals(Arrays.asList("wj", "truck", "wheel"), Arrays.asList(wheel.name, wheel.bodyA, wheel.bodyB));
		// frequency and frequencyhz are kept apart, as are dampingRatio and springDampingRatio.
		assertEquals(Arrays.asList(1f, 2f, 0f, 1f, -3f, 40f, 4f, 5f, 0.6f, 0.8f), Arrays.asList(wheel.anchorX,
				wheel.anchorY, wheel.axisX, wheel.axisY, wheel.speed, wheel.motorTorque, wheel.frequency,
				wheel.frequencyHz, wheel.dampingRatio, wheel.springDampingRatio));
		assertTrue(wheel.enabled);

		WeldJointData weld = (WeldJointData) LevelLoader.bodies.get(5);
		assertEquals(Arrays.asList("weld", "a", "b"), Arrays.asList(weld.name, weld.bodyA, weld.bodyB));
		assertEquals(Arrays.asList(11f, 12f), Arrays.asList(weld.anchorX, weld.anchorY));

		RevoluteJointData revolute = (RevoluteJointData) LevelLoader.bodies.get(6);
		assertEquals(Arrays.asList("wj1", "truck", "panda"), Arrays.asList(revolute.name, revolute.bodyA,
				revolute.bodyB));
		assertEquals(Arrays.asList(21f, 22f, 12.5f, -6f, 100f), Arrays.asList(revolute.anchorX, revolute.anchorY,
				revolute.angle, revolute.motorSpeed, revolute.motorTorque));
		// The revolute limits are whole numbers, while its angle reads 12.5 as a float.
		assertEquals(Arrays.asList(45, -45), Arrays.asList(revolute.upperAngle, revolute.lowerAngle));
		// enable="TRUE" also reads as true, so the flag is case-insensitive.
		assertTrue(revolute.enabled);
		assertTrue(revolute.collideConnected);

		ActorConfig flower = (ActorConfig) LevelLoader.movieclips.get(0);
		assertEquals(Arrays.asList("flower", "flower.png", "rock"), Arrays.asList(flower.name, flower.bgImage,
				flower.relatedBody));
		assertEquals(Arrays.asList(30f, 40f, 0f, 1f, 4.5f, 0.25f), Arrays.asList(flower.posX, flower.posY,
				flower.anchorX, flower.anchorY, flower.moveSpeed, flower.duration));
		assertEquals(Arrays.asList(3, 12, 2, 2, 80, 7, 300, 60, 1, 2, 3, 4), Arrays.asList(flower.zOrder,
				flower.type, flower.extType, flower.direction, flower.interval, flower.initPosOffset, flower.endX, flower.endY,
				flower.aniX, flower.aniY, flower.aniWidth, flower.aniHeight));
		assertEquals(Arrays.asList(false, true, false), Arrays.asList(flower.visible, flower.onlyShow,
				flower.needTransLayer));
		// An item without src gives an empty string and still takes a place in the frame list.
		assertEquals(Arrays.asList("f0.png", ""), flower.aniFrames);
		ActorConfig smoke = (ActorConfig) LevelLoader.movieclips.get(1);
		assertEquals(3, smoke.type);
		// A movieclip with no aniimg element leaves aniFrames null, not empty.
		assertNull(smoke.aniFrames);
	}

	@Test
	public void loadFailsOnAnotherRootAnEmptyLevelOrAMalformedNumber() throws Exception {
		// The root element must be level.
		assertFalse(load("<map><staticbody id=\"a\"/></map>"));
		// A level with no child elements fails even though its own attributes are valid.
		assertFalse(load("<level bgcolor=\"1\"/>"));
		// A fractional value for a whole-number attribute is a malformed number and fails the
		// whole load.
		assertFalse(load("<level><staticbody id=\"a\" angle=\"12.5\"/></level>"));
	}
}
