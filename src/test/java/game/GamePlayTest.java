/*
 * Plays one long session through GameRunner and checks the basic loop. It covers moving, jumping,
 * shooting, reloading, grenades and the skill, weapon and item pick-ups, a zombie fight, the pause
 * menu's screens, and both roads to game over. walkTo holds a direction key until the player is
 * within 3 pixels of the target, then lets 20 frames pass so pick-ups and triggers there can
 * settle.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Actor;
import unnamed.Camera;
import unnamed.PlayerCharacter;

public class GamePlayTest {
   private static final int LEFT_SOFT = -6;
   private static final int RIGHT_SOFT = -7;
   private static final int FIRE = -5;
   private static final int UP = -1;
   private static final int DOWN = -2;

   private static void walkTo(int x) {
      // posX is in 1/256 pixels. '6' walks right and '4' walks left.
      int key = CGame.player.posX >> 8 < x ? '6' : '4';
      GameRunner.game.keyPressed(key);
      GameRunner.waitFor("x " + x, () -> Math.abs((CGame.player.posX >> 8) - x) <= 3);
      GameRunner.game.keyReleased(key);
      GameRunner.step(20);
   }

   @Test(timeout = 60000)
   public void newGameLevelZeroPauseAndGameOver() throws Exception {
      GameRunner.fresh();
      GameRunner.toMenu();
      PlayerCharacter player = GameRunner.newGame();
      // A new game starts with health (stats[1]) at 2000.
      assertEquals(2000, player.stats[1]);

      int x = player.posX;
      GameRunner.hold('6', 10);
      assertTrue(player.posX > x);
      int ground = player.posY;
      // Four frames after '2' the player is above the ground. The wait then lasts until it is back
      // at the same y in state 0.
      GameRunner.press('2');
      GameRunner.step(4);
      assertTrue(player.posY < ground);
      GameRunner.waitFor("landing", () -> player.posY == ground && player.stateNo == 0);
      int onScreen = (player.posX >> 8) - Camera.viewX;
      assertTrue("the camera keeps the player in view", onScreen > 0 && onScreen < 400);

      GameRunner.press('5');
      // The pistol magazine (ammo[0]) holds 15. One shot leaves 14, holding fire empties it, and
      // after the key is released it reloads to 15.
      GameRunner.waitFor("a shot", () -> PlayerCharacter.ammo[0] == 14);
      GameRunner.game.keyPressed('5');
      GameRunner.waitFor("an empty magazine", () -> PlayerCharacter.ammo[0] == 0);
      GameRunner.game.keyReleased('5');
      GameRunner.waitFor("the reload", () -> PlayerCharacter.ammo[0] == 15);
      // '0' throws a grenade, leaving 9 in stats[37]. '*' uses the skill, which takes stats[3]
      // below 60. The 20-frame pauses let each action finish.
      GameRunner.press('0');
      GameRunner.waitFor("a grenade", () -> player.stats[37] == 9);
      GameRunner.step(20);
      GameRunner.press('*');
      GameRunner.waitFor("the skill's energy", () -> player.stats[3] < 60);
      GameRunner.step(20);

      // behind the start lie an SMG, taken in hand at once (the pistol's slot takes the pistol
      // back), and an antidote
      walkTo(120);
      assertTrue(CGame.weaponsOwned[1]);
      GameRunner.waitFor("the SMG in hand", () -> player.kind == 15 && player.stateNo == 0);
      // The tap at (200, 220) selects weapon slot 0, and the player's kind returns to 0.
      GameRunner.tap(200, 220);
      assertEquals(0, CGame.currentWeapon);
      GameRunner.waitFor("the pistol in hand", () -> player.kind == 0 && player.stateNo == 0);
      walkTo(60);
      assertEquals(1, PlayerCharacter.ammo[3]);
      // '9' uses the antidote, taking ammo[3] from 1 to 0.
      GameRunner.press('9');
      assertEquals(0, PlayerCharacter.ammo[3]);

      // a zombie comes and hits; shots kill it
      Actor zombie = CGame.actors[CGame.actorSlots[1]];
      walkTo(400);
      GameRunner.waitFor("a hit", () -> player.stats[1] < 2000);
      while (CGame.actorSlots[1] >= 0) {
         // Turns toward the zombie when facing away, then fires for 3 frames. Play must stay in
         // state 4 throughout.
         if ((zombie.posX < player.posX ? -1 : 1) != player.facing()) {
            GameRunner.press(zombie.posX < player.posX ? '4' : '6');
         }
         GameRunner.hold('5', 3);
         assertEquals(4, CGame.state);
      }
      assertTrue(zombie.stats[1] <= 0);

      // pause: help, sound settings, continue, and back to the menu after its question
      GameRunner.press(RIGHT_SOFT);
      assertEquals(7, CGame.state);
      // Fire opens help (9). Right soft, down and fire open the sound settings (21), and right
      // soft returns to the pause menu (7).
      GameRunner.press(FIRE);
      assertEquals(9, CGame.state);
      GameRunner.press(RIGHT_SOFT);
      GameRunner.press(DOWN);
      GameRunner.press(FIRE);
      assertEquals(21, CGame.state);
      GameRunner.press(RIGHT_SOFT);
      assertEquals(7, CGame.state);
      // Two ups and fire continue play. From the pause menu again, up and fire ask the quit
      // question (99), and right soft declines back to 7. Fire and then the left soft key reach
      // the menu (2).
      GameRunner.press(UP);
      GameRunner.press(UP);
      GameRunner.press(FIRE);
      assertEquals(4, CGame.state);
      GameRunner.press(RIGHT_SOFT);
      GameRunner.press(UP);
      GameRunner.press(FIRE);
      assertEquals(99, CGame.state);
      GameRunner.press(RIGHT_SOFT);
      assertEquals(7, CGame.state);
      GameRunner.press(FIRE);
      GameRunner.press(LEFT_SOFT);
      assertEquals(2, CGame.state);

      // a second game: shots fly again; dying, unpaid, is game over and a key goes to the menu
      PlayerCharacter again = GameRunner.newGame();
      GameRunner.press('5');
      GameRunner.waitFor("a shot", () -> PlayerCharacter.ammo[0] == 14);
      GameRunner.step(10);
      walkTo(480);
      // Health is set to 1 so the next hit kills. Unpaid, death leads to game over (23), and '5'
      // returns to the menu.
      again.stats[1] = 1;
      GameRunner.waitFor("game over", () -> CGame.state == 23);
      GameRunner.press('5');
      assertEquals(2, CGame.state);
      // the level's countdown running out is game over too
      GameRunner.newGame();
      // A running timer at 100 runs out within two frames and ends the game as well.
      CGame.timer = 100;
      CGame.timerRunning = true;
      GameRunner.step(2);
      assertEquals(23, CGame.state);
   }
}
