/*
 * Checks the bean classes one at a time: GB and Big5 conversion from table files, the SrvidData
 * sums over an H2 schema, number padding, Big5 reading in SndTask, LogRec's day file, and
 * SndThread's resending. Tests that touch files run in target/ and read tables and the schema from
 * the project root. The last test feeds a SndThread hand-made writers instead of a socket, to show
 * that a line that fails to write is kept and sent on the next writer.
 */
package mybeans;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.h2.tools.RunScript;
import org.junit.Test;

import AlnoTix.SndTask;

import static mybeans.Centre.waitFor;
import static org.junit.Assert.*;

/**
 * The bean library, and the link's rules that the tasks rest on. Runs in target/ with the
 * default charset GBK.
 */
public class BeansTest {

  @Test
  public void gbBig5ConvertsBothWays() throws Exception {
    GB_BIG5 conv = new GB_BIG5();
    conv.setGBToBIG5FileName("../GBToBIG5.txt");
    conv.setBIG5ToGBFileName("../BIG5ToGB.txt");
    String big5 = conv.GBToBIG5("简体中文 ok");
    // The result holds Big5 bytes as default-charset text, so its bytes are compared with the Big5
    // encoding.
    assertArrayEquals("簡體中文 ok".getBytes("Big5"), big5.getBytes());
    assertEquals("简体中文 ok", conv.BIG5ToGB(big5));
    // a pair whose high byte is under 0xA1 has no place in the table
    assertEquals("", conv.GBToBIG5(new String(new byte[] {(byte) 0x81, (byte) 0x80})));
  }

  @Test
  public void srvidDataTotalsOneServiceAndGateway() throws Exception {
    Connection conn = DriverManager.getConnection("jdbc:h2:mem:srvid;MODE=MSSQLServer");
    RunScript.execute(conn, new FileReader("../schema.sql"));
    conn.createStatement().execute("insert into SmItems values (1, 'news'), (2, 'other')");
    conn.createStatement().execute(
        "insert into ItemSum (Itemid, sumdate, gatename, MoNum, OrSeccNum, OrSeccFee, SrvFee, CurUserNum) values"
        + " (1, '2025-12-01', 'gw', 40, 40, 40, 40, 900), (1, '2026-01-01', 'gw', 50, 50, 50, 50, 1000),"
        + " (1, '2026-01-10', 'gw', 5, 2, 1.5, 0.5, 1100), (1, '2026-01-20', 'gw', 7, 3, 2.25, 0.25, 1200),"
        + " (1, '2026-01-15', 'gx', 90, 90, 90, 90, 9000), (2, '2026-01-15', 'gw', 80, 80, 80, 80, 8000)");
    // Only item news (1) on gateway gw from 01-05 to 01-31 counts, so the 01-10 and 01-20 rows
    // give MoNum 5+7=12, OrSecc 2+3=5, fee 1.5+2.25=3.75 and gate fee 0.5+0.25=0.75; the gx and
    // item 2 rows are excluded. The latest CurUserNum is 1200, and 200 is 1200 less the 1000 of
    // the last row before Begintime. Lastmonum takes the 01-01 row's 50, while the 12-01 row falls
    // outside that month.
    SrvidData data = new SrvidData(conn, "2026-01-05", "2026-01-31", "news", "gw");
    assertEquals(12, data.getMonum());
    assertEquals(5, data.getOrdersuccnum());
    assertEquals("3.75", data.getOrdersuccfee());
    assertEquals("0.0", data.getMonthsuccfee());
    assertEquals(1200, data.getCurusernum());
    assertEquals(200, data.getNewusernum());
    assertEquals("0.75", data.getGatefee());
    // the month before Begintime, up to and not including it
    assertEquals(50, data.getLastmonum());
    data.CloseConn();
    assertTrue(conn.isClosed());
  }

  @Test
  public void getSizeStrPadsAndCuts() {
    // Short numbers get leading zeros; long ones keep their leading digits, so 123456 cut to 3
    // gives "123".
    assertEquals("00042", MyFuncs.getSizeStr(42, 5));
    assertEquals("123", MyFuncs.getSizeStr(123456L, 3));
  }

  @Test
  public void getStrReadsBig5() throws Exception {
    // ISO8859-1 holds each Big5 byte as one char, and getStr reads those bytes back as Big5.
    assertEquals("簡體", new SndTask().getStr(new String("簡體".getBytes("Big5"), "ISO8859-1")));
  }

  @Test
  public void dayFileIsAppendedThisYearAndOverwrittenFromAnother() throws Exception {
    // A temp folder keeps the real log folder untouched.
    File dir = Files.createTempDirectory("log").toFile();
    File day = new File(dir, new SimpleDateFormat("MMdd").format(new Date()) + ".log");
    for (boolean thisYear : new boolean[] {true, false}) {
      Files.write(day.toPath(), "old\r\n".getBytes());
      if (!thisYear) {
        // 400 days back puts the file's last change in another year, so AddLine overwrites it
        // instead of appending.
        day.setLastModified(System.currentTimeMillis() - 400L * 24 * 3600 * 1000);
      }
      LogRec rec = new LogRec();
      rec.setLogPath(dir.getPath() + "/");
      rec.AddLine("new");
      String text = new String(Files.readAllBytes(day.toPath()));
      assertEquals(thisYear, text.startsWith("old\r\n"));
      assertTrue(text.endsWith("】：new\r\n"));
    }
  }

  @Test
  public void aFailedSendIsSentAgainOnTheNextWriter() throws Exception {
    // Starts with no unsend.dat left over.
    new File("unsend.dat").delete();
    TcpTransmit link = new TcpTransmit();
    link.setMaxNumPerSec(10);
    // Assigned to the link as well, so link methods that use sndThread reach this one.
    SndThread snd = link.sndThread = new SndThread(link);
    snd.start();
    // A writer that always throws stands for a dropped link.
    snd.connected(new BufferedWriter(new Writer() {
      public void write(char[] cbuf, int off, int len) throws IOException {
        throw new IOException("link down");
      }
      public void flush() {}
      public void close() {}
    }));
    snd.SendCommand("again");
    // After the failed write the writer is cleared and the line stays queued.
    waitFor(() -> snd.out == null && snd.getSndVectorSize() == 1);
    StringWriter next = new StringWriter();
    snd.connected(new BufferedWriter(next));
    // The kept line goes out on the new writer, ending in \r\n.
    waitFor(() -> next.toString().equals("again\r\n"));
    snd.stoprun();
    snd.join();
  }
}
