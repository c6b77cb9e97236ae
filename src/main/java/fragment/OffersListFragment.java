/*
 * Lists offers read from a JSON file in app storage and opens OfferDetailFragment for a tapped
 * row. onResume re-reads the file each time through getOffersData and binds an OffersAdapter. It
 * shows the count beside the title and in the toolbar and cancels the "NewOffers" notification.
 * With no offers it shows a "Fetching Offers..." note instead of the list. offersData is shared by
 * onResume and the row click listener, so a row position indexes the same array the adapter was
 * built from.
 */
package fragment;

import adapter.OffersAdapter;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import entity.CallForAction;
import entity.Offers;

import googleAnalytics.GATrackerMaps;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.MyIO;

public class OffersListFragment extends MyFragment {

	/**
	 * Replaced on every resume; the row click listener indexes it by position.
	 */
	Offers[] offersData;
	public static final String OFFERS_DATA_FILENAME = "offers_data.txt";
	TextView tvTitle, tvExtra, offersFetchingTxt;
	ListView offersListView;

	public OffersListFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_mylist, container, false);
		tvTitle = (TextView) v.findViewById(R.id.frag_list_title);
		tvExtra = (TextView) v.findViewById(R.id.frag_list_extra);
		offersListView = (ListView) v.findViewById(R.id.list);
		offersFetchingTxt = (TextView) v
				.findViewById(R.id.textListEmptyNote);
		offersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// The position is used directly as an index into offersData, which matches the
				// adapter only because both come from the same onResume.
				parentActivity.onFragmentReplaceRequest(
						OfferDetailFragment.newInstance(offersData[pos]), true);
			}
		});
		offersListView
				.setSelector(R.drawable.hotline_caller_press);

		tvTitle.setText("Offers");
		tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		tracker.send(GATrackerMaps.VIEW_OFFERS);
		cleverTap.event.push("Opened Offers List Screen");
		offersData = getOffersData(getActivity());
		if (offersData.length > 0) {
			offersListView.setVisibility(ListView.VISIBLE);
			this.offersFetchingTxt.setVisibility(TextView.GONE);
			OffersAdapter ad = new OffersAdapter(getActivity(),
					R.layout.row_offers, offersData);
			this.offersListView.setAdapter(ad);
			this.tvExtra.setText("" + this.offersData.length);
			this.toolbarListener.setText("Offers (" + this.offersData.length + ")");
			((NotificationManager) ((FragmentActivity) this.parentActivity)
					.getSystemService(Context.NOTIFICATION_SERVICE))
					.cancel("NewOffers", 1);
		} else {
			this.tvExtra.setText("");
			this.toolbarListener.setText("Offers");
			offersListView.setVisibility(ListView.GONE);
			offersFetchingTxt.setText("Fetching Offers...");
			offersFetchingTxt.setVisibility(TextView.VISIBLE);
		}
	}

	/**
	 * Parses the stored file, expecting an "offers_list" array whose items have id, title, body,
	 * teaser, type, ribbon, img and a "cfa" array of type, title and details. Blank content, or a
	 * failure before the array is read, returns an empty array. The array is sized before the
	 * items are parsed. If item 3 of 5 lacks a key, slots 0 to 2 are filled and slots 3 and 4 stay
	 * null.
	 */
	public static Offers[] getOffersData(Context ctx) {
		Offers[] offers = new Offers[0];
		String jData = MyIO.fileToString(ctx, OFFERS_DATA_FILENAME);
		if (jData.trim().equalsIgnoreCase(""))
			return offers;

		JSONArray jArr, jArrCFA;
		JSONObject jobj;
		Offers offer;
		int i, j;
		try {
			JSONObject jobjAll = new JSONObject(jData);
			jArr = jobjAll.getJSONArray("offers_list");

			offers = new Offers[jArr.length()];

			try {
				for (i = 0; i < jArr.length(); i++) {
					jobj = jArr.getJSONObject(i);

					ArrayList<CallForAction> tempArr = new ArrayList<CallForAction>();
					jArrCFA = jobj.getJSONArray("cfa");
					for (j = 0; j < jArrCFA.length(); j++) {
						JSONObject cfa = jArrCFA.getJSONObject(j);
						tempArr.add(new CallForAction(cfa.getInt("type"), cfa
								.getString("title"), cfa.getString("details")));
					}
					offer = new Offers(jobj.getInt("id"),
							jobj.getString("title"),
							jobj.getString("body"),
							jobj.getString("teaser"),
							jobj.getString("type"),
							jobj.getString("ribbon"),
							jobj.getString("img"),
							tempArr);
					offers[i] = offer;
				}
			} catch (JSONException e) {
				// offers parsed before the error are kept
			}
		} catch (JSONException e) {
		}

		return offers;
	}
}
