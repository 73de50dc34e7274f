/*
 * Binds one list row per StyleAdEntityList entry: an icon loaded from its URL, the subtitle, the
 * main title, the trial time in seconds and, unless the coin amount is "0", the amount followed by
 * the coin name. Child views are cached in a ViewHolder on each inflated row. A tap on the row's
 * button reports the row position through OnItemOnClickListenter, which the caller sets.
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

/**
 * 适配器
 */

public class GameListtFragmentAdp extends ArrayAdapter<StyleAdEntityList> {

    /**
     * Row source for both getCount and getView; it must be non-null, since both call it directly.
     */
    private ArrayList<StyleAdEntityList> data;
    private int layout;
    private int mTime;
    private String mCoinNum;
    private String mCoinName;
    private OnItemOnClickListenter onItemOnClickListenter;

    /**
     * time is the trial duration in seconds, shown on every row. textViewResourceId is the row
     * layout that gets inflated.
     */
    public GameListtFragmentAdp(Context context, int textViewResourceId, ArrayList<StyleAdEntityList> styleAdEntityList
            , String coinNum, String coinName, int time) {
        super(context, time, textViewResourceId);
        this.layout = textViewResourceId;
        this.mTime = time;
        this.mCoinNum = coinNum;
        this.mCoinName = coinName;
        this.data = styleAdEntityList;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {

        StyleAdEntityList item = data.get(position);
        ViewHolder viewHolder = null;
        // Only a fresh row is inflated and has its child views looked up; recycled rows take them
        // from the tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.game_list_gold = convertView.findViewById(R.id.game_list_gold);
            viewHolder.game_iconImage = convertView.findViewById(R.id.img);
            viewHolder.game_nameText = convertView.findViewById(R.id.game_list_tx1);
            viewHolder.game_list_time = convertView.findViewById(R.id.game_list_time);
            viewHolder.game_list_message = convertView.findViewById(R.id.game_list_message);
            viewHolder.mBtn = convertView.findViewById(R.id.game_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // bound on every call so a recycled row reports its current position
        viewHolder.mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setOnItemOnClickListenter must
                // be called before any button can be tapped.
                onItemOnClickListenter.OnClickListenters(position);
            }
        });

        GlideLoadUtils.getInstance().glideLoad(getContext(), item.getmIconUrl(), viewHolder.game_iconImage);
        viewHolder.game_nameText.setText(item.getmSubTitle());
        viewHolder.game_list_message.setText(item.getmMainTitle());
        // mCoinNum must be non-null. INVISIBLE rather than GONE keeps the gold text's space in the
        // row. For example, coinNum "50" with coinName "金币" shows "50金币".
        if (mCoinNum.equals("0")) {
            viewHolder.game_list_gold.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.game_list_gold.setVisibility(View.VISIBLE);
            viewHolder.game_list_gold.setText(mCoinNum + mCoinName);
        }
        // For example, a time of 30 shows as "30秒".
        viewHolder.game_list_time.setText("" + mTime + "秒");
        return convertView;
    }

    @Override
    public int getCount() {
        // Counts the adapter's own data list rather than ArrayAdapter's internal list, so getView
        // receives positions 0 to data.size() - 1.
        return data.size();
    }


    /**
     * Holds the child views found once per inflated row; it is stored as that row's tag.
     */
    class ViewHolder {
        ImageView game_iconImage;
        TextView game_nameText;
        TextView game_list_time;
        TextView game_list_message;
        TextView mBtn;
        TextView game_list_gold;
    }

    /**
     * 设置点击的监听
     */
    public void setOnItemOnClickListenter(OnItemOnClickListenter onItemOnClickListenter) {
        this.onItemOnClickListenter = onItemOnClickListenter;
    }

    public interface OnItemOnClickListenter {
        void OnClickListenters(int position);

    }
}
