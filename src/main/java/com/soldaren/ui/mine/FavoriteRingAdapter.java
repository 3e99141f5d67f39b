package com.soldaren.ui.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The edit mode of a user's ring list (favourites, made rings): each row has a check box, and
 * the checked rows are the rings to delete. The check state is kept by row, so the screen sets
 * it through {@link #getCheckedStates()} when a row is tapped; a new list clears it.
 */
public class FavoriteRingAdapter extends BaseAdapter {
    private final Context context;
    private DDList ringList;
    private final List<Boolean> checkedStates = new ArrayList<>();

    /**
     * @param ringList the rings of the user list
     * @param listId   that list's id ("favorite_ring_list", "make_ring_list"); the rows show the
     *                 list object given, so the id is not needed to read them
     */
    public FavoriteRingAdapter(Context context, DDList ringList, String listId) {
        this.context = context;
        setRingList(ringList);
    }

    /** Shows list with no row checked. */
    public void setRingList(DDList list) {
        ringList = list;
        checkedStates.clear();
        int size = list == null ? 0 : list.size();
        for (int i = 0; i < size; i++) {
            checkedStates.add(Boolean.FALSE);
        }
        notifyDataSetChanged();
    }

    /** The check state of each row, by position; the screen sets it on a tap. */
    public List<Boolean> getCheckedStates() {
        return checkedStates;
    }

    /** The rings of the checked rows, in list order. */
    public List<RingData> getSelectedRings() {
        List<RingData> selected = new ArrayList<>();
        if (ringList == null) {
            return selected;
        }
        for (int i = 0; i < checkedStates.size() && i < ringList.size(); i++) {
            Object item = ringList.get(i);
            if (checkedStates.get(i) && item instanceof RingData) {
                selected.add((RingData) item);
            }
        }
        return selected;
    }

    @Override
    public int getCount() {
        return ringList == null ? 0 : ringList.size();
    }

    @Override
    public Object getItem(int position) {
        return ringList == null ? null : ringList.get(position);
    }

    /** The ring's index in the list (the screens index the rings by it). */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.favorite_ring_adapter_item, parent, false);
        }
        Object item = getItem(position);
        TextView name = (TextView) row.findViewById(R.id.favorite_ring_name);
        TextView artist = (TextView) row.findViewById(R.id.favorite_ring_artist);
        if (item instanceof RingData) {
            RingData ring = (RingData) item;
            name.setText(ring.name);
            artist.setText(ring.artist);
        } else {
            name.setText("");
            artist.setText("");
        }
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkbox);
        checkBox.setChecked(position < checkedStates.size() && checkedStates.get(position));
        return row;
    }
}
