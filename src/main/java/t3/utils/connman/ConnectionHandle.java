package t3.utils.connman;

import java.util.UUID;

/**
 * The connection a query or a window works on: a saved connection's id, name and connection
 * string.
 */
public class ConnectionHandle {
    private final UUID id;
    private final String name;
    private final String connectionString;

    /**
     * All three values are kept as given; nothing here checks them for null.
     */
    public ConnectionHandle(UUID id, String name, String connectionString) {
        this.id = id;
        this.name = name;
        this.connectionString = connectionString;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getConnectionString() {
        return connectionString;
    }

    /**
     * Only the name is printed, so two handles with one name print alike; equals is not
     * overridden, so equality is by identity.
     */
    @Override
    public String toString() {
        return name;
    }
}
