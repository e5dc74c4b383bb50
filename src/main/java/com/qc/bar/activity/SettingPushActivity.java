/*
 * Lets the user switch three push-message preferences: notify, sound and vibrate. They are stored
 * as booleans in the private "setting" SharedPreferences file. onResume loads the stored values
 * into the check boxes, and every box change writes its key back at once. Turning notify off also
 * hides the settingPushLayout section.
 */
package com.qc.bar.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.qc.bc.bar.R;

public class SettingPushActivity extends FragmentActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

	private CheckBox  settingSystemMessageNotify;
	private CheckBox  settingSystemMessageSound;
	private CheckBox  settingSystemMessageVibrate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_push);
		settingSystemMessageNotify =(CheckBox)findViewById(R.id.settingPushMessageNotify);
		settingSystemMessageSound =(CheckBox)findViewById(R.id.settingPushSound);
		settingSystemMessageVibrate =(CheckBox)findViewById(R.id.settingPushVibrate);
		findViewById(R.id.buttonBack).setOnClickListener(this);
		settingSystemMessageNotify.setOnCheckedChangeListener(this);
		settingSystemMessageSound.setOnCheckedChangeListener(this);
		settingSystemMessageVibrate.setOnCheckedChangeListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		//读用户配置
		SharedPreferences sharedPreferences = getSharedPreferences("setting",MODE_PRIVATE);
		// A missing key reads as true, so every option starts enabled. Because the listeners were
		// attached in onCreate, setChecked runs onCheckedChanged whenever the stored value differs
		// from the box's current state.
		settingSystemMessageNotify.setChecked( sharedPreferences.getBoolean("system_message_notify", true));
		settingSystemMessageSound.setChecked( sharedPreferences.getBoolean("system_message_sound", true));
		settingSystemMessageVibrate.setChecked( sharedPreferences.getBoolean("system_message_vibrate", true));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		switch (buttonView.getId()) {
		case R.id.settingPushMessageNotify:
			// Unchecking notify hides the settingPushLayout section, and checking it shows the
			// section again.
			if (!isChecked) {
				findViewById(R.id.settingPushLayout).setVisibility(View.GONE);
			} else {
				findViewById(R.id.settingPushLayout).setVisibility(View.VISIBLE);
			}
			editor.putBoolean("system_message_notify", isChecked);
			break;
		case R.id.settingPushSound:
			editor.putBoolean("system_message_sound", isChecked);
			break;
		case R.id.settingPushVibrate:
			editor.putBoolean("system_message_vibrate", isChecked);
			break;
		default:
			break;
		}
		// commit writes synchronously, and each change stores only the key of the box that
		// changed.
		editor.commit();	
	}
}
