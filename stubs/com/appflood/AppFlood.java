// Stand-in for the AppFlood ad SDK: showPanel shows a plain dialog, and closing it tells the
// delegate's onClose.
package com.appflood;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.json.JSONObject;

public class AppFlood {
	private static AFEventDelegate delegate;

	public interface AFEventDelegate {
		void onClose(JSONObject data);

		void onClick(JSONObject data);

		void onFinish(boolean success, int code);
	}

	/**
	 * The stub ignores every argument and does nothing here, whereas the real SDK uses the app id
	 * and key to set itself up.
	 */
	public static void initialize(Context context, String appId, String secretKey, int adType) {
	}

	public static void setEventDelegate(AFEventDelegate eventDelegate) {
		delegate = eventDelegate;
	}

	public static void showPanel(Context context, int type) {
		new AlertDialog.Builder(context).setTitle("More apps").setMessage("Ad panel")
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (delegate != null)
							delegate.onClose(new JSONObject());
					}
				}).show();
	}
}
