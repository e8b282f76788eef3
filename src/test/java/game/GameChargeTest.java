/*
 * Plays the game through GameRunner and checks the paid and unpaid paths of the charge points that
 * LTCharge stands behind: the screen on reaching level 2, the revive offer after death, the
 * grenade gift, the offers wall and the help link. Tests flip LTCharge.setPaid around the step
 * under test. unpaidAndNoSave then clears the flag, drops the save and restarts, so no purchase,
 * save or paid state carries into the next test.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.letang.framework.plugin.cz.LTCharge;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;

import unnamed.PlayerCharacter;

public class GameChargeTest {
   /**
    * Key codes passed to GameRunner.press: the soft keys, fire and down are negative, and digit
    * keys elsewhere are their characters.
    */
   private static final int LEFT_SOFT = -6;
   private static final int RIGHT_SOFT = -7;
   private static final int FIRE = -5;
   private static final int DOWN = -2;

   @After
   public void unpaidAndNoSave() throws Exception {
      LTCharge.setPaid(false);
      GameRunner.dropSave();
      GameRunner.restart();
   }

   private static PlayerCharacter play() throws Exception {
      GameRunner.toMenu();
      return GameRunner.newGame();
   }

   // a blow takes all the player's health; the death animation runs to its end
   private static void die(PlayerCharacter player) {
      // Health is drained again each frame while play (state 4) lasts, since one blow may not end
      // it at once. The 500-frame bound fails the test instead of looping forever.
      for (int frame = 0; CGame.state == 4; frame++) {
         assertTrue("death", frame < 500);
         player.changeHealth(-player.stats[1]);
         GameRunner.step(1);
      }
   }

   // the door to level 2 (an event's) and its loading; the charge screen opens on arrival
   private static void toLevelTwo() {
      CGame.changeLevel(2, 40, 271, 1, true);
      GameRunner.stepUntil(29, 20000);
   }

   private static void continueGame() throws Exception {
      GameRunner.toMenu();
      GameRunner.press(DOWN);
      GameRunner.press(FIRE);
   }

   @Test(timeout = 60000)
   public void levelTwoUnpaidEndsTheTrialEveryTime() throws Exception {
      GameRunner.restart();
      play();
      toLevelTwo();
      // Unpaid, fire on the charge screen leads to state 50, which the event test also reads as
      // the trial's end. The right soft key from there goes back to the menu, state 2.
      GameRunner.press(FIRE);
      assertEquals(50, CGame.state);
      GameRunner.press(RIGHT_SOFT);
      assertEquals(2, CGame.state);
      // nothing was bought: after a restart, Continue meets the screen again; no also ends it
      GameRunner.restart();
      continueGame();
      GameRunner.stepUntil(29, 20000);
      assertFalse(SmsRewardScreen.tipsShown[1]);
      GameRunner.press(RIGHT_SOFT);
      assertEquals(50, CGame.state);
   }

   @Test(timeout = 60000)
   public void levelTwoPaidGoesOnIsKeptAndDeathOffersARevive() throws Exception {
      GameRunner.restart();
      play();
      // Paid before the door, so fire on the screen goes straight into play. Thirty more frames
      // show that play keeps going.
      LTCharge.setPaid(true);
      toLevelTwo();
      GameRunner.press(FIRE);
      assertEquals(4, CGame.state);
      GameRunner.step(30);
      assertEquals(4, CGame.state);
      // Unpaid again, so a Continue that reaches play in level 2 shows the purchase was kept by
      // the save, not by the flag.
      LTCharge.setPaid(false);

      GameRunner.restart();
      continueGame();
      GameRunner.stepUntil(4, 20000);
      assertEquals(2, CGame.levelId);
      GameRunner.step(30);
      assertEquals(4, CGame.state);

      PlayerCharacter player = CGame.player;
      die(player);
      assertEquals(29, CGame.state);
      LTCharge.setPaid(true);
      // Paid, the left soft key revives: play resumes with health (stats[1]) back at stats[2].
      GameRunner.press(LEFT_SOFT);
      assertEquals(4, CGame.state);
      assertEquals(player.stats[2], player.stats[1]);
      GameRunner.step(30);
      assertEquals(4, CGame.state);
      // unpaid, the revive offer ends the game
      LTCharge.setPaid(false);
      die(player);
      assertEquals(29, CGame.state);
      GameRunner.press(LEFT_SOFT);
      assertEquals(23, CGame.state);
   }

   @Test(timeout = 60000)
   public void giftPaysTenGrenadesOnlyWhenPaid() throws Exception {
      GameRunner.restart();
      PlayerCharacter player = play();
      int grenades = player.stats[37];
      // The tap at (370, 60) is the gift. Unpaid, it changes neither the grenade count in
      // stats[37] nor CGame.grenadeBonus. Paid, it adds 10 and sets the bonus.
      GameRunner.tap(370, 60);
      assertEquals(grenades, player.stats[37]);
      assertFalse(CGame.grenadeBonus);
      LTCharge.setPaid(true);
      GameRunner.tap(370, 60);
      assertEquals(grenades + 10, player.stats[37]);
      assertTrue(CGame.grenadeBonus);
   }

   @Test(timeout = 60000)
   public void offersWallButtonReachesTheBilling() throws Exception {
      GameRunner.restart();
      play();
      int calls = LTCharge.offersWallCalls;
      // the sign at level 0's left end opens the offers page
      GameRunner.game.keyPressed('4');
      // Holding the left key walks the player to the sign. The key is released only after the
      // offers page, state 30, has opened.
      GameRunner.waitFor("the offers page", () -> CGame.state == 30);
      GameRunner.game.keyReleased('4');
      GameRunner.step(1);
      // The tap at (200, 116) on that page calls the offers wall once. The right soft key then
      // returns to play.
      GameRunner.tap(200, 116);
      assertEquals(calls + 1, LTCharge.offersWallCalls);
      GameRunner.press(RIGHT_SOFT);
      assertEquals(4, CGame.state);
   }

   @Test
   public void helpLinkOpensThroughThePlatformAndLeaves() throws Exception {
      // The property is set only for this restart and is removed even if the restart throws, so
      // other tests never see it.
      GameRunner.appProperties.setProperty(SmsRewardScreen.HELP_PROPERTY, "http://localhost/help.html");
      try {
         GameRunner.restart();
      } finally {
         GameRunner.appProperties.remove(SmsRewardScreen.HELP_PROPERTY);
      }
      GameRunner.toMenu();
      // Four downs and fire open the help screen, state 9. The left soft key there hands the link
      // to the platform, and the game stops running.
      for (int i = 0; i < 4; i++) {
         GameRunner.press(DOWN);
      }
      GameRunner.press(FIRE);
      assertEquals(9, CGame.state);
      GameRunner.press(LEFT_SOFT);
      assertFalse(CGame.running);
      assertEquals(Collections.singletonList("http://localhost/help.html"), GameRunner.platformRequests);
   }
}
