/*
 * Builds the food tab from three parts: a category grid, one advertisement image and a grid of
 * food websites. All three are filled from lists built in this class, with bitmaps decoded from
 * resources. The click handlers rebuild the same list and index it by the clicked position, so the
 * order in mockCategories and mockWebsites sets what each cell does. Cells whose content type id
 * or content id is 0 ignore clicks. Other category cells flash and open FoodCategoryListActivity,
 * while website cells only flash.
 */
package com.qc.bar.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.qc.bar.activity.FoodCategoryListActivity;
import com.qc.bar.adapter.FoodCategoryAdapter;
import com.qc.bar.adapter.FoodWebsiteAdapter;
import com.qc.bar.entity.FoodAdvertisement;
import com.qc.bar.entity.FoodCategory;
import com.qc.bar.entity.FoodWebsite;
import com.qc.bar.util.GridViewUtil;
import com.qc.bc.bar.R;

import java.util.ArrayList;
import java.util.List;

public class TabFoodFragment extends Fragment{
	
	private GridView gvFoodCategory=null;
	private ImageView ivFoodAdvertisement=null;
	private GridView gvFoodWebsite=null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_food_tab, container, false);
		initFoodCategory(view);
		initFoodAdvertisement(view);
		initFoodWebsite(view);
		return view;
	}
	/**
	 * 初始化美食目录
	 */
	private void initFoodCategory(final View view)
	{
		final FoodCategoryAdapter adapter=new FoodCategoryAdapter(view.getContext(),mockCategories());
		gvFoodCategory=(GridView)view.findViewById(R.id.gvFoodCategory);
		gvFoodCategory.setAdapter(adapter);
		gvFoodCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 // The list is rebuilt on every click, decoding its bitmaps again. The position
				 // indexes it directly, so it lines up only while the adapter holds a list from
				 // the same method.
				 List<FoodCategory> mocks=mockCategories();
				 FoodCategory category=mocks.get(position);
				 if(category.getContentTypeId()!=0)
				 {
					clickCellEffect(view);
					Intent intent=new Intent(getActivity(),FoodCategoryListActivity.class);
					// The activity receives only the grid position, not any id from the category.
					intent.putExtra("position", position);
					getActivity().startActivity(intent);
				 }
			}
		});
	}
	/**
	 * 初始化美食广告
	 */
	private void initFoodAdvertisement(View view)
	{
		ivFoodAdvertisement=(ImageView)view.findViewById(R.id.ivFoodAdvertisement);
		FoodAdvertisement ad=mockAd();
		ivFoodAdvertisement.setImageBitmap(ad.getPhoto());
		//广告图点击事件
		ivFoodAdvertisement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}
	/**
	 * 初始化美食网站
	 * @param view
	 */
	private void initFoodWebsite(final View view)
	{
		FoodWebsiteAdapter adapter=new FoodWebsiteAdapter(view.getContext(),mockWebsites());
		gvFoodWebsite=(GridView)view.findViewById(R.id.gvFoodWebsite);
		gvFoodWebsite.setAdapter(adapter);
		gvFoodWebsite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List<FoodWebsite> mocks=mockWebsites();
				FoodWebsite website=mocks.get(position);
				// A website cell with a nonzero id only flashes; no page or activity is opened.
				if(website.getContentId()!=0)
				{
				clickCellEffect(view);
				}
			}
		});
	}
	/** 
	 * 模拟餐饮按钮点击效果
	 * @param cell 菜单按钮
	 */
	private void clickCellEffect(View cell)
	{
		// #DCDCDC is a light grey that marks the pressed cell at once.
		GridViewUtil.changeCellBackgroundColor(cell,Color.parseColor("#DCDCDC"));
		//延迟后恢复成默认背景色
		GridViewUtil.changeCellBackgroundColor(cell,Color.WHITE,100);
	}
	/**
	 * Mock 数据 餐饮目录
	 */
	private List<FoodCategory> mockCategories()
	{
		// Four cells: two named categories, then one with the dots drawable and one with no
		// bitmap; the last two are built with 0 as their first argument.
		List<FoodCategory> datas=new ArrayList<FoodCategory>();
		datas.add(new FoodCategory(1,"特产","",BitmapFactory.decodeResource(getResources(),R.drawable.food_category_specialty)));
		datas.add(new FoodCategory(2,"饮食","",BitmapFactory.decodeResource(getResources(),R.drawable.food_category_repast)));
		datas.add(new FoodCategory(0,"","",BitmapFactory.decodeResource(getResources(),R.drawable.gridview_item_dots)));
		datas.add(new FoodCategory(0,"","",null));
		return datas;
	}
	/**
	 * Mock 广告
	 */
	private FoodAdvertisement mockAd()
	{
		// The image comes from a fixed drawable, and its bitmap is decoded again on each call.
		return new FoodAdvertisement(1,"",BitmapFactory.decodeResource(getResources(),R.drawable.test_food_ad_default_bzms));
	}
	/**
	 * Mock 数据 美食网站
	 */
	private List<FoodWebsite> mockWebsites()
	{
		// Three named websites followed by a dots cell; this order fixes the grid positions the
		// click handler looks up.
		List<FoodWebsite> datas=new ArrayList<FoodWebsite>();
		datas.add(new FoodWebsite(1, "大众点评", "", BitmapFactory.decodeResource(getResources(),R.drawable.test_food_websit_default_dzdp) ,""));
		datas.add(new FoodWebsite(2, "美团", "", BitmapFactory.decodeResource(getResources(),R.drawable.test_food_websit_default_mt) ,""));
		datas.add(new FoodWebsite(3, "糯米", "", BitmapFactory.decodeResource(getResources(),R.drawable.test_food_websit_default_nm) ,""));
		datas.add(new FoodWebsite(0, "", "", BitmapFactory.decodeResource(getResources(),R.drawable.gridview_item_dots) ,""));
		return datas;
	}

}
