package com.selbeto.EXC.App;

/**
 * The current login session. One instance lives for the whole process; LoginActivity fills it
 * after a successful login, so before that its values are null.
 */
public class SessionManager {
    private static final SessionManager instance = new SessionManager();
    /**
     * Static and shared by all callers; it is false until set.
     */
    private static boolean ebsVersion;

    private String sessionId;
    private String accessToken;

    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * True when the server expects form names with the "EBS." prefix.
     */
    public static boolean isEbsVersion() {
        return ebsVersion;
    }

    /**
     * Both values are replaced together, and passing nulls clears the session.
     */
    public void setSession(String sessionId, String accessToken) {
        this.sessionId = sessionId;
        this.accessToken = accessToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
