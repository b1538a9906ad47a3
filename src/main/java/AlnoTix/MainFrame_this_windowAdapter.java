/*
 * Passes the frame's window-opened and window-closing events to the matching MainFrame handlers;
 * every other window event is ignored by the adapter.
 */
package AlnoTix;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards the frame's opening and closing to MainFrame.
 */
class MainFrame_this_windowAdapter extends WindowAdapter {
  MainFrame adaptee;

  MainFrame_this_windowAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void windowOpened(WindowEvent e) {
    adaptee.this_windowOpened(e);
  }
  public void windowClosing(WindowEvent e) {
    adaptee.this_windowClosing(e);
  }
}
