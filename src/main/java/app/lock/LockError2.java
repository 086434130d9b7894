/*
 * A fixed set of error constants, each with a numeric code and a description, plus copies that
 * carry extra text. Each constant registers itself in ALL, which fromCode scans. Copies are never
 * registered, so a lookup always returns a shared constant. The three message fields are mutable,
 * so a message set on a constant would stay for every later user of it.
 */
package app.lock;

import java.util.ArrayList;
import java.util.List;

/**
 * Errors that the lock SDK reports. The constants are shared: a call that adds a message to one
 * works on its copy(), so the message does not show on later calls.
 */
public class LockError2 {
    /**
     * ALL must be declared above the constants. Static initialisers run in textual order, so if
     * ALL came after them the constructors would add to a null list and class loading would fail
     * with ExceptionInInitializerError.
     */
    private static final List<LockError2> ALL = new ArrayList<>();

    public static final LockError2 BLE_CONNECTION_FAIL = new LockError2(1001, "Could not connect to the lock");
    public static final LockError2 BLE_SCANNING_ALREADY = new LockError2(1002, "A scan is already running");
    public static final LockError2 BLE_SCANNING_FAILED = new LockError2(1003, "Scanning for locks failed");
    public static final LockError2 PLATFORM_SCANNING_FAILED = new LockError2(1004, "Scanning for platform locks failed");
    public static final LockError2 LOCK_DEVICE_NOT_DISCOVERED = new LockError2(1005, "The lock is not in range");
    public static final LockError2 LOCK_BUSY_PROCESSING = new LockError2(1006, "The lock is busy with another command");
    public static final LockError2 LOCK_FW_VERSION_NOT_SUITABLE = new LockError2(1007, "The lock's firmware does not support this");
    public static final LockError2 LOCK_GCT_ERROR_MAX_RETRY_REACHED = new LockError2(1008, "The lock kept refusing the command token");
    public static final LockError2 OPERATION_NOT_SUPPORTED = new LockError2(1009, "This lock does not support the operation");
    public static final LockError2 USERID_INVALID = new LockError2(1010, "The user id is not valid");
    public static final LockError2 COMMAND_ADD_FINGERPRINT_FAILED = new LockError2(2001, "Adding the fingerprint failed");
    public static final LockError2 COMMAND_GET_LOGS_FAILED = new LockError2(2002, "Reading the records failed");
    public static final LockError2 COMMAND_GET_TIME_FAILED = new LockError2(2003, "Reading the lock's time failed");
    public static final LockError2 COMMAND_INIT_FAILED = new LockError2(2004, "Initialising the lock failed");
    public static final LockError2 COMMAND_SET_TIME_FAILED = new LockError2(2005, "Setting the lock's time failed");
    public static final LockError2 COMMAND_UNLOCK_FAILED = new LockError2(2006, "Unlocking failed");
    /**
     * 199 and 99 share a description but remain two constants, so fromCode(199) and fromCode(99)
     * return different objects.
     */
    public static final LockError2 ERROR_CODE_COMMAND_TOKEN_MISMATCH = new LockError2(199, "The command token did not match");
    public static final LockError2 ERROR_CODE_COMMAND_TOKEN_MISMATCH_OLD = new LockError2(99, "The command token did not match");
    public static final LockError2 ERROR_CODE_PROTO_DECODE_FAIL = new LockError2(3001, "The lock's reply could not be read");
    public static final LockError2 ERROR_CODE_SPAC_INVALID_DATA = new LockError2(3002, "The lock sent data that is not valid");
    public static final LockError2 ERROR_CODE_UNDEFINED = new LockError2(3003, "The lock refused the command");
    public static final LockError2 ERROR_CODE_NO_INTERNET = new LockError2(4001, "No internet connection");
    public static final LockError2 ERROR_DEVICE_RESTRICTED = new LockError2(4002, "This device is not verified for the user");
    public static final LockError2 ERROR_RELOGIN = new LockError2(4003, "The session has expired; sign in again");
    public static final LockError2 ERROR_FAILED = new LockError2(4004, "The request failed");
    public static final LockError2 ERROR_LOGS_SYNC_FAIL = new LockError2(4005, "Uploading the records failed");
    public static final LockError2 ERROR_FLOW_GOING_ON = new LockError2(5001, "An unlock is already in progress");
    public static final LockError2 ERROR_SANITY_CHECK_FAIL = new LockError2(5002, "The user has no access to this lock");

    private final int code;
    private final String description;
    private String message;
    private String errorMessage;
    private String errorDescription;

    /**
     * Only the static constants use this registering constructor, so ALL holds exactly those 28,
     * in declaration order.
     */
    private LockError2(int code, String description) {
        this.code = code;
        this.description = description;
        ALL.add(this);
    }

    /**
     * The copy constructor takes the code and description but none of the message fields, so a
     * copy's getMessage starts as the description. It is not added to ALL.
     */
    private LockError2(LockError2 error) {
        this.code = error.code;
        this.description = error.description;
    }

    /**
     * The error for a code, or ERROR_CODE_UNDEFINED when no error has it.
     */
    public static LockError2 fromCode(int code) {
        // A linear scan in declaration order. The codes are distinct, so the first match is the
        // only one. An unknown code such as 42 falls through to ERROR_CODE_UNDEFINED (3003), and
        // the shared constant is returned, not a copy.
        for (LockError2 error : ALL) {
            if (error.code == code) {
                return error;
            }
        }
        return ERROR_CODE_UNDEFINED;
    }

    /**
     * A copy of this error, to add a message to.
     */
    public LockError2 copy() {
        return new LockError2(this);
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the same code as getCode.
     */
    public int getErrorCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The message added to this error, else its description.
     */
    public String getMessage() {
        // With no message set, fromCode(1001).getMessage() gives "Could not connect to the lock".
        return message != null ? message : description;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * errorMessage and errorDescription are kept apart from message, and neither getMessage nor
     * toString shows them.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    @Override
    public String toString() {
        // BLE_CONNECTION_FAIL prints "1001 Could not connect to the lock", and a copy whose
        // message is "timeout" prints "1001 timeout".
        return code + " " + getMessage();
    }
}
