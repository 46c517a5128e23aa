/*
 * Drives LoadBalancerChecker through its main, through the host-style indexed calls, and through
 * the steps of a single scenario. For one scenario, setUpStartSituation fills the balancer and two
 * name maps, fireEvents applies events, and checkEndSituation compares the balancer with the
 * expected snapshots, returning "OK" or a reason. Every step takes the same two maps, so a test
 * builds them once and passes them through. Output is checked by capturing System.out around a
 * call.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class LoadBalancerCheckerTest {

  /**
   * JUnit makes a new instance for each test method, so every test gets a fresh checker.
   */
  private final LoadBalancerChecker checker = new LoadBalancerChecker();

  /**
   * System.out is restored in finally, so an action that throws still leaves later output going to
   * the console.
   */
  private static String printedBy(Runnable action) {
    PrintStream original = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Autoflush pushes each println into the buffer before out.toString reads it.
    System.setOut(new PrintStream(out, true));
    try {
      action.run();
    } finally {
      System.setOut(original);
    }
    return out.toString();
  }

  /**
   * With no arguments this gives an empty array, which stands for an end state with no active
   * servers.
   */
  private static Snapshot[] servers(Snapshot... snapshots) {
    return snapshots;
  }

  private static Snapshot server(String name, String... users) {
    return new Snapshot(name, users);
  }

  @Test
  public void mainPrintsNothingWhenAllScenariosPass() {
    assertEquals("", printedBy(() -> LoadBalancerChecker.main(new String[0])));
  }

  @Test
  public void hostRunsEachScenarioByIndex() throws Throwable {
    // Index 3 is checked by name to pin the order of the scenario table.
    assertEquals(10, checker.getTestCount());
    assertEquals("Two servers, linear assignment", checker.getTestName(3));
    for (int i = 0; i < checker.getTestCount(); i++) {
      // The scenario name is the assertion message, so a failure shows which scenario broke.
      assertTrue(checker.getTestName(i), checker.performTest(i));
    }
  }

  @Test
  public void wrongEndStateIsReportedWithItsReason() {
    // HAL is up at the start but the expected end has no servers, so the server counts differ.
    LoadBalancerTestCase wrong = new LoadBalancerTestCase("Wrong", servers(server("HAL")),
        new Event[0], servers());
    boolean[] passed = new boolean[1];
    String printed = printedBy(() -> passed[0] = checker.doTest(wrong));
    assertFalse(passed[0]);
    // doTest prints the name, " error: " and the reason, ending with the platform line separator.
    assertEquals("Wrong error: The number of servers is incorrect" + System.lineSeparator(),
                 printed);

    Map serversByName = new TreeMap();
    Map usersByName = new TreeMap();
    LoadBalancer balancer = new LoadBalancerImpl();
    checker.setUpStartSituation(balancer, servers(server("HAL", "Al")), serversByName, usersByName);
    // The expected HAL has no users while the balancer's HAL carries Al, so the user count
    // differs.
    assertEquals("The number of users for HAL is incorrect", checker.checkEndSituation(
        balancer, servers(server("HAL")), serversByName, usersByName));
    usersByName.put("Bert", new User("Bert"));
    // Bert is in the map but not on HAL in the balancer, which gives the "not available" reason.
    assertEquals("The loadbalancer user Bert for server HAL is not available",
        checker.checkEndSituation(balancer, servers(server("HAL", "Bert")),
                                  serversByName, usersByName));
    // A new User with the same name makes the map's object differ from the one on HAL, which the
    // checker reports as fraud.
    usersByName.put("Al", new User("Al"));
    assertEquals("FRAUD -- the user Al for server HAL has been created outside the scope of the "
        + "test method", checker.checkEndSituation(balancer, servers(server("HAL", "Al")),
                                                   serversByName, usersByName));
    serversByName.put("HAL", new ServerImpl("HAL", ServerStatus.SERVER_UP));
    // This gives fraud and not the user-count reason seen above for the same expected end, so
    // server identity is checked before users.
    assertEquals("FRAUD -- the loadbalancer server HAL has been created outside the scope of the "
        + "test method", checker.checkEndSituation(balancer, servers(server("HAL")),
                                                   serversByName, usersByName));
  }

  @Test
  public void leavingUserIsRemovedFromItsServer() {
    Map serversByName = new TreeMap();
    Map usersByName = new TreeMap();
    LoadBalancer balancer = new LoadBalancerImpl();
    // HAL starts with Al and Bert, so Al leaving should leave exactly Bert.
    checker.setUpStartSituation(balancer, servers(server("HAL", "Al", "Bert")),
                                serversByName, usersByName);
    checker.fireEvents(balancer, new Event[] {new UserEvent("Al", UserStatus.USER_LEAVES)},
                       serversByName, usersByName);
    assertFalse(usersByName.containsKey("Al"));
    assertEquals("OK", checker.checkEndSituation(balancer, servers(server("HAL", "Bert")),
                                                 serversByName, usersByName));
  }

  @Test
  public void descriptionListsStartEventsAndEnd() {
    // Each section is a title, an underline of "=" as long as the title, then its lines, with a
    // blank line between sections.
    assertEquals("START SITUATION\n===============\n* No active servers\n\n"
                 + "EVENTS FIRED\n============\n-> User \"Hyacinth\" enters\n\n"
                 + "END SITUATION\n=============\n* No active servers\n",
                 checker.getTestDescription(0));
    LoadBalancerTestCase quiet = new LoadBalancerTestCase("Quiet",
        servers(server("HAL", "Al")), new Event[0], servers());
    // Servers print as "* Server" lines with their users indented as "  - User"; an empty event
    // list prints "* No events fired".
    assertEquals("START SITUATION\n===============\n* Server \"HAL\"\n  - User \"Al\"\n\n"
                 + "EVENTS FIRED\n============\n* No events fired\n\n"
                 + "END SITUATION\n=============\n* No active servers\n",
                 quiet.getDescription());
    LoadBalancerTestCase busy = new LoadBalancerTestCase("Busy", servers(), new Event[] {
        new UserEvent("Al", UserStatus.USER_LEAVES),
        new ServerEvent("HAL", ServerStatus.SERVER_UP),
        new ServerEvent("HAL", ServerStatus.SERVER_DOWN)}, servers());
    // Events are listed in firing order with one "-> " line each, even for a user leaving who was
    // never present.
    assertTrue(busy.getDescription().contains("-> User \"Al\" leaves\n"
        + "-> Server \"HAL\" goes up\n-> Server \"HAL\" goes down\n"));
  }
}
