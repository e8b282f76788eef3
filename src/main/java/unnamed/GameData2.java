package unnamed;

import game.CGame;
import game.GameUtils;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The game's tables: actor templates and types, animations, scripts, choices and text styles. The
 * loaders fill them from the data files, all big-endian:
 * <p>
 * /bin/tables.bin (loadTables): s2 T; T x {s2 classId; s2 kind (animation); s2 typeFlags; s2
 * frameLimit} per actor type; s2 publicAnimId; s2 portraitAnimation; s2 L; L x {s2 n; n x s2
 * animation id} levelAnimations; s2 S; S x {s2 2; s2 colour index; s2 font} textStyles; s2 C; C x
 * s4 rgb GameData.colors. animationCount and the number of sheets are the two counts at the head
 * of /bin/animation.mp3.
 * <p>
 * /bin/level&lt;N&gt;.bin (loadLevel): u1 flags; s2 A; A x {s2 n; n x s2 field} actor templates;
 * s2 S; S x {s2 length; s2 a; a x s2 actor id; a x {s2 k; k x 9-byte key}} scripts.
 * <p>
 * /bin/texts.bin (loadTexts): s2 K; K x UTF GameData.softkeyLabels; s2 C; C x {UTF text; s2 m; m x
 * s2 marks (triples: char index, kind, argument); s2 o; o x UTF option} the choices.
 */
public final class GameData2 {
   private static GameData2 instance;
   // actor templates of the level: record of actor id at actorDataOffsets[id], field i at + i
   public static int actorCount;
   public static short[] actorData;
   public static short[] actorDataOffsets;
   // per actor type: class code, animation table, type flags, frame limit
   public static short[] classIds;
   public static short[] kinds;
   public static short[] typeFlags;
   public static int[] frameLimits;
   public static int animationCount;
   public static Animation2[] animations;
   public static SpriteFrame[] animationImages;
   // animation ids used by each level
   public static short[][] levelAnimations;
   public static Animation2[] menuAnimations;
   public static SpriteFrame[] menuImages;
   public static short portraitAnimation;
   // the shared animation of the actors' emote overlays
   public static short publicAnimId;
   public static int scriptCount;
   public static short[] scriptActorCounts;
   public static short[][] scriptActors;
   public static short[] scriptLengths;
   // per script and track: 9-byte keys
   public static byte[][][] sceneTracks;
   public static Object levelTable;
   public static String[] choiceTexts;
   public static short[][] choiceMarks;
   public static String[][] choiceOptions;
   public static int[] choiceAnswers;
   // per style: colour index, font
   public static short[][] textStyles;
   // mode bits of the level: 2 and 4 draw a parallax background
   public static byte flags;

   public static GameData2 getInstance() {
      if (instance == null) {
         // Created on the first call and kept from then on.
         instance = new GameData2();
      }
      return instance;
   }

   public static void init() {
      FlyerData.load();
   }

   // s2 n; n x s2
   static short[] readShorts(DataInputStream in) throws IOException {
      // A negative count throws NegativeArraySizeException.
      short[] values = new short[in.readShort()];
      for (int i = 0; i < values.length; i++) {
         values[i] = in.readShort();
      }
      return values;
   }

   private static short[][] readTable(DataInputStream in) throws IOException {
      short[][] table = new short[in.readShort()][];
      for (int i = 0; i < table.length; i++) {
         table[i] = readShorts(in);
      }
      return table;
   }

   public static void loadTables() {
      try {
         DataInputStream in = new DataInputStream(GameUtils.openResource("/bin/animation.mp3"));
         // Only the two counts are read; both arrays start with null entries.
         animationCount = in.readShort();
         animationImages = new SpriteFrame[in.readShort()];
         animations = new Animation2[animationCount];
         in.close();
         in = new DataInputStream(GameUtils.openResource("/bin/tables.bin"));
         int types = in.readShort();
         classIds = new short[types];
         kinds = new short[types];
         typeFlags = new short[types];
         frameLimits = new int[types];
         for (int i = 0; i < types; i++) {
            classIds[i] = in.readShort();
            kinds[i] = in.readShort();
            typeFlags[i] = in.readShort();
            // Read as a signed short, so a limit above 32767 comes out negative.
            frameLimits[i] = in.readShort();
         }
         publicAnimId = in.readShort();
         portraitAnimation = in.readShort();
         levelAnimations = readTable(in);
         textStyles = readTable(in);
         // Replaces GameData's built-in colours with the file's list.
         GameData.colors = new int[in.readShort()];
         for (int i = 0; i < GameData.colors.length; i++) {
            GameData.colors[i] = in.readInt();
         }
         in.close();
      } catch (Exception e) {
         // Any failure is only printed; fields read before it keep their new values, the rest
         // their old ones.
         e.printStackTrace();
      }
   }

   public static void loadTexts() {
      try {
         DataInputStream in = new DataInputStream(GameUtils.openResource("/bin/texts.bin"));
         // Replaces the built-in soft key labels.
         GameData.softkeyLabels = new String[in.readShort()];
         for (int i = 0; i < GameData.softkeyLabels.length; i++) {
            GameData.softkeyLabels[i] = in.readUTF();
         }
         int count = in.readShort();
         choiceTexts = new String[count];
         choiceMarks = new short[count][];
         choiceOptions = new String[count][];
         // The file holds no answers, so every entry starts at 0.
         choiceAnswers = new int[count];
         for (int i = 0; i < count; i++) {
            choiceTexts[i] = in.readUTF();
            choiceMarks[i] = readShorts(in);
            choiceOptions[i] = new String[in.readShort()];
            for (int j = 0; j < choiceOptions[i].length; j++) {
               choiceOptions[i][j] = in.readUTF();
            }
         }
         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void loadLevel(int levelId) {
      try {
         DataInputStream in = new DataInputStream(
               GameUtils.openResource("/bin/level" + levelId + ".bin"));
         // Read as a signed byte.
         flags = in.readByte();
         short[][] records = readTable(in);
         actorCount = records.length;
         actorDataOffsets = new short[actorCount];
         int size = 0;
         // Records are packed back to back: lengths 3 and 5 give offsets 0 and 3 and a size of 8.
         for (int i = 0; i < actorCount; i++) {
            // Offsets are shorts, so they stay correct only while the total is below 32768.
            actorDataOffsets[i] = (short) size;
            size += records[i].length;
         }
         actorData = new short[size];
         for (int i = 0; i < actorCount; i++) {
            System.arraycopy(records[i], 0, actorData, actorDataOffsets[i], records[i].length);
         }
         // initLevel keeps one slot and one region mask per actor template
         CGame.actorSlots = new short[actorCount];
         CGame.actorMasks = new long[actorCount];
         scriptCount = in.readShort();
         scriptLengths = new short[scriptCount];
         scriptActorCounts = new short[scriptCount];
         scriptActors = new short[scriptCount][];
         sceneTracks = new byte[scriptCount][][];
         for (int i = 0; i < scriptCount; i++) {
            scriptLengths[i] = in.readShort();
            scriptActorCounts[i] = in.readShort();
            scriptActors[i] = new short[scriptActorCounts[i]];
            for (int j = 0; j < scriptActorCounts[i]; j++) {
               scriptActors[i][j] = in.readShort();
            }
            sceneTracks[i] = new byte[scriptActorCounts[i]][];
            for (int j = 0; j < scriptActorCounts[i]; j++) {
               // Each key is 9 bytes, so a count of 4 reads 36 bytes.
               sceneTracks[i][j] = new byte[in.readShort() * 9];
               // A file that ends early throws EOFException here, which the catch prints.
               in.readFully(sceneTracks[i][j]);
            }
         }
         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
