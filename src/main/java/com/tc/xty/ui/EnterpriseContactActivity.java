/*
 * Shows the enterprise contact screen by hosting one EnterpriseContactFragment, which it gives the
 * organization id and life flag taken from the launching intent. It sends the back key to that
 * fragment, which either moves up one level or closes this activity. Its view, data and paging
 * overrides are empty.
 */
package com.tc.xty.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

/**
 * 企业联系人主页面
 * 返回最外层，结束
 *
 */
public class EnterpriseContactActivity extends SingleFragmentActivity {

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Both values are copied from the intent extras into the fragment arguments under the same
     * keys.
     */
    String life;

    String orgId;
    EnterpriseContactFragment fragment;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate, so orgId and life are already set if
        // createFragment is called from inside it.
        orgId=(String)this.getIntent().getExtras().get("ARG_FROM_ORG");
        life=(String)this.getIntent().getExtras().get("LIFE_USER_Y_N");
        super.onCreate(savedInstanceState);

    }

    @Override
    protected Fragment createFragment() {
        Bundle args = new Bundle();
        args.putSerializable("ARG_FROM_ORG", orgId);
        args.putSerializable("LIFE_USER_Y_N", life);
        fragment = new EnterpriseContactFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, even when fragment is null, so the activity itself
        // never handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragment != null) fragment.onKeyDown(keyCode, event);//当按下回退键，回到上一层
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void showPre(View view) {

    }

    @Override
    public void showNext(View view) {

    }
}
