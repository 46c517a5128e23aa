/**
 * Spreads users over the servers that are up.
 */
public interface LoadBalancer {
  void serverUp(Server server);
  void serverDown(Server server);
  void assignUser(User user);
  /**
   * In LoadBalancerImpl this gives a fresh array in the servers' sort order.
   */
  Server[] getActiveServers();
}
