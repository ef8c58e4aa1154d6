/*
 * How a found type must relate to a required one: COVARIANT, a subtype (a return type);
 * CONTRAVARIANT, a supertype (a parameter); INVARIANT, both (a generic argument).
 */
public enum Variance {
  INVARIANT,
  COVARIANT,
  CONTRAVARIANT
}
