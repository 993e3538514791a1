/*
 * Hosts a four-tab bottom bar and swaps the home, category, cart and mine fragments inside one
 * container. A tab's fragment is created on its first selection and afterwards only hidden and
 * shown, so its state persists. onAttachFragment refills any empty fragment field, so setSelection
 * can reuse fragments the framework restored itself. Each onStart fetches the cart count and a
 * new-version flag over HTTP and updates the cart badge and version marker from the JSON replies.
 * Back must be pressed twice within three seconds to finish the activity.
 */
package com.welteria.healthLife.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welteria.healthLife.MyApplication;
import com.welteria.healthLife.R;
import com.welteria.healthLife.ui.fragment.CartFragment;
import com.welteria.healthLife.ui.fragment.CategoryFragment;
import com.welteria.healthLife.ui.fragment.HomeFragment;
import com.welteria.healthLife.ui.fragment.MineFragment;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.utils.CompleteInfoUtil;
import com.welteria.healthLife.utils.UpdateManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainActivity extends FragmentActivity implements View.OnClickListener{
	private ImageView iv_home;
	private ImageView iv_category;
	private ImageView iv_cart;
	private RelativeLayout layout_cart;
	/**
	 * Cart count badge, shown only while the fetched count is above zero.
	 */
	public TextView tv_cart_num;
	
	private ImageView iv_my;
	private View new_version;
	
	private HomeFragment homeFragment;
	private CategoryFragment categoryFragment;
	private CartFragment cartFragment;
	private MineFragment mineFragment;
	private android.support.v4.app.FragmentManager fm;

	/**
	 * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
	 * the first press always shows the hint.
	 */
	private long currentTime=0;
	
	/**
	 * Last count read from the cart reply; only setCartNum's success path writes it.
	 */
	private int cartNum=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		iv_home = (ImageView) findViewById(R.id.iv_home);
		iv_category = (ImageView) findViewById(R.id.iv_category);
		iv_cart= (ImageView) findViewById(R.id.iv_cart);
		layout_cart= (RelativeLayout) findViewById(R.id.layout_cart);
		tv_cart_num= (TextView) findViewById(R.id.tv_cart_num);
		iv_my= (ImageView) findViewById(R.id.iv_my);
		new_version= findViewById(R.id.new_version);

		fm = getSupportFragmentManager();
		// Opens the home tab; fm must already be set because setSelection begins its transaction
		// on it.
		setSelection(0);
		iv_home.setOnClickListener(this);
		iv_category.setOnClickListener(this);
		layout_cart.setOnClickListener(this);
		iv_my.setOnClickListener(this);
		
		// If write storage is missing, the three permissions are requested with code 100.
		// Otherwise requestPermissions checks both storage permissions again and requests with
		// code 16 only if read storage is missing.
		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
		     ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE",
		    		 "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS" },100);
		} else {
			requestPermissions();
		}

		// Runs once per creation, apart from the marker check that onStart repeats.
		UpdateManager updateManager=new UpdateManager(MainActivity.this, false);
		updateManager.checkVersion();
	}
	
	private void requestPermissions() {
		try {
			if (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE",
						"android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS" },16);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the running version from CommonUtils.getVersion. On a "success" reply, a state of 1
	 * shows the new_version marker and any other state hides it. Other reply types, JSON errors
	 * and network failures leave the marker as it was.
	 */
	public void checkVersion(){
		RequestParams params = new RequestParams("http://www.shop.example/app/common/isUp");
		params.addQueryStringParameter("version", CommonUtils.getVersion(this));
		x.http().get(params,new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				Log.i("info", result);
				
				JSONObject object;
				try {
					object = new JSONObject(result);
					String type = object.getString("type");
					if ("success".equals(type)) {
						JSONObject jsonObject = object.getJSONObject("t");
						int state = jsonObject.getInt("state");
						if (state==1) {
							new_version.setVisibility(View.VISIBLE);
						}else{
							new_version.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * Runs on every return to the foreground, so the badge and marker are refreshed after other
	 * screens. When MyApplication.isPop is set, it also starts the complete-info flow.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		setCartNum();
		checkVersion();
		if (MyApplication.isPop) {
			CompleteInfoUtil.goCompleteInfo(this);
		}
	}
	
	/**
	 * On a "success" reply, t.num is stored in cartNum. For example, 3 shows the badge with "3",
	 * while 0 or a negative number hides it. Failures keep the previous badge.
	 */
	private void setCartNum(){
		RequestParams params = new RequestParams("http://www.shop.example/app/cart/cartNum");
		x.http().get(params,new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {
				
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				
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
						cartNum = jsonObject.getInt("num");
						if (cartNum>0) {
							tv_cart_num.setVisibility(View.VISIBLE);
							tv_cart_num.setText(""+cartNum);
						}else{
							tv_cart_num.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	/**
	 * All four icons are reset to default first, so only the tapped tab ends up checked. The cart
	 * tab listens on its enclosing layout, so its case matches layout_cart, not iv_cart.
	 */
	@Override
	public void onClick(View v) {
		iv_home.setImageResource(R.drawable.tabbar_home_default);
		iv_category.setImageResource(R.drawable.tabbar_sort_default);
		iv_cart.setImageResource(R.drawable.tabbar_cart_default);
		iv_my.setImageResource(R.drawable.tabbar_my_default);
		switch (v.getId()) {
		case R.id.iv_home:
			iv_home.setImageResource(R.drawable.tabbar_home_checked);
			setSelection(0);
			break;
		case R.id.iv_category:
			iv_category.setImageResource(R.drawable.tabbar_sort_checked);
			setSelection(1);
			break;
		case R.id.layout_cart:
			iv_cart.setImageResource(R.drawable.tabbar_cart_checked);
			setSelection(2);
			break;
			
		case R.id.iv_my:
			iv_my.setImageResource(R.drawable.tabbar_my_checked);
			setSelection(3);
			break;
		}
	}

	/**
	 * Indexes 0 to 3 select home, category, cart and mine; any other value just hides every tab.
	 * The chosen fragment is added on first use and only shown after that.
	 */
	private void setSelection(int fragmentNum) {
		FragmentTransaction transaction = fm.beginTransaction();
		// 先隐藏全部fragment，再添加或显示所选的那个
		hideAllFragments(transaction);
		switch (fragmentNum) {

		case 0:
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				transaction.add(R.id.fl_container, homeFragment);
			} else {
				transaction.show(homeFragment);
			}
		    
			break;

		case 1:
			if (categoryFragment == null) {
				categoryFragment = new CategoryFragment();
				transaction.add(R.id.fl_container, categoryFragment);
			} else {
				transaction.show(categoryFragment);
			}
			break;

		case 2:
			if (cartFragment == null) {
				cartFragment = new CartFragment();
				transaction.add(R.id.fl_container, cartFragment);
			} else {
				transaction.show(cartFragment);
			}
			break;
			
		case 3:
			if (mineFragment == null) {
				mineFragment = new MineFragment();
				transaction.add(R.id.fl_container, mineFragment);
			} else {
				transaction.show(mineFragment);
			}
			break;
		}
		transaction.commit();
	}

	/**
	 * Null checks skip tabs never opened. Hiding all of them before showing one keeps a single
	 * fragment visible.
	 */
	private void hideAllFragments(FragmentTransaction transaction) {
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (categoryFragment != null) {
			transaction.hide(categoryFragment);
		}
		if (cartFragment != null) {
			transaction.hide(cartFragment);
		}
		if (mineFragment != null) {
			transaction.hide(mineFragment);
		}
	}

	/**
	 * Stores an attached fragment only when its field is still null, so a restored fragment is
	 * reused rather than a duplicate being added. The else-if chain fills at most one field per
	 * call.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (homeFragment == null && fragment instanceof HomeFragment) {
			homeFragment = (HomeFragment) fragment;
		} else if (categoryFragment == null
				&& fragment instanceof CategoryFragment) {
			categoryFragment = (CategoryFragment) fragment;
		} else if (cartFragment == null
				&& fragment instanceof CartFragment) {
			cartFragment = (CartFragment) fragment;
		} else if (mineFragment == null && fragment instanceof MineFragment) {
			mineFragment = (MineFragment) fragment;
		} 
	}

	/**
	 * Back is always consumed. A press 3000 ms or more after the last hint shows the hint and
	 * restarts the window; a press within it, say 1200 ms later, finishes the activity. Other keys
	 * get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 if (System.currentTimeMillis() - currentTime>= 3000) {
				 Toast.makeText(MainActivity.this, "再按下返回键退出程序", Toast.LENGTH_LONG).show();
				 currentTime = System.currentTimeMillis();
			 } else {
				 finish();
			 }
			 return true;
		 }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
