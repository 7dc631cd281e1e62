/*
 * Takes the patch list and appends each patch's "name&description" string to the adapter's
 * vulnsByDate map under that patch's date. It then posts a PatchInfoGetEvent carrying the total
 * patch count and refreshes the adapter.
 */
package com.baidu.libkarma.recycler;

import com.baidu.common.log.BDLog;
import com.baidu.libkarma.KarmaUtil;
import com.baidu.libkarma.model.SumPatchInfo;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * getSumPatchInfo回调,返回给RecyclerView数据信息
 */

class AdapterPatchCallback implements KarmaUtil.KarmaPatchCallBack {
    final VulnRvAdapter adapter;

    /**
     * @param rvAdapter 接收补丁信息的Adapter
     */
    AdapterPatchCallback(VulnRvAdapter rvAdapter) {
        adapter = rvAdapter;
    }

    @Override
    public void patchInfo(List<SumPatchInfo> lstSumPatchInfo) {
        List<String> vulnsSet;
        for (SumPatchInfo sumPatchInfo : lstSumPatchInfo) {
            // A date already in the map reuses its list, so the map holds one entry per distinct
            // date, and LinkedHashMap keeps the first-seen order. Dates "1500", "1600", "1500"
            // give two keys in that order, with two names under "1500".
            vulnsSet = adapter.vulnsByDate.get(sumPatchInfo.getDate());
            if (vulnsSet == null) {
                vulnsSet = new LinkedList<>();
            }
            // 格式化名字
            String name = sumPatchInfo.getName() + "&" + sumPatchInfo.getDescription();
            vulnsSet.add(name);
            adapter.vulnsByDate.put(sumPatchInfo.getDate(), vulnsSet);
            BDLog.i("VulnRvAdapter", sumPatchInfo.toString());
        }
        // The event carries the number of patches, not of date groups: the example above posts 3,
        // while getItemCount reports 2.
        EventBus.getDefault().post(new VulnRvAdapter.PatchInfoGetEvent(lstSumPatchInfo.size()));
        adapter.notifyDataSetChanged();
    }
}
