/*
 * Shows one offer, passed in as a parcelable argument, and fills its title, body, teaser, ribbon,
 * type icon and up to two call-for-action buttons in onCreateView. The offer's image name chooses
 * the media path. A name containing ".pdf" is fetched into an OffersPdf folder on external storage
 * by checkBeforeDownload and downlodPDF, and is opened in a PDF viewer when tapped. Any other
 * non-blank name is loaded into an ImageView with Picasso. One onClick handles the avail button (a
 * GET request that logs interest) and the call-for-action buttons, which call a number, open a
 * link or launch a contact picker whose result onActivityResult sends as a referral. thisOffer is
 * set in onCreate and read by the view and click code, so instances must come from newInstance.
 */
package fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevex.modihyundai.R;
import com.squareup.picasso.Picasso;

import config.StaticConfig;

import db.UserDetailsDataSource;

import entity.CallForAction;
import entity.ContactHolder;
import entity.Offers;

import googleAnalytics.GATrackerMaps;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import service.AsyncInvokeURLTask;

import utils.Downloader;
import utils.UICallback;
import utils.Utils;

public class OfferDetailFragment extends MyFragment implements
		View.OnClickListener {

	/**
	 * Set once in onCreate from the "offer" argument and null before that, so every view and click
	 * path depends on onCreate having run.
	 */
	Offers thisOffer;
	ProgressDialog progressDialog;
	/**
	 * Kept in a field so that the dialog's own button listeners can dismiss it.
	 */
	AlertDialog contactPickFBIssueTryAgainDialog;
	/**
	 * Two slots, filled in onCreateView; the index is the position that the click handler passes
	 * to processCFA.
	 */
	TextView[] cfaButtons;
	RelativeLayout cfaButtonHolder;
	private ProgressBar progressBar;
	TextView bodyTv, tvTitle, tvRibbonText, tvTeaserText, downloading_image,
			tvAvailOffer;
	ImageView imgView, imgViewPdf, imgType;

	public OfferDetailFragment() {
		super();
	}

	/**
	 * Stores the offer under the key "offer", the same key onCreate reads. A fragment built any
	 * other way has null arguments, and onCreate would throw on getArguments().getParcelable.
	 */
	public static OfferDetailFragment newInstance(Offers offer) {
		Bundle args = new Bundle();
		args.putParcelable("offer", offer);
		OfferDetailFragment myf = new OfferDetailFragment();
		myf.setArguments(args);
		return myf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisOffer = getArguments().getParcelable("offer");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_offers_detail, container, false);
		tvTitle = (TextView) v.findViewById(R.id.textOffersTitle);
		imgType = (ImageView) v.findViewById(R.id.imgOffersType);
		tvRibbonText = (TextView) v.findViewById(R.id.textOffersRibbonTxt);
		tvTeaserText = (TextView) v.findViewById(R.id.textOffersTeaserText);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
		downloading_image = (TextView) v.findViewById(R.id.downloading_image);
		bodyTv = (TextView) v.findViewById(R.id.textOffersDetailBody);
		imgView = (ImageView) v.findViewById(R.id.imgOffersDetail);
		imgView.setOnClickListener(this);
		imgViewPdf = (ImageView) v.findViewById(R.id.pdfOffersDetail);
		imgViewPdf.setOnClickListener(this);
		tvTitle.setText(thisOffer.getSubject());
		bodyTv.setText(thisOffer.getBody());
		tvTeaserText.setText(thisOffer.getTeaser());
		tvAvailOffer = (TextView) v.findViewById(R.id.buttOffersAvail);
		tvAvailOffer.setOnClickListener(this);
		// A TextView must be selected for marquee scrolling to run, if its layout enables marquee.
		tvTitle.setSelected(true);

		// A blank or whitespace-only ribbon hides the ribbon view. getRibbonText must not return
		// null, because trim is called on it.
		if (thisOffer.getRibbonText().trim()
				.equalsIgnoreCase("")) {
			tvRibbonText.setVisibility(View.GONE);
		} else {
			tvRibbonText.setVisibility(View.VISIBLE);
			tvRibbonText.setText(thisOffer
					.getRibbonText());
		}

		// Three cases follow from the image name. If it contains ".pdf", both image views stay
		// hidden until checkBeforeDownload decides what to show. Any other non-blank name is
		// loaded into imgView. A blank name hides imgView. The test is a substring match, so a
		// name like "a.pdf.jpg" also takes the PDF path.
		if (!thisOffer.getImage().trim().equalsIgnoreCase("")
				&& thisOffer.getImage().contains(".pdf")) {
			imgViewPdf.setVisibility(View.GONE);
			imgView.setVisibility(View.GONE);
			checkBeforeDownload();
		} else 
		if (!thisOffer.getImage().trim().equalsIgnoreCase("")	&& !thisOffer.getImage().contains(".pdf")) {
			imgView.setVisibility(View.VISIBLE);
			imgViewPdf.setVisibility(View.GONE);
			// Being offline only adds a toast. The load below still runs, and if it fails Picasso
			// shows default_image through error().
			if (!Utils.isNetworkConnected(getActivity())) {
				Toast.makeText(getActivity(), R.string.network_msg_img,
						Toast.LENGTH_LONG).show();
			}
			String urlString = "http://dashboard.offers-host.example/images/dataimages/offers/" + thisOffer.getImage().trim();
			System.out.println("urlString: " + urlString);
			// Only spaces are encoded, so "summer deal.jpg" becomes "summer%20deal.jpg". Other
			// characters are passed through unchanged.
			String imgURL = urlString.replaceAll(" ", "%20");
			Picasso.with(getActivity()).load(imgURL)
					.placeholder(R.drawable.default_image)
					.error(R.drawable.default_image).into(imgView);
		} else {
			imgView.setVisibility(View.GONE);
		}

		// Maps the offer's type string to an icon. An unmapped type gives null, and the icon is
		// cleared to transparent.
		Integer resId = Offers.TYPE_RESOURCE_MAP.get(thisOffer.getType());
		if (resId != null)
			imgType.setImageResource(resId);
		else
			imgType.setImageResource(android.R.color.transparent);

		// Only two button views exist, so only an offer's first two call-for-actions are shown.
		cfaButtons = new TextView[2];
		cfaButtons[0] = (TextView) v.findViewById(R.id.buttOffersCFA1);
		cfaButtons[0].setOnClickListener(this);
		cfaButtons[1] = (TextView) v.findViewById(R.id.buttOffersCFA2);
		cfaButtons[1].setOnClickListener(this);
		cfaButtonHolder = (RelativeLayout) v
				.findViewById(R.id.layCFAButtonHolder);

		// cnt ends as the smaller of the offer's CFA count and 2. For example, with three CFAs the
		// first two get labels and icons and cnt is 2.
		int cnt = 0;
		for (CallForAction cfa : thisOffer.getCFAList()) {
			if (cnt == cfaButtons.length)
				break;
			cfaButtons[cnt].setText(cfa.getLabel());
			cfaButtons[cnt].setCompoundDrawablesWithIntrinsicBounds(
					cfa.getButtonDrawableId(), 0, 0, 0);
			cnt++;
		}

		RelativeLayout.LayoutParams p;
		// The count decides the layout: one button is centred, two sit with the first aligned
		// left. With none the holder is hidden.
		switch (cnt) {
		case 0:
		default:
			cfaButtonHolder.setVisibility(View.GONE);
			break;
		case 1:
			cfaButtonHolder.setVisibility(View.VISIBLE);
			cfaButtons[0].setVisibility(View.VISIBLE);
			cfaButtons[1].setVisibility(View.GONE);

			// Each case sets one placement rule and clears the other, so the shared layout params
			// never carry both left alignment and centring.
			p = (RelativeLayout.LayoutParams) cfaButtons[0].getLayoutParams();
			p.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			break;
		case 2:
			cfaButtonHolder.setVisibility(View.VISIBLE);

			cfaButtons[0].setVisibility(View.VISIBLE);
			cfaButtons[1].setVisibility(View.VISIBLE);

			p = (RelativeLayout.LayoutParams) cfaButtons[0].getLayoutParams();
			p.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			p.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
			break;
		}

		return v;
	}

	/**
	 * Works out the local copy of the PDF under OffersPdf on external storage and chooses between
	 * downloading it, showing an offline placeholder, or showing it as already present. A
	 * zero-length file counts as not yet downloaded.
	 */
	private void checkBeforeDownload() {
		String extState = Environment.getExternalStorageDirectory().toString();
		File mFolder;
		mFolder = new File(extState, "OffersPdf");
		if (mFolder.length() == 0) {
			mFolder.mkdir();
		}

		File file = new File(mFolder, thisOffer.getImage().trim());
		// Canonical paths reject names such as "../other.pdf" that resolve outside OffersPdf. The
		// error icon is shown and nothing is fetched.
		if (!isInsideFolder(mFolder, file)) {
			imgViewPdf.setImageResource(R.drawable.pdf_error);
			imgViewPdf.setVisibility(ImageView.VISIBLE);
			return;
		}
		System.out.println("FILE LENGTH: " + file.length());
		if (file.length() == 0) {
			try {
				// Creates an empty file if none exists. It still has length zero, so the branches
				// below treat it as not downloaded.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Online with an empty file, it shows the progress UI and starts the download. Offline
		// with an empty file, it shows the placeholder and a network toast. A non-empty file is
		// treated as already downloaded.
		if (Utils.isNetworkConnected(getActivity()) && file.length() == 0) {
			this.progressBar.setVisibility(ProgressBar.VISIBLE);
			this.progressBar.setProgress(100);
			this.downloading_image.setVisibility(TextView.VISIBLE);
			downlodPDF(thisOffer.getImage().trim(), file);
		} else if (!Utils.isNetworkConnected(getActivity()) && file.length() == 0) {
			imgViewPdf.setImageResource(R.drawable.dummy_document);
			imgViewPdf.setVisibility(ImageView.VISIBLE);
			Toast.makeText(getActivity(), R.string.network_msg_img,
					Toast.LENGTH_LONG).show();
		} else if (file.length() != 0) {
			imgViewPdf.setImageResource(R.drawable.dummy_document);
			imgViewPdf.setVisibility(ImageView.VISIBLE);
		}
	}

	/**
	 * Appends a separator to the folder's canonical path before the prefix test. This keeps
	 * "OffersPdf2/x.pdf" from passing as inside "OffersPdf", and the folder itself does not count
	 * as inside. Any IOException while resolving a path counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Hands the URL and the target path to a Downloader. When it finishes, the callback hides the
	 * progress UI and shows the PDF icon. It rebuilds the path from the same folder name and image
	 * name, so it checks the same file that was passed in. Success needs both a true result and an
	 * existing file; anything else shows pdf_error and a retry toast.
	 */
	private void downlodPDF(String filename, File file) {
		System.out.println("DOWNLOADING IMAGE");
		String url = "http://dashboard.offers-host.example/images/dataimages/offers/" + filename;
		Downloader downloader = new Downloader(new UICallback() {
			@Override
			public void OnUICallback(Boolean result) {
				progressBar.setVisibility(ProgressBar.GONE);
				downloading_image.setVisibility(TextView.GONE);
				imgViewPdf.setVisibility(ImageView.VISIBLE);
				File pdfFile = new File(Environment.getExternalStorageDirectory()
						+ "/OffersPdf/" + thisOffer.getImage().trim());
				if (result && pdfFile.exists()) {
					imgViewPdf.setImageResource(R.drawable.pdf_view);
					System.out.println("FILE LENGTH after downloading: "
							+ pdfFile.length());
				} else {
					imgViewPdf.setImageResource(R.drawable.pdf_error);
					Toast.makeText(getActivity(), R.string.try_msg,
							Toast.LENGTH_LONG).show();
				}
			}
		});
		// Concatenating the File with "" passes the file's path as a string.
		downloader.execute(url, "" + file);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Runs on every resume: logs the detail screen view and puts the offer subject in the toolbar,
	 * using the tracker and toolbarListener inherited from MyFragment.
	 */
	@Override
	public void onResume() {
		super.onResume();
		tracker.send(GATrackerMaps.VIEW_OFFERS_DETAIL);
		toolbarListener.setText(thisOffer.getSubject());
	}

	/**
	 * One listener serves the avail button, the PDF view and both CFA buttons, dispatched on the
	 * clicked view's id.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		UserDetailsDataSource db = new UserDetailsDataSource(getActivity());
		String offerId = String.valueOf(thisOffer.getID());
		switch (v.getId()) {
		case R.id.buttOffersAvail:
			if (Utils.isNetworkConnected(getActivity())) {
				cleverTap.event.push("Clicked Avail Offer button");
				progressDialog = ProgressDialog
						.show(getActivity(), "Sending...",
								"Please wait for a moment");
				// The user can cancel the dialog; onPostExecute still calls dismiss when the
				// response arrives.
				progressDialog.setCancelable(true);
				try {
					// The phone number is appended as stored, and only the offer ID is
					// URL-encoded. The CMS credential string from StaticConfig follows as a
					// further parameter, giving for example
					// "?phone=<number>&offer_id=42&<credential>".
					String queryString = "?phone="
							+ StaticConfig.LOGGED_PHONE_NUMBER;
					queryString += "&offer_id="
							+ URLEncoder.encode(offerId, "UTF-8");
					queryString += "&" + StaticConfig.getCMSPass();
					AsyncInvokeURLTask tsk = new AsyncInvokeURLTask(
							new AsyncInvokeURLTask.OnPostExecuteListener() {
								@Override
								public void onPostExecute(String result) {
									progressDialog.dismiss();
									try {
										JSONObject obj = new JSONObject(result);
										// Success requires an "error" field equal to "false",
										// ignoring case. Otherwise a server "text" field is shown
										// if present. A response with neither shows nothing, and
										// unparseable JSON is only printed.
										if (obj.has("error")
												&& obj.getString("error")
														.equalsIgnoreCase(
																"false")) {
											Toast.makeText(getActivity(),
													"Your request has been received. We will get back to you shortly.",
													Toast.LENGTH_LONG).show();
											cleverTap.event
													.push("Availed Offer Successfully");
										} else if (obj.has("text")) {
											Toast.makeText(getActivity(),
													obj.getString("text"),
													Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, AsyncInvokeURLTask.REQUEST_TYPE_GET);

					tsk.execute("https://dashboard.offers-host.example/dealer/apis/v2/logoffers"
							+ queryString);
				} catch (Exception e) {
				}
			} else {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.network_msg),
						Toast.LENGTH_LONG).show();
			}
			break;
		// Opens the viewer only for a ".pdf" name that resolves inside OffersPdf and whose file is
		// non-empty. An empty file gives a network toast when offline and a retry toast when
		// online. If no app handles PDFs, a toast is shown.
		case R.id.pdfOffersDetail:
			intent = new Intent(Intent.ACTION_VIEW);
			cleverTap.event.push("Opened Offers Detail Screen");
			if (thisOffer.getImage().contains(".pdf")) {
				Intent mPdf = new Intent(Intent.ACTION_VIEW);
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/OffersPdf/" + thisOffer.getImage().trim());
				if (!isInsideFolder(new File(Environment.getExternalStorageDirectory(),
						"OffersPdf"), file)) {
					Toast.makeText(getActivity(), R.string.try_msg,
							Toast.LENGTH_LONG).show();
				} else if (file.length() == 0 && !Utils.isNetworkConnected(getActivity())) {
					Toast.makeText(getActivity(), R.string.network_msg,
							Toast.LENGTH_LONG).show();
				} else if (file.length() == 0 && Utils.isNetworkConnected(getActivity())) {
					Toast.makeText(getActivity(), R.string.try_msg,
							Toast.LENGTH_LONG).show();
				} else {
					mPdf.setDataAndType(Uri.fromFile(file), "application/pdf");
					try {
						startActivity(mPdf);
					} catch (android.content.ActivityNotFoundException ex) {
						Toast.makeText(getActivity(),
								"Please install a PDF reader to view this file!", Toast.LENGTH_LONG)
								.show();
					}
				}
			}
			break;
		case R.id.buttOffersCFA1:
			processCFA(0);
			break;
		case R.id.buttOffersCFA2:
			processCFA(1);
			break;
		}
	}

	/**
	 * pos is 0 or 1 from the button that was clicked. Type 1 dials the details as a tel: number,
	 * type 2 opens the details as a URI, and type 3 opens the contact picker. Any other type
	 * returns before the tracker event, so only these three types are logged.
	 */
	private void processCFA(int pos) {
		CallForAction cfa = thisOffer.getCFAatIndex(pos);
		Intent i;
		switch (cfa.getType()) {
		case 1:
			i = new Intent(Intent.ACTION_CALL);
			// ACTION_CALL places the call directly instead of opening the dialler, and Android
			// requires the CALL_PHONE permission for it.
			i.setData(Uri.parse("tel:" + cfa.getDetails()));
			startActivity(i);
			break;
		case 2:
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(cfa.getDetails())));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(getActivity(), "Unable to open weblink!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 3:
			startContactPicker();
			break;
		default:
			return;
		}

		tracker.send(GATrackerMaps.getOffersCFAEvent(cfa.getType(),
				"Offer ID:" + thisOffer.getID()));
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// Any OK result, whatever its request code, is read as a picked contact. If the contact
		// cannot be resolved, a dialog offers to pick again.
		if (resultCode == Activity.RESULT_OK) {
			ContactHolder contact = CallForAction.getContactDetails(
					getActivity().getContentResolver(), data.getData());
			if (contact != null) {
				try {
					AsyncInvokeURLTask tsk = new AsyncInvokeURLTask(
							new AsyncInvokeURLTask.OnPostExecuteListener() {
								@Override
								public void onPostExecute(String result) {
									try {
										JSONObject obj = new JSONObject(result);
										// Only a "success" field equal to "true", ignoring case,
										// counts as sent. A missing or other value shows the retry
										// toast.
										if (obj.has("success")
												&& obj.getString("success")
														.equalsIgnoreCase(
																"true")) {
											Toast.makeText(
													getActivity(),
													"Friend referal request successfully sent... Thanks!",
													Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(getActivity(),
													R.string.try_msg,
													Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, AsyncInvokeURLTask.REQUEST_TYPE_GET);
					String queryString;
					UserDetailsDataSource db = new UserDetailsDataSource(
							getActivity());
					// The referrer is the user's own number from the local database. The contact
					// name and number are URL-encoded, so "A B" becomes "A+B". source_id is the
					// offer ID and source is the fixed value 2.
					queryString = "?referer=" + db.getUserOwnNumber();
					queryString += "&referee_name="
							+ URLEncoder.encode(contact.getName(), "UTF-8");
					queryString += "&referee_num="
							+ URLEncoder.encode(contact.getNumber(), "UTF-8");
					queryString += "&source_id=" + thisOffer.getID();
					queryString += "&source=2";

					tsk.execute("https://dashboard.offers-host.example/dealer/apis/v2/referafriend"
							+ queryString);
				} catch (Exception e) {
				}
			} else {
				// "Pick Again" dismisses the dialog and relaunches the picker; "Cancel" only
				// dismisses it.
				contactPickFBIssueTryAgainDialog = CallForAction
						.getContactNotFoundDialog(getActivity(), "Pick Again",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										contactPickFBIssueTryAgainDialog
												.dismiss();
										startContactPicker();
									}
								}, "Cancel", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										contactPickFBIssueTryAgainDialog
												.dismiss();
									}
								});
			}
		}
	}

	/**
	 * Limiting the type to phone entries makes the returned Uri point at a phone row. Because the
	 * picker is started on the activity with request code 1, the result goes to the activity's
	 * onActivityResult first.
	 */
	private void startContactPicker() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		getActivity().startActivityForResult(intent, 1);
	}
}
