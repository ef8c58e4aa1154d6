/*
 * Scores a set of tests by how many of them pass. Each child runs as a component, the passes are
 * counted, and mark boundaries map that count to marks. The requirement getters return only what
 * every child needs, and the group's own canRun checks these before any child runs. A group cannot
 * itself be used as a component.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestGroup implements Test {
  public final String name;
  public final Test[] tests;
  /**
   * Maps a minimum number of passes to the mark awarded. At least one boundary must be added
   * before getMaxMarks or runTest, because the empty max makes get throw NoSuchElementException.
   */
  public final Map<Integer, Integer> markBoundaries = new HashMap<>();

  public TestGroup(String name, Test... tests) {
    this.name = name;
    this.tests = tests;
  }

  public TestGroup addMarkBoundary(int successNumber, int mark) {
    markBoundaries.put(successNumber, mark);
    return this;
  }

  @Override
  public RequiredClass[] getRequiredClasses() {
    List<RequiredClass> out = new ArrayList<>();
    for (Test test : tests) {
      for (RequiredClass requiredClass : test.getRequiredClasses()) {
        // Intersection: with children requiring {A, B} and {A}, only A is kept. A missing B
        // therefore does not stop the whole group; it only makes the first child report that it
        // cannot run.
        if (!out.contains(requiredClass) && Arrays.stream(tests).allMatch((t) -> Arrays.asList(t.getRequiredClasses()).contains(requiredClass))) {
          out.add(requiredClass);
        }
      }
    }
    return out.toArray(new RequiredClass[0]);
  }

  @Override
  public RequiredFunction[] getRequiredFunctions() {
    List<RequiredFunction> out = new ArrayList<>();
    for (Test test : tests) {
      for (RequiredFunction function : test.getRequiredFunctions()) {
        if (!out.contains(function) && Arrays.stream(tests).allMatch((t) -> Arrays.asList(t.getRequiredFunctions()).contains(function))) {
          out.add(function);
        }
      }
    }
    return out.toArray(new RequiredFunction[0]);
  }

  @Override
  public TypeVariable[] getTypeVariables() {
    List<TypeVariable> out = new ArrayList<>();
    for (Test test : tests) {
      for (TypeVariable variable : test.getTypeVariables()) {
        if (!out.contains(variable) && Arrays.stream(tests).allMatch((t) -> Arrays.asList(t.getTypeVariables()).contains(variable))) {
          out.add(variable);
        }
      }
    }
    return out.toArray(new TypeVariable[0]);
  }

  @Override
  public RequiredValue[] getRequiredValues() {
    List<RequiredValue> out = new ArrayList<>();
    for (Test test : tests) {
      for (RequiredValue value : test.getRequiredValues()) {
        if (!out.contains(value) && Arrays.stream(tests).allMatch((t) -> Arrays.asList(t.getRequiredValues()).contains(value))) {
          out.add(value);
        }
      }
    }
    return out.toArray(new RequiredValue[0]);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public int getMaxMarks() {
    // The largest mark over all boundaries, not the mark of the highest threshold.
    return markBoundaries.values().stream().max(Integer::compareTo).get();
  }

  @Override
  public int runTest() {
    System.out.println("Test Group " + this.name + " (" + this.getMaxMarks() + " marks)");
    System.out.println("--------------------------------------");
    if (!canRun()) {
      System.out.println("Cannot run. Missing components: " + String.join(", ", missingComponents()));
      System.out.println("--------------------------------------");
      return 0;
    }
    int successNumber = 0;
    for (Test test : tests) {
      try {
        if (test.runAsComponent()) successNumber++;
      } catch (Exception e) {
        System.out.println("Exception: " + e.getMessage());
      }
    }
    int out = 0;
    // Ascending keys, so the last threshold reached wins. With boundaries 1→2 and 3→5, two passes
    // give 2 and three give 5, and fewer passes than the smallest key give 0.
    for (Integer k : markBoundaries.keySet().stream().sorted().toList()) {
      if (successNumber >= k) {
        out = markBoundaries.get(k);
      }
    }
    System.out.println("Result: " + successNumber + "/" + tests.length + " successes -> " + out + "/" + getMaxMarks() + " marks");
    System.out.println("--------------------------------------");
    return out;
  }

  @Override
  public boolean runAsComponent() {
    // Always throws. Inside an OrTest or another group, the caller's catch treats this as a
    // failure.
    throw new RuntimeException();
  }
}
