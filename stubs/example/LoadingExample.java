// Example only, not part of the mod jar: plays the game's part with the stand-ins, showing one
// "Loading" bar with a step for each command-line argument.
package example;

import net.minecraftforge.fml.common.ProgressManager;
import net.minecraftforge.fml.common.event.FMLLoadCompleteEvent;
import org.lwjgl.opengl.Display;
import ua.welmedor.OldFmlLoading;

public final class LoadingExample {
    public static void main(String[] args) throws InterruptedException {
        Display.create();
        OldFmlLoading mod = new OldFmlLoading();
        ProgressManager.ProgressBar bar = ProgressManager.push("Loading", args.length);
        for (String step : args) {
            bar.step(step);
            Thread.sleep(1000L);
        }
        ProgressManager.pop(bar);
        mod.loadComplete(new FMLLoadCompleteEvent());
        Display.destroy();
    }
}
