/*
 * Lets the user pick a picture from the gallery. initData reads every image's file path from
 * MediaStore, newest first, into picPaths and shows them in a three-column grid. Tapping a cell
 * returns that path as the picPath extra with result code 2 and closes the screen.
 */
package com.bralerix.facedesign.activity;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.facedesign.R;
import com.bralerix.facedesign.adapter.PicAdapter;
import com.bralerix.facedesign.base.BaseActivity;
import com.bralerix.facedesign.util.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择相册中的图片，结果码2，picPath 为图片文件地址
 */
public class PicListActivity extends BaseActivity {

    public List<String> picPaths = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_pic_list;
    }

    @Override
    public void initView() {
        initTitleBar("选择图片");
    }

    @Override
    public void initData() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty, so the grid shows nothing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is DATA, the only column in the projection.
                picPaths.add(cursor.getString(0));
            }
            cursor.close();
        }
        RecyclerView recyclerView = findViewById(R.id.rv_pic);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        // The adapter holds this same picPaths list, so the click position indexes the list the
        // grid shows.
        PicAdapter adapter = new PicAdapter(context, picPaths, "local");
        adapter.setListener(new PicAdapter.PicAdapterClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                intent.putExtra("picPath", picPaths.get(position));
                setResult(2, intent);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
