/*
 * Rental-inquiry payload for chat messages, built from either a ModelTenant or a BaseInquiry. Both
 * constructors default province, city and county to "" and fill them from the area tree when one
 * exists. Both copy category, contact, phone, id and title, and take the demanded device count and
 * working days. GetTitle returns the title, or composes one from these fields when the title is
 * empty.
 */
package com.allabex.gcbcz.model.networkpacket.message;

import com.allabex.gcbcz.model.base.BasePacket;
import com.allabex.gcbcz.model.networkpacket.AreaTree;
import com.allabex.gcbcz.model.networkpacket.BaseInquiry;
import com.allabex.gcbcz.model.networkpacket.ModelTenant;
import com.allabex.gcbcz.util.XString;

public class MsgInquiry extends BasePacket {
    public int    TenantId;
    public String Province;
    public String City;
    public String County;
    public String Category;
    public int    DeviceCount;
    public int    WorkingDay;
    public String Contact;
    public String Phone;
    public String Title;
    public String CityName;

    public MsgInquiry() {

    }

    /**
     * CityName is copied directly from the tenant here, not derived from the area fields.
     */
    public MsgInquiry(ModelTenant baseInquiry) {
        if (baseInquiry != null) {
            this.Province = "";
            this.City = "";
            this.County = "";
            if (baseInquiry.area_tree != null) {
                this.Province = baseInquiry.area_tree.getProvince();
                this.City = baseInquiry.area_tree.getCity();
                this.County = baseInquiry.area_tree.getCounty();
            }
            this.Category = baseInquiry.category_name;
            this.DeviceCount = baseInquiry.demand_num;
            this.WorkingDay = baseInquiry.duration_day;
            this.Contact = baseInquiry.contact;
            this.Phone = baseInquiry.phone;
            this.TenantId = baseInquiry.id;
            this.Title = baseInquiry.title;
            this.CityName = baseInquiry.city_name;
        }

    }

    /**
     * demand_num is converted with XString.ToInt. CityName is derived as in MsgDevice: a province
     * ending in 市 is used, otherwise the city.
     */
    public MsgInquiry(BaseInquiry baseInquiry) {
        if (baseInquiry != null) {
            this.Province = "";
            this.City = "";
            this.County = "";
            AreaTree areaTree = baseInquiry.getAreaTree();
            if (areaTree != null) {
                this.Province = areaTree.getProvince();
                this.City = areaTree.getCity();
                this.County = areaTree.getCounty();
            }
            this.Category = baseInquiry.category_name;
            this.DeviceCount = XString.ToInt(baseInquiry.demand_num);
            this.WorkingDay = baseInquiry.duration_day;
            this.Contact = baseInquiry.contact;
            this.Phone = baseInquiry.phone;
            this.TenantId = baseInquiry.id;
            this.Title = baseInquiry.title;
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
            // Fallback title: Province "P", City "C", Category "K", 3 devices and 10 days give
            // "PC求租K3台，10 天活。", with a space before 天.
            return Province + City + "求租" + Category + DeviceCount + "台，" + WorkingDay +
                    " 天活。";
        }
    }
}
