/*
 * Street-view screen that receives a coordinate through its start intent and hosts a single
 * PanoramaFragment built from it, which does all the loading.
 */
package com.dravetix.dwxt.activity;

import android.content.Context;
import android.content.Intent;

import com.baidu.mapapi.model.LatLng;
import com.beidouzhixun.dingwei.R;

public class PanoramaActivity extends BaseActivity {

    private LatLng location;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_panorama;
    }

    /**
     * Stores the coordinate as a parcelable extra under "latLng", the same key that initData reads
     * back.
     */
    public static void start(Context context, LatLng latLng) {
        Intent intent = new Intent(context, PanoramaActivity.class);
        intent.putExtra("latLng", latLng);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        setTitle("街景");
        if (getIntent() != null) {
            // A missing extra leaves location null; the fragment then falls back to the locally
            // stored location.
            location = getIntent().getParcelableExtra("latLng");
        }

        // 显示Fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, PanoramaFragment.newInstance(location)).commitAllowingStateLoss();
    }
}
