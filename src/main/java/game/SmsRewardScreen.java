package game;

import com.letang.framework.plugin.cz.LTCharge;

import javax.microedition.lcdui.Graphics;

import lt.fenrania.qq.QQSMS;

import unnamed.Enemy;
import unnamed.GameData;
import unnamed.InputState;
import unnamed.PanelManager;
import unnamed.PlayerCharacter;
import unnamed.SaveFlags;

/**
 * The charge screen (state 29) and the links out of the game. Charge point 1 opens the full game
 * (at level 2, or where an event arms it); charge point 2 offers a revive on death once point 1 is
 * bought. The charges go through the wrapper's billing, which also charges the gift pack. Only a
 * paid answer marks a point bought; record 2 of the save keeps the points bought.
 */
public final class SmsRewardScreen {
    // the application property that holds the help page's link
    static final String HELP_PROPERTY = "Help-URL";
    // the gift pack: setGift(id, count), startGift()
    public static LTCharge charge;
    /**
     * Charges points 1 and 2; every answer from it goes to charged.
     */
    private static LTCharge pointCharge;
    // links out of the game; entry 2 is the help page's
    public static Object[] entries;
    public static Object helpEntry;
    // the QQ game centre's link; none opens the more-games page
    public static Object qqEntry;
    // charge points bought
    public static boolean[] tipsShown = new boolean[3];
    // the raw key code of the last key press in state 29
    public static int lastKey;
    public static int tipTimer;
    // 0: the player takes damage
    public static int noDamageMode;
    // the app went to the background during a charge
    public static boolean suspended;
    /**
     * The point on screen: 1 shows the full-game offer, any other value the revive.
     */
    private static byte screen;

    public SmsRewardScreen() {
        entries = new Object[3];
        // entries[2] and helpEntry hold the same link, which is null when the property is absent.
        entries[2] = helpEntry = CMIDlet.instance.getAppProperty(HELP_PROPERTY);
        charge = new LTCharge(new LTCharge.Listener() {
            public void onCharged(int id, int count, boolean paid) {
                // Only a paid answer credits the gift pack; an unpaid one changes nothing.
                if (paid) {
                    CGame.player.stats[37] += count;
                    CGame.bonusTicks = 0;
                    CGame.grenadeBonus = true;
                }
            }
        });
        pointCharge = new LTCharge(new LTCharge.Listener() {
            public void onCharged(int id, int count, boolean paid) {
                // Paid or not, every answer goes to charged, which leaves state 29 either way.
                charged(id, paid);
            }
        });
        SaveFlags.load("CS_GAME", 2);
    }

    /** Opens a link through the platform; null is the more-games page. */
    public static void open(Object entry) {
        if (entry == null) {
            QQSMS.StratWeb();
            return;
        }
        try {
            CMIDlet.instance.platformRequest(String.valueOf(entry));
        } catch (Exception e) {
            // A failed request is only logged, and the game stays where it is.
            System.out.println("SmsRewardScreen: can't open " + entry);
        }
    }

    /**
     * Shows the charge screen for point id; the boolean is not read.
     */
    public static void showTip(byte id, boolean unused) {
        screen = id;
        lastKey = 0;
        CGame.setState(29);
    }

    /** Left soft key or fire asks for the charge, the right soft key refuses it. */
    public static void handleKey(int keyCode) {
        lastKey = 0;
        // 53 is the code of the 5 key; each soft key is accepted with either sign.
        if (keyCode == -6 || keyCode == 6 || keyCode == -5 || keyCode == 53) {
            pointCharge.setGift(screen, 1);
            pointCharge.startGift();
        } else if (keyCode == -7 || keyCode == 7) {
            // Refusing is handled exactly like an unpaid answer, so it ends the trial or the game.
            charged(screen, false);
        }
    }

    // Paid, point 1 is bought and kept and point 2 revives; unpaid, point 1 ends the trial and
    // point 2 ends the game.
    private static void charged(int id, boolean paid) {
        PlayerCharacter player = CGame.player;
        // Any id other than 1 takes the revive branch.
        if (paid && id == 1) {
            tipsShown[id] = true;
            // Saved at once, so the bought point is kept on the next start.
            SaveFlags.save("CS_GAME", 2);
            CGame.setState(4);
        } else if (paid) {
            // Point 2 is never marked in tipsShown, so it can be bought again on each death.
            player.stats[1] = player.stats[2];
            player.setAction(0, -1, true);
            CGame.setState(4);
        } else {
            player.isCoop = false;
            player.modeTarget = null;
            Enemy.sceneFlag = 0;
            CGame.releaseLevel(true);
            // An unpaid point 1 goes to state 50, any other point to 23.
            CGame.setState(id == 1 ? 50 : 23);
            InputState.clear();
        }
    }

    public static void draw(Graphics g, int width, int height) {
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        PanelManager.drawFrames(g);
        g.setFont(GameData.defaultFont);
        g.setColor(0xFFFF00);
        // Point 1 draws four lines, any other point three.
        String[] lines = screen == 1 ? new String[]{"\u5b8c\u6574\u7248", "\u8bd5\u73a9\u5230\u6b64\u7ed3\u675f\u3002",
                "\u8d2d\u4e70\u5b8c\u6574\u7248", "\u7ee7\u7eed\u6e38\u620f\u5417\uff1f"}
                : new String[]{"\u590d\u6d3b", "\u8d2d\u4e70\u4e00\u6b21\u590d\u6d3b\uff0c",
                "\u6ee1\u8840\u7ee7\u7eed\u6218\u6597\u5417\uff1f"};
        for (int line = 0; line < lines.length; line++) {
            g.drawString(lines[line], width / 2, 50 + line * (GameData.lineHeight + 6), Graphics.TOP | Graphics.HCENTER);
            // The colour changes after the first line, so only the title is yellow; the rest and
            // both labels are white.
            g.setColor(0xFFFFFF);
        }
        g.drawString("\u662f", 5, height - 5, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("\u5426", width - 5, height - 5, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
