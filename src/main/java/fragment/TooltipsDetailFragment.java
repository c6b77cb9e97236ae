/*
 * Shows one tip's subject, teaser and body and loads its images with Picasso into three image
 * slots. The tip arrives as a parcelable argument set by newInstance and is read in onCreate,
 * before onCreateView and onResume use it. A fragment created any other way has null arguments and
 * fails in onCreate.
 */
package fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtevex.modihyundai.R;
import com.squareup.picasso.Picasso;

import entity.Tooltips;

import googleAnalytics.GATrackerMaps;

public class TooltipsDetailFragment extends MyFragment {

	TextView	tvSubject, tvTeaser, tvBody;
	boolean[]	errorRecvd;
	String[]	imgNames;
	ImageView[]	imgViews;
	Tooltips thisTip;

	public TooltipsDetailFragment() {
		errorRecvd = new boolean[] { false, false, false };
	}
	
	public static TooltipsDetailFragment newInstance(Tooltips tip) {
		Bundle args = new Bundle();
		// An arguments bundle is kept when the framework recreates the fragment, so the tip
		// survives recreation.
		args.putParcelable("tooltip", tip);
		TooltipsDetailFragment fragment = new TooltipsDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.thisTip = this.getArguments().getParcelable("tooltip");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_tooltip_detail, container, false);

		tvSubject = (TextView) v.findViewById(R.id.textTipsDetailSubject);
		tvTeaser = (TextView) v.findViewById(R.id.textTipsDetailTeaser);
		tvBody = (TextView) v.findViewById(R.id.textTipsDetailBody);

		tvSubject.setText(thisTip.getSubject());
		tvTeaser.setText(thisTip.getTeaser());
		tvBody.setText(thisTip.getBody());

		imgNames = thisTip.getImgNames();
		imgViews = new ImageView[3];
		imgViews[0] = (ImageView) v.findViewById(R.id.imgTipsDetailImg1);
		imgViews[1] = (ImageView) v.findViewById(R.id.imgTipsDetailImg2);
		imgViews[2] = (ImageView) v.findViewById(R.id.imgTipsDetailImg3);

		// The tip may name at most three images, since imgViews has three slots; slots without a
		// name stay empty.
		for (int i = 0; i < imgNames.length; i++) {
			String imgURL = "http://tooltips-host.example/images/dataimages/tooltips/" + imgNames[i];
			// Spaces in file names are encoded, so "front view.jpg" becomes "front%20view.jpg".
			imgURL = imgURL.replaceAll(" ", "%20");
			Picasso.with(getActivity()).load(imgURL).into(imgViews[i]);
		}

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	

	@Override
	public void onResume() {
		super.onResume();
		tracker.send(GATrackerMaps.VIEW_TOOLTIPS_DETAIL);
		cleverTap.event.push("Opened Tooltips Detail Screen");
		// The toolbar title is set to the tip's subject each time the screen resumes.
		toolbarListener.setText(thisTip.getSubject());
	}
}
