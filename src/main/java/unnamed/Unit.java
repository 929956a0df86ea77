package unnamed;

final class Unit
{
    static Unit selectedUnit;
    int type;
    /**
     * World position in 16.16 fixed point.
     */
    int posX;
    int posY;
    /**
     * [5] facing, -1 for left; [12] controls shown, 1 also enables the right soft button; [15]
     * weapon.
     */
    final int[] params = new int[16];

    Unit(final int type, final int x, final int y) {
        this.type = type;
        // 16.16 fixed point: 240 becomes 240 << 16 = 15728640. Pixel values above 32767 overflow.
        this.posX = x << 16;
        this.posY = y << 16;
    }
}
