/*
 * Edits the logged-in user's profile: nickname, sex, signature and avatar. Edits are made on a
 * local Person copy and sent to the server only when the user presses Save. The nickname and
 * signature are edited in UpdateTextActivity, sex in a dialog, and the avatar through a cropped
 * image pick saved to external storage. onActivityResult matches request codes 1, 2 and 3 to those
 * three flows and applies the returned values. Each edit sets userChanged. savePerson posts the
 * Person as JSON, plus the new photo if one was picked, then stores the Person returned by the
 * server back into the session and resets the pending state.
 */
package com.qc.bar.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qc.bar.entity.Person;
import com.qc.bar.entity.SysUser;
import com.qc.bar.util.BitmapUtil;
import com.qc.bar.util.ClientUtil;
import com.qc.bc.bar.R;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 * 修改个人信息
 */
public class SettingSelfActivity extends FragmentActivity implements View.OnClickListener{
	private AQuery query;
	private TextView settingSelfNickName;
	private TextView settingSelfSex;
	private TextView settingSelfSign;
	private ImageView settingSelfPhoto;
	/**
	 * Set by every edit path and cleared only after a successful save; Save uploads nothing while
	 * it is false.
	 */
	private boolean userChanged = false;
	/**
	 * Working copy that the edits change; after a save it is replaced by the Person the server
	 * returns.
	 */
	private Person person;
	/**
	 * Cropped avatar saved locally and waiting for upload; it is deleted and reset to null after a
	 * successful save.
	 */
	private File userPhotoFile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_self);
		findViewById(R.id.buttonBack).setOnClickListener(this);
		findViewById(R.id.selfSetHeadLine).setOnClickListener(this);
		findViewById(R.id.selfSetNikeLine).setOnClickListener(this);
		findViewById(R.id.selfSetSexLine).setOnClickListener(this);
		findViewById(R.id.selfSetSignLine).setOnClickListener(this);
		findViewById(R.id.selfSaveButton).setOnClickListener(this);
		settingSelfPhoto = (ImageView)findViewById(R.id.selfSetHeadPhoto);
		settingSelfNickName = (TextView)findViewById(R.id.selfSetNikeText);
		settingSelfSex = (TextView)findViewById(R.id.selfSetSexText);
		settingSelfSign = (TextView)findViewById(R.id.selfSetSignText);
		query = new AQuery(this);
		person = this.getPerson();
		initControl();
	}


	/**
	 * Uses the session user's Person when there is one. Otherwise it returns a new empty Person,
	 * given the user's pid as its id when that pid is non-empty. The result is never null.
	 */
	private Person getPerson() {
		Person tempPerson = null;
		SysUser user = ClientUtil.getUserFromSession();
		if (user!=null && user.getPerson()!=null) {
			tempPerson = user.getPerson();
		}
		if (tempPerson==null) {
			tempPerson = new Person();
			if (user!=null && user.getPid()!=null && !"".equals(user.getPid())) {
				tempPerson.setPersonId(Long.valueOf(user.getPid()));
			}
		}
		return tempPerson;
	}

	public void initControl(){
		if (person!=null) {
			if (person.getPersonSex()!=null) {
				// A stored value of true shows "女" and false shows "男", the same mapping changeSex
				// writes.
				settingSelfSex.setText((person.getPersonSex())?"女":"男");
			}
			if(person.getPersonName()!=null) {
				settingSelfNickName.setText(person.getPersonName());
			} 

			if (person.getPersonSign()!=null) {
				settingSelfSign.setText(person.getPersonSign());
			} 
			
			if (person.getPersonPhoto()!=null) {
				int photoId = R.drawable.left_menu_no_login_photo;
				// Same avatar load as on the settings screen: the path is relative to BASE_PATH,
				// with caching on, a placeholder image and rounding in the callback.
				query.id(settingSelfPhoto).image(ClientUtil.BASE_PATH + "/"+person.getPersonPhoto(),true, true, settingSelfPhoto.getWidth(), photoId, new BitmapAjaxCallback() {
					@Override
					protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
						iv.setImageBitmap(BitmapUtil.toRoundBitmap(bm));
					}
				});
			}
			
		}
	
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonBack:
			finish();
			break;
		case R.id.selfSetSexLine://性别
			changeSex();
			break;
		case R.id.selfSaveButton://保存
			SysUser user = ClientUtil.getUserFromSession();
			// Saving needs a logged-in user; without one, a toast is shown and nothing is sent.
			if (user==null) {
				Toast.makeText(this, "未登录", Toast.LENGTH_SHORT).show();
				break;
			}
			if (userChanged) {
				savePerson();
			}else {
				Toast.makeText(this, "未修改数据", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.selfSetHeadLine://头像
			changeHeadPhoto();
			break;
		case R.id.selfSetNikeLine://昵称
			chageNikeName();
			break;	
		case R.id.selfSetSignLine://个性签名
			chageSign();
			break;	
		default:
			break;
		}
	}
	
	/**
	 * 保存人物资料
	 */
	private void savePerson() {
		String url = ClientUtil.BASE_PATH + "/client/savePerson.qc";
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The exclusion strategy skips any field named "userPass" in any class being serialized,
		// and dates are written as "yyyy-MM-dd HH:mm:ss".
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.setExclusionStrategies(new ExclusionStrategy(){
					@Override
					public boolean shouldSkipClass(Class<?> cls) {
						return false;
					}
					@Override
					public boolean shouldSkipField(FieldAttributes f) {
						return (f.getName().equals("userPass"));
					}})
					.create();
		String json = gson.toJson(person, Person.class);
		params.put("personJson", json);
		// The photo parameter is sent only when a new avatar was picked and stored in
		// userPhotoFile.
		if (userPhotoFile!=null) {
			params.put("photo", userPhotoFile);
		}
		if (ClientUtil.getUserFromSession()!=null) {
			params.put("userId", ((SysUser)ClientUtil.getUserFromSession()).getId());
		}else {
			params.put("userId", "2d2aac7d-564a-4f9e-8bbf-85a2eda11334");
		}
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("正在更新个人信息...");
		// AQuery shows the progress dialog while the request runs; the response body is read as a
		// plain String.
		query.progress(dialog).ajax(url,params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// A null or empty body is treated as a network failure and leaves all pending
				// edits in place.
				if (null!=object && !object.equals("")) {
					Gson gson = new GsonBuilder().create();
					try {
						// If parsing fails, person keeps its edited value and userChanged stays
						// true, so pressing Save again resends the same data.
						person = gson.fromJson(object, Person.class);
					}catch(Exception e){
						Log.e("SettingSelf",e.getMessage());
						Toast.makeText(SettingSelfActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
						return;
					}
					// A body that parses to null, such as the JSON literal null, changes nothing
					// and shows no message.
					if (person!=null) {
						SysUser user = ClientUtil.getUserFromSession();
						if (user!=null) {
							user.setPerson(person);
							user.setPid(person.getPersonId().toString());
							// The stored session user is replaced by removing it and adding it
							// again with the new Person and pid.
							ClientUtil.clearUserSession();
							ClientUtil.addUserToSession(user);
						}
						//清空
						try {
							// The empty catch lets the success path continue when no photo was
							// picked this time and userPhotoFile is null.
							userPhotoFile.delete();
						}catch (Exception e) {}
						userPhotoFile = null;
						
						Toast.makeText(SettingSelfActivity.this, "更新完成", Toast.LENGTH_SHORT).show();
						userChanged = false;
					}
				}else {
					Toast.makeText(SettingSelfActivity.this, "数据请求失败,请检查网络", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
	
	
	/**
	 * 修改个性签名
	 */
	private void chageSign(){
		Intent intent = new Intent();
		intent.setClass(SettingSelfActivity.this, UpdateTextActivity.class);
		intent.putExtra("title", "修改个性签名");
		intent.putExtra("text", settingSelfSign.getText());
		// Request code 2 is handled as the signature case in onActivityResult.
		startActivityForResult(intent,2);	
	}
	
	/**
	 * 选择性别
	 */
	private void changeSex() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle("选择性别");
         // Choice 0 shows "男" and stores false, and choice 1 shows "女" and stores true, matching
         // initControl.
         builder.setItems(new String[]{"男", "女"}, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
            	 settingSelfSex.setText((which==0)?"男":"女");
            	 person.setPersonSex(!(which==0));
            	 dialog.dismiss();
            	 userChanged = true;
             }
         });
         AlertDialog dialog = builder.create();
         dialog.setCanceledOnTouchOutside(true);
         dialog.show();
		
	}
	
	/**
	 * 修改昵称
	 */
	private void chageNikeName() {
		Intent intent = new Intent();
		intent.setClass(SettingSelfActivity.this, UpdateTextActivity.class);
		intent.putExtra("title", "修改昵称");
		intent.putExtra("text", settingSelfNickName.getText());
		// Request code 1 is handled as the nickname case in onActivityResult.
		startActivityForResult(intent,1);
	}
	
	/**
	 * 修改头像
	 */
	private void changeHeadPhoto() {
		// External storage must be mounted because case 3 in onActivityResult writes the cropped
		// image there.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent();
			// 从图库选择图片并裁剪
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);// "android.intent.action.GET_CONTENT"
			// These extras ask the picker for a 1:1 crop scaled to 256 by 256, returned inline
			// under "data", which is the extra case 3 reads.
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 256);
			intent.putExtra("outputY", 256);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 3);
		} else {
			Toast.makeText(this, "sdcard不存在或者不能进行读写操作", Toast.LENGTH_SHORT).show();
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result or one with no Intent is ignored for all three request codes.
		if (resultCode == RESULT_OK && data!=null) {
			String text = data.getStringExtra("text");
			switch(requestCode){
				case 1: //昵称
					// A null or empty result, or one equal to the text already shown, is ignored,
					// so reopening and confirming without edits does not mark the profile changed.
					if (text!=null && !text.equals("") && !text.equals(settingSelfNickName.getText())) {
						settingSelfNickName.setText(text);
						person.setPersonName(text);
						userChanged = true;
					}
					break;
				case 2://签名
					if (text!=null && !text.equals("") && !text.equals(settingSelfSign.getText())) {
						settingSelfSign.setText(text);
						person.setPersonSign(text);
						userChanged = true;
					}
					break;	
				case 3://头像
					try {
						//取图片
						Bitmap bitmap = data.getParcelableExtra("data");
						//保存到本地磁盘
						String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/findu/cache/";
						// A random UUID with its dashes removed gives a 32-character name plus
						// ".jpg", so earlier temporary photos are not overwritten.
						String fileName = UUID.randomUUID().toString().replaceAll("-", "")+".jpg";
						String filePath = BitmapUtil.savePicToSdcard(bitmap, cachePath, fileName);
						File file = new File(filePath);
						// The avatar preview and userChanged are updated only when the saved file
						// actually exists, so the upload never points at a file that is missing.
						if (file.exists()) {
							userPhotoFile = file; //临时图片路径地址 给上传用
						    settingSelfPhoto.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap));
						    userChanged = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, "头像读取失败", Toast.LENGTH_SHORT).show();
					}
					break;
			}
			
	
					
		}
		
	}
	
}
