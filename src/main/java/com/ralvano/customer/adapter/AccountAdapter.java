/*
 * Shows a list of Accounts records as rows of type name, amount in yuan, time and remark. Items
 * come from addItem or setListItems. getView reads them by position and picks the amount's colour
 * and sign from getTypeId.
 */
package com.ralvano.customer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvano.customer.R;
import com.ralvano.customer.model.Accounts;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends BaseAdapter

{
    private final Context context;
    /**
     * The list of items this group contains.
     */
    private List<Accounts> iItems = new ArrayList<Accounts>();


    private final LayoutInflater mInflater;

    public AccountAdapter(Context context)
    {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    /**
     * None of the mutators notify observers; the list view shows changes only after
     * notifyDataSetChanged is called.
     */
    public void addItem(Accounts accounts)
    {
        iItems.add(accounts);
    }

    public void removeItems()
    {
        iItems.clear();
    }

    public void setListItems(List<Accounts> list)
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
        return position;
    }

    public boolean areAllItemsSelectable()
    {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call, so convertView is never reused. The tag read below
        // is always null, which creates a fresh ViewHolder each time.
        convertView = mInflater.inflate(R.layout.my_account_list_item, parent, false);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null)
        {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder.tv_typeName.setText(iItems.get(position).getTypeName());
        Log.i("demo", "id=" + iItems.get(position).getTypeId());
        // Types 1 and 5 show blue with a plus sign, so a change sum of 20 reads "+20元". Type 2
        // shows red with the value as given. Any other type keeps the layout's own colour and text
        // for the amount.
        switch (iItems.get(position).getTypeId())
        {
            case 1:
                holder.tv_changeSum.setTextColor(Color.parseColor("#48b4ff"));
                holder.tv_changeSum.setText("+" + iItems.get(position).getChangeSum() + "元");
                break;
            case 2:
                holder.tv_changeSum.setTextColor(Color.parseColor("#f75e46"));
                holder.tv_changeSum.setText(iItems.get(position).getChangeSum() + "元");
                break;
            case 5:
                holder.tv_changeSum.setTextColor(Color.parseColor("#48b4ff"));
                holder.tv_changeSum.setText("+" + iItems.get(position).getChangeSum() + "元");
                break;
            default:
                break;
        }


        holder.tv_time.setText(iItems.get(position).getTime());
        holder.tv_status.setText(iItems.get(position).getRemark());
        return convertView;
    }

    class ViewHolder
    {
        TextView tv_typeName, tv_changeSum, tv_time, tv_status;

        ViewHolder(View convertView)
        {
            tv_typeName = (TextView) convertView.findViewById(R.id.typeName);
            tv_changeSum = (TextView) convertView.findViewById(R.id.changeSum);
            tv_time = (TextView) convertView.findViewById(R.id.time);
            tv_status = (TextView) convertView.findViewById(R.id.status);
        }
    }
}
