/*
 * Holds an array of banners and splits it by app_banner_type. One lookup returns the provider
 * banner and another returns the main banners that are marked to show. A static helper turns a
 * banner list into its image URLs.
 */
package com.allabex.gcbcz.model.networkpacket;

import java.util.ArrayList;

public class ListBaseBanner {
    public BaseBanner[] list_data;

    /**
     * Copies each banner's image_url in list order, so index i of the result matches index i of
     * the list; an empty list gives an empty array.
     */
    public static String[] getBannerUrls(ArrayList<BaseBanner> BannerList) {
        String[] Result;
        int Count = BannerList.size();
        Result = new String[Count];
        for (int DataIndex = 0; DataIndex < Count; DataIndex++) {
            Result[DataIndex] = BannerList.get(DataIndex).image_url;
        }
        return Result;
    }

    /**
     * Returns the first banner typed provider, or null when the array is null or empty or none
     * matches.
     */
    public BaseBanner GetProviderBanner() {
        if (list_data == null || list_data.length < 1) {
            return null;
        }
        for (BaseBanner Banner : list_data) {
            if (Banner.app_banner_type.equals("provider")) {
                return Banner;
            }
        }
        return null;
    }

    /**
     * Keeps banners typed gcb whose is_show is set, in array order; it returns null for a null or
     * empty array but an empty list when nothing matches.
     */
    public ArrayList<BaseBanner> GetMainBanner() {
        ArrayList<BaseBanner> BannerList = null;
        if (list_data == null || list_data.length < 1) {
            return null;
        }
        BannerList = new ArrayList<BaseBanner>();
        for (BaseBanner Banner : list_data) {
            if (Banner.app_banner_type.equals("gcb") && Banner.is_show) {
                BannerList.add(Banner);
            }

        }
        return BannerList;
    }
}
