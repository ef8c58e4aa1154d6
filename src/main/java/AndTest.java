/*
 * Combines several Test objects into one all-or-nothing test, run in array order. The four getters
 * merge the subtests' required classes, functions, type variables and values into one list each,
 * keeping the first occurrence and dropping any later item for which contains reports a match.
 * runTest awards maxMarks only if every subtest's runAsComponent returns true without throwing,
 * and zero otherwise. runAsComponent gives the same verdict as a boolean but stops at the first
 * failure.
 */
import java.util.ArrayList;
import java.util.List;

/**
 * A test composed of multiple subtests that must all pass to pass.
 */
public class AndTest implements Test {
    public final String name;
    public final int maxMarks;
    /**
     * Varargs, so it may be empty; then both run methods pass and runTest returns maxMarks.
     */
    public final Test[] tests;

    public AndTest(String name, int maxMarks, Test ...tests) {
        this.name = name;
        this.maxMarks = maxMarks;
        this.tests = tests;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RequiredClass[] getRequiredClasses() {
        List<RequiredClass> requiredClasses = new ArrayList<>();

        for (final Test test : this.tests) {
            for (final RequiredClass requiredClass : test.getRequiredClasses()) {
                // The contains check keeps first-seen order while dropping repeats, so a class
                // required by two subtests is reported once.
                if (!requiredClasses.contains(requiredClass)) {
                    requiredClasses.add(requiredClass);
                }
            }
        }

        // The zero-length array only fixes the element type; toArray allocates a result sized to
        // the list.
        return requiredClasses.toArray(new RequiredClass[0]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RequiredFunction[] getRequiredFunctions() {
        List<RequiredFunction> functions = new ArrayList<>();

        for (final Test test : this.tests) {
            for (final RequiredFunction function : test.getRequiredFunctions()) {
                if (!functions.contains(function)) {
                    functions.add(function);
                }
            }
        }

        return functions.toArray(new RequiredFunction[0]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TypeVariable[] getTypeVariables() {
        List<TypeVariable> variables = new ArrayList<>();

        for (final Test test : this.tests) {
            for (final TypeVariable variable : test.getTypeVariables()) {
                if (!variables.contains(variable)) {
                    variables.add(variable);
                }
            }
        }

        return variables.toArray(new TypeVariable[0]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RequiredValue[] getRequiredValues() {
        List<RequiredValue> values = new ArrayList<>();

        for (final Test test : this.tests) {
            for (final RequiredValue value : test.getRequiredValues()) {
                if (!values.contains(value)) {
                    values.add(value);
                }
            }
        }

        return values.toArray(new RequiredValue[0]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMaxMarks() {
        return maxMarks;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int runTest() {
        System.out.println("Test " + this.name + " (AND; " + this.maxMarks + " marks)");
        System.out.println("--------------------------------------");

        // Marks start full and can only drop to zero, never recover, because a later pass keeps
        // the current value. Example with 5 marks and subtests pass, fail, pass: 5, 5, 0, 0.
        int marks = this.maxMarks;

        for (final Test test : this.tests) {
            try {
                // Every subtest still runs after a failure, so each prints its own report; only
                // the mark is already fixed.
                marks = (test.runAsComponent() ? marks : 0);
            } catch (Exception e) {
                // A throwing subtest counts as a failure instead of aborting the marking run.
                marks = 0;
            }
        }

        System.out.println("--------------------------------------");
        System.out.println("Result: " + marks + "/" + this.maxMarks + " marks");
        System.out.println("--------------------------------------");

        return marks;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean runAsComponent() {
        System.out.println("Test " + this.name + " [AND]");
        System.out.println("--------------------------------------");

        for (final Test test : this.tests) {
            try {
                // Unlike runTest, this returns at the first failing subtest, so later subtests are
                // neither run nor printed.
                if (test.runAsComponent()) {
                    continue;
                }
            } catch (Exception ignored) {}

            System.out.println("--------------------------------------");
            System.out.println("Result: failure!");
            System.out.println("--------------------------------------");

            return false;
        }

        System.out.println("--------------------------------------");
        System.out.println("Result: success!");
        System.out.println("--------------------------------------");

        return true;
    }
}
