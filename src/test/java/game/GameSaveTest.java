/*
 * Tests that a save made while loading a new level survives a restart, and that continue with no
 * save leaves the player on the menu. GameRunner drives each test one frame and one key at a time.
 * The record store outlives restart(), so the @After hook drops it and the next test starts
 * without a save.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

import unnamed.PlayerCharacter;
import unnamed.SaveFlags;

public class GameSaveTest {
   /**
    * Key codes handed to GameRunner.press, which presses and releases the key and then steps one
    * frame.
    */
   private static final int FIRE = -5;
   private static final int UP = -1;
   private static final int DOWN = -2;

   @After
   public void dropTheSave() throws Exception {
      GameRunner.dropSave();
   }

   /**
    * Down then fire selects the item under the first one; newGame selects the first with fire
    * alone.
    */
   private static void continueGame() {
      GameRunner.press(DOWN);
      GameRunner.press(FIRE);
   }

   @Test(timeout = 60000)
   public void continueAfterARestartResumesTheLevel() throws Exception {
      GameRunner.fresh();
      GameRunner.toMenu();
      GameRunner.newGame();
      GameRunner.press('5');
      GameRunner.step(10);
      // A score set by hand, so that seeing it again after the reload shows the save carried it.
      CGame.player.score = 1200;
      // the door to the second level (an event's), whose loading saves the game
      CGame.changeLevel(1, 40, 271, 1, true);
      GameRunner.stepUntil(4, 20000);
      // Copies, so that play after this point cannot change the expected values.
      short[] stats = CGame.player.stats.clone();
      int[] ammo = PlayerCharacter.ammo.clone();

      // restart puts levelId, ammo and the other saved statics back to their first-run values, so
      // any later match must come from the save.
      GameRunner.restart();
      GameRunner.toMenu();
      // New game over the save, declined by key: the whole menu is back (up wraps to exit)
      GameRunner.press(FIRE);
      GameRunner.press(FIRE);
      GameRunner.press(UP);
      GameRunner.press(FIRE);
      // The exit prompt starts on no, so the next fire returns to the menu; the extra frame
      // follows because the menu ignores keys on its first frame.
      assertEquals("the exit prompt", 8, CGame.state);
      GameRunner.press(FIRE);
      GameRunner.step(1);
      continueGame();
      // State 3 is the loading screen that newGame also passes through.
      assertEquals(3, CGame.state);
      GameRunner.stepUntil(4, 20000);
      assertEquals(1, CGame.levelId);
      assertEquals(1200, CGame.player.score);
      assertArrayEquals(stats, CGame.player.stats);
      assertArrayEquals(ammo, PlayerCharacter.ammo);
   }

   @Test
   public void continueWithoutASaveStaysOnTheMenu() throws Exception {
      GameRunner.dropSave();
      GameRunner.restart();
      GameRunner.toMenu();
      assertFalse(SaveFlags.hasSave());
      continueGame();
      // Still the menu two frames later, so continue did not start loading.
      assertEquals(2, CGame.state);
      GameRunner.step(2);
      assertEquals(2, CGame.state);
      // noSave is private, so it is read by reflection.
      Field banner = CGame.class.getDeclaredField("noSave");
      banner.setAccessible(true);
      assertTrue("the no-save banner", banner.getBoolean(null));
      // the banner goes with any key
      GameRunner.press(FIRE);
      GameRunner.press(UP);
      GameRunner.press(FIRE);
      // With no save there is no overwrite prompt, so new game goes straight to the story (27).
      assertEquals(27, CGame.state);
   }
}
