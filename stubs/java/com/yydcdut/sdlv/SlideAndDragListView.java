// Stand-in for SlideAndDragListView (not served by any registry): a ListView whose rows show the
// Menu's buttons when swiped in the buttons' direction, report button clicks (the answer keeps
// the buttons open, closes them, or deletes the row), and can be dragged to a new place.
package com.yydcdut.sdlv;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SlideAndDragListView extends ListView {
    public interface OnDragDropListener {
        void onDragViewStart(int position);

        void onDragDropViewMoved(int fromPosition, int toPosition);

        void onDragViewDown(int position);
    }

    public interface OnMenuItemClickListener {
        /** Returns 0 to close the buttons, 1 to keep them open, 2 to delete the row. */
        int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
    }

    public interface OnItemDeleteListener {
        void onItemDeleteAnimationFinished(View view, int position);
    }

    private final int touchSlop;
    private Menu menu;
    private RowAdapter rowAdapter;
    private OnDragDropListener dragDropListener;
    private OnMenuItemClickListener menuItemClickListener;
    private OnItemDeleteListener itemDeleteListener;
    private int openPosition = -1;
    private int openDirection;
    private int dragPosition = -1;
    private float downX, downY;
    private boolean swiping;

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public void setOnDragDropListener(OnDragDropListener listener) {
        dragDropListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        itemDeleteListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        rowAdapter = new RowAdapter(adapter);
        super.setAdapter(rowAdapter);
    }

    /** The row at this adapter position follows the finger until it is lifted. */
    public void startDrag(int position) {
        dragPosition = position;
        dragDropListener.onDragViewStart(position);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (dragPosition != -1 && action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_MOVE) {
                int to = pointToPosition((int) ev.getX(), (int) ev.getY()) - getHeaderViewsCount();
                if (to >= 0 && to < rowAdapter.getCount() && to != dragPosition) {
                    while (to != dragPosition) { // one call per row crossed
                        int step = dragPosition + (to > dragPosition ? 1 : -1);
                        dragDropListener.onDragDropViewMoved(dragPosition, step);
                        dragPosition = step;
                    }
                    invalidateViews();
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                cancelTouch(ev);
                int position = dragPosition;
                dragPosition = -1;
                dragDropListener.onDragViewDown(position);
            }
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
        } else if (action == MotionEvent.ACTION_MOVE && !swiping) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                swiping = true;
                cancelTouch(ev);
                // The library slides the row along with the finger and animates its buttons into
                // view; this stub just shows or hides the buttons, with no motion, once the
                // sideways move passes the touch slop.
                swipe(pointToPosition((int) downX, (int) downY) - getHeaderViewsCount(), dx < 0 ? -1 : 1);
            }
        }
        return swiping || super.dispatchTouchEvent(ev);
    }

    /** Ends the list's and the rows' own handling of the current touch. */
    private void cancelTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    /** A swipe opens the buttons of that direction, or closes the row's open ones when swiped back. */
    private void swipe(int position, int direction) {
        if (position < 0 || position >= rowAdapter.getCount()) {
            return;
        }
        if (position == openPosition && direction != openDirection) {
            openPosition = -1;
        } else {
            for (MenuItem item : menu.items) {
                if (item.direction == direction) {
                    openPosition = position;
                    openDirection = direction;
                }
            }
        }
        invalidateViews();
    }

    private void onButtonClick(Row row, int buttonPosition, int direction) {
        int answer = menuItemClickListener.onMenuItemClick(row, row.position, buttonPosition, direction);
        if (answer != 1) {
            openPosition = -1;
            invalidateViews();
        }
        if (answer == 2) {
            // No animation: the app removes the row from its data here.
            itemDeleteListener.onItemDeleteAnimationFinished(row, row.position + getHeaderViewsCount());
        }
    }

    /** Wraps each of the app's rows in a Row; data change notices go straight to the app's adapter. */
    private class RowAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        RowAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView == null ? new Row() : (Row) convertView;
            row.bind(position, adapter.getView(position, row.content, parent));
            return row;
        }
    }

    /** The app's row between the buttons of direction 1 (left) and -1 (right), hidden until opened. */
    private class Row extends LinearLayout {
        private final LinearLayout left = buttons(1);
        private final LinearLayout right = buttons(-1);
        View content;
        int position;

        Row() {
            super(SlideAndDragListView.this.getContext());
            addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        private LinearLayout buttons(final int direction) {
            LinearLayout box = new LinearLayout(getContext());
            for (MenuItem item : menu.items) {
                if (item.direction != direction) {
                    continue;
                }
                final int index = box.getChildCount();
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.text);
                button.setTextColor(item.textColor);
                button.setTextSize(item.textSize);
                button.setBackground(item.background.getConstantState().newDrawable());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonClick(Row.this, index, direction);
                    }
                });
                box.addView(button, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
            return box;
        }

        void bind(int position, View view) {
            this.position = position;
            if (view != content) {
                removeView(content);
                content = view;
                addView(view, 1, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            // Unlike the library, where the buttons lie under the row and are uncovered as it
            // slides, here they sit beside the row's content and appear at once, narrowing the
            // content's width.
            left.setVisibility(position == openPosition && openDirection == 1 ? VISIBLE : GONE);
            right.setVisibility(position == openPosition && openDirection == -1 ? VISIBLE : GONE);
        }
    }
}
