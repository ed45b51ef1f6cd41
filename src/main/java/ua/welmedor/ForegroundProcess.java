/*
 * Reports whether the foreground window belongs to the running process by calling user32 and
 * kernel32 through JNA, reached only by reflection. The first isOurs call runs initialize, which
 * caches the native functions and the current process id in static fields for later calls. A
 * non-Windows system or any failure marks detection unavailable for good, and isOurs then returns
 * null so callers can use another focus source.
 */
package ua.welmedor;

import java.lang.reflect.Method;

/** Checks whether the foreground window belongs to this process. */
final class ForegroundProcess {
    /**
     * Set before any lookup so a failing initialize is not retried; unavailable carries the
     * outcome from then on.
     */
    private static boolean initialized;
    private static boolean unavailable;
    private static Object getForegroundWindow;
    private static Object getWindowThreadProcessId;
    private static Method invokePointer;
    private static Method invokeInt;
    private static int ourProcess;

    /** null means native detection is unavailable. */
    static Boolean isOurs() {
        if (unavailable) return null;
        try {
            if (!initialized) {
                initialize();
                if (unavailable) return null;
            }
            // The array is cast to Object so reflection passes it as the single Object[] parameter
            // of invokePointer instead of spreading it as varargs.
            Object window = invokePointer.invoke(getForegroundWindow, (Object) new Object[0]);
            // A null handle means no window is in the foreground, which counts as not ours.
            if (window == null) return false;
            int[] process = new int[1];
            invokeInt.invoke(getWindowThreadProcessId, (Object) new Object[]{window, process});
            // GetWindowThreadProcessId writes the owning process id into the one-element array; a
            // zero id is treated as not ours.
            return process[0] != 0 && process[0] == ourProcess;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
            unavailable = true;
            System.err.println("[Old FML Loading] Native focus check unavailable; using LWJGL focus: " + error);
            return null;
        }
    }

    private static void initialize() throws ReflectiveOperationException {
        initialized = true;
        // Elsewhere the check is marked unavailable without loading any JNA class.
        if (!System.getProperty("os.name", "").startsWith("Windows")) {
            unavailable = true;
            return;
        }
        Class<?> libraryType = Class.forName("com.sun.jna.NativeLibrary");
        Class<?> functionType = Class.forName("com.sun.jna.Function");
        Method getInstance = libraryType.getMethod("getInstance", String.class);
        Method getFunction = libraryType.getMethod("getFunction", String.class, int.class);
        int conventions = functionType.getField("ALT_CONVENTION").getInt(null);
        Object user = getInstance.invoke(null, "user32");
        Object kernel = getInstance.invoke(null, "kernel32");
        getForegroundWindow = getFunction.invoke(user, "GetForegroundWindow", conventions);
        getWindowThreadProcessId = getFunction.invoke(user, "GetWindowThreadProcessId", conventions);
        Object getCurrentProcessId = getFunction.invoke(kernel, "GetCurrentProcessId", conventions);
        invokePointer = functionType.getMethod("invokePointer", Object[].class);
        invokeInt = functionType.getMethod("invokeInt", Object[].class);
        ourProcess = (int) invokeInt.invoke(getCurrentProcessId, (Object) new Object[0]);
    }
}
