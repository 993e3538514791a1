/*
 * Lists the user's bonus records from a paged server endpoint within a date range, and shows the
 * total bonus handed over by the starting screen. The range starts as the year ending today.
 * shareBouns is shared by the adapter and initData: a pull-down resets to page 1 and clears the
 * list, a pull-up advances pageNumber and appends, and a new range from the date screen resets and
 * reloads. initData sends the range and page at 20 rows per page and parses type, t, page and
 * content into ShareBouns objects. It adds a "loaded all" footer when a page comes back empty and
 * shows the empty-state layout when nothing is held. The invitation button sends the user either
 * to finish their profile or to the invitation screen.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.welteria.healthLife.utils.CompleteInfoUtil;
import com.welteria.healthLife.utils.SharedPreferenceUtils;
import com.welteria.healthLife.view.PullToRefreshView;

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

public class ShareBounsActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back, iv_calendar, iv_no_data_img;
    private TextView tv_totalSigningBonus, tv_invitation;
    private TextView tv_time, tv_no_data_tip;
    private ListView listView;
    private List<ShareBouns> shareBouns = new ArrayList<>();
    private DiscountDetailAdapter adapter;
    private PullToRefreshView ptrv;
    private View footerView;
    /**
     * Both dates are kept in yyyy-MM-dd form because they go into the query string and to the date
     * picker as they are; onCreate and onActivityResult are the only writers.
     */
    private String beginDate = "", endDate = "";
    private LinearLayout layout_empty_data;
    /**
     * One-based page index sent with each request; pull-down and a new date range set it back to
     * 1, pull-up raises it, and a failed pull-up lowers it again.
     */
    private int pageNumber = 1;
    /**
     * Read once from the starting intent and displayed only; it is not recomputed from the loaded
     * records, so it does not change when the date range changes.
     */
    private float totalSigningBonus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_bouns);
        // Falls back to 0 when the caller passed no extra, so the header shows zero rather than
        // failing.
        totalSigningBonus = getIntent().getFloatExtra("totalSigningBonus", 0);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_totalSigningBonus = (TextView) findViewById(R.id.tv_totalSigningBonus);
        tv_invitation = (TextView) findViewById(R.id.tv_invitation);

        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_calendar = (ImageView) findViewById(R.id.iv_calendar);
        listView = (ListView) findViewById(R.id.listView);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);
        iv_no_data_img = (ImageView) findViewById(R.id.iv_no_data_img);
        tv_no_data_tip = (TextView) findViewById(R.id.tv_no_data_tip);

        ptrv = (PullToRefreshView) findViewById(R.id.ptrv);
        footerView = View.inflate(this, R.layout.foot_load_all, null);

        // The empty-state picture and text are chosen once from the global signed-member flag.
        // Signed members see a plain no-data message, while others see a prompt saying they are
        // not signed members yet.
        if (MyApplication.isSign) {
            iv_no_data_img.setImageResource(R.drawable.ic_empty_data);
            tv_no_data_tip.setText("暂无数据");
        } else {
            iv_no_data_img.setImageResource(R.drawable.ic_my_share_empty);
            tv_no_data_tip.setText("您还不是签约会员哦~");
        }

        tv_totalSigningBonus.setText(CommonUtils.getTwoDecimal(totalSigningBonus));

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal_end = Calendar.getInstance();
        // End of the default range is today; the begin below is the same calendar day one year
        // earlier, and Calendar.add moves a leap-day start to the last day of February.
        endDate = simpleDateFormat.format(cal_end.getTime());
        Calendar cal_beg = Calendar.getInstance();
        cal_beg.add(Calendar.YEAR, -1);
        beginDate = simpleDateFormat.format(cal_beg.getTime());
        SimpleDateFormat simpleDateFormatBeg = new SimpleDateFormat("yyyy.MM.dd");
        // The label uses dotted dates joined by the range separator for display, while the server
        // keeps receiving the dashed strings built above.
        tv_time.setText(simpleDateFormatBeg.format(cal_beg.getTime()) + " 至 " + simpleDateFormatBeg.format(cal_end.getTime()));

        // The adapter is given the shareBouns list itself, and every reload mutates that same list
        // and then calls notifyDataSetChanged; reassigning the field instead would leave the
        // adapter showing the old list.
        adapter = new DiscountDetailAdapter(this, shareBouns);
        listView.setAdapter(adapter);

        //头部监听事件
        ptrv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // The list is cleared and redrawn before the request, so old rows disappear even
                // if the reload then fails.
                pageNumber = 1;
                shareBouns.clear();
                adapter.notifyDataSetChanged();
                initData();
            }
        });

        //底部监听事件
        ptrv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The page is advanced before the request is sent; onError steps it back when the
                // request fails, so the same page is tried again on the next pull-up.
                pageNumber++;
                initData();
            }
        });

        iv_back.setOnClickListener(this);
        tv_invitation.setOnClickListener(this);
        iv_calendar.setOnClickListener(this);

        initData();
    }

    private void initData() {
        RequestParams params = new RequestParams("http://www.app-host.example/app/member/member/expandLog");
        params.addQueryStringParameter("startDate", beginDate);
        params.addQueryStringParameter("endDate", endDate);
        params.addQueryStringParameter("pageNumber", pageNumber + "");
        params.addQueryStringParameter("pageSize", "20");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a "success" type appends rows. Any other type leaves the list and empty
                    // state untouched, but the refresh indicators below are still stopped. A
                    // missing key throws JSONException, which is caught.
                    String type = jsonObject.getString("type");
                    if ("success".equals(type)) {
                        JSONObject tObject = jsonObject.getJSONObject("t");
                        JSONObject pageObject = tObject.getJSONObject("page");
                        // The content array is read back as raw JSON text and given to Gson with a
                        // TypeToken, because org.json cannot map entries onto ShareBouns objects.
                        String contentObject = pageObject.getString("content");
                        Gson gson = new Gson();
                        List<ShareBouns> list = gson.fromJson(contentObject, new TypeToken<List<ShareBouns>>() {
                        }.getType());
                        // An empty page is taken as the end of the data, and the footer is added
                        // at most once because of the count check. A later non-empty page, for
                        // example after a pull-down, removes it again.
                        if (list == null || list.size() == 0) {
                            if (listView.getFooterViewsCount() == 0) {
                                listView.addFooterView(footerView);
                            }
                        } else {
                            if (listView.getFooterViewsCount() > 0) {
                                listView.removeFooterView(footerView);
                            }
                        }
                        // Gson can yield null for a null or blank content value, so only a real
                        // list is appended.
                        if (list != null) {
                            shareBouns.addAll(list);
                        }

                        adapter.notifyDataSetChanged();

                        // The empty-state check uses everything loaded so far, not just this page:
                        // with 40 rows held and page 3 empty, the list stays visible and only the
                        // footer appears.
                        if (shareBouns.size() > 0) {
                            layout_empty_data.setVisibility(View.GONE);
                        } else {
                            layout_empty_data.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both indicators are stopped whichever gesture started the load, and this also
                // runs after a JSON error, so the spinner never stays stuck.
                ptrv.onHeaderRefreshComplete();
                ptrv.onFooterRefreshComplete();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Page 1 is never lowered; for example, a failed pull-up from page 2 to 3 returns
                // pageNumber to 2, while a failed pull-down stays on 1 with an empty list.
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
                // The current range is passed along so the picker can start from it; request code
                // 100 is what onActivityResult matches to take the new range back.
                Intent intent_select_ymd = new Intent(this, SelectDateYMDActivity.class);
                intent_select_ymd.putExtra("beginDate", beginDate);
                intent_select_ymd.putExtra("endDate", endDate);
                startActivityForResult(intent_select_ymd, 100);
                break;
            case R.id.tv_invitation: {
                // A missing stored ID card number, read with an empty-string default, sends the
                // user to complete their profile first. Otherwise the invitation screen opens only
                // when both the global invitation code and its URL are set; if either is empty,
                // the tap does nothing.
                if (TextUtils.isEmpty((String) SharedPreferenceUtils.get(this, "idcard", ""))) {
                    CompleteInfoUtil.goCompleteInfo(ShareBounsActivity.this);
                } else if (!TextUtils.isEmpty(MyApplication.code) && !TextUtils.isEmpty(MyApplication.codeUrl)) {
                    Intent shareIntent = new Intent(this, MyInvitationActivity.class);
                    shareIntent.putExtra("code", MyApplication.code);
                    shareIntent.putExtra("codeUrl", MyApplication.codeUrl);
                    startActivity(shareIntent);
                }
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the date screen (RESULT_OK with request code 100) changes
        // the range; a cancelled picker leaves range, label and list as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                beginDate = data.getStringExtra("beginDate");
                endDate = data.getStringExtra("endDate");
                // The strings are parsed only to reformat the label. If parsing fails, the label
                // keeps its old text, but the new strings are still used for the request below.
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date dateBegin = simpleDateFormat.parse(beginDate);
                    Date dateEnd = simpleDateFormat.parse(endDate);
                    SimpleDateFormat simpleDateFormatYMD = new SimpleDateFormat("yyyy.MM.dd");
                    tv_time.setText(simpleDateFormatYMD.format(dateBegin) + " 至 " + simpleDateFormatYMD.format(dateEnd));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // A new range starts a fresh listing: page 1, an emptied list, and a reload with
                // the new dates.
                pageNumber = 1;
                shareBouns.clear();
                adapter.notifyDataSetChanged();
                initData();
            }
        }
    }
}
