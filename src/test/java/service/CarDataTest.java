/*
 * Logs in through LoginTest.logIn against the dealer test server and checks what the background
 * sync stores for two phone numbers. The known number ends up with one car, one service history
 * row, a "MyCarData" notification and a latest version of "2". The unknown number gets the "No
 * details found" reply, no cars, and the no-data state of the tabs screen. tearDown stops the
 * services and their sync thread, so one test's sync cannot run into the next.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import activity.ContentWithTabsActivity;
import config.StaticConfig;
import db.CarDetailsDatasource;
import db.ServiceHistoryDataSource;
import db.UserDetailsDataSource;
import fragment.LoginTest;
import start.App;
import start.WithDealerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(WithDealerServer.class)
public class CarDataTest {
	/**
	 * JUnit makes one instance per test, and constructing App resets StaticConfig's shared fields,
	 * so each test starts from a fresh-process state.
	 */
	private final App app = new App();
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		app.stopServices();
	}

	@Test
	public void aNumberOnFileGetsItsCarsAndHistoryAfterLogin() throws Exception {
		LoginTest.logIn(app, "9123456780");
		// The car list arrives from the background sync after logIn returns, so the test polls for
		// it, for up to 30 s.
		App.waitUntil(() -> new CarDetailsDatasource(context).getCarList() == 1);
		assertEquals("Verna SX", StaticConfig.myCar.getModelName());
		assertEquals("MH04EF9012", StaticConfig.myCar.getReg_num());
		// One service history row is expected for the car now in StaticConfig.myCar.
		assertEquals(1, new ServiceHistoryDataSource(context).getAllServiceHistoryOfTheCarId().getCount());
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by tag "MyCarData" with id 1.
		App.waitUntil(() -> shadowOf(notifications).getNotification("MyCarData", 1) != null);
		App.waitUntil(() -> "2".equals(new UserDetailsDataSource(context).getLatestVersion()));
	}

	@Test
	public void anUnknownNumberIsToldThatNoDataWasFound() throws Exception {
		LoginTest.logIn(app, "9333333333");
		App.waitUntil(() -> "No details found for the phone number.".equals(new UserDetailsDataSource(context).getJsonText()));
		// An unknown number stores no car rows at all.
		assertEquals(0, new CarDetailsDatasource(context).getCarList());
		// With no car stored, the tabs screen shows the "Data not found!" title and a visible
		// no-data holder.
		ContentWithTabsActivity myCar = app.start(ContentWithTabsActivity.class, null);
		assertEquals("Data not found!", ((TextView) myCar.findViewById(R.id.titleText)).getText().toString());
		assertTrue(myCar.findViewById(R.id.nodata_or_manual_form_holder).isShown());
	}
}
