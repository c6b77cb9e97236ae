/*
 * Robolectric tests of the My Car tab, run under WithDealerServer, that sign a number in, open the
 * "mycar" tab through App and drive it by clicks, the spinner and dialogs. They then check three
 * things: the views, the current car in StaticConfig and the local data sources, and what the
 * dealer reports through App.askDealer. Each test opens the tab before it uses text, tap or
 * content, because those helpers read the activity that the last openMyCar call stored in tabs.
 * Every click that starts work is followed by App.settle before its results are checked.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import activity.ContentWithTabsActivity;
import config.StaticConfig;
import db.CarDetailsDatasource;
import db.UserDetailsDataSource;
import start.App;
import start.WithDealerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(WithDealerServer.class)
public class MyCarTest {
	/**
	 * JUnit builds a new instance for each test, so every test gets its own App and tearDown stops
	 * that App's services.
	 */
	private final App app = new App();
	private Context context;
	/**
	 * Null until openMyCar runs; reopening the tab replaces it, so later lookups act on the newest
	 * activity.
	 */
	private ContentWithTabsActivity tabs;

	@Before
	public void setUp() {
		// The data sources built from this context read the same stores the screen writes, so
		// tests can check what was saved.
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Runs after every test, also one that failed, so stopServices is called once for each
		// App.
		app.stopServices();
	}

	/**
	 * Tests pass either 0 or a MyCarBaseFragment REDIRECT_ constant, which picks the screen the
	 * tab opens on.
	 */
	private void openMyCar(int redirect) {
		tabs = app.openTab("mycar", redirect);
	}

	/**
	 * The cast fails if the view with that id is not a TextView, and the call fails if the id is
	 * not in the current layout.
	 */
	private String text(int id) {
		return ((TextView) tabs.findViewById(id)).getText().toString();
	}

	private void tap(int id) {
		tabs.findViewById(id).performClick();
		App.settle();
	}

	/**
	 * Returns Object so that callers can test the type with instanceof or cast to the support
	 * Fragment they expect.
	 */
	private Object content() {
		return tabs.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/**
	 * findViewById returns the first match in the tree, so searching inside holder gets the child
	 * of that holder rather than an earlier view with the same id.
	 */
	private static String holderText(View root, int holder, int id) {
		return ((TextView) root.findViewById(holder).findViewById(id)).getText().toString();
	}

	@Test
	public void myCarShowsTheCurrentCarAndTheSpinnerSwitchesIt() throws Exception {
		app.signIn("9811111111");
		openMyCar(0);
		assertEquals("My Car", text(R.id.titleText));
		assertEquals("Alcazar Signature", text(R.id.mycar_name));
		assertEquals("Ravi Kumar", text(R.id.owner_name));
		assertEquals("MH12GH3456", text(R.id.reg_num));
		assertEquals("Nov 11, 2027", holderText(tabs.getWindow().getDecorView(), R.id.insurance_holder, R.id.date_tv));

		((Spinner) tabs.findViewById(R.id.car_list)).setSelection(1);
		App.settle();
		assertEquals(302, StaticConfig.myCar.getCarId());
		assertEquals("Exter SX", text(R.id.mycar_name));
		assertEquals(1, new UserDetailsDataSource(context).getLastVisitedCarPosition());
	}

	@Test
	public void anEditIsKeptByTheDealerAndStored() throws Exception {
		app.signIn("9822222222");
		openMyCar(0);
		tap(R.id.edit);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_car_name)).setText("");
		dialog.findViewById(R.id.submit_edit_data).performClick();
		assertEquals("Please enter your car model name!", ShadowToast.getTextOfLatestToast());

		((EditText) dialog.findViewById(R.id.edit_car_name)).setText("Venue SX(O)");
		((EditText) dialog.findViewById(R.id.edit_reg_no)).setText("mh14 lm 9999");
		dialog.findViewById(R.id.submit_edit_data).performClick();
		App.settle();
		assertEquals("Your car details have been updated.", ShadowToast.getTextOfLatestToast());
		assertEquals("Venue SX(O)", text(R.id.mycar_name));
		assertEquals("MH14LM9999", StaticConfig.myCar.getReg_num());
		// The dealer's buffered record must hold the new model and the normalised number next to
		// each other, in that order.
		assertTrue(App.askDealer("appbuffer?phone=9822222222").contains("\"model\":\"Venue SX(O)\",\"reg_num\":\"MH14LM9999\""));

		// The dealer has dropped the car: the next edit is refused, and nothing says it was updated.
		App.askDealer("deletecar?phone=9822222222&car_id=" + StaticConfig.myCar.getCarId());
		// The car is already gone at the dealer, so this submit is answered with a refusal rather
		// than an update.
		tap(R.id.edit);
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.submit_edit_data).performClick();
		App.settle();
		assertEquals("No such car is registered with your number.", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowToast.showedToast("Car" + StaticConfig.myCar.getCarId() + "Updated Successfully"));
	}

	@Test
	public void deletingTheLastCarLeavesTheNoDataView() throws Exception {
		app.signIn("9833333333");
		openMyCar(0);
		tap(R.id.delete_car);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.settle();
		assertTrue(ShadowToast.showedToast("Your car has been removed."));
		assertEquals(0, new CarDetailsDatasource(context).getCarList());
		// Removing the only car must switch the screen to the no-data holder.
		assertTrue(tabs.findViewById(R.id.mycar_nodata_holder).isShown());
		assertFalse(App.askDealer("appbuffer?phone=9833333333").contains("MH15NP3344"));
	}

	@Test
	public void anAddedCarIsListedAndSelectedUnlessItsNumberIsStored() throws Exception {
		app.signIn("9844444444");
		openMyCar(0);
		tap(R.id.fab);
		// The add-car form opens in fragment_container, so its fields are found inside that
		// fragment's view.
		View add = ((android.support.v4.app.Fragment) content()).getView();
		((EditText) add.findViewById(R.id.addcar_edtcarname)).setText("Creta N Line");
		((EditText) add.findViewById(R.id.addcar_edtownername)).setText("Meera Joshi");
		((EditText) add.findViewById(R.id.addcar_edtregnumber)).setText("MH16QR5566");
		add.findViewById(R.id.addcar_tvsubmit_button).performClick();
		// The number typed first is already stored for this user, so the form refuses it and stays
		// open.
		assertEquals("Car with same registration no. exists!", ShadowToast.getTextOfLatestToast());

		((EditText) add.findViewById(R.id.addcar_edtregnumber)).setText("mh16 zz 0001");
		add.findViewById(R.id.addcar_tvsubmit_button).performClick();
		App.settle();
		assertEquals("Car Added Successfully", ShadowToast.getTextOfLatestToast());
		// The user had one car; after the add, the list holds two and the new car is the current
		// one.
		assertEquals(2, StaticConfig.myCarList.size());
		assertEquals("MH16ZZ0001", StaticConfig.myCar.getReg_num());
		assertEquals("Creta N Line", text(R.id.mycar_name));
		assertTrue(App.askDealer("appbuffer?phone=9844444444").contains("\"car_id\":\"" + StaticConfig.myCar.getCarId() + "\",\"model\":\"Creta N Line\""));
	}

	@Test
	public void theManualFormAddsACarForANumberNotOnFile() throws Exception {
		// This number has no car on file, so the tab shows the manual form directly, not inside a
		// dialog.
		app.signIn("9855555555");
		openMyCar(0);
		((EditText) tabs.findViewById(R.id.edit_car_name)).setText("Grand i10");
		((EditText) tabs.findViewById(R.id.edit_owner_name)).setText("Kiran Shah");
		((EditText) tabs.findViewById(R.id.edit_reg_no)).setText("GJ01AA1111");
		tap(R.id.submit_edit_data);
		assertEquals("Car Added Successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("Grand i10", text(R.id.mycar_name));
		assertTrue(App.askDealer("appbuffer?phone=9855555555").contains("GJ01AA1111"));
	}

	@Test
	public void aPhotoFromTheCameraIsKeptThroughTheDealersNextCarData() throws Exception {
		app.signIn("9811111111");
		openMyCar(0);
		tap(R.id.mycar_pic);
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		// Row 0 of the chooser starts the camera; the started intent is kept so that its result
		// can be delivered.
		chooser.getListView().performItemClick(null, 0, 0);
		Intent camera = shadowOf(tabs).getNextStartedActivityForResult().intent;
		// The test writes a small PNG to the path the app expects the camera to fill, then returns
		// RESULT_OK with no data intent.
		String photo = new CarDetailsDatasource(context).getPhotoAttemptPath();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(tabs).receiveResult(camera, android.app.Activity.RESULT_OK, null);
		App.settle();
		assertEquals(photo, new CarDetailsDatasource(context).getPhotoPath());
		assertEquals(View.GONE, tabs.findViewById(R.id.mycar_click_pic_icon).getVisibility());

		// The other car changes at the dealer; the next car data keeps this car's photo.
		App.askDealer("datesrecord?phone=9811111111&car_id=302&date_serv=01-09-2027&date_insu=09-01-2028&date_puc=14-02-2027&insurance_provider=x&service_provider=y");
		// A random_hour of 0 in the user row is set before app.sync; the wait then lasts until car
		// 302 holds the date the dealer now has.
		ContentValues due = new ContentValues();
		due.put("random_hour", 0);
		new UserDetailsDataSource(context).updateUserDetails(due);
		app.sync();
		App.waitUntil(() -> "01-09-2027".equals(new CarDetailsDatasource(context).getNextServiceDate(302)));
		// The sync rewrote the other car's data, but this car's stored photo path must not change.
		assertEquals(photo, new CarDetailsDatasource(context).getPhotoPath());

		// A gallery app whose pictures no provider here answers for leaves the photo as it is.
		tap(R.id.take_photo);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		Intent gallery = shadowOf(tabs).getNextStartedActivityForResult().intent;
		shadowOf(tabs).receiveResult(gallery, android.app.Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://com.example.cloudphotos/photo/7")));
		App.settle();
		assertEquals(photo, new CarDetailsDatasource(context).getPhotoPath());
	}

	@Test
	public void insurancePapersGetTheDateSetWhichIsStoredSentAndShown() throws Exception {
		app.signIn("9123456780");
		openMyCar(0);
		tap(R.id.insurance_holder);
		assertTrue(content() instanceof MyCarDocumentsFragment);
		tap(R.id.doc_set_date);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 7 is stored as "08" in the day-month-year text
		// of car 201.
		picker.updateDate(2031, 7, 5);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		App.settle();
		assertEquals("05-08-2031", new CarDetailsDatasource(context).getInsuranceExpiry(201));
		assertEquals("Expires on: Aug 05, 2031", text(R.id.doc_expiry_date));
		assertEquals("Details Updated Successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(App.askDealer("appbuffer?phone=9123456780").contains("\"insurance_expiry\":\"05-08-2031\""));
		// Going back to My Car must show the new expiry in the insurance holder.
		tabs.onBackPressed();
		App.settle();
		assertEquals("Aug 05, 2031", holderText(tabs.getWindow().getDecorView(), R.id.insurance_holder, R.id.date_tv));

		// Opening with the PUC redirect goes straight to the PUC papers screen.
		openMyCar(MyCarBaseFragment.REDIRECT_TO_DOCUMENT_PUC);
		assertEquals("PUC Papers", text(R.id.titleText));
	}

	@Test
	public void serviceHistoryListsTheCurrentCarsVisits() throws Exception {
		app.signIn("9811111111");
		openMyCar(0);
		tap(R.id.view_history);
		assertTrue(content() instanceof ServiceHistoryFragment);
		// The summary line and the adapter must agree on two visits for the current car.
		assertEquals("Serviced 2 times", text(R.id.frag_list_extra));
		assertEquals(2, ((ListView) tabs.findViewById(R.id.list)).getAdapter().getCount());

		// The service-history redirect opens the same fragment without the tap.
		openMyCar(MyCarBaseFragment.REDIRECT_TO_SERVICE_HISTORY);
		assertTrue(content() instanceof ServiceHistoryFragment);
	}
}
