/*
 * Builds the contacts header: entries for the configured company-wide directory, the user's own
 * company, suppliers and customers, plus a search box that only launches SearchActivity. The
 * LIFE_USER_Y_N setting decides what shows. When it is "Y" the company-wide entry is hidden and
 * suppliers and customers stay, and otherwise suppliers and customers are hidden. Entry clicks
 * share one HeaderItemClickListener, which picks the target by view id and opens
 * EnterpriseContactActivity with the org to list. Typing, an editor action or a tap in the box
 * each open SearchActivity with the text in the "searchContext" extra.
 */
package com.tc.xty.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.ServiceConfiguration;
import com.tc.xty.widget.ContactItemView;

public class ContactListFragment extends Fragment {
    private static final String TAG = ContactListFragment.class.getSimpleName();

    /**
     * The header's search box; with no keyboard it serves only to start SearchActivity.
     */
    protected EditText query;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the header root's layout_ attributes are not applied; the
        // header becomes the fragment's whole view.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.em_contacts_header, null);

        HeaderItemClickListener clickListener = new HeaderItemClickListener();
        ContactItemView compContactView =  (ContactItemView) headerView.findViewById(R.id.rl_comp_contact);
        if(ServiceConfiguration.getConfguration(getActivity(), "LIFE_USER_Y_N").equals("Y")){
            compContactView.setVisibility(View.GONE);
        }else{
            compContactView.setOnClickListener(clickListener);
        }
        
        query = (EditText) headerView.findViewById(R.id.query);

        // Always shown and labelled with the current user's company name, but its click only acts
        // when LIFE_USER_Y_N is not "Y".
        ContactItemView deptContactView =  (ContactItemView) headerView.findViewById(R.id.tv_dept_contact);
        deptContactView.setOnClickListener(clickListener);
        String compName= Constant.getCurrentUserCompanyName(getActivity());
        deptContactView.setNameView(compName);
        if(!"Y".equals(ServiceConfiguration.getConfguration(getActivity(), "LIFE_USER_Y_N"))){
            headerView.findViewById(R.id.supplier_contact).setVisibility(View.GONE);
            headerView.findViewById(R.id.customer_contact).setVisibility(View.GONE);
        }
        headerView.findViewById(R.id.supplier_contact).setOnClickListener(clickListener);
        headerView.findViewById(R.id.customer_contact).setOnClickListener(clickListener);
        // Needs query to be set above, since it attaches all three listeners to it.
        initView();
        return headerView;
    }


    protected void initView() {
        query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent keyEvent) {
                // Any of these IME actions, or a hardware Enter key event, opens search with the
                // box's text. Returning true consumes the action, so the editor does nothing
                // further.
                if (keyCode == EditorInfo.IME_ACTION_NEXT || keyCode == EditorInfo.IME_ACTION_SEARCH
                        || keyCode == EditorInfo.IME_ACTION_DONE || keyCode == EditorInfo.IME_ACTION_GO
                        || keyCode == EditorInfo.IME_ACTION_SEND
                        || (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode())) {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("searchContext", query.getText().toString() );
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    return true;
                }
                return false;
            }
        });
        query.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
               // Each non-empty change opens search with that text and then clears the box.
               // Clearing fires onTextChanged again with length 0, which this check ignores, so
               // one input starts one search.
               if(cs.length()>0){
                   Intent intent = new Intent(getActivity(), SearchActivity.class);
                   Bundle bundle = new Bundle();
                   bundle.putString("searchContext", cs.toString() );
                   intent.putExtras(bundle);
                   getActivity().startActivity(intent);
                   query.setText("");
               }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("searchContext", "" );
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });
        // Input type TYPE_NULL keeps the soft keyboard closed, so a tap goes to the click listener and
        // opens search with an empty query.
        query.setInputType(InputType.TYPE_NULL);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    
	/**
	 * Shared by every header entry. It picks the action from the clicked view's id, and ids
	 * without a case are ignored.
	 */
	protected class HeaderItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
            case R.id.rl_comp_contact:
                Intent intentcomp = new Intent(getActivity(), EnterpriseContactActivity.class);
                // The company-wide entry lists from the configured ENTERPRICE_CONTACT_ORG_ROOT_ID
                // and always passes "N" as LIFE_USER_Y_N.
                intentcomp.putExtra("ARG_FROM_ORG",ServiceConfiguration.getConfguration(getActivity(), "ENTERPRICE_CONTACT_ORG_ROOT_ID"));
                intentcomp.putExtra("LIFE_USER_Y_N","N");
                startActivity(intentcomp);
                break;
            case R.id.tv_dept_contact:
                // The own-company entry lists from the current user's company id. The flag passed
                // on is the configured one, which this check has already found is not "Y".
                if(!ServiceConfiguration.getConfguration(getActivity(), "LIFE_USER_Y_N").equals("Y")) {
                    Intent intentcust = new Intent(getActivity(), EnterpriseContactActivity.class);
                    intentcust.putExtra("ARG_FROM_ORG", Constant.getCurrentUserCompId(getActivity()));
                    intentcust.putExtra("LIFE_USER_Y_N", ServiceConfiguration.getConfguration(getActivity(), "LIFE_USER_Y_N"));
                    startActivity(intentcust);
                }
                break;
        }
		}

	}
}
