/*
 * onAccessResult pairs the answer with its AccessItem list; failures arrive separately as a
 * LockError2.
 */
package lockcallbacks;

import accessmodel.AccessItem;
import app.lock.LockError2;
import java.util.List;

/**
 * The result of the access check: whether the user may operate locks, and the sites they may.
 */
public interface AccessCallback {
    void onAccessResult(boolean access, List<AccessItem> accessItems);
    void onError(LockError2 error);
}
