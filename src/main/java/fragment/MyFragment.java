/*
 * Base fragment that wires each screen to its host activity and shared services. In onAttach it
 * casts the host to the navigation and toolbar listener interfaces, to AppCompatActivity and to
 * MyFragmentedActivityBase, so a host must satisfy all of them or attaching throws
 * ClassCastException. It also gets the CleverTap instance and the analytics tracker, and hides the
 * add-car button. Subclasses use parentActivity, toolbarListener, tracker and cleverTap, and
 * override onCreateView, which returns null here.
 */
package fragment;

import activity.MyFragmentedActivityBase;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class MyFragment extends Fragment {

    /**
     * Contract the host activity implements so fragments can ask it to swap fragments, change tabs
     * or show or hide the tab bar.
     */
    public interface MyOnFragmentReplaceListener {
        void onFragmentReplaceRequest(Fragment newFragment, boolean addToBackStack);

        void onTabChangeRequest(int newTabIndex);

        void onTabBarVisiblityChangeRequest(boolean status);
    }

    public interface ToolbarListener {
        public void setText(String text);

        public void setAddCarButton(boolean status);

    }

    protected MyOnFragmentReplaceListener parentActivity;
    protected MyFragmentedActivityBase baseActivityObj;
    protected Tracker tracker;
    protected ToolbarListener toolbarListener;
    public int initExtraInt = 0;
    protected CleverTapAPI cleverTap=null;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar home item is turned into a back key press, first a down event and then
            // an up event, so it behaves exactly like the back button.
            getActivity().dispatchKeyEvent(
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            getActivity().dispatchKeyEvent(
                    new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try{
           // On either CleverTap exception cleverTap stays null, and attaching goes on.
           cleverTap = CleverTapAPI.getInstance(getActivity());
        }
        catch (CleverTapMetaDataNotFoundException e){
            e.printStackTrace();
        }
        catch (CleverTapPermissionsNotSatisfied e){
            e.printStackTrace();
        }

        setHasOptionsMenu(true);

        parentActivity = (MyOnFragmentReplaceListener) activity;
        toolbarListener = (ToolbarListener) activity;
        AppCompatActivity actionBarActivity = (AppCompatActivity) activity;

        // Asks the activity to install its custom action bar view only when none is set yet, so
        // reattaching fragments does not replace it.
        if (actionBarActivity.getSupportActionBar().getCustomView() == null) {
            ((MyFragmentedActivityBase) activity).setActionBarCustomView();
            actionBarActivity.getSupportActionBar()
                    .getCustomView();
        }
        tracker = EasyTracker.getInstance(activity);
        baseActivityObj = (MyFragmentedActivityBase) activity;
        // Every fragment starts with the add-car button hidden when it attaches.
        toolbarListener.setAddCarButton(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return null;
    }

}
