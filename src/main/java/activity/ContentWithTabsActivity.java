/*
 * Shows content fragments above a tab bar fragment, and turns photos from the camera or gallery
 * into chat messages. onCreate reads the starting tab index and an init value from the intent,
 * then calls onTabChangeRequest. That method highlights the tab in TabBarFragment, and
 * onTabChanged then builds the tab's base fragment, gives it FRAGMENT_INIT_EXTRA_VALUE and
 * replaces the content. onActivityResult handles the two chat photo request codes itself, using
 * storeChatImage to write a rotated half-size JPEG and insert a chat row, and passes every other
 * result to the current content fragment. The photo path is shared through
 * StaticConfig.FIELD_QUOTE_PHOTO_ATTEMPT_PATH.
 */
package activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import config.ConfigInfo;
import config.StaticConfig;

import db.ChatDataSource;

import fragment.ChatAdvisorFragment;
import fragment.MessagesHomeFragment;
import fragment.MyCarAddFragment;
import fragment.MyFragment;
import fragment.TabBarFragment;

import googleAnalytics.GATrackerMaps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ContentWithTabsActivity extends MyFragmentedActivityBase implements TabBarFragment.MyOnTabChangeListener,
        MyFragment.MyOnFragmentReplaceListener, MyFragment.ToolbarListener {
    /**
     * Intent extra for the tab position to open first. It defaults to 0 when absent.
     */
    public static final String EXTRA_TAB_INDEX_KEY = "tabIndex";
    /**
     * Intent extra copied into FRAGMENT_INIT_EXTRA_VALUE. It defaults to 0.
     */
    public static final String EXTRA_TAB_FRAGMENT_INIT_EXTRA_KEY = "tabFragInitKey";
    private static final String TAG = "ContentWithTabsActivity";
    /**
     * Copied into initExtraInt of every tab base fragment built afterwards, not just the first. A
     * gallery result can overwrite it with REDIRECT_TO_ADVISOR.
     */
    private int FRAGMENT_INIT_EXTRA_VALUE = 0;
    View tabBarLayout;
    Toolbar toolbar;
    TextView actionBarTitleView;
    ImageView homeButt;
    ImageView addCarButt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frag_content_with_tabbar);
        tabBarLayout = findViewById(R.id.tabbar_fragment);
        // The tab bar stays hidden until a fragment asks for it through
        // onTabBarVisiblityChangeRequest.
        tabBarLayout.setVisibility(View.GONE);
        toolbar  = (Toolbar) findViewById(R.id.toolbar_inner);
        actionBarTitleView = (TextView) toolbar.findViewById(R.id.titleText);
        setSupportActionBar(toolbar);

        int initTabIdx = getIntent().getIntExtra(EXTRA_TAB_INDEX_KEY, 0);
        FRAGMENT_INIT_EXTRA_VALUE = getIntent().getIntExtra(EXTRA_TAB_FRAGMENT_INIT_EXTRA_KEY, 0);

        // This runs right after setContentView, because onTabChangeRequest looks up the
        // TabBarFragment in that layout and replaces the content. It comes before the toolbar
        // buttons are found, so it does not depend on them.
        onTabChangeRequest(initTabIdx);

        homeButt = (ImageView) findViewById(R.id.homeButton);
        homeButt.setVisibility(View.GONE);
        homeButt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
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
                replaceFragment(new MyCarAddFragment(), true);
            }
        });
        ImageView back = (ImageView) findViewById(R.id.backButton);
        back.setEnabled(true);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTabChanged(ConfigInfo.Tab clickedTab) {
        MyFragment baseFragment = null;
        try {
            // The cast means a tab's base class must be a MyFragment. A reflective instantiation
            // failure is swallowed and leaves the current content as it is.
            baseFragment = (MyFragment) clickedTab.getbaseFragmentClass().newInstance();
            baseFragment.initExtraInt = FRAGMENT_INIT_EXTRA_VALUE;
            // Tab roots are not put on the back stack, so switching tabs never builds up history.
            replaceFragment(baseFragment, false);
        } catch (InstantiationException e) {
            //ignore
        } catch (IllegalAccessException e) {
            //ignore
        }

    }

    @Override
    public void onFragmentReplaceRequest(Fragment f, boolean addToBackStack) {
        replaceFragment(f, addToBackStack);
    }

    @Override
    public void onTabChangeRequest(int idx) {
        ((TabBarFragment)getSupportFragmentManager().findFragmentById(R.id.tabbar_fragment)).setActiveTab(idx);
        onTabChanged(StaticConfig.getTabInfoAtPosition(idx));
    }

    @Override
    public void onTabBarVisiblityChangeRequest(boolean showTabBar) {
        if (showTabBar) {
            tabBarLayout.setVisibility(View.VISIBLE);
        } else {
            tabBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * pathSrc 0 stores the name of a new album copy of the gallery photo as the message (the picked
     * photo itself stays as it is) and 1 stores only the camera file name; any other value stores
     * an empty message. Nothing is written or inserted if the file
     * cannot be decoded as a bitmap.
     */
    private void storeChatImage(String path, int pathSrc) {
        FileOutputStream fout = null;
        String imageName = "";
        String outPath = path;
        // The source is decoded once at full size. If it returns null (no file, an empty path, or
        // not an image), nothing is written, tracked or inserted.
        Bitmap bitmapTest = BitmapFactory.decodeFile(path);
        if (bitmapTest != null) {

            //Getting name of the image
            switch (pathSrc){
                case 0: //Gallery
                    outPath = new File(ChatAdvisorFragment.getAlbumDir(), "Gallery_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
                    imageName = new File(outPath).getName();
                    break;
                case 1: //Camera
                    imageName = new File(path).getName();
                    break;
            }
            try {
                String orientString;
                int orientation;
                // EXIF is read from the source path, so for a gallery pick the orientation comes
                // from the original photo, not the new copy.
                ExifInterface exif = new ExifInterface(path);
                orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                // A missing tag gives 0 and no rotation. A non-numeric tag throws
                // NumberFormatException, which skips writing the file, but the tracking event and
                // chat row below are still sent.
                orientation = orientString != null ? Integer.parseInt(orientString) : 0;

                int rotationAngle = 0;
                // These are the standard EXIF orientation codes for 90°, 270° and 180° clockwise.
                // Any other code, including the mirrored ones, is treated as upright.
                switch(orientation) {
                    case 6: rotationAngle = 90;
                        break;
                    case 8: rotationAngle = 270;
                        break;
                    case 3: rotationAngle = 180;
                        break;
                }

                Matrix matrix = new Matrix();
                matrix.postRotate(rotationAngle);
                // Rotation is applied before scaling. For example, a 4000×3000 image with
                // orientation 6 becomes 3000×4000 and then 1500×2000.
                matrix.postScale(0.5f, 0.5f);
                Bitmap bitmapFinal = Bitmap.createBitmap(bitmapTest, 0, 0, bitmapTest.getWidth(), bitmapTest.getHeight(), matrix, true);
                //write the bytes in file
                fout = new FileOutputStream(outPath);
                // The image is written as a JPEG at quality 75. For a camera result outPath still
                // equals path, so the camera file is overwritten in place.
                bitmapFinal.compress(Bitmap.CompressFormat.JPEG, 75, fout);
                fout.close();

            } catch (IOException e) {
                //ignore
            } catch (NumberFormatException nfe){
                //ignore
            }

            // This tracking event and the insert run whenever the decode succeeded, even if
            // writing the file failed.
            tracker.send(GATrackerMaps.EVENT_LIVE_QUOTE_SEND_SNAP);

            ContentValues values = new ContentValues();
            // Only the file name goes into the message, not the full path.
            values.put("message", imageName);
            values.put("sender", 1);
            values.put("receiver", -2);
            values.put("read_flag", 1);
            values.put("type", 1);

            new ChatDataSource(ContentWithTabsActivity.this).insert(values);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String imagePath = "";
        // The camera branch does not read data. The path comes from the shared static field, and
        // if that is empty imagePath stays "", the decode fails and nothing is stored.
        if (requestCode == ChatAdvisorFragment.REQUEST_CODE_CLICK_PHOTO) {
            if((!StaticConfig.FIELD_QUOTE_PHOTO_ATTEMPT_PATH.equals("")))
                imagePath = StaticConfig.FIELD_QUOTE_PHOTO_ATTEMPT_PATH;

            if (resultCode == Activity.RESULT_OK) {
                // The value 1 makes storeChatImage name the message after the camera file itself.
                storeChatImage(imagePath,1);
            }
        } else if (requestCode == ChatAdvisorFragment.REQUEST_CODE_GALLERY_PHOTO) {

            tracker.send(GATrackerMaps.EVENT_CAR_SET_PIC_FROM_GALLERY);
            // When an Image is picked
            // Get the Image from data
            try {
                // The gallery URI is resolved to a file path through the MediaStore DATA column,
                // and that path overwrites the shared static one. A null intent or cursor throws
                // here and is caught by the catch-all below.
                Uri selectedImage = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                // Get the cursor
                Cursor cursor = getApplicationContext().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                // Move to first row
                cursor.moveToFirst();
                StaticConfig.FIELD_QUOTE_PHOTO_ATTEMPT_PATH = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();

                if ((!StaticConfig.FIELD_QUOTE_PHOTO_ATTEMPT_PATH.equals("")))
                    imagePath = StaticConfig.FIELD_QUOTE_PHOTO_ATTEMPT_PATH;

                if (resultCode == Activity.RESULT_OK) {
                    storeChatImage(imagePath, 0);
                } else {
                    //DELETE PHOTO FROM GALLERY
                    File photoFile = new File(imagePath);
                    photoFile.delete();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            // This runs after every gallery result, successful or not. If the content is not the
            // chat advisor (matched by simple class name, ignoring case), it switches to the
            // "messages" tab, whose new base fragment receives REDIRECT_TO_ADVISOR in
            // initExtraInt.
            if(!getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getSimpleName().equalsIgnoreCase(ChatAdvisorFragment.class.getSimpleName())) {
                FRAGMENT_INIT_EXTRA_VALUE = MessagesHomeFragment.REDIRECT_TO_ADVISOR;
                onTabChangeRequest(StaticConfig.getTabPositionFromName("messages"));
            }
        }
        else {
            // Every other request code goes only to the fragment now in fragment_container. That
            // container must hold a fragment at this point.
            getSupportFragmentManager().findFragmentById(R.id.fragment_container).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setText(String text) {
        // Fragments set the toolbar title through the ToolbarListener callback.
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
