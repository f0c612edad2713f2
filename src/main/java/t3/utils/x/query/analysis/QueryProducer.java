package t3.utils.x.query.analysis;

import t3.utils.errors.DocumentParseException;
import t3.utils.model.query.FindQuery;

/** Builds a FindQuery on demand; arguments are evaluated only then. */
@FunctionalInterface
public interface QueryProducer {
    /**
     * May throw once the deferred arguments turn out not to parse.
     */
    FindQuery produce() throws DocumentParseException;
}
