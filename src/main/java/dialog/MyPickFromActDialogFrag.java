/*
 * Shows the locator options from StaticConfig as a list, and sends the key of the chosen option as
 * a string to the hosting activity, which must implement onSendResultListener. Only type 11
 * produces a dialog; any other type makes onCreateDialog return null. A static flag shared by all
 * instances is set when the dialog is built and cleared on cancel, dismiss or result, and
 * isPickerDialogOpen reads it.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import config.StaticConfig;

import java.util.HashMap;
import java.util.Map;

public class MyPickFromActDialogFrag extends DialogFragment implements
		DialogInterface.OnClickListener {
	public interface onSendResultListener {
		void onSendResult(String result, int type);
	}

	public static final int TYPE_LOCATE_LIST_PICKER = 11;
	private static final String KEY = "type";
	private int myType = 0;
	private String mList[];
	private HashMap<Integer, String> listMap;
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
	private static boolean _current_dialog_is_open = false;
	public static MyPickFromActDialogFrag newInstance(int type) {
		Bundle args = new Bundle();
		args.putInt(KEY, type);
		MyPickFromActDialogFrag diaFrag = new MyPickFromActDialogFrag();
		diaFrag.setArguments(args);
		return diaFrag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Expects the arguments set by newInstance.
		myType = getArguments().getInt(KEY);
		AlertDialog.Builder builder = null;
		_current_dialog_is_open = true;
		switch (myType) {
		case TYPE_LOCATE_LIST_PICKER:
			builder = new AlertDialog.Builder(getActivity());
			mList= StaticConfig.getLocatorList();
			listMap=StaticConfig.LOCATOR_OPTIONS;
			builder.setTitle("Locator Options: ");
			builder.setItems(mList, this);
			return builder.create();

		default:
			return null;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Finds the key whose value equals the tapped label, ignoring case, and stops at the first
		// match; if nothing matches, nothing is sent. A label that matches the value under key 3
		// sends "3".
		for (@SuppressWarnings("rawtypes")
		Map.Entry entry : listMap.entrySet()) {
			if(((String) entry.getValue()).equalsIgnoreCase(mList[which])){
				sendResultToTarget(entry.getKey()+"");
				break;
			}
		}
	}
	/**
	 * If the host activity does not implement onSendResultListener, the cast throws.
	 */
	private void sendResultToTarget(String result) {
		_current_dialog_is_open = false;
			((onSendResultListener) getActivity()).onSendResult(result,
					myType);
	}
	public static boolean isPickerDialogOpen() {
		return _current_dialog_is_open;
	}
}
