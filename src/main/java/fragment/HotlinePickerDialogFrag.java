/*
 * Shows a list dialog of hotline group names. Picking one reports the pick to the server when
 * online, or otherwise increments a stored log count, and then hands the picked number back to the
 * target fragment. newInstance packs the title and groups into arguments, which onCreateDialog
 * unpacks. A static flag, shared by every instance, records whether the dialog is open: it is set
 * in onCreateDialog, cleared on cancel, dismiss or pick, and read through isPickerDialogOpen.
 */
package fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import config.ConfigInfo;

import db.HotlinesDataSource;

import java.util.ArrayList;

import utils.Utils;

/**
 * Class for displaying Hotlines Alert Dialog, present in Hotlines section
 *
 */
public class HotlinePickerDialogFrag extends DialogFragment implements
		DialogInterface.OnClickListener {

	private static final String KEY_DATA = "data", KEY_TITLE = "title";
	/**
	 * Static, so a single flag covers every instance of this dialog at once.
	 */
	private static boolean _current_dialog_is_open;
	private String _title = "";
	private ArrayList<ConfigInfo.Hotline.GroupEntity> _numbersData = new ArrayList<ConfigInfo.Hotline.GroupEntity>();

	public interface onSendResultListener {
		public void onSendResult(String result,int requestCode);
	}

	public HotlinePickerDialogFrag() {

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		_current_dialog_is_open = false;
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		_current_dialog_is_open = false;
		super.onDismiss(dialog);
	}

	public static HotlinePickerDialogFrag newInstance(String title,
			ArrayList<ConfigInfo.Hotline.GroupEntity> data) {
		Bundle args = new Bundle();
		args.putParcelableArrayList(KEY_DATA, data);
		args.putString(KEY_TITLE, title);
		HotlinePickerDialogFrag list_picker = new HotlinePickerDialogFrag();
		list_picker.setArguments(args);
		return list_picker;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		_numbersData = args.getParcelableArrayList(KEY_DATA);
		_title = args.getString(KEY_TITLE);
		_current_dialog_is_open = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(_title);
		String[] list = new String[_numbersData.size()];
		int i = 0;
		// Names are added in list order, so the position passed to onClick indexes the same entry
		// in _numbersData.
		for (ConfigInfo.Hotline.GroupEntity group : _numbersData) {
			list[i] = group.getName();
			i++;
		}
		builder.setItems(list, this);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int position) {
		HotlinesFragment helper = new HotlinesFragment();
		HotlinesDataSource datasource_hotlines = new HotlinesDataSource(
				getActivity());

		ContentValues cv = new ContentValues();
		System.out.println("CLICKED");
		// The count is read and written under the first group's label rather than the picked one,
		// so all groups in this dialog share one counter.
		int count = datasource_hotlines.getLogCount(_numbersData.get(0)
				.getLabel());
		// Online, the pick is sent through HotlinesFragment.sendToServer; offline, the count is
		// raised by one and stored as log_count, so 3 becomes 4.
		if (Utils.isNetworkConnected(getActivity())) {
			helper.sendToServer(position, _numbersData, getActivity());
		} else {
			count++;
			cv.put("log_count", count);
			datasource_hotlines.updateHotlinesHelper(cv,
					_numbersData.get(0).getLabel());
		}

		sendResultToTarget(_numbersData.get(position).getNumber());
	}

	private void sendResultToTarget(String result) {
		_current_dialog_is_open = false;
		// The target fragment must implement onSendResultListener, or the cast throws
		// ClassCastException; the request code is the one given to setTargetFragment.
		onSendResultListener caller = (onSendResultListener) getTargetFragment();
		caller.onSendResult(result, getTargetRequestCode());
	}



	public static boolean isPickerDialogOpen() {
		return _current_dialog_is_open;
	}

}
