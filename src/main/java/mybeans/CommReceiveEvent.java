package mybeans;

import java.util.EventObject;

/**
 * Fired by the link that received a line; the lines are fetched from it.
 */
public class CommReceiveEvent extends EventObject {
  public CommReceiveEvent(Object source) {
    super(source);
  }
}
