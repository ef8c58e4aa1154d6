/*
 * A type in a required signature that the student chooses. One instance is shared by every function
 * that names it: each use is recorded as a bound, and all uses must resolve to one student type,
 * that is, every lower bound must be a subtype of every upper bound.
 */
import comp1110.lib.Pair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TypeVariable implements TypeAssumption, Type {
  public final String name;
  private final List<Pair<String, Type>> upperBounds = new ArrayList<>();
  private final List<Pair<String, Type>> lowerBounds = new ArrayList<>();

  public TypeVariable(String name) {
    this.name = name;
  }

  @Override
  public boolean addConstraint(String description, Type type, Variance variance) {
    if (variance != Variance.CONTRAVARIANT) lowerBounds.add(new Pair<>(description, type));
    if (variance != Variance.COVARIANT) upperBounds.add(new Pair<>(description, type));
    return isValid();
  }

  @Override
  public boolean matches(Type type, Variance variance) {
    if (variance != Variance.CONTRAVARIANT) {
      for (Pair<String, Type> upper : upperBounds) {
        if (!Util.SubtypeOf(type, upper.second(), new HashMap<>())) return false;
      }
    }
    if (variance != Variance.COVARIANT) {
      for (Pair<String, Type> lower : lowerBounds) {
        if (!Util.SubtypeOf(lower.second(), type, new HashMap<>())) return false;
      }
    }
    return true;
  }

  @Override
  public int checkErrors() {
    int errors = 0;
    for (Pair<String, Type> lower : lowerBounds) {
      for (Pair<String, Type> upper : upperBounds) {
        if (!Util.SubtypeOf(lower.second(), upper.second(), new HashMap<>())) {
          errors++;
          System.out.println("***FAILURE***: Type " + name + " is used inconsistently: " + lower.first() + " is " + lower.second().getTypeName()
                  + ", which is not a subtype of " + upper.second().getTypeName() + " for " + upper.first());
        }
      }
    }
    return errors;
  }

  /**
   * Conflicts are counted once, by checkErrors, which the owning RequiredClass calls.
   */
  @Override
  public int checkConstraintErrors() {
    return 0;
  }

  @Override
  public Type asType() {
    return this;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public boolean isValid() {
    // Each lower bound, taken as a new use, must agree with every upper bound.
    return lowerBounds.stream().allMatch(lower -> matches(lower.second(), Variance.COVARIANT));
  }
}
