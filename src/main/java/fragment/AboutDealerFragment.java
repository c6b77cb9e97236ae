/*
 * Shows the dealer contact screen. onCreateView inflates the layout, looks up eight text views for
 * the showroom and workshop address, telephone, fax and email, and fills each with fixed text.
 * onAttach sets the toolbar title through the toolbarListener inherited from MyFragment.
 */
package fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

public class AboutDealerFragment extends MyFragment {
    /**
     * Each label is looked up again on every view creation and gets the same text for showroom and
     * workshop, so the two columns always match.
     */
    TextView tvAddworkshop , tvAddshowroom ,tvTelephoneshowroom,tvTelephoneworkshop,tvFaxworkshop,tvFaxshowroom,tvEmailworkshop,tvEmailshowroom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.frag_about_dealer, container, false);
        tvAddshowroom = (TextView) v.findViewById(R.id.about_dealer_address_showroom);
        tvAddworkshop = (TextView) v.findViewById(R.id.about_dealer_address_workshop);
        tvTelephoneshowroom = (TextView) v.findViewById(R.id.about_dealer_telephone_showroom);
        tvTelephoneworkshop = (TextView) v.findViewById(R.id.about_dealer_telephone_workshop);
        tvFaxworkshop = (TextView) v.findViewById(R.id.about_dealer_fax_workshop);
        tvFaxshowroom = (TextView) v.findViewById(R.id.about_dealer_fax_showroom);
        tvEmailworkshop = (TextView) v.findViewById(R.id.about_dealer_email_workshop);
        tvEmailshowroom = (TextView) v.findViewById(R.id.about_dealer_email_showroom);
        // The texts are set in code rather than in the layout, so any change to the dealer details
        // has to be made here.
        tvAddshowroom.setText("Demo Dealer, 1 Sample Street, Example Town 000000");
        tvAddworkshop.setText("Demo Dealer, 1 Sample Street, Example Town 000000");
        tvTelephoneshowroom.setText("09876543211");
        tvTelephoneworkshop.setText("09876543211");
        tvFaxshowroom.setText("02299999999");
        tvFaxworkshop.setText("02299999999");
        tvEmailshowroom.setText("contact@dealer.example");
        tvEmailworkshop.setText("contact@dealer.example");

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // super.onAttach runs first, before the inherited toolbarListener is used, and onAttach
        // comes before onCreateView, so the title is in place when the layout first appears.
        toolbarListener.setText("Contact Us");
    }

    @Override
    public void onResume() {
        // Only delegates to the parent, so this fragment does no work when it returns to the
        // foreground.
        super.onResume();
    }
}
