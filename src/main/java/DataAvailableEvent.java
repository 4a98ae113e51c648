/*
 * An AWT event with a fixed custom id, posted by DataAvailable.fireEvent.
 */
import java.awt.AWTEvent;

public class DataAvailableEvent extends AWTEvent
{
  public static final int DATA_AVAILABLE_EVENT = 3254;

  public DataAvailableEvent(DataAvailable source)
  {
    super(source, DATA_AVAILABLE_EVENT);
  }
}
