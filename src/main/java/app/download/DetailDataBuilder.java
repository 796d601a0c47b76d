package app.download;

import com.alvatix.premium.model.LocalVideoAlbumInfo;
import com.alvatix.premium.model.NetVideoInfo;

/** Builds a detail popup's data from a local album and its online info. */
public class DetailDataBuilder {
    /** The album's title with the online cover (large, else small) and description. */
    public static HeaderEntry buildHeaderEntry(LocalVideoAlbumInfo albumInfo, NetVideoInfo netVideoInfo) {
        String cover = netVideoInfo.getCover().getL() != null ? netVideoInfo.getCover().getL() : netVideoInfo.getCover().getS();
        return new HeaderEntry(albumInfo.getVideoTitle(), cover, netVideoInfo.getDescription());
    }
}
