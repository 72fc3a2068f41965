/*
 * Feeds one page of elements to a list or grid. The constructor copies only the slice belonging to
 * the requested page, so the adapter's positions run from zero within that page. getView inflates
 * an item layout and shows the element's bitmap.
 */
package com.ralraren.jzds.scrawl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralraren.jzds.R;

import java.util.ArrayList;
import java.util.List;

public class DataAdapter extends BaseAdapter {
	private Context context;
	private List<Element> lstData;
	private ImageView elementImage;
	public static final int SIZE = 5;//控制每页个数

	
	public DataAdapter(Context mContext,List<Element> list,int page) {
		context = mContext;
		lstData = new ArrayList<Element>();
		// Page p covers indices SIZE*p up to but not including SIZE*p+SIZE. For example, page 2
		// takes 10 to 14, and a 12-item list yields only items 10 and 11.
		int iPageEnd = SIZE * page + SIZE;
		for(int i = SIZE * page;i < list.size();i++){//装入数据
			if(i<iPageEnd){
				lstData.add(list.get(i));
			}
		}
	}

	public int getCount() {
		return lstData.size();
	}
	
	public Object getItem(int position) {
		return lstData.get(position);
	}
	
	public long getItemId(int position) {
		// Ids are positions within this page, not indices in the full list.
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Element element = lstData.get(position);
		LayoutInflater inflater=LayoutInflater.from(context);
		View view=inflater.inflate(R.layout.item, null);
		
		elementImage = (ImageView)view.findViewById(R.id.image);
		elementImage.setImageBitmap(element.getBitmap());
		return view;
	}

}
