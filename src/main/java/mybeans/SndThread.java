/*
 * Writes queued command lines to the server through the writer that RecThread installs with
 * connected, allowing at most tcpTrans.maxNumPerSec lines per second. SendCommand queues a line
 * under the commVector monitor and wakes run, while connected swaps the writer under outLock and
 * wakes both waits. After a failed write the line goes back to the head of the queue and run waits
 * for a new writer. On exit the remaining queue is passed to tcpTrans.saveToFile under the name
 * unsend.dat.
 */
package mybeans;

import java.io.BufferedWriter;
import java.io.IOException;
import java.net.SocketException;
import java.util.Date;
import java.util.Vector;

public class SndThread extends Thread {
  private boolean exitSign = false;
  protected BufferedWriter out = null;
  protected TcpTransmit tcpTrans = null;
  private Object outLock = new Object();
  private Object loadLock = new Object();
  private LogEdit logOut;
  private Vector commVector = new Vector();

  public SndThread(TcpTransmit tcpTrans){
    this.tcpTrans = tcpTrans;
  }
  /**
   * The interrupt ends whichever wait or sleep run is in, and closing the writer makes any write
   * in progress fail.
   */
  protected void stoprun() {
    exitSign = true;
    interrupt();
    try {
      if (out != null) {
        out.close();
      }
    } catch (IOException e) {}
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
        tcpTrans.getLogOut().AddLine("【SndThread】" + strMsg);
      }
    }
  }

  public void run(){
    String strCommand = "";
    int count = 0;
    Date oldTime = new Date();

    // Called once at start with the same file name that the exit path saves to.
    tcpTrans.loadFromFile("unsend.dat", true);

    synchronized(outLock) {
      try {
        if (!exitSign && out == null) {
          outLock.wait();
        }
      }
      catch (InterruptedException ex) {
        // Stopped before the first connection: stoprun has set exitSign, so what was loaded is
        // saved again below.
      }
    }

    while (!exitSign) {
      try {
        synchronized (commVector) {
          // The wait sits in an if, so after any wake-up the checks below decide again; with no
          // writer, the pass simply loops.
          if (commVector.size() == 0) {
            commVector.wait();
          }
          if (commVector.size() == 0 || out == null) {
            continue;
          }
          if (commVector.size() > 0) {
            // Per-second window. With maxNumPerSec 10, an 11th line at 400 ms sleeps 600 ms and
            // starts a new window at 1000 ms. The sleep holds commVector, so SendCommand callers block
            // meanwhile.
            count++;
            Date curTime = new Date();
            if (count > tcpTrans.maxNumPerSec) {
              if (curTime.getTime() - oldTime.getTime() < 1000) {
                Thread.sleep(1000 - (curTime.getTime() - oldTime.getTime()));
              }
              oldTime = new Date();
              count = 1;
            }
            // The line leaves the queue before it is written, so a failure must put it back at the
            // head to keep the order.
            strCommand = (String) commVector.firstElement();
            commVector.remove(strCommand);
          }
        }
        // The writer this line goes to; only it is dropped if the write fails, not one that
        // RecThread has installed since.
        BufferedWriter sndOut = out;
        try {
          // Lines that fail sndPreCheck are dropped without being sent.
          if (tcpTrans.sndPreCheck(strCommand)){
            sndOut.write(strCommand + "\r\n");
            sndOut.flush();
          }
        }
        catch (SocketException e1) {
          msgOut("发送时网路中断，原因" + e1.toString());
          synchronized (commVector) {
            commVector.add(0, strCommand);
          }
          synchronized (outLock) {
            try {
              if (sndOut != null) {
                sndOut.close();
              }
            }
            catch (IOException ioe) {}
            if (out == sndOut) {
              out = null;
            }
            if (!exitSign && out == null) {
              // A single wait, ended by the notify in connected or by the interrupt from stoprun.
              outLock.wait();
            }
          }
        }
        catch (IOException e) {
          msgOut("发送时网路中断，原因" + e.toString());
          synchronized (commVector) {
            commVector.add(0, strCommand);
          }
          synchronized (outLock) {
            try {
              if (sndOut != null) {
                sndOut.close();
              }
            }
            catch (IOException ioe) {}
            if (out == sndOut) {
              out = null;
            }
            while (!exitSign && out == null) {
              outLock.wait();
            }
          }
        }
      }
      catch (InterruptedException ex) {
        break;
      }
      catch (IllegalMonitorStateException e2) {
        msgOut("同步异常：" + e2.toString());
        break;
      }
      catch (IllegalArgumentException e3) {
        // Logged, and the loop continues without the 1 s pause that other exceptions get.
        msgOut("超时异常：" + e3.toString());
      }
      catch (Exception e4) {
        msgOut("未捕获异常：" + e4);
        try {
          Thread.sleep(1000);
        }
        catch (InterruptedException ex) {
          break;
        }
      }
    }
    // Saved under the queue lock so no SendCommand call adds a line during the save.
    synchronized (commVector){
      tcpTrans.saveToFile("unsend.dat", commVector);
    }
    msgOut("MO Sock服务中止");

    synchronized (this) {
      this.notifyAll();
    }

  }

  /**
   * notify is enough because run is the only thread that waits on commVector.
   */
  protected void SendCommand(String comm) {
    synchronized (commVector) {
      commVector.add(comm);
      commVector.notify();
    }
  }

  protected int getSndVectorSize() {
    synchronized (commVector) {
      return commVector.size();
    }
  }

  /**
   * Takes outLock and then commVector; run never holds commVector while taking outLock, so this
   * order cannot deadlock with it.
   */
  protected void connected(BufferedWriter out){
    synchronized (outLock) {
      try {
        if (this.out != null) {
          this.out.close();
        }
      }
      catch (IOException ioe) {}
      this.out = out;
      outLock.notify();

      synchronized (commVector){
        commVector.notify();
      }
    }
  }
}
