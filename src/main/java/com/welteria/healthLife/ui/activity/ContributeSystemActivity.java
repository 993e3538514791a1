/*
 * Acts as a hub screen for points and rights. onCreate binds the rows and the member image to the
 * shared onClick, which opens one screen per row, and then calls getUserInfo. That request fills
 * user, code and codeUrl and shows the two totals. It also uses the rights rank to decide whether
 * the extra function row and the invitation image appear. Tapping the member image depends on that
 * result: it opens either the invitation screen or the balance screen, and it does nothing for a
 * non-inviter until the user has loaded.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welteria.healthLife.R;
import com.welteria.healthLife.model.User;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ContributeSystemActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_sumPoint;
	private TextView tv_totalCapital;
	private ImageView iv_member_right;
	private LinearLayout layout_about_contfeed;
	private LinearLayout layout_membership;
	private LinearLayout layout_fun;
	private LinearLayout layout_contribute;
	private LinearLayout layout_feedback;
	private LinearLayout layout_consume_detail;
	private LinearLayout layout_benefit;
	private LinearLayout layout_fun2;
	private LinearLayout layout_reward;
	private LinearLayout layout_service_charge;
	private LinearLayout layout_member_right;
	
	/**
	 * Stays null until getUserInfo succeeds, and it is checked before being handed to the balance
	 * screen.
	 */
	private User user;
	
	/**
	 * Set from the rights rank on each successful load. It is false by default, so before the
	 * load, or after a failed one, the member image acts as it would for an invited user.
	 */
	private boolean isInvivtation = false;
	
	/**
	 * code comes from the loaded user and codeUrl from the response's t object. Both are only
	 * forwarded to the invitation screen.
	 */
	private String code;
	private String codeUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contribute_system);
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_sumPoint = (TextView) findViewById(R.id.tv_sumPoint);
		tv_totalCapital = (TextView) findViewById(R.id.tv_totalCapital);
		
		layout_fun = (LinearLayout) findViewById(R.id.layout_fun);
		layout_contribute = (LinearLayout) findViewById(R.id.layout_contribute);
		layout_feedback = (LinearLayout) findViewById(R.id.layout_feedback);
		layout_consume_detail = (LinearLayout) findViewById(R.id.layout_consume_detail);
		layout_benefit = (LinearLayout) findViewById(R.id.layout_benefit);
		
		layout_fun2 = (LinearLayout) findViewById(R.id.layout_fun2);
		layout_reward = (LinearLayout) findViewById(R.id.layout_reward);
		layout_service_charge = (LinearLayout) findViewById(R.id.layout_service_charge);
		layout_member_right = (LinearLayout) findViewById(R.id.layout_member_right);
		
		layout_about_contfeed = (LinearLayout) findViewById(R.id.layout_about_contfeed);
		layout_membership = (LinearLayout) findViewById(R.id.layout_membership);
		
		iv_member_right = (ImageView) findViewById(R.id.iv_member_right);
		
		iv_back.setOnClickListener(this);
		
		layout_contribute.setOnClickListener(this);
		layout_feedback.setOnClickListener(this);
		layout_consume_detail.setOnClickListener(this);
		layout_reward.setOnClickListener(this);
		
		layout_benefit.setOnClickListener(this);
		layout_service_charge.setOnClickListener(this);
		layout_member_right.setOnClickListener(this);
		layout_about_contfeed.setOnClickListener(this);
		
		layout_membership.setOnClickListener(this);
		iv_member_right.setOnClickListener(this);
		
		getUserInfo();
	}

	private void getUserInfo() {
		// The response's t object holds the member as JSON text, with codeUrl next to it.
		RequestParams params = new RequestParams("https://www.service.example/app/login/get_member");
		
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Log.i("info", result);
				try {
					JSONObject object = new JSONObject(result);
					
					if ("success".equals(object.getString("type"))) {
						JSONObject object2 = object.getJSONObject("t");
						
						Gson gson = new Gson();
						user = gson.fromJson(object2.getString("member"), User.class);
						code = user.getCode();
						codeUrl = object2.getString("codeUrl");
						// The totals are turned into text by string concatenation, so they show
						// exactly as the User getters return them, with no rounding.
						tv_sumPoint.setText(user.getTotalDiscount() + "");
						tv_totalCapital.setText(user.getTotalRights() + "");
						
						// One options object serves both image URLs. The banner placeholder shows
						// while an image loads and when it fails, and memory caching is on.
						ImageOptions options = new ImageOptions.Builder()
						.setLoadingDrawableId(R.drawable.banner_default_img)
						.setFailureDrawableId(R.drawable.banner_default_img)
						.setUseMemCache(true)
						.build();
						
						// Only the exact rank "diamondRights" counts as an inviter. Any other
						// value, including null, takes the else branch, which hides the second
						// function row and shows the consumer image.
						if ("diamondRights".equals(user.getRightsRank())) {//邀请者
							layout_fun2.setVisibility(View.VISIBLE);
							isInvivtation = true;
							x.image().bind(iv_member_right, "https://www.service.example/resources/app/img/invitation.png", options);
						} else {//被邀请者
							layout_fun2.setVisibility(View.GONE);
							isInvivtation = false;
							x.image().bind(iv_member_right, "https://www.service.example/resources/app/img/consumer.png", options);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinished() {}
			
			// A failure neither shows nor resets anything, so the totals keep their layout text
			// and the fields keep their earlier values.
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {}
			
			@Override
			public void onCancelled(CancelledException cex) {}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
			
		case R.id.layout_contribute://得点额度
			startActivity(new Intent(this, ContributeActivity.class));
			break;
			
		case R.id.layout_feedback:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
			
		case R.id.layout_consume_detail:
			startActivity(new Intent(this, ConsumeDetailActivity.class));
			break;
		
		case R.id.layout_membership:
			startActivity(new Intent(this, MembershipActivity.class));
			break;
			
		case R.id.layout_about_contfeed:
			startActivity(new Intent(this, AboutContFeedActivity.class));
			break;
			
		case R.id.layout_reward:
			startActivity(new Intent(this, RewardActivity.class));
			break;
			
		case R.id.layout_benefit://享受权益
			startActivity(new Intent(this, BenefitActivity.class));
			break;
			
		case R.id.layout_service_charge://平台服务费
			startActivity(new Intent(this, MyServiceChargeActivity.class));
			break;
			
		case R.id.layout_member_right://看会员权益
			startActivity(new Intent(this, MemberRightActivity2.class));
			break;
			
		case R.id.iv_member_right:
			// An inviter gets the invitation screen, with code and codeUrl as extras. Otherwise
			// the balance screen needs the whole User as an extra, so it opens only after user has
			// loaded, and a tap before then is ignored. Because putExtra accepts it, User must be
			// Serializable or Parcelable.
			if (isInvivtation) {
				Intent intent = new Intent(this, MyInvitationActivity.class);
				intent.putExtra("code", code);
				intent.putExtra("codeUrl", codeUrl);
				startActivity(intent);
			} else {
				if (user != null) {
					Intent intent = new Intent(this, MyBalanceActivity2.class);
					intent.putExtra("user", user);
					startActivity(intent);
				}
			}
			break;
		
		default:
			break;
		}
	}
	
}
