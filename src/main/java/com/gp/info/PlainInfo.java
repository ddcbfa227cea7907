package com.gp.info;

import com.gp.common.InfoId;

import java.util.Map;

/**
 * The plain implementation of BaseInfo that info beans extend: the info id, the auto-generated-id
 * flag and the extra properties that are not bean properties.
 */
public class PlainInfo implements BaseInfo {

    private static final long serialVersionUID = 1L;

    private InfoId infoId;

    private boolean autoGenId;

    private Map<String, Object> extraProperties;

    @Override
    public InfoId getInfoId() {
        return infoId;
    }

    @Override
    public void setInfoId(InfoId infoId) {
        this.infoId = infoId;
    }

    @Override
    public boolean isAutoGenId() {
        return autoGenId;
    }

    @Override
    public void setAutoGenId(boolean autoGenId) {
        this.autoGenId = autoGenId;
    }

    public Map<String, Object> getExtraProperties() {
        return extraProperties;
    }

    public void setExtraProperties(Map<String, Object> extraProperties) {
        this.extraProperties = extraProperties;
    }

    /**
     * Reads an extra property; null when there is none.
     */
    public Object getProperty(String key) {
        return null == extraProperties ? null : extraProperties.get(key);
    }

    /**
     * The base map with the extra properties added.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = this.toBaseMap();
        if (null != extraProperties) {
            map.putAll(extraProperties);
        }
        return map;
    }
}
