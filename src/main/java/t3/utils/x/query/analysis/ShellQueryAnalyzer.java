/*
 * Recognizes shell statements of the form db...find(...) or db...aggregate(...) and turns find
 * statements into a FindQuery. collectStatements gathers the outermost source elements of a parse
 * tree. isFind and isAggregate run matchesCallChain to check one statement's shape. lazyExecute
 * defers extractFindQuery until the returned producer is called. extractFindQuery walks the call
 * chain from the outermost call inward, evaluating each argument's source text through
 * evaluateArgument, which reuses the one parser instance held by the analyzer.
 */
package t3.utils.x.query.analysis;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;
import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.utils.TextHelper;
import t3.utils.ValueHelper;
import t3.utils.document.ArrayNode;
import t3.utils.document.ObjectNode;
import t3.utils.document.ValueNode;
import t3.utils.errors.DocumentParseException;
import t3.utils.model.query.CursorMethod;
import t3.utils.model.query.CursorMethodChain;
import t3.utils.model.query.FindQuery;
import t3.utils.shell.ShellValues;
import t3.utils.shell.json.parse.JsonDocumentParser;
import t3.utils.shell.parser.format.NodeFormatter;
import t3.utils.shell.parser.tree.AdditiveExpressionContext;
import t3.utils.shell.parser.tree.ArgumentsContext;
import t3.utils.shell.parser.tree.ArgumentsExpressionContext;
import t3.utils.shell.parser.tree.ExpressionContext;
import t3.utils.shell.parser.tree.ExpressionSequenceContext;
import t3.utils.shell.parser.tree.ExpressionStatementContext;
import t3.utils.shell.parser.tree.IdentifierExpressionContext;
import t3.utils.shell.parser.tree.IdentifierNameContext;
import t3.utils.shell.parser.tree.LiteralExpressionContext;
import t3.utils.shell.parser.tree.MemberDotExpressionContext;
import t3.utils.shell.parser.tree.MemberIndexExpressionContext;
import t3.utils.shell.parser.tree.SingleExpressionContext;
import t3.utils.shell.parser.tree.SourceElementContext;
import t3.utils.shell.parser.tree.StatementContext;

public class ShellQueryAnalyzer {
    
    /**
     * Cursor method names that matchesCallChain accepts after the root call; any other chained
     * name makes the statement fail to match.
     */
    private static final Set<String> FIND_OPTION_NAMES =
            ImmutableSet.of("_addSpecial", "addOption", "batchSize", "hint", "limit", "max", "maxTimeMS", "min",
                    "pretty", "readPref", "showDiskLoc", "skip", "snapshot", "sort");
    
    /**
     * Shared by every evaluateArgument call on this analyzer, so an instance should not be used by
     * two threads at once unless the parser allows it.
     */
    private final JsonDocumentParser parser = new JsonDocumentParser();
    
    /**
     * Formats the expression back to shell text; any exception from the formatter yields the
     * display text of the fallback instead, so this never throws.
     */
    public static String describeOrFallback(String fallback, ExpressionContext expression) {
        try {
            return NodeFormatter.formatExpression(expression);
        } catch (Exception e) {
            return TextHelper.toDisplayText(fallback);
        }
    }
    
    /**
     * Same fallback rule as the expression overload, applied to a whole source element.
     */
    public static String describeOrFallback(String fallback, SourceElementContext statement) {
        try {
            return NodeFormatter.formatSourceElement(statement);
        } catch (Exception e) {
            return TextHelper.toDisplayText(fallback);
        }
    }
    
    /**
     * Returns only the outermost source elements, in tree-walk order; nested ones are skipped by
     * TopLevelCollector's depth counter.
     */
    public static List<StatementNode> collectStatements(ParserRuleContext context) {
        List<StatementNode> statements = new ArrayList<>();
        ParseTreeWalker.DEFAULT.walk(new TopLevelCollector(statements), context);
        return statements;
    }
    
    /**
     * Walks the call chain from the last call back toward the root, e.g.
     * db.c.find().sort({a:1}).limit(5) visits limit, then sort (both option names), then find (the
     * root), whose receiver db.c leads to the identifier db. Returns true only when every chained
     * name is an option name, the root is reached, and its receiver ends at db, optionally through
     * getCollection, indexing, or getSiblingDB/getSisterDB calls.
     */
    public static boolean matchesCallChain(String rootName, Set<String> optionNames, SourceElementContext statement) {
        StatementContext statementContext = statement.statement();
        if (statementContext != null) {
            ExpressionStatementContext expressionStatement = statementContext.expressionStatement();
            if (expressionStatement != null) {
                ExpressionSequenceContext sequence = expressionStatement.expressionSequence();
                if (sequence != null) {
                    List<SingleExpressionContext> expressions = sequence.singleExpressions();
                    // Only a statement that is one expression, which is itself a call, can match;
                    // a comma sequence such as a(), b() is rejected.
                    if (expressions.size() == 1 && (expressions.get(0) instanceof ArgumentsExpressionContext)) {
                        // The loop ends, falling to return false, as soon as a call's callee is
                        // not of the form receiver.name, e.g. a bare foo().
                        for (ArgumentsExpressionContext call = (ArgumentsExpressionContext) expressions.get(0);
                                call.singleExpression() instanceof MemberDotExpressionContext;) {
                            Logger.debug("aec: " + call.getText());
                            MemberDotExpressionContext member = (MemberDotExpressionContext) call.singleExpression();
                            Logger.debug("mde: " + member.getText());
                            ParseTree nameTree = member.identifierName();
                            if (nameTree == null) {
                                return false;
                            }
                            // The method name must reduce through single-child nodes to one token;
                            // a name node with several children rejects the statement.
                            ParseTree leaf = nameTree;
                            while (leaf.getChildCount() > 0) {
                                if (leaf.getChildCount() == 1) {
                                    leaf = leaf.getChild(0);
                                } else {
                                    return false;
                                }
                            }
                            if (leaf instanceof TerminalNodeImpl) {
                                String name = leaf.getText();
                                // Root call found: its receiver must be db.coll, db[...], or
                                // x.getCollection(...); any other receiver leaves target null and
                                // the statement is rejected.
                                if (rootName.equals(name)) {
                                    SingleExpressionContext target = null;
                                    SingleExpressionContext memberTarget = member.singleExpression();
                                    if (memberTarget instanceof MemberDotExpressionContext) {
                                        target = ((MemberDotExpressionContext) memberTarget).singleExpression();
                                    } else if (memberTarget instanceof MemberIndexExpressionContext) {
                                        target = ((MemberIndexExpressionContext) memberTarget).singleExpression();
                                    } else if (memberTarget instanceof ArgumentsExpressionContext) {
                                        ArgumentsExpressionContext nested = (ArgumentsExpressionContext) memberTarget;
                                        if (nested.singleExpression() instanceof MemberDotExpressionContext) {
                                            MemberDotExpressionContext nestedMember =
                                                    (MemberDotExpressionContext) nested.singleExpression();
                                            // getText covers the whole callee, e.g.
                                            // db.getCollection, so endsWith tests only the last
                                            // member name.
                                            if (nestedMember.getText().endsWith(".getCollection")) {
                                                target = nestedMember.singleExpression();
                                            }
                                        }
                                    }
                                    if (target == null) {
                                        return false;
                                    }
                                    // now back up through calls to .getSiblingDB or .getSisterDB to look for our
                                    // root
                                    while (target instanceof ArgumentsExpressionContext) {
                                        ArgumentsExpressionContext nested = (ArgumentsExpressionContext) target;
                                        if (!(nested.singleExpression() instanceof MemberDotExpressionContext)) {
                                            return false;
                                        }
                                        MemberDotExpressionContext nestedMember =
                                                (MemberDotExpressionContext) nested.singleExpression();
                                        String nestedName = nestedMember.getText();
                                        // For db.getSiblingDB('x').c.find(), target starts as
                                        // db.getSiblingDB('x'), and this step moves it to db;
                                        // chains of several such calls are unwound one at a time.
                                        if (nestedName.endsWith(".getSiblingDB") ||
                                                nestedName.endsWith(".getSisterDB")) {
                                            target = nestedMember.singleExpression();
                                        } else {
                                            return false;
                                        }
                                    }
                                    // The innermost receiver must be exactly the identifier db;
                                    // any other variable name is rejected.
                                    if (!(target instanceof IdentifierExpressionContext)) {
                                        return false;
                                    }
                                    TerminalNode dbNode = ((IdentifierExpressionContext) target).identifier();
                                    if (dbNode != null && "db".equals(dbNode.getText())) {
                                        return true;
                                    }
                                    return false;
                                }
                                // methods chained after the root call must be known cursor options
                                if (!optionNames.contains(name)) {
                                    return false;
                                }
                                // Each accepted option call must itself be invoked on another
                                // call, which then becomes the next call the loop examines.
                                SingleExpressionContext next = member.singleExpression();
                                if (next instanceof ArgumentsExpressionContext) {
                                    call = (ArgumentsExpressionContext) next;
                                } else {
                                    return false;
                                }
                            } else {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Nothing is parsed or evaluated until the producer is invoked, so a DocumentParseException
     * surfaces only at that point.
     */
    public QueryProducer lazyExecute(SourceElementContext statement) {
        return () -> extractFindQuery(statement);
    }
    
    /**
     * Assumes the statement has already passed isFind: the casts and navigation here throw
     * ClassCastException or NullPointerException for other shapes. Builds the chain with find
     * first and returns a FindQuery whose database and collection names stay null when they cannot
     * be found.
     */
    private FindQuery extractFindQuery(SourceElementContext statement) throws DocumentParseException {
        String dbName = null;
        String collectionName = null;

        CursorMethodChain chain = new CursorMethodChain();
        
        MemberDotExpressionContext member;
        // Each step moves from the current call to its callee's receiver, so for
        // db.c.find().limit(5) the limit call is visited before find.
        for (ArgumentsExpressionContext call = (ArgumentsExpressionContext) statement.statement()
                .expressionStatement().expressionSequence().singleExpression(0);
                call.singleExpression() instanceof MemberDotExpressionContext;
                call = (ArgumentsExpressionContext) member.singleExpression()) {
            member = (MemberDotExpressionContext) call.singleExpression();
            String methodName = member.identifierName().getText();
            // is this the 'find' call? if true there will be a collection name somewhere near here...
            boolean findCall = "find".equals(methodName);
            ArgumentsContext args = call.arguments();
            // A call whose argument list is null is neither added to the chain nor checked for
            // find.
            if (args != null) {
                // evaluate every argument
                List<String> argTexts = args.singleExpressions().stream().map(RuleContext::getText).collect(Collectors.toList());
                Logger.debug("'" + methodName + "' method argument texts: '" + argTexts + "'");
                List<Object> argValues = new ArrayList<>();
                for (String argText : argTexts) {
                    argValues.add(evaluateArgument(argText));
                }
                Object[] argArray = argValues.toArray();
                Logger.debug("'" + methodName + "' method argument values: '" + Arrays.toString(argArray) + "'");
                // Prepending restores source order: visiting limit then find produces the chain
                // [find, limit].
                chain.add(0, new CursorMethod(methodName, argArray));
                if (findCall) {
                    SingleExpressionContext target = null;
                    if (member.singleExpression() instanceof MemberDotExpressionContext) {
                        MemberDotExpressionContext collectionMember = (MemberDotExpressionContext) member.singleExpression();
                        // find on collection derived from db
                        // db.collection.find()
                        // db.someCollection.find()
                        IdentifierNameContext collectionIdentifier = collectionMember.identifierName();
                        // For db.orders.find() the collection name is orders; if the name node has
                        // no identifier, it stays null.
                        if (collectionIdentifier != null && collectionIdentifier.identifier() != null) {
                            collectionName = collectionIdentifier.identifier().getText();
                        }
                        target = collectionMember.singleExpression();
                    } else if (member.singleExpression() instanceof MemberIndexExpressionContext) {
                        // find on collection derived from index
                        // db["collection"].find()
                        // db['collection'].find()
                        // db[myVar].find()
                        MemberIndexExpressionContext indexCall = (MemberIndexExpressionContext) member.singleExpression();
                        ExpressionSequenceContext indexArgs = indexCall.expressionSequence();
                        // Only the first index expression is read; an empty index leaves the
                        // collection name null.
                        if (indexArgs != null && !indexArgs.isEmpty()) {
                            // only the first index argument is used
                            SingleExpressionContext firstArg = indexArgs.singleExpression(0);
                            String argText = firstArg.getText();
                            Logger.debug("index argument text: '" + argText + "', class: " + firstArg.getClass());
                            if (firstArg instanceof LiteralExpressionContext) {
                                // dequote
                                collectionName = TextHelper.unescape(ValueHelper.stripQuotes(argText));
                                Logger.debug("Literal expression, collection name: '" + collectionName + "'.");
                            } else {
                                if (firstArg instanceof AdditiveExpressionContext) {
                                    AdditiveExpressionContext additive = (AdditiveExpressionContext) firstArg;
                                    if (additive.singleExpressions().stream().anyMatch(item -> item instanceof LiteralExpressionContext)) {
                                        // Wraps the whole expression text in single quotes,
                                        // escaping inner single quotes, so evaluateArgument
                                        // receives one quoted string literal instead of an
                                        // addition.
                                        argText = "'" + argText.replace("'", "\\'") + "'";
                                        Logger.debug("Additive expression containing literal expression, argument text now: '" + argText + "'.");
                                    }
                                }
                                // evaluate any other expression to get the name
                                Object value = evaluateArgument(argText);
                                Logger.debug("Collection name: " + value);
                                // The evaluated value is converted to a string, whatever type the
                                // expression produced.
                                collectionName = ValueHelper.asString(value);
                            }
                        }
                        target = indexCall.singleExpression();
                    } else if (member.singleExpression() instanceof ArgumentsExpressionContext) {
                        ArgumentsExpressionContext getCollectionCall = (ArgumentsExpressionContext) member.singleExpression();
                        // Any call other than getCollection as the receiver of find aborts
                        // extraction with a RuntimeException.
                        if (!(getCollectionCall.singleExpression() instanceof MemberDotExpressionContext) || !getCollectionCall.singleExpression().getText().endsWith(".getCollection")) {
                            throw new RuntimeException("expected a call to getCollection");
                        }
                        // collection derived from db
                        // db.getCollection("collection").find()
                        // db.getCollection(db.myVar.other).find()
                        // db.getCollection(dbName).find()
                        ArgumentsContext getCollectionArgs = getCollectionCall.arguments();
                        if (getCollectionArgs != null) {
                            // Only the first getCollection argument is used; the same literal and
                            // additive handling as the index case follows.
                            SingleExpressionContext firstArg = getCollectionArgs.singleExpression(0);
                            String argText = firstArg.getText();
                            Logger.debug("getCollection argument text: '" + argText + "', class: " + firstArg.getClass());
                            if (firstArg instanceof LiteralExpressionContext) {
                                // dequote
                                collectionName = TextHelper.unescape(ValueHelper.stripQuotes(argText));
                                Logger.debug("Literal expression, collection name: '" + collectionName + "'.");
                            } else {
                                if (firstArg instanceof AdditiveExpressionContext) {
                                    AdditiveExpressionContext additive = (AdditiveExpressionContext) firstArg;
                                    if (additive.singleExpressions().stream().anyMatch(item -> item instanceof LiteralExpressionContext)) {
                                        argText = "'" + argText.replace("'", "\\'") + "'";
                                        Logger.debug("Additive expression containing literal expression, argument text now: '" + argText + "'.");
                                    }
                                }
                                // evaluate any other expression to get the name
                                Object value = evaluateArgument(argText);
                                Logger.debug("Collection name: " + value);
                                collectionName = ValueHelper.asString(value);
                            }
                        }
                        // For db.getCollection('c') the callee is db.getCollection, and unwrapping
                        // one member step leaves db as the database target.
                        target = getCollectionCall.singleExpression();
                        if (target instanceof MemberDotExpressionContext) {
                            target = ((MemberDotExpressionContext) target).singleExpression();
                        }
                    }
                    /*
                     * dig deeper to fetch the db name; keep in mind that we might start with a top-level invocation 'db' or a
                     * 'some local var' such as 'db2'
                     */
                    if (target instanceof IdentifierExpressionContext) {
                        TerminalNode dbNode = ((IdentifierExpressionContext) target).identifier();
                        if (dbNode != null && !StringUtils.isBlank(dbNode.getText())) { 
                            // Records the name db for any non-blank identifier, whatever its text.
                            dbName = "db";
                        }
                        // Reaching an identifier ends the walk; the outer loop is left here.
                        break;
                    } else if (target instanceof ArgumentsExpressionContext) {
                        // check for .getSiblingDB or .getSisterDB; only the first argument is used
                        ArgumentsExpressionContext siblingCall = (ArgumentsExpressionContext) target;
                        // If the callee is not a member access, the final break ends the loop with
                        // the database name still null.
                        if (siblingCall.singleExpression() instanceof MemberDotExpressionContext) {
                            String siblingName = ((MemberDotExpressionContext) siblingCall.singleExpression()).getText();
                            if (siblingName.endsWith(".getSiblingDB") || siblingName.endsWith(".getSisterDB")) {
                                ArgumentsContext siblingArgs = siblingCall.arguments();
                                if (siblingArgs != null) {
                                    SingleExpressionContext firstArg = siblingArgs.singleExpression(0);
                                    String sibArgText = firstArg.getText();
                                    Logger.debug("getSiblingDB argument text: '" + sibArgText + "', class: " + firstArg.getClass());
                                    // A literal name, e.g. getSiblingDB('admin'), gives admin and
                                    // ends the walk at once.
                                    if (firstArg instanceof LiteralExpressionContext) {
                                        // dequote
                                        dbName = TextHelper.unescape(ValueHelper.stripQuotes(sibArgText));
                                        Logger.debug("Literal expression, database name: '" + dbName + "'.");
                                        break;
                                    } else {
                                        if (firstArg instanceof AdditiveExpressionContext) {
                                            AdditiveExpressionContext additive = (AdditiveExpressionContext) firstArg;
                                            if (additive.singleExpressions().stream().anyMatch(item -> item instanceof LiteralExpressionContext)) {
                                                sibArgText = "'" + sibArgText.replace("'", "\\'") + "'";
                                                Logger.debug("Additive expression containing literal expression, argument text now: '" + sibArgText + "'.");
                                            }
                                        }
                                        // evaluate any other expression to get the name
                                        Object value = evaluateArgument(sibArgText);
                                        Logger.debug("index value: " + value);
                                        // A computed name is taken from the evaluated value; the
                                        // walk still ends at the break that follows the find
                                        // handling.
                                        dbName = ValueHelper.asString(value);
                                    }
                                } else {
                                    // A getSiblingDB call with a null argument list ends the walk
                                    // with the database name null.
                                    break;
                                }
                            } else {
                                // Any other method call in database position aborts extraction
                                // with a RuntimeException.
                                throw new RuntimeException("expected a call to getSiblingDB/getSisterDB");
                            }
                        }
                    }
                    // The walk always stops after the find call is handled, so calls nested inside
                    // its receiver are never added to the chain.
                    break;
                }
            }
        }
        
        // Either name may be null here when the statement's form did not reveal it.
        return FindQuery.fromChain(dbName, collectionName, chain);
    }
    
    /**
     * Evaluates shell argument text by parsing it as a field value, so only expressions that the
     * JSON-like document parser accepts evaluate; anything else raises DocumentParseException.
     */
    public Object evaluateArgument(String expression) throws DocumentParseException {
        /*
         * Ask the parser to parse this as the value of a field in a JSON document
         */
        String wrapped = "{result:" + expression + "}";
        ValueNode parsed = parser.parse(wrapped, false).getField("result");
        Object value;
        // for embedded documents we return a document
        if (parsed instanceof ObjectNode) {
            value = ShellValues.toDocument((ObjectNode) parsed);
        } else if (parsed instanceof ArrayNode) {
            // for embedded arrays we return a list
            value = ShellValues.toList((ArrayNode) parsed);
        } else {
           value = parsed.getValue();
        }
        
        return value;
    }
    
    /**
     * A find statement may chain only the cursor methods in FIND_OPTION_NAMES after find.
     */
    public static boolean isFind(SourceElementContext statement) {
        return matchesCallChain("find", FIND_OPTION_NAMES, statement);
    }

    /**
     * Aggregate chains are checked against the same option-name set as find.
     */
    public static boolean isAggregate(SourceElementContext statement) {
        return matchesCallChain("aggregate", FIND_OPTION_NAMES, statement);
    }

    /**
     * isAggregate is evaluated only when the statement is not a find.
     */
    public static boolean isFindOrAggregate(SourceElementContext statement) {
        return isFind(statement) || isAggregate(statement);
    }
}
