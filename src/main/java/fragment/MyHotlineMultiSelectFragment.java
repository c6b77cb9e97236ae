package fragment;

import android.content.Intent;
import android.net.Uri;

/**
 * Base of the screens that offer a group of hotline numbers: when HotlinePickerDialogFrag hands
 * back the number picked, it is called, as the single-number paths of the subclasses do.
 */
public class MyHotlineMultiSelectFragment extends MyFragment implements HotlinePickerDialogFrag.onSendResultListener {

	@Override
	public void onSendResult(String number, int requestCode) {
		// ACTION_CALL dials at once instead of opening the dialer, and it needs the CALL_PHONE
		// permission.
		Intent phone = new Intent(Intent.ACTION_CALL);
		phone.setData(Uri.parse("tel:" + number));
		startActivity(phone);
	}

}
