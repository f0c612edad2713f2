/*
 * Reads a class-path image resource into a Base64 string.
 */
package t3.utils.gui;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Base64;

/** Image resource helpers. */
public final class ImageUtils {
    private ImageUtils() {
    }

    /** The class-path resource's bytes in Base64. */
    public static String loadAsBase64(String resourcePath) {
        // The path resolves as for any Class.getResourceAsStream call, relative to this package
        // unless it starts with a slash; the stream is closed after reading.
        try (InputStream in = ImageUtils.class.getResourceAsStream(resourcePath)) {
            return Base64.getEncoder().encodeToString(in.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
