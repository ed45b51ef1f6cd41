package ua.welmedor;

import java.util.Iterator;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.ProgressManager;
import net.minecraftforge.fml.common.event.FMLLoadCompleteEvent;

/** The mod's start: shows the loading window while the game loads. */
@Mod(modid = "oldfmlloading", name = "Old FML Loading")
public final class OldFmlLoading {
    /** FML calls this while it constructs mods. */
    public OldFmlLoading() {
        // The dialog does not appear until the game window exists, so this may only prepare it.
        LoadingWindow.start();
        Thread progress = new Thread(() -> {
            // Polls every 100 ms until the window is finished.
            while (!LoadingWindow.isFinished()) {
                GameWindowPosition.capture();
                // The innermost bar is the last one the iterator yields.
                ProgressManager.ProgressBar bar = null;
                // With no bar pushed, bar stays null and no update is sent this round.
                for (Iterator<ProgressManager.ProgressBar> bars = ProgressManager.barIterator(); bars.hasNext(); ) {
                    bar = bars.next();
                }
                if (bar != null) LoadingWindow.update(bar.getTitle(), bar.getMessage(), bar.getStep(), bar.getSteps());
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ignored) {
                    // An interrupt ends this thread's updates; it does not finish the window.
                    return;
                }
            }
        }, "oldfml-progress");
        // As a daemon it never keeps the JVM running, even if loadComplete never comes.
        progress.setDaemon(true);
        progress.start();
    }

    /**
     * After this, isFinished is true and the poll loop ends.
     */
    @Mod.EventHandler
    public void loadComplete(FMLLoadCompleteEvent event) {
        LoadingWindow.finish();
    }
}
