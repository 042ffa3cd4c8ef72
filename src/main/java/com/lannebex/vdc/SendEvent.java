/*
 * Holds the fields of one event: a name, a timestamp, a string property map, a set of numeric
 * fields, an assetised marker and a filter flag string, plus the context and configuration it was
 * created with. It is a plain mutable holder. Constructors fill it, and getters and setters read
 * or replace each field with no validation. getProperties creates an empty map on first use, and
 * getFlagName turns the numeric flags into a level label. The nested FilterFlag enum supplies the
 * lowercase strings meant for the filter flag field.
 */
package com.lannebex.vdc;

import android.content.Context;

import java.util.Hashtable;
import java.util.Map;

class SendEvent {

    Context c;
    Configuration configuration;
    private String name;
    private long timestamp;
    private Map<String, String> properties;

    /**
     * Numeric fields start at zero, so any field that the chosen constructor or a setter does not
     * set reads back as 0.
     */
    private boolean assetised = false;
    private long eid = 0,
            flags = 0,
            flagsAddition = 0,
            dt = 0,
            dms = 0,
            d0 = 0,
            d1 = 0,
            d2 = 0,
            d3 = 0,
            r0 = 0,
            r1 = 0,
            r2 = 0,
            r3 = 0,
            dlt = 0,
            sq = 0,
            md = 0;

    /**
     * Kept as a plain string rather than a FilterFlag, so any value can be stored;
     * FilterFlag.getName gives the lowercase names such as "ip_address".
     */
    private String filterFlag;

    /**
     * Leaves name, properties and filterFlag null and every numeric field at 0; the caller fills
     * them in through setters.
     */
    SendEvent(Context context, Configuration configuration) {
        this.c = context;
        this.configuration = configuration;
    }

    /**
     * Creates new Send Event without flags addition.
     */
    SendEvent(Context context, Configuration configuration, String name, long timestamp, Map<String, String> properties,
              long eid,
              long flags,
              long dt,
              long dms,
              long d0,
              long d1,
              long d2,
              long d3,
              long r0,
              long r1,
              long r2,
              long r3,
              long dlt,
              long sq,
              long md) {
        // The properties map is stored by reference, so later changes the caller makes to that map
        // show up in this event, and changes made here show up for the caller.
        this.c = context;
        this.configuration = configuration;
        this.name = name;
        this.timestamp = timestamp;
        this.properties = properties;
        this.eid = eid;
        this.flags = flags;
        this.dt = dt;
        this.dms = dms;
        this.d0 = d0;
        this.d1 = d1;
        this.d2 = d2;
        this.d3 = d3;
        this.r0 = r0;
        this.r1 = r1;
        this.r2 = r2;
        this.r3 = r3;
        this.dlt = dlt;
        this.sq = sq;
        this.md = md;
    }

    /**
     * Creates new Send Event.
     */
    SendEvent(Context context, Configuration configuration, String name, long timestamp, Map<String, String> properties,
              long eid,
              long flags,
              long flagsAddition,
              long dt,
              long dms,
              long d0,
              long d1,
              long d2,
              long d3,
              long r0,
              long r1,
              long r2,
              long r3,
              long dlt,
              long sq,
              long md) {
        // Same as the other full constructor except that flagsAddition is also set; with the other
        // constructor it stays 0.
        this.c = context;
        this.configuration = configuration;
        this.name = name;
        this.timestamp = timestamp;
        this.properties = properties;
        this.eid = eid;
        this.flags = flags;
        this.flagsAddition = flagsAddition;
        this.dt = dt;
        this.dms = dms;
        this.d0 = d0;
        this.d1 = d1;
        this.d2 = d2;
        this.d3 = d3;
        this.r0 = r0;
        this.r1 = r1;
        this.r2 = r2;
        this.r3 = r3;
        this.dlt = dlt;
        this.sq = sq;
        this.md = md;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Map<String, String> getProperties() {
        // Creates the map lazily so callers can always add entries to the returned map. A
        // Hashtable rejects null keys and values with a NullPointerException. After
        // setProperties(null), the next call yields a fresh empty map.
        if (null == properties) properties = new Hashtable<String, String>();
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public boolean isAssetised() {
        return assetised;
    }

    public void setAssetised(boolean assetised) {
        this.assetised = assetised;
    }

    public long getEventId() {
        return eid;
    }

    public void setEventId(long eid) {
        this.eid = eid;
    }

    public long getFlags() {
        return flags;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }

    public String getFlagName() {
        String flagName;
        // Compares the whole flags value for equality rather than masking bits. 0 gives EMERGENCY,
        // and each step of 0x10000 up to 0x80000 gives the next label: 0x30000 (196608) gives
        // ERROR, while 0x30001 or 0x90000 gives UNKNOWN. flagsAddition is not considered.
        if (0 == flags) {
            flagName = "EMERGENCY";
        } else if (0x10000 == flags) {
            flagName = "ALERT";
        } else if (0x20000 == flags) {
            flagName = "CRITICAL";
        } else if (0x30000 == flags) {
            flagName = "ERROR";
        } else if (0x40000 == flags) {
            flagName = "WARNING";
        } else if (0x50000 == flags) {
            flagName = "NOTICE";
        } else if (0x60000 == flags) {
            flagName = "INFO";
        } else if (0x70000 == flags) {
            flagName = "DEBUG";
        } else if (0x80000 == flags) {
            flagName = "CLEARANCE";
        } else {
            flagName = "UNKNOWN";
        }
        return flagName;
    }

    public long getFlagsAddition() {
        return flagsAddition;
    }

    public void setFlagsAddition(long flagsAddition) {
        this.flagsAddition = flagsAddition;
    }

    public long getDt() {
        return dt;
    }

    public void setDt(long dt) {
        this.dt = dt;
    }

    public long getDms() {
        return dms;
    }

    public void setDms(long dms) {
        this.dms = dms;
    }

    public long getD0() {
        return d0;
    }

    public void setD0(long d0) {
        this.d0 = d0;
    }

    public long getD1() {
        return d1;
    }

    public void setD1(long d1) {
        this.d1 = d1;
    }

    public long getD2() {
        return d2;
    }

    public void setD2(long d2) {
        this.d2 = d2;
    }

    public long getD3() {
        return d3;
    }

    public void setD3(long d3) {
        this.d3 = d3;
    }

    public long getR0() {
        return r0;
    }

    public void setR0(long r0) {
        this.r0 = r0;
    }

    public long getR1() {
        return r1;
    }

    public void setR1(long r1) {
        this.r1 = r1;
    }

    public long getR2() {
        return r2;
    }

    public void setR2(long r2) {
        this.r2 = r2;
    }

    public long getR3() {
        return r3;
    }

    public void setR3(long r3) {
        this.r3 = r3;
    }

    public long getDlt() {
        return dlt;
    }

    public void setDlt(long dlt) {
        this.dlt = dlt;
    }

    public long getSq() {
        return sq;
    }

    public void setSq(long sq) {
        this.sq = sq;
    }

    public long getMd() {
        return md;
    }

    public void setMd(long md) {
        this.md = md;
    }
    
    public String getFilterFlag() {
    	return filterFlag;
    }
    
    /**
     * The value is not checked against FilterFlag; a null or arbitrary string is stored as given.
     */
    public void setFilterFlag(String filterFlag) {
    	this.filterFlag = filterFlag;
    }
    
    /**
     * getName returns the lowercase form, which differs from the built-in name():
     * IP_ADDRESS.name() is "IP_ADDRESS" but IP_ADDRESS.getName() is "ip_address".
     */
    public enum FilterFlag {
        NONE("none"),
        LOCATION("location"),
        APP("app"),
        DATA("data"),
        QOS("qos"),
        SESSION("session"),
        DIRECT("direct"),
        HEARTBEAT("heartbeat"),
        NETWORK("network"),
        IP_ADDRESS("ip_address"),
        CPU("cpu"),
        MAC_ADDRESS("mac_address"),
        MEMORY("memory");
        
        private String name;
        
        private FilterFlag(String name) {
        	this.name = name;
        }
        
        public String getName() {
        	return name;
        }
    }
}
