/*
 * Holds two int id constants, which callers inline at compile time.
 */
package app.ids.second;

/** Generated resource ids. */
public final class SecondIds {
    /**
     * Shares its name with FirstIds.first_id but holds a different value.
     */
    public static final int first_id = 2131296803;
    public static final int second_id = 2131296941;
}
