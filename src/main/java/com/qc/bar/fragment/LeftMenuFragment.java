/*
 * Drives the slide-out left menu: it shows the session user's name, photo and favourite count,
 * sends each menu button to an activity or action, and closes the menu on a leftward fling.
 * Touches on the gesture overlay go both to a second overlay view and to a GestureDetector, whose
 * onFling asks the host BarMainActivity to hide the menu and its popup. onResume refreshes the
 * login-dependent parts each time the fragment returns. The favourite count fetched there is kept
 * in favouritesNum for the favourite button's click check.
 */
package com.qc.bar.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.qc.bar.activity.BarMainActivity;
import com.qc.bar.activity.LoginActivity;
import com.qc.bar.activity.MyFavouriteActivity;
import com.qc.bar.activity.ScanQRCodeActivity;
import com.qc.bar.activity.SettingActivity;
import com.qc.bar.activity.SettingIntroduceActivity;
import com.qc.bar.activity.SettingSelfActivity;
import com.qc.bar.entity.SysUser;
import com.qc.bar.util.BitmapUtil;
import com.qc.bar.util.ClientUtil;
import com.qc.bar.util.DensityUtil;
import com.qc.bar.util.MapChain;
import com.qc.bc.bar.R;

public class LeftMenuFragment extends Fragment implements 
GestureDetector.OnGestureListener, View.OnTouchListener ,View.OnClickListener{

	private View view;
	private GestureDetector detector;
	private AQuery query;
	private TextView personName;
	private TextView myFavouriteNumber;
	private BarMainActivity mainActivity;
	/**
	 * Holds, as text, the last favourite count the server returned. It stays "0" until a
	 * successful reply, and the favourite button treats "0" as having no favourites.
	 */
	private String favouritesNum = "0";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainActivity = (BarMainActivity) getActivity();
		view = inflater.inflate(R.layout.fragment_left_menu,container,false);
		// Touches on this overlay reach onTouch, which feeds both the other overlay view and the
		// gesture detector.
		view.findViewById(R.id.leftMenuGestureOverlayView).setOnTouchListener(this);
		query = new AQuery(getActivity());
		
		
		this.personName = (TextView) view.findViewById(R.id.personName);
		this.myFavouriteNumber = (TextView) view.findViewById(R.id.myFavouriteNumber);		
		this.detector = new GestureDetector(getActivity(),this);
		
		view.findViewById(R.id.leftMenuEditButton).setOnClickListener(this);//编辑个人资料
		view.findViewById(R.id.photoImage).setOnClickListener(this);//未登陆时跳转登陆
		view.findViewById(R.id.myFavouriteButton).setOnClickListener(this);//查看我的收藏
		view.findViewById(R.id.scanQrcodeButton).setOnClickListener(this);//扫描二维码
		view.findViewById(R.id.appShareButton).setOnClickListener(this);//应用分享
		view.findViewById(R.id.showQrcodeButton).setOnClickListener(this);//查看本应用二维码
		view.findViewById(R.id.leftMenuSettingButton).setOnClickListener(this);//设置
		view.findViewById(R.id.quitButton).setOnClickListener(this);//退出
		view.findViewById(R.id.ncna_url).setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onResume() {
		//用户登陆了
		if(ClientUtil.isLogin()){
			view.findViewById(R.id.myFavouriteButton).setVisibility(View.VISIBLE);
			view.findViewById(R.id.myFavouriteButton).setOnClickListener(this);
		}else{
			view.findViewById(R.id.myFavouriteButton).setVisibility(View.GONE);
		}
		// showValue runs on every resume, so a login or logout done in another activity shows up
		// when the menu comes back.
		this.showValue();
		super.onResume();
	}
	
	/**
	 * With no session user it shows the logged-out name and photo. Otherwise it starts the
	 * favourite-count request, shows the name and loads the photo, or the no-login photo when the
	 * user has none.
	 */
	public void showValue(){
		SysUser user = ClientUtil.getUserFromSession();
		// The no-login photo stays unless the user's own photo is loaded below.
		this.query.id(R.id.photoImage).image(R.drawable.left_menu_no_login_photo);
		if(user==null){
			this.personName.setText("点击头像登录");
			return;
		}
		this.getUserFavouriteNum(user);
		this.personName.setText(user.getShowName());
		if(user.getPerson()!=null&&user.getPerson().getPersonPhoto()!=null){
			// Loads the photo from BASE_PATH plus the stored path, with memory and file caching
			// on. The result is handed to the callback below instead of being set directly.
			this.query.id(R.id.photoImage).image(ClientUtil.BASE_PATH + "/"+user.getPerson().getPersonPhoto(), true, true, 0, R.drawable.left_menu_no_login_photo, new BitmapAjaxCallback(){
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					// When the load yields no bitmap, the bundled no-login photo is decoded
					// instead. Either way, the image is cut to a round shape before it is shown.
					if(bm==null){
						iv.setImageBitmap(BitmapUtil.toRoundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.left_menu_no_login_photo)));
					}else{
						iv.setImageBitmap(BitmapUtil.toRoundBitmap(bm));	
					}
						
				}});
		}
	}
	
	private void getUserFavouriteNum(SysUser user){
		String url=ClientUtil.BASE_PATH + "/client/getUserFavouriteNum.qc";
		query.ajax(url,//
				new MapChain()//
				.put("systemId", ClientUtil.getSystemId())//
				.put("userId", user.getId())//
				.toMap(),//
				String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String result, AjaxStatus status) {
				// Only an HTTP 200 reply whose body is neither null nor "[]" updates the count;
				// any other reply leaves the previous value and text. For example, a body of "3"
				// sets favouritesNum to "3", which lets the button open the favourites screen.
				if(status.getCode()==200){
					if(result!=null&&!"[]".equals(result)){
						favouritesNum = ""+result;
						myFavouriteNumber.setText(""+result);
					}
				}
			}});
	}

	//监听手势
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch on the overlay, so the views beneath it do not
		// receive them.
		getLeftMenuOverlayView().dispatchTouchEvent(event);
		detector.onTouchEvent(event);
		return true;
	}
	
	private View getLeftMenuOverlayView(){
		return view.findViewById(R.id.leftMenunOverlayView);
	}




	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		System.out.println("onFling:"+mainActivity);
		// The threshold is 60 converted by dip2px. If that gives 120px, a fling from x=300 to
		// x=150 (150px to the left) closes the menu. A rightward fling never does, since the
		// difference is then negative.
		final int FLING_MIN_DISTANCE = DensityUtil.dip2px(mainActivity, 60);
		if((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE && Math.abs(velocityX)>0){
			mainActivity.hideLeftMenu();
			mainActivity.hidePopupWindow();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftMenuEditButton:
			if(ClientUtil.isLogin()){
				Intent intent = new Intent();
				intent.setClass(mainActivity, SettingSelfActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.photoImage:
			if(!ClientUtil.isLogin()){
				Intent intent = new Intent();
				intent.setClass(mainActivity, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.myFavouriteButton:
			// The count is known only after the request made in showValue answers. Until then
			// favouritesNum is still "0", and a tap shows the toast.
			if(favouritesNum==null||"0".equals(favouritesNum)){
				Toast.makeText(getActivity(), "您暂无收藏!", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent();
				intent.setClass(mainActivity, MyFavouriteActivity.class);
				mainActivity.startActivity(intent);
			}
			break;
		case R.id.scanQrcodeButton:
			Intent intent = new Intent();
			intent.setClass(mainActivity, ScanQRCodeActivity.class);
			startActivity(intent);
			break;
		case R.id.appShareButton:
			// Any exception from share is printed and dropped, so the menu stays usable.
			try {
				mainActivity.share();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.showQrcodeButton:
			Intent intent1 = new Intent();
			intent1.setClass(mainActivity, SettingIntroduceActivity.class);
			startActivity(intent1);
			break;
		case R.id.leftMenuSettingButton:
			Intent intent2 = new Intent();
			intent2.setClass(mainActivity, SettingActivity.class);
			startActivity(intent2);
			break;
		case R.id.quitButton:
			this.quitApp();
			break;
		default:
			break;
		}
	}

	private void quitApp(){
		// Ends the whole process at once, without finishing activities or running their lifecycle
		// callbacks.
		System.exit(0);
	}
	
	
	
	
	
	
}
