/*
 * Hosts a ContactProfileFragment for one contact, given in the intent extras either as a whole
 * User under "ARG_FROM_USER" or only as a "userJid". Both are read before super.onCreate, so they
 * are already set whenever createFragment runs after it.
 */
package com.tc.xty.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tc.xty.domain.User;

public class ContactProfileActivity extends SingleFragmentActivity {
    private static final String TAG = ContactProfileActivity.class.getSimpleName();
    User user;
    String userJid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        user = (User)getIntent().getExtras().get("ARG_FROM_USER");
        userJid = (String)getIntent().getExtras().get("userJid");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        Bundle args = new Bundle();
        // The User takes precedence; the jid is sent only when no User came in.
        if(user==null)
            args.putSerializable("userJid", userJid);
        else
            args.putSerializable("ARG_FROM_USER", user);

        ContactProfileFragment contactProfileFragment = new ContactProfileFragment();
        contactProfileFragment.setArguments(args);
        return contactProfileFragment;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void showPre(View view) {

    }

    @Override
    public void showNext(View view) {

    }
}
