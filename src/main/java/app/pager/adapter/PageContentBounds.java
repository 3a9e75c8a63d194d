/*
 * A page offset listener that also reports its content's four edge coordinates.
 */
package app.pager.adapter;

public interface PageContentBounds extends PageOffsetListener {
    int getContentTop();

    int getContentLeft();

    int getContentRight();

    int getContentBottom();
}
