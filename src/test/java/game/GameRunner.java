package game;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Assert;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import unnamed.InputState;
import unnamed.PlayerCharacter;
import unnamed.SaveFlags;

/**
 * Runs the game headless for tests: MicroEmulator's device, a small launcher that answers the
 * MIDlet (application properties, platform requests, RMS in memory, notifyDestroyed), one CMIDlet
 * and the CGame that its startApp builds. The canvas's own loop thread is stopped at once; step()
 * does what one pass of CGame.run does (InputState.update, then paint) on a 400x240 image.
 */
final class GameRunner {
   /**
    * These are read through getAppProperty, so tests set them before the game starts.
    */
   static final Properties appProperties = new Properties();
   static final List<String> platformRequests = new ArrayList<>();
   /**
    * This counts notifyDestroyed calls; start sets it back to 0.
    */
   static int destroyed;
   static CGame game;
   static Image screen;
   private static CMIDlet midlet;
   private static MIDletContext context;

   private GameRunner() {
   }

   /** MicroEmulator's device, the launcher and the MIDlet; once. */
   static void setUp() throws IOException {
      // DeviceFactory and MIDletBridge hold the device and emulator statically, so they are built
      // once for all tests.
      if (midlet != null) {
         return;
      }
      EmulatorContext emulatorContext = new EmulatorContext() {
         private final InputMethod inputMethod = new J2SEInputMethod();
         private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
         private final FontManager fontManager = new J2SEFontManager();

         public DisplayComponent getDisplayComponent() {
            // With no display component nothing is shown; the game paints only to screen.
            return null;
         }

         public InputMethod getDeviceInputMethod() {
            return inputMethod;
         }

         public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
         }

         public FontManager getDeviceFontManager() {
            return fontManager;
         }

         public InputStream getResourceAsStream(String name) {
            return GameRunner.class.getResourceAsStream(name);
         }

         public boolean platformRequest(String url) {
            return false;
         }
      };
      DeviceFactory.setDevice(DeviceImpl.create(emulatorContext, GameRunner.class.getClassLoader(),
            DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
      MIDletBridge.setMicroEmulator(new MicroEmulator() {
         private final RecordStoreManager records = new MemoryRecordStoreManager();

         public RecordStoreManager getRecordStoreManager() {
            return records;
         }

         public Launcher getLauncher() {
            return null;
         }

         public String getAppProperty(String key) {
            return appProperties.getProperty(key);
         }

         public InputStream getResourceAsStream(String name) {
            return GameRunner.class.getResourceAsStream(name);
         }

         public void notifyDestroyed(MIDletContext destroyedContext) {
            destroyed++;
         }

         public void destroyMIDletContext(MIDletContext destroyedContext) {
         }

         public int checkPermission(String permission) {
            // The value 1 grants every permission the MIDlet asks for.
            return 1;
         }

         public boolean platformRequest(String url) {
            platformRequests.add(url);
            // The URL is recorded. Returning false tells the MIDlet it need not exit for the
            // request.
            return false;
         }
      });
      midlet = new CMIDlet();
      context = MIDletBridge.getMIDletContext();
      MIDletBridge.setCurrentMIDlet(midlet);
      // This size matches the tap coordinates that the tests use.
      screen = Image.createImage(400, 240);
   }

   /** The game at its logo (state 0): built on the first call, reopened after an exit. */
   static CGame start() throws Exception {
      if (game == null) {
         setUp();
         // The instance and context must be registered before the constructor runs, because it
         // starts the MIDlet's loop.
         CMIDlet.instance = midlet;
         MIDletBridge.registerMIDletContext(context);
         // With running false the loop thread that the constructor starts ends at once, through
         // destroyApp.
         CGame.running = false;
         game = new CGame();
         // The loop's end clears CMIDlet.instance. Waiting for that ensures no second thread steps
         // the game alongside the test.
         while (CMIDlet.instance != null) {
            Thread.sleep(1);
         }
      }
      // the game's dice, seeded so that a run repeats
      Field random = GameUtils.class.getDeclaredField("random");
      random.setAccessible(true);
      random.set(null, new Random(1));
      // The loop's end cleared the instance, so it and the context are set again on every start.
      CMIDlet.instance = midlet;
      MIDletBridge.registerMIDletContext(context);
      CGame.running = true;
      destroyed = 0;
      platformRequests.clear();
      CGame.setState(0);
      return game;
   }

   /** From the logo past the sound prompt (no: sound off) to the main menu. */
   static void toMenu() {
      // State 22 is the sound prompt; the right soft key answers no.
      stepUntil(22, 5000);
      press(-7);
      step(1);
   }

   /**
    * From the menu (sound off) through the story and the loading screen into level 0; over a save,
    * yes on the overwrite prompt.
    */
   static PlayerCharacter newGame() {
      // The menu takes keys only from its second frame on.
      step(1);
      boolean saved = SaveFlags.hasSave();
      press(-5);
      // Over a save, fire keeps the menu (state 2) with its overwrite prompt; up then fire answers
      // yes.
      if (saved) {
         Assert.assertEquals(2, CGame.state);
         press(-1);
         press(-5);
      }
      // State 27 is the story, '#' skips it to loading (3), and loading ends in play (4).
      Assert.assertEquals(27, CGame.state);
      press('#');
      Assert.assertEquals(3, CGame.state);
      // Loading runs on its own thread, so the limit is in milliseconds rather than frames.
      stepUntil(4, 20000);
      return CGame.player;
   }

   static void waitFor(String what, BooleanSupplier done) {
      // The wait gives up after 3000 frames and fails with its description.
      for (int frame = 0; !done.getAsBoolean(); frame++) {
         if (frame >= 3000) {
            throw new AssertionError(what);
         }
         step(1);
      }
   }

   /**
    * The game closed and started again: the statics that a new process would start with come
    * back (those that the save restores), and a new CGame reads the record store, which stays.
    */
   static CGame restart() throws Exception {
      setUp();
      CGame.player = null;
      // These are the values the statics hold in a new process; the save restores them on
      // continue.
      CGame.levelId = 8;
      CGame.highScores = new int[6];
      CGame.highScoreNames = new String[6];
      PlayerCharacter.ammo = new int[]{15, 0, 0, 0};
      PlayerCharacter.spareMagazines = new int[]{1, 2, 1};
      SmsRewardScreen.tipsShown = new boolean[3];
      game = null;
      return start();
   }

   /** The game's first start: no save, and the statics of a new process. */
   static CGame fresh() throws Exception {
      dropSave();
      return restart();
   }

   /** No save: the record store is dropped. */
   static void dropSave() throws Exception {
      setUp();
      try {
         // Deleting the store is what makes SaveFlags.hasSave report no save.
         RecordStore.deleteRecordStore("CS_GAME");
      } catch (RecordStoreNotFoundException e) {
         // there was none
      }
   }

   static void step(int frames) {
      Graphics g = screen.getGraphics();
      for (int frame = 0; frame < frames; frame++) {
         // Input is updated before the paint, in the same order as CGame.run.
         InputState.update();
         game.paint(g);
      }
   }

   /** Steps until the game is in the state; fails after the time limit (loading has a thread). */
   static void stepUntil(int state, long millis) {
      long end = System.currentTimeMillis() + millis;
      while (CGame.state != state) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("state " + CGame.state + ", expected " + state);
         }
         step(1);
      }
   }

   /** A key pressed and let go between two frames. */
   static void press(int keyCode) {
      // Both the press and the release land before the frame, so the frame sees a one-frame press.
      game.keyPressed(keyCode);
      game.keyReleased(keyCode);
      step(1);
   }

   static void tap(int x, int y) {
      game.pointerPressed(x, y);
      step(1);
      // Unlike press, the release comes after the frame, so the pointer is down while the frame
      // runs.
      game.pointerReleased(x, y);
   }

   static void hold(int keyCode, int frames) {
      game.keyPressed(keyCode);
      step(frames);
      game.keyReleased(keyCode);
      // The extra frame lets the game see the release.
      step(1);
   }
}
