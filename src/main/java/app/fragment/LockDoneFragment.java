/*
 * Shows a dialog with the lock_done_layout, styled AfterLockScreenDialogStyle, that closes itself
 * when its done text is tapped; it holds no state.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import services.singularity.securepass.R;

public class LockDoneFragment extends DialogFragment {

    public static LockDoneFragment newInstance() {
        return new LockDoneFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.AfterLockScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View doneLayout = inflater.inflate(R.layout.lock_done_layout, container, false);
        TextView tv = doneLayout.findViewById(R.id.tv_lock_done);
        // The done text is the only control wired here, and tapping it calls dismiss().
        tv.setOnClickListener(this::onDoneClicked);
        return doneLayout;
    }

    private void onDoneClicked(View v) {
        dismiss();
    }

}
