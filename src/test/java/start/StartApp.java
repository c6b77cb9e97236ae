package start;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import config.StaticConfig;
import dealerserver.DealerServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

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
			+ "dialog <button 1-3 or row> | back | shot | reply <ceo|advisor> <text> (the dealer's desk) | quit";
	private final App app = new App();
	private String lastToast;

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		app.start(Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch);
		while (app.follow()) {
			App.settle();
		}
		shot();
		System.out.println(HELP);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			try {
				step(line.trim().split(" ", 3));
			} catch (RuntimeException e) {
				System.out.println("! " + e);
			}
			App.settle();
			while (app.follow()) {
				App.settle();
			}
			String toast = ShadowToast.getTextOfLatestToast();
			if (toast != null && !toast.equals(lastToast)) {
				System.out.println("toast: " + toast);
				lastToast = toast;
			}
			System.out.println("screen: " + app.current.getClass().getSimpleName());
		}
		app.stopServices();
	}

	private void step(String[] words) throws Exception {
		switch (words[0]) {
			case "show":
				show(app.current.getWindow().getDecorView(), "");
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing()) {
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
				list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
				break;
			}
			case "dialog": {
				Dialog dialog2 = ShadowDialog.getLatestDialog();
				int which = Integer.parseInt(words[1]);
				if (dialog2 instanceof android.app.AlertDialog && ((android.app.AlertDialog) dialog2).getListView() != null) {
					android.widget.ListView list = ((android.app.AlertDialog) dialog2).getListView();
					list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
				} else if (dialog2 instanceof android.app.AlertDialog) {
					int[] buttons = {android.app.AlertDialog.BUTTON_POSITIVE, android.app.AlertDialog.BUTTON_NEGATIVE, android.app.AlertDialog.BUTTON_NEUTRAL};
					((android.app.AlertDialog) dialog2).getButton(buttons[which - 1]).performClick();
				}
				break;
			}
			case "back":
				app.current.onBackPressed();
				break;
			case "shot":
				shot();
				break;
			case "reply":
				DealerServer.start().reply("" + StaticConfig.LOGGED_PHONE_NUMBER, words[1].equals("ceo") ? -1 : -2, words[2]);
				break;
			default:
				System.out.println(HELP);
		}
	}

	/** The view of that id name in the dialog on top, or else on the screen. */
	private View find(String idName) {
		Context context = app.current;
		int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		if (view == null) {
			view = app.current.findViewById(id);
		}
		if (view == null) {
			throw new IllegalArgumentException("no view " + idName + " on this screen");
		}
		return view;
	}

	/** Prints the shown texts and fields, with their id names. */
	private static void show(View view, String prefix) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView && (((TextView) view).getText().length() > 0 || view instanceof EditText)) {
			System.out.println(prefix + (name.isEmpty() ? "" : name + ": ") + ((TextView) view).getText());
		} else if (view instanceof AdapterView) {
			System.out.println(prefix + name + ": a list of " + ((AdapterView<?>) view).getCount() + " rows");
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				show(((ViewGroup) view).getChildAt(i), prefix);
			}
		}
	}

	private void shot() throws IOException {
		View view = app.current.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File png = new File("target/app-start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The app shows " + app.current.getClass().getSimpleName() + ": " + png);
	}
}
