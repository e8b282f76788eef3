package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InputStateTest {
   @Test
   public void mapsDeviceKeypadAndTouchCodes() {
      int[][] codes = {{-1, 1}, {'2', 1}, {-2, 2}, {'8', 2}, {-3, 4}, {3, 4}, {-4, 8}, {4, 8}, {'0', 16},
            {'1', 32}, {'3', 64}, {'7', 256}, {'9', 512}, {'*', 1024}, {'#', 2048}, {-6, 4096}, {6, 4096},
            {-7, 8192}, {7, 8192}, {-5, 16384}, {5, 16384}, {'5', 16384}, {'a', 0}};
      for (int[] code : codes) {
         assertEquals("key " + code[0], code[1], InputState.mapKey(code[0]));
      }
   }

   @Test
   public void aTapBetweenFramesIsPressedForOneFrameThenReleased() {
      InputState.clear();
      InputState.onChange(InputState.keys |= 8);
      InputState.onChange(InputState.keys &= ~8);
      InputState.update();
      assertTrue(InputState.isPressed(10));
      InputState.update();
      assertFalse(InputState.isPressed(8));
      assertFalse(InputState.isHeld(8));
   }

   @Test
   public void aHeldKeyIsPressedOnceAndClearForgetsIt() {
      InputState.clear();
      InputState.onChange(InputState.keys |= 4);
      InputState.update();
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
}
