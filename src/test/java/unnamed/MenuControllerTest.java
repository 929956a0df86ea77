/*
 * Drives MenuController only through handleTouch, setMenuState, releaseAllKeys and render. Results
 * are checked in shared static state: held keys via Input.isKeyDown, Game's selection fields,
 * MenuController.menuState and active, and pixels of a rendered 480 x 320 image. All of this state
 * is static, so reset restores it before every test. Touch points are derived from GameConstants,
 * Game's layout and the player at the screen centre.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import org.junit.Before;
import org.junit.Test;

public class MenuControllerTest
{
    @Before
    public void reset() {
        Game.state = 0;
        // three renders end a touch flash left by the test before
        for (int i = 0; i < 3; ++i) {
            render();
        }
        Game.playState = 0;
        Game.currentMenu = 0;
        Game.menuSelection = 0;
        Game.menuScroll = 0;
        Game.menuRowCount = 0;
        Game.menuItems = null;
        Game.selectorIndex = 1;
        Game.frameCounter = 0;
        Game.popupVisible = false;
        Game.inventoryOpen = false;
        Game.inventorySelection = 0;
        Game.target = null;
        // Most play-state touch points below are measured from this player at 240, 160.
        Game.player = new Unit(3, 240, 160);
        Game.player.params[12] = 1;
        Game.player.params[15] = 1;
        MenuController.setMenuState(0);
        // setMenuState alone can leave keys held when the control state does not change (see the
        // last test), so every key is released here.
        MenuController.releaseAllKeys();
    }

    /**
     * A full touch; a press that follows it at the same point counts as a second touch, which is
     * how the tests confirm a selection.
     */
    private static void tap(final int x, final int y) {
        MenuController.handleTouch(x, y, true);
        MenuController.handleTouch(x, y, false);
    }

    /**
     * A new image starts all black, so lit sees only what this render drew.
     */
    private static BufferedImage render() {
        final BufferedImage image = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB);
        MenuController.render(new RenderContext(image.getGraphics()));
        return image;
    }

    /**
     * The alpha byte is masked off, so a pixel counts as lit when any colour channel is non-zero.
     */
    private static boolean lit(final BufferedImage image, final int x, final int y) {
        return (image.getRGB(x, y) & 0xFFFFFF) != 0x0;
    }

    /**
     * Bottom-left gives 32 in state 4 and bottom-right gives 64 in play, and the release clears
     * it. The bottom middle sends neither key.
     */
    @Test
    public void softKeysInTheBottomCornersInEveryState() {
        Game.state = 4;
        MenuController.handleTouch(10, 300, true);
        assertTrue(Input.isKeyDown(32));
        Game.state = 7;
        Game.playState = 2;
        MenuController.handleTouch(470, 300, true);
        assertTrue(Input.isKeyDown(64));
        MenuController.handleTouch(470, 300, false);
        assertFalse(Input.isKeyDown(64));
        Game.state = 0;
        MenuController.handleTouch(240, 300, true);
        assertFalse(Input.isKeyDown(64));
    }

    /**
     * Item 2 carries 0x2000 and takes no row, so y 130, one 30-pixel row below LIST_TOP_Y outside
     * the compact layout, is expected to select index 2. Only a second touch on the selected row
     * confirms.
     */
    @Test
    public void listRowIsSelectedThenConfirmedAndHiddenItemsTakeNoRow() {
        Game.state = 4;
        Game.currentMenu = 1;
        Game.menuItems = new int[] { 1, 2 | 0x2000, 3 };
        MenuController.handleTouch(240, 130, true);
        assertEquals(2, Game.menuSelection);
        assertFalse(Input.isKeyDown(4096));
        tap(240, 130);
        MenuController.handleTouch(240, 130, true);
        assertTrue(Input.isKeyDown(4096));
    }

    /**
     * With six items but menuRowCount 0, nothing scrolls. Once six rows exceed the five visible, y
     * 50 scrolls up, y 260 scrolls down, and y 90, just above LIST_TOP_Y, does neither.
     */
    @Test
    public void listScrollZonesOnlyWhenRowsOverflow() {
        Game.state = 4;
        Game.currentMenu = 1;
        Game.menuItems = new int[] { 1, 2, 3, 4, 5, 6 };
        MenuController.handleTouch(240, 50, true);
        assertFalse(Input.isKeyDown(1));
        Game.menuRowCount = 6;
        MenuController.handleTouch(240, 90, true);
        assertFalse(Input.isKeyDown(1));
        MenuController.handleTouch(240, 50, true);
        assertTrue(Input.isKeyDown(1));
        MenuController.handleTouch(240, 260, true);
        assertTrue(Input.isKeyDown(2));
    }

    /**
     * x 197 and 283 are 43 pixels either side of LIST_ARROW_CENTER_X 240. The first press only
     * selects the row at y 160; the next press sends left, and the press on the right sends right.
     */
    @Test
    public void arrowListChangesTheSelectedRowsValue() {
        Game.state = 4;
        Game.menuItems = Game.arrowMenuItems;
        MenuController.handleTouch(197, 160, true);
        assertEquals(2, Game.menuSelection);
        assertFalse(Input.isKeyDown(4));
        MenuController.handleTouch(197, 160, true);
        assertTrue(Input.isKeyDown(4));
        MenuController.handleTouch(283, 160, true);
        assertTrue(Input.isKeyDown(8));
    }

    /**
     * 282, 204 lies 42 right and 44 below GRID_CENTER 240, 160, which is expected to select cell
     * 3, the lower right.
     */
    @Test
    public void gridCellIsSelectedThenConfirmed() {
        Game.state = 4;
        Game.menuItems = Game.gridMenuItems;
        MenuController.handleTouch(282, 204, true);
        assertEquals(3, Game.menuSelection);
        assertFalse(Input.isKeyDown(4096));
        tap(282, 204);
        MenuController.handleTouch(282, 204, true);
        assertTrue(Input.isKeyDown(4096));
    }

    /**
     * 162, 205 is menuButtonPositions[4]. With four items the tap leaves the selection at 0. With
     * five it selects 4, and a second touch confirms.
     */
    @Test
    public void roundButtonsFourAndFiveOnlyWithMoreThanFourItems() {
        Game.state = 4;
        Game.currentMenu = 18;
        Game.menuItems = new int[] { 1, 2, 3, 4 };
        tap(162, 205);
        assertEquals(0, Game.menuSelection);
        Game.menuItems = new int[] { 1, 2, 3, 4, 5 };
        MenuController.handleTouch(162, 205, true);
        assertEquals(4, Game.menuSelection);
        assertFalse(Input.isKeyDown(4096));
        tap(162, 205);
        MenuController.handleTouch(162, 205, true);
        assertTrue(Input.isKeyDown(4096));
    }

    /**
     * State 5 with menu 6: the upper half sends up and the lower half sends down.
     */
    @Test
    public void menu6HalvesSendUpAndDown() {
        Game.state = 5;
        Game.currentMenu = 6;
        MenuController.handleTouch(240, 100, true);
        assertTrue(Input.isKeyDown(1));
        MenuController.handleTouch(240, 200, true);
        assertTrue(Input.isKeyDown(2));
    }

    /**
     * Left or right is judged against the player at x 240 until a target exists. With a target at
     * x 350, the same x 300 sends left.
     */
    @Test
    public void playMovesLeftOrRightOfThePlayerOrTheTarget() {
        Game.state = 7;
        Game.playState = 2;
        MenuController.handleTouch(100, 160, true);
        assertTrue(Input.isKeyDown(4));
        MenuController.handleTouch(300, 160, true);
        assertFalse(Input.isKeyDown(4));
        assertTrue(Input.isKeyDown(8));
        Game.target = new Unit(1, 350, 160);
        MenuController.handleTouch(300, 160, true);
        assertTrue(Input.isKeyDown(4));
    }

    /**
     * The press on the player leaves the control state alone, and only the release toggles it. In
     * aim state 1, x 55 and 425 (AIM_RIGHT_BUTTON_X) at y 250 send aim left and aim right.
     */
    @Test
    public void tapOnThePlayerTogglesAimModeOnRelease() {
        Game.state = 7;
        Game.playState = 2;
        MenuController.handleTouch(240, 150, true);
        assertEquals(0, MenuController.menuState);
        MenuController.handleTouch(240, 150, false);
        assertEquals(1, MenuController.menuState);
        MenuController.handleTouch(55, 250, true);
        assertTrue(Input.isKeyDown(256));
        MenuController.handleTouch(425, 250, true);
        assertTrue(Input.isKeyDown(1024));
        tap(240, 150);
        assertEquals(0, MenuController.menuState);
    }

    /**
     * 430, 190 hits the action button at ACTION_BUTTON_X 430, 10 above ACTION_BUTTON_Y 200. With
     * an aimable weapon the first touch only enters control state 2, and a second press confirms.
     */
    @Test
    public void actionButtonEntersControlState2ThenConfirms() {
        Game.state = 7;
        Game.playState = 2;
        tap(430, 190);
        assertEquals(2, MenuController.menuState);
        assertFalse(Input.isKeyDown(4096));
        MenuController.handleTouch(430, 190, true);
        assertTrue(Input.isKeyDown(4096));
    }

    /**
     * Weapon 0 fails canAim, so the same press confirms at once and the control state stays 0.
     */
    @Test
    public void actionButtonConfirmsAtOnceWhenTheWeaponCannotAim() {
        Game.state = 7;
        Game.playState = 2;
        Game.player.params[15] = 0;
        MenuController.handleTouch(430, 190, true);
        assertEquals(0, MenuController.menuState);
        assertTrue(Input.isKeyDown(4096));
    }

    /**
     * 200, 100 and 200, 210 lie 40 left of the player and 60 above or 50 below it; a release
     * clears the held key. A tap elsewhere returns to state 0.
     */
    @Test
    public void controlState2UpAndDownButtonsBesideThePlayer() {
        Game.state = 7;
        Game.playState = 2;
        MenuController.setMenuState(2);
        MenuController.handleTouch(200, 100, true);
        assertTrue(Input.isKeyDown(1));
        MenuController.handleTouch(200, 100, false);
        assertFalse(Input.isKeyDown(1));
        MenuController.handleTouch(200, 210, true);
        assertTrue(Input.isKeyDown(2));
        tap(100, 160);
        assertEquals(0, MenuController.menuState);
    }

    /**
     * A tap 120 above the player steps selectorIndex from 1 to 2 and wraps 5 back to 1.
     */
    @Test
    public void selectorAboveThePlayerCyclesOneToFive() {
        Game.state = 7;
        Game.playState = 2;
        tap(240, 40);
        assertEquals(2, Game.selectorIndex);
        Game.selectorIndex = 5;
        tap(240, 40);
        assertEquals(1, Game.selectorIndex);
    }

    /**
     * 446 is RIGHT_SOFT_BUTTON_X and answers only while params[12] is 1. Keys are released between
     * checks because earlier presses stay held. With the popup at y 100, a press at 300, 120 sends
     * 32. Then 430, 120 (SOFT_BUTTON_X, SOFT_BUTTON_Y) sends 64 and its mirror at x 50 sends 32.
     */
    @Test
    public void hudSoftButtonsPopupFireAndOptionButtons() {
        Game.state = 7;
        Game.playState = 5;
        MenuController.handleTouch(34, 10, true);
        assertTrue(Input.isKeyDown(32));
        Game.player.params[12] = 0;
        MenuController.handleTouch(446, 10, true);
        assertFalse(Input.isKeyDown(64));
        Game.player.params[12] = 1;
        MenuController.handleTouch(446, 10, true);
        assertTrue(Input.isKeyDown(64));
        MenuController.releaseAllKeys();
        Game.popupVisible = true;
        Game.popupY = 100;
        MenuController.handleTouch(300, 120, true);
        assertTrue(Input.isKeyDown(32));
        MenuController.releaseAllKeys();
        MenuController.handleTouch(430, 120, true);
        assertTrue(Input.isKeyDown(64));
        MenuController.handleTouch(50, 120, true);
        assertTrue(Input.isKeyDown(32));
    }

    /**
     * The screen-edge presses accumulate keys, and the action button then releases them all
     * without confirming.
     */
    @Test
    public void playState3EdgePadAndActionButtonReleasesEveryKey() {
        Game.state = 7;
        Game.playState = 3;
        MenuController.setMenuState(2);
        MenuController.handleTouch(240, 10, true);
        assertTrue(Input.isKeyDown(1));
        MenuController.handleTouch(10, 160, true);
        assertTrue(Input.isKeyDown(4));
        MenuController.handleTouch(430, 190, true);
        assertFalse(Input.isKeyDown(1));
        assertFalse(Input.isKeyDown(4));
        assertFalse(Input.isKeyDown(4096));
    }

    /**
     * The grid's corner is 38, 70. So 50, 80 falls in cell 0, the current selection, and confirms.
     * x 95 gives column (95 - 38) / 45 = 1. Only a press outside closes the grid and returns play
     * state 2.
     */
    @Test
    public void inventorySelectsConfirmsAndClosesOnAPressOutside() {
        Game.state = 7;
        Game.playState = 4;
        Game.inventoryOpen = true;
        MenuController.handleTouch(50, 80, true);
        assertTrue(Input.isKeyDown(4096));
        tap(95, 80);
        assertEquals(1, Game.inventorySelection);
        MenuController.handleTouch(400, 250, false);
        assertTrue(Game.inventoryOpen);
        MenuController.handleTouch(400, 250, true);
        assertFalse(Game.inventoryOpen);
        assertEquals(2, Game.playState);
    }

    /**
     * Play state 14 confirms on any press. In 13, left and right are judged against
     * Unit.selectedUnit at x 300.
     */
    @Test
    public void otherPlayStatesConfirmOrMoveBesideTheSelectedUnit() {
        Game.state = 7;
        Game.playState = 14;
        MenuController.handleTouch(240, 160, true);
        assertTrue(Input.isKeyDown(4096));
        Game.playState = 13;
        Unit.selectedUnit = new Unit(1, 300, 100);
        MenuController.handleTouch(200, 160, true);
        assertTrue(Input.isKeyDown(4));
        MenuController.handleTouch(400, 160, true);
        assertTrue(Input.isKeyDown(8));
    }

    /**
     * x 220 is 20 from the centre, inside CENTER_DEAD_ZONE 40, so no key is sent; farther out the
     * screen halves send left and right.
     */
    @Test
    public void deadZoneAndHalfScreens() {
        Game.state = 12;
        MenuController.handleTouch(220, 160, true);
        assertFalse(Input.isKeyDown(4) || Input.isKeyDown(8));
        MenuController.handleTouch(100, 160, true);
        assertTrue(Input.isKeyDown(4));
        MenuController.handleTouch(400, 160, true);
        assertTrue(Input.isKeyDown(8));
        MenuController.releaseAllKeys();
        Game.state = 19;
        MenuController.handleTouch(300, 160, true);
        assertTrue(Input.isKeyDown(8));
    }

    /**
     * State 18 confirms at the action button. Elsewhere x 100 and 300 send left and right, while y
     * 50 and 200 send up and down.
     */
    @Test
    public void screen18ActionButtonBandAndHalves() {
        Game.state = 18;
        MenuController.handleTouch(430, 190, true);
        assertTrue(Input.isKeyDown(4096));
        MenuController.handleTouch(100, 120, true);
        assertTrue(Input.isKeyDown(4));
        MenuController.handleTouch(300, 120, true);
        assertTrue(Input.isKeyDown(8));
        MenuController.handleTouch(100, 50, true);
        assertTrue(Input.isKeyDown(1));
        MenuController.handleTouch(100, 200, true);
        assertTrue(Input.isKeyDown(2));
    }

    /**
     * Frames are 40-pixel outlines centred on their point, so x 450 is the left edge of a box at
     * RIGHT_BUTTON_X 470 and x 35 that of one at x 55. Aim state 1 swaps which of the two is
     * drawn.
     */
    @Test
    public void renderDrawsMoveOrAimButtonsAndSoftButtons() {
        Game.state = 7;
        Game.playState = 2;
        BufferedImage image = render();
        assertTrue(lit(image, 450, 250));
        assertFalse(lit(image, 35, 250));
        assertTrue(lit(image, 34, 19));
        MenuController.setMenuState(1);
        image = render();
        assertTrue(lit(image, 35, 250));
        assertFalse(lit(image, 450, 250));
    }

    /**
     * active stays true through a render at frame 3 and is false once frames 7 and 8 have been
     * rendered.
     */
    @Test
    public void aimHintPlaysOnceAfterAControlStateChange() {
        Game.state = 7;
        Game.playState = 2;
        MenuController.setMenuState(1);
        Game.frameCounter = 3;
        render();
        assertTrue(MenuController.active);
        Game.frameCounter = 7;
        render();
        Game.frameCounter = 8;
        render();
        assertFalse(MenuController.active);
    }

    /**
     * x 410 is the left edge of the 40-pixel box centred on ACTION_BUTTON_X 430.
     */
    @Test
    public void actionButtonDrawnWheneverThereIsATarget() {
        assertFalse(lit(render(), 410, 190));
        Game.target = new Unit(1, 100, 100);
        assertTrue(lit(render(), 410, 190));
    }

    /**
     * x 220 is the left edge of a 40-pixel flash centred on the press at x 240.
     */
    @Test
    public void touchFlashDrawnOnThreeRendersThenNoMore() {
        MenuController.handleTouch(240, 100, true);
        for (int i = 0; i < 3; ++i) {
            assertTrue(lit(render(), 220, 100));
        }
        assertFalse(lit(render(), 220, 100));
    }

    /**
     * Changing the control state releases every bit, bit 29 included. Setting the same state again
     * releases aim key 256 but keeps 4, which releaseAllKeys then clears.
     */
    @Test
    public void changeOfControlStateReleasesEveryKey() {
        Game.keyState.press(4 | 256 | 4096 | 1 << 29);
        MenuController.setMenuState(1);
        assertFalse(Input.isKeyDown(4 | 256 | 4096 | 1 << 29));
        assertTrue(MenuController.active);
        Game.keyState.press(4 | 256);
        MenuController.setMenuState(1);
        assertFalse(Input.isKeyDown(256));
        assertTrue(Input.isKeyDown(4));
        MenuController.releaseAllKeys();
        assertFalse(Input.isKeyDown(4));
    }
}
