/*
 * Lists the member's saved bank cards and returns the tapped one to the caller. onStart clears
 * bankCards and fetches the list each time the screen becomes visible, so a card added in
 * AddBankCardActivity appears on return. Gson parses the reply into the list behind
 * BankCardAdapter, and the empty view follows the list size after loads, failures and every
 * adapter change.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.BankCardAdapter;
import com.welteria.healthLife.model.BankCard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BankCardManagerActivity extends Activity implements View.OnClickListener{

    private ImageView iv_back;
    private LinearLayout layout_empty_data;
    private TextView tv_add_bankcard;
    private ListView listView;
    private BankCardAdapter adapter;
    /**
     * List shared with BankCardAdapter; initData clears and refills it.
     */
    private List<BankCard> bankCards = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankcard_manager);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);
        tv_add_bankcard = (TextView) findViewById(R.id.tv_add_bankcard);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new BankCardAdapter(this,bankCards);
        listView.setAdapter(adapter);
        // a card deleted from the list: the empty view shows once none is left
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // This also fires on the clear at the start of initData, so the empty view shows
                // while a load is in flight.
                layout_empty_data.setVisibility(bankCards.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The card goes back under "bankCard"; the cast requires BankCard to be
                // Serializable, or it throws ClassCastException.
                intent.putExtra("bankCard",(Serializable) bankCards.get(position));
                // RESULT_OK followed by finish hands the pick to a caller that used
                // startActivityForResult.
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        iv_back.setOnClickListener(this);
        tv_add_bankcard.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first show and again on return from another screen such as the add-card screen,
        // so the list is refetched each time.
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add_bankcard:
                // Started without a result; the reload in onStart picks up the new card.
                startActivity(new Intent(this,AddBankCardActivity.class));
                break;
        }
    }

    private void initData(){
        // Cleared before the request so that repeated onStart calls don't stack duplicate cards.
        bankCards.clear();
        adapter.notifyDataSetChanged();
        RequestParams params = new RequestParams("http://www.health-app.example/app/member/withdrawal/bank");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("info",s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String type = jsonObject.getString("type");
                    if("success".equals(type)){
                        // t holds the card array as a JSON string, which Gson turns into BankCard
                        // objects.
                        String t = jsonObject.getString("t");
                        Gson gson = new Gson();
                        TypeToken<List<BankCard>> typeToken = new TypeToken<List<BankCard>>(){};
                        List<BankCard> list = gson.fromJson(t,typeToken.getType());
                        bankCards.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    // A non-success status leaves the list empty from the clear, so the empty view
                    // shows.
                    if(bankCards.size() > 0){
                        layout_empty_data.setVisibility(View.GONE);
                    }else {
                        layout_empty_data.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // The list was cleared before the request, so a failure leaves the empty view
                // showing unless cards are still present.
                layout_empty_data.setVisibility(bankCards.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
