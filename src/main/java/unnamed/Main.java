/*
 * Puts the game into play state 2 of state 7 with a player at the screen centre, then wires an AWT
 * frame to MenuController. Mouse presses and releases become handleTouch calls with the down flag
 * set or cleared. Each paint hands MenuController.render a new RenderContext. A loop ticks
 * frameCounter and asks for a repaint about every 50 ms.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Puts the game in play and opens a window that stands in for the phone's touch screen: a mouse
 * button is a finger.
 */
public final class Main
{
    public static void main(final String[] args) throws InterruptedException {
        Game.state = 7;
        Game.playState = 2;
        // The position is given in screen pixels, and Unit turns it into 16.16 fixed point.
        Game.player = new Unit(3, GameConstants.SCREEN_WIDTH / 2, GameConstants.SCREEN_HEIGHT / 2);
        // params[12] at 1 shows the controls and enables the right soft button; params[15] at 1 is
        // a weapon that canAim accepts.
        Game.player.params[12] = 1;
        Game.player.params[15] = 1;
        MenuController.setMenuState(0);
        final Canvas canvas = new Canvas() {
            @Override
            public void paint(final Graphics graphics) {
                MenuController.render(new RenderContext(graphics));
            }
        };
        canvas.setSize(GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        canvas.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent event) {
                MenuController.handleTouch(event.getX(), event.getY(), true);
            }

            @Override
            public void mouseReleased(final MouseEvent event) {
                MenuController.handleTouch(event.getX(), event.getY(), false);
            }
        });
        final Frame frame = new Frame();
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent event) {
                System.exit(0);
            }
        });
        frame.add(canvas);
        frame.pack();
        frame.setVisible(true);
        while (true) {
            // One tick per 50 ms is about 20 frames a second for anything timed on frameCounter.
            Thread.sleep(50);
            ++Game.frameCounter;
            canvas.repaint();
        }
    }
}
