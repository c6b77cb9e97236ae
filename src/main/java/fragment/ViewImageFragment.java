/*
 * Decodes an image by name and shows it, first looking under the chat album directory and then
 * treating the name as a path of its own.
 */
package fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valtevex.modihyundai.R;

import java.io.File;

public class ViewImageFragment extends MyFragment {

	/**
	 * Empty unless set through the one-argument constructor.
	 */
	String imagePath = "";
	/**
	 * Android recreates fragments through this public no-argument constructor.
	 */
	public ViewImageFragment(){
	}

	public ViewImageFragment(String imagePath){
		this.imagePath = imagePath;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_image, container, false);
		ImageView view = (ImageView) v.findViewById(R.id.viewAnyImage);
		
		// Joins the album directory with the given name; an absolute path passed in is tried on
		// its own below.
		File mediaFile = new File(ChatAdvisorFragment.getAlbumDir(), imagePath);

        // Look in the album directory first, otherwise treat the name as a full path
        Bitmap myBitmap = null;
        if (BitmapFactory.decodeFile(mediaFile.getAbsolutePath()) != null) {
            myBitmap = BitmapFactory.decodeFile(mediaFile.getAbsolutePath());
        }
        else{
        	// If this also fails, the bitmap is null and the ImageView shows no image.
        	myBitmap = BitmapFactory.decodeFile(imagePath);
        }
        toolbarListener.setText("View Image");
		view.setImageBitmap(myBitmap);
		return v;
	}
	
}
