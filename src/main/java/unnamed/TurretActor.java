package unnamed;

/** Class code 2: a scene's director, whose track turns the player's keys and the cinema mode. */
public class TurretActor extends Actor {
}
