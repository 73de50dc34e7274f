/*
 * Binds GameStyleAdEntityList items to rows of a given layout, showing the icon through Glide, the
 * subtitle, and a hint built from the time passed to the constructor. Row views are reused through
 * a tag-stored ViewHolder.
 */
package com.tencent.tmsecure.dksdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.tmsecure.dksdk.Bean.GameStyleAdEntityList;
import com.tencent.tmsecure.dksdk.R;
import com.tencent.tmsecure.dksdk.util.ToolUtil;

import java.util.List;

public class GameListAdapter extends ArrayAdapter<GameStyleAdEntityList> {

    /**
     * Layout inflated for each new row; it is the same id handed to ArrayAdapter.
     */
    private int resourceId;
    /**
     * Seconds shown in every row's hint; it is the same for all items.
     */
    private int time;
    private OnItemOnClickListenter onItemOnClickListenter;

    public GameListAdapter(Context context, int textViewResourceId, List<GameStyleAdEntityList> obj, int _time) {
        super(context, textViewResourceId, obj);
        resourceId = textViewResourceId;
        time = _time;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameStyleAdEntityList item = getItem(position);
        View view;
        ViewHolder viewHolder;

        // A null convertView means no view to recycle, so the layout is inflated and its child
        // views are looked up once and kept in the tag.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iconImage = view.findViewById(R.id.img);
            viewHolder.nameText = view.findViewById(R.id.task_list_tx1);
            viewHolder.TaskListText2 = view.findViewById(R.id.task_list_tx2);
            viewHolder.mBtn = view.findViewById(R.id.btn);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // The icon is loaded on every bind so a recycled row does not keep the previous item's
        // image.
        Glide.with(view.getContext()).load(item.getmIconUrl()).into(viewHolder.iconImage);
        viewHolder.nameText.setText(item.getmSubTitle());
        String hintText = "要求：注册试玩" + time + "秒方可获取奖励";
        // The prefix is 7 characters, so for time 30 the range is start 7 and end 7 + 2 + 1 = 10,
        // covering "30秒"; the extra 1 takes in the character after the number.
        ToolUtil.setTextViewColor(view.getContext(), viewHolder.TaskListText2, hintText, "要求：注册试玩".length(), "要求：注册试玩".length() + ("" + time).length() + 1, Color.RED, 1.1f);

        return view;
    }

    class ViewHolder {
        ImageView iconImage;
        TextView nameText;
        TextView TaskListText2;
        TextView mBtn;
    }

    public void setOnItemOnClickListenter(OnItemOnClickListenter onItemOnClickListenter) {
        this.onItemOnClickListenter = onItemOnClickListenter;
    }

    public interface OnItemOnClickListenter {
        void OnClickListenters(int position);
    }
}
