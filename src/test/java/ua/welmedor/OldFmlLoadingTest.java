/*
 * Runs the mod's constructor against the progress-bar API and checks the whole path. No dialog
 * appears before the game window exists, and once it does, the dialog sits where placement puts
 * it. Its text then follows the innermost bar, and it closes on load complete.
 */
package ua.welmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ua.welmedor.Screen.bar;
import static ua.welmedor.Screen.dialog;
import static ua.welmedor.Screen.eventually;
import static ua.welmedor.Screen.labels;
import static ua.welmedor.Screen.onSwing;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import net.minecraftforge.fml.common.ProgressManager;
import net.minecraftforge.fml.common.event.FMLLoadCompleteEvent;
import org.junit.Test;
import org.lwjgl.opengl.Display;

public class OldFmlLoadingTest {
    @Test
    public void followsTheGameLoadingUntilLoadComplete() throws Exception {
        OldFmlLoading mod = new OldFmlLoading();
        // Half a second covers several of the mod's 100 ms polls, so the mod has had time to react
        // while the game window is absent.
        Thread.sleep(500L);
        assertNull(onSwing(() -> dialog("Hello")));

        Display.create();
        assertTrue(eventually(() -> dialog("Hello") != null));
        Dialog shown = onSwing(() -> dialog("Hello"));
        Rectangle game = new Rectangle(Display.getX(), Display.getY(), Display.getWidth(), Display.getHeight());
        Rectangle work = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        assertEquals(LoadingWindow.placement(game, work, shown.getSize()), onSwing(shown::getLocation));

        ProgressManager.ProgressBar bar = ProgressManager.push("Loading", 2);
        // One step of two gives 50 %; the mod's polling thread picks up this bar within about 100
        // ms.
        bar.step("Preinit");
        assertTrue(eventually(() -> labels(shown).contains("Loading - Preinit")
                && bar(shown).getString().equals("50 %")));

        mod.loadComplete(new FMLLoadCompleteEvent());
        // Not displayable means the dialog was disposed, not just hidden.
        assertTrue(eventually(() -> !shown.isDisplayable()));
        assertTrue(LoadingWindow.isFinished());
        Display.destroy();
    }
}
