// Stand-in for ShareSDK's one-key share grid: an Activity that shows the "text" extra it was started with.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ShareAllGird extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("text"));
		setContentView(text);
	}
}
