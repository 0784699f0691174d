package edu.fendatix.confresolve;

public class ASTNodeVisitor {

}
