/*
 * Non-critical accident screen. It reuses the frag_accident_crit3 layout and replaces its steps
 * heading with "Next Steps". It sets its own toolbar title on attach and logs its own screen view
 * on resume, so analytics can tell it apart from the critical third step.
 */
package fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import googleAnalytics.GATrackerMaps;

public class AccidentNonCriticalFragment extends MyFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_accident_crit3, container,
                false);
        // Only the heading is changed when the view is created; the rest of the layout's content
        // is shared with the critical third step.
        TextView tv = (TextView)v.findViewById(R.id.acc_crit3_steps_title);
        tv.setText("Next Steps");
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        toolbarListener.setText("Non Critical Situation");
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.send(GATrackerMaps.VIEW_ACCIDENT_NONCRITICAL);
    }

}
