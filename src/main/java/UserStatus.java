/**
 * Whether a user enters or leaves.
 */
public enum UserStatus {
  /**
   * In a test description these print as enters and leaves after the user's quoted name.
   */
  USER_ENTERS, USER_LEAVES
}
