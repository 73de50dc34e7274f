/*
 * Builds the rows of a ListView that mixes header rows and ad rows for three groups, named one,
 * three and seven. Each GameDayOneStyleAdEntity carries an mLayoutType that getItemViewType maps
 * to one of six view types. getView inflates or reuses the layout for that type and fills it from
 * that group's getters. The duration in seconds and the coin reward come from the constructor and
 * are shown the same way on every ad row. A tap on a row's button sends the row position to that
 * group's listener, which must be set through its setter first.
 */
package com.tencent.tmsecure.dksdk.ad.gameday;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tmsecure.dksdk.Bean.GameDayOneStyleAdEntity;
import com.tencent.tmsecure.dksdk.R;
import com.tencent.tmsecure.dksdk.util.GlideLoadUtils;
import com.tencent.tmsecure.dksdk.util.ToolUtil;

import java.util.List;

/**
 * The entity list is held by reference, not copied, and getCount and getView read it on every
 * call, so the caller's changes to it show up the next time the ListView asks for rows.
 */
public class GameListDayFragmentAdp extends BaseAdapter {
    private OnItemOnClickListenter onItemOnClickListenter;
    public static final String TAG = "GameListDaysFragment";
    /**
     * These six values do double duty: they are the mLayoutType codes read from each entity and
     * the view-type ids given to the ListView, and they fill the range 0 to 5 that
     * getViewTypeCount declares.
     */
    public static final int TYPE_ONE_HEAD = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_THREE_HEAD = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_SEVEN_HEAD = 4;
    public static final int TYPE_SEVEN = 5;
    private List<GameDayOneStyleAdEntity> data;
    private OnItemThreeOnClickListenter onItemThreeOnClickListenter;
    private OnItemSevenOnClickListenter onItemSevenOnClickListenter;
    /**
     * Duration shown as a number of seconds on every ad row of all three groups; it is the same
     * for each row.
     */
    private int time;
    /**
     * Base coin amount. Zero hides the reward label on each ad row; any other value is divided by
     * 5 before it is shown.
     */
    private float mCoinNum;
    private String mCoinName;
    private Context context;

    /**
     * Only stores its arguments. Nothing is inflated until the ListView calls getView.
     */
    public GameListDayFragmentAdp(Context context, List<GameDayOneStyleAdEntity> mListData, int _time, float coinNum, String coinName) {
        this.context = context;
        data = mListData;
        mCoinNum = coinNum;
        mCoinName = coinName;
        time = _time;
    }

    @Override
    public int getCount() {
        // One row per entity. Header rows are entities too, so the count includes them.
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Any mLayoutType outside 0, 2, 3, 4 and 5 falls through to TYPE_ONE. For example, a value
        // of 1 or 9 both render as a one-group ad row.
        if (data.get(position).getmLayoutType() == TYPE_ONE_HEAD) {
            return TYPE_ONE_HEAD;
        } else if (data.get(position).getmLayoutType() == TYPE_THREE_HEAD) {
            return TYPE_THREE_HEAD;
        } else if (data.get(position).getmLayoutType() == TYPE_THREE) {
            return TYPE_THREE;
        } else if (data.get(position).getmLayoutType() == TYPE_SEVEN_HEAD) {
            return TYPE_SEVEN_HEAD;
        } else if (data.get(position).getmLayoutType() == TYPE_SEVEN) {
            return TYPE_SEVEN;
        } else {
            return TYPE_ONE;
        }
    }

    @Override
    public int getViewTypeCount() {
        // The ListView keeps a separate recycle pool for each type, so this count must cover every
        // value getItemViewType can return, which is 0 to 5.
        return 6;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The type decides both the layout and which group's getters are read from the same
        // entity.
        final GameDayOneStyleAdEntity item = data.get(position);
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ONE_HEAD: {
                OneHeadViewHolder oneHeadViewHolder = null;
                // The ListView only hands back a recycled view of the same type, so the tag on
                // convertView is always this type's holder and the cast in the else branch holds.
                if (convertView == null) {
                    oneHeadViewHolder = new OneHeadViewHolder();
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.list_fg_gamelist_one_head_layout, null);
                    oneHeadViewHolder.one_head_tx = convertView.findViewById(R.id.one_time);
                    convertView.setTag(oneHeadViewHolder);
                } else {
                    oneHeadViewHolder = (OneHeadViewHolder) convertView.getTag();
                }
                // Header text comes from getmTime, not from the constructor's time.
                oneHeadViewHolder.one_head_tx.setText(item.getmTime());
            }
            break;
            case TYPE_ONE: {
                OneViewHolder oneHolder;
                if (convertView == null) {
                    oneHolder = new OneViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_fg_gamelist_one_layout, null);
                    oneHolder.one_lay = convertView.findViewById(R.id.one_newbtn);
                    oneHolder.one_empty = convertView.findViewById(R.id.one_empty_img);
                    oneHolder.game_one_list_gold = convertView.findViewById(R.id.game_one_list_gold);
                    oneHolder.game_one_iconImage = convertView.findViewById(R.id.one_img);
                    oneHolder.game_one_nameText = convertView.findViewById(R.id.game_one_list_tx1);
                    oneHolder.game_one_list_time = convertView.findViewById(R.id.game_one_list_time);
                    oneHolder.game_one_list_message = convertView.findViewById(R.id.game_one_list_message);
                    oneHolder.one_mbtn = convertView.findViewById(R.id.game_one_btn);
                    convertView.setTag(oneHolder);
                } else {
                    oneHolder = (OneViewHolder) convertView.getTag();
                }
                // The position goes on the button each time the row is bound, so a recycled button
                // reports the row it shows now rather than the row it was created for.
                oneHolder.one_mbtn.setTag(position);
                // The flag "0" swaps the ad content for the empty placeholder. Any other string
                // shows the content. A null flag would throw here.
                if (item.getmOneGone().equals("0")) {
                    oneHolder.one_lay.setVisibility(View.GONE);
                    oneHolder.one_empty.setVisibility(View.VISIBLE);
                } else {
                    oneHolder.one_lay.setVisibility(View.VISIBLE);
                    oneHolder.one_empty.setVisibility(View.GONE);
                }
                // With a null URL no load is started, and the ImageView is left as it was.
                if (item.getmIconUrl() != null) {
                    GlideLoadUtils.getInstance().glideLoad(context, item.getmIconUrl(), oneHolder.game_one_iconImage);
                }
                oneHolder.game_one_nameText.setText(item.getmSubTitle());
                oneHolder.game_one_list_message.setText(item.getmMainTitle());
                oneHolder.game_one_list_time.setText("" + time + "秒");//外部传进来的数值 优先 没有外部传就用内部
                // Worked example: coinNum 10 and coin name "gold" pass 10 / 5.0 = 2.0 to
                // ToolUtil.getFoalt, and its result is followed by "gold". INVISIBLE still keeps
                // the label's space in the row.
                if (mCoinNum == 0.0f) {//没有就隐藏
                    oneHolder.game_one_list_gold.setVisibility(View.INVISIBLE);
                } else {
                    oneHolder.game_one_list_gold.setVisibility(View.VISIBLE);
                    oneHolder.game_one_list_gold.setText(ToolUtil.getFoalt(mCoinNum / 5.0f) + mCoinName);
                }
                // A new listener is set on every bind. It reads the position from the view's tag
                // at click time, not from the captured position.
                oneHolder.one_mbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (int) view.getTag();
                        onItemOnClickListenter.OnClickListenters(position);
                    }
                });
            }
            break;
            case TYPE_THREE_HEAD: {
                ThreeHeadViewHolder threeHeadViewHolder = null;
                if (convertView == null) {
                    threeHeadViewHolder = new ThreeHeadViewHolder();
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.list_fg_gamelist_three_head_layout, null);
                    threeHeadViewHolder.three_head_tx = convertView.findViewById(R.id.three_time);
                    convertView.setTag(threeHeadViewHolder);
                } else {
                    threeHeadViewHolder = (ThreeHeadViewHolder) convertView.getTag();
                }
                // Three-group header text comes from getmThreeTime, a different getter from the
                // one-group header.
                threeHeadViewHolder.three_head_tx.setText(item.getmThreeTime());
            }
            break;
            case TYPE_THREE: {
                ThreeViewHolder threeHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_fg_gamelist_three_layout, null);
                    threeHolder = new ThreeViewHolder();
                    threeHolder.three_lay = convertView.findViewById(R.id.three_newbtn);
                    threeHolder.three_empty_img = convertView.findViewById(R.id.three_empty_img);
                    threeHolder.game_three_list_gold = convertView.findViewById(R.id.game_three_list_gold);
                    threeHolder.game_three_iconImage = convertView.findViewById(R.id.three_img);
                    threeHolder.game_three_nameText = convertView.findViewById(R.id.game_three_list_tx1);
                    threeHolder.game_three_list_time = convertView.findViewById(R.id.game_three_list_time);
                    threeHolder.game_three_list_message = convertView.findViewById(R.id.game_three_list_message);
                    threeHolder.three_mbtn = convertView.findViewById(R.id.game_three_btn);
                    convertView.setTag(threeHolder);
                } else {
                    threeHolder = (ThreeViewHolder) convertView.getTag();
                }
                Log.i(TAG, "position = " + position);
                threeHolder.three_mbtn.setTag(position);
                // Same "0" rule as the one group, read from the three-group flag.
                if (item.getmThreeGone().equals("0")) {
                    threeHolder.three_lay.setVisibility(View.GONE);
                    threeHolder.three_empty_img.setVisibility(View.VISIBLE);
                } else {
                    threeHolder.three_lay.setVisibility(View.VISIBLE);
                    threeHolder.three_empty_img.setVisibility(View.GONE);
                }
                if (item.getmThreeIconUrl() != null) {
                    GlideLoadUtils.getInstance().glideLoad(context, item.getmThreeIconUrl(), threeHolder.game_three_iconImage);
                }
                threeHolder.game_three_nameText.setText(item.getmThreeSubTitle());
                threeHolder.game_three_list_message.setText(item.getmThreeMainTitle());
                threeHolder.game_three_list_time.setText("" + time + "秒");//外部传进来的数值 优先 没有外部传就用内部
                if (mCoinNum == 0.0f) {//没有就隐藏
                    threeHolder.game_three_list_gold.setVisibility(View.INVISIBLE);
                } else {
                    threeHolder.game_three_list_gold.setVisibility(View.VISIBLE);
                    // The same divide-by-5 reward as the one group, so both groups show the same
                    // amount.
                    threeHolder.game_three_list_gold.setText(ToolUtil.getFoalt(mCoinNum / 5.0f) + mCoinName);
                }
                threeHolder.three_mbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        int position = (int) view.getTag();
                        Log.i(TAG, "position = (Integer) =" + position);
                        // Calls the three-group listener directly, so
                        // setThreeOnItemOnClickListenter must have been called before any button
                        // in this group is tapped.
                        onItemThreeOnClickListenter.OnThreeClickListenters(position);

                    }
                });
            }
            break;
            case TYPE_SEVEN_HEAD: {
                // This branch inflates a fresh view on every call and does not look at
                // convertView, so no holder is stored and the header text is set straight on the
                // found TextView.
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.list_fg_gamelist_seven_head_layout, null);
                TextView seven_tx_time = convertView.findViewById(R.id.seven_time);
                seven_tx_time.setText(item.getmSevenTime());
            }
            break;
            case TYPE_SEVEN: {
                SevenViewHolder sevenHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_fg_gamelist_seven_layout, null);
                    sevenHolder = new SevenViewHolder();
                    sevenHolder.seven_empty = convertView.findViewById(R.id.seven_empty_img);
                    sevenHolder.seven_lay = convertView.findViewById(R.id.seven_newbtn);
                    sevenHolder.game_seven_list_gold = convertView.findViewById(R.id.game_seven_list_gold);
                    sevenHolder.game_seven_iconImage = convertView.findViewById(R.id.seven_img);
                    sevenHolder.game_seven_nameText = convertView.findViewById(R.id.game_seven_list_tx1);
                    sevenHolder.game_seven_list_time = convertView.findViewById(R.id.game_seven_list_time);
                    sevenHolder.game_seven_list_message = convertView.findViewById(R.id.game_seven_list_message);
                    sevenHolder.seven_mbtn = convertView.findViewById(R.id.game_seven_btn);
                    convertView.setTag(sevenHolder);
                } else {
                    sevenHolder = (SevenViewHolder) convertView.getTag();
                }
                // The tag is set before the visibility switch. The click handler below reads it to
                // get the row.
                sevenHolder.seven_mbtn.setTag(position);
                if (item.getmSevenIconUrl() != null) {
                    GlideLoadUtils.getInstance().glideLoad(context, item.getmSevenIconUrl(), sevenHolder.game_seven_iconImage);
                }
                // The icon is loaded before the flag is checked, so it is fetched even when the
                // placeholder is shown.
                if (item.getmSevenGone().equals("0")) {
                    sevenHolder.seven_lay.setVisibility(View.GONE);
                    sevenHolder.seven_empty.setVisibility(View.VISIBLE);
                } else {
                    sevenHolder.seven_lay.setVisibility(View.VISIBLE);
                    sevenHolder.seven_empty.setVisibility(View.GONE);
                }
                sevenHolder.game_seven_nameText.setText(item.getmSevenSubTitle());
                sevenHolder.game_seven_list_message.setText(item.getmSevenMainTitle());
                sevenHolder.game_seven_list_time.setText("" + time + "秒");//外部传进来的数值 优先 没有外部传就用内部
                if (mCoinNum == 0.0f) {//没有就隐藏
                    sevenHolder.game_seven_list_gold.setVisibility(View.INVISIBLE);
                } else {
                    sevenHolder.game_seven_list_gold.setVisibility(View.VISIBLE);
                    sevenHolder.game_seven_list_gold.setText(ToolUtil.getFoalt(mCoinNum / 5.0f) + mCoinName);
                }
                sevenHolder.seven_mbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (int) view.getTag();
                        // Routes to the seven-group listener, which setSevenOnItemOnClickListenter
                        // must have set.
                        onItemSevenOnClickListenter.OnSevenClickListenters(position);
                    }
                });
            }
            break;
        }
        // Each branch reassigns or reuses convertView, so this is the bound view for every type in
        // the switch.
        return convertView;
    }

    /**
     * Caches the lookups for a one-group ad row. It is stored as the view tag so that a recycled
     * row skips findViewById.
     */
    class OneViewHolder {
        LinearLayout one_lay;
        TextView one_mbtn;
        TextView one_empty;
        TextView game_one_list_gold;
        ImageView game_one_iconImage;
        TextView game_one_nameText;
        TextView game_one_list_message;
        TextView game_one_list_time;
    }

    class ThreeViewHolder {
        LinearLayout three_lay;
        TextView three_mbtn;
        TextView three_empty_img;
        TextView game_three_list_gold;
        ImageView game_three_iconImage;
        TextView game_three_nameText;
        TextView game_three_list_message;
        TextView game_three_list_time;
    }


    class SevenViewHolder {
        LinearLayout seven_lay;
        TextView seven_mbtn;
        TextView seven_empty;
        TextView game_seven_list_gold;
        ImageView game_seven_iconImage;
        TextView game_seven_nameText;
        TextView game_seven_list_message;
        TextView game_seven_list_time;
    }


    /**
     * Header holders keep only the date text view. The seven-group header has no holder because
     * its view is always inflated fresh.
     */
    class OneHeadViewHolder {
        TextView one_head_tx;
    }

    class ThreeHeadViewHolder {
        TextView three_head_tx;
    }

    /**
     * One callback interface per group, so that each group can send its clicks to a different
     * handler. Each receives the adapter position, which includes header rows.
     */
    public interface OnItemOnClickListenter {
        public void OnClickListenters(int position);
    }

    public interface OnItemThreeOnClickListenter {
        public void OnThreeClickListenters(int position);
    }

    public interface OnItemSevenOnClickListenter {
        public void OnSevenClickListenters(int position);
    }

    /**
     * Must be called before any one-group button is tapped, because the click handler calls this
     * field directly.
     */
    public void setOnItemOnClickListenter(OnItemOnClickListenter onItemOnClickListenter) {
        this.onItemOnClickListenter = onItemOnClickListenter;
    }

    public void setThreeOnItemOnClickListenter(OnItemThreeOnClickListenter onItemThreeOnClickListenter) {
        this.onItemThreeOnClickListenter = onItemThreeOnClickListenter;
    }

    public void setSevenOnItemOnClickListenter(OnItemSevenOnClickListenter onItemSevenOnClickListenter) {
        this.onItemSevenOnClickListenter = onItemSevenOnClickListenter;
    }
}
