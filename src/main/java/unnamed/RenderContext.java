package unnamed;

import java.awt.Graphics;

/**
 * The graphics one frame is drawn with.
 */
final class RenderContext
{
    /**
     * Belongs to one paint call, so keep no context past its frame.
     */
    final Graphics graphics;

    RenderContext(final Graphics graphics) {
        this.graphics = graphics;
    }
}
