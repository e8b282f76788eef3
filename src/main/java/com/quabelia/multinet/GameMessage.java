package com.quabelia.multinet;

/**
 * A player: the logged-in user, the sender of a plugin message (null stands for the server), or a
 * player in the game room.
 */
public class GameMessage {
    /** The user id. */
    public long a;
    /** The player's id in the game room. */
    public int b;
    /** The user name. */
    public String c;
    /**
     * May be null. It is fixed at construction, unlike the public fields.
     */
    private final String avatarUrl;

    /**
     * MNSession makes the logged-in user with room id 1.
     */
    public GameMessage(long userId, int roomUserId, String userName, String avatarUrl) {
        this.a = userId;
        this.b = roomUserId;
        this.c = userName;
        this.avatarUrl = avatarUrl;
    }

    /** The address of the player's avatar, or null. */
    public String getAvatarUrl() {
        return avatarUrl;
    }
}
