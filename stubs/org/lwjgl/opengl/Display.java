// Stand-in for LWJGL 2's Display, the game's window, which cannot run here: a plain AWT frame with
// no renderer behind it. Not part of the mod jar; the game provides the real one.
package org.lwjgl.opengl;

import java.awt.Frame;

public final class Display {
    private static volatile Frame frame;

    /**
     * Throws no LWJGLException, unlike LWJGL's create.
     */
    public static void create() {
        Frame window = new Frame("Minecraft");
        window.setSize(854, 480);
        window.setVisible(true);
        frame = window;
    }

    public static void destroy() {
        Frame window = frame;
        frame = null;
        if (window != null) window.dispose();
    }

    public static boolean isCreated() {
        return frame != null;
    }

    public static int getX() {
        return frame.getX();
    }

    public static int getY() {
        return frame.getY();
    }

    public static int getWidth() {
        return frame.getWidth();
    }

    public static int getHeight() {
        return frame.getHeight();
    }

    public static boolean isActive() {
        Frame window = frame;
        return window != null && window.isActive();
    }
}
