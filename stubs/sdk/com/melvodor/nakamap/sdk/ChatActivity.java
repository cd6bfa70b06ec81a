// Stand-in for the Nakamap chat SDK: the chat screen, showing the signed-in account and its client id.
package com.melvodor.nakamap.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * チャット画面
 */
public class ChatActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Nakamap client = Nakamap.sharedClient();
		TextView view = new TextView(this);
		view.setText("Nakamap chat (stand-in)\naccount: " + client.mAccountName + "\nclient: " + client.mClientId);
		setContentView(view);
	}
}
