/*
 * Wraps a MainFrame so choosing the auto-connect check box menu item runs the frame's handler with
 * the same event, and holds nothing else.
 */
package AlnoTix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the auto-connect menu item to MainFrame.jCheckBoxMenuItem1_actionPerformed.
 */
class MainFrame_jCheckBoxMenuItem1_actionAdapter implements ActionListener {
  MainFrame adaptee;

  MainFrame_jCheckBoxMenuItem1_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jCheckBoxMenuItem1_actionPerformed(e);
  }
}
