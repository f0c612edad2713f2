/** Tokens of the JavaScript subset of shell scripts; line breaks and block comments go to the hidden channel. */
lexer grammar ShellLexer;

@members {
private Token last;

@Override
public Token nextToken() {
    Token t = super.nextToken();
    if (t.getChannel() == Token.DEFAULT_CHANNEL) {
        last = t;
    }
    return t;
}

/** A regex may start where an expression may start, i.e. not after an operand. */
private boolean regexAllowed() {
    if (last == null) {
        return true;
    }
    switch (last.getType()) {
        case Identifier: case NullLiteral: case BooleanLiteral: case NumericLiteral: case StringLiteral:
        case RegexLiteral: case CloseParen: case CloseBracket: case This:
            return false;
        default:
            return true;
    }
}
}

LineTerminator: [\r\n\u2028\u2029] -> channel(HIDDEN);
WhiteSpace: [ \t\u000B\u000C\u00A0\uFEFF]+ -> skip;
LineComment: '//' ~[\r\n\u2028\u2029]* -> skip;
BlockComment: '/*' .*? '*/' -> channel(HIDDEN);

RegexLiteral: '/' (~[*\r\n\\/[] | '\\' ~[\r\n] | '[' RegexClassChar* ']') RegexChar* {regexAllowed()}? '/' IdPart*;

OpenBracket: '[';
CloseBracket: ']';
OpenParen: '(';
CloseParen: ')';
OpenBrace: '{';
CloseBrace: '}';
SemiColon: ';';
Comma: ',';
Assign: '=';
Colon: ':';
Dot: '.';
Plus: '+';
Minus: '-';
Not: '!';
BitNot: '~';
Multiply: '*';
Divide: '/';
Modulus: '%';
PlusPlus: '++';
MinusMinus: '--';
AssignOp: '+=' | '-=' | '*=' | '/=' | '%=' | '<<=' | '>>=' | '>>>=' | '&=' | '|=' | '^=';
Arrow: '=>';
Question: '?';
Or: '||';
And: '&&';
BitOr: '|';
BitXor: '^';
BitAnd: '&';
Equality: '===' | '!==' | '==' | '!=';
Relational: '<=' | '>=' | '<' | '>';
Shift: '<<' | '>>>' | '>>';

NullLiteral: 'null';
BooleanLiteral: 'true' | 'false';
Var: 'var';
Let: 'let';
Const: 'const';
Function: 'function';
Return: 'return';
This: 'this';
If: 'if';
Else: 'else';
For: 'for';
In: 'in';
While: 'while';
Do: 'do';
Switch: 'switch';
Case: 'case';
Default: 'default';
Try: 'try';
Catch: 'catch';
Finally: 'finally';
Break: 'break';
Continue: 'continue';
Throw: 'throw';
Instanceof: 'instanceof';
Typeof: 'typeof';
Delete: 'delete';
Void: 'void';
New: 'new';

NumericLiteral: '0' [xX] [0-9a-fA-F]+
    | ([0-9]+ ('.' [0-9]*)? | '.' [0-9]+) ([eE] [+-]? [0-9]+)?;
StringLiteral: '"' (~["\\\r\n] | '\\' .)* '"' | '\'' (~['\\\r\n] | '\\' .)* '\'';
Identifier: [\p{L}_$] IdPart*;

fragment IdPart: [\p{L}\p{Nd}_$];
fragment RegexChar: ~[\r\n\\/[] | '\\' ~[\r\n] | '[' RegexClassChar* ']';
fragment RegexClassChar: ~[\r\n\]\\] | '\\' ~[\r\n];
