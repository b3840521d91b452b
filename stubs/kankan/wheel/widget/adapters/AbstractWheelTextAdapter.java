/*
 * Stand-in for the wheel widget library (not served by a package registry): a small working
 * replacement with only what the app calls.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Items of a wheel as texts, each shown in the text view of an item layout. */
public abstract class AbstractWheelTextAdapter {
    protected Context context;
    protected int itemResourceId;
    protected int itemTextResourceId;
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** the item's view (cachedView reused when given), or null for an index outside the items */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = cachedView != null ? cachedView
                : LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        ((TextView) view.findViewById(itemTextResourceId)).setText(getItemText(index));
        return view;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    protected void notifyDataChangedEvent() {
        for (DataSetObserver o : observers) {
            o.onChanged();
        }
    }

    protected void notifyDataInvalidatedEvent() {
        for (DataSetObserver o : observers) {
            o.onInvalidated();
        }
    }
}
