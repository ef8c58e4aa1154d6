/*
 * Common contract for single tests, alternatives and groups. Each exposes its required components
 * and a mark total, and runs either for marks or as a pass/fail part of a larger test. canRun and
 * missingComponents check the same classes, functions and values in the same order, and neither
 * checks type variables.
 */
import java.util.ArrayList;
import java.util.List;

public interface Test {
  RequiredClass[] getRequiredClasses();
  RequiredFunction[] getRequiredFunctions();
  TypeVariable[] getTypeVariables();
  RequiredValue[] getRequiredValues();

  String getName();
  int getMaxMarks();

  default boolean canRun() {
    for (RequiredClass requiredClass: getRequiredClasses()) {
      if (!requiredClass.isValid()) return false;
    }
    for (RequiredFunction function: getRequiredFunctions()) {
      if (!function.isValid()) return false;
    }
    for (RequiredValue value: getRequiredValues()) {
      if (!value.isValid()) return false;
    }
    return true;
  }

  default List<String> missingComponents() {
    List<String> out = new ArrayList<>();
    for (RequiredClass requiredClass: getRequiredClasses()) {
      if (!requiredClass.isValid()) {
        out.add("File " + requiredClass.getName() + ".java");
      }
    }
    for (RequiredFunction function: getRequiredFunctions()) {
      if (!function.isValid()) {
        out.add("Function " + function.getName());
      }
    }
    for (RequiredValue value: getRequiredValues()) {
      if (!value.isValid()) {
        out.add("Value for " + value.getName());
      }
    }
    return out;
  }

  int runTest();

  boolean runAsComponent();
}
