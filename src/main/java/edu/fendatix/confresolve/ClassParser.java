/*
 * Classifies the conflict lines of one Java source file by the kind of declaration that encloses
 * them, and prints a count for each kind. diffCodeSections parses the file named by args[0] with
 * JavaParser and records the line span of each import. It then builds a text of records in the
 * form "KIND#name#begin#end" through enumVisitor, annotationVisitor and the recursive
 * classVisitor. Each '#'-separated line number in args[1] is matched against those records by
 * confTypeRetrieve, while imports are matched separately by conflictTypeExtract, and the tallies
 * are printed as "Kind#count" lines.
 */
package edu.fendatix.confresolve;

import com.github.javaparser.ParseException;
import com.github.javaparser.StaticJavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.PackageDeclaration;
import com.github.javaparser.ast.body.AnnotationDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.ConstructorDeclaration;
import com.github.javaparser.ast.body.EnumDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.comments.Comment;

import edu.fendatix.utils.ASTTreeVisitor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Scanner;

public class ClassParser {

	/**
	 * Runs only the classification pass; args needs at least two entries, the source path and the
	 * conflict list, or the args[1] access throws.
	 */
	public static void main(String[] args) throws FileNotFoundException, ParseException, IOException {
		diffCodeSections(args);
	}

	/**
	 * Parses the file at args[0], hands the tree to ASTTreeVisitor and prints every string that
	 * nodeLineRetrieve returns, one per line; nothing is counted here.
	 */
	public static void confCodeSections(String[] args) throws FileNotFoundException {
		String outPath = "/Users/example-user/AndroidVersion/platforms/numbers";
		String pathPre = "/Users/example-user/AndroidVersion/platforms/lineage-18.1";

		Map<String, Integer> conflictCnt = new HashMap<String, Integer>();
		String locText = "";
		String fileName = getFileName(args[0]);

		File javaFile = new File(args[0]);

		String outputFile = outPath + File.separator + fileName + ".txt";

		CompilationUnit cu = StaticJavaParser.parse(javaFile);
		ASTTreeVisitor visitor = new ASTTreeVisitor();
		visitor.process(cu);
		List<String> nodeLines = visitor.nodeLineRetrieve();
		
		for (String line : nodeLines) {
			System.out.println(line);			
		}
		
	}
	
	/**
	 * args[0] is a path ending in ".java" and args[1] a list such as "12#40#41"; any piece that is
	 * not an integer makes Integer.parseInt throw NumberFormatException.
	 */
	public static void diffCodeSections(String[] args) throws FileNotFoundException {

		String outPath = "/Users/example-user/AndroidVersion/platforms/numbers";
		String pathPre = "/Users/example-user/AndroidVersion/platforms/lineage-18.1";

		// Keyed by kind label; a key appears only once a conflict line lands in that kind, so
		// kinds with no hits print nothing rather than zero.
		Map<String, Integer> conflictCnt = new HashMap<String, Integer>();
		String locText = "";
		String fileName = getFileName(args[0]);

		File javaFile = new File(args[0]);

		String outputFile = outPath + File.separator + fileName + ".txt";

		CompilationUnit cu = StaticJavaParser.parse(javaFile);

		String packageName = "";

		Map<String, String> impLocs = new HashMap<String, String>();

		Optional<PackageDeclaration> optionalPD = cu.getPackageDeclaration();
		// Both the import pass and the declaration pass run only when the file has a package
		// declaration, so a file in the default package yields no records and no counts.
		if (optionalPD.isPresent()) {
			packageName = optionalPD.get().getNameAsString();

			NodeList<ImportDeclaration> imports = cu.getImports();
			for (ImportDeclaration imp : imports) {

				int importBegin = imp.getBegin().get().line;
				int importEnd = imp.getEnd().get().line;
				impLocs.put(imp.getNameAsString(), importBegin + ":" + importEnd);
				locText += "IMPORT#" + imp.getNameAsString() + "#" + importBegin + ":" + importEnd + "\n";
				boolean conflict = conflictTypeExtract(importBegin,importEnd, args[1]);
				if (conflict) {
					// Get-or-zero then put; the same increment pattern is used for every kind
					// further down.
					int count = conflictCnt.containsKey("Import")?conflictCnt.get("Import"):0;
					conflictCnt.put("Import", count+1);
				}
				 
			}

		}
		
		// Holds only declaration records in the four-field '#' form; import records are kept out
		// because their colon range would leave content[3] missing in confTypeRetrieve.
		String localResult = "";
		if (optionalPD.isPresent()) {
			
			NodeList<TypeDeclaration<?>> nodeTypes = cu.getTypes();
			// Only these three kinds of top-level type produce records; for a top-level class,
			// only its members get records and the class itself does not, so a conflict on its
			// header line matches nothing.
			for (TypeDeclaration type : nodeTypes) {
				if (type instanceof ClassOrInterfaceDeclaration) {
					String clsInter = classVisitor((ClassOrInterfaceDeclaration) type);
					locText += clsInter;
					localResult += clsInter;
				} else if (type instanceof EnumDeclaration) {
					String enumStr = enumVisitor((EnumDeclaration) type);
					locText += enumStr;
					localResult += enumStr;
				} else if (type instanceof AnnotationDeclaration) {
					String annotStr = annotationVisitor((AnnotationDeclaration) type);
					locText += annotStr;
					localResult += annotStr;
				} 
			}
		}
		
		String[] lineNumbers = args[1].split("#");
		
		for (String lineNumber : lineNumbers) {
			String contType = confTypeRetrieve(localResult, Integer.parseInt(lineNumber));
			// The upper-case labels map to mixed-case keys ("METHOD" becomes "Method"), while
			// comment and ClsDecl labels keep their own spelling; a label that matches no branch,
			// including "" for an unmatched line, is not counted.
			if(contType.equals("ENUM")) {
				int count = conflictCnt.containsKey("Enum")?conflictCnt.get("Enum"):0;
				conflictCnt.put("Enum", count+1);
			}else if (contType.equals("ANNOT")) {
				int count = conflictCnt.containsKey("Annotation")?conflictCnt.get("Annotation"):0;
				conflictCnt.put("Annotation", count+1);
			}else if (contType.equals("METHOD")) {
				int count = conflictCnt.containsKey("Method")?conflictCnt.get("Method"):0;
				conflictCnt.put("Method", count+1);
			}else if (contType.equals("CONSTRUCTOR")) {
				int count = conflictCnt.containsKey("Constructor")?conflictCnt.get("Constructor"):0;
				conflictCnt.put("Constructor", count+1);
			}else if (contType.equals("FIELD")) {
				int count = conflictCnt.containsKey("Field")?conflictCnt.get("Field"):0;
				conflictCnt.put("Field", count+1);
			}else if (contType.equals("ClsInterfaceComment")) {
				int count = conflictCnt.containsKey("ClsInterfaceComment")?conflictCnt.get("ClsInterfaceComment"):0;
				conflictCnt.put("ClsInterfaceComment", count+1);
			}else if (contType.equals("MethodComment")) {
				int count = conflictCnt.containsKey("MethodComment")?conflictCnt.get("MethodComment"):0;
				conflictCnt.put("MethodComment", count+1);
			}else if (contType.equals("ConstructComment")) {
				int count = conflictCnt.containsKey("ConstructComment")?conflictCnt.get("ConstructComment"):0;
				conflictCnt.put("ConstructComment", count+1);
			}else if (contType.equals("FieldComment")) {
				int count = conflictCnt.containsKey("FieldComment")?conflictCnt.get("FieldComment"):0;
				conflictCnt.put("FieldComment", count+1);
			}else if (contType.equals("EnumComment")) {
				int count = conflictCnt.containsKey("EnumComment")?conflictCnt.get("EnumComment"):0;
				conflictCnt.put("EnumComment", count+1);
			}else if (contType.equals("AnnotComment")) {
				int count = conflictCnt.containsKey("AnnotComment")?conflictCnt.get("AnnotComment"):0;
				conflictCnt.put("AnnotComment", count+1);
			}else if (contType.equals("ClsDecl")) {
				int count = conflictCnt.containsKey("ClsDecl")?conflictCnt.get("ClsDecl"):0;
				conflictCnt.put("ClsDecl", count+1);
			}
			
		}
		
		// Prints the raw conflict list, then one "Key#count" line per kind; HashMap gives no fixed
		// order for those lines.
		System.out.println(args[1]);
		String outs = "";
		for (Map.Entry<String, Integer> entry : conflictCnt.entrySet()) {
			outs += entry.getKey()+"#"+entry.getValue()+"\n";
		}
		System.out.println(outs);
	}
	
	/**
	 * Returns the label of the first record whose inclusive range contains lineNumber, or "" when
	 * none does. Record order therefore settles overlaps: a member's comment record comes before
	 * its declaration record, and a nested class's ClsDecl record comes before the records of its
	 * members.
	 */
	private static String confTypeRetrieve(String localResult, int lineNumber) {
		
		if (localResult.isEmpty()) {
			return "";
		}
		String [] resLines = localResult.split("\n");
		for (String line : resLines) {
			String [] content = line.split("#");
			// Java identifiers cannot contain '#', so each record splits into kind, name, begin
			// and end.
			int contBegin = Integer.parseInt(content[2]);
			int contEnd = Integer.parseInt(content[3]);
			if (lineNumber>=contBegin && lineNumber<=contEnd) {
				// Skipping the class range on its later lines lets the search go on to the member
				// records emitted after ClsDecl; without this, every line of a nested class would
				// count as ClsDecl.
				if (!content[0].equals("ClsDecl")) {
					return content[0];
				}else {
					// a nested class declaration only counts on its first line
					if (lineNumber==contBegin) {
						return content[0];
					}
				}
			}
		}
			
		return "";
	}

	/**
	 * Checks whether any conflict line lies in cbegin..cend inclusive; for example, conflicts
	 * "3#9" against the range 5..9 give true on 9.
	 */
	private static boolean conflictTypeExtract(int cbegin, int cend, String conflicts) {
		boolean conflict = false;
		String [] confLines = conflicts.split("#");
		for (String line : confLines) {
			int lineNum = Integer.parseInt(line);
			if(lineNum>=cbegin && lineNum<=cend) {
				conflict = true;
				break;
			}
		}
		
		return conflict;
	}

	/**
	 * Drops the directory part and the last five characters, the length of ".java", so
	 * "src/Foo.java" gives "Foo"; with no '/', lastIndexOf returns -1 and the name starts at index
	 * 0.
	 */
	private static String getFileName(String filePath) {
		int pos = filePath.lastIndexOf('/');
		return filePath.substring(pos + 1, filePath.length() - 5);
	}

	/**
	 * Reads whitespace-separated tokens from a fixed list file and keeps, in file order, those
	 * ending in ".java".
	 */
	private static List<String> sourceFileRead() throws FileNotFoundException {

		List<String> files = new ArrayList<String>();

		String srcFilePath = "/Users/example-user/AndroidVersion/platforms/conflicts_path.txt";
		Scanner scanner = new Scanner(new FileReader(srcFilePath));

		while (scanner.hasNext()) {
			String javaPath = scanner.next();
			if (javaPath.endsWith(".java")) {
				files.add(javaPath);

			} else {
				continue;
			}
		}
		return files;
	}

	/**
	 * Emits at most two records for a top-level enum, its comment and then the enum itself;
	 * constants and members get no records, so any conflict inside the enum body counts as ENUM.
	 */
	private static String enumVisitor(EnumDeclaration eDec) {
		String locText = "";
		Map<String, String> enumLocs = new HashMap<String, String>();

		int eBegin = eDec.getBegin().get().line;
		int eEnd = eDec.getEnd().get().line;
		enumLocs.put(eDec.getNameAsString(), eBegin + ":" + eEnd);

		// extract the comment details of the enum
		Optional<Comment> enumCmt = eDec.getComment();
		if (enumCmt.isPresent()) {
			int cmtBegin = enumCmt.get().getBegin().get().line;
			int cmtEnd = enumCmt.get().getEnd().get().line;
			locText += "EnumComment#" + eDec.getNameAsString() + "#" + cmtBegin + "#" + cmtEnd + "\n";
		}

		locText += "ENUM#" + eDec.getNameAsString() + "#" + eBegin + "#" + eEnd + "\n";
		
		return locText;
	}

	/**
	 * Follows the same shape as enumVisitor for an annotation type: an optional AnnotComment
	 * record, then an ANNOT record spanning the whole declaration, with its members not broken
	 * out.
	 */
	private static String annotationVisitor(AnnotationDeclaration aDec) {
		String locText = "";
		Map<String, String> annoLocs = new HashMap<String, String>();

		int eBegin = aDec.getBegin().get().line;
		int eEnd = aDec.getEnd().get().line;
		annoLocs.put(aDec.getNameAsString(), eBegin + ":" + eEnd);

		// extract the comment details of the annotation
		Optional<Comment> annoCmt = aDec.getComment();
		if (annoCmt.isPresent()) {
			int cmtBegin = annoCmt.get().getBegin().get().line;
			int cmtEnd = annoCmt.get().getEnd().get().line;
			locText += "AnnotComment#" + aDec.getNameAsString() + "#" + cmtBegin + "#" + cmtEnd + "\n";
		}

		locText += "ANNOT#" + aDec.getNameAsString() + "#" + eBegin + "#" + eEnd + "\n";

		return locText;
	}

	/**
	 * Walks the direct children of a class or interface and returns one record per member of a
	 * known kind, recursing into nested classes. Other children, such as initializer blocks or
	 * nested annotation types, add nothing, so conflict lines inside them stay unclassified.
	 */
	private static String classVisitor(ClassOrInterfaceDeclaration clsDec) {
		String locText = "";
		Map<String, String> methodLocs = new HashMap<String, String>();
		Map<String, String> fieldLocs = new HashMap<String, String>();
		Map<String, String> constructLocs = new HashMap<String, String>();
		Map<String, String> enumLocs = new HashMap<String, String>();

		for (Node node : clsDec.getChildNodes()) {
			if (node instanceof ClassOrInterfaceDeclaration) {
				ClassOrInterfaceDeclaration innerDec = (ClassOrInterfaceDeclaration) node;
				// The comment record is emitted before ClsDecl, so confTypeRetrieve checks it
				// before the class's own range.
				Optional<Comment> clsCmt = innerDec.getComment();
				if (clsCmt.isPresent()) {
					int cmtBegin = clsCmt.get().getBegin().get().line;
					int cmtEnd = clsCmt.get().getEnd().get().line;
					locText += "ClsInterfaceComment#" + innerDec.getNameAsString() + "#" + cmtBegin + "#" + cmtEnd
							+ "\n";
				}
				locText += "ClsDecl#" + innerDec.getNameAsString() + "#" + innerDec.getBegin().get().line + "#"
						+ innerDec.getEnd().get().line + "\n";
				// The recursive result is appended right after ClsDecl, which is what lets
				// confTypeRetrieve fall through to these member records on any line but the
				// class's first.
				locText += classVisitor(innerDec);
			} else if (node instanceof MethodDeclaration) {
				MethodDeclaration mDec = (MethodDeclaration) node;

				int mBegin = mDec.getBegin().get().line;
				int mEnd = mDec.getEnd().get().line;

				// As with classes, a method's comment record precedes its METHOD record;
				// constructors, fields and enums below follow the same order.
				Optional<Comment> methodCmt = mDec.getComment();
				if (methodCmt.isPresent()) {
					int cmtBegin = methodCmt.get().getBegin().get().line;
					int cmtEnd = methodCmt.get().getEnd().get().line;
					locText += "MethodComment#" + mDec.getNameAsString() + "#" + cmtBegin + "#" + cmtEnd + "\n";
				}
				methodLocs.put(mDec.getNameAsString(), mBegin + ":" + mEnd);
				locText += "METHOD#" + mDec.getNameAsString() + "#" + mBegin + "#" + mEnd + "\n";

			} else if (node instanceof ConstructorDeclaration) {
				ConstructorDeclaration cDec = (ConstructorDeclaration) node;

				int mBegin = cDec.getBegin().get().line;
				int mEnd = cDec.getEnd().get().line;

				Optional<Comment> constructCmt = cDec.getComment();
				if (constructCmt.isPresent()) {
					int cmtBegin = constructCmt.get().getBegin().get().line;
					int cmtEnd = constructCmt.get().getEnd().get().line;
					locText += "ConstructComment#" + cDec.getNameAsString() + "#" + cmtBegin + "#" + cmtEnd + "\n";
				}
				constructLocs.put(cDec.getNameAsString(), mBegin + ":" + mEnd);
				locText += "CONSTRUCTOR#" + cDec.getNameAsString() + "#" + mBegin + "#" + mEnd + "\n";
			}

			else if (node instanceof FieldDeclaration) {
				FieldDeclaration fDec = (FieldDeclaration) node;

				int mBegin = fDec.getBegin().get().line;
				int mEnd = fDec.getEnd().get().line;

				Optional<Comment> fieldComment = fDec.getComment();
				if (fieldComment.isPresent()) {
					int cmtBegin = fieldComment.get().getBegin().get().line;
					int cmtEnd = fieldComment.get().getEnd().get().line;
					// A declaration such as "int a, b;" is recorded under its first variable only,
					// with the span of the whole declaration.
					locText += "FieldComment#" + fDec.getVariable(0).getNameAsString() + "#" + cmtBegin + "#" + cmtEnd
							+ "\n";
				}
				fieldLocs.put(fDec.getVariable(0).getNameAsString(), mBegin + ":" + mEnd);
				locText += "FIELD#" + fDec.getVariable(0).getNameAsString() + "#" + mBegin + "#" + mEnd + "\n";
			} else if (node instanceof EnumDeclaration) {
				// A nested enum is recorded as one ENUM span without descending into it, unlike
				// nested classes.
				EnumDeclaration eDec = (EnumDeclaration) node;

				int mBegin = eDec.getBegin().get().line;
				int mEnd = eDec.getEnd().get().line;

				Optional<Comment> enumComment = eDec.getComment();
				if (enumComment.isPresent()) {
					int cmtBegin = enumComment.get().getBegin().get().line;
					int cmtEnd = enumComment.get().getEnd().get().line;
					locText += "EnumComment#" + eDec.getNameAsString() + "#" + cmtBegin + "#" + cmtEnd + "\n";
				}
				enumLocs.put(eDec.getNameAsString(), mBegin + ":" + mEnd);
				locText += "ENUM#" + eDec.getNameAsString() + "#" + mBegin + "#" + mEnd + "\n";

			}
		}

		return locText;
	}

}
