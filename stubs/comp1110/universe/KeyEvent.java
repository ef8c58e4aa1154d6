// Stand-in for the comp1110 library's KeyEvent, which no registry serves: only named as a type.
package comp1110.universe;

public interface KeyEvent {
}
