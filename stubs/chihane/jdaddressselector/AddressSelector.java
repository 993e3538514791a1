// Working replacement for the address selector library (not served), written from its callers
// (ProductDetailActivity, ProductDetailActivity2, EditRefundReplaceActivity), views built in
// code. Five levels: province, city, county, street, area. Each level's places are asked of the
// AddressProvider and listed; picking one asks for the next level with its id. When a level
// comes back empty, or an area is picked, the listener hears the places chosen so far. The tabs
// above the list show the choices; tapping one goes back to that level.
package chihane.jdaddressselector;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import chihane.jdaddressselector.model.Area;
import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

public class AddressSelector {
    private static final int LEVELS = 5;

    private Context context;
    private AddressProvider addressProvider;
    private OnAddressSelectedListener listener;
    private List<?>[] lists = new List<?>[LEVELS];
    private int[] chosen = {-1, -1, -1, -1, -1};
    private int tabIndex;
    private int request;
    private Handler handler = new Handler(Looper.getMainLooper());

    private LinearLayout view;
    private LinearLayout layout_tabs;
    private ListView listView;
    private ProgressBar progressBar;
    private LevelAdapter adapter = new LevelAdapter();

    public AddressSelector(Context context) {
        this.context = context;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);

        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        layout_tabs = new LinearLayout(context);
        scrollView.addView(layout_tabs);
        view.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#e5e5e5"));
        view.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        FrameLayout content = new FrameLayout(context);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        content.addView(listView);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        content.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        view.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                choose(tabIndex, position);
            }
        });
    }

    public View getView() {
        return view;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    public void setAddressProvider(AddressProvider addressProvider) {
        this.addressProvider = addressProvider;
        load(0, 0);
    }

    private void load(int level, int parentId) {
        progressBar.setVisibility(View.VISIBLE);
        switch (level) {
            case 0:
                addressProvider.provideProvinces(this.<Province>receiver(0));
                break;
            case 1:
                addressProvider.provideCitiesWith(parentId, this.<City>receiver(1));
                break;
            case 2:
                addressProvider.provideCountiesWith(parentId, this.<County>receiver(2));
                break;
            case 3:
                addressProvider.provideStreetsWith(parentId, this.<Street>receiver(3));
                break;
            case 4:
                addressProvider.provideAreasWith(parentId, this.<Area>receiver(4));
                break;
        }
    }

    private <T> AddressProvider.AddressReceiver<T> receiver(final int level) {
        final int current = ++request;
        return new AddressProvider.AddressReceiver<T>() {
            @Override
            public void send(final List<T> data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current == request) {
                            receive(level, data);
                        }
                    }
                });
            }
        };
    }

    private void receive(int level, List<?> data) {
        progressBar.setVisibility(View.GONE);
        if (data == null || data.isEmpty()) {
            if (level > 0) {
                notifySelected();
            }
            return;
        }
        lists[level] = data;
        chosen[level] = -1;
        tabIndex = level;
        refresh();
    }

    private void choose(int level, int position) {
        chosen[level] = position;
        for (int i = level + 1; i < LEVELS; i++) {
            lists[i] = null;
            chosen[i] = -1;
        }
        refresh();
        if (level == LEVELS - 1) {
            notifySelected();
        } else {
            load(level + 1, idOf(level, lists[level].get(position)));
        }
    }

    private void notifySelected() {
        if (listener != null) {
            listener.onAddressSelected((Province) chosenItem(0), (City) chosenItem(1), (County) chosenItem(2),
                    (Street) chosenItem(3), (Area) chosenItem(4));
        }
    }

    private Object chosenItem(int level) {
        return lists[level] != null && chosen[level] >= 0 ? lists[level].get(chosen[level]) : null;
    }

    private static int idOf(int level, Object item) {
        switch (level) {
            case 0:
                return ((Province) item).id;
            case 1:
                return ((City) item).id;
            case 2:
                return ((County) item).id;
            case 3:
                return ((Street) item).id;
            default:
                return ((Area) item).id;
        }
    }

    private static String nameOf(int level, Object item) {
        switch (level) {
            case 0:
                return ((Province) item).name;
            case 1:
                return ((City) item).name;
            case 2:
                return ((County) item).name;
            case 3:
                return ((Street) item).name;
            default:
                return ((Area) item).name;
        }
    }

    private void refresh() {
        layout_tabs.removeAllViews();
        for (int i = 0; i < LEVELS && lists[i] != null; i++) {
            final int level = i;
            TextView tab = new TextView(context);
            tab.setText(chosen[i] >= 0 ? nameOf(i, lists[i].get(chosen[i])) : "请选择");
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTextColor(Color.parseColor(i == tabIndex ? "#df0000" : "#333333"));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(dp(12), 0, dp(12), 0);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabIndex = level;
                    refresh();
                }
            });
            layout_tabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        adapter.notifyDataSetChanged();
        listView.setSelection(Math.max(chosen[tabIndex], 0));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    private class LevelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lists[tabIndex] == null ? 0 : lists[tabIndex].size();
        }

        @Override
        public Object getItem(int position) {
            return lists[tabIndex].get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(context);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setPadding(dp(16), 0, dp(16), 0);
                textView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
            }
            textView.setText(nameOf(tabIndex, lists[tabIndex].get(position)));
            textView.setTextColor(Color.parseColor(position == chosen[tabIndex] ? "#df0000" : "#333333"));
            return textView;
        }
    }
}
