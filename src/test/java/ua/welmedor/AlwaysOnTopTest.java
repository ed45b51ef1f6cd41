/*
 * Uses real mouse clicks to check that the loading dialog stays above other windows only while the
 * game window is active. The game window is created first, then the mod, then a second plain
 * frame. The test clicks into the game, then the other frame, then the game again, and checks the
 * dialog's always-on-top flag after each click.
 */
package ua.welmedor;

import static org.junit.Assert.assertTrue;
import static ua.welmedor.Screen.dialog;
import static ua.welmedor.Screen.eventually;
import static ua.welmedor.Screen.onSwing;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Robot;
import java.awt.event.InputEvent;

import org.junit.Test;
import org.lwjgl.opengl.Display;

public class AlwaysOnTopTest {
    private final Robot robot;

    public AlwaysOnTopTest() throws Exception {
        robot = new Robot();
    }

    @Test
    public void staysOnTopOnlyWhileTheGameHasFocus() throws Exception {
        Display.create();
        new OldFmlLoading();
        assertTrue(eventually(() -> dialog("Hello") != null));
        Dialog shown = onSwing(() -> dialog("Hello"));
        Frame other = onSwing(() -> {
            Frame frame = new Frame("Other");
            frame.setBounds(100, 700, 300, 200);
            // Takes focus only when clicked.
            frame.setAutoRequestFocus(false);
            frame.setVisible(true);
            return frame;
        });

        // Each check polls, because the flag follows the focus change that the click causes rather
        // than the click itself.
        click(Display.getX() + 100, Display.getY() + 100);
        assertTrue(eventually(() -> Display.isActive() && shown.isAlwaysOnTop()));
        click(other.getX() + 150, other.getY() + 100);
        assertTrue(eventually(() -> other.isActive() && !shown.isAlwaysOnTop()));
        click(Display.getX() + 100, Display.getY() + 100);
        assertTrue(eventually(shown::isAlwaysOnTop));
    }

    private void click(int x, int y) {
        robot.mouseMove(x, y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // Waits until the event queue has handled the click, so the next check starts after focus
        // has moved.
        robot.waitForIdle();
    }
}
