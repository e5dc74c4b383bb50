/*
 * Shows the comment list of one content item in a pull-to-refresh list, filled from a server and
 * from a cache in SharedPreferences. onCreateView reads the arguments, builds the list and its
 * adapter, and registers this fragment as the refresh listener. onResume then reads contentId and
 * either shows the cached list or starts a refresh. Each refresh runs blocking AQuery requests on
 * the list's callback thread; their results are parsed with Gson and applied to the adapter on the
 * UI thread, which also advances currentPage and writes the whole adapter list back, encrypted, to
 * the cache. The comment count is cached per system and content id and passed to an optional
 * listener.
 */
package com.qc.bar.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.qc.bar.activity.CommentMessageActivity;
import com.qc.bar.adapter.NewCommentListAdapter;
import com.qc.bar.compoment.AsynRefreshListView;
import com.qc.bar.util.ClientUtil;
import com.qc.bar.util.CryptoUtil;
import com.qc.bar.util.MapChain;
import com.qc.bar.util.StringUtil;
import com.qc.bc.bar.R;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewCommentListFragment extends Fragment implements
		AsynRefreshListView.OnRefreshListener {

	/**
	 * Next page to request when appending. It is set to 2 after page 1 replaces the list and rises
	 * by one after each appended page: a reload gives 2, then a footer load of page 2 gives 3.
	 */
	protected int currentPage = 1;
	private View view;
	private Activity activity;
	private AsynRefreshListView commentListView;
	private AQuery query;
	private Long contentId;
	/**
	 * When false, no refresh listener is registered and onResume never calls refreshNow, so the
	 * list only shows what the cache holds.
	 */
	private boolean isLoadCommentList = true;
	private NewCommentListAdapter newCommentListAdapter;
	private OnCommentCountChangedListener onCommentCountChangedListener;
	/**
	 * Called from onCreateView with the new list, so it must be set before the fragment's view is
	 * created to be notified.
	 */
	private OnListViewCreateListener onListViewCreateListener;

	public void setOnCommentCountChangedListener(
			OnCommentCountChangedListener onCommentCountChangedListener) {
		this.onCommentCountChangedListener = onCommentCountChangedListener;
	}

	public void removeOnCommentCountChangedListener() {
		onCommentCountChangedListener = null;
	}

	public void setOnListViewCreateListener(
			OnListViewCreateListener onListViewCreateListener) {
		this.onListViewCreateListener = onListViewCreateListener;
	}

	public void removeOnListViewCreateListener() {
		this.onListViewCreateListener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		// getArguments() must return a bundle; both refresh flags default to true when their keys
		// are missing.
		boolean headerRefreshable = getArguments().getBoolean(
				"headerRefreshable", true);
		boolean footerRefreshable = getArguments().getBoolean(
				"footerRefreshable", true);
		isLoadCommentList = getArguments().getBoolean("isLoadCommentList", true);
		view = inflater.inflate(R.layout.fragment_new_comment_list, container,
				false);
		query = new AQuery(activity);
		commentListView = (AsynRefreshListView) view
				.findViewById(R.id.commentListView);
		commentListView.setHeaderRefreshable(headerRefreshable);
		commentListView.setFooterRefreshable(footerRefreshable);
		if (onListViewCreateListener != null) {
			onListViewCreateListener.onListViewCreate(commentListView);
		}
		newCommentListAdapter = new NewCommentListAdapter(activity);
		commentListView.setAdapter(newCommentListAdapter);
		if (isLoadCommentList) {
			commentListView.setOnRefreshListener(this);
		}
		view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return view;
	}

	@Override
	public void onResume() {
		// contentId is read here rather than in onCreateView, and the list cache key depends on
		// it, so getListCache must run after this line. A missing argument gives 0.
		contentId = getArguments().getLong("contentId", 0);
		String data = getListCache();
		// An empty cache, a decrypt failure (returned as "") or a cached empty JSON array all
		// count as no data.
		if (data == null || data.equals("") || data.equals("[]")) {
			if (isLoadCommentList) {
				commentListView.refreshNow();
			}
		} else {
			// Showing the cache does not contact the server; the count passed on comes from the
			// count cache and is 0 if none was ever stored.
			updateListByCache();
			if (onCommentCountChangedListener != null) {
				onCommentCountChangedListener
						.onCountChanged(getCommentCountCache(contentId));
			}
		}
		super.onResume();
	}

	/**
	 * The currentPage parameter hides the field. A null or empty response only shows a toast and
	 * leaves the list as it was. The sync refresh calls back on the list's background thread, so the
	 * toast is posted to the UI thread of the activity kept at onCreateView, which is still there
	 * when the fragment has been detached meanwhile.
	 */
	private AjaxCallback<String> loadCommentListAjaxCallback(
			int currentPage, final boolean isAppend) {
		String url = ClientUtil.BASE_PATH + "/client/loadNewsCommentList.qc";
		return new AjaxCallback<String>() {
			public void callback(String url, String data, AjaxStatus status) {
				if (data != null && !data.equals("")) {
					updateListByData(data,
							new TypeToken<List<Map<String, Object>>>() {
							}, isAppend);
				} else {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(activity,
									"数据加载失败,请检查网络", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
		}.url(url).params(
				new MapChain<String, Object>()
						.put("systemId", ClientUtil.getSystemId())
						.put("contentId", contentId)
						.put("currentPage", currentPage).toMap()).type(
				String.class);
	}

	/**
	 * contentId is captured as a final parameter, shadowing the field. On success the count is
	 * stored and then read back, so the listener receives the stored value, on the request's
	 * thread rather than the UI thread. A missing "count" gives 0, and a null response only posts
	 * the toast.
	 */
	private AjaxCallback<JSONObject> getCommentCountAjaxCallback(
			final long contentId) {
		String url = ClientUtil.BASE_PATH + "/client/getNewCommentCount.qc";
		return new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject data, AjaxStatus status) {
				if (data != null) {
					int count = data.optInt("count", 0);
					putCommentCountCache(contentId, count);
					if (onCommentCountChangedListener != null) {
						onCommentCountChangedListener
								.onCountChanged(getCommentCountCache(contentId));
					}
				} else {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(activity,
									"数据加载失败,请检查网络", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
		}.url(url).params(
				new MapChain<String, Object>()
						.put("systemId", ClientUtil.getSystemId())
						.put("contentId", contentId).toMap()).type(
				JSONObject.class);
	}

	/**
	 * Always writes the merged adapter list back to the cache.
	 */
	private void updateListByData(String data,
			TypeToken<List<Map<String, Object>>> type, boolean isAppend) {
		updateListByData(data, type, isAppend, false);
	}

	/**
	 * Passing true for noCache skips writing the merged list back to the cache; every caller shown
	 * passes false.
	 */
	private void updateListByData(String data,
			TypeToken<List<Map<String, Object>>> type, final boolean isAppend,
			final boolean noCache) {
		try {
			final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
			// Parsing happens on the calling thread; only the adapter change is posted to the UI
			// thread. Any exception from parsing or posting is caught and dropped, so malformed
			// data leaves the list and currentPage as they were.
			final List<Map<String, Object>> list = gson.fromJson(data, type
					.getType());
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (isAppend) {
						newCommentListAdapter.append(list);
						currentPage++;
					} else {
						newCommentListAdapter.addAll(list);
						// A replace always corresponds to page 1, so the next footer load asks for
						// page 2.
						currentPage = 2;
					}
					// The whole adapter list is saved, not just the new page, so after appends the
					// cache holds every page loaded so far and a later onResume restores them all
					// in replace mode.
					if (!noCache) {
						saveListCache(gson
								.toJson(newCommentListAdapter.getList())
								.toString());
					}
					newCommentListAdapter.notifyDataSetChanged();
					if (list != null && list.size() == 0) {
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * commit writes synchronously before returning, so getCommentCountCache right afterwards sees
	 * the value. The key is the md5 of "count_", the system id, "_" and contentId, which keeps
	 * counts apart per system.
	 */
	private void putCommentCountCache(long contentId, int count) {
		getActivity()
				.getSharedPreferences("comment", Context.MODE_PRIVATE)
				.edit()
				.putInt(StringUtil.md5("count_" + ClientUtil.getSystemId() + "_"
						+ contentId), count).commit();
	}

	/**
	 * Returns 0 when no count was stored under this key.
	 */
	private int getCommentCountCache(long contentId) {
		return getActivity()
				.getSharedPreferences("comment", Context.MODE_PRIVATE)
				.getInt(StringUtil.md5("count_" + ClientUtil.getSystemId()
						+ "_" + contentId), 0);
	}

	/**
	 * Unlike the count key, the list key uses only contentId, not the system id. The JSON is
	 * encrypted with CryptoUtil under a key derived from a fixed string, and null data is stored
	 * as an encrypted empty string. Failures are printed and the stored entry is left unchanged.
	 */
	private void saveListCache(String data) {
		try {
			getActivity()
					.getSharedPreferences("comment", Context.MODE_PRIVATE)
					.edit()
					.putString(
							StringUtil.md5("listCache_type_" + contentId),
							CryptoUtil.encrypt(StringUtil.md5("seek_comment"),
									data == null ? "" : data)).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads and decrypts the entry for the current contentId; returns "" when decrypting throws.
	 */
	private String getListCache() {
		String s = "";
		try {
			s = CryptoUtil.decrypt(StringUtil.md5("seek_comment"),
					getActivity()
							.getSharedPreferences("comment",
									Context.MODE_PRIVATE)
							.getString(
									StringUtil.md5("listCache_type_"
											+ contentId), ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Replaces the adapter content with the cached list and sets currentPage to 2; since noCache
	 * is false, the same list is written back to the cache.
	 */
	private void updateListByCache() {
		updateListByData(getListCache(),
				new TypeToken<List<Map<String, Object>>>() {
				}, false, false);
	}

	/**
	 * contentId is passed as a String extra (for example "42"), not as a long.
	 */
	private void toCommentMessageActivity() {
		Intent intent = new Intent(getActivity(), CommentMessageActivity.class);
		intent.putExtra("contentId", "" + contentId);
		startActivity(intent);
	}

	/**
	 * Both branches use query.sync, which blocks until the response arrives and runs the callback
	 * on this same thread.
	 */
	public void onRefresh(AdapterView<?> adapterView, int status) {
		// 11: pull-down reload, anything else loads the next page
		if (11 == status) {
			// The count request finishes before page 1 is requested, since each sync call blocks.
			query.sync(getCommentCountAjaxCallback(contentId));
			query.sync(loadCommentListAjaxCallback(1, false));
		} else {
			// Appends the page held in currentPage; if that request fails, currentPage stays the
			// same and the next footer load asks for the same page again.
			query.sync(loadCommentListAjaxCallback(currentPage, true));
		}
	}

	/**
	 * Receives the cached comment count, either after a successful count request or when onResume
	 * shows cached data.
	 */
	public interface OnCommentCountChangedListener {
		public void onCountChanged(int count);
	}

	public interface OnListViewCreateListener {
		public void onListViewCreate(AsynRefreshListView listView);
	}

}
