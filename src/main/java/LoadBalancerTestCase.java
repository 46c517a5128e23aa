/**
 * Holds one balancer scenario and, at construction, renders it as plain text with three headed
 * sections: the starting servers and users, the events fired, and the expected end servers and
 * users. Each event becomes an arrow line and each server a star line followed by indented user
 * lines. The description is computed once and then only read through getDescription, alongside
 * plain getters that return the stored arrays.
 */
public class LoadBalancerTestCase {
  
  private String name;
  private String description;
  private Snapshot[] startSituation;
  private Event[] events;
  private Snapshot[] endSituation;
  
  public LoadBalancerTestCase(
      String name, 
      Snapshot[] startSituation, 
      Event[] events, 
      Snapshot[] endSituation) {
    this.name = name;
    this.startSituation = startSituation;
    this.events = events;
    this.endSituation = endSituation;
    // This must run after the three arrays are assigned, because setUpDescription reads them.
    this.description = setUpDescription();
  }
  
  /**
   * An empty array gives "* No events fired" and a newline. Events of other types or
   * statuses add no line.
   */
  protected String describeEvents(Event[] events) {
    if (events.length == 0) {
      return "* No events fired\n";
    }
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < events.length; i++) {
      Event event = events[i];
      if (event instanceof UserEvent) {
        UserEvent userEvent = (UserEvent) event;
        if (userEvent.getStatus() == UserStatus.USER_ENTERS) {
          buffer.append("-> User \"" + userEvent.getUser() + "\" enters\n");
        }
        if (userEvent.getStatus() == UserStatus.USER_LEAVES) {
          buffer.append("-> User \"" + userEvent.getUser() + "\" leaves\n");
        }
      }
      if (event instanceof ServerEvent) {
        ServerEvent serverEvent = (ServerEvent) event;
        if (serverEvent.getStatus() == ServerStatus.SERVER_UP) {
          buffer.append("-> Server \"" + serverEvent.getServer() + "\" goes up\n");
        }
        if (serverEvent.getStatus() == ServerStatus.SERVER_DOWN) {
          buffer.append("-> Server \"" + serverEvent.getServer() + "\" goes down\n");
        }
      }
    }
    return buffer.toString();
  }
  
  protected String describeSituation(Snapshot[] snapshots) {
    // An empty array means no servers at all, which is how the scenarios with no server or with
    // the last server crashed read in the text.
    if (snapshots.length == 0) {
      return "* No active servers\n";
    }
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < snapshots.length; i++) {
      String serverName = snapshots[i].getServer();
      // For a snapshot of HAL holding Hyacinth, this line and the inner loop produce a star line
      // for the server followed by an indented dash line for the user. A server with no users gets
      // the star line alone.
      buffer.append("* Server \"" + serverName + "\"\n");
      String[] users = snapshots[i].getUsers();
      for (int j = 0; j < users.length; j++) {
        buffer.append("  - User \"" + users[j] + "\"\n");
      }
    }
    return buffer.toString();
  }
  
  
  protected String setUpDescription() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("START SITUATION\n");
    buffer.append("===============\n");
    buffer.append(describeSituation(startSituation));
    // The blank lines between sections separate the three headed blocks; the end section gets no
    // trailing blank line.
    buffer.append("\n");
    buffer.append("EVENTS FIRED\n");
    buffer.append("============\n");
    buffer.append(describeEvents(events));
    buffer.append("\n");
    buffer.append("END SITUATION\n");
    buffer.append("=============\n");
    buffer.append(describeSituation(endSituation));
    return buffer.toString();
  }
  public String getName() {
    return name;
  }
  public String getDescription() {
    return description;
  }
  public Snapshot[] getStartSituation() {
    return startSituation;
  }
  public Event[] getEvents() {
    return events;
  }
  public Snapshot[] getEndSituation() {
    return endSituation;
  }
  
}
