/*
 * Shows a member wallet with two tabs, a balance tab and a bonus tab, and reloads the member's
 * money figures from the server each time the screen starts. onCreate binds the views, applies the
 * default tab through changeTab and attaches the click listeners. onStart calls initData, which
 * requests the member info, parses the "t" object into the float fields, fills the amount labels
 * and then calls changeFxjj. The isYue flag, set by tabListener, decides both the tab layout and
 * which detail screen tv_detail opens. The isSign flag from the server gates the bonus recharge
 * button, and the parsed amounts are forwarded as extras to the screens that onClick starts.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.User;
import com.welteria.healthLife.utils.CommonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的钱包
 */
public class MyWalletActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_help;
    private TextView tv_detail;

    private LinearLayout layout_share_bouns;//创业分红股
    private LinearLayout layout_my_right;//我的权益卡
    private LinearLayout layout_red_envelope;//我的红包

    private TextView tv_balance;
    private TextView tv_enableBalance;
    private TextView tv_frozenBalance;
    private RelativeLayout layout_tab;
    private LinearLayout layout_yue;
    private LinearLayout layout_yzjj;
    private LinearLayout layout_btns;
    private TextView tv_transfer;//我要转账
    private TextView tv_recharge;//我要充值

    private TextView tv_recharge_yzjj;
    private TextView tv_syze;
    private TextView tv_hytq;
    private TextView tv_hytq_tip;
    private TextView tv_quanyileiji;

    private User user;

    /**
     * True selects the balance tab and false the bonus tab; changeTab and the tv_detail branch in
     * onClick both read it.
     */
    private boolean isYue = true;
    /**
     * Stays false until a successful response sets it, so the tv_recharge_yzjj guard in onClick
     * ignores taps before the first load.
     */
    private boolean isSign = false;//是否已经签约

    /**
     * Every amount stays 0 until the first successful load, so a tap before that forwards zeros as
     * intent extras.
     */
    private float balance;
    private float enableBalance;
    private float frozenBalance;
    private float frozenSigningBonus;
    private float totalSigningBonus;
    private float cashedRights;
    private float restRights;
    private float rightsAmount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before any findViewById call below, or those calls find no
        // views.
        setContentView(R.layout.activity_my_wallet);

        user = (User) getIntent().getSerializableExtra("user");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_help = (TextView) findViewById(R.id.tv_help);
        tv_detail = (TextView) findViewById(R.id.tv_detail);

        layout_share_bouns = (LinearLayout) findViewById(R.id.layout_share_bouns);
        layout_my_right = (LinearLayout) findViewById(R.id.layout_my_right);
        layout_red_envelope = (LinearLayout) findViewById(R.id.layout_red_envelope);

        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_enableBalance = (TextView) findViewById(R.id.tv_enableBalance);
        tv_frozenBalance = (TextView) findViewById(R.id.tv_frozenBalance);
        layout_tab = (RelativeLayout) findViewById(R.id.layout_tab);
        layout_yue = (LinearLayout) findViewById(R.id.layout_yue);
        layout_yzjj = (LinearLayout) findViewById(R.id.layout_yzjj);
        layout_btns = (LinearLayout) findViewById(R.id.layout_btns);
        tv_transfer = (TextView) findViewById(R.id.tv_transfer);
        tv_recharge = (TextView) findViewById(R.id.tv_recharge);

        tv_recharge_yzjj = (TextView) findViewById(R.id.tv_recharge_yzjj);
        tv_syze = (TextView) findViewById(R.id.tv_syze);
        tv_hytq = (TextView) findViewById(R.id.tv_hytq);
        tv_hytq_tip = (TextView) findViewById(R.id.tv_hytq_tip);
        tv_quanyileiji = (TextView) findViewById(R.id.tv_quanyileiji);

        // Html.fromHtml turns the font and bold tags into styled spans, so the tip shows inline
        // coloured and bold text.
        tv_hytq_tip.setText(Html.fromHtml("邀请好友成为<font color='#3095FB'>签约会员</font>，即得 <b><font color='#EDAB4D'>1000元/位</font></b> 的奖金。"));


        // Applies the default isYue state before any click: the tab background, the detail label,
        // the visible layout_btns and the hidden tv_recharge_yzjj.
        changeTab();

        // The tab headers use tabListener because the activity's own onClick has no case for their
        // ids.
        layout_yue.setOnClickListener(tabListener);
        layout_yzjj.setOnClickListener(tabListener);

        iv_back.setOnClickListener(this);
        tv_help.setOnClickListener(this);
        tv_detail.setOnClickListener(this);

        layout_share_bouns.setOnClickListener(this);
        layout_my_right.setOnClickListener(this);
        layout_red_envelope.setOnClickListener(this);

        tv_transfer.setOnClickListener(this);
        tv_recharge.setOnClickListener(this);
        tv_recharge_yzjj.setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loading here rather than in onCreate refreshes the figures whenever the screen becomes
        // visible again, for example after returning from a recharge or transfer screen.
        initData();


    }

    private void initData() {
        RequestParams params = new RequestParams("https://www.member-service.example/app/member/member/info");
        // Asynchronous GET. Only onSuccess acts, so a failed or cancelled request leaves the
        // previous values and labels in place.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Log.i("info",result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any "type" other than "success" is ignored. A missing "type" key makes
                    // getString throw, and the catch below handles it.
                    if ("success".equals(jsonObject.getString("type"))) {
                        JSONObject data = jsonObject.getJSONObject("t");
                        // Each getter throws JSONException when its key is missing or not
                        // convertible. That aborts the remaining assignments: fields set before
                        // the bad key keep their new values, while no label is updated.
                        isSign = data.getBoolean("isSigning");
                        // getDouble is narrowed to float, which holds only about seven significant
                        // digits, so large amounts can lose their last cents.
                        balance = (float)data.getDouble("balance");
                        enableBalance = (float) data.getDouble("enableBalance");
                        frozenBalance = (float)data.getDouble("frozenBalance");
                        frozenSigningBonus =  (float)data.getDouble("frozenSigningBonus");
                        totalSigningBonus =  (float)data.getDouble("totalSigningBonus");
                        cashedRights = (float)data.getDouble("cashedRights");
                        restRights = (float)data.getDouble("restRights");
                        rightsAmount = (float)data.getDouble("rightsAmount");

                        // Labels are updated only after every field has parsed, so they always
                        // show one consistent response.
                        tv_balance.setText(CommonUtils.getTwoDecimal(balance));
                        tv_enableBalance.setText(CommonUtils.getTwoDecimal(enableBalance));
                        tv_frozenBalance.setText(CommonUtils.getTwoDecimal(frozenBalance));

                        tv_syze.setText("奖金总额(元): " + CommonUtils.getTwoDecimal(frozenSigningBonus));
                        tv_quanyileiji.setText("权益累计: " + CommonUtils.getTwoDecimal(rightsAmount));

                        // Runs after isSign is assigned above, so the bonus section follows the
                        // signing status just received.
                        changeFxjj();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Switches tabs for the two header layouts; taps from any other id fall through and change
     * nothing.
     */
    private View.OnClickListener tabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_yue://余额
                    isYue = true;
                    changeTab();
                    break;
                case R.id.layout_yzjj://奖金
                    isYue = false;
                    changeTab();

                    break;
            }
        }
    };

    /**
     * Switching tabs touches only the header, the detail label and which action row is visible.
     * The bonus section's state set by changeFxjj is left alone and survives tab switches.
     */
    private void changeTab() {
        if (isYue) {
            layout_tab.setBackgroundResource(R.drawable.tab_yue);
            tv_detail.setText("余额明细");
            layout_btns.setVisibility(View.VISIBLE);
            tv_recharge_yzjj.setVisibility(View.GONE);
        } else {
            layout_tab.setBackgroundResource(R.drawable.tab_jiangjin);
            tv_detail.setText("奖金明细");
            layout_btns.setVisibility(View.GONE);
            tv_recharge_yzjj.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Signed members see tv_syze and a coloured, clickable tv_recharge_yzjj. Unsigned members see
     * the invitation texts instead and a disabled grey button.
     */
    private void changeFxjj(){
        if(isSign){
            tv_syze.setVisibility(View.VISIBLE);
            tv_hytq.setVisibility(View.GONE);
            tv_hytq_tip.setVisibility(View.GONE);

            tv_recharge_yzjj.setBackgroundColor(Color.parseColor("#2eb039"));
            // setOnClickListener in onCreate already made the view clickable. This call matters
            // only after a response has arrived, when the member is signed.
            tv_recharge_yzjj.setClickable(true);

        }else{
            tv_syze.setVisibility(View.GONE);
            tv_hytq.setVisibility(View.VISIBLE);
            tv_hytq_tip.setVisibility(View.VISIBLE);

            tv_recharge_yzjj.setBackgroundColor(Color.parseColor("#cccccc"));
            tv_recharge_yzjj.setClickable(false);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_help://帮助
                Intent help = new Intent(MyWalletActivity.this, HelpActivity.class);
                help.putExtra("url","http://www.help-site.example/appIndex.html");
                startActivity(help);
                break;
            case R.id.tv_detail://明细
                //余额明细
                if (isYue) {
                    Intent yue_detail = new Intent(this, BalanceDetailActivity.class);
                    yue_detail.putExtra("enableBalance",enableBalance);
                    startActivity(yue_detail);
                } else {
                    //奖金明细
                    Intent fxjj_detail = new Intent(this, BonusDetailActivity.class);
                    fxjj_detail.putExtra("frozenBalance",frozenBalance);
                    fxjj_detail.putExtra("frozenSigningBonus",frozenSigningBonus);
                    fxjj_detail.putExtra("totalSigningBonus",totalSigningBonus);
                    startActivity(fxjj_detail);
                }

                break;
            case R.id.layout_share_bouns://股份分红
                Intent share = new Intent(MyWalletActivity.this, MyShareActivity.class);
                startActivity(share);
                break;
            case R.id.layout_my_right://我的权益卡
                Intent my_right = new Intent(this, MyRightActivity.class);
                my_right.putExtra("rightsAmount",rightsAmount);
                my_right.putExtra("cashedRights",cashedRights);
                my_right.putExtra("restRights",restRights);
                startActivity(my_right);
                break;
            case R.id.layout_red_envelope://我的红包
                Intent envelope = new Intent(this,RedEnvelopeActivity.class);
                startActivity(envelope);
                break;

            case R.id.tv_recharge:
                Intent recharge = new Intent(MyWalletActivity.this, RechargeActivity.class);
                // The available balance goes under the key "balance" with flag 0. The bonus
                // recharge below reuses RechargeActivity with frozenBalance and flag 1, so the
                // flag is what separates the two modes.
                recharge.putExtra("balance",enableBalance);
                recharge.putExtra("flag",0);
                startActivity(recharge);
                break;
            case R.id.tv_transfer:
                Intent transfer = new Intent(MyWalletActivity.this, TransferActivity.class);
                transfer.putExtra("balance",enableBalance);
                startActivity(transfer);
                break;
            case R.id.tv_recharge_yzjj:
                // A second guard next to setClickable: before the first response the button is
                // still clickable because a listener is attached, and this check keeps unsigned or
                // not-yet-loaded members from opening the recharge screen.
                if (!isSign) {
                    break;
                }
                Intent rechargeyzjj = new Intent(MyWalletActivity.this, RechargeActivity.class);
                rechargeyzjj.putExtra("balance",frozenBalance);
                rechargeyzjj.putExtra("flag",1);
                startActivity(rechargeyzjj);
                break;
        }
    }

    /**
     * Builds one row per string with a fresh inflate on each call and numbers rows from 1, so
     * position 0 shows "1.". getCount reads data.size(), so the list must not be null.
     */
    class TipAdapter extends BaseAdapter {
        private List<String> data;

        public TipAdapter(List<String> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused; each call inflates a new row from item_wallet_tip.
            View view = View.inflate(MyWalletActivity.this, R.layout.item_wallet_tip, null);

            TextView tv_sort = (TextView) view.findViewById(R.id.tv_sort);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);

            tv_sort.setText((position + 1) + ".");
            tv_content.setText(data.get(position));
            return view;
        }
    }

    /**
     * Same numbering as TipAdapter, but it inflates item_fxjj_desc and renders each string as
     * HTML.
     */
    class FxjjDescAdapter extends BaseAdapter {
        private List<String> data;

        public FxjjDescAdapter(List<String> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(MyWalletActivity.this, R.layout.item_fxjj_desc, null);

            TextView tv_sort = (TextView) view.findViewById(R.id.tv_sort);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);

            tv_sort.setText((position + 1) + ".");
            // Each entry is parsed with Html.fromHtml, so markup in the strings shows as styling
            // rather than as literal tags.
            tv_content.setText(Html.fromHtml(data.get(position)));
            return view;
        }
    }
}
