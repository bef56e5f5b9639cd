// Stand-in for the store's licence check. The licence service cannot be had here, and this
// stand-in for it always refuses: the refusal is logged and the user is told.
package com.renrovik.addons.licensing;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.renrovik.R;
import com.renrovik.application.Application;

public class Licensing {
	public static void check(Context context) {
		Log.w(Application.TAG, "licence check: not licensed");
		Toast.makeText(context, R.string.not_licensed, Toast.LENGTH_LONG).show();
	}
}
