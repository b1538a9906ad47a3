package mybeans;

import java.util.Vector;

/**
 * The link as the tasks use it: lines go in and come out as TcpCommand.
 */
public class TcpCommTrans extends TcpTransmit {

  /**
   * Empties the receive queue; each line is returned once.
   */
  public Vector getRecCommand() {
    Vector rc = recThread.getRecCommand();
    Vector vt = new Vector();
    for (int ii = 0; ii < rc.size(); ii++) {
      vt.add(new TcpCommand((String) rc.get(ii)));
    }
    return vt;
  }

  public void SendCommand(TcpCommand comm) {
    sndThread.SendCommand(comm.getCommand());
  }
}
