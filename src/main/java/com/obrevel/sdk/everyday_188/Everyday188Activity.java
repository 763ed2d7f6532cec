/*
 * Runs the daily cash red-packet screen. onResume asks the RedPacketPresenter to load data, and
 * public methods switch between the loading, error and loaded states and open the various
 * red-packet dialogs. bindHomeData fills the balance, tips, progress bar, submit button,
 * limited-packet timer and two lists that share one RecyclerView, and the section buttons swap
 * which adapter is attached. Public fields such as presenter, redPacketDialog,
 * limitedCountdownView and clickCount are shared state that the listener classes in this package
 * read and write. onDestroy cancels the pulse animator and the presenter's countdown.
 */
package com.obrevel.sdk.everyday_188;

import base.ui.core.activity.BaseActivity;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevel.sdk.R;
import com.obrevel.sdk.cpl_task.CPLTaskDetailsActivity;
import com.obrevel.sdk.customer_view.CountDownTextView;
import com.obrevel.sdk.customer_view.CountView;
import com.obrevel.sdk.gif.GifView2;
import com.obrevel.sdk.question_task.QuestionTaskDetailActivity;
import com.obrevel.sdk.webview.MyWebview;

import core.sdk.lib.app.AppGlobals;
import core.sdk.lib.app.AppRuntime;
import core.sdk.lib.util.AppUtil;
import core.sdk.lib.util.DisplayUtil;
import core.sdk.lib.redpacket.RedPacketDialog;
import core.sdk.lib.redpacket.RedPacketPresenter;
import core.sdk.lib.redpacket.RewardDialog;
import core.sdk.lib.redpacket.TransferTask;
import core.sdk.lib.image.BitmapUtil;

import java.util.List;
import java.util.Random;

public class Everyday188Activity extends BaseActivity implements View.OnClickListener {

    /**
     * After any show*View call, exactly one of loadingView, netErrorView and successLayout is
     * visible.
     */
    public View loadingView;
    public View netErrorView;
    public View failButton;

    public View successLayout;

    public CountView balanceView;
    public TextView tipsView;
    public View progressBar;
    public View progressLayout;
    public View progressFinishSymbol;
    public View submitButton;
    /**
     * Floating limited-packet timer. LimitedCountdownListener updates its text on each tick and
     * swaps its click listener when the count ends.
     */
    public CountDownTextView limitedCountdownView;

    public View section1Button;
    public View section2Button;

    /**
     * One RecyclerView shows either the task list or the history list. onClick swaps cplAdapter
     * and historyAdapter on it, and bindHomeData notifies whichever one is attached.
     */
    public RecyclerView withdrawRecyclerView;
    public RecyclerView.Adapter cplAdapter;
    public RecyclerView.Adapter historyAdapter;

    /**
     * Both lists are replaced on every bindHomeData call. Either may be null, and the adapters
     * then report zero items.
     */
    public List<CplBean> taskList;
    public List<CplBean> historyList;

    public RedPacketPresenter presenter;
    public ValueAnimator scaleAnimator;

    /**
     * Tap counter for the red-packet rain. It is reset to 0 each time a rain dialog is built.
     */
    public int clickCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.obrevel_activity_everyday188);

        //沉浸式状态栏
        AppUtil.setStatusBarColor(this, R.color.transparent);
        //沉浸式状态栏字体颜色
        AppUtil.setStatusBarTextDark(this, false);

        loadingView = findViewById(R.id.loading_progressBar);
        netErrorView = findViewById(R.id.net_err_lay);

        successLayout = findViewById(R.id.home_success_lay);
        // Stays hidden until showSuccessView reveals it.
        successLayout.setVisibility(View.GONE);

        failButton = findViewById(R.id.fail_btn);
        failButton.setOnClickListener(this);

        balanceView = findViewById(R.id.tv_balance);
        tipsView = findViewById(R.id.tv_tips);
        progressBar = findViewById(R.id.progress);
        progressLayout = findViewById(R.id.layout_progress);
        progressFinishSymbol = findViewById(R.id.symbol_progress_finish);
        submitButton = findViewById(R.id.btn_submit);
        limitedCountdownView = findViewById(R.id.countdown_time_limited);

        section1Button = findViewById(R.id.btn_section1);
        section2Button = findViewById(R.id.btn_section2);
        section1Button.setOnClickListener(this);
        section2Button.setOnClickListener(this);
        // The task section starts selected, which matches cplAdapter being the adapter attached
        // below.
        section1Button.setSelected(true);

        // Task rows. A null taskList gives a count of 0, so the list shows nothing.
        cplAdapter = new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return taskList == null ? 0 : taskList.size();
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
                CplViewHolder holder = (CplViewHolder) viewHolder;
                holder.bind(taskList.get(position));
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
                View rootView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.obrevel_section_middle_cpl_rv_item, viewGroup, false);
                return new CplViewHolder(rootView);
            }
        };

        // History rows use the same item layout and the same holder as task rows.
        historyAdapter = new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return historyList == null ? 0 : historyList.size();
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
                CplViewHolder holder = (CplViewHolder) viewHolder;
                holder.bind(historyList.get(position));
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
                View rootView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.obrevel_section_middle_cpl_rv_item, viewGroup, false);
                return new CplViewHolder(rootView);
            }
        };

        withdrawRecyclerView = findViewById(R.id.rv_20withdraw);
        withdrawRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        withdrawRecyclerView.setFocusable(false);
        withdrawRecyclerView.setNestedScrollingEnabled(false);
        withdrawRecyclerView.setAdapter(cplAdapter);

        // onResume always follows onCreate, so the presenter exists before the first load.
        presenter = new RedPacketPresenter(this);
    }

    /**
     * Stays true only until the first onResume. The first load passes true, every later resume
     * passes false, and the retry button always passes true.
     */
    public boolean isFirstResume = true;
    @Override
    public void onResume() {
        super.onResume();
        presenter.loadData(isFirstResume);
        isFirstResume = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scaleAnimator != null){
            scaleAnimator.cancel();
        }

        // The check skips the cancel when the presenter never started a countdown.
        if (presenter.countdownView != null){
            presenter.countdownView.cancel();
        }
    }

    //加载失败显示
    public void showNetErrorView() {
        loadingView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
    }

    //拉取网络数据时显示
    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        netErrorView.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
    }

    //拉取数据成功时显示
    public void showSuccessView() {
        loadingView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // One handler serves several buttons and dispatches on the view id.
        int id = v.getId();
        if (id == R.id.btn_return) {
            finish();
        } else if (id == R.id.btn_section1) {
            section1Button.setSelected(true);
            section2Button.setSelected(false);
            // Attaching an adapter again makes the list rebind from that adapter's current list.
            withdrawRecyclerView.setAdapter(cplAdapter);
        } else if (id == R.id.btn_section2) {
            section1Button.setSelected(false);
            section2Button.setSelected(true);
            withdrawRecyclerView.setAdapter(historyAdapter);
        } else if (id == R.id.fail_btn) {
            // Retries after a load failure, passing true as the first resume does.
            presenter.loadData(true);
        } else if (id == R.id.btn_rule) {// 活动规则
            // homeData or its config may not be loaded yet. Any exception from building or
            // starting the intent is caught, and the tap then does nothing.
            try {
                Intent intent = MyWebview.newIntent(this, presenter.homeData.config.url_rule, "normaltype");
                startActivity(intent);
            } catch (Exception e) { }
        }
    }

    /**
     * Shows the popup that matches the bean's type. An initial red packet gets an open dialog that
     * leads to a reward dialog. A reward type gets a reward dialog with the bean's reward and
     * balance. A null bean or any other type shows nothing.
     */
    public void showPopupDialog(final DialogBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.isInitialRedPackage()) {
            final RedPacketDialog dialog = new RedPacketDialog(this);
            dialog.setAvatar(R.mipmap.login_portrait_tt);
            dialog.nicknameView.setText("天天领现金");
            dialog.setDescription(null);
            dialog.titleView.setText("天降现金大红包");
            dialog.setButtonBackground(R.mipmap.tt_redbox_btnkai_icon);
            dialog.setupOpenButton();
            // Each tap builds a new reward dialog. Its amount text and balance are fixed values in
            // the code, not taken from the bean.
            dialog.onOpenClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RewardDialog rewardDialog = new RewardDialog(v.getContext());
                    rewardDialog.titleView.setText("现金大红包");
                    rewardDialog.amountView.setText("￥8.80");
                    rewardDialog.setBalance(8.8f);
                    rewardDialog.setPresenter(presenter);
                    rewardDialog.show();
                }
            };
            dialog.show();
        } else if (bean.isRewardType()) {
            RewardDialog rewardDialog = new RewardDialog(this);
            rewardDialog.titleView.setText("任务红包");
            rewardDialog.setReward(bean.reward);
            rewardDialog.setBalance(bean.balance);
            rewardDialog.setPresenter(presenter);
            rewardDialog.show();
        }
    }

    /**
     * Builds the red-packet rain dialog. A prepare countdown starting at 6, with ticks 1000 ms
     * apart, hands off to RedPacketRainCountdown. That class shows the rain layout and starts an
     * 11-step countdown whose RainResultCountdown claims the packet with code "3" and then closes
     * the dialog.
     */
    public void showRedPackageRainDialog(DialogBean bean) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // show() runs before the window changes and before setContentView below. The custom layout
        // is installed last and replaces the dialog's own content.
        dialog.show();
        // Taps outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View rootView = View.inflate(this, R.layout.obrevel_red_package_rain_dialog, null);
        CountDownTextView prepareCountdownView = rootView.findViewById(R.id.tv_countdown_prepare);
        CountDownTextView countdownView = rootView.findViewById(R.id.tv_countdown);
        View prepareLayout = rootView.findViewById(R.id.layout_prepare);
        final View encourageView = rootView.findViewById(R.id.iv_encourage);
        final View redPackageButton = rootView.findViewById(R.id.btn_red_package);
        View avatarView = rootView.findViewById(R.id.iv_avatar);
        final TextView clickCountView = rootView.findViewById(R.id.tv_click_count);
        ((TextView) rootView.findViewById(R.id.tv_nickname)).setText("天天领现金");
        avatarView.setBackgroundResource(R.mipmap.login_portrait_tt);
        View rainLayout = rootView.findViewById(R.id.layout_rain);
        // The rain area stays hidden until the prepare countdown finishes.
        rainLayout.setVisibility(View.GONE);
        GifView2 gifView = rootView.findViewById(R.id.svga);

        prepareCountdownView.start(6, 1000, new RedPacketRainCountdown(this, prepareCountdownView, dialog, prepareLayout, rainLayout, gifView, countdownView, bean));

        // clickCount is an activity field, so each new rain dialog starts counting from zero.
        clickCount = 0;
        // 点击红包时的缩放动画
        final ValueAnimator clickAnimator = ValueAnimator.ofFloat(1, 0.9f, 1);
        clickAnimator.setDuration(100);
        clickAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                redPackageButton.setScaleX(currentValue);
                redPackageButton.setScaleY(currentValue);
            }
        });
        redPackageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                clickCountView.setText("+" + clickCount);
                clickAnimator.start();
                // Picks the encouragement image by tap count: 1–4 good, 5–9 great, 10–14 comeon,
                // 15–19 quick. From 20 on it changes only on multiples of 5 (20, 25, 30 …) to a
                // random one of the four, since nextInt(4) gives 0–3. Other counts keep the last
                // image.
                int count = clickCount;
                if (count < 5) {
                    encourageView.setBackgroundResource(R.mipmap.tt_rain_text_good);
                } else if (count < 10) {
                    encourageView.setBackgroundResource(R.mipmap.tt_rain_text_great);
                } else if (count < 15) {
                    encourageView.setBackgroundResource(R.mipmap.tt_rain_text_comeon);
                } else if (count < 20) {
                    encourageView.setBackgroundResource(R.mipmap.tt_rain_text_quick);
                } else if (count % 5 == 0) {
                    int[] textResIds = {R.mipmap.tt_rain_text_good, R.mipmap.tt_rain_text_great, R.mipmap.tt_rain_text_comeon,
                            R.mipmap.tt_rain_text_quick};
                    try {
                        encourageView.setBackgroundResource(textResIds[new Random().nextInt(4)]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Width is the screen width. Height is the display height plus 200 px, so the layout is
        // taller than the display.
        dialog.setContentView(rootView, new ViewGroup.LayoutParams(DisplayUtil.getInstance().getScreenWidth(), DisplayUtil.getInstance().getDisplayMetrics().heightPixels + 200));
    }

    /**
     * Spell-luck packet: tapping open claims bean.id with code "4". This method does not dismiss
     * the dialog.
     */
    public void showSpellLuckRedPacketDialog(final DialogBean bean){
        final RedPacketDialog dialog = new RedPacketDialog(this);
        dialog.setAvatar(R.mipmap.login_portrait_tt);
        dialog.nicknameView.setText("天天领现金");
        dialog.setDescription(null);
        dialog.titleView.setText("拼手气红包");
        dialog.setButtonBackground(R.mipmap.tt_redbox_btnkai_icon);
        dialog.setupOpenButton();
        dialog.onOpenClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.receiveRedPackage(bean.id, "4");
            }
        };
        dialog.show();
    }

    /**
     * The limited dialog that is currently shown, or null. LimitedCountdownListener writes the
     * countdown text and the claim button into it, and the dismiss listener clears it.
     */
    public RedPacketDialog redPacketDialog;
    /**
     * Opens the limited-packet dialog from the floating timer while its countdown is still
     * running.
     */
    public void showLimitedRedPacketDialog(final DialogBean bean){
        redPacketDialog = new RedPacketDialog(this);
        redPacketDialog.setAvatar(R.mipmap.login_portrait_tt);
        redPacketDialog.nicknameView.setText("天天领现金");
        redPacketDialog.setDescription(bean.title);
        redPacketDialog.titleView.setText("限时红包");
        redPacketDialog.countdownLayout.setVisibility(View.VISIBLE);

        redPacketDialog.setButtonBackground(R.mipmap.tt_redbox_btn_bg_icon);
        // 倒计时结束前点击无效
        redPacketDialog.openButton.setOnClickListener(new View.OnClickListener() {
            // Taps land here and do nothing until LimitedCountdownListener.onFinish installs
            // ClaimAndDismissClickListener.
            @Override
            public void onClick(View v) {
            }
        });

        redPacketDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the field stops LimitedCountdownListener from writing into a closed
                // dialog.
                redPacketDialog = null;
            }
        });

        redPacketDialog.show();

        WindowManager.LayoutParams layoutParams = redPacketDialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.8f;
        redPacketDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Fills the screen from one model. It can run again on a reload, so it resets each view it
     * touches instead of assuming the view is fresh.
     */
    public void bindHomeData(final Everyday188ModelBean model) {
        balanceView.setNumber(model.balance);
        tipsView.setText(model.tips);

        // 限时红包
        limitedCountdownView.setVisibility(View.GONE);
        // Hides and cancels first, so a reload never leaves an earlier countdown running, or the
        // timer visible when the new model has no limited packet.
        limitedCountdownView.cancel();
        if (model.limitedRedPackage != null){
            limitedCountdownView.setVisibility(View.VISIBLE);

            // 领取限时红包
            if (model.limitedRedPackage.countdown == 0){
                limitedCountdownView.setBackgroundResource(R.mipmap.tt_float_timered_open);
                limitedCountdownView.setText(null);
                limitedCountdownView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.receiveRedPackage(model.limitedRedPackage.id, "2");
                    }
                });

            }else{
                limitedCountdownView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLimitedRedPacketDialog(model.limitedRedPackage);
                    }
                });
                limitedCountdownView.setBackgroundResource(R.mipmap.tt_float_timered_noopen);
                // Counts down from the model's value in 1000 ms ticks. LimitedCountdownListener
                // updates the text on each tick and switches the view to claiming on finish.
                limitedCountdownView.start(model.limitedRedPackage.countdown, 1000, new LimitedCountdownListener(this, model));
            }
        }

        // Button pulse: 1 → 0.95 → 1 → 1.05 → 1 over 1000 ms, linear, repeating forever. It is
        // cancelled when the event is over and in onDestroy. The pulse of an earlier load is
        // cancelled first, so only one runs.
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
        scaleAnimator = ValueAnimator.ofFloat(1, 0.95f, 1, 1.05f, 1);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();

                submitButton.setScaleX(currentValue);//宽度
                submitButton.setScaleY(currentValue);//高度
            }
        });
        scaleAnimator.setInterpolator(new LinearInterpolator());//设置插值器
        scaleAnimator.setDuration(1000);//设置动画时间
        scaleAnimator.setRepeatCount(ValueAnimator.INFINITE);//设置动画重复次数：这里-1代表无限
        scaleAnimator.start();

        // Three states. Event over: the pulse stops and taps are ignored. Withdrawable: a tap
        // opens the lottery dialog. Otherwise: a tap runs a transfer task.
        if (model.over) {
            scaleAnimator.cancel();
            submitButton.setBackgroundResource(R.mipmap.tt_btn_over);
            submitButton.setOnClickListener(null);
        } else if (model.canWithdraw()) {   // 允许提现
            progressFinishSymbol.setVisibility(View.VISIBLE);
            submitButton.setBackgroundResource(R.mipmap.tt_btn_withdrawal);

            submitButton.setOnClickListener(new WithdrawClickListener(this, model));
        } else {// 零钱转现
            progressFinishSymbol.setVisibility(View.INVISIBLE);
            submitButton.setBackgroundResource(R.mipmap.tt_btn_zhuan);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // AppGlobals is initialised before its instance is cast and used.
                    AppGlobals.init(presenter.context);
                    ((AppRuntime) AppGlobals.instance).getExecutor().execute(new TransferTask(presenter));
                }
            });
        }

        // cplList is used when present. Otherwise the answer tasks fill the same task section.
        if (model.cplList != null) {
            taskList = model.cplList;
        } else {
            taskList = model.answerTaskList;
        }


        historyList = model.historyList;

        // Only the attached adapter is notified. The other one shows its new list when onClick
        // attaches it.
        withdrawRecyclerView.getAdapter().notifyDataSetChanged();

        ((AppRuntime) AppGlobals.instance).getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                float allWidth = progressLayout.getWidth();
                // Bar width is the balance's share of WITHDRAW_BALANCE times the track width. For
                // example, half of the withdraw balance on a 600 px track gives 300 px.
                float width = (model.balance / Everyday188ModelBean.WITHDRAW_BALANCE) * allWidth;

                // Grows the bar from 0 to that width once over 1000 ms by rewriting its layout
                // width on each frame.
                ValueAnimator widthAnimator = ValueAnimator.ofFloat(0, (int) width);
                widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float currentValue = (float) animation.getAnimatedValue();

                        ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
                        layoutParams.width = (int) currentValue;

                        progressBar.setLayoutParams(layoutParams);
                    }
                });
                widthAnimator.setDuration(1000);//设置动画时间
                widthAnimator.setRepeatCount(0);//设置动画重复次数：这里-1代表无限
                widthAnimator.start();
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        // Back always finishes the activity.
        finish();
    }

    /**
     * Row holder shared by the task list and the history list.
     */
    class CplViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView subtitleView;
        public TextView rewardView;
        public TextView tagView;
        public View iconView;
        public View actionButton;

        public CplViewHolder(@NonNull View itemView) {
            super(itemView);

            actionButton = itemView.findViewById(R.id.btn);
            iconView = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            tagView = itemView.findViewById(R.id.tv_tag);
            rewardView = itemView.findViewById(R.id.tv_reward);
        }

        /**
         * Each branch sets visibility both ways, so a recycled row never keeps the tag, reward or
         * button state of an earlier item.
         */
        public void bind(final CplBean cpl) {
            BitmapUtil.getInstance().loadImage(cpl.icon, iconView);

            titleView.setText(cpl.title);
            subtitleView.setText(cpl.subtitle);

            if (cpl.haveTag()) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(cpl.tag);
            } else {
                tagView.setVisibility(View.GONE);
            }

            // A row with a reward shows only its reward text. A row without one shows a button
            // that opens the CPL or question detail screen for cpl.id.
            if (cpl.haveReward()) {
                rewardView.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                rewardView.setText(cpl.reward);
            } else {
                rewardView.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (cpl.isCplTask()) {
                            CPLTaskDetailsActivity.start(view.getContext(), cpl.id);
                        } else {
                            QuestionTaskDetailActivity.start(view.getContext(), cpl.id);
                        }
                    }
                });
            }

            // The button background is set in both cases, even when the button is hidden.
            actionButton.setBackgroundResource(R.mipmap.tt_list_btn);
        }
    }
}
