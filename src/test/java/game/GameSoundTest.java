package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import java.lang.reflect.Field;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.SoundManager;

public class GameSoundTest {
   private static Object read(Class<?> owner, String name) throws Exception {
      Field field = owner.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(null);
   }

   // MicroEmulator keeps a player in its list of players, with its audio line, until it is closed;
   // stop leaves it there. The harness's first MIDlet closed the players that the start loaded, so
   // slot 1's is loaded again as the start loads it.
   @Test
   public void levelMusicClosesThePlayerItReplaces() throws Exception {
      GameRunner.fresh();
      Player[] players = (Player[]) read(SoundManager.class, "players");
      // Nulling slot 1 makes preloadSounds load it again, as the first start does.
      players[1] = null;
      SoundManager.preloadSounds();
      Player replaced = players[1];
      GameRunner.stepUntil(22, 5000);
      GameRunner.press(-6);
      try {
         GameRunner.newGame();
      } finally {
         // The finally block turns sound off again even when newGame fails, so the other tests run
         // silent.
         SoundManager.enabled = false;
      }
      assertNotSame(replaced, players[1]);
      // MicroEmulator's own list shows whether the replaced player was closed rather than only
      // stopped.
      assertFalse(((List<?>) read(MIDletBridge.class, "players")).contains(replaced));
   }
}
