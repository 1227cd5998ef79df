// Stands in for WiEngine's Box2D world, handed on to jbox2d. Callbacks into the game pass int
// handles (never 0) that Contact/Fixture/ContactImpulse.from turn back into objects; contact
// callbacks run inside step.
package com.wiyun.engine.box2d.dynamics;

import com.wiyun.engine.box2d.dynamics.contacts.Contact;
import com.wiyun.engine.box2d.dynamics.joints.Joint;
import com.wiyun.engine.box2d.dynamics.joints.JointDef;

import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.AABB;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.joints.JointEdge;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class World {
    public interface IContactListener {
        void beginContact(int contact);

        void endContact(int contact);

        void preSolve(int contact, int oldManifold);

        void postSolve(int contact, int impulse);
    }

    public interface IQueryCallback {
        boolean reportFixture(int fixture);
    }

    private final org.jbox2d.dynamics.World peer = new org.jbox2d.dynamics.World(new Vec2(0, -10));
    private final Set<Joint> joints = Collections.newSetFromMap(new IdentityHashMap<>());

    public synchronized Body createBody(BodyDef def) {
        return new Body(peer.createBody(def.peer));
    }

    /** The first body; Body.getNext() walks the rest. */
    public synchronized Body getBodyList() {
        return Body.of(peer.getBodyList());
    }

    /** Its fixtures' handles and its joints go with it; a second call does nothing. */
    public synchronized void destroyBody(Body body) {
        if (body.destroyed) {
            return;
        }
        body.destroyed = true;
        for (JointEdge edge = body.peer.getJointList(); edge != null; edge = edge.next) {
            joints.remove(edge.joint.getUserData());
        }
        for (org.jbox2d.dynamics.Fixture f = body.peer.getFixtureList(); f != null; f = f.getNext()) {
            Fixture.release((Fixture) f.getUserData());
        }
        peer.destroyBody(body.peer);
    }

    public synchronized Joint createJoint(JointDef def) {
        Joint joint = def.wrap(peer.createJoint(def.peer));
        joint.peer.setUserData(joint);
        joints.add(joint);
        return joint;
    }

    /** A joint already gone with one of its bodies is left alone. */
    public synchronized void destroyJoint(Joint joint) {
        if (joints.remove(joint)) {
            peer.destroyJoint(joint.peer);
        }
    }

    public void setGravity(float x, float y) {
        peer.setGravity(new Vec2(x, y));
    }

    public synchronized void step(float timeStep, int velocityIterations, int positionIterations) {
        peer.step(timeStep, velocityIterations, positionIterations);
    }

    public synchronized void clearForces() {
        peer.clearForces();
    }

    /** Calls back with the handle of each fixture whose box overlaps, until the callback returns false. */
    public synchronized void queryAABB(IQueryCallback callback, float lowerX, float lowerY, float upperX, float upperY) {
        peer.queryAABB(f -> callback.reportFixture(((Fixture) f.getUserData()).handle),
                new AABB(new Vec2(lowerX, lowerY), new Vec2(upperX, upperY)));
    }

    public void setContactListener(IContactListener listener) {
        peer.setContactListener(listener == null ? null : new ContactListener() {
            @Override
            public void beginContact(org.jbox2d.dynamics.contacts.Contact contact) {
                listener.beginContact(Contact.handleOf(contact));
            }

            @Override
            public void endContact(org.jbox2d.dynamics.contacts.Contact contact) {
                try {
                    listener.endContact(Contact.handleOf(contact));
                } finally {
                    Contact.release(contact);
                }
            }

            @Override
            public void preSolve(org.jbox2d.dynamics.contacts.Contact contact, org.jbox2d.collision.Manifold old) {
                // The old manifold is not passed on here, so the listener always gets 0, whereas
                // WiEngine hands it a handle to the manifold before the contact was updated.
                listener.preSolve(Contact.handleOf(contact), 0);
            }

            @Override
            public void postSolve(org.jbox2d.dynamics.contacts.Contact contact, org.jbox2d.callbacks.ContactImpulse impulse) {
                ContactImpulse wrapped = new ContactImpulse(impulse);
                try {
                    listener.postSolve(Contact.handleOf(contact), wrapped.handle);
                } finally {
                    ContactImpulse.release(wrapped);
                }
            }
        });
    }
}
