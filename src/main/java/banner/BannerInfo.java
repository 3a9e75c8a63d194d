package banner;

/**
 * One page of a banner: the picture it shows and its title.
 */
public interface BannerInfo {
    String getImageUrl();

    String getTitle();
}
