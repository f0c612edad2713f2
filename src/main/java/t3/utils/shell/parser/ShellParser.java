/*
 * Turns a script string into a tree of ParserRuleContext nodes by hand-written recursive descent.
 * The constructor runs ShellLexer over the whole script once, keeping default-channel tokens in a
 * list and recording in lineBefore which kept positions follow a line break. parse then walks that
 * list with the cursor p: statement dispatches on the current token, and expressions descend
 * through assignment, binary by LEVELS, unary, postfix and primary. take, expect and maybe consume
 * the token at p as a terminal child, and add links sub-contexts while widening start and stop.
 * Lexer and parser errors both surface as ParseCancellationException.
 */
package t3.utils.shell.parser;

import static t3.utils.shell.parser.ShellLexer.*;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import t3.utils.shell.parser.tree.AdditiveExpressionContext;
import t3.utils.shell.parser.tree.ArgumentsContext;
import t3.utils.shell.parser.tree.ArgumentsExpressionContext;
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

/** Recursive-descent parser of shell scripts (a JavaScript subset) over the ShellLexer tokens. */
public class ShellParser {

    /** Binary operators, from the loosest to the tightest binding level. */
    private static final int[][] LEVELS = {{Or}, {And}, {BitOr}, {BitXor}, {BitAnd}, {Equality},
            {Relational, Instanceof, In}, {Shift}, {Plus, Minus}, {Multiply, Divide, Modulus}};

    /**
     * Default-channel tokens in script order; the last one is always EOF, so type() returns EOF at
     * the end and lookahead loops can stop there.
     */
    private final List<Token> tokens = new ArrayList<>();
    /** Indexes of the tokens that follow a line break, or a block comment holding one. */
    private final BitSet lineBefore = new BitSet();
    /**
     * Index in tokens of the current token; only take advances it.
     */
    private int p;
    /** Set in the head of a for statement, where {@code in} ends the expression. */
    private boolean noIn;

    /** ANTLRInputStream counts UTF-16 units, so token offsets are String indexes. */
    @SuppressWarnings("deprecation")
    private ShellParser(String script) {
        ShellLexer lexer = new ShellLexer(new ANTLRInputStream(script));
        // Without this the lexer's default listener would report errors and lexing would go on;
        // the listener added below throws instead.
        lexer.removeErrorListeners();
        lexer.addErrorListener(new BaseErrorListener() {
            @Override
            public void syntaxError(Recognizer<?, ?> r, Object o, int line, int column, String msg, RecognitionException e) {
                // ANTLR gives a 0-based column, and fail turns it into a 1-based one.
                throw fail(line, column, msg);
            }
        });
        Token t;
        // The loop keeps the EOF token too, because its check runs after the token is stored.
        do {
            t = lexer.nextToken();
            if (t.getChannel() == Token.DEFAULT_CHANNEL) {
                tokens.add(t);
            } else if (StringUtils.containsAny(t.getText(), "\r\n\u2028\u2029")) {
                lineBefore.set(tokens.size());
            }
        } while (t.getType() != EOF);
    }

    /** Parses the script into a root whose children are SourceElementContexts; throws on a syntax error. */
    public static ParserRuleContext parse(String script) {
        ParserRuleContext root = new ParserRuleContext();
        // The top-level elements stop at EOF without taking it.
        new ShellParser(script).elements(root, EOF);
        return root;
    }

    /** Source elements up to one of the end tokens, which is not taken. */
    private void elements(ParserRuleContext ctx, int... end) {
        // The end token is left for the caller, which takes it itself, as the block and brace
        // cases do.
        while (!is(end)) {
            // Each statement is wrapped in its own SourceElementContext, which is what listeners
            // see.
            add(ctx, add(new SourceElementContext(), statement()));
        }
    }

    private StatementContext statement() {
        StatementContext st = new StatementContext();
        // Keywords and block or statement punctuation choose the statement form; any other token
        // starts an expression statement.
        switch (type()) {
            case OpenBrace:
                take(st);
                elements(st, CloseBrace);
                take(st);
                break;
            case SemiColon:
                take(st);
                break;
            case Var: case Let: case Const:
                declarations(st);
                eos(st);
                break;
            case Function:
                function(st);
                break;
            case Return: case Throw:
                take(st);
                // A line break right after return or throw ends the statement, so "return\nx"
                // gives a bare return followed by the separate statement x.
                if (!lineBefore.get(p) && !is(SemiColon, CloseBrace, EOF)) {
                    add(st, sequence());
                }
                eos(st);
                break;
            case Break: case Continue:
                take(st);
                // The label is read only on the same line, as with return.
                if (!lineBefore.get(p)) {
                    maybe(st, Identifier);
                }
                eos(st);
                break;
            case If:
                condition(st);
                add(st, statement());
                // An else is taken by the innermost if whose statement call reaches it first, so
                // it binds to the nearest if.
                if (maybe(st, Else)) {
                    add(st, statement());
                }
                break;
            case While:
                condition(st);
                add(st, statement());
                break;
            case Do:
                take(st);
                add(st, statement());
                condition(st);
                // The semicolon after do-while's condition is optional.
                maybe(st, SemiColon);
                break;
            case For:
                take(st);
                expect(st, OpenParen);
                // While the head is parsed, binary stops at in, so "for (x in o)" leaves in for
                // the check below instead of reading it as an operator.
                noIn = true;
                if (is(Var, Let, Const)) {
                    declarations(st);
                } else if (type() != SemiColon) {
                    add(st, sequence());
                }
                noIn = false;
                // "of" is not a keyword and is lexed as Identifier, so its text is checked before
                // it is taken. Both for-in and for-of take one expression after it.
                if (maybe(st, In) || "of".equals(tokens.get(p).getText()) && maybe(st, Identifier)) {
                    add(st, sequence());
                } else {
                    // The classic form has two semicolons, each optionally followed by an
                    // expression. "for (;;)" takes both semicolons, parses nothing and then
                    // reaches the closing parenthesis.
                    for (int part = 0; part < 2; part++) {
                        expect(st, SemiColon);
                        if (!is(SemiColon, CloseParen)) {
                            add(st, sequence());
                        }
                    }
                }
                expect(st, CloseParen);
                add(st, statement());
                break;
            case Switch:
                condition(st);
                expect(st, OpenBrace);
                // Clauses repeat until the closing brace; each has case plus an expression, or
                // default, then a colon.
                while (!maybe(st, CloseBrace)) {
                    if (maybe(st, Case)) {
                        add(st, sequence());
                    } else {
                        expect(st, Default);
                    }
                    expect(st, Colon);
                    // A clause's statements run up to the next case, default or closing brace,
                    // which the loop reads next.
                    elements(st, Case, Default, CloseBrace);
                }
                break;
            case Try:
                take(st);
                block(st);
                boolean caught = maybe(st, Catch);
                if (caught) {
                    // The catch parameter in parentheses is optional, so "catch {" is accepted.
                    if (maybe(st, OpenParen)) {
                        expect(st, Identifier);
                        expect(st, CloseParen);
                    }
                    block(st);
                }
                if (maybe(st, Finally) || !caught) {
                    block(st);
                }
                break;
            default:
                // The sequence and its ending semicolon go into an ExpressionStatementContext, so
                // the semicolon belongs to that node and not to the statement.
                ExpressionStatementContext es = add(new ExpressionStatementContext(), sequence());
                eos(es);
                add(st, es);
        }
        return st;
    }

    /** A statement ends at a semicolon (kept), a line break, a closing brace or the end. */
    private void eos(ParserRuleContext ctx) {
        // A statement ends if a semicolon is taken, a line break comes before the next token, or
        // the next token is a closing brace or EOF. Otherwise "a b" on one line throws "unexpected
        // 'b'".
        if (!maybe(ctx, SemiColon) && !lineBefore.get(p) && !is(CloseBrace, EOF)) {
            throw error();
        }
    }

    /** {@code var}, {@code let} or {@code const} and its declarations. */
    private void declarations(ParserRuleContext ctx) {
        // Takes var, let or const, then one or more names, each with an optional initializer,
        // separated by commas.
        take(ctx);
        do {
            expect(ctx, Identifier);
            if (maybe(ctx, Assign)) {
                // The initializer is one assignment, not a sequence, so a comma starts the next
                // declarator.
                add(ctx, assignment());
            }
        } while (maybe(ctx, Comma));
    }

    /** The keyword and the parenthesised condition of if, while, do-while's end and switch. */
    private void condition(ParserRuleContext ctx) {
        // The keyword taken here is if, while or switch, or the while that closes a do statement.
        take(ctx);
        expect(ctx, OpenParen);
        add(ctx, sequence());
        expect(ctx, CloseParen);
    }

    private void function(ParserRuleContext ctx) {
        expect(ctx, Function);
        // The name is optional, so the same code serves function declarations and function
        // expressions.
        maybe(ctx, Identifier);
        parameters(ctx);
        block(ctx);
    }

    private void parameters(ParserRuleContext ctx) {
        expect(ctx, OpenParen);
        // An empty list "()" ends at once; otherwise there must be at least one identifier.
        if (!maybe(ctx, CloseParen)) {
            do {
                expect(ctx, Identifier);
            } while (maybe(ctx, Comma));
            expect(ctx, CloseParen);
        }
    }

    private void block(ParserRuleContext ctx) {
        expect(ctx, OpenBrace);
        elements(ctx, CloseBrace);
        // elements only stops at CloseBrace here; at EOF, statement would already have thrown, so
        // this takes the closing brace.
        take(ctx);
    }

    /** True at {@code x =>} or at a parenthesised list followed by {@code =>}. */
    private boolean isArrow() {
        // Lookahead that consumes nothing, with i pointing one past the current token.
        int i = p + 1;
        if (type() == OpenParen) {
            for (int depth = 1; depth > 0; i++) {
                int t = tokens.get(i).getType();
                if (t == EOF) {
                    return false;
                }
                // Counting nesting: for "(a, (b)) => x", depth goes 1, 2, 1, 0 and i ends on the
                // arrow. A script ending inside the parentheses gives false.
                depth += t == OpenParen ? 1 : t == CloseParen ? -1 : 0;
            }
        } else if (type() != Identifier) {
            return false;
        }
        return tokens.get(i).getType() == Arrow;
    }

    private ExpressionSequenceContext sequence() {
        ExpressionSequenceContext seq = new ExpressionSequenceContext();
        // Commas are kept as terminal children between the expressions.
        do {
            add(seq, assignment());
        } while (maybe(seq, Comma));
        return seq;
    }

    /** An arrow function, or a conditional expression with an optional (compound) assignment. */
    private SingleExpressionContext assignment() {
        // An arrow takes a single identifier or a parenthesised parameter list. Its body is a
        // block or one assignment expression.
        if (isArrow()) {
            SingleExpressionContext arrow = new SingleExpressionContext();
            if (!maybe(arrow, Identifier)) {
                parameters(arrow);
            }
            expect(arrow, Arrow);
            if (type() == OpenBrace) {
                block(arrow);
                return arrow;
            }
            // An expression body recurses into assignment, so "x => y => z" nests.
            return add(arrow, assignment());
        }
        // For "c ? a : b", the condition becomes the first child of a new node, and both branches
        // are parsed as full assignments.
        SingleExpressionContext left = binary(0);
        if (type() == Question) {
            left = add(new SingleExpressionContext(), left);
            take(left);
            add(left, assignment());
            expect(left, Colon);
            add(left, assignment());
        }
        // The left side is not checked for being assignable.
        if (!is(Assign, AssignOp)) {
            return left;
        }
        SingleExpressionContext ctx = add(new SingleExpressionContext(), left);
        take(ctx);
        // Recursing on the right makes assignment right-associative: "a = b = c" parses as a = (b
        // = c).
        return add(ctx, assignment());
    }

    /** Left-associative binary operators of LEVELS[level] and tighter; additive ones get their own context. */
    private SingleExpressionContext binary(int level) {
        // Past the last level the operand is a unary expression.
        if (level == LEVELS.length) {
            return unary();
        }
        SingleExpressionContext left = binary(level + 1);
        // The loop makes each level left-associative: "a - b + c" becomes ((a - b) + c). With noIn
        // set, in ends the expression.
        while (is(LEVELS[level]) && !(noIn && type() == In)) {
            // Only the level that starts with Plus, the additive one, gets
            // AdditiveExpressionContext; every other operator gets a plain
            // SingleExpressionContext.
            SingleExpressionContext ctx = add(LEVELS[level][0] == Plus ? new AdditiveExpressionContext() : new SingleExpressionContext(), left);
            take(ctx);
            left = add(ctx, binary(level + 1));
        }
        return left;
    }

    private SingleExpressionContext unary() {
        // Prefix operators recurse, so "- -x" gives nested nodes; any other token starts a postfix
        // expression with calls allowed.
        if (!is(Plus, Minus, Not, BitNot, PlusPlus, MinusMinus, Typeof, Delete, Void)) {
            SingleExpressionContext e = postfix(true);
            // Postfix ++ or -- applies only on the same line, so "a\n++b" leaves a and starts ++b
            // as the next statement.
            if (!is(PlusPlus, MinusMinus) || lineBefore.get(p)) {
                return e;
            }
            SingleExpressionContext ctx = add(new SingleExpressionContext(), e);
            take(ctx);
            return ctx;
        }
        SingleExpressionContext ctx = new SingleExpressionContext();
        take(ctx);
        return add(ctx, unary());
    }

    /** Member accesses and, unless after {@code new}, calls. */
    private SingleExpressionContext postfix(boolean calls) {
        // Each round wraps the expression so far, so "a.b[c](d)" becomes a call of an index access
        // of a dot access.
        SingleExpressionContext e = primary();
        while (true) {
            SingleExpressionContext next;
            if (type() == Dot) {
                next = add(new MemberDotExpressionContext(), e);
                take(next);
                // After a dot, keywords count as names as well as identifiers.
                if (!isName()) {
                    throw error();
                }
                IdentifierNameContext name = new IdentifierNameContext();
                take(name);
                add(next, name);
            } else if (type() == OpenBracket) {
                next = add(new MemberIndexExpressionContext(), e);
                take(next);
                add(next, sequence());
                expect(next, CloseBracket);
            } else if (calls && type() == OpenParen) {
                // The callee becomes the first child, and the ArgumentsContext becomes the second.
                next = add(add(new ArgumentsExpressionContext(), e), arguments());
            } else {
                return e;
            }
            e = next;
        }
    }

    private ArgumentsContext arguments() {
        ArgumentsContext args = new ArgumentsContext();
        expect(args, OpenParen);
        list(args, CloseParen);
        return args;
    }

    /** Comma-separated expressions up to and with the closing token; a trailing comma is allowed. */
    private void list(ParserRuleContext ctx, int close) {
        // Stops on the closing token; after each item a comma is required unless the close
        // follows. So "[1, 2,]" is accepted, but "[1,,2]" fails in primary at the second comma.
        while (type() != close) {
            add(ctx, assignment());
            if (type() != close) {
                expect(ctx, Comma);
            }
        }
        take(ctx);
    }

    private SingleExpressionContext primary() {
        // This, parentheses, arrays, objects, functions and new keep this plain
        // SingleExpressionContext; identifiers and literals get their own kinds.
        SingleExpressionContext ctx = new SingleExpressionContext();
        switch (type()) {
            case Identifier:
                ctx = new IdentifierExpressionContext();
                take(ctx);
                break;
            case NullLiteral: case BooleanLiteral: case NumericLiteral: case StringLiteral: case RegexLiteral:
                ctx = new LiteralExpressionContext();
                take(ctx);
                break;
            case This:
                take(ctx);
                break;
            case OpenParen:
                take(ctx);
                add(ctx, sequence());
                expect(ctx, CloseParen);
                break;
            case OpenBracket:
                take(ctx);
                list(ctx, CloseBracket);
                break;
            case OpenBrace:
                take(ctx);
                while (type() != CloseBrace) {
                    // An object key is a name, a string or a number, followed by a colon and one
                    // assignment as its value.
                    if (!isName() && !is(StringLiteral, NumericLiteral)) {
                        throw error();
                    }
                    take(ctx);
                    expect(ctx, Colon);
                    add(ctx, assignment());
                    if (type() != CloseBrace) {
                        expect(ctx, Comma);
                    }
                }
                take(ctx);
                break;
            case Function:
                function(ctx);
                break;
            case New:
                take(ctx);
                // With calls off, the parentheses after the target go to new and not into a call,
                // so "new a.B(1)" holds new, the access a.B and the arguments. Without them, "new
                // Foo" is accepted.
                add(ctx, postfix(false));
                if (type() == OpenParen) {
                    add(ctx, arguments());
                }
                break;
            default:
                throw error();
        }
        return ctx;
    }

    private static <T extends ParserRuleContext> T add(T ctx, ParserRuleContext child) {
        // start comes from the first child only, and stop always from the latest one, so nodes
        // built left to right span their first through last token.
        if (ctx.start == null) {
            ctx.start = child.start;
        }
        ctx.stop = child.stop;
        ctx.addChild(child);
        child.setParent(ctx);
        return ctx;
    }

    private void take(ParserRuleContext ctx) {
        // Callers check the type before taking, so p never moves past EOF.
        Token t = tokens.get(p++);
        if (ctx.start == null) {
            ctx.start = t;
        }
        ctx.stop = t;
        ctx.addChild(new TerminalNodeImpl(t));
    }

    private void expect(ParserRuleContext ctx, int type) {
        // The error points at the token that did not match.
        if (type() != type) {
            throw error();
        }
        take(ctx);
    }

    private boolean maybe(ParserRuleContext ctx, int type) {
        if (type() != type) {
            return false;
        }
        take(ctx);
        return true;
    }

    private int type() {
        return tokens.get(p).getType();
    }

    private boolean is(int... types) {
        return ArrayUtils.contains(types, type());
    }

    /** An identifier or a keyword (NullLiteral to New in the lexer), as allowed after a dot and as a key. */
    private boolean isName() {
        return type() == Identifier || type() >= NullLiteral && type() <= New;
    }

    private ParseCancellationException error() {
        Token t = tokens.get(p);
        return fail(t.getLine(), t.getCharPositionInLine(), "unexpected " + (t.getType() == EOF ? "end of input" : "'" + t.getText() + "'"));
    }

    private static ParseCancellationException fail(int line, int column, String msg) {
        return new ParseCancellationException("line " + line + ", column " + (column + 1) + ": " + msg);
    }
}
