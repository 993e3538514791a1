/*
 * Shows the member center: a web view with the membership page, plus account figures fetched once
 * in onCreate from the member info endpoint. The reply fills float fields and a User object that
 * onClick later reads. The detail screens therefore receive whatever the last successful reply
 * set, or 0 if it has not yet arrived. Signed members see their bonus and signing count; other
 * users see promotional text and a card chosen by user type. Links tapped in the web view open in
 * BaseShowActivity instead of in place.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.User;
import com.welteria.healthLife.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MemberCenterActivity extends Activity implements View.OnClickListener {
	private ImageView iv_back;
	private ImageView iv_member;
	private TextView tv_member_intro;
	private LinearLayout layout_balance;
	private LinearLayout layout_consume_detail;
	private LinearLayout layout_contribute;
	private LinearLayout layout_my_bouns;
	private LinearLayout layout_my_share;
	private LinearLayout layout_my_right;

	private TextView tv_enableBalance;
	private TextView tv_amount;
	private TextView tv_sumPoint;
	private TextView tv_totalCapital;
	private TextView tv_frozenBalance;
	private TextView tv_signingSize;
	private TextView tv_rightsAmount;
	private ImageView iv_hytq1;
	private ImageView iv_hytq2;
	private WebView webView;
	/**
	 * Built only after a full successful reply; until then it is null, and tapping the intro does
	 * nothing.
	 */
	private User user;
	/**
	 * These amounts are cached from the reply and forwarded as float extras; each stays 0 until
	 * the reply sets it.
	 */
	private float enableBalance;
	private float sumPoint;
	private float totalCapital;
	private float frozenBalance;
	private float frozenSigningBonus;
	private float totalSigningBonus;
	private float cashedRights;
	private float restRights;
	private float rightsAmount;

	/**
	 * Alerts fall through to the default handling. onShowCustomView has an empty body, so this
	 * client displays nothing for custom view requests.
	 */
	private WebChromeClient m_chromeClient =new WebChromeClient(){
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_center);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_member = (ImageView) findViewById(R.id.iv_member);
		tv_member_intro = (TextView) findViewById(R.id.tv_member_intro);
		layout_balance = (LinearLayout) findViewById(R.id.layout_balance);
		layout_consume_detail = (LinearLayout) findViewById(R.id.layout_consume_detail);
		layout_contribute = (LinearLayout) findViewById(R.id.layout_contribute);
		layout_my_bouns = (LinearLayout) findViewById(R.id.layout_my_bouns);
		layout_my_share = (LinearLayout) findViewById(R.id.layout_my_share);
		layout_my_right = (LinearLayout) findViewById(R.id.layout_my_right);
		tv_enableBalance = (TextView) findViewById(R.id.tv_enableBalance);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_sumPoint = (TextView) findViewById(R.id.tv_sumPoint);
		tv_totalCapital = (TextView) findViewById(R.id.tv_totalCapital);
		tv_frozenBalance = (TextView) findViewById(R.id.tv_frozenBalance);
		tv_signingSize = (TextView) findViewById(R.id.tv_signingSize);
		tv_rightsAmount = (TextView) findViewById(R.id.tv_rightsAmount);
		iv_hytq1 = (ImageView) findViewById(R.id.iv_hytq1);
		iv_hytq2 = (ImageView) findViewById(R.id.iv_hytq2);

		webView = (WebView) findViewById(R.id.webView);
		initWebView();
		iv_back.setOnClickListener(this);
		tv_member_intro.setOnClickListener(this);
		layout_balance.setOnClickListener(this);
		layout_consume_detail.setOnClickListener(this);
		layout_contribute.setOnClickListener(this);
		layout_my_bouns.setOnClickListener(this);
		layout_my_share.setOnClickListener(this);
		layout_my_right.setOnClickListener(this);

		// Starts after every view is bound, because the reply writes straight into them.
		initData();
	}
	/**
	 * JavaScript is enabled, but file URLs may not reach file or universal origins. Pages load
	 * without cache and with images, and zoom is off.
	 */
	@SuppressWarnings("deprecation")
	private void initWebView() {
		webView.setWebChromeClient(m_chromeClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setBlockNetworkImage(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);

		webView.loadUrl("http://www.shop.example/huiYuanZiGe.html");

		// 页面内的链接都交给BaseShowActivity打开
		webView.setWebViewClient(new WebViewClient() {
			// Returns true, so a navigation passed here is not loaded in this web view. Instead,
			// BaseShowActivity is started with the URL in the "url" extra.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("info", url);
				Intent intent=new Intent(MemberCenterActivity.this, BaseShowActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			// Load errors and page completion are only printed to standard output.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
				System.out.println("web error");
			}

			public void onPageFinished(WebView view, String url){
				System.out.println("web load end");
			}
		});
	}

	/**
	 * Only a reply of type "success" is used. Every key is read with a required getter, so one
	 * missing or mistyped key throws JSONException. Fields read before that key keep their new
	 * values, later ones and the views are not set, and user stays null. A network error shows a
	 * toast; cancellation shows nothing.
	 */
	private void initData(){
		RequestParams params = new RequestParams("http://www.shop.example/app/member/member/info");
		x.http().get(params,new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				Toast.makeText(MemberCenterActivity.this, "会员信息加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				Log.i("info",result);
				JSONObject object;
				try {
					object = new JSONObject(result);
					String type = object.getString("type");
					if ("success".equals(type)) {
						JSONObject jsonObject = object.getJSONObject("t");
						boolean isSigning = jsonObject.getBoolean("isSigning");
						String userType =jsonObject.getString("type");
						// Numbers arrive as doubles and are narrowed to float, the type later
						// passed to the detail screens.
						float amount = (float) jsonObject.getDouble("amount");
						sumPoint = (float) jsonObject.getDouble("xiaofeihuikuizonge");
						totalCapital = (float) jsonObject.getDouble("chongzhihuikuizonge");
						enableBalance = (float) jsonObject.getDouble("enableBalance");
						frozenBalance = (float) jsonObject.getDouble("frozenBalance");
						frozenSigningBonus = (float) jsonObject.getDouble("frozenSigningBonus");
						totalSigningBonus = (float) jsonObject.getDouble("totalSigningBonus");
						// Read as a string and displayed exactly as received.
						String signingSize = jsonObject.getString("signingSize");
						cashedRights = (float) jsonObject.getDouble("cashedRights");
						restRights = (float) jsonObject.getDouble("restRights");
						rightsAmount = (float) jsonObject.getDouble("rightsAmount");
						user=new User();
						user.setSigner(isSigning);
						user.setType(userType);
						// Every figure goes through CommonUtils.getTwoDecimal; only the balance
						// line adds a currency suffix here.
						tv_enableBalance.setText("我的余额  "+CommonUtils.getTwoDecimal(enableBalance)+"元");
						tv_amount.setText("消费金额累计 "+CommonUtils.getTwoDecimal(amount)+"元");
						tv_sumPoint.setText("消费回馈累计 "+CommonUtils.getTwoDecimal(sumPoint));
						tv_totalCapital.setText("充值回馈累计 "+CommonUtils.getTwoDecimal(totalCapital));
						tv_rightsAmount.setText("权益累计 "+CommonUtils.getTwoDecimal(rightsAmount));
						
						// Signers get the signer card, their bonus and family count, and both
						// iv_hytq images hidden. Other users see fixed HTML-rendered promotional
						// text in those two views, with the images shown.
						if (user.isSigner()) {
							iv_member.setImageResource(R.drawable.card_signer_member);
							tv_frozenBalance.setText("可用奖金 "+CommonUtils.getTwoDecimal(frozenBalance)+" 元");
							tv_signingSize.setText("签约家庭数 "+signingSize);
							iv_hytq1.setVisibility(View.GONE);
							iv_hytq2.setVisibility(View.GONE);
						}else{
							tv_frozenBalance.setText(Html.fromHtml("成为签约会员后即得 <b><font color='#EDAB4D'>10000元</font></b> 预支奖金"));
							tv_signingSize.setText(Html.fromHtml("邀请好友成为签约会员，即得 <b><font color='#EDAB4D'>1000元/位</font></b> 的奖金。"));
							iv_hytq1.setVisibility(View.VISIBLE);
							iv_hytq2.setVisibility(View.VISIBLE);
							// A type of "commonUser" picks the registered-user card; any other
							// value picks the common-member card.
							if ("commonUser".equals(user.getType())) {
								iv_member.setImageResource(R.drawable.card_registered_user);
							}else{
								iv_member.setImageResource(R.drawable.card_common_member);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Each row opens its detail screen with the cached amounts as extras; a tap before the reply
	 * arrives sends zeros.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.layout_balance:
			Intent intent1=new Intent(MemberCenterActivity.this, BalanceDetailActivity.class);
			intent1.putExtra("enableBalance", enableBalance);
			startActivity(intent1);
			break;
		case R.id.layout_consume_detail:
			startActivity(new Intent(MemberCenterActivity.this,ConsumeDetailActivity.class));
			break;
		case R.id.layout_contribute:
			Intent intent2=new Intent(MemberCenterActivity.this,ContFeedActivity.class);
			intent2.putExtra("sumPoint", sumPoint);
			intent2.putExtra("totalCapital", totalCapital);
			startActivity(intent2);
			break;
		case R.id.layout_my_bouns:
			Intent intent3=new Intent(MemberCenterActivity.this,BonusDetailActivity.class);
			intent3.putExtra("frozenBalance", frozenBalance);
			intent3.putExtra("frozenSigningBonus", frozenSigningBonus);
			intent3.putExtra("totalSigningBonus", totalSigningBonus);
			startActivity(intent3);
			break;
		case R.id.layout_my_right:
			Intent intent4=new Intent(MemberCenterActivity.this,MyRightActivity.class);
			intent4.putExtra("rightsAmount", rightsAmount);
			intent4.putExtra("cashedRights", cashedRights);
			intent4.putExtra("restRights", restRights);
			startActivity(intent4);
			break;
		case R.id.layout_my_share:
			startActivity(new Intent(MemberCenterActivity.this,MyShareActivity.class));
			break;
		// Requires the User built by initData, and the tap is ignored before that. isLogin is
		// passed as true here.
		case R.id.tv_member_intro:
			if (user == null) {
				break;
			}
			Intent intent5=new Intent(MemberCenterActivity.this, MemberIntroActivity.class);
			intent5.putExtra("user", user);
			intent5.putExtra("isLogin", true);
			startActivity(intent5);
			break;
		}
	}


}
