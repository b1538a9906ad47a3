/*
 * Drives the real startup path through AlnoTix.main and checks the window, its saved settings, its
 * log pane and its database and link tasks. Each test gets a fresh H2 in-memory database loaded
 * from ../schema.sql. Settings are staged by startWith, which submits fields in one start and
 * returns a second start that reads them back from AlnoTix.ini. Link tests run a Centre on a free
 * loopback port and poll with waitFor, since sending and receiving happen on other threads.
 * tearDown shuts each live frame down as a user close would, then disposes it.
 */
package AlnoTix;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.h2.tools.RunScript;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import mybeans.Centre;

import static mybeans.Centre.waitFor;
import static org.junit.Assert.*;

/**
 * The window as AlnoTix.main builds it, and its tasks against H2 in memory and a centre on
 * loopback. Runs in target/, where MainFrame writes its files.
 */
public class MainFrameTest {
  /**
   * Static, so each new test instance builds the next url: sms1 for the first test, sms2 for the
   * second, keeping their memory databases apart.
   */
  static int dbNo = 0;
  String url = "jdbc:h2:mem:sms" + (++dbNo) + ";MODE=MSSQLServer";
  Connection db;
  Centre centre;

  @Before
  public void setUp() throws Exception {
    // With no AlnoTix.ini the next start uses the defaults, and with no unsend.dat no lines left
    // over from an earlier test get sent.
    new File("AlnoTix.ini").delete();
    new File("unsend.dat").delete();
    db = DriverManager.getConnection(url);
    // The path is relative because tests run in target/, so the schema is read from the project
    // root.
    RunScript.execute(db, new FileReader("../schema.sql"));
  }

  @After
  public void tearDown() throws Exception {
    // Frame.getFrames also returns frames already disposed; only displayable ones are still live,
    // and the cast assumes every live frame is a MainFrame.
    for (Frame f : Frame.getFrames()) {
      if (f.isDisplayable()) {
        ((MainFrame) f).this_windowClosing(null);
        f.dispose();
      }
    }
    // Null in tests that never start a centre.
    if (centre != null) {
      centre.close();
    }
    db.close();
  }

  /**
   * The empty invokeAndWait returns once events queued during startup have run, such as log lines
   * added through invokeLater. The first displayable frame is returned, so earlier windows must
   * already be disposed or an old one may come back.
   */
  static MainFrame start() throws Exception {
    AlnoTix.main(new String[0]);
    EventQueue.invokeAndWait(() -> {});
    for (Frame f : Frame.getFrames()) {
      if (f.isDisplayable()) {
        return (MainFrame) f;
      }
    }
    return null;
  }

  /** Submits the settings in a start with no AlnoTix.ini and returns the next start. */
  MainFrame startWith(String tcp, int port, boolean autoConn, boolean needAllMsg) throws Exception {
    // Without an ini the first start shows the defaults, so only the values set below differ; the
    // second start reads them back.
    new File("AlnoTix.ini").delete();
    MainFrame f = start();
    f.DbDrvField.setText("org.h2.Driver");
    f.DbURLField.setText(url);
    f.TcpLogField.setText(tcp);
    f.IpField.setText("127.0.0.1");
    f.PortField.setText("" + port);
    // Three per second is the rate unsentCommandsAreSentAfterTheNextStart checks its timing
    // against.
    f.numpersec.setText("3");
    f.SendDelay.setText("1");
    // Set as fields so the submit saves them without clicking the menu items.
    f.autoConn = autoConn;
    f.needAllMsg = needAllMsg;
    f.SubButton.doClick();
    // Disposed so start() finds the new window and not this one.
    f.dispose();
    return start();
  }

  /**
   * Lets queued appends from LogEdit.AddLine run before the text is read.
   */
  static String log(MainFrame f) throws Exception {
    EventQueue.invokeAndWait(() -> {});
    return f.logEdit1.getText();
  }

  static int lines(MainFrame f, String text) throws Exception {
    // The limit -1 keeps trailing empty pieces, so the number of pieces minus one is the number of
    // hits: "x】d1y】d1" splits into 3 pieces, 2 hits. The text is used as a regex.
    return log(f).split(text, -1).length - 1;
  }

  /**
   * Returns the first column of each row as a string; SQL errors are rethrown unchecked so the
   * method can be called inside waitFor's lambdas.
   */
  List<String> rows(String sql) {
    List<String> v = new ArrayList<String>();
    try (ResultSet rs = db.createStatement().executeQuery(sql)) {
      while (rs.next()) {
        v.add(rs.getString(1));
      }
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
    return v;
  }

  @Test
  public void startsWithDefaultsAndNoConnection() throws Exception {
    MainFrame f = start();
    assertEquals("短信Tcp接口程序", f.getTitle());
    // The size used when no AlnoTix.ini exists; AlnoTix.main does not pack the frame.
    assertEquals(new Dimension(476, 354), f.getSize());
    assertEquals("设置", f.jTabbedPane1.getTitleAt(0));
    assertEquals("日志", f.jTabbedPane1.getTitleAt(1));
    assertEquals(1, f.jTabbedPane1.getSelectedIndex());
    assertEquals("系统", f.jMenuFile.getText());
    assertEquals("详细(简单)日志", f.jMenuFile.getItem(0).getText());
    assertEquals("自动连接", f.jMenuFile.getItem(1).getText());
    assertEquals("退出", f.jMenuFile.getItem(3).getText());
    assertEquals("10", f.numpersec.getText());
    assertEquals("600", f.SendDelay.getText());
    assertEquals("8020", f.PortField.getText());
    // With no connection type saved, the status label stays empty.
    assertEquals("", f.jLabel10.getText());
    assertTrue(new File("lock").exists());
    // A missing AlnoTix.ini is written to JavaErr.log, and the start still goes on.
    assertTrue(new String(Files.readAllBytes(Paths.get("JavaErr.log"))).contains("AlnoTix.ini"));
  }

  @Test
  public void submitSavesForNextStartButNotANonNumber() throws Exception {
    MainFrame f = start();
    f.DbURLField.setText("jdbc:x");
    f.DbLoginNameField.setText("sa");
    f.DbLoginPwdField.setText("pw");
    f.TcpLogField.setText("abc3");
    f.IpField.setText("centre.host");
    f.PortField.setText("9000");
    f.numpersec.setText("5");
    f.SendDelay.setText("30");
    f.SubButton.doClick();
    f.dispose();
    MainFrame g = start();
    assertEquals("jdbc:x", g.DbURLField.getText());
    assertEquals("sa", g.DbLoginNameField.getText());
    assertEquals("pw", new String(g.DbLoginPwdField.getPassword()));
    assertEquals("abc3", g.TcpLogField.getText());
    assertEquals("centre.host", g.IpField.getText());
    assertEquals("9000", g.PortField.getText());
    assertEquals("5", g.numpersec.getText());
    assertEquals("30", g.SendDelay.getText());

    // Snapshot to show that a submit failing on a non-number leaves the saved file as it was.
    byte[] before = Files.readAllBytes(Paths.get("AlnoTix.ini"));
    g.numpersec.setText("ten");
    try {
      // Called directly so the NumberFormatException from parsing "ten" reaches the test.
      g.SubButton_actionPerformed(null);
      fail();
    }
    catch (NumberFormatException e) {}
    assertArrayEquals(before, Files.readAllBytes(Paths.get("AlnoTix.ini")));
  }

  @Test
  public void cancelPutsBackTheLastValues() throws Exception {
    MainFrame f = start();
    f.TcpLogField.setText("abc1");
    f.SubButton.doClick();
    f.TcpLogField.setText("abc2");
    f.IpField.setText("elsewhere");
    f.numpersec.setText("77");
    // Cancel restores the last submitted values: TcpLog "abc1" from the submit, while IpField and
    // numpersec fall back to the start's "" and "10".
    f.CancelButton.doClick();
    assertEquals("abc1", f.TcpLogField.getText());
    assertEquals("", f.IpField.getText());
    assertEquals("10", f.numpersec.getText());
  }

  @Test
  public void closingSavesTheSizeAndLogs() throws Exception {
    MainFrame f = start();
    // The size at closing must be the one the next start reads back.
    f.setSize(500, 400);
    f.this_windowClosing(null);
    assertTrue(log(f).contains("Closed......"));
    f.dispose();
    assertEquals(new Dimension(500, 400), start().getSize());
  }

  @Test
  public void logKeepsTheNewest200AndWritesTheDayFile() throws Exception {
    MainFrame f = start();
    for (int ii = 0; ii < 205; ii++) {
      f.logEdit1.AddLine("line " + ii);
    }
    String[] shown = log(f).split("\n");
    assertEquals(200, shown.length);
    // The "【20" prefix is the yyyy year at the start of each timestamp.
    assertTrue(shown[0].startsWith("【20") && shown[0].endsWith("】：line 5"));
    assertTrue(shown[199].endsWith("line 204"));
    // The day file is named MMdd.log under log/, with each line ending in \r\n.
    String day = new String(Files.readAllBytes(Paths.get("log", new SimpleDateFormat("MMdd").format(new Date()) + ".log")));
    assertTrue(day.contains("】：line 204\r\n"));
  }

  @Test
  public void startupShowsTheTypeAndConnectsOrLogsWhy() throws Exception {
    // Each TcpLog value gives its own type label in the status line.
    String[][] types = {{"abc1", "接收"}, {"abc2", "发送"}, {"abc3", "双向"}};
    for (String[] type : types) {
      // Port 1 has no centre, and auto-connect is off, so only the startup itself is checked here.
      MainFrame f = startWith(type[0], 1, false, true);
      assertTrue(f.jLabel10.getText().startsWith("启动时间："));
      assertTrue(f.jLabel10.getText().endsWith("连接类型：" + type[1]));
      assertTrue(log(f).contains("Open the database successfully!"));
      f.dispose();
    }
    // With an empty TcpLog the label stays empty, "-1" is logged and the database is never opened.
    MainFrame f = startWith("", 1, false, true);
    assertEquals("", f.jLabel10.getText());
    assertTrue(log(f).contains("-1"));
    assertFalse(log(f).contains("Open the database"));
  }

  @Test
  public void tickingAutoConnectLogsBothTasksIn() throws Exception {
    // Port 0 gets a free port; abc1 and abc2 are the logins it accepts.
    centre = new Centre(0, "abc1", "abc2");
    // abc3 with auto-connect off: no login may reach the centre until the menu item is ticked.
    MainFrame f = startWith("abc3", centre.port(), false, true);
    assertTrue(centre.logins.isEmpty());
    f.jCheckBoxMenuItem1.doClick();
    waitFor(() -> centre.logins.containsAll(Arrays.asList("abc1", "abc2")));
    // Three pieces means the text occurs exactly twice, one per login.
    waitFor(() -> f.logEdit1.getText().split("注册成功").length == 3);
  }

  @Test
  public void receivedLinesBecomeRows() throws Exception {
    centre = new Centre(0, "abc1");
    MainFrame f = startWith("abc1", centre.port(), true, true);
    waitFor(() -> f.logEdit1.getText().contains("注册成功"));
    centre.send("第一行");
    // The spaces are gone when stored, as getDispCommand trims the line.
    centre.send(" two ");
    waitFor(() -> rows("select command from Sm_recv").equals(Arrays.asList("第一行", "two")));
  }

  @Test
  public void rowsAreSentInOrderAndDeleted() throws Exception {
    centre = new Centre(0, "abc2");
    // Rows are inserted before the start so the first send pass finds all four.
    db.createStatement().execute("insert into sm_send(command) values('s1'),('第二'),('s3'),('s4')");
    startWith("abc2", centre.port(), true, true);
    waitFor(() -> centre.got.size() == 4);
    assertEquals(Arrays.asList("s1", "第二", "s3", "s4"), centre.got);
    assertEquals(0, rows("select id from sm_send").size());
  }

  @Test
  public void eachSendPassClosesItsStatement() throws Exception {
    // A Vector, since the task's own thread adds to it while the test reads it.
    List<Statement> made = new Vector<Statement>();
    // Every call goes on to the real connection, and every Statement it returns is recorded.
    Connection spy = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {Connection.class}, (p, m, a) -> {
          Object r = m.invoke(db, a);
          if (r instanceof Statement) {
            made.add((Statement) r);
          }
          return r;
        });
    SndTask task = new SndTask();
    task.init("abc2", spy, 3, 1, "127.0.0.1", 1, null);
    task.start();
    // A second statement means a second pass has begun, so by then the first pass's statement must
    // be closed.
    waitFor(() -> made.size() >= 2);
    assertTrue(made.get(0).isClosed());
    task.stoprun();
    task.join();
  }

  @Test
  public void sendingGoesOnAfterTheLinkDrops() throws Exception {
    centre = new Centre(0, "abc2");
    startWith("abc2", centre.port(), true, true);
    // Waits for the link to log in before dropping it.
    waitFor(() -> centre.clients.size() == 1);
    centre.drop();
    // A second login shows the task connected again on its own.
    waitFor(() -> centre.logins.size() == 2);
    db.createStatement().execute("insert into sm_send(command) values('after drop')");
    waitFor(() -> centre.got.contains("after drop"));
  }

  @Test
  public void unsentCommandsAreSentAfterTheNextStart() throws Exception {
    List<String> sent = Arrays.asList("u1", "u2", "u3", "u4", "u5", "u6", "u7");
    // With no accepted logins, every login is refused.
    centre = new Centre(0);
    for (String s : sent) {
      db.createStatement().execute("insert into sm_send(command) values('" + s + "')");
    }
    MainFrame f = startWith("abc2", centre.port(), true, true);
    // The rows leave sm_send even though the login failed.
    waitFor(() -> rows("select id from sm_send").isEmpty());
    assertTrue(log(f).contains("注册失败"));
    // Only one login is tried before the close.
    assertEquals(1, centre.logins.size());
    f.this_windowClosing(null);
    f.dispose();
    // Closing writes the unsent lines to unsend.dat in their order.
    assertEquals(sent, Files.readAllLines(Paths.get("unsend.dat")));

    centre.close();
    centre = new Centre(0, "abc2");
    // The next start sends the saved lines and then deletes unsend.dat.
    startWith("abc2", centre.port(), true, true);
    waitFor(() -> centre.got.size() == 7);
    assertEquals(sent, centre.got);
    assertFalse(new File("unsend.dat").exists());
    // 每秒发送条数 3: the 7th line goes at least a second after the 4th, and not one a second
    assertTrue(centre.gotAt.get(6) - centre.gotAt.get(3) >= 900);
    // At one line a second the seventh would come at least 6 s after the first; at three a second
    // it needs about three seconds, under 4000 ms.
    assertTrue(centre.gotAt.get(6) - centre.gotAt.get(0) < 4000);
  }

  @Test
  public void detailLinesFollowTheSavedAndTickedChoice() throws Exception {
    centre = new Centre(0, "abc1");
    // needAllMsg false is saved, so the detail menu item starts unticked.
    MainFrame f = startWith("abc1", centre.port(), true, false);
    assertFalse(f.jCheckBoxMenuItem2.getState());
    waitFor(() -> f.logEdit1.getText().contains("注册成功"));
    centre.send("d1");
    waitFor(() -> rows("select command from Sm_recv").size() == 1);
    f.jCheckBoxMenuItem2.doClick();
    centre.send("d2");
    waitFor(() -> rows("select command from Sm_recv").size() == 2);
    // d1 came before the tick, so it appears once; d2 came after it and appears twice, the extra
    // line being the detail line that recPreCheck logs.
    assertEquals(1, lines(f, "】d1"));
    assertEquals(2, lines(f, "】d2"));
  }
}
