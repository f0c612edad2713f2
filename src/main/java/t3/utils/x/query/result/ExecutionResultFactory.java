/*
 * Turns one shell command's output into result objects. When the output has a shell context and
 * its payload is a find or aggregate redirect, a single redirect result is returned. Otherwise, if
 * parsing is requested, the list starts with a raw-text result, followed by at most one structured
 * result: an array when the whole text parses as one, else the documents parsed one after another.
 * A leading database-name echo is removed before either parse.
 */
package t3.utils.x.query.result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;

import t3.utils.connman.ConnectionHandle;
import t3.utils.document.ArrayNode;
import t3.utils.document.ObjectNode;
import t3.utils.errors.DocumentParseException;
import t3.utils.shell.execution.AggregateRedirectPayload;
import t3.utils.shell.execution.FindRedirectPayload;
import t3.utils.shell.execution.ShellCommand;
import t3.utils.shell.execution.ShellOutput;
import t3.utils.shell.execution.ShellPayload;
import t3.utils.shell.json.parse.JsonDocumentParser;

public class ExecutionResultFactory {
    
    /**
     * Redirects are only considered when a shell context is present; without parseOutput every
     * non-redirect output yields an empty list.
     */
    public static List<ExecutionResult> createResults(ShellCommand shellCommand, ShellOutput shellOutput, ConnectionHandle connection, boolean parseOutput) {
        if(shellOutput.getShellContext() != null) {
            ShellPayload payload = shellOutput.getPayload();
            if (payload instanceof FindRedirectPayload) {
                return Collections.singletonList(new FindQueryRedirect(shellCommand, shellOutput, connection, (FindRedirectPayload) payload));
            } else if (payload instanceof AggregateRedirectPayload) {
                return Collections.singletonList(new AggregateQueryRedirect(shellCommand, shellOutput, connection, (AggregateRedirectPayload) payload));
            }
        }
        
        if (!parseOutput) {
            return Collections.emptyList();
        }
        
        return parseOutputResults(shellOutput);
    }
    
    private static List<ExecutionResult> parseOutputResults(ShellOutput shellOutput) {
        List<ExecutionResult> results = new ArrayList<>();

        // Add an entry documenting the raw text of the output first
        results.add(new RawTextResult(shellOutput));

        String text = shellOutput.getText();

        // pluck off the prefixes
        String dbName = shellOutput.getShellContext() == null ? null : shellOutput.getShellContext().getCurrentDatabase();
        // Strips a leading echo of the current database name, or a "switched to db" line. Only the
        // first prefix that matches is removed, and none without a current database.
        String[] prefixes = new String[] { dbName + "\n", "switched to db " + dbName + "\n"};

        // With current database test, the text "switched to db test\n[1]" does not match "test\n"
        // but matches the second prefix, leaving "[1]".
        for(String prefix : prefixes) {
            if(dbName != null && text.startsWith(prefix)) {
                text = text.substring(prefix.length());
                break;
            }
        }

        //try to parse the entire text as an array
        ArrayNode array = tryParseDocument(text);
        //otherwise try to parse the text as a sequence of documents
        Pair<ObjectNode, Integer> pair = tryParseDocumentAt(text, 0);
        // The array parse takes priority; the document parse was also attempted above and is
        // discarded when the array succeeds.
        if (array != null) {
            results.add(new ArrayResult(array, shellOutput));
        } else if(pair != null) {
            List<ObjectNode> documents = new LinkedList<>();

            do {
                documents.add(pair.getFirst());
                // Each parse starts at the index returned by the previous one; a failed or empty
                // parse ends the loop, keeping the documents already collected.
                pair = tryParseDocumentAt(text, pair.getSecond());
            } while (pair != null);

            results.add(new CollectionResult(documents, shellOutput));
        }

        return results;
    }

    /**
     * Blank text or any parse failure gives null, never an exception.
     */
    private static ArrayNode tryParseDocument(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }

        try {
            return new JsonDocumentParser().parseArray(text, 0, "", false);
        } catch (DocumentParseException e) {
            return null;
        }
    }

    /**
     * Returns the parsed document together with the index at which the next parse should start,
     * swapping the order used by the parser; null means no document, blank text, or a parse error.
     */
    private static Pair<ObjectNode, Integer> tryParseDocumentAt(String text, int startIndex) {
        if(StringUtils.isBlank(text)) {
            return null;
        }

        try {
            Pair<Integer, ObjectNode> pair = new JsonDocumentParser().parseNextDocument(text, startIndex, false);

            if(pair.getSecond() == null) {
                return null;
            }

            return new Pair<>(pair.getSecond(), pair.getFirst());
        } catch(DocumentParseException e) {
            return null;
        }
    }
}
