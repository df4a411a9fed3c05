package landator.bathroom.decor;

/** Held by the photo screens for an operation in progress; none is held yet. */
public class ActivityHolder {
}
