/*
 * Stand-in for the SMS centre, for trying the program on one machine; not part of the program.
 * Run: java stubs/SmsCenter.java PORT LOGIN...
 * A client whose first line is one of the LOGINs gets "Pass", any other gets "Refused" and is
 * closed. Every line a client sends is printed with its login; every line typed here goes to all
 * logged-in clients. The link's text is GBK.
 */
import java.io.*;
import java.net.*;
import java.util.*;

public class SmsCenter {
  static final List<Writer> clients = Collections.synchronizedList(new ArrayList<Writer>());

  public static void main(String[] args) throws IOException {
    final List<String> logins = Arrays.asList(args).subList(1, args.length);
    final ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
    System.out.println("SMS centre on 127.0.0.1:" + args[0] + ", logins " + logins);
    new Thread(() -> {
      while (true) {
        try {
          Socket so = server.accept();
          new Thread(() -> serve(so, logins)).start();
        } catch (IOException e) {
          return;
        }
      }
    }).start();
    BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = console.readLine()) != null; ) {
      synchronized (clients) {
        for (Writer out : clients) {
          try {
            out.write(line + "\r\n");
            out.flush();
          } catch (IOException e) {
            System.out.println("send failed: " + e);
          }
        }
      }
    }
  }

  static void serve(Socket so, List<String> logins) {
    Writer out = null;
    try {
      BufferedReader in = new BufferedReader(new InputStreamReader(so.getInputStream(), "GBK"));
      out = new BufferedWriter(new OutputStreamWriter(so.getOutputStream(), "GBK"));
      String login = in.readLine();
      if (login == null || !logins.contains(login)) {
        System.out.println("refused login " + login);
        out.write("Refused\r\n");
        out.flush();
        so.close();
        return;
      }
      out.write("Pass\r\n");
      out.flush();
      clients.add(out);
      System.out.println(login + " logged in");
      for (String line; (line = in.readLine()) != null; ) {
        System.out.println(login + ": " + line);
      }
      System.out.println(login + " closed");
    } catch (IOException e) {
      System.out.println("link error: " + e);
    } finally {
      clients.remove(out);
    }
  }
}
