/*
 * Accident helper home screen with three launcher rows. The critical and non-critical rows open
 * their flow fragments through the host activity; the third row calls, sets or changes an
 * emergency contact. The contact is stored through UserDetailsDataSource. setEmgContactButton
 * reads it into emergencyContactNumer and restyles the row, and a value of 0 in that field marks
 * "no contact" for both the tap and the long-press handlers. pickContact opens the contacts
 * picker; onActivityResult stores the chosen name and number and refreshes the row only when the
 * update succeeds.
 */
package fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import db.UserDetailsDataSource;

import entity.CallForAction;
import entity.ContactHolder;

import googleAnalytics.GATrackerMaps;

public class AccidentHomeFragment extends MyFragment implements View
        .OnClickListener {
    private static String TAG = "AccidentHomeFragment";
    RelativeLayout acciCriticalButton, acciNonCriticalButton,acciEmgContactButton;
    TextView changeEmgContactHint;
    /**
     * Filled from the database by setEmgContactButton. Zero means no contact, so a tap starts
     * picking and a long press is not consumed.
     */
    long emergencyContactNumer = 0;
    /**
     * The dialogs are kept in fields so their own button listeners can dismiss them; each field is
     * assigned from show() before any button can be pressed.
     */
    AlertDialog changeEmgContactConfirmDialog;
    AlertDialog contactPickFBIssueTryAgainDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_accident_home, container,
                false);
        acciCriticalButton = (RelativeLayout) v.findViewById(R.id
                .acci_critical_launch);
        acciNonCriticalButton = (RelativeLayout) v.findViewById(R.id
                .acci_noncritical_launch);
        acciEmgContactButton = (RelativeLayout) v.findViewById(R.id
                .acci_emg_contact);
        changeEmgContactHint = (TextView) v.findViewById(R.id.change_emg_contact_hint);

        styleLauncherButton(acciCriticalButton,"Critical Situation",
                "Someone is seriously injured or car has major damage",
                R.drawable.goahead);
        styleLauncherButton(acciNonCriticalButton,"Non Critical Situation",
                "Car has minor damage", R.drawable.goahead);
        // This call must come after changeEmgContactHint is looked up, because it sets that view's
        // visibility.
        setEmgContactButton();

        acciCriticalButton.setOnClickListener(this);
        acciNonCriticalButton.setOnClickListener(this);
        acciEmgContactButton.setOnClickListener(this);

        // A long press only offers to change a contact that already exists. When none is set it
        // returns false, so the press is not consumed.
        acciEmgContactButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(emergencyContactNumer != 0) {
                    AlertDialog.Builder alertCall = new AlertDialog.Builder(getActivity());
                    alertCall.setMessage("Change emergency contact?");

                    alertCall.setPositiveButton("Change", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            tracker.send(GATrackerMaps.EVENT_ACCIDENT_CHANGE_EMG_CONTACT);
                            changeEmgContactConfirmDialog.dismiss();
                            // The confirm dialog is dismissed before the picker opens, so it is
                            // not left behind the contacts screen.
                            pickContact();
                        }
                    });
                    alertCall.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            changeEmgContactConfirmDialog.dismiss();
                        }
                    });
                    // show() builds and displays the dialog; the instance it returns is the one
                    // the button listeners dismiss.
                    changeEmgContactConfirmDialog = alertCall.show();
                    return true;
                }
                else
                    return false;
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.send(GATrackerMaps.VIEW_ACCIDENT_HOME);
        // The title is set on each resume, so it is restored when the user comes back from a flow
        // screen.
        toolbarListener.setText("Accident Helper");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Fills the title_text, subtitle_text and my_icon children of a row, so every launcher row
     * layout must contain those ids.
     */
    private void styleLauncherButton(RelativeLayout button, String title,
                                     String subTitle, int imageResource)
    {
        TextView tv = (TextView) button.findViewById(R.id.title_text);
        tv.setText(title);
        tv = (TextView) button.findViewById(R.id.subtitle_text);
        tv.setText(subTitle);
        ImageView icon = (ImageView) button.findViewById(R.id.my_icon);
        icon.setImageDrawable(getResources().getDrawable(imageResource));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.acci_critical_launch:
                MyFragment frag = new AccidentCritical1Fragment();
                parentActivity.onFragmentReplaceRequest(frag,true);
                break;
            case R.id.acci_noncritical_launch:
                MyFragment frag2 = new AccidentNonCriticalFragment();
                parentActivity.onFragmentReplaceRequest(frag2,true);
                break;
            case R.id.acci_emg_contact:
                if(emergencyContactNumer != 0) {
                    tracker.send(GATrackerMaps.EVENT_ACCIDENT_CALL_EMG_CONTACT);
                    Intent callEmgContactIntent = new Intent(Intent.ACTION_CALL);
                    // The long is joined into the URI, so 9876543210 becomes tel:9876543210.
                    callEmgContactIntent.setData(Uri.parse("tel:" + emergencyContactNumer));
                    startActivity(callEmgContactIntent);
                }
                else
                {
                    tracker.send(GATrackerMaps.EVENT_ACCIDENT_SET_EMG_CONTACT);
                    pickContact();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        UserDetailsDataSource userDetailsDataSource = new
                UserDetailsDataSource(getActivity());
        ContentValues cv = new ContentValues();
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker falls through and the stored contact
        // stays as it was.
        switch (resultCode) {
            case (Activity.RESULT_OK):
                Uri contactData = data.getData();
                ContactHolder contactHolder = CallForAction
                        .getContactDetails(getActivity().getContentResolver(), contactData);
                // which contains number and name
                if(contactHolder == null)
                {
                    // A null holder means the picked entry gave no usable name and number. The
                    // dialog lets the user pick again or cancel, and both buttons dismiss it
                    // through the field.
                    contactPickFBIssueTryAgainDialog = CallForAction.getContactNotFoundDialog(getActivity(), "Pick Again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            contactPickFBIssueTryAgainDialog.dismiss();
                            pickContact();
                        }
                    }, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            contactPickFBIssueTryAgainDialog.dismiss();
                        }
                    });

                    break;
                }
                else
                {
                    // emg_name and emg_number are the keys passed to updateUserDetails; the row is
                    // redrawn only when that update reports success, so a failed write leaves the
                    // old display.
                    cv.put("emg_name", contactHolder.getName());
                    cv.put("emg_number", contactHolder.getNumber());
                    if(userDetailsDataSource.updateUserDetails(cv))
                        setEmgContactButton();
                }
                break;
        }
    }

    private void pickContact()
    {
        // Setting the phone content type limits the picker to entries that have phone numbers, so
        // the returned URI points at a phone entry.
        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        // The picker is started from the activity with request code 1, so its result is delivered
        // to the activity first.
        getActivity().startActivityForResult(pickContactIntent,1);
    }

    private void setEmgContactButton()
    {
        UserDetailsDataSource userDetailsDataSource = new UserDetailsDataSource(getActivity());
        // Example: a stored name "Alex " with number 9876543210 is trimmed and shown as "Alex:
        // 9876543210", and the change hint becomes visible.
        if(userDetailsDataSource.isEmergencyContactExist()) {
            emergencyContactNumer = userDetailsDataSource.getEmergencyNumber();
            styleLauncherButton(acciEmgContactButton, "Emergency Contact Person",
                    userDetailsDataSource.getEmergencyContactName().trim() +
                            ": " + emergencyContactNumer, R.drawable.phone_icon_small);
            changeEmgContactHint.setVisibility(View.VISIBLE);
        }
        else
        {
            // Resetting the field to 0 makes the tap start picking again and makes the long press
            // unconsumed.
            emergencyContactNumer = 0;
            styleLauncherButton(acciEmgContactButton, "Set Emergency Contact",
                    "Someone you can rely upon!", R.drawable.raf_icon_small);
            changeEmgContactHint.setVisibility(View.GONE);
        }
    }
}
