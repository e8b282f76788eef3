package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.InputState;
import unnamed.PlayerCharacter;

public class InputStateTest {
   @Test
   public void aTapBetweenFramesIsPressedForOneFrameThenReleased() {
      InputState.clear();
      InputState.onChange(InputState.keys |= 8);
      InputState.onChange(InputState.keys &= ~8);
      // Though the bit was cleared before the frame, this update still counts the tap as a press.
      InputState.update();
      assertTrue(InputState.isPressed(10));
      InputState.update();
      // On the frame after, the tap is neither pressed nor held.
      assertFalse(InputState.isPressed(8));
      assertFalse(InputState.isHeld(8));
   }

   @Test
   public void aHeldKeyIsPressedOnceAndClearForgetsIt() {
      InputState.clear();
      InputState.onChange(InputState.keys |= 4);
      InputState.update();
      // On the second frame a held key counts as held but no longer as pressed.
      InputState.update();
      assertFalse(InputState.isPressed(4));
      assertTrue(InputState.isHeld(4));
      InputState.clear();
      InputState.update();
      assertFalse(InputState.isHeld(4));
      // the dialog's own fire: a bit set in keys counts as a press
      InputState.keys |= 0x4000;
      InputState.update();
      assertTrue(InputState.anyKeyPressed());
   }

   // The slot presses '7' and the release clears the keys, both before the next frame: the press
   // still counts, and the player changes to the slot's weapon.
   @Test(timeout = 60000)
   public void aTapOnAWeaponSlotBetweenFramesSwitchesThePlayer() throws Exception {
      InputState.clear();
      GameRunner.fresh();
      GameRunner.toMenu();
      PlayerCharacter player = GameRunner.newGame();
      // the SMG, as its pickup gives it
      CGame.weaponsOwned[1] = true;
      PlayerCharacter.ammo[1] = 30;
      GameRunner.waitFor("the pistol in hand", () -> player.kind == 0 && player.stateNo == 0);
      // This spot is weapon 1's slot; GamePlayTest's tap at 200,220 picks weapon 0.
      GameRunner.game.pointerPressed(240, 220);
      GameRunner.game.pointerReleased(240, 220);
      // currentWeapon changes at the tap itself, but the switch animation (stateNo 29) starts only
      // with the next frame.
      assertEquals(1, CGame.currentWeapon);
      GameRunner.step(1);
      assertEquals("the switch", 29, player.stateNo);
      GameRunner.waitFor("the SMG in hand", () -> player.kind == 15 && player.stateNo == 0);
   }
}
