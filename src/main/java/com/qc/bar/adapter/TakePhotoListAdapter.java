/*
 * Backs a photo list in one of two modes picked at construction: type 0 holds CameraTheme objects
 * shown with up to five thumbnails, any other type holds maps shown as one photo with uploader,
 * time and description. getView ignores convertView and keeps built rows in a three-entry LruCache
 * keyed by type, position and item id, reusing a cached row after detaching it from its old
 * parent. addAll replaces the items and clears that cache, append merges by id, and
 * getImagePathList turns the items into full image URLs.
 */
package com.qc.bar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.qc.bar.entity.CameraTheme;
import com.qc.bar.util.ClientUtil;
import com.qc.bar.util.DensityUtil;
import com.qc.bc.bar.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class TakePhotoListAdapter extends BaseAdapter {
	
	/**
	 * 0 selects the CameraTheme layout and id; every other value selects the map layout keyed by
	 * CAMERAID.
	 */
	private int type = 0;
	
	private List<Object> list = new ArrayList<Object>();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Read once in the constructor; the map rows size their photos from it.
	 */
	private int displayWidth;
	
	private LruCache<String, View> cacheViewList;
	
	private AQuery query;
	
	public TakePhotoListAdapter(Context context) {
		this(context , 0);
	}
	
	public TakePhotoListAdapter(Context context , int type) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.type = type;
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		displayWidth = wm.getDefaultDisplay().getWidth();
		// Each entry counts as 1, so at most three rows stay cached and the least recently used
		// one is dropped on the fourth put.
		cacheViewList = new LruCache<String, View>(3){

			@Override
			protected int sizeOf(String key, View value) {
				return 1;
			}
			
		};
		query = new AQuery(context);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends Collection> T getList() {
		return (T) list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@SuppressWarnings("unchecked")
	public <T > T get(int position) {
		return (T) list.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Duplicate key for append: theme id for type 0, CAMERAID otherwise; a missing value becomes
	 * the text "null".
	 */
	public String getItemIdString(List li , int index) {
		String s;
		if (type == 0) {
			CameraTheme cameraTheme = (CameraTheme) li.get(index);
			s = cameraTheme.getThemeId() + "";
		} else {
			@SuppressWarnings("unchecked")
			Map<String, Object> camera = (Map<String, Object>) li.get(index);
			s = camera.get("CAMERAID") + "";
		}
		return s;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (type == 0) { //主题拍
			final CameraTheme cameraTheme = (CameraTheme) get(position);
			
			// Including the id means a row cached for a position is reused only while the same
			// item sits there; after an append shifts positions the key misses and a fresh row is
			// built.
			String key = "TYPE_" + type + "_" + position + "_" + cameraTheme.getThemeId();
			convertView = cacheViewList.get(key);
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.list_item_take_photo_subject_list, parent,false);
				TextView takePhotoListItemTitle =  (TextView) convertView.findViewById(R.id.takePhotoListItemTitle);
				takePhotoListItemTitle.setText(cameraTheme.getThemeName());
				
				ImageView takePhotoListItemImage =  (ImageView) convertView.findViewById(R.id.takePhotoListItemImage);
				AQuery q = this.query.id(takePhotoListItemImage);

				String httpPath = ClientUtil.BASE_PATH + "/" + cameraTheme.getThemePhoto();

				// Target width 0 keeps the full-size image; the callback shows a failure drawable
				// when no bitmap came back.
				q.image(httpPath ,  true , true, 0 , 0, new BitmapAjaxCallback(){
					@Override
					protected void callback(String url, ImageView iv, Bitmap bm,
							AjaxStatus status) {
						if (bm != null) {
							iv.setImageBitmap(bm);
						} else {
							iv.setImageResource(R.drawable.load_picture_fail);
						}
					}
					
				});
				
				View takePhotoListItemNewImageLayout = convertView.findViewById(R.id.takePhotoListItemNewImageLayout);
				takePhotoListItemNewImageLayout.setVisibility(cameraTheme.getNewCameraPathList() == null || cameraTheme.getNewCameraPathList().size() == 0 ? View.GONE : View.VISIBLE);
				if (cameraTheme.getNewCameraPathList() != null && cameraTheme.getNewCameraPathList().size() > 0) {
					LinearLayout takePhotoListItemNewImageContainer =  (LinearLayout) convertView.findViewById(R.id.takePhotoListItemNewImageContainer);
					final int realCount = cameraTheme.getNewCameraPathList().size();
					// Walks exactly five child ImageViews of the container: slots past the path
					// count or with empty paths are hidden, the rest load a thumbnail downsampled
					// to 70dp width.
					for (int i = 0; i < 5; i++) {
						ImageView imageView = (ImageView) takePhotoListItemNewImageContainer.getChildAt(i);
						if (i < realCount) {
							final String path = (String) cameraTheme.getNewCameraPathList().get(i);
							if (path == null || path.equals("")) {
								imageView.setVisibility(View.GONE);
								continue;
							}
							imageView.setVisibility(View.VISIBLE);
							q = query.id(imageView);

							httpPath = ClientUtil.BASE_PATH + "/" + path;
							q.image(httpPath ,  true , true, DensityUtil.dip2px(context, 70), R.drawable.load_picture_fail, new BitmapAjaxCallback(){
								@Override
								protected void callback(String url, ImageView iv, Bitmap bm,
										AjaxStatus status) {
									if (bm == null) {
										iv.setImageResource(R.drawable.load_picture_fail);
									} else {
										iv.setImageBitmap(bm);
									}
								}
								
							});
						} else {
							imageView.setVisibility(View.GONE);
						}
					}
					takePhotoListItemNewImageContainer.setOnTouchListener(new View.OnTouchListener() {
						float rawX;
						int mTouchSlop = ViewConfiguration.get(TakePhotoListAdapter.this.context).getScaledTouchSlop();
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							try {
								// Climbs eight ancestors from the thumbnail strip to reach the
								// view told not to intercept; in a shallower hierarchy the null
								// dereference is caught and the touch is ignored.
								ViewParent viewpager = v.getParent().getParent().getParent().getParent().getParent().getParent().getParent().getParent();
								
								switch (event.getActionMasked()) {  
						        // On press, and again once a drag passes the touch slop, the
						        // ancestor is told not to intercept, so horizontal swipes over the
						        // strip stay with it; release or cancel hands interception back.
						        case MotionEvent.ACTION_DOWN:  
						        	viewpager.requestDisallowInterceptTouchEvent(true); 
						        	rawX = event.getRawX();
							        break;  
						        case MotionEvent.ACTION_MOVE:  
						        	if (Math.abs(rawX - event.getRawX()) > mTouchSlop) {
						        		viewpager.requestDisallowInterceptTouchEvent(true);
						        	}
						        	break;
						        case MotionEvent.ACTION_CANCEL:
						        case MotionEvent.ACTION_UP:  
						        	viewpager.requestDisallowInterceptTouchEvent(false); 
						        	rawX = 0;
							        break;  
						        }  
							} catch (Exception e) {
								
							}
							// Returning false leaves the event to normal dispatch.
							return false;
						}
					});
				}
				cacheViewList.put(key, convertView);
			} else {
				// A cached row may still be attached to an earlier parent and must be removed
				// before it is returned; a missing parent throws and is ignored.
				try {
					((ViewGroup)convertView.getParent()).removeView(convertView);
				} catch (Exception e) {
				}
			}
			
		} else {
			Map<String, Object> camera = (Map<String, Object>) get(position);
			
			String key = "TYPE_" + type + "_" + position + "_" + camera.get("CAMERAID");
			convertView = cacheViewList.get(key);
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.list_item_take_photo_random_list2, parent,false);
				// Rows without CAMERAID are not cached, since their key would end in "null" and
				// could match another such row at that position.
				if (camera.get("CAMERAID") != null) {
					cacheViewList.put(key, convertView);
				}
				
				// Screen width less 20dp, used both to downsample the download and as the width
				// the bitmap must cover.
				final int dstWidth = displayWidth - DensityUtil.dip2px(context, 20); 
				ImageView takePhotoListItemImage =  (ImageView) convertView.findViewById(R.id.takePhotoListItemImage);
				AQuery q = this.query.id(takePhotoListItemImage);
				
				String httpPath = ClientUtil.BASE_PATH + "/" + camera.get("PHOTOPATH");
				q.image(httpPath ,  true , true  , dstWidth , 0, new BitmapAjaxCallback(){
					@Override
					protected void callback(String url, ImageView iv, Bitmap bm,
							AjaxStatus status) {
						if (bm == null) {
							iv.setBackgroundResource(R.drawable.load_picture_fail);
						} else {
							int dstHeight = DensityUtil.dip2px(context, 150);
							
							// The larger ratio makes the bitmap cover dstWidth by 150dp: with
							// dstWidth 1040, dstHeight 450 and a 520x300 bitmap, scale = max(2.0,
							// 1.5) = 2.0, giving 1040x600.
							float scale = Math.max(( (float)dstWidth) / ((float)bm.getWidth())  , (float)dstHeight / (float)bm.getHeight());
							bm = Bitmap.createScaledBitmap(bm, (int)(bm.getWidth() * scale), (int)(bm.getHeight() * scale), false);
							
							// Drops any background left by the layout or the failure branch before
							// showing the image.
							iv.setBackgroundColor(0);
							iv.setImageBitmap(bm);
						}
					}
					
				});
				TextView takePhotoListItemDesc =  (TextView) convertView.findViewById(R.id.takePhotoListItemDesc);
				TextView takePhotoListItemPersonName =  (TextView) convertView.findViewById(R.id.takePhotoListItemPersonName);
				TextView takePhotoListItemTime =  (TextView) convertView.findViewById(R.id.takePhotoListItemTime);
				
				String name = (String) camera.get("LOGINNAME");
				if (name == null || name.equals("")) {
					name = "游客";
				}
				
				takePhotoListItemPersonName.setText(name);
				takePhotoListItemTime.setText((String) camera.get("UPLOADDATE"));
				String desc = (String) camera.get("CAMERADESC");
				if (desc == null || desc.equals("")) {
					takePhotoListItemDesc.setVisibility(View.GONE);
				} else {
					takePhotoListItemDesc.setText(desc);
					takePhotoListItemDesc.setVisibility(View.VISIBLE);
				}
			} else {
				try {
					((ViewGroup)convertView.getParent()).removeView(convertView);
				} catch (Exception e) {
				}
			}
		}
		
		return convertView;
	}
	
	public void addAll(@SuppressWarnings("rawtypes") List list) {
		this.list.clear();
		// Positions change on a full replace, so cached rows go with the old items.
		cacheViewList.evictAll();
		if (list != null) {
			this.list.addAll(list);
		}
	}
	
	/**
	 * Each incoming item removes at most the first existing item with the same id, then the batch
	 * is appended; the cache is kept because its keys include the id.
	 */
	public void append(@SuppressWarnings("rawtypes") List list) {
		if (list == null || list.size() <= 0) return;
		for (int i = 0; i < list.size(); i++) {
			int location = -1;
			for (int k = 0; k < this.list.size(); k ++) {
				if (getItemIdString(this.list , k).equals(getItemIdString(list , i))) {
					location = k;
					break;
				}
			}
			if (location != -1) {
				this.list.remove(location);
			}
		}
		
		this.list.addAll(list);
	}

	/**
	 * One full URL per item in list order, from the theme photo for type 0 and PHOTOPATH
	 * otherwise; a missing PHOTOPATH throws NullPointerException.
	 */
	public ArrayList<String> getImagePathList() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < getCount(); i++) {
			if (type == 0) {
				CameraTheme th = get(i);
				list.add(ClientUtil.BASE_PATH + "/" + th.getThemePhoto());
			} else {
				Map<String, Object> camera = get(i);
				list.add(ClientUtil.BASE_PATH + "/" + camera.get("PHOTOPATH").toString());
			}
		}
		
		return list;
	}

}
