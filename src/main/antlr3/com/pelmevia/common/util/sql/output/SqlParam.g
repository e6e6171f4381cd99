/*
 * Finds the @name parameters of a SQL text. The tree holds only the PARAM tokens outside string
 * literals and, for each '...' or "..." literal, a subtree rooted at its opening quote.
 */
grammar SqlParam;

options {
	output = AST;
}

@header {
package com.pelmevia.common.util.sql.output;
}

@lexer::header {
package com.pelmevia.common.util.sql.output;
}

program : (PARAM | str | TEXT! | AT! | ESC!)* EOF! ;

str : SQ^ (~SQ)* SQ! | DQ^ (~DQ)* DQ! ;

// A parameter is @ and a letter, then one or more letters or digits. Any other @ is
// typed AT; the AT fragment is never called, it only names that type.
PARAM : '@' ((LETTER (LETTER | DIGIT)) => LETTER (LETTER | DIGIT)+ | { $type = AT; }) ;
fragment AT : '@' ;
SQ : '\'' ;
DQ : '"' ;
ESC : '\\' . ;
TEXT : ~('@' | '\'' | '"' | '\\')+ ;

fragment DIGIT : '0'..'9' ;
fragment LETTER : 'a'..'z' | 'A'..'Z' ;
