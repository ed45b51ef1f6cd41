/*
 * Wraps the Win32 calls the loading window needs through JNA. attach makes the game's window the
 * owner of a Java window. applyJavaIcon asks a hidden AWT frame for its small and large icons and
 * turns each into an ARGB image. iconImage renders each icon through renderIcon over black and
 * over white and derives alpha and colour from the difference. releaseIcons destroys the handles
 * held in icons and empties the list.
 */
package ua.welmedor;

import com.sun.jna.Function;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/** Small Win32 calls used by the loading window. */
final class NativeWindowSupport {
    private static final int GWLP_HWNDPARENT = -8;
    private static final int GW_OWNER = 4;
    private static final int WM_GETICON = 0x7F;
    private static final int GCLP_HICONSM = -34;
    private static final int GCLP_HICON = -14;
    private static final int DI_NORMAL = 0x0003;
    private static final int DIB_RGB_COLORS = 0;

    private static final List<Pointer> icons = new ArrayList<Pointer>(4);

    private static Function function(String name) {
        return NativeLibrary.getInstance("user32").getFunction(name, Function.ALT_CONVENTION);
    }

    private static Pointer pointer(String name, Object... args) {
        return function(name).invokePointer(args);
    }

    private static int integer(String name, Object... args) {
        return function(name).invokeInt(args);
    }

    /** Makes the target window the owner of the given Java window. */
    static boolean attach(Window window, long targetHandle) {
        // Zero is the default when no handle was captured, so nothing is attached.
        if (targetHandle == 0 || !System.getProperty("os.name", "").startsWith("Windows")) return false;
        try {
            Pointer contentWindow = Native.getWindowPointer(window);
            Pointer target = new Pointer(targetHandle);
            // Stops before changing anything when the handle no longer names a window.
            if (integer("IsWindow", target) == 0) return false;
            // A 64-bit process uses SetWindowLongPtrW; in a 32-bit process the handle fits in an
            // int for SetWindowLongW. On a top-level window GWLP_HWNDPARENT sets the owner.
            if (Native.POINTER_SIZE == 8) {
                pointer("SetWindowLongPtrW", contentWindow, GWLP_HWNDPARENT, target);
            } else {
                integer("SetWindowLongW", contentWindow, GWLP_HWNDPARENT, (int) targetHandle);
            }
            // Success is judged by reading the owner back.
            Pointer owner = pointer("GetWindow", contentWindow, GW_OWNER);
            return target.equals(owner);
        } catch (RuntimeException | LinkageError error) {
            System.err.println("[Old FML Loading] Native owner unavailable: " + error);
            return false;
        }
    }

    /** Gives the window the icons of a default Java frame. */
    static void applyJavaIcon(Window window) {
        if (!System.getProperty("os.name", "").startsWith("Windows")) return;
        Frame iconOwner = new Frame();
        try {
            // addNotify gives the frame a native window without showing it, so its icons can be
            // queried.
            iconOwner.addNotify();
            Pointer ownerWindow = Native.getWindowPointer(iconOwner);
            Native.getWindowPointer(window);
            List<Image> images = new ArrayList<Image>(2);
            for (int index = 0; index <= 1; index++) {
                // WM_GETICON with 0 asks for the small icon and with 1 for the large one, matching
                // the 16 and 32 pixel sizes below.
                Pointer icon = pointer("SendMessageW", ownerWindow, WM_GETICON,
                        new Pointer(index), null);
                if (icon == null) {
                    // When the window reports no icon, the class icon is read instead.
                    String classReader = Native.POINTER_SIZE == 8 ? "GetClassLongPtrW" : "GetClassLongW";
                    icon = pointer(classReader, ownerWindow, index == 0 ? GCLP_HICONSM : GCLP_HICON);
                }
                if (icon != null) {
                    images.add(iconImage(icon, index == 0 ? 16 : 32));
                }
            }
            if (!images.isEmpty()) window.setIconImages(images);
        } catch (RuntimeException | LinkageError error) {
            System.err.println("[Old FML Loading] Default Java window icon unavailable: " + error);
        } finally {
            iconOwner.dispose();
        }
    }

    /** Recovers alpha by rendering the icon over black and over white. */
    private static BufferedImage iconImage(Pointer icon, int size) {
        // Over black a pixel comes out as alpha times colour; over white it is that plus (255 -
        // alpha), so the blue difference gives 255 - alpha.
        int[] black = renderIcon(icon, size, 0x000000);
        int[] white = renderIcon(icon, size, 0xFFFFFF);
        int[] pixels = new int[black.length];
        for (int index = 0; index < pixels.length; index++) {
            int blackRed = (black[index] >>> 16) & 0xFF;
            int blackGreen = (black[index] >>> 8) & 0xFF;
            int blackBlue = black[index] & 0xFF;
            int whiteBlue = white[index] & 0xFF;
            // Example: blue 200 at alpha 128 renders as 100 over black and 227 over white; 227 -
            // 100 = 127 gives alpha 128, and blue becomes 100 * 255 / 128 = 199.
            int alpha = 255 - Math.max(0, Math.min(255, whiteBlue - blackBlue));
            if (alpha == 0) continue;
            // The black-backed render is premultiplied; undo that for the colour.
            int red = Math.min(255, blackRed * 255 / alpha);
            int green = Math.min(255, blackGreen * 255 / alpha);
            int blue = Math.min(255, blackBlue * 255 / alpha);
            pixels[index] = alpha << 24 | red << 16 | green << 8 | blue;
        }
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, size, size, pixels, 0, size);
        return image;
    }

    private static int[] renderIcon(Pointer icon, int size, int background) {
        NativeLibrary gdi = NativeLibrary.getInstance("gdi32");
        Pointer screenDc = gdi.getFunction("CreateCompatibleDC", Function.ALT_CONVENTION)
                .invokePointer(new Object[]{null});
        // A 40-byte BITMAPINFOHEADER with width size, a negative height for a top-down bitmap, one
        // plane and 32 bits per pixel; clear leaves the other fields zero.
        Memory info = new Memory(40L);
        info.clear();
        info.setInt(0L, 40);
        info.setInt(4L, size);
        info.setInt(8L, -size);
        info.setShort(12L, (short) 1);
        info.setShort(14L, (short) 32);
        PointerByReference data = new PointerByReference();
        Pointer bitmap = gdi.getFunction("CreateDIBSection", Function.ALT_CONVENTION)
                .invokePointer(new Object[]{screenDc, info, DIB_RGB_COLORS, data, null, 0});
        // The finally below does not cover this path, so the DC is deleted here.
        if (bitmap == null) {
            gdi.getFunction("DeleteDC", Function.ALT_CONVENTION).invokeInt(new Object[]{screenDc});
            throw new IllegalStateException("Cannot read Java icon");
        }
        Pointer oldBitmap = gdi.getFunction("SelectObject", Function.ALT_CONVENTION)
                .invokePointer(new Object[]{screenDc, bitmap});
        try {
            for (int index = 0; index < size * size; index++) {
                // Each pixel is filled with the background first so transparent parts show it.
                data.getValue().setInt(index * 4L, background);
            }
            int drawn = integer("DrawIconEx", screenDc, 0, 0, icon, size, size, 0, null, DI_NORMAL);
            if (drawn == 0) {
                throw new IllegalStateException("Cannot draw Java icon");
            }
            // Pending drawing is flushed so the bitmap memory is complete before it is read.
            gdi.getFunction("GdiFlush", Function.ALT_CONVENTION).invokeInt(new Object[0]);
            return data.getValue().getIntArray(0L, size * size);
        } finally {
            // The old bitmap is selected back before the new one is deleted, as Windows does not
            // delete a bitmap still selected into a DC.
            gdi.getFunction("SelectObject", Function.ALT_CONVENTION)
                    .invokePointer(new Object[]{screenDc, oldBitmap});
            gdi.getFunction("DeleteObject", Function.ALT_CONVENTION).invokeInt(new Object[]{bitmap});
            gdi.getFunction("DeleteDC", Function.ALT_CONVENTION).invokeInt(new Object[]{screenDc});
        }
    }

    static void releaseIcons() {
        for (Pointer icon : icons) integer("DestroyIcon", icon);
        icons.clear();
    }
}
