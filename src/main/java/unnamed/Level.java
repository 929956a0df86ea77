package unnamed;

final class Level
{
    /**
     * Top-left corner of the view in world pixels.
     */
    static int viewX;
    /**
     * The top edge, in the same units as viewX.
     */
    static int viewY;
    static boolean leftButtonHidden;
    static boolean rightButtonHidden;
}
