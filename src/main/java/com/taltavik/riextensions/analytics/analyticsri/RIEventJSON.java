/*
 * Builds the JSON record for one analytics event when constructed, stamping it with the creation
 * time and the session timings read from RIAnalyticsAgent. In debug mode the record leaves out the
 * device fields (carrier, identifier, model, sub-model, country). Timing and counter values are
 * stored as strings. paramsToJson turns the parameter map into a nested object of string values.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.utilities.Utility;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class RIEventJSON {

    public String eventName;
    public JSONObject eventJson;
    public boolean ready = false;
    /**
     * Milliseconds since the epoch, taken once in the constructor; eventOffset is measured from
     * this moment.
     */
    public long timestamp;
    public RIEventJSON(int eventNum,String eventName,Map parameters){

        this.eventName = eventName;
        this.timestamp = System.currentTimeMillis();

        Date sessionDate = new Date(RIAnalyticsAgent.getSessionTimestamp());
        String sessionDateUTC = RIAnalyticsAgent.utcDateFormat.format(sessionDate);

        JSONObject eventJson = new JSONObject();

        // If any put fails, the exception is printed and the fields added so far still become
        // eventJson.
        try{
            if(RIAnalyticsDebug.isDebugMode()) {
                eventJson.put("eventNum", "" + eventNum);
                eventJson.put("eventName", eventName);
                eventJson.put("eventParameters", this.paramsToJson(parameters));
                eventJson.put("sessionTimestamp", "" + RIAnalyticsAgent.getSessionTimestamp());
                eventJson.put("sessionDate_UTC", "" + sessionDateUTC);
                // Offset from session start: a session timestamp of 1000000 and an event at
                // 1005000 give "5000".
                eventJson.put("eventOffset", "" + (this.timestamp - RIAnalyticsAgent.getSessionTimestamp()));
                eventJson.put("firstSessionTimestamp", "" + RIAnalyticsAgent.getFirstSessionTimestamp());
                eventJson.put("appVersion", Utility.getVersionCode());
            }
            else{
                eventJson.put("eventNum", "" + eventNum);
                eventJson.put("eventName", eventName);
                eventJson.put("sessionTimestamp", "" + RIAnalyticsAgent.getSessionTimestamp());
                eventJson.put("eventOffset", "" + (this.timestamp - RIAnalyticsAgent.getSessionTimestamp()));
                eventJson.put("firstSessionTimestamp", "" + RIAnalyticsAgent.getFirstSessionTimestamp());
                eventJson.put("sessionDate_UTC", sessionDateUTC);
                eventJson.put("eventParameters", this.paramsToJson(parameters));
                eventJson.put("carrier", RIAnalyticsHelper.getCarrier());
                eventJson.put("deviceIdentifier", RIAnalyticsHelper.getDeviceIdentifier());
                eventJson.put("deviceModel", RIAnalyticsHelper.getDeviceModel());
                eventJson.put("deviceSubModel", RIAnalyticsHelper.getDeviceSubModel());
                eventJson.put("countryISO", RIAnalyticsHelper.getCountryISO());
                eventJson.put("appVersion", Utility.getVersionCode());
            }
        }catch (Exception ignored){
            ignored.printStackTrace();
        }

        this.eventJson = eventJson;
    }

    public JSONObject getEventJson(){
        return this.eventJson;
    }



    /**
     * Every key and value is cast to String and then concatenated with "", so a null value is
     * stored as "null". A non-String key or value, or a null map, throws inside the try. The error
     * is logged, and the pairs converted so far are returned.
     */
    public final JSONObject paramsToJson(Map parameters) {
        JSONObject paramsJson = new JSONObject();
        try{
            Iterator i = parameters.keySet().iterator();
            while (i.hasNext()){
                String key = "" + (String) i.next();
                String value = "" + (String) parameters.get(key);
                paramsJson.put(key,value);
            }
        }catch (Exception e){
            RIAnalyticsDebug.logWithLevel("Error in converting parameters to json for event " + eventName,"RIAnalyticsAgent","Error");
        }
        return  paramsJson;
    }

}
