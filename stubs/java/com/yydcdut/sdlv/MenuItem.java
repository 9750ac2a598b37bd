// Stand-in for SlideAndDragListView (not served by any registry): one button that a swiped row
// shows; direction -1 puts it at the row's right (swipe left), 1 at its left (swipe right).
package com.yydcdut.sdlv;

import android.graphics.drawable.Drawable;

public class MenuItem {
    final int width;
    final Drawable background;
    final String text;
    final int direction;
    final int textColor;
    final int textSize;

    private MenuItem(Builder b) {
        width = b.width;
        background = b.background;
        text = b.text;
        direction = b.direction;
        textColor = b.textColor;
        textSize = b.textSize;
    }

    public static class Builder {
        private int width;
        private Drawable background;
        private String text;
        private int direction;
        private int textColor;
        private int textSize;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setDirection(int direction) {
            this.direction = direction;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /** In sp. */
        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public MenuItem build() {
            return new MenuItem(this);
        }
    }
}
