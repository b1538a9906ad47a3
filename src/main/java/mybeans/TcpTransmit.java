package mybeans;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * One line link to the SMS centre: a RecThread connects, logs in and reads, a SndThread writes.
 * Call the setters before start().
 */
public class TcpTransmit {
  private LogEdit logOut = null; //日志调试类
  private boolean needAllMsg = true; //是否调试
  private String loginStr = ""; //登录码
  private String passStr = ""; //登录成功时中心的应答
  private String srvIP = "";
  private int srvPort = 0;
  private Vector listeners = new Vector();

  protected RecThread recThread = null;
  protected SndThread sndThread = null;
  protected int maxNumPerSec; //每秒发送条数

  public LogEdit getLogOut() {
    return logOut;
  }

  public void setLogOut(LogEdit logOut) {
    this.logOut = logOut;
  }

  public boolean isNeedAllMsg() {
    return needAllMsg;
  }

  public void setNeedAll(boolean needAllMsg) {
    this.needAllMsg = needAllMsg;
  }

  public String getLoginStr() {
    return loginStr;
  }

  public void setLoginStr(String loginStr) {
    this.loginStr = loginStr;
  }

  public String getPassStr() {
    return passStr;
  }

  public void setPassStr(String passStr) {
    this.passStr = passStr;
  }

  public String getSrvIP() {
    return srvIP;
  }

  public void setSrvIP(String srvIP) {
    this.srvIP = srvIP;
  }

  public int getSrvPort() {
    return srvPort;
  }

  public void setSrvPort(int srvPort) {
    this.srvPort = srvPort;
  }

  public void setMaxNumPerSec(int maxNumPerSec) {
    this.maxNumPerSec = maxNumPerSec;
  }

  public void addCommReceiveListener(CommReceiveListener l) {
    listeners.add(l);
  }

  protected void fireCommReceive(CommReceiveEvent e) {
    for (int ii = 0; ii < listeners.size(); ii++) {
      ((CommReceiveListener) listeners.get(ii)).CommReceive(e);
    }
  }

  /**
   * The SndThread comes first, as RecThread hands it the writer after login.
   */
  public void start() {
    sndThread = new SndThread(this);
    recThread = new RecThread(this);
    sndThread.start();
    recThread.start();
  }

  /**
   * Returns when both threads have ended, so unsend.dat is written by then. Does nothing before
   * start().
   */
  public void stop() {
    if (recThread == null) {
      return;
    }
    recThread.stoprun();
    sndThread.stoprun();
    try {
      recThread.join();
      sndThread.join();
    }
    catch (InterruptedException e) {}
  }

  /**
   * Every non-empty line passes; it is logged as a detail line.
   */
  protected boolean recPreCheck(String strCommand) {
    recThread.msgOut(strCommand, false);
    return strCommand.length() > 0;
  }

  protected boolean sndPreCheck(String strCommand) {
    sndThread.msgOut(strCommand, false);
    return strCommand.length() > 0;
  }

  /**
   * Queues each line of the file for sending; with delFile the file is deleted after. No file,
   * nothing. Links that share the file load it one at a time.
   */
  protected void loadFromFile(String fileName, boolean delFile) {
    synchronized (TcpTransmit.class) {
      File file = new File(fileName);
      try {
        BufferedReader in = new BufferedReader(new FileReader(file));
        String strLine;
        while ((strLine = in.readLine()) != null) {
          sndThread.SendCommand(strLine);
        }
        in.close();
      }
      catch (IOException e) {
        return;
      }
      if (delFile) {
        file.delete();
      }
    }
  }

  /**
   * Appends each command as one line.
   */
  protected void saveToFile(String fileName, Vector v) {
    if (v.size() == 0) {
      return;
    }
    try {
      FileWriter out = new FileWriter(fileName, true);
      for (int ii = 0; ii < v.size(); ii++) {
        out.write(v.get(ii) + "\r\n");
      }
      out.close();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }
}
