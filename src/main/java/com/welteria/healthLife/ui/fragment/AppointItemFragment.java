package com.welteria.healthLife.ui.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.model.AppointDate;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.utils.IdCardUtil;
import com.welteria.healthLife.view.ToastDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 预约项目
 */
public class AppointItemFragment extends Fragment {
    private LinearLayout layout_empty_data;
    private ListView listView;
    private List<Examination> examinations = new ArrayList<>();
    private ItemAdapter adapter;
    private ToastDialog dialog;

    private List<AppointDate> appointDates = new ArrayList<>();
    private DateAdapter dateAdapter;
    private int year, month;
    private int checkPos = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appoint_item, null);
        dialog = new ToastDialog(getActivity());
        layout_empty_data = (LinearLayout) view.findViewById(R.id.layout_empty_data);
        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        dialog.show();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        initData();
    }

    private void initData() {
        RequestParams params = new RequestParams("http://www.shop.example/app/member/appointment/examination");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        String t = jsonObject.getString("t");
                        examinations.clear();
                        if (!"null".equals(t)) {
                            Gson gson = new Gson();
                            TypeToken<List<Examination>> typeToken = new TypeToken<List<Examination>>() {};
                            examinations.addAll((List<Examination>) gson.fromJson(t, typeToken.getType()));
                        }
                        adapter.notifyDataSetChanged();
                    }
                    if (examinations.size() > 0) {
                        layout_empty_data.setVisibility(View.GONE);
                    } else {
                        layout_empty_data.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 预约弹框：填写体检人、身份证号并选择日期
     */
    private void showAppoint(final Examination examination) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_appoint, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        final EditText et_name = (EditText) view.findViewById(R.id.et_name);
        final EditText et_cardNum = (EditText) view.findViewById(R.id.et_cardNum);
        final TextView tv_month = (TextView) view.findViewById(R.id.tv_month);
        TextView tv_prev = (TextView) view.findViewById(R.id.tv_prev);
        TextView tv_next = (TextView) view.findViewById(R.id.tv_next);
        GridView gv_date = (GridView) view.findViewById(R.id.gv_date);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);

        final Dialog appointDialog = new Dialog(getActivity(), R.style.NoFrameNoDim_Dialog);
        appointDialog.setContentView(view);
        Window window = appointDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonUtils.dip2px(getActivity(), 320);
        window.setAttributes(lp);

        tv_title.setText(examination.getName());
        Calendar cal = Calendar.getInstance();
        final int curYear = cal.get(Calendar.YEAR);
        final int curMonth = cal.get(Calendar.MONTH) + 1;
        year = curYear;
        month = curMonth;
        tv_month.setText(year + "年" + month + "月");
        appointDates.clear();
        checkPos = -1;
        dateAdapter = new DateAdapter();
        gv_date.setAdapter(dateAdapter);
        getDate(examination);

        gv_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (appointDates.get(position).getLessNum() > 0) {
                    checkPos = position;
                    dateAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), "该日期已约满", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tv_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (year * 12 + month > curYear * 12 + curMonth) {
                    month--;
                    if (month == 0) {
                        month = 12;
                        year--;
                    }
                    tv_month.setText(year + "年" + month + "月");
                    getDate(examination);
                }
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (year * 12 + month < curYear * 12 + curMonth + 2) {
                    month++;
                    if (month == 13) {
                        month = 1;
                        year++;
                    }
                    tv_month.setText(year + "年" + month + "月");
                    getDate(examination);
                }
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appointDialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_name.getText().toString().trim();
                String cardNum = et_cardNum.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(getActivity(), "请输入体检人姓名", Toast.LENGTH_SHORT).show();
                } else if (!IdCardUtil.verify(cardNum)) {
                    Toast.makeText(getActivity(), "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                } else if (checkPos < 0) {
                    Toast.makeText(getActivity(), "请选择预约日期", Toast.LENGTH_SHORT).show();
                } else {
                    int day = appointDates.get(checkPos).getDay();
                    String date = year + "-" + (month >= 10 ? month : "0" + month) + "-" + (day >= 10 ? day : "0" + day);
                    save(examination, name, cardNum, date, appointDialog);
                }
            }
        });
        appointDialog.show();
    }

    private void getDate(Examination examination) {
        appointDates.clear();
        checkPos = -1;
        dateAdapter.notifyDataSetChanged();
        RequestParams params = new RequestParams("http://www.shop.example/app/member/appointment/checkDate");
        params.addQueryStringParameter("id", examination.getId());
        params.addQueryStringParameter("year", year + "");
        params.addQueryStringParameter("month", month + "");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        Gson gson = new Gson();
                        TypeToken<List<AppointDate>> typeToken = new TypeToken<List<AppointDate>>() {};
                        appointDates.addAll((List<AppointDate>) gson.fromJson(jsonObject.getString("t"), typeToken.getType()));
                        dateAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void save(Examination examination, String name, String cardNum, String date, final Dialog appointDialog) {
        RequestParams params = new RequestParams("http://www.shop.example/app/member/appointment/save");
        params.addBodyParameter("id", examination.getId());
        params.addBodyParameter("name", name);
        params.addBodyParameter("cardNum", cardNum);
        params.addBodyParameter("date", date);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        Toast.makeText(getActivity(), "预约成功", Toast.LENGTH_SHORT).show();
                        appointDialog.dismiss();
                        initData();
                        getActivity().findViewById(R.id.layout_appoint_record).callOnClick();
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return examinations.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = View.inflate(getActivity(), R.layout.item_appoint_item, null);
            final Examination examination = examinations.get(position);
            TextView tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            TextView tv_times = (TextView) itemView.findViewById(R.id.tv_times);
            TextView tv_appoint = (TextView) itemView.findViewById(R.id.tv_appoint);
            tv_name.setText(examination.getName());
            tv_times.setText("剩余次数：" + examination.getTimes());
            if (examination.getTimes() > 0) {
                tv_appoint.setBackgroundColor(Color.parseColor("#2EB039"));
                tv_appoint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAppoint(examination);
                    }
                });
            } else {
                tv_appoint.setBackgroundColor(Color.parseColor("#CCCCCC"));
            }
            return itemView;
        }
    }

    class DateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appointDates.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = View.inflate(getActivity(), R.layout.item_appoint_date, null);
            AppointDate appointDate = appointDates.get(position);
            TextView tv_day = (TextView) itemView.findViewById(R.id.tv_day);
            TextView tv_lessNum = (TextView) itemView.findViewById(R.id.tv_lessNum);
            tv_day.setText(appointDate.getDay() + "日");
            if (appointDate.getLessNum() > 0) {
                tv_lessNum.setText("余" + appointDate.getLessNum());
            } else {
                tv_lessNum.setText("约满");
                tv_day.setTextColor(Color.parseColor("#CCCCCC"));
                tv_lessNum.setTextColor(Color.parseColor("#CCCCCC"));
            }
            if (position == checkPos) {
                itemView.setBackgroundColor(Color.parseColor("#2EB039"));
                tv_day.setTextColor(Color.WHITE);
                tv_lessNum.setTextColor(Color.WHITE);
            }
            return itemView;
        }
    }

    /**
     * 体检项目
     */
    public static class Examination {
        private String id;
        private String name;
        private int times;//剩余可预约次数

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getTimes() {
            return times;
        }
    }
}
