/*
 * Describes a method that must exist on a required class, with type assumptions for its return and
 * each parameter. A method is matched either exactly by name and parameter count, or
 * case-insensitively by name with the types also checked. Either way the match is stored, and its
 * actual types become constraints on the assumptions, which checkErrors later reports. Calls go
 * through a new instance of the owning class.
 */
import java.lang.reflect.Method;

public class RequiredFunction implements RequiredComponent {
  public final String name;
  public final TypeAssumption returnType;
  public final TypeAssumption[] parameters;
  public final String[] alternateNames;

  private Method method;
  private RequiredClass klass;

  public Method getFunction() {
    return method;
  }

  /**
   * Only valid after a match. Before that, method is null and this throws NullPointerException.
   */
  public Class<?> getContainingClass() {
    return method.getDeclaringClass();
  }

  public RequiredFunction(String name, TypeAssumption returnType, TypeAssumption... parameters) {
    this(name, returnType, parameters, new String[0]);
  }

  public RequiredFunction(String name, TypeAssumption returnType, TypeAssumption[] parameters, String... alternateNames) {
    this.name = name;
    this.returnType = returnType;
    this.parameters = parameters;
    this.alternateNames = alternateNames;
  }

  void registerClass(RequiredClass klass) {
    if (this.klass != null) {
      throw new IllegalStateException("Class already registered");
    }
    this.klass = klass;
  }

  boolean hasMatch() {
    return method != null;
  }

  /**
   * Types are not checked here. A method with the right name and count is accepted and its types
   * only recorded, so a wrong return type shows up later in checkErrors rather than as a missed
   * match.
   */
  public boolean matches(Method method) {
    if (!method.getName().equals(name)) return false;
    if (method.getParameterCount() != parameters.length) return false;
    this.method = method;
    method.setAccessible(true);
    returnType.addConstraint("Return type of " + getName(), method.getGenericReturnType(), Variance.COVARIANT);
    for (int i = 0; i < parameters.length; i++) {
      parameters[i].addConstraint("Argument " + i + " of " + getName(), method.getGenericParameterTypes()[i], Variance.CONTRAVARIANT);
    }
    return true;
  }

  public boolean matchesExtended(Method method) {
    if (matchesExtendedCase(method, name)) return true;
    for (String alternate : this.alternateNames) {
      if (matchesExtendedCase(method, alternate)) return true;
    }
    return false;
  }

  public boolean matchesExtendedCase(Method method, String name) {
    // Unlike matches, the return type and every parameter type must satisfy their assumptions
    // before anything is stored, so a rejected method leaves no constraints behind.
    if (method.getName().equalsIgnoreCase(name)
            && returnType.matches(method.getGenericReturnType(), Variance.COVARIANT)
            && method.getParameterCount() == parameters.length) {
      // only match if correct parameters
      for (int i = 0; i < parameters.length; i++) {
        if (!parameters[i].matches(method.getGenericParameterTypes()[i], Variance.CONTRAVARIANT)) return false;
      }
      // we have a match!
      method.setAccessible(true);
      this.method = method;
      returnType.addConstraint("Return type of " + getName(), method.getGenericReturnType(), Variance.COVARIANT);
      for (int i = 0; i < parameters.length; i++) {
        parameters[i].addConstraint("Argument " + i + " of " + getName(), method.getGenericParameterTypes()[i], Variance.CONTRAVARIANT);
      }
      return true;
    }
    return false;
  }

  int checkErrors() {
    int errors = 0;
    if (method == null) {
      System.out.println("***FAILURE***: Function " + this.name + " not found!");
      errors++;
    }
    errors += returnType.checkConstraintErrors();
    for (TypeAssumption type : parameters) {
      errors += type.checkConstraintErrors();
    }
    return errors;
  }

  public Object call(Object... args) {
    try {
      // A failure to instantiate, or an exception from the method itself, is printed and turns
      // into null. That is the same result a method returning null gives.
      return method.invoke(klass.getInstance(), args);
    } catch (Exception e) {
      System.out.println("Could not call function " + name + ": " + e.getMessage());
      return null;
    }
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public boolean isValid() {
    return method != null;
  }
}
