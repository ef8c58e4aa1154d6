/**
 * Anything a test needs, named for reports and checked for validity.
 */
public interface RequiredComponent {
  String getName();
  boolean isValid();
}
