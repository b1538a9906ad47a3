package AlnoTix;

/**
 * Start class: shows the main window in the middle of the screen.
 */
public class AlnoTix {
  //Main method
  public static void main(String[] args) {
    MainFrame frame = new MainFrame();
    // No pack(): MainFrame has taken its size from AlnoTix.ini.
    frame.validate();
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }
}
