/*
 * Reads a level description from an XML stream into two static lists that callers read after load
 * returns true. The first entry of bodies is built from the root element's attributes, followed by
 * body and joint descriptions in document order, while movieclip elements go into movieclips.
 * Every element's attributes pass through setProperty, which matches the attribute name and the
 * target's type and ignores any pair it does not know. Child elements listing polygon points,
 * fixture boxes or animation frames are read by the three helper parsers. Each load call empties
 * and replaces both lists.
 */
package com.velbedor.PandaTravel.actors;

import android.graphics.PointF;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class LevelLoader {
	/**
	 * Holds PhysicsBody, WheelJointData, WeldJointData and RevoluteJointData objects; index 0 is
	 * the level body from the root attributes once load gets past the root checks.
	 */
	public static ArrayList<Object> bodies = null;
	/**
	 * Holds one ActorConfig per movieclip element, in document order.
	 */
	public static ArrayList<Object> movieclips = null;

	// Applies one XML attribute to whichever level object understands it.
	private static void setProperty(String name, String value, Object body) {
		// Names are matched case-sensitively, so "anchorx" and "anchorX" differ. Number parse
		// errors throw and reach the catch in load, which then returns false. Boolean.parseBoolean
		// never throws: any value other than "true", ignoring case, gives false.
		if ("bgcolor".equals(name)) {
			// Integer.parseInt reads decimal only, so "16777215" works while "#ffffff" or
			// "0xffffff" throws.
			if (body instanceof PhysicsBody) {
				((PhysicsBody) body).bgColor = Integer.parseInt(value);
			}
		} else if ("bgimg".equals(name)) {
			if (body instanceof PhysicsBody) {
				((PhysicsBody) body).bgImage = value;
				// The returned bitmap is discarded; the call is made so the image is loaded while
				// the level is parsed.
				BitmapCache.instance.loadBitmap(value);
			} else if (body instanceof ActorConfig) {
				((ActorConfig) body).bgImage = value;
				BitmapCache.instance.loadBitmap(value);
			}
		} else if ("id".equals(name)) {
			// Bodies and joints get their name here because load holds them in an ActorData
			// variable; this branch is tested before the ActorConfig one.
			if (body instanceof ActorData) {
				((ActorData) body).name = value;
			} else if (body instanceof ActorConfig) {
				((ActorConfig) body).name = value;
			}
		} else if ("multifixture".equals(name)) {
			if (body instanceof PhysicsBody) {
				((PhysicsBody) body).multiFixture = Boolean.parseBoolean(value);
			}
		} else if ("x".equals(name)) {
			if (body instanceof PhysicsBody) {
				((PhysicsBody) body).x = Float.parseFloat(value);
			} else if (body instanceof ActorConfig) {
				((ActorConfig) body).posX = Float.parseFloat(value);
			}
		} else if ("y".equals(name)) {
			if (body instanceof PhysicsBody) {
				((PhysicsBody) body).y = Float.parseFloat(value);
			} else if (body instanceof ActorConfig) {
				((ActorConfig) body).posY = Float.parseFloat(value);
			}
		} else if ("z".equals(name)) {
			if (body instanceof ActorConfig) {
				((ActorConfig) body).zOrder = Integer.parseInt(value);
			}
		} else if ("w".equals(name)) {
			if (body instanceof PhysicsBody) {
				((PhysicsBody) body).width = Float.parseFloat(value);
			}
		} else if ("h".equals(name)) {
			if (body instanceof PhysicsBody) {
				((PhysicsBody) body).height = Float.parseFloat(value);
			}
		} else if ("shape".equals(name)) {
			if (body instanceof PhysicsBody) {
				((PhysicsBody) body).shape = Integer.parseInt(value);
			}
		} else if ("friction".equals(name)) {
			if (body instanceof PhysicsBody) {
				((PhysicsBody) body).friction = Float.parseFloat(value);
			}
		} else if ("density".equals(name)) {
			if (body instanceof PhysicsBody) {
				((PhysicsBody) body).density = Float.parseFloat(value);
			}
		} else if ("restitution".equals(name)) {
			if (body instanceof PhysicsBody) {
				((PhysicsBody) body).restitution = Float.parseFloat(value);
			}
		} else if ("angularDamping".equals(name)) {
			if (body instanceof PhysicsBody) {
				((PhysicsBody) body).angularDamping = Float.parseFloat(value);
			}
		} else if ("radius".equals(name)) {
			if (body instanceof PhysicsBody) {
				((PhysicsBody) body).radius = Float.parseFloat(value);
			}
		} else if ("clickable".equals(name)) {
			if (body instanceof PhysicsBody) {
				// The behaviour object is created by whichever behaviour attribute comes first
				// (clickable, bombdst, deadsrc, cutdst, bombsrc, shootdst, offsetx, offsety), so a
				// body with none of them keeps a null behaviour.
				if (((PhysicsBody) body).behaviour == null)
					((PhysicsBody) body).behaviour = new BehaviourData();
				((PhysicsBody) body).behaviour.clickable = Boolean
						.parseBoolean(value);
			}
		} else if ("onlyshow".equals(name)) {
			if (body instanceof ActorConfig) {
				((ActorConfig) body).onlyShow = Boolean.parseBoolean(value);
			}
		} else if ("angle".equals(name)) {
			// Bodies take an integer angle and revolute joints a float, so "45.5" works on a joint
			// but throws on a body.
			if (body instanceof PhysicsBody) {
				((PhysicsBody) body).angle = Integer.parseInt(value);
			} else if (body instanceof RevoluteJointData) {
				((RevoluteJointData) body).angle = Float.parseFloat(value);
			}
		} else if ("speed".equals(name)) {
			if (body instanceof WheelJointData) {
				((WheelJointData) body).speed = Float.parseFloat(value);
			}
		} else if ("frequency".equals(name)) {
			if (body instanceof WheelJointData) {
				((WheelJointData) body).frequency = Float.parseFloat(value);
			}
		} else if ("frequencyhz".equals(name)) {
			// Stored apart from "frequency"; the two attribute names fill different fields.
			if (body instanceof WheelJointData) {
				((WheelJointData) body).frequencyHz = Float.parseFloat(value);
			}
		} else if ("dampingRatio".equals(name)) {
			if (body instanceof WheelJointData) {
				((WheelJointData) body).dampingRatio = Float
						.parseFloat(value);
			}
		} else if ("springDampingRatio".equals(name)) {
			if (body instanceof WheelJointData) {
				((WheelJointData) body).springDampingRatio = Float
						.parseFloat(value);
			}
		} else if ("enable".equals(name)) {
			if (body instanceof WheelJointData) {
				((WheelJointData) body).enabled = Boolean.parseBoolean(value);
			} else if (body instanceof RevoluteJointData) {
				((RevoluteJointData) body).enabled = Boolean
						.parseBoolean(value);
			}
		} else if ("motortorque".equals(name)) {
			if (body instanceof WheelJointData) {
				((WheelJointData) body).motorTorque = Float
						.parseFloat(value);
			} else if (body instanceof RevoluteJointData) {
				((RevoluteJointData) body).motorTorque = Float
						.parseFloat(value);
			}
		} else if ("collideConnected".equals(name)) {
			if (body instanceof RevoluteJointData) {
				((RevoluteJointData) body).collideConnected = Boolean
						.parseBoolean(value);
			}
		} else if ("anchorx".equals(name)) {
			// The same attribute name fills the anchor of whichever of the three joint types is
			// given; bodies ignore it.
			if (body instanceof WheelJointData) {
				((WheelJointData) body).anchorX = Float.parseFloat(value);
			} else if (body instanceof WeldJointData) {
				((WeldJointData) body).anchorX = Float.parseFloat(value);
			} else if (body instanceof RevoluteJointData) {
				((RevoluteJointData) body).anchorX = Float
						.parseFloat(value);
			}
		} else if ("anchory".equals(name)) {
			if (body instanceof WheelJointData) {
				((WheelJointData) body).anchorY = Float.parseFloat(value);
			} else if (body instanceof WeldJointData) {
				((WeldJointData) body).anchorY = Float.parseFloat(value);
			} else if (body instanceof RevoluteJointData) {
				((RevoluteJointData) body).anchorY = Float
						.parseFloat(value);
			}
		} else if ("axisx".equals(name)) {
			if (body instanceof WheelJointData) {
				((WheelJointData) body).axisX = Float.parseFloat(value);
			}
		} else if ("axisy".equals(name)) {
			if (body instanceof WheelJointData) {
				((WheelJointData) body).axisY = Float.parseFloat(value);
			}
		} else if ("bodya".equals(name)) {
			// Joint ends are kept as strings, the same values that "id" gives bodies.
			if (body instanceof WheelJointData) {
				((WheelJointData) body).bodyA = value;
			} else if (body instanceof WeldJointData) {
				((WeldJointData) body).bodyA = value;
			} else if (body instanceof RevoluteJointData) {
				((RevoluteJointData) body).bodyA = value;
			}
		} else if ("bodyb".equals(name)) {
			if (body instanceof WheelJointData) {
				((WheelJointData) body).bodyB = value;
			} else if (body instanceof WeldJointData) {
				((WeldJointData) body).bodyB = value;
			} else if (body instanceof RevoluteJointData) {
				((RevoluteJointData) body).bodyB = value;
			}
		} else if ("upperangle".equals(name)) {
			// Joint limits are parsed as integers, so "90" works and "90.0" throws.
			if (body instanceof RevoluteJointData) {
				((RevoluteJointData) body).upperAngle = Integer
						.parseInt(value);
			}
		} else if ("lowerangle".equals(name)) {
			if (body instanceof RevoluteJointData) {
				((RevoluteJointData) body).lowerAngle = Integer
						.parseInt(value);
			}
		} else if ("groupindex".equals(name)) {
			if (body instanceof PhysicsBody) {
				((PhysicsBody) body).groupIndex = Integer.parseInt(value);
			}
		} else if ("categoryBits".equals(name)) {
			if (body instanceof PhysicsBody) {
				((PhysicsBody) body).categoryBits = Integer.parseInt(value);
			}
		} else if ("maskBits".equals(name)) {
			if (body instanceof PhysicsBody) {
				((PhysicsBody) body).maskBits = Integer.parseInt(value);
			}
		} else if ("bombdst".equals(name)) {
			if (body instanceof PhysicsBody) {
				if (((PhysicsBody) body).behaviour == null)
					((PhysicsBody) body).behaviour = new BehaviourData();
				((PhysicsBody) body).behaviour.bombDst = value;
			}
		} else if ("type".equals(name)) {
			if (body instanceof ActorConfig) {
				((ActorConfig) body).type = Integer.parseInt(value);
			}
		} else if ("exttype".equals(name)) {
			if (body instanceof ActorConfig) {
				((ActorConfig) body).extType = Integer.parseInt(value);
			}
		} else if ("visible".equals(name)) {
			if (body instanceof ActorConfig) {
				((ActorConfig) body).visible = Boolean.parseBoolean(value);
			}
		} else if ("anchorperx".equals(name)) {
			// This is the movie clip anchor, read from "anchorperx"; "anchorx" only reaches
			// joints.
			if (body instanceof ActorConfig) {
				((ActorConfig) body).anchorX = Float.parseFloat(value);
			}
		} else if ("anchorpery".equals(name)) {
			if (body instanceof ActorConfig) {
				((ActorConfig) body).anchorY = Float.parseFloat(value);
			}
		} else if ("deadsrc".equals(name)) {
			if (body instanceof PhysicsBody) {
				if (((PhysicsBody) body).behaviour == null)
					((PhysicsBody) body).behaviour = new BehaviourData();
				((PhysicsBody) body).behaviour.deadSrc = value;
			}
		} else if ("cutdst".equals(name)) {
			if (body instanceof PhysicsBody) {
				if (((PhysicsBody) body).behaviour == null)
					((PhysicsBody) body).behaviour = new BehaviourData();
				((PhysicsBody) body).behaviour.cutDst = value;
			}
		} else if ("bombsrc".equals(name)) {
			if (body instanceof PhysicsBody) {
				if (((PhysicsBody) body).behaviour == null)
					((PhysicsBody) body).behaviour = new BehaviourData();
				((PhysicsBody) body).behaviour.bombSrc = value;
			}
		} else if ("shootdst".equals(name)) {
			if (body instanceof PhysicsBody) {
				if (((PhysicsBody) body).behaviour == null)
					((PhysicsBody) body).behaviour = new BehaviourData();
				((PhysicsBody) body).behaviour.shootDst = value;
			}
		} else if ("offsetx".equals(name)) {
			if (body instanceof PhysicsBody) {
				if (((PhysicsBody) body).behaviour == null)
					((PhysicsBody) body).behaviour = new BehaviourData();
				((PhysicsBody) body).behaviour.offsetX = Float
						.parseFloat(value);
			}
		} else if ("offsety".equals(name)) {
			if (body instanceof PhysicsBody) {
				if (((PhysicsBody) body).behaviour == null)
					((PhysicsBody) body).behaviour = new BehaviourData();
				((PhysicsBody) body).behaviour.offsetY = Float
						.parseFloat(value);
			}
		} else if ("motorspeed".equals(name)) {
			if (body instanceof RevoluteJointData) {
				((RevoluteJointData) body).motorSpeed = Float
						.parseFloat(value);
			}
		} else if ("movespeed".equals(name)) {
			if (body instanceof ActorConfig) {
				((ActorConfig) body).moveSpeed = Float.parseFloat(value);
			}
		} else if ("dir".equals(name)) {
			if (body instanceof ActorConfig) {
				((ActorConfig) body).direction = Integer.parseInt(value);
			}
		} else if ("interval".equals(name)) {
			if (body instanceof ActorConfig) {
				((ActorConfig) body).interval = Integer.parseInt(value);
			}
		} else if ("initposoffset".equals(name)) {
			if (body instanceof ActorConfig) {
				((ActorConfig) body).initPosOffset = Integer.parseInt(value);
			}
		} else if ("endx".equals(name)) {
			// End coordinates are integers here, unlike the float "x" and "y" of the same object.
			if (body instanceof ActorConfig) {
				((ActorConfig) body).endX = Integer.parseInt(value);
			}
		} else if ("endy".equals(name)) {
			if (body instanceof ActorConfig) {
				((ActorConfig) body).endY = Integer.parseInt(value);
			}
		} else if ("duration".equals(name)) {
			if (body instanceof ActorConfig) {
				((ActorConfig) body).duration = Float.parseFloat(value);
			}
		} else if ("relatedbody".equals(name)) {
			if (body instanceof ActorConfig) {
				((ActorConfig) body).relatedBody = value;
			}
		} else if ("anix".equals(name)) {
			if (body instanceof ActorConfig) {
				((ActorConfig) body).aniX = Integer.parseInt(value);
			}
		} else if ("aniy".equals(name)) {
			if (body instanceof ActorConfig) {
				((ActorConfig) body).aniY = Integer.parseInt(value);
			}
		} else if ("aniw".equals(name)) {
			if (body instanceof ActorConfig) {
				((ActorConfig) body).aniWidth = Integer.parseInt(value);
			}
		} else if ("anih".equals(name)) {
			if (body instanceof ActorConfig) {
				((ActorConfig) body).aniHeight = Integer.parseInt(value);
			}
		} else if ("needtranslayer".equals(name)) {
			if (body instanceof ActorConfig) {
				((ActorConfig) body).needTransLayer = Boolean.parseBoolean(value);
			}
		}
	}

	/**
	 * Only the first child named "fixture" is read; later ones are skipped. Without one,
	 * body.fixtures is left as it was; with an empty one it becomes an empty list.
	 */
	private static void parseFixtures(NodeList node, PhysicsBody body) {
		if (node == null || node.getLength() == 0)
			return;

		int index = -1;
		for (int i = 0; i < node.getLength(); i++) {
			if (node.item(i).getNodeName().equals("fixture")) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			return;
		}

		NodeList vertexList = node.item(index).getChildNodes();
		body.fixtures = new ArrayList<Bounds>();
		for (int i = 0; i < vertexList.getLength(); i++) {
			if (vertexList.item(i).getNodeName().equals("item")) {
				// Each "item" child gives one Bounds tied to its body; attributes other than x, y,
				// w and h are ignored and missing ones keep the values the constructor gives.
				Bounds b = new Bounds(body);
				NamedNodeMap attrs = vertexList.item(i).getAttributes();
				for (int ii = 0; ii < attrs.getLength(); ii++) {
					Node attr = attrs.item(ii);
					if ("x".equals(attr.getNodeName())) {
						// Values are stored as written, in pixels.
						b.x = Float.parseFloat(attr.getNodeValue());
					} else if ("y".equals(attr.getNodeName())) {
						b.y = Float.parseFloat(attr.getNodeValue());
					} else if ("w".equals(attr.getNodeName())) {
						b.width = Float.parseFloat(attr.getNodeValue());
					} else if ("h".equals(attr.getNodeName())) {
						b.height = Float.parseFloat(attr.getNodeValue());
					}
				}

				// Logs every fixture added, at error level under the tag TEST.
				Log.e("TEST", "添加一个 fixtu " + b.x + "   " + b.y + "   "
						+ b.width + "   " + b.height);

				body.fixtures.add(b);
			}
		}

	}

	/**
	 * Only the first "aniimg" child is read, and each of its "item" children adds one frame path
	 * in document order.
	 */
	private static void parseAniFrames(NodeList node, ActorConfig config) {
		if (node == null || node.getLength() == 0)
			return;

		int index = -1;
		for (int i = 0; i < node.getLength(); i++) {
			if (node.item(i).getNodeName().equals("aniimg")) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			return;
		}

		NodeList vertexList = node.item(index).getChildNodes();
		config.aniFrames = new ArrayList<String>();
		for (int i = 0; i < vertexList.getLength(); i++) {
			if (vertexList.item(i).getNodeName().equals("item")) {
				NamedNodeMap attrs = vertexList.item(i).getAttributes();
				// An item without src still adds an empty string, so the frame count matches the
				// item count.
				String src = "";
				for (int ii = 0; ii < attrs.getLength(); ii++) {
					Node attr = attrs.item(ii);
					if ("src".equals(attr.getNodeName())) {
						src = attr.getNodeValue();
					}
				}

				config.aniFrames.add(src);
			}
		}
	}

	public static boolean load(InputStream input) {
		try {
			// The old lists are emptied before being dropped, so a caller still holding one sees
			// it empty.
			if (bodies != null) {
				bodies.clear();
				bodies = null;
			}
			if (movieclips != null) {
				movieclips.clear();
				movieclips = null;
			}

			bodies = new ArrayList<Object>();
			movieclips = new ArrayList<Object>();

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Malformed XML makes parse throw, which the catch turns into false.
			Document doc = builder.parse(input);
			if (doc == null)
				return false;

			Element root = doc.getDocumentElement();
			if (root == null) {
				return false;
			}
			NodeList node = root.getChildNodes();
			// A root without children returns false here, leaving both lists new and empty.
			if (node == null || node.getLength() == 0)
				return false;

			// The root element must be named "level"; any other name returns false.
			if (!root.getNodeName().equals("level"))
				return false;

			// The level body is built with the same constructor argument as a staticbody element.
			PhysicsBody body = new PhysicsBody(0);

			NamedNodeMap attrs = root.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Node attr = attrs.item(i);
				setProperty(attr.getNodeName(), attr.getNodeValue(), body);
			}
			bodies.add(body);

			node = root.getChildNodes();
			int nodeCount = node.getLength();
			ActorData data;
			// Whitespace text and comment nodes are among the children; their names match no tag
			// and they are skipped.
			for (int i = 0; i < nodeCount; i++) {
				String tagName = node.item(i).getNodeName();
				data = null;
				if ("staticbody".equals(tagName)) {
					data = new PhysicsBody(0);
				} else if ("dynamicbody".equals(tagName)) {
					// Dynamic bodies differ from static ones only by this constructor argument;
					// the attributes they accept are the same.
					data = new PhysicsBody(2);
				} else if ("wheeljoint".equals(tagName)) {
					data = new WheelJointData();
				} else if ("weldjoint".equals(tagName)) {
					data = new WeldJointData();
				} else if ("revolutejoint".equals(tagName)) {
					data = new RevoluteJointData();
				}

				if (null != data) {
					attrs = node.item(i).getAttributes();
					for (int ii = 0; ii < attrs.getLength(); ii++) {
						Node attr = attrs.item(ii);
						setProperty(attr.getNodeName(), attr.getNodeValue(),
								data);
					}
					// Polygon points and fixture boxes are read only for shapes 1, 3 and 4, so a
					// shape 2 body with a polygon child keeps a null polygon; shape must therefore
					// be set by the attributes first, as the loop above does.
					if (data instanceof PhysicsBody
							&& (((PhysicsBody) data).shape == 3 || ((PhysicsBody) data).shape == 4 || ((PhysicsBody) data).shape == 1)) {
						parsePolygon(node.item(i).getChildNodes(),
								(PhysicsBody) data);
						parseFixtures(node.item(i).getChildNodes(),
								(PhysicsBody) data);
					}
					bodies.add(data);
				} else {
					// Non-element children and unknown tags also reach this branch and add
					// nothing.
					ActorConfig clip = null;
					if ("movieclip".equals(node.item(i).getNodeName())) {
						clip = new ActorConfig();
					}

					if (null != clip) {
						attrs = node.item(i).getAttributes();
						for (int ii = 0; ii < attrs.getLength(); ii++) {
							Node attr = attrs.item(ii);
							setProperty(attr.getNodeName(), attr.getNodeValue(),
									clip);
						}

						// movie clips of type 12 list their animation frames
						if (clip instanceof ActorConfig
								&& clip.type == 12) {
							parseAniFrames(node.item(i).getChildNodes(),
									clip);
						}

						movieclips.add(clip);
					}
				}
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads the first child named either "polygon" or "endpoint", whichever comes first, so a body
	 * with both uses only that one.
	 */
	private static void parsePolygon(NodeList node, PhysicsBody body) {
		if (node == null || node.getLength() == 0)
			return;

		int index = -1;
		for (int i = 0; i < node.getLength(); i++) {
			if (node.item(i).getNodeName().equals("polygon")
					|| node.item(i).getNodeName().equals("endpoint")) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			return;
		}

		NodeList vertexList = node.item(index).getChildNodes();
		body.polygon = new ArrayList<PointF>();
		for (int i = 0; i < vertexList.getLength(); i++) {
			if (vertexList.item(i).getNodeName().equals("item")) {
				// A missing x or y stays 0, the value a new PointF starts with; points keep
				// document order.
				PointF p = new PointF();
				NamedNodeMap attrs = vertexList.item(i).getAttributes();
				for (int ii = 0; ii < attrs.getLength(); ii++) {
					Node attr = attrs.item(ii);
					if ("x".equals(attr.getNodeName())) {
						p.x = Float.parseFloat(attr.getNodeValue());
					} else if ("y".equals(attr.getNodeName())) {
						p.y = Float.parseFloat(attr.getNodeValue());
					}
				}

				body.polygon.add(p);
			}
		}
	}

}
