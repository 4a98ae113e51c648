import java.util.Vector;

/**
 * One host's part of a ThreadedRefresh: gathers that host's data into its slot of info, then
 * clears its running flag so the refresh sees it finished.
 */
public class ThreadedRefreshHost implements Runnable {
    private ClientApp theApp;
    private HostInfo[] info;
    private Vector flags;
    private int which;
    private ThreadedRefresh refresh;
    public Thread thrd;

    public ThreadedRefreshHost(ClientApp theApp, HostInfo[] info, Vector flags, int which,
                               ThreadGroup group, ThreadedRefresh refresh) {
        this.theApp = theApp;
        this.info = info;
        this.flags = flags;
        this.which = which;
        this.refresh = refresh;
        thrd = new Thread(group, this);
    }

    public void run() {
        try {
            theApp.gatherOneData(info, flags, which);
        } finally {
            synchronized (refresh) {
                refresh.running[which] = false;
            }
        }
    }

    public void start() {
        thrd.start();
    }
}
