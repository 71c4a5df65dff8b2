package res;

// Pass / fail icons of the result screens.
public final class CheckIcons {
    public static final int ic_failure = R.drawable.ic_failure;
    public static final int unchecked = R.drawable.ic_failure;
    public static final int checked = R.drawable.ic_success;
    public static final int ic_success = R.drawable.ic_success;
}
