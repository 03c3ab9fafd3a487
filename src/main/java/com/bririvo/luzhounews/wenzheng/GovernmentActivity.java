/*
 * Shows a two-tab screen for public questions to government departments. The left tab pages
 * through questions from the server with pull-to-refresh, filtered either by a department picked
 * from a popup or by typed search text. The right tab holds a form for posting a new question,
 * plus an HTML remark fetched once into a WebView. onCreate calls findView, then initPopupWindow,
 * then getWatchList. The fields page, list_left, search_id and department_id are shared state that
 * the click, refresh and network callbacks read and reset.
 */
package com.bririvo.luzhounews.wenzheng;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.adapter.BumenAdapter;
import com.bririvo.luzhounews.adapter.GovernmentAdapter;
import com.bririvo.luzhounews.login.CheckLoginActivity;
import com.bririvo.luzhounews.login.CheckRealActivity;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class GovernmentActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_left, btn_right;
    private LinearLayout lin_left;
    private PullToRefreshListView listview_left;
    private GovernmentAdapter adapter;
    /**
     * Rows behind the left list. Each successful page is appended here, and every reset to page 1
     * clears it first.
     */
    private List<PathMap> list_left = new ArrayList<PathMap>();
    /**
     * One-based page number sent as "p". A pull-up raises it before the request, and a failed
     * request rolls it back.
     */
    private int page = 1;
    private LinearLayout lin_right;
    private TextView tv_department;
    private Button btn_department_clear;
    private EditText edit_department_title;
    private Button btn_department_title_clear;
    private EditText edit_content;
    private Button btn_submit;
    private WebView web_remark;
    private SharedPreferences preferences;
    /**
     * Single list behind both popup adapters. Whichever fetch ran last fills it, and both item
     * listeners index into it by position.
     */
    private List<PathMap> list_department = new ArrayList<PathMap>();
    private BumenAdapter department_adapter;
    private PopupWindow popupwindow_department;
    private ListView listview_department;
    /**
     * Department catid for a new submission, where empty means none chosen. The submit check looks
     * at tv_department's text, not at this id.
     */
    private String department_id = "";
    /**
     * Stays empty until getRemark succeeds. changeBtn fetches again whenever it is still empty, so
     * a failed fetch is retried on the next switch to the right tab.
     */
    private String web_content = "";
    private LinearLayout lin_department;
    private LinearLayout lin_search;
    private TextView tv_type;
    private PopupWindow popupwindow_search;
    private ListView listview_search;
    private BumenAdapter search_adapter;
    /**
     * Department filter for the left list. When non-empty it takes precedence over edit_search in
     * getWatchList, and btn_search clears it.
     */
    private String search_id = "";
    private EditText edit_search;
    private Button btn_search;
    private ImageButton img_home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_government);
        // findView must run before getWatchList, because the request callback uses listview_left
        // and adapter, which are created there.
        findView();
        initPopupWindow();
        // First load asks for page 1 with no bmid, and search text is sent only if the field is
        // non-empty.
        getWatchList();
    }

    private void initPopupWindow() {
        //问政部门选项
        View inflate = LayoutInflater.from(GovernmentActivity.this).inflate(R.layout.bumen_pop, null);
        listview_department = (ListView) inflate.findViewById(R.id.bumen_pop_lv);
        department_adapter = new BumenAdapter(getApplicationContext(), list_department);
        listview_department.setAdapter(department_adapter);
        listview_department.setOnItemClickListener(popupwindow_department_listener);
        // A background drawable, together with outside-touchable and focusable, lets a tap outside
        // or the back key dismiss the popup.
        popupwindow_department = new PopupWindow(inflate, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
        popupwindow_department.setBackgroundDrawable(new BitmapDrawable());
        popupwindow_department.setOutsideTouchable(true);
        popupwindow_department.setFocusable(true);

        //搜索类型选项
        View inflate_search = LayoutInflater.from(GovernmentActivity.this).inflate(R.layout.bumen_pop, null);
        listview_search = (ListView) inflate_search.findViewById(R.id.bumen_pop_lv);
        // Built over the same list_department as the department popup, so a fetch made for either
        // popup fills the rows both of them read.
        search_adapter = new BumenAdapter(getApplicationContext(), list_department);
        listview_search.setAdapter(search_adapter);
        listview_search.setOnItemClickListener(popupwindow_search_listener);
        popupwindow_search = new PopupWindow(inflate_search, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
        popupwindow_search.setBackgroundDrawable(new BitmapDrawable());
        popupwindow_search.setOutsideTouchable(true);
        popupwindow_search.setFocusable(true);
    }

    private AdapterView.OnItemClickListener popupwindow_department_listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The popup uses a plain ListView with no header, so position indexes list_department
            // directly.
            department_id = list_department.get(position).getString("catid");
            tv_department.setText(list_department.get(position).getString("catname"));
            popupwindow_department.dismiss();
        }
    };

    private AdapterView.OnItemClickListener popupwindow_search_listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            search_id = list_department.get(position).getString("catid");
            tv_type.setText(list_department.get(position).getString("catname"));
            popupwindow_search.dismiss();

            // Picking a type restarts paging from an empty list. It also blanks the search field,
            // and getWatchList then filters by bmid alone.
            page = 1;
            list_left.clear();
            adapter.notifyDataSetChanged();
            edit_search.setText("");
            getWatchList();
        }
    };

    private void getWatchList() {
        PathMap pathMap = new PathMap();
        // Filter precedence works as follows: a chosen search_id sends bmid, otherwise non-empty
        // text sends search, and with neither the list is unfiltered.
        if (!search_id.equals("")) {
            pathMap.put("bmid", search_id);
        } else {
            if (!edit_search.getText().toString().equals("")) {
                pathMap.put("search", edit_search.getText().toString());
            }
        }
        // Page and page size go as "p" and "size". For example, a third pull-up sequence sends p=3
        // with size=10.
        pathMap.put("p", page);
        pathMap.put("size", 10);
        HttpKit.create().get(GovernmentActivity.this, "/Hotel/LuzhouApi/wendatam", pathMap, new HttpPathMapResp() {
            @Override
            public void success(PathMap pathMap) {
                // The refresh indicator is stopped first in both success and fail, so it never
                // stays spinning.
                listview_left.onRefreshComplete();
                PathMap data = pathMap.getPathMap("show_data");
                // Rows are appended only when "data" is present and not an empty string. A page
                // without rows leaves the list as it was but still updates the mode below.
                if (!(data.get("data") == null || data.get("data").toString().equals(""))) {
                    list_left.addAll(data.getList("data", PathMap.class));
                    adapter.notifyDataSetChanged();
                }
                int nowpage = data.getInt("nowpage");
                int totalpage = data.getInt("totalpages");
                // Pull-up stays enabled only while more pages remain. For example, nowpage 2 of
                // totalpages 3 gives BOTH, while 3 of 3 allows only pull-down.
                if (nowpage < totalpage) {
                    listview_left.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    listview_left.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }

            @Override
            public void fail(HttpError httpError) {
                listview_left.onRefreshComplete();
                Toast.makeText(GovernmentActivity.this, httpError.getMessage(), Toast.LENGTH_SHORT).show();
                // A pull-up has already incremented page, so rolling back makes the next pull-up
                // ask for the same page again. Page 1 is never lowered below 1.
                if (page != 1)
                    page -= 1;
            }
        });
    }

    private void findView() {
        preferences = Common.getSharedPreferences(getApplicationContext());
        btn_left = (Button) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(this);
        btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setOnClickListener(this);
        lin_left = (LinearLayout) findViewById(R.id.lin_left);
        listview_left = (PullToRefreshListView) findViewById(R.id.listview_left);
        ListView lv_left = listview_left.getRefreshableView();
        adapter = new GovernmentAdapter(this, list_left);
        lv_left.setAdapter(adapter);
        lin_right = (LinearLayout) findViewById(R.id.lin_right);
        tv_department = (TextView) findViewById(R.id.tv_department);
        tv_department.setOnClickListener(this);
        btn_department_clear = (Button) findViewById(R.id.btn_department_clear);
        btn_department_clear.setOnClickListener(this);
        edit_department_title = (EditText) findViewById(R.id.edit_department_title);
        btn_department_title_clear = (Button) findViewById(R.id.btn_department_title_clear);
        btn_department_title_clear.setOnClickListener(this);
        edit_content = (EditText) findViewById(R.id.edit_content);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        web_remark = (WebView) findViewById(R.id.web_remark);
        web_remark.getSettings().setJavaScriptEnabled(true);
        web_remark.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Links tapped inside the remark load in this WebView instead of being handed to another
        // app.
        web_remark.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        lin_department = (LinearLayout) findViewById(R.id.lin_department);
        lin_search = (LinearLayout) findViewById(R.id.lin_search);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_type.setOnClickListener(this);
        edit_search = (EditText) findViewById(R.id.edit_search);
        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        img_home = (ImageButton) findViewById(R.id.img_home);
        img_home.setOnClickListener(this);

        listview_left.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down clears the rows and reloads from page 1, keeping the current search_id
                // or search text as the filter.
                page = 1;
                list_left.clear();
                adapter.notifyDataSetChanged();
                getWatchList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps the rows already shown, and success appends the next page's rows
                // after them.
                page += 1;
                adapter.notifyDataSetChanged();
                getWatchList();
            }
        });

        listview_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // PullToRefreshListView places a header row above the data, so position is offset
                // by one against list_left.
                startActivity(new Intent(GovernmentActivity.this, GovernmentDetailActivity.class)
                        .putExtra("id", list_left.get(position - 1).getString("id")));
            }
        });
        // The screen opens on the left tab.
        changeBtn(R.id.btn_left);
    }

    private void changeBtn(int btnR) {
        // Both tabs are first painted as unselected, then the switch highlights only the chosen
        // one and toggles the panels and search bar.
        btn_left.setBackgroundColor(getResources().getColor(R.color.classtitle));
        btn_left.setTextColor(getResources().getColor(R.color.xiabu));
        btn_right.setBackgroundColor(getResources().getColor(R.color.classtitle));
        btn_right.setTextColor(getResources().getColor(R.color.xiabu));
        switch (btnR) {
            case R.id.btn_left:
                btn_left.setBackgroundResource(R.drawable.title_shape);
                btn_left.setTextColor(getResources().getColor(R.color.top_line));
                lin_left.setVisibility(View.VISIBLE);
                lin_right.setVisibility(View.GONE);
                lin_search.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_right:
                btn_right.setBackgroundResource(R.drawable.title_shape);
                btn_right.setTextColor(getResources().getColor(R.color.top_line));
                lin_left.setVisibility(View.GONE);
                lin_right.setVisibility(View.VISIBLE);
                lin_search.setVisibility(View.GONE);
                // The remark is fetched only while web_content is still empty, so after the first
                // success, switching tabs does not refetch it.
                if (web_content.equals("")) {
                    getRemark();
                }
                break;
        }
    }

    private void getRemark() {
        // This request does not pass the activity to HttpKit. The empty fail handler leaves
        // web_content empty, and the next tab switch retries.
        HttpKit.create().get("/Hotel/GiftInfoApi/showinfo/identity/103", null, new HttpPathMapResp() {
            @Override
            public void success(PathMap pathMap) {
                // The HTML is taken from show_data.data.mydescribe and kept, so later tab switches
                // can skip the request.
                web_content = pathMap.getPathMap("show_data").getPathMap("data").getString("mydescribe");
                // A null base URL loads the stored HTML string directly as page content.
                web_remark.loadDataWithBaseURL(null, web_content, "text/html", "utf-8", null);
            }

            @Override
            public void fail(HttpError httpError) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                changeBtn(R.id.btn_left);
                break;
            case R.id.btn_right:
                changeBtn(R.id.btn_right);
                break;
            case R.id.tv_department:
                // The popup opens at once only if departments are already loaded. Otherwise
                // getDepartmentList fetches them and opens the popup in its success callback.
                if (list_department.size() != 0) {
                    if (!popupwindow_department.isShowing()) {
                        popupwindow_department.showAsDropDown(lin_department);
                    }
                } else {
                    getDepartmentList();
                }
                break;
            case R.id.btn_department_clear:
                // Clears both the stored catid and the shown name, which is what the submit check
                // reads.
                department_id = "";
                tv_department.setText("");
                break;
            case R.id.btn_department_title_clear:
                edit_department_title.setText("");
                break;
            case R.id.btn_submit:
                // Submission is gated in this order: a stored phone number (else the login
                // screen), the real-name flag "Y" (else the real-name screen), then a non-empty
                // department, title and content, each shown by its own toast.
                if (!preferences.getString("_PHONE_NUMBER", "").equals("")) {
                    if (preferences.getString("_IS_REAL_NAME", "").equals("Y")) {
                        if (!tv_department.getText().toString().equals("")) {
                            if (!edit_department_title.getText().toString().equals("")) {
                                if (!edit_content.getText().toString().equals("")) {
                                    submitComment();
                                } else {
                                    Toast.makeText(GovernmentActivity.this, "请录入问政内容", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(GovernmentActivity.this, "请录入问政标题", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(GovernmentActivity.this, "请录入问政部门", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        startActivity(new Intent(GovernmentActivity.this, CheckRealActivity.class));
                    }
                } else {
                    startActivity(new Intent(GovernmentActivity.this, CheckLoginActivity.class));
                }
                break;
            case R.id.img_home:
                onBackPressed();
                break;
            case R.id.tv_type:
                // Works like tv_department but with the search popup. Because both read
                // list_department, rows already fetched for either popup skip the request.
                if (list_department.size() != 0) {
                    if (!popupwindow_search.isShowing()) {
                        popupwindow_search.showAsDropDown(lin_search);
                    }
                } else {
                    getSearchList();
                }
                break;
            case R.id.btn_search:
                // Text search replaces any department filter. Clearing search_id makes
                // getWatchList send "search" instead of "bmid" for page 1.
                if (!edit_search.getText().toString().equals("")) {
                    tv_type.setText("部门搜索");
                    search_id = "";
                    page = 1;
                    list_left.clear();
                    adapter.notifyDataSetChanged();
                    getWatchList();
                } else {
                    Toast.makeText(GovernmentActivity.this, "请填写搜索内容!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void getDepartmentList() {
        HttpKit.create().get(GovernmentActivity.this, "/Hotel/LuzhouApi/wenbm", null, new HttpPathMapResp() {
            @Override
            public void success(PathMap pathMap) {
                List<PathMap> list = new ArrayList<PathMap>();
                // The response list is copied into the shared list and then shown. Entries are
                // swapped in, so a second reply does not show them twice.
                list.addAll(pathMap.getPathMap("show_data").getList("data", PathMap.class));
                list_department.clear();
                list_department.addAll(list);
                department_adapter.notifyDataSetChanged();
                // After the rows arrive, the popup opens below lin_department unless it is already
                // showing.
                if (!popupwindow_department.isShowing()) {
                    popupwindow_department.showAsDropDown(lin_department);
                }
            }

            @Override
            public void fail(HttpError httpError) {
                Toast.makeText(GovernmentActivity.this, httpError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getSearchList() {
        HttpKit.create().get(GovernmentActivity.this, "/Hotel/LuzhouApi/wenbm", null, new HttpPathMapResp() {
            @Override
            public void success(PathMap pathMap) {
                List<PathMap> list = new ArrayList<PathMap>();
                // The same endpoint and shared list as getDepartmentList, but this refreshes the
                // search adapter and anchors its popup under lin_search.
                list.addAll(pathMap.getPathMap("show_data").getList("data", PathMap.class));
                list_department.clear();
                list_department.addAll(list);
                search_adapter.notifyDataSetChanged();
                if (!popupwindow_search.isShowing()) {
                    popupwindow_search.showAsDropDown(lin_search);
                }
            }

            @Override
            public void fail(HttpError httpError) {
                Toast.makeText(GovernmentActivity.this, httpError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void submitComment() {
        PathMap pathMap = new PathMap();
        // The body combines form fields with name, phone and token read from preferences, each
        // defaulting to an empty string.
        pathMap.put("catid", department_id);
        pathMap.put("title", edit_department_title.getText().toString());
        pathMap.put("content", edit_content.getText().toString());
        pathMap.put("name", preferences.getString("_USER_NAME", ""));
        pathMap.put("phone", preferences.getString("_PHONE_NUMBER", ""));
        pathMap.put("token", preferences.getString("_TOKEN", ""));
        HttpKit.create().post(GovernmentActivity.this, "/Hotel/LuzhouApi/wenadd", pathMap, new HttpPathMapResp() {
            @Override
            public void success(PathMap pathMap) {
                Toast.makeText(GovernmentActivity.this, "提交问政成功!", Toast.LENGTH_SHORT).show();
                // After a success, the form and the chosen department are cleared, so the next
                // question starts blank.
                department_id = "";
                tv_department.setText("");
                edit_department_title.setText("");
                edit_content.setText("");
            }

            @Override
            public void fail(HttpError httpError) {
                // On failure the form keeps its contents, so the same question can be submitted
                // again.
                Toast.makeText(GovernmentActivity.this, httpError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
