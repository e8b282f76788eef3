package com.quabelia.multinet;

/**
 * The logged-in user's info (MNSession.getUserInfo), under the name that the app's glue was built
 * against.
 */
public class ae extends GameMessage {
    public ae(long userId, int roomUserId, String userName, String avatarUrl) {
        super(userId, roomUserId, userName, avatarUrl);
    }

    /** The same as getAvatarUrl. */
    public String a() {
        return getAvatarUrl();
    }
}
