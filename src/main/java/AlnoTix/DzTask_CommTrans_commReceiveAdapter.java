/*
 * Forwards each receive event from the transport layer to its owning DzTask's handler.
 */
package AlnoTix;

import mybeans.CommReceiveEvent;
import mybeans.CommReceiveListener;

class DzTask_CommTrans_commReceiveAdapter implements CommReceiveListener {
    DzTask adaptee;

    DzTask_CommTrans_commReceiveAdapter(DzTask adaptee) {
        this.adaptee = adaptee;
    }

    public void CommReceive(CommReceiveEvent e) {
        adaptee.CommTrans_CommReceive(e);
    }
}
