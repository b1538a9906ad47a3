package mybeans;

import java.util.EventListener;

/**
 * Told by the link each time it has queued a received line.
 */
public interface CommReceiveListener extends EventListener {
  public void CommReceive(CommReceiveEvent e);
}
