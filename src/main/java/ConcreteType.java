/*
 * Models a fixed Java class expected at one position in a required signature, and checks the types
 * actually found there against it. Each addConstraint call files the found type under a parameter
 * label as a lower bound (found must be a subtype), an upper bound (found must be a supertype) or
 * both for invariant positions, then returns an immediate match result. checkErrors and
 * checkConstraintErrors later re-check each stored bound with Util.SubtypeOf, print one failure
 * line per bad bound and return the count. isValid runs the same checks silently and returns false
 * at the first bad one.
 */
import comp1110.lib.Pair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConcreteType implements TypeAssumption {
    public final Class<?> type;
    public final TypeAssumption[] arguments;

    /**
     * Defines a concrete (i.e., non-resolvable) type included in a function signature.
     *
     * @param type the concrete type to match
     * @param argumentTypes its generic arguments, if you wish more information checked
     */
    public ConcreteType(Class<?> type, TypeAssumption... argumentTypes) {
        this.type = type;
        this.arguments = argumentTypes;
    }

    // Upper and lower bounds collected from the added constraints
    private final List<Pair<String, Type>> upperBounds = new ArrayList<>();
    /**
     * Each pair holds the parameter label used in failure messages and the found type.
     */
    private final List<Pair<String, Type>> lowerBounds = new ArrayList<>();

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean addConstraint(String parameter, Type other, Variance variance) {
        // Invariant positions need the found type to relate both ways, so it lands in both lists.
        switch (variance) {
        case INVARIANT -> {
            this.upperBounds.add(new Pair<>(parameter, other));
            this.lowerBounds.add(new Pair<>(parameter, other));
        }
        case COVARIANT -> this.lowerBounds.add(new Pair<>(parameter, other));
        case CONTRAVARIANT -> this.upperBounds.add(new Pair<>(parameter, other));
        }

        // The bound is kept even when this returns false, so checkErrors later reports the
        // mismatch with its label.
        return this.matches(other, variance);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean matches(Type other, Variance variance) {
        // An identical class is accepted at once without running a subtype check.
        if (other.equals(this.type)) {
            // Easy accept!
            return true;
        }

        if (variance.equals(Variance.INVARIANT)) {
            // Each SubtypeOf call gets its own empty map, so nothing carries between checks.
            // Example: this type Integer, found Number: Integer is a subtype of Number but not the
            // reverse, so invariant fails.
            return Util.SubtypeOf(this.type, other, new HashMap<>()) && Util.SubtypeOf(other, this.type, new HashMap<>());
        } else if (variance.equals(Variance.COVARIANT)) {
            // Covariant accepts a found subtype of this type, matching the lower-bound check in
            // checkErrors.
            return Util.SubtypeOf(other, this.type, new HashMap<>());
        } else {
            return Util.SubtypeOf(this.type, other, new HashMap<>());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int checkErrors() {
        int errors = 0;

        // Check the lower bounds
        for (Pair<String, Type> other : this.lowerBounds) {
            // SubtypeOf(found, this.type) here is read as "found is a subtype", which is what the
            // failure message says.
            var type = other.second();
            if (!Util.SubtypeOf(type, this.type, new HashMap<>())) {
                errors += 1;
                System.out.println("***FAILURE***: Expected subtype of " + this.type.getTypeName() + " for " + other.first() + " but found " + type.getTypeName());
            }
        }

        // Check the upper bounds
        for (Pair<String, Type> other : this.upperBounds) {
            var type = other.second();
            if (!Util.SubtypeOf(this.type, type, new HashMap<>())) {
                errors += 1;
                System.out.println("***FAILURE***: Expected supertype of " + this.type.getTypeName() + " for " + other.first() + " but found " + type.getTypeName());
            }
        }

        return errors;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int checkConstraintErrors() {
        // Runs the same checks and prints the same messages as checkErrors.
        int errors = 0;

        // Check the lower bounds
        for (Pair<String, Type> other : this.lowerBounds) {
            var type = other.second();
            if (!Util.SubtypeOf(type, this.type, new HashMap<>())) {
                errors += 1;
                System.out.println("***FAILURE***: Expected subtype of " + this.type.getTypeName() + " for " + other.first() + " but found " + type.getTypeName());
            }
        }

        // Check the upper bounds
        for (Pair<String, Type> other : this.upperBounds) {
            var type = other.second();
            if (!Util.SubtypeOf(this.type, type, new HashMap<>())) {
                errors += 1;
                System.out.println("***FAILURE***: Expected supertype of " + this.type.getTypeName() + " for " + other.first() + " but found " + type.getTypeName());
            }
        }

        return errors;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Type asType() {
        // Gives the plain class, so an enclosing GenericType lists this argument as that class.
        return this.type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return this.type.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid() {
        // Unlike checkErrors, this prints nothing and stops at the first failing bound.
        for (var bound : this.lowerBounds) {
            // Bound check failure doesn't tell you which type parameter was involved. Oh well.
            if (!Util.SubtypeOf(bound.second(), this.type, new HashMap<>())) {
                return false;
            }
        }

        // Upper bounds
        for (var bound : this.upperBounds) {
            if (!Util.SubtypeOf(this.type, bound.second(), new HashMap<>())) {
                return false;
            }
        }

        return true;
    }
}
