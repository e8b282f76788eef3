package unnamed;

import game.CMIDlet;

import javax.microedition.lcdui.Display;

/** Vibration of the device: firing the heavier guns, explosions. */
public final class Rumble {
   private static long end;

   private Rumble() {
   }

   /** Vibrates for ms milliseconds; kind 2 is a shot, 3 an explosion. */
   public static void start(int kind, int ms) {
      // end is kept even without a display, so remaining() counts down either way.
      end = System.currentTimeMillis() + ms;
      if (CMIDlet.instance != null) {
         Display.getDisplay(CMIDlet.instance).vibrate(ms);
      }
   }

   /** Milliseconds still to go, 0 when still. */
   public static int remaining() {
      // Clamped at 0 once the time is past.
      return (int) Math.max(0L, end - System.currentTimeMillis());
   }
}
