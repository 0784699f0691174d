package edu.fendatix.utils;

import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.body.AnnotationDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.ConstructorDeclaration;
import com.github.javaparser.ast.body.EnumDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.comments.Comment;
import com.github.javaparser.ast.visitor.VoidVisitorAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Walks a whole parsed Java file and keeps one "KIND#name#begin#end" line per import and
 * declaration, in source order, each declaration preceded by the line of its comment.
 */
public class ASTTreeVisitor extends VoidVisitorAdapter<Void> {

	/**
	 * Never cleared, so calling process again on another unit appends to the lines kept by earlier
	 * calls.
	 */
	private List<String> nodeLines = new ArrayList<String>();

	/**
	 * Visits every node of cu, nested declarations included.
	 */
	public void process(CompilationUnit cu) {
		cu.accept(this, null);
	}

	/**
	 * Returns the lines kept by process.
	 */
	public List<String> nodeLineRetrieve() {
		// Returns the kept list itself rather than a copy, so a caller's changes show in later
		// calls.
		return nodeLines;
	}

	@Override
	public void visit(ImportDeclaration imp, Void arg) {
		lineAdd("IMPORT", imp.getNameAsString(), imp);
		super.visit(imp, arg);
	}

	@Override
	public void visit(ClassOrInterfaceDeclaration clsDec, Void arg) {
		declLineAdd("ClsInterfaceComment", "ClsDecl", clsDec.getNameAsString(), clsDec);
		// Adding before super.visit puts each declaration ahead of what it nests, e.g.
		// ClsDecl#Inner before FIELD#map.
		super.visit(clsDec, arg);
	}

	@Override
	public void visit(EnumDeclaration eDec, Void arg) {
		declLineAdd("EnumComment", "ENUM", eDec.getNameAsString(), eDec);
		super.visit(eDec, arg);
	}

	@Override
	public void visit(AnnotationDeclaration aDec, Void arg) {
		declLineAdd("AnnotComment", "ANNOT", aDec.getNameAsString(), aDec);
		super.visit(aDec, arg);
	}

	@Override
	public void visit(MethodDeclaration mDec, Void arg) {
		declLineAdd("MethodComment", "METHOD", mDec.getNameAsString(), mDec);
		super.visit(mDec, arg);
	}

	@Override
	public void visit(ConstructorDeclaration cDec, Void arg) {
		declLineAdd("ConstructComment", "CONSTRUCTOR", cDec.getNameAsString(), cDec);
		super.visit(cDec, arg);
	}

	@Override
	public void visit(FieldDeclaration fDec, Void arg) {
		// Only the first variable is named, so "int a, b;" gives one FIELD line, for a, spanning
		// the whole declaration.
		declLineAdd("FieldComment", "FIELD", fDec.getVariable(0).getNameAsString(), fDec);
		super.visit(fDec, arg);
	}

	/**
	 * Adds the comment's line, when the declaration has one, and then the declaration's own line.
	 */
	private void declLineAdd(String cmtKind, String kind, String name, Node node) {
		Optional<Comment> cmt = node.getComment();
		if (cmt.isPresent()) {
			lineAdd(cmtKind, name, cmt.get());
		}
		lineAdd(kind, name, node);
	}

	/**
	 * Adds "kind#name#begin#end" for the lines that node spans.
	 */
	private void lineAdd(String kind, String name, Node node) {
		// get() throws for a node that has no position range, such as one built in code rather
		// than parsed.
		nodeLines.add(kind + "#" + name + "#" + node.getBegin().get().line + "#" + node.getEnd().get().line);
	}

}
