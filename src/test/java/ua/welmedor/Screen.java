/*
 * Helpers the UI tests use to read Swing state from the test thread. Every read goes through
 * onSwing, eventually repeats such a read until it holds, and the finders search a window's
 * component tree recursively.
 */
package ua.welmedor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/** Finds and reads the windows on screen, on the Swing thread. */
final class Screen {
    static <T> T onSwing(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        // Blocks until the read has run on the event thread; get then returns its value or
        // rethrows its failure wrapped in an ExecutionException.
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /** Waits up to five seconds for the condition. */
    static boolean eventually(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000L;
        // The condition is tried before the deadline is checked. A condition that already holds
        // passes at once, and a failing one gets a last try up to about 50 ms after five seconds.
        while (!onSwing(condition)) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(50L);
        }
        return true;
    }

    /** The showing dialog with this title, or null. */
    static Dialog dialog(String title) {
        for (Window window : Window.getWindows()) {
            // Only showing dialogs count, and with several matching titles the first in
            // Window.getWindows order wins.
            if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog) window).getTitle())) {
                return (Dialog) window;
            }
        }
        return null;
    }

    static List<String> labels(Container container) {
        List<String> texts = new ArrayList<String>();
        for (JLabel label : find(container, JLabel.class)) texts.add(label.getText());
        return texts;
    }

    static JProgressBar bar(Container container) {
        // Throws IndexOutOfBoundsException if the container holds no progress bar.
        return find(container, JProgressBar.class).get(0);
    }

    static AbstractButton button(Container container, String text) {
        for (AbstractButton button : find(container, AbstractButton.class)) {
            if (text.equals(button.getText())) return button;
        }
        throw new AssertionError("No button " + text);
    }

    private static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) found.add(type.cast(component));
            // Depth-first, parent before children; Swing components are containers too, so matches
            // nested inside them are found.
            if (component instanceof Container) found.addAll(find((Container) component, type));
        }
        return found;
    }
}
