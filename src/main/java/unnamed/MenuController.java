/*
 * Turns touch-screen presses and releases into the game's bit-flag keys and draws the on-screen
 * touch controls. handleTouch branches on Game.state and Game.playState and hit-tests the touch
 * against fixed rectangles, circles or sprite-frame boxes. Each hit goes through sendKey to
 * Game.keyState, so the rest of the game reads a touch the same way it reads a key. render draws
 * the controls for the same states, plus a three-frame flash at the last touch. menuState, changed
 * only through setMenuState, picks which control set is drawn and tested, and the active flag ties
 * setMenuState to render's reveal animation.
 */
package unnamed;

/**
 * Constants such as SCREEN_WIDTH, SCREEN_HEIGHT and the button positions are not declared here, so
 * they come from the GameConstants interface this class implements.
 */
public final class MenuController implements GameConstants
{
    /**
     * True while the buttons of the current menuState play their reveal animation. setMenuState
     * sets it, and render clears it the first time any control falls back to its static frame.
     */
    static boolean active;

    /**
     * Set by every handleTouch call, press or release. render then draws the flash and clears the
     * flag once three frames are shown.
     */
    private static boolean flashPending;
    /**
     * Next flash frame to draw: 0, 1 and 2 in turn, then reset to 0.
     */
    private static int flashFrame;
    /**
     * Screen position of the most recent touch, where render draws the flash.
     */
    private static int touchX;
    private static int touchY;
    /**
     * 0 shows the left and right buttons, 1 the aim buttons, and 2 the up and down buttons beside
     * the player. handleActionButtonTouch also tests for 3.
     */
    static int menuState;
    /**
     * When true, render draws the action button (frame 62 of sprite 9) in play states 2, 3 and 5.
     * Elsewhere it is drawn only in states that always show it.
     */
    static boolean hintShown;

    /**
     * Called once with pressed true when a finger goes down and once with false when it lifts.
     * Most branches forward pressed unchanged, so a key stays held between the two calls. Some
     * branches act only on the release and just consume the press.
     */
    static void handleTouch(final int x, final int y, final boolean pressed) {
        // The flash restarts on the release too, so one tap plays it twice.
        MenuController.flashPending = true;
        MenuController.flashFrame = 0;
        MenuController.touchX = x;
        MenuController.touchY = y;
        boolean handled = false;
        // the bottom corners of the screen act as soft keys
        if (y >= MenuController.SCREEN_HEIGHT - 35) {
            // -1 means no corner was hit. A touch in the middle of the bottom strip falls through
            // to the state handling below.
            int key = -1;
            // Corners are 100 pixels wide. For example, on a 480-pixel-wide screen x 0..99 sends
            // key 32 and x 381..479 sends key 64.
            if (x < 100) {
                key = 32;
            }
            else if (x > MenuController.SCREEN_WIDTH - 100) {
                key = 64;
            }
            if (key != -1) {
                sendKey(key, pressed);
                handled = true;
            }
        }
        if (handled) {
            return;
        }
        switch (Game.state) {
            case 4:
            case 5: {
                // Menu 6 has no row hit-testing: the top half of the screen sends key 1 and the
                // bottom half sends key 2.
                if (Game.currentMenu == 6) {
                    if (y < MenuController.SCREEN_HEIGHT / 2) {
                        sendKey(1, pressed);
                    }
                    else {
                        sendKey(2, pressed);
                    }
                    return;
                }
                // These menus lay out six round buttons at Game.menuButtonPositions, and the first
                // button whose circle holds the touch wins.
                if (Game.currentMenu == 18 || Game.currentMenu == 25 || Game.currentMenu == 26 || Game.currentMenu == 27) {
                    // previous holds the selection before this touch, so a second tap on the same
                    // button can be told apart from the first.
                    for (int i = 0, previous = Game.menuSelection; i < 6; ++i) {
                        // For example, a touch 12 px right and 15 px below a centre gives 144 +
                        // 225 = 369, which is at most 441 and hits. An offset of 15 and 15 gives
                        // 450 and misses.
                        final int dx = Game.menuButtonPositions[i][0] - x;
                        final int dy = Game.menuButtonPositions[i][1] - y;
                        // touch within a radius of 21 pixels around the button centre
                        if (dx * dx + dy * dy <= 441) {
                            // Buttons 4 and 5 count only when Game.areExtraButtonsEnabled().
                            // Otherwise the loop stops and the selection stays unchanged.
                            if (i >= 4) {
                                if (!Game.areExtraButtonsEnabled()) {
                                    break;
                                }
                            }
                            Game.menuSelection = i;
                            // Only a touch on the button that was already selected sends key 4096.
                            // It forwards pressed, so both the press and the release of a tap
                            // reach Game.keyState.
                            if (previous == i) {
                                sendKey(4096, pressed);
                                break;
                            }
                            break;
                        }
                    }
                }
                else if (Game.menuItems == Game.gridMenuItems) {
                    if (pressed) {
                        System.out.println("TOUCH detected X: " + x + " Y: " + y);
                    }
                    // The top-left box spans x from GRID_CENTER_X - 73 to - 11 and y from
                    // GRID_CENTER_Y - 84 to - 14. The bottom row starts at GRID_CENTER_Y + 9.
                    if (Game.isInRect(x, y, MenuController.GRID_CENTER_X - 42 - 31, MenuController.GRID_CENTER_Y - 44 - 5 - 35, 62, 70)) {
                        // The first touch on a cell only selects it, and a touch on the already
                        // selected cell sends key 4096. The other three cells follow the same
                        // rule.
                        if (Game.menuSelection == 0) {
                            sendKey(4096, pressed);
                        }
                        else {
                            Game.menuSelection = 0;
                        }
                    }
                    else if (Game.isInRect(x, y, MenuController.GRID_CENTER_X + 42 - 31, MenuController.GRID_CENTER_Y - 44 - 5 - 35, 62, 70)) {
                        if (Game.menuSelection == 1) {
                            sendKey(4096, pressed);
                        }
                        else {
                            Game.menuSelection = 1;
                        }
                    }
                    else if (Game.isInRect(x, y, MenuController.GRID_CENTER_X - 42 - 31, MenuController.GRID_CENTER_Y + 44 - 35, 62, 70)) {
                        if (Game.menuSelection == 2) {
                            sendKey(4096, pressed);
                        }
                        else {
                            Game.menuSelection = 2;
                        }
                    }
                    else if (Game.isInRect(x, y, MenuController.GRID_CENTER_X + 42 - 31, MenuController.GRID_CENTER_Y + 44 - 35, 62, 70)) {
                        if (Game.menuSelection == 3) {
                            sendKey(4096, pressed);
                        }
                        else {
                            Game.menuSelection = 3;
                        }
                    }
                }
                else {
                    // Ordinary vertical list: rows spaced getMenuRowHeight apart, starting at
                    // getRowY, with at most Game.visibleMenuRows rows shown.
                    int scrollKey = -1;
                    final int rowY = getRowY(Game.currentMenu);
                    // The y one row below the last visible row. For example, rowY 100, row height
                    // 40 and 5 visible rows give 300.
                    final int lastRowY = getRowY(Game.currentMenu) + Game.visibleMenuRows * Game.getMenuRowHeight(Game.currentMenu);
                    // Compact layouts and arrow menus use handleListTouch, which has its own row
                    // band and left and right arrows.
                    if (Game.isCompactLayout() || Game.menuItems == Game.arrowMenuItems) {
                        handleListTouch(x, y, pressed);
                    }
                    else {
                        // Scroll zones exist only when the list overflows, or when it is already
                        // scrolled outside menu 17. Otherwise touches above and below the rows are
                        // simply ignored.
                        if (Game.menuRowCount > Game.visibleMenuRows || (Game.menuScroll > 0 && Game.currentMenu != 17)) {
                            // Using the numbers above, y < 80 sends key 1 and y > 300 sends key 2.
                            // The return keeps a scroll touch from also selecting a row.
                            if (y < rowY - Game.getMenuRowHeight(Game.currentMenu) / 2) {
                                scrollKey = 1;
                            }
                            else if (y > lastRowY) {
                                scrollKey = 2;
                            }
                            if (scrollKey != -1) {
                                sendKey(scrollKey, pressed);
                                return;
                            }
                        }
                        final int rowHeight = Game.getMenuRowHeight(Game.currentMenu);
                        // index walks the menu items from the scroll offset. visible counts drawn
                        // rows and itemY tracks the centre of the next drawn row, so the loop
                        // stops after Game.visibleMenuRows drawn rows or at the end of the items.
                        for (int previous = Game.menuSelection, index = Game.menuScroll, itemCount = Game.getMenuItemCount(), itemY = getRowY(Game.currentMenu), visible = 0; index < itemCount && visible < Game.visibleMenuRows; ++index) {
                            // Items with flag 0x2000 take no row and are skipped without moving
                            // itemY. Menu 15 counts every item.
                            if (Game.currentMenu == 15 || (Game.menuItems[index] & 0x2000) == 0x0) {
                                ++visible;
                                // The test is strict on both sides. For example, itemY 100 with
                                // row height 40 accepts y 81..119, and y 80 belongs to no row.
                                if (y < itemY + rowHeight / 2 && y > itemY - rowHeight / 2) {
                                    Game.menuSelection = index;
                                    System.out.println(" MENUCLASS._menuSelection = " + Game.menuSelection);
                                    if (Game.menuSelection == previous) {
                                        sendKey(4096, pressed);
                                        break;
                                    }
                                    break;
                                }
                                else {
                                    itemY += rowHeight;
                                }
                            }
                        }
                    }
                }
                break;
            }
            // In play state 7, touches are routed by Game.playState.
            case 7: {
                switch (Game.playState) {
                    case 2:
                    case 5: {
                        // Handlers run in order until one takes the touch: the HUD soft buttons,
                        // then the action button, then the fire button, then the option button.
                        // Only a touch none of them wants reaches the player-relative controls
                        // below.
                        if (!handleHudTouch(x, y, pressed) && !handleActionButtonTouch(x, y, pressed)) {
                            if (handleFireButtonTouch(x, y, pressed) || handleOptionButtonTouch(x, y, pressed)) {
                                return;
                            }
                            final Unit player = Game.player;
                            // fixed-point world position converted to screen coordinates
                            final int playerX = (Game.player.posX >> 16) - Level.viewX;
                            // For example, posY 6553600 >> 16 is 100, and with viewY 40 that gives
                            // screen y 60.
                            final int playerY = (Game.player.posY >> 16) - Level.viewY;
                            // This is a 50 x 50 box centred 12 px above the player's screen
                            // position. It toggles menuState 0/1 only on release, and both the
                            // press and the release stop here.
                            if (Game.isInRect(x, y, playerX - 25, playerY - 12 - 25, 50, 50)) {
                                if (!pressed) {
                                    if (MenuController.menuState == 1) {
                                        setMenuState(0);
                                    }
                                    else if (player.type != 25 && Game.inputMode != 1) {
                                        setMenuState(1);
                                    }
                                }
                                return;
                            }
                            // Sprite 18 holds the control frames. computeBounds overwrites the
                            // shared Sprite.bounds (left, top, right, bottom), so every hit test
                            // must come right after its own computeBounds call.
                            final Sprite controlSprite = Game.sprites[18];
                            controlSprite.computeBounds(getAimLeftFrame(), 0, 0, 0);
                            // The left aim button is drawn at x 55, so its box is the current aim
                            // frame's bounds moved to (55, LEFT_BUTTON_Y).
                            final boolean leftAimHit = Game.isInRect(x, y, 55 + Sprite.bounds[0], MenuController.LEFT_BUTTON_Y + Sprite.bounds[1], Sprite.bounds[2] - Sprite.bounds[0], Sprite.bounds[3] - Sprite.bounds[1]);
                            controlSprite.computeBounds(getAimRightFrame(), 0, 0, 0);
                            final boolean rightAimHit = Game.isInRect(x, y, MenuController.AIM_RIGHT_BUTTON_X + Sprite.bounds[0], MenuController.RIGHT_BUTTON_Y + Sprite.bounds[1], Sprite.bounds[2] - Sprite.bounds[0], Sprite.bounds[3] - Sprite.bounds[1]);
                            // In menuState 1 every touch ends here, and a miss on both aim buttons
                            // does nothing.
                            if (MenuController.menuState == 1) {
                                // A type 25 unit aims by side instead of by button. It holds key 4
                                // or 8 toward the touch, together with key 1, and releases the
                                // opposite keys. These sends use true whatever pressed is, so
                                // lifting the finger does not release them here.
                                if (player.type == 25) {
                                    if (x < playerX) {
                                        sendKey(8, false);
                                        sendKey(4, true);
                                        sendKey(2, false);
                                        sendKey(1, true);
                                    }
                                    else if (x > playerX) {
                                        sendKey(4, false);
                                        sendKey(8, true);
                                        sendKey(2, false);
                                        sendKey(1, true);
                                    }
                                }
                                else if (leftAimHit) {
                                    sendKey(256, pressed);
                                }
                                else if (rightAimHit) {
                                    sendKey(1024, pressed);
                                }
                                return;
                            }
                            // Type 3 units whose params[15] is one of these five values get a
                            // selector box above them. Its height depends on the label font, so
                            // the font must be set before getFontHeight is read.
                            if (player.type == 3 && (player.params[15] == 1 || player.params[15] == 7 || player.params[15] == 19 || player.params[15] == 25 || player.params[15] == 31)) {
                                TextMetrics.setFont(Game.labelFont);
                                if (Game.isInRect(x, y, playerX - 21, playerY - 50 - 85, 42, TextMetrics.getFontHeight() + 42)) {
                                    // On release the index steps through 1..5. For example, 5
                                    // becomes 6, which is over 5 and wraps to 1.
                                    if (!pressed && ++Game.selectorIndex > 5) {
                                        Game.selectorIndex = 1;
                                    }
                                    return;
                                }
                            }
                            // menuState 2 shows up and down buttons beside a type 3 player, and
                            // every touch in this state ends in this block.
                            if (player.type == 3 && MenuController.menuState == 2) {
                                // params[5] == -1 puts the buttons on the right (playerX + 30,
                                // frames 15 and 19). Any other value puts them on the left
                                // (playerX - 30, frames 17 and 21), matching what render draws.
                                if (Game.player.params[5] == -1) {
                                    controlSprite.computeBounds(15, playerX + 30, playerY - 45, 0);
                                    // The frame box is widened by 25 px to the left and by 5 px
                                    // upward, but not to the right or downward.
                                    if (Game.isInRect(x, y, Sprite.bounds[0] - 25, Sprite.bounds[1] - 5, Sprite.bounds[2] - Sprite.bounds[0] + 25, Sprite.bounds[3] - Sprite.bounds[1] + 5)) {
                                        sendKey(1, pressed);
                                    }
                                    else {
                                        controlSprite.computeBounds(19, playerX + 30, playerY + 45, 0);
                                        if (Game.isInRect(x, y, Sprite.bounds[0] - 25, Sprite.bounds[1] - 5, Sprite.bounds[2] - Sprite.bounds[0] + 25, Sprite.bounds[3] - Sprite.bounds[1] + 5)) {
                                            sendKey(2, pressed);
                                        }
                                        else if (!pressed) {
                                            setMenuState(0);
                                        }
                                    }
                                    return;
                                }
                                controlSprite.computeBounds(17, playerX - 30, playerY - 45, 0);
                                if (Game.isInRect(x, y, Sprite.bounds[0] - 25, Sprite.bounds[1] - 5, Sprite.bounds[2] - Sprite.bounds[0] + 25, Sprite.bounds[3] - Sprite.bounds[1] + 5)) {
                                    System.out.println("AIM UP RIGHT");
                                    sendKey(1, pressed);
                                }
                                else {
                                    controlSprite.computeBounds(21, playerX - 30, playerY + 45, 0);
                                    if (Game.isInRect(x, y, Sprite.bounds[0] - 25, Sprite.bounds[1] - 5, Sprite.bounds[2] - Sprite.bounds[0] + 25, Sprite.bounds[3] - Sprite.bounds[1] + 5)) {
                                        sendKey(2, pressed);
                                    }
                                    else if (!pressed) {
                                        setMenuState(0);
                                    }
                                }
                                return;
                            }
                            // Movement is aimed relative to the current target when there is one,
                            // and otherwise relative to the player.
                            int referenceX = playerX;
                            if (Game.target != null) {
                                referenceX = (Game.target.posX >> 16) - Level.viewX;
                            }
                            // The opposite direction is released before the new one is set, so
                            // keys 4 and 8 are never held together. A touch exactly at referenceX
                            // changes neither key.
                            if (x < referenceX) {
                                sendKey(8, false);
                                sendKey(4, pressed);
                            }
                            else if (x > referenceX) {
                                sendKey(4, false);
                                sendKey(8, pressed);
                            }
                            // For type 25 this repeats the aim with true, so the direction key
                            // stays held even on a release and key 1 is pressed along with it.
                            if (player.type == 25) {
                                if (x < referenceX) {
                                    sendKey(8, false);
                                    sendKey(4, true);
                                    sendKey(2, false);
                                    sendKey(1, true);
                                }
                                else if (x > referenceX) {
                                    sendKey(4, false);
                                    sendKey(8, true);
                                    sendKey(2, false);
                                    sendKey(1, true);
                                }
                            }
                        }
                        break;
                    }
                    // Play state 3 uses screen-edge zones as a d-pad once the buttons have
                    // declined the touch.
                    case 3: {
                        if (!handleHudTouch(x, y, pressed)) {
                            // After an action-button touch every key is released, including any
                            // key 4096 that handleActionButtonTouch just pressed.
                            if (handleActionButtonTouch(x, y, pressed)) {
                                releaseAllKeys();
                            }
                            else if (!handleFireButtonTouch(x, y, pressed) && !handleOptionButtonTouch(x, y, pressed)) {
                                // The vertical zones are tested first, so a touch in a corner of
                                // the screen counts as up or down, never as left or right. The
                                // centre area does nothing.
                                if (y < MenuController.DPAD_MARGIN_Y) {
                                    sendKey(1, pressed);
                                    sendKey(2, false);
                                }
                                else if (y > MenuController.SCREEN_HEIGHT - MenuController.DPAD_MARGIN_Y) {
                                    sendKey(1, false);
                                    sendKey(2, pressed);
                                }
                                else if (x < MenuController.DPAD_MARGIN_X) {
                                    sendKey(8, false);
                                    sendKey(4, pressed);
                                }
                                else if (x > MenuController.SCREEN_WIDTH - MenuController.DPAD_MARGIN_X) {
                                    sendKey(4, false);
                                    sendKey(8, pressed);
                                }
                            }
                        }
                        break;
                    }
                    // In these play states a touch anywhere forwards key 4096.
                    case 14:
                    case 15: {
                        sendKey(4096, pressed);
                        break;
                    }
                    case 7: {
                        sendKey(4096, pressed);
                        break;
                    }
                    // Play state 13 steers left or right relative to Unit.selectedUnit, which must
                    // be non-null here.
                    case 13: {
                        if (!handleActionButtonTouch(x, y, pressed)) {
                            final int unitX = (Unit.selectedUnit.posX >> 16) - Level.viewX;
                            if (x < unitX) {
                                sendKey(8, false);
                                sendKey(4, pressed);
                            }
                            else if (x > unitX) {
                                sendKey(4, false);
                                sendKey(8, pressed);
                            }
                        }
                        break;
                    }
                    // Touches count only while the inventory is open and not locked. Otherwise the
                    // touch is ignored.
                    case 4: {
                        if (Game.inventoryOpen && !Game.inventoryLocked) {
                            // inventory grid of 9 x 4 cells, 45 pixels each
                            final int column = Math.floorDiv(x - (Game.inventoryX - 22 + Game.inventoryScrollX), 45);
                            final int row = Math.floorDiv(y - (Game.inventoryY - 22), 45);
                            // floorDiv rounds toward negative infinity, so a touch 10 px left of
                            // the grid gives column -1 and is treated as outside. Plain division
                            // would give 0 and select a cell.
                            if (column < 0 || row < 0 || column >= 9 || row >= 4) {
                                // Only the press closes the inventory and returns to play state 2.
                                // The release that follows finds the inventory closed and does
                                // nothing.
                                if (pressed) {
                                    Game.inventoryOpen = false;
                                    Game.setPlayState(2);
                                }
                                return;
                            }
                            // The cell is numbered row by row, 0..35, so the byte cast cannot
                            // overflow. For example, row 2, column 3 gives 21. The first tap on a
                            // cell selects it and a second tap sends key 4096.
                            final int cell = row * 9 + column;
                            if (cell == Game.inventorySelection) {
                                sendKey(4096, pressed);
                            }
                            else {
                                Game.inventorySelection = (byte)cell;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            // A strip CENTER_DEAD_ZONE px wide on each side of the middle sends nothing. Touches
            // left of it send key 4 and touches right of it send key 8.
            case 11:
            case 12:
            case 13: {
                if (x < MenuController.SCREEN_WIDTH / 2 - MenuController.CENTER_DEAD_ZONE) {
                    sendKey(4, pressed);
                    break;
                }
                if (x > MenuController.SCREEN_WIDTH / 2 + MenuController.CENTER_DEAD_ZONE) {
                    sendKey(8, pressed);
                    break;
                }
                break;
            }
            // The screen splits exactly in half with no dead zone, and x equal to half the width
            // goes to key 8.
            case 19: {
                if (x < MenuController.SCREEN_WIDTH / 2) {
                    sendKey(4, pressed);
                    break;
                }
                sendKey(8, pressed);
                break;
            }
            // The action button is tested first. Its box is the same frame 62 box that render
            // draws in state 18.
            case 18: {
                Game.sprites[9].computeBounds(62, MenuController.ACTION_BUTTON_X, MenuController.ACTION_BUTTON_Y - 10, 0);
                if (Game.isInRect(x, y, Sprite.bounds[0], Sprite.bounds[1], Sprite.bounds[2] - Sprite.bounds[0], Sprite.bounds[3] - Sprite.bounds[1])) {
                    sendKey(4096, pressed);
                    break;
                }
                // A band 75 px tall just above the middle acts as left and right. Above the band
                // sends key 1, and from the middle down sends key 2.
                if (x < MenuController.SCREEN_WIDTH / 2 && y > MenuController.SCREEN_HEIGHT / 2 - 75 && y < MenuController.SCREEN_HEIGHT / 2) {
                    sendKey(4, pressed);
                    break;
                }
                if (x > MenuController.SCREEN_WIDTH / 2 && y > MenuController.SCREEN_HEIGHT / 2 - 75 && y < MenuController.SCREEN_HEIGHT / 2) {
                    sendKey(8, pressed);
                    break;
                }
                if (y < MenuController.SCREEN_HEIGHT / 2) {
                    sendKey(1, pressed);
                    break;
                }
                sendKey(2, pressed);
                break;
            }
        }
    }

    /**
     * Returns true when a HUD soft button or the popup took the touch. It returns false when
     * nothing was hit, and also when the right soft-key area was touched while the popup shows.
     */
    private static boolean handleHudTouch(final int x, final int y, final boolean pressed) {
        // Popup handling applies only while the popup is visible at a non-negative y and the
        // player is not type 17.
        if (Game.player != null && Game.player.type != 17 && Game.popupVisible && Game.popupY >= 0) {
            // The popup box is 177 px wide, starting 7 px left of where a centred 170-px box would
            // start, and 59 px tall.
            if (Game.isInRect(x, y, (Game.canvasWidth - 170) / 2 - 7, Game.popupY, 177, 59)) {
                sendKey(Game.leftSoftKey, pressed);
                return true;
            }
            Game.sprites[9].computeBounds(59, 0, 0, 0);
            // While the popup shows, the right soft-key area returns false at once, so the right
            // soft key cannot be pressed.
            if (Game.isInRect(x, y, MenuController.RIGHT_SOFT_BUTTON_X + Sprite.bounds[0], 0 + Sprite.bounds[1], Sprite.bounds[2] - Sprite.bounds[0], Sprite.bounds[3] - Sprite.bounds[1])) {
                return false;
            }
        }
        // This is the box of frame 59, moved to x 34 where drawSoftButtons draws it. Clamping the
        // top to 0 makes the box span from the screen top to the frame's bottom edge.
        Game.sprites[9].computeBounds(59, 0, 0, 0);
        if (Sprite.bounds[1] < 0) {
            Sprite.bounds[1] = 0;
        }
        if (Game.isInRect(x, y, 34 + Sprite.bounds[0], 0 + Sprite.bounds[1], Sprite.bounds[2] - Sprite.bounds[0], Sprite.bounds[3] - Sprite.bounds[1])) {
            sendKey(Game.leftSoftKey, pressed);
            return true;
        }
        // The right soft key responds only when player.params[12] is 1. It reuses the clamped
        // frame 59 box, moved to RIGHT_SOFT_BUTTON_X.
        if (Game.player.params[12] == 1) {
            if (Game.isInRect(x, y, MenuController.RIGHT_SOFT_BUTTON_X + Sprite.bounds[0], 0 + Sprite.bounds[1], Sprite.bounds[2] - Sprite.bounds[0], Sprite.bounds[3] - Sprite.bounds[1])) {
                sendKey(Game.rightSoftKey, pressed);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true whenever the action button's box was touched, whatever the button then does, so
     * callers stop routing the touch.
     */
    private static boolean handleActionButtonTouch(final int x, final int y, final boolean pressed) {
        Game.sprites[9].computeBounds(62, MenuController.ACTION_BUTTON_X, MenuController.ACTION_BUTTON_Y - 10, 0);
        if (Game.isInRect(x, y, Sprite.bounds[0], Sprite.bounds[1], Sprite.bounds[2] - Sprite.bounds[0], Sprite.bounds[3] - Sprite.bounds[1])) {
            // The first touch opens menuState 2 when it is not already 2 or 3 and the player (if
            // any) can aim with params[15]. In every other case the button sends key 4096.
            if (MenuController.menuState != 2 && MenuController.menuState != 3 && (Game.player == null || Game.canAim(Game.player.params[15]))) {
                setMenuState(2);
            }
            else {
                sendKey(4096, pressed);
            }
            return true;
        }
        return false;
    }

    /**
     * Releases bits 0 to 29, which covers every key this class sends (the highest is 4096, bit
     * 12).
     */
    static void releaseAllKeys() {
        for (int i = 0; i < 30; ++i) {
            Game.keyState.release(1 << i);
        }
    }

    /**
     * Row hit-testing for compact layouts and arrow menus. Here rows centre on LIST_TOP_Y steps,
     * and an already selected row has left and right arrow zones.
     */
    private static void handleListTouch(final int x, final int y, final boolean pressed) {
        final int rowHeight = Game.getMenuRowHeight(Game.currentMenu);
        // Scrolling up starts one full row above the first row's y, and scrolling down starts at
        // the last visible row's y. Both are sent without checking whether the list can scroll.
        final int topY = getRowY(Game.currentMenu) - Game.getMenuRowHeight(Game.currentMenu);
        final int bottomY = getRowY(Game.currentMenu) + (Game.visibleMenuRows - 1) * Game.getMenuRowHeight(Game.currentMenu);
        final int leftArrowX = MenuController.LIST_ARROW_CENTER_X - 33;
        final int rightArrowX = 33 + MenuController.LIST_ARROW_CENTER_X;
        final int previous = Game.menuSelection;
        if (y < topY) {
            sendKey(1, pressed);
            return;
        }
        if (y > bottomY) {
            sendKey(2, pressed);
            return;
        }
        // The band is strict, so a touch exactly on topY or bottomY does nothing.
        if (y > topY && y < bottomY) {
            // Rows here start at LIST_TOP_Y, not at getRowY.
            int itemY = MenuController.LIST_TOP_Y;
            final int itemCount = Game.getMenuItemCount();
            int index = Game.menuScroll;
            int visible = 0;
            while (index < itemCount && visible < Game.visibleMenuRows) {
                if ((Game.menuItems[index] & 0x2000) == 0x0) {
                    ++visible;
                    // A row accepts y within a full row height on either side, so neighbouring
                    // rows overlap and the first drawn row that matches wins.
                    if (y < itemY + rowHeight && y > itemY - rowHeight) {
                        Game.menuSelection = index;
                        break;
                    }
                    itemY += rowHeight;
                }
                ++index;
            }
            // arrows beside an already selected row change its value
            if (previous == Game.menuSelection) {
                // Each arrow zone is 33 px wide. For example, LIST_ARROW_CENTER_X 200 gives a left
                // zone of 134 < x < 167 (key 4) and a right zone of 233 < x < 266 (key 8). The
                // zones apply when the selection did not change, either on a second tap of a row
                // or when no row matched.
                if (x < leftArrowX && x > leftArrowX - 33) {
                    sendKey(4, pressed);
                    return;
                }
                if (x > rightArrowX && x < rightArrowX + 33) {
                    sendKey(8, pressed);
                }
            }
            return;
        }
    }

    /**
     * Returns frame 4 while key 1024 is held and frame 8 otherwise, on either side of params[5].
     * The frame is used both to draw and to hit-test the right aim button.
     */
    private static int getAimRightFrame() {
        int frame = 0;
        if (Game.player.params[5] == -1) {
            frame = 8;
            if (Input.isKeyDown(1024)) {
                frame = 4;
            }
        }
        else {
            frame = 8;
            if (Input.isKeyDown(1024)) {
                frame = 4;
            }
        }
        return frame;
    }

    /**
     * Returns frame 6 while key 256 is held and frame 10 otherwise, for the left aim button.
     */
    private static int getAimLeftFrame() {
        int frame = 0;
        if (Game.player.params[5] == -1) {
            frame = 10;
            if (Input.isKeyDown(256)) {
                frame = 6;
            }
        }
        else {
            frame = 10;
            if (Input.isKeyDown(256)) {
                frame = 6;
            }
        }
        return frame;
    }

    /**
     * Returns the y of the first menu row. The default is MENU_TOP_Y, bottom menus sit at
     * two-thirds of the screen height plus 20, and menus 17 and 3 are shifted down.
     */
    private static int getRowY(final int menuId) {
        int rowY = MenuController.MENU_TOP_Y;
        if (Game.isBottomMenu(menuId)) {
            rowY = 2 * MenuController.SCREEN_HEIGHT / 3 + 20;
        }
        else if (menuId == 17) {
            // Menu 17 moves up one more row unless the item with id 70 has either bit of 0x6000
            // set. indexOfMenuItem must find that item.
            if ((Game.menuItems[Game.indexOfMenuItem(70)] & 0x6000) != 0x0) {
                rowY = rowY + 47 - Game.getMenuRowHeight(menuId);
            }
            else {
                rowY = rowY + 47 - 2 * Game.getMenuRowHeight(menuId);
            }
        }
        else if (menuId == 3) {
            rowY = rowY + 47 - 10;
        }
        // Compact layouts lift every row by a quarter row height plus 5. For example, a row height
        // of 40 gives 10 + 5 = 15 px.
        if (Game.isCompactLayout()) {
            rowY -= (Game.getMenuRowHeight(menuId) >> 2) + 5;
        }
        return rowY;
    }

    /**
     * All key output goes through this method. It presses or releases the bit-flag key in
     * Game.keyState, so a branch that sends false releases a key that was never pressed without
     * harm to the order.
     */
    private static void sendKey(final int key, final boolean pressed) {
        if (pressed) {
            Game.keyState.press(key);
        }
        else {
            Game.keyState.release(key);
        }
    }

    /**
     * Draws the controls to match the same states handleTouch tests. The flash is drawn last so it
     * lies over the buttons.
     */
    static void render(final RenderContext context) {
        Sprite.setGraphics(context);
        switch (Game.state) {
            // State 18 draws the action button and all four direction buttons. A held key shows
            // its pressed frame (for example, key 4 held shows frame 5 instead of 9).
            case 18: {
                Game.sprites[9].drawFrame(62, MenuController.ACTION_BUTTON_X, MenuController.ACTION_BUTTON_Y - 10, 0);
                final Sprite controlSprite = Game.sprites[18];
                controlSprite.drawFrame(Input.isKeyDown(4) ? 5 : 9, 10, MenuController.LEFT_BUTTON_Y, 0);
                controlSprite.drawFrame(Input.isKeyDown(8) ? 3 : 7, MenuController.RIGHT_BUTTON_X, MenuController.RIGHT_BUTTON_Y, 0);
                controlSprite.drawFrame(Input.isKeyDown(1) ? 11 : 12, MenuController.UP_BUTTON_X, 10, 0);
                controlSprite.drawFrame(Input.isKeyDown(2) ? 13 : 14, MenuController.DOWN_BUTTON_X, MenuController.DOWN_BUTTON_Y, 0);
                break;
            }
            case 7: {
                switch (Game.playState) {
                    case 13: {
                        final Sprite controlSprite = Game.sprites[18];
                        controlSprite.drawFrame(Input.isKeyDown(4) ? 5 : 9, 10, MenuController.LEFT_BUTTON_Y, 0);
                        controlSprite.drawFrame(Input.isKeyDown(8) ? 3 : 7, MenuController.RIGHT_BUTTON_X, MenuController.RIGHT_BUTTON_Y, 0);
                        Game.sprites[9].drawFrame(62, MenuController.ACTION_BUTTON_X, MenuController.ACTION_BUTTON_Y - 10, 0);
                        break;
                    }
                    case 3: {
                        drawSoftButtons();
                        if (MenuController.hintShown) {
                            Game.sprites[9].drawFrame(62, MenuController.ACTION_BUTTON_X, MenuController.ACTION_BUTTON_Y - 10, 0);
                        }
                        final Sprite controlSprite = Game.sprites[18];
                        controlSprite.drawFrame(Input.isKeyDown(4) ? 5 : 9, 10, MenuController.LEFT_BUTTON_Y, 0);
                        controlSprite.drawFrame(Input.isKeyDown(8) ? 3 : 7, MenuController.RIGHT_BUTTON_X, MenuController.RIGHT_BUTTON_Y, 0);
                        controlSprite.drawFrame(Input.isKeyDown(1) ? 11 : 12, MenuController.UP_BUTTON_X, 10, 0);
                        controlSprite.drawFrame(Input.isKeyDown(2) ? 13 : 14, MenuController.DOWN_BUTTON_X, MenuController.DOWN_BUTTON_Y, 0);
                        break;
                    }
                    // Nothing is drawn when there is no player or the HUD is hidden. params[12] !=
                    // 0 further gates the touch controls, but the soft buttons are still drawn.
                    case 2:
                    case 5: {
                        Unit unit;
                        if ((unit = Game.player) == null || Game.hudHidden) {
                            break;
                        }
                        if (unit.params[12] != 0) {
                            final Sprite controlSprite = Game.sprites[18];
                            final int unitX = (unit.posX >> 16) - Level.viewX;
                            final int unitY = (unit.posY >> 16) - Level.viewY;
                            final int aimLeftFrame = getAimLeftFrame();
                            final int aimRightFrame = getAimRightFrame();
                            // While active is set and frameCounter % 8 is below 7, the reveal
                            // animation is drawn. The first frame that fails this test clears
                            // active and draws the static frames from then on.
                            if (MenuController.menuState == 1) {
                                if (Game.inputMode != 1) {
                                    // For example, if setMenuState runs when frameCounter % 8 is
                                    // 2, animation frames 2 to 6 are drawn, and at 7 active is
                                    // cleared.
                                    if (Game.frameCounter % 8 < 7 && MenuController.active) {
                                        controlSprite.drawAnimationFrame(7, Game.frameCounter % 8, 55, MenuController.LEFT_BUTTON_Y, 0);
                                        controlSprite.drawAnimationFrame(6, Game.frameCounter % 8, MenuController.AIM_RIGHT_BUTTON_X, MenuController.RIGHT_BUTTON_Y, 0);
                                    }
                                    else {
                                        MenuController.active = false;
                                        controlSprite.drawFrame(aimLeftFrame, 55, MenuController.LEFT_BUTTON_Y, 0);
                                        controlSprite.drawFrame(aimRightFrame, MenuController.AIM_RIGHT_BUTTON_X, MenuController.RIGHT_BUTTON_Y, 0);
                                    }
                                }
                            }
                            else if (MenuController.menuState == 0) {
                                // A type 25 unit in menuState 0 shows the aim-style buttons at x
                                // 55 and AIM_RIGHT_BUTTON_X, and these follow keys 4 and 8 instead
                                // of the aim keys.
                                if (unit.type == 25) {
                                    if (Game.inputMode != 1) {
                                        final int leftFrame = (Input.isKeyDown(4) ? 6 : 10);
                                        if (Game.frameCounter % 8 < 7 && MenuController.active) {
                                            controlSprite.drawAnimationFrame(7, Game.frameCounter % 8, 55, MenuController.LEFT_BUTTON_Y, 0);
                                        }
                                        else {
                                            MenuController.active = false;
                                            controlSprite.drawFrame(leftFrame, 55, MenuController.LEFT_BUTTON_Y, 0);
                                        }
                                        final int rightFrame = (Input.isKeyDown(8) ? 4 : 8);
                                        if (Game.frameCounter % 8 < 7 && MenuController.active) {
                                            controlSprite.drawAnimationFrame(6, Game.frameCounter % 8, MenuController.AIM_RIGHT_BUTTON_X, MenuController.RIGHT_BUTTON_Y, 0);
                                        }
                                        else {
                                            MenuController.active = false;
                                            controlSprite.drawFrame(rightFrame, MenuController.AIM_RIGHT_BUTTON_X, MenuController.RIGHT_BUTTON_Y, 0);
                                        }
                                    }
                                }
                                else {
                                    // Other units show the plain left and right buttons at x 10
                                    // and RIGHT_BUTTON_X.
                                    final int leftFrame = (Input.isKeyDown(4) ? 5 : 9);
                                    if (Game.frameCounter % 8 < 7 && MenuController.active) {
                                        controlSprite.drawAnimationFrame(5, Game.frameCounter % 8, 10, MenuController.LEFT_BUTTON_Y, 0);
                                    }
                                    else {
                                        MenuController.active = false;
                                        controlSprite.drawFrame(leftFrame, 10, MenuController.LEFT_BUTTON_Y, 0);
                                    }
                                    final int rightFrame = (Input.isKeyDown(8) ? 3 : 7);
                                    if (Game.frameCounter % 8 < 7 && MenuController.active) {
                                        controlSprite.drawAnimationFrame(4, Game.frameCounter % 8, MenuController.RIGHT_BUTTON_X, MenuController.RIGHT_BUTTON_Y, 0);
                                    }
                                    else {
                                        MenuController.active = false;
                                        controlSprite.drawFrame(rightFrame, MenuController.RIGHT_BUTTON_X, MenuController.RIGHT_BUTTON_Y, 0);
                                    }
                                }
                            }
                            // These are the up and down buttons beside a type 3 player. They are
                            // drawn on the side given by params[5], the same side that handleTouch
                            // tests.
                            if (MenuController.menuState == 2 && unit.type == 3) {
                                if (Game.canAim(unit.params[15])) {
                                    if (Game.player.params[5] == -1) {
                                        // This reveal follows a four-frame cycle and ends when
                                        // frameCounter % 4 reaches 3.
                                        if (Game.frameCounter % 4 < 3 && MenuController.active) {
                                            controlSprite.drawAnimationFrame(2, Game.frameCounter % 4, unitX + 30, unitY - 45, 0);
                                            controlSprite.drawAnimationFrame(8, Game.frameCounter % 8, unitX + 30, unitY + 45, 0);
                                        }
                                        else {
                                            MenuController.active = false;
                                            controlSprite.drawFrame(15, unitX + 30, unitY - 45, 0);
                                            controlSprite.drawFrame(19, unitX + 30, unitY + 45, 0);
                                        }
                                    }
                                    else if (Game.frameCounter % 4 < 3 && MenuController.active) {
                                        controlSprite.drawAnimationFrame(3, Game.frameCounter % 4, unitX - 30, unitY - 45, 0);
                                        controlSprite.drawAnimationFrame(9, Game.frameCounter % 8, unitX - 30, unitY + 45, 0);
                                    }
                                    else {
                                        MenuController.active = false;
                                        controlSprite.drawFrame(17, unitX - 30, unitY - 45, 0);
                                        controlSprite.drawFrame(21, unitX - 30, unitY + 45, 0);
                                    }
                                }
                            }
                            if (MenuController.hintShown) {
                                Game.sprites[9].drawFrame(62, MenuController.ACTION_BUTTON_X, MenuController.ACTION_BUTTON_Y - 10, 0);
                            }
                        }
                        // Soft buttons are drawn even when params[12] is 0.
                        drawSoftButtons();
                        break;
                    }
                }
                break;
            }
        }
        // With a target set, the action button is drawn in every state.
        if (Game.target != null) {
            Game.sprites[9].drawFrame(62, MenuController.ACTION_BUTTON_X, MenuController.ACTION_BUTTON_Y - 10, 0);
        }
        // short touch feedback animation at the last touch position
        final Sprite flashSprite;
        // Each render draws one frame and then advances the counter. Frames 0, 1 and 2 are drawn,
        // and after the third the counter reaches 3, so the flash stops and resets.
        if (MenuController.flashPending && (flashSprite = Game.sprites[18]) != null) {
            flashSprite.drawFrame(MenuController.flashFrame, MenuController.touchX, MenuController.touchY, 0);
            if (++MenuController.flashFrame > 2) {
                MenuController.flashPending = false;
                MenuController.flashFrame = 0;
            }
        }
    }

    /**
     * Both soft buttons are hidden while the popup is visible at a non-negative y. Each button can
     * also be hidden on its own by Level or by Game.softButtonsHidden.
     */
    private static void drawSoftButtons() {
        if (!Game.popupVisible || Game.popupY < 0) {
            if (!Game.softButtonsHidden) {
                if (!Level.leftButtonHidden) {
                    Game.sprites[9].drawFrame(59, 34, 0, 0);
                }
                if (!Level.rightButtonHidden) {
                    Game.sprites[9].drawFrame(60, MenuController.RIGHT_SOFT_BUTTON_X, 0, 0);
                }
            }
        }
        if (Game.player.params[12] != 1) {
            return;
        }
    }

    /**
     * The only place menuState changes. A real change releases every key first, so no key held for
     * the old control set carries over.
     */
    static void setMenuState(final int menuState) {
        if (menuState != MenuController.menuState) {
            releaseAllKeys();
        }
        // States 0, 1 and 2 restart the reveal animation and release their own buttons' keys,
        // which matters when the same state is set again without a change. Other values only store
        // the state.
        switch (menuState) {
            case 0: {
                MenuController.active = true;
                sendKey(4, false);
                sendKey(8, false);
                break;
            }
            case 1: {
                MenuController.active = true;
                sendKey(256, false);
                sendKey(1024, false);
                break;
            }
            case 2: {
                MenuController.active = true;
                sendKey(4096, false);
                break;
            }
        }
        // The new state is stored last, after the comparison with the old state above.
        MenuController.menuState = menuState;
    }

    /**
     * Tests the box of frame 24 of sprite 9 at SOFT_BUTTON_X/SOFT_BUTTON_Y. The key depends on the
     * side of the screen, as with the bottom-corner soft keys: the left half sends 32 and the
     * right half sends 64.
     */
    private static boolean handleFireButtonTouch(final int x, final int y, final boolean pressed) {
        Game.sprites[9].computeBounds(24, MenuController.SOFT_BUTTON_X, MenuController.SOFT_BUTTON_Y, 0);
        if (Game.isInRect(x, y, Sprite.bounds[0], Sprite.bounds[1], Sprite.bounds[2] - Sprite.bounds[0], Sprite.bounds[3] - Sprite.bounds[1])) {
            int key = 64;
            if (x < MenuController.SCREEN_WIDTH / 2) {
                key = 32;
            }
            sendKey(key, pressed);
            return true;
        }
        return false;
    }

    /**
     * Same as handleFireButtonTouch, using frame 20 at (50, Game.optionButtonY). The key depends
     * on which half of the screen holds the touch.
     */
    private static boolean handleOptionButtonTouch(final int x, final int y, final boolean pressed) {
        Game.sprites[9].computeBounds(20, 50, Game.optionButtonY, 0);
        if (Game.isInRect(x, y, Sprite.bounds[0], Sprite.bounds[1], Sprite.bounds[2] - Sprite.bounds[0], Sprite.bounds[3] - Sprite.bounds[1])) {
            int key = 64;
            if (x < MenuController.SCREEN_WIDTH / 2) {
                key = 32;
            }
            sendKey(key, pressed);
            return true;
        }
        return false;
    }
}
