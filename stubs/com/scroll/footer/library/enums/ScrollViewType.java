// Stand-in for the quick-return scroll library's view kind (com.scroll.footer.library.enums.ScrollViewType).
package com.scroll.footer.library.enums;

public enum ScrollViewType {
    FOOTER
}
