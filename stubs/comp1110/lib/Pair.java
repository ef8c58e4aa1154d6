// Stand-in for the comp1110 library's Pair, which no registry serves: only the members the checker calls.
package comp1110.lib;

public record Pair<A, B>(A first, B second) {
}
