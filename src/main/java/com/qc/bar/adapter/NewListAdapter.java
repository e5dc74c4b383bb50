/*
 * Each entry is a String array holding a title, a summary and a read count. getView fills a newly
 * inflated or recycled row with the same default icon for every row and appends 阅读 to the count.
 * Item ids are positions, and getItem returns the raw array.
 */
package com.qc.bar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qc.bc.bar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表的适配器
 * Its callers give it no data, so it shows its own sample news, like the other Tab* pages built
 * from local data. Rows use the picture-and-text list style (list_item_style2).
 */
public class NewListAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Every array needs at least three elements, because getView reads indexes 0 to 2.
	 */
	private List<String[]> items = new ArrayList<String[]>();

	public NewListAdapter(Context context) {
		this.context = context;
		// 标题，摘要，阅读次数
		items.add(new String[] {"第三届中国通江银耳节开幕", "10月17日，第三届中国通江银耳节开幕式在中国银耳之乡通江举行。", "1286"});
		items.add(new String[] {"巴中市召开全市经济工作会议", "会议总结全年经济工作，安排部署明年经济工作重点。", "932"});
		items.add(new String[] {"光雾山红叶节即将启幕", "今年红叶观赏期预计持续到11月中旬，景区已做好接待准备。", "2154"});
		items.add(new String[] {"巴中至达州高速公路建设加快推进", "项目建成后，巴中到达州的车程将缩短至1小时以内。", "768"});
		items.add(new String[] {"全市秋季征兵工作全面展开", "适龄青年可通过网上报名系统进行兵役登记和应征报名。", "451"});
		items.add(new String[] {"南江黄羊入选国家地理标志产品", "南江黄羊以其优良的品质获得国家地理标志产品保护。", "615"});
		items.add(new String[] {"恩阳古镇文化旅游节开幕", "古镇文化旅游节期间将举办民俗表演、美食展销等活动。", "1027"});
		items.add(new String[] {"市政务服务中心推行一站式服务", "群众办事可在一个窗口受理，办理时限平均缩短一半。", "389"});
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent but without attaching lets the row take the list's layout
			// params; the list attaches the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_style2, parent, false);
		}
		// Every field is set on each call, so a recycled row shows nothing left over from its
		// earlier position.
		String[] item = items.get(position);
		((ImageView) convertView.findViewById(R.id.list_item_style2_icon)).setImageResource(R.drawable.news_picture_small);
		((TextView) convertView.findViewById(R.id.list_item_style2_title)).setText(item[0]);
		((TextView) convertView.findViewById(R.id.list_item_style2_content)).setText(item[1]);
		((TextView) convertView.findViewById(R.id.list_item_style2_readtime)).setText(item[2] + "阅读");
		return convertView;
	}
}
