/*
 * Fills one row per group. The row shows the name with the first case-sensitive match of the
 * current keyword in red, and the member count formatted through a string resource. It also shows
 * a join button whose text and enabled state follow the group's join status. A tap on the button
 * goes to the listener set on the adapter, which is read at tap time, so the listener can be set
 * after the rows are drawn.
 */
package com.elnoren.mobile.resource.home;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.fanzhou.util.StringUtils;

import java.util.List;

/** Rows of groups: the name with the keyword marked, the member count and a join button. */
public class GroupListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Group> groups;
    /**
     * getView reads the keyword for every row it binds, so a new keyword shows only on rows drawn
     * after it is set.
     */
    private String keyword;
    private OnGroupClickListener onGroupClickListener;

    public GroupListAdapter(Context context, List<Group> groups) {
        this.context = context;
        this.groups = groups;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener) {
        this.onGroupClickListener = onGroupClickListener;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every view below is set again on each call,
        // including the click listener.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_group, parent, false);
        }
        final Group group = groups.get(position);
        // A null name becomes an empty string, so the search below finds nothing.
        SpannableString name = new SpannableString(group.getName() == null ? "" : group.getName());
        // Example: name "Math Club" and keyword "Club" give start 5, so characters 5 to 9 turn
        // red. Only the first match is marked, and -1 leaves the name plain.
        int start = StringUtils.isEmpty(keyword) ? -1 : name.toString().indexOf(keyword);
        if (start >= 0) {
            name.setSpan(new ForegroundColorSpan(Color.RED), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.tv_count)).setText(context.getString(R.string.group_member_count, group.getMem_count()));
        Button join = (Button) convertView.findViewById(R.id.btn_join);
        // Status 1 disables the button and shows the joined text. Otherwise isCheck 1 shows the
        // apply text, and any other value shows the join text.
        boolean joined = group.getStatus_join() == 1;
        join.setEnabled(!joined);
        join.setText(joined ? R.string.group_joined : group.getIsCheck() == 1 ? R.string.group_apply : R.string.group_join);
        // A new listener on each bind captures this row's group, so a recycled row reports the
        // group it now shows.
        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGroupClickListener != null) {
                    onGroupClickListener.onGroupSelected(group);
                }
            }
        });
        return convertView;
    }

    public interface OnGroupClickListener {
        void onGroupSelected(Group group);
    }
}
