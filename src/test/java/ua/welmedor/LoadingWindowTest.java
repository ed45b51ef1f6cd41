/*
 * Checks the loading window through its standalone preview. One preview dialog is opened once for
 * the class and shared by the tests that need it: they send it updates and click Stop on it. The
 * placement calculation is tested separately with fixed rectangles. Because the dialog is shared,
 * a test that closed it would break the others.
 */
package ua.welmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ua.welmedor.Screen.bar;
import static ua.welmedor.Screen.button;
import static ua.welmedor.Screen.dialog;
import static ua.welmedor.Screen.eventually;
import static ua.welmedor.Screen.labels;
import static ua.welmedor.Screen.onSwing;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoadingWindowTest {
    private static Dialog window;

    @BeforeClass
    public static void showPreview() throws Exception {
        LoadingWindow.main(new String[0]);
        assertTrue(eventually(() -> dialog("Hello") != null));
        window = onSwing(() -> dialog("Hello"));
    }

    @Test
    public void stopAsksFirstAndNoKeepsLoading() throws Exception {
        // Clicked with invokeLater so the test thread is not held while the click's handler waits
        // on the confirmation dialog; the test then polls for that dialog.
        SwingUtilities.invokeLater(() -> button(window, "Stop").doClick());
        assertTrue(eventually(() -> dialog("Stop Minecraft?") != null));
        Dialog confirm = onSwing(() -> dialog("Stop Minecraft?"));
        // The No label comes from the look and feel for the dialog's locale, so the test does not
        // hardcode English text.
        String no = UIManager.getString("OptionPane.noButtonText", confirm.getLocale());
        SwingUtilities.invokeLater(() -> button(confirm, no).doClick());
        assertTrue(eventually(() -> !confirm.isShowing()));
        assertTrue(onSwing(window::isShowing));
        assertFalse(LoadingWindow.isFinished());
    }

    @Test
    public void showsTheStepAsTextAndPercent() throws Exception {
        // With zero total steps the bar shows no percentage and switches to indeterminate.
        LoadingWindow.update("Loading", "", 0, 0);
        assertTrue(eventually(() -> labels(window).contains("Loading")
                && bar(window).isIndeterminate() && bar(window).getString().equals("Please wait...")));
        // 3 of 8 is 37.5, and the expected text 37 % means the fraction is rounded down.
        LoadingWindow.update("Loading", "Preinit", 3, 8);
        assertTrue(eventually(() -> labels(window).contains("Loading - Preinit")
                && !bar(window).isIndeterminate() && bar(window).getString().equals("37 %")));
        // A step past the total still shows at most 100 %.
        LoadingWindow.update("Loading", "Init", 12, 8);
        assertTrue(eventually(() -> bar(window).getString().equals("100 %")));
    }

    @Test
    public void placesNearTheGameInsideTheWorkArea() {
        // In the second case the game's bottom-right corner (2000, 1100) lies past the work area's
        // right edge 1910 and bottom edge 1020, so the expected point is 1910 - 400 = 1510 and
        // 1020 - 150 = 870.
        Rectangle work = new Rectangle(10, 20, 1900, 1000);
        Dimension size = new Dimension(400, 150);
        // Room beside the game's bottom-right corner.
        assertEquals(new Point(876, 542), LoadingWindow.placement(new Rectangle(100, 100, 800, 600), work, size));
        // Pushed back inside at the right and bottom edges.
        assertEquals(new Point(1510, 870), LoadingWindow.placement(new Rectangle(1200, 500, 800, 600), work, size));
        // Larger than the work area: its left and top edges.
        assertEquals(new Point(10, 20),
                LoadingWindow.placement(new Rectangle(100, 100, 800, 600), work, new Dimension(2000, 1200)));
    }
}
