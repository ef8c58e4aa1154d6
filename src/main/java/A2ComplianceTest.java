import comp1110.lib.Maybe;
import comp1110.universe.Image;
import comp1110.universe.KeyEvent;
import comp1110.universe.MouseEvent;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Compliance checking tests for A2 compile time error-checking.
 */
public class A2ComplianceTest {
    // The classpath to use for testing
    public static final String classpath = ".";
    public static final String outputDir = "_compliance";

    /**
     * Returns the number of compliance errors found through the given loader; the caller closes
     * the loader once execute returns.
     */
    @FunctionalInterface
    protected interface ComplianceAction {
        int execute(A2ComplianceTest test, URLClassLoader loader);
    }

    /**
     * Paths resolve against the working directory, so the checker must run from the submission
     * root.
     */
    public static boolean checkFileExists(String path) {
        if (!Files.exists(Paths.get(path))) {
            System.out.println("***FAILURE***: " + path + " not found in the current directory.");
            return false;
        }

        System.out.println("File " + path + " found.");
        return true;
    }

    public static boolean compileFile(String path) {
        // Create the output directory if it doesn't exist
        File outputDirectory = new File(outputDir);
        // mkdirs does nothing if the folder exists, so class files from an earlier run can remain
        // beside new ones.
        outputDirectory.mkdirs();

        // Retrieve a system java compiler
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();

        // The result is null when the runtime has no compiler, e.g. a JRE rather than a JDK.
        if (null == compiler) {
            System.err.println("CRITICAL: JDK not found. Cannot find system Java compiler -- Report this to the conveners.");
            return false;
        }

        // Run the compiler
        int result = compiler.run(null, null, null, "--enable-preview", "--release", String.valueOf(Runtime.version().feature()), "-d", outputDir, "-cp", classpath, new File(path).getAbsolutePath());
        // javac rejects --enable-preview unless --release names the running JDK's own version, so
        // the running version is passed. Null streams send diagnostics to the console, and -cp
        // "." lets the student file resolve the comp1110 library from the working directory. Only
        // a zero result means success.
        if (0 != result) {
            System.out.println("***FAILURE***: Could not compile " + path + ". Please check for syntax errors.");
            return false;
        }

        System.out.println(path + " compiled successfully.");
        return true;
    }

    // We declare the types to use here. Since we create a RequiredFunction and RequiredClass before the students implement the class, we need to use abstract
    // types that can refer to the appropriate type across method signatures.
    TypeVariable itemType = new TypeVariable("Item");
    TypeVariable directoryType = new TypeVariable("Directory");

    // We declare our FileSystem RequiredFunctions here.
    RequiredFunction isFile = new RequiredFunction("isFile",
            new PrimitiveType(boolean.class),
            itemType);

    RequiredFunction isDirectory = new RequiredFunction("isDirectory",
            new PrimitiveType(boolean.class),
            itemType);

    RequiredFunction makeFile = new RequiredFunction("makeFile",
            itemType,
            new ConcreteType(String.class),
            new PrimitiveType(int.class));

    RequiredFunction makeEmptyDirectory = new RequiredFunction("makeEmptyDirectory",
            itemType,
            new ConcreteType(String.class));

    RequiredFunction addItemToDirectory = new RequiredFunction("addItemToDirectory",
            directoryType,
            directoryType,
            itemType);

    RequiredFunction calculateSize = new RequiredFunction("calculateSize",
            new PrimitiveType(int.class),
            itemType);

    /**
     * No type argument is given, so only the raw Maybe class is required of the return type.
     */
    RequiredFunction findByName = new RequiredFunction("findByName",
            new ConcreteType(Maybe.class),
            new ConcreteType(String.class),
            itemType);

    // We declare a FileSystem RequiredClass that uses such RequiredFunctions, additionally indicating that it has two formal class type parameters:
    // Item and Directory.

    RequiredClass fileSystemClass = new RequiredClass("FileSystem",
            new RequiredFunction[]{
                    isFile,
                    isDirectory,
                    makeFile,
                    makeEmptyDirectory,
                    addItemToDirectory,
                    calculateSize,
                    findByName
            }, new TypeVariable[] {
                    itemType,
                    directoryType
            }
    );

    // The rest of these don't need commenting; look to above for an example
    TypeVariable worldType = new TypeVariable("World");
    /**
     * As with Item and Directory, one TypeVariable instance is shared by every function that names
     * it, so all those uses must resolve to the same student type.
     */
    TypeVariable marbleType = new TypeVariable("Marble");
    TypeVariable colourType = new TypeVariable("Colour");

    RequiredFunction step = new RequiredFunction("step",
            worldType,
            worldType
    );

    RequiredFunction draw = new RequiredFunction("draw",
            new ConcreteType(Image.class),
            worldType
    );

    RequiredFunction mouseEvent = new RequiredFunction("mouseEvent",
            worldType,
            worldType,
            new ConcreteType(MouseEvent.class)
    );

    RequiredFunction keyEvent = new RequiredFunction("keyEvent",
            worldType,
            worldType,
            new ConcreteType(KeyEvent.class)
    );

    RequiredFunction getMarbleAt = new RequiredFunction("getMarbleAt",
            new ConcreteType(Maybe.class),
            worldType,
            new PrimitiveType(int.class),
            new PrimitiveType(int.class)
    );

    RequiredFunction getColour = new RequiredFunction("getColour",
            colourType,
            marbleType
    );

    RequiredFunction numberOfMarblesOfColour = new RequiredFunction("numberOfMarblesOfColour",
            new PrimitiveType(int.class),
            worldType,
            colourType
    );

    RequiredFunction numberOfEmptyLocations = new RequiredFunction("numberOfEmptyLocations",
            new PrimitiveType(int.class),
            worldType
    );

    /**
     * No parameters: only the return type follows the name.
     */
    RequiredFunction getInitialState = new RequiredFunction("getInitialState",
            worldType
    );

    RequiredClass marbleCrushClass = new RequiredClass("MarbleCrush",
            new RequiredFunction[] {
                    step,
                    draw,
                    mouseEvent,
                    keyEvent,
                    getMarbleAt,
                    getColour,
                    numberOfMarblesOfColour,
                    numberOfEmptyLocations,
                    getInitialState
            }, new TypeVariable[] {
                    worldType,
                    marbleType,
                    colourType
            }
    );

    /**
     * Only the presence of notebook.yml is checked, not its content.
     */
    public static int complianceNotebook() {
        // Check for file existence
        if (!checkFileExists("notebook.yml")) return 1;

        return 0;
    }

    public static int complianceOriginalityStatement() {
        // The lines in the statement. If the student's lines differ from what they
        // should be, it should be considered invalid and failures should be
        // reported. Note that the lines are trimmed later on so we don't have to preserve
        // leading whitespace here, but we do need to preserve lines that look blank
        // (eg more than one empty space in the line). Blank lines here can be either
        // completely empty lines, or lines with whitespace. These will be ignored, so
        // do the same in the file you provide students!
        final List<String> truthTexts = Arrays.asList(
                "I declare that this work upholds the principles of academic",
                "integrity, as defined in the University Academic Misconduct",
                "Rule; is entirely my own work; is produced for the purposes",
                "of this assessment task and has not been submitted for",
                "assessment in any other context, except where authorised in",
                "writing by the course convener; gives appropriate",
                "acknowledgement of the ideas, scholarship and intellectual",
                "property of others insofar as these have been used; in no part",
                "involves copying, cheating, collusion, fabrication, plagiarism",
                "or recycling.",
                "",
                "I declare that I have not used any form of generative AI in",
                "preparing this work.",
                "",
                "I declare that I have the rights to use and submit any assets",
                "included in this work.",
                "",
                "[your name here]",
                "[your UID here]"
        );

        int errors = 0;

        // Check for file existence
        if (!checkFileExists("soo.txt")) return 1;

        // Attempt to read contents of file
        Path path = Paths.get("soo.txt");
        List<String> lines;
        try {
            // readAllLines decodes UTF-8; undecodable bytes throw an IOException subclass, which
            // is reported here like any read failure.
            lines = Files.readAllLines(path);
        } catch (IOException e) {
            System.out.println("***FAILURE***: Could not read soo.txt: " + e.getMessage());
            return 1;
        }

        // Two iterators, lines and texts. This allows we to iterate over both list, while
        // skipping empty lines as needed.
        int l = 0;
        int t = 0;

        // Blank lines are skipped on each side independently, so only the order of non-blank
        // trimmed lines matters. The cursors then advance together: one inserted line shifts every
        // later comparison, which gives a mismatch for each of them plus the line-count failure
        // below.
        while (t < truthTexts.size() && l < lines.size()) {
            while (t < truthTexts.size() && truthTexts.get(t).trim().isEmpty()) t++;
            while (l < lines.size() && lines.get(l).trim().isEmpty()) l++;

            if (t >= truthTexts.size() || l >= lines.size()) {
                // We check for strange use of additional lines after, so don't fail here
                break;
            }

            // Trim the lines to deal with whitespace and comparing
            String target = truthTexts.get(t).trim();
            String line = lines.get(l).trim();

            // Handle special cases: name, UID, and everything else
            if ("[your name here]".equals(target)) {
                // Any bracket means the placeholder was left in; the name is not otherwise
                // checked.
                if (line.contains("[") || line.contains("]")) {
                    System.out.println("***FAILURE***: soo.txt bad signature - still contains braces.");
                    errors++;
                }
                if (line.isEmpty()) {
                    System.out.println("***FAILURE***: soo.txt no signature provided.");
                    errors++;
                }
            } else if ("[your UID here]".equals(target)) {
                // "u1234567" and "U1234567" both pass: the length is 8, the first char is
                // lower-cased to 'u', and the other 7 must all be digits. "u123456" fails on
                // length alone, and the other two checks are skipped.
                if (line.length() != 8) {
                    System.out.println("***FAILURE***: UID '" + line + "' is not 8 characters long.");
                    errors++;
                } else {
                    if (line.toLowerCase().charAt(0) != 'u') {
                        System.out.println("***FAILURE***: UID '" + line + "' does not start with 'u'.");
                        errors++;
                    }
                    if (!line.substring(1).matches("\\d+")) {
                        System.out.println("***FAILURE***: UID '" + line + "' does not contain 7 digits after 'u'.");
                        errors++;
                    }
                }
            } else {
                if (!target.equals(line)) {
                    System.out.println("***FAILURE***: Mismatch of line '" + target + "' -- found: '" + line + "'");
                    errors++;
                }
            }

            l++;
            t++;
        }

        // Any non-empty lines left on either side mean the number of lines differs.
        while (t < truthTexts.size() && truthTexts.get(t).trim().isEmpty()) t++;
        while (l < lines.size() && lines.get(l).trim().isEmpty()) l++;

        if (t < truthTexts.size() || l < lines.size()) {
            System.out.println("***FAILURE***: Statement is malformed (incorrect number of non-empty lines).");
            errors++;
        }

        return errors;
    }

    public static int complianceComp1110Folder() {
        if (!Files.isDirectory(Paths.get("comp1110"))) {
            System.out.println("***FAILURE***: folder comp1110 not found in the current folder -- Skipping further tests");
            return 1;
        }

        System.out.println("Found comp1110 folder.");
        return 0;
    }

    protected static int runComplianceTest(String path, ComplianceAction compliance) {
        // Check for file existence
        if (!checkFileExists(path)) {
            System.out.println("  -- Skipping compliance tests on " + path);
            // A missing file counts as one error, and no compile is attempted.
            return 1;
        }

        int errors = 0;

        // Compile the file and dump class files into _compliance
        if (compileFile(path)) {
            // Only run compliance tests if we were able to compile the test!
            System.out.println("Running compliance on " + path);
            try {
                // Compiled output is searched before the working directory. The system loader is
                // the parent, so standard delegation finds anything on the launcher classpath
                // before either folder.
                URL toplevel = new File(outputDir).getAbsoluteFile().getCanonicalFile().toURI().toURL();
                URL altTopLevel = new File(classpath).getAbsoluteFile().getCanonicalFile().toURI().toURL();
                try (URLClassLoader classloader = new URLClassLoader(new URL[]{toplevel, altTopLevel}, ClassLoader.getSystemClassLoader())) {
                    // A fresh instance brings fresh RequiredClass and TypeVariable objects, so
                    // bounds recorded while checking one file never carry into another file's
                    // check.
                    errors = compliance.execute(new A2ComplianceTest(), classloader);
                    if (0 == errors) {
                        System.out.println("Success! All required records and functions in " + path + " were found.");
                    } else {
                        System.out.println("***FAILURE***: " + path + " is missing one or more items. See messages above.");
                    }
                }
            } catch (IOException e) {
                // exit(1) ends the whole run, so later files and the final summary are skipped.
                System.err.println("Testing framework encountered internal error. See error information below.\n");
                System.err.println(e.getClass().getName() + ": " + e.getMessage() + "\n");
                e.printStackTrace();
                // Get out of here early
                System.exit(1);
            }
        } else {
            errors = 1; // We failed to compile; count it as one error
        }

        return errors;
    }

    public static int complianceFileSystem() {
        return runComplianceTest("FileSystem.java", (test, loader) -> {
            // Collect the class interface
            InterfaceCollector.collect(new RequiredClass[] {
                            test.fileSystemClass
                    },
                    loader);

            // Lastly, we can analyse for errors we found
            return test.fileSystemClass.checkErrors();
        });
    }

    public static int complianceMarbleCrush() {
        return runComplianceTest("MarbleCrush.java", (test, loader) -> {
            // Collect the class interface
            InterfaceCollector.collect(new RequiredClass[] {
                            test.marbleCrushClass
                    },
                    loader);

            // Lastly, we can analyse for errors we found
            return test.marbleCrushClass.checkErrors();
        });
    }

    /**
     * Run compliance tests, and if needed produce error messages, and calculate how many
     * mistakes were made by the system.
     */
    public static void main(String[] args) {
        System.out.println("Compliance checker for A2 version 1.02. Starting compliance check...");

        // Sums issue counts, not failed checks: one bad statement can add several.
        int errors = 0;

        errors += complianceNotebook();
        errors += complianceOriginalityStatement();

        // Without the comp1110 folder the library can't resolve on classpath ".", so both compile
        // steps are skipped and the missing folder counts as a single error.
        if (0 == complianceComp1110Folder()) {
            errors += complianceFileSystem();
            errors += complianceMarbleCrush();
        } else {
            ++errors;
        }

        if (0 == errors) {
            System.out.println("SUCCESS! Compliance check finished and no compliance issues found.");
        } else {
            System.out.println("***FAILURE*** Compliance check finished. Found " + errors + " compliance issue(s).");
        }
    }
}
