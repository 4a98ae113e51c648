/**
 * What the status bar shows (SPStatusBar.updateStatus).
 */
public class SPStatus {
    /**
     * Seconds between background polls; ClientApp builds its poll timer from it, so it starts
     * above 0, at the value the status bar first shows.
     */
    public int curPollInt = 90;

    /**
     * Called after every refresh. The bar shows only the poll interval, so nothing is taken from
     * the hosts.
     */
    public void update(HostObject hosts) {
    }
}
