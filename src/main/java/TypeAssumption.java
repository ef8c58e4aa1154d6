/*
 * Expectation about a type, checked against types found on matched methods.
 */
import java.lang.reflect.Type;

public interface TypeAssumption extends RequiredComponent {
  boolean addConstraint(String description, Type type, Variance variance);
  boolean matches(Type type, Variance variance);
  int checkErrors();
  int checkConstraintErrors();

  Type asType();
}
