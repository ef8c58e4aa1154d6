/*
 * Describes a class the tested code must supply, together with the functions and type variables
 * checked against it. Once the class object is registered, each required function is matched to
 * one of its declared methods. Calls then go through instances made by its no-argument
 * constructor.
 */
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class RequiredClass implements RequiredComponent {
  public final String name;
  public final RequiredFunction[] requiredFunctions;
  public final TypeVariable[] typeVariables;
  public final String[] alternateNames;
  private Class<?> klass;

  public Class<?> getLoadedClass() {
    return klass;
  }

  public void registerClass(Class<?> klass) {
    if (this.klass != null) {
      throw new IllegalStateException("Class already registered");
    }
    this.klass = klass;
    // Exact name-and-arity matching runs for every function before any case-insensitive pass, so
    // an exact match is never displaced. Each function takes the first method it accepts.
    for (RequiredFunction rf : requiredFunctions) {
      for (Method method : klass.getDeclaredMethods()) {
        if (rf.matches(method)) break;
      }
    }
    for (RequiredFunction rf : requiredFunctions) {
      if (!rf.hasMatch()) {
        for (Method method : klass.getDeclaredMethods()) {
          if (rf.matchesExtended(method)) break;
        }
      }
    }
  }

  public RequiredClass(String name, RequiredFunction[] requiredFunctions, TypeVariable[] typeVariables, String... alternateNames) {
    this.name = name;
    this.requiredFunctions = requiredFunctions;
    this.typeVariables = typeVariables;
    this.alternateNames = alternateNames;
    // Binds each function to this class, so a function can belong to only one RequiredClass; a
    // second one throws IllegalStateException.
    for (RequiredFunction f : requiredFunctions) {
      f.registerClass(this);
    }
  }

  public int checkErrors() {
    int errors = 0;
    if (klass == null) {
      System.err.println("***FAILURE***: Main class not found: " + name);
      errors++;
    } else {
      for (RequiredFunction f : requiredFunctions) {
        errors += f.checkErrors();
      }
      for (TypeVariable variable : typeVariables) {
        errors += variable.checkErrors();
      }
    }
    return errors;
  }

  public Object getInstance() {
    try {
      // A fresh instance per call. A missing or throwing no-argument constructor surfaces as
      // RuntimeException.
      Constructor<?> con = klass.getDeclaredConstructor();
      con.setAccessible(true);
      return con.newInstance();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public boolean isValid() {
    // An interface has no declared constructors, so it fails here even when registered.
    return klass != null && klass.getDeclaredConstructors().length != 0;
  }
}
