/*
 * Deletion reports only success or a LockError2, with no card data.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The result of deleting an RFID card.
 */
public interface DeleteCallback {
    void onSuccess();
    void onError(LockError2 error);
}
