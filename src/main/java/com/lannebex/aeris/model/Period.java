/*
 * Plain data holder with no methods, which Gson fills from a JSON object by matching keys to field
 * names. Number and object fields stay null when a key is absent. The int and boolean fields
 * (index, isDay, aqi, day, mon) fall back to 0 or false, so a missing value cannot be told apart
 * from a real zero or false.
 */
package com.lannebex.aeris.model;

import java.util.List;

public class Period {
    /**
     * Gson fills a Number field with its own lazily parsed Number type rather than Integer or
     * Double, so read these fields through intValue or doubleValue instead of casting.
     */
    public Number timestamp;
    public String validTime;
    public String dateTimeISO;
    public Number maxTempC;
    public Number maxTempF;
    public Number minTempC;
    public Number minTempF;
    public Number avgTempC;
    public Number avgTempF;
    public Number tempC;
    public Number tempF;
    public Number  pop;
    public Number  precipMM;
    public Number  precipIN;
    public Number pressureMB;
    public Number pressureIN;
    public Number  sky;
    public Number snowCM;
    public Number snowIN;
    public Number feelslikeC;
    public Number feelslikeF;
    public Number minFeelslikeC;
    public Number minFeelslikeF;
    public Number maxFeelslikeC;
    public Number maxFeelslikeF;
    public Number avgFeelslikeC;
    public Number avgFeelslikeF;
    public Number dewpointC;
    public Number dewpointF;
    public Number minDewpointC;
    public Number minDewpointF;
    public Number maxDewpointC;
    public Number maxDewpointF;
    public Number avgDewpointC;
    public Number avgDewpointF;
    public String windDir;
    public Number windDirDEG;
    public String windDirMax;
    public Number windDirMaxDEG;
    public String windDirMin;
    public Number windDirMinDEG;
    public Number windGustKTS;
    public Number windGustKPH;
    public Number windGustMPH;
    public Number windSpeedKTS;
    public Number windSpeedKPH;
    public Number windSpeedMPH;
    public Number windSpeedMaxKTS;
    public Number windSpeedMaxKPH;
    public Number windSpeedMaxMPH;
    public Number windSpeedMinKTS;
    public Number windSpeedMinKPH;
    public Number windSpeedMinMPH;
    public String weather;
    /**
     * Because this is typed as List<Object>, Gson puts in whatever the JSON holds: strings,
     * doubles for numbers, or maps for objects.
     */
    public List<Object> weatherCoded;
    public String weatherPrimary;
    public String weatherPrimaryCoded;
    public String cloudsCoded;
    public String icon;
    public Number humidity;
    public Number minHumidity;
    public Number maxHumidity;

    /**
     * In its array branch, AerisResponse turns a boolean under these keys into null before
     * mapping, because Gson cannot put a boolean into a Number field.
     */
    public Number sunset;
    public Number sunrise;
    public String sunsetISO;
    public String sunriseISO;
    public Number iceaccum;

    public Number windDir80mDEG;
    public String windDir80m;
    public Number windDirMax80mDEG;
    public String windDirMax80m;
    public Number windDirMin80mDEG;
    public String windDirMin80m;
    public Number windGust80mKTS;
    public Number windGust80mKPH;
    public Number windGust80mMPH;
    public Number windSpeed80mKTS;
    public Number windSpeed80mKPH;
    public Number windSpeed80mMPH;
    public Number windSpeedMax80mKTS;
    public Number windSpeedMax80mKPH;
    public Number windSpeedMax80mMPH;
    public Number windSpeedMin80mKTS;
    public Number windSpeedMin80mKPH;
    public Number windSpeedMin80mMPH;

    /**
     * A fractional JSON value under an int key such as index or aqi makes Gson's mapping fail
     * rather than round.
     */
    public int index;
    public String indexENG;
    public boolean isDay;
    public String type;

    public Summary summary;
    public int aqi;
    public String category;
    public List<Object> pollutants; 
    public String color;
    public String method;
    public String dominant;
    
    public Number heightM;
    public Number heightFT;
    
    public int day;
    public int mon;

    //normal data fields
    public String raw;
    public NormalPrecipitation prcp;
    public NormalSnow snow;
    public NormalTemperature temp;
    public Number hdd;
    public Number cdd;
    
    public Number uvi;
    
    public Observation ob;
    
}
