/*
 * Single-method test of whether a given character sequence matches some rule.
 */
package unnamed;

public interface CharSequenceMatcher {
    boolean matches(CharSequence file);
}
