/*
 * Builds one of several dialogs, chosen by the type in its arguments: a date picker starting today
 * or two days ahead, a quarter-hour time picker, or a list picker over a StaticConfig array. Each
 * choice is turned into a string and passed through sendResultToTarget to the target fragment's
 * onSendResult, together with the target request code. The caller must therefore set a target
 * fragment that implements onSendResultListener. A static flag shared by all instances is set when
 * a dialog is built and cleared on cancel, dismiss, a negative button or a result, and
 * isPickerDialogOpen reads it.
 */
package dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.valtevex.modihyundai.R;

import config.StaticConfig;

import fragment.MyCarBaseFragment;

import java.util.Calendar;

@SuppressLint("NewApi")
public class MyPickerDialogFrag extends DialogFragment implements
		TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener, DialogInterface.OnClickListener {

	public interface onSendResultListener {
		void onSendResult(String result, int requestCode);
	}

	/**
	 * Type codes passed to newInstance; each selects a branch of onCreateDialog, and an unknown
	 * code makes it return null.
	 */
	public static final int TYPE_DATE_PICKER = 7;
	public static final int TYPE_TIME_PICKER = 14;
	public static final int TYPE_SERVICE_LIST_PICKER = 21;
	public static final int TYPE_CHAT_CEO_CITY_LIST_PICKER  = 28;
	public static final int TYPE_ENQUIRY_LIST_PICKER = 35;
	public static final int TYPE_CHAT_ADVISOR_CITY_LIST_PICKER  = 42;
	public static final int TYPE_ENQUIRY_LOC_LIST_PICKER  = 48;
	public static final int TYPE_DATE_PICKER_AFTER_2_DAYS  = 56;
	private static final String KEY = "type";

	private int myType = 0;

	private static boolean _current_dialog_is_open = false;

	public static MyPickerDialogFrag newInstance(int type) {
		Bundle args = new Bundle();
		args.putInt(KEY, type);
		MyPickerDialogFrag diaFrag = new MyPickerDialogFrag();
		diaFrag.setArguments(args);
		return diaFrag;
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

	/**
	 * Given to the date dialog constructors only below Jelly Bean, through getConstructorListener;
	 * cleared in onDetach.
	 */
	private DatePickerDialog.OnDateSetListener mListener;

	@Override
	public void onDetach() {
		mListener = null;
		super.onDetach();
	}

	@SuppressWarnings("deprecation")
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// Expects the arguments set by newInstance.
		myType = getArguments().getInt(KEY);
		_current_dialog_is_open = true;
		switch (myType) {
		case TYPE_DATE_PICKER:
			final Calendar cal = Calendar.getInstance();
			int curYear = cal.get(Calendar.YEAR);
			int curMonth = cal.get(Calendar.MONTH);
			int curDay = cal.get(Calendar.DAY_OF_MONTH);
			final DatePickerDialog dlg = new DatePickerDialog(
					getActivity(), R.style.PickerDialogTheme,getConstructorListener(), curYear, curMonth, curDay);
			// Days before today cannot be picked.
			dlg.getDatePicker().setMinDate(cal.getTime().getTime());
			// From Jelly Bean on, the constructor listener is null, so this OK button is the path
			// that delivers the date, through onDateSet.
			if (hasJellyBeanAndAbove()) {
				dlg.setButton(DialogInterface.BUTTON_POSITIVE, getActivity()
						.getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							@SuppressLint("NewApi")
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Log.d("dialog-state", "Pos: "
										+ _current_dialog_is_open);
								DatePicker picker = dlg.getDatePicker();
								onDateSet(picker, picker.getYear(),
										picker.getMonth(),
										picker.getDayOfMonth());
							}
						});
				dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity()
						.getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
							@SuppressLint("NewApi")
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Log.d("dialog-state", "Neg: "
										+ _current_dialog_is_open);
								// Cancelling only clears the open flag; no result is sent.
								_current_dialog_is_open = false;
							}
						});
			}
			// request codes of the insurance and PUC expiry fields
			if(getTargetRequestCode()== MyCarBaseFragment.REQUEST_CODE_INSURANCE_SET_DATE)
				dlg.setTitle("Insurance Expiry Date:");
			if(getTargetRequestCode()== MyCarBaseFragment.REQUEST_CODE_PUC_SET_DATE)
				dlg.setTitle("PUC Expiry Date:");
			return dlg;

		case TYPE_TIME_PICKER:

			final Calendar calander = Calendar.getInstance();
			int hours = calander.get(Calendar.HOUR_OF_DAY);
			int minutes = calander.get(Calendar.MINUTE);
			// Below API 11 a plain time dialog is used, with single-minute steps and no range
			// check.
			if (Build.VERSION.SDK_INT < 11) {
				return new TimePickerDialog(getActivity(), this, hours,
						minutes, false);
			}
			// The custom dialog offers the minutes in 15-minute steps.
			CustomTimePickerDialog timeDialog=new CustomTimePickerDialog(getActivity(), R.style.PickerDialogTheme, this, hours, minutes, false);
			// Cancel only clears the open flag, so no time reaches onTimeSet.
			timeDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity()
					.getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							_current_dialog_is_open = false;
						}
					});
			// CustomTimePickerDialog ignores this text and always sets "Set Time".
			timeDialog.setTitle("Set Time");
			return timeDialog;

		// This fragment is the item listener here, so the shared onClick maps the tapped index
		// into LOCS_SERVICE_STATIONS.
		case TYPE_SERVICE_LIST_PICKER:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Choose Service Center");
			builder.setItems(
					StaticConfig.LOCS_SERVICE_STATIONS,
					this);
			return builder.create();
		// Each of the remaining lists sends the label at the tapped index of its own array.
		case TYPE_ENQUIRY_LIST_PICKER:
			AlertDialog.Builder builderSelect = new AlertDialog.Builder(getActivity());
			builderSelect.setTitle("Select One");
			builderSelect.setItems(
					StaticConfig.ENQUIRY_TYPE_LIST,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendResultToTarget(StaticConfig.ENQUIRY_TYPE_LIST[which] );
						}
					});
			return builderSelect.create();
		case TYPE_ENQUIRY_LOC_LIST_PICKER:
			AlertDialog.Builder builderDefLoc = new AlertDialog.Builder(getActivity());
			builderDefLoc.setTitle("Select One");
			builderDefLoc.setItems(
					StaticConfig.LOCS_ENQUIRY,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendResultToTarget(StaticConfig.LOCS_ENQUIRY[which] );
						}
					});
			return builderDefLoc.create();
		case TYPE_CHAT_ADVISOR_CITY_LIST_PICKER:
			AlertDialog.Builder builderChatCity = new AlertDialog.Builder(getActivity());
			builderChatCity.setTitle("Choose Your Location");
			builderChatCity.setItems(
					StaticConfig.LOCS_CHAT_ADVISOR,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendResultToTarget(StaticConfig.LOCS_CHAT_ADVISOR[which] );
						}
					});
			builderChatCity.setCancelable(false);
			return builderChatCity.create();
		case TYPE_CHAT_CEO_CITY_LIST_PICKER:
			AlertDialog.Builder builderCEO = new AlertDialog.Builder(getActivity());
			builderCEO.setTitle("Choose Your Location");
			builderCEO.setItems(
					StaticConfig.LOCS_CHAT_CEO,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendResultToTarget(StaticConfig.LOCS_CHAT_CEO[which] );
						}
					});
			builderCEO.setCancelable(false);
			return builderCEO.create();
		case TYPE_DATE_PICKER_AFTER_2_DAYS:
			final Calendar calDay=Calendar.getInstance();
			// Calendar carries the month and year over: two days after the 30th of a 31-day month
			// is the 1st of the next month.
			calDay.add(Calendar.DAY_OF_MONTH, 2);
			int year=calDay.get(Calendar.YEAR);
			int month=calDay.get(Calendar.MONTH);
			int day=calDay.get(Calendar.DAY_OF_MONTH);
			
			final DatePickerDialog dlgDate = new DatePickerDialog(
					getActivity(), R.style.PickerDialogTheme,getConstructorListener(), year, month, day);
			// The earliest selectable day is two days ahead, which is also the day shown first.
			dlgDate.getDatePicker().setMinDate(calDay.getTime().getTime());
			if (hasJellyBeanAndAbove()) {
				dlgDate.setButton(DialogInterface.BUTTON_POSITIVE, getActivity()
						.getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							@SuppressLint("NewApi")
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Log.d("dialog-state", "Pos: "
										+ _current_dialog_is_open);
								DatePicker picker = dlgDate.getDatePicker();
								onDateSet(picker, picker.getYear(),
										picker.getMonth(),
										picker.getDayOfMonth());
							}
						});
				dlgDate.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity()
						.getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
							@SuppressLint("NewApi")
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Log.d("dialog-state", "Neg: "
										+ _current_dialog_is_open);
								_current_dialog_is_open = false;
							}
						});
			}
			// Title rules match the plain date picker: the insurance and PUC request codes each
			// get their own title.
			if(getTargetRequestCode()== MyCarBaseFragment.REQUEST_CODE_INSURANCE_SET_DATE)
				dlgDate.setTitle("Insurance Expiry Date:");
			if(getTargetRequestCode()== MyCarBaseFragment.REQUEST_CODE_PUC_SET_DATE)
				dlgDate.setTitle("PUC Expiry Date:");
			return dlgDate;
		default:
			return null;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Used only by the service centre list, so the index always refers to
		// LOCS_SERVICE_STATIONS.
		sendResultToTarget(StaticConfig.LOCS_SERVICE_STATIONS[which]);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Produces dd-MM-yyyy with zero padding: day 5 and month 0 give "05-01-" followed by the
		// year.
		StringBuilder dateTemp = new StringBuilder();

		// Month is 0 based, add 1
		dateTemp.append(day < 10 ? "0" + day : day).append("-")
				.append((month + 1) < 10 ? "0" + (month + 1) : (month + 1))
				.append("-").append(year);

		sendResultToTarget(dateTemp.toString());
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		// Produces HH:mm with zero padding: hour 9 and minute 5 give "09:05"; the custom dialog
		// only yields the minutes 0, 15, 30 and 45.
		StringBuilder time = new StringBuilder();
		time.append(hour < 10 ? "0" + hour : hour).append(":")
				.append(minute < 10 ? "0" + minute : minute);

		sendResultToTarget(time.toString());
	}

	/**
	 * The flag is cleared before the result goes out. If the target fragment does not implement
	 * onSendResultListener the cast throws, and with no target set the call fails on null.
	 */
	private void sendResultToTarget(String result) {
		_current_dialog_is_open = false;
		((onSendResultListener) getTargetFragment()).onSendResult(
				result,
				getTargetRequestCode());
	}

	private static boolean hasJellyBeanAndAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * Returns null from Jelly Bean on, so on those versions the OK buttons set in onCreateDialog
	 * are the only route to onDateSet.
	 */
	private DatePickerDialog.OnDateSetListener getConstructorListener() {
		return hasJellyBeanAndAbove() ? null : mListener;
	}

	public static boolean isPickerDialogOpen() {
		return _current_dialog_is_open;
	}
}
