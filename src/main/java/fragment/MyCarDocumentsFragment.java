/*
 * Shows and edits one expiry date of the current car, chosen by the doc_type argument.
 * onCreateView turns that argument into isInsurance, which then picks the titles, tracker events,
 * database column and the picker's request code. onResume re-reads the date from the database each
 * time the screen comes back, and a picker result reloads it only when processing reports success.
 */
package fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import config.StaticConfig;
import db.CarDetailsDatasource;
import dialog.MyPickerDialogFrag;
import googleAnalytics.GATrackerMaps;
import myJsonData.MyJSONData;

/**
 * The current car's insurance (234) or PUC (567) paper: its expiry date from cars_list, which the
 * user sets through the date picker; MyCarBaseFragment.processSendResult stores and sends it.
 */
public class MyCarDocumentsFragment extends MyFragment implements View.OnClickListener, MyPickerDialogFrag.onSendResultListener {
	public static final int DOC_INSURANCE = 234;
	public static final int DOC_PUC = 567;
	private static final String KEY_DOC_TYPE = "doc_type";
	private boolean isInsurance;
	private TextView expiryDateTv;

	/**
	 * Use this factory rather than the constructor, so that the type is kept in the arguments
	 * Bundle and is still there when the fragment is re-created.
	 */
	public static MyCarDocumentsFragment newInstance(int docType) {
		Bundle args = new Bundle();
		args.putInt(KEY_DOC_TYPE, docType);
		MyCarDocumentsFragment fragment = new MyCarDocumentsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only DOC_INSURANCE is compared, so any other value, including a missing argument (getInt
		// gives 0), is treated as PUC.
		isInsurance = getArguments().getInt(KEY_DOC_TYPE) == DOC_INSURANCE;
		View v = inflater.inflate(R.layout.frag_mycar_documents, container, false);
		((TextView) v.findViewById(R.id.doc_title)).setText(isInsurance ? "Insurance" : "PUC");
		expiryDateTv = (TextView) v.findViewById(R.id.doc_expiry_date);
		v.findViewById(R.id.doc_set_date).setOnClickListener(this);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		toolbarListener.setText(isInsurance ? "Insurance Papers" : "PUC Papers");
		tracker.send(isInsurance ? GATrackerMaps.VIEW_MYCAR_DOCS_INSURANCE : GATrackerMaps.VIEW_MYCAR_DOCS_PUC);
		showExpiryDate();
	}

	/**
	 * Builds a new datasource on each call and reads the car in StaticConfig.myCar, so a current
	 * car must be set before the screen resumes.
	 */
	private void showExpiryDate() {
		CarDetailsDatasource carDetailDataSource = new CarDetailsDatasource(getActivity());
		int carId = StaticConfig.myCar.getCarId();
		String date = isInsurance ? carDetailDataSource.getInsuranceExpiry(carId) : carDetailDataSource.getPucExpiry(carId);
		// Blank text and the all-zero date both count as not set.
		if (date.trim().equalsIgnoreCase("") || date.equalsIgnoreCase("0000-00-00")) {
			expiryDateTv.setText("Expiry date not set");
		} else {
			// For example "15-08-2026" shows as "Expires on: Aug 15, 2026"; text that is not a
			// dd-MM-yyyy date is shown unchanged.
			expiryDateTv.setText("Expires on: " + MyJSONData.formatDateServerToDisplay(date));
		}
	}

	@Override
	public void onClick(View v) {
		// Keeps a second tap from opening another picker while one is already open.
		if (!MyPickerDialogFrag.isPickerDialogOpen()) {
			tracker.send(isInsurance ? GATrackerMaps.EVENT_CAR_DOCS_EDIT_DATE_INSURANCE : GATrackerMaps.EVENT_CAR_DOCS_EDIT_DATE_PUC);
			DialogFragment newFragment = MyPickerDialogFrag.newInstance(MyPickerDialogFrag.TYPE_DATE_PICKER);
			// The target fragment and request code link the picked date back to this screen and to
			// the expiry it belongs to.
			newFragment.setTargetFragment(this, isInsurance ? MyCarBaseFragment.REQUEST_CODE_INSURANCE_SET_DATE
					: MyCarBaseFragment.REQUEST_CODE_PUC_SET_DATE);
			newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
		}
	}

	@Override
	public void onSendResult(String rawDate, int requestCode) {
		// The display is refreshed only when processSendResult returns true.
		if (MyCarBaseFragment.processSendResult(getActivity(), rawDate, requestCode, null)) {
			showExpiryDate();
		}
	}

}
