/*
 * Wraps a MainFrame so choosing the exit menu item runs the frame's exit handler with the same
 * event; it keeps no other state.
 */
package AlnoTix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the exit menu item to MainFrame.jMenuFileExit_actionPerformed.
 */
class MainFrame_jMenuFileExit_ActionAdapter implements ActionListener {
  MainFrame adaptee;

  MainFrame_jMenuFileExit_ActionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jMenuFileExit_actionPerformed(e);
  }
}
