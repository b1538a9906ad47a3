/*
 * Polls the sm_send table and forwards each stored command over a TcpCommTrans connection,
 * deleting each row once it is sent, while commands received on that connection are inserted into
 * Sm_recv. The owner calls init and then start. run gives CommTrans the login string, starts it,
 * and runs one pass at most every maxWaitTime seconds. The constructor registers an adapter so
 * receive events reach CommTrans_CommReceive, which uses the same conn as the polling loop.
 * stoprun stops the transport and interrupts the thread so that run can end.
 */
package AlnoTix;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

import mybeans.CommReceiveEvent;
import mybeans.LogEdit;
import mybeans.TcpCommTrans;
import mybeans.TcpCommand;

public class SndTask extends Thread {
  private LogEdit logOut = null;
  private boolean exitSign = false;
  /**
   * When true, msgOut also logs calls made with needDetail false; run and setNeedAllMsg pass the
   * flag on to CommTrans.
   */
  private boolean needAllMsg = true;

  String LoginStr = "";
  Connection conn = null;
  String ctIp;
  int maxNumPerSec;
  int maxWaitTime;
  int ctPort = 8020;

  TcpCommTrans CommTrans = new TcpCommTrans();
  private Object wtLock = new Object();

  /**
   * Must run before start, because run reads conn, maxNumPerSec and maxWaitTime. The address set
   * here replaces the blank one from jbInit, while LoginStr reaches CommTrans only when run
   * begins.
   */
  public void init(String LoginStr,
                   Connection conn,
                   int maxNumPerSec,
                   int maxWaitTime,
                   String ctIp,
                   int ctPort,
                   LogEdit logOut) {
    this.LoginStr = LoginStr;
    this.logOut = logOut;
    this.conn = conn;
    this.maxNumPerSec = maxNumPerSec;
    this.maxWaitTime = maxWaitTime;
    this.ctIp = ctIp;
    this.ctPort = ctPort;
    CommTrans.setLogOut(logOut);
    CommTrans.setSrvIP(ctIp);
    CommTrans.setSrvPort(ctPort);
    CommTrans.setMaxNumPerSec(maxNumPerSec);
  }


  private void msgOut(String strMsg) {
    msgOut(strMsg, true);
  }

  public void msgOut(String strMsg, boolean needDetail) {
    if (strMsg.compareTo("") == 0) {
      return;
    }

    if (logOut != null) {
      if ( needAllMsg || needDetail) {
        logOut.AddLine("【SndThread】" + strMsg);
      }
    }
  }

  // Doubles every single quote so the text can be used inside an SQL string literal
  String RedoStr(String SqlStr) {
    String result = "";
    // Each pass copies up to and including the next quote, adds one more quote and drops the
    // copied part, so "it's" becomes "it''s".
    while (SqlStr.indexOf("'") >= 0) {
      String head = SqlStr.substring(0, SqlStr.indexOf("'") + 1);
      result = result + head + "'";
      SqlStr = SqlStr.substring(SqlStr.indexOf("'") + 1);
    }
    result = result + SqlStr;
    return result;
  }

  /**
   * The interrupt makes the wait in run throw, which ends the loop; run then calls CommTrans.stop
   * again.
   */
  public void stoprun() {
    CommTrans.stop();
    msgOut("终止......");
    interrupt();
  }

  public String getStr(String str)
  {
    try {
      // Treats each char as one ISO8859-1 byte and decodes those bytes as Big5; any exception,
      // such as an unsupported charset, gives null.
      return new String(str.getBytes("ISO8859-1"), "Big5");
    }
    catch (Exception e) {}
    return null;
  }

  public void run() {
    CommTrans.setLoginStr(LoginStr);
    CommTrans.setNeedAll(needAllMsg);
    CommTrans.start();

    ResultSet smTmpSet = null; //运行sql的临时记录集

    TcpCommand comm = null;

    Date oldTime = new Date();

   /*将从處理層得到的命令列表轉發出去*/
    String sendstr = "";
    String idstr = "";
    
    try {
      while (!exitSign) {
        Date curTime = new Date();
        // Spaces passes maxWaitTime seconds apart from the start of the previous one: with
        // maxWaitTime 5 and a pass of 1200 ms, the wait is 3800 ms, and a pass over 5 s starts the
        // next one at once.
        if (curTime.getTime() - oldTime.getTime() < maxWaitTime * 1000) {
          synchronized (wtLock) {
            wtLock.wait(maxWaitTime * 1000 -
                        (curTime.getTime() - oldTime.getTime()));
          }
        }
        oldTime = new Date();
        Statement selStmt = null;
        // Any exception from the query or the sending ends this pass silently, and the next pass
        // tries again.
        try {
          selStmt = conn.createStatement();
          smTmpSet = selStmt.executeQuery(
              "Select top " + maxNumPerSec +" id,command from sm_send");
          while (smTmpSet.next()) {
          	idstr=smTmpSet.getString("id");
            sendstr = smTmpSet.getString("command");
            comm = new TcpCommand(sendstr);
            // The row is sent before it is deleted, so if the delete fails the row stays and is
            // sent again on a later pass.
            CommTrans.SendCommand(comm);

            msgOut(comm.getCommand());
            try {
              PreparedStatement delStmt = conn.prepareStatement(
                  "delete from Sm_send WHERE id=?");
              try {
                delStmt.setString(1, idstr);
                delStmt.executeUpdate();
              }
              finally {
                delStmt.close();
              }
            }
            catch (Exception e) {
              msgOut("执行失败：delete from Sm_send WHERE id=" +idstr);
            }
          }
          smTmpSet.close();
        } catch (Exception e) {}
        // Each pass closes its statement, so none pile up on the shared connection.
        try { selStmt.close(); } catch (Exception e) {}
      }
    } catch (InterruptedException ex) {
    } catch (Exception ex1) {
      msgOut("Unkown Error："+ex1.getMessage());

    }
    // Reached after an interrupt or an unexpected exception, so the transport is stopped even when
    // stoprun was not called.
    CommTrans.stop();
  }

  public SndTask() {
    try {
      // A failure here is only printed, so the task can exist without its receive listener.
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    // These are placeholders until init supplies the real address; the pass string is fixed here
    // and init does not change it.
    CommTrans.setSrvIP("");
    CommTrans.setSrvPort(0);
    CommTrans.setLoginStr("");
    CommTrans.setPassStr("Pass");
    CommTrans.addCommReceiveListener(new SndTask_CommTrans_commReceiveAdapter(
        this));
  }

  /**
   * Takes the commands CommTrans returns and inserts each display form into Sm_recv with a bound
   * parameter; a failed insert is logged and the next command is still processed.
   */
  void CommTrans_CommReceive(CommReceiveEvent e) {
    TcpCommand comm = null;
    String deliverstr = "";
    Vector vt = CommTrans.getRecCommand();
    for (int ii = 0; ii < vt.size(); ii++) {
      comm = (TcpCommand) vt.get(ii);
      String command = comm.getDispCommand();
      msgOut(command);//回显命令
      // Built only for the failure message; the insert itself binds the raw text.
      deliverstr = "insert into Sm_recv(command) values('" + RedoStr(command) + "')";
      try {
        PreparedStatement insStmt = conn.prepareStatement(
            "insert into Sm_recv(command) values(?)");
        try {
          insStmt.setString(1, command);
          insStmt.executeUpdate();
        }
        finally {
          insStmt.close();
        }
      }
      catch (Exception ie) {
        msgOut("执行失败：" + deliverstr);
      }
    }
  }

  public boolean isNeedAllMsg() {
    return needAllMsg;
  }

  /**
   * Also forwards the flag so the transport's own logging follows it.
   */
  public void setNeedAllMsg(boolean needAllMsg) {
    this.needAllMsg = needAllMsg;
    if (CommTrans != null) {
      CommTrans.setNeedAll(needAllMsg);
    }
  }
}
