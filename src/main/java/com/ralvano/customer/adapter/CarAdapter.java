/*
 * Lists cars, one row per Car showing its number and a delete icon. Rows are built with
 * YYBaseAdapter's inflater and getItem. A tap on the icon passes that row's position to the
 * DeleteListener given to setListener; nothing happens when no listener is set.
 */
package com.ralvano.customer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvano.customer.R;
import com.ralvano.customer.model.Car;
import com.yy.adapter.YYBaseAdapter;

public class CarAdapter extends YYBaseAdapter<Car>
{
    public CarAdapter(Context context)
    {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Rows are recycled through the view tag, so each bind must reset all row content.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.my_car_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_car_number.setText(getItem(position).getCarNumber());
        // The click listener is replaced on each bind, so a recycled row reports its current
        // position, not the one it was first built for.
        holder.car_delbtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onDelete(position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder
    {
        TextView tv_car_number;
        ImageView car_delbtn;

        ViewHolder(View convertView)
        {
            tv_car_number = (TextView) convertView.findViewById(R.id.car_number);
            car_delbtn = (ImageView) convertView.findViewById(R.id.car_delbtn);
        }
    }

    private DeleteListener listener;

    public void setListener(DeleteListener listener)
    {
        this.listener = listener;
    }

    /**
     * Receives the adapter position of the row whose delete icon was tapped.
     */
    public interface DeleteListener
    {
        public void onDelete(int position);
    }
}
