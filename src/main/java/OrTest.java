/*
 * Scores a set of alternative tests as one: full marks if any alternative passes, otherwise zero.
 * Its requirement getters merge the children's lists into one union without duplicates. Both run
 * methods drive each child through runAsComponent, so children report pass or fail rather than
 * marks. An exception from a child is swallowed and counts as that child failing.
 */
import java.util.ArrayList;
import java.util.List;

public class OrTest implements Test {
  public final String name;
  public final int maxMarks;
  public final Test[] tests;

  public OrTest(String name, int maxMarks, Test... tests) {
    this.name = name;
    this.maxMarks = maxMarks;
    this.tests = tests;
  }

  @Override
  public RequiredClass[] getRequiredClasses() {
    // Union in first-seen order. contains relies on equals, so a component required by two
    // alternatives appears once. The three getters below follow the same pattern.
    List<RequiredClass> out = new ArrayList<>();
    for (Test test : tests) {
      for (RequiredClass requiredClass : test.getRequiredClasses()) {
        if (!out.contains(requiredClass)) out.add(requiredClass);
      }
    }
    return out.toArray(new RequiredClass[0]);
  }

  @Override
  public RequiredFunction[] getRequiredFunctions() {
    List<RequiredFunction> out = new ArrayList<>();
    for (Test test : tests) {
      for (RequiredFunction function : test.getRequiredFunctions()) {
        if (!out.contains(function)) out.add(function);
      }
    }
    return out.toArray(new RequiredFunction[0]);
  }

  @Override
  public TypeVariable[] getTypeVariables() {
    List<TypeVariable> out = new ArrayList<>();
    for (Test test : tests) {
      for (TypeVariable variable : test.getTypeVariables()) {
        if (!out.contains(variable)) out.add(variable);
      }
    }
    return out.toArray(new TypeVariable[0]);
  }

  @Override
  public RequiredValue[] getRequiredValues() {
    List<RequiredValue> out = new ArrayList<>();
    for (Test test : tests) {
      for (RequiredValue value : test.getRequiredValues()) {
        if (!out.contains(value)) out.add(value);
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
    return maxMarks;
  }

  @Override
  public int runTest() {
    System.out.println("Test " + this.name + " (OR; " + this.maxMarks + " marks)");
    System.out.println("--------------------------------------");
    // Every alternative runs even after one succeeds, so all their output is printed. Once out is
    // maxMarks, a later failure leaves it there. With no alternatives, or none passing, the result
    // is 0.
    int out = 0;
    for (Test test : tests) {
      try {
        out = test.runAsComponent() ? maxMarks : out;
      } catch (Exception e) {
        // do nothing, continue
      }
    }
    System.out.println("--------------------------------------");
    System.out.println("Result: " + out + "/" + maxMarks + " marks");
    System.out.println("--------------------------------------");
    return out;
  }

  @Override
  public boolean runAsComponent() {
    System.out.println("Test " + this.name + " [OR]");
    System.out.println("--------------------------------------");
    // Unlike runTest, this stops at the first passing alternative, so later ones never run.
    for (Test test : tests) {
      try {
        if (test.runAsComponent()) {
          System.out.println("--------------------------------------");
          System.out.println("Result: success!");
          System.out.println("--------------------------------------");
          return true;
        }
      } catch (Exception e) {
        // do nothing, continue
      }
    }
    System.out.println("--------------------------------------");
    System.out.println("Result: failure!");
    System.out.println("--------------------------------------");
    return false;
  }
}
