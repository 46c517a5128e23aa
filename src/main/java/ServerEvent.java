/**
 * A named server going up or down.
 */
public class ServerEvent implements Event {
  /**
   * This holds a name, not a Server, so a scenario can bring up a server that is absent from its
   * start situation.
   */
  private final String server;
  private final ServerStatus status;

  public ServerEvent(String server, ServerStatus status) {
    this.server = server;
    this.status = status;
  }

  public String getServer() {
    return server;
  }

  public ServerStatus getStatus() {
    return status;
  }
}
