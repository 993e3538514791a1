/*
 * Lists Contribute records and offers a bottom sheet that describes them. onCreate binds the
 * adapter to contributes, sends both clicks to the activity's own onClick and calls initData.
 * initData fetches page 1 once and appends its records, and the header total is taken from the
 * first record returned. showDescDialog builds a new full-width dialog each time the description
 * row is tapped.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.ContributeAdapter;
import com.welteria.healthLife.model.Contribute;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ContributeActivity extends Activity implements View.OnClickListener {

	private List<Contribute> contributes = new ArrayList<>();
	private ContributeAdapter adapter;

	private ImageView iv_back;
	private LinearLayout layout_desc;
	private ListView listView;
	private TextView tv_total;
	private LinearLayout layout_empty_data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contribute);
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_total = (TextView) findViewById(R.id.tv_total);
		layout_desc = (LinearLayout) findViewById(R.id.layout_desc);
		layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);
		
		listView = (ListView) findViewById(R.id.listView);
		adapter = new ContributeAdapter(this, contributes);
		listView.setAdapter(adapter);
		
		// The back arrow and the description row share onClick, which tells them apart by view id.
		iv_back.setOnClickListener(this);
		layout_desc.setOnClickListener(this);
		initData();
	}

	private void initData() {
		RequestParams params = new RequestParams("https://www.service.example/app/member/Xpoint");
		// Only page 1 is ever requested, and this screen has no way to load further pages.
		params.addQueryStringParameter("pageNumber", "1");
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Log.i("info", result);
				try {
					JSONObject object = new JSONObject(result);
					
					if ("success".equals(object.getString("type"))) {
						JSONObject object2 = object.getJSONObject("t");
						
						// t.page.content holds the records, which Gson turns into Contribute
						// objects. A null result is not added.
						String content = object2.getJSONObject("page").getString("content");
						Gson gson = new Gson();
						Type type = new TypeToken<List<Contribute>>() {}.getType();
						List<Contribute> list = gson.fromJson(content, type);
						if (list != null) {
							contributes.addAll(list);
						}
						adapter.notifyDataSetChanged();
						
						if (contributes.size() > 0) {
							// The total comes from the first record's getTotalPointOneDay. With no
							// records, the empty layout shows and the total keeps its layout text.
							tv_total.setText(contributes.get(0).getTotalPointOneDay());
							layout_empty_data.setVisibility(View.GONE);
						} else {
							layout_empty_data.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinished() {}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// As in the success path, the empty-data layout is shown only when the list has no
				// rows.
				if (contributes.size() == 0) {
					layout_empty_data.setVisibility(View.VISIBLE);
				}
			}
			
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
		
		case R.id.layout_desc:
			showDescDialog();
			break;
		
		default:
			break;
		}
	}
	
	private void showDescDialog() {
		// The view is inflated without a parent, and its minimum width is set to the full display
		// width so the sheet stretches across the screen.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_contribute_desc, null);
		//获取屏幕宽度
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		
		view.setMinimumWidth(screenWidth);
		
		//定义dialog并设置主题
		Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// Gravity LEFT|BOTTOM with x and y at 0 places the window against the bottom-left corner.
		// Together with the full width, this makes it lie along the bottom edge.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.y = 0;
		window.setAttributes(params);
		// A new Dialog is built on every tap, and none is kept in a field.
		dialog.show();
	}
	
}
