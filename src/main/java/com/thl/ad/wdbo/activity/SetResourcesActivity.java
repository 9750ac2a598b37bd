/*
 * Lets the user build and order the screensaver playlist of PlayData items shown in a
 * slide-and-drag list. New items come either from a typed link (type 1) or a chosen file (type 0),
 * both starting with time -1, which the list shows as continuous play. Each row has an edit button
 * that changes the play time and a delete button, and rows can be reordered by dragging their
 * handle. The in-memory list mAppList is the single source for the adapter, and every change is
 * written back through updateDB, which deletes all rows and saves copies in the list's current
 * order.
 */
package com.thl.ad.wdbo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.thl.ad.wdbo.R;
import com.thl.ad.wdbo.base.BaseActivity;
import com.thl.ad.wdbo.bean.PlayData;
import com.thl.filechooser.FileChooser;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.MenuItem;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;
import java.util.List;

import www.thl.com.utils.ToastUtils;
import www.thl.com.utils.Utils;

public class SetResourcesActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        SlideAndDragListView.OnDragDropListener,
        SlideAndDragListView.OnMenuItemClickListener,
        SlideAndDragListView.OnItemDeleteListener {

    private SlideAndDragListView mListView;
    /**
     * Backs the adapter and, through updateDB, the stored table; its order is the saved order.
     */
    private List<PlayData> mAppList = new ArrayList<>();
    /**
     * Holds the entity picked up when a drag starts, so it can be put back at the drop position.
     */
    private PlayData mDraggedEntity;
    private Menu mMenu;

    @Override
    protected int initLayout() {
        return R.layout.activity_set_resources;
    }

    @Override
    protected void initView() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("设置屏幕保护资源");

        mListView = findViewById(R.id.SlideAndDragListView);
        initMenu();
        initUiAndListener();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_url).setOnClickListener(this);
        findViewById(R.id.tv_file).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_url:
                showMsgDiaolog();
                break;
            case R.id.tv_file:
                getFile();
                break;
        }
    }

    private void getFile() {
        FileChooser fileChooser = new FileChooser(this, new FileChooser.FileChoosenListener() {
            @Override
            public void onFileChoosen(String path) {
                String format = path.substring(path.lastIndexOf(".") + 1);
                String url = path;
                if (format.equals("html") || format.equals("htm")) {
                    url = "file://" + path;
                }

                PlayData playData = new PlayData();
                playData.setType(0);
                playData.setUrl(url);
                // -1 means no play time, which the list shows as continuous play until the user
                // edits it.
                playData.setTime(-1);
                mAppList.add(playData);
                mAdapter.notifyDataSetChanged();
                updateDB();
            }
        });
        fileChooser.setThemeColor(Color.WHITE);
        fileChooser.setBackIconRes(-1);
        fileChooser.setTitle("选择媒体文件");
        fileChooser.setDoneText("确定");
        fileChooser.setChooseType("type_file");
        fileChooser.open();
    }

    private void showMsgDiaolog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        View layoutView = LayoutInflater.from(this).inflate(R.layout.dialog_fill_msg, null);
        builder.setView(layoutView);

        TextView tv_url = layoutView.findViewById(R.id.tv_url);
        TextView tv_title = layoutView.findViewById(R.id.tv_title);
        tv_title.setText("请输入链接");
        TextView tv_choose_file = layoutView.findViewById(R.id.tv_choose_file);
        tv_choose_file.setVisibility(View.GONE);

        TextView tv_cancel = layoutView.findViewById(R.id.tv_cancel);
        TextView tv_confirm = layoutView.findViewById(R.id.tv_confirm);

        final AlertDialog dialog = builder.show();
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // An empty entry shows a toast and keeps the dialog open; any other text is stored as
        // typed, with no URL check.
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = tv_url.getText().toString();
                if (TextUtils.isEmpty(url)) {
                    ToastUtils.showShort("请设置资源");
                    return;
                }
                dialog.dismiss();
                PlayData playData = new PlayData();
                playData.setType(1);
                playData.setUrl(url);
                playData.setTime(-1);
                mAppList.add(playData);
                mAdapter.notifyDataSetChanged();
                updateDB();
            }
        });
    }

    /**
     * Two buttons on the same side of each row, each as wide as the dimension resource plus 30
     * pixels; their order sets buttonPosition, 0 for edit and 1 for delete.
     */
    public void initMenu() {
        mMenu = new Menu(true);
        mMenu.addItem(new MenuItem.Builder().setWidth((int) getResources().getDimension(R.dimen.slv_item_bg_btn_width) + 30)
                .setBackground(Utils.getDrawable(this, R.drawable.btn_right0))
                .setText("编辑")
                .setDirection(-1)
                .setTextColor(Color.BLACK)
                .setTextSize(14)
                .build());
        mMenu.addItem(new MenuItem.Builder().setWidth((int) getResources().getDimension(R.dimen.slv_item_bg_btn_width) + 30)
                .setBackground(Utils.getDrawable(this, R.drawable.btn_right1))
                .setText("删除")
                .setDirection(-1)
                .setTextColor(Color.BLACK)
                .setTextSize(14)
                .build());
    }

    public void initUiAndListener() {
        // Loaded once when the view is built, so the list starts from the stored playlist.
        List<PlayData> all = PlayData.findAll();
        if (all != null && all.size() > 0) {
            mAppList.addAll(all);
        }
        mListView.setMenu(mMenu);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnDragDropListener(this);
        mListView.setOnMenuItemClickListener(this);
        mListView.setOnItemDeleteListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onDragViewStart(int position) {
        // Reads the item at the start position before any move changes the list.
        mDraggedEntity = mAppList.get(position);
    }

    @Override
    public void onDragDropViewMoved(int fromPosition, int toPosition) {
        // Each move step takes the item out and reinserts it, so dragging A from 0 to 2 in [A,B,C]
        // via steps (0,1) and (1,2) gives [B,A,C] then [B,C,A].
        PlayData playData = mAppList.remove(fromPosition);
        mAppList.add(toPosition, playData);
    }

    @Override
    public void onDragViewDown(int position) {
        // Writes the saved entity at the drop position and then persists the new order.
        mAppList.set(position, mDraggedEntity);
        updateDB();
    }

    @Override
    public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
        // Both buttons were added with direction -1
        switch (direction) {
            case -1:
                switch (buttonPosition) {
                    case 0:
                        final PlayData model = mAppList.get(itemPosition);
                        Log.e("jsmith", model.toString());
                        // The edit button opens the time dialog for that row and returns 1.
                        showChangeDialog(model);
                        return 1;
                    case 1:
                        // The delete button changes nothing here and returns 2; the list entry is
                        // only removed in onItemDeleteAnimationFinished.
                        return 2;
                }
                break;
        }
        return 0;
    }

    private void showChangeDialog(final PlayData playData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        View layoutView = LayoutInflater.from(this).inflate(R.layout.dialog_change_time, null);
        builder.setView(layoutView);

        final EditText tv_url = layoutView.findViewById(R.id.tv_url);
        // Shows the current time in seconds, including -1 for an item with no time.
        tv_url.setText(playData.getTime() + "");

        TextView tv_confirm = layoutView.findViewById(R.id.tv_confirm);
        TextView tv_cancel = layoutView.findViewById(R.id.tv_cancel);

        final AlertDialog dialog = builder.show();
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String time = tv_url.getText().toString();
                if (TextUtils.isEmpty(time)) {
                    ToastUtils.showShort("请填写时间");
                    return;
                }
                // A non-numeric entry or one beyond int range shows a toast and the dialog stays
                // open, with nothing saved.
                int seconds;
                try {
                    seconds = Integer.parseInt(time);
                } catch (NumberFormatException e) {
                    ToastUtils.showShort("请填写时间");
                    return;
                }
                dialog.dismiss();
                // Zero or a negative number is accepted and later counts as continuous play.
                playData.setTime(seconds);
                mAdapter.notifyDataSetChanged();
                updateDB();
            }
        });
    }

    @Override
    public void onItemDeleteAnimationFinished(View view, int position) {
        // The position counts header views, so it is shifted back to an index into mAppList; with
        // no headers they are equal.
        mAppList.remove(position - mListView.getHeaderViewsCount());
        mAdapter.notifyDataSetChanged();
        updateDB();
    }

    private BaseAdapter mAdapter = new BaseAdapter() {

        class CustomViewHolder {
            public ImageView iv_icon;
            public ImageView iv_drag;
            public TextView tv_msg;
            public TextView tv_time;
        }

        @Override
        public int getCount() {
            return mAppList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAppList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from each PlayData's hashCode, so two items with equal hash codes would
            // share an id.
            return mAppList.get(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CustomViewHolder holder;
            if (convertView == null) {
                holder = new CustomViewHolder();
                convertView = LayoutInflater.from(SetResourcesActivity.this).inflate(
                        R.layout.item_custom, null);
                holder.iv_icon = convertView.findViewById(R.id.iv_icon);
                holder.tv_msg = convertView.findViewById(R.id.tv_msg);
                holder.tv_time = convertView.findViewById(R.id.tv_time);
                holder.iv_drag = convertView.findViewById(R.id.iv_drag);
                // The touch listener is attached once when the row is inflated; only the position
                // tag is refreshed on reuse.
                holder.iv_drag.setOnTouchListener(mOnTouchListener);
                convertView.setTag(holder);
            } else {
                holder = (CustomViewHolder) convertView.getTag();
            }
            PlayData playData = (PlayData) getItem(position);
            // Type 0, a chosen file, gets the picture icon; every other type gets the generic one.
            if (playData.getType() == 0) {
                holder.iv_icon.setImageDrawable(
                        Utils.getDrawable(SetResourcesActivity.this, R.drawable.format_picture));
            } else {
                holder.iv_icon.setImageDrawable(
                        Utils.getDrawable(SetResourcesActivity.this, R.drawable.format_other));
            }
            long time = playData.getTime();
            if (time <= 0) {
                holder.tv_time.setText("一直播");
            } else {
                holder.tv_time.setText("播放时间：" + time + "秒");
            }
            holder.tv_msg.setText(playData.getUrl());
            holder.iv_drag.setImageDrawable(
                    Utils.getDrawable(SetResourcesActivity.this, R.drawable.ic_reorder_grey_500_24dp));
            // Lets the shared touch listener know which row's handle was pressed.
            holder.iv_drag.setTag(position);
            return convertView;
        }

        private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Object tag = v.getTag();
                if (tag != null) {
                    if (tag instanceof Integer) {
                        // Starts a drag from the touched row; returning false leaves the event to
                        // other handlers as well.
                        mListView.startDrag((Integer) tag);
                    }
                }
                return false;
            }

        };
    };

    private void updateDB() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The whole table is cleared and rebuilt, so each save writes fresh copies rather
                // than the in-list objects, and rows are saved in list order.
                PlayData.del();
                for (PlayData playData : mAppList) {
                    Log.e("PlayData", playData.toString());
                    PlayData playData2 = new PlayData();
                    playData2.setUrl(playData.getUrl());
                    playData2.setTime(playData.getTime());
                    playData2.setType(playData.getType());
                    playData2.save();
                }
            }
        };
        // On the main thread the rewrite is posted to run later on the main looper, after the
        // current callback returns, so it reads mAppList as it is then; on any other thread it
        // runs at once on that thread.
        if (Looper.getMainLooper().getThread().getId()
                == Thread.currentThread().getId()) {
            new Handler(getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }
}
