/*
 * Draws the trade screen chosen by the static scene field, taking element positions from the
 * UiLayout row with the same number as the scene. Scenes 0, 1, 2 and 7 are drawn. Any other value
 * draws nothing but still runs the sound switch at the start. Scenes 1 and 2 also render the
 * static amount as image digits, each at its own position.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.SoundManager;

public final class TradeScene {
    public static int amount;
    public static int scene = 0;

    public static void drawTradeScene(Graphics g) {
        // Moving soundState from 5 to 4 makes this block run once per arrival here rather than
        // every frame. It stops sounds 0, 4, 1 and 2, then plays 3.
        if (SoundManager.enabled && CGame.soundState == 5) {
            CGame.soundState = 4;
            SoundManager.stop(0);
            SoundManager.stop(4);
            SoundManager.stop(1);
            SoundManager.stop(2);
            SoundManager.play(3, (byte) 3);
        }
        switch (scene) {
        case 0:
            drawLayoutElements(g, 0);
            UiLayout.drawLayoutValue(g, 0, 2);
            UiLayout.drawLayoutValue(g, 0, 4);
            UiLayout.drawLayoutValue(g, 0, 3);
            // The sound entry shows layout value 6 when sound is enabled and 5 when it is off.
            if (SoundManager.enabled)
                UiLayout.drawLayoutValue(g, 0, 6);
            else
                UiLayout.drawLayoutValue(g, 0, 5);
            break;
        case 1:
            drawLayoutElements(g, 1);
            UiLayout.drawLayoutValue(g, 1, 2);
            // amount becomes a decimal string drawn with the digit image hudImages[3]. The last
            // entry of the array is that image's height, read again on each call.
            GameUtils.drawDigits(
                    g,
                    CGame.hudImages[3],
                    new StringBuffer().append(amount).append("")
                            .toString(),
                    new int[] {
                            0,
                            293,
                            87,
                            100,
                            CGame.hudImages[3].getHeight()});
            break;
        case 2:
            drawLayoutElements(g, 2);
            UiLayout.drawLayoutValue(g, 2, 2);
            // Same digit drawing as scene 1, but with its own array of values for layout 2.
            GameUtils.drawDigits(
                    g,
                    CGame.hudImages[3],
                    new StringBuffer().append(amount).append("")
                            .toString(),
                    new int[] {
                            0,
                            165,
                            165,
                            100,
                            CGame.hudImages[3].getHeight()});
            break;
        case 7:
            drawLayoutElements(g, 7);
            break;
        }
    }

    /**
     * Reloads UiLayout, then draws every element of layouts[layoutIndex] in array order, so
     * layoutIndex must be a valid row of UiLayout.layouts.
     */
    private static void drawLayoutElements(Graphics g, int layoutIndex) {
        UiLayout.reload();
        for (int i = 0, e = UiLayout.layouts[layoutIndex].length; i < e; i++)
            UiLayout.drawLayout(g, layoutIndex, i);
    }

    static {
        int[] MAIN_POS = {
                80,
                96,
                0,
                0,
                80,
                96,
                80,
                96,
                80,
                96,
                58,
                44,
                58,
                44,
                76,
                68,
                58,
                44,
                76,
                68,
                76,
                68,
                76,
                68,
                58,
                44,
                100,
                20,
                100,
                20,
                100,
                20,
                109,
                55,
                100,
                20,
                91,
                50,
                80,
                96,
                35,
                86,
                35,
                86,
                35,
                86,
                91,
                50,
                91,
                50,
                91,
                50,
                91,
                50,
                109,
                55,
                109,
                55,
                100,
                20,
                100,
                20,
                100,
                20,
                100,
                20,
                100,
                20};
        String[] LAYOUT_ARG0 = {
                "\u4e70\u5165",
                "\u5356\u51fa",
                "\u5b58\u5165",
                "\u53d6\u51fa" };
        short[] LAYOUT_ARG1 = { 1, 2, 4, 7 };
        byte[] BYTE0 = { 11, 12, 18, 19, 15, 16, 25, 8, 9, 26 };
        byte[] BYTE1 = { -1, -1, -1, -1, -1 };
        int[] TYPE_OFFSET = { 0, 1, 2, 4, 5, 24, 7, 22, 14, 17, 27, 16, 14, 25,
                29, 28, 50, 60, 31 };
    }
}
