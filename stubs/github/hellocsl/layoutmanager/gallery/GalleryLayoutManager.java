// Stand-in for hellocsl's GalleryLayoutManager: a RecyclerView layout manager (horizontal or
// vertical) that keeps one item centred and selected, snaps to the nearest item after a scroll or
// fling, reports the selected position and lets an ItemTransformer restyle the visible items.
package github.hellocsl.layoutmanager.gallery;

import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class GalleryLayoutManager extends RecyclerView.LayoutManager implements RecyclerView.SmoothScroller.ScrollVectorProvider {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private final int orientation;
	private final OrientationHelper helper;
	private RecyclerView recyclerView;
	/** adapter position of the centred item */
	private int selected;
	/** the next layout centres the selected item exactly */
	private boolean recentre;
	/** last position reported to the listener */
	private int reported = RecyclerView.NO_POSITION;
	private boolean callbackInFling;
	private ItemTransformer transformer;
	private OnItemSelectedListener listener;

	public GalleryLayoutManager(int orientation) {
		this.orientation = orientation;
		helper = OrientationHelper.createOrientationHelper(this, orientation);
		setAutoMeasureEnabled(true);
	}

	/** Lays out recyclerView with this manager, the item at selectedPosition centred first. */
	public void attach(RecyclerView recyclerView, int selectedPosition) {
		this.recyclerView = recyclerView;
		selected = selectedPosition;
		recyclerView.setLayoutManager(this);
		new LinearSnapHelper().attachToRecyclerView(recyclerView);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView rv, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) report();
			}
		});
	}

	/** With true the selection is reported while the list moves, otherwise when it comes to rest. */
	public void setCallbackInFling(boolean callbackInFling) {
		this.callbackInFling = callbackInFling;
	}

	public void setItemTransformer(ItemTransformer transformer) {
		this.transformer = transformer;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public boolean canScrollHorizontally() {
		return orientation == HORIZONTAL;
	}

	@Override
	public boolean canScrollVertically() {
		return orientation == VERTICAL;
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		int count = state.getItemCount();
		if (count == 0) {
			removeAndRecycleAllViews(recycler);
			reported = RecyclerView.NO_POSITION;
			return;
		}
		selected = Math.min(selected, count - 1);
		// a relayout (e.g. after a data change) keeps the selected item where it is
		View old = findViewByPosition(selected);
		int offset = old == null || recentre ? 0 : centreOf(old) - centre();
		recentre = false;
		detachAndScrapAttachedViews(recycler);
		View v = recycler.getViewForPosition(selected);
		addView(v);
		measureChildWithMargins(v, 0, 0);
		place(v, centre() + offset - helper.getDecoratedMeasurement(v) / 2);
		fill(recycler, count, 0);
		transform();
		report();
	}

	@Override
	public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
		return scrollBy(dx, recycler, state);
	}

	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		return scrollBy(dy, recycler, state);
	}

	@Override
	public void scrollToPosition(int position) {
		selected = position;
		recentre = true;
		requestLayout();
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
			@Override
			public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
				return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
			}
		};
		scroller.setTargetPosition(position);
		startSmoothScroll(scroller);
	}

	@Override
	public PointF computeScrollVectorForPosition(int targetPosition) {
		int direction = targetPosition < selected ? -1 : 1;
		return orientation == HORIZONTAL ? new PointF(direction, 0) : new PointF(0, direction);
	}

	/** Moves the items by delta (positive: towards the end of the list), stopping with the first or last item centred. */
	private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
		if (getChildCount() == 0 || delta == 0) return 0;
		int count = state.getItemCount();
		fill(recycler, count, delta);
		if (delta > 0) {
			View last = getChildAt(getChildCount() - 1);
			if (getPosition(last) == count - 1) delta = Math.min(delta, Math.max(0, centreOf(last) - centre()));
		} else {
			View first = getChildAt(0);
			if (getPosition(first) == 0) delta = Math.max(delta, Math.min(0, centreOf(first) - centre()));
		}
		helper.offsetChildren(-delta);
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View c = getChildAt(i);
			if (helper.getDecoratedEnd(c) < helper.getStartAfterPadding() || helper.getDecoratedStart(c) > helper.getEndAfterPadding()) {
				removeAndRecycleView(c, recycler);
			}
		}
		View nearest = null;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (nearest == null || Math.abs(centreOf(c) - centre()) < Math.abs(centreOf(nearest) - centre())) nearest = c;
		}
		selected = getPosition(nearest);
		transform();
		if (callbackInFling) report();
		return delta;
	}

	/** Adds items before and after the attached ones until the space, moved on by shift, is covered. */
	private void fill(RecyclerView.Recycler recycler, int count, int shift) {
		View last = getChildAt(getChildCount() - 1);
		while (helper.getDecoratedEnd(last) < helper.getEndAfterPadding() + shift && getPosition(last) < count - 1) {
			View v = recycler.getViewForPosition(getPosition(last) + 1);
			addView(v);
			measureChildWithMargins(v, 0, 0);
			place(v, helper.getDecoratedEnd(last));
			last = v;
		}
		View first = getChildAt(0);
		while (helper.getDecoratedStart(first) > helper.getStartAfterPadding() + shift && getPosition(first) > 0) {
			View v = recycler.getViewForPosition(getPosition(first) - 1);
			addView(v, 0);
			measureChildWithMargins(v, 0, 0);
			place(v, helper.getDecoratedStart(first) - helper.getDecoratedMeasurement(v));
			first = v;
		}
	}

	/** Lays a measured child out from start on the scroll axis, centred on the other axis. */
	private void place(View v, int start) {
		int length = helper.getDecoratedMeasurement(v);
		int breadth = helper.getDecoratedMeasurementInOther(v);
		if (orientation == HORIZONTAL) {
			int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - breadth) / 2;
			layoutDecoratedWithMargins(v, start, top, start + length, top + breadth);
		} else {
			int left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - breadth) / 2;
			layoutDecoratedWithMargins(v, left, start, left + breadth, start + length);
		}
	}

	private int centre() {
		return helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
	}

	private int centreOf(View v) {
		return helper.getDecoratedStart(v) + helper.getDecoratedMeasurement(v) / 2;
	}

	private void transform() {
		if (transformer == null) return;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			float fraction = (centreOf(c) - centre()) / (float) helper.getDecoratedMeasurement(c);
			transformer.transformItem(this, c, Math.max(-1f, Math.min(1f, fraction)));
		}
	}

	private void report() {
		if (listener == null || selected == reported || getItemCount() == 0) return;
		reported = selected;
		listener.onItemSelected(recyclerView, findViewByPosition(selected), selected);
	}

	public interface ItemTransformer {
		void transformItem(GalleryLayoutManager layoutManager, View item, float fraction);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(RecyclerView recyclerView, View item, int position);
	}
}
