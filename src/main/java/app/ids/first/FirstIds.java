package app.ids.first;

/** Generated resource id. */
public final class FirstIds {
    /**
     * Compile-time constant, so callers inline it and need recompiling after changes.
     */
    public static final int first_id = 2131230894;
}
