/*
 * Lists the running services whose class names start with "com.baidu" and shows the TV version
 * string. onCreate fills the version label, queries ActivityManager through
 * getRunningServiceNames, and hands the resulting list to SvsBaseAdapter. The svclist ListView
 * reads that adapter to build one svs_item row per name.
 */
package com.baidu.roo.liboptmize.settingdisplay;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.common.AppCtxHolder;
import com.baidu.common.Utility;
import com.baidu.roo.liboptmize.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class StateActivity extends Activity{
    /**
     * Returns null when the system reports no running services at all, and an empty list when
     * services exist but none match the prefix; the adapter shows zero rows in both cases.
     */
    private ArrayList<String> getRunningServiceNames(){
        ActivityManager manager = (ActivityManager) AppCtxHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every service the system will report; on newer Android
        // versions this call returns only the caller's own services.
        List<ActivityManager.RunningServiceInfo> svcs = manager.getRunningServices(Integer.MAX_VALUE);
        if(svcs.isEmpty()){
            return null;
        }

        ArrayList<String> items = new ArrayList();
        for(ActivityManager.RunningServiceInfo svc : svcs){
            // com.baidu.libsep.SafeEnvPerceptionService is kept, and so is any name beginning
            // com.baiduother, because the prefix has no trailing dot.
            String name = svc.service.getClassName().toString();
            if(!name.startsWith("com.baidu")){
                continue;
            }
            items.add(name);
        }
        return items;
    }
    public class SvsBaseAdapter extends BaseAdapter {
        ArrayList<String> items;

        public SvsBaseAdapter(Context context, ArrayList<String> data){
            items = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Null data from getRunningServiceNames yields zero rows, so the list never asks
            // getItem or getView for a position.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        private LayoutInflater inflater;

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Row views are recycled: a new row is inflated only when ListView offers none, and
            // its ViewHolder is stored as the tag so reused rows skip findViewById.
            ViewHolder holder = null;
            View _view = view;
            if (null == view) {
                holder = new ViewHolder();
                // Inflating with a null parent means the layout parameters on the row's root
                // element are not applied.
                _view = inflater.inflate(R.layout.svs_item, null);
                holder.nameView = (TextView) _view.findViewById(R.id.svsname);
                _view.setTag(holder);
            } else {
                holder = (ViewHolder)_view.getTag();
            }

            String name = items.get(i);
            holder.nameView.setText(name);
            return _view;
        }
        private class ViewHolder {
             public TextView nameView;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state);

        Context context = getApplicationContext();
        String version = Utility.getTvVersion(context);
        TextView vsView = (TextView)findViewById(R.id.version);
        if(vsView != null) {
            vsView.setText(version);
        }
        ArrayList<String> names = getRunningServiceNames();

        ListView listView = (ListView)findViewById(R.id.svclist);
        listView.setAdapter(new SvsBaseAdapter(this, names));
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
