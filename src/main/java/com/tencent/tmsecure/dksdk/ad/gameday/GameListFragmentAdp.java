/*
 * Shows a flat list of StyleAdEntityList ads in one row layout, whose id is passed to the
 * constructor. Rows are read from this class's own list, not from the ArrayAdapter's list, and
 * getCount is overridden to match. The coin text is shown as given unless it is exactly "0.0", and
 * the duration is shown in seconds. A tap on a row's button sends its position to the listener
 * registered through setOnItemOnClickListenter.
 */
package com.tencent.tmsecure.dksdk.ad.gameday;

import android.content.Context;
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

public class GameListFragmentAdp extends ArrayAdapter<StyleAdEntityList> {
    private ArrayList<StyleAdEntityList> data;
    private OnItemOnClickListenter onItemOnClickListenter;
    /**
     * Row layout resource inflated for every row. It comes from the constructor's
     * textViewResourceId argument.
     */
    private int layout;
    private String mCoinName;
    /**
     * Kept as a string and compared by text, so it is never parsed as a number.
     */
    private String mCoinNum;
    private int mTime;

    /**
     * The parent gets time as its resource id and the layout id as its text view id; getView
     * inflates layout itself, and data is held apart from the parent's list.
     */
    public GameListFragmentAdp(Context context, int textViewResourceId, ArrayList<StyleAdEntityList> styleAdEntityList, String coinNum, String coinName, int time) {
        super(context, time, textViewResourceId);
        layout = textViewResourceId;
        mTime = time;
        mCoinNum = coinNum;
        mCoinName = coinName;
        data = styleAdEntityList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StyleAdEntityList item = data.get(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            // Passing parent with attachToRoot false lets the row take its layout params from the
            // list without being added to it here.
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.game_list_gold = view.findViewById(R.id.game_list_gold);
            viewHolder.game_iconImage = view.findViewById(R.id.img);
            viewHolder.game_nameText = view.findViewById(R.id.game_list_tx1);
            viewHolder.game_list_time = view.findViewById(R.id.game_list_time);
            viewHolder.game_list_message = view.findViewById(R.id.game_list_message);
            viewHolder.mBtn = view.findViewById(R.id.game_btn);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // The current position is stored on the button so that the shared click handler can read
        // which row was tapped.
        viewHolder.mBtn.setTag(position);
        // Unlike the day adapter, this loads the icon without a null check on the URL.
        GlideLoadUtils.getInstance().glideLoad(getContext(), item.getmIconUrl(), viewHolder.game_iconImage);
        viewHolder.game_nameText.setText(item.getmSubTitle());
        viewHolder.game_list_message.setText(item.getmMainTitle());
        // Only the exact text "0.0" hides the label. "0" or "0.00" would be shown with the coin
        // name appended, for example "0gold".
        if (mCoinNum.equals("0.0")) {//没有就隐藏
            viewHolder.game_list_gold.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.game_list_gold.setVisibility(View.VISIBLE);
            viewHolder.game_list_gold.setText(mCoinNum + mCoinName);
        }
        // The same duration is shown on every row, with the seconds suffix.
        viewHolder.game_list_time.setText("" + mTime + "秒");
        viewHolder.mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                // setOnItemOnClickListenter must have been called before any tap, because this
                // call reads the field directly.
                onItemOnClickListenter.OnClickListenters(position);
            }
        });
        return view;
    }

    class ViewHolder {
        TextView mBtn;
        TextView game_list_time;
        TextView game_list_gold;
        TextView game_list_message;
        TextView game_nameText;
        ImageView game_iconImage;
    }

    public interface OnItemOnClickListenter {
        public void OnClickListenters(int position);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Replaces any earlier listener. Only one listener is held at a time.
     */
    public void setOnItemOnClickListenter(OnItemOnClickListenter onItemOnClickListenter) {
        this.onItemOnClickListenter = onItemOnClickListenter;
    }
}
