/*
 * Shows a local photo passed in by path, takes a user description and uploads both along with an
 * optional theme id. onCreate reads the extras and loads a rescaled preview through AQuery.
 * onClick checks the description and calls submitPhoto, whose reply callback closes the screen and
 * deletes the file when the server reports success. The path and themeId fields are set in
 * onCreate and read again at upload time.
 */
package com.qc.bar.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.qc.bar.entity.SysUser;
import com.qc.bar.util.ClientUtil;
import com.qc.bar.util.DensityUtil;
import com.qc.bar.util.MapChain;
import com.qc.bc.bar.R;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class TakePhotoDetailActivity extends FragmentActivity implements View.OnClickListener{
	private String path;
	private Long themeId;
	private EditText takePhotoDetailText;
	private ImageView takePhotoDetailImage;
	private AQuery query;
	private ProgressDialog dialog;
	private int displayWidth;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_photo_detail);
		query = new AQuery(this);
		
		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		// -1 marks a missing extra; it becomes null, so the upload sends a null themeId rather
		// than -1.
		themeId = intent.getLongExtra("themeId", -1L);
		if(themeId.longValue() == -1L) themeId = null;
		if(path == null){
			this.finish();
			Toast.makeText(this, "图片路径不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		
		takePhotoDetailImage = (ImageView) this.findViewById(R.id.takePhotoDetailImage);
		takePhotoDetailText = (EditText) this.findViewById(R.id.takePhotoDetailText);
		
		@SuppressWarnings("deprecation")
		Display display = getWindowManager().getDefaultDisplay();
		displayWidth = display.getWidth();
		// The target width is the screen width minus 20dp; AQuery uses it to downsample, and the
		// callback reuses it for scaling.
		final int dstWidth = displayWidth - DensityUtil.dip2px(this, 20); //width of image view
		query.id(takePhotoDetailImage).image(new File(path), false, dstWidth, new BitmapAjaxCallback(){
			@Override
		    protected void callback(String url, ImageView imageView, Bitmap bm, AjaxStatus status) {
				// A null bitmap means the file could not be decoded, so a failure drawable is
				// shown as the background instead.
				if(bm == null){
					imageView.setBackgroundResource(R.drawable.load_picture_fail);
				}else{
					final int dstHeight = DensityUtil.dip2px(TakePhotoDetailActivity.this, 160);
					// Taking the larger ratio makes the result at least dstWidth wide and
					// dstHeight tall. Example: dstWidth 700, dstHeight 320 and a 1400x1400 bitmap
					// give max(0.5, 0.23) = 0.5, so the result is 700x700.
					float scale = Math.max(dstWidth * 1.0f / bm.getWidth(), dstHeight * 1.0f / bm.getHeight());
					System.out.println(url + " " + bm.getWidth() + " " + bm.getHeight() + "  " + dstWidth + "*" + dstHeight);
					
					Bitmap dstBm = Bitmap.createScaledBitmap(bm, (int)(bm.getWidth() * scale), (int)(bm.getHeight() * scale), false);
					System.out.println(url + " " + dstBm.getWidth() + " " + dstBm.getHeight() + "  " + (dstWidth * 1.0f / bm.getWidth()) + " " + imageView.getScaleType().name());
					
					// Clears any failure background before the scaled bitmap is shown.
					imageView.setBackgroundColor(Color.TRANSPARENT);
					imageView.setImageBitmap(dstBm);
				}
		        
		     }
		});
		
		findViewById(R.id.buttonBack).setOnClickListener(this);
		findViewById(R.id.buttonUpload).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.buttonBack:
			this.finish();
			break;
		case R.id.buttonUpload:
			String description = takePhotoDetailText.getText().toString();
			// Only a fully empty description is rejected; whitespace-only text passes.
			if(description.equals("")){
				Toast.makeText(this, "描述不能为空!", Toast.LENGTH_SHORT).show();
				return ;
			}
			submitPhoto(path, description);
		}
	}
	
	
	private void submitPhoto(String path, String description) {
		// The dialog is handed to AQuery as the progress indicator for the request below.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在上传照片...");
		SysUser user = ClientUtil.getUserFromSession();
		// Falls back to an empty user id when no user is in the session.
		String userId = "";
		if(user != null) userId = user.getId();
		String url = ClientUtil.BASE_PATH + "/paikeController/updatePhotoFile.qc";
		// AQuery sends a map that holds a File as a multipart upload, so the photo travels under
		// file, next to systemId, desc, themeId and userId.
		Map<String, Object> params = new MapChain().put("systemId", ClientUtil.getSystemId())
				                                   .put("desc", description)
				                                   .put("themeId", themeId)
				                                   .put("userId", userId)
				                                   .put("file", new File(path))
				                                   .toMap();
		
		query.progress(dialog).ajax(url, params, JSONObject.class, 
				        new AjaxCallback<JSONObject>() {
				        @Override
					    public void callback(String url, JSONObject obj, AjaxStatus status) {
				        	// A null object means the request failed or the reply did not parse as
				        	// JSON, and this is reported as a network problem.
				        	if(obj != null){
				        		// A reply without a success key counts as a failure.
				        		boolean success = obj.optBoolean("success", false);
				        		if(success){
				        			Toast.makeText(TakePhotoDetailActivity.this, "照片提交成功，正在审核!", Toast.LENGTH_SHORT).show();
				        			TakePhotoDetailActivity.this.finish();
				        			// The local file is deleted only after a confirmed upload; any
				        			// exception from the delete is ignored.
				        			try{
				        			  new File(TakePhotoDetailActivity.this.path).delete();
				        			}catch(Exception e){}
				        		}else{
				        			Toast.makeText(TakePhotoDetailActivity.this, "上传照片出错!", Toast.LENGTH_SHORT).show();
				        		}
				        	}else{
				        		Toast.makeText(TakePhotoDetailActivity.this, "数据加载失败,请检查网络", Toast.LENGTH_SHORT).show();
				        	}
				        }
		});
	}
}
