/*
 * Base activity that sets up analytics handles in onCreate and offers subclasses two helpers:
 * swapping the fragment shown in the fragment_container view, and installing a custom action bar
 * with home and back buttons. Subclasses must call super.onCreate before they use tracker or
 * cleverTap. Their layout must also hold fragment_container for replaceFragment to work. The
 * my-car action bar sends its home button through replaceFragment, so both helpers share that
 * container. Both back buttons feed synthetic key events through dispatchKeyEvent, so they behave
 * like the device back key.
 */
package activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.valtevex.modihyundai.R;

import fragment.MyCarAddFragment;

public class MyFragmentedActivityBase extends AppCompatActivity {

	protected Tracker tracker;
	/**
	 * Stays null when CleverTapAPI.getInstance throws either caught exception, so any user must
	 * null-check it.
	 */
	protected CleverTapAPI cleverTap = null;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = EasyTracker.getInstance(this);
		try {
            cleverTap = CleverTapAPI.getInstance(getApplicationContext());
        } catch (CleverTapMetaDataNotFoundException e) {
            e.printStackTrace();
        }catch (CleverTapPermissionsNotSatisfied e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Swaps fr into fragment_container. With addToBackStack true the swap is recorded, so back
	 * undoes it. With false every back-stack entry is popped first, which makes fr the new root.
	 */
	protected void replaceFragment(Fragment fr, boolean addToBackStack) {
		FragmentManager fragmentManager = getSupportFragmentManager();
	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	    // The order is enter, exit, pop-enter, pop-exit; the last two play when a back-stack entry
	    // is popped.
	    fragmentTransaction.setCustomAnimations(R.anim.zoom_in,R.anim.fade_out,R.anim.fade_in,R.anim.zoom_out);

	    fragmentTransaction.replace(R.id.fragment_container, fr);
	    if(addToBackStack) {
	    	fragmentTransaction.addToBackStack(null);
	    } else {
	    	// A null name with POP_BACK_STACK_INCLUSIVE pops the whole stack. The pop is queued
	    	// before this transaction is committed, so it runs first.
	    	fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	    }
	    // Allows a commit after onSaveInstanceState instead of throwing, at the cost that this
	    // change can be lost if the activity is restored.
	    fragmentTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * Installs actionbar_inner as the action bar's custom view, with a tiled gradient background.
	 * Its home button returns to MainActivity and its back button acts like the device back key.
	 */
	@SuppressLint("NewApi")
	public void setActionBarCustomView() {
		ActionBar mActionBar;

		// The result is used directly, so the activity's theme must provide an action bar.
		mActionBar = getSupportActionBar();
		
		RelativeLayout mCustomView = (RelativeLayout) getLayoutInflater().inflate(R.layout.actionbar_inner, null);
		
		BitmapDrawable background = (BitmapDrawable) getResources().getDrawable(R.drawable.header_gradient);
		// Repeating horizontally lets the gradient bitmap fill any bar width.
		background.setTileModeX(Shader.TileMode.REPEAT);
		// setBackground exists only from API 16, so older devices use setBackgroundDrawable; the
		// NewApi suppression depends on this check.
		if (Build.VERSION.SDK_INT < 16)
        {
			mCustomView.setBackgroundDrawable(background);
        }
        else
        {
        	mCustomView.setBackground(background);
        }
		mActionBar.setCustomView(mCustomView);
		
		ImageView home = (ImageView) mCustomView.findViewById(R.id.homeButton);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(), MainActivity.class);
				// With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
				// activities above it are finished, instead of a new copy being stacked on top.
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(in);
				
			}
		});
		
		final ImageView back = (ImageView) mCustomView.findViewById(R.id.backButton);
		back.setEnabled(true);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A down event followed by an up event is sent because the activity treats back as
				// pressed only when the key is released after a tracked press.
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
    	        KeyEvent.KEYCODE_BACK));
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
    	        KeyEvent.KEYCODE_BACK));
				
			}
		});
	}
	/**
	 * Builds the same bar from actionbar_inner_mycar. Its home button opens MyCarAddFragment
	 * inside this activity instead of returning to MainActivity.
	 */
	@SuppressLint("NewApi")
	public void setMyCarActionBarCustomView() {
		ActionBar mActionBar;

		mActionBar = getSupportActionBar();
		
		RelativeLayout mCustomView = (RelativeLayout) getLayoutInflater().inflate(R.layout.actionbar_inner_mycar, null);
		
		BitmapDrawable background = (BitmapDrawable) getResources().getDrawable(R.drawable.header_gradient);
		background.setTileModeX(Shader.TileMode.REPEAT);
		if (Build.VERSION.SDK_INT < 16)
        {
			mCustomView.setBackgroundDrawable(background);
        }
        else
        {
        	mCustomView.setBackground(background);
        }
		mActionBar.setCustomView(mCustomView);
		
		ImageView home = (ImageView) mCustomView.findViewById(R.id.homeButton);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// This goes on the back stack, so the back button returns to the previous
				// fragment.
				replaceFragment(new MyCarAddFragment(), true);
				
			}
		});
		
		final ImageView back = (ImageView) mCustomView.findViewById(R.id.backButton);
		back.setEnabled(true);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
    	        KeyEvent.KEYCODE_BACK));
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
    	        KeyEvent.KEYCODE_BACK));
				
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

}
