/*
 * Runs one level of a Box2D physics puzzle in which a panda body must cross the right edge of a
 * 480×320 dp play area while a countdown, which is also the score, runs down. The constructor
 * builds the centred layers, the physics world and the digit glyph maps, shows a loading overlay,
 * starts a LoadLevelTask thread and schedules update every frame. loadLevel fills three name-keyed
 * maps (bodies, sprites, joints) from the parsed level and sets running last. update then removes
 * queued objects, steps the world, checks for a win or a loss, ticks the timer and moves each
 * sprite onto the body with the same name. Contact callbacks and touch queries find names by
 * searching the maps in reverse, and every button sends an integer code to eventProc.
 */
package com.velbedor.PandaTravel;

import android.content.res.Resources;
import android.os.Environment;
import android.view.MotionEvent;

import com.velbedor.PandaTravel.actors.ActorConfig;
import com.velbedor.PandaTravel.actors.BehaviourData;
import com.velbedor.PandaTravel.actors.BitmapCache;
import com.velbedor.PandaTravel.actors.BombSprite;
import com.velbedor.PandaTravel.actors.BombSprite2;
import com.velbedor.PandaTravel.actors.Bounds;
import com.velbedor.PandaTravel.actors.BulletSprite;
import com.velbedor.PandaTravel.actors.HunterSprite;
import com.velbedor.PandaTravel.actors.JointSprite;
import com.velbedor.PandaTravel.actors.KeyedSprite;
import com.velbedor.PandaTravel.actors.LevelLoader;
import com.velbedor.PandaTravel.actors.MovingSprite;
import com.velbedor.PandaTravel.actors.PandaSprite;
import com.velbedor.PandaTravel.actors.PatrolSprite;
import com.velbedor.PandaTravel.actors.PhysicsBody;
import com.velbedor.PandaTravel.actors.PhysicsSprite;
import com.velbedor.PandaTravel.actors.SmokeSprite;
import com.velbedor.PandaTravel.actors.AnimatedSprite;
import com.velbedor.PandaTravel.actors.ActorData;
import com.velbedor.PandaTravel.actors.WeldJointData;
import com.velbedor.PandaTravel.actors.WheelJointData;
import com.velbedor.PandaTravel.actors.RevoluteJointData;
import com.velbedor.busiManager.WebActivity;
import com.velbedor.effects.StarBurst;
import com.velbedor.sound.PackedResources;
import com.velbedor.sound.GameConfig;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.IntervalAction;
import com.wiyun.engine.actions.MoveTo;
import com.wiyun.engine.actions.RepeatForever;
import com.wiyun.engine.actions.RotateBy;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.box2d.Box2D;
import com.wiyun.engine.box2d.collision.CircleShape;
import com.wiyun.engine.box2d.collision.EdgeShape;
import com.wiyun.engine.box2d.collision.PolygonShape;
import com.wiyun.engine.box2d.dynamics.Body;
import com.wiyun.engine.box2d.dynamics.BodyDef;
import com.wiyun.engine.box2d.dynamics.ContactImpulse;
import com.wiyun.engine.box2d.dynamics.Fixture;
import com.wiyun.engine.box2d.dynamics.FixtureDef;
import com.wiyun.engine.box2d.dynamics.World;
import com.wiyun.engine.box2d.dynamics.World.IContactListener;
import com.wiyun.engine.box2d.dynamics.World.IQueryCallback;
import com.wiyun.engine.box2d.dynamics.contacts.Contact;
import com.wiyun.engine.box2d.dynamics.joints.Joint;
import com.wiyun.engine.box2d.dynamics.joints.RevoluteJoint;
import com.wiyun.engine.box2d.dynamics.joints.RevoluteJointDef;
import com.wiyun.engine.box2d.dynamics.joints.WeldJoint;
import com.wiyun.engine.box2d.dynamics.joints.WeldJointDef;
import com.wiyun.engine.box2d.dynamics.joints.WheelJoint;
import com.wiyun.engine.box2d.dynamics.joints.WheelJointDef;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.AtlasLabel;
import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.CharMap;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.Layer;
import com.wiyun.engine.nodes.Menu;
import com.wiyun.engine.nodes.MenuItem;
import com.wiyun.engine.nodes.MenuItemSprite;
import com.wiyun.engine.nodes.MenuItemToggle;
import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.nodes.Scene;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.opengl.TextureManager;
import com.wiyun.engine.particle.ParticleSystem;
import com.wiyun.engine.types.WYColor3B;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.types.WYSize;
import com.wiyun.engine.utils.BitmapRawData;
import com.wiyun.engine.utils.ResolutionIndependent;
import com.wiyun.engine.utils.TargetSelector;
import com.wiyun.engine.utils.Utilities;
import com.wiyun.game.WiGame;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The layer is its own contact listener and AABB query callback, so the world calls beginContact,
 * postSolve and reportFixture on it with native ids that are wrapped through Contact.from and
 * Fixture.from.
 */
public final class PlayLayer extends Layer implements IContactListener,
		IQueryCallback {
	/**
	 * Static, so it is built once and shared by every PlayLayer. It holds ten 14×18 dp glyphs laid
	 * left to right in digit order, so digit d starts at x = 14·d dp.
	 */
	static CharMap smallDigitMap;
	/**
	 * Same layout as smallDigitMap, but each glyph is 17×25 dp, so digit d starts at x = 17·d dp.
	 * It is used for the level number on the congratulations board.
	 */
	private static CharMap largeDigitMap;
	/**
	 * Maps a level name to its Body, plus "world_ground" for the empty static ground. update, the
	 * contact callbacks and the touch handlers all rely on these names.
	 */
	HashMap bodies = new HashMap();
	/**
	 * 如果该物体死亡，则从sprites中删掉，然后从父节点中删掉 sprites.remove(key); SpriteLayer
	 * --> removeChild sprite, true;
	 */
	HashMap sprites = new HashMap();
	/**
	 * Maps a level name to its Joint. update removes an entry only when the joint is queued
	 * through markForRemoval; clearWorld empties it.
	 */
	HashMap joints = new HashMap();
	/**
	 * Maps a key to a Body, Joint or Sprite queued by markForRemoval. They are destroyed at the
	 * start of the next active update, before world.step, so nothing is destroyed while Box2D is
	 * inside its callbacks.
	 */
	private HashMap pendingRemovals;
	/**
	 * Set by endRound and onPlayerLost. While it is true, update skips the win and loss checks,
	 * the timer and the sprite sync, but it still steps the world.
	 */
	boolean stopped;
	/**
	 * update does nothing until loadLevel sets this true at the very end of loading. endRound
	 * clears it, which halts update completely.
	 */
	boolean running;
	/**
	 * Set by beginContact or by a triggered BombSprite2. It is acted on in update right after the
	 * next step, because reloading cannot happen inside a contact callback.
	 */
	boolean playerFailed;
	/**
	 * True from showLoading until loadLevel finishes. While it is set, eventProc and onBackButton
	 * ignore input.
	 */
	boolean loading;
	/**
	 * While the pause menu is open, update returns at once, so the physics and the timer freeze.
	 */
	private boolean menuOpen;
	/**
	 * The countdown, which is also the level score. loadLevel sets it to 1000, and update lowers
	 * it by one at most once per 110 ms, so it lasts at least 110 seconds.
	 */
	int timeLeft;
	/**
	 * Wall-clock time of the last countdown decrement, compared against 110 ms in update.
	 */
	long lastTickTime;
	/**
	 * Wall-clock time of the last clock warning sound, so the warning plays at most every 2
	 * seconds.
	 */
	long lastWarningTime;
	AtlasLabel scoreLabel;
	Label levelLabel;
	private int ticks;
	/**
	 * Points at the most recently constructed layer.
	 */
	public static PlayLayer instance;
	private final int unitSize = 100;
	/**
	 * The 480×320 design area in dp. Every layout and the goal line are measured inside it.
	 */
	WYSize designSize;
	/**
	 * Device pixels per design pixel. For example, resolveDp(320) = 480 gives 480/320 = 1.5.
	 * pixelsToMeters divides by it and metersToPixels multiplies by it.
	 */
	private float scale;
	/**
	 * A container of design size, centred in the window. It holds spriteLayer and the loading,
	 * pause and congratulations overlays.
	 */
	Layer worldLayer;
	/**
	 * Holds the background, the actor sprites and the HUD. loadLevel attaches it to worldLayer,
	 * and clearWorld strips its children.
	 */
	Layer spriteLayer;
	/**
	 * Horizontal margin between the window edge and the design area; it is zero when the window is
	 * not wider. The physics node is shifted by it, and touch points subtract it.
	 */
	private float offsetX;
	private float marginX;
	Box2D physics;
	World world;
	/**
	 * Right edge of the design area in meters. The panda wins once its x minus its sprite width
	 * reaches this value.
	 */
	private float goalX;
	private ParticleSystem leftStars;
	private ParticleSystem rightStars;
	/**
	 * Touch point in world meters, set by the touch handlers just before queryAABB so that
	 * reportFixture can hit-test against it.
	 */
	private WYPoint queryPoint;
	/**
	 * Fixture id found by reportFixture during a touch query; 0 means no clickable fixture was
	 * hit.
	 */
	private int hitFixture;
	/**
	 * Static body with no fixtures, created by loadLevel and stored under "world_ground".
	 */
	Body groundBody;
	/**
	 * The pause, congratulations and loading overlays are built lazily. The code that removes each
	 * one also sets it to null, so it is rebuilt the next time it is needed.
	 */
	private Layer pauseLayer;
	private Layer congratsLayer;
	private Layer loadingLayer;

	/**
	 * Sets up layout, physics and glyph maps on the UI thread, then hands the level build to a
	 * background thread. Gameplay starts only when that thread sets running.
	 */
	public PlayLayer() {
		pendingRemovals = new HashMap();
		stopped = false;
		running = false;
		playerFailed = false;
		loading = false;
		menuOpen = false;
		timeLeft = 0;
		lastTickTime = 0L;
		lastWarningTime = 0L;
		ticks = 0;

		// Replaces any earlier instance, so the static field always refers to the newest layer.
		instance = this;

		// Centres the design area. For example, an 800×480 window at scale 1.5 has a 720×480
		// design area, so worldLayer sits at (40, 0).
		final WYSize size = Director.getInstance().getWindowSize();
		designSize = WYSize.make(ResolutionIndependent.resolveDp(480f),
				ResolutionIndependent.resolveDp(320f));
		scale = ResolutionIndependent.resolveDp(320f) / 320f;
		worldLayer = Layer.make();
		worldLayer.setContentSize(designSize.width, designSize.height);
		worldLayer.setPosition((size.width - designSize.width) / 2f,
				(size.height - designSize.height) / 2f);
		// With a non-relative anchor point, setPosition places the node's bottom-left corner
		// instead of its anchor.
		worldLayer.setRelativeAnchorPoint(false);
		addChild(worldLayer);
		spriteLayer = Layer.make();
		spriteLayer.setRelativeAnchorPoint(false);
		// When the design area fills the window width, no margins or side bars are needed.
		if (designSize.width >= size.width) {
			offsetX = 0.0F;
			marginX = 0.0F;
		} else {
			final float marginX = (size.width - designSize.width) / 2f;
			offsetX = marginX;
			this.marginX = marginX;
			final Sprite sprite = Sprite.make(R.drawable.sidebar);
			sprite.autoRelease();
			sprite.setRelativeAnchorPoint(false);
			// Each side bar reaches 15 dp into the design area. The left bar's right edge lies at
			// marginX + 15 dp, and the flipped right bar starts 15 dp before the right margin.
			final float edge = ResolutionIndependent.resolveDp(15f);
			sprite.setPosition(marginX - sprite.getWidth() + edge, 0.0F);
			addChild(sprite);
			final Sprite sprite2 = Sprite.make(R.drawable.sidebar);
			sprite2.autoRelease();
			sprite2.setFlipX(true);
			sprite2.setRelativeAnchorPoint(false);
			sprite2.setPosition(size.width - marginX - edge, 0.0F);
			addChild(sprite2);
		}
		physics = Box2D.make();
		physics.setDebugDraw(false);
		world = physics.getWorld();
		addChild(physics);
		world.setContactListener(this);
		setTouchEnabled(true);
		setKeyEnabled(true);
		// Standard downward gravity of 10 m/s²; all body positions are in meters.
		world.setGravity(0.0F, -10F);
		// Shifts the physics node horizontally by the side margin, passed through pixelsToMeters.
		physics.setPosition(pixelsToMeters(offsetX), 0.0F);
		goalX = pixelsToMeters(designSize.width);
		// Built only on the first construction. Glyph rectangles step by one glyph width, so for
		// example '3' covers x = 42 to 56 dp.
		if (smallDigitMap == null) {
			smallDigitMap = CharMap.make();
			smallDigitMap
					.mapChar(WYRect.make(0.0F, 0.0F,
							ResolutionIndependent.resolveDp(14f),
							ResolutionIndependent.resolveDp(18f)), '0');
			smallDigitMap.mapChar(
					WYRect.make(ResolutionIndependent.resolveDp(14f), 0.0F,
							ResolutionIndependent.resolveDp(14f),
							ResolutionIndependent.resolveDp(18f)), '1');
			smallDigitMap.mapChar(
					WYRect.make(ResolutionIndependent.resolveDp(28f), 0.0F,
							ResolutionIndependent.resolveDp(14f),
							ResolutionIndependent.resolveDp(18f)), '2');
			smallDigitMap.mapChar(
					WYRect.make(ResolutionIndependent.resolveDp(42f), 0.0F,
							ResolutionIndependent.resolveDp(14f),
							ResolutionIndependent.resolveDp(18f)), '3');
			smallDigitMap.mapChar(
					WYRect.make(ResolutionIndependent.resolveDp(56f), 0.0F,
							ResolutionIndependent.resolveDp(14f),
							ResolutionIndependent.resolveDp(18f)), '4');
			smallDigitMap.mapChar(
					WYRect.make(ResolutionIndependent.resolveDp(70f), 0.0F,
							ResolutionIndependent.resolveDp(14f),
							ResolutionIndependent.resolveDp(18f)), '5');
			smallDigitMap.mapChar(
					WYRect.make(ResolutionIndependent.resolveDp(84f), 0.0F,
							ResolutionIndependent.resolveDp(14f),
							ResolutionIndependent.resolveDp(18f)), '6');
			smallDigitMap.mapChar(
					WYRect.make(ResolutionIndependent.resolveDp(98f), 0.0F,
							ResolutionIndependent.resolveDp(14f),
							ResolutionIndependent.resolveDp(18f)), '7');
			smallDigitMap.mapChar(
					WYRect.make(ResolutionIndependent.resolveDp(112f), 0.0F,
							ResolutionIndependent.resolveDp(14f),
							ResolutionIndependent.resolveDp(18f)), '8');
			smallDigitMap.mapChar(
					WYRect.make(ResolutionIndependent.resolveDp(126f), 0.0F,
							ResolutionIndependent.resolveDp(14f),
							ResolutionIndependent.resolveDp(18f)), '9');
		}

		// Same scheme with 17 dp glyphs, so for example '3' covers x = 51 to 68 dp.
		if (largeDigitMap == null) {
			largeDigitMap = CharMap.make();
			largeDigitMap
					.mapChar(WYRect.make(0.0F, 0.0F,
							ResolutionIndependent.resolveDp(17f),
							ResolutionIndependent.resolveDp(25f)), '0');
			largeDigitMap.mapChar(
					WYRect.make(ResolutionIndependent.resolveDp(17f), 0.0F,
							ResolutionIndependent.resolveDp(17f),
							ResolutionIndependent.resolveDp(25f)), '1');
			largeDigitMap.mapChar(
					WYRect.make(ResolutionIndependent.resolveDp(34f), 0.0F,
							ResolutionIndependent.resolveDp(17f),
							ResolutionIndependent.resolveDp(25f)), '2');
			largeDigitMap.mapChar(
					WYRect.make(ResolutionIndependent.resolveDp(51f), 0.0F,
							ResolutionIndependent.resolveDp(17f),
							ResolutionIndependent.resolveDp(25f)), '3');
			largeDigitMap.mapChar(
					WYRect.make(ResolutionIndependent.resolveDp(68f), 0.0F,
							ResolutionIndependent.resolveDp(17f),
							ResolutionIndependent.resolveDp(25f)), '4');
			largeDigitMap.mapChar(
					WYRect.make(ResolutionIndependent.resolveDp(85f), 0.0F,
							ResolutionIndependent.resolveDp(17f),
							ResolutionIndependent.resolveDp(25f)), '5');
			largeDigitMap.mapChar(
					WYRect.make(ResolutionIndependent.resolveDp(102f), 0.0F,
							ResolutionIndependent.resolveDp(17f),
							ResolutionIndependent.resolveDp(25f)), '6');
			largeDigitMap.mapChar(
					WYRect.make(ResolutionIndependent.resolveDp(119f), 0.0F,
							ResolutionIndependent.resolveDp(17f),
							ResolutionIndependent.resolveDp(25f)), '7');
			largeDigitMap.mapChar(
					WYRect.make(ResolutionIndependent.resolveDp(136f), 0.0F,
							ResolutionIndependent.resolveDp(17f),
							ResolutionIndependent.resolveDp(25f)), '8');
			largeDigitMap.mapChar(
					WYRect.make(ResolutionIndependent.resolveDp(153f), 0.0F,
							ResolutionIndependent.resolveDp(17f),
							ResolutionIndependent.resolveDp(25f)), '9');
		}

		// showLoading must run first so that loading is already true when the thread starts. This
		// blocks buttons and the back key until loadLevel clears it.
		showLoading();
		startLoadThread();
		// Calls update(float) every frame. update itself does nothing until running is true.
		schedule(new TargetSelector(this, "update(float)",
				new Object[] { Float.valueOf(0.0F) }));
	}

	/**
	 * Loads the up and down images through BitmapCache, wraps them in a Button that calls
	 * eventProc with nEvent, and adds it to node at z 1. Used only for the pause menu buttons.
	 */
	private Button addMenuButton(Node node, final String up, final String down,
			final int nEvent, float x, float y) {
		final BitmapRawData one = BitmapCache.instance.loadBitmap(up);

		final Sprite spriteOne = Sprite.make(Texture2D.make(one, 0));
		spriteOne.autoRelease();
		final BitmapRawData two = BitmapCache.instance.loadBitmap(down);

		final Sprite spriteTwo = Sprite.make(Texture2D.make(two, 0));
		spriteTwo.autoRelease();

		final Button button = Button.make(spriteOne, spriteTwo, null, null,
				new TargetSelector(this, "eventProc(int)",
						new Integer[] { Integer.valueOf(nEvent) }));
		button.autoRelease();
		button.setPosition(x, y);
		node.addChild(button, 1);
		return button;
	}

	public static Scene createScene() {
		final Scene scene = Scene.make();
		scene.addChild(new PlayLayer());
		return scene;
	}

	// runs on the loader thread: parses the level file and builds bodies, joints and sprites
	static void loadLevel(PlayLayer layer) {
		// Reads "level_<index>.xml" from entry group 1 of the packed resources, using the 0-based
		// level index from GameProgress.
		final Resources resources = PandaTravel.instance.getResources();
		final byte[] levelData = PackedResources.readEntry(1, "level_"
				+ GameProgress.getInstance().getLevel() + ".xml");
		// If parsing fails or either list is empty, nothing is built and running stays false.
		// update then stays idle and the loading overlay remains.
		if (LevelLoader.load(new ByteArrayInputStream(levelData))
				&& LevelLoader.bodies != null
				&& LevelLoader.bodies.size() != 0
				&& LevelLoader.movieclips != null
				&& LevelLoader.movieclips.size() != 0) {
			// Element 0 of bodies is always taken as the background; only its image is
			// used. The loop below starts at 1 for this reason.
			final PhysicsBody background = (PhysicsBody) LevelLoader.bodies
					.get(0);
			final Texture2D backgroundTexture = Texture2D.make(
					BitmapCache.instance.loadBitmap(background.bgImage), 0);
			backgroundTexture.autoRelease();
			final Sprite backgroundSprite = Sprite.make(backgroundTexture);
			backgroundSprite.autoRelease();
			backgroundSprite.setRelativeAnchorPoint(false);
			backgroundSprite.setPosition(0.0F, 0.0F);
			backgroundSprite.setAutoFit(true);
			// Auto-fit with a 480×320 content size stretches the background image over the design
			// area, whatever its own size.
			backgroundSprite.setContentSize(480.0F, 320.0F);
			layer.spriteLayer.addChild(backgroundSprite);
			// A default BodyDef gives a static body at the origin. Its name lets it be looked up
			// like any other body; the def is native, so it is destroyed once the body exists.
			final BodyDef groundDef = BodyDef.make();
			layer.groundBody = layer.physics.getWorld().createBody(groundDef);
			groundDef.destroy();
			layer.bodies.put("world_ground", layer.groundBody);
			for (int i = 1; i < LevelLoader.bodies.size(); i++) {
				final ActorData record = (ActorData) LevelLoader.bodies
						.get(i);
				if (record instanceof PhysicsBody) {
					final PhysicsBody config = (PhysicsBody) record;
					// Shape codes: 1 is a box, 2 a circle, 3 a polygon and 4 a chain of edges. Any
					// other code creates no body.
					switch (config.shape) {
					case 1: {
						final FixtureDef fixtureDef = FixtureDef.make();
						final PolygonShape shape = PolygonShape.make();
						// Level coordinates give the bottom-left corner in pixels, while Box2D
						// boxes are defined by half-extents around the body centre. For example, x
						// = 100 and width = 60 give a centre at 130 px.
						final float halfWidth = layer.pixelsToMeters(config.width) / 2f;
						final float halfHeight = layer.pixelsToMeters(config.height) / 2f;
						shape.setAsBox(halfWidth, halfHeight);
						final BodyDef bodyDef = BodyDef.make();
						bodyDef.setType(config.bodyType);
						final float centerX = layer.pixelsToMeters(config.x
								+ config.width / 2f);
						bodyDef.setPosition(centerX, layer.pixelsToMeters(config.y
								+ config.height / 2f));
						bodyDef.setAngle(Utilities.d2r(config.angle));
						bodyDef.setAngularDamping(config.angularDamping);
						final Body body = layer.world.createBody(bodyDef);
						// The main box gets only a density, with no friction, restitution or
						// filter. Each extra part is a box placed just above the top edge, at y
						// offset halfHeight + partHalfHeight, and shifted in x by the part centre
						// minus the body centre. For example, part x = 110 and width = 20 give a
						// centre at 120 px, which is −10 px from a body centred at 130; part.y is
						// not read.
						if (config.multiFixture) {
							body.createFixture(shape, config.density);
							for (Bounds part : config.fixtures) {
								final float partHalfWidth = layer
										.pixelsToMeters(part.width) / 2f;
								final float partHalfHeight = layer
										.pixelsToMeters(part.height) / 2f;
								final float partX = part.x;
								final float partCenterX = layer
										.pixelsToMeters(part.width / 2f + partX);
								final PolygonShape partShape = PolygonShape.make();
								partShape.setAsBox(partHalfWidth, partHalfHeight,
										partCenterX - centerX, halfHeight
												+ partHalfHeight, 0);
								body.createFixture(partShape, config.density);
							}
						} else {
							fixtureDef.setShape(shape);
							fixtureDef.setDensity(config.density);
							fixtureDef.setFriction(config.friction);
							fixtureDef.setRestitution(config.restitution);
							fixtureDef.setFilter(config.categoryBits,
									config.maskBits, config.groupIndex);
							body.createFixture(fixtureDef);
						}
						// The behaviour record becomes the body's user data. beginContact reads
						// its trigger names, reportFixture its clickable flag, and update its
						// sprite offsets.
						if (config.behaviour != null) {
							body.setUserData(config.behaviour);
						}
						layer.bodies.put(config.name, body);
						bodyDef.destroy();
						fixtureDef.destroy();
						break;
					}
					// The body is placed at x + radius, y + radius, so the level's x and y are the
					// bottom-left of the circle's bounding box.
					case 2: {
						final CircleShape shape = CircleShape.make();
						shape.setRadius(layer.pixelsToMeters(config.radius));
						final FixtureDef fixtureDef = FixtureDef.make();
						fixtureDef.setShape(shape);
						fixtureDef.setDensity(config.density);
						fixtureDef.setFriction(config.friction);
						fixtureDef.setRestitution(config.restitution);
						fixtureDef.setFilter(config.categoryBits,
								config.maskBits, config.groupIndex);
						final BodyDef bodyDef = BodyDef.make();
						bodyDef.setType(config.bodyType);
						bodyDef.setPosition(layer.pixelsToMeters(config.x
								+ config.radius), layer.pixelsToMeters(config.y
								+ config.radius));
						final Body body = layer.world.createBody(bodyDef);
						body.createFixture(fixtureDef);
						if (config.behaviour != null) {
							body.setUserData(config.behaviour);
						}
						layer.bodies.put(config.name, body);
						bodyDef.destroy();
						fixtureDef.destroy();
						break;
					}
					// Vertices are converted to meters relative to the body origin at (x, y). This
					// shape sets only density and filter, with no friction or restitution.
					case 3: {
						final PolygonShape shape = PolygonShape.make();
						final WYPoint[] points = new WYPoint[config.polygon.size()];
						for (int j = 0; j < config.polygon.size(); j++) {
							points[j] = WYPoint.make(layer
									.pixelsToMeters(config.polygon
											.get(j).x), layer
									.pixelsToMeters(config.polygon
											.get(j).y));
						}
						shape.setVertices(points);
						final FixtureDef fixtureDef = FixtureDef.make();
						fixtureDef.setShape(shape);
						fixtureDef.setDensity(config.density);
						fixtureDef.setFilter(config.categoryBits,
								config.maskBits, config.groupIndex);
						final BodyDef bodyDef = BodyDef.make();
						bodyDef.setType(config.bodyType);
						bodyDef.setPosition(layer.pixelsToMeters(config.x),
								layer.pixelsToMeters(config.y));
						final Body body = layer.world.createBody(bodyDef);
						body.createFixture(fixtureDef);
						if (config.behaviour != null) {
							// Marks the behaviour as centered, so update puts the sprite at the
							// body origin plus its offset instead of subtracting half the sprite
							// size.
							config.behaviour.centered = true;
							body.setUserData(config.behaviour);
						}
						layer.bodies.put(config.name, body);
						fixtureDef.destroy();
						bodyDef.destroy();
						break;
					}
					// An edge chain: n polygon points make n−1 edge fixtures on one static body. A
					// single FixtureDef is reused and its shared shape is given new endpoints
					// before each createFixture. With fewer than two points the body has no
					// fixtures.
					case 4: {
						final BodyDef bodyDef = BodyDef.make();
						final Body body = layer.world.createBody(bodyDef);
						bodyDef.destroy();
						final EdgeShape shape = EdgeShape.make();
						final FixtureDef fixtureDef = FixtureDef.make();
						fixtureDef.setShape(shape);
						fixtureDef.setDensity(0.0F);
						fixtureDef.setFriction(config.friction);
						for (int j = 0; j < config.polygon.size() - 1; j++) {
							shape.setEndpoints(
									layer.pixelsToMeters(config.polygon.get(j).x),
									layer.pixelsToMeters(config.polygon.get(j).y),
									layer.pixelsToMeters(config.polygon.get(j + 1).x),
									layer.pixelsToMeters(config.polygon.get(j + 1).y));
							body.createFixture(fixtureDef);
						}
						layer.bodies.put(config.name, body);
						fixtureDef.destroy();
						break;
					}
					default:
						break;
					}
				} else if (record instanceof WheelJointData) {
					// Both bodies are looked up by name, so their records must come earlier in
					// LevelLoader.bodies than this joint. The anchor is bodyB's current position,
					// while the axis values are passed without conversion.
					final WheelJointData wheel = (WheelJointData) record;
					final WheelJointDef jointDef = WheelJointDef.make();
					jointDef.initialize((Body) layer.bodies.get(wheel.bodyA),
							(Body) layer.bodies.get(wheel.bodyB),
							((Body) layer.bodies.get(wheel.bodyB)).getPosition().x,
							((Body) layer.bodies.get(wheel.bodyB)).getPosition().y,
							wheel.axisX, wheel.axisY);
					jointDef.setMotorSpeed(wheel.speed);
					jointDef.setMaxMotorTorque(wheel.motorTorque);
					jointDef.setEnableMotor(wheel.enabled);
					jointDef.setFrequency(wheel.frequency);
					jointDef.setDampingRatio(wheel.dampingRatio);
					final WheelJoint joint = WheelJoint.from(layer.world
							.createJoint(jointDef));
					// Spring frequency and damping are set again on the created joint, from fields
					// separate from those given to the def.
					joint.setSpringFrequencyHz(wheel.frequencyHz);
					joint.setSpringDampingRatio(wheel.springDampingRatio);
					layer.joints.put(wheel.name, joint);
					jointDef.destroy();
				} else if (record instanceof WeldJointData) {
					// Welds the two named bodies at an anchor given in level pixels and converted
					// to meters.
					final WeldJointData weld = (WeldJointData) record;
					final WeldJointDef jointDef = WeldJointDef.make();
					jointDef.initialize((Body) layer.bodies.get(weld.bodyA),
							(Body) layer.bodies.get(weld.bodyB),
							layer.pixelsToMeters(weld.anchorX),
							layer.pixelsToMeters(weld.anchorY));
					final WeldJoint joint = WeldJoint.from(layer.world
							.createJoint(jointDef));
					layer.joints.put(weld.name, joint);
					jointDef.destroy();
				} else if (record instanceof RevoluteJointData) {
					// Pins the two named bodies at a pixel anchor converted to meters, with
					// optional motor and collideConnected settings taken from the record.
					final RevoluteJointData revolute = (RevoluteJointData) record;
					final RevoluteJointDef jointDef = RevoluteJointDef.make();
					jointDef.initialize((Body) layer.bodies.get(revolute.bodyA),
							(Body) layer.bodies.get(revolute.bodyB),
							layer.pixelsToMeters(revolute.anchorX),
							layer.pixelsToMeters(revolute.anchorY));
					jointDef.setMotorSpeed(revolute.motorSpeed);
					jointDef.setMaxMotorTorque(revolute.motorTorque);
					jointDef.setEnableMotor(revolute.enabled);
					jointDef.setCollideConnected(revolute.collideConnected);
					final RevoluteJoint joint = RevoluteJoint.from(layer.world
							.createJoint(jointDef));
					layer.joints.put(revolute.name, joint);
					jointDef.destroy();
				}
			}
			// Actor records give the visuals. An empty bgImage creates no sprite, and a missing
			// bitmap is retried with load mode 2 before the actor is skipped.
			for (int i = 0; i < LevelLoader.movieclips.size(); i++) {
				final ActorConfig actor = (ActorConfig) LevelLoader.movieclips
						.get(i);
				if (actor.bgImage.length() > 0) {
					BitmapRawData bitmap = BitmapCache.instance
							.loadBitmap(actor.bgImage);
					if (bitmap == null) {
						bitmap = BitmapCache.instance.loadBitmap(actor.bgImage, 2);
					}
					if (bitmap != null) {
						final Texture2D texture = Texture2D.make(bitmap, 0);
						texture.autoRelease();
						Sprite sprite;
						// Actor type codes 1 to 12 pick a sprite class; any other code produces a
						// plain Sprite.
						if (actor.type == 1) {
							sprite = BombSprite.create(texture);
							((BombSprite) sprite).setMode(actor.extType);
							sprite.setRelativeAnchorPoint(false);
							// Actors without onlyShow are parked off-screen at (-100,-100).
							// Later, update moves them onto the body that has the same name.
							// Actors with onlyShow keep their level position and are never synced.
							if (actor.onlyShow) {
								sprite.setPosition(actor.posX, actor.posY);
							} else {
								sprite.setPosition(-100.0F, -100.0F);
							}
						} else if (actor.type == 2) {
							sprite = HunterSprite.create(texture);
							sprite.setRelativeAnchorPoint(false);
							sprite.setPosition(actor.posX, actor.posY);
						} else if (actor.type == 3) {
							sprite = SmokeSprite.create(texture);
							sprite.setRelativeAnchorPoint(false);
							sprite.setPosition(actor.posX, actor.posY);
						} else if (actor.type == 4) {
							// Bullets are positioned through placeAt instead of setPosition.
							sprite = BulletSprite.create(texture);
							sprite.setRelativeAnchorPoint(false);
							((BulletSprite) sprite).placeAt(actor.posX,
									actor.posY);
						} else if (actor.type == 5) {
							sprite = PandaSprite.create(texture);
							sprite.setRelativeAnchorPoint(false);
							sprite.setPosition(actor.posX, actor.posY);
						} else if (actor.type == 6) {
							sprite = PhysicsSprite.create(texture);
							sprite.setRelativeAnchorPoint(false);
							sprite.setPosition(actor.posX, actor.posY);
						} else if (actor.type == 7) {
							sprite = JointSprite.create(texture);
							sprite.setRelativeAnchorPoint(false);
							sprite.setPosition(actor.posX, actor.posY);
						} else if (actor.type == 8) {
							sprite = BombSprite2.create(texture);
							sprite.setRelativeAnchorPoint(false);
							sprite.setPosition(actor.posX, actor.posY);
						} else if (actor.type == 9) {
							// Moving sprites get their motion parameters here, and update calls
							// move on them each frame instead of syncing them to a body.
							sprite = MovingSprite.create(texture);
							sprite.setRelativeAnchorPoint(false);
							sprite.setPosition(actor.posX, actor.posY);
							((MovingSprite) sprite).setSpeed(actor.moveSpeed);
							((MovingSprite) sprite).setDirection(actor.direction);
							((MovingSprite) sprite).setInterval(actor.interval);
							((MovingSprite) sprite).setMargin(actor.initPosOffset);
							((MovingSprite) sprite).setMode(actor.extType);
						} else if (actor.type == 10) {
							// The patrol's end point comes from the record; in update, syncBody is
							// called before the sprite is placed on its body.
							sprite = PatrolSprite.create(texture);
							sprite.setRelativeAnchorPoint(false);
							sprite.setPosition(actor.posX, actor.posY);
							final PatrolSprite patrol = (PatrolSprite) sprite;
							patrol.patrolTo(actor.endX, actor.endY);
						} else if (actor.type == 11) {
							// Keyed sprites always load their image with mode 2, separately from
							// the texture made above. Their key is the relatedBody name.
							final Texture2D keyedTexture = Texture2D.make(
									BitmapCache.instance.loadBitmap(actor.bgImage, 2), 0);
							keyedTexture.autoRelease();
							sprite = KeyedSprite.create(keyedTexture);
							sprite.setRelativeAnchorPoint(false);
							sprite.setPosition(actor.posX, actor.posY);
							((KeyedSprite) sprite).setKey(actor.relatedBody);
						} else if (actor.type == 12) {
							// Starts the frame animation described by the actor's frame count,
							// frame rectangle, duration and layer flag.
							sprite = AnimatedSprite.create(texture);
							sprite.setRelativeAnchorPoint(false);
							sprite.setPosition(actor.posX, actor.posY);
							((AnimatedSprite) sprite).playAnimation(actor.aniFrames,
									actor.aniX, actor.aniY, actor.aniWidth,
									actor.aniHeight, actor.duration,
									actor.needTransLayer);
						} else {
							sprite = Sprite.make(texture);
							sprite.setRelativeAnchorPoint(false);
							if (actor.onlyShow) {
								sprite.setPosition(actor.posX, actor.posY);
							} else {
								sprite.setPosition(-100.0F, -100.0F);
							}
						}
						// The anchor percent is applied after positioning, so it shifts where both
						// the level position and the synced position appear.
						sprite.setVisible(actor.visible);
						sprite.setAnchorPercent(actor.anchorX, actor.anchorY);
						sprite.autoRelease();
						// Keyed by name, which must match a body name for the per-frame sync. A
						// duplicate name replaces the map entry, but both sprites stay in the
						// layer.
						layer.sprites.put(actor.name, sprite);
						// A positive zOrder orders the sprite among its siblings; zero or negative
						// uses the default z.
						if (actor.zOrder > 0) {
							layer.spriteLayer.addChild(sprite, actor.zOrder);
						} else {
							layer.spriteLayer.addChild(sprite);
						}
					}
				}
			}
			// HUD: the score title sits at (30, 300) dp, and the countdown label is placed 10 dp
			// past the title's width from that same x.
			final Texture2D scoreTexture = Texture2D.make(
					BitmapCache.instance.loadBitmap("score.png", 2), 0);
			scoreTexture.autoRelease();
			final Sprite scoreTitle = Sprite.make(scoreTexture);
			scoreTitle.autoRelease();
			scoreTitle.setPosition(ResolutionIndependent.resolveDp(30f),
					ResolutionIndependent.resolveDp(300f));
			layer.spriteLayer.addChild(scoreTitle);
			final Texture2D digitTexture = Texture2D.make(
					BitmapCache.instance.loadBitmap("digit.png"), 0);
			digitTexture.autoRelease();
			// The label first shows whatever timeLeft currently holds. It is reset to 1000 at the
			// end of loading.
			layer.scoreLabel = AtlasLabel.make("" + layer.timeLeft,
					digitTexture, smallDigitMap);
			layer.scoreLabel.autoRelease();
			layer.scoreLabel.setPosition(scoreTitle.getWidth()
					+ ResolutionIndependent.resolveDp(30f)
					+ ResolutionIndependent.resolveDp(10f),
					ResolutionIndependent.resolveDp(300f));
			layer.spriteLayer.addChild(layer.scoreLabel);
			final float centerX = layer.designSize.width / 2f;
			// The level index is 0-based, so 1 is added for display.
			layer.levelLabel = Label.make(
					resources.getString(R.string.level)
							+ (GameProgress.getInstance().getLevel() + 1),
					16.0F, "DroidSans", 1, 0.0F);
			layer.levelLabel.setRelativeAnchorPoint(false);
			layer.levelLabel.setPosition(ResolutionIndependent.resolveDp(centerX),
					ResolutionIndependent.resolveDp(295f));
			layer.spriteLayer.addChild(layer.levelLabel);
			// The loader thread waits half a second before the sprite layer is attached and play
			// begins. An interrupt only prints the trace and loading continues.
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// spriteLayer is attached and running is set only after every map is filled. update
			// starts stepping only from then on, and it also removes the loading overlay.
			layer.worldLayer.addChild(layer.spriteLayer, 1);
			layer.running = true;
			layer.stopped = false;
			layer.playerFailed = false;
			layer.loading = false;
			layer.setTouchEnabled(true);
			PandaTravel.playEffect(GameConfig.SFX_CAR);
			layer.lastTickTime = System.currentTimeMillis();
			layer.lastWarningTime = System.currentTimeMillis();
			layer.timeLeft = 1000;
			layer.scoreLabel.setText("" + layer.timeLeft);
		}
	}

	/**
	 * Gives both button images a fixed 100×44 dp size and places the button's bottom-left corner
	 * at (nX, nY) on node, at z 1. Used for the congratulations board buttons.
	 */
	private void addImageButton(Node node, int nX, int nY, Node nodeUp,
			Node nodeDown, int nEvent) {
		nodeUp.setContentSize(ResolutionIndependent.resolveDp(100f),
				ResolutionIndependent.resolveDp(44f));
		nodeDown.setContentSize(ResolutionIndependent.resolveDp(100f),
				ResolutionIndependent.resolveDp(44f));

		final Button button = Button.make(nodeUp, nodeDown, null, null,
				new TargetSelector(this, "eventProc(int)",
						new Integer[] { Integer.valueOf(nEvent) }));
		button.autoRelease();
		button.setRelativeAnchorPoint(false);
		button.setPosition(nX, nY);

		node.addChild(button, 1);
	}

	/**
	 * Inverse of pixelsToMeters: converts through the Box2D node's ratio, then multiplies by
	 * scale. For example, if the ratio maps 2 m to 64 px, then at scale 1.5 the result is 96
	 * device pixels.
	 */
	private float metersToPixels(final float meters) {
		return physics.meter2Pixel(meters) * scale;
	}

	/**
	 * Builds a two-state toggle from two images, each state being a one-image MenuItemSprite. The
	 * callback goes to PandaTravel.instance.eventProc rather than this layer. It is returned so
	 * the caller can set which state shows.
	 */
	private static MenuItemToggle addToggle(Node node, String up, String down,
			int event, float x, float y) {
		final BitmapRawData bitmap1 = BitmapCache.instance.loadBitmap(up);
		final Sprite sprite = Sprite.make(Texture2D.make(bitmap1, 0));
		sprite.autoRelease();

		final BitmapRawData bitmap2 = BitmapCache.instance.loadBitmap(down);
		final Sprite sprite2 = Sprite.make(Texture2D.make(bitmap2, 0));

		sprite2.autoRelease();
		final MenuItem menu1 = MenuItemSprite.make(sprite, sprite, null, null);
		menu1.autoRelease();
		final MenuItem menu2 = MenuItemSprite.make(sprite2, sprite2, null,
				null);
		menu2.autoRelease();
		final MenuItem[] items = { menu1, menu2 };
		final MenuItemToggle item = MenuItemToggle.make(null,
				new TargetSelector(PandaTravel.instance, "eventProc(int)",
						new Integer[] { event }), items);
		item.autoRelease();
		final Menu menu = Menu.make(item);
		menu.autoRelease();
		menu.setPosition(ResolutionIndependent.resolveDp(x),
				ResolutionIndependent.resolveDp(y));
		node.addChild(menu);
		return item;
	}

	/**
	 * Reverse lookup: scans every entry of bodies and returns the first key whose Body equals t,
	 * in HashMap order. The cost grows with the number of bodies, and a null or unknown body
	 * returns null.
	 */
	private Object findBodyKey(final Object t) {
		if (t != null) {
			final Iterator iterator = bodies.keySet().iterator();
			do {
				if (!iterator.hasNext()) {
					break;
				}
				final Object obj1 = iterator.next();
				if (((Body) bodies.get(obj1)).equals(t)) {
					return obj1;
				}
			} while (true);
		}
		return null;
	}

	/**
	 * Each load runs LoadLevelTask for this layer on its own new thread.
	 */
	private void startLoadThread() {
		new Thread(new LoadLevelTask(this)).start();
	}

	/**
	 * Moves GameProgress to the next level before tearing down, so the loader thread reads the
	 * next level's file.
	 */
	private void restartLevel() {
		final GameProgress progress = GameProgress.getInstance();
		progress.advanceLevel();
		clearWorld();
		showLoading();
		startLoadThread();
	}

	/**
	 * Tears down and reloads the current level index.
	 */
	private void resetWorld() {
		clearWorld();
		showLoading();
		startLoadThread();
	}

	/**
	 * The next body is read before destroyBody, because the destroyed body can no longer be
	 * walked. Joints attached to a body go with it in Box2D. Every map, the bitmap cache, the
	 * sprite layer and all textures are then cleared for the reload. running is not changed here.
	 */
	private void clearWorld() {
		for (Body body = world.getBodyList(); body != null;) {
			final Body body2 = body.getNext();
			world.destroyBody(body);
			body = body2;
		}
		bodies.clear();
		sprites.clear();
		joints.clear();
		pendingRemovals.clear();
		BitmapCache.instance.clear();
		spriteLayer.removeAllChildren(true);
		TextureManager.getInstance().removeAllTextures();
	}

	/**
	 * Sets loading before anything else. The overlay is built once, and update removes it and sets
	 * it to null once running becomes true.
	 */
	private void showLoading() {
		loading = true;
		if (loadingLayer == null) {
			loadingLayer = Layer.make();
			final BitmapRawData bitmap = BitmapCache.instance
					.loadBitmap("loading.png");
			final Texture2D texture = Texture2D.make(bitmap, 0);
			texture.autoRelease();
			final Sprite sprite = Sprite.make(texture);
			sprite.autoRelease();
			final float centerX = designSize.width / 2f;
			final float centerY = designSize.height / 2f;
			sprite.setPosition(centerX, centerY);
			loadingLayer.addChild(sprite);
			final Label label = Label.make(Director.getInstance().getContext()
					.getString(R.string.loading_title),
					ResolutionIndependent.resolveSp(30f));
			label.setColor(WYColor3B.make(255, 255, 255));
			label.setPosition(centerX, centerY);
			loadingLayer.addChild(label);
		}
		worldLayer.addChild(loadingLayer, 1);
	}

	/**
	 * Removing the layer with cleanup and nulling it means onBackButton rebuilds the pause menu on
	 * each opening.
	 */
	private void hidePauseMenu() {
		menuOpen = false;
		if (pauseLayer != null) {
			worldLayer.removeChild(pauseLayer, true);
			pauseLayer = null;
		}
	}

	/**
	 * Clearing running stops update from stepping at all, and touches are disabled until the next
	 * load re-enables them.
	 */
	private void endRound() {
		running = false;
		stopped = true;
		setTouchEnabled(false);
	}

	/**
	 * Divides by scale to get design pixels, then uses the Box2D node's ratio. For example, at
	 * scale 1.5 a value of 96 px becomes 64 design px before conversion.
	 */
	public final float pixelsToMeters(float pixels) {
		final float pixelsToMeters = pixels / scale;
		return physics.pixel2Meter(pixelsToMeters);
	}

	/**
	 * Integer overload; widens the value and converts it exactly like pixelsToMeters.
	 */
	public final float pixelsToMetersInt(int pixels) {
		return pixelsToMeters(pixels);
	}

	public final Sprite getSprite(String key) {
		return (Sprite) sprites.get(key);
	}

	/**
	 * Reverse lookup over sprites, like findBodyKey: the first key whose sprite equals the
	 * argument, otherwise null.
	 */
	public final Object findSpriteKey(final Object object) {
		if (object != null) {
			final Iterator iterator = sprites.keySet().iterator();
			do {
				if (!iterator.hasNext()) {
					break;
				}
				final Object item = iterator.next();
				if (((Sprite) sprites.get(item)).equals(object)) {
					return item;
				}
			} while (true);
		}
		return null;
	}

	/**
	 * The value's type decides what update destroys: a Body, a Joint or a Sprite. Queuing the same
	 * key twice keeps only the later value, so a body and its sprite under one name cannot both be
	 * queued in the same frame.
	 */
	public final void markForRemoval(String key, Object value) {
		pendingRemovals.put(key, value);
	}

	public final Body getBody(String key) {
		return (Body) bodies.get(key);
	}

	public final World getWorld() {
		return world;
	}

	/**
	 * Both bodies must be named in bodies, otherwise the contact is ignored. The panda touching
	 * any body whose name starts with "ground" flags a loss and skips every other reaction. Each
	 * later check runs once for each side: the sprite on one body reacts when the other body's
	 * name equals a trigger name in its own behaviour data.
	 */
	@Override
	public final void beginContact(final int id) {
		final Contact contact = Contact.from(id);
		final Body body1 = contact.getFixtureA().getBody();
		final Body body2 = contact.getFixtureB().getBody();
		if ((body1 == null) || (body2 == null)) {
			return;
		}
		final String key1 = (String) findBodyKey(body1);
		final String key2 = (String) findBodyKey(body2);
		if ((key1 == null) || (key2 == null)) {
			return;
		}
		if (((key1.equals("panda")) && (key2.startsWith("ground")))
				|| ((key2.equals("panda")) && (key1.startsWith("ground")))) {
			playerFailed = true;
			return;
		}
		final Sprite sprite1 = (Sprite) sprites.get(key1);
		final Sprite sprite2 = (Sprite) sprites.get(key2);
		// A BombSprite starts its animation when the other body is its bombSrc.
		if ((sprite1 != null) && (sprite1 instanceof BombSprite)) {
			final Object obj = body1.getUserData();
			if ((obj != null) && (obj instanceof BehaviourData)) {
				if (((BehaviourData) obj).bombSrc.equals(key2)) {
					((BombSprite) sprite1).startAnimation();
				}
			}
		}
		if ((sprite2 != null) && (sprite2 instanceof BombSprite)) {
			final Object obj = body2.getUserData();
			if ((obj != null) && (obj instanceof BehaviourData)) {
				if (((BehaviourData) obj).bombSrc.equals(key1)) {
					((BombSprite) sprite2).startAnimation();
				}
			}
		}
		// A HunterSprite is killed when the other body is its deadSrc.
		if ((sprite1 != null) && (sprite1 instanceof HunterSprite)) {
			final Object obj = body1.getUserData();
			if ((obj != null) && (obj instanceof BehaviourData)) {
				if (((BehaviourData) obj).deadSrc.equals(key2)) {
					((HunterSprite) sprite1).kill();
				}
			}
		}
		if ((sprite2 != null) && (sprite2 instanceof HunterSprite)) {
			final Object obj = body2.getUserData();
			if ((obj != null) && (obj instanceof BehaviourData)) {
				if (((BehaviourData) obj).deadSrc.equals(key1)) {
					((HunterSprite) sprite2).kill();
				}
			}
		}
		// A bullet explodes and the panda dies only when the other body is the bullet's shootDst
		// and also has a PandaSprite.
		if ((sprite1 != null) && (sprite1 instanceof BulletSprite)) {
			final Object obj = body1.getUserData();
			if ((obj != null) && (obj instanceof BehaviourData)) {
				if (((BehaviourData) obj).shootDst.equals(key2)) {
					if ((sprite2 != null) && (sprite2 instanceof PandaSprite)) {
						((BulletSprite) sprite1).explode();
						((PandaSprite) sprite2).die();
					}
				}
			}
		}
		if ((sprite2 != null) && (sprite2 instanceof BulletSprite)) {
			final Object obj = body2.getUserData();
			if ((obj != null) && (obj instanceof BehaviourData)) {
				if (((BehaviourData) obj).shootDst.equals(key1)) {
					if ((sprite1 != null) && (sprite1 instanceof PandaSprite)) {
						((BulletSprite) sprite2).explode();
						((PandaSprite) sprite1).die();
					}
				}
			}
		}
		// For a BombSprite2, deadSrc takes priority and detonates it; bombSrc only arms it. A
		// detonated one later sets playerFailed from update.
		if ((sprite1 != null) && (sprite1 instanceof BombSprite2)) {
			final Object obj = body1.getUserData();
			if ((obj != null) && (obj instanceof BehaviourData)) {
				if (((BehaviourData) obj).deadSrc.equals(key2)) {
					((BombSprite2) sprite1).detonate();
				} else if (((BehaviourData) obj).bombSrc.equals(key2)) {
					((BombSprite2) sprite1).armBomb();
				}
			}
		}
		if ((sprite2 != null) && (sprite2 instanceof BombSprite2)) {
			final Object obj = body2.getUserData();
			if ((obj != null) && (obj instanceof BehaviourData)) {
				if (((BehaviourData) obj).deadSrc.equals(key1)) {
					((BombSprite2) sprite2).detonate();
				} else if (((BehaviourData) obj).bombSrc.equals(key1)) {
					((BombSprite2) sprite2).armBomb();
				}
			}
		}
	}

	public final Joint getJoint(String key) {
		return (Joint) joints.get(key);
	}

	/**
	 * Ends the round and reloads the same level, so a failed attempt keeps the current level
	 * index.
	 */
	public final void onPlayerLost() {
		stopped = true;
		endRound();
		PandaTravel.playEffect(GameConfig.SFX_FAIL);
		resetWorld();
	}

	/**
	 * Runs from the CallFunc at the end of the banner sequence. It removes the banner (tag 100),
	 * then builds a board showing the level number, this run's timeLeft score and the total score,
	 * plus the restart (1002), optional 1003 and next (1004) buttons. The board slides from the
	 * top edge to the centre in one second.
	 */
	public final void createContinueButtons() {
		congratsLayer.removeChild(100, true);
		final BitmapRawData bitmap1 = BitmapCache.instance
				.loadBitmap("scorebg.png");
		final Texture2D texture1 = Texture2D.make(bitmap1, 0);
		texture1.autoRelease();

		final Sprite board = Sprite.make(texture1);
		board.autoRelease();
		final float boardWidth = texture1.getWidth();
		final float centerX = designSize.width / 2f;
		final float centerY = designSize.height / 2f;
		board.setPosition(centerX, centerY);
		congratsLayer.addChild(board);
		final BitmapRawData bitmap4 = BitmapCache.instance.loadBitmap(
				"congrats.png", 2);
		final Texture2D texture4 = Texture2D.make(bitmap4, 0);
		texture4.autoRelease();
		final Sprite congratsTitle = Sprite.make(texture4);
		congratsTitle.autoRelease();
		congratsTitle.setPosition(boardWidth / 2f, ResolutionIndependent.resolveDp(190f));
		board.addChild(congratsTitle);

		// The level number is drawn only when the language is not Chinese.
		if (GameConfig.language != 1) {
			final BitmapRawData bitmap5 = BitmapCache.instance
					.loadBitmap("congrats_digit.png", 2);
			final Texture2D texture5 = Texture2D.make(bitmap5, 0);
			texture5.autoRelease();
			final AtlasLabel label = AtlasLabel.make("" + (GameProgress.getInstance().getLevel() + 1),
					texture5, largeDigitMap);
			label.autoRelease();
			label.setPosition(congratsTitle.getOriginX() + ResolutionIndependent.resolveDp(175f), ResolutionIndependent.resolveDp(190f));
			board.addChild(label);
		}

		final BitmapRawData bitmap2 = BitmapCache.instance.loadBitmap(
				"score.png", 2);
		final Texture2D texture2 = Texture2D.make(bitmap2, 0);
		texture2.autoRelease();
		final Sprite scoreTitle = Sprite.make(texture2);
		scoreTitle.setRelativeAnchorPoint(false);
		scoreTitle.autoRelease();
		float x2 = ResolutionIndependent.resolveDp(50f);
		float y3 = ResolutionIndependent.resolveDp(131f);
		// Captured here; endRound has already stopped the countdown, so this is the value at the
		// moment of the win.
		final int timeScore = timeLeft;
		scoreTitle.setPosition(x2, y3);
		board.addChild(scoreTitle);

		BitmapRawData digitBmp = BitmapCache.instance.loadBitmap("digit.png");
		Texture2D digitTex = Texture2D.make(digitBmp, 0);
		digitTex.autoRelease();
		AtlasLabel timeScoreLabel = AtlasLabel.make("" + timeScore, digitTex, smallDigitMap);
		timeScoreLabel.autoRelease();
		timeScoreLabel.setRelativeAnchorPoint(false);
		float x5 = ResolutionIndependent.resolveDp(scoreTitle.getPositionX());
		float y6 = ResolutionIndependent.resolveDp(131f);
		x5 += ResolutionIndependent.resolveDp(scoreTitle.getWidth());
		timeScoreLabel.setPosition(x5, y6);
		board.addChild(timeScoreLabel);

		final BitmapRawData bitmap6 = BitmapCache.instance.loadBitmap(
				"totalscore.png", 2);
		final Texture2D texture6 = Texture2D.make(bitmap6, 0);
		texture6.autoRelease();
		final Sprite totalScoreTitle = Sprite.make(texture6);
		totalScoreTitle.setRelativeAnchorPoint(false);
		totalScoreTitle.autoRelease();
		float x7 = ResolutionIndependent.resolveDp(50f);
		float y8 = ResolutionIndependent.resolveDp(95f);
		totalScoreTitle.setPosition(x7, y8);
		board.addChild(totalScoreTitle);

		AtlasLabel totalScoreLabel = AtlasLabel.make("" + GameProgress.getInstance().getTotalScore(),
				digitTex, smallDigitMap);
		totalScoreLabel.autoRelease();
		totalScoreLabel.setRelativeAnchorPoint(false);
		x7 = ResolutionIndependent.resolveDp(totalScoreTitle.getPositionX());
		y8 = ResolutionIndependent.resolveDp(95f);
		x7 += ResolutionIndependent.resolveDp(totalScoreTitle.getWidth());
		totalScoreLabel.setPosition(x7, y8);
		board.addChild(totalScoreLabel);

		BitmapRawData buttonFrame1 = BitmapCache.instance.loadBitmap("restart.png", 2);
		Texture2D upTexture = Texture2D.make(buttonFrame1, 0);
		upTexture.autoRelease();
		BitmapRawData buttonFrame2 = BitmapCache.instance.loadBitmap("restart2.png", 2);
		Texture2D downTexture = Texture2D.make(buttonFrame2, 0);
		downTexture.autoRelease();
		Sprite upSprite = Sprite.make(upTexture);
		upSprite.autoRelease();
		Sprite downSprite = Sprite.make(downTexture);
		downSprite.autoRelease();
		// Buttons sit along y = 60 dp on the board, at x = 50, 150 and 280 dp.
		addImageButton(board, (int) ResolutionIndependent.resolveDp(50f), (int) ResolutionIndependent.resolveDp(60f),
				upSprite, downSprite, 1002);
		// The button with event 1003 is shown only when showMoreGames is set.
		if (GameConfig.showMoreGames) {
			buttonFrame1 = BitmapCache.instance.loadBitmap("moregames.png", 2);
			upTexture = Texture2D.make(buttonFrame1, 0);
			upTexture.autoRelease();
			buttonFrame2 = BitmapCache.instance.loadBitmap("moregames2.png", 2);
			downTexture = Texture2D.make(buttonFrame2, 0);
			downTexture.autoRelease();
			upSprite = Sprite.make(upTexture);
			upSprite.autoRelease();
			downSprite = Sprite.make(downTexture);
			downSprite.autoRelease();
			addImageButton(board, (int) ResolutionIndependent.resolveDp(150f), (int) ResolutionIndependent.resolveDp(60f),
					upSprite, downSprite, 1003);
		}

		buttonFrame1 = BitmapCache.instance.loadBitmap("next.png", 2);
		upTexture = Texture2D.make(buttonFrame1, 0);
		upTexture.autoRelease();
		buttonFrame2 = BitmapCache.instance.loadBitmap("next2.png", 2);
		downTexture = Texture2D.make(buttonFrame2, 0);
		downTexture.autoRelease();
		upSprite = Sprite.make(upTexture);
		upSprite.autoRelease();
		downSprite = Sprite.make(downTexture);
		downSprite.autoRelease();
		addImageButton(board, (int) ResolutionIndependent.resolveDp(280f), (int) ResolutionIndependent.resolveDp(60f),
				upSprite, downSprite, 1004);
		final IntervalAction intervalAction = MoveTo.make(1.0F, centerX,
				designSize.height, centerX, centerY);
		intervalAction.autoRelease();
		board.runAction(intervalAction);
	}

	/**
	 * Expects the level to define a revolute joint named "wj1" and sets its motor speed to zero.
	 */
	public final void stopMotor() {
		((RevoluteJoint) joints.get("wj1")).setMotorSpeed(0.0F);
	}

	@Override
	public final void endContact(final int id) {
	}

	/**
	 * Ignores every code while a level is loading. Codes 1006 and 1007 come from the pause toggles
	 * and go to PandaTravel.instance, not to this method.
	 */
	public final void eventProc(int event) {
		if (loading) {
			return;
		}
		switch (event) {
		case 1002:
			resetWorld();
			break;
		case 1003:
			android.content.Intent webIntent = new android.content.Intent(
					PandaTravel.instance, WebActivity.class);
			webIntent.putExtra("url",
					"http://www.studio.example/more/more.html");
			PandaTravel.instance.startActivity(webIntent);
			break;
		// Below level index 9 this moves to the next level. From index 9 on, the total score is
		// submitted and the level map is shown.
		case 1004:
			GameProgress progress = GameProgress.getInstance();
			if (progress.getLevel() < 9) {
				restartLevel();
				break;
			}
			WiGame.submitScore("YOUR_LEADERBOARD_ID",
					GameProgress.getInstance().getTotalScore(), null);
			PandaTravel.replaceScene(LevelMapLayer.createScene());
			break;
		case 1005:
			WiGame.openLeaderboard("YOUR_LEADERBOARD_ID");
			break;
		// The car sound is stopped before leaving, because it was started by loadLevel.
		case 1009:
			PandaTravel.stopEffect(GameConfig.SFX_CAR);
			WiGame.submitScore("YOUR_LEADERBOARD_ID",
					GameProgress.getInstance().getTotalScore(), null);
			PandaTravel.replaceScene(LevelMapLayer.createScene());
			break;
		// Restart from the pause menu: closes the menu, ends the round and reloads the same level.
		case 1010:
			hidePauseMenu();

			stopped = true;
			endRound();
			resetWorld();
			break;
		case 1011:
			hidePauseMenu();
			break;
		case 1012:
			PandaTravel.pushScene(HelpLayer.createScene());
			break;
		// The screenshot needs mounted external storage; otherwise message 2000 is sent. The file
		// name uses the current milliseconds, and message 2001 follows the capture.
		case 1015:
			String status = Environment.getExternalStorageState();
			if (!Environment.MEDIA_MOUNTED.equals(status)) {
				PandaTravel.instance.handler.sendEmptyMessage(2000);
				break;
			}
			String filename = String.format("/sdcard/Panda/panda_%s.png",
					System.currentTimeMillis());
			Director.getInstance().makeScreenshot(filename);
			PandaTravel.instance.handler.sendEmptyMessage(2001);
		default:
		}
	}

	/**
	 * The back key toggles the pause menu while no level is loading, and always returns true so
	 * the key is consumed. The menu's centre image is the loading image, with a background and
	 * seven controls placed around it.
	 */
	@Override
	protected final boolean onBackButton() {
		if (!loading) {
			if (menuOpen) {
				hidePauseMenu();
			} else {
				menuOpen = true;
				if (pauseLayer == null) {
					pauseLayer = Layer.make();
					final BitmapRawData bitmap = BitmapCache.instance
							.loadBitmap("loading.png");
					final Texture2D texture = Texture2D.make(bitmap, 0);
					texture.autoRelease();
					final Sprite sprite = Sprite.make(texture);
					sprite.autoRelease();
					final float centerX = designSize.width / 2f;
					final float centerY = designSize.height / 2f;
					sprite.setPosition(centerX, centerY);
					pauseLayer.addChild(sprite);
					final BitmapRawData bitmap1 = BitmapCache.instance
							.loadBitmap("suspend_background.png");
					final Texture2D texture1 = Texture2D.make(bitmap1, 0);
					texture1.autoRelease();
					final Sprite pauseMenuBg = Sprite.make(texture1);
					pauseMenuBg.autoRelease();
					pauseMenuBg.setRelativeAnchorPoint(true);
					pauseMenuBg.setPosition(centerX, centerY);
					pauseMenuBg.setContentSize(texture1.getWidth(),
							texture1.getHeight());
					pauseLayer.addChild(pauseMenuBg);
					// Controls sit at the edges of the background: sides at half width, diagonals
					// at 70% of half width and half height. For example, a 200×100 background puts
					// diagonal controls at ±70, ±35 and side controls at ±100.
					final MenuItemToggle item = addToggle(pauseLayer,
							"btn_music_up.png", "btn_music_down.png", 1007,
							centerX,
							centerY
									+ ResolutionIndependent
											.resolveDp(texture1.getHeight() / 2f));
					addMenuButton(
							pauseLayer,
							"btn_menu_up.png",
							"btn_menu_down.png",
							1009,
							centerX
									+ ResolutionIndependent.resolveDp(texture1
											.getWidth() * 0.7f / 2f),
							centerY
									+ ResolutionIndependent.resolveDp(texture1
											.getHeight() * 0.7f / 2f));
					addMenuButton(pauseLayer, "btn_again_up.png",
							"btn_again_down.png", 1010, centerX
									+ ResolutionIndependent.resolveDp(texture1
											.getWidth() / 2f), centerY);
					addMenuButton(
							pauseLayer,
							"btn_cancel_up.png",
							"btn_cancel_down.png",
							1011,
							centerX
									+ ResolutionIndependent.resolveDp(texture1
											.getWidth() * 0.7f / 2f),
							centerY
									- ResolutionIndependent.resolveDp(texture1
											.getHeight() * 0.7f / 2f));
					addMenuButton(
							pauseLayer,
							"btn_rank_up.png",
							"btn_rank_down.png",
							1005,
							centerX
									- ResolutionIndependent.resolveDp(texture1
											.getWidth() * 0.7f / 2f),
							centerY
									- ResolutionIndependent.resolveDp(texture1
											.getHeight() * 0.7f / 2f));
					addMenuButton(pauseLayer, "btn_about_up.png",
							"btn_about_down.png", 1012, centerX
									- ResolutionIndependent.resolveDp(texture1
											.getWidth() / 2f), centerY);
					final MenuItemToggle item2 = addToggle(
							pauseLayer,
							"btn_sound_up.png",
							"btn_sound_down.png",
							1006,
							centerX
									- ResolutionIndependent.resolveDp(texture1
											.getWidth() * 0.7f / 2f),
							centerY
									+ ResolutionIndependent.resolveDp(texture1
											.getHeight() * 0.7f / 2f));

					// Toggle state 0 shows the enabled image and state 1 the disabled one,
					// matching the stored settings.
					if (SettingsStore.getInstance().isSoundEnabled()) {
						item2.setSelectedIndex(0);
					} else {
						item2.setSelectedIndex(1);
					}
					if (SettingsStore.getInstance().isMusicEnabled()) {
						item.setSelectedIndex(0);
					} else {
						item.setSelectedIndex(1);
					}
				}
				worldLayer.addChild(pauseLayer, 1);
			}
		}
		return true;
	}

	/**
	 * Takes the largest normal impulse over the contact's manifold points, for example 3.0 from
	 * impulses 1.2 and 3.0. Only the sprite named after fixture A's body is tested, and a
	 * JointSprite there is activated when that maximum exceeds 2.5.
	 */
	@Override
	public final void postSolve(int id, int impulse) {
		final Contact contact = Contact.from(id);
		final int pointCount = contact.getManifold().getPointCount();
		final Fixture fixture1 = contact.getFixtureA();
		final Fixture fixture2 = contact.getFixtureB();
		final Body body1 = fixture1.getBody();
		final Body body2 = fixture2.getBody();
		final ContactImpulse contactImpulse = ContactImpulse.from(impulse);
		float max = 0.0F;
		for (int i = 0; i < pointCount; ++i) {
			max = Math.max(max, contactImpulse.getNormalImpulse(i));
		}
		final String key1 = (String) findBodyKey(body1);
		final String key2 = (String) findBodyKey(body2);
		if ((key1 == null) || (key2 == null)) {
			return;
		}
		final Sprite sprite1 = (Sprite) sprites.get(key1);
		if ((sprite1 instanceof JointSprite) && (max > 2.5F)) {
			((JointSprite) sprite1).activate();
		}
	}

	@Override
	public final void preSolve(int id, int impulse) {
	}

	@Override
	public final boolean reportFixture(final int descriptor) {
		final Fixture fixture = Fixture.from(descriptor);
		final Object obj1 = fixture.getBody().getUserData();
		if ((obj1 != null) && (obj1 instanceof BehaviourData)) {
			final BehaviourData behdata = (BehaviourData) obj1;
			if (behdata.clickable) {
				if (fixture.testPoint(queryPoint.x, queryPoint.y)) {
					hitFixture = descriptor;
					PandaTravel.playEffect(GameConfig.SFX_DISMISS);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Steps at a fixed 1/60 s with 10 velocity and 10 position iterations whatever dt is. Queued
	 * removals run first and the loss flag is checked after the step. When running is false or the
	 * pause menu is open, nothing happens.
	 */
	public final void update(final float dt) {
		if (running && !menuOpen) {
			// The loading and congratulations overlays are dropped on the first active frame after
			// a load.
			if (loadingLayer != null) {
				worldLayer.removeChild(loadingLayer, true);
				loadingLayer = null;
			}
			if (congratsLayer != null) {
				congratsLayer.removeAllChildren(true);
				worldLayer.removeChild(congratsLayer, true);
				congratsLayer = null;
			}

			// execute deferred removals before stepping the world
			final HashMap removals = pendingRemovals;
			if (removals.size() > 0) {
				for (Map.Entry item : (Set<Map.Entry>) removals
						.entrySet()) {
					final String key1 = (String) item.getKey();
					if (item.getValue() instanceof Body) {
						final Body body = (Body) item.getValue();
						world.destroyBody(body);
						bodies.remove(key1);
					} else if (item.getValue() instanceof Joint) {
						final Joint joint = (Joint) item.getValue();
						world.destroyJoint(joint);
						joints.remove(key1);
					} else if (item.getValue() instanceof Sprite) {
						sprites.remove(key1);
						spriteLayer.removeChild((Sprite) item.getValue(), true);
					}
				}
				removals.clear();
			}
			world.step(0.016666668F, 10, 10);
			world.clearForces();
			// onPlayerLost reloads the level, so the win check, the timer and the sync are skipped
			// for this frame.
			if (playerFailed) {
				onPlayerLost();
			} else {
				if (!stopped) {
					final Body body = (Body) bodies.get("panda");
					if (body != null) {
						final Body body2 = (Body) bodies.get("bullet");
						if (body2 != null) {
							final BulletSprite bullet = (BulletSprite) sprites
									.get("bullet");
							final WYPoint pandaPos = body.getPosition();
							final WYPoint bulletPos = body2.getPosition();
							// A waiting bullet (state 0) fires once the panda is within 4.5 m of
							// it. For example, dx = 3 and dy = 4 give 5 m, so it does not fire.
							if (bullet.getState() == 0) {
								final float dx = bulletPos.x - pandaPos.x;
								final float dy = bulletPos.y - pandaPos.y;
								if ((float) Math.sqrt(dx * dx + dy * dy) <= 4.5F) {
									bullet.shoot();
								}
							}
						}
					}
					final Body body1 = (Body) bodies.get("panda");
					// A level with no panda body, or one whose panda body has been removed, counts
					// as a loss.
					if (body1 == null) {
						onPlayerLost();
					} else {
						final WYPoint bodyPos = body1.getPosition();
						// panda sprite width in meters
						final float pandaWidth = pixelsToMeters(((Sprite) sprites
								.get("panda")).getWidth());
						// The panda's body x minus its sprite width in meters must reach the right
						// edge of the design area. A panda falling to y ≤ 0 instead loses.
						if (bodyPos.x - pandaWidth >= goalX) {
							PandaTravel.playEffect(GameConfig.SFX_WIN);
							final GameProgress progress = GameProgress
									.getInstance();
							final int level = progress.getLevel();
							final int prevScore = progress.getScore(level);
							// The stored level score is replaced only by a higher timeLeft, while
							// the next level is always unlocked.
							if (timeLeft > prevScore) {
								progress.recordScore(timeLeft, level);
							}
							progress.unlockNextLevel();
							// endRound sets stopped, so the timer and sync block below are skipped
							// for the rest of this frame.
							endRound();
							if (congratsLayer == null) {
								this.congratsLayer = Layer.make();
								final BitmapRawData t1 = BitmapCache.instance
										.loadBitmap("bg1_congrats.png");
								final Texture2D tt1 = Texture2D.make(t1, 0);
								tt1.autoRelease();
								final Sprite s1 = Sprite.make(tt1);
								s1.autoRelease();
								final float centerX = designSize.width / 2f;
								final float centerY = designSize.height / 2f;
								s1.setPosition(centerX, centerY);
								congratsLayer.addChild(s1);
								final BitmapRawData t2 = BitmapCache.instance
										.loadBitmap("bg2_congrats.png");
								Texture2D tt2 = Texture2D.make(t2, 0);
								tt2.autoRelease();
								Sprite s2 = Sprite.make(tt2);
								s2.autoRelease();
								s2.setRelativeAnchorPoint(false);
								s2.setPosition(0, 0);
								congratsLayer.addChild(s2);
								final BitmapRawData t3 = BitmapCache.instance
										.loadBitmap("raysoflight.png");
								final Texture2D tt3 = Texture2D.make(t3, 0);
								tt3.autoRelease();
								final Sprite rays = Sprite.make(tt3);
								rays.autoRelease();
								congratsLayer.addChild(rays);
								rays.setPosition(centerX, centerY);
								final IntervalAction rotate = RotateBy.make(5f,
										360F);
								rotate.autoRelease();
								final RepeatForever spin = RepeatForever
										.make(rotate);
								spin.autoRelease();
								rays.runAction(spin);
								final BitmapRawData t4 = BitmapCache.instance
										.loadBitmap("ani0_congrats.png");
								final Texture2D tt4 = Texture2D.make(t4, 0);
								tt4.autoRelease();
								final Sprite banner = Sprite.make(tt4);
								banner.autoRelease();
								// The banner gets tag 100 so that createContinueButtons can remove
								// it after its slide-in, five-frame animation and slide-out
								// sequence.
								congratsLayer.addChild(banner, 1, 100);
								banner.setPosition(centerX, centerY);
								final float h4 = tt4.getHeight();
								final Animation anime = new Animation();
								for (int i = 0; i < 5; ++i) {
									final BitmapRawData bitmap = BitmapCache.instance
											.loadBitmap("ani" + i
													+ "_congrats.png");
									final Texture2D texture = Texture2D.make(
											bitmap, 0);
									texture.autoRelease();
									anime.addFrame(0.5F, texture);
								}
								// The banner enters from below the screen (−h4) and leaves the
								// same way, one second each way, and the animation plays 2.5 s in
								// between.
								final IntervalAction slideIn = MoveTo.make(
										1.0F, centerX, -h4, centerX, centerY);
								slideIn.autoRelease();
								final IntervalAction slideOut = MoveTo.make(
										1.0F, centerX, centerY, centerX, -h4);
								slideOut.autoRelease();
								final IntervalAction animate = Animate
										.make(anime);
								animate.autoRelease();
								final CallFunc showButtons = CallFunc.make(new TargetSelector(
										this, "createContinueButtons", null));
								showButtons.autoRelease();
								final IntervalAction sequence = Sequence.make(slideIn,
										animate, slideOut, showButtons);
								sequence.autoRelease();
								banner.runAction(sequence);
								leftStars = StarBurst.create();
								leftStars.setPosition(ResolutionIndependent.resolveDp(30f), designSize.height / 4f);
								congratsLayer.addChild(leftStars, 3);
								rightStars = StarBurst.create();
								rightStars.setPosition(ResolutionIndependent.resolveDp(450f), designSize.height / 4f);
								congratsLayer.addChild(rightStars, 3);
							}
							worldLayer.addChild(congratsLayer, 1);
						} else if (bodyPos.y <= 0.0F) {
							onPlayerLost();
						}
					}
				}
				if (!stopped) {
					// At most one decrement per frame, and only after at least 110 ms. At a steady
					// 60 frames per second this fires on every seventh frame, about 117 ms.
					if (timeLeft > 0) {
						long currentTime = System.currentTimeMillis();
						final long delta = currentTime - lastTickTime;
						if (delta >= 110L) {
							lastTickTime = currentTime;
							--timeLeft;
							scoreLabel.setText("" + timeLeft);
						}
						// Below 500, the clock warning sound plays at most once every 2 seconds.
						if (timeLeft < 500 && currentTime - lastWarningTime >= 2000L) {
							lastWarningTime = currentTime;
							PandaTravel.playEffect(GameConfig.SFX_CLOCK);
						}
					}

					// Walks the actor records, not the sprites map. Each actor without onlyShow is
					// linked to the sprite and body that share its name.
					for (int i = 0; i < LevelLoader.movieclips.size(); i++) {
						final ActorConfig actor = (ActorConfig) LevelLoader.movieclips
								.get(i);
						// Only actors without onlyShow follow a body.
						if (!actor.onlyShow) {
							final Sprite sprite2 = (Sprite) sprites
									.get(actor.name);
							final Body body3 = (Body) bodies.get(actor.name);
							if (sprite2 != null) {
								// Moving and keyed sprites handle themselves and are never placed
								// on a body here.
								if (sprite2 instanceof MovingSprite) {
									((MovingSprite) sprite2).move();
								} else if (sprite2 instanceof KeyedSprite) {
									((KeyedSprite) sprite2).register();
								} else if (body3 == null) {
									spriteLayer.removeChild(sprite2, true);
									sprites.remove(actor.name);
								} else if (sprite2.isVisible()) {
									if (sprite2 instanceof PhysicsSprite) {
										// When the physics sprite reaches state 1, it is hidden,
										// the "truck_dilapidated" sprite is shown, and its body is
										// replaced by one it builds itself. The break ends this
										// frame's sync, so later actors wait one frame.
										if (((PhysicsSprite) sprite2).getState() == 1) {
											sprite2.setVisible(false);
											final Sprite sprite4 = (Sprite) sprites
													.get("truck_dilapidated");
											sprite4.setVisible(true);
											final Body body1 = ((PhysicsSprite) sprite2)
													.createBody(world);
											world.destroyBody(body3);
											bodies.remove(actor.name);
											bodies.put(actor.name, body1);
											break;
										}
									} else if (sprite2 instanceof JointSprite) {
										if (((JointSprite) sprite2).getState() == 1) {
											((JointSprite) sprite2)
													.releaseJoint();
										}
									} else if (sprite2 instanceof BombSprite2) {
										// A triggered BombSprite2 flags a loss, which the next
										// update handles after its step.
										if (((BombSprite2) sprite2).getState() == 1) {
											playerFailed = true;
										}
									} else if (sprite2 instanceof PatrolSprite) {
										((PatrolSprite) sprite2).syncBody();
									}
									// Converts the body position to device pixels. Centered bodies
									// place the sprite at the position plus the offset; otherwise
									// the sprite's bottom-left is set half a size back. For
									// example, a body at (200, 150) px with a 40×30 sprite gives
									// (180, 135).
									final WYPoint bPos = body3.getPosition();
									final float sw = sprite2.getWidth() / 2f;
									final float bx = metersToPixels(bPos.x);
									final float sh = sprite2.getHeight() / 2f;

									final float by = metersToPixels(bPos.y);
									BehaviourData behdata = (BehaviourData) body3
											.getUserData();
									if (behdata != null) {
										if (behdata.centered) {
											sprite2.setPosition(bx + behdata.offsetX,
													by + behdata.offsetY);
										} else {
											sprite2.setPosition(bx - sw
													+ behdata.offsetX, by - sh
													+ behdata.offsetY);
										}
									} else {
										sprite2.setPosition(bx - sw, by - sh);
									}
									// Box2D angles are counter-clockwise radians while node
									// rotation is clockwise degrees, so the angle is negated and
									// converted.
									sprite2.setRotation(Utilities.r2d(-(body3
											.getAngle())));
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Converts the touch to world meters: GL coordinates, then the physics node's space, minus the
	 * side margin. A 0.002 m box is queried around that point, and the first clickable fixture hit
	 * has its body destroyed. Its map entry is dropped so update removes the sprite next frame.
	 * Returns false when nothing was hit.
	 */
	@Override
	public final boolean wyTouchesBegan(final MotionEvent motionEvent) {
		if (!running) {
			return true;
		} else {
			final WYPoint converted = Director.getInstance().convertToGL(
					motionEvent.getX(), motionEvent.getY());
			final WYPoint physicsCoords = physics.convertToNodeSpace(
					converted.x, converted.y);
			final WYPoint meters = WYPoint.make(
					physics.pixel2Meter(physicsCoords.x - offsetX),
					physics.pixel2Meter(physicsCoords.y));
			queryPoint = meters;
			hitFixture = 0;
			world.queryAABB(this, meters.x - 0.001F, meters.y - 0.001F,
					meters.x + 0.001F, meters.y + 0.001F);
			if (hitFixture != 0) {
				final Body body = Fixture.from(hitFixture).getBody();
				if (bodies.containsValue(body)) {
					final String key = (String) findBodyKey(body);
					bodies.remove(key);
				}
				world.destroyBody(body);
				return true;
			}
			return false;
		}
	}

	/**
	 * Same hit test as wyTouchesBegan, so dragging across clickable bodies also destroys each one
	 * the finger passes over.
	 */
	@Override
	public final boolean wyTouchesMoved(final MotionEvent motionEvent) {
		if (!running) {
			return true;
		} else {
			final WYPoint converted = Director.getInstance().convertToGL(
					motionEvent.getX(), motionEvent.getY());
			final WYPoint physicsCoords = physics.convertToNodeSpace(
					converted.x, converted.y);
			final WYPoint meters = WYPoint.make(
					physics.pixel2Meter(physicsCoords.x - offsetX),
					physics.pixel2Meter(physicsCoords.y));
			queryPoint = meters;
			hitFixture = 0;
			world.queryAABB(this, meters.x - 0.001F, meters.y - 0.001F,
					meters.x + 0.001F, meters.y + 0.001F);
			if (hitFixture != 0) {
				final Body body = Fixture.from(hitFixture).getBody();
				if (bodies.containsValue(body)) {
					final String key = (String) findBodyKey(body);
					bodies.remove(key);
				}
				world.destroyBody(body);
				return true;
			}
			return false;
		}
	}
}
