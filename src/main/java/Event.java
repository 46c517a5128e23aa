/**
 * The common type of the events a scenario fires: a UserEvent or a ServerEvent.
 */
public interface Event {
}
