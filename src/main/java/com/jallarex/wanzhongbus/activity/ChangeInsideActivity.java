/*
 * Shows the bus route plans a caller passes in as swipeable pages, one page per BusPath, each
 * listing the start, the walking and riding legs, and the end. onCreate reads the intent extras,
 * then init builds every page through InitViewPager, which also fills strings_msg with one summary
 * per path so that pages and summaries share an index. A swipe, a left or right button tap, or the
 * delayed jump all move the pager, and onPageSelected then updates the title, summary text and
 * button visibility. A Handler message moves the pager to the plan the caller chose once onCreate
 * has returned.
 */
package com.jallarex.wanzhongbus.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteBusWalkItem;
import com.amap.api.services.route.WalkStep;
import com.jallarex.wanzhongbus.R;

import java.util.ArrayList;
import java.util.List;

public class ChangeInsideActivity extends Activity implements
        View.OnClickListener {
    private Button back;
    private ViewPager mPager;// 页卡内容
    private myPagerAdapter mpAdapter = null;
    private List<View> listViews;// Tab页面列表
    private LocalActivityManager manager = null;
    private TextView title;
    private DisplayMetrics dm;
    private Button button_left;
    private Button button_right;
    /**
     * Page currently shown; only onPageSelected writes it, and the left and right buttons read it
     * to find the page they move to.
     */
    private int index;
    private String beg;// 起点
    private String ovr;// 终点
    /**
     * Plan index chosen by the caller. The pager first shows page 0, and the handler later moves
     * it to this page.
     */
    private int fa_position = 0;
    private TextView text_msg;
    private Handler handler;

    /**
     * Replaced in loadValue by the list taken from the intent; page i and strings_msg entry i both
     * come from element i.
     */
    private List<BusPath> busPaths = new ArrayList<BusPath>();// 公交方案
    private List<String> strings_msg = new ArrayList<String>();// 公交方案说明

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_transfer_online_details);

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        loadValue();// 数据加载
        init(savedInstanceState);// 组件初始化

        // A Handler built with no arguments here binds to the main thread's looper, so the page
        // jump runs on the UI thread after onCreate finishes and the adapter is already set.
        handler = new Handler() {


            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // For any fa_position other than 0 this changes the page and fires onPageSelected,
                // which syncs the title, summary and buttons. For 0 the page does not change, and
                // init has already set things up for page 0.
                mPager.setCurrentItem(fa_position);// 滚到点击的方案
            }

        };

        // The worker thread only posts the message; the page change itself still runs on the UI
        // thread through the handler.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        });
        thread.start();
    }

    /** 数据加载 */
    private void loadValue() {
        // 获取Activity传来的值
        Intent intent = getIntent();
        // All four extras are expected. If "position" is missing, the null Integer fails on
        // unboxing with a NullPointerException.
        Bundle bundle = intent.getExtras();
        busPaths = (List<BusPath>) bundle.getSerializable("buspth");
        beg = (String) bundle.get("beg");
        ovr = (String) bundle.get("ovr");
        fa_position = (Integer) bundle.get("position");
    }

    /** 组件初始化 */
    private void init(Bundle savedInstanceState) {

        title = (TextView) findViewById(R.id.title);
        // Title and summary start at plan 1 because the pager is first set to page 0.
        title.setText("方案1");

        back = (Button) findViewById(R.id.button_back);
        back.setOnClickListener(this);

        text_msg = (TextView) findViewById(R.id.text_msg);

        button_left = (Button) findViewById(R.id.button_left);
        button_left.setOnClickListener(this);

        button_right = (Button) findViewById(R.id.button_right);
        button_right.setOnClickListener(this);

        mPager = (ViewPager) findViewById(R.id.change_viewPager);
        // Runs in single mode and receives the saved state; onPageSelected later calls
        // dispatchResume on it.
        manager = new LocalActivityManager(this, true);
        manager.dispatchCreate(savedInstanceState);
        InitViewPager();

        // InitViewPager must run first because it fills strings_msg; get(0) needs at least one
        // path.
        text_msg.setText(strings_msg.get(0));

        // The buttons already reflect fa_position, before the handler moves the pager there.
        if (fa_position == 0) {
            button_left.setVisibility(View.GONE);
        } else {
            button_left.setVisibility(View.VISIBLE);
        }

        if (fa_position == (busPaths.size() - 1)) {
            button_right.setVisibility(View.GONE);
        } else {
            button_right.setVisibility(View.VISIBLE);
        }
    }

    /** viewPager适配器 */
    public class myPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        /**
         * Keeps the same list object that InitViewPager appends to, so getCount sees every page
         * added before setAdapter is called.
         */
        public myPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        /**
         * Removes the view from the pager but keeps it in the list, so the same view is added
         * again when the page comes back into range.
         */
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        public void finishUpdate(View container) {
        }

        public int getCount() {
            return mListViews.size();
        }

        /**
         * Each page's view is also its key: it is added to the pager and returned, and
         * isViewFromObject then matches it by identity.
         */
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returns null, so no adapter state is saved; restoreState ignores whatever it receives.
         */
        public Parcelable saveState() {
            return null;
        }

        public void startUpdate(View container) {
        }
    }

    /** viewPager 滑动监听 */
    public class myOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int position) {
            // Runs for swipes and for setCurrentItem calls from the buttons and the handler. It is
            // the only place that updates index.
            manager.dispatchResume();
            index = position;
            title.setText("方案" + (position + 1));
            mPager.setCurrentItem(index);
            mpAdapter.notifyDataSetChanged();
            // strings_msg holds one summary per path, so it is looked up by page index.
            text_msg.setText(strings_msg.get(position));

            // The left button is hidden on the first page and the right button on the last, so a
            // tap never asks for a page outside the list.
            if (position == 0) {
                button_left.setVisibility(View.GONE);
            } else {
                button_left.setVisibility(View.VISIBLE);
            }

            if (position == (busPaths.size() - 1)) {
                button_right.setVisibility(View.GONE);
            } else {
                button_right.setVisibility(View.VISIBLE);
            }
        }

    }

    private void InitViewPager() {

        listViews = new ArrayList<View>();
        mpAdapter = new myPagerAdapter(listViews);

        // Builds one ScrollView page per path, made of a start row, the step rows and an end row.
        // Pages are added in path order, so page i shows busPaths.get(i).
        for (BusPath busPath : busPaths) {

            ScrollView scrollView = new ScrollView(this);

            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setPadding(0, 10, 0, 10);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout linearLayout_start = new LinearLayout(this);
            linearLayout_start.setPadding(0, 0, 20, 0);
            linearLayout_start.setOrientation(LinearLayout.HORIZONTAL);

            EditText editText_str = new EditText(this);
            editText_str.setText(beg);
            editText_str.setFocusable(false);
            editText_str.setFocusableInTouchMode(false);

            ImageView imageView_str = new ImageView(this);
            imageView_str.setImageDrawable(getResources().getDrawable(
                    R.drawable.ico_start));
            imageView_str.setPadding(0, 5, 0, 0);

            LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            sp_params.weight = 1;
            editText_str.setLayoutParams(sp_params);

            LinearLayout.LayoutParams sp_param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            sp_param.weight = 1;
            sp_param.width = 80;
            imageView_str.setLayoutParams(sp_param);

            linearLayout_start.addView(imageView_str);
            linearLayout_start.addView(editText_str);

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(40, 10, 20, 10);

            // For each step, walking rows come first, then the bus row and its arrival station, so
            // the page reads in travel order.
            List<BusStep> listsStep = busPath.getSteps();
            int i = 0;// 记录乘车段数
            int num = 0;// 记录经过的站台
            // A plan with no steps still gets a page with only start and end, and an empty
            // summary.
            if (listsStep != null && listsStep.size() > 0) {
                for (BusStep busStep : listsStep) {
                    RouteBusLineItem busLineItem = busStep.getBusLine();

                    LinearLayout linearLayout1 = new LinearLayout(this);
                    EditText editText1 = new EditText(this);

                    // 获取步行信息
                    RouteBusWalkItem busWalkItem = busStep.getWalk();
                    if (busWalkItem != null) {
                        List<WalkStep> walkSteps = busWalkItem.getSteps();
                        if (walkSteps != null && walkSteps.size() > 0) {
                            for (WalkStep walkSte : walkSteps) {
                                String walkMsg = walkSte.getInstruction();

                                // A walking row is built only when "到" appears after the first
                                // character; an instruction without it, or one that starts with
                                // it, adds nothing.
                                int dex = walkMsg.indexOf("到");

                                if (dex > 0) {
                                    // Takes the text from two characters after "到". For
                                    // "步行100米到达X", msg is "X" and the row reads "步行到达 X站".
                                    String msg = walkMsg.substring(dex + 2,
                                            walkMsg.length());
                                    // When the walk ends at the destination, the whole instruction
                                    // is shown instead of a station phrase.
                                    if (msg.equals("目的地")) {
                                        LinearLayout linearLayout11 = new LinearLayout(
                                                this);
                                        ImageView imageView_r = new ImageView(
                                                this);
                                        imageView_r
                                                .setImageDrawable(getResources()
                                                        .getDrawable(
                                                                R.drawable.walk_prompt_icon));
                                        imageView_r.setPadding(0, 15, 10, 15);

                                        TextView textView_l = new TextView(this);
                                        textView_l.setTextAppearance(this,
                                                R.style.text_zi);
                                        textView_l.setPadding(0, 15, 0, 0);
                                        textView_l.setText(walkMsg);

                                        linearLayout11.addView(imageView_r);
                                        linearLayout11.addView(textView_l);
                                        layout.addView(linearLayout11);
                                    } else {
                                        LinearLayout linearLayout11 = new LinearLayout(
                                                this);
                                        ImageView imageView_r = new ImageView(
                                                this);
                                        imageView_r
                                                .setImageDrawable(getResources()
                                                        .getDrawable(
                                                                R.drawable.walk_prompt_icon));
                                        imageView_r.setPadding(0, 15, 10, 15);

                                        TextView textView_l = new TextView(this);
                                        textView_l.setTextAppearance(this,
                                                R.style.text_zi);
                                        textView_l.setPadding(0, 15, 0, 0);
                                        textView_l.setText("步行到达 " + msg + "站");

                                        linearLayout11.addView(imageView_r);
                                        linearLayout11.addView(textView_l);
                                        layout.addView(linearLayout11);
                                    }
                                }
                            }
                        }
                    }

                    // For a step without a bus line, linearLayout1 stays empty but is still added
                    // at 377, and editText1 stays empty, so the check at 378 skips it.
                    if (busLineItem != null) {
                        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                        linearLayout1.setPadding(0, 10, 0, 10);

                        ImageView imageView_c = new ImageView(this);
                        imageView_c.setImageDrawable(getResources()
                                .getDrawable(R.drawable.transfer_prompt_icon));
                        imageView_c.setPadding(0, 15, 10, 15);

                        TextView textView_c = new TextView(this);
                        textView_c.setText("乘  ");
                        textView_c.setTextAppearance(this, R.style.text_zi);

                        TextView textView_z = new TextView(this);
                        textView_z.setTextAppearance(this, R.style.station_text);
                        textView_z.setTextColor(getResources().getColor(
                                R.color.bright_blue));

                        TextView textView_d = new TextView(this);
                        textView_d.setText("  到");
                        textView_d.setTextAppearance(this, R.style.text_zi);

                        editText1.setFocusable(false);
                        editText1.setFocusableInTouchMode(false);


                        // 截取公交线路名称
                        String lineItem = busLineItem.getBusLineName();
                        // Keeps the line name up to its first "(". For example, "5路(A--B)" shows
                        // as "5路"; a name without "(" shows whole.
                        String temp = lineItem.indexOf("(") < 0 ? lineItem : lineItem.substring(0,
                                lineItem.indexOf("("));
                        textView_z.setText(temp);

                        // 乘坐到达站名称
                        String endName = busLineItem.getArrivalBusStation()
                                .getBusStationName();
                        editText1.setText(endName);

                        linearLayout1.addView(imageView_c);
                        linearLayout1.addView(textView_c);
                        linearLayout1.addView(textView_z);
                        linearLayout1.addView(textView_d);

                        if (lineItem != null || lineItem.length() > 0) {
                            i++;
                        }

                        // Adds this leg's passed-station count to the page total shown in the
                        // summary.
                        num = num + busLineItem.getPassStationNum();
                    }

                    layout.addView(linearLayout1);
                    if (editText1.getText().toString().length() > 0) {
                        layout.addView(editText1);
                    }
                }

                // 保留一位小数
                String dis = String.valueOf(busPath.getBusDistance() / 1000.0F);
                String distan = dis.substring(0, dis.indexOf(".") + 2);

                // i counts bus legs and num sums stations passed over all legs. One leg reads as
                // direct; three legs read "换乘2次". A path with no bus leg gets an empty summary,
                // so that summaries stay in step with pages.
                if (i == 1) {
                    strings_msg.add("直达," + "距离约" + distan + "公里" + ",共"
                            + String.valueOf(num) + "站");
                } else if (i > 1) {
                    strings_msg.add("换乘" + (i - 1) + "次," + "距离约" + distan
                            + "公里" + ",共" + String.valueOf(num) + "站");
                } else {
                    strings_msg.add("");
                }
            } else {
                strings_msg.add("");
            }

            // The end row mirrors the start row but shows the destination, ovr, with the end icon.
            LinearLayout linearLayout_end = new LinearLayout(this);
            linearLayout_end.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout_end.setPadding(0, 0, 20, 0);

            EditText editText_end = new EditText(this);
            editText_end.setPadding(10, 0, 10, 0);
            editText_end.setText(ovr);
            editText_end.setFocusable(false);
            editText_end.setFocusableInTouchMode(false);

            ImageView imageView_end = new ImageView(this);
            imageView_end.setImageDrawable(getResources().getDrawable(
                    R.drawable.ico_end));
            imageView_end.setPadding(0, 5, 0, 0);

            LinearLayout.LayoutParams sp_param1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            sp_param1.weight = 1;
            editText_end.setLayoutParams(sp_param1);

            LinearLayout.LayoutParams sp_params1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            sp_params1.weight = 1;
            sp_params1.width = 80;
            imageView_end.setLayoutParams(sp_params1);

            linearLayout_end.addView(imageView_end);
            linearLayout_end.addView(editText_end);

            // Page order is start, steps, end, all inside one ScrollView so long plans can scroll.
            linearLayout.addView(linearLayout_start);// 添加起点
            linearLayout.addView(layout);// 添加中间部分
            linearLayout.addView(linearLayout_end);// 添加终点

            scrollView.addView(linearLayout);

            listViews.add(scrollView);
        }
        // Keeps one page on each side of the current one attached; pages further away go through
        // destroyItem.
        mPager.setOffscreenPageLimit(1);
        // The adapter is set only after the loop, so it sees every page at once.
        mPager.setAdapter(mpAdapter);// 设置适配器
        // Page 0 is selected before the listener is attached, so this call does not run
        // onPageSelected.
        mPager.setCurrentItem(0);// 默认的选中项
        // 设置滑动监听器
        mPager.setOnPageChangeListener(new myOnPageChangeListener());
    }

    /**
     * Back closes the screen. Left and right move one page from index, and setCurrentItem fires
     * onPageSelected, which updates index so repeated taps keep stepping from the new page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_back:
            finish();
            break;
        case R.id.button_left: {
            int num = index - 1;
            title.setText("方案" + num);
            mPager.setCurrentItem(num);
            mpAdapter.notifyDataSetChanged();
            // The summary for the target page comes from the same index as the page, as
            // strings_msg is parallel to busPaths.
            text_msg.setText(strings_msg.get(num));

            if (num == 0) {
                button_left.setVisibility(View.GONE);
            } else {
                button_left.setVisibility(View.VISIBLE);
            }

            if (num == (busPaths.size() - 1)) {
                button_right.setVisibility(View.GONE);
            } else {
                button_right.setVisibility(View.VISIBLE);
            }
            break;
        }
        case R.id.button_right: {
            int number = index + 1;
            title.setText("方案" + number);
            mPager.setCurrentItem(number);
            mpAdapter.notifyDataSetChanged();
            // The right button is hidden on the last page, so number stays within strings_msg as
            // long as index matches the shown page.
            text_msg.setText(strings_msg.get(number));

            if (number == 0) {
                button_left.setVisibility(View.GONE);
            } else {
                button_left.setVisibility(View.VISIBLE);
            }

            if (number == (busPaths.size() - 1)) {
                button_right.setVisibility(View.GONE);
            } else {
                button_right.setVisibility(View.VISIBLE);
            }
            break;
        }
        }
    }

}
