/*
 * Shows a Swing progress dialog while loading runs and lets the user stop the launch. Any thread
 * may call update, which swaps in an immutable State snapshot. A 100 ms Swing timer created in
 * start copies the latest snapshot into the label and progress bar. The dialog is shown once:
 * after it has been placed near the game bounds from GameWindowPosition, or at once in preview
 * mode from main. It is then owned by the game window when a handle is known. finish sets a flag
 * that halts updates and rendering, and disposes the dialog on the Swing thread.
 */
package ua.welmedor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/** Modeless loading window. */
public final class LoadingWindow {
    /**
     * Lets only the first start build a dialog; finish reads it to skip Swing work when nothing
     * was started.
     */
    private static final AtomicBoolean started = new AtomicBoolean();
    private static volatile boolean finished;
    /**
     * Replaced whole rather than changed in place so the timer never reads a half-updated title,
     * message and counts.
     */
    private static volatile State state = new State("Preparing minecraft", "", 0, 0);

    private static JDialog dialog;
    private static Timer timer;
    private static JLabel activity;
    private static JProgressBar progress;
    // Written by GameWindowPosition and read on the Swing thread.
    volatile static Rectangle gameBounds;
    /** Native HWND of the Minecraft window when available. */
    static volatile long gameHandle;
    /**
     * positioned, preview and shown are used on the Swing thread; main sets preview before start
     * queues its task.
     */
    private static boolean positioned;
    private static boolean preview;
    private static boolean shown;

    private static final class State {
        final String title;
        final String message;
        /**
         * step is counted out of total; a total of zero or less means progress is unknown.
         */
        final int step;
        final int total;
        State(String title, String message, int step, int total) {
            this.title = title;
            this.message = message;
            this.step = step;
            this.total = total;
        }
    }

    public static boolean isFinished() {
        return finished;
    }

    public static void update(String title, String message, int step, int total) {
        // Ignored after finish so a late caller cannot change the final state.
        if (!finished) state = new State(title, message, step, total);
    }

    public static void start() {
        // Headless environments get no window, and the compare-and-set lets only the first caller
        // through.
        if (GraphicsEnvironment.isHeadless() || !started.compareAndSet(false, true)) return;
        SwingUtilities.invokeLater(() -> {
            // finish may already have run before this task reaches the Swing thread.
            if (finished) return;
            try {
                // createPane also fills the activity and progress fields that renderState writes
                // to, so it must run before the timer starts.
                dialog = createPane().createDialog(null, "Hello");
                // Modeless, so showing it never blocks.
                dialog.setModal(false);
                try {
                    NativeWindowSupport.applyJavaIcon(dialog);
                } catch (LinkageError error) {
                    System.err.println("[Old FML Loading] Java icon unavailable: " + error);
                }
                // Closing goes through requestStop so the window's close button asks the same
                // confirmation as Stop.
                dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                dialog.addWindowListener(new WindowAdapter() { public void windowClosing(WindowEvent e) { requestStop(); }});
                timer = new Timer(100, e -> renderState());
                timer.start();
                renderState();
            } catch (RuntimeException | LinkageError error) {
                // A window failure only ends the loading window.
                System.err.println("[Old FML Loading] Window unavailable: " + error);
                // finish stops the timer and disposes whatever was already created.
                finish();
            }
        });
    }

    static JOptionPane createPane() {
        Box content = Box.createVerticalBox();
        content.add(Box.createVerticalStrut(10));
        JLabel title = new JLabel("FML is setting up your minecraft environment");
        title.setFont(title.getFont().deriveFont(Font.BOLD, 14f));
        content.add(title);
        content.add(new JLabel("Please wait, FML has some tasks to do before you can play"));
        content.add(Box.createVerticalStrut(10));
        activity = new JLabel("Preparing minecraft");
        // A fixed width keeps long messages from resizing the dialog; the full line is also set as
        // the tooltip.
        activity.setPreferredSize(new Dimension(420, 18));
        activity.setMaximumSize(new Dimension(420, 18));
        content.add(activity);
        content.add(Box.createVerticalStrut(8));
        progress = new JProgressBar(0, 100);
        progress.setStringPainted(true);
        progress.setString("0 %");
        progress.setAlignmentX(Component.LEFT_ALIGNMENT);
        content.add(progress);
        content.add(Box.createVerticalStrut(25));
        JButton stop = new JButton("Stop");
        stop.addActionListener(e -> requestStop());
        return new JOptionPane(content, JOptionPane.INFORMATION_MESSAGE,
                JOptionPane.DEFAULT_OPTION, null, new Object[]{stop}, stop);
    }

    private static void renderState() {
        if (finished) return;
        positionNearGame();
        State now = state;
        String line = now.title + (now.message.isEmpty() ? "" : " - " + now.message);
        activity.setText(line);
        activity.setToolTipText(line);
        progress.setIndeterminate(now.total <= 0);
        // Long arithmetic avoids overflow and the result is clamped to 0..100: step 3 of total 8
        // gives 300 / 8 = 37 %.
        int value = now.total <= 0 ? 0 : (int) Math.min(100, Math.max(0, 100L * now.step / now.total));
        progress.setValue(value);
        progress.setString(now.total <= 0 ? "Please wait..." : value + " %");
        progress.setToolTipText("Current stage: " + now.step + " / " + now.total);
        // Without game bounds the dialog stays hidden, except in preview.
        if (!shown && !finished && (positioned || preview)) {
            // Shown once, owned by the game window; only the preview takes focus.
            shown = true;
            try {
                NativeWindowSupport.attach(dialog, gameHandle);
            } catch (LinkageError error) {
                System.err.println("[Old FML Loading] Native owner unavailable: " + error);
            }
            dialog.setAutoRequestFocus(preview);
            dialog.setVisible(true);
        }
        if (shown) {
            // Stays above the game only while the game has focus; without native detection the
            // LWJGL focus is used instead.
            Boolean ours = ForegroundProcess.isOurs();
            dialog.setAlwaysOnTop(ours != null ? ours : GameWindowPosition.isGameActive());
        }
    }

    private static void positionNearGame() {
        Rectangle game = gameBounds;
        // Runs once, only after the dialog exists and bounds were captured.
        if (dialog == null || positioned || game == null) return;
        GraphicsConfiguration containingScreen = dialog.getGraphicsConfiguration();
        // The screen is chosen by the game window's centre; if no screen contains it, the dialog's
        // current screen is kept.
        Point center = new Point(game.x + game.width / 2, game.y + game.height / 2);
        GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        for (GraphicsDevice screen : screens) {
            GraphicsConfiguration configuration = screen.getDefaultConfiguration();
            if (configuration.getBounds().contains(center)) {
                containingScreen = configuration;
                break;
            }
        }
        Rectangle visible = new Rectangle(containingScreen.getBounds());
        // Insets such as a taskbar are subtracted so only the work area is used.
        Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(containingScreen);
        visible.x += screenInsets.left;
        visible.y += screenInsets.top;
        visible.width -= screenInsets.left + screenInsets.right;
        visible.height -= screenInsets.top + screenInsets.bottom;
        dialog.setLocation(placement(game, visible, dialog.getSize()));
        positioned = true;
    }

    /** Near the game's bottom-right corner while staying inside the work area. */
    static Point placement(Rectangle game, Rectangle visible, Dimension size) {
        int desiredX = game.x + game.width - 24;
        int desiredY = game.y + game.height - size.height - 8;
        // Each coordinate is clamped into the work area. With game (0, 0, 800, 600), work area (0,
        // 0, 1920, 1040) and a 450 by 200 dialog, x is 776 and y is 392; a game at x 1200 would
        // want 1976 and is clamped to 1920 - 450 = 1470.
        int x = Math.max(visible.x, Math.min(desiredX, visible.x + visible.width - size.width));
        int y = Math.max(visible.y, Math.min(desiredY, visible.y + visible.height - size.height));
        return new Point(x, y);
    }

    private static void requestStop() {
        if (finished) return;
        if (JOptionPane.showConfirmDialog(dialog,
                "This will stop minecraft from launching.\nAre you sure you want to do this?",
                "Stop Minecraft?", JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
            // finish runs before exit so the flag is set and disposal is queued.
            finish();
            System.exit(0);
        }
    }

    public static void finish() {
        finished = true;
        // Without start there is nothing to clean up; the flag alone makes a later start's task
        // return early.
        if (!started.get()) return;
        SwingUtilities.invokeLater(() -> {
            if (timer != null) timer.stop();
            if (dialog != null) dialog.dispose();
            try {
                NativeWindowSupport.releaseIcons();
            } catch (RuntimeException | LinkageError ignored) {
            }
        });
    }

    public static void main(String[] args) {
        // Preview mode shows the dialog without game bounds and lets it take focus.
        preview = true;
        start();
        update("Validating minecraft", "", 0, 100);
        // With --smoke a separate thread closes the window after about 1.2 seconds.
        if (args.length > 0 && args[0].equals("--smoke")) {
            new Thread(() -> {
                try {
                    Thread.sleep(1200L);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
                finish();
            }, "oldfml-smoke").start();
        }
    }
}
