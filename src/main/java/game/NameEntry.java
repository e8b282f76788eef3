/*
 * Collects a player name of up to eight entries with a phone-keypad scheme, and drawNameEntry
 * shows the entry as it goes. In state 0 a key picks a row of the letters table and moves to state
 * 1. In state 1 a second key picks a letter in that row, appends it to name and returns to state 0
 * with letterIndex back at -1. init must run before update or drawNameEntry, since it sets name to
 * the empty string both of them read. update and drawNameEntry share state and letterIndex each
 * frame.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.GameData;
import unnamed.InputState;

public final class NameEntry {

    /**
     * Indexed by letterIndex. Rows 0 and 1 each hold one empty string, so choosing row 0 offers a
     * single option that appends nothing. Rows 7 and 9 have four letters and the others have
     * three.
     */
    private static String[][] letters = {
            { "" },
            { "" },
            { "A", "B", "C" },
            { "D", "E", "F" },
            { "G", "H", "I" },
            { "J", "K", "L" },
            { "M", "N", "O" },
            { "P", "Q", "R", "S" },
            { "T", "U", "V" },
            { "W", "X", "Y", "Z" } };

    /**
     * 0 means a row is being chosen and 1 means a letter in letters[letterIndex] is being chosen;
     * any other value makes update and drawNameEntry do nothing extra.
     */
    int state;

    String name;

    private int left;

    private int top;

    private int boxWidth;

    private int boxHeight;

    private int textColor;

    private int fillColor;

    private int borderColor;

    private String prompt = "\u606d\u559c\u5f97\u5230\u9ad8\u5206,\u8bf7\u8f93\u5165\u5927\u540d\uff1a";

    /**
     * Row of letters chosen in state 0, or -1 when none is chosen; drawing in state 1 indexes
     * letters with it, so it must be in 0..9 there.
     */
    private int letterIndex;

    public final void update() {
        switch (this.state) {
            case 0:
                // Key 8192 clears a non-empty name, and because this runs before the length check
                // a full name can still be wiped.
                if (InputState.isPressed(8192)
                        && this.name != null && this.name.length() > 0)
                    this.name = "";
                // Once name reaches eight entries no row can be chosen, so nothing more is
                // appended until it is cleared.
                if (this.name.length() >= 8) {
                    this.state = 0;
                    return;
                } else if (InputState.isPressed(16)) {
                    // Each key maps to one row: for example key 1 selects row 2 (A, B, C), while
                    // key 16 selects row 0, whose only entry is empty.
                    this.letterIndex = 0;
                    this.state = 1;
                    return;
                } else if (InputState.isPressed(32)) {
                    // this key selects no letter group
                    return;
                } else if (InputState.isPressed(1)) {
                    this.letterIndex = 2;
                    this.state = 1;
                    return;
                } else if (InputState.isPressed(64)) {
                    this.letterIndex = 3;
                    this.state = 1;
                    return;
                } else if (InputState.isPressed(4)) {
                    this.letterIndex = 4;
                    this.state = 1;
                    return;
                } else if (InputState.isPressed(16384)) {
                    this.letterIndex = 5;
                    this.state = 1;
                    return;
                } else if (InputState.isPressed(8)) {
                    this.letterIndex = 6;
                    this.state = 1;
                    return;
                } else if (InputState.isPressed(256)) {
                    this.letterIndex = 7;
                    this.state = 1;
                    return;
                } else if (InputState.isPressed(2)) {
                    this.letterIndex = 8;
                    this.state = 1;
                    return;
                } else if (InputState.isPressed(512)) {
                    this.letterIndex = 9;
                    this.state = 1;
                    return;
                } else {
                    return;
                }
            case 1:
                // Backing out to state 0 neither returns nor resets letterIndex, so the key checks
                // below still run in this same call.
                if (InputState.isPressed(8192) && this.state == 1)
                    this.state = 0;
                // The second key picks a position in the chosen row and appends only when the row
                // is long enough. Keys 16 and 32 take position 0, key 1 position 1, key 64
                // position 2, key 4 position 3 and key 128 position 4. For example row 2 then key
                // 64 appends C, while row 2 then key 4 changes nothing and stays in state 1.
                if (InputState.isPressed(16)) {
                    if (letters[this.letterIndex].length > 0) {
                        this.state = 0;
                        this.name = name + letters[letterIndex][0];
                        this.letterIndex = -1;
                        return;
                    } else {
                        return;
                    }
                } else if (InputState.isPressed(32)) {
                    if (letters[this.letterIndex].length > 0) {
                        this.state = 0;
                        this.name = name + letters[letterIndex][0];
                        this.letterIndex = -1;
                        return;
                    } else {
                        return;
                    }
                } else if (InputState.isPressed(1)) {
                    if (letters[this.letterIndex].length > 1) {
                        this.state = 0;
                        this.name = name + letters[letterIndex][1];
                        this.letterIndex = -1;
                        return;
                    } else {
                        return;
                    }
                } else if (InputState.isPressed(64)) {
                    if (letters[this.letterIndex].length > 2) {
                        this.state = 0;
                        this.name = name + letters[letterIndex][2];
                        this.letterIndex = -1;
                        return;
                    } else {
                        return;
                    }
                } else if (InputState.isPressed(4)) {
                    if (letters[this.letterIndex].length > 3) {
                        this.state = 0;
                        this.name = name + letters[letterIndex][3];
                        this.letterIndex = -1;
                        return;
                    } else {
                        return;
                    }
                } else if (InputState.isPressed(128)) {
                    if (letters[this.letterIndex].length > 4) {
                        this.state = 0;
                        this.name = name + letters[letterIndex][4];
                        this.letterIndex = -1;
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Places the box at left 20 and top 150, 100 by 30 pixels, with red text on black inside a
     * white border. Then resets to state 0 with an empty name and no row selected.
     */
    public final void init(int left, int top, int boxWidth, int boxHeight,
            int textColor, int fillColor, int borderColor) {
        this.left = 20;
        this.top = 150;
        this.boxWidth = 100;
        this.boxHeight = 30;
        this.textColor = 0xff0000;
        this.fillColor = 0x000000;
        this.borderColor = 0xffffff;
        this.state = 0;
        this.letterIndex = -1;
        this.name = "";
    }

    /**
     * Draws the prompt above the box, fills the box 1 pixel inside its border, and draws the
     * current name. In state 1 it also lists the chosen row under the box as numbered options 35
     * pixels apart; for example row 7 at left 20 gives 1:P at x 20, 2:Q at 55, 3:R at 90 and 4:S
     * at 125.
     */
    public final void drawNameEntry(Graphics g) {
        g.setFont(GameData.font);
        g.setColor(0x40e2ff);
        // MIDP treats anchor 0 as TOP|LEFT, so each string's top-left corner sits at the given
        // point.
        g.drawString(this.prompt, this.left - 10, this.top - 25, 0);
        g.setColor(this.fillColor);
        g.fillRect(this.left + 1, this.top + 1, this.boxWidth - 2,
                this.boxHeight - 2);
        g.setColor(this.borderColor);
        g.drawRect(this.left, this.top, this.boxWidth, this.boxHeight);
        g.setColor(this.textColor);
        g.drawString(this.name, this.left + 2, this.top + 2, 0);
        switch (this.state) {
            case 0:
                return;
            case 1:
                for (int i = 0; i < letters[this.letterIndex].length; i++)
                    g
                            .drawString(String.valueOf(i + 1) + ":"
                                    + letters[this.letterIndex][i], this.left
                                    + i * 35, this.top + this.boxHeight, 0);

                return;
            default:
                return;
        }
    }
}
