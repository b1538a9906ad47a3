/*
 * Swing window that edits connection settings for a database and a distribution center, keeps them
 * in the binary file AlnoTix.ini, and drives one or two worker tasks (DzTask, SndTask). The
 * constructor takes a lock file and redirects stderr before jbInit loads the ini into the setting
 * fields and builds the form from them. When the window opens, this_windowOpened picks the task
 * set from the last character of the Tcp string, opens one JDBC connection, hands it and the
 * settings to the tasks, and starts them if auto-connect is set. Closing stops the tasks, then
 * writeIni saves the settings and the window size.
 */
package AlnoTix;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;

import mybeans.LogEdit;

public class MainFrame extends JFrame
{
  JPanel contentPane;
  JMenuBar jMenuBar1 = new JMenuBar();
  JMenu jMenuFile = new JMenu();
  JMenuItem jMenuFileExit = new JMenuItem();
  BorderLayout borderLayout1 = new BorderLayout();
  JTabbedPane jTabbedPane1 = new JTabbedPane();
  JScrollPane jScrollPane1 = new JScrollPane();
  JPanel jPanel1 = new JPanel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel jLabel1 = new JLabel();
  JTextField DbURLField = new JTextField();
  JLabel jLabel2 = new JLabel();
  JTextField DbDrvField = new JTextField();
  JLabel jLabel3 = new JLabel();
  JTextField DbLoginNameField = new JTextField();
  JLabel jLabel4 = new JLabel();
  JButton SubButton = new JButton();
  JButton CancelButton = new JButton();
  JLabel jLabel5 = new JLabel();
  JTextField numpersec = new JTextField();
  JCheckBoxMenuItem jCheckBoxMenuItem1 = new JCheckBoxMenuItem();
  /**
   * Stream on the lock file, opened in the constructor and not closed in this class, so the file
   * stays open while the process runs.
   */
  FileOutputStream fout = null;

  /**
   * Setting fields: jbInit fills them from AlnoTix.ini, SubButton_actionPerformed and the menu
   * check items change them, and writeIni writes them back; the initializers here are the values
   * used when the ini is missing or ends early.
   */
  String dbConString = "";
  String dbDrvString = "";
  String dbUser = "";
  String dbPwd = "";
  String ctIp = "";
  String tcpLogStr = "";
  /**
   * Connection type, taken from the last character of tcpLogStr in this_windowOpened; until then
   * "0" sends every handler into its both-tasks branch.
   */
  String typestr = "0";
  int maxNumPerSec = 10;
  int maxWaitTime = 600;
  int ctPort = 8020;
  boolean needAllMsg = true;
  boolean autoConn = false;
  JPasswordField DbLoginPwdField = new JPasswordField();
  JLabel jLabel6 = new JLabel();
  JTextField SendDelay = new JTextField();
  DzTask dztask1 = new DzTask();
  SndTask sndtask1 = new SndTask();
  JCheckBoxMenuItem jCheckBoxMenuItem2 = new JCheckBoxMenuItem();
  JLabel jLabel7 = new JLabel();
  JTextField IpField = new JTextField();
  JLabel jLabel8 = new JLabel();
  JTextField PortField = new JTextField();
  JPanel jPanel2 = new JPanel();
  JScrollPane jScrollPane2 = new JScrollPane();
  LogEdit logEdit1 = new LogEdit();
  JLabel jLabel9 = new JLabel();
  JTextField TcpLogField = new JTextField();
  JLabel jLabel10 = new JLabel();
  BorderLayout borderLayout2 = new BorderLayout();
  TitledBorder titledBorder1;
  TitledBorder titledBorder2;
  TitledBorder titledBorder3;
  TitledBorder titledBorder4;
  TitledBorder titledBorder5;

  //Construct the frame
  public MainFrame()
  {
    // A stale lock file is deleted and a fresh one is created; if either step fails, or the stream
    // cannot be opened, the process exits with status 1 before any window is built.
    File lockfile = null;
    try
    {
      lockfile = new File("lock");
      if (lockfile.exists() == true)
      {
	if (lockfile.delete() == false)
	  System.exit(1);
      }
      if (lockfile.createNewFile() == false)
	System.exit(1);
      fout = new FileOutputStream(lockfile);
    }
    catch (Exception e)
    {
      System.exit(1);
    }

    try
    {
      // Appends to JavaErr.log, so every printStackTrace in this class, including ini read and
      // write failures, lands there rather than on the console.
      System.setErr(new PrintStream(new FileOutputStream("JavaErr.log",true)));
    }
    catch (FileNotFoundException e)
    {
      System.exit(1);
    }

    // Enabling window events makes processWindowEvent below receive them.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  //Component initialization
  private void jbInit() throws Exception
  {
    Dimension sz=null;
    FileInputStream cfgIn = null;
    try
    {
      // The reads must follow exactly the order writeIni writes: four strings, the window
      // Dimension, the Tcp string, two ints, two booleans, the center IP and the port. If the file
      // is missing or a read fails, fields already read keep their new values and the rest keep
      // their initializers.
      cfgIn = new FileInputStream("AlnoTix.ini");
      ObjectInputStream objIn = new ObjectInputStream(cfgIn);
      dbConString = (String)objIn.readObject();
      dbDrvString = (String)objIn.readObject();
      dbUser = (String)objIn.readObject();
      dbPwd = (String)objIn.readObject();
      sz = (Dimension)objIn.readObject();
      tcpLogStr = (String)objIn.readObject();
      maxNumPerSec = objIn.readInt();
      maxWaitTime = objIn.readInt();
      needAllMsg = objIn.readBoolean();
      autoConn = objIn.readBoolean();
      ctIp = (String)objIn.readObject();
      ctPort = objIn.readInt();
      objIn.close();
      cfgIn.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      try { if (cfgIn != null) cfgIn.close(); } catch (IOException ce) {}
    }
    contentPane = (JPanel) this.getContentPane();
    titledBorder1 = new TitledBorder("");
    titledBorder2 = new TitledBorder("");
    titledBorder3 = new TitledBorder("");
    titledBorder4 = new TitledBorder("");
    titledBorder5 = new TitledBorder("");
    contentPane.setLayout(borderLayout1);
    this.setTitle("短信Tcp接口程序");
    // sz stays null when the ini is absent or fails before the Dimension is read, which gives the
    // 476 x 354 default.
    if (sz == null)
      this.setSize(new Dimension(476, 354));
    else
      this.setSize(sz);
    this.addWindowListener(new MainFrame_this_windowAdapter(this));
    jMenuFile.setFont(new Font("Dialog", Font.PLAIN, 12));
    jMenuFile.setActionCommand("File");
    jMenuFile.setText("系统");
    jMenuFileExit.setFont(new Font("Dialog", Font.PLAIN, 12));
    jMenuFileExit.setText("退出");
    jMenuFileExit.addActionListener(new MainFrame_jMenuFileExit_ActionAdapter(this));
    contentPane.setFont(new Font("Dialog", Font.PLAIN, 12));
    contentPane.setBorder(null);
    contentPane.setMinimumSize(new Dimension(609, 300));
    contentPane.setPreferredSize(new Dimension(609, 300));
    jPanel1.setLayout(gridBagLayout1);
    jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    jScrollPane1.setFont(new Font("Dialog", Font.PLAIN, 12));
    jScrollPane1.setAutoscrolls(true);
    jScrollPane1.setBorder(titledBorder2);
    jScrollPane1.setMinimumSize(new Dimension(262, 289));
    jScrollPane1.setRequestFocusEnabled(true);
    jScrollPane1.setVerifyInputWhenFocusTarget(true);
    jLabel1.setFont(new Font("Dialog", Font.PLAIN, 12));
    jLabel1.setText("数据库连接串：");
    // Each input is filled from its loaded setting, the same pairing CancelButton_actionPerformed
    // uses to restore the form.
    DbURLField.setText(dbConString);
    jLabel2.setFont(new Font("Dialog", Font.PLAIN, 12));
    jLabel2.setRequestFocusEnabled(true);
    jLabel2.setText("数据库驱动串：");
    DbDrvField.setText(dbDrvString);
    jLabel3.setText("用户名：");
    jLabel3.setRequestFocusEnabled(true);
    jLabel3.setFont(new Font("Dialog", Font.PLAIN, 12));
    DbLoginNameField.setText(dbUser);
    jLabel4.setFont(new Font("Dialog", Font.PLAIN, 12));
    jLabel4.setRequestFocusEnabled(true);
    jLabel4.setText("密码：");
    SubButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    SubButton.setText("提交");
    SubButton.addActionListener(new MainFrame_SubButton_actionAdapter(this));
    CancelButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    CancelButton.setText("取消");
    CancelButton.addActionListener(new MainFrame_CancelButton_actionAdapter(this));
    jLabel5.setFont(new Font("Dialog", Font.PLAIN, 12));
    jLabel5.setText("每秒发送条数：");
    numpersec.setText(""+maxNumPerSec);
    jCheckBoxMenuItem1.setFont(new Font("Dialog", Font.PLAIN, 12));
    jCheckBoxMenuItem1.setText("自动连接");
    jCheckBoxMenuItem1.addActionListener(new MainFrame_jCheckBoxMenuItem1_actionAdapter(this));
    jLabel6.setText("发送间隔（秒）：");
    jLabel6.setFont(new Font("Dialog", Font.PLAIN, 12));
    SendDelay.setText(""+maxWaitTime);
    jTabbedPane1.setFont(new Font("Dialog", Font.PLAIN, 12));
    jTabbedPane1.setMinimumSize(new java.awt.Dimension(609, 300));
    jTabbedPane1.setPreferredSize(new java.awt.Dimension(609, 300));
    DbLoginPwdField.setText(dbPwd);
    jPanel1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    jPanel1.setDebugGraphicsOptions(0);
    jPanel1.setMinimumSize(new Dimension(262, 189));
    jPanel1.setPreferredSize(new Dimension(262, 189));
    jCheckBoxMenuItem2.setFont(new Font("Dialog", Font.PLAIN, 12));
    jCheckBoxMenuItem2.setText("详细(简单)日志");
    jCheckBoxMenuItem2.addActionListener(new MainFrame_jCheckBoxMenuItem2_actionAdapter(this));
    jCheckBoxMenuItem2.setState(needAllMsg);
    jMenuBar1.setFont(new Font("Dialog", Font.PLAIN, 12));
    jLabel7.setFont(new Font("Dialog", Font.PLAIN, 12));
    jLabel7.setToolTipText("");
    jLabel7.setText("分发中心IP：");
    IpField.setFont(new Font("Dialog", Font.PLAIN, 12));
    IpField.setText(ctIp);
    jLabel8.setFont(new Font("Dialog", Font.PLAIN, 12));
    jLabel8.setText("端口号：");
    PortField.setFont(new Font("Dialog", Font.PLAIN, 12));
    PortField.setText(""+ctPort);
    jPanel2.setLayout(borderLayout2);
    logEdit1.setFont(new Font("Dialog", Font.PLAIN, 12));
    logEdit1.setBorder(titledBorder4);
    logEdit1.setLogPath("./log/");
    logEdit1.setMaxLine(200);
    jScrollPane2.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    jScrollPane2.setAutoscrolls(true);
    jScrollPane2.setBorder(null);
    jLabel9.setFont(new Font("Dialog", Font.PLAIN, 12));
    jLabel9.setRequestFocusEnabled(true);
    jLabel9.setText("Tcp连接串：");
    TcpLogField.setText(tcpLogStr);
    jLabel10.setFont(new Font("Dialog", Font.PLAIN, 12));
    jLabel10.setBorder(null);
    jMenuFile.add(jCheckBoxMenuItem2);
    jMenuFile.add(jCheckBoxMenuItem1);
    // setState does not fire an ActionEvent, so restoring the saved auto-connect state here starts
    // no task; starting happens in this_windowOpened.
    jCheckBoxMenuItem1.setState(autoConn);
    jMenuFile.addSeparator();
    jMenuFile.add(jMenuFileExit);
    jMenuBar1.add(jMenuFile);
    contentPane.add(jTabbedPane1, BorderLayout.CENTER);
    jTabbedPane1.add(jScrollPane1,  "设置");
    jTabbedPane1.add(jScrollPane2,  "日志");
    jScrollPane2.getViewport().add(logEdit1, null);
    contentPane.add(jPanel2, BorderLayout.SOUTH);
    jPanel2.add(jLabel10, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(jPanel1, null);
    // Grid column 0 holds the labels and columns 1 to 3 hold the inputs. All weights are zero and
    // fill is NONE, so no cell stretches and the ipadx values alone set the text field widths.
    jPanel1.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
    jPanel1.add(DbURLField, new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 6), 352, 0));
    jPanel1.add(jLabel2,  new GridBagConstraints(0, 1, 1, 2, 0.0, 0.0
            ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    jPanel1.add(DbDrvField,  new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 353, 0));
    jPanel1.add(DbLoginNameField, new GridBagConstraints(1, 2, 1, 3, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(7, 0, 0, 0), 213, 0));
    jPanel1.add(jLabel5, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
    jPanel1.add(numpersec, new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 80, 0));
    jPanel1.add(jLabel6, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
    jPanel1.add(SendDelay, new GridBagConstraints(1, 10, 2, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 76, 0));
    jPanel1.add(IpField, new GridBagConstraints(1, 5, 1, 2, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(7, 0, 0, 0), 211, 0));
    jPanel1.add(jLabel9, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(9, 4, 6, 0), 0, 0));
    jPanel1.add(TcpLogField, new GridBagConstraints(1, 8, 2, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 276, 0));
    jPanel1.add(PortField, new GridBagConstraints(3, 6, 1, 3, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 2, 22), 41, 0));
    jPanel1.add(DbLoginPwdField,  new GridBagConstraints(3, 2, 1, 2, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 71, 0));
    jPanel1.add(jLabel4,  new GridBagConstraints(2, 2, 1, 4, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 7, 0, 1), 16, 0));
    jPanel1.add(CancelButton, new GridBagConstraints(2, 11, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(4, 0, 6, 0), 0, 0));
    jPanel1.add(SubButton, new GridBagConstraints(1, 11, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(4, 0, 6, 2), 0, 0));
    jPanel1.add(jLabel8, new GridBagConstraints(2, 6, 1, 2, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    jPanel1.add(jLabel7, new GridBagConstraints(0, 6, 1, 2, 0.0, 0.0
            ,GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    jPanel1.add(jLabel3, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
    this.setJMenuBar(jMenuBar1);
  }
  //File | Exit action performed
  public void jMenuFileExit_actionPerformed(ActionEvent e)
  {
    System.exit(0);
  }
  //Overridden so we can exit when window is closed
  protected void processWindowEvent(WindowEvent e)
  {
    // The superclass call comes first, so registered window listeners handle the closing event
    // before the process exits.
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
    {
      jMenuFileExit_actionPerformed(null);
    }
  }

  void this_windowOpened(WindowEvent e)
  {
    Connection conn = null;
    String dateString;
    String logstr = "";
    // Index 1 is the log tab, so startup messages are visible at once.
    jTabbedPane1.setSelectedIndex(1);
    try
    {
      // With no driver configured, the method returns before touching the Tcp string, so no
      // connection is made and neither task is initialized.
      if (dbDrvString.compareTo("") == 0)
      {
	return;
      }
      tcpLogStr = tcpLogStr.trim();
      // the last character of the Tcp string selects the connection type
      typestr = tcpLogStr.substring(tcpLogStr.length()-1);
      // For a Tcp string "abc1", typestr is "1" and logstr is "abc", and DzTask gets "abc1" back.
      // A string that is empty after trim throws StringIndexOutOfBoundsException, which the catch
      // below writes to the log.
      logstr = tcpLogStr.substring(0,tcpLogStr.length()-1);
      java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(
          "yyyy-MM-dd HH:mm");
      java.util.Date now = new java.util.Date();
      dateString = formatter.format(now);
      dateString = "启动时间："+dateString;
      // The status label shows the start time and the connection type; any last character other
      // than "1" or "2" means both directions.
      if (typestr.equals("1"))
      {
	dateString += "    "+"连接类型：接收";
      }
      else if (typestr.equals("2"))
      {
	dateString += "    "+"连接类型：发送";
      }
      else
      {
	dateString += "    "+"连接类型：双向";
      }
      jLabel10.setText(dateString);
      // Loads the driver class by name before DriverManager is asked for a connection; a wrong
      // name fails with ClassNotFoundException, which is reported in the log.
      Class.forName(dbDrvString);
      conn = DriverManager.getConnection(dbConString, dbUser, dbPwd);
      logEdit1.AddLine("Open the database successfully!");
      // The saved log choice reaches the tasks before they start.
      jCheckBoxMenuItem2_actionPerformed(null);
      if (typestr.equals("1"))
      {
        // Each task gets its own suffix put back onto the prefix, the shared connection and the
        // current settings. It starts now only if auto-connect is on; otherwise the menu check
        // item starts it later.
        dztask1.init(logstr+"1",conn,maxNumPerSec,maxWaitTime,ctIp,ctPort,logEdit1);
	if (autoConn)
          dztask1.start();
      }
      else if (typestr.equals("2"))
      {
	sndtask1.init(logstr+"2",conn,maxNumPerSec,maxWaitTime,ctIp,ctPort,logEdit1);
	if (autoConn)
          sndtask1.start();
      }
      else
      {
        // In the both-directions case the two tasks share the single Connection opened above.
        dztask1.init(logstr+"1",conn,maxNumPerSec,maxWaitTime,ctIp,ctPort,logEdit1);
	if (autoConn)
          dztask1.start();
	sndtask1.init(logstr+"2",conn,maxNumPerSec,maxWaitTime,ctIp,ctPort,logEdit1);
	if (autoConn)
          sndtask1.start();
      }
    }
    catch (Exception ie)
    {
      // Any startup failure, from a bad driver name to a refused connection, shows up only as its
      // message in the log pane.
      repaint();
      logEdit1.AddLine(ie.getMessage());
    }
  }

  /**
   * Opening the stream truncates AlnoTix.ini. The writes follow the order jbInit reads, with the
   * current window size in the Dimension slot, and any failure's stack trace goes to JavaErr.log.
   */
  private void writeIni()
  {
    FileOutputStream cfgOut;
    try
    {
      cfgOut = new FileOutputStream("AlnoTix.ini");
    }
    catch (FileNotFoundException fe)
    {
      fe.printStackTrace();
      return;
    }

    try
    {
      ObjectOutputStream objOut = new ObjectOutputStream(cfgOut);
      objOut.writeObject(dbConString);
      objOut.writeObject(dbDrvString);
      objOut.writeObject(dbUser);
      objOut.writeObject(dbPwd);
      objOut.writeObject(getSize());
      objOut.writeObject(tcpLogStr);
      objOut.writeInt(maxNumPerSec);
      objOut.writeInt(maxWaitTime);
      objOut.writeBoolean(needAllMsg);
      objOut.writeBoolean(autoConn);
      objOut.writeObject(ctIp);
      objOut.writeInt(ctPort);
      objOut.close();
      cfgOut.close();
    }
    catch (IOException oe)
    {
      oe.printStackTrace();
      try { cfgOut.close(); } catch (IOException ce) {}
      return;
    }
  }

  void SubButton_actionPerformed(ActionEvent e)
  {
    // A non-numeric entry throws NumberFormatException here, before any setting or the ini file
    // changes.
    int newNumPerSec = Integer.valueOf(numpersec.getText());
    int newWaitTime = Integer.valueOf(SendDelay.getText());
    int newPort = Integer.valueOf(PortField.getText());
    // The settings are copied from the form only after all three numbers parse. The running tasks
    // keep the values passed to them in this_windowOpened, so new values apply from the next
    // start.
    dbConString = DbURLField.getText();
    dbDrvString = DbDrvField.getText();
    dbUser = DbLoginNameField.getText();
    // The password is copied out of the char array that JPasswordField returns.
    dbPwd = String.copyValueOf(DbLoginPwdField.getPassword());
    maxNumPerSec = newNumPerSec;
    maxWaitTime = newWaitTime;
    tcpLogStr = TcpLogField.getText();
    ctIp = IpField.getText();
    ctPort = newPort;
    writeIni();
  }

  void CancelButton_actionPerformed(ActionEvent e)
  {
    // Discards edits by writing the last accepted settings back into the form.
    DbURLField.setText(dbConString);
    DbDrvField.setText(dbDrvString);
    TcpLogField.setText(tcpLogStr);
    DbLoginNameField.setText(dbUser);
    DbLoginPwdField.setText(dbPwd);
    numpersec.setText(""+maxNumPerSec);
    SendDelay.setText(""+maxWaitTime);
    IpField.setText(ctIp);
    PortField.setText(""+ctPort);
  }

  void this_windowClosing(WindowEvent e)
  {
    // Each active task is asked to stop while the window holds that task's monitor, then the
    // window waits on the same object for up to 30 seconds. wait releases the monitor and returns
    // early on a notify of the task object; an interrupt just ends the wait.
    if (typestr.equals("1"))
    {
      synchronized (dztask1)
      {
        dztask1.stoprun();
        try
        {
          if (dztask1.isAlive())
            dztask1.wait(30000);
        }
        catch (InterruptedException ex)
        {
        }
      }
    }
    else if (typestr.equals("2"))
    {
      synchronized (sndtask1)
      {
        sndtask1.stoprun();
        try
        {
          if (sndtask1.isAlive())
            sndtask1.wait(30000);
        }
        catch (InterruptedException ex)
        {
        }
      }
    }
    else
    {
      // With both tasks active, DzTask is stopped and awaited first, so the worst case is about 60
      // seconds before the settings are saved.
      synchronized (dztask1)
      {
        dztask1.stoprun();
        try
        {
          if (dztask1.isAlive())
            dztask1.wait(30000);
        }
        catch (InterruptedException ex)
        {
        }
      }
      synchronized (sndtask1)
      {
        sndtask1.stoprun();
        try
        {
          if (sndtask1.isAlive())
            sndtask1.wait(30000);
        }
        catch (InterruptedException ex)
        {
        }
      }
    }
    // Runs after the tasks stop, so the saved file includes the latest menu choices and the window
    // size.
    writeIni();
    logEdit1.AddLine("Closed......");
  }

  void jCheckBoxMenuItem2_actionPerformed(ActionEvent e)
  {
    // Copies the menu state into needAllMsg, which writeIni saves, and passes it to the task or
    // tasks for the current typestr, so changes reach the tasks while they run.
    needAllMsg = jCheckBoxMenuItem2.getState();
    if (typestr.equals("1"))
    {
      if (dztask1 != null)
        dztask1.setNeedAllMsg(needAllMsg);
    }
    else if (typestr.equals("2"))
    {
      if (sndtask1 != null)
        sndtask1.setNeedAllMsg(needAllMsg);
    }
    else
    {
      if (dztask1 != null)
        dztask1.setNeedAllMsg(needAllMsg);
      if (sndtask1 != null)
        sndtask1.setNeedAllMsg(needAllMsg);
    }
  }

  void jCheckBoxMenuItem1_actionPerformed(ActionEvent e)
  {
    // Checking the item starts each task for the current typestr that is not alive. Unchecking
    // only clears autoConn and stops nothing; the saved value decides auto-start at the next
    // window open.
    autoConn = jCheckBoxMenuItem1.getState();
    if (typestr.equals("1"))
    {
      if (autoConn && !dztask1.isAlive())
        dztask1.start();
    }
    else if (typestr.equals("2"))
    {
      if (autoConn && !sndtask1.isAlive())
        sndtask1.start();
    }
    else
    {
      if (autoConn && !dztask1.isAlive())
        dztask1.start();
      if (autoConn && !sndtask1.isAlive())
        sndtask1.start();
    }
  }

}
