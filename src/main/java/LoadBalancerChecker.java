/*
 * Runs a fixed table of load-balancer scenarios, each against a new LoadBalancerImpl, and reports
 * mismatches as printed lines and as boolean results. For each scenario, setUpStartSituation
 * builds servers and users and hands the servers to the balancer. fireEvents then replays the
 * scenario's events in order. checkEndSituation compares the balancer's active servers with the
 * expected snapshots. Two maps keyed by name are created per scenario and passed through all three
 * steps; they hold the very objects the checker made, so the end check can demand that the
 * balancer reports those same instances. The Tester.Testable methods expose the same table by
 * index.
 */
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import nl.moj.model.Tester;
import nl.moj.test.AbstractTestable;

public class LoadBalancerChecker
    extends AbstractTestable
    implements Tester.Testable {

  private static final String NAME_AL =      "Al";
  private static final String NAME_BERT =    "Bert";
  private static final String NAME_CHUNG =   "Chung";
  private static final String NAME_DESIREE = "Desiree";
  private static final String NAME_ERICA =   "Erica";
  private static final String NAME_FERDY =   "Ferdy";
  private static final String NAME_GREG =    "Greg";
  private static final String NAME_HYACINTH ="Hyacinth";
  private static final String NAME_INGMAR =  "Ingmar";
  private static final String NAME_JEROME =  "Jerome";
  private static final String SERVER_I =  "IntelZapper";
  private static final String SERVER_T =  "TRANSLTR";
  private static final String SERVER_B =  "Big Blue";
  private static final String SERVER_H =  "HAL";
  private static final String SERVER_C =  "Cryon";

    /**
     * Each case gives a name, the servers and their users at the start, the events to replay in
     * order, and the servers expected to be active at the end with their users. The end check
     * tests membership only, so the user order within an expected snapshot does not matter. An
     * empty end array means the balancer must report no active servers at all, as after the only
     * server goes down. For example, in the two-server linear case, five entering users are
     * expected to split three and two: Erica, Greg and Ingmar on IntelZapper, and Al and Desiree
     * on TRANSLTR.
     */
    private static final LoadBalancerTestCase testCases[] =
    {
    new LoadBalancerTestCase(
        "No server available",
        new Snapshot[] {  },
        new Event[]
        {
        new UserEvent("Hyacinth", UserStatus.USER_ENTERS)
        },
        new Snapshot[]
        {
        }
        ),
    new LoadBalancerTestCase(
        "One server, linear assignment",
        new Snapshot[]
        {
        new Snapshot("HAL", new String[]{})
        },
        new Event[]
        {
        new UserEvent("Erica", UserStatus.USER_ENTERS),
        new UserEvent("Al", UserStatus.USER_ENTERS),
        new UserEvent("Greg", UserStatus.USER_ENTERS),
        new UserEvent("Desiree", UserStatus.USER_ENTERS),
        },
        new Snapshot[]
        {
        new Snapshot("HAL", new String[]{
                     "Erica", "Al", "Greg", "Desiree"})
        }
    ),
    new LoadBalancerTestCase(
        "One server, lots of users, then crash",
        new Snapshot[]
        {
        new Snapshot("Cryon", new String[]{})
        },
        new Event[]
        {
        new UserEvent("Erica", UserStatus.USER_ENTERS),
        new UserEvent("Al", UserStatus.USER_ENTERS),
        new UserEvent("Greg", UserStatus.USER_ENTERS),
        new UserEvent("Desiree", UserStatus.USER_ENTERS),
        new ServerEvent("Cryon", ServerStatus.SERVER_DOWN),
        },
        new Snapshot[]
        {
        }
    ),
    new LoadBalancerTestCase(
        "Two servers, linear assignment",
        new Snapshot[]
        {
        new Snapshot("IntelZapper", new String[]{}),
        new Snapshot("TRANSLTR", new String[]{}),
        },
        new Event[]
        {
        new UserEvent("Erica", UserStatus.USER_ENTERS),
        new UserEvent("Al", UserStatus.USER_ENTERS),
        new UserEvent("Greg", UserStatus.USER_ENTERS),
        new UserEvent("Desiree", UserStatus.USER_ENTERS),
        new UserEvent("Ingmar", UserStatus.USER_ENTERS),
        },
        new Snapshot[]
        {
        new Snapshot("IntelZapper", new String[] {
                     "Erica", "Greg", "Ingmar"
                     }),
        new Snapshot("TRANSLTR", new String[] {
                     "Al", "Desiree"
                     })
        }
        ),

    new LoadBalancerTestCase(
        "Three servers, one crash",
        new Snapshot[]
        {
        new Snapshot("IntelZapper", new String[]{}),
        new Snapshot("TRANSLTR", new String[]{}),
        new Snapshot("Cryon", new String[]{}),
        },
        new Event[]
        {
        new UserEvent("Erica", UserStatus.USER_ENTERS),
        new UserEvent("Al", UserStatus.USER_ENTERS),
        new UserEvent("Greg", UserStatus.USER_ENTERS),
        new UserEvent("Desiree", UserStatus.USER_ENTERS),
        new UserEvent("Ingmar", UserStatus.USER_ENTERS),
        new ServerEvent("Cryon", ServerStatus.SERVER_DOWN),
        new ServerEvent("HAL", ServerStatus.SERVER_UP),
        new UserEvent("Hyacinth", UserStatus.USER_ENTERS),
        },
        new Snapshot[]
        {
        new Snapshot("IntelZapper", new String[]{
                     "Al", "Ingmar", "Desiree"
                     }),
        new Snapshot("TRANSLTR", new String[]{
                     "Greg", "Erica"
                     }),
        new Snapshot("HAL", new String[]{
                     "Hyacinth"
                     }),
        }
        ),
    new LoadBalancerTestCase(
        "Three loaded servers, new users",
        new Snapshot[]
        {
        new Snapshot("IntelZapper", new String[]{
                     "Erica", "Al", "Bert"
                     }),
        new Snapshot("Big Blue", new String[]{
                     "Greg", "Hyacinth"
                     }),
        new Snapshot("Cryon", new String[]{
                     "Ingmar"
                     }),
        },
        new Event[]
        {
        new UserEvent("Desiree", UserStatus.USER_ENTERS),
        new UserEvent("Chung", UserStatus.USER_ENTERS),
        new UserEvent("Jerome", UserStatus.USER_ENTERS),
        new UserEvent("Ferdy", UserStatus.USER_ENTERS),
        },
        new Snapshot[]
        {
        new Snapshot("IntelZapper", new String[]{
                     "Erica", "Al", "Bert"
                     }),
        new Snapshot("Big Blue", new String[]{
                     "Greg", "Hyacinth", "Chung", "Ferdy"
                     }),
        new Snapshot("Cryon", new String[]{
                     "Ingmar", "Desiree", "Jerome"
                     }),
        }
        ),
    new LoadBalancerTestCase(
        "Three loaded servers, crash",
        new Snapshot[]
        {
        new Snapshot("IntelZapper", new String[]{
                     "Erica", "Al", "Bert"
                     }),
        new Snapshot("Big Blue", new String[]{
                     "Greg", "Hyacinth"
                     }),
        new Snapshot("Cryon", new String[]{
                     "Ingmar"
                     }),
        },
        new Event[]
        {
        new ServerEvent("IntelZapper", ServerStatus.SERVER_DOWN),
        },
        new Snapshot[]
        {
        new Snapshot("Big Blue", new String[]{
                     "Greg", "Hyacinth", "Al"
                     }),
        new Snapshot("Cryon", new String[]{
                     "Ingmar", "Erica", "Bert"
                     }),
        }
        ),
    new LoadBalancerTestCase(
        "One server, crash, users rejected, server up, users served",
        new Snapshot[]
        {
        new Snapshot("IntelZapper", new String[]{}),
        },
        new Event[]
        {
        new ServerEvent("IntelZapper", ServerStatus.SERVER_DOWN),
        new UserEvent("Erica", UserStatus.USER_ENTERS),
        new UserEvent("Al", UserStatus.USER_ENTERS),
        new ServerEvent("IntelZapper", ServerStatus.SERVER_UP),
        new UserEvent("Jerome", UserStatus.USER_ENTERS),
        new UserEvent("Ferdy", UserStatus.USER_ENTERS),
        },
        new Snapshot[]
        {
        new Snapshot("IntelZapper", new String[]{
                     "Jerome", "Ferdy"
                     }),
        }
        ),
    new LoadBalancerTestCase(
        "Four servers, several crashes, ongoing traffic",
        new Snapshot[]
        {
        new Snapshot("IntelZapper", new String[]{}),
        new Snapshot("TRANSLTR", new String[]{}),
        new Snapshot("Big Blue", new String[]{}),
        new Snapshot("HAL", new String[]{}),
        },
        new Event[]
        {
        new UserEvent("Ferdy", UserStatus.USER_ENTERS),
        new ServerEvent("HAL", ServerStatus.SERVER_DOWN),
        new UserEvent("Jerome", UserStatus.USER_ENTERS),
        new ServerEvent("Big Blue", ServerStatus.SERVER_DOWN),
        new UserEvent("Chung", UserStatus.USER_ENTERS),
        new ServerEvent("TRANSLTR", ServerStatus.SERVER_DOWN),
        new UserEvent("Desiree", UserStatus.USER_ENTERS),
        },
        new Snapshot[]
        {
        new Snapshot("IntelZapper", new String[]{
                     "Ferdy", "Chung", "Jerome", "Desiree"
                     }),
        }
        ),
    new LoadBalancerTestCase(
        "Four servers, heavy crash",
        new Snapshot[]
        {
        new Snapshot("IntelZapper", new String[]{
                     "Ferdy", "Jerome", "Chung", "Desiree",
                     "Erica", "Al"
                     }),
        new Snapshot("TRANSLTR", new String[]{}),
        new Snapshot("Big Blue", new String[]{}),
        new Snapshot("HAL", new String[]{}),
        },
        new Event[]
        {
        new ServerEvent("IntelZapper", ServerStatus.SERVER_DOWN),
        },
        new Snapshot[]
        {
        new Snapshot("TRANSLTR", new String[]{
                     "Chung", "Al"
                     }),
        new Snapshot("Big Blue", new String[]{
                     "Ferdy", "Desiree"
                     }),
        new Snapshot("HAL", new String[]{
                     "Jerome", "Erica"
                     }),
        }
        ),
  };


  public static void main(String[] args) {
    // Runs every case, but the per-case booleans are not gathered here, so failures surface only
    // as printed lines.
    new LoadBalancerChecker().doTest();
  }
  public void doTest() {
    for (int i = 0; i < testCases.length; i++) {
      // Each call builds its own maps and balancer, so nothing carries over between cases except
      // the static id counter in ServerImpl.
      doTest(testCases[i]);
    }
  }
  public boolean doTest(LoadBalancerTestCase testCase) {
    boolean returnValue = true;
    Snapshot[] startSituation = testCase.getStartSituation();
    Event[] events = testCase.getEvents();
    Snapshot[] endSituation = testCase.getEndSituation();
    // Keyed by name with String ordering; putting a name again replaces the earlier object, so
    // each map holds the latest object made for that name.
    Map serversByName = new TreeMap();
    Map usersByName = new TreeMap();
    // A fresh balancer per case keeps one case's leftover servers or users from affecting the
    // next.
    LoadBalancerImpl balancer = new LoadBalancerImpl();
    setUpStartSituation(balancer, startSituation, serversByName, usersByName);
    fireEvents(balancer, events, serversByName, usersByName);
    // The result is the literal OK on success, otherwise the text of the first problem found.
    String result = checkEndSituation(balancer, endSituation,
                                      serversByName, usersByName);
    if (!result.equals("OK")) {
      System.out.println(testCase.getName() + " error: " + result);
      returnValue = false;
    }
    return returnValue;
  }
  public void setUpStartSituation(LoadBalancer balancer,
                                  Snapshot[] snapshots,
                                  Map serversByName,
                                  Map usersByName) {
    // Each snapshot becomes a new server that is marked up, and its users are assigned directly on
    // the server object. This gives the balancer an already loaded server, as the loaded-server
    // cases require, for example IntelZapper starting with three users and Cryon with one.
    for (int i = 0; i < snapshots.length; i++) {
      Server server = new ServerImpl(snapshots[i].getServer(),
                                     ServerStatus.SERVER_UP);
      serversByName.put(server.getName(), server);
      String[] users = snapshots[i].getUsers();
      for (int j = 0; j < users.length; j++) {
        User user = new User(users[j]);
        usersByName.put(user.getName(), user);
        server.assignUser(user);
      }
      // The server is handed over only after its users are attached, so the balancer sees its full
      // starting load when it first receives it.
      balancer.serverUp(server);
    }
  }

  public void fireEvents(LoadBalancer balancer,
                         Event[] events,
                         Map serversByName,
                         Map usersByName) {
    // Events run in array order, and the order changes the outcome. In the case where the only
    // server crashes first, Erica and Al enter while no server is up and must end on no server,
    // while Jerome and Ferdy enter after it comes back and must end on it.
    for (int i = 0; i < events.length; i++) {
      Event event = events[i];

      if (event instanceof ServerEvent) {
        ServerEvent serverEvent = (ServerEvent) event;
        ServerStatus status = serverEvent.getStatus();
        // SERVER_UP always builds a new server object, even for a name that went down earlier, and
        // replaces any map entry of that name. The end check then requires the balancer to report
        // this new instance.
        if (status == ServerStatus.SERVER_UP){
          Server server = new ServerImpl(serverEvent.getServer(), status);
          serversByName.put(server.getName(), server);
          balancer.serverUp(server);
        }
        if (status == ServerStatus.SERVER_DOWN) {
          // SERVER_DOWN looks the server up by name and drops it from the map before telling the
          // balancer. An expected end snapshot that names a downed server, unless it came up
          // again, therefore fails as a TEST ERROR.
          Server server = (Server) serversByName.get(serverEvent.getServer());
          serversByName.remove(server.getName());
          balancer.serverDown(server);
        }
      }
      if (event instanceof UserEvent) {
        UserEvent userEvent = (UserEvent) event;
        UserStatus status = userEvent.getStatus();
        if (status == UserStatus.USER_ENTERS) {
          // Each entering user is a new object, registered by name before the balancer places it;
          // entering with a name already used replaces the registered object.
          User user = new User(userEvent.getUser());
          usersByName.put(user.getName(), user);
          balancer.assignUser(user);
        }
        if (status == UserStatus.USER_LEAVES) {
          // The leaving user is removed from every server the checker has registered, by calling
          // removeUser on each server directly rather than through the balancer; the name is then
          // forgotten.
          User user = (User) usersByName.get(userEvent.getUser());
          for (Server server : (Collection<Server>) serversByName.values()) {
            server.removeUser(user);
          }
          usersByName.remove(user.getName());
        }
      }
    }
  }

  protected Map convertServersToMap(Server[] servers) {
    // Keying by name makes lookup independent of the order the balancer returns its servers in;
    // with duplicate names the last one wins.
    Map map = new TreeMap();
    for (int i = 0; i < servers.length; i++) {
      map.put(servers[i].getName(), servers[i]);
    }
    return map;
  }
  protected Map convertUsersToMap(User[] users) {
    // Same name-keyed lookup for users, so the order in which a server lists its users is never
    // compared.
    Map map = new TreeMap();
    for (int i = 0; i < users.length; i++) {
      map.put(users[i].getName(), users[i]);
    }
    return map;
  }

  public String checkEndSituation(LoadBalancer balancer,
                                  Snapshot[] snapshots,
                                  Map serversByName,
                                  Map usersByName) {
    // The null check has to come first, because the conversion below reads the array's length.
    if (balancer.getActiveServers() == null) {
      return "Active servers == null";
    }
    Map balancerServers = convertServersToMap(balancer.getActiveServers());

    // Provided the returned names are distinct, equal counts plus every expected name being found
    // means the balancer reports no extra active servers.
    if (balancer.getActiveServers().length != snapshots.length) {
      return "The number of servers is incorrect";
    }
    for (int i = 0; i < snapshots.length; i++) {
      String serverName = snapshots[i].getServer();
      // The name is resolved against the checker's own map first. A miss there means the test data
      // names a server that was never created or was already taken down, not a balancer fault.
      Server authenticServer = (Server) serversByName.get(serverName);
      if (authenticServer == null) {
        return "TEST ERROR -- The authentic server "
               + serverName
               + " is not available";
      }
      Server balancerServer = (Server) balancerServers.get(serverName);
      if (balancerServer == null) {
        return "The loadbalancer server "
               + serverName
               + " is not available";
      }
      // Identity comparison is used here because ServerImpl.equals matches by name alone. A server
      // the balancer built itself with the same name would pass equals but fail this check.
      if (balancerServer != authenticServer) {
        return "FRAUD -- the loadbalancer server "
               + serverName
               + " has been created outside the scope of the test method";
      }
      String[] users = snapshots[i].getUsers();
      Map balancerUsers = convertUsersToMap(balancerServer.getUsers());
      // The same count-then-membership reasoning as for servers: with distinct user names, equal
      // counts plus every expected user found means the server holds no extra users.
      if (balancerServer.getUsers().length != users.length) {
        return "The number of users for "
               + serverName
               + " is incorrect";
      }
      for (int j = 0; j < users.length; j++) {
        String userName = users[j];
        // A miss in usersByName means the expected user never entered or has left, which points at
        // the test data rather than the balancer.
        User authenticUser = (User) usersByName.get(userName);
        if (authenticUser == null) {
          return "TEST ERROR -- The authentic user "
                 + userName
                 + " for server "
                 + serverName
                 + " is not available";
        }
        User balancerUser = (User) balancerUsers.get(userName);
        if (balancerUser == null) {
          return "The loadbalancer user "
                 + userName
                 + " for server "
                 + serverName
                 + " is not available";
        }
        // Identity again, so a user recreated by the balancer under the same name is rejected even
        // if User compares equal by name.
        if (balancerUser != authenticUser) {
          return "FRAUD -- the user "
                 + userName
                 + " for server "
                 + serverName
                 + " has been created outside the scope of the test method";
        }
      }
    }
    return "OK";
  }

  /* (non-Javadoc)
   * @see nl.moj.model.Tester.Testable#getTestCount()
   */
  public int getTestCount() {
    // Valid indexes for the methods below run from zero to one less than this count; any other
    // index throws ArrayIndexOutOfBoundsException.
    return testCases.length;
  }
  /* (non-Javadoc)
   * @see nl.moj.model.Tester.Testable#getTestName(int)
   */
  public String getTestName(int index) {
    return testCases[index].getName();
  }
  /* (non-Javadoc)
   * @see nl.moj.model.Tester.Testable#getTestDescription(int)
   */
  public String getTestDescription(int index) {
    // The description text is the one built once when the case was constructed.
    return testCases[index].getDescription();
  }

  /* (non-Javadoc)
   * @see nl.moj.model.Tester.Testable#performTest(int)
   */
  public boolean performTest(int index) throws Throwable {
    // Runs the same per-case check as the console path, so a mismatch also prints a line.
    // Exceptions thrown by the balancer propagate to the caller.
    return doTest(testCases[index]);
  }
}
