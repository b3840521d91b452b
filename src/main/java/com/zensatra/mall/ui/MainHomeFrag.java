/*
 * Shows the mall home screen: an ad image, an auto-rotating banner pager with dot indicators and a
 * grid of goods, all filled from one HomeData response fetched from Config.Urls.index_index.
 * httpGetData parses the reply into homeData, and updateHomeView hands its goods to ProductAdapter
 * and rebuilds the banner pages. The shared Handler runs two timers: message what_change_pager
 * moves to the next banner, and message 222 repeats the fetch. Both the success and failure
 * callbacks schedule the next fetch, so polling goes on after errors. Tapping the ad, a banner or
 * a goods cell opens WebAct with a "url" extra.
 */
package com.zensatra.mall.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ui.adapter.CBaseAdapter2;
import com.common.ui.adapter.CPagerAdapter2;
import com.common.ui.base.BaseFrag;
import com.common.ui.view.CStaticGridView;
import com.common.utils.CUtil;
import com.zensatra.mall.App;
import com.zensatra.mall.Config;
import com.zensatra.mall.R;
import com.zensatra.mall.bean.Banner;
import com.zensatra.mall.bean.Goods;
import com.zensatra.mall.bean.HomeData;
import com.zensatra.mall.core.HttpTask;
import com.zensatra.mall.utils.MyUtil;

import java.util.ArrayList;
import java.util.List;

public class MainHomeFrag extends BaseFrag {
    private ImageView adIv;
    /**
     * One ImageView per banner, in the same order as homeData.banner; instantiateItem depends on
     * that to pair each page with its URL.
     */
    private List<View> mViewList;
    ViewPager bannerViewPager;
    CStaticGridView gridView;
    /**
     * Index of the selected banner page, written by onPageSelected and read by the dot painter and
     * the rotation step.
     */
    int currentPager = 0;
    /**
     * One dot per banner, rebuilt on every initViewPager so its length matches
     * homeData.banner.size().
     */
    ImageView[] pointImgViews;
    ProductAdapter productAdapter;
    /**
     * The latest parsed response, null until the first successful fetch; the ad click and
     * updateHomeView check for that.
     */
    private HomeData homeData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflates only once and returns the same root on later calls while mRootView stays set.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.main_home_frag, null);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adIv=(ImageView)getView().findViewById(R.id.adIv);
        bannerViewPager = (ViewPager)getView().findViewById(R.id.bannerViewPager);
        gridView=(CStaticGridView)getView().findViewById(R.id.gridView);
        // The adapter starts empty and is filled by updateHomeView when data arrives.
        productAdapter=new ProductAdapter(mAct);
        gridView.setAdapter(productAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // getItem may return null, so the tap only navigates when a goods entry exists;
                // for id 42 the URL becomes goods_detail + "?id=42".
                Goods goods=productAdapter.getItem(position);
                if(goods!=null){
                    String url=Config.WebUrls.goods_detail+"?id="+goods.id;
                    startActivity(new Intent(mAct, WebAct.class).putExtra("url", url));
                }
            }
        });

        adIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the first response, or when it carries no ad, a tap on the ad does
                // nothing.
                if(homeData!=null&&homeData.ad!=null){
                    startActivity(new Intent(mAct, WebAct.class).putExtra("url", homeData.ad.link_url));
                }
            }
        });

        // The first fetch starts only after the views are bound, because updateHomeView writes to
        // them.
        httpGetData();
    }

    private void httpGetData() {
        // The request is silent: no progress dialog and no success or failure message.
        new HttpTask(mAct, Config.Urls.index_index)
                .setShowPd(false).setShowFailedMsg(false).setShowSuccessMsg(false).addResponseListener(new HttpTask.ResponseListener() {
            @Override
            public void onSuccess(Object data, String msg) throws Exception {
                homeData = App.get().gson.fromJson(data.toString(), HomeData.class);
                updateHomeView();
                // 5 * 60 * 1000 = 300000 ms, so the next reload comes five minutes later as
                // message 222.
                mHandle.sendEmptyMessageDelayed(222, 5 * 60 * 1000);
            }

            @Override
            public void onFailed(int code, String msg) {
                // Failure also schedules the reload, so one failed request does not end the
                // polling.
                mHandle.sendEmptyMessageDelayed(222, 5 * 60 * 1000);
            }
        }).start();
    }

    private void updateHomeView() {
        if(homeData!=null){
            productAdapter.setDataList(homeData.goods);

            if(homeData.ad!=null){
                // With no ad in the response, the previously shown ad image stays.
                MyUtil.displayImg(adIv,homeData.ad.img_url,true);
            }
            initViewPager();
        }
    }

    private void initViewPager() {
        LinearLayout pointLay=(LinearLayout)getView().findViewById(R.id.viewPagerPointLay);

        // Old dots are cleared first so that repeated reloads do not add extra rows of dots.
        pointLay.removeAllViews();

        // With no banners, any pending rotation is cancelled and the method returns before
        // touching the pager.
        if (CUtil.isEmpty(homeData.banner)) {
            mHandle.removeMessages(what_change_pager);
            return;
        }

        if(!CUtil.isEmpty(mViewList))mViewList.clear();
        mViewList = new ArrayList<View>();

        for(final Banner ad:homeData.banner){
            ImageView iv=new ImageView(getActivity());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            MyUtil.displayImg(iv,ad.img_url,true);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(mAct,WebAct.class).putExtra("url",ad.link_url));
                }
            });
            mViewList.add(iv);
        }

        // viewpager 滑动切换
        bannerViewPager.setAdapter(new CPagerAdapter2(mViewList) {

            @Override
            public Object instantiateItem(ViewGroup container,
                                          int position) {
                // Pages reuse the prebuilt views; a view is added only when it has no parent,
                // because adding a View that already has one throws.
                ImageView img=(ImageView)mViewList.get(position);
                String url=homeData.banner.get(position).img_url;
                if(img.getParent()==null){
                    MyUtil.displayImg(img, url, true);
                    container.addView(img);
                }
                return img;
            }

            @Override
            public void destroyItem(ViewGroup container,
                                    int position, Object object) {
                if(container!=null&&object!=null){
                    // Detaches the page view but keeps it in mViewList so instantiateItem can
                    // reuse it.
                    container.removeView((View)object);
                }

            }

        });
        bannerViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs for both swipes and timer moves, and each one repaints the dots and
                // restarts the countdown.
                currentPager=position;
                updateViewPager();
            }
        });

        int size=homeData.banner.size();
        pointImgViews=new ImageView[size];
        // Builds one dot per banner with a 10 px left gap; updateViewPager sets the images.
        for (int i = 0; i < size; i++) {
            pointImgViews[i]=new ImageView(getContext());
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin=10;
            pointImgViews[i].setLayoutParams(lp);
            pointImgViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);

            pointLay.addView(pointImgViews[i]);
        }

        // setCurrentItem to the page already shown fires no onPageSelected, so updateViewPager is
        // called directly to paint the dots and start rotation.
        bannerViewPager.setCurrentItem(0);
        updateViewPager();

    }

    private void updateViewPager() {
        // 实现viewpager滚动的动态效果
        int size=homeData.banner.size();
        for (int i = 0; i < size; i++) {
            if(currentPager==i){
                pointImgViews[i].setBackgroundResource(R.drawable.ic_lunbo_b);
            }else{
                pointImgViews[i].setBackgroundResource(R.drawable.ic_lunbo_a);
            }
        }
        // Removing before sending keeps only one rotation message pending, so a manual swipe
        // restarts the full delay instead of adding a second timer.
        mHandle.removeMessages(what_change_pager);
        mHandle.sendEmptyMessageDelayed(what_change_pager, change_pager_delay);
    }

    final int what_change_pager=1;
    /**
     * Delay in milliseconds between automatic banner moves.
     */
    final int change_pager_delay=3000;//轮询时间间隔


    // 添加子控件点击事件的处理
    @Override
    public void onViewClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.bannerViewPager:
                break;

        }
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending message, both rotation and reload, so neither runs
        // after the fragment is destroyed.
        mHandle.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    Handler mHandle = new Handler() {
        //消息处理类
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case what_change_pager://viewpager切换轮询
                    // Wraps to the first banner after the last; with 3 banners and currentPager 2,
                    // (2 + 1) % 3 = 0.
                    int nextI=(currentPager+1)%homeData.banner.size();
                    bannerViewPager.setCurrentItem(nextI);
                    break;
                case 222:// periodic reload of the home data
                    httpGetData();
                    break;
            }
        }
    };

    /**
     * Grid adapter that binds each Goods to a name, a price with a yuan sign, a unit and a
     * picture.
     */
    class ProductAdapter extends CBaseAdapter2<Goods>{

        public ProductAdapter(Context c) {
            super(c);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VH vh=null;
            // A new cell is inflated and its child views looked up once, then kept in the tag;
            // recycled cells get the holder back from the tag.
            if(convertView==null){
                convertView=View.inflate(mAct,R.layout.main_product_item_view, null);

                vh=new VH();

                vh.nameTv=(TextView)convertView.findViewById(R.id.nameTv);
                vh.priceTv=(TextView)convertView.findViewById(R.id.priceTv);
                vh.unitTv=(TextView)convertView.findViewById(R.id.unitTv);
                vh.picIv=(ImageView)convertView.findViewById(R.id.picIv);

                vh.noStockLay=(RelativeLayout)convertView.findViewById(R.id.noStockLay);
                vh.hasSelectLay=(RelativeLayout)convertView.findViewById(R.id.hasSelectLay);

                convertView.setTag(vh);
            }else{
                vh=(VH)convertView.getTag();
            }

            Goods item=getItem(position);
            vh.nameTv.setText(CUtil.avoidNull(item.goods_name));
            vh.priceTv.setText("￥"+CUtil.avoidNull(item.price));

            int totalNum=item.stock;

            // Both branches set visibility because a recycled cell may still show the overlay from
            // an earlier item; only a stock of exactly 0 shows it.
            if(totalNum==0){//无货
                vh.noStockLay.setVisibility(View.VISIBLE);
            }else{
                vh.noStockLay.setVisibility(View.GONE);
            }
            vh.unitTv.setText("单位:"+item.unit_val);

            MyUtil.displayImg(vh.picIv, item.path_pic);


            return convertView;
        }

        /**
         * Holds a cell's child views so getView does not look them up again when the cell is
         * recycled.
         */
        class VH{
            public TextView nameTv,priceTv,unitTv;
            public RelativeLayout noStockLay,hasSelectLay;
            public ImageView picIv;
        }
    }


}
