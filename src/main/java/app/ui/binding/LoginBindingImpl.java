/*
 * Binds the login screen layout into a FormBinding. The static map gives each named view id a slot
 * from 2 to 65, and mapBindings fills a 66-slot array from the inflated tree. The private
 * constructor casts each slot to its widget type and passes them in FormBinding's parameter order,
 * keeping slot 1 as a private LinearLayout. The ids group into login_otp, login, register, reset
 * and vd forms plus splash, loading and policy views. No expressions are bound, so executeBindings
 * only clears the dirty flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import services.singularity.securepass.R;

public class LoginBindingImpl extends FormBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    // views
    private final LinearLayout rootLayout;

    static {
        sIncludes = null;
        // Slots 0 and 1 have no entry in this map: slot 0 is the root and slot 1 becomes
        // rootLayout. Every index below must match the slot the constructor reads for that widget.
        sViewsWithIds = new SparseIntArray();
        // Splash and branding views take slots 2 to 5.
        sViewsWithIds.put(R.id.splash, 2);
        sViewsWithIds.put(R.id.img_logo, 3);
        sViewsWithIds.put(R.id.tv_brand_name, 4);
        sViewsWithIds.put(R.id.heading_logo, 5);
        // Slots 6 to 14 belong to the login_otp views, from the form container through its submit
        // button.
        sViewsWithIds.put(R.id.login_otp_form, 6);
        sViewsWithIds.put(R.id.login_otp_mnoei_wrap, 7);
        sViewsWithIds.put(R.id.login_otp_mnoei, 8);
        sViewsWithIds.put(R.id.login_with_otp_wrap, 9);
        sViewsWithIds.put(R.id.login_with_otp, 10);
        sViewsWithIds.put(R.id.get_login_otp, 11);
        sViewsWithIds.put(R.id.tv_resendOTPCounter, 12);
        sViewsWithIds.put(R.id.tv_resendOTPClick, 13);
        sViewsWithIds.put(R.id.btn_login_otp_submit, 14);
        // Slots 15 to 19 are standalone controls outside the form containers; the constructor
        // casts 15 to 17 to Button and 18 and 19 to TextView.
        sViewsWithIds.put(R.id.login_with_password, 15);
        sViewsWithIds.put(R.id.new_user_register, 16);
        sViewsWithIds.put(R.id.sign_in_google, 17);
        sViewsWithIds.put(R.id.forgot_password_reset, 18);
        sViewsWithIds.put(R.id.verify_device, 19);
        // Slots 20 to 28 hold the login form; its login_otp_wrap and login_otp ids (25, 26) are
        // separate from the login_otp_mnoei views above.
        sViewsWithIds.put(R.id.login_form, 20);
        sViewsWithIds.put(R.id.login_mnoei_wrap, 21);
        sViewsWithIds.put(R.id.login_mnoei, 22);
        sViewsWithIds.put(R.id.login_password_wrap, 23);
        sViewsWithIds.put(R.id.login_password, 24);
        sViewsWithIds.put(R.id.login_otp_wrap, 25);
        sViewsWithIds.put(R.id.login_otp, 26);
        sViewsWithIds.put(R.id.login, 27);
        sViewsWithIds.put(R.id.login_goBack, 28);
        // Register form views take slots 29 to 42, with resend_otp last.
        sViewsWithIds.put(R.id.register_form, 29);
        sViewsWithIds.put(R.id.register_fname_wrap, 30);
        sViewsWithIds.put(R.id.register_fname, 31);
        sViewsWithIds.put(R.id.register_lname_wrap, 32);
        sViewsWithIds.put(R.id.register_lname, 33);
        sViewsWithIds.put(R.id.register_mnoei_wrap, 34);
        sViewsWithIds.put(R.id.register_mobile_no, 35);
        sViewsWithIds.put(R.id.register_otp_wrap, 36);
        sViewsWithIds.put(R.id.register_otp, 37);
        sViewsWithIds.put(R.id.register_password_wrap, 38);
        sViewsWithIds.put(R.id.register_password, 39);
        sViewsWithIds.put(R.id.register, 40);
        sViewsWithIds.put(R.id.old_user_login, 41);
        sViewsWithIds.put(R.id.resend_otp, 42);
        // Reset form views take slots 43 to 52, ending with resend_reset_otp.
        sViewsWithIds.put(R.id.reset_form, 43);
        sViewsWithIds.put(R.id.reset_mnoei_wrap, 44);
        sViewsWithIds.put(R.id.reset_mobile_no, 45);
        sViewsWithIds.put(R.id.reset_otp_wrap, 46);
        sViewsWithIds.put(R.id.reset_otp, 47);
        sViewsWithIds.put(R.id.reset_password_wrap, 48);
        sViewsWithIds.put(R.id.reset_password, 49);
        sViewsWithIds.put(R.id.reset_proceed, 50);
        sViewsWithIds.put(R.id.reset_go_back, 51);
        sViewsWithIds.put(R.id.resend_reset_otp, 52);
        // The vd form uses slots 53 to 60.
        sViewsWithIds.put(R.id.vd_form, 53);
        sViewsWithIds.put(R.id.vd_mnoei_wrap, 54);
        sViewsWithIds.put(R.id.vd_mnoei, 55);
        sViewsWithIds.put(R.id.vd_otp_wrap, 56);
        sViewsWithIds.put(R.id.vd_otp, 57);
        sViewsWithIds.put(R.id.vd_proceed, 58);
        sViewsWithIds.put(R.id.vd_go_back, 59);
        sViewsWithIds.put(R.id.resend_vd_otp, 60);
        // Slots 61 to 65 sit outside every form; 65 is the highest index, which is why mapBindings
        // is asked for 66 slots.
        sViewsWithIds.put(R.id.no_house_wait, 61);
        sViewsWithIds.put(R.id.signout, 62);
        sViewsWithIds.put(R.id.add_new_device, 63);
        sViewsWithIds.put(R.id.loading, 64);
        sViewsWithIds.put(R.id.policy, 65);
    }

    /**
     * Starts at -1, so the binding reports pending work until the first executeBindings clears it.
     */
    private long mDirtyFlags = -1L;
    public LoginBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The count 66 must stay one more than the highest slot index in sViewsWithIds (65).
        this(bindingComponent, root, mapBindings(bindingComponent, root, 66, sIncludes, sViewsWithIds));
    }
    private LoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow FormBinding's parameter order, not slot order, so each cast must match
        // its parameter type. For example, the first argument is slot 63 (add_new_device) as a
        // TextView and the second is slot 14 (the OTP submit button) as a Button.
        super(bindingComponent, root, 0
            , (TextView) bindings[63]
            , (Button) bindings[14]
            , (TextView) bindings[18]
            , (Button) bindings[11]
            , (TextView) bindings[5]
            , (ImageView) bindings[3]
            , (ProgressBar) bindings[64]
            , (Button) bindings[27]
            , (ScrollView) bindings[20]
            , (Button) bindings[28]
            , (TextInputEditText) bindings[22]
            , (TextInputLayout) bindings[21]
            , (TextInputEditText) bindings[26]
            , (ScrollView) bindings[6]
            , (TextInputEditText) bindings[8]
            , (TextInputLayout) bindings[7]
            , (TextInputLayout) bindings[25]
            , (TextInputEditText) bindings[24]
            , (TextInputLayout) bindings[23]
            , (TextInputEditText) bindings[10]
            , (TextInputLayout) bindings[9]
            , (Button) bindings[15]
            , (Button) bindings[16]
            , (TextView) bindings[61]
            , (Button) bindings[41]
            , (TextView) bindings[65]
            , (Button) bindings[40]
            , (TextInputEditText) bindings[31]
            , (TextInputLayout) bindings[30]
            , (ScrollView) bindings[29]
            , (TextInputEditText) bindings[33]
            , (TextInputLayout) bindings[32]
            , (TextInputLayout) bindings[34]
            , (TextInputEditText) bindings[35]
            , (TextInputEditText) bindings[37]
            , (TextInputLayout) bindings[36]
            , (TextInputEditText) bindings[39]
            , (TextInputLayout) bindings[38]
            , (RelativeLayout) bindings[0]
            , (TextView) bindings[42]
            , (TextView) bindings[52]
            , (TextView) bindings[60]
            , (ScrollView) bindings[43]
            , (Button) bindings[51]
            , (TextInputLayout) bindings[44]
            , (TextInputEditText) bindings[45]
            , (TextInputEditText) bindings[47]
            , (TextInputLayout) bindings[46]
            , (TextInputEditText) bindings[49]
            , (TextInputLayout) bindings[48]
            , (Button) bindings[50]
            , (Button) bindings[17]
            , (TextView) bindings[62]
            , (LinearLayout) bindings[2]
            , (TextView) bindings[4]
            , (TextView) bindings[13]
            , (TextView) bindings[12]
            , (ScrollView) bindings[53]
            , (Button) bindings[59]
            , (TextInputEditText) bindings[55]
            , (TextInputLayout) bindings[54]
            , (TextInputEditText) bindings[57]
            , (TextInputLayout) bindings[56]
            , (Button) bindings[58]
            , (TextView) bindings[19]
            );
        // Slot 1 is not passed to FormBinding, so this class keeps it in its own field.
        this.rootLayout = (LinearLayout) bindings[1];
        this.rootLayout.setTag(null);
        // Tags on both root layouts are cleared once mapped, and setRootTag then records this
        // binding on the root view.
        this.rootRelativeLayout.setTag(null);
        setRootTag(root);
        // Sets the flag and schedules a rebind, so executeBindings runs once before the binding
        // reports clean.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // No view values depend on data here, so running bindings only marks the state clean.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Only the value 1 is used; hasPendingBindings reports true until executeBindings
            // resets it to 0.
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

}
