/*
 * Runs a background thread that relays messages from a central SMS platform into the database.
 * init copies the login code, connection, rate and server address into the TcpCommTrans layer; run
 * then starts that layer and idles. Each receive event reaches CommTrans_CommReceive through the
 * adapter registered in the constructor, and every received command is inserted into Sm_recv.
 * stoprun stops the layer and interrupts the thread, which ends the wait loop.
 */
package AlnoTix;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.Vector;

import mybeans.CommReceiveEvent;
import mybeans.LogEdit;
import mybeans.TcpCommTrans;
import mybeans.TcpCommand;

public class DzTask
    extends Thread {

    private LogEdit logOut = null; //日志调试类

    private boolean exitSign = false;
    private boolean needAllMsg = true; //是否调试

    String LoginStr = ""; //登录码


    Connection conn = null; //数据库联接
    String ctIp; //中心sms ip

    int maxNumPerSec;
    int maxWaitTime;
    int ctPort = 8020; //中心sms登录端口号

    TcpCommTrans CommTrans = new TcpCommTrans(); //底层通信类
    //锁定对象
    private Object wtLock = new Object();

    //类初始化
    public void init(String LoginStr, Connection conn, int maxNumPerSec,
                     int maxWaitTime, String ctIp, int ctPort, LogEdit logOut) {

        this.LoginStr = LoginStr; //登录码
        this.logOut = logOut; //日志调试类
        this.conn = conn; //底层连接
        this.maxNumPerSec = maxNumPerSec; //发送速率
        this.maxWaitTime = maxWaitTime; //最大等待时间
        this.ctIp = ctIp; //中心短信平台ip地址
        this.ctPort = ctPort; //中心短信平台端口号

        CommTrans.setLogOut(logOut); //设置底层输出
        CommTrans.setSrvIP(ctIp); //设置ip
        CommTrans.setSrvPort(ctPort); //设置端口号
        CommTrans.setMaxNumPerSec(maxNumPerSec); //设置发送速率

    }

    //////////////////////////////内部函数调用///////////////////////////////////////////
    private void msgOut(String strMsg) {

        msgOut(strMsg, true);

    }

    //日志调试输出类
    public void msgOut(String strMsg, boolean needDetail) {
        // Empty messages and a missing logger are dropped silently; otherwise a line is written
        // when debugging is on or the caller asks for detail.
        if (strMsg.compareTo("") == 0) {
            return;
        }
        if (logOut == null) {
            return;
        }

        //判断是否调试
        if (needAllMsg == true || needDetail == true) {
            logOut.AddLine("【RecThread】" + strMsg);
        }

    }

    //字符串处理函数
    //增加'
    String RedoStr(String SqlStr) {
        String rest = SqlStr;
        String head = "";
        String result = "";


        //单引号变为两个单引号
        while (rest.indexOf("'") >= 0) {
            head = rest.substring(0, rest.indexOf("'") + 1);
            result = result + head + "'";
            rest = rest.substring(rest.indexOf("'") + 1);
        }



        result = result + rest;
        return result;
    }

    //停止线程
    public void stoprun() {
        // Stops the transport first; the interrupt then wakes run from its wait with
        // InterruptedException.
        CommTrans.stop();
        msgOut("终止......");
        this.interrupt();
    }

    //线程主函数
    public void run() {
        // Login code and debug flag are pushed here, so init must be called before start().
        CommTrans.setLoginStr(LoginStr);
        CommTrans.setNeedAll(needAllMsg);
        //开始通信模块
        CommTrans.start();

        Date oldTime = new Date();

        try {
            while (exitSign == false) {
                Date curTime = new Date();
                //等待至最大等待时间
                if (curTime.getTime() - oldTime.getTime() < maxWaitTime * 1000) {
                    synchronized (wtLock) {
                        wtLock.wait(maxWaitTime * 1000 - (curTime.getTime() -
                            oldTime.getTime()));
                    }
                }
                oldTime = new Date();

            } //main end
        }
        catch (InterruptedException ex) {
        }
        catch (Exception ex) {
            msgOut("Unkown Error：" + ex.getMessage());
        }
        // Reached after interruption or an unexpected error, so the transport is stopped even when
        // stoprun was not used.
        CommTrans.stop();

    } //Run end

    //结构函数
    public DzTask() {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //初始化
    private void jbInit() throws Exception {

        // Blank address and port are placeholders that init overwrites.
        CommTrans.setSrvIP("");
        CommTrans.setSrvPort(0);

        CommTrans.setLoginStr("");
        CommTrans.setPassStr("Pass");

        // Registers the adapter that routes receive events into CommTrans_CommReceive.
        CommTrans.addCommReceiveListener(new
                                         DzTask_CommTrans_commReceiveAdapter(this));
    }

    //数据转出
    //rec to sql
    //接收到消息处理
    void CommTrans_CommReceive(CommReceiveEvent e) {
        TcpCommand comm = null;
        String deliverstr = ""; //收到的透明传输返回短信
        //增加透传传返回短信
        Vector vt = CommTrans.getRecCommand();
        //处理接收数据
        for (int ii = 0; ii < vt.size(); ii++) {
            comm = (TcpCommand) vt.get(ii);
            deliverstr = comm.getDispCommand(); //去掉头尾、SP号

            msgOut(deliverstr); //输出接收内容
            String sqlStr = "insert into Sm_recv(command) values(?)"; //生成动作语句

            //执行动作语句
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement(sqlStr);
                ps.setString(1, deliverstr);
                ps.executeUpdate();
            }
            catch (Exception ie) {
                msgOut("执行失败：" + sqlStr + " [" + deliverstr + "]");
            }
            finally {
                // Closing in finally releases the statement even when the insert fails.
                if (ps != null) {
                    try {
                        ps.close();
                    }
                    catch (Exception ce) {
                    }
                }
            }
        }

    }

    public boolean isNeedAllMsg() {
        return needAllMsg;
    }

    public void setNeedAllMsg(boolean needAllMsg) {
        this.needAllMsg = needAllMsg;
        // Keeps the transport layer's debug flag in step with this one.
        if (CommTrans != null) {
            CommTrans.setNeedAll(needAllMsg);
        }
    }

} //class end
