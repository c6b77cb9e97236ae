/*
 * Base for the login screens: on attach it obtains the CleverTap instance, and it holds the host
 * activity as the listener that swaps login fragments. Subclasses supply their own view.
 */
package fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

public class LoginBaseFragment extends Fragment {

    protected LoginReplaceListener loginListener;
    protected CleverTapAPI cleverTap = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If either CleverTap exception is thrown, it is only printed and cleverTap stays null
            // for subclasses.
            cleverTap = CleverTapAPI.getInstance(getActivity());
        } catch (CleverTapMetaDataNotFoundException e) {
            e.printStackTrace();
        } catch (CleverTapPermissionsNotSatisfied cleverTapPermissionsNotSatisfied) {
            cleverTapPermissionsNotSatisfied.printStackTrace();

        }
        // The host activity must implement LoginReplaceListener, or this cast throws
        // ClassCastException while attaching.
        loginListener = (LoginReplaceListener) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view; subclasses override this to inflate their layout.
        return null;
    }

    public interface LoginReplaceListener {
        /**
         * backTrack is passed as given to the activity, which handles the swap.
         */
        void onFragmentReplace(Fragment fragment, Boolean backTrack);
    }


}
