/*
 * Binds StyleAdEntityList items to rows showing icon, subtitle, main title, an optional coin
 * amount and a seconds label. The amount, coin name and seconds come from the constructor and are
 * the same for every row. A click on a row's button is forwarded with its position to the single
 * listener set through setOnItemOnClickListenter. Row views are reused through a tag-stored
 * ViewHolder.
 */
package com.tencent.tmsecure.dksdk.ad;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.tmsecure.dksdk.Bean.StyleAdEntityList;
import com.tencent.tmsecure.dksdk.R;
import com.tencent.tmsecure.dksdk.util.GlideLoadUtils;

import java.util.ArrayList;

public class NewGameListAdapter extends ArrayAdapter<StyleAdEntityList> {

    private int resourceId;
    private int time;
    private String coinName;
    private OnItemOnClickListenter onItemOnClickListenter;
    private String mCoinNumTx;

    /**
     * coinNum is kept as text and compared with "0" in getView, so callers pass the amount already
     * formatted as a string.
     */
    public NewGameListAdapter(Context context, int _time, int textViewResourceId, ArrayList<StyleAdEntityList> styleAdEntityList, String coinNum, String _coinName) {
        super(context, _time, textViewResourceId ,styleAdEntityList);
        resourceId = textViewResourceId;
        time = _time;
        coinName = _coinName;
        mCoinNumTx = coinNum;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StyleAdEntityList item = getItem(position);
        View view;
        ViewHolder viewHolder;

        // Child views are looked up only when a row is first inflated; recycled rows get them back
        // from the tag.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.task_list_gold = view.findViewById(R.id.task_list_gold);
            viewHolder.iconImage = view.findViewById(R.id.img);
            viewHolder.nameText = view.findViewById(R.id.task_list_tx1);
            viewHolder.TaskListText2 = view.findViewById(R.id.task_list_tx2);
            viewHolder.task_list_message = view.findViewById(R.id.task_list_message);
            viewHolder.mBtn = view.findViewById(R.id.btn);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // Rebind on every call so recycled rows report their current position
        viewHolder.mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TAG", "2position" + position);
                // The listener field is read at click time, so it must be set before any button is
                // pressed, and a later replacement applies to rows already on screen.
                onItemOnClickListenter.OnClickListenters(position);
            }
        });
        // Icon loading goes through the GlideLoadUtils singleton, with the adapter's context.
        GlideLoadUtils.getInstance().glideLoad(getContext(), item.getmIconUrl(), viewHolder.iconImage);
        viewHolder.nameText.setText(item.getmSubTitle());
        viewHolder.task_list_message.setText(item.getmMainTitle());
        // An amount of exactly "0" hides the label with INVISIBLE, which keeps its space in the
        // row layout; any other text is shown.
        if (mCoinNumTx.equals("0")) {
            viewHolder.task_list_gold.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.task_list_gold.setVisibility(View.VISIBLE);
            // Amount and name are joined with no space, so "50" and "coins" display as "50coins".
            viewHolder.task_list_gold.setText(mCoinNumTx + coinName);
        }
        // For time 30 the label reads "30秒".
        viewHolder.TaskListText2.setText("" + time + "秒");
        return view;
    }

    class ViewHolder {
        ImageView iconImage;
        TextView nameText;
        TextView TaskListText2;
        TextView task_list_gold;
        TextView task_list_message;
        TextView mBtn;
    }

    /**
     * One listener serves every row; the adapter keeps only the last one set.
     */
    public void setOnItemOnClickListenter(OnItemOnClickListenter onItemOnClickListenter) {
        this.onItemOnClickListenter = onItemOnClickListenter;
    }

    public interface OnItemOnClickListenter {
        void OnClickListenters(int position);
    }
}
