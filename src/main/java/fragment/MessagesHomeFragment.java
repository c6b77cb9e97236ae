package fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import db.ChatDataSource;

import googleAnalytics.GATrackerMaps;

import myJsonData.MessagesData;

public class MessagesHomeFragment extends MyFragment implements View.OnClickListener {
    public static final int REDIRECT_TO_CEO = 555;
    public static final int REDIRECT_TO_INBOX = 777;
    public static final int REDIRECT_TO_ADVISOR = 333;

    private static final String DEFAULT_CEO_CHAT_SUBTITLE = "Send your feedback directly to the CEO!";
    private static final String DEFAULT_SA_CHAT_SUBTITLE = "Show us what's wrong and we'll tell you how much it would cost to fix it.";
    private static final String DEFAULT_INBOX_SUBTITLE = "Check your messages here.";

    RelativeLayout msgTalkToCEOButton;
    RelativeLayout msgTalkToSAButton;
    RelativeLayout msgViewInboxButton;
    ChatDataSource chatDatasource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switch (initExtraInt) {
            case REDIRECT_TO_CEO:
                parentActivity.onFragmentReplaceRequest(new ChatCEOFragment(), true);
                break;
            case REDIRECT_TO_INBOX:
                parentActivity.onFragmentReplaceRequest(new MessageListFragment(), true);
                break;
            case REDIRECT_TO_ADVISOR:
                parentActivity.onFragmentReplaceRequest(new ChatAdvisorFragment(), true);
                break;
        }
        chatDatasource = new ChatDataSource(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_messages_home, container, false);


        msgTalkToCEOButton = (RelativeLayout) v.findViewById(R.id.msg_ceo_chat_launch);
        msgTalkToSAButton = (RelativeLayout) v.findViewById(R.id.msg_sa_chat_launch);
        msgViewInboxButton = (RelativeLayout) v.findViewById(R.id.msg_inbox_launch);

        styleLauncherButton(msgTalkToCEOButton, "Talk to the CEO", DEFAULT_CEO_CHAT_SUBTITLE, false);
        styleLauncherButton(msgTalkToSAButton, "Get a Service Quote", DEFAULT_SA_CHAT_SUBTITLE, false);
        styleLauncherButton(msgViewInboxButton, "Inbox", DEFAULT_INBOX_SUBTITLE, false);

        msgTalkToCEOButton.setOnClickListener(this);
        msgTalkToSAButton.setOnClickListener(this);
        msgViewInboxButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.send(GATrackerMaps.VIEW_MESSAGES_HOME);
        cleverTap.event.push("Opened Messages Home Screen");
        toolbarListener.setText("Your Messages");
        parentActivity.onTabBarVisiblityChangeRequest(false);
        // update labels
        // Talk to the CEO
        int numCEONew = chatDatasource.getUnreadCountForRole(-1);
        if (numCEONew > 0) {
            setLauncherButtonSubtitle(
                    msgTalkToCEOButton,
                    numCEONew + " New message" +
                            ((numCEONew == 1) ? "" : "s") +
                            " from CEO",
                    true
            );
        } else {
            setLauncherButtonSubtitle(msgTalkToCEOButton, DEFAULT_CEO_CHAT_SUBTITLE, false);
        }
        // Service Advisor Live Quote
        int numQuotesNew = chatDatasource.getUnreadCountForRole(-2);
        if (numQuotesNew > 0) {
            setLauncherButtonSubtitle(
                    msgTalkToSAButton,
                    numQuotesNew + " Unread repair quote" +
                            ((numQuotesNew == 1) ? "" : "s") +
                            " from Service Advisor",
                    true
            );
        } else {
            setLauncherButtonSubtitle(msgTalkToSAButton, DEFAULT_SA_CHAT_SUBTITLE, false);
        }
        // Messages Inbox
        int numInboxNew = MessagesData.countUnread(getActivity());
        if (numInboxNew > 0) {
            setLauncherButtonSubtitle(
                    msgViewInboxButton,
                    numInboxNew + " Unread messages",
                    true
            );
        } else {
            setLauncherButtonSubtitle(msgViewInboxButton, DEFAULT_INBOX_SUBTITLE, false);
        }
    }

    private void styleLauncherButton(RelativeLayout button, String title, String subTitle, boolean subTitleFontBold) {
        setLauncherButtonTitle(button, title);
        setLauncherButtonSubtitle(button, subTitle, subTitleFontBold);
    }

    private void setLauncherButtonSubtitle(RelativeLayout button, String text, boolean boldFont) {
        TextView tv =  (TextView) button.findViewById(R.id.subtitle_text);
        tv.setText(text);
        tv.setTypeface(boldFont ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    private void setLauncherButtonTitle(RelativeLayout button, String text) {
        ((TextView) button.findViewById(R.id.title_text)).setText(text);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.msg_ceo_chat_launch:
                tracker.send(GATrackerMaps.EVENT_MSGHOME_OPEN_CEO_CHAT);
                cleverTap.event.push("Clicked Talk to CEO button - Messages Home Screen");
                parentActivity.onFragmentReplaceRequest(
                        new ChatCEOFragment(),
                        true
                );
                break;
            case R.id.msg_inbox_launch:
                tracker.send(GATrackerMaps.EVENT_MSGHOME_OPEN_INBOX);
                cleverTap.event.push("Clicked Inbox button - Messages Home Screen");
                parentActivity.onFragmentReplaceRequest(
                        new MessageListFragment(),
                        true
                );
                break;
            case R.id.msg_sa_chat_launch:
                tracker.send(GATrackerMaps.EVENT_MSGHOME_OPEN_LIVE_QUOTE);
                cleverTap.event.push("Clicked Live Quote button - Messages Home Screen");
                parentActivity.onFragmentReplaceRequest(
                        new ChatAdvisorFragment(),
                        true
                );
                break;
        }
    }
}
