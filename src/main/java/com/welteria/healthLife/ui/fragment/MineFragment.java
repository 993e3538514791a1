/*
 * Shows the account screen: a header with avatar, name and rank, order shortcuts with count
 * badges, and a list of entries that open other activities. Each time the fragment starts, it asks
 * the server whether a session exists. On success it fetches the member profile and the order
 * totals, and the profile reply then starts the new-family-info check. These replies fill isLogin,
 * user, isFamily and codeUrl, which the click handler reads to choose between the login screen and
 * the target screen. Failed or cancelled requests leave every view and field as it was.
 */
package com.welteria.healthLife.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welteria.healthLife.MyApplication;
import com.welteria.healthLife.R;
import com.welteria.healthLife.model.MemberRank;
import com.welteria.healthLife.model.User;
import com.welteria.healthLife.ui.activity.EvaluateCenterActivity;
import com.welteria.healthLife.ui.activity.FamilyMsgActivity;
import com.welteria.healthLife.ui.activity.LoginActivity;
import com.welteria.healthLife.ui.activity.MemberCenterActivity;
import com.welteria.healthLife.ui.activity.MemberIntroActivity;
import com.welteria.healthLife.ui.activity.MyAppointActivity;
import com.welteria.healthLife.ui.activity.MyFamilyAccountActivity;
import com.welteria.healthLife.ui.activity.MyFamilyAccountActivity2;
import com.welteria.healthLife.ui.activity.MyFavoriteActivity;
import com.welteria.healthLife.ui.activity.MyInfoActivity;
import com.welteria.healthLife.ui.activity.MyInvitationActivity;
import com.welteria.healthLife.ui.activity.MyMessageActivity;
import com.welteria.healthLife.ui.activity.MyOrderActivity;
import com.welteria.healthLife.ui.activity.MyWalletActivity;
import com.welteria.healthLife.ui.activity.SettingActivity;
import com.welteria.healthLife.ui.activity.ShareAppActivity;
import com.welteria.healthLife.ui.activity.SubstituteOrderActivity;
import com.welteria.healthLife.utils.CompleteInfoUtil;
import com.welteria.healthLife.utils.SharedPreferenceUtils;
import com.welteria.healthLife.view.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MineFragment extends Fragment implements View.OnClickListener
{
	private CircleImageView iv_avatar;
	private LinearLayout layout_user;
	private LinearLayout layout_my_family_account;
	private ImageView iv_new_msg;
	private TextView tv_login;
	private TextView tv_username;
	private TextView tv_member_rank;
	private View view_member_right;
	private RelativeLayout layout_substitute;
	private RelativeLayout layout_pending_payment;
	private RelativeLayout layout_pending_send;
	private RelativeLayout layout_pending_receive;
	private RelativeLayout layout_evaluate;
	private LinearLayout layout_all_order;
	private LinearLayout layout_substitute_order;
	private LinearLayout layout_my_wallet;
	private LinearLayout layout_member_center;
	private LinearLayout layout_my_appoint;
	private LinearLayout layout_my_invitation;
	private LinearLayout layout_share_app;
	private LinearLayout layout_my_info;
	private LinearLayout layout_my_message;
	private LinearLayout layout_my_favorite;
	private LinearLayout layout_setting;

	/**
	 * Count badges over the order shortcuts. orderCount shows one only when its count is above
	 * zero, and the logged-out branch of checkLogin hides all five.
	 */
	private TextView tv_pending_payment_num;
	private TextView tv_pending_send_num;
	private TextView tv_pending_receive_num;
	private TextView tv_evaluate_num;
	private TextView tv_other_payment_num;

	private Dialog dialog;
	/**
	 * Member parsed from the get_member reply. It stays null until that reply arrives, so handlers
	 * that pass or read it can see null right after login is confirmed.
	 */
	private User user;
	/**
	 * Set only by the checkLogin reply. It is false until the first reply, so taps before then go
	 * to the login screen.
	 */
	private boolean isLogin = false;
	/**
	 * Read only for a logged-in user who is not a signer, to choose which family screen opens.
	 */
	private boolean isFamily;
	private String allStock;
	/**
	 * Invitation link from get_member. It is passed to MyInvitationActivity and also copied into
	 * MyApplication.codeUrl.
	 */
	private String codeUrl;
	private MemberRank memberRank;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Inflated with a null parent, so layout parameters on the root of fragment_mine are not
		// resolved against the container.
		View view = inflater.inflate(R.layout.fragment_mine, null);
		iv_avatar = (CircleImageView) view.findViewById(R.id.iv_avatar);
		layout_user = (LinearLayout) view.findViewById(R.id.layout_user);
		layout_my_family_account = (LinearLayout) view.findViewById(R.id.layout_my_family_account);
		iv_new_msg = (ImageView) view.findViewById(R.id.iv_new_msg);
		tv_login = (TextView) view.findViewById(R.id.tv_login);
		tv_username = (TextView) view.findViewById(R.id.tv_username);
		tv_member_rank = (TextView) view.findViewById(R.id.tv_member_rank);
		view_member_right = view.findViewById(R.id.view_member_right);
		layout_substitute = (RelativeLayout) view.findViewById(R.id.layout_substitute);
		layout_pending_payment = (RelativeLayout) view.findViewById(R.id.layout_pending_payment);
		layout_pending_send = (RelativeLayout) view.findViewById(R.id.layout_pending_send);
		layout_pending_receive = (RelativeLayout) view.findViewById(R.id.layout_pending_receive);
		layout_evaluate = (RelativeLayout) view.findViewById(R.id.layout_evaluate);
		layout_all_order = (LinearLayout) view.findViewById(R.id.layout_all_order);
		layout_substitute_order = (LinearLayout) view.findViewById(R.id.layout_substitute_order);
		layout_my_wallet = (LinearLayout) view.findViewById(R.id.layout_my_wallet);
		layout_member_center = (LinearLayout) view.findViewById(R.id.layout_member_center);
		layout_my_appoint = (LinearLayout) view.findViewById(R.id.layout_my_appoint);
		layout_my_invitation = (LinearLayout) view.findViewById(R.id.layout_my_invitation);
		layout_share_app = (LinearLayout) view.findViewById(R.id.layout_share_app);
		layout_my_info = (LinearLayout) view.findViewById(R.id.layout_my_info);
		layout_my_message = (LinearLayout) view.findViewById(R.id.layout_my_message);
		layout_my_favorite = (LinearLayout) view.findViewById(R.id.layout_my_favorite);
		layout_setting = (LinearLayout) view.findViewById(R.id.layout_setting);
		tv_pending_payment_num = (TextView) view.findViewById(R.id.tv_pending_payment_num);
		tv_pending_send_num = (TextView) view.findViewById(R.id.tv_pending_send_num);
		tv_pending_receive_num = (TextView) view.findViewById(R.id.tv_pending_receive_num);
		tv_evaluate_num = (TextView) view.findViewById(R.id.tv_evaluate_num);
		tv_other_payment_num = (TextView) view.findViewById(R.id.tv_other_payment_num);

		// One listener serves every tappable view, and onClick tells them apart by view id, so
		// each view registered here needs a matching case there. layout_user, layout_substitute
		// and the badge views are not registered.
		iv_avatar.setOnClickListener(this);
		layout_my_family_account.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		view_member_right.setOnClickListener(this);
		layout_pending_payment.setOnClickListener(this);
		layout_pending_send.setOnClickListener(this);
		layout_pending_receive.setOnClickListener(this);
		layout_evaluate.setOnClickListener(this);
		layout_all_order.setOnClickListener(this);
		layout_substitute_order.setOnClickListener(this);
		layout_my_wallet.setOnClickListener(this);
		layout_member_center.setOnClickListener(this);
		layout_my_appoint.setOnClickListener(this);
		layout_my_invitation.setOnClickListener(this);
		layout_my_info.setOnClickListener(this);
		layout_my_favorite.setOnClickListener(this);
		layout_share_app.setOnClickListener(this);
		layout_my_message.setOnClickListener(this);
		layout_setting.setOnClickListener(this);

		// The appointment entry follows a global flag. It is decided once, when the view is
		// created, not on each login check.
		if (MyApplication.isHide)
		{
			layout_my_appoint.setVisibility(View.GONE);
		}
		else
		{
			layout_my_appoint.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Runs on every start, not only on creation, so returning from the login screen or any
		// other screen refreshes the login state, profile and badges.
		checkLogin();
	}

	@Override
	public void onClick(View v)
	{
		// Most cases send a logged-out user to LoginActivity first. tv_login, view_member_right,
		// layout_share_app and layout_setting open their screens whatever isLogin holds.
		switch (v.getId())
		{
			case R.id.iv_avatar:
				if (!isLogin)
				{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				else
				{
					Intent intent = new Intent(getActivity(), MyInfoActivity.class);
					// user may still be null here if get_member has not answered yet.
					intent.putExtra("user", user);
					startActivity(intent);
				}
				break;

			case R.id.layout_my_family_account:
				// A guest logs in first. Signers go first, then family members, and everyone else
				// gets the family message screen.
				if (!isLogin)
				{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				else if (user == null)
				{
					// The member has not loaded yet: the tap waits for get_member.
				}
				else if (user.isSigner())
				{
					startActivity(new Intent(getActivity(), MyFamilyAccountActivity.class));
				}
				else if (isFamily)
				{
					startActivity(new Intent(getActivity(), MyFamilyAccountActivity2.class));
				}
				else
				{
					startActivity(new Intent(getActivity(), FamilyMsgActivity.class));
				}
				break;

			case R.id.tv_login:
				startActivity(new Intent(getActivity(), LoginActivity.class));
				break;

			case R.id.view_member_right:
				// Opens for guests too. The target receives isLogin along with user, which is null
				// for a guest until a profile has loaded.
				Intent intent = new Intent(getActivity(), MemberIntroActivity.class);
				intent.putExtra("user", user);
				intent.putExtra("isLogin", isLogin);
				startActivity(intent);
				break;

			case R.id.layout_pending_payment:
				if (!isLogin)
				{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				else
				{
					Intent intent1 = new Intent(getActivity(), MyOrderActivity.class);
					// position picks the starting tab in MyOrderActivity. The cases here map 0 to
					// all orders, 1 to pending payment, 2 to pending send and 3 to pending
					// receive.
					intent1.putExtra("position", 1);
					startActivity(intent1);
				}
				break;

			case R.id.layout_pending_send:
				if (!isLogin)
				{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				else
				{
					Intent intent1 = new Intent(getActivity(), MyOrderActivity.class);
					intent1.putExtra("position", 2);
					startActivity(intent1);
				}
				break;

			case R.id.layout_pending_receive:
				if (!isLogin)
				{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				else
				{
					Intent intent1 = new Intent(getActivity(), MyOrderActivity.class);
					intent1.putExtra("position", 3);
					startActivity(intent1);
				}
				break;

			case R.id.layout_evaluate:
				if (!isLogin)
				{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				else
				{
					startActivity(new Intent(getActivity(), EvaluateCenterActivity.class));
				}
				break;

			case R.id.layout_all_order:
				if (!isLogin)
				{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				else
				{
					Intent intent1 = new Intent(getActivity(), MyOrderActivity.class);
					intent1.putExtra("position", 0);
					startActivity(intent1);
				}
				break;

			case R.id.layout_substitute_order:
				if (!isLogin)
				{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				else
				{
					startActivity(new Intent(getActivity(), SubstituteOrderActivity.class));
				}
				break;

			case R.id.layout_my_wallet:
				if (!isLogin)
				{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				else
				{
					Intent intent1 = new Intent(getActivity(), MyWalletActivity.class);
					intent1.putExtra("user", user);
					startActivity(intent1);
				}
				break;

			case R.id.layout_member_center:
				if (!isLogin)
				{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				else
				{
					startActivity(new Intent(getActivity(), MemberCenterActivity.class));
				}
				break;

			case R.id.layout_my_appoint:
				if (!isLogin)
				{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				else
				{
					startActivity(new Intent(getActivity(), MyAppointActivity.class));
				}
				break;

			case R.id.layout_my_invitation:
				if (!isLogin)
				{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				else
				{
					// idcard is cached by getUserInfo from the member's attributeValue0. An empty
					// value, including one never written, sends the user to the info completion
					// flow instead.
					String idcard = (String) SharedPreferenceUtils.get(getActivity(), "idcard", "");
					if (TextUtils.isEmpty(idcard))
					{
						CompleteInfoUtil.goCompleteInfo(getActivity());
					}
					else if (user != null)
					{
						Intent intent1 = new Intent(getActivity(), MyInvitationActivity.class);
						intent1.putExtra("code", user.getCode());
						intent1.putExtra("codeUrl", codeUrl);
						startActivity(intent1);
					}
				}
				break;

			case R.id.layout_my_info:
				if (!isLogin)
				{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				else
				{
					Intent intent1 = new Intent(getActivity(), MyInfoActivity.class);
					intent1.putExtra("user", user);
					startActivity(intent1);
				}
				break;

			case R.id.layout_my_message:
				if (!isLogin)
				{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				else
				{
					startActivity(new Intent(getActivity(), MyMessageActivity.class));
				}
				break;

			case R.id.layout_my_favorite:
				if (!isLogin)
				{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				else
				{
					startActivity(new Intent(getActivity(), MyFavoriteActivity.class));
				}
				break;

			// Sharing needs no login. checkLogin shows this entry to guests, and getUserInfo swaps
			// it for the invitation entry once a profile loads.
			case R.id.layout_share_app:
				startActivity(new Intent(getActivity(), ShareAppActivity.class));
				break;

			case R.id.layout_setting:
				startActivity(new Intent(getActivity(), SettingActivity.class));
				break;
		}
	}

	private void checkLogin()
	{
		// Only the reply's type field matters. "success" means logged in; any other value resets
		// the header and hides the badges, the substitute section and the invitation entry.
		RequestParams params = new RequestParams("https://www.service.example/app/login/check");
		x.http().get(params, new Callback.CommonCallback<String>()
		{
			@Override
			public void onSuccess(String s)
			{
				Log.i("info", s);
				try
				{
					JSONObject object = new JSONObject(s);
					String type = object.getString("type");
					if ("success".equals(type))
					{
						// isLogin is set before the follow-up requests start. Taps made while
						// those requests are pending already pass the login gate, but they may
						// still see user as null.
						isLogin = true;
						layout_user.setVisibility(View.VISIBLE);
						tv_login.setVisibility(View.GONE);

						// The two requests run independently, so their replies can arrive in
						// either order.
						getUserInfo();
						orderCount();
					}
					else
					{
						isLogin = false;
						// Only views change in this branch; the fields filled by getUserInfo are
						// not cleared.
						iv_avatar.setImageResource(R.drawable.ic_avatar);
						layout_user.setVisibility(View.GONE);
						tv_login.setVisibility(View.VISIBLE);
						layout_my_invitation.setVisibility(View.GONE);
						layout_share_app.setVisibility(View.VISIBLE);
						layout_substitute.setVisibility(View.GONE);
						tv_pending_payment_num.setVisibility(View.GONE);
						tv_pending_send_num.setVisibility(View.GONE);
						tv_pending_receive_num.setVisibility(View.GONE);
						tv_evaluate_num.setVisibility(View.GONE);
						tv_other_payment_num.setVisibility(View.GONE);
						iv_new_msg.setVisibility(View.GONE);
					}
				}
				catch (JSONException e)
				{
					// A malformed body or a missing type key leaves the screen unchanged.
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b)
			{

			}

			@Override
			public void onCancelled(Callback.CancelledException e)
			{

			}

			@Override
			public void onFinished()
			{

			}
		});
	}

	private void getUserInfo()
	{
		// On success, t must hold member, isFamily, allStock, codeUrl and memberRank. member and
		// memberRank are read as text and parsed with Gson. A missing key throws before the later
		// fields are set, and the earlier ones stay assigned.
		RequestParams params = new RequestParams("https://www.service.example/app/login/get_member");
		x.http().get(params, new Callback.CommonCallback<String>()
		{
			@Override
			public void onSuccess(String s)
			{
				Log.i("info", s);
				try
				{
					JSONObject object = new JSONObject(s);
					String type = object.getString("type");
					if ("success".equals(type))
					{
						object.getString("t");
						Gson gson = new Gson();
						JSONObject j = object.getJSONObject("t");
						user = gson.fromJson(j.getString("member"), User.class);
						isFamily = j.getBoolean("isFamily");
						allStock = j.getString("allStock");
						codeUrl = j.getString("codeUrl");
						memberRank = gson.fromJson(j.getString("memberRank"), MemberRank.class);

						// Publishes the invitation code, the link and the signer flag to static
						// fields on MyApplication, which are shared across the whole process.
						MyApplication.code = user.getCode();
						MyApplication.codeUrl = codeUrl;
						MyApplication.isSign = user.isSigner();

						// An empty icon URL falls back to the bundled default avatar. Otherwise
						// xUtils loads the URL into the view.
						if (TextUtils.isEmpty(user.getIcon()))
						{
							iv_avatar.setImageResource(R.drawable.ic_avatar);
						}
						else
						{
							x.image().bind(iv_avatar, user.getIcon());
						}

						// Mask the middle digits of the mobile number
						String mobile = user.getMobile();
						// Keeps the first three characters and everything from index 7 on:
						// 13812345678 becomes 138****5678. The number needs at least seven
						// characters, and this runs even when a name is shown instead.
						String mobile1 = mobile.substring(0, 3)+"****"+mobile.substring(7, mobile.length());
						if (TextUtils.isEmpty(user.getName()))
						{
							tv_username.setText(mobile1);
						}
						else
						{
							tv_username.setText(user.getName());
						}

						// Signers get a fixed rank label and the substitute section. Other users
						// get one of two labels, depending on whether their type is commonUser.
						if (user.isSigner())
						{
							tv_member_rank.setText("签约会员");
							layout_substitute.setVisibility(View.VISIBLE);
						}
						else
						{
							if ("commonUser".equals(user.getType()))
							{
								tv_member_rank.setText("注册用户");
							}
							else
							{
								tv_member_rank.setText("普通会员");
							}
							layout_substitute.setVisibility(View.GONE);
						}

						// Once a profile loads, the invitation entry replaces the share entry, the
						// reverse of the guest layout set in checkLogin.
						layout_my_invitation.setVisibility(View.VISIBLE);
						layout_share_app.setVisibility(View.GONE);

						// The literal text "null" counts as empty. Both cases store an empty
						// idcard, so a tap on the invitation entry leads to info completion.
						if (TextUtils.isEmpty(user.getAttributeValue0()) || "null".equals(user.getAttributeValue0()))
						{
							SharedPreferenceUtils.put(getActivity(), "idcard", "");
						}
						else
						{
							SharedPreferenceUtils.put(getActivity(), "idcard", user.getAttributeValue0());
						}

						// The family-info check starts only after a profile has loaded, because it
						// runs from here and not from checkLogin.
						hasNewInfo();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b)
			{

			}

			@Override
			public void onCancelled(Callback.CancelledException e)
			{

			}

			@Override
			public void onFinished()
			{

			}
		});
	}

	private void orderCount()
	{
		// Reply keys map to badges as follows: pendingPayment to pending payment, pendingReview to
		// pending send, shipped to pending receive, evaluated to evaluate, and otherPayMent, read
		// with that exact casing, to the other-payment badge.
		RequestParams params = new RequestParams("https://www.service.example/app/member/order/total");
		x.http().get(params, new Callback.CommonCallback<String>()
		{
			@Override
			public void onSuccess(String s)
			{
				Log.i("info", s);
				try
				{
					JSONObject object = new JSONObject(s);
					String type = object.getString("type");
					if ("success".equals(type))
					{
						// All five keys are read before any badge changes, so one missing key
						// leaves every badge as it was.
						JSONObject t = object.getJSONObject("t");
						int pendingPayment = t.getInt("pendingPayment");
						int pendingReview = t.getInt("pendingReview");
						int shipped = t.getInt("shipped");
						int evaluated = t.getInt("evaluated");
						int otherPayment = t.getInt("otherPayMent");
						// A count of zero or below hides its badge. For example, a pendingPayment
						// of 3 shows "3" and 0 hides it; the other four badges follow the same
						// rule.
						if (pendingPayment > 0)
						{
							tv_pending_payment_num.setVisibility(View.VISIBLE);
							tv_pending_payment_num.setText(pendingPayment + "");
						}
						else
						{
							tv_pending_payment_num.setVisibility(View.GONE);
						}

						if (pendingReview > 0)
						{
							tv_pending_send_num.setVisibility(View.VISIBLE);
							tv_pending_send_num.setText(pendingReview + "");
						}
						else
						{
							tv_pending_send_num.setVisibility(View.GONE);
						}

						if (shipped > 0)
						{
							tv_pending_receive_num.setVisibility(View.VISIBLE);
							tv_pending_receive_num.setText(shipped + "");
						}
						else
						{
							tv_pending_receive_num.setVisibility(View.GONE);
						}

						if (evaluated > 0)
						{
							tv_evaluate_num.setVisibility(View.VISIBLE);
							tv_evaluate_num.setText(evaluated + "");
						}
						else
						{
							tv_evaluate_num.setVisibility(View.GONE);
						}

						if (otherPayment > 0)
						{
							tv_other_payment_num.setVisibility(View.VISIBLE);
							tv_other_payment_num.setText(otherPayment + "");
						}
						else
						{
							tv_other_payment_num.setVisibility(View.GONE);
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b)
			{

			}

			@Override
			public void onCancelled(Callback.CancelledException e)
			{

			}

			@Override
			public void onFinished()
			{

			}
		});
	}

	/**
	 * Declared public, unlike the other request methods. Within this class it runs only after
	 * getUserInfo succeeds.
	 */
	public void hasNewInfo()
	{
		RequestParams params = new RequestParams("https://www.service.example/app/member/family/hasNewInfo");
		// date and fsize are stored per user, under keys that end with the saved username. For
		// username u1 it reads dateu1 and fsizeu1. This method only reads them and never writes
		// them.
		String username = (String) SharedPreferenceUtils.get(getActivity(), "username", "");
		String date = (String) SharedPreferenceUtils.get(getActivity(), "date" + username, "");
		String fsize = (String) SharedPreferenceUtils.get(getActivity(), "fsize" + username, "");
		// Both values must be present to be sent. If either is empty, the request goes out with no
		// query parameters.
		if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(fsize))
		{
			params.addQueryStringParameter("date", date);
			params.addQueryStringParameter("fsize", fsize);
		}

		x.http().get(params, new Callback.CommonCallback<String>()
		{
			@Override
			public void onSuccess(String s)
			{
				Log.i("info", s);
				try
				{
					JSONObject object = new JSONObject(s);
					String type = object.getString("type");
					if ("success".equals(type))
					{
						JSONObject t = object.getJSONObject("t");
						boolean hasNewInfo = t.getBoolean("hasNewInfo");

						// The new-message marker follows hasNewInfo exactly. A reply with a
						// non-success type leaves the marker as it was.
						if (hasNewInfo)
						{
							iv_new_msg.setVisibility(View.VISIBLE);
						}
						else
						{
							iv_new_msg.setVisibility(View.GONE);
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b)
			{

			}

			@Override
			public void onCancelled(Callback.CancelledException e)
			{

			}

			@Override
			public void onFinished()
			{

			}
		});
	}
}
