package t3.utils.collection;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** The JSON fields of a {@link CollectionQuery}. */
@Getter
@AllArgsConstructor
public enum CollectionField {
    /**
     * Each string is the exact JSON key CollectionQuery reads, so changing one stops saved queries
     * from being read.
     */
    QUERY("query"), PROJECTION("projection"), SORT("sort"), LIMIT("limit"), SKIP("skip"), TIMESTAMP("timestamp");

    private final String fieldValue;
}
