package fragment;

import adapter.MessageAdapter;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import entity.Messages;

import googleAnalytics.GATrackerMaps;

import myJsonData.MessagesData;

import service.BackgroundService;

public class MessageListFragment extends MyFragment {

    TextView tvTitle;
    TextView tvExtra;
    TextView tvListEmptyNote;
    ListView listMessages;
    Messages[] msgData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_mylist, container, false);
        tvTitle = (TextView) view.findViewById(R.id.frag_list_title);
        tvExtra = (TextView) view.findViewById(R.id.frag_list_extra);
        listMessages = (ListView) view.findViewById(R.id.list);
        tvListEmptyNote = (TextView) view.findViewById(R.id.textListEmptyNote);
        listMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                parentActivity.onFragmentReplaceRequest(
                        MessageDetailFragment.newInstance(msgData[position]),
                        true
                );
            }
        });
        tvTitle.setText("Inbox");
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.inbox, 0,0,0);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        BackgroundService.setInboxMessageRoleObserver(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.send(GATrackerMaps.VIEW_INBOX);
        cleverTap.event.push("Opened Messages List Screen");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                (broadcastReceiver),
                new IntentFilter("com.valtevex.inboxMessageUpdate")
        );
        BackgroundService.setInboxMessageRoleObserver(true);
        Intent toInbox = new Intent(getActivity(), BackgroundService.class);
        toInbox.putExtra("new_delay", BackgroundService.DELAY_EXPRESS);
        getActivity().startService(toInbox);
        parentActivity.onTabBarVisiblityChangeRequest(false);
        refreshMessageListView();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMessageListView();
        }
    };

    private void refreshMessageListView() {
        msgData = MessagesData.getMessagesFromFile(getActivity());
        if (msgData.length > 0) {
            listMessages.setVisibility(View.VISIBLE);
            tvListEmptyNote.setVisibility(View.GONE);
            MessageAdapter msgAdapter = new MessageAdapter(
                    getActivity(),
                    R.layout.row_mylist,
                    msgData
            );
            listMessages.setAdapter(msgAdapter);
            
            int numUnread = MessagesData.countUnread(getActivity());
            tvExtra.setText(numUnread + " New");
            String newToolbarText = (numUnread > 0) ? "Inbox (" + numUnread + ")" : "Inbox";
            toolbarListener.setText(newToolbarText);
            ((NotificationManager)((FragmentActivity) parentActivity)
                    .getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel("NewMessages", 1);
        } else {
            tvExtra.setText("");
            toolbarListener.setText("Inbox");
            listMessages.setVisibility(View.GONE);
            tvListEmptyNote.setText("You have no messages!");
            tvListEmptyNote.setVisibility(View.VISIBLE);
        }
    }
}
