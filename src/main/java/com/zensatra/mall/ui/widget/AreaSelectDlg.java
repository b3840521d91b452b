/*
 * Lets the user pick a three-level area from three linked wheels filled with Area rows from the
 * xUtils database. The constructor loads the first level, the rows whose pid is 1. Each wheel
 * change reloads the next level by querying rows whose pid equals the chosen row's id, cascading
 * from updateCity1 into updateCity2. The three lists are shared between the update methods and the
 * adapters, which read them by index on every draw. Pressing OK hands the chosen rows to the
 * listener.
 */
package com.zensatra.mall.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.common.core.PrefsManager;
import com.common.utils.CUtil;
import com.common.utils.LogUtil;
import com.zensatra.mall.App;
import com.zensatra.mall.R;
import com.zensatra.mall.bean.Area;
import com.zensatra.mall.utils.MyUtil;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.xutils.ex.DbException;

public class AreaSelectDlg {
    Activity act;


    WheelView citywheel0,citywheel1,citywheel2;
    City1Adapter city1Adapter;
    City2Adapter city2Adapter;
    /**
     * The lists start empty, so adapters report zero items until a query fills them.
     */
    List<Area> city0Data=new ArrayList<>();
    List<Area> city1Data=new ArrayList<>();
    List<Area> city2Data=new ArrayList<>();

    AlertDialog dlg;

    OnSelectListener listener;


    public AreaSelectDlg(Activity act,OnSelectListener listener) {
        this.act=act;
        this.listener=listener;
        try {
            // If this query throws, city0Data stays the empty list, and show() then refuses to
            // open.
            city0Data=App.get().dbManager.selector(Area.class).where("pid","=",1).findAll();
            LogUtil.i("city0Data.size()="+city0Data.size());
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void show() {
        // When the first level is empty, the saved syncAreaTime is reset to 0, a toast is shown
        // and no dialog opens.
        if(CUtil.isEmpty(city0Data)) {
            PrefsManager.get().save("syncAreaTime",0);
            MyUtil.toast("数据出错，请重启");
            return;
        }

        View v = View.inflate(act, R.layout.city_select_dlg, null);
        citywheel0=(WheelView) v.findViewById(R.id.city0);
        citywheel0.setVisibleItems(5);
        citywheel0.setViewAdapter(new City0Adapter(act));

        citywheel0.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Only a real change in position reloads the lower levels.
                if(oldValue!=newValue) {
                    updateCity1(newValue);
                }
            }
        });

        citywheel1=(WheelView) v.findViewById(R.id.city1);
        citywheel1.setVisibleItems(5);
        city1Adapter=new City1Adapter(act);
        citywheel1.setViewAdapter(city1Adapter);
        citywheel1.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if(oldValue!=newValue) {
                    updateCity2(newValue);
                }
            }
        });

        citywheel2=(WheelView) v.findViewById(R.id.city2);
        citywheel2.setVisibleItems(5);
        city2Adapter=new City2Adapter(act);
        citywheel2.setViewAdapter(city2Adapter);

        // The change listener ignores unchanged positions, so the first province's cities and
        // districts are loaded by this explicit call rather than relying on a wheel event.
        citywheel0.setCurrentItem(0);
        updateCity1(0);

        dlg=new AlertDialog.Builder(act)
                .setTitle("请选择地区")
                .setView(v)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null listener, OK just closes the dialog.
                        if(listener!=null) {
                            Area province=null,city=null,district=null;
                            try {
                               // If a lower level has no row at the current index, the exception
                               // stops here and that level and any after it stay null. The
                               // listener is still called, for example with district null when a city
                               // has no districts.
                               province=city0Data.get(citywheel0.getCurrentItem());
                               city=city1Data.get(citywheel1.getCurrentItem());
                               district=city2Data.get(citywheel2.getCurrentItem());
                            } catch (Exception e) {
                            }
                            listener.onSelect(province,city,district);
                        }
                    }
                })
                .setNegativeButton("取消",null)
                .show();
    }

    private void updateCity1(int index) {
        // Clearing first means that if the query below throws, the city wheel shows empty instead
        // of the previous province's cities.
        city1Data.clear();
        city1Adapter.refresh();

        // index is a wheel position and must be within city0Data; the first wheel only offers
        // positions from that list.
        Area city0= city0Data.get(index);

        try {
            // The query result replaces the list object; adapters read the field on each call, so
            // they see the new list after refresh.
            city1Data=App.get().dbManager.selector(Area.class).where("pid","=",city0.id).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        city1Adapter.refresh();
        // The city wheel resets to 0 and districts are loaded for that first city directly,
        // because the listener would ignore an unchanged position.
        citywheel1.setCurrentItem(0);
        updateCity2(0);
    }

    private void updateCity2(int index) {
        city2Data.clear();
        city2Adapter.refresh();

        // An area with no cities leaves the district wheel empty.
        if (CUtil.isEmpty(city1Data)) return;
        Area city1= city1Data.get(index);

        try {
            city2Data=App.get().dbManager.selector(Area.class).where("pid","=",city1.id).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        city2Adapter.refresh();
        // The district wheel starts at its first row whenever its list is reloaded.
        citywheel2.setCurrentItem(0);
    }

    /**
     * The first-level list is loaded once in the constructor, so this adapter needs no refresh
     * method.
     */
    private class City0Adapter extends AbstractWheelTextAdapter {
        protected City0Adapter(Context context) {
            super(context,R.layout.city_item_view,R.id.nameTv);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index,cachedView,parent);
        }

        @Override
        public int getItemsCount() {
            return  city0Data.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return city0Data.get(index).name;
        }
    }

    private class City1Adapter extends AbstractWheelTextAdapter {
        protected City1Adapter(Context context) {
            super(context,R.layout.city_item_view,R.id.nameTv);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index,cachedView,parent);
        }

        /**
         * Sends both a data-changed and a data-invalidated event, so the wheel redraws its rows
         * and rechecks its item count after the list is replaced.
         */
        public void refresh() {
            notifyDataChangedEvent();
            notifyDataInvalidatedEvent();
        }

        @Override
        public int getItemsCount() {
            return  city1Data.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return city1Data.get(index).name;
        }
    }

    private class City2Adapter extends AbstractWheelTextAdapter {
        protected City2Adapter(Context context) {
            super(context,R.layout.city_item_view,R.id.nameTv);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index,cachedView,parent);
        }

        public void refresh() {
            notifyDataChangedEvent();
            notifyDataInvalidatedEvent();
        }

        @Override
        public int getItemsCount() {
            return  city2Data.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return city2Data.get(index).name;
        }
    }

    /**选择地区监听*/
    public interface OnSelectListener {
        /**
         * Receives the province, city and district rows in that order; a level with no row at its
         * wheel position arrives as null, along with every level after it.
         */
        void onSelect(Area city0,Area city1,Area city2);
    }
}
