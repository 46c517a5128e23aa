/**
 * Whether a server is up or down.
 */
public enum ServerStatus {
  SERVER_UP, SERVER_DOWN;

  /**
   * Exactly one of isUp and isDown holds for each constant.
   */
  public boolean isUp() {
    return this == SERVER_UP;
  }

  public boolean isDown() {
    return this == SERVER_DOWN;
  }
}
