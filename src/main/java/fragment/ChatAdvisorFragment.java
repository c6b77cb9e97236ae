/*
 * Shows one locally stored chat thread for a negative role id, lets the user add text messages to
 * it, and starts camera or gallery flows that put a photo path in StaticConfig. onResume registers
 * two local broadcast receivers, tells the background service to observe this role at its express
 * delay, clears this thread's notification and rebuilds the list. onPause undoes the registrations
 * and the observation, then starts the service again. Each rebuild reads every message for the
 * role into a fresh adapter, scrolls to the last one and then marks the whole thread read, so
 * whatever has been shown counts as seen.
 */
package fragment;

import adapter.ChatAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevex.modihyundai.R;

import config.StaticConfig;

import db.ChatDataSource;
import db.UserDetailsDataSource;

import dialog.MyPickerDialogFrag;

import entity.ChatMessages;

import googleAnalytics.GATrackerMaps;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import service.BackgroundService;
import service.ServiceLocations;

/**
 * Serves as its own click listener, as the target for city picker results and as the callback for
 * the book-service action in chat rows.
 */
public class ChatAdvisorFragment extends MyFragment implements View.OnClickListener, MyPickerDialogFrag.onSendResultListener, ChatAdapter.BookServiceListner {
    private static final String TAG = "ChatAdvisorFragment";
    public static final String CHAT_NOTIFICATION_IDENTIFIER = "NewChatByAdvisor";
    /**
     * Request code given to the city picker and checked in onSendResult; results carrying any
     * other code are ignored there.
     */
    private static final int REQUEST_CODE_CHAT_CITY_CHOICE = 744;
    /**
     * Role id used to observe, list and mark read this thread, and stored as the "receiver" of a
     * message sent from it.
     */
    private static final int ROLE_ID = -2;

    /**
     * Both launches go through getActivity().startActivityForResult, so results for these codes
     * are delivered to the hosting activity's result handler first.
     */
    public static final int REQUEST_CODE_CLICK_PHOTO = 782;
    public static final int REQUEST_CODE_GALLERY_PHOTO = 784;

    TextView tvTitle, tvExtra;

    EditText chatCompose;
    ImageView sendButton;
    ImageView takePhotoButton;

    LinearLayout chatCityChanger;
    TextView chatCityName;
    TextView chatCityChangeButton;

    ListView listMessages;
    TextView tvListEmptyNote;

    /**
     * Created in onCreate, which runs before onCreateView and onResume reach refreshListView.
     */
    ChatDataSource chatDataSource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_chat, container, false);
        tvTitle = (TextView) view.findViewById(R.id.frag_list_title);
        tvExtra = (TextView) view.findViewById(R.id.frag_list_extra);

        listMessages = (ListView) view.findViewById(R.id.list);
        tvListEmptyNote = (TextView) view.findViewById(R.id.textListEmptyNote);

        takePhotoButton = (ImageView) view.findViewById(R.id.take_photo_button);
        chatCompose = (EditText) view.findViewById(R.id.chat_message_edit);
        sendButton = (ImageView) view.findViewById(R.id.chat_message_send);

        chatCityChanger = (LinearLayout) view.findViewById(R.id.chat_citi_pick_holder);
        chatCityName = (TextView) view.findViewById(R.id.chat_city_name);
        chatCityChangeButton = (TextView) view.findViewById(R.id.chat_city_change_button);

        // Locations are fetched only while the static cache is empty; until they arrive, the city
        // button in onClick shows a wait toast instead of the picker.
        if (StaticConfig.LOCS_CHAT_ADVISOR == null || StaticConfig.LOCS_CHAT_ADVISOR.length == 0)
            ServiceLocations.setLocations(getActivity());

        // The city row is hidden here, although refreshListView still fills in its label and
        // button text.
        chatCityChanger.setVisibility(View.GONE);
        sendButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);

        listMessages.setDividerHeight(0);

        // set texts
        tvTitle.setText("Chat with Service Advisor");
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.service_quote_list_logo, 0, 0, 0);
        toolbarListener.setText("Get a Service Quote");
        tvExtra.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        chatDataSource = new ChatDataSource(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // google analytics
        tracker.send(GATrackerMaps.VIEW_LIVE_QUOTE);

        // clever tap
        cleverTap.event.push("Opened Live Quote Screen");

        // Registered on every resume and removed in onPause, so list refreshes and image-view
        // requests arrive only while this screen is in the foreground.
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(broadcastReceiver, new IntentFilter("com.valtevex.actions.chatMessageUpdate"));

        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(broadcastReceiverimage, new IntentFilter("show image"));

        // set observation on the ROLE_ID
        BackgroundService.setChatRoleObserver(ROLE_ID);
        // The service is started with the express delay extra after the observer is set; for a
        // running service, startService just delivers this new intent to it.
        Intent i = new Intent(getActivity(), BackgroundService.class);
        i.putExtra("new_delay", BackgroundService.DELAY_EXPRESS);
        getActivity().startService(i);

        (parentActivity).onTabBarVisiblityChangeRequest(false);
        // Cancels the notification posted under this thread's tag with id 1, because opening the
        // thread shows those messages.
        NotificationManager mNotifyMgr = (NotificationManager) (
                (FragmentActivity) parentActivity)
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(ChatAdvisorFragment.CHAT_NOTIFICATION_IDENTIFIER, 1);

        refreshListView();
    }

    @Override
    public void onPause() {
        // stop receiving updates
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiverimage);

        // unset observation on the ROLE_ID
        BackgroundService.unsetChatRoleObserver();
        // Reverses each step of onResume; the service is started again, this time with no
        // new_delay extra, after the observer has been unset.
        Intent i = new Intent(getActivity(), BackgroundService.class);
        getActivity().startService(i);

        super.onPause();
    }

    @Override
    public void onClick(View v) {
        new UserDetailsDataSource(getActivity());

        switch (v.getId()) {
            case R.id.chat_message_send: {
                // Text is trimmed and the box is cleared before the check, so whitespace-only
                // input is dropped with a toast and never stored; for example, "  hi " is saved as
                // "hi".
                String message = chatCompose.getText().toString().trim();
                chatCompose.setText("");
                if (!message.equalsIgnoreCase("")) {
                    // google analytics
                    tracker.send(GATrackerMaps.EVENT_LIVE_QUOTE_SEND_TEXT);

                    // The row records sender 1 and receiver ROLE_ID, with read_flag 1 so the
                    // user's own message starts out read; type 0 is the value every text message
                    // sent from here gets.
                    ContentValues values = new ContentValues();
                    values.put("message", message);
                    values.put("sender", 1);
                    values.put("receiver", ROLE_ID);
                    values.put("read_flag", 1);
                    values.put("type", 0);
                    values.put("city_name", "");
                    chatDataSource.insert(values);
                    refreshListView();
                } else {
                    Toast.makeText(getActivity(), "Please enter your message to send!", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case R.id.chat_city_change_button: {
                // The picker opens only when none is already open and locations are loaded. With
                // this fragment as its target, the choice comes back through onSendResult. If a
                // picker is already open and locations exist, the click does nothing.
                if (!MyPickerDialogFrag.isPickerDialogOpen() && StaticConfig.LOCS_CHAT_ADVISOR != null && StaticConfig.LOCS_CHAT_ADVISOR.length > 0) {
                    DialogFragment fr = MyPickerDialogFrag.newInstance(MyPickerDialogFrag.TYPE_CHAT_ADVISOR_CITY_LIST_PICKER);
                    fr.setTargetFragment(ChatAdvisorFragment.this, REQUEST_CODE_CHAT_CITY_CHOICE);
                    fr.show(getActivity().getSupportFragmentManager(), "listPicker");
                } else if (StaticConfig.LOCS_CHAT_ADVISOR == null || StaticConfig.LOCS_CHAT_ADVISOR.length == 0)
                    Toast.makeText(getActivity(), "Fetching locations..Please wait for sometime", Toast.LENGTH_SHORT).show();
                break;
            }

            case R.id.take_photo_button: {
                selectImage();

                // google analytics
                tracker.send(GATrackerMaps.EVENT_LIVE_QUOTE_CLICK_SNAP);

                break;
            }
        }
    }

    /**
     * The camera branch creates the target file first and stores its absolute path in StaticConfig
     * before launching, so the path is already known when the camera returns. The gallery branch
     * resolves its path later, in onActivityResult.
     */
    private void selectImage() {

        final CharSequence[] imageArray = {"Take Photo", "From Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose Picture:");
        builder.setItems(imageArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int which) {
                // Choices are matched by their label text, so a renamed entry in imageArray must
                // be renamed in these checks too, or tapping it does nothing.
                if (imageArray[which].equals("Take Photo")) {

                    // google analytics
                    tracker.send(GATrackerMaps.EVENT_CAR_CLICK_PIC);

                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    try {
                        // An IOException from creating the file and a missing camera app each end
                        // in a toast, and the camera is not launched.
                        File f = createImageFile() ;
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                        StaticConfig.FIELD_QUOTE_PHOTO_ATTEMPT_PATH = f.getAbsolutePath() ;
                        getActivity().startActivityForResult(takePictureIntent, REQUEST_CODE_CLICK_PHOTO);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), "Sorry! Camera not available.", Toast.LENGTH_LONG).show();
                    } catch (IOException ioe) {
                        Toast.makeText(getActivity(), "Problem creating image location!", Toast.LENGTH_LONG).show();
                    }

                } else if (imageArray[which].equals("From Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    getActivity().startActivityForResult(intent, REQUEST_CODE_GALLERY_PHOTO);
                }
            }
        });
        builder.show();
    }

    /**
     * Opens the full-screen image view for the file path carried in the "bitmap" extra of a "show
     * image" broadcast.
     */
    private BroadcastReceiver broadcastReceiverimage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("show image")) {
                Bundle b = intent.getExtras();
                String imagePath = b.getString("bitmap");
                (parentActivity).onFragmentReplaceRequest(new ViewImageFragment(imagePath), true);
            }
        }
    };

    /**
     * Any broadcast on the update action rebuilds the list from the database; its extras are not
     * read.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshListView();
        }
    };

    /**
     * Builds a new adapter on every call instead of updating the old one, then jumps to the last
     * row; for example, 5 messages gives selection index 4. When the thread is empty, the list is
     * hidden and a three-step hint is shown instead.
     */
    private void refreshListView() {
        UserDetailsDataSource userDetailsDataSource = new UserDetailsDataSource(getActivity());
        chatCityName.setText(userDetailsDataSource.getAdvisorChatCityName().trim());
        chatCityChangeButton.setText("Change Location");

        ArrayList<ChatMessages> chatMessagesArrayList = chatDataSource.selectForRole(ROLE_ID);
        if (chatMessagesArrayList.size() > 0) {
            listMessages.setVisibility(View.VISIBLE);
            tvListEmptyNote.setVisibility(View.GONE);

            // Passing this as the listener lets a row's book-service action reach
            // bookServiceClicked.
            ChatAdapter chatAdapter = new ChatAdapter(getActivity(), getActivity().getLayoutInflater(),
                    R.layout.chat_row_left, R.layout.chat_row_right,
                    chatMessagesArrayList.toArray(new ChatMessages[chatMessagesArrayList.size()]), this);
            listMessages.setAdapter(chatAdapter);
            listMessages.setSelection(chatMessagesArrayList.size() - 1);
        } else {
            listMessages.setVisibility(View.GONE);
            tvListEmptyNote.setText("1. Click a Photo of your car damage\n" +
                    "\n" +
                    "2. Send it to our Service Advisor\n" +
                    "\n" +
                    "3. Get a service repair quote!");
            tvListEmptyNote.setVisibility(View.VISIBLE);
        }

        // mark all read
        chatDataSource.markAllReadForRole(ROLE_ID);
    }

    /**
     * The name joins the LiveQuote_ prefix, a timestamp to the second and the random part that
     * createTempFile adds, so two shots taken in the same second still get distinct files.
     */
    @SuppressLint("SimpleDateFormat")
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "LiveQuote_" + timeStamp + "_";
        return File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                getAlbumDir() /* directory */
        );
    }

    /**
     * Creates the LiveQuote folder under the public Pictures directory on first use. The mkdirs
     * result is not checked; if the folder is still missing, createTempFile throws an IOException,
     * which selectImage turns into a toast.
     */
    public static File getAlbumDir() {
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/Accessbox/LiveQuote");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        return storageDir;
    }

    /**
     * Only a successful gallery pick is handled here. The picked content URI is resolved through
     * the media store DATA column to a file path, which replaces the path held in StaticConfig. A
     * camera result needs no work, because its path was stored before launch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_GALLERY_PHOTO) {
                // google analytics
                tracker.send(GATrackerMaps.EVENT_CAR_SET_PIC_FROM_GALLERY);

                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor imageCursor = (getActivity()).getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                imageCursor.moveToFirst();

                int columnIndex = imageCursor.getColumnIndex(filePathColumn[0]);
                StaticConfig.FIELD_QUOTE_PHOTO_ATTEMPT_PATH = imageCursor.getString(columnIndex);
                imageCursor.close();
            }
        } else {
            File outfile = new File("");
            outfile.delete();
        }
    }



    /**
     * Saves the trimmed city as the advisor chat city in user details, then refreshes so the label
     * shows it; any other request code leaves the data unchanged.
     */
    @Override
    public void onSendResult(String city, int requestCode) {
        UserDetailsDataSource userDetailsDataSource = new UserDetailsDataSource(getActivity());
        if (requestCode == REQUEST_CODE_CHAT_CITY_CHOICE) {
            ContentValues values = new ContentValues();
            values.put("own_advisor_chat_city_name", city.trim());
            userDetailsDataSource.updateUserDetails(values);
            refreshListView();
        }
    }

    /**
     * Called from a chat row through ChatAdapter; asks the parent activity to replace this screen
     * with ServiceBaseFragment.
     */
    @Override
    public void bookServiceClicked() {
        parentActivity.onFragmentReplaceRequest(new ServiceBaseFragment(), true);
    }
}
