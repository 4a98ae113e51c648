/*
 * Every named icon and each of the 64 animation frames gets its own new image from blank. No two
 * fields share one ImageIcon.
 */
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * The program's icons. No image files come with the sources, so every icon is a blank
 * (transparent) 16 by 16 placeholder.
 */
public class ImageHolder {
    public ImageIcon securePathIcon = blank();
    public ImageIcon open = blank();
    public ImageIcon save = blank();
    public ImageIcon legendIcon = blank();
    public ImageIcon refreshIcon = blank();
    public ImageIcon helpIcon = blank();

    /**
     * The state icons come in sets: a plain, degraded and failed one, plus a dead one for machines
     * and cluster hosts. MachineBtn picks among them, but here each is a blank image.
     */
    public ImageIcon diskIcon = blank();
    public ImageIcon degradedDiskIcon = blank();
    public ImageIcon failedDiskIcon = blank();
    public ImageIcon controllerIcon = blank();
    public ImageIcon degradedControllerIcon = blank();
    public ImageIcon failedControllerIcon = blank();
    public ImageIcon subsysIcon = blank();
    public ImageIcon degradedSubsysIcon = blank();
    public ImageIcon failedSubsysIcon = blank();
    public ImageIcon machineIcon = blank();
    public ImageIcon degradedMachineIcon = blank();
    public ImageIcon failedMachineIcon = blank();
    public ImageIcon deadMachineIcon = blank();
    public ImageIcon clusterHostIcon = blank();
    public ImageIcon degradedClusterHostIcon = blank();
    public ImageIcon failedClusterHostIcon = blank();
    public ImageIcon deadClusterHostIcon = blank();

    /**
     * Frames of the status bar's network activity animation.
     */
    public ImageIcon[] animation = new ImageIcon[64];

    /**
     * Field initializers run before this body, so the named icons already exist; the loop fills
     * the array, whose slots would otherwise stay null.
     */
    public ImageHolder() {
        for (int i = 0; i < animation.length; i++) {
            animation[i] = blank();
        }
    }

    /**
     * TYPE_INT_ARGB starts with every pixel zero, which is fully transparent.
     */
    private static ImageIcon blank() {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
