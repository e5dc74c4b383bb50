/*
 * Backs a comment list view with rows built from maps keyed by upper-case field names such as
 * COMMENTID, USERNAME and COMMENTTIME. addAll replaces the rows. append merges a new page by
 * removing earlier rows with the same COMMENTID and adding the new ones at the end. getView reads
 * the shared list to fill each recycled row with a fallback name, a minute-precision time with a
 * marker for recent comments, and a rounded avatar loaded through AQuery.
 */
package com.qc.bar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.qc.bar.util.BitmapUtil;
import com.qc.bar.util.ClientUtil;
import com.qc.bc.bar.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NewCommentListAdapter extends BaseAdapter {
	
	/**
	 * Backing list owned by the adapter; addAll copies entries into it instead of keeping the
	 * caller's list.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	private Context context;
	private LayoutInflater inflater;
	private AQuery query;
	private SimpleDateFormat simpleDateFormat;
	private SimpleDateFormat simpleDateFormat2;
	
	public NewCommentListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.query = new AQuery(context);
		// Parses the incoming COMMENTTIME text; the second format shows the same time without
		// seconds.
		this.simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}
	
	public void addAll(List<Map<String, Object>> list) {
		this.list.clear();
		if (list != null) {
			this.list.addAll(list);
		}
	}
	
	/**
	 * For each incoming comment, removes at most the first existing row with the same id, then
	 * appends the whole batch, so a re-sent comment moves to the end instead of appearing twice;
	 * null or empty input leaves the list untouched.
	 */
	public void append(List<Map<String, Object>> list) {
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
	
	public String getItemIdString(List li , int index) {
		@SuppressWarnings("unchecked")
		Map<String, Object> comment = (Map<String, Object>) li.get(index);
		// Concatenating with an empty string turns a missing id into the text "null", so two rows
		// without COMMENTID count as duplicates.
		return comment.get("COMMENTID") + "";
	}
	
	public List<Map<String, Object>> getList() {
		return this.list;
	}

	public int getCount() {
		return list.size();
	}

	public Map<String, Object> getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.list_item_comment_list, parent,false);
		}
		Map<String, Object> comment = getItem(position);
		
		ImageView commentListItemPersonPhoto =  (ImageView) convertView.findViewById(R.id.commentListItemPersonPhoto);
		TextView commentListItemPersonName =  (TextView) convertView.findViewById(R.id.commentListItemPersonName);
		TextView commentListItemTime =  (TextView) convertView.findViewById(R.id.commentListItemTime);
		TextView commentListItemContent =  (TextView) convertView.findViewById(R.id.commentListItemContent);
		View commentListItemNew =  convertView.findViewById(R.id.commentListItemNew);
		
		String userName = (String) comment.get("USERNAME");
		String loginName = (String) comment.get("LOGINNAME");
		String commentTime = (String) comment.get("COMMENTTIME");
		String commentMain = (String) comment.get("COMMENTMAIN");
		String personPhoto = (String) comment.get("PERSONPHOTO");
		// Name falls back from USERNAME to LOGINNAME, then to a fixed guest label when both are
		// null or empty.
		if (userName == null || userName.equals("")) {
			if (loginName != null && !loginName.equals("")) {
				userName = loginName;
			} else {
				userName = "游客";
			}
		}
		commentListItemPersonName.setText(userName);
		
		// If COMMENTTIME is null or unparsable the exception is swallowed and the current time
		// stays, so that comment shows the present time and the new marker.
		Date time = new Date();
		try {
			time = simpleDateFormat.parse(commentTime);
			
		} catch (Exception e) {
			
		}
		
		commentListItemTime.setText(simpleDateFormat2.format(time));
		// 1000 * 60 * 10 = 600000 ms, so a comment posted 9 minutes ago shows the marker and one
		// posted 11 minutes ago hides it.
		if (new Date().getTime() - time.getTime() < 1000 * 60 * 10) {
			commentListItemNew.setVisibility(View.VISIBLE);
		} else {
			commentListItemNew.setVisibility(View.GONE);
		}
		
		commentListItemContent.setText(commentMain);
		
		if (personPhoto != null && !personPhoto.equals("")) {
			AQuery q = query.id(commentListItemPersonPhoto);
			String httpPath = ClientUtil.BASE_PATH + "/" + comment.get("PERSONPHOTO");
			
			// Loads with memory and file caching and no target width; the callback replaces the
			// default display and sets an image only when a bitmap arrived, cropped round.
			q.image(httpPath ,  true , true  , 0 , R.drawable.left_menu_no_login_photo, new BitmapAjaxCallback(){
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm,
						AjaxStatus status) {
					if (bm != null) {
						iv.setImageBitmap(BitmapUtil.toRoundBitmap(bm));
					}
				}
				
			});
		} else {
			// Resets a recycled row to the placeholder so it doesn't keep a previous commenter's
			// photo.
			query.id(commentListItemPersonPhoto).image(R.drawable.left_menu_no_login_photo);
		}
		
		return convertView;
	}

}
