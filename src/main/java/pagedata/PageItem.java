package pagedata;

/**
 * One page of the list that PageChangeListener.onPagesLoaded hands over.
 */
public class PageItem {
}
