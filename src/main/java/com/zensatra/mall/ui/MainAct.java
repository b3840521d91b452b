/*
 * Hosts five bottom tabs over two fragments: tab 0 shows MainHomeFrag, and tabs 1 to 4 load
 * different pages into the shared MainWebFrag. switchTab handles every tab change, whether from
 * clicks, from the show_main_tab broadcast or at startup. It requires login for tabs 3 and 4,
 * swaps fragments and redraws the bar through updateTabs. A local broadcast receiver also
 * refreshes the cart badge and forwards login redirects to the web fragment, and a Handler resyncs
 * the cart count every ten minutes.
 */
package com.zensatra.mall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ui.base.BaseAct;
import com.common.utils.LogUtil;
import com.zensatra.mall.App;
import com.zensatra.mall.Config;
import com.zensatra.mall.R;
import com.zensatra.mall.bean.TabItem;
import com.zensatra.mall.utils.MyUtil;

public class MainAct extends BaseAct {
	private LinearLayout headerLay;
	private FrameLayout contentLay;
	private MainHomeFrag homeFrag;
	private MainWebFrag webFrag;

	private View tabLay;// 底部布局
	/**
	 * Index i in both arrays is the same tab, matching tab0lay to tab4lay and the switchTab case
	 * numbers.
	 */
	private TabItem[] tabItems = new TabItem[5];
	private View[] tabItemLays = new View[5];
	private int nowTab = -1;

	/**
	 * Query string appended to the category page URL for tab 1; the tab 1 button, type9Tv and the
	 * search icon reset it to cid=0.
	 */
	private String type_extra = "";
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.i("onReceive  -------------- " + action);
			if (Config.Actions.show_main_tab.equals(action)) {
				int tab = intent.getIntExtra("tab", 0);
				// Tab 3 shows the cart page, so its count is resynced before switching.
				if (tab == 3) {
					MyUtil.syncCartNum();
				}
				switchTab(tab);
			} else if (Config.Actions.update_cart_num.equals(action)) {
				updateTabs(nowTab);// 刷新购物车数量
			}else if (Config.Actions.redictUrl.equals(action)) {
				String redictUrl = intent.getStringExtra("redictUrl");
				if (webFrag != null) {
					webFrag.redict(redictUrl);
				}
			}
		}
	};
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				MyUtil.syncCartNum();
				// Each handled message schedules the next one 600000 ms (10 minutes) later,
				// forming a repeating chain.
				mHandler.sendEmptyMessageDelayed(11, 600000);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_act);
		IntentFilter f = new IntentFilter();
		f.addAction(Config.Actions.show_main_tab);
		f.addAction(Config.Actions.update_cart_num);
		f.addAction(Config.Actions.redictUrl);
		LocalBroadcastManager.getInstance(mAct).registerReceiver(
				mBroadcastReceiver, f);

		homeFrag = new MainHomeFrag();
		webFrag = new MainWebFrag(new MainWebFrag.onCanBackListener() {
			// 网页可以返回时隐藏底部导航条，否则显示
			@Override
			public void canBack(boolean isCanBack) {
				if (isCanBack) {
					tabLay.setVisibility(View.GONE);// 隐藏导航条
				} else {
					tabLay.setVisibility(View.VISIBLE);
				}
			}
		});

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// webFrag is added first and homeFrag second, so home sits on top. Both stay attached, and
		// tabs switch by hide and show rather than replace.
		ft.add(R.id.contentLay, webFrag);
		ft.add(R.id.contentLay, homeFrag);
		ft.commit();
		// initView must run before switchTab, because updateTabs reads the tabItems and
		// tabItemLays it fills.
		initView();
		switchTab(0);
	}

	/** 计时，每隔10分钟刷新购物数量 */
	@Override
	protected void onResume() {
		super.onResume();
		// Removing pending messages first keeps a single refresh chain; otherwise every resume
		// would start another one. Each resume also triggers an immediate refresh.
		mHandler.removeMessages(11);
		mHandler.sendEmptyMessage(11);
	}

	@Override
	public void onDestroy() {
		mHandler.removeMessages(11);
		LocalBroadcastManager.getInstance(mAct).unregisterReceiver(
				mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.header_action_tv:
			if (nowTab == 4) {
				startActivity(new Intent(mAct, MyAct.class));
			}
			break;
		case R.id.tab0lay:
			switchTab(0);
			break;
		case R.id.tab1lay:
			// Category shortcuts set a cid filter before opening tab 1; for example, type3Tv
			// yields ?cid= followed by Config.MainCategory.type04.
			type_extra = "?cid=0";// 进入分类页
			switchTab(1);
			break;
		case R.id.tab2lay:
			switchTab(2);
			break;
		case R.id.tab3lay:
			switchTab(3);
			break;
		case R.id.tab4lay:
			switchTab(4);
			break;
		case R.id.type0Tv:
			type_extra = "?cid=" + Config.MainCategory.type01;
			switchTab(1);
			break;
		case R.id.type1Tv:
			type_extra = "?cid=" + Config.MainCategory.type02;
			switchTab(1);
			break;
		case R.id.type2Tv:
			type_extra = "?cid=" + Config.MainCategory.type03;
			switchTab(1);
			break;
		case R.id.type3Tv:
			type_extra = "?cid=" + Config.MainCategory.type04;
			switchTab(1);
			break;
		case R.id.type4Tv:
			type_extra = "?cid=" + Config.MainCategory.type05;
			switchTab(1);
			break;
		case R.id.type5Tv:
			type_extra = "?cid=" + Config.MainCategory.type06;
			switchTab(1);
			break;
		case R.id.type6Tv:
			type_extra = "?cid=" + Config.MainCategory.type07;
			switchTab(1);
			break;
		case R.id.type7Tv:
			type_extra = "?cid=" + Config.MainCategory.type08;
			switchTab(1);
			break;
		case R.id.type8Tv:
			type_extra = "?cid=" + Config.MainCategory.type09;
			switchTab(1);
			break;
		case R.id.type9Tv:
			type_extra = "?cid=0";
			switchTab(1);
			break;
		case R.id.homeSearchIv:
			type_extra = "?cid=0";
			switchTab(1);
			break;
		}
	}

	void initView() {
		headerLay = (LinearLayout) findViewById(R.id.headerLay);
		contentLay = (FrameLayout) findViewById(R.id.contentLay);

		tabLay = findViewById(R.id.tabLay);

		tabItems[0] = new TabItem();
		tabItems[0].iconN = R.drawable.ic_main_shouye_b;
		tabItems[0].iconH = R.drawable.ic_main_shouye_a;
		tabItems[0].name = "首页";
		tabItems[1] = new TabItem();
		tabItems[1].iconN = R.drawable.ic_main_fenlei_b;
		tabItems[1].iconH = R.drawable.ic_main_fenlei_a;
		tabItems[1].name = "商品分类";
		tabItems[2] = new TabItem();
		tabItems[2].iconN = R.drawable.ic_main_xinwen_b;
		tabItems[2].iconH = R.drawable.ic_main_xinwen_a;
		tabItems[2].name = "新闻";
		tabItems[3] = new TabItem();
		tabItems[3].iconN = R.drawable.ic_main_gouwu_b;
		tabItems[3].iconH = R.drawable.ic_main_gouwu_a;
		tabItems[3].name = "购物车";
		tabItems[3].tipNum = 0;
		tabItems[4] = new TabItem();
		tabItems[4].iconN = R.drawable.ic_main_wode_b;
		tabItems[4].iconH = R.drawable.ic_main_wode_a;
		tabItems[4].name = "我的集众";

		tabItemLays[0] = findViewById(R.id.tab0lay);
		tabItemLays[1] = findViewById(R.id.tab1lay);
		tabItemLays[2] = findViewById(R.id.tab2lay);
		tabItemLays[3] = findViewById(R.id.tab3lay);
		tabItemLays[4] = findViewById(R.id.tab4lay);
	}

	/** 切换tab @param selectTab : 点击了底部导航的几个 */
	void switchTab(int selectTab) {
		// 购物车和我的页面需要先登录
		if (selectTab == 3 || selectTab == 4) {
			// Without a user, nowTab keeps its old value and LoginAct opens instead of the tab.
			if (App.get().user == null) {
				MyUtil.toast("请先登录");
				startActivity(new Intent(mAct, LoginAct.class));
				return;
			}
		}
		// Re-selecting the current tab returns here, so a new type_extra is not loaded while tab 1
		// is already showing.
		if (nowTab == selectTab) {
			return;
		}
		nowTab = selectTab;

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		switch (nowTab) {
		case 0:// 首页
			ft.hide(webFrag);
			ft.show(homeFrag);
			break;
		case 1:
			// Only tab 1 uses type_extra; tabs 2 to 4 load fixed URLs, each titled with its tab
			// name.
			webFrag.load(Config.WebUrls.main_type + type_extra,
					tabItems[1].name);
			ft.hide(homeFrag);
			ft.show(webFrag);
			break;
		case 2:
			webFrag.load(Config.WebUrls.main_news,
					tabItems[2].name);
			ft.hide(homeFrag);
			ft.show(webFrag);
			break;
		case 3:
			webFrag.load(Config.WebUrls.main_cart,
					tabItems[3].name);
			ft.hide(homeFrag);
			ft.show(webFrag);
			break;
		case 4:
			webFrag.load(Config.WebUrls.main_my,
					tabItems[4].name);
			ft.hide(homeFrag);
			ft.show(webFrag);
			break;
		}
		// This allows the commit even after the activity state was saved, for example when a
		// broadcast arrives in the background; the change may be lost on restore.
		ft.commitAllowingStateLoss();
		updateTabs(selectTab);
	}

	/** 刷新底部导航条 */
	private void updateTabs(int selectTab) {
		// The cart badge is read from App.get().cartNum on every redraw; a count of zero or less
		// hides it.
		tabItems[3].tipNum = App.get().cartNum;
		for (int i = 0; i < tabItems.length; i++) {
			ImageView tabiconIv = (ImageView) tabItemLays[i]
					.findViewById(R.id.tabiconIv);
			TextView tabTxtTv = (TextView) tabItemLays[i]
					.findViewById(R.id.tabTxtTv);
			TextView tabTipTv = (TextView) tabItemLays[i]
					.findViewById(R.id.tabTipTv);
			View tabSelectView = tabItemLays[i]
					.findViewById(R.id.tabSelectView);
			tabTxtTv.setText(tabItems[i].name);
			// The selected tab gets the iconH image, the underline view and the highlight colour;
			// the others get iconN and the normal colour.
			if (i == selectTab) {
				tabiconIv.setImageResource(tabItems[i].iconH);
				tabSelectView.setVisibility(View.VISIBLE);
				tabTxtTv.setTextColor(getResources().getColor(
						R.color.mtab_text_h));
			} else {
				tabiconIv.setImageResource(tabItems[i].iconN);
				tabSelectView.setVisibility(View.INVISIBLE);
				tabTxtTv.setTextColor(getResources().getColor(
						R.color.mtab_text_n));
			}
			if (tabItems[i].tipNum <= 0) {
				tabTipTv.setVisibility(View.INVISIBLE);
			} else {
				tabTipTv.setVisibility(View.VISIBLE);
				tabTipTv.setText("" + tabItems[i].tipNum);// 设置数量
			}
		}
	}

	long backTime = 0;

	@Override
	public void onBackPressed() {
		long time = System.currentTimeMillis();
		// On tabs 1 to 4, back first walks the web page history; only on home or with no history
		// does it count toward exit.
		if (nowTab != 0 && webFrag != null && webFrag.isCanGoBack()) {
			webFrag.goBack();
		} else if (time - backTime <= 2000) {
			finish();
		} else {
			MyUtil.toast("再按一次退出APP");
			backTime = time;
		}
	}

}
