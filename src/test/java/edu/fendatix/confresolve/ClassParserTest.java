/*
 * Checks ClassParser against the sample sources by reading back what it prints. Each test swaps
 * System.out for an in-memory stream before it runs and restores the real stream afterwards. The
 * tests then compare the non-blank printed lines. main takes a file and a "#"-joined list of line
 * numbers, echoes that list, then prints one "Kind#count" line per kind it hits. confCodeSections
 * prints one line per section.
 */
package edu.fendatix.confresolve;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ClassParserTest {

	private static final String SAMPLE = "src/test/resources/Sample.java";

	/**
	 * Kept so restoreOut can put the real stream back after each test.
	 */
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Before
	public void captureOut() {
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restoreOut() {
		System.setOut(stdout);
	}

	/**
	 * Returns the printed lines, blank ones left out.
	 */
	private List<String> printed() {
		List<String> lines = new ArrayList<String>();
		// \R matches any line break, so the output splits the same way on every platform.
		for (String line : out.toString().split("\\R")) {
			if (!line.isEmpty()) {
				lines.add(line);
			}
		}
		return lines;
	}

	/**
	 * Line 3 is an import, 8 a field's comment, 10 blank, 20 a nested class's first line, 21 a
	 * field in its body and 28 an annotation declaration.
	 */
	@Test
	public void mainCountsConflictLinesByKind() throws Exception {
		ClassParser.main(new String[] { SAMPLE, "3#8#10#20#21#28" });
		List<String> lines = printed();
		assertEquals("3#8#10#20#21#28", lines.get(0));
		assertEquals(new HashSet<String>(Arrays.asList("Import#1", "FieldComment#1", "ClsDecl#1", "Field#1",
				"Annotation#1")), new HashSet<String>(lines.subList(1, lines.size())));
	}

	@Test
	public void mainCountsNothingInDefaultPackage() throws Exception {
		ClassParser.main(new String[] { "src/test/resources/Plain.java", "1#4" });
		assertEquals(Arrays.asList("1#4"), printed());
	}

	@Test(expected = NumberFormatException.class)
	public void mainRejectsNonNumericLine() throws Exception {
		ClassParser.main(new String[] { SAMPLE, "3#x" });
	}

	@Test
	public void confCodeSectionsPrintsSectionsInOrder() throws Exception {
		ClassParser.confCodeSections(new String[] { SAMPLE });
		// Tag and map have no comment lines because neither has a comment in the sample.
		assertEquals(Arrays.asList("IMPORT#java.util.List#3#3", "IMPORT#java.util.Map#4#4",
				"ClsInterfaceComment#Sample#6#6", "ClsDecl#Sample#7#26", "FieldComment#items#8#8", "FIELD#items#9#9",
				"ConstructComment#Sample#11#11", "CONSTRUCTOR#Sample#12#13", "MethodComment#run#15#15",
				"METHOD#run#16#17", "ClsInterfaceComment#Inner#19#19", "ClsDecl#Inner#20#22", "FIELD#map#21#21",
				"EnumComment#Color#24#24", "ENUM#Color#25#25", "ANNOT#Tag#28#29"), printed());
	}

}
