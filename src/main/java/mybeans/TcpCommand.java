package mybeans;

/**
 * One line to or from the SMS centre.
 */
public class TcpCommand {
  private String command = "";

  public TcpCommand(String command) {
    this.command = command;
  }

  public String getCommand() {
    return command;
  }

  /**
   * The same text without surrounding whitespace.
   */
  public String getDispCommand() {
    return command.trim();
  }
}
