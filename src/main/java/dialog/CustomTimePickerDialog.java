/*
 * Shows a time picker whose minute spinner moves in 15-minute steps, and reports whether the
 * chosen time falls between 09:00 and 20:00. The constructors turn the starting minute into a step
 * index. onAttachedToWindow finds the platform's own picker views by reflection and cuts the
 * minute spinner down to four labelled steps, and onClick turns the step index back into minutes.
 * Before calling the listener, onClick stores the range check in the static
 * ServiceBaseFragment.validTime, so the listener can read the result for the time it receives. If
 * the reflection lookup fails, timePicker stays null and onClick never calls the listener.
 */
package dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import fragment.ServiceBaseFragment;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CustomTimePickerDialog extends TimePickerDialog {
	// time interval in minutes
	private static final int TIME_PICKER_INTERVAL = 15;

	/**
	 * Stays null until the dialog is attached to a window.
	 */
	private TimePicker timePicker;
	private final TimePickerDialog.OnTimeSetListener callback;

	public CustomTimePickerDialog(Context context,
			TimePickerDialog.OnTimeSetListener callBack, int hourOfDay,
			int minute, boolean is24HourView) {
		// The minute becomes a step index, rounded down: 37 gives 2, which the spinner shows as
		// 30.
		super(context, callBack, hourOfDay, minute/TIME_PICKER_INTERVAL, is24HourView);
		this.callback = callBack;
	}
	public CustomTimePickerDialog(Context context, int themeResId,
			TimePickerDialog.OnTimeSetListener callBack, int hourOfDay,
			int minute, boolean is24HourView) {
		super(context, themeResId, callBack, hourOfDay, minute/TIME_PICKER_INTERVAL,
				is24HourView);
		this.callback = callBack;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The 09:00-20:00 check result goes to a static flag on ServiceBaseFragment before the
		// listener fires, so the listener can read it; with no picker found there is no time.
		if(timePicker != null && checkTime()){
			ServiceBaseFragment.validTime=true;
		} else
			ServiceBaseFragment.validTime=false;
		
		if (callback != null && timePicker != null) {
			// Clearing focus lets a spinner commit any value still being typed before the hour and
			// minute are read.
			timePicker.clearFocus();
			// The minute step index (0..3) is handed on as minutes.
			callback.onTimeSet(timePicker, timePicker.getCurrentHour(),
					timePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
		}
		
	}
	// Accepts times from 09:00 up to and including 20:00
	private boolean checkTime() {
		
		try {
			String startTime = "09:00:00";
			String endTime = "20:00:00";
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			Date d1 = sdf.parse(startTime);
			Date d2 = sdf.parse(endTime);
			Calendar compareStartTime=Calendar.getInstance();
			compareStartTime.setTime(d1);
			Calendar compareEndTime=Calendar.getInstance();
			compareEndTime.setTime(d2);
			// Moving the end a day ahead leaves its hour and minute unchanged, and those are the
			// only parts read below.
			compareEndTime.add(Calendar.DATE,1);
			
			int selectedHour=timePicker.getCurrentHour();
			int selectedMinut=timePicker.getCurrentMinute()*TIME_PICKER_INTERVAL;
			// The start minute is 0, so any minute passes here: 14:45 gives 14 >= 9 and 14 < 20,
			// which is true.
			if(selectedHour >= (compareStartTime.getTime().getHours()) && selectedMinut >=(compareStartTime.getTime().getMinutes()) && selectedHour <(compareEndTime.getTime().getHours())) {
				return true;	
			}else {
				// At hour 20 only minute 0 passes; 20:15 and any later hour give false.
				if(selectedHour == (compareEndTime.getTime().getHours()) && selectedMinut<=(compareEndTime.getTime().getMinutes())) {
					return true;
				} else if(selectedHour == (compareEndTime.getTime().getHours()) && selectedMinut>(compareEndTime.getTime().getMinutes())) {
					return false;
				}
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	@Override
	protected void onStop() {
		// override and do nothing
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			// look up the platform's internal picker views to restrict minutes to intervals
			Class<?> classForid = Class.forName("com.android.internal.R$id");
			// The resource ids are static int fields, so getInt takes null.
			Field timePickerField = classForid.getField("timePicker");
			this.timePicker = (TimePicker) this.findViewById(timePickerField
					.getInt(null));

			Field field = classForid.getField("minute");

			NumberPicker mMinuteSpinner = (NumberPicker) timePicker
					.findViewById(field.getInt(null));
			mMinuteSpinner.setMinValue(0);
			// 60 / 15 - 1 = 3, so the spinner holds the indexes 0 to 3.
			mMinuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
			List<String> displayedValues = new ArrayList<String>();
			// Builds the labels 00, 15, 30 and 45, one for each index.
			for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
				displayedValues.add(String.format("%02d", i));
			}
			mMinuteSpinner
					.setDisplayedValues(displayedValues
							.toArray(new String[displayedValues.size()]));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void setTitle(CharSequence title) {
		// The title passed in is ignored.
		super.setTitle("Set Time");
	}
}
