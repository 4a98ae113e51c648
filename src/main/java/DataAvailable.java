/*
 * Wraps a message and its type in a component and delivers it through the AWT event queue:
 * fireEvent posts the event, and processEvent hands it to the listener on the event thread.
 */
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;

public class DataAvailable extends Component
{
  Object theMsg;
  int dataType;
  /**
   * One static listener shared by every instance; each add replaces the previous one.
   */
  private static DataAvailableListener listener;

  public DataAvailable(Object theMsg, int dataType)
  {
    this.theMsg = theMsg;
    this.dataType = dataType;
    enableEvents(0);
  }

  public static void addDataAvailableListener(DataAvailableListener l)
  {
    listener = l;
  }

  public void processEvent(AWTEvent e)
  {
    if (e instanceof DataAvailableEvent)
    {
      if (listener != null)
        listener.dataAvailable((DataAvailableEvent) e);
    }
    else // let the superclass handle it.
      super.processEvent(e);
  }

  public void fireEvent()
  {
    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new DataAvailableEvent(this));
  }
}
