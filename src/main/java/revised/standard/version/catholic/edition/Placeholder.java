/*
 * Declares an empty final class with no members.
 */
package revised.standard.version.catholic.edition;

public final class Placeholder {
}
