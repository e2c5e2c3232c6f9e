/*
 * Renders parking lots as rows of name and address. Items come from addItem or setListItems and
 * are read by position in getView, which inflates a fresh row each time.
 */
package com.ralvano.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvano.customer.R;
import com.ralvano.customer.model.ParkingLot;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends BaseAdapter
{

    /**
     * The list of items this group contains.
     */
    private List<ParkingLot> iItems = new ArrayList<ParkingLot>();

    private final LayoutInflater mInflater;

    public LocationAdapter(Context context)
    {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * These mutators do not notify observers; call notifyDataSetChanged afterwards for the list to
     * redraw.
     */
    public void addItem(ParkingLot poi)
    {
        iItems.add(poi);
    }

    public void removeItems()
    {
        iItems.clear();
    }

    public void setListItems(List<ParkingLot> list)
    {
        iItems = list;
    }

    @Override
    public int getCount()
    {
        return iItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return iItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the item id, so ids shift when items are inserted or removed
        // earlier in the list.
        return position;
    }

    public boolean areAllItemsSelectable()
    {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Because a new view is inflated on every call, convertView is ignored and the holder
        // lookup below always finds no tag.
        convertView = mInflater.inflate(R.layout.baidu_search_item, parent, false);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null)
        {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder.name.setText(iItems.get(position).getName());
        holder.address.setText(iItems.get(position).getAddress());
        return convertView;
    }

    class ViewHolder
    {
        TextView name, address;

        ViewHolder(View convertView)
        {
            name = (TextView) convertView.findViewById(R.id.name);
            address = (TextView) convertView.findViewById(R.id.address);
        }
    }
}
