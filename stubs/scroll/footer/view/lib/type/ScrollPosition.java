// Stand-in for the quick-return scroll library's view kind under its other package (scroll.footer.view.lib.type.ScrollPosition).
package scroll.footer.view.lib.type;

public enum ScrollPosition {
    FOOTER
}
