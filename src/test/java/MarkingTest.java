/*
 * Unit tests of the marking classes against one small compiled student class. A BeforeAll step
 * compiles the Shelf source into a temporary folder and opens a class loader on it. Each test
 * instance then builds its required functions and collects them against that loader. The test and
 * value helpers wrap lambdas as TestCase and RequiredValue and increase runs on every call, so a
 * test can prove that a body never ran. output captures what the marking classes print.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import comp1110.lib.Maybe;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The marking classes as a marker's code uses them, on a student class loaded by InterfaceCollector.
 */
class MarkingTest {
  /**
   * LOOKUP checks name matching that ignores letter case. title returns Maybe<String>, so a type
   * variable bound to Book cannot match it. Burn is absent on purpose.
   */
  static final String SHELF = """
      import comp1110.lib.Maybe;

      public class Shelf {
        public record Book(String title, int pages) {}
        public Book makeBook(String title, int pages) { return new Book(title, pages); }
        public int pages(Book book) { return book.pages(); }
        public Maybe<Book> find(Book book) { return null; }
        public Maybe<Book> LOOKUP(Book book) { return null; }
        public Maybe<String> title(Book book) { return null; }
      }
      """;

  /**
   * Static so that the one compiled class is shared by every test instance and every collect call.
   */
  static URLClassLoader loader;

  @BeforeAll
  static void compileStudent(@TempDir Path folder) throws Exception {
    Path source = folder.resolve("Shelf.java");
    Files.writeString(source, SHELF);
    // The compiler's run method returns 0 on success, so a broken source stops the tests here.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", folder.toString(), source.toString()));
    // Parent-first delegation loads comp1110.lib.Maybe from the system classpath, so the student's
    // Maybe is the same class that the GenericType checks name.
    loader = new URLClassLoader(new URL[] {folder.toUri().toURL()}, ClassLoader.getSystemClassLoader());
  }

  /**
   * Instance fields, so under JUnit's default lifecycle every test gets fresh bounds and a zero
   * runs count.
   */
  TypeVariable book = new TypeVariable("Book");
  RequiredFunction makeBook = new RequiredFunction("makeBook", book, new ConcreteType(String.class), new PrimitiveType(int.class));
  RequiredFunction pages = new RequiredFunction("pages", new PrimitiveType(int.class), book);
  /**
   * Shelf has no burn method, so any test or value that needs it must be skipped.
   */
  RequiredFunction burn = new RequiredFunction("burn", book, book);
  RequiredClass shelf = collect(new RequiredClass("Shelf", new RequiredFunction[] {makeBook, pages, burn}, new TypeVariable[] {book}));
  int runs = 0;

  static RequiredClass collect(RequiredClass klass) {
    InterfaceCollector.collect(new RequiredClass[] {klass}, loader);
    return klass;
  }

  /**
   * Each case is worth at most 2 marks and returns whatever impl gives, after recording that its
   * body ran.
   */
  TestCase test(IntSupplier impl, RequiredFunction[] functions, RequiredValue... values) {
    return new TestCase("test", 2, new RequiredClass[] {shelf}, functions, new TypeVariable[] {book}, values) {
      @Override
      public int testImpl() {
        runs++;
        return impl.getAsInt();
      }
    };
  }

  /**
   * Passing scores the full 2 marks and failing scores 0, which is what the group, And and Or
   * tests combine.
   */
  TestCase passing() {
    return test(() -> 2, new RequiredFunction[0]);
  }

  TestCase failing() {
    return test(() -> 0, new RequiredFunction[0]);
  }

  RequiredValue value(Supplier<Object> impl, RequiredComponent... components) {
    return new RequiredValue("a book", components) {
      @Override
      protected Object computeValueImpl() {
        runs++;
        return impl.get();
      }
    };
  }

  /**
   * System.out is restored in finally, so a failing assertion inside run cannot leave the output
   * redirected for later tests.
   */
  static String output(Runnable run) {
    PrintStream out = System.out;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    System.setOut(new PrintStream(captured, true));
    try {
      run.run();
    } finally {
      System.setOut(out);
    }
    return captured.toString();
  }

  @Test
  void testCaseMarksThroughTheStudentsFunctions() {
    RequiredValue novel = value(() -> makeBook.call("Emma", 474), makeBook);
    novel.computeValue();
    // The value is computed first, so the test can read the book made through makeBook and check
    // pages gives back 474.
    TestCase test = test(() -> Integer.valueOf(474).equals(pages.call(novel.getValue())) ? 2 : 0, new RequiredFunction[] {pages}, novel);
    assertEquals(2, test.runTest());
    assertTrue(test.runAsComponent());
  }

  @Test
  void testCaseSkipsOnMissingComponentsAndScoresExceptionsZero() {
    // Because burn is missing, the case scores 0 and prints the missing part, and runs staying 0
    // proves testImpl never ran.
    TestCase missing = test(() -> 2, new RequiredFunction[] {pages, burn});
    String out = output(() -> assertEquals(0, missing.runTest()));
    assertTrue(out.contains("Cannot run. Missing components: Function burn"), out);
    assertFalse(missing.runAsComponent());
    assertEquals(0, runs);

    // The exception from the body is caught and scored as 0 instead of failing the run.
    TestCase throwing = test(() -> { throw new IllegalStateException("boom"); }, new RequiredFunction[] {pages});
    assertEquals(0, throwing.runTest());
    assertFalse(throwing.runAsComponent());
  }

  @Test
  void testGroupMapsPassesToTheLastBoundaryReached() {
    // Two of three pass: boundary (1,1) is reached, then (2,3), but (3,5) is not, so the result is
    // 3. Below, one pass never reaches the only boundary of 2 and gives 0.
    assertEquals(3, new TestGroup("group", passing(), passing(), failing())
        .addMarkBoundary(1, 1).addMarkBoundary(2, 3).addMarkBoundary(3, 5).runTest());
    assertEquals(0, new TestGroup("group", passing(), failing()).addMarkBoundary(2, 3).runTest());
  }

  @Test
  void andTestNeedsEverySubtest() {
    assertEquals(5, new AndTest("and", 5, passing(), passing()).runTest());
    assertEquals(0, new AndTest("and", 5, failing(), passing()).runTest());
    // runs is reset so the count below covers only this AndTest: 1 shows it stopped after the
    // first failing subtest.
    runs = 0;
    assertFalse(new AndTest("and", 5, failing(), passing()).runAsComponent());
    assertEquals(1, runs);

    // A group with no mark boundaries; the assertions expect it to make the AndTest score 0 and
    // fail as a component.
    TestGroup crashing = new TestGroup("group", passing());
    assertEquals(0, new AndTest("and", 5, passing(), crashing).runTest());
    assertFalse(new AndTest("and", 5, passing(), crashing).runAsComponent());
  }

  @Test
  void orTestNeedsAnyAlternative() {
    assertEquals(4, new OrTest("or", 4, failing(), passing()).runTest());
    assertEquals(0, new OrTest("or", 4, failing(), failing()).runTest());
  }

  @Test
  void requiredValueIsComputedOnlyFromValidComponentsAndKept() {
    // Since burn is missing, the lambda never runs (runs stays 0), and the value remains null and
    // invalid.
    RequiredValue blocked = value(() -> "never", burn);
    assertNull(blocked.computeValue());
    assertFalse(blocked.isValid());
    assertEquals(0, runs);

    RequiredValue novel = value(() -> makeBook.call("Emma", 474), makeBook);
    Object computed = novel.computeValue();
    // The record's toString shows the student's Book was built through the loaded method.
    assertEquals("Book[title=Emma, pages=474]", computed.toString());
    assertTrue(novel.isValid());
    assertEquals(computed, novel.getValue());

    RequiredValue throwing = value(() -> { throw new IllegalStateException("boom"); }, makeBook);
    assertNull(throwing.computeValue());
    assertFalse(throwing.isValid());
  }

  @Test
  void requiredFunctionCallsTheStudentsMethod() {
    // A round trip through two student methods; 474 is boxed, and the comparison is with the
    // Integer that call returns.
    assertEquals(474, pages.call(makeBook.call("Emma", 474)));
  }

  @Test
  void genericTypeBindsItsArgumentsAcrossTheSignature() {
    TypeVariable item = new TypeVariable("Item");
    RequiredFunction find = new RequiredFunction("find", new GenericType(Maybe.class, item), item);
    RequiredFunction lookup = new RequiredFunction("lookup", new GenericType(Maybe.class, item), item);
    RequiredClass good = collect(new RequiredClass("Shelf", new RequiredFunction[] {find, lookup}, new TypeVariable[] {item}));
    // The required name lookup was bound to the method LOOKUP, which shows that letter case is
    // ignored when functions are matched.
    assertEquals("LOOKUP", lookup.getFunction().getName());
    assertEquals(0, good.checkErrors());

    TypeVariable other = new TypeVariable("Item");
    RequiredFunction title = new RequiredFunction("title", new GenericType(Maybe.class, other), other);
    // title binds other to String through the Maybe argument and to Book through the parameter,
    // and String is not a subtype of Book, so exactly one conflict is counted.
    RequiredClass bad = collect(new RequiredClass("Shelf", new RequiredFunction[] {title}, new TypeVariable[] {other}));
    assertFalse(other.isValid());
    assertEquals(1, bad.checkErrors());

    // Under another letter case, a Maybe<String> is not taken where Item is already Book.
    TypeVariable bound = new TypeVariable("Item");
    RequiredFunction titleInOtherCase = new RequiredFunction("Title", new GenericType(Maybe.class, bound), bound);
    collect(new RequiredClass("Shelf", new RequiredFunction[] {new RequiredFunction("find", new GenericType(Maybe.class, bound), bound), titleInOtherCase}, new TypeVariable[] {bound}));
    assertFalse(titleInOtherCase.isValid());
  }

  @Test
  void requiredClassIsFoundUnderAnAlternateName() {
    TypeVariable item = new TypeVariable("Item");
    RequiredFunction size = new RequiredFunction("pages", new PrimitiveType(int.class), item);
    RequiredClass[] library = new RequiredClass[1];
    // No Library class exists, so Shelf, the alternate name, is loaded and a misnamed-file warning
    // is printed.
    String out = output(() -> library[0] = collect(new RequiredClass("Library", new RequiredFunction[] {size}, new TypeVariable[] {item}, "Shelf")));
    assertTrue(out.contains("Misnamed file: 'Shelf.java'. Should be 'Library.java'!"), out);
    assertEquals("Shelf", library[0].getLoadedClass().getName());
    assertEquals(0, library[0].checkErrors());
  }
}
