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
    for (RequiredClass lrc: getRequiredClasses()) {
      if (!lrc.isValid()) return false;
    }
    for (RequiredFunction lrc: getRequiredFunctions()) {
      if (!lrc.isValid()) return false;
    }
    for (RequiredValue lrc: getRequiredValues()) {
      if (!lrc.isValid()) return false;
    }
    return true;
  }

  default List<String> missingComponents() {
    List<String> out = new ArrayList<>();
    for (RequiredClass lrc: getRequiredClasses()) {
      if (!lrc.isValid()) {
        out.add("File " + lrc.getName() + ".java");
      }
    }
    for (RequiredFunction lrc: getRequiredFunctions()) {
      if (!lrc.isValid()) {
        out.add("Function " + lrc.getName());
      }
    }
    for (RequiredValue lrc: getRequiredValues()) {
      if (!lrc.isValid()) {
        out.add("Value for " + lrc.getName());
      }
    }
    return out;
  }

  int runTest();

  boolean runAsComponent();
}
