/*
 * Shows a paged list of ShareBouns records for a date range, along with frozen and total bonus
 * amounts passed in by the launching Intent. pageNumber, pageSize and the date range are shared by
 * the pull-to-refresh listeners, the calendar result and initData. A header pull or a new date
 * range resets to page 1 and clears the list, a footer pull moves to the next page, and initData
 * appends whichever page the fields point at. The empty-state image and text depend on
 * MyApplication.isSign, and the default range runs from one year back to today.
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
import com.welteria.healthLife.MyApplication;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.DiscountDetailAdapter;
import com.welteria.healthLife.model.ShareBouns;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.view.PullToRefreshView;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DiscountDetailActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back, iv_calendar, iv_no_data_img;
    private LinearLayout layout_empty_data;
    private TextView tv_time, tv_frozenSigningBonus, tv_totalSigningBonus;
    private TextView tv_no_data_tip;
    private ListView listView;
    private DiscountDetailAdapter adapter;
    private PullToRefreshView ptrv;
    private View footerView;
    /**
     * Read from an Intent extra, defaulting to 0 when the caller leaves it out, and shown with two
     * decimals.
     */
    private float frozenSigningBonus;
    private float totalSigningBonus;
    private List<ShareBouns> shareBouns = new ArrayList<>();
    private String beginDate = "";
    private String endDate = "";
    /**
     * 1-based page index sent to the server; it is incremented before a footer load and rolled
     * back when that load fails.
     */
    private int pageNumber = 1;
    /**
     * Rows per request; a page shorter than this does not stop further footer loads, because only
     * an empty page adds the end footer.
     */
    private int pageSize = 20;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dicount_detail);
        Intent intent = getIntent();
        frozenSigningBonus = intent.getFloatExtra("frozenSigningBonus", 0);
        totalSigningBonus = intent.getFloatExtra("totalSigningBonus", 0);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_frozenSigningBonus = (TextView) findViewById(R.id.tv_frozenSigningBonus);
        tv_totalSigningBonus = (TextView) findViewById(R.id.tv_totalSigningBonus);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_calendar = (ImageView) findViewById(R.id.iv_calendar);
        listView = (ListView) findViewById(R.id.listView);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);
        iv_no_data_img = (ImageView) findViewById(R.id.iv_no_data_img);
        tv_no_data_tip = (TextView) findViewById(R.id.tv_no_data_tip);
        ptrv = (PullToRefreshView)findViewById(R.id.ptrv);
        // Footer that marks the end of the data; it is inflated once here and added or removed by
        // initData depending on whether the latest page was empty.
        footerView = View.inflate(this, R.layout.foot_load_all, null);

        // The empty-state content is chosen once, at creation, so a later change to isSign is not
        // reflected on this screen.
        if (MyApplication.isSign) {
            iv_no_data_img.setImageResource(R.drawable.ic_empty_data);
            tv_no_data_tip.setText("暂无数据");
        } else {
            iv_no_data_img.setImageResource(R.drawable.ic_my_share_empty);
            tv_no_data_tip.setText("您还不是签约会员哦~");
        }

        tv_frozenSigningBonus.setText(CommonUtils.getTwoDecimal(frozenSigningBonus));
        tv_totalSigningBonus.setText(CommonUtils.getTwoDecimal(totalSigningBonus));

        //初始化日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar Ca = Calendar.getInstance();
        Date endDateDate = Ca.getTime();
        endDate=sdf.format(endDateDate);
        Calendar beginDateCa = Calendar.getInstance();
        // One-year window; Calendar clamps the day, so subtracting a year from February 29 lands
        // on February 28.
        beginDateCa.add(Calendar.YEAR,-1);
        Date beginDateDate = beginDateCa.getTime();
        beginDate=sdf.format(beginDateDate);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd");
        tv_time.setText(sdf1.format(beginDateCa.getTime())+" 至 " + sdf1.format(Ca.getTime()));

        adapter = new DiscountDetailAdapter(DiscountDetailActivity.this, shareBouns);
        listView.setAdapter(adapter);

        ptrv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Restart from the first page; clearing before the request stops page 1 from being
                // appended a second time on top of the old rows.
                pageNumber = 1;
                shareBouns.clear();
                adapter.notifyDataSetChanged();
                initData();
            }
        });

        ptrv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Advance first so initData requests the next page; onError steps back so the same
                // page is requested again on the next pull.
                pageNumber++;
                initData();
            }
        });

        iv_back.setOnClickListener(this);
        iv_calendar.setOnClickListener(this);

        initData();
    }

    /**
     * Appends one page to shareBouns without clearing it, so callers starting over must reset
     * pageNumber and clear the list themselves, as the header listener and onActivityResult do.
     */
    private void initData() {
        String url = "http://www.service.example/app/member/member/expandLog";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("startDate",beginDate);
        params.addQueryStringParameter("endDate",endDate);
        params.addQueryStringParameter("pageNumber",pageNumber+"");
        params.addQueryStringParameter("pageSize",pageSize+"");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if ("success".equals(object.getString("type"))) {
                        JSONObject t = object.getJSONObject("t");
                        JSONObject page = t.getJSONObject("page");
                        String content = page.getString("content");
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<ShareBouns>>() {}.getType();
                        List<ShareBouns> shareBounses = gson.fromJson(content, type);
                        // A null or empty page means no more rows, so the end footer is added; the
                        // count check keeps it from being added twice. A non-empty page removes
                        // it, for example after a header refresh.
                        if(shareBounses == null || shareBounses.size() == 0){
                            if(listView.getFooterViewsCount()==0){
                                listView.addFooterView(footerView);
                            }
                        }else{
                            if(listView.getFooterViewsCount()>0){
                                listView.removeFooterView(footerView);
                            }
                        }
                        // Gson returns null when content is JSON null, so the list only grows when
                        // a real page came back.
                        if (shareBounses != null) {
                            shareBouns.addAll(shareBounses);
                        }
                        adapter.notifyDataSetChanged();

                        // Visibility is judged from the accumulated list, so an empty later page
                        // keeps earlier rows on screen.
                        if(shareBouns.size() > 0){
                            layout_empty_data.setVisibility(View.GONE);
                        }else{
                            layout_empty_data.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both indicators are stopped after every response, including non-success types
                // and parse errors, because either kind of pull may be the one in progress.
                ptrv.onHeaderRefreshComplete();
                ptrv.onFooterRefreshComplete();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Undoes the footer increment so pageNumber again points at the last page that
                // loaded; a failed page-1 request leaves it at 1.
                if (pageNumber > 1) {
                    pageNumber--;
                }
                ptrv.onHeaderRefreshComplete();
                ptrv.onFooterRefreshComplete();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_calendar:
                Intent intent = new Intent(this, SelectDateYMDActivity.class);
                intent.putExtra("beginDate", beginDate);
                intent.putExtra("endDate", endDate);
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the picker is cancelled, the range, paging and list stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                beginDate=data.getStringExtra("beginDate");
                endDate=data.getStringExtra("endDate");
                // A parse failure only skips the label update; the new strings are still used as
                // query parameters.
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date beginDateD = sdf.parse(beginDate);
                    Date endDateD = sdf.parse(endDate);
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd");
                    tv_time.setText(sdf1.format(beginDateD) + " 至 " + sdf1.format(endDateD));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A new range restarts paging the same way a header refresh does, so pages from
                // the old range are not mixed in.
                pageNumber = 1;
                shareBouns.clear();
                adapter.notifyDataSetChanged();
                initData();
            }
        }
    }
}
