/*
 * Builds a bar of up to five tabs from fixed layout ids, showing as many as StaticConfig reports
 * and filling each with an icon and title from StaticConfig's tab info. A click on a tab other
 * than the active one marks it selected and reports it to the hosting activity through
 * onTabChanged. onCreate fills the id list before onCreateView walks it, an order the fragment
 * lifecycle provides.
 */
package fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtevex.modihyundai.R;

import config.ConfigInfo;
import config.StaticConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabBarFragment extends Fragment implements View.OnClickListener {

	MyOnTabChangeListener	parent;
	int						_activeTab;
	/**
	 * Read once when the fragment object is created, so a later change in the tab count needs a
	 * new instance.
	 */
	int tabCount=StaticConfig.getTabCount();
	/**
	 * The ids are static, so all instances share them; each instance keeps its own views.
	 */
	private static List<Integer> _tabIds = new ArrayList<Integer>();
	private List<LinearLayout> _tabViews = new ArrayList<LinearLayout>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tabbar_frag_layout, container, false);
		_tabViews = new ArrayList<LinearLayout>();
		int index = 0;
		// Only the first tabCount tabs are shown; the rest are hidden
		for (Integer tabId : _tabIds) {
			LinearLayout tab = (LinearLayout) v.findViewById(tabId);
			if(index<tabCount){
			_tabViews.add(tab);
			tab.setOnClickListener(this);
			ConfigInfo.Tab ti = StaticConfig.getTabInfoAtPosition(index);
			ImageView tabIcon = (ImageView) tab.findViewById(R.id.tab_icon);
			tabIcon.setImageResource(ti.getDrawableIconResourceID());
			TextView tabTitle = (TextView) tab.findViewById(R.id.tab_title);
			tabTitle.setText(ti.getTitle());
			tabTitle.setSelected(true);
			tab.setVisibility(android.view.View.VISIBLE);}
			else
			{
				tab.setVisibility(android.view.View.GONE);
				}
			index++;
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		// indexOf maps the clicked view id back to its position, e.g. tab2 gives 1.
		int tabIndex = getTabIndex(v.getId());
		if (_activeTab != tabIndex) {
			setActiveTab(tabIndex);
			parent.onTabChanged(StaticConfig.getTabInfoAtPosition(_activeTab));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity must implement MyOnTabChangeListener, or this cast throws
		// ClassCastException.
		parent = (MyOnTabChangeListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 means no tab is active yet, so the first setActiveTab call skips deselecting.
		_activeTab = -1;
		_tabIds = Arrays.asList(R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5);
	}

	public void setActiveTab(int tabIndex) {
		if (_activeTab != -1) {
			LinearLayout tab = _tabViews.get(_activeTab);
			tab.setSelected(false);
			((TextView) tab.findViewById(R.id.tab_title)).setSelected(true);
		}
		_activeTab = tabIndex;
		// tabIndex must be below the number of shown tabs, since _tabViews holds only those.
		_tabViews.get(tabIndex).setSelected(true);
	}

	private int getTabIndex(int tabId) {
		return _tabIds.indexOf(tabId);
	}

	public interface MyOnTabChangeListener {

		public void onTabChanged(ConfigInfo.Tab ti);
	}
}
