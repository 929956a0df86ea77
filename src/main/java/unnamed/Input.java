package unnamed;

/**
 * The held keys, one bit each: 1 up, 2 down, 4 left, 8 right, 32 and 64 the soft keys, 256 and
 * 1024 aim left and right, 4096 confirm.
 */
final class Input
{
    private int keys;

    /**
     * A key may combine several bits, and all of them are set or cleared together.
     */
    void press(final int key) {
        this.keys |= key;
    }

    void release(final int key) {
        this.keys &= ~key;
    }

    /**
     * Reads only the shared Game.keyState, never any other Input.
     */
    static boolean isKeyDown(final int key) {
        return (Game.keyState.keys & key) != 0x0;
    }
}
