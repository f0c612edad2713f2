package t3.utils.connman;

import java.util.UUID;

import org.eclipse.swt.graphics.Color;

/**
 * A recently used connection as the start page lists it.
 */
public class RecentConnection {
    private final UUID id;
    private final String description;
    private final String dateText;
    private final Look settings;

    /**
     * dateText is kept as text and never parsed here; the colour may be null.
     */
    public RecentConnection(UUID id, String description, String dateText, Color color) {
        this.id = id;
        this.description = description;
        this.dateText = dateText;
        // Each instance wraps the colour in its own Look.
        this.settings = new Look(color);
    }

    public UUID getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getDateText() {
        return dateText;
    }

    public Look getSettings() {
        return settings;
    }

    /** How the connection is shown; the colour is null when none was chosen. */
    public static class Look {
        private final Color color;

        /**
         * Package-private, so only code in this package creates a Look.
         */
        Look(Color color) {
            this.color = color;
        }

        public Color getColor() {
            return color;
        }
    }
}
