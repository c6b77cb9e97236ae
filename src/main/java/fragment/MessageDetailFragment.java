/*
 * Shows one inbox message passed in through the fragment arguments and carries out the action
 * attached to it. Creating the view fills in the text, marks the message read and sets which
 * action controls are visible from the action type. It also either loads a picture or fetches a
 * PDF into the external "pdf" directory. A tap on the action button dispatches on the same type:
 * cancelling a service booking, sending a service rating, starting a payment, opening a web page,
 * referring a contact or placing a call. Server calls run through AsyncInvokeURLTask, and their
 * replies update the UI, the local rating and booking tables, and the visible buttons.
 */
package fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevex.modihyundai.R;
import com.squareup.picasso.Picasso;

import config.StaticConfig;

import db.PSFDataSource;
import db.ServiceBookingDataSource;
import db.UserDetailsDataSource;

import entity.CallForAction;
import entity.ContactHolder;
import entity.Messages;

import googleAnalytics.GATrackerMaps;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import myJsonData.MessagesData;
import myJsonData.MyJSONData;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

import service.AsyncInvokeURLTask;

import utils.Downloader;
import utils.UICallback;
import utils.Utils;

public class MessageDetailFragment extends MyFragment implements
		View.OnClickListener, RatingBar.OnRatingBarChangeListener {

	/**
	 * Puts the message under the "message" key, where onCreate reads it back, so the fragment can
	 * be rebuilt from its arguments alone.
	 */
	public static MessageDetailFragment newInstance(Messages item) {
		Bundle args = new Bundle();
		args.putParcelable("message", item);
		MessageDetailFragment fragment = new MessageDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}

	Messages thisMessage;
	LinearLayout msgll;
	WebView msgWebview;
	AlertDialog confirmDeleteDlg, contactPickFBIssueTryAgainDialog,
			cancelService;

	TextView subjectTv, dateTv, bodyTv;
	RatingBar ratingBar;
	TextView tvRating;
	EditText edtRateRemark;
	/**
	 * Shared by the PDF download, the web view and the rating request; each overwrites it before
	 * use.
	 */
	String url = "";
	UICallback callback;
	/**
	 * Updated by onRatingChanged on every change, including the setRating call in onResume, so it
	 * can hold an already stored rating.
	 */
	private float _userRating = 0;

	ProgressDialog progressDialog;
	public float starNumber = 0;
	/** The rating's "error" flag from the dealer: true until its reply says that it has the rating. */
	boolean success;
	PSFDataSource psfDatasource;
	Button CFAButton, replyButton, delButt;
	ImageView imgMsgDetail;
	/**
	 * Public static flags set to true here before moving to the chat or payment screens; nothing
	 * in this class resets them.
	 */
	public static boolean msgCopyToCEO = false;
	public static boolean payAmountCheck = false;

	private ProgressBar progressBar;
	TextView downloading_image;
	ImageView pdfMsgDetail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		psfDatasource = new PSFDataSource(getActivity());
		// Must run before onCreateView, which reads the message fields straight away.
		thisMessage = getArguments().getParcelable("message");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_msgdetail, container,
				false);
		subjectTv = (TextView) rootView
				.findViewById(R.id.textMessageDetailSubject);
		dateTv = (TextView) rootView.findViewById(R.id.textMsgDetailDate);
		bodyTv = (TextView) rootView.findViewById(R.id.textMessageDetailBody);
		msgll = (LinearLayout) rootView.findViewById(R.id.message_layout);
		msgWebview = (WebView) rootView.findViewById(R.id.message_webView);
		subjectTv.setText(thisMessage.getSubject());
		dateTv.setText(thisMessage.getDate());
		bodyTv.setText(thisMessage.getBody());
		pdfMsgDetail = (ImageView) rootView
				.findViewById(R.id.pdfMessageDetailImg);

		pdfMsgDetail.setOnClickListener(this);

		delButt = (Button) rootView.findViewById(R.id.buttMsgDelete);
		delButt.setOnClickListener(this);
		ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);

		ratingBar.setOnRatingBarChangeListener(this);
		edtRateRemark = (EditText) rootView.findViewById(R.id.edtRateRemark);

		tvRating = (TextView) rootView.findViewById(R.id.txtRateString);
		progressBar = (android.widget.ProgressBar) rootView
				.findViewById(R.id.progressBar1);
		downloading_image = (TextView) rootView
				.findViewById(R.id.downloading_image);

		if (!thisMessage.isRead()) {
			thisMessage.markAsRead(getActivity());
			// A negative uid marks a reminder. Its tracking id is cut from the subject, from index
			// 9 up to the next space: a subject "ABCDEFGHI42 more" gives "42". The subject needs a
			// space at or after index 9, or substring throws.
			if (thisMessage.getUid() < 0) {
				String text = thisMessage.getSubject();
				String uid = text.substring(9, text.indexOf(" ", 9));
				tracker.send(GATrackerMaps.getReminderViewEvent(uid));
			}
		}
		CFAButton = (Button) rootView.findViewById(R.id.buttCFAction);
		CFAButton.setOnClickListener(this);

		CFAButton.setCompoundDrawablesWithIntrinsicBounds(thisMessage.getCFA()
				.getButtonDrawableId(), 0, 0, 0);
		CFAButton.setText(thisMessage.getCFA().getLabel());

		replyButton = (Button) rootView.findViewById(R.id.buttTalkToCEO);
		replyButton.setOnClickListener(this);

		// Sets the initial controls from the action type: 6 shows the rating bar, remark box and
		// button, 1 to 5 show only the button, and 7 or any other type hides the button. onResume
		// can hide them again once a rating is stored.
		switch (thisMessage.getCFA().getType()) {
		case 7:
			@SuppressWarnings("unused")
			ServiceBookingDataSource sDS = new ServiceBookingDataSource(
					getActivity());
			CFAButton.setVisibility(View.GONE);
			break;

		case 6:
			ratingBar.setVisibility(View.VISIBLE);
			edtRateRemark.setVisibility(View.VISIBLE);
			CFAButton.setVisibility(View.VISIBLE);
			break;

		case 2:
		case 1:
		case 3:
		case 4:
		case 5:
			CFAButton.setVisibility(View.VISIBLE);
			ratingBar.setVisibility(View.GONE);
			edtRateRemark.setVisibility(View.GONE);
			break;

		default:
			CFAButton.setVisibility(View.GONE);
			ratingBar.setVisibility(View.GONE);
			edtRateRemark.setVisibility(View.GONE);
		}

		imgMsgDetail = (ImageView) rootView
				.findViewById(R.id.imgMessageDetailImg);
		imgMsgDetail.setOnClickListener(this);

		// A non-blank image name containing ".pdf" takes the download path, any other non-blank
		// name is loaded as a picture, and a blank name hides the image.
		if (!(thisMessage.getImage().trim().equalsIgnoreCase(""))
				&& thisMessage.getImage().contains(".pdf")) {
			pdfMsgDetail.setVisibility(View.GONE);
			imgMsgDetail.setVisibility(View.GONE);
			checkBeforeDownload();

		} else if (!(thisMessage.getImage().trim().equalsIgnoreCase(""))
				&& !thisMessage.getImage().contains(".pdf")) {
			imgMsgDetail.setVisibility(View.VISIBLE);
			pdfMsgDetail.setVisibility(View.GONE);
			if (!Utils.isNetworkConnected(getActivity())) {
				Toast.makeText(getActivity(), R.string.network_msg_img,
						Toast.LENGTH_LONG).show();
			}
			String imgUrl = "http://cms.example/images/dataimages/messages/"
					+ thisMessage.getImage().trim();
			// Escapes spaces only, so "car photo.jpg" becomes "car%20photo.jpg"; other characters
			// are sent unchanged.
			imgUrl = imgUrl.replaceAll(" ", "%20");

			// Picasso loads the image off the main thread and shows the default drawable both
			// while loading and when loading fails.
			Picasso.with(getActivity()).load(imgUrl)
					.placeholder(R.drawable.default_image)
					.error(R.drawable.default_image).into(imgMsgDetail);
		} else {
			imgMsgDetail.setVisibility(View.GONE);
		}

		return rootView;
	}

	/**
	 * A zero-length file stands for "not downloaded yet". An empty placeholder is created first,
	 * then the file is downloaded when online, shown as an error when offline, or treated as
	 * cached when it already has content.
	 */
	private void checkBeforeDownload() {

		File sdCardRoot = Environment.getExternalStorageDirectory();
		File yourDir = new File(sdCardRoot, "pdf");

		// A missing directory reports length 0, so this creates it on first use.
		if (yourDir.length() == 0)
			yourDir.mkdir();
		File file = new File(yourDir, thisMessage.getImage().trim());
		// Checks the canonical path, so a name such as "../x.pdf" that resolves outside the pdf
		// directory gets the error icon and is never created or downloaded.
		if (!isInsideDir(yourDir, file)) {
			pdfMsgDetail.setImageResource(R.drawable.pdf_error);
			pdfMsgDetail.setVisibility(View.VISIBLE);
			return;
		}
		if (file.length() == 0) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (Utils.isNetworkConnected(getActivity()) && file.length() == 0) {
			progressBar.setVisibility(View.VISIBLE);
			// The bar stays at 100 because no progress is reported back from the Downloader.
			progressBar.setProgress(100);
			downloading_image.setVisibility(View.VISIBLE);
			downlodPDF(thisMessage.getImage().trim(), file);
		} else if (!Utils.isNetworkConnected(getActivity())
				&& file.length() == 0) {
			pdfMsgDetail.setImageResource(R.drawable.pdf_error);
			pdfMsgDetail.setVisibility(View.VISIBLE);
			Toast.makeText(getActivity(), R.string.network_msg_img,
					Toast.LENGTH_LONG).show();
		} else if (file.length() != 0) {
			pdfMsgDetail.setImageResource(R.drawable.pdf_view);
			pdfMsgDetail.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Passes the source URL and the target path to the Downloader. Its callback runs when the
	 * download ends, hides the progress views and picks the icon.
	 */
	private void downlodPDF(String filename, File file) {
		this.url = "http://cms.example/images/dataimages/messages/"
				+ filename;
		new Downloader(new UICallback() {
			public void OnUICallback(Boolean result) {

				File file;
				file = new File(Environment.getExternalStorageDirectory()
						+ "/pdf/" + thisMessage.getImage());
				progressBar.setVisibility(View.GONE);
				downloading_image.setVisibility(View.GONE);
				pdfMsgDetail.setVisibility(View.VISIBLE);
				// Shows the viewer icon only if the download reported true and the file exists
				// within the pdf directory; anything else gets the error icon and a retry toast.
				if (result == true && file.exists()
						&& isInsideDir(new File(Environment
								.getExternalStorageDirectory(), "pdf"), file)) {
					pdfMsgDetail.setImageResource(R.drawable.pdf_view);
				} else {
					pdfMsgDetail.setImageResource(R.drawable.pdf_error);
					Toast.makeText(getActivity(), R.string.try_msg,
							Toast.LENGTH_LONG).show();
				}
			}
		})
				.execute(
						new String[] { this.url, file + "" });
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		tracker.send(GATrackerMaps.VIEW_INBOX_DETAIL);
		cleverTap.event.push("Opened Message Detail Screen");

		// Runs after onCreateView and again on each return to the screen. A stored rating above
		// zero makes the bar read-only, shows the stored value and hides the send button and
		// remark box, overriding the visibility chosen from the action type.
		if (psfDatasource.getPsfRating(thisMessage.getUid()) > 0) {
			ratingBar.setIsIndicator(true);
			ratingBar.setFocusable(false);
			CFAButton.setVisibility(View.GONE);
			edtRateRemark.setVisibility(View.GONE);
			ratingBar.setRating(psfDatasource
					.getPsfRating(thisMessage.getUid()));
		}
		toolbarListener.setText(thisMessage.getSubject());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Opens the local file with any app that handles "application/pdf". The same directory
		// check as the download keeps the path within the pdf folder, and a missing viewer app
		// gives a toast instead of a crash.
		case R.id.pdfMessageDetailImg:
			if (thisMessage.getImage().contains(".pdf")) {
				File pdfFile = new File(Environment
						.getExternalStorageDirectory()
						+ "/pdf/"
						+ thisMessage.getImage());
				if (!isInsideDir(new File(Environment
						.getExternalStorageDirectory(), "pdf"), pdfFile)) {
					break;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(
						Uri.fromFile(pdfFile),
						"application/pdf");
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(),
							"Please install a PDF reader to view this file!",
							Toast.LENGTH_LONG).show();
				}

			}
			break;

		case R.id.buttCFAction:
			// The default tracking label. Reminders replace it with the id cut from the subject,
			// as in onCreateView.
			String label = "Message ID:" + thisMessage.getUid();
			boolean isReminder = false;
			switch (thisMessage.getCFA().getType()) {
			// Cancelling only asks for confirmation here. The network check is repeated when Yes
			// is pressed, since the connection can drop while the dialog is open.
			case 7:

				final android.app.AlertDialog.Builder cancelBuilder = new android.app.AlertDialog.Builder(
						getActivity());
				cancelBuilder.setMessage("Are you sure?");
				cancelBuilder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								if (Utils.isNetworkConnected(getActivity())) {
									handleCancelService();
								} else {
									Toast.makeText(getActivity(),
											R.string.network_msg,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
				cancelBuilder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								cancelService.dismiss();
							}
						});

				// Kept in a field so the Cancel listener above can dismiss this dialog.
				cancelService = cancelBuilder.show();
				break;

			case 6:
				handlePSFRating();
				break;

			case 5:
				handleCitrusPayment();
				break;

			case 4:
			case 2:
				// Hides the message text so the web view takes its place. The page address comes
				// from the action details.
				msgll.setVisibility(View.GONE);
				url = thisMessage.getCFA().getDetails();
				try {
					startWebView(url);
					msgWebview.setVisibility(View.VISIBLE);
				} catch (ActivityNotFoundException e) {
					Toast.makeText((Context) parentActivity, "Unable to open weblink!",
							Toast.LENGTH_SHORT).show();
				}
				break;

			case 3:
				startContactPicker();
				break;

			case 1:
				if (thisMessage.getUid() < 0) {
					String text = thisMessage.getSubject();
					label = text.substring(9, text.indexOf(" ", 9));
					isReminder = true;
				}
				Intent i = new Intent(Intent.ACTION_CALL);
				i.setData(Uri.parse("tel:"
						+ thisMessage.getCFA().getDetails()));
				startActivity(i);
				break;

			// Unknown types return here, so no tracking event is sent for them.
			default:
				return;
			}
			tracker.send(GATrackerMaps.getInboxCFAEvent(thisMessage.getCFA()
					.getType(), label, isReminder));
			break;
		case R.id.buttMsgDelete:
			handleDeleteMsg();
			break;

		case R.id.buttTalkToCEO:
			callChatCEO();
			break;
		}
	}

	/**
	 * Looks up the booking for this message by its uid. When several rows match, the loop keeps
	 * the last one's ids. The progress dialog opened first is dismissed on each failure path here;
	 * on success it stays open until postToserver's reply.
	 */
	private void handleCancelService() {

		progressDialog = ProgressDialog.show(getActivity(),
				"Cancelling your service......", "Please wait for a moment");
		progressDialog.setCancelable(true);

		ServiceBookingDataSource sdb = new ServiceBookingDataSource(
				getActivity());
		UserDetailsDataSource ud = new UserDetailsDataSource(getActivity());

		Cursor cursor = sdb.getDetails(thisMessage.getUid() + "");
		String car_id_booked = "";
		String service_booking_id = "";
		if (cursor.moveToFirst()) {
			do {
				car_id_booked = cursor.getString(cursor
						.getColumnIndex("car_id_booked"));
				service_booking_id = cursor
						.getString(cursor
								.getColumnIndex("service_booking_id"));

			} while (cursor.moveToNext());
		} else {
			Toast.makeText(getActivity(),
					"Error Occured. Please write to CEO through message",
					Toast.LENGTH_SHORT).show();
		}
		cursor.close();

		sdb.close();

		// Refuses to post when both ids are empty or the device is offline, and shows a toast that
		// matches the reason.
		if ((car_id_booked.equalsIgnoreCase("") && service_booking_id
				.equalsIgnoreCase(""))
				|| !Utils.isNetworkConnected(getActivity())) {
			if (!Utils.isNetworkConnected(getActivity())) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getActivity(), R.string.network_msg,
						Toast.LENGTH_SHORT).show();
			} else {
				progressDialog.dismiss();
				Toast.makeText(getActivity(),
						"Error Occured. Please report to CEO through message",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			postToserver(car_id_booked, service_booking_id);
		}
	}

	/**
	 * Posts the phone number and booking ids as multipart fields. A reply whose "error" reads
	 * "false" marks the local booking row cancelled and hides the action button; any "text" in the
	 * reply is shown as a toast.
	 */
	private void postToserver(String car_id_booked, String service_booking_id) {

		UserDetailsDataSource ud = new UserDetailsDataSource(getActivity());
		final ContentValues values = new ContentValues();
		final ServiceBookingDataSource sdb = new ServiceBookingDataSource(
				getActivity());

		MultipartEntity reqEntity = new MultipartEntity();

		try {
			reqEntity.addPart("phone",
					new StringBody(ud.getUserOwnNumber() + ""));
			reqEntity.addPart("car_id",
					new StringBody(car_id_booked.trim() + ""));
			reqEntity.addPart("service_booking_id",
					new StringBody(service_booking_id.trim() + ""));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			AsyncInvokeURLTask task = new AsyncInvokeURLTask(
					new AsyncInvokeURLTask.OnPostExecuteListener() {

						@Override
						public void onPostExecute(String result) {
							progressDialog.dismiss();
							try {
								JSONObject jsonObject = new JSONObject(result);

								if (jsonObject.has("text")) {
									Toast.makeText(getActivity(),
											jsonObject.getString("text"),
											Toast.LENGTH_LONG).show();
								}
								if (jsonObject.has("error")
										&& jsonObject.getString("error")
												.equalsIgnoreCase("false")) {
									values.put("cancelled_flag", 1);
									sdb.updateServiceDetails(values, thisMessage
											.getUid()
											+ "");
									CFAButton.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, AsyncInvokeURLTask.REQUEST_TYPE_POST, reqEntity);
			// The request runs asynchronously, so this method returns before the reply arrives.
			// Exceptions thrown while starting the task are only printed.
			task.execute("https://cms.example/dealer/apis/v2/cancelservicebooking?"
					+ StaticConfig.getCMSPass());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After deleting, a synthesised back key press and release leave this screen, as if the user
	 * had pressed Back.
	 */
	private void handleDeleteMsg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("This message will be deleted!");
		builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				tracker.send(GATrackerMaps.EVENT_DELETE_MESSAGE);
				MessagesData.deleteMessage(getActivity(), thisMessage.getUid());
				confirmDeleteDlg.dismiss();
				getActivity()
						.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				getActivity()
						.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				confirmDeleteDlg.dismiss();
			}
		});
		// Kept in a field so both button listeners can dismiss it.
		confirmDeleteDlg = builder.show();
	}

	/**
	 * Does one of three things. A rating already stored locks the bar. A rating chosen by the user
	 * (above zero) goes to the server. Otherwise the user is asked to rate first. The reply
	 * callback in SendRatingToServer stores the rating and calls this method again, which can then
	 * take the first branch.
	 */
	private void handlePSFRating() {
		ContentValues cv = new ContentValues();
		if (psfDatasource.getPsfRating(thisMessage.getUid()) > 0) {
			ratingBar.setIsIndicator(true);
			ratingBar.setFocusable(false);

			CFAButton.setVisibility(View.GONE);
			edtRateRemark.setVisibility(View.GONE);

		} else if (get_userRating() > 0) {

			boolean sent = SendRatingToServer();
			if (sent || (psfDatasource.getPsfRating(thisMessage.getUid()) != 0)) {
				if (!sent) {
					set_userRating(_userRating);
				}
			} else {

				cv.put("psf_msg_id", thisMessage.getUid());
				cv.put("psf_rate", get_userRating());
				psfDatasource.insertPSF(cv);

				ratingBar.setIsIndicator(true);
				ratingBar.setFocusable(false);

				CFAButton.setVisibility(View.GONE);
				edtRateRemark.setVisibility(View.GONE);

			}
		} else {
			Toast.makeText(getActivity(), "Please rate before you proceed",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void handleCitrusPayment() {
		// Makes sure data file 0 exists before the payment details are written to it.
		if (!MyJSONData.dataFileExists(getActivity(), 0)) {
			new MyJSONData(getActivity(), 0);
		}
		payAmountCheck = true;
		msgll.setVisibility(View.GONE);
		try {
			// details look like "<key>=<payment id>,<key>=<amount>"
			url = thisMessage.getCFA().getDetails();
			// Splits the details on the comma and then on "=", keeping the value after "=":
			// "id=T77,amt=500" gives transId "T77" and amount "500". A missing comma or "=" throws
			// an index exception, which the catch below only prints, so the payment screen does
			// not open.
			String detailParts[] = url.split(",");
			for (int i = 0; i < detailParts.length; i++) {
				System.out.println(detailParts[i]);
			}
			String paymentIdPart = detailParts[0];
			String amountPart = detailParts[1];
			String paymentIdPair[] = paymentIdPart.split("=");
			String amountPair[] = amountPart.split("=");
			String transId = "";
			String amount = "";

			for (int i = 0; i < paymentIdPair.length; i++) {
				transId = paymentIdPair[1];
			}

			for (int i = 0; i < amountPair.length; i++) {
				amount = amountPair[1];
			}

			// Writes the id and amount under fixed keys, editing the file if it exists and
			// creating it otherwise, for the payment fragment opened next.
			if (MyJSONData.dataFileExists(getActivity(), 0)) {
				MyJSONData
						.editMyData(
								getActivity(),
								new String[] { "payment_id",
										"payment_amount" },
								new String[] { transId, amount },
								0);
			} else {
				MyJSONData
						.createMyData(
								getActivity(),
								new String[] { "payment_id",
										"payment_amount" },
								new String[] { transId, amount },
								0);
			}
			parentActivity.onFragmentReplaceRequest(
					new PaymentFragmentCitrus(), false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the phone number, the encoded remark, the rating (a float, so 4 stars goes as "4.0")
	 * and the action details as psf_log_id in a GET query. The value returned is the flag as it
	 * stands when the request is queued, since the reply is handled later in the callback.
	 */
	private boolean SendRatingToServer() {
		url = thisMessage.getCFA().getDetails();
		// Not sent until the dealer's reply says so; the rating is kept only then.
		success = true;

		if (Utils.isNetworkConnected(getActivity())) {
			progressDialog = ProgressDialog.show(getActivity(), "Sending......",
					"Please wait for a moment");
			progressDialog.setCancelable(true);

			try {
				String PHONE_NUM = "" + StaticConfig.LOGGED_PHONE_NUMBER;

				String parameter = "?phone=" + PHONE_NUM;
				parameter += "&remarks="
						+ URLEncoder.encode(edtRateRemark.getText().toString(),
								"UTF-8");

				String rate = get_userRating() + "";
				parameter += "&rating=" + URLEncoder.encode(rate, "UTF-8");
				parameter += "&psf_log_id=" + URLEncoder.encode(url, "UTF-8");

				String queryWithPass = parameter + "&"
						+ StaticConfig.getCMSPass();
				AsyncInvokeURLTask task = new AsyncInvokeURLTask(
						new AsyncInvokeURLTask.OnPostExecuteListener() {

							@Override
							public void onPostExecute(String result) {
								String answer = "";

								JSONObject jsno;
								try {
									jsno = new JSONObject(result);
									// On a JSON error the flag keeps its earlier value and the
									// toast shows an empty text.
									success = jsno.getBoolean("error");
									answer = jsno.getString("text");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								progressDialog.dismiss();

								Toast.makeText(getActivity(), answer + "",
										Toast.LENGTH_LONG).show();
								// A reply with "error" false stores the rating locally, then calls
								// handlePSFRating again so the bar is locked and the send controls
								// are hidden.
								if (!success) {
									ContentValues cv = new ContentValues();
									cv.put("psf_msg_id", thisMessage.getUid());
									cv.put("psf_rate", get_userRating());
									psfDatasource.insertPSF(cv);
									handlePSFRating();
								}

							}
						}, AsyncInvokeURLTask.REQUEST_TYPE_GET);
				task.execute("https://cms.example/dealer/apis/v2/logpsfratings" + queryWithPass);

			} catch (Exception e) {
			}

		} else {
			Toast.makeText(getActivity(),
					"Please check your internet connection.", Toast.LENGTH_LONG)
					.show();
		}
		return success;
	}

	/**
	 * Handles the contact picked for a referral; the request code is not checked. A contact that
	 * can be read is sent to the referral service with the user's own number and this message's
	 * uid as the source. Otherwise a dialog offers to pick again or cancel.
	 */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		final UserDetailsDataSource userDS = new UserDetailsDataSource(
				getActivity());

		if (resultCode == Activity.RESULT_OK) {
			ContactHolder result = CallForAction.getContactDetails(
					getActivity().getContentResolver(), data.getData());

			if (result != null) {
				try {
					AsyncInvokeURLTask task = new AsyncInvokeURLTask(
							new AsyncInvokeURLTask.OnPostExecuteListener() {

								@Override
								public void onPostExecute(String result) {

									try {
										JSONObject jsno = new JSONObject(result);
										// Only the string "true" under "success" counts as sent;
										// any other reply shows the retry message.
										if (jsno.has("success")
												&& jsno.getString("success")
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

					String referUrl = "https://cms.example/dealer/apis/v2/referafriend?referer="
							+ userDS.getUserOwnNumber();

					referUrl += "&referee_name="
							+ URLEncoder.encode(result.getName(), "UTF-8");
					referUrl += "&referee_num="
							+ URLEncoder.encode(result.getNumber(), "UTF-8");
					referUrl += "&source_id=" + thisMessage.getUid();

					referUrl += "&source=1";

					task.execute(referUrl);
				} catch (Exception e) {

				}

			} else {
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
								}, "Cancel",
								new DialogInterface.OnClickListener() {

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
	 * Restricting the type to phone entries makes the picker return a phone row, which
	 * getContactDetails reads from in onActivityResult.
	 */
	private void startContactPicker() {
		Intent i = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

		// Started through the activity with request code 1, so the result goes to the activity's
		// onActivityResult.
		getActivity().startActivityForResult(i, 1);
	}

	/**
	 * Leaves the flag and this message's subject in static fields, then replaces this screen with
	 * the chat fragment.
	 */
	private void callChatCEO() {
		msgCopyToCEO = true;

		StaticConfig.FIELD_OWN_MESSAGE_REPLY_TO_CEO = thisMessage
				.getSubject();

		ChatCEOFragment chatCeoFrag = new ChatCEOFragment();
		parentActivity.onFragmentReplaceRequest(chatCeoFrag, true);
	}

	private void startWebView(String PSFurl) {

		// Keeps followed links inside the web view. A loading dialog is created on the first
		// resource load and set back to null when the page finishes, so the next page shows it
		// again.
		msgWebview.setWebViewClient(new WebViewClient() {
			ProgressDialog progressDialog;

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onLoadResource(WebView view, String url) {
				if (progressDialog == null) {

					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage("Loading...");
					progressDialog.show();
				}
			}

			public void onPageFinished(WebView view, String url) {
				try {
					// If the page finishes before any resource load created the dialog, this
					// throws, and the catch only prints it.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}

		});

		WebSettings webSettings = msgWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		msgWebview.getSettings().setLoadWithOverviewMode(true);
		msgWebview.getSettings().setUseWideViewPort(true);
		msgWebview.getSettings().setBuiltInZoomControls(true);
		msgWebview.getSettings().setSupportZoom(true);
		msgWebview.loadUrl(PSFurl);
	}

	/**
	 * Appending the separator stops a sibling such as "/sdcard/pdfx/a.pdf" from passing as inside
	 * "/sdcard/pdf". If the canonical paths cannot be resolved, the file counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Only steps back through the web view's history; when there is none, nothing happens here.
	 */
	public void onBackPressed() {
		if (msgWebview.canGoBack()) {
			msgWebview.goBack();
		}
	}

	/**
	 * Records every change, whether it came from the user or from code, as the rating to send.
	 */
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		set_userRating(rating);
	}

	public float get_userRating() {
		return _userRating;
	}

	public void set_userRating(float _userRating) {
		this._userRating = _userRating;
	}

}
