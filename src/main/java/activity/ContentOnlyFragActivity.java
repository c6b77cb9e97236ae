/*
 * Shows one content fragment under a toolbar, with no tab bar. onCreate picks the first fragment
 * from the launching intent: a tip detail if a tip was passed, otherwise the class named by the
 * launcher extra. After that, fragments ask for new content through the replace and tab-change
 * callbacks, and each one goes through the base class's replaceFragment. Fragments set the title
 * through setText, and the back image replays a hardware back press.
 */
package activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import config.ConfigInfo;
import config.StaticConfig;
import entity.Tooltips;

import fragment.MyCarAddFragment;
import fragment.MyFragment;
import fragment.TooltipsDetailFragment;

public class ContentOnlyFragActivity extends MyFragmentedActivityBase implements MyFragment.MyOnFragmentReplaceListener, MyFragment.ToolbarListener {
    /**
     * Intent extra key for a serializable ConfigInfo.Launcher. Its associated fragment class is
     * instantiated as the first screen when no tip extra is present.
     */
    public static final String EXTRA_LAUNCHER_DATA_KEY = "fragmentLauncher";
    Toolbar toolbar;
    TextView actionBarTitleView;
    ImageView homeButt;
    ImageView addCarButt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frag_content_only);
        toolbar  = (Toolbar) findViewById(R.id.toolbar_inner);
        actionBarTitleView = (TextView) toolbar.findViewById(R.id.titleText);
        setSupportActionBar(toolbar);


        // The home and add-car images start hidden.
        homeButt = (ImageView) findViewById(R.id.homeButton);
        homeButt.setVisibility(View.GONE);
        homeButt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // With CLEAR_TOP, if MainActivity is already in the task, the activities above it
                // are finished and it comes to the front instead of a second copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        addCarButt = (ImageView) findViewById(R.id.addCar);
        addCarButt.setVisibility(View.GONE);
        addCarButt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cleverTap.event.push("Clicked Add New Car button- My Car Screen");
                // The add-car fragment goes on the back stack, so back returns to the screen that
                // was showing.
                replaceFragment(new MyCarAddFragment(), true);
            }
        });

        ImageView back = (ImageView) findViewById(R.id.backButton);
        back.setEnabled(true);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sending both DOWN and UP makes one complete back press, so the activity's normal
                // back handling (popping the fragment back stack or finishing) runs.
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        Intent intent = getIntent();
        // A tip from home opens its detail; otherwise the launcher extra is required: if it is
        // missing, launcher is null and the replace below throws, since only instantiation errors
        // are caught.
        ConfigInfo.Launcher launcher = (ConfigInfo.Launcher) intent.getSerializableExtra(EXTRA_LAUNCHER_DATA_KEY);
        try {
            Tooltips tip = intent.getParcelableExtra(MainActivity.EXTRA_TIP);
            // The tip extra wins even if a launcher is also present. The first fragment is not put
            // on the back stack, so back from it leaves the activity.
            replaceFragment(tip != null ? TooltipsDetailFragment.newInstance(tip) : (Fragment) launcher.getAssociatedFragment().newInstance(), false);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        getIntent().getParcelableExtra("open_detail_tip_index");
        super.onResume();
    }

    @Override
    public void onFragmentReplaceRequest(Fragment f, boolean addToBackStack) {
        replaceFragment(f, addToBackStack);
    }

    @Override
    public void onTabChangeRequest(int newTabIndex) {
        try {
            // With no tab bar here, a tab change only swaps the content to that tab's base
            // fragment. The fragment is built reflectively through its no-argument constructor and
            // is not put on the back stack.
            replaceFragment((Fragment) StaticConfig.getTabInfoAtPosition(newTabIndex).getbaseFragmentClass().newInstance(), false);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabBarVisiblityChangeRequest(boolean showTabBar) {

    }

    @Override
    public void setText(String text) {
        actionBarTitleView.setText(text);
    }

    @Override
    public void setAddCarButton(boolean value) {
        if(value){
            addCarButt.setVisibility(View.GONE);
            homeButt.setVisibility(View.GONE);
        }else{
            addCarButt.setVisibility(View.GONE);
            homeButt.setVisibility(View.GONE);
        }
    }

}
