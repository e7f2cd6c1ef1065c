/*
 * Lets the user pick group members by browsing an organization tree: a breadcrumb strip of orgs
 * runs across the top, and below it a paged list shows either the child orgs or the employees of
 * the current org. A background AsyncTask loads the first page of the start org. Every later
 * request goes to an AsyncEnterpriseContactHandler as a task name plus a [life, orgId, page] list,
 * and its listener parses the reply into mOrgList or mEmpList depending on the shared isGetEmp
 * flag. Row clicks, breadcrumb clicks, the back key and org-adapter callbacks all set org, reset
 * pageCount to 1 and then queue a request, while onLoad asks for the next page of org. Picks come
 * either from whole orgs reported through the adapter callbacks or from the employee list's
 * checkboxes, and save returns their ids and names as the activity result.
 */
package com.tc.xty.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.adapter.ContactAdapter;
import com.tc.xty.adapter.EnterpriseOrgListAdapter;
import com.tc.xty.adapter.HorizontalListViewAdapter;
import com.tc.xty.domain.EaseUser;
import com.tc.xty.domain.Organization;
import com.tc.xty.domain.User;
import com.tc.xty.utils.AsyncEnterpriseContactHandler;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.HorizontalListView;
import com.tc.xty.utils.HttpTools;
import com.tc.xty.utils.LoadListView;
import com.tc.xty.utils.ServiceConfiguration;
import com.xt.xtbaselib.base.BaseActivity;
import com.xt.xtbaselib.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for two things: the org list adapter's whole-org pick and drill-down callbacks, and the
 * load-more callback of LoadListView.
 */
public class GroupEnterpriseContactActivity extends BaseActivity implements
        EnterpriseOrgListAdapter.ILoadOrgEmpListener,LoadListView.ILoadListener{
    /**
     * Worker that runs the queued getOrgList and getEmpList requests; ayncMethodSetting replaces
     * it in onCreate, onResume and onLoad, and onDestroy stops it.
     */
    private AsyncEnterpriseContactHandler<String> httpToolsHandler;
    private HorizontalListViewAdapter mOrgHListAdapter;
    /**
     * Org id passed in by the caller; getOrgTask compares it with the configured enterprise root
     * to choose which root to start from.
     */
    private String rootID;
    /**
     * Caller-supplied flag that is passed as the first element of every request's parameter list.
     */
    private String life;
    private ProgressBar progressBar;
    private int mProgressStatus = 0;
    /**
     * Org most recently chosen from the breadcrumb, a row click or an adapter callback; it is kept
     * in step with org.
     */
    private Organization mHListSelectedOrg;
    private static final int ITEM1 = Menu.FIRST;
    /**
     * Breadcrumb path from the start org to the current org; the last entry is the org whose
     * contents are shown.
     */
    private List<Organization> mHOrgList = new ArrayList<>();
    private static final String TAG = GroupEnterpriseContactActivity.class.getSimpleName();
    private Organization mOrg;
    /**
     * Rows of the current org-list view; it grows page by page and is cleared whenever another org
     * is opened.
     */
    private List<Organization> mOrgList = new ArrayList<>();
    private EnterpriseOrgListAdapter mOrgListAdapter;
    private LoadListView mListView;
    /**
     * Employees of the current org, accumulated across pages.
     */
    private List<EaseUser> mEmpList = new ArrayList<>();
    private HorizontalListView mHListView;
    private EaseUser user;
    private ClipboardManager mClipboard;
    protected boolean isCreatingNewGroup;
    /**
     * Tells the reply listener and onLoad whether the current org shows employees (true) or child
     * orgs (false); it must be set before each request is queued.
     */
    protected boolean isGetEmp = false;
    private PickContactAdapter contactAdapter;
    /**
     * Ids of people already in the group; their checkboxes are drawn grey and kept checked, and
     * save leaves them out of the ids it returns.
     */
    private List<String> exitingMembers;
    /**
     * Single-pick mode from the caller: checking one employee unchecks the rest, and every loaded
     * org gets level "0".
     */
    private boolean isSignleChecked = false;
    /**
     * Org whose pages onLoad requests; every navigation step sets it.
     */
    private Organization org;
    /**
     * Ids of whole orgs picked through onLoadAllEmp, joined by ';'; a non-empty value makes save
     * use users instead of the checkboxes.
     */
    private String mOrgIds = "";
    /**
     * Users of every whole org picked so far.
     */
    private List<User> users = new ArrayList<>();
    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    public void showNext(View v) {

    }

    @Override
    public void showPre(View v) {

    }

    /**
     * Extras are read through getExtras with no null check, so the caller must start this activity
     * with extras that include ARG_FROM_ORG.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_fragment_enterprise_contact);
        rootID = (String)getIntent().getExtras().get("ARG_FROM_ORG");
        life = (String)getIntent().getExtras().get("LIFE_USER_Y_N");
        // The first page is fetched off the main thread; onPostExecute runs on the main thread
        // after onCreate has returned, so the views found by iniViews below already exist when it
        // fills the list.
        new getOrgTask().execute();
        ayncMethodSetting(new Handler());
        mClipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing groupId means a new group is being created.
        String groupId = (String) getIntent().getExtras().get("groupId");
        isSignleChecked = getIntent().getExtras().getBoolean("isSignleChecked",false);
        if(groupId == null)
            isCreatingNewGroup = true;

        if(exitingMembers == null)
            exitingMembers = new ArrayList<>();
        iniViews();
        // The list stays hidden and the spinner shows until the first reply arrives.
        initProssbar();
    }

    /**
     * A fresh request worker is made on each resume; the one it replaces quits after its queued
     * requests.
     */
    @Override
    public void onResume() {
        ayncMethodSetting(new Handler());
        super.onResume();
    }

    /**
     * Stops the request worker once the activity is destroyed.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        httpToolsHandler.quit();
        httpToolsHandler.clearQueue();
    }
    /**
     * Shows the spinner in place of the list; the reply paths make the list visible again.
     */
    private void initProssbar(){
        mListView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void iniViews(){
        mHListView = (HorizontalListView)this.findViewById(R.id.enterprise_conatct_hlistview);
        mListView = (LoadListView)this.findViewById(R.id.enterprise_contact_listview);
        mListView.setInterface(this);
        progressBar = (ProgressBar)this.findViewById(R.id.enterprise_contact_progressbar);
        iniHListView();
        iniListView();
    }

    private void iniHListView(){
        mOrgHListAdapter = new HorizontalListViewAdapter(this, mHOrgList, true);

        mHListView.setAdapter(mOrgHListAdapter);
        // One parameter list is reused by every breadcrumb click; each click clears it and refills
        // it as [life, orgId, page].
        final List<Object> p = new ArrayList<Object>();
        mHListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG,"选中索引："+position);
                mHListSelectedOrg = (Organization) mOrgHListAdapter.getItem(position);
                org = mHListSelectedOrg;
                Log.d(TAG,"选中内容："+mHListSelectedOrg);
                mOrgList.clear();
                mEmpList.clear();
                pageCount=1;
                p.clear();
                p.add(life);
                // A members count of "0" opens the org as a list of child orgs; any other value
                // opens its employees.
                if (mHListSelectedOrg.getMembersCount().equals("0")){
                    Log.d(TAG,mHListSelectedOrg.getOrgId());
                    isGetEmp = false;
                    initProssbar();
                    p.add(mHListSelectedOrg.getOrgId());
                    p.add(pageCount);
                    httpToolsHandler.queueRemoteService("getOrgList",p);
                }else {
                    initProssbar();
                    isGetEmp = true;
                    p.add(mHListSelectedOrg.getOrgId());
                    p.add(pageCount);
                    httpToolsHandler.queueRemoteService("getEmpList",p);

                }
                Log.d(TAG,mHListSelectedOrg.getName() + mHOrgList.indexOf(mHListSelectedOrg));
                // Breadcrumb entries after the clicked one are dropped, e.g. with [Root, A, B, C]
                // a click on A at position 1 removes B and C, leaving A as the current org.
                List<Organization> selectOrgList = new ArrayList<>();
                for (int i = position + 1; i < mHOrgList.size(); i++) {
                    selectOrgList.add(mHOrgList.get(i));
                }
                for (Organization org : selectOrgList) {
                    mHOrgList.remove(org);
                }
                mOrgHListAdapter.updateListView(mHOrgList);
            }
        });
    }
    /**
     * Context menu for the employee list once a row click has registered it; it holds a single
     * copy-contact item with id ITEM1.
     */
    @Override
    public  void onCreateContextMenu(ContextMenu menu, View v,
                                     ContextMenu.ContextMenuInfo menuInfo) {

        Log.d(TAG, "创建菜单");
        menu.add(Menu.NONE,ITEM1,Menu.NONE,"复制联系方式");

    }
    private void iniListView(){
        mListView.setOnItemClickListener(onItemClickListener);
    }
    /**
     * Row click on the org list: the clicked org is appended to the breadcrumb and page 1 of its
     * contents is requested.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A click on an empty adapter is ignored.
            if (mOrgListAdapter.getCount() > 0) {
                org = (Organization) mOrgListAdapter.getItem(position);
                updateHListViewAdapter(org);

                List<Object> p = new ArrayList<Object>();
                p.add(life);
                if (org.getMembersCount().equals("0")) {
                    initProssbar();
                    mOrgList.clear();
                    Log.d(TAG,org.getOrgId());
                    isGetEmp = false;
                    pageCount=1;
                    p.add(org.getOrgId());
                    p.add(pageCount);
                    httpToolsHandler.queueRemoteService("getOrgList", p);
                } else {
                    initProssbar();
                    // The list is registered for the context menu only when employees are opened.
                    registerForContextMenu(mListView);
                    mEmpList.clear();
                    isGetEmp = true;
                    pageCount=1;
                    p.add(org.getOrgId());
                    p.add(pageCount);
                    httpToolsHandler.queueRemoteService("getEmpList", p);
                    mOrgList.clear();
                }
            }
        }
    };

    /**
     * Appends org as the new current breadcrumb entry and rebuilds the strip's adapter around the
     * same list.
     */
    private void updateHListViewAdapter(Organization org){
        mHOrgList.add(org);
        mOrgHListAdapter = new HorizontalListViewAdapter(this, mHOrgList, true);
        mHListView.setAdapter(mOrgHListAdapter);
    }

    /**
     * Appends one page of orgs to mOrgList, read from the reply's orgName, orgId, showOrgOrEmp and
     * orgLevel fields.
     */
    private void fillOrgList(JSONArray orgList) throws JSONException {

        for(int i=0;i<orgList.length();i++){
            JSONObject temJObj = (JSONObject)orgList.get(i);
            mOrg = new Organization();
            mOrg.setName(temJObj.getString("orgName"));
            mOrg.setOrgId(temJObj.getString("orgId"));
            mOrg.setMembersCount(temJObj.getString("showOrgOrEmp"));
            mOrg.setOrgLevel(temJObj.getString("orgLevel"));
            if(isSignleChecked){
                mOrg.setOrgLevel("0");
            }
            mOrgList.add(mOrg);
        }
        // Equal sizes mean mOrgList was empty before this page, so this is a first page and a new
        // adapter is set; otherwise the page is appended through the existing adapter. E.g. a
        // cleared list given 20 orgs holds 20 and gets a new adapter, while a second page of 20
        // brings it to 40 and only updates.
        if (mOrgList.size() == orgList.length()){
            mOrgListAdapter = new EnterpriseOrgListAdapter(this,mOrgList,this);
            mListView.setAdapter(mOrgListAdapter);
        }else{
            mOrgListAdapter.updateListView(mOrgList);
        }
        // Ends the load-more footer state.
        mListView.loadComplete();
    }

    /**
     * Appends one page of employees, keyed by empno with name as nick, then sets a new
     * PickContactAdapter over the whole mEmpList; its check array is sized to the list at that
     * moment.
     */
    private void fillEmpList(JSONArray empList) throws JSONException {
        for(int i = 0; i < empList.length(); i++) {
            JSONObject empJObj = (JSONObject)empList.get(i);
            user = new EaseUser(empJObj.getString("empno"));
            user.setNick(empJObj.getString("name"));
            mEmpList.add(user);
        }
        contactAdapter = new PickContactAdapter(this, R.layout.em_row_contact_with_checkbox, mEmpList);

        mListView.setAdapter(contactAdapter);
        // Clicking anywhere on a row toggles its checkbox, which runs the adapter's check
        // listener.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                checkBox.toggle();
            }
        });
        mListView.loadComplete();

    }
    //异步调取http请求
    private void ayncMethodSetting(Handler handler)
    {
        // The thread being replaced ends once the requests already queued on it are handled.
        if (httpToolsHandler != null) httpToolsHandler.quitSafely();
        // Each call builds a new worker from the given Handler and this activity, attaches the
        // reply listener and starts it; callers then queue requests on the new httpToolsHandler.
        httpToolsHandler = new AsyncEnterpriseContactHandler<String>(handler,this);
        httpToolsHandler.setListener(new AsyncEnterpriseContactHandler.Listener<String>(){
            @Override
            public void onRemoteServiceFinished(String taskName, Object value) {
                try {
                    // A null value, or a reply whose values or list is null, counts as no result.
                    // The spinner and the load-more footer are both ended so the list does not
                    // stay stuck loading.
                    if (value == null || value.toString().matches("(?s).*\"(values|empList|orgList)\":null.*")) {
                        Log.d(TAG,"onRemoteServiceFinished result is null");
                        progressBar.setVisibility(View.GONE);
                        mListView.loadComplete();
                        return;
                    }
                    // A reply whose success is not "true" still falls through, so the list is
                    // shown and the spinner hidden with the contents unchanged.
                    if(((JSONObject)value).getString("success").equals("true")) {
                        // isGetEmp is read when the reply arrives, so it reflects the most recent
                        // navigation step.
                        if (isGetEmp) {
                            JSONArray empList = ((JSONObject) value).getJSONObject("values").getJSONArray("empList");
                            // A null empList is treated as an empty page.
                            if (empList.toString().equals("null")) {
                                progressBar.setVisibility(View.GONE);
                                mListView.loadComplete();
                                return;
                            }
                            fillEmpList(empList);
                        } else {
                            JSONArray orgList = ((JSONObject) value).getJSONObject("values").getJSONArray("orgList");
                            fillOrgList(orgList);
                            // Restores the org row click listener, because fillEmpList replaces it
                            // with the checkbox toggle.
                            mListView.setOnItemClickListener(onItemClickListener);
                        }
                    }
                    // Scrolls the breadcrumb strip to its end so the current org is in view.
                    mHListView.setSelection(mHOrgList.size());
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
     * Builds the start breadcrumb entry and fetches page 1 of its child orgs in the background.
     */
    private class getOrgTask extends AsyncTask<Void,Void,JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            String rootID = ServiceConfiguration.getConfguration(GroupEnterpriseContactActivity.this, "ENTERPRICE_CONTACT_ORG_ROOT_ID");
            String rootName = ServiceConfiguration.getConfguration(GroupEnterpriseContactActivity.this, "ENTERPRICE_CONTACT_ORG_ROOT_NAME");
            // If the caller passed the configured enterprise root, browsing starts there;
            // otherwise it starts at the current user's private root. Both roots get members count
            // "0" so they open as org lists.
            if (GroupEnterpriseContactActivity.this.rootID.equals(rootID)) {
                mOrg = new Organization();
                mOrg.setName(rootName);
                mOrg.setOrgId(rootID);
                mOrg.setMembersCount("0");
                org = mOrg;
                mHOrgList.add(mOrg);
                return HttpTools.getOrgList(GroupEnterpriseContactActivity.this, rootID, 1);
            }else{
                mOrg = new Organization();
                mOrg.setName(Constant.getCurrentUserPrivateRootName(GroupEnterpriseContactActivity.this));
                mOrg.setOrgId(Constant.getCurrentUserPrivateRootID(GroupEnterpriseContactActivity.this));
                mOrg.setMembersCount("0");
                mHOrgList.add(mOrg);
                org = mOrg;
                return HttpTools.getOrgList(GroupEnterpriseContactActivity.this, Constant.getCurrentUserPrivateRootID(GroupEnterpriseContactActivity.this), 1);
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // A null result leaves the spinner showing.
            if(result == null){
                return;
            }
            try {
                JSONArray orgList = result.getJSONObject("values").getJSONArray("orgList");
                fillOrgList(orgList);
                mProgressStatus = 100;
                mListView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called when a whole org is picked; ids are joined with ';', e.g. "" then "a" gives "a", and
     * adding "b" gives "a;b".
     */
    @Override
    public void onLoadAllEmp(List<User> users, String mOrgIds) {
        if(!this.mOrgIds.equals("")){
            this.mOrgIds = this.mOrgIds+";"+mOrgIds;
        }else{
            this.mOrgIds = mOrgIds;
        }
        // Each picked org's users are added to those picked before.
        this.users.addAll(users);
    }

    /**
     * Drill-down from the org adapter goes through getOrgAndEmp and is handled like a row click.
     */
    @Override
    public void onLoadOrgEmp(Object obj) {
        getOrgAndEmp(obj);
    }

    @Override
    public void onRemoveAllEmp(List<User> userList,String orgId) {
        // The id is removed as a whole entry with its ';' separator, e.g. "a;b" less "a" gives "b".
        mOrgIds = (";" + mOrgIds + ";").replace(";" + orgId + ";", ";").replaceAll("^;|;$", "");
        // Every user equal to one in userList is taken out of users.
        users.removeAll(userList);
    }
    /**
     * Opens an org handed over by the adapter: it becomes the current breadcrumb entry, and page 1
     * of its child orgs or employees is requested; other object types are ignored.
     */
    private void getOrgAndEmp(Object obj){
        if(obj instanceof Organization){
            org = mHListSelectedOrg = (Organization) obj;
            Log.d(TAG,"添加横向组织"+mHListSelectedOrg);
            updateHListViewAdapter(mHListSelectedOrg);
            List<Object> p = new ArrayList<Object>();
            p.add(life);
            if (mHListSelectedOrg.getMembersCount().equals("0")){
                initProssbar();
                mOrgList.clear();
                isGetEmp = false;
                pageCount=1;
                p.add(mHListSelectedOrg.getOrgId());
                p.add(pageCount);
                httpToolsHandler.queueRemoteService("getOrgList",p);
            }else {
                initProssbar();
                mEmpList.clear();
                isGetEmp = true;
                pageCount=1;
                p.add(mHListSelectedOrg.getOrgId());
                p.add(pageCount);
                httpToolsHandler.queueRemoteService("getEmpList",p);
                mOrgList.clear();
            }
        }
    }

    /**
     * Page number for the next request on org; every navigation step resets it to 1 and onLoad
     * raises it.
     */
    private int pageCount = 1;
    /**
     * Load-more callback: a new worker is made first, then the page increment and request are
     * posted to a Handler on the calling thread, so they run after the worker is in place. E.g.
     * after page 1 was shown, the first onLoad asks for page 2 of org.
     */
    @Override
    public void onLoad() {
        Handler handler = new Handler();
        ayncMethodSetting(handler);
        handler.post(new Runnable() {
            @Override
            public void run() {
                pageCount +=1;
                Log.d(TAG,"onLoad"+pageCount);
                if(isGetEmp){
                    List<Object> p = new ArrayList<>();
                    p.add(life);
                    p.add(org.getOrgId());
                    p.add(pageCount);
                    Log.d(TAG,"onLoad httpToolsHandler.queueRemoteService(empList, p)");
                    httpToolsHandler.queueRemoteService("getEmpList",p);
                }else{
                    Log.d(TAG,org.toString());
                    List<Object> p = new ArrayList<>();
                    p.add(life);
                    p.add(org.getOrgId());
                    p.add(pageCount);
                    Log.d(TAG,"onLoad httpToolsHandler.queueRemoteService(orgList, p)");
                    httpToolsHandler.queueRemoteService("getOrgList",p);
                }

            }
        });
    }

    /**
     * Adds a checkbox state per row, held by position in isCheckedArray, which getToBeAddMembers
     * and getToBeAddMemberNames read.
     */
    private class PickContactAdapter extends ContactAdapter {
        private  boolean[] isCheckedArray;

        public PickContactAdapter(Context context, int resource,
                                  List<EaseUser> objects) {
            super(context, resource, objects);
            isCheckedArray = new boolean[objects.size()];
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            final String username = getItem(position).getUsername();
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
            TextView nameTextview = (TextView) view.findViewById(R.id.name);

           // Rows without a checkbox are returned unchanged.
           if(checkBox != null){
                //已在群中的成员，checkbox显示为灰色
                if (exitingMembers != null && exitingMembers.contains(username)) {
                    checkBox.setButtonDrawable(R.drawable.em_checkbox_bg_gray_selector);
                } else {
                    checkBox.setButtonDrawable(R.drawable.em_checkbox_bg_selector);
                }


                // The listener is set before setChecked below, so the state restored for a
                // recycled row is written to this position and not to the position the row showed
                // before.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // 如果已经在群中，不可以被删除
                        if (exitingMembers.contains(username)) {
                            checkBox.setChecked(true);
                            isChecked=true;
                        }
                        // In single-pick mode a check clears every other position, e.g. checking
                        // row 2 after row 0 leaves only index 2 true, and the list is redrawn so
                        // the other boxes show unchecked.
                        isCheckedArray[position] = isChecked;
                        if(isSignleChecked&&isChecked) {
                            for (int i = 0; i < isCheckedArray.length; i++) {
                                if (i != position) {
                                    isCheckedArray[i] = false;
                                }
                            }
                            contactAdapter.notifyDataSetChanged();
                        }
                    }
                });

                // Existing members are always shown checked; other rows show the state stored for
                // their position.
                if (exitingMembers.contains(username)) {
                    checkBox.setChecked(true);
                    isCheckedArray[position] = true;
                } else {
                    checkBox.setChecked(isCheckedArray[position]);
                }
            }

            return view;
        }
    }
    public void save(View view) {
       // Saving needs a picked org or an employee list shown at least once. Otherwise there is no
       // check state to read.
       if(contactAdapter == null && mOrgIds.length() == 0){
           T.showLong(this,"请选择联系人！");
           return;
       }
        // Returns arrays of ids and nicknames to the caller with RESULT_OK.
        Intent intent = new Intent();
        String[] newmembers = getToBeAddMembers().toArray(new String[0]);
        String[] nickNames = getToBeAddMemberNames().toArray(new String[0]);
        intent.putExtra("newmembers",newmembers);
        intent.putExtra("nicknames", nickNames);
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * If any whole org was picked, ids come from users; otherwise they come from the checked rows
     * of the employee list. In both cases existing members are left out.
     */
    private List<String> getToBeAddMembers(){
        List<String> members = new ArrayList<String>();
        if(mOrgIds.length() > 0){
            for(User user:users){
                if (!exitingMembers.contains(user.getJid())){
                    members.add(user.getJid());
                }
            }
        }else{
            int length = contactAdapter.getCount();
            for(int i = 0; i < length; i++){
                String username = contactAdapter.getItem(i).getUsername();
                if(contactAdapter.isCheckedArray[i] && !exitingMembers.contains(username)){
                    members.add(username);
                }
            }
        }
        return members;
    }

    /**
     * Chooses its source the same way as getToBeAddMembers: in org mode it takes the name of every
     * picked user, and in list mode the nick of each checked row.
     */
    private List<String> getToBeAddMemberNames(){
        List<String> names = new ArrayList<String>();
        if(mOrgIds.length() > 0){
            for(User user:users){
                names.add(user.getName());
            }
        }else{
            int length = contactAdapter.getCount();
            for(int i = 0; i < length; i++){
                String nick = contactAdapter.getItem(i).getNick();
                if(contactAdapter.isCheckedArray[i]){
                    names.add(nick);
                }
            }
        }
        return names;
    }
    /**
     * Cancels the pick and closes the activity.
     */
    @Override
    public void back(View view) {
        setResult(RESULT_CANCELED, new Intent());
        finish();

        finish();
    }
    /**
     * The back key steps up the breadcrumb instead of leaving until only the start org is left.
     * E.g. with [Root, A, B], back drops B and reloads page 1 of A; with [Root], it cancels and
     * finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if(mHOrgList.size() == 1 || mHOrgList.size() == 0){
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return false;
        }
        mHOrgList.remove(mHOrgList.size()-1);
        // The new last entry becomes the current org before its first page is requested.
        org =  mHListSelectedOrg = (Organization) mOrgHListAdapter.getItem(mHOrgList.size()-1);
        Log.d(TAG,"选中内容："+mHListSelectedOrg);
        mOrgList.clear();
        mEmpList.clear();
        pageCount=1;
        List<Object> p = new ArrayList<Object>();
        p.add(life);
        if (mHListSelectedOrg.getMembersCount().equals("0")){
            Log.d(TAG,mHListSelectedOrg.getOrgId());
            isGetEmp = false;
            initProssbar();
            p.add(mHListSelectedOrg.getOrgId());
            p.add(pageCount);
            httpToolsHandler.queueRemoteService("getOrgList",p);

        }else {
            initProssbar();
            isGetEmp = true;
            p.add(mHListSelectedOrg.getOrgId());
            p.add(pageCount);
            httpToolsHandler.queueRemoteService("getEmpList",p);
        }
        Log.d(TAG,mHListSelectedOrg.getName() + mHOrgList.indexOf(mHListSelectedOrg));
        mOrgHListAdapter.updateListView(mHOrgList);
        return true;
    }

}
