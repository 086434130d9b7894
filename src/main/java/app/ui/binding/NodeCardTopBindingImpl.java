/*
 * Builds the node card binding in two steps. The public constructor has mapBindings walk the
 * inflated view tree and fill a 30-slot array, placing each view whose id appears in sViewsWithIds
 * at that id's slot. The private constructor then casts each slot to the type its parameter
 * expects and passes them on. The layout binds no expressions, so the dirty flag only records
 * whether a rebind is still pending.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;

import com.airbnb.lottie.LottieAnimationView;

import services.singularity.securepass.R;

/**
 * Binding for node_card_top: the selected site's card (name, validity, days, ID card and invite
 * links), the scan states, the door cards and the Entry/Exit buttons. Slots 1 to 29 follow the
 * order of NodeCardTopBinding's constructor.
 */
public class NodeCardTopBindingImpl extends NodeCardTopBinding {
    /**
     * Maps each view id to its slot; a slot number here, its cast below and the parameter position
     * in NodeCardTopBinding must all agree.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.node_name, 1);
        sViewsWithIds.put(R.id.validity, 2);
        sViewsWithIds.put(R.id.door_name, 3);
        sViewsWithIds.put(R.id.closest_device, 4);
        sViewsWithIds.put(R.id.id_card, 5);
        sViewsWithIds.put(R.id.invite_visitor, 6);
        sViewsWithIds.put(R.id.day_monday, 7);
        sViewsWithIds.put(R.id.day_tuesday, 8);
        sViewsWithIds.put(R.id.scan_not_started_wrapper, 9);
        sViewsWithIds.put(R.id.scanning_ongoing_wrapper, 10);
        sViewsWithIds.put(R.id.active_card_entry, 11);
        sViewsWithIds.put(R.id.active_card_exit, 12);
        sViewsWithIds.put(R.id.action_done_wrapper, 13);
        sViewsWithIds.put(R.id.profile_card, 14);
        sViewsWithIds.put(R.id.day_wednesday, 15);
        sViewsWithIds.put(R.id.toolbar_compat, 16);
        sViewsWithIds.put(R.id.scanning_search_wrapper, 17);
        sViewsWithIds.put(R.id.day_thursday, 18);
        sViewsWithIds.put(R.id.day_friday, 19);
        sViewsWithIds.put(R.id.scan_animation, 20);
        sViewsWithIds.put(R.id.day_saturday, 21);
        sViewsWithIds.put(R.id.search_toolbar, 22);
        sViewsWithIds.put(R.id.scanning_failed_to_start_wrapper, 23);
        sViewsWithIds.put(R.id.day_sunday, 24);
        sViewsWithIds.put(R.id.scanned_no_devices_wrapper, 25);
        sViewsWithIds.put(R.id.door_container, 26);
        sViewsWithIds.put(R.id.action_progress, 27);
        sViewsWithIds.put(R.id.footer_bar, 28);
        sViewsWithIds.put(R.id.footer_card, 29);
    }

    private final LinearLayout rootLayout;
    /**
     * Starts as -1, with all bits set, so the binding already counts as pending before
     * invalidateAll runs.
     */
    private long mDirtyFlags = -1L;

    public NodeCardTopBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 30 slots: the root in slot 0 plus the 29 mapped views; a new view needs a table entry, a
        // larger count and a cast.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 30, null, sViewsWithIds));
    }

    private NodeCardTopBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (TextView) bindings[7]
            , (TextView) bindings[8]
            , (LinearLayout) bindings[9]
            , (LinearLayout) bindings[10]
            , (Button) bindings[11]
            , (Button) bindings[12]
            , (LinearLayout) bindings[13]
            , (CardView) bindings[14]
            , (TextView) bindings[15]
            , (LinearLayoutCompat) bindings[16]
            , (LinearLayout) bindings[17]
            , (TextView) bindings[18]
            , (TextView) bindings[19]
            , (LottieAnimationView) bindings[20]
            , (TextView) bindings[21]
            , (LinearLayoutCompat) bindings[22]
            , (LinearLayout) bindings[23]
            , (TextView) bindings[24]
            , (LinearLayout) bindings[25]
            , (LinearLayout) bindings[26]
            , (LinearLayout) bindings[27]
            , (LinearLayout) bindings[28]
            , (CardView) bindings[29]
            );
        // Slot 0 is the root LinearLayout, which has no entry in the id table.
        this.rootLayout = (LinearLayout) bindings[0];
        // The root's tag is cleared, and setRootTag then ties this binding to root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Schedules the first pass, so executeBindings runs and clears the flag.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There are no expressions to evaluate, so executing only marks the binding clean.
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Locks on this, so a read never interleaves with invalidateAll or executeBindings.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }
}
