/*
 * Represents a server as a name, a status and a list of users kept in assignment order. Each
 * instance gets an id from a counter shared by all instances. Equality, hashing and ordering use
 * the name only, so two distinct objects with the same name are equal, while status, users and id
 * play no part.
 */
import java.util.ArrayList;
import java.util.List;

public class ServerImpl implements Server {
  private final int uniqueId;
  private static int counter = 0;
  private final String name;
  private ServerStatus status;
  private final List users;

  public ServerImpl(String name, ServerStatus status) {
    this.name = name;
    this.status = status;
    this.users = new ArrayList();
    // The counter is incremented before it is read, so the first instance gets id 1, the second 2,
    // and so on, across every test case run in the same process.
    counter++;
    this.uniqueId = counter;
  }

  public ServerImpl(String name, ServerStatus status, User[] users) {
    // Delegates to the main constructor first, so the id and the empty list exist before users are
    // added; null entries are then skipped by assignUser.
    this(name, status);
    for (int i = 0; i < users.length; i++) {
      assignUser(users[i]);
    }
  }

  public String getName() {
    return name;
  }

  public boolean isUp() {
    return status.isUp();
  }

  public boolean isDown() {
    return status.isDown();
  }

  public void assignUser(User user) {
    // A null user is ignored rather than added, so a null never appears in the list.
    if (user == null) {
      return;
    }
    users.add(user);
  }

  public int getNumberOfUsers() {
    return users.size();
  }

  public User[] getUsers() {
    // Returns a new array on each call, in assignment order, so changing the array leaves the
    // server's list unchanged.
    return (User[]) users.toArray(new User[users.size()]);
  }

  public void removeUser(User user) {
    // List.remove(Object) drops only the first entry that equals the argument; an absent user
    // leaves the list unchanged.
    users.remove(user);
  }


  @Override
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    }
    if (!(o instanceof ServerImpl)) {
      return false;
    }
    ServerImpl other = (ServerImpl) o;
    // For example, a server created at the start as HAL and a new HAL created when it comes up
    // again compare equal here, which is why the checker tests identity instead.
    return this.name.equals(other.name);
  }

  @Override
  public int hashCode() {
    return this.name.hashCode();
  }

  /**
   * zet alfabetisch op volgorde van naam
   * @param o Object met ServerImpl
   * @return negatief, 0 of positief volgens de naam; -1 bij een ongeldige vergelijking
   */
  public int compareTo(Object o) {
    if (!(o instanceof ServerImpl)) {
      return -1;
    }
    ServerImpl other = (ServerImpl) o;
    return this.name.compareTo(other.name);
  }
}
