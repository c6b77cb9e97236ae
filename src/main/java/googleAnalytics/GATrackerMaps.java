/*
 * Builds the Google Analytics hit maps the app sends, either as ready-made static maps for fixed
 * screens and buttons or through public factory methods for hits whose label, category or action
 * depends on runtime data. Each map comes from one of three private builders: getView makes an
 * app-view hit, and the two getEvent overloads make event hits, all setting the screen name in the
 * "&cd" field. Private string constants supply screen names, categories and actions. The hotline
 * label map turns hotline config names into readable labels. Every static map is built once at
 * class initialization, so field order matters where one initializer reads another field.
 */
package googleAnalytics;

import com.google.analytics.tracking.android.MapBuilder;

import config.ConfigInfo;

import java.util.HashMap;
import java.util.Map;

/** Class for all maps of events/views used for Google Analytics */
public class GATrackerMaps {
    /*
     * Screen names -
     * SCREEN_*
     */
    private static final String SCREEN_HOME =                "Home";
    /**
     * Nested screens use slash-separated paths, such as "My-Car/Report" under "My-Car". The same
     * string goes into the view hit for a screen and into the screen field of every event fired
     * from it, so renaming one changes both.
     */
    private static final String SCREEN_HOTLINES =            "Hotlines";
    private static final String SCREEN_MYCAR =               "My-Car";
    private static final String SCREEN_MYCAR_REPORT =        "My-Car/Report";
    private static final String SCREEN_INBOX =               "Messages";
    private static final String SCREEN_INBOX_DETAIL =        "Messages/Detail";
    /**
     * The CEO chat and live quote screens sit under the Messages path, beside the Messages/Home
     * screen whose events open them.
     */
    private static final String SCREEN_CEO_CHAT =            "Messages/CEO-Chat";
    private static final String SCREEN_LIVE_QUOTE =          "Messages/Live-Quote";
    private static final String SCREEN_MESSAGES_HOME =       "Messages/Home";
    private static final String SCREEN_SERVICE =             "Service";
    private static final String SCREEN_REWARD =              "Reward";
    private static final String SCREEN_PAYMENT =             "PayNow";
    /**
     * The accident flow has a home screen, three numbered critical steps and one non-critical
     * screen. Only the home screen and steps 1 and 2 have events here; step 3 and the non-critical
     * screen are tracked by their views alone.
     */
    private static final String SCREEN_ACCIDENT_HOME =       "Accident/Home";
    private static final String SCREEN_ACCIDENT_CRITICAL1 =  "Accident/Critical/1";
    private static final String SCREEN_ACCIDENT_CRITICAL2 =  "Accident/Critical/2";
    private static final String SCREEN_ACCIDENT_CRITICAL3 =  "Accident/Critical/3";
    private static final String SCREEN_ACCIDENT_NONCRITICAL ="Accident/Non-Critical";
    private static final String SCREEN_OFFERS =              "Offers";
    private static final String SCREEN_OFFERS_DETAIL =       "Offers/Detail";
    private static final String SCREEN_TOOLTIPS =            "Tooltips";
    private static final String SCREEN_TOOLTIPS_DETAIL =     "Tooltips/Detail";
    private static final String SCREEN_ABOUT =               "About";
    private static final String SCREEN_LOGIN =               "Login";
    private static final String SCREEN_LOGIN_EDIT =          "Login/EditData";
    private static final String SCREEN_ENQUIRY =             "Enquiry";
    private static final String SCREEN_CONTACT_US =          "Contact-us";
    private static final String SCREEN_PAYMENT_HISTORY =     "Payment-History";
    /**
     * The value is sent as written, so this lower-case form is what the add-car view and its
     * submit and cancel events report.
     */
    private static final String SCREEN_CAR_ADD =             "car-add";
    /**
     * The two document screens each have a view, a date-edit click, a view-document event and a
     * call event, all split by this screen name and its PUC counterpart.
     */
    private static final String SCREEN_MYCAR_DOCS_INSURANCE ="My-Car/Documents/Insurance";
    private static final String SCREEN_MYCAR_DOCS_PUC =      "My-Car/Documents/PUC";
    private static final String SCREEN_MYCAR_SERVICE_HISTORY="My-Car/Service-History";
    /**
     * Used only by VIEW_MYCAR_SEARCHING; no event in this class reports this screen.
     */
    private static final String SCREEN_MYCAR_SEARCHING =     "My-Car/Searching";

    /* Map for formatted Hotline labels */
    private static final Map<String, String> HOTLINE_LABELS_MAP = new HashMap<String, String>() {
        // HashMap is Serializable, so this anonymous subclass declares its own serialVersionUID.
        // The subclass lets the instance initializer below fill the map when the field is
        // initialized.
        private static final long serialVersionUID = 1L;
        {
            // Keys are hotline names as returned by ConfigInfo.Hotline.getName(), and values are
            // the labels sent in call events. getHotlineCallEvent falls back to the hotline's own
            // label for a name not listed, so a new config hotline needs an entry only when a
            // fixed label is wanted.
            put("hotline_accessories",      "Accessories");
            put("hotline_car_finance",      "Car Finance");
            put("hotline_customer_care",    "Customer Care");
            put("hotline_driving_school",   "Driving School");
            put("hotline_extended_warranty","Extended Warranty");
            put("hotline_mos",              "MOS");
            put("hotline_new_car",          "New Car");
            // This key lacks the hotline_ prefix the other keys share. Lookups are exact string
            // matches, both in getHotlineCallEvent and in the accident event that reads this key
            // directly.
            put("onroad_assistance",        "On-Road Assistance");
            put("hotline_renew_insurance",  "Insurance");
            put("hotline_renew_puc",        "PUC");
            // EVENT_SERVICE_BOOK_BY_CALL reads this entry, so a call booked from the Service
            // screen and a Hotlines call for this name share the label "Service Booking" and
            // differ only in the screen field.
            put("hotline_service",          "Service Booking");
            // EVENT_ACCIDENT2_CALL_TOWING reads this entry directly, and getHotlineCallEvent reads
            // it by name, so both report the same label.
            put("hotline_towing",           "Northgate Motors Towing");
            put("hotline_used_car",         "Used Car Sales");
        }
    };

    /**
     * Each VIEW_* map is built once here and the same instance is returned to every caller.
     * getView sets only the screen name on an app-view hit, so any two views differ in that field
     * alone.
     */
    public static final Map<String, String> VIEW_MYCAR =              getView(SCREEN_MYCAR);
    public static final Map<String, String> VIEW_MYCAR_REPORT =       getView(SCREEN_MYCAR_REPORT);
    public static final Map<String, String> VIEW_MYCAR_SEARCHING =       getView(SCREEN_MYCAR_SEARCHING);
    public static final Map<String, String> VIEW_MYCAR_DOCS_INSURANCE = getView(SCREEN_MYCAR_DOCS_INSURANCE);
    public static final Map<String, String> VIEW_MYCAR_DOCS_PUC =       getView(SCREEN_MYCAR_DOCS_PUC);
    public static final Map<String, String> VIEW_MYCAR_SERVICE_HISTORY= getView(SCREEN_MYCAR_SERVICE_HISTORY);
    public static final Map<String, String> VIEW_INBOX =              getView(SCREEN_INBOX);
    public static final Map<String, String> VIEW_INBOX_DETAIL =       getView(SCREEN_INBOX_DETAIL);
    public static final Map<String, String> VIEW_CEO_CHAT =           getView(SCREEN_CEO_CHAT);
    public static final Map<String, String> VIEW_LIVE_QUOTE =         getView(SCREEN_LIVE_QUOTE);
    public static final Map<String, String> VIEW_MESSAGES_HOME =      getView(SCREEN_MESSAGES_HOME);
    public static final Map<String, String> VIEW_SERVICE =            getView(SCREEN_SERVICE);
    /**
     * Uses the same screen name that getHotlineCallEvent sets on each hotline call event.
     */
    public static final Map<String, String> VIEW_HOTLINES =           getView(SCREEN_HOTLINES);
    public static final Map<String, String> VIEW_PAYMENT =            getView(SCREEN_PAYMENT);
    public static final Map<String, String> VIEW_ACCIDENT_HOME =      getView(SCREEN_ACCIDENT_HOME);
    public static final Map<String, String> VIEW_ACCIDENT_CRITICAL1 = getView(SCREEN_ACCIDENT_CRITICAL1);
    public static final Map<String, String> VIEW_ACCIDENT_CRITICAL2 = getView(SCREEN_ACCIDENT_CRITICAL2);
    public static final Map<String, String> VIEW_ACCIDENT_CRITICAL3 = getView(SCREEN_ACCIDENT_CRITICAL3);
    public static final Map<String, String> VIEW_ACCIDENT_NONCRITICAL = getView(SCREEN_ACCIDENT_NONCRITICAL);
    public static final Map<String, String> VIEW_OFFERS =             getView(SCREEN_OFFERS);
    public static final Map<String, String> VIEW_OFFERS_DETAIL =      getView(SCREEN_OFFERS_DETAIL);
    public static final Map<String, String> VIEW_TOOLTIPS =           getView(SCREEN_TOOLTIPS);
    public static final Map<String, String> VIEW_TOOLTIPS_DETAIL =    getView(SCREEN_TOOLTIPS_DETAIL);
    public static final Map<String, String> VIEW_ABOUT =              getView(SCREEN_ABOUT);
    public static final Map<String, String> VIEW_LOGIN =              getView(SCREEN_LOGIN);
    public static final Map<String, String> VIEW_LOGIN_EDIT =         getView(SCREEN_LOGIN_EDIT);
    public static final Map<String, String> VIEW_HOME =               getView(SCREEN_HOME);
    public static final Map<String, String> VIEW_REWARD =             getView(SCREEN_REWARD);
    public static final Map<String, String> VIEW_ENQUIRY =            getView(SCREEN_ENQUIRY);
    public static final Map<String, String> VIEW_CONTACT_US =         getView(SCREEN_CONTACT_US);
    public static final Map<String, String> VIEW_PAYMENT_HISTORY =    getView(SCREEN_PAYMENT_HISTORY);
    public static final Map<String, String> VIEW_CAR_ADD =            getView(SCREEN_CAR_ADD);

    /*
     * Category and Action names -
     * CATEGORY_*
     * ACTION_*
     */
    private static final String CATEGORY_MYCAR =
            "My Car Buttons";
    /**
     * Category and action strings are reused across many event maps below. ACTION_CLICK appears
     * under the My-Car, dates, messages, service, accident, launcher and dialog categories, so
     * only the category tells those clicks apart.
     */
    private static final String ACTION_CLICK =
            "Click";

    private static final String CATEGORY_ACCIDENT =
            "Accident Buttons";
    /**
     * ACTION_CALL is shared by accident, hotline, inbox and offer call events; the category
     * decides which group a call lands in.
     */
    private static final String ACTION_CALL =
            "Call";

    private static final String CATEGORY_SERVICE =
            "Service Buttons";
    private static final String ACTION_SUBMIT =
            "Submit";

    private static final String CATEGORY_HOTLINES =
            "Hotline Buttons";

    /**
     * Only the two view-document events on the document screens use this category and the
     * view-document action.
     */
    private static final String CATEGORY_MYCAR_DOCUMENTS =
            "My Car Documents";
    private static final String ACTION_VIEW_DOCUMENT =
            "View Document";

    private static final String CATEGORY_MESSAGES =
            "Message Events";
    /**
     * Sending a message and sending an enquiry have separate actions but share the messages
     * category, used by the CEO chat, live quote and enquiry screens.
     */
    private static final String ACTION_SEND =
            "Send Messsage";
    private static final String ACTION_ENQURY_SEND =
            "Send Enquiry";

    /**
     * Reminders serves as category for reminder views, background reminder notices, and inbox call
     * taps when getInboxCFAEvent is told the message is a call.
     */
    private static final String CATEGORY_REMINDER =
            "Reminders";
    private static final String ACTION_VIEW_REMINDER =
            "View Reminder";

    /**
     * getLaunchButtonEvent picks this or the launcher category from its isLaunchBar flag for the
     * same button label.
     */
    private static final String CATEGORY_MENU =
            "Menu Buttons";

    /**
     * Besides launch-bar buttons, this category covers the fixed Home screen clicks and the About
     * screen weblink.
     */
    private static final String CATEGORY_LAUNCHER =
            "Launcher Buttons";

    /**
     * Locator choices from the Home screen report under this category with action Choose. The
     * Service screen's workshop choice and the enquiry dialogs reuse the Choose action under other
     * categories.
     */
    private static final String CATEGORY_LOCATOR =
            "Locator Options";
    private static final String ACTION_CHOOSE =
            "Choose";

    private static final String CATEGORY_OFFERS =
            "Offer Events";
    /**
     * getInboxCFAEvent and getOffersCFAEvent map actionType 2 to this action and 3 to ACTION_RAF.
     * The About screen weblink event also uses ACTION_VISIT.
     */
    private static final String ACTION_VISIT =
            "Visit Weblink";
    private static final String ACTION_RAF=
            "Refer a Friend";

    private static final String CATEGORY_NOTIFICATION =
            "Notification Tapped";
    /**
     * Used only by getNotificationViewEvent, which ties every tapped notification to the Home
     * screen.
     */
    private static final String ACTION_VIEW_NOTIFICATION =
            "View Notification";

    private static final String CATEGORY_BACKGROUND =
            "Background Service";
    /**
     * ACTION_NOTIFY is paired with the background category for notifications and with the
     * reminders category for reminders, both without a screen name.
     */
    private static final String ACTION_NOTIFY =
            "Notification Created";
    /**
     * Used only by getBackgroundAPIEvent, with the label supplied by the caller.
     */
    private static final String ACTION_API_RESPONSE =
            "API Response";

    /**
     * Both login submit events use this category; the screen field separates first login from
     * editing the number.
     */
    private static final String CATEGORY_LOGIN=
            "Login";

    /**
     * The dialog category covers the two enquiry dialogs and the delete-car confirmation.
     */
    private static final String CATEGORY_DIALOG=
            "Dialog";
    private static final String CATEGORY_DATES=
            "Important Dates";
    /**
     * Setting a date uses this action, while merely tapping a date entry uses ACTION_CLICK, with
     * the same labels in both cases.
     */
    private static final String ACTION_SET_DATE=
            "Set Date";

    /** Event maps for EA */
    public static final Map<String, String> VIEW =                      getEvent("", "", "", "");
    /**
     * Each EVENT_* map is a single shared instance built at class load. The four arguments are
     * screen, category, action and label in that order, and this getEvent overload passes a null
     * value.
     */
    public static final Map<String, String> EVENT_EDIT_DATA =           getEvent(SCREEN_MYCAR, CATEGORY_MYCAR, ACTION_CLICK, "Edit Data");
    public static final Map<String, String> EVENT_EDIT_MOBILE_NUMBER =  getEvent(SCREEN_MYCAR, CATEGORY_MYCAR, ACTION_CLICK, "Edit Mobile Number");
    public static final Map<String, String> EVENT_CAR_VIEW_HISTORY =    getEvent(SCREEN_MYCAR, CATEGORY_MYCAR, ACTION_CLICK, "View Service History");
    public static final Map<String, String> EVENT_CAR_CLICK_PIC =       getEvent(SCREEN_MYCAR, CATEGORY_MYCAR, ACTION_CLICK, "Snap Car Photo");
    public static final Map<String, String> EVENT_CAR_SET_PIC =         getEvent(SCREEN_MYCAR, CATEGORY_MYCAR, ACTION_CLICK, "Set Car Photo");
    public static final Map<String, String> EVENT_CAR_SET_PIC_FROM_GALLERY = getEvent(SCREEN_MYCAR, CATEGORY_MYCAR, ACTION_CLICK, "Set Car Photo Gallery");
    /**
     * These date entries share the My-Car screen but use the dates category. The labels
     * "Insurance" and "PUC" recur with ACTION_SET_DATE below, so the action alone separates
     * opening a date from setting one.
     */
    public static final Map<String, String> EVENT_CAR_NEXT_SERVICE =    getEvent(SCREEN_MYCAR, CATEGORY_DATES, ACTION_CLICK, "Next Service");
    public static final Map<String, String> EVENT_CAR_INSURANCE =       getEvent(SCREEN_MYCAR, CATEGORY_DATES, ACTION_CLICK, "Insurance");
    public static final Map<String, String> EVENT_CAR_PUC =             getEvent(SCREEN_MYCAR, CATEGORY_DATES, ACTION_CLICK, "PUC");
    public static final Map<String, String> EVENT_CAR_INSURANCE_VIEW_DOC=getEvent(SCREEN_MYCAR, CATEGORY_DATES, ACTION_CLICK, "Open Insurance Document Screen");
    public static final Map<String, String> EVENT_CAR_PUC_VIEW_DOC=     getEvent(SCREEN_MYCAR, CATEGORY_DATES, ACTION_CLICK, "Open PUC Document Screen");
    public static final Map<String, String> EVENT_CAR_SET_DATE_INSURANCE=getEvent(SCREEN_MYCAR, CATEGORY_DATES, ACTION_SET_DATE, "Insurance");
    public static final Map<String, String> EVENT_CAR_SET_DATE_PUC=     getEvent(SCREEN_MYCAR, CATEGORY_DATES, ACTION_SET_DATE, "PUC");
    /**
     * Both report-screen submits share screen, category and action and differ only in the label,
     * "Create" versus "Edit".
     */
    public static final Map<String, String> EVENT_REPORT_PROBLEM_SUBMIT=getEvent(SCREEN_MYCAR_REPORT, CATEGORY_MYCAR, ACTION_SUBMIT, "Car Data Report - Create");
    public static final Map<String, String> EVENT_EDIT_DATA_SUBMIT=getEvent(SCREEN_MYCAR_REPORT, CATEGORY_MYCAR, ACTION_SUBMIT, "Car Data Report - Edit");
    /**
     * The document screens reuse the dates category and the "Insurance" and "PUC" labels, so these
     * events differ from the My-Car date clicks only in the screen field.
     */
    public static final Map<String, String> EVENT_CAR_DOCS_EDIT_DATE_INSURANCE=getEvent(SCREEN_MYCAR_DOCS_INSURANCE, CATEGORY_DATES, ACTION_CLICK, "Insurance");
    public static final Map<String, String> EVENT_CAR_DOCS_EDIT_DATE_PUC= getEvent(SCREEN_MYCAR_DOCS_PUC, CATEGORY_DATES, ACTION_CLICK, "PUC");
    public static final Map<String, String> EVENT_CAR_DOCS_INSURANCE_VIEW_DOC=getEvent(SCREEN_MYCAR_DOCS_INSURANCE, CATEGORY_MYCAR_DOCUMENTS, ACTION_VIEW_DOCUMENT, "View Insurance Document");
    public static final Map<String, String> EVENT_CAR_DOCS_PUC_VIEW_DOC=getEvent(SCREEN_MYCAR_DOCS_PUC, CATEGORY_MYCAR_DOCUMENTS, ACTION_VIEW_DOCUMENT, "View PUC Document");
    /**
     * Calls from the document screens go under the hotline category, as getHotlineCallEvent's
     * calls do, but with fixed labels and the document screen as the screen name.
     */
    public static final Map<String, String> EVENT_CAR_INSURANCE_CALL=   getEvent(SCREEN_MYCAR_DOCS_INSURANCE, CATEGORY_HOTLINES, ACTION_CALL, "Insurance");
    public static final Map<String, String> EVENT_CAR_PUC_CALL=         getEvent(SCREEN_MYCAR_DOCS_PUC, CATEGORY_HOTLINES, ACTION_CALL, "PUC");
    public static final Map<String, String> EVENT_DELETE_MESSAGE =      getEvent(SCREEN_INBOX_DETAIL, CATEGORY_MESSAGES, ACTION_CLICK, "Delete Message");
    public static final Map<String, String> EVENT_MSGHOME_OPEN_CEO_CHAT=getEvent(SCREEN_MESSAGES_HOME, CATEGORY_MESSAGES, ACTION_CLICK, "Open CEO Chat");
    public static final Map<String, String> EVENT_MSGHOME_OPEN_LIVE_QUOTE= getEvent(SCREEN_MESSAGES_HOME, CATEGORY_MESSAGES, ACTION_CLICK, "Open Live Quote");
    public static final Map<String, String> EVENT_MSGHOME_OPEN_INBOX=   getEvent(SCREEN_MESSAGES_HOME, CATEGORY_MESSAGES, ACTION_CLICK, "Open Inbox");
    public static final Map<String, String> EVENT_CEO_CHAT_SEND=        getEvent(SCREEN_CEO_CHAT, CATEGORY_MESSAGES, ACTION_SEND, "Feedback to CEO");
    public static final Map<String, String> EVENT_LIVE_QUOTE_SEND_TEXT= getEvent(SCREEN_LIVE_QUOTE, CATEGORY_MESSAGES, ACTION_SEND, "Message to Service Advisor");
    /**
     * Taking the damage photo is a click and sending it is a send, so the two steps of the live
     * quote photo flow report separately.
     */
    public static final Map<String, String> EVENT_LIVE_QUOTE_CLICK_SNAP=getEvent(SCREEN_LIVE_QUOTE, CATEGORY_MESSAGES, ACTION_CLICK, "Car Damage Photo");
    public static final Map<String, String> EVENT_LIVE_QUOTE_SEND_SNAP= getEvent(SCREEN_LIVE_QUOTE, CATEGORY_MESSAGES, ACTION_SEND, "Photo to Service Advisor");
    public static final Map<String, String> EVENT_SERVICE_BOOK_INAPP=  getEvent(SCREEN_SERVICE, CATEGORY_SERVICE, ACTION_SUBMIT, "In-App Book Service");
    /**
     * The label comes from HOTLINE_LABELS_MAP, which must already be filled when this line runs.
     * Static initializers run top to bottom, and the map is not a compile-time constant, so
     * declared below this point it would still be null here and the call to get would throw during
     * class initialization.
     */
    public static final Map<String, String> EVENT_SERVICE_BOOK_BY_CALL= getEvent(SCREEN_SERVICE, CATEGORY_HOTLINES, ACTION_CALL, HOTLINE_LABELS_MAP.get("hotline_service"));
    public static final Map<String, String> EVENT_SERVICE_ALREADY_SERVICED= getEvent(SCREEN_SERVICE, CATEGORY_SERVICE, ACTION_CLICK, "Already Serviced");
    /**
     * Setting the service due date reports on the Service screen under the dates category, beside
     * the My-Car date events.
     */
    public static final Map<String, String> EVENT_SERVICE_SET_DATE_SERVICE= getEvent(SCREEN_SERVICE, CATEGORY_DATES, ACTION_SET_DATE, "Service Due");
    public static final Map<String, String> EVENT_ACCIDENT_SET_EMG_CONTACT= getEvent(SCREEN_ACCIDENT_HOME, CATEGORY_ACCIDENT, ACTION_CLICK, "Set Emergency Contact");
    public static final Map<String, String> EVENT_ACCIDENT_CHANGE_EMG_CONTACT= getEvent(SCREEN_ACCIDENT_HOME, CATEGORY_ACCIDENT, ACTION_CLICK, "Change Emergency Contact");
    public static final Map<String, String> EVENT_ACCIDENT_CALL_EMG_CONTACT=getEvent(SCREEN_ACCIDENT_HOME, CATEGORY_ACCIDENT, ACTION_CALL, "Emergency Contact");
    public static final Map<String, String> EVENT_ACCIDENT1_CALL_POLICE=getEvent(SCREEN_ACCIDENT_CRITICAL1, CATEGORY_ACCIDENT, ACTION_CALL, "Police");
    public static final Map<String, String> EVENT_ACCIDENT1_LOCATE_POLICE=getEvent(SCREEN_ACCIDENT_CRITICAL1, CATEGORY_ACCIDENT, ACTION_CLICK, "Locate Police");
    /**
     * Same direct lookup as the service call above; a key missing from the map would pass a null
     * label instead of a readable one.
     */
    public static final Map<String, String> EVENT_ACCIDENT2_CALL_ONROAD_SERVICE=getEvent(SCREEN_ACCIDENT_CRITICAL2, CATEGORY_ACCIDENT, ACTION_CALL, HOTLINE_LABELS_MAP.get("onroad_assistance"));
    public static final Map<String, String> EVENT_ACCIDENT2_CALL_TOWING=getEvent(SCREEN_ACCIDENT_CRITICAL2, CATEGORY_ACCIDENT, ACTION_CALL, HOTLINE_LABELS_MAP.get("hotline_towing"));
    /**
     * The About screen weblink is counted under the launcher category with the visit action that
     * message and offer links also use.
     */
    public static final Map<String, String> EVENT_ABOUT_VISIT_ACCESSBOX=getEvent(SCREEN_ABOUT, CATEGORY_LAUNCHER, ACTION_VISIT, "Lumenkit Weblink");
    /**
     * Both login submits carry the same category, action and label; only the screen field tells
     * them apart.
     */
    public static final Map<String, String> EVENT_LOGIN_SUBMIT_MOBILE=  getEvent(SCREEN_LOGIN, CATEGORY_LOGIN, ACTION_SUBMIT, "Submit Mobile Number");
    public static final Map<String, String> EVENT_LOGIN_EDIT_MOBILE=    getEvent(SCREEN_LOGIN_EDIT, CATEGORY_LOGIN, ACTION_SUBMIT, "Submit Mobile Number");
    public static final Map<String, String> EVENT_HOME_MORE_TIPS=       getEvent(SCREEN_HOME, CATEGORY_LAUNCHER, ACTION_CLICK, "Tooltips-More");
    public static final Map<String, String> EVENT_HOME_READ_FURTHER=    getEvent(SCREEN_HOME, CATEGORY_LAUNCHER, ACTION_CLICK, "Tooltips-Teaser");
    public static final Map<String, String> EVENT_HOME_BURGER_BUTTON=   getEvent(SCREEN_HOME, CATEGORY_LAUNCHER, ACTION_CLICK, "Burger Button");
    /**
     * The three locator choices differ only in the label naming the kind of place picked.
     */
    public static final Map<String, String> EVENT_HOME_LOCATE_SERVICE=  getEvent(SCREEN_HOME, CATEGORY_LOCATOR, ACTION_CHOOSE, "Service Station");
    public static final Map<String, String> EVENT_HOME_LOCATE_FUEL=     getEvent(SCREEN_HOME, CATEGORY_LOCATOR, ACTION_CHOOSE, "Petrol Pump");
    public static final Map<String, String> EVENT_HOME_LOCATE_POLICE=   getEvent(SCREEN_HOME, CATEGORY_LOCATOR, ACTION_CHOOSE, "Police Station");
    public static final Map<String, String> EVENT_HOME_UPDATE_APP=      getEvent(SCREEN_HOME, CATEGORY_LAUNCHER, ACTION_CLICK, "Update App");
    public static final Map<String, String> EVENT_HOME_UPDATE_NOT_NOW=  getEvent(SCREEN_HOME, CATEGORY_LAUNCHER, ACTION_CLICK, "Update - Not Now");
    public static final Map<String, String> EVENT_HOME_DEALERS_WEB_LINK=  getEvent(SCREEN_HOME, CATEGORY_LAUNCHER, ACTION_CLICK, "Dealers Link");
    public static final Map<String, String> EVENT_ENQUIRY_TEXT_SEND=    getEvent(SCREEN_ENQUIRY, CATEGORY_MESSAGES, ACTION_ENQURY_SEND, "Enquiry to Dealer");
    /**
     * The two enquiry dialogs share screen, category and action and differ only in the label.
     */
    public static final Map<String, String> EVENT_ENQUIRY_ABOUT_DIALOG= getEvent(SCREEN_ENQUIRY, CATEGORY_DIALOG, ACTION_CHOOSE, "Enquiry About Dialog");
    public static final Map<String, String> EVENT_ENQUIRY_LOCATION_DIALOG= getEvent(SCREEN_ENQUIRY, CATEGORY_DIALOG, ACTION_CHOOSE, "Enquiry_Location_Dialog");
    public static final Map<String, String> EVENT_CAR_ADD_SUBMIT=       getEvent(SCREEN_CAR_ADD, CATEGORY_MYCAR, ACTION_CLICK, "Add Car Submit");
    public static final Map<String, String> EVENT_CAR_ADD_CANCEL=       getEvent(SCREEN_CAR_ADD, CATEGORY_MYCAR, ACTION_CLICK, "Add Car Cancel");
    public static final Map<String, String> EVENT_MY_CAR_DELETE=        getEvent(SCREEN_MYCAR, CATEGORY_MYCAR, ACTION_CLICK, "Delete Car");
    /**
     * The delete-car confirmation reports under the dialog category, while the delete button
     * itself uses the My-Car category.
     */
    public static final Map<String, String> EVENT_MY_CAR_DELETE_DIALOG= getEvent(SCREEN_MYCAR, CATEGORY_DIALOG, ACTION_CLICK, "Delete Car Yes/No Dialog");
    public static final Map<String, String> EVENT_MY_CAR_ADD=           getEvent(SCREEN_MYCAR, CATEGORY_MYCAR, ACTION_CLICK, "Go to add car");
    /**
     * Like VIEW above, this is an event hit with empty screen, category, action and label, so it
     * is tied to no screen.
     */
    public static final Map<String, String> EVENT =                     getEvent("", "", "", "");

    /**
     * Creates basic EArecord from screen name
     * @param screen - Screen name
     * @return EArecord created from screen name
     */
    private static Map<String,String> getView(String screen) {
        // createAppView starts an app-view hit, and "&cd" is the screen-name field, so the built
        // map carries the app-view hit type plus this screen.
        return MapBuilder.createAppView().set("&cd", screen).build();
    }

    /**
     * Creates basic EArecord from screen name, category, action, & label
     * @param screen - Screen name
     * @param category - Category
     * @param action - Action
     * @param label - Label
     * @return EArecord created from category, action label
     */
    private static Map<String,String> getEvent(String screen, String category, String action, String label) {
        // createEvent takes no screen argument, so the screen name is set on the builder
        // afterwards. The value is passed as null; the five-argument overload below is the only
        // path that passes a value.
        return MapBuilder.createEvent(category, action, label, null).set("&cd", screen).build();
    }

    /**
     * Creates basic EArecord from screen name, category, action, label, & value
     * @param screen - Screen name
     * @param category - Category
     * @param action - Action
     * @param label - Label
     * @param value - Value to track for the event
     * @return EArecord created from category, action, label, & value
     */
    private static Map<String,String> getEvent(String screen, String category, String action, String label, long value) {
        // The long is boxed into a Long for createEvent. Only the background notify event uses
        // this overload, where it passes the count of new messages as the value.
        return MapBuilder.createEvent(category, action, label, value).set("&cd", screen).build();
    }

    /**
     * Gets reminder viewing event map for EA
     * @param label - Label, usually reminder name
     * @return EArecord created from label
     */
    public static Map<String,String> getReminderViewEvent(String label) {
        // Reminder views are tagged with the message-detail screen, as inbox call-to-action taps
        // are, and the reminders category separates them.
        return getEvent(SCREEN_INBOX_DETAIL, CATEGORY_REMINDER, ACTION_VIEW_REMINDER, label);
    }


    /**
     * Gets inbox message event map for EA, for tapping links
     * @param actionType - Basic action type,
     *                     Call (1), Visiting web link (2), or refer-a-friend (3) for the message
     * @param label - Label, usually message title
     * @param isCall -if category should be reminder or not
     * @return EArecord created from category, action & label
     */
    public static Map<String,String> getInboxCFAEvent(int actionType, String label, boolean isCall) {
        // Category starts as Messages and changes only for a call flagged by isCall. Action starts
        // empty, so an actionType outside 1 to 3 still yields an event, with action "" and the
        // Messages category.
        String category = CATEGORY_MESSAGES;
        String action = "";
        switch (actionType) {
            case 1:
                action = ACTION_CALL;
                // Example: getInboxCFAEvent(1, "Oil Change", true) gives screen Messages/Detail,
                // category Reminders, action Call, label Oil Change; with isCall false the
                // category stays Message Events.
                if (isCall) {
                    category = CATEGORY_REMINDER;
                }
                break;
            case 2:
                // isCall is ignored here and in case 3, so a weblink or refer-a-friend tap always
                // reports under the messages category.
                action = ACTION_VISIT;
                break;
            case 3:
                action = ACTION_RAF;
                break;
        }
        return getEvent(SCREEN_INBOX_DETAIL, category, action, label);
    }

    /**
     * Gets offer event map for EA, for tapping links
     * @param actionType - Basic action type,
     * Call (1), Visiting weblink (2), or refer-a-friend (3) for the offer
     * @param label - Label, usually offer title
     * @return EArecord created from category, action & label
     */
    public static Map<String,String> getOffersCFAEvent(int actionType, String label) {
        // Same action codes as getInboxCFAEvent, but the category is fixed to offers and the
        // screen is the offer-detail screen; an unknown actionType gives an empty action.
        String category = CATEGORY_OFFERS;
        String action = "";
        switch (actionType) {
            case 1:
                action = ACTION_CALL;
                break;
            case 2:
                action = ACTION_VISIT;
                break;
            case 3:
                action = ACTION_RAF;
                break;
        }
        return getEvent(SCREEN_OFFERS_DETAIL, category, action, label);
    }

    /**
     * Gets event map for choosing a service workshop option
     * @param label - Label of the chosen option
     * @return EArecord created from label
     */
    public static Map<String,String> getServiceWorkshopChooseEvent(String label) {
        // Workshop choices use the Service screen and the Choose action, like the Home locator
        // choices, but under the service category.
        return getEvent(SCREEN_SERVICE, CATEGORY_SERVICE, ACTION_CHOOSE, label);
    }

    /**
     * Gets Hotline call-buttons event map for EA, for tapping Hotlines
     * @param hotline - stores hotline details
     * @return EArecord created from hotline name
     */
    public static Map<String,String> getHotlineCallEvent(ConfigInfo.Hotline hotline) {
        // The hotline's config name is the lookup key; a null hotline would throw here before any
        // lookup.
        String label = HOTLINE_LABELS_MAP.get(hotline.getName());
        // Example: a hotline named "hotline_used_car" is reported as "Used Car Sales", while a
        // name not in the map keeps the label from config.
        label = (label == null) ? hotline.getLabel() : label;
        return getEvent(SCREEN_HOTLINES, CATEGORY_HOTLINES, ACTION_CALL, label);
    }

    /**
     * Gets action-buttons event map for EA, for tapping launcher or menu buttons
     * @param launcher - stores clicked launcher button details
     * @param isLaunchBar - if buttons is from launch bar or menu bar
     * @return EArecord created from label & category
     */
    public static Map<String,String> getLaunchButtonEvent(ConfigInfo.Launcher launcher, boolean isLaunchBar) {
        // The same launcher label goes to the launcher or the menu category depending on the flag;
        // both cases report the Home screen and the click action.
        if (isLaunchBar) {
            return getEvent(SCREEN_HOME, CATEGORY_LAUNCHER, ACTION_CLICK, launcher.getLabel());
        }
        return getEvent(SCREEN_HOME, CATEGORY_MENU, ACTION_CLICK, launcher.getLabel());
    }

    /**
     * Gets background event map for EA, for push notification created
     * @param label - Label, usually pass string representation of notification-ID
     * @param messageCount - used for notification created events
     * @return EArecord created from label
     */
    public static Map<String,String> getBackgroundNotifyEvent(String label, long messageCount) {
        // No screen name is given, unlike the foreground events, which all carry one. The message
        // count goes into the event value, so the number is tracked alongside the label.
        return getEvent(null, CATEGORY_BACKGROUND, ACTION_NOTIFY, label, messageCount);
    }

    /**
     * Gets background event map for EA, for background API responses
     * @param label - Label
     * @return EArecord created from label
     */
    public static Map<String,String> getBackgroundAPIEvent(String label) {
        // Background API events have no screen name and no value, and only the label varies
        // between them.
        return getEvent(null, CATEGORY_BACKGROUND, ACTION_API_RESPONSE, label);
    }

    /**
     * Gets reminder event map for EA, for push reminder created
     * @param label - Passes string representation of reminder-ID
     * @return EArecord created from label
     */
    public static Map<String,String> getBackgroundReminderEvent(String label) {
        // Reminder notices reuse the notification-created action under the reminders category,
        // which keeps them apart from background notification events that share the action.
        return getEvent(null, CATEGORY_REMINDER, ACTION_NOTIFY, label);
    }

    /**
     * Gets notification tap event map for EA
     * @param label - Label, usually pass string representation of notification-ID
     * @return EArecord created from category, action & label
     */
    public static Map<String,String> getNotificationViewEvent(String label) {
        // Tapped notifications are attributed to the Home screen, and the label is whatever
        // identifier the caller passes.
        return getEvent(SCREEN_HOME, CATEGORY_NOTIFICATION, ACTION_VIEW_NOTIFICATION, label);
    }
}
