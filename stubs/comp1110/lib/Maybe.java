// Stand-in for the comp1110 library's Maybe, which no registry serves: only named as a type.
package comp1110.lib;

public interface Maybe<T> {
}
