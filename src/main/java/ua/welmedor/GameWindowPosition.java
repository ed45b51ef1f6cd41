/*
 * Records where the LWJGL Display sits and, on Windows, its native handle, and stores both in
 * LoadingWindow's static fields so the loading dialog can be placed near the game and owned by it.
 * capture may be called repeatedly: it returns early until the display exists with a positive
 * size, then records once. A reflective failure stops further attempts. It also keeps
 * Display.isActive for isGameActive, which reports false until a capture succeeds or when that
 * call fails.
 */
package ua.welmedor;

import java.awt.Rectangle;
import java.lang.reflect.Method;

/** Captures the LWJGL game window's bounds and native handle. */
final class GameWindowPosition {
    private static boolean captured;
    private static boolean unavailable;

    /**
     * Volatile because capture stores it and isGameActive reads it from the Swing thread.
     */
    private static volatile Method activeMethod;

    static boolean isGameActive() {
        Method method = activeMethod;
        if (method == null) return false;
        try {
            return Boolean.TRUE.equals(method.invoke(null));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    static void capture() {
        if (captured || unavailable) return;
        try {
            Class<?> display = Class.forName("org.lwjgl.opengl.Display");
            if (!(boolean) display.getMethod("isCreated").invoke(null)) return;
            int x = (int) display.getMethod("getX").invoke(null);
            int y = (int) display.getMethod("getY").invoke(null);
            int width = (int) display.getMethod("getWidth").invoke(null);
            int height = (int) display.getMethod("getHeight").invoke(null);
            // Returning without setting either flag lets a later call try again once the window
            // has a size.
            if (width <= 0 || height <= 0) return;

            if (System.getProperty("os.name", "").startsWith("Windows")) {
                try {
                    Method implementationMethod = display.getDeclaredMethod("getImplementation");
                    implementationMethod.setAccessible(true);
                    Object implementation = implementationMethod.invoke(null);
                    Method hwndMethod = implementation.getClass().getDeclaredMethod("getHwnd");
                    hwndMethod.setAccessible(true);
                    LoadingWindow.gameHandle = ((Number) hwndMethod.invoke(implementation)).longValue();
                } catch (ReflectiveOperationException | RuntimeException error) {
                    System.err.println("[Old FML Loading] Native game handle unavailable: " + error);
                }
            }
            activeMethod = display.getMethod("isActive");
            LoadingWindow.gameBounds = new Rectangle(x, y, width, height);
            captured = true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
            unavailable = true;
            System.err.println("[Old FML Loading] Game window position unavailable: " + error);
        }
    }
}
