package unnamed;

/**
 * Screen layout of a 480 x 320 touch screen. The left-hand controls are placed by literals in
 * MenuController; the right-hand ones here mirror them.
 */
interface GameConstants
{
    int SCREEN_WIDTH = 480;
    int SCREEN_HEIGHT = 320;
    int MENU_TOP_Y = 100;
    int LIST_TOP_Y = 100;
    /**
     * The centre is (240, 160). The tests tap at these numbers.
     */
    int LIST_ARROW_CENTER_X = SCREEN_WIDTH / 2;
    int GRID_CENTER_X = SCREEN_WIDTH / 2;
    int GRID_CENTER_Y = SCREEN_HEIGHT / 2;
    int UP_BUTTON_X = SCREEN_WIDTH / 2;
    int DOWN_BUTTON_X = SCREEN_WIDTH / 2;
    /**
     * The down button is at y 310, and the left and right buttons are at y 250.
     */
    int DOWN_BUTTON_Y = SCREEN_HEIGHT - 10;
    int LEFT_BUTTON_Y = SCREEN_HEIGHT - 70;
    int RIGHT_BUTTON_Y = SCREEN_HEIGHT - 70;
    int RIGHT_BUTTON_X = SCREEN_WIDTH - 10;
    /**
     * 425 is 55 from the right edge. It mirrors the left aim button at x 55.
     */
    int AIM_RIGHT_BUTTON_X = SCREEN_WIDTH - 55;
    /**
     * 446 mirrors the left soft button at x 34.
     */
    int RIGHT_SOFT_BUTTON_X = SCREEN_WIDTH - 34;
    /**
     * The action button is at (430, 200). The right soft button sits above it, at (430, 120).
     */
    int ACTION_BUTTON_X = SCREEN_WIDTH - 50;
    int ACTION_BUTTON_Y = SCREEN_HEIGHT - 120;
    int SOFT_BUTTON_X = SCREEN_WIDTH - 50;
    int SOFT_BUTTON_Y = 120;
    int DPAD_MARGIN_X = 100;
    int DPAD_MARGIN_Y = 80;
    int CENTER_DEAD_ZONE = 40;
}
