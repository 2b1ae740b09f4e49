/*
 * Read-only holder of a company's certification details: industry, name, scale, contact person and
 * phone, description, and the file names of the ID card front and back, shop front, business
 * licence and logo images. Every field is held as a string as sent, so scale is text too.
 */
package com.zenvenor.oddjobs.bean;

/**
 * A company certification (getAuthen_URL data.authen); image fields are upload file names.
 */
public class Authen {
    private String industryName;
    private String name;
    private String scale;
    private String contacter;
    private String mobile;
    private String dscpt;
    private String idCardImg;
    private String idCardBackImg;
    private String doorHeadImg;
    private String busLicenImg;
    private String logoImg;

    public String getIndustryName() {
        return industryName;
    }

    public String getName() {
        return name;
    }

    public String getScale() {
        return scale;
    }

    public String getContacter() {
        return contacter;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDscpt() {
        return dscpt;
    }

    public String getIdCardImg() {
        return idCardImg;
    }

    public String getIdCardBackImg() {
        return idCardBackImg;
    }

    public String getDoorHeadImg() {
        return doorHeadImg;
    }

    public String getBusLicenImg() {
        return busLicenImg;
    }

    public String getLogoImg() {
        return logoImg;
    }
}
