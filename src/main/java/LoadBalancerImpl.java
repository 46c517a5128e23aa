/*
 * Keeps the servers that are up in a set sorted by their compareTo and sends each user to the one
 * carrying the fewest users. serverUp and serverDown change that set. serverDown then passes each
 * of the downed server's users back through assignUser, which scans the set afresh each time, so
 * every user placed raises a count that the next one sees.
 */
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Each user goes to the active server with the fewest users; on a tie, to the first in the order
 * the servers' compareTo gives. A user who enters while no server is up is dropped.
 */
public class LoadBalancerImpl implements LoadBalancer {
  /**
   * A server whose compareTo gives 0 against one already held is treated as a duplicate, and
   * adding it has no effect.
   */
  private final SortedSet activeServers = new TreeSet();

  /**
   * The server keeps the users it already carries.
   */
  public void serverUp(Server server) {
    activeServers.add(server);
  }

  /**
   * The server's users are assigned again one by one, in the order getUsers gives them.
   */
  public void serverDown(Server server) {
    // This runs before the reassignment so that none of the server's users can be placed back on
    // it.
    activeServers.remove(server);
    User[] users = server.getUsers();
    for (int i = 0; i < users.length; i++) {
      assignUser(users[i]);
    }
  }

  public void assignUser(User user) {
    Server leastLoaded = null;
    for (Iterator it = activeServers.iterator(); it.hasNext();) {
      Server server = (Server) it.next();
      // Strict less-than keeps the earlier server on a tie: counts 2, 1, 1 in set order pick the
      // second.
      if (leastLoaded == null
          || server.getNumberOfUsers() < leastLoaded.getNumberOfUsers()) {
        leastLoaded = server;
      }
    }
    if (leastLoaded != null) {
      leastLoaded.assignUser(user);
    }
  }

  /**
   * Returns a new array, empty when no server is up.
   */
  public Server[] getActiveServers() {
    return (Server[]) activeServers.toArray(new Server[activeServers.size()]);
  }
}
