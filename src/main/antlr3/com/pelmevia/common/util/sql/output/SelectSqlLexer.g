/*
 * Lexer for the committed SelectSqlParser; the token numbers come from imports/SelectSql.tokens,
 * which holds that parser's constants. White space is kept as SWS tokens.
 */
lexer grammar SelectSqlLexer;

options {
	tokenVocab = SelectSql;
}

@header {
package com.pelmevia.common.util.sql.output;
}

K_SELECT : S E L E C T ;
K_FROM : F R O M ;
K_WHERE : W H E R E ;
K_GROUP : G R O U P ;
K_BY : B Y ;
K_ORDER : O R D E R ;
K_LIMIT : L I M I T ;

SWS : (' ' | '\t' | '\r' | '\n')+ ;
NUM : DIGIT+ ('.' DIGIT+)? ;
SPLIT : ',' ;
LEFT_BRACKETS : '(' ;
RIGHT_BRACKETS : ')' ;
VAR : (LETTER | '_') (LETTER | DIGIT | '_')* ;
CODE_PARAM : '?' ;
PARAM : '@' LETTER (LETTER | DIGIT)* ;
K_OP : '=' | '!=' | '<>' | '<' | '>' | '<=' | '>=' | '+' | '-' | '/' | '%' ;

T__21 : '*' ;
T__22 : '.' ;
T__23 : '\'' ;
T__24 : '"' ;

// A backslash escape is one token, so an escaped quote does not end a string.
UNEXPECTED_CHAR : '\\' . | . ;

fragment DIGIT : '0'..'9' ;
fragment LETTER : 'a'..'z' | 'A'..'Z' ;
fragment B : 'b' | 'B' ;
fragment C : 'c' | 'C' ;
fragment D : 'd' | 'D' ;
fragment E : 'e' | 'E' ;
fragment F : 'f' | 'F' ;
fragment G : 'g' | 'G' ;
fragment H : 'h' | 'H' ;
fragment I : 'i' | 'I' ;
fragment L : 'l' | 'L' ;
fragment M : 'm' | 'M' ;
fragment O : 'o' | 'O' ;
fragment P : 'p' | 'P' ;
fragment R : 'r' | 'R' ;
fragment S : 's' | 'S' ;
fragment T : 't' | 'T' ;
fragment U : 'u' | 'U' ;
fragment W : 'w' | 'W' ;
fragment Y : 'y' | 'Y' ;
