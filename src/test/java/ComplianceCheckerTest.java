/*
 * End-to-end tests of the compliance checker. Each test writes a passing submission into a fresh
 * temporary folder and alters one part of it. It then starts A2ComplianceTest as a separate java
 * process whose working directory is that folder. writeSubmission lays out the statement,
 * notebook, comp1110 library and two source files; copyStubs copies the library; runChecker
 * returns stdout and stderr merged. The checks are substring searches, so other output may
 * surround the expected lines.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the checker as a student does: a new java process whose working directory is a submission
 * folder written here.
 */
class ComplianceCheckerTest {
  /**
   * writeSubmission follows this text with exactly two lines, a name and a UID. The bad-statement
   * test adds three lines instead and expects the line-count failure.
   */
  static final String STATEMENT = """
      I declare that this work upholds the principles of academic
      integrity, as defined in the University Academic Misconduct
      Rule; is entirely my own work; is produced for the purposes
      of this assessment task and has not been submitted for
      assessment in any other context, except where authorised in
      writing by the course convener; gives appropriate
      acknowledgement of the ideas, scholarship and intellectual
      property of others insofar as these have been used; in no part
      involves copying, cheating, collusion, fabrication, plagiarism
      or recycling.

      I declare that I have not used any form of generative AI in
      preparing this work.

      I declare that I have the rights to use and submit any assets
      included in this work.

      """;

  /**
   * A compliant FileSystem made of top-level methods. calculateSize recurses, so a folder's size
   * is the sum of its items: a folder holding one file of size 3 gives 3.
   */
  static final String FILE_SYSTEM = """
      import comp1110.lib.*;

      sealed interface Item permits Doc, Folder {}
      record Doc(String name, int size) implements Item {}
      record Folder(String name, List<Item> items) implements Item {}

      boolean isFile(Item item) { return item instanceof Doc; }
      boolean isDirectory(Item item) { return item instanceof Folder; }
      Item makeFile(String name, int size) { return new Doc(name, size); }
      Item makeEmptyDirectory(String name) { return new Folder(name, List.of()); }
      Folder addItemToDirectory(Folder folder, Item item) {
          List<Item> items = new ArrayList<>(folder.items());
          items.add(item);
          return new Folder(folder.name(), items);
      }
      int calculateSize(Item item) {
          return switch (item) {
              case Doc d -> d.size();
              case Folder f -> f.items().stream().mapToInt(this::calculateSize).sum();
          };
      }
      Maybe<Item> findByName(String name, Item item) { return null; }

      void main() {}
      """;

  static final String MARBLE_CRUSH = """
      import comp1110.lib.*;
      import comp1110.universe.*;

      enum Colour { RED, BLUE }
      record Marble(Colour colour) {}
      record World(List<Marble> marbles) {}

      World step(World world) { return world; }
      Image draw(World world) { return null; }
      World mouseEvent(World world, MouseEvent event) { return world; }
      World keyEvent(World world, KeyEvent event) { return world; }
      Maybe<Marble> getMarbleAt(World world, int x, int y) { return null; }
      Colour getColour(Marble marble) { return marble.colour(); }
      int numberOfMarblesOfColour(World world, Colour colour) { return 0; }
      int numberOfEmptyLocations(World world) { return 0; }
      World getInitialState() { return new World(List.of()); }

      void main() {}
      """;

  /**
   * JUnit gives each test method its own empty folder, so changes made by one test never reach
   * another.
   */
  @TempDir
  Path submission;

  /** A good submission; each test then changes or removes what it checks. */
  void writeSubmission() throws IOException {
    // Only the file's presence is checked; its missing-file failure is what the bad-submission
    // test expects.
    Files.writeString(submission.resolve("notebook.yml"), "");
    Files.writeString(submission.resolve("soo.txt"), STATEMENT + "Jane Citizen\nu1234567\n");
    copyStubs(submission);
    Files.writeString(submission.resolve("FileSystem.java"), FILE_SYSTEM);
    Files.writeString(submission.resolve("MarbleCrush.java"), MARBLE_CRUSH);
  }

  /** Copies stubs/comp1110 into the folder, as the comp1110 library every submission carries. */
  static void copyStubs(Path folder) throws IOException {
    // A relative path, resolved against the working directory of the test JVM.
    Path stubs = Paths.get("stubs");
    // Files.walk yields the comp1110 folder itself and visits each directory before its contents.
    // Files.copy on a directory creates an empty one, so the parent folders exist before their
    // files arrive.
    try (Stream<Path> files = Files.walk(stubs.resolve("comp1110"))) {
      // The cast lets a plain for loop iterate the stream, so an IOException from Files.copy
      // propagates instead of having to be wrapped inside a lambda.
      for (Path file : (Iterable<Path>) files::iterator) {
        // Relativizing against stubs keeps the comp1110/... prefix, so the library lands under the
        // submission folder at the same relative path.
        Files.copy(file, folder.resolve(stubs.relativize(file).toString()));
      }
    }
  }

  /** Runs the checker in the submission folder and returns its output and errors together. */
  String runChecker() throws IOException, InterruptedException {
    // Uses the test JVM's own java binary and classpath, so A2ComplianceTest and its dependencies
    // are found while the submission folder serves as the working directory.
    Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), "A2ComplianceTest")
        .directory(submission.toFile()).redirectErrorStream(true).start();
    // The output is read to its end before waitFor, so a full pipe buffer cannot block the child
    // process.
    String output = new String(process.getInputStream().readAllBytes());
    process.waitFor();
    return output;
  }

  /**
   * Fails on the first expected line that is missing and shows the whole output, which makes it
   * clear what the checker printed instead.
   */
  static void assertContains(String output, String... expected) {
    for (String line : expected) {
      assertTrue(output.contains(line), "missing '" + line + "' in:\n" + output);
    }
  }

  @Test
  void goodSubmissionSucceeds() throws Exception {
    writeSubmission();
    assertContains(runChecker(),
        "Success! All required records and functions in FileSystem.java were found.",
        "Success! All required records and functions in MarbleCrush.java were found.",
        "SUCCESS! Compliance check finished and no compliance issues found.");
  }

  /**
   * Six separate faults are introduced and each must be counted once, which gives the total of 6
   * in the last expected line.
   */
  @Test
  void badStatementNoNotebookAndNoLibraryAreCounted() throws Exception {
    writeSubmission();
    Files.delete(submission.resolve("notebook.yml"));
    Files.writeString(submission.resolve("soo.txt"), STATEMENT + "[your name here]\nx123456y\nextra line\n");
    try (Stream<Path> files = Files.walk(submission.resolve("comp1110"))) {
      // Sorted in reverse, a path such as comp1110/lib/Maybe.java comes before comp1110/lib, so
      // each file is deleted before its folder and File.delete never meets a non-empty directory.
      files.sorted((a, b) -> b.compareTo(a)).forEach(file -> file.toFile().delete());
    }
    String output = runChecker();
    assertContains(output,
        "***FAILURE***: notebook.yml not found in the current directory.",
        "***FAILURE***: soo.txt bad signature - still contains braces.",
        "***FAILURE***: UID 'x123456y' does not start with 'u'.",
        "***FAILURE***: UID 'x123456y' does not contain 7 digits after 'u'.",
        "***FAILURE***: Statement is malformed (incorrect number of non-empty lines).",
        "***FAILURE***: folder comp1110 not found in the current folder -- Skipping further tests",
        "Found 6 compliance issue(s).");
    // With comp1110 missing, the checker skips the rest of its checks, so no source file is ever
    // mentioned.
    assertTrue(!output.contains("FileSystem.java"), output);
  }

  @Test
  void wrongFunctionsAndTypesAreEachReported() throws Exception {
    writeSubmission();
    // Item is returned by makeFile and then taken as Doc by isFile, so the Item lower bound is not
    // a subtype of the Doc upper bound, which produces the inconsistency message.
    Files.writeString(submission.resolve("FileSystem.java"), """
        import comp1110.lib.*;

        interface Item {}
        record Doc(String name, int size) implements Item {}
        record Folder(String name) implements Item {}

        boolean isFile(Doc item) { return true; }
        boolean isDirectory(Item item) { return item instanceof Folder; }
        Item makeFile(String name, int size) { return new Doc(name, size); }
        Item makeEmptyDirectory(String name) { return new Folder(name); }
        String calculateSize(Item item) { return ""; }
        Maybe<Item> findByName(String name, Item item) { return null; }

        void main() {}
        """);
    // MarbleCrush still succeeds, which shows that a broken FileSystem does not affect the check
    // of the other file.
    assertContains(runChecker(),
        "***FAILURE***: Function addItemToDirectory not found!",
        "***FAILURE***: Invalid type used for Return type of calculateSize - int expected, java.lang.String found",
        "***FAILURE***: Type Item is used inconsistently: Return type of makeFile is FileSystem$Item, which is not a subtype of FileSystem$Doc for Argument 0 of isFile",
        "***FAILURE***: FileSystem.java is missing one or more items.",
        "Success! All required records and functions in MarbleCrush.java were found.");
  }

  @Test
  void fileThatDoesNotCompileIsOneIssue() throws Exception {
    writeSubmission();
    // Removing the closing brace breaks compilation, and the expected total shows that the compile
    // error counts as one issue rather than several.
    Files.writeString(submission.resolve("FileSystem.java"), FILE_SYSTEM.replace("void main() {}", "void main() {"));
    assertContains(runChecker(),
        "***FAILURE***: Could not compile FileSystem.java. Please check for syntax errors.",
        "Found 1 compliance issue(s).");
  }
}
