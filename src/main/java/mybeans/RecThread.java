/*
 * Reads lines from a server socket for a TcpTransmit, queues each line that passes recPreCheck and
 * fires a receive event so listeners can collect the queue through getRecCommand. connect opens
 * the socket and logs in, and a successful login hands the socket writer to tcpTrans.sndThread, so
 * sending uses this connection. run reconnects after a closed stream or an I/O error, and it ends
 * when stoprun sets exitSign or the server rejects the login.
 */
package mybeans;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.Vector;

public class RecThread extends Thread {
  private boolean exitSign = false;

  protected Socket so = null;
  protected BufferedReader in = null;
  protected BufferedWriter out = null;

  protected TcpTransmit tcpTrans = null;

  private Vector commVector = new Vector();

  public RecThread(TcpTransmit tcpTrans) {
    this.tcpTrans = tcpTrans;
  }

  /**
   * Closing the socket makes the blocked readLine in run fail, which sends run through its
   * reconnect path.
   */
  protected void ReConnect(){
    try{
      if (so != null){
        so.close();
      }
    }catch(IOException e){}
  }

  /**
   * Setting exitSign first makes connect give up instead of retrying after the socket close breaks
   * the read.
   */
  protected void stoprun() {
    exitSign = true;
    interrupt();
    try {
      if (so != null) {
        so.close();
      }
    } catch (IOException e) {}
  }

  public void run() {
    String strCommand = "";

    if( !connect() ){
      return;
    }

    while (!exitSign) {
      try {
        // With the 180 s read timeout set in connect, a silent server makes this throw
        // SocketTimeoutException, which is handled as a broken connection.
        strCommand = in.readLine();
        if (strCommand != null) {
          if (tcpTrans.recPreCheck(strCommand) ) {
            synchronized (commVector) {
              commVector.add(strCommand);
            }
            tcpTrans.fireCommReceive(new CommReceiveEvent(tcpTrans));
          }
        }
        else {
          // A null line means the server closed the stream. After a 1 s pause, connect retries
          // until it logs in or until exitSign is set, which ends the loop.
          msgOut("与短信中心Socket连接中止，重试");
          try {
            Thread.sleep(1000);
          }
          catch (InterruptedException ex) {
            break;
          }
          if( connect() ){
            continue;
          }
          break;
        }
      } catch (IOException e) {
        msgOut("Socket连接被中断："+e.toString());
        try {
          Thread.sleep(1000);
        }
        catch (InterruptedException ex) {
          break;
        }
        // The result is ignored; if connect gave up, the exitSign test ends the loop.
        connect();
      } catch (Exception e1) {
        msgOut("未捕获异常："+e1);
        try {
          Thread.sleep(1000);
        }
        catch (InterruptedException ex1) {
          break;
        }
      }
    }
    try {
      if (so != null) {
        so.close();
      }
    } catch (Exception e) {}

    // Wakes any thread waiting on this object for the receiver to finish.
    synchronized (this) {
      this.notifyAll();
    }
  }

  /**
   * Copies and clears the queue in one locked step, so a line added at the same moment lands in
   * this batch or the next one.
   */
  protected Vector getRecCommand() {
    Vector rc = new Vector();
    synchronized (commVector) {
      rc.addAll(commVector);
      commVector.clear();
    }
    return rc;
  }

  protected void msgOut(String strMsg){
        msgOut(strMsg,true);
    }
  protected void msgOut(String strMsg,boolean needDetail) {
    if (strMsg.compareTo("") == 0) {
      return;
    }

    if (tcpTrans.getLogOut() != null) {
      if( needDetail || tcpTrans.isNeedAllMsg() ){
        tcpTrans.getLogOut().AddLine("【RecThread】" + strMsg);
      }
    }
  }

  /**
   * Sends the login string and reads one reply. No reply waits 10 s and returns false so connect
   * tries again. A reply other than the pass string closes everything and sets exitSign, which
   * ends both connect and run.
   */
  protected boolean login() throws IOException {
    String strResult = "";
    out.write(tcpTrans.getLoginStr() + "\r\n");
    out.flush();
    strResult = in.readLine();
    if (strResult == null) {
      msgOut("连接服务器失败IP=" + tcpTrans.getSrvIP() + "，端口=" + tcpTrans.getSrvPort());
      try {
        Thread.sleep(10000); //连接失败，过10秒重连
      } catch (InterruptedException ex) {
        exitSign = true;
      }
      return false;
    }
    if (strResult.compareTo(tcpTrans.getPassStr()) == 0) {
      msgOut("注册成功");
      tcpTrans.sndThread.connected(out);
      return true;
    }
    else {
      msgOut("注册失败");
      out.close();
      in.close();
      so.close();
      exitSign = true;
    }
    return false;
  }

  protected boolean connect(){
    while(!exitSign) {
        try {
          if (so != null) {
            so.close();
          }
          msgOut("正在连接服务器IP=" + tcpTrans.getSrvIP() + "，端口=" + tcpTrans.getSrvPort());
          so = new Socket(tcpTrans.getSrvIP(), tcpTrans.getSrvPort());
          try {
            so.setSoTimeout(180000);
          }catch(SocketException e) {
            msgOut("设置Tcp超时失败"+e.toString());
          }
          in = new BufferedReader(new InputStreamReader(so.getInputStream()));
          out = new BufferedWriter(new OutputStreamWriter(so.getOutputStream()));
          if (login()) {
              return true;
          }
        }
        catch (IOException e) {
          msgOut("连接服务器失败IP=" + tcpTrans.getSrvIP() + ",Port=" + tcpTrans.getSrvPort() +",Error="+e.toString());
          try {
            Thread.sleep(10000); //连接异常，过10秒重连
          }
          catch (InterruptedException ex1) {
            exitSign = true;
            return false;
          }
        }
    }
    return false;
  }
}
