/*
 * Conditions such as a>1 and (b<0 or c >= 1.2) and d='haha' or e=0. Each operator is the root of
 * its operands; comparisons bind tighter than and, and and tighter than or. A string literal
 * becomes a ' node whose one child is its text.
 */
grammar Command;

options {
	output = AST;
}

tokens {
	QUOTE;
}

@header {
package com.pelmevia.common.util.command.output;
}

@lexer::header {
package com.pelmevia.common.util.command.output;
}

program : orExpr EOF! ;

orExpr : andExpr (OR^ andExpr)* ;

andExpr : compExpr (AND^ compExpr)* ;

compExpr : atom (compOp^ atom)? ;

compOp : EQ | NOT | GT | LT | GTE | LTE ;

atom : NUM | VAR | STR -> ^(QUOTE[$STR, "'"] STR) | '('! orExpr ')'! ;

AND : 'and' | '&&' ;
OR : 'or' | '||' ;
EQ : '=' ;
NOT : '!=' ;
GT : '>' ;
LT : '<' ;
GTE : '>=' ;
LTE : '<=' ;

NUM : '-'? DIGIT+ ('.' DIGIT+)? ;
VAR : NAME ('.' NAME)* ;
STR : '\'' (~'\'')* '\'' { setText(getText().substring(1, getText().length() - 1)); } ;
WS : (' ' | '\t' | '\r' | '\n')+ { skip(); } ;

fragment NAME : (LETTER | '_') (LETTER | DIGIT | '_')* ;
fragment DIGIT : '0'..'9' ;
fragment LETTER : 'a'..'z' | 'A'..'Z' ;
