/**
 * One server, by name, with the names of the users it carries.
 */
public class Snapshot {
  private final String server;
  /**
   * The array is stored and returned as is, not copied, and an empty array means a server with no
   * users.
   */
  private final String[] users;

  public Snapshot(String server, String[] users) {
    this.server = server;
    this.users = users;
  }

  public String getServer() {
    return server;
  }

  public String[] getUsers() {
    return users;
  }
}
