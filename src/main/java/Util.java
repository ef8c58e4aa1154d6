/*
 * Subtyping between the types of a required signature and those found in the student's code.
 */
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.HashMap;
import java.util.Map;

public class Util {
  /**
   * Whether a value of type sub can be used where sup is expected. Each TypeVariable met on either
   * side is bound in bindings to the first type it meets, which must agree with its recorded uses;
   * later in the same check it must meet that type again.
   */
  public static boolean SubtypeOf(Type sub, Type sup, Map<Type, Type> bindings) {
    if (sub.equals(sup)) return true;
    if (sub instanceof TypeVariable variable) return bind(variable, sup, bindings);
    if (sup instanceof TypeVariable variable) return bind(variable, sub, bindings);
    // isAssignableFrom holds between primitive types only when they are the same.
    if (!rawClass(sup).isAssignableFrom(rawClass(sub))) return false;
    if (!(sup instanceof ParameterizedType parameterized)) return true;
    Type[] found = argumentsFor(sub, rawClass(sup), new HashMap<>());
    if (found == null) return false;
    Type[] expected = parameterized.getActualTypeArguments();
    for (int i = 0; i < expected.length; i++) {
      if (!SubtypeOf(found[i], expected[i], bindings) || !SubtypeOf(expected[i], found[i], bindings)) return false;
    }
    return true;
  }

  public static boolean CheckSubtyping(Type other, Type expected, Variance variance) {
    return switch (variance) {
      case COVARIANT -> SubtypeOf(other, expected, new HashMap<>());
      case CONTRAVARIANT -> SubtypeOf(expected, other, new HashMap<>());
      case INVARIANT -> SubtypeOf(other, expected, new HashMap<>()) && SubtypeOf(expected, other, new HashMap<>());
    };
  }

  private static boolean bind(TypeVariable variable, Type type, Map<Type, Type> bindings) {
    Type bound = bindings.putIfAbsent(variable, type);
    return bound == null ? variable.matches(type, Variance.INVARIANT) : bound.equals(type);
  }

  private static Class<?> rawClass(Type type) {
    if (type instanceof Class<?> klass) return klass;
    if (type instanceof ParameterizedType parameterized) return rawClass(parameterized.getRawType());
    if (type instanceof GenericArrayType array) return rawClass(array.getGenericComponentType()).arrayType();
    if (type instanceof WildcardType wildcard) return rawClass(wildcard.getUpperBounds()[0]);
    return rawClass(((java.lang.reflect.TypeVariable<?>) type).getBounds()[0]);
  }

  /**
   * The type arguments that type gives to target, a raw class it extends or implements, with the
   * arguments in parameters put in for the type parameters they stand for; null when type is raw.
   */
  private static Type[] argumentsFor(Type type, Class<?> target, Map<Type, Type> parameters) {
    Class<?> klass = rawClass(type);
    Type[] arguments = new Type[0];
    if (type instanceof ParameterizedType parameterized) {
      arguments = parameterized.getActualTypeArguments().clone();
      for (int i = 0; i < arguments.length; i++) arguments[i] = parameters.getOrDefault(arguments[i], arguments[i]);
    } else if (klass.getTypeParameters().length > 0) {
      return null;
    }
    if (klass.equals(target)) return arguments;
    Map<Type, Type> own = new HashMap<>();
    for (int i = 0; i < arguments.length; i++) own.put(klass.getTypeParameters()[i], arguments[i]);
    for (Type supertype : klass.getGenericInterfaces()) {
      if (target.isAssignableFrom(rawClass(supertype))) return argumentsFor(supertype, target, own);
    }
    return argumentsFor(klass.getGenericSuperclass(), target, own);
  }
}
