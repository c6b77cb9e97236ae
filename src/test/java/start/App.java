package start;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.EditText;

import com.valtevex.modihyundai.R;

import activity.ContentWithTabsActivity;
import activity.LoginActivityOld;
import config.StaticConfig;
import db.CarDetailsDatasource;
import db.UserDetailsDataSource;
import entity.MyCar;
import service.BackgroundService;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would: an activity that finishes in onCreate goes no further, the
 * activities and services that the app starts or stops are started or stopped, and the replies of its
 * background requests are handed to the main thread before anyone looks.
 */
public class App {
	/**
	 * The activity on screen: the top of screens, or the one left showing after a screen finished
	 * in onCreate.
	 */
	public Activity current;
	private ActivityController<? extends Activity> currentController;
	/** The started screens, the top one first, as Android's back stack holds them. */
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();
	/** The intents for outside apps (a dialer, a map, the camera) that the app started, oldest first. */
	public final List<Intent> outside = new ArrayList<Intent>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * Grows with every start command, so each one gets its own id, as Android gives.
	 */
	private int startId;

	/** A fresh app process: the app's static state as it is when the process starts. */
	public App() {
		// Statics outlive a test in the same class loader, so these are cleared as a new process
		// would have them.
		StaticConfig.LOGGED_PHONE_NUMBER = 0;
		StaticConfig.FIELD_LOGIN_NUMBER = "";
		StaticConfig.position = 0;
		StaticConfig.TOTAL_NUMBER_OF_CARS = 0;
		StaticConfig.myCar = new MyCar();
		StaticConfig.myCarList.clear();
		StaticConfig.myCarListNames.clear();
		StaticConfig.LOCS_SERVICE_STATIONS = StaticConfig.LOCS_ENQUIRY = StaticConfig.LOCS_CHAT_CEO = StaticConfig.LOCS_CHAT_ADVISOR = null;
		StaticConfig.HOTLINE_FETCHED = false;
		StaticConfig.masterHotlineSelector.clear();
		StaticConfig._hotlinesButtonInfoList.clear();
		for (List<?> numbers : Arrays.asList(StaticConfig.SERVICE_HOTLINE_SELECTOR, StaticConfig.INSURANCE_HOTLINE_SELECTOR,
				StaticConfig.PUC_HOTLINE_SELECTOR, StaticConfig.ONROAD_SERVICE_SELECTOR, StaticConfig.TOWING_SELECTOR)) {
			numbers.clear();
		}
		BackgroundService.unsetChatRoleObserver();
		BackgroundService.setInboxMessageRoleObserver(false);
		BackgroundService.setRewardHistoryRoleObserver(false);
	}

	public <T extends Activity> T start(Class<T> type, Intent intent) {
		// a phone with a camera, a media store and contacts
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		Robolectric.buildContentProvider(DeviceMediaStore.class).create(media);
		ProviderInfo contacts = new ProviderInfo();
		contacts.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(DeviceContacts.class).create(contacts);
		// As on Android, the screen beneath is paused before the new one is created.
		ActivityController<? extends Activity> below = screens.peek();
		if (below != null) {
			below.pause();
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
		current = controller.get();
		if (controller.get().isFinishing()) {
			// finished in onCreate: it goes, and the screen beneath goes on
			controller.destroy();
			if (below != null) {
				below.resume();
				current = below.get();
			}
		} else {
			// The screen beneath is stopped only once the new one is visible.
			controller.start().postCreate(null).resume().visible();
			if (below != null) {
				below.stop();
			}
			screens.push(controller);
			currentController = controller;
		}
		settle();
		// The created activity is returned even when it finished, so the caller can check what it
		// did.
		return controller.get();
	}

	/** True when no started screen is left: the app has closed. */
	public boolean closed() {
		return screens.isEmpty();
	}

	/**
	 * Stops and starts the services that the app asked for, then starts the activity that it asked
	 * for, if any; false when there is none.
	 */
	@SuppressWarnings("unchecked")
	public boolean follow() {
		Application app = RuntimeEnvironment.getApplication();
		Intent service;
		// Stops are handled before starts, whatever order they came in, so a service stopped and
		// started in one batch comes back as a new instance.
		while ((service = shadowOf(app).getNextStoppedService()) != null) {
			stop(service.getComponent().getClassName());
		}
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			String name = service.getComponent().getClassName();
			// A running service gets only onStartCommand, with no second onCreate.
			if (services.containsKey(name)) {
				services.get(name).get().onStartCommand(service, 0, ++startId);
			} else {
				try {
					services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), service)
							.create().startCommand(0, ++startId));
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		Intent next;
		// an intent without a class is for an outside app (a dialer, a map, the camera)
		while ((next = shadowOf(app).getNextStartedActivity()) != null && next.getComponent() == null) {
			outside.add(next);
		}
		if (next != null) {
			// The screens are marked finished before the new one starts, so the sweep below
			// removes them.
			if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				clearTop(next.getComponent().getClassName());
			}
			try {
				start((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		// the screens that finished go; when the top one did, the one beneath comes back
		ActivityController<? extends Activity> top = screens.peek();
		for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext();) {
			ActivityController<? extends Activity> screen = it.next();
			if (screen.get().isFinishing()) {
				it.remove();
				(screen == top ? screen.pause().stop() : screen).destroy();
			}
		}
		if (top == screens.peek()) {
			return next != null;
		}
		if (!screens.isEmpty()) {
			// The uncovered screen comes back from stopped: restart, start, resume.
			currentController = screens.peek().restart().start().resume();
			current = currentController.get();
		}
		// The screens changed, so the caller should call follow again.
		return true;
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP: when a screen of that class is started, the screens above it finish, and
	 * it does too (its launch mode is the standard one), so the new one takes its place.
	 */
	private void clearTop(String className) {
		// Screens are walked from the top, so the topmost match is taken. Everything down to and
		// including it finishes; with no match, nothing does.
		for (ActivityController<? extends Activity> screen : screens) {
			if (screen.get().getClass().getName().equals(className)) {
				for (ActivityController<? extends Activity> above : screens) {
					above.get().finish();
					if (above == screen) {
						return;
					}
				}
			}
		}
	}

	/** Opens a tab of ContentWithTabsActivity with its redirect code, as a launcher or a notification does. */
	public ContentWithTabsActivity openTab(String tabName, int redirect) {
		return start(ContentWithTabsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContentWithTabsActivity.class)
				.putExtra(ContentWithTabsActivity.EXTRA_TAB_INDEX_KEY, StaticConfig.getTabPositionFromName(tabName))
				.putExtra(ContentWithTabsActivity.EXTRA_TAB_FRAGMENT_INIT_EXTRA_KEY, redirect));
	}

	/** Asks for another pass of the background sync now, as an open chat, inbox or rewards screen does. */
	public void sync() {
		// DELAY_EXPRESS asks the running service for a pass now rather than at its usual interval.
		RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), BackgroundService.class)
				.putExtra(BackgroundService.INTENT_EXTRA_NEW_DELAY_KEY, BackgroundService.DELAY_EXPRESS));
		follow();
	}

	/**
	 * An outside app (the camera, the gallery, the contacts) that the current screen started for
	 * a result returns it: the screen is stopped meanwhile, gets the result, and resumes.
	 */
	public void returnResult(Intent request, int resultCode, Intent data) {
		// The screen is stopped while the other app shows, and gets the result before it resumes.
		currentController.pause().stop();
		shadowOf(current).receiveResult(request, resultCode, data);
		currentController.restart().start().resume();
		settle();
	}

	/** Logs in without a password (LoginActivityOld), then waits for the dealer's car data. */
	public void signIn(String phone) throws Exception {
		start(LoginActivityOld.class, null);
		((EditText) current.findViewById(R.id.login_mobile_no)).setText(phone);
		current.findViewById(R.id.login_submit).performClick();
		// This repeats while the login keeps starting activities, settling after each.
		while (follow()) {
			settle();
		}
		final Activity home = current;
		// The sync ends either with cars stored or with a message text from the server for the
		// number.
		waitUntil(() -> new CarDetailsDatasource(home).getCarList() > 0 || !new UserDetailsDataSource(home).getJsonText().isEmpty());
	}

	/** What the dealer's server answers to a GET of that API call, for checks of what it keeps. */
	public static String askDealer(String call) throws Exception {
		// The pass is joined with "&", so call must already hold a "?" query.
		URL url = new URL("https://api.portal.example/dealer/apis/v2/" + call + "&" + StaticConfig.getCMSPass());
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Stops every running service and waits for the background sync's thread to end. */
	public void stopServices() {
		// Copied to an array first, because stop removes entries from the map.
		for (String name : services.keySet().toArray(new String[0])) {
			stop(name);
		}
	}

	private void stop(String name) {
		ServiceController<? extends Service> controller = services.remove(name);
		if (controller != null) {
			controller.destroy();
		}
		// The stopped service's thread ends at its next wake-up; wake it until it has.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// interrupt() cuts the thread's wait short; joining for 100 ms at a time repeats until
			// it is gone.
			while (thread.getName().equals("UpdaterService-Updater") && thread.isAlive()) {
				thread.interrupt();
				try {
					thread.join(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** Waits, up to 30 s, until the background sync has done what the test waits for. */
	public static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// At most 300 rounds of a 100 ms sleep plus a settle. The last check after the loop
		// decides.
		for (int i = 0; i < 300 && !done.call(); i++) {
			settle();
			Thread.sleep(100);
		}
		if (!done.call()) {
			throw new AssertionError("the background sync did not get there");
		}
	}

	/** Waits until the background requests have answered and the main thread has handled them. */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int quiet = 0;
		// Busy means tasks running or queued in the AsyncTask pool, or main-thread work pending.
		// Three quiet rounds in a row count as settled, and any busy round starts the count again.
		// The 400 rounds cap the wait near 10 s of sleep, after which it returns without failing.
		for (int i = 0; i < 400 && quiet < 3; i++) {
			// the phone's clock goes on as real time does, so animations and delayed steps end
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
					|| !shadowOf(Looper.getMainLooper()).isIdle();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
