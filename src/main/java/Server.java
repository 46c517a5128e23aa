/**
 * A server that users are assigned to. Servers sort by the order their compareTo gives.
 */
public interface Server extends Comparable {
  String getName();
  void assignUser(User user);
  /**
   * LoadBalancerImpl compares this count to choose a server, and ties go by compareTo order.
   */
  int getNumberOfUsers();
  User[] getUsers();
  void removeUser(User user);
}
