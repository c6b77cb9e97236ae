/*
 * Third and last critical-accident step: a fixed layout with no handlers. onAttach sets the
 * toolbar title and onResume logs the screen view.
 */
package fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtevex.modihyundai.R;

import googleAnalytics.GATrackerMaps;

public class AccidentCritical3Fragment extends MyFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // AccidentNonCriticalFragment reuses this layout and changes only its steps title.
        return inflater.inflate(R.layout.frag_accident_crit3, container,
                false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        toolbarListener.setText("Critical Situation");
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.send(GATrackerMaps.VIEW_ACCIDENT_CRITICAL3);
    }
}
