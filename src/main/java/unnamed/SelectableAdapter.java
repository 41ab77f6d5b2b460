/*
 * Base list adapter that serves items from a shared list and leaves row building to subclasses,
 * picking buildAltView or buildView from the altLayout flag. Count and item lookups handle a null
 * list and out-of-range positions by returning 0 or null. The constructor needs a non-null list,
 * because it sizes checkedItems from it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Define selectable list adapter
 */
public abstract class SelectableAdapter extends BaseAdapter {
    public static final String TAG = SelectableAdapter.class.getSimpleName();

    public ArrayList<? extends Object> items;
    public Context context;
    private int screenWidth, screenHeight;
    private SparseBooleanArray checkedItems;
    private boolean altLayout;

    public SelectableAdapter(Activity context, ArrayList<? extends Object> items){
        this.context = context;
        this.items = items;
        checkedItems = new SparseBooleanArray(items.size());

        // Screen.getSize can give null, in which case width and height stay 0.
        int[] size = Screen.getSize(context);
        if(size != null){
            screenWidth = size[0];
            screenHeight = size[1];
        }
    }


    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        if(items == null || items.size() <= 0){
            return null;
        }

        int size = items.size();
        if(i < 0 || i >= size){
            return null;
        }

        return items.get(i);

    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // altLayout is false unless changed, so buildView is used by default.
        return altLayout ? buildAltView(i, view, viewGroup) : buildView(i, view, viewGroup);
    }

    public ArrayList<? extends Object> getItems(){
        return items;
    }

    public abstract View buildAltView(int i, View view, ViewGroup viewGroup);
    public abstract View buildView(int i, View view, ViewGroup viewGroup);

}
