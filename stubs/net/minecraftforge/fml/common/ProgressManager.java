// Stand-in for Forge 1.12.2's loading progress bars, which no registry here serves: only the
// members that the mod and the example use. Not part of the mod jar; the game provides the real one.
package net.minecraftforge.fml.common;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProgressManager {
    // Another thread may iterate the bars while the game's thread pushes and pops.
    private static final List<ProgressBar> bars = new CopyOnWriteArrayList<ProgressBar>();

    public static ProgressBar push(String title, int steps) {
        ProgressBar bar = new ProgressBar(title, steps);
        bars.add(bar);
        return bar;
    }

    public static void pop(ProgressBar bar) {
        bars.remove(bar);
    }

    /** Outermost bar first. */
    public static Iterator<ProgressBar> barIterator() {
        return bars.iterator();
    }

    public static class ProgressBar {
        private final String title;
        private final int steps;
        private volatile int step;
        private volatile String message = "";

        private ProgressBar(String title, int steps) {
            this.title = title;
            this.steps = steps;
        }

        /**
         * No limit on steps here, unlike Forge, which throws once step reaches steps.
         */
        public void step(String message) {
            this.message = message;
            step++;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public int getStep() {
            return step;
        }

        public int getSteps() {
            return steps;
        }
    }
}
