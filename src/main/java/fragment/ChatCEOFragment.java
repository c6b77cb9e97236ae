/*
 * Runs the role -1 chat thread through the same local-database flow as the advisor chat. onResume
 * registers the update receiver, has the background service observe this role at the express
 * delay, clears this thread's notification and rebuilds the list; onPause reverses the receiver
 * and the observation. Text messages are inserted locally already marked read, and the photo
 * button is hidden. A draft held in StaticConfig fills the compose box once, whenever
 * MessageDetailFragment has raised its copy flag.
 */
package fragment;

import adapter.ChatAdapter;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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

import java.util.ArrayList;

import service.BackgroundService;
import service.ServiceLocations;

/**
 * Serves as its own click listener and as the target for city picker results; unlike the advisor
 * thread, it takes no book-service callback.
 */
public class ChatCEOFragment extends MyFragment implements View.OnClickListener, MyPickerDialogFrag.onSendResultListener {
    private static final String TAG = "ChatCEOFragment";
    /**
     * Tag of this thread's notification, which is cancelled with id 1 on every resume.
     */
    public static final String CHAT_NOTIFICATION_IDENTIFIER = "NewChatByCEO";
    /**
     * Checked in onSendResult; any other code leaves the stored city unchanged.
     */
    private static final int REQUEST_CODE_CHAT_CITY_CHOICE = 744;
    /**
     * Role id for this thread, also stored as the receiver of a message sent from it.
     */
    private static final int ROLE_ID = -1;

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
     * Created in onCreate, before onCreateView and onResume reach refreshListView.
     */
    ChatDataSource chatDatasource;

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

        // Fetches locations only while the static cache is empty; until then, the city button
        // shows a wait toast.
        if (StaticConfig.LOCS_CHAT_CEO == null || StaticConfig.LOCS_CHAT_CEO.length == 0)
            ServiceLocations.setLocations(getActivity());

        // The draft is copied only while MessageDetailFragment.msgCopyToCEO is set, and the flag
        // is cleared right away, so a later onCreateView leaves the box empty unless the flag is
        // raised again. The draft text itself stays in StaticConfig.
        if (!StaticConfig.FIELD_OWN_MESSAGE_REPLY_TO_CEO.equals("") && MessageDetailFragment.msgCopyToCEO) {
            chatCompose.setText(StaticConfig.FIELD_OWN_MESSAGE_REPLY_TO_CEO);
            MessageDetailFragment.msgCopyToCEO = false;
        }

        // The city row is hidden, while refreshListView still fills in its label and button text.
        chatCityChanger.setVisibility(View.GONE);
        sendButton.setOnClickListener(this);

        listMessages.setDividerHeight(0);

        // set texts
        tvTitle.setText("Talk to the CEO");
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.talk_ceo, 0, 0, 0);
        toolbarListener.setText("Feedback");
        tvExtra.setVisibility(View.GONE);
        // The photo button is hidden and gets no click listener, so this thread carries text only.
        takePhotoButton.setVisibility(View.GONE);


        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        chatDatasource = new ChatDataSource(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // google analytics
        tracker.send(GATrackerMaps.VIEW_CEO_CHAT);

        // clever tap
        cleverTap.event.push("Opened Talk to CEO Screen");

        // Registered here and removed in onPause, so refreshes arrive only while this screen is in
        // the foreground.
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(broadcastReceiver, new IntentFilter("com.valtevex.actions.chatMessageUpdate"));

        // set observation on the ROLE_ID
        BackgroundService.setChatRoleObserver(ROLE_ID);
        // Observer first, then the service start with the express delay extra; for a running
        // service, startService delivers this new intent to it.
        Intent i = new Intent(getActivity(), BackgroundService.class);
        i.putExtra("new_delay", BackgroundService.DELAY_EXPRESS);
        getActivity().startService(i);

        (parentActivity).onTabBarVisiblityChangeRequest(false);
        NotificationManager mNotifyMgr = (NotificationManager) (
                (FragmentActivity) parentActivity)
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(ChatCEOFragment.CHAT_NOTIFICATION_IDENTIFIER, 1);

        refreshListView();
    }

    @Override
    public void onPause() {
        // stop receiving updates
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);

        // unset observation on the ROLE_ID
        BackgroundService.unsetChatRoleObserver();
        // Started again with no new_delay extra, after the observer has been unset.
        Intent i = new Intent(getActivity(), BackgroundService.class);
        getActivity().startService(i);

        super.onPause();
    }

    @Override
    public void onClick(View v) {
        new UserDetailsDataSource(getActivity());

        switch (v.getId()) {
            case R.id.chat_message_send: {
                // Trimmed before the empty check and cleared either way, so whitespace-only input
                // is dropped with a toast; for example, " ok " is stored as "ok".
                String message = chatCompose.getText().toString().trim();
                chatCompose.setText("");
                if (!message.equalsIgnoreCase("")) {
                    // google analytics
                    tracker.send(GATrackerMaps.EVENT_CEO_CHAT_SEND);

                    // Stored with sender 1, receiver ROLE_ID and read_flag 1, so the user's own
                    // message starts out read; type 0 and an empty city are fixed for every
                    // message sent here.
                    ContentValues values = new ContentValues();
                    values.put("message", message);
                    values.put("sender", 1);
                    values.put("receiver", ROLE_ID);
                    values.put("read_flag", 1);
                    values.put("type", 0);
                    values.put("city_name", "");
                    chatDatasource.insert(values);
                    refreshListView();
                } else {
                    Toast.makeText(getActivity(), "Please enter your message to send!", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case R.id.chat_city_change_button: {
                // Opens the picker only when none is already open and locations are loaded; the
                // choice returns through onSendResult. If a picker is already open and locations
                // exist, the click does nothing.
                if (!MyPickerDialogFrag.isPickerDialogOpen() && StaticConfig.LOCS_CHAT_CEO != null && StaticConfig.LOCS_CHAT_CEO.length > 0) {
                    DialogFragment fr = MyPickerDialogFrag.newInstance(MyPickerDialogFrag.TYPE_CHAT_CEO_CITY_LIST_PICKER);
                    fr.setTargetFragment(ChatCEOFragment.this, REQUEST_CODE_CHAT_CITY_CHOICE);
                    fr.show(getActivity().getSupportFragmentManager(), "listPicker");
                } else if (StaticConfig.LOCS_CHAT_CEO == null || StaticConfig.LOCS_CHAT_CEO.length == 0)
                    Toast.makeText(getActivity(), "Fetching locations..Please wait for sometime", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshListView();
        }
    };

    /**
     * Rebuilds the list with a new adapter on each call and scrolls to the last row, for example
     * index 2 for 3 messages. Where the advisor thread passes itself as a listener, this thread
     * passes false.
     */
    private void refreshListView() {
        UserDetailsDataSource userDetailsDataSource = new UserDetailsDataSource(getActivity());
        chatCityName.setText(userDetailsDataSource.getCEOChatCityName().trim());
        chatCityChangeButton.setText("Change Location");

        ArrayList<ChatMessages> chatMessagesArrayList = chatDatasource.selectForRole(ROLE_ID);
        if (chatMessagesArrayList.size() > 0) {
            listMessages.setVisibility(View.VISIBLE);
            tvListEmptyNote.setVisibility(View.GONE);

            ChatAdapter chatAdapter = new ChatAdapter(getActivity(), getActivity().getLayoutInflater(),
                    R.layout.chat_row_left, R.layout.chat_row_right,
                    chatMessagesArrayList.toArray(new ChatMessages[chatMessagesArrayList.size()]), false);
            listMessages.setAdapter(chatAdapter);
            listMessages.setSelection(chatMessagesArrayList.size() - 1);

        } else {
            listMessages.setVisibility(View.GONE);
            tvListEmptyNote.setText("Send your feedback directly to the CEO!");
            tvListEmptyNote.setVisibility(View.VISIBLE);
        }

        // mark all read
        chatDatasource.markAllReadForRole(ROLE_ID);
    }

    /**
     * Saves the trimmed choice as the CEO chat city in user details, then refreshes so the label
     * shows it.
     */
    @Override
    public void onSendResult(String city, int requestCode) {
        UserDetailsDataSource userDetailsDataSource = new UserDetailsDataSource(getActivity());
        if (requestCode == REQUEST_CODE_CHAT_CITY_CHOICE) {
            ContentValues values = new ContentValues();
            values.put("own_ceo_chat_city_name", city.trim());
            userDetailsDataSource.updateUserDetails(values);
            refreshListView();
        }
    }
}
