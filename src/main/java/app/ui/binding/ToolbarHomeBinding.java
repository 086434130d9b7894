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
 * Base type exposing the toolbar layout's views. Each field is final and set exactly once in the
 * constructor, so a subclass must supply every view at construction and none can be swapped later.
 */
public abstract class ToolbarHomeBinding extends ViewDataBinding {

    public final TextView titleText;

    public final TextView subtitleText;

    public final TextView userNameText;

    public final TextView userMobileText;

    public final TextView menuText;

    public final TextView logoutText;

    public final TextView searchText;

    public final TextView notificationText;

    public final LinearLayout leftContainer;

    public final LinearLayout rightContainer;

    public final Button primaryButton;

    public final Button secondaryButton;

    public final LinearLayout actionContainer;

    public final CardView profileCard;

    public final TextView profileNameText;

    public final LinearLayoutCompat toolbarCompat;

    public final LinearLayout badgeContainer;

    public final TextView badgeText;

    public final TextView badgeCountText;

    /**
     * Animation view from the Lottie library; the layout must declare this type, or the cast in a
     * subclass fails.
     */
    public final LottieAnimationView loadingAnimation;

    public final TextView statusText;

    /**
     * Same type as toolbarCompat, written fully qualified. Both fields are LinearLayoutCompat.
     */
    public final androidx.appcompat.widget.LinearLayoutCompat searchToolbar;

    public final LinearLayout searchContainer;

    public final TextView hintText;

    public final LinearLayout bottomLeftContainer;

    public final LinearLayout bottomRightContainer;

    public final LinearLayout footerContainer;

    public final LinearLayout footerBar;

    public final CardView footerCard;

    /**
     * Takes 29 views positionally. Many share TextView or LinearLayout, so an argument passed out
     * of order still compiles but wires the wrong view to a field. A subclass must keep exactly
     * this order.
     */
    protected ToolbarHomeBinding(Object _bindingComponent, View root, int localFieldCount, TextView titleText, TextView subtitleText, TextView userNameText, TextView userMobileText, TextView menuText, TextView logoutText, TextView searchText, TextView notificationText, LinearLayout leftContainer, LinearLayout rightContainer, Button primaryButton, Button secondaryButton, LinearLayout actionContainer, CardView profileCard, TextView profileNameText, LinearLayoutCompat toolbarCompat, LinearLayout badgeContainer, TextView badgeText, TextView badgeCountText, LottieAnimationView loadingAnimation, TextView statusText, androidx.appcompat.widget.LinearLayoutCompat searchToolbar, LinearLayout searchContainer, TextView hintText, LinearLayout bottomLeftContainer, LinearLayout bottomRightContainer, LinearLayout footerContainer, LinearLayout footerBar, CardView footerCard) {
        super(_bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.userNameText = userNameText;
        this.userMobileText = userMobileText;
        this.menuText = menuText;
        this.logoutText = logoutText;
        this.searchText = searchText;
        this.notificationText = notificationText;
        this.leftContainer = leftContainer;
        this.rightContainer = rightContainer;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.actionContainer = actionContainer;
        this.profileCard = profileCard;
        this.profileNameText = profileNameText;
        this.toolbarCompat = toolbarCompat;
        this.badgeContainer = badgeContainer;
        this.badgeText = badgeText;
        this.badgeCountText = badgeCountText;
        this.loadingAnimation = loadingAnimation;
        this.statusText = statusText;
        this.searchToolbar = searchToolbar;
        this.searchContainer = searchContainer;
        this.hintText = hintText;
        this.bottomLeftContainer = bottomLeftContainer;
        this.bottomRightContainer = bottomRightContainer;
        this.footerContainer = footerContainer;
        this.footerBar = footerBar;
        this.footerCard = footerCard;
    }
}
