import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A host's button in the host bar: the host name under an icon for the host's state, and a
 * tooltip that says whether its agent answers.
 */
public class MachineBtn extends JButton {
    private String name;
    private String tip;
    private String goodHelp;
    private String badHelp;
    private ImageIcon icon;
    private ImageIcon deadIcon;
    private ImageIcon degradedIcon;
    private ImageIcon failedIcon;

    public MachineBtn(String name, ImageIcon icon, ImageIcon deadIcon, ImageIcon degradedIcon,
                      ImageIcon failedIcon, String cluster, String goodHelp, String badHelp, Font font) {
        super(name, icon);
        this.name = name;
        this.icon = icon;
        this.deadIcon = deadIcon;
        this.degradedIcon = degradedIcon;
        this.failedIcon = failedIcon;
        this.goodHelp = goodHelp;
        this.badHelp = badHelp;
        tip = ((cluster == null) || cluster.equals("")) ? name : name + " (" + cluster + ")";
        setFont(font);
        setVerticalTextPosition(BOTTOM);
        setHorizontalTextPosition(CENTER);
        setToolTipText(tip + goodHelp);
    }

    /**
     * The host name, as given to the constructor.
     */
    public String getName() {
        return name;
    }

    /**
     * found tells whether the agent answered; state is 0 working, 1 degraded, 2 failed.
     */
    public void showStatus(boolean found, int state) {
        if (!found) {
            setIcon(deadIcon);
        } else if (state == 1) {
            setIcon(degradedIcon);
        } else if (state == 2) {
            setIcon(failedIcon);
        } else {
            setIcon(icon);
        }
        setToolTipText(tip + (found ? goodHelp : badHelp));
    }
}
