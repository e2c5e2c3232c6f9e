/*
 * Grid dialog for picking one car. The caller builds it, registers an ItemClickListener and then
 * calls show with the car list and the currently selected car. A tap hands the grid position back
 * to the listener and closes the dialog, so the caller maps the index onto its own list.
 */
package com.ralvano.customer.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralvano.customer.R;
import com.ralvano.customer.adapter.CarSelectAdapter;
import com.ralvano.customer.model.Car;
import com.yy.dialog.YYBaseDialog;

import java.util.List;

public class CarSelectDialog extends YYBaseDialog {

	private ItemClickListener listener;
	
	private GridView gvCars;
	private CarSelectAdapter adapter;
	
	@Override
	protected void initViews(View view) {
		gvCars = (GridView) view.findViewById(R.id.gvCars);
		gvCars.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// The position indexes into the list given to the latest show call, because
					// that list backs the adapter.
					listener.onItemClick(position);
				}
				dismiss();
			}
		});
	}
	
	/**
	 * gvCars is only assigned in initViews, so it must have run before this method. Each call
	 * builds a fresh adapter, so the list and the highlighted car always match the latest
	 * arguments.
	 */
	public void show(List<Car> cars, Car selectCar) {
		adapter = new CarSelectAdapter(getDialog().getContext());
		adapter.setItems(cars);
		adapter.setSelectCar(selectCar);
		gvCars.setAdapter(adapter);
		super.show();
	}
	
	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected int setLayoutId() {
		return R.layout.dialog_car_select;
	}

	@Override
	protected int setBackgroundResource() {
		return android.R.color.transparent;
	}
	
	public interface ItemClickListener {
		
		public void onItemClick(int position);
		
	}

}
