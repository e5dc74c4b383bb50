/*
 * Hosts a NewCommentListFragment for the content id taken from the launching intent and shows its
 * comment count in a header text view. The fragment is created only when none exists under its
 * tag, but the count listener is attached every time. The comment button opens
 * CommentMessageActivity for the same content.
 */
package com.qc.bar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.qc.bar.fragment.NewCommentListFragment;
import com.qc.bc.bar.R;

public class NewCommentListActivity extends FragmentActivity implements
		View.OnClickListener {

	private long contentId;

	private TextView commentCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_comment_list);

		// 0 when the launching intent carries no contentId extra.
		contentId = getIntent().getLongExtra("contentId", 0);

		commentCount = (TextView) findViewById(R.id.commentCount);

		// Looking up by tag first keeps a recreated activity from adding a second fragment over
		// the restored one.
		final String tag = "newCommentListFragment";
		// 如果不存在评论列表Fragment，则新建一个
		NewCommentListFragment newCommentListFragment = (NewCommentListFragment) getSupportFragmentManager()
				.findFragmentByTag(tag);
		if (newCommentListFragment == null) {
			// 评论列表Fragment
			newCommentListFragment = new NewCommentListFragment();

			// 设置传递给Fragment的参数，供内部方法内调用
			Bundle bundle = new Bundle();
			// The fragment reads contentId from these arguments.
			bundle.putLong("contentId", contentId);
			newCommentListFragment.setArguments(bundle);

			getSupportFragmentManager().beginTransaction()
					.replace(R.id.newCommentListFragmentContainer, newCommentListFragment, tag)
					.commit();
		}
		// A fragment restored under the tag keeps its arguments but not its listener.
		newCommentListFragment
				.setOnCommentCountChangedListener(new NewCommentListFragment.OnCommentCountChangedListener() {

					@Override
					public void onCountChanged(int count) {
						// Turns the count into text, e.g. 12 becomes "12".
						commentCount.setText(count + "");
					}
				});
		
		findViewById(R.id.buttonBack).setOnClickListener(this);
		findViewById(R.id.commentMessage).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonBack:
			finish();
			break;
		// 问答按钮
		case R.id.commentMessage: {
			toCommentMessageActivity();
		}
		break;
		}

	}

	private void toCommentMessageActivity() {
		Intent intent = new Intent(this, CommentMessageActivity.class);
		// Sent as a String, e.g. 42 becomes "42", though this screen received it as a long; the
		// receiver has to read a string extra.
		intent.putExtra("contentId", contentId + "");
		startActivity(intent);

	}

}
