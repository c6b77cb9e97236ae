/*
 * Shows the about screen with a web link. onCreateView makes this fragment the click listener for
 * two text views. onResume logs a screen view to the analytics tracker and a named event to a
 * second event logger, then sets the toolbar title. onClick logs the link tap and opens the
 * website in a browser.
 */
package fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import googleAnalytics.GATrackerMaps;

public class AboutFragment extends MyFragment implements View.OnClickListener
{
    private static String TAG = "fragment.AboutFragment";
    TextView tvAboutAccessboxWeblink,tvAboutPrivacyPolicy;
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_about, container, false);

        tvAboutAccessboxWeblink = (TextView)v.findViewById(R.id.about_accessbox_weblink);
        tvAboutPrivacyPolicy = (TextView)v.findViewById(R.id.about_privacy_policy);



        tvAboutAccessboxWeblink.setOnClickListener(this);
        tvAboutPrivacyPolicy.setOnClickListener(this);
        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The title is set on every resume rather than on attach, so it is restored whenever this
        // screen comes back to the front, for example after back navigation.
        tracker.send(GATrackerMaps.VIEW_ABOUT);
        cleverTap.event.push("Opened About Accessbox Screen");
        toolbarListener.setText("About Accessbox");
    }

    @Override
    public void onClick(View button) {
        // Only the web link id is handled; a click on any other view registered here does nothing.
        if(button.getId()== R.id.about_accessbox_weblink)
        {
            tracker.send(GATrackerMaps.EVENT_ABOUT_VISIT_ACCESSBOX);
            cleverTap.event.push("Clicked Hyperlink - About Acessbox");
            // ACTION_VIEW with an http URI lets the system choose a browser to open the page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.accessbox.example/")));
        }
    }
}
