/*
 * Passes each CommReceive event from the transport bean on to SndTask.CommTrans_CommReceive, which
 * stores the received commands.
 */
package AlnoTix;

import mybeans.CommReceiveEvent;
import mybeans.CommReceiveListener;

class SndTask_CommTrans_commReceiveAdapter implements CommReceiveListener {
  SndTask adaptee;

  SndTask_CommTrans_commReceiveAdapter(SndTask adaptee) {
    this.adaptee = adaptee;
  }

  public void CommReceive(CommReceiveEvent e) {
    adaptee.CommTrans_CommReceive(e);
  }
}
