/*
 * Shows a list of ContFeed records under two totals that the launching screen passes in. onCreate
 * reads sumPoint and totalCapital from the Intent, displays them, binds the adapter to contFeeds
 * and calls initData once. initData fetches a single response and appends its records. There is no
 * paging or refresh, so the list loads once each time the activity is created.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.ContFeedAdapter;
import com.welteria.healthLife.model.ContFeed;
import com.welteria.healthLife.utils.CommonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ContFeedActivity extends Activity {

	private List<ContFeed> contFeeds = new ArrayList<>();
	
	private ContFeedAdapter adapter;
	private ImageView iv_back;
	private ListView listView;
	private TextView tv_sumPoint;
	private TextView tv_totalCapital;
	private LinearLayout layout_empty_data;

	/**
	 * Read from the Intent extras "sumPoint" and "totalCapital". Each falls back to 0 when its
	 * extra is absent, so a missing value shows as a zero total.
	 */
	private float sumPoint;
	private float totalCapital;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cont_feed);
		
		Intent intent = getIntent();
		sumPoint = intent.getFloatExtra("sumPoint", 0);
		totalCapital = intent.getFloatExtra("totalCapital", 0);
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_sumPoint = (TextView) findViewById(R.id.tv_sumPoint);
		tv_totalCapital = (TextView) findViewById(R.id.tv_totalCapital);
		listView = (ListView) findViewById(R.id.listView);
		layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);
		
		// Both totals go through CommonUtils.getTwoDecimal before display. They come only from the
		// Intent, and the request never updates them.
		tv_sumPoint.setText(CommonUtils.getTwoDecimal(sumPoint));
		tv_totalCapital.setText(CommonUtils.getTwoDecimal(totalCapital));
		
		adapter = new ContFeedAdapter(this, contFeeds);
		listView.setAdapter(adapter);
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initData();
	}

	private void initData() {
		// No page parameter is sent, so this one response supplies every row the screen shows.
		RequestParams params = new RequestParams("https://www.service.example/app/member/huikui");
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Log.i("info", result);
				try {
					JSONObject object = new JSONObject(result);
					
					if ("success".equals(object.getString("type"))) {
						JSONObject object2 = object.getJSONObject("t");
						
						// The records sit at t.page.content, and Gson deserializes them into
						// ContFeed objects. A null result, such as JSON null content, is skipped
						// instead of being added.
						String content = object2.getJSONObject("page").getString("content");
						Gson gson = new Gson();
						Type type = new TypeToken<List<ContFeed>>() {}.getType();
						List<ContFeed> parsed = gson.fromJson(content, type);
						if (parsed != null) {
							contFeeds.addAll(parsed);
						}
						adapter.notifyDataSetChanged();
						
						// If the reply's type is not "success" or a JSONException is thrown, this
						// visibility step is never reached and the layout stays as it was.
						if (contFeeds.size() > 0) {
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
				// On a network error, the empty-data layout appears only if no rows are already
				// showing.
				if (contFeeds.size() == 0) {
					layout_empty_data.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onCancelled(CancelledException cex) {}
		});
	}
}
