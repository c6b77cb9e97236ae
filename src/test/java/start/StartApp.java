package start;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import config.StaticConfig;
import dialog.CustomTimePickerDialog;
import dealerserver.DealerServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as a launcher would, with the dealer-server stand-in: the manifest's
 * launcher activity, then whatever screen it opens. It saves a picture of the screen to
 * target/app-start.png, then takes the user's steps from the console (see "help") until "quit" or the
 * end of the input. Run it with the README's start command; the normal test run skips it.
 */
@RunWith(WithDealerServer.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	private static final String HELP = "steps: show | type <id> <text> | tap <id> | item <list id> <row> | "
			+ "set <list id> <row> | set <rating bar id> <stars> | set date <dd-mm-yyyy> | set time <hh:mm> | "
			+ "dialog <button 1-3 or row> | answer [<number> <name>] | notification | back | shot | "
			+ "reply <ceo|advisor> <text> (the dealer's desk) | quit";
	private final App app = new App();
	private String lastToast;
	/** The outside app's request that waits for an answer. */
	private Intent asked;
	/**
	 * By identity, so each posted notification prints once though the shadow returns all of them
	 * every time.
	 */
	private final Set<Notification> notifications = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
	private Notification latestNotification;

	public static void main(String[] args) {
		// Runs through JUnit, so the runner and annotations above apply; the exit code is 1 on
		// failure.
		Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The manifest's launcher activity, started with the Intent that a launcher would send.
		app.start(Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch);
		settleAndReport();
		shot();
		System.out.println(HELP);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		// Ends on quit, at the end of the input, or when no screen is left, which is checked
		// before a line is read.
		while (!app.closed() && (line = in.readLine()) != null && !line.trim().equals("quit")) {
			// what came in while the console waited is handled first, as the phone has done meanwhile
			settleAndReport();
			if (app.closed()) {
				break;
			}
			try {
				// At most three words, so the last keeps its spaces: "type note see you" types
				// "see you".
				step(line.trim().split(" ", 3));
			} catch (RuntimeException e) {
				System.out.println("! " + e);
			}
			settleAndReport();
			if (!app.closed()) {
				System.out.println("screen: " + app.current.getClass().getSimpleName());
			}
		}
		if (app.closed()) {
			System.out.println("no screen is left: the app has closed");
		}
		app.stopServices();
	}

	/**
	 * Lets pending work end and the screens that the app asked for open, then prints what the user
	 * would see of it: a new toast, the outside apps started, the notifications posted.
	 */
	private void settleAndReport() throws Exception {
		// Repeated while follow() opens a screen, since the new screen's own work can ask for
		// another one.
		do {
			App.settle();
		} while (app.follow());
		if (!app.closed()) {
			// Without this, views that left with an animation stay drawn over the new screen in
			// shots.
			dropEndedAnimations(app.current.getWindow().getDecorView());
		}
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) {
			System.out.println("toast: " + toast);
			lastToast = toast;
		}
		ShadowActivity.IntentForResult request;
		// One waits for an answer only with a request code of 0 or more and no named component;
		// the last such one wins.
		while ((request = shadowOf(app.current).getNextStartedActivityForResult()) != null) {
			if (request.requestCode >= 0 && request.intent.getComponent() == null) {
				asked = request.intent;
			}
		}
		for (Intent intent : app.outside) {
			System.out.println("outside app: " + intent.getAction() + (intent.getDataString() != null ? " " + intent.getDataString() : "")
					+ (intent.getType() != null ? " (" + intent.getType() + ")" : "")
					+ (intent == asked ? " -- it waits for a result: answer" + (isContactPicker(intent) ? " <number> <name>" : "") : ""));
		}
		app.outside.clear();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			if (notifications.add(notification)) {
				System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
						+ notification.extras.getCharSequence(Notification.EXTRA_TEXT));
				latestNotification = notification;
			}
		}
	}

	private static boolean isContactPicker(Intent intent) {
		return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE.equals(intent.getType());
	}

	/**
	 * Robolectric runs a view's animation without drawing it: a view that left with an animation (a
	 * replaced fragment) stays among its parent's disappearing children, and is drawn on top, after the
	 * animation has ended. On a phone the frame that ends it takes it away.
	 */
	private static void dropEndedAnimations(View view) {
		if (view instanceof ViewGroup) {
			((ViewGroup) view).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				dropEndedAnimations(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private void step(String[] words) throws Exception {
		// Taken once, before the step, so the step acts on the dialog showing when the line came
		// in.
		Dialog dialog = showingDialog();
		switch (words[0]) {
			case "show":
				show(app.current.getWindow().getDecorView(), "");
				if (dialog != null) {
					show(dialog.getWindow().getDecorView(), "dialog ");
				}
				break;
			case "type":
				((EditText) find(words[1])).setText(words.length > 2 ? words[2] : "");
				break;
			case "tap":
				find(words[1]).performClick();
				break;
			case "item": {
				AdapterView<?> list = (AdapterView<?>) find(words[1]);
				int row = Integer.parseInt(words[2]);
				// Rows count from 0: on a list of 3 rows, "item <id> 3" only prints the row count.
				if (row >= list.getCount()) {
					System.out.println(words[1] + " has " + list.getCount() + " rows");
					break;
				}
				list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
				break;
			}
			case "set":
				set(words[1], words[2], dialog);
				break;
			case "dialog": {
				// 1 to 3 picks the positive, negative or neutral button; in a list dialog it is a
				// 0-based row.
				int which = Integer.parseInt(words[1]);
				if (!(dialog instanceof AlertDialog)) {
					System.out.println("no dialog is showing");
				} else if (((AlertDialog) dialog).getListView() != null) {
					ListView list = ((AlertDialog) dialog).getListView();
					list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
				} else {
					int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
					((AlertDialog) dialog).getButton(buttons[which - 1]).performClick();
				}
				break;
			}
			case "answer":
				answer(words);
				break;
			case "notification":
				if (latestNotification == null) {
					System.out.println("no notification has come");
				} else {
					latestNotification.contentIntent.send();
				}
				break;
			case "back":
				app.current.onBackPressed();
				break;
			case "shot":
				shot();
				break;
			case "reply":
				// Written as the dealer's desk to the logged-in number: "ceo" is role -1, any
				// other word -2.
				DealerServer.start().reply("" + StaticConfig.LOGGED_PHONE_NUMBER, words[1].equals("ceo") ? -1 : -2, words[2]);
				break;
			default:
				System.out.println(HELP);
		}
	}

	/** Sets a control's value as the user's finger does: a list's row, a rating, a picker's date or time. */
	private void set(String what, String value, Dialog dialog) {
		if (what.equals("date") && dialog instanceof DatePickerDialog) {
			// Typed day first with a 1-based month; the picker's month is 0-based, so 05-03-2027
			// sets year 2027, month 2, day 5.
			String[] dayMonthYear = value.split("-");
			((DatePickerDialog) dialog).updateDate(Integer.parseInt(dayMonthYear[2]), Integer.parseInt(dayMonthYear[1]) - 1,
					Integer.parseInt(dayMonthYear[0]));
		} else if (what.equals("time") && dialog instanceof TimePickerDialog) {
			String[] hourMinute = value.split(":");
			// In the app's dialog the minute becomes the step's index: 45 gives 3, and 50 gives 3
			// too.
			int minute = Integer.parseInt(hourMinute[1]);
			// the app's own time dialog offers the minutes in steps of 15
			((TimePickerDialog) dialog).updateTime(Integer.parseInt(hourMinute[0]), dialog instanceof CustomTimePickerDialog ? minute / 15 : minute);
		} else if (what.equals("date") || what.equals("time")) {
			System.out.println("no " + what + " picker is showing");
		} else {
			View view = find(what);
			// Any other view is taken as a list; one that is neither throws, and the step prints
			// it.
			if (view instanceof RatingBar) {
				((RatingBar) view).setRating(Float.parseFloat(value));
			} else {
				((AdapterView<?>) view).setSelection(Integer.parseInt(value));
			}
		}
	}

	/** The outside app that the screen started for a result answers as the phone's would. */
	private void answer(String[] words) throws Exception {
		if (asked == null) {
			System.out.println("no outside app waits for an answer");
			return;
		}
		Intent request = asked;
		// Stays null for the camera, whose answer is the photo written into the named file.
		Intent data = null;
		if (isContactPicker(request)) {
			if (words.length < 3) {
				System.out.println("answer <number> <name>: the contact that the user picks");
				return;
			}
			data = new Intent().setData(DeviceContacts.add(words[2], words[1]));
		} else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
			// the camera takes the photo into the file that the app named
			photo(new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		} else {
			// the gallery: the user picks a photo that is on the phone
			File picture = new File("target/gallery-" + System.currentTimeMillis() + ".jpg").getAbsoluteFile();
			photo(picture);
			data = new Intent().setData(DeviceMediaStore.addToGallery(picture));
		}
		asked = null;
		app.returnResult(request, Activity.RESULT_OK, data);
	}

	/** A photo as the phone's camera saves it: a plain picture, in JPEG. */
	private static void photo(File file) throws IOException {
		// 640 by 480, one flat colour, at JPEG quality 90.
		Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(70, 110, 160));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** The dialog that shows on top, if any. */
	private static Dialog showingDialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// From the newest shown dialog back, skipping those no longer showing.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	/** The view of that id name in the dialog on top, or else on the screen. */
	private View find(String idName) {
		Context context = app.current;
		int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
		Dialog dialog = showingDialog();
		// A view in the dialog on top wins over one of that id on the screen.
		View view = dialog != null ? dialog.findViewById(id) : null;
		if (view == null) {
			view = app.current.findViewById(id);
		}
		if (view == null) {
			throw new IllegalArgumentException("no view " + idName + " on this screen");
		}
		return view;
	}

	/** Prints the shown texts and fields, with their id names, and the rows of lists on the screen. */
	private static void show(View view, String prefix) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		// Empty texts are skipped but empty fields still print, so the fields that can be typed
		// into show.
		if (view instanceof TextView && (((TextView) view).getText().length() > 0 || view instanceof EditText)) {
			System.out.println(prefix + (name.isEmpty() ? "" : name + ": ") + ((TextView) view).getText());
		} else if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			System.out.println(prefix + name + ": a list of " + list.getCount() + " rows");
			// the rows that are on the screen
			for (int i = 0; i < list.getChildCount(); i++) {
				// Row numbers are adapter positions: the first visible position plus the child's
				// index.
				show(list.getChildAt(i), prefix + "  row " + (list.getFirstVisiblePosition() + i) + " ");
			}
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				show(((ViewGroup) view).getChildAt(i), prefix);
			}
		}
	}

	private void shot() throws IOException {
		View view = app.current.getWindow().getDecorView();
		// Sized as laid out for the qualifiers: 360 by 640 dp at xhdpi (2x) is 720 by 1280 pixels.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File png = new File("target/app-start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The app shows " + app.current.getClass().getSimpleName() + ": " + png);
	}
}
