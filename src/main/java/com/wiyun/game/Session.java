package com.wiyun.game;

/** The signed-in session: the token the service handed out and the user it belongs to. */
public class Session {
    final String token;
    final String userId;

    Session(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    /** The session of the signed-in user, or null before sign-in. */
    public static Session current() {
        return WiGame.session;
    }
}
