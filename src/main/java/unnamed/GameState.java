package unnamed;

import game.CGame;
import game.GameUtils;

import java.io.DataInputStream;

/**
 * The event interpreter of a level: dialogs, choices, camera pans, cut-scenes, rewards, tasks and
 * doors. An actor whose template field 5 holds an event id starts that event once, when the player
 * touches the actor's trigger rectangle (template fields 10-13) and the event's condition holds.
 * CGame then runs updateEvents in state 16 each frame; it runs commands until one opens a state
 * (which comes back to 16) or ends the event.
 * <p>
 * /bin/event&lt;N&gt;.bin (loadLevel(N)), big-endian:
 * s2 D; D x {UTF text; s2 m; m x s2 marks (triples: char index, kind, argument)} dialogTexts and
 * dialogMarks (rewards take their text from here too);
 * s2 T; T x {UTF title; UTF description; UTF goal} taskTexts (title, description pairs) and
 * ItemTable.entries (goal: its digits are the task's kill goal);
 * s2 E; E x {s2 item; s2 count; s2 c; c x {s2 n; n x s2 command}} events: each starts only while
 * itemCounts[item] &gt;= count (item -1: always), then runs its commands from the first.
 * <p>
 * Commands, {op, arguments}: 0 end: back to play. 1 dialog {text, speaker actor id, portrait
 * action (-1 none), side (0 left, 1 right), type (0-3)}: state 15. 2 choice {choice}: state 18.
 * 3 {choice, answer, target}: goes on at command target unless the choice's answer is this one.
 * 4 {target}: goes on at command target. 5 camera pan {x, y, speed (8.8 px a frame)}: state 17.
 * 6 cut-scene {actor id}: the script that holds this actor, owned by it, in state 19. 7 reward
 * {text, left image, right image (/bin/reward&lt;n&gt;.png)}: state 31. 8 task {task, state (1
 * active, 2 done)}. 9 bonus {count}: the score tally of count x 100. 10 door {level, x, y, facing}:
 * changeLevel, load mode 2. 11 {state}: opens the state and ends the event (20 the task page, 28
 * the ending). 12 countdown {seconds (0 stops it)}. 13 charge tip {x (-1 none)}: passing x opens
 * charge screen 1 (CGame.tipArmed, tipTriggerX). 14 screen {0 plain, 1 flashing, 2 dark}. 15
 * countdown frozen {0 no, 1 yes}.
 */
public final class GameState {
   /**
    * Set when an event starts.
    */
   public static boolean eventRunning;
   // the level's events: per event {condition}, then its commands
   public static Object eventData;
   public static Object eventTargets;
   /**
    * The actor whose trigger started the running event.
    */
   public static Actor eventActor;
   public static String[] dialogTexts;
   // per dialog: triples of char index, kind, argument
   public static short[][] dialogMarks;
   // pairs of title and description
   public static String[] taskTexts;
   // 1: the task is active, 2: done
   public static int[] taskStates;
   public static int[] itemCounts;
   public static int[] itemKinds;
   // actors still running a cue or a slide that an event waits for
   public static int cueCount;
   public static int slideCount;
   // the running event and its next command; -1: none
   private static int event = -1;
   private static int next;

   /** The item table: 18 counters; item 17 counts the kills toward a task's goal, per level (kind 2). */
   public static void init() {
      taskStates = new int[0];
      itemCounts = new int[18];
      itemKinds = new int[18];
      itemKinds[17] = 2;
   }

   /**
    * Replaces the level's dialogs, tasks and events. A read error is printed, and eventData
    * changes only once every event has been read.
    */
   public static void loadLevel(int levelId) {
      // Drops the running event, because its index points into the old level's events.
      event = -1;
      try {
         DataInputStream in = new DataInputStream(GameUtils.openResource("/bin/event" + levelId + ".bin"));
         dialogTexts = new String[in.readShort()];
         dialogMarks = new short[dialogTexts.length][];
         for (int i = 0; i < dialogTexts.length; i++) {
            dialogTexts[i] = in.readUTF();
            dialogMarks[i] = GameData2.readShorts(in);
         }
         int tasks = in.readShort();
         // There are two texts per task: the title at 2i and the description at 2i+1, so task 3
         // uses 6 and 7.
         taskTexts = new String[tasks * 2];
         taskStates = new int[tasks];
         ItemTable.entries = new ItemTable.Entry[tasks];
         for (int i = 0; i < tasks; i++) {
            taskTexts[i * 2] = in.readUTF();
            taskTexts[i * 2 + 1] = in.readUTF();
            ItemTable.entries[i] = new ItemTable.Entry();
            ItemTable.entries[i].text = in.readUTF();
         }
         short[][][] events = new short[in.readShort()][][];
         for (int i = 0; i < events.length; i++) {
            short[] condition = {in.readShort(), in.readShort()};
            // One slot more than the commands: index 0 holds the condition {item, count}, so
            // command k sits at index k+1.
            events[i] = new short[in.readShort() + 1][];
            events[i][0] = condition;
            for (int j = 1; j < events[i].length; j++) {
               events[i][j] = GameData2.readShorts(in);
            }
         }
         eventData = events;
         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Runs the event's commands in state 16 until one opens another state.
    */
   public static void updateEvents() {
      // With no running event the loop is skipped and play resumes.
      short[][] commands = event < 0 ? null : ((short[][][]) eventData)[event];
      while (commands != null && next < commands.length) {
         // next moves on before the command runs, so a state that returns to 16 resumes at the
         // following command.
         short[] c = commands[next++];
         switch (c[0]) {
            case 1:
               CGame.dialogId = c[1];
               CGame.speakerId = c[2];
               CGame.portraitAction = c[3];
               CGame.speakerSide = c[4];
               CGame.dialogType = c[5];
               CGame.setState(15);
               return;
            case 2:
               CGame.choiceId = (byte) c[1];
               CGame.setState(18);
               return;
            case 3:
               // Targets count commands from 0 after the condition, so target 2 is array index 3.
               if (GameData2.choiceAnswers[c[1]] != c[2]) {
                  next = c[3] + 1;
               }
               break;
            case 4:
               next = c[1] + 1;
               break;
            case 5:
               // Pan targets are 8.8 fixed point: x 100 becomes 25600.
               CGame.panTargetX = c[1] << 8;
               CGame.panTargetY = c[2] << 8;
               CGame.panSpeed = c[3];
               CGame.setState(17);
               return;
            case 6:
               CGame.getActor(c[1]).triggerScene();
               CGame.setState(19);
               return;
            case 7:
               CGame.rewardText = dialogTexts[c[1]];
               CGame.rewardLeft = GameUtils.loadImage("reward" + c[2]);
               CGame.rewardRight = GameUtils.loadImage("reward" + c[3]);
               CGame.setState(31);
               return;
            case 8:
               taskStates[c[1]] = c[2];
               CGame.killGoal = 0;
               break;
            case 9:
               // This opens no state, so the next call goes on with the following command.
               CGame.bonusTarget = c[1];
               CGame.scoreShown = true;
               return;
            case 10:
               // Cleared first so that no later command of this event runs in the new level.
               event = -1;
               CGame.changeLevel(c[1], c[2], c[3], c[4], true);
               return;
            case 11:
               // Cleared first so that coming back to 16 does not resume this event.
               event = -1;
               CGame.setState(c[1]);
               return;
            case 12:
               // Seconds to milliseconds: 30 gives 30000, and 0 stops the countdown.
               CGame.timer = c[1] * 1000;
               CGame.timerRunning = c[1] > 0;
               break;
            case 13:
               // x -1 disarms the tip.
               CGame.tipArmed = c[1] >= 0;
               CGame.tipTriggerX = c[1] << 8;
               break;
            case 14:
               CGame.flashScreen = c[1] == 1;
               CGame.darkScreen = c[1] == 2;
               break;
            case 15:
               CGame.timerFrozen = c[1] != 0;
               break;
            default:
               // There is no case 0, so op 0 and any unknown op both end the loop here.
               commands = null;
               break;
         }
      }
      // Reached on op 0, after the last command, or with no event; state 4 returns to play.
      event = -1;
      CGame.setState(4);
   }

   /**
    * Called for each actor that (re)starts. Nothing to keep: an actor's event is its template
    * field 5, which trackActor clears when the event starts, so a restarted actor keeps it done.
    */
   public static void registerActor(Actor actor) {
   }

   /** Starts the actor's event when the player touches its trigger and the condition holds. */
   public static void trackActor(Actor actor) {
      short[][][] events = (short[][][]) eventData;
      // moveDir serves as the actor's event index here; the event starts only while the player
      // touches the actor.
      if (events == null || actor.moveDir >= events.length || CGame.player == null || !actor.isInRangeOf(CGame.player)) {
         return;
      }
      short[] condition = events[actor.moveDir][0];
      // Item -1 sets no condition; otherwise the item's count must reach the given count.
      if (condition[0] >= 0 && itemCounts[condition[0]] < condition[1]) {
         return;
      }
      event = actor.moveDir;
      // Index 0 is the condition, so commands start at 1.
      next = 1;
      // an event runs once in a level load
      actor.writeStat((short) 5, -1);
      // moveDir -1 stops this actor from starting the event again.
      actor.moveDir = -1;
      actor.talking = true;
      eventActor = actor;
      eventRunning = true;
      CGame.setState(16);
   }

   /** The active actor with this template id, or null. */
   public static Actor findSpeaker(short actorId) {
      // A negative slot marks a template id with no active actor.
      if (actorId < 0 || CGame.actorSlots == null || actorId >= CGame.actorSlots.length || CGame.actorSlots[actorId] < 0) {
         return null;
      }
      return CGame.actors[CGame.actorSlots[actorId]];
   }

   public static int activeTaskIndex() {
      // The first task in state 1, or -1 if no task is active.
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
