/*
 * First step of the critical-accident flow. Three text views act as buttons and are routed through
 * one onClick switch by view id. One places a phone call to a fixed number, one opens a map search
 * for police stations, and the next button asks the hosting activity to swap in
 * AccidentCritical2Fragment. The toolbar title is set on attach, and a screen view is logged on
 * each resume.
 */
package fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevex.modihyundai.R;

import googleAnalytics.GATrackerMaps;

public class AccidentCritical1Fragment extends MyFragment implements View
        .OnClickListener {

    TextView buttonCallPolice, buttonLocatePolice, buttonNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_accident_crit1, container,
                false);
        buttonCallPolice = (TextView) v.findViewById(R.id
                .acc_crit1_button_call_police);
        buttonLocatePolice = (TextView) v.findViewById(R.id
                .acc_crit1_button_locate_police);
        buttonNext = (TextView)v.findViewById(R.id.button_next);

        buttonCallPolice.setOnClickListener(this);
        buttonLocatePolice.setOnClickListener(this);
        buttonNext.setOnClickListener(this);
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
        tracker.send(GATrackerMaps.VIEW_ACCIDENT_CRITICAL1);
    }

    @Override
    public void onClick(View v) {
        // Each case logs its own analytics event before acting, so the events record taps even if
        // the following action fails.
        switch (v.getId()) {
            case R.id.acc_crit1_button_call_police:
                tracker.send(GATrackerMaps.EVENT_ACCIDENT1_CALL_POLICE);
                // ACTION_CALL starts the call directly instead of opening the dialer, so it only
                // succeeds when the app holds the CALL_PHONE permission.
                Intent callPoliceIntent = new Intent(Intent.ACTION_CALL);
                callPoliceIntent.setData(Uri.parse("tel:100"));
                startActivity(callPoliceIntent);
                break;
            case R.id.acc_crit1_button_locate_police:
                tracker.send(GATrackerMaps.EVENT_ACCIDENT1_LOCATE_POLICE);
                try {
                    // A geo URI at 0,0 with a q parameter asks a map app to search for the query
                    // near the user's position rather than at those coordinates; the plus sign
                    // encodes a space.
                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=Police+Station");
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                            gmmIntentUri);
                    startActivity(mapIntent);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(getActivity(), "Please install Google Maps " +
                            "and try again!", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.button_next:
                MyFragment frag = new AccidentCritical2Fragment();
                // Navigation is delegated to the host through parentActivity, so this fragment
                // never uses the fragment manager itself; the missing break is harmless because
                // this is the last case.
                parentActivity.onFragmentReplaceRequest(frag,true);

        }
    }
}
