// Stand-in for the quick-return scroll library's ListView listener under its other package
// (scroll.footer.view.lib.listener.FooterScrollListener); it behaves as com.scroll.footer.library's one.
package scroll.footer.view.lib.listener;

import android.view.View;

import com.scroll.footer.library.enums.ScrollViewType;

import scroll.footer.view.lib.type.ScrollPosition;

public class FooterScrollListener extends com.scroll.footer.library.listeners.FooterScrollListener {
    public FooterScrollListener(ScrollPosition position, View header, int minHeaderTranslation, View footer,
                                int minFooterTranslation) {
        super(ScrollViewType.valueOf(position.name()), header, minHeaderTranslation, footer, minFooterTranslation);
    }
}
