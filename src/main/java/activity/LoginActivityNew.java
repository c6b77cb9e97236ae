/*
 * Runs login as a series of fragments in the content-only layout with its toolbar hidden, starting
 * at the mobile-number fragment. Each login fragment moves to the next one through
 * onFragmentReplace, which hands off to the base class's replaceFragment.
 */
package activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import com.valtevex.modihyundai.R;

import fragment.LoginBaseFragment;
import fragment.LoginMobileFragment;

public class LoginActivityNew extends MyFragmentedActivityBase implements LoginBaseFragment.LoginReplaceListener {
    ActionBar actionBar;
    RelativeLayout actionBarView;
    Toolbar toolbar;
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frag_content_only);
        toolbar  = (Toolbar) findViewById(R.id.toolbar_inner);
        toolbar.setVisibility(View.GONE);
        // The first login fragment is not put on the back stack, so back from it leaves the
        // activity.
        replaceFragment(new LoginMobileFragment(), false);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    protected void onResume() {
        super.onResume();
     }
    @Override
    public void onFragmentReplace(Fragment fragment, Boolean addToBackStack) {
        // The Boolean is auto-unboxed, so a null value would throw here.
        replaceFragment(fragment, addToBackStack);
    }


}
