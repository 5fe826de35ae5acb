/*
 * Shows a modal maintenance notice with an error message, start and end times, and two buttons.
 * create packs the message and both times into the arguments, and onCreate reads them back.
 * onViewCreated writes them into the views. Each button goes to its caller-set listener when one
 * is present; otherwise a click closes the dialog and removes it from DialogQueueManager.
 */
package com.mingle.twine.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.mingle.DutchCupid.R;
import com.mingle.global.utils.date.DateTimeUtil;
import com.mingle.twine.databinding.DialogUnderMaintenanceBinding;
import com.mingle.twine.utils.DialogQueueManager;

import java.util.Date;
import java.util.Locale;

public class UnderMaintenanceDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Milliseconds since the epoch, as passed to new Date in onViewCreated. A missing key reads as
     * 0.
     */
    private long startTime;
    private long endTime;
    private String errorMessage;


    private DialogUnderMaintenanceBinding binding;
    /**
     * Held only in fields, so both are null after recreation from saved state.
     */
    private View.OnClickListener primaryClickListener;
    private View.OnClickListener secondaryClickListener;

    public static UnderMaintenanceDialog create(String errorMessage, long startTime, long endTime) {
        UnderMaintenanceDialog dialog = new UnderMaintenanceDialog();
        Bundle args = new Bundle();
        args.putString("ARG_ERROR_MESSAGE", errorMessage);
        args.putLong("ARG_START_TIME", startTime);
        args.putLong("ARG_END_TIME", endTime);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    protected View onCreateContentView(@NonNull LayoutInflater inflater,
                                     @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_under_maintenance,
                container, false);

        binding.btnPrimary.setOnClickListener(this);
        binding.btnSecondary.setOnClickListener(this);
        return binding.getRoot();
    }

    public void setSecondaryClickListener(View.OnClickListener secondaryClickListener) {
        this.secondaryClickListener = secondaryClickListener;
    }

    public void setPrimaryClickListener(View.OnClickListener primaryClickListener) {
        this.primaryClickListener = primaryClickListener;
    }

    @Override
    public void onClick(View v) {
        // The listeners close the dialog. A dialog restored after recreation has lost them, so
        // its buttons close it the same way.
        if (v == binding.btnPrimary && primaryClickListener != null) {
            primaryClickListener.onClick(v);
            return;
        }
        if (v == binding.btnSecondary && secondaryClickListener != null) {
            secondaryClickListener.onClick(v);
            return;
        }
        // Dismisses while allowing state loss, then drops this fragment from DialogQueueManager,
        // the same manager it re-registers with in onCreate after recreation.
        dismissAllowingStateLoss();
        DialogQueueManager.getInstance().remove(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // After recreation the fragment re-registers with the queue manager, because create
            // does not run again.
            DialogQueueManager.getInstance().enqueue(this, false);
        }
        Bundle args = getArguments();
        if (args != null) {
            errorMessage = args.getString("ARG_ERROR_MESSAGE");
            startTime = args.getLong("ARG_START_TIME");
            endTime = args.getLong("ARG_END_TIME");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity(), R.style.MediumDialogFragmentStyle);
        // Not cancelable by back press or outside touch, so the buttons are the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Text is set here rather than in onCreateContentView, once the binding exists.
        binding.tvErrorMessage.setText(errorMessage);
        // HH is a 24-hour clock, so 14:30 shows as 14:30.
        binding.tvStartTime.setText(String.format(Locale.US, getString(R.string.tw_maintenance_start_time_format),
                DateTimeUtil.formatDate(new Date(startTime), "yyyy/MM/dd HH:mm")));
        // Works like the start time: the formatted date fills the placeholder of its own localized
        // string, formatted with Locale.US.
        binding.tvEndTime.setText(String.format(Locale.US, getString(R.string.tw_maintenance_end_time_format),
                DateTimeUtil.formatDate(new Date(endTime), "yyyy/MM/dd HH:mm")));
    }
}
