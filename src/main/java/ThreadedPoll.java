import java.util.Vector;

/**
 * One background poll: asks every host for its changes, each on its own thread adding to one
 * shared Vector, then hands that Vector to ClientApp.dataAvailable as a type 1 result.
 */
public class ThreadedPoll extends Thread {
    private ClientApp theApp;

    public ThreadedPoll(ClientApp theApp) {
        this.theApp = theApp;
    }

    public void run() {
        final Vector v = new Vector();
        try {
            int numHosts = theApp.hostInfo.numHosts();
            Thread[] polls = new Thread[numHosts];
            for (int i = 0; i < numHosts; i++) {
                final int which = i;
                polls[i] = new Thread(new Runnable() {
                    public void run() {
                        theApp.doPollOneHost(which, v);
                    }
                });
                polls[i].start();
            }
            for (int i = 0; i < numHosts; i++) {
                polls[i].join();
            }
        } catch (InterruptedException e) {
        } finally {
            // The result always goes out, since dataAvailable releases the refresh flag.
            new DataAvailable(v, 1).fireEvent();
        }
    }
}
