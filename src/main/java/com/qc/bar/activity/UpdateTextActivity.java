/*
 * Generic single-field editor. The caller supplies a title, the current text, a hint and an
 * optional regular expression as extras, and gets the validated text back under the text extra
 * with RESULT_OK.
 */
package com.qc.bar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qc.bc.bar.R;

public class UpdateTextActivity extends FragmentActivity implements View.OnClickListener{
    private EditText text;
    private TextView titleText;
    private String regularExpression;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_text);
		
		text = (EditText) findViewById(R.id.text);
		titleText = (TextView)findViewById(R.id.titleText);
		
		String title = getIntent().getStringExtra("title");
		String oldText = getIntent().getStringExtra("text");
		String hint = getIntent().getStringExtra("hint");
		// Stays null when the extra is absent, which turns off format checking.
		regularExpression = getIntent().getStringExtra("regularExpression");
		
		if(title != null && !title.equals("")){
			titleText.setText(title);
		}
		// The hint is applied only when there is no existing text, and the cursor is placed after
		// any existing text.
		if(oldText != null && !oldText.equals("")){
			text.setText(oldText);
			text.setSelection(oldText.length());
		}else{
			if(hint != null && !hint.equals("")){
				text.setHint(hint);
			}
		}
		
		findViewById(R.id.buttonBack).setOnClickListener(this);
		findViewById(R.id.okButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonBack:
			// Leaving this way sets no result, so the caller receives RESULT_CANCELED.
			finish();
			break;
		case R.id.okButton:
			String textStr = text.getText().toString();
			if(textStr == null || textStr.equals("")){
				Toast.makeText(this, "输入内容不能为空!", Toast.LENGTH_SHORT).show();
				return ;
			}
			// String.matches requires the whole input to match; with no expression given, any
			// non-empty text is accepted.
			if(regularExpression != null && !textStr.matches(regularExpression)){
				Toast.makeText(this, "输入格式不正确!", Toast.LENGTH_SHORT).show();
				return ;
			}
			
			Intent intent = new Intent();
			intent.putExtra("text", textStr);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
}
