/*
 * Browses an organization tree one level at a time. mHOrgList is the breadcrumb path shown in the
 * horizontal list, and the LoadListView shows either the child departments or the employees of the
 * node last opened. getOrgTask loads page 1 of the root when the fragment is created. After that,
 * every department click, breadcrumb click, back press and page load queues a request on
 * httpToolsHandler with the parameters [life, orgId, pageCount]. Its listener then fills mOrgList
 * or mEmpList, depending on isGetEmp. A membersCount of "0" marks a node whose children are
 * departments; any other value loads employees.
 */
package com.tc.xty.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.jl.jlgtpt.R;
import com.tc.xty.adapter.EnterpriseEmployeeListAdapter;
import com.tc.xty.adapter.EnterpriseOrgListAdapter;
import com.tc.xty.adapter.HorizontalListViewAdapter;
import com.tc.xty.domain.Organization;
import com.tc.xty.domain.User;
import com.tc.xty.utils.AsyncEnterpriseContactHandler;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.HorizontalListView;
import com.tc.xty.utils.HttpTools;
import com.tc.xty.utils.LoadListView;
import com.tc.xty.utils.ServiceConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1、单击部门时，可以显示下级部门，
 * 2、显示该部门的员工情况
 *
 */
public class EnterpriseContactFragment extends Fragment implements LoadListView.ILoadListener{
    private static final String TAG = EnterpriseContactFragment.class.getSimpleName();
    private HorizontalListView mHListView;
    private LoadListView mListView;
    private ProgressBar progressBar;
    private int mProgressStatus = 0;

    /**
     * Breadcrumb path. Index 0 is the root node added by getOrgTask, and each deeper node that is
     * opened is appended after it.
     */
    private List<Organization> mHOrgList = new ArrayList<>();
    private List<Organization> mOrgList = new ArrayList<>(); //用于显示子目录和最下面的内容list
    private List<User> mEmpList = new ArrayList<>();
    /**
     * Chooses how the listener parses the next reply. It is set before every navigation request,
     * and onLoad reads it to decide which list to page.
     */
    protected boolean isGetEmp = false;

    private HorizontalListViewAdapter mOrgHListAdapter;
    private EnterpriseOrgListAdapter mOrgListAdapter;
    private EnterpriseEmployeeListAdapter mEmpListAdapter;
    private Organization mOrg;
    private Organization mHListSelectedOrg;
    /**
     * The node whose pages onLoad requests. It is updated whenever a node is opened from either
     * list or by the back key.
     */
    private Organization org;
    private User user;

    private AsyncEnterpriseContactHandler<String> httpToolsHandler;

    private String rootID = "";
    private String life;
    /**
     * Page numbers start at 1. They reset to 1 on every navigation and are raised by one on each
     * onLoad.
     */
    private int pageCount = 1;  //当前页码

    private static final int ITEM1 = Menu.FIRST; //复制
    private ClipboardManager mClipboard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate, so rootID and life are set before
        // getOrgTask reads them.
        rootID = (String) getArguments().getSerializable("ARG_FROM_ORG");
        life = (String) getArguments().getSerializable("LIFE_USER_Y_N");
        Log.d(TAG, "组织节点"+rootID);
        super.onCreate(savedInstanceState);
        // Retained, so the lists, the breadcrumb and httpToolsHandler survive configuration
        // changes, while onCreateView rebuilds the views around them.
        setRetainInstance(true);
        // The first page goes through getOrgTask rather than httpToolsHandler, which is only
        // created on the next line.
        new getOrgTask().execute();
        ayncMethodSetting(new Handler());
        mClipboard= (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void onResume() {
        // Each resume replaces httpToolsHandler with a new one whose results are delivered through
        // a Handler on the calling thread; the one it replaces is quit.
        ayncMethodSetting(new Handler());
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The current handler is quit only when the fragment is destroyed. onDestroyView only
        // calls clearQueue, because the retained fragment can outlive its view.
        httpToolsHandler.quit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops requests still pending whose results would target views that are now gone; the
        // handler itself is kept for the retained instance.
        httpToolsHandler.clearQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enterprise_contact, container, false);
        iniViews(view);
        initProssbar();
        return view;
    }
    /**
     * 开启进度条
     * 消除listView
     * */
    private void initProssbar() {
        // Hides the list and shows the spinner. The listener and getOrgTask reverse this once a
        // reply arrives.
        mListView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 获取当前控件
     * @param view
     */
    private void iniViews(View view) {
        mHListView = (HorizontalListView) view.findViewById(R.id.enterprise_conatct_hlistview);
        mListView = (LoadListView) view.findViewById(R.id.enterprise_contact_listview);
        mListView.setInterface(this);
        progressBar = (ProgressBar) view.findViewById(R.id.enterprise_contact_progressbar);
        iniHListView(); //加数据
        iniListView();
    }

    /**
     * 初始化横向列表
     */
    private void iniHListView() {
        mOrgHListAdapter = new HorizontalListViewAdapter(getActivity(), mHOrgList, true);
        mHListView.setAdapter(mOrgHListAdapter);
        // One parameter list is shared by every breadcrumb click; it is cleared and refilled as
        // [life, orgId, pageCount] each time.
        final List<Object> params = new ArrayList<>();
        mHListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "选中索引：" + position);
                mHListSelectedOrg = (Organization) mOrgHListAdapter.getItem(position);
                org=mHListSelectedOrg; //存最新节点对象
                Log.d(TAG, "选中内容：" + String.valueOf(mHListSelectedOrg));
                mOrgList.clear();   //需要在这里清空，将显示界面进行重置
                mEmpList.clear();
                pageCount = 1;
                params.clear();
                params.add(life);

                // "0" means the node holds departments, so its sub-departments are requested;
                // otherwise its employees are.
                if (mHListSelectedOrg.getMembersCount().equals("0")) {
                    //是部门
                    Log.d(TAG,mHListSelectedOrg.getOrgId());
                    isGetEmp = false;
                    initProssbar();
                    params.add(mHListSelectedOrg.getOrgId());
                    params.add(pageCount);
                    httpToolsHandler.queueRemoteService("getOrgList",params);
                } else {
                    initProssbar();
                    isGetEmp = true;
                    params.add(mHListSelectedOrg.getOrgId());
                    params.add(pageCount);
                    httpToolsHandler.queueRemoteService("getEmpList",params);
                }
                Log.d(TAG, mHListSelectedOrg.getName() + mHOrgList.indexOf(mHListSelectedOrg));

                //当选中节点时，此节点后的节点刷新
                List<Organization> orgTem = new ArrayList<>();
                for (int i = position + 1; i < mHOrgList.size(); i++) {
                    orgTem.add(mHOrgList.get(i));
                }
                for (Organization orgI : orgTem) {
                    mHOrgList.remove(orgI);
                }

                mOrgHListAdapter.updateListView(mHOrgList);
            }
        });
    }

    /**
     * 为员工列表添加创建上下文菜单的监听器
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.d(TAG, "创建菜单");
        menu.add(Menu.NONE, ITEM1, Menu.NONE, "复制联系方式");
    }


    @Override
    //复制所选员工的联系方式
    public boolean onContextItemSelected(MenuItem item) {
        // The row position of the long press is looked up in the employee adapter; the menu is
        // only registered once an employee list has been opened.
        int index = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        User empItem=(User) mEmpListAdapter.getItem(index);
        //根据用户点击菜单项不同，进行相应的显示
        if(item.getItemId()==Menu.FIRST){
            mClipboard.setText(empItem.getName()+"的电话："+empItem.getMobile());
        }

        return true; //这里注意！！！ 返回true
    }

    /**
     * 初始化listview 设置监听器
     */
    private void iniListView() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 在这里 mOrgList 存储的是要显示的数据
                if (mOrgListAdapter.getCount() > 0) {

                    org = (Organization) mOrgListAdapter.getItem(position);
                    // The opened department is appended to the breadcrumb, which gets a new
                    // adapter.
                    updateHListViewAdapter(org);
                    List<Object> p=new ArrayList<>();
                    p.add(life);
                    //更新下级目录
                    if (org.getMembersCount().equals("0")) {

                        initProssbar();
                        mOrgList.clear();
                        Log.d(TAG, org.getOrgId());
                        isGetEmp = false;
                        pageCount = 1;
                        p.add(org.getOrgId());
                        p.add(pageCount);
                        httpToolsHandler.queueRemoteService("getOrgList", p);
                    } else {
                        initProssbar();
                        registerForContextMenu(mListView); //注册菜单
                        mEmpList.clear();
                        isGetEmp = true;
                        pageCount = 1;
                        p.add(org.getOrgId());
                        p.add(pageCount);
                        httpToolsHandler.queueRemoteService("getEmpList", p);
                        // The department list is emptied as well, so later clicks take the
                        // employee branch.
                        mOrgList.clear();
                    }
                } else {
                    Intent intent = new Intent(getActivity(), ContactProfileActivity.class);
                    intent.putExtra("ARG_FROM_USER", (User) mEmpListAdapter.getItem(position));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 当底端列表选中时，更新上端目录栏
     */
    private void updateHListViewAdapter(Organization o) {
        // The node is appended as is; nothing checks whether it is already on the path.
        mHOrgList.add(o);
        mOrgHListAdapter = new HorizontalListViewAdapter(getActivity(), mHOrgList, true);
        mHListView.setAdapter(mOrgHListAdapter);
    }

    /**
     * 填充部门列表
     * @param orgListArray
     * @throws JSONException
     */
    private void fillOrgList(JSONArray orgListArray) throws JSONException {
        // Appends the parsed entries to mOrgList. showOrgOrEmp is stored as membersCount, which
        // later decides between a department request and an employee request.
        for (int i = 0; i < orgListArray.length(); i++) {
            JSONObject obj = (JSONObject) orgListArray.get(i);
            mOrg = new Organization();
            mOrg.setName(obj.getString("orgName"));
            mOrg.setOrgId(obj.getString("orgId"));
            mOrg.setMembersCount(obj.getString("showOrgOrEmp"));
            mOrgList.add(mOrg);
        }

        // Equal sizes mean the list was empty before this page, so this is a first page and gets a
        // fresh adapter. For example, a first page of 10 gives 10 == 10 and a new adapter; a
        // second page of 10 gives 20 != 10 and the existing adapter is updated.
        if (mOrgList.size() == orgListArray.length()) {
            mOrgListAdapter = new EnterpriseOrgListAdapter(getActivity(), mOrgList);
            mListView.setAdapter(mOrgListAdapter);
        } else {
            mOrgListAdapter.updateListView(mOrgList);
        }
        // Ends the footer loading state that LoadListView shows while onLoad runs.
        mListView.loadComplete();
    }

    /**
     * 填员工列表（具体成员）
     * @param empListArray
     * @throws JSONException
     */
    private void fillEmpList(JSONArray empListArray) throws JSONException {
        for (int i = 0; i < empListArray.length(); i++) {
            JSONObject obj = (JSONObject) empListArray.get(i);
            user = new User();
            // A field the reply leaves out, such as a missing post name, is shown empty.
            user.setName(obj.optString("name"));
            user.setJid(obj.optString("empno"));
            user.setMobile(obj.optString("mobilePhone"));
            user.setPostName(obj.optString("postname"));
            mEmpList.add(user);
        }
        // Uses the same first-page test as fillOrgList: a fresh adapter when this page is the
        // whole list, otherwise an update of the existing one.
        if (mEmpList.size() == empListArray.length()) {

            mEmpListAdapter = new EnterpriseEmployeeListAdapter(getActivity(), mEmpList);
            mListView.setAdapter(mEmpListAdapter);
        } else {  //更新ui
            mEmpListAdapter.updateListView(mEmpList);
        }
        mListView.loadComplete();
    }

    /**
     * 监听异步线程事件
     * @param h
     */
    private void ayncMethodSetting(Handler h) {

        // The handler thread being replaced ends once the requests already queued on it are done.
        if (httpToolsHandler != null) {
            // The replaced handler finishes the requests already queued on it before ending, so a
            // page requested just before the swap can still be delivered.
            httpToolsHandler.quitSafely();
        }
        // The new handler delivers results through h, which the callers create on the thread they
        // run on.
        httpToolsHandler = new AsyncEnterpriseContactHandler<>(h, getActivity());
        httpToolsHandler.setListener(new AsyncEnterpriseContactHandler.Listener<String>() {
            //Object result      HTTP请求的结果
            @Override
            public void onRemoteServiceFinished(String url, Object result) {

                try {

                    // A null result, or a reply whose values or list is null, ends loading
                    // without changing any list.
                    if (result == null || result.toString().matches("(?s).*\"(values|empList|orgList)\":null.*")) {
                        Log.d(TAG, "onRemoteServiceFinished result is null");
                        mListView.loadComplete();
                        progressBar.setVisibility(View.GONE);
                        Log.d(TAG, "onRemoteServiceFinished result is null");
                        return;
                    }
                    // When success is not "true", no list is filled, but the list is still shown
                    // and the spinner hidden.
                    if (((JSONObject) result).getString("success").equals("true")) {
                        // isGetEmp is read when the reply arrives, not when the request was made,
                        // so it decides which list the reply is parsed into.
                        if (isGetEmp) {
                            JSONObject obj = ((JSONObject) result).getJSONObject("values");
                            JSONArray empListArray = obj.getJSONArray("empList");
                            if(empListArray.toString().equals("null")){
                                mListView.loadComplete();
                                progressBar.setVisibility(View.GONE);
                                Log.d(TAG, "onRemoteServiceFinished result is null");
                                return;
                            }else{

                                fillEmpList(empListArray);
                            }
                        } else {
                            JSONObject obj = ((JSONObject) result).getJSONObject("values");
                            JSONArray orgListArray = obj.getJSONArray("orgList");
                            fillOrgList(orgListArray);
                        }
                    }

                    mHListView.setSelection(mHOrgList.size()); //设置选中项
                    mProgressStatus = 100;
                    mListView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        httpToolsHandler.start();
        httpToolsHandler.getLooper();
    }

    /**
     * 上拉加载更多数据
     */
    @Override
    public void onLoad() {
        // Each page load builds a new httpToolsHandler and quits the old one. The page number is
        // raised inside the posted runnable, and the request uses org, the node most recently opened.
        Handler handler = new Handler();
        // A new handler is built for each page load. The request is posted to run after
        // ayncMethodSetting has returned and the new handler has been started.
        ayncMethodSetting(handler);
        handler.post(new Runnable() {
            public void run() {
                // 加载下一页
                pageCount += 1;
                Log.d(TAG, "onLoad" + pageCount);
                // The request uses org and isGetEmp as left by the last navigation, so the next
                // page belongs to the node currently shown.
                if (isGetEmp) {
                    ArrayList<Object>p=new ArrayList<>();
                    p.add(life);
                    p.add(org.getOrgId());
                    p.add(pageCount);
                    Log.d(TAG, "onLoad httpToolsHandler.queueRemoteService(empList, p)");
                    httpToolsHandler.queueRemoteService("getEmpList",p);
                } else {
                    Log.d(TAG, org.toString());
                    ArrayList<Object>p=new ArrayList<>();
                    p.add(life);
                    p.add(org.getOrgId());
                    p.add(pageCount);
                    Log.d(TAG, "onLoad httpToolsHandler.queueRemoteService(orgList, p)");
                    httpToolsHandler.queueRemoteService("getOrgList",p);
                }
            }
        });
    }

    /**
     * 按下后退按钮时，Acitity和Fragmet层层返回
     * @param keyCode
     * @param event
     */
    public void onKeyDown(int keyCode, KeyEvent event) {

        // A path of one node means the root is shown. A path of none means getOrgTask has not
        // added the root yet. In both cases the activity is closed instead of moving up.
        if (mHOrgList.size() == 1 || mHOrgList.size() == 0) {
            getActivity().finish();
        } else {
            // Moves up one level. For example, [root, A, B] becomes [root, A], and A's contents
            // are reloaded from page 1.
            mHOrgList.remove(mHOrgList.size() - 1);

            mHListSelectedOrg = (Organization) mOrgHListAdapter.getItem(mHOrgList.size() - 1);
            org=mHListSelectedOrg; //更新org

            Log.d(TAG, "选中内容：" + mHListSelectedOrg);
            mOrgList.clear();
            mEmpList.clear();
            pageCount=1;   //重置页面数
            List<Object> p=new ArrayList<>();
            p.add(life);
            if (mHListSelectedOrg.getMembersCount().equals("0")) {
                //是部门
                Log.d(TAG, mHListSelectedOrg.getOrgId());
                isGetEmp = false;
                initProssbar();
                p.add(mHListSelectedOrg.getOrgId());
                p.add(pageCount);
                httpToolsHandler.queueRemoteService("getOrgList",p);
            } else {
                initProssbar();
                isGetEmp = true;
                p.add(mHListSelectedOrg.getOrgId());
                p.add(pageCount);
                httpToolsHandler.queueRemoteService("getEmpList",p);
            }
            Log.d(TAG, mHListSelectedOrg.getName() + mHOrgList.indexOf(mHListSelectedOrg));

            mOrgHListAdapter.updateListView(mHOrgList);
        }
    }

    /**
     * 获取组织目录列表异步任务获取企业部门
     */

    private class getOrgTask extends AsyncTask<Void, Void, JSONObject>{

        @Override
        protected JSONObject doInBackground(Void... params) {
            // The root node comes from configuration when the fragment argument matches the
            // configured root id; otherwise the current user's company is used as the root.
            String root_id = ServiceConfiguration.getConfguration(getActivity(), "ENTERPRICE_CONTACT_ORG_ROOT_ID"); //id
            String root_name = ServiceConfiguration.getConfguration(getActivity(), "ENTERPRICE_CONTACT_ORG_ROOT_NAME");//name
            if(rootID.equals(root_id)){

                mOrg = new Organization();
                mOrg.setName(root_name);
                mOrg.setOrgId(root_id);
                mOrg.setMembersCount("0");
                org=mOrg;
                // The root is added to the breadcrumb and stored in org, so onLoad can page it
                // before any click.
                mHOrgList.add(mOrg);
                return HttpTools.getOrgList(getActivity(), root_id, 1,life); //这里第三个参数pageCount 初始化为1
            }else{
                mOrg = new Organization();
                mOrg.setName(Constant.getCurrentUserCompanyName(getActivity()));
                mOrg.setOrgId(Constant.getCurrentUserCompId(getActivity()));
                mOrg.setMembersCount("0");
                mHOrgList.add(mOrg);
                org=mOrg;

                /**
                 * 刚登录获取联系人列表传页数为1
                 */
                return HttpTools.getOrgList(getActivity(), Constant.getCurrentUserCompId(getActivity()), 1,life);
            }

        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // With no reply, the spinner is left showing and the list stays hidden.
            if(result == null){
                return;
            }
            JSONObject obj;
            try {
                // Unlike the listener, this path does not check the success flag before reading
                // values.
                obj = result.getJSONObject("values");

                JSONArray orgListArray = obj.getJSONArray("orgList");
                fillOrgList(orgListArray);
                mProgressStatus = 100;
                mListView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
