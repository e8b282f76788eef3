package unnamed;

/**
 * The game's tables: actor templates and types, animations, scripts, choices and text styles. The
 * loaders fill them from the data files.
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
         instance = new GameData2();
      }
      return instance;
   }

   public static void init() {
      FlyerData.load();
   }

   // play: the global tables (types, animation count and ids per level, text styles), format to be decided
   public static void loadTables() {
   }

   // events: the texts (choices), format to be decided
   public static void loadTexts() {
   }

   // play: the level's actor templates, scripts and flags; it also sizes CGame.actorSlots and actorMasks
   public void loadLevel(int levelId) {
   }
}
