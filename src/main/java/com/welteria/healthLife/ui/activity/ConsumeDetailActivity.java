/*
 * Shows consumption records as a paged list with pull-to-refresh. onCreate wires the views and
 * both pull gestures, then calls initData. initData requests the page held in pageNumber and
 * appends the parsed records to consumeDetails, which is the list the adapter reads. A header pull
 * resets to page 1 and empties the list first. A footer pull moves to the next page, and a failed
 * request moves it back.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.ConsumeDetailAdapter;
import com.welteria.healthLife.model.ConsumeDetail;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.view.PullToRefreshView;
import com.welteria.healthLife.view.ToastDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 消费真魄明细界面
 *
 */
public class ConsumeDetailActivity extends Activity {

	/**
	 * The adapter reads this list, and the code clears it and appends to it in place, so
	 * notifyDataSetChanged must follow every change.
	 */
	private List<ConsumeDetail> consumeDetails = new ArrayList<>();
	
	private ConsumeDetailAdapter adapter;
	private ListView listView;
	private ImageView iv_back;
	private TextView tv_total;
	private PullToRefreshView ptrv;
	private LinearLayout layout_empty_data;
	
	/**
	 * Holds the page to request next. It starts at 1, goes up with each footer pull, is reset by a
	 * header pull and is lowered again on failure.
	 */
	private int pageNumber = 1;
	/**
	 * This "all loaded" footer is added when a page comes back empty and removed when a page
	 * brings records.
	 */
	private View footerView;
	
	private ToastDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume_detail);

		dialog = new ToastDialog(this);
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_total = (TextView) findViewById(R.id.tv_total);
		ptrv = (PullToRefreshView) findViewById(R.id.ptrv);
		layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);
		listView = (ListView) findViewById(R.id.listView);
		footerView = View.inflate(this, R.layout.foot_load_all, null);
		
		adapter = new ConsumeDetailAdapter(this, consumeDetails);
		listView.setAdapter(adapter);
		
		ptrv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Clearing and notifying before the request makes the old rows disappear at once,
				// and it means the fresh page 1 is appended to an empty list instead of being
				// duplicated.
				pageNumber = 1;
				consumeDetails.clear();
				adapter.notifyDataSetChanged();
				initData();
			}
		});

		ptrv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The page is raised before the request, and onError lowers it if the request
				// fails. For example, if page 3 fails, pageNumber goes back to 2, so the next pull
				// asks for page 3 again.
				pageNumber++;
				initData();
			}
		});
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		
		// The dialog is shown only for the first load. onSuccess and onError dismiss it.
		dialog.show();
		initData();
	}

	private void initData() {
		RequestParams params2 = new RequestParams("https://www.service.example/app/member/Xorder");
		params2.addQueryStringParameter("pageNumber", "" + pageNumber);
		x.http().get(params2, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Log.i("info", result);
				try {
					JSONObject object = new JSONObject(result);
					
					if ("success".equals(object.getString("type"))) {
						// The records are read from t.payRefundMerge.content as JSON array text,
						// and Gson turns that text into ConsumeDetail objects.
						JSONObject object2 = object.getJSONObject("t");
						//拿到content内容
						String content = object2.getJSONObject("payRefundMerge").getString("content");
						
						Gson gson = new Gson();
						Type type = new TypeToken<List<ConsumeDetail>>() {}.getType();
						
						List<ConsumeDetail> list = gson.fromJson(content, type);
						// An empty or null page means there is nothing further, so the end footer
						// appears, and the count check stops it being added twice. A page with
						// records removes the footer so later pulls can carry on.
						if (list == null || list.size() == 0) {
							if (listView.getFooterViewsCount() == 0) {
								listView.addFooterView(footerView);
							}
						} else {
							if (listView.getFooterViewsCount() > 0) {
								listView.removeFooterView(footerView);
							}
						}
						
						if (list != null) {
							consumeDetails.addAll(list);
						}
						adapter.notifyDataSetChanged();
						// The total is the first record's getTotalPointOneDay passed through
						// CommonUtils.getTwoDecimal. With no records, the empty-data layout
						// appears and the total keeps its earlier text.
						if (consumeDetails.size() > 0) {
							tv_total.setText(CommonUtils.getTwoDecimal(consumeDetails.get(0).getTotalPointOneDay()));
							layout_empty_data.setVisibility(View.GONE);
						} else {
							layout_empty_data.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Both indicators are completed whichever gesture started the load, including
				// after a JSON error. onError below ends both of them as well.
				ptrv.onHeaderRefreshComplete();
				ptrv.onFooterRefreshComplete();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onFinished() {}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Only later pages are rolled back, so a failed header refresh stays on page 1.
				if (pageNumber > 1) {
					pageNumber--;
				}
				ptrv.onHeaderRefreshComplete();
				ptrv.onFooterRefreshComplete();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {}
		});
	}
	
}
