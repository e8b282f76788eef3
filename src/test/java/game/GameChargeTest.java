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
      GameRunner.stepUntil(22, 5000);
      GameRunner.press(RIGHT_SOFT);
      return GamePlayTest.newGame();
   }

   // the player dies and the death animation ends
   private static void die(PlayerCharacter player) {
      player.stats[1] = 1;
      for (int frame = 0; CGame.state == 4; frame++) {
         assertTrue("death", frame < 500);
         GameRunner.step(1);
      }
   }

   @Test(timeout = 60000)
   public void deathOffersAPaidReviveOnceChargeOneIsBought() throws Exception {
      GameRunner.restart();
      PlayerCharacter player = play();
      // an event arms the charge screen at a map position; a paid answer buys charge point 1
      LTCharge.setPaid(true);
      CGame.tipArmed = true;
      CGame.tipTriggerX = 0;
      GameRunner.step(1);
      assertEquals(29, CGame.state);
      GameRunner.press(FIRE);
      assertEquals(4, CGame.state);
      assertTrue(SmsRewardScreen.tipsShown[1]);

      die(player);
      assertEquals(29, CGame.state);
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
      CGame.setState(30);
      GameRunner.step(1);
      GameRunner.tap(200, 116);
      assertEquals(calls + 1, LTCharge.offersWallCalls);
      GameRunner.press(RIGHT_SOFT);
      assertEquals(4, CGame.state);
   }

   @Test
   public void helpLinkOpensThroughThePlatformAndLeaves() throws Exception {
      GameRunner.appProperties.setProperty(SmsRewardScreen.HELP_PROPERTY, "http://localhost/help.html");
      try {
         GameRunner.restart();
      } finally {
         GameRunner.appProperties.remove(SmsRewardScreen.HELP_PROPERTY);
      }
      GameRunner.stepUntil(22, 5000);
      GameRunner.press(RIGHT_SOFT);
      GameRunner.step(1);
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
