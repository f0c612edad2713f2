package t3.dataman.model.aggregation.query;

import lombok.AllArgsConstructor;
import t3.utils.document.ArrayNode;
import t3.utils.document.ObjectNode;
import t3.utils.document.ValueNode;
import t3.utils.errors.DocumentParseException;
import t3.utils.shell.json.parse.JsonDocumentParser;

/** Reads an aggregation pipeline: shell JSON holding an array of stage documents. */
@AllArgsConstructor
public class AggregationParser {
    private final String text;

    public ArrayNode parse() throws DocumentParseException {
        ArrayNode pipeline = new JsonDocumentParser().parseArray(text, 0, "pipeline", false);
        for (ValueNode stage : pipeline.getItems()) {
            if (!(stage instanceof ObjectNode)) {
                throw new DocumentParseException("pipeline stage " + stage + " is not a document",
                        text.indexOf('['));
            }
        }
        return pipeline;
    }
}
