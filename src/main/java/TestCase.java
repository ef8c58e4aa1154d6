/**
 * Single test whose scoring is left to testImpl, with its requirements fixed at construction and
 * returned as the same arrays. Both run methods first check canRun; if anything is missing they
 * print what and skip testImpl, giving 0 marks or failure. An exception from testImpl is printed
 * and leaves the result at 0. runTest returns testImpl's number as the mark without capping it at
 * maxMarks. runAsComponent counts any positive result as a pass, so 1 passes and 0 or a negative
 * fails.
 */
public abstract class TestCase implements Test {
  public final String name;
  public final int maxMarks;
  public final RequiredClass[] requiredClasses;
  public final RequiredFunction[] requiredFunctions;
  public final TypeVariable[] typeVariables;
  public final RequiredValue[] requiredValues;

  protected TestCase(String name, int maxMarks, RequiredClass[] requiredClasses, RequiredFunction[] requiredFunctions, TypeVariable[] typeVariables, RequiredValue[] requiredValues) {
    this.name = name;
    this.maxMarks = maxMarks;
    this.requiredClasses = requiredClasses;
    this.requiredFunctions = requiredFunctions;
    this.typeVariables = typeVariables;
    this.requiredValues = requiredValues;
  }

  @Override
  public RequiredClass[] getRequiredClasses() {
    return requiredClasses;
  }

  @Override
  public RequiredFunction[] getRequiredFunctions() {
    return requiredFunctions;
  }

  @Override
  public TypeVariable[] getTypeVariables() {
    return typeVariables;
  }

  @Override
  public RequiredValue[] getRequiredValues() {
    return requiredValues;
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
    System.out.println("Test " + this.name + " (" + this.maxMarks + " marks)");
    System.out.println("--------------------------------------");
    if (!canRun()) {
      System.out.println("Cannot run. Missing components: " + String.join(", ", missingComponents()));
      System.out.println("--------------------------------------");
      return 0;
    }
    int out = 0;
    try {
      out = testImpl();
    } catch (Exception e) {
      System.out.println("Exception: " + e.getMessage());
    }
    System.out.println("--------------------------------------");
    System.out.println("Result: " + out + "/" + maxMarks + " marks");
    System.out.println("--------------------------------------");
    return out;
  }

  @Override
  public boolean runAsComponent() {
    System.out.println("Test " + this.name);
    System.out.println("--------------------------------------");
    if (!canRun()) {
      System.out.println("Cannot run. Missing components: " + String.join(", ", missingComponents()));
      System.out.println("--------------------------------------");
      return false;
    }
    int out = 0;
    try {
      out = testImpl();
    } catch (Exception e) {
      System.out.println("Exception: " + e.getMessage());
    }
    System.out.println("--------------------------------------");
    System.out.println("Result: " + (out > 0 ? "Success!" : "Failure!"));
    System.out.println("--------------------------------------");
    return out > 0;
  }

  public abstract int testImpl();
}
