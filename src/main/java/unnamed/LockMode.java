package unnamed;

/** How the record screen is locked; NO: not locked by the user. */
public enum LockMode {
    NO
}
