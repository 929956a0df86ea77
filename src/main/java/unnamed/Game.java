package unnamed;

import java.awt.Font;
import java.util.Arrays;

/**
 * Shared game state as statics. MenuControllerTest.reset puts back the fields the tests change, so
 * a new field that a test changes needs a reset there too.
 */
final class Game implements GameConstants
{
    static int state;
    static int playState;
    static int currentMenu;
    static int menuSelection;
    static int menuScroll;
    static int menuRowCount;
    static int inputMode;
    static int frameCounter;
    static int popupY;
    static int inventoryScrollX;
    static int visibleMenuRows = 5;
    static int selectorIndex = 1;
    static int leftSoftKey = 32;
    static int rightSoftKey = 64;
    static int canvasWidth = Game.SCREEN_WIDTH;
    static int optionButtonY = 120;
    /**
     * The inventory is a 9 x 4 grid of 45-pixel cells whose top-left corner is 22 pixels up and
     * left of inventoryX, inventoryY.
     */
    static int inventoryX = 60;
    static int inventoryY = 92;
    static byte inventorySelection;
    static boolean inventoryOpen;
    static boolean inventoryLocked;
    static boolean popupVisible;
    static boolean hudHidden;
    static boolean softButtonsHidden;
    /**
     * The open menu's items: an item id in the low 13 bits, flag 0x2000 for an item that takes no
     * row, 0x4000 a second flag.
     */
    static int[] menuItems;
    static final int[] gridMenuItems = { 1, 2, 3, 4 };
    static final int[] arrowMenuItems = { 5, 6, 7 };
    /**
     * Centres of the six round buttons of menus 18, 25, 26 and 27, a ring of radius 90 about the
     * screen centre.
     */
    static final int[][] menuButtonPositions = { { 240, 70 }, { 318, 115 }, { 318, 205 }, { 240, 250 }, { 162, 205 }, { 162, 115 } };
    static Unit player;
    static Unit target;
    static final Input keyState = new Input();
    static final Font labelFont = new Font(Font.SANS_SERIF, Font.BOLD, 14);
    static final Sprite[] sprites = new Sprite[19];

    static{
        // Blank placeholder art: every frame a 40 x 40 box centred on the point it is drawn at,
        // every animation stepping through frames 0 to 7.
        final int[] box = { -20, -20, 40, 40 };
        final int[][] hudFrames = new int[63][];
        final int[][] controlFrames = new int[22][];
        final int[][] animations = new int[10][];
        // Every entry is the same array object, so changing one frame's box changes all of them.
        Arrays.fill(hudFrames, box);
        Arrays.fill(controlFrames, box);
        // One array serves every animation. Steps 0 to 7 stay in range because both frame tables
        // have at least 8 frames.
        Arrays.fill(animations, new int[] { 0, 1, 2, 3, 4, 5, 6, 7 });
        // Sprite 9 has no animations, so only drawFrame applies to it. Slots other than 9 and 18
        // stay null.
        Game.sprites[9] = new Sprite(hudFrames, new int[0][]);
        Game.sprites[18] = new Sprite(controlFrames, animations);
    }

    /**
     * Left and top are inside and right and bottom are outside: left 10 with width 5 covers x 10
     * to 14.
     */
    static boolean isInRect(final int x, final int y, final int left, final int top, final int width, final int height) {
        return x >= left && x < left + width && y >= top && y < top + height;
    }

    /**
     * The count includes items flagged 0x2000, which take no row.
     */
    static int getMenuItemCount() {
        return Game.menuItems.length;
    }

    /**
     * Only the low 13 bits are compared, so flagged items still match. The first match wins, and
     * -1 means no match. menuItems must be set.
     */
    static int indexOfMenuItem(final int item) {
        for (int i = 0; i < Game.menuItems.length; ++i) {
            if ((Game.menuItems[i] & 0x1FFF) == item) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A round-button menu has buttons 4 and 5 only when it has more than four items.
     */
    static boolean areExtraButtonsEnabled() {
        return Game.getMenuItemCount() > 4;
    }

    /**
     * The menus opened during play (state 5) use the compact layout.
     */
    static boolean isCompactLayout() {
        return Game.state == 5;
    }

    static int getMenuRowHeight(final int menuId) {
        return Game.isCompactLayout() ? 40 : 30;
    }

    static boolean isBottomMenu(final int menuId) {
        return menuId == 7 || menuId == 8;
    }

    /**
     * Every weapon but none (0) can be aimed.
     */
    static boolean canAim(final int weapon) {
        return weapon != 0;
    }

    static void setPlayState(final int playState) {
        Game.playState = playState;
    }
}
