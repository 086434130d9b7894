package app.lock;

/**
 * Kind of lock; LockEndpoint.reset() sets UNKNOWN before a constructor assigns the real type.
 */
public enum LockType {
    PLATFORM,
    NORMAL,
    SPAC,
    //this is needed in case when it is not yet determined that what type of lock is it
    UNKNOWN
}
