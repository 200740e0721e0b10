// Stand-in for the SocialAuth adapter. Sign-in is not rebuilt: enable(view) shows a choice of the
// added providers and choosing one counts as signed in. A post answers 200 for a message with
// text and 400 for an empty one.
package org.brickred.socialauth.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SocialAuthAdapter {
	public enum Provider {
		FACEBOOK, TWITTER, LINKEDIN;

		public String toString() {
			return name().toLowerCase(Locale.US);
		}
	}

	private final DialogListener listener;
	private final List<Provider> providers = new ArrayList<Provider>();
	private Provider current;

	public SocialAuthAdapter(DialogListener listener) {
		this.listener = listener;
	}

	public void addProvider(Provider provider, int logo) {
		providers.add(provider);
	}

	public void addCallBack(Provider provider, String callbackUrl) {
	}

	/**
	 * Here, picking a provider counts as signed in straight away, whereas SocialAuth first runs
	 * that provider's web sign-in before calling onComplete.
	 */
	public void enable(View view) {
		String[] names = new String[providers.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = providers.get(i).toString();
		new AlertDialog.Builder(view.getContext()).setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				current = providers.get(which);
				Bundle values = new Bundle();
				values.putString("provider", current.toString());
				listener.onComplete(values);
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		}).show();
	}

	/**
	 * This stub uses only the message and drops the name, caption, description, link and picture,
	 * which the SocialAuth library sends along with the story.
	 */
	public void updateStory(String message, String name, String caption, String description, String link,
			String picture, SocialAuthListener<Integer> listener) throws UnsupportedEncodingException {
		post(message, listener);
	}

	public void updateStatus(String message, SocialAuthListener<Integer> listener, boolean shareAll) {
		post(message, listener);
	}

	private void post(String message, SocialAuthListener<Integer> listener) {
		listener.onExecute(String.valueOf(current), message == null || message.isEmpty() ? 400 : 200);
	}
}
