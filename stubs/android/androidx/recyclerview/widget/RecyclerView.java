// Stand-in for AndroidX RecyclerView (not served by the reachable registries): eager binding, no recycling.
package androidx.recyclerview.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Binds one holder per adapter position, in position order, whenever the adapter or layout manager is
 * set and after every notifyDataSetChanged. Changes may be notified from any thread: they post one
 * coalesced rebind to the main looper. Children are stacked by the layout manager; there is no scrolling.
 */
public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private Adapter adapter;
    private LayoutManager layout;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final AtomicBoolean rebindPosted = new AtomicBoolean();
    private boolean observing;

    private final Runnable rebind = new Runnable() {
        @Override
        public void run() {
            rebindPosted.set(false);
            bind();
        }
    };

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (rebindPosted.compareAndSet(false, true)) {
                new Handler(Looper.getMainLooper()).post(rebind);
            }
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(Adapter adapter) {
        observe(false);
        this.adapter = adapter;
        removeAllViews();
        holders.clear();
        observe(adapter != null);
        bind();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (this.layout != null) {
            this.layout.recyclerView = null;
        }
        this.layout = layout;
        if (layout != null) {
            layout.recyclerView = this;
        }
        bind();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    /** Accepted for compatibility; this stand-in always measures its children. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    private void observe(boolean on) {
        if (on != observing && adapter != null) {
            if (on) {
                adapter.registerAdapterDataObserver(observer);
            } else {
                adapter.unregisterAdapterDataObserver(observer);
            }
            observing = on;
        }
    }

    @SuppressWarnings("unchecked")
    private void bind() {
        if (adapter == null) {
            removeAllViews();
            holders.clear();
            return;
        }
        int n = adapter.getItemCount();
        for (int p = 0; p < n; p++) {
            int type = adapter.getItemViewType(p);
            ViewHolder holder = p < holders.size() ? holders.get(p) : null;
            if (holder == null || holder.viewType != type) {
                if (holder != null) {
                    removeViewAt(p);
                    holders.remove(p);
                }
                holder = adapter.onCreateViewHolder(this, type);
                holder.viewType = type;
                holders.add(p, holder);
                addView(holder.itemView, p);
            }
            adapter.onBindViewHolder(holder, p);
        }
        while (holders.size() > n) {
            holders.remove(holders.size() - 1);
            removeViewAt(getChildCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!observing && adapter != null) {
            // Changes notified while detached were missed.
            observe(true);
            observer.onChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        observe(false);
        super.onDetachedFromWindow();
    }

    private boolean vertical() {
        return !(layout instanceof LinearLayoutManager) || ((LinearLayoutManager) layout).getOrientation() == VERTICAL;
    }

    private int spans() {
        return layout instanceof GridLayoutManager ? ((GridLayoutManager) layout).getSpanCount() : 1;
    }

    private static int childSpec(int lpSize, int available) {
        if (lpSize >= 0) {
            return MeasureSpec.makeMeasureSpec(lpSize, MeasureSpec.EXACTLY);
        }
        if (lpSize == LayoutParams.MATCH_PARENT && available > 0) {
            return MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
        }
        if (available > 0) {
            return MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    private static int startMargin(View child, boolean vertical) {
        if (!(child.getLayoutParams() instanceof MarginLayoutParams)) return 0;
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return vertical ? lp.leftMargin : lp.topMargin;
    }

    private static int margins(View child, boolean vertical, boolean along) {
        if (!(child.getLayoutParams() instanceof MarginLayoutParams)) return 0;
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return vertical == along ? lp.topMargin + lp.bottomMargin : lp.leftMargin + lp.rightMargin;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean vertical = vertical();
        int spans = spans();
        int crossSpec = vertical ? widthSpec : heightSpec;
        int mainSpec = vertical ? heightSpec : widthSpec;
        int crossPad = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int mainPad = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        boolean crossKnown = MeasureSpec.getMode(crossSpec) != MeasureSpec.UNSPECIFIED;
        int cell = crossKnown ? Math.max(0, MeasureSpec.getSize(crossSpec) - crossPad) / spans : 0;
        int mainAvail = MeasureSpec.getMode(mainSpec) != MeasureSpec.UNSPECIFIED
                ? Math.max(0, MeasureSpec.getSize(mainSpec) - mainPad) : 0;
        int total = 0;
        int widest = 0;
        int rowExtent = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int cs = childSpec(vertical ? lp.width : lp.height, Math.max(0, cell - margins(child, vertical, false)));
            int ms = childSpec(vertical ? lp.height : lp.width, Math.max(0, mainAvail - margins(child, vertical, true)));
            if (vertical) {
                child.measure(cs, ms);
            } else {
                child.measure(ms, cs);
            }
            int across = (vertical ? child.getMeasuredWidth() : child.getMeasuredHeight()) + margins(child, vertical, false);
            int along = (vertical ? child.getMeasuredHeight() : child.getMeasuredWidth()) + margins(child, vertical, true);
            widest = Math.max(widest, across);
            rowExtent = Math.max(rowExtent, along);
            if (i % spans == spans - 1 || i == getChildCount() - 1) {
                total += rowExtent;
                rowExtent = 0;
            }
        }
        int crossSize = resolveSize(widest * spans + crossPad, crossSpec);
        int mainSize = resolveSize(total + mainPad, mainSpec);
        setMeasuredDimension(vertical ? crossSize : mainSize, vertical ? mainSize : crossSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = vertical();
        boolean reverse = layout instanceof LinearLayoutManager && ((LinearLayoutManager) layout).getReverseLayout();
        int spans = spans();
        int crossStart = vertical ? getPaddingLeft() : getPaddingTop();
        int cell = Math.max(0, (vertical ? r - l - getPaddingLeft() - getPaddingRight()
                : b - t - getPaddingTop() - getPaddingBottom())) / spans;
        int mainStart = vertical ? getPaddingTop() : getPaddingLeft();
        int mainEnd = vertical ? b - t - getPaddingBottom() : r - l - getPaddingRight();
        int offset = 0;
        int rowExtent = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int along = (vertical ? h : w) + margins(child, vertical, true);
            int lead = startMargin(child, !vertical);
            int main = reverse ? mainEnd - offset - along + lead : mainStart + offset + lead;
            int cross = crossStart + (i % spans) * cell + startMargin(child, vertical);
            if (vertical) {
                child.layout(cross, main, cross + w, main + h);
            } else {
                child.layout(main, cross, main + w, cross + h);
            }
            rowExtent = Math.max(rowExtent, along);
            if (i % spans == spans - 1) {
                offset += rowExtent;
                rowExtent = 0;
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> observers = new CopyOnWriteArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /** May be called from any thread; attached RecyclerViews rebind on the main looper. */
        public final void notifyDataSetChanged() {
            for (AdapterDataObserver observer : observers) {
                observer.onChanged();
            }
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            if (observers.contains(observer)) {
                throw new IllegalStateException("Observer " + observer + " is already registered.");
            }
            observers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            if (!observers.remove(observer)) {
                throw new IllegalStateException("Observer " + observer + " was not registered.");
            }
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int viewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getItemViewType() {
            return viewType;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        public void requestLayout() {
            if (recyclerView != null) {
                recyclerView.requestLayout();
            }
        }
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
