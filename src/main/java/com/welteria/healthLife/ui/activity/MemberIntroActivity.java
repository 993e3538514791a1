/*
 * Shows a swipeable row of three membership cards (registered user, common member, signer) and,
 * under it, the benefit panel for the card in focus. onCreate reads the "user" and "isLogin"
 * extras, turns them into memberLevel (0, 1 or 2), and sets the rank image and the panel that
 * matches. cardImgShow then labels each card relative to memberLevel, wires the pager, and jumps
 * to card memberLevel. Swiping switches panels by page index with the same rules onCreate uses.
 * Tapping a benefit row writes its text and background into a shared tip TextView.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.User;
import com.welteria.healthLife.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MemberIntroActivity extends Activity implements View.OnClickListener {

    private ImageView iv_member_rank, iv_back;
    private LinearLayout layout_member_rank, layout_regist_user, layout_common_member, layout_signer_member;
    private TextView tv_member_rank;
    /**
     * Tappable benefit rows: in onClick, rows 1–7 feed tv_membership_intro1/2, the "_2" rows feed
     * tv_membership_intro_2, and the "_1" rows feed tv_membership_intro_1.
     */
    private LinearLayout layout_membership1, layout_membership2, layout_membership3, layout_membership4, layout_membership5, layout_membership6
            , layout_membership7, layout_membership4_2, layout_membership5_2, layout_membership6_2, layout_membership7_2, layout_membership6_1, layout_membership7_1;
    private TextView tv_membership_intro1, tv_membership_intro2, tv_membership_intro_1, tv_membership_intro_2;

    /**
     * 0 = registered user, 1 = common member, 2 = signer or not logged in; also the card index the
     * pager opens on and the value the card labels are compared against.
     */
    private int memberLevel = 0;
    private boolean isLogin = false;
    /**
     * Read only when isLogin is true, so the not-logged-in path never dereferences it.
     */
    private User user;
    private CardPagerAdapter cardPagerAdapter;
    /**
     * Built once in cardImgShow and owned by the adapter for its whole life; the index in this
     * list is the page position.
     */
    private List<LinearLayout> cardImgs;
    private ViewPager vp_card;
    /**
     * Wraps the pager; its touches are forwarded to the pager and it is redrawn on every scroll
     * step.
     */
    private RelativeLayout layout_vp_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_intro);

        // The extras must be read before the branch below, because memberLevel is derived from
        // them.
        Intent intent = getIntent();
        user = (User) intent.getSerializableExtra("user");
        isLogin = intent.getBooleanExtra("isLogin", false);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        layout_vp_container = (RelativeLayout) findViewById(R.id.layout_vp_container);
        vp_card = (ViewPager) findViewById(R.id.vp_card);
        layout_regist_user = (LinearLayout) findViewById(R.id.layout_regist_user);
        layout_common_member = (LinearLayout) findViewById(R.id.layout_common_member);
        layout_signer_member = (LinearLayout) findViewById(R.id.layout_signer_member);
        layout_membership6_1 = (LinearLayout) findViewById(R.id.layout_membership6_1);
        layout_membership7_1 = (LinearLayout) findViewById(R.id.layout_membership7_1);
        tv_membership_intro_1 = (TextView) findViewById(R.id.tv_membership_intro_1);
        layout_membership4_2 = (LinearLayout) findViewById(R.id.layout_membership4_2);
        layout_membership5_2 = (LinearLayout) findViewById(R.id.layout_membership5_2);
        layout_membership6_2 = (LinearLayout) findViewById(R.id.layout_membership6_2);
        layout_membership7_2 = (LinearLayout) findViewById(R.id.layout_membership7_2);
        tv_membership_intro_2 = (TextView) findViewById(R.id.tv_membership_intro_2);
        layout_membership1 = (LinearLayout) findViewById(R.id.layout_membership1);
        layout_membership2 = (LinearLayout) findViewById(R.id.layout_membership2);
        layout_membership3 = (LinearLayout) findViewById(R.id.layout_membership3);
        layout_membership4 = (LinearLayout) findViewById(R.id.layout_membership4);
        layout_membership5 = (LinearLayout) findViewById(R.id.layout_membership5);
        layout_membership6 = (LinearLayout) findViewById(R.id.layout_membership6);
        layout_membership7 = (LinearLayout) findViewById(R.id.layout_membership7);
        tv_membership_intro1 = (TextView) findViewById(R.id.tv_membership_intro1);
        tv_membership_intro2 = (TextView) findViewById(R.id.tv_membership_intro2);
        iv_member_rank = (ImageView) findViewById(R.id.iv_member_rank);
        layout_member_rank = (LinearLayout) findViewById(R.id.layout_member_rank);
        tv_member_rank = (TextView) findViewById(R.id.tv_member_rank);
        // Each branch sets memberLevel, the rank image, and exactly one of the three benefit
        // panels visible; the rank text row is shown only for levels 0 and 1.
        if (!isLogin) {//未登录
            // A visitor who is not logged in is shown the signer card and panel, but keeps the
            // first rank image.
            memberLevel = 2;
            iv_member_rank.setImageResource(R.drawable.img_member_rank1);
            layout_member_rank.setVisibility(View.GONE);
            layout_regist_user.setVisibility(View.GONE);
            layout_common_member.setVisibility(View.GONE);
            layout_signer_member.setVisibility(View.VISIBLE);
        } else {//登录了
            if (user.isSigner()) {//签约会员
                memberLevel = 2;
                iv_member_rank.setImageResource(R.drawable.img_member_rank3);
                layout_member_rank.setVisibility(View.GONE);
                layout_regist_user.setVisibility(View.GONE);
                layout_common_member.setVisibility(View.GONE);
                layout_signer_member.setVisibility(View.VISIBLE);
            } else {
                // The constant is on the left, so a null type does not throw and falls to the
                // common-member branch.
                if ("commonUser".equals(user.getType())) {//注册用户
                    memberLevel = 0;
                    iv_member_rank.setImageResource(R.drawable.img_member_rank1);
                    tv_member_rank.setText("注册用户采用被邀请的方式成为普通会员");
                    layout_member_rank.setVisibility(View.VISIBLE);
                    layout_regist_user.setVisibility(View.VISIBLE);
                    layout_common_member.setVisibility(View.GONE);
                    layout_signer_member.setVisibility(View.GONE);
                } else {//普通会员
                    memberLevel = 1;
                    iv_member_rank.setImageResource(R.drawable.img_member_rank2);
                    tv_member_rank.setText("普通会员采用被邀请、公司审核并签订合同的方式成为签约会员");
                    layout_member_rank.setVisibility(View.VISIBLE);
                    layout_regist_user.setVisibility(View.GONE);
                    layout_common_member.setVisibility(View.VISIBLE);
                    layout_signer_member.setVisibility(View.GONE);
                }
            }
        }

        // Must come after memberLevel is set, since both the card labels and the starting page
        // read it.
        cardImgShow();//显示身份卡

        iv_back.setOnClickListener(this);
        layout_membership6_1.setOnClickListener(this);
        layout_membership7_1.setOnClickListener(this);
        layout_membership4_2.setOnClickListener(this);
        layout_membership5_2.setOnClickListener(this);
        layout_membership6_2.setOnClickListener(this);
        layout_membership7_2.setOnClickListener(this);
        layout_membership1.setOnClickListener(this);
        layout_membership2.setOnClickListener(this);
        layout_membership3.setOnClickListener(this);
        layout_membership4.setOnClickListener(this);
        layout_membership5.setOnClickListener(this);
        layout_membership6.setOnClickListener(this);
        layout_membership7.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Rows 1–4 write into tv_membership_intro1 and hide tv_membership_intro2, so only one
            // tip of this pair is ever visible.
            case R.id.layout_membership1:
                tv_membership_intro1.setText("享有平台一次性预充值的10000元预支奖金，可用于购买指定商品");
                tv_membership_intro1.setBackgroundResource(R.drawable.bg_member_tip1);
                tv_membership_intro1.setVisibility(View.VISIBLE);
                tv_membership_intro2.setVisibility(View.GONE);
                break;
            case R.id.layout_membership2:
                tv_membership_intro1.setText("被邀请的好友成为“签约会员”，即可享1000元/位的奖金，本奖金可用于偿还“预支奖金”");
                tv_membership_intro1.setBackgroundResource(R.drawable.bg_member_tip2);
                tv_membership_intro1.setVisibility(View.VISIBLE);
                tv_membership_intro2.setVisibility(View.GONE);
                break;
            case R.id.layout_membership3:
                tv_membership_intro1.setText("可用预支奖金帮家庭成员的指定商品订单代为支付");
                tv_membership_intro1.setBackgroundResource(R.drawable.bg_member_tip3);
                tv_membership_intro1.setVisibility(View.VISIBLE);
                tv_membership_intro2.setVisibility(View.GONE);
                break;
            case R.id.layout_membership4:
                tv_membership_intro1.setText("购物时享受会员价");
                tv_membership_intro1.setBackgroundResource(R.drawable.bg_member_tip4);
                tv_membership_intro1.setVisibility(View.VISIBLE);
                tv_membership_intro2.setVisibility(View.GONE);
                break;
            // Rows 5–7 do the reverse: they fill tv_membership_intro2 and hide
            // tv_membership_intro1.
            case R.id.layout_membership5:
                tv_membership_intro2.setText("拥有邀请好友资格，被邀请的好友享受购物打折");
                tv_membership_intro2.setBackgroundResource(R.drawable.bg_member_tip1);
                tv_membership_intro1.setVisibility(View.GONE);
                tv_membership_intro2.setVisibility(View.VISIBLE);
                break;
            case R.id.layout_membership6:
                tv_membership_intro2.setText("成功购物后，可获得权益回馈值");
                tv_membership_intro2.setBackgroundResource(R.drawable.bg_member_tip2);
                tv_membership_intro1.setVisibility(View.GONE);
                tv_membership_intro2.setVisibility(View.VISIBLE);
                break;
            case R.id.layout_membership7:
                tv_membership_intro2.setText("使用权益回馈值可申请合伙经营、股权投资、创业扶持");
                tv_membership_intro2.setBackgroundResource(R.drawable.bg_member_tip3);
                tv_membership_intro1.setVisibility(View.GONE);
                tv_membership_intro2.setVisibility(View.VISIBLE);
                break;
            // The "_2" and "_1" rows each have a single tip view, so they only overwrite and show
            // it; nothing here hides those tips again.
            case R.id.layout_membership4_2:
                tv_membership_intro_2.setText("购物时享受会员价");
                tv_membership_intro_2.setBackgroundResource(R.drawable.bg_member_tip1);
                tv_membership_intro_2.setVisibility(View.VISIBLE);
                break;
            case R.id.layout_membership5_2:
                tv_membership_intro_2.setText("拥有邀请好友资格，被邀请的好友享受购物打折");
                tv_membership_intro_2.setBackgroundResource(R.drawable.bg_member_tip2);
                tv_membership_intro_2.setVisibility(View.VISIBLE);
                break;
            case R.id.layout_membership6_2:
                tv_membership_intro_2.setText("成功购物后，可获得权益回馈值");
                tv_membership_intro_2.setBackgroundResource(R.drawable.bg_member_tip3);
                tv_membership_intro_2.setVisibility(View.VISIBLE);
                break;
            case R.id.layout_membership7_2:
                tv_membership_intro_2.setText("使用权益回馈值可申请合伙经营、股权投资、创业扶持");
                tv_membership_intro_2.setBackgroundResource(R.drawable.bg_member_tip4);
                tv_membership_intro_2.setVisibility(View.VISIBLE);
                break;
            case R.id.layout_membership6_1:
                tv_membership_intro_1.setText("成功购物后，可获得权益回馈值");
                tv_membership_intro_1.setBackgroundResource(R.drawable.bg_member_tip1);
                tv_membership_intro_1.setVisibility(View.VISIBLE);
                break;
            case R.id.layout_membership7_1:
                tv_membership_intro_1.setText("使用权益回馈值可申请合伙经营、股权投资、创业扶持");
                tv_membership_intro_1.setBackgroundResource(R.drawable.bg_member_tip2);
                tv_membership_intro_1.setVisibility(View.VISIBLE);
                break;
        }
    }

    //初始化卡片滑动显示
    private void cardImgShow() {
        // The three card views are inflated once and reused by the adapter; their order
        // (registered, common, signer) matches memberLevel 0, 1, 2.
        cardImgs = new ArrayList<>();

        final LinearLayout item1 = (LinearLayout) View.inflate(this, R.layout.item_member_card, null);
        ImageView iv_card1 = (ImageView) item1.findViewById(R.id.iv_card);
        final TextView tv_name1 = (TextView) item1.findViewById(R.id.tv_name);
        iv_card1.setImageResource(R.drawable.card_registered_user2);
        cardImgs.add(item1);

        final LinearLayout item2 = (LinearLayout) View.inflate(this, R.layout.item_member_card, null);
        ImageView iv_card2 = (ImageView) item2.findViewById(R.id.iv_card);
        final TextView tv_name2 = (TextView) item2.findViewById(R.id.tv_name);
        iv_card2.setImageResource(R.drawable.card_common_member2);
        cardImgs.add(item2);

        final LinearLayout item3 = (LinearLayout) View.inflate(this, R.layout.item_member_card, null);
        ImageView iv_card3 = (ImageView) item3.findViewById(R.id.iv_card);
        final TextView tv_name3 = (TextView) item3.findViewById(R.id.tv_name);
        iv_card3.setImageResource(R.drawable.card_signer_member2);
        cardImgs.add(item3);

        // Cards below the user's level get the "rights already held" label, the card equal to
        // memberLevel gets "current identity", and higher cards get "not yet obtained"; without
        // login all three get "not yet obtained".
        if (isLogin) {
            if (memberLevel == 0) {
                tv_name1.setText("当前身份");
                tv_name2.setText("暂未获得身份");
                tv_name3.setText("暂未获得身份");
            } else if (memberLevel == 1) {
                tv_name1.setText("您已享有的权益");
                tv_name2.setText("当前身份");
                tv_name3.setText("暂未获得身份");
            } else if (memberLevel == 2) {
                tv_name1.setText("您已享有的权益");
                tv_name2.setText("您已享有的权益");
                tv_name3.setText("当前身份");
            }
        } else {
            tv_name1.setText("暂未获得身份");
            tv_name2.setText("暂未获得身份");
            tv_name3.setText("暂未获得身份");
        }

        cardPagerAdapter = new CardPagerAdapter();
        vp_card.setAdapter(cardPagerAdapter);
        // With only three pages, a limit of 3 keeps every card attached, so the shared views are
        // not removed while swiping.
        vp_card.setOffscreenPageLimit(3);

        // Only the vertical scale and a small horizontal shift change; horizontal scale is forced
        // to 1 on every branch, so cards never shrink sideways.
        vp_card.setPageTransformer(true, new ViewPager.PageTransformer() {

            private static final float MIN_SCALE = 0.85f;
            private static final float MIN_ALPHA = 0.5f;

            @Override
            public void transformPage(View page, float position) {
                int pageWidth = page.getWidth();
                int pageHeight = page.getHeight();

                Log.e("TAG", page + " , " + position);

                // Pages fully off screen rest at the minimum height of 85%, matching the value
                // pages reach at the edge of the [-1,1] range.
                if (position < -1) { // [-Infinity,-1)  左侧屏幕外
                    page.setScaleX(1);
                    page.setScaleY(MIN_SCALE);

                } else if (position <= 1) { // [-1,1]
                    // Modify the default slide transition to shrink the page as well

                    float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                    // Height lost by scaling, split between top and bottom: at position 0.1 the
                    // scale is max(0.85, 0.9) = 0.9, so a 400 px page loses 40 px and this gives
                    // 20.
                    float vertMargin = pageHeight * (1 - scaleFactor) / 2;

                    float deTrans;
                    // The shift is half of vertMargin, pushed left for pages on the left and right
                    // for pages on the right: 20 gives +10 px at position 0.1, and at -0.5 the
                    // scale clamps to 0.85, so 400 px gives 30 and a shift of -15 px.
                    if (position < 0) {
                        deTrans = 0 - vertMargin / 2;
                    } else {
                        deTrans = -0 + vertMargin / 2;
                    }
                    page.setTranslationX(deTrans);

                    page.setScaleX(1);
                    page.setScaleY(scaleFactor);
                } else { // (1,+Infinity]  右侧屏幕外

                    page.setScaleX(1);
                    page.setScaleY(MIN_SCALE);
                }
            }
        });

        // dip2px of 0 gives no gap between pages, so the visible spacing comes only from the
        // transformer.
        vp_card.setPageMargin(CommonUtils.dip2px(this, 0));

        vp_card.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Redraws the wrapper as the pages move, so the parts of the cards it draws stay
                // in step with the pager.
                if (layout_vp_container != null)
                    layout_vp_container.invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                // Same panel switching as the login branches in onCreate, but keyed by the page
                // index, so a user can preview another level's benefits; the rank image is left
                // unchanged.
                if (position == 0) {
                    tv_member_rank.setText("注册用户采用被邀请的方式成为普通会员");
                    layout_member_rank.setVisibility(View.VISIBLE);
                    layout_regist_user.setVisibility(View.VISIBLE);
                    layout_common_member.setVisibility(View.GONE);
                    layout_signer_member.setVisibility(View.GONE);
                } else if (position == 1) {
                    tv_member_rank.setText("普通会员采用被邀请、公司审核并签订合同的方式成为签约会员");
                    layout_member_rank.setVisibility(View.VISIBLE);
                    layout_regist_user.setVisibility(View.GONE);
                    layout_common_member.setVisibility(View.VISIBLE);
                    layout_signer_member.setVisibility(View.GONE);
                } else if (position == 2) {
                    layout_member_rank.setVisibility(View.GONE);
                    layout_regist_user.setVisibility(View.GONE);
                    layout_common_member.setVisibility(View.GONE);
                    layout_signer_member.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Forwards every touch on the wrapper to the pager, so swipes that start outside the
        // pager's own bounds still move the cards.
        layout_vp_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return vp_card.dispatchTouchEvent(event);
            }
        });

        // Opens on the card that matches the user's level, for example the signer card (index 2)
        // for a visitor who is not logged in.
        vp_card.setCurrentItem(memberLevel);
    }

    /**
     * Serves the prebuilt views in cardImgs instead of creating pages, so each position always
     * maps to the same view object.
     */
    class CardPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return cardImgs.size();
        }

        //View 即 视图，在安卓中表现用户界面
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A view can have only one parent, which is why destroyItem must remove it before it
            // can be added again.
            container.addView(cardImgs.get(position));

            return cardImgs.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Removes the same shared view by position; the view stays in cardImgs for reuse.
            container.removeView(cardImgs.get(position));
        }
    }
}
