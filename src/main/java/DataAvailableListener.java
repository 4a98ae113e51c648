/*
 * Callback that receives each event DataAvailable passes to its registered listener.
 */
import java.util.EventListener;

public interface DataAvailableListener extends EventListener
{
  void dataAvailable(DataAvailableEvent e);
}
