package t3.utils;

import java.util.Map;

import org.bson.Document;

/** Query options as a BSON document. */
public class OptionsHelper {
    public static Document toDocument(Map<String, Object> options) {
        return options == null ? new Document() : new Document(options);
    }
}
