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
   private static final int LEFT_SOFT = -6;
   private static final int RIGHT_SOFT = -7;
   private static final int FIRE = -5;
   private static final int UP = -1;
   private static final int DOWN = -2;

   @After
   public void dropTheSave() throws Exception {
      GameRunner.dropSave();
   }

   private static void continueGame() {
      GameRunner.press(DOWN);
      GameRunner.press(FIRE);
   }

   @Test(timeout = 60000)
   public void continueAfterARestartResumesTheLevelAndKeepsTheHighScore() throws Exception {
      GameRunner.fresh();
      GameRunner.toMenu();
      GameRunner.newGame();
      GameRunner.press('5');
      GameRunner.step(10);
      CGame.player.score = 1200;
      // the door to the second level (an event's), whose loading saves the game
      CGame.changeLevel(1, 40, 271, 1, true);
      GameRunner.stepUntil(4, 20000);
      PlayerCharacter player = CGame.player;
      player.stats[34] = 3;
      short[] stats = player.stats.clone();
      int[] ammo = PlayerCharacter.ammo.clone();

      // the ending, the high-score entry (name "AB") and its table, which saves the game
      CGame.setState(28);
      GameRunner.press(RIGHT_SOFT);
      assertEquals(26, CGame.state);
      for (int key : new int[]{'2', '0', '2', '2'}) {
         GameRunner.press(key);
      }
      GameRunner.press(LEFT_SOFT);
      assertEquals(25, CGame.state);
      GameRunner.press(LEFT_SOFT);
      assertEquals(2, CGame.state);
      // exit: up from the first item, then yes
      GameRunner.step(1);
      GameRunner.press(UP);
      GameRunner.press(FIRE);
      GameRunner.press(UP);
      GameRunner.press(FIRE);
      assertFalse(CGame.running);

      GameRunner.restart();
      assertEquals("AB", CGame.highScoreNames[0]);
      assertEquals(1200, CGame.highScores[0]);
      GameRunner.toMenu();
      continueGame();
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
      assertEquals(2, CGame.state);
      GameRunner.step(2);
      assertEquals(2, CGame.state);
      Field banner = CGame.class.getDeclaredField("noSave");
      banner.setAccessible(true);
      assertTrue("the no-save banner", banner.getBoolean(null));
      // the banner goes with any key
      GameRunner.press(FIRE);
      GameRunner.press(UP);
      GameRunner.press(FIRE);
      assertEquals(27, CGame.state);
   }
}
