/*
 * Runs the preview entry point in smoke mode. The test expects it to show the first step
 * "Validating minecraft" at 0 % and then close itself, leaving the window marked finished without
 * any call to finish.
 */
package ua.welmedor;

import static org.junit.Assert.assertTrue;
import static ua.welmedor.Screen.bar;
import static ua.welmedor.Screen.dialog;
import static ua.welmedor.Screen.eventually;
import static ua.welmedor.Screen.labels;
import static ua.welmedor.Screen.onSwing;

import java.awt.Dialog;

import org.junit.Test;

public class LoadingWindowPreviewTest {
    @Test
    public void smokePreviewShowsTheFirstStepThenCloses() throws Exception {
        LoadingWindow.main(new String[]{"--smoke"});
        assertTrue(eventually(() -> dialog("Hello") != null));
        Dialog shown = onSwing(() -> dialog("Hello"));
        assertTrue(eventually(() -> labels(shown).contains("Validating minecraft")
                && bar(shown).getString().equals("0 %")));
        assertTrue(eventually(() -> !shown.isDisplayable()));
        assertTrue(LoadingWindow.isFinished());
    }
}
