/*
 * A horizontal status strip with two labelled fields: the polling interval, shown as a number, and
 * a network icon that animates while the network is busy. updateNetwork starts or stops a 100 ms
 * Swing timer, and each tick moves a frame counter through images.animation, which must hold at
 * least 64 icons. updateStatus rewrites the interval from the supplied status.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * <p>Title: SPStatusBar</p>
 * <p>Description: Status bar displays a few indicators, such as the polling
 *                 interval and whether the network is busy or not.</p>
 *
 */
class SPStatusBar extends Box
{
    private Timer timer;
    private ResourceBundle resource;
    private ImageHolder images;

    /**
     * Index into images.animation, kept between 0 and 63.
     */
    private int frame;

    private JLabel hostPoll, netStat;

    public SPStatusBar(ResourceBundle res, ImageHolder ih)
    {
        super(BoxLayout.X_AXIS);

        resource = res;
        images = ih;

        // Swing Timer ticks run on the event dispatch thread, so the icon can be set directly; 64
        // frames at 100 ms make a 6.4 second loop.
        timer = new Timer(100, new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                doTimerFired(evt);
            }
        });

        JLabel label = new JLabel(resource.getString("STATUS_POLLING_INTERVAL"));
        label.setToolTipText(resource.getString("STATUS_POLLING_INTERVAL_TTIP"));
        add(label);

        // Shows 90 until the first updateStatus call replaces it.
        hostPoll = new JLabel(" " + Integer.toString(90) + " ");
        hostPoll.setToolTipText(resource.getString("STATUS_POLLING_INTERVAL_TTIP"));
        hostPoll.setBorder(BorderFactory.createLoweredBevelBorder());
        add(hostPoll);

        label = new JLabel(resource.getString("STATUS_NETWORK"));
        label.setToolTipText(resource.getString("STATUS_NETWORK_TTIP"));
        add(label);

        netStat = new JLabel(images.animation[0]);
        netStat.setToolTipText(resource.getString("STATUS_NETWORK_TTIP"));
        netStat.setBorder(BorderFactory.createLoweredBevelBorder());
        add(netStat);
    }

    public void doTimerFired(ActionEvent evt)
    {
        // advance to the next animation frame, wrapping after frame 63
        frame++;
        // After frame 63 the counter wraps to 0, so 64 icons are needed.
        if (frame > 63)
            frame = 0;

        netStat.setIcon(images.animation[frame]);
    }

    public void updateNetwork(boolean busy)
    {
        // Both branches reset to frame 0, so the animation always starts and stops on the first
        // icon.
        if (busy == true)
        {
            frame = 0;
            netStat.setIcon(images.animation[frame]);
            timer.start();
        }
        else
        {
            timer.stop();
            frame = 0;
            netStat.setIcon(images.animation[frame]);
        }
    }

    public void updateHost(String hostname)
    {
    }

    public void updateStatus(SPStatus status)
    {
        hostPoll.setText(" " + Integer.toString(status.curPollInt) + " ");
    }
}
