/*
 * Shows a list of games as expandable rows. Each parent row has an optional date header, a title,
 * both teams with logos and two odds buttons for the game's main play type. Its single child row
 * nests a PlayTypeListAdapter that lists every play type, each with its own grid. A tap on a side
 * records selectedGame and selectedSide, which getParentView reads to draw the pressed button, and
 * hands the chosen odds detail to HomeActivity.placeBet. The adapter registers with the event bus
 * when built: a ClearChooseEvent drops the choice and redraws, and an UnregisterBusEvent detaches
 * it.
 */
package com.renvalor.gjdj.betting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenex.hpdj.R;
import com.renvalor.gjdj.activity.HomeActivity;
import com.renvalor.gjdj.base.EventBusHelper;
import com.renvalor.gjdj.bean.game.GameItemModel;
import com.renvalor.gjdj.bean.game.GameModel;
import com.renvalor.gjdj.bean.game.GamePlayTypeModel;
import com.renvalor.gjdj.config.AppConfig;
import com.renvalor.gjdj.util.DensityUtil;
import com.renvalor.gjdj.util.FormatUtils;
import com.renvalor.gjdj.util.GlideUtils;
import com.renvalor.gjdj.util.ToastUtils;
import com.renvalor.gjdj.model.ClearChooseEvent;
import com.renvalor.gjdj.model.UnregisterBusEvent;
import com.renvalor.gjdj.views.BaseRecycleView;
import com.renvalor.gjdj.views.NoScrollListView;
import com.renvalor.gjdj.views.expandlistview.ExpandableAdapter;

import org.greenrobot.eventbus.Subscribe;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GameExpandAdapter extends ExpandableAdapter {

    private GameModel model;
    private Context context;

    //游戏点击监听器
    private BaseRecycleView.OnItemClickListener itemListener;

    /**
     * Row index of the game whose button was last tapped, or -1 for none. The click handlers set
     * it before checking state and login, and put it back to -1 when either check fails.
     */
    private int selectedGame = -1;
    private int selectedSide = 0;   //0默认  1选中A  2选中B

    /**
     * Built with a 30dp radius but not read here.
     */
    private RoundedCornersTransformation roundedCorners;

    /**
     * Horizontal anchors of the two team columns, 125dp either side of the screen centre. With
     * screenWidth 1080 and dip2px(125) giving 375, teamAX is 165 and teamBX is 915.
     */
    private float teamAX;
    private float teamBX;

    public GameExpandAdapter(Context context) {
        super(context);

        // This registration is undone only by the UnregisterBusEvent handler below.
        EventBusHelper.register(this);

        this.context = context;
        roundedCorners = new RoundedCornersTransformation(DensityUtil.dip2px(context, 30.0F), 0);
        teamAX = AppConfig.screenWidth / 2f - DensityUtil.dip2px(context, 125.0F);
        teamBX = AppConfig.screenWidth / 2f + DensityUtil.dip2px(context, 125.0F);
    }

    public void setGameModel(GameModel model) {
        // A new list drops the chosen position; the polls hand in the same model again and keep it.
        if (this.model != model) {
            selectedGame = -1;
            selectedSide = 0;
        }
        this.model = model;
    }

    @Override
    public int getParentCount() {
        if (model == null) {
            return 0;
        }
        return model.getGameList().size();
    }

    /**
     * A single child row holds the whole play-type list, so the count is 1 when the game has any
     * play type and 0 otherwise. It expects model to be set.
     */
    @Override
    public int getChildCount(int position) {
        if (model.getGameList().get(position).getPlayTypeList().size() > 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean hasChildren(int position) {
        if (model == null) {
            return false;
        }

        // Checks that the list is not empty before indexing into it to read the game's play types.
        if (model.getGameList().size() > 0) {
            if (model.getGameList().get(position).getPlayTypeList().size() > 0)
                return true;
            else
                return false;

        }
        return false;
    }

    /**
     * Both holder fields are overwritten by each getParentView or getChildView call and refer only
     * to the last bound row.
     */
    private GameHolder gameHolder;
    private SubListHolder subHolder;

    @Override
    public View getParentView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_detail, null);

            gameHolder = new GameHolder(convertView);
            convertView.setTag(gameHolder);
        }else {
            gameHolder = (GameHolder) convertView.getTag();
        }

        final GameItemModel game = model.getGameList().get(position);

        // The header shows on the first row and wherever a game's compact date differs from the
        // row above, so two games on the same day share one header.
        boolean isShowTime = false;

        if (position == 0) {
            isShowTime = true;
        }else {
            GameItemModel lastGame = model.getGameList().get(position - 1);
            String time1 = FormatUtils.formatDateCompact(game.getPlayTime());
            String time2 = FormatUtils.formatDateCompact(lastGame.getPlayTime());
            if (time1.equals(time2)) {
                isShowTime = false;
            }else {
                isShowTime = true;
            }
        }

        gameHolder.timeTxt.setText(FormatUtils.formatWeekMonthDay(game.getPlayTime()));
        gameHolder.timeTxt.setVisibility(isShowTime ? View.VISIBLE : View.GONE);
        gameHolder.titleTxt.setText(game.getGameTitle() + " " + FormatUtils.formatTime(game.getPlayTime()));
        gameHolder.titleATxt.setText(game.getTeamA().getTeamName());
        gameHolder.titleBTxt.setText(game.getTeamB().getTeamName());
        gameHolder.playNumTxt.setText(FormatUtils.getFormattedString(R.string.play_num, game.getPlayTypeNum()));

        // With two play types or fewer the count label is made INVISIBLE rather than GONE, which
        // keeps its space so the row does not shift.
        if (game.getPlayTypeNum() <= 2) {
            gameHolder.playNumTxt.setVisibility(View.INVISIBLE);
        }else {
            gameHolder.playNumTxt.setVisibility(View.VISIBLE);
        }

        // The closed marker is hidden only for state 1, the one state in which the bet buttons go
        // on to a bet.
        gameHolder.closeImg.setVisibility(game.getState() == 1 ? View.GONE : View.VISIBLE);

        GlideUtils.loadImageWithOptionalError(context, game.getMenuImg(), true, gameHolder.smallIconImg);

        GamePlayTypeModel playType = game.getMainPlayType();

        GlideUtils.loadImageWithOptionalError(context, game.getTeamA().getTeamImg(), true, gameHolder.iconAImg);
        GlideUtils.loadImageWithOptionalError(context, game.getTeamB().getTeamImg(), true, gameHolder.iconBImg);

        // Each button carries its row index as a tag. Its click listener is built once per holder,
        // so it must read which game the recycled view now shows.
        gameHolder.betAButton.setTag(position);
        gameHolder.betBButton.setTag(position);

        if (playType != null) {
            // A missing detail shows "0", as a missing play type does, so a recycled view never
            // keeps the odds of the previous game.
            if (playType.getPlayTypeDetailList().size() > 0)
                gameHolder.betAButton.setText(FormatUtils.formatDecimal(playType.getPlayTypeDetailList().get(0).getDetailOdds(), playType.getDotCount()));
            else
                gameHolder.betAButton.setText("0");

            if (playType.getPlayTypeDetailList().size() > 1)
                gameHolder.betBButton.setText(FormatUtils.formatDecimal(playType.getPlayTypeDetailList().get(1).getDetailOdds(), playType.getDotCount()));
            else
                gameHolder.betBButton.setText("0");

        }else {
            gameHolder.betAButton.setText("0");
            gameHolder.betBButton.setText("0");
        }

        // Every branch sets both backgrounds, since a recycled view may still show the pressed
        // state of another row.
        if (selectedGame == position) {
            if (selectedSide == 0) {
                gameHolder.betAButton.setBackgroundResource(R.drawable.selector_top_prob_btn);
                gameHolder.betBButton.setBackgroundResource(R.drawable.selector_top_prob_btn);
            }else if (selectedSide == 1) {
                gameHolder.betAButton.setBackgroundResource(R.mipmap.bg_prob_press);
                gameHolder.betBButton.setBackgroundResource(R.drawable.selector_top_prob_btn);
            }else {
                gameHolder.betAButton.setBackgroundResource(R.drawable.selector_top_prob_btn);
                gameHolder.betBButton.setBackgroundResource(R.mipmap.bg_prob_press);
            }

        }else {
            gameHolder.betAButton.setBackgroundResource(R.drawable.selector_top_prob_btn);
            gameHolder.betBButton.setBackgroundResource(R.drawable.selector_top_prob_btn);
        }

        return convertView;
    }

    @Override
    public View getChildView(final int position, int childPosition, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_detail_sub, null);

            subHolder = new SubListHolder(convertView);

            // Each child view gets one PlayTypeListAdapter when it is inflated; later binds reuse
            // that adapter and only swap its data.
            subHolder.subList.setAdapter(new PlayTypeListAdapter(context));
            convertView.setTag(subHolder);

        }else {
            subHolder = (SubListHolder) convertView.getTag();
        }

        PlayTypeListAdapter subAdapter = (PlayTypeListAdapter) subHolder.subList.getAdapter();

        if (model.getGameList().get(position).getPlayTypeList().size() > 0) {
            // The "A VS B" title travels down through the list and grid adapters to become the
            // title argument of placeBet.
            subAdapter.setData(model.getGameList().get(position).getTeamA().getTeamName() + " VS " + model.getGameList().get(position).getTeamB().getTeamName(), model.getGameList().get(position).getPlayTypeList());
        }else {
            // An empty title with a null list gives the nested list a count of 0.
            subAdapter.setData("", null);
        }

        // setData does not refresh the nested list by itself, so it is redrawn here.
        subAdapter.notifyDataSetChanged();

        return convertView;
    }

    @Subscribe
    public void clearChoose(ClearChooseEvent event) {
        // Only a complete choice, with both a game and a side, is cleared, so nothing is redrawn
        // when no button is pressed.
        if (selectedGame != -1 && selectedSide != 0) {
            selectedGame = -1;
            selectedSide = 0;
            notifyDataSetChanged();
        }
    }

    /**
     * Each adapter registers itself with the bus in its constructor. This event is the only path
     * that unregisters it.
     */
    @Subscribe
    public void unregisterBus(UnregisterBusEvent event) {
        EventBusHelper.unregister(this);
    }

    /**
     * Holds the nested list view of a child row; its adapter is attached when the row is inflated.
     */
    private class SubListHolder {

        NoScrollListView subList;

        SubListHolder(View convertView) {

            subList = (NoScrollListView) convertView.findViewById(R.id.list_view);
        }
    }

    /**
     * Caches the views of a parent row and wires both bet buttons once for each inflated view.
     */
    private class GameHolder {

        private TextView timeTxt;
        private ImageView smallIconImg;
        private TextView titleTxt;

        private Button betAButton;
        private Button betBButton;

        private ImageView iconAImg;
        private ImageView iconBImg;

        private TextView playNumTxt;
        private TextView titleATxt;
        private TextView titleBTxt;

        private ImageView closeImg;

        GameHolder(View convertView) {

            timeTxt = (TextView) convertView.findViewById(R.id.time_txt);
            smallIconImg = (ImageView) convertView.findViewById(R.id.small_icon_img);
            titleTxt = (TextView) convertView.findViewById(R.id.title_txt);

            betAButton = (Button) convertView.findViewById(R.id.bet_a_btn);
            betBButton = (Button) convertView.findViewById(R.id.bet_b_btn);

            iconAImg = (ImageView) convertView.findViewById(R.id.icon_a_img);
            iconBImg = (ImageView) convertView.findViewById(R.id.icon_b_img);

            playNumTxt = (TextView) convertView.findViewById(R.id.play_num_txt);
            titleATxt = (TextView) convertView.findViewById(R.id.title_a_txt);
            titleBTxt = (TextView) convertView.findViewById(R.id.title_b_txt);

            closeImg = (ImageView) convertView.findViewById(R.id.game_close_img);

            // Places each team label 60dp left of its column anchor, so the two names sit at fixed
            // x positions set once per holder.
            titleATxt.setX(teamAX - DensityUtil.dip2px(context, 60.0F));
            titleBTxt.setX(teamBX - DensityUtil.dip2px(context, 60.0F));

            betAButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The game is looked up in the model at click time through the tag, not
                    // captured at bind time.
                    selectedGame = (Integer) v.getTag();
                    final GameItemModel game = model.getGameList().get(selectedGame);

                    // Only state 1 lets the click go on; any other state drops the game and shows
                    // a toast.
                    if (game.getState() == 1) {

                        // The cast requires the adapter's context to be a HomeActivity;
                        // checkLogin's result decides whether this click may bet.
                        boolean isLogin = ((HomeActivity)context).checkLogin(true);

                        // 已登录
                        if (isLogin) {

                            selectedSide = 1;
                            // The pressed background is set directly for instant feedback, and
                            // later redraws repeat it from selectedSide.
                            betAButton.setBackgroundResource(R.mipmap.bg_prob_press);

                            // Button A bets on detail 0 of the main play type, the odds it
                            // displays.
                            GamePlayTypeModel playType = game.getMainPlayType();
                            // A button showing "0" has no odds to bet on, so the choice is dropped.
                            if (playType == null || playType.getPlayTypeDetailList().size() < 1) {
                                // clearChoose reads nothing from its event, so null is passed.
                                // Since both fields were just set, it resets them and redraws.
                                clearChoose(null);
                                return;
                            }
                            ((HomeActivity)context).placeBet(model.getGameList().get(selectedGame).getTeamA().getTeamName() + " VS " + model.getGameList().get(selectedGame).getTeamB().getTeamName(), playType.getTypeTitle(), playType.getDotCount(), playType.getPlayTypeDetailList().get(0));
                        }else {
                            // Without a login the game is dropped. selectedSide may keep an old
                            // value, but it is never read while selectedGame is -1.
                            selectedGame = -1;
                        }

                    }else {
                        selectedGame = -1;
                        ToastUtils.show(R.string.closed_and_not_bet);
                    }
                }
            });

            betBButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Follows the same flow as button A, for side 2 and detail 1.
                    selectedGame = (Integer) v.getTag();
                    final GameItemModel game = model.getGameList().get(selectedGame);

                    if (game.getState() == 1) {

                        boolean isLogin = ((HomeActivity)context).checkLogin(true);

                        // 已登录
                        if (isLogin) {

                            selectedSide = 2;
                            betBButton.setBackgroundResource(R.mipmap.bg_prob_press);

                            GamePlayTypeModel playType = game.getMainPlayType();
                            // Side B needs at least two details, because button B shows detail 1.
                            if (playType == null || playType.getPlayTypeDetailList().size() < 2) {
                                clearChoose(null);
                                return;
                            }
                            ((HomeActivity)context).placeBet(model.getGameList().get(selectedGame).getTeamA().getTeamName() + " VS " + model.getGameList().get(selectedGame).getTeamB().getTeamName(), playType.getTypeTitle(), playType.getDotCount(), playType.getPlayTypeDetailList().get(1));
                        }else {
                            selectedGame = -1;
                        }

                    }else {
                        selectedGame = -1;
                        ToastUtils.show(R.string.closed_and_not_bet);
                    }
                }
            });
        }
    }

}
