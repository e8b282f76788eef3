package game;

import com.letang.framework.plugin.cz.LTCharge;

import javax.microedition.lcdui.Graphics;

import lt.fenrania.qq.QQSMS;

import unnamed.GameData;
import unnamed.PanelManager;

/**
 * The charge screen (state 29) and the links out of the game. Charge point 1 opens the full game
 * (at level 2, or where an event arms it); charge point 2 offers a revive on death once point 1 is
 * bought. The charges go through the wrapper's billing, which also charges the gift pack.
 */
public final class SmsRewardScreen {
    // the gift pack: setGift(id, count), startGift()
    public static LTCharge charge;
    private static LTCharge pointCharge;
    // links out of the game; entry 2 is the help page's
    public static Object[] entries;
    public static Object helpEntry;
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
    private static byte screen;

    public SmsRewardScreen() {
        entries = new Object[3];
        charge = new LTCharge(new LTCharge.Listener() {
            public void onCharged(int id, int count, boolean paid) {
                // charge: a paid gift pack gives its grenades
            }
        });
        pointCharge = new LTCharge(new LTCharge.Listener() {
            public void onCharged(int id, int count, boolean paid) {
                charged(id, paid);
            }
        });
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
            System.out.println("SmsRewardScreen: can't open " + entry);
        }
    }

    public static void showTip(byte id, boolean unused) {
        screen = id;
        lastKey = 0;
        CGame.setState(29);
    }

    /** Left soft key or fire asks for the charge, the right soft key refuses it. */
    public static void handleKey(int keyCode) {
        lastKey = 0;
        if (keyCode == -6 || keyCode == 6 || keyCode == -5 || keyCode == 53) {
            if (screen == 1) {
                pointCharge.setGift(screen, 1);
                pointCharge.startGift();
            } else {
                charged(screen, false);
            }
        } else if (keyCode == -7 || keyCode == 7) {
            charged(screen, false);
        }
    }

    // Unpaid, point 1 ends the trial and point 2 ends the game. charge: a paid revive (point 2)
    private static void charged(int id, boolean paid) {
        if (paid && id == 1) {
            tipsShown[id] = true;
            CGame.setState(4);
        } else if (id == 1) {
            CGame.setState(50);
        } else {
            CGame.releaseLevel(true);
            CGame.setState(23);
        }
    }

    // charge: the screens' own texts and art
    public static void draw(Graphics g, int width, int height) {
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        PanelManager.drawFrames(g);
        g.setFont(GameData.defaultFont);
        g.setColor(0xFFFFFF);
        g.drawString("\u662f", 5, height - 5, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("\u5426", width - 5, height - 5, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
