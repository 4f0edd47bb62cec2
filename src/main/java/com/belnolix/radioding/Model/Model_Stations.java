/*
 * Holds one radio station's display name, image path, favourite flag and stream URL. Equality and
 * hashing use only the name, so two stations with the same name count as one in sets, maps and
 * list lookups.
 */
package com.belnolix.radioding.Model;

public class Model_Stations {
    public String station_name = "";
    public String image_url = "";
    public boolean is_favourite = false ;
    public String streaming_url =  "" ;

    public String getStation_name() {
        return station_name;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public boolean is_favourite() {
        return is_favourite;
    }

    public void setIs_favourite(boolean is_favourite) {
        this.is_favourite = is_favourite;
    }

    /**
     * Only station_name is compared, so a null name here throws NullPointerException. Names start
     * as empty strings and become null only through the setter.
     */
    @Override
    public boolean equals(Object other){
        if (this == other) return true;
        if (!(other instanceof Model_Stations))return false;
        Model_Stations w = (Model_Stations) other;
        return (this.getStation_name().equals(w.getStation_name()));
    } @Override
      public int hashCode() {
        return getStation_name().hashCode();
    }

    public String getStreaming_url() {
        return streaming_url;
    }

    public void setStreaming_url(String stream_url) {
        this.streaming_url = stream_url;
    }
}
