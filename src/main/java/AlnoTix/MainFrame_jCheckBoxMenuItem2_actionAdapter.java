/*
 * Wraps a MainFrame so choosing the detailed-log check box menu item runs the frame's handler with
 * the same event, and holds nothing else.
 */
package AlnoTix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the detailed log menu item to MainFrame.jCheckBoxMenuItem2_actionPerformed.
 */
class MainFrame_jCheckBoxMenuItem2_actionAdapter implements ActionListener {
  MainFrame adaptee;

  MainFrame_jCheckBoxMenuItem2_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jCheckBoxMenuItem2_actionPerformed(e);
  }
}
