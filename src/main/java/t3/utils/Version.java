package t3.utils;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * A release number major.minor.patch.
 */
public final class Version {
    private final int[] parts;

    private Version(int[] parts) {
        this.parts = parts;
    }

    public static Version parse(String text) {
        String[] parts = text.split("\\.");
        if (parts.length != 3) {
            throw new IllegalArgumentException("Not a version: " + text);
        }
        return new Version(Arrays.stream(parts).mapToInt(Integer::parseInt).toArray());
    }

    public boolean isBefore(int major, int minor, int patch) {
        return Arrays.compare(parts, new int[] {major, minor, patch}) < 0;
    }

    public boolean isBefore(Version other) {
        return Arrays.compare(parts, other.parts) < 0;
    }

    @Override
    public String toString() {
        return Arrays.stream(parts).mapToObj(String::valueOf).collect(Collectors.joining("."));
    }
}
