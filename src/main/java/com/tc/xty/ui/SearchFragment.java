/*
 * A search screen that runs each typed query against two sources at once: a remote employee search
 * run by a worker and the device's phone contacts. The text watcher calls onQueryTextChange, which
 * inflates the result panels from their stubs and resets both short lists to spinners. It then
 * queues "searchEmp3" on the worker and fills the phone list on the spot. The worker's listener
 * sends a reply to the short enterprise list or to the paged "more" list, depending on the method
 * name. Tapping a "more" label switches to the paged panel. LoadListView then calls onLoad for
 * further pages, and mMCTVChecked picks phone or remote paging over the shared pageCount and
 * mSearchedUser.
 */
package com.tc.xty.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.adapter.ContactListAdapter;
import com.tc.xty.adapter.ContactSearchListAdapter;
import com.tc.xty.domain.User;
import com.tc.xty.utils.AsyncEnterpriseContactHandler;
import com.tc.xty.utils.ListViewForScrollView;
import com.tc.xty.utils.LoadListView;
import com.tc.xty.utils.MoblieContractTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment implements
		SearchView.OnQueryTextListener, LoadListView.ILoadListener {

	protected static final String TAG = SearchFragment.class.getSimpleName();

	/**
	 * Submitting does nothing here; returning false leaves SearchView to run its default submit
	 * action.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	/**
	 * Short enterprise list in the top panel, filled only by fillEnterpriseSearch3 when a
	 * non-paged reply arrives.
	 */
	private ListViewForScrollView mEnterpriseSR3LV;
	/**
	 * Short phone list in the top panel, refilled on every non-empty query by
	 * fillMobilContactSearchResult.
	 */
	private ListViewForScrollView mMobileSR3LV;
	/**
	 * Paged list in the "more" panel. One adapter serves both phone and enterprise pages, and it
	 * calls onLoad when more rows are wanted.
	 */
	private LoadListView mSearchMoreEmpPLV;

	private ProgressBar mEnterpriseSRPB;
	private ProgressBar mMobileSRPB;

	private ViewStub mSearchTop3VS;
	/**
	 * Null until its stub is inflated; onCreateView resets it, and onQueryTextChange uses the null
	 * to inflate the stub exactly once per layout.
	 */
	private View mSearchTop3View;
	/**
	 * Same rule as the top panel: null means its stub has not yet been inflated for the current
	 * layout.
	 */
	private View mSearchMoreView;
	private TextView mSearchResultTV;
	private TextView mMContactMoreTV;
	private TextView mEContactMoreTV;
	private TextView mSearchMoreTV;
	private EditText searchView;

	/**
	 * Created once by ayncMethodSetting; every remote request is queued here, and replies come
	 * back through its listener.
	 */
	private AsyncEnterpriseContactHandler<String> mAsyncMHandler;
	private Button clearHistoryButton;
	private LinearLayout mTipll;
	private TextView mTipTV;
	private List<User> SourceDateList = new ArrayList<User>();
	private ContactListAdapter contactAdapter;

	private ContactSearchListAdapter mEnterpriseCSLSR3Adapter;
	private ContactSearchListAdapter mMoblieCSLSR3Adapter;
	/**
	 * Null until the first page of "more" results arrives. That first fill builds it on
	 * mSearchedUser, and later fills append to the same list.
	 */
	private ContactSearchListAdapter mSearchMoreEmpAdapter;

	private ClipboardManager mClipboard;

	/**
	 * Paging counter. onLoad increments it before requesting, so the first load-more asks for page
	 * 2 (phone contacts count pages from 0, so page 1 there).
	 */
	private int pageCount = 1;
	/**
	 * Rows per phone-contact page; remote paged requests send only the text and the page number.
	 */
	private int pageSize = 15;
	private String mSearchText;
	/**
	 * Set true by the phone "more" label and false by the enterprise one; onLoad reads it to
	 * choose where the next page comes from.
	 */
	private boolean mMCTVChecked;

	private int mESResultPStatus = 0;
	private int mMSResultPStatus = 0;
	private View mView;
	private Handler mHandler = new Handler();

	/**
	 * Backing rows of the paged list. A "more" tap clears it, and the first fill after a new
	 * layout replaces it with the incoming list.
	 */
	private List<User> mSearchedUser = new ArrayList<User>();
	/**
	 * Id of the single context-menu item, matched again in onContextItemSelected.
	 */
	private static final int ITEM1 = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The clipboard service is kept for the copy action in onContextItemSelected.
		mClipboard = (ClipboardManager) getActivity().getSystemService(
				Context.CLIPBOARD_SERVICE);
		super.onCreate(savedInstanceState);
		// The retained instance keeps the worker and all fields across configuration changes,
		// while onCreateView builds a fresh view each time.
		setRetainInstance(true);
		// Called from onCreate, onResume and onCreateView; the null check inside means only the
		// first call creates a worker.
		ayncMethodSetting();
	}

	@Override
	public void onResume() {

		ayncMethodSetting();
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ayncMethodSetting();
		View view = inflater.inflate(R.layout.page_search_global_histories,
				container, false);
		mView = view;
		// A retained fragment gets a new layout here: its panels are inflated afresh from it.
		mSearchTop3View = null;
		mSearchMoreView = null;
		mSearchMoreEmpAdapter = null;
		clearHistoryButton = (Button) view.findViewById(R.id.clearHistory);
		clearHistoryButton.setVisibility(View.GONE);
		mTipll = (LinearLayout) view.findViewById(R.id.search_tip_icon_ll);
		mTipTV = (TextView) view.findViewById(R.id.search_tip_tv);
		searchView = (EditText) view.findViewById(R.id.query);

		// A searchContext extra fills the box before the watcher is attached, so the search must
		// be started here by hand.
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			String searchContext = extras.getString("searchContext");
			if (searchContext != null && !searchContext.equals("")) {
				searchView.setText(searchContext);
				searchView.setSelection(searchView.getText().length());
				onQueryTextChange(searchContext);
			}
		}
		// Attached only after the prefill, so the prefilled text does not start a second search.
		searchView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the box finishes the host activity. onQueryTextChange still runs with
				// the empty text and hides both panels.
				if (s.length() == 0) {
					getActivity().finish();
				}
				onQueryTextChange(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		return view;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		SourceDateList.clear();
		mTipll.setVisibility(View.GONE);
		mTipTV.setVisibility(View.GONE);
		// A ViewStub is gone from the hierarchy after it inflates, so it is looked up and inflated
		// only while the panel is still null.
		if (mSearchTop3View == null) {
			mSearchTop3VS = (ViewStub) mView
					.findViewById(R.id.search_result_show_vs);
			mSearchTop3View = mSearchTop3VS.inflate();
		}
		mSearchText = newText;
		// Rebinds both panels and shows both spinners. On later calls it also shows the "more"
		// panel, which the visibility calls below then undo.
		initSearchResult3();
		mSearchText = newText;
		if (mSearchTop3View == null) {

			Log.d(TAG, "initSearchResultShowLayout");
			initSearchResult3();
		}

		// Empty text: both panels are hidden from a posted runnable, and no request is sent.
		if (mSearchText.length() < 1) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mSearchTop3View.setVisibility(View.GONE);
					mSearchMoreView.setVisibility(View.GONE);
				}
			});
			return false;
		}

		List<Object> mList = new ArrayList<Object>();
		mList.add(mSearchText);
		// The query sends only the text. Its reply goes to the short list.
		mAsyncMHandler.queueRemoteService("searchEmp3", mList);

		// The top panel is shown and the "more" panel hidden again, undoing what initSearchRMoreVS
		// did for an existing panel.
		mSearchTop3View.setVisibility(View.VISIBLE);

		mSearchMoreView.setVisibility(View.GONE);

		// Phone contacts are read on the calling thread, so this list fills at once while the
		// enterprise spinner waits for the worker's reply.
		fillMobilContactSearchResult((ArrayList<User>) MoblieContractTools
				.getDataFromContactByLitmit(getActivity(), mSearchText));

		return false;

	}

	/**
	 * 初始搜索结果的布局函数
	 * */
	private void initSearchResult3() {
		// Runs first because it inflates mSearchMoreView, which the "more" labels and the paged
		// list below depend on.
		initSearchRMoreVS();

		mEnterpriseSR3LV = (ListViewForScrollView) mSearchTop3View
				.findViewById(R.id.search_ec_listview);
		// Each of the three lists is registered, so a long press on any of them shows the copy
		// menu.
		registerForContextMenu(mEnterpriseSR3LV);
		// A tap opens ContactProfileActivity with the tapped User taken from the list's current
		// adapter.
		mEnterpriseSR3LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				final Intent intent = new Intent(getActivity(),
						ContactProfileActivity.class);
				intent.putExtra("ARG_FROM_USER",
						(User) mEnterpriseCSLSR3Adapter.getItem(position));
				startActivity(intent);
			}
		});

		mMobileSR3LV = (ListViewForScrollView) mSearchTop3View
				.findViewById(R.id.search_mc_listview);
		registerForContextMenu(mMobileSR3LV);
		mMobileSR3LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				final Intent intent = new Intent(getActivity(),
						ContactProfileActivity.class);
				intent.putExtra("ARG_FROM_USER",
						(User) mMoblieCSLSR3Adapter.getItem(position));
				startActivity(intent);
			}
		});

		mEnterpriseSRPB = (ProgressBar) mSearchTop3View
				.findViewById(R.id.enterprise_contact_sr_pb);
		mMobileSRPB = (ProgressBar) mSearchTop3View
				.findViewById(R.id.mobile_contact_sr_pb);

		// Both short lists stay hidden behind spinners until their fill methods swap them back in.
		initEnterpriseSRPB();
		initMobileSRPB();
	}

	private void initEnterpriseSRPB() {
		mEnterpriseSR3LV.setVisibility(View.GONE);
		mEnterpriseSRPB.setVisibility(View.VISIBLE);
	}

	private void initMobileSRPB() {
		mMobileSR3LV.setVisibility(View.GONE);
		mMobileSRPB.setVisibility(View.VISIBLE);
	}

	/**
	 * Binds the "more" panel and both "more" labels. The first call inflates the panel hidden;
	 * later calls show it and hide the top panel.
	 */
	private void initSearchRMoreVS() {
		mMContactMoreTV = (TextView) mSearchTop3View
				.findViewById(R.id.mobile_contact_more_tv);
		if (mSearchMoreView == null) {
			ViewStub mSearchMoreVS = (ViewStub) mView
					.findViewById(R.id.search_result_show_more_vs);
			mSearchMoreView = mSearchMoreVS.inflate();
			mSearchMoreView.setVisibility(View.GONE);
		} else {
			mSearchMoreView.setVisibility(View.VISIBLE);
			mSearchTop3View.setVisibility(View.GONE);
		}

		mSearchMoreTV = (TextView) mSearchMoreView
				.findViewById(R.id.search_more_tv);

		// The load-more hook is set only when the adapter is first built, in one of the two fill
		// methods.
		mSearchMoreEmpPLV = (LoadListView) mSearchMoreView
				.findViewById(R.id.search_more_plv);
		registerForContextMenu(mSearchMoreEmpPLV);
		mSearchMoreEmpPLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final Intent intent = new Intent(getActivity(),
						ContactProfileActivity.class);
				intent.putExtra("ARG_FROM_USER",
						(User) mSearchMoreEmpAdapter.getItem(position));
				startActivity(intent);
			}
		});
		mEContactMoreTV = (TextView) mSearchTop3View
				.findViewById(R.id.enterprise_contact_more_tv);

		// The phone "more" label starts paging at page 0, because phone pages count from 0.
		mMContactMoreTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.d(TAG, "mMContactMoreTV Click to fillMobilContactSearchMore");
				mMCTVChecked = true;
				mSearchMoreTV.setText(R.string.mobile_contact);
				pageCount = 0;
				// Clearing before the fill lets an existing adapter show only this search's rows;
				// with no adapter yet, the fill replaces the list instead.
				mSearchedUser.clear();
				fillMobilContactSearchMore((ArrayList<User>) MoblieContractTools
						.getContactsByPage(getActivity(), mSearchText,
								pageSize, 0));
				mSearchMoreView.setVisibility(View.VISIBLE);
				mSearchTop3View.setVisibility(View.GONE);
			}
		});

		// The enterprise "more" label sends page 1. Its reply later reaches
		// fillEnterpriseContactSearchMore, which appends to the list just cleared.
		mEContactMoreTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mSearchMoreTV.setText(R.string.enterprise_contact);
				pageCount = 1;
				mSearchedUser.clear();
				mMCTVChecked = false;
				List<Object> mList = new ArrayList<Object>();
				mList.add(mSearchText);
				mList.add(pageCount);
				// The reply of searchEmpList appends to the paged list.
				mAsyncMHandler.queueRemoteService("searchEmpList", mList);
				mSearchMoreView.setVisibility(View.VISIBLE);
				mSearchTop3View.setVisibility(View.GONE);
			}
		});

		mSearchResultTV = (TextView) mSearchMoreView
				.findViewById(R.id.search_result_tv);
		// Returns to the top panel without clearing the paged rows.
		mSearchResultTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mSearchMoreView.setVisibility(View.GONE);
				mSearchTop3View.setVisibility(View.VISIBLE);
				
			}

		});
	}

	/**
	 * With no adapter, it adopts users as mSearchedUser and builds the adapter on that list.
	 * Otherwise it appends and calls updateListView. For example, page 0 with 15 rows followed by
	 * page 1 with 15 rows gives 30 rows.
	 */
	private void fillMobilContactSearchMore(ArrayList<User> users) {

		if (mSearchMoreEmpAdapter == null) {
			Log.d(TAG, "fillMobilContactSearchMore " + users.size());
			mSearchedUser = users;
			// Hooks this fragment's onLoad into the list's load-more callback.
			mSearchMoreEmpPLV.setInterface(this);
			mSearchMoreEmpAdapter = new ContactSearchListAdapter(getActivity(),
					(ArrayList<User>) mSearchedUser, false);
			mSearchMoreEmpPLV.setAdapter(mSearchMoreEmpAdapter);

		} else {
			Log.d(TAG, "fillMobilContactSearchMore updateListView"
					+ users.size());
			for (User u : users) {
				Log.d(TAG, "fillMobilContactSearchMore updateListView" + u);
				mSearchedUser.add(u);
			}
			mSearchMoreEmpAdapter.updateListView(mSearchedUser);
		}
	}

	private void fillMobilContactSearchResult(List<User> users) {

		// The rows are copied into a new list for the adapter rather than handing it the list
		// passed in.
		List<User> ecubs = new ArrayList<User>();
		for (int i = 0; i < users.size(); i++) {
			ecubs.add(users.get(i));
		}
		// A new adapter per query replaces the previous query's phone rows entirely.
		mMoblieCSLSR3Adapter = new ContactSearchListAdapter(getActivity(),
				(ArrayList<User>) ecubs, false);
		mMobileSR3LV.setAdapter(mMoblieCSLSR3Adapter);
		mMSResultPStatus = 100;
		mMobileSR3LV.setVisibility(View.VISIBLE);
		mMobileSRPB.setVisibility(View.GONE);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuinfo) {
		Log.d(TAG, "创建菜单");
		// All three lists get this same single item.
		menu.add(0, ITEM1, 0, "复制联系方式");

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info comes from an AdapterView long press, so position indexes that list.
		AdapterView.AdapterContextMenuInfo mContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = mContextMenuInfo.position;

		// take the contact from the list that was long-pressed
		User u = (User) ((AdapterView<?>) mContextMenuInfo.targetView
				.getParent()).getItemAtPosition(position);
		switch (item.getItemId()) {
		case ITEM1:
			// Copies the name, a fixed label and the mobile number as one string.
			mClipboard.setText(u.getName() + "的电话：" + u.getMobile());
			break;
		default:
			break;
		}
		// Returns true for every item id, so the menu event is always consumed.
		return true;
	}

	@Override
	public void onLoad() {
		// Posted to the main thread's queue, so the page is fetched after the current scroll
		// callback returns.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "Loading....." + pageCount);
				// Incremented before use: after an enterprise tap the first load asks for page 2,
				// and after a phone tap it asks for page 1.
				pageCount++;
				if (mMCTVChecked) {
					fillMobilContactSearchMore((ArrayList<User>) MoblieContractTools
							.getContactsByPage(getActivity(), mSearchText,
									pageSize, pageCount));
				} else {
					List<Object> mList = new ArrayList<Object>();
					mList.add(mSearchText);
					mList.add(pageCount);
					mAsyncMHandler.queueRemoteService("searchEmpList", mList);
				}
				// Called at once; a remote page is still pending at this point and is appended
				// later by the listener.
				mSearchMoreEmpPLV.loadComplete();
			}
		});

	}

	private void ayncMethodSetting() {
		// One worker thread serves the fragment until onDestroy quits it.
		if (mAsyncMHandler != null) {
			return;
		}
		// The Handler is bound to the calling thread's looper and is handed to the worker together
		// with the activity.
		mAsyncMHandler = new AsyncEnterpriseContactHandler<String>(
				new Handler(), getActivity());
		mAsyncMHandler
				.setListener(new AsyncEnterpriseContactHandler.Listener<String>() {
					@Override
					public void onRemoteServiceFinished(String method,
							Object result) {
						// A null reply, or one whose success is not "true", is dropped, so the
						// matching spinner or page stays as it was.
						if (result == null) {
							return;
						}
						try {
							if (!"true"
									.equals(((JSONObject) result)
											.getString("success"))) {
								return;
							}

							Log.d(TAG + " ayncMethodSetting", result.toString());
							try {
								// The target list is chosen by which request was sent.
								if ("searchEmpList".equals(method)) {
									// Both reply kinds carry their rows under values.empList.
									fillEnterpriseContactSearchMore(((JSONObject) result)
											.getJSONObject("values")
											.getJSONArray("empList"));
								} else {
									fillEnterpriseSearch3(((JSONObject) result)
											.getJSONObject("values")
											.getJSONArray("empList"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		mAsyncMHandler.start();
		mAsyncMHandler.getLooper();
	}

	@Override
	public void onDestroy() {
		// Because the instance is retained, this runs only when the fragment is really destroyed,
		// not on a configuration change.
		mAsyncMHandler.quit();
		super.onDestroy();
	}

	/**
	 * Builds one User per element from name, empno and postname. An element missing name or
	 * postname throws and is skipped, so the list can be shorter than empList.
	 */
	private void fillEnterpriseSearch3(JSONArray empList) {

		List<User> ecubs = new ArrayList<User>();
		for (int i = 0; i < empList.length(); i++) {
			User ecub = new User();
			try {
				Log.d(TAG, "fillEnterpriseSearchResult : "
						+ empList.getJSONObject(i));
				ecub.setName(empList.getJSONObject(i)
						.getString("name"));
				// Searches the element's JSON text for the key name. With no match, the jid is set
				// to the literal text empno.
				if (empList.getJSONObject(i).toString().indexOf("empno") > 0) {
					ecub.setJid(empList.getJSONObject(i).getString("empno") + "");
				} else {
					ecub.setJid("empno");
				}

				ecub.setPostName(empList.getJSONObject(i)
						.getString("postname"));

				ecubs.add(ecub);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// A new adapter replaces the previous query's enterprise rows.
		mEnterpriseCSLSR3Adapter = new ContactSearchListAdapter(getActivity(),
				(ArrayList<User>) ecubs, false);
		mEnterpriseSR3LV.setAdapter(mEnterpriseCSLSR3Adapter);
		mESResultPStatus = 100;
		mEnterpriseSR3LV.setVisibility(View.VISIBLE);
		mEnterpriseSRPB.setVisibility(View.GONE);
	}

	/**
	 * Parses elements exactly as fillEnterpriseSearch3 does, then adds them to the paged list with
	 * the same create-or-append rule as the phone pages.
	 */
	private void fillEnterpriseContactSearchMore(JSONArray empList) {

		List<User> ecubs = new ArrayList<User>();
		for (int i = 0; i < empList.length(); i++) {
			User ecub = new User();
			try {
				Log.d(TAG, "fillEnterpriseSearchResult : "
						+ empList.getJSONObject(i));
				ecub.setName(empList.getJSONObject(i)
						.getString("name"));
				if (empList.getJSONObject(i).toString().indexOf("empno") > 0) {
					ecub.setJid(empList.getJSONObject(i).getString("empno") + "");
				} else {
					ecub.setJid("empno");
				}

				ecub.setPostName(empList.getJSONObject(i)
						.getString("postname"));

				ecubs.add(ecub);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The first page creates the adapter on its own list; later pages append to mSearchedUser
		// and refresh.
		if (mSearchMoreEmpAdapter == null) {
			Log.d(TAG, "fillMobilContactSearchMore " + ecubs.size());
			mSearchedUser = ecubs;
			mSearchMoreEmpPLV.setInterface(this);
			mSearchMoreEmpAdapter = new ContactSearchListAdapter(getActivity(),
					(ArrayList<User>) mSearchedUser, false);
			mSearchMoreEmpPLV.setAdapter(mSearchMoreEmpAdapter);

		} else {
			Log.d(TAG, "fillMobilContactSearchMore updateListView"
					+ ecubs.size());
			for (User u : ecubs) {
				Log.d(TAG, "fillMobilContactSearchMore updateListView" + u);
				mSearchedUser.add(u);
			}
			mSearchMoreEmpAdapter.updateListView(mSearchedUser);
		}
	}

}
