package config;

import com.valtevex.modihyundai.R;

import entity.MyCar;
import fragment.AboutDealerFragment;
import fragment.AboutFragment;
import fragment.AccidentHomeFragment;
import fragment.EnquiryFragment;
import fragment.HotlinesFragment;
import fragment.MessagesHomeFragment;
import fragment.MyCarBaseFragment;
import fragment.OffersListFragment;
import fragment.RewardHistoryFragment;
import fragment.ServiceBaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * State shared by the screens and the background service, and the app's fixed tables: tabs,
 * launchers, locator options, enquiry types and hotline icons.
 */
public class StaticConfig {

	/** Logged-in mobile number, the key of the user_details row; 0 when nobody is logged in. */
	public static long LOGGED_PHONE_NUMBER = 0;

	/* Values typed on the login screens and handed from one step to the next */
	public static String FIELD_LOGIN_NUMBER = "";
	public static String FIELD_LOGIN_OTP = "";
	public static String FIELD_REF_CODE = "";
	public static boolean OTP_PROGRESS_BAR_RUNNING = false;
	/** Path of the live-quote photo being taken or picked. */
	public static String FIELD_QUOTE_PHOTO_ATTEMPT_PATH = "";
	/** Subject of the inbox message being answered in the CEO chat. */
	public static String FIELD_OWN_MESSAGE_REPLY_TO_CEO = "";

	/* Cars: the current one, all of them and their "model, reg_num" labels at the same index */
	public static MyCar myCar = new MyCar();
	public static final ArrayList<MyCar> myCarList = new ArrayList<MyCar>();
	public static final ArrayList<String> myCarListNames = new ArrayList<String>();
	/**
	 * Index of the current car, shared by myCarList and myCarListNames. MainActivity restores it
	 * at start from the last visited position.
	 */
	public static int position = 0;
	/** Car count at the last car data notification. */
	public static int TOTAL_NUMBER_OF_CARS = 0;

	/* Names of the locations where each feature is offered, filled by ServiceLocations */
	public static String[] LOCS_CHAT_ADVISOR;
	public static String[] LOCS_CHAT_CEO;
	public static String[] LOCS_ENQUIRY;
	public static String[] LOCS_PAYMENT;
	public static String[] LOCS_SERVICE_STATIONS;
	public static String[] LOCS_TEST_DRIVE;

	public static String[] ENQUIRY_TYPE_LIST = { "Service", "New Car", "Insurance", "Accessories" };

	/** Locator choices by the key the locator picker sends back. */
	public static final HashMap<Integer, String> LOCATOR_OPTIONS = new HashMap<Integer, String>();
	static {
		// The keys, not map positions, are what the locator picker sends back and MainActivity
		// parses.
		LOCATOR_OPTIONS.put(1, "Service Station");
		LOCATOR_OPTIONS.put(2, "Petrol Pump");
		LOCATOR_OPTIONS.put(3, "Police Station");
	}

	public static String[] getLocatorList() {
		return LOCATOR_OPTIONS.values().toArray(new String[LOCATOR_OPTIONS.size()]);
	}

	/* Hotlines: set once they are fetched, with the numbers of each purpose */
	public static boolean HOTLINE_FETCHED = false;
	public static final ArrayList<ConfigInfo.Hotline.GroupEntity> SERVICE_HOTLINE_SELECTOR = new ArrayList<ConfigInfo.Hotline.GroupEntity>();
	public static final ArrayList<ConfigInfo.Hotline.GroupEntity> INSURANCE_HOTLINE_SELECTOR = new ArrayList<ConfigInfo.Hotline.GroupEntity>();
	public static final ArrayList<ConfigInfo.Hotline.GroupEntity> PUC_HOTLINE_SELECTOR = new ArrayList<ConfigInfo.Hotline.GroupEntity>();
	public static final ArrayList<ConfigInfo.Hotline.GroupEntity> ONROAD_SERVICE_SELECTOR = new ArrayList<ConfigInfo.Hotline.GroupEntity>();
	public static final ArrayList<ConfigInfo.Hotline.GroupEntity> TOWING_SELECTOR = new ArrayList<ConfigInfo.Hotline.GroupEntity>();
	/** Number groups of the departments shown as hotline buttons. */
	public static final ArrayList<ArrayList<ConfigInfo.Hotline.GroupEntity>> masterHotlineSelector = new ArrayList<ArrayList<ConfigInfo.Hotline.GroupEntity>>();
	public static int masterHotlineSelectorSize = 0;
	/**
	 * One entry per hotline button. Positions from getHotlineAtPosition index this list.
	 */
	public static final ArrayList<ConfigInfo.Hotline> _hotlinesButtonInfoList = new ArrayList<ConfigInfo.Hotline>();
	/** Hotline button icon of each department, at index department id - 1. */
	public static final List<Integer> _hotlinesIconsList = Arrays.asList(R.drawable.offers, R.drawable.rewards,
			R.drawable.services, R.drawable.contact_us, R.drawable.profile, R.drawable.mycar, R.drawable.you,
			R.drawable.enquiry, R.drawable.goahead, R.drawable.inbox, R.drawable.phone_icon_small,
			R.drawable.accident, R.drawable.hotlines);

	/**
	 * Valid positions for getHotlineAtPosition are 0 to this count minus one.
	 */
	public static int getHotlinesCount() {
		return _hotlinesButtonInfoList.size();
	}

	public static ConfigInfo.Hotline getHotlineAtPosition(int position) {
		return _hotlinesButtonInfoList.get(position);
	}

	/**
	 * The dealer API's credentials as a query fragment, appended to the API URLs after "?" or "&".
	 * It is a setting: the system property "dealer.cms.pass" replaces the default.
	 */
	public static String getCMSPass() {
		// The property is read on every call, so a value set at run time takes effect for the next
		// API URL without a restart.
		return System.getProperty("dealer.cms.pass", "cms_user=dealerapp&cms_key=ab12cd34");
	}

	/* Tabs of ContentWithTabsActivity */
	private static final ConfigInfo.Tab[] TABS = {
			new ConfigInfo.Tab("My Car", "mycar", R.drawable.mycar, MyCarBaseFragment.class),
			new ConfigInfo.Tab("Service", "service", R.drawable.services, ServiceBaseFragment.class),
			new ConfigInfo.Tab("Messages", "messages", R.drawable.messages, MessagesHomeFragment.class),
			new ConfigInfo.Tab("Offers", "offers", R.drawable.offers, OffersListFragment.class),
			new ConfigInfo.Tab("Accident", "accident", R.drawable.accident, AccidentHomeFragment.class) };

	/**
	 * Tab positions are TABS indexes: 0 mycar, 1 service, 2 messages, 3 offers, 4 accident.
	 * LAUNCH_TAB launchers hold these numbers, so reordering TABS means updating LAUNCHERS too.
	 */
	public static int getTabCount() {
		return TABS.length;
	}

	public static ConfigInfo.Tab getTabInfoAtPosition(int position) {
		// Throws for a position outside 0 to 4, including the -1 from getTabPositionFromName.
		return TABS[position];
	}

	/** Index of the tab of that name, or -1. */
	public static int getTabPositionFromName(String tabName) {
		for (int i = 0; i < TABS.length; i++) {
			// The match ignores case, so "MyCar" gives 0.
			if (TABS[i].getTabName().equalsIgnoreCase(tabName)) {
				return i;
			}
		}
		return -1;
	}

	/** The home screen's launchers. */
	public static final ArrayList<ConfigInfo.Launcher> LAUNCHERS = new ArrayList<ConfigInfo.Launcher>(Arrays.asList(
			new ConfigInfo.Launcher("My Car", "mycar", R.drawable.mycar, ConfigInfo.Launcher.LAUNCH_TAB, 0),
			new ConfigInfo.Launcher("Book a Service", "service", R.drawable.services, ConfigInfo.Launcher.LAUNCH_TAB, 1),
			new ConfigInfo.Launcher("Messages", "messages", R.drawable.messages, ConfigInfo.Launcher.LAUNCH_TAB, 2),
			new ConfigInfo.Launcher("Offers", "offers", R.drawable.offers, ConfigInfo.Launcher.LAUNCH_TAB, 3),
			new ConfigInfo.Launcher("Accident Helper", "accident", R.drawable.accident, ConfigInfo.Launcher.LAUNCH_TAB, 4),
			new ConfigInfo.Launcher("Service History", "service_history", R.drawable.services, ConfigInfo.Launcher.LAUNCH_TAB, 0, MyCarBaseFragment.REDIRECT_TO_SERVICE_HISTORY),
			new ConfigInfo.Launcher("Insurance", "insurance", R.drawable.mycar, ConfigInfo.Launcher.LAUNCH_TAB, 0, MyCarBaseFragment.REDIRECT_TO_DOCUMENT_INSURANCE),
			new ConfigInfo.Launcher("PUC", "puc", R.drawable.mycar, ConfigInfo.Launcher.LAUNCH_TAB, 0, MyCarBaseFragment.REDIRECT_TO_DOCUMENT_PUC),
			new ConfigInfo.Launcher("Hotlines", "hotlines", R.drawable.hotlines, ConfigInfo.Launcher.LAUNCH_FRAGMENT, HotlinesFragment.class),
			new ConfigInfo.Launcher("Enquiry", "enquiry", R.drawable.enquiry, ConfigInfo.Launcher.LAUNCH_FRAGMENT, EnquiryFragment.class),
			new ConfigInfo.Launcher("Rewards", "rewards", R.drawable.rewards, ConfigInfo.Launcher.LAUNCH_FRAGMENT, RewardHistoryFragment.class),
			new ConfigInfo.Launcher("About", "about", R.drawable.about, ConfigInfo.Launcher.LAUNCH_FRAGMENT, AboutFragment.class),
			new ConfigInfo.Launcher("Contact Us", "contact_us", R.drawable.contact_us, ConfigInfo.Launcher.LAUNCH_FRAGMENT, AboutDealerFragment.class),
			new ConfigInfo.Launcher("Locate", "locate", R.drawable.locate, ConfigInfo.Launcher.LAUNCH_LOCATE),
			new ConfigInfo.Launcher("My Profile", "profile", R.drawable.profile, ConfigInfo.Launcher.LAUNCH_PROFILE)));

}
