/*
 * Loads one statistics report for a service name and gateway from ItemSum joined with SmItems, and
 * exposes the results through getters. All the querying happens in the constructor. It runs four
 * T-SQL queries on the supplied connection and stores the results in package-private fields. The
 * getters only read those fields, so they return the values fixed at construction. Counts are held
 * as ints and fees as strings. The caller supplies an open connection and calls CloseConn when
 * finished.
 */
package mybeans;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SrvidData {
    /**
     * Cur fields hold the latest cumulative totals dated on or before Endtime, and New fields hold
     * the growth since the latest row dated on or before Begintime.
     */
    int NewUsernum,CurUsernum,NewDznum,CurDznum,NewQxDznum,CurQxDznum;
    /**
     * Suffixes 1, 2 and 3 hold the sums of the success, unknown and failed columns (Secc, Unk,
     * Fal) for free, order and monthly messages.
     */
    int MoNum,FreeMtnum1,OrderMtnum1,MonthMtnum1,FreeMtnum2,OrderMtnum2,MonthMtnum2,FreeMtnum3,OrderMtnum3,MonthMtnum3;
    /**
     * Fee strings come from Float.toString, so 12.5f becomes "12.5" and values of 1.0E7 or more
     * appear in E notation.
     */
    String OrderMtfee1,MonthMtfee1,OrderMtfee2,MonthMtfee2,OrderMtfee3,MonthMtfee3;
    String Gatefee;
    /**
     * Sums for the month just before Begintime, taken from the success columns only.
     */
    int LastMonum,LastFreeMtnum,LastOrderMtnum,LastMonthMtnum;
    /**
     * Borrowed from the caller and used only by the constructor and CloseConn.
     */
    Connection conn = null;

    /**
     * Runs four queries in order, each in its own try, so one failing leaves only its own fields
     * at 0 or null and the rest still run. conn is the caller's; CloseConn closes it.
     */
    public SrvidData(Connection conn,String Begintime,String Endtime,String Srvname,String Gatename) {
        this.conn = conn;

        ResultSet rs = null;
        PreparedStatement ps = null;

        //取得汇总信息


        String sqlStr = "select sum(MoNum) as MoNum,sum(OrSeccNum) as OrSeccNum,sum(OrUnkNum) as OrUnkNum,sum(OrFalNum) as OrFalNum," +
                "sum(OrSeccFee) as OrSeccFee,sum(OrUnkFee) as OrUnkFee,sum(OrFalFee) as OrFalFee," +
                "sum(MnSeccNum) as MnSeccNum,sum(MnUnkNum) as MnUnkNum,sum(MnFalNum) as MnFalNum," +
                "sum(MnSeccFee) as MnSeccFee,sum(MnUnkFee) as MnUnkFee,sum(MnFalFee) as MnFalFee," +
                "sum(FreeSeccNum) as FreeSeccNum,sum(FreeUnkNum) as FreeUnkNum,sum(FreeFalNum) as FreeFalNum,sum(SrvFee) as SrvFee " +
                "FROM ItemSum INNER JOIN SmItems ON ItemSum.Itemid = SmItems.ItemId " +
                "where SmItems.statname=? and sumdate>=? and sumdate<=? and ItemSum.gatename=?";
        // Begintime and Endtime are bound as strings and both bounds are inclusive, so rows dated
        // on either end are counted.
        try {
            ps = conn.prepareStatement(sqlStr);
            ps.setString(1, Srvname);
            ps.setString(2, Begintime);
            ps.setString(3, Endtime);
            ps.setString(4, Gatename);
            rs = ps.executeQuery();
            // An aggregate without GROUP BY returns one row. When nothing matches, each sum is
            // NULL, which getInt reads as 0 and getFloat as 0.0, giving the fee string "0.0".
            rs.next();
            this.MoNum = rs.getInt("MoNum");
            this.OrderMtnum1 = rs.getInt("OrSeccNum");
            this.OrderMtnum2 = rs.getInt("OrUnkNum");
            this.OrderMtnum3 = rs.getInt("OrFalNum");
            this.OrderMtfee1 = Float.toString(rs.getFloat("OrSeccFee"));
            this.OrderMtfee2 = Float.toString(rs.getFloat("OrUnkFee"));
            this.OrderMtfee3 = Float.toString(rs.getFloat("OrFalFee"));
            this.MonthMtnum1 = rs.getInt("MnSeccNum");
            this.MonthMtnum2 = rs.getInt("MnUnkNum");
            this.MonthMtnum3 = rs.getInt("MnFalNum");
            this.MonthMtfee1 = Float.toString(rs.getFloat("MnSeccFee"));
            this.MonthMtfee2 = Float.toString(rs.getFloat("MnUnkFee"));
            this.MonthMtfee3 = Float.toString(rs.getFloat("MnFalFee"));
            this.FreeMtnum1 = rs.getInt("FreeSeccNum");
            this.FreeMtnum2 = rs.getInt("FreeUnkNum");
            this.FreeMtnum3 = rs.getInt("FreeFalNum");
            this.Gatefee = Float.toString(rs.getFloat("SrvFee"));

            rs.close();
        }
        catch (Exception e) {
            ;
        }
        // The close sits outside the try, so the statement is released even after a failed query
        // before ps is reused for the next one.
        try { ps.close(); } catch (Exception e) { ;}
        //取得本月最后日期的累计用户数
        sqlStr = "select top 1 CurUserNum,CurDzNum,CurQxdzNum FROM ItemSum INNER JOIN SmItems ON ItemSum.Itemid = SmItems.ItemId " +
                    "where SmItems.statname=? and sumdate<=? and ItemSum.gatename=? order by sumdate desc";
        try {
            ps = conn.prepareStatement(sqlStr);
            ps.setString(1, Srvname);
            ps.setString(2, Endtime);
            ps.setString(3, Gatename);
            rs = ps.executeQuery();
            // If no row is dated on or before Endtime, next() returns false and the following
            // getInt throws, leaving the Cur fields at 0.
            rs.next();
            this.CurUsernum = rs.getInt("CurUserNum");
            this.CurDznum = rs.getInt("CurDzNum");
            this.CurQxDznum = rs.getInt("CurQxdzNum");
            rs.close();
        }
        catch (Exception e) { ;}
        try { ps.close(); } catch (Exception e) { ;}

         //取得上月最后日期的累计用户数
        sqlStr = "select top 1 CurUserNum,CurDzNum,CurQxdzNum FROM ItemSum INNER JOIN SmItems ON ItemSum.Itemid = SmItems.ItemId " +
                    "where SmItems.statname=? and sumdate<=? and ItemSum.gatename=? order by sumdate desc";
        // This query must run after the previous one, because the New fields subtract this
        // baseline from the Cur values set there.
        try {
            ps = conn.prepareStatement(sqlStr);
            ps.setString(1, Srvname);
            ps.setString(2, Begintime);
            ps.setString(3, Gatename);
            rs = ps.executeQuery();
            rs.next();
            // For example, CurUserNum of 1200 at Endtime and 1000 at the latest row up to
            // Begintime gives NewUsernum 200. A row dated exactly on Begintime serves as the
            // baseline.
            this.NewUsernum = this.CurUsernum - rs.getInt("CurUserNum");
            this.NewDznum = this.CurDznum - rs.getInt("CurDzNum");
            this.NewQxDznum = this.CurQxDznum - rs.getInt("CurQxdzNum");
            rs.close();
        }
        catch (Exception e) { ;}
        try { ps.close(); } catch (Exception e) { ;}

        //取得末月同期数据
        sqlStr = "select sum(MoNum) as MoNum,sum(FreeSeccNum) as FreeSeccNum,sum(OrSeccNum) as OrSeccNum, sum(MnSeccNum) as MnSeccNum " +
                    "FROM ItemSum INNER JOIN SmItems ON ItemSum.Itemid = SmItems.ItemId " +
                    "where SmItems.statname=? and sumdate>=DATEADD(Month, -1, CAST(? AS datetime)) and sumdate<?" +
                    " and ItemSum.gatename=?";
        // The window starts one month before Begintime (DATEADD on the cast string) and stops just
        // before Begintime, which is bound twice, once for each bound.
        try {
            ps = conn.prepareStatement(sqlStr);
            ps.setString(1, Srvname);
            ps.setString(2, Begintime);
            ps.setString(3, Begintime);
            ps.setString(4, Gatename);
            rs = ps.executeQuery();
            rs.next();
            this.LastMonum = rs.getInt("MoNum");
            this.LastFreeMtnum = rs.getInt("FreeSeccNum");
            this.LastOrderMtnum = rs.getInt("OrSeccNum");
            this.LastMonthMtnum = rs.getInt("MnSeccNum");
            rs.close();
        }
        catch (Exception e) { ;}
        try { ps.close(); } catch (Exception e) { ;}

    }
     /**
      * Getters only return fields set in the constructor and recompute nothing.
      */
     public int getCurdznum() {
        return CurDznum;
    }
    public int getCurqxdznum() {
        return CurQxDznum;
    }
    public int getCurusernum() {
        return CurUsernum;
    }
   	/**
   	 * The free, order and monthly getters map succ, unk and fal to suffixes 1, 2 and 3.
   	 */
   	public int getFreesuccnum() {
        return FreeMtnum1;
    }
    public int getFreeunknum() {
        return FreeMtnum2;
    }
     public int getFreefalnum() {
        return FreeMtnum3;
    }
  	public String getGatefee() {
        return Gatefee;
    }
     public int getLastfreenum() {
        return LastFreeMtnum;
    }
    public int getLastmonthnum() {
        return LastMonthMtnum;
    }
    public int getLastmonum() {
        return LastMonum;
    }
    public int getLastordernum() {
        return LastOrderMtnum;
    }
	public String getMonthsuccfee() {
        return MonthMtfee1;
    }

    public String getMonthunkfee() {
        return MonthMtfee2;
    }

   	public String getMonthfalfee() {
        return MonthMtfee3;
    }

    public int getMonthsuccnum() {
        return MonthMtnum1;
    }

    public int getMonthunknum() {
        return MonthMtnum2;
    }

    public int getMonthfalnum() {
        return MonthMtnum3;
    }
      public int getMonum() {
        return MoNum;
    }
     public int getNewdznum() {
        return NewDznum;
    }
    public int getNewqxdznum() {
        return NewQxDznum;
    }
     public int getNewusernum() {
        return NewUsernum;
    }
     public String getOrdersuccfee() {
        return OrderMtfee1;
    }

    public String getOrderunkfee() {
        return OrderMtfee2;
    }

   	public String getOrderfalfee() {
        return OrderMtfee3;
    }

   	public int getOrdersuccnum() {
        return OrderMtnum1;
    }

     public int getOrderunknum() {
        return OrderMtnum2;
    }

     public int getOrderfalnum() {
        return OrderMtnum3;
    }
   /**
    * Closes the caller's connection and drops any failure. The fields stay readable afterwards,
    * but no further query can run on this connection.
    */
   public void CloseConn() {
        try { conn.close(); }
        catch (Exception e) {
      ;
        }
    }

}
