package t3.utils.connman;

/**
 * Sent when the saved or recent connections change.
 */
public final class ConnectionsChangedEvent {
}
