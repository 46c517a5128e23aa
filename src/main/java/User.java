/**
 * A user, known by name. Two users are the same only when they are the same object.
 */
public class User {
  /**
   * The name is the only state; nothing here records the user's server.
   */
  private final String name;

  public User(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
