// Stand-in for the quick-return scroll library's ListView listener
// (com.scroll.footer.library.listeners.FooterScrollListener): scrolling down slides the footer out (by up to
// minFooterTranslation px); scrolling up brings it back. Callers pass no header, so type and header are ignored.
package com.scroll.footer.library.listeners;

import android.view.View;
import android.widget.AbsListView;

import com.scroll.footer.library.enums.ScrollViewType;

public class FooterScrollListener implements AbsListView.OnScrollListener {
    private final View footer;
    private final int minFooterTranslation;
    private int lastFirst = -1;
    private int lastTop;
    private int lastHeight;
    private int footerY;

    public FooterScrollListener(ScrollViewType type, View header, int minHeaderTranslation, View footer,
                                int minFooterTranslation) {
        this.footer = footer;
        this.minFooterTranslation = minFooterTranslation;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        if (first == null) {
            return;
        }
        int top = first.getTop();
        // rows that left the top are counted at the height the first row had
        int dy = lastFirst < 0 ? 0 : lastTop - top + (firstVisibleItem - lastFirst) * lastHeight;
        lastFirst = firstVisibleItem;
        lastTop = top;
        lastHeight = first.getHeight();
        if (footer != null) {
            footerY = Math.max(0, Math.min(minFooterTranslation, footerY + dy));
            footer.setTranslationY(footerY);
        }
    }
}
