// Stand-in for the quick-return scroll library's ListView listener
// (com.scroll.footer.library.listeners.FooterScrollListener): scrolling down slides the footer out (by up to
// minFooterTranslation px) and the header up (by up to -minHeaderTranslation px); scrolling up brings them back.
package com.scroll.footer.library.listeners;

import android.view.View;
import android.widget.AbsListView;

import com.scroll.footer.library.enums.ScrollViewType;

public class FooterScrollListener implements AbsListView.OnScrollListener {
    private final ScrollViewType type;
    private final View header;
    private final int minHeaderTranslation;
    private final View footer;
    private final int minFooterTranslation;
    private int lastFirst = -1;
    private int lastTop;
    private int lastHeight;
    private int headerY;
    private int footerY;

    public FooterScrollListener(ScrollViewType type, View header, int minHeaderTranslation, View footer,
                                int minFooterTranslation) {
        this.type = type;
        this.header = header;
        this.minHeaderTranslation = minHeaderTranslation;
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
        if (header != null && type != ScrollViewType.FOOTER) {
            headerY = Math.max(minHeaderTranslation, Math.min(0, headerY - dy));
            header.setTranslationY(headerY);
        }
        if (footer != null && type != ScrollViewType.HEADER) {
            footerY = Math.max(0, Math.min(minFooterTranslation, footerY + dy));
            footer.setTranslationY(footerY);
        }
    }
}
