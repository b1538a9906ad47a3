/*
 * Forwards the submit button's action events to MainFrame.SubButton_actionPerformed, which parses,
 * stores and saves the form's settings.
 */
package AlnoTix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MainFrame_SubButton_actionAdapter implements ActionListener {
  MainFrame adaptee;

  MainFrame_SubButton_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.SubButton_actionPerformed(e);
  }
}
