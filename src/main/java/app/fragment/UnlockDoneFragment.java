/*
 * Shows a dialog after an unlock that can add a looping temperature-scan video, an exit-scan image
 * and an attendance status line. Callers set the flags before the dialog is shown. The scan flags
 * are read only in onCreateView, while the attendance setters also update attendanceView if the
 * view already exists. onCreateView hides every optional view first, then shows the scan part or
 * the exit-scan part, never both. The flags are not put into saved state, so a fragment recreated
 * by the system starts with all of them false.
 */
package app.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;

import services.singularity.securepass.R;

public class UnlockDoneFragment extends DialogFragment {

    /**
     * scanVisible takes precedence over exitScanVisible when both are true.
     */
    boolean scanVisible = false;
    boolean exitScanVisible = false;
    boolean attendanceVisible = false;
    boolean attendanceDone = false;
    boolean attendanceFailed = false;

    /**
     * Kept as a field so the attendance setters can update it after onCreateView; it stays null
     * until then.
     */
    TextView attendanceView = null;

    public static UnlockDoneFragment newInstance() {
        return new UnlockDoneFragment();
    }

    /**
     * Clears the flags only; a view that is already showing keeps its current state.
     */
    public void reset() {
        scanVisible = false;
        exitScanVisible = false;
        attendanceVisible = false;
        attendanceDone = false;
        attendanceFailed = false;
    }

    /**
     * Has no effect on a view already created; it applies at the next onCreateView.
     */
    public void setScanVisible(boolean scanVisible) {
        this.scanVisible = scanVisible;
    }

    public void setExitScanVisible(boolean exitScanVisible) {
        this.exitScanVisible = exitScanVisible;
    }

    public void setAttendanceVisible(boolean attendanceVisible) {
        this.attendanceVisible = attendanceVisible;
        // The view changes only when isAdded() holds and onCreateView has run. Otherwise the flag waits
        // for the next view.
        if (isAdded()) {
            if (attendanceView != null) {
                attendanceView.setVisibility(attendanceVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The text picks done first, then failed, then waiting: done=true with failed=true shows the
     * done text, and both false shows waiting.
     */
    public void setAttendanceState(boolean attendanceDone, boolean attendanceFailed) {
        this.attendanceDone = attendanceDone;
        this.attendanceFailed = attendanceFailed;
        if (isAdded()) {
            if (attendanceView != null) {
                attendanceView.setText(getString(attendanceDone ? R.string.mark_attendance_done : attendanceFailed ? R.string.mark_attendance_failed : R.string.mark_attendance_waiting));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AfterUnlockScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View doneLayout = inflater.inflate(R.layout.unlock_done_layout, container, false);
        TextView tv = doneLayout.findViewById(R.id.tv_unlock_done);
        tv.setOnClickListener(this::onDoneClicked);

        LinearLayout unlockDoneRoot = doneLayout.findViewById(R.id.unlock_done_root);
        RelativeLayout videoLL = doneLayout.findViewById(R.id.temp_scan_video_wrapper);
        VideoView videoView = doneLayout.findViewById(R.id.temp_scan_video);
        TextView tv_temp_scan_description = doneLayout.findViewById(R.id.temp_scan_description);
        ImageView exitScanView = doneLayout.findViewById(R.id.exit_scan);
        TextView tv_exit_scan_description = doneLayout.findViewById(R.id.exit_scan_description);
        attendanceView = doneLayout.findViewById(R.id.mark_attendance);

        // Everything optional starts hidden, so only the branch below decides what becomes
        // visible.
        videoLL.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        tv_temp_scan_description.setVisibility(View.GONE);
        exitScanView.setVisibility(View.GONE);
        tv_exit_scan_description.setVisibility(View.GONE);
        attendanceView.setVisibility(attendanceVisible ? View.VISIBLE : View.GONE);
        // The text follows the attendance flags, which setAttendanceState may have set before the
        // view existed.
        attendanceView.setText(getString(attendanceDone ? R.string.mark_attendance_done : attendanceFailed ? R.string.mark_attendance_failed : R.string.mark_attendance_waiting));
        if (scanVisible) {
            videoLL.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);
            tv_temp_scan_description.setVisibility(View.VISIBLE);
            // The URI is built from a fixed package name plus the raw resource id.
            videoView.setVideoURI(Uri.parse("android.resource://services.singularity.securepass/" + R.raw.temp_scan_success));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {

                @Override
                public void onPrepared(MediaPlayer mediaPlayer)
                {
                    // The clip loops and each start skips to 1000 ms into it.
                    mediaPlayer.setLooping(true);
                    mediaPlayer.seekTo(1000);
                    // videoView is an effectively final local, which is why the anonymous listener
                    // can use it.
                    videoView.start();
                }
            });
        } else if (exitScanVisible) {
            exitScanView.setVisibility(View.VISIBLE);
            tv_exit_scan_description.setVisibility(View.VISIBLE);
        }

        return doneLayout;
    }

    private void onDoneClicked(View v) {
        dismiss();
    }
}
