/*
 * Holds a picked province, city and district together with their codes and a region id, and can be
 * written to a Parcel and read back from it. writeToParcel and the Parcel constructor handle the
 * same seven strings in the same order, and CREATOR calls that constructor when the system
 * rebuilds the object.
 */
package com.telroria.ttmy.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The region chosen in the city picker: the three names and their codes. Handed back to the caller
 * under the "city" extra, so it is Parcelable.
 */
public class City implements Parcelable {

    private String province;
    private String city;
    private String district;
    private String provinceCode;
    private String cityCode;
    private String districtCode;
    /**
     * Nothing in this class sets regionId; only setRegionId fills it, and it travels through the
     * Parcel like the other fields.
     */
    private String regionId;

    public City() {
    }

    /**
     * The codes and regionId stay null here. Parcel strings may be null, so such a City still
     * parcels and comes back with the same nulls.
     */
    public City(String province, String city, String district) {
        this.province = province;
        this.city = city;
        this.district = district;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Swapping any two lines in either method
     * would silently put values into the wrong fields.
     */
    protected City(Parcel in) {
        province = in.readString();
        city = in.readString();
        district = in.readString();
        provinceCode = in.readString();
        cityCode = in.readString();
        districtCode = in.readString();
        regionId = in.readString();
    }

    /**
     * Android finds this static field by its name when it unparcels a City, for example from the
     * "city" extra.
     */
    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Province, city and district, then the three codes, then regionId; this order must match
        // the Parcel constructor.
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(provinceCode);
        dest.writeString(cityCode);
        dest.writeString(districtCode);
        dest.writeString(regionId);
    }
}
