/*
 * Enumerates unlocking for entry, for exit, plain unlocking, and locking.
 */
package app.lock;

public enum LockAction {
    UNLOCK_ENTRY,
    UNLOCK_EXIT,
    UNLOCK,
    LOCK
}
