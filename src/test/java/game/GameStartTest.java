/*
 * Walks through the start of the game: the logo, the sound prompt, the main menu and each of its
 * items, the more-games request, and the exit path that ends in notifyDestroyed. choose() picks a
 * menu item by counting down presses from the top of the list. Sound is switched with the soft
 * keys both at the prompt and under the menu's sound item.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import unnamed.SoundManager;

public class GameStartTest {
   /**
    * Key codes sent through GameRunner.press.
    */
   private static final int LEFT_SOFT = -6;
   private static final int RIGHT_SOFT = -7;
   private static final int FIRE = -5;
   private static final int UP = -1;
   private static final int DOWN = -2;
   private static final int LEFT = -3;

   // the menu takes keys from its second frame on
   private static void choose(int item) {
      GameRunner.step(1);
      for (int i = 0; i < item; i++) {
         GameRunner.press(DOWN);
      }
      GameRunner.press(FIRE);
   }

   @Test
   public void logoSoundPromptMenuAndItsItems() throws Exception {
      // The launcher's getAppProperty reads this value, and the more-games item passes it to
      // platformRequest, which records it.
      GameRunner.appProperties.setProperty("More-Games-URL", "http://localhost/more-games.html");
      GameRunner.fresh();
      assertEquals(0, CGame.state);
      GameRunner.stepUntil(22, 5000);
      // yes turns the sound on, no turns it off; both lead to the menu
      GameRunner.press(LEFT_SOFT);
      assertEquals(2, CGame.state);
      assertTrue(SoundManager.enabled);
      // Goes back to the prompt to try its other answer.
      CGame.setState(22);
      GameRunner.press(RIGHT_SOFT);
      assertEquals(2, CGame.state);
      assertFalse(SoundManager.enabled);

      // Item 3 opens the sound screen (21): fire turns sound on, the right soft key turns it off,
      // and both return to the menu.
      choose(3);
      assertEquals(21, CGame.state);
      GameRunner.press(FIRE);
      assertEquals(2, CGame.state);
      assertTrue(SoundManager.enabled);
      choose(3);
      GameRunner.press(RIGHT_SOFT);
      assertEquals(2, CGame.state);
      assertFalse(SoundManager.enabled);

      // Items 4 and 5 open screens 9 and 10, and the right soft key leaves each of them.
      choose(4);
      assertEquals(9, CGame.state);
      GameRunner.press(RIGHT_SOFT);
      assertEquals(2, CGame.state);
      choose(5);
      assertEquals(10, CGame.state);
      GameRunner.press(RIGHT_SOFT);
      assertEquals(2, CGame.state);

      // start() cleared the list, so exactly one request means item 2 made it, and the menu stays
      // open.
      choose(2);
      assertEquals(Collections.singletonList("http://localhost/more-games.html"),
            GameRunner.platformRequests);
      assertEquals(2, CGame.state);

      // up from the first item wraps to exit, whose prompt starts on no
      for (int i = 0; i < 3; i++) {
         // Starting from item 2: 2 to 1, 1 to 0, then 0 wraps to exit.
         GameRunner.press(UP);
      }
      GameRunner.press(FIRE);
      assertEquals(8, CGame.state);
      GameRunner.press(FIRE);
      assertEquals(2, CGame.state);
      GameRunner.step(1);
      GameRunner.press(UP);
      GameRunner.press(FIRE);
      // Left moves the prompt to yes, and fire then clears running.
      GameRunner.press(LEFT);
      GameRunner.press(FIRE);
      assertFalse(CGame.running);
      // run is called on the test thread; with running false it ends through destroyApp, which
      // counts one notifyDestroyed.
      GameRunner.game.run();
      assertEquals(1, GameRunner.destroyed);
   }
}
