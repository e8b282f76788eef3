package unnamed;

/**
 * Keys as bits: 1 up, 2 down, 4 left, 8 right, 16 grenade, 32 jump left, 64 jump right, 256
 * weapon, 512 antidote, 1024 skill, 2048 '#', 4096 left soft key, 8192 right soft key, 16384 fire.
 * The canvas keeps keys (the bits down now) and reports each change to onChange; update() once a
 * frame makes the presses and releases since the last frame visible to isPressed and isReleased.
 */
public final class InputState {
   public static int keys;
   private static int lastKeys;
   private static int pressedSince;
   private static int releasedSince;
   private static int pressed;
   private static int held;
   private static int released;
   private static boolean enabled = true;

   private InputState() {
   }

   /** Key codes of the device (negative), of the keypad, and 3 to 7 from the touch controls. */
   public static int mapKey(int keyCode) {
      // 0 means the key has no game bit. The touch controls give no code for up or down.
      switch (keyCode) {
         case -1:
         case '2':
            return 1;
         case -2:
         case '8':
            return 2;
         case -3:
         case 3:
         case '4':
            return 4;
         case -4:
         case 4:
         case '6':
            return 8;
         case '0':
            return 16;
         case '1':
            return 32;
         case '3':
            return 64;
         case '7':
            return 256;
         case '9':
            return 512;
         case '*':
            return 1024;
         case '#':
            return 2048;
         case -6:
         case 6:
            return 4096;
         case -7:
         case 7:
            return 8192;
         case -5:
         case 5:
         case '5':
            return 16384;
         default:
            return 0;
      }
   }

   // A key pressed and let go between two frames still counts as pressed in the next one.
   public static void onChange(int newKeys) {
      // Edges collect until update(), so a press and a release between two frames are both kept.
      pressedSince |= newKeys & ~lastKeys;
      releasedSince |= lastKeys & ~newKeys;
      lastKeys = newKeys;
   }

   // Bits set in keys without onChange (a key the game presses itself) count as pressed too.
   public static void update() {
      // Bits of keys that were not held last frame count as pressed, even if onChange never saw
      // them.
      pressed = pressedSince | keys & ~held;
      released = releasedSince | held & ~keys;
      // held keeps a tap seen only through onChange for one frame: key 4 down and up between
      // frames gives pressed 4 and held 4 now, then released 4 next frame.
      held = keys | pressedSince;
      pressedSince = 0;
      releasedSince = 0;
      // Later edges from onChange are measured against this frame's keys.
      lastKeys = keys;
      if (!enabled) {
         // The frame's presses are dropped, not kept for when the keys come back on.
         pressed = 0;
         held = 0;
         released = 0;
      }
   }

   public static boolean isPressed(int mask) {
      return (pressed & mask) != 0;
   }

   public static boolean isHeld(int mask) {
      return (held & mask) != 0;
   }

   public static boolean isReleased(int mask) {
      return (released & mask) != 0;
   }

   // no key down
   public static boolean idle() {
      return held == 0;
   }

   public static boolean anyKeyPressed() {
      return pressed != 0;
   }

   /** Forgets every key, the ones down now included; a press since the last frame still counts. */
   public static void clear() {
      keys = 0;
      lastKeys = 0;
      // Pending releases are dropped, so letting go of a cleared key never shows as a release.
      releasedSince = 0;
      pressed = 0;
      held = 0;
      released = 0;
   }

   // A scene's director track turns the player's keys off (false: update() reads them as
   // up) and on again (true)
   public static void setEnabled(boolean on) {
      enabled = on;
   }
}
