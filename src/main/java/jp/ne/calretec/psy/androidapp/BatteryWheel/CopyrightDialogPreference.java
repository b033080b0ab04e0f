package jp.ne.calretec.psy.androidapp.BatteryWheel;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CopyrightDialogPreference extends Preference {
	public CopyrightDialogPreference(Context context, AttributeSet attrs) { super(context, attrs); }

	@Override
	protected void onClick() {
		final Context context = this.getContext();
		// A new dialog is built on each click. ad is final so the button listener below can
		// capture and dismiss it.
		final Dialog ad= new Dialog(context);
		ad.setContentView(R.layout.copyright);

		Resources res= context.getResources();
		ad.setTitle(res.getString(R.string.app_name) + " " + res.getString(R.string.version_name));

		TextView text = (TextView)ad.findViewById(R.id.textView1);
		text.setText(res.getString(R.string.disclaimer));
		text = (TextView)ad.findViewById(R.id.textView2);
		text.setText(res.getString(R.string.copyright));

		Button button = (Button)ad.findViewById(R.id.button1);
		button.setText(res.getString(android.R.string.ok));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});

		ad.show();
	}
}
