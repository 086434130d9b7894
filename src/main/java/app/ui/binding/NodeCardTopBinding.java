/*
 * Holds direct references to the node card's views, so screens can show the selected site, the
 * weekday markers, the scan state panels, the door list and the entry and exit actions without
 * looking views up. NodeCardTopBindingImpl finds the views by id, casts them and hands them to the
 * constructor here. After that the references never change, and the class adds no behaviour beyond
 * ViewDataBinding's.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Base type exposing the node card's views (node_card_top). Each field is final and set exactly once in the
 * constructor, so a subclass must supply every view at construction and none can be swapped later.
 */
public abstract class NodeCardTopBinding extends ViewDataBinding {

    public final TextView nodeName;

    public final TextView validity;

    public final TextView doorName;

    /**
     * Bound to the closest_device view by the Impl's id table.
     */
    public final TextView closestDeviceText;

    /**
     * A TextView despite the name, bound to the id_card view; inviteVisitorButton is likewise a
     * TextView, bound to invite_visitor.
     */
    public final TextView idCardButton;

    public final TextView inviteVisitorButton;

    /**
     * The seven day fields are scattered through the constructor's parameter list rather than kept
     * in weekday order, so check their positions when editing.
     */
    public final TextView dayMonday;

    public final TextView dayTuesday;

    public final LinearLayout scanNotStartedWrapper;

    public final LinearLayout scanningOngoingWrapper;

    /**
     * Bound to active_card_entry; exitButton below is bound to active_card_exit.
     */
    public final Button entryButton;

    public final Button exitButton;

    public final LinearLayout actionDoneWrapper;

    public final CardView profileCard;

    public final TextView dayWednesday;

    /**
     * toolbarCompat and searchToolbar are both LinearLayoutCompat, so swapping their argument
     * order would still compile.
     */
    public final LinearLayoutCompat toolbarCompat;

    public final LinearLayout scanningSearchWrapper;

    public final TextView dayThursday;

    public final TextView dayFriday;

    /**
     * Animation view from the Lottie library; the layout must declare this type, or the cast in a
     * subclass fails.
     */
    public final LottieAnimationView scanAnimation;

    public final TextView daySaturday;

    public final LinearLayoutCompat searchToolbar;

    /**
     * Bound to the scanning_failed_to_start_wrapper view.
     */
    public final LinearLayout scanningFailedWrapper;

    public final TextView daySunday;

    public final LinearLayout scannedNoDevicesWrapper;

    /**
     * Bound to door_container, which holds the door cards.
     */
    public final LinearLayout doorContainer;

    public final LinearLayout actionProgress;

    public final LinearLayout footerBar;

    /**
     * The last parameter, filled from the Impl's slot 29.
     */
    public final CardView footerCard;

    /**
     * Takes 29 views positionally. Many share TextView or LinearLayout, so an argument passed out
     * of order still compiles but wires the wrong view to a field. A subclass must keep exactly
     * this order.
     */
    protected NodeCardTopBinding(Object _bindingComponent, View root, int localFieldCount, TextView nodeName, TextView validity, TextView doorName, TextView closestDeviceText, TextView idCardButton, TextView inviteVisitorButton, TextView dayMonday, TextView dayTuesday, LinearLayout scanNotStartedWrapper, LinearLayout scanningOngoingWrapper, Button entryButton, Button exitButton, LinearLayout actionDoneWrapper, CardView profileCard, TextView dayWednesday, LinearLayoutCompat toolbarCompat, LinearLayout scanningSearchWrapper, TextView dayThursday, TextView dayFriday, LottieAnimationView scanAnimation, TextView daySaturday, LinearLayoutCompat searchToolbar, LinearLayout scanningFailedWrapper, TextView daySunday, LinearLayout scannedNoDevicesWrapper, LinearLayout doorContainer, LinearLayout actionProgress, LinearLayout footerBar, CardView footerCard) {
        // localFieldCount goes straight to ViewDataBinding; the Impl passes 0, as it observes no
        // data fields.
        super(_bindingComponent, root, localFieldCount);
        this.nodeName = nodeName;
        this.validity = validity;
        this.doorName = doorName;
        this.closestDeviceText = closestDeviceText;
        this.idCardButton = idCardButton;
        this.inviteVisitorButton = inviteVisitorButton;
        this.dayMonday = dayMonday;
        this.dayTuesday = dayTuesday;
        this.scanNotStartedWrapper = scanNotStartedWrapper;
        this.scanningOngoingWrapper = scanningOngoingWrapper;
        this.entryButton = entryButton;
        this.exitButton = exitButton;
        this.actionDoneWrapper = actionDoneWrapper;
        this.profileCard = profileCard;
        this.dayWednesday = dayWednesday;
        this.toolbarCompat = toolbarCompat;
        this.scanningSearchWrapper = scanningSearchWrapper;
        this.dayThursday = dayThursday;
        this.dayFriday = dayFriday;
        this.scanAnimation = scanAnimation;
        this.daySaturday = daySaturday;
        this.searchToolbar = searchToolbar;
        this.scanningFailedWrapper = scanningFailedWrapper;
        this.daySunday = daySunday;
        this.scannedNoDevicesWrapper = scannedNoDevicesWrapper;
        this.doorContainer = doorContainer;
        this.actionProgress = actionProgress;
        this.footerBar = footerBar;
        this.footerCard = footerCard;
    }
}
