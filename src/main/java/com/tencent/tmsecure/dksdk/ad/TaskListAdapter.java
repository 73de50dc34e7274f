/*
 * An ArrayAdapter that renders each StyleAdEntityList row with an icon, a subtitle, a requirement
 * line with the seconds highlighted, and a button. The button passes the row position to the
 * registered listener. setEntable marks one row as disabled for the list.
 */
package com.tencent.tmsecure.dksdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.tmsecure.dksdk.Bean.StyleAdEntityList;
import com.tencent.tmsecure.dksdk.R;
import com.tencent.tmsecure.dksdk.util.ToolUtil;

import java.util.List;

public class TaskListAdapter extends ArrayAdapter<StyleAdEntityList> {
    private int resourceId;
    private int time;
    /**
     * -1 means no row is disabled; setEntable replaces it with a single row position.
     */
    int mPosition = -1;
    /**
     * textViewResourceId doubles as the whole row layout inflated in getView. _time is the seconds
     * shown in each requirement line.
     */
    public TaskListAdapter(Context context, int textViewResourceId, List<StyleAdEntityList> obj,int _time)
    {
        super(context, textViewResourceId, obj);
        this.resourceId = textViewResourceId;
        this.time = _time;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        StyleAdEntityList item = getItem(position);
        View view;
        final ViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view. The holder is stored in the
        // view's tag so recycled rows skip the findViewById lookups.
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
        Glide.with(view.getContext()).
                load(item.getmIconUrl()).
                into(viewHolder.iconImage);
        viewHolder.nameText.setText(item.getmSubTitle());
        String str = "要求：注册试玩"+time+"秒方可获取奖励";
        // The range starts at 7, just after the seven-character prefix before the number. It ends
        // at 7 plus the digit count plus 1, so for time 30 the call receives 7 and 10, spanning
        // "30秒", with red and 1.1F.
        ToolUtil.setTextViewColor(view.getContext(),viewHolder.TaskListText2,str,7,7+(""+time).length()+1,Color.RED,1.1F);
        viewHolder.mBtn.setTag(position);
        viewHolder.mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before a row button is tapped. The row position is
                // captured by the closure, and the status passed is always 0 here.
                onItemOnClickListenter.OnClickListenters(position,0);
            }
        });
        return view;
    }
    class ViewHolder {
        ImageView iconImage;
        TextView nameText;
        TextView TaskListText2;
        Button mBtn;
    }
    public void setEntable(int position){
        mPosition = position;
    }
    /**
     * Only the row marked by setEntable reports disabled; every other row uses ArrayAdapter's
     * default.
     */
    public boolean isEnabled(int position) {
        if (mPosition == position)
            return false;
        return super.isEnabled(position);
    }
    private OnItemOnClickListenter onItemOnClickListenter;
    public interface OnItemOnClickListenter{
        void OnClickListenters(int position,int status);
    }
    public void setOnItemOnClickListenter(OnItemOnClickListenter onItemOnClickListenter){
        this.onItemOnClickListenter = onItemOnClickListenter;
    }
}
