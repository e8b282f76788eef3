package unnamed;

import game.CGame;

/** The event interpreter of a level: dialogs, tasks and items, cues and slides. */
public final class GameState {
   public static boolean eventRunning;
   public static Object eventData;
   public static Object eventTargets;
   public static Actor eventActor;
   public static String[] dialogTexts;
   // per dialog: triples of char index, kind, argument
   public static short[][] dialogMarks;
   // pairs of title and description
   public static String[] taskTexts;
   // 1: the task is active
   public static int[] taskStates;
   public static int[] itemCounts;
   public static int[] itemKinds;
   // actors still running a cue or a slide that an event waits for
   public static int cueCount;
   public static int slideCount;

   // events: the task and item tables; empty until they are read
   public static void init() {
      taskStates = new int[0];
      itemCounts = new int[0];
      itemKinds = new int[0];
   }

   // events: the level's events, dialogs, tasks and items
   public static void loadLevel(int levelId) {
   }

   // events: runs the events and picks the next state
   public static void updateEvents() {
   }

   // events: an actor that takes part in events
   public static void registerActor(Actor actor) {
   }

   // events: starts the event of an actor
   public static void trackActor(Actor actor) {
   }

   /** The active actor with this template id, or null. */
   public static Actor findSpeaker(short actorId) {
      if (actorId < 0 || CGame.actorSlots == null || actorId >= CGame.actorSlots.length || CGame.actorSlots[actorId] < 0) {
         return null;
      }
      return CGame.actors[CGame.actorSlots[actorId]];
   }

   public static int activeTaskIndex() {
      for (int task = 0; task < taskStates.length; task++) {
         if (taskStates[task] == 1) {
            return task;
         }
      }
      return -1;
   }

   public static boolean cuesPending() {
      return cueCount > 0;
   }

   public static boolean slidesPending() {
      return slideCount > 0;
   }
}
