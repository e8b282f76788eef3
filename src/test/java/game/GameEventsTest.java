/*
 * Drives the scripted events of levels 0 to 2 through GameRunner and checks dialogs, a choice, a
 * task and kill goal, a gate reward, a camera pan, a cut-scene, a timed bridge and the high-score
 * entry. play starts a fresh game and may jump to a later level. moveTo drops the player where an
 * event triggers. press adds the frames that the interpreter and an opening panel need, so each
 * assertion sees a settled state. Positions are in 1/256 pixels, hence the shifts by 8.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.letang.framework.plugin.cz.LTCharge;

import org.junit.Test;

import unnamed.Camera;
import unnamed.GameData2;
import unnamed.GameState;
import unnamed.InputState;

/** The events of levels 0-2 (/bin/event<N>.bin), run by GameState in the game's own states. */
public class GameEventsTest {
   private static final int LEFT_SOFT = -6;
   private static final int RIGHT_SOFT = -7;
   private static final int FIRE = -5;
   private static final int DOWN = -2;

   // a new game in level 0; a later level is entered as through a door (load mode 2)
   private static void play(int level) throws Exception {
      GameRunner.fresh();
      GameRunner.toMenu();
      GameRunner.newGame();
      if (level > 0) {
         CGame.changeLevel(level, 40, 271, 1, true);
         GameRunner.stepUntil(4, 20000);
      }
   }

   // puts the player at x and plays until an event leaves play (or 60 frames) and runs its first step
   private static void moveTo(int x) {
      // Setting posX moves the player at once. State 16 keeps the loop going, so an event that is
      // still being interpreted does not end the wait early.
      CGame.player.posX = x << 8;
      for (int frame = 0; frame < 60 && (CGame.state == 4 || CGame.state == 16); frame++) {
         GameRunner.step(1);
      }
      GameRunner.step(1);
   }

   // a key, then the frames that the interpreter (state 16) and an opening panel take
   private static void press(int key) {
      GameRunner.press(key);
      // Each extra step is 0 unless the state is the interpreter's 16 or the panel's 18, so a
      // plain press adds no frames.
      GameRunner.step(CGame.state == 16 ? 1 : 0);
      GameRunner.step(CGame.state == 18 ? 10 : 0);
   }

   private static int pixel(int x, int y) {
      int[] rgb = new int[1];
      GameRunner.screen.getRGB(rgb, 0, 1, x, y, 1, 1);
      // getRGB returns ARGB. Masking drops the alpha, so a black pixel compares equal to 0.
      return rgb[0] & 0xFFFFFF;
   }

   @Test(timeout = 60000)
   public void theEventBranchesOnTheChoice() throws Exception {
      play(0);
      // At x 830 in level 0 the first dialog starts: state 15, dialog 0, and the speaker looked up
      // by id is the actor in slot 10.
      moveTo(830);
      assertEquals(15, CGame.state);
      assertEquals(0, CGame.dialogId);
      assertEquals("Anna speaks", CGame.actors[CGame.actorSlots[10]], GameState.findSpeaker(CGame.speakerId));
      press(FIRE);
      assertEquals("the second page", 15, CGame.state);
      press(FIRE);
      assertEquals(18, CGame.state);
      // At the choice (state 18), down then fire picks the second option. It is stored as 1 in
      // choiceAnswers[0], and the talk goes on with dialog 2.
      press(DOWN);
      press(FIRE);
      assertEquals(1, GameData2.choiceAnswers[0]);
      assertEquals(15, CGame.state);
      assertEquals("the answer no", 2, CGame.dialogId);
   }

   @Test(timeout = 60000)
   public void theTaskPageAndTheKillGoal() throws Exception {
      play(0);
      moveTo(830);
      press(FIRE);
      press(FIRE);
      press(FIRE);
      assertEquals("the answer yes", 1, CGame.dialogId);
      // After the yes answer the task page (state 20) opens with task 0 active. Once it closes,
      // the event does not run again, and the kill goal of 2 comes from the task's text.
      press(FIRE);
      assertEquals(20, CGame.state);
      assertEquals(0, GameState.activeTaskIndex());
      press(RIGHT_SOFT);
      GameRunner.step(30);
      assertEquals("the event ran once", 4, CGame.state);
      assertEquals("the goal in the task's text", 2, CGame.killGoal);
      // Despawning actor 2 counts one kill and one of item 17, the counter the gate in the next
      // test waits on.
      CGame.getActor(2).despawn(false);
      assertEquals(1, CGame.kills);
      assertEquals(1, GameState.itemCounts[17]);
   }

   @Test(timeout = 60000)
   public void theGateRewardsAndLeadsToLevelOne() throws Exception {
      play(0);
      moveTo(1560);
      GameRunner.step(30);
      assertEquals("shut before two kills", 4, CGame.state);
      // Two kills are faked by setting the counter directly. Within two frames the gate opens the
      // reward screen (state 31) with both reward sides set.
      GameState.itemCounts[17] = 2;
      GameRunner.step(2);
      assertEquals(31, CGame.state);
      assertNotNull(CGame.rewardLeft);
      assertNotNull(CGame.rewardRight);
      press(FIRE);
      assertTrue(CGame.scoreShown);
      int score = CGame.player.score;
      // After fire shows the score, the two '5' presses add 500 in total. State 3 then loads level
      // 1 and places the player at 40, 271, facing 1, as changeLevel's arguments give elsewhere.
      press('5');
      press('5');
      assertEquals(score + 500, CGame.player.score);
      GameRunner.step(1);
      assertEquals(3, CGame.state);
      GameRunner.stepUntil(4, 20000);
      assertEquals(1, CGame.levelId);
      assertEquals(40, CGame.player.posX >> 8);
      assertEquals(271, CGame.player.posY >> 8);
      assertEquals(1, CGame.player.facing());
   }

   @Test(timeout = 60000)
   public void aCameraPanThenACutScene() throws Exception {
      play(1);
      // At x 230 in level 1 a camera pan (state 17) starts. It ends on a dialog with the view
      // beyond x 1100.
      moveTo(230);
      assertEquals(17, CGame.state);
      GameRunner.waitFor("the pan's end", () -> CGame.state == 15);
      assertTrue(Camera.viewX > 1100);
      press(FIRE);
      GameRunner.waitFor("the cut-scene's step 50", () -> CGame.state == 19 && CGame.scriptStep == 50);
      assertTrue(CGame.flashScreen);
      // A black pixel at (100, 5) shows the scene's bar drawn where the health bar sits. After the
      // scene the same pixel is no longer black.
      assertEquals("the scene's bar over the health bar", 0, pixel(100, 5));
      // the director took the keys: they read as up
      GameRunner.game.keyPressed(FIRE);
      GameRunner.step(1);
      assertFalse(InputState.anyKeyPressed());
      GameRunner.game.keyReleased(FIRE);
      // While the scene runs, the actor in slot 1 passes to an x between 501 and 560, the player
      // stays at 240, and the camera centre follows the script actor. When the scene ends, that
      // slot is empty.
      int anna = CGame.actors[CGame.actorSlots[1]].posX >> 8;
      assertTrue("Anna runs past the hero: " + anna, anna > 500 && anna <= 560);
      assertEquals("the camera follows the director", CGame.scriptActor.posX >> 8, Camera.centerX);
      assertEquals(240, CGame.player.posX >> 8);
      GameRunner.waitFor("the scene's end", () -> CGame.state == 15);
      assertEquals(1, CGame.dialogId);
      assertTrue("Anna is gone", CGame.actorSlots[1] < 0);
      assertFalse(CGame.flashScreen);
      press(FIRE);
      assertEquals(4, CGame.state);
      GameRunner.step(1);
      assertTrue("the health bar", pixel(100, 5) != 0);
      // the event armed the charge tip at the gate
      moveTo(1500);
      assertEquals(29, CGame.state);
      press(RIGHT_SOFT);
      assertEquals("trial over", 50, CGame.state);
   }

   @Test(timeout = 60000)
   public void theEndingThenTheHighScores() throws Exception {
      play(1);
      moveTo(1560);
      GameRunner.stepUntil(29, 20000);
      // The gate at 1560 in level 1 loads level 2 and stops at the charge screen. Paid, the left
      // soft key returns to play.
      assertEquals("level 2 waits for charge point 1", 2, CGame.levelId);
      try {
         LTCharge.setPaid(true);
         press(LEFT_SOFT);
         assertEquals(4, CGame.state);
         moveTo(300);
         press(FIRE);
         // Fire at x 300 starts the level's countdown above 110000. During the bridge dialog at x
         // 900 it stays frozen over ten frames, and after the dialog it falls again.
         assertTrue(CGame.timerRunning);
         assertTrue(CGame.timer > 110000);
         moveTo(900);
         assertEquals("the bridge's dialog", 15, CGame.state);
         long timer = CGame.timer;
         GameRunner.step(10);
         assertEquals("frozen", timer, CGame.timer);
         press(FIRE);
         GameRunner.step(1);
         assertTrue(CGame.timer < timer);
         // Reaching x 1520 stops the timer. Three fires page through the ending to state 28, and
         // the right soft key opens name entry, state 26.
         moveTo(1520);
         assertFalse(CGame.timerRunning);
         press(FIRE);
         press(FIRE);
         press(FIRE);
         assertEquals(28, CGame.state);
         press(RIGHT_SOFT);
         assertEquals(26, CGame.state);
         // The keys '2' and '1' and then the left soft key store the name the table shows as "A",
         // with the player's score in first place.
         press('2');
         press('1');
         press(LEFT_SOFT);
         assertEquals(25, CGame.state);
         assertEquals("A", CGame.highScoreNames[0]);
         assertEquals(CGame.player.score, CGame.highScores[0]);
         press(LEFT_SOFT);
         assertEquals(2, CGame.state);
         int score = CGame.player.score;
         // The restart rebuilds the game, so finding the same name and score shows that the table
         // was saved.
         GameRunner.restart();
         assertEquals("A", CGame.highScoreNames[0]);
         assertEquals(score, CGame.highScores[0]);
      } finally {
         // Runs even when an assertion fails, so later tests start unpaid, without charge point
         // 1's tip marked as shown, and without a save.
         LTCharge.setPaid(false);
         SmsRewardScreen.tipsShown[1] = false;
         GameRunner.dropSave();
      }
   }
}
