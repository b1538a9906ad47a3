/*
 * Wraps a MainFrame so a click on the cancel button runs that frame's cancel handler with the same
 * event; it holds no other state.
 */
package AlnoTix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards cancel button clicks to MainFrame.CancelButton_actionPerformed.
 */
class MainFrame_CancelButton_actionAdapter implements ActionListener {
  MainFrame adaptee;

  MainFrame_CancelButton_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.CancelButton_actionPerformed(e);
  }
}
