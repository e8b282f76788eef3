/*
 * Runs the whole game as one full-screen canvas driven by an integer state machine. The thread
 * started at the end of the constructor loops about every 60 ms: it updates InputState, repaints
 * and waits. paint then dispatches on state to a tick step and, when the tick left the state
 * unchanged, a draw step. setState frees what the old state held and sets up the new one. Actors
 * live in a fixed 150-slot pool threaded into an active list and a free list, which updateActors
 * fills and drains as the camera view moves, while key and touch callbacks both end in InputState
 * key bits.
 */
package game;

import com.letang.framework.plugin.cz.LTCharge;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import lt.fenrania.qq.QQSMS;

import unnamed.Actor;
import unnamed.ActorLayer;
import unnamed.Animation2;
import unnamed.AnimationBase;
import unnamed.AnimationPlayer;
import unnamed.BulletManager;
import unnamed.Camera;
import unnamed.Enemy;
import unnamed.GameData;
import unnamed.GameData2;
import unnamed.GameState;
import unnamed.SpriteFrame;
import unnamed.InputState;
import unnamed.ItemTable;
import unnamed.LineTrace;
import unnamed.TileMap;
import unnamed.PanelManager;
import unnamed.PauseScreen;
import unnamed.PlayerCharacter;
import unnamed.ScriptedActor;
import unnamed.RegionRenderer;
import unnamed.SaveFlags;
import unnamed.SoundManager;
import unnamed.TextRenderer;
import unnamed.TileMapRenderer;
import unnamed.TurretActor;

public class CGame extends Canvas implements Runnable, PlayerListener {
    /**
     * Full value of the first bar drawn by drawBar. drawHud shows that bar only while
     * showHealthBar is set and state is 4, with healthBarValue as the filled part.
     */
    public static int healthBarMax;
    /**
     * Full value of the second bar, shown with secondBarValue while showSecondBar is set.
     * updateActors clears that flag when a class 201 actor is released.
     */
    public static int secondBarMax;
    private static Image musicPromptImage;
    private static boolean resumeEvent;
    /**
     * Zeroed by every setState call; tickAbout adds 2 per frame.
     */
    private static int stateTicks;
    private static Image pauseImage;
    /**
     * Frames spent in the logo state. drawLogo shows the plain background for the first 40, and
     * tickLogo moves to state 22 once the count passes 85.
     */
    private static int logoTicks;
    private static Image backMenuImage;
    /**
     * Size of the wave image, which is also the size of waveBuffer; drawLogo refills the buffer
     * from the image in three-pixel strips every frame.
     */
    private static int waveWidth;
    private static Image giftImage;
    private static int waveHeight;
    private static Image giftImageLit;
    /**
     * Offset of the strip drawLogo is copying, recomputed per strip from a sine of the row and of
     * waveFrame.
     */
    private static int waveShift;
    /**
     * Highlighted row of the four-entry pause menu. tickPause wraps it over 0 to 3 and maps those
     * rows to states 4, 9, 21 and 99; enterMenu sets it to 1.
     */
    private static int pauseSelection;
    /**
     * Progress counter of level loading. setState(3) zeroes it, each loadNextStep call does the
     * work tied to the current value and adds one, and tickLoading finishes once it reaches 100.
     */
    private static int loadStep;
    /**
     * Shown as the percentage on the loading screen. tickLoading adds one per frame, so loading
     * lasts at least 100 frames even when loadStep gets there sooner.
     */
    private static int loadPercent;
    /**
     * Per-frame camera motion of a pan in 1/256 pixel units: panSpeed split along the angle to the
     * target.
     */
    private static int panStepX;
    private static int panStepY;
    private static Image upImage;
    /**
     * Current pan centre in 1/256 pixel units; tickCameraPan shifts it right by 8 bits before
     * moving the camera.
     */
    private static int panX;
    private static Image jumpImage;
    private static int panY;
    private static Image attackImage;
    /**
     * Frames left in a pan. setState(17) sets it to the distance in pixels over the speed in
     * pixels, and tickCameraPan counts it down to 0.
     */
    private static int panSteps;
    private static Image throwImage;
    private static Image throwPressedImage;
    private static Image noSkillImage;
    /**
     * Number of six-line pages of the loading tip. drawLoading recomputes it each frame, and
     * tickHelp uses it as the upper bound of page.
     */
    private static int tipPages;
    private static Image skillReadyImage;
    private static Image skillImage;
    /**
     * Frame counter for the white flash in play on levels up to 5; paint wraps it back to 1 at
     * 260.
     */
    private static int flashTicks;
    private static Image pistolImage;
    /**
     * White frames drawn in the current flash; the flash stops after the third.
     */
    private static int flashCount;
    private static Image secondGunImage;
    private static Image secondGunActiveImage;
    /**
     * Cycles 0 to 5 while the gift button is enabled. Values under 3 show the lit image, so the
     * button blinks with a six-frame period.
     */
    private static int giftBlink;
    private static Image thirdGunImage;
    /**
     * Becomes 1 once the reload sound of the current reload has played. A tap on the attack button
     * sets it back to 0 before the shot sound, so each reload plays its sound once.
     */
    private static int reloadSoundPlayed;
    private static Image thirdGunActiveImage;
    /**
     * Choice prompt shown by state 18. Its text, marks and options come from GameData2 tables at
     * this index, and tickChoice writes the answer to choiceAnswers at the same index.
     */
    public static byte choiceId;
    /**
     * Current screen of the state machine. Change it through setState so the exit and entry work
     * runs; paint compares it after each tick to decide whether to draw.
     */
    public static int state;
    /**
     * Set to the current time when a level is initialised. Leaving the pause state adds the paused
     * span to it, so paused time is not counted from this start.
     */
    private static long playTime;
    private static AnimationPlayer portrait;
    public static Actor scriptActor;
    public static DirectGraphics directGraphics;
    public static Graphics screen;
    public static Image digitsLarge;
    public static PlayerCharacter player;
    public static TileMapRenderer level;
    /**
     * Layout of dialog state 15. Types 0, 2 and 3 use the bottom box and type 1 the mid-screen
     * box; type 2 also turns its pages by itself in tickDialog.
     */
    public static short dialogType;
    /**
     * For each actor id, the cell mask that regionMask gives for the actor's template bounds.
     * initLevel fills it, and updateActors tests it against the camera mask.
     */
    public static long[] actorMasks;
    public static Image[] hudImages;
    /**
     * Maps an actor id to its pool slot, or to -1 while the actor is not active. activateActor and
     * releaseActor keep it in step with the lists.
     */
    public static short[] actorSlots;
    /**
     * drawGame counts it per frame; every 100 frames the player's stats[3] rises by one toward
     * stats[4].
     */
    private static int regenTicks;
    private static Image itemImage;
    /**
     * Colour the dialog text starts with. tickDialog sets it to savedColor on a page turn, so a
     * style change carries over to the next page.
     */
    private static int textColor;
    private static Image itemPressedImage;
    /**
     * Colour in effect after the last drawn dialog character, read back from the Graphics at the
     * end of drawDialogText.
     */
    private static int savedColor;
    private static Image bloodImage;
    /**
     * Start index of the page being drawn in the current dialog or choice text. The draw loops
     * pull textEnd back to where the text stops fitting, and the tick methods start the next page
     * there.
     */
    private static int textStart;
    private static Image digitsSmall;
    private static int textEnd;
    private static Image gemImage;
    /**
     * Frames since the last page turn of a type 2 dialog; past 18, tickDialog injects the 0x4000
     * key bit.
     */
    private static int autoTicks;
    private static Image gemImage2;
    /**
     * Highlighted option of the menu in use. State 100 also reads the values -5 and 2 from it to
     * pick which external screen to open.
     */
    private static int selection;
    private static Image faceImage;
    private static Image countDigits;
    private static Image countDigits2;
    private static Image statsImage;
    private static Image storyFrame;
    private static Image story11;
    private static Image story12;
    private static Image story21;
    private static Image story22;
    /**
     * Head of the free list of pool slots, -1 when the pool is full. activateActor takes slots
     * from here and releaseActor pushes them back.
     */
    private static int freeSlot;
    private static Image continueImage;
    /**
     * Player tile position and facing for the level that changeLevel loads; tickLoading's mode 2
     * places the player with them.
     */
    private static int savedX;
    private static int savedY;
    private static int savedFacing;
    private static int taskIndex;
    /**
     * What tickLoading does once loading ends: 0 starts a fresh game, 1 restores the saved game, 2
     * continues after changeLevel.
     */
    private static byte loadMode;
    /**
     * The state before the last setState call. Back actions use it to return to the screen that
     * opened the current one.
     */
    public static int previousState;
    /**
     * Time the pause state was entered; leaving that state adds the elapsed span to playTime.
     */
    private static long pauseStart;
    private static AnimationPlayer screenAnimation;
    private static Actor speaker;
    private static Graphics waveGraphics;
    public static Image rewardBackground;
    public static short speakerId;
    public static boolean tipArmed;
    public static Image[] borderImages;
    /**
     * Marks of the current dialog text, stored as triples of text index, mark kind and argument,
     * which drawDialogText matches per character.
     */
    private static short[] dialogMarks;
    /**
     * Rows of the option list shown at once. tickChoice moves optionScroll so the selection stays
     * inside this window.
     */
    private static byte visibleOptions;
    private static String dialogText;
    public static Image rewardLeft;
    public static short speakerSide;
    public static boolean grenadeBonus;
    /**
     * Box of the dialog text as {0, x, y, width, height}. The draw loops read x, y and width from
     * indices 1 to 3 to place and wrap the text; index 0 is not read here.
     */
    private static int[] dialogBox;
    public static Image[] leftEdges;
    private static short[] choiceMarks;
    /**
     * Total options of the current menu, set together with visibleOptions by setMenu.
     */
    private static byte optionCount;
    public static int panTargetX;
    private static String choiceText;
    public static Image rewardRight;
    public static short portraitAction;
    private static int[] optionBox;
    public static Image[] topEdges;
    /**
     * First option shown in the option window; setMenu resets it to 0.
     */
    private static byte optionScroll;
    public static int panTargetY;
    private static String resolvedText;
    private static Image menuOverlay;
    public static short dialogId;
    private static String[] lines;
    public static Image[] numberImages;
    public static int soundDelay;
    private static Image logoBackground;
    private static String[] options;
    private static Image[] arrows;
    public static int tipTriggerX;
    private static Image deleteImage;
    private static int[] levelAnimationIds;
    private static Image missionImage;
    /**
     * Cycles 0 to 99, advanced by drawMenu each frame.
     */
    private static short menuTicks;
    /**
     * Animation ids of the previous level, rebuilt at load step 1 just before those animations are
     * released.
     */
    private static int[] previousAnimations;
    public static int bonusTicks;
    private static Image waveImage;
    public static int deaths;
    private static Image logoImage;
    public static int difficulty;
    private static Image waveBuffer;
    /**
     * Frames the intro story runs: the wrapped line count times the line height, plus 450. It is
     * set when state 27 is entered.
     */
    private static short storyDuration;
    public static boolean showHealthBar;
    public static boolean showSecondBar;
    public static int mode;
    /**
     * Raw code of the last key pressed, 0 after a release. pointerDragged compares it so it does
     * not clear input while the same direction stays held.
     */
    public static int lastKey;
    /**
     * Set when continuing found no save. drawMenu shows the no-save banner until a key press
     * clears it.
     */
    private static boolean noSave;
    public static int throwDelay;
    private static Image onImage;
    /**
     * Set while the main menu asks whether to start over an existing save; drawMenu and tickMenu
     * then show and run the yes/no prompt.
     */
    private static boolean confirmNew;
    private static Image offImage;
    /**
     * Head of the active list of pool slots, -1 when no slot is active. The update and draw passes
     * walk nextActor from here.
     */
    public static int firstActive;
    private static Image gameOverImage;
    /**
     * Slot the active-list walks visit next. It is read before an actor's update so the walk
     * survives that actor being released; drawActors reuses it for the draw list.
     */
    public static int cursor;
    private static Image backgroundImage;
    /**
     * Index of the running cutscene script, -1 for none. scriptStep is the current step, -1 until
     * updateScript has set up the script's actors.
     */
    public static int script;
    private static Image exitImage;
    public static int scriptStep;
    private static Image yesImage;
    /**
     * Tick count of the running script. It advances three per step in both speed modes of
     * updateScript.
     */
    public static int scriptTicks;
    private static Image noImage;
    /**
     * Actor id that owns the running script; endScript despawns that actor if it is active.
     */
    public static int scriptOwner;
    private static Image speechImage;
    /**
     * Kills in this level, compared in drawHud with killGoal. startLevel zeroes both, and drawHud
     * refills killGoal from the active task's text while it is 0.
     */
    public static int kills;
    private static Image scoreImage;
    public static int killGoal;
    private static Image infiniteImage;
    public static int healthBarValue;
    private static Image menuSelected;
    public static int secondBarValue;
    private static Image menuNormal;
    public static boolean hideActors = false;
    // sound cues of the player's death (3 ready, 2 played) and hurt (0 ready, 1 played)
    public static int deathMusic = 3;
    public static int hurtSound;
    // the player's energy skill and weapon switch are running
    public static boolean energyActive;
    public static boolean weaponSwitching;
    // the music step that TradeScene and the scripted actors move on (5 to 4 or 2)
    public static int soundState;
    public static RegionRenderer regionRenderer = RegionDrawer.getInstance();
    public static GameData2 levelData = GameData2.getInstance();
    /**
     * Shared bullet manager that drawGame draws; updateWorld advances bullets through
     * BulletManager.updateAll.
     */
    public static BulletManager bullets = new BulletManager();
    /**
     * Template id the link layer is bound to, -1 when none. initLevel sets it from the first class
     * 200 template it meets.
     */
    private static short linkSource = -1;
    private static int waveFrame = 0;
    private static boolean menuIntro = false;
    private static Image arrowImage = null;
    private static Image helpImage = null;
    private static Image coverImage = null;
    /**
     * Row height of the selected-menu image strip and of the menu tap rows in pointerPressed; the
     * normal strip uses rows of 28.
     */
    private static int menuItemHeight = 35;
    private static short idleCounter = 0;
    /**
     * Seven main-menu labels. tickMenu maps index 0 to the story or the overwrite prompt, 1 to
     * loading the save, 2 to the external link call, and 3 to 6 to states 21, 9, 10 and 8.
     */
    private static String[] mainMenu = {"\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f",
            "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5173\u4e8e",
            "\u9000\u51fa\u6e38\u620f"};
    /**
     * Four labels that pauseSelection indexes.
     */
    private static String[] pauseMenu = {"\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u8bbe\u7f6e",
            "\u8fd4\u56de\u4e3b\u83dc\u5355"};
    private static String noSaveText = "\u6ca1 \u6709 \u5b58 \u6863\u3002";
    /**
     * Pan speed in 1/256 pixels per frame: 1280 is 5 pixels a frame. setState(17) puts it back to
     * 1280 when it is not positive.
     */
    public static int panSpeed = 1280;
    private static int spareTicks = 0;
    private static Image musicImage = null;
    /**
     * Loading-screen tips; setState(3) picks one at random and wraps it at 360 pixels.
     */
    private static String[] tips = {"\u5408\u7406\u7684\u5229\u7528\u5730\u5f62\u548c\u7075\u6d3b\u7684\u8dd1\u4f4d\u53ef\u4ee5\u6709\u6548\u5730\u8eb2\u907f\u654c\u4eba\u7684\u653b\u51fb",
            "\u95f8\u95e8\u9700\u8981\u627e\u5230\u5f00\u5173\u624d\u80fd\u5f00\u542f\uff0c\u65e0\u6cd5\u5f3a\u884c\u901a\u8fc7",
            "\u83b7\u5f97\u6025\u6551\u5305\u540e\uff0c\u53ef\u4ee5\u6062\u590d\u8840\u91cf"};
    private static int tipIndex = 0;
    private static int page = 0;
    private static boolean flashing = false;
    /**
     * Selected weapon, 0 to 2, indexing ammo and spareMagazines. Weapon 0 shows an infinite spare
     * count in the play HUD.
     */
    public static int currentWeapon = 0;
    /**
     * Weapons the player has. tickLoading resets this to weapon 0 alone at each level load.
     */
    public static boolean[] weaponsOwned = new boolean[3];
    private static Image hudPanel = null;
    private static Image iconImage = null;
    private static Image weaponsImage = null;
    private static Image weaponsImage2 = null;
    private static Image iconImage2 = null;
    private static Image largeNumbers = null;
    private static Image dangerImage = null;
    private static int dangerFrame = 0;
    /**
     * Countdown in milliseconds while timerRunning is set. drawGame subtracts 70 per frame unless
     * timerFrozen and moves to state 23 below zero; state 27 reuses it as a frame counter.
     */
    public static int timer = 0;
    public static boolean timerRunning = false;
    public static boolean timerFrozen = false;
    private static boolean timerBlink = true;
    /**
     * Counts up to bonusTarget, one per frame, for the bonus tally shown in the event state.
     */
    private static int bonusCounter = 0;
    /**
     * Frames that hit has been set; paint clears hit once this count passes 5.
     */
    private static int hitTicks = 0;
    public static boolean hit = false;
    /**
     * Touch buttons held in play. The pointer handlers set them, paint reads them to draw the
     * pressed images, and pointerReleased clears them.
     */
    private static boolean upPressed = false;
    private static boolean downPressed = false;
    private static boolean leftPressed = false;
    private static boolean rightPressed = false;
    private static boolean jumpLeftPressed = false;
    private static boolean jumpRightPressed = false;
    private static boolean attackPressed = false;
    private static boolean throwPressed = false;
    private static boolean itemPressed = false;
    /**
     * First point of a drag, kept from the first pointerDragged call.
     */
    private static int dragX = -1;
    private static int dragY = -1;
    /**
     * Keeps the run loop going. Once it is false, the loop ends and the app is destroyed.
     */
    public static boolean running = true;
    /**
     * Target frame length in milliseconds for run.
     */
    private static int frameTime = 60;
    /**
     * Milliseconds before the deadline at which run stops waiting; run sets it to 0.
     */
    private static int frameSlack = 0;
    /**
     * Level loaded before the current one, -1 at start; load step 1 releases that level's
     * animations.
     */
    private static int lastLevel = -1;
    /**
     * Current level. startLevel sets it and the load steps read it.
     */
    public static int levelId = 8;
    /**
     * The 150-slot actor pool; after initLevel, slot 0 holds the player.
     */
    public static Actor[] actors = new Actor[150];
    /**
     * Next link of a slot in whichever list holds it, active or free, with -1 at a list's end;
     * prevActor holds the back links.
     */
    public static int[] nextActor = new int[150];
    private static int[] prevActor = new int[150];
    /**
     * Per-frame draw-order links that drawActors builds.
     */
    private static int[] drawNext = new int[150];
    /**
     * Class id to build when activateActor is forced with a negative actor id. prepareActor sets
     * it, and activateActor resets it to -1 after building.
     */
    private static int pendingClass;
    /**
     * While set, drawGame alternates the screen between black and white every four frames after
     * drawing the map.
     */
    public static boolean flashScreen;
    private static int flashFrame;
    public static boolean darkScreen;
    /**
     * Passed to level.updateViewport as the full-redraw flag. It is true after initLevel and is
     * cleared after the next viewport update.
     */
    private static boolean fullRedraw;
    /**
     * Actor and tile states kept across level changes, keyed by storeState's packed key as a
     * decimal string, each holding a short array. tickLoading's mode 2 reads back the entries of
     * the current level.
     */
    private static Hashtable savedStates;
    private static int scrollY;
    /**
     * Box of the scrolling task text on the stats screen, as passed to
     * TextRenderer.drawWrappedText. Index 3 is also where scrollY restarts.
     */
    private static int[] scrollBox;
    private static int spareIndex;
    public static boolean paused;
    /**
     * Six best scores, highest first, with the matching names at the same index in highScoreNames.
     */
    public static int[] highScores;
    public static String[] highScoreNames;
    private static NameEntry nameEntry;
    /**
     * Set on entering state 26 when the player's score earns a place in the table; it turns on the
     * name entry.
     */
    private static boolean qualifies;
    /**
     * Ending lines separated by '|', which setState(28) splits into endingLines.
     */
    private static String endingText;
    private static String[] endingLines;
    /**
     * Top of the scrolling ending text; drawEnding moves it up each frame.
     */
    private static int endingY;
    private static int endingLineCount;
    /**
     * Story fade in progress: 1 fades the picture area out from black, 2 fades the screen to
     * black, and 0 or -1 mean no fade.
     */
    private static byte fadeMode;
    private static short fadeAlpha;
    /**
     * Layer actor that initLevel binds to a class 200 template; it holds the slots of the class 52
     * and 201 enemies tied to that template.
     */
    private static ActorLayer linkLayer;
    /**
     * While set, the event state shows the bonus tally instead of running events, and drawGame
     * skips bullets and the back panels.
     */
    public static boolean scoreShown;
    /**
     * Count the bonus tally goes to; each unit is worth 100 points.
     */
    public static short bonusTarget;
    private static String[] helpTexts;
    private static String[] aboutTexts;
    /**
     * Size of the popup box of state 29, centred on a 400 by 240 screen.
     */
    private static int popupWidth;
    private static int popupHeight;
    /**
     * Read from the switch resource at start. It enables the blinking gift button in play and its
     * tap region.
     */
    private static boolean giftEnabled;
    /**
     * Text of the reward screen, state 31, wrapped at 360 pixels on its first draw.
     */
    public static String rewardText;
    /**
     * Points of the other touches, stored by getCurrentPointer; pointer2Released presses again at
     * the first one.
     */
    private int[] pointerX;
    private int[] pointerY;
    private int pointerCount = 0;

    static {
        TileMapRenderer.initBuffer();
        pendingClass = -1;
        flashScreen = false;
        flashFrame = 0;
        darkScreen = false;
        fullRedraw = true;
        savedStates = new Hashtable<>();
        scrollY = 0;
        scrollBox = new int[]{29, 213, 176, 76};
        spareIndex = 0;
        paused = false;
        // Six entries, to match the table loops that run over indices 0 to 5.
        highScores = new int[6];
        highScoreNames = new String[6];
        nameEntry = new NameEntry();
        qualifies = false;
        endingText = "\u5b89\u5a1c\u6ca1\u80fd\u9003\u8131\u72e9\u730e\u8005|\u7684\u5bbf\u547d,\u6700\u7ec8\u6ca6\u843d\u6210\u4e27\u5c38|\u4f46\u662f|\u6545\u4e8b\u5e76\u6ca1\u6709\u5c31\u6b64\u7ed3\u675f|\u5f53\u5b89\u5a1c\u4fdd\u7559\u8bb0\u5fc6\u4ee5|\u4e00\u4e2a\u667a\u6167\u578b\u4e27\u5c38\u8bde\u751f\u65f6|\u65b0\u7684\u6545\u4e8b\u5f00\u59cb\u4e86...|";
        endingLines = new String[50];
        endingY = 300;
        endingLineCount = 0;
        fadeMode = 0;
        fadeAlpha = 255;
        linkLayer = new ActorLayer();
        scoreShown = false;
        bonusTarget = 0;
        helpTexts = null;
        aboutTexts = null;
        popupWidth = 184;
        popupHeight = 260;
        giftEnabled = false;
        rewardText = "";
        String[] shopItems = {"\u673a\u67aa\u5f39\u5939", "\u6765\u590d\u67aa\u5f39\u5939", "\u89e3\u6bd2\u5242",
                "\u751f\u547d\u4e0a\u9650", "\u9886\u53d6\u793c\u5305"};
    }

    /**
     * Loads the data tables, texts and shared HUD images, enters the logo state and starts the
     * frame thread last, so the first paint sees everything set up. The images are static and are
     * loaded only when null, so a second instance keeps what the first one loaded.
     */
    public CGame() {
        setFullScreenMode(true);
        GameData2.init();
        loadHelpAbout();
        try {
            // The gift button is enabled only when the first byte of the switch resource is 57. An
            // unreadable or missing file leaves it off and logs a message.
            giftEnabled = new DataInputStream(GameUtils.openResource("/bin/switch.bin")).readByte() == 57;
        } catch (Exception e) {
            System.out.println(">>ERROR! \uff01\uff01\uff01\uff01\u5bfc\u5165\u68c0\u6d4b\u6587\u4ef6\u5f02\u5e38\uff01\uff01\uff01\uff01\u68c0\u67e5\u6b64\u6587\u4ef6");
        }
        new UiLayout();
        new SmsRewardScreen();
        // State 0 loads the logo images and builds the wave buffer before the first frame.
        setState(0);
        SoundManager.init();
        SoundManager.preloadSounds();
        GameState.init();
        GameData2.loadTables();
        GameData2.loadTexts();
        PauseScreen.visible = false;
        if (hudImages == null) {
            hudImages = new Image[10];
        }
        if (hudImages[0] == null) {
            hudImages[0] = GameUtils.loadImage("face");
        }
        if (hudImages[8] == null) {
            hudImages[8] = GameUtils.loadImage("r_hp");
        }
        if (hudImages[1] == null) {
            hudImages[1] = GameUtils.loadImage("touxiang");
        }
        if (hudImages[2] == null) {
            hudImages[2] = GameUtils.loadImage("hp");
        }
        if (hudImages[9] == null) {
            hudImages[9] = GameUtils.loadImage("hp1");
        }
        if (hudImages[3] == null) {
            hudImages[3] = GameUtils.loadImage("suzi2");
        }
        if (countDigits == null) {
            countDigits = GameUtils.loadImage("suzi1");
        }
        if (countDigits2 == null) {
            countDigits2 = GameUtils.loadImage("suzi2");
        }
        if (hudImages[6] == null) {
            hudImages[6] = GameUtils.loadImage("shoulei");
        }
        faceImage = GameUtils.loadImage("touxiao1");
        if (borderImages == null) {
            borderImages = new Image[4];
        }
        // The three copies are the border under the platform transforms 1, 2 and 3, that is
        // mirrored and turned 180 degrees, mirrored, and turned 180 degrees.
        if (borderImages[0] == null) {
            borderImages[0] = GameUtils.loadImage("border");
            int width = borderImages[0].getWidth();
            int height = borderImages[0].getHeight();
            borderImages[1] = Image.createImage(borderImages[0], 0, 0, width, height, 1);
            borderImages[2] = Image.createImage(borderImages[0], 0, 0, width, height, 2);
            borderImages[3] = Image.createImage(borderImages[0], 0, 0, width, height, 3);
        }
        if (leftEdges == null) {
            leftEdges = new Image[2];
        }
        // The second left edge is the first one turned 180 degrees; the top edge is built the same
        // way below.
        if (leftEdges[0] == null) {
            leftEdges[0] = GameUtils.loadImage("L_edge");
            int width = leftEdges[0].getWidth();
            int height = leftEdges[0].getHeight();
            leftEdges[1] = Image.createImage(leftEdges[0], 0, 0, width, height, 3);
        }
        if (topEdges == null) {
            topEdges = new Image[2];
        }
        if (topEdges[0] == null) {
            topEdges[0] = GameUtils.loadImage("T_edge");
            int width = topEdges[0].getWidth();
            int height = topEdges[0].getHeight();
            topEdges[1] = Image.createImage(topEdges[0], 0, 0, width, height, 3);
        }
        if (arrows == null) {
            arrows = new Image[2];
        }
        // The second arrow is the first one mirrored left to right.
        if (arrows[0] == null) {
            arrows[0] = GameUtils.loadImage("arrow");
            int width = arrows[0].getWidth();
            int height = arrows[0].getHeight();
            arrows[1] = Image.createImage(arrows[0], 0, 0, width, height, 2);
        }
        if (numberImages == null) {
            numberImages = new Image[2];
        }
        if (numberImages[0] == null) {
            numberImages[0] = GameUtils.loadImage("num1");
        }
        if (numberImages[1] == null) {
            numberImages[1] = GameUtils.loadImage("num2");
        }
        // Empty table slots get an empty name and a zero score, so the table draws without null
        // names.
        for (int index = 0; index < highScoreNames.length; index++) {
            if (highScoreNames[index] == null) {
                highScoreNames[index] = "";
                highScores[index] = 0;
            }
        }
        // Loads stored data from the record named CS_GAME before the frame thread starts.
        SaveFlags.load("CS_GAME", 1);
        // The thread runs run(), the frame loop, and is started last so it never sees half-built
        // state.
        new Thread(this).start();
    }

    static int getLoadStep() {
        return loadStep;
    }

    /**
     * Linear search over each script's actor list. It returns the first script that lists actorId,
     * or -1; for example, with scripts listing {4, 7} and {7}, actor 7 gives 0.
     */
    public static int findScript(int actorId) {
        for (int scriptIndex = 0; scriptIndex < GameData2.scriptCount; scriptIndex++) {
            for (int index = 0; index < GameData2.scriptActorCounts[scriptIndex]; index++) {
                if (GameData2.scriptActors[scriptIndex][index] == actorId) {
                    return scriptIndex;
                }
            }
        }
        return -1;
    }

    /** Builds a bit mask of the 256-unit map cells covered by the given bounds. */
    public static long regionMask(short[] bounds) {
        // bounds is {left, top, right, bottom} in map units. The cell range is clamped to the map:
        // left and top at 0, right and bottom at the last cell.
        int left = 0;
        // Cells are 256 map units. The last column and row come from the map's pixel size minus
        // one, so a 1024-wide map has columns 0 to 3.
        int lastColumn = level.map.pixelWidth - 1 >> 8;
        int bottom = level.map.pixelHeight - 1 >> 8;
        int right = bounds[2] >> 8;
        if (right > lastColumn) {
            right = lastColumn;
        }
        int lower = bounds[3] >> 8;
        if (lower <= bottom) {
            bottom = lower;
        }
        int top = bounds[1] >> 8;
        if (top < 0) {
            top = 0;
        }
        int leftCell = bounds[0] >> 8;
        if (leftCell >= 0) {
            left = leftCell;
        }
        // Bits are laid out row by row, as row * columns + column. Example: with 4 columns and
        // bounds {300, 0, 700, 200}, cells 1 to 2 of row 0 give binary 110, which is 6. An empty
        // range, such as top past bottom, gives 0.
        int columns = lastColumn + 1;
        long mask = 0L;
        // Java takes long shift counts modulo 64, so on maps with more than 64 cells the higher
        // cells share bits with lower ones; updateActors pairs this test with an exact rectangle
        // test.
        long rowBit = 1L << top * columns;
        for (; top <= bottom; top++) {
            for (int column = left; column <= right; column++) {
                mask |= rowBit << column;
            }
            rowBit <<= columns;
        }
        return mask;
    }

    /**
     * Moves a slot from the active list to the head of the free list when the actor agrees to
     * leave through checkDespawn. Returns the actor, or null when it stays. The object stays in
     * the slot, and activateActor reuses it when it skips building a new one.
     */
    public static Actor releaseActor(int slot) {
        int actorId = actors[slot].actorId;
        // A template id must be mapped while active; ids below 0 are actors built without a
        // template.
        Debug.assertThat(actorId < 0 || actorSlots[actorId] >= 0,
                new StringBuffer().append("actor ").append(actorId).append(" has not been activated yet.").toString());
        Actor released;
        if (actors[slot].checkDespawn()) {
            if (actorId >= 0) {
                actorSlots[actorId] = -1;
            }
            // Unlinking: the previous node, or firstActive when this slot is the head, skips over
            // the slot, and the next node's back link is patched.
            if (prevActor[slot] >= 0) {
                nextActor[prevActor[slot]] = nextActor[slot];
            } else {
                firstActive = nextActor[slot];
            }
            if (nextActor[slot] >= 0) {
                prevActor[nextActor[slot]] = prevActor[slot];
            }
            // The slot is pushed on the free list head, and freeSlot becomes this slot.
            prevActor[slot] = -1;
            nextActor[slot] = freeSlot;
            if (freeSlot >= 0) {
                prevActor[freeSlot] = (short) slot;
            }
            freeSlot = (short) slot;
            Debug.counter--;
            released = actors[slot];
        } else {
            released = null;
        }
        return released;
    }

    /**
     * Takes the free list head and builds an actor object of the class tied to the template. If
     * activate accepts, the slot moves to the head of the active list and is recorded in
     * actorSlots. Returns null when activate refuses; the slot then stays free.
     */
    public static Actor activateActor(int actorId, boolean forced) {
        Debug.assertThat(freeSlot >= 0, "No available actor shells!");
        Debug.assertThat(actorId < 0 || actorSlots[actorId] < 0,
                new StringBuffer().append("actor #").append(actorId).append(" has been already activated.").toString());
        short slot = (short) freeSlot;
        // The labelled block decides whether to build a new object. A template whose flag word has
        // bit 2 set is left to the object already in the slot unless forced, and an id below 0 is
        // built only when forced, from pendingClass.
        create: {
            if (actorId >= 0 || forced) {
                int classId;
                if (actorId >= 0) {
                    if ((GameData2.actorData[GameData2.actorDataOffsets[actorId] + 2] & 2) != 0 && !forced) {
                        break create;
                    }
                    short type = GameData2.actorData[GameData2.actorDataOffsets[actorId] + 0];
                    classId = GameData2.classIds[type];
                } else {
                    classId = pendingClass;
                }
                // A negative class id is logged and no new object is built; the slot's current
                // object is activated instead.
                if (classId < 0) {
                    Debug.log("ClassID \u4e0d\u5b58\u5728 ");
                } else {
                    switch (classId) {
                        case 2:
                            actors[slot] = new TurretActor();
                            break;
                        case 3:
                            actors[slot] = new ActorLayer();
                            break;
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                        case 26:
                        case 29:
                        case 30:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                        case 68:
                            actors[slot] = new ScriptedActor();
                            break;
                        case 27:
                        case 28:
                        case 52:
                        case 53:
                        case 54:
                        case 55:
                        case 188:
                        case 189:
                        case 190:
                        case 201:
                            actors[slot] = new Enemy();
                            break;
                        // Other classes get a plain Actor, but a slot holding the player keeps it,
                        // so the player object is not replaced.
                        default:
                            if (actors[slot] != player) {
                                actors[slot] = new Actor();
                            }
                            break;
                    }
                    // slotIndex -1 marks a fresh object until activate gives it its slot.
                    actors[slot].slotIndex = -1;
                    if (pendingClass >= 0) {
                        pendingClass = -1;
                    }
                }
            }
        }
        Actor activated;
        // With no free slot, nothing is activated and null is returned.
        if (slot < 0) {
            activated = null;
        } else if (actors[slot].activate(slot, actorId, forced)) {
            if (actorId >= 0) {
                actorSlots[actorId] = slot;
            }
            // The free list loses its head, then the slot goes on the front of the active list, so
            // update passes visit the newest actor first.
            if ((freeSlot = nextActor[slot]) >= 0) {
                prevActor[freeSlot] = -1;
            }
            nextActor[slot] = firstActive;
            if (firstActive >= 0) {
                prevActor[firstActive] = slot;
            }
            firstActive = slot;
            Debug.increment();
            activated = actors[slot];
        } else {
            activated = null;
        }
        return activated;
    }

    /**
     * Column 1 of the style table picks the font: 0 default, 1 second, 2 emphasis. Any other value
     * falls back to the default.
     */
    private static Font styleFont(int style) {
        Font font;
        switch (GameData2.textStyles[style][1]) {
            case 0:
                font = GameData.defaultFont;
                break;
            case 1:
                font = GameData.secondFont;
                break;
            case 2:
                font = GameData.emphasisFont;
                break;
            default:
                font = GameData.defaultFont;
                break;
        }
        return font;
    }

    /**
     * Runs preUpdate on each active actor. The next slot is read into cursor before the call,
     * because releaseActor rewrites a released slot's next link to the free list and the walk
     * would otherwise wander into free slots.
     */
    public static void preUpdateActors() {
        for (int slot = CGame.firstActive; slot >= 0; slot = cursor) {
            cursor = nextActor[slot];
            actors[slot].preUpdate();
        }
    }

    private static void setMenu(byte visible, byte count) {
        CGame.visibleOptions = visible;
        CGame.optionCount = count;
        selection = 0;
        optionScroll = 0;
    }

    /**
     * Switches the screen state. It records previousState, zeroes stateTicks, frees what the old
     * state held, then loads and lays out what the new one needs. Calling it with the current
     * state runs both halves again, and paint checks state after each tick so a switched frame
     * skips the old draw.
     */
    public static void setState(int newState) {
        int index = 1;
        int start = 0;
        previousState = CGame.state;
        stateTicks = 0;
        switch (previousState) {
            case 2:
                releaseMenu();
                break;
            case 3:
                PanelManager.closeAll();
                break;
            case 4:
                clearStoryImages();
                break;
            // Leaving the pause state moves playTime forward by the length of the pause.
            case 7:
                playTime += System.currentTimeMillis() - pauseStart;
                break;
            case 8:
                PanelManager.closeAll();
                break;
            // Help, about and the score screens drop their wrapped lines, and most reset page, so
            // the next paged screen starts fresh.
            case 9:
                lines = null;
                page = 0;
                PanelManager.closeAll();
                break;
            case 10:
                lines = null;
                PanelManager.closeAll();
                break;
            // Leaving the dialog drops the speaker, text and portrait animation; setState(15)
            // builds a new portrait only when this one is null.
            case 15:
                if (speaker != null) {
                    speaker = null;
                }
                dialogText = null;
                dialogMarks = null;
                dialogBox = null;
                if (portrait != null) {
                    portrait.release();
                    portrait = null;
                }
                break;
            // Leaving the event state clears GameState's running flag and the input bits.
            case 16:
                GameState.eventRunning = false;
                InputState.clear();
                break;
            case 18:
                InputState.clear();
                PanelManager.remove(PanelManager.mainPanel);
                PanelManager.remove(PanelManager.extraPanel);
                break;
            case 21:
                musicPromptImage = null;
                musicImage = null;
                PanelManager.closeAll();
                break;
            case 25:
                lines = null;
                page = 0;
                PanelManager.closeAll();
                break;
            case 26:
                lines = null;
                page = 0;
                PanelManager.closeAll();
                break;
            case 27:
                clearStory();
                break;
            case 29:
                lines = null;
                PanelManager.close(PanelManager.mainPanel);
                break;
            case 31:
                rewardBackground = null;
                lines = null;
                break;
            default:
                break;
        }
        CGame.state = newState;
        switch (newState) {
            // The wave buffer is a blank image the size of the wave, filled with one colour;
            // drawLogo copies shifted strips of the wave image onto it.
            case 0:
                {
                    waveImage = GameUtils.loadImage("wave");
                    logoImage = GameUtils.loadImage("logo_2");
                    GameUtils.loadImage("logo_3");
                    logoBackground = GameUtils.loadImage("logo_1");
                    waveWidth = waveImage.getWidth();
                    waveHeight = waveImage.getHeight();
                    (waveGraphics = (waveBuffer = Image.createImage(waveWidth, waveHeight)).getGraphics()).setColor(9303029);
                    waveGraphics.fillRect(0, 0, waveBuffer.getWidth(), waveBuffer.getHeight());
                    break;
                }
            case 2:
                enterMenu();
                break;
            // Loading screen: animation 51 is what drawLoading shows, a random tip is wrapped for
            // paging, and the loader thread starts. tickLoading waits for loadStep to reach 100.
            case 3:
                {
                    Animation2.loadAnimations("/bin/animation.mp3", new int[]{51}, GameData2.animations, GameData2.animationImages);
                    if (screenAnimation == null) {
                        screenAnimation = new AnimationPlayer(GameData2.animations[51], GameData.centerX, GameData.centerY, 0);
                        Animation2.sprites = GameData2.animationImages;
                    }
                    tipIndex = GameUtils.randomInt(0, 2);
                    lines = null;
                    lines = GameUtils.wrapText(tips[tipIndex], GameData.defaultFont, 360);
                    loadStep = 0;
                    loadPercent = 0;
                    new LoadThread().start();
                    break;
                }
            // Entering play loads the HUD and touch-button images that are missing, starts the
            // level music and clears the touch-button highlights. The loading animation and the
            // prompt images are dropped.
            case 4:
                Animation2.sprites = GameData2.animationImages;
                if (hudPanel == null) {
                    hudPanel = GameUtils.loadImage("UI1");
                }
                if (iconImage == null) {
                    iconImage = GameUtils.loadImage("tubiao");
                }
                if (weaponsImage == null) {
                    weaponsImage = GameUtils.loadImage("Weapons1");
                }
                if (weaponsImage2 == null) {
                    weaponsImage2 = GameUtils.loadImage("Weapons2");
                }
                if (iconImage2 == null) {
                    iconImage2 = GameUtils.loadImage("tubiao1");
                }
                if (largeNumbers == null) {
                    largeNumbers = GameUtils.loadImage("LNumbers");
                }
                if (dangerImage == null) {
                    dangerImage = GameUtils.loadImage("danger");
                }
                if (upImage == null) {
                    upImage = GameUtils.loadImage("up");
                }
                if (jumpImage == null) {
                    jumpImage = GameUtils.loadImage("jump");
                }
                if (attackImage == null) {
                    attackImage = GameUtils.loadImage("att");
                }
                if (throwImage == null) {
                    throwImage = GameUtils.loadImage("shou1");
                }
                if (throwPressedImage == null) {
                    throwPressedImage = GameUtils.loadImage("shou2");
                }
                if (noSkillImage == null) {
                    noSkillImage = GameUtils.loadImage("noskill");
                }
                if (skillImage == null) {
                    skillImage = GameUtils.loadImage("jias");
                }
                if (skillReadyImage == null) {
                    skillReadyImage = GameUtils.loadImage("jias1");
                }
                if (pistolImage == null) {
                    pistolImage = GameUtils.loadImage("gun");
                }
                if (secondGunImage == null) {
                    secondGunImage = GameUtils.loadImage("cgun");
                }
                if (secondGunActiveImage == null) {
                    secondGunActiveImage = GameUtils.loadImage("cgun1");
                }
                if (thirdGunImage == null) {
                    thirdGunImage = GameUtils.loadImage("lgun");
                }
                if (thirdGunActiveImage == null) {
                    thirdGunActiveImage = GameUtils.loadImage("lgun1");
                }
                if (itemImage == null) {
                    itemImage = GameUtils.loadImage("du");
                }
                if (itemPressedImage == null) {
                    itemPressedImage = GameUtils.loadImage("du1");
                }
                if (bloodImage == null) {
                    bloodImage = GameUtils.loadImage("xue");
                }
                if (gemImage == null) {
                    gemImage = GameUtils.loadImage("zuanshi1");
                }
                if (gemImage2 == null) {
                    gemImage2 = GameUtils.loadImage("zuanshi2");
                }
                if (digitsSmall == null) {
                    digitsSmall = GameUtils.loadImage("shuzi1");
                }
                if (digitsLarge == null) {
                    digitsLarge = GameUtils.loadImage("shuzi2");
                }
                giftImageLit = GameUtils.loadImage("lw1");
                giftImage = GameUtils.loadImage("lw");
                if (SoundManager.enabled) {
                    SoundManager.stop(0);
                    playLevelMusic();
                }
                SoundManager.play(2, (byte) 2);
                upPressed = false;
                downPressed = false;
                leftPressed = false;
                rightPressed = false;
                jumpLeftPressed = false;
                jumpRightPressed = false;
                attackPressed = false;
                itemPressed = false;
                screenAnimation = null;
                exitImage = null;
                musicPromptImage = null;
                deleteImage = null;
                break;
            case 7:
                musicPromptImage = null;
                pauseStart = System.currentTimeMillis();
                PauseScreen.open(PauseScreen.current());
                break;
            case 8:
                options = new String[]{"\u662f", "\u5426"};
                setMenu((byte) 2, (byte) options.length);
                selection = 1;
                PanelManager.mainPanel = PanelManager.create(15, 80, 370, 80, 1, PanelManager.defaultStyle, 3);
                break;
            case 9:
                lines = null;
                lines = GameUtils.wrapText(helpTexts[0], GameData.defaultFont, 360);
                PanelManager.mainPanel = PanelManager.create(15, 20, 370, 185, 1, PanelManager.defaultStyle, 3);
                break;
            case 10:
                lines = null;
                lines = GameUtils.wrapText(aboutTexts[0], GameData.defaultFont, 330);
                PanelManager.mainPanel = PanelManager.create(15, 15, 370, 210, 1, PanelManager.defaultStyle, 3);
                break;
            // Dialog setup. The text comes from the GameState tables at dialogId, replaced by
            // removeAsterisk's result when that is not null. The portrait goes at x 80, or x 340
            // for a speaker on side 1. The layout switch returns from setState directly.
            case 15:
                {
                    speaker = GameState.findSpeaker(speakerId);
                    dialogText = GameState.dialogTexts[dialogId];
                    dialogMarks = GameState.dialogMarks[dialogId];
                    if ((resolvedText = GameUtils.removeAsterisk(dialogText)) != null) {
                        dialogText = resolvedText;
                    }
                    short action = CGame.portraitAction;
                    if (action != -1) {
                        short animationId = GameData2.portraitAnimation;
                        int portraitX = 80;
                        if (speakerSide == 1) {
                            portraitX = 340;
                        }
                        if (portrait == null) {
                            portrait = new AnimationPlayer(GameData2.animations[animationId], portraitX, 174, action);
                        }
                    }
                    textStart = 0;
                    textEnd = dialogText.length();
                    textColor = 16777215;
                    // Types 0, 2 and 3 share the bottom box and type 1 uses a box at y 91. Other
                    // types get no panel or box.
                    switch (dialogType) {
                        case 0:
                        case 2:
                        case 3:
                            PanelManager.mainPanel = PanelManager.create(20, 182, 360, 51, 6, PanelManager.defaultStyle, 3);
                            dialogBox = new int[]{0, 10, 182, 190, 38};
                            return;
                        case 1:
                            PanelManager.mainPanel = PanelManager.create(20, 91, 340, 48, 6, PanelManager.defaultStyle, 3);
                            dialogBox = new int[]{0, 80, 91, 190, 58};
                            return;
                        default:
                            return;
                    }
                }
            // A pan starts at the centre of the current view, in 1/256 pixel units, and moves
            // along the angle to panTarget at panSpeed. Example: speed 1280 is 5 pixels a step, so
            // a target 100 pixels away by approxDistance takes 20 steps.
            case 17:
                {
                    panX = Camera.viewX + GameData.screenWidth / 2 << 8;
                    panY = Camera.viewY + GameData.screenHeight / 2 << 8;
                    int angle = GameUtils.angleOf(CGame.panTargetX - panX, panTargetY - panY);
                    panStepX = GameUtils.cosScaled(panSpeed, angle);
                    panStepY = GameUtils.sinScaled(panSpeed, angle);
                    if (panSpeed <= 0) {
                        panSpeed = 1280;
                    }
                    panSteps = GameUtils.approxDistance(Math.abs(panX - CGame.panTargetX) >> 8, Math.abs(panY - panTargetY) >> 8) / (panSpeed >> 8);
                    break;
                }
            // Choice setup: three or more options show three rows at a time, fewer show two.
            // dialogBox and optionBox repeat the two panel rectangles for the text and option
            // drawing.
            case 18:
                choiceText = GameData2.choiceTexts[choiceId];
                choiceMarks = GameData2.choiceMarks[choiceId];
                options = GameData2.choiceOptions[choiceId];
                textStart = 0;
                textEnd = choiceText.length();
                if (options.length >= 3) {
                    setMenu((byte) 3, (byte) options.length);
                } else {
                    setMenu((byte) 2, (byte) options.length);
                }
                PanelManager.mainPanel = PanelManager.create(10, 170, 380, 60, 6, PanelManager.defaultStyle, 3);
                dialogBox = new int[]{0, 10, 170, 380, 60};
                PanelManager.extraPanel = PanelManager.create(50, 96, 300, 48, 6, PanelManager.defaultStyle, 3);
                optionBox = new int[]{0, 50, 96, 300, 48};
                InputState.clear();
                break;
            // Stats screen: taskIndex picks the active task's text, and scrollY starts at
            // scrollBox[3]; paint then lowers it by 2 per frame.
            case 20:
                if (statsImage == null) {
                    statsImage = GameUtils.loadImage("UIshuxing");
                }
                taskIndex = GameState.activeTaskIndex();
                scrollY = scrollBox[3];
                break;
            // The music-prompt images load on entry; leaving state 21 drops them again.
            case 21:
                if (musicPromptImage == null) {
                    musicPromptImage = GameUtils.loadImage("ifMusic");
                }
                if (musicImage == null) {
                    musicImage = GameUtils.loadImage("MusicImg");
                }
                break;
            // The startup prompt, state 22, also loads the background, yes/no, help, pause and
            // back-to-menu images that the later screens draw.
            case 22:
                if (musicPromptImage == null) {
                    musicPromptImage = GameUtils.loadImage("ifMusic");
                }
                if (musicImage == null) {
                    musicImage = GameUtils.loadImage("MusicImg");
                }
                backgroundImage = GameUtils.loadImage("bg");
                yesImage = GameUtils.loadImage("yes");
                noImage = GameUtils.loadImage("no");
                helpImage = GameUtils.loadImage("help");
                pauseImage = GameUtils.loadImage("pause");
                backMenuImage = GameUtils.loadImage("backmenu");
                break;
            case 25:
                PanelManager.mainPanel = PanelManager.create(10, 12, 380, 216, 1, PanelManager.defaultStyle, 3);
                break;
            case 26:
                // Score screen: qualifies is set when highScoreRank finds a place for the score,
                // which turns on the name entry.
                PanelManager.mainPanel = PanelManager.create(10, 60, 380, 120, 1, PanelManager.defaultStyle, 3);
                nameEntry.init(20, 150, 100, 30, 16711680, 0, 16777215);
                qualifies = false;
                if (highScoreRank(player.score) != -1) {
                    qualifies = true;
                }
                break;
            // Story intro: the long text is wrapped once at 310 pixels to size storyDuration, and
            // the four story images are loaded for paint's state 27 branch.
            case 27:
                {
                    timer = 0;
                    releaseMenu();
                    if (lines == null) {
                        timer = 0;
                        storyDuration = (short) ((lines = GameUtils.wrapText("\u516c\u51432025\u5e74\uff0c\u751f\u5316\u5371\u673a\u7206\u53d1\uff0c\u4eba\u7c7b\u8fdb\u5165\u672b\u65e5\u65f6\u4ee3\u3002\u8fd9\u4e2a\u65f6\u4ee3\u50ac\u751f\u4e86\u4e00\u79cd\u65b0\u804c\u4e1a\u7684\u8bde\u751f\uff0c\u4ed6\u4eec\u901a\u8fc7\u51fb\u6740\u4e27\u5c38\u6765\u83b7\u5f97\u62a5\u916c\u3002\u4ed6\u4eec\u88ab\u79f0\u4f5c\u201c\u72e9\u730e\u8005\u201d\u3002\u8fd9\u662f\u4e00\u79cd\u9ad8\u5371\u804c\u4e1a\uff0c\u4ed6\u4eec\u72e9\u730e\u4e27\u5c38\uff0c\u5374\u4e5f\u662f\u4e27\u5c38\u7684\u730e\u7269\u3002\u4f46\u662f\uff0c\u4e3a\u4e86\u83b7\u5f97\u751f\u6d3b\u7269\u8d28\uff0c\u4e3a\u4e86\u751f\u5b58\u4e0b\u53bb\uff0c\u4ed6\u4eec\u4e0d\u5f97\u4e0d\u62ff\u8d77\u6b66\u5668\uff0c\u5728\u7edd\u5883\u4e2d\u62fc\u6740\u51fa\u4e00\u4e1d\u5e0c\u671b\uff01\u7ed9\u81ea\u5df1\u7684\u5e0c\u671b\uff01\u7ed9\u5bb6\u4eba\u7684\u5e0c\u671b\uff01",
                                GameData.defaultFont, 310)).length * GameData.lineHeight + 450);
                    }
                    GameUtils.loadImage("story");
                    GameUtils.loadImage("story2");
                    storyFrame = GameUtils.loadImage("s_s");
                    story11 = GameUtils.loadImage("story_11");
                    story12 = GameUtils.loadImage("story_12");
                    story21 = GameUtils.loadImage("story_21");
                    story22 = GameUtils.loadImage("story_22");
                    break;
                }
            // Ending: endingText is cut at the '|' marks into endingLines, counted in
            // endingLineCount, and drawEnding scrolls them up from endingY 180.
            case 28:
                endingLineCount = 0;
                endingY = 240;
                for (; index < endingText.length(); index++) {
                    if (endingText.charAt(index) == '|') {
                        endingLines[endingLineCount] = new String(endingText.substring(start, index));
                        start = index + 1;
                        index = start + 1;
                        endingLineCount++;
                    }
                }
                endingY = 180;
                break;
            // The popup is centred on the 400 by 240 screen; at 184 by 260 it sits at x 108, y
            // -10.
            case 29:
                PanelManager.mainPanel = PanelManager.create((400 - popupWidth) / 2, (240 - popupHeight) / 2, popupWidth, popupHeight, 1, -1879048192, 3);
                break;
            case 31:
                lines = null;
                break;
            default:
                break;
        }
    }

    /**
     * Stores the state of persistent actors, records the arrival point and starts loading
     * nextLevel in mode 2. resumeEvent makes tickLoading enter the event state after the load.
     */
    public static void changeLevel(int nextLevel, int x, int y, int facing, boolean keepEvent) {
        // The player's coop and effect fields are cleared before leaving the level.
        player.isCoop = false;
        player.modeTarget = null;
        player.muzzleFlash = null;
        CGame.savedX = x;
        CGame.savedY = y;
        CGame.savedFacing = facing;
        resumeEvent = true;
        // First pass: actors whose flags match the persistence mask write their flags, tile
        // position, animation and state number back into their templates, so a later build of this
        // level starts them as they are now.
        for (int slot = CGame.firstActive; slot >= 0; slot = nextActor[slot]) {
            Actor actor = actors[slot];
            if (actor != null && actor.hasFlags(-2147483628)) {
                Actor.setTemplateParam(actor.actorId, (short) 2, actor.stateFlags);
                Actor.setTemplateParam(actor.actorId, (short) 8, actor.posX >> 8);
                Actor.setTemplateParam(actor.actorId, (short) 9, actor.posY >> 8);
                Actor.setTemplateParam(actor.actorId, (short) 7, actor.animId);
                Actor.setTemplateParam(actor.actorId, (short) 3, actor.stateNo);
            }
        }
        // Second pass, over the same mask as tickLoading's restore: each such actor's type tables
        // list template properties to read with readStat and stat indices to copy. The values go
        // into savedStates under kind 0 for this level.
        int currentLevel = CGame.levelId;
        int slot = CGame.firstActive;
        while (slot >= 0) {
            Actor actor = actors[slot];
            if (actor != null && actor.hasFlags(-2147483628)) {
                byte[][] tables = actor.getTypeTables();
                if (tables != null) {
                    // A type table must hold exactly two arrays, property ids then stat indices;
                    // anything else is logged and skipped.
                    if (tables.length != 2) {
                        System.out.println(new StringBuffer().append("ERROR: ").append(actor)
                                .append(", \u83b7\u5f97\u4fdd\u5b58\u4fe1\u606f\u51fa\u9519\uff01\u7ea6\u5b9a\u8fd4\u56de\u4e3a2\u7ef4\u6570\u7ec4")
                                .toString());
                        slot = nextActor[slot];
                        continue;
                    }
                    int propertyCount;
                    if (tables[0] == null) {
                        propertyCount = 0;
                    } else {
                        propertyCount = tables[0].length;
                    }
                    int statCount;
                    if (tables[1] == null) {
                        statCount = 0;
                    } else {
                        statCount = tables[1].length;
                    }
                    // values holds the property values first, then the stats, in table order,
                    // which is the order tickLoading reads them back in.
                    short[] values = new short[propertyCount + statCount];
                    int position = 0;
                    if (tables[0] != null) {
                        int index = 0;
                        while (index < propertyCount) {
                            values[position] = actor.readStat(tables[0][index]);
                            index++;
                            position++;
                        }
                    }
                    if (tables[1] != null) {
                        int index = 0;
                        while (index < statCount) {
                            values[position] = actor.stats[tables[1][index]];
                            index++;
                            position++;
                        }
                    }
                    storeState(0, currentLevel, actor.actorId, values);
                }
            }
            slot = nextActor[slot];
        }
        loadMode = 2;
        startLevel(nextLevel);
    }

    /** Key layout: bits 30-31 kind, bits 24-29 level, bits 0-23 id. */
    public static final void storeState(int kind, int levelNumber, int id, short[] values) {
        // Example: kind 0, level 3 and id 17 give 3 << 24 | 17 = 50331665, stored under
        // "50331665". Kinds 2 and 3 set the sign bit; parseInt reads the negative text back, and
        // >> 30 & 3 recovers the kind. Levels above 63 and ids above 24 bits are masked, and a
        // second store under the same key replaces the first.
        savedStates.put(String.valueOf((kind & 3) << 30 | (levelNumber & 0x3f) << 24 | 0xffffff & id), values);
    }

    /**
     * Inserts at highScoreRank's place, shifting the lower entries down and dropping the sixth.
     * The score must rank, because a rank of -1 would index the arrays at -1. Example: with {500,
     * 300, 0, ...}, a score of 400 takes rank 1 and 300 moves to index 2.
     */
    private static void insertHighScore(int score, String name) {
        int rank = highScoreRank(score);
        for (int index = 5; index > rank; index--) {
            highScores[index] = highScores[index - 1];
            highScoreNames[index] = highScoreNames[index - 1];
        }
        highScores[rank] = score;
        highScoreNames[rank] = name;
    }

    /**
     * For the first 40 frames, draws white and then the logo background. After that it draws the
     * logo and a rippling wave. The wave image is copied onto waveBuffer in three-pixel rows, each
     * moved by an amount that grows with the row and swings with a sine. The sine's phase steps by
     * pi/6 a frame, a twelve-frame cycle.
     */
    private static void drawLogo(Graphics g) {
        fillScreen(g, 16777215);
        if (logoTicks < 40 && logoImage != null) {
            g.drawImage(logoBackground, 0, 0, 0);
        } else {
            g.drawImage(logoImage, GameData.centerX, GameData.centerY + 20, 33);
            Image wave = waveImage;
            int x = GameData.centerX;
            int y = GameData.centerY + 20;
            double phase = waveFrame * 3.141592653589793 / 6.0;
            for (int row = 0; row < waveHeight - 3; row += 3) {
                // The factor row / 28 + 1 widens the swing further down the image. The shift is
                // added to the strip's vertical destination in the buffer, so strips bob up and
                // down.
                waveShift = (int) ((row / 28.0 + 1.0) * Math.sin(waveHeight / 28.0 * (waveHeight - row) / (row + 1) + phase));
                waveGraphics.drawRegion(wave, 0, row, waveWidth, 3, 0, 0, waveShift + row, 0);
            }
            waveFrame = ++waveFrame % 12;
            g.drawRegion(waveBuffer, 0, 0, waveWidth, waveHeight, 0, x, y, 17);
        }
    }

    /**
     * Resets the clip to the full screen before filling, so it also undoes a clip left by earlier
     * drawing.
     */
    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    /**
     * Draws a framed red bar at x 115; the frame is 250 - rightMargin pixels wide and its top sits
     * at 250 - bottomOffset. Example: bottomOffset 60, rightMargin 30 and value 50 of 100 give a
     * 220-pixel frame at y 190 with 110 pixels filled. Nothing is drawn for a value of 0 or less;
     * max must not be 0.
     */
    private static void drawBar(Graphics g, int value, int max, int bottomOffset, int rightMargin, int barHeight) {
        if (value > 0) {
            g.setColor(0);
            int top = 240 - bottomOffset + 10;
            g.drawRect(115, top, 400 - rightMargin - 150, barHeight);
            g.setColor(16711680);
            g.fillRect(116, top + 1, (400 - rightMargin - 150) * value / max, barHeight);
        }
    }

    /**
     * Draws the current page of dialogText from textStart inside box, applying marks as it goes
     * and wrapping by word. After the second wrap it cuts textEnd at that point, and tickDialog
     * shows the rest as the next page. Each character gets a one-pixel outline in a fixed dark
     * colour under its own colour.
     */
    private static void drawDialogText(Graphics g, int unusedMode, int unusedFlag, int[] box, int unusedColor) {
        // The first line is indented 20 pixels; wrapped lines start 8 pixels in.
        int x = box[1] + 20;
        int y = box[2] + 8;
        int lineCount = 0;
        g.setColor(textColor);
        g.setFont(GameData.defaultFont);
        // Each index is matched against the mark triples. Kind 0 forces a line break, 1 shows
        // overlay argument minus 1 on the speaker, 2 switches colour and font to the style in the
        // argument, and 3 resets to style 0.
        for (int index = textStart; index < textEnd; index++) {
            int markIndex = 0;
            int mark = 0;
            int lineBreak;
            match: while (true) {
                if (mark < CGame.dialogMarks.length / 3) {
                    if (index != CGame.dialogMarks[markIndex]) {
                        markIndex += 3;
                        mark++;
                        continue;
                    }
                    switch (CGame.dialogMarks[markIndex + 1]) {
                        case 0:
                            lineBreak = 1;
                            break match;
                        case 1:
                            if (CGame.speaker != null) {
                                markIndex += 2;
                                CGame.speaker.showOverlay(CGame.dialogMarks[markIndex] - 1);
                                lineBreak = 0;
                                break match;
                            }
                            break;
                        case 2:
                            {
                                markIndex += 2;
                                short style = CGame.dialogMarks[markIndex];
                                g.setColor(styleColor(style));
                                g.setFont(styleFont(style));
                                lineBreak = 0;
                                break match;
                            }
                        case 3:
                            g.setColor(styleColor(0));
                            g.setFont(styleFont(0));
                            lineBreak = 0;
                            break match;
                        default:
                            {
                                mark++;
                                System.out.println(new StringBuffer().append("matchDialogSign():no match the dialog text sign = ")
                                        .append(CGame.dialogMarks[mark]).toString());
                                lineBreak = 0;
                                break match;
                            }
                    }
                }
                lineBreak = 0;
                break;
            }
            // At a space, the next word is measured with a trailing space; if it would pass the
            // box's right edge the line breaks here, so words are not split across lines.
            if (dialogText.charAt(index) == ' ') {
                page = index;
                String rest = dialogText.substring(page + 1);
                if (rest != null && rest.length() > 0) {
                    int space = rest.indexOf(32);
                    if (space >= 0) {
                        if (g.getFont()
                                .stringWidth(new StringBuffer().append(rest.substring(0, space)).append(" ").toString())
                                + x > box[1] + box[3]) {
                            lineBreak = 1;
                        }
                    } else if (g.getFont().stringWidth(new StringBuffer().append(rest).append(" ").toString()) + x
                            > box[1] + box[3]) {
                        lineBreak = 1;
                    }
                }
            }
            char ch = dialogText.charAt(index);
            if (lineBreak != 0 || g.getFont().charWidth(ch) + x > box[1] + box[3]) {
                lineCount++;
                x = box[1] + 8;
                y += GameData.lineHeight;
                // Setting textEnd to this index ends the loop at its next test, so the character
                // that would start the third line is kept for the next page.
                if (lineCount >= 2) {
                    textEnd = index;
                    continue;
                }
            }
            savedColor = g.getColor();
            g.setColor(2302755);
            g.drawChar(ch, x + 1, y, 20);
            g.drawChar(ch, x - 1, y, 20);
            g.drawChar(ch, x, y + 1, 20);
            g.drawChar(ch, x, y - 1, 20);
            g.setColor(savedColor);
            g.drawChar(ch, x, y, 20);
            x += g.getFont().charWidth(ch);
            // Reaching the last character marks the text as fully shown, which tickDialog tests
            // before closing the dialog.
            if (index == dialogText.length() - 1) {
                textEnd = dialogText.length();
            }
        }
        // The colour left after the page, including one set by a style mark, is kept for the next
        // page.
        savedColor = g.getColor();
    }

    /**
     * Draws and then advances, the reverse order of drawAnimationOnce; a null animation is
     * skipped.
     */
    private static void drawAnimation(Graphics g, AnimationPlayer animation) {
        if (animation != null) {
            animation.draw(g);
            animation.update();
        }
    }

    /**
     * Draws visibleOptions rows from optionScroll, lineHeight apart, starting 3 pixels under the
     * box top. The selected row uses colour 126 and the others 65535, and both pass 11010048 as
     * the second colour.
     */
    private static void drawOptions(Graphics g, int[] box, int unusedColor, int unusedBorder) {
        int x = box[1];
        int top = box[2] + 3;
        int width = box[3];
        int rowHeight = GameData.lineHeight;
        for (int option = CGame.optionScroll; option < visibleOptions + CGame.optionScroll; option++) {
            if (selection == option) {
                GameUtils.drawScrollingText(g, options[option], x, top + (option - CGame.optionScroll) * rowHeight, width, GameData.lineHeight, 126, 11010048);
            } else {
                GameUtils.drawScrollingText(g, options[option], x, top + (option - CGame.optionScroll) * rowHeight, width, GameData.lineHeight, 65535, 11010048);
            }
        }
    }

    /**
     * Drops the level's actor templates, slot map, scripts and events, empties the bullets and
     * resets the script and bonus state. With full set it also releases the animations, the sprite
     * images and the tile cache; without it, animations stay loaded for load step 1 to release
     * selectively.
     */
    public static void releaseLevel(boolean full) {
        GameData2.actorData = null;
        GameData2.actorDataOffsets = null;
        actorSlots = null;
        actorMasks = null;
        if (level != null) {
            level.map.release(full);
        }
        if (full) {
            for (int index = 0; index < GameData2.animationCount; index++) {
                if (GameData2.animations[index] != null) {
                    GameData2.animations[index].release();
                    GameData2.animations[index] = null;
                    System.out.println(new StringBuffer().append("DEBUG >>\u3000realse animation[").append(index)
                            .append("].").toString());
                }
            }
            for (int index = 0; index < GameData2.animationImages.length; index++) {
                if (GameData2.animationImages[index] != null) {
                    GameData2.animationImages[index].release();
                    GameData2.animationImages[index] = null;
                }
            }
            TileMap.cache = null;
        }
        GameData2.scriptLengths = null;
        GameData2.scriptActorCounts = null;
        GameData2.scriptActors = null;
        GameData2.levelTable = null;
        script = -1;
        scriptStep = -1;
        scriptTicks = -1;
        GameState.eventData = null;
        GameState.eventTargets = null;
        GameState.dialogTexts = null;
        BulletManager.clearAll();
        BulletManager.animation = null;
        bonusTarget = 0;
        scoreShown = false;
        System.gc();
    }

    /**
     * True when any bit of flag is set in GameData2.flags.
     */
    public static boolean isMode(byte flag) {
        return (GameData2.flags & flag) != 0;
    }

    /**
     * Advances and draws the animation, then reports whether it has flag 4 set, which callers read
     * as finished. A null animation gives false.
     */
    public static boolean drawAnimationOnce(Graphics g, AnimationPlayer animation) {
        boolean finished = false;
        if (animation != null) {
            animation.update();
            animation.draw(g, null);
            if (animation.hasFlag(4)) {
                finished = true;
            }
        }
        return finished;
    }

    /**
     * Copies the four template shorts from offset 10, the bounds that regionMask and rectsOverlap
     * use, into bounds and returns it. Callers pass the shared Actor.tmpRectA, so the result holds
     * only until the next call.
     */
    private static short[] readBounds(int actorId, short[] bounds) {
        System.arraycopy(GameData2.actorData, GameData2.actorDataOffsets[actorId] + 10, bounds, 0, 4);
        return bounds;
    }

    /**
     * Does one step of level loading per call, then increments loadStep and returns it. Only steps
     * 1, 15, 25, 59 and 80 do work and the rest just count, so a hundred calls from 0 bring
     * loadStep to 100. Step 59 loads the animation ids that step 25 listed.
     */
    static int loadNextStep() {
        int index = 0;
        if (loadStep == 1) {
            releaseLevel(false);
            // Step 1 frees the previous level's animations. Their ids go into a bitset of 64-bit
            // words and come back out in ascending order; for example, id 70 sets bit 6 of word 1.
            if (CGame.lastLevel != -1) {
                int previous = CGame.lastLevel;
                int[] ids;
                if (previous == -1) {
                    ids = null;
                } else {
                    long[] used = new long[GameData2.animationCount / 64 + 1];
                    for (int k = GameData2.levelAnimations[previous].length - 1; k >= 0; k--) {
                        short id = GameData2.levelAnimations[previous][k];
                        used[id / 64] |= 1L << id % 64;
                    }
                    int[] found = new int[GameData2.animationCount];
                    int count = 0;
                    for (int id = 0; id < GameData2.animationCount; id++) {
                        int word = id / 64;
                        if ((1L << id % 64 & used[word]) != 0L) {
                            found[count] = id;
                            count++;
                        }
                    }
                    ids = new int[count];
                    System.arraycopy(found, 0, ids, 0, count);
                }
                previousAnimations = ids;
                Animation2[] animations = GameData2.animations;
                SpriteFrame[] images = GameData2.animationImages;
                // Each released animation marks its sprite images in imageMask, and those images
                // are released afterwards, so an image shared by several released animations is
                // released once.
                long[] imageMask = new long[images.length / 64 + 1];
                for (int k = 0; k < ids.length; k++) {
                    if (animations[ids[k]] != null) {
                        animations[ids[k]].markUsed(imageMask);
                        animations[ids[k]].release();
                        System.out.println(new StringBuffer().append("DEBUG >>\u3000\release m_animations[")
                                .append(k).append("]").toString());
                    }
                }
                for (; index < images.length; index++) {
                    if ((imageMask[index / 64] & 1L << index % 64) != 0L) {
                        images[index].release();
                    }
                }
            }
        } else if (loadStep == 15) {
            // Step 15 loads this level's tile map and builds its renderer; step 80 loads the
            // level's events and data.
            TileMap map = TileMap.getInstance();
            map.load(levelId, "/bin/map.bin");
            level = new TileMapRenderer(map);
        } else if (loadStep == 25) {
            levelAnimationIds = Animation2.getUsedIndices(levelId);
        } else if (loadStep == 59) {
            Animation2.loadAnimations("/bin/animation.mp3", levelAnimationIds, GameData2.animations, GameData2.animationImages);
            Animation2.sprites = GameData2.animationImages;
        } else if (loadStep == 80) {
            GameState.loadLevel(levelId);
            levelData.loadLevel(levelId);
            TileMapRenderer.loadLevel(levelId);
        }
        return ++loadStep;
    }

    /**
     * Column 0 of the style table picks the colour: 0 is white, and any other value indexes
     * GameData.colors.
     */
    private static int styleColor(int style) {
        short colorIndex = GameData2.textStyles[style][0];
        int color;
        switch (colorIndex) {
            case 0:
                color = 16777215;
                break;
            default:
                color = GameData.colors[colorIndex];
                break;
        }
        return color;
    }

    /**
     * Returns the active actor for a template id, first activating it forced and resetting it when
     * it is not active.
     */
    public static Actor getActor(int actorId) {
        if (actorSlots[actorId] < 0) {
            activateActor(actorId, true).reset();
        }
        return actors[actorSlots[actorId]];
    }

    /** A step of a director's track (class 2 actor, kind 3): a script that runs in play takes the keys. */
    public static void onSceneStep() {
        if (state == 4) {
            setState(19);
        }
    }

    /**
     * Ends the running script. It clears the script counters, despawns the owner if active and
     * restores panel mode 3. If the player was on a script track, it also resets the player's
     * control and action and reduces its flags to the kept bits plus a fixed set.
     */
    public static void endScript() {
        CGame.script = -1;
        scriptStep = -1;
        scriptTicks = -1;
        // actorSlots is indexed with scriptOwner, so the owner must still be a valid id at this
        // point.
        short slot = actorSlots[scriptOwner];
        if (slot >= 0) {
            actors[slot].despawn(false);
        }
        scriptOwner = -1;
        scriptActor = null;
        PanelManager.setMode(3);
        if (player.trackIndex >= 0) {
            player.resetControl();
            player.setAction(0, -1, true);
            player.stateFlags &= 0x300000ff;
            player.addFlags(1077936128);
        }
    }

    /**
     * Sets pendingClass from the template's type, ready for the next forced activateActor with an
     * id below 0.
     */
    public static void prepareActor(int actorId) {
        pendingClass = GameData2.classIds[actorId < 0 ? (short) -1 : GameData2.actorData[GameData2.actorDataOffsets[actorId] + 0]];
    }

    /**
     * Draws the main menu. The first draw outside the overwrite prompt clears menuIntro, so ticks
     * and taps act from then on. Rows are drawn right-aligned at x 400, 35 pixels apart: the
     * selected row from its strip at menuItemHeight rows, the others from the normal strip at
     * 28-pixel rows.
     */
    private static void drawMenu(Graphics g) {
        if (confirmNew) {
            fillScreen(g, 0);
        } else {
            g.drawImage(coverImage, 0, 0, 0);
            menuIntro = false;
        }
        if (!menuIntro) {
            if (noSave) {
                fillScreen(g, 0);
                GameUtils.drawBanner(g, noSaveText, null, null, 16711680, 16777215);
            } else if (confirmNew) {
                g.drawImage(backgroundImage, 0, 0, 0);
                g.drawImage(deleteImage, 75, 40, 0);
                g.drawImage(yesImage, 70, 115, 0);
                g.drawImage(noImage, 280, 115, 0);
            } else {
                menuTicks = (short) (++menuTicks % 100);
                g.setColor(65280);
                g.setFont(GameData.defaultFont);
                for (int item = 0; item < mainMenu.length; item++) {
                    if (selection == item) {
                        // Anchor 24 is TOP | RIGHT, so each row's right edge sits at x 400.
                        g.drawRegion(menuSelected, 0, item * menuItemHeight, menuSelected.getWidth(), menuItemHeight, 0, 400, item * 35 + 0, 24);
                    } else {
                        g.drawRegion(menuNormal, 0, item * 28, menuNormal.getWidth(), 28, 0, 400, item * 35 + 0, 24);
                    }
                }
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            }
        }
    }

    /**
     * Returns the first index whose score is strictly below the given one, or -1 when the score
     * beats none. Ties rank below the existing entry: with {500, 300, 0, ...}, a score of 300
     * gives 2.
     */
    private static int highScoreRank(int score) {
        int rank;
        for (rank = 0; rank < 6; rank++) {
            if (score > highScores[rank]) {
                return rank;
            }
        }
        rank = -1;
        return rank;
    }

    /**
     * After 85 logo frames, the startup music prompt, state 22, follows.
     */
    private static void tickLogo() {
        if (++logoTicks > 85) {
            setState(22);
        }
    }

    /**
     * Zeroes the kill count and goal, remembers the old level for load step 1 and enters the
     * loading state.
     */
    private static void startLevel(int nextLevel) {
        kills = 0;
        killGoal = 0;
        lastLevel = CGame.levelId;
        CGame.levelId = nextLevel;
        setState(3);
    }

    /**
     * Draws the loading animation, the tip in six-line pages with arrows where more pages exist,
     * and the percentage at the bottom right. page is wrapped into range first: with 2 pages, -1
     * becomes 1 and 2 becomes 0.
     */
    private static void drawLoading(Graphics g) {
        fillScreen(g, 0);
        if (screenAnimation != null) {
            screenAnimation.draw(screen);
            screenAnimation.update();
        }
        g.setColor(16776960);
        g.drawString("\u5c0f\u63d0\u793a", GameData.centerX, 30, 17);
        tipPages = (lines.length - 1) / 6 + 1;
        if (page >= tipPages || page < 0) {
            page = (page + tipPages) % tipPages;
        }
        int first = page * 6;
        for (int row = 0; row < 6 && first + row < lines.length; row++) {
            GameUtils.drawOutlinedText(g, lines[first + row], 200, (GameData.lineHeight + 3) * row + 100, 33, 16777215, -1);
        }
        if (page != 0) {
            GameUtils.drawOutlinedText(g, "<<", GameData.centerX - GameData.charWidth, 200, 40, 2302755, 16777215);
        }
        if (page != tipPages - 1) {
            int centerX = GameData.centerX;
            GameUtils.drawOutlinedText(g, ">>", GameData.charWidth + centerX, 200, 36, 2302755, 16777215);
        }
        g.drawString(new StringBuffer().append(loadPercent).append("%").toString(), 400, 240, 40);
    }

    /**
     * Sets up the main menu. It clears the story images and timers, loads the menu animation from
     * res.bin once, puts it back on its first frame at the screen centre and points the shared
     * sprite table at it. menuIntro stays set until drawMenu runs, so the first frame's tick
     * ignores input. Channels 0, 1, 3 and 4 stop, and channel 0 plays when sound is on.
     */
    private static void enterMenu() {
        clearStoryImages();
        timer = 0;
        timerFrozen = false;
        timerRunning = false;
        lines = null;
        confirmNew = false;
        pauseSelection = 1;
        musicPromptImage = null;
        musicImage = null;
        if (GameData2.menuAnimations == null || GameData2.menuImages == null) {
            GameData2.menuAnimations = new Animation2[100];
            GameData2.menuImages = new SpriteFrame[100];
        }
        if (CGame.screenAnimation == null) {
            Animation2.loadAnimations("/bin/res.bin", new int[]{0}, GameData2.menuAnimations, GameData2.menuImages);
            CGame.screenAnimation = new AnimationPlayer(GameData2.menuAnimations[0]);
        }
        CGame.screenAnimation.sequenceIndex = 0;
        CGame.screenAnimation.tickCounter = 0;
        CGame.screenAnimation.setX(GameData.centerX);
        CGame.screenAnimation.setY(GameData.centerY);
        Animation2.sprites = GameData2.menuImages;
        menuIntro = true;
        GameUtils.loadImage("MCHAR");
        arrowImage = GameUtils.loadImage("arrow");
        speechImage = GameUtils.loadImage("speak");
        continueImage = GameUtils.loadImage("contiu");
        onImage = GameUtils.loadImage("on");
        offImage = GameUtils.loadImage("off");
        menuSelected = GameUtils.loadImage("MMchar");
        menuNormal = GameUtils.loadImage("MMchar_front");
        gameOverImage = GameUtils.loadImage("die");
        exitImage = GameUtils.loadImage("exit");
        coverImage = GameUtils.loadImage("fm");
        scoreImage = GameUtils.loadImage("score");
        infiniteImage = GameUtils.loadImage("wuxian");
        deleteImage = GameUtils.loadImage("delrecord");
        missionImage = GameUtils.loadImage("mission");
        Image.createImage(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2);
        SoundManager.stop(0);
        SoundManager.stop(1);
        SoundManager.stop(4);
        SoundManager.stop(3);
        if (SoundManager.enabled) {
            SoundManager.play(0, (byte) 0);
        }
        options = mainMenu;
        setMenu((byte) 5, (byte) options.length);
        PanelManager.mainPanel = PanelManager.create(10, 120, 380, 95, 1, PanelManager.defaultStyle, 3);
    }

    /**
     * Draws a play frame: the map and actors unless a panel covers the screen, then bullets and
     * back panels unless the bonus tally is up, then the HUD and panels. It also runs the
     * countdown and the slow energy refill, so any state that draws the game advances them too.
     */
    private static void drawGame(Graphics g) {
        fillScreen(g, 0);
        PanelManager.update();
        if (PanelManager.coversScreen()) {
            drawActors(g);
        } else {
            level.paintView(g, Camera.viewX, Camera.viewY);
            if (flashScreen) {
                // flashFrame mod 8 gives white for 0 to 3 and black for 4 to 7.
                if (flashFrame++ % 8 >= 4) {
                    fillScreen(g, 0);
                } else {
                    fillScreen(g, 16777215);
                }
            }
            if (darkScreen) {
                fillScreen(g, 0);
            }
            drawActors(g);
            LineTrace.draw(g);
            if (!scoreShown) {
                bullets.draw(g);
                bullets.drawEffects(g);
                PanelManager.drawBack(g);
            }
        }
        drawHud(g);
        PanelManager.drawBack(g);
        PanelManager.drawFront(g);
        if (timerRunning) {
            g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            if (timerBlink) {
                g.setColor(16777215);
                timerBlink = false;
            } else {
                g.setColor(10027059);
                timerBlink = true;
            }
            g.setFont(GameData.emphasisFont);
            long remaining = timer;
            String text = "";
            // The remaining time is split into hours, minutes and seconds by 3600 and 60; hours
            // and minutes appear only when non-zero. Example: 125000 ms shows 2 minutes and 5
            // seconds.
            long seconds = remaining / 1000L;
            if (seconds / 3600L > 0L) {
                text = new StringBuffer().append("").append(seconds / 3600L).append("\u5c0f\u65f6").toString();
                seconds %= 3600L;
            }
            if (seconds / 60L > 0L) {
                text = new StringBuffer().append(text).append(seconds / 60L).append("\u5206").toString();
                seconds %= 60L;
            }
            g.drawString(new StringBuffer().append(text).append(seconds).append("\u79d2").toString(), 200, 90, 33);
            g.setFont(GameData.defaultFont);
            if (!timerFrozen) {
                // Takes 70 ms per drawn frame, whatever the real frame time was.
                timer -= 70;
            }
            if (timer < 0) {
                timerRunning = false;
                setState(23);
            }
        }
        // Every 100 frames, stats[3] rises by one up to stats[4]; regenTicks restarts at 1 so the
        // next refill comes after another 100.
        if (regenTicks++ % 100 == 0) {
            if (player.stats[3] < player.stats[4]) {
                player.stats[3]++;
            }
            regenTicks = 1;
        }
    }

    private static void releaseMenu() {
        screenAnimation = null;
        menuOverlay = null;
        menuTicks = 0;
        GameData2.menuAnimations = null;
        GameData2.menuImages = null;
        coverImage = null;
        menuSelected = null;
        menuNormal = null;
        PanelManager.closeAll();
    }

    private static void drawScriptFrame(Graphics g) {
        drawGame(g);
    }

    /**
     * Runs the main menu's input once drawMenu has cleared menuIntro: the no-save banner, the
     * overwrite prompt, or the 20480 key on a row.
     */
    private static void tickMenu() {
        if (!menuIntro) {
            int chosen = CGame.selection;
            if (noSave) {
                if (InputState.anyKeyPressed()) {
                    noSave = false;
                }
            } else if (confirmNew) {
                // Confirm on the overwrite prompt: option 0 starts a new game, otherwise the
                // menu comes back.
                if (InputState.isPressed(20480)) {
                    if (CGame.selection == 0) {
                        setState(27);
                    } else {
                        PanelManager.closeAll();
                        enterMenu();
                        confirmNew = false;
                    }
                }
            } else if (InputState.isPressed(20480)) {
                InputState.clear();
                switch (chosen) {
                    // -5 opens the external-link confirm, state 100, which reads selection to pick
                    // its text.
                    case -5:
                        setState(100);
                        break;
                    case 0:
                        // With a save present, a new game first asks to overwrite it, with option
                        // 1 pre-selected; without one, the story starts.
                        if (SaveFlags.hasSave()) {
                            confirmNew = true;
                            PanelManager.closeAll();
                            options = new String[]{"\u662f", "\u5426"};
                            setMenu((byte) 2, (byte) options.length);
                            PanelManager.mainPanel = PanelManager.create(20, 80, 360, 80, 1, PanelManager.defaultStyle, 3);
                            CGame.selection = 1;
                            break;
                        }
                        setState(27);
                        break;
                    case 1:
                        // Continue loads the save. On success, loading starts in mode 1 at levelId
                        // as it stands after the load; otherwise the no-save banner shows.
                        if (SaveFlags.load("CS_GAME", 1)) {
                            loadMode = 1;
                            startLevel(levelId);
                            break;
                        }
                        noSave = true;
                        break;
                    case 2:
                        QQSMS.StratWeb();
                        break;
                    case 3:
                        setState(21);
                        break;
                    case 4:
                        setState(9);
                        break;
                    case 5:
                        setState(10);
                        break;
                    case 6:
                        setState(8);
                        break;
                    default:
                        break;
                }
            }
            // Navigation runs even on a frame whose choice switched the state.
            tickMenuNavigation();
        }
    }

    /**
     * Draws the game and, while the panel is open, the choice text with marks and word wrap like
     * drawDialogText, but from the box's left edge, with outline colour 65535 and up to four lines
     * a page; then the option rows. Kind 1 marks change nothing here.
     */
    private static void drawChoice(Graphics g) {
        drawGame(g);
        if (PanelManager.opened) {
            String text = CGame.choiceText;
            short[] marks = CGame.choiceMarks;
            int[] box = CGame.dialogBox;
            int x = box[1];
            int y = box[2] + 3;
            int lineCount = 0;
            g.setColor(textColor);
            g.setFont(GameData.defaultFont);
            for (int index = textStart; index < textEnd; index++) {
                int markIndex = 0;
                int mark = 0;
                int lineBreak;
                while (true) {
                    if (mark >= marks.length / 3) {
                        lineBreak = 0;
                        break;
                    }
                    if (index != marks[markIndex]) {
                        markIndex += 3;
                        mark++;
                        continue;
                    }
                    switch (marks[markIndex + 1]) {
                        case 0:
                            lineBreak = 1;
                            break;
                        case 1:
                            lineBreak = 0;
                            break;
                        case 2:
                            {
                                short style = marks[markIndex + 2];
                                g.setColor(styleColor(style));
                                g.setFont(styleFont(style));
                                lineBreak = 0;
                                break;
                            }
                        case 3:
                            g.setColor(styleColor(0));
                            g.setFont(styleFont(0));
                            lineBreak = 0;
                            break;
                        default:
                            {
                                mark++;
                                System.out.println(new StringBuffer().append("matchDialogSign():no match the dialog text sign = ")
                                        .append(marks[mark]).toString());
                                lineBreak = 0;
                                break;
                            }
                    }
                    break;
                }
                char ch = text.charAt(index);
                if (ch == ' ') {
                    page = index;
                    String rest = text.substring(page + 1);
                    if (rest != null && rest.length() > 0) {
                        int space = rest.indexOf(32);
                        if (space >= 0) {
                            if (g.getFont()
                                    .stringWidth(new StringBuffer().append(rest.substring(0, space)).append(" ")
                                    .toString()) + x > box[1] + box[3]) {
                                lineBreak = 1;
                            }
                        } else if (g.getFont().stringWidth(new StringBuffer().append(rest).append(" ").toString())
                                + x > box[1] + box[3]) {
                            lineBreak = 1;
                        }
                    }
                }
                if (lineBreak != 0 || g.getFont().charWidth(ch) + x > box[1] + box[3]) {
                    lineCount++;
                    x = box[1];
                    y += GameData.lineHeight;
                    if (lineCount >= 4) {
                        textEnd = index;
                        continue;
                    }
                }
                savedColor = g.getColor();
                g.setColor(65535);
                g.drawChar(ch, x + 1, y, 20);
                g.drawChar(ch, x - 1, y, 20);
                g.drawChar(ch, x, y + 1, 20);
                g.drawChar(ch, x, y - 1, 20);
                g.setColor(savedColor);
                g.drawChar(ch, x, y, 20);
                x += g.getFont().charWidth(ch);
                if (index == text.length() - 1) {
                    textEnd = text.length();
                }
            }
            drawOptions(g, optionBox, 65535, 11010048);
        }
    }

    /**
     * Key 16384 on option 0 ends the run loop, which destroys the app; any other option returns to
     * the previous state.
     */
    private static void tickExitConfirm() {
        tickMenuNavigation();
        if (InputState.isPressed(16384)) {
            if (selection == 0) {
                running = false;
            } else {
                setState(previousState);
            }
        }
    }

    /**
     * Types 0 and 3 with the speaker on side 0 draw the portrait at y 185 under the speech image;
     * on side 1 the portrait is mirrored at y 257 and no speech image is drawn. Type 1 shows the
     * mission image when removeAsterisk gave a text, else the speech image higher up. The text is
     * drawn last, over them.
     */
    private static void drawDialog(Graphics g) {
        drawGame(g);
        switch (dialogType) {
            case 0:
            case 3:
                if (speakerSide == 0) {
                    if (portrait != null) {
                        portrait.setY(185);
                        drawAnimation(g, portrait);
                    }
                    g.drawImage(speechImage, 0, 175, 0);
                    break;
                }
                if (portrait != null) {
                    portrait.setDirection(-1);
                    portrait.setY(257);
                    drawAnimation(g, portrait);
                }
                drawDialogText(g, 2, -1, dialogBox, 2302755);
                return;
            case 1:
                if (resolvedText != null) {
                    g.drawImage(missionImage, 65, 60, 0);
                    break;
                }
                g.drawImage(speechImage, 72, 80, 0);
                break;
            default:
                return;
        }
        drawDialogText(g, 2, -1, dialogBox, 2302755);
    }

    /**
     * When the steps are used up the pan is over and the event state (16) goes on with the next
     * command.
     */
    private static void tickCameraPan() {
        if (panSteps == 0) {
            setState(16);
        } else {
            // Each step moves the fixed-point centre and runs the world, so actors keep moving
            // while the camera pans; updateActors holds the player still in state 17.
            panSteps--;
            panX += panStepX;
            panY += panStepY;
            Camera.moveTo(panX >> 8, panY >> 8);
            updateWorld();
        }
    }

    /**
     * Event-state frame: draws the game and runs preUpdate on the actors. While the bonus tally is
     * up, bonusCounter climbs to bonusTarget one per frame, shown as the count, times 100, and the
     * total.
     */
    private static void drawEvent(Graphics g) {
        drawGame(g);
        preUpdateActors();
        if (linkLayer != null && scoreShown) {
            String text = new StringBuffer().append(bonusCounter).append(" X 100 |").append(bonusCounter * 100).toString();
            if (++bonusCounter > bonusTarget) {
                bonusCounter = bonusTarget;
            }
            g.drawImage(scoreImage, 0, GameData.centerY - 50, 0);
            GameUtils.drawLines(lines = GameUtils.wrapText(text, GameData.defaultFont, 360), 80, 95, 65310, 0, 20);
        }
    }

    /**
     * Builds a level's actor pool after loading: fresh objects in every slot, the player kept for
     * slot 0, all slots chained into the free list, and each template's slot cleared and cell mask
     * computed. It then activates the player, sets the camera and map view, ties link members to
     * the link layer and saves.
     */
    private static void initLevel() {
        int linked = 0;
        for (int slot = 0; slot < actors.length; slot++) {
            actors[slot] = new Actor();
            if (actors[slot].animator != null) {
                actors[slot].animator.release();
                actors[slot].animator = null;
            }
        }
        if (player == null) {
            player = new PlayerCharacter();
        }
        player.animator = null;
        actors[0] = player;
        // Chain every slot into the free list.
        for (int slot = 0; slot < 150; slot++) {
            nextActor[slot] = (short) (slot + 1);
            prevActor[slot] = (short) (slot - 1);
            actors[slot].slotIndex = -1;
        }
        // The chain runs from 0 to 149 with -1 at both ends. With nothing active, slot 0 heads the
        // free list, so the forced activation of id 0 puts the player in slot 0.
        prevActor[0] = -1;
        nextActor[149] = -1;
        firstActive = -1;
        CGame.freeSlot = 0;
        for (int id = 0; id < GameData2.actorCount; id++) {
            actorSlots[id] = -1;
            readBounds(id, Actor.tmpRectA);
            actorMasks[id] = regionMask(Actor.tmpRectA);
        }
        Camera.bounded = false;
        PanelManager.reset();
        activateActor(0, true);
        player.reset();
        Actor.scrollLock = 0;
        GameState.eventRunning = false;
        player.focusCamera();
        Camera.update(false);
        GameState.cueCount = 0;
        GameState.slideCount = 0;
        fullRedraw = true;
        PanelManager.offsetX = 0;
        PanelManager.offsetY = 0;
        InputState.clear();
        level.updateViewport(Camera.viewX, Camera.viewY, fullRedraw);
        playTime = System.currentTimeMillis();
        linkSource = -1;
        linkLayer.clear();
        if (linkSource != -1) {
            linkLayer.bind(linkSource);
            linkLayer.kind = -1;
            linkLayer.moveDir = linkLayer.readStat(5);
            linkLayer.init();
            linked = 1;
        }
        // Walks the templates from the last id down. The first class 200 template binds the link
        // layer, and id is set to actorCount so the loop restarts from the top. On that pass,
        // class 52 and 201 enemies, activated if needed, join the layer when their nextFrame field
        // names the layer's actor id.
        for (int id = GameData2.actorCount - 1; id >= 0; id--) {
            short type = GameData2.actorData[GameData2.actorDataOffsets[id] + 0];
            short classId = GameData2.classIds[type];
            if (classId == 200 && linked == 0) {
                linkSource = GameData2.actorData[GameData2.actorDataOffsets[id] + 15];
                linkLayer.bind(linkSource);
                linkLayer.kind = -1;
                linkLayer.moveDir = linkLayer.readStat(5);
                linkLayer.init();
                id = GameData2.actorCount;
                linked = 1;
            } else if ((classId == 52 || classId == 201) && linked != 0) {
                int slot = CGame.freeSlot;
                Actor member;
                if (actorSlots[id] >= 0) {
                    slot = actorSlots[id];
                    member = (Enemy) actors[slot];
                } else {
                    member = (Enemy) getActor(id);
                }
                if (member.nextFrame == linkLayer.actorId) {
                    linkLayer.addMember(slot);
                }
            }
        }
        SaveFlags.save("CS_GAME", 1);
        System.gc();
    }

    /**
     * Builds a draw list of active actors that have a non-negative layer and match the visibility
     * flag mask, sorted by ascending layer through drawNext, then paints it. Each actor goes
     * before the first entry with an equal or higher layer, so among equal layers the one met
     * later in the active list paints first.
     */
    private static void drawActors(Graphics g) {
        int slot = CGame.firstActive;
        int head = -1;
        // Insert visible actors into a list sorted by layer.
        for (; slot >= 0; slot = nextActor[slot]) {
            int layer = actors[slot].getLayer();
            if (layer >= 0 && actors[slot].hasFlags(-2147483640)) {
                int previous = -1;
                int current;
                int following;
                for (current = head; current >= 0 && actors[current].getLayer() < layer; current = following) {
                    following = drawNext[current];
                    previous = current;
                }
                if (previous < 0) {
                    head = slot;
                } else {
                    drawNext[previous] = slot;
                }
                drawNext[slot] = current;
            }
        }
        cursor = head;
        while (cursor >= 0) {
            // When the player's coop state disagrees with kind 16 and its state number is 29, only
            // the player is painted.
            if ((!player.isCoop || player.kind == 16) && (player.isCoop || player.kind != 16) || player.stateNo != 29
                    || actors[cursor] == player) {
                actors[cursor].paint(g);
            }
            cursor = drawNext[cursor];
        }
    }

    /**
     * Level 0 plays channel 1; other levels stop channel 1 and play channel 2.
     */
    private static void playLevelMusic() {
        if (levelId == 0) {
            SoundManager.play(1, (byte) 1);
        } else {
            SoundManager.stop(1);
            SoundManager.play(2, (byte) 2);
        }
    }

    /**
     * Draws the portrait frame, the health and energy strips cut to the current fraction, the
     * ammo[3] count, the kill goal of the active task and the two optional bars. Example: a strip
     * 100 wide with stats[1] 30 of stats[2] 60 is drawn 50 pixels wide.
     */
    private static void drawHud(Graphics g) {
        g.setFont(GameData.defaultFont);
        PlayerCharacter hero = CGame.player;
        if (hudImages[0] != null) {
            g.drawImage(hudImages[0], 0, 0, 20);
            if (CGame.player.isCoop) {
                g.drawImage(hudImages[1], 0, 2, 20);
            } else {
                g.drawImage(faceImage, 3, 2, 20);
            }
            // readStat(16402) equal to 1 switches to a second layout: the top strip follows
            // savedState[3] over stats[2], and the lower one stats[1] over stats[2] plus 200.
            if (CGame.player.readStat(16402) == 1) {
                g.setColor(16466191);
                g.drawRegion(hudImages[2], 0, 0, hudImages[2].getWidth() * hero.savedState[3] / hero.stats[2], hudImages[2].getHeight(),
                        0, 39, 8, 20);
                g.drawRegion(hudImages[8], 0, 0, hudImages[8].getWidth() * hero.stats[1] / (hero.stats[2] + 200),
                        hudImages[8].getHeight(), 0, 39, 22, 20);
            } else {
                g.setColor(16466191);
                if (hero.stats[1] > 0) {
                    g.drawRegion(CGame.player.isCoop ? hudImages[9] : hudImages[2], 0, 0,
                            hudImages[2].getWidth() * hero.stats[1] / hero.stats[2], hudImages[2].getHeight(), 0, 38, 4, 20);
                    g.drawRegion(hudImages[8], 0, 0, hudImages[8].getWidth() * hero.stats[3] / hero.stats[4],
                            hudImages[8].getHeight(), 2, 45, 17, 20);
                }
            }
            g.drawImage(itemImage, 351, 3, 0);
            int digitWidth = countDigits.getWidth() / 10;
            int digitHeight = countDigits.getHeight();
            int halfWidth = digitWidth * String.valueOf(CGame.player.stats[37]).length() >> 1;
            GameUtils.drawDigits(g, countDigits, String.valueOf(PlayerCharacter.ammo[3]), new int[]{0, 380, 10, halfWidth << 1, digitHeight});
        }
        int task = 0;
        // Only the first task in state 1 is shown. killGoal comes from the digits in that task's
        // item text, joined in order, so a text with a 3 and then a 0 gives 30. With no digits the
        // goal stays 0 and the text is read again next frame.
        while (task < GameState.taskStates.length) {
            if (GameState.taskStates[task] != 1) {
                task++;
                continue;
            }
            if (killGoal == 0) {
                char[] chars = ItemTable.entries[task].text.toCharArray();
                String digits = "";
                for (int index = 0; index < chars.length; index++) {
                    if (chars[index] >= '0' && chars[index] <= '9') {
                        digits = new StringBuffer().append(digits).append(chars[index]).toString();
                    }
                }
                killGoal = !digits.trim().equals("") ? Integer.parseInt(digits) : 0;
            }
            if (kills < killGoal) {
                g.setColor(65535);
                g.drawString(new StringBuffer().append("\u5df2\u6d88\u706d\uff1a").append(kills).toString(), 300,
                        0, 24);
                g.setColor(16711680);
                g.drawString(new StringBuffer().append("\u9700\u6d88\u706d\uff1a").append(killGoal).toString(), 300,
                        20, 24);
            }
            break;
        }
        // The two bars are drawn only in play, state 4.
        if (showHealthBar && state == 4) {
            drawBar(g, healthBarValue, healthBarMax, 60, 30, 6);
        }
        if (showSecondBar && state == 4) {
            drawBar(g, secondBarValue, secondBarMax, 50, 20, 8);
        }
    }

    /**
     * Finishes loading once loadPercent and loadStep both reach 100. It resets the weapons and
     * kind 2 item counts, sets up the level by loadMode, picks the panel flag by level, starts the
     * music and saves.
     */
    private static void tickLoading() {
        // loadPercent climbs one per frame, so loading takes at least 100 frames, about six
        // seconds at the 60 ms frame time.
        if (++loadPercent >= 100 && loadStep >= 100) {
            loadPercent = 0;
            weaponsOwned[0] = true;
            weaponsOwned[1] = false;
            weaponsOwned[2] = false;
            tipArmed = false;
            // Item counts of kind 2 are zeroed at each load.
            for (int item = 0; item < GameState.itemCounts.length; item++) {
                if (GameState.itemKinds[item] == 2) {
                    GameState.itemCounts[item] = 0;
                }
            }
            scriptActor = null;
            currentWeapon = 0;
            switch (loadMode) {
                // Mode 0, a new game: a fresh level and player, zero score and zero ammo[3], then
                // the play state.
                case 0:
                    {
                        initLevel();
                        player.init();
                        player.score = 0;
                        PlayerCharacter.ammo[3] = 0;
                        setState(4);
                        SaveFlags.save("CS_GAME", 1);
                        break;
                    }
                case 1:
                    initLevel();
                    player.init();
                    // the saved score and stats, now that the player exists and is reset
                    SaveFlags.restorePlayer();
                    player.focusCamera();
                    player.isCoop = false;
                    player.modeTarget = null;
                    player.muzzleFlash = null;
                    Camera.update(false);
                    setState(4);
                    break;
                case 2:
                    {
                        // Mode 2 places the player at the changeLevel point and runs one actor
                        // update, so actors near it are active before the saved states are
                        // applied, which affect active actors only.
                        initLevel();
                        player.setPosTile(savedX, savedY);
                        player.applyDir(Actor.sign(savedFacing));
                        player.setAction(0, -1, true);
                        updateActors();
                        int currentLevel = CGame.levelId;
                        Enumeration keys = savedStates.keys();
                        while (keys.hasMoreElements()) {
                            String key = (String) keys.nextElement();
                            // The key text parses back to the packed int; entries of other levels
                            // are kept for later.
                            int packed = Integer.parseInt(key);
                            if (currentLevel != (packed >> 24 & 0x3f)) {
                                continue;
                            }
                            int id = packed & 0xffffff;
                            short[] values = (short[]) savedStates.get(key);
                            // Kind 0 restores an active actor: property values in table order,
                            // with property ids 2, 8, 9, 7 and 3 also written to flags, position,
                            // animation and state. Stats follow unless the actor matches the
                            // second flag mask. Kind 1 writes a map tile, splitting the id into
                            // two 12-bit fields.
                            switch (packed >> 30 & 3) {
                                case 0:
                                    if (actorSlots[id] >= 0) {
                                        Actor actor = actors[actorSlots[id]];
                                        if (actor != null && actor.hasFlags(-2147483628)) {
                                            byte[][] tables = actor.getTypeTables();
                                            if (tables != null) {
                                                int position;
                                                if (tables[0] != null) {
                                                    int length = tables[0].length;
                                                    int index = 0;
                                                    position = 0;
                                                    while (index < length) {
                                                        int nextPosition = position + 1;
                                                        short value = values[position];
                                                        Actor.setTemplateParam(actor.actorId, tables[0][index], value);
                                                        if (tables[0][index] == 2) {
                                                            actor.stateFlags = value;
                                                        } else if (tables[0][index] == 8) {
                                                            actor.posX = value << 8;
                                                        } else if (tables[0][index] == 9) {
                                                            actor.posY = value << 8;
                                                        } else if (tables[0][index] == 7) {
                                                            actor.animId = value;
                                                            actor.setAnimFrame(actor.animId);
                                                        } else if (tables[0][index] == 3) {
                                                            actor.stateNo = value;
                                                            actor.setAnim(actor.stateNo);
                                                        }
                                                        index++;
                                                        position = nextPosition;
                                                    }
                                                } else {
                                                    position = 0;
                                                }
                                                if (!actor.hasFlags(-2147483520) && tables[1] != null) {
                                                    int length = tables[1].length;
                                                    int index = 0;
                                                    while (index < length) {
                                                        actor.stats[tables[1][index]] = values[position];
                                                        index++;
                                                        position++;
                                                    }
                                                }
                                            }
                                        }
                                        continue;
                                    }
                                    break;
                                case 1:
                                    {
                                        level.map.setTile(values[0], id >> 12 & 0xfff, id & 0xfff, values[1]);
                                        continue;
                                    }
                                default:
                                    continue;
                            }
                            // an entry of an actor that is not active: on to the next entry
                            continue;
                        }
                        player.focusCamera();
                        Camera.update(false);
                        // After a level change that came from an event, the event state resumes;
                        // otherwise play starts.
                        if (resumeEvent) {
                            setState(16);
                            break;
                        }
                        setState(4);
                        break;
                    }
                default:
                    break;
            }
            // Panel flag 6 is on for levels up to 5 and off above.
            if (CGame.levelId <= 5) {
                PanelManager.flags[6] = 1;
            } else {
                PanelManager.flags[6] = 0;
            }
            InputState.clear();
            Camera.update(false);
            playLevelMusic();
            SaveFlags.save("CS_GAME", 1);
        }
    }

    /**
     * Draws the six entries 20 pixels apart under a title line, each centred as name, colon and
     * score.
     */
    private static void drawHighScores(Graphics g) {
        fillScreen(g, 0);
        PanelManager.drawFrames(g);
        int centerX = GameData.centerX;
        int top = PanelManager.bounds[PanelManager.mainPanel][2] + 10;
        Font font = GameData.defaultFont;
        int titleWidth = font.stringWidth("\u6392\u884c\u699c");
        g.setColor(2302755);
        g.drawLine(centerX / 2, top + 20, centerX + centerX / 2, top + 20);
        PanelManager.drawFront(g);
        GameUtils.drawOutlinedText(g, "\u6392\u884c\u699c:", (400 - titleWidth) / 2, top, 0, 0, 10180602);
        g.setColor(4252415);
        for (int rank = 0; rank < 6; rank++) {
            int width = font.stringWidth(new StringBuffer().append(highScores[rank]).append(": ").toString())
                    + font.stringWidth(highScoreNames[rank]);
            g.drawString(new StringBuffer().append(highScoreNames[rank]).append(": ").toString(), (400 - width) / 2,
                    top + 20 + rank * 20, 0);
            g.drawString(new StringBuffer().append(highScores[rank]).append("").toString(),
                    (400 - width) / 2 + font.stringWidth(highScoreNames[rank]) + 3, top + 20 + rank * 20, 0);
        }
        g.setColor(16777215);
        GameUtils.drawOutlinedText(g, GameData.softkeyLabels[1], 385, 215, 40, 2302755, 16777215);
    }

    /**
     * Key 8192 returns to the state that opened help, and keys 8 and 4 page within tipPages.
     */
    private static void tickHelp() {
        if (InputState.isPressed(8192)) {
            setState(previousState);
        }
        if (InputState.isPressed(8)) {
            if (page < tipPages - 1) {
                page++;
            }
        } else if (InputState.isPressed(4) && page > 0) {
            page--;
        }
        // With the reward screen's third entry present, key 4096 stops the run loop and opens that
        // screen's help entry.
        if (SmsRewardScreen.entries[2] != null && InputState.isPressed(4096)) {
            running = false;
            SmsRewardScreen.open(SmsRewardScreen.helpEntry);
        }
    }

    /**
     * Scrolls the ending lines up, 25 pixels apart and clipped to the top 180 rows, by 2 pixels a
     * frame or 8 while the 20480 keys are held. Once endingY is more than 16 pixels per line above
     * zero, it moves to the score screen; with 7 lines that is below -112.
     */
    private static void drawEnding(Graphics g) {
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.setClip(0, 0, 400, 180);
        for (int line = 0; line < endingLineCount; line++) {
            g.setColor(16777215);
            g.setFont(GameData.defaultFont);
            g.drawString(endingLines[line], GameData.centerX, endingY + line * 25, 17);
        }
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        GameUtils.drawOutlinedText(g, GameData.softkeyLabels[1], 390, 220, 40, 2302755, 16777215);
        if (InputState.isHeld(20480)) {
            endingY -= 8;
        } else {
            endingY -= 2;
        }
        if (endingY < endingLineCount * -16) {
            setState(26);
            System.out.println("\u7ec8\u7ed3");
        }
    }

    /**
     * Key 8192 returns to the state that opened the about screen.
     */
    private static void tickAbout() {
        stateTicks += 2;
        if (InputState.isPressed(8192)) {
            setState(previousState);
        }
    }

    /**
     * Key 5 moves up, wrapping from 0 to 3, and key 10 moves down, wrapping from 3 to 0. Key 4096
     * or 16384 opens play, help, the music prompt or the quit prompt for rows 0 to 3.
     */
    private static void tickPause() {
        int count = pauseMenu.length;
        if (InputState.isPressed(5)) {
            if (pauseSelection == 0) {
                count--;
            } else {
                count = pauseSelection - 1;
                pauseSelection = count;
            }
            pauseSelection = count;
        } else if (InputState.isPressed(10)) {
            int next;
            if (pauseSelection == --count) {
                next = 0;
            } else {
                next = pauseSelection + 1;
                pauseSelection = next;
            }
            pauseSelection = next;
        }
        if (InputState.isPressed(4096) || InputState.isPressed(16384)) {
            switch (pauseSelection) {
                case 0:
                    setState(4);
                    break;
                case 1:
                    setState(9);
                    break;
                case 2:
                    setState(21);
                    break;
                case 3:
                    setState(99);
                    break;
                default:
                    break;
            }
        }
    }

    private static void clearStoryImages() {
        rewardLeft = null;
        rewardRight = null;
        story11 = null;
        story12 = null;
        story21 = null;
        story22 = null;
    }

    /**
     * One play frame: key 8192 opens pause, the position tip shows once the player passes
     * tipTriggerX, and the world updates. Key 4096 during a skippable script runs updateWorld in a
     * loop until the script ends, all inside one frame.
     */
    private static void tickPlay() {
        if (InputState.isPressed(8192)) {
            setState(7);
        }
        if (tipArmed && player.posX >= tipTriggerX && !SmsRewardScreen.tipsShown[1]) {
            SmsRewardScreen.showTip((byte) 1, false);
        }
        // Read before updateWorld, so a script that starts this frame cannot be skipped in the
        // same frame.
        int skippable = script < 0 ? 0 : 1;
        updateWorld();
        if (scriptActor != null && scriptActor.readStat(16399) == 0 && skippable != 0 && InputState.isPressed(4096)) {
            while (script >= 0 && scriptStep >= 0) {
                updateWorld();
            }
        }
    }

    /**
     * Script frame of state 19: actors and the script advance and the map view follows, without
     * bullets. The player's coop and effect fields are cleared each frame.
     */
    private static void tickScriptFrame() {
        updateActors();
        updateScript();
        level.updateViewport(Camera.viewX, Camera.viewY, fullRedraw);
        fullRedraw = false;
        player.isCoop = false;
        player.modeTarget = null;
        player.muzzleFlash = null;
    }

    /**
     * Keys 4 or 1 move the selection up and keys 8 or 2 move it down, wrapping over options.length
     * and stepping past empty or null labels. Input is cleared after a move.
     */
    private static void tickMenuNavigation() {
        if (InputState.isPressed(4) || InputState.isHeld(4) || InputState.isPressed(1) || InputState.isHeld(1)) {
            if (--selection == -1) {
                selection = options.length - 1;
            }
            while (mainMenu[selection] == "" || mainMenu[selection] == null) {
                selection--;
            }
            InputState.clear();
            return;
        }
        if (InputState.isPressed(8) || InputState.isHeld(8) || InputState.isPressed(2) || InputState.isHeld(2)) {
            if (++selection == options.length) {
                selection = 0;
            }
            while (mainMenu[selection] == "" || mainMenu[selection] == null) {
                selection = ++selection % mainMenu.length;
            }
            InputState.clear();
            return;
        }
    }

    /**
     * Moves the selection with scrolling inside the visible window, pages the text with key 8, and
     * on key 16384 writes the answer and returns to the event state. Example with 4 options and 3
     * rows: down from 2 to 3 scrolls to 1, down from 3 wraps to 0 with scroll 0, up from 0 wraps
     * to 3 with scroll 1.
     */
    private static void tickChoice() {
        preUpdateActors();
        if (PanelManager.opened) {
            if (!InputState.isPressed(1) && !InputState.isHeld(1)) {
                if (InputState.isPressed(2) || InputState.isHeld(2)) {
                    if (++selection >= visibleOptions && selection <= optionCount && optionScroll + visibleOptions < optionCount) {
                        optionScroll++;
                    }
                    if (selection == options.length) {
                        selection = 0;
                        optionScroll = 0;
                    }
                    InputState.clear();
                }
            } else {
                if (--selection < optionCount - visibleOptions && optionScroll >= optionCount - visibleOptions) {
                    optionScroll--;
                }
                if (selection == -1) {
                    selection = options.length - 1;
                    optionScroll = (byte) (optionCount - visibleOptions);
                }
                InputState.clear();
            }
            if (InputState.isPressed(8)) {
                // Paging: when the last page is up, the text starts again from 0; otherwise the
                // next page starts at textEnd.
                if (textEnd == choiceText.length()) {
                    textStart = 0;
                    textEnd = choiceText.length();
                } else {
                    textStart = textEnd;
                    textEnd = choiceText.length();
                }
                InputState.clear();
            }
            if (InputState.isPressed(16384)) {
                GameData2.choiceAnswers[choiceId] = selection;
                setState(16);
                InputState.clear();
            }
        }
    }

    /**
     * Type 2 dialogs turn their pages by themselves: after 18 frames without key 16384, bit 0x4000
     * is set in InputState.keys as if pressed. The key then closes the dialog when the whole text
     * has been shown, or starts the next page at textEnd.
     */
    private static void tickDialog() {
        preUpdateActors();
        switch (dialogType) {
            case 2:
                if (InputState.isPressed(16384)) {
                    autoTicks = 0;
                    break;
                }
                if (++autoTicks > 18) {
                    autoTicks = 0;
                    InputState.keys |= 0x4000;
                }
                break;
            default:
                break;
        }
        if (InputState.isPressed(16384)) {
            if (textEnd == dialogText.length()) {
                PanelManager.close(PanelManager.mainPanel);
                setState(16);
            } else {
                textStart = textEnd;
                textEnd = dialogText.length();
                textColor = savedColor;
            }
            InputState.clear();
        }
    }

    /**
     * One world step: actors, bullets, then the script or the camera, then the map view. A running
     * script drives the camera itself; otherwise the camera update gets false during a pan and
     * true elsewhere.
     */
    private static void updateWorld() {
        updateActors();
        BulletManager.updateAll();
        if (script >= 0) {
            updateScript();
        } else if (state == 17) {
            Camera.update(false);
        } else {
            Camera.update(true);
        }
        level.updateViewport(Camera.viewX, Camera.viewY, fullRedraw);
        fullRedraw = false;
    }

    /**
     * Two passes: the first brings templates into or out of the pool by the camera view, and the
     * second updates the active actors in list order.
     */
    private static void updateActors() {
        int scriptRunning = 1;
        long viewMask = regionMask(Camera.viewRect);
        // Activate actors entering the view and release those leaving it.
        for (int id = GameData2.actorCount - 1; id >= 0; id--) {
            short flags = GameData2.actorData[GameData2.actorDataOffsets[id] + 2];
            int alwaysActive = (flags & 4) == 4 ? 1 : 0;
            int inRegion = (actorMasks[id] & viewMask) != 0L ? 1 : 0;
            boolean visible = GameUtils.rectsOverlap(Camera.viewRect, readBounds(id, Actor.tmpRectA));
            int active;
            // An actor is active when its template flag word has bit 4 set, or when its cells meet
            // the view mask and its bounds overlap the view rectangle exactly.
            if (alwaysActive == 0 && (inRegion == 0 || !visible)) {
                active = 0;
            } else {
                active = 1;
            }
            int inactive = active == 0 ? 1 : 0;
            short slot = actorSlots[id];
            if (active != 0) {
                if (slot < 0) {
                    // A failing reset is printed, and the actor stays active.
                    Actor actor = activateActor(id, false);
                    if (actor != null) {
                        try {
                            actor.reset();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (inactive != 0) {
                if (slot >= 0) {
                    Actor actor = releaseActor(slot);
                    if (actor != null) {
                        // Releasing an actor of class 190, of class 52 with kind 18, or of kind 17
                        // hides the first bar; class 201 hides the second.
                        if (GameData2.classIds[actor.typeId] == 190 || GameData2.classIds[actor.typeId] == 52 && actor.kind == 18 || actor.kind == 17) {
                            showHealthBar = false;
                        }
                        if (GameData2.classIds[actor.typeId] == 201) {
                            showSecondBar = false;
                        }
                        actor.unlink();
                    }
                }
                // When both bits 0x40 and 0x02 are set, bit 2 is cleared in the template, so
                // activateActor builds a fresh object next time instead of reusing the slot's.
                if ((flags & 0x42) == 66) {
                    Actor.setTemplateParam(id, (short) 2, flags & ~2);
                }
            }
        }
        if (scriptStep < 0 || CGame.script < 0) {
            scriptRunning = 0;
        }
        // Second pass: actors on a script track advance their frames. During slides or cues, the
        // shaking or cueing actors run those instead, and once none is pending and the event actor
        // is finished, the pass returns to the event state. Other actors update normally.
        for (int slot = CGame.firstActive; slot >= 0; slot = cursor) {
            cursor = nextActor[slot];
            Actor actor = actors[slot];
            if (scriptRunning != 0 && actor.trackIndex >= 0) {
                actor.preUpdate();
                actor.updateFrames();
            } else if (GameState.slideCount > 0 && actor.shaking && state != 19) {
                actor.preUpdate();
                actor.updateShake();
                if (!GameState.slidesPending() && GameState.eventActor != null && GameState.eventActor.finished) {
                    setState(16);
                    return;
                }
            } else if (GameState.cueCount > 0 && actor.cueing && state != 19) {
                actor.updateCue();
                if (!GameState.cuesPending() && GameState.eventActor != null && GameState.eventActor.finished) {
                    setState(16);
                    return;
                }
            } else {
                if ((!player.isCoop || player.kind == 16) && (player.isCoop || player.kind != 16) || player.stateNo != 29
                        || actor == player) {
                    actor.preUpdate();
                }
                // During a pan the player is held still while the others move.
                if (state == 17) {
                    if (actor != player) {
                        actor.update();
                        actor.updatePhysics();
                    }
                } else {
                    // While cues or slides run, the pass stops at the player, so actors after it
                    // in the list skip this frame.
                    if ((GameState.cueCount > 0 || GameState.slideCount > 0) && actor == player) {
                        return;
                    }
                    actor.update();
                    actor.updatePhysics();
                    // An update that entered the event state stops the pass.
                    if (state == 16) {
                        return;
                    }
                    // After each actor, the camera follows Camera.target if set, else the player.
                    if (Camera.target != null) {
                        Camera.target.focusCamera();
                    } else if (player == actor) {
                        player.focusCamera();
                    }
                }
            }
        }
    }

    /**
     * The first call after a script is set, with scriptStep -1, takes every active actor off its
     * track, activates the script's actors and gives each its track index and key 0. Later calls
     * advance the step, end the script at its length, and move the camera according to the script
     * actor's stat 16399.
     */
    private static void updateScript() {
        if (scriptStep < 0) {
            for (int slot = CGame.firstActive; slot >= 0; slot = nextActor[slot]) {
                actors[slot].trackIndex = -1;
            }
            scriptStep = 0;
            scriptTicks = 0;
            for (int index = 0; index < GameData2.scriptActorCounts[script]; index++) {
                Actor actor = getActor(GameData2.scriptActors[script][index]);
                actor.trackIndex = index;
                actor.keyIndex = 0;
                actor.updateFrames();
            }
            if (scriptActor.readStat(16399) == 0 || scriptActor.readStat(16399) == 1) {
                PanelManager.setMode(0);
            }
        } else {
            // Slow mode takes one step per three ticks and normal mode one step per frame with
            // three ticks, so both add three ticks per step.
            if (AnimationBase.slowMode) {
                if (++scriptTicks % 3 == 0) {
                    scriptStep++;
                }
            } else {
                scriptTicks += 3;
                scriptStep++;
            }
            if (scriptStep >= GameData2.scriptLengths[script]) {
                endScript();
                if (state == 19) {
                    setState(previousState);
                }
            } else if (scriptActor.readStat(16399) != 2 && scriptActor.readStat(16399) != 1) {
                Camera.centerX = scriptActor.posX >> 8;
                Camera.centerY = scriptActor.posY >> 8;
                if (scriptActor.keyIndex == 0) {
                    Camera.update(true);
                } else {
                    Camera.update(false);
                }
            } else {
                Camera.update(true);
                if (scriptActor.readStat(16399) == 1) {
                    player.focusCamera();
                }
            }
        }
    }

    private static void clearStory() {
        lines = null;
        storyFrame = null;
        storyDuration = 0;
    }

    /**
     * Reads help_about.bin as an int count of help texts and that many modified-UTF-8 strings,
     * then the same for the about texts. A read error is printed and leaves the arrays filled as
     * far as read; setState(9) and setState(10) read index 0.
     */
    private static void loadHelpAbout() {
        int index = 0;
        DataInputStream stream = new DataInputStream(GameUtils.openResource("/bin/help_about.bin"));
        try {
            int helpCount = stream.readInt();
            helpTexts = new String[helpCount];
            for (int helpIndex = 0; helpIndex < helpCount; helpIndex++) {
                helpTexts[helpIndex] = stream.readUTF();
                System.out.println(helpTexts[helpIndex]);
            }
            int aboutCount = stream.readInt();
            aboutTexts = new String[aboutCount];
            for (; index < aboutCount; index++) {
                aboutTexts[index] = stream.readUTF();
                System.out.println(aboutTexts[index]);
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void current2Point(int index, int[] xs, int[] ys) {}

    /**
     * Keeps the other touches' count and coordinates for pointer2Released.
     */
    protected void getCurrentPointer(int count, int[] xs, int[] ys) {
        this.pointerCount = count;
        this.pointerX = xs;
        this.pointerY = ys;
    }

    protected void getPointerCount(int count) {}

    @Override
    protected void hideNotify() {
        if (state == 29) {
            SmsRewardScreen.suspended = true;
        } else if (!paused) {
            paused = true;
        }
    }

    @Override
    protected void keyPressed(int keyCode) {
        int mapped = InputState.mapKey(keyCode);
        if (state == 29) {
            SmsRewardScreen.lastKey = keyCode;
        }
        lastKey = keyCode;
        InputState.onChange(InputState.keys = mapped | InputState.keys);
    }

    @Override
    protected void keyReleased(int keyCode) {
        int mapped = InputState.mapKey(keyCode);
        lastKey = 0;
        InputState.onChange(InputState.keys = ~mapped & InputState.keys);
    }

    @Override
    protected void paint(Graphics g) {
        if (running) {
            CGame.screen = g;
            if (paused) {
                CGame.screen.setColor(0);
                CGame.screen.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
                CGame.screen.setColor(16777215);
                CGame.screen.drawImage(backgroundImage, 0, 0, 0);
                CGame.screen.drawImage(pauseImage, 200, 120, 33);
                CGame.screen.drawImage(continueImage, 400, 240, 40);
                if (SoundManager.enabled && state != 4) {
                    SoundManager.stop(SoundManager.currentSoundId);
                }
                // In play, channels 0, 1, 2, 3 and 4 stop; elsewhere only the current sound stops.
                if (SoundManager.enabled && state == 4) {
                    SoundManager.stop(1);
                    SoundManager.stop(0);
                    SoundManager.stop(2);
                    SoundManager.stop(4);
                    SoundManager.stop(3);
                }
                if (InputState.isPressed(8192)) {
                    paused = false;
                    if (SoundManager.enabled && state != 4) {
                        SoundManager.resume((byte) SoundManager.currentSoundId);
                    }
                    if (SoundManager.enabled && state == 4) {
                        SoundManager.resume((byte) SoundManager.currentSoundId);
                        SoundManager.resume((byte) 2);
                    }
                }
            } else {
                directGraphics = DirectUtils.getDirectGraphics(CGame.screen);
                // Panel flags are read again each frame.
                PanelManager.flags = PanelManager.readFlags();
                switch (state) {
                    case 0:
                        tickLogo();
                        if (state == 0) {
                            drawLogo(CGame.screen);
                        }
                        break;
                    case 2:
                        tickMenu();
                        if (state == 2) {
                            drawMenu(CGame.screen);
                        }
                        break;
                    case 3:
                        tickLoading();
                        if (state == 3) {
                            drawLoading(CGame.screen);
                        }
                        break;
                    case 4:
                        tickPlay();
                        if (state == 4) {
                            Graphics gfx = CGame.screen;
                            screenAnimation = null;
                            if (SmsRewardScreen.tipTimer > 0) {
                                SmsRewardScreen.tipTimer--;
                            }
                            int[] area = {0, 100, 400, 50};
                            drawGame(gfx);
                            // Levels up to 5 flash white at flashTicks 100 and 250 of each
                            // 260-frame round. During a flash every even frame fills white until
                            // three fills are done, so a flash starting at 100 fills at 100, 102
                            // and 104.
                            if (levelId <= 5) {
                                if (++flashTicks % 100 == 0 && flashTicks < 110) {
                                    flashing = true;
                                }
                                if (flashTicks % 250 == 0) {
                                    flashing = true;
                                }
                                if (flashTicks >= 260) {
                                    flashTicks = 1;
                                }
                                if (flashing && flashTicks % 2 == 0) {
                                    gfx.setColor(16777215);
                                    gfx.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                                    gfx.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
                                    if (++flashCount == 3) {
                                        flashCount = 0;
                                        flashing = false;
                                    }
                                }
                            }
                            if (levelId == 2 && !SmsRewardScreen.tipsShown[1]) {
                                SmsRewardScreen.showTip((byte) 1, false);
                            }
                            if (giftEnabled) {
                                // A six-frame blink: lit for three frames, plain for three.
                                if (++giftBlink >= 6) {
                                    giftBlink = 0;
                                }
                                if (giftBlink < 3) {
                                    gfx.drawImage(giftImageLit, 365, 50, 0);
                                } else if (giftBlink < 6) {
                                    gfx.drawImage(giftImage, 365, 50, 0);
                                }
                                // The bonus text rises 2 pixels a frame for 20 frames, holds in
                                // place until frame 30 and then hides.
                                if (grenadeBonus) {
                                    if (CGame.bonusTicks < 30) {
                                        CGame.bonusTicks++;
                                    }
                                    if (CGame.bonusTicks >= 30) {
                                        grenadeBonus = false;
                                    }
                                    gfx.setColor(65535);
                                    if (CGame.bonusTicks <= 20) {
                                        gfx.drawString("\u624b\u96f7+ 10", GameData.centerX - 50, GameData.centerY - CGame.bonusTicks * 2, 0);
                                    } else {
                                        gfx.drawString("\u624b\u96f7+ 10", GameData.centerX - 50, GameData.centerY - 40, 0);
                                    }
                                }
                            }
                            soundDelay = 5;
                            if (player.isCoop) {
                                gfx.drawImage(bloodImage, 0, 0, 0);
                            }
                            SoundManager.stop(3);
                            gfx.drawImage(hudPanel, 0, 240, 36);
                            if (upPressed) {
                                gfx.drawImage(upImage, 20, 128, 0);
                            } else if (downPressed) {
                                gfx.drawRegion(upImage, 0, 0, upImage.getWidth(), upImage.getHeight(), 1, 21, 200, 0);
                            } else if (leftPressed) {
                                gfx.drawRegion(upImage, 0, 0, upImage.getWidth(), upImage.getHeight(), 4, -10, 160, 0);
                            } else if (rightPressed) {
                                gfx.drawRegion(upImage, 0, 0, upImage.getWidth(), upImage.getHeight(), 7, 65, 160, 0);
                            } else if (jumpLeftPressed) {
                                gfx.drawRegion(jumpImage, 0, 0, jumpImage.getWidth(), jumpImage.getHeight(), 6, 0, 135, 0);
                            } else if (jumpRightPressed) {
                                gfx.drawRegion(jumpImage, 0, 0, jumpImage.getWidth(), jumpImage.getHeight(), 0, 58, 137, 0);
                            } else if (attackPressed) {
                                gfx.drawImage(attackImage, 330, 180, 0);
                            } else if (itemPressed) {
                                gfx.drawImage(itemPressedImage, 349, 0, 0);
                            }
                            if (player.stats[37] == 0) {
                                gfx.drawImage(throwImage, 301, 203, 0);
                            }
                            if (throwPressed && player.stats[37] > 0) {
                                gfx.drawImage(throwPressedImage, 285, 185, 0);
                            }
                            if (player.isCoop) {
                                if (player.stats[3] > 50) {
                                    gfx.drawImage(skillReadyImage, 372, 160, 0);
                                } else {
                                    gfx.drawImage(skillImage, 372, 160, 0);
                                }
                            } else if (player.stats[3] < 50) {
                                gfx.drawImage(noSkillImage, 367, 157, 0);
                            }
                            // The weapon icons depend on which of weapons 1 and 2 are owned, with
                            // the active image for the selected one.
                            if (weaponsOwned[1] && !weaponsOwned[2]) {
                                if (currentWeapon == 0) {
                                    gfx.drawImage(pistolImage, 187, 209, 0);
                                    gfx.drawImage(secondGunImage, 225, 209, 0);
                                } else if (currentWeapon == 1) {
                                    gfx.drawImage(secondGunActiveImage, 225, 209, 0);
                                }
                            }
                            if (!weaponsOwned[1] && weaponsOwned[2]) {
                                if (currentWeapon == 0) {
                                    gfx.drawImage(pistolImage, 189, 209, 0);
                                    gfx.drawImage(secondGunImage, 225, 209, 0);
                                } else if (currentWeapon == 2) {
                                    gfx.drawImage(thirdGunActiveImage, 262, 208, 0);
                                }
                            }
                            if (!weaponsOwned[1] && !weaponsOwned[2] && currentWeapon == 0) {
                                gfx.drawImage(pistolImage, 189, 209, 0);
                            }
                            if (weaponsOwned[1] && weaponsOwned[2]) {
                                if (currentWeapon == 0) {
                                    gfx.drawImage(pistolImage, 189, 209, 0);
                                    gfx.drawImage(secondGunImage, 225, 209, 0);
                                    gfx.drawImage(thirdGunImage, 262, 208, 0);
                                } else if (currentWeapon == 1) {
                                    gfx.drawImage(secondGunActiveImage, 225, 209, 0);
                                    gfx.drawImage(thirdGunImage, 262, 208, 0);
                                } else if (currentWeapon == 2) {
                                    gfx.drawImage(secondGunImage, 225, 209, 0);
                                    gfx.drawImage(thirdGunActiveImage, 262, 208, 0);
                                }
                            }
                            gfx.setColor(16777215);
                            gfx.setFont(GameData.defaultFont);
                            GameUtils.drawDigits(gfx, hudImages[3], String.valueOf(PlayerCharacter.ammo[currentWeapon]),
                                    new int[]{0, 105, 220, 100, hudImages[3].getHeight()});
                            if (currentWeapon == 0) {
                                gfx.drawString("/", 125, 220, 0);
                                gfx.drawImage(infiniteImage, 130, 222, 0);
                            } else {
                                gfx.drawString("/", 125, 220, 0);
                                GameUtils.drawDigits(gfx, hudImages[3], String.valueOf(PlayerCharacter.spareMagazines[currentWeapon]),
                                        new int[]{0, 129, 220, 100, hudImages[3].getHeight()});
                            }
                            // The reload notice shows when the magazine is empty, spares remain,
                            // and the player is neither in state 5 or 3 nor in coop.
                            if (PlayerCharacter.ammo[currentWeapon] <= 0 && PlayerCharacter.spareMagazines[currentWeapon] > 0 && player.stateNo != 5 && player.stateNo != 3
                                    && !player.isCoop) {
                                GameUtils.fillAlpha(gfx, GameData.centerX - 34, 218, 70, 19, -1059045116);
                                gfx.setColor(1646391);
                                gfx.drawString("\u88c5\u5f39\u4e2d", GameData.centerX, 220, 17);
                            }
                            // Each weapon's reload sound plays once per reload; reloadSoundPlayed
                            // blocks repeats until the next attack tap.
                            if (player.stateNo == 31 && SoundManager.enabled) {
                                if (currentWeapon == 0 && reloadSoundPlayed == 0) {
                                    reloadSoundPlayed = 1;
                                    SoundManager.play(12, (byte) 12);
                                }
                                if (currentWeapon == 1 && reloadSoundPlayed == 0) {
                                    reloadSoundPlayed = 1;
                                    SoundManager.play(14, (byte) 14);
                                }
                                if (currentWeapon == 2 && reloadSoundPlayed == 0) {
                                    reloadSoundPlayed = 1;
                                    SoundManager.play(17, (byte) 17);
                                }
                            }
                            // Below a third of full health, the warning image alternates its two
                            // 30-pixel frames each drawn frame.
                            if (player.stats[1] < player.stats[2] / 3) {
                                gfx.drawRegion(dangerImage, 0, dangerFrame % 2 * 30, 84, 30, 0, 0, 46, 0);
                            }
                            dangerFrame++;
                        }
                        break;
                    case 7:
                        tickPause();
                        if (state == 7) {
                            Graphics gfx = CGame.screen;
                            TradeScene.scene = 0;
                            TradeScene.drawTradeScene(gfx);
                        }
                        break;
                    case 8:
                        tickExitConfirm();
                        if (state == 8) {
                            Graphics gfx = CGame.screen;
                            if (running) {
                                gfx.drawImage(backgroundImage, 0, 0, 0);
                                gfx.drawImage(exitImage, 75, 40, 0);
                                gfx.drawImage(yesImage, 70, 115, 0);
                                gfx.drawImage(noImage, 280, 115, 0);
                            }
                        }
                        break;
                    case 9:
                        tickHelp();
                        if (state == 9) {
                            CGame.screen.drawImage(helpImage, 0, 0, 0);
                        }
                        break;
                    case 10:
                        tickAbout();
                        if (state == 10) {
                            Graphics gfx = CGame.screen;
                            fillScreen(gfx, 0);
                            int top = PanelManager.bounds[PanelManager.mainPanel][2] + 10;
                            gfx.setColor(2302755);
                            if (CGame.lines != null) {
                                gfx.setColor(16777215);
                                gfx.setFont(GameData.defaultFont);
                                gfx.drawImage(backgroundImage, 0, 0, 0);
                                gfx.drawImage(continueImage, 400, 240, 40);
                                top += 10;
                                GameUtils.drawLines(CGame.lines, 200, top, 16777215, -1, 33);
                                gfx.setFont(GameData.secondFont);
                            }
                        }
                        break;
                    case 15:
                        tickDialog();
                        if (state == 15) {
                            drawDialog(CGame.screen);
                        }
                        break;
                    case 16:
                        // Event state: events run unless the bonus tally is up. Then a key press
                        // first completes the count, and a second adds bonusTarget * 100 to the
                        // score and closes the tally.
                        if (!scoreShown) {
                            GameState.updateEvents();
                        }
                        if (linkLayer != null && scoreShown && InputState.anyKeyPressed()) {
                            if (bonusCounter < bonusTarget) {
                                bonusCounter = bonusTarget;
                            } else {
                                scoreShown = false;
                                player.score += bonusTarget * 100;
                                bonusCounter = 0;
                            }
                        }
                        if (state == 16) {
                            drawEvent(CGame.screen);
                        }
                        break;
                    case 17:
                        tickCameraPan();
                        if (state == 17) {
                            drawGame(CGame.screen);
                        }
                        break;
                    case 18:
                        tickChoice();
                        if (state == 18) {
                            drawChoice(CGame.screen);
                        }
                        break;
                    case 19:
                        tickScriptFrame();
                        if (state == 19) {
                            drawScriptFrame(CGame.screen);
                        }
                        break;
                    case 20:
                        if (InputState.isPressed(8192)) {
                            setState(4);
                        }
                        if (state == 20) {
                            Graphics gfx = CGame.screen;
                            gfx.drawImage(statsImage, 0, 0, 0);
                            gfx.setColor(0);
                            gfx.drawString(new StringBuffer().append(player.stats[19]).append("").toString(), 141, 36, 0);
                            gfx.drawString(new StringBuffer().append(player.stats[7]).append("/").append(player.stats[15])
                                    .toString(), 141, 59, 0);
                            gfx.drawString(new StringBuffer().append(player.stats[1]).append("/").append(player.stats[2])
                                    .toString(), 76, 92, 0);
                            gfx.drawString(new StringBuffer().append(player.stats[3]).append("/").append(player.stats[4])
                                    .toString(), 76, 112, 0);
                            gfx.drawString(new StringBuffer().append(player.stats[5]).append("").toString(), 76, 134, 0);
                            gfx.drawString(new StringBuffer().append(player.stats[6]).append("").toString(), 76, 155, 0);
                            if (taskIndex >= 0) {
                                // The task text moves up 2 pixels a frame and restarts at the box
                                // height once it has moved past its own height.
                                int textHeight = TextRenderer.drawWrappedText(gfx, GameState.taskTexts[taskIndex * 2 + 1], scrollY -= 2, scrollBox[0], scrollBox[1], scrollBox[2],
                                        scrollBox[3], 20);
                                if (-scrollY > textHeight) {
                                    scrollY = scrollBox[3];
                                }
                            }
                        }
                        break;
                    case 21:
                        if (InputState.isPressed(20480)) {
                            SoundManager.enabled = true;
                            setState(previousState);
                        } else if (InputState.isPressed(8192)) {
                            SoundManager.enabled = false;
                            setState(previousState);
                        }
                        if (state == 21) {
                            Graphics gfx = CGame.screen;
                            fillScreen(gfx, 0);
                            gfx.drawImage(backgroundImage, 0, 0, 0);
                            gfx.drawImage(musicPromptImage, 75, 40, 0);
                            gfx.drawImage(onImage, 70, 115, 0);
                            gfx.drawImage(offImage, 280, 115, 0);
                            gfx.drawImage(continueImage, 400, 240, 40);
                        }
                        break;
                    case 22:
                        if (InputState.isPressed(4096)) {
                            SoundManager.enabled = true;
                            SoundManager.play(0, (byte) 0);
                            setState(2);
                        } else if (InputState.isPressed(8192) | InputState.isPressed(16384)) {
                            SoundManager.enabled = false;
                            setState(2);
                        }
                        if (state == 22) {
                            Graphics gfx = CGame.screen;
                            gfx.drawImage(backgroundImage, 0, 0, 0);
                            gfx.drawImage(musicPromptImage, 75, 40, 0);
                            gfx.drawImage(yesImage, 70, 115, 0);
                            gfx.drawImage(noImage, 280, 115, 0);
                        }
                        break;
                    case 23:
                        player.isCoop = false;
                        player.modeTarget = null;
                        player.muzzleFlash = null;
                        if (InputState.anyKeyPressed()) {
                            setState(2);
                        }
                        if (state == 23) {
                            Graphics gfx = CGame.screen;
                            gfx.drawImage(backgroundImage, 0, 0, 0);
                            gfx.drawImage(gameOverImage, GameData.centerX, GameData.centerY + 50, 33);
                            if (SoundManager.enabled) {
                                SoundManager.stop(0);
                                SoundManager.stop(1);
                                SoundManager.stop(2);
                                SoundManager.stop(3);
                                SoundManager.stop(4);
                            }
                        }
                        break;
                    case 25:
                        // Either key saves, then goes back to pause if the table was opened from
                        // there, else to the menu.
                        if (InputState.isPressed(4096)) {
                            SaveFlags.save("CS_GAME", 1);
                            if (previousState == 7) {
                                setState(7);
                            } else {
                                setState(2);
                            }
                        }
                        if (InputState.isPressed(8192)) {
                            SaveFlags.save("CS_GAME", 1);
                            if (previousState == 7) {
                                setState(7);
                            } else {
                                setState(2);
                            }
                        }
                        if (state == 25) {
                            drawHighScores(CGame.screen);
                        }
                        break;
                    case 26:
                        if (!qualifies) {
                            if (InputState.isPressed(4096)) {
                                setState(2);
                            }
                            if (InputState.isPressed(8192)) {
                                setState(2);
                            }
                        } else {
                            // Key 4096 stores the score with the typed name, or a default name
                            // when it is empty, and shows the table. Key 8192 leaves only when
                            // nothing is typed in edit state 0; from edit state 1 it returns to
                            // state 0.
                            if (InputState.isPressed(4096)) {
                                if (nameEntry.name.length() == 0) {
                                    nameEntry.name = "\u65e0\u540d";
                                }
                                insertHighScore(player.score, nameEntry.name);
                                setState(25);
                            }
                            if (InputState.isPressed(8192)) {
                                if (nameEntry.state == 0) {
                                    if (nameEntry.name == null || nameEntry.name.length() <= 0) {
                                        setState(2);
                                    }
                                } else if (nameEntry.state == 1) {
                                    nameEntry.state = 0;
                                }
                            }
                            nameEntry.update();
                        }
                        if (state == 26) {
                            Graphics gfx = CGame.screen;
                            fillScreen(gfx, 0);
                            PanelManager.drawFrames(gfx);
                            PanelManager.drawFront(gfx);
                            GameUtils.drawOutlinedText(gfx,
                                    new StringBuffer().append("\u4f60\u7684\u5f53\u524d\u5206\u6570\u662f\uff1a")
                                    .append(player.score).toString(), 5, 5, 20, 4252415, -1);
                            if (qualifies) {
                                nameEntry.drawNameEntry(gfx);
                            }
                        }
                        break;
                    case 27:
                        // The story ends after storyDuration frames or on key 2048, starting level
                        // 0 as a new game.
                        if (++timer > storyDuration || InputState.isPressed(2048)) {
                            clearStory();
                            loadMode = 0;
                            startLevel(0);
                        }
                        if (state == 27) {
                            Graphics gfx = CGame.screen;
                            fillScreen(gfx, 0);
                            gfx.drawImage(backgroundImage, 0, 0, 0);
                            // Fades start when timer hits a multiple of half the duration rounded
                            // down to 16, or of that half minus 51 rounded down to 16. Example: a
                            // duration of 450 gives 224 and 160. The duration is at least 450, so
                            // neither divisor is 0.
                            if (timer % (storyDuration >> 1 & ~0xf) == 0) {
                                fadeAlpha = 255;
                                fadeMode = 1;
                            } else if (timer % ((storyDuration >> 1) - 51 & ~0xf) == 0) {
                                fadeAlpha = 0;
                                fadeMode = 2;
                            }
                            if (timer < storyDuration >> 1) {
                                gfx.drawImage(story11, 130, 0, 17);
                                if (timer > storyDuration >> 1 >> 1 && timer < storyDuration >> 1) {
                                    gfx.drawImage(story12, 245, 0, 17);
                                }
                            } else if (timer > storyDuration >> 1) {
                                gfx.drawImage(story21, 130, 0, 17);
                                if (timer > (storyDuration >> 1) + 30) {
                                    gfx.drawImage(story22, 245, 0, 17);
                                }
                            }
                            // Mode 1 fades the picture area out from opaque black by 5 alpha a
                            // frame; mode 2 darkens the whole screen the same way.
                            switch (fadeMode) {
                                case 1:
                                    if (fadeAlpha >= 0) {
                                        GameUtils.fillAlpha(gfx, 0, 20, 400, GameData.centerY + 20, fadeAlpha << 24);
                                        fadeAlpha = fadeAlpha - 5 < 0 ? (short) 0 : (short) (fadeAlpha - 5);
                                        break;
                                    }
                                    fadeMode = -1;
                                    break;
                                case 2:
                                    if (fadeAlpha <= 255) {
                                        GameUtils.fillAlpha(gfx, 0, 0, GameData.screenWidth, GameData.screenHeight, fadeAlpha << 24);
                                        fadeAlpha = fadeAlpha + 5 > 255 ? (short) 255 : (short) (fadeAlpha + 5);
                                        break;
                                    }
                                    fadeMode = -1;
                                    break;
                                default:
                                    break;
                            }
                            gfx.drawImage(continueImage, 400, 240, 40);
                            gfx.setClip(0, 125, 400, 115 - GameData.lineHeight);
                            // timer also advances inside this call, so while lines exist it counts
                            // two per frame, and the offset passed, 120 - timer, falls by two a
                            // frame.
                            if (CGame.lines != null) {
                                GameUtils.drawWrappedText(gfx,
                                        "\u516c\u51432025\u5e74\uff0c\u751f\u5316\u5371\u673a\u7206\u53d1\uff0c\u4eba\u7c7b\u8fdb\u5165\u672b\u65e5\u65f6\u4ee3\u3002\u8fd9\u4e2a\u65f6\u4ee3\u50ac\u751f\u4e86\u4e00\u79cd\u65b0\u804c\u4e1a\u7684\u8bde\u751f\uff0c\u4ed6\u4eec\u901a\u8fc7\u51fb\u6740\u4e27\u5c38\u6765\u83b7\u5f97\u62a5\u916c\u3002\u4ed6\u4eec\u88ab\u79f0\u4f5c\u201c\u72e9\u730e\u8005\u201d\u3002\u8fd9\u662f\u4e00\u79cd\u9ad8\u5371\u804c\u4e1a\uff0c\u4ed6\u4eec\u72e9\u730e\u4e27\u5c38\uff0c\u5374\u4e5f\u662f\u4e27\u5c38\u7684\u730e\u7269\u3002\u4f46\u662f\uff0c\u4e3a\u4e86\u83b7\u5f97\u751f\u6d3b\u7269\u8d28\uff0c\u4e3a\u4e86\u751f\u5b58\u4e0b\u53bb\uff0c\u4ed6\u4eec\u4e0d\u5f97\u4e0d\u62ff\u8d77\u6b66\u5668\uff0c\u5728\u7edd\u5883\u4e2d\u62fc\u6740\u51fa\u4e00\u4e1d\u5e0c\u671b\uff01\u7ed9\u81ea\u5df1\u7684\u5e0c\u671b\uff01\u7ed9\u5bb6\u4eba\u7684\u5e0c\u671b\uff01",
                                        120 - timer++, new short[]{-1, 20, 155, 380, 60}, 17, 16764536);
                            }
                            gfx.drawImage(storyFrame, GameData.centerX, 125, 3);
                        }
                        break;
                    case 28:
                        // Leaving the ending clears the player's coop and effect fields and the
                        // enemy scene flag, then opens the score screen.
                        if (InputState.isPressed(8192)) {
                            player.isCoop = false;
                            player.modeTarget = null;
                            player.muzzleFlash = null;
                            Enemy.sceneFlag = 0;
                            setState(26);
                        }
                        if (state == 28) {
                            drawEnding(CGame.screen);
                        }
                        break;
                    case 29:
                        SmsRewardScreen.handleKey(SmsRewardScreen.lastKey);
                        if (state == 29) {
                            SmsRewardScreen.draw(CGame.screen, 400, 240);
                        }
                        break;
                    case 30:
                        if (InputState.isPressed(8192)) {
                            setState(4);
                        }
                        if (state == 30) {
                            Graphics gfx = CGame.screen;
                            TradeScene.scene = 2;
                            TradeScene.drawTradeScene(gfx);
                        }
                        break;
                    case 31:
                        if (InputState.isPressed(16384)) {
                            setState(16);
                        }
                        if (state == 31) {
                            fillScreen(g, 0);
                            g.drawImage(rewardLeft, 35, 8, 0);
                            g.drawImage(rewardRight, 152, 8, 0);
                            if (CGame.lines == null) {
                                CGame.lines = GameUtils.wrapText(rewardText, GameData.defaultFont, 360);
                            }
                            for (int line = 0; line < CGame.lines.length; line++) {
                                g.setColor(16711680);
                                g.setFont(GameData.defaultFont);
                                g.drawString(CGame.lines[line], 45, line * 15 + 160, 0);
                            }
                            g.setColor(65535);
                        }
                        break;
                    case 50:
                        if (InputState.isPressed(8192)) {
                            setState(2);
                        }
                        if (state == 50) {
                            Graphics gfx = CGame.screen;
                            fillScreen(gfx, 0);
                            gfx.setColor(16777215);
                            gfx.drawString("\u8bd5\u73a9\u5df2\u7ed3\u675f", GameData.centerX - 50, GameData.centerY - 20, 0);
                            gfx.drawString("\u8fd4\u56de", 400, 240, 40);
                        }
                        break;
                    case 99:
                        // Confirming the quit prompt frees the whole level, zeroes the score, item
                        // counts and task states, forgets the saved level states and returns to
                        // the menu.
                        if (InputState.isPressed(4096)) {
                            player.isCoop = false;
                            player.modeTarget = null;
                            Enemy.sceneFlag = 0;
                            releaseLevel(true);
                            if (player != null) {
                                player.score = 0;
                            }
                            tipArmed = false;
                            for (int item = 0; item < GameState.itemCounts.length; item++) {
                                GameState.itemCounts[item] = 0;
                            }
                            for (int task = 0; task < GameState.taskStates.length; task++) {
                                GameState.taskStates[task] = 0;
                            }
                            savedStates.clear();
                            setState(2);
                        }
                        if (InputState.isPressed(8192)) {
                            setState(7);
                        }
                        if (state == 99) {
                            Graphics gfx = CGame.screen;
                            gfx.drawImage(backgroundImage, 0, 0, 0);
                            gfx.drawImage(backMenuImage, 200, 120, 33);
                            gfx.drawImage(yesImage, 0, 240, 36);
                            gfx.drawImage(noImage, 400, 240, 40);
                        }
                        break;
                    case 100:
                        // Key 4096 opens the external screen chosen by selection, -5 or 2; key
                        // 8192 returns.
                        if (InputState.isPressed(4096)) {
                            InputState.clear();
                            if (selection == -5) {
                                SmsRewardScreen.open(SmsRewardScreen.qqEntry);
                            } else if (selection == 2) {
                                SmsRewardScreen.open(null);
                            }
                        }
                        if (InputState.isPressed(8192)) {
                            InputState.clear();
                            setState(previousState);
                        }
                        if (state == 100) {
                            Graphics gfx = CGame.screen;
                            fillScreen(gfx, 0);
                            gfx.setColor(16711680);
                            GameUtils.drawOutlinedText(gfx,
                                    selection == -5 ? "\u8fdb\u5165QQ\u6e38\u620f\u4e2d\u5fc3"
                                    : "\u8fdb\u5165\u66f4\u591a\u6e38\u620f\u9891\u9053", GameData.centerX, GameData.centerY - 20, 33,
                                    16711680, -1);
                            GameUtils.drawOutlinedText(gfx, "\u5e76\u5173\u95ed\u6e38\u620f\uff1f", GameData.centerX, GameData.centerY + 5, 33, 16711680, -1);
                            GameUtils.drawOutlinedText(gfx, "\u662f", 2, 235, 36, 65280, -1);
                            GameUtils.drawOutlinedText(gfx, "\u5426", 398, 235, 40, 65280, -1);
                        }
                        break;
                    default:
                        break;
                }
                // hit clears on the seventh frame after it is set, once hitTicks has passed 5.
                if (hit && hitTicks++ > 5) {
                    hit = false;
                    hitTicks = 0;
                }
            }
        }
    }

    @Override
    public void playerUpdate(Player mediaPlayer, String event, Object data) {
        if (event.equals("endOfMedia")) {
            try {
                mediaPlayer.setMediaTime(0L);
            } catch (Exception e) {}
        }
    }

    /**
     * A second touch clears input first, then acts as a normal press.
     */
    protected void pointer2Pressed(int x, int y) {
        InputState.clear();
        pointerPressed(x, y);
    }

    /**
     * Releasing one of two touches clears everything, then presses again at the first remaining
     * touch so its button stays held.
     */
    protected void pointer2Released(int x, int y) {
        pointerReleased(x, y);
        if (pointerCount != 0) {
            pointerPressed(pointerX[0], pointerY[0]);
            InputState.update();
        }
    }

    @Override
    public void pointerDragged(int x, int y) {
        // dragX and dragY keep the first point of the drag; they are not reset here.
        if (CGame.dragX == -1 && CGame.dragY == -1) {
            CGame.dragX = x;
            CGame.dragY = y;
        }
        if (state == 4) {
            if (x > 0 && x < 28 && y > 171 && y < 207) {
                if (lastKey != 3) {
                    InputState.clear();
                }
                keyPressed(3);
                InputState.update();
                leftPressed = true;
            } else {
                leftPressed = false;
                if (x > 68 && x < 103 && y > 171 && y < 207) {
                    if (lastKey != 4) {
                        InputState.clear();
                    }
                    keyPressed(4);
                    InputState.update();
                    rightPressed = true;
                } else {
                    rightPressed = false;
                    if (x > 35 && x < 68 && y > 129 && y < 163) {
                        InputState.clear();
                        keyPressed(50);
                        upPressed = true;
                    } else {
                        upPressed = false;
                        if (x > 35 && x < 68 && y > 207 && y < 240) {
                            InputState.clear();
                            keyPressed(56);
                            downPressed = true;
                        } else {
                            downPressed = false;
                            if (x > 0 && x < 35 && y > 103 && y < 163) {
                                InputState.clear();
                                keyPressed(49);
                                jumpLeftPressed = true;
                            } else {
                                jumpLeftPressed = false;
                                if (x > 68 && x < 103 && y > 103 && y < 163) {
                                    InputState.clear();
                                    keyPressed(51);
                                    jumpRightPressed = true;
                                } else {
                                    jumpRightPressed = false;
                                    if (x > 340 && x < 400 && y > 190 && y < 240) {
                                        InputState.clear();
                                        keyPressed(5);
                                        attackPressed = true;
                                    } else {
                                        attackPressed = false;
                                        if (x > 293 && x < 337 && y > 192 && y < 237) {
                                            InputState.clear();
                                            keyPressed(48);
                                            throwPressed = true;
                                        } else {
                                            throwPressed = false;
                                            if (x > 358 && x < 400 && y > 147 && y < 190) {
                                                InputState.clear();
                                                keyPressed(42);
                                            } else if (x > 335 && x < 400 && y > 0 && y < 40) {
                                                InputState.clear();
                                                keyPressed(57);
                                                itemPressed = true;
                                            } else {
                                                itemPressed = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A touch outside the handled area is treated as a release.
     */
    protected void pointerNotInRect(int x, int y) {
        pointerReleased(-1, -1);
    }

    @Override
    protected void pointerPressed(int x, int y) {
        int centerX = GameData.centerX;
        if (paused) {
            if (x > 340 && x < 400 && y > 180 && y < 240) {
                keyPressed(7);
                if (SoundManager.enabled && CGame.state != 4) {
                    SoundManager.resume((byte) SoundManager.currentSoundId);
                }
                if (SoundManager.enabled && CGame.state == 4) {
                    SoundManager.resume((byte) SoundManager.currentSoundId);
                    SoundManager.resume((byte) 2);
                }
            }
            paused = false;
        } else {
            switch (CGame.state) {
                case 2:
                    {
                        if (confirmNew) {
                            if (x > 35 && x < 160 && y > 95 && y < 175) {
                                setState(27);
                                break;
                            }
                            if (x > 215 && x < 370 && y > 95 && y < 175) {
                                PanelManager.closeAll();
                                enterMenu();
                                confirmNew = false;
                            }
                            break;
                        }
                        // Menu rows are 35-pixel strips at x 340 to 400. A tap on the selected row
                        // sends key 53; a tap on another row selects it.
                        for (int item = 0; item < mainMenu.length; item++) {
                            if (GameUtils.isPointInRect(new short[]{340, (short) (menuItemHeight * item + 0), 400, (short) ((item + 1) * menuItemHeight + 0)}, x, y)) {
                                if (selection == item) {
                                    keyPressed(53);
                                } else {
                                    selection = item;
                                }
                            }
                        }
                        if (noSave) {
                            keyPressed(5);
                        }
                        // Until drawMenu has run, a tap just sends key 5.
                        if (menuIntro) {
                            keyPressed(5);
                            break;
                        }
                        int top = PanelManager.bounds[PanelManager.mainPanel][2] + 4;
                        if (x > centerX - 30 && x < centerX + 30 && y > top && y < top + 18) {
                            if (selection == optionScroll + 0) {
                                keyPressed(5);
                            } else {
                                selection = optionScroll + 0;
                            }
                        } else if (x > centerX - 30 && x < centerX + 30 && y > top + 18 && y < top + 36) {
                            if (selection == optionScroll + 1) {
                                keyPressed(5);
                            } else {
                                selection = optionScroll + 1;
                            }
                        } else if (x > centerX - 30 && x < centerX + 30 && y > top + 36) {
                            top += 54;
                            if (y < top) {
                                if (selection == optionScroll + 2) {
                                    keyPressed(5);
                                } else {
                                    selection = optionScroll + 2;
                                }
                            }
                        }
                        if (x > 85 && x < 148 && y > 279 && y < 296) {
                            keyPressed(5);
                        }
                        if (x > 15 && x < 62 && y > 278 && y < 296) {
                            keyPressed(52);
                            break;
                        }
                        if (x > 159 && x < 194 && y > 278 && y < 296) {
                            keyPressed(54);
                        }
                        break;
                    }
                case 4:
                    // The gift button starts the charge flow for the gift and saves with id 2.
                    if (giftEnabled && x > 351 && x < 400 && y > 45 && y < 83) {
                        SmsRewardScreen.charge.setGift(1, 10);
                        SmsRewardScreen.charge.startGift();
                        SaveFlags.save("CS_GAME", 2);
                    }
                    if (x > 35 && x < 68 && y > 129 && y < 163) {
                        keyPressed(50);
                        upPressed = true;
                        break;
                    }
                    if (x > 35 && x < 68 && y > 207 && y < 240) {
                        keyPressed(56);
                        downPressed = true;
                        break;
                    }
                    if (x > 0 && x < 28 && y > 171 && y < 207) {
                        keyPressed(52);
                        leftPressed = true;
                        break;
                    }
                    if (x > 68 && x < 103 && y > 171 && y < 207) {
                        keyPressed(54);
                        rightPressed = true;
                        break;
                    }
                    if (x > 0 && x < 35 && y > 103 && y < 163) {
                        keyPressed(49);
                        jumpLeftPressed = true;
                        break;
                    }
                    if (x > 68 && x < 103 && y > 103 && y < 163) {
                        keyPressed(51);
                        jumpRightPressed = true;
                        break;
                    }
                    // The attack button plays the current weapon's shot sound unless the player is
                    // in state 31; for weapons 1 and 2 it needs ammo left.
                    if (x > 340 && x < 400 && y > 190 && y < 240) {
                        if (SoundManager.enabled && !player.isCoop) {
                            if (currentWeapon == 0 && player.stateNo != 31) {
                                reloadSoundPlayed = 0;
                                SoundManager.play(11, (byte) 11);
                            } else if (currentWeapon == 1 && player.stateNo != 31 && PlayerCharacter.ammo[currentWeapon] > 0) {
                                reloadSoundPlayed = 0;
                                SoundManager.play(13, (byte) 13);
                            } else if (currentWeapon == 2 && player.stateNo != 31 && PlayerCharacter.ammo[currentWeapon] > 0) {
                                reloadSoundPlayed = 0;
                                SoundManager.play(16, (byte) 16);
                            }
                        }
                        keyPressed(5);
                        attackPressed = true;
                        break;
                    }
                    // throwDelay is set to 5 before the throw key is sent.
                    if (x > 293 && x < 337 && y > 192 && y < 237) {
                        throwDelay = 5;
                        keyPressed(48);
                        break;
                    }
                    // The skill button plays its sound when stats[3] is over 40, a different one
                    // in coop.
                    if (x > 358 && x < 400 && y > 147 && y < 190) {
                        if (player.stats[3] > 40 && SoundManager.enabled) {
                            if (player.isCoop) {
                                SoundManager.play(9, (byte) 9);
                            } else {
                                SoundManager.play(8, (byte) 8);
                            }
                        }
                        keyPressed(42);
                        break;
                    }
                    if (x > 335 && x < 400 && y > 0 && y < 40) {
                        keyPressed(57);
                        if (PlayerCharacter.ammo[3] > 0) {
                            itemPressed = true;
                        }
                        break;
                    }
                    // The weapon slots select a weapon only when it is owned, then send key 55.
                    if (x > 186 && x < 218 && y > 205 && y < 240) {
                        currentWeapon = 0;
                        keyPressed(55);
                        break;
                    }
                    if (x > 224 && x < 255 && y > 205 && y < 240) {
                        if (weaponsOwned[1]) {
                            currentWeapon = 1;
                            if (SoundManager.enabled && player.stateNo != 31) {
                                SoundManager.play(15, (byte) 15);
                            }
                            keyPressed(55);
                        }
                        break;
                    }
                    if (x > 261 && x < 294 && y > 205 && y < 240) {
                        if (weaponsOwned[2]) {
                            currentWeapon = 2;
                            if (SoundManager.enabled && player.stateNo != 31) {
                                SoundManager.play(18, (byte) 18);
                            }
                            keyPressed(55);
                        }
                        break;
                    }
                    if (x > 0 && x < 80 && y > 0 && y < 80) {
                        keyPressed(7);
                    }
                    break;
                case 7:
                    if (x > 0 && x < 30 && y > 210 && y < 240) {
                        keyPressed(6);
                    }
                    // The pause rows come from CollisionChecker regions 2, 4 and 3 for rows 0, 1
                    // and 3. A tap on the highlighted row sends key 6, a tap on another row
                    // highlights it, and region 6 toggles sound directly.
                    if (CollisionChecker.hitTest(0, 2, x, y)) {
                        if (pauseSelection == 0) {
                            keyPressed(6);
                        } else {
                            pauseSelection = 0;
                        }
                    }
                    if (CollisionChecker.hitTest(0, 4, x, y)) {
                        if (pauseSelection == 1) {
                            keyPressed(6);
                        } else {
                            pauseSelection = 1;
                        }
                    }
                    if (CollisionChecker.hitTest(0, 6, x, y)) {
                        if (SoundManager.enabled) {
                            SoundManager.enabled = false;
                            SoundManager.stop(0);
                            SoundManager.stop(4);
                            SoundManager.stop(3);
                        } else {
                            SoundManager.enabled = true;
                            soundDelay = 5;
                        }
                    }
                    if (CollisionChecker.hitTest(0, 3, x, y)) {
                        if (pauseSelection == 3) {
                            keyPressed(6);
                            break;
                        }
                        pauseSelection = 3;
                    }
                    break;
                case 8:
                    if (x > 35 && x < 160 && y > 95 && y < 175) {
                        running = false;
                        break;
                    }
                    if (x > 215 && x < 370 && y > 95 && y < 175) {
                        setState(previousState);
                    }
                    break;
                case 9:
                case 10:
                    if (x > centerX - GameData.charWidth * 3 && x < centerX && y > 205 - GameData.lineHeight && y < 205) {
                        keyPressed(52);
                        break;
                    }
                    if (x > centerX && x < GameData.charWidth * 2 + centerX && y > 205 - GameData.lineHeight && y < 205) {
                        keyPressed(54);
                        break;
                    }
                    if (x > 340 && x < 400 && y > 180 && y < 240) {
                        keyPressed(7);
                    }
                    break;
                case 15:
                case 16:
                    keyPressed(5);
                    break;
                case 21:
                    if (x > 35 && x < 160 && y > 95 && y < 175) {
                        keyPressed(6);
                        break;
                    }
                    if (x > 215 && x < 370 && y > 95 && y < 175) {
                        keyPressed(7);
                        break;
                    }
                    if (x > 320 && x < 400 && y > 160 && y < 240) {
                        setState(previousState);
                    }
                    break;
                case 22:
                    if (x > 35 && x < 160 && y > 95 && y < 175) {
                        keyPressed(6);
                        break;
                    }
                    if (x > 215 && x < 370 && y > 95 && y < 175) {
                        keyPressed(7);
                    }
                    break;
                case 23:
                    keyPressed(7);
                    break;
                case 27:
                    if (x > 320 && x < 400 && y > 160 && y < 240) {
                        keyPressed(35);
                    }
                    break;
                case 28:
                    if (x > 340 && x < 400 && y > 180 && y < 240) {
                        keyPressed(7);
                    }
                    break;
                case 29:
                    if (x > 0 && x < 60 && y > 200 && y < 240) {
                        keyPressed(6);
                    }
                    if (x > 340 && x < 400 && y > 200 && y < 240) {
                        keyPressed(7);
                    }
                    break;
                case 30:
                    if (CollisionChecker.hitTest(2, 2, x, y)) {
                        LTCharge.showOffersWall();
                    }
                    if (x > 350 && x < 400 && y > 190 && y < 240) {
                        keyPressed(7);
                    }
                    break;
                case 31:
                    keyPressed(5);
                    break;
                case 50:
                    if (x > 350 && x < 400 && y > 190 && y < 240) {
                        keyPressed(7);
                    }
                    break;
                case 99:
                    if (x > 0 && x < 80 && y > 160 && y < 240) {
                        keyPressed(6);
                    }
                    if (x > 320 && x < 400 && y > 160 && y < 240) {
                        keyPressed(7);
                    }
                    break;
                case 100:
                    if (x < 60 && y > 190 && y < 240) {
                        keyPressed(6);
                        break;
                    }
                    if (x > 350 && x < 400 && y > 190 && y < 240) {
                        keyPressed(7);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void pointerReleased(int x, int y) {
        lastKey = 0;
        InputState.clear();
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        jumpLeftPressed = false;
        jumpRightPressed = false;
        attackPressed = false;
        throwPressed = false;
        itemPressed = false;
    }

    @Override
    public void run() {
        frameSlack = 0;
        while (running) {
            long deadline = System.currentTimeMillis() + frameTime;
            InputState.update();
            repaint();
            serviceRepaints();
            while (deadline > System.currentTimeMillis() + frameSlack) {
                Thread.yield();
            }
        }
        if (!running) {
            running = false;
            CMIDlet.instance.destroyApp(true);
        }
    }

    @Override
    protected void showNotify() {}
}
