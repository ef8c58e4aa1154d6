/*
 * Stands for a parameterised type, a raw class plus type arguments, acting both as a reflective
 * ParameterizedType that other checks can inspect and as a TypeAssumption that collects
 * constraints. addConstraint compares a found type's raw class with klass, forwards each argument
 * position to that argument's own assumption as an invariant constraint, and records the found raw
 * class (or the whole found type when it is not parameterised) as bounds. checkErrors and
 * checkConstraintErrors then require each recorded bound to equal klass exactly, whatever variance
 * it was added under. asType returns this object, so nested generic arguments appear as
 * ParameterizedType values in getActualTypeArguments.
 */
import comp1110.lib.Pair;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A generic type.
 */
public class GenericType implements ParameterizedType, TypeAssumption {
    // The raw type (without generic arguments)
    public final Class<?> klass;
    // The generic arguments
    public final TypeAssumption[] arguments;

    /**
     * For a parameterised found type these lists hold only its raw class; argument mismatches are
     * recorded in the argument assumptions instead.
     */
    private List<Pair<String, Type>> upperBounds = new ArrayList<>();
    private List<Pair<String, Type>> lowerBounds = new ArrayList<>();

    /**
     * Defines a new generic instantiation.
     *
     * @param klass the (raw) class definition
     * @param arguments the generic arguments
     */
    public GenericType(Class<?> klass, TypeAssumption ...arguments) {
        this.klass = klass;
        this.arguments = arguments;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Type[] getActualTypeArguments() {
        // A ConcreteType argument contributes its Class and a GenericType argument contributes
        // itself, so nesting is preserved.
        return Arrays.stream(this.arguments).map(TypeAssumption::asType).toArray(Type[]::new);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Type getRawType() {
        return this.klass;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Type getOwnerType() {
        // A null owner marks this as a top-level type with no enclosing class.
        return null;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public String getName() {
        // Example: klass java.util.List with one ConcreteType(String) argument gives
        // "java.util.List<java.lang.String>"; with no arguments only the class name is returned,
        // without brackets.
        String name = this.klass.getName();

        if (this.arguments.length > 0) {
            name += '<';
            name += String.join(", ", Arrays.stream(this.arguments).map(RequiredComponent::getName).toList());
            name += '>';
        }

        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean addConstraint(String parameter, Type other, Variance variance) {
        boolean match = true;

        // Only a parameterised found type is compared argument by argument; a plain Class or other
        // Type goes to the else branch.
        if (other instanceof ParameterizedType parameterizedType) {
            final var rawType = parameterizedType.getRawType();
            final var arguments = parameterizedType.getActualTypeArguments();

            // Check to see if the generic is of the same type
            if (rawType.equals(this.klass)) {
                for (int i = 0; i < this.arguments.length; i++) {
                    // addConstraint is called before the && so every argument records its bound
                    // even after an earlier mismatch. Arguments are always invariant, so a found
                    // List<Integer> where List<Number> is expected fails here.
                    match = this.arguments[i].addConstraint(parameter, arguments[i], Variance.INVARIANT) && match;
                }
            } else {
                // A different raw class fails the match but is still recorded below, so
                // checkErrors reports it too.
                match = false;
            }

            // Add bound relative to our type
            if (variance.equals(Variance.INVARIANT)) {
                // Only the raw class is stored, so the later equality test compares classes and
                // ignores the arguments.
                this.upperBounds.add(new Pair<>(parameter, rawType));
                this.lowerBounds.add(new Pair<>(parameter, rawType));
            } else if (variance.equals(Variance.COVARIANT)) {
                this.lowerBounds.add(new Pair<>(parameter, rawType));
            } else {
                this.upperBounds.add(new Pair<>(parameter, rawType));
            }
        } else {
            if (variance.equals(Variance.INVARIANT)) {
                this.upperBounds.add(new Pair<>(parameter, other));
                this.lowerBounds.add(new Pair<>(parameter, other));
            } else if (variance.equals(Variance.COVARIANT)) {
                this.lowerBounds.add(new Pair<>(parameter, other));
            } else {
                this.upperBounds.add(new Pair<>(parameter, other));
            }

            // A non-parameterised type never matches here, even the raw klass itself; that bound
            // still passes checkErrors because it equals klass.
            match = false;
        }

        return match;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean matches(Type other, Variance variance) {
        // Delegates to Util.CheckSubtyping with this as the expected type and records no bound.
        return Util.CheckSubtyping(other, this, variance);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int checkErrors() {
        int errors = 0;

        // Check the upper bounds
        for (Pair<String, Type> other : this.upperBounds) {
            // Uses equality, not subtyping: an ArrayList found where List is expected is an error
            // under any variance.
            if (!other.second().equals(this.klass)) {
                errors += 1;
                System.out.println("***FAILURE***: Invalid type for " + other.first() + ": expected " + this.klass.getTypeName() + " but got " + other.second().getTypeName());
            }
        }

        // Check the lower bounds
        for (Pair<String, Type> other : this.lowerBounds) {
            if (!other.second().equals(this.klass)) {
                errors += 1;
                System.out.println("***FAILURE***: Invalid type for " + other.first() + ": expected " + this.klass.getTypeName() + " but got " + other.second().getTypeName());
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

        // Check the upper bounds
        for (Pair<String, Type> other : this.upperBounds) {
            if (!other.second().equals(this.klass)) {
                errors += 1;
                System.out.println("***FAILURE***: Invalid type for " + other.first() + ": expected " + this.klass.getTypeName() + " but got " + other.second().getTypeName());
            }
        }

        // Check the lower bounds
        for (Pair<String, Type> other : this.lowerBounds) {
            if (!other.second().equals(this.klass)) {
                errors += 1;
                System.out.println("***FAILURE***: Invalid type for " + other.first() + ": expected " + this.klass.getTypeName() + " but got " + other.second().getTypeName());
            }
        }

        return errors;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Type asType() {
        // Returning this lets the object itself serve as the reflective Type wherever one is
        // needed.
        return this;
    }
}
