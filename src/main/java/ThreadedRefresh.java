/*
 * Refreshes every machine in a MachineVector concurrently on a background thread and reports the
 * outcome through a DataAvailable event. run starts one ThreadedRefreshHost per machine, all
 * sharing the info array, the displayFlags vector and this object. It then polls the public
 * running flags every 100 ms to advance the progress bar, stopping when none are set or the wait
 * dialog closes.
 */
import java.awt.Cursor;
import java.util.Vector;

public class ThreadedRefresh implements Runnable {
  private ClientApp theApp;
  private MachineVector vec;
  private Thread thrd;
  public boolean []running;
  public ThreadedRefreshHost []threads;

  public ThreadedRefresh(ClientApp theApp, MachineVector vec) {
    this.theApp = theApp;
    thrd = null;
    this.vec = vec;
  }

  public void run() {
    ThreadGroup thrdGroup = new ThreadGroup("refresh");
    HostInfo []info = new HostInfo[vec.size()];
    Vector displayFlags = new Vector();
    int vsize = vec.size();
    Cursor cursor = theApp.getCursor();
    Cursor hourGlassCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    boolean cancelled = false;

    // running[k] is set true before worker k starts and this class never clears it, so completion
    // depends on the workers; the count is taken while holding this object's lock.
    running = new boolean[vsize];
    threads = new ThreadedRefreshHost[vsize];
    
    // turn the cursor on
    theApp.setCursor(hourGlassCursor);

    theApp.waitProgress.setMaximum(vsize);

    for (int k = 0; k < vsize; k++) {
      running[k] = true;
      threads[k] = new ThreadedRefreshHost(theApp, info, displayFlags, k, thrdGroup, this); 
      threads[k].start();
    }

    while (true) {
      int threadsRunning = 0;
      int finished = 0;

      synchronized (this) {
        for (int k = 0; k < vsize; k++) {
          if (running[k])
            threadsRunning++;
        }
      }

      finished = vsize - threadsRunning;
      theApp.waitProgress.setValue(finished);

      if (threadsRunning == 0)
        break;

      // A closed wait dialog counts as a cancel and ends polling at once.
      if (theApp.waitDialogAlive()) {
        try {
          Thread.sleep(100);
        }
        catch (Exception e) { }
      }
      else {
        cancelled = true;
        break;
      }
    }

    // ok - we've finished collecting threads.
    // turn the cursor off and return the info.
    theApp.setCursor(cursor);
    DataAvailable event;
    Object o[] = null;

    // On cancel, live workers are interrupted and code 2 is fired with no data. Otherwise code 0
    // carries {info, displayFlags}.
    if (cancelled) {
      for (int j = 0; j < vsize; j++) {
        if (threads[j].thrd.isAlive())
          threads[j].thrd.interrupt();
      }

      // no data is returned on cancel.
      event = new DataAvailable(null, 2);
    }
    else {
      o = new Object[2];
      o[0] = info;
      o[1] = displayFlags;
      event = new DataAvailable(o, 0);
    }

    event.fireEvent();
  }

  /**
   * The thread is created only on the first call; a second call reaches Thread.start on the same
   * thread, which throws IllegalThreadStateException.
   */
  public void start() {
    if (thrd == null)
      thrd = new Thread(this);

    thrd.start();
  }
}
