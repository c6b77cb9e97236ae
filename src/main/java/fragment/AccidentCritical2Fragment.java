/*
 * Second critical-accident step. Two buttons call on-road service or towing, and a third moves on
 * to AccidentCritical3Fragment. Numbers come from shared lists in StaticConfig, and the state of
 * each list decides the outcome. A null or empty list does nothing, with a toast while
 * HOTLINE_FETCHED is false. A single entry is dialled directly. Several entries open
 * HotlinePickerDialogFrag unless a picker is already open. The switch only sets flags, and the
 * code after it starts the call or the dialog for both buttons.
 */
package fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevex.modihyundai.R;

import config.StaticConfig;

import googleAnalytics.GATrackerMaps;

/**
 * The class extends MyHotlineMultiSelectFragment rather than MyFragment, and registers itself
 * below as the picker's target fragment.
 */
public class AccidentCritical2Fragment extends MyHotlineMultiSelectFragment
        implements View.OnClickListener {
    TextView buttonCallMOS, buttonCallTowing, buttonNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_accident_crit2, container,
                false);
        buttonCallMOS = (TextView) v.findViewById(R.id
                .acc_crit2_button_call_mos);
        buttonCallTowing = (TextView) v.findViewById(R.id
                .acc_crit2_button_call_wheels_stuck);
        buttonNext = (TextView) v.findViewById(R.id.button_next);

        buttonCallMOS.setOnClickListener(this);
        buttonCallTowing.setOnClickListener(this);
        buttonNext.setOnClickListener(this);

        // These labels are set in code and replace whatever text the layout gives these two
        // buttons.
        buttonCallMOS.setText("On-Road Assistance");
        buttonCallTowing.setText("MODI Hyundai Towing Service");
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        toolbarListener.setText("Critical Situation");
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.send(GATrackerMaps.VIEW_ACCIDENT_CRITICAL2);
    }

    @Override
    public void onClick(View v) {
        // Every click starts with no action chosen. The switch only fills in these values, and the
        // code after it decides whether to call, open the picker, or do nothing.
        DialogFragment pickNumber = null;
        boolean callNumber = false, showPickNumberFrag = false;
        Intent acci2CallIntent = new Intent(Intent.ACTION_CALL);
        Uri numberToCall = null;

        switch (v.getId()) {
            case R.id.acc_crit2_button_call_mos:
                tracker.send(GATrackerMaps.EVENT_ACCIDENT2_CALL_ONROAD_SERVICE);
                // A null or empty list means no numbers are loaded yet, so the case ends without
                // calling.
                if (StaticConfig.ONROAD_SERVICE_SELECTOR == null || StaticConfig
                        .ONROAD_SERVICE_SELECTOR.isEmpty())
                {
                    // The toast appears only while the fetch has not finished; once
                    // HOTLINE_FETCHED is true, an empty list does nothing without any message.
                    if(!StaticConfig.HOTLINE_FETCHED)
                        Toast.makeText(getActivity(), "Fetching hotlines.. " +
                                "please wait", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Example: a list with one entry whose number is 12345 gives the URI tel:12345 and
                // a direct call, with no picker shown.
                if (StaticConfig.ONROAD_SERVICE_SELECTOR.size() == 1) {
                    numberToCall = Uri.parse("tel:" + StaticConfig.ONROAD_SERVICE_SELECTOR.get(0).getNumber());
                    callNumber = true;
                } else if(!HotlinePickerDialogFrag.isPickerDialogOpen())
                {
                    // This runs only when isPickerDialogOpen is false, so a repeated tap while a
                    // picker is showing does not stack a second one and has no effect.
                    pickNumber = HotlinePickerDialogFrag.newInstance
                            ("On Road Service",StaticConfig
                                    .ONROAD_SERVICE_SELECTOR);
                    showPickNumberFrag = true;
                }
                break;
            case R.id.acc_crit2_button_call_wheels_stuck:
                tracker.send(GATrackerMaps.EVENT_ACCIDENT2_CALL_TOWING);
                if (StaticConfig.TOWING_SELECTOR == null || StaticConfig
                        .TOWING_SELECTOR.isEmpty())
                {
                    if(!StaticConfig.HOTLINE_FETCHED)
                        Toast.makeText(getActivity(), "Fetching hotlines.. " +
                                "please wait", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (StaticConfig.TOWING_SELECTOR.size() == 1) {
                    numberToCall = Uri.parse("tel:" + StaticConfig
                            .TOWING_SELECTOR.get(0).getNumber());
                    callNumber = true;
                } else if(!HotlinePickerDialogFrag.isPickerDialogOpen())
                {
                    pickNumber = HotlinePickerDialogFrag.newInstance("Call " +
                            "Towing Service",StaticConfig
                            .TOWING_SELECTOR);
                    showPickNumberFrag = true;
                }
                break;
            case R.id.button_next:
                MyFragment frag = new AccidentCritical3Fragment();
                // No break follows, which is harmless because this is the last case; both flags
                // stay false, so neither branch below runs.
                parentActivity.onFragmentReplaceRequest(frag,true);
        }

        // Each flag is checked together with its value, so a case that ended early, or a picker
        // that was already open, leads to nothing.
        if (callNumber && numberToCall != null) {
            acci2CallIntent.setData(numberToCall);
            startActivity(acci2CallIntent);
        }
        else if(showPickNumberFrag && pickNumber != null)
        {
            // Setting this fragment as the target, with request code 528, lets the dialog reach
            // this fragment through getTargetFragment.
            pickNumber.setTargetFragment(this,528);
            // The picker is shown with the activity's support fragment manager under the tag
            // hotlinePicker.
            pickNumber.show(getActivity().getSupportFragmentManager()
                    ,"hotlinePicker");
        }
    }
}
