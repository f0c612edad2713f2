/*
 * Command-line demo that builds a ShellOutput in one of three ways and prints each ExecutionResult
 * the factory makes from it, using a local connection handle with a random id. With --aggregate,
 * the pipeline is parsed into one Document per stage, and optional JSON options are added. With
 * --find, up to three JSON documents and optional skip and limit become a find payload. Otherwise,
 * standard input is read as raw shell output for the named database.
 */
package t3.utils.x.query.result;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.bson.Document;

import t3.dataman.model.aggregation.query.AggregationParser;
import t3.utils.connman.ConnectionHandle;
import t3.utils.document.ObjectNode;
import t3.utils.document.ValueNode;
import t3.utils.shell.ShellValues;
import t3.utils.shell.execution.AggregateRedirectPayload;
import t3.utils.shell.execution.FindRedirectPayload;
import t3.utils.shell.execution.ShellCommand;
import t3.utils.shell.execution.ShellContext;
import t3.utils.shell.execution.ShellOutput;
import t3.utils.shell.json.parse.JsonDocumentParser;

/**
 * Prints the results of shell output read from standard input; args: current database. Or of a
 * find redirect; args: --find database collection filter [projection sort skip limit]. Or of an
 * aggregate redirect; args: --aggregate database collection pipeline [options].
 */
public class ShellOutputExample {
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: ShellOutputExample database < output\n"
                    + "       ShellOutputExample --find database collection filter [projection sort skip limit]\n"
                    + "       ShellOutputExample --aggregate database collection pipeline [options]");
            // Exit status 2 marks a usage error, and it ends the run before args[0] is read below.
            System.exit(2);
        }
        ShellOutput output;
        if ("--aggregate".equals(args[0])) {
            List<Document> pipeline = new ArrayList<>();
            for (ValueNode stage : new AggregationParser(args[3]).parse().getItems()) {
                // Each stage must be a JSON object; any other value makes this cast throw
                // ClassCastException.
                pipeline.add(ShellValues.toDocument((ObjectNode) stage));
            }
            Document options = args.length > 4 ? ShellValues.toDocument(new JsonDocumentParser().parse(args[4], false)) : null;
            output = new ShellOutput("", new ShellContext(args[1]), new AggregateRedirectPayload(args[1], args[2], pipeline, options));
        } else if ("--find".equals(args[0])) {
            Document[] docs = new Document[3];
            // Parses only as many of filter, projection and sort as were given. For example, with
            // five arguments, args[3] and args[4] are read and the sort stays null.
            for (int i = 0; i < 3 && i + 3 < args.length; i++) {
                docs[i] = ShellValues.toDocument(new JsonDocumentParser().parse(args[i + 3], false));
            }
            // Skip and limit are 0 when args[6] or args[7] is absent.
            output = new ShellOutput("", new ShellContext(args[1]), new FindRedirectPayload(args[1], args[2], docs[0],
                    docs[1], docs[2], args.length > 6 ? Integer.parseInt(args[6]) : 0, args.length > 7 ? Integer.parseInt(args[7]) : 0));
        } else {
            output = new ShellOutput(IOUtils.toString(System.in, StandardCharsets.UTF_8), new ShellContext(args[0]), null);
        }
        ConnectionHandle connection = new ConnectionHandle(UUID.randomUUID(), "local", "mongodb://localhost:27017");
        for (ExecutionResult result : ExecutionResultFactory.createResults(new ShellCommand(String.join(" ", args)), output, connection, true)) {
            System.out.println(result);
        }
    }
}
