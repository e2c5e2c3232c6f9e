/*
 * Shows cars as selectable items, highlighting the one whose car number matches the car given to
 * setSelectCar. Rows are recycled through the view tag. Each bind sets both background and text
 * colour, so no highlight carries over to a reused row.
 */
package com.ralvano.customer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvano.customer.R;
import com.ralvano.customer.model.Car;
import com.yy.adapter.YYBaseAdapter;

public class CarSelectAdapter extends YYBaseAdapter<Car>
{
    /**
     * Must be called before the list is drawn, since getView reads this car's number for every
     * row. It does not redraw the list by itself.
     */
    public void setSelectCar(Car car)
    {
        this.selectCar = car;
    }

    public CarSelectAdapter(Context context)
    {
        super(context);
    }

    private Car selectCar;

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        final Car car = getItem(position);
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_car_select, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvCarNumber.setText(car.getCarNumber());
        // Matching is by car number, not object identity, so a different Car object with the same
        // number also shows as selected.
        if (selectCar.getCarNumber().equals(car.getCarNumber()))
        {
            holder.tvCarNumber.setBackgroundResource(R.drawable.icon_car_selected);
            holder.tvCarNumber.setTextColor(Color.parseColor("#ffffff"));
        }
        else
        {
            holder.tvCarNumber.setBackgroundResource(R.drawable.icon_car_unselected);
            holder.tvCarNumber.setTextColor(Color.parseColor("#48b4ff"));
        }
        return convertView;
    }

    class ViewHolder
    {
        TextView tvCarNumber;

        ViewHolder(View convertView)
        {
            tvCarNumber = (TextView) convertView.findViewById(R.id.tvCarNumber);
        }
    }
}
