package server;

/**
 * Stand-in for the app's backend (see GcbServer): a refused request. The code goes out in the
 * X-Gcb-Json-Code header with an empty body, as the app's ApiRequest reads it.
 */
public class ApiError extends RuntimeException {
    /** No session, or it has ended: the app shows its "not logged in" dialog. */
    public static final int NOT_LOGGED_IN = 16;
    /** Logged in, but not allowed (not the owner, ...). */
    public static final int PERMISSION_DENIED = 2;
    public static final int INVALID_DATA = 3;
    /** An id that names nothing stored. */
    public static final int UNRECOGNIZED_DATA = 4;
    public static final int INVALID_FORM_DATA = 5;

    public final int code;

    public ApiError(int code) {
        super("code " + code);
        this.code = code;
    }
}
