package unnamed;

/**
 * Frame logic on placeholder data: the art is not part of the project, so each frame is drawn as
 * the outline of its box.
 */
final class Sprite
{
    /**
     * Left, top, right and bottom of the frame last passed to computeBounds.
     */
    static final int[] bounds = new int[4];
    /**
     * One context for every sprite. setGraphics must run before any draw.
     */
    private static RenderContext context;
    /**
     * {x, y, width, height} of each frame's box, relative to the point it is drawn at.
     */
    private final int[][] frames;
    /**
     * The frames each animation shows in turn.
     */
    private final int[][] animations;

    Sprite(final int[][] frames, final int[][] animations) {
        this.frames = frames;
        this.animations = animations;
    }

    static void setGraphics(final RenderContext context) {
        Sprite.context = context;
    }

    /**
     * Flags are ignored. Right and bottom are exclusive: box {-20, -20, 40, 40} at (100, 50) gives
     * 80, 30, 120, 90. The shared array is overwritten by the next call.
     */
    void computeBounds(final int frame, final int x, final int y, final int flags) {
        final int[] box = this.frames[frame];
        Sprite.bounds[0] = x + box[0];
        Sprite.bounds[1] = y + box[1];
        Sprite.bounds[2] = x + box[0] + box[2];
        Sprite.bounds[3] = y + box[1] + box[3];
    }

    void drawFrame(final int frame, final int x, final int y, final int flags) {
        final int[] box = this.frames[frame];
        // The size minus 1 makes the outline cover exactly the box: a 40 box drawn at x covers
        // x-20 to x+19.
        Sprite.context.graphics.drawRect(x + box[0], y + box[1], box[2] - 1, box[3] - 1);
    }

    void drawAnimationFrame(final int animation, final int step, final int x, final int y, final int flags) {
        // The step picks an entry of the animation, and that entry is the frame index.
        drawFrame(this.animations[animation][step], x, y, flags);
    }
}
