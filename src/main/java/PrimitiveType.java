/*
 * Type assumption pinned to one primitive type, accepting either its primitive or its boxed class.
 * addConstraint only records constraints, and they are judged later. checkErrors and
 * checkConstraintErrors print and count each recorded type that is neither form, and isValid
 * reports whether there is none.
 */
import comp1110.lib.Pair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PrimitiveType implements TypeAssumption {
  private final Class<?> primitiveType;
  private final Class<?> wrapperType;
  /**
   * Pairs of a description and the type found for it, appended by addConstraint in call order and
   * never cleared.
   */
  List<Pair<String, Type>> constraints = new ArrayList<>();

  /**
   * Either form normalises to the same pair, so new PrimitiveType(Integer.class) and new
   * PrimitiveType(int.class) behave alike. Any other class, such as String, throws
   * IllegalArgumentException.
   */
  public PrimitiveType(Class<?> type) {
    if (type.equals(boolean.class) || type.equals(Boolean.class)) {
      primitiveType = boolean.class;
      wrapperType = Boolean.class;
    } else if (type.equals(int.class) || type.equals(Integer.class)) {
      primitiveType = int.class;
      wrapperType = Integer.class;
    } else if (type.equals(short.class) || type.equals(Short.class)) {
      primitiveType = short.class;
      wrapperType = Short.class;
    } else if (type.equals(long.class) || type.equals(Long.class)) {
      primitiveType = long.class;
      wrapperType = Long.class;
    } else if (type.equals(char.class) || type.equals(Character.class)) {
      primitiveType = char.class;
      wrapperType = Character.class;
    } else if (type.equals(byte.class) || type.equals(Byte.class)) {
      primitiveType = byte.class;
      wrapperType = Byte.class;
    } else if (type.equals(double.class) || type.equals(Double.class)) {
      primitiveType = double.class;
      wrapperType = Double.class;
    } else if (type.equals(float.class) || type.equals(Float.class)) {
      primitiveType = float.class;
      wrapperType = Float.class;
    } else if (type.equals(void.class) || type.equals(Void.class)) {
      primitiveType = void.class;
      wrapperType = Void.class;
    } else {
      throw new IllegalArgumentException("not a primitive type: " + type.getName());
    }
  }

  @Override
  public boolean addConstraint(String description, Type type, Variance variance) {
    // Recorded without any check, and false is returned whatever the type.
    constraints.add(new Pair<>(description, type));
    return false;
  }

  @Override
  public boolean matches(Type type, Variance variance) {
    // Variance is ignored and only exact equality counts. For an int assumption only int.class or
    // Integer.class match, so a generic or wider type such as long or Number does not.
    return primitiveType.equals(type) || wrapperType.equals(type);
  }

  @Override
  public int checkErrors() {
    int count = 0;
    for (Pair<String, Type> c : constraints) {
      Type type = c.second();
      if (!type.equals(primitiveType) && !type.equals(wrapperType)) {
        count++;
        System.err.println("***FAILURE***: Invalid type used for " + c.first() + " - " + primitiveType.getName() + " expected, " + type.getTypeName() + " found");
      }
    }
    return count;
  }

  @Override
  public int checkConstraintErrors() {
    int count = 0;
    for (Pair<String, Type> c : constraints) {
      Type type = c.second();
      if (!type.equals(primitiveType) && !type.equals(wrapperType)) {
        count++;
        System.err.println("***FAILURE***: Invalid type used for " + c.first() + " - " + primitiveType.getName() + " expected, " + type.getTypeName() + " found");
      }
    }
    return count;
  }

  @Override
  public Type asType() {
    return wrapperType;
  }

  @Override
  public String getName() {
    // Returns the primitive spelling, e.g. int, even when built from Integer.class.
    return primitiveType.getName();
  }

  @Override
  public boolean isValid() {
    // Stops at the first mismatch. With no constraints recorded it returns true.
    for (Pair<String, Type> c : constraints) {
      Type type = c.second();
      if (!type.equals(primitiveType) && !type.equals(wrapperType)) {
        return false;
      }
    }
    return true;
  }
}
