/*
 * A screen for writing a comment on the content item whose id arrives as the Intent's "contentId".
 * It focuses the text field and opens the soft keyboard. Submit posts the text with the system id,
 * plus the user id when a session user exists, through AQuery to the comment endpoint. The isClick
 * flag blocks a second submit while a request is in flight; a "success" reply closes the screen.
 */
package com.qc.bar.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.qc.bar.entity.SysUser;
import com.qc.bar.util.ClientUtil;
import com.qc.bc.bar.R;

import java.util.HashMap;
import java.util.Map;

public class CommentMessageActivity extends Activity implements View.OnClickListener{
	private String contentId;
	private EditText commentMessage;
	private AQuery query;
	//提交进行中,防止重复提交
	private boolean isClick = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_message);
		
		query = new AQuery(this);
		commentMessage = (EditText) findViewById(R.id.commentMessageEdit);
		//需要使EditText获得焦点,才会自动弹出输入法
		commentMessage.setFocusable(true);
		commentMessage.setFocusableInTouchMode(true);
		commentMessage.requestFocus();
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Showing and then toggling with SHOW_FORCED pushes the keyboard up on first display.
		imm.showSoftInput(commentMessage, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		
		findViewById(R.id.buttonBack).setOnClickListener(this);
		findViewById(R.id.buttonSubmit).setOnClickListener(this);
		contentId = getIntent().getStringExtra("contentId");
        System.out.println(contentId);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Reopens the keyboard when the screen returns to the foreground.
		imm.showSoftInput(commentMessage,0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonBack:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard first so it does not stay open over the previous screen.
			imm.hideSoftInputFromWindow(commentMessage.getWindowToken(), 0);
			this.finish();
			break;
		case R.id.buttonSubmit:
			submitMessage();
			break;
		}
	}
	
	/**
	 * 提交评论
	 */
	private void submitMessage(){
		// Taps while a request is pending are ignored until the callback clears the flag.
		if(!isClick){
			isClick = true;
			Map<String,Object> params = new HashMap<String, Object>();
			params.put("contentId", contentId);
			params.put("systemId", ClientUtil.getSystemId().toString());
			SysUser user = ClientUtil.getUserFromSession();
			// Without a logged-in user, no "userId" parameter is sent.
			if(user!=null){
				params.put("userId", user.getId());
			}
			// Only an empty field is rejected; text of just spaces is still sent.
			if(commentMessage.getText()!=null&&!"".equals(commentMessage.getText().toString())){
				params.put("content", commentMessage.getText().toString());
				query.ajax(ClientUtil.BASE_PATH + "/client/postNewsComment.qc",params,String.class,new AjaxCallback<String>(){
					@Override
					public void callback(String url,final String result,AjaxStatus status) {
						// Cleared before the status check, so any failed attempt can be retried.
						isClick = false;
						// A non-200 status, including a network failure, gives the timeout
						// message. A 200 with any body other than "success" gives the failure
						// message.
						if(status.getCode() == 200){
							if(result != null&&result.equals("success")){
								CommentMessageActivity.this.finish();
								// The toast uses the application context, so it still shows after
								// the activity finishes.
								Toast.makeText(getApplicationContext(), "已提交审核", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(getApplicationContext(), "连接服务器超时,请稍后重试", Toast.LENGTH_LONG).show();
						}
					}
				});
				// The keyboard is hidden as soon as the request is sent, without waiting for the
				// reply.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentMessage.getWindowToken(), 0);
			}else{
				isClick = false;
				Toast.makeText(getApplicationContext(), "请填写评论内容", Toast.LENGTH_SHORT).show();
			}
		}
		
		
	}
}
