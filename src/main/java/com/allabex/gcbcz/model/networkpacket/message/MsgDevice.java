/*
 * Rental-device payload for chat messages, built from either a ModelRent or a BaseDevice. Both
 * constructors default province, city and county to "" and fill them from the area tree when one
 * exists. Both also join the brand and model names and always report a count of "1". GetTitle
 * returns the stored title when it is non-empty; otherwise it composes one from location, brand
 * and model, category and count.
 */
package com.allabex.gcbcz.model.networkpacket.message;

import com.allabex.gcbcz.model.base.BasePacket;
import com.allabex.gcbcz.model.networkpacket.AreaTree;
import com.allabex.gcbcz.model.networkpacket.BaseDevice;
import com.allabex.gcbcz.model.networkpacket.ModelRent;
import com.allabex.gcbcz.util.XString;

public class MsgDevice extends BasePacket {
    public int    RentId;
    public String Contact;
    public String Phone;
    public String Category;
    public String Province;
    public String City;
    public String County;
    public String BrandModel;
    public String DeviceCount;
    public String ImageUrl;
    public String Title;
    public String CityName;

    public MsgDevice() {

    }

    public MsgDevice(ModelRent device) {
        if(device != null) {
            Contact = device.contact;
            Phone = device.phone;
            Category = device.category_name;
            Province = "";
            City = "";
            County = "";
            if(device.area_tree != null) {
                Province = device.area_tree.getProvince();
                City = device.area_tree.getCity();
                County = device.area_tree.getCounty();
            }
            // Plain concatenation with no separator: "A1" and "B2" give "A1B2", and a null part
            // appears as the text "null".
            BrandModel = device.brand_name + device.model_name;
            DeviceCount = "1";
            RentId = device.id;
            ImageUrl = device.main_image_url;
            Title = device.title;
            CityName = device.city_name;
        }
    }

    /**
     * Unlike the ModelRent constructor, this one derives CityName from the area fields rather than
     * copying it from the source.
     */
    public MsgDevice(BaseDevice baseDevice) {
        if (baseDevice != null) {
            this.RentId = baseDevice.id;
            this.Contact = baseDevice.contact;
            this.Phone = baseDevice.phone;
            this.Category = baseDevice.category_name;
            this.Province = "";
            this.City = "";
            this.County = "";
            AreaTree areaTree = baseDevice.getAreaTree();
            if (areaTree != null) {
                this.Province = areaTree.getProvince();
                this.City = areaTree.getCity();
                this.County = areaTree.getCounty();
            }
            this.BrandModel = baseDevice.brand_name + baseDevice.model_name;
            this.DeviceCount = "1";

            this.ImageUrl = baseDevice.main_image_url;
            this.Title = baseDevice.title;
            // A province name ending in 市 is a city-level region, so it is used as the city name:
            // Province "北京市" gives CityName "北京市". Otherwise City is used.
            if(Province.endsWith("市")) {
                CityName = Province;
            } else {
                CityName = City;
            }
        }
    }

    public String GetTitle() {
        if (!XString.IsEmpty(Title)) {
            return Title;
        } else {
            // Fallback title: Province "P", City "C", BrandModel "AB", Category "K" and count "1"
            // give "PC出租ABK1台".
            return Province + City + "出租" + BrandModel + Category + DeviceCount + "台";
        }
    }

}
