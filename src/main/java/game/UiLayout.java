/*
 * Loads UI form data from /bin/uiform.bin and draws its elements as animated sprites from
 * /bin/uires.bin. Each element is 18 shorts: entries 9 to 12 hold its rectangle (x, y, width,
 * height), entry 3 the action for drawLayout and entry 16 the action for drawLayoutValue. Both
 * draw calls centre a shared AnimationPlayer on the rectangle and point Animation2.sprites at this
 * class's frames before updating and drawing.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import unnamed.AnimationPlayer;
import unnamed.Animation2;
import unnamed.SpriteFrame;

public final class UiLayout {
    /**
     * One short table and one UTF label per entry of the file's first section.
     */
    private static short[][] shortTables;
    public static short[][][] layouts;
    private static String[] labels;

    private static Animation2 resourceLoader;
    private static AnimationPlayer mainSprite;
    private static AnimationPlayer secondarySprite;

    /**
     * Filled by Animation2.loadAnimations; only sheet 0 is requested.
     */
    private static Animation2[] resourceArray = new Animation2[50];
    private static SpriteFrame[] frameArray = new SpriteFrame[50];
    /**
     * Action id, as a decimal string, to the secondary sprite's last sequence index, also a
     * string.
     */
    private static Hashtable sequenceCache;

    /**
     * Shared by both draw methods; holds whichever action was drawn last.
     */
    private static short actionId;

    public UiLayout() {
        // The layout tables must be read before the sprites are set up, and the sequence cache must
        // exist before drawLayoutValue is called.
        loadFile("/bin/uiform.bin");
        initSprites();
        sequenceCache = new Hashtable();
    }

    /**
     * Re-reads the tables; sprites load only the first time, and sequenceCache is kept.
     */
    public static void reload() {
        loadFile("/bin/uiform.bin");
        initSprites();
    }

    /**
     * First section: a short count, then per entry a short length, that many shorts and a UTF
     * label.
     */
    private static void readTables(DataInputStream in) throws IOException {
        short count = in.readShort();
        labels = new String[count];
        shortTables = new short[count][];
        for (int i = 0; i < count; ++i) {
            short length = in.readShort();
            shortTables[i] = new short[length];
            for (int j = 0; j < length; ++j) {
                shortTables[i][j] = in.readShort();
            }
            String label = in.readUTF();
            labels[i] = label;
        }
    }

    /**
     * Errors are printed and swallowed; arrays already assigned stay, possibly half filled.
     */
    private static void loadFile(String filename) {
        try {
            DataInputStream in = new DataInputStream(GameUtils.openResource(filename));
            readTables(in);
            readLayouts(in);
            in.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void drawLayout(Graphics g, int layoutIndex, int elementIndex) {
        // -1 marks a removed element: a message is printed and nothing drawn.
        if (elementIndex == -1) {
            System.out.println("ui\u6570\u636e\u5df2\u7ecf\u88ab\u903b\u8f91\u5220\u9664");
            return;
        }
        // A negative entry 2 hides the element.
        if (UiLayout.layouts[layoutIndex][elementIndex][2] < 0) {
            return;
        }
        actionId = UiLayout.layouts[layoutIndex][elementIndex][3];
        short[] rect = UiLayout.getLayoutRect(layoutIndex, elementIndex);
        int centerX = rect[0] + rect[2] / 2;
        short top = rect[1];
        int centerY = top + rect[3] / 2;

        mainSprite.setX(centerX);
        mainSprite.setY(centerY);
        mainSprite.setActionId(actionId);

        Animation2.sprites = frameArray;
        mainSprite.update();
        mainSprite.draw(g);
    }

    /**
     * Returns a fresh copy, so callers may change it freely.
     */
    public static short[] getLayoutRect(int layoutIndex, int elementIndex) {
        short[] rect = new short[4];
        System.arraycopy(UiLayout.layouts[layoutIndex][elementIndex], 9, rect, 0, 4);
        return rect;
    }

    private static void initSprites() {
        // A filled slot 0 means sprites are already loaded.
        if (resourceArray[0] == null) {
            resourceLoader = new Animation2();
            int[] sheetIds = new int[1];
            sheetIds[0] = 0;
            Animation2.loadAnimations("/bin/uires.bin", sheetIds, resourceArray, frameArray);
            mainSprite = new AnimationPlayer(resourceArray[0], 0, 0, 0);
            secondarySprite = new AnimationPlayer(resourceArray[0], 0, 0, 0);
        }
    }

    /**
     * Second section: a short layout count, then per layout a row count and 18 shorts per row.
     */
    private static void readLayouts(DataInputStream in) throws IOException {
        short layoutCount = in.readShort();
        layouts = new short[layoutCount][][];
        for (int i = 0; i < layoutCount; ++i) {
            short rowCount = in.readShort();
            layouts[i] = new short[rowCount][];
            for (int j = 0; j < rowCount; ++j) {
                layouts[i][j] = new short[18];
                for (int k = 0; k < 18; ++k) {
                    layouts[i][j][k] = in.readShort();
                }
            }
        }
    }

    public static void drawLayoutValue(Graphics g, int layoutIndex, int elementIndex) {
        UiLayout.actionId = UiLayout.layouts[layoutIndex][elementIndex][16];
        if (UiLayout.actionId < 0) {
            return;
        }
        short[] rect = UiLayout.getLayoutRect(layoutIndex, elementIndex);
        int centerX = rect[0] + rect[2] / 2;
        short top = rect[1];
        int centerY = top + rect[3] / 2;

        secondarySprite.setX(centerX);
        secondarySprite.setY(centerY);

        // The sprite's sequence index is cached per action id, so it can be restored when the
        // action changes back.
        String key = "" + actionId;

        // Setting the action only on change keeps the current animation running; on change a
        // cached index resumes where that action left off.
        if (secondarySprite.actionId != actionId) {
            secondarySprite.setActionId(actionId);
            if (sequenceCache.get(key) != null) {
                secondarySprite.sequenceIndex = Integer.parseInt((String) sequenceCache.get(key));
            }
        }

        Animation2.sprites = frameArray;
        secondarySprite.update();
        secondarySprite.draw(g);
        // Saved after update so switching back resumes from here.
        sequenceCache.put(key, "" + secondarySprite.sequenceIndex);
    }
}
