/*
 * Lists organizations and, when a listener is given, lets rows of level "01", "02" or "03" be
 * checked to select all of that org's employees. Checking an org records it in orgUsers with an
 * empty list and starts a thread that queries its employees through HttpTools. The reply is posted
 * to mHandler, which turns the JSON into User objects, stores them under the org and passes them
 * to onLoadAllEmp. Unchecking removes the org and hands its list to onRemoveAllEmp, and tapping an
 * org name calls onLoadOrgEmp. orgUsers is the shared state: a reply is used only while its org is
 * still checked.
 */
package com.tc.xty.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.domain.Organization;
import com.tc.xty.domain.User;
import com.tc.xty.utils.HttpTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 组织架构列表适配器
 * 
 */
public class EnterpriseOrgListAdapter extends BaseAdapter {

	protected static final String TAG = EnterpriseOrgListAdapter.class.getSimpleName();
	private Context mContext;
	private EnterpriseOrgListAdapter mOrgListAdapter;
	private List<Organization> list = null;
	private List<User> listUser;
	/**
	 * Checked org IDs mapped to their employees; a present key makes the box show as checked, and
	 * its list stays empty until that org's query comes back.
	 */
	private Map<String, List<User>> orgUsers = new HashMap<String, List<User>>();
	/**
	 * orgChecked and orgID hold the most recent toggle; orgChecked is only logged, and orgID is
	 * read only inside the listener that sets it.
	 */
	private boolean orgChecked;
	private String orgID;

	private ILoadOrgEmpListener iLoadOrgEmpListener;
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILURE = 1;

	/**
	 * Without a listener, getView only sets the name and leaves the checkbox and the name click as
	 * the layout has them.
	 */
	public EnterpriseOrgListAdapter(Context context, List<Organization> list) {
		this.mContext = context;
		this.list = list;
	}

	public EnterpriseOrgListAdapter(Context context, List<Organization> list, ILoadOrgEmpListener iLoadOrgEmpListener) {
		this.mContext = context;
		this.list = list;
		this.iLoadOrgEmpListener = iLoadOrgEmpListener;
	}

	public void updateListView(List<Organization> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		final Organization mOrg = list.get(position);
		holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_org_dept, null);
			holder.tvOrgName = (TextView) convertView.findViewById(R.id.item_org_dept_name);
			holder.cbOrgChoice = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.tvImage = (ImageView) convertView.findViewById(R.id.expand);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvOrgName.setText(list.get(position).getName());
		if (iLoadOrgEmpListener != null) {
			Log.d(TAG, mOrg + "");
			// A null level or any level other than these three hides the box and adds no name
			// click.
			if (mOrg.getOrgLevel() != null && (mOrg.getOrgLevel().equals("01") || mOrg.getOrgLevel().equals("02") || mOrg.getOrgLevel().equals("03"))) {
				holder.cbOrgChoice.setVisibility(View.VISIBLE);
				holder.cbOrgChoice.setFocusable(true);
				holder.cbOrgChoice.setClickable(true);
				// A reused row shows its own org's state; its old listener is dropped first so the
				// org it showed before is left as it was.
				holder.cbOrgChoice.setOnCheckedChangeListener(null);
				holder.cbOrgChoice.setChecked(orgUsers.containsKey(mOrg.getOrgId()));
				holder.cbOrgChoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						orgChecked = isChecked;
						orgID = mOrg.getOrgId();
						if (isChecked) {
							// Checked orgs are kept with their people, none until their query returns.
							orgUsers.put(orgID, new ArrayList<User>());
							new Thread(runnable, orgID).start();
						} else {
							// Passes the list that was removed: empty if the org is unchecked
							// before its reply, otherwise the loaded users; e.g. checking org A
							// and unchecking it at once gives onRemoveAllEmp an empty list, and
							// the later reply is dropped.
							iLoadOrgEmpListener.onRemoveAllEmp(orgUsers.remove(orgID), orgID);
						}
					}
				});
				// Tapping the name passes the whole Organization to onLoadOrgEmp.
				holder.tvOrgName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						iLoadOrgEmpListener.onLoadOrgEmp(mOrg);
					}
				});
			} else {
				holder.cbOrgChoice.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	static final class ViewHolder {
		TextView tvOrgName;
		CheckBox cbOrgChoice;
		ImageView tvImage;
	}
	
	/**
	 * Rows drawn after this call use the new listener, and replies call whichever listener is set
	 * when they arrive.
	 */
	public void setOrgEmpInterface(ILoadOrgEmpListener iLoadOrgEmpListener) {
		this.iLoadOrgEmpListener = iLoadOrgEmpListener;
	}


	/**
	 * Callbacks for name taps, finished employee queries and unchecked orgs; the last two carry
	 * the org ID with its users.
	 */
	public interface ILoadOrgEmpListener {
		public void onLoadOrgEmp(Object o);

		public void onLoadAllEmp(List<User> listUser, String orgID);

		public void onRemoveAllEmp(List<User> listUser, String orgID);
	}

	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Each query runs on a thread named after its org, and its reply carries that org.
			String orgID = Thread.currentThread().getName();
			// The query runs on this worker thread, and its result is posted back with arg1 and
			// arg2 unused.
			JSONArray result = HttpTools.getAllEmpListByOrg(mContext, orgID);
			mHandler.obtainMessage(MSG_SUCCESS, 0, 0, new Object[] { orgID, result }).sendToTarget();
		}
	};
	
	
	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
	 * the adapter; replies, orgUsers updates and listener calls all happen there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				Log.d(TAG, "选没选中" + orgChecked);
				String orgID = (String) ((Object[]) msg.obj)[0];
				// A reply for an org that was unchecked in the meantime is ignored, so a late
				// answer cannot add the org back.
				if (orgUsers.containsKey(orgID)) {
					JSONArray mArray = (JSONArray) ((Object[]) msg.obj)[1];
					listUser = new ArrayList<User>();
					// Each array element becomes one User with jid from empNo and name from
					// empName; if a field is missing the error is logged and the partly filled or
					// empty User is still added.
					for (int i = 0; i < mArray.length(); i++) {
						User mUser = new User();
						try {
							mUser.setJid(mArray.getJSONObject(i).getString("empNo"));
							mUser.setName(mArray.getJSONObject(i).getString("empName"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						listUser.add(mUser);
					}
					Log.d(TAG, "选没onLoadAllEmp中" + orgChecked + mArray.toString());
					// The org's placeholder list is replaced by the loaded one, which
					// onRemoveAllEmp receives later on uncheck.
					orgUsers.put(orgID, listUser);
					iLoadOrgEmpListener.onLoadAllEmp(listUser, orgID);
				}
				break;
			default:
				break;
			}
		}
	};


}
