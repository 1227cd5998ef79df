/*
 * Holds the token from the sign-in reply. WiGame.open appends it to page addresses, and current
 * reads WiGame.session.
 */
package com.wiyun.game;

/** The signed-in session: the token the service handed out. */
public class Session {
    final String token;

    Session(String token) {
        this.token = token;
    }

    /** The session of the signed-in user, or null before sign-in. */
    public static Session current() {
        return WiGame.session;
    }
}
