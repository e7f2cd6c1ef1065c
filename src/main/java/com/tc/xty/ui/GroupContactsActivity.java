/*
 * Lets the user choose which contact directory to browse when adding members to a group: the
 * company-wide root or the current user's private root. Each entry opens
 * GroupEnterpriseContactActivity for a result and passes along the group id and single-select flag
 * this screen received. A successful pick is relayed unchanged to this screen's caller and the
 * screen closes. Back cancels with an empty intent. When Constant.isOutUser returns "Y", only the
 * private-root entry is shown, relabeled with that root's name.
 */
package com.tc.xty.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.jl.jlgtpt.R;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.ServiceConfiguration;
import com.tc.xty.widget.ContactItemView;
import com.xt.xtbaselib.base.BaseActivity;

public class GroupContactsActivity extends BaseActivity {
    private String                    groupId;
    private boolean                   isSignleChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_group_add);
        // Both extras are read once here and forwarded to every child launch; a missing flag
        // defaults to false and a missing groupId stays null.
        groupId = getIntent().getStringExtra("groupId");
        isSignleChecked = getIntent().getBooleanExtra("isSignleChecked", false);
        HeaderItemClickListener headerClickListener = new HeaderItemClickListener();
        findViewById(R.id.rl_comp_contact).setOnClickListener(headerClickListener);
        findViewById(R.id.tv_dept_contact).setOnClickListener(headerClickListener);
        // Comparing from the literal side keeps a null return from throwing.
        if ("Y".equals(Constant.isOutUser(this))) {
            findViewById(R.id.rl_comp_contact).setVisibility(View.GONE);
            ((ContactItemView)findViewById(R.id.tv_dept_contact)).setNameView(Constant
                .getCurrentUserPrivateRootName(this));
        }
    }

    @Override
    public void back(View view) {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is relayed, along with its data; any other result leaves this screen open
        // so the user can pick a directory again.
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels and closes the screen; other keys are left to the default handling.
        // Returning false leaves the event unconsumed.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        setResult(RESULT_CANCELED, new Intent());
        finish();
        return false;
    }

    protected class HeaderItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent;
            // Both branches build the same intent except for ARG_FROM_ORG, which is the configured
            // enterprise root id or the user's private root id. Both use request code 0, which
            // onActivityResult does not check.
            switch (v.getId()) {
                case R.id.rl_comp_contact:
                    intent = new Intent(GroupContactsActivity.this, GroupEnterpriseContactActivity.class);
                    intent.putExtra("ARG_FROM_ORG", ServiceConfiguration.getConfguration(
                        GroupContactsActivity.this, "ENTERPRICE_CONTACT_ORG_ROOT_ID"));
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("isSignleChecked", isSignleChecked);
                    intent.putExtra("LIFE_USER_Y_N", ServiceConfiguration.getConfguration(
                        GroupContactsActivity.this, "LIFE_USER_Y_N"));
                    startActivityForResult(intent, 0);
                    break;
                case R.id.tv_dept_contact:
                    intent = new Intent(GroupContactsActivity.this, GroupEnterpriseContactActivity.class);
                    intent.putExtra("ARG_FROM_ORG", Constant.getCurrentUserPrivateRootID(GroupContactsActivity.this));
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("isSignleChecked", isSignleChecked);
                    intent.putExtra("LIFE_USER_Y_N", ServiceConfiguration.getConfguration(
                        GroupContactsActivity.this, "LIFE_USER_Y_N"));
                    startActivityForResult(intent, 0);
                    break;
            }
        }
    }

    /**
     * All setup happens in onCreate, so these BaseActivity hooks stay empty.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
    }

    @Override
    public void showPre(View v) {
    }

    @Override
    public void showNext(View v) {
    }
}
