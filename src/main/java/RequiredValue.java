/*
 * Base for a value a test needs that is produced by running other components; subclasses supply
 * computeValueImpl. computeValue runs it only when all listed components are valid and caches the
 * result. A cached value makes isValid true for the tests that depend on it.
 */
import java.util.Arrays;

public abstract class RequiredValue implements RequiredComponent {
  public final String name;
  public final RequiredComponent[] requiredComponents;

  private Object value;

  public RequiredValue(String name, RequiredComponent[] requiredComponents) {
    this.name = name;
    this.requiredComponents = requiredComponents;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public boolean isValid() {
    return value != null;
  }

  public boolean canCompute() {
    return Arrays.stream(requiredComponents).allMatch(RequiredComponent::isValid);
  }

  public Object getValue() {
    return value;
  }

  public Object computeValue() {
    System.out.println("Obtaining value: " + name);
    System.out.println("--------------------------------------");
    // Returns null without touching any value stored by an earlier run.
    if (!canCompute()) {
      System.out.println("Missing required component(s): " + String.join(", ", Arrays.stream(requiredComponents).map(RequiredComponent::getName).toList()));
      System.out.println("Could not obtain value: " + name);
      System.out.println("--------------------------------------");
      return null;
    }
    try {
      value = computeValueImpl();
    } catch (Exception e) {
      System.out.println("Error: " + e.getMessage());
      System.out.println("Could not obtain value: " + name);
      System.out.println("--------------------------------------");
      // Clearing the value on error keeps isValid false, so tests needing it will not run on a
      // stale result.
      return value = null;
    }
    System.out.println("Success: " + value);
    System.out.println("--------------------------------------");
    return value;
  }

  protected abstract Object computeValueImpl();
}
