package com.quabelia.multinet;

/**
 * The parameters of a game that the server starts; the game reads none of them.
 */
public class MNGameParams {
}
