package mybeans;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The log pane: shows each line with its time, keeps the newest maxLine lines, and writes every
 * line to the day's file through LogRec. AddLine may be called from any thread.
 */
public class LogEdit extends JTextArea {
  private LogRec logRec = new LogRec();

  public LogEdit() {
    setEditable(false);
  }

  public void setLogPath(String logPath) {
    logRec.setLogPath(logPath);
  }

  public void setMaxLine(int maxLine) {
    logRec.setMaxLine(maxLine);
  }

  public void AddLine(String strLine) {
    logRec.AddLine(strLine);
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    final String strShow = "【" + formatter.format(new Date()) + "】：" + strLine + "\n";
    // The text is changed on the event thread only.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        append(strShow);
        // The text ends with a line break, so the last line counted is empty.
        int over = getLineCount() - 1 - logRec.getMaxLine();
        if (over > 0) {
          replaceRange("", 0, getDocument().getDefaultRootElement().getElement(over - 1).getEndOffset());
        }
      }
    });
  }
}
