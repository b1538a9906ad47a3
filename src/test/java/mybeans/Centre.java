/*
 * A loopback SMS centre for tests: the constructor binds and starts accepting on a daemon thread,
 * and each connection is served on its own thread. The first line is taken as the login; listed
 * logins get Pass and stay in clients, the rest get Refused and are closed. The shared lists are
 * Vectors because server threads write to them while tests read them.
 */
package mybeans;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: an SMS centre on loopback. It answers "Pass" to the given logins and refuses the
 * rest, records every login tried and every line received, and sends lines to all logged-in
 * clients.
 */
public class Centre extends Thread {
  public final ServerSocket server;
  public final List<String> logins = new Vector<String>();
  public final List<String> got = new Vector<String>();
  public final List<Long> gotAt = new Vector<Long>();
  final List<String> accept;
  public final List<Socket> clients = new Vector<Socket>();

  public Centre(int port, String... accept) throws Exception {
    // Port 0 binds a free port, read back through port().
    server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    this.accept = Arrays.asList(accept);
    // A daemon thread, so an accept still waiting cannot keep the JVM alive.
    setDaemon(true);
    start();
  }

  public int port() {
    return server.getLocalPort();
  }

  /**
   * Accepts until close() shuts the server socket; accept then throws and the loop ends.
   */
  public void run() {
    try {
      while (true) {
        final Socket so = server.accept();
        new Thread() {
          public void run() {
            serve(so);
          }
        }.start();
      }
    }
    catch (Exception e) {}
  }

  void serve(Socket so) {
    try {
      BufferedReader in = new BufferedReader(new InputStreamReader(so.getInputStream()));
      String login = in.readLine();
      // Recorded before the check, so refused logins count too.
      logins.add(login);
      boolean pass = accept.contains(login);
      so.getOutputStream().write((pass ? "Pass\r\n" : "Refused\r\n").getBytes());
      if (!pass) {
        so.close();
        return;
      }
      clients.add(so);
      // Reads until the client closes or drop() closes the socket.
      for (String line; (line = in.readLine()) != null; ) {
        got.add(line);
        gotAt.add(System.currentTimeMillis());
      }
    }
    catch (Exception e) {}
  }

  public void send(String line) throws Exception {
    // A snapshot array, since serve threads may add clients meanwhile.
    for (Socket so : clients.toArray(new Socket[0])) {
      Writer out = new OutputStreamWriter(so.getOutputStream());
      out.write(line + "\r\n");
      out.flush();
    }
  }

  /** Drops every client, as a centre that went away. */
  public void drop() throws Exception {
    for (Socket so : clients.toArray(new Socket[0])) {
      so.close();
    }
    clients.clear();
  }

  public void close() throws Exception {
    server.close();
    drop();
  }

  /** Waits up to 20 s for the condition. */
  public static void waitFor(BooleanSupplier cond) throws InterruptedException {
    // 200 tries of 100 ms give 20 s; if the condition is still false after that, the final assert
    // fails the test.
    for (int ii = 0; ii < 200 && !cond.getAsBoolean(); ii++) {
      Thread.sleep(100);
    }
    assertTrue(cond.getAsBoolean());
  }
}
