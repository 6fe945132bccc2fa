/*
 * Shows the elements of a DataList as single TextView rows in a list or a drop-down. At
 * construction and in setDataList, the elements are copied into the ArrayAdapter's list in reverse
 * order. A row's text is the element itself when it is a CharSequence; otherwise it is the Param's
 * value for the element when a Param is set, and otherwise the element's toString. When finalized,
 * the adapter drops the current DataList if that list's pointer reports ownership.
 */
package com.obrilio.nagrand.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obrilio.nagrand.data.DataElement;
import com.obrilio.nagrand.data.DataList;
import com.obrilio.nagrand.data.Param;

import java.util.ArrayList;
import java.util.List;

public class DataListAdapter<T extends DataElement> extends ArrayAdapter<T>{

	private LayoutInflater mInflater;
	private Param<?> param;
	private DataList<T> dataList;
	private static <T> List<T> castArrayByDataList(DataList<T> dataList){
		List<T> list = new ArrayList<T>();
		// The loop walks from the last index down to 0, so adapter position 0 holds the DataList's
		// last element. For a size of 3, the list is built from indexes 2, 1, 0. An empty DataList
		// gives an empty list.
		for (int i = dataList.getSize()-1; i >=0; i--) {
			list.add(dataList.getPOI(i));
		}
		return list;
	}
	
	public DataListAdapter(Context context, int resource, DataList<T> objects) {
		this(context, resource, 0, objects,null);
	}
	
	public DataListAdapter(Context context, int resource, DataList<T> objects,Param<?> param) {
		this(context, resource, 0, objects,param);
	}
	
	public DataListAdapter(Context context, int resource,
			int textViewResourceId, DataList<T> objects,Param<?> param) {
		super(context, resource, textViewResourceId, castArrayByDataList(objects));
		dataList = objects;
		mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// These copies of the ids passed to super are what createViewFromResource reads. The
		// drop-down layout starts out equal to the row layout.
		mFieldId = textViewResourceId;
		mDropDownResource = mResource = resource;
		this.param = param;
	}
	
	@Override
	public void setDropDownViewResource(int resource) {
		super.setDropDownViewResource(resource);
		mDropDownResource = resource;
	}
	
	public void setDataList(DataList<T> dataList){
		// The list is cleared before the swap so that no rows from the old DataList remain. The
		// new elements are then added in the same reversed order as in the constructor.
		clear();
		this.dataList = dataList;
		addAll(castArrayByDataList(dataList));
	}

	private int mFieldId = 0;

    private int mResource;

    private int mDropDownResource;
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mResource);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent,
				mDropDownResource);
	}
	
	protected View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View view;
        TextView text;

        if (convertView == null) {
            view = mInflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }
 
        try {
            if (mFieldId == 0) {
                //  If no custom field is assigned, assume the whole resource is a TextView
                text = (TextView) view;
            } else {
                //  Otherwise, find the TextView field within the layout
                text = view.findViewById(mFieldId);
            }
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource id for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource id to be a TextView", e);
        }

        T item = getItem(position);
        if (item instanceof CharSequence) {
            text.setText((CharSequence)item);
        } else {
        	if (param != null) {
        		// param.get(item) must not return null, because toString is called on its result
        		// directly.
        		text.setText(param.get(item).toString());
			}else{
				text.setText(item.toString());
			}
        }

        return view;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (!dataList.getPtr().isOwner()) {
			return;
		}
		dataList.drop();
	}

}
