/**
 * A named user entering or leaving.
 */
public class UserEvent implements Event {
  /**
   * This holds a name only; firing USER_LEAVES removes that name from the checker's name-to-user
   * map, as the test checks.
   */
  private final String user;
  private final UserStatus status;

  public UserEvent(String user, UserStatus status) {
    this.user = user;
    this.status = status;
  }

  public String getUser() {
    return user;
  }

  public UserStatus getStatus() {
    return status;
  }
}
