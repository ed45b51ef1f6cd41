/*
 * Sets a Windows window's icon list from javaw.exe in the running Java home. It first asks the
 * internal ShellFolder class for the small and large icons. Only if neither was obtained does it
 * fall back to the public FileSystemView system icon. add copies each icon into a square ARGB
 * image. On other systems, without javaw.exe, or when no usable icon is found, the window is left
 * as it is.
 */
package ua.welmedor;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

/** Uses javaw.exe's system icon for standard java.awt windows. */
final class JavaWindowIcon {
    static void apply(Window window) {
        if (!System.getProperty("os.name", "").startsWith("Windows")) return;
        try {
            File javaw = new File(System.getProperty("java.home"), "bin/javaw.exe");
            if (!javaw.isFile()) return;
            List<Image> images = new ArrayList<Image>(2);
            try {
                Class<?> shellFolderType = Class.forName("sun.awt.shell.ShellFolder");
                Object shellFolder = shellFolderType.getMethod("getShellFolder", File.class).invoke(null, javaw);
                Method iconMethod = shellFolderType.getMethod("getIcon", boolean.class);
                // false requests the small icon and true the large one, so the list runs from
                // small to large.
                for (boolean large : new boolean[]{false, true}) {
                    Image image = (Image) iconMethod.invoke(shellFolder, large);
                    if (image != null) add(images, new ImageIcon(image));
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Fall back to the public file-system icon.
            }
            if (images.isEmpty()) {
                add(images, FileSystemView.getFileSystemView().getSystemIcon(javaw));
            }
            if (!images.isEmpty()) window.setIconImages(images);
        } catch (RuntimeException | LinkageError error) {
            System.err.println("[Old FML Loading] Java title icon unavailable: " + error);
        }
    }

    private static void add(List<Image> images, Icon icon) {
        // Null icons and icons with a zero or negative side are skipped, so the list may stay
        // empty.
        if (icon == null || icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) return;
        // The icon is centred on a square canvas of its larger side: a 16 by 12 icon gives a 16 by
        // 16 image painted at (0, 2).
        int size = Math.max(icon.getIconWidth(), icon.getIconHeight());
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try {
            icon.paintIcon(null, graphics,
                    (size - icon.getIconWidth()) / 2,
                    (size - icon.getIconHeight()) / 2);
        } finally {
            graphics.dispose();
        }
        images.add(image);
    }
}
