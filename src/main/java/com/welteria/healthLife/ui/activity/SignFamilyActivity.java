/*
 * Lists the friends the user has invited or signed up, paged from the server within a date range,
 * and shows a signer count passed in by the starting screen. The range starts as the year ending
 * today. friendDetails is shared by the adapter and initData: a pull-down resets to page 1 and
 * clears the list, a pull-up advances pageNumber and appends, and a date range confirmed in the
 * date screen resets and reloads. Each response is read through type, t, page and content into
 * FriendDetail objects. An empty page adds a "loaded all" footer, and an empty total shows the
 * empty-state layout. The invitation button leads either to completing the profile or to the
 * invitation screen.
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
import com.welteria.healthLife.adapter.SignFamilyAdapter;
import com.welteria.healthLife.model.FriendDetail;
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

public class SignFamilyActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back, iv_calendar, iv_no_data_img;
    private TextView tv_signerSize, tv_invitation;
    private TextView tv_time, tv_no_data_tip;
    private ListView listView;
    private List<FriendDetail> friendDetails = new ArrayList<>();
    private SignFamilyAdapter adapter;
    private PullToRefreshView ptrv;
    private View footerView;
    /**
     * These starting values are overwritten in onCreate before the first request is made, so
     * requests start from the year ending today; afterwards they hold whatever dashed dates the
     * picker returned.
     */
    private String beginDate = "2018-09-29", endDate = "2018-10-29";
    private LinearLayout layout_empty_data;
    /**
     * One-based page index, reset to 1 on pull-down or a new range, raised on pull-up and lowered
     * when a pull-up fails.
     */
    private int pageNumber = 1;
    /**
     * Taken as text from the starting intent and shown unchanged; it is not derived from the list,
     * so it stays the same when the range or page changes.
     */
    private String signerSize;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_family);
        signerSize = getIntent().getStringExtra("signerSize");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_signerSize = (TextView) findViewById(R.id.tv_signerSize);
        tv_invitation = (TextView) findViewById(R.id.tv_invitation);

        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_calendar = (ImageView) findViewById(R.id.iv_calendar);
        listView = (ListView) findViewById(R.id.listView);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);
        iv_no_data_img = (ImageView) findViewById(R.id.iv_no_data_img);
        tv_no_data_tip = (TextView) findViewById(R.id.tv_no_data_tip);

        ptrv = (PullToRefreshView) findViewById(R.id.ptrv);
        footerView = View.inflate(this, R.layout.foot_load_all, null);

        // The empty-state picture and message are chosen once from the global signed-member flag.
        // Signed members get a plain no-data message, and others a note that they are not signed
        // members.
        if (MyApplication.isSign) {
            iv_no_data_img.setImageResource(R.drawable.ic_empty_data);
            tv_no_data_tip.setText("暂无数据");
        } else {
            iv_no_data_img.setImageResource(R.drawable.ic_my_share_empty);
            tv_no_data_tip.setText("您还不是签约会员哦~");
        }

        tv_signerSize.setText(signerSize);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal_end = Calendar.getInstance();
        // The default range ends today and begins on the same calendar day a year earlier;
        // Calendar.add turns a leap-day start into the last day of February.
        endDate = simpleDateFormat.format(cal_end.getTime());
        Calendar cal_beg = Calendar.getInstance();
        cal_beg.add(Calendar.YEAR, -1);
        beginDate = simpleDateFormat.format(cal_beg.getTime());
        SimpleDateFormat simpleDateFormatBeg = new SimpleDateFormat("yyyy.MM.dd");
        // The label shows dotted dates joined by the range separator, while requests use the
        // dashed strings stored in the fields.
        tv_time.setText(simpleDateFormatBeg.format(cal_beg.getTime()) + " 至 " + simpleDateFormatBeg.format(cal_end.getTime()));

        // The adapter receives the friendDetails list itself, and all loads change that same list
        // before calling notifyDataSetChanged, so the field must not be reassigned.
        adapter = new SignFamilyAdapter(this, friendDetails);
        listView.setAdapter(adapter);

        //头部监听事件
        ptrv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // The rows are cleared and redrawn before reloading, so a failed refresh ends with
                // an empty list rather than stale rows.
                pageNumber = 1;
                friendDetails.clear();
                adapter.notifyDataSetChanged();
                initData();
            }
        });

        //底部监听事件
        ptrv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // pageNumber moves ahead before the request; onError moves it back when that
                // request fails.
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
        RequestParams params = new RequestParams("https://www.app-host.example/app/member/member/invitationList");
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
                    // Rows are appended only when type is "success". Other types still fall
                    // through to stopping the refresh indicators, and a missing key raises a
                    // JSONException that is caught below.
                    String type = jsonObject.getString("type");
                    if ("success".equals(type)) {
                        JSONObject tObject = jsonObject.getJSONObject("t");
                        JSONObject pageObject = tObject.getJSONObject("page");
                        // The content array is taken as raw JSON text so Gson can map it onto
                        // FriendDetail objects through the TypeToken.
                        String contentObject = pageObject.getString("content");
                        Gson gson = new Gson();
                        List<FriendDetail> list = gson.fromJson(contentObject, new TypeToken<List<FriendDetail>>() {
                        }.getType());
                        // An empty page marks the end of the data and adds the footer once,
                        // guarded by the footer count. A non-empty page takes the footer off, so
                        // it disappears again after a pull-down that returns rows.
                        if (list == null || list.size() == 0) {
                            if (listView.getFooterViewsCount() == 0) {
                                listView.addFooterView(footerView);
                            }
                        } else {
                            if (listView.getFooterViewsCount() > 0) {
                                listView.removeFooterView(footerView);
                            }
                        }
                        // Gson may return null for a null or blank content value, in which case
                        // nothing is appended.
                        if (list != null) {
                            friendDetails.addAll(list);
                        }

                        adapter.notifyDataSetChanged();

                        // The visibility decision looks at all rows held, not just the latest
                        // page: with 20 rows loaded and page 2 empty, the list stays and only the
                        // footer is added.
                        if (friendDetails.size() > 0) {
                            layout_empty_data.setVisibility(View.GONE);
                        } else {
                            layout_empty_data.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both refresh indicators are completed regardless of which gesture triggered the
                // load, including after a JSON parse error.
                ptrv.onHeaderRefreshComplete();
                ptrv.onFooterRefreshComplete();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The failure is logged with its throwable, and the list keeps whatever rows it
                // already had.
                Log.e("info", "invitationList failed", ex);
                // A failed footer pull goes back so the same page is requested next time.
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
                // The current range is handed to the date screen so it opens on it; the result
                // comes back to onActivityResult under request code 100.
                Intent intent_select_ymd = new Intent(this, SelectDateYMDActivity.class);
                intent_select_ymd.putExtra("beginDate", beginDate);
                intent_select_ymd.putExtra("endDate", endDate);
                startActivityForResult(intent_select_ymd, 100);
                break;
            case R.id.tv_invitation: {
                // An empty stored ID card number, read with an empty-string default, sends the
                // user to complete their profile. Otherwise the invitation screen needs both the
                // global invitation code and URL to be set; if either is empty, the tap has no
                // effect.
                if (TextUtils.isEmpty((String) SharedPreferenceUtils.get(this, "idcard", ""))) {
                    CompleteInfoUtil.goCompleteInfo(SignFamilyActivity.this);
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
        // Only RESULT_OK for request 100 applies the picked dates, so backing out of the picker
        // keeps the current range and rows.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                beginDate = data.getStringExtra("beginDate");
                endDate = data.getStringExtra("endDate");
                // Parsing here only feeds the label. If it fails, the label keeps its previous
                // range, but the request still uses the returned strings.
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date dateBegin = simpleDateFormat.parse(beginDate);
                    Date dateEnd = simpleDateFormat.parse(endDate);
                    SimpleDateFormat simpleDateFormatYMD = new SimpleDateFormat("yyyy.MM.dd");
                    tv_time.setText(simpleDateFormatYMD.format(dateBegin) + " 至 " + simpleDateFormatYMD.format(dateEnd));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // A new range means a fresh listing: page 1, an emptied list, then a reload with
                // the new dates.
                pageNumber = 1;
                friendDetails.clear();
                adapter.notifyDataSetChanged();
                initData();
            }
        }
    }
}
