package app.ids.third;

/** Generated resource id. */
public final class ThirdIds {
    /**
     * Inlined into callers at compile time; rebuild them if this changes.
     */
    public static final int third_id = 2131886176;
}
