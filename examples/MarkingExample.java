/*
 * A marker's program, shown as an example of the marking classes: it compiles and loads
 * FileSystem.java from the working folder as the checker does, makes a file and a directory with the
 * student's functions, and marks calculateSize, isFile and isDirectory. It runs from a submission
 * folder under the source launcher, in another class loader, so it uses only public members.
 */
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The required parts are static fields, so main's values and tests share the same instances, and
 * the single collect call in main binds every one of them.
 */
public class MarkingExample {
  /**
   * Each function that names item adds a bound to this one instance, and all of those uses must
   * resolve to a single student type.
   */
  static TypeVariable item = new TypeVariable("Item");
  static TypeVariable directory = new TypeVariable("Directory");
  static RequiredFunction makeFile = new RequiredFunction("makeFile", item, new ConcreteType(String.class), new PrimitiveType(int.class));
  static RequiredFunction makeEmptyDirectory = new RequiredFunction("makeEmptyDirectory", item, new ConcreteType(String.class));
  static RequiredFunction addItemToDirectory = new RequiredFunction("addItemToDirectory", directory, directory, item);
  static RequiredFunction calculateSize = new RequiredFunction("calculateSize", new PrimitiveType(int.class), item);
  static RequiredFunction isFile = new RequiredFunction("isFile", new PrimitiveType(boolean.class), item);
  static RequiredFunction isDirectory = new RequiredFunction("isDirectory", new PrimitiveType(boolean.class), item);
  static RequiredClass fileSystem = new RequiredClass("FileSystem",
      new RequiredFunction[] {makeFile, makeEmptyDirectory, addItemToDirectory, calculateSize, isFile, isDirectory},
      new TypeVariable[] {item, directory});

  /**
   * Wraps a lambda as a RequiredValue. The components are what the value depends on; MarkingTest
   * checks that the lambda runs only when all of them are valid.
   */
  static RequiredValue value(String name, Supplier<Object> compute, RequiredComponent... components) {
    return new RequiredValue(name, components) {
      @Override
      protected Object computeValueImpl() {
        return compute.get();
      }
    };
  }

  /**
   * Each case is worth 1 mark and needs the FileSystem class, the function under test, the item
   * type and the value it reads. The BooleanSupplier becomes 1 or 0.
   */
  static Test test(String name, RequiredFunction function, RequiredValue value, BooleanSupplier passes) {
    return new TestCase(name, 1, new RequiredClass[] {fileSystem}, new RequiredFunction[] {function},
        new TypeVariable[] {item}, new RequiredValue[] {value}) {
      @Override
      public int testImpl() {
        return passes.getAsBoolean() ? 1 : 0;
      }
    };
  }

  public static void main(String[] args) throws Exception {
    // A failed compile ends the run before any loading, since there would be no class files to
    // collect.
    if (!A2ComplianceTest.compileFile("FileSystem.java")) return;
    URL[] folders = {new File(A2ComplianceTest.outputDir).toURI().toURL(), new File(A2ComplianceTest.classpath).toURI().toURL()};
    // The system loader is the parent, so library and marking types resolve to the classes this
    // program already uses. The loader is closed once marking ends.
    try (URLClassLoader loader = new URLClassLoader(folders, ClassLoader.getSystemClassLoader())) {
      InterfaceCollector.collect(new RequiredClass[] {fileSystem}, loader);

      RequiredValue file = value("a file of size 3", () -> makeFile.call("notes.txt", 3), makeFile);
      RequiredValue folder = value("a directory holding that file",
          () -> addItemToDirectory.call(makeEmptyDirectory.call("docs"), file.getValue()), makeEmptyDirectory, addItemToDirectory, file);
      // The file value must be computed first, because folder's supplier reads file.getValue().
      file.computeValue();
      folder.computeValue();

      // If every check passes, calculateSize reaches its second boundary for 2 marks (one pass
      // gives 1), isFile needs both cases for 2, and isDirectory needs either for 1, giving 5 in
      // total.
      Test[] marked = {
          new TestGroup("calculateSize",
              test("size of a file", calculateSize, file, () -> Integer.valueOf(3).equals(calculateSize.call(file.getValue()))),
              test("size of a directory", calculateSize, folder, () -> Integer.valueOf(3).equals(calculateSize.call(folder.getValue()))))
              .addMarkBoundary(1, 1).addMarkBoundary(2, 2),
          new AndTest("isFile", 2,
              test("a file is a file", isFile, file, () -> Boolean.TRUE.equals(isFile.call(file.getValue()))),
              test("a directory is not a file", isFile, folder, () -> Boolean.FALSE.equals(isFile.call(folder.getValue())))),
          new OrTest("isDirectory", 1,
              test("a directory is a directory", isDirectory, folder, () -> Boolean.TRUE.equals(isDirectory.call(folder.getValue()))),
              test("a file is not a directory", isDirectory, file, () -> Boolean.FALSE.equals(isDirectory.call(file.getValue()))))
      };
      int total = 0;
      int max = 0;
      // max adds each test's own maximum, so marks that a failing test does not earn still count
      // toward it.
      for (Test test : marked) {
        total += test.runTest();
        max += test.getMaxMarks();
      }
      System.out.println("Total: " + total + "/" + max + " marks");
    }
  }
}
